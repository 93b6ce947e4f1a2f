package com.pritefen.a_ramsII;

import android.os.Handler;
import android.os.Message;

/**
 * Series 8 (Darwin D1 camera). The device speaks the Darwin/Focus framing of ThreadNetworkFocusNvr
 * (header, login, video open, stream packets, PTZ, preset, relay, mic, record info); this class
 * differs only where series 8 does: queue model 4 (popPritefen, reached through the Surface
 * overload of PopOne, live and playback through the one live queue), ThreadAudioOut series 8, the
 * relay output count and the mic codec / block size given by the device.
 */
public class ThreadNetworkPritefen extends ThreadNetworkFocusNvr {

	private int m_iMicCodecType = 0;						// 3: Pritefen ADPCM, else raw PCM

	public ThreadNetworkPritefen(Handler handler, Handler handler_err, ManagerNetwork mgr, boolean isAuto, int deviceSeries) {
		super(handler, handler_err, mgr, isAuto, deviceSeries);
		m_iQueueModel = 4;
	}

	public int getMicCodecType() { return m_iMicCodecType; }

	@Override
	public int PopOne(int type, int maxCh, int direction, int istrmDate) {
		int ret = -1;
		if (null != m_QueueDecodeVideo && 0 != m_ipbSpeed) {			// speed 0: playback paused (command 5)
			ret = m_QueueDecodeVideo.PopOne(type, maxCh, direction, istrmDate, m_iMaxCnt, m_ipbDir, m_ipbSpeed, null);
			if (0 <= ret) {
				// model 4 keeps the time in seconds + milliseconds
				m_lTimeStampPlay = m_QueueDecodeVideo.GetCurrentQueueTime(ret) * 1000 + m_QueueDecodeVideo.GetCurrentQueueMsec(ret);
				SetDisplayTime(ret, m_lTimeStampPlay);
			}
		}
		return ret;
	}

	// ManagerNetwork pauses series 8 after each stopVideo: a live or playback stream opened after a stop plays
	@Override
	public void reqVideo(long chMask, boolean isPlayBack) {
		if (0 == m_lCameraMaskOpened)
			m_ipbSpeed = 1;
		super.reqVideo(chMask, isPlayBack);
	}

	@Override
	protected boolean queueVideoPB(int offset, int size) {
		return m_QueueDecodeVideo.setVideoBuf(m_abtQueueHeader, 32, m_abtRecvBuf, offset, size);
	}

	@Override
	protected boolean ReceivedAudio(int ch, int offset, int size) {
		if (m_btAudioCh == ch) {
			boolean isAdpcm = ('\u0006' == m_astrmHd[ch].btAudioCodecType);
			if (m_ThreadDecAudio == null) {
				m_ThreadDecAudio = new ThreadAudioOut(8, m_astrmHd[ch].AudioSmpRate * 10, 2,
						isAdpcm ? ThreadAudioOut.E_ItfAdpcmModelPritefen : 0);
				m_ThreadDecAudio.start();
			}
			if (isAdpcm) {
				// one 164-byte block per record: each 168-byte frame without its 4-byte head
				for (int i = 0; i + 168 <= size; i += 168)
					m_ThreadDecAudio.setAudioBuf(m_abtRecvBuf, offset + i + 4, 164);
			} else {
				m_ThreadDecAudio.setAudioBuf(m_abtRecvBuf, offset, size);
			}
		}
		return true;
	}

	// relay status reply: [0] relay output count, [1] relay mask
	@Override
	protected void procGetAlarm() {
		m_iAlarmCnt = m_abtRecvBuf[0];
		super.procGetAlarm();
	}

	// two-way audio reply: [0] mic codec type, [1..2] mic block size (bytes of PCM per capture)
	@Override
	protected void procTwoWayAudio() {
		m_iMicCodecType = m_abtRecvBuf[0];
		int blockSize = ((m_abtRecvBuf[1] & 0xFF) << 8) | (m_abtRecvBuf[2] & 0xFF);
		Message msg = Message.obtain(m_handler, 11, m_bStartTwowayAudio ? 1 : 2, blockSize);
		m_handler.sendMessage(msg);
	}
}
