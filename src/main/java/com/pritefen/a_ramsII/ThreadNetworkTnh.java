/*
 * Receives one camera channel over RTSP through a native stream manager and routes each packet by
 * its first byte: 0 goes to video, anything else to audio. Video is either decoded in hardware
 * from a shared direct buffer or queued with its payload for software decoding, and each frame
 * gets a 32-byte queue header. Audio goes to a lazily created audio output thread. run() is the
 * thread body: it does one-time single-channel setup, connects the main or sub stream, then loops
 * until setQuit() sets m_isQuit, reconnecting whenever reqVideo() changes the main/sub choice. PTZ
 * and preset commands are sent as authenticated HTTP GET requests to the device's HTTP port.
 */
package com.pritefen.a_ramsII;

import android.media.AudioFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pritefen.a_ramsII.enums.CodecType;
import com.pritefen.a_ramsII.enums.VOPType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Base64;

public class ThreadNetworkTnh extends ThreadNetworkBase {

	private final String TAG = "ThreadNetworkTnh";
	/**
	 * Six bytes allocated in the constructor and printed by getAddressMac().
	 */
	private byte[] m_abtMacAddr;
	private final int RECVBUFSIZE = 0x100000;
	/**
	 * Both the length of the packet header that precedes the payload in incoming buffers and the
	 * length of the header built for m_QueueDecodeVideo.
	 */
	private final int SIZE_MAIN_HEADER = 32;
	byte[] m_abtRecvBuf;
	/**
	 * Bounds the channel search in reqAudio(), so only bit 0 of an audio mask can select a
	 * channel.
	 */
	private final int MAX_CH_CNT = 1;
	int m_iConnectMode;

	
	/**
	 * Milliseconds compared with the elapsed time in run() when the connect status is not
	 * ERR_NONE.
	 */
	private final int TNH_ALIVE_TIME = 10000;
	BufferedInputStream m_bufInStrm;
	int m_recvedSize;
	int m_recvSize;
	
	URL m_url;
	HttpURLConnection m_urlConn;
	StreamDec m_ManagerJNI;
	ManagerNetwork m_NetworkManager;
	/**
	 * RTSP path per stream: index 0 is the main stream and index 1 the sub stream; the index comes
	 * from m_bIsMainStream.
	 */
	String[] m_astrStreamPrefix;
	int m_pbCmd;
	/**
	 * Last PTZ move sent, which command 8 uses to choose the matching stop request; -1 after a
	 * stop.
	 */
	int m_CmdPTZ;
	/**
	 * Whole-second timestamp from the last SetDisplayTime() call that changed the display.
	 */
	long m_iRecvImageTime = 0;
	int m_iRecvFPS = 0;
	int m_iPage;
	int m_iOrientation;
	int m_iQuardMode;
	int m_iGOPID = 0;
	int m_iIOPID = 0;
	/**
	 * Audio channel chosen by reqAudio(), -1 when none; procStreamAudio() plays only channel 0.
	 */
	byte m_btAudioCh;
	
	int m_iDeviceSeries;
	
	private void reqSrcVideo(int lMskVideo) {
	}
	
	@Override
	public void reqSrcCmd(int iCmd)
	{
	}
	
	/**
	 * Pushes a date to the display only when the whole second changes, so repeated calls with
	 * lTime100 = 100 update it once; iMs only refines the millisecond value fed to the calendar.
	 */
	public void SetDisplayTime(int iPlayID, long lTime100, int iMs)
	{
		boolean bChanged = false;
		long lTime=0;
		// Milliseconds since the epoch, e.g. 12 s and 345 ms give 12345.
		lTime=lTime100*1000+iMs;
		Calendar calendar=null;
		int iYear = 0, iMonth = 0, iDay = 0, iHour = 0, iMinute = 0, iSec = 0;

		if ( m_iRecvImageTime != lTime100 )
		{
			calendar = Calendar.getInstance(TimeZone.getDefault());
			calendar.setTimeInMillis(lTime);
			// procStreamVideo() increments m_iRecvFPS per frame, so resetting it here makes it
			// count frames within one received second.
			m_iRecvFPS = 0;
			bChanged = true;

			iYear = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so +1 gives 1 to 12.
			iMonth = calendar.get(Calendar.MONTH) + 1;
			iDay = calendar.get(Calendar.DAY_OF_MONTH);
			iHour = calendar.get(Calendar.HOUR_OF_DAY);
			iMinute = calendar.get(Calendar.MINUTE);
			iSec = calendar.get(Calendar.SECOND);
					
			m_iRecvImageTime = lTime100;
			
		}

		if (bChanged == true)
			m_NetworkManager.setDispTime(iYear, iMonth, iDay, iHour, iMinute, iSec);
	}
	
