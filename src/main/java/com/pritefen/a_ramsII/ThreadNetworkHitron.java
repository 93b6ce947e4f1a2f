/*
 * Runs one device connection on its own thread: it fetches a plain-text key=value configuration
 * over HTTP, opens an RTSP stream through the native StreamDec layer, and feeds received frames to
 * the video queue and audio output. run() drives the order: tryConnect opens the config request,
 * recvConfig reads it to the end, and procConn parses it into stream paths, codecs, counts and the
 * MAC address, then sets m_ConnectStatus to ERR_NONE and posts to m_handler. After that run picks
 * a stream slot, connects, and loops, sending each frame to procStreamVideo or procStreamAudio by
 * its first byte. reqVideo can change m_bIsMainStream, which the loop detects and answers by
 * reconnecting. setQuit waits until closeNetThrd moves the status away from ERR_NONE.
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
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Base64;

public class ThreadNetworkHitron extends ThreadNetworkBase {

	private final String TAG = "ThreadNetworkHitron";
	
	/**
	 * Capacity of the config receive buffer (1 MiB); recvConfig asks for at most 1024 bytes per
	 * read, further capped by the space left.
	 */
	private final int RECVBUFSIZE = 1024*1024;
	
	/**
	 * Size of the per-frame header, both for the rebuilt queue header and as the offset where the
	 * payload starts in incoming frame buffers.
	 */
	private final int SIZE_MAIN_HEADER = 32;

	/**
	 * reqAudio scans only this many mask bits, so with 1 the selected audio channel is either 0 or
	 * -1.
	 */
	private final int MAX_CH_CNT = 1;
	/**
	 * Timeout in milliseconds compared against the gap between the two timestamps held in run.
	 */
	private final int HITRON_ALIVE_TIME = 10000;
	
	ManagerNetwork		m_NetworkManager;				//Network Manager
	StreamDec					m_ManagerJNI = null;
	
	URL				m_url;
	HttpURLConnection m_urlConn;
	BufferedInputStream 	m_bufInStrm;					//inputstream
	
	int				m_iConnectMode;	

	int m_iDeviceSeries;
	
	/**
	 * Running count of config bytes stored in m_abtRecvBuf; procConn decodes exactly this many
	 * bytes.
	 */
	int			m_recvedSize;								//received data size
	int			m_recvSize;									//received data size
	byte[]		m_abtRecvBuf;								//temp buffer

	/**
	 * Selected audio channel: -1 means none, 0 when bit 0 of the audio mask is set;
	 * procStreamAudio plays audio only for 0.
	 */
	byte		m_btAudioCh;								//audio ch

	int			m_pbCmd;

	//////////////////////////////////////////////////////////
	int			m_iOrientation;
	/**
	 * Display layout cached by PopOne and passed to the native decode calls so decoding matches
	 * the current view.
	 */
	int			m_iQuardMode;
	int			m_iPage;
	
	/**
	 * Last whole second pushed to the display clock; SetDisplayTime updates the clock only when a
	 * frame carries a different second.
	 */
	long		m_iRecvImageTime = 0;
	/**
	 * Frames received since the displayed second last changed; logged and reset in SetDisplayTime.
	 */
	int			m_iRecvFPS = 0;
	
	int 		m_iGOPID = 0;
	int 		m_iIOPID = 0;
	
	/**
	 * Last zoom, focus or move command (0 to 7), kept so command 8 can send the matching stop; -1
	 * after a stop.
	 */
	int			m_CmdPTZ;
	
	/**
	 * RTSP paths per stream slot, filled in the order procConn accepts codec lines; an empty
	 * string marks an unused slot.
	 */
	String[]	m_astrStreamPrefix;
	String[]	m_astrStreamCodec;
    private byte[]					m_abtMacAddr;

	/**
	 * Stream count from the total_strm key; the strm2 and strm3 codec lines are honoured only when
	 * it is at least 2 or 3.
	 */
	int			m_iStreamCnt;		// total number of stream
	
	/**
	 * Copies credentials and addresses from the manager; stream mode 1 selects the substream, 2
	 * the main stream, and any other value leaves the substream flag. The status starts at
	 * ERR_NOTCONN, which is what makes run fetch the configuration. The native decoder handle
	 * comes from the manager's live view, so m_dvrLive must already be set.
	 */
	public ThreadNetworkHitron(Handler handler, Handler handler_Err, ManagerNetwork networkManager, boolean isCoded, int iDeviceSeries) {

		m_iDeviceSeries = iDeviceSeries;
		
		m_isQuit = false;
		m_handler = handler;
		m_handler_err = handler_Err;
		m_NetworkManager = networkManager;

		// store id & pw
		m_strUserId = m_NetworkManager.m_strUserId;
		m_strUserPw = m_NetworkManager.m_strUserPw;
		
		m_bIsMainStream = false;		
		switch(m_NetworkManager.m_iStrmMode){
		case 1:
			m_bIsMainStream = false;	//substream
			break;
		case 2:
			m_bIsMainStream = true;		//main stream
			break;
		}
		m_strAddr = m_NetworkManager.m_strAddr;
		m_strPort = m_NetworkManager.m_strPort;
		m_strPortHttp	= m_NetworkManager.m_strPortHttp;
		
		m_url = null;
		m_urlConn = null;

		m_astrStreamPrefix = new String[3];
		m_astrStreamCodec = new String[3];
		// Empty strings rather than nulls let run call length() and indexOf() even when the config
		// lists no streams.
		Arrays.fill(m_astrStreamPrefix, "");
		Arrays.fill(m_astrStreamCodec, "");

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

	@Override
	public int PopOne(int iConnectMode, int iOrientation, int iQuardMode, int iPage) {
		if (null != m_QueueDecodeVideo) {
			m_iConnectMode = iConnectMode;
			m_iOrientation = iOrientation;
			m_iQuardMode = iQuardMode;
			m_iPage = iPage;
			return m_QueueDecodeVideo.PopOne(iConnectMode, iOrientation, iQuardMode, iPage, m_iMaxCnt, 0, m_ipbSpeed);
		}
		return 0;
	}

	@Override
	public void run() {

		// Scratch array (12,451,840 bytes) that receives software-path frames and audio frames
		// copied out of the direct buffer.
		byte[] arrByteBuf = new byte[12451840];
		
		int retlen = 0;		
		int connection = 0;
		int codecType = 0;
		boolean bMainStream = false;
		long lStartTime = System.currentTimeMillis();
		long lConnectedTime = lStartTime;
		
		Log.d(TAG, "Hitron thread Start");
		
		// Configuration is fetched only while no connection has been made yet.
		if(ERR_NOTCONN == m_ConnectStatus) {		

			//try to connect
			lConnectedTime = tryConnect();

			// recvConfig returns 0 or -1 after reading the whole body, which ends this loop; a
			// positive value comes back only when an IOException interrupts the reads, and reading
			// then resumes.
			while(!m_isQuit){

				//receive data to buffer
				retlen = recvConfig();

				if(0 >= retlen) {
					break;
				}
			}

		}

		if(!m_isQuit){
			// Slot 1 is used for the substream only when a second stream path was parsed;
			// otherwise slot 0. Example: total_strm=2 with H264 for both streams and stream mode 1
			// gives "1/stream2".
			int stmIdx = 0;
			if(!m_bIsMainStream && 0 < m_astrStreamPrefix[1].length()) {
				stmIdx = 1;
			}

			// codecType stays 0 when the slot's codec names neither H264 nor H265.
			if (-1 != m_astrStreamCodec[stmIdx].indexOf("H264")) {
				codecType = CodecType.STRM_H264.ordinal();
			} else if (-1 != m_astrStreamCodec[stmIdx].indexOf("H265")) {
				codecType = CodecType.STRM_H265.ordinal();
			}

			if (null == m_QueueDecodeVideo) {
			     m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 1024*1024*16, 3, 0);
			} else {
				 m_QueueDecodeVideo.SetCodecType(0, codecType);
			}

			// The RTSP port is parsed from a string, so a non-numeric port throws
			// NumberFormatException here. A positive return is a live connection handle.
			connection = m_ManagerJNI.nativeConnectRtspStream(m_strAddr, m_astrStreamPrefix[stmIdx], Integer.parseInt(m_strPort), m_strUserId, m_strUserPw);

			if(0 < connection){
				// Records which stream type is open so the loop can notice a later change made by
				// reqVideo.
				bMainStream = m_bIsMainStream;
			}
		}
		
		if(0 < connection){
			retlen = 0;
			while(!m_isQuit){

				// reconnect when the requested stream type has changed
				if (0 == connection || bMainStream != m_bIsMainStream) {
					int stmIdx = (!m_bIsMainStream && 0 < m_astrStreamPrefix[1].length()) ? 1 : 0;

					if (-1 != m_astrStreamCodec[stmIdx].indexOf("H264")) {
						codecType = CodecType.STRM_H264.ordinal();
					} else if (-1 != m_astrStreamCodec[stmIdx].indexOf("H265")) {
						codecType = CodecType.STRM_H265.ordinal();
					}

					// The old handle is closed before a new one is opened.
					if (0 < connection) {
						m_ManagerJNI.nativeDisconnectRtspStream(connection);
					}
					if (null == m_QueueDecodeVideo) {
					     m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 1024*1024*16, 3, 0);
					} else {
						 m_QueueDecodeVideo.SetCodecType(0, codecType);
					}

					connection = m_ManagerJNI.nativeConnectRtspStream(m_strAddr, m_astrStreamPrefix[stmIdx], Integer.parseInt(m_strPort), m_strUserId, m_strUserPw);
					bMainStream = m_bIsMainStream;

				}

				if (null != m_QueueDecodeVideo) {
					// Hardware path: the native call fills a direct ByteBuffer shared through
					// ManagerNetwork, allocated once at 6,225,920 bytes and reused; rewinding
					// keeps its position at 0 for the fill and for the copy below.
					if(true == m_ManagerJNI.IsSupportCodecHW(0, codecType)){
						if(null == ManagerNetwork.m_byteBufferStream) {
							ManagerNetwork.m_byteBufferStream = ByteBuffer.allocateDirect(6225920);
						}
						Buffer bf = ManagerNetwork.m_byteBufferStream;
						bf.rewind();
						retlen = m_ManagerJNI.nativeRtspGetStream(ManagerNetwork.m_byteBufferStream, 0);
						
						if(0 < retlen) {
							bf = ManagerNetwork.m_byteBufferStream;
							bf.rewind();
							// A first byte of 0 marks a video frame; anything else is audio,
							// copied into the byte array because procStreamAudio takes an array.
							if(0 == ManagerNetwork.m_byteBufferStream.get(0)) {
								// video frame
								if(0 <= procStreamVideo(ManagerNetwork.m_byteBufferStream)) {
									// The codec is re-read only for accepted frames, since
									// procStreamVideo may have switched the queue's codec to match
									// the frame header.
									codecType = m_QueueDecodeVideo.GetCodecType(0);
								}
							} else {
								ManagerNetwork.m_byteBufferStream.get(arrByteBuf, 0, retlen);
								procStreamAudio(arrByteBuf);
							}
						}
					}
					else {
						// Software path: the native call writes header plus payload into
						// arrByteBuf, using the current orientation.
						retlen = m_ManagerJNI.nativeRtspStreamQueueIn(arrByteBuf, m_iOrientation);
		
						if(0 < retlen) {
							if(0 == arrByteBuf[0]) {
								// video frame
								procStreamVideo(arrByteBuf);
								codecType = m_QueueDecodeVideo.GetCodecType(0);
							} else {
								procStreamAudio(arrByteBuf);
							}
						}
					}
				
				}

				if(ERR_NONE != m_ConnectStatus){
					if(HITRON_ALIVE_TIME < (lStartTime - lConnectedTime)){
						Message m = Message.obtain(m_handler_err, 10, 107, 0, this);
						m_handler_err.sendMessage(m);
						break;
					}
				}
				
				// Waits 10 ms after an empty read to avoid spinning; after data it only yields.
				try {
					if(0 == retlen)
						Thread.sleep(10);	// set wait time
					else 
						Thread.sleep(0);	// set wait time
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// Releases the native connection before closeNetThrd changes the status that setQuit is
		// waiting on.
		if(0 < connection){
			m_ManagerJNI.nativeDisconnectRtspStream(connection);
		}
		Log.d(TAG, "thread Hitron quit");
		closeNetThrd();
	}

	/**
	 * Sends GET /config.txt to the HTTP port with a 20 s connect timeout and returns the time the
	 * response stream opened, or 0 on failure. Each failure posts what=10, arg1=107 to the error
	 * handler, sets status 64 and stops the thread loop; the 300 ms pause follows a successful
	 * open.
	 */
	long tryConnect() {
		long lConnectedTime = 0;
		try {
			String fullurl = "http://" + m_strAddr + ":" + m_strPortHttp + "/config.txt";
			m_url = new URL(fullurl);
	
			//request the device configuration
			m_urlConn = (HttpURLConnection)m_url.openConnection();
			m_urlConn.setConnectTimeout(20000);
			m_urlConn.setUseCaches(false);
			m_urlConn.setRequestMethod("GET");
			m_urlConn.setRequestProperty("User-Agent", "HTTPCONNECT");			
			m_bufInStrm = new BufferedInputStream(m_urlConn.getInputStream());

			lConnectedTime = System.currentTimeMillis();
			
			if(null == m_bufInStrm){
				m_isQuit = true;
			}
			sleep(300);
		
		} catch (UnknownHostException e) {
			Log.d(TAG, "tryConnect() - exception 2");
			Message m = Message.obtain(m_handler_err, 10, 107, 0, this);
			m_handler_err.sendMessage(m);
			m_ConnectStatus = 64;
			m_isQuit = true;
			e.printStackTrace();			
		} catch (IOException e) {
			Log.d(TAG, "tryConnect() - exception 2");
			Message m = Message.obtain(m_handler_err, 10, 107, 0, this);
			m_handler_err.sendMessage(m);
			m_ConnectStatus = 64;
			m_isQuit = true;
			e.printStackTrace();			
		} catch (InterruptedException e) {
			Log.d(TAG, "tryConnect() - exception 2");
			Message m = Message.obtain(m_handler_err, 10, 107, 0, this);
			m_handler_err.sendMessage(m);
			m_ConnectStatus = 64;
			m_isQuit = true;
			e.printStackTrace();	
		}
		return lConnectedTime;
		
	}
	
	/**
	 * Appends reads to m_abtRecvBuf at offset m_recvedSize until read returns 0 or -1, then parses
	 * the accumulated text with procConn. A full buffer makes the requested length 0, so read
	 * returns 0 and that also counts as the end. An IOException posts arg1=103 to the error
	 * handler and skips parsing, returning the last read length.
	 */
	int recvConfig() {

		int recvLen;

		m_recvSize = 0;
		recvLen = 0;

		try {
			//receive config data from the stream
			while(true){
				if(null == m_bufInStrm) {
					continue;
				}
				
				recvLen = m_bufInStrm.read(m_abtRecvBuf, m_recvedSize, Math.min(1024, m_abtRecvBuf.length - m_recvedSize));
				if(0 < recvLen) {
					m_recvedSize += recvLen;
				}
				Log.d(TAG, "m_bufInStrm.m_recvedSize = " + m_recvedSize);
				if(0 >= recvLen)
				{
					//connection end
					
					procConn();
					break;
				}

			}
		} catch (IOException e1) {
			e1.printStackTrace();
			Message m = Message.obtain(m_handler_err, 10, 103, 0, this);
			m_handler_err.sendMessage(m);			
		}
			
		return recvLen;
	}

	/**
	 * Stops audio output and moves ERR_NONE to ERR_QUITCONN, which releases setQuit's wait; other
	 * status values are left as they are. The receive buffer is dropped afterwards.
	 */
	public void closeNetThrd(){
		quitAudioOut();

		if(m_ConnectStatus == ERR_NONE){
			m_ConnectStatus = ERR_QUITCONN;
		}
		m_abtRecvBuf = null;	
	}

	@Override
	public void setQuit(){
		
		Log.d(TAG, "setQuit()");

		m_isQuit = true;

		//wait finish network thread
		while(m_ConnectStatus == ERR_NONE){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.d(TAG, "setQuit() - sleep exception");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the config text line by line as key=value. Keys must match exactly, with no
	 * surrounding spaces, and a value ends at the next '='. Numeric keys use parseInt, so a
	 * non-numeric value throws. If UTF-8 decoding fails, the text stays empty and nothing is
	 * parsed.
	 */
	protected void procConn() {
		String value;
		int idxStream = 0;
		String 		strBuf = "";
		m_iStreamCnt = 0;
		try {
			strBuf = new String(m_abtRecvBuf, 0, m_recvedSize, "UTF8");
		} catch (UnsupportedEncodingException e) {
		}
		Log.d(TAG, "procConn() \n" + strBuf);

		/////////////////////////////////////////////////////////////
		StringTokenizer tokenbuf;
		StringTokenizer tokenSubbuf;

		tokenbuf = new StringTokenizer(strBuf);
		while(tokenbuf.hasMoreTokens()){

			// Passing new delimiters changes them for the rest of the tokenizer, so each token is
			// a whole line, split on CR or LF.
			String token = tokenbuf.nextToken("\n\r");

			tokenSubbuf = new StringTokenizer(token);

			if(tokenSubbuf.hasMoreTokens()){
				String tokenKey = tokenSubbuf.nextToken("=");
				if(tokenSubbuf.hasMoreTokens())
					value = tokenSubbuf.nextToken("=");
				else
					value = "";
				Log.d(TAG, "TokenSub " + tokenKey + " = " + value + "\n");
				if(0 == tokenKey.compareTo("total_ch")){
					// total_ch is clamped to the range 0 to the number of camera name slots.
					m_iMaxCnt = Math.max(0, Math.min(Integer.parseInt(value), m_astrCameraName.length));
					continue;
				}
				else if(0 == tokenKey.compareTo("total_strm")){
					m_iStreamCnt = Integer.parseInt(value);					
					continue;
				}
				else if(0 == tokenKey.compareTo("alarm_in")){
					m_iSensorCnt = Integer.parseInt(value);					
					continue;
				}
				else if(0 == tokenKey.compareTo("alarm_out")){
					m_iAlarmCnt = Integer.parseInt(value);					
					continue;
				}
				else if(0 == tokenKey.compareTo("ch1_strm1_codec")){
					// An accepted codec fills the current slot and falls through to idxStream++; a
					// rejected one clears the slot without advancing. Example: strm1 "MJPEG" is
					// rejected, then strm2 "h264" with total_strm=2 lands in slot 0 as
					// "1/stream2". total_strm must come before the strm2 and strm3 lines, or the
					// count is still 0 and they are cleared.
					value = value.toUpperCase();
					if(-1 != value.indexOf("H264") || -1 != value.indexOf("H265")) {
						m_astrStreamCodec[idxStream] = value;
						m_astrStreamPrefix[idxStream] = "1/stream1";
					}
					else {
						m_astrStreamCodec[idxStream] = "";
						m_astrStreamPrefix[idxStream] = "";
						continue;
					}
				}
				else if(0 == tokenKey.compareTo("ch1_strm2_codec")){
					if(2 > m_iStreamCnt) {
						m_astrStreamCodec[idxStream] = "";
						m_astrStreamPrefix[idxStream] = "";
						continue;
					}
					value = value.toUpperCase();
					if(-1 != value.indexOf("H264") || -1 != value.indexOf("H265")) {
						m_astrStreamCodec[idxStream] = value;
						m_astrStreamPrefix[idxStream] = "1/stream2";
					}
					else {
						m_astrStreamCodec[idxStream] = "";
						m_astrStreamPrefix[idxStream] = "";
						continue;
					}
				}
				else if(0 == tokenKey.compareTo("ch1_strm3_codec")){
					if(3 > m_iStreamCnt) {
						m_astrStreamCodec[idxStream] = "";
						m_astrStreamPrefix[idxStream] = "";
						continue;
					}
					value = value.toUpperCase();
					if(-1 != value.indexOf("H264") || -1 != value.indexOf("H265")) {
						m_astrStreamCodec[idxStream] = value;
						m_astrStreamPrefix[idxStream] = "1/stream3";
					}
					else {
						m_astrStreamCodec[idxStream] = "";
						m_astrStreamPrefix[idxStream] = "";
						continue;
					}
				}
				else if(0 == tokenKey.compareTo("mac")){
					// Expects 12 hex digits with no separators, parsed two at a time;
					// "0011AABBCCDD" gives bytes 00, 11, AA, BB, CC, DD. A shorter value throws
					// StringIndexOutOfBoundsException.
					value = value.toUpperCase();
					for(int i=0;i<6;i++) {
						m_abtMacAddr[i] = Short.valueOf(value.substring(i*2, (i+1)*2), 16).byteValue();
					}
					continue;
				}
				else
					continue;
								
				idxStream++;
			}			
		}

		/////////////////////////////////////////////////////////////
		
		if(0 != m_iMaxCnt){

			for(int i=0;i<m_iMaxCnt;i++){
				m_astrCameraName[i] = new String("CH " + String.valueOf(i+1));
			}

			int videoSigMsk = 0;
			for(int i=0;i<m_iMaxCnt;i++){
				videoSigMsk |= 1 << i;
			}
			m_lVideoSigMsk = videoSigMsk;
			m_lProtectSigMsk = 0;
			m_ConnectStatus = ERR_NONE;
			
			m_dwPermissionUser = 2;
			m_dwPermissionUser |= 0x20;
			
			m_NetworkManager.setDispTime(0, 0, 0, 0, 0, 0);
			
			Message m = Message.obtain(m_handler, 10, 1, m_iConnectMode, this);
			m_handler.sendMessage(m);

		}
	}

	/**
	 * Converts a seconds timestamp plus milliseconds to calendar fields in the default time zone
	 * and pushes them to the display, but only when the second differs from the last one shown.
	 * One is added to the month because Calendar months start at 0.
	 */
	public void SetDisplayTime(int errCode, long lTimeStamp, int ms) {
		boolean bUpdate = false;
		
		int year = 0;
		int month = 0;
		int day = 0;
		int hour = 0;
		int min = 0;
		int sec = 0;
		Calendar cal;

		long lTimeMs = lTimeStamp * 1000 + ms;
		
		// update only when the second has changed
		if(m_iRecvImageTime != lTimeStamp)
		{
			bUpdate = true;
			
			cal = Calendar.getInstance(TimeZone.getDefault());
			cal.setTimeInMillis(lTimeMs);

	Log.d(TAG, "m_iRecvFPS = " + m_iRecvFPS);
			m_iRecvFPS = 0;
			
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH) + 1;
			day = cal.get(Calendar.DAY_OF_MONTH);
			hour = cal.get(Calendar.HOUR_OF_DAY);
			min = cal.get(Calendar.MINUTE);
			sec = cal.get(Calendar.SECOND);
			m_iRecvImageTime = lTimeStamp;
		}

		if(bUpdate){
			m_NetworkManager.setDispTime(year, month, day, hour, min, sec);
		}
	}

	@Override
	public void reqVideo(long lChMask, boolean isPlayBack) {

		if (m_isPlayBack != isPlayBack) {
			m_isPlayBack = isPlayBack;

			m_lVideoChMsk = 0;
		}

		if (null != m_QueueDecodeVideo) {
			m_QueueDecodeVideo.RequestBufClear();
		}
		
		if(!m_isPlayBack) { //live

			int chMask = (int)(lChMask & m_lVideoSigMsk);
			chMask = chMask & ~((int)m_lProtectSigMsk);
			boolean bMainStream = false;

			switch(m_NetworkManager.m_iStrmMode){
			case 1:
				bMainStream = false;	//substream
				break;
			case 2:
				bMainStream = true;		//main stream
				break;
			}

			if ((m_lVideoChMsk != chMask) || (m_bIsMainStream != bMainStream)) {
				reqLiveStream(bMainStream, chMask, (int)m_lAudioChMsk);
			}	
			
			m_lVideoChMsk = chMask;
			m_bIsMainStream = bMainStream;

		} else {	//playback

			int chMask = (int)(lChMask & m_lVideoSigMsk);
			chMask = chMask & ~((int)m_lProtectSigMsk);

			int ipbSpeed = m_ipbSpeed;
			stopVideo();
			m_ipbSpeed = ipbSpeed;

			reqSrcVideo(chMask);
			
			m_lVideoChMsk = chMask;

		}
		
	}

	@Override
	public void reqAudio(long lAudioChMsk, boolean isPlayBack) {

		if (m_isPlayBack != isPlayBack) {
			m_isPlayBack = isPlayBack;

			m_lAudioChMsk = 0;
		}

		m_btAudioCh = -1;
		for(int i = 0; i < MAX_CH_CNT; i++)
		{
			 if(0 != (lAudioChMsk & (0x01 << i)))
			 {
				 m_btAudioCh = (byte)(i);
				 break;
			 }
		 }

		if (!m_isPlayBack) {
			if (m_lAudioChMsk != lAudioChMsk) {
				reqLiveStream(m_bIsMainStream, (int)m_lVideoChMsk, (int)lAudioChMsk);
			}
		}
		
		m_lAudioChMsk = lAudioChMsk;
	}
	
	@Override
	public void stopVideo() {


	}
	
	@Override
	public void stopAudio() {
		m_isAudioOn = false;
		if (null != m_ThreadDecAudio) {
			m_ThreadDecAudio.RequestBufClear();
		}
	}
	
	@Override
	public void setAudioOn(boolean isAudioOn) {
		if(m_isAudioOn != isAudioOn){
			m_isAudioOn = isAudioOn;

			if (null != m_QueueDecodeVideo) {
				m_QueueDecodeVideo.RequestBufClear();
			}

			if (null != m_ThreadDecAudio) {
				m_ThreadDecAudio.RequestBufClear();
			}

			m_isAudioOn = isAudioOn;

		}
	}

	protected void reqLiveStream(boolean bMainStream, int chMask, int lAudioChMsk) {

	}

	private void reqSrcVideo(int gmt) {

	}

	@Override
	public long getSrcMonthMask(int year, int month) {

		return 0;
	}

	@Override
	public void reqSrcCmd(int pbCmd) {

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
	public void setPlaybackTime(int year, int month, int day, int hour, int min) {

	}

	@Override
	public void setPtzCmd(int ptz, int bPTZ, int speed)
	{
		String urlAddr;
		switch(bPTZ)
		{
		default:
			urlAddr = null;
			break;
		case 0:	// zoom tele
			m_CmdPTZ = bPTZ;
			urlAddr = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&zoom=tele&zspd=7";
			break;
		case 1:	// zoom wide
			m_CmdPTZ = bPTZ;
			urlAddr = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&zoom=wide&zspd=7";
			break;
		case 2:	// focus far
			m_CmdPTZ = bPTZ;
			urlAddr = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&focus=far";
			break;
		case 3:	// focus near
			m_CmdPTZ = bPTZ;
			urlAddr = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&focus=near";
			break;
		case 4:	// right
			m_CmdPTZ = bPTZ;
			urlAddr = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&pspd="+speed+"&tspd="+speed+"&move=right";
			break;
		case 5:	// left
			m_CmdPTZ = bPTZ;
			urlAddr = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&pspd="+speed+"&tspd="+speed+"&move=left";
			break;
		case 6:	// up
			m_CmdPTZ = bPTZ;
			urlAddr = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&pspd="+speed+"&tspd="+speed+"&move=up";
			break;
		case 7:	// down
			m_CmdPTZ = bPTZ;
			urlAddr = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&pspd="+speed+"&tspd="+speed+"&move=down";
			break;
		case 8:	// stop the last command
			if(1 == m_CmdPTZ || 0 == m_CmdPTZ)
				urlAddr = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&zoom=stop";
			else if(2 == m_CmdPTZ || 3 == m_CmdPTZ)
				urlAddr = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&focus=stop";
			else
				urlAddr = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&move=stop";	
			m_CmdPTZ = -1;
			break;
		}
		
		URL		urlTemp;
		try {
			urlTemp = new URL(urlAddr);
			HttpURLConnection urlConn;
	
			//send the ptz request
			urlConn = (HttpURLConnection)urlTemp.openConnection();
			urlConn.setConnectTimeout(20000);
			urlConn.setUseCaches(false);
			String strAuth;
			byte[] bytesEncoded;
			String strEncoded;
			String urlSetting;

			strAuth = m_strUserId + ":" + m_strUserPw;

			bytesEncoded = Base64.encodeBase64(strAuth.getBytes("UTF-8"));  
			strEncoded = new String(bytesEncoded);
			urlSetting = "Basic " + strEncoded; 

			urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty("User-Agent", "HTTPCONNECT");
			urlConn.setRequestProperty("Authorization", urlSetting);
	
			new BufferedInputStream(urlConn.getInputStream());		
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
	public void setPtzPrstCmd(int ptz, int prst, boolean isSet) {
		String urlAddr;
		if(isSet) {
			urlAddr = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&presetsave="+Integer.toString(prst);
		} else {
			urlAddr = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&preset="+Integer.toString(prst);
		}
		URL		urlTemp;
		try {
			urlTemp = new URL(urlAddr);
			HttpURLConnection urlConn;
	
			//send the preset request
			urlConn = (HttpURLConnection)urlTemp.openConnection();
			urlConn.setConnectTimeout(20000);
			urlConn.setUseCaches(false);
			String strAuth;
			byte[] bytesEncoded;
			String strEncoded;
			String urlSetting;

			strAuth = m_strUserId + ":" + m_strUserPw;

			bytesEncoded = Base64.encodeBase64(strAuth.getBytes("UTF-8"));  
			strEncoded = new String(bytesEncoded);
			urlSetting = "Basic " + strEncoded; 

			urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty("User-Agent", "HTTPCONNECT");
			urlConn.setRequestProperty("Authorization", urlSetting);
	
			new BufferedInputStream(urlConn.getInputStream());		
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
	public String getAddressMac() {

		int[] mac = new int[6];

		mac[0] = ((int)m_abtMacAddr[0] & 0xff);
		mac[1] = ((int)m_abtMacAddr[1] & 0xff);
		mac[2] = ((int)m_abtMacAddr[2] & 0xff);
		mac[3] = ((int)m_abtMacAddr[3] & 0xff);
		mac[4] = ((int)m_abtMacAddr[4] & 0xff);
		mac[5] = ((int)m_abtMacAddr[5] & 0xff);
			
		return String.format("%02X:%02X:%02X:%02X:%02X:%02X", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);

	}
	
	/**
	 * Hardware-decode path reading the native header with absolute gets: byte 1 codec, byte 2
	 * frame type, bytes 4-7 payload length, 8-11 sequence and 12-15 frame length, all
	 * little-endian, and byte 20 the GOP index. It returns 0 when decoded and -1 when the frame is
	 * dropped or decoding fails.
	 */
	public int procStreamVideo(ByteBuffer buffer) {
		long lCurRecvTime = System.currentTimeMillis();
		byte btCodec = buffer.get(1);
		byte btVType = buffer.get(2);
		int videoBufferLength = ((int)buffer.get(4)&0xFF) | ((int)buffer.get(5)&0xFF)<<8
				| ((int)buffer.get(6)&0xFF)<<16 | ((int)buffer.get(7)&0xFF)<<24;
		int frameSeq = ((int)buffer.get(8)&0xFF) | ((int)buffer.get(9)&0xFF)<<8
				| ((int)buffer.get(10)&0xFF)<<16 | ((int)buffer.get(11)&0xFF)<<24;
		int frameLength = ((int)buffer.get(12)&0xFF) | ((int)buffer.get(13)&0xFF)<<8
				| ((int)buffer.get(14)&0xFF)<<16 | ((int)buffer.get(15)&0xFF)<<24;

		byte btGOPIdx = buffer.get(20);

		if((byte)VOPType.VOP_TYPE_I.ordinal() == btVType) {
			m_iGOPID = 0;
			m_iIOPID = 0;
		}
		else {
			// drop frames until the next I frame when the GOP order breaks
			if(btGOPIdx == m_iGOPID+1 && 0 == m_iIOPID) {
				m_iGOPID++;
			}
			else
				return -1;
		}

		if(null == m_abtQueueHeader){
			m_abtQueueHeader = new byte[SIZE_MAIN_HEADER];
		}

		if (null == m_QueueDecodeVideo) {
		     m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 1024*1024*16, 3, 0);
		} else {
			if (m_QueueDecodeVideo.GetCodecType(0) != btCodec) {
				m_QueueDecodeVideo.SetCodecType(0, btCodec);	
			}
		}
		// Receive time is split into whole seconds and milliseconds for the header.
		int lTimeFd = (int)(lCurRecvTime / 1000);
		int ms = (int)(lCurRecvTime % 1000);

		// Queue header layout: [1] 1 for live or 2 for playback, [2] codec, [3] GOP position, [4]
		// frame type, [5-6] and [7-8] the low 16 bits of length and sequence, [9-12] seconds,
		// [13-14] milliseconds, all big-endian, then direction, speed+1, and [17] 1 for hardware.
		// Length 70000 (0x11170) is stored as 0x11, 0x70.
		m_abtQueueHeader[0] = 0;		
		m_abtQueueHeader[1] = 1;
		if(m_isPlayBack)				
			m_abtQueueHeader[1] = 2;

		m_abtQueueHeader[2] = btCodec;

		m_abtQueueHeader[3] = (byte)m_iGOPID;
		m_abtQueueHeader[4] = (byte)VOPType.VOP_TYPE_P.ordinal();

		if(1 == btVType) {
			m_abtQueueHeader[4] = (byte)VOPType.VOP_TYPE_I.ordinal();
		}

		m_abtQueueHeader[5] = (byte)((videoBufferLength >> 8) & 0xFF);
		m_abtQueueHeader[6] = (byte)(videoBufferLength & 0xFF);

		m_abtQueueHeader[7] = (byte)((frameSeq >> 8) & 0xFF);
		m_abtQueueHeader[8] = (byte)(frameSeq & 0xFF);

		//sendtime
		m_abtQueueHeader[9] = (byte)((lTimeFd >> 24) & 0xFF);
		m_abtQueueHeader[10] = (byte)((lTimeFd >> 16) & 0xFF);
		m_abtQueueHeader[11] = (byte)((lTimeFd >> 8) & 0xFF);
		m_abtQueueHeader[12] = (byte)(lTimeFd & 0xFF);

		m_abtQueueHeader[13] = (byte)((ms >> 8) & 0xFF);
		m_abtQueueHeader[14] = (byte)(ms & 0xFF);

		m_abtQueueHeader[15] = (byte)((m_ipbDir));
		m_abtQueueHeader[16] = (byte)((m_ipbSpeed+1));
		m_abtQueueHeader[17] = 1;

		int retryCnt = 0;
		int ret;

		// retry the hardware decoder a few times before giving up on the frame
		while(true){
			if(-1 != m_ManagerJNI.DecodeInHW(0, videoBufferLength, frameSeq,
					btCodec, null, buffer, SIZE_MAIN_HEADER, frameLength, 
					m_iOrientation, m_iQuardMode, m_iPage)){
				ret = 0;
				break;
			}
			
			retryCnt++;
			if(5 < retryCnt){
				m_iGOPID+=1;
				ret = -1;
				break;
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Only the header is queued, with no payload, whether or not decoding succeeded.
		m_QueueDecodeVideo.setVideoBuf(m_abtQueueHeader, SIZE_MAIN_HEADER, null, SIZE_MAIN_HEADER, 0);
		m_iRecvFPS++;

		return ret;

	}

	/**
	 * Software-decode path with the same header fields but no GOP ordering check: frames with
	 * codec 0 are dropped, and every non-I frame advances the GOP position. The payload is passed
	 * at offset 32, header byte 17 is 0, and the display clock is updated only when the queue
	 * accepts the frame.
	 */
	public int procStreamVideo(byte[] bIndexbuf) {
		long lCurRecvTime = System.currentTimeMillis();
		byte btCodec = bIndexbuf[1];
		byte btVType = bIndexbuf[2];
		int videoBufferLength = ((int)bIndexbuf[4]&0xFF) | ((int)bIndexbuf[5]&0xFF)<<8
				| ((int)bIndexbuf[6]&0xFF)<<16 | ((int)bIndexbuf[7]&0xFF)<<24;
		int frameSeq = ((int)bIndexbuf[8]&0xFF) | ((int)bIndexbuf[9]&0xFF)<<8
				| ((int)bIndexbuf[10]&0xFF)<<16 | ((int)bIndexbuf[11]&0xFF)<<24;

		if(0 == btCodec) {
			return -1;
		}

		if((byte)VOPType.VOP_TYPE_I.ordinal() == btVType) {
			m_iGOPID = 0;
		}
		else {
			m_iGOPID++;
		}

		if (null == m_QueueDecodeVideo) {
		     m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 4096, 3, 0);
		} else {
			m_QueueDecodeVideo.SetCodecType(0, btCodec);
		}

		if(null == m_abtQueueHeader){
			m_abtQueueHeader = new byte[SIZE_MAIN_HEADER];
		}

		int lTimeFd = (int)(lCurRecvTime / 1000);
		int ms = (int)(lCurRecvTime % 1000);

		m_abtQueueHeader[0] = 0;		
		m_abtQueueHeader[1] = 1;
		if(m_isPlayBack)				
			m_abtQueueHeader[1] = 2;

		m_abtQueueHeader[2] = btCodec;

		m_abtQueueHeader[3] = (byte)m_iGOPID;
		m_abtQueueHeader[4] = (byte)VOPType.VOP_TYPE_P.ordinal();

		if(1 == btVType) {
			m_abtQueueHeader[4] = (byte)VOPType.VOP_TYPE_I.ordinal();
		}

		m_abtQueueHeader[5] = (byte)((videoBufferLength >> 8) & 0xFF);
		m_abtQueueHeader[6] = (byte)(videoBufferLength & 0xFF);

		m_abtQueueHeader[7] = (byte)((frameSeq >> 8) & 0xFF);
		m_abtQueueHeader[8] = (byte)(frameSeq & 0xFF);

		//sendtime
		m_abtQueueHeader[9] = (byte)((lTimeFd >> 24) & 0xFF);
		m_abtQueueHeader[10] = (byte)((lTimeFd >> 16) & 0xFF);
		m_abtQueueHeader[11] = (byte)((lTimeFd >> 8) & 0xFF);
		m_abtQueueHeader[12] = (byte)(lTimeFd & 0xFF);

		m_abtQueueHeader[13] = (byte)((ms >> 8) & 0xFF);
		m_abtQueueHeader[14] = (byte)(ms & 0xFF);

		m_abtQueueHeader[15] = (byte)((m_ipbDir));
		m_abtQueueHeader[16] = (byte)((m_ipbSpeed+1));
		m_abtQueueHeader[17] = 0;

		m_iRecvFPS++;
		if(m_QueueDecodeVideo.setVideoBuf(m_abtQueueHeader, SIZE_MAIN_HEADER, bIndexbuf, SIZE_MAIN_HEADER, 0)) {
			SetDisplayTime(0, lTimeFd, ms);
		}

		return 0;
	}
	
	/**
	 * Does nothing while audio is off. The header holds codec in byte 1, bits per sample in byte
	 * 3, sample rate in bytes 4-7 and payload length in bytes 12-15, little-endian. Only channel 0
	 * plays.
	 */
	public void procStreamAudio(byte[] bIndexbuf) {
		byte btCodecType;
		byte btPrecision;
		int iSampleRate;

		if(!m_isAudioOn)
			return;
		
		btCodecType = (byte)(bIndexbuf[1]&0xFF);
		btPrecision = (byte)(bIndexbuf[3]&0xFF);
		iSampleRate = ((int)bIndexbuf[4]&0xFF | ((int)bIndexbuf[5]&0xFF) << 8 
					| ((int)bIndexbuf[6]&0xFF) << 16 | ((int)bIndexbuf[7]&0xFF) << 24);
		
		int audioBufferLength = ((int)bIndexbuf[12]&0xFF | ((int)bIndexbuf[13]&0xFF) << 8 
					| ((int)bIndexbuf[14]&0xFF) << 16 | ((int)bIndexbuf[15]&0xFF) << 24);

		if(m_btAudioCh == 0){
			// The output thread is created on the first frame with that frame's rate and depth (3
			// for 8-bit, else 2), and the codec byte offsets the interface type. Later frames
			// reuse it unchanged.
			if(null == m_ThreadDecAudio){
				
				int itfType = ThreadAudioOut.E_ItfAdpcmModelHitron_ULaw;
				int bitDepth = ((8 == btPrecision) ? 3 : 2);
				m_ThreadDecAudio = new ThreadAudioOut(9, iSampleRate, bitDepth, itfType + btCodecType);
				m_ThreadDecAudio.setDelaySize(4096);
				m_ThreadDecAudio.start();
			}
	
			// A false return means the output buffer did not take the frame; this is only logged.
			if(!m_ThreadDecAudio.setAudioBuf(bIndexbuf, SIZE_MAIN_HEADER, audioBufferLength)){
				Log.d(TAG, "dec audio delay");
			}
		}
	}

};
