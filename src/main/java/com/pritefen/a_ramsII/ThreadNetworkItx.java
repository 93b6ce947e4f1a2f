/*
 * Talks to a recorder over one TCP socket using RTSP with interleaved RTP media, and over HTTP CGI
 * requests for settings, status, PTZ and search. run calls tryConnect, which reads settings over
 * HTTP, opens the socket and sends OPTIONS. Each reply's CSeq, parsed in procRtspPacket, then
 * triggers DESCRIBE, a digest DESCRIBE and SETUP. The receive loop's procRecvPacket2 rebuilds
 * video frames into QueueDecodeVideo and audio frames into ThreadAudioOut, but only while the last
 * reply CSeq matches the last sent one. UI calls send PLAY or PAUSE on the same socket, and a
 * HandlerThread polls live status.
 */
package com.pritefen.a_ramsII;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pritefen.a_ramsII.enums.CodecType;
import com.pritefen.a_ramsII.enums.VOPType;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import org.apache.commons.codec.binary.Base64;

/**
 * Network thread for one device. Fields such as m_handler, m_handler_err, m_ConnectStatus,
 * m_iMaxCnt, m_QueueDecodeVideo and the playback direction and speed come from ThreadNetworkBase
 * and are read and written here. The receive loop runs on this thread. The public request methods
 * run on the caller's thread and write to the same socket stream.
 */
public class ThreadNetworkItx extends ThreadNetworkBase
{
    private final String TAG = "ThreadNetworkItx";
    /**
     * Size of m_abRecvBuf, 1 MiB. It must hold a whole interleaved packet, which is at most 4 +
     * 65535 bytes, because procRecvPacket2 buffers a full packet before parsing its payload.
     */
    private final int RECVBUFSIZE = 1048576;
    /**
     * Cap on one HTTP reply. ItxCgi stops reading once m_iRecvHttpSize reaches it, so any longer
     * reply is cut to its first 8192 bytes before the line parsers see it.
     */
    private final int RECVHTTPSIZE = 8192;
    /**
     * Minimum gap in milliseconds between live status polls in run. A poll happens when more than
     * 10000 ms have passed since m_lStatusTime, or at once when m_lStatusTime is 0.
     */
    private final int STATUS_TIME = 10000;
    /**
     * Highest playback speed step that reqSrcCmd steps up to. getPlaySpeedString shows "Max" or
     * "-Max" instead of a number when m_ipbSpeed equals it.
     */
    private final int PBSPD_MAX = 5;

    /**
     * Interleaved frame header: a '$' byte, a channel byte and a two-byte big-endian length.
     * reqMicData builds exactly this layout, and the parsers read the length from bytes 2 and 3.
     */
    private final int RTSP_HEADER_SIZE = 4;
    /**
     * Fixed RTP header. Byte 0 holds the extension flag and CSRC count, byte 1 the marker bit and
     * payload type, and bytes 2-3 the sequence number.
     */
    private final int RTP_HEADER_SIZE = 12;
    private final int EXTENSION_HEADER_SIZE = 4;    // extension size is 4
    /**
     * Per-frame header that follows the RTP header in the first packet of each frame. Offsets
     * relative to its start: 0 channel, 1 codec, 4-7 frame size (low byte first), 8 frame type, 9
     * milliseconds divided by 5, 10 resolution code, 12-15 seconds, 20-21 GOP.
     */
    private final int ICODEC_HEADER_SIZE    = 24;


    /**
     * Message codes handled by m_thrdHandler. HANDLER_EVENT runs getStatus on the status thread.
     * HANDLER_MIC waits and then notifies the UI handler.
     */
    private final int HANDLER_EVENT = 1024;
    private final int HANDLER_MIC = 1025;

    /**
     * Values placed in the cmd= parameter of the PTZ CGI URL. setPtzCmd uses the _CONT movement
     * codes plus PTZ_CMD_STOP, and setPtzPrstCmd uses SET_PRESET and GOTO_PRESET with the preset
     * number as param1.
     */
    private final int PTZ_CMD_PAN_LEFT = 0;    ///< pan left.
    private final int PTZ_CMD_PAN_RIGHT = 1;   ///< pan right.
    private final int PTZ_CMD_TILT_UP = 2;     ///< tilt up.
    private final int PTZ_CMD_TILT_DOWN = 3;   ///< tilt down.
    private final int PTZ_CMD_ZOOM_WIDE = 4;   ///< zoom wide.
    private final int PTZ_CMD_ZOOM_TELE = 5;  ///< zoom tele.
    private final int PTZ_CMD_PT_LEFT_UP = 6;  ///< pan tilt left up.
    private final int PTZ_CMD_PT_LEFT_DOWN = 7;///< pan tilt left down.
    private final int PTZ_CMD_PT_RIGHT_UP = 8; ///< pan tilt right up.
    private final int PTZ_CMD_PT_RIGHT_DOWN = 9;   ///< pan tilt right down.
    private final int PTZ_CMD_IRIS_OPEN = 10;  ///< iris open.
    private final int PTZ_CMD_IRIS_CLOSE = 11; ///< iris close.
    private final int PTZ_CMD_FOCUS_NEAR = 12; ///< focus near.
    private final int PTZ_CMD_FOCUS_FAR = 13;  ///< focus far.
    private final int PTZ_CMD_STOP = 14;       ///< ptz stop.
    private final int PTZ_CMD_SET_PRESET = 15; ///< set preset position.
    private final int PTZ_CMD_CLEAR_PRESET = 16;   ///< clear preset position.
    private final int PTZ_CMD_GOTO_PRESET = 17;///< moving to preset position.
    private final int PTZ_CMD_STOP_SWING = 18;
    private final int PTZ_CMD_SET_SWING = 19;
    private final int PTZ_CMD_RUN_SWING = 20;
    private final int PTZ_CMD_STOP_PATTERN = 21;
    private final int PTZ_CMD_SET_PATTERN = 22;
    private final int PTZ_CMD_RUN_PATTERN = 23;

    private final int PTZ_CMD_PAN_LEFT_CONT = 24;    ///< pan left.
    private final int PTZ_CMD_PAN_RIGHT_CONT = 25;   ///< pan right.
    private final int PTZ_CMD_TILT_UP_CONT = 26;     ///< tilt up.
    private final int PTZ_CMD_TILT_DOWN_CONT = 27;   ///< tilt down.
    private final int PTZ_CMD_ZOOM_WIDE_CONT = 28;   ///< zoom wide.
    private final int PTZ_CMD_ZOOM_TELE_CONT = 29;  ///< zoom tele.
    private final int PTZ_CMD_PT_LEFT_UP_CONT = 30;  ///< pan tilt left up.
    private final int PTZ_CMD_PT_LEFT_DOWN_CONT = 31;///< pan tilt left down.
    private final int PTZ_CMD_PT_RIGHT_UP_CONT = 32; ///< pan tilt right up.
    private final int PTZ_CMD_PT_RIGHT_DOWN_CONT = 33;   ///< pan tilt right down.
    private final int PTZ_CMD_IRIS_OPEN_CONT = 34;  ///< iris open.
    private final int PTZ_CMD_IRIS_CLOSE_CONT = 35; ///< iris close.
    private final int PTZ_CMD_FOCUS_NEAR_CONT = 36; ///< focus near.
    private final int PTZ_CMD_FOCUS_FAR_CONT = 37;  ///< focus far.

    private final int ERR_SUCCESS = 0;
    private final int ERR_RESOURCE = 1;
    private final int ERR_INTERNAL = 2;
    private final int ERR_PARAMETER = 3;
    private final int ERR_AUTH = 4;
    private final int ERR_SETUPSAVE = 5;
    private final int ERR_ARCHSAVE = 6;
    private final int ERR_RECINVALID = 7;
    private final int ERR_NOTLIVESAVE = 8;
    private final int ERR_FWUPDATE = 9;
    private final int ERR_SCMNOTREADY = 0x10;

    /**
     * Row indexes into m_aiUserPermission and m_aiUserPermissionRecved. m_iUserGroup starts at 3,
     * which is outside the three rows and means no login_group line has been parsed yet.
     */
    private final int ITX_USER_GROUP_ADMIN = 0;
    private final int ITX_USER_GROUP_MAN = 1;
    private final int ITX_USER_GROUP_USR = 2;

    /**
     * One bit per permission. parsingHttpInfoSystem ORs these into a row for each manager or user
     * key it sees. reqConnectInfo turns the PTZ and SEARCH bits of the logged-in group into bits
     * of m_dwPermissionUser.
     */
    private final int ITX_PERMISSION_SETUP = 0x01;
    private final int ITX_PERMISSION_SEARCH = 0x02;
    private final int ITX_PERMISSION_ARCH = 0x04;
    private final int ITX_PERMISSION_REC_SET = 0x08;
    private final int ITX_PERMISSION_EVENT = 0x10;
    private final int ITX_PERMISSION_AUDIO = 0x20;
    private final int ITX_PERMISSION_MIC = 0x40;
    private final int ITX_PERMISSION_REMOTE = 0x80;
    private final int ITX_PERMISSION_SHUT = 0x100;
    private final int ITX_PERMISSION_PTZ = 0x200;

    /**
     * Header values of the frame being assembled: channel, codec, size, resolution, type, time,
     * IOP and GOP. They are filled from the per-frame header of a frame's first packet, copied
     * into the queue header when the frame ends, and then cleared.
     */
    StreamInfo m_StrmInfo;

    ManagerNetwork m_NetworkManager;
    InetAddress m_addr;

    /**
     * Socket and the stream wrappers opened by sockConn and closed by sockClose. run tests m_Sock
     * and m_RecvStrm for null to decide between receiving and reconnecting.
     */
    Socket m_Sock;
    InputStream m_InputStream;
    OutputStream m_OutputStream;
    DataInputStream m_RecvStrm;
    DataOutputStream m_SendStrm;
    /**
     * Holds the packet being parsed from index 0. m_iRecvedSize counts its valid bytes across
     * calls, so a packet that arrives in pieces is completed over several loop passes.
     */
    byte[] m_abRecvBuf;
    /**
     * Reply bytes of the last CGI request. The ItxCgi thread writes them, and sendCgiCmd's caller
     * reads them after the wait. This is one buffer shared by every request, including those made
     * from the status thread.
     */
    byte[] m_abRecvHttp;
    int m_iRecvHttpSize;
    int m_iRecvedSize;
    /**
     * Start offset used by procRecvPacket when reading header bytes. The constructor and sockConn
     * set it to 0, and nothing in this class changes it.
     */
    int m_iRecvPos;

    String m_strRtspPkt;
    byte[] m_abStrmBuf;
    /**
     * Marker bit of the last media packet handled. True means the next packet begins a new frame,
     * so its per-frame header is parsed.
     */
    boolean m_IsStrmEnd;

    int m_iStrmSeq;
    /**
     * RTP sequence number of the first packet of the current frame, or -1 when no frame is in
     * progress. After a frame completes it holds the next expected sequence, so a packet with that
     * number starts a new frame.
     */
    int m_iStrmSeqICodec;
    /**
     * CSeq of the last RTSP request sent. Each request pre-increments it. Media is accepted only
     * when it equals m_iCseqRecv, the CSeq of the last reply, so packets between a new request and
     * its reply are dropped.
     */
    int m_iCseqSend;
    public Handler m_thrdHandler;
    private HandlerThread m_thrdStatus;


    int m_iCseqRecv;
    /**
     * Bytes of the current packet's payload already read straight from the socket by
     * procRecvPacket. They are kept across calls until the payload is complete.
     */
    int m_iRecvedSizePayload;
    /**
     * Write position inside the frame being assembled, used by procRecvPacket when streaming
     * payload into the destination buffer.
     */
    int m_iRecvedSizeFrame;
    /**
     * Content-Length of the RTSP reply being parsed. procRtspPacket resets it to 0 per reply and
     * adds it to the consumed length.
     */
    int m_iContentLength;


    /**
     * Values taken from RTSP replies. The session goes into PLAY and PAUSE. Realm and nonce feed
     * the digest answer. The track from the SDP a=control line is appended to the SETUP URL.
     */
    String m_strSession;
    String m_strNonce;
    String m_strRealm;
    String m_strPublic;
    String m_strTrack;

    boolean m_isPlayBack;
    /**
     * Set true when the reply with CSeq 4 (the SETUP reply) is parsed. PLAY requests and status
     * polls wait for it, and sockConn clears it.
     */
    boolean m_isLogined;


    /**
     * Playback position in seconds since the epoch, local calendar time. reqRtspSrc uses it as the
     * start or end time, and parsingRtsp zeroes it after sending the playback PLAY.
     */
    long m_lPbTime;

    /**
     * Last arguments passed to PopOne, kept for later use.
     */
    int m_iConnectMode;
    int m_iOrientation;
    int m_iQuardMode;
    int m_iPage;

    /**
     * Frames completed in the current wall-clock second, logged and reset when the second changes.
     */
    private int m_iFPS;
    private long m_iFPSOld;
    private long m_iFPSTimeOld;
    private long m_lTimeNow;
    long m_dwCamCoverMsk;
    /**
     * CSeq of a PAUSE sent before a playback restart, or 0 when none is pending. When a reply with
     * this CSeq arrives, parsingRtsp calls reqRtspSrc so the new PLAY follows the PAUSE.
     */
    int m_iCseqSendPause;

    int m_iIOPID;
    int m_iGOPID;
    /**
     * Frame bytes carried by the first packet of the current frame. Later packets are placed after
     * it in steps of 1384 bytes.
     */
    int m_iFirstFrameSize;
    /**
     * Set when a cam_usenum line is parsed, which ends getInfoCamera's retry loop.
     */
    boolean m_bReceivedCam_Usenum;
    /**
     * Time of the last status poll. Zero forces the next loop pass to poll, provided login is
     * done.
     */
    private long m_lStatusTime;
    /**
     * Last seconds value passed to SetDisplayTime, so the display time is recomputed only when the
     * second changes.
     */
    private long m_iRecvImageTime;

    /**
     * Bit i is set for each cam_titleI line received.
     */
    int m_iDevChMsk;
    /**
     * Device audio channel number for each channel index, filled from audio_ch digits or audioN
     * lines. reqRtspLive uses it to build the audio mask.
     */
    private int[] m_aiMappingAudio;

    /**
     * Granted permission bits per group, and the bits whose keys were seen at all. The admin row
     * is preset to every bit, and the other rows fill from the system reply.
     */
    private int[] m_aiUserPermission;
    private int[] m_aiUserPermissionRecved;
    private int m_iUserGroup;

    /**
     * Calendar of recorded days built by reqPlaybackInfo. m_lSrcCalMsk has bit i set when day i+1
     * of the searched month has recordings.
     */
    ManagerCalendarData m_srcCalMng;
    long m_lSrcCalMsk;
    /**
     * 0 stopped (stopConn), 1 live, 2 playback. run reconnects only in modes 1 and 2 and polls
     * status only in mode 1.
     */
    int m_iConnMode;

    // sub class
    private class StreamInfo
    {
        public byte bCh;
        public byte bCodecType;

        public int iFrmSize;
        public int iResY;
        public int iResX;
        public int iFrmType;
        public int iTimeSec;
        public int iTimeMili;

        public int iIOP;
        public int iGOP;

        public StreamInfo()
        {
            Clear();
        }

        /**
         * Resets every header value to 0. A completed frame leaves nothing behind, and a later
         * frame whose device GOP is 0 sees iIOP 0 and gets a generated GOP number.
         */
        public void Clear()
        {
            bCh = 0;
            bCodecType = 0;

            iFrmSize = 0;
            iResY = 0;
            iResX = 0;
            iFrmType = 0;
            iTimeSec = 0;
            iTimeMili = 0;

            iIOP = 0;
            iGOP = 0;
        }
    }

    /**
     * Copies the address, ports and credentials from the manager, allocates the receive and HTTP
     * buffers, and starts a HandlerThread. Status polls and mic notifications run on that thread
     * instead of blocking the receive loop.
     */
    public ThreadNetworkItx( Handler h, Handler h_err, ManagerNetwork cManager, boolean isPlayBack, int iSetupIndex )
    {
        m_thrdHandler = null;
        m_iFPSTimeOld = 0;
        m_lTimeNow = 0;
        m_iIOPID = 0;
        m_iGOPID = 0;
        m_lStatusTime = 0;
        m_iRecvImageTime = 0;
        m_handler = h;
        m_handler_err = h_err;
        m_isQuit = false;
        m_isLogined = false;
        m_NetworkManager = cManager;
        m_strAddr = m_NetworkManager.m_strAddr;
        m_strPort = m_NetworkManager.m_strPort;
        m_strPortHttp = m_NetworkManager.m_strPortHttp;
        m_strUserId = m_NetworkManager.m_strUserId;
        m_strUserPw = m_NetworkManager.m_strUserPw;

        m_iFirstFrameSize = 0;
        m_bReceivedCam_Usenum = false;

        m_Sock = null;
        m_InputStream = null;
        m_OutputStream = null;
        m_RecvStrm = null;
        m_SendStrm = null;
        // Both packet buffers are allocated once here. closeNetThrd nulls them, so the receive
        // methods must not run after shutdown.
        m_abRecvBuf = new byte[RECVBUFSIZE];
        m_iRecvedSizeFrame = 0;

        m_abRecvHttp = new byte[RECVHTTPSIZE];
        m_iRecvHttpSize = 0;

        m_strSession = new String();
        m_strNonce = new String();
        m_strRealm = new String();
        m_strPublic = new String();
        m_strTrack = new String();

        m_isPlayBack = false;

        m_strRtspPkt = new String();
        m_abStrmBuf = new byte[RECVBUFSIZE];
        m_IsStrmEnd = true;

        // -1 marks no frame in progress, so the first media packet is parsed as a frame start.
        m_iStrmSeqICodec = -1;
        m_iRecvPos = 0;

        m_iRecvedSize = 0;
        m_StrmInfo = new StreamInfo();

        m_iDevChMsk = 0;
        m_aiMappingAudio = new int[64];

        m_aiUserPermission = new int[3];
        m_aiUserPermissionRecved = new int[3];
        // 3 is outside the group rows and means unknown until login_group is parsed. getInfoSystem
        // keeps retrying while it stays 3.
        m_iUserGroup = 3;
        // 1+2+...+512 is 0x3FF, all ten permission bits.
        m_aiUserPermission[0] = 1+2+4+8+16+32+64+128+256+512;  // admin has every permission

        m_QueueDecodeVideo = null;
        m_abtQueueHeader = null;
        m_ThreadDecAudio = null;

        m_srcCalMng = null;
        m_lSrcCalMsk = 0;
        m_iVODDateStat = 0;

        m_iConnMode = 0;
        // getStatus can block for a long time inside sendCgiCmd, up to 1200 waits of 100 ms.
        // Running it on this thread keeps the socket loop reading meanwhile.
        m_thrdStatus = new HandlerThread( TAG );
        m_thrdStatus.start();
        m_thrdHandler = new Handler(m_thrdStatus.getLooper()) {
            @Override
            public void handleMessage(Message it) {
                switch (it.what) {
                    case HANDLER_EVENT:
                    {
                        getStatus();
                    } break;
                    case HANDLER_MIC:
                    {
                        try
                        {
                            // Delays the mic notification by 1.5 s. Then it posts what=11 with
                            // arg1 as given by reqMicOn (1 on, 2 off) to the UI handler. The obj
                            // is this anonymous Handler, not the thread object.
                            Thread.sleep( 1500 );
                        }
                        catch (InterruptedException e)
                        {
                            Log.d( TAG, "setQuit() - sleep exception" );
                            e.printStackTrace();
                        }

                        Message msg = Message.obtain( m_handler, 11, it.arg1, 0, this );
                        m_handler.sendMessage( msg );
                    } break;
                }
            }
        };
    }