	/**
	 * Header layout: byte 1 codec, byte 3 sample bits, bytes 4-7 little-endian sample rate, bytes
	 * 12-15 little-endian payload size; the payload starts at SIZE_MAIN_HEADER. Every packet is
	 * dropped while audio is off or m_btAudioCh is not 0.
	 */
	public void procStreamAudio(byte[] abtBuf) 
	{
		if (m_isAudioOn == false)
			return;
		
		byte iAudioCodec = abtBuf[1];
		int iSampleSize = abtBuf[3];
		int iSamplerate = abtBuf[4];
		// Little-endian assembly: bytes 0x40, 0x1F, 0, 0 give 0x1F40 = 8000.
		iSamplerate = iSamplerate & 0xff;	iSamplerate = iSamplerate | ((abtBuf[5]&0xff)<<8);
		iSamplerate = iSamplerate | ((abtBuf[6]&0xff)<<16);	iSamplerate = iSamplerate | ((abtBuf[7]&0xff)<<24);
		int iFrameSize = abtBuf[12];
		iFrameSize = iFrameSize & 0xff;	iFrameSize = iFrameSize | ((abtBuf[13]&0xff)<<8);
		iFrameSize = iFrameSize | ((abtBuf[14]&0xff)<<16);	iFrameSize = iFrameSize | ((abtBuf[15]&0xff)<<24);
		
		if ( m_btAudioCh == 0 )
		{
			if ( m_ThreadDecAudio == null )
			{
				int iCodecID = AudioFormat.ENCODING_PCM_16BIT;
				// 8-bit samples select PCM 8-bit; every other sample size uses 16-bit.
				if ( 8 == iSampleSize )
					iCodecID = AudioFormat.ENCODING_PCM_8BIT;
				// The audio thread is built from the first accepted packet's rate and sample
				// width, and later packets reuse it even if their header differs. The decoder
				// model is the packet's codec byte added to a base constant of ThreadAudioOut.
				m_ThreadDecAudio = new ThreadAudioOut(16, iSamplerate, iCodecID, ThreadAudioOut.E_ItfAdpcmModelHitron_ULaw + iAudioCodec);
				m_ThreadDecAudio.setDelaySize(4096);
				m_ThreadDecAudio.start();
			}
			
			// A false return is only logged; the packet is not offered again.
			if (m_ThreadDecAudio.setAudioBuf(abtBuf, SIZE_MAIN_HEADER, iFrameSize) == false)
			{
				Log.d(TAG, "dec audio delay");
			}
		}
	}
	
	/**
	 * Hardware path. Reads byte 1 codec info, byte 2 frame type, bytes 4-7 frame size, bytes 8-11
	 * raw size, bytes 12-15 a value passed to DecodeInHW as iX, and byte 20 the GOP id. Returns 0
	 * when the frame was decoded and -1 when it was dropped for sequence or decoder failure.
	 */
	public int procStreamVideo(ByteBuffer byteBuf) 
	{
		long llCurTime = System.currentTimeMillis();
		
		byte iFrameInfo = byteBuf.get(1);
		int iFrameType = byteBuf.get(2);
		
		int iFrameSize = byteBuf.get(4); iFrameSize = iFrameSize & 0xff;	iFrameSize = iFrameSize | ((byteBuf.get(5)&0xff)<<8);
		iFrameSize = iFrameSize | ((byteBuf.get(6)&0xff)<<16);	iFrameSize = iFrameSize | ((byteBuf.get(7)&0xff)<<24);
		int iRawFrameSize = byteBuf.get(8); iRawFrameSize = iRawFrameSize & 0xff;	iRawFrameSize = iRawFrameSize | ((byteBuf.get(9)&0xff)<<8);
		iRawFrameSize = iRawFrameSize | ((byteBuf.get(10)&0xff)<<16);	iRawFrameSize = iRawFrameSize | ((byteBuf.get(11)&0xff)<<24);
		int iX = byteBuf.get(12); iX = iX & 0xff;	iX = iX | ((byteBuf.get(13)&0xff)<<8);
		iX = iX | ((byteBuf.get(14)&0xff)<<16);	iX = iX | ((byteBuf.get(15)&0xff)<<24);
		int iGopID = byteBuf.get(20);

		// P frames are only accepted in unbroken sequence after an I frame
		if (iFrameType == VOPType.VOP_TYPE_I.ordinal())
		{
			m_iGOPID = 0;
			m_iIOPID = m_iGOPID;
		}
		else
		{
			if ((m_iGOPID+1) == iGopID && m_iIOPID==0)
			{
				m_iGOPID++;
			}
			else
			{
				return -1;
			}
		}

		if ( m_abtQueueHeader == null )
			m_abtQueueHeader = new byte[SIZE_MAIN_HEADER];

		if ( m_QueueDecodeVideo == null )
		{
			// The queue is created on the first frame; after that its codec type is rewritten only
			// when the frame's codec byte differs.
			m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 0x1000000, 8, 0);
		}
		else 
		{
			if ( m_QueueDecodeVideo.GetCodecType(0) != iFrameInfo)
			{
				m_QueueDecodeVideo.SetCodecType(0, iFrameInfo);
			}
		}
		
