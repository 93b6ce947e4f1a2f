package com.pritefen.a_ramsII;

import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.pritefen.a_ramsII.enums.CodecType;
import com.pritefen.a_ramsII.enums.VOPType;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Each queue entry starts with a 32-byte header that the pops parse: byte 0 channel, 1 channel
 * type (copied into m_iConnectMode), 2 codec or media type, 3 sequence counter, 4 frame type, 5-6
 * width and 7-8 height big-endian, 9-12 seconds and 13-14 milliseconds big-endian, 15 direction,
 * 16 speed, 17 hardware flag, 25 UTC flag. popUnimo and popAstel read some fields at other
 * offsets.
 */
public class QueueDecodeVideo {

	private final String TAG = "DecVideoQue";

	/**
	 * Slot count of every BufQueMng, so a queue holds at most 128 entries whatever its byte size;
	 * popFocusLive, popWooHyun and popPritefen also use it to count used slots for logging.
	 */
	private final int DEC_QUE_COUNT = 128;
	/**
	 * Length of every per-channel array; writers reject a header channel byte outside 0..63 before
	 * touching them.
	 */
	private final int VIDEO_MAX_CH = 64;

	private final byte FRM_SEQ_NONE = 0;
	private final byte FRM_SEQ = 1;

	// 정상의 경우 에러값 -1
	private final int RET_ERR_NORMAL = -1;
	// 빠른경우 skip하기위한 에러값 -2
	private final int RET_ERR_SKIP_FAST = -2;

	/**
	 * Supplies the decoder, the error handler m_handler_err, the quad mode used by reqVideoBuf,
	 * and the sinks setDispTime and SetAudioPlayTime.
	 */
	private ManagerNetwork m_ManagerNetwork;

	/**
	 * Taken from m_ManagerNetwork.m_dvrLive at construction and stays null when that is null;
	 * branches that test it return RET_ERR_NORMAL or RET_ERR_SKIP_FAST instead of decoding.
	 */
	private StreamDec m_ManagerJNI = null;

	/**
	 * Frames decoded (or, in some pops, popped) in the current wall-clock second; moved into
	 * m_iFPSOld and reset to 0 when the second of m_lTimeNow changes.
	 */
	private int m_iFPS;

	/**
	 * Last direction and speed seen in playback; a change restarts the playback clock. Both start
	 * at 0, and since speeds are at least 1 the first playback frame always looks like a change.
	 */
	private int m_iPlayDirection = 0;
	private int m_iPlaySpeed = 0;
	/**
	 * Wall-clock milliseconds at which the playback clock started; 0 (as for m_lVideoTimeStart)
	 * means the next frame re-anchors the clock.
	 */
	private long m_lTimeStart = 0;
	private long m_lTimeNow = 0;
	/**
	 * Read only by popWooHyunPB, which subtracts it in forward play so a frame is shown that many
	 * milliseconds later.
	 */
	private int m_iPlayDelayMilli = 0;
	/**
	 * Stream time paired with m_lTimeStart; a frame is due when the wall time elapsed since
	 * m_lTimeStart passes its stream offset from here divided by the speed factor.
	 */
	private long m_lVideoTimeStart = 0;
	/**
	 * Seconds and milliseconds of the last handled frame, returned by GetCurrentQueueTime and
	 * GetCurrentQueueMsec for models other than 2.
	 */
	private long m_lVideoTimeCurrent = 0;
	private int m_iVideoTimeCurrentMilli = 0;

	/**
	 * Start of the current run of queue failures, 0 when none; the same field times the 1 s and 5
	 * s offset-miss limits, the 200 ms playback wait in popItx and the 1 s and 10 s writer limits.
	 */
	private long m_lQueueErrorTime = 0;

	/**
	 * Decode count of the previous second; live P frames are dropped once the channel's backlog
	 * exceeds m_iFPSOld / 2 + 1.
	 */
	private long m_iFPSOld;
	private long m_iFPSTimeOld = 0;
	/**
	 * Frames accepted by the shared-queue writers this second; it only appears in logs and is
	 * reset with m_iFPS.
	 */
	private int m_iFPSRecv;
	/**
	 * Seconds value last sent to setDispTime, so SetDisplayTime pushes at most one update per
	 * changed second.
	 */
	private long m_iRecvImageTime = 0;
	/**
	 * Wall time when a stretch of not-due playback frames began, 0 when none; after 10 s the
	 * playback clock is re-anchored.
	 */
	private long m_lVideoTimeNoVideo = 0;

	/**
	 * Set from header byte 1 by most pops and forced to 1 by popFocusLive and 2 by the playback
	 * pops; VideoBufClear and VideoBufClearCh act only for the values they test.
	 */
	private int m_iConnectMode = 1;

	/**
	 * Byte size of the shared buffer; reqVideoBufPB gives each playback channel half of it,
	 * reqVideoBufFocusPB the whole, and the pops reject entries whose offset plus size exceed it.
	 */
	private int m_iVideoBufSize;

	private byte[] m_abSeqFlag;

	private int[] m_aiImageWidth;
	private int[] m_aiImageHeight;

	private int[] m_aiVideoTime;

	/**
	 * Per-channel stream anchor and last seen time, both in milliseconds; popFocusPB paces each
	 * channel against its own anchor.
	 */
	private long[] m_alVideoTimeStart;
	private long[] m_alVideoTimeCurrent;

	private int[] m_aiCodecType;

	/**
	 * Shared queue created lazily with m_abtBufVideo by reqVideoBuf; reqVideoBufPB and
	 * VideoQueueQuit set it back to null.
	 */
	private BufQueMng m_QueueVideoMng = null;
	/**
	 * Per-channel playback queues, created on first write by reqVideoBufPB or reqVideoBufFocusPB
	 * and never released here.
	 */
	private BufQueMng[] m_aQueueVideoMng = new BufQueMng[VIDEO_MAX_CH];

	private byte[] m_abtBufVideo = null;
	/**
	 * Byte stores backing m_aQueueVideoMng, indexed by channel; queue offsets refer into the array
	 * of the same channel.
	 */
	private byte[][] m_abtBufVideoVod = new byte[VIDEO_MAX_CH][];

	/**
	 * Seven header bytes (offsets 14-20) of the last frame shown by popWooHyunPB, handed out by
	 * getPlayDataPos; null until then.
	 */
	private byte[] m_abtPlayDataPos;

	/**
	 * Selects the pop routine in PopOne and the data returned by GetCurrentQueueTime.
	 */
	private int m_ModelType;

	/**
	 * Set false when a queue entry fails the bounds checks; the model 1 and 2 branches of PopOne
	 * then stop decoding for this instance.
	 */
	private boolean testRun = false;
	/**
	 * Volatile so a request from RequestBufClear made on another thread is seen by the next
	 * PopOne, which performs the clear.
	 */
	private volatile boolean m_ReqBufClear;

	private int m_is960;
	/**
	 * Entries queued per channel: raised when a writer commits, lowered when a pop removes, zeroed
	 * by the clears. It drives both the writer caps and the pops' backlog thresholds.
	 */
	private int[] m_aiVideoGravity;
	private int[] m_aiVideoGOP;	
	/**
	 * Consecutive P frames popAstel has dropped on a channel while playback lags; bounded by 6
	 * minus the play speed.
	 */
	private int[] m_aiVideoSkip;

	/**
	 * Creates no queues; those appear on the first write. The decoder is initialised here once,
	 * and ReSetCodecVideo repeats the same nativeInitDec call.
	 */
	public QueueDecodeVideo(ManagerNetwork managerNetwork, int VideoBufSize, int ModelType, int is960) {
		m_ManagerNetwork = managerNetwork;
		m_iVideoBufSize = VideoBufSize;

		m_abSeqFlag = new byte[VIDEO_MAX_CH];

		m_aiImageWidth = new int[VIDEO_MAX_CH];
		m_aiImageHeight = new int[VIDEO_MAX_CH];

		m_aiVideoTime = new int[VIDEO_MAX_CH];
		m_alVideoTimeStart = new long[VIDEO_MAX_CH];
		m_alVideoTimeCurrent = new long[VIDEO_MAX_CH];
		
		m_aiCodecType = new int[VIDEO_MAX_CH];
		m_QueueVideoMng = null;
		m_aQueueVideoMng = new BufQueMng[VIDEO_MAX_CH];
		m_abtBufVideo = null;
		m_abtBufVideoVod = new byte[VIDEO_MAX_CH][];
		
		// m_dvrLive may be null, leaving m_ManagerJNI null and every decode branch disabled.
		if (m_ManagerNetwork.m_dvrLive!=null) {
			m_ManagerJNI = m_ManagerNetwork.m_dvrLive.m_ManagerJNI;
		}
		m_ModelType = ModelType;
		testRun = true;
		m_ReqBufClear = false;
		
		m_is960 = is960;
		
		m_iPlayDelayMilli = 0;
		if (null != m_ManagerJNI) {
			m_ManagerJNI.nativeInitDec(m_ManagerNetwork.m_iUseDeintl, m_ModelType, m_ManagerNetwork.m_iStrmMode, is960);
		}
		
		m_aiVideoGOP = new int[VIDEO_MAX_CH];
		m_aiVideoGravity = new int[VIDEO_MAX_CH];
		m_aiVideoSkip = new int[VIDEO_MAX_CH];
		for (int i = 0; i < VIDEO_MAX_CH; i++) {
			m_aiVideoSkip[i] = 0;
			m_aiVideoGravity[i] = 0;
			m_abSeqFlag[i] = FRM_SEQ_NONE;
			m_aiVideoTime[i] = 0;
			m_aiImageWidth[i] = 0; 
			m_aiImageHeight[i] = 0;
		}
	}

	public boolean IsDecodingHW() {
		if (null != m_ManagerJNI) {
			return m_ManagerJNI.IsDecodingHW();
		}
		return false;
	}
	
	public int GetCodecType(int iNetCh) {
		return m_aiCodecType[iNetCh];
	}

	public void SetCodecType(int iNetCh, int iCodecType) {
		if(m_aiCodecType[iNetCh] != iCodecType){
			m_aiCodecType[iNetCh] = iCodecType;
		}
	}

	/**
	 * Takes effect on the next popWooHyunPB forward check; no other pop reads it.
	 */
	public void SetPlayDelayMilli(int iDelayMilli) {
		m_iPlayDelayMilli = iDelayMilli;
	}

	private void ReSetCodecVideo() {
		if (null != m_ManagerJNI) {
			m_ManagerJNI.nativeInitDec(m_ManagerNetwork.m_iUseDeintl, m_ModelType, m_ManagerNetwork.m_iStrmMode, m_is960);
		}
	}

	/**
	 * Returns the current backlog of a channel without a range check, so nCh must lie in 0..63.
	 */
	public int GetGravityCount(int nCh) {
		return m_aiVideoGravity[nCh];
	}
	
	/**
	 * Returns -1 while the channel has no playback byte buffer yet, otherwise its backlog.
	 */
	public int GetGravityCountItx(int nCh) {
		if (m_abtBufVideoVod[nCh] == null) {
			return -1;
		} else {
			return m_aiVideoGravity[nCh];
		}
	}

	/**
	 * Returns the channel whose frame was decoded (0 or more), RET_ERR_NORMAL when nothing was
	 * ready or usable, or RET_ERR_SKIP_FAST when an entry was dropped or a clear ran. Models 4 and
	 * unknown values return RET_ERR_NORMAL here.
	 */
	public int PopOne(int isLive, int iWidthSize, int iHeightSize, int iHandle, int port, int direction, int speed) {
		// Playback calls skip this test because popFocusPB and popWooHyunPB read the per-channel
		// queues, which exist even when the shared queue is null.
		if ( (1 == isLive) && (m_QueueVideoMng == null) ) {
			return RET_ERR_NORMAL;
		}
		
		// A pending clear is handled before any entry is read, so the queues are emptied between
		// pops and never under a pop in progress.
		if (m_ReqBufClear == true)
		{
			VideoBufClear();
			m_ReqBufClear = false;
			return RET_ERR_SKIP_FAST;
		}

		int iRet =RET_ERR_NORMAL;
		// The dispatch value is fixed at construction; models 3, 6, 7, 8 and 11 share popIPCam.
		switch (m_ModelType) {
		case 0:
		{
			iRet = popUnimo(iWidthSize, iHeightSize, iHandle, port);
		}
		break;
		case 1:
		{
			// Models 1 and 2 stop decoding once a corrupt entry has cleared testRun.
			if (testRun) {
				iRet = popAstel(iWidthSize, iHeightSize, iHandle, port);
			}
		}
		break;
		case 2:
		{
			if (testRun) {
				if (1 == isLive) {
					iRet = popFocusLive(iWidthSize, iHeightSize, iHandle, port, direction, speed);
				} else {
					iRet = popFocusPB(iWidthSize, iHeightSize, iHandle, port, direction, speed);
				}
			}
		}
		break;
		case 3:
		case 6:
		case 7:
		case 8:
		case 11:
		{
			iRet = popIPCam(iWidthSize, iHeightSize, iHandle, port);
		}
		break;
		case 5:
		{
			iRet = popItx(iWidthSize, iHeightSize, iHandle, port);
		}
		break;
		case 9: {
			if (1 == isLive) {
				iRet = popWooHyun(iWidthSize, iHeightSize, iHandle, port);
			} else {
				iRet = popWooHyunPB(iWidthSize, iHeightSize, iHandle, port, direction, speed);
			}
		}
		break;
		case 10:
		{
			iRet = popIPCamMarkin(iWidthSize, iHeightSize, iHandle, port, direction, speed);
		}
		break;
		default:
			break;
		}

		return iRet;
	}
	
	/**
	 * Variant used when a Surface is supplied. It is the only entry that reaches popPritefen (model
	 * 4), and unlike the first PopOne it requires the shared live queue even for playback. Models
	 * 9 and 11 are not handled here.
	 */
	public int PopOne(int isLive, int iWidthSize, int iHeightSize, int iHandle, int port, int direction, int speed, Surface surface) {
		if (m_QueueVideoMng == null ) {
			return RET_ERR_NORMAL;
		}
		if (m_ReqBufClear == true)
		{
			VideoBufClear();
			m_ReqBufClear = false;
			return RET_ERR_SKIP_FAST;
		}
		
		int iRet =RET_ERR_NORMAL;
		switch (m_ModelType) {
		case 0:
		{
			iRet = popUnimo(iWidthSize, iHeightSize, iHandle, port);
		}
		break;
		case 1:
		{
			if (testRun) {
				iRet = popAstel(iWidthSize, iHeightSize, iHandle, port);
			}
		}
		break;
		case 2:
		{
			if (testRun) {
				if (1 == isLive) {
					iRet = popFocusLive(iWidthSize, iHeightSize, iHandle, port, direction, speed);
				} else {
					iRet = popFocusPB(iWidthSize, iHeightSize, iHandle, port, direction, speed);
				}
			}
		}
		break;
		case 3:
		case 6:
		case 7:
		case 8:
		{
			iRet = popIPCam(iWidthSize, iHeightSize, iHandle, port);
		}
		break;
		case 4:
		{
			iRet = popPritefen(iWidthSize, iHeightSize, iHandle, port, surface);
		}
		break;
		case 5:
		{
			iRet = popItx(iWidthSize, iHeightSize, iHandle, port);
		}
		break;
		case 10:
		{
			iRet = popIPCamMarkin(iWidthSize, iHeightSize, iHandle, port, direction, speed);
		}
		break;
		default:
			break;
		}
		
		return iRet;
	}

	/**
	 * Reads the shared queue with a header whose frame type sits at byte 2 and whose time sits at
	 * bytes 21-24; byte 20 goes to the decoder as is. It returns the channel on a successful
	 * decode, else RET_ERR_NORMAL.
	 */
	private int popUnimo(int iWidthSize, int iHeightSize, int iHandle, int port) {

		byte byChannel;
		byte byChannelType;
		byte byFrameType;
		int iSize;
		int iOffset;
		// Stays RET_ERR_NORMAL unless the decoder reports a positive result, so a queue with
		// nothing ready also yields -1.
		byte chWg = RET_ERR_NORMAL;

		if (null == m_QueueVideoMng) {
			return RET_ERR_NORMAL;
		}

		m_lTimeNow = System.currentTimeMillis();

		// A negative slot id means the shared queue is empty and the method returns -1 at once.
		if (m_QueueVideoMng.getOutQue() >= 0) {
			iOffset = m_QueueVideoMng.getOutQuePos() + 0;
			// frame data follows a 32 byte packet header
			iSize = m_QueueVideoMng.getOutQueSize() - 32;

			byChannel = m_abtBufVideo[iOffset + 0];
			byChannelType = m_abtBufVideo[iOffset + 1];

			// Channels 0 through port are accepted, port itself included; any other value marks
			// the queue as unreadable and asks for a full clear, leaving this entry in place until
			// the clear runs.
			if ((0 <= byChannel) && (port >= byChannel)) {
				byFrameType = m_abtBufVideo[iOffset + 2];
				m_iConnectMode = byChannelType;

				// Type 1 decodes with time 0 and counts the decode rate; other types pass the
				// header time and skip the rate bookkeeping.
				if (1 == byChannelType) {
					if (null != m_ManagerJNI) {
						if (m_ManagerJNI.nativeStrmUnimoDec(byChannel, m_abtBufVideo, iOffset + 32, iSize, 0,
								m_abtBufVideo[iOffset+20], iWidthSize, iHeightSize, iHandle, byFrameType) > 0) {
							chWg = byChannel;
							m_iFPS++;
						}
					}
					// The entry is removed and the count lowered whether or not decoding
					// succeeded, so a bad frame is never retried.
					m_aiVideoGravity[byChannel]--;
					m_QueueVideoMng.outQue();
					// One log per wall-clock second: when now/1000 differs from the last logged
					// second, the count moves to m_iFPSOld and restarts. Example: 12 345 ms after
					// 11 900 ms gives 12 against 11, so the window rolls.
					if (m_lTimeNow / 1000 != m_iFPSTimeOld / 1000) {
						Log.d(TAG, "popUnimo Decode FPS = " + m_iFPS + " m_iFPSRecv = " + m_iFPSRecv);
						m_iFPSOld = m_iFPS;
						m_iFPSTimeOld = m_lTimeNow;
						m_iFPS = 0;
						m_iFPSRecv = 0;
					}
				} else {
					// The bytes are masked with 0xff so that a byte of 0x80 or higher does not
					// sign-extend into the higher bits of iTime.
					int iTime = (int) (((m_abtBufVideo[iOffset+21 + 0] & 0xff) << 24) 
							| ((m_abtBufVideo[iOffset+21 + 1] & 0xff) << 16) 
							| ((m_abtBufVideo[iOffset+21 + 2] & 0xff) << 8) 
							| (m_abtBufVideo[iOffset+21 + 3] & 0xff));

					// Only this branch forwards the decoded iTime; when the decoder is null the
					// entry is still consumed.
					if (null != m_ManagerJNI) {
						if (m_ManagerJNI.nativeStrmUnimoDec(byChannel,
								m_abtBufVideo,
								iOffset + 32,
								iSize,
								iTime,
								m_abtBufVideo[iOffset+20],
								iWidthSize,
								iHeightSize,
								iHandle,
								byFrameType) > 0) {
							chWg = byChannel;
						}
					}
					m_aiVideoGravity[byChannel]--;
					m_QueueVideoMng.outQue();
				}
			} else {

				RequestBufClear();	
			}
		}

		return chWg;

	}

