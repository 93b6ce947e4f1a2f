/*
 * Builds the input activity and the search calendar, shows each dialog once and inflates the
 * preset and alarm list layouts, so a missing or mistyped layout or view fails here; a second test
 * pins two drawable ids to fixed numbers.
 */
package com.pritefen.a_ramsII;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyScreenAndDialogInflatesItsLayout() {
		Activity input = Robolectric.buildActivity(DvrInputActivity.class, new Intent().putExtra("part", "add")).setup().get();
		// The calendar reads its address, port and model from these extras; the built activity is
		// not kept, since only its setup must not throw.
		Intent cal = new Intent().putExtra("addr", "localhost").putExtra("port", "1").putExtra("model", 6);
		Robolectric.buildActivity(SrcCalDialog.class, cal).setup();

		new DialogGroupInfo(input).show();
		new DialogLogin(input).show();
		new DialogMessage(input).show();
		new DialogSelAddressBook(input).show();
		new DialogSelGroup(input, new ArrayList<>(Arrays.asList("Default"))).show();

		View preset = LayoutInflater.from(input).inflate(R.layout.dialog_list_preset, null);
		assertTrue(preset.findViewById(R.id.btn_presetlist16) instanceof android.widget.Button);
		View alarm = LayoutInflater.from(input).inflate(R.layout.dialog_list_alarm, null);
		for (int i = 0; i < 8; i++) {
			// Steps from the first id by i, which holds only while the eight ids of each row are
			// generated as consecutive integers.
			assertTrue(alarm.findViewById(R.id.btn_alerm1 + i) instanceof ImageButton);
			assertTrue(alarm.findViewById(R.id.pop_btnAlarm1 + i) instanceof ImageButton);
		}
		assertTrue(alarm.findViewById(R.id.btn_alarmlist8) instanceof ImageButton);
	}

	@Test
	public void alarmImagesKeepTheNumbersTheCodeUses() {
		assertEquals(2131165281, R.drawable.btn_input1);
		assertEquals(2131165291, R.drawable.btn_input1_alarm);
	}
}
