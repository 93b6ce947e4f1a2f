package com.pritefen.a_ramsII;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pritefen.a_ramsII.enums.CodecType;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.TimeZone;

public class ThreadNetworkAstel extends ThreadNetworkBase {
	public static final int SYSTEM_ID_UDR75XX = 7;
	public static final int SYSTEM_ID_UDR76XX = 13;
	public static final int SYSTEM_ID_UDR78XX = 11;
	public static final int SYSTEM_ID_UDR904  = 10;
	public static final int SYSTEM_ID_UDR9XX  = 8;

	private final String TAG = "ThreadNetworkAstel";
	private final int SRCBUFSIZE           = 327680;
	private final int RECVBUFSIZE          = 1048576;
	private final int AUDIOBUFSIZE         = 65536;
	private final int AUDIODELAYSIZE       = 8192;
	private final int PLAYBACK_MAX_SPEED   = 5;

	private final byte CMD_NONE            = '\u0000';
	private final byte CMD_REQ_OPEN        = '\u0001';
	private final byte CMD_SVC_LEVEL       = '\u0002';
	private final byte CMD_STOP_LIVE_VIDEO = '\u0004';
	private final byte CMD_VALID_CHANS     = '\u0005';
	private final byte CMD_CONTROL_PTZ     = '\u0008';
	private final byte CMD_REQ_MODEL_INFO  = '\u001C';
	private final byte CMD_MODEL_INFO      = '\u001D';
	private final byte CMD_REQ_INFO_FILE   = '\u0020';
	private final byte CMD_SEND_INFO_FILE  = '\u0021';
	private final byte CMD_REQ_DVR_STATUS  = '"';
	private final byte CMD_DVR_STATUS      = '#';
	private final byte CMD_LIVE_DATA       = ')';
	private final byte CMD_REQ_CAMERA_NAME = '.';
	private final byte CMD_RES_CAMERA_NAME = '/';
	private final byte CMD_REQ_LIVE_AUDIO  = '=';
	private final byte CMD_STOP_LIVE_AUDIO = '>';
	private final byte CMD_REQ_STORAGE_INFO = 'G';
	private final byte CMD_SEND_STORAGE_INFO_EXT = 'R';
	private final byte CMD_REQ_AUDIO_MAP   = 115;
	private final byte CMD_SEND_AUDIO_MAP  = 116;
	private final byte CMD_REQ_LIVE_VIDEO_EXT = (byte)'\u0087';
	private final byte CMD_PLAYBACK_CONTROL_EXT = (byte)'\u0095';
	private final byte CMD_PLAYBACK_DATA_INFO   = (byte)'\u0097';


	private final int SZ_HEADSIZE            = 12;
	private final int SZ_REQ_OPEN            = 15;
	private final int SZ_SVC_LEVEL           = 30;
	private final int SZ_STOP_LIVE_VIDEO     = 16;
	private final int SZ_VALID_CHANS         = 16;
	private final int SZ_CONTROL_PTZ         = 18;
	private final int SZ_REQ_MODEL_INFO      = 20;
	private final int SZ_MODEL_INFO          = 104;
	private final int SZ_REQ_INFO_FILE       = 36;
	private final int SZ_SEND_INFO_FILE      = 28;
	private final int SZ_REQ_DVR_STATUS      = 12;
	private final int SZ_DVR_STATUS          = 44;
	private final int SZ_LIVE_DATA           = 40;
	private final int SZ_REQ_LIVE_AUDIO      = 16;
	private final int SZ_STOP_LIVE_AUDIO     = 12;
	private final int SZ_REQ_STORAGE_INFO    = 14;
	private final int SZ_SEND_STORAGE_INFO_EXT = 28;
	private final int SZ_HDD_INFO            = 12;
	private final int SZ_REQ_AUDIO_MAP       = 12;
	private final int SZ_SEND_AUDIO_MAP      = 12;
	private final int SZ_REQ_LIVE_VIDEO_EXT = 24;
	private final int SZ_PLAYBACK_CONTROL_EXT = 32;
	private final int SZ_PLAYBACK_DATA_INFO   = 32;

	private final byte PACKET_TYPE_VIDEO = 1;
	private final byte PACKET_TYPE_AUDIO = 16;
	private final byte PACKET_TYPE_DATA3 = 64;

	private final int Audio_RATE_8000 = 8000;

	private final int NETMODE_NONE           = 0;
	private final int NETMODE_HEADER_COMMON  = 1;
	private final int NETMODE_HEADER_REMAIN  = 2;
	private final int NETMODE_PAYLOAD_DATA   = 3;
	private final int NETMODE_PROC_PACKET    = 4;

	private final int MAX_CH_COUNT = 16;

	private final long ALIVE_TIME_ASTEL = 10000;

	private final int SRCCMD_STOP          = 0x01;
	private final int SRCCMD_SLOW          = 0x02;
	private final int SRCCMD_FAST          = 0x03;
	private final int SRCCMD_FORWARD       = 0x04;
	private final int SRCCMD_PAUSE         = 0x05;
	private final int SRCCMD_REVERSE       = 0x06;
	private final int SRCCMD_FOWARD_FAST      = 0x09;
	private final int SRCCMD_REVERSE_FAST     = 0x0A;

	private final int SRC_DIR_FORWARD      = 0;
	private final int SRC_DIR_BACKWARD     = 1;
	private final int SRC_DIR_PAUSE        = 2;

	int m_iVideoPort = 0;
	int m_iAudioPort = 0;

	byte m_btLevel        = 0;
	byte m_btLevelDetail  = 0;
	short m_sLiveChannel  = 0;
	short m_sPTZChannel   = 0;
	short m_sPBChannel    = 0;
	short m_sBackupChannel= 0;

	byte m_btAudioCh;

	int m_iHDDCount;
	boolean m_isUpdtDispTime = true;


	long m_iRecvCurrTime = 0;
	long m_iRecvOldTime = 0;
	int m_iRecvFPS = 0;

	boolean isStopAudio = true;

	long m_pbinfo_time = System.currentTimeMillis();
	boolean	m_bTest_pbInfo = false;

	int m_iReceivedCameraMask = 0;

	private byte[] m_abtMacAddr = new byte[6];

	long m_lSendTime = 0;
	int m_netMode = 0;
	ManagerNetwork m_NetworkManager;
	int m_iUseDeintl;
	Socket m_Sock;
	InputStream m_StreamerInput;
	DataInputStream m_recvStrm;
	OutputStream m_StreamerOutput;
	byte m_btRecvCmd;
	byte[] m_abtVODDateStrm;
	ManagerCalendarData m_VodCalendarMng;

	byte m_btSystemID;
	boolean m_isStopVideo;

	byte[] m_recvBuf;
	byte[] m_abyDecVideoBuf;

	byte[] m_abtAudioBuf;

	int m_AudioReceivedSize;

	byte[] m_abSeqChIndex;
	int[] m_aiVideoWidth;
	int[] m_aiVideoHeight;
	byte[] m_abtFrmIdx;
	boolean[] m_aisDecFrm;

	int m_iVideoSize;
	int m_iVideoTotSize;
	int m_iRequestSize;
	int m_iPacketTotalSize;
	int m_iReceivedSize;
	int m_iConnectMode;
	int m_pbSpeed;
	int m_pbDir;
	int m_idecVideoOfs;
	boolean m_isAudioBuffering;
	int m_iStreamDate;
	int m_iStreamTime;
	int     m_VodCmd;
	byte m_VodSeqId;
	int m_VodInfoCnt;
	int reqSrcVideoCnt;
	byte[] m_abtAudioMap;

	public ThreadNetworkAstel(Handler handler, Handler handler_err, ManagerNetwork NetworkManager, boolean isPlayback) throws MalformedURLException {
		m_isQuit       = false;
		m_handler      = handler;
		m_handler_err  = handler_err;
		m_isPlayBack   = isPlayback;
		m_NetworkManager = NetworkManager;
		m_strUserId    = NetworkManager.m_strUserId;
		m_strUserPw    = m_NetworkManager.m_strUserPw;
		m_iUseDeintl   = 1;
		m_Sock         = null;
		m_strAddr      = m_NetworkManager.m_strAddr;
		m_strPort      = m_NetworkManager.m_strPort;
		m_StreamerInput = null;
		m_recvStrm   = null;
		m_StreamerOutput = null;
		m_btRecvCmd      = 0;
		m_lVideoChMsk    = 0;
		m_abtVODDateStrm = null;
		m_VodCalendarMng = null;
		m_iVODDateStat   = 0;
		m_btSystemID     = 0;
		m_ConnectStatus  = 1;
		m_isStopVideo    = true;
		m_recvBuf      = new byte[RECVBUFSIZE];
		m_abyDecVideoBuf     = new byte[RECVBUFSIZE];

		m_abtAudioBuf = new byte[AUDIOBUFSIZE];
		m_AudioReceivedSize = 0;

		m_abSeqChIndex   = new byte[MAX_CH_COUNT];
		m_aiVideoWidth   = new int[MAX_CH_COUNT];
		m_aiVideoHeight  = new int[MAX_CH_COUNT];
		m_abtFrmIdx     = new byte[MAX_CH_COUNT];
		m_aisDecFrm      = new boolean[MAX_CH_COUNT];
		for( int i = 0; i < MAX_CH_COUNT; i++ ) {
			m_abSeqChIndex[i]  = 0;
			m_aiVideoWidth[i]  = 0;
			m_aiVideoHeight[i] = 0;
			m_aisDecFrm[i]     = false;
		}

		m_iConnectMode      = 1;
		m_pbSpeed           = 1;
		m_pbDir             = SRC_DIR_FORWARD;
		if( m_isPlayBack == true ) {
			m_iConnectMode  = 2;
		}
		m_iImgWidth       = 0;
		m_iImgHeight      = 0;

		m_abtAudioMap      = new byte[MAX_CH_COUNT];

		m_lVideoSigMsk   = 0xFFFFFFFFFFFFFFFFL;
	}

	@Override
	public int PopOne(int eType, int iSubCh, int iReadIdx, int iFrmCnt) {
		if( m_QueueDecodeVideo != null ) {
			return m_QueueDecodeVideo.PopOne(m_iConnectMode, iSubCh, iReadIdx, iFrmCnt, m_iMaxCnt, 0, 0);
		} else {
			return -1;
		}
	}

