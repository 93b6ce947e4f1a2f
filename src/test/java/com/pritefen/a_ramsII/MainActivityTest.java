/*
 * Drives MainActivity's DVR list, its DvrInputActivity add and edit form, the group dialogs, deep
 * links and QR scans under Robolectric, and checks the results in the list rows and in the dvr_db
 * and group_db tables. Tests seed devices through LiveHarness.addDevice or replace the groups with
 * groups(), then build a fresh MainActivity with main() so it reads that data. Menu clicks and
 * long presses start the form for a result. The form is then built from the captured intent with
 * input(), and done() hands its result back, so input() must run before done().
 */
package com.pritefen.a_ramsII;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Looper;
import android.widget.ExpandableListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity m_main;

	/**
	 * The deep-link statics outlive an activity, and deepLinkOpensTheFilledAddFormOnce shows
	 * MainActivity opening the add form when they are set, so they are cleared before each test.
	 */
	@Before
	public void setUp() {
		ManagerDataBase.m_strMacAddress = "";
		ManagerDataBase.m_strIPAddr = "";
		ManagerDataBase.m_iPortHttp = 0;
		ManagerDataBase.m_iPortStream = 0;
	}

	/**
	 * Each call builds a new MainActivity and replaces m_main, which the helpers below read;
	 * calling it again after a database change reloads the list.
	 */
	private MainActivity main() {
		return m_main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Calls the list's long-click listener directly, then picks item iItem of the dialog it shows.
	 * In these tests item 0 is edit on a device and rename on a group, 1 is delete, and 2 on a
	 * device is the move to another group.
	 */
	private void longPress(String name, int iItem) {
		ExpandableListView list = m_main.findViewById(R.id.main_listDvr);
		int iPos = LiveHarness.row(m_main, name);
		list.getOnItemLongClickListener().onItemLongClick(list, null, iPos, list.getItemIdAtPosition(iPos));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(iItem);
	}

	/** DvrInputActivity as MainActivity started it last. */
	private DvrInputActivity input() {
		// Consumes the next activity started for a result and keeps it in m_intentInput, so done()
		// can reply with its request code.
		m_intentInput = shadowOf(m_main).getNextStartedActivityForResult();
		return Robolectric.buildActivity(DvrInputActivity.class, m_intentInput.intent).setup().get();
	}
	private ShadowActivity.IntentForResult m_intentInput;

	/** Done on the form; a saved device's result goes back to MainActivity. */
	private boolean done(DvrInputActivity in) {
		// The form finishes only when it accepts its input. The two activities are built
		// separately, so the result has to be delivered to MainActivity by hand.
		in.findViewById(R.id.btnInputDone).performClick();
		if(in.isFinishing())
			shadowOf(m_main).callOnActivityResult(m_intentInput.requestCode, shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());
		// False means the form stayed open, which is how the refusal tests detect a rejected save.
		return in.isFinishing();
	}

	private void fill(DvrInputActivity in, String name, String addr, String port, String id) {
		in.m_txtName.setText(name);
		in.m_txtAddr.setText(addr);
		in.m_txtPort.setText(port);
		in.m_txtId.setText(id);
	}

	/**
	 * Returns the first column of the first row as a string, or null when there is no row. It
	 * closes the helper afterwards, so each call needs a fresh helper from groupDb() or dvrDb().
	 */
	private static String sql(SQLiteOpenHelper db, String strSql, String... args) {
		Cursor cursor = db.getWritableDatabase().rawQuery(strSql, args);
		String str = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		return str;
	}

	/** Replaces group_db with these name, deviceids pairs. */
	private static void groups(String... astr) {
		// astr holds name and deviceids in turn; an odd count throws at astr[i + 1]. deviceids is
		// a comma-separated list of dvr_db idx values, as addDevice writes it.
		ManagerDataBaseGroup db = groupDb();
		db.getWritableDatabase().execSQL("DELETE FROM group_db");
		for(int i = 0; i < astr.length; i += 2)
			db.getWritableDatabase().execSQL("INSERT INTO group_db (group_name, deviceids) VALUES (?, ?)", new Object[] { astr[i], astr[i + 1] });
		db.close();
	}

	private static ManagerDataBaseGroup groupDb() {
		return new ManagerDataBaseGroup(RuntimeEnvironment.getApplication());
	}

	private static ManagerDataBase dvrDb() {
		return new ManagerDataBase(RuntimeEnvironment.getApplication());
	}

	@Test
	public void listShowsGroupsWithTheirDevices() {
		main();
		assertEquals(Arrays.asList("Default"), LiveHarness.rows(m_main));
		int idx1 = LiveHarness.addDevice("cam1", 8, "localhost", 5554, 8080, "admin", "pw", 0);
		int idx2 = LiveHarness.addDevice("cam2", 8, "localhost", 5555, 8080, "admin", "pw", 0);
		// A device with an empty name counts as a free slot: it sits in Default's deviceids but is
		// left out of the expected rows.
		int idxFree = LiveHarness.addDevice("", 8, "localhost", 5556, 8080, "admin", "pw", 0);
		groups("Default", idx1 + "," + idxFree, "Office", "" + idx2);
		// A second MainActivity is built because the first one read the database before the
		// devices and groups existed.
		main();
		assertEquals(Arrays.asList("Default", "cam1", "Office", "cam2"), LiveHarness.rows(m_main));
	}

	@Test
	public void addSavesInTheCurrentGroup() {
		groups("Default", "", "Office", "");
		main();
		// Tapping a group row makes it the current group, so the add form receives it as idxgroup;
		// Office, the second group, is expected as 1.
		LiveHarness.tap(m_main, "Office");
		shadowOf(m_main).clickMenuItem(R.id.menu_add_dvr);
		DvrInputActivity in = input();
		assertEquals("add", m_intentInput.intent.getStringExtra("part"));
		assertEquals(1, m_intentInput.intent.getIntExtra("idxgroup", -1));
		fill(in, "cam1", "localhost", "5554", "admin");
		// GetListIDFromSeries maps series 11 to its spinner position, and dvr_db then stores that
		// series in dvr_type.
		in.m_SpnDvrType.setSelection(in.GetListIDFromSeries(11));
		assertTrue(done(in));
		assertEquals(Arrays.asList("Default", "Office", "cam1"), LiveHarness.rows(m_main));
		assertEquals("11", sql(dvrDb(), "SELECT dvr_type FROM dvr_db WHERE dvr_name = ?", "cam1"));
		// the series DvrInputActivity returned is the next form's default
		shadowOf(m_main).clickMenuItem(R.id.menu_add_dvr);
		assertEquals(11, shadowOf(m_main).getNextStartedActivity().getIntExtra("model", 0));
	}

	@Test
	public void addSavesInTheGroupPickedOnTheForm() {
		groups("Default", "", "Office", "");
		main();
		shadowOf(m_main).clickMenuItem(R.id.menu_add_dvr);
		DvrInputActivity in = input();
		fill(in, "cam1", "localhost", "5554", "admin");
		// Position 1 of the form's group spinner is Office, which overrides the current group,
		// here still Default.
		in.m_SpnGroup.setSelection(1);
		assertTrue(done(in));
		assertEquals(Arrays.asList("Default", "Office", "cam1"), LiveHarness.rows(m_main));
	}

	@Test
	public void formRefusesAnEmptyRequiredFieldAndADuplicateName() {
		LiveHarness.addDevice("cam1", 8, "localhost", 5554, 8080, "admin", "pw", 0);
		main();
		shadowOf(m_main).clickMenuItem(R.id.menu_add_dvr);
		DvrInputActivity in = input();
		// An empty port is refused without checking for a message. The duplicate name on the next
		// try is refused with an alert, and dvr_db keeps only the seeded row.
		fill(in, "cam2", "localhost", "", "admin");
		assertFalse(done(in));
		fill(in, "cam1", "localhost", "5555", "admin");
		assertFalse(done(in));
		assertEquals(in.getString(R.string.duplicated_name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("1", sql(dvrDb(), "SELECT count(*) FROM dvr_db"));
	}

	@Test
	public void editChangesTheDevice() {
		int idx = LiveHarness.addDevice("cam1", 8, "localhost", 5554, 8080, "admin", "pw", 0);
		main();
		// Item 0 opens the form for editing; it carries the device's idx and shows the stored
		// address.
		longPress("cam1", 0);
		DvrInputActivity in = input();
		assertEquals(idx, m_intentInput.intent.getIntExtra("idx", -1));
		assertEquals("localhost", in.m_txtAddr.getText().toString());
		fill(in, "cam9", "cam9.example", "6000", "user");
		assertTrue(done(in));
		assertEquals(Arrays.asList("Default", "cam9"), LiveHarness.rows(m_main));
		assertEquals("cam9.example", sql(dvrDb(), "SELECT dvr_addr FROM dvr_db WHERE idx = ?", "" + idx));
	}

	@Test
	public void pushAlarmBoxesStoreTheirBits() {
		main();
		shadowOf(m_main).clickMenuItem(R.id.menu_add_dvr);
		DvrInputActivity in = input();
		fill(in, "cam1", "localhost", "5554", "admin");
		// Ticking the motion and no-signal boxes also checks the push box, and the row then stores
		// "11" in dvr_enablePushAlarm.
		in.m_checkBoxMotion.performClick();
		in.m_checkBoxNosig.performClick();
		assertTrue(in.m_checkBoxPush.isChecked());
		assertTrue(done(in));
		assertEquals("11", sql(dvrDb(), "SELECT dvr_enablePushAlarm FROM dvr_db WHERE dvr_name = ?", "cam1"));
	}

	@Test
	public void deleteFreesTheSlotAndLeavesTheGroup() {
		int idx1 = LiveHarness.addDevice("cam1", 8, "localhost", 5554, 8080, "admin", "pw", 0);
		int idx2 = LiveHarness.addDevice("cam2", 8, "localhost", 5555, 8080, "admin", "pw", 0);
		main();
		longPress("cam1", 1);
		((DialogMessage)ShadowDialog.getLatestDialog()).m_btnOk.performClick();
		assertEquals(Arrays.asList("Default", "cam2"), LiveHarness.rows(m_main));
		assertEquals("", sql(dvrDb(), "SELECT dvr_name FROM dvr_db WHERE idx = ?", "" + idx1));
		assertEquals("" + idx2, sql(groupDb(), "SELECT deviceids FROM group_db"));
	}

	@Test
	public void groupAddRefusesAUsedNameAndRenames() {
		main();
		shadowOf(m_main).clickMenuItem(R.id.menu_add_group);
		DialogGroupInfo dlg = (DialogGroupInfo)ShadowDialog.getLatestDialog();
		// A used group name shows a toast and leaves the dialog open for another try.
		dlg.m_edtGroupName.setText("Default");
		dlg.m_btnOk.performClick();
		assertEquals(m_main.getString(R.string.duplicated_name), LiveHarness.lastToast());
		assertTrue(dlg.isShowing());
		dlg.m_edtGroupName.setText("Office");
		dlg.m_btnOk.performClick();
		assertEquals(Arrays.asList("Default", "Office"), LiveHarness.rows(m_main));
		longPress("Office", 0);
		dlg = (DialogGroupInfo)ShadowDialog.getLatestDialog();
		assertEquals("Office", dlg.GetGroupName());
		dlg.m_edtGroupName.setText("Yard");
		dlg.m_btnOk.performClick();
		assertEquals(Arrays.asList("Default", "Yard"), LiveHarness.rows(m_main));
	}

	@Test
	public void moveToAGroupThenDeleteTheGroupKeepsItsDevices() {
		int idx1 = LiveHarness.addDevice("cam1", 8, "localhost", 5554, 8080, "admin", "pw", 0);
		int idx2 = LiveHarness.addDevice("cam2", 8, "localhost", 5555, 8080, "admin", "pw", 0);
		groups("Default", idx1 + "," + idx2, "Office", "");
		main();
		longPress("cam1", 2);
		DialogSelGroup dlg = (DialogSelGroup)ShadowDialog.getLatestDialog();
		// The spinner's choice may arrive through a posted callback, so waitFor idles the main
		// looper until GetSelectGroup reports it.
		dlg.m_SpnGroup.setSelection(1);
		assertTrue(LiveHarness.waitFor(() -> "Office".equals(dlg.GetSelectGroup()), 1000));
		dlg.m_btnOk.performClick();
		assertEquals(Arrays.asList("Default", "cam2", "Office", "cam1"), LiveHarness.rows(m_main));
		// Deleting the Default group moves its remaining device, cam2, into Office after cam1
		// rather than deleting it.
		longPress("Default", 1);
		((DialogMessage)ShadowDialog.getLatestDialog()).m_btnOk.performClick();
		assertEquals(Arrays.asList("Office", "cam1", "cam2"), LiveHarness.rows(m_main));
	}

	@Test
	public void tapOpensDvrLiveWithTheDeviceExtras() {
		// Series 17 and stream mode 2 are used so that the extras cannot be mistaken for defaults.
		// The tap sends every value as a string, and deintltype is the "0" that addDevice stores
		// in dvr_deintelace.
		int idx = LiveHarness.addDevice("cam1", 17, "localhost", 5554, 8080, "admin", "pw", 2);
		main();
		LiveHarness.tap(m_main, "cam1");
		Intent intent = shadowOf(m_main).getNextStartedActivity();
		assertEquals(DvrLive.class.getName(), intent.getComponent().getClassName());
		assertEquals("" + idx, intent.getStringExtra("idx"));
		assertEquals("cam1", intent.getStringExtra("name"));
		assertEquals("0", intent.getStringExtra("deintltype"));
		assertEquals("17", intent.getStringExtra("dvr_type"));
		assertEquals("2", intent.getStringExtra("strm_mode"));
	}

	@Test
	public void deepLinkOpensTheFilledAddFormOnce() {
		// SplashScreen takes the link and fills the ManagerDataBase statics, and the next
		// MainActivity opens the add form from them. After that the statics are empty again, so
		// the form is opened only once.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rams://actd?m=0011223344AA&i=0100A8C0&wp=1F90&sp=15B2"));
		Robolectric.buildActivity(SplashScreen.class, link).setup();
		main();
		DvrInputActivity in = input();
		assertEquals("add", m_intentInput.intent.getStringExtra("part"));
		assertEquals("00:11:22:33:44:AA", in.m_txtAddrMac.getText().toString());
		assertEquals("192.168.0.1", in.m_txtAddr.getText().toString());
		assertEquals("5554", in.m_txtPort.getText().toString());
		assertEquals("8080", in.m_txtPortHtml.getText().toString());
		assertEquals("", ManagerDataBase.m_strMacAddress + ManagerDataBase.m_strIPAddr);
		assertEquals(0, ManagerDataBase.m_iPortHttp + ManagerDataBase.m_iPortStream);
	}

	@Test
	public void qrScanFillsTheFormInEachFormat() {
		// The same form receives each scan in turn. The vendor URL format also switches the series
		// to 11, and the comma format switches it to 17.
		main();
		shadowOf(m_main).clickMenuItem(R.id.menu_add_dvr);
		DvrInputActivity in = input();
		scan(in, "pritefen0011223344AA:8080:5554", "0011223344AA.ddns.example");
		scan(in, "rams://actd?m=0011223344AA&sp=15B2&wp=1F90", "0011223344AA.ddns.example");
		scan(in, "http://ipx.vendor.example/m/?id=0011223344aa&fwver=71.2&ddns=cam.example&p1=8080&p2=5554", "cam.example");
		assertEquals(11, in.GetSeriesFromListID(in.m_SpnDvrType.getSelectedItemPosition()));
		scan(in, "woody,0011223344AA,x,8080,5554", "0011223344AA.ddns.example");
		assertEquals(17, in.GetSeriesFromListID(in.m_SpnDvrType.getSelectedItemPosition()));
	}

	/** The QR button's scan returns strCode; a series other than the selected one asks first. */
	private void scan(DvrInputActivity in, String strCode, String strAddr) {
		// The MAC field is cleared first, so the check below proves that each scan fills it again.
		in.m_txtAddrMac.setText("");
		in.findViewById(R.id.dvrinput_IpAddrEdtQR).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(in).getNextStartedActivityForResult();
		// The scanner activity is not run; its result comes back with the scanned text as
		// SCAN_RESULT.
		shadowOf(in).callOnActivityResult(scan.requestCode, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", strCode));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// A confirmation prompt shows only when the scan carries a series other than the one
		// selected; accepting it applies the scan.
		if(null != dlg && dlg.isShowing())
			dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// strCode is the assertion message, so a failure names the format that went wrong.
		assertEquals(strCode, "00:11:22:33:44:AA", in.m_txtAddrMac.getText().toString());
		assertEquals(strCode, strAddr, in.m_txtAddr.getText().toString());
		assertEquals(strCode, "5554", in.m_txtPort.getText().toString());
		assertEquals(strCode, "8080", in.m_txtPortHtml.getText().toString());
	}
}
