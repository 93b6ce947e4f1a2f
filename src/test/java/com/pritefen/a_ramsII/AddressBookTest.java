package com.pritefen.a_ramsII;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.AddressBookServer;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
	private AddressBookServer m_server;
	private MainActivity m_main;

	@Before
	public void setUp() throws Exception {
		m_server = new AddressBookServer(0);
		m_server.addAccount("user1", "secret");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("addressbook_port", m_server.getPort()).commit();
	}

	@After
	public void tearDown() throws Exception {
		m_server.close();
	}

	/** A fresh DVR list, then its address book login with this password. */
	private void login(String strPw) {
		login("user1", strPw);
	}

	private void login(String strId, String strPw) {
		m_main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(m_main).clickMenuItem(R.id.menu_addressbook);
		DialogLogin dlg = (DialogLogin)ShadowDialog.getLatestDialog();
		dlg.m_edtTxtID.setText(strId);
		dlg.m_edtTxtPw.setText(strPw);
		dlg.m_btnOk.performClick();
	}

	private DialogSelAddressBook choice() {
		assertTrue(LiveHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogSelAddressBook, 5000));
		return (DialogSelAddressBook)ShadowDialog.getLatestDialog();
	}

	@Test
	public void loginWithTheRightPasswordOffersDownloadOrUpload() {
		login("secret");
		assertTrue(choice().isShowing());
	}

	@Test
	public void loginWithAWrongPasswordShowsTheMismatch() {
		login("guess");
		String strMsg = m_main.getString(R.string.warn_password_mistake);
		assertTrue(LiveHarness.waitFor(() -> strMsg.equals(LiveHarness.lastToast()), 5000));
	}

	@Test
	public void loginWithAnIdLongerThanItsFieldIsAnswered() {
		login("user1user1user1user1user1user1user1user1user1user1user1user1user1user1user1user1u", "secret");
		String strMsg = m_main.getString(R.string.warn_unknown_user);
		assertTrue(LiveHarness.waitFor(() -> strMsg.equals(LiveHarness.lastToast()), 5000));
	}

	@Test
	public void uploadThenDownloadIntoFreshDatabasesReturnsTheDevices() {
		int idx1 = LiveHarness.addDevice("cam1", 8, "localhost", 5554, 8080, "admin", "pw", 1);
		int idx2 = LiveHarness.addDevice("cam2", 17, "cam2.example", 5555, 8081, "admin", "pw", 2);
		ManagerDataBaseGroup dbGroup = new ManagerDataBaseGroup(RuntimeEnvironment.getApplication());
		dbGroup.getWritableDatabase().execSQL("UPDATE group_db SET deviceids = ?", new Object[] { "" + idx1 });
		dbGroup.getWritableDatabase().execSQL("INSERT INTO group_db (group_name, deviceids) VALUES (?, ?)", new Object[] { "Office", "" + idx2 });
		dbGroup.close();
		login("secret");
		DialogSelAddressBook dlg = choice();
		dlg.m_radioUp.setChecked(true);
		dlg.m_btnOk.performClick();
		String strDone = m_main.getString(R.string.addressbook_done);
		assertTrue(LiveHarness.waitFor(() -> strDone.equals(LiveHarness.lastToast()), 5000));

		Application app = RuntimeEnvironment.getApplication();
		app.deleteDatabase("DvrCfg.db");
		app.deleteDatabase("GroupCfg.db");
		// a local device of the same name is updated, not added twice
		LiveHarness.addDevice("cam2", 8, "old.example", 1, 1, "x", "y", 0);
		login("secret");
		choice().m_btnOk.performClick();
		assertTrue(LiveHarness.waitFor(() -> LiveHarness.rows(m_main).equals(Arrays.asList("Default", "cam1", "Office", "cam2")), 5000));
		ManagerDataBase db = new ManagerDataBase(app);
		Cursor cursor = db.getWritableDatabase().rawQuery("SELECT dvr_addr, dvr_port, dvr_portHttp, dvr_type, dvr_strmtype FROM dvr_db WHERE dvr_name = ?", new String[] { "cam2" });
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("cam2.example 5555 8081 17 2", cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getString(3) + " " + cursor.getString(4));
		cursor.close();
		db.close();
	}
}
