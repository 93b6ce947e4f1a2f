package com.pritefen.a_ramsII;

import android.os.Handler;

/**
 * Series 17 (Woohyun DVR). The device speaks the Darwin/Focus framing of ThreadNetworkFocusNvr
 * (its audio frames are the Focus 168-byte ADPCM ones); this class differs only where series 17
 * does: queue model 9 (popWooHyun live, per-channel playback queues merged by popWooHyunPB),
 * ThreadAudioOut series 17 paced by timestamps against the SetAudioPlayTime anchor, and
 * StartThread(). ManagerNetwork reports "connected" at once; requests made before the login only
 * take effect once the login reply has set the channels, and the DVR-info reply reports
 * "connected" again so the view repeats them.
 */
public class ThreadNetworkWoohyun extends ThreadNetworkFocusNvr {

	public ThreadNetworkWoohyun(Handler handler, Handler handler_err, ManagerNetwork mgr, boolean isAuto, int deviceSeries) {
		super(handler, handler_err, mgr, isAuto, deviceSeries);
		m_iQueueModel = 9;
	}

	public void StartThread() { start(); }

	@Override
	public int PopOne(int type, int maxCh, int direction, int istrmDate) {
		int ret = -1;
		if (null != m_QueueDecodeVideo) {
			ret = m_QueueDecodeVideo.PopOne(type, maxCh, direction, istrmDate, m_iMaxCnt, m_ipbDir, m_ipbSpeed);
			if (0 <= ret) {
				// model 9 keeps the time in seconds + milliseconds; playback shows its time itself
				m_lTimeStampPlay = m_QueueDecodeVideo.GetCurrentQueueTime(ret) * 1000 + m_QueueDecodeVideo.GetCurrentQueueMsec(ret);
				if (1 == type)
					SetDisplayTime(ret, m_lTimeStampPlay);
			}
		}
		return ret;
	}

	@Override
	protected boolean queueVideoPB(int offset, int size) {
		return m_QueueDecodeVideo.setVideoBufPB(m_abtQueueHeader, 32, m_abtRecvBuf, offset, size, m_iMaxCnt);
	}

	@Override
	protected boolean ReceivedAudio(int ch, int offset, int size) {
		if (m_btAudioCh == ch) {
			if (m_ThreadDecAudio == null) {
				m_ThreadDecAudio = new ThreadAudioOut(17, m_astrmHd[ch].AudioSmpRate * 10, 2,
						('\u0006' == m_astrmHd[ch].btAudioCodecType) ? ThreadAudioOut.E_ItfAdpcmModelWoohyun : 0);
				m_ThreadDecAudio.start();
			}
			// frame time: stream start + LE ms offset of the data packet [7..10]
			long time = m_astrmHd[ch].lSrcTime + (((m_abtRecvBuf[10] & 0xFF) << 24) | ((m_abtRecvBuf[9] & 0xFF) << 16)
					| ((m_abtRecvBuf[8] & 0xFF) << 8) | (m_abtRecvBuf[7] & 0xFF));
			m_ThreadDecAudio.setAudioBufWithTime(m_abtRecvBuf, offset, size, time);
			// live has no video pacing to set the anchor: each queued frame sets it
			if (1 == m_iConnectMode)
				m_ThreadDecAudio.SetAudioPlayTime(time);
		}
		return true;
	}

	@Override
	public void SetAudioPlayTime(long time) {
		if (null != m_ThreadDecAudio)
			m_ThreadDecAudio.SetAudioPlayTime(time);
	}
}
