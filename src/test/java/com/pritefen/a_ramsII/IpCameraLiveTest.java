/*
 * Opens each RTSP camera series in DvrLive against an IpCamera server on the loopback address. The
 * live view must decode video, DESCRIBE the series' sub stream path with valid credentials, refuse
 * a bad password, send PTZ and preset CGI requests in a fixed order, and play audio. Each test
 * opens its own camera in try-with-resources and closes the activity in finally. As a result,
 * every series starts from a fresh server and a fresh activity.
 */
package com.pritefen.a_ramsII;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.IpCamera;
import stubs.RtspCamera;

/** Series 9, 15, 16, 20: native RTSP live view, PTZ/preset CGI and audio against the IpCamera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IpCameraLiveTest {
	/**
	 * SERIES and PATHS are parallel: each camera is built with PATHS[i] and must be asked for that
	 * path by SERIES[i].
	 */
	private static final int[] SERIES = { 9, 15, 16, 20 };
	/** Sub stream path each series asks for (stream mode 1). */
	private static final String[] PATHS = { "1/stream2", "live/second", "second", "mode=real&idc=1&ids=2" };

	/**
	 * The name joins series and password, so every open in a test adds its own DVR entry; the
	 * final 1 selects stream mode 1.
	 */
	private static DvrLive open(IpCamera cam, int series, String pw) {
		String name = "cam" + series + pw;
		LiveHarness.addDevice(name, series, "127.0.0.1", cam.getRtspPort(), cam.getHttpPort(), "admin", pw, 1);
		return LiveHarness.open(name);
	}

	/** Waits for n more decoded frames, then runs what the main thread was sent before them. */
	private static boolean frames(DvrLive live, int n) {
		// The result is kept so the looper is still idled even when the frames time out.
		boolean bOk = LiveHarness.frames(live, n, 5000);
		shadowOf(Looper.getMainLooper()).idle();	// the connect message, sent before the first frame
		return bOk;
	}

	/** Whether the camera was asked for the path with the right credentials. */
	private static boolean described(IpCamera cam, String path) {
		// A request counts only if it is a DESCRIBE, passed authentication and its URI ends with
		// "/" plus the path.
		for(RtspCamera.Request req : cam.getRtsp().getRequests())
			if("DESCRIBE".equals(req.m_strMethod) && req.m_bAuthOk && req.m_strUri.endsWith("/" + path))
				return true;
		return false;
	}

	@Test
	public void hitronLiveView() throws Exception {
		try(IpCamera cam = new IpCamera("admin", "1234", PATHS[0])) {
			DvrLive live = open(cam, 9, "1234");
			try {
				assertTrue(frames(live, 3));
				// Series 9 makes one HTTP request, for /config.txt, before any PTZ use.
				assertEquals(Arrays.asList("/config.txt"), cam.getHttpRequests());
				assertTrue(described(cam, PATHS[0]));
				assertTrue(live.findViewById(R.id.btnPtz).isEnabled());
			} finally {
				LiveHarness.close(live);
			}
		}
	}

	@Test
	public void rtspLiveViews() throws Exception {
		// Starts at 1 because series 9, at index 0, reads /config.txt and has its own test.
		for(int i = 1; i < SERIES.length; i++) {
			try(IpCamera cam = new IpCamera("admin", "1234", PATHS[i])) {
				DvrLive live = open(cam, SERIES[i], "1234");
				try {
					assertTrue("series " + SERIES[i], frames(live, 3));
					assertTrue(described(cam, PATHS[i]));
					// One channel means single view, not quad.
					assertEquals(0, live.m_QuadMode);	// one channel: single view
					assertTrue(cam.getHttpRequests().isEmpty());
					assertNull(LiveHarness.lastToast());
				} finally {
					LiveHarness.close(live);
				}
			}
		}
	}

	@Test
	public void wrongPasswordEndsLiveView() throws Exception {
		// The message is read from the application, since no activity exists yet.
		String strMsg = RuntimeEnvironment.getApplication().getString(R.string.warn_idpassword_mistake);
		for(int i = 1; i < SERIES.length; i++) {
			try(IpCamera cam = new IpCamera("admin", "1234", PATHS[i])) {
				// Toasts are cleared for every camera, so lastToast reflects only this series.
				ShadowToast.reset();
				DvrLive live = open(cam, SERIES[i], "bad");
				try {
					// The activity must finish and the password toast must be shown, both within 3
					// s.
					assertTrue("series " + SERIES[i], LiveHarness.waitFor(() -> live.isFinishing() && strMsg.equals(LiveHarness.lastToast()), 3000));
					assertFalse(cam.getRtsp().getRequests().stream().anyMatch(r -> r.m_bAuthOk));
				} finally {
					LiveHarness.close(live);
				}
			}
		}
	}

	/** Hitron reads /config.txt without credentials and so reports connected; the refused RTSP login ends its thread silently. */
	@Test
	public void hitronWrongPasswordShowsNoError() throws Exception {
		try(IpCamera cam = new IpCamera("admin", "1234", PATHS[0])) {
			DvrLive live = open(cam, 9, "bad");
			try {
				// Waits until the login has reached RTSP, then requires that for another second
				// the view neither finishes nor shows a toast.
				assertTrue(LiveHarness.waitFor(() -> !cam.getRtsp().getRequests().isEmpty(), 3000));
				assertFalse(LiveHarness.waitFor(() -> live.isFinishing() || null != LiveHarness.lastToast(), 1000));
				assertTrue(live.findViewById(R.id.btnPtz).isEnabled());
				// The refused RTSP login means no frame is ever decoded.
				assertEquals(0, LiveHarness.decodedFrames(live));
				assertFalse(cam.getRtsp().getRequests().stream().anyMatch(r -> r.m_bAuthOk));
			} finally {
				LiveHarness.close(live);
			}
		}
	}

	@Test
	public void ptzAndPresets() throws Exception {
		for(int i = 0; i < SERIES.length; i++) {
			try(IpCamera cam = new IpCamera("admin", "1234", PATHS[i])) {
				DvrLive live = open(cam, SERIES[i], "1234");
				try {
					assertTrue(frames(live, 1));
					View zoom = live.findViewById(R.id.btnZoomUp);
					LiveHarness.touch(zoom, MotionEvent.ACTION_DOWN, 1, 1);
					LiveHarness.touch(zoom, MotionEvent.ACTION_UP, 1, 1);
					live.findViewById(R.id.btnPtz).performClick();
					// The drag goes on the first channel view, at its right edge and half its
					// height.
					View ch = ((android.view.ViewGroup)live.findViewById(R.id.LinearChView)).getChildAt(0);
					LiveHarness.touch(ch, MotionEvent.ACTION_DOWN, ch.getWidth() - 1, ch.getHeight() / 2);
					LiveHarness.touch(ch, MotionEvent.ACTION_UP, ch.getWidth() - 1, ch.getHeight() / 2);
					live.findViewById(R.id.btnPreset).performClick();
					// Running the main looper shows the preset dialog before getLatestDialog reads
					// it.
					shadowOf(Looper.getMainLooper()).idle();
					View preset = ShadowDialog.getLatestDialog().findViewById(R.id.btn_presetlist3);
					LiveHarness.touch(preset, MotionEvent.ACTION_DOWN, 1, 1);	// long press: set
					// Advancing the main looper clock by 1 s while the finger is down lets the
					// long press fire.
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
					LiveHarness.touch(preset, MotionEvent.ACTION_UP, 1, 1);
					LiveHarness.touch(preset, MotionEvent.ACTION_DOWN, 1, 1);	// tap: go
					LiveHarness.touch(preset, MotionEvent.ACTION_UP, 1, 1);
					// Only series 9 starts with its /config.txt read; every CGI request below
					// carries the credentials appended as "admin:1234".
					List<String> listExpect = new ArrayList<>(SERIES[i] == 9 ? Arrays.asList("/config.txt") : Arrays.asList());
					for(String strCmd : new String[] { "zoom=tele&zspd=7", "zoom=stop", "pspd=4&tspd=4&move=right", "move=stop",
							"presetsave=3", "move=stop", "move=stop", "preset=3" })
						listExpect.add("/ptz/control.php?app=set&" + strCmd + " admin:1234");
					// The wait's result is ignored; if it times out, assertEquals shows which
					// requests differ.
					LiveHarness.waitFor(() -> cam.getHttpRequests().size() >= listExpect.size(), 5000);
					assertEquals(listExpect, cam.getHttpRequests());
				} finally {
					LiveHarness.close(live);
				}
			}
		}
	}

	@Test
	public void audioOnPlaysDecodedSound() throws Exception {
		// Bytes are summed per AudioTrack. The map is concurrent because the listener runs on the
		// thread that writes audio while the test thread polls it.
		Map<AudioTrack, Integer> mapWritten = new ConcurrentHashMap<>();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> mapWritten.merge(track, data.length, Integer::sum);
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			for(int i = 0; i < SERIES.length; i++) {
				try(IpCamera cam = new IpCamera("admin", "1234", PATHS[i])) {
					// Tracks that already received data from earlier series are remembered, so
					// only a new track with data counts.
					Set<AudioTrack> setOld = new HashSet<>(mapWritten.keySet());
					DvrLive live = open(cam, SERIES[i], "1234");
					try {
						assertTrue(frames(live, 1));
						live.findViewById(R.id.btnAudio).performClick();
						assertTrue("series " + SERIES[i], LiveHarness.waitFor(() -> mapWritten.entrySet().stream()
								.anyMatch(e -> !setOld.contains(e.getKey()) && e.getValue() > 0), 4000));
					} finally {
						LiveHarness.close(live);
					}
				}
			}
		} finally {
			// Removing the listener in finally keeps it from counting audio in later tests.
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}
}
