/*
 * Receives a device's live or playback stream over one long HTTP GET and hands the video frames to
 * a decode queue, while control actions go out as separate CGI requests. The constructor builds
 * the login URL, `run()` opens it through `tryConnect()`, and then a state machine in `m_iNetMode`
 * moves through the stages. `recvHead` finds the start marker, `recvPayload` reads the 10-byte
 * packet header, `recvStream` reads the body into `m_buffer`, and `procStrm` dispatches on the
 * packet type. A device-info packet sets `m_ConnectStatus` to 0, which stops the connect timeout
 * in `run`. `setQuit`, called from another thread, waits on that status until `closeNetThrd`
 * changes it.
 */
package com.pritefen.a_ramsII;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pritefen.a_ramsII.enums.ClientCmd;
import com.pritefen.a_ramsII.enums.CodecType;
import com.pritefen.a_ramsII.enums.RequestMode;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Shares `m_isQuit`, the handlers, the channel masks and `m_QueueDecodeVideo` (all inherited from
 * `ThreadNetworkBase`) between the receiving loop and the control methods called from other
 * threads.
 */
public class ThreadNetworkTheAll extends ThreadNetworkBase {

	private final String TAG = "ThreadNetworkTheAll";

	/**
	 * Width of the big-endian 32-bit fields read from packets, such as the payload size and the
	 * channel number.
	 */
	private final int DWORDSIZE= 4;

	private final int MAKER_SIZE_START= 4;
	/**
	 * Marker (4 bytes), client id (1) and data type (1); with the 4-byte size field after them,
	 * every packet header is 10 bytes.
	 */
	private final int PAYLOAD_HEADSIZE= 6;
	
	private final int MAKER_SIZE_END= 4;
		
	private final int PAYLOAD_POS_MARKER= 0;
	private final int PAYLOAD_POS_CLIENT_ID= 4;
	private final int PAYLOAD_POS_DATA_TYPE= 5;
	private final int PAYLOAD_POS_PAYLOAD_SIZE= 6;
	
	/**
	 * First byte after the 10-byte packet header; `procStrm` reads the result code of a response
	 * packet here.
	 */
	private final int REPONSE_POS_RESULT = 10;

	private final int DVRINFO_POS_CH_COUNT= 10;
	private final int DVRINFO_POS_PTZ_INFO= 11;
	private final int DVRINFO_POS_ENABLE_MASK= 12;
	private final int DVRINFO_POS_MODEL_INFO= 14;
	private final int DVRINFO_POS_CH_NAME_START= 16;
	/**
	 * Each channel name is read as `CH_NAME_SIZE + 1` = 13 bytes, starting at offset 16.
	 */
	private final int CH_NAME_SIZE= 12;

	/**
	 * Stream offsets count from the start of `m_buffer`, so they include the 10-byte packet
	 * header.
	 */
	private final int STREAM_POS_MARKER= 10;
	private final int STREAM_POS_HEADER_SIZE= 12;	//Header Size
	private final int STREAM_POS_VERSION= 16;	//Version
	private final int STREAM_POS_PACKET_SIZE= 18;
	
	private final int STREAM_POS_INFO_VIDEO = 22; //STREAM_POS_RESOLUTION
	private final int STREAM_POS_RECTYPE = 23; 	//STREAM_POS_PBINFO
	private final int STREAM_POS_VIDEOLOSS= 24;	//Video loss
	private final int STREAM_POS_MODELTYPE= 26;	//Model type
	private final int STREAM_POS_FRMINFO= 27;
	
	private final int STREAM_POS_TIME= 47;
	
	private final int STREAM_POS_CH= 63;
	/**
	 * Frame header length skipped by `jpegDec`, so JPEG data starts at offset 10 + 80 = 90.
	 */
	private final int FRAME_HEADSIZE= 80;

	/**
	 * Bounds the frame size `recvPayload` accepts: at most 1048576 - 10 = 1048566 bytes, so header
	 * plus frame always fits in `m_buffer`.
	 */
	private final int RECVBUFSIZE = 1024*1024;
	/**
	 * Largest single read; `recvStream` copies each chunk from here into `m_buffer`.
	 */
	private final int STREAMSIZE = 256*1024;
	private final int MAX_CH_CNT= 16;

	/**
	 * `run` gives up when device info has not arrived this many milliseconds after the connection
	 * opened.
	 */
	private final int ALIVE_TIME_THEALL= 10000;  // milli sec
	
	/**
	 * Model type values taken from the stream or device-info packet; `getStrmCodec` maps them to a
	 * codec and `Is500Series` tests them.
	 */
	private final int MPEG2_CH4_DVR         = 0;
	private final int MPEG2_CH8_DVR         = 1;
	private final int MPEG2_CH16_DVR        = 2;
	private final int MPEG4_CH4_DVR         = 3;
	private final int MPEG4_CH8_DVR         = 4;
	private final int MPEG4_CH16_DVR        = 5;
	private final int MPEGRT_CH4_DVR        = 6;
	private final int MPEGRT_CH8_DVR        = 7;
	private final int MPEGRT_CH16_DVR       = 8;
	private final int MPEG_2D1_CH4_DVR      = 9;
	private final int MPEG_2D1_CH8_DVR      = 10;
	private final int MPEG_2D1_CH16_DVR     = 11;
	
	private final int H264_CH4_DVR_7004=      12;
	private final int H264_CH4_DVR_7104=      13;
	private final int H264_CH8_DVR_7108=      14;
	private final int H264_CH16_DVR_7116=     15;
	private final int H264_CH4_DVR_704C=      16;
	private final int H264_CH8_DVR_708C=      17;
	private final int H264_CH16_DVR_716C=     18;
	private final int H264_CH4_DVR_704=       19;
	private final int H264_CH8_DVR_708=       20;
	private final int H264_CH16_DVR_716=      21;

	private final int STRM_TYPE_I= 0;
	private final int STRM_TYPE_P= 1;
	private final int STRM_TYPE_J= 2;

	/**
	 * States of `m_iNetMode`, the receive loop in `run` switches on them.
	 */
	final int NETMODE_NONE = 0;
	final int NETMODE_HEAD = 1;
	final int NETMODE_PAYLOAD= 2;
	final int NETMODE_STREAM= 3;
	final int NETMODE_TAIL= 4;
	final int NETMODE_PROCSTRM= 5;
	final int NETMODE_NOVID= 6;
	
