package com.pritefen.a_ramsII;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the tests: a device row, the tap on the DVR list that opens DvrLive, waiting. */
final class LiveHarness {
	/**
	 * Set by open() and cleared by close(); pause() and close() drive the lifecycle through it.
	 */
	private static ActivityController<DvrLive> s_ctlLive;
	/**
	 * Drawn on every waitFor pass while a live view is open, and null otherwise.
	 */
	private static DvrLive.BitmapView s_viewLive;

	private LiveHarness() {
	}

	/** A dvr_db row as DvrInputActivity.saveDvrInfo stores it, in the first group; returns its idx. */
	static int addDevice(String name, int series, String addr, int port, int portHttp, String id, String pw, int strmMode) {
		ManagerDataBaseGroup dbMngGroup = new ManagerDataBaseGroup(RuntimeEnvironment.getApplication());
		SQLiteDatabase dbGroup = dbMngGroup.getWritableDatabase();
		Cursor cursor = dbGroup.rawQuery("SELECT idx, deviceids FROM group_db", null);
		// An empty group_db gets a "Default" row, so the device always lands in the first group.
		if(!cursor.moveToFirst()) {
			cursor.close();
			dbGroup.execSQL("INSERT INTO group_db (group_name, deviceids) VALUES (?, ?)", new Object[] { "Default", "" });
			cursor = dbGroup.rawQuery("SELECT idx, deviceids FROM group_db", null);
			cursor.moveToFirst();
		}
		String strGroup = cursor.getString(0);
		String strIds = cursor.getString(1);
		cursor.close();

		ContentValues values = new ContentValues();
		String[] astrCol = { "dvr_name", "dvr_addr", "dvr_port", "dvr_id", "dvr_passwd", "dvr_strmtype", "dvr_deintelace", "dvr_type", "dvr_ddnsType", "dvr_enableCamera", "dvr_portHttp", "dvr_addrMac", "dvr_enablePushAlarm" };
		// Pairs with astrCol by position, so both arrays must keep the same length and order.
		String[] astrVal = { name, addr, "" + port, id, pw, "" + strmMode, "0", "" + series, "0", "65535", "" + portHttp, "", "0" };
		for(int i = 0; i < astrCol.length; i++)
			values.put(astrCol[i], astrVal[i]);
		ManagerDataBase dbMng = new ManagerDataBase(RuntimeEnvironment.getApplication());
		// insert returns the new row id, or -1 if the insert fails.
		int idx = (int)dbMng.getWritableDatabase().insert("dvr_db", null, values);
		dbMng.close();

		// Appends to the comma list: "3" with idx 5 becomes "3,5", and an empty list becomes "5".
		dbGroup.execSQL("UPDATE group_db SET deviceids = ? WHERE idx = ?", new Object[] { strIds.isEmpty() ? "" + idx : strIds + "," + idx, strGroup });
		dbMngGroup.close();
		return idx;
	}

	/** Group and device names as the DVR list shows them, top to bottom. */
	static java.util.List<String> rows(MainActivity main) {
		ExpandableListView list = main.findViewById(R.id.main_listDvr);
		java.util.List<String> listRow = new java.util.ArrayList<>();
		for(int i = 0; i < list.getCount(); i++)
			listRow.add((String)((Map<?, ?>)list.getItemAtPosition(i)).get("name"));
		return listRow;
	}

	/** Flat position of the DVR list row (group or device) showing this name. */
	static int row(MainActivity main, String name) {
		int iPos = rows(main).indexOf(name);
		// indexOf gives -1 when the name is missing and the topmost row when the name repeats.
		if(0 > iPos)
			throw new AssertionError("no row " + name);
		return iPos;
	}

	static void tap(MainActivity main, String name) {
		ExpandableListView list = main.findViewById(R.id.main_listDvr);
		int iPos = row(main, name);
		// The click is at the flat position with a null view, so the list's listeners must not
		// need the view.
		list.performItemClick(null, iPos, list.getItemIdAtPosition(iPos));
	}

