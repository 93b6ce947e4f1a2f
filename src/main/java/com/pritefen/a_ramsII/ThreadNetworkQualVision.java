/*
 * Receives one camera's RTSP stream through native calls on a worker thread and sorts each
 * received packet by its first byte: video goes to a decode queue, optionally through hardware
 * decoding, and audio goes to an audio-output thread. run connects using a query string picked by
 * the main/sub stream flag. It reconnects whenever reqVideo changes that flag and reports connect
 * results to the two handlers as message what 10. Both video paths rebuild one shared 32-byte
 * queue header per frame and advance a frame counter that restarts at each I-frame. setQuit sets
 * the quit flag and then waits until closeNetThrd, run's last step, moves the status off ERR_NONE.
 */
package com.pritefen.a_ramsII;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pritefen.a_ramsII.enums.CodecType;
import com.pritefen.a_ramsII.enums.VOPType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class ThreadNetworkQualVision extends ThreadNetworkBase 
{
	private final String TAG = "ThreadNetworkQualVision";
	/**
	 * 1048576 bytes; the constructor allocates m_abtRecvBuf with this size and closeNetThrd
	 * releases it.
	 */
	private final int RECVBUFSIZE = 1024*1024;	// 동영상 Recv buffer
	
	//-----------------------------------------------------
	private final int SIZE_MAIN_HEADER = 32;
    /**
     * run copies this into m_iMaxCnt, so the channel mask it builds is 0b1 and only one camera
     * name, "CH 1", is set.
     */
    private final int MAX_CH_CNT = 1;
    
	/**
	 * Limit in milliseconds used by the status check in run's receive loop.
	 */
	private final int QUAL_ALIVE_TIME = 10000;
	//-----------------------------------------------------

    int m_CmdPTZ;

    BufferedInputStream m_bufInStrm;

    ///////////////////////////////////////////
    StreamDec m_ManagerJNI = null;
    /**
     * Last whole second passed to SetDisplayTime; the display time is pushed only when a frame's
     * second differs from this one.
     */
    long m_iRecvImageTime = 0;
    /**
     * Frames queued since the last change of second; SetDisplayTime resets it to 0.
     */
    int m_iRecvFPS = 0;
    /**
     * Position of the current frame after the last I-frame; it is reset to 0 on an I-frame and
     * written to header byte 3.
     */
    int m_iGOPID = 0;
    /**
     * Set only to 0 in this class; the ByteBuffer video path accepts a P-frame only while it is 0.
     */
    int m_iIOPID = 0;
    //////////////////////
    ManagerNetwork m_NetworkManager;
    /**
     * Starts at 1, is replaced by PopOne, and is sent as arg2 of run's connect message.
     */
    int m_iConnectMode;

    int m_iDeviceSeries;
    //////////////////////

    URL m_url;
    HttpURLConnection m_urlConn;

    /**
     * RTSP query strings: index 0 for the main stream, index 1 for the sub stream. run fills both
     * and slot 2 stays null.
     */
    String []m_astrStreamPrefix;

    /**
     * Audio channel chosen by reqAudio, or -1 when none; procStreamAudio plays packets only when
     * this is 0.
     */
    byte m_btAudioCh = -1;

    /**
     * Six bytes that getAddressMac formats; the constructor allocates them zero-filled.
     */
    private byte[] m_abtMacAddr;
    
    // 녹화 영상 정보 수신용
    int m_recvedSize = 0;
    int m_recvSize = 0;

    int m_pbCmd = 5;
    byte []m_abtRecvBuf;
    
    /**
     * PopOne stores m_iOrientation, m_iQuardMode and m_iPage so the receive loop decodes with the
     * layout last requested for display.
     */
    int m_iOrientation;
    int m_iQuardMode;
    int m_iPage;

	/**
	 * Copies the address, ports and credentials from the manager and borrows its native decoder.
	 * It starts in ERR_NOTCONN so that run does its one-time channel setup.
	 */
	public ThreadNetworkQualVision(Handler handler, Handler handler_err, ManagerNetwork manager, boolean bIsChSelectSPDTCP, int iDeviceSeries) {

		m_iDeviceSeries = iDeviceSeries;
		m_isQuit = false;

        m_handler = handler;
        m_handler_err = handler_err;

        m_NetworkManager = manager;

        m_strUserId = m_NetworkManager.m_strUserId;
        m_strUserPw = m_NetworkManager.m_strUserPw;

        m_bIsMainStream = false;

        // Mode 2 selects the main stream; mode 1 and any other value leave the sub stream.
        switch (m_NetworkManager.m_iStrmMode)
        {
            case 1:
            {
                m_bIsMainStream = false;
            }
            break;
            case 2:
                m_bIsMainStream = true;
                break;
        }

        m_strAddr = m_NetworkManager.m_strAddr;
        m_strPort = m_NetworkManager.m_strPort;
        m_strPortHttp = m_NetworkManager.m_strPortHttp;


        m_url = null;
        m_urlConn = null;

        m_astrStreamPrefix = new String[3];

        m_btAudioCh = -1;
        
        m_recvedSize = 0;
        m_recvSize = 0;
        m_pbCmd = 5;
        m_iConnectMode = 1;

        m_abtRecvBuf = new byte[RECVBUFSIZE];
        
        m_ipbSpeed = 0;

        m_ConnectStatus = ERR_NOTCONN;

        // The native decoder is shared with the manager's live view, so every connect, read and
        // decode in this class goes through that object.
        m_ManagerJNI = m_NetworkManager.m_dvrLive.m_ManagerJNI;

        m_abtMacAddr= new byte[6];
	}

	/**
	 * Returns 0 until the first frame has created the queue; otherwise it forwards to the queue
	 * with the current channel count and playback speed.
	 */
	@Override
	public int PopOne(int iConnectMode, int iOrientation, int iQuardMode, int iPage) {
        int iMaxCnt = 0;
        if (null != m_QueueDecodeVideo) {
            m_iConnectMode = iConnectMode;
            m_iOrientation = iOrientation;
            m_iQuardMode = iQuardMode;
            m_iPage = iPage;
            iMaxCnt = m_QueueDecodeVideo.PopOne(iConnectMode, iOrientation, iQuardMode, iPage, m_iMaxCnt, 0, m_ipbSpeed);
        }
		return iMaxCnt;
	}
	
	/**
	 * Header layout: byte 1 is the track index that selects the codec model, byte 3 the bit width,
	 * bytes 4–7 the sample rate and bytes 12–15 the payload length, both little-endian. The audio
	 * thread is created from the first packet's values and reused for later packets even if their
	 * values differ.
	 */
	public void procStreamAudio(byte []abtBuf) {
		if (!m_isAudioOn)
			return;

		int iTrkIdx = abtBuf[1];
		int a_bitwidth = abtBuf[3];
		// Little-endian: bytes 4–7 of 0x40, 0x1F, 0x00, 0x00 give 0x1F40, which is 8000.
		int a_sample = ((int)abtBuf[4] & 0xFF) | (((int)abtBuf[5]&0xFF)<<8) | (((int)abtBuf[6] & 0xFF)<<16) | (((int)abtBuf[7]&0xFF)<<24);
		int nLen = ((int)abtBuf[12] & 0xFF) | (((int)abtBuf[13]&0xFF)<<8) | (((int)abtBuf[14] & 0xFF)<<16) | (((int)abtBuf[15]&0xFF)<<24);
		int val_beat_bit = a_bitwidth;
		int adpcm_model = 0;
        int delaySize = 4096;

		// With m_btAudioCh at -1 (no channel requested) every packet is dropped here.
		if (m_btAudioCh == 0) {
	        if (null == m_ThreadDecAudio) {

	            // Tracks 0, 1 and 2 each select their own model; any other index gets the default
	            // model.
	            if (0 == iTrkIdx)
	                adpcm_model = ThreadAudioOut.E_ItfAdpcmModelHitron_ULaw;
	            else if (1 == iTrkIdx)
	                adpcm_model = ThreadAudioOut.E_ItfAdpcmModelHitron_ALaw;
	            else if (2 == iTrkIdx)
	                adpcm_model = ThreadAudioOut.E_ItfAdpcmModelHitron_AAC;
	            else
	                adpcm_model = ThreadAudioOut.E_ItfAdpcmModelPritefen;
	
	            // A width of 8 maps to 3 and any other width maps to 2; the ThreadAudioOut
	            // constructor takes these codes.
	            if (8 == val_beat_bit)
	                val_beat_bit = 3;
	            else
	                val_beat_bit = 2;

	            m_ThreadDecAudio = new ThreadAudioOut(
	            		9,
	            		a_sample,
	            		val_beat_bit,
	            		(byte) adpcm_model);

	            // 버퍼지연 추가
	            m_ThreadDecAudio.setDelaySize(delaySize);
	            m_ThreadDecAudio.start();
	        }

	        // A refused buffer is only logged, so that packet is lost.
	        if (!m_ThreadDecAudio.setAudioBuf(abtBuf, SIZE_MAIN_HEADER, nLen)) {
	        	Log.d(TAG,"dec audio delay");
	        }
		}
	}

	/**
	 * Reads the header with absolute gets, which leave the buffer position unchanged: byte 1 is
	 * the codec, byte 2 the intra flag, bytes 4–11 the width and height, bytes 12–15 the payload
	 * length and byte 20 the GOP index. The payload goes straight to DecodeInHW and only the
	 * header is queued. Returns -1 for a dropped or undecodable frame and 0 otherwise; run treats
	 * the result as a channel.
	 */
	public int procStreamVideo(ByteBuffer byteBuffer) 
	{
		int nRet = 0;
		int iCh = 0;
		long lRecvTime = System.currentTimeMillis();
		
		int codec_ch = 0;
		byte frameFlag = byteBuffer.get(1);
		byte intraFlag = byteBuffer.get(2);
		
		int width = (((int)byteBuffer.get(4) & 0xFF)) | (((int)byteBuffer.get(5) & 0xFF) << 8) | (((int)byteBuffer.get(6) & 0xFF) << 16) | (((int)byteBuffer.get(7) & 0xFF) << 24);
		int height = (((int)byteBuffer.get(8) & 0xFF)) | (((int)byteBuffer.get(9) & 0xFF) << 8) | (((int)byteBuffer.get(10) & 0xFF) << 16) | (((int)byteBuffer.get(11) & 0xFF) << 24);

		int codec_llen = ((int)byteBuffer.get(12) & 0xFF) | (((int)byteBuffer.get(13) & 0xFF) << 8) | (((int)byteBuffer.get(14) & 0xFF) << 16) | (((int)byteBuffer.get(15) & 0xFF) << 24);
		// Read as a signed byte, so indexes above 127 come out negative.
		int GopIndex = byteBuffer.get(20);
		
		// A P-frame passes only if its GOP index is exactly one more than the counter. Example:
		// after an I-frame, index 1 sets the counter to 1. If the next frame carries 3, it is
		// dropped and the counter stays at 1, so frames 4, 5 and so on are dropped too until the
		// next I-frame.
		if (intraFlag == VOPType.VOP_TYPE_I.ordinal()) {
			m_iGOPID = 0;
			m_iIOPID = 0;
		} else {
			if ((GopIndex == (m_iGOPID + 1)) && (m_iIOPID == 0))
				m_iGOPID++;
			else {
				return -1;
			}
		}

		// Allocated once and then overwritten on every frame; both video overloads share it.
		if (null == m_abtQueueHeader) {
			m_abtQueueHeader = new byte[SIZE_MAIN_HEADER];
		}

		codec_ch = iCh;

		// The first frame creates the queue for channel 0. After that the codec type is written
		// only when it differs.
		if (null == m_QueueDecodeVideo) {
			m_QueueDecodeVideo  = new QueueDecodeVideo(m_NetworkManager, 16777216, 11, codec_ch);
		}
		else {
			if (m_QueueDecodeVideo.GetCodecType(codec_ch) != frameFlag) {
				m_QueueDecodeVideo.SetCodecType(codec_ch, frameFlag);
			}
		}

		// SEC 추출
		int iTimeSec = (int)(lRecvTime/1000);
		// MSEC 추출
		int iTimeMSec = (int)(lRecvTime%1000);
		
		m_abtQueueHeader[0] = (byte)iCh;		// 버퍼에 채널 값을 저장해 놓는다.
		m_abtQueueHeader[1] = 1;							// 라이브 영상에 대한 정보를 세팅함
		
		if (m_isPlayBack)
			m_abtQueueHeader[1] = 2;						// 재생 영상에 대한 정보를 세팅함

		m_abtQueueHeader[2] = frameFlag;	// Video Codec 정보 셋팅
		// Only the low 8 bits of the counter fit in this byte.
		m_abtQueueHeader[3] = (byte)m_iGOPID;			// Frame Index 정보 셋팅

		m_abtQueueHeader[4] = (byte) VOPType.VOP_TYPE_P.ordinal();			// video type 셋팅
		if (1 == intraFlag)
			m_abtQueueHeader[4] = (byte) VOPType.VOP_TYPE_I.ordinal();	// video type 셋팅

		// Video Width 셋팅
		m_abtQueueHeader[5] = (byte)((width>>8) & 0xFF);		
		// Together with the line above, this stores the width big-endian in 16 bits: 1920 (0x0780)
		// gives 0x07 then 0x80. Bits above 16 are dropped, whereas the packet carried 32
		// little-endian bits.
		m_abtQueueHeader[6] = (byte)(width & 0xFF);

		// Video Height 셋팅
		m_abtQueueHeader[7] = (byte)((height>>8) & 0xFF);		
		// Same 16-bit big-endian layout for the height.
		m_abtQueueHeader[8] = (byte)(height & 0xFF);

		// SEC 셋팅
		m_abtQueueHeader[9] = (byte)((iTimeSec>>24) & 0xFF);
		// The seconds fill bytes 9–12, most significant byte first.
		m_abtQueueHeader[10] = (byte)((iTimeSec>>16) & 0xFF);
		m_abtQueueHeader[11] = (byte)((iTimeSec>>8) & 0xFF);
		m_abtQueueHeader[12] = (byte)((iTimeSec) & 0xFF);

		// MSEC 셋팅
		m_abtQueueHeader[13] = (byte)((iTimeMSec>>8) & 0xFF);
		m_abtQueueHeader[14] = (byte)((iTimeMSec) & 0xFF);

		// 스크롤 방향 정보 셋팅
		m_abtQueueHeader[15] = (byte) m_ipbDir;

		// 재생 스피드 정보 셋팅
		m_abtQueueHeader[16] = (byte) (m_ipbSpeed+1);

		// 알람 정보 셋팅
		m_abtQueueHeader[17] = 0;

		// 하드웨어 디코딩 실패 시 최대 5회 재시도
		int nRetry = 0;
		// Six failed calls in a row, with 2 ms waits between them, end the loop. Giving up bumps
		// the counter and returns -1, but the header below is still queued.
		while (-1 == m_ManagerJNI.DecodeInHW(0, width, height, frameFlag, null, byteBuffer, SIZE_MAIN_HEADER, codec_llen, m_iOrientation, m_iQuardMode, m_iPage)) {
			nRetry += 1;
			if (5 < nRetry) {
				m_iGOPID++;
				nRet = -1;
				break;
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	
		// Payload is null because the frame data went to the hardware decoder; the queue receives
		// only the header.
		m_QueueDecodeVideo.setVideoBuf(m_abtQueueHeader, SIZE_MAIN_HEADER, null, SIZE_MAIN_HEADER, 0);
		m_iRecvFPS++;

		return nRet;
    }
	/**
	 * Software path with the same header layout but no sequence check: every non-I frame advances
	 * the counter. It queues the header plus the packet bytes from offset 32 and always returns 0.
	 */
	public int procStreamVideo(byte [] abtBuf) {		
		int nRet = 0;
		int iCh = 0;
		long lRecvTime = System.currentTimeMillis();
		
		int codec_ch = 0;
		byte frameFlag = abtBuf[1];
		byte intraFlag = abtBuf[2];
		
		int width = (((int)abtBuf[4] & 0xFF)) | (((int)abtBuf[5] & 0xFF) << 8) | (((int)abtBuf[6] & 0xFF) << 16) | (((int)abtBuf[7] & 0xFF) << 24);
		int height = (((int)abtBuf[8] & 0xFF)) | (((int)abtBuf[9] & 0xFF) << 8) | (((int)abtBuf[10] & 0xFF) << 16) | (((int)abtBuf[11] & 0xFF) << 24);

		if (intraFlag == VOPType.VOP_TYPE_I.ordinal()) {
			m_iGOPID = 0;
		} else {
			m_iGOPID++;
		}
		codec_ch = iCh;

		if (null == m_QueueDecodeVideo) {
			// If this path runs first, the queue is created with 4096 instead of the 16777216 used
			// by the other paths.
			m_QueueDecodeVideo  = new QueueDecodeVideo(m_NetworkManager, 4096, 11, codec_ch);
		} else {
			// Unlike the ByteBuffer path, this writes the codec type on every frame.
			m_QueueDecodeVideo.SetCodecType(codec_ch, frameFlag);
		}
		if (null == m_abtQueueHeader) {
			m_abtQueueHeader = new byte[SIZE_MAIN_HEADER];
		}

		// SEC 추출
		int iTimeSec = (int)(lRecvTime/1000);		
		// MSEC 추출
		int iTimeMSec = (int)(lRecvTime%1000);
		
		m_abtQueueHeader[0] = (byte) iCh;		// 버퍼에 채널 값을 저장해 놓는다.
		m_abtQueueHeader[1] = 1;				// 라이브 영상에 대한 정보를 세팅함
		
		if(m_isPlayBack) {
			m_abtQueueHeader[1] = 2;			//재생 영상에 대한 정보를 세팅함
		}

		m_abtQueueHeader[2] = frameFlag;	// Video Codec 정보 셋팅
		m_abtQueueHeader[3] = (byte)m_iGOPID;			// Frame Index 정보 셋팅

		m_abtQueueHeader[4] = (byte) VOPType.VOP_TYPE_P.ordinal();			// video type 셋팅
		if (1 == intraFlag)
			m_abtQueueHeader[4] = (byte) VOPType.VOP_TYPE_I.ordinal();	// video type 셋팅

		m_abtQueueHeader[5] = (byte)((width>>8) & 0xFF);	// Video Width 셋팅
		m_abtQueueHeader[6] = (byte)(width & 0xFF);

		m_abtQueueHeader[7] = (byte)((height>>8) & 0xFF);	// Video Height 셋팅
		m_abtQueueHeader[8] = (byte)(height & 0xFF);

		m_abtQueueHeader[9] = (byte)((iTimeSec>>24) & 0xFF);	// Second 셋팅
		m_abtQueueHeader[10] = (byte)((iTimeSec>>16) & 0xFF);
		m_abtQueueHeader[11] = (byte)((iTimeSec>>8) & 0xFF);
		m_abtQueueHeader[12] = (byte)((iTimeSec) & 0xFF);

		m_abtQueueHeader[13] = (byte)((iTimeMSec>>8) & 0xFF);	// MSEC 셋팅
		m_abtQueueHeader[14] = (byte)((iTimeMSec) & 0xFF);

		m_abtQueueHeader[15] = (byte) m_ipbDir;					// 스크롤 방향 정보 셋팅

		m_abtQueueHeader[16] = (byte) (m_ipbSpeed+1);			// 재생 스피드 정보 셋팅

		m_abtQueueHeader[17] = 0;								// Alarm 정보 셋팅
		
		m_iRecvFPS++;
		
		// The display time is updated only for frames the queue accepts.
		if (m_QueueDecodeVideo.setVideoBuf(m_abtQueueHeader, SIZE_MAIN_HEADER, abtBuf, SIZE_MAIN_HEADER, 0)) {
			SetDisplayTime(0, iTimeSec, iTimeMSec);				
		}
		return nRet;
    }
	
	/**
	 * Sets up the single channel once, connects, and then loops until m_isQuit. Each pass
	 * reconnects if needed, reads one packet, dispatches it and sleeps. After the loop it
	 * disconnects or reports the failure code, then calls closeNetThrd.
	 */
	@Override
	public void run() {

        // 12451840 bytes; software-path packets land here directly, and audio packets from the
        // hardware path are copied here.
        byte []abtBuf = new byte[12451840];
		
		long lStartTime = System.currentTimeMillis();
		
		Log.d(TAG,"Qual Vision thread Start");
		
		// Runs only while the status is still ERR_NOTCONN, which the constructor sets; ERR_NONE
		// then marks the thread as running for setQuit.
		if ( ERR_NOTCONN == m_ConnectStatus ) {
			m_astrStreamPrefix[0] = "mode=real&idc=1&ids=1";
			m_astrStreamPrefix[1] = "mode=real&idc=1&ids=2";
	
			m_iMaxCnt = MAX_CH_CNT;
			m_iSensorCnt = 0;
			m_iAlarmCnt = 0;
			
			// 채널명 저장
			for(int i=0; i<m_iMaxCnt; i++) {
				m_astrCameraName[i] = new String("CH " + (i+1));
			}
	
			// 카메라 영상 Mask 셋팅
			long lVideoChMask = 0;
			// With m_iMaxCnt at 1 this loop yields 0b1.
			for (int i=0; i<m_iMaxCnt; i++) {
				lVideoChMask = lVideoChMask | (1<<i);
			}		
			m_lVideoSigMsk = lVideoChMask;
			m_lProtectSigMsk = 0;
			m_ConnectStatus = ERR_NONE;
			// 2 | 0x20 | 8 evaluates to 0x2A (42).
			m_dwPermissionUser = 2 | 0x20 | 8;
			
			// Clears the displayed time to zeros before any frame arrives.
			m_NetworkManager.setDispTime(0, 0, 0, 0, 0, 0);
			
		}
        int iConnID = 0;
        boolean bIsMainStream = false;
        int iCodecType = 0;
        if (!m_isQuit) {
            int _iStreamIndex = m_bIsMainStream?0:1;
            // A positive result is a connection id; zero or negative codes are reported after the
            // loop. A non-numeric port throws NumberFormatException from parseInt and ends the
            // thread here.
            iConnID = m_ManagerJNI.nativeConnectRtspStream(m_strAddr, m_astrStreamPrefix[_iStreamIndex], Integer.parseInt(m_strPort), m_strUserId,m_strUserPw);
            if (iConnID>0) {
                bIsMainStream = m_bIsMainStream;
                // H.264 is assumed until a decoded frame reports its own codec type.
                iCodecType = CodecType.STRM_H264.ordinal();
                if (null == m_QueueDecodeVideo) {
                    m_QueueDecodeVideo  = new QueueDecodeVideo(m_NetworkManager, 16777216, 11, 0);
                } else {
                    m_QueueDecodeVideo.SetCodecType(0, iCodecType);
                }
            }
        }
		if (iConnID > 0)
		{
			// Success notice: what 10, arg1 1, arg2 the connect mode, obj this thread.
			Message msg = Message.obtain(m_handler, 10, 1, m_iConnectMode, ThreadNetworkQualVision.this);
			m_handler.sendMessage(msg);

			while (!m_isQuit)
			{
                int off = 0;
                // 스트림 종류가 바뀌면 다시 연결
                if ((iConnID <= 0) || (bIsMainStream != m_bIsMainStream))
                {
                    int _iStreamIndex = m_bIsMainStream?0:1;
                    if (iConnID > 0)
                        m_ManagerJNI.nativeDisconnectRtspStream(iConnID);
                    iConnID = m_ManagerJNI.nativeConnectRtspStream(m_strAddr, m_astrStreamPrefix[_iStreamIndex], Integer.parseInt(m_strPort), m_strUserId,m_strUserPw);
                    bIsMainStream = m_bIsMainStream;
                }
                // Hardware path: a static direct buffer shared through ManagerNetwork is allocated
                // once at 6225920 bytes and reused by every pass.
                if (true == m_ManagerJNI.IsSupportCodecHW(0, iCodecType)) {
                    if(ManagerNetwork.m_byteBufferStream == null)
                        ManagerNetwork.m_byteBufferStream = ByteBuffer.allocateDirect(6225920);
                    // Rewinding before the fill lets the native side write from position 0. The
                    // rewind after it is needed because the bulk get for audio reads relative to
                    // the position.
                    ManagerNetwork.m_byteBufferStream.rewind();
                    off = m_ManagerJNI.nativeRtspGetStream(ManagerNetwork.m_byteBufferStream, 0);
                    if (off > 0) {
                        ManagerNetwork.m_byteBufferStream.rewind();

                        // First byte 0 marks video; any other value is handled as audio.
                        if (ManagerNetwork.m_byteBufferStream.get(0) == 0) {
                            int ch = procStreamVideo(ManagerNetwork.m_byteBufferStream);
                            // A negative result means the frame was dropped, so the codec type is
                            // left unchanged.
                            if (ch >= 0)
                                iCodecType = m_QueueDecodeVideo.GetCodecType(ch);
                        } else {
                            ManagerNetwork.m_byteBufferStream.get(abtBuf, 0, off);
                            procStreamAudio(abtBuf);
                        }
                    }
                }
                else {
                    // Software path: the native side fills abtBuf directly, using the current
                    // orientation.
                    off = m_ManagerJNI.nativeRtspStreamQueueIn(abtBuf, m_iOrientation);
                    if (off > 0) {
                        if (abtBuf[0] == 0) {
                            int ch = procStreamVideo(abtBuf);
                            iCodecType = m_QueueDecodeVideo.GetCodecType(ch);
                        }
                        else {
                            procStreamAudio(abtBuf);
                        }
                    }
                }
				// On this branch the error handler gets what 10 with arg1 107, and the loop ends.
				if( m_ConnectStatus != ERR_NONE && QUAL_ALIVE_TIME < lStartTime-lStartTime) {
					Message msg1 = Message.obtain(m_handler_err, 10, 107, 0, ThreadNetworkQualVision.this);
					m_handler_err.sendMessage(msg1);
					break;
				}
				else {
					try {
						// With no data the loop waits 10 ms; after a packet it only yields with
						// sleep(0).
						if (off == 0)
							Thread.sleep(10);
						else
							Thread.sleep(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			} // while
		}

		// Also reached when the loop ends after a failed reconnect; iConnID is then zero or below
		// and an error message is sent.
		if (iConnID > 0) {
			m_ManagerJNI.nativeDisconnectRtspStream(iConnID);
		}
		else {
			// -110 and any code other than -1 are both sent as arg1 106 with this thread attached;
			// -1 is sent as 100 without it.
			if (-110 == iConnID) {
				Message msg = Message.obtain(m_handler_err, 10, 106, 0, ThreadNetworkQualVision.this);
				m_handler_err.sendMessage(msg);				
			}
			else if (-1 == iConnID) {
				Message msg = Message.obtain(m_handler_err, 10, 100, 0);
				m_handler_err.sendMessage(msg);
			}
			else {
				Message msg = Message.obtain(m_handler_err, 10, 106, 0, ThreadNetworkQualVision.this);
				m_handler_err.sendMessage(msg);	
			}
		}

		Log.d(TAG,"thread QualVision quit");
		closeNetThrd();
	}

	/**
	 * Stops audio output and moves ERR_NONE to ERR_QUITCONN, which releases setQuit's wait; any
	 * other status is left as it is.
	 */
	public void closeNetThrd() {
		
		quitAudioOut();
		if( ERR_NONE == m_ConnectStatus ) {
			m_ConnectStatus = ERR_QUITCONN;
		}
		m_abtRecvBuf = null;
	} // closeNetThrd


	/**
	 * Blocks the caller, polling every 100 ms, until run finishes. It returns at once if the
	 * status was not ERR_NONE, e.g. before run has done its setup.
	 */
	@Override
    public void setQuit()
    {
    	Log.d(TAG,"setQuit()");
        m_isQuit = true;
        
        while (m_ConnectStatus == ERR_NONE) {
            try {
                Thread.sleep(100);
             } catch (InterruptedException e) {
            	 Log.d(TAG,"setQuit() - sleep exception");
                  e.printStackTrace();
             }
        }
    }
    
	/**
	 * Converts seconds plus milliseconds to local calendar fields in the default time zone and
	 * pushes them only when the second changes. Two frames at second 100 push once, and the second
	 * call does nothing. MONTH gets +1 because Calendar months start at 0.
	 */
	public void SetDisplayTime(int iCh, long lRecvTime, int iRecvMSec) {
		int iYear = 0;
		int iMonth = 0;
		int iDay = 0;
		int iHour = 0;
		int iMin = 0;
		int iSec = 0;
		boolean bIsRecvTime = false;		
		
		Calendar cal = Calendar.getInstance(TimeZone.getDefault()); 

		if( m_iRecvImageTime != lRecvTime ) {
			// lRecvTime is a long, so multiplying by 1000 here does not overflow int.
			cal.setTimeInMillis(lRecvTime*1000 + iRecvMSec);
			
			m_iRecvFPS = 0;
			
			iYear = cal.get(Calendar.YEAR);
			iMonth = cal.get(Calendar.MONTH)+1;
			iDay = cal.get(Calendar.DAY_OF_MONTH);
			iHour = cal.get(Calendar.HOUR_OF_DAY);			
			iMin = cal.get(Calendar.MINUTE);			
			iSec = cal.get(Calendar.SECOND);			
			
			
			bIsRecvTime = true;
			m_iRecvImageTime = lRecvTime;
		}

		if (bIsRecvTime)
		{
			m_NetworkManager.setDispTime(iYear, iMonth, iDay, iHour, iMin, iSec);
		}
	}	
	
	
	/**
	 * Picks each of the length characters from the 62-character alphabet with SecureRandom. Length
	 * 0 gives an empty string; a negative length throws NegativeArraySizeException.
	 */
	public String generateRandomKey(int length) 
	{
		char[] result = new char[length];
		String base62 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		SecureRandom random = new SecureRandom();

		for (int idx = 0; idx < length; idx++) 
    	{
			result[idx] = base62.charAt(random.nextInt(62));
		}

		return new String(result);
	}    	

	/**
	 * Two uppercase hex digits per byte; %X prints a negative byte unsigned, so {0x0A, (byte)0xFF}
	 * gives "0AFF".
	 */
	public static String byteArrayToHexString(byte[] bytes) 
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) 
		{
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
    }    	

	/**
	 * Builds the device's tdkcgi URL from the address and HTTP port and hands it to SendCgi with
	 * the stored credentials, then starts it. A malformed URL is only logged.
	 */
	public void sendPlayBackInfo(int nYearMon, int nDateTime) 
	{
    	String strUrl = new String("http://" + m_strAddr + ':' + m_strPortHttp + "/tdkcgi");
    	
    	generateRandomKey(32);

		try
		{
	    	// SHA-256 해시 생성
	    	MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
	    	sha256.update("admin:REPLACE_WITH_SECRET".getBytes(StandardCharsets.UTF_8));
			byte[] hash = sha256.digest();

			byteArrayToHexString(hash);

			byte[] iv = {0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30};		// 문자 0이 16개 들어 있음

			SecretKeySpec secret = new SecretKeySpec(hash, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(iv));
			cipher.doFinal(m_strUserPw.getBytes("UTF-8"));
			Log.d(TAG,"setPtzCmd() - exception 2");
	
			try {
				SendCgi m_mySendCgi = new SendCgi(strUrl);
				
				m_mySendCgi.SetAuth(m_strUserId, m_strUserPw);
				m_mySendCgi.start();
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		catch(NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		} 
		catch (NoSuchPaddingException e) 
		{
			// These crypto failures are rethrown unchecked, so they propagate out through
			// reqPlaybackInfo to its caller, unlike the logged NoSuchAlgorithmException.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		} catch (IllegalBlockSizeException e) 
		{
			throw new RuntimeException(e);
		} catch (BadPaddingException e) 
		{
			throw new RuntimeException(e);
		} catch (InvalidKeyException e) 
		{
			throw new RuntimeException(e);
		} catch (InvalidAlgorithmParameterException e) 
		{
			throw new RuntimeException(e);
		}
    }

	@Override
	public void reqPlaybackInfo(final int nYM, int nDT) {
		sendPlayBackInfo(nYM, nDT);
	}

	/**
	 * Masks each byte with 0xFF so that (byte)0xAB prints as "AB"; the result is six
	 * colon-separated pairs.
	 */
	@Override
	public String getAddressMac() {
		int macAddr[] = new int[6];
		macAddr[0] = (int)m_abtMacAddr[0]&0xFF;
		macAddr[1] = (int)m_abtMacAddr[1]&0xFF;
		macAddr[2] = (int)m_abtMacAddr[2]&0xFF;
		macAddr[3] = (int)m_abtMacAddr[3]&0xFF;
		macAddr[4] = (int)m_abtMacAddr[4]&0xFF;
		macAddr[5] = (int)m_abtMacAddr[5]&0xFF;
		return String.format("%02X:%02X:%02X:%02X:%02X:%02X", macAddr[0], macAddr[1], macAddr[2], macAddr[3], macAddr[4], macAddr[5]);
	}

	@Override
	public void stopVideo() {
		
	}
	
	
	/**
	 * Switching between live and playback zeroes the stored mask, so the next request counts as a
	 * change. The decode queue is cleared on every call. Example mask: a request of 0b11 with
	 * signal mask 0b1 and protect mask 0 leaves 0b1.
	 */
	@Override
	public void reqVideo(long lVideoChMsk, boolean isPlayBack) {
        if( m_isPlayBack != isPlayBack) {
        	m_isPlayBack = isPlayBack;
        	m_lVideoChMsk = 0;
        }
        if (null != m_QueueDecodeVideo) {
            m_QueueDecodeVideo.RequestBufClear();
        }

        if (!m_isPlayBack) {
            // 실시간 영상 구현
        	boolean bIsMainStream = false;
        	
    		switch (m_NetworkManager.m_iStrmMode)
    		{
	    		case 1:
	    		{
	    			bIsMainStream = false;
	    		}
	    		break;
	    		case 2:
	    			bIsMainStream = true;
	    			break;
    		}

        	// The int casts keep only the low 32 bits of the masks.
        	lVideoChMsk = (int)(lVideoChMsk & m_lVideoSigMsk);	// LIVE 신호 채널 제외
        	lVideoChMsk = (int)lVideoChMsk & (~(int)m_lProtectSigMsk);	// LIVE 신호 채널 제외

        	if( m_lVideoChMsk != lVideoChMsk || bIsMainStream != m_bIsMainStream ) {
        		reqLiveStream(bIsMainStream, (int)lVideoChMsk, (int)m_lAudioChMsk);
        	}
        	m_lVideoChMsk = lVideoChMsk;
            // Updating this flag is what makes run's loop reconnect with the other query string on
            // its next pass.
            m_bIsMainStream = bIsMainStream;
        	}
        else {
        	// 리뷰 영상 구현
        	lVideoChMsk = (int)(lVideoChMsk & m_lVideoSigMsk);	// LIVE 신호 채널 제외
        	lVideoChMsk = (int)lVideoChMsk & (~(int)m_lProtectSigMsk);	// LIVE 신호 채널 제외

            // The speed is saved and restored around stopVideo and reqSrcVideo, so it survives the
            // switch.
            int   ipbSpeedTemp = this.m_ipbSpeed;
        	stopVideo();
        	reqSrcVideo((int)lVideoChMsk);
            this.m_ipbSpeed = ipbSpeedTemp;
            this.m_ipbSpeed = ipbSpeedTemp;
            this.m_lVideoChMsk = lVideoChMsk;
        }
    }

	@Override
	public int getPlaySpeed() {
		return 0;
	}

	@Override
	public String getPlaySpeedString() {
		return "";
	}

	@Override
	public void setPlaybackTime(int iYear, int iMon, int iMDay, int iHour, int iMin) {
	}

	/**
	 * Indexes 0–7 build a zoom, focus or move URL and remember the index; iLn sets both pan and
	 * tilt speed for 4–7. Index 8 sends the stop that matches the remembered index (0/1 zoom, 2/3
	 * focus, anything else including -1 a move stop) and resets it to -1. Any other index leaves
	 * strCmd null, so new URL throws MalformedURLException, which the IOException catch logs.
	 */
	@Override
	public void setPtzCmd(int iButton, int iIndex, int iLn) {
	    String strCmd = null;
	    
		switch (iIndex)
		{
		case 0: // 줌 tele
			m_CmdPTZ = iIndex;
			strCmd = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&zoom=tele&zspd=7";			
			break;
		case 1: // 줌 wide
			m_CmdPTZ = iIndex;
			strCmd = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&zoom=wide&zspd=7";			
			break;
		case 2: // 포커스 far
			m_CmdPTZ = iIndex;
			strCmd = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&focus=far";			
			break;
		case 3: // 포커스 near
			m_CmdPTZ = iIndex;
			strCmd = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&focus=near";			
			break;
		case 4: // pan right
			m_CmdPTZ = iIndex;
			strCmd = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&pspd=" + iLn + "&tspd=" + iLn + "&move=right";			
			break;
		case 5: // pan left
			m_CmdPTZ = iIndex;
			strCmd = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&pspd=" + iLn + "&tspd=" + iLn + "&move=left";			
			break;
		case 6: // tilt up
			m_CmdPTZ = iIndex;
			strCmd = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&pspd=" + iLn + "&tspd=" + iLn + "&move=up";			
			break;
		case 7: // tilt down
			m_CmdPTZ = iIndex;
			strCmd = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&pspd=" + iLn + "&tspd=" + iLn + "&move=down";			
			break;
		case 8: // Stop
			switch(m_CmdPTZ) {
				case 0:
				case 1:
					strCmd = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&zoom=stop";
					break;
				case 2:
				case 3:
					strCmd = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&focus=stop";
					break;
				default:
					strCmd = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&move=stop";
					break;
			}
			m_CmdPTZ = -1;
			break;
		default:
			break;
		}

		try {		    							
			URL u;
			HttpURLConnection conn;
			u = new URL(strCmd);
			
			conn = (HttpURLConnection) u.openConnection();

			// 20 s connect timeout; no read timeout is set.
			conn.setConnectTimeout(20000);

			conn.setUseCaches(false);

			// Basic auth is Base64 of "id:password", e.g. "a:b" becomes "YTpi".
			String strAuth = m_strUserId + ':' + m_strUserPw;

			byte[] encodedBytes = Base64.encodeBase64(strAuth.getBytes("UTF-8"));
		    String auth = "Basic " + new String(encodedBytes);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("User-Agent", "HTTPCONNECT");
			conn.setRequestProperty("Authorization", auth);			
		    
			BufferedInputStream in = null;
			in = new BufferedInputStream(conn.getInputStream());
			
			// Opening the input stream is what sends the request and waits for the response; a 100
			// ms pause follows.
			sleep(100);
		}
 	    catch(UnknownHostException e) {
 	    	Log.d(TAG,"setPtzCmd() - exception 2");
			e.printStackTrace();
		}
		catch (IOException e) {
			Log.d(TAG,"setPtzCmd() - exception 2");
			e.printStackTrace();
		}
		catch (InterruptedException e) {
			Log.d(TAG,"setPtzCmd() - exception 2");
			e.printStackTrace();
		}
	}

	/**
	 * With bIsSet the preset number iLn is saved, otherwise it is recalled. The request is sent
	 * and authenticated the same way as in setPtzCmd.
	 */
	@Override
	public void setPtzPrstCmd(int iButton, int iLn, boolean bIsSet) {
		String strCmd;
		
		if( bIsSet ) {
			strCmd = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&presetsave=" + Integer.toString(iLn);
		}
		else {
			strCmd = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&preset=" + Integer.toString(iLn);
		}

		
		try {		    							
			URL u;
			HttpURLConnection conn;
			u = new URL(strCmd);
			
			conn = (HttpURLConnection) u.openConnection();

			conn.setConnectTimeout(20000);

			conn.setUseCaches(false);

			String strAuth = m_strUserId + ':' + m_strUserPw;

			byte[] encodedBytes = Base64.encodeBase64(strAuth.getBytes("UTF-8"));
		    String auth = "Basic " + new String(encodedBytes);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("User-Agent", "HTTPCONNECT");
			conn.setRequestProperty("Authorization", auth);			
		    
			BufferedInputStream in = null;
			in = new BufferedInputStream(conn.getInputStream());
			
			sleep(100);
		}
 	    catch(UnknownHostException e) {
 	    	Log.d(TAG,"setPtzPrstCmd() - exception 2");
			e.printStackTrace();
		}
		catch (IOException e) {
			Log.d(TAG,"setPtzPrstCmd() - exception 2");
			e.printStackTrace();
		}
		catch (InterruptedException e) {
			Log.d(TAG,"setPtzPrstCmd() - exception 2");
			e.printStackTrace();
		}
	}
	
	@Override
	public void reqSrcCmd(int iCmd) {

	}
	
	/**
	 * On a change both queues are cleared so buffered data from before the switch is not played;
	 * procStreamAudio drops packets while audio is off.
	 */
	@Override
	public void setAudioOn(boolean isAudioOn) {
		if(m_isAudioOn != isAudioOn) {
			m_isAudioOn = isAudioOn;
			if (null != m_QueueDecodeVideo) m_QueueDecodeVideo.RequestBufClear();
			if (null != m_ThreadDecAudio) m_ThreadDecAudio.RequestBufClear();
			m_isAudioOn = isAudioOn;
		}
	}
	
	/**
	 * The loop checks only bit 0: mask 0b1 selects channel 0, and 0b10 leaves -1 so no audio
	 * plays. In live mode reqLiveStream is called only when the mask changed.
	 */
	@Override
	public void reqAudio(long lAudioChMsk, boolean isPlayBack) {	
        if( m_isPlayBack != isPlayBack ) {
        	m_isPlayBack = isPlayBack;
        	m_lAudioChMsk = 0;
        }
  	
        m_btAudioCh = -1;
        for (int i=0; i<1; i++) {
        	if (0 != ((1<<i) & lAudioChMsk)) {
        		m_btAudioCh = (byte) i;
        		break;
        	}
        }

        if( !m_isPlayBack && m_lAudioChMsk != lAudioChMsk ) {
    		reqLiveStream(m_bIsMainStream, (int)m_lVideoChMsk, (int)lAudioChMsk);
        }
        m_lAudioChMsk = lAudioChMsk;
    }

	/**
	 * Turns audio off and clears its buffer but keeps the audio thread alive, so later packets
	 * reuse it.
	 */
	@Override
	public void stopAudio() {
		m_isAudioOn = false;
		if (null != m_ThreadDecAudio) m_ThreadDecAudio.RequestBufClear();
	}
	
	@Override
	public long getSrcMonthMask(int iYear, int iMonth) {
		return 0;
	}

	// -RTSP------------------------------------------------------------------------
	protected void reqLiveStream(boolean bIsMainStrm, int lVideoChMsk, int lAudioChMsk) {
	}

	private void reqSrcVideo(int lVideoChMsk) {
	}


}