	private final int PAYLOAD_CLIENTID = 4;
	private final int PAYLOAD_DATATYPE = 5;
	private final int PAYLOAD_LENGTH = 6;
	
	/**
	 * Data type byte values (offset 5 of the header) that `getRecvSize` and `procStrm` recognise.
	 */
	private final int STRMTYPE_RESPONSE = 1;
	private final int STRMTYPE_DVRINFO = 20;

	private final int STRMTYPE_JPEGSTRM = 13;
	private final int STRMTYPE_LIVESTRM = 10;
	private final int STRMTYPE_PBSTRM =  11;

	/**
	 * Overwritten from every packet header; `reqVideo` blocks until it is nonzero, and the control
	 * URLs send it as CID.
	 */
	byte m_btClientId;
	HttpURLConnection m_urlConn= null;
	BufferedInputStream m_bufInStrm= null;

	/**
	 * Written both by the receiving thread and by `setQuit` on the caller's thread.
	 */
	int m_iNetMode;

	/**
	 * 1 for live and 2 for playback; selects the `ReceivedVideo` branch and the `reqVideo` URL,
	 * and is copied into queue header byte 1.
	 */
	int m_iConnectMode;

	/**
	 * Per-channel flag: frames are dropped while it is true, it clears on an I-frame and is set
	 * again by `reqVideo` or when the queue rejects a frame.
	 */
	boolean[] m_bIsSkip;
	boolean m_bIsDecInit;
	ManagerNetwork m_NetworkManager;

	/**
	 * Reset to 0 in `recvHead`; playback frames carry it in queue header bytes 21 to 24.
	 */
	int m_iHeadIndex;
	/**
	 * Total packet length, 10 header bytes plus the frame size, computed by `getRecvSize`.
	 */
	int m_iTailIndex;
	/**
	 * Number of bytes of the current packet assembled in `m_buffer`, counted from its start
	 * marker.
	 */
	int m_iBufIdx;
	byte[] m_buffer;
	byte[] m_strmBuf;
	/**
	 * Bytes still to read for the current packet body.
	 */
	int m_iRecvSize;

	Bitmap m_BitmapJpeg;
	long m_lAudioTime;
	public ThreadNetworkBase m_AudioThrd;

	int m_iDataSize= 0;
	long m_lTime = 0;
	long m_iRecvCurrTime= 0;
	long m_iRecvOldTime= 0;
	int m_iRecvFPS= 0;

	URL m_url= null;
	int m_iDataType;
	int m_iFrameSize;
	String m_strError;
	int m_iModelType;
	int m_ipbRecType;
	int m_iScrWidht;
	int m_iScrHeight;
	/**
	 * Stream time in seconds, read from offset 47; it only moves in the play direction and is
	 * reset by `tryConnect`.
	 */
	int m_iStrmTime;
	/**
	 * Set to UTC so that stream seconds become calendar fields without a local time zone offset.
	 */
	private Calendar m_calTime;