	/** Opens the device from the DVR list and gives DvrLive the GL surface the platform would. */
	static DvrLive open(String name) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, name);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Only create here, so the decoder can be swapped before start and resume run.
		s_ctlLive = Robolectric.buildActivity(DvrLive.class, intent).create();
		DvrLive live = s_ctlLive.get();
		// Must come after create and before start, so that every decode afterwards is counted.
		live.m_ManagerJNI = new CountingDec();
		s_ctlLive.start().postCreate(null).resume().visible().topActivityResumed(true);
		s_viewLive = (DvrLive.BitmapView)field(live, "m_BitmapView");
		// The GL arguments are null; created comes before changed, with the view's laid-out size.
		s_viewLive.onSurfaceCreated(null, null);
		s_viewLive.onSurfaceChanged(null, s_viewLive.getWidth(), s_viewLive.getHeight());
		return live;
	}

	/** The live view paused, as when a system prompt comes up over it. */
	static void pause() {
		// Needs a live view opened by open().
		s_ctlLive.pause();
	}

	/** A private field of obj, such as DvrLive's m_BitmapView. */
	static Object field(Object obj, String name) {
		try {
			// getDeclaredField looks only at obj's own class, so a field declared in a superclass
			// fails here.
			Field field = obj.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(obj);
		} catch(ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void touch(View v, int action, float x, float y) {
		long lNow = SystemClock.uptimeMillis();
		// Down time equals event time, so a DOWN then UP pair has no hold between them.
		v.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, action, x, y, 0));
	}

	/** The live view's decoder, counting the frames it was handed that decoded (a result > 0). */
	static final class CountingDec extends StreamDec {
		/**
		 * Atomic so the test thread sees counts made on any other thread.
		 */
		final java.util.concurrent.atomic.AtomicInteger m_iDecoded = new java.util.concurrent.atomic.AtomicInteger();

		private int count(int iResult) {
			if(iResult > 0)
				m_iDecoded.incrementAndGet();
			return iResult;
		}

		/**
		 * Each decode entry point is counted; one not overridden here is never counted.
		 */
		@Override
		public int nativeStrmDec(int iCh, byte[] bStrm, int iOff, int iLen, int iType, int iOrient, int iQuad, int iPage, int iFast, int iCodec) {
			return count(super.nativeStrmDec(iCh, bStrm, iOff, iLen, iType, iOrient, iQuad, iPage, iFast, iCodec));
		}

		@Override
		public int nativeStrmUnimoDec(int iCh, byte[] bStrm, int iOff, int iLen, int iTime, int iRes, int iOrient, int iQuad, int iPage, int iType) {
			return count(super.nativeStrmUnimoDec(iCh, bStrm, iOff, iLen, iTime, iRes, iOrient, iQuad, iPage, iType));
		}

		@Override
		public int nativeRtspStreamQueueDec(int iCh, byte[] bStrm, int iOff, int iLen, int iType, int iOrient, int iQuad, int iPage, int iFast, int iCodec) {
			return count(super.nativeRtspStreamQueueDec(iCh, bStrm, iOff, iLen, iType, iOrient, iQuad, iPage, iFast, iCodec));
		}
	}

	static int decodedFrames(DvrLive live) {
		// The cast fails unless live came from open().
		return ((CountingDec)live.m_ManagerJNI).m_iDecoded.get();
	}

	/** Waits until n more frames than now reached the decoder (waitFor draws the live view). */
	static boolean frames(DvrLive live, int n, long timeoutMs) {
		// Relative to the current count: with 4 decoded and n = 3, it waits for 7.
		int iTarget = decodedFrames(live) + n;
		return waitFor(() -> decodedFrames(live) >= iTarget, timeoutMs);
	}

	/** Counts the bytes written to any AudioTrack from its creation until it is closed. */
	static final class AudioBytes implements AutoCloseable {
		private final AtomicInteger m_iBytes = new AtomicInteger();
		/**
		 * Counts bytes, not samples, across every track.
		 */
		private final ShadowAudioTrack.OnAudioDataWrittenListener m_listener = (track, abtData, format) -> m_iBytes.addAndGet(abtData.length);

		AudioBytes() {
			// The listener list is static, so close() must run or later tests keep adding to this
			// count.
			ShadowAudioTrack.addAudioDataListener(m_listener);
		}

		int get() {
			return m_iBytes.get();
		}

		@Override
		public void close() {
			ShadowAudioTrack.removeAudioDataListener(m_listener);
		}
	}

	/** Taps the audio button; the loudest 16-bit sample then written to an AudioTrack, once one is above iAbove or at the timeout. */
	static int audioPeak(DvrLive live, int iAbove, long timeoutMs) {
		AtomicInteger iPeak = new AtomicInteger();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, abData, format) -> {
			// Little-endian 16-bit: bytes 0x34, 0x12 give 4660. 0x00, 0x80 give 32768 because abs
			// runs on the int, and a trailing odd byte is skipped.
			for (int i = 0; i + 1 < abData.length; i += 2)
				iPeak.accumulateAndGet(Math.abs((short)(abData[i] & 0xFF | abData[i + 1] << 8)), Math::max);
		};
		// Added before the click so the first writes are not missed.
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			live.findViewById(R.id.btnAudio).performClick();
			// The timeout is ignored and the peak seen so far is returned.
			waitFor(() -> iPeak.get() > iAbove, timeoutMs);
			return iPeak.get();
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}

	static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
		long lEnd = System.currentTimeMillis() + timeoutMs;
		while(true) {
			shadowOf(Looper.getMainLooper()).idle();
			// The render thread: every pass draws the live view, as requestRender would have it.
			if(null != s_viewLive)
				s_viewLive.onDrawFrame(null);
			if(cond.getAsBoolean())
				return true;
			// The condition is always checked at least once, even with a timeout of 0.
			if(System.currentTimeMillis() > lEnd)
				return false;
			try {
				// Lets other threads make progress between passes.
				Thread.sleep(20);
			} catch(InterruptedException e) {
				// The interrupt status is cleared once sleep throws.
				return false;
			}
		}
	}

	static String lastToast() {
		// null when no toast has been shown.
		return (0 == ShadowToast.shownToastCount()) ? null : ShadowToast.getTextOfLatestToast();
	}

	/** A test's end: the live view if one is open, then its device stand-in if one was started. */
	static void close(DvrLive live, java.io.Closeable device) throws java.io.IOException {
		if(null != live)
			close(live);
		if(null != device)
			device.close();
	}

	/** Back key on the live view, then the rest of its lifecycle; resets the deep-link statics. */
	static void close(DvrLive live) {
		live.onBackPressed();
		// The lifecycle is only driven for the live view open() built.
		if(null != s_ctlLive && s_ctlLive.get() == live)
			s_ctlLive.pause().stop().destroy();
		s_ctlLive = null;
		s_viewLive = null;
		// The result is ignored; the statics below are reset either way.
		waitFor(() -> null == DvrLive.m_ManagerNetwork, 5000);
		// These statics outlive a test in the same process.
		ManagerDataBase.m_strMacAddress = "";
		ManagerDataBase.m_strIPAddr = "";
		ManagerDataBase.m_iPortHttp = 0;
		ManagerDataBase.m_iPortStream = 0;
		ManagerDataBase.m_iSeries = 8;
	}
}