    @Override
    public int PopOne( int iConnectMode, int iOrientation, int iQuardMode, int iPage )
    {
        int iRet = 0;


        if( null != m_QueueDecodeVideo )
        {
            m_iConnectMode = iConnectMode;
            m_iOrientation = iOrientation;
            m_iQuardMode = iQuardMode;
            m_iPage = iPage;
            iRet =
                    m_QueueDecodeVideo.PopOne( iConnectMode, iOrientation, iQuardMode, iPage,
                            m_iMaxCnt, 0, m_ipbSpeed );
        }

        return iRet;
    }

    @Override
    public int getPlaySpeed()
    {
        int iSpeed = 0;


        if( true == m_isPlayBack && 0 != m_ipbDir )
        {
            iSpeed = 5 >= m_ipbSpeed ? m_ipbSpeed : 5;
            // The switch overrides the clamped value for steps 0 to 6. A step outside 0 to 6 keeps
            // the value from the line above.
            switch( m_ipbSpeed )
            {
                case 0: iSpeed = 1; break;
                case 1: iSpeed = 2; break;
                case 2: iSpeed = 4; break;
                case 3: iSpeed = 8; break;
                case 4: iSpeed = 16; break;
                case 5: iSpeed = 32; break;
                case 6: iSpeed = 64; break;
            }
            if( 2 == m_ipbDir )    // backward
            {
                iSpeed *= -1;
            }
        }

        return iSpeed;
    }

    @Override
    public String getPlaySpeedString()
    {
        String strSpeed = "";


        if( true == m_isPlayBack && 0 != m_ipbDir )
        {
            int iSpeed = 5 >= m_ipbSpeed ? m_ipbSpeed : 5;
            switch( m_ipbSpeed )
            {
                case 0: iSpeed = 1; break;
                case 1: iSpeed = 2; break;
                case 2: iSpeed = 4; break;
                case 3: iSpeed = 8; break;
                case 4: iSpeed = 16; break;
                case 5: iSpeed = 32; break;
                case 6: iSpeed = 64; break;
            }
            iSpeed = 2 == m_ipbDir ? -1 * iSpeed : iSpeed;
            strSpeed = PBSPD_MAX == m_ipbSpeed ?
                    2 == m_ipbDir ? "-Max" : "Max" : Integer.toString( iSpeed ) ;
        }
        return strSpeed;
    }

    @Override
    public void setPtzCmd( int iCh, int iCmd, int iSpeed )
    {
        String strCmd = "";
        // Scales the caller's speed to 0-255 with integer arithmetic, then clamps it. For example,
        // 2 gives 510/4 = 127, 4 gives 255, and 0 becomes 1 after the clamp.
        iSpeed =  iSpeed * 255/4;

        iSpeed = 1 > iSpeed ? 1 : iSpeed;
        iSpeed = 255 >= iSpeed ? iSpeed : 255;

        switch( iCmd )
        {
            case 0:
            {
                strCmd = "/cgi-bin/webra_fcgi.fcgi?api=set_live.live" +
                        ".ptz&channel="+iCh+"&cmd="+PTZ_CMD_ZOOM_TELE_CONT;
            } break;
            case 1:
            {
                strCmd = "/cgi-bin/webra_fcgi.fcgi?api=set_live.live" +
                        ".ptz&channel="+iCh+"&cmd="+PTZ_CMD_ZOOM_WIDE_CONT;
            } break;
            case 2:
            {
                strCmd = "/cgi-bin/webra_fcgi.fcgi?api=set_live.live" +
                        ".ptz&channel="+iCh+"&cmd="+PTZ_CMD_FOCUS_FAR_CONT;
            } break;
            case 3:
            {
                strCmd = "/cgi-bin/webra_fcgi.fcgi?api=set_live.live" +
                        ".ptz&channel="+iCh+"&cmd="+PTZ_CMD_FOCUS_NEAR_CONT;
            } break;
            case 4:
            {
                strCmd = "/cgi-bin/webra_fcgi.fcgi?api=set_live.live" +
                        ".ptz&channel="+iCh+"&cmd="+PTZ_CMD_PAN_RIGHT_CONT + "&param1="+iSpeed;
            } break;
            case 5:
            {
                strCmd = "/cgi-bin/webra_fcgi.fcgi?api=set_live.live" +
                        ".ptz&channel="+iCh+"&cmd="+PTZ_CMD_PAN_LEFT_CONT + "&param1="+iSpeed;
            } break;
            case 6:
            {
                strCmd = "/cgi-bin/webra_fcgi.fcgi?api=set_live.live" +
                        ".ptz&channel="+iCh+"&cmd="+PTZ_CMD_TILT_UP_CONT + "&param1="+iSpeed;
            } break;
            case 7:
            {
                strCmd = "/cgi-bin/webra_fcgi.fcgi?api=set_live.live" +
                        ".ptz&channel="+iCh+"&cmd="+PTZ_CMD_TILT_DOWN_CONT + "&param1="+iSpeed;
            } break;
            case 8:
            {
                strCmd = "/cgi-bin/webra_fcgi.fcgi?api=set_live.live" +
                        ".ptz&channel="+iCh+"&cmd="+PTZ_CMD_STOP;
            } break;
        }

        // Empty only for command values outside 0-8.
        if( 0 < strCmd.length() )
        {
            String strUrl = "http://"+m_strAddr+":"+m_strPortHttp + strCmd;
            sendCgiCmd( strUrl );
        }
    }

    @Override
    public void setPtzPrstCmd( int iCh, int iPrst, boolean isSet )
    {
        String strCmd = "";
        if( true == isSet )
        {
            strCmd = "/cgi-bin/webra_fcgi.fcgi?api=set_live.live" +
                    ".ptz&channel="+iCh+"&cmd="+PTZ_CMD_SET_PRESET + "&param1="+iPrst;
        }
        else
        {
            strCmd = "/cgi-bin/webra_fcgi.fcgi?api=set_live.live" +
                    ".ptz&channel="+iCh+"&cmd="+PTZ_CMD_GOTO_PRESET + "&param1="+iPrst;
        }

        if( 0 < strCmd.length() )
        {
            String strUrl = "http://"+m_strAddr+":"+m_strPortHttp + strCmd;
            sendCgiCmd( strUrl );
        }
    }