	public ThreadNetworkTheAll(Handler handler, Handler handler_err, ManagerNetwork m_NetMgr, String p_time, boolean p_isPB) throws MalformedURLException {
		m_isQuit= false;
		m_handler= handler;
		m_handler_err= handler_err;
		m_bufInStrm= null;
		m_NetworkManager= m_NetMgr;
		m_strAddr= m_NetworkManager.m_strAddr;
		m_strPort= m_NetworkManager.m_strPort;
		m_strUserId = m_NetworkManager.m_strUserId;
		m_strUserPw = m_NetworkManager.m_strUserPw;
		// 0xFFFF selects all 16 channels for video, audio and signal.
		m_lVideoChMsk= 0xFFFF;
		m_lAudioChMsk= 0xFFFF;
		// Nonzero means no device info has arrived yet; `run` uses this for its timeout and
		// `setQuit` only waits once it is 0.
		m_ConnectStatus= 1;
		m_iImgWidth= 0;
		m_iImgHeight= 0;
		m_lVideoSigMsk= 0xFFFF;
		// Every channel starts skipped, so decoding begins at the first I-frame of each channel.
		m_bIsSkip= new boolean[16];
		for(int i=0; i< 16; i++) m_bIsSkip[i]= true;

		// Turns off HTTP keep-alive for the whole process, so the stream request and the CGI
		// command requests do not share a connection.
		System.setProperty("http.keepAlive", "false");

		// Only stream modes 1 and 2 build a live URL; any other value leaves `strUrl` null.
		int iMode= m_NetworkManager.m_iStrmMode;

		String strUrl= null;
		if(!p_isPB) {
			if(iMode==1)
			{
				strUrl = "http://"+m_strAddr+":"+m_strPort+"/cgi-bin/webapp.cgi?MODE="+RequestMode.DEF_MODE_NETWORK_LIVE.ordinal()+"&ID="+encodeParam(m_strUserId)+"&PW="+encodeParam(m_strUserPw)
				+"&VER=3000&CH="+Long.toHexString(m_lVideoChMsk);
			} else if(iMode==2) {
					strUrl = "http://"+m_strAddr+":"+m_strPort+"/cgi-bin/webapp.cgi?MODE="+RequestMode.DEF_MODE_LIVE.ordinal()+"&ID="+encodeParam(m_strUserId)+"&PW="+encodeParam(m_strUserPw)
					+"&VER=3000&CH="+Long.toHexString(m_lVideoChMsk);					
			}
		} else {
			// Playback needs a start time; without one no URL is built.
			if(null!= p_time)
					strUrl= "http://"+m_strAddr+":"+m_strPort+"/cgi-bin/webapp.cgi?MODE="+RequestMode.DEF_MODE_PLAY.ordinal()+"&STARTTIME="+p_time+"&ID="+encodeParam(m_strUserId)+"&PW="+encodeParam(m_strUserPw)+"&VER=3000" + "&CH=" + Long.toHexString(m_lVideoChMsk);
					
		}
		// With no URL, `m_url` and the buffers stay null, and `tryConnect` then sets `m_isQuit` so
		// `run` exits at once.
		if(null!= strUrl)
		{
			// credentials are left out of the log
			Log.d(TAG, "Request Login Url = http://" + m_strAddr + ":" + m_strPort + "/cgi-bin/webapp.cgi");

			m_url= new URL(strUrl);
			m_buffer= new byte[RECVBUFSIZE]; // 1024*1024
			m_strmBuf= new byte[STREAMSIZE]; // 256*1024;
			m_iNetMode= NETMODE_NONE;
			m_bufInStrm= null;
			m_isPlayBack= p_isPB;
			m_bIsDecInit= false;
			m_iMaxCnt= 0;
			m_iConnectMode= 1;
			m_ipbSpeed=1;
			// Playback uses connect mode 2; `reqVideo` and `ReceivedVideo` branch on it.
			if(m_isPlayBack) { m_iConnectMode= 2; }
		}
		m_calTime= Calendar.getInstance();
		m_calTime.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Percent-encodes a credential as UTF-8 for a query string; null passes through, and the raw
	 * value is returned if the charset is missing.
	 */
	private static String encodeParam(String value) {
		if(null== value) return null;
		try { return URLEncoder.encode(value, "UTF-8"); }
		catch (UnsupportedEncodingException e) { return value; }
	}

	/**
	 * Called on end of stream or a read error: the loop idles in `NETMODE_NONE`, and error 103 is
	 * posted unless a quit is already under way.
	 */
	private void onStreamEnd() {
		m_iNetMode= NETMODE_NONE;
		if(m_isQuit) return;	// setQuit closed the connection
		Message message = Message.obtain(m_handler_err, 0, 103, 0, ( Object ) this );
		m_handler_err.sendMessage(message);
	}

	/**
	 * Stores the playback search time that `connect_Audio` formats into its time string.
	 */
	public void setSearchTime (int year, int month, int day, int hour, int minute) {
		m_srcTimeYear= year;
		m_srcTimeMonth= month;
		m_srcTimeDay= day;
		m_srcTimeHour= hour;
		m_srcTimeMin= minute;
	}

	@Override
	public void connect_Audio(int audio_use) {
		// The audio stream id is 100 plus the client id, for example client id 3 gives 103.
		int audio_id= 100 + m_btClientId;

		// At most one audio thread exists; `setQuit` clears this reference.
		if(m_AudioThrd!= null) return;
		try {
			// Builds twelve digits from two-digit year (mod 100), month, day, hour and minute,
			// with the seconds fixed at "00".
			String strTime= String.format("%02d%02d%02d%02d%02d00",
					m_srcTimeYear%100, m_srcTimeMonth, m_srcTimeDay, m_srcTimeHour, m_srcTimeMin);

			m_AudioThrd= new ThreadNetworkTheAllAudio (m_handler, m_handler_err, m_strAddr, m_strPort,
					encodeParam(m_strUserId), encodeParam(m_strUserPw), audio_id, strTime, m_isPlayBack, audio_use);
			m_AudioThrd.start();
		} catch (IOException e) {
			Log.d(TAG, "connect_Audio() - exception");
			e.printStackTrace();
		}
	}

	@Override
	public int PopOne(int iCh, int iLine, int p_view, int p_crnt) {
		if(null!= m_QueueDecodeVideo) {
			return m_QueueDecodeVideo.PopOne(m_iConnectMode, iLine, p_view, p_crnt, m_iMaxCnt, 0, 0);
		}
		return -1;
	}

	@Override
	public void run() {
		Log.d(TAG, "TheAll thread Start");
		// Returns 0 when the connection failed; in that case `tryConnect` has already set
		// `m_isQuit`.
		long lConnect= tryConnect();
		if(m_bufInStrm!= null || m_urlConn!= null) {
			m_iNetMode= NETMODE_HEAD;
			try {
				while(!m_isQuit) {
					long lTime= System.currentTimeMillis();
					switch(m_iNetMode)
					{
					// Reached after `onStreamEnd`, the loop idles here until `setQuit` or the
					// timeout ends it.
					case NETMODE_NONE:	Thread.sleep(10); break;
					case NETMODE_HEAD:	recvHead(); break;
					case NETMODE_PAYLOAD:	recvPayload(); break;
					case NETMODE_STREAM:	recvStream(); break;
					case NETMODE_TAIL:	recvTail(); break;
					case NETMODE_PROCSTRM:	procStrm(); break;
					// Reached when a response packet carries result 10, which ends the loop.
					case NETMODE_NOVID:   m_isQuit= true; break; 
					}
					
					Thread.sleep(0);

					// give up when no connection was established within the alive time
					if(m_ConnectStatus!= 0 && ALIVE_TIME_THEALL < lTime- lConnect) {
						Message message = Message.obtain(m_handler_err, 0, 107, 0, ( Object ) this );
						m_handler_err.sendMessage(message);
						break;
					}
				}
			} catch (InterruptedException e) { e.printStackTrace(); }
		}
		Log.d(TAG, "Theall Thread Exit");
		// Runs on every exit path, including a failed connect, so the stream is closed and
		// `setQuit` is released.
		closeNetThrd();
	}

	protected void recvHead() {
		try {
			if(null!= m_bufInStrm) {
				// Each packet starts with an empty assembly buffer.
				m_iRecvSize= 0;
				m_iBufIdx= 0;
				// Reads at most 64 bytes and searches them for the 0xFB 0xFB 0xFB 0xFC start
				// marker; if no marker is found the bytes are dropped and the state stays `HEAD`.
				int iBytes= m_bufInStrm.read(m_strmBuf, 0, 64);
				m_iFrameSize= 0;

				if(0< iBytes) {
					int iLoop= iBytes- MAKER_SIZE_START;
					for(int i= 0; i< iLoop; i++) {
						if((byte)0xFB==m_strmBuf[i] && (byte)0xFB==m_strmBuf[i+1]
								&& (byte)0xFB==m_strmBuf[i+2] && (byte)0xFC==m_strmBuf[i+3] ) {
							m_iNetMode = NETMODE_PAYLOAD;
							m_iHeadIndex= 0;
							// Copies the bytes from the marker onward to the start of `m_buffer`.
							// Example: 64 bytes read with the marker at 20 gives 44 bytes and
							// `m_iBufIdx` 44.
							System.arraycopy(m_strmBuf, i, m_buffer, m_iBufIdx, iBytes- i);
							m_iBufIdx= iBytes- i;
							break;
						}
					}
				} else if(0> iBytes) {
					onStreamEnd();
				} else {
					m_iNetMode = NETMODE_HEAD;
					try { Thread.sleep(3); } catch (InterruptedException e) { e.printStackTrace(); }
				}
			} else
				m_iNetMode = NETMODE_NONE;
		} catch (IOException e1) {
			e1.printStackTrace();
			onStreamEnd();
		}

	}

	protected void recvPayload() {
		byte[] Buffer = new byte[DWORDSIZE];
		try {
			// Waits until all 10 header bytes are in `m_buffer`; the else branch reads only the
			// missing count.
			if( PAYLOAD_HEADSIZE+DWORDSIZE <= m_iBufIdx ) {
				m_btClientId= m_buffer[PAYLOAD_POS_CLIENT_ID];
				m_iDataType= m_buffer[PAYLOAD_POS_DATA_TYPE];
				for(int i= 0; i< DWORDSIZE; i++)
					Buffer[i]= m_buffer[i+PAYLOAD_POS_PAYLOAD_SIZE];
				// Payload size is big-endian; the `0xFF` masks stop sign extension of each byte.
				m_iFrameSize= (0xFF & Buffer[0]) << 24 | (0xFF & Buffer[1]) << 16 | (0xFF & Buffer[2]) << 8 | (0xFF & Buffer[3]) ;
				// A negative or oversized size is treated as lost sync, and the loop goes back to
				// searching for a marker.
				if(0> m_iFrameSize || RECVBUFSIZE- PAYLOAD_HEADSIZE- DWORDSIZE < m_iFrameSize) {
					Log.d(TAG, "recvPayload - frame size out of range : "+m_iFrameSize);
					m_iFrameSize= 0;
					m_iRecvSize= 0;
					m_iNetMode = NETMODE_HEAD;
					return;
				}
				m_iRecvSize= getRecvSize(m_iDataType, m_iFrameSize);
				// A positive remaining count goes to `STREAM`. With 0 left, a response packet
				// keeps the `PROCSTRM` state set by `getRecvSize`, and any other type goes to
				// `STREAM`, which moves straight on to `TAIL`.
				if(0< m_iRecvSize) {
					m_iNetMode = NETMODE_STREAM;
				} else if(NETMODE_PAYLOAD== m_iNetMode) {
					m_iNetMode = NETMODE_STREAM;
				}
			} else {
				int iBytes= m_bufInStrm.read(m_strmBuf, 0, PAYLOAD_HEADSIZE+DWORDSIZE- m_iBufIdx);
				if( 0< iBytes ) {
					System.arraycopy(m_strmBuf, 0, m_buffer, m_iBufIdx, iBytes);
					m_iBufIdx += iBytes;
				} else if(0> iBytes) {
					onStreamEnd();
				} else {
					try { Thread.sleep(3); } catch (InterruptedException e) { e.printStackTrace(); }
				}
			}

		} catch (IOException e1) {
			e1.printStackTrace();
			onStreamEnd();
		}
	}

	/**
	 * Only the five known types get a tail index; for them the result is the number of body bytes
	 * not yet in `m_buffer`. Example: frame size 1000 and `m_iBufIdx` 44 give tail 1010 and 966
	 * bytes to read.
	 */
	protected int getRecvSize( int iDataType, int iFrameSize ) {
		int recvSize= 0;
		int iTailIdx= 0;
		switch(iDataType) {
			// Response packets are marked for processing here so that a response already fully
			// buffered skips `STREAM`; `recvPayload` overrides this while bytes remain.
			case STRMTYPE_RESPONSE: iTailIdx= PAYLOAD_HEADSIZE+DWORDSIZE+iFrameSize; m_iNetMode = NETMODE_PROCSTRM; break;
			case STRMTYPE_LIVESTRM: iTailIdx= PAYLOAD_HEADSIZE+DWORDSIZE+iFrameSize; break;
			case STRMTYPE_PBSTRM: iTailIdx= PAYLOAD_HEADSIZE+DWORDSIZE+iFrameSize; break;
			case STRMTYPE_DVRINFO: iTailIdx= PAYLOAD_HEADSIZE+DWORDSIZE+iFrameSize; break;
			case STRMTYPE_JPEGSTRM: iTailIdx= PAYLOAD_HEADSIZE+DWORDSIZE+iFrameSize; break;
			default: recvSize= 0; break;
		}
		
		// Unknown types return 0 and leave `m_iTailIndex` unchanged.
		if( 0== iTailIdx ) recvSize= 0;
		else {
			m_iTailIndex= iTailIdx;
			if(   iTailIdx > m_iBufIdx ) recvSize= iTailIdx - m_iBufIdx;
		}
	
		return recvSize;
	}

	protected void recvStream() {
		try {
			if( 0 != m_iRecvSize ) {
				// Never asks for more than the bytes left or 256 KB, so reads stop at the packet
				// boundary.
				int iBytes= m_bufInStrm.read(m_strmBuf, 0, Math.min(m_iRecvSize, STREAMSIZE));
				if( 0< iBytes ) {
					m_iRecvSize -= iBytes;
					System.arraycopy(m_strmBuf, 0, m_buffer, m_iBufIdx, iBytes);
					m_iBufIdx += iBytes;
				} else if(0> iBytes) {
					onStreamEnd();
				} else {
					try { Thread.sleep(3); } catch (InterruptedException e) { e.printStackTrace(); }
				}
			} else {
				// `recvTail` reads nothing; it only advances to `PROCSTRM`.
				m_iNetMode= NETMODE_TAIL;
				m_iRecvSize= MAKER_SIZE_END;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			onStreamEnd();
		}
	}

	protected void recvTail() {
		m_iNetMode = NETMODE_PROCSTRM;
	}

	protected void procStrm() {
		switch(m_iDataType) {
		case STRMTYPE_RESPONSE:
		{
			int result = m_buffer[REPONSE_POS_RESULT];
			// Any result other than 10 is posted as the error code. Status 16 keeps `run`'s
			// timeout active, and state `NONE` stops further reading.
			if (result != 10 )
			{
				Log.d(TAG,"STRMTYPE_RESPONSE : "+result);
				Message message = Message.obtain(m_handler_err, 0, result, 0, ( Object ) this );
				m_handler_err.sendMessage(message);
				m_iNetMode = NETMODE_NONE;
				m_ConnectStatus= 16;
			}
			else
				m_iNetMode= NETMODE_NOVID;
			break;
		}
		case STRMTYPE_LIVESTRM:
		{
			byte[] Buffer = new byte[DWORDSIZE];
			for(int i= 0; i< DWORDSIZE; i++)
				Buffer[i]= m_buffer[i+STREAM_POS_CH];

			// Channel number is the big-endian 32-bit value at offset 63.
			int iCh= (0xFF & Buffer[0]) << 24 | (0xFF & Buffer[1]) << 16
			| (0xFF & Buffer[2]) << 8 | (0xFF & Buffer[3]) ;

			// When `streamDec` returns false the state stays `PROCSTRM`, and the same packet is
			// processed again on the next loop pass.
			if(true== streamDec(iCh)) {
				m_iNetMode= NETMODE_HEAD;
			}
			break;
		}
		case STRMTYPE_PBSTRM:
		{
			byte[] Buffer = new byte[DWORDSIZE];
			for(int i= 0; i< DWORDSIZE; i++)
				Buffer[i]= m_buffer[i+STREAM_POS_CH];

			int iCh= (0xFF & Buffer[0]) << 24 | (0xFF & Buffer[1]) << 16
			| (0xFF & Buffer[2]) << 8 | (0xFF & Buffer[3]) ;

			if(true== streamDec(iCh)) {
				m_iNetMode= NETMODE_HEAD;
			}
			break;
		}
		case STRMTYPE_JPEGSTRM:
			m_iNetMode = NETMODE_HEAD;// 카메라 JPEG 전송 패킷 사용 않함.
			break;
		case STRMTYPE_DVRINFO:
		{
			// Channel count is read as unsigned and bounds the name loop and `PopOne`.
			m_iMaxCnt = m_buffer[DVRINFO_POS_CH_COUNT] & 0xFF;

			// Status 0 marks the connection as established: it stops the `run` timeout and makes
			// `setQuit` wait for `closeNetThrd`.
			m_ConnectStatus= 0;
			m_dwPermissionUser= 0xFFFF;
			m_dwEnablePTZ= 0xFFFF;
			m_lEnableCamMsk= 0;
			m_iNetMode= NETMODE_HEAD;
			
			m_iModelType= m_buffer[14];

			int iPos= DVRINFO_POS_CH_NAME_START;
			// Each channel sets its bit in the enabled mask and takes a 13-byte name. Example: a
			// count of 4 gives mask 0xF and names at offsets 16, 29, 42 and 55.
			for(int i= 0; i< m_iMaxCnt; i++ ) {
				try {
					m_lEnableCamMsk |= (1<<i) ;
					m_astrCameraName[i]= new String(  m_buffer, iPos, CH_NAME_SIZE+1 , "UTF-8" );
				} catch (UnsupportedEncodingException e) { e.printStackTrace(); }
				iPos += CH_NAME_SIZE+1;
			}

			// Posts what=10 with arg2 set to the connect mode, so the receiver can tell live from
			// playback.
			Message msg= Message.obtain(m_handler, 10, 1, m_iConnectMode, ( Object ) this );
			m_handler.sendMessage(msg);
			break;
		}
		default:
			m_iNetMode = NETMODE_HEAD;
			break;
		}
	}

	/**
	 * Opens the stream request and returns the time it connected, or 0. Every failure posts error
	 * 107, sets status 64 and sets `m_isQuit`.
	 */
	long tryConnect() {
		long lConnect= 0;
		try {
			m_iStrmTime= 0;
			if(null!= m_url) {
				m_urlConn = (HttpURLConnection) m_url.openConnection();
				m_urlConn.setConnectTimeout(20000);
				m_urlConn.setUseCaches(false);
				m_urlConn.setRequestMethod("GET");
				m_urlConn.setRequestProperty("User-Agent", "HTTPCONNECT");
				// `getInputStream` sends the GET and blocks until the response starts, bounded by
				// the 20-second connect timeout.
				m_bufInStrm = new BufferedInputStream( m_urlConn.getInputStream() );
				lConnect= System.currentTimeMillis();
			}
			if(null== m_bufInStrm) m_isQuit= true;
			sleep(300);
		} catch (UnknownHostException e) {
			Log.d(TAG, "tryConnect() - exception 2");
			Message message = Message.obtain(m_handler_err, 0, 107, 0, ( Object ) this );
			m_handler_err.sendMessage(message);
			m_ConnectStatus= 64;
			m_isQuit= true;
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG, "tryConnect() - exception 2");
			Message message = Message.obtain(m_handler_err, 0, 107, 0, ( Object ) this );
			m_handler_err.sendMessage(message);
			m_ConnectStatus= 64;
			m_isQuit= true;
			e.printStackTrace();
		} catch (InterruptedException e) {
			Log.d(TAG, "tryConnect() - exception 2");
			Message message = Message.obtain(m_handler_err, 0, 107, 0, ( Object ) this );
			m_handler_err.sendMessage(message);
			m_ConnectStatus= 64;
			m_isQuit= true;
			e.printStackTrace();
		}
		return lConnect;
	}

	/**
	 * Disconnects, closes the stream, stops the decode queue and drops both buffers.
	 */
	protected void closeNetThrd() {
		try {
			Log.d(TAG, "closeNetThrd()");
			if( null!= m_urlConn) {
				m_urlConn.disconnect();
				m_urlConn = null ;
			}
			if( null!= m_bufInStrm) {
				m_bufInStrm.close();
				m_bufInStrm= null;
			}
			if( null!= m_QueueDecodeVideo) {
				m_QueueDecodeVideo.VideoQueueQuit() ; m_QueueDecodeVideo= null;
			}
			m_buffer=null;
			m_strmBuf= null;
			m_urlConn = null ;
			// Changing status from 0 is what releases the wait loop in `setQuit`.
			if(m_ConnectStatus== 0) {
				m_ConnectStatus= 1048576;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setQuit() {
		m_isQuit= true;
		m_iNetMode= NETMODE_NONE;
		HttpURLConnection conn= m_urlConn;
		// Disconnecting only when connected makes a blocked read in the receiving thread fail, so
		// `run` reaches `closeNetThrd`.
		if(null!= conn && 0== m_ConnectStatus) conn.disconnect();
		// wait until the receiving thread has closed the connection
		while(0== m_ConnectStatus)
		{
			try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
		}
		if(null!= m_AudioThrd) {
			Log.d(TAG, "Audio thread end");
			m_AudioThrd.setQuit(); m_AudioThrd= null;
		}
	}

	/**
	 * Validates and decodes one JPEG frame that starts after the 10-byte packet header and the
	 * 80-byte frame header. It posts the bitmap as what=1, or resets `m_iBufIdx` on any mismatch.
	 */
	protected void jpegDec() {
		int iBufStart= PAYLOAD_HEADSIZE+DWORDSIZE+FRAME_HEADSIZE;
		int iStrmSize= iBufStart+m_iFrameSize;

		// check header
		if (0xFF != (0xff&m_buffer[iBufStart])
			|| 0xD8 != (0xff&m_buffer[iBufStart+1]) )
		{
			Log.v(TAG, "Not match startmarker");
			m_iBufIdx = 0;
			
			return; 
		}
		else if( ( 0xFF == (0xff&m_buffer[iStrmSize-2])
				&& 0xD9 == (0xff&m_buffer[iStrmSize-1])
				) 
				|| (0xFF == (0xff&m_buffer[iStrmSize-3])
				&& 0xD9 == (0xff&m_buffer[iStrmSize-2]) ) )
		{
		}
		else 
		{
			Log.v(TAG, "Not match endmarker");
			m_iBufIdx = 0;
			return; 
		}

		try {
        m_BitmapJpeg = (Bitmap) BitmapFactory
                    .decodeByteArray(m_buffer, iBufStart , m_iFrameSize);
        }
        catch (OutOfMemoryError e)
        {
        	
        }
		if(null== m_BitmapJpeg) {
			Log.v(TAG, "FAIL making bitmap");
			m_BitmapJpeg= null;
			m_iBufIdx = 0;
			return;
		}
		else
		{
	        Message message = Message.obtain(m_handler, 1, 0, 0, 
	        		( Object ) m_BitmapJpeg);
			m_handler.sendMessage(message);
		}
	}

	@Override
	public boolean Is500Series() {
		// True only for model types 6 to 11; every other value, including unknown ones, gives
		// false.
		boolean fReturn = false;
		switch(m_iModelType) {
		case MPEG2_CH4_DVR:
		case MPEG2_CH8_DVR:
		case MPEG2_CH16_DVR:
		case MPEG4_CH4_DVR:
		case MPEG4_CH8_DVR:
		case MPEG4_CH16_DVR:
			fReturn = false; break;
		case MPEGRT_CH4_DVR:
		case MPEGRT_CH8_DVR:
		case MPEGRT_CH16_DVR:
		case MPEG_2D1_CH4_DVR:
		case MPEG_2D1_CH8_DVR:
		case MPEG_2D1_CH16_DVR:
			 fReturn = true;	
		}
		return fReturn;
	}


	/**
	 * Returns true when the packet is finished; frames on channels that are not requested or have
	 * no signal are dropped but still count as finished.
	 */
	protected boolean streamDec(int iCh) {
		boolean fNotify= false;
		byte [] Buffer = new byte[DWORDSIZE];

		// On the first video packet, reads the model type and creates the 2 MB decode queue that
		// `PopOne` and `ReceivedVideo` use.
		if(false== m_bIsDecInit) {
			m_bIsDecInit= true;
			m_iModelType= m_buffer[STREAM_POS_MODELTYPE];
		    getStrmCodec(m_iModelType);

			if(null== m_QueueDecodeVideo) {
				m_QueueDecodeVideo= new QueueDecodeVideo(m_NetworkManager, 2048*1024, 0, 0);
			}
		}

		byte resolution= m_buffer[STREAM_POS_INFO_VIDEO];
		// Bits 1 and 2 of the video info byte select the source, and bit 6 selects the table.
		// Example: 0x42 has bit 6 set and source 1, giving result 5.
		byte iSource=((byte)(0x3 & resolution >> 1 ));
		byte result;

		if(0== ((resolution>>6) & 0x1)) {
			switch(iSource) {
			case 0: result = 1; break;
			case 1: result = 2; break;
			case 2: result = 0; break;
			default: result = iSource;
			}
		} else {
			switch(iSource) {
			case 0: result = 4; break;
			case 1: result = 5; break;
			case 2: result = 3; break;
			default: result = iSource;
			}
		}
		if( result == 0xFF ) {
			Log.d(TAG, "streamDec error - "+"Video information wrong value");
			return true;
		}

		long lMask= 1 << iCh;

		if(0L!= (m_lVideoChMsk & lMask)) { // 직전 요청된 채널에 해당되는 영상만 디코딩 하도록...
			for(int i= 0; i< DWORDSIZE; i++)
				Buffer[i]= m_buffer[i+43+4]; // 43 -> 47

			// Stream time is the big-endian value at offset 47, which `ReceivedVideo` treats as
			// seconds.
			int iStrmTime= (0xFF & Buffer[0]) << 24 | (0xFF & Buffer[1]) << 16
			| (0xFF & Buffer[2]) << 8 | (0xFF & Buffer[3]);
			if( m_isPlayBack ) {
				// Playback speed codes below 17 play forward, so only a later time counts as new;
				// codes from 17 on play backward, so only an earlier time does.
				if(17>m_ipbSpeed) { // 정방향
					if(m_iStrmTime < iStrmTime) {
						m_iStrmTime= iStrmTime;
						fNotify= true;
					}
				} else { // 역방향
					if(m_iStrmTime > iStrmTime) {
						m_iStrmTime= iStrmTime;
						fNotify= true;
					}
				}
				
 
				// Record type is the low 2 bits of byte 23, and speed is bits 3 to 7. A speed of
				// 0, set by `reqSrcCmd`, is never overwritten from packets.
				m_ipbRecType= m_buffer[23] & 0x3;
				if (0!=m_ipbSpeed)
					m_ipbSpeed= (m_buffer[23]>>3) & 0x1F;
			} else {
				if(m_iStrmTime < iStrmTime) {
					m_iStrmTime= iStrmTime;
					fNotify= true;
				}

				// Example: enabled mask 0xF with loss bytes 0x00 0x02 gives 0xD, meaning channel 1
				// has no signal. A change posts what=12 with the device id.
				int iVideoSignalMask= ~(m_buffer[24+1]&0xFF | (m_buffer[24]&0xFF)<<8) & (int)m_lEnableCamMsk; //bit reverse
				if(iVideoSignalMask!= m_lVideoSigMsk) {
					m_lVideoSigMsk= iVideoSignalMask;
					ChMask cm= new ChMask( m_NetworkManager.getNoSigMsk() );
					Message msg= Message.obtain(m_handler, 12, m_NetworkManager.getDeviceID(), 0, ( Object ) cm );
					m_handler.sendMessage(msg);
				}
			}
			// Only channels that have signal reach the queue.
			if(0L!= (m_lVideoSigMsk & lMask)) 
			{
				if(!ReceivedVideo(iCh, m_iHeadIndex, result, fNotify))
					return false;
			}
		}

		return true;
	}

	protected boolean ReceivedVideo(int iCh, int index, byte result, boolean fNotify) {
		// Frame type is taken from bits 22 and 23 of the big-endian word at offset 27.
		int FrameType = (m_buffer[STREAM_POS_FRMINFO]&0xFF)<<24 | (m_buffer[STREAM_POS_FRMINFO+1]&0xFF)<<16 |
		(m_buffer[STREAM_POS_FRMINFO+2]&0xFF)<<8 | (m_buffer[STREAM_POS_FRMINFO+3]&0xFF);
		FrameType =  (FrameType>>22) & 0x3;
		
		if (m_iConnectMode==1) {
			if (FrameType == 0) { // I-Frame
				m_bIsSkip[iCh] = false;
			}
			// From an I-frame onward each frame goes to the queue with a 32-byte header plus the
			// whole packet from offset 0 to `m_iBufIdx`. A rejection skips the channel again until
			// the next I-frame.
			if (!m_bIsSkip[iCh]) {
				if(null== m_abtQueueHeader) {
					m_abtQueueHeader= new byte[32];
				}
				m_abtQueueHeader[0] = (byte)iCh;
				m_abtQueueHeader[1] = (byte)m_iConnectMode;
				m_abtQueueHeader[20] = (byte)result; 
				
				// Code Type
				int nType= 0;
				nType = getStrmCodec(m_iModelType);
				m_abtQueueHeader[2] = (byte)nType;
				
				// Copies the 4 stream time bytes from offset 47 into header bytes 9 to 12.
				m_abtQueueHeader[9]= m_buffer[47];
				m_abtQueueHeader[10]= m_buffer[48];
				m_abtQueueHeader[11]= m_buffer[49];
				m_abtQueueHeader[12]= m_buffer[50];
				
				if( !m_QueueDecodeVideo.setVideoBuf(
						m_abtQueueHeader, 32, 
						m_buffer, 0, m_iBufIdx)) { 
					m_bIsSkip[iCh]= true; 
				}
				
				long lTime = System.currentTimeMillis();
				m_iRecvCurrTime = lTime ;
				m_iRecvFPS++;
				// Counts frames received and restarts the count whenever the clock enters a new
				// second.
				if (m_iRecvCurrTime/1000!=m_iRecvOldTime/1000) {
					m_iRecvOldTime = m_iRecvCurrTime ;
					m_iRecvFPS = 0 ;
				}
			}
		} else {
			if (FrameType == 0) { // I-Frame
				m_bIsSkip[iCh] = false;
			}
			if (!m_bIsSkip[iCh]) {
				if(null== m_abtQueueHeader) {
					m_abtQueueHeader= new byte[32];
				}
				// 첫번째 전송 Header Info
				m_abtQueueHeader[0] = (byte)iCh;
				m_abtQueueHeader[1] = (byte)m_iConnectMode;		
				int nType= 0;
				nType = getStrmCodec(m_iModelType);
				m_abtQueueHeader[2] = (byte)nType;

				// 두번째 전송 Index
				m_abtQueueHeader[21] = (byte) ((index>>24)&0x000000FF);
		        m_abtQueueHeader[22] = (byte) ((index>>16)&0x000000FF);
		        m_abtQueueHeader[23] = (byte) ((index>>8)&0x000000FF);
		        m_abtQueueHeader[24] = (byte) ((index)&0x000000FF);
				m_abtQueueHeader[20] = (byte)result; 
				if(!m_QueueDecodeVideo.setVideoBuf(m_abtQueueHeader, 32, m_buffer, 0, m_iBufIdx)) {
					m_bIsSkip[iCh]= true;
				}

			}
		}
		
		// Converts the stream seconds through the UTC calendar; the month is 0-based in
		// `Calendar`, hence +1.
		if (fNotify) 
		{
			m_calTime.setTimeInMillis(1000L*m_iStrmTime);
			int year= m_calTime.get(Calendar.YEAR);
			int month= m_calTime.get(Calendar.MONTH) + 1;
			int date= m_calTime.get(Calendar.DAY_OF_MONTH);
			int hour= m_calTime.get(Calendar.HOUR_OF_DAY);
			int minute= m_calTime.get(Calendar.MINUTE);
			int second= m_calTime.get( Calendar.SECOND);	
			
			m_NetworkManager.setDispTime(year, month, date, hour, minute, second);
		}
		return true;
	}
	/**
	 * Maps a PTZ action to a command string. Actions 0 and 1 swap on 500-series models, 8 takes no
	 * speed, 2 to 7 become "<action>S<speed>", and other actions give null. Example: action 0 at
	 * speed 3 on a 500 series gives "1S3".
	 */
	protected String getUnimoPtzCmd(int action, int speed) {
		String Cmd= null;
		// 1- Left, 0- Right
		// 1- Down, 0- Up
		boolean a500= Is500Series();
		switch(action) {
		case 0: Cmd= a500?"1S"+speed:"0S"+speed; break;
		case 1: Cmd= a500?"0S"+speed:"1S"+speed; break;
		case 8: Cmd= "8"; break;
		case 3: Cmd= "3S"+speed; break;
		case 2: Cmd= "2S"+speed; break;
		case 4: Cmd= "4S"+speed; break;
		case 5: Cmd= "5S"+speed; break;
		case 6: Cmd= "6S"+speed; break;
		case 7: Cmd= "7S"+speed; break;
		}
		
		return Cmd;
	}
	@Override
	public void reqAudio(long lAudioChMsk, boolean fImmediate) {
		// Pauses audio while the new channel mask is forwarded, then restores the current on/off
		// state.
		if(null!= m_AudioThrd) {
			m_AudioThrd.setAudioOn(false);
			this.m_lAudioChMsk = lAudioChMsk ;  // 현재 선택된 채널을 다시 AudioThread에 알려줌.
			m_AudioThrd.reqAudio(m_lAudioChMsk, false);
			m_AudioThrd.setAudioOn(m_isAudioOn);
		}
	}

	@Override
	public void setPtzPrstCmd(int ch, int action, boolean isSet) {
		byte clientID= m_btClientId;
		// Presets use request "9S<n>" to store and "9G<n>" to recall, through the same command
		// mode as `setPtzCmd`.
		String url = isSet?
				"http://"+m_strAddr+":"+m_strPort+"/cgi-bin/webapp.cgi?MODE=5&CID="+clientID+"&OP=7"
					+"&CH="+ch+"&LEN=1&REQ="+"9S"+action:
				"http://"+m_strAddr+":"+m_strPort+"/cgi-bin/webapp.cgi?MODE=5&CID="+clientID+"&OP=7"
					+"&CH="+ch+"&LEN=1&REQ="+"9G"+action;
		
		sendCgiCmd(url);
	}
	
	@Override
	public void setPtzCmd(int ch, int action, int speed) {
		byte clientID= m_btClientId;
		String Cmd= getUnimoPtzCmd(action, speed);
		String url ="http://"+m_strAddr+":"+m_strPort+"/cgi-bin/webapp.cgi?MODE=5&CID="+clientID+"&OP=7"
			+"&CH="+ch+"&LEN=1&REQ="+Cmd;
		sendCgiCmd(url);
	}

	protected int getStrmCodec(int iModeType)
	{
		// Unknown model types fall back to H.264.
		int streamtype = CodecType.STRM_H264.ordinal();
		switch(iModeType)
		{
			case MPEG2_CH4_DVR :
			case MPEG2_CH8_DVR :
			case MPEG2_CH16_DVR :
				streamtype = CodecType.STRM_MPEG2.ordinal();
				break;
			case MPEG4_CH4_DVR :
			case MPEG4_CH8_DVR :
			case MPEG4_CH16_DVR :
				streamtype = CodecType.STRM_MPEG4.ordinal();
				break;
			case MPEGRT_CH4_DVR :
			case MPEGRT_CH8_DVR :
			case MPEGRT_CH16_DVR :
			case MPEG_2D1_CH4_DVR :
			case MPEG_2D1_CH8_DVR :
			case MPEG_2D1_CH16_DVR :
				streamtype = CodecType.STRM_MPEG4.ordinal();
				break;
			case H264_CH4_DVR_7004 :
			case H264_CH4_DVR_7104 :
			case H264_CH8_DVR_7108 :
			case H264_CH16_DVR_7116 :
			case H264_CH4_DVR_704C :
			case H264_CH8_DVR_708C :
			case H264_CH16_DVR_716C :
			case H264_CH4_DVR_704 :
			case H264_CH8_DVR_708 :
			case H264_CH16_DVR_716 :
				streamtype = CodecType.STRM_H264.ordinal();
				break;
		}
		return streamtype;
		
	}

	@Override
	public int getPlaySpeed() {
		// Codes 1 to 8 map to forward speeds, with 7 and 8 both giving 64, and codes 17 to 24 map
		// to reverse speeds. Example: 19 gives -4. Live mode and other codes give 0.
		if(m_isPlayBack) {
			switch(m_ipbSpeed) {
			case 1: return 1;
			case 2: return 2;
			case 3: return 4;
			case 4: return 8;
			case 5: return 16;
			case 6: return 32;
			case 7: 
			case 8: return 64;
			default:
				switch(m_ipbSpeed) {
				case 17: return -1;
				case 18: return -2;
				case 19: return -4;
				case 20: return -8;
				case 21: return -16;
				case 22: return -32;
				case 23: return -64;
				case 24: return -128;
				}
				break;
			}
		}
		return 0;
	}

	@Override
	public String getPlaySpeedString() {
		// Same code table as `getPlaySpeed`, with the top speeds shown as "Max" or "-Max"; live
		// mode and unknown codes give "".
		if(m_isPlayBack) {
			switch(m_ipbSpeed) {
			case 1: return "1";
			case 2: return "2";
			case 3: return "4";
			case 4: return "8";
			case 5: return "16";
			case 6: return "32";
			case 7: 
			case 8: return "Max";
			default:
				switch(m_ipbSpeed) {
				case 17: return "-1";
				case 18: return "-2";
				case 19: return "-4";
				case 20: return "-8";
				case 21: return "-16";
				case 22: return "-32";
				case 23:
				case 24: return "-Max";
				}
				break;
			}
		}
		return "";
	} 

	@Override
	public void setAudioOn(boolean isOn) {
		m_isAudioOn= isOn;
		m_lAudioTime= System.currentTimeMillis()-m_iStrmTime;
		if(null!= m_AudioThrd) {
			// Also forwards the on/off state to the audio thread, if one is running.
			m_AudioThrd.setAudioOn(isOn);
		}
		
	}

	public int getRunMode() {
		return m_iNetMode;
	}

	@Override
	public void reqVideo(long lVideoChMsk, boolean fImmediate) {
		byte clientID= 0;
		// wait until the device has assigned a client id
		while(0== clientID) {
			clientID= m_btClientId;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		switch(m_iConnectMode) {
		case 1:
			sendCgiCmd("http://"+m_strAddr+":"+m_strPort+"/cgi-bin/webapp.cgi?MODE=5&CID="
					+ clientID +"&OP=3&CH="+Long.toHexString(lVideoChMsk));
			break;
		case 2: 
			sendCgiCmd("http://"+m_strAddr+":"+m_strPort+"/cgi-bin/webapp.cgi?MODE="+RequestMode.DEF_MODE_CONTROL.ordinal()
					+"&CID="+ clientID +"&OP="+ClientCmd.CMD_AV_CHANNEL.ordinal()
					+"&CH="+Long.toHexString(lVideoChMsk) + "&LEN=1&REQ=" );
			break;
		}		
		
		// Skipping all channels and clearing the queue discards frames from the old selection, and
		// decoding restarts at each channel's next I-frame.
		for(int i= 0; i< 16; i++) m_bIsSkip[i]= true;
		if(null!= m_QueueDecodeVideo) m_QueueDecodeVideo.RequestBufClear();
	}

	@Override
	public void reqSrcCmd(int srccmd) {
		byte clientID= m_btClientId;
		String url = "http://"+m_strAddr+":"+m_strPort+"/cgi-bin/webapp.cgi?MODE="+RequestMode.DEF_MODE_CONTROL.ordinal()
		+"&CID="+clientID
		+"&OP="+ClientCmd.CMD_PLAYBACK_CTRL.ordinal()
		+"&LEN=1&REQ=" +srccmd;
		Log.d(TAG,"reqSrcCmd = " + url);
		sendCgiCmd(url);
		
		
		// Sets the local speed code ahead of the next packet. 0 holds `streamDec` at its current
		// value, and -1 counts as forward because it is below 17.
		switch(srccmd) {
		case 4: m_ipbSpeed= 1; break;
		case 5: m_ipbSpeed= 0; break;
		case 6: m_ipbSpeed= -1; break;
		default:
		}
	}

	@Override
	public String getAddressMac() {
		// Always returns an empty string; no address is read from the device.
		return "";
	}
}
