/*
 * Runs a background thread that queues control requests for one recorder or camera connection and
 * passes them, in order, to a network thread chosen by series number. Public req* methods wrap
 * each request in an android Message and append it to a synchronized list. run polls that list,
 * and PopMessage sends each request to a _send* method that acts on m_VideoThrd. _sendConnect
 * picks the ThreadNetworkBase subclass from m_iSeries and creates it, or reports NETMSG_DVRCONN to
 * the UI handler when a thread already exists. Many getters and setters skip the queue and call
 * m_VideoThrd directly, returning a fixed default while it is null, and static helpers map a
 * series number to the features and ports it offers.
 */
package com.pritefen.a_ramsII;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ManagerNetwork extends Thread {
    static final String TAG= "MainThreadManager";

    /**
     * Private request codes carried in Message.what on the queue; PopMessage switches on them to
     * choose the _send* method.
     */
    private final int MSG_REQ_VIDEO_CH = 0;
    private final int MSG_REQ_AUDIO_CH = 1;
    private final int MSG_REQ_PTZ = 2;
    private final int MSG_REQ_SRC = 3;
    private final int MSG_REQ_STOPVIDEO = 4;
    private final int MSG_REQ_STOPAUDIO = 5;
    private final int MSG_REQ_PBINFO = 6;
    private final int MSG_REQ_CONN = 7;
    private final int MSG_REQ_PRESET_MOVE = 8;
    private final int MSG_REQ_PRESET_SET = 9;
    private final int MSG_REQ_MIC = 10;
    private final int MSG_REQ_ALARM = 11;
    private final int MSG_REQ_CONNECT_AUDIO = 12;
    private final int MSG_REQ_QUIT = 100;

    public static final int CONNECT_MODE_NONE = 0;
    public static final int CONNECT_MODE_LIVE = 1;
    public static final int CONNECT_MODE_SEARCH = 2;

    public static final int MAX_CH_CNT = 64;

    public static final int NETMSG_TWOWAYAUDIO = 11;
    public static final int NETMSG_STATUS_NOSIG = 12;
    public static final int NETMSG_STATUS_MOTION = 13;
    public static final int NETMSG_STATUS_SENSOR = 14;
    public static final int NETMSG_STATUS_RELAY = 15;
    public static final int NETMSG_ADDRESSBOOK  = 20;

    /**
     * Capacity in bytes of the shared direct buffer below.
     */
    public static final int SIZE_DIRECT_BUFFER = 6225920;
    /**
     * One direct buffer shared by every instance through this static field. The first constructor
     * to find it null allocates it, and _sendQuit sets it back to null so that a later constructor
     * allocates a new one.
     */
    static public ByteBuffer m_byteBufferStream = null;

    /**
     * What code of the message sent to m_handler when _sendConnect reuses an existing network
     * thread. arg1 is the connect result (1), arg2 is 1 for live or 2 for playback, and this
     * manager is the obj.
     */
    public static final int NETMSG_DVRCONN = 10;

    /**
     * Playback flag. reqConnect and _sendConnect set it from the connect mode, and _sendAudioCh
     * sets it true for any command other than 1. It is then passed to each new network thread and
     * to reqAudio.
     */
    boolean m_isPlayBack;
    int m_iUseDeintl;
    /**
     * Device series number. It selects the network thread class in _sendConnect and the stop
     * behaviour in _sendStopVideo, and it guards the casts in getClientId and setDispTime.
     */
    int m_iSeries;
    int m_iStrmMode;
    int m_iDeviceID;

    Handler m_handler;
    Handler m_handler_err;
    String m_strAddr, m_strPort, m_strPortHttp;
    protected String m_strUserId, m_strUserPw;
    boolean m_isAudioOn;

    int m_width, m_height;
    String m_url;

    /**
     * Used as the target of each queued Message. Queued messages are stored in m_NetworkMessage
     * and dispatched by PopMessage on this thread rather than delivered through this handler.
     */
    public Handler m_thrdHandler;

    public DvrLive m_dvrLive;

    /**
     * Current series-specific network thread, created by _sendConnect. _sendStopVideo for series
     * 4, a live connect for series 17 and _sendQuit stop it and set it to null, so most getters
     * below return a fixed default while it is null.
     */
    private ThreadNetworkBase m_VideoThrd;

    /**
     * Search time stored by setSearchTime. A playback connect for series 4 or 18/19 uses whatever
     * was last stored, which is all zeros if it was never set, since int fields default to 0.
     */
    private int m_srcTimeYear, m_srcTimeMonth, m_srcTimeDay, m_srcTimeHour, m_srcTimeMin;

    /**
     * FIFO request queue. It is wrapped by Collections.synchronizedList because AppendMessage runs
     * on caller threads while this thread removes entries.
     */
    List<Message> m_NetworkMessage ;

    private String m_strDispTime;

    public static final int COUNT_MAX_PUSH_ALARM = 5;

    /**
     * Set to 1 whenever _sendConnect reuses an existing thread, and on every series-17 connect.
     * Series 18/19 send this value as arg1 of NETMSG_DVRCONN.
     */
    int m_iConnRet;
    /**
     * volatile so that the write made by _sendQuit on another thread is seen by the run loop,
     * which reads the flag on each pass.
     */
    volatile boolean m_isQuit;
    long m_lVideoChMsk;			        			// 비디오 채널들 (astel은 한개)
    long m_lAudioChMsk;									// 오디오 채널들
    public GetTheallCalendarInfo m_CalInfo = null;
    public InfoPushAlarm m_InfoPushAlarm = null;
    protected long m_lReqConnectTime;                     // AppendMessage한 시간이 저장되어 있음.

	/**
	 * Stores the connection settings and starts this thread at the end. No network thread exists
	 * until a connect request queued by reqConnect has been processed.
	 */
	public ManagerNetwork(Handler hander, Handler hander_err, int iDeviceID, int iSeries, String ip, String port, String port2, String user_id, String user_pw,
						  int iUseDeintl, int iStrmMode, int w, int h, DvrLive dvrLive) {
        m_handler = hander;
        m_handler_err = hander_err;
        m_iDeviceID = iDeviceID;
        m_strAddr = ip;
        m_strPort = port;
        m_strPortHttp = port2;
        m_strUserId = user_id;
        m_strUserPw = user_pw;
        m_iUseDeintl = iUseDeintl;
        m_iStrmMode = iStrmMode;
        m_isQuit = false;
        m_iSeries = iSeries;
        m_lVideoChMsk = 0L;
        m_lAudioChMsk = 0L;
        m_width = w;
        m_height = h;
        m_isAudioOn = false;
		m_dvrLive = dvrLive; 
        m_NetworkMessage = Collections.synchronizedList(new ArrayList<Message>());

        if (m_byteBufferStream == null) {
            m_byteBufferStream = ByteBuffer.allocateDirect(SIZE_DIRECT_BUFFER);
        }

        // start() is the last step, so every field above is assigned before run can read them.
        start();
    }

    /**
     * When the queue holds messages, the whole batch is drained. Otherwise the thread sleeps 30
     * ms, so a request made while idle waits up to about that long. The quit flag is checked only
     * between batches, so messages still queued, or appended during a batch, are processed before
     * the thread exits.
     */
    public void run() {
        Log.d(TAG, "ManagerNetwork thread Start" + this.getId());
        while (!m_isQuit) {
            if (0 < m_NetworkMessage.size()) {
                PopMessages();
            } else {
                try {
                    // Interruption is only printed; the loop keeps running until m_isQuit is set.
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "ManagerNetwork thread Exit " );
    }

    //=================================================================================
    /**
     * getTheallCalendarInfo the'All 장비용 달력 정보 객체를 얻는다. 없으면 새로 만든다.
	*
	* @return the'All 장비가 아니면 null
	*/
	//=================================================================================
	public GetTheallCalendarInfo getTheallCalendarInfo(ManagerNetwork networkManager, String startDay, String endDay){
		// Checks the series of the manager passed in, not this one's. For series 4 the object is
		// created on the first call, and later calls return that same object and ignore their
		// startDay and endDay.
		if(networkManager.m_iSeries != 4) return null;
		if(m_CalInfo == null){
			m_CalInfo = new GetTheallCalendarInfo(startDay, endDay);
		}
		return m_CalInfo;
	}

    /**
     * Runs every queued request in order on this thread, taking each off the list as it goes.
     * AppendMessage adds to the same synchronized list from other threads, so a message appended
     * while a batch runs is run in the same batch.
     */
    public void PopMessages() {
        while (0 < m_NetworkMessage.size()) {
            // remove(0) takes the oldest entry, so requests run in the order they were appended.
            PopMessage(m_NetworkMessage.remove(0));
        }
    }

    /**
     * Dispatches one request by its what code. arg1 and arg2 carry the parameters set by the
     * matching req* method, and obj, where present, carries a ChMask or this manager. A what value
     * with no case here falls through to the log line.
     */
    public void PopMessage(Message msg) {
        switch(msg.what) {
            case MSG_REQ_VIDEO_CH:
                _sendVideoCh(msg.arg1, (ChMask) msg.obj, this);
                break;
            case MSG_REQ_AUDIO_CH:
                _sendAudioCh(msg.arg1, (ChMask) msg.obj);
                break;
            case MSG_REQ_PTZ:
                _sendPtzCmd(msg.arg1, msg.arg2);
                break;
            case MSG_REQ_PRESET_MOVE:
                _sendPresetCmd(msg.arg1, msg.arg2, false);
                break;
            case MSG_REQ_PRESET_SET:
                _sendPresetCmd(msg.arg1, msg.arg2, true);
                break;
            case MSG_REQ_SRC:
                _sendSrcCmd(msg.arg1);
                break;
            case MSG_REQ_CONN:
                _sendConnect( msg.arg1 );
                break;
            case MSG_REQ_STOPVIDEO:
                _sendStopVideo();
                break;
            case MSG_REQ_PBINFO:
                _sendGetPlayBackInfo(msg.arg1, msg.arg2);
                break;
            case MSG_REQ_MIC:
                if(1 == msg.arg1)	// on
                    _sendMicOn(true);
                else				// off
                    _sendMicOn(false);
                break;
            // arg2 carries the alarm index set by reqAlarmOn.
            case MSG_REQ_ALARM:
                if(1 == msg.arg1)	// on
                    _sendAlarmOn(msg.arg2, true);
                else				// off
                    _sendAlarmOn(msg.arg2, false);
                break;
            // Queued by connect_Audio. If no network thread exists yet, the request is dropped.
            case MSG_REQ_CONNECT_AUDIO:
                if(m_VideoThrd != null)
                {
                    m_VideoThrd.connect_Audio(m_iStrmMode);
                }
                break;
        }
        Log.d(TAG, "Edn Pop");
    }

    /**
     * Only adds to the list. The request runs later on this thread, so callers get no result or
     * error from it.
     */
    public void AppendMessage(Message msg) {
        m_NetworkMessage.add(msg);
    }

    public String GetDebugMessage() { return m_VideoThrd.GetDebugMessage(); }

    public int getPermissionUser() {
        return m_VideoThrd.getPermissionUser();
    }

    /**
     * Queues a connect with arg1 set to 1 for playback or 0 for live. m_isPlayBack is set here at
     * once, and _sendConnect sets it again from arg1 when the request runs.
     */
    public void reqConnect(boolean isPlayBack) {
        m_isPlayBack = isPlayBack;
        Message msgSend ;
        if(isPlayBack) {		// PlayBack
            msgSend = Message.obtain(m_thrdHandler, MSG_REQ_CONN, 1, 0, this);
        } else {				// Live
            msgSend = Message.obtain(m_thrdHandler, MSG_REQ_CONN, 0, 0, this);
        }
        AppendMessage(msgSend);

        // Recorded after queuing; getReqConnectTime returns it in milliseconds since the epoch.
        m_lReqConnectTime = System.currentTimeMillis();
    }

    /**
     * Runs on this thread, and any non-zero mode means playback. For most series the network
     * thread is created and started only if none exists. When one exists, no new connection is
     * made and NETMSG_DVRCONN goes to m_handler at once, with arg2 1 for live or 2 for playback.
     * Series 4 and 17 differ, and series 1, 3, 10 and unlisted numbers do nothing.
     */
    protected void _sendConnect( int mode )
    {
        m_isPlayBack = false;
        if(mode != 0)		// mode가 0이 아니면 playback
            m_isPlayBack = true;

        switch(m_iSeries) {
            case 1:	// 1.1 비중강
                break;
            case 2:	// astel 장비
            {
                try {
                    // If the constructor throws MalformedURLException, the exception is printed
                    // and m_VideoThrd stays null, so no connect report is sent.
                    if (m_VideoThrd == null) {
                        m_VideoThrd = new ThreadNetworkAstel(m_handler, m_handler_err, this, m_isPlayBack);
                        m_VideoThrd.setScreenSize(m_width, m_height);
                        m_VideoThrd.start();
                    } else {
                        int imode;
                        m_iConnRet = 1;
                        if (mode != 0) {
                            m_isPlayBack = true;
                            imode = 2;
                        } else {
                            imode = 1;
                        }
                        Message msg = Message.obtain(m_handler, NETMSG_DVRCONN, 1, imode, this);
                        m_handler.sendMessage(msg);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace(); 
                }
            }
            break;
            case 3:	// 다윈 장비 Focus D1,D2
                break;
            case 4: 	// 통합장비 the'All
            {
                String strStartDate = null;
                if(m_isPlayBack){
                    // Playback start string: the year modulo 100, then month, day, hour and
                    // minute, each zero-padded to two digits, plus a fixed 00 for seconds, giving
                    // twelve digits. For a live connect it stays null.
                    strStartDate = String.format("%02d%02d%02d%02d%02d00", m_srcTimeYear%100, m_srcTimeMonth, m_srcTimeDay, m_srcTimeHour, m_srcTimeMin);
                }
                try{
                    // No null check here: each series-4 connect builds, starts and assigns a new
                    // thread. _sendVideoCh relies on this after _sendStopVideo has cleared the
                    // field.
                    m_VideoThrd = new ThreadNetworkTheAll(m_handler, m_handler_err, this, strStartDate, m_isPlayBack);
                    m_VideoThrd.setScreenSize(m_width, m_height);
                    m_VideoThrd.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            break;
            // Series 5 and 7 share this branch; series 6 below runs the same steps with the same
            // class.
            case 5://포커스에이치, 포커스에이치264
            case 7://포커스에이치 src
            {
                if (m_VideoThrd == null) {
                    m_VideoThrd = new ThreadNetworkFocusNvr(m_handler, m_handler_err, this, m_isPlayBack, m_iSeries);
                    m_VideoThrd.setScreenSize(m_width, m_height);
                    m_VideoThrd.start();
                } else {
                    int imode;
                    m_iConnRet = 1;
                    if (mode != 0) {
                        m_isPlayBack = true;
                        imode = 2;
                    } else {
                        imode = 1;
                    }
                    Message msg = Message.obtain(m_handler, NETMSG_DVRCONN, 1, imode, this);
                    m_handler.sendMessage(msg);
                }

            }
            break;
            case 6://포커스에이치 nvr : mp4스트리밍
            {
                if (m_VideoThrd == null) {
                    m_VideoThrd = new ThreadNetworkFocusNvr(m_handler, m_handler_err, this, m_isPlayBack, m_iSeries);
                    m_VideoThrd.setScreenSize(m_width, m_height);
                    m_VideoThrd.start();
                } else {
                    int imode;
                    m_iConnRet = 1;
                    if (mode != 0) {
                        m_isPlayBack = true;
                        imode = 2;
                    } else {
                        imode = 1;
                    }
                    Message msg = Message.obtain(m_handler, NETMSG_DVRCONN, 1, imode, this);
                    m_handler.sendMessage(msg);
                }
            }
            break;
            case 8:		// 다윈 D1 카메라
            {
                if (m_VideoThrd == null) {
                    m_VideoThrd = new ThreadNetworkPritefen(m_handler, m_handler_err, this, m_isPlayBack, m_iSeries);
                    m_VideoThrd.setScreenSize(m_width, m_height);
                    m_VideoThrd.start();
                } else {
                    int imode;
                    m_iConnRet = 1;
                    if (mode != 0) {
                        m_isPlayBack = true;
                        imode = 2;
                    } else {
                        imode = 1;
                    }
                    Message msg = Message.obtain(m_handler, NETMSG_DVRCONN, 1, imode, this);
                    m_handler.sendMessage(msg);
                }
            }
            break;
            case 9:// 히트론 카메라
            {
                if (m_VideoThrd == null) {
                    m_VideoThrd = new ThreadNetworkHitron(m_handler, m_handler_err, this, m_isPlayBack, m_iSeries);
                    m_VideoThrd.setScreenSize(m_width, m_height);
                    m_VideoThrd.start();
                } else {
                    int imode;
                    m_iConnRet = 1;
                    if (mode != 0) {
                        m_isPlayBack = true;
                        imode = 2;
                    } else {
                        imode = 1;
                    }
                    Message msg = Message.obtain(m_handler, NETMSG_DVRCONN, 1, imode, this);
                    m_handler.sendMessage(msg);
                }
            }
            break;
            case 10:
                break;
            case 11:		// 아이티엑스 DVR 장비
            case 12:		// 아이티엑스 IP 장비 JPEG unicast
            {
                if (m_VideoThrd == null) {
                    m_VideoThrd = new ThreadNetworkItx(m_handler, m_handler_err, this, m_isPlayBack, m_iSeries);
                    m_VideoThrd.setScreenSize(m_width, m_height);
                    m_VideoThrd.start();
                } else {
                    int imode;

                    m_iConnRet = 1;
                    if (mode != 0) {
                        m_isPlayBack = true;
                        imode = 2;
                    } else {
                        imode = 1;
                    }
                    Message msg = Message.obtain(m_handler, NETMSG_DVRCONN, 1, imode, this);
                    m_handler.sendMessage(msg);
                }
            }
            break;
            case 13:		// 아이티엑스 IP 장비 MJPEG multicast
            {
                if (m_VideoThrd == null) {
                    m_VideoThrd = new ThreadNetworkItxIP(m_handler, m_handler_err, this, m_isPlayBack, m_iSeries);
                    m_VideoThrd.setScreenSize(m_width, m_height);
                    m_VideoThrd.start();
                } else {
                    int imode;
                    m_iConnRet = 1;
                    if (mode != 0) {
                        m_isPlayBack = true;
                        imode = 2;
                    } else {
                        imode = 1;
                    }
                    Message msg = Message.obtain(m_handler, NETMSG_DVRCONN, 1, imode, this);
                    m_handler.sendMessage(msg);
                }
            }
            break;
            case 15:		// Dahua 2D plus
            {
                if (m_VideoThrd == null) {
                    m_VideoThrd = new ThreadNetworkEoc(m_handler, m_handler_err, this, m_isPlayBack, m_iSeries);
                    m_VideoThrd.setScreenSize(m_width, m_height);
                    m_VideoThrd.start();
                } else {
                    int imode;

                    m_iConnRet = 1;
                    if (mode != 0) {
                        m_isPlayBack = true;
                        imode = 2;
                    } else {
                        imode = 1;
                    }
                    Message msg = Message.obtain(m_handler, NETMSG_DVRCONN, 1, imode, this);
                    m_handler.sendMessage(msg);
                }
            }
            break;
            case 16:		// Tnh DVR
            {
                if (m_VideoThrd == null) {
                    m_VideoThrd = new ThreadNetworkTnh(m_handler, m_handler_err, this, m_isPlayBack, m_iSeries);
                    m_VideoThrd.setScreenSize(m_width, m_height);
                    m_VideoThrd.start();
                } else {
                    int imode;

                    m_iConnRet = 1;
                    if (mode != 0) {
                        m_isPlayBack = true;
                        imode = 2;
                    } else {
                        imode = 1;
                    }
                    Message msg = Message.obtain(m_handler, NETMSG_DVRCONN, 1, imode, this);
                    m_handler.sendMessage(msg);
                }
            }
            break;
            case 17:		// Woohyun DVR
            {
                // m_isPlayBack is false here only for mode 0. So every live connect stops and
                // quits any existing thread and builds a new one, while a playback connect reuses
                // an existing thread.
                if (m_VideoThrd == null || m_isPlayBack == false) {
                    if(m_VideoThrd != null) {
                        m_VideoThrd.stopAudio();
                        m_VideoThrd.stopVideo();
                        m_VideoThrd.setQuit();
                        m_VideoThrd = null;
                    }

                    // This class is started through StartThread rather than start().
                    m_VideoThrd = new ThreadNetworkWoohyun(m_handler, m_handler_err, this, m_isPlayBack, m_iSeries);
                    m_VideoThrd.setScreenSize(m_width, m_height);
                    ((ThreadNetworkWoohyun)m_VideoThrd).StartThread();
                }

                // Unlike the other series, the connect report is sent here even right after a new
                // thread was created.
                m_iConnRet = 1;
                int imode;
                if (mode != 0) {
                    m_isPlayBack = true;
                    imode = 2;
                } else {
                    imode = 1;
                }
                Message msg = Message.obtain(m_handler, NETMSG_DVRCONN, 1, imode, this);
                m_handler.sendMessage(msg);
            }
            break;
            case 18:		// mark-in camera
            case 19:		// mark-in DVR
            {
                if (m_VideoThrd == null) {
                    m_VideoThrd = new ThreadNetworkMarkIn(m_handler, m_handler_err, this, m_isPlayBack, m_iSeries);
                    m_VideoThrd.setScreenSize(m_width, m_height);
                    // For a playback connect the stored search time is passed in before start(),
                    // so the new thread already has it when it runs.
                    if (mode != 0) {
                        m_isPlayBack = true;
                        m_VideoThrd.setPlaybackTime(m_srcTimeYear, m_srcTimeMonth, m_srcTimeDay, m_srcTimeHour, m_srcTimeMin);
                    }
                    m_VideoThrd.start();
                } else {
                    int imode;
                    m_iConnRet = 1;
                    if (mode != 0) {
                        m_isPlayBack = true;
                        m_VideoThrd.setPlaybackTime(m_srcTimeYear, m_srcTimeMonth, m_srcTimeDay, m_srcTimeHour, m_srcTimeMin);
                        imode = 2;
                    } else {
                        imode = 1;
                    }
                    // Sends m_iConnRet, which was just set to 1, so arg1 matches the value the
                    // other series send.
                    Message msg = Message.obtain(m_handler, NETMSG_DVRCONN, m_iConnRet, imode, this);
                    m_handler.sendMessage(msg);
                }
            }
            break;
            case 20:        // QualVision
            {
                if (m_VideoThrd == null) {
                    m_VideoThrd = new ThreadNetworkQualVision(m_handler, m_handler_err, this, m_isPlayBack, m_iSeries);
                    m_VideoThrd.setScreenSize(m_width, m_height);
                    m_VideoThrd.start();
                } else {
                    int imode;

                    m_iConnRet = 1;
                    if (mode != 0) {
                        m_isPlayBack = true;
                        imode = 2;
                    } else {
                        imode = 1;
                    }
                    Message msg = Message.obtain(m_handler, NETMSG_DVRCONN, 1, imode, this);
                    m_handler.sendMessage(msg);
                }
            }
            break;
            default:
                break;
        }    // end switch
    }

    public int getDeviceID() { return m_iDeviceID; }

    /**
     * True for every series not listed in IsIPCamera. Among the IP camera series, only 13, 18, 19
     * and 20 return true, so 3, 9, 15 and 16 return false.
     */
    public static boolean IsPassibleSearch(int iSeries) {
        boolean bRet = false;

        if(true == IsIPCamera(iSeries)) {
            if(13 == iSeries)        // 아이티엑스 IP 장비 MJPEG multicast
                bRet = true;
        } else {
            bRet = true;
        }

        if(18 == iSeries || 19 == iSeries)
            bRet = true;

        if(20 == iSeries)       // qualvision
            bRet = true;

        return bRet;
    }

    /**
     * Returns a feature bit mask for live view, starting from 0x3F. Series 2, series 4 and the IP
     * camera series other than 13 get 0x2F, which clears bit 0x10. Series 13 and every other
     * series keep 0x3F. Example: series 9 is an IP camera, so it returns 0x2F.
     */
    public static int GetPassibleFuncLive(int iSeries) {
        int iRet = 0x3f;    // all

        if(IsIPCamera(iSeries) || 2 == iSeries || 4 == iSeries) {     // IP 카메라, 아스텔 또는 the'all
            if(13 != iSeries) {
                iRet = 0x2F;
            } else if(18 == iSeries || 19 == iSeries) {    // mark-in
                iRet = 0x0F;
            }
        }

        return iRet;
    }

    /**
     * Feature bit mask for search, starting from 0x1F. Only IP camera series narrow it: 13 gets
     * 0x01, and 18 or 19 get 0x03. Other IP cameras, such as 9, keep 0x1F.
     */
    public static int GetPassibleFuncSearch(int iSeries) {
        int iRet = 0x1f;

        if(IsIPCamera(iSeries)) {
            if( 13 == iSeries) {    // mjpeg iptxe
                iRet = 0x01;
            } else if(18 == iSeries || 19 == iSeries) {    // mark-in
                iRet = 0x03;
            }
        }

        return iRet;
    }

    /**
     * True only for series 8, 11 and 12.
     */
    public static boolean IsPassibleQRCode(int iSeries) {
        boolean bRet = false;

        switch(iSeries) {
            case 8: 		// 다윈 D1 카메라
            case 11: 		// 아이티엑스 DVR 장비
            case 12:		// 아이티엑스 IP 장비 JPEG unicast
                bRet = true;
                break;
        }

        return bRet;
    }

	/**
	 * Push-alarm feature mask: 0x0F for series 8, 11 and 12, and 0x0B for 5, 6 and 7, which clears
	 * bit 0x04. Any other series gets 0.
	 */
	public static int GetPassiblePushAlarm(int iSeries) {
        int iRet = 0;
        if(8 == iSeries
                || 11 == iSeries
                || 12 == iSeries) {
            iRet = 0x0f;
        } else if(5 == iSeries
                || 6 == iSeries
                || 7 == iSeries) {      // 포커스에이치
            iRet = 0x0b;
        }

        return iRet;
    }

    /**
     * Label for the first port field: 'RTSP Port' for the listed series and 'Port' for any other.
     */
    public static String GetPortName1(int iSeries) {
        String strRet = "Port";

        switch(iSeries) {
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:
            case 20:
                strRet = "RTSP Port";
                break;
            default:
                break;
        }

        return strRet;
    }

    // IP 카메라 인지 여부
    public static boolean IsIPCamera(int iSeries) {
        boolean bRet = false;

        // The IP camera series are 3, 9, 13, 15, 16, 18, 19 and 20; IsPassibleSearch,
        // GetPassibleFuncLive and GetPassibleFuncSearch all build on this list.
        if ((13 == iSeries || 9 == iSeries || 3 == iSeries || 15 == iSeries || 16 == iSeries || 18 == iSeries || 19 == iSeries)
                || 20 == iSeries) {
            bRet = true;
        }

        return bRet;
    }

    // Port2 (RTSP Port)가 필요하면 true;
    public static boolean IsNeedPort2(int iSeries) {
        boolean bRet = false;

        // Series 5, 6, 7, 9, 11, 12, 13, 17, 18, 19 and 20. This list overlaps with the one in
        // GetPortName1 but differs from it: that one includes 14, 15 and 16 but not 5, 6, 7 or 17.
        if (9 == iSeries
                || 11 == iSeries
                || 5 == iSeries
                || 6 == iSeries
                || 7 == iSeries
                || 12 == iSeries
                || 13 == iSeries
                || 18 == iSeries
                || 19 == iSeries
                || 20 == iSeries
                || 17 == iSeries  ) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Queues the audio connect with no obj; PopMessage reads only the what code and then calls
     * m_VideoThrd.connect_Audio with m_iStrmMode.
     */
    public void connect_Audio() {
        AppendMessage( Message.obtain(m_thrdHandler, MSG_REQ_CONNECT_AUDIO, 0, 0));
    }

    // n 번째 카메라의 이름을 얻는다.
    String GetCameraName(int iCh) {
        return m_VideoThrd.m_astrCameraName[iCh];
    }

    /**
     * The client id is read only from the series-4 thread class. Any other series, or no thread,
     * gives 0.
     */
    byte getClientId() {
        byte byId = 0;

        if(m_iSeries == 4) {	// the'all
            if(m_VideoThrd != null) {
                byId = ((ThreadNetworkTheAll)m_VideoThrd).m_btClientId;
            }
        }

        return byId;
    }

	/**
	 * Returns 0 while no network thread exists.
	 */
	int getChCnt() {
        int iRet = 0;

        if(m_VideoThrd != null) {
            iRet = m_VideoThrd.getCntCh();
        }
        return iRet;
    }

	//=================================================================================
    /**
     * reqQuit 매니저 쓰레드와 비디오 쓰레드를 종료한다.
	*/
	//=================================================================================
    public void reqQuit() {
        _sendQuit();
    }

    public void reconnect(String strAddr) throws InterruptedException {

    }

    /**
     * Blocks the caller. It sets the quit flag, then polls isAlive every 50 ms and gives up after
     * 101 polls, about 5 s. It then quits the network thread and clears the shared buffer, whether
     * or not this thread has exited by then.
     */
    public void _sendQuit() {
        m_isQuit = true;

        int iCnt = 0;
        while (isAlive()) {
            Log.d(TAG, "setQuit() - sleep");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace(); 
            }
            if (100 < ++iCnt) break;
        }

        if(m_VideoThrd!=null) {
            m_VideoThrd.setQuit();
            m_VideoThrd = null;
        }

        m_byteBufferStream = null;
    }

	//=================================================================================
    /**
     * IsDecodingHW 비디오 쓰레드가 HW 디코딩을 쓰는지 여부. 쓰레드가 없으면 false.
	*/
	//=================================================================================
    public boolean IsDecodingHW() {
        boolean bRet = false;

        if(m_VideoThrd != null) {
            bRet = m_VideoThrd.IsDecodingHW();
        }
        return bRet;
    }

	//=================================================================================
    /**
     * PopOne 비디오 쓰레드의 디코딩 버퍼에서 하나를 꺼낸다.
     	* @return 비디오 쓰레드가 없으면 -1
     */
    //=================================================================================
    public int PopOne(int iCh, int iZoom, int cx, int cy, Surface surface)
    {
        int iRet = -1;
        if(m_VideoThrd != null)
        {
            iRet = m_VideoThrd.PopOne(iCh, iZoom, cx, cy);
        }
        return iRet;
    }

    /**
     * Stores the time for later connects. When a thread exists, it also pushes the time to that
     * thread at once, on the caller's thread rather than through the queue.
     */
    public void setSearchTime(int year, int month, int day, int hour, int min)
    {
        m_srcTimeYear = year;
        m_srcTimeMonth = month;
        m_srcTimeDay = day;
        m_srcTimeHour = hour;
        m_srcTimeMin = min;

        if(m_VideoThrd != null)
            m_VideoThrd.setPlaybackTime(year, month, day, hour, min);
    }

	//=================================================================================
    /**
     * reqVideoCh 비디오 채널 요청 메시지를 큐에 넣는다.
     	* @param iCmd 1: live, 2: playback
     	* @param lMask 채널 마스크
     */
    //=================================================================================
    public void reqVideoCh(int iCmd, long lMask) {
        ChMask chmask = new ChMask(lMask);
        Message msg = Message.obtain(m_thrdHandler, MSG_REQ_VIDEO_CH, iCmd, 0, chmask);
        AppendMessage(msg);
    }

    /**
     * Called from PopMessage with this as Manager, so both names refer to the same object. For
     * series 2, a live request is sent only when the mask differs from the last one, a playback
     * (RTSP) request stops audio and video first, and other iCmd values do nothing. Series 4
     * always requests with false. Other series store the mask and request live for 1 or RTSP for
     * 2.
     */
    public void _sendVideoCh(int iCmd, ChMask chmask, ManagerNetwork Manager) {
        long lMask = chmask.getMask();

        switch(Manager.m_iSeries) {
            case 2:	// astel 장비
            {
                switch (iCmd) {
                    case 1:
                    {
                        // Example: asking twice for mask 0x3 sends one request, because the second
                        // time m_lVideoChMsk already holds 0x3. _sendStopVideo resets the stored
                        // mask to 0.
                        if(Manager.m_lVideoChMsk != lMask) {
                            Manager.m_lVideoChMsk = lMask;
                            m_VideoThrd.reqVideo(lMask, false);
                        }
                    }
                    break;
                    case 2:        //RTSP
                        if(Manager.m_lVideoChMsk != lMask) {
                            m_VideoThrd.stopAudio();
                            m_VideoThrd.stopVideo();
                            Manager.m_lVideoChMsk = lMask;
                            m_VideoThrd.reqVideo(lMask, true);
                        }
                        break;
                }
                break;
            }
            case 4:		// the' ALL
            {
                ThreadNetworkTheAll theall = (ThreadNetworkTheAll)m_VideoThrd;
                // Run mode 6 is labelled find-src mode. Leaving it tears the thread down,
                // reconnects in the requested mode and reconnects audio before video is requested.
                // _sendStopVideo nulls m_VideoThrd for this series, and _sendConnect creates a new
                // one. The call below re-reads the field rather than using the stale local.
                if(6 == theall.getRunMode()) {      // find src 모드에서 넘어올 때 다시 연결
                    Manager._sendStopVideo();
                    switch (iCmd) {
                        case 1:        //Live
                            Manager._sendConnect(0);
                            break;
                        case 2:        //RTSP
                            Manager._sendConnect(1);
                            break;
                    }
                    // This only queues the audio connect. It runs after the current request, in
                    // the same PopMessages batch.
                    Manager.connect_Audio();
                }

                // The mask is sent as a live request (false) even when iCmd is 2.
                Manager.m_lVideoChMsk = lMask;
                m_VideoThrd.reqVideo(lMask, false);
                break;
            }
            default:
            {
                // Stored even when iCmd is neither 1 nor 2, in which case nothing is requested.
                Manager.m_lVideoChMsk = lMask;
                switch (iCmd) {
                    case 1:        //Live
                        m_VideoThrd.reqVideo(lMask, false);
                        break;
                    case 2:        //RTSP
                        m_VideoThrd.reqVideo(lMask, true);
                        break;
                }
                break;
            }
        }
    }

    public void reqAudioCh( int iCmd, long lMask ) {
        ChMask chmask = new ChMask(lMask);
        Message msg = Message.obtain(m_thrdHandler, MSG_REQ_AUDIO_CH, iCmd, 0, chmask);
        AppendMessage(msg);
    }

    /**
     * Any command other than 1 switches m_isPlayBack to true. Nothing in this method sets it back
     * to false; the next connect does.
     */
    public void _sendAudioCh(int iCmd, ChMask chmask) {
        long lMask = chmask.getMask();

        if(1 != iCmd)
        {
            m_isPlayBack = true;
        }

        // The mask is stored even when no network thread exists.
        m_lAudioChMsk = lMask;
        if(m_VideoThrd != null)
            m_VideoThrd.reqAudio(lMask, m_isPlayBack);
    }

    /**
     * Goes straight to the network thread on the caller's thread instead of through the queue, so
     * mic data does not wait behind queued requests.
     */
    public void _sendMicData(byte[] audioData, int iSize) {
        if(m_VideoThrd != null)
            m_VideoThrd.reqMicData(audioData, iSize);
    }

    public void reqMicOn(boolean bMicOn) {
        if(bMicOn)		// on
            AppendMessage( Message.obtain(m_thrdHandler, MSG_REQ_MIC, 1, 0, this));
        else			// off
            AppendMessage( Message.obtain(m_thrdHandler, MSG_REQ_MIC, 0, 0, this));
    }

    /**
     * The alarm index travels in arg2 and on or off in arg1; no obj is attached.
     */
    public void reqAlarmOn(int index, boolean bOn) {
        if(bOn)		// on
            AppendMessage( Message.obtain(m_thrdHandler, MSG_REQ_ALARM, 1, index) );
        else			// off
            AppendMessage( Message.obtain(m_thrdHandler, MSG_REQ_ALARM, 0, index) );
    }

    public void _sendMicOn(boolean bMicOn) {
        if(m_VideoThrd != null)
            m_VideoThrd.reqMicOn(bMicOn);
    }

    public void _sendAlarmOn(int index, boolean bOn) {
        if(m_VideoThrd != null)
            m_VideoThrd.reqSetAlarm(index, bOn);
    }

    // 채널은 하위 16비트, PTZ 명령은 상위 16비트로 묶어서 보낸다.
    public void reqPtzCmd( int iCh, int iPtzCmd, int iType ) {
        // Example: channel 3 with PTZ command 6 packs to 3 | (6 << 16) = 0x00060003, and
        // _sendPtzCmd unpacks channel 3 and command 6. Both values must fit in 16 bits, because a
        // larger channel would spill into the command bits. iType goes unchanged in arg2.
        AppendMessage(Message.obtain(m_thrdHandler, MSG_REQ_PTZ, iCh | (iPtzCmd << 16), iType, this));
    }

    public void _sendPtzCmd( int iParam1, int iType ) {
        int iCh = iParam1 & 0xFFFF;
        // The shift is arithmetic, so a command of 0x8000 or more would come back negative; the
        // PTZCMD codes below run from 0 to 8.
        int iPtzCmd = (iParam1 & 0xFFFF0000) >> 16;

        Log.d(TAG, "setPtzCmd = " + iPtzCmd + " speed = " + iType);

        if(m_VideoThrd != null) {
            m_VideoThrd.setPtzCmd(iCh, iPtzCmd, iType);
        }
    }

    /**
     * Builds a command string made of a digit, 'S' and the speed. Zoom in and zoom out swap digits
     * 0 and 1 when the network thread reports Is500Series. Example: zoom in at speed 3 gives
     * '0S3', or '1S3' on a 500-series thread. Stop is '8' with no speed, and a cmd outside 0 to 8
     * returns null.
     */
    protected String getUnimoPtzCmd( int cmd, int speed ) {
        boolean bSeries5 = false;
        if(m_VideoThrd != null)
            bSeries5 = m_VideoThrd.Is500Series();

        String strRet = null;
        switch(cmd) {
            case PTZCMD_ZOOM_IN:
                if(bSeries5) {      // 5가 붙는 시리즈
                    strRet = "1S" + speed;
                } else {
                    strRet = "0S" + speed;
                }
                break;

            case PTZCMD_ZOOM_OUT:
                if(bSeries5) {
                    strRet = "0S" + speed;
                } else {
                    strRet = "1S" + speed;
                }
                break;

            case PTZCMD_FOCUS_FAR:
                strRet = "2S" + speed;
                break;

            case PTZCMD_FOCUS_NEAR:
                strRet = "3S" + speed;
                break;

            case PTZCMD_RIGHT_REQ:
                strRet = "4S" + speed;
                break;

            case PTZCMD_LEFT_REQ:
                strRet = "5S" + speed;
                break;

            case PTZCMD_UP_REQ:
                strRet = "6S" + speed;
                break;

            case PTZCMD_DOWN_REQ:
                strRet = "7S" + speed;
                break;

            case PTZCMD_STOP_REQ:
                strRet = "8";
                break;
        }

        return strRet;
    }

    /**
     * Command codes that getUnimoPtzCmd switches on.
     */
    static final int PTZCMD_ZOOM_IN = 0;
    static final int PTZCMD_ZOOM_OUT = 1;
    static final int PTZCMD_FOCUS_FAR = 2;
    static final int PTZCMD_FOCUS_NEAR = 3;
    static final int PTZCMD_RIGHT_REQ = 4;
    static final int PTZCMD_LEFT_REQ = 5;
    static final int PTZCMD_UP_REQ = 6;
    static final int PTZCMD_DOWN_REQ = 7;
    static final int PTZCMD_STOP_REQ = 8;

    /**
     * Set and move use separate what codes. PopMessage turns them back into bSet true or false,
     * with the channel in arg1 and the preset number in arg2.
     */
    public void reqPresetCmd(int channel, int presetNumber, boolean bSet) {
        if(bSet)
            AppendMessage( Message.obtain(m_thrdHandler, MSG_REQ_PRESET_SET, channel, presetNumber, this));
        else
            AppendMessage( Message.obtain(m_thrdHandler, MSG_REQ_PRESET_MOVE, channel, presetNumber, this));
    }

    public void _sendPresetCmd(int channel, int presetNumber, boolean bSet) {
        if(m_VideoThrd != null)
            m_VideoThrd.setPtzPrstCmd(channel, presetNumber, bSet);
    }

    public void reqSrcCmd(int iCmd) {
        AppendMessage(Message.obtain(m_thrdHandler, MSG_REQ_SRC, iCmd, 0, this));
    }

    public void _sendSrcCmd(int iCmd) {
        if(m_VideoThrd != null)
            m_VideoThrd.reqSrcCmd(iCmd);
    }

    /**
     * Source-control command codes passed through reqSrcCmd to the network thread; _sendStopVideo
     * queues SRCCMD_PAUSE for series 8.
     */
    static final int SRCCMD_TMP = 0;
    static final int SRCCMD_STOP = 1;
    static final int SRCCMD_SLOW = 2;
    static final int SRCCMD_FAST = 3;
    static final int SRCCMD_FORWARD = 4;
    static final int SRCCMD_PAUSE = 5;
    static final int SRCCMD_REVERSE = 6;
    static final int SRCCMD_STEP_FORWARE = 7;	// 소스컨트롤용(step 1f정도 이동용)
    static final int SRCCMD_STEP_REVERSE = 8;	// 소스컨트롤용(step 1f정도 이동용)
    static final int SRCCMD_FORWARD_FAST = 9;
    static final int SRCCMD_REVERSE_FAST = 10;

    /**
     * Not queued: the flag and the network thread are updated on the caller's thread.
     */
    public void setAudioOn( boolean bOn ) {
        m_isAudioOn = bOn;
        if(m_VideoThrd != null)
            m_VideoThrd.setAudioOn(bOn);
    }

    public void stopVideo() {
        AppendMessage( Message.obtain(m_thrdHandler, MSG_REQ_STOPVIDEO) );
    }

    /**
     * Behaviour depends on the series. Most series stop audio and then video on the existing
     * thread and keep the thread. Series 4 quits the thread and clears the field, so the next
     * connect creates a new one. Series 11, 12 and 13 call stopConn on their own class instead.
     * Series 1 and unlisted series do nothing, and with no thread the method returns at once.
     */
    public void _sendStopVideo() {
        if(m_VideoThrd == null) return;

        switch(m_iSeries) {
            case 1:	// 1.1 비중강
                break;
            case 2:	// astel 장비
                if (m_VideoThrd != null) {
                    m_VideoThrd.stopAudio();
                    m_VideoThrd.stopVideo();
                    // Clearing the mask lets the next series-2 live request through even if it
                    // repeats the previous mask, since _sendVideoCh skips an unchanged mask.
                    m_lVideoChMsk = 0;
                }
                break;
            case 4:		// the' ALL
            {
                if (m_VideoThrd != null) {
                    m_VideoThrd.setQuit();
                    m_VideoThrd = null;
                }
            }
            break;
            case 5: 	// 포커스에이치
            case 7:
                if (m_VideoThrd != null) {
                    m_VideoThrd.stopAudio();
                    m_VideoThrd.stopVideo();
                }
                break;
            case 6: 	// 포커스에이치 nvr. :::  mp4스트리밍
            {
                if (m_VideoThrd != null) {
                    m_VideoThrd.stopAudio();
                    m_VideoThrd.stopVideo();
                }
            }
            break;
            case 8: 	// 다윈 D1 카메라
            {
                if (m_VideoThrd != null) {
                    m_VideoThrd.stopAudio();
                    m_VideoThrd.stopVideo();
                    // Also queues a pause for the Pritefen source. It carries no obj, and _sendSrcCmd
                    // reads only arg1.
                    AppendMessage( Message.obtain(m_thrdHandler, MSG_REQ_SRC, SRCCMD_PAUSE, 0));

                }
            }
            break;
            case 9: 	// 히트론 카메라
            {
                if (m_VideoThrd != null) {
                    m_VideoThrd.stopAudio();
                    m_VideoThrd.stopVideo();
                }
            }
            break;
            case 11:	// 아이티엑스 DVR 장비
            case 12:	// 아이티엑스 IP 장비 JPEG unicast
            {
                if (m_VideoThrd != null) {
                    ((ThreadNetworkItx) m_VideoThrd).stopConn();
                }
            }
            break;
            case 13:	// 아이티엑스 IP 장비 MJPEG multicast
            {
                if (m_VideoThrd != null) {
                    ((ThreadNetworkItxIP) m_VideoThrd).stopConn();
                }
            }
            break;
            case 15:	// Dahua
            {
                if (m_VideoThrd != null) {
                    m_VideoThrd.stopAudio();
                    m_VideoThrd.stopVideo();
                }
            }
            break;
            case 16:	// Tnh DVR
            {
                if (m_VideoThrd != null) {
                    m_VideoThrd.stopAudio();
                    m_VideoThrd.stopVideo();
                }
            }
            break;
            case 17:		// Woohyun DVR
            {
                if (m_VideoThrd != null) {
                    m_VideoThrd.stopAudio();
                    m_VideoThrd.stopVideo();
                }
            }
            break;
            case 18:		// mark-in camera
            case 19:		// mark-in DVR
            {
                if (m_VideoThrd != null) {
                    m_VideoThrd.stopAudio();
                    m_VideoThrd.stopVideo();
                }
            }
            break;
            case 20:        //qualvision
            {
                if (m_VideoThrd != null) {
                    m_VideoThrd.stopAudio();
                    m_VideoThrd.stopVideo();
                }
            }
            break;
        }
    }

    public void reqPlayBackInfo(int iStartTime, int iEndTime)
    {
        AppendMessage( Message.obtain(m_thrdHandler, MSG_REQ_PBINFO, iStartTime, iEndTime) );
    }

    /**
     * Stops video and then audio before asking the thread for recording information. With no
     * thread, the request is dropped.
     */
    protected void _sendGetPlayBackInfo(int iStartTime, int iEndTime)
    {
        if(m_VideoThrd == null)
            return;

        m_VideoThrd.stopVideo();
        m_VideoThrd.stopAudio();

        Log.d(TAG, "getPlayBackInfo() : year = " + iStartTime + " month = " + iEndTime);

        m_VideoThrd.reqPlaybackInfo(iStartTime, iEndTime);
    }

	//=================================================================================
    /**
     * getPlayBackInfoStat 비디오 쓰레드의 레코딩 정보 상태를 얻는다.
		* @return 비디오 쓰레드가 없으면 0
    */
    //=================================================================================
    public int getPlayBackInfoStat()
    {
        int iRet = 0;

        if(m_VideoThrd == null)
            return iRet;

        iRet = m_VideoThrd.getPlaybackInfoStat();

        return iRet;
    }

    /**
     * False for series 5, 6 and 7; every other series, including unlisted numbers, gets true.
     */
    public boolean getIsSupportTotalMonth() {
        boolean bSupport = true;

        if(m_iSeries == 5 || m_iSeries == 6 || m_iSeries == 7)
            bSupport = false;

        return bSupport;
    }

    /**
     * Returns -1 when no network thread exists; otherwise it returns the thread's mask for the
     * given arguments.
     */
    public long getSrcMonthMask( int iDateTime, int iDate ) {
        long lRet = -1;

        if(m_VideoThrd == null)
            return lRet;

        lRet = m_VideoThrd.getSrcMonthMask(iDateTime, iDate);

        return lRet;
    }

    public int getAlarmCount() {
        int iRet = 0;

        if(m_VideoThrd != null)
        {
            iRet = m_VideoThrd.getCntAlarm();
        }

        return iRet;
    }

    /**
     * The cast assumes a Pritefen (series 8) thread. Any other series, or no thread, throws here.
     */
    public int getMicCodecType() {
        return ((ThreadNetworkPritefen)m_VideoThrd).getMicCodecType();
    }

	//=================================================================================
    /**
     * setImageSize 이미지 사이즈를 비디오 쓰레드에 지정한다.
    */
    //=================================================================================
    public void setImageSize( int cx, int cy ) {
        if( m_VideoThrd != null )
            m_VideoThrd.setImageSize( cx, cy );
    }

    public String getPlaySpeedString() {
        String sRet = "";

        if(m_VideoThrd != null)
            sRet = m_VideoThrd.getPlaySpeedString();

        return sRet;
    }

    public int getPlaySpeed() {
        int iRet = 0;

        if(m_VideoThrd != null)
            iRet = m_VideoThrd.getPlaySpeed();

        return iRet;
    }

    public String getAddressMac() {
        String sRet = "";

        if(m_VideoThrd != null)
            sRet = m_VideoThrd.getAddressMac();

        return sRet;
    }

    public long getVideoSigMsk() {
        // With no network thread, this and getNoSigMsk both default to 0xffff, with all 16 bits
        // set.
        long lVideoSigMsk = 0xffff;		// SIGNAL NOTHING은 16비트맵으로 되어있다. ( 최대 16개)

        if(m_VideoThrd != null)
            lVideoSigMsk = m_VideoThrd.getVideoSigMsk();

        return lVideoSigMsk;
    }

    // 채널의 영상신호가 없는 상태
    public long getNoSigMsk() {
        long lNoSigMsk = 0xffff;		// SIGNAL NOTHING은 16비트맵으로 되어있다. ( 최대 16개)

        if(m_VideoThrd != null)
            lNoSigMsk = m_VideoThrd.getNoSigMsk();

        return lNoSigMsk;
    }

    public long getVideoMotion() {
        long lVideoMotion = 0;    // bit 0 : ch0

        if (m_VideoThrd != null)
            lVideoMotion = m_VideoThrd.getVideoMotion();

        return lVideoMotion;
    }

    public long getVideoSensor() {
        long lSensor = 0;    // bit 0 : ch0

        if (m_VideoThrd != null)
            lSensor = m_VideoThrd.getVideoSensor();

        return lSensor;
    }

    public void setVideoMotion(int iCh) {
        if (m_VideoThrd != null)
            m_VideoThrd.setVideoMotion(iCh);
    }

    public void setVideoSensor(int iCh) {
        if (m_VideoThrd != null)
            m_VideoThrd.setVideoSensor(iCh);
    }

    public void setDispTime(int iSrcTime, int iPlayTime) {
        // The series check keeps the Astel cast below from running on other thread classes.
        if (m_iSeries != 2) return;     // 아스텔만

        if (m_VideoThrd != null)
            ((ThreadNetworkAstel) m_VideoThrd).SetDispTime(iSrcTime, iPlayTime);
    }

    public void SetAudioPlayTime(long lSrcTime) {
        // Forwarded only for series 11, 12 and 17; other series ignore the call.
        switch (m_iSeries) {
            case 11:
            case 12:
                if (m_VideoThrd != null)
                    m_VideoThrd.SetAudioPlayTime(lSrcTime);
                break;
            case 17:
                if (m_VideoThrd != null)
                    m_VideoThrd.SetAudioPlayTime(lSrcTime);
                break;
            default:
                break;
        }
    }

    /**
     * A non-zero year builds 'yyyy/MM/dd HH:mm:ss', with the sixth argument in the seconds slot.
     * It sends DVRMSG_TIME to m_handler only when the text has changed, so repeated identical
     * times produce one message. A year of 0 resends the last stored text, which is null if none
     * was stored yet.
     */
    public void setDispTime(int iYear, int iMonth, int iMonthDay, int iHour, int iMinate, int iXPos)
    {
        if(0 != iYear)
        {
            String sDispTime = String.format("%04d/%02d/%02d %02d:%02d:%02d", iYear, iMonth, iMonthDay, iHour, iMinate, iXPos);

            if(!sDispTime.equals(m_strDispTime))
            {
                m_strDispTime = sDispTime;
                Message msg = Message.obtain(m_handler, DvrLive.DVRMSG_TIME, sDispTime);
                m_handler.sendMessage(msg);
            }
        }else{
            Message msg = Message.obtain(m_handler, DvrLive.DVRMSG_TIME, m_strDispTime);
            m_handler.sendMessage(msg);
        }    // end if
    }

    public String getDispTime()
    {
        return m_strDispTime;
    }

    public int getConnectStatus()
    {
        // Returns 1 when no network thread exists.
        int iRet = 1;

        if(m_VideoThrd != null)
            iRet = m_VideoThrd.getConnectStatus();

        return  iRet;
    }

    public long getReqConnectTime()
    {
        return m_lReqConnectTime;
    }
}
