/*
 * Base thread for one device connection: it holds the connection, permission, channel-mask and
 * playback state, plus shared constants for error codes, access levels, device types, playback
 * speeds, audio codecs and byte offsets into a queue header. Most request methods here only store
 * a mask or do nothing and return false, zero or an empty string, so a subclass supplies the real
 * protocol work. setQuit sets a volatile flag that another thread can read. The two CGI helpers
 * start a SendCgi thread, then block the calling thread, polling until the request reports sent or
 * about 30 seconds pass.
 */
package com.pritefen.a_ramsII;

import android.os.Handler;
import android.util.Log;

import java.net.MalformedURLException;

public class ThreadNetworkBase extends Thread {

	/**
	 * One bit per camera; a long holds up to 64 channels.
	 */
	protected long				m_dwEnablePTZ				=0;	// ptz enable cam mask

	protected int				m_iProtocolVersion,m_iFirmwareVersion;

	protected Handler 			m_handler				= null;
	protected Handler 			m_handler_err				= null;
	boolean						m_bIsMainStream				= false;
	
	/**
	 * Apart from ERR_NONE, each error code is a distinct single bit (0x01 to 0x20 and 0x100000),
	 * so no two codes share a value.
	 */
	public static final int 	ERR_NONE					= 0x00;						//	
	public static final int 	ERR_NOTCONN					= 0x01;						//	Not Connected
	public static final int 	ERR_FAILCONN				= 0x20;						//	failed connecting
	public static final int 	ERR_TIMEOUT					= 0x02;						//	
	public static final int 	ERR_WRONGIDPASS				= 0x04;						//	
	public static final int 	ERR_UNKNOWNUSER				= 0x08;						//	
	public static final int		ERR_QUITCONN				= 0x100000;					//	
	public static final int 	ERR_ERROR					= 0x10;						//	

	/**
	 * LEVEL_DETAIL_ADMIN, 0x3F, is every bit from 0x01 to 0x20 set. Some names share a value:
	 * BACKUP and LEVEL_LEVEL_DETAIL are both 0x08, and CONFIG and PLAY_BACKUP_EXT are both 0x10.
	 */
	public static final int 	LEVEL_LEVEL_DETAIL			= 0x08;							
	public static final int 	LEVEL_DETAIL_LIVE			= 0x01;							
	public static final int 	LEVEL_DETAIL_PTZ			= 0x02;							
	public static final int 	LEVEL_DETAIL_PLAYBACK		= 0x04;							
	public static final int 	LEVEL_DETAIL_BACKUP			= 0x08;							
	public static final int 	LEVEL_PLAY_BACKUP_EXT		= 0x10;							
	public static final int 	LEVEL_DETAIL_CONFIG			= 0x10;							
	public static final int 	LEVEL_DETAIL_HEALTH			= 0x20;							
	public static final int 	LEVEL_DETAIL_ADMIN			= 0x3F;							
																											
	/**
	 * These are plain level numbers, not bit flags like the LEVEL_DETAIL values above.
	 */
	public static final int 	LEVEL_LIVE					= 0x00;								
	public static final int 	LEVEL_PTZ					= 0x01;								
	public static final int 	LEVEL_PLAYBACK				= 0x02;								
	public static final int 	LEVEL_ADMIN					= 0x04;
	
    public static final int 	TYPE_UNIMO					= 0;
    public static final int 	TYPE_ASTEL					= 1;
    public static final int 	TYPE_FOCUS					= 2;
    public static final int 	TYPE_HITRON					= 3;
    public static final int 	TYPE_PRITEFEN					= 4;
    public static final int 	TYPE_ITX					= 5;
    public static final int 	TYPE_ITX_IP					= 6;
    public static final int 	TYPE_EOC_IP					= 7;
    public static final int 	TYPE_TNH_IP					= 8;
    public static final int 	TYPE_WOOHYUN				= 9;
    public static final int 	TYPE_MARKIN					= 10;
    public static final int 	TYPE_QUALVISION				= 11;
    
