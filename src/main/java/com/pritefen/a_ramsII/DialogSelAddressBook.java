/*
 * Asks the user to choose between two radio options, the dn button and the up button, with OK and
 * Cancel buttons whose handlers the owner supplies. The choice is not tracked as it changes;
 * IsUpload reads the up button's state when it is called.
 */
package com.pritefen.a_ramsII;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class DialogSelAddressBook extends Dialog implements RadioGroup.OnCheckedChangeListener {
	protected Button m_btnOk;
	protected Button m_btnCancel;
	protected RadioGroup m_radioOption;
	protected RadioButton m_radioDn;
	protected RadioButton m_radioUp;

	public DialogSelAddressBook(Context context) {
		super(context);
		setTitle(R.string.addressbook_function_title);
		setContentView(R.layout.dialog_sel_addressmode);
		m_btnOk = (Button) findViewById(R.id.btn_ok);
		m_btnCancel = (Button) findViewById(R.id.btn_cancel);
		m_radioOption = (RadioGroup) findViewById(R.id.RadioButton_Option);
		m_radioDn = (RadioButton) findViewById(R.id.RadioButton_dn);
		m_radioUp = (RadioButton) findViewById(R.id.radioButton_up);
		// The dn option starts checked, so IsUpload returns false unless the user picks up.
		m_radioDn.setChecked(true);
		// The dialog registers itself as the group's listener. Its onCheckedChanged has no body,
		// so selection changes cause no action here.
		m_radioOption.setOnCheckedChangeListener(this);
	}
	public void SetClickListenerOk(android.view.View.OnClickListener listener) {
		m_btnOk.setOnClickListener(listener);
	}
	
	public void SetClickListenerCancel(android.view.View.OnClickListener listener) {
		m_btnCancel.setOnClickListener(listener);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}
	
	/**
	 * True only while the up button is checked at the moment of the call.
	 */
	public boolean IsUpload() {
		return m_radioUp.isChecked();
	}
}
