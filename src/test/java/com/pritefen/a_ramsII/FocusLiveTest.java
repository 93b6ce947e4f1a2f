package com.pritefen.a_ramsII;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.FocusDvr;

/** Live view, commands and playback of the Focus family (series 5, 6, 7, 8 and 17) through DvrLive. */
@RunWith(RobolectricTestRunner.class)
public class FocusLiveTest {
	private static final long WAIT_MS = 10000;

	private FocusDvr m_dvr;
	private DvrLive m_live;

	@After
	public void tearDown() throws IOException {
		LiveHarness.close(m_live, m_dvr);
	}

	/** A one-channel stand-in (id admin / password 1234) opened from the DVR list as this series. */
	private DvrLive open(int iSeries, String strPw, int iRelays, int iMicCodec, int iMicBlock) throws IOException {
		tearDown();
		m_dvr = new FocusDvr(0, "admin", "1234", 1, iRelays, iMicCodec, iMicBlock);
		LiveHarness.addDevice("dvr" + m_dvr.getPort(), iSeries, "127.0.0.1", m_dvr.getPort(), 80, "admin", strPw, 0);
		return m_live = LiveHarness.open("dvr" + m_dvr.getPort());
	}

	private DvrLive open(int iSeries) throws IOException {
		return open(iSeries, "1234", 1, 0, 640);
	}

	private boolean frames(int n) {
		return LiveHarness.frames(m_live, n, WAIT_MS);
	}

	/** Waits for the n-th packet with this id at the stand-in and returns its payload as text. */
	private String received(int iId, int n) {
		assertTrue(LiveHarness.waitFor(() -> m_dvr.payloads(iId).size() >= n, WAIT_MS));
		return Arrays.toString(m_dvr.payloads(iId).get(n - 1));
	}

	private static void touch(View view) {
		LiveHarness.touch(view, MotionEvent.ACTION_DOWN, 1, 1);
		LiveHarness.touch(view, MotionEvent.ACTION_UP, 1, 1);
	}

	private void click(int iId) {
		m_live.findViewById(iId).performClick();
	}

	@Test
	public void liveViewReachesTheDecoder() throws IOException {
		for (int iSeries : new int[] {5, 6, 7, 8, 17}) {
			open(iSeries);
			assertTrue("series " + iSeries, frames(5));
			ManagerDataBase db = new ManagerDataBase(m_live);
			Cursor cursor = db.getReadableDatabase().rawQuery("SELECT dvr_addrMac FROM dvr_db WHERE dvr_name = ?", new String[] {"dvr" + m_dvr.getPort()});
			cursor.moveToFirst();
			assertEquals("00:11:22:33:44:55", cursor.getString(0));		// the device's MAC, as DvrLive stores it
			cursor.close();
			db.close();
		}
	}

	@Test
	public void wrongPasswordIsShown() throws IOException {
		for (int iSeries : new int[] {6, 8, 17}) {
			ShadowToast.reset();
			open(iSeries, "bad", 1, 0, 640);
			assertTrue(LiveHarness.waitFor(() -> m_live.isFinishing(), WAIT_MS));
			assertEquals(m_live.getString(R.string.warn_password_mistake), LiveHarness.lastToast());
		}
	}

	@Test
	public void ptzAndPresetsReachTheDevice() throws IOException {
		for (int iSeries : new int[] {6, 8, 17}) {
			open(iSeries);
			assertTrue(frames(1));
			click(R.id.btnPtz);
			touch(m_live.findViewById(R.id.btnZoomUp));
			assertEquals("[0, 109]", received(FocusDvr.PTZ, 1));		// channel 0, zoom in 'm'
			assertEquals("[0, -47]", received(FocusDvr.PTZ, 2));		// stop zoom in 0xD1
			click(R.id.btnPreset);
			View preset2 = ShadowDialog.getLatestDialog().findViewById(R.id.btn_presetlist2);
			touch(preset2);
			assertEquals("[0, 1, 0]", received(FocusDvr.PRESET_MOVE, 1));		// go to preset 2
			preset2.performLongClick();
			assertEquals("[0, 1, -1, -1]", received(FocusDvr.PRESET_SET, 1));	// store preset 2
		}
	}

	@Test
	public void relayOutputTurnsOn() throws IOException {
		open(6);
		assertTrue(frames(1));
		click(R.id.btnAlarm);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("[0, 1]", received(FocusDvr.RELAY_SET, 1));			// output 1 on
		assertTrue(LiveHarness.waitFor(() -> m_live.findViewById(R.id.btnAlarm).isSelected(), WAIT_MS));
	}

	/** Turns the audio button on and waits until decoded PCM was written to an AudioTrack. */
	private void playAudio() {
		try(LiveHarness.AudioBytes iPcm = new LiveHarness.AudioBytes()) {
			click(R.id.btnAudio);
			assertTrue(LiveHarness.waitFor(() -> iPcm.get() >= 4 * 640, WAIT_MS));
		}
	}

	@Test
	public void audioPlays() throws IOException {
		for (int iSeries : new int[] {6, 8, 17}) {
			open(iSeries);
			assertTrue(frames(1));
			playAudio();
		}
	}

