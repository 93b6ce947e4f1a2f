/*
 * A thread that downloads a recording calendar over HTTP and folds it into per-year month masks.
 * run reads the response into a 4 MB buffer and hands each full buffer, and the final partial one,
 * to addCalTime. addCalTime turns the leading big-endian seconds value of each 32-byte record into
 * a UTC date and records it in one of three RecCalMask year slots. Other threads poll isStarted
 * and isStrmEnd, then read results through getRecMonthMask.
 */
package com.pritefen.a_ramsII;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;
import java.util.TimeZone;

public class GetTheallCalendarInfo extends Thread {
	private static final String TAG = "GetTheallCalendarInfo";

	private final int STRMBUF_SIZE = 1024 * 1024 * 4;
	private final int MAX_REC_MONTH_INFO = 36;
	private final int TIME_OUT = 3000;
	private final int CAL_REC_MAX_YEAR = 3;

	private URL m_url;
	private BufferedInputStream m_inputBuf;
	private byte[] m_strmBuf;
	private String m_strUrl;

	private boolean m_isStrmEnd = false;
	private boolean m_isStarted = false;
	/**
	 * Set once per run, so only the first record of the whole stream is skipped, not the first of
	 * each buffer.
	 */
	private boolean m_isFirstInfo;

	private RecCalMask m_recCalInfo[];
	private Calendar m_calDate;

	public GetTheallCalendarInfo(String strIp, String strPort) {

		m_strUrl = "http://" + strIp + ":" + strPort + "/cgi-bin/webapp.cgi?MODE=7"; //All Calendar

		m_recCalInfo = new RecCalMask[CAL_REC_MAX_YEAR];
		for (int i = 0; i < CAL_REC_MAX_YEAR; i++)
			m_recCalInfo[i] = new RecCalMask();

		m_calDate = Calendar.getInstance();
		// UTC keeps the derived year, month and day independent of the default time zone.
		m_calDate.setTimeZone(TimeZone.getTimeZone("UTC"));

	}

	HttpURLConnection m_huc;

	public void run() {
		boolean isNext = true;
		int strmBufRemain, availableByte, calInfoAvailByte;
		long startTime, endTime;
		HttpURLConnection huc;

		m_isStrmEnd = false;

		m_isStarted = true;
		Log.d(TAG, "GetTheallCalendarInfo thread Start");
		try {

			m_url = new URL(m_strUrl);
			huc = (HttpURLConnection) m_url.openConnection();
			huc.setConnectTimeout(1000 * 20);
			huc.setReadTimeout(1000 * 20);

			huc.setUseCaches(false);
			m_inputBuf = new BufferedInputStream(huc.getInputStream());
			m_strmBuf = new byte[STRMBUF_SIZE];
			m_isFirstInfo = true;
			startTime = System.currentTimeMillis();
			calInfoAvailByte = 0;
			strmBufRemain = STRMBUF_SIZE;

			while (isNext) {
				// Buffer full: parse what was read and start over
				if (strmBufRemain == 0) {
					// STRMBUF_SIZE is a multiple of 32, so a full buffer holds only whole records
					// and none are split across refills.
					addCalTime(calInfoAvailByte);
					strmBufRemain = STRMBUF_SIZE;
					calInfoAvailByte = 0;
				}

				endTime = System.currentTimeMillis();
				// Reads into the free tail of the buffer. End of stream (-1) and a socket timeout
				// both fall to the idle branch below.
				try { availableByte = m_inputBuf.read(m_strmBuf, calInfoAvailByte, strmBufRemain); }
				catch (SocketTimeoutException e) { availableByte = 0; endTime = System.currentTimeMillis(); }	// silent: keep what was read
				if (availableByte > 0) {
					calInfoAvailByte += availableByte;
					strmBufRemain -= availableByte;
					// Any data resets the idle clock, so the loop ends only after more than
					// TIME_OUT (3 s) passes with no bytes, including after the server has closed
					// the stream.
					startTime = endTime;
				} else {
					//Timeout
					if ((endTime - startTime) > TIME_OUT) {
						addCalTime(calInfoAvailByte);
						huc.disconnect();
						m_inputBuf.close();
						m_isStrmEnd = true;
						isNext = false;
					}

				}

				try {
					sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			m_strmBuf = null;

		} catch (IOException e) {
			m_isStrmEnd = true;
			Log.d(TAG, "GetCalendarInfo run() - IO Exception" + this.getId());
			e.printStackTrace();
		}

		Log.d(TAG, "GetTheallCalendarInfo thread Exit");
	}

	protected boolean addCalTime(int byteIndexMax) {
		long calTime = 0;
		long oldCalTime = 0;
		int year;
		int month;
		int day;
		int caledarIndex = 0;
		boolean isNextCalendar = false;

		// Each record is 32 bytes; the first one received is skipped
		for (int i = 0, byteIndex = 0; i < (byteIndexMax >> 5); i++, byteIndex += 32) {

			if (m_isFirstInfo == false) {
				isNextCalendar = false;

				calTime = convertTime(m_strmBuf[byteIndex + 0], m_strmBuf[byteIndex + 1], m_strmBuf[byteIndex + 2], m_strmBuf[byteIndex + 3]);

				// convertTime builds an int before widening, so a top byte of 0x80 or more yields
				// a negative value and stops parsing of the rest of this buffer.
				if (0 > calTime) {
					return false;
				}

				// oldCalTime restarts at 0 on every call, and a record in the same hour as the
				// last stored one is skipped: 3600 and 7000 seconds both give hour 1.
				if((oldCalTime/60/60) == (calTime/60/60)) {
					continue;
				}

				m_calDate.setTimeInMillis(calTime * 1000);

				year = m_calDate.get(Calendar.YEAR);
				month = m_calDate.get(Calendar.MONTH) + 1;
				day = m_calDate.get(Calendar.DAY_OF_MONTH);

				for (int j = 0; j < CAL_REC_MAX_YEAR; j++) {
					if (m_recCalInfo[j].getYear() == year) {
						isNextCalendar = true;
						caledarIndex = j;
						break;
					}
				}

				if (isNextCalendar == false) {
					// A year with no existing slot takes the first slot reporting year 0; if all
					// three hold other years, the date is dropped.
					for (int j = 0; j < CAL_REC_MAX_YEAR; j++) {
						if (m_recCalInfo[j].getYear() == 0) {
							m_recCalInfo[j].setYear(year);
							m_recCalInfo[j].addDate(month, day);
							break;
						}
					}
				} else {
					m_recCalInfo[caledarIndex].addDate(month, day);
				}

				oldCalTime = calTime;
			} else
				m_isFirstInfo = false;
		}
		return true;
	}

	public boolean isStarted() {
		return m_isStarted;
	}

	public boolean isStrmEnd() {
		return m_isStrmEnd;
	}

	public long getRecMonthMask(int year, int month) {
		for (int j = 0; j < CAL_REC_MAX_YEAR; j++) {
			if (m_recCalInfo[j].getYear() == year) {
				// month is 1-based here while the masks are indexed from 0; a year with no slot
				// yields 0.
				return m_recCalInfo[j].getMonthMask(month - 1);
			}
		}

		return 0;
	}

	public long convertTime(byte time3, byte time2, byte time1, byte time0) {
		return (
				((time3 & 0x000000FF) << 24) | ((time2 & 0x000000FF) << 16) | ((time1 & 0x000000FF) << 8) | (time0 & 0x000000FF)
		);
	}
}