		int iLongSecond = (int)(llCurTime / 1000);
		int iMillisecond = (int)(llCurTime % 1000);
		// Header layout: byte 1 is 1 for live or 2 for playback, 2 codec, 3 GOP position, 4 frame
		// type, 5-8 sizes, 9-12 epoch seconds big-endian, 13-14 milliseconds, 15 playback
		// direction, 16 speed + 1, and 17 is 1 here but 0 in the byte-array overload.
		m_abtQueueHeader[ 0] = 0;
		m_abtQueueHeader[ 1] = 1;
		if ( m_isPlayBack )
			m_abtQueueHeader[ 1] = 2;
		
		m_abtQueueHeader[ 2] = iFrameInfo;
		m_abtQueueHeader[ 3] = (byte)m_iGOPID;
		m_abtQueueHeader[ 4] = (byte)VOPType.VOP_TYPE_P.ordinal();
		if ( 1 == iFrameType )
			m_abtQueueHeader[ 4] = (byte)VOPType.VOP_TYPE_I.ordinal();
		// Only the low 16 bits of each size are kept, e.g. 70000 (0x11170) is stored as 0x1170.
		m_abtQueueHeader[ 5] = (byte)((iFrameSize>>8)&0xff);
		m_abtQueueHeader[ 6] = (byte)((iFrameSize>>0)&0xff);
		m_abtQueueHeader[ 7] = (byte)((iRawFrameSize>>8)&0xff);
		m_abtQueueHeader[ 8] = (byte)((iRawFrameSize>>0)&0xff);
		m_abtQueueHeader[ 9] = (byte)((iLongSecond>>24)&0xff);
		m_abtQueueHeader[10] = (byte)((iLongSecond>>16)&0xff);
		m_abtQueueHeader[11] = (byte)((iLongSecond>> 8)&0xff);
		m_abtQueueHeader[12] = (byte)((iLongSecond>> 0)&0xff);
		m_abtQueueHeader[13] = (byte)((iMillisecond>>8)&0xff);
		m_abtQueueHeader[14] = (byte)((iMillisecond>>0)&0xff);
		m_abtQueueHeader[15] = (byte)m_ipbDir;
		m_abtQueueHeader[16] = (byte)(m_ipbSpeed+1);
		m_abtQueueHeader[17] = 1;
		