	@Override
	public void run() {
		long lNow = System.currentTimeMillis();
		long lStartConnectTime;
		Log.d(TAG, "Astel thread Start");

		lStartConnectTime = tryConnect();
		if (m_Sock != null || m_recvStrm != null ) {
			reqConnect();
			m_netMode = NETMODE_HEADER_COMMON;
			while (m_isQuit == false) {
				switch (m_netMode) {
					case NETMODE_NONE:
						Log.d("run", "NETMODE_NONE");
						m_isQuit = true;
						break;
					case NETMODE_HEADER_COMMON:
						recvHeaderCommon();
						break;
					case NETMODE_HEADER_REMAIN:
						recvHeaderRemain();
						break;
					case NETMODE_PAYLOAD_DATA:
						recvPayloadData();
						break;
					case NETMODE_PROC_PACKET:
						ProcPacket();
						break;
				}
				if( m_ConnectStatus == 0 ) {
					if( m_iConnectMode == 2 ) {
						if( m_iVODDateStat != 0 ) {
							lNow = System.currentTimeMillis();
							if( ALIVE_TIME_ASTEL < (lNow - m_lSendTime) ) {
								reqDvrStatus();
							}
						}
					}else{
						lNow = System.currentTimeMillis();
						if( ALIVE_TIME_ASTEL < (lNow - m_lSendTime) ) {
							reqDvrStatus();
						}
					}
				}
				if( m_ConnectStatus != 0 ) {
					lNow = System.currentTimeMillis();
					if( ALIVE_TIME_ASTEL < (lNow - lStartConnectTime) ) {
						Message msg = Message.obtain(m_handler_err, 0, 107, 0, this);
						m_handler_err.sendMessage(msg);
						break;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				try {
					Thread.sleep(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if( (m_bTest_pbInfo == true) && (60000 < (lNow-m_pbinfo_time)) ) {
					m_iVODDateStat = 3;
					Message msg = Message.obtain(m_handler_err, 0, 104, 0, this);
					m_handler_err.sendMessage(msg);
					m_bTest_pbInfo = false;
				}
			}
		}
		closeNetThrd();
		Log.d(TAG, "thread astel quit");
	}

	long tryConnect() {
		long lStartConnectTime=0;
		try {
			m_ConnectStatus = 1;
			m_Sock = new Socket();
			InetSocketAddress sockaddr = new InetSocketAddress(m_strAddr, Integer.valueOf(m_strPort).intValue());
			lStartConnectTime = System.currentTimeMillis();
			m_Sock.connect(sockaddr, 15000);
			m_StreamerInput       = m_Sock.getInputStream();
			m_StreamerOutput      = m_Sock.getOutputStream();
			m_recvStrm = new DataInputStream(m_StreamerInput);
			Log.d(TAG, "reqConnect() - " + m_strAddr+", "+m_strPort);
		}catch( UnknownHostException e ) {
			Log.d( TAG, "tryConnect() - exception 1");
			Message msg = Message.obtain( m_handler_err, 0, 106, 0, this );
			m_handler_err.sendMessage(msg);
			m_ConnectStatus = 32;
			m_isQuit = true;
			e.printStackTrace();
		} catch (IOException e) {
			Log.d( TAG, "tryConnect() - exception 2");
			m_ConnectStatus = 64;
			Message msg = Message.obtain( m_handler_err, 0, 107, 0, this );
			m_handler_err.sendMessage(msg);
			m_isQuit = true;
			e.printStackTrace();
		}catch( NullPointerException e ) {
			Log.d( TAG, "tryConnect() - exception 3");
			m_ConnectStatus = 16;
			m_isQuit = true;
		}catch( NumberFormatException e ) {
			Log.d( TAG, "tryConnect() - exception 4");
			m_ConnectStatus = 16;
			m_isQuit = true;
			e.printStackTrace();
		}
		return lStartConnectTime;
	}

	public void closeNetThrd() {
		try {
			if ( m_StreamerOutput != null ) {
				m_StreamerOutput.close();
				m_StreamerOutput = null;
			}
			if ( m_recvStrm != null ) {
				m_recvStrm.close();
				m_recvStrm = null;
			}
			if ( m_StreamerInput != null) {
				m_StreamerInput.close();
				m_StreamerInput = null;
			}
			quitAudioOut();
			if ( m_Sock != null) {
				m_Sock.close();
				m_Sock = null;
			}
			if( m_QueueDecodeVideo != null ) {
				m_QueueDecodeVideo.VideoQueueQuit();
				m_QueueDecodeVideo = null;
			}
			if( m_VodCalendarMng != null ) {
				m_VodCalendarMng.quit();
				m_VodCalendarMng = null;
			}
			m_recvBuf = null;
			m_abtAudioMap = null;
			m_abSeqChIndex = null;
			m_abyDecVideoBuf = null;
			m_abtVODDateStrm = null;
			m_abtAudioBuf = null;
			m_aiVideoWidth = null;
			m_aiVideoHeight = null;
			m_abtFrmIdx = null;
			m_aisDecFrm = null;
			if( m_ConnectStatus == 0 ) {
				m_ConnectStatus = 1048576;
			}
			Log.d(TAG, "closeNetThrd() ");
		} catch (IOException e) {
			Log.d(TAG, "closeNetThrd() - exception");
			e.printStackTrace();
		}
	}

	@Override
	public void setQuit() {
		Log.d(TAG, "setQuit()");
		m_isQuit      = true;
		int iWaitCnt = 0;
		while( m_ConnectStatus == 0 ) {
			m_netMode = NETMODE_NONE;

			Log.d(TAG, "setQuit() - sleep");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			iWaitCnt++;
			if( 100 < iWaitCnt ) {
				break;
			}
		}
		if( m_iConnectMode == 2 ) {
			if( m_netMode == NETMODE_NONE ) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Log.d(TAG, "setQuit() - sleep exception");
					e.printStackTrace();
				}
			}
		}
	}

	protected void recvHeaderCommon() {
		int iRecvSize;
		if ( m_recvStrm != null ) {
			if( SZ_HEADSIZE > m_iReceivedSize ) {
				try {
					if (m_recvStrm.available() > 0) {
						iRecvSize = m_recvStrm.read(m_recvBuf, m_iReceivedSize, m_iRequestSize );
						if( 0 <= iRecvSize ) {
							m_iRequestSize -= iRecvSize;
							m_iReceivedSize += iRecvSize;
						} else {
							Log.d( TAG, "recv head err" );
							m_iReceivedSize = 0;
							m_iRequestSize  = SZ_HEADSIZE;
						}
					}else{
						try {
							Thread.sleep(3);
						} catch (InterruptedException e) {
							Log.d(TAG, "setQuit() - sleep exception");
							e.printStackTrace();
						}
					}
				} catch ( IOException e ) {
					Log.d( TAG, "recvHead() - exception disconnect" );
					e.printStackTrace();
				}
			}
			if( m_iReceivedSize == SZ_HEADSIZE ) {
				check_header();
			}
		}
	}

	protected void check_header() {
		int iPktReadSize;
		m_iPacketTotalSize  = (m_recvBuf[ 11 ] & 0xFF) << 16;
		m_iPacketTotalSize |= (m_recvBuf[ 10 ] & 0xFF) << 8;
		m_iPacketTotalSize |= (m_recvBuf[  9 ] & 0xFF);
		iPktReadSize  = (m_recvBuf[  0 ] & 0xFF) << 24;
		iPktReadSize |= (m_recvBuf[  1 ] & 0xFF) << 16;
		iPktReadSize |= (m_recvBuf[  2 ] & 0xFF) << 8;
		iPktReadSize |= (m_recvBuf[  3 ] & 0xFF);
		// a valid header has a length prefix exactly 4 below the total packet size
		iPktReadSize = m_iPacketTotalSize - iPktReadSize;
		if( iPktReadSize == 4 && SZ_HEADSIZE <= m_iPacketTotalSize && m_iPacketTotalSize <= m_recvBuf.length ) {
			m_btRecvCmd = (byte)(m_recvBuf[ 6 ] & 0xFF);
			m_iRequestSize = getRecvSizeFromCmd(m_btRecvCmd);
			m_netMode = NETMODE_HEADER_REMAIN;
		}else{

			try {
				Log.d(TAG, "recv head : failed");
				int iRecvSize;
				int iTmpSize = m_recvStrm.available();
				if (iTmpSize > 0) {
					iRecvSize = m_recvStrm.read(m_recvBuf, 0, iTmpSize);
					if( 0 <= iRecvSize ) {
						Log.d(TAG, "recv head : find header. tmpSize = " + iTmpSize + " iRecvSize = " + iRecvSize);
					}else {
						Log.d(TAG, "check_header : 0 <= iRecvSize ");
					}
				}else{
					try {
						Thread.sleep(3);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.d(TAG, "check_header : m_StreamerRecv.available() ");
				}
				for (int i = 0; i < MAX_CH_COUNT; i++) {
					m_aisDecFrm[i] = false;
				}
				m_netMode = NETMODE_HEADER_COMMON;
				m_iRequestSize = SZ_HEADSIZE;
				m_iReceivedSize = 0;
			} catch (IOException ie) {
				ie.printStackTrace();
				Log.d(TAG, "check_header() : exception");
			}
		}
	}

	// size of the command specific header part that follows the common 12-byte header
	protected int getRecvSizeFromCmd( byte CMD  ) {
		int iRet = 0;
		switch( CMD ) {
			case CMD_SVC_LEVEL:
				iRet = SZ_SVC_LEVEL - SZ_HEADSIZE;
				break;
			case CMD_VALID_CHANS:
				iRet = SZ_VALID_CHANS - SZ_HEADSIZE;
				break;
			case CMD_MODEL_INFO:
				iRet = SZ_MODEL_INFO - SZ_HEADSIZE;
				break;
			case CMD_SEND_INFO_FILE:
				iRet = SZ_SEND_INFO_FILE - SZ_HEADSIZE;
				break;
			case CMD_DVR_STATUS:
				iRet = SZ_DVR_STATUS - SZ_HEADSIZE;
				break;
			case CMD_LIVE_DATA:
				iRet = SZ_LIVE_DATA - SZ_HEADSIZE;
				break;
			case CMD_RES_CAMERA_NAME:
				iRet = m_iPacketTotalSize - SZ_HEADSIZE;
				break;
			case CMD_STOP_LIVE_AUDIO:
				iRet = SZ_STOP_LIVE_AUDIO - SZ_HEADSIZE;
				break;
			case CMD_SEND_STORAGE_INFO_EXT:
				iRet = SZ_SEND_STORAGE_INFO_EXT - SZ_HEADSIZE;
				break;
			case CMD_PLAYBACK_DATA_INFO:
				iRet = SZ_PLAYBACK_DATA_INFO - SZ_HEADSIZE;
				break;
			case CMD_SEND_AUDIO_MAP:
				iRet = SZ_SEND_AUDIO_MAP - SZ_HEADSIZE;
				break;
			default :
				iRet = 0;
				break;
		}
		return iRet;
	}

	protected void recvHeaderRemain() {
		int iRecvSize;
		if ( m_recvStrm != null ) {
			if (m_iRequestSize > 0) {
				try {
					if (m_recvStrm.available() > 0) {
						iRecvSize = m_recvStrm.read(m_recvBuf, m_iReceivedSize, m_iRequestSize);
						if (0 <= iRecvSize) {
							m_iReceivedSize += iRecvSize;
							m_iRequestSize  -= iRecvSize;
						} else {
							Log.d(TAG, "recvData - read stream error. mode = " + m_netMode);
							m_iReceivedSize = 0;
							m_iRequestSize = SZ_HEADSIZE;
							m_netMode = NETMODE_HEADER_COMMON;
						}
					} else {
						try {
							Thread.sleep(3);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					Log.d( TAG, "recvData() - exception" );
					e.printStackTrace();
				}
			}
			if (m_iRequestSize == 0) {
				if( m_iReceivedSize < m_iPacketTotalSize ) {
					m_netMode       = NETMODE_PAYLOAD_DATA;
					m_iRequestSize = m_iPacketTotalSize - m_iReceivedSize;
				}else{
					m_netMode = NETMODE_PROC_PACKET;
				}
			}
		}
	}

	protected void recvPayloadData() {
		switch( m_btRecvCmd ) {
			case CMD_LIVE_DATA:
				recvAvData();
				break;
			case CMD_MODEL_INFO:
				recvModelInfo();
				break;
			case CMD_DVR_STATUS:
				recvDvrStatus();
				break;
			case CMD_SEND_AUDIO_MAP:
				recvAudioMap();
				break;
			case CMD_PLAYBACK_CONTROL_EXT:
				m_QueueDecodeVideo.RequestBufClear();
				m_iReceivedCameraMask = 1;
				recvPlaybackInfo();
				break;
			case CMD_PLAYBACK_DATA_INFO:
				recvPlaybackInfo();
				break;
			case CMD_REQ_INFO_FILE:
				Log.d( TAG, "recvData : cmd = CMD_REQ_INFO_FILE");
				recvPlaybackInfo();
				break;
			case CMD_SEND_INFO_FILE:
				recvPlaybackInfo();
				break;
			case CMD_SEND_STORAGE_INFO_EXT:
				recvStorageInfo();
				break;
			default :
				Log.d( TAG, "recvData : default cmd = " + m_btRecvCmd );
				if( m_btRecvCmd == CMD_REQ_INFO_FILE ) {
					Log.d( TAG, "recvCmd = " + m_btRecvCmd + " info file = " + CMD_REQ_INFO_FILE );
				}
				m_iReceivedSize = 0;
				m_iRequestSize = SZ_HEADSIZE;
				m_netMode = NETMODE_HEADER_COMMON;
				break;
		}

	}


	protected void recvPlaybackInfo() {
		int iRecvSize;
		if ( m_recvStrm != null ) {
			if ( m_iRequestSize > 0 ) {
				try {
					if (m_recvStrm.available() > 0) {
						iRecvSize = m_recvStrm.read(m_recvBuf, m_iReceivedSize, m_iRequestSize);
						if (0 <= iRecvSize) {
							m_iReceivedSize += iRecvSize;
							m_iRequestSize -= iRecvSize;
						} else {
							Log.d(TAG, "recvPlaybackInfo - read stream error. mode = " + m_netMode);
							m_iReceivedSize = 0;
							m_iRequestSize = SZ_HEADSIZE;
							m_netMode = NETMODE_HEADER_COMMON;
						}
					} else {
						try {
							Thread.sleep(3);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					Log.d( TAG, "recvPlaybackInfo() - exception" );
					e.printStackTrace();
				}
			}
			if( m_iRequestSize == 0 ) {
				m_netMode       = NETMODE_PROC_PACKET;
			}
		}
	}

	protected void recvAudioMap() {
		int iRecvSize;
		if ( m_recvStrm != null ) {
			if ( m_iRequestSize > 0 ) {
				try {
					if (m_recvStrm.available() > 0) {
						iRecvSize = m_recvStrm.read(m_recvBuf, m_iReceivedSize, m_iRequestSize);
						if (0 <= iRecvSize) {
							m_iReceivedSize += iRecvSize;
							m_iRequestSize -= iRecvSize;
						} else {
							Log.d(TAG, "recvAudioMap - read stream error. mode = " + m_netMode);
							m_iReceivedSize = 0;
							m_iRequestSize = SZ_HEADSIZE;
						}
					} else {
						try {
							Thread.sleep(3);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					Log.d( TAG, "recvAudioMap() - exception" );
					e.printStackTrace();
				}
			}
			if( m_iRequestSize == 0 ) {
				m_netMode       = NETMODE_PROC_PACKET;
			}
		}
	}

	protected void recvModelInfo() {
		int iRecvSize;
		if ( m_recvStrm != null ) {
			if ( m_iRequestSize > 0 ) {
				try {
					if (m_recvStrm.available() > 0) {
						iRecvSize = m_recvStrm.read(m_recvBuf, m_iReceivedSize, m_iRequestSize);
						if (0 <= iRecvSize) {
							m_iReceivedSize += iRecvSize;
							m_iRequestSize -= iRecvSize;
						} else {
							Log.d(TAG, "recvModelInfo - read stream error. mode = " + m_netMode);
							m_iReceivedSize = 0;
							m_iRequestSize = SZ_HEADSIZE;
						}
					} else {
						try {
							Thread.sleep(3);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					Log.d( TAG, "recvModelInfo() - exception" );
					e.printStackTrace();
				}
			}
			if( m_iRequestSize == 0 ) {
				m_netMode       = NETMODE_PROC_PACKET;
			}
		}
	}

	protected void recvAvData() {
		byte btData;
		btData = m_recvBuf[12];
		if( (btData & PACKET_TYPE_DATA3) != 0 ) {
			if( (btData & PACKET_TYPE_VIDEO) != 0 ) {
				recvVideo();
			}else if( (btData & PACKET_TYPE_AUDIO) != 0 ) {
				recvAudio();
			}
		}
	}

	protected void recvVideo() {
		int iRecvSize;
		int iFrmOffset;
		iFrmOffset  = (m_recvBuf[ 23 ] & 0xFF) << 24;
		iFrmOffset |= (m_recvBuf[ 22 ] & 0xFF) << 16;
		iFrmOffset |= (m_recvBuf[ 21 ] & 0xFF) << 8;
		iFrmOffset |= (m_recvBuf[ 20 ] & 0xFF);
		// the total frame size is taken when the offset field is zero
		if( 0 == iFrmOffset ) {
			m_iVideoTotSize  = (m_recvBuf[ 19 ] & 0xFF) << 24;
			m_iVideoTotSize |= (m_recvBuf[ 18 ] & 0xFF) << 16;
			m_iVideoTotSize |= (m_recvBuf[ 17 ] & 0xFF) << 8;
			m_iVideoTotSize |= (m_recvBuf[ 16 ] & 0xFF);
		}
		if( m_iVideoSize < 0 || m_abyDecVideoBuf.length - m_iVideoSize < m_iRequestSize ) {
			m_iVideoSize = 0;
			m_iVideoTotSize = 0;
		}
		try {
			if (m_recvStrm.available() > 0) {
				iRecvSize = m_recvStrm.read(m_abyDecVideoBuf, m_iVideoSize, m_iRequestSize);
				if (0 < iRecvSize) {
					m_iReceivedSize += iRecvSize;
					m_iVideoSize += iRecvSize;
					m_iRequestSize -= iRecvSize;
				} else{
					Log.d(TAG, "recvVideo - read stream error.");
					m_netMode = NETMODE_HEADER_COMMON;
					m_iReceivedSize = 0;
					m_iRequestSize = SZ_HEADSIZE;
				}
			}else{
				try {
					Thread.sleep(3);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		} catch (IOException e) {
			Log.d( TAG, "recvHead() - exception" );
			e.printStackTrace();
		}
		if( m_iRequestSize == 0 ) {
			if( m_iVideoTotSize == m_iVideoSize ) {
				m_netMode        = NETMODE_PROC_PACKET;
			}else{
				m_netMode        = NETMODE_HEADER_COMMON;
				m_iReceivedSize = 0;
				m_iRequestSize  = SZ_HEADSIZE;
				if( m_iVideoTotSize < m_iVideoSize ) {
					m_iVideoSize = 0;
					m_iVideoTotSize = 0;
				}
			}
		}
	}

	protected void recvAudio() {
		int iRecvSize;
		if ( m_iRequestSize > 0 ) {
			try {
				if (m_recvStrm.available() > 0) {
					iRecvSize = m_recvStrm.read(m_recvBuf, m_iReceivedSize, m_iRequestSize);
					if (0 <= iRecvSize) {
						m_iReceivedSize += iRecvSize;
						m_iRequestSize -= iRecvSize;
					} else {
						Log.d(TAG, "recvAudio - read stream error. mode = " + m_netMode);
						m_iReceivedSize = 0;
						m_iRequestSize = SZ_HEADSIZE;
						m_netMode = NETMODE_HEADER_COMMON;
					}
				} else {
					try {
						Thread.sleep(3);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				Log.d( TAG, "recvAudio() - exception" );
				e.printStackTrace();
			}
		}
		if( m_iRequestSize == 0 ) {
			m_netMode       = NETMODE_PROC_PACKET;
		}
	}

	protected void ProcPacket() {
		boolean isRead = true;
		switch( m_btRecvCmd ) {
			case CMD_PLAYBACK_CONTROL_EXT:
				if( m_QueueDecodeVideo != null ) {
					m_QueueDecodeVideo.RequestBufClear();
				}
				m_iReceivedCameraMask = 1;
				break;
			case CMD_LIVE_DATA:
				isRead = procAvData();
				break;
			case CMD_RES_CAMERA_NAME:
				cameraName();
				Message msg = Message.obtain(m_handler, ManagerNetwork.NETMSG_DVRCONN, 1, m_iConnectMode, this);
				m_handler.sendMessage(msg);
				break;
			case CMD_VALID_CHANS:
				break;
			case CMD_SVC_LEVEL:
				int i;
				int iErrorCode;
				isRead       = true;
				iErrorCode   = pktErrCode();
				if( iErrorCode == 0 ) {
					m_sLiveChannel      = 0;
					m_sPTZChannel       = 0;
					m_sPBChannel        = 0;
					m_sBackupChannel    = 0;
					m_iVideoPort   = (m_recvBuf[12] & 0xFF) << 0;
					m_iVideoPort  |= (m_recvBuf[13] & 0xFF) << 8;
					m_iVideoPort  |= (m_recvBuf[14] & 0xFF) << 16;
					m_iVideoPort  |= (m_recvBuf[15] & 0xFF) << 24;
					m_iAudioPort    = (m_recvBuf[16] & 0xFF) << 0;
					m_iAudioPort   |= (m_recvBuf[17] & 0xFF) << 8;
					m_iAudioPort   |= (m_recvBuf[18] & 0xFF) << 16;
					m_iAudioPort   |= (m_recvBuf[19] & 0xFF) << 24;
					m_btLevel       = m_recvBuf[20];
					m_btLevelDetail = m_recvBuf[21];
					m_lProtectSigMsk    = 0;
					m_dwPermissionUser  = 0;
					m_dwEnablePTZ       = 0;
					short sChannel_CHG = 0;
					if( !m_isPlayBack ) {
						m_lProtectSigMsk   = ~(short)( ((m_recvBuf[22] & 0xFF) << 0)|((m_recvBuf[23] & 0xFF) << 8) );
						sChannel_CHG        = (short)( ( (m_recvBuf[24] & 0xFF) << 0 ) | ( (m_recvBuf[25] & 0xFF) << 8 ) );
					}else{
						m_lProtectSigMsk   = ~(short)( ((m_recvBuf[26] & 0xFF) << 0)|((m_recvBuf[27] & 0xFF) << 8) );
					}
					if( 0 < (m_btLevel & 0x08) ) {
						if( 0 < (m_btLevelDetail & 0x01) ) {
							m_dwPermissionUser |= 0x02;
						}
						if( 0 < (m_btLevelDetail & 0x02) ) {
							m_dwPermissionUser |= 0x20;
							m_dwEnablePTZ       = sChannel_CHG;
						}
						if( 0 < (m_btLevelDetail & 0x04) ) {
							m_dwPermissionUser |= 0x08;
						}
						if( 0 < (m_btLevelDetail & 0x08) ) {
							m_dwPermissionUser |= 0x10;
						}
						if( 0 < (m_btLevelDetail & 0x10) ) {
							m_dwPermissionUser |= 0x04;
						}
						if( 0 < (m_btLevel & 0x04) ) {
							m_dwPermissionUser |= 0x04;
						}
					}else{
						if( 0 < (m_btLevel & 0x00) )   {
							m_dwPermissionUser |= 0x02;
						}
						if( 0 < (m_btLevel & 0x01) )   {
							m_dwPermissionUser |= 0x20;
							m_dwEnablePTZ       = sChannel_CHG;
						}
						if( 0 < (m_btLevel & 0x02) )   {
							m_dwPermissionUser |= 0x08;
						}
						if( 0 < (m_btLevel & 0x04) )   {
							m_dwPermissionUser |= 0x04;
						}
					}
					for( i=0; i<MAX_CH_COUNT; i++ ) {
						m_aiVideoWidth[i]   = 0;
						m_aiVideoHeight[i]  = 0;
					}
					reqModelInfo();
				}else{
					if( iErrorCode == 4 ) {
						m_ConnectStatus = 4;
						msg = Message.obtain( m_handler_err, 0, 100, 0, this );
						m_handler_err.sendMessage(msg);
					}else{
						msg = Message.obtain( m_handler_err, 0, 101, 0, this );
						m_handler_err.sendMessage(msg);
					}
					m_netMode = NETMODE_NONE;
				}
				break;
			case CMD_MODEL_INFO:
				modelInfo();
				reqCameraName();
				reqAudioMap();
				reqDvrStatus();
				break;
			case CMD_SEND_INFO_FILE:
				procPlaybackInfo();
				break;
			case CMD_DVR_STATUS:
				dvrStatus();
				break;
			case CMD_PLAYBACK_DATA_INFO:
				procPlaybackInfo();
				break;
			case CMD_SEND_STORAGE_INFO_EXT:
				procStorageInfo();
				sendPlaybackInfo();
				m_ConnectStatus = 0;
				break;
			case CMD_SEND_AUDIO_MAP:
				AudioMap();
				if( 1 == m_iConnectMode ) {
					m_ConnectStatus = 0;
				}else{
					reqStorageInfo();
				}
				break;
			default:
				Log.d( TAG, "recvProc() : default recvCmd = " + m_btRecvCmd );
				break;
		}
		if( isRead ) {
			m_netMode        = NETMODE_HEADER_COMMON;
			m_iReceivedSize = 0;
			m_iRequestSize  = SZ_HEADSIZE;
			m_iVideoTotSize  = 0;
		}
	}

	protected void recvDvrStatus() {
		int iRecvSize;
		if ( m_recvStrm != null ) {
			if ( m_iRequestSize > 0 ) {
				try {
					if (m_recvStrm.available() > 0) {
						iRecvSize = m_recvStrm.read(m_recvBuf, m_iReceivedSize, m_iRequestSize);
						if (0 <= iRecvSize) {
							m_iReceivedSize += iRecvSize;
							m_iRequestSize -= iRecvSize;
						} else {
							Log.d(TAG, "recvDvrStatus - read stream error. mode = " + m_netMode);
							m_iReceivedSize = 0;
							m_iRequestSize = SZ_HEADSIZE;
						}
					} else {
						try {
							Thread.sleep(3);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					Log.d( TAG, "recvPlaybackInfo() - exception" );
					e.printStackTrace();
				}
			}
			if( m_iRequestSize == 0 ) {
				m_netMode       = NETMODE_PROC_PACKET;
			}
		}
	}

	protected void procPlaybackInfo() {
		if(m_abtVODDateStrm == null)
			return;
		m_VodInfoCnt++;
		String year="",month="",day="";
		int yy=0,mm=0,dd=0;
		int dateInfoSize = m_iPacketTotalSize - 28;
		if( dateInfoSize < 0 ) {
			dateInfoSize = 0;
		}
		if( dateInfoSize > m_abtVODDateStrm.length ) {
			dateInfoSize = m_abtVODDateStrm.length;
		}
		if( dateInfoSize > m_recvBuf.length - 28 ) {
			dateInfoSize = m_recvBuf.length - 28;
		}
		System.arraycopy(m_recvBuf, 28, m_abtVODDateStrm, 0, dateInfoSize);
		// each record is 9 bytes, starting with the date as "YYYYMMDD"
		int MAX_PLAYBACKINFO = dateInfoSize/9;
		int index = 0;
		for(int i=0; i<MAX_PLAYBACKINFO; i++) {
			year =  Character.toString ((char) m_abtVODDateStrm[index++]);
			year += Character.toString ((char) m_abtVODDateStrm[index++]);
			year += Character.toString ((char) m_abtVODDateStrm[index++]);
			year += Character.toString ((char) m_abtVODDateStrm[index++]);
			yy = Integer.valueOf(year);
			month =  Character.toString ((char) m_abtVODDateStrm[index++]);
			month += Character.toString ((char) m_abtVODDateStrm[index++]);
			mm = Integer.valueOf(month);
			day =  Character.toString ((char) m_abtVODDateStrm[index++]);
			day += Character.toString ((char) m_abtVODDateStrm[index++]);
			dd = Integer.valueOf(day);
			index++;
			Log.d(TAG, year+month+day);
			m_VodCalendarMng.addDate(yy, mm, dd);
		}
		m_pbinfo_time = System.currentTimeMillis();
		Log.d(TAG, "search hdd count = "+m_VodInfoCnt+" "+m_iHDDCount );
		if( m_VodInfoCnt == m_iHDDCount ) {
			m_iVODDateStat = 1;
			m_bTest_pbInfo = false;
		}
	}

	protected boolean procAvData() {
		byte btData;
		boolean result;
		btData = m_recvBuf[12];
		result = true;
		if( (btData & PACKET_TYPE_VIDEO) != 0 ) {
			result = procVideo();
		}else if( (btData & PACKET_TYPE_AUDIO) != 0 ) {
			result = procAudio();
		}
		return result;
	}

	protected boolean procVideo() {
		byte btCh;
		byte btFrmCnt;
		boolean isRead=true;
		btCh = m_recvBuf[14];
		if( btCh < 0 || MAX_CH_COUNT <= btCh ) {
			m_iVideoSize = 0;
			return true;
		}
		if( m_recvBuf[36] != 0) {
			if( btCh == 0 && m_iPacketTotalSize == 44 ) {
				m_iVideoSize = 0;
				return true;
			}

			btFrmCnt            = m_recvBuf[15];
			if( btFrmCnt != 0 ) {
				m_aisDecFrm[btCh] = true;
				m_abtFrmIdx[btCh] = m_recvBuf[13];
			}
			if( m_isPlayBack ) {
				if( m_VodSeqId != m_recvBuf[37] ) {
					m_aisDecFrm[btCh] = false;
				}
				if( m_pbDir == SRC_DIR_PAUSE ) {
					m_aisDecFrm[btCh] = false;
				}
			}else{
				m_aisDecFrm[btCh] = false;
			}
			if( 0 != (m_lVideoChMsk & (1 << btCh)) ) {
				if (m_aisDecFrm[btCh]) {
					isRead = ReceivedVideo(btCh);
				}
			}
			if (isRead) {
				m_iVideoSize = 0;
			}
		}else{
			btFrmCnt            = m_recvBuf[15];
			if( btFrmCnt != 0 ) {
				m_aisDecFrm[btCh] = true;
				m_abtFrmIdx[btCh] = m_recvBuf[13];
			}
			if( m_isPlayBack ) {
				for( int i=0; i < MAX_CH_COUNT; i++ ) {
					m_aisDecFrm[btCh] = false;
				}
			}
			if( 0 != (m_lVideoChMsk & (1 << btCh)) ) {
				if (m_aisDecFrm[btCh] && m_abtFrmIdx[btCh] == m_recvBuf[13]) {
					if (ReceivedVideo(btCh) == false) {
						m_aisDecFrm[btCh] = false;
						isRead = false;
					}
				}
			}
			m_iVideoSize = 0;
		}
		return isRead;
	}

	protected boolean ReceivedVideo(int dst_ch) {
		boolean result = true;
		if (true != m_isStopVideo) {
			// swap byte order of every 32-bit word
			if (m_abyDecVideoBuf[0] == (byte) 6) {
				if (m_abyDecVideoBuf[1] == (byte) 1) {
					for (int i = 0; i < m_iVideoSize; i += 4) {
						byte tmp = m_abyDecVideoBuf[i];
						m_abyDecVideoBuf[i] = m_abyDecVideoBuf[i + 3];
						m_abyDecVideoBuf[i + 3] = tmp;
						tmp = m_abyDecVideoBuf[i + 1];
						m_abyDecVideoBuf[i + 1] = m_abyDecVideoBuf[i + 2];
						m_abyDecVideoBuf[i + 2] = tmp;
					}
				}
			}
			if( m_abyDecVideoBuf[0] != (byte)0x00 ) {
				if( m_abyDecVideoBuf[1] != (byte)0x00 ) {
					return result;
				}
			}
			if (m_abtQueueHeader == null) {
				m_abtQueueHeader = new byte[32];
			}
			m_abtQueueHeader[0] = (byte) dst_ch;
			m_abtQueueHeader[1] = (byte) m_iConnectMode;
			m_abtQueueHeader[2] = (byte) CodecType.STRM_H264.ordinal();
			m_abtQueueHeader[3] = 0;
			m_abtQueueHeader[4] = m_recvBuf[15];
			m_abtQueueHeader[5] = 0;
			m_abtQueueHeader[6] = 0;
			m_abtQueueHeader[7] = 0;
			m_abtQueueHeader[8] = 0;
			long date, time;
			date = (m_recvBuf[28] & 0xFF)|( (m_recvBuf[29] & 0xFF) << 8) | ( (m_recvBuf[30] & 0xFF) << 16) | ( (m_recvBuf[31] & 0xFF) << 24);
			time = (m_recvBuf[24] & 0xFF)|( (m_recvBuf[25] & 0xFF) << 8) | ( (m_recvBuf[26] & 0xFF) << 16) | ( (m_recvBuf[27] & 0xFF) << 24);
			Calendar cal = Calendar.getInstance( TimeZone.getTimeZone("UTC") );
			cal.set( (int)(date/10000), (int)((date%10000)/100)-1, (int)(date%100),
					(int)(time/10000), (int)((time%10000)/100), (int)(time%100) );
			long value = (int)(cal.getTimeInMillis()/1000);
			m_abtQueueHeader[9] = (byte) (0xFF & (value >> 24));
			m_abtQueueHeader[10] = (byte) (0xFF & (value >> 16));
			m_abtQueueHeader[11] = (byte) (0xFF & (value >> 8));
			m_abtQueueHeader[12] = (byte) (0xFF & (value));
			int iMilliSec = m_recvBuf[8] * 10;
			m_abtQueueHeader[13] = (byte) ((iMilliSec >> 8) & 0xFF);
			m_abtQueueHeader[14] = (byte) (iMilliSec & 0xFF);
			m_abtQueueHeader[15] = (byte) m_pbDir;
			m_abtQueueHeader[16] = (byte) m_pbSpeed;
			m_abtQueueHeader[18] = m_btSystemID;
			if ((m_recvBuf[39] & 0x01) > 0) {
				m_abtQueueHeader[19] |= 0x10;
			} else {
				m_abtQueueHeader[19] &= ~0x10;
			}
			if (1 == (((1 == m_iConnectMode) || 0 < m_iReceivedCameraMask) ? 1 : 0)) {
				if (m_QueueDecodeVideo.setVideoBuf(m_abtQueueHeader, 32, m_abyDecVideoBuf, 0, m_iVideoSize)) {
					m_iRecvFPS++;
				} else if ((2 == m_iConnectMode) || (1 == m_abtQueueHeader[4])) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						Log.d(TAG, "setQuit() - sleep exception");
						e.printStackTrace();
					}
					result = false;
				}
			}

			m_iRecvCurrTime = System.currentTimeMillis();
			if( (m_iRecvCurrTime/1000) != (m_iRecvOldTime/1000) ) {
				m_iRecvOldTime = m_iRecvCurrTime;
				m_iRecvFPS = 0;
			}

			if (m_recvBuf[36] == 0) {
				dispTime();
			}
		}
		return result;
	}

	protected void dispTime() {
		boolean isUpdate;
		int iTmpDate = 0, iTmpTime = 0;
		iTmpDate = (m_recvBuf[28] & 0xFF)|( (m_recvBuf[29] & 0xFF) << 8) | ( (m_recvBuf[30] & 0xFF) << 16) | ( (m_recvBuf[31] & 0xFF) << 24);
		iTmpTime = (m_recvBuf[24] & 0xFF)|( (m_recvBuf[25] & 0xFF) << 8) | ( (m_recvBuf[26] & 0xFF) << 16) | ( (m_recvBuf[27] & 0xFF) << 24);
		isUpdate = false;
		if( m_isUpdtDispTime ) {
			isUpdate = true;
			m_isUpdtDispTime = false;
		}else{
			if( !m_isPlayBack ) {
				if( (iTmpDate > m_iStreamDate) || (iTmpTime > m_iStreamTime) ) {
					isUpdate = true;
					m_iStreamDate = iTmpDate;
					m_iStreamTime = iTmpTime;
				}
			}else{
				if( m_pbDir == SRC_DIR_FORWARD ) {
					if( (iTmpDate > m_iStreamDate) || ((iTmpDate == m_iStreamDate) && (iTmpTime > m_iStreamTime)) ) {
						isUpdate = true;
						m_iStreamDate = iTmpDate;
						m_iStreamTime = iTmpTime;
					}
				}else{
					if( (iTmpDate <= m_iStreamDate) || (iTmpTime < m_iStreamTime) ) {
						isUpdate = true;
						m_iStreamDate = iTmpDate;
						m_iStreamTime = iTmpTime;
					}
				}
			}
		}
		if( isUpdate ) {
			int  VY = m_iStreamDate / 10000;
			int  VM = (m_iStreamDate % 10000) / 100;
			int  VD = (m_iStreamDate %   100);
			int  VHH= m_iStreamTime / 10000;
			int  VNN= ( m_iStreamTime % 10000 ) / 100;
			int  VSS= ( m_iStreamTime % 100 );
			m_NetworkManager.setDispTime( VY, VM, VD, VHH, VNN, VSS );
		}
	}

	public void SetDispTime(int iDate, int iTime) {
		m_iStreamDate = iDate;
		m_iStreamTime = iTime;
		int VY = m_iStreamDate / 10000;
		int VM = (m_iStreamDate % 10000) / 100;
		int VD = (m_iStreamDate % 100);
		int VHH = m_iStreamTime / 10000;
		int VNN = (m_iStreamTime % 10000) / 100;
		int VSS = (m_iStreamTime % 100);
		m_NetworkManager.setDispTime(VY, VM, VD, VHH, VNN, VSS);
	}

	protected boolean procAudio() {
		boolean result;
		int i, iReadSize, ioffsize;
		boolean bSendAudioData;
		result = true;
		if ( m_isAudioOn ) {
			if( !m_isPlayBack ) {
				if( m_abtAudioMap[m_btAudioCh] == m_recvBuf[14] ) {
					bSendAudioData = true;
				}else{
					bSendAudioData = false;
				}
			}else{
				if( m_recvBuf[14] == m_iMaxCnt ) {
					bSendAudioData = true;
				}else{
					bSendAudioData = false;
				}
			}
			iReadSize = m_iPacketTotalSize - 40;
			ioffsize = 0;
			if( bSendAudioData ) {
				switch (m_btSystemID) {
					case SYSTEM_ID_UDR75XX:
						iReadSize -= 16;
						if (iReadSize >= 512)
							iReadSize = 512;
						else
							iReadSize = 256;
						if (AUDIOBUFSIZE < (m_AudioReceivedSize + (iReadSize * 2))) {
							m_AudioReceivedSize = 0;
						}
						// unsigned 8-bit samples to signed
						ioffsize = 64;
						for (i = 0; i < iReadSize; i++) {
							m_recvBuf[ioffsize] -= 128;
							ioffsize++;
						}
						System.arraycopy(m_recvBuf, 64, m_abtAudioBuf, m_AudioReceivedSize, iReadSize);
						m_AudioReceivedSize += iReadSize;
						break;
					case SYSTEM_ID_UDR9XX:
					case SYSTEM_ID_UDR904:
						iReadSize -= 24;
						if (iReadSize >= 2048)
							iReadSize = 2048;
						else if (iReadSize >= 1024)
							iReadSize = 1024;
						else if (iReadSize >= 512)
							iReadSize = 512;
						else
							iReadSize = 256;
						if (AUDIOBUFSIZE < (m_AudioReceivedSize + (iReadSize * 2))) {
							m_AudioReceivedSize = 0;
						}
						// mu-law samples to 16-bit little-endian PCM
						ioffsize = 64;
						for (i = 0; i < iReadSize; i++) {
							int exponent, mantissa, tmp;

							tmp = (byte) ~m_recvBuf[ioffsize++];

							exponent = (tmp & 0x70) >> 4;
							mantissa = tmp & 0x0f;
							mantissa <<= 3;
							mantissa += 0x84;

							mantissa <<= exponent;

							if ((tmp & 0x80) != 0) {
								mantissa = 0x84 - mantissa - 1;
							} else {
								mantissa -= 131;
							}

							m_abtAudioBuf[m_AudioReceivedSize] = (byte) (0xFF & (mantissa));
							m_abtAudioBuf[m_AudioReceivedSize + 1] = (byte) (0xFF & (mantissa >> 8));
							m_AudioReceivedSize += 2;
						}
						break;
					case SYSTEM_ID_UDR78XX:
						if (iReadSize > 1000) {
							iReadSize -= 24;
						} else {
							iReadSize -= 16;
						}
						if (iReadSize >= 1024) {
							if (m_isPlayBack) {
								iReadSize = 1024;
							} else {
								iReadSize = 1024;
							}
						} else if (iReadSize >= 512) {
							iReadSize = 512;
						} else {
							iReadSize = 256;
						}
						if (AUDIOBUFSIZE < (m_AudioReceivedSize + (iReadSize * 2))) {
							m_AudioReceivedSize = 0;
						}
						// unsigned 8-bit samples to signed
						ioffsize = 64;
						for (i = 0; i < iReadSize; i++) {
							m_recvBuf[ioffsize] -= 128;
							ioffsize++;
						}
						System.arraycopy(m_recvBuf, 64, m_abtAudioBuf, m_AudioReceivedSize, iReadSize);
						m_AudioReceivedSize += iReadSize;
						break;
					case SYSTEM_ID_UDR76XX:
						iReadSize -= 24;
						if (iReadSize > 320)
							iReadSize = 320;
						if (AUDIOBUFSIZE < (m_AudioReceivedSize + (iReadSize * 2))) {
							m_AudioReceivedSize = 0;
						}
						// mu-law samples to 16-bit little-endian PCM
						ioffsize = 64;
						for (i = 0; i < iReadSize; i++) {
							int exponent, mantissa, tmp;

							tmp = (byte) ~m_recvBuf[ioffsize++];

							exponent = (byte) (tmp & 0x70) >> 4;
							mantissa = tmp & 0x0f;
							mantissa <<= 3;
							mantissa += 0x84;

							mantissa <<= exponent;

							if ((tmp & 0x80) != 0) {
								mantissa = 0x84 - mantissa;
							} else {
								mantissa = mantissa - 0x84;
							}

							m_abtAudioBuf[m_AudioReceivedSize + 1] = (byte) (0xFF & (mantissa >> 8));
							m_abtAudioBuf[m_AudioReceivedSize] = (byte) (0xFF & (mantissa));
							m_AudioReceivedSize += 2;
						}
						break;
					default:
						iReadSize = 0;
						break;
				}
				if( m_isAudioBuffering ) {
					if( m_AudioReceivedSize >= iReadSize ) {
						m_isAudioBuffering = false;
					}
				}
				if( !m_isAudioBuffering ) {
					ReceivedAudio();
				}
			}
		}
		return result;
	}

	protected boolean ReceivedAudio( ) {
		int     dwOffset = 0;
		boolean result = true;
		if( 65535L != m_lAudioChMsk ) {
			if( m_ThreadDecAudio.setAudioBuf(m_abtAudioBuf, dwOffset, m_AudioReceivedSize) ) {
				m_AudioReceivedSize = 0;
			}else{
				Log.d(TAG, "dec audio delay");
				result = false;
			}
		}
		return result;
	}

	protected void reqConnect() {
		if ( m_StreamerOutput != null ) {
			byte abyBuffer[];
			int i, sz, szUN, szPW, szBody, nOffset;
			szUN = m_strUserId.length();
			szPW = m_strUserPw.length();
			nOffset = 15;
			szBody = 3+szUN+szPW;
			sz = nOffset + szUN + szPW - 4;
			abyBuffer = new byte[sz+4];
			abyBuffer[0]  = (byte)((sz >> 24) & 0xFF);
			abyBuffer[1]  = (byte)((sz >> 16) & 0xFF);
			abyBuffer[2]  = (byte)((sz >>  8) & 0xFF);
			abyBuffer[3]  = (byte)(sz & 0xFF);

			abyBuffer[4]  = 0x00;
			abyBuffer[5]  = (byte)0xA1;
			abyBuffer[6]  = 0x01;
			abyBuffer[7]  = 0x00;
			abyBuffer[8]  = 0x00;
			abyBuffer[9]  = (byte)(szBody & 0xFF);
			abyBuffer[10] = (byte)((szBody >> 8) & 0xFF);
			abyBuffer[11] = (byte)((szBody >> 16) & 0xFF);
			abyBuffer[12] = 0;
			abyBuffer[13] = (byte)( szUN & 0xFF );
			abyBuffer[14] = (byte)( szPW & 0xFF );

			for( i=0; i < m_strUserId.length(); i++ ) {
				abyBuffer[nOffset] = (byte)m_strUserId.charAt(i);
				nOffset++;
			}
			for( i=0; i < m_strUserPw.length(); i++ ) {
				abyBuffer[nOffset] = (byte)m_strUserPw.charAt(i);
				nOffset++;
			}
			try {
				m_StreamerOutput.write( abyBuffer );
				m_lSendTime    = System.currentTimeMillis();
				m_iRequestSize = SZ_HEADSIZE;
				m_iReceivedSize = 0;
				m_netMode       = NETMODE_HEADER_COMMON;
			} catch( IOException e ) {
				m_ConnectStatus = 64;
				Message msg = Message.obtain( m_handler_err, 0, 107, 0, this );
				m_handler_err.sendMessage(msg);
				Log.d(TAG, "reqConnect() - exception");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void reqVideo(long lChannelMsk, boolean isPlayBack) {
		if ( m_StreamerOutput != null ) {
			if ( m_isPlayBack != isPlayBack ) {
				stopVideo();
				stopAudio();
				m_isPlayBack = isPlayBack;
			}
			m_iReceivedCameraMask = 0;
			if( !isPlayBack ) {
				m_isStopVideo = false;
				lChannelMsk &= ~(m_lProtectSigMsk);
				m_lVideoChMsk = lChannelMsk;
				reqLiveVideo();
			}else{
				lChannelMsk  &= ~(m_lProtectSigMsk);
				m_lVideoChMsk = lChannelMsk;
				m_isStopVideo = false;
				reqPlaybackVideo();
			}
		}
	}

	protected void reqLiveVideo() {
		byte btCh;
		m_iVideoSize   = 0;
		m_isUpdtDispTime = true;
		m_iConnectMode  = 1;
		byte []aRequest = new byte[SZ_REQ_LIVE_VIDEO_EXT];
		aRequest[0]  = (byte)(((SZ_REQ_LIVE_VIDEO_EXT - 4) >> 24) & 0xFF);
		aRequest[1]  = (byte)(((SZ_REQ_LIVE_VIDEO_EXT - 4) >> 16) & 0xFF);
		aRequest[2]  = (byte)(((SZ_REQ_LIVE_VIDEO_EXT - 4) >>  8) & 0xFF);
		aRequest[3]  = (byte)( (SZ_REQ_LIVE_VIDEO_EXT - 4) & 0xFF );

		aRequest[4]  = 0x00;
		aRequest[5]  = (byte)(0xA1 & 0xFF);
		aRequest[6]  = CMD_REQ_LIVE_VIDEO_EXT;
		aRequest[7]  = 0;

		aRequest[8]  = 0x00;
		aRequest[9]  = (byte)SZ_REQ_LIVE_VIDEO_EXT;
		aRequest[10] = 0x00;
		aRequest[11] = 0x00;

		aRequest[12] = (byte)( m_lVideoChMsk & 0xFFL );
		aRequest[13] = (byte)((m_lVideoChMsk >>  8) & 0xFFL );

		aRequest[14] = 15;
		aRequest[15] = 0;
		aRequest[16] = 3;
		btCh=15;
		switch( m_NetworkManager.m_iStrmMode ) {
			case 0:
				if( m_NetworkManager.m_dvrLive.m_QuadMode == 0 ) {
					aRequest[ 14 ] = btCh;
					aRequest[ 16 ] = 1;
				}
				break;
			case 1:
				aRequest[ 14 ] = btCh;
				aRequest[ 16 ] = 3;
				break;
			case 2:
				aRequest[ 14 ] = btCh;
				aRequest[ 16 ] = 1;
				break;
		}
		aRequest[ 17 ] = 0;
		aRequest[ 18 ] = 0;
		aRequest[ 19 ] = 0;
		aRequest[ 20 ] = 0;
		aRequest[ 21 ] = 0;
		aRequest[ 22 ] = 0;
		aRequest[ 23 ]  = (byte)0;

		try {
			m_StreamerOutput.write( aRequest );
			m_lSendTime   = System.currentTimeMillis();
			m_QueueDecodeVideo.RequestBufClear();
			for( int i=0; i<m_iMaxCnt; i++ ) {
				m_aisDecFrm[i] = false;
			}
		} catch( IOException e ) {
			Log.d(TAG, "reqLiveVideo() - exception");
			Message msg = Message.obtain( m_handler_err, 0, 107, 0, this );
			m_handler_err.sendMessage(msg);
			m_isQuit = true;
			e.printStackTrace();
		}
	}

	protected void reqPlaybackVideo() {
		m_iVideoSize  = 0;
		m_VodSeqId   += 1;
		m_isUpdtDispTime = true;
		m_iConnectMode = 2;
		int     i;
		boolean isAudio;
		isAudio = false;
		for (i = 0; i < MAX_CH_COUNT; i++) {
			if (0l != (m_lVideoChMsk & (1 << i))) {
				m_btAudioCh = (byte) i;
				break;
			}
		}
		// 0xFF in the audio map marks a channel without audio
		if (255 != (m_abtAudioMap[m_btAudioCh] & 0xFF)) {
			isAudio = true;
			m_isAudioBuffering = true;
			if(  m_ThreadDecAudio != null ) m_ThreadDecAudio.RequestBufClear();
		}
		byte []aRequest;
		aRequest = new byte[SZ_PLAYBACK_CONTROL_EXT];
		aRequest[0] = (byte) 0;
		aRequest[1] = (byte) 0;
		aRequest[2] = (byte) 0;
		aRequest[3] = (byte) ((SZ_PLAYBACK_CONTROL_EXT - 4) & 0xFF);

		aRequest[4] = (byte) 0x00;
		aRequest[5] = (byte) (0xA1 & 0xFF);
		aRequest[6] = CMD_PLAYBACK_CONTROL_EXT;
		aRequest[7] = 0;

		aRequest[8] = (byte) 0x00;
		aRequest[9] = (byte) SZ_PLAYBACK_CONTROL_EXT;
		aRequest[10] = (byte) 0x00;
		aRequest[11] = (byte) 0x00;

		aRequest[12] = 0x02;
		aRequest[13] = m_VodSeqId;
		aRequest[14] = 0;
		aRequest[15] = 0x10;
		if (1 == m_pbSpeed) {
			aRequest[16] = 0;
		} else {
			aRequest[16] = (byte) m_pbSpeed;
		}
		aRequest[17] = 0;
		if (isAudio) {
			aRequest[17] = (byte) (m_btAudioCh + 1);
		}


		aRequest[18] = (byte) (m_lVideoChMsk & 0xFFL);
		aRequest[19] = (byte) ((m_lVideoChMsk >> 8) & 0xFFL);

		aRequest[20] = (byte) (m_iStreamDate & 0xFF);
		aRequest[21] = (byte) ((m_iStreamDate >> 8) & 0xFF);
		aRequest[22] = (byte) ((m_iStreamDate >> 16) & 0xFF);
		aRequest[23] = (byte) ((m_iStreamDate >> 24) & 0xFF);

		aRequest[24] = (byte) (m_iStreamTime & 0xFF);
		aRequest[25] = (byte) ((m_iStreamTime >> 8) & 0xFF);
		aRequest[26] = (byte) ((m_iStreamTime >> 16) & 0xFF);
		aRequest[27] = (byte) ((m_iStreamTime >> 24) & 0xFF);

		aRequest[28] = (byte) 5;
		Log.d( TAG, "CMD_PLAYBACK_CONTROL_EXT = " + m_iStreamDate + m_iStreamTime  );
		aRequest[29] = 1;
		aRequest[30] = (byte) 0x00;
		aRequest[31] = (byte) 0x00;

		try {
			m_StreamerOutput.write( aRequest, 0, SZ_PLAYBACK_CONTROL_EXT );
			m_lSendTime      = System.currentTimeMillis();
			m_QueueDecodeVideo.RequestBufClear();
		} catch( IOException e ) {
			m_ConnectStatus = 64;
			Message msg = Message.obtain( m_handler_err, 0, 107, 0, this );
			m_handler_err.sendMessage(msg);
			Log.d(TAG, "reqSrcVideo() - exception");
			e.printStackTrace();
		}
	}

	public void srcCnt() {
		if ( m_StreamerOutput != null ) {
			byte []aRequest;
			aRequest = new byte[20];
			aRequest[0]  = 0x00;
			aRequest[1]  = 0x00;
			aRequest[2]  = 0x00;
			aRequest[3]  = 0x10;

			aRequest[4]  = 0x00;
			aRequest[5]  = (byte)0xA1;
			aRequest[6]  = (byte)0x8d;
			aRequest[7]  = 0x00;

			aRequest[8]  = 0x00;
			aRequest[9]  = (byte)0x14;
			aRequest[10] = 0x00;
			aRequest[11] = 0x00;

			aRequest[12] = 0x03;
			aRequest[13] = 0x00;
			aRequest[14] = 0x00;
			aRequest[15] = 0x00;
			try {
				m_StreamerOutput.write( aRequest );
				m_lSendTime = System.currentTimeMillis();
			} catch( IOException e ) {
				m_ConnectStatus = 64;
				Message msg = Message.obtain( m_handler_err, 0, 107, 0, this );
				m_handler_err.sendMessage(msg);
				Log.d(TAG, "srcCnt() - exception");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void stopVideo(){
		byte [] aRequest = null;
		int i;
		if ( m_StreamerOutput != null ) {
			if( 0 != m_lVideoChMsk ) {
				m_isStopVideo = true;
				if( !m_isPlayBack ) {
					aRequest = new byte[SZ_STOP_LIVE_VIDEO];

					aRequest[0]  = 0x00;
					aRequest[1]  = 0x00;
					aRequest[2]  = 0x00;
					aRequest[3]  = SZ_STOP_LIVE_VIDEO - 4;

					aRequest[4]  = 0x00;
					aRequest[5]  = (byte)0xA1;
					aRequest[6]  = CMD_STOP_LIVE_VIDEO;
					aRequest[7]  = 0x00;

					aRequest[8]  = 0x00;
					aRequest[9]  = SZ_STOP_LIVE_VIDEO;
					aRequest[10] = 0x00;
					aRequest[11] = 0x00;

					aRequest[12] = (byte)0xFF;
					aRequest[13] = (byte)0xFF;
					aRequest[14] = 0;
					aRequest[15] = 0;
				}else{
					aRequest = new byte[SZ_PLAYBACK_CONTROL_EXT];

					aRequest[0]  = (byte)(((SZ_PLAYBACK_CONTROL_EXT - 4) >> 24) & 0xFF);
					aRequest[1]  = (byte)(((SZ_PLAYBACK_CONTROL_EXT - 4) >> 16) & 0xFF);
					aRequest[2]  = (byte)(((SZ_PLAYBACK_CONTROL_EXT - 4) >> 8) & 0xFF);
					aRequest[3]  = (byte)((SZ_PLAYBACK_CONTROL_EXT - 4) & 0xFF);

					aRequest[4]  = 0x00;
					aRequest[5]  = (byte)0xA1;
					aRequest[6]  = CMD_PLAYBACK_CONTROL_EXT;
					aRequest[7]  = 0x00;

					aRequest[8]  = 0x00;
					aRequest[9]  = (byte)SZ_PLAYBACK_CONTROL_EXT;
					aRequest[10] = 0x00;
					aRequest[11] = 0x00;

					aRequest[12] = 0x00;
					aRequest[13] = m_VodSeqId;
					aRequest[14] = 2;
					aRequest[15] = 0;
					aRequest[16] = (byte)m_pbSpeed;
					aRequest[17] = 0;

					aRequest[18] = 0;
					aRequest[19] = 0;
					aRequest[20] = (byte)( m_iStreamDate & 0xFF );
					aRequest[21] = (byte)( (m_iStreamDate >> 8) & 0xFF );
					aRequest[22] = (byte)( (m_iStreamDate >> 16) & 0xFF );
					aRequest[23] = (byte)( (m_iStreamDate >> 24) & 0xFF );

					aRequest[24] = (byte)( m_iStreamTime & 0xFF );
					aRequest[25] = (byte)( (m_iStreamTime >> 8) & 0xFF );
					aRequest[26] = (byte)( (m_iStreamTime >> 16) & 0xFF );
					aRequest[27] = (byte)( (m_iStreamTime >> 24) & 0xFF );
					aRequest[28] = 0;
					aRequest[29] = 0;
					aRequest[30] = 0;
					aRequest[31] = 0;
				}
				m_lVideoChMsk = 0;
				try {
					m_StreamerOutput.write( aRequest );
					m_lSendTime   = System.currentTimeMillis();
					m_QueueDecodeVideo.RequestBufClear();
				} catch( IOException e ) {
					m_ConnectStatus = 64;
					Message msg = Message.obtain( m_handler_err, 0, 107, 0, this );
					m_handler_err.sendMessage(msg);
					Log.d(TAG, "stopVideo() - exception");
					e.printStackTrace();
				}
			}
			for( i=0; i<m_iMaxCnt; i++ ) {
				m_aisDecFrm[i] = false;
			}
		}
	}

	protected void sendAlive() {
		if( m_StreamerOutput != null ) {
			byte [] message = new byte[12];
			int len = 8;
			message[0]  = (byte)(len >> 24);
			message[1]  = (byte)(len >> 16);
			message[2]  = (byte)(len >> 8);
			message[3]  = (byte)(len & 0xFF);
			message[4]  = 0x00;
			message[5]  = (byte)(1 & 0xFF);
			message[6]  = 0x00;

			message[7]  = 0x00;

			len  = message.length;
			message[8]  = 0x00;
			message[9]  = (byte)(len & 0xFF);
			message[10] = (byte)(len >> 8);
			message[11] = (byte)(len >> 16);

			try {
				m_StreamerOutput.write( message );
				m_lSendTime   = System.currentTimeMillis();
			} catch( IOException e ) {
				m_ConnectStatus = 64;
				Message msg = Message.obtain( m_handler_err, 0, 107, 0, this );
				m_handler_err.sendMessage(msg);
				Log.d(TAG, "sendAlive() - exception");
				e.printStackTrace();
			}
		}
	}

	@Override

	public void reqAudio(long lChannelMsk, boolean flag) {
		boolean isAudio;
		m_btAudioCh   = 0;
		m_AudioReceivedSize = 0;
		m_lAudioChMsk = lChannelMsk;
		int     i;
		isAudio = false;
		for (i = 0; i < MAX_CH_COUNT; i++) {
			if (0l != ((1 << i) & lChannelMsk)) {
				m_btAudioCh = (byte) i;
				break;
			}
		}
		// 0xFF in the audio map marks a channel without audio
		if (255 != (m_abtAudioMap[m_btAudioCh] & 0xFF)) {
			isAudio = true;
		}
		m_isAudioBuffering = true;
		if( m_ThreadDecAudio != null ) {
			m_ThreadDecAudio.RequestBufClear();
		}
		if( m_StreamerOutput != null ) {
			if (isAudio) {
				isStopAudio = false;
				if( !m_isPlayBack ) {
					byte []aRequest;
					aRequest = new byte[SZ_REQ_LIVE_AUDIO];

					aRequest[0]  = 0x00;
					aRequest[1]  = 0x00;
					aRequest[2]  = 0x00;
					aRequest[3]  = SZ_REQ_LIVE_AUDIO - 4;

					aRequest[4]  = 0x00;
					aRequest[5]  = (byte)0xA1;
					aRequest[6]  = CMD_REQ_LIVE_AUDIO;
					aRequest[7]  = 0x00;

					aRequest[8]  = 0x00;
					aRequest[9]  = SZ_REQ_LIVE_AUDIO;
					aRequest[10] = 0x00;
					aRequest[11] = 0x00;

					aRequest[12] = m_abtAudioMap[m_btAudioCh];

					aRequest[13] = 0x00;
					aRequest[14] = 0x01;
					aRequest[15] = 0x00;
					try {
						m_StreamerOutput.write( aRequest, 0, SZ_REQ_LIVE_AUDIO );
						m_lSendTime = System.currentTimeMillis();
					} catch( IOException e ) {
						m_ConnectStatus = 64;
						Message msg = Message.obtain( m_handler_err, 0, 107, 0, this );
						m_handler_err.sendMessage(msg);
						Log.d(TAG, "reqAudio() - exception");
						e.printStackTrace();
					}
				}
			}else{
				Log.d(TAG, "not able audio channel" );
			}
		}
	}

	@Override
	public void stopAudio() {
		byte [] aRequest = null;
		if( m_StreamerOutput != null ) {
			isStopAudio = true;
			if ((m_lAudioChMsk != 65535L)&&(m_isPlayBack == false)) {
				m_lAudioChMsk = 65535L;
				aRequest = new byte[SZ_STOP_LIVE_AUDIO];

				aRequest[0]  = 0x00;
				aRequest[1]  = 0x00;
				aRequest[2]  = 0x00;
				aRequest[3]  = SZ_STOP_LIVE_AUDIO - 4;

				aRequest[4]  = 0x00;
				aRequest[5]  = (byte)0xA1;
				aRequest[6]  = CMD_STOP_LIVE_AUDIO;
				aRequest[7]  = 0x00;

				aRequest[8]  = 0x00;
				aRequest[9]  = SZ_STOP_LIVE_AUDIO;
				aRequest[10] = 0x00;
				aRequest[11] = 0x00;

				try {
					m_StreamerOutput.write( aRequest );
					m_lSendTime   = System.currentTimeMillis();
				} catch( IOException e ) {
					m_ConnectStatus = 64;
					Message msg = Message.obtain( m_handler_err, 0, 107, 0, this );
					m_handler_err.sendMessage(msg);
					Log.d(TAG, "stopAudio() - exception");
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void reqPlaybackInfo( int iDate, int iTime ) {
		reqStorageInfo();
	}

	public void sendPlaybackInfo() {
		m_VodInfoCnt   = 0;
		m_iVODDateStat = 0;
		if(m_abtVODDateStrm==null) {
			m_abtVODDateStrm = new byte[SRCBUFSIZE];
			m_VodCalendarMng = new ManagerCalendarData();
		}
		if( m_VodCalendarMng != null ) {
			m_VodCalendarMng.clearDate();
		}
		if( 0 < m_iHDDCount ) {
			if ( m_StreamerOutput != null ) {
				byte []aRequest;
				aRequest = new byte[SZ_REQ_INFO_FILE];

				for( byte iHDD=0; iHDD < m_iHDDCount; iHDD++) {
					aRequest[0]  = 0x00;
					aRequest[1]  = 0x00;
					aRequest[2]  = 0x00;
					aRequest[3]  = (byte)(SZ_REQ_INFO_FILE - 4);

					aRequest[4]  = 0x00;
					aRequest[5]  = (byte)0xA1;
					aRequest[6]  = CMD_REQ_INFO_FILE;
					aRequest[7]  = 0x00;

					aRequest[8]  = 0x00;
					aRequest[9]  = SZ_REQ_INFO_FILE;
					aRequest[10] = 0x00;
					aRequest[11] = 0x00;

					aRequest[12] = 0x00;
					aRequest[13] = 0x00;
					aRequest[14] = 0x00;
					aRequest[15] = 0x00;

					aRequest[16] = 0x09;
					aRequest[17] = iHDD;
					aRequest[18] = 0x00;
					aRequest[19] = 0x00;
					aRequest[20] = 0x00;

					aRequest[21] = 0x00;
					aRequest[22] = 0x00;
					aRequest[23] = 0x00;

					aRequest[24] = 0x00;
					aRequest[25] = 0x00;
					aRequest[26] = 0x00;
					aRequest[27] = 0x00;

					aRequest[28] = 0x00;
					aRequest[29] = 0x00;
					aRequest[30] = 0x00;
					aRequest[31] = 0x00;
					aRequest[32] = 0x00;
					aRequest[33] = 0x00;
					aRequest[34] = 0x00;
					aRequest[35] = 0x00;
					try {
						m_StreamerOutput.write( aRequest );
						m_lSendTime   = System.currentTimeMillis();
					} catch( IOException e ) {
						m_ConnectStatus = 64;
						Message msg = Message.obtain( m_handler_err, 0, 107, 0, this );
						m_handler_err.sendMessage(msg);
						Log.d(TAG, "reqPlaybackInfo() - exception");
						e.printStackTrace();
					}
				}
				m_bTest_pbInfo = true;
				m_pbinfo_time = System.currentTimeMillis();
			}
		}else{
			m_iVODDateStat = 2;
		}
	}

	@Override

	public long getSrcMonthMask( int iYear, int iMonth ) {
		if( m_VodCalendarMng != null ) {
			return m_VodCalendarMng.getMonthMsk(iYear,iMonth);
		}else{
			return 0;
		}
	}

	@Override
	public void setAudioOn( boolean flag ) {
		m_isAudioOn = flag;
		if( !flag && m_ThreadDecAudio != null ) m_ThreadDecAudio.RequestBufClear();
	}

	protected void reqModelInfo() {
		if ( m_StreamerOutput != null ) {
			byte []aRequest;
			aRequest = new byte[SZ_REQ_MODEL_INFO];

			aRequest[0]  = 0x00;
			aRequest[1]  = 0x00;
			aRequest[2]  = 0x00;
			aRequest[3]  = (byte)(SZ_REQ_MODEL_INFO - 4);

			aRequest[4]  = 0x00;
			aRequest[5]  = (byte)0xA1;
			aRequest[6]  = CMD_REQ_MODEL_INFO;
			aRequest[7]  = 0x00;

			aRequest[8]  = 0x00;
			aRequest[9]  = SZ_REQ_MODEL_INFO;
			aRequest[10] = 0x00;
			aRequest[11] = 0x00;

			aRequest[12] = 0x03;
			aRequest[13] = 0x23;
			aRequest[14] = 0x00;
			aRequest[15] = 0x00;

			aRequest[16] = 0x03;
			aRequest[17] = 0x0A;
			aRequest[18] = 0x00;
			aRequest[19] = 0x00;

			try {
				m_StreamerOutput.write( aRequest );
				m_lSendTime   = System.currentTimeMillis();
			} catch( IOException e ) {
				m_ConnectStatus = 64;
				Message msg = Message.obtain( m_handler_err, 0, 107, 0, this );
				m_handler_err.sendMessage(msg);
				Log.d(TAG, "reqModelInfo() - exception");
				e.printStackTrace();
			}
		}
	}

	protected void reqCameraName() {
		if( m_StreamerOutput != null ) {
			byte []aRequest;
			aRequest = new byte[12];

			aRequest[0]  = 0x00;
			aRequest[1]  = 0x00;
			aRequest[2]  = 0x00;
			aRequest[3]  = (byte)(aRequest.length - 4);

			aRequest[4]  = 0x00;
			aRequest[5]  = (byte)0xA1;
			aRequest[6]  = CMD_REQ_CAMERA_NAME;
			aRequest[7]  = 0x00;

			aRequest[8]  = 0x00;
			aRequest[9]  = (byte)(aRequest.length);
			aRequest[10] = 0x00;
			aRequest[11] = 0x00;

			try {
				m_StreamerOutput.write( aRequest );
				m_lSendTime = System.currentTimeMillis();
			} catch( IOException e ) {
				m_ConnectStatus = 64;
				Message msg = Message.obtain( m_handler_err, 0, 107, 0, this );
				m_handler_err.sendMessage(msg);
				Log.d(TAG, "reqCameraName() - exception");
				e.printStackTrace();}
		}
	}

	protected void cameraName() {
		int i;
		if( ( m_iReceivedSize - SZ_HEADSIZE ) / 16 == m_iMaxCnt ) {
			for( i=0; i<m_iMaxCnt; i++ ) {
				try {
					m_astrCameraName[i] = new String(m_recvBuf, (i * 16) + SZ_HEADSIZE , 16, "UTF-8").trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void modelInfo() {
		m_btSystemID = (byte)(m_recvBuf[12] & 0x0F);
		m_iMaxCnt = m_recvBuf[14];
		if( m_iMaxCnt < 0 ) {
			m_iMaxCnt = 0;
		}
		if( m_iMaxCnt > MAX_CH_COUNT ) {
			m_iMaxCnt = MAX_CH_COUNT;
		}
		m_VodSeqId   = 0;
		int iSystem_id, iAudioType, iAudioRate;
		quitAudioOut();
		iAudioRate = Audio_RATE_8000;
		switch( m_btSystemID ) {
			case SYSTEM_ID_UDR75XX:
				iSystem_id	= 0;
				iAudioType  = 3;
				break;
			case SYSTEM_ID_UDR9XX:
			case SYSTEM_ID_UDR904:
				iSystem_id	= 0;
				iAudioType  = 2;
				break;
			case SYSTEM_ID_UDR78XX:
				iSystem_id	= 0;
				iAudioType  = 3;
				break;
			case SYSTEM_ID_UDR76XX:
				iSystem_id	= 1;
				iAudioType  = 2;
				break;
			default :
				iSystem_id	= 0;
				iAudioType  = 0;
				iAudioRate  = 0;
				break;
		}
		for(int i=0; i<6; i++){
			m_abtMacAddr[i] = m_recvBuf[79+i+13];
		}
		m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 16777216, 1, iSystem_id);
		m_ThreadDecAudio = new ThreadAudioOut(2, iAudioRate, iAudioType, 0);
		m_ThreadDecAudio.setDelaySize(AUDIODELAYSIZE);
		m_ThreadDecAudio.start();
	}

	protected void reqAudioMap() {
		if ( m_StreamerOutput != null ) {
			byte []aRequest;
			aRequest = new byte[SZ_REQ_AUDIO_MAP];

			aRequest[0]  = 0x00;
			aRequest[1]  = 0x00;
			aRequest[2]  = 0x00;
			aRequest[3]  = SZ_REQ_AUDIO_MAP - 4;

			aRequest[4]  = 0x00;
			aRequest[5]  = (byte)0xA1;
			aRequest[6]  = CMD_REQ_AUDIO_MAP;
			aRequest[7]  = 0x00;

			aRequest[8]  = 0x00;
			aRequest[9]  = SZ_REQ_AUDIO_MAP;
			aRequest[10] = 0x00;
			aRequest[11] = 0x00;

			try {
				m_StreamerOutput.write( aRequest );
				m_lSendTime   = System.currentTimeMillis();
			} catch( IOException e ) {
				m_ConnectStatus = 64;
				Message msg = Message.obtain( m_handler_err, 0, 107, 0, this );
				m_handler_err.sendMessage(msg);
				Log.d(TAG, "reqAudioMap() - exception");
				e.printStackTrace();
			}
		}
	}

	protected void AudioMap() {
    	int src, dst, cmax;
    	cmax = m_iPacketTotalSize - SZ_HEADSIZE;
		if( cmax <= 16 ) {
    		src = SZ_HEADSIZE;
    		dst = 0;
    		while( dst < cmax ) {
    			m_abtAudioMap[dst] = m_recvBuf[src];
    			src++;
    			dst++;
    		}
		}else{
			Log.d( TAG, "Audio map value error : audio map count = " + (m_iPacketTotalSize - SZ_HEADSIZE) );
		}
	}

	@Override
	public void setPtzCmd(int iCh, int iCmd, int iOption) {
		byte uc_value;
		byte [] aRequest = null;
		byte ch;
		ch          = (byte)iCh;
		uc_value    = (byte)iOption;

		if ( (m_dwEnablePTZ & (1 << iCh)) == 0 ) {
			Message msg = Message.obtain( m_handler_err, 0, 121, 0, this );
			m_handler_err.sendMessage(msg);
			return;
		}
		switch( iCmd ) {
			case 0:
				iCmd = 0x0E;
				break;
			case 1:
				iCmd = 0x0F;
				break;
			case 2:
				iCmd = 0x15;
				break;
			case 3:
				iCmd = 0x14;
				break;
			case 4:
				iCmd = 0x05;
				break;
			case 5:
				iCmd = 0x04;
				break;
			case 6:
				iCmd = 0x02;
				break;
			case 7:
				iCmd = 0x03;
				break;
			default:
				iCmd = 0x01;
				break;
		}
		if( m_StreamerOutput != null ) {
			aRequest = new byte[14+4];

			aRequest[0]  = 0x00;
			aRequest[1]  = 0x00;
			aRequest[2]  = 0x00;
			aRequest[3]  = 14;

			aRequest[4]  = 0x00;
			aRequest[5]  = (byte)0xA1;
			aRequest[6]  = 0x08;
			aRequest[7]  = 0x00;

			aRequest[8]  = 0x00;
			aRequest[9]  = 18;
			aRequest[10] = 0x00;
			aRequest[11] = 0x00;

			aRequest[12] = ch;
			aRequest[13] = (byte)iCmd;
			aRequest[14] = uc_value;

			for( int i=15; i<18; i++ ) aRequest[i] = 0x00;

			try {
				m_StreamerOutput.write( aRequest );
				m_lSendTime = System.currentTimeMillis();
			} catch( IOException e ) {
				m_ConnectStatus = 64;
				Message msg = Message.obtain( m_handler_err, 0, 107, 0 );
				m_handler_err.sendMessage(msg);
				Log.d(TAG, "setPtzCmd() - exception");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setPtzPrstCmd(int iCh, int iPresetNum, boolean isSet) {
		byte ch, execute;
		ch       = (byte)iCh;
		execute  = isSet ? (byte) 0x18 : (byte) 0x1a;
		if( m_StreamerOutput != null ) {
			byte [] aRequest = null;
			aRequest = new byte[14+4];
			aRequest[0] = 0x00;
			aRequest[1] = 0x00;
			aRequest[2] = 0x00;
			aRequest[3] = 14;

			aRequest[4] = 0x00;
			aRequest[5] = (byte)0xA1;
			aRequest[6] = CMD_CONTROL_PTZ;
			aRequest[7] = 0x00;

			aRequest[8] = 0x00;
			aRequest[9] = 18;
			aRequest[10] = 0x00;
			aRequest[11] = 0x00;

			aRequest[12] = ch;
			aRequest[13] = execute;
			aRequest[14] = (byte)0x03;
			aRequest[15] = (byte)iPresetNum;

			try {
				m_StreamerOutput.write(aRequest);
				m_lSendTime = System.currentTimeMillis();
			} catch (IOException e) {
				m_ConnectStatus = 64;
				Message msg = Message.obtain( m_handler_err, 0, 107, 0 );
				m_handler_err.sendMessage(msg);
				Log.d(TAG, "setPtzPrstCmd() - exception");
				e.printStackTrace();
			}
		}
	}

	protected void reqDvrStatus() {
		if ( m_StreamerOutput != null ) {
			byte []aRequest;
			aRequest = new byte[SZ_REQ_DVR_STATUS];

			aRequest[0]  = 0x00;
			aRequest[1]  = 0x00;
			aRequest[2]  = 0x00;
			aRequest[3]  = SZ_REQ_DVR_STATUS - 4;

			aRequest[4]  = 0x00;
			aRequest[5]  = (byte)0xA1;
			aRequest[6]  = CMD_REQ_DVR_STATUS;
			aRequest[7]  = 0x00;

			aRequest[8]  = 0x00;
			aRequest[9]  = SZ_REQ_DVR_STATUS;
			aRequest[10] = 0x00;
			aRequest[11] = 0x00;

			try {
				m_StreamerOutput.write( aRequest );
				m_lSendTime = System.currentTimeMillis();
				Log.d( TAG, "reqDvrStatus() - /////////////////////////////////////////////////////");
			} catch( IOException e ) {
				m_ConnectStatus = 64;
				Message msg = Message.obtain( m_handler_err, 0, 107, 0 );
				m_handler_err.sendMessage(msg);
				Log.d(TAG, "reqDvrStatus() - exception");
				e.printStackTrace();
			}
		}
	}

	protected void dvrStatus() {
		m_lVideoSigMsk = ((m_recvBuf[27] & 0xFF) << 8) | (m_recvBuf[26] & 0xFF);

		ChMask tChMask = new ChMask(m_NetworkManager.getNoSigMsk());
		Message msg = Message.obtain(m_handler, ManagerNetwork.NETMSG_STATUS_NOSIG, m_NetworkManager.getDeviceID(), 0, tChMask);
		m_handler.sendMessage(msg);
	}

	@Override
	public void setPlaybackTime(int year, int month, int day, int hh, int nn) {
		m_iStreamDate = year*10000 + month*100 + day;
		m_iStreamTime = hh*10000 + nn*100;
		m_pbinfo_time = System.currentTimeMillis();
	}

	@Override
	public void reqSrcCmd( int iCmd ) {
		boolean isAudio;
		int iOldVodCmd;
		iOldVodCmd   = m_pbDir;
		m_VodSeqId     += 1;
		m_iReceivedCameraMask = 0;
		short   u_cmd = getSrcCmd(iCmd);
		if( ( (iOldVodCmd == SRC_DIR_FORWARD)  && (m_pbDir == SRC_DIR_BACKWARD) ) ||
			( (iOldVodCmd == SRC_DIR_BACKWARD) && (m_pbDir == SRC_DIR_FORWARD) ) ) {
			if( m_QueueDecodeVideo != null ) m_QueueDecodeVideo.RequestBufClear();
		}
		isAudio = false;
		if( m_pbSpeed != 1 ) {
			m_isAudioBuffering = true;
			if( m_ThreadDecAudio != null ) {
				m_ThreadDecAudio.RequestBufClear();
			}
		}else if( m_pbDir != SRC_DIR_FORWARD ) {
			m_isAudioBuffering = true;
			if(  m_ThreadDecAudio != null ) m_ThreadDecAudio.RequestBufClear();
		}else{
			isAudio = true;
		}
		if ( m_StreamerOutput != null ) {
			byte []aRequest;
			aRequest = new byte[SZ_PLAYBACK_CONTROL_EXT];

			aRequest[0] = 0x00;
			aRequest[1] = 0x00;
			aRequest[2] = 0x00;
			aRequest[3] = (byte) ( SZ_PLAYBACK_CONTROL_EXT - 4 );

			aRequest[4] = 0x00;
			aRequest[5] = (byte) 0xA1;
			aRequest[6] = CMD_PLAYBACK_CONTROL_EXT;
			aRequest[7] = 0x00;

			aRequest[8]  = 0x00;
			aRequest[9]  = SZ_PLAYBACK_CONTROL_EXT;
			aRequest[10] = 0x00;
			aRequest[11] = 0x00;

			aRequest[12] = 0x02;
			if( u_cmd == 2) {
				aRequest[12] = 0x00;
			}
			aRequest[13] = m_VodSeqId;

			aRequest[14] = (byte) (u_cmd & 0xFF);
			aRequest[15] = (byte) ((u_cmd >> 8) & 0xFF);
			if( 1 == m_pbSpeed ) {
				aRequest[16] = 0;
				aRequest[17] = 0;
			}else{
				aRequest[16] = (byte) m_pbSpeed;
				aRequest[17] = 0;
			}
			if( isAudio ) {
				aRequest[17] = (byte) (m_btAudioCh + 1);
			}

			aRequest[18] = (byte) (m_lVideoChMsk & 0xFFL);
			aRequest[19] = (byte) ((m_lVideoChMsk >> 8) & 0xFFL);

			aRequest[20] = (byte) (m_iStreamDate & 0xFF);
			aRequest[21] = (byte) ((m_iStreamDate >> 8) & 0xFF);
			aRequest[22] = (byte) ((m_iStreamDate >> 16) & 0xFF);
			aRequest[23] = (byte) ((m_iStreamDate >> 24) & 0xFF);

			aRequest[24] = (byte) (m_iStreamTime & 0xFF);
			aRequest[25] = (byte) ((m_iStreamTime >> 8) & 0xFF);
			aRequest[26] = (byte) ((m_iStreamTime >> 16) & 0xFF);
			aRequest[27] = (byte) ((m_iStreamTime >> 24) & 0xFF);

			Log.d( TAG, "CMD_PLAYBACK_CONTROL_EXT = " + m_iStreamDate + m_iStreamTime  );

			aRequest[28] = (byte) 0;
			aRequest[29] = 1;
			aRequest[30] = (byte) 0x00;
			aRequest[31] = (byte) 0x00;

			try {
				m_StreamerOutput.write( aRequest );
				m_lSendTime      = System.currentTimeMillis();
			} catch( IOException e ) {
				m_ConnectStatus = 64;
				Message msg = Message.obtain( m_handler_err, 0, 107, 0 );
				m_handler_err.sendMessage(msg);
				Log.d(TAG, "reqSrcCmd() - exception");
				e.printStackTrace();
			}
		}
	}

    protected short getSrcCmd(int iCmd) {
        int u_cmd = 0x10;
        m_VodCmd = iCmd;
        switch (iCmd) {
            case SRCCMD_STOP:
                u_cmd = 0x02;
                m_pbSpeed = 0;
                m_pbDir = SRC_DIR_PAUSE;
                break;
            case SRCCMD_PAUSE:
                u_cmd = 0x02;
                m_pbSpeed = 0;
                m_pbDir = SRC_DIR_PAUSE;
                break;
            case SRCCMD_SLOW:
                m_pbSpeed--;
                break;
            case SRCCMD_FAST:
                m_pbSpeed++;
                break;
            case SRCCMD_FORWARD:
                m_pbSpeed = 1;
                m_pbDir   = SRC_DIR_FORWARD;
                break;
            case SRCCMD_REVERSE:
                u_cmd = 0x100;
                m_pbSpeed = 1;
                m_pbDir = SRC_DIR_BACKWARD;
                break;
            case SRCCMD_FOWARD_FAST:
                m_pbSpeed++;
                if( m_pbDir == SRC_DIR_BACKWARD ) {
                    m_pbSpeed = 0;
                    m_pbDir = SRC_DIR_FORWARD;
                }
                u_cmd = 0x20;
                break;
            case SRCCMD_REVERSE_FAST:
                m_pbSpeed++;
                if( m_pbDir == SRC_DIR_FORWARD ) {
                    m_pbSpeed = 0;
                    m_pbDir = SRC_DIR_BACKWARD;
                }
                u_cmd = 0x200;
                break;
            default:
                u_cmd = 0;
                break;
        }
        if (m_pbSpeed < 0)
            m_pbSpeed = 0;
        if (m_pbSpeed == 3)
            m_pbSpeed = 4;
        if (m_pbSpeed > PLAYBACK_MAX_SPEED)
            m_pbSpeed = PLAYBACK_MAX_SPEED;
        return (short)u_cmd;
    }

	@Override
	public String getAddressMac() {
		StringBuilder sbMac = new StringBuilder();
		int[] iMacInt = new int[6];
		iMacInt[0] = 0x000000FF & m_abtMacAddr[0];
		iMacInt[1] = 0x000000FF & m_abtMacAddr[1];
		iMacInt[2] = 0x000000FF & m_abtMacAddr[2];
		iMacInt[3] = 0x000000FF & m_abtMacAddr[3];
		iMacInt[4] = 0x000000FF & m_abtMacAddr[4];
		iMacInt[5] = 0x000000FF & m_abtMacAddr[5];
		sbMac.append(String.format("%02X:%02X:%02X:%02X:%02X:%02X",
				iMacInt[0], iMacInt[1], iMacInt[2],
				iMacInt[3], iMacInt[4], iMacInt[5] ));
		return sbMac.toString();
	}

	@Override
    public int getPlaySpeed() {
        int iSpeed = 0;
        if( m_isPlayBack && (m_VodCmd != SRCCMD_PAUSE) ) {
            iSpeed = m_pbSpeed;
        }
        return iSpeed;
    }

    @Override
    public String getPlaySpeedString() {
        String strSpeed = "";
        int iSpeed;
        if( m_isPlayBack ) {
            iSpeed = 0;
            if( m_VodCmd != SRCCMD_PAUSE ) {
                iSpeed = m_pbSpeed;
                if( SRC_DIR_BACKWARD == m_pbDir ) {
                    iSpeed *= -1;
                }
            }
            if( PLAYBACK_MAX_SPEED == m_pbSpeed ) {
                if( SRC_DIR_BACKWARD == m_pbDir ) {
                    strSpeed = "-Max";
                }else{
                    strSpeed = "Max";
                }
            }else{
                strSpeed = Integer.toString(iSpeed);
            }
        }
        return strSpeed;
    }

	protected void reqStorageInfo() {
		if ( m_StreamerOutput != null ) {
			byte []aRequest;
			aRequest = new byte[SZ_REQ_STORAGE_INFO];

			aRequest[0]  = 0x00;
			aRequest[1]  = 0x00;
			aRequest[2]  = 0x00;
			aRequest[3]  = SZ_REQ_STORAGE_INFO - 4;

			aRequest[4]  = 0x00;
			aRequest[5]  = (byte)0xA1;
			aRequest[6]  = CMD_REQ_STORAGE_INFO;
			aRequest[7]  = 0x00;

			aRequest[8]  = 0x00;
			aRequest[9]  = SZ_REQ_STORAGE_INFO;
			aRequest[10] = 0x00;
			aRequest[11] = 0x00;

			aRequest[12] = 0x01;
			aRequest[13] = 0x00;

			try {
				m_StreamerOutput.write( aRequest );
				m_lSendTime   = System.currentTimeMillis();
			} catch( IOException e ) {
				m_ConnectStatus = 64;
				Message msg = Message.obtain( m_handler_err, 0, 107, 0, this );
				m_handler_err.sendMessage(msg);
				Log.d(TAG, "reqStorageInfo() - exception");
				e.printStackTrace();
			}
		}
	}

	protected void recvStorageInfo() {
		int iRecvSize;
		if ( m_iRequestSize > 0 ) {
			try {
				if (m_recvStrm.available() > 0) {
					iRecvSize = m_recvStrm.read(m_recvBuf, m_iReceivedSize, m_iRequestSize);
					if (0 <= iRecvSize) {
						m_iReceivedSize += iRecvSize;
						m_iRequestSize -= iRecvSize;
					} else {
						Log.d(TAG, "recvStorageInfo - read stream error. mode = " + m_netMode);
						m_iReceivedSize = 0;
						m_iRequestSize = SZ_HEADSIZE;
					}
				} else {
					try {
						Thread.sleep(3);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				Log.d( TAG, "recvStorageInfo() - exception" );
				e.printStackTrace();
			}
		}
		if( m_iRequestSize == 0 ) {
			m_netMode       = NETMODE_PROC_PACKET;
		}
	}

	protected void procStorageInfo() {
		int   iHDDcnt, iHDDRecved;

		iHDDcnt = m_recvBuf[21];
		m_iHDDCount = iHDDcnt;
		iHDDRecved = ( m_iReceivedSize - 28 ) / SZ_HDD_INFO;

		if( 8 < iHDDcnt ) {
			m_iHDDCount = 8;
		}
		if( iHDDRecved < m_iHDDCount ) {
			m_iHDDCount = iHDDRecved;
		}
	}

	@Override
	public void setImageSize(int iWidth, int iHeight) {
		m_iImgWidth  = iWidth;
		m_iImgHeight = iHeight;
	}

	protected int pktErrCode() {
		int errCode = 0;

		switch( m_recvBuf[ 7 ] ) {
			case 0x01:
				errCode = 4;
				break;
			case 0x02:
				Log.d( TAG, "invalid channel" );
				break;
			case 0x03:
				Log.d( TAG, "change file i/o" );
				break;
			case 0x04:
				Log.d( TAG, "invalid file" );
				break;
			case 0x05:
				Log.d( TAG, "memory not enough" );
				break;
			case 0x06:
				Log.d( TAG, "file i/o error" );
				break;
			case 0x07:
				Log.d( TAG, "file end after request i/o" );
				break;
			case 0x08:
				Log.d( TAG, "invalid directory" );
				break;
			case 0x09:
				Log.d( TAG, "invalid command" );
				break;
			case 0x0A:
				Log.d( TAG, "not allowed i/o" );
				break;
			case 0x0B:
				Log.d( TAG, "i/o error" );
				break;
			case 0x0C:
				Log.d( TAG, "no data" );
				break;
			case 0x0D:
				Log.d( TAG, "server playback" );
				break;
			case 0x0E:
				Log.d( TAG, "server busy" );
				break;
			case 0x0F:
				Log.d( TAG, "hdd full" );
				break;
			case 0x10:
				Log.d( TAG, "invalid device" );
				break;
		}
		return errCode;
	}
}
