/*
 * Runs DvrLive against an ItxDvr server for series 11 and 13 and checks the RTSP and CGI requests
 * that server logs. dvr builds a fresh one-channel server, first closing the previous server and
 * activity through tearDown; show registers it and opens the live view; open does both. received
 * waits for the latest request containing a given text, so assertions follow the order the app
 * sends in. The tests cover video, login failure, PTZ, presets, relay output, audio both ways, a
 * quit during a status read, and calendar playback.
 */
package com.pritefen.a_ramsII;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import stubs.ItxDvr;

/** Live view, commands and playback of the ITX series 11/12 (ThreadNetworkItx) and 13 (ThreadNetworkItxIP) through DvrLive. */
@RunWith(RobolectricTestRunner.class)
public class ItxLiveTest {
	/**
	 * Replaced by each dvr or show call and closed by tearDown.
	 */
	private ItxDvr m_dvr;
	private DvrLive m_live;

	@After
	public void tearDown() throws IOException {
		LiveHarness.close(m_live, m_dvr);
	}

	/** A one-channel stand-in (admin / 1234) of this series. */
	private ItxDvr dvr(int iSeries) throws IOException {
		// Tests that loop over series call this again, so the previous activity and server are
		// closed before the next server starts.
		tearDown();
		// Series 13 gets the "IPCAM-AF" model and every other series gets "DVR-0401".
		return m_dvr = new ItxDvr(0, 0, "admin", "1234", 1, 13 == iSeries ? "IPCAM-AF" : "DVR-0401");		// AF: a camera with zoom/focus
	}

	/** The stand-in opened from the DVR list as this series. */
	private DvrLive show(int iSeries, String strPw) {
		// The RTSP port goes where the device port is stored and the HTTP port after it.
		LiveHarness.addDevice("itx" + iSeries, iSeries, "127.0.0.1", m_dvr.getRtspPort(), m_dvr.getHttpPort(), "admin", strPw, 0);
		return m_live = LiveHarness.open("itx" + iSeries);
	}

	private DvrLive open(int iSeries, String strPw) throws IOException {
		dvr(iSeries);
		return show(iSeries, strPw);
	}

	/** Waits for a request containing strPart at the stand-in and returns it. */
	private String received(String strPart) {
		// The wait's result is ignored so assertNotNull can fail with strPart as its message; last
		// returns the newest matching request, so a later match replaces an earlier one.
		LiveHarness.waitFor(() -> null != m_dvr.last(strPart), 5000);
		assertNotNull(strPart, m_dvr.last(strPart));
		return m_dvr.last(strPart);
	}

	private void click(int iId) {
		m_live.findViewById(iId).performClick();
	}

	@Test
	public void liveViewReachesTheDecoder() throws IOException {
		for (int iSeries : new int[] {11, 13}) {
			open(iSeries, "1234");
			assertTrue("series " + iSeries, LiveHarness.frames(m_live, 5, 10000));
			received("SETUP rtsp://127.0.0.1/live/trackID=0 RTSP/1.0");		// after the Digest DESCRIBE's SDP
			// Only the end of the PLAY line after the masks is checked, through endsWith.
			assertTrue(received("PLAY rtsp://127.0.0.1/live?Live_video_channel_mask=0x00000001&Live_audio_channel_mask=0x00000001").endsWith("=1/ RTSP/1.0"));
			// Series 11 takes its channel title from the device; series 13 falls back to "CH 1".
			assertEquals(11 == iSeries ? "CAM1" : "CH 1", ((String[])LiveHarness.field(m_live, "m_achVwName"))[0]);		// 13 has no titles
		}
	}

	@Test
	public void wrongPasswordIsShown() throws IOException {
		for (int iSeries : new int[] {11, 13}) {
			open(iSeries, "bad");
			assertTrue(LiveHarness.waitFor(() -> m_live.isFinishing(), 5000));
			// A bad password gives series 11 the id/password warning and series 13 the generic
			// not-connected warning; in both cases no DESCRIBE is sent.
			assertEquals(m_live.getString(11 == iSeries ? R.string.warn_idpassword_mistake : R.string.warn_not_connect_dvr), LiveHarness.lastToast());
			assertNull(m_dvr.last("DESCRIBE"));
			// The finished activity is dropped, so the next call to tearDown is given null instead
			// of it.
			m_live = null;
		}
	}