		int res = 0;
		int iCnt = 0;
		// retry the hardware decoder a few times before dropping the frame
		while(true)
		{
			res = m_ManagerJNI.DecodeInHW(0, iFrameSize, iRawFrameSize, iFrameInfo,
					null, byteBuf, SIZE_MAIN_HEADER, iX, m_iOrientation, m_iQuardMode, m_iPage);
			if (-1 != res)
			{
				res = 0;
				break;
			}
			iCnt++;
			// The frame is dropped on the sixth failed attempt, after five 2 ms sleeps, and
			// m_iGOPID is advanced.
			if (5 < iCnt)
			{
				m_iGOPID++;
				res = -1;
				break;
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
		// A header-only entry with no payload is queued whether or not decoding succeeded; res
		// carries the outcome to run().
		m_QueueDecodeVideo.setVideoBuf(m_abtQueueHeader, SIZE_MAIN_HEADER, null, SIZE_MAIN_HEADER, 0);
		m_iRecvFPS++;
		return res;
	}
	
	/**
	 * Software path with the same header fields as the ByteBuffer overload, except that bytes
	 * 12-15 hold a 16-bit width and height. There is no GOP sequence check: every non-I frame
	 * advances m_iGOPID. It returns 0 in every case.
	 */
	public int procStreamVideo(byte[] abtBuf) 
	{
		long llCurTime = System.currentTimeMillis();
		
		byte iFrameInfo = abtBuf[1];
		int iFrameType = abtBuf[2];
		
		int iFrameSize = abtBuf[4]; iFrameSize = iFrameSize & 0xff;	iFrameSize = iFrameSize | ((abtBuf[5]&0xff)<<8);
		iFrameSize = iFrameSize | ((abtBuf[6]&0xff)<<16);	iFrameSize = iFrameSize | ((abtBuf[7]&0xff)<<24);
		int iRawFrameSize = abtBuf[8]; iRawFrameSize = iRawFrameSize & 0xff;	iRawFrameSize = iRawFrameSize | ((abtBuf[9]&0xff)<<8);
		iRawFrameSize = iRawFrameSize | ((abtBuf[10]&0xff)<<16);	iRawFrameSize = iRawFrameSize | ((abtBuf[11]&0xff)<<24);
		int iWidth = abtBuf[12]; iWidth = iWidth & 0xff;	iWidth = iWidth | ((abtBuf[13]&0xff)<<8);
		int iHeight = abtBuf[14]; iHeight = iHeight & 0xff;	iHeight = iHeight | ((abtBuf[15]&0xff)<<8);

		if (iFrameType == VOPType.VOP_TYPE_I.ordinal())
		{
			m_iGOPID = 0;
		}
		else
			m_iGOPID++;

		if ( m_QueueDecodeVideo == null )
		{
			// On the first frame the queue is created with a smaller size argument than on the
			// hardware path; after that the codec type is rewritten on every frame.
			m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 0x1000, 8, 0);
		}
		else
		{
			m_QueueDecodeVideo.SetCodecType(0, iFrameInfo);
		}

		if ( m_abtQueueHeader == null )
			m_abtQueueHeader = new byte[SIZE_MAIN_HEADER];
		
		int iLongSecond = (int)(llCurTime / 1000);
		int iMillisecond = (int)(llCurTime % 1000);
		m_abtQueueHeader[ 0] = 0;
		m_abtQueueHeader[ 1] = 1;
		if ( m_isPlayBack )
			m_abtQueueHeader[ 1] = 2;
		
		m_abtQueueHeader[ 2] = iFrameInfo;
		m_abtQueueHeader[ 3] = (byte)m_iGOPID;
		m_abtQueueHeader[ 4] = (byte)VOPType.VOP_TYPE_P.ordinal();
		if ( 1 == iFrameType )
			m_abtQueueHeader[ 4] = (byte)VOPType.VOP_TYPE_I.ordinal();
		m_abtQueueHeader[ 5] = (byte)((iFrameSize>>8)&0xff);
		m_abtQueueHeader[ 6] = (byte)((iFrameSize>>0)&0xff);
		m_abtQueueHeader[ 7] = (byte)((iRawFrameSize>>8)&0xff);
		m_abtQueueHeader[ 8] = (byte)((iRawFrameSize>>0)&0xff);
		m_abtQueueHeader[ 9] = (byte)((iLongSecond>>24)&0xff);
		m_abtQueueHeader[10] = (byte)((iLongSecond>>16)&0xff);
		m_abtQueueHeader[11] = (byte)((iLongSecond>> 8)&0xff);
		m_abtQueueHeader[12] = (byte)((iLongSecond>> 0)&0xff);
		m_abtQueueHeader[13] = (byte)((iMillisecond>>8)&0xff);
		m_abtQueueHeader[14] = (byte)((iMillisecond>>0)&0xff);
		m_abtQueueHeader[15] = (byte)m_ipbDir;
		m_abtQueueHeader[16] = (byte)(m_ipbSpeed+1);
		m_abtQueueHeader[17] = 0;
		
		m_iRecvFPS++;
		// The payload after the header is queued with the frame.
		if(false==m_QueueDecodeVideo.setVideoBuf(m_abtQueueHeader, SIZE_MAIN_HEADER, abtBuf, SIZE_MAIN_HEADER, 0))
		{
			return 0;
		}

		// The display clock follows the local receive time, and it is updated only when the queue
		// accepted the frame.
		SetDisplayTime(0, iLongSecond, iMillisecond);
		return 0;
	}
	
	@Override
	public String getAddressMac()
	{
			// Masking turns each byte into 0 to 255, so each byte prints as two uppercase hex
			// digits, e.g. AB.
			return String.format("%02X:%02X:%02X:%02X:%02X:%02X", 
					m_abtMacAddr[0]&0xff, m_abtMacAddr[1]&0xff, m_abtMacAddr[2]&0xff, m_abtMacAddr[3]&0xff, m_abtMacAddr[4]&0xff, m_abtMacAddr[5]&0xff  );

	}

