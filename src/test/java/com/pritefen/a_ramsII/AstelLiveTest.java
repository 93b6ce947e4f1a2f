/*
 * Drives DvrLive as a series 2 device against an AstelDvr server on the loopback address and
 * checks the packets that server logs. Each test first calls open, or connect, which also waits
 * for video. Both store the server and the activity in fields that tearDown closes after the test.
 * waitCmd waits on the server's logged commands, and ptzSent reads them back. Together they check
 * the order and content of what live view, PTZ, presets, audio, the calendar and playback send.
 */
package com.pritefen.a_ramsII;

import static com.pritefen.a_ramsII.LiveHarness.field;
import static com.pritefen.a_ramsII.LiveHarness.frames;
import static com.pritefen.a_ramsII.LiveHarness.touch;
import static com.pritefen.a_ramsII.LiveHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.AstelDvr;
import stubs.AstelDvr.Cmd;

/** Series 2 jobs from the live view against the AstelDvr stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AstelLiveTest {
	/**
	 * Set by open and closed by tearDown after each test.
	 */
	private AstelDvr m_dvr;
	private DvrLive m_live;

	@After
	public void tearDown() throws Exception {
		LiveHarness.close(m_live, m_dvr);
	}

	/**
	 * The server always accepts admin/1234, so strPw is only what the app sends; passing another
	 * value exercises a refused login.
	 */
	private DvrLive open(String strPw, String... astrNames) throws Exception {
		m_dvr = new AstelDvr(0, "admin", "1234", astrNames);
		// The device name includes the server's port, so each server gets its own DVR entry.
		String strName = "astel" + m_dvr.getPort();
		LiveHarness.addDevice(strName, 2, "127.0.0.1", m_dvr.getPort(), 80, "admin", strPw, 0);
		m_live = LiveHarness.open(strName);
		return m_live;
	}

	/** Opened and showing video. */
	private DvrLive connect(String... astrNames) throws Exception {
		DvrLive live = open("1234", astrNames);
		assertTrue(frames(live, 3, 5000));
		return live;
	}

	/**
	 * Counts are cumulative for the whole test, so callers pass the running total, e.g. 4 once
	 * four PTZ packets are expected.
	 */
	private boolean waitCmd(int iCmd, int iCnt) {
		return waitFor(() -> m_dvr.cmds(iCmd).size() >= iCnt, 3000);
	}

	/** PTZ packets received as channel:code:speed:preset. */
	private String ptzSent() {
		// Joins every logged PTZ packet in order with a trailing space, so one string comparison
		// checks the whole sequence, e.g. "0:0E:1:0 ".
		StringBuilder sb = new StringBuilder();
		for(Cmd cmd : m_dvr.cmds(AstelDvr.CONTROL_PTZ))
			sb.append(String.format("%d:%02X:%d:%d ", cmd.le(12, 1), cmd.le(13, 1), cmd.le(14, 1), cmd.le(15, 1)));
		return sb.toString();
	}

	@Test
	public void liveShowsNamesAndFollowsQuadAndPage() throws Exception {
		DvrLive live = connect("Gate", "Yard", "Hall", "Dock");
		// m_achVwName is private and read by reflection; only its first four entries are compared.
		assertArrayEquals(new String[] { "Gate", "Yard", "Hall", "Dock" }, Arrays.copyOf((String[])field(live, "m_achVwName"), 4));
		// Right after connecting, all four channels are requested.
		assertEquals(0xF, m_dvr.last(AstelDvr.REQ_LIVE_VIDEO_EXT).le(12, 2));

		// aiView[i] and aiMask[i] are pairs: each click must be followed by a REQ_LIVE_VIDEO_EXT
		// request whose field equals that mask.
		int[] aiView = { R.id.btnQuad, R.id.pageBtn02, R.id.btnQuad, R.id.pageBtn04 };
		int[] aiMask = { 0x3, 0xC, 0x1, 0x8 };
		for(int i = 0; i < aiView.length; i++) {
			live.findViewById(aiView[i]).performClick();
			// The mask is copied into a local so the lambda can capture it.
			int iMask = aiMask[i];
			assertTrue(waitFor(() -> iMask == m_dvr.last(AstelDvr.REQ_LIVE_VIDEO_EXT).le(12, 2), 3000));
		}
		// The last page click leaves single-channel mode, and video must keep arriving after all
		// the switches.
		assertEquals(0, live.m_QuadMode);
		assertTrue(frames(live, 3, 3000));
	}

	@Test
	public void wrongPasswordEndsLiveView() throws Exception {
		DvrLive live = open("9999", "Gate");
		assertTrue(waitFor(live::isFinishing, 5000));
		assertEquals(live.getString(R.string.warn_idpassword_mistake), LiveHarness.lastToast());
		byte[] abt = m_dvr.last(AstelDvr.REQ_OPEN).m_abtPkt;
		// The password is read from the last four bytes of the open packet as US-ASCII, so this
		// check relies on the 4-character password.
		assertEquals("9999", new String(abt, abt.length - 4, 4, "US-ASCII"));
	}

	@Test
	public void ptzZoomAndDragSendCommands() throws Exception {
		DvrLive live = connect("Gate");
		live.findViewById(R.id.btnPtz).performClick();
		assertTrue(live.findViewById(R.id.btnPtz).isSelected());
		View zoom = live.findViewById(R.id.btnZoomUp);
		touch(zoom, MotionEvent.ACTION_DOWN, 1, 1);
		touch(zoom, MotionEvent.ACTION_UP, 1, 1);
		// drag to the right edge, just above the middle: pan right at full speed
		View chView = (View)field(live, "m_ViewCH");
		// The view size is read from private fields so the drag point lands at the right edge: x =
		// w - 1, y = h / 2 - 1.
		int w = (Integer)field(live, "m_width"), h = (Integer)field(live, "m_height");
		touch(chView, MotionEvent.ACTION_DOWN, w - 1, h / 2 - 1);
		touch(chView, MotionEvent.ACTION_UP, w - 1, h / 2 - 1);
		// Four packets are expected: two from the zoom press and release, and two from the drag
		// down and up.
		assertTrue(waitCmd(AstelDvr.CONTROL_PTZ, 4));
		// zoom in at speed 1, stop, right at speed 4, stop
		assertEquals("0:0E:1:0 0:01:1:0 0:05:4:0 0:01:0:0 ", ptzSent());
	}

	@Test
	public void presetLongPressSetsAndTapGoes() throws Exception {
		DvrLive live = connect("Gate");
		live.findViewById(R.id.btnPreset).performClick();
		assertTrue(live.findViewById(R.id.btnPreset).isSelected());
		// The preset list is the latest dialog, shown by the btnPreset click.
		View preset3 = ShadowDialog.getLatestDialog().findViewById(R.id.btn_presetlist3);
		touch(preset3, MotionEvent.ACTION_DOWN, 1, 1);
		// The long click between down and up stores preset 3 instead of going to it.
		preset3.performLongClick();
		touch(preset3, MotionEvent.ACTION_UP, 1, 1);
		View preset5 = ShadowDialog.getLatestDialog().findViewById(R.id.btn_presetlist5);
		touch(preset5, MotionEvent.ACTION_DOWN, 1, 1);
		touch(preset5, MotionEvent.ACTION_UP, 1, 1);
		assertTrue(waitCmd(AstelDvr.CONTROL_PTZ, 4));
		// set 3, stop on release (no go), stop, go 5
		assertEquals("0:18:3:3 0:01:1:0 0:01:1:0 0:1A:3:5 ", ptzSent());
	}

	@Test
	public void audioOnPlaysLiveAudio() throws Exception {
		// try-with-resources closes the byte counter even when an assertion fails.
		try(LiveHarness.AudioBytes iBytes = new LiveHarness.AudioBytes()) {
			DvrLive live = connect("Gate");
			// Live audio is requested at connect with its first field 0, and nothing is played
			// before the button is pressed.
			assertEquals(0, m_dvr.last(AstelDvr.REQ_LIVE_AUDIO).le(12, 1));
			assertEquals(0, iBytes.get());
			live.findViewById(R.id.btnAudio).performClick();
			assertTrue(live.findViewById(R.id.btnAudio).isSelected());
			assertTrue(waitFor(() -> iBytes.get() > 0, 5000));
		}
	}

	@Test
	public void calendarThenPlaybackPauseFastAndReverse() throws Exception {
		Calendar today = Calendar.getInstance();
		// Recording days are added in the current month because the calendar opens on today's
		// month.
		int iYear = today.get(Calendar.YEAR), iMonth = today.get(Calendar.MONTH) + 1, iDay = today.get(Calendar.DAY_OF_MONTH);
		DvrLive live = connect("Gate");
		// If today is day 1, both calls add the same day and the expected mask below is just 1L.
		m_dvr.addRecDay(iYear, iMonth, 1);
		m_dvr.addRecDay(iYear, iMonth, iDay);

		// month calendar
		live.findViewById(R.id.searchBtn).performClick();
		// Robolectric only records the started activity, so the calendar is built here from the
		// intent DvrLive sent.
		Intent intent = shadowOf(live).getNextStartedActivityForResult().intent;
		SrcCalDialog cal = Robolectric.buildActivity(SrcCalDialog.class, intent).setup().get();
		assertTrue(waitFor(() -> null != cal.m_drawCalendar && 0 != cal.m_drawCalendar.getDrawMonthMask(), 5000));
		// Day d sets bit d - 1; for day 15 the mask is 1 | 0x4000.
		assertEquals(1L | (1L << (iDay - 1)), cal.m_drawCalendar.getDrawMonthMask());
		// The month calendar needs exactly one REQ_INFO_FILE request.
		assertEquals(1, m_dvr.cmds(AstelDvr.REQ_INFO_FILE).size());

		// playback start at 10:30 of today
		TimePicker picker = cal.findViewById(R.id.srcTimePicker);
		picker.setHour(10);
		picker.setMinute(30);
		cal.findViewById(R.id.btnSrcStart).performClick();
		// The calendar's result is handed back to DvrLive by hand, as if the calendar activity had
		// returned.
		shadowOf(live).receiveResult(intent, shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
		assertTrue(waitCmd(AstelDvr.PLAYBACK_CONTROL_EXT, 1));
		Cmd open = m_dvr.last(AstelDvr.PLAYBACK_CONTROL_EXT);
		// The date is packed as year*10000 + month*100 + day, and 10:30 as 103000.
		assertArrayEquals(new int[] { 2, 1, iYear * 10000 + iMonth * 100 + iDay, 103000, 5 },
				new int[] { open.le(12, 1), open.le(18, 2), open.le(20, 4), open.le(24, 4), open.le(28, 1) });
		assertTrue(frames(live, 3, 3000));
		TextView txtTime = live.findViewById(R.id.txtTime);
		String strDay = String.format("%04d/%02d/%02d 10:30", iYear, iMonth, iDay);
		// The time text must begin with the date and 10:30 within a second of the frames arriving.
		assertTrue(waitFor(() -> txtTime.getText().toString().startsWith(strDay), 1000));

		// fast forward: x2
		live.findViewById(R.id.btnForwardFast).performClick();
		assertTrue(waitCmd(AstelDvr.PLAYBACK_CONTROL_EXT, 2));
		Cmd ff = m_dvr.last(AstelDvr.PLAYBACK_CONTROL_EXT);
		assertArrayEquals(new int[] { 2, 0x20, 2 }, new int[] { ff.le(12, 1), ff.le(14, 2), ff.le(16, 1) });
		TextView txtSpeed = live.findViewById(R.id.txtPlaySpeed);
		assertTrue(waitFor(() -> "X2".contentEquals(txtSpeed.getText()), 5000));

		// reverse
		live.findViewById(R.id.btnBack).performClick();
		assertTrue(waitCmd(AstelDvr.PLAYBACK_CONTROL_EXT, 3));
		// Reverse is a new PLAYBACK_CONTROL_EXT with 0x100 in that field.
		assertEquals(0x100, m_dvr.last(AstelDvr.PLAYBACK_CONTROL_EXT).le(14, 2));
		assertTrue(frames(live, 3, 3000));

		// fast forward while reversing: forward again at speed 0 (normal speed), still playing
		live.findViewById(R.id.btnForwardFast).performClick();
		assertTrue(waitCmd(AstelDvr.PLAYBACK_CONTROL_EXT, 4));
		assertTrue(frames(live, 3, 3000));

		// pause
		live.findViewById(R.id.btnStop).performClick();
		assertTrue(waitCmd(AstelDvr.PLAYBACK_CONTROL_EXT, 5));
		Cmd pause = m_dvr.last(AstelDvr.PLAYBACK_CONTROL_EXT);
		assertArrayEquals(new int[] { 0, 0x02 }, new int[] { pause.le(12, 1), pause.le(14, 2) });
		// The audio button is disabled while paused.
		assertFalse(((ImageButton)live.findViewById(R.id.btnAudio)).isEnabled());
		// Waits 500 ms for frames that may still be in flight and ignores the result, so the next
		// check sees only frames sent after the pause.
		frames(live, 1000, 500);
		assertFalse(frames(live, 1, 1000));
	}
}
