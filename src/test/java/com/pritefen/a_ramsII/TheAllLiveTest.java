package com.pritefen.a_ramsII;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.TheAllDvr;

/** Live view, commands, audio, calendar and playback of the'All (series 4) through DvrLive. */
@RunWith(RobolectricTestRunner.class)
public class TheAllLiveTest {
	private static final String PTZ = "&OP=7&CH=0&LEN=1&REQ=";
	/**
	 * Counts devices across tests so each open registers a new name, as theall1, theall2 and so
	 * on.
	 */
	private static int s_iDevice;
	private TheAllDvr m_dvr;
	private DvrLive m_live;

	@After
	public void tearDown() throws IOException {
		LiveHarness.close(m_live, m_dvr);
	}

	/** A four-channel stand-in (admin / 1234) opened from the DVR list; waits for the first frames. */
	private void open(int iModel, String strPw, int iStrmMode) throws IOException {
		tearDown();
		m_dvr = new TheAllDvr(0, "admin", "1234", iModel, "Gate", "Yard", "Hall", "Shop");
		String strName = "theall" + ++s_iDevice;
		LiveHarness.addDevice(strName, 4, "127.0.0.1", m_dvr.getPort(), 80, "admin", strPw, iStrmMode);
		m_live = LiveHarness.open(strName);
		if ("1234".equals(strPw))
			assertTrue(LiveHarness.frames(m_live, 3, 8000));
	}

	/** What follows strPart in each request the stand-in received that contains it. */
	private List<String> sent(String strPart) {
		List<String> list = new ArrayList<>();
		for (String str : m_dvr.requests(strPart))
			list.add(str.substring(str.indexOf(strPart) + strPart.length()));
		return list;
	}

	/** Clicks a DvrLive view and waits until the stand-in's last request with strPart ends in strLast. */
	private void click(int iId, String strPart, String strLast) {
		m_live.findViewById(iId).performClick();
		// Compares only the latest matching request, so the check follows the most recent command;
		// strLast doubles as the failure message.
		assertTrue(strLast, LiveHarness.waitFor(() -> sent(strPart).size() > 0 && sent(strPart).get(sent(strPart).size() - 1).equals(strLast), 5000));
	}

	private boolean sentCount(String strPart, int n) {
		return LiveHarness.waitFor(() -> sent(strPart).size() >= n, 5000);
	}

	/** Turns audio on; true once the stand-in's tone, decoded, reaches an AudioTrack. */
	private boolean toneHeard() {
		return LiveHarness.audioPeak(m_live, 1000, 5000) > 1000;
	}

	/** The search button's calendar, built from the intent DvrLive started, with its month loaded. */
	private SrcCalDialog calendar() {
		m_live.findViewById(R.id.searchBtn).performClick();
		SrcCalDialog cal = Robolectric.buildActivity(SrcCalDialog.class, shadowOf(m_live).getNextStartedActivityForResult().intent).setup().get();
		assertTrue(LiveHarness.waitFor(() -> null != cal.m_drawCalendar && !cal.m_DlgProgress.isShowing(), 8000));
		return cal;
	}

	@Test
	public void liveViewShowsChannelNamesAndFrames() throws IOException {
		for (int iMode = 1; iMode <= 2; iMode++) {
			open(12, "1234", iMode);
			// Stream mode 1 logs in with MODE=9 and mode 2 with MODE=0, and each must be sent
			// exactly once.
			assertEquals(1, m_dvr.requests((1 == iMode ? "MODE=9" : "MODE=0") + "&ID=admin&PW=1234&VER=3000&CH=ffff").size());
			String[] astrNames = (String[]) LiveHarness.field(m_live, "m_achVwName");
			// Names are fixed-width, so they are trimmed; channels 0 and 3 must carry the first
			// and last names given to TheAllDvr.
			assertEquals("Gate Shop", astrNames[0].trim() + " " + astrNames[3].trim());
		}
	}

	@Test
	public void wrongPasswordIsShown() throws IOException {
		open(12, "bad", 1);
		assertTrue(LiveHarness.waitFor(() -> m_live.isFinishing(), 5000));
		assertEquals(m_live.getString(R.string.warn_password_mistake), LiveHarness.lastToast());
	}

	@Test
	public void deviceClosingTheStreamIsReported() throws IOException {
		open(12, "1234", 1);
		assertTrue(sentCount("MODE=10&", 1));		// the audio stream is open too
		m_dvr.close();
		assertTrue(LiveHarness.waitFor(() -> m_live.isFinishing(), 5000));
		assertEquals(m_live.getString(R.string.warn_server_disconnect_to_dvr), LiveHarness.lastToast());
	}

	@Test
	public void quadAndPageButtonsSelectChannels() throws IOException {
		open(12, "1234", 1);
		// Each click is checked by the channel value of the last &OP=3 request: four-way to 3,
		// then 1 for the single view, then 4 for page button 3.
		click(R.id.btnQuad, "&OP=3&CH=", "3");		// 4-split -> 2-split
		click(R.id.btnQuad, "&OP=3&CH=", "1");		// single view, channel 1
		click(R.id.pageBtn03, "&OP=3&CH=", "4");	// channel 3
		assertTrue(LiveHarness.frames(m_live, 3, 8000));
		assertEquals(0, m_live.m_QuadMode);
	}