	@Test
	public void ptzReachesTheDevice() throws IOException {
		open(11, "1234");
		assertTrue(LiveHarness.frames(m_live, 1, 10000));
		click(R.id.btnPtz);
		View zoom = m_live.findViewById(R.id.btnZoomUp);
		LiveHarness.touch(zoom, MotionEvent.ACTION_DOWN, 1, 1);
		// Each step waits for its request before the next touch, so the order of zoom, stop and
		// pan is enforced.
		received("api=set_live.live.ptz&channel=0&cmd=29");			// zoom tele
		LiveHarness.touch(zoom, MotionEvent.ACTION_UP, 1, 1);
		received("api=set_live.live.ptz&channel=0&cmd=14");			// stop
		// Only a DOWN is sent at the right edge and mid-height, so the pan command is checked
		// without its stop.
		LiveHarness.touch((View)LiveHarness.field(m_live, "m_ViewCH"), MotionEvent.ACTION_DOWN, (int)LiveHarness.field(m_live, "m_width") - 1, (int)LiveHarness.field(m_live, "m_height") / 2);
		received("api=set_live.live.ptz&channel=0&cmd=25&param1=255");	// pan right at speed 4 of 4
		// Reopening as series 13 closes the series 11 server and activity through dvr's tearDown.
		open(13, "1234");
		assertTrue(LiveHarness.frames(m_live, 1, 10000));
		click(R.id.btnPtz);
		zoom = m_live.findViewById(R.id.btnZoomUp);
		LiveHarness.touch(zoom, MotionEvent.ACTION_DOWN, 1, 1);
		received("/cgi-bin/action.fcgi?api=set_setup.video.af_start&mode=zoom&dir=plus&speed=8");
		LiveHarness.touch(zoom, MotionEvent.ACTION_UP, 1, 1);
		received("/cgi-bin/action.fcgi?api=set_setup.video.af_stop&mode=zoom");
	}

	@Test
	public void presetsReachTheDevice() throws IOException {
		for (int iSeries : new int[] {11, 13}) {
			open(iSeries, "1234");
			assertTrue(LiveHarness.frames(m_live, 1, 10000));
			click(R.id.btnPreset);
			View preset3 = ShadowDialog.getLatestDialog().findViewById(R.id.btn_presetlist3);
			LiveHarness.touch(preset3, MotionEvent.ACTION_DOWN, 1, 1);
			LiveHarness.touch(preset3, MotionEvent.ACTION_UP, 1, 1);
			// Series 11 uses the live.ptz API with the preset in param1; series 13 uses the PTZ
			// control CGI.
			received(11 == iSeries ? "ptz&channel=0&cmd=17&param1=3" : "/ptz/control.php?app=set&preset=3");		// go to 3
			preset3.performLongClick();
			received(11 == iSeries ? "ptz&channel=0&cmd=15&param1=3" : "/ptz/control.php?app=set&presetsave=3");	// store 3
		}
	}