	private int popAstel(int iWidthSize, int iHeightSize, int iHandle, int port) {
		byte byChannel;
		byte byChannelType;
		byte byFrameType;
		int iSize;
		int iOffset;

		byte chWg = RET_ERR_NORMAL;

		if (null == m_QueueVideoMng) {
			return RET_ERR_NORMAL;
		}

		m_lTimeNow = System.currentTimeMillis();

		if (m_QueueVideoMng.getOutQue() >= 0) {
			iOffset = m_QueueVideoMng.getOutQuePos() + 0;
			iSize = m_QueueVideoMng.getOutQueSize() - 32;

			byChannel = m_abtBufVideo[iOffset + 0];
			byChannelType = m_abtBufVideo[iOffset + 1];
			// Frame type is byte 4 here, and popAstel compares it with the literal 1 rather than
			// VOPType.
			byFrameType = m_abtBufVideo[iOffset + 4];

			int iTime = ((m_abtBufVideo[iOffset + 9 + 0] & 0xff) << 24) | ((m_abtBufVideo[iOffset + 9 + 1] & 0xff) << 16)
					| ((m_abtBufVideo[iOffset + 9 + 2] & 0xff) << 8) | (m_abtBufVideo[iOffset + 9 + 3] & 0xff);
			// Milliseconds are two big-endian bytes; lTimePacket later combines them with the
			// seconds into one millisecond value.
			int iMSec = ((m_abtBufVideo[iOffset + 13 + 0] & 0xff) << 8) | (m_abtBufVideo[iOffset + 13 + 1] & 0xff);

			int iEncodeOption = m_abtBufVideo[iOffset + 19] & 0x10;
			byte byEncodeType = m_abtBufVideo[iOffset + 18];
			byte byDirection = m_abtBufVideo[iOffset + 15];
			// speed 0 is sent to the DVR as normal speed (see ThreadNetworkAstel.getSrcCmd)
			byte bySpeed = (byte) Math.max(1, m_abtBufVideo[iOffset + 16]);

			if ((0 <= byChannel) && (port >= byChannel)) {
				m_iConnectMode = byChannelType;
				// Every live frame first sets the flag, so a backlog drop below affects only that
				// frame.
				if (1 == byChannelType) {
					m_abSeqFlag[byChannel] = FRM_SEQ;
					// With more than 5 entries queued for the channel, a frame whose type is not 1
					// is skipped. Example: 8 queued, a P frame is dropped; the next P frame seen
					// with 5 queued is decoded.
					if (5 < m_aiVideoGravity[byChannel]) {
						if (1 != byFrameType) {
							m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
						}
					}
					if (FRM_SEQ_NONE != m_abSeqFlag[byChannel]) {

						if (null != m_ManagerJNI) {
							int iFastFrame = (11 != byEncodeType && 13 != byEncodeType && 0 < (iEncodeOption & 0x01)) ? 1 : 0;

							if (m_ManagerJNI.nativeStrmDec(byChannel, m_abtBufVideo, 
									iOffset + 32, 
									iSize, 
									byFrameType, 
									iWidthSize,
									iHeightSize, iHandle, 
									iFastFrame, 
									CodecType.STRM_H264.ordinal()) > 0) {
								// A decode flagged as fast reports RET_ERR_SKIP_FAST so the caller
								// does not treat it as a shown channel frame.
								if (0 != iFastFrame) {
									chWg = RET_ERR_SKIP_FAST;
								} else {
									chWg = byChannel;
								}

								m_iFPS++;
							}
						}
					}
					// Live entries leave the queue whether decoded, skipped or undecodable.
					m_aiVideoGravity[byChannel]--;
					m_QueueVideoMng.outQue();
					if (m_lTimeNow / 1000 != m_iFPSTimeOld / 1000) {
						Log.d(TAG, "popAstel Decode FPS = " + m_iFPS + " m_iFPSRecv = " + m_iFPSRecv);
						m_iFPSOld = m_iFPS;
						m_iFPSTimeOld = m_lTimeNow;
						m_iFPS = 0;
						m_iFPSRecv = 0;
					}
					return chWg;
				}

				// Seconds times 1000 plus the millisecond field; the long type keeps the product
				// from wrapping.
				long lTime = iTime;
				long lTimePacket = (lTime * 1000L) + iMSec;

				// Pacing runs only while direction and speed match the last values seen; otherwise
				// the reset path below runs.
				if ((m_iPlayDirection == byDirection) && (m_iPlaySpeed == bySpeed)) {
					// The first frame after a reset anchors both clocks, so it is due as soon as
					// any wall time passes.
					if ((0 == m_lTimeStart) || (0 == m_lVideoTimeStart)) {
						m_lTimeStart = m_lTimeNow;
						m_lVideoTimeStart = lTimePacket;
					}

					// Both directions measure wall time since m_lTimeStart and divide the stream
					// offset by the speed. Example: forward at speed 2, a packet 4000 ms past
					// m_lVideoTimeStart gives 2000, so it is due once more than 2000 ms of wall
					// time have passed.
					int iVideoPlayTime;
					int iScanVideo;
					if (0 == byDirection) // 정재생
					{
						iVideoPlayTime = (int) (m_lTimeNow - m_lTimeStart);
						iScanVideo = (int) (lTimePacket - m_lVideoTimeStart) / bySpeed;
					} else // 역재생
					{
						iVideoPlayTime = (int) (m_lTimeNow - m_lTimeStart);
						iScanVideo = (int) (m_lVideoTimeStart - lTimePacket) / bySpeed;
					}
					// 이전데이터일 경우 폐기
					if (iVideoPlayTime > iScanVideo) {
						if (null != m_ManagerJNI) {
							if (1 == byFrameType) {
								m_abSeqFlag[byChannel] = FRM_SEQ;
							}

							// Bit 0 of iEncodeOption chooses decoder mode 1; otherwise mode 0 and
							// the lag-based P-frame dropping apply.
							int iFastFrame = iEncodeOption & 0x01;
							int iDecodeCh;
							if (0 < iFastFrame) {
								iDecodeCh = 1;
							} else {
								// drop P frames while playback lags more than a second
								if ((1000 < iVideoPlayTime - iScanVideo) && (1 != byFrameType)) {
									if (6 - m_iPlaySpeed > m_aiVideoSkip[byChannel]) {
										m_aiVideoSkip[byChannel]++;
										m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
									} else {
										m_aiVideoSkip[byChannel] = 0;
									}
								}
								iDecodeCh = 0;
							}
							// A failed decode or a broken sequence both return RET_ERR_SKIP_FAST
							// and consume the entry.
							if (FRM_SEQ == m_abSeqFlag[byChannel]) {
								int iDecodeOk = m_ManagerJNI.nativeStrmDec(byChannel, m_abtBufVideo, 
										iOffset + 32, 
										iSize,
										byFrameType, 
										iWidthSize, 
										iHeightSize,
										iHandle, 
										iDecodeCh, 
										CodecType.STRM_H264.ordinal());
								// SetDisplayTime receives whole seconds and the millisecond field
								// separately.
								if (0 < iDecodeOk) {
									if (0 < iFastFrame) {
										chWg = RET_ERR_SKIP_FAST;
									} else {
										SetDisplayTime(lTime, iMSec, byDirection == 1, true);
										chWg = byChannel;
									}
									m_iFPS++;
								} else {
									m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
									chWg = RET_ERR_SKIP_FAST;
								}

							} else {
								m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
								chWg = RET_ERR_SKIP_FAST;
							}
							m_aiVideoGravity[byChannel]--;
							m_QueueVideoMng.outQue();
							return chWg;
						}
					}
					// A frame not yet due, or a null decoder, leaves the entry queued and returns
					// RET_ERR_NORMAL for a later call.
					return RET_ERR_NORMAL;
				}

				// New direction or speed: remember them, break the sequence, zero both anchors and
				// ask for a clear; the entry stays until that clear empties the queue on the next
				// PopOne.
				m_iPlayDirection = byDirection;
				m_iPlaySpeed = bySpeed;
				m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
				m_lTimeStart = 0;
				m_lVideoTimeStart = 0;
				RequestBufClear();
				return RET_ERR_SKIP_FAST;
			}

			// Out-of-range channel: a full clear is requested and the entry is left for it.
			RequestBufClear();	
			return RET_ERR_NORMAL;
		}

		return RET_ERR_NORMAL;
	}
	
	/**
	 * Anchors stream time for every channel to the given millisecond value and the wall clock 500
	 * ms ahead of now.
	 */
	public void setPlayStartImageTimeTime(long iVideoStartTime) {
		m_lVideoTimeStart = iVideoStartTime;
		for (int i = 0; i < VIDEO_MAX_CH; i++) {
			m_alVideoTimeStart[i] = iVideoStartTime;
		}
		// During those 500 ms now minus m_lTimeStart is negative; popWooHyunPB returns early and
		// popFocusPB's forward check fails for frames at the anchor time, which holds the first
		// frames back.
		m_lTimeStart  = System.currentTimeMillis() + 500;
	}

	/**
	 * Null until popWooHyunPB has shown a frame; the same array is reused for every later frame.
	 */
	public byte[] getPlayDataPos() {
		return m_abtPlayDataPos;
	}