	@Test
	public void zoomReachesTheDeviceSwappedForModelTypes6To11() throws IOException {
		for (int iModel : new int[] {12, 6}) {
			open(iModel, "1234", 1);
			m_live.findViewById(R.id.btnPtz).performClick();
			LiveHarness.touch(m_live.findViewById(R.id.btnZoomUp), MotionEvent.ACTION_DOWN, 1, 1);
			LiveHarness.touch(m_live.findViewById(R.id.btnZoomUp), MotionEvent.ACTION_UP, 1, 1);
			LiveHarness.touch(m_live.findViewById(R.id.btnZoomDown), MotionEvent.ACTION_DOWN, 1, 1);
			LiveHarness.touch(m_live.findViewById(R.id.btnZoomDown), MotionEvent.ACTION_UP, 1, 1);
			assertTrue(sentCount(PTZ, 4));
			// Zoom up then zoom down, each followed by 8 on release; model 12 sends 0S1 for up and
			// 1S1 for down, model 6 the reverse.
			assertEquals(12 == iModel ? "[0S1, 8, 1S1, 8]" : "[1S1, 8, 0S1, 8]", sent(PTZ).toString());
		}
	}

	@Test
	public void presetGoOnTapAndSetOnLongPress() throws IOException {
		open(12, "1234", 1);
		m_live.findViewById(R.id.btnPreset).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		LiveHarness.touch(dlg.findViewById(R.id.btn_presetlist5), MotionEvent.ACTION_DOWN, 1, 1);
		LiveHarness.touch(dlg.findViewById(R.id.btn_presetlist5), MotionEvent.ACTION_UP, 1, 1);
		dlg.findViewById(R.id.btn_presetlist2).performLongClick();
		assertTrue(sentCount(PTZ, 3));
		// The first recorded request is 8, then 9G5 for the tap on preset 5 and 9S2 for the long
		// press on preset 2.
		assertEquals("[8, 9G5, 9S2]", sent(PTZ).toString());
	}

	@Test
	public void audioStreamReachesTheDecoderOfTheShownChannel() throws IOException {
		open(12, "1234", 1);
		click(R.id.btnQuad, "&OP=3&CH=", "3");
		click(R.id.btnQuad, "&OP=3&CH=", "1");
		assertTrue(toneHeard());
		assertEquals(1, m_dvr.requests("MODE=10&ID=admin&PW=1234&VER=3000&CH=ffff&CID=101").size());
	}

	@Test
	public void monthCalendarMarksTheRecordedDays() throws IOException {
		open(12, "1234", 1);
		Calendar now = Calendar.getInstance();
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		for (int[] aiRec : new int[][] {{3, 12}, {10, 12}, {10, 15}}) {		// day, hour
			utc.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), aiRec[0], aiRec[1], 0, 0);
			// Records are added as UTC seconds at 12:00 or 15:00 on days 3 and 10 of the current
			// month.
			m_dvr.addRecord(utc.getTimeInMillis() / 1000);
		}
		// Each recorded day sets bit day-1: day 3 gives bit 2 and both records on day 10 share bit
		// 9, so the mask is 4 | 512 = 516, loaded with a single MODE=7 request.
		assertEquals((1 << 2) | (1 << 9), calendar().m_drawCalendar.getDrawMonthMask());
		assertEquals(1, m_dvr.requests("MODE=7").size());
	}

	@Test
	public void playbackStartsAtThePickedTimeAndFollowsItsControls() throws IOException {
		open(12, "1234", 1);
		SrcCalDialog cal = calendar();
		// Opening the search stops live view, which must not be taken for a lost connection.
		assertFalse(m_live.isFinishing());		// stopping live for the search is no disconnect
		TimePicker picker = cal.findViewById(R.id.srcTimePicker);
		picker.setHour(9);
		picker.setMinute(30);
		cal.findViewById(R.id.btnSrcStart).performClick();
		// Hands the calendar's result to DvrLive by hand, because the two activities are built
		// separately.
		shadowOf(m_live).receiveResult(cal.getIntent(), shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
		Calendar now = Calendar.getInstance();
		// Two-digit year, month and day of today; the playback request must start at that day
		// followed by 093000.
		String strDay = String.format("%02d%02d%02d", now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
		assertTrue(sentCount("MODE=2&STARTTIME=" + strDay + "093000&ID=admin&PW=1234&VER=3000&CH=ffff", 1));
		assertTrue(LiveHarness.frames(m_live, 3, 8000));
		TextView txtTime = m_live.findViewById(R.id.txtTime);
		// The shown time may be a few seconds past 09:30:00, so only the first digit of the
		// seconds is compared.
		assertTrue(LiveHarness.waitFor(() -> txtTime.getText().toString().startsWith(now.get(Calendar.YEAR) + "/"
				+ strDay.substring(2, 4) + "/" + strDay.substring(4) + " 09:30:0"), 5000));

		String strCtrl = "&OP=8&LEN=1&REQ=";
		TextView txtSpeed = m_live.findViewById(R.id.txtPlaySpeed);
		// In playback the channel request carries &LEN=1&REQ= after the channel, so the same quad
		// steps end in 3 and 1 followed by that suffix.
		click(R.id.btnQuad, "&OP=3&CH=", "3&LEN=1&REQ=");
		click(R.id.btnQuad, "&OP=3&CH=", "1&LEN=1&REQ=");
		assertTrue(toneHeard());
		assertEquals(1, m_dvr.requests("MODE=3&STARTTIME=").size());
		click(R.id.btnPlay, strCtrl, "4");
		click(R.id.btnForwardFast, strCtrl, "3");
		// Play sends 4 and fast forward 3, which the speed label shows as X2; stop sends 5 and
		// back 6, shown as X-1.
		assertTrue(LiveHarness.waitFor(() -> "X2".contentEquals(txtSpeed.getText()), 5000));
		click(R.id.btnStop, strCtrl, "5");
		click(R.id.btnBack, strCtrl, "6");
		assertTrue(LiveHarness.waitFor(() -> "X-1".contentEquals(txtSpeed.getText()), 5000));
	}
}
