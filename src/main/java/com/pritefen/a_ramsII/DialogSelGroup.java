/*
 * Lets the user pick a group name from a spinner filled with a copy of the given list, with OK and
 * Cancel buttons whose handlers the owner supplies. The spinner's selection listener stores the
 * picked name, and GetSelectGroup returns it later.
 */
package com.pritefen.a_ramsII;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;

public class DialogSelGroup extends Dialog {
	protected Button m_btnOk;
	protected Button m_btnCancel;
	protected Spinner m_SpnGroup;
	protected String m_strSelectGroup;
	protected ArrayList<String> m_ListGroup;
	
	public DialogSelGroup(Context context, ArrayList<String> list) {
		super(context);
		setTitle(R.string.group);
		setContentView(R.layout.dialog_sel_group);
		m_btnOk = (Button)findViewById(R.id.btn_ok);
		m_btnCancel = (Button)findViewById(R.id.btn_cancel);
		m_SpnGroup = findViewById(R.id.dvrinput_group);
		// Copying the elements means later adds or removes on the caller's list do not change the
		// spinner's entries. The strings themselves are shared.
		m_ListGroup = new ArrayList<>();
		for(int i = 0; i < list.size(); i++){
			m_ListGroup.add(list.get(i));
		}

		ArrayAdapter<String> groupAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, m_ListGroup);
		groupAdapter.setDropDownViewResource(R.layout.spinner_item);
		m_SpnGroup.setPrompt(context.getString(R.string.group));
		m_SpnGroup.setAdapter(groupAdapter);
		// m_strSelectGroup stays null until onItemSelected runs. GetSelectGroup therefore returns
		// null before the first selection event, and it stays null when the list is empty.
		m_SpnGroup.setSelection(0);
		m_SpnGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// position indexes m_ListGroup directly because the adapter was built on that same
				// list.
				m_strSelectGroup = m_ListGroup.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	public String GetSelectGroup() {
		return m_strSelectGroup;
	}

	public void SetClickListenerOk(android.view.View.OnClickListener listener) {
		m_btnOk.setOnClickListener(listener);
	}
	public void SetClickListenerCancel(android.view.View.OnClickListener listener) {
		m_btnCancel.setOnClickListener(listener);
	}
}