	/**
	 * Serves playback from the per-channel queues: picks the channel holding the earliest frame
	 * (forward) or latest (otherwise), checks the entry, maps speed 1..7 to factors 1..64 and
	 * shows the frame once the clock reaches it. It returns the channel on a successful decode.
	 */
	private int popWooHyunPB(int iWidthSize, int iHeightSize, int iHandle, int port, int direction, int speed) {
		boolean bStartDisplay;

		m_lTimeNow = System.currentTimeMillis();
		m_iConnectMode = 2;

		// -1 means no channel below port has a readable entry, or an entry failed its checks and a
		// clear was requested.
		int iVodCh = getChannelVodChannel(direction, port, true);
		if (-1 == iVodCh) {
			return RET_ERR_NORMAL;
		} else if (null == m_aQueueVideoMng[iVodCh]) {
			Log.d(TAG, "0 == iQueueCountGr");
		}

		int outQueID = m_aQueueVideoMng[iVodCh].getOutQue();

		if (outQueID >= 0) {
			// The backlog sum and the log below only report; they change no state.
			int iQueCountAll = 0;
			for (int j = 0; j < port; j++) {
				iQueCountAll += m_aiVideoGravity[j];
			}
			if (0 == iQueCountAll) {
				Log.d(TAG, "0 == iQueueCountGr");
			}
			
			int iOffset = m_aQueueVideoMng[iVodCh].getOutQuePos();
			int iSize = m_aQueueVideoMng[iVodCh].getOutQueSize();

			if (iOffset >= 0) {

				// An entry reaching past m_iVideoBufSize, or (below) one with a negative size, is
				// reported on m_handler_err with arg1 120 and arg2 1 or 0, stops testRun and asks
				// for a clear.
				if (iOffset + iSize > m_iVideoBufSize) {
					Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 1);
					m_ManagerNetwork.m_handler_err.sendMessage(msg);
					testRun = false;
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}

				if (iSize < 0) {
					Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 0);
					m_ManagerNetwork.m_handler_err.sendMessage(msg);
					testRun = false;
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}

				// Payload length excludes the 32-byte header, which the decoder skips by starting
				// at offset plus 32.
				int iQueueSize = iSize - 32;
				byte iQueCh = m_abtBufVideoVod[iVodCh][iOffset + 0];
				byte mediaType = m_abtBufVideoVod[iVodCh][iOffset + 2];
				byte iFrameType = m_abtBufVideoVod[iVodCh][iOffset + 4];

				// The channel byte must equal the queue it was read from; otherwise the queues are
				// treated as unreadable.
				if ((0 <= iQueCh) && (port >= iQueCh) && (iVodCh == iQueCh)) {

					long sSec = ((m_abtBufVideoVod[iQueCh][iOffset + 9 + 0] & 0xff) << 24 | (m_abtBufVideoVod[iQueCh][iOffset + 9 + 1] & 0xff) << 16
							| (m_abtBufVideoVod[iQueCh][iOffset + 9 + 2] & 0xff) << 8 | (m_abtBufVideoVod[iQueCh][iOffset + 9 + 3] & 0xff));

					int sMilli = ((m_abtBufVideoVod[iQueCh][iOffset + 13 + 0] & 0xff) << 8) | (m_abtBufVideoVod[iQueCh][iOffset + 13 + 1] & 0xff);

					long iTimePacket = (sSec * 1000L) + sMilli;
					int timebase;

					// Each speed step doubles the factor: 1→1, 2→2, 3→4, up to 7→64; any other
					// speed returns -1 and keeps the entry.
					switch (speed) {
					case 1:
						timebase = 1;
						break;
					case 2:
						timebase = 2;
						break;
					case 3:
						timebase = 4;
						break;
					case 4:
						timebase = 8;
						break;
					case 5:
						timebase = 16;
						break;
					case 6:
						timebase = 32;
						break;
					case 7:
						timebase = 64;
						break;
					default:
						return RET_ERR_NORMAL;
					}

					// The first frame after a reset anchors the clock; before the anchor (set
					// ahead by setPlayStartImageTimeTime) the method waits.
					if ((0 == m_lTimeStart) || (0 == m_lVideoTimeStart)) {
						m_lTimeStart = m_lTimeNow;
						m_lVideoTimeStart = iTimePacket;
					} else {
						if (0 > m_lTimeNow - m_lTimeStart) {
							return RET_ERR_NORMAL;
						}

					}

					// Forward: due when anchor + elapsed × factor − delay exceeds the packet time.
					// Example: anchor 100 000 ms, 250 ms elapsed, factor 2, delay 100 gives 100
					// 400, so a 100 300 ms frame is shown and a 100 500 ms frame waits.
					if (direction == 1) {
						bStartDisplay = ((m_lVideoTimeStart + ((m_lTimeNow - m_lTimeStart) * timebase)) - m_iPlayDelayMilli) > iTimePacket;
					} else if (direction == 2) {
						// Reverse: due when anchor − elapsed × factor is below the packet time.
						// Example: anchor 100 000 ms, 250 ms elapsed, factor 2 gives 99 500, so
						// any frame later than that is due.
						bStartDisplay = (m_lVideoTimeStart + ((m_lTimeStart - m_lTimeNow) * timebase)) < iTimePacket;
					} else if (direction == 0) // 0 = Stop
					{
						return RET_ERR_NORMAL;
					} else {
						bStartDisplay = false;
					}

					long lPacketSec = iTimePacket / 1000;
					// The per-channel time is updated only when the frame enters a new second.
					if (m_alVideoTimeCurrent[iQueCh] / 1000 != lPacketSec) {
						m_alVideoTimeCurrent[iQueCh] = iTimePacket;
					}

					if (bStartDisplay) {
						byte chWg;
						if (null != m_ManagerJNI) {
							if (VOPType.VOP_TYPE_I.ordinal() == iFrameType) {
								m_abSeqFlag[iQueCh] = FRM_SEQ;
								int iE = m_ManagerJNI.nativeStrmDec(iQueCh,
										m_abtBufVideoVod[iQueCh],
										iOffset + 32,
										iQueueSize, iFrameType, iWidthSize,
										iHeightSize, iHandle, 
										0, mediaType);

								if (iE > 0) {
									chWg = iQueCh;
									m_iFPS++;
								} else {
									Log.d(TAG, "decVideo = Decode fail Ch = " + iQueCh + " " + iFrameType + " " + iOffset + " " + iQueueSize + " " + iHeightSize + "  VideoGravity " + (m_aiVideoGravity[iQueCh] + 1) + " m_outQueID = " + outQueID);

									m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
									chWg = RET_ERR_SKIP_FAST;
								}
							} else {
								if (FRM_SEQ != m_abSeqFlag[iQueCh]) {
									m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
									chWg = RET_ERR_SKIP_FAST;
								} else {
									int iE = m_ManagerJNI.nativeStrmDec(
											iQueCh,
											m_abtBufVideoVod[iQueCh],
											iOffset + 32,
											iQueueSize, 
											iFrameType, 
											iWidthSize,
											iHeightSize,
											iHandle, 
											0, 
											mediaType);

									if (iE > 0) {
										chWg = iQueCh;
										m_iFPS++;
									} else {
										Log.d(TAG, "decVideo = Decode fail Ch = " + iQueCh + " " + iFrameType + " " + iOffset + " " + iQueueSize + " " + iHeightSize + "  VideoGravity " + (m_aiVideoGravity[iQueCh] + 1) + " m_outQueID = " + outQueID);

										m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
										chWg = RET_ERR_SKIP_FAST;
									}
								}
							}

							// The entry is consumed only when a decoder exists; with none, it
							// stays queued and RET_ERR_NORMAL is returned.
							m_aiVideoGravity[iQueCh]--;
							m_aQueueVideoMng[iQueCh].outQue();
						} else {
							chWg = RET_ERR_NORMAL;
						}

						// Only a successful decode updates the current time, forwards the
						// millisecond time to SetAudioPlayTime, refreshes the displayed time and
						// captures the header bytes.
						if (chWg >= 0) {
							m_lVideoTimeCurrent = lPacketSec;
							m_iVideoTimeCurrentMilli = (int) (iTimePacket % 1000);
							m_ManagerNetwork.SetAudioPlayTime(iTimePacket);

							SetDisplayTime(m_lVideoTimeCurrent, sMilli, direction == 1, true);

							if (null == m_abtPlayDataPos) {
								m_abtPlayDataPos = new byte[7];
							}

							// Bytes 14-20 of the shown frame's header are copied into
							// m_abtPlayDataPos.
							System.arraycopy(m_abtBufVideoVod[iQueCh], iOffset + 14, m_abtPlayDataPos, 0, 7);
						}
						m_lVideoTimeNoVideo = 0;
						return chWg;
					}

					// The no-video stretch starts at the first not-due frame; any shown frame
					// resets it to 0.
					if (0 == m_lVideoTimeNoVideo) {
						m_lVideoTimeNoVideo = m_lTimeNow;
					}
					// no frame shown for 10 seconds: restart the playback clock
					if (10000 < (m_lTimeNow - m_lVideoTimeNoVideo)) {
						// This call only scans the queues; its result is not used, though a
						// corrupt entry found during the scan still requests a clear.
						getChannelVodChannel(direction, port, true);

						// The date fields serve only the log line and are read in UTC.
						Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
						calendar.setTimeInMillis(iTimePacket);
						int year = calendar.get(Calendar.YEAR);
						int month = calendar.get(Calendar.MONTH) + 1;
						int date = calendar.get(Calendar.DATE);
						int hour = calendar.get(Calendar.HOUR_OF_DAY);
						int minute = calendar.get(Calendar.MINUTE);
						int second = calendar.get(Calendar.SECOND);

						Log.d(TAG, "Play Time" + year + " " + month + " " + date + " " + hour + " " + minute + " " + second);

						setPlayStartImageTimeTime(iTimePacket);

						m_lVideoTimeNoVideo = 0;
					}
					// A frame that is not due stays queued, and the caller gets RET_ERR_SKIP_FAST.
					return RET_ERR_SKIP_FAST;

				} else {

					// A channel byte that does not match its queue triggers a full clear with the
					// entry left in place.
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}
			}
		}
		return RET_ERR_NORMAL;
	}

	/**
	 * Like popWooHyunPB, but it keeps only channels of the selected split group, decodes into that
	 * group's slot with handle 0, paces each channel against its own stream anchor and applies no
	 * play delay. Any direction other than 1 uses the reverse formula.
	 */
	private int popFocusPB(int iWidthSize, int iHeightSize, int iHandle, int port, int direction, int speed) {
		boolean bStartDisplay;

		m_lTimeNow = System.currentTimeMillis();
		m_iConnectMode = 2;

		// Logging is off for this scan, unlike popWooHyunPB.
		int iVodCh = getChannelVodChannel(direction, port, false);
		if (-1 == iVodCh) {
			return RET_ERR_NORMAL;
		} else if (null == m_aQueueVideoMng[iVodCh]) {
			Log.d(TAG, "0 == iQueueCountGr");
		}

		int outQueID = m_aQueueVideoMng[iVodCh].getOutQue();

		if (outQueID >= 0) {
			int iQueCountAll = 0;
			for (int j = 0; j < port; j++) {
				iQueCountAll += m_aiVideoGravity[j];
			}
			if (0 == iQueCountAll) {
				Log.d(TAG, "0 == iQueueCountGr");
			}
			
			int iOffset = m_aQueueVideoMng[iVodCh].getOutQuePos();
			int iSize = m_aQueueVideoMng[iVodCh].getOutQueSize();

			if (iOffset >= 0) {

				if (iOffset + iSize > m_iVideoBufSize) {
					Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 1);
					m_ManagerNetwork.m_handler_err.sendMessage(msg);
					testRun = false;
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}

				if (iSize < 0) {
					Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 0);
					m_ManagerNetwork.m_handler_err.sendMessage(msg);
					testRun = false;
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}

				int iQueueSize = iSize - 32;
				byte iQueCh = m_abtBufVideoVod[iVodCh][iOffset + 0];
				byte mediaType = m_abtBufVideoVod[iVodCh][iOffset + 2];
				byte iFrameType = m_abtBufVideoVod[iVodCh][iOffset + 4];

				if ((0 <= iQueCh) && (port >= iQueCh) && (iVodCh == iQueCh)) {
					// Starts as RET_ERR_SKIP_FAST, so a failed decode or broken sequence still
					// consumes the entry and reports a skip.
					byte chWg = RET_ERR_SKIP_FAST;

					// keep only the channels of the selected split group
					int iDecodeCh;
					// iHeightSize selects the split layout, with group sizes 1, 2, 4, 8 and 16 for
					// values 0 to 4. iHandle selects the group, and iDecodeCh becomes the slot
					// inside it. Example: with 4 per group and iHandle 1, channels 4-7 map to
					// slots 0-3, and other channels are discarded.
					if (0 == iHeightSize) {
						iDecodeCh = iQueCh - iHandle;
						if (iDecodeCh != 0) {
							m_aiVideoGravity[iQueCh]--;
							m_aQueueVideoMng[iQueCh].outQue();
							return RET_ERR_SKIP_FAST;
						}
					} else if (1 == iHeightSize) {
						iDecodeCh = iQueCh - (iHandle * 2);
						if (iDecodeCh < 0 || 2 <= iDecodeCh) {
							m_aiVideoGravity[iQueCh]--;
							m_aQueueVideoMng[iQueCh].outQue();
							return RET_ERR_SKIP_FAST;
						}
					} else if (2 == iHeightSize) {
						iDecodeCh = iQueCh - (iHandle * 4);
						if (iDecodeCh < 0 || 4 <= iDecodeCh) {
							m_aiVideoGravity[iQueCh]--;
							m_aQueueVideoMng[iQueCh].outQue();
							return RET_ERR_SKIP_FAST;
						}
					} else if (3 == iHeightSize) {
						iDecodeCh = iQueCh - (iHandle * 8);
						if (iDecodeCh < 0 || 8 <= iDecodeCh) {
							m_aiVideoGravity[iQueCh]--;
							m_aQueueVideoMng[iQueCh].outQue();
							return RET_ERR_SKIP_FAST;
						}
					} else if (4 == iHeightSize) {
						iDecodeCh = iQueCh - (iHandle * 16);
						if (iDecodeCh < 0 || 16 <= iDecodeCh) {
							m_aiVideoGravity[iQueCh]--;
							m_aQueueVideoMng[iQueCh].outQue();
							return RET_ERR_SKIP_FAST;
						}
					} else {
						// Layouts outside 0..4 skip filtering and decode every channel into slot
						// 0.
						iDecodeCh = 0;
					}

					long sSec = ((m_abtBufVideoVod[iQueCh][iOffset + 9 + 0] & 0xff) << 24 | (m_abtBufVideoVod[iQueCh][iOffset + 9 + 1] & 0xff) << 16
							| (m_abtBufVideoVod[iQueCh][iOffset + 9 + 2] & 0xff) << 8 | (m_abtBufVideoVod[iQueCh][iOffset + 9 + 3] & 0xff));

					int sMilli = ((m_abtBufVideoVod[iQueCh][iOffset + 13 + 0] & 0xff) << 8) | (m_abtBufVideoVod[iQueCh][iOffset + 13 + 1] & 0xff);

					long iTimePacket = (sSec * 1000L) + sMilli;
					int timebase;

					switch (speed) {
					case 1:
						timebase = 1;
						break;
					case 2:
						timebase = 2;
						break;
					case 3:
						timebase = 4;
						break;
					case 4:
						timebase = 8;
						break;
					case 5:
						timebase = 16;
						break;
					case 6:
						timebase = 32;
						break;
					case 7:
						timebase = 64;
						break;
					default:
						return RET_ERR_NORMAL;
					}

					// The shared anchors are set only after a reset, but the per-channel check
					// below also moves m_lTimeStart whenever a channel gets its first anchor.
					if ((0 == m_lTimeStart) || (0 == m_lVideoTimeStart)) {
						m_lTimeStart = m_lTimeNow;
						m_lVideoTimeStart = iTimePacket;
					}

					// A channel's first frame anchors its own stream time and restarts the shared
					// wall clock used by every channel's check.
					if (0 == m_alVideoTimeStart[iQueCh]) {
						m_lTimeStart = m_lTimeNow;
						m_alVideoTimeStart[iQueCh] = iTimePacket;
					}

					// Forward example: channel anchor 50 000 ms, 400 ms elapsed, factor 4 gives 51
					// 600, so frames before 51 600 ms are due.
					if (direction == 1) {
						bStartDisplay = (m_alVideoTimeStart[iQueCh] + ((m_lTimeNow - m_lTimeStart) * timebase)) > iTimePacket;
					} else {
						bStartDisplay = (m_alVideoTimeStart[iQueCh] + ((m_lTimeStart - m_lTimeNow) * timebase)) < iTimePacket;
					}

					// Per-channel time changes only on a new second; GetCurrentQueueTime returns
					// it for model 2.
					if (m_alVideoTimeCurrent[iQueCh] / 1000 != iTimePacket / 1000) {
						m_alVideoTimeCurrent[iQueCh] = iTimePacket;
					}
					if (bStartDisplay) {

						if (null != m_ManagerJNI) {
							if (VOPType.VOP_TYPE_I.ordinal() == iFrameType) {
								m_abSeqFlag[iQueCh] = FRM_SEQ;

								// The slot inside the group is passed as the decoder channel and
								// the handle is fixed at 0.
								int iE = m_ManagerJNI.nativeStrmDec(iDecodeCh, m_abtBufVideoVod[iQueCh], iOffset + 32,
										iQueueSize, iFrameType, iWidthSize,
										iHeightSize, 0, 
										0, mediaType);

								if (iE > 0) {
									chWg = iQueCh;
									m_iFPS++;
								} else {
									Log.d(TAG, "decVideo = Decode fail Ch = " + iQueCh + " " + iFrameType + " " + iOffset + " " + iQueueSize + " " + iHeightSize + "  VideoGravity " + (m_aiVideoGravity[iQueCh] + 1) + " m_outQueID = " + outQueID);

									m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
								}
							} else {
								if (FRM_SEQ != m_abSeqFlag[iQueCh]) {
									m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
								} else {
									int iE = m_ManagerJNI.nativeStrmDec(
											iDecodeCh,
											m_abtBufVideoVod[iQueCh], iOffset + 32,
											iQueueSize, iFrameType, iWidthSize,
											iHeightSize, 0, 0, mediaType);

									if (iE > 0) {
										chWg = iQueCh;
										m_iFPS++;
									} else {
										Log.d(TAG, "decVideo = Decode fail Ch = " + iQueCh + " " + iFrameType + " " + iOffset + " " + iQueueSize + " " + iHeightSize + "  VideoGravity " + (m_aiVideoGravity[iQueCh] + 1) + " m_outQueID = " + outQueID);

										m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
									}
								}
							}

							// As in popWooHyunPB, a null decoder leaves the entry queued and
							// returns RET_ERR_NORMAL.
							m_aiVideoGravity[iQueCh]--;
							m_aQueueVideoMng[iQueCh].outQue();
						} else {
							chWg = RET_ERR_NORMAL;
						}
						m_lVideoTimeNoVideo = 0;

						return chWg;

					}

					// Same 10 s no-video rule as popWooHyunPB, re-anchoring every channel to this
					// frame's time.
					if (0 == m_lVideoTimeNoVideo) {
						m_lVideoTimeNoVideo = m_lTimeNow;
					}
					// no frame shown for 10 seconds: restart the playback clock
					if (10000 < (m_lTimeNow - m_lVideoTimeNoVideo)) {
						getChannelVodChannel(direction, port, true);

						Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
						calendar.setTimeInMillis(iTimePacket);
						int year = calendar.get(Calendar.YEAR);
						int month = calendar.get(Calendar.MONTH) + 1;
						int date = calendar.get(Calendar.DATE);
						int hour = calendar.get(Calendar.HOUR_OF_DAY);
						int minute = calendar.get(Calendar.MINUTE);
						int second = calendar.get(Calendar.SECOND);

						Log.d(TAG, "Play Time" + year + " " + month + " " + date + " " + hour + " " + minute + " " + second);

						setPlayStartImageTimeTime(iTimePacket);

						m_lVideoTimeNoVideo = 0;
					}

					// Not-due frames stay queued and return RET_ERR_SKIP_FAST.
					return RET_ERR_SKIP_FAST;
				} else {

					RequestBufClear();	
					return RET_ERR_NORMAL;
				}
			}
		}
		return RET_ERR_NORMAL;
	}

	private int popFocusLive(int iWidthSize, int iHeightSize,
			int iHandle, int port, int direction, int speed) {
		byte chWg;
		byte mediaType;
		byte iFrameType;
		int sWidth;
		int sHeight;
		long sSec;
		int sMilli;

		int iSize;
		int iOffset;

		if (null == m_QueueVideoMng) {
			return RET_ERR_NORMAL;
		}

		m_lTimeNow = System.currentTimeMillis();

		// Forced to live mode so VideoBufClear takes its live branch.
		m_iConnectMode = 1;

		if (m_QueueVideoMng.getOutQue() >= 0) {
			// The backlog sum and the used-slot count below are only logged.
			int iQueCountAll = 0;
			for (int j = 0; j < port; j++) {
				iQueCountAll += m_aiVideoGravity[j];
			}
			if (0 == iQueCountAll) {
				Log.d(TAG, "0 == iQueueCountGr");
			}
			int iRes = 0;
			for (int j = 0; j < DEC_QUE_COUNT; j++) {
				if (true == m_QueueVideoMng.m_isUse[j]) {
					iRes++;
				}
			}
			if (0 == iRes) {
				Log.d(TAG, "0 == iQueueCountUs");
			}
			iOffset = m_QueueVideoMng.getOutQuePos();
			iSize = m_QueueVideoMng.getOutQueSize();

			if (iOffset >= 0) {

				// Same bounds checks and error report as the playback pops.
				if (iOffset + iSize > m_iVideoBufSize) {
					Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 1);
					m_ManagerNetwork.m_handler_err.sendMessage(msg);
					testRun = false;
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}

				if (iSize < 0) {
					Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 0);
					m_ManagerNetwork.m_handler_err.sendMessage(msg);
					testRun = false;
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}

				// Channel 0..port passes; anything else clears all queues and returns -1 with the
				// entry left for the clear.
				int iQueueSize = iSize - 32;
				byte iQueCh = m_abtBufVideo[iOffset + 0];
				byte byChannelType = m_abtBufVideo[iOffset + 1];

				if ((0 <= iQueCh) && (port >= iQueCh)) {
					// keep only the channels of the selected split group
					int iDecodeCh;

					// Same split-group mapping as popFocusPB: layout 0..4 means groups of 1, 2, 4,
					// 8 or 16 channels, iHandle picks the group, and frames of other channels are
					// consumed and skipped.
					if (0 == iHeightSize) {
						iDecodeCh = iQueCh - iHandle;
						if (iDecodeCh != 0) {
							m_aiVideoGravity[iQueCh]--;
							m_QueueVideoMng.outQue();
							return RET_ERR_SKIP_FAST;
						}
					} else if (1 == iHeightSize) {
						iDecodeCh = iQueCh - (iHandle * 2);
						if (iDecodeCh < 0 || 2 <= iDecodeCh) {
							m_aiVideoGravity[iQueCh]--;
							m_QueueVideoMng.outQue();
							return RET_ERR_SKIP_FAST;
						}
					} else if (2 == iHeightSize) {
						iDecodeCh = iQueCh - (iHandle * 4);
						if (iDecodeCh < 0 || 4 <= iDecodeCh) {
							m_aiVideoGravity[iQueCh]--;
							m_QueueVideoMng.outQue();
							return RET_ERR_SKIP_FAST;
						}
					} else if (3 == iHeightSize) {
						iDecodeCh = iQueCh - (iHandle * 8);
						if (iDecodeCh < 0 || 8 <= iDecodeCh) {
							m_aiVideoGravity[iQueCh]--;
							m_QueueVideoMng.outQue();
							return RET_ERR_SKIP_FAST;
						}
					} else if (4 == iHeightSize) {
						iDecodeCh = iQueCh - (iHandle * 16);
						if (iDecodeCh < 0 || 16 <= iDecodeCh) {
							m_aiVideoGravity[iQueCh]--;
							m_QueueVideoMng.outQue();
							return RET_ERR_SKIP_FAST;
						}
					} else{
						iDecodeCh = 0;
					}

					mediaType = m_abtBufVideo[iOffset + 2];
					iFrameType = m_abtBufVideo[iOffset + 4];

					// Width, height and time are read only after filtering, so skipped channels do
					// not update the per-channel time.
					sWidth = ((m_abtBufVideo[iOffset + 5 + 0] & 0xff) << 8 | (m_abtBufVideo[iOffset + 5 + 1] & 0xff));

					sHeight = (((m_abtBufVideo[iOffset + 7 + 0] & 0xff) << 8) | (m_abtBufVideo[iOffset + 7 + 1] & 0xff));

					sSec = (((m_abtBufVideo[iOffset + 9 + 0] & 0xff) << 24)
							| ((m_abtBufVideo[iOffset + 9 + 1] & 0xff) << 16) | ((m_abtBufVideo[iOffset + 9 + 2] & 0xff) << 8))
							| ((m_abtBufVideo[iOffset + 9 + 3] & 0xff));
					sMilli = ((m_abtBufVideo[iOffset + 13 + 0] & 0xff) << 8)
							| ((m_abtBufVideo[iOffset + 13 + 1] & 0xff));

					// Stored in milliseconds; GetCurrentQueueTime returns it for model 2.
					m_alVideoTimeCurrent[iQueCh] = (sSec * 1000L) + sMilli;

					if ((m_aiImageWidth[iQueCh] != sWidth)
							|| (m_aiImageHeight[iQueCh] != sHeight)) {
						if (VOPType.VOP_TYPE_I.ordinal() != iFrameType) {
							m_aiVideoGravity[iQueCh]--; 
							m_QueueVideoMng.outQue();   
							return RET_ERR_SKIP_FAST;
						}
						m_aiImageWidth[iQueCh] = sWidth;
						m_aiImageHeight[iQueCh] = sHeight;
					}

					if (VOPType.VOP_TYPE_I.ordinal() == iFrameType) {
						m_abSeqFlag[iQueCh] = FRM_SEQ;
					}

					// Counted before the drop rules and the decode, so this rate includes frames
					// that are not decoded.
					m_iFPS++;	

					if (VOPType.VOP_TYPE_I.ordinal() == iFrameType) {

						m_abSeqFlag[iQueCh] = FRM_SEQ;

						if (30 < m_aiVideoGravity[iQueCh]) // [큰 차이로 벌어진 영상은 허용하지않음]
						{
							m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
							chWg = RET_ERR_SKIP_FAST;
						} else if (null == m_ManagerJNI) {
							chWg = RET_ERR_NORMAL;
						} else {

							// As in the P frame branch below, a missing decoder skips this call.
							int iDecode = m_ManagerJNI.nativeStrmDec(
									iDecodeCh, m_abtBufVideo, 
									iOffset + 32, 
									iQueueSize, iFrameType,
									iWidthSize, iHeightSize, 0, 0, mediaType);
							if (iDecode > 0) {
								chWg = iQueCh;
							} else {
								m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
								Log.d(TAG, "decVideo error = " + iQueCh + " " + byChannelType + " " + iOffset + " " + iQueueSize + " " + iWidthSize + " " + iHeightSize + " 0");
								chWg = RET_ERR_SKIP_FAST;
							}
						}
					} else {

						if (((m_iFPSOld / 2) + 1) < m_aiVideoGravity[iQueCh]) {
							m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
							chWg = RET_ERR_SKIP_FAST;
						} else if (FRM_SEQ != m_abSeqFlag[iQueCh]) {
							m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
							chWg = RET_ERR_SKIP_FAST;
						} else if (null == m_ManagerJNI) {
							chWg = RET_ERR_NORMAL;
						} else {
							int iDecodeOk = m_ManagerJNI.nativeStrmDec(
									iDecodeCh, m_abtBufVideo, 
									iOffset + 32, 
									iQueueSize,	iFrameType, 
									iWidthSize, iHeightSize, 0, 0, mediaType);

							if (0 < iDecodeOk) {
								chWg = iQueCh;
							} else {
								m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
								Log.d(TAG, "decVideo error = " + iQueCh + " "
										+ byChannelType + " " + iOffset + " "
										+ iQueueSize + " " + iWidthSize + " "
										+ iHeightSize + " 0");
								chWg = RET_ERR_SKIP_FAST;
							}
						}
					}

					// Every frame reaching this point is consumed, whatever the result.
					m_aiVideoGravity[iQueCh]--;
					m_QueueVideoMng.outQue();

					if (m_lTimeNow / 1000 != m_iFPSTimeOld / 1000) {
						Log.d(TAG,
								"popFocusLive Decode FPS = " + m_iFPS
										+ " m_iFPSRecv = " + m_iFPSRecv);
						m_iFPSOld = m_iFPS;
						m_iFPSTimeOld = m_lTimeNow;
						m_iFPS = 0;
						m_iFPSRecv = 0;
					}
					return chWg;
				}

				RequestBufClear();
				return RET_ERR_NORMAL;
			}
			// A negative offset is only logged; the entry stays and nothing is returned but
			// RET_ERR_NORMAL.
			Log.d(TAG, "offset Miss \n");
		}

		return RET_ERR_NORMAL;
	}

	/**
	 * Serves models 3, 6, 7, 8 and 11 from the shared queue. Channel type 2 paces playback using
	 * direction and speed from the header; type 1 decodes live frames through
	 * nativeRtspStreamQueueDec, or through DecodeOutHW when the hardware flag is set.
	 */
	private int popIPCam(int iWidthSize, int iHeightSize, int iHandle, int port) {
		byte byChannel;
		byte byChannelType;
		byte byFrameType;
		int iSize;
		int iOffset;

		if (null == m_QueueVideoMng) {
			return RET_ERR_NORMAL;
		}

		m_lTimeNow = System.currentTimeMillis();

		if (m_QueueVideoMng.getOutQue() >= 0) {
			iOffset = m_QueueVideoMng.getOutQuePos() + 0;
			int iQueSize = m_QueueVideoMng.getOutQueSize();

			if (iOffset >= 0) {
				if (iOffset + iQueSize > m_iVideoBufSize) {
					Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 1);
					m_ManagerNetwork.m_handler_err.sendMessage(msg);
					testRun = false;
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}
				if (iQueSize < 0) {
					Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 0);
					m_ManagerNetwork.m_handler_err.sendMessage(msg);
					testRun = false;
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}
				// Pops take the payload as the committed size minus 32, matching writers that put
				// the payload at offset 32.
				iSize = iQueSize - 32;
				byChannel = m_abtBufVideo[iOffset + 0];
				byChannelType = m_abtBufVideo[iOffset + 1];

				// Set before the channel check, so even a rejected entry decides which branch a
				// clear takes.
				m_iConnectMode = byChannelType;

				if ((0 <= byChannel) && (port >= byChannel)) {
					byte mediaType = m_abtBufVideo[iOffset + 2];
					// Byte 3 is the per-frame sequence counter checked against m_aiVideoGOP.
					byte skipCheck = m_abtBufVideo[iOffset + 3];
					byFrameType = m_abtBufVideo[iOffset + 4];

					int sWidth = ((m_abtBufVideo[iOffset + 5 + 0] & 0xff) << 8
							| (m_abtBufVideo[iOffset + 5 + 1] & 0xff));

					int sHeight = (((m_abtBufVideo[iOffset + 7 + 0] & 0xff) << 8) | (m_abtBufVideo[iOffset + 7 + 1] & 0xff));

					long iTime = (((m_abtBufVideo[iOffset + 9 + 0] & 0xff) << 24)
							| ((m_abtBufVideo[iOffset + 9 + 1] & 0xff) << 16) | ((m_abtBufVideo[iOffset + 9 + 2] & 0xff) << 8))
							| ((m_abtBufVideo[iOffset + 9 + 3] & 0xff));

					int iMSec = ((m_abtBufVideo[iOffset + 13 + 0] & 0xff) << 8)
							| ((m_abtBufVideo[iOffset + 13 + 1] & 0xff));

					byte hwFlag = m_abtBufVideo[iOffset + 17];
					boolean useUtc = false;
					// Only a positive byte selects UTC; values from 0x80 read as negative bytes
					// and keep the device time zone.
					if (m_abtBufVideo[iOffset + 25] > 0) {
						useUtc = true;
					}
					
					byte chWg;
					if (2 == byChannelType) {
						byte byDirection = m_abtBufVideo[iOffset + 15];
						byte bySpeed = m_abtBufVideo[iOffset + 16];

						// Header-driven: a new direction or speed zeroes both anchors so the next
						// frame re-anchors.
						if ((m_iPlayDirection != byDirection) || (m_iPlaySpeed != bySpeed)) {
							m_iPlayDirection = byDirection;
							m_iPlaySpeed = bySpeed;
							m_lTimeStart = 0;
							m_lVideoTimeStart = 0;
						}
						long iInTime = (iTime * 1000L) + iMSec;
						int timebase;
	
						// Speed codes 1..7 map to 1, 2, 4 … 64; any other code returns -1 and
						// leaves the entry queued.
						switch (bySpeed) {
						case 1:
							timebase = 1;
							break;
						case 2:
							timebase = 2;
							break;
						case 3:
							timebase = 4;
							break;
						case 4:
							timebase = 8;
							break;
						case 5:
							timebase = 16;
							break;
						case 6:
							timebase = 32;
							break;
						case 7:
							timebase = 64;
							break;
						default:
							return RET_ERR_NORMAL;
						}
	
						if ((0 == m_lTimeStart) || (0 == m_lVideoTimeStart)) {
							m_lTimeStart = m_lTimeNow;
							m_lVideoTimeStart = iInTime;
							Log.d(TAG,
									"Init Time //////////////////////////////////////////////");
						}
	
						// Stop requests a full clear and returns -1.
						if (byDirection == 0) // 0 = Stop
						{
							RequestBufClear();
							return RET_ERR_NORMAL;
						}

						int iPlayTime;
						int iScanTime;
						// The stream offset is divided by the factor. Example: factor 4 and a
						// frame 8000 ms past the anchor gives 2000, due once 2000 ms of wall time
						// have passed.
						if (byDirection == 1) {
							iPlayTime = (int) (m_lTimeNow - m_lTimeStart);
							iScanTime = (int) (iInTime - m_lVideoTimeStart) / timebase;
						} else if (byDirection == 2) {
							iPlayTime = (int) (m_lTimeNow - m_lTimeStart);
							iScanTime = (int) (m_lVideoTimeStart - iInTime) / timebase;
						} else {
							iScanTime = 0;
							iPlayTime = 0;
						}
	
						// more than 10 seconds out of sync: drop the frame and restart the clock
						if (10000 < Math.abs(iPlayTime - iScanTime)) {
							m_lTimeStart = 0;
							m_lVideoTimeStart = 0;
							m_aiVideoGravity[byChannel]--;
							m_QueueVideoMng.outQue();
							return RET_ERR_NORMAL;
						}
	
						// A due frame is handled and consumed; otherwise the else branch waits.
						if (iPlayTime > iScanTime) {
							if (VOPType.VOP_TYPE_I.ordinal() == byFrameType) {
								m_aiVideoGOP[byChannel] = 0;
							} else {
								// Example: previous counter 3 means the next P frame must carry 4;
								// any other value breaks the sequence and resets the counter.
								if (skipCheck != (m_aiVideoGOP[byChannel]+1)) {
									m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
									m_aiVideoGOP[byChannel] = 0;
								} else {
									m_aiVideoGOP[byChannel] = skipCheck;
								}
							}
							if (null != m_ManagerJNI) {
								if (VOPType.VOP_TYPE_I.ordinal() == byFrameType) {
									m_abSeqFlag[byChannel] = FRM_SEQ;
								}
							}

							if ((m_aiImageWidth[byChannel] != sWidth)
									|| (m_aiImageHeight[byChannel] != sHeight)) {
								if (VOPType.VOP_TYPE_I.ordinal() != byFrameType) {
									m_aiVideoGravity[byChannel]--; 
									m_QueueVideoMng.outQue();  
									return RET_ERR_SKIP_FAST;
								}
								m_aiImageWidth[byChannel] = sWidth;
								m_aiImageHeight[byChannel] = sHeight;
							}

							if (VOPType.VOP_TYPE_I.ordinal() == byFrameType) {

								m_abSeqFlag[byChannel] = FRM_SEQ;
								int iE = m_ManagerJNI.nativeStrmDec(
										byChannel, m_abtBufVideo,
										iOffset + 32,
										iSize, byFrameType, iWidthSize,
										iHeightSize, iHandle, 0,
										mediaType);

								if (iE > 0) {
									m_iFPS++;
									chWg = byChannel;
								} else {
									m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
									chWg = RET_ERR_SKIP_FAST;
								}
							} else if (2 <= timebase) {
								m_abSeqFlag[byChannel] = FRM_SEQ;
								chWg = byChannel;
							} else {

								// At normal speed P frames decode only while the sequence is
								// intact.
								if (FRM_SEQ == m_abSeqFlag[byChannel]) {
									if (null == m_ManagerJNI) {
										chWg = RET_ERR_NORMAL;
									} else {
										int iE = m_ManagerJNI.nativeStrmDec(
												byChannel,
												m_abtBufVideo,
												iOffset + 32,
												iSize, byFrameType,
												iWidthSize, iHeightSize,
												iHandle, 0, mediaType);

										if (iE > 0) {
											m_iFPS++;
											chWg = byChannel;
										} else {
											m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
											chWg = RET_ERR_SKIP_FAST;
										}
									}
								} else {
									m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
									chWg = RET_ERR_SKIP_FAST;
								}

							}

							// The chained assignment stores whole seconds in both lTimeSec and
							// m_lVideoTimeCurrent.
							long lTimeSec = m_lVideoTimeCurrent = iInTime / 1000;
							m_iVideoTimeCurrentMilli = iMSec;

							if (2 == m_iConnectMode) {
								m_ManagerNetwork.SetAudioPlayTime(iInTime);
								SetDisplayTime(m_lVideoTimeCurrent, iMSec, byDirection == 1, useUtc);
							} else {
								SetDisplayTime(lTimeSec, iMSec, true, useUtc);
							}

							m_aiVideoGravity[byChannel]--;
							m_QueueVideoMng.outQue();

							if (m_lTimeNow / 1000 != m_iFPSTimeOld / 1000) {
								Log.d(TAG, "popIPCam Decode FPS = " + m_iFPS
										+ " m_iFPSRecv = " + m_iFPSRecv);
								m_iFPSOld = m_iFPS;
								m_iFPSTimeOld = m_lTimeNow;
								m_iFPS = 0;
								m_iFPSRecv = 0;
							}
						}
						else
						{
							// The 1 ms sleep keeps a caller looping on PopOne from spinning while
							// the next frame is not due; the entry stays queued.
							try {
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							chWg = RET_ERR_NORMAL;
						}
					} else if (1 == byChannelType) {
	
						// Live time is shown in the device time zone, ignoring the UTC flag.
						m_lVideoTimeCurrent = iTime;
						m_iVideoTimeCurrentMilli = iMSec;
	
						SetDisplayTime(iTime, iMSec, true, false);
	
						if ((m_aiImageWidth[byChannel] != sWidth)
								|| (m_aiImageHeight[byChannel] != sHeight)) {
							if (VOPType.VOP_TYPE_I.ordinal() != byFrameType) {
								m_aiVideoGravity[byChannel]--; 
								m_QueueVideoMng.outQue();
								return RET_ERR_SKIP_FAST;
							}

							m_aiImageWidth[byChannel] = sWidth;
							m_aiImageHeight[byChannel] = sHeight;
						}
						if (VOPType.VOP_TYPE_I.ordinal() == byFrameType) {
							m_aiVideoGOP[byChannel] = 0;
						} else {
							if (skipCheck != m_aiVideoGOP[byChannel] + 1) {
								m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
								m_aiVideoGOP[byChannel] = 0;
							} else {
								m_aiVideoGOP[byChannel] = skipCheck;
							}
						}

						if (0 == hwFlag) {
							if (VOPType.VOP_TYPE_I.ordinal() == byFrameType) {
								m_abSeqFlag[byChannel] = FRM_SEQ;
								if (15 < m_aiVideoGravity[byChannel]) // [큰 차이로 벌어진 영상은 허용하지않음]
								{
									m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
									chWg = RET_ERR_SKIP_FAST;
								} else {
	
									int iE = m_ManagerJNI.nativeRtspStreamQueueDec(byChannel, m_abtBufVideo, iOffset + 32, iSize, byFrameType, iWidthSize, iHeightSize, iHandle, 0, mediaType);
									if (iE > 0) {
										m_iFPS++;
										chWg = byChannel;
									} else {
										m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
										chWg = RET_ERR_SKIP_FAST;
									}
								}
							} else {
								if (FRM_SEQ != m_abSeqFlag[byChannel]) {
									m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
									chWg = RET_ERR_SKIP_FAST;
								} else if (15 < m_aiVideoGravity[byChannel]) // [큰 차이로 벌어진 영상은 허용하지않음]
								{
									m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
									chWg = RET_ERR_SKIP_FAST;
								} else if (null == m_ManagerJNI) {
									chWg = RET_ERR_NORMAL;
								} else {
									int iE = m_ManagerJNI.nativeRtspStreamQueueDec(byChannel, m_abtBufVideo, iOffset + 32, iSize, byFrameType, iWidthSize, iHeightSize, iHandle, 0, mediaType);
									if (iE > 0) {
										m_iFPS++;
										chWg = byChannel;
									} else {
										m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
										chWg = RET_ERR_SKIP_FAST;
									}
								}
							}

						} else { //H/W Decoding
							// Hardware path: the frame's own size and the output size go to
							// DecodeOutHW, and 0 is returned instead of the frame's channel.
							m_ManagerJNI.DecodeOutHW(byChannel, sWidth, sHeight, iWidthSize, iHeightSize, iHandle);
							chWg = 0;
						}

						m_aiVideoGravity[byChannel]--;
						m_QueueVideoMng.outQue();
	
						if (m_lTimeNow / 1000 != m_iFPSTimeOld / 1000) {
							Log.d(TAG, "popIPCam Decode FPS = " + m_iFPS
									+ " m_iFPSRecv = " + m_iFPSRecv+"m_aiVideoGravity = " + m_aiVideoGravity[0]);
							m_iFPSOld = m_iFPS;
							m_iFPSTimeOld = m_lTimeNow;
							m_iFPS = 0;
							m_iFPSRecv = 0;
						}
					} else {
						chWg = RET_ERR_NORMAL;
					}
	
					// Any entry that passes the channel check ends the offset-miss timer.
					m_lQueueErrorTime = 0;
					return chWg;
				}

				RequestBufClear();	
				return RET_ERR_NORMAL;
			}
			// Repeated negative offsets for more than 1 s request a clear; earlier misses only
			// log.
			Log.d(TAG, "popIPCam() : offset Miss \n");

			if (0 == m_lQueueErrorTime) {
				m_lQueueErrorTime = System.currentTimeMillis();
			}

			if (1000 < (System.currentTimeMillis() - m_lQueueErrorTime)) {

				RequestBufClear();	
				m_lQueueErrorTime = 0;

			}
		} else {
			Log.d(TAG, "popIPCam getOutQue error");
		}
		return RET_ERR_NORMAL;
	}

	private int popIPCamMarkin(int iWidthSize, int iHeightSize, int iHandle, int port, 
			int direction, int speed) {
		byte byChannel;
		byte byChannelType;
		byte byFrameType;
		int iSize;
		int iOffset;

		if (null == m_QueueVideoMng) {
			return RET_ERR_NORMAL;
		}

		m_lTimeNow = System.currentTimeMillis();

		if (m_QueueVideoMng.getOutQue() >= 0) {
			iOffset = m_QueueVideoMng.getOutQuePos() + 0;
			int iQueSize = m_QueueVideoMng.getOutQueSize();

			if (iOffset >= 0) {
				if (iOffset + iQueSize > m_iVideoBufSize) {
					Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 1);
					m_ManagerNetwork.m_handler_err.sendMessage(msg);
					testRun = false;
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}
				if (iQueSize < 0) {
					Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 0);
					m_ManagerNetwork.m_handler_err.sendMessage(msg);
					testRun = false;
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}
				iSize = iQueSize - 32;
				byChannel = m_abtBufVideo[iOffset + 0];
				byChannelType = m_abtBufVideo[iOffset + 1];

				m_iConnectMode = byChannelType;

				if ((0 <= byChannel) && (port >= byChannel)) {
					byte mediaType = m_abtBufVideo[iOffset + 2];
					byte skipCheck = m_abtBufVideo[iOffset + 3];
					byFrameType = m_abtBufVideo[iOffset + 4];

					int sWidth = ((m_abtBufVideo[iOffset + 5 + 0] & 0xff) << 8
							| (m_abtBufVideo[iOffset + 5 + 1] & 0xff));

					int sHeight = (((m_abtBufVideo[iOffset + 7 + 0] & 0xff) << 8) | (m_abtBufVideo[iOffset + 7 + 1] & 0xff));

					int iTime = (((m_abtBufVideo[iOffset + 9 + 0] & 0xff) << 24)
							| ((m_abtBufVideo[iOffset + 9 + 1] & 0xff) << 16) | ((m_abtBufVideo[iOffset + 9 + 2] & 0xff) << 8))
							| ((m_abtBufVideo[iOffset + 9 + 3] & 0xff));

					int iMSec = ((m_abtBufVideo[iOffset + 13 + 0] & 0xff) << 8)
							| ((m_abtBufVideo[iOffset + 13 + 1] & 0xff));

					byte hwFlag = m_abtBufVideo[iOffset + 17];
					boolean useUtc = false;
					if (m_abtBufVideo[iOffset + 25] > 0) {
						useUtc = true;
					}
					
					long lTime = iTime;
					byte chWg;
					if (2 == byChannelType) {

						// A change in the caller's direction or speed zeroes both anchors.
						if ((m_iPlayDirection != direction) || (m_iPlaySpeed != speed)) {
							m_iPlayDirection = direction;
							m_iPlaySpeed = speed;
							m_lTimeStart = 0;
							m_lVideoTimeStart = 0;
						}
						long iInTime = (lTime * 1000L) + iMSec;
						int timebase;
	
						switch (speed) {
						case 1:
							timebase = 1;
							break;
						case 2:
							timebase = 2;
							break;
						case 3:
							timebase = 4;
							break;
						case 4:
							timebase = 8;
							break;
						case 5:
							timebase = 16;
							break;
						case 6:
							timebase = 32;
							break;
						case 7:
							timebase = 64;
							break;
						default:
							return RET_ERR_NORMAL;
						}
	
						if ((0 == m_lTimeStart) || (0 == m_lVideoTimeStart)) {
							m_lTimeStart = m_lTimeNow;
							m_lVideoTimeStart = iInTime;
							Log.d(TAG,
									"Init Time //////////////////////////////////////////////");
						}
	
						// Stop returns -1 without clearing, leaving the entry for when play
						// resumes.
						if (direction == 0) // 0 = Stop
						{
							return RET_ERR_NORMAL;
						}

						int iPlayTime;
						int iScanTime;
						if (direction == 1) {
							iPlayTime = (int) (m_lTimeNow - m_lTimeStart);
							iScanTime = (int) (iInTime - m_lVideoTimeStart) / timebase;
						} else if (direction == 2) {
							iPlayTime = (int) (m_lTimeNow - m_lTimeStart);
							iScanTime = (int) (m_lVideoTimeStart - iInTime) / timebase;
						} else {
							iPlayTime = 0;
							iScanTime = 0;
						}
	
						// more than 10 seconds out of sync: drop the frame and restart the clock
						if (10000 < Math.abs(iPlayTime - iScanTime)) {
							m_lTimeStart = 0;
							m_lVideoTimeStart = 0;
							m_aiVideoGravity[byChannel]--;
							m_QueueVideoMng.outQue();
							return RET_ERR_NORMAL;
						}
	
						// Same GOP and resolution checks as popIPCam before decoding.
						if (iPlayTime > iScanTime) {
							if (VOPType.VOP_TYPE_I.ordinal() == byFrameType) {
								m_aiVideoGOP[byChannel] = 0;
							} else {
								if (skipCheck != (m_aiVideoGOP[byChannel]+1)) {
									m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
									m_aiVideoGOP[byChannel] = 0;
								} else {
									m_aiVideoGOP[byChannel] = skipCheck;
								}
							}
							if (null != m_ManagerJNI) {
								if (VOPType.VOP_TYPE_I.ordinal() == byFrameType) {
									m_abSeqFlag[byChannel] = FRM_SEQ;
								}
							}

							if ((m_aiImageWidth[byChannel] != sWidth)
									|| (m_aiImageHeight[byChannel] != sHeight)) {
								if (VOPType.VOP_TYPE_I.ordinal() != byFrameType) {
									m_aiVideoGravity[byChannel]--; 
									m_QueueVideoMng.outQue();
									return RET_ERR_SKIP_FAST;
								}

								m_aiImageWidth[byChannel] = sWidth;
								m_aiImageHeight[byChannel] = sHeight;

							}
							// at higher speeds only I frames are decoded
							if(2 == timebase) {
								if(1920 < sWidth) {
									if(VOPType.VOP_TYPE_I.ordinal() != byFrameType) {
										m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
									}
								}
							} else if(2 < timebase) {
								if(VOPType.VOP_TYPE_I.ordinal() != byFrameType) {
									m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
								}
							}

							// Unlike popIPCam, P frames here are decoded when the sequence holds,
							// so they pass through the decoder at any speed.
							if (VOPType.VOP_TYPE_I.ordinal() == byFrameType) {

								m_abSeqFlag[byChannel] = FRM_SEQ;

								int iE = m_ManagerJNI
										.nativeStrmDec(
												byChannel,
												m_abtBufVideo,
												iOffset + 32,
												iSize, byFrameType,
												iWidthSize, iHeightSize,
												iHandle, 0, mediaType);

								if (iE > 0) {
									m_iFPS++;
									chWg = byChannel;
								} else {
									m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
									chWg = RET_ERR_SKIP_FAST;
								}
							} else {
								if (FRM_SEQ == m_abSeqFlag[byChannel]) {

									if (null != m_ManagerJNI) {
										int iE = m_ManagerJNI.nativeStrmDec(byChannel,m_abtBufVideo,iOffset + 32,iSize,
														byFrameType,iWidthSize,iHeightSize,iHandle, 0, mediaType);

										if (iE > 0) {
											m_iFPS++;
											chWg = byChannel;
										} else {
											m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
											chWg = RET_ERR_SKIP_FAST;
										}

									} else {
										chWg = RET_ERR_NORMAL;
									}
								} else {
									m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
									chWg = RET_ERR_SKIP_FAST;
								}
							}

							long lTimeSec = m_lVideoTimeCurrent = iInTime / 1000;
							m_iVideoTimeCurrentMilli = iMSec;

							if (2 == m_iConnectMode) {
								m_ManagerNetwork.SetAudioPlayTime(iInTime);
								SetDisplayTime(m_lVideoTimeCurrent, iMSec, direction == 1, useUtc);
							} else {
								SetDisplayTime(lTimeSec, iMSec, true, useUtc);
							}

							m_aiVideoGravity[byChannel]--;
							m_QueueVideoMng.outQue();

							if (m_lTimeNow / 1000 != m_iFPSTimeOld / 1000) {
								Log.d(TAG, "popIPCamMarkin Decode FPS = " + m_iFPS
										+ " m_iFPSRecv = " + m_iFPSRecv);
								m_iFPSOld = m_iFPS;
								m_iFPSTimeOld = m_lTimeNow;
								m_iFPS = 0;
								m_iFPSRecv = 0;
							}
						}
						else
						{
							try {
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							chWg = RET_ERR_NORMAL;
						}
					} else if (1 == byChannelType) {
	
						// Live frames show the header time in the device time zone and are not
						// paced.
						m_lVideoTimeCurrent = lTime;
						m_iVideoTimeCurrentMilli = iMSec;
	
						SetDisplayTime(lTime, iMSec, true, false);
	
						if ((m_aiImageWidth[byChannel] != sWidth)
								|| (m_aiImageHeight[byChannel] != sHeight)) {
							if (VOPType.VOP_TYPE_I.ordinal() != byFrameType) {
								m_aiVideoGravity[byChannel]--; 
								m_QueueVideoMng.outQue();
								return RET_ERR_SKIP_FAST;
							}

							m_aiImageWidth[byChannel] = sWidth;
							m_aiImageHeight[byChannel] = sHeight;
						}
						if (VOPType.VOP_TYPE_I.ordinal() == byFrameType) {
							m_aiVideoGOP[byChannel] = 0;
						} else {
							if (skipCheck != m_aiVideoGOP[byChannel] + 1) {
								m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
								m_aiVideoGOP[byChannel] = 0;
							} else {
								m_aiVideoGOP[byChannel] = skipCheck;
							}
						}

						// Same software and hardware split as popIPCam, with the backlog limit of
						// 15.
						if (0 == hwFlag) {
							if (VOPType.VOP_TYPE_I.ordinal() == byFrameType) {
								m_abSeqFlag[byChannel] = FRM_SEQ;
								if (15 < m_aiVideoGravity[byChannel]) // [큰 차이로 벌어진 영상은 허용하지않음]
								{
									m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
									chWg = RET_ERR_SKIP_FAST;
								} else {
	
									int iE = m_ManagerJNI
											.nativeRtspStreamQueueDec(byChannel,
													m_abtBufVideo,
													iOffset + 32,
													iSize, byFrameType,
													iWidthSize, iHeightSize,
													iHandle, 0, mediaType);
	
									if (iE > 0) {
										m_iFPS++;
										chWg = byChannel;
									} else {
										m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
										chWg = RET_ERR_SKIP_FAST;
									}
								}
							} else {
								if (FRM_SEQ != m_abSeqFlag[byChannel]) {
									m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
									chWg = RET_ERR_SKIP_FAST;
								} else if (15 < m_aiVideoGravity[byChannel]) // [큰 차이로 벌어진 영상은 허용하지않음]
								{
									m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
									chWg = RET_ERR_SKIP_FAST;
								} else if (null == m_ManagerJNI) {
									chWg = RET_ERR_NORMAL;
								} else {
									int iE = m_ManagerJNI.nativeRtspStreamQueueDec(byChannel, m_abtBufVideo, iOffset + 32, iSize, byFrameType, iWidthSize, iHeightSize, iHandle, 0, mediaType);
									if (iE > 0) {
										m_iFPS++;
										chWg = byChannel;
									} else {
										m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
										chWg = RET_ERR_SKIP_FAST;
									}
								}
							}

						} else { //H/W Decoding
							m_ManagerJNI.DecodeOutHW(byChannel, sWidth, sHeight, iWidthSize, iHeightSize, iHandle);
							chWg = 0;
						}

						m_aiVideoGravity[byChannel]--;
						m_QueueVideoMng.outQue();
	
						if (m_lTimeNow / 1000 != m_iFPSTimeOld / 1000) {
							Log.d(TAG, "popIPCamMarkin Decode FPS = " + m_iFPS
									+ " m_iFPSRecv = " + m_iFPSRecv+"m_aiVideoGravity = " + m_aiVideoGravity[0]);
							m_iFPSOld = m_iFPS;
							m_iFPSTimeOld = m_lTimeNow;
							m_iFPS = 0;
							m_iFPSRecv = 0;
						}
					} else {
						chWg = RET_ERR_NORMAL;
					}
	
					m_lQueueErrorTime = 0;
					return chWg;
				}

				RequestBufClear();	
				return RET_ERR_NORMAL;
			}
			Log.d(TAG, "popIPCamMarkin() : offset Miss \n");

			if (0 == m_lQueueErrorTime) {
				m_lQueueErrorTime = System.currentTimeMillis();
			}

			// Live mode clears all queues after 1 s of misses; playback only restarts its clock
			// after 5 s.
			if (1 == m_iConnectMode) {
				if (1000 < (System.currentTimeMillis() - m_lQueueErrorTime)) {

					RequestBufClear();	
					m_lQueueErrorTime = 0;

				}
			} else {
				if (5000 < (System.currentTimeMillis() - m_lQueueErrorTime)) {
					m_lTimeStart = 0;
					m_lVideoTimeStart = 0;
					m_lQueueErrorTime = 0;
				}
			}
		} else {
			Log.d(TAG, "popIPCam getOutQue error");
		}
		return RET_ERR_NORMAL;
	}
	

	private int popWooHyun(int iWidthSize, int iHeightSize, int iHandle, int port) 
	{
		byte byChannel;
		byte byChannelType;
		byte byFrameType;
		int iSize;
		int iOffset;
		byte chWg = RET_ERR_NORMAL;

		if (null == m_QueueVideoMng) {
			return RET_ERR_NORMAL;
		}

		m_lTimeNow = System.currentTimeMillis();

		if (m_QueueVideoMng.getOutQue() >= 0) {
			int iQueCountAll = 0;
			for (int j = 0; j < port; j++) {
				iQueCountAll += m_aiVideoGravity[j];
			}
			if (0 ==iQueCountAll ) {
				Log.d(TAG, "0 == iQueueCountGr");
			}
			int iRes = 0;
			for (int j = 0; j < DEC_QUE_COUNT; j++) {
				if (true ==m_QueueVideoMng.m_isUse[j]) {
					iRes++;
				}
			}
			if (0 == iRes) {
				Log.d(TAG, "0 == iQueueCountUs");
			} 
			
			iOffset = m_QueueVideoMng.getOutQuePos(); 
			int iQueSize = m_QueueVideoMng.getOutQueSize();

			if (iOffset >= 0) {
				if (iOffset + iQueSize > m_iVideoBufSize) {
					Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 1);
					m_ManagerNetwork.m_handler_err.sendMessage(msg);
					testRun = false;
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}
				if (iQueSize < 0) {
					Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 0);
					m_ManagerNetwork.m_handler_err.sendMessage(msg);
					testRun = false;
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}
				iSize = iQueSize - 32;
				byChannel = m_abtBufVideo[iOffset + 0];
				byChannelType = m_abtBufVideo[iOffset + 1];
				m_iConnectMode = byChannelType;
				// An out-of-range channel clears all queues and leaves the entry.
				if ((0 > byChannel) || (port < byChannel)) {
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}

				// Byte 2 is passed to the decoder as the codec type and byte 3 is the sequence
				// counter.
				byte byCodecType = m_abtBufVideo[iOffset + 2];
				byte byTermCount = m_abtBufVideo[iOffset + 3];
				byFrameType = m_abtBufVideo[iOffset + 4];

				int sWidth = ((m_abtBufVideo[iOffset + 5 + 0] & 0xff) << 8 | (m_abtBufVideo[iOffset + 5 + 1] & 0xff));
				int sHeight = (((m_abtBufVideo[iOffset + 7 + 0] & 0xff) << 8) | (m_abtBufVideo[iOffset + 7 + 1] & 0xff));

				int iTime = (((m_abtBufVideo[iOffset + 9 + 0] & 0xff) << 24)
						| (m_abtBufVideo[iOffset + 9 + 1] & 0xff) << 16 | (m_abtBufVideo[iOffset + 9 + 2] & 0xff) << 8 | (m_abtBufVideo[iOffset + 9 + 3] & 0xff));
				int iMSec = (((m_abtBufVideo[iOffset + 13 + 0] & 0xff) << 8) | (m_abtBufVideo[iOffset + 13 + 1] & 0xff));

				m_lVideoTimeCurrent = iTime;
				m_iVideoTimeCurrentMilli = iMSec;

				// Counted per popped frame before any drop or decode.
				m_iFPS++;

				if ((m_aiImageWidth[byChannel] != sWidth) || (m_aiImageHeight[byChannel] != sHeight)) {
					m_ManagerJNI.CloseCodecHW();
					if (VOPType.VOP_TYPE_I.ordinal() != byFrameType) {
						m_aiVideoGravity[byChannel]--; 
						m_QueueVideoMng.outQue();
						return RET_ERR_SKIP_FAST;
					}
					m_aiImageWidth[byChannel] = sWidth;
					m_aiImageHeight[byChannel] = sHeight;
				}

				if (VOPType.VOP_TYPE_I.ordinal() == byFrameType) {
					m_aiVideoGOP[byChannel] = 0;
					m_abSeqFlag[byChannel] = FRM_SEQ;
				} else {
					if (byTermCount != (m_aiVideoGOP[byChannel]+1)) {
						m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
						m_aiVideoGOP[byChannel] = 0;
					} else {
						m_aiVideoGOP[byChannel] = byTermCount;
					}
				}

				if (VOPType.VOP_TYPE_I.ordinal() == byFrameType) {
					m_abSeqFlag[byChannel] = FRM_SEQ;
					if (15 < m_aiVideoGravity[byChannel]) // [큰 차이로 벌어진영상은 허용하지않음]
					{
						m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
						chWg = RET_ERR_SKIP_FAST;
					} else {
						int iE = m_ManagerJNI.nativeStrmDec(byChannel, m_abtBufVideo, iOffset + 32, iSize, byFrameType, iWidthSize, iHeightSize, iHandle, 0, byCodecType);

						if (0 < iE) {
							chWg = byChannel;
						} else {
							m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
							Log.d(TAG, "decVideo error = " + byChannel + " " + byChannelType + " " + iOffset + " " + iSize + " " + iWidthSize + " " + iHeightSize + " " + iHandle);
							chWg = RET_ERR_SKIP_FAST;
						}
					}
				} else {
					// Example: 30 frames last second sets the limit at 16 queued entries for P
					// frames.
					if (((m_iFPSOld / 2) + 1) < m_aiVideoGravity[byChannel]) {
						m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
						chWg = RET_ERR_SKIP_FAST;
					} else if (FRM_SEQ == m_abSeqFlag[byChannel]) {
						if (null != m_ManagerJNI) {
							int iE = m_ManagerJNI.nativeStrmDec(byChannel, m_abtBufVideo, iOffset + 32, iSize, byFrameType, iWidthSize, iHeightSize, iHandle, 0, byCodecType);

							if (0 < iE) {
								chWg = byChannel;
							} else {
								m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
								Log.d(TAG, "decVideo error = " + byChannel + " " + byChannelType + " " + iOffset + " " + iSize + " " + iWidthSize + " " + iHeightSize + " " + iHandle);
								chWg =RET_ERR_SKIP_FAST;
							}
						} else {
							// Without a decoder P frames report a skip, but the entry is still
							// consumed below.
							chWg =RET_ERR_SKIP_FAST;
						}
					} else {
						m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
						chWg =RET_ERR_SKIP_FAST;
					}
				}
				m_aiVideoGravity[byChannel]--;
				m_QueueVideoMng.outQue();
				
				if (m_lTimeNow / 1000 != m_iFPSTimeOld / 1000) {
					Log.d(TAG, "popPritefen Decode FPS = " + m_iFPS + " m_iFPSRecv = " + m_iFPSRecv);
					m_iFPSOld = m_iFPS;
					m_iFPSTimeOld = m_lTimeNow;
					m_iFPS = 0;
					m_iFPSRecv = 0;
				}
			} else {
				// Negative offset: logged, entry kept, and chWg still RET_ERR_NORMAL.
				Log.d(TAG, "offset Miss \n");
			}
		}
		return chWg;
	}

	private int popPritefen(int iWidthSize, int iHeightSize, int iHandle, int port, Surface surface) {
		byte byChannel;
		byte byChannelType;
		byte byFrameType;
		int iSize;
		int iOffset;
		byte chWg = RET_ERR_NORMAL;

		if (null == m_QueueVideoMng) {
			return RET_ERR_NORMAL;
		}

		m_lTimeNow = System.currentTimeMillis();

		if (m_QueueVideoMng.getOutQue() >= 0) {
			int iQueCountAll = 0;
			for (int j = 0; j < port; j++) {
				iQueCountAll += m_aiVideoGravity[j];
			}
			if (0 ==iQueCountAll ) {
				Log.d(TAG, "0 == iQueueCountGr");
			}
			int iRes = 0;
			for (int j = 0; j < DEC_QUE_COUNT; j++) {
				if (true ==m_QueueVideoMng.m_isUse[j]) {
					iRes++;
				}
			}
			if (0 == iRes) {
				Log.d(TAG, "0 == iQueueCountUs");
			}
			iOffset = m_QueueVideoMng.getOutQuePos();
			int iQueSize = m_QueueVideoMng.getOutQueSize();

			if (iOffset >= 0) {
				if (iOffset + iQueSize > m_iVideoBufSize) {
					Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 1);
					m_ManagerNetwork.m_handler_err.sendMessage(msg);
					testRun = false;
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}
				if (iQueSize < 0) {
					Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 0);
					m_ManagerNetwork.m_handler_err.sendMessage(msg);
					testRun = false;
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}
				iSize = iQueSize - 32;
				byChannel = m_abtBufVideo[iOffset + 0];
				byChannelType = m_abtBufVideo[iOffset + 1];
				m_iConnectMode = byChannelType;
				if ((0 > byChannel) || (port < byChannel)) {
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}

				// Frame type at byte 4, codec at byte 2 and sequence counter at byte 3, as in
				// popWooHyun.
				byFrameType = m_abtBufVideo[iOffset + 4];
				byte byCodecType = m_abtBufVideo[iOffset + 2];
				byte byTermCount = m_abtBufVideo[iOffset + 3];

				int sWidth = ((m_abtBufVideo[iOffset + 5 + 0] & 0xff) << 8
						| (m_abtBufVideo[iOffset + 5 + 1] & 0xff));
				int sHeight = (((m_abtBufVideo[iOffset + 7 + 0] & 0xff) << 8) | (m_abtBufVideo[iOffset + 7 + 1] & 0xff));

				int iMinute = (((m_abtBufVideo[iOffset + 9 + 0] & 0xff) << 24)
						| (m_abtBufVideo[iOffset + 9 + 1] & 0xff) << 16 | (m_abtBufVideo[iOffset + 9 + 2] & 0xff) << 8 | (m_abtBufVideo[iOffset + 9 + 3] & 0xff));
				int iMillis = (((m_abtBufVideo[iOffset + 13 + 0] & 0xff) << 8)
						| (m_abtBufVideo[iOffset + 13 + 1] & 0xff));

				// The header's 32-bit time is kept as given, without conversion.
				m_lVideoTimeCurrent = iMinute;
				m_iVideoTimeCurrentMilli = iMillis;

				m_iFPS++;

				if ((m_aiImageWidth[byChannel] != sWidth) || (m_aiImageHeight[byChannel] != sHeight)) {
					m_ManagerJNI.CloseCodecHW();
					if (VOPType.VOP_TYPE_I.ordinal() != byFrameType) {
						// drop frames until the next I frame
						m_aiVideoGravity[byChannel]--;
						m_QueueVideoMng.outQue();
						return RET_ERR_SKIP_FAST;
					}
					m_aiImageWidth[byChannel] = sWidth;
					m_aiImageHeight[byChannel] = sHeight;
				}
				
				if (VOPType.VOP_TYPE_I.ordinal() == byFrameType) {
					m_aiVideoGOP[byChannel] = 0;
					m_abSeqFlag[byChannel] = FRM_SEQ;
				} else {
					if (byTermCount != (m_aiVideoGOP[byChannel]+1)) {
						m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
						m_aiVideoGOP[byChannel] = 0;
					} else {
						m_aiVideoGOP[byChannel] = byTermCount;
					}
				}
				if (VOPType.VOP_TYPE_I.ordinal() == byFrameType) {
					m_abSeqFlag[byChannel] = FRM_SEQ;
					if (15 < m_aiVideoGravity[byChannel]) // [큰 차이로 벌어진 영상은 허용하지않음]
					{
						m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
						chWg = RET_ERR_SKIP_FAST;
					} else {

						int iE = m_ManagerJNI.nativeStrmDec(byChannel, m_abtBufVideo, iOffset + 32, iSize, byFrameType, iWidthSize, iHeightSize, iHandle, 0, byCodecType);

						if (0 < iE) {
							chWg = byChannel;
						} else {
							m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
							Log.d(TAG, "decVideo error = " + byChannel + " " + byChannelType + " " + iOffset + " " + iSize + " " + iWidthSize + " " + iHeightSize + " " + iHandle);
							chWg =RET_ERR_SKIP_FAST;
						}
					}
				} else {

					// Example: 10 frames last second drops P frames once 7 or more are queued.
					if ((m_iFPSOld / 2) + 1 < m_aiVideoGravity[byChannel]) {
						m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
						chWg =RET_ERR_SKIP_FAST;
					} else if (FRM_SEQ == m_abSeqFlag[byChannel]) {
						if (null != m_ManagerJNI) {
							int iE = m_ManagerJNI.nativeStrmDec(byChannel, m_abtBufVideo, iOffset + 32, iSize, byFrameType, iWidthSize, iHeightSize, iHandle, 0, byCodecType);

							if (0 < iE) {
								chWg = byChannel;
							} else {
								m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
								Log.d(TAG, "decVideo error = " + byChannel + " " + byChannelType + " " + iOffset + " " + iSize + " " + iWidthSize + " " + iHeightSize + " " + iHandle);
								chWg =RET_ERR_SKIP_FAST;
							}
						} else {
							chWg =RET_ERR_SKIP_FAST;
						}
					} else {
						m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
						chWg =RET_ERR_SKIP_FAST;
					}
				}

				m_aiVideoGravity[byChannel]--;
				m_QueueVideoMng.outQue();
				// The rate window rolls without a log line here.
				if (m_lTimeNow / 1000 != m_iFPSTimeOld / 1000) {
					m_iFPSOld = m_iFPS;
					m_iFPSTimeOld = m_lTimeNow;
					m_iFPS = 0;
					m_iFPSRecv = 0;
				}
			} else {
				Log.d(TAG, "offset Miss \n");
			}
		}

		return chWg;
	}

	/**
	 * Applies the live drop rules to shared-queue frames and returns the channel for frames that
	 * pass, without calling a decoder. A P frame with an intact sequence and a null decoder
	 * returns RET_ERR_NORMAL.
	 */
	private int popHitron(int iWidthSize, int iHeightSize, int iHandle, int port) {
		byte byChannel;
		byte byFrameType;
		int iOffset;
		byte chWg = RET_ERR_NORMAL;

		if (null == m_QueueVideoMng) {
			return RET_ERR_NORMAL;
		}

		m_lTimeNow = System.currentTimeMillis();

		m_iConnectMode = 1;

		if (m_QueueVideoMng.getOutQue() >= 0) {
			int iQueCountAll = 0;
			for (int j = 0; j < port; j++) {
				iQueCountAll += m_aiVideoGravity[j];
			}
			if (0 ==iQueCountAll ) {
				Log.d(TAG, "0 == iQueueCountGr");
			}
			int iRes = 0;
			for (int j = 0; j < DEC_QUE_COUNT; j++) {
				if (true ==m_QueueVideoMng.m_isUse[j]) {
					iRes++;
				}
			}
			if (0 == iRes) {
				Log.d(TAG, "0 == iQueueCountUs");
			}
			iOffset = m_QueueVideoMng.getOutQuePos();
			int iQueSize = m_QueueVideoMng.getOutQueSize();

			if (iOffset >= 0) {
				if (iOffset + iQueSize > m_iVideoBufSize) {
					Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 1);
					m_ManagerNetwork.m_handler_err.sendMessage(msg);
					testRun = false;
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}
				if (iQueSize < 0) {
					Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 0);
					m_ManagerNetwork.m_handler_err.sendMessage(msg);
					testRun = false;
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}
				// Only the channel, frame type, size and time fields of the header are read.
				byChannel = m_abtBufVideo[iOffset + 0];

				if ((0 > byChannel) || (port < byChannel)) {
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}

				byFrameType = m_abtBufVideo[iOffset + 4];

				int sWidth = ((m_abtBufVideo[iOffset + 5 + 0] & 0xff) << 8
						| (m_abtBufVideo[iOffset + 5 + 1] & 0xff));
				int sHeight = (((m_abtBufVideo[iOffset + 7 + 0] & 0xff) << 8) | (m_abtBufVideo[iOffset + 7 + 1] & 0xff));

				int iMinute = (((m_abtBufVideo[iOffset + 9 + 0] & 0xff) << 24)
						| (m_abtBufVideo[iOffset + 9 + 1] & 0xff) << 16 | (m_abtBufVideo[iOffset + 9 + 2] & 0xff) << 8 | (m_abtBufVideo[iOffset + 9 + 3] & 0xff));

				int iMillis = (((m_abtBufVideo[iOffset + 13 + 0] & 0xff) << 8)
						| (m_abtBufVideo[iOffset + 13 + 1] & 0xff));
				
				m_lVideoTimeCurrent = iMinute;
				m_iVideoTimeCurrentMilli = iMillis;

				if ((m_aiImageWidth[byChannel] != sWidth) || (m_aiImageHeight[byChannel] != sHeight)) {
					if (VOPType.VOP_TYPE_I.ordinal() != byFrameType) {
						m_aiVideoGravity[byChannel]--; 
						m_QueueVideoMng.outQue(); 
						return RET_ERR_SKIP_FAST;
					}
					m_aiImageWidth[byChannel] = sWidth;
					m_aiImageHeight[byChannel] = sHeight;
				}

				// frames are only accounted here, not decoded
				if (VOPType.VOP_TYPE_I.ordinal() == byFrameType) {
					m_abSeqFlag[byChannel] = FRM_SEQ;
					if (15 < m_aiVideoGravity[byChannel]) // [큰 차이로 벌어진 영상은 허용하지않음]
					{
						m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
						chWg = RET_ERR_SKIP_FAST;
					} else {
						chWg = byChannel;
					}
				} else {

					// Same backlog limit as the decoding live pops: m_iFPSOld / 2 + 1.
					if ((m_iFPSOld / 2) + 1 < m_aiVideoGravity[byChannel]) {
						m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
						chWg =RET_ERR_SKIP_FAST;
					} else if (FRM_SEQ != m_abSeqFlag[byChannel]) {
						m_abSeqFlag[byChannel] = FRM_SEQ_NONE;
						chWg =RET_ERR_SKIP_FAST;
					} else if (null != m_ManagerJNI) {
						chWg = byChannel;
					}
				}

				m_aiVideoGravity[byChannel]--;
				m_QueueVideoMng.outQue();
				if (m_lTimeNow / 1000 != m_iFPSTimeOld / 1000) {
					Log.d(TAG, "popHitron Decode FPS = " + m_iFPS + " m_iFPSRecv = " + m_iFPSRecv);
					m_iFPSOld = m_iFPS;
					m_iFPSTimeOld = m_lTimeNow;
					m_iFPS = 0;
					m_iFPSRecv = 0;
				}
			} else {
				Log.d(TAG, "offset Miss \n");
			}
		}

		return chWg;
	}

	/**
	 * Serves model 5 from the shared queue: filters by split group, then decodes live frames
	 * (through the hardware decoder for single view when supported) or paces playback frames by
	 * header direction and speed. Playback waits up to 200 ms for a second queued frame.
	 */
	private int popItx(int iWidthSize, int iHeightSize, int iHandle, int port) {
		byte byChannel;
		byte byFrameType;

		if (null == m_QueueVideoMng) {
			return RET_ERR_NORMAL;
		}

		m_lTimeNow = System.currentTimeMillis();

		if (m_QueueVideoMng.getOutQue() >= 0) {

			int iOffSet = m_QueueVideoMng.getOutQuePos();
			int iQueSize = m_QueueVideoMng.getOutQueSize();

			// Same bounds checks and error report as the other pops.
			if (iOffSet >= 0) {
				if (iOffSet + iQueSize > m_iVideoBufSize) {
					Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 1);
					m_ManagerNetwork.m_handler_err.sendMessage(msg);
					testRun = false;
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}
				if (iQueSize < 0) {
					Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 0);
					m_ManagerNetwork.m_handler_err.sendMessage(msg);
					testRun = false;
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}

				int iQueueSize = iQueSize - 32;
				byChannel = m_abtBufVideo[iOffSet + 0];
				// The channel type byte goes straight into m_iConnectMode and selects the live or
				// playback path below.
				m_iConnectMode = m_abtBufVideo[iOffSet + 1];

				// Out-of-range channels clear all queues; the entry waits for the clear.
				if ((0 > byChannel) || (port < byChannel)) {
					RequestBufClear();	
					return RET_ERR_NORMAL;
				}

				byte iQueCh = byChannel;
				// keep only the channels of the selected split group
				int iDecodeCh;
				// Split-group mapping as in popFocusLive; frames outside the group are consumed
				// before any time or size field is read.
				if (0 == iHeightSize) {
					iDecodeCh = iQueCh - iHandle;
					if (iDecodeCh != 0) {
						m_aiVideoGravity[iQueCh]--;
						m_QueueVideoMng.outQue();
						return RET_ERR_SKIP_FAST;
					}
				} else if (1 == iHeightSize) {
					iDecodeCh = iQueCh - (iHandle * 2);
					if (iDecodeCh < 0 || 2 <= iDecodeCh) {
						m_aiVideoGravity[iQueCh]--;
						m_QueueVideoMng.outQue();
						return RET_ERR_SKIP_FAST;
					}
				} else if (2 == iHeightSize) {
					iDecodeCh = iQueCh - (iHandle * 4);
					if (iDecodeCh < 0 || 4 <= iDecodeCh) {
						m_aiVideoGravity[iQueCh]--;
						m_QueueVideoMng.outQue();
						return RET_ERR_SKIP_FAST;
					}
				} else if (3 == iHeightSize) {
					iDecodeCh = iQueCh - (iHandle * 8);
					if (iDecodeCh < 0 || 8 <= iDecodeCh) {
						m_aiVideoGravity[iQueCh]--;
						m_QueueVideoMng.outQue();
						return RET_ERR_SKIP_FAST;
					}
				} else if (4 == iHeightSize) {
					// Channels above 15 are only logged in the 16-way layout.
					if (15 < iQueCh) {
						Log.d(TAG, "StrmDec iSize = " + iQueueSize);
					}
					iDecodeCh = iQueCh - (iHandle * 16);
					if (iDecodeCh < 0 || 16 <= iDecodeCh) {
						m_aiVideoGravity[iQueCh]--;
						m_QueueVideoMng.outQue();
						return RET_ERR_SKIP_FAST;
					}
				} else {
					iDecodeCh = 0;
				}

				if (2 == m_iConnectMode) {
					// wait up to 200 ms for at least two queued frames
					if (2 > m_aiVideoGravity[iQueCh]) {
						if (0 == m_lQueueErrorTime) {
							m_lQueueErrorTime = System.currentTimeMillis();
						}
						// Example: one frame queued; the first call stamps the time and later
						// calls return -1 until more than 200 ms have passed, then the lone frame
						// is processed.
						if (200 >= (System.currentTimeMillis() - m_lQueueErrorTime)) {
							return RET_ERR_NORMAL;
						}
					}
					// Reset once the wait ends so the next shortage starts a fresh 200 ms.
					m_lQueueErrorTime = 0;
				}

				// Codec, counter, frame type, size and time are read only for frames inside the
				// selected group.
				byte byCodecType = m_abtBufVideo[iOffSet + 2];
				byte byTermCount = m_abtBufVideo[iOffSet + 3];
				byFrameType = m_abtBufVideo[iOffSet + 4];

				int sWidth = ((m_abtBufVideo[iOffSet + 5 + 0] & 0xff) << 8) | (m_abtBufVideo[iOffSet + 5 + 1] & 0xff);
				int sHeight = ((m_abtBufVideo[iOffSet + 7 + 0] & 0xff) << 8) | (m_abtBufVideo[iOffSet + 7 + 1] & 0xff);

				long iTime = ((m_abtBufVideo[iOffSet + 9 + 0] & 0xff) << 24)
						| ((m_abtBufVideo[iOffSet + 9 + 1] & 0xff) << 16)
						| ((m_abtBufVideo[iOffSet + 9 + 2] & 0xff) << 8)
						| (m_abtBufVideo[iOffSet + 9 + 3] & 0xff);

				int sMilli = ((m_abtBufVideo[iOffSet + 13 + 0] & 0xff) << 8) | (m_abtBufVideo[iOffSet + 13 + 1] & 0xff);

				int chWg;
				// Live: show the time in the device zone, check the size and sequence, then
				// decode.
				if (1 == m_iConnectMode) {
					m_lVideoTimeCurrent = iTime;
					m_iVideoTimeCurrentMilli = sMilli;
					SetDisplayTime(iTime, sMilli, true, false);

					if ((m_aiImageWidth[iQueCh] != sWidth)
							|| (m_aiImageHeight[iQueCh] != sHeight)) {
						if (VOPType.VOP_TYPE_I.ordinal() != byFrameType)
						{
							m_aiVideoGravity[iQueCh]--;
							m_QueueVideoMng.outQue();
							return RET_ERR_SKIP_FAST;
						}
						m_aiImageWidth[iQueCh] = sWidth;
						m_aiImageHeight[iQueCh] = sHeight;
					}

					if ((VOPType.VOP_TYPE_I.ordinal() == byFrameType)) {
						m_aiVideoGOP[iQueCh] = 0;
						m_abSeqFlag[iQueCh] = FRM_SEQ;
					} else {
						if (byTermCount != (m_aiVideoGOP[iQueCh]+1)) {
							m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
							m_aiVideoGOP[iQueCh] = 0;
						} else {
							m_aiVideoGOP[iQueCh] = byTermCount;
						}
					}

					// The hardware path needs the single-view layout and IsSupportCodecHW for this
					// channel and codec; with the sequence broken it returns -1 while still
					// consuming the entry.
					if ((0 == iHeightSize) && m_ManagerJNI.IsSupportCodecHW(iQueCh, byCodecType)) {
						if (FRM_SEQ == m_abSeqFlag[iQueCh]) {
							// The hardware decoder's result becomes the return value directly, and
							// a negative result breaks the sequence.
							chWg = m_ManagerJNI.DecodeVideoHW(0, sWidth, sHeight, byCodecType, m_abtBufVideo, null, iOffSet + 32, iQueueSize, iWidthSize, iHeightSize, 0);
							m_iFPS++; 

							m_abSeqFlag[iQueCh] = FRM_SEQ;
							if(0 > chWg) {
								m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
							}
						} else {
							chWg = RET_ERR_NORMAL;
						}
					} else {

						// The logs around slot 15 only trace its payload size.
						if (15 == iDecodeCh) {
							Log.d(TAG, "StrmDec iDecodeCh = " + iDecodeCh + " iSize = " + iQueueSize);
						}

						if (VOPType.VOP_TYPE_I.ordinal() == byFrameType) {

							m_abSeqFlag[iQueCh] = FRM_SEQ;
							if (15 < m_aiVideoGravity[iQueCh]) // [큰 차이로 벌어진영상은 허용하지않음]
							{
								m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
								chWg = RET_ERR_SKIP_FAST;
							} else {
								int iE = m_ManagerJNI.nativeStrmDec(iDecodeCh,  
										m_abtBufVideo,  
										32 + iOffSet,
										iQueueSize, 
										byFrameType, 
										iWidthSize, 
										iHeightSize, 
										0, 
										0, 
										byCodecType);
								if (0 < iE) {
									m_iFPS++;
									chWg = iQueCh;
								} else {
									m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
									chWg = RET_ERR_SKIP_FAST;
								}
							}
						} else {

							if (FRM_SEQ != m_abSeqFlag[iQueCh]) {
								m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
								chWg = RET_ERR_SKIP_FAST;
							} else if (15 < m_aiVideoGravity[iQueCh]) {
								m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
								chWg = RET_ERR_SKIP_FAST;
							} else if (null == m_ManagerJNI) {
								chWg = RET_ERR_NORMAL;
							} else {
								int iE = m_ManagerJNI.nativeStrmDec(iDecodeCh,  
										m_abtBufVideo,  
										32 + iOffSet,
										iQueueSize,
										byFrameType, 
										iWidthSize, 
										iHeightSize, 
										0, 
										0, 
										byCodecType);

								if (0 < iE) {
									m_iFPS++;
									chWg = iQueCh;
								} else {
									m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
									chWg = RET_ERR_SKIP_FAST;
								}
							}
						}
						if (15 == iDecodeCh) {
							Log.d(TAG, "StrmDec iDecodeCh = " + iDecodeCh + " iSize = " + iQueueSize + " >>");
						}
					}
					// Live entries are consumed whatever the decode result.
					m_aiVideoGravity[iQueCh]--;
					m_QueueVideoMng.outQue();
					if (m_lTimeNow / 1000 != m_iFPSTimeOld / 1000) {
						Log.d(TAG, "popItx Decode FPS = " + m_iFPS + " m_iFPSRecv = " + m_iFPSRecv);
						m_iFPSOld = m_iFPS;
						m_iFPSTimeOld = m_lTimeNow;
						m_iFPS = 0;
						m_iFPSRecv = 0;
					}
					return chWg;
				}

				// Playback; connect modes other than 1 and 2 skip both blocks and return -1 with
				// the entry kept.
				if (2 == m_iConnectMode) {
					byte byDirection = m_abtBufVideo[iOffSet + 15];
					byte bySpeed = m_abtBufVideo[iOffSet + 16];
					if ((m_iPlayDirection != byDirection) || (m_iPlaySpeed != bySpeed)) {
						m_iPlayDirection = byDirection;
						m_iPlaySpeed = bySpeed;
						m_lTimeStart = 0;
						m_lVideoTimeStart = 0;
					}
					long iInTime = (iTime * 1000L) + sMilli;
					// Starts at 8 because speed 4 leaves it unchanged; speeds outside 1..7 return
					// -1.
					int timebase = 8;

					switch (bySpeed) {
					case 1:
						timebase = 1;
						break;
					case 2:
						timebase = 2;
						break;
					case 3:
						timebase = 4;
						break;
					case 4:
						break;
					case 5:
						timebase = 16;
						break;
					case 6:
						timebase = 32;
						break;
					case 7:
						timebase = 64;
						break;
					default:
						return RET_ERR_NORMAL;
					}

					// First frame after a reset anchors both clocks.
					if ((0 == m_lTimeStart) || (0 == m_lVideoTimeStart)) {
						m_lTimeStart = m_lTimeNow;
						m_lVideoTimeStart = iInTime;
						Log.d(TAG, "Init Time //////////////////////////////////////////////");
					}

					// Stop requests a clear and returns -1 below.
					if (byDirection == 0) // 0 = Stop
					{
						RequestBufClear();
					} else {
						int iPlayTime;
						int iScanTime;
						// Offset in stream time divided by the factor, compared with wall time
						// elapsed.
						if (byDirection == 1) {
							iPlayTime = (int) (m_lTimeNow - m_lTimeStart);
							iScanTime = (int) (iInTime - m_lVideoTimeStart) / timebase;
						} else if (byDirection == 2) {
							iPlayTime = (int) (m_lTimeNow - m_lTimeStart);
							iScanTime = (int) (m_lVideoTimeStart - iInTime) / timebase;
						} else {
							iPlayTime = 0;
							iScanTime = 0;
						}

						// Within 10 s of sync: a due frame is handled, one not yet due waits 1 ms.
						if (10000 >= Math.abs(iPlayTime - iScanTime)) {
							if (iPlayTime > iScanTime) {
								if (VOPType.VOP_TYPE_I.ordinal() == byFrameType) {
									m_aiVideoGOP[iQueCh] = 0;
									m_abSeqFlag[iQueCh] = FRM_SEQ;
								} else {
									if (byTermCount != (m_aiVideoGOP[iQueCh]+1)) {
										m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
										m_aiVideoGOP[iQueCh] = 0;
									} else {
										m_aiVideoGOP[iQueCh] = byTermCount;
									}
								}
								if (null != m_ManagerJNI && VOPType.VOP_TYPE_I.ordinal() == byFrameType) {
									m_abSeqFlag[iQueCh] = FRM_SEQ;
								}
								if ((m_aiImageWidth[iQueCh] != sWidth)
										|| (m_aiImageHeight[iQueCh] != sHeight)) {
									if (VOPType.VOP_TYPE_I.ordinal() != byFrameType) {
										m_aiVideoGravity[iQueCh]--;
										m_QueueVideoMng.outQue();
										return RET_ERR_SKIP_FAST;
									}
									m_aiImageWidth[iQueCh] = sWidth;
									m_aiImageHeight[iQueCh] = sHeight;
								}
								if (VOPType.VOP_TYPE_I.ordinal() == byFrameType) {
									m_abSeqFlag[iQueCh] = FRM_SEQ;
									int iE = m_ManagerJNI.nativeStrmDec(iDecodeCh, m_abtBufVideo, iOffSet + 32, iQueueSize, byFrameType,
											iWidthSize, iHeightSize, 0, 0, byCodecType);
									if (0 < iE) {
										m_iFPS++;
										chWg = iQueCh;
									} else {
										m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
										chWg = RET_ERR_SKIP_FAST;
									}
								} else {
									if (FRM_SEQ != m_abSeqFlag[iQueCh]) {
										m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
										chWg = RET_ERR_SKIP_FAST;
									} else if (null == m_ManagerJNI) {
										chWg = RET_ERR_NORMAL;
									} else {
										int iE = m_ManagerJNI.nativeStrmDec(iDecodeCh, m_abtBufVideo, 32 + iOffSet, iQueueSize, byFrameType,
												iWidthSize, iHeightSize, 0, 0, byCodecType);
										if (0 < iE) {
											m_iFPS++;
											chWg = iQueCh;
										} else {
											m_abSeqFlag[iQueCh] = FRM_SEQ_NONE;
											chWg = RET_ERR_SKIP_FAST;
										}
									}
								}
								// Seconds go into both lTimeSec and m_lVideoTimeCurrent; with
								// m_iConnectMode 2 the first branch below runs.
								long lTimeSec = m_lVideoTimeCurrent = iInTime / 1000;
								m_iVideoTimeCurrentMilli = sMilli;
								if (2 == m_iConnectMode) {
									m_ManagerNetwork.SetAudioPlayTime(iInTime);
									SetDisplayTime(m_lVideoTimeCurrent, sMilli, byDirection == 1, false);
								} else {
									SetDisplayTime(lTimeSec, sMilli, true, false);
								}
								m_aiVideoGravity[iQueCh]--;
								m_QueueVideoMng.outQue();
								if (m_lTimeNow / 1000 != m_iFPSTimeOld / 1000) {
									Log.d(TAG, "popItx Decode FPS = " + m_iFPS + " m_iFPSRecv = " + m_iFPSRecv);
									m_iFPSOld = m_iFPS;
									m_iFPSTimeOld = m_lTimeNow;
									m_iFPS = 0;
									m_iFPSRecv = 0;
								}
								return chWg;
							}
							// Not due: sleep 1 ms and return -1 with the entry kept, so the caller
							// can poll again.
							try {
								Thread.sleep(1);
								return RET_ERR_NORMAL;
							} catch (InterruptedException e) {
								e.printStackTrace();
								return RET_ERR_NORMAL;
							}
						}
						// more than 10 seconds out of sync: drop the frame and restart the clock
						m_lTimeStart = 0;
						m_lVideoTimeStart = 0;
						m_aiVideoGravity[iQueCh]--;
						m_QueueVideoMng.outQue();
					}
					// Reached after stop or after a frame more than 10 s out of sync was discarded
					// and the clock reset.
					return RET_ERR_NORMAL;
				}
			} else {
				// Negative offset in this model only logs.
				Log.d(TAG, "popItx() : offset Miss \n");
			}
		}

		return RET_ERR_NORMAL;
	}

	/**
	 * Turns seconds plus milliseconds into calendar fields and sends them to setDispTime, at most
	 * once per changed seconds value. When direction is true, steps of up to 2 s backwards are
	 * ignored; when false, steps of up to 2 s forwards.
	 */
	public void SetDisplayTime(long iTime, int sMilli, boolean direction, boolean useUtc) {

		// Repeating the last seconds value does nothing, even with different milliseconds.
		if (m_iRecvImageTime != iTime) {
			// ignore small steps against the play direction
			if (!((direction) ? ((2 >= Math.abs(m_iRecvImageTime - iTime)) && (m_iRecvImageTime >= iTime)) : ((2 >= Math.abs(m_iRecvImageTime - iTime)) && (m_iRecvImageTime <= iTime)))) {

				// Example with direction true and last value 100: 99 or 98 is ignored, while 97 or
				// 101 is shown; with direction false, 101 or 102 is ignored.
				m_iRecvImageTime = iTime;
				// iTime is a long, so seconds times 1000 cannot overflow here.
				iTime *= 1000;
				iTime += sMilli;
				TimeZone utc;
				// UTC when asked, otherwise the device's default zone.
				if (useUtc) {
					utc = TimeZone.getTimeZone("UTC");
				} else {
					utc = TimeZone.getDefault();
				}
				Calendar calendar = Calendar.getInstance(utc);
				calendar.setTimeInMillis(iTime);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				int date = calendar.get(Calendar.DATE);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				int second = calendar.get(Calendar.SECOND);
				m_ManagerNetwork.setDispTime(year, month, date, hour, minute, second);

			}
		}

	}

	/**
	 * Creates the shared queue and buffer on first use, then asks getInQue for a write offset of
	 * iWriteSize bytes and refuses it when the channel's backlog has reached the cap for the
	 * current quad mode. Returns the offset or RET_ERR_NORMAL; nothing is committed here.
	 */
	private int reqVideoBuf(int ch, int iWriteSize) {
		int TBufPos = RET_ERR_NORMAL;

		if (null == m_QueueVideoMng) {
			// The queue and its byte array are created together and share m_iVideoBufSize.
			m_QueueVideoMng = new BufQueMng(m_iVideoBufSize);
			m_abtBufVideo = new byte[m_iVideoBufSize];
		}

		// getInQue may move the write position to 0 when it wraps, even if the cap below then
		// refuses the space.
		TBufPos = m_QueueVideoMng.getInQue(iWriteSize); // 이번에 받은 buff를 대입할 offset값

		if (TBufPos >= 0) {
			// queued frame limit per channel depends on the split mode
			int guageCount;
			// The cap is 60 for QUAD_MODE_1 and QUAD_MODE_2, 32 for QUAD_MODE_4, 16 for
			// QUAD_MODE_8 and QUAD_MODE_16, otherwise 128. Example: in QUAD_MODE_4 a channel with
			// 32 queued entries gets no space.
			switch (m_ManagerNetwork.m_dvrLive.m_QuadMode) {
				case DvrQuad.QUAD_MODE_1: guageCount = 60; break;
				case DvrQuad.QUAD_MODE_2: guageCount = 60; break;
				case DvrQuad.QUAD_MODE_4: guageCount = 32; break;
				case DvrQuad.QUAD_MODE_8: guageCount = 16; break;
				case DvrQuad.QUAD_MODE_16: guageCount = 16; break;
				default:guageCount = 128;break;
			}
			if(guageCount <= m_aiVideoGravity[ch]) {
				TBufPos = RET_ERR_NORMAL;
			}
		}
		else {
			// A refused reservation is only logged; the callers apply their own failure timers.
			Log.d(TAG, "reqVideoBuf() : getInQue full "
					+ m_aiVideoGravity[ch]);
		}

		return TBufPos;
	}

	/**
	 * Reserves space in a channel's playback queue, creating it on first use at half the shared
	 * size, and refuses it when backlog plus port exceeds 65. Returns the offset or
	 * RET_ERR_NORMAL.
	 */
	public int reqVideoBufPB(int ch, int iWriteSize, int port, boolean bLog) {
		int TBufPos = RET_ERR_NORMAL;
		int iDivide = 2;
		// Out-of-range channels are refused before any array access.
		if (ch < 0 || ch >= VIDEO_MAX_CH) {
			return RET_ERR_NORMAL;
		}
		int iGravity = m_aiVideoGravity[ch];

		// Creating a playback queue drops the shared queue and buffer, so shared-queue pops return
		// -1 until reqVideoBuf recreates them.
		if (null == m_aQueueVideoMng[ch]) {
			m_QueueVideoMng = null;
			m_abtBufVideo = null;

			// Example: m_iVideoBufSize 4 000 000 gives each playback channel 2 000 000 bytes.
			int QUE_DIVIDE = m_iVideoBufSize / iDivide;
			m_aQueueVideoMng[ch] = new BufQueMng(QUE_DIVIDE);
			m_abtBufVideoVod[ch] = new byte[QUE_DIVIDE];
		}

		TBufPos = m_aQueueVideoMng[ch].getInQue(iWriteSize); // 이번에 받은 buff를 대입할 offset값

		if (TBufPos >= 0) {
	
			if (bLog) {
				Log.d(TAG, "reqVideoBuf() : VideoGravity Ch = " + ch + " " + iGravity + "  " + port);
			}

			// Example: port 16 and 50 queued entries give 66, above 65, so the write is refused.
			if ((64 + 1) < iGravity + port)// [큰 차이로 벌어진 영상은 허용하지않음]
			{
				TBufPos = RET_ERR_NORMAL;
			}
		}

		return TBufPos;
	}

	/**
	 * Reserves space in a channel's playback queue sized to the full m_iVideoBufSize, without
	 * touching the shared queue, and refuses it once 50 entries are queued.
	 */
	public int reqVideoBufFocusPB(int ch, int iWriteSize) {
		int TBufPos = RET_ERR_NORMAL;
		int iDivide = 1;

		if (ch < 0 || ch >= VIDEO_MAX_CH) {
			return RET_ERR_NORMAL;
		}

		if (null == m_aQueueVideoMng[ch]) {
			m_aQueueVideoMng[ch] = new BufQueMng(m_iVideoBufSize / iDivide);
			m_abtBufVideoVod[ch] = new byte[m_iVideoBufSize / iDivide];
		}

		TBufPos = m_aQueueVideoMng[ch].getInQue(iWriteSize); // 이번에 받은 buff를 대입할 offset값

		if (TBufPos >= 0) {
			// At 50 or more queued entries the reservation is refused and logged.
			if ((50) <= m_aiVideoGravity[ch])// [큰 차이로 벌어진 영상은 허용하지않음]
			{
				Log.d(TAG, "reqVideoBuf() : VideoGravity full " + m_aiVideoGravity[ch]);
				TBufPos = RET_ERR_NORMAL;
			}
		}

		return TBufPos;
	}

	/**
	 * Null before the first reqVideoBuf and after reqVideoBufPB or VideoQueueQuit.
	 */
	public byte[] getVideoBuf() {
		return m_abtBufVideo;
	}

	/**
	 * Returns where a frame of header plus payload bytes would go in the shared buffer, without
	 * committing it. getInQue is asked again so a result that moved the write position on wrap is
	 * confirmed.
	 */
	public int getVideoBufWritePos(int ch, int iWriteHeader, int iWriteSize) {
		int iSize = iWriteHeader + iWriteSize;
		int TMPBufPos = RET_ERR_NORMAL;

		if (ch < 0 || ch >= VIDEO_MAX_CH) {
			return RET_ERR_NORMAL;
		}

		TMPBufPos = reqVideoBuf(ch, iSize);

		if (null == m_QueueVideoMng) {
			return RET_ERR_NORMAL;
		}

		if (TMPBufPos >= 0) {
			// A mismatch means the reservation did not hold; -1 is returned and nothing is
			// written.
			if (TMPBufPos == m_QueueVideoMng.getInQue(iSize)) {
				return TMPBufPos;
			} else {
				return RET_ERR_NORMAL;
			}
		} else {
			return RET_ERR_NORMAL;
		}
	}
	
	/**
	 * Copies only the header into the shared buffer and commits header plus payload size; the
	 * bytes after the header are committed as whatever the buffer already holds at that offset.
	 */
	public boolean setVideoBufHeader(byte[] bData, int iWriteHeader,
			int iWriteSize) {
		byte byChannel = bData[0];
		if (byChannel < 0 || byChannel >= VIDEO_MAX_CH) {
			return false;
		}

		// Counted before the reservation, so refused frames also raise the receive count.
		m_iFPSRecv++;

		int iSize = iWriteHeader + iWriteSize;
		int TBufPos = RET_ERR_NORMAL;

		TBufPos = reqVideoBuf(byChannel, iSize);

		if (null == m_QueueVideoMng) {
			return false;
		}

		if (TBufPos >= 0) {

			// The second getInQue must return the same offset as reqVideoBuf; only then are bytes
			// written.
			if (TBufPos == m_QueueVideoMng.getInQue(iSize)) {
				System.arraycopy(bData, 0, m_abtBufVideo, TBufPos, iWriteHeader);
			} else {

				return false;
			}
		} else {
			return false;
		}

		// The count rises before inQue commits the entry, and both happen only after the copy.
		m_aiVideoGravity[byChannel]++;

		m_QueueVideoMng.inQue(iSize);

		return true;
	}
	
	/**
	 * Writes one frame into the shared queue: header at the reserved offset, payload at offset
	 * plus 32, and commits header plus payload length. Pops take the payload size as the total
	 * minus 32, so the two agree only for a 32-byte header.
	 */
	public boolean setVideoBuf(byte[] bData, int iWriteHeader, byte[] bData2, int iWriteNalOffset, int iWriteNalSize1) {
		byte byChannel = bData[0];
		if (byChannel < 0 || byChannel >= VIDEO_MAX_CH) {
			return false;
		}

		m_iFPSRecv++;

		// Total bytes reserved and committed for this entry.
		int iSize = iWriteHeader + iWriteNalSize1;
		int TBufPos = RET_ERR_NORMAL;

		TBufPos = reqVideoBuf(byChannel, iSize);

		if (null == m_QueueVideoMng) {
			return false;
		}

		if (TBufPos >= 0) {

			if (TBufPos == m_QueueVideoMng.getInQue(iSize)) {
				// The payload is copied first and the header second, both at fixed places in the
				// entry.
				if (iWriteNalSize1 > 0) {
					System.arraycopy(bData2, iWriteNalOffset, m_abtBufVideo,
							TBufPos + 32,
							iWriteNalSize1);
				}
				
				if (iWriteHeader > 0) {
					System.arraycopy(bData, 0, m_abtBufVideo, TBufPos,
							iWriteHeader);
				}
			} else {
				Log.d(TAG, "setVideoBuf : que offset is not matching");
				return false;
			}
		} else {
			Log.d(TAG, "setVideoBuf : reqVideoBuf Offset zero");
			// The first refused reservation starts the timer; after 1 s every further refusal
			// requests a clear until a successful write resets the timer.
			if (0 == m_lQueueErrorTime) {
				m_lQueueErrorTime = System.currentTimeMillis();
			}
			if (1000 < (System.currentTimeMillis() - m_lQueueErrorTime)) {
				RequestBufClear();
			}
			return false;
		}

		m_aiVideoGravity[byChannel]++;

		m_QueueVideoMng.inQue(iSize);
		// A successful write ends any failure run.
		m_lQueueErrorTime = 0;
		return true;
	}

	/**
	 * Same as the single-part setVideoBuf but with three payload parts placed one after another
	 * from offset 32. Here a clear is requested after 10 s of refusals, and the timer then
	 * restarts.
	 */
	public boolean setVideoBuf(byte[] bData, int iWriteHeader, byte[] bData2,
			int iWriteNalOffset, int iWriteNalSize1, byte[] bData3,
			int iWriteynal, int iWriteNalSize2, byte[] bData4, int iWriteAnal,
			int iWriteNalSize3) {

		byte byChannel = bData[0];
		if (byChannel < 0 || byChannel >= VIDEO_MAX_CH) {
			return false;
		}

		m_iFPSRecv++;

		// The four lengths together are reserved and committed; parts of length 0 are skipped but
		// still count as 0.
		int iSize = iWriteHeader + iWriteNalSize1 + iWriteNalSize2
				+ iWriteNalSize3;
		int TBufPos = RET_ERR_NORMAL;

		TBufPos = reqVideoBuf(byChannel, iSize);

		if (null == m_QueueVideoMng) {
			return false;
		}

		if (TBufPos >= 0) {
			if (TBufPos == m_QueueVideoMng.getInQue(iSize)) {
				// NAL parts are written back to back after the 32 byte header
				int pos = 0;

				// The header is written first here, then the parts.
				if (iWriteHeader > 0) {
					System.arraycopy(bData, 0, m_abtBufVideo,
							TBufPos, iWriteHeader);
				}

				// Example: parts of 10, 200 and 0 bytes land at +32, +42 and nothing, for an entry
				// of 32 + 210 bytes.
				if (iWriteNalSize1 > 0) {
					System.arraycopy(bData2, iWriteNalOffset, m_abtBufVideo, 
							TBufPos + 32 + pos,
							iWriteNalSize1);
					pos += iWriteNalSize1;
				}

				if (iWriteNalSize2 > 0) {
					System.arraycopy(bData3, iWriteynal, m_abtBufVideo, 
							TBufPos + 32 + pos,
									iWriteNalSize2);

					pos += iWriteNalSize2;
				}
				if (iWriteNalSize3 > 0) {
					System.arraycopy(bData4, iWriteAnal, m_abtBufVideo, 
							TBufPos + 32 + pos,
									iWriteNalSize3);
				}

			} else {
				Log.d(TAG, "setVideoBuf : que offset is not matching");

				return false;
			}
		} else {

			Log.d(TAG, "setVideoBuf : reqVideoBuf Offset zero");

			if (0 == m_lQueueErrorTime) {
				m_lQueueErrorTime = System.currentTimeMillis();
			}
			// Unlike the single-part version, the timer is reset after the request, so the next
			// request needs another 10 s.
			if ((10000 < (System.currentTimeMillis() - m_lQueueErrorTime))) {

				RequestBufClear();	
				m_lQueueErrorTime = 0;

			}
			return false;
		}

		m_aiVideoGravity[byChannel]++;

		m_QueueVideoMng.inQue(iSize);
		m_lQueueErrorTime = 0;

		return true;
	}

	/**
	 * Writes one frame into a channel's full-size playback queue (payload at +32, header at the
	 * start) and commits it. Unlike the shared writers it does not count received frames or keep a
	 * failure timer.
	 */
	public boolean setVideoBufFocusPB(byte[] bData, int iWriteHeader, byte[] bData2,
			int iWriteNalOffset, int iWriteNalSize1) {
		byte byChannel = bData[0];
		if (byChannel < 0 || byChannel >= VIDEO_MAX_CH) {
			return false;
		}

		int iSize = iWriteHeader + iWriteNalSize1;
		int TBufPos = 0;

		// The queue may be created by this call; a null check afterwards still guards the arrays.
		TBufPos = reqVideoBufFocusPB(byChannel, iSize);

		if (null == m_aQueueVideoMng[byChannel]) {
			return false;
		}

		if (TBufPos >= 0) {

			if (TBufPos == m_aQueueVideoMng[byChannel].getInQue(iSize)) {
				// Both copies go into this channel's own byte array, at offsets from this
				// channel's queue.
				System.arraycopy(bData2,
						iWriteNalOffset,
						m_abtBufVideoVod[byChannel],
						TBufPos + 32,
						iWriteNalSize1);

				System.arraycopy(bData, 0, m_abtBufVideoVod[byChannel],
						TBufPos, iWriteHeader);

				// The count rises only after both copies succeed.
				m_aiVideoGravity[byChannel]++;

				m_aQueueVideoMng[byChannel].inQue(iSize);

				return true;
			} else {

				return false;
			}
		}

		return false;
	}

	/**
	 * Writes a frame of up to three payload parts into a channel's half-size playback queue,
	 * subject to the backlog-plus-port cap of reqVideoBufPB.
	 */
	public boolean setVideoBufPB(byte[] bData, int iWriteHeader, byte[] bData2,
			int iWriteNalOffset, int iWriteNalSize1, byte[] bData3,
			int iWriteynal, int iWriteNalSize2, byte[] bData4, int iWriteAnal,
			int iWriteNalSize3, int port) {

		byte byChannel = bData[0];
		if (byChannel < 0 || byChannel >= VIDEO_MAX_CH) {
			return false;
		}

		int iSize = iWriteHeader + iWriteNalSize1 + iWriteNalSize2
				+ iWriteNalSize3;
		int TBufPos = RET_ERR_NORMAL;

		// Logging is off for these writes.
		TBufPos = reqVideoBufPB(byChannel, iSize, port, false);

		if (null == m_aQueueVideoMng[byChannel]) {
			return false;
		}

		if (TBufPos >= 0) {

			if (TBufPos == m_aQueueVideoMng[byChannel].getInQue(iSize)) {
				int pos = 0;

				// The header is copied even when iWriteHeader is 0, which copies nothing.
				System.arraycopy(bData, 0, m_abtBufVideoVod[byChannel],
						TBufPos, iWriteHeader);

				if (iWriteNalSize1 > 0) {
					System.arraycopy(bData2,iWriteNalOffset,m_abtBufVideoVod[byChannel], 
							TBufPos + 32 + pos, iWriteNalSize1);
					pos += iWriteNalSize1;
				}

				if (iWriteNalSize2 > 0) {
					System.arraycopy(bData3, iWriteynal, m_abtBufVideoVod[byChannel], 
							TBufPos + 32 + pos,
									iWriteNalSize2);

					pos += iWriteNalSize2;
				}
				if (iWriteNalSize3 > 0) {
					System.arraycopy(bData4, iWriteAnal, m_abtBufVideoVod[byChannel], 
							TBufPos + 32 + pos,
									iWriteNalSize3);
				}

			} else {
				return false;
			}
		} else {
			return false;
		}

		// The count and the commit happen only after all parts are in place.
		m_aiVideoGravity[byChannel]++;

		m_aQueueVideoMng[byChannel].inQue(iSize);

		return true;
	}

	/**
	 * Single-payload form of setVideoBufPB with the same cap and layout.
	 */
	public boolean setVideoBufPB(byte[] bData, int iWriteHeader, byte[] bData2,
			int iWriteNalOffset, int iWriteNalSize1, int port) {

		byte byChannel = bData[0];
		if (byChannel < 0 || byChannel >= VIDEO_MAX_CH) {
			return false;
		}

		int iSize = iWriteHeader + iWriteNalSize1;
		int TBufPos = 0;

		TBufPos = reqVideoBufPB(byChannel, iSize, port, false);

		if (null == m_aQueueVideoMng[byChannel]) {
			return false;
		}

		if (TBufPos >= 0) {

			if (TBufPos == m_aQueueVideoMng[byChannel].getInQue(iSize)) {
				System.arraycopy(bData2,
						iWriteNalOffset,
						m_abtBufVideoVod[byChannel],
						TBufPos + 32,
						iWriteNalSize1);
				System.arraycopy(bData, 0, m_abtBufVideoVod[byChannel],
						TBufPos, iWriteHeader);

				m_aiVideoGravity[byChannel]++;
				m_aQueueVideoMng[byChannel].inQue(iSize);

				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * Only sets the flag; the queues are emptied by the next PopOne, which also returns
	 * RET_ERR_SKIP_FAST for that call.
	 */
	public void RequestBufClear() {
		m_ReqBufClear = true;
	}

	/** Whether a clear asked for by RequestBufClear still waits for the next PopOne. */
	public boolean IsBufClearPending() {
		return m_ReqBufClear;
	}

	/**
	 * Works only in connect mode 2: empties the whole shared queue and this channel's playback
	 * queue, zeroes this channel's count, flag and times, and resets both shared anchors.
	 */
	public void VideoBufClearCh(int ch) {
		if (2 == m_iConnectMode) {
			if (null != m_QueueVideoMng) {
				m_QueueVideoMng.setClear();
			}
			if (null != m_aQueueVideoMng[ch]) {
				m_aQueueVideoMng[ch].setClear();
			}
			m_aiVideoGravity[ch] = 0;
			m_abSeqFlag[ch] = FRM_SEQ_NONE;
			m_aiVideoTime[ch] = 0;
			m_alVideoTimeStart[ch] = 0L;
			m_alVideoTimeCurrent[ch] = 0;
			m_lTimeStart = 0L;
			m_lVideoTimeStart = 0L;
		}
	}

	/**
	 * Empties every queue and per-channel counter in connect mode 1 or 2; in any other mode
	 * nothing changes. PopOne clears m_ReqBufClear after calling it either way.
	 */
	public void VideoBufClear() {
		// The live branch also refreshes m_lTimeNow; both branches reset the sequence counters and
		// the playback anchors.
		if (1 == m_iConnectMode) {
			
			if (null != m_QueueVideoMng) {
				m_QueueVideoMng.setClear();
			}

			m_lTimeStart = 0L;
			m_lVideoTimeStart = 0L;
			
			for (int i = 0; i < VIDEO_MAX_CH; i++) {
				if (null != m_aQueueVideoMng[i]) {
					m_aQueueVideoMng[i].setClear();
				}
				m_aiVideoGravity[i] = 0;
				m_abSeqFlag[i] = FRM_SEQ_NONE;
				m_aiVideoTime[i] = 0;
				m_alVideoTimeStart[i] = 0L;
				m_alVideoTimeCurrent[i] = 0;
				m_aiVideoGOP[i] = 0;
			}
			m_lTimeNow = System.currentTimeMillis();
		} else if (2 == m_iConnectMode) {
			
			if (null != m_QueueVideoMng) {
				m_QueueVideoMng.setClear();
			}

			for (int i = 0; i < VIDEO_MAX_CH; i++) {
				if (null != m_aQueueVideoMng[i])
					m_aQueueVideoMng[i].setClear();

				m_aiVideoGravity[i] = 0;
				m_abSeqFlag[i] = FRM_SEQ_NONE;
				m_aiVideoTime[i] = 0;
				m_alVideoTimeStart[i] = 0L;
				m_alVideoTimeCurrent[i] = 0;
				m_aiVideoGOP[i] = 0;
			}
			m_lTimeStart = 0;
			m_lVideoTimeStart = 0;
			Log.d(TAG, "DecVideoQue : bufClear DvrLive.DVRMSG_VOD_VIDEO == m_iConnectType ");
		}
	}

	/**
	 * quit drops the queue's bookkeeping arrays and the reference is nulled right after, so the
	 * next shared write recreates the queue; the playback queues are left untouched.
	 */
	public void VideoQueueQuit() {

		if (null != m_QueueVideoMng) {
			m_QueueVideoMng.quit();
		}
		m_QueueVideoMng = null;

		if (null != m_ManagerJNI) {
			m_ManagerJNI.CloseCodecHW();
		}
	}

	/**
	 * Model 2 returns the channel's time in milliseconds; other models return the shared value in
	 * whole seconds, as set by the pops.
	 */
	public long GetCurrentQueueTime(int ch) {
		if (2 == m_ModelType) {
			return m_alVideoTimeCurrent[ch];
		}

		return m_lVideoTimeCurrent;
	}

	/**
	 * Returns the shared milliseconds field whatever ch is.
	 */
	public int GetCurrentQueueMsec(int ch) {

		return m_iVideoTimeCurrentMilli;
	}

	/**
	 * Tracks entries over an external byte array of m_bufSize bytes: each entry is one contiguous
	 * range, placed at the write position or wrapped to 0, never split. Up to 128 committed
	 * entries are read back in insertion order.
	 */
	private class BufQueMng {

		/**
		 * Fixed by DEC_QUE_COUNT; a full ring of slots refuses writes even with bytes free.
		 */
		private final int QUE_MAX_COUNT = DEC_QUE_COUNT;

		private int m_bufSize = 0;

		/**
		 * m_bufInPos is the next write offset; m_bufOutPos is the end of the last removed entry,
		 * so unread data lies from there up to m_bufInPos, wrapping when m_bufInPos is smaller.
		 */
		private int m_bufInPos = 0; // CurrentWPos
		private int m_bufOutPos = 0; // CurrentRPos

		private int m_iDataSize[] = new int[QUE_MAX_COUNT];
		private int m_iDataPos[] = new int[QUE_MAX_COUNT];
		/**
		 * Public so pops can count occupied slots for logging.
		 */
		public boolean m_isUse[] = new boolean[QUE_MAX_COUNT];

		/**
		 * Slot the next commit will use; it advances only in inQue.
		 */
		public int m_inQueID = 0;
		private int m_outQueID = 0;

		/**
		 * iVideoSize must match the byte array paired with this queue; only offsets and sizes are
		 * kept here.
		 */
		public BufQueMng(int iVideoSize) { 

			for (int i = 0; i < QUE_MAX_COUNT; i++) {
				m_iDataSize[i] = 0;
				m_iDataPos[i] = 0;
				m_isUse[i] = false;
			}
			m_inQueID = 0;
			m_outQueID = 0;
			m_bufSize = iVideoSize;
								
			m_bufInPos = 0;
			m_bufOutPos = 0;
		}

		/**
		 * After quit any further call would index a null array, so the owner discards the queue
		 * immediately.
		 */
		private void quit() {

			m_iDataSize = null;
			m_iDataPos = null;
			m_isUse = null;
		}

		// < 0 이면 에러 발생
		private int getInQue(int iSize) {
			// Returns the offset where iSize bytes can go, or -1 when the next slot is still
			// occupied or no free range fits. The only state it changes is moving the write
			// position to 0 on wrap.
			int iReturn = -1;

			// The next slot still holds an unread entry, meaning all 128 slots are in use.
			if (m_isUse[m_inQueID] == true) {
				return -1;
			}

			// Write position at or after the read position: free space is the tail up to m_bufSize
			// and the head before m_bufOutPos. Example: size 1000, in 900, out 300, request 200
			// wraps to 0; request 300 fails because 300 is not below 300.
			if (m_bufInPos >= m_bufOutPos) {
				if ((m_bufInPos + iSize) >= m_bufSize) {

					// wrap to the buffer start if the data fits before the read position
					if (iSize >= m_bufOutPos)
					{
						return -1;
					} else {

						iReturn = 0;
						m_bufInPos = 0;
						return iReturn;
					}
				}
			} else {
				// After a wrap the free range is from m_bufInPos up to m_bufOutPos; the strict
				// test keeps a gap so equal positions still mean an empty buffer. Example: in 100,
				// out 300, request 199 fits, request 200 fails.
				if ((m_bufInPos + iSize) >= m_bufOutPos) {
					return -1;
				}
			}

			iReturn = m_bufInPos;

			return iReturn;
		}

		/**
		 * Commits the range just returned by getInQue for the same size; no other queue call may
		 * come between the two.
		 */
		private int inQue(int iSize) {
			int iReturn = -1;

			if (m_isUse[m_inQueID] == true) {
				return -1;
			}

			// The entry is recorded at the current write position before that position advances.
			m_iDataPos[m_inQueID] = m_bufInPos;
			m_iDataSize[m_inQueID] = iSize;

			// After getInQue's wrap the write position is already 0 and below the read position,
			// so the fitting branch applies and the entry stays at 0.
			if (m_bufInPos >= m_bufOutPos) {
				if ((m_bufInPos + iSize) < m_bufSize) {
					m_bufInPos += iSize;
				} else {
					m_iDataPos[m_inQueID] = 0;
					m_bufInPos = iSize;
				}
			} else {
				if ((m_bufInPos + iSize) < m_bufOutPos) {
					m_bufInPos += iSize;
				} else {
					m_iDataPos[m_inQueID] = 0;
					m_bufInPos = iSize;
				}
			}

			// Marks the slot unread and advances the slot id circularly from 127 back to 0.
			m_isUse[m_inQueID] = true;
			m_inQueID++;
			if (m_inQueID >= QUE_MAX_COUNT) {
				m_inQueID = 0;
			}

			return iReturn;
		}

		/**
		 * Returns the id of the oldest unread slot, or -1 when it is empty; the pops call this
		 * before reading position and size.
		 */
		private int getOutQue() {
			int iReturn = -1;
			if (m_isUse[m_outQueID] == false) {
				return iReturn;
			}
			iReturn = m_outQueID;
			return iReturn;
		}

		/**
		 * Position and size are valid only while getOutQue reports the slot in use.
		 */
		private int getOutQuePos() {
			return m_iDataPos[m_outQueID];
		}

		private int getOutQueSize() {
			return m_iDataSize[m_outQueID];
		}

		/**
		 * Releases the oldest entry and moves to the next slot; the pops call it only after
		 * getOutQue has returned a slot.
		 */
		private int outQue() {
			if (m_isUse[m_outQueID] == true) {
				// Example: an entry at 400 of 120 bytes sets the read position to 520, freeing the
				// space before it for writers.
				m_bufOutPos = m_iDataPos[m_outQueID] + m_iDataSize[m_outQueID];
				m_isUse[m_outQueID] = false;
				m_iDataPos[m_outQueID] = 0;
				m_iDataSize[m_outQueID] = 0;
				m_outQueID++;

				if (m_outQueID >= QUE_MAX_COUNT) {
					m_outQueID = 0;
				}
			} else {
				m_outQueID = -1;
			}

			return m_outQueID;
		}

		/**
		 * Drops every entry and both positions; the byte array keeps its old contents, which are
		 * overwritten by later writes.
		 */
		private void setClear() {
			for (int i = 0; i < QUE_MAX_COUNT; i++) {
				m_iDataSize[i] = 0;
				m_iDataPos[i] = 0;
				m_isUse[i] = false;
			}
			m_inQueID = 0;
			m_outQueID = 0;
			m_bufInPos = 0;
			m_bufOutPos = 0;

		}

	}

	// picks the playback channel whose next frame is earliest (forward) or latest (reverse)
	private int getChannelVodChannel(int direction, int port, boolean bLog) {
		// Sentinel extremes so the first readable frame always wins; byChannel stays -1 when no
		// channel qualifies.
		long iMinTime = Long.MAX_VALUE;
		long iMaxTime = Long.MIN_VALUE;
		String buff = "";

		byte byChannel = -1;

		// Scans channels 0 to port minus 1, while the pops accept a channel byte equal to port.
		for (int i = 0; i < port; i++) {
			if (null != m_aQueueVideoMng[i]) {

				buff = buff + m_aiVideoGravity[i] + " , ";

				if (m_aQueueVideoMng[i].getOutQue() >= 0) {
					int offset = m_aQueueVideoMng[i].getOutQuePos();
					int iSize = m_aQueueVideoMng[i].getOutQueSize();

					// Each readable entry gets the same bounds checks as the pops, and a failure
					// aborts the whole scan with -1.
					if (offset >= 0) {
						if (offset + iSize > m_iVideoBufSize) {
							Message msg = Message.obtain(
									m_ManagerNetwork.m_handler_err, 0,
									120, 1);
							m_ManagerNetwork.m_handler_err.sendMessage(msg);
							testRun = false;
							RequestBufClear();	
							return -1;
						}
						if (iSize < 0) {
							Message msg = Message.obtain(
									m_ManagerNetwork.m_handler_err, 0,
									120, 0);
							m_ManagerNetwork.m_handler_err.sendMessage(msg);
							testRun = false;
							RequestBufClear();	
							return -1;
						}

						byte byChannelVodChannel = m_abtBufVideoVod[i][offset
								+ 0];

						// The channel byte must equal the queue index; otherwise a clear is
						// requested and the scan stops.
						if ((0 > i) || (port < i) || (i != byChannelVodChannel)) {
							RequestBufClear();	
							return -1;
						}

						int iTime_1 = (m_abtBufVideoVod[byChannelVodChannel][offset
								+ 9 + 0] & 0xff) << 24;
						int iTime_2 = (m_abtBufVideoVod[byChannelVodChannel][offset
								+ 9 + 1] & 0xff) << 16;
						int iTime_3 = (m_abtBufVideoVod[byChannelVodChannel][offset
								+ 9 + 2] & 0xff) << 8;
						int iTime_4 = (m_abtBufVideoVod[byChannelVodChannel][offset
								+ 9 + 3] & 0xff);

						int iTime_5 = (m_abtBufVideoVod[byChannelVodChannel][offset
								+ 13 + 0] & 0xff) << 8;
						int iTime_6 = (m_abtBufVideoVod[byChannelVodChannel][offset
								+ 13 + 1] & 0xff);

						// The seconds and millisecond fields combine into one millisecond value
						// for the comparison.
						long lSec = (iTime_1 | iTime_2 | iTime_3 | iTime_4);
						long lTime = lSec * 1000L + (iTime_5 | iTime_6);

						// Direction 1 takes the earliest frame, any other value the latest; strict
						// comparisons keep the lowest channel on ties.
						if (1 == direction) {
							if (iMinTime > lTime) {
								byChannel = byChannelVodChannel;
								iMinTime = lTime;
							}
						} else {
							if (iMaxTime < lTime) {
								byChannel = byChannelVodChannel;
								iMaxTime = lTime;
							}
						}
					}
				}
			}
		}

		if (true == bLog) {
			TimeZone utc = TimeZone.getTimeZone("UTC");

			Calendar calendar = Calendar.getInstance(utc);

			calendar.setTimeInMillis(iMinTime);

			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int date = calendar.get(Calendar.DATE);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);
		}

		// Returns the chosen channel index, or -1 when no queue had a readable entry.
		return byChannel;
	}
}
