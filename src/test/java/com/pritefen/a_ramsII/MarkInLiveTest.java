/*
 * Runs series 18 devices against a local MarkInCamera stub that serves HTTP and RTSP. It logs each
 * request it receives along with whether that request was authenticated. Each test registers the
 * stub's ports as a device, opens DvrLive through LiveHarness, drives the buttons, and checks both
 * the screen and the stub's request log. The live view is closed in a finally block, before
 * try-with-resources closes the camera, so the statics LiveHarness.close resets are cleared even
 * when an assertion fails.
 */
package com.pritefen.a_ramsII;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.MarkInCamera;

/** Series 18 (19 is the same class and path): live view, audio, PTZ, calendar and recorded-file playback against MarkInCamera. */
@RunWith(RobolectricTestRunner.class)
public class MarkInLiveTest {
	private static DvrLive open(MarkInCamera cam, String pw) {
		// The password is part of the name, so a device opened with "bad" gets a different row
		// from one opened with "1234". Stream mode 1 is stored, and liveView expects a PLAY
		// request on a URI containing /stream2.
		String name = "markin" + pw;
		LiveHarness.addDevice(name, 18, "127.0.0.1", cam.getRtsp().getPort(), cam.getHttpPort(), "admin", pw, 1);
		return LiveHarness.open(name);
	}

	/** HTTP requests as "METHOD path auth|noauth body", whitespace dropped. */
	private static List<String> requests(MarkInCamera cam) {
		// Dropping the whitespace lets the JSON bodies be compared as compact strings.
		return cam.getRequests().stream().map(r -> r.toString().replaceAll("\\s", "")).collect(Collectors.toList());
	}

	/** Taps the search button and loads SrcCalDialog's month, as the started activity. */
	private static SrcCalDialog calendar(DvrLive live) {
		live.findViewById(R.id.searchBtn).performClick();
		SrcCalDialog cal = Robolectric.buildActivity(SrcCalDialog.class, shadowOf(live).getNextStartedActivityForResult().intent).setup().get();
		// The wait ends only once some day of the shown month is marked, so callers must add a
		// recording in the current month.
		assertTrue(LiveHarness.waitFor(() -> null != cal.m_drawCalendar && 0 != cal.m_drawCalendar.getDrawMonthMask(), 5000));
		return cal;
	}

	@Test
	public void liveView() throws Exception {
		try(MarkInCamera cam = new MarkInCamera(0, 0, "admin", "1234")) {
			DvrLive live = open(cam, "1234");
			try {
				assertTrue(LiveHarness.frames(live, 3, 5000));
				// The stub's log shows each HTTP call made first without and then with
				// authentication.
				assertEquals(Arrays.asList("GET/api/system/informationnoauth", "GET/api/system/informationauth"), requests(cam));
				assertTrue(cam.getRtsp().getRequests().stream().anyMatch(r -> "PLAY".equals(r.m_strMethod) && r.m_bAuthOk && r.m_strUri.contains("/stream2")));
				assertTrue(live.findViewById(R.id.btnPtz).isEnabled());
				assertNull(LiveHarness.lastToast());
			} finally {
				LiveHarness.close(live);
			}
		}
	}

	@Test
	public void audioOnPlaysLiveAudio() throws Exception {
		try(LiveHarness.AudioBytes iBytes = new LiveHarness.AudioBytes(); MarkInCamera cam = new MarkInCamera(0, 0, "admin", "1234")) {
			DvrLive live = open(cam, "1234");
			try {
				assertTrue(LiveHarness.frames(live, 1, 5000));
				assertEquals(0, iBytes.get());
				live.findViewById(R.id.btnAudio).performClick();
				assertTrue(live.findViewById(R.id.btnAudio).isSelected());
				assertTrue(LiveHarness.waitFor(() -> iBytes.get() > 0, 5000));
			} finally {
				LiveHarness.close(live);
			}
		}
	}

	@Test
	public void wrongPasswordEndsLiveView() throws Exception {
		String strMsg = RuntimeEnvironment.getApplication().getString(R.string.warn_not_connect_dvr);
		try(MarkInCamera cam = new MarkInCamera(0, 0, "admin", "1234")) {
			DvrLive live = open(cam, "bad");
			try {
				assertTrue(LiveHarness.waitFor(() -> live.isFinishing() && strMsg.equals(LiveHarness.lastToast()), 5000));
				// With the wrong password, neither attempt is logged as authenticated and no RTSP
				// request is ever made.
				assertEquals(Arrays.asList("GET/api/system/informationnoauth", "GET/api/system/informationnoauth"), requests(cam));
				assertTrue(cam.getRtsp().getRequests().isEmpty());
			} finally {
				LiveHarness.close(live);
			}
		}
	}