	/**
	 * Copies the address, ports and credentials from the manager. m_iStrmMode 2 selects the main
	 * stream; any other value leaves the sub stream. m_NetworkManager.m_dvrLive must already exist
	 * because the native manager is taken from it. The status starts at ERR_NOTCONN so that run()
	 * performs its one-time setup.
	 */
	public ThreadNetworkTnh(Handler handler, Handler handler_err, ManagerNetwork myNetworkManager, boolean bIsSub, int iDeviceSeries)
	{
		super();
		
		m_ManagerJNI = null;
		m_iRecvImageTime = 0;
		m_iRecvFPS = 0;
		m_iGOPID = 0;
		m_iIOPID = 0;
		m_iDeviceSeries = iDeviceSeries;
		m_isQuit = false;
		m_handler = handler;
		m_handler_err = handler_err;
		m_NetworkManager = myNetworkManager;	
		m_strUserId = m_NetworkManager.m_strUserId;
		m_strUserPw = m_NetworkManager.m_strUserPw;
		m_bIsMainStream = false;
		
		// 1: sub stream, 2: main stream
		switch(m_NetworkManager.m_iStrmMode)
		{
		case 1: m_bIsMainStream = false; break;
		case 2: m_bIsMainStream = true; break;
		}
		
		m_strAddr = m_NetworkManager.m_strAddr;
		m_strPort = m_NetworkManager.m_strPort;
		m_strPortHttp = m_NetworkManager.m_strPortHttp;
		m_url = null;
		m_urlConn = null;
		m_astrStreamPrefix = new String[3];
		// -1 keeps audio muted until reqAudio() selects channel 0.
		m_btAudioCh = -1;
		m_recvedSize = 0;
		m_recvSize = 0;
		m_pbCmd = 5;
		m_iConnectMode = 1;
		m_abtRecvBuf = new byte[RECVBUFSIZE];
		m_ipbSpeed = 0;
		m_ConnectStatus = ERR_NOTCONN;
		m_ManagerJNI = m_NetworkManager.m_dvrLive.m_ManagerJNI;
		m_abtMacAddr = new byte[6];
	}
	
	/**
	 * Records the display layout, which the decode calls in run() also use, then forwards it to
	 * the queue. Returns 0 until the first frame has created the queue.
	 */
	@Override
	public int PopOne(int iConnectMode, int iOrientation, int iQuadMode, int iPage)
	{
		if ( m_QueueDecodeVideo != null )
		{
			m_iConnectMode = iConnectMode;
			m_iOrientation = iOrientation;
			m_iQuardMode = iQuadMode;
			m_iPage = iPage;
			return m_QueueDecodeVideo.PopOne(iConnectMode, iOrientation, iQuadMode, iPage, m_iMaxCnt, 0, m_ipbSpeed);
		}
		return 0;
	}
	
	@Override
	public void run()
	{
		// Holds one whole packet on the software path, and audio packets copied out of the direct
		// buffer.
		byte[] abtBuf = new byte[12451840];
		long long_curtime = System.currentTimeMillis();
		
		Log.d(TAG, "TNH thread Start");

		// One-time setup for a single channel; with m_iMaxCnt = 1 the signal mask loop yields 0x1.
		if ( ERR_NOTCONN == m_ConnectStatus )
		{
			m_astrStreamPrefix[0] = "/main";
			m_astrStreamPrefix[1] = "/second";
			
			m_iMaxCnt = 1;
			m_iSensorCnt = 0;
			m_iAlarmCnt = 0;
			int iTmp = 0;
			for ( iTmp = 0; iTmp < m_iMaxCnt; iTmp++ )
				m_astrCameraName[iTmp] = new String("CH ") + String.valueOf(iTmp+1);
			
			long dwChannels = 0;
			for ( iTmp = 0; iTmp < m_iMaxCnt; iTmp++ )
				dwChannels |= 0x0001 << iTmp;
			m_lVideoSigMsk = dwChannels;
			m_lProtectSigMsk = 0;
			m_ConnectStatus = ERR_NONE;
			
			m_dwPermissionUser= 0x02;
			// The resulting permission mask is 0x02 | 0x20 = 0x22.
			m_dwPermissionUser = m_dwPermissionUser | 0x20;
			
			// Clears the displayed time until frames arrive.
			m_NetworkManager.setDispTime(0, 0, 0, 0, 0, 0);
		}

		int iStream = 0;
		boolean bIsStrm = false;
		int iCodecType = 0;
		
		if ( !m_isQuit )
		{
			int iStrmID = 0;
			if ( m_bIsMainStream == false )
				iStrmID = 1;
			// A positive handle means connected; zero or negative values are examined after the
			// loop. A non-numeric m_strPort throws NumberFormatException here.
			iStream = m_ManagerJNI.nativeConnectRtspStream(m_strAddr, 
					m_astrStreamPrefix[iStrmID], Integer.parseInt(m_strPort), m_strUserId, m_strUserPw);
			if ( iStream > 0 )
			{
				bIsStrm = m_bIsMainStream;
				iCodecType = CodecType.STRM_H264.ordinal();
				if ( m_QueueDecodeVideo == null )
					m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 0x1000000, 8, 0);
				else
					m_QueueDecodeVideo.SetCodecType(0, iCodecType);
			}
		}
		