	/** Mic button (permission granted), then the length field of the first mic block the device receives. */
	private int micBlockLength() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		click(R.id.btnMic);
		assertEquals("[1, 0, 0, 0, 0, 0]", received(FocusDvr.TWOWAY, 1));
		received(FocusDvr.MIC_DATA, 1);
		return ByteBuffer.wrap(m_dvr.payloads(FocusDvr.MIC_DATA).get(0)).getInt();
	}

	@Test
	public void twoWayAudioSendsTheSeriesCoding() throws IOException {
		open(6);
		assertTrue(frames(1));
		assertEquals(164, micBlockLength());			// 640-byte PCM blocks as Focus ADPCM
		open(8, "1234", 1, 3, 640);
		assertTrue(frames(1));
		assertEquals(164, micBlockLength());			// device codec 3: Pritefen ADPCM of its 640-byte blocks
		open(8, "1234", 1, 0, 320);
		assertTrue(frames(1));
		assertEquals(320, micBlockLength());			// other codec: raw PCM blocks of the device's size
		open(17);
		assertTrue(frames(1));
		assertEquals(1024, micBlockLength());			// raw PCM
	}

	/** Mic without RECORD_AUDIO: the prompt pauses the live view, which closes capture, then the grant arrives. */
	@Test
	public void micGrantAfterPauseDoesNotCrash() throws IOException {
		open(6);
		assertTrue(frames(1));
		click(R.id.btnMic);
		assertTrue(LiveHarness.waitFor(() -> null != shadowOf(m_live).getLastRequestedPermission(), WAIT_MS));
		LiveHarness.pause();
		m_live.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertFalse(m_live.findViewById(R.id.btnMic).isSelected());
	}

	/**
	 * Search button, then the month calendar as the device reports it (recorded today and on day
	 * 1), then start from the selected day: returns the playback request's date (yyyymmdd).
	 */
	private int startPlayback() {
		Calendar today = Calendar.getInstance();
		int iYear = today.get(Calendar.YEAR), iMonth = today.get(Calendar.MONTH) + 1, iDay = today.get(Calendar.DAY_OF_MONTH);
		m_dvr.addRecDay(iYear, iMonth, iDay);
		m_dvr.addRecDay(iYear, iMonth, 1);
		click(R.id.searchBtn);
		Intent intent = shadowOf(m_live).getNextStartedActivityForResult().intent;
		SrcCalDialog cal = Robolectric.buildActivity(SrcCalDialog.class, intent).setup().get();
		assertTrue(LiveHarness.waitFor(() -> null != cal.m_drawCalendar && 0 != cal.m_drawCalendar.getDrawMonthMask(), WAIT_MS));
		assertEquals((1L << (iDay - 1)) | 1L, cal.m_drawCalendar.getDrawMonthMask());
		cal.findViewById(R.id.btnSrcStart).performClick();
		shadowOf(m_live).receiveResult(intent, shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
		received(FocusDvr.SYNC_OPEN, 1);
		return ByteBuffer.wrap(m_dvr.payloads(FocusDvr.SYNC_OPEN).get(0)).getInt(4);
	}

	@Test
	public void calendarAndPlaybackForwardAndBackward() throws IOException {
		Calendar today = Calendar.getInstance();
		int iToday = today.get(Calendar.YEAR) * 10000 + (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH);
		for (int iSeries : new int[] {6, 8, 17}) {
			open(iSeries);
			assertTrue(frames(1));
			assertEquals(iToday, startPlayback());
			assertTrue("series " + iSeries, frames(5));
			click(R.id.btnStop);							// pause: no frame for 2 s
			assertFalse("series " + iSeries, LiveHarness.frames(m_live, 1, 2000));
			click(R.id.btnPlay);
			assertTrue("series " + iSeries, frames(5));
			click(R.id.btnBack);
			received(FocusDvr.SYNC_CONTROL, 1);
			assertEquals(0, m_dvr.payloads(FocusDvr.SYNC_CONTROL).get(0)[11]);		// backward
			assertTrue("series " + iSeries, frames(5));
			click(R.id.dvrListBtn);						// back to live
			assertTrue("series " + iSeries, frames(5));
		}
	}

	/** Playback with audio on while the device sends its audio in the extended stream-type layout. */
	@Test
	public void playbackGoesOnWithExtendedLayoutAudio() throws IOException {
		open(6);
		assertTrue(frames(1));
		startPlayback();
		assertTrue(frames(5));
		m_dvr.setExtAudio(true);
		playAudio();
		assertTrue(frames(5));
	}

	@Test
	public void relayOutputsOfSeries8HaveButtons() throws IOException {
		open(8, "1234", 8, 0, 640);
		assertTrue(frames(1));
		click(R.id.btnAlarm);
		Dialog outputs = ShadowDialog.getLatestDialog();
		touch(outputs.findViewById(R.id.btn_alerm3));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("[2, 1]", received(FocusDvr.RELAY_SET, 1));			// output 3 on
		assertTrue(LiveHarness.waitFor(() -> outputs.findViewById(R.id.pop_btnAlarm3).isSelected(), WAIT_MS));
	}
}