	@Test
	public void zoomPressAndReleaseSendPtz() throws Exception {
		try(MarkInCamera cam = new MarkInCamera(0, 0, "admin", "1234")) {
			DvrLive live = open(cam, "1234");
			try {
				assertTrue(LiveHarness.frames(live, 1, 5000));
				View zoom = live.findViewById(R.id.btnZoomUp);
				LiveHarness.touch(zoom, MotionEvent.ACTION_DOWN, 1, 1);
				LiveHarness.touch(zoom, MotionEvent.ACTION_UP, 1, 1);
				// Six requests are the two from startup plus four from PTZ: the press sends zoom
				// 100 and the release sends zoom 0, each first without and then with
				// authentication.
				assertTrue(LiveHarness.waitFor(() -> requests(cam).size() >= 6, 5000));
				assertEquals(Arrays.asList("PUT/api/ptz/continuousnoauth{\"ptzdata\":{\"zoom\":100}}", "PUT/api/ptz/continuousauth{\"ptzdata\":{\"zoom\":100}}",
						"PUT/api/ptz/continuousnoauth{\"ptzdata\":{\"zoom\":0}}", "PUT/api/ptz/continuousauth{\"ptzdata\":{\"zoom\":0}}"), requests(cam).subList(2, 6));
			} finally {
				LiveHarness.close(live);
			}
		}
	}

	@Test
	public void calendarMarksRecordedDays() throws Exception {
		Calendar today = Calendar.getInstance();
		// The second recording always falls on another day of the current month. The one 40 days
		// back always falls in an earlier month, so its bit must stay clear.
		int iOtherDay = 1 == today.get(Calendar.DATE) ? 2 : 1;
		Calendar before = Calendar.getInstance();
		before.add(Calendar.DATE, -40);
		try(MarkInCamera cam = new MarkInCamera(0, 0, "admin", "1234")) {
			cam.addRecording(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE), 10, 0, 0, 1);
			cam.addRecording(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, iOtherDay, 23, 30, 0, 1);
			cam.addRecording(before.get(Calendar.YEAR), before.get(Calendar.MONTH) + 1, before.get(Calendar.DATE), 10, 0, 0, 1);
			DvrLive live = open(cam, "1234");
			try {
				assertTrue(LiveHarness.frames(live, 1, 5000));
				SrcCalDialog cal = calendar(live);
				// Day d sets bit d - 1 of the mask; with today the 15th and iOtherDay 1, the mask
				// is bit 14 plus bit 0, 0x4001.
				assertEquals((1L << (today.get(Calendar.DATE) - 1)) | (1L << (iOtherDay - 1)), cal.m_drawCalendar.getDrawMonthMask());
				assertTrue(requests(cam).contains("GET/api/vod/search/dateauth"));
			} finally {
				LiveHarness.close(live);
			}
		}
	}

	@Test
	public void playbackOfRecordedHour() throws Exception {
		Calendar today = Calendar.getInstance();
		try(MarkInCamera cam = new MarkInCamera(0, 0, "admin", "1234")) {
			// A recording starting at 10:00:00 today; addRecording returns its file path, which
			// the stub is expected to serve.
			String strFile = cam.addRecording(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE), 10, 0, 0, 100);
			DvrLive live = open(cam, "1234");
			try {
				assertTrue(LiveHarness.frames(live, 1, 5000));
				SrcCalDialog cal = calendar(live);
				TimePicker picker = cal.findViewById(R.id.srcTimePicker);
				picker.setHour(10);
				picker.setMinute(0);
				cal.findViewById(R.id.btnSrcStart).performClick();
				// SrcCalDialog was built on its own, so its result is handed to DvrLive by hand.
				shadowOf(live).receiveResult(cal.getIntent(), shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
				String strTime = String.format("%04d/%02d/%02d 10:00:", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE));
				TextView time = live.findViewById(R.id.txtTime);
				assertTrue(LiveHarness.waitFor(() -> time.getText().toString().startsWith(strTime), 5000));
				assertTrue(time.getText().toString().startsWith(strTime + "00"));		// the first frames shown: the recording's start
				assertTrue(LiveHarness.frames(live, 8, 5000));
				// The recorded file itself is fetched without authentication.
				assertTrue(requests(cam).contains("GET" + strFile + "noauth"));
			} finally {
				LiveHarness.close(live);
			}
		}
	}
}