		if ( iStream > 0 )
		{
			Message msgExit = Message.obtain(m_handler, 10, 1, m_iConnectMode, this);
			m_handler.sendMessage( msgExit );
			
			
			while(!m_isQuit) {
				
				// reconnect when the stream was lost or the main/sub selection changed
				if ( iStream == 0 || bIsStrm != m_bIsMainStream )
				{
					int iStrmID = 0;
					if ( m_bIsMainStream == false )
						iStrmID = 1;
					if ( iStream > 0 )
						m_ManagerJNI.nativeDisconnectRtspStream(iStream);
					
					iStream = m_ManagerJNI.nativeConnectRtspStream(m_strAddr, 
							m_astrStreamPrefix[iStrmID], Integer.parseInt(m_strPort), m_strUserId, m_strUserPw);
					
					// A failed reconnect leaves the loop with iStream <= 0, so the error reporting
					// below runs.
					if ( iStream <= 0 )
						break;
					{
						bIsStrm = m_bIsMainStream;
					}
				}
				
				int iRead = 0;

				// The decode path is chosen on each iteration from the codec type last reported by
				// the queue.
				if (true == m_ManagerJNI.IsSupportCodecHW(0, iCodecType) )
				{
					// This static direct buffer is created once and shared. It is rewound before
					// the native call fills it and again after, so the relative get() below copies
					// from offset 0.
					if (ManagerNetwork.m_byteBufferStream == null)
						ManagerNetwork.m_byteBufferStream = ByteBuffer.allocateDirect(6225920);
					
					((Buffer) ManagerNetwork.m_byteBufferStream).rewind();
					iRead = m_ManagerJNI.nativeRtspGetStream(ManagerNetwork.m_byteBufferStream, 0);
					if( iRead > 0 )
					{
						((Buffer) ManagerNetwork.m_byteBufferStream).rewind();
						if (ManagerNetwork.m_byteBufferStream.get(0) == 0)
						{
							int iStreamIdx = procStreamVideo(ManagerNetwork.m_byteBufferStream);
							// The hardware overload returns only 0 or -1, so a dropped frame
							// leaves iCodecType unchanged.
							if ( 0 <= iStreamIdx )
								iCodecType = m_QueueDecodeVideo.GetCodecType(iStreamIdx);
						}
						else
						{
							ManagerNetwork.m_byteBufferStream.get(abtBuf, 0, iRead);
							procStreamAudio(abtBuf);
						}
					}
					
				}
				else
				{
					iRead = m_ManagerJNI.nativeRtspStreamQueueIn(abtBuf, m_iOrientation);
					if ( 0 < iRead )
					{
						if (abtBuf[0] == 0)
						{
							int iStreamIdx = procStreamVideo(abtBuf);
							iCodecType = m_QueueDecodeVideo.GetCodecType(iStreamIdx);
						}
						else
							procStreamAudio(abtBuf);
					}
				}
				
				if ( ERR_NONE != m_ConnectStatus )
				{
					long elapsed = long_curtime-long_curtime;
					if ( TNH_ALIVE_TIME  < elapsed )
					{
						Message msgErr = Message.obtain(m_handler_err, 10, 107, 0, this);
						m_handler_err.sendMessage( msgErr );
						break;
					}
				}
				try {
					// Waits 10 ms when nothing was read, so an idle stream does not spin the loop.
					if ( 0 == iRead )
						Thread.sleep(10);
					else
						Thread.sleep(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		}
		
		// After the loop, a live handle is disconnected. Otherwise the error handler is told: -1
		// maps to 100, sent without this thread, and -110 and every other value map to 106.
		if (0 < iStream)
		{
			m_ManagerJNI.nativeDisconnectRtspStream(iStream);
		}
		else if ( -110 == iStream)
		{
			Message msgExit = Message.obtain(m_handler_err, 10, 106, 0, this);
			m_handler_err.sendMessage( msgExit );
		}
		else if ( -1 == iStream)
		{
			Message msgExit = Message.obtain(m_handler_err, 10, 100, 0);
			m_handler_err.sendMessage( msgExit );
		}
		else
		{
			Message msgExit = Message.obtain(m_handler_err, 10, 106, 0, this);
			m_handler_err.sendMessage( msgExit );
		}

		Log.d(TAG, "thread TNH quit");
		
		// Moving the status off ERR_NONE here is what lets a waiting setQuit() return.
		closeNetThrd();
	}
	
	/**
	 * Stops audio output, changes ERR_NONE to ERR_QUITCONN and drops the receive buffer; any other
	 * status is left as it is.
	 */
	public void closeNetThrd()	{
		quitAudioOut();
		if ( m_ConnectStatus == ERR_NONE )
			m_ConnectStatus = ERR_QUITCONN;
		m_abtRecvBuf = null;
	}
	
	@Override
	public void setQuit() {
		Log.d(TAG, "setQuit()");
		m_isQuit = true;
		while ( m_ConnectStatus == ERR_NONE )
		{
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.d(TAG, "setQuit() - sleep exception");
				e.printStackTrace();
			}
		}
			
	}

	@Override
	public void reqVideo(long lMsk, boolean bPlayBack) {
		// Switching between live and playback resets the video mask, so the comparison below
		// always sees a change.
		if ( m_isPlayBack != bPlayBack )
		{
			m_isPlayBack = bPlayBack;
			m_lVideoChMsk = 0;
		}
		if ( m_QueueDecodeVideo != null )
			m_QueueDecodeVideo.RequestBufClear();
		if ( false == m_isPlayBack )
		{
			// Only channels that have a signal and are not protected are kept, e.g. lMsk 0x3 with
			// signal mask 0x1 and protect mask 0 gives 0x1.
			int iVideo = (int)(m_lVideoSigMsk & lMsk);
			iVideo = iVideo & ~((int)m_lProtectSigMsk);

			int iStrmMode = m_NetworkManager.m_iStrmMode;
			boolean bIsMainStream = false;
			if ( iStrmMode == 1 )	bIsMainStream = false;
			else if ( iStrmMode == 2 )	bIsMainStream = true;
			
			if ( m_lVideoChMsk != iVideo || m_bIsMainStream != bIsMainStream )
			{
				reqLiveStream( bIsMainStream, iVideo, (int)m_lAudioChMsk );
			}
			m_lVideoChMsk = iVideo;
			// run() compares this flag with the stream it connected and reconnects when they
			// differ.
			m_bIsMainStream = bIsMainStream;
			
		}
		else
		{
			int iVideo = (int)(m_lVideoSigMsk & lMsk);
			iVideo = iVideo & ~((int)m_lProtectSigMsk);
			
			int iSpeed = m_ipbSpeed;
			
			stopVideo();
			reqSrcVideo(iVideo);
			
			// The playback speed is saved before stopVideo() and restored after it.
			m_ipbSpeed = iSpeed;
			
			m_lVideoChMsk = iVideo;
		}
	}

	protected void reqLiveStream(boolean bIsSub, int iVideo, int iAudio) {
	}
	
	@Override
	public int getPlaySpeed()
	{
		return 0;
	}
	
	@Override
	public String getPlaySpeedString()
	{
		return "";
	}

	@Override
	public void setPtzCmd(int iCmd, int iVal, int iSpeed) {
		String strReq = null;
		
		// 0/1: zoom, 2/3: focus, 4-7: pan/tilt, 8: stop the last command
		switch(iVal)
		{
		case 2:
			strReq = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?" +
					"app=set&focus=far";
			m_CmdPTZ = iVal;
			break;
		case 3:
			strReq = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?" +
					"app=set&focus=near";
			m_CmdPTZ = iVal;
			break;
		case 0:
			strReq = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?" +
					"app=set&zoom=tele&zspd=7";
			m_CmdPTZ = iVal;
			break;
		case 1:
			strReq = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?" +
					"app=set&zoom=wide&zspd=7";
			m_CmdPTZ = iVal;
			break;
		case 4:
			strReq = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?" +
					"app=set&pspd="+iSpeed+"&tspd="+iSpeed+"&move=right";
			m_CmdPTZ = iVal;
			break;
		case 5:
			strReq = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?" +
					"app=set&pspd="+iSpeed+"&tspd="+iSpeed+"&move=left";
			m_CmdPTZ = iVal;
			break;
		case 6:
			strReq = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?" +
					"app=set&pspd="+iSpeed+"&tspd="+iSpeed+"&move=up";
			m_CmdPTZ = iVal;
			break;
		case 7:
			strReq = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?" +
					"app=set&pspd="+iSpeed+"&tspd="+iSpeed+"&move=down";
			m_CmdPTZ = iVal;
			break;
		case 8:
			// The stop request matches the last move: zoom=stop after 0 or 1, focus=stop after 2
			// or 3, move=stop otherwise. m_CmdPTZ starts at 0, so a stop before any move sends
			// zoom=stop. After a stop it is -1, so a repeated stop sends move=stop.
			if ( 0 == m_CmdPTZ || 1 == m_CmdPTZ )
			{
				strReq = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?" +
						"app=set&zoom=stop";
			}
			else if ( 2 == m_CmdPTZ || 3 == m_CmdPTZ )
			{
				strReq = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?" +
						"app=set&focus=stop";
			}
			else
			{
				strReq = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?" +
					"app=set&move=stop";
			}
			m_CmdPTZ = -1;
			break;
		}
		
		try
		{
			URL url = new URL(strReq);
			HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			urlConn.setConnectTimeout(20000);
			urlConn.setUseCaches(false);
			
			// Basic authentication: "user:password" is encoded as UTF-8 and then Base64, e.g.
			// "a:b" becomes "Basic YTpi".
			String strUrlpwd = m_strUserId + ":" + m_strUserPw;
			byte[] dataAuth = strUrlpwd.getBytes("UTF-8");
			
			byte[] base64Auth = Base64.encodeBase64(dataAuth);
			String strBaseAuth = "Basic " + new String(base64Auth);
			
			urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty("User-Agent",	"HTTPCONNECT");
			urlConn.setRequestProperty ("Authorization", strBaseAuth);
			// getInputStream() is what sends the request and waits for the response status.
			BufferedInputStream bufInStrm = new BufferedInputStream(urlConn.getInputStream());
			
			sleep(100);
		} catch (UnknownHostException e) {
			Log.d(TAG, "setPtzCmd() - exception 2");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG, "setPtzCmd() - exception 2");
			e.printStackTrace();
		} catch (InterruptedException e) {
			Log.d(TAG, "setPtzCmd() - exception 2");
			e.printStackTrace();
		}
	}