    @Override
    public void run()
    {
        m_iConnMode = 1;    // live

        // Returns the connect time in milliseconds, or 0 when the HTTP settings or the socket
        // connection failed.
        long lConnTime = tryConnect();
        m_lStatusTime = 0;

        if( 0 != lConnTime  )
        {
            /*  rtsp connect completed  */
            m_iRecvedSize = 0;
            m_iStrmSeq = -1;
            m_NetworkManager.setDispTime( 0, 0,0, 0, 0, 0 );

            // One bit per camera. For example, m_iMaxCnt 4 gives 0xF. Every channel is treated as
            // having signal until a status reply reports video loss.
            int iTmpVideoMsk = 0x000000;
            for( int i = 0; m_iMaxCnt > i; i++ )
            {
                iTmpVideoMsk |= 1 << i;
            }
            m_lVideoSigMsk = iTmpVideoMsk;
            m_lProtectSigMsk = 0x00000000;
            m_lStatusTime = 0;
            while (false == m_isQuit)
            {
                // lConnTime now holds the current time for this pass. It is compared with
                // m_lStatusTime below.
                lConnTime = System.currentTimeMillis();
                try
                {
                    if( null != m_Sock && null != m_RecvStrm )
                    {

                        // available() gives bytes that can be read without blocking, and the
                        // parser never reads more than that. A true result means a packet or step
                        // was handled, so the next pass comes after a 200 ns sleep. False means
                        // waiting for data, so it sleeps 1 ms.
                        if (true == procRecvPacket2( m_RecvStrm.available() ) )
                        {
                            Thread.sleep( 0, 200 );
                        }
                        else
                        {
                            Thread.sleep( 1 );
                        }

                        // Skips polling until more than STATUS_TIME has passed, except when
                        // m_lStatusTime is 0. For example, a last poll at 1000 and now at 9000
                        // gives 8000 <= 10000, so it skips.
                        if( STATUS_TIME >= lConnTime - m_lStatusTime && 0 != m_lStatusTime )
                        {
                            continue;
                        }
                        if( false == m_isLogined )
                        {
                            continue;
                        }
                        // Stamped before posting so later passes do not post again while the poll
                        // runs. getStatus stamps it again when it finishes.
                        m_lStatusTime = lConnTime;

                        // Only live mode polls status.
                        if( 1 == m_iConnMode && null != m_thrdHandler )
                        {
                            Message msg = new Message();
                            msg.what = HANDLER_EVENT;
                            msg.arg1 = 0;
                            msg.arg2 = 0;
                            msg.obj = this;
                            m_thrdHandler.sendMessage( msg );
                        }
                    }

                    else if( ERR_NOTCONN == m_ConnectStatus )
                    {
                        // The socket has been closed (sockClose sets ERR_NOTCONN), for example by
                        // a live or playback switch in reqVideo, so it reconnects in the current
                        // mode. Mode 0 from stopConn only idles.
                        if( 2 == m_iConnMode )
                        {
                            tryConnect();
                            m_lStatusTime = 0;
                        }
                        else if( 1 == m_iConnMode )
                        {
                            tryConnect();
                            m_lStatusTime = 0;
                        }
                        else
                        {
                            Thread.sleep( 100 );
                        }
                    }
                    else
                    {
                        Thread.sleep( 100 );
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
        // Reached after setQuit or a failed first connect. It releases every resource and sets
        // ERR_QUITCONN, which unblocks setQuit.
        closeNetThrd();

        Log.d( TAG, "Exit ThreadNetworkITX "  );

    }

    long tryConnect()
    {
        long lRet = 0;
        m_ConnectStatus = ERR_NOTCONN;

        if( true == reqConnectInfo() && true == sockConn() )
        {
            // Starts the RTSP handshake. Everything after it is driven by replies in
            // procRtspPacket.
            reqRtspOption();

            lRet = System.currentTimeMillis();
        }
        return lRet;
    }

    protected boolean sockConn() 
    {
        boolean isConn = false;

        try
        {
            // Login is lost with any new connection and is set again only by the SETUP reply.
            m_isLogined = false;
            if( null == m_addr )
            {
                try {
                    m_addr = InetAddress.getByName(m_strAddr);
                } catch (UnknownHostException e) {
                    Message msg = Message.obtain( m_handler_err, 10, 106, 0, this );
                    m_handler_err.sendMessage( msg );
                    e.printStackTrace();
                    m_ConnectStatus = ERR_FAILCONN;
                    return isConn;
                }
            }
            m_Sock = new Socket();
            Log.d( TAG, "Attempt Connect "+m_strAddr );
            Log.d( TAG, "Attempt Connect "+m_addr.getHostAddress() );
            // A non-numeric port throws NumberFormatException. The generic handler below catches
            // it and reports 107.
            InetSocketAddress sockaddr = new InetSocketAddress( m_addr, Integer.valueOf( m_strPort ).intValue() );
            m_Sock.connect( sockaddr , 15000 );
            m_InputStream = m_Sock.getInputStream();
            m_OutputStream = m_Sock.getOutputStream();
            m_RecvStrm = new DataInputStream( m_InputStream );
            m_SendStrm = new DataOutputStream( m_OutputStream );

            // Partial packet and frame state from an old connection must not carry over into the
            // new stream.
            m_iRecvedSizePayload = 0;
            m_iRecvedSizeFrame = 0;
            m_IsStrmEnd = true;
            m_iStrmSeqICodec = -1;
            m_iRecvPos = 0;
            m_iRecvedSize = 0;
            m_ConnectStatus = ERR_NONE;
            isConn = true;
        }
        catch (UnknownHostException e) {
            Message msg = Message.obtain( m_handler_err, 10, 106, 0, this );
            m_handler_err.sendMessage( msg );
            e.printStackTrace();
            m_ConnectStatus = ERR_FAILCONN;
        } catch (IOException e) {
            Message msg = Message.obtain( m_handler_err, 10, 107, 0, this );
            m_handler_err.sendMessage( msg );
            e.printStackTrace();
            m_ConnectStatus = 64;
        }
        catch (Exception e) 
        {
            Message msg = Message.obtain( m_handler_err, 10, 107, 0, this );
            m_handler_err.sendMessage( msg );
            e.printStackTrace();
            m_ConnectStatus = 64;
        }
        
        return isConn;
    }


    protected void sockClose()
    {
        try
        {
            if (null != m_RecvStrm)
            {
                m_RecvStrm.close();
                m_RecvStrm = null;
            }
            if (null != m_SendStrm)
            {
                m_SendStrm.close();
                m_SendStrm = null;
            }
            if (null != m_InputStream)
            {
                m_InputStream.close();
                m_InputStream = null;
            }
            if (null != m_OutputStream)
            {
                m_OutputStream.close();
                m_OutputStream = null;
            }
            if (null != m_Sock)
            {
                m_Sock.close();
                m_Sock = null;
            }
        }
        catch( IOException e ) 
        {
            e.printStackTrace();
        }
        catch( Exception e ) 
        {
            e.printStackTrace();
        }
        m_ConnectStatus = ERR_NOTCONN;
    }

    public void closeNetThrd()
    {
        sockClose();

        if( null != m_QueueDecodeVideo )
        {
            m_QueueDecodeVideo.VideoQueueQuit();
            m_QueueDecodeVideo = null;
        }

        if( null != m_srcCalMng )
        {
            m_srcCalMng.quit();
            m_srcCalMng = null;
        }

        quitAudioOut();

        m_thrdStatus.quit();
        try
        {
            m_thrdStatus.join();
        }
        catch( InterruptedException e )
        {
            e.printStackTrace();
        }

        m_ConnectStatus = ERR_QUITCONN;    // closed

        
        m_abtQueueHeader = null;

        m_abRecvBuf = null;
        m_abRecvHttp = null;
    }


    @Override
    public void setQuit() {
        m_isQuit = true;
       
        while( ERR_QUITCONN != m_ConnectStatus )
        {
            try {
                Thread.sleep( 100 );
            } catch (InterruptedException e) {
                Log.d( TAG, "setQuit() - sleep exception" );
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void sendCgiCmd( String strUrl )
    {
        int iTmpIndex = 0;
        int iTmpDelay = 100;
        int iTmpRetry = 1200;
        ItxCgi itx;
        try
        {
            // Cleared first so a failed request leaves size 0 instead of the previous reply.
            m_iRecvHttpSize = 0;
            itx = new ItxCgi( strUrl );
            itx.start();

            while( false == itx.getIsSend() && itx.isAlive() )
            {
                if( true == m_isQuit || iTmpRetry < ++iTmpIndex )
                {
                    break;
                }

                try
                {
                    Thread.sleep( iTmpDelay );
                }
                catch( InterruptedException e )
                {
                    e.printStackTrace();
                }

            }

            if( 0 == m_iRecvHttpSize )
            {
                Log.d( TAG, "sendCgiCmd() - Size = 0" );
            }
        }
        catch( MalformedURLException e )
        {
            e.printStackTrace();
        }
    }

    protected boolean reqConnectInfo()
    {
        boolean isRet = false;

        m_iCseqSendPause = 0;
        m_iCseqSend = 1;
        m_iCseqRecv = 0;
        m_iMaxCnt = 0;
        m_dwPermissionUser = 0;

        if( true == getInfoSystem() )
        {
            getInfoCamera();

            getInfoAudioInfo();

            // Bit (group + 16) plus bit 1. For example, manager (group 1) gives 0x20002, and
            // 0x20022 with PTZ. Admin gives 0x1002A, because its row holds every bit.
            m_dwPermissionUser = 1 << ( m_iUserGroup + 16 ) | 2;

            // Group 3 means unknown and has no permission row.
            if( 3 > m_iUserGroup )
            {
                if( ( m_aiUserPermission[m_iUserGroup] & ITX_PERMISSION_PTZ ) > 0 )
                {
                    m_dwPermissionUser |= 0x20;
                }
                if( ( m_aiUserPermission[m_iUserGroup] & ITX_PERMISSION_SEARCH ) > 0 )
                {
                    m_dwPermissionUser |= 0x08;
                }
            }
            isRet = true;
        }
        else
        {
            Message msg;

            if( ERR_WRONGIDPASS == m_ConnectStatus )
            {
                msg = Message.obtain( m_handler_err, 10, 100, 0, this );
            }
            else
            {
                msg = Message.obtain( m_handler_err, 10, 106, 0, this );
            }
            m_handler_err.sendMessage( msg );
        }
        return isRet;
    }

    protected boolean getInfoSystem()
    {
        boolean isRet = false;
        m_dwCamCoverMsk = 0;
        m_iDevChMsk = 0;
        int iTmpIndex = 0;

        while( false == isRet && 10 >= ++iTmpIndex && false == m_isQuit && ERR_NOTCONN == m_ConnectStatus )
        {
            String strUrl = "http://"+m_strAddr+":"+m_strPortHttp+"/cgi-bin/webra_fcgi" +
                    ".fcgi?api=get_setup.system.manage";
            sendCgiCmd( strUrl );
            if( 0 < m_iRecvHttpSize )
            {
                String strCmd = new String( m_abRecvHttp, 0, m_iRecvHttpSize );
                String[] astrCmd = strCmd.split( "\r\n" );

                if( 50 > astrCmd.length )
                {
                    Log.d( TAG, "Received Byte = "+m_iRecvHttpSize+" astrCmd.length = "+astrCmd.length +"\n" + strCmd );
                }
                else
                {
                    Log.d( TAG, "Received Byte = "+m_iRecvHttpSize+" astrCmd.length = "+astrCmd.length +"\n" + strCmd );
                    for( int i = 0; i < astrCmd.length; i++ )
                    {

                        parsingHttpInfoSystem( astrCmd[i] );
                    }

                    // user group not received yet
                    if( 3 <= m_iUserGroup )
                    {
                        m_strUserDebug = String.format( "C=%d, L=%d S=%d", astrCmd.length, strCmd.length(), m_iRecvHttpSize );
                        Log.d( TAG, "parsingHttpInfoSystem() - return error = " + m_strUserDebug +"\n" + strCmd );
                        // The login group was missing, so the request is retried. The attempt
                        // counter still bounds the loop at 10.
                        continue;
                    }


                    Log.d( TAG, "parsingHttpInfoSystem() - = " + m_aiUserPermissionRecved[ITX_USER_GROUP_USR]
                            + " " + m_aiUserPermissionRecved[ITX_USER_GROUP_MAN] );

                    // This is a numeric comparison with 0x1FF. A row where all ten keys were seen
                    // is 0x3FF and passes.
                    isRet = m_aiUserPermissionRecved[ITX_USER_GROUP_USR] >= 0x001FF &&
                            m_aiUserPermissionRecved[ITX_USER_GROUP_MAN] >= 0x001FF ? true : false;
                }
            }
            else
            {
                Log.d( TAG, "parsingHttpInfoSystem() - = "+m_iRecvHttpSize );
            }
        }


        return isRet;
    }

    protected boolean getInfoAudioInfo()
    {
        boolean isRet = false;
        m_dwCamCoverMsk = 0;
        m_iDevChMsk = 0;
        String strUrl = "http://"+m_strAddr+":"+m_strPortHttp+"/cgi-bin/webra_fcgi" +
                ".fcgi?api=get_setup.record.audio_mapping";
        sendCgiCmd( strUrl );
        if( 0 < m_iRecvHttpSize )
        {
            String strCmd = new String( m_abRecvHttp, 0, m_iRecvHttpSize );
            String[] astrCmd = strCmd.split( "\r\n" );
            for( int i = 0; i < astrCmd.length; i++ )
            {
                parsingHttpInfoAudio( astrCmd[i] );
            }

            isRet = true;
        }


        return isRet;
    }

    protected boolean getInfoCamera()
    {
        boolean isRet = false;
        m_dwCamCoverMsk = 0;
        m_iDevChMsk = 0;
        m_bReceivedCam_Usenum = false;

        int iTmpIndex = 0;
        while( false == m_bReceivedCam_Usenum && 10 >= ++iTmpIndex && ERR_NOTCONN == m_ConnectStatus )
        {
            String strUrl = "http://"+m_strAddr+":"+m_strPortHttp+"/cgi-bin/webra_fcgi" +
                    ".fcgi?api=get_setup.camera.camera";
            sendCgiCmd( strUrl );
            if( 0 < m_iRecvHttpSize )
            {

                String strCmd = new String( m_abRecvHttp, 0, m_iRecvHttpSize );
                String[] astrCmd = strCmd.split( "\r\n" );

                for( int i = 0; i < astrCmd.length; i++ )
                {

                    parsingHttpInfoCamTitle( astrCmd[i] );
                }

                isRet = true;
            }

        }

        return isRet;
    }

    protected void parsingHttpInfoAudio( String strCmd )
    {
        if( 1 < strCmd.split( "=" ).length )
        {
            String strCmdFilter = strCmd.split( "=" )[0];
            String strValueFilter = strCmd.split( "=" )[1];

            if( 0 == strCmdFilter.compareTo( "return_message" ) )
            {
                Log.d( TAG, "parsingHttpInfoAudio() - return message = " + strValueFilter );
            }
            else if( 0 == strCmdFilter.indexOf( "audio_ch" ) )
            {
                // Each digit becomes a channel number by subtracting '0' (48). For example, "0213"
                // gives 0, 2, 1, 3 for indexes 0-3.
                for( int i = 0; i < strValueFilter.length(); i++ )
                {
                    m_aiMappingAudio[i] = strValueFilter.charAt( i ) - 48;
                }
            }
        }
    }

    @Override
    public boolean reqSetAlarm(int iCh, boolean isOn )
    {
        String strCmd = "";
        if( true == isOn )
        {
            strCmd = "/cgi-bin/webra_fcgi.fcgi?api=set_live.live.alarm" +
                        "&channel=" + iCh + "&on=1";
        }
        else
        {
            strCmd = "/cgi-bin/webra_fcgi.fcgi?api=set_live.live.alarm" +
                    "&channel=" + iCh + "&on=0";
        }

        if( 0 < strCmd.length() )
        {
            String strUrl = "http://"+m_strAddr+":"+m_strPortHttp + strCmd;
            sendCgiCmd( strUrl );
        }


        return true;
    }

    @Override
    public boolean reqMicData(byte abMicData[], int iDataSize )
    {
        byte abSendBuf[] = new byte[iDataSize+4+4];
        // rtp header size
        int iSize = iDataSize + 4;

        abSendBuf[0] = '$';
        abSendBuf[1] = 1;
        abSendBuf[2] = (byte)( ( iSize >> 8 ) & 0xFF );
        abSendBuf[3] = (byte)( iSize & 0xFF );

        byte temp = 15;
        abSendBuf[4] = temp;
        abSendBuf[5] = temp;
        iSize = iDataSize;
        abSendBuf[6] = (byte)( ( iSize >> 8 ) & 0xFF );
        abSendBuf[7] = (byte)( iSize & 0xFF );

        System.arraycopy(abMicData, 0, abSendBuf, 8, iDataSize);

        try
        {
            // Writes from the caller's thread onto the shared socket stream. Failures are only
            // printed, and the method still returns true.
            m_SendStrm.write( abSendBuf );
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }


        return true;
    }

    @Override
    public boolean reqMicOn(boolean isOn)
    {

        int iParam = true == isOn ? 1 : 2;

        if( null != m_thrdHandler )
        {
            Message msg = new Message();

            msg.what = HANDLER_MIC;
            msg.arg1 = iParam;
            msg.arg2 = 0;
            msg.obj = this;
            m_thrdHandler.sendMessage( msg );
        }
        return true;
    }


    protected void parsingHttpInfoSystem( String strCmd )
    {
        if( 1 < strCmd.split( "=" ).length )
        {

            String strTmp = strCmd.split( "=" )[0];
            String strValueFilter = strCmd.split( "=" )[1];

            Log.d( TAG, "parsingHttpInfoSystem() : " + strTmp + " = " +strValueFilter );
            if( 0 == strTmp.compareTo( "return_message" ) || 0 == strTmp.indexOf( "covert" ) || 0 == strTmp.indexOf( "operation" ) )
            {
                // not used
            }
            else if( 0 == strTmp.indexOf( "model" ) )
            {
                // not used
            }
            else if( 0 == strTmp.indexOf( "type" ) || 0 == strTmp.indexOf( "desc" ) )
            {
                // not used
            }
            else if( 0 == strTmp.indexOf( "hwver" ) )
            {
                // Defaults before the model check. Values containing "IPX" map "16" and "32" to 8
                // sensors and "08" and "04" to 1. Other values map "16" to 16 and "08" and "04" to
                // 2.
                m_iAlarmCnt = 1;
                m_iSensorCnt = 1;
                if( 0 < strValueFilter.length() )
                {
                    if( -1 != strValueFilter.indexOf( "IPX" ) )
                    {
                        if( -1 != strValueFilter.indexOf( "16" ) )
                        {
                            m_iSensorCnt = 8;
                        }
                        else if( -1 != strValueFilter.indexOf( "08" ) )
                        {
                            m_iSensorCnt = 1;
                        }
                        else if( -1 != strValueFilter.indexOf( "04" ) )
                        {
                            m_iSensorCnt = 1;
                        }
                        else if( -1 != strValueFilter.indexOf( "32" ) )
                        {
                            m_iSensorCnt = 8;
                        }
                    }
                    else
                    {
                        if( -1 != strValueFilter.indexOf( "16" ) )
                        {
                            m_iSensorCnt = 16;
                        }
                        else if( -1 != strValueFilter.indexOf( "08" ) )
                        {
                            m_iSensorCnt = 2;
                        }
                        else if( -1 != strValueFilter.indexOf( "04" ) )
                        {
                            m_iSensorCnt = 2;
                        }
                    }
                }

            }
            //  user permission
            else if( 0 == strTmp.indexOf( "login_group" ) )
            {
                // The prefix test is case-insensitive. A value matching none of the three names
                // leaves the group at 3, which makes getInfoSystem retry.
                if( 0 == strValueFilter.toUpperCase().indexOf( "ADMIN" ) )
                {
                    m_iUserGroup = ITX_USER_GROUP_ADMIN;
                }
                else if( 0 == strValueFilter.toUpperCase().indexOf( "MANAGER" ) )
                {
                    m_iUserGroup = ITX_USER_GROUP_MAN;
                }
                else if( 0 == strValueFilter.toUpperCase().indexOf( "USER" ) )
                {
                    m_iUserGroup = ITX_USER_GROUP_USR;
                }

                m_strUserDebug = strValueFilter;
            }
            else if( 0 == strTmp.indexOf( "setupman" ) )
            {
                // For example, "setupman=1" sets ITX_PERMISSION_SETUP in both manager rows, while
                // "setupman=0" sets it only in the received row.
                m_aiUserPermissionRecved[ITX_USER_GROUP_MAN] |=  ITX_PERMISSION_SETUP;
                if( 0 == strValueFilter.indexOf( "1" ) )
                {
                    m_aiUserPermission[ITX_USER_GROUP_MAN] |= ITX_PERMISSION_SETUP;
                }
            }
            else if( 0 == strTmp.indexOf( "searchman" ) )
            {
                m_aiUserPermissionRecved[ITX_USER_GROUP_MAN] |= ITX_PERMISSION_SEARCH;
                if( 0 == strValueFilter.indexOf( "1" ) )
                {
                    m_aiUserPermission[ITX_USER_GROUP_MAN] |= ITX_PERMISSION_SEARCH;
                }
            }
            else if( 0 == strTmp.indexOf( "archman" ) )
            {
                m_aiUserPermissionRecved[ITX_USER_GROUP_MAN] |= ITX_PERMISSION_ARCH;
                if( 0 == strValueFilter.indexOf( "1" ) )
                {
                    m_aiUserPermission[ITX_USER_GROUP_MAN] |= ITX_PERMISSION_ARCH;
                }
            }
            else if( 0 == strTmp.indexOf( "recsetman" ) )
            {
                m_aiUserPermissionRecved[ITX_USER_GROUP_MAN] |= ITX_PERMISSION_REC_SET;
                if( 0 == strValueFilter.indexOf( "1" ) )
                {
                    m_aiUserPermission[ITX_USER_GROUP_MAN] |= ITX_PERMISSION_REC_SET;
                }
            }
            else if( 0 == strTmp.indexOf( "eventman" ) )
            {
                m_aiUserPermissionRecved[ITX_USER_GROUP_MAN] |= ITX_PERMISSION_EVENT;
                if( 0 == strValueFilter.indexOf( "1" ) )
                {
                    m_aiUserPermission[ITX_USER_GROUP_MAN] |= ITX_PERMISSION_EVENT;
                }
            }
            else if( 0 == strTmp.indexOf( "audioman" ) )
            {
                m_aiUserPermissionRecved[ITX_USER_GROUP_MAN] |= ITX_PERMISSION_AUDIO;
                if( 0 == strValueFilter.indexOf( "1" ) )
                {
                    m_aiUserPermission[ITX_USER_GROUP_MAN] |= ITX_PERMISSION_AUDIO;
                }
            }
            else if( 0 == strTmp.indexOf( "micman" ) )
            {
                m_aiUserPermissionRecved[ITX_USER_GROUP_MAN] |= ITX_PERMISSION_MIC;
                if( 0 == strValueFilter.indexOf( "1" ) )
                {
                    m_aiUserPermission[ITX_USER_GROUP_MAN] |= ITX_PERMISSION_MIC;
                }
            }
            else if( 0 == strTmp.indexOf( "remoteman" ) )
            {
                m_aiUserPermissionRecved[ITX_USER_GROUP_MAN] |= ITX_PERMISSION_REMOTE;
                if( 0 == strValueFilter.indexOf( "1" ) )
                {
                    m_aiUserPermission[ITX_USER_GROUP_MAN] |= ITX_PERMISSION_REMOTE;
                }
            }
            else if( 0 == strTmp.indexOf( "ptzman" ) )
            {
                m_aiUserPermissionRecved[ITX_USER_GROUP_MAN] |= ITX_PERMISSION_PTZ;
                if( 0 == strValueFilter.indexOf( "1" ) )
                {
                    m_aiUserPermission[ITX_USER_GROUP_MAN] |= ITX_PERMISSION_PTZ;
                }
            }
            else if( 0 == strTmp.indexOf( "shutman" ) )
            {
                m_aiUserPermissionRecved[ITX_USER_GROUP_MAN] |= ITX_PERMISSION_SHUT;
                if( 0 == strValueFilter.indexOf( "1" ) )
                {
                    m_aiUserPermission[ITX_USER_GROUP_MAN] |= ITX_PERMISSION_SHUT;
                }
            }

            else if( 0 == strTmp.indexOf( "setupusr" ) )
            {
                m_aiUserPermissionRecved[ITX_USER_GROUP_USR] |= ITX_PERMISSION_SETUP;
                if( 0 == strValueFilter.indexOf( "1" ) )
                {
                    m_aiUserPermission[ITX_USER_GROUP_USR] |= ITX_PERMISSION_SETUP;
                }
            }
            else if( 0 == strTmp.indexOf( "searchusr" ) )
            {
                m_aiUserPermissionRecved[ITX_USER_GROUP_USR] |= ITX_PERMISSION_SEARCH;
                if( 0 == strValueFilter.indexOf( "1" ) )
                {
                    m_aiUserPermission[ITX_USER_GROUP_USR] |= ITX_PERMISSION_SEARCH;
                }
            }
            else if( 0 == strTmp.indexOf( "archusr" ) )
            {
                m_aiUserPermissionRecved[ITX_USER_GROUP_USR] |= ITX_PERMISSION_ARCH;
                if( 0 == strValueFilter.indexOf( "1" ) )
                {
                    m_aiUserPermission[ITX_USER_GROUP_USR] |= ITX_PERMISSION_ARCH;
                }
            }
            else if( 0 == strTmp.indexOf( "recsetusr" ) )
            {
                m_aiUserPermissionRecved[ITX_USER_GROUP_USR] |= ITX_PERMISSION_REC_SET;
                if( 0 == strValueFilter.indexOf( "1" ) )
                {
                    m_aiUserPermission[ITX_USER_GROUP_USR] |= ITX_PERMISSION_REC_SET;
                }
            }
            else if( 0 == strTmp.indexOf( "eventusr" ) )
            {
                m_aiUserPermissionRecved[ITX_USER_GROUP_USR] |= ITX_PERMISSION_EVENT;
                if( 0 == strValueFilter.indexOf( "1" ) )
                {
                    m_aiUserPermission[ITX_USER_GROUP_USR] |= ITX_PERMISSION_EVENT;
                }
            }
            else if( 0 == strTmp.indexOf( "audiousr" ) )
            {
                m_aiUserPermissionRecved[ITX_USER_GROUP_USR] |= ITX_PERMISSION_AUDIO;
                if( 0 == strValueFilter.indexOf( "1" ) )
                {
                    m_aiUserPermission[ITX_USER_GROUP_USR] |= ITX_PERMISSION_AUDIO;
                }
            }
            else if( 0 == strTmp.indexOf( "micusr" ) )
            {
                m_aiUserPermissionRecved[ITX_USER_GROUP_USR] |= ITX_PERMISSION_MIC;
                if( 0 == strValueFilter.indexOf( "1" ) )
                {
                    m_aiUserPermission[ITX_USER_GROUP_USR] |= ITX_PERMISSION_MIC;
                }
            }
            else if( 0 == strTmp.indexOf( "remoteusr" ) )
            {
                m_aiUserPermissionRecved[ITX_USER_GROUP_USR] |= ITX_PERMISSION_REMOTE;
                if( 0 == strValueFilter.indexOf( "1" ) )
                {
                    m_aiUserPermission[ITX_USER_GROUP_USR] |= ITX_PERMISSION_REMOTE;
                }
            }
            else if( 0 == strTmp.indexOf( "ptzusr" ) )
            {
                m_aiUserPermissionRecved[ITX_USER_GROUP_USR] |= ITX_PERMISSION_PTZ;
                if( 0 == strValueFilter.indexOf( "1" ) )
                {
                    m_aiUserPermission[ITX_USER_GROUP_USR] |= ITX_PERMISSION_PTZ;
                }
            }
            else if( 0 == strTmp.indexOf( "shutusr" ) )
            {
                m_aiUserPermissionRecved[ITX_USER_GROUP_USR] |= ITX_PERMISSION_SHUT;
                if( 0 == strValueFilter.indexOf( "1" ) )
                {
                    m_aiUserPermission[ITX_USER_GROUP_USR] |= ITX_PERMISSION_SHUT;
                }
            }
        }

    }

    protected void parsingHttpInfoCamTitle( String strCmd )
    {
        int iLen = strCmd.split( "=" ).length;

        byte abTmpName[] = new byte[1024];
        if( 1 < iLen )
        {
            String strTmp = strCmd.split( "=" )[0];
            String strValueFilter = strCmd.split( "=" )[1];
            String strValueOrg = strCmd.split( "=" )[1];

            Log.d( TAG, "parsingHttpInfoCamTitle() : " + strTmp + " = " +strValueFilter );
            if( 0 == strTmp.compareTo( "return_message" ) )
            {
                // nothing to do
            }
            else if( 0 == strTmp.indexOf( "cam_title" ) )
            {
                // "cam_title" is 9 characters, so the rest is the index. For example, "cam_title3"
                // gives 3. A non-numeric rest throws, and nothing here catches it.
                String strTmp1 = strTmp.substring( 9 );
                int iIndex = Integer.parseInt( strTmp1 );


                // only single title
                if ( -1 == strValueFilter.indexOf( "%" ) )
                {
                    // Plain titles are limited to 15 characters.
                    if( 16 > strValueFilter.length() )
                    {
                        m_astrCameraName[iIndex] = strValueFilter;
                    }
                    else
                    {
                        m_astrCameraName[iIndex] = strValueFilter.substring( 0, 15 );

                    }
                }
                // utf8 characters
                else
                {
                    // Splits the value on '%'. iTmpIndex follows the position in the original
                    // value so each piece can tell whether a '%' came before it. Then "%XX"
                    // becomes one byte and other text is copied as UTF-8. For example, "A%41B"
                    // gives the pieces "A" and "41B", which become the bytes A, 0x41, B.
                    String[] astrUTF8 = strValueOrg.split( "%" );

                    int iTmpIndex = 0;
                    int j = 0;
                    for( int i = 0; i < astrUTF8.length; i++ )
                    {
                        if( 0 == astrUTF8[i].length() )
                        {
                            // The empty piece produced by a leading '%' is skipped without moving
                            // iTmpIndex. That '%' is then found at the next piece's position. For
                            // example, "%41" reaches piece "41" with iTmpIndex 0 pointing at '%'.
                            continue;
                        }

                        if( '%' == strValueFilter.charAt( iTmpIndex ) )
                        {
                            if( 2 == astrUTF8[i].length() )
                            {
                                abTmpName[j] = (byte)Integer.parseInt( astrUTF8[i], 16 );
                                j += 1;
                            }
                            else if( 2 < astrUTF8[i].length() )
                            {
                                abTmpName[j] = (byte)Integer.parseInt( astrUTF8[i].substring(0, 2), 16 );
                                j += 1;

                                String strLeft = astrUTF8[i].substring(2);
                                try
                                {
                                    System.arraycopy( strLeft.getBytes( "UTF-8"), 0, abTmpName, j, strLeft.getBytes( "UTF-8").length );
                                }
                                catch( UnsupportedEncodingException e )
                                {
                                }
                                j += astrUTF8[i].length() - 2;
                            }
                        }
                        else
                        {
                            try
                            {
                                System.arraycopy( astrUTF8[i].getBytes( "UTF-8"), 0, abTmpName, j, astrUTF8[i].getBytes( "UTF-8").length );
                            }
                            catch( UnsupportedEncodingException e )
                            {
                            }
                            j += astrUTF8[i].length();
                        }

                        // Moves past the '%' this piece followed, then past the piece itself, so
                        // iTmpIndex lands on the character before the next piece.
                        if( '%' == strValueFilter.charAt( iTmpIndex ) )
                        {
                            iTmpIndex += 1;
                        }
                        iTmpIndex += astrUTF8[i].length();
                    }
                    m_astrCameraName[iIndex] = new String( abTmpName, 0, j, Charset.forName("UTF-8") );
                }

                // Each title line counts as one channel, so m_iMaxCnt ends up as the number of
                // titles received.
                m_iDevChMsk |= 1 << iIndex;
                m_iMaxCnt++;
            }
            else if( 0 == strTmp.compareTo( "cam_usenum" ) )
            {
                m_bReceivedCam_Usenum = true;
            }
            else if( 0 == strTmp.indexOf( "audio" ) )
            {
                // "audio" is 5 characters, so "audio2=5" maps index 2 to 5. A non-numeric rest
                // throws NumberFormatException, which is ignored.
                String strTmp1 = strTmp.substring( 5 );
                int iIndex = 0;
                try {
                    iIndex = Integer.parseInt( strTmp1 );
                    m_aiMappingAudio[iIndex] = Integer.parseInt( strValueFilter );
                } catch (NumberFormatException e) {
                }
            }
        }

    }

    protected void getInfoUserAuth()
    {
        m_dwCamCoverMsk = 0;
        String strUrl = "http://"+m_strAddr+":"+m_strPortHttp+"/cgi-bin/webra_fcgi" +
                ".fcgi?api=get_setup.usr.usrauthority";
        sendCgiCmd( strUrl );
        if( 0 < m_iRecvHttpSize )
        {
            String strCmd = new String( m_abRecvHttp, 0, m_iRecvHttpSize );
            String[] astrCmd = strCmd.split( "\r\n" );
            for( int i = 0; i < astrCmd.length; i++ )
            {
                parsingHttpInfoUserAuth( astrCmd[i] );
            }
        }
    }

    protected void parsingHttpInfoUserAuth( String strCmd )
    {
        if( 1 < strCmd.split( "=" ).length )
        {
            String strCmdFilter = strCmd.split( "=" )[0];
            String strValueFilter = strCmd.split( "=" )[1];
            if( 0 == strCmdFilter.compareTo( "return_message" ) )
            {
                Log.d( TAG, "parsingHttpInfoUserAuth() - return message = " + strValueFilter );
            }
        }
    }

    protected void reqRtspOption()
    {
        String strCmd = "OPTIONS rtsp://"+m_strAddr+"/"+getPlayModeStr()+" RTSP/1.0\r\n"+
                "CSeq: 1\r\n"+
                "User-Agent: ITX Security\r\n\r\n";
        try {
            Log.d( TAG, strCmd );
            m_SendStrm.write( strCmd.getBytes() );
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    protected boolean procRecvPacket2( int iRecvSize )
    {

        int    iReadCnt   = 0;
        int    iReadSize  = 0;

        if ( RTSP_HEADER_SIZE > m_iRecvedSize )
        {
            //	recv interleaved header
            if ( 0 >= iRecvSize )
            {
                return false;
            }
            // Reads only up to the 4 header bytes first so the packet kind can be decided before
            // reading further.
            iReadCnt = RTSP_HEADER_SIZE - m_iRecvedSize;
            iReadCnt = iReadCnt > iRecvSize ? iRecvSize : iReadCnt;

            try
            {
                iReadSize = m_RecvStrm.read(m_abRecvBuf, m_iRecvedSize, iReadCnt);
                iRecvSize -= iReadSize;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                iReadSize = 0;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                iReadSize = 0;
            }
            m_iRecvedSize += iReadSize;
            if ( RTSP_HEADER_SIZE > m_iRecvedSize )
            {
                return false;
            }
        }

        // The first four bytes are read low byte first, so this matches a reply that begins with
        // the text in the comment. RTSP text is handled differently from '$' media packets.
        if ( 1347638354 == typecastByteArrToInt( m_abRecvBuf[0], m_abRecvBuf[1], m_abRecvBuf[2], m_abRecvBuf[3] ) )//"RTSP"
        {
            if ( 0 < iRecvSize )
            {
                try
                {
                    // Takes at most 128 more bytes per call. procRtspPacket returns -1 until the
                    // header's blank line and any body are complete, and the text accumulates over
                    // calls meanwhile.
                    iReadCnt = 128 > iRecvSize ? iRecvSize : 128;
                    iReadSize = m_RecvStrm.read(m_abRecvBuf, m_iRecvedSize, iReadCnt);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    return false;
                }
                m_iRecvedSize += iReadSize;
            }

            String strRtspPkt = new String(m_abRecvBuf, 0, m_iRecvedSize);
            //  process packet
            iReadSize = procRtspPacket( strRtspPkt, m_iRecvedSize );
            if ( 0 >= iReadSize )
            {
                return false;
            }
            // Moves bytes after the consumed reply to the front. For example, 300 buffered bytes
            // with a 250-byte reply leave 50 bytes at index 0 and m_iRecvedSize 50.
            if ( 0 < m_iRecvedSize - iReadSize )
            {
                System.arraycopy( m_abRecvBuf, iReadSize, m_abRecvBuf, 0, m_iRecvedSize - iReadSize);
            }
            m_iRecvedSize -= iReadSize;
        }
        else if( 36 == m_abRecvBuf[0] )//INTERLEAVE
        {
            if( null == m_QueueDecodeVideo )
            {
                // The decode queue is created on the first media packet with a 16 MiB buffer. That
                // is why PopOne returns 0 before any media arrives.
                m_QueueDecodeVideo = new QueueDecodeVideo( m_NetworkManager, 16777216, 5, 0 );
            }
            if( null == m_abtQueueHeader )
            {
                m_abtQueueHeader = new byte[32];
            }

            // The 4-byte interleaved header plus the 12-byte RTP header are needed before any
            // field can be read.
            if( RTSP_HEADER_SIZE + RTP_HEADER_SIZE > m_iRecvedSize )
            {
                iReadCnt = RTSP_HEADER_SIZE + RTP_HEADER_SIZE - m_iRecvedSize;
                iReadCnt = iReadCnt > iRecvSize ? iRecvSize : iReadCnt;
                try
                {
                    iReadSize = m_RecvStrm.read( m_abRecvBuf, m_iRecvedSize, iReadCnt);
                    iRecvSize -= iReadSize;
                }
                catch( IOException e )
                {
                    e.printStackTrace();
                }
                catch( Exception e )
                {
                    e.printStackTrace();
                }
                m_iRecvedSize += iReadSize;

                if( RTSP_HEADER_SIZE + RTP_HEADER_SIZE > m_iRecvedSize )
                {
                    return false;
                }
            }

            // Length is big-endian in bytes 2-3. Byte 4 carries the extension flag in bit 4 and
            // the CSRC count in its low 4 bits. Byte 5 carries the marker (frame end) in bit 7 and
            // the payload type in its low 7 bits. Bytes 6-7 hold the sequence number. For example,
            // length bytes 0x05 0x7C give 1404.
            int iPayloadSize = m_abRecvBuf[3] & 0xFF |
                    ( ( m_abRecvBuf[2] & 0xFF) << 8 );
            int iExtensionSize = ( m_abRecvBuf[RTSP_HEADER_SIZE] >> 4 ) & 0x01;
            int iCsrcCnt = m_abRecvBuf[RTSP_HEADER_SIZE] & 0x0F;
            boolean isStrmEnd = ( ( m_abRecvBuf[RTSP_HEADER_SIZE+1] >> 7 ) & 0x01 ) != 0 ? true : false;
            int iCodecType = m_abRecvBuf[RTSP_HEADER_SIZE+1] & 0x7F;
            int iStrmSeq = m_abRecvBuf[RTSP_HEADER_SIZE+3] & 0xFF | (( m_abRecvBuf[RTSP_HEADER_SIZE+2] & 0xFF ) << 8);
            int iDataSize = iPayloadSize - RTP_HEADER_SIZE;
            // 16 bytes plus 4 per CSRC, plus 4 more when an extension is present. For example, no
            // CSRC with an extension gives 20.
            int iHeaderSize = iCsrcCnt * 4 + RTSP_HEADER_SIZE + RTP_HEADER_SIZE;
            if( 0 < iExtensionSize )
            {
                iHeaderSize += EXTENSION_HEADER_SIZE;
            }
            // For example, a payload of 1404 means a 1408-byte packet in the buffer.
            int iPacketSize = RTSP_HEADER_SIZE + iPayloadSize;

            // The rest of the packet may take several calls. Returning false keeps what has been
            // read so far.
            if ( iPacketSize > m_iRecvedSize )
            {
                iReadCnt = iPacketSize - m_iRecvedSize;
                iReadCnt = iReadCnt > iRecvSize ? iRecvSize : iReadCnt;
                try
                {
                    iReadSize = m_RecvStrm.read(m_abRecvBuf, m_iRecvedSize, iReadCnt);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                m_iRecvedSize += iReadSize;

                if ( iPacketSize > m_iRecvedSize )
                {
                    return false;
                }
            }

            int iExtensionCnt = 0;
            if ( 0 < iExtensionSize )
            {
                // The extension length in 32-bit words is at bytes 18-19 (big-endian), and its
                // words are skipped. For example, a length of 1 after a 20-byte header puts the
                // codec header at offset 24.
                iExtensionCnt = m_abRecvBuf[RTSP_HEADER_SIZE+RTP_HEADER_SIZE + 3] & 0xFF;
                iExtensionCnt |= ( m_abRecvBuf[RTSP_HEADER_SIZE+RTP_HEADER_SIZE + 2] & 0xFF ) << 8;
            }
            // start of the codec header
            int iOffset = iHeaderSize + iExtensionCnt * 4;
            iDataSize = iPacketSize - iOffset;

            // The payload is shorter than an RTP header, or the headers run past the packet, so
            // the packet is dropped and the frame in progress is abandoned.
            if( RTP_HEADER_SIZE > iPayloadSize || iPacketSize < iOffset )
            {
                return dropRecvPacket();
            }

            // Media is used only when the last reply answers the last request. Otherwise control
            // falls to the reset below, so frames from before a new PLAY or PAUSE are discarded.
            if( m_iCseqSend == m_iCseqRecv )
            {
                if( 96 == iCodecType )  // video
                {
                    // A new frame starts when none is in progress, when the previous packet
                    // carried the marker, or when this sequence is the expected first one. Only
                    // then is the 24-byte codec header parsed.
                    if( -1 == m_iStrmSeqICodec || true == m_IsStrmEnd || iStrmSeq == m_iStrmSeqICodec )
                    {
                        int iFrameStart = iOffset + ICODEC_HEADER_SIZE;
                        if( iPacketSize < iFrameStart )
                        {
                            return dropRecvPacket();
                        }
                        m_iRecvedSizeFrame = 0;
                        m_StrmInfo.bCh = m_abRecvBuf[iOffset];
                        m_StrmInfo.iFrmSize = typecastByteArrToInt( m_abRecvBuf[iOffset+4], m_abRecvBuf[iOffset+5], m_abRecvBuf[iOffset+6], m_abRecvBuf[iOffset+7] ) ;
                        // A size with the top byte's high bit set reads as negative and is
                        // rejected.
                        if( 0 > m_StrmInfo.iFrmSize )
                        {
                            return dropRecvPacket();
                        }

                        // get resolution
                        getResolution( m_abRecvBuf[iOffset+10] & 0xFF );

                        m_StrmInfo.bCodecType = m_abRecvBuf[iOffset+1];
                        switch( m_abRecvBuf[iOffset+8] )
                        {
                            case 0: // P frame
                            {
                                m_StrmInfo.iFrmType = VOPType.VOP_TYPE_P.ordinal();
                            }
                            break;
                            case 1: // I frame
                            {
                                m_StrmInfo.iFrmType = VOPType.VOP_TYPE_I.ordinal();
                                m_iIOPID++;
                            }
                            break;
                            case 3: // image change info
                            case 9: // supplement info
                            default:
                            {
                                m_iRecvedSize = 0;
                                for( int i = 0; 16 > i; i++ )
                                {
                                    m_abRecvBuf[i] = 0;
                                }
                                m_iRecvedSizeFrame = 0;
                                m_iStrmSeqICodec = -1;
                                m_StrmInfo.iFrmType = VOPType.VOP_TYPE_OTHER.ordinal();
                                return true;
                            }
                        }
                        //  millisecond
                        m_StrmInfo.iTimeMili = ( m_abRecvBuf[iOffset+9] & 0xFF ) * 5;
                        m_StrmInfo.iTimeSec = typecastByteArrToInt( m_abRecvBuf[iOffset+12], m_abRecvBuf[iOffset+13], m_abRecvBuf[iOffset+14], m_abRecvBuf[iOffset+15] ) ;
                        // GOP is read low byte first from offsets 20-21.
                        m_StrmInfo.iGOP = m_abRecvBuf[iOffset+20] & 0xFF | ( ( m_abRecvBuf[iOffset+21] & 0xFF) << 8 );

                        if( VOPType.VOP_TYPE_I.ordinal() == m_StrmInfo.iFrmType
                                || VOPType.VOP_TYPE_P.ordinal() == m_StrmInfo.iFrmType )
                        {

                            if( 0 == m_StrmInfo.iGOP && 0 == m_StrmInfo.iIOP && 0 < m_StrmInfo.iFrmSize )
                            {
                                if( VOPType.VOP_TYPE_I.ordinal() == m_StrmInfo.iFrmType )
                                {
                                    m_iGOPID = 0;
                                }
                                else
                                {
                                    m_iGOPID++;
                                }
                                m_StrmInfo.iGOP = m_iGOPID;
                            }
                            m_StrmInfo.iIOP = m_iIOPID;

                        }

                        // Frame bytes in this first packet are the payload minus the RTP, CSRC,
                        // extension and codec headers. For example, payload 1404 with a plain
                        // 12-byte RTP header gives 1404 - (40 - 4) = 1368.
                        iDataSize = iPayloadSize - ( iFrameStart - RTSP_HEADER_SIZE );
                        m_iFirstFrameSize = iDataSize;
                        m_iStrmSeqICodec = iStrmSeq;
                        m_iRecvedSizeFrame = iDataSize;
                        iOffset = iFrameStart;
                    }
                    // Handles the 16-bit sequence wrapping past 65535. For example, start 65534
                    // and current 1 become 65537, which is 3 packets in.
                    if( 0 < m_iStrmSeqICodec && m_iStrmSeqICodec > iStrmSeq )
                    {
                        iStrmSeq += 65536;
                    }

                    // position of this packet inside the frame
                    iReadCnt = iStrmSeq - m_iStrmSeqICodec;
                    iReadSize = 0;
                    if( 0 < iReadCnt )
                    {
                        iReadSize = m_iFirstFrameSize + ( ( iReadCnt - 1)*1384 );
                    }

                    if( null != m_QueueDecodeVideo )
                    {
                        if( ( VOPType.VOP_TYPE_I.ordinal() != m_StrmInfo.iFrmType
                                && VOPType.VOP_TYPE_P.ordinal() != m_StrmInfo.iFrmType )
                                || m_iCseqSend != m_iCseqRecv
                                || m_iMaxCnt <= m_StrmInfo.bCh || 0 > m_StrmInfo.bCh )
                        {
                            m_iStrmSeqICodec = -1;
                            m_iRecvedSize = 0;
                            for( int i = 0; i < 16; i ++ )
                            {
                                m_abRecvBuf[i] = 0;
                            }
                            return true;
                        }
                        // Reserves room for a 32-byte header plus the frame in that channel's
                        // queue. -1 means there is no room, so it waits 3 ms and returns false
                        // with the packet still buffered, and the same packet is parsed again next
                        // call.
                        int iWritePos = m_QueueDecodeVideo.getVideoBufWritePos( m_StrmInfo.bCh, 32, m_StrmInfo.iFrmSize );

                        if( -1 == iWritePos )
                        {
                            try {
                                Thread.sleep( 3 );
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return false;
                        }

                        byte[] abTmpFrame = m_QueueDecodeVideo.getVideoBuf();
                        // In playback with audio channels enabled, it holds back while the queue
                        // reports more than 5 for this channel. The packet stays buffered until
                        // then.
                        if( true == m_isPlayBack && 0 < m_lAudioChMsk
                                && 5 < m_QueueDecodeVideo.GetGravityCountItx( m_StrmInfo.bCh ) )
                        {
                            try
                            {
                                Thread.sleep(3);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            return false;
                        }

                        // The piece must start at a non-negative offset, fit inside the announced
                        // frame size, and the reserved region must lie inside the queue buffer.
                        // Otherwise the frame is dropped.
                        if( 0 > iDataSize || 0 > iReadSize
                                || iReadSize + iDataSize > m_StrmInfo.iFrmSize
                                || false == isBufRange( abTmpFrame, iWritePos + 32, m_StrmInfo.iFrmSize ) )
                        {
                            return dropRecvPacket();
                        }
                        // Frame data goes after the 32-byte header slot, at this packet's offset
                        // in the frame.
                        System.arraycopy( m_abRecvBuf, iOffset, abTmpFrame, iWritePos + 32 + iReadSize, iDataSize);
                    }

                    m_IsStrmEnd = isStrmEnd;

                    // The packet is consumed. Zeroing the first 16 bytes keeps a stale '$' or RTP
                    // header from being mistaken for the next packet.
                    m_iRecvedSize = 0;
                    for( int i = 0; i < 16; i ++ )
                    {
                        m_abRecvBuf[i] = 0;
                    }
                    // The marker ends the frame, so the queue header is written, which completes
                    // the frame in the queue.
                    if( m_IsStrmEnd && m_iCseqSend == m_iCseqRecv )
                    {
                        // Size 0 here means the frame was already closed, because iFrmSize is
                        // zeroed after setVideoBufHeader, and this is a second marker.
                        if( 0 == m_StrmInfo.iFrmSize )
                        {
                            Log.d( TAG, "procDataPacket() - Marker Duplication " );
                        }
                        else
                        {
                            // queue header : channel, stream type, codec, gop, vop, resolution, time, playback direction and speed
                            m_abtQueueHeader[0] = m_StrmInfo.bCh;
                            m_abtQueueHeader[1] = 1;
                            if( m_isPlayBack )
                            {
                                m_abtQueueHeader[1] = 2;
                            }

                            m_abtQueueHeader[2] = GetCodecVideo( m_StrmInfo.bCodecType );
                            m_abtQueueHeader[3] = (byte)m_StrmInfo.iGOP;
                            m_abtQueueHeader[4] = (byte)VOPType.VOP_TYPE_P.ordinal();
                            if( 1 == m_StrmInfo.iFrmType )
                            {
                                m_abtQueueHeader[4] = (byte)VOPType.VOP_TYPE_I.ordinal();
                            }
                            m_abtQueueHeader[5] = (byte)( ( m_StrmInfo.iResX >> 8 ) & 0xFF );
                            m_abtQueueHeader[6] = (byte)( m_StrmInfo.iResX & 0xFF );
                            m_abtQueueHeader[7] = (byte)( ( m_StrmInfo.iResY >> 8 ) & 0xFF );
                            m_abtQueueHeader[8] = (byte)( m_StrmInfo.iResY & 0xFF );
                            m_abtQueueHeader[9] = (byte)( ( m_StrmInfo.iTimeSec >>24 ) & 0xFF );
                            m_abtQueueHeader[10] = (byte)( ( m_StrmInfo.iTimeSec >> 16 ) & 0xFF );
                            m_abtQueueHeader[11] = (byte)( ( m_StrmInfo.iTimeSec >>8) & 0xFF );
                            m_abtQueueHeader[12] = (byte)( m_StrmInfo.iTimeSec & 0xFF );
                            m_abtQueueHeader[13] = (byte)( ( m_StrmInfo.iTimeMili >>8) & 0xFF );
                            m_abtQueueHeader[14] = (byte)( m_StrmInfo.iTimeMili & 0xFF );
                            m_abtQueueHeader[15] = (byte)m_ipbDir;
                            m_abtQueueHeader[16] = (byte)( m_ipbSpeed + 1 );
                            m_abtQueueHeader[17] = 0;
                            m_QueueDecodeVideo.setVideoBufHeader( m_abtQueueHeader, 32, m_StrmInfo.iFrmSize );

                            m_StrmInfo.iFrmSize = 0;
                        }

                        // The next packet, one sequence later, is expected to begin a new frame.
                        m_iStrmSeqICodec = iStrmSeq + 1;
                        m_StrmInfo.Clear();

                        m_iFPS++;

                        m_lTimeNow = System.currentTimeMillis();
                        // Logs and resets the count when the wall-clock second changes.
                        if( m_lTimeNow / 1000 != m_iFPSTimeOld / 1000 )
                        {
                            Log.d( TAG, "Receive FPS = "+m_iFPS );
                            m_iFPSOld = m_iFPS;
                            m_iFPSTimeOld = m_lTimeNow;
                            m_iFPS = 0;
                        }
                    }
                }
                else if( 0 == iCodecType )      // audio info
                {
                    if( -1 == m_iStrmSeqICodec || true == m_IsStrmEnd || iStrmSeq == m_iStrmSeqICodec )
                    {
                        int iFrameStart = iOffset + ICODEC_HEADER_SIZE;
                        if( iPacketSize < iFrameStart )
                        {
                            return dropRecvPacket();
                        }
                        m_iRecvedSizeFrame = 0;
                        m_StrmInfo.bCh = m_abRecvBuf[iOffset];

                        m_StrmInfo.bCodecType = m_abRecvBuf[iOffset+1];
                        m_StrmInfo.iFrmSize = typecastByteArrToInt( m_abRecvBuf[iOffset+4], m_abRecvBuf[iOffset+5], m_abRecvBuf[iOffset+6], m_abRecvBuf[iOffset+7] ) ;
                        if( 0 > m_StrmInfo.iFrmSize )
                        {
                            return dropRecvPacket();
                        }
                        m_StrmInfo.iTimeMili = ( m_abRecvBuf[iOffset+9] & 0xFF ) * 5;
                        m_StrmInfo.iTimeSec = typecastByteArrToInt( m_abRecvBuf[iOffset+12], m_abRecvBuf[iOffset+13], m_abRecvBuf[iOffset+14], m_abRecvBuf[iOffset+15] ) ;

                        if( 10 == m_abRecvBuf[iOffset+8] )
                        {
                            m_StrmInfo.iFrmType = VOPType.VOP_TYPE_AUDIO.ordinal();
                        }

                        // At this point iDataSize is the packet bytes after the RTP headers, so
                        // removing the 24-byte codec header leaves the audio bytes.
                        iDataSize -= ICODEC_HEADER_SIZE;

                        m_iStrmSeqICodec = iStrmSeq;
                        iOffset = iFrameStart;
                    }

                    byte[] abTmpFrame = null;
                    int iWritePos = 0;
                    if( null != m_QueueDecodeVideo )
                    {
                        // Audio channel numbers outside 0 to m_iMaxCnt-1 drop the frame.
                        if( m_iMaxCnt <= m_StrmInfo.bCh || 0 > m_StrmInfo.bCh )
                        {
                            return dropRecvPacket();
                        }
                        if( true == m_isPlayBack && 0 < m_lAudioChMsk
                                && 5 < m_QueueDecodeVideo.GetGravityCountItx( m_StrmInfo.bCh ) )
                        {
                            try
                            {
                                Thread.sleep(3);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            return false;
                        }

                        // Not audio, or under a CSeq mismatch: the packet is discarded and the
                        // frame in progress is ended.
                        if( VOPType.VOP_TYPE_AUDIO.ordinal() != m_StrmInfo.iFrmType || m_iCseqSend != m_iCseqRecv )
                        {
                            m_iRecvedSize = 0;
                            for( int i = 0; i < 16; i ++ )
                            {
                                m_abRecvBuf[i] = 0;
                            }
                            m_iStrmSeqICodec = -1;

                            return true;
                        }
                        iWritePos = m_QueueDecodeVideo.getVideoBufWritePos( m_StrmInfo.bCh, 32, m_StrmInfo.iFrmSize );
                        if( -1 == iWritePos )
                        {
                            try {
                                Thread.sleep( 3 );
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                        abTmpFrame = m_QueueDecodeVideo.getVideoBuf();
                    }

                    if( 0 < m_iStrmSeqICodec && m_iStrmSeqICodec > iStrmSeq )
                    {
                        iStrmSeq += 65536;
                    }

                    iReadCnt = iStrmSeq - m_iStrmSeqICodec;

                    int iFrameOffset = 0;
                    // Frames larger than 1360 bytes span packets. Packet n lands at n*1384 minus
                    // the 24-byte header. For example, n = 1 gives offset 1360. Small frames stay
                    // at offset 0.
                    if( 0 == m_iRecvedSizePayload && 1360 < m_StrmInfo.iFrmSize )
                    {
                        if( 0 < iReadCnt )
                        {
                            iFrameOffset = ( iReadCnt * 1384) - ICODEC_HEADER_SIZE;
                        }
                        m_iRecvedSizeFrame = m_iRecvedSizeFrame > iFrameOffset ? iFrameOffset : m_iRecvedSizeFrame;
                    }

                    int iBufStart = iWritePos + 32;
                    if( 0 > iDataSize || 0 > iFrameOffset
                            || iFrameOffset + iDataSize > m_StrmInfo.iFrmSize
                            || false == isBufRange( abTmpFrame, iBufStart, m_StrmInfo.iFrmSize ) )
                    {
                        return dropRecvPacket();
                    }
                    System.arraycopy( m_abRecvBuf, iOffset, abTmpFrame, iFrameOffset + iBufStart, iDataSize );

                    m_iRecvedSizePayload = 0;

                    m_IsStrmEnd = isStrmEnd;

                    m_iRecvedSize = 0;
                    for( int i = 0; i < 16; i ++ )
                    {
                        m_abRecvBuf[i] = 0;
                    }

                    if( m_IsStrmEnd )
                    {
                        // Codecs 0-2 are played when the channel is in range. Anything else is
                        // only logged.
                        if( ( 0 == m_StrmInfo.bCodecType
                                || 1 == m_StrmInfo.bCodecType
                                || 2 == m_StrmInfo.bCodecType ) && ( 0 <= m_StrmInfo.bCh ) && ( m_iMaxCnt > m_StrmInfo.bCh ) )
                        {
                            if( m_isAudioOn )
                            {

                                if( null == m_ThreadDecAudio )
                                {
                                    // The audio output thread is created on the first played
                                    // frame, at 8000 Hz, with the model offset by the codec from
                                    // GetCodecAudio.
                                    m_ThreadDecAudio = new ThreadAudioOut(
                                            11,
                                            8000,
                                            2,
                                            ThreadAudioOut.E_ItfAdpcmModelItxULaw
                                                    + GetCodecAudio( m_StrmInfo.bCodecType )
                                    );
                                    m_ThreadDecAudio.setDelaySize( 256 );
                                    m_ThreadDecAudio.start();
                                }

                                // Timestamp in milliseconds. The frame is handed over in five
                                // equal parts. For example, 1600 bytes become 320-byte parts at
                                // offsets 0, 320, ..., 1280, and in playback each part is stamped
                                // 190 ms after the previous one. Remainder bytes beyond a multiple
                                // of 5 are not passed on.
                                long lTmpTime = m_StrmInfo.iTimeSec*1000L + m_StrmInfo.iTimeMili;
                                for( int i = 0; i < 5; i++ )
                                {
                                    if(m_isPlayBack)
                                    {
                                        m_ThreadDecAudio.setAudioBufWithTime(abTmpFrame, iBufStart + m_StrmInfo.iFrmSize / 5 * i, m_StrmInfo.iFrmSize / 5, lTmpTime + (i * 190));
                                    }
                                    else{
                                        m_ThreadDecAudio.setAudioBuf(abTmpFrame, m_StrmInfo.iFrmSize / 5 * i + iBufStart, m_StrmInfo.iFrmSize / 5);
                                    }
                                }
                            }
                            else
                            {
                                // With audio switched off, the output thread is stopped when the
                                // next audio frame ends.
                                quitAudioOut();
                            }
                        }
                        else
                        {
                            Log.d(TAG, "Data Failed");
                        }

                        m_iRecvedSizeFrame = 0;
                        m_iRecvedSizePayload = 0;
                        m_iRecvedSize = 0;
                        for( int i = 0; i < 16; i++ )
                        {
                            m_abRecvBuf[i] = 0;
                        }
                        m_iStrmSeqICodec  = iStrmSeq + 1;
                        m_StrmInfo.Clear();
                    }
                }

                else
                {

                    // Other payload types are only logged. The state is reset so the next packet
                    // starts fresh.
                    m_iRecvedSizeFrame = 0;
                    m_StrmInfo.bCh = m_abRecvBuf[RTSP_HEADER_SIZE+RTP_HEADER_SIZE];
                    m_StrmInfo.iFrmSize = typecastByteArrToInt( m_abRecvBuf[RTSP_HEADER_SIZE+RTP_HEADER_SIZE + 4], m_abRecvBuf[RTSP_HEADER_SIZE+RTP_HEADER_SIZE + 5], m_abRecvBuf[RTSP_HEADER_SIZE+RTP_HEADER_SIZE + 6], m_abRecvBuf[RTSP_HEADER_SIZE+RTP_HEADER_SIZE + 7] ) ;

                    m_iRecvedSizeFrame = 0;
                    m_iRecvedSizePayload = 0;
                    m_iRecvedSize = 0;
                    m_iStrmSeqICodec  = iStrmSeq + 1;
                    m_StrmInfo.Clear();
                    Log.d( TAG, "Unsupport Type = "+ iCodecType );
                }

                // Clearing the first byte and the count makes the next call read a new 4-byte
                // header.
                m_abRecvBuf[0] = 0;
                m_iRecvedSize = 0;
                return true;
            }

            // Media under a CSeq mismatch: the packet is dropped and any frame in progress is
            // abandoned.
            m_iRecvedSize = 0;
            for( int i = 0; i < 16; i ++ )
            {
                m_abRecvBuf[i] = 0;
            }
            m_iRecvedSizeFrame = 0;
            m_iStrmSeqICodec = -1;
            m_StrmInfo.iFrmType = VOPType.VOP_TYPE_OTHER.ordinal();
            return true;
        }
        else
        {
            // Neither reply text nor '$': the 4 bytes read are discarded, and the next call tries
            // the following 4.
            m_iRecvedSize = 0;
            m_iRecvedSizeFrame = 0;

            m_StrmInfo.Clear();
        }

        return true;
    }

    protected boolean procRecvPacket( int iRecvSize )
    {

        int    iReadCnt   = 0;
        int    iReadSize  = 0;

        if ( RTSP_HEADER_SIZE > m_iRecvedSize )
        {
            //	recv interleaved header
            if ( 0 >= iRecvSize )
            {
                return false;
            }
            iReadCnt = RTSP_HEADER_SIZE - m_iRecvedSize;
            iReadCnt = iReadCnt > iRecvSize ? iRecvSize : iReadCnt;

            try
            {
                iReadSize = m_RecvStrm.read(m_abRecvBuf, m_iRecvedSize, iReadCnt);
                iRecvSize -= iReadSize;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                iReadSize = 0;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                iReadSize = 0;
            }
            m_iRecvedSize += iReadSize;
        }

        if ( 1347638354 == typecastByteArrToInt( m_abRecvBuf[0], m_abRecvBuf[1], m_abRecvBuf[2], m_abRecvBuf[3] ) )//"RTSP"
        {
            if ( 0 < iRecvSize )
            {
                try
                {
                    iReadCnt = 128 > iRecvSize ? iRecvSize : 128;
                    iReadSize = m_RecvStrm.read(m_abRecvBuf, m_iRecvedSize, iReadCnt);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    return false;
                }
                m_iRecvedSize += iReadSize;
            }

            String strRtspPkt = new String(m_abRecvBuf, 0, m_iRecvedSize);
            //  process packet
            int iPktSize = procRtspPacket( strRtspPkt, m_iRecvedSize );
            if ( 0 >= iPktSize )
            {
                return false;
            }
            if ( 0 < m_iRecvedSize - iPktSize )
            {
                System.arraycopy( m_abRecvBuf, iPktSize, m_abRecvBuf, 0, m_iRecvedSize - iPktSize);
            }
            // Keeps only the unconsumed tail, as in procRecvPacket2.
            m_iRecvedSize -= iPktSize;
        }
        else if( 36 == m_abRecvBuf[0] )//INTERLEAVE
        {
            if( null == m_QueueDecodeVideo )
            {
                m_QueueDecodeVideo = new QueueDecodeVideo( m_NetworkManager, 16777216, 5, 0 );

            }
            if( null == m_abtQueueHeader )
            {
                m_abtQueueHeader = new byte[32];
            }

            if( RTSP_HEADER_SIZE + RTP_HEADER_SIZE > m_iRecvedSize )
            {
                iReadCnt = RTSP_HEADER_SIZE + RTP_HEADER_SIZE - m_iRecvedSize;
                iReadCnt = iReadCnt > iRecvSize ? iRecvSize : iReadCnt;
                try
                {
                    iReadSize = m_RecvStrm.read( m_abRecvBuf, m_iRecvedSize, iReadCnt);
                    iRecvSize -= iReadSize;
                }
                catch( IOException e )
                {
                    e.printStackTrace();
                }
                catch( Exception e )
                {
                    e.printStackTrace();
                }
                m_iRecvedSize += iReadSize;

                if( RTSP_HEADER_SIZE + RTP_HEADER_SIZE > m_iRecvedSize )
                {
                    return false;
                }
            }

            // m_iRecvPos is 0, so header fields are read from the start of the buffer.
            int iPos = m_iRecvPos;
            int iPayloadSize = m_abRecvBuf[iPos+3] & 0xFF |
                    ( ( m_abRecvBuf[iPos+2] & 0xFF) << 8 );
            int iExtensionSize = ( m_abRecvBuf[iPos+RTSP_HEADER_SIZE] >> 4 ) & 0x01;
            boolean isStrmEnd = ( ( m_abRecvBuf[iPos+RTSP_HEADER_SIZE+1] >> 7 ) & 0x01 ) != 0 ? true : false;
            int iCodecType = m_abRecvBuf[iPos+RTSP_HEADER_SIZE+1] & 0x7F;
            int iStrmSeq = m_abRecvBuf[iPos+RTSP_HEADER_SIZE+3] & 0xFF | (( m_abRecvBuf[iPos+RTSP_HEADER_SIZE+2] & 0xFF ) << 8);
            int iDataSize = iPayloadSize - RTP_HEADER_SIZE;
            int iHeaderSize = RTSP_HEADER_SIZE + RTP_HEADER_SIZE;
            if( 0 < iExtensionSize )
            {
                iHeaderSize += EXTENSION_HEADER_SIZE;
            }

            // Reads the 4-byte extension header when the flag is set, so its word count can be
            // read.
            if ( iHeaderSize > m_iRecvedSize )
            {
                iReadCnt = iHeaderSize - m_iRecvedSize;
                iReadCnt = iReadCnt > iRecvSize ? iRecvSize : iReadCnt;
                try
                {
                    iReadSize = m_RecvStrm.read(m_abRecvBuf, m_iRecvedSize, iReadCnt);
                    iRecvSize -= iReadSize;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                m_iRecvedSize += iReadSize;

                if ( iHeaderSize > m_iRecvedSize )
                {
                    return false;
                }
            }

            int iExtensionCnt = 0;
            if ( 0 < iExtensionSize )
            {
                iExtensionCnt = m_abRecvBuf[m_iRecvPos + RTSP_HEADER_SIZE+RTP_HEADER_SIZE + 3] & 0xFF;
                iExtensionCnt |= ( m_abRecvBuf[m_iRecvPos + RTSP_HEADER_SIZE+RTP_HEADER_SIZE + 2] & 0xFF ) << 8;
            }

            if( 96 == iCodecType )  // video
            {
                int iWritePos = iHeaderSize + iExtensionCnt * 4;
                if( -1 == m_iStrmSeqICodec || true == m_IsStrmEnd || iStrmSeq == m_iStrmSeqICodec )
                {
                    iWritePos += ICODEC_HEADER_SIZE;
                    if( iWritePos > m_iRecvedSize )
                    {
                        iReadCnt = iWritePos - m_iRecvedSize;
                        iReadCnt = iReadCnt > iRecvSize ? iRecvSize : iReadCnt;
                        try
                        {
                            iReadSize = m_RecvStrm.read( m_abRecvBuf, m_iRecvedSize, iReadCnt );
                            iRecvSize -= iReadSize;
                        }
                        catch( IOException e )
                        {
                            e.printStackTrace();
                        }
                        catch( Exception e )
                        {
                            e.printStackTrace();
                        }
                        m_iRecvedSize += iReadSize;

                        if( iWritePos > m_iRecvedSize )
                        {
                            return false;
                        }
                    }

                    m_iRecvedSizeFrame = 0;
                    // Fixed offsets: codec header start 16 plus the offsets listed at
                    // ICODEC_HEADER_SIZE, with IOP added at 38-39.
                    m_StrmInfo.bCh = m_abRecvBuf[16];
                    m_StrmInfo.iFrmSize = typecastByteArrToInt( m_abRecvBuf[20], m_abRecvBuf[21], m_abRecvBuf[22], m_abRecvBuf[23] ) ;
                    // get resolution
                    getResolution( m_abRecvBuf[26] & 0xFF );
                    m_StrmInfo.bCodecType = m_abRecvBuf[17];
                    switch( m_abRecvBuf[24] )
                    {
                        case 0: // P frame
                        {
                            m_StrmInfo.iFrmType = VOPType.VOP_TYPE_P.ordinal();
                        }
                        break;
                        case 1: // I frame
                        {
                            m_StrmInfo.iFrmType = VOPType.VOP_TYPE_I.ordinal();
                        }
                        break;
                        default:
                        {
                            m_StrmInfo.iFrmType = VOPType.VOP_TYPE_OTHER.ordinal();
                            Log.d( TAG, "procDataPacket() - frame type : "
                                    + (int)m_abRecvBuf[24] );
                        }
                    }
                    //  millisecond
                    m_StrmInfo.iTimeMili = ( m_abRecvBuf[25] & 0xFF ) * 5;
                    m_StrmInfo.iTimeSec = typecastByteArrToInt( m_abRecvBuf[28], m_abRecvBuf[29], m_abRecvBuf[30], m_abRecvBuf[31] ) ;
                    m_StrmInfo.iGOP = m_abRecvBuf[36] & 0xFF | ( ( m_abRecvBuf[37] & 0xFF) << 8 );
                    m_StrmInfo.iIOP = m_abRecvBuf[38] & 0xFF | ( ( m_abRecvBuf[39] & 0xFF) << 8 );

                    iDataSize -= ICODEC_HEADER_SIZE;
                    m_iStrmSeqICodec = iStrmSeq;
                }
                Log.d( TAG, "procDataPacket() -  iCh = "+(int)m_StrmInfo.bCh
                        + " iStrmSeq = " +iStrmSeq
                        + " iStrmFrmSize = " + iDataSize
                        + " iPayloadSize = " +iPayloadSize
                        + " isStrmEnd = " + isStrmEnd
                        + " iFrmType = " + m_StrmInfo.iFrmType
                        + " iFrmSize = " + m_StrmInfo.iFrmSize
                        + " iIOP = " +m_StrmInfo.iIOP
                        + " iGOP = " +m_StrmInfo.iGOP );

                // Sequence wrap adjustment, adding 65535 in this method.
                if( 0 < m_iStrmSeqICodec && m_iStrmSeqICodec > iStrmSeq )
                {
                    iStrmSeq += 65535;
                }

                iReadCnt = iStrmSeq - m_iStrmSeqICodec;

                if( null != m_QueueDecodeVideo )
                {
                    if( true == m_isPlayBack && 0 < m_lAudioChMsk
                            && 5 < m_QueueDecodeVideo.GetGravityCountItx( m_StrmInfo.bCh ) )
                    {
                        try
                        {
                            Thread.sleep(3);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    byte[] abTmpFrame;
                    // Packets not forwarded to the queue are read into the receive buffer, so
                    // their bytes are consumed from the socket without reaching the queue.
                    if( ( VOPType.VOP_TYPE_I.ordinal() != m_StrmInfo.iFrmType
                            && VOPType.VOP_TYPE_P.ordinal() != m_StrmInfo.iFrmType ) || m_iCseqSend != m_iCseqRecv )
                    {
                        abTmpFrame = m_abRecvBuf;
                    }
                    else
                    {
                        iWritePos = m_QueueDecodeVideo.getVideoBufWritePos( m_StrmInfo.bCh, 32, m_StrmInfo.iFrmSize );
                        abTmpFrame = m_QueueDecodeVideo.getVideoBuf();
                        if( -1 == iWritePos )
                        {
                            try {
                                Thread.sleep( 3 );
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    }

                    // Sets the write position for the first bytes of a new packet of a
                    // multi-packet frame, from its index in the frame.
                    if( m_iRecvedSizePayload == 0 && 1360 < m_StrmInfo.iFrmSize )
                    {
                        int iTmpSize2 = 0;
                        if( 0 < iReadCnt )
                        {
                            iTmpSize2 = ( ( iReadCnt * 1384) - ICODEC_HEADER_SIZE );
                        }
                        m_iRecvedSizeFrame = m_iRecvedSizeFrame > iTmpSize2 ? iTmpSize2 : m_iRecvedSizeFrame;
                    }

                    // Reads only what is available. A false return keeps the payload progress, and
                    // the next call continues at the same frame offset.
                    if ( iDataSize > m_iRecvedSizePayload )
                    {
                        iReadCnt = iDataSize - m_iRecvedSizePayload;
                        iReadCnt = iReadCnt <= iRecvSize ? iReadCnt : iRecvSize;

                        // The read target must lie inside the destination buffer, otherwise the
                        // frame is dropped.
                        if( false == isBufRange( abTmpFrame, iWritePos + 32 + m_iRecvedSizeFrame, iReadCnt ) )
                        {
                            return dropRecvPacket();
                        }

                        try
                        {
                            iReadSize = m_RecvStrm.read( abTmpFrame, iWritePos + 32 + m_iRecvedSizeFrame, iReadCnt );
                        }
                        catch( IOException e )
                        {
                            e.printStackTrace();
                        }
                        catch( Exception e )
                        {
                            e.printStackTrace();
                        }

                        m_iRecvedSizeFrame += iReadSize;
                        m_iRecvedSizePayload += iReadSize;

                        if ( iDataSize > m_iRecvedSizePayload )
                        {
                            return false;
                        }

                    }
                    m_iRecvedSizePayload = 0;
                }

                m_IsStrmEnd = isStrmEnd;

                m_iRecvedSize = 0;

                if( isStrmEnd && 0 < m_StrmInfo.iFrmSize )
                {
                    // The frame type is taken again from byte 24 of the receive buffer here, not
                    // from m_StrmInfo.
                    byte bFrmType = m_abRecvBuf[24];

                    if( ( 0 == bFrmType || 1 == bFrmType ) && m_iCseqSend == m_iCseqRecv )
                    {
                        // queue header : channel, stream type, codec, gop, vop, resolution, time, playback direction and speed
                        m_abtQueueHeader[0] = m_StrmInfo.bCh;
                        m_abtQueueHeader[1] = 1;
                        if( m_isPlayBack )
                        {
                            m_abtQueueHeader[1] = 2;
                        }
                        m_abtQueueHeader[2] = GetCodecVideo( m_StrmInfo.bCodecType );
                        m_abtQueueHeader[3] = (byte)m_StrmInfo.iGOP;
                        m_abtQueueHeader[4] = (byte)VOPType.VOP_TYPE_P.ordinal();
                        if( 1 == m_StrmInfo.iFrmType )
                        {
                            m_abtQueueHeader[4] = (byte)VOPType.VOP_TYPE_I.ordinal();
                        }
                        m_abtQueueHeader[5] = (byte)( ( m_StrmInfo.iResX >> 8 ) & 0xFF );
                        m_abtQueueHeader[6] = (byte)( m_StrmInfo.iResX & 0xFF );
                        m_abtQueueHeader[7] = (byte)( ( m_StrmInfo.iResY >> 8 ) & 0xFF );
                        m_abtQueueHeader[8] = (byte)( m_StrmInfo.iResY & 0xFF );
                        m_abtQueueHeader[9] = (byte)( ( m_StrmInfo.iTimeSec >>24 ) & 0xFF );
                        m_abtQueueHeader[10] = (byte)( ( m_StrmInfo.iTimeSec >> 16 ) & 0xFF );
                        m_abtQueueHeader[11] = (byte)( ( m_StrmInfo.iTimeSec >>8) & 0xFF );
                        m_abtQueueHeader[12] = (byte)( m_StrmInfo.iTimeSec & 0xFF );
                        int iTime = ( m_abRecvBuf[25] & 0xFF ) * 5;
                        m_abtQueueHeader[13] = (byte)( ( iTime >>8) & 0xFF );
                        m_abtQueueHeader[14] = (byte)( iTime & 0xFF );
                        m_abtQueueHeader[15] = (byte)m_ipbDir;
                        m_abtQueueHeader[16] = (byte)( m_ipbSpeed + 1 );
                        m_abtQueueHeader[17] = 0;
                        m_QueueDecodeVideo.setVideoBufHeader( m_abtQueueHeader, 32, m_StrmInfo.iFrmSize );

                        m_iRecvedSizeFrame = 0;
                        m_iStrmSeqICodec  = iStrmSeq + 1;
                        m_StrmInfo.Clear();
                        m_StrmInfo.iFrmSize = 0;

                        m_iFPS++;

                        m_lTimeNow = System.currentTimeMillis();
                        if( m_lTimeNow / 1000 != m_iFPSTimeOld / 1000 )
                        {
                            Log.d( TAG, "Receive FPS = "+m_iFPS );
                            m_iFPSOld = m_iFPS;
                            m_iFPSTimeOld = m_lTimeNow;
                            m_iFPS = 0;
                        }
                    }
                }
            }
            else if( 0 == iCodecType )      // audio info
            {
                // Audio is assembled in the receive buffer itself from offset 32, so the whole
                // audio frame must fit in m_abRecvBuf, which the range check before playback
                // tests.
                if( -1 == m_iStrmSeqICodec || true == m_IsStrmEnd || iStrmSeq == m_iStrmSeqICodec )
                {
                    if( RTSP_HEADER_SIZE + RTP_HEADER_SIZE + ICODEC_HEADER_SIZE > m_iRecvedSize )
                    {
                        iReadCnt = RTSP_HEADER_SIZE + RTP_HEADER_SIZE + ICODEC_HEADER_SIZE - m_iRecvedSize;
                        iReadCnt = iReadCnt > iRecvSize ? iRecvSize : iReadCnt;
                        try
                        {
                            iReadSize = m_RecvStrm.read( m_abRecvBuf, m_iRecvedSize, iReadCnt );
                            iRecvSize -= iReadSize;
                        }
                        catch( IOException e )
                        {
                            e.printStackTrace();
                        }
                        catch( Exception e )
                        {
                            e.printStackTrace();
                        }
                        m_iRecvedSize += iReadSize;

                        if( RTSP_HEADER_SIZE + RTP_HEADER_SIZE + ICODEC_HEADER_SIZE > m_iRecvedSize )
                        {
                            return false;
                        }
                    }

                    m_iRecvedSizeFrame = 0;
                    m_StrmInfo.bCh = m_abRecvBuf[16];
                    m_StrmInfo.iFrmSize = typecastByteArrToInt( m_abRecvBuf[20], m_abRecvBuf[21], m_abRecvBuf[22], m_abRecvBuf[23] ) ;
                    m_StrmInfo.bCodecType = m_abRecvBuf[17];
                    m_StrmInfo.iTimeMili = ( m_abRecvBuf[25] & 0xFF ) * 5;
                    m_StrmInfo.iTimeSec = typecastByteArrToInt( m_abRecvBuf[28], m_abRecvBuf[29], m_abRecvBuf[30], m_abRecvBuf[31] ) ;

                    iDataSize -= ICODEC_HEADER_SIZE;

                    m_iStrmSeqICodec = iStrmSeq;
                }

                byte[] abTmpFrame = m_abRecvBuf;
                if( 0 < m_iStrmSeqICodec && m_iStrmSeqICodec > iStrmSeq )
                {
                    iStrmSeq += 65535;
                }

                iReadCnt = iStrmSeq - m_iStrmSeqICodec;

                if( 0 == m_iRecvedSizePayload && 1360 < m_StrmInfo.iFrmSize )
                {
                    int iTmpSize = 0;
                    if( 0 < iReadCnt )
                    {
                        iTmpSize = ( ( iReadCnt * 1384) - ICODEC_HEADER_SIZE );
                    }
                    m_iRecvedSizeFrame = m_iRecvedSizeFrame > iTmpSize ? iTmpSize : m_iRecvedSizeFrame;
                }

                if ( iDataSize > m_iRecvedSizePayload )
                {
                    iReadCnt = iDataSize - m_iRecvedSizePayload;
                    iReadCnt = iReadCnt <= iRecvSize ? iReadCnt : iRecvSize;
                    if( false == isBufRange( abTmpFrame, m_iRecvedSizeFrame + 32, iReadCnt ) )
                    {
                        return dropRecvPacket();
                    }
                    try
                    {
                        iReadSize = m_RecvStrm.read( abTmpFrame, m_iRecvedSizeFrame + 32, iReadCnt );
                    }
                    catch( IOException e )
                    {
                        e.printStackTrace();
                    }
                    catch( Exception e )
                    {
                        e.printStackTrace();
                    }

                    m_iRecvedSizeFrame += iReadSize;
                    m_iRecvedSizePayload += iReadSize;
                    if ( iDataSize > m_iRecvedSizePayload )
                    {
                        return false;
                    }
                }

                m_iRecvedSizePayload = 0;

                m_IsStrmEnd = isStrmEnd;

                m_iRecvedSize = 0;

                if( isStrmEnd )
                {
                    if( ( 0 == m_StrmInfo.bCodecType
                            || 1 == m_StrmInfo.bCodecType
                            || 2 == m_StrmInfo.bCodecType ) && ( 0 <= m_StrmInfo.bCh ) && ( m_iMaxCnt > m_StrmInfo.bCh )
                            && isBufRange( abTmpFrame, 32, m_StrmInfo.iFrmSize ) )
                    {
                        if( m_isAudioOn )
                        {

                            if( null == m_ThreadDecAudio )
                            {
                                m_ThreadDecAudio = new ThreadAudioOut( 11,
                                        8000, 2
                                        , ThreadAudioOut.E_ItfAdpcmModelItxULaw
                                        + GetCodecAudio( m_StrmInfo.bCodecType ) );
                                m_ThreadDecAudio.setDelaySize( 256 );
                                m_ThreadDecAudio.start();
                            }

                            long lTmpTime = m_StrmInfo.iTimeSec*1000L + m_StrmInfo.iTimeMili;
                            for( int i = 0; i < 5; i++ )
                            {
                                if(m_isPlayBack)
                                {
                                    m_ThreadDecAudio.setAudioBufWithTime(abTmpFrame, m_StrmInfo.iFrmSize / 5 * i + 32, m_StrmInfo.iFrmSize / 5, lTmpTime + (i * 190));
                                }
                                else{
                                    m_ThreadDecAudio.setAudioBuf(abTmpFrame, m_StrmInfo.iFrmSize / 5 * i + 32, m_StrmInfo.iFrmSize / 5);
                                }
                            }
                        }
                        else
                        {
                            quitAudioOut();
                        }
                    }
                    else
                    {
                        Log.d(TAG, "Data Failed");
                    }

                    m_iRecvedSizeFrame = 0;
                    m_iRecvedSizePayload = 0;
                    m_iRecvedSize = 0;
                    m_iStrmSeqICodec  = iStrmSeq + 1;
                    m_StrmInfo.Clear();
                }
            }

            else
            {
                // Unsupported types: the payload is read into the receive buffer from offset 48
                // and then discarded.
                if( RTSP_HEADER_SIZE + RTP_HEADER_SIZE > m_iRecvedSize )
                {
                    iReadCnt = RTSP_HEADER_SIZE + RTP_HEADER_SIZE - m_iRecvedSize;
                    iReadCnt = iReadCnt > iRecvSize ? iRecvSize : iReadCnt;

                    try
                    {
                        iReadSize = m_RecvStrm.read( m_abRecvBuf, m_iRecvedSize, iReadCnt );
                        iRecvSize -= iReadSize;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    m_iRecvedSize += iReadSize;

                    if ( RTSP_HEADER_SIZE + RTP_HEADER_SIZE > m_iRecvedSize )
                    {
                        return false;
                    }
                }

                m_iRecvedSizeFrame = 0;
                m_StrmInfo.bCh = m_abRecvBuf[16];
                m_StrmInfo.iFrmSize = typecastByteArrToInt( m_abRecvBuf[20], m_abRecvBuf[21], m_abRecvBuf[22], m_abRecvBuf[23] ) ;

                byte[] abTmpFrame = m_abRecvBuf;
                if ( iDataSize > m_iRecvedSizePayload )
                {
                    iReadCnt = iDataSize - m_iRecvedSizePayload;
                    iReadCnt = iReadCnt <= iRecvSize ? iReadCnt : iRecvSize;
                    if( false == isBufRange( abTmpFrame, 48 + m_iRecvedSizeFrame, iReadCnt ) )
                    {
                        return dropRecvPacket();
                    }
                    try
                    {
                        iReadSize = m_RecvStrm.read( abTmpFrame, 48 + m_iRecvedSizeFrame, iReadCnt );
                    }
                    catch( IOException e )
                    {
                        e.printStackTrace();
                    }
                    catch( Exception e )
                    {
                        e.printStackTrace();
                    }

                    m_iRecvedSizeFrame += iReadSize;
                    m_iRecvedSizePayload += iReadSize;
                    if ( iDataSize > m_iRecvedSizePayload )
                    {
                        return false;
                    }
                }

                m_iRecvedSizeFrame = 0;
                m_iRecvedSizePayload = 0;
                m_iRecvedSize = 0;
                m_iStrmSeqICodec  = iStrmSeq + 1;
                m_StrmInfo.Clear();
                Log.d( TAG, "Unsupport Type = "+ iCodecType );
            }
        }
        else
        {
            m_iRecvedSize = 0;
            m_iRecvedSizeFrame = 0;

            m_StrmInfo.Clear();
        }

        return true;
    }


    protected int procRtspPacket( String strRtspPkt, int iRecvSize ) {
        // Needs a complete header block ending in a blank line, plus the full body when
        // Content-Length is given. Otherwise it returns -1 and more text is awaited. It returns
        // the consumed length: header text + 4 + Content-Length. For example, 120 header
        // characters and Content-Length 300 give 424.
        int iRet = -1;
        if ( 0 <= strRtspPkt.indexOf( "\r\n\r\n" ) )
        {
            m_iContentLength = 0;


            String[] astrRtspPkt = strRtspPkt.split( "\r\n\r\n" );
            String[] astrRtspHeader = astrRtspPkt[0].split( "\r\n" );
            for( int i = 0; i < astrRtspHeader.length; i++ )
            {
                parsingRtsp( astrRtspHeader[i] );
            }
            //  RTSP content
            if( 0 < m_iContentLength )
            {
                // A body shorter than announced means the reply is incomplete, so -1 is returned
                // and the buffered text is kept.
                if( 2 > astrRtspPkt.length || m_iContentLength > astrRtspPkt[1].length() )
                {
                    return -1;
                }
                String[] astrRtspContent = astrRtspPkt[1].split( "\r\n" );
                if( null != astrRtspContent )
                {
                    for( int i = 0; i < astrRtspContent.length; i++ )
                    {
                        parsingRtsp( astrRtspContent[i] );
                    }
                }
            }
            iRet = astrRtspPkt[0].length() + 4;

            //  reponse request
            switch ( m_iCseqRecv )
            {
                case 1:     //  Options -> Describe
                case 2:
                    reqRtspDescribe();
                    break;
                case 3:     //  Describe -> Setup
                    reqRtspSetup();
                    break;
                case 4:     //  Setup -> Play
                    m_isLogined = true;
                    Message msg = Message.obtain( m_handler, 10, 1, m_iConnMode );
                    m_handler.sendMessage( msg );
                    break;
                default:
                    Log.d( TAG, "procRtspPacket seq = "+m_iCseqRecv );
                    // Replies with any other CSeq flush queued video and audio, so media from
                    // before the request is not shown.
                    if( null != m_QueueDecodeVideo )
                    {
                        m_QueueDecodeVideo.VideoBufClear();
                    }

                    if( null != m_ThreadDecAudio )
                    {
                        m_ThreadDecAudio.RequestBufClear();
                    }
                    break;
            }

            if( 0 < m_iContentLength )
            {
                iRet += m_iContentLength;
            }

            // Logs the consumed reply text without its last character.
            String strCmdTmp = strRtspPkt.substring( 0, iRet - 1 );
            Log.d( TAG, strCmdTmp );
        }
        return iRet;
    }

    protected void getResolution(int iRes) {
        // Maps the resolution code to pixels, with 0x0 for unknown codes. Several codes give the
        // same size, for example 4 and 132 both give 704x480.
        m_StrmInfo.iResX = 0;
        m_StrmInfo.iResY = 0;

        switch( iRes )
        {
            case 1: // 352 x 240
                m_StrmInfo.iResX = 352;
                m_StrmInfo.iResY = 240;
                break;
            case 2: // 704 x 240
                m_StrmInfo.iResX = 704;
                m_StrmInfo.iResY = 240;
                break;
            case 4:
            case 132: // 704 x 480
                m_StrmInfo.iResX = 704;
                m_StrmInfo.iResY = 480;
                break;
            case 20:
            case 148:
            case 212: // 704 x 576
                m_StrmInfo.iResX = 704;
                m_StrmInfo.iResY = 576;
                break;
            case 18: // 704 x 288
                m_StrmInfo.iResX = 704;
                m_StrmInfo.iResY = 288;
                break;
            case 17: // 352 x 288
                m_StrmInfo.iResX = 352;
                m_StrmInfo.iResY = 288;
                break;
            case 196: // 960 x 480
                m_StrmInfo.iResX = 960;
                m_StrmInfo.iResY = 480;
                break;
            case 82: // 960 x 288
                m_StrmInfo.iResX = 960;
                m_StrmInfo.iResY = 288;
                break;
            case 68: // 960 x 480
                m_StrmInfo.iResX = 960;
                m_StrmInfo.iResY = 480;
                break;
            case 84: // 960 x 576
                m_StrmInfo.iResX = 960;
                m_StrmInfo.iResY = 576;
                break;
            case 66: // 960 x 240
                m_StrmInfo.iResX = 960;
                m_StrmInfo.iResY = 240;
                break;
            case 65: // 480 x 240
                m_StrmInfo.iResX = 480;
                m_StrmInfo.iResY = 240;
                break;
            case 81: // 480 x 288
                m_StrmInfo.iResX = 480;
                m_StrmInfo.iResY = 288;
                break;
            case 133: //640 x 480
                m_StrmInfo.iResX = 640;
                m_StrmInfo.iResY = 480;
                break;
            case 134: //720 x 480
                m_StrmInfo.iResX = 720;
                m_StrmInfo.iResY = 480;
                break;
            case 135: //720 x 576
                m_StrmInfo.iResX = 720;
                m_StrmInfo.iResY = 576;
                break;
            case 136: //800 x 600
                m_StrmInfo.iResX = 800;
                m_StrmInfo.iResY = 600;
                break;
            case 137: //1024 x 768
                m_StrmInfo.iResX = 1024;
                m_StrmInfo.iResY = 768;
                break;
            case 138: //1280 x 1024
                m_StrmInfo.iResX = 1280;
                m_StrmInfo.iResY = 1024;
                break;
            case 139: //1600 x 1200
                m_StrmInfo.iResX = 1600;
                m_StrmInfo.iResY = 1200;
                break;
            case 140: //1280 x 720
                m_StrmInfo.iResX = 1280;
                m_StrmInfo.iResY = 720;
                break;
            case 141: //1920 x 1080
                m_StrmInfo.iResX = 1920;
                m_StrmInfo.iResY = 1080;
                break;
            case 142: //640 x 352
                m_StrmInfo.iResX = 640;
                m_StrmInfo.iResY = 352;
                break;
            case 143: //640 x 360
                m_StrmInfo.iResX = 640;
                m_StrmInfo.iResY = 360;
                break;
            case 144: //640 x 360
                m_StrmInfo.iResX = 640;
                m_StrmInfo.iResY = 360;
                break;
            case 146: //1280 x 720
                m_StrmInfo.iResX = 1280;
                m_StrmInfo.iResY = 720;
                break;
            case 147: //1920 x 1080
                m_StrmInfo.iResX = 1920;
                m_StrmInfo.iResY = 1080;
                break;
            case 160: //640 x 400
                m_StrmInfo.iResX = 640;
                m_StrmInfo.iResY = 400;
                break;
            case 161: //800 x 450
                m_StrmInfo.iResX = 800;
                m_StrmInfo.iResY = 450;
                break;
            case 162: //1440 x 900
                m_StrmInfo.iResX = 1440;
                m_StrmInfo.iResY = 900;
                break;
            case 163: //320 x 180
                m_StrmInfo.iResX = 320;
                m_StrmInfo.iResY = 180;
                break;
            case 164: //2304 x 1296
                m_StrmInfo.iResX = 2304;
                m_StrmInfo.iResY = 1296;
                break;
            case 165: //2048 x 1536
                m_StrmInfo.iResX = 2048;
                m_StrmInfo.iResY = 1536;
                break;
            case 166: //2560 x 1440
                m_StrmInfo.iResX = 2560;
                m_StrmInfo.iResY = 1440;
                break;
            case 167: //2688 x 1512
                m_StrmInfo.iResX = 2688;
                m_StrmInfo.iResY = 1512;
                break;
            case 168: //2560 x 1600
                m_StrmInfo.iResX = 2560;
                m_StrmInfo.iResY = 1600;
                break;
            case 169: //2560 x 1920
                m_StrmInfo.iResX = 2560;
                m_StrmInfo.iResY = 1920;
                break;
            case 170: //2592 x 1920
                m_StrmInfo.iResX = 2592;
                m_StrmInfo.iResY = 1920;
                break;
            case 171: //2592 x 1944
                m_StrmInfo.iResX = 2592;
                m_StrmInfo.iResY = 1944;
                break;
            case 172: //2992 x 1680
                m_StrmInfo.iResX = 2992;
                m_StrmInfo.iResY = 1680;
                break;
            case 173: //2880 x 1800
                m_StrmInfo.iResX = 2880;
                m_StrmInfo.iResY = 1800;
                break;
            case 174: //3200 x 1800
                m_StrmInfo.iResX = 3200;
                m_StrmInfo.iResY = 1800;
                break;
            case 175: //2880 x 2160
                m_StrmInfo.iResX = 2880;
                m_StrmInfo.iResY = 2160;
                break;
            case 224: //3072 x 2048
                m_StrmInfo.iResX = 3072;
                m_StrmInfo.iResY = 2048;
                break;
            case 225: //3200 x 2400
                m_StrmInfo.iResX = 3200;
                m_StrmInfo.iResY = 2400;
                break;
            case 226: //3840 x 2160
                m_StrmInfo.iResX = 3840;
                m_StrmInfo.iResY = 2160;
                break;
            case 227: //2592 x 1520
                m_StrmInfo.iResX = 2592;
                m_StrmInfo.iResY = 1520;
                break;
            case 228: //1920 x 1440
                m_StrmInfo.iResX = 1920;
                m_StrmInfo.iResY = 1440;
                break;
            case 229: //1920 x 1536
                m_StrmInfo.iResX = 1920;
                m_StrmInfo.iResY = 1536;
                break;
            case 230: //1344 x 1520
                m_StrmInfo.iResX = 1344;
                m_StrmInfo.iResY = 1520;
                break;
            case 231: //1296 x 1944
                m_StrmInfo.iResX = 1296;
                m_StrmInfo.iResY = 1944;
                break;
            case 232: //1280 x 1440
                m_StrmInfo.iResX = 1280;
                m_StrmInfo.iResY = 1440;
                break;
            case 233: //1024 x 1536
                m_StrmInfo.iResX = 1024;
                m_StrmInfo.iResY = 1536;
                break;
            case 241: //3000 x 3000
                m_StrmInfo.iResX = 3000;
                m_StrmInfo.iResY = 3000;
                break;
            case 242: //2048 x 2048
                m_StrmInfo.iResX = 2048;
                m_StrmInfo.iResY = 2048;
                break;
            case 243: //1280 x 1280
                m_StrmInfo.iResX = 1280;
                m_StrmInfo.iResY = 1280;
                break;
            case 244: //640 x 640
                m_StrmInfo.iResX = 640;
                m_StrmInfo.iResY = 640;
                break;
            case 245: //320 x 320
                m_StrmInfo.iResX = 320;
                m_StrmInfo.iResY = 320;
                break;

            default:
                break;
        }
    }

    @Override
    public void SetAudioPlayTime(long lTime )
    {
        if( null != m_ThreadDecAudio )
        {
            m_ThreadDecAudio.SetAudioPlayTime( lTime );
        }
    }
    
    protected void parsingRtsp( String strRtspPkt )
    {
        if( 0 < strRtspPkt.length() )
        {
            if( strRtspPkt.contains( ": " ) )
            {
                String strCmd = strRtspPkt.split( ": " )[0];
                String strValue = strRtspPkt.split( ": " )[1];
                if ( 0 == strCmd.indexOf( "CSeq" ) )
                {
                    // The CSeq decides the next handshake step, and it also completes a pending
                    // playback restart. When the PAUSE sent by reqVideo or reqSrcCmd is answered,
                    // the playback PLAY goes out from m_lPbTime, and the position is then cleared.
                    m_iCseqRecv = Integer.parseInt( strValue );

                    if( 0 != m_iCseqSendPause && m_iCseqSendPause == m_iCseqRecv )
                    {
                        reqRtspSrc();
                        m_lPbTime = 0;
                        m_iCseqSendPause = 0;
                    }
                    // Every CSeq line flushes the video queue and audio buffer.
                    if( null != m_QueueDecodeVideo )
                    {
                        m_QueueDecodeVideo.VideoBufClear();
                    }

                    if( null != m_ThreadDecAudio )
                    {
                        m_ThreadDecAudio.RequestBufClear();
                    }
                }
                else if ( 0 == strCmd.indexOf( "Content-Base" ) )
                {
                    Log.d( TAG, "cam_usenum = "+strValue );
                }
                else if ( 0 == strCmd.indexOf( "Content-Type" ) )
                {
                    Log.d( TAG, "audio = "+strValue );
                }
                else if ( 0 == strCmd.indexOf( "Content-Length" ) )        //  Content Length
                {
                    m_iContentLength = Integer.parseInt( strValue );
                }
                else if ( 0 == strCmd.indexOf( "Session" ) )
                {
                    m_strSession = strValue;
                }
                else if ( 0 == strCmd.indexOf( "WWW-Authenticate" ) )
                {
                    // Realm is the text after `Digest realm="` (13 characters plus the quote) up
                    // to the quote before the first comma. Nonce runs from after `nonce="` to the
                    // last character, dropping the closing quote. For example, `Digest realm="R1",
                    // nonce="N1"` gives R1 and N1, which requires the realm to come before the
                    // first comma.
                    m_strRealm = strValue.substring( strValue.indexOf( "Digest realm=" ) + 14, strValue.indexOf( "," ) - 1 );
                    m_strNonce = strValue.substring( strValue.indexOf( "nonce=" ) + 7, strValue.length() - 1 );
                }
                else if ( 0 == strCmd.indexOf( "RTSP/1.0" ) )
                {
                    Log.d( TAG, "RTSP REPONSE MSG - "+strCmd );
                }
            }
            else if( strRtspPkt.contains( ":" ) )
            {
                String strCmd = strRtspPkt.split( ":" )[0];
                String strValue = strRtspPkt.split( ":" )[1];
                if ( 0 == strCmd.indexOf( "a=control" ) )
                {
                    m_strTrack = strValue;
                }

            }
            else if( 0 == strRtspPkt.indexOf( "RTSP/1.0" ) )
            {
                if( 9 == strRtspPkt.indexOf( "200" ) )
                {
                    Log.d( TAG, "RTSP OK" );
                }
                else if( 9 == strRtspPkt.indexOf( "400" ) )
                {
                    Log.d( TAG, "connect peer lost" );
                }
                else if( 9 == strRtspPkt.indexOf( "401" ) )
                {
                    Log.d( TAG, "connect auth." );
                }
            }
        }
    }

    protected void reqRtspDescribe()
    {
        String strCmd = "";
        if( 2 == ++m_iCseqSend )
        {
            strCmd = "DESCRIBE rtsp://"+m_strAddr+"/"+getPlayModeStr()+" RTSP/1.0\r\n"+
                    "CSeq: "+m_iCseqSend+"\r\n"+
                    "Accept: application/sdp\r\n"+
                    "User-Agent: ITX Security\r\n\r\n";
        }
        else
        {
            // digest authentication
            String strResponse = getAuthResponse( "DESCRIBE" );
            strCmd = "DESCRIBE rtsp://"+m_strAddr+"/"+getPlayModeStr()+" RTSP/1.0\r\n"+
                    "CSeq: "+m_iCseqSend+"\r\n"+
                    "Accept: application/sdp\r\n"+
                    "Authorization: Digest username=\""+m_strUserId+"\", realm=\""+m_strRealm+"\""+
                    ", nonce=\""+m_strNonce+"\", "+"uri=\"rtsp://"+m_strAddr+"/"+getPlayModeStr()+"\""+
                    ", response=\""+strResponse+"\"\r\n"+
                    "User-Agent: ITX Security\r\n\r\n";
        }
        try {
            Log.d( TAG, strCmd );
            m_SendStrm.write( strCmd.getBytes() );
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    protected String getAuthResponse( String strMethod )
    {
        String strHA1 = getMd5( m_strUserId+":"+m_strRealm+":"+m_strUserPw );
        String strHA2 = getMd5( strMethod+":rtsp://"+m_strAddr+"/"+getPlayModeStr() );
        return getMd5( strHA1+":"+m_strNonce+":"+strHA2 );
    }

    protected String getMd5( String strOrg )
    {
        String strRet = null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.update( strOrg.getBytes() );
            byte[] digest = md.digest();

            StringBuffer hexString = new StringBuffer();
            for( int i = 0; i < digest.length; i++ )
            {
                // Adding 0x100 keeps two digits after dropping the leading 1. For example, byte
                // 0x0A gives "10a", which becomes "0a".
                hexString.append( Integer.toString( (0xff & digest[i]) + 0x100, 16).substring( 1 ) );
            }
            strRet = hexString.toString();
        }
        catch( NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return strRet;
    }

    protected String getPlayModeStr() {
        String strRet = "live";
        if( true == m_isPlayBack )
        {
            strRet = "playback";
        }
        return strRet;
    }

    protected void reqRtspSetup() {

        ++m_iCseqSend;

        String strResponse = getAuthResponse( "SETUP" );
        String strCmd = "SETUP rtsp://"+m_strAddr+"/"+getPlayModeStr()+"/"+m_strTrack+" RTSP/1.0\r\n"+
                "CSeq: "+m_iCseqSend+"\r\n"+
                "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n"+
                "Authorization: Digest username=\""+m_strUserId+"\", realm=\""+m_strRealm+"\""+
                ", nonce=\""+m_strNonce+"\", "+"uri=\"rtsp://"+m_strAddr+"/"+getPlayModeStr()+"\""+
                ", response=\""+strResponse+"\"\r\n"+
                "User-Agent: ITX Security\r\n\r\n";
        try {
            Log.d( TAG, strCmd );
            m_SendStrm.write( strCmd.getBytes() );
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    protected boolean reqRtspLive( long dwChMask )
    {
        if( false == m_isLogined )
        {
            return false;
        }
        if( 4 == ++m_iCseqSend )
        {
            m_isPlayBack = false;
        }

        String strCmd = "";

        m_isPlayBack = false;
        int iStreamIndex = m_bIsMainStream ? 1 : 2;

        long lChMask = 0x00000000;
        // Maps each enabled audio channel to its device number. For example, audio mask 0b101 with
        // map[0]=0 and map[2]=3 gives 0b1001, sent as 00000009.
        for( int i = 0; i < m_iMaxCnt; i++ )
        {
            if( 0 < ( m_lAudioChMsk & ( 1L << i ) ) )
            {
                lChMask |= ( 1L << m_aiMappingAudio[i] );
            }
        }
        strCmd = "PLAY rtsp://"+m_strAddr+"/live?"
                +"Live_video_channel_mask=0x"
                +String.format( "%08x", dwChMask )
                +"&Live_audio_channel_mask=0x"
                +String.format( "%08x", lChMask )
                +"&Live_iframe_only=0"
                +"&Live_meta=1"
                +"&Stream_index="
                +iStreamIndex+"/ RTSP/1.0\r\n"
                +"CSeq: "+m_iCseqSend+"\r\n"
                +"Session: "+m_strSession+"\r\n"
                +"Range: npt=0.000\r\n"
                +"User-Agent: ITX Security\r\n\r\n";

        try
        {
            // Flushes queued media so the new channel set starts clean.
            if( null != m_QueueDecodeVideo )
            {
                m_QueueDecodeVideo.RequestBufClear();
            }

            if( null != m_ThreadDecAudio )
            {
                m_ThreadDecAudio.RequestBufClear();
            }
            Log.d( TAG, strCmd );


            m_SendStrm.write( strCmd.getBytes() );
            return true;
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return false;
    }

    protected byte GetCodecVideo(byte bCodec) {
        // Turns the device codec byte into a CodecType ordinal, with 0 for unknown codes. For
        // example, 9 and 10 give H.265.
        int iRet = 0;
        switch( bCodec )
        {
            case 1:
            case 2:
                iRet = CodecType.STRM_H264.ordinal();
                break;
            case 3:
                iRet = CodecType.STRM_MJPEG.ordinal();
                break;
            case 4:
            case 5:
                iRet = CodecType.STRM_MPEG4.ordinal();
                break;
            case 6:
            case 7:
                iRet = CodecType.STRM_H264.ordinal();
                break;
            case 9:
            case 10:
                iRet = CodecType.STRM_H265.ordinal();
                break;
            case 11:
                iRet = CodecType.STRM_H264.ordinal();
                break;
            default:
                iRet = 0;
                break;
        }

        return (byte)iRet;
    }

    @Override
    public void reqAudio(long lMask, boolean isAllOff )
    {
        if( 1 == m_iConnMode )    // live
        {
            lMask = lMask & m_lVideoSigMsk & ( 0xFFFFFFFFFFFFFFFFL ^ m_lProtectSigMsk );
            if( m_lAudioChMsk != lMask )
            {
                m_lAudioChMsk = lMask;
                m_lVideoChMsk = 0;    // the audio mask reaches the device only with the next live PLAY
            }
        }
        else if( 2 == m_iConnMode )    // playback
        {
            lMask = lMask & m_lVideoSigMsk & ( 0xFFFFFFFFFFFFFFFFL ^ m_lProtectSigMsk );
            if( m_lAudioChMsk != lMask )
            {
                m_lAudioChMsk = lMask;

            }
        }

    }

    @Override
    public void setAudioOn( boolean isOn )
    {
        Log.d( TAG, "setAudioOn() - = "+isOn );
        if( m_isAudioOn != isOn )
        {
            if( false == isOn )
            {
                reqAudio( 0x00, false );
            }

            if( null != m_QueueDecodeVideo )
            {
                m_QueueDecodeVideo.RequestBufClear();
            }

            if( null != m_ThreadDecAudio )
            {
                m_ThreadDecAudio.RequestBufClear();
            }
            m_isAudioOn = isOn;
        }
    }

    @Override
    public void reqVideo( long lMask, boolean isPlayBack )
    {
        if( null != m_QueueDecodeVideo )
        {
            m_QueueDecodeVideo.RequestBufClear();
        }

        if( m_isPlayBack != isPlayBack )
        {
            sockClose();
            m_isPlayBack = isPlayBack;
            m_lVideoChMsk = 0;
            m_ipbDir = 1;
            m_ipbSpeed = 0;
            if( isPlayBack )
            {
                m_iConnMode = 2;
            }
            else
            {

                m_iConnMode = 1;
            }

            return;
        }

        if( false == m_isPlayBack )
        {
            m_iConnMode = 1;
            // Only the low 32 channel bits survive the int casts.
            int iMaskReal = (int)( lMask & m_lVideoSigMsk );
            iMaskReal = ~(int)m_lProtectSigMsk & iMaskReal;
            m_bIsMainStream = true;

            switch( m_NetworkManager.m_iStrmMode )
            {
                // Auto picks the sub stream when the live view's quad mode is non-zero.
                case 0: // auto
                    if( 0 != m_NetworkManager.m_dvrLive.m_QuadMode )
                    {
                        m_bIsMainStream = false;
                    }
                    break;
                case 1: // sub stream
                    m_bIsMainStream = false;
                    break;
                case 2: // main stream
                    m_bIsMainStream = true;
                    break;
            }
            if( true == m_isLogined )
            {
                long lMaskReal = iMaskReal;
                if( m_lVideoChMsk != lMaskReal && reqRtspLive( lMaskReal ) )
                {
                    m_lVideoChMsk = lMaskReal;
                }
            }
        }
        else
        {
            m_iConnMode = 2;

            int iMaskChange = (int)( lMask & m_lVideoSigMsk );
            iMaskChange = ~(int)m_lProtectSigMsk & iMaskChange;
            long lMaskChange = iMaskChange;
            if( m_lVideoChMsk != lMaskChange )
            {
                stopVideo();
                // Records the PAUSE CSeq so parsingRtsp sends the playback PLAY when it is
                // answered. The current queue time is taken as the position if none is set.
                m_iCseqSendPause = m_iCseqSend;
                if( 0 == m_lPbTime && null != m_QueueDecodeVideo )
                {
                    m_lPbTime = m_QueueDecodeVideo.GetCurrentQueueTime( 0 );
                }

                m_lVideoChMsk = lMaskChange;
            }
            m_bIsMainStream = true;

        }
    }

    public void SetDisplayTime(int iCh, long lPlayTime, int iOffset )
    {
        if( m_iRecvImageTime != lPlayTime )
        {
            m_iRecvImageTime = lPlayTime;
            long lTimeMili = lPlayTime * 1000L + iOffset;

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis( lTimeMili );
            int iYear = cal.get(Calendar.YEAR);
            int iMonth = cal.get(Calendar.MONTH) + 1;
            int iDay = cal.get(Calendar.DATE);
            int iHour = cal.get(Calendar.HOUR_OF_DAY);
            int iMinute = cal.get(Calendar.MINUTE);
            int iSecond = cal.get(Calendar.SECOND);

            m_NetworkManager.setDispTime( iYear, iMonth, iDay, iHour, iMinute, iSecond );
        }
    }

    public void getStatus()
    {
        m_dwCamCoverMsk = 0;
        String strUrl = "http://"+m_strAddr+":"+m_strPortHttp+"/cgi-bin/webra_fcgi" +
                ".fcgi?api=get_live.live.status";
        sendCgiCmd( strUrl );
        if( 0 < m_iRecvHttpSize )
        {
            String strTmp = new String( m_abRecvHttp, 0, m_iRecvHttpSize );
            String[] astrTmp = strTmp.split( "\r\n" );
            for( int i = 0; i < astrTmp.length; i++ )
            {
                parsingHttpStatus( astrTmp[i] );
            }
        }

        if( true == m_isLogined )
        {
            m_lStatusTime = System.currentTimeMillis();
        }
    }
    protected void parsingHttpStatus( String strCmd )
    {
        if( 1 < strCmd.split( "=" ).length )
        {
            String strCmdFilter = strCmd.split( "=" )[0];
            String strValueFilter = strCmd.split( "=" )[1];

            if( 0 == strCmdFilter.compareTo( "return_message" ) )
            {
                Log.d( TAG, "parsingHttpStatus() - return message = "+strValueFilter );
            }
            else if( 0 == strCmdFilter.indexOf( "act_alarm_dvr" ) )
            {
                int iTmpIndex = 0;
                for( int i = 0; i < strValueFilter.length(); i++ )
                {
                    if( '1' == strValueFilter.charAt( i ) )
                    {
                        iTmpIndex |= 1 << i;
                    }

                }

                if( m_dwSensorMsk != iTmpIndex )
                {
                    m_dwSensorMsk = iTmpIndex;
                    Message msg = Message.obtain( m_handler, 14, m_NetworkManager.getDeviceID(), m_dwSensorMsk, this );
                    m_handler.sendMessage( msg );
                }

            }
            else if( 0 == strCmdFilter.indexOf( "act_alarm_out_dvr" ) )
            {
                int iTmpIndex = 0;
                for( int i = 0; i < strValueFilter.length(); i++ )
                {
                    if( '1' == strValueFilter.charAt( i ) )
                    {
                        iTmpIndex |= 1 << i;
                    }

                }

                if( m_dwRelayMsk != iTmpIndex )
                {
                    m_dwRelayMsk = iTmpIndex;
                    Message msg = Message.obtain( m_handler, 15, m_NetworkManager.getDeviceID(), m_dwRelayMsk, this );
                    m_handler.sendMessage( msg );
                }

            }
            else if( 0 == strCmdFilter.indexOf( "act_motion" ) )
            {
                int iTmpIndex = 0;
                for( int i = 0; i < strValueFilter.length(); i++ )
                {
                    if( '1' == strValueFilter.charAt( i ) )
                    {
                        iTmpIndex |= 1 << i;
                    }

                }
                Log.d( TAG, "act_motion "+ m_lMotionMsk +" " + iTmpIndex );
                if( m_lMotionMsk != iTmpIndex )
                {
                    m_lMotionMsk = iTmpIndex;

                    ChMask cmMsk = new ChMask( m_lMotionMsk );
                    Message msg = Message.obtain( m_handler, 13, m_NetworkManager.getDeviceID(), 0, cmMsk );
                    m_handler.sendMessage( msg );
                }

            }
            else if( 0 == strCmdFilter.indexOf( "act_vloss" ) )
            {
                int iTmpIndex = 0;
                for( int i = 0; i < strValueFilter.length(); i++ )
                {
                    // The sense is inverted here: '0' sets the bit, because the mask records
                    // channels that have signal.
                    if( '0' == strValueFilter.charAt( i ) )
                    {
                        iTmpIndex |= 1 << i;
                    }

                }

                if( m_lVideoSigMsk != iTmpIndex )
                {
                    m_lVideoSigMsk = iTmpIndex;
                    ChMask cmMsk = new ChMask( m_NetworkManager.getNoSigMsk() );
                    Message msg = Message.obtain( m_handler, 12, m_NetworkManager.getDeviceID(), 0, cmMsk );
                    m_handler.sendMessage( msg );

                }

            }
        }
    }


    @Override
    public void reqPlaybackInfo( int iYear, int iMonth )
    {
        m_isPlayBack = false;
        if( null == m_srcCalMng )
        {
            m_srcCalMng = new ManagerCalendarData();
        }
        else
        {
            m_srcCalMng.clearDate();
        }
        m_iVODDateStat = 0;
        long lTmpMask = getSrcCalMask( iYear, iMonth );
        if( 0 != lTmpMask )
        {
            for( int i = 0; 32 > i; i++ )
            {
                if( 0 != ( lTmpMask & ( 1 << i ) ) )
                {
                    m_srcCalMng.addDate( iYear, iMonth, i + 1 );
                }
            }
        }
        m_iVODDateStat = 1;    // complete
    }

    protected long getSrcCalMask( int iYear, int iMonth )
    {
        Calendar calLeft = Calendar.getInstance();
        calLeft.set( iYear, iMonth -1, 1, 0, 0, 0 );

        long time = calLeft.getTime().getTime() / 1000L;
        String strCmd = "http://"+m_strAddr+":"+m_strPortHttp+"/cgi-bin/webra_fcgi" +
                ".fcgi?api=search.timeline&start_time="+time+
                "&resolution=86400&count=31&split_channel=0";
        sendCgiCmd( strCmd );
        if( 0 < m_iRecvHttpSize )
        {
            String strRtspPkt = new String( m_abRecvHttp, 0, m_iRecvHttpSize );
            String[] astrRecvString = strRtspPkt.split( "\r\n" );

            for( int i = 0; i < astrRecvString.length; i++ )
            {
                parsingHttpSrcMsk( astrRecvString[i] );
            }
        }
        else
        {
            Log.d( TAG, "getSrcCalMask() - httpsize is 0" );
        }

        return m_lSrcCalMsk;
    }

    protected void parsingHttpSrcMsk( String strCmd ) {
        // An RTRes value like "1001" marks days 1 and 4, giving 0x9. Only the split piece between
        // the first and second '=' is used.
        if ( 1 < strCmd.split("=").length)
        {
            String strCmdFilter = strCmd.split("=")[0];
            String strValueFilter = strCmd.split("=")[1];
            if ( 0 == strCmdFilter.compareTo("return_message") )
            {
                Log.d( TAG, "parsingHttpSrcMsk() - return message = "+strValueFilter );
            }
            else if ( 0 == strCmdFilter.compareTo("RTRes") )
            {
                m_lSrcCalMsk = 0;

                for( int i = 0; i < strValueFilter.length(); i++ )
                {
                    if( '1' == strValueFilter.charAt( i ) )
                    {
                        m_lSrcCalMsk |= (long)( 1 << i );
                    }

                }
            }
        }
        
    }
    @Override
    public long getSrcMonthMask(int iYear, int iMonth )
    {
        long lRetMnt = 0;
        if( null == m_srcCalMng )
        {
            return lRetMnt;
        }
        lRetMnt = m_srcCalMng.getMonthMsk( iYear, iMonth );

        return lRetMnt;
    }
    @Override
    public void reqSrcCmd(int reqCmd )
    {
        int iSpeed = m_ipbSpeed;
        int iDir = m_ipbDir;
        int iChannel = (int)m_lVideoChMsk;

        if( null == m_QueueDecodeVideo )
        {
            return;
        }

        switch ( reqCmd )
        {
            case 2: // speed down
                iSpeed = 0 > --iSpeed ? 0 : iSpeed;
                break;
            case 3: // speed up
                iSpeed = PBSPD_MAX < ++iSpeed ? PBSPD_MAX : iSpeed;
                break;
            case 4: // forward play
                // Forward while already playing forward at step 0 restarts from the current
                // position.
                if( 1 == iDir && 0 == iSpeed )
                {
                    if( 0 == m_lPbTime )
                    {
                        m_lPbTime = m_QueueDecodeVideo.GetCurrentQueueTime( 0 );
                    }
                    stopVideo();
                    m_iCseqSendPause = m_iCseqSend;
                    iSpeed = 0;
                }
                else
                {
                    m_ipbDir = 1;
                    if( 0 == m_lPbTime )
                    {
                        m_lPbTime = m_QueueDecodeVideo.GetCurrentQueueTime( 0 );
                    }
                    stopVideo();
                    m_iCseqSendPause = m_iCseqSend;
                    m_lVideoChMsk = iChannel;
                    iSpeed = 0;
                    iDir = 1;
                }
                break;
            case 5: // pause
                stopVideo();
                // Direction 0 makes getPlaySpeed return 0 and leaves no restart pending.
                iDir = 0;
                break;
            case 6: // backward play
                if( 2 != iDir || 0 != iSpeed )
                {
                    m_ipbDir = 2;
                    if( 0 == m_lPbTime )
                    {
                        m_lPbTime = m_QueueDecodeVideo.GetCurrentQueueTime( 0 );
                    }
                    m_lVideoChMsk = iChannel;
                    stopVideo();
                    m_iCseqSendPause = m_iCseqSend;
                    iSpeed = 0;
                    iDir = 2;
                }
                break;
            case 9: // forward speed
                // While playing forward, it steps up to PBSPD_MAX, for example from step 2 to 3.
                // From any other direction it switches to forward at step 0.
                if( 1 == iDir )
                {
                    if( PBSPD_MAX > iSpeed )
                    {
                        iSpeed++;
                        if( 0 == m_lPbTime )
                        {
                            m_lPbTime = m_QueueDecodeVideo.GetCurrentQueueTime( 0 );
                        }
                        stopVideo();
                        m_iCseqSendPause = m_iCseqSend;
                        m_lVideoChMsk = iChannel;
                        m_ipbSpeed = iSpeed;
                    }
                }
                else
                {
                    if( 0 == m_lPbTime )
                    {
                        m_lPbTime = m_QueueDecodeVideo.GetCurrentQueueTime( 0 );
                    }
                    stopVideo();
                    m_iCseqSendPause = m_iCseqSend;
                    m_ipbDir = 1;
                    m_ipbSpeed = 0;
                    iSpeed = 0;
                    iDir = 1;
                }
                break;
            case 10: // backward speed
                // Same as forward speed, for the backward direction.
                if( 2 == iDir )
                {
                    if( PBSPD_MAX > iSpeed )
                    {
                        iSpeed++;
                        if( 0 == m_lPbTime )
                        {
                            m_lPbTime = m_QueueDecodeVideo.GetCurrentQueueTime( 0 );
                        }
                        m_lVideoChMsk = iChannel;
                        m_ipbSpeed = iSpeed;
                        stopVideo();
                        m_iCseqSendPause = m_iCseqSend;
                    }
                }
                else
                {
                    if( 0 == m_lPbTime )
                    {
                        m_lPbTime = m_QueueDecodeVideo.GetCurrentQueueTime( 0 );
                    }
                    m_ipbDir = 2;
                    m_ipbSpeed = 0;
                    stopVideo();
                    m_iCseqSendPause = m_iCseqSend;
                    iSpeed = 0;
                    iDir = 2;
                }
                break;
        }

        m_QueueDecodeVideo.VideoBufClear();
        m_ipbDir = iDir;
        m_ipbSpeed = iSpeed;
    }

    protected void reqRtspSrc()
    {
        if( false == m_isLogined )
        {
            return;
        }

        m_iCseqSend++;

        long dwChMask = m_lVideoChMsk;

        int iDirection = m_ipbDir;
        long lStartTime = 0;
        long lEndTime = 0;
        int iChMask = 0x00000000;
        int iSpeed = 4;
        int iIFrame = 0;
        int iStreamIndex = 2;

        switch( m_ipbSpeed )
        {
            case 0: iSpeed = 1; iChMask = (int)m_lAudioChMsk; break;
            case 1: case 2: iSpeed = 1; break;
            case 3: case 4: iSpeed = 2; break;
            case 5: case 6: break;
            default: iSpeed = 0; break;
        }

        if( 0 == m_lPbTime )
        {

            Log.d( TAG, "reqRtspSrc() - playback time is 0" );
        }


        m_isPlayBack = true;

        String strPbDir;
        if( 2 == iDirection )    // backward
        {
            lEndTime = m_lPbTime;
            strPbDir = "Backward";
            iIFrame = 1;
        }
        else
        {
            lStartTime = m_lPbTime;
            strPbDir = "Forward";
            iIFrame = 0;
            lEndTime = 0;
        }

        String strRtspReq = "PLAY rtsp://"+m_strAddr+"/playback?"
                +"Pb_video_channel_mask=0x"
                +String.format( "%08x", dwChMask )
                +"&Pb_audio_channel_mask=0x"
                +String.format( "%08x", iChMask )
                +"&Pb_start_time="
                +lStartTime
                +"&Pb_end_time="
                +lEndTime
                +"&Pb_direction="
                +strPbDir
                +"&Pb_speed="
                +iSpeed
                +"&Iframe_only="
                +iIFrame
                +"&Stream_index="
                +iStreamIndex
                +"&Pb_is_start_end=0/ RTSP/1.0\r\n"
                +"CSeq: "+m_iCseqSend+"\r\n"
                +"Session: "+m_strSession+";timeout=30\r\n"
                +"Range: npt=0.000-\r\n"
                +"User-Agent: ITX Security\r\n\r\n";


        try {
            if( null != m_QueueDecodeVideo )
            {
                m_QueueDecodeVideo.RequestBufClear();
            }

            if( null != m_ThreadDecAudio )
            {
                m_ThreadDecAudio.RequestBufClear();
            }
            Log.d( TAG, strRtspReq );
            m_SendStrm.write( strRtspReq.getBytes() );
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    @Override
    public void stopVideo()
    {
        // The PAUSE takes a new CSeq, so incoming media is ignored until its reply arrives. That
        // reply can trigger a pending playback PLAY.
        m_iCseqSend++;

        String strRtspReq = "PAUSE rtsp://"+m_strAddr+"/"+getPlayModeStr()+" RTSP/1.0\r\n"
                +"CSeq: "+m_iCseqSend+"\r\n"
                +"Session: "+m_strSession+"\r\n"
                +"dst_onoff:\r\n"
                +"time_zone:\r\n\r\n";
        try {
            if( null != m_QueueDecodeVideo )
            {
                m_QueueDecodeVideo.VideoBufClear();
            }

            if( null != m_ThreadDecAudio )
            {
                m_ThreadDecAudio.RequestBufClear();
            }
            Log.d( TAG, strRtspReq );
            m_SendStrm.write( strRtspReq.getBytes() );
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

    }

    @Override
    public void setPlaybackTime( int iYear, int iMonth, int iDay, int iHour, int iMinute )
    {
        Calendar calLeft = Calendar.getInstance();

        calLeft.set( iYear, iMonth -1, iDay, iHour, iMinute, 0 );
        m_lPbTime = calLeft.getTime().getTime() / 1000L;

        m_ConnectStatus = ERR_NOTCONN;
    }
    public void stopConn()
    {
        m_lVideoChMsk = 0;

        if( null != m_QueueDecodeVideo )
        {
            m_QueueDecodeVideo.RequestBufClear();
        }

        if( null != m_ThreadDecAudio )
        {
            m_ThreadDecAudio.RequestBufClear();
        }
        m_isLogined = false;
        m_iConnMode = 0;

        sockClose();
    }
    protected byte GetCodecAudio(byte bCodec) {
        // Codec 1 and 2 pass through, and anything else gives 0. ThreadAudioOut adds the result to
        // its base model.
        int iRet = 0;
        switch( bCodec )
        {
            case 1:
                iRet = 1;
                break;
            case 2:
                iRet = 2;
                break;
        }

        return (byte)iRet;
    }
    protected void getInfoAlarm()
    {

    }
    private boolean isBufRange( byte[] abBuf, int iPos, int iLen )
    {
        return null != abBuf && 0 <= iPos && 0 <= iLen && iPos <= abBuf.length - iLen;
    }

    private boolean dropRecvPacket()
    {
        m_iRecvedSize = 0;
        for( int i = 0; i < 16; i ++ )
        {
            m_abRecvBuf[i] = 0;
        }
        m_iRecvedSizeFrame = 0;
        m_iRecvedSizePayload = 0;
        m_iStrmSeqICodec = -1;
        m_StrmInfo.iFrmType = VOPType.VOP_TYPE_OTHER.ordinal();
        return true;
    }

    // first byte is the least significant
    protected int typecastByteArrToInt( byte b0, byte b1, byte b2, byte b3 )
    {
        // For example, bytes 0x10, 0, 0, 0 give 16, and 0, 0x01, 0, 0 give 256.
        return ( b0 & 0xFF ) | ( ( b1 & 0xFF) << 8 ) | ( ( b2 & 0xFF) << 16 ) | ( ( b3 & 0xFF) << 24 );
    }
    private class ItxCgi extends Thread
    {
        private final String TAG = "ItxCgi";
        private URL m_url;
        private boolean m_isSend;
        public ItxCgi( String strUrl ) throws MalformedURLException
        {
            m_url = new URL( strUrl );
            m_isSend = false;

        }

        @Override
        public void run()
        {
            BufferedInputStream in = null;
            HttpURLConnection conn = null;
            try
            {
                conn = (HttpURLConnection) m_url.openConnection();
                conn.setConnectTimeout( 20000 );
                conn.setReadTimeout( 20000 );
                int iTmpIndex = 0;
                int iTmpDelay = 100;
                int iTmpRetry = 1200;
                conn.setUseCaches( false );
                conn.setRequestMethod( "GET" );
                conn.setRequestProperty( "Cache-Control", "no-cache" );
                conn.setRequestProperty( "User-Agent", "HTTPCONNECT" );
                conn.setRequestProperty( "Host", ( m_strAddr + ":" + m_strPortHttp ) );
                // Basic credentials are "user:password" in UTF-8, Base64 encoded.
                String strBase64Code = m_strUserId + ":" + m_strUserPw;
                byte[] abCredential = strBase64Code.getBytes( "UTF-8" );

                byte[] encoded = Base64.encodeBase64( abCredential );
                String baseEncoded = new String( encoded );
                conn.setRequestProperty( "Authorization", "Basic "+baseEncoded );

                InputStream istream = conn.getInputStream();
                in = new BufferedInputStream( istream );
                // Reads until end of stream, a full 8192-byte buffer, 1200 passes or quit. It
                // sleeps 100 ms between reads.
                m_iRecvHttpSize = 0;
                while ( false == m_isSend && false == m_isQuit )
                {
                    int iRecvBytes = in.read( m_abRecvHttp, m_iRecvHttpSize, RECVHTTPSIZE - m_iRecvHttpSize );

                    if( 0 > iRecvBytes )
                    {
                        break;
                    }

                    m_iRecvHttpSize += iRecvBytes;
                    if( RECVHTTPSIZE <= m_iRecvHttpSize )
                    {
                        break;
                    }

                    if( iTmpRetry < ++iTmpIndex )
                    {
                        break;
                    }

                    try
                    {
                        Thread.sleep( iTmpDelay );
                    }
                    catch( InterruptedException e )
                    {
                        e.printStackTrace();
                    }

                }
                conn.disconnect();
                in.close();
            }
            catch ( UnknownHostException e )
            {
                e.printStackTrace();
                m_ConnectStatus = ERR_FAILCONN;
            }
            catch ( UnknownServiceException e )
            {
                e.printStackTrace();
            }
            catch ( MalformedURLException e )
            {
                e.printStackTrace();
                m_ConnectStatus = ERR_FAILCONN;
            }
            catch ( SocketTimeoutException e )
            {
                e.printStackTrace();
                m_ConnectStatus = ERR_FAILCONN;
            }
            catch ( FileNotFoundException e )
            {
                // unauthorized
                m_ConnectStatus = ERR_WRONGIDPASS;
                // Records wrong credentials, which reqConnectInfo reports with arg1 100, and ends
                // the caller's wait.
                m_isSend = true;
                e.printStackTrace();
            }
            catch ( ConnectException e )
            {
                // A refused connection also ends the caller's wait at once.
                m_ConnectStatus = ERR_FAILCONN;
                m_isSend = true;
                e.printStackTrace();
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }

            finally
            {
                if( conn != null )
                {
                    conn.disconnect();
                }
                if( in != null )
                {
                    try
                    {
                        in.close();
                    }
                    catch( IOException e )
                    {
                        e.printStackTrace();
                    }
                }
            }
            // Any received bytes count as a result for sendCgiCmd.
            if( 0 < m_iRecvHttpSize )
            {
                m_isSend = true;
            }

        }
        public boolean getIsSend()
        {
            return m_isSend;
        }
    }
}