	/** Leaving while a status reply is read: the status thread must not parse the buffer the closed connection dropped. */
	@Test
	public void quitDuringStatusPoll() throws Exception {
		// Uncaught exceptions from any thread are collected; the old handler is put back in
		// finally.
		List<Throwable> listErr = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler hOld = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> listErr.add(e));
		try {
			open(11, "1234");
			// The server's command list is read by reflection; iCnt is a baseline, so only a
			// status request sent after it counts.
			List<?> listCmd = (List<?>)LiveHarness.field(m_dvr, "m_listCmd");
			int iCnt = listCmd.size();
			assertTrue(LiveHarness.waitFor(() -> listCmd.size() > iCnt && listCmd.get(listCmd.size() - 1).toString().contains("get_live.live.status"), 15000));
			Thread.sleep(40);		// the reply is being read
			((ThreadNetworkBase)LiveHarness.field(DvrLive.m_ManagerNetwork, "m_VideoThrd")).setQuit();
			Thread.sleep(300);
			assertTrue(listErr.toString(), listErr.isEmpty());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(hOld);
		}
	}

	@Test
	public void relayOutputShownAndSwitched() throws IOException {
		// The relay mask is set before the view opens, so the first status reply already reports
		// relay 1 on.
		dvr(11).setRelayMask(1);
		show(11, "1234");
		View alarm = m_live.findViewById(R.id.btnAlarm);
		assertTrue(LiveHarness.waitFor(alarm::isSelected, 5000));			// the status reports relay 1 on
		alarm.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog switches the relay off, which sends on=0.
		received("api=set_live.live.alarm&channel=0&on=0");
	}

	/** The 8000-peak tone of the stand-in comes out of the AudioTrack, decoded with its own G.711 law. */
	@Test
	public void audioPlaysTheTone() throws IOException {
		for (int iSeries : new int[] {11, 13}) {
			// Series 11 sends mu-law and series 13 A-law, so each decoder is checked against its
			// own law.
			dvr(iSeries).setAudioCodec(11 == iSeries ? ItxDvr.MU_LAW : ItxDvr.A_LAW);
			show(iSeries, "1234");
			assertTrue(LiveHarness.frames(m_live, 1, 10000));
			int iPeak = LiveHarness.audioPeak(m_live, 7500, 5000);
			// The peak must lie between 7500 and 8500.
			assertTrue(iPeak > 7500);
			assertTrue("series " + iSeries + " peak " + iPeak, iPeak < 8500);
		}
	}

	@Test
	public void twoWayAudioSendsAdpcm() throws IOException {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The source fills nothing and only paces reads: 62.5 µs per byte is 16000 bytes per
		// second, so a 2560-byte read takes 160 ms.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] abData, int iOfs, int iLen, boolean bBlocking) {
				LockSupport.parkNanos(iLen * 62500L);		// as fast as a mic: 8 kHz 16-bit
				return iLen;
			}
		});
		for (int iSeries : new int[] {11, 13}) {
			open(iSeries, "1234");
			assertTrue(LiveHarness.frames(m_live, 1, 10000));
			click(R.id.btnMic);
			assertTrue(LiveHarness.waitFor(() -> {
				// Each poll advances the main looper by 100 ms, so repeated polls carry the clock
				// past the delay before the mic starts.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));		// lets the 1.5 s delay before the mic starts pass
				return m_dvr.getMic().size() >= 2;
			}, 5000));
			assertTrue(m_live.findViewById(R.id.btnMic).isSelected());
			// The second block is checked: 2560 PCM bytes give 640 ADPCM bytes, plus 4 more, for
			// 644.
			assertEquals(4 + 2560 / 4, m_dvr.getMic().get(1).length);		// 2560-byte PCM blocks as DVI4 ADPCM (model 6)
		}
	}

	/** Calendar of the month from the device's recordings (today 02:00-22:00), then playback from 12:00 of today. */
	@Test
	public void calendarAndPlayback() throws IOException {
		// Noon of today in epoch seconds; the recording runs 10 hours either side, from 02:00 to
		// 22:00.
		Calendar day = Calendar.getInstance();
		int iDay = day.get(Calendar.DAY_OF_MONTH);
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), iDay, 12, 0, 0);
		long lNoon = day.getTimeInMillis() / 1000;
		dvr(11).addRecording(lNoon - 10 * 3600, lNoon + 10 * 3600);
		show(11, "1234");
		assertTrue(LiveHarness.frames(m_live, 1, 10000));
		click(R.id.searchBtn);
		Intent intent = shadowOf(m_live).getNextStartedActivityForResult().intent;
		SrcCalDialog cal = Robolectric.buildActivity(SrcCalDialog.class, intent).setup().get();
		assertTrue(LiveHarness.waitFor(() -> null != cal.m_drawCalendar && 0 != cal.m_drawCalendar.getDrawMonthMask(), 5000));
		// Only today's bit is set, for example 1L << 14 on day 15.
		assertEquals(1L << (iDay - 1), cal.m_drawCalendar.getDrawMonthMask());
		TimePicker time = cal.findViewById(R.id.srcTimePicker);
		time.setHour(12);
		time.setMinute(0);
		cal.findViewById(R.id.btnSrcStart).performClick();
		shadowOf(m_live).receiveResult(intent, shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
		// Playback must start at noon's epoch second, with end time 0, forward, at speed 1.
		received("PLAY rtsp://127.0.0.1/playback?Pb_video_channel_mask=0x00000001&Pb_audio_channel_mask=0x00000001&Pb_start_time=" + lNoon + "&Pb_end_time=0&Pb_direction=Forward&Pb_speed=1&");
		assertTrue(LiveHarness.frames(m_live, 5, 10000));
		// The time text must begin with today's date formatted as yyyy/MM/dd, followed by 12:00.
		assertTrue(((TextView)m_live.findViewById(R.id.txtTime)).getText().toString().startsWith(String.format("%1$tY/%1$tm/%1$td 12:00", day)));
	}
}
