/*
 * A dialog that collects a user ID and a password in two text fields, with OK and Cancel buttons
 * whose handlers the owner supplies.
 */
package com.pritefen.a_ramsII;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

public class DialogLogin extends Dialog {
	protected Button m_btnOk;
	protected Button m_btnCancel;
	protected EditText m_edtTxtID;
	protected EditText m_edtTxtPw;

	public DialogLogin(Context context) {
		super(context);
		setTitle(R.string.dvrinput_account_title);
		setContentView(R.layout.dialog_login);
		
		// The views are looked up only after setContentView, because findViewById searches the
		// content that was just set.
		m_btnOk = (Button)findViewById(R.id.btn_ok);
		m_btnCancel = (Button)findViewById(R.id.btn_cancel);
		m_edtTxtID = (EditText)findViewById(R.id.editTextID);
		m_edtTxtPw = (EditText)findViewById(R.id.editTextPW);
	}

	public void SetClickListenerOk(android.view.View.OnClickListener listener) {
		m_btnOk.setOnClickListener(listener);
	}
	
	public void SetClickListenerCancel(android.view.View.OnClickListener listener) {
		m_btnCancel.setOnClickListener(listener);
	}
	
	/**
	 * Returns the text as typed, without trimming. An empty field gives an empty string, so
	 * callers check for that themselves.
	 */
	public String GetUserID() {
		return m_edtTxtID.getText().toString();
	}

	/**
	 * Returns the password text as typed, in plain form, and an empty string when the field is
	 * blank.
	 */
	public String GetUserPW() {
		return m_edtTxtPw.getText().toString();
	}
}
