/*
 * A dialog with an editable group-name field and OK and Cancel buttons. The owner attaches the
 * click handlers, presets the name and reads it back. The buttons do nothing until listeners are
 * set.
 */
package com.pritefen.a_ramsII;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

public class DialogGroupInfo extends Dialog {
	protected Button m_btnOk;
	protected Button m_btnCancel;
	protected EditText m_edtGroupName;
	
	public DialogGroupInfo(Context context) {
		super(context);
		setTitle(R.string.input_title_group_add);
		setContentView(R.layout.dialog_group);
		
		m_btnOk = (Button)findViewById(R.id.btn_ok);
		m_btnCancel = (Button)findViewById(R.id.btn_cancel);
		m_edtGroupName = (EditText)findViewById(R.id.editGroupName);
	}
	public void SetClickListenerOk(android.view.View.OnClickListener listener) {
		m_btnOk.setOnClickListener(listener);
	}
	public void SetClickListenerCancel(android.view.View.OnClickListener listener) {
		m_btnCancel.setOnClickListener(listener);
	}
	
	/**
	 * Sets the title back to the same add-group string the constructor set, then fills in the
	 * field.
	 */
	public void SetGroupName(String name) {
		setTitle(R.string.input_title_group_add);
		m_edtGroupName.setText(name);
	}
	
	/**
	 * Returns the text exactly as typed, without trimming. An empty field gives an empty string.
	 */
	public String GetGroupName() {
		return m_edtGroupName.getText().toString();
	}

}
