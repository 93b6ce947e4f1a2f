package com.pritefen.a_ramsII;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pritefen.a_ramsII.enums.CodecType;
import com.pritefen.a_ramsII.enums.VOPType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class ThreadNetworkFocusNvr extends ThreadNetworkBase{
    // Constants
    private final String TAG = "ThreadNetworkFocusNvr";
    private final int RECVBUFSIZE = 1048576;                ///< 1M
    private final int FOCUS_MAX_PTZ_SPEED = 4;                //초첨에서 최대 팬틸트 스피드 (0~4)

    private final int MAX_CAM_CNT = 32;                        ///< 최대 카메라 갯수
    private final int MAX_CH_CNT = 64;                        ///< 최대 채널 갯수

    private final int FOCUS_ALIVE_TIME = 10000;

    private final int SZ_HEAD = 12;                            ///< 패킷 헤더 Size
    private final int SZ_CONNSITE = 5;
    private final int SZ_OPENSITE = 14;
    private final int SZ_VIDEOPAUSE = 2;
    private final int SZ_ALIVESIGNAL = 0;
    private final int SZ_PTZ_CTRL = 2;
    private final int SZ_PTZ_PRESET_SET = 4;
    private final int SZ_PTZ_PRESET_MOVE = 3;
    private final int SZ_CLOSESITE = 1;
    private final int SZ_PLAY_NOR = 6;                        ///< Normal Play Size
    private final int SZ_PLAY_NEXT = 1;                        ///< Next File Playback Size
    private final int SZ_PLAY_FAST = 6;                        ///< Fast Play Size
    private final int SZ_REC_INFO = 8;
    private final int SZ_MTL_STRM = 13;
    private final int SZ_TWOWAY_AUDIO_REQ = 6;                ///<양방향 음성 요청 패킷 전송
    private final int SZ_TWOWAY_AUDIO_DATA = 4;
    private final int SZ_ALARM_SET = 2;

    private final int SZ_SYNC_STREAM_OPEN = 82;
    private final int SZ_SYNC_TRANS_CONTROL = 166;
    private final int SZ_SYNC_STREAM_CLOSE = 69;

    private final int FOCUS_OPEN_DIR_FORWARD_NORMAL = 0;
    private final int FOCUS_OPEN_DIR_FORWARD_FAST = 1;
    private final int FOCUS_OPEN_DIR_BACKWARD_NORMAL = 2;
    private final int FOCUS_OPEN_DIR_BACKWARD_FAST = 3;

    // Recv Stage
    private final int NETSTAGE_NONE = 0;
    private final int NETSTAGE_HEAD = 1;
    private final int NETSTAGE_PACKET = 2;
    private final int NETSTAGE_PROC = 4;

    private int m_iAliveCheckCount = 0;

    // Packet ID
    private final int PKTID_REQ_LOGIN = 167772161;
    private final int PKTID_REQ_VIDEO_OPEN = 167772162;                    ///< Video Open Command(Packet ID Only)
    private final int PKTID_REQ_ENCODED_CHANNEL_TITLE = 167772164;
    private final int PKTID_REQ_VIDEO_PAUSE_RESUME = 167903240;
    private final int PKTID_REQ_GET_RELAY_STATUS = 167972864;
    private final int PKTID_REQ_SET_RELAY_STATUS = 167972865;
    private final int PKTID_REQ_ALIVE = 176095233;                    ///< Alive Signal(Packet ID Only)
    private final int PKTID_REQ_PTZ_CTRL = 167969281;
    private final int PKTID_REQ_PTZ_PRESET_SET = 167969285;
    private final int PKTID_REQ_PTZ_PRESET_MOVE = 167969287;
    private final int PKTID_REQ_VIDEO_CLOSE = 168361984;                ///< Video Close(Packet ID Only)
    private final int PKTID_REQ_TWOWAY_AUDIO = 168427520;                ///<양방향 음성 요청 패킷 전송
    private final int PKTID_REQ_TWOWAY_AUDIO_DATA = 168427521;            ///<양방향 음성 데이터 전송

    private final int PKTID_REQ_REC_INFO = 168034310;                        ///< Playback Info. Request
    private final int PKTID_REQ_PLAY_FAST = 168165381;                    ///< Fast Play Request(Packet ID Only)
    private final int PKTID_REQ_PLAY_NOR = 168165383;                    ///< Normal Play Request(Packet ID Only)
    private final int PKTID_REQ_PLAY_NEXT = 168165384;
    private final int PKTID_REQ_DVR_INFO_EX = 168230927;                ///< DVR Information & Sensor, Alarm
    private final int PKTID_REQ_MTLSTRM = 183500800;                    ///< Focus Stream Request

    private final int PKTID_REQ_SYNC_STREAM_OPEN = 201326594;
    private final int PKTID_REQ_SYNC_STREAM_STOP_RESUME = 201457672;
    private final int PKTID_REQ_SYNC_CHANGE_STREAM = 211812363;
    private final int PKTID_REQ_SYNC_TRANS_CONTROL = 211812364;
    private final int PKTID_REQ_SYNC_IFRAME_ONLY_PLAY = 201719813;
    private final int PKTID_REQ_SYNC_FULL_FRAME_PLAY = 201719815;
    private final int PKTID_REQ_SYNC_NEXT_FILE = 201719816;
    private final int PKTID_REQ_SYNC_GOTO_PLAY = 201719817;
    private final int PKTID_REQ_SYNC_STREAM_CLOSE = 201916416;

    private final int PKTID_REPLY_LOGIN = -1442840575;
    private final int PKTID_REPLY_VIDEO_OPEN = -1442840574;                    ///< Video Open Reply(Packet ID Only)
    private final int PKTID_REPLY_ENCODED_CHANNEL_TITLE = -1442840572;            ///< Video Title Reply(Packet ID Only)
    private final int PKTID_REPLY_VIDEO_PAUSE_RESUME = -1442709496;
    private final int PKTID_REPLY_STREAM = -1442709247;
    private final int PKTID_REPLY_GET_RELAY_STATUS = -1442639872;
    private final int PKTID_REPLY_SET_RELAY_STATUS = -1442639871;
    private final int PKTID_REPLY_REC_INFO = -1442578426;                    ///< Playback Info. Reply

    private final int PKTID_REPLY_PLAY_FAST = -1442447355;                    ///< Fast Play
    private final int PKTID_REPLY_PLAY_NOR = -1442447353;                    ///< Normal Play
    private final int PKTID_REPLY_PLAY_NEXT = -1442447352;                    ///< Next File Play

    private final int PKTID_REPLY_DVR_INFO_EX = -1442381809;
    private final int PKTID_REPLY_VIDEO_CLOSE = -1442250752;                ///< Video Close Reply(Packet ID Only)
    private final int PKTID_REPLY_TWOWAY_AUDIO = -1442185216;                ///<양방향 음성 응답 패킷
    private final int PKTID_REPLY_ALIVE = -1434517503;                    ///< Alive Signal Reply(Packet ID Only)
    private final int PKTID_REPLY_MTLSTRM = -1427111936;                    ///< Focus Stream Information Reply

    private final int PKTID_RSP_SYNC_STREAM_OPEN = -1409286142;
    private final int PKTID_RSP_SYNC_STREAM_STOP_RESUME = -1409155064;
    private final int PKTID_RSP_SYNC_CHANGE_STREAM = -1398800373;
    private final int PKTID_RSP_SYNC_TRANS_CONTROL = -1398800372;
    private final int PKTID_RSP_SYNC_IFRAME_ONLY_PLAY = -1408892923;
    private final int PKTID_RSP_SYNC_FULL_FRAME_PLAY = -1408892921;
    private final int PKTID_RSP_SYNC_NEXT_FILE = -1408892920;
    private final int PKTID_RSP_SYNC_GOTO_PLAY = -1408892919;
    private final int PKTID_RSP_SYNC_STREAM_CLOSE = -1408696320;

    private final int ERR_FAIL = 0;
    private final int ERR_NOT_MEM = -268435455;                            ///< Memory Error
    private final int ERR_REGIST_USER = -268369919;                        ///< Error User Regist
    private final int ERR_EXIST_USER = -268369918;                        ///< Exist User
    private final int ERR_WRONG_PASS = -268369917;                        ///< Error User Password
    private final int ERR_CONFIRM_USER = -268304383;                    ///< Error User Confirm
    private final int ERR_FUNC_PERMIT = -268304382;                        ///< Deny Permission Function
    private final int ERR_CH_PERMIT = -268304381;                        ///< Deny Permission Channel
    private final int ERR_CAM_RANGE = -268238847;                        ///< Error Camera(Channel) Range
    private final int ERR_CAM_REC = -268238846;                            ///< Error Camera No Record
    private final int ERR_SKIP_FRM = -268238845;
    private final int ERR_FOUND_FILE = -267780095;                        ///< Error File Not Found
    private final int ERR_FILE = -267780094;                            ///< Error File
    private final int ERR_FILE_FORMAT = -267780093;                        ///< Error File Format
    private final int ERR_FILE_END = -267780090;
    private final int ERR_LOW_VER = -267714559;                            ///< Error Lower Version
    private final int ERR_USE_FUNC = -267714558;                        ///< Error Using Function
    private final int ERR_MAX_CH = -267714557;                            ///< Error Over Max Channel
    private final int ERR_PROTOCOL = -267452415;                        ///< Error Protocol
    private final int ERR_DATALINE = -267452414;                        ///< Error Data Line
    private final int ERR_PARAMETER = -267452413;                        ///< Error Parameter
    private final int ERR_SERVER = -267452161;                            ///< Error Server
    private final int ERR_KNOWN = -267386881;                            ///< Error Known

    private final int USER_PERMIT_SYSTEMEXIT = 0x80000000;                    ///< System Exit
    private final int USER_PERMIT_SEARCH = 0x40000000;                        ///< Search Permission
    private final int USER_PERMIT_PTZ = 0x20000000;                        ///< PTZ Permission
    private final int USER_PERMIT_BACKUP = 0x10000000;                        ///< Backup Permission
    private final int USER_PERMIT_PLAY = 0x08000000;                        ///< Playback Permission
    private final int USER_PERMIT_RESERVED = 0x04000000;                    ///< Reserved
    private final int USER_PERMIT_MENU_SYSTEM = 0x02000000;                ///< System Menu Setup Permission
    private final int USER_PERMIT_MENU_RECORD = 0x01000000;                ///< Record Menu Setup Permission

    // PTZ Control
    private final int PTZ_CTRL_NONE = 0;
    private final int PTZ_CTRL_START_LEFT = 'e';                        ///< PTZ DOME Control(LEFT)
    private final int PTZ_CTRL_START_RIGHT = 'f';                        ///< PTZ DOME Control(RIGHT)
    private final int PTZ_CTRL_START_UP = 'g';                            ///< PTZ DOME Control(UP)
    private final int PTZ_CTRL_START_DOWN = 'j';                        ///< PTZ DOME Control(DOWN)
    private final int PTZ_CTRL_START_ZOOM_IN = 'm';                        ///< PTZ DOME Control(ZOOM-IN)
    private final int PTZ_CTRL_START_ZOMM_OUT = 'n';                    ///< PTZ DOME Control (ZOOM-OUT)
    private final int PTZ_CTRL_START_FCS_IN = 'o';                        ///< PTZ DOME Control(Focus-IN)
    private final int PTZ_CTRL_START_FCS_OUT = 'p';                    ///< PTZ DOME Control(Focus-OUT)
    private final int PTZ_CTRL_STOP_LEFT = 0xC9;                        ///< PTZ DOME Control Stop(LEFT)
    private final int PTZ_CTRL_STOP_RIGHT = 0xCA;                        ///< PTZ DOME Control Stop(RIGHT)
    private final int PTZ_CTRL_STOP_UP = 0xCB;                            ///< PTZ DOME Control Stop(UP)
    private final int PTZ_CTRL_STOP_DOWN = 0xCE;                        ///< PTZ DOME Control Stop(DOWN)
    private final int PTZ_CTRL_STOP_ZOOM_IN = 0xD1;                    ///< PTZ DOME Control Stop(ZOOM-IN)
    private final int PTZ_CTRL_STOP_ZOMM_OUT = 0xD2;                    ///< PTZ DOME Control Stop(ZOOM-OUT)
    private final int PTZ_CTRL_STOP_FCS_IN = 0xD3;                    ///< PTZ DOME Control Stop(Focus-IN)
    private final int PTZ_CTRL_STOP_FCS_OUT = 0xD4;                    ///< PTZ DOME Control Stop(Focus-OUT)

    private final int PTZ_CTRL_SPEED_MIN = 0xD9;
    private final int PTZ_CTRL_SPEED_MAX = 0xDD;

    private final int SSF_ID_GB = 0xFFFF0000;
    private final int SSF_ID_FILE = 0xFFF10000;
    private final int SSF_ID_VIDEO = 0xFFF20000;
    private final int SSF_ID_AUDIO = 0xFFF30000;
    private final int SSF_ID_IFRM = 0xFFF40000;
    private final int SSF_ID_EVT = 0xFFF50000;
    private final int SSF_ID_DATA = 0xFFF60000;

    // Member Variables
    int m_netStage;

    // PlayBack Speed
    private final int PBSPD_MAX = 7;                                ///< PlayBack Max.Speed

    Bitmap m_bitmap;

    ///< Socket Information
    Socket m_Sock;
    InputStream m_inputStream;
    OutputStream m_outputStream;
    DataInputStream m_recvStrm;
    DataOutputStream m_sendStrm;

    ManagerNetwork m_NetworkManager;
    //PlayBack
    int m_pbCmd;
    long m_pbinfo_time;
    ManagerCalendarData m_srcCalMng;
    int m_iRequestYear;
    int m_iRequestMonth;
    int m_isrcDispMsk;

    int m_iConnectMode;
    long m_lWaitOpentream;
    long m_lWaitCloseStream;
    long m_lWaitTransStream;
    long m_lCameraMaskOpened;

    // Login information
    byte m_devType;
    int m_connCamMsk;
    int m_recCamMsk;
    int m_cvtCamMsk;
    int m_permitMsk;

    // Receiving Data
    byte[] m_abtRecvBuf;
    int m_pktSize, m_recvedSize, m_recvCmd, m_recvResult, m_recvSize;
    StrmHeader[] m_astrmHd;
    boolean[] m_aisSkip;
    private byte[] m_abtMacAddr;
    CommandBuffer[] m_aListVODCommand;    // 채널별 command 저장
    int[] m_aStopPlayChStatus;    //채널별 stop play 요청 상태 - 0 : play 1 : stop

    //Time Stamp (for Playback mode)
    long m_lTimeStampPlay;
    long m_lTimeStampGoto;

    boolean m_test_pbInfo;
    long m_srcFileEndMsk;
    boolean m_isMultiStrm;
    byte m_btSyncVersion;

    long m_iRecvCurrTime;
    long m_iRecvOldTime;
    int m_iRecvFPS;

    long m_lRecvImageTime;

    boolean m_bStartTwowayAudio;
    byte m_btAudioCh;

    int m_iDeviceSeries;
    int m_iPTZCommand;

    int[] m_aptzAct;
    int[] m_aptzActEx;
    byte[] m_aptzSen;
    byte[] m_aptzAlm;

    int m_istrmDate;
    int m_iQueueModel = 2;                                  ///< QueueDecodeVideo model (pop routine)

    public ThreadNetworkFocusNvr(Handler handler, Handler handler_err, ManagerNetwork mgr, boolean isAuto, int deviceSeries) {
        m_test_pbInfo = false;
        m_srcFileEndMsk = 0;
        m_btSyncVersion = 0;
        m_lCameraMaskOpened = 0;
        m_lWaitTransStream = m_lWaitCloseStream = m_lWaitOpentream = 0;
        m_bStartTwowayAudio = false;
        m_iPTZCommand = 0;

        m_iDeviceSeries = deviceSeries;
        m_isQuit = false;
        m_handler = handler;
        m_handler_err = handler_err;
        m_NetworkManager = mgr;
        m_strUserId = m_NetworkManager.m_strUserId;
        m_strUserPw = m_NetworkManager.m_strUserPw;
        m_Sock = null;
        m_strAddr = m_NetworkManager.m_strAddr;
        m_strPort = m_NetworkManager.m_strPort;

        m_inputStream = null;
        m_outputStream = null;
        m_recvStrm = null;
        m_sendStrm = null;
        m_isMultiStrm = false;

        m_btAudioCh = -1;

        m_recvedSize = m_recvSize = 0;
        m_netStage = NETSTAGE_NONE;

        m_srcCalMng = null;
        m_aptzAct = new int[MAX_CAM_CNT];
        m_aptzActEx = new int[MAX_CAM_CNT];
        m_aptzSen = new byte[MAX_CAM_CNT];
        m_aptzAlm = new byte[MAX_CAM_CNT];

        m_iConnectMode = 1;    // live
        m_astrmHd = new StrmHeader[MAX_CH_CNT];
        m_aisSkip = new boolean[MAX_CH_CNT];
        m_abtRecvBuf = new byte[RECVBUFSIZE];
        m_aStopPlayChStatus = new int[MAX_CH_CNT];

        m_abtMacAddr = new byte[6];

        m_aListVODCommand = new CommandBuffer[MAX_CH_CNT];

        for (int idx = 0; idx < MAX_CH_CNT; idx++) {
            m_aListVODCommand[idx] = new CommandBuffer();
            m_astrmHd[idx] = new StrmHeader();
            m_aisSkip[idx] = false;
            m_aStopPlayChStatus[idx] = 1;
        }

        m_lTimeStampGoto = m_lTimeStampPlay = 0;

        m_ipbDir = 1;                                        //playback direction (forward)
        m_ipbSpeed = 1;                                        //playback speed

        m_iRecvCurrTime = m_iRecvOldTime = 0;
        m_iRecvFPS = 0;

        m_lRecvImageTime = 0;
        m_ConnectStatus = 1;
    }

    @Override
    public int PopOne(int type, int maxCh, int direction, int istrmDate) {
        int ret = 0;
        if (null != m_QueueDecodeVideo) {
            if (2 == type) {
                for (int i = 0; i < m_iMaxCnt; i++) {
                    m_QueueDecodeVideo.GetGravityCount(i);
                }
            }

            ret = m_QueueDecodeVideo.PopOne(type, maxCh, direction, istrmDate, m_iMaxCnt,
                    m_ipbDir, m_ipbSpeed);

            if (m_iConnectMode == 1) {
                if (0 <= ret) {
                    if (m_lTimeStampPlay != m_QueueDecodeVideo.GetCurrentQueueTime(ret)) {
                        if (m_lTimeStampPlay < m_QueueDecodeVideo.GetCurrentQueueTime(ret)) {
                            SetDisplayTime(ret, m_QueueDecodeVideo.GetCurrentQueueTime(ret));    //----> display time
                            m_lTimeStampPlay = m_QueueDecodeVideo.GetCurrentQueueTime(ret);
                        }
                    }
                }
            } else {
                if (0 <= ret) {
                    if (1 == m_ipbDir) {
                        if ((m_lTimeStampPlay < m_QueueDecodeVideo.GetCurrentQueueTime(ret)) || (0 == m_lTimeStampPlay)) {
                            SetDisplayTime(ret, m_QueueDecodeVideo.GetCurrentQueueTime(ret));
                            m_lTimeStampPlay = m_QueueDecodeVideo.GetCurrentQueueTime(ret);
                        }
                    } else {
                        if ((m_lTimeStampPlay > m_QueueDecodeVideo.GetCurrentQueueTime(ret)) || (0 == m_lTimeStampPlay)) {
                            SetDisplayTime(ret, m_QueueDecodeVideo.GetCurrentQueueTime(ret));
                            m_lTimeStampPlay = m_QueueDecodeVideo.GetCurrentQueueTime(ret);
                        }
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void run() {
        long startTick, curTick, retryTick;
        startTick = System.currentTimeMillis();
        Log.d(TAG, "Focus thread Start" + this.getId());
        m_Sock = null;
        m_recvStrm = null;
        retryTick = tryConnect();
        if (m_Sock != null || m_recvStrm != null) {
            //connect(ipcaddr, port) 성공 변수 바꿔준다.
            m_netStage = NETSTAGE_HEAD;

            while (!m_isQuit) {
                switch (m_netStage) {
                    case NETSTAGE_HEAD:
                        recvHead();
                        break;
                    case NETSTAGE_PACKET:
                        recvPacket();
                        break;
                    case NETSTAGE_PROC:
                        recvProc();
                        break;
                    case NETSTAGE_NONE:
                        Log.d(TAG, "run() : isQuit");
                        m_isQuit = true;
                        break;
                }
                curTick = System.currentTimeMillis();
                if (1000 < curTick - startTick) {
                    if (10 == ++m_iAliveCheckCount) {
                        boolean isSend;
                        if (m_iConnectMode == 1) {
                            isSend = reqGetAlarm();
                        } else {
                            isSend = aliveSignal();
                        }
                        if (!isSend) {
                            //failure connection to IPC, finish this thread
                            break;
                        }
                        m_iAliveCheckCount = 0;
                        startTick = curTick;
                    }
                }

                if (0 != m_ConnectStatus) {
                    if (10 * 1000 < curTick - retryTick) {
                        //Retry 10 Sec.
                        Message msg = Message.obtain(m_handler_err, 10, 107, 0);
                        m_handler_err.sendMessage(msg);
                        break;
                    }
                }

                if (m_test_pbInfo) {
                    if (30 * 1000 < System.currentTimeMillis() - m_pbinfo_time) {
                        m_iVODDateStat = 3;
                        Message msg = Message.obtain(m_handler_err, 10, 104, 0);
                        m_handler_err.sendMessage(msg);
                        m_test_pbInfo = false;
                    }
                }
                try {
                    Thread.sleep(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.d(TAG, "thread quit");
        closeNetThrd();
    }

    long tryConnect() {
        long tick = 0;
        try {
            m_Sock = new Socket();
            InetSocketAddress sockaddr = new InetSocketAddress(m_strAddr, (Integer.valueOf(m_strPort)).intValue());
            tick = System.currentTimeMillis();
            int iTimeout = 15 * 1000;
            m_Sock.connect(sockaddr, iTimeout);
            m_inputStream = m_Sock.getInputStream();
            m_outputStream = m_Sock.getOutputStream();
            m_recvStrm = new DataInputStream(m_inputStream);
            m_sendStrm = new DataOutputStream(m_outputStream);

            reqMultiStream();
            reqConnect();
        } catch (UnknownHostException e) {
            m_ConnectStatus = 32;
            m_isQuit = true;
            Log.d(TAG, "tryConnect() - exception 1");
            Message msg = Message.obtain(m_handler_err, 10, 106, 0);
            m_handler_err.sendMessage(msg);
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "tryConnect() - exception 2");
            Message msg = Message.obtain(m_handler_err, 10, 107, 0);
            m_handler_err.sendMessage(msg);
            m_ConnectStatus = 64;
            m_isQuit = true;
            e.printStackTrace();
        }
        return tick;
    }

    public void closeNetThrd() {
        try {
            if (m_sendStrm != null) {
                m_sendStrm.close();
                m_sendStrm = null;
            }
            if (m_recvStrm != null) {
                m_recvStrm.close();
                m_recvStrm = null;
            }
            if (m_inputStream != null) {
                m_inputStream.close();
                m_inputStream = null;
            }
            if (m_outputStream != null) {
                m_outputStream.close();
                m_outputStream = null;
            }

            quitAudioOut();
            if (m_QueueDecodeVideo != null) {
                m_QueueDecodeVideo.VideoQueueQuit();
                m_QueueDecodeVideo = null;

            }

            if (m_Sock != null) {
                m_Sock.close();
                m_Sock = null;
            }

            if(m_srcCalMng!=null){
                m_srcCalMng.quit();
                m_srcCalMng = null;
            }

            if (m_ConnectStatus == 0) {
                //Connection Status Setup
                m_ConnectStatus = 1048576;
            }
        } catch (IOException e) {
            Log.d(TAG, "closeNetThrd() - exception");
            e.printStackTrace();
        }

        m_aptzAct = null;
        m_aptzActEx = null;
        m_aptzSen = null;
        m_aptzAlm = null;

        m_abtRecvBuf = null;
        m_aStopPlayChStatus = null;
        m_astrmHd = null;
    }

    @Override
    public void setQuit() {
        Log.d(TAG, "setQuit()");
        m_isQuit = true;
        while (m_ConnectStatus == 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.d(TAG, "setQuit() - sleep exception");
                e.printStackTrace();
            }
        }
    }

    protected void recvHead() {
        if (m_recvStrm == null) {
            return;
        }

        if (SZ_HEAD > m_recvedSize) {
            try {
                if (0 < m_recvStrm.available()) {
                    int readsize = 0;
                    if (m_test_pbInfo) {
                        readsize = m_recvStrm.read(m_abtRecvBuf, m_recvedSize, m_recvSize);
                    } else {
                        readsize = m_recvStrm.read(m_abtRecvBuf, m_recvedSize, m_recvSize);
                    }
                    if (readsize < 0) {
                        try {
                            Thread.sleep(0);
                        } catch (InterruptedException e) {
                            Log.d(TAG, "recvHead() - sleep exception");
                            e.printStackTrace();
                        }
                    } else {
                        m_recvSize -= readsize;
                        m_recvedSize += readsize;
                    }
                } else {
                    Thread.sleep(1);
                }
            } catch (IOException e) {
                Log.d(TAG, "recvHead() - exception");
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (SZ_HEAD == m_recvedSize) {
            check_header();
        }
    }

    protected void check_header() {
        byte btHeader = m_abtRecvBuf[0];

        if ((byte) 0xaa != btHeader && (byte) 0xac != btHeader) {
            int tmpSize;
            try {
                tmpSize = m_recvStrm.available();
                int readsize = 0;
                if (0 < tmpSize) {
                    Log.d(TAG, "recv head : find header. tmpSize = " + tmpSize);
                    if (tmpSize < RECVBUFSIZE)
                        readsize = m_recvStrm.read(m_abtRecvBuf, 0, tmpSize);
                    else
                        readsize = m_recvStrm.read(m_abtRecvBuf, 0, RECVBUFSIZE - 1024);
                } else {
                    Thread.sleep(1);
                    Log.d(TAG, "0 == m_recvStrm.available()");
                }
                if (0 > readsize) {
                    Log.d(TAG, "recv head : find header. request video");
                } else {
                    m_netStage = NETSTAGE_HEAD;
                    m_recvSize = SZ_HEAD;
                    m_recvedSize = 0;
                }
            } catch (IOException e) {
                Log.d(TAG, "check_header() - exception");
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            m_recvCmd = (
                    ((m_abtRecvBuf[0] & 0xFF) << 24) |
                            ((m_abtRecvBuf[1] & 0xFF) << 16) |
                            ((m_abtRecvBuf[2] & 0xFF) << 8) |
                            (m_abtRecvBuf[3] & 0xFF));

            m_recvResult = (
                    ((m_abtRecvBuf[4] & 0xFF) << 24) |
                            ((m_abtRecvBuf[5] & 0xFF) << 16) |
                            ((m_abtRecvBuf[6] & 0xFF) << 8) |
                            (m_abtRecvBuf[7] & 0xFF));

            m_pktSize = (
                    ((m_abtRecvBuf[8] & 0xFF) << 24) |
                            ((m_abtRecvBuf[9] & 0xFF) << 16) |
                            ((m_abtRecvBuf[10] & 0xFF) << 8) |
                            (m_abtRecvBuf[11] & 0xFF));

            if (PKTID_REPLY_TWOWAY_AUDIO == m_recvCmd) {
                Log.d(TAG, "m_recvCmd PKTID_REPLY_TWOWAY_AUDIO");
            }
            if (m_pktSize > RECVBUFSIZE) {
                Log.d(TAG, "check_header() - packet size out of range : " + m_pktSize);
                m_netStage = NETSTAGE_HEAD;
                m_recvedSize = 0;
                m_recvSize = SZ_HEAD;
                return;
            }
            if (1 == m_recvResult) {
                m_netStage = NETSTAGE_PACKET;
                m_recvedSize = 0;
                m_recvSize = m_pktSize;

            } else {
                if (0 < m_pktSize) {
                    try {
                        if (0 < m_recvStrm.available()) {
                            if (0 <= m_recvStrm.read(m_abtRecvBuf, m_recvedSize, Math.min(m_pktSize, RECVBUFSIZE - m_recvedSize))) {
                                m_netStage = NETSTAGE_HEAD;
                                m_recvedSize = 0;
                                m_recvSize = SZ_HEAD;
                            } else {
                                Log.d(TAG, "check_header() - packet error code");
                            }
                        } else {
                            Thread.sleep(1);
                            Log.d(TAG, "0 == m_recvStrm.available()");
                            return;		// handled once its payload is read
                        }
                    } catch (IOException e) {
                        Log.d(TAG, "check_header() - exception");
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    m_netStage = NETSTAGE_HEAD;
                    m_recvedSize = 0;
                    m_recvSize = SZ_HEAD;
                }

                if (pktErrCode(m_recvCmd, m_recvResult) == false) {
                    Log.d(TAG, "check_header() - packet error code");
                }
                if (PKTID_REPLY_LOGIN == m_recvCmd) {
                    if (ERR_REGIST_USER == m_recvResult) {
                        Message msg = Message.obtain(m_handler_err, 10, 1, 0);
                        m_handler_err.sendMessage(msg);
                    } else if (ERR_WRONG_PASS == m_recvResult) {
                        Message msg = Message.obtain(m_handler_err, 10, 2, 0);
                        m_handler_err.sendMessage(msg);
                    }
                } else if (PKTID_REPLY_TWOWAY_AUDIO == m_recvCmd) {
                    Message msg = Message.obtain(m_handler, ManagerNetwork.NETMSG_TWOWAYAUDIO, 0, 0);
                    m_handler.sendMessage(msg);
                } else if (PKTID_REPLY_STREAM == m_recvCmd) {
                    Log.d(TAG, "PKTID_REPLY_STREAM Error Ch = ");
                }
            }
        }
    }

    protected boolean pktErrCode(int recvCmd, int recvResult) {
        boolean ret = true;

        switch (recvResult) {
            case ERR_REGIST_USER:
            case ERR_CONFIRM_USER:
                ret = false;
                m_ConnectStatus = 8;
                break;
            case ERR_WRONG_PASS:
                ret = false;
                m_ConnectStatus = 4;
                break;
            case ERR_FILE_END:
                if (m_isPlayBack) {
                    byte ch = m_abtRecvBuf[SZ_HEAD];
                    if (0 != (m_lVideoChMsk & (1L << ch))) {
                        m_srcFileEndMsk |= (1L << ch);
                        reqNextFile(ch);
                    }
                }
                break;
            case ERR_SERVER:
                ret = false;
                break;
            case ERR_KNOWN:
                ret = false;
                m_ConnectStatus = 16;
                break;
        }

        return ret;
    }

    protected void reqConnect() {
        if (m_sendStrm != null) {
            try {
                int len = m_strUserId.length() + 1 + 2 + m_strUserPw.length() + 1 + 2 + 1;
                byte[] snd = new byte[len + SZ_HEAD];
                int idx = 0;

                //Header
                snd[idx++] = (byte) 0x0A;
                snd[idx++] = (byte) 0x00;
                snd[idx++] = (byte) 0x00;
                snd[idx++] = (byte) 0x01;

                //Header Result, Size
                snd[idx++] = (byte) 0x00;
                snd[idx++] = (byte) 0x00;
                snd[idx++] = (byte) 0x00;
                snd[idx++] = (byte) 0x00;
                snd[idx++] = (byte) ((len >> 24) & 0xFF);
                snd[idx++] = (byte) ((len >> 16) & 0xFF);
                snd[idx++] = (byte) ((len >> 8) & 0xFF);
                snd[idx++] = (byte) ((len) & 0xFF);

                //User ID 값 넣기
                short slen = (short) (m_strUserId.length() + 1);
                snd[idx++] = (byte) ((slen >> 8) & 0xFF);
                snd[idx++] = (byte) ((slen) & 0xFF);
                for (int i = 0; i < (m_strUserId.length()); i++) {
                    snd[idx++] = (byte) m_strUserId.charAt(i);
                }
                snd[idx++] = (byte) 0x00;

                slen = (short) (m_strUserPw.length() + 1);
                snd[idx++] = (byte) ((slen >> 8) & 0xFF);
                snd[idx++] = (byte) ((slen) & 0xFF);
                for (int i = 0; i < (m_strUserPw.length()); i++) {
                    snd[idx++] = (byte) m_strUserPw.charAt(i);
                }
                snd[idx++] = (byte) 0x00;

                snd[idx++] = 0x01;

                m_sendStrm.write(snd);

                m_recvSize = SZ_HEAD;

                m_recvedSize = 0;
            } catch (IOException e) {
                Log.d(TAG, "reqConnect() - exception");
                Message msg = Message.obtain(m_handler_err, 10, 103, 0);
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    protected void recvPacket() {
        if (0 < m_recvSize) {
            try {
                int readsize;
                if (0 < m_recvStrm.available()) {
                    readsize = m_recvStrm.read(m_abtRecvBuf, m_recvedSize, m_recvSize);
                    if (0 > readsize) {
                        m_recvSize = SZ_HEAD;
                        m_recvedSize = 0;
                    } else {
                        m_recvedSize += readsize;
                        m_recvSize -= readsize;
                    }
                } else {
                    Thread.sleep(1);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                Log.d(TAG, "recvPacket() - exception");
                e.printStackTrace();
            }
            if (0 == m_recvSize) {
                if (m_recvedSize == m_pktSize) {
                    m_netStage = NETSTAGE_PROC;
                } else {
                    m_netStage = NETSTAGE_HEAD;
                    m_recvSize = SZ_HEAD;
                    m_recvedSize = 0;
                }
            }
        } else if (0 == m_recvSize) {
            m_netStage = NETSTAGE_PROC;
        } else {
            m_netStage = NETSTAGE_HEAD;
            m_recvSize = SZ_HEAD;
            m_recvedSize = 0;
            Log.d(TAG, "Error : recvSize negative");
        }
    }

    protected void recvProc() {
        switch (m_recvCmd) {
            case PKTID_REPLY_LOGIN:
                Log.d(TAG, "procConn");
                procConn();
                m_ConnectStatus = 0;
                reqMultiStream();
                reqEncodedChannelTitle();
                reqDVRInfo();
                break;
            case PKTID_REPLY_VIDEO_OPEN:                        ///< Video Open Reply(Packet ID Only)
                procVideoOpen();
                break;
            case PKTID_REPLY_ENCODED_CHANNEL_TITLE:            ///< Video Title Reply(Packet ID Only)
                Log.d(TAG, "procEncodedChannelTitle");
                procEncodedChannelTitle();
                break;
            case PKTID_REPLY_VIDEO_PAUSE_RESUME:
                procVideoPauseResume();
                break;
            case PKTID_REPLY_STREAM:
                procStream();
                return;
            case PKTID_REPLY_GET_RELAY_STATUS:
                procGetAlarm();
                break;
            case PKTID_REPLY_SET_RELAY_STATUS:
                procSetAlarm();
                break;
            case PKTID_REPLY_REC_INFO:
                procPlaybackInfo();
                break;
            case PKTID_REPLY_PLAY_FAST: {
                int ch = m_abtRecvBuf[0];
                Log.d(TAG, "PKTID_REPLY_PLAY_FAST Ch = " + ch);
                if (null != m_QueueDecodeVideo) {
                    m_QueueDecodeVideo.VideoBufClearCh(ch);
                }
                if (m_ThreadDecAudio != null) {
                    m_ThreadDecAudio.AudioBufClear();
                }
                break;
            }
            case PKTID_REPLY_PLAY_NOR: {
                int ch = m_abtRecvBuf[0];
                Log.d(TAG, "PKTID_REPLY_PLAY_NOR Ch = " + ch);
                if (null != m_QueueDecodeVideo) {
                    m_QueueDecodeVideo.VideoBufClearCh(ch);
                }
                if (m_ThreadDecAudio != null) {
                    m_ThreadDecAudio.AudioBufClear();
                }
                break;
            }
            case PKTID_REPLY_DVR_INFO_EX:
                Log.d(TAG, "procDVRInfo");
                procDVRInfo();
                break;
            case PKTID_REPLY_VIDEO_CLOSE:
                procVideoClose();
                break;
            case PKTID_REPLY_TWOWAY_AUDIO:
                procTwoWayAudio();
                break;
            case PKTID_REPLY_ALIVE:
                procAliveSignal();
                break;
            case PKTID_REPLY_MTLSTRM:
                Log.d(TAG, "procMultiStream");
                procMultiStream();
                break;
            case PKTID_RSP_SYNC_STREAM_OPEN:
                procSyncStreamOpen();
                break;
            case PKTID_RSP_SYNC_STREAM_CLOSE:
                procSyncStreamClose();
                break;
            case PKTID_RSP_SYNC_TRANS_CONTROL:
                procSyncTransControl();
                break;
        }

        m_netStage = NETSTAGE_HEAD;
        m_recvSize = SZ_HEAD;
        m_recvedSize = 0;
    }

    protected void procGetAlarm() {
        m_dwRelayMsk = m_abtRecvBuf[1];
        Message msg = Message.obtain(m_handler, ManagerNetwork.NETMSG_STATUS_RELAY,
                m_NetworkManager.getDeviceID(),
                (int) m_dwRelayMsk);
        m_handler.sendMessage(msg);
    }

    protected void procSetAlarm() {
        m_iAliveCheckCount = 8;
    }

    protected void procTwoWayAudio() {
        int status = 0;

        if (m_bStartTwowayAudio) {
            status = 1;    // start answer
        } else {
            status = 2;    // stop answer
        }

        Message msg = Message.obtain(m_handler, ManagerNetwork.NETMSG_TWOWAYAUDIO, status, 0);
        m_handler.sendMessage(msg);
    }

    protected void procConn() {
        //Sign
        m_srcFileEndMsk = 0;
        m_iMaxCnt = (
                ((m_abtRecvBuf[0] & 0xFF) << 8) |
                        ((m_abtRecvBuf[1] & 0xFF))
        );
        m_devType = m_abtRecvBuf[2];
        m_connCamMsk = (
                ((m_abtRecvBuf[3] & 0xFF) << 24) |
                        ((m_abtRecvBuf[4] & 0xFF) << 16) |
                        ((m_abtRecvBuf[5] & 0xFF) << 8) |
                        ((m_abtRecvBuf[6] & 0xFF))
        );
        m_recCamMsk = (
                ((m_abtRecvBuf[7] & 0xFF) << 24) |
                        ((m_abtRecvBuf[8] & 0xFF) << 16) |
                        ((m_abtRecvBuf[9] & 0xFF) << 8) |
                        ((m_abtRecvBuf[10] & 0xFF))
        );
        m_cvtCamMsk = (
                ((m_abtRecvBuf[11] & 0xFF) << 24) |
                        ((m_abtRecvBuf[12] & 0xFF) << 16) |
                        ((m_abtRecvBuf[13] & 0xFF) << 8) |
                        ((m_abtRecvBuf[14] & 0xFF))
        );
        m_permitMsk = (
                ((m_abtRecvBuf[15] & 0xFF) << 24) |
                        ((m_abtRecvBuf[16] & 0xFF) << 16) |
                        ((m_abtRecvBuf[17] & 0xFF) << 8) |
                        ((m_abtRecvBuf[18] & 0xFF))
        );
        // Set System Menu Permission
        m_dwPermissionUser = 2;

        if ((m_permitMsk & USER_PERMIT_SEARCH) > 0) {
            m_dwPermissionUser |= 8;
        }

        if ((m_permitMsk & USER_PERMIT_PTZ) > 0) {
            m_dwPermissionUser |= 0x20;
        }

        //Multi View Setup
        m_lProtectSigMsk = 0;
        int offset = 0;
        for (int i = 31; i >= 0; i--) {
            if (((m_cvtCamMsk >> i) & 0x01) != 0) {
                m_lProtectSigMsk |= (1 << offset);
            }
            offset++;
        }
        //NVR connected video CH setup
        m_lVideoSigMsk = 0;
        offset = 0;
        for (int i = 31; i >= 0; i--) {
            if (((m_connCamMsk >> i) & 0x01) != 0) {
                m_lVideoSigMsk |= (1 << offset);
            }
            offset++;
        }

        offset = 19;
        //Camera Max Count
        for (int idx = 0; idx < MAX_CAM_CNT; idx++) {
            m_aptzAct[idx] = (
                    ((m_abtRecvBuf[offset] & 0xff) << 24) |
                            ((m_abtRecvBuf[offset + 1] & 0xff) << 16) |
                            ((m_abtRecvBuf[offset + 2] & 0xff) << 8) |
                            ((m_abtRecvBuf[offset + 3] & 0xff))
            );

            m_aptzActEx[idx] = (
                    ((m_abtRecvBuf[offset + 4] & 0xff) << 24) |
                            ((m_abtRecvBuf[offset + 5] & 0xff) << 16) |
                            ((m_abtRecvBuf[offset + 6] & 0xff) << 8) |
                            ((m_abtRecvBuf[offset + 7] & 0xff))
            );

            m_aptzSen[idx] = m_abtRecvBuf[offset + 8];
            m_aptzAlm[idx] = m_abtRecvBuf[offset + 9];

            offset += 10;
        }

        m_NetworkManager.setDispTime(0, 0, 0, 0, 0, 0);

        if (m_iConnectMode == 1)
            reqGetAlarm();
    }

    public boolean procStream() {
        int ch = m_abtRecvBuf[0];
        int type = m_abtRecvBuf[1];
        if (ch < 0 || ch >= MAX_CH_CNT) {
            Log.d(TAG, "procStream() - channel out of range : " + ch);
            m_netStage = NETSTAGE_HEAD;
            m_recvSize = SZ_HEAD;
            m_recvedSize = 0;
            return true;
        }
        switch (type) {
            case 0:    // stream header
                setStreamHeader(ch);
                break;
            case 1:    // stream data
                if (m_isPlayBack) {
                    if (0 == m_lWaitTransStream && 0 == m_lWaitOpentream && 0 == m_lWaitCloseStream) {
                        return checkStream(ch);
                    }
                } else {
                    checkStream(ch);
                }
                break;
        }


        m_netStage = NETSTAGE_HEAD;
        m_recvSize = SZ_HEAD;
        m_recvedSize = 0;
        return true;
    }

    public boolean procSyncStreamOpen() {
        m_lWaitOpentream = 0;

        if (null != m_QueueDecodeVideo) {
            m_QueueDecodeVideo.VideoBufClear();
        }

        if (m_ThreadDecAudio != null) {
            m_ThreadDecAudio.AudioBufClear();
        }

        int protocolVer = m_abtRecvBuf[0];
        int camCnt = ((m_abtRecvBuf[1] & 0xFF) << 24) | ((m_abtRecvBuf[2] & 0xFF) << 16) | ((m_abtRecvBuf[3] & 0xFF) << 8) | (m_abtRecvBuf[4] & 0xFF);
        int camNo, idx, result;
        m_lCameraMaskOpened = 0;
        idx = 5;
        for (int i = 0; i < camCnt; i++) {
            camNo = m_abtRecvBuf[idx];
            idx++;

            result = ((m_abtRecvBuf[idx + 0] & 0xFF) << 24) | ((m_abtRecvBuf[idx + 1] & 0xFF) << 16) | ((m_abtRecvBuf[idx + 2] & 0xFF) << 8) | (m_abtRecvBuf[idx + 3] & 0xFF);
            if (1 == result)
                m_lCameraMaskOpened |= (1L << camNo);
            idx += 4;

            Log.d(TAG, "procSyncStreamOpen() - ch = " + camNo + " Result = " + result);
        }

        Log.d(TAG, "procSyncStreamOpen()");

        return true;
    }

    public boolean procSyncTransControl() {
        m_lWaitTransStream = 0;

        if (null != m_QueueDecodeVideo) {
            m_QueueDecodeVideo.VideoBufClear();
        }

        if (m_ThreadDecAudio != null) {
            m_ThreadDecAudio.AudioBufClear();
        }

        int protocolVer = m_abtRecvBuf[0];
        int camCnt = ((m_abtRecvBuf[1] & 0xFF) << 24) | ((m_abtRecvBuf[2] & 0xFF) << 16) | ((m_abtRecvBuf[3] & 0xFF) << 8) | (m_abtRecvBuf[4] & 0xFF);
        int camNo, idx, result;
        m_lCameraMaskOpened = 0;
        idx = 5;
        for (int i = 0; i < camCnt; i++) {
            camNo = m_abtRecvBuf[idx];
            idx++;

            result = ((m_abtRecvBuf[idx + 0] & 0xFF) << 24) | ((m_abtRecvBuf[idx + 1] & 0xFF) << 16) | ((m_abtRecvBuf[idx + 2] & 0xFF) << 8) | (m_abtRecvBuf[idx + 3] & 0xFF);
            if (1 == result)
                m_lCameraMaskOpened |= (1L << camNo);
            idx += 4;

            int currTime = ((m_abtRecvBuf[idx + 0] & 0xFF) << 24) | ((m_abtRecvBuf[idx + 1] & 0xFF) << 16) | ((m_abtRecvBuf[idx + 2] & 0xFF) << 8) | (m_abtRecvBuf[idx + 3] & 0xFF);
            idx += 4;

            idx += 16;
            Log.d(TAG, "procSyncTransControl() - ch = " + camNo + " Result = " + result + " Timestamp = " + currTime);
        }

        Log.d(TAG, "procSyncTransControl()");

        return true;
    }

    public boolean procSyncStreamClose() {
        m_lWaitCloseStream = 0;

        if (null != m_QueueDecodeVideo) {
            m_QueueDecodeVideo.VideoBufClear();
        }

        if (m_ThreadDecAudio != null) {
            m_ThreadDecAudio.AudioBufClear();
        }

        byte protocolVer = m_abtRecvBuf[0];
        byte result0 = m_abtRecvBuf[1];
        byte result1 = m_abtRecvBuf[2];
        byte result2 = m_abtRecvBuf[3];
        byte camCnt = m_abtRecvBuf[4];

        Log.d(TAG, "procSyncStreamClose() ");
        return true;
    }

    void SendSyncStreamOpen(boolean isMainStrm, long camMask, long startGMT, int pbDirection) {
        if (m_QueueDecodeVideo != null) {
            m_QueueDecodeVideo.VideoBufClear();
        }

        if (m_ThreadDecAudio != null) {
            m_ThreadDecAudio.RequestBufClear();
        }

        if (m_sendStrm != null) {
            int camCnt = 0;
            for (int idx = 0; idx < m_iMaxCnt; idx++) {
                if (0 != (camMask & (1L << idx))) {
                    camCnt++;
                }
            }

            int length = camCnt + 18;
            byte[] snd = new byte[SZ_HEAD + SZ_SYNC_STREAM_OPEN];

            int i = 0;
            //Protocol Header
            snd[i++] = (byte) 0x0C;
            snd[i++] = (byte) 0x00;
            snd[i++] = (byte) 0x00;
            snd[i++] = (byte) 0x02;
            //Protocol Value
            snd[i++] = (byte) 0x00;
            snd[i++] = (byte) 0x00;
            snd[i++] = (byte) 0x00;
            snd[i++] = (byte) 0x01;
            //Packet Size
            snd[i++] = (byte) ((length >> 24) & 0xff);
            snd[i++] = (byte) ((length >> 16) & 0xff);
            snd[i++] = (byte) ((length >> 8) & 0xff);
            snd[i++] = (byte) ((length) & 0xff);

            //Protocol Version(Custom) 0 ~ 0xff(4b:MAIN version, 4b Minor version)
            snd[i++] = m_btSyncVersion;
            //Reserved
            snd[i++] = 0;
            snd[i++] = 0;
            //Stream Playback Cmd
            if (true == isMainStrm)
                snd[i++] = 1;
            else
                snd[i++] = 11;

            //Playback Time (sec)
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(startGMT);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            int sec = calendar.get(Calendar.SECOND);
            int date = year * 10000 + month * 100 + day;
            int time = hour * 10000 + min * 100 + sec;

            snd[i++] = (byte) ((date >> 24) & 0xff);
            snd[i++] = (byte) ((date >> 16) & 0xff);
            snd[i++] = (byte) ((date >> 8) & 0xff);
            snd[i++] = (byte) ((date) & 0xff);

            snd[i++] = (byte) ((time >> 24) & 0xff);
            snd[i++] = (byte) ((time >> 16) & 0xff);
            snd[i++] = (byte) ((time >> 8) & 0xff);
            snd[i++] = (byte) ((time) & 0xff);

            //Reserved
            snd[i++] = 0;
            //Playback Direction
            snd[i++] = (byte) pbDirection;

            //Channel Count
            snd[i++] = (byte) ((camCnt >> 24) & 0xff);
            snd[i++] = (byte) ((camCnt >> 16) & 0xff);
            snd[i++] = (byte) ((camCnt >> 8) & 0xff);
            snd[i++] = (byte) ((camCnt) & 0xff);
            //Channel Values
            for (int idx = 0; idx < m_iMaxCnt; idx++) {
                if (0 != (camMask & (1L << idx))) {
                    snd[i++] = (byte) idx;
                }
            }

            try {
                m_lWaitOpentream |= 1L;
                m_sendStrm.write(snd, 0, SZ_HEAD + length);
                Log.d(TAG, "SendSyncStreamOpen() " + date + " " + time + " Direction = " + pbDirection + " GotoTime = " + startGMT);
            } catch (IOException e) {
                Log.d(TAG, "SendSyncStreamOpen() - exception");
                Message msg = Message.obtain(m_handler_err, 10, 103, 0);
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    void SendSyncTransControl(boolean isMainStrm, long camMask, long startGMT) {
        if (m_QueueDecodeVideo != null) {
            m_QueueDecodeVideo.VideoBufClear();
        }

        if (m_ThreadDecAudio != null) {
            m_ThreadDecAudio.RequestBufClear();
        }

        if (m_sendStrm != null) {
            int camCnt = 0;
            for (int idx = 0; idx < m_iMaxCnt; idx++) {
                if (0 != (camMask & (1L << idx)))
                    camCnt++;
            }

            //Channel Count + Channel Values
            int length = camCnt * 2 + 38;
            byte[] snd = new byte[SZ_HEAD + SZ_SYNC_TRANS_CONTROL];

            int i = 0;
            //Protocol Header
            snd[i++] = 0x0C;
            snd[i++] = (byte) 0xA0;
            snd[i++] = 0x00;
            snd[i++] = 0x0C;
            //Protocol Value
            snd[i++] = 0x00;
            snd[i++] = 0x00;
            snd[i++] = 0x00;
            snd[i++] = 0x01;
            //Packet Size
            snd[i++] = (byte) ((length >> 24) & 0xff);
            snd[i++] = (byte) ((length >> 16) & 0xff);
            snd[i++] = (byte) ((length >> 8) & 0xff);
            snd[i++] = (byte) ((length) & 0xff);


            //Protocol Version(Custom) 0 ~ 0xff(4b:MAIN version, 4b Minor version)
            snd[i++] = m_btSyncVersion;
            //Request Time (sec)
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(startGMT);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            int sec = calendar.get(Calendar.SECOND);
            int date = year * 10000 + month * 100 + day;
            int time = hour * 10000 + min * 100 + sec;

            snd[i++] = (byte) ((date >> 24) & 0xff);
            snd[i++] = (byte) ((date >> 16) & 0xff);
            snd[i++] = (byte) ((date >> 8) & 0xff);
            snd[i++] = (byte) ((date) & 0xff);

            snd[i++] = (byte) ((time >> 24) & 0xff);
            snd[i++] = (byte) ((time >> 16) & 0xff);
            snd[i++] = (byte) ((time >> 8) & 0xff);
            snd[i++] = (byte) ((time) & 0xff);

            //Stream Playback Cmd
            snd[i++] = 0;
            //Reserved
            snd[i++] = 0;


            //Direction, Playback mode
            if ((4 == m_pbCmd) || (9 == m_pbCmd)) {
                snd[i++] = 1;
                snd[i++] = 0;
                if (1 < m_ipbSpeed) {
                    snd[i - 1] = 1;
                }
            } else {
                snd[i++] = 0;
                snd[i++] = 1;
            }
            //Speed Index
            int playSpeed = 0;
            if (0 < snd[i - 1]) {
                if (5 <= m_ipbSpeed) {
                    playSpeed = 8;
                } else if (4 <= m_ipbSpeed) {
                    playSpeed = 4;
                } else if (3 <= m_ipbSpeed) {
                    playSpeed = 2;
                }
            }

            snd[i++] = (byte) ((playSpeed >> 24) & 0xff);
            snd[i++] = (byte) ((playSpeed >> 16) & 0xff);
            snd[i++] = (byte) ((playSpeed >> 8) & 0xff);
            snd[i++] = (byte) ((playSpeed) & 0xff);


            //Start Stream Index
            snd[i++] = 1;
            //Reserved
            i += 16;
            //Channel Count
            snd[i++] = (byte) ((camCnt >> 24) & 0xff);
            snd[i++] = (byte) ((camCnt >> 16) & 0xff);
            snd[i++] = (byte) ((camCnt >> 8) & 0xff);
            snd[i++] = (byte) ((camCnt) & 0xff);

            //Channel Values, then stream types
            int j = 0;
            for (int ch = 0; ch < m_iMaxCnt; ch++) {
                if (0 != (camMask & (1L << ch))) {
                    snd[i + j] = (byte) ch;
                    if (true == isMainStrm)
                        snd[i + camCnt + j] = 1;
                    else
                        snd[i + camCnt + j] = 11;
                    j++;
                }
            }

            try {
                m_lWaitTransStream |= 1L;
                m_sendStrm.write(snd, 0, SZ_HEAD + length);
                Log.d(TAG, "SendSyncTransControl() ");
            } catch (IOException e) {
                Log.d(TAG, "SendSyncTransControl() - exception");
                Message msg = Message.obtain(m_handler_err, 10, 103, 0);
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    void SendSyncStreamClose(long camMask) {
        if (m_QueueDecodeVideo != null) {
            m_QueueDecodeVideo.VideoBufClear();
        }

        if (m_ThreadDecAudio != null) {
            m_ThreadDecAudio.RequestBufClear();
        }

        if (m_sendStrm != null) {
            int camCnt = 0;
            for (int idx = 0; idx < m_iMaxCnt; idx++) {
                if (0 != (camMask & (1L << idx)))
                    camCnt++;
            }

            int length = camCnt + 5;
            byte[] snd = new byte[SZ_HEAD + SZ_SYNC_STREAM_CLOSE];

            int i = 0;
            //Protocol Header
            snd[i++] = 0x0C;
            snd[i++] = 0x09;
            snd[i++] = 0x00;
            snd[i++] = 0x00;
            //Protocol Value
            snd[i++] = 0x00;
            snd[i++] = 0x00;
            snd[i++] = 0x00;
            snd[i++] = 0x01;
            //Packet Size
            snd[i++] = (byte) ((length >> 24) & 0xff);
            snd[i++] = (byte) ((length >> 16) & 0xff);
            snd[i++] = (byte) ((length >> 8) & 0xff);
            snd[i++] = (byte) ((length) & 0xff);

            //Protocol Version(Custom) 0 ~ 0xff(4b:MAIN version, 4b Minor version)
            snd[i++] = m_btSyncVersion;

            //Channel Count
            snd[i++] = (byte) ((camCnt >> 24) & 0xff);
            snd[i++] = (byte) ((camCnt >> 16) & 0xff);
            snd[i++] = (byte) ((camCnt >> 8) & 0xff);
            snd[i++] = (byte) ((camCnt) & 0xff);

            //Channel Values
            int j = 0;
            for (int ch = 0; ch < m_iMaxCnt; ch++) {
                if (0 != (camMask & (1L << ch))) {
                    snd[i + j] = (byte) ch;
                    j++;
                }
            }

            try {
                m_lWaitCloseStream |= 1L;
                m_sendStrm.write(snd, 0, SZ_HEAD + length);
                Log.d(TAG, "SendSyncStreamClose() ");
            } catch (IOException e) {
                Log.d(TAG, "SendSyncStreamClose() - exception");
                Message msg = Message.obtain(m_handler_err, 10, 103, 0);
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    protected char GetVideoCodecType(int ch) {
        char ret = (char) CodecType.STRM_H264.ordinal();
        int[] h265Guid = new int[]{
                -1017141118,
                1235234594
        };

        if ((h265Guid[0] == m_astrmHd[ch].dbVideoGUIDData1) ||
                (h265Guid[1] == m_astrmHd[ch].dbVideoGUIDData1)) {
            ret = (char) CodecType.STRM_H265.ordinal();
        }
        return ret;
    }

    protected char GetAudioCodecType(int ch) {
        char ret = (char) 0x00;
        if (939277361 == m_astrmHd[ch].dbAudioGUIDData1) {
            ret = (char) 1;
        } else if (-95929316 == m_astrmHd[ch].dbAudioGUIDData1) {
            ret = (char) 2;
        } else if (-777670083 == m_astrmHd[ch].dbAudioGUIDData1) {
            ret = (char) 3;
        } else if (178775989 == m_astrmHd[ch].dbAudioGUIDData1) {
            ret = (char) 6;
        } else if (1078744988 == m_astrmHd[ch].dbAudioGUIDData1) {
            ret = (char) 7;
        }
        return ret;
    }

    protected void setStreamHeader(int ch) {
        int offset;
        offset = (
                ((m_abtRecvBuf[37] & 0xFF) << 24) |
                        ((m_abtRecvBuf[36] & 0xFF) << 16) |
                        ((m_abtRecvBuf[35] & 0xFF) << 8) |
                        (m_abtRecvBuf[34] & 0xFF));

        int totalsize = (
                ((m_abtRecvBuf[41] & 0xFF) << 24) |
                        ((m_abtRecvBuf[40] & 0xFF) << 16) |
                        ((m_abtRecvBuf[39] & 0xFF) << 8) |
                        (m_abtRecvBuf[38] & 0xFF));

        int size = 0;
        int ret = 0;
        switch (offset) {
            case SSF_ID_GB:
                offset = 34 + 8;
                while (totalsize > ret) {
                    offset += size;
                    int objectID = 0;
                    objectID = (
                            ((m_abtRecvBuf[offset + 3] & 0xFF) << 24) |
                                    ((m_abtRecvBuf[offset + 2] & 0xFF) << 16) |
                                    ((m_abtRecvBuf[offset + 1] & 0xFF) << 8) |
                                    (m_abtRecvBuf[offset] & 0xFF));
                    size = (
                            ((m_abtRecvBuf[offset + 7] & 0xFF) << 24) |
                                    ((m_abtRecvBuf[offset + 6] & 0xFF) << 16) |
                                    ((m_abtRecvBuf[offset + 5] & 0xFF) << 8) |
                                    (m_abtRecvBuf[offset + 4] & 0xFF));
                    ret += size;

                    switch (objectID) {
                        case SSF_ID_FILE:
                            m_astrmHd[ch].wGmtBias = (short) (
                                    ((m_abtRecvBuf[offset + 18] & 0xff) << 8) |
                                            ((m_abtRecvBuf[offset + 17] & 0xff)));
                            m_astrmHd[ch].wYear = (short) (
                                    ((m_abtRecvBuf[offset + 20] & 0xff) << 8) |
                                            ((m_abtRecvBuf[offset + 19] & 0xff)));
                            m_astrmHd[ch].btMonth = (byte) (m_abtRecvBuf[offset + 21] & 0xff);
                            m_astrmHd[ch].btDay = (byte) (m_abtRecvBuf[offset + 22] & 0xff);
                            m_astrmHd[ch].btHour = (byte) (m_abtRecvBuf[offset + 23] & 0xff);
                            m_astrmHd[ch].btMin = (byte) (m_abtRecvBuf[offset + 24] & 0xff);
                            m_astrmHd[ch].btSec = (byte) (m_abtRecvBuf[offset + 25] & 0xff);
                            m_astrmHd[ch].btFlag = (byte) (m_abtRecvBuf[offset + 26] & 0xff);
                            m_astrmHd[ch].wDstBias = (short) (
                                    ((m_abtRecvBuf[offset + 28] & 0xff) << 8) |
                                            ((m_abtRecvBuf[offset + 27] & 0xff)));

                            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                            calendar.set(m_astrmHd[ch].wYear, m_astrmHd[ch].btMonth - 1, m_astrmHd[ch].btDay, m_astrmHd[ch].btHour, m_astrmHd[ch].btMin, m_astrmHd[ch].btSec);
                            m_astrmHd[ch].lSrcTime = (calendar.getTimeInMillis() / 1000) * 1000;
                            break;
                        case SSF_ID_VIDEO:
                            //Video GUID
                            m_astrmHd[ch].dbVideoGUIDData1 = (
                                    ((m_abtRecvBuf[offset + 11] & 0xff) << 24) |
                                            ((m_abtRecvBuf[offset + 10] & 0xff) << 16) |
                                            ((m_abtRecvBuf[offset + 9] & 0xff) << 8) |
                                            ((m_abtRecvBuf[offset + 8] & 0xff))
                            );
                            m_astrmHd[ch].sVideoGUIDData2 = (short) (
                                    ((m_abtRecvBuf[offset + 12] & 0xff) << 0) |
                                            ((m_abtRecvBuf[offset + 13] & 0xff) << 8));
                            m_astrmHd[ch].sVideoGUIDData3 = (short) (
                                    ((m_abtRecvBuf[offset + 14] & 0xff) << 0) |
                                            ((m_abtRecvBuf[offset + 15] & 0xff) << 8));
                            m_astrmHd[ch].abtVideoGUIDData4[0] = (byte) (m_abtRecvBuf[offset + 16]);
                            m_astrmHd[ch].abtVideoGUIDData4[1] = (byte) (m_abtRecvBuf[offset + 17]);
                            m_astrmHd[ch].abtVideoGUIDData4[2] = (byte) (m_abtRecvBuf[offset + 18]);
                            m_astrmHd[ch].abtVideoGUIDData4[3] = (byte) (m_abtRecvBuf[offset + 19]);
                            m_astrmHd[ch].abtVideoGUIDData4[4] = (byte) (m_abtRecvBuf[offset + 20]);
                            m_astrmHd[ch].abtVideoGUIDData4[5] = (byte) (m_abtRecvBuf[offset + 21]);
                            m_astrmHd[ch].abtVideoGUIDData4[6] = (byte) (m_abtRecvBuf[offset + 22]);
                            m_astrmHd[ch].abtVideoGUIDData4[7] = (byte) (m_abtRecvBuf[offset + 23]);
                            m_astrmHd[ch].VideoNum = (byte) (m_abtRecvBuf[offset + 24] & 0xff);
                            m_astrmHd[ch].VideoIntlFrm = (byte) (m_abtRecvBuf[offset + 25] & 0xff);
                            m_astrmHd[ch].VideoWidth = (
                                    ((m_abtRecvBuf[offset + 27] & 0xff) << 8) |
                                            ((m_abtRecvBuf[offset + 26] & 0xff))
                            );
                            m_astrmHd[ch].VideoHeight = (
                                    ((m_abtRecvBuf[offset + 29] & 0xff) << 8) |
                                            ((m_abtRecvBuf[offset + 28] & 0xff))
                            );
                            m_astrmHd[ch].btVideoCodecType = GetVideoCodecType(ch);
                            break;
                        case SSF_ID_AUDIO:
                            //Audio GUID
                            m_astrmHd[ch].dbAudioGUIDData1 = (
                                    ((m_abtRecvBuf[offset + 11] & 0xff) << 24) |
                                            ((m_abtRecvBuf[offset + 10] & 0xff) << 16) |
                                            ((m_abtRecvBuf[offset + 9] & 0xff) << 8) |
                                            ((m_abtRecvBuf[offset + 8] & 0xff))
                            );
                            m_astrmHd[ch].sAudioGUIDData2 = (short) (
                                    ((m_abtRecvBuf[offset + 12] & 0xff) << 0) |
                                            ((m_abtRecvBuf[offset + 13] & 0xff) << 8));
                            m_astrmHd[ch].sAudioGUIDData3 = (short) (
                                    ((m_abtRecvBuf[offset + 14] & 0xff) << 0) |
                                            ((m_abtRecvBuf[offset + 15] & 0xff) << 8));
                            m_astrmHd[ch].abtAudioGUIDData4[0] = (byte) (m_abtRecvBuf[offset + 16]);
                            m_astrmHd[ch].abtAudioGUIDData4[1] = (byte) (m_abtRecvBuf[offset + 17]);
                            m_astrmHd[ch].abtAudioGUIDData4[2] = (byte) (m_abtRecvBuf[offset + 18]);
                            m_astrmHd[ch].abtAudioGUIDData4[3] = (byte) (m_abtRecvBuf[offset + 19]);
                            m_astrmHd[ch].abtAudioGUIDData4[4] = (byte) (m_abtRecvBuf[offset + 20]);
                            m_astrmHd[ch].abtAudioGUIDData4[5] = (byte) (m_abtRecvBuf[offset + 21]);
                            m_astrmHd[ch].abtAudioGUIDData4[6] = (byte) (m_abtRecvBuf[offset + 22]);
                            m_astrmHd[ch].abtAudioGUIDData4[7] = (byte) (m_abtRecvBuf[offset + 23]);
                            m_astrmHd[ch].AudioNum = (byte) (m_abtRecvBuf[offset + 24] & 0xff);
                            m_astrmHd[ch].AudioSmpRate = (
                                    ((m_abtRecvBuf[offset + 26] & 0xff) << 8) |
                                            ((m_abtRecvBuf[offset + 25] & 0xff))
                            );
                            m_astrmHd[ch].AudioSmpSize = (byte) (m_abtRecvBuf[offset + 27] & 0xff);
                            m_astrmHd[ch].AudioCh = (byte) (m_abtRecvBuf[offset + 28] & 0xff);
                            m_astrmHd[ch].btAudioCodecType = GetAudioCodecType(ch);
                            break;
                        case SSF_ID_IFRM:
                        case SSF_ID_EVT:
                        case SSF_ID_DATA:
                            break;
                        default:
                            Log.d(TAG, "known object");
                            break;
                    }

                    try {
                        Thread.sleep(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (2 == m_iConnectMode) {
                    if (0 < m_aListVODCommand[ch].GetBuf().size()) {
                        SendCommandPause(ch);
                        if (null != m_QueueDecodeVideo) {
                            m_QueueDecodeVideo.VideoBufClearCh(ch);
                        }
                        if (m_ThreadDecAudio != null) {
                            m_ThreadDecAudio.RequestBufClear();
                        }
                    }
                }
                break;
        }

        m_netStage = NETSTAGE_HEAD;
        m_recvSize = SZ_HEAD;
        m_recvedSize = 0;
    }

    protected boolean checkStream(int ch) {
        int frameSize = (
                ((m_abtRecvBuf[5] & 0xFF) << 24) |
                        ((m_abtRecvBuf[4] & 0xFF) << 16) |
                        ((m_abtRecvBuf[3] & 0xFF) << 8) |
                        ((m_abtRecvBuf[2] & 0xFF))
        );

        boolean ext = false;
        if (0 != (m_abtRecvBuf[6] & 0x40))
            ext = true;
        byte fno = (byte) (m_abtRecvBuf[6] & 0x0F);

        int time = (
                ((m_abtRecvBuf[10] & 0xFF) << 24) |
                        ((m_abtRecvBuf[9] & 0xFF) << 16) |
                        ((m_abtRecvBuf[8] & 0xFF) << 8) |
                        ((m_abtRecvBuf[7] & 0xFF))
        );

        int offset;
        int size;

        if (true == ext) {
            offset = 11 + 5;
        } else {
            offset = 11;
        }

        byte btStType = m_abtRecvBuf[offset];
        if (m_iConnectMode == 1) {
            if (0 == (m_lVideoSigMsk & (1L << ch)) || (0 < (m_lProtectSigMsk & (1L << ch)))) {
                m_netStage = NETSTAGE_HEAD;
                m_recvSize = SZ_HEAD;
                m_recvedSize = 0;
                return true;
            }
        } else if (this.m_iConnectMode == 2) {
            if (0 < (m_lProtectSigMsk & (1L << ch))) {
                m_netStage = NETSTAGE_HEAD;
                m_recvSize = SZ_HEAD;
                m_recvedSize = 0;
                return true;
            }
        }

        if (btStType == 0) {
            offset += 1;
            offset += 1 + m_abtRecvBuf[offset];
            size = m_recvedSize - offset;

            if ((m_astrmHd[ch].VideoNum == fno))
            {
                byte vop_type = (byte) VOPType.VOP_TYPE_P.ordinal();
                if (0 != (m_abtRecvBuf[6] & 0x80))
                    vop_type = (byte) VOPType.VOP_TYPE_I.ordinal();

                if (size != frameSize - (offset - 2))
                    Log.d(TAG, "not matching video size");

                if (ReceivedVideo(ch, offset, size, time, vop_type) == false) {
                    return false;
                }


                m_netStage = NETSTAGE_HEAD;
                m_recvSize = SZ_HEAD;
                m_recvedSize = 0;
            } else if (m_astrmHd[ch].AudioNum == fno)
            {
                if (m_isAudioOn) {
                    if (ReceivedAudio(ch, offset, size)) {
                        m_netStage = NETSTAGE_HEAD;
                        m_recvSize = SZ_HEAD;
                        m_recvedSize = 0;
                    }
                } else {
                    m_netStage = NETSTAGE_HEAD;
                    m_recvSize = SZ_HEAD;
                    m_recvedSize = 0;
                }
            } else {
                Log.d(TAG, "Received Data Ch = " + ch);

                m_netStage = NETSTAGE_HEAD;
                m_recvSize = SZ_HEAD;
                m_recvedSize = 0;
            }
        } else {
            offset += 3;    //frmType, airIdx, airSize
            int nAd = (
                    ((m_abtRecvBuf[offset + 1] & 0xff) << 8) |
                            ((m_abtRecvBuf[offset] & 0xff))
            );
            offset += 2;
            offset += nAd;
            int cAd = m_abtRecvBuf[offset];
            offset++;    //cAd
            offset += cAd;
            offset += m_abtRecvBuf[offset];    //tAd

            byte vop_type = (byte) VOPType.VOP_TYPE_P.ordinal();
            if (0 != (m_abtRecvBuf[6] & 0x80))
                vop_type = (byte) VOPType.VOP_TYPE_I.ordinal();

            size = m_recvedSize - offset;

            if ((m_astrmHd[ch].VideoNum == fno)) {
                if (!ReceivedVideo(ch, offset, size, time, vop_type)) {
                    return false;
                }
                m_netStage = NETSTAGE_HEAD;
                m_recvSize = SZ_HEAD;
                m_recvedSize = 0;
            } else if (m_astrmHd[ch].AudioNum == fno) {
                if (m_isAudioOn) {
                    if (ReceivedAudio(ch, offset, size)) {
                        m_netStage = NETSTAGE_HEAD;
                        m_recvSize = SZ_HEAD;
                        m_recvedSize = 0;
                    }
                } else {
                    m_netStage = NETSTAGE_HEAD;
                    m_recvSize = SZ_HEAD;
                    m_recvedSize = 0;
                }
            } else {
                m_netStage = NETSTAGE_HEAD;
                m_recvSize = SZ_HEAD;
                m_recvedSize = 0;
            }
        }

        return false;
    }

    protected boolean ReceivedVideo(int ch, int offset, int size, int time, byte vop_type) {
        if (null == m_QueueDecodeVideo)
            return false;
        // GOP counter: 0 on an I frame, +1 per frame after it
        m_astrmHd[ch].iFrmIdx = (vop_type == (byte) VOPType.VOP_TYPE_I.ordinal()) ? 0 : m_astrmHd[ch].iFrmIdx + 1;

        if (m_iConnectMode == 1) {
            if ((vop_type == (byte) (VOPType.VOP_TYPE_I.ordinal())))
                m_aisSkip[ch] = false;

            if (true == m_aisSkip[ch]) {
                Log.d(TAG, "Skip Received Video Ch = " + ch + " time = " + 0 + " Msec = " + time + " Msec = " + (int) (time % 1000));
            } else {
                if (m_abtQueueHeader == null) {
                    m_abtQueueHeader = new byte[32];
                }

                m_abtQueueHeader[0] = (byte) ch;
                m_abtQueueHeader[1] = (byte) m_iConnectMode;
                m_abtQueueHeader[2] = (byte) m_astrmHd[ch].btVideoCodecType;
                m_abtQueueHeader[3] = (byte) m_astrmHd[ch].iFrmIdx;
                m_abtQueueHeader[4] = vop_type;
                m_abtQueueHeader[5] = (byte) ((m_astrmHd[ch].VideoWidth >> 8) & 0xff);
                m_abtQueueHeader[6] = (byte) (m_astrmHd[ch].VideoWidth & 0xff);
                m_abtQueueHeader[7] = (byte) ((m_astrmHd[ch].VideoHeight >> 8) & 0xff);
                m_abtQueueHeader[8] = (byte) (m_astrmHd[ch].VideoHeight & 0xff);
                long vodsec = ((m_astrmHd[ch].lSrcTime + time) / 1000);
                m_abtQueueHeader[9] = (byte) ((vodsec >> 24) & 0xff);
                m_abtQueueHeader[10] = (byte) ((vodsec >> 16) & 0xff);
                m_abtQueueHeader[11] = (byte) ((vodsec >> 8) & 0xff);
                m_abtQueueHeader[12] = (byte) ((vodsec) & 0xff);
                int msec = time % 1000;
                m_abtQueueHeader[13] = (byte) ((msec >> 8) & 0xff);
                m_abtQueueHeader[14] = (byte) ((msec) & 0xff);

                boolean result = m_QueueDecodeVideo.setVideoBuf(m_abtQueueHeader, 32, m_abtRecvBuf, offset, size);
                if (result) {
                    m_iRecvFPS++;
                } else {
                    m_aisSkip[ch] = true;
                }
            }

            m_iRecvCurrTime = System.currentTimeMillis();

            if ((m_iRecvCurrTime / 1000) != (m_iRecvOldTime / 1000))
            {
                m_iRecvOldTime = m_iRecvCurrTime;
                m_iRecvFPS = 0;
            }
        } else if (0 != (m_lVideoChMsk & (1L << ch))) {
            // playback id play time
            if (null == m_abtQueueHeader) {
                m_abtQueueHeader = new byte[32];
            }

            long lFrameTime = m_astrmHd[ch].lSrcTime + time;

            // drop frames on the far side of the goto time
            if (1 == m_ipbDir) {
                if (m_lTimeStampGoto > lFrameTime)
                    return true;
            } else if (2 == m_ipbDir) {
                if (m_lTimeStampGoto < lFrameTime)
                    return true;
            }

            m_abtQueueHeader[0] = (byte) ch;
            m_abtQueueHeader[1] = (byte) m_iConnectMode;
            m_abtQueueHeader[2] = (byte) m_astrmHd[ch].btVideoCodecType;
            m_abtQueueHeader[3] = (byte) m_astrmHd[ch].iFrmIdx;
            m_abtQueueHeader[4] = vop_type;
            m_abtQueueHeader[5] = (byte) ((m_astrmHd[ch].VideoWidth >> 8) & 0xff);
            m_abtQueueHeader[6] = (byte) (m_astrmHd[ch].VideoWidth & 0xff);
            m_abtQueueHeader[7] = (byte) ((m_astrmHd[ch].VideoHeight >> 8) & 0xff);
            m_abtQueueHeader[8] = (byte) (m_astrmHd[ch].VideoHeight & 0xff);
            long vodsec = ((lFrameTime) / 1000);
            m_abtQueueHeader[9] = (byte) ((vodsec >> 24) & 0xff);
            m_abtQueueHeader[10] = (byte) ((vodsec >> 16) & 0xff);
            m_abtQueueHeader[11] = (byte) ((vodsec >> 8) & 0xff);
            m_abtQueueHeader[12] = (byte) ((vodsec) & 0xff);
            int msec = time % 1000;
            m_abtQueueHeader[13] = (byte) ((msec >> 8) & 0xff);
            m_abtQueueHeader[14] = (byte) ((msec) & 0xff);

            if (45 < m_QueueDecodeVideo.GetGravityCount(ch)) {
                if (false == ((0 < m_lWaitTransStream) || (0 < m_lWaitOpentream) || (0 < m_lWaitCloseStream))) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Log.d(TAG, "setQuit() - sleep exception");
                        e.printStackTrace();
                    }
                } else {
                    return true;
                }
                return false;
            }

            boolean result = queueVideoPB(offset, size);
            if (result) {
                m_iRecvFPS++;
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.setTimeInMillis(((vodsec) * 1000) + msec);
                Log.d(TAG, "Received Ch = " + ch + " " + calendar.get(Calendar.YEAR) + " " +
                        (calendar.get(Calendar.MONTH) + 1) + " " + calendar.get(Calendar.DAY_OF_MONTH) + " " +
                        calendar.get(Calendar.HOUR_OF_DAY) + " " + calendar.get(Calendar.MINUTE) + " " +
                        calendar.get(Calendar.SECOND) + " " + msec);

                m_iRecvCurrTime = System.currentTimeMillis();

                if ((m_iRecvCurrTime / 1000) != (m_iRecvOldTime / 1000))
                {
                    m_iRecvOldTime = m_iRecvCurrTime;
                    m_iRecvFPS = 0;
                }
            } else if (false == ((0 < m_lWaitTransStream) || (0 < m_lWaitOpentream) || (0 < m_lWaitCloseStream))) {
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    Log.d(TAG, "setQuit() - sleep exception");
                    e.printStackTrace();
                }
                return false;
            }
        }

        return true;
    }

    // queues one playback frame (header in m_abtQueueHeader) for the pop routine of the queue model
    protected boolean queueVideoPB(int offset, int size) {
        return m_QueueDecodeVideo.setVideoBufFocusPB(m_abtQueueHeader, 32, m_abtRecvBuf, offset, size);
    }

    public void SetDisplayTime(int ch, long receivedTime) {
        int year, month, day, hour, min, sec;

        if (0 == receivedTime)
            return;

        if (m_lRecvImageTime != receivedTime) {
            m_lRecvImageTime = receivedTime;

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(receivedTime);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            min = calendar.get(Calendar.MINUTE);
            sec = calendar.get(Calendar.SECOND);
            m_NetworkManager.setDispTime(year, month, day, hour, min, sec);
        }
    }

    @Override
    public void setImageSize(int width, int height) {
        m_iImgWidth = width;
        m_iImgHeight = height;
    }

    protected boolean ReceivedAudio(int ch, int offset, int size) {
        boolean result = true;

        if (m_btAudioCh == ch) {
            if (m_ThreadDecAudio == null) {
                if ('\u0006' == m_astrmHd[ch].btAudioCodecType) {
                    m_ThreadDecAudio = new ThreadAudioOut(5,
                            m_astrmHd[ch].AudioSmpRate * 10,
                            2,
                            0);
                } else if ('\u0002' == m_astrmHd[ch].btAudioCodecType) {
                    m_ThreadDecAudio = new ThreadAudioOut(9,
                            m_astrmHd[ch].AudioSmpRate * 10,
                            2,
                            ThreadAudioOut.E_ItfAdpcmModelHitron_ALaw);
                } else if ('\u0003' == m_astrmHd[ch].btAudioCodecType) {
                    m_ThreadDecAudio = new ThreadAudioOut(9,
                            m_astrmHd[ch].AudioSmpRate * 10,
                            2,
                            ThreadAudioOut.E_ItfAdpcmModelHitron_ULaw);
                }
                if (m_ThreadDecAudio == null) {
                    // unsupported audio codec, drop the data
                    return true;
                }
                m_ThreadDecAudio.setDelaySize(4096);
                m_ThreadDecAudio.start();
            }

            if ('\u0006' == m_astrmHd[ch].btAudioCodecType) {
                int remain = 0;
                int divisor = 14 * 12;
                remain = size / divisor;

                result = false;
                for (int i = 0; i < remain; i++) {
                    if (m_ThreadDecAudio.setAudioBuf(m_abtRecvBuf, i * divisor + offset, divisor)) {
                        result = true;
                    } else {
                        Log.d(TAG, "dec audio delay");
                    }
                }
            } else {
                if (!m_ThreadDecAudio.setAudioBuf(m_abtRecvBuf, offset, size)) {
                    Log.d(TAG, "dec audio delay");
                    result = false;
                }
            }
        }
        return result;
    }

    //-----------------------------------------------------------//
    // requests live video for every channel set in the mask
    protected void reqLiveVideo(boolean isMainStrm, long chMask) {
        if (m_sendStrm != null) {
            int length;
            int i;
            byte[] snd;

            try {
                m_iConnectMode = 1;
                length = 15;
                snd = new byte[length + SZ_HEAD];

                i = 0;
                //Protocol Header
                snd[i++] = 0x0A;
                snd[i++] = 0x00;
                snd[i++] = 0x00;
                snd[i++] = 0x02;
                //Protocol Value
                snd[i++] = 0x00;
                snd[i++] = 0x00;
                snd[i++] = 0x00;
                snd[i++] = 0x00;
                //Packet Size
                snd[i++] = 0x00;
                snd[i++] = 0x00;
                snd[i++] = 0x00;
                snd[i++] = 0x0F;

                //User Media
                snd[i++] = 0x00;
                snd[i++] = 0x01;
                //Stream Channel
                snd[i++] = 0x00;
                //Stream Type
                if (true == isMainStrm)
                    snd[i++] = 0x00;
                else
                    snd[i++] = 0x0A;
                //Fps
                snd[i++] = 0x00;
                //Protocol
                snd[i++] = 0x00;
                //Option
                snd[i++] = 0x00;
                //Option
                snd[i++] = 0x00;
                //Option
                snd[i++] = 0x00;
                //Option
                snd[i++] = 0x00;
                //Option
                snd[i++] = 0x00;
                //Option
                snd[i++] = 0x00;
                //Option
                snd[i++] = 0x00;

                //Reset Queue
                if (null != m_QueueDecodeVideo) {
                    m_QueueDecodeVideo.RequestBufClear();
                }

                if (m_ThreadDecAudio != null) {
                    m_ThreadDecAudio.RequestBufClear();
                }

                for (int ch = 0; ch < m_iMaxCnt; ch++) {
                    if (0 != (chMask & (1L << ch))) {
                        snd[16] = (byte) ch;
                        m_sendStrm.write(snd);
                    }
                    m_aisSkip[ch] = true;
                }
            } catch (IOException e) {
                Log.d(TAG, "reqLiveVideo() - exception");
                Message msg = Message.obtain(m_handler_err, 10, 103, 0);
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    // stops the video of every channel set in the mask
    public void stopVideoMsk(long chMask) {
        if (m_sendStrm != null) {
            byte[] snd;

            try {
                snd = new byte[]{0x0A, 0x09, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, SZ_CLOSESITE, 0x00};

                for (int ch = 0; ch < m_iMaxCnt; ch++) {
                    if (0 != (chMask & (1L << ch))) {
                        snd[12] = (byte) ch;
                        m_sendStrm.write(snd);
                    }
                }
            } catch (IOException e) {
                Log.d(TAG, "stopVideoMsk() - exception");
                Message msg = Message.obtain(m_handler_err, 10, 103, 0);
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
            }
        }

        if (null != m_QueueDecodeVideo) {
            m_QueueDecodeVideo.VideoBufClear();
        }

        if (m_ThreadDecAudio != null) {
            m_ThreadDecAudio.AudioBufClear();
        }
    }

    private void sendSrcVideoClose(int ch) {
        if (m_sendStrm != null) {
            int length;
            int i;
            byte[] snd;

            try {
                length = 1;
                snd = new byte[length + SZ_HEAD];

                i = 0;
                //Protocol Header
                snd[i++] = 0x0A;
                snd[i++] = 0x09;    //Video Close
                snd[i++] = 0x00;
                snd[i++] = 0x00;

                //Protocol Value
                snd[i++] = 0x00;
                snd[i++] = 0x00;
                snd[i++] = 0x00;
                snd[i++] = 0x00;
                //Packet Size
                snd[i++] = 0x00;
                snd[i++] = 0x00;
                snd[i++] = 0x00;
                snd[i++] = 0x01;
                //Channel
                snd[i++] = (byte) ch;

                m_lWaitCloseStream |= (1L << ch);
                m_sendStrm.write(snd);

                if (null != m_QueueDecodeVideo) {
                    m_QueueDecodeVideo.VideoBufClearCh(ch);
                }

                if (m_ThreadDecAudio != null) {
                    m_ThreadDecAudio.RequestBufClear();
                }

            } catch (IOException e) {
                Log.d(TAG, "stopVideoMsk() - exception");
                Message msg = Message.obtain(m_handler_err, 10, 103, 0);
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stopVideo() {
        if (2 == m_iConnectMode) {
            if ((6 <= m_btSyncVersion) && (0 < m_lVideoChMsk)) {
                SendSyncStreamClose(m_lVideoChMsk);
            }
            m_lCameraMaskOpened = 0;
        } else {
            stopVideoMsk(m_lVideoChMsk);
            m_lVideoChMsk = 0;
        }
    }

    private void sendSrcVideoOpen(int ch, int pbCmd, long srcTime) {
        int length;
        int i;
        byte[] snd;

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        switch (pbCmd) {
            case 1:
                calendar.setTimeInMillis(srcTime - 3000);
                break;
            case 2:
                calendar.setTimeInMillis(srcTime + 3000);
                break;
            default:
                calendar.setTimeInMillis(srcTime);
                break;
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND) % 60;

        if (m_sendStrm != null) {
            try {
                length = 15;
                snd = new byte[length + SZ_HEAD];

                i = 0;
                //Protocol Header
                snd[i++] = 0x0A;
                snd[i++] = 0x00;
                snd[i++] = 0x00;
                snd[i++] = 0x02;    //Video Open

                //Protocol Value
                snd[i++] = 0x00;
                snd[i++] = 0x00;
                snd[i++] = 0x00;
                snd[i++] = 0x00;
                //Packet Size
                snd[i++] = 0x00;
                snd[i++] = 0x00;
                snd[i++] = 0x00;
                snd[i++] = 0x0F;

                //User Media
                snd[i++] = 0x00;
                snd[i++] = 0x01;
                //Stream Channel
                snd[i++] = 0x00;

                //Stream Type
                if (m_iDeviceSeries == 5 || m_iDeviceSeries == 7) {
                    snd[15] = 0x01;
                } else if (m_iDeviceSeries == 6) {
                    boolean isMainStrm = (2 == m_NetworkManager.m_iStrmMode);

                    if (isMainStrm)
                        snd[15] = 0x01;
                    else
                        snd[15] = 0x0B;
                }

                //Channel
                snd[16] = (byte) ch;
                m_lWaitOpentream |= (1L << ch);
                //Option
                snd[25] = 0x00;

                switch (pbCmd) {
                    case 1:
                        snd[26] = 0;
                        m_pbCmd = 4;
                        break;
                    case 2:
                        snd[26] = 3;
                        m_pbCmd = 6;
                        break;
                }

                //연 월 일 ( option : 연, 월, 일 순으로 4byte)
                int date = (year * 10000) + (month * 100) + day;
                snd[17] = (byte) ((date >> 24) & 0xFF);
                snd[18] = (byte) ((date >> 16) & 0xFF);
                snd[19] = (byte) ((date >> 8) & 0xFF);
                snd[20] = (byte) (date & 0xFF);

                //시 분 초 ( option : 시, 분, 초 순으로 4byte )
                int time = (hour * 10000) + (min * 100) + sec;
                Log.d(TAG, "sendSrcVideoOpen() : channel = " + ch + " date = " + date + " time = " + time);
                snd[21] = (byte) ((time >> 24) & 0xFF);
                snd[22] = (byte) ((time >> 16) & 0xFF);
                snd[23] = (byte) ((time >> 8) & 0xFF);
                snd[24] = (byte) (time & 0xFF);

                m_sendStrm.write(snd);

                m_srcFileEndMsk = 0;
                //Clear Queue
                if (null != m_QueueDecodeVideo) {
                    m_QueueDecodeVideo.VideoBufClearCh(ch);
                }

                if (m_ThreadDecAudio != null) {
                    m_ThreadDecAudio.RequestBufClear();
                }

            } catch (IOException e) {
                Log.d(TAG, "reqSrcVideo() - exception");
                Message msg = Message.obtain(m_handler_err, 10, 103, 0);
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    // requests playback video for every channel set in the mask
    private void reqSrcVideo(long chMask) {
        if (6 <= m_btSyncVersion) {
            boolean isMainStrm = true;

            switch (m_NetworkManager.m_iStrmMode) {
                case 0:    // auto
                    if (m_NetworkManager.m_dvrLive.m_QuadMode != 0 && m_isMultiStrm) {
                        isMainStrm = false;
                    }
                    break;
                case 1:    // sub
                    if (m_isMultiStrm) {
                        isMainStrm = false;
                    }
                    break;
            }

            long closeChMask = m_lVideoChMsk & ~chMask;
            if (0 < closeChMask) {
                SendSyncStreamClose(closeChMask);
            }

            m_ipbSpeed = 1;
            if (1 == m_ipbDir)
                SendSyncStreamOpen(isMainStrm, chMask, m_lTimeStampGoto, 0);
            else
                SendSyncTransControl(isMainStrm, chMask, m_lTimeStampGoto);
        }
    }

    @Override
    public String getAddressMac() {
        int[] iMacAddr = new int[6];

        iMacAddr[0] = m_abtMacAddr[0] & 0xff;
        iMacAddr[1] = m_abtMacAddr[1] & 0xff;
        iMacAddr[2] = m_abtMacAddr[2] & 0xff;
        iMacAddr[3] = m_abtMacAddr[3] & 0xff;
        iMacAddr[4] = m_abtMacAddr[4] & 0xff;
        iMacAddr[5] = m_abtMacAddr[5] & 0xff;

        String strMacAddr = String.format("%02X:%02X:%02X:%02X:%02X:%02X", iMacAddr[0], iMacAddr[1], iMacAddr[2], iMacAddr[3], iMacAddr[4], iMacAddr[5]);

        return strMacAddr;
    }

    @Override
    public int getPlaySpeed() {
        int ret = 0;
        if ((m_isPlayBack) && (5 != m_pbCmd)) {
            ret = PBSPD_MAX;
            if (PBSPD_MAX >= m_ipbSpeed)
                ret = m_ipbSpeed;

            switch (ret) {
                case 4:        //FAST PB CMD
                    ret = 8;
                    break;
                case 3:        //FAST PB CMD
                    ret = 4;
                    break;
                case 2:        //FAST PB CMD
                    ret = 2;
                    break;
                case 1:        //NOMAL PB CMD
                    ret = 1;
                    break;
            }

            if (2 == m_ipbDir)
                ret = -1 * ret;
        }

        return ret;
    }

    @Override
    public String getPlaySpeedString() {
        String ret = "";

        if ((m_isPlayBack) && (5 != m_pbCmd)) {
            int playSpeed;
            if (PBSPD_MAX >= m_ipbSpeed)
                playSpeed = m_ipbSpeed;
            else
                playSpeed = PBSPD_MAX;

            switch (m_ipbSpeed) {
                case 7:        //FAST PB CMD
                    playSpeed = 64;
                    break;
                case 6:        //FAST PB CMD
                    playSpeed = 32;
                    break;
                case 5:        //FAST PB CMD
                    playSpeed = 16;
                    break;
                case 4:        //FAST PB CMD
                    playSpeed = 8;
                    break;
                case 3:        //FAST PB CMD
                    playSpeed = 4;
                    break;
                case 2:        //FAST PB CMD
                    playSpeed = 2;
                    break;
                case 1:        //NOMAL PB CMD
                    playSpeed = 1;
                    break;
            }

            if (2 == m_ipbDir)
                playSpeed = -1 * playSpeed;

            ret = Integer.toString(playSpeed);
            if (m_ipbSpeed == 7) {
                ret = "Max";
                if (2 == m_ipbDir)
                    ret = "-Max";
            }
        }

        return ret;
    }

    //-------------------------------------------------------------------//
    public void reqEncodedChannelTitle() {
        if (m_sendStrm != null) {
            try {
                m_sendStrm.write(new byte[]{0x0A, 0x00, 0x00, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
            } catch (IOException e) {
                Log.d(TAG, "stopVideo() - exception");
                Message msg = Message.obtain(m_handler_err, 10, 103, 0);
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reqVideo(long chMask, boolean isPlayBack) {
        if (null == m_QueueDecodeVideo) {
            m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 2097152, m_iQueueModel, 0);
        }

        if (m_isPlayBack != isPlayBack) {
            m_isPlayBack = isPlayBack;
            //PlayBack Mode Reset
            m_lVideoChMsk = 0;
        }

        if (null == m_QueueDecodeVideo)
            return;

        m_QueueDecodeVideo.RequestBufClear();
        if (!m_isPlayBack) {
            //Live Mode
            chMask &= m_lVideoSigMsk;
            chMask &= ~m_lProtectSigMsk;

            boolean isMainStrm = true;
            //Main or Sub Stream
            switch (m_NetworkManager.m_iStrmMode) {
                case 0:    // auto
                    if (m_NetworkManager.m_dvrLive.m_QuadMode != 0 && m_isMultiStrm) {
                        isMainStrm = false;
                    }
                    break;
                case 1:    // sub
                    if (m_isMultiStrm) {
                        isMainStrm = false;
                    }
                    break;
            }

            if ((m_bIsMainStream != isMainStrm) || (m_lVideoChMsk != chMask)) {
                stopVideoMsk(m_lVideoChMsk);
                reqLiveVideo(isMainStrm, chMask);
                m_lVideoChMsk = chMask;
                m_bIsMainStream = isMainStrm;
            }
        } else {
            //PlayBack Mode
            m_iConnectMode = 2;
            chMask &= ~m_lProtectSigMsk;
            long tmpTime = m_lTimeStampPlay;
            if (0 != tmpTime) {
                m_lTimeStampGoto = tmpTime;
                if (null != m_QueueDecodeVideo) {
                    m_QueueDecodeVideo.setPlayStartImageTimeTime(m_lTimeStampGoto);
                }
            }
            int tmpSpd = m_ipbSpeed;
            reqSrcVideo(chMask);
            m_ipbSpeed = tmpSpd;
            m_lVideoChMsk = chMask;
        }
    }

    protected void procVODCommand(int channel) {
        synchronized (m_aListVODCommand[channel]) {
            VODCommand command = m_aListVODCommand[channel].GetBuf().get(0);
            m_aListVODCommand[channel].GetBuf().remove(0);

            int cmd = command.GetCmd();
            switch (cmd) {
                case VODCommand.STREAM_CONTROL_PLAY_NORMAL:    // 3
                    reqNormalPlayCh(command.GetCh(), command.GetValue1(), command.GetValueLong());
                    break;
                case VODCommand.STREAM_CONTROL_PLAY_FAST:    // 4
                    reqFastPlayCh(command.GetCh(), command.GetValue1(), command.GetValueLong());
                    break;
                case VODCommand.STREAM_CONTROL_OPEN:    // 6
                    sendSrcVideoOpen(command.GetCh(), command.GetValue1(), command.GetValueLong());
                    break;
                case VODCommand.STREAM_CONTROL_CLOSE:    // 7
                    sendSrcVideoClose(command.GetCh());
                    break;
            }
        }
    }

    protected void procVideoPauseResume() {
        int ch = m_abtRecvBuf[0];
    }

    protected void procVideoClose() {
        int ch = m_abtRecvBuf[0];
        Log.d(TAG, "procVideoClose Ch = " + Integer.toString(ch));

        if (2 == m_iConnectMode) {
            m_lCameraMaskOpened &= ~(1L << ch);
            m_lWaitCloseStream &= ~(1L << ch);

            if (null != m_QueueDecodeVideo) {
                m_QueueDecodeVideo.VideoBufClearCh(ch);
            }

            if (m_ThreadDecAudio != null) {
                m_ThreadDecAudio.RequestBufClear();
            }
        }
    }


    protected void procVideoOpen() {
        int ch = m_abtRecvBuf[0];

        if (1 == m_iConnectMode) {
            Log.d(TAG, "procVideoOpen Ch = " + ch);
            //Clear Queue
            if (null != m_QueueDecodeVideo) {
                m_QueueDecodeVideo.VideoBufClear();
            }

            if (m_ThreadDecAudio != null) {
                m_ThreadDecAudio.RequestBufClear();
            }
        } else {
            Log.d(TAG, "procVideoOpen Ch = " + ch);
            //Set Video Open Ch
            m_lCameraMaskOpened |= (1L << ch);
            //Clear Queue
            if (null != m_QueueDecodeVideo) {
                m_QueueDecodeVideo.VideoBufClearCh(ch);
            }
            if (m_ThreadDecAudio != null) {
                m_ThreadDecAudio.RequestBufClear();
            }
        }

        m_netStage = NETSTAGE_HEAD;
        m_recvSize = SZ_HEAD;
        m_recvedSize = 0;
    }

    protected boolean aliveSignal() {
        try {
            if (m_sendStrm != null) {
                m_sendStrm.write(new byte[]{0x0A, 0x7F, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, SZ_ALIVESIGNAL});
            }
            return true;
        } catch (IOException e) {
            Log.d(TAG, "aliveSignal() - exception");
            Message msg = Message.obtain(m_handler_err, 10, 103, 0);
            m_handler_err.sendMessage(msg);
            e.printStackTrace();
        }
        return false;
    }

    protected void procEncodedChannelTitle() {
        byte count, minor;
        short titleLen;
        int offset = 0;


        count = m_abtRecvBuf[0];
        minor = m_abtRecvBuf[1];

        offset = 2;
        for (int i = 0; i < count; i++) {
            titleLen = (short) (((m_abtRecvBuf[offset + 0] & 0xff) << 8) | (m_abtRecvBuf[offset + 1] & 0xff));
            offset += 2;
            if (titleLen > 0) {
                if ((1 == minor) && ((1 != titleLen) || (0x00 != m_abtRecvBuf[offset])))
                {
                    try {
                        m_astrCameraName[i] = new String(m_abtRecvBuf, offset, titleLen, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }


                offset += titleLen;
            }
        }

    }

    protected void procDVRInfo() {
        byte encChNum;
        int offset;
        short not_len;
        char[] byteTemp;
        String byteString;
        String starwith;

        offset = 9;
        encChNum = m_abtRecvBuf[offset];    //getCntCamera

        offset = 64;
        not_len = (short) ((m_abtRecvBuf[offset++] << 8 & 0xff00) | (m_abtRecvBuf[offset++] & 0xff));        //MAC address length

        byteTemp = new char[not_len + 1];
        if (not_len > 0) {
            for (int i = 0; i < not_len; i++) {
                byteTemp[i] = (char) m_abtRecvBuf[offset + i];
            }
            byteString = String.copyValueOf(byteTemp, 0, not_len);

            for (int i = 0; i < 6; i++) {
                starwith = byteString.substring(i * 2, i * 2 + 2);
                m_abtMacAddr[i] = Short.valueOf(starwith, 16).byteValue();
            }

            offset = offset + not_len;
        }

        not_len = (short) ((m_abtRecvBuf[offset + 1] << 8 & 0xff00) | (m_abtRecvBuf[offset + 2] & 0xff));
        offset += 3;
        if (not_len > 0) {
            offset += not_len;
        }

        offset += 1 + 1;

        offset = offset + 6;
        offset = offset + 4;
        offset = offset + 1;
        offset = offset + 4;
        offset = offset + 1;


        for (int i = 0; i < encChNum; i++) {
            not_len = (short) ((m_abtRecvBuf[offset] << 8 & 0xff00) | (m_abtRecvBuf[offset + 1] & 0xff));
            offset += 2;

            if (not_len > 0) {
                if (null == m_astrCameraName[i]) {
                    try {
                        m_astrCameraName[i] = new String(m_abtRecvBuf, offset, not_len, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                offset += not_len;
            }
            offset = offset + 23;
        }

        //Send UI Thread
        Message msg = Message.obtain(m_handler, ManagerNetwork.NETMSG_DVRCONN, 1, m_iConnectMode);
        m_handler.sendMessage(msg);

        m_netStage = NETSTAGE_HEAD;
        m_recvSize = SZ_HEAD;
        m_recvedSize = 0;
    }

    protected void procAliveSignal() {
        m_netStage = NETSTAGE_HEAD;
        m_recvSize = SZ_HEAD;
        m_recvedSize = 0;
    }

    @Override
    public void setPtzCmd(int ch, int ptzCtrl, int ctrlSpd) {
        byte chValue = (byte) ch;
        int nCmd = 0;
        switch (ptzCtrl) {
            case 0:
                Log.d(TAG, "setPtzCmd() - PTZ_CTRL_START_ZOOM_IN ");
                nCmd = PTZ_CTRL_START_ZOOM_IN;
                break;
            case 1:
                Log.d(TAG, "setPtzCmd() - PTZ_CTRL_START_ZOMM_OUT ");
                nCmd = PTZ_CTRL_START_ZOMM_OUT;
                break;
            case 2:
                Log.d(TAG, "");
                nCmd = PTZ_CTRL_START_FCS_OUT;
                break;
            case 3:
                Log.d(TAG, "");
                nCmd = PTZ_CTRL_START_FCS_IN;
                break;
            case 4:
                Log.d(TAG, "setPtzCmd() - PTZ_CTRL_START_RIGHT ");
                nCmd = PTZ_CTRL_START_RIGHT;
                break;
            case 5:
                Log.d(TAG, "setPtzCmd() - PTZ_CTRL_START_LEFT ");
                nCmd = PTZ_CTRL_START_LEFT;
                break;
            case 6:
                Log.d(TAG, "");
                nCmd = PTZ_CTRL_START_UP;
                break;
            case 7:
                Log.d(TAG, "setPtzCmd() - PTZ_CTRL_START_DOWN ");
                nCmd = PTZ_CTRL_START_DOWN;
                break;
            case 8:    // stop the previous command
                if (4 == m_iPTZCommand) {
                    Log.d(TAG, "setPtzCmd() - PTZ_CTRL_STOP_RIGHT ");
                    nCmd = PTZ_CTRL_STOP_RIGHT;
                } else if (5 == m_iPTZCommand) {
                    Log.d(TAG, "");
                    nCmd = PTZ_CTRL_STOP_LEFT;
                } else if (6 == m_iPTZCommand) {
                    Log.d(TAG, "");
                    nCmd = PTZ_CTRL_STOP_UP;
                } else if (7 == m_iPTZCommand) {
                    Log.d(TAG, "");
                    nCmd = PTZ_CTRL_STOP_DOWN;
                } else if (0 == m_iPTZCommand) {
                    Log.d(TAG, "");
                    nCmd = PTZ_CTRL_STOP_ZOOM_IN;
                } else if (1 == m_iPTZCommand) {
                    Log.d(TAG, "setPtzCmd() - PTZ_CTRL_STOP_ZOMM_OUT ");
                    nCmd = PTZ_CTRL_STOP_ZOMM_OUT;
                } else if (2 == m_iPTZCommand) {
                    Log.d(TAG, "");
                    nCmd = PTZ_CTRL_STOP_FCS_OUT;
                } else if (3 == m_iPTZCommand) {
                    Log.d(TAG, "");
                    nCmd = PTZ_CTRL_STOP_FCS_IN;
                } else {
                    Log.d(TAG, "setPtzCmd() - error");
                }
                break;
        }

        if ((null != m_sendStrm) && (0 != nCmd)) {
            try {
                byte[] snd = {0x0A, 0x03, 0x02, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, SZ_PTZ_CTRL, chValue, (byte) nCmd};

                //speed
                if ((4 == ptzCtrl) ||
                        (5 == ptzCtrl) ||
                        (6 == ptzCtrl) ||
                        (7 == ptzCtrl)) {
                    if (FOCUS_MAX_PTZ_SPEED <= ctrlSpd)
                        snd[13] = (byte) PTZ_CTRL_SPEED_MAX;
                    else
                        if (0 > ctrlSpd)
                            snd[13] = (byte) PTZ_CTRL_SPEED_MIN;
                        else
                            snd[13] = (byte) (ctrlSpd + PTZ_CTRL_SPEED_MIN);
                    m_sendStrm.write(snd);

                    snd[13] = (byte) nCmd;
                }

                Log.d(TAG, "setPtzCmd() - " + ptzCtrl);
                m_sendStrm.write(snd);

            } catch (IOException e) {
                Log.d(TAG, "setPtzCmd() - exception");
                Message msg = Message.obtain(m_handler_err, 10, 103, 0);
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
            }
        }
        m_iPTZCommand = ptzCtrl;
    }

    @Override
    public void setPtzPrstCmd(int ch, int preset, boolean store) {
        byte chValue = (byte) ch;
        byte pstValue = (byte) (preset - 1);
        if (m_sendStrm != null) {
            try {
                int length;
                int pktID;
                if (store) {
                    length = SZ_PTZ_PRESET_SET;
                    pktID = PKTID_REQ_PTZ_PRESET_SET;
                } else {
                    length = SZ_PTZ_PRESET_MOVE;
                    pktID = PKTID_REQ_PTZ_PRESET_MOVE;
                }
                byte[] snd = new byte[SZ_HEAD + length];

                //Protocol Header
                snd[0] = (byte) ((pktID >> 24) & 0xFF);
                snd[1] = (byte) ((pktID >> 16) & 0xFF);
                snd[2] = (byte) ((pktID >> 8) & 0xFF);
                snd[3] = (byte) ((pktID) & 0xFF);

                //Protocol Value
                snd[4] = 0x00;
                snd[5] = 0x00;
                snd[6] = 0x00;
                snd[7] = 0x00;

                //Packet Size
                snd[8] = (byte) ((length >> 24) & 0xFF);
                snd[9] = (byte) ((length >> 16) & 0xFF);
                snd[10] = (byte) ((length >> 8) & 0xFF);
                snd[11] = (byte) ((length) & 0xFF);

                snd[12] = chValue;
                snd[13] = (byte) pstValue;
                if (store) {
                    //SPD Value 1
                    snd[14] = (byte) 0xFF;
                    //SPD Value 2
                    snd[15] = (byte) 0xFF;
                } else {
                    //Reserved
                    snd[14] = 0;
                }

                m_sendStrm.write(snd);

            } catch (IOException e) {
                Log.d(TAG, "setPtzPrstCmd() - exception");
                Message msg = Message.obtain(m_handler_err, 10, 103, 0);
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setAudioOn(boolean onOff) {
        if (m_isAudioOn != onOff) {
            m_isAudioOn = onOff;

            if (null != m_QueueDecodeVideo) {
                m_QueueDecodeVideo.RequestBufClear();
            }

            if (m_ThreadDecAudio != null) {
                m_ThreadDecAudio.RequestBufClear();
            }

            m_isAudioOn = onOff;
        }
    }

    @Override
    public void reqAudio(long chMask, boolean onOff) {
        m_lAudioChMsk = chMask;
        m_btAudioCh = -1;
        for (int i = 0; i < MAX_CH_CNT; i++) {
            if (0 != (chMask & (1L << i))) {
                m_btAudioCh = (byte) i;
                break;
            }
        }
    }

    @Override
    public void reqSrcCmd(int cmd) {
        int strmSpeed = m_ipbSpeed;
        int strmDir = m_ipbDir;
        if (null == m_QueueDecodeVideo)
            return;

        m_pbCmd = cmd;
        long tmpTime = m_lTimeStampPlay;
        if (0 != tmpTime) {
            m_lTimeStampGoto = tmpTime;
            m_QueueDecodeVideo.setPlayStartImageTimeTime(m_lTimeStampGoto);
        }

        switch (cmd) {
            case 2:    // slower
                if (--strmSpeed < 1) {
                    strmSpeed = 1;
                }
                break;
            case 3:    // faster
                if (++strmSpeed > PBSPD_MAX) {
                    strmSpeed = PBSPD_MAX;
                }
                break;
            case 4:    // normal play forward
                if ((strmDir == 1) && (strmSpeed == 1)) {
                    strmSpeed = 1;
                } else {
                    m_ipbDir = 1;
                    long tmpChMask = m_lVideoChMsk;

                    if (6 <= m_btSyncVersion) {
                        boolean isMainStrm = true;

                        switch (m_NetworkManager.m_iStrmMode) {
                            case 0:    // auto
                                if (m_NetworkManager.m_dvrLive.m_QuadMode != 0 && m_isMultiStrm) {
                                    isMainStrm = false;
                                }
                                break;
                            case 1:    // sub
                                if (m_isMultiStrm) {
                                    isMainStrm = false;
                                }
                                break;
                        }

                        if (0 < tmpChMask) {
                            SendSyncStreamClose(tmpChMask);
                        }
                        SendSyncStreamOpen(isMainStrm, tmpChMask, m_lTimeStampGoto, 0);
                    }
                    m_lVideoChMsk = tmpChMask;
                    strmSpeed = 1;
                    strmDir = 1;
                }
                break;
            case 5:    // pause
                if (0 != strmSpeed) {
                    strmSpeed = 0;
                }
                break;
            case 6:    // normal play backward
                if ((strmDir != 2) || (strmSpeed != 1)) {
                    long tmpChMask = m_lVideoChMsk;

                    if (6 <= m_btSyncVersion) {
                        boolean isMainStrm = true;

                        switch (m_NetworkManager.m_iStrmMode) {
                            case 0:    // auto
                                if (m_NetworkManager.m_dvrLive.m_QuadMode != 0 && m_isMultiStrm) {
                                    isMainStrm = false;
                                }
                                break;
                            case 1:    // sub
                                if (m_isMultiStrm) {
                                    isMainStrm = false;
                                }
                                break;
                        }

                        SendSyncTransControl(isMainStrm, tmpChMask, m_lTimeStampGoto);
                    }
                    m_lVideoChMsk = tmpChMask;
                    strmSpeed = 1;
                    strmDir = 2;
                }
                break;
            case 9:    // fast forward
                if (strmDir != 1) {
                    strmSpeed = 1;
                    strmDir = 1;
                } else {
                    long tmpChMask = m_lVideoChMsk;
                    if (strmSpeed < PBSPD_MAX) {
                        strmSpeed += 1;
                        boolean changeSize = false;
                        if ((2 == strmSpeed) || (4 == strmSpeed) || (5 == strmSpeed) || (6 == strmSpeed)) {
                            changeSize = true;
                        }
                        if ((6 <= m_btSyncVersion) && (changeSize)) {
                            boolean isMainStrm = true;

                            switch (m_NetworkManager.m_iStrmMode) {
                                case 0:    // auto
                                    if (m_NetworkManager.m_dvrLive.m_QuadMode != 0 && m_isMultiStrm) {
                                        isMainStrm = false;
                                    }
                                    break;
                                case 1:    // sub
                                    if (m_isMultiStrm) {
                                        isMainStrm = false;
                                    }
                                    break;
                            }

                            SendSyncTransControl(isMainStrm, tmpChMask, m_lTimeStampGoto);
                        }
                    }
                }
                break;
            case 10:    // fast play in current direction
                if (2 == strmDir) {
                    if (strmSpeed < PBSPD_MAX) {
                        strmSpeed += 1;
                        m_QueueDecodeVideo.setPlayStartImageTimeTime(m_lTimeStampGoto);
                    }
                } else {
                    long tmpChMask = m_lVideoChMsk;
                    strmSpeed += 1;

                    if ((6 <= m_btSyncVersion) && ((4 == strmSpeed) || (5 == strmSpeed) || (6 == strmSpeed))) {
                        boolean isMainStrm = true;

                        switch (m_NetworkManager.m_iStrmMode) {
                            case 0:    // auto
                                if (m_NetworkManager.m_dvrLive.m_QuadMode != 0 && m_isMultiStrm) {
                                    isMainStrm = false;
                                }
                                break;
                            case 1:    // sub
                                if (m_isMultiStrm) {
                                    isMainStrm = false;
                                }
                                break;
                        }

                        SendSyncTransControl(isMainStrm, tmpChMask, m_lTimeStampGoto);
                    }
                }
                break;
        }

        m_ipbDir = strmDir;
        m_ipbSpeed = strmSpeed;
    }

    public void reqFastPlayCh(int ch, int isMain, long srcTime) {
        if (null != m_QueueDecodeVideo) {
            m_QueueDecodeVideo.setPlayStartImageTimeTime(srcTime);
        }

        if (m_sendStrm != null) {
            try {
                byte[] snd = new byte[12 + SZ_PLAY_FAST];
                int offset = 0;
                snd[offset++] = 10;
                snd[offset++] = 0x06;
                snd[offset++] = 0x00;
                snd[offset++] = 0x05;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x06;


                snd[offset++] = (byte) ch;        //channel
                long sendSrcTime = (srcTime - m_astrmHd[ch].lSrcTime);
                snd[offset++] = (byte) ((sendSrcTime >> 24) & 0xFF);
                snd[offset++] = (byte) ((sendSrcTime >> 16) & 0xFF);
                snd[offset++] = (byte) ((sendSrcTime >> 8) & 0xFF);
                snd[offset++] = (byte) ((sendSrcTime) & 0xFF);


                if (1 == isMain) {
                    snd[offset++] = 1;
                } else {
                    snd[offset++] = 0;
                }

                Log.d(TAG, "reqFastPlay() : ch = " + ch + " srcTime = " + sendSrcTime + " " + (sendSrcTime / 1000 / 60) + " " + (sendSrcTime / 1000) % 60);
                m_sendStrm.write(snd);
                if (null != m_QueueDecodeVideo) {
                    m_QueueDecodeVideo.VideoBufClearCh(ch);
                }
                if (m_ThreadDecAudio != null) {
                    m_ThreadDecAudio.AudioBufClear();
                }
            } catch (IOException e) {
                Log.d(TAG, "reqFastPlay() - exception");
                Message msg = Message.obtain(m_handler_err, 10, 103, 0);
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    public void reqFastPlay(int isMain, long srcTime) {
        if (null != m_QueueDecodeVideo) {
            m_QueueDecodeVideo.setPlayStartImageTimeTime(srcTime);
        }

        if (m_sendStrm != null) {
            try {
                byte[] snd = new byte[12 + 6];
                int offset = 0;
                snd[offset++] = 10;
                snd[offset++] = 0x06;
                snd[offset++] = 0x00;
                snd[offset++] = 0x05;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x06;

                for (int i = 0; i < m_iMaxCnt; i++) {
                    if (0 != (m_lVideoChMsk & (1L << i))) {
                        snd[offset++] = (byte) i;
                        long sendSrcTime = (srcTime - m_astrmHd[i].lSrcTime);
                        snd[offset++] = (byte) ((sendSrcTime >> 24) & 0xFF);
                        snd[offset++] = (byte) ((sendSrcTime >> 16) & 0xFF);
                        snd[offset++] = (byte) ((sendSrcTime >> 8) & 0xFF);
                        snd[offset++] = (byte) ((sendSrcTime) & 0xFF);

                        if (1 == isMain) {
                            snd[offset++] = 1;
                        } else {
                            snd[offset++] = 0;
                        }
                        Log.d(TAG, "reqFastPlay() : ch = " + i + " srcTime = " + srcTime + " " + (srcTime / 1000 / 60) + " " + (srcTime / 1000) % 60);
                        m_sendStrm.write(snd);
                        offset -= 6;
                    }
                }
                if (null != m_QueueDecodeVideo) {
                    m_QueueDecodeVideo.VideoBufClear();
                }
                if (m_ThreadDecAudio != null) {
                    m_ThreadDecAudio.AudioBufClear();
                }
            } catch (IOException e) {
                Log.d(TAG, "reqFastPlay() - exception");
                Message msg = Message.obtain(m_handler_err, 10, 103, 0);
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    public void reqNormalPlay(int isMain, long srcTime) {
        if (0 == m_lTimeStampPlay) {
            Log.d(TAG, "reqNorPlay() : srcTime =  " + srcTime);
        }

        if (null != m_QueueDecodeVideo) {
            m_QueueDecodeVideo.setPlayStartImageTimeTime(srcTime);
        }

        if (m_sendStrm != null) {
            try {
                byte[] snd = new byte[12 + 6];

                int offset = 0;
                snd[offset++] = 10;
                snd[offset++] = 0x06;
                snd[offset++] = 0x00;
                snd[offset++] = 0x07;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x06;


                snd[offset] = 0x00;
                for (int i = 0; i < m_iMaxCnt; i++) {
                    if (0 != (m_lVideoChMsk & (1L << i))) {
                        snd[offset++] = (byte) i;
                        long sendSrcTime = (srcTime - m_astrmHd[i].lSrcTime);
                        snd[offset++] = (byte) ((sendSrcTime >> 24) & 0xFF);
                        snd[offset++] = (byte) ((sendSrcTime >> 16) & 0xFF);
                        snd[offset++] = (byte) ((sendSrcTime >> 8) & 0xFF);
                        snd[offset++] = (byte) ((sendSrcTime) & 0xFF);
                        if (1 == isMain) {
                            snd[offset++] = 1;
                        } else {
                            snd[offset++] = 0;
                        }
                        Log.d(TAG, "" + i + " srcTime = " + srcTime + " " + (srcTime / 1000 / 60) + " " + (srcTime / 1000) % 60);
                        m_sendStrm.write(snd);
                        offset -= 6;
                    }
                }
                if (null != m_QueueDecodeVideo) {
                    m_QueueDecodeVideo.VideoBufClear();
                }
                if (m_ThreadDecAudio != null) {
                    m_ThreadDecAudio.AudioBufClear();
                }
                m_srcFileEndMsk = 0;
            } catch (IOException e) {
                Log.d(TAG, "reqNorPlay() - exception");
                Message msg = Message.obtain(m_handler_err, 10, 103, 0);
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    public void reqNormalPlayCh(int ch, int isMain, long srcTime) {
        if (null != m_QueueDecodeVideo) {
            m_QueueDecodeVideo.setPlayStartImageTimeTime(srcTime);
        }

        if (m_sendStrm != null) {
            try {
                byte[] snd = new byte[12 + SZ_PLAY_NOR];
                int offset = 0;
                snd[offset++] = 10;
                snd[offset++] = 0x06;
                snd[offset++] = 0x00;
                snd[offset++] = 0x07;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x06;


                snd[offset++] = (byte) ch;        //channel
                long sendSrcTime = (srcTime - m_astrmHd[ch].lSrcTime);
                snd[offset++] = (byte) ((sendSrcTime >> 24) & 0xFF);
                snd[offset++] = (byte) ((sendSrcTime >> 16) & 0xFF);
                snd[offset++] = (byte) ((sendSrcTime >> 8) & 0xFF);
                snd[offset++] = (byte) ((sendSrcTime) & 0xFF);

                if (1 == isMain) {
                    snd[offset++] = 1;
                } else {
                    snd[offset++] = 0;
                }


                Log.d(TAG, "reqNormalPlayCh() : ch = " + ch + " srcTime = " + srcTime + " " + (srcTime / 1000 / 60) + " " + (srcTime / 1000) % 60);
                m_sendStrm.write(snd);
                if (null != m_QueueDecodeVideo) {
                    m_QueueDecodeVideo.VideoBufClearCh(ch);
                }
                if (m_ThreadDecAudio != null) {
                    m_ThreadDecAudio.AudioBufClear();
                }
                m_srcFileEndMsk = 0;
            } catch (IOException e) {
                Log.d(TAG, "reqNorPlay() - exception");
                Message msg = Message.obtain(m_handler_err, 10, 103, 0);
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setPlaybackTime(int year, int month, int day, int hour, int minute) {
        Log.d(TAG, "setPlaybackTime() : year/month/day/hour/min = " + year + "/" + month + "/" + day + " " + hour + ":" + minute);
        m_pbinfo_time = System.currentTimeMillis();

        m_ipbDir = 1;
        m_ipbSpeed = 1;

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(year, month - 1, day, hour, minute, 0);
        m_lTimeStampGoto = (calendar.getTime().getTime() / 1000) * 1000;
        m_lTimeStampPlay = 0;

        if (null != m_QueueDecodeVideo) {
            m_QueueDecodeVideo.VideoBufClear();
            m_QueueDecodeVideo.setPlayStartImageTimeTime(m_lTimeStampGoto);
        }

        if (m_ThreadDecAudio != null) {
            m_ThreadDecAudio.RequestBufClear();
        }

        for (int ch = 0; ch < MAX_CH_CNT; ch++) {
            m_astrmHd[ch].wYear = (short) year;
            m_astrmHd[ch].btMonth = (byte) month;
            m_astrmHd[ch].btDay = (byte) day;
            m_astrmHd[ch].btHour = 0;
            m_astrmHd[ch].btMin = 0;
            m_astrmHd[ch].btSec = 0;
            m_aisSkip[ch] = false;
        }

        Log.d(TAG, "setPlaybackTime() : playTime = " + m_lTimeStampGoto);
        m_NetworkManager.setDispTime(year, month, day, hour, minute, 0);
    }

    @Override
    public void stopAudio() {
        m_isAudioOn = false;
        if (m_ThreadDecAudio != null) {
            m_ThreadDecAudio.RequestBufClear();
        }
    }

    protected void SendCommandResume(int ch) {
        reqStopPlayCh(ch, false);
    }

    protected void SendCommandPause(int ch) {
        reqStopPlayCh(ch, true);
    }

    // sends the stop / continue request for one channel
    protected void reqStopPlayCh(int ch, boolean isStop) {
        short not_len = 2;

        if (m_sendStrm != null) {
            byte[] snd = new byte[12 + not_len];
            int offset = 0;
            snd[offset++] = 10;
            snd[offset++] = 0x02;
            snd[offset++] = 0x00;
            snd[offset++] = 0x08;
            snd[offset++] = 0x00;
            snd[offset++] = 0x00;
            snd[offset++] = 0x00;
            snd[offset++] = 0x00;
            snd[offset++] = 0x00;
            snd[offset++] = 0x00;
            snd[offset++] = 0x00;
            snd[offset++] = 0x02;


            snd[offset++] = 0x00;
            if (isStop) {
                snd[offset++] = 0x00;
                Log.d(TAG, "reqStopPlayCh() - stop ch = " + ch);
                m_aStopPlayChStatus[ch] = 1;
            } else {
                snd[offset++] = 0x01;
                Log.d(TAG, "reqStopPlayCh() - continue Ch = " + ch);
                m_aStopPlayChStatus[ch] = 0;
            }

            try {
                snd[12] = (byte) ch;

                m_sendStrm.write(snd);

            } catch (IOException e) {
                Log.d(TAG, "reqStopPlay() - exception");
                Message msg = Message.obtain(m_handler_err, 10, 103, 0);
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    protected void reqNextFile(int ch) {
        Log.d(TAG, "reqNextFile Ch = " + ch);
        if (m_sendStrm != null) {
            byte[] snd = {0x0A, 0x06, 0x00, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, SZ_PLAY_NEXT, 0x00};
            m_srcFileEndMsk = 0;
            try {
                snd[12] = (byte) ch;
                m_sendStrm.write(snd);
            } catch (IOException e) {
                Log.d(TAG, "reqNextFile() - exception");
                Message msg = Message.obtain(m_handler_err, 10, 103, 0);
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    @Override
    public long getSrcMonthMask(int year, int month) {
        long ret = 0;
        if (null != m_srcCalMng) {
            ret = m_srcCalMng.getMonthMsk(year, month);
        }
        return ret;
    }

    ///////////////////////////////////////////////////////////////////
    @Override
    public boolean reqMicData(byte[] pcm, int length) {
        try {
            if (m_sendStrm != null) {
                int not_len = 4 + length;
                byte[] snd = new byte[SZ_HEAD + not_len];
                int offset = 0;
                snd[offset++] = 10;
                snd[offset++] = 10;
                snd[offset++] = 0x00;
                snd[offset++] = 0x01;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = (byte) ((not_len >> 24) & 0xFF);
                snd[offset++] = (byte) ((not_len >> 16) & 0xFF);
                snd[offset++] = (byte) ((not_len >> 8) & 0xFF);
                snd[offset++] = (byte) ((not_len) & 0xFF);

                snd[offset++] = (byte) ((length >> 24) & 0xFF);
                snd[offset++] = (byte) ((length >> 16) & 0xFF);
                snd[offset++] = (byte) ((length >> 8) & 0xFF);
                snd[offset++] = (byte) ((length) & 0xFF);
                System.arraycopy(pcm, 0, snd, offset, length);

                m_sendStrm.write(snd);
            }
            return true;
        } catch (IOException e) {
            Log.d(TAG, "reqMicOn() - exception");
            Message msg = Message.obtain(m_handler_err, 10, 103, 0);
            m_handler_err.sendMessage(msg);
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean reqSetAlarm(int selectAlarmIdx, boolean isOn) {
        try {
            if (m_sendStrm != null) {
                int not_len = SZ_ALARM_SET;
                byte[] snd = new byte[SZ_HEAD + not_len];
                int offset = 0;
                snd[offset++] = 10;
                snd[offset++] = 3;
                snd[offset++] = 16;
                snd[offset++] = 1;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x02;

                snd[offset++] = (byte) selectAlarmIdx;
                if (true == isOn)
                    snd[offset++] = 0x01;
                else
                    snd[offset++] = 0x00;

                m_sendStrm.write(snd);
            }
            return true;
        } catch (IOException e) {
            Log.d(TAG, "reqMicOn() - exception");
            Message msg = Message.obtain(m_handler_err, 10, 103, 0);
            m_handler_err.sendMessage(msg);
            e.printStackTrace();
        }

        return false;
    }

    public boolean reqGetAlarm() {
        try {
            if (m_sendStrm != null) {
                m_sendStrm.write(new byte[]{0x0A, 0x03, 0x10, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
            }
            return true;
        } catch (IOException e) {
            Log.d(TAG, "reqGetAlarm() - exception");
            Message msg = Message.obtain(m_handler_err, 10, 103, 0);
            m_handler_err.sendMessage(msg);
            e.printStackTrace();
        }
        return false;
    }

    public boolean reqDVRInfo() {
        try {
            if (m_sendStrm != null) {
                m_sendStrm.write(new byte[]{0x0A, 0x07, 0x00, 0x0F, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
            }
            return true;
        } catch (IOException e) {
            Log.d(TAG, "reqMicOn() - exception");
            Message msg = Message.obtain(m_handler_err, 10, 103, 0);
            m_handler_err.sendMessage(msg);
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean reqMicOn(boolean isOn) {
        if (isOn == m_bStartTwowayAudio) {
            return true;
        }
        try {
            if (m_sendStrm != null) {
                int not_len = SZ_TWOWAY_AUDIO_REQ;
                byte[] snd = new byte[SZ_HEAD + not_len];
                int offset = 0;
                snd[offset++] = 10;
                snd[offset++] = 10;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x06;

                if (isOn) {
                    snd[offset++] = 0x01;
                } else {
                    snd[offset++] = 0x00;
                }

                m_sendStrm.write(snd);

            }
        } catch (IOException e) {
            Log.d(TAG, "reqMicOn() - exception");
            Message msg = Message.obtain(m_handler_err, 10, 103, 0);
            m_handler_err.sendMessage(msg);
            e.printStackTrace();
            return false;
        }
        m_bStartTwowayAudio = isOn;
        return true;
    }

    @Override
    public void reqPlaybackInfo(int year, int month) {

        if (null == m_srcCalMng) {
            m_srcCalMng = new ManagerCalendarData();
        } else {
            m_srcCalMng.clearDate();
        }

        if (m_sendStrm != null) {
            m_iRequestYear = year;
            m_iRequestMonth = month;
            m_iVODDateStat = 0;
            try {
                byte[] snd = new byte[12 + SZ_REC_INFO];
                int offset = 0;
                snd[offset++] = 10;
                snd[offset++] = 0x04;
                snd[offset++] = 0x00;
                snd[offset++] = 0x06;

                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;

                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x08;

                int dateTime = (year * 10000) + (month * 100);

                snd[offset++] = (byte) ((dateTime >> 24) & 0xFF);
                snd[offset++] = (byte) ((dateTime >> 16) & 0xFF);
                snd[offset++] = (byte) ((dateTime >> 8) & 0xFF);
                snd[offset++] = (byte) ((dateTime) & 0xFF);

                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;
                snd[offset++] = 0x00;

                Log.d(TAG, "reqPlaybackInfo");
                m_pbinfo_time = System.currentTimeMillis();
                m_test_pbInfo = true;
                if (null != m_QueueDecodeVideo) {
                    m_QueueDecodeVideo.VideoBufClear();
                }
                if (m_ThreadDecAudio != null) {
                    m_ThreadDecAudio.AudioBufClear();
                }
                m_sendStrm.write(snd, 0, offset);
            } catch (IOException e) {
                Log.d(TAG, "reqPlayBackInfo() - exception");
                Message msg = Message.obtain(m_handler_err, 10, 103, 0);
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    protected void procPlaybackInfo() {
        int dateInfo = ((m_abtRecvBuf[0] & 0xFF) << 24) | ((m_abtRecvBuf[1] & 0xFF) << 16) | ((m_abtRecvBuf[2] & 0xFF) << 8) | (m_abtRecvBuf[3] & 0xFF);
        int mask = 0x01;
        int lastDay = 1;

        for (int i = 0; i < 32; i++) {
            if (0 != (dateInfo & (mask << i)))        //mask(0x01 to 0x80000000)
            {
                m_srcCalMng.addDate(m_iRequestYear, m_iRequestMonth, lastDay);
            }
            lastDay++;
        }
        Log.d(TAG, "playbackinfo - ok");
        m_iVODDateStat = 1;
        m_test_pbInfo = false;
    }

    protected void reqMultiStream() {
        if (m_sendStrm != null) {
            try {
                m_sendStrm.write(new byte[]{0x0A, (byte) 0xF0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, SZ_MTL_STRM, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            } catch (IOException e) {
                Log.d(TAG, "reqMultiStream() - exception");
                Message msg = Message.obtain(m_handler_err, 10, 103, 0);
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    // Parses the stream information / event notification text
    protected void procMultiStream() {
        String strMsg = new String(m_abtRecvBuf, 0, m_recvedSize);
        int index = strMsg.indexOf("");
        String strSyncVer;
        if (-1 != index) {
            String[] strData = strMsg.split("\n");
            int nLenData = strData.length;
            String Title;
            int i = 0;
            for (i = 0; i < strData.length; i++) {
                String[] subStr;
                subStr = strData[i].split("=");
                if (1 < subStr.length) {
                    Title = strData[i].split("=")[0];
                    strSyncVer = strData[i].split("=")[1];

                    if (0 == Title.compareTo("VOD_MULTI_SYNC_VER")) {
                        m_btSyncVersion = (byte) Integer.parseInt(strSyncVer);
                        break;
                    }
                }
            }
        }

        index = strMsg.indexOf("\nDUAL_STREAM=");
        if (-1 != index) {
            m_isMultiStrm = false;    //Main stream
            index = strMsg.indexOf("\nDUAL_STREAM=TRUE");
            if (-1 != index) {
                m_isMultiStrm = true;    //Sub stream
            }
        }

        index = strMsg.indexOf("EVENT_NOTIFY");
        if (-1 != index) {
            String[] strData = strMsg.split("\n");
            int nLenData = strData.length;

            for (int i = 0; i < m_iMaxCnt; i++) {
            }

            String state, strValue;
            long lnotSigMsk = 0L;
            for (int i = 0; i < strData.length; i++) {
                String[] subStr;
                subStr = strData[i].split("=");
                if (1 < subStr.length) {
                    state = strData[i].split("=")[0];        //ex state = MOTION_BMCAM, VLOSS_CAM
                    strValue = strData[i].split("=")[1];    //data

                    if (0 == state.compareTo("MOTION_BMCAM")) {
                        if (m_lMotionMsk != Integer.parseInt(strValue))
                        {
                            m_lMotionMsk = Integer.parseInt(strValue);

                            ChMask motion = new ChMask(m_lMotionMsk);
                            Message msg = Message.obtain(m_handler, ManagerNetwork.NETMSG_STATUS_MOTION,
                                    m_NetworkManager.getDeviceID(), 0, motion);
                            m_handler.sendMessage(msg);
                        }
                        Log.d(TAG, "EVENT_NOTIFY \n" + strValue);
                    } else if (0 == state.compareTo("VLOSS_CAM")) {
                        Log.d(TAG, "" + strValue);
                        String[] strArray = strValue.split(",");
                        long lOccurMsk = 0L;
                        m_iMaxCnt = strArray.length;

                        for (int i2 = 0; i2 < m_iMaxCnt; i2++) {
                            if (0 == strArray[i2].compareTo("0")) //"0" 채널 시그널 있는 상태
                                lOccurMsk |= (1L << i2);
                            else //"1" 채널 시그널 없음 상태
                            {
                                lnotSigMsk |= (1L << i2);
                            }
                        }

                        if (m_lVideoSigMsk != lOccurMsk)
                        {
                            m_lVideoSigMsk = lOccurMsk;
                            ChMask notSig = new ChMask(lnotSigMsk);
                            lnotSigMsk = m_NetworkManager.getNoSigMsk();

                            Message msg = Message.obtain(m_handler, ManagerNetwork.NETMSG_STATUS_NOSIG,
                                    m_NetworkManager.getDeviceID(), 0, notSig);
                            m_handler.sendMessage(msg);
                        }
                    }
                }
            }
        }
        Log.d(TAG, "Event \n".concat(strMsg));
    }

    public class StrmHeader {
        public short wGmtBias = 0;                                ///< 유닉스 시간(영국 그리니치 자오선 기준)과 지역 시간의 바이어스.(Localtime 구할때 사용)
        public short wYear = 0;                                    ///< 년 (ex.1974)
        public byte btMonth = 0;                                ///< 월 (ex.1~12)
        public byte btDay = 0;                                    ///< 일 (ex.1~31)
        public byte btHour = 0;                                    ///< 시 (ex.0~23)
        public byte btMin = 0;                                    ///< 분 (ex.0~59)
        public byte btSec = 0;                                    ///< 초 (ex.0~59)
        public byte btFlag = 0;                                    ///< 플래그
        public short wDstBias = 0;                                ///< 서머 타임의 유효한 경우의 바이어스.(Localtime 구할때 사용)

        //GUID
        public boolean isSeq;
        public long lSrcTime;
        public boolean isSet = false;
        public int VideoWidth = 0;
        public int VideoHeight = 0;
        public byte VideoNum = 0;
        public int iFrmIdx = 0;
        public int dbVideoGUIDData1;
        public short sVideoGUIDData2;
        public short sVideoGUIDData3;
        public byte[] abtVideoGUIDData4 = new byte[8];

        public int evtOfs = 0;
        public int AudioNum = 0;							///< 프레임 번호 데이터
        public int AudioSmpRate = 0;					///< 오디오 Sampling rate
        public int AudioSmpSize = 0;					///< 오디오 Sample bit value
        public int AudioCh = 0;						///< 오디오 채널 수
        public int dbAudioGUIDData1;
        public short sAudioGUIDData2;
        public short sAudioGUIDData3;
        public byte[] abtAudioGUIDData4 = new byte[8];

        public byte VideoIntlFrm;

        public char btVideoCodecType;
        public char btAudioCodecType;
    }

    class CommandBuffer {
        private ArrayList<VODCommand> m_bufferList;

        public CommandBuffer() {
            m_bufferList = new ArrayList<VODCommand>();
        }

        ArrayList<VODCommand> GetBuf() {
            return m_bufferList;
        }
    }

    class VODCommand {
        protected final static int STREAM_CONTROL_PAUSE = 0x00000000;
        protected final static int STREAM_CONTROL_RESUME = 0x00000001;
        protected final static int STREAM_CONTROL_GOTO = 0x00000002;
        protected final static int STREAM_CONTROL_PLAY_NORMAL = 0x00000003;        ///< 100% Normal Speed
        protected final static int STREAM_CONTROL_PLAY_FAST = 0x00000004;            ///< Fast play(Fast Forward or Rewind)
        protected final static int STREAM_CONTROL_NEXT_FILE = 0x00000005;           ///< Next Playback
        protected final static int STREAM_CONTROL_OPEN = 0x00000006;
        protected final static int STREAM_CONTROL_CLOSE = 0x00000007;

        private int m_iCh;
        private int m_iCmd;
        private int m_iValue1;
        private int m_iValue2;
        private long m_lValue;


        public VODCommand(int ch, int cmd, int value1, int value2, long longValue) {
            m_iCh = ch;
            m_iCmd = cmd;
            m_iValue1 = value1;
            m_iValue2 = value2;
            m_lValue = longValue;
        }

        int GetCh() {
            return m_iCh;
        }

        int GetCmd() {
            return m_iCmd;
        }

        int GetValue1() {
            return m_iValue1;
        }

        int GetValue2() {
            return m_iValue2;
        }

        long GetValueLong() {
            return m_lValue;
        }
    }
}