    public static final int 	PLAYBACK_DIR_STOP			= 0;
    public static final int 	PLAYBACK_DIR_FORWARD		= 1;
    public static final int 	PLAYBACK_DIR_BACKWARD		= 2;
    
    /**
     * Speeds are indexes, not multipliers: index n names speed 2^(n-1), so PLAY_SPEED_8 is 4 and
     * 2^3 = 8.
     */
    public static final int 	PLAY_SPEED_1				= 1;
    public static final int 	PLAY_SPEED_2				= 2;
    public static final int 	PLAY_SPEED_4				= 3;
    public static final int 	PLAY_SPEED_8				= 4;
    public static final int 	PLAY_SPEED_16				= 5;
    public static final int 	PLAY_SPEED_32				= 6;
    public static final int 	PLAY_SPEED_64				= 7;
    public static final int 	PLAY_SPEED_128				= 8;
    public static final int 	PLAY_SPEED_256				= 9;
    
    public static final int 	CODEC_AUDIO_NONE			= 0x00;
    public static final int 	CODEC_AUDIO_PCM				= 0x01;
    public static final int 	CODEC_AUDIO_ALAW			= 0x02;
    public static final int 	CODEC_AUDIO_ULAW			= 0x03;
    public static final int 	CODEC_AUDIO_ADPCM_DVI4		= 0x06;
    public static final int 	CODEC_AUDIO_ADPCM_IMA		= 0x07;   

    /**
     * States held in m_iVODDateStat and returned by getPlaybackInfoStat; that field starts at 0,
     * which is SRCDATE_WAIT.
     */
    public final static int 	SRCDATE_WAIT				= 0;
    public final static int 	SRCDATE_OK					= 1;
    public final static int 	SRCDATE_NOHDD				= 2;
    public final static int 	SRCDATE_CLOSE				= 3;
    
    /**
     * One bit per permission, so several can be combined in a single int such as
     * m_dwPermissionUser.
     */
    public static final int 	USER_PERMISSION_SETUP		= 0x01;
    public static final int 	USER_PERMISSION_REMOTE_LIVE	= 0x02;
    public static final int 	USER_PERMISSION_REMOTE_SETUP= 0x04;
    public static final int 	USER_PERMISSION_REMOTE_SEARCH= 0x08;
    public static final int 	USER_PERMISSION_REMOTE_BACKUP= 0x10;
    public static final int 	USER_PERMISSION_REMOTE_PTZ	= 0x20;
	
	/**
	 * Byte offsets into a header of QUEUE_HEADER_SIZE bytes. The gaps between offsets give each
	 * field's room: two bytes each for width and height, four for time (0x09 to 0x0D), and four
	 * from HEAD_POS up to IS_UTC.
	 */
	public static final int 	HEADER_POS_CH				= 0x00;
	public static final int 	HEADER_POS_MODE				= 0x01;
	public static final int 	HEADER_POS_CODEC			= 0x02;
	public static final int 	HEADER_POS_GOP				= 0x03;
	public static final int 	HEADER_POS_V_TYPE			= 0x04;
	public static final int 	HEADER_POS_WIDTH			= 0x05;
	public static final int 	HEADER_POS_HEIGHT			= 0x07;
	public static final int 	HEADER_POS_TIME				= 0x09;
	public static final int 	HEADER_POS_MSEC				= 0x0D;
	public static final int 	HEADER_POS_DIR				= 0x0F;
	public static final int 	HEADER_POS_SPD				= 0x10;
	public static final int 	HEADER_POS_HW_CODEC			= 0x11;
	public static final int 	HEADER_POS_ATTRIBUTES		= 0x13;
	public static final int 	HEADER_POS_SYSTEMID			= 0x12;
	public static final int 	HEADER_POS_RES			= 0x14;
	public static final int 	HEADER_POS_HEAD_POS			= 0x15;

