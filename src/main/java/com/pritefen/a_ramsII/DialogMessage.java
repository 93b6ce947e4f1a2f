/*
 * Shows a message with OK and Cancel buttons. The owner sets the text and the listeners, and can
 * store an int tag to read back later, for example in a listener shared by several dialogs.
 */
package com.pritefen.a_ramsII;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

public class DialogMessage extends Dialog {
	
	protected Button m_btnOk;
	protected Button m_btnCancel;
	protected TextView m_txtViewMessage;
	/**
	 * Stays 0 until SetTag is called.
	 */
	protected int m_iTag;
	public DialogMessage(Context context) {
		super(context);
		setTitle(R.string.title_message);
		setContentView(R.layout.dialog_message);
		
		m_btnOk = (Button)findViewById(R.id.btn_ok);
		m_btnCancel = (Button)findViewById(R.id.btn_cancel);
		m_txtViewMessage = (TextView)findViewById(R.id.content_text1);
	}
	public void SetMessage(String msg) {
		m_txtViewMessage.setText(msg);
	}
	public void SetClickListenerOk(android.view.View.OnClickListener listener) {
		m_btnOk.setOnClickListener(listener);
	}
	public void SetClickListenerCancel(android.view.View.OnClickListener listener) {
		m_btnCancel.setOnClickListener(listener);
	}
	
	public void SetTag(int iTag) {
		m_iTag = iTag;
	}
	public int GetTag() {
		return m_iTag;
	}
}