	@Override
	public void setPtzPrstCmd(int iCmd, int iVal, boolean bAdd) {
		String strReq;
	
		if ( bAdd )
		{
			strReq = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?" +
					"app=set&presetsave="+Integer.toString(iVal);
		}
		else
		{
			strReq = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?" +
					"app=set&preset="+Integer.toString(iVal);
		}
			
		try
		{
			URL url = new URL(strReq);
			HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			urlConn.setConnectTimeout(20000);
			urlConn.setUseCaches(false);
			
			String strUrlpwd = m_strUserId + ":" + m_strUserPw;
			byte[] dataAuth = strUrlpwd.getBytes("UTF-8");
			
			byte[] base64Auth = Base64.encodeBase64(dataAuth);
			String strBaseAuth = "Basic " + new String(base64Auth);
			
			urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty("User-Agent",	"HTTPCONNECT");
			urlConn.setRequestProperty ("Authorization", strBaseAuth);
			BufferedInputStream bufInStrm = new BufferedInputStream(urlConn.getInputStream());
			
			sleep(100);
		} catch (UnknownHostException e) {
			Log.d(TAG, "setPtzPrstCmd() - exception 2");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG, "setPtzPrstCmd() - exception 2");
			e.printStackTrace();
		} catch (InterruptedException e) {
			Log.d(TAG, "setPtzPrstCmd() - exception 2");
			e.printStackTrace();
		}
		
		
	}

	@Override
	public void setAudioOn(boolean bAudioOnOff) {
		// Any change clears both the queued video and the audio buffer; setting the same value
		// again does nothing.
		if ( m_isAudioOn != bAudioOnOff )
		{
			m_isAudioOn = bAudioOnOff;
			if ( m_QueueDecodeVideo != null )
				m_QueueDecodeVideo.RequestBufClear();
			if ( m_ThreadDecAudio != null )
				m_ThreadDecAudio.RequestBufClear();
			m_isAudioOn = bAudioOnOff;
		}
	}

	@Override
	public void reqAudio(long lMsk, boolean bPlayBack) {
		if ( m_isPlayBack != bPlayBack )
		{
			m_isPlayBack = bPlayBack;
			m_lAudioChMsk = 0;
		}
		m_btAudioCh = -1;
		// Takes the lowest set bit below MAX_CH_CNT: mask 0x1 gives channel 0, while mask 0x2
		// leaves -1 and keeps audio muted.
		for ( int i = 0; i < MAX_CH_CNT; i++)
		{
			if ( 0 != ((1<<i) & lMsk) )
			{
				m_btAudioCh = (byte)i;
				break;
			}
		}
		if ( false == m_isPlayBack )
		{
			// A live stream request is made only when the audio mask differs from the previous
			// one.
			if ( m_lAudioChMsk != lMsk )
			{
				reqLiveStream(m_bIsMainStream, (int)m_lVideoChMsk, (int)lMsk);
			}
		}
		m_lAudioChMsk = lMsk;
		
	}

	@Override
	public void stopAudio() {
		// The audio thread object is kept, so procStreamAudio() reuses it when audio is turned
		// back on.
		m_isAudioOn = false;
		if ( m_ThreadDecAudio != null )
		{
			m_ThreadDecAudio.RequestBufClear();
		}
		
	}
	
	@Override
	public long getSrcMonthMask(int iCnt, int iYear) {
		// Reports an empty mask, 0, for any arguments.
		return 0;
	}

	@Override
	public void stopVideo() {
	}

	@Override
	public void setPlaybackTime(int iYear, int iMonth, int iDay, int iHour, int iMin) {
	}
}