	public static final int 	HEADER_POS_IS_UTC			=	0x19;
	/**
	 * Large enough to hold the highest offset, 0x19.
	 */
	public static final byte 	QUEUE_HEADER_SIZE			=	32;
	
	protected int 				m_iScreenWidth, m_iScreenHeight;
	protected int 				m_dwPermissionUser;
	protected int 				m_iMaxCnt,m_iAlarmCnt;
	protected int 				m_iImgWidth,m_iImgHeight;
	protected int 				m_ipbSpeed,m_ipbDir;
	protected int 				m_dwSensorMsk;
	protected long 				m_lMotionMsk;
	protected long 				m_lVideoSigMsk,m_lEnableCamMsk;
	protected long 				m_lAudioChMsk,m_lVideoChMsk;
	protected long 				m_lProtectSigMsk;
	protected int 				m_iSensorCnt;
	protected int 				m_dwRelayMsk;
	protected String			m_strAddr,m_strPort,m_strPortHttp;
	protected String 			m_strUserId, m_strUserPw;
	protected String 			m_strUserDebug;
	/**
	 * Volatile so a setQuit call on one thread is seen by the thread that reads this flag.
	 */
	protected volatile boolean 	m_isQuit;
	protected boolean			m_isAudioOn;
	/**
	 * A new object starts as not connected until something sets the status.
	 */
	protected int				m_ConnectStatus					= ThreadNetworkBase.ERR_NOTCONN;
	/**
	 * Fixed at 64 entries, the same as the bit width of the long channel masks.
	 */
	public String[]				m_astrCameraName				= new String[64];
	byte[]						m_abtQueueHeader				= null;
	protected ThreadAudioOut 	m_ThreadDecAudio					= null;
	protected boolean			m_isPlayBack						= false;
	protected QueueDecodeVideo	m_QueueDecodeVideo				= null;
	protected int 				m_iVODDateStat					= 0;
	protected int				m_srcTimeYear;
	protected int				m_srcTimeMonth;
	protected int				m_srcTimeDay;
	protected int				m_srcTimeHour;
	protected int				m_srcTimeMin;	

	public ThreadNetworkBase()
	{
		// Filling every slot with "" means reading an unset camera name gives an empty string
		// instead of null.
		for (int i=0; i < 64; ++i )
			m_astrCameraName[i] 	= "";
	}
	public String GetDebugMessage()	{return m_strUserDebug;}
	/**
	 * Gives false while no video decode queue exists.
	 */
	public boolean IsDecodingHW()	{ return m_QueueDecodeVideo != null ? m_QueueDecodeVideo.IsDecodingHW() : false;}
	public int getPermissionUser()  {return m_dwPermissionUser;}
	/**
	 * Only sets the flag. Any thread waiting on it stops only when it next checks m_isQuit.
	 */
	public void setQuit() 			{ Log.d("NetworkBase","network base : setQuit()"); m_isQuit = true; }	
	/** Tells the audio output thread, if any, to quit and lets it go. */
	protected void quitAudioOut() {
		// Dropping the reference after setQuit lets a second call do nothing and frees the way for
		// a new audio thread.
		if (null != m_ThreadDecAudio) {
			m_ThreadDecAudio.setQuit();
			m_ThreadDecAudio = null;
		}
	}
	public int getCntCh() 			{return m_iMaxCnt;}
	public int getCntAlarm()		{return m_iAlarmCnt;}
	
	/**
	 * The base class only records the mask and ignores dwStrmType; a subclass sends the actual
	 * request.
	 */
	public void reqVideo(long lVideoChMask, boolean dwStrmType) {
		m_lVideoChMsk=lVideoChMask;
	}
	public void reqAudio(long lAudioChMask, boolean isConnect) {
		m_lAudioChMsk=lAudioChMask;
	}
	public void setAudioOn(boolean isAudioOn) {
		m_isAudioOn=isAudioOn;
	}
	public int getConnectStatus() {return m_ConnectStatus;}
	
	public int getPlaybackInfoStat() { return m_iVODDateStat;} 
	
	/**
	 * No-op and constant-result defaults, so callers can use any connection type without checking
	 * what it supports.
	 */
	public void stopVideo()  {}
	public void stopAudio()  {}
	public void setPtzPrstCmd(int iCam, int nKey, boolean dKey){}
	public void setPtzCmd(int iCam, int Cmd, int param){}
	public void reqSrcCmd(int iCmd) { }
	public boolean reqMicOn(boolean onoff) { return false; }
	public boolean reqSetAlarm(int iIdx, boolean onoff) { return false; };
	public boolean reqMicData(byte[] bt, int iLen) { return false; };
	public void connect_Audio(int iAudio) {};
	public void SetAudioPlayTime(long time) {};
	public int PopOne(int iType, int iIndex, int iSecTimeOut, int iLen) { return 0; };
	public boolean Is500Series(){ return false; };
	public long getSrcMonthMask(int year,int month) { return 0; };
	public void reqPlaybackInfo(int ch,int mon) { }
	public void setPlaybackTime(int ch,int year,int month,int day, int hour){}
	public void setScreenSize(int width,int height) {m_iScreenWidth=width;m_iScreenHeight=height;}
	public void setImageSize(int width,int height) {m_iImgWidth=width;m_iImgHeight=height;}
	public int getPlaySpeed() {return m_ipbSpeed;}
	public String getPlaySpeedString() {	return "";}
	public void setVideoSensor(int dwSensorMsk) {m_dwSensorMsk=dwSensorMsk;}
	public void setVideoMotion(int lMotionMsk) {m_lMotionMsk=lMotionMsk;}
	public long getVideoSensor() {return m_dwSensorMsk;}
	public long getVideoMotion() {return m_lMotionMsk;}
	public long getVideoSigMsk() {return m_lVideoSigMsk;}
	/**
	 * Builds the inverse of the video-signal mask over the first m_iMaxCnt channels only. For
	 * example, with 4 channels and signal mask 0b0101 the result is 0b1010; bits at or above
	 * m_iMaxCnt are never set.
	 */
	public long getNoSigMsk()
	{
		long iMsk = 0;
		
		// 0x1L keeps the shift 64-bit, so channels 32 and above are tested correctly.
		for(int i = 0; i < m_iMaxCnt; i ++) { if(0 == (m_lVideoSigMsk & (0x1L << i)) ) iMsk |= 0x01L <<  i; }
		
		return iMsk;
	}
	/**
	 * The base class stores the mask and ignores both the protocol value and the manager.
	 */
	public void _sendVideoCh(int iProtow, long iMask, ManagerNetwork manager){ m_lVideoChMsk=iMask;}
	public String getAddressMac() { return ""; }
	
	/**
	 * Blocks the caller while SendCgi runs on its own thread. It returns on send or on timeout
	 * without telling the caller which happened. If the command is a malformed URL, the
	 * constructor throws, nothing is sent, and the trace is printed.
	 */
	protected void sendCgiCmdAuth(String strCmd, String strId, String strPw)
	{
		SendCgi sendCgi;
		try {
			sendCgi = new SendCgi(strCmd);
			sendCgi.SetAuth(strId, strPw);
			sendCgi.start();

			// wait up to 300 * 100 ms for the request to be sent
			int iTimeOut = 0;
			while (sendCgi.getIsSend() != true) {
				iTimeOut++;
				// iTimeOut is raised before the test, so the loop breaks when it reaches 301,
				// after 300 sleeps of 100 ms, about 30 s.
				if (iTimeOut > 300)
					break;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Works the same way as sendCgiCmdAuth but sends no credentials; the same 300 × 100 ms wait
	 * limit applies.
	 */
	protected void sendCgiCmd(String strCmd)
	{
		SendCgi sendCgi;
		try {
			sendCgi = new SendCgi(strCmd);
			sendCgi.start();
			int iTimeOut = 0;
			while (sendCgi.getIsSend() != true) {
				iTimeOut++;
				if (iTimeOut > 300)
					break;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		
	}
	
	
}
