package com.pritefen.a_ramsII;

import android.os.Handler;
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
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Base64;

/**
 * The fields below are written by caller threads (reqVideo, reqSrcCmd, setAudioOn, stopVideo) and
 * read by the receive loop in run(); this class has no synchronized blocks, so a new caller must
 * not rely on any ordering beyond the pause/CSeq handshake.
 */
public class ThreadNetworkItxIP extends ThreadNetworkBase {

    private final String TAG = "ThreadNetworkItxIP";

    /**
     * Capacity of the RTSP reassembly buffer, the stream buffer and the configuration buffer. One
     * interleaved packet always fits, because its body length comes from two bytes and so is at
     * most 65535 plus the 4-byte prefix.
     */
    private final int RECVBUFSIZE = 1024 * 1024;
    /**
     * Upper bound on one CGI reply. ItxCgi stops reading once m_abRecvHttp holds this many bytes,
     * so a longer reply is cut at 4096 bytes and its tail is never parsed.
     */
    private final int RECVHTTPSIZE = 4096;

    /**
     * Length of the header written in front of every frame in the decode queue. It is also the
     * offset at which frame data starts, both in buffers from the native layer and inside a queue
     * slot.
     */
    private final int SIZE_MAIN_HEADER = 32;
    /**
     * Number of channels reqAudio scans when it picks the live audio channel. With a value of 1,
     * only bit 0 of the mask is examined, so the result is either channel 0 or none.
     */
    private final int MAX_CH_CNT = 1;
    /**
     * Milliseconds that procLive compares against the difference of its two start timestamps
     * before it reports error 107 and leaves its loop.
     */
    private final int ITX_ALIVE_TIME = 20000;
    private final int STATUS_TIME = 10000;
    private final int PBSPD_MAX = 5;

    /**
     * Message codes for m_thrdHandler. HANDLER_EVENT runs a status query, and HANDLER_MIC relays a
     * microphone on/off request to m_handler after a delay.
     */
    private final int HANDLER_EVENT = 1024;
    private final int HANDLER_MIC = 1024 + 1;

    /**
     * Byte sizes used to walk an interleaved packet: a 4-byte prefix, a 12-byte RTP header, an
     * optional 4-byte extension header, and a 24-byte device header at the start of each frame's
     * first packet.
     */
    private final int RTSP_HEADER_SIZE = 4;
    private final int RTP_HEADER_SIZE = 12;
    private final int EXTENSION_HEADER_SIZE = 4;
    private final int ICODEC_HEADER_SIZE = 24;

    /**
     * Starts at 1 and is sent as arg2 of the connected message in procConn; PopOne overwrites it
     * together with the three display fields below.
     */
    int m_iConnectMode;
    /**
     * 1 for live, 2 for playback and 0 after stopConn. reqVideo sets it, procPlayBack reconnects
     * only when it is 1 or 2 and the socket is gone, and the logged-in message carries it.
     */
    int m_iConnMode;
    /**
     * Display parameters from the last PopOne call. procStreamVideo hands them to the hardware
     * decoder, and procLive passes m_iOrientation to nativeRtspStreamQueueIn.
     */
    int m_iOrientation;
    int m_iQuardMode;
    int m_iPage;

    byte[] m_abQueueHeader;
    long m_iRecvImageTime;

    private int m_iFPS;
    private long m_iFPSOld;

    /**
     * Counts the frames handed to the queue by the two procStreamVideo overloads.
     */
    int m_iRecvFPS;
    /**
     * I-frame counter. procRecvPacket increments it at each I-frame start and stamps it into
     * m_StrmInfo.iIOP, while procStreamVideo(ByteBuffer) instead stores the IOP id sent with the
     * stream and requires P-frames to match it.
     */
    int m_iIOPID;
    /**
     * Position inside the current group of frames. It is reset to 0 on an I-frame, advanced for
     * each P-frame, and written as byte 3 of the queue header.
     */
    int m_iGOPID;
    private long m_lStatusTime;
    /**
     * Time of the last FPS log. m_iFPS counts the frames completed since the wall-clock second
     * last changed.
     */
    private long m_iFPSTimeOld;
    private long m_lTimeNow;

    ManagerNetwork m_NetworkManager;

    /**
     * Holds the HTTP configuration body that recvConfig reads and procConn parses. closeNetThrd
     * drops this buffer and recvConfig reallocates it when needed.
     */
    byte[] m_abtRecvBuf;

    /**
     * Number of bytes of that configuration body received so far. recvConfig resets it to 0 at the
     * start of each call.
     */
    int m_recvedSize;
    int m_recvSize;

    URL m_url;
    HttpURLConnection m_urlConn;
    /**
     * Shared reply buffer for sendCgiCmd. The ItxCgi worker fills it and m_iRecvHttpSize, and the
     * caller reads both once the worker reports done or the wait gives up.
     */
    byte[] m_abRecvHttp;
    int m_iRecvHttpSize;
    BufferedInputStream m_bufInStrm;
    /**
     * Index 0 holds the main-stream path and index 1 the second-stream path. procConn fills them,
     * and procLive picks one by m_bIsMainStream.
     */
    String[] m_astrStreamPrefix;
    String[] m_astrStreamCodec;
    /**
     * Live audio channel chosen by reqAudio, or -1 when none is chosen. procStreamAudio plays
     * audio only when this is 0.
     */
    byte m_btAudioCh;
    int m_pbCmd;
    /**
     * Day bitmask from the last timeline search. Bit i set means day i+1 of the requested month
     * has recordings.
     */
    long m_lSrcCalMsk;
    ManagerCalendarData m_srcCalMng;
    /**
     * Six MAC bytes parsed by procConn and formatted by getAddressMac.
     */
    private byte[] m_abtMacAddr;

    /**
     * TCP socket carrying both RTSP text and interleaved RTP data. sockConn opens it, and
     * sockClose closes and nulls it, which procPlayBack's loop treats as disconnected.
     */
    Socket m_Sock;
    private SocketAddress m_socketAddress;
    InputStream m_InputStream;
    OutputStream m_OutputStream;
    DataInputStream m_RecvStrm; // read RTSP from socket
    DataOutputStream m_SendStrm; // send RTSP to socket

    /**
     * Reassembly buffer for one RTSP reply or one interleaved packet. m_iRecvedSize counts its
     * valid bytes from index 0 and is reset to 0 once a packet is consumed or discarded.
     */
    byte[] m_abRecvBuf;
    int m_iRecvedSize;

    /**
     * Payload bytes carried by the first packet of the current video frame. Later packets of the
     * same frame are placed after it at a fixed stride.
     */
    int m_iFirstFrameSize;

    /**
     * Describes the frame being reassembled. It is filled from the device header in the frame's
     * first packet and cleared when the marker packet completes the frame.
     */
    StreamInfo m_StrmInfo;
    int m_iStrmSeq;
    /**
     * RTP sequence number of the current frame's first packet, or -1 before any packet. After a
     * marker it holds the next expected start sequence, sequence + 1.
     */
    int m_iStrmSeqICodec;
    /**
     * True when the last packet carried the marker bit, which means the next packet starts a new
     * frame.
     */
    boolean m_IsStrmEnd;
    byte[] m_abStrmBuf;
    int m_iRecvedSizeFrame;
    int m_iRecvedSizePayload;
    /**
     * Playback position in epoch seconds, used as the start or end time of the next playback PLAY.
     * A value of 0 means it is taken from the decode queue, and it is set back to 0 after that
     * PLAY is sent.
     */
    long m_lPbTime;

    int m_iContentLength;
    /**
     * CSeq of the latest reply. Media packets are discarded while it differs from m_iCseqSend, so
     * frames sent before the latest request's reply are never queued.
     */
    int m_iCseqRecv;
    int m_iCseqSend;
    /**
     * CSeq of a pending PAUSE, or 0 when none is pending. When the reply carrying this CSeq
     * arrives, parsingRtsp sends the playback PLAY.
     */
    int m_iCseqSendPause;
    /**
     * Set when the reply with CSeq 4 (SETUP) arrives. Live and playback PLAY requests are skipped
     * until then.
     */
    boolean m_isLogined;
    String m_strSession;
    String m_strNonce;
    String m_strRealm;
    String m_strPublic;
    /**
     * Control value taken from the SDP body and appended to the SETUP URI.
     */
    String m_strTrack;
    String m_strRtspPkt;
    /**
     * Selects live or playback URIs and the digest uri. It also switches byte 1 of every queue
     * header from 1 to 2.
     */
    boolean m_isPlayBack;
    int m_iRecvPos;

//**** JNI ****//
    int m_iAudioPacketCount;
    /**
     * Collects two audio packets in procStreamAudio before they go to the audio thread. It is
     * sized on first use to hold four packets.
     */
    byte[] m_abtBufAudio;
    /**
     * Set by procConn when the hardware version string contains certain substrings. It changes
     * which video mask and stream index reqRtspLive requests.
     */
    boolean m_bTwoChannelMode;
    StreamDec m_ManagerJNI;
    /**
     * Gets one bit per cam_title line seen, where the bit index is the channel number in that
     * line.
     */
    int m_iDevChMsk;
    /**
     * Audio mapping per channel from the device. reqRtspLive turns channel i of the audio mask
     * into bit m_aiMappingAudio[i] of the audio mask it requests.
     */
    private int[] m_aiMappingAudio;
//*************//

    public Handler m_thrdHandler;
    /**
     * Last zoom or focus start command (0 to 3), or -1. A stop command (8) reads it to choose
     * between a zoom stop and a focus stop.
     */
    int m_CmdPTZ;
    long m_dwCamCoverMsk;

    /**
     * Holds the fields of the 24-byte device header for one frame. Clear resets them all to 0, and
     * a zero iFrmSize is what the marker handling reads as "already committed".
     */
    private class StreamInfo
    {
        public byte bCh;
        public byte bCodecType;
        public int iFrmType;
        public int iResX;
        public int iResY;
        public int iIOP;
        public int iGOP;
        public int iFrmSize;
        public int iTimeSec;
        public int iTimeMili;

        public StreamInfo()
        {
            Clear();
        }

        public void Clear()
        {
            bCh = 0;
            bCodecType = 0;
            iFrmType = 0;
            iResX = iResY = 0;
            iIOP = iGOP = 0;
            iFrmSize = 0;
            iTimeSec = iTimeMili = 0;
        }
    }

    /**
     * Copies credentials, address and ports from the manager and allocates the three 1 MiB
     * buffers. It then chooses the main or second stream from m_iStrmMode: 2 selects main, while 1
     * and every other value leave it false.
     */
    public ThreadNetworkItxIP(Handler handler, Handler handler_err, ManagerNetwork manager_network, boolean bIsMainStream, int iUserOptionPrimaryCodec)
    {
        super();

        m_thrdHandler = null;
        m_socketAddress = null;
        m_iAudioPacketCount = 0;
        m_bTwoChannelMode = false;
        m_ManagerJNI = null;
        m_abQueueHeader = null;

        m_iRecvImageTime = 0;

        m_iRecvFPS = 0;
        m_iIOPID = m_iGOPID = 0;
        m_lStatusTime = 0;
        m_iFPSTimeOld = 0;
        m_lTimeNow = 0;
        m_isQuit = false;

        m_handler = handler;
        m_handler_err = handler_err;
        m_NetworkManager = manager_network;

        m_strUserId = m_NetworkManager.m_strUserId;
        m_strUserPw = m_NetworkManager.m_strUserPw;

        m_iFirstFrameSize = 0;

        m_bIsMainStream = false;

        m_Sock = null;
        m_InputStream = null;
        m_OutputStream = null;
        m_RecvStrm = null;
        m_SendStrm = null;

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
        m_iStrmSeqICodec = -1;
        m_iRecvPos = 0;
        m_iRecvedSize = 0;

        m_StrmInfo = new StreamInfo();

        m_iDevChMsk = 0;
        m_aiMappingAudio = new int[16];

        // This handler is bound to the main looper, so getStatus, which waits for a CGI reply,
        // runs on that thread when HANDLER_EVENT arrives.
        m_thrdHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch(msg.what)
                {
                    case HANDLER_EVENT:
                        getStatus();
                        break;
                    case HANDLER_MIC: {
                        // Re-posts the request as code 11 to m_handler with arg1 from reqMicOn (1
                        // for on, 2 for off), delayed by 1500 ms.
                        Message message_msg = Message.obtain(m_handler, 11, msg.arg1, 0, this);
                        m_handler.sendMessageDelayed(message_msg, 1500);
                    }
                    break;
                }
            }
        };

        switch(m_NetworkManager.m_iStrmMode)
        {
            case 1:
                m_bIsMainStream = false;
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
        m_astrStreamCodec = new String[3];
        m_btAudioCh = -1;
        m_recvedSize = 0;
        m_recvSize = 0;
        m_pbCmd = 5;
        m_CmdPTZ = -1;
        m_srcCalMng = null;
        m_lSrcCalMsk = 0;
        m_iVODDateStat = 0;

        m_iConnectMode = 1;
        m_abtRecvBuf = new byte[RECVBUFSIZE];
        m_ipbSpeed = 0;

        m_ConnectStatus = ERR_NOTCONN;

        // The decoder object comes from the manager's live view, so m_dvrLive must already exist
        // when this object is built.
        m_ManagerJNI = m_NetworkManager.m_dvrLive.m_ManagerJNI;
        m_abtMacAddr = new byte[6];
        m_socketAddress = null;
    }

    /**
     * Queries live status over CGI and only logs the return_message line. It blocks until the
     * reply arrives or sendCgiCmd stops waiting after about 30 s.
     */
    public void getStatus()
    {
        String strMsg;

        strMsg = "http://" + m_strAddr +":"+m_strPortHttp + "/cgi-bin/webra_fcgi.fcgi?api=get_live.live.status";
        m_dwCamCoverMsk = 0;

        sendCgiCmd(strMsg);

        if(0 < m_iRecvHttpSize)
        {
            String strRecv = new String(m_abRecvHttp, 0, m_iRecvHttpSize);

            String[] strParse = strRecv.split("\r\n");

            for(int i = 0; i < strParse.length; i++)
            {
                parsingHttpStatus(strParse[i]);
            }
        }
    }

    /**
     * Splits each reply line at '=' and takes only the text between the first and second '=' as
     * the value, so any value containing '=' is truncated.
     */
    protected void parsingHttpStatus(String strTemp)
    {
        if(1 < strTemp.split("=").length)
        {
            String strField = strTemp.split("=")[0];
            String strValue = strTemp.split("=")[1];

            if(0 == strField.compareTo("return_message"))
            {
                Log.d(TAG, "parsingHttpStatus() - return message = "+strValue);
            }
        }
    }

    @Override
    public int PopOne(int iConnectMode, int iOrientation, int iQuardMode, int iPage) {

        int iReturn = 0;

        if(null != m_QueueDecodeVideo)
        {
            m_iConnectMode = iConnectMode;
            m_iOrientation = iOrientation;
            m_iQuardMode = iQuardMode;
            m_iPage = iPage;

            iReturn = m_QueueDecodeVideo.PopOne(iConnectMode, iOrientation, iQuardMode, iPage, m_iMaxCnt, 0, m_ipbSpeed);
        }

        return iReturn;
    }

    /**
     * Handles one audio packet from the native layer. Header byte 1 is the codec, byte 3 the bit
     * depth, bytes 4–7 the sample rate and bytes 12–15 the payload size (both little-endian), and
     * the payload starts at byte 32.
     */
    public void procStreamAudio(byte[] abtStrmBuf)
    {
        int iPayLoadSize;
        int iSamplerate;
        int iBit;
        byte bCodecType;

        if(!m_isAudioOn)
        {
            return;
        }

        bCodecType = abtStrmBuf[1];
        iBit = abtStrmBuf[3];

        iSamplerate = typecastByteArrToInt(abtStrmBuf[4], abtStrmBuf[5], abtStrmBuf[6], abtStrmBuf[7]);
        iPayLoadSize = typecastByteArrToInt(abtStrmBuf[12], abtStrmBuf[13], abtStrmBuf[14], abtStrmBuf[15]);

        // Only channel 0 is played. reqAudio sets m_btAudioCh to 0 only when bit 0 of the audio
        // mask is set.
        if(m_btAudioCh != 0)
            return;

        if(m_ThreadDecAudio == null)
        {
            // The output thread is built once, from the first packet's sample rate and bit depth;
            // later packets reuse it even if their format differs.
            m_ThreadDecAudio = new ThreadAudioOut(13, iSamplerate,
                    ((8 == iBit) ? 3:2), ThreadAudioOut.E_ItfAdpcmModelItxULaw+bCodecType);
            m_ThreadDecAudio.setDelaySize(4096);
            m_ThreadDecAudio.start();
        }
        // Sized from the first packet's payload to hold four packets, though only two slots are
        // used before the buffer is flushed.
        if(m_abtBufAudio == null)
            m_abtBufAudio = new byte[iPayLoadSize*4];

        System.arraycopy(abtStrmBuf, SIZE_MAIN_HEADER, m_abtBufAudio, m_iAudioPacketCount*iPayLoadSize, iPayLoadSize);
        m_iAudioPacketCount++;
        // Every second packet, the collected two payloads are handed over together; for example,
        // 160-byte payloads leave as 320-byte chunks.
        if(2 <= m_iAudioPacketCount)
        {
            if(!m_ThreadDecAudio.setAudioBuf(m_abtBufAudio, 0, m_iAudioPacketCount * iPayLoadSize))
                Log.d(TAG, "dec audio delay");
            m_iAudioPacketCount = 0;
        }
    }

    /**
     * Handles one video frame that the native layer placed in a direct buffer. It checks group
     * order, passes the frame to the hardware decoder, and queues only the 32-byte header so the
     * queue keeps timing and type. It returns 0 on success, or -1 when the frame is out of order
     * or the decoder refused it six times.
     */
    public int procStreamVideo(ByteBuffer bufferByte)
    {
        long currentTime = System.currentTimeMillis();

        byte bCodec;
        byte bVOPType;
        byte bGopID;

        int iWidth;
        int iHeight;
        int iSeqNum;
        int iIOPID;

        // Width, height, sequence number and IOP id are little-endian 32-bit fields at bytes 4, 8,
        // 12 and 16 of the native header.
        iWidth = bufferByte.get(4) & 0xFF;
        iWidth = iWidth | ((bufferByte.get(5)&0xFF) << 8);
        iWidth = iWidth | ((bufferByte.get(6)&0xFF) << 16);
        iWidth = iWidth | ((bufferByte.get(7)&0xFF) << 24);

        iHeight = bufferByte.get(8) & 0xFF;
        iHeight = iHeight | ((bufferByte.get(9)&0xFF) << 8);
        iHeight = iHeight | ((bufferByte.get(10)&0xFF) << 16);
        iHeight = iHeight | ((bufferByte.get(11)&0xFF) << 24);

        iSeqNum = bufferByte.get(12) & 0xFF;
        iSeqNum = iSeqNum | ((bufferByte.get(13)&0xFF) << 8);
        iSeqNum = iSeqNum | ((bufferByte.get(14)&0xFF) << 16);
        iSeqNum = iSeqNum | ((bufferByte.get(15)&0xFF) << 24);

        iIOPID = bufferByte.get(16) & 0xFF;
        iIOPID = iIOPID | ((bufferByte.get(17)&0xFF) << 8);
        iIOPID = iIOPID | ((bufferByte.get(18)&0xFF) << 16);
        iIOPID = iIOPID | ((bufferByte.get(19)&0xFF) << 24);

        bGopID = bufferByte.get(20);
        bCodec = bufferByte.get(1);
        bVOPType = bufferByte.get(2);

        // An I-frame restarts the group. A P-frame is accepted only if its GOP byte is the
        // previous position + 1 and its IOP id matches the last I-frame; for example, after an
        // I-frame with IOP 7, P-frames must arrive as GOP 1, 2, 3 with IOP 7, and a jump from 1 to
        // 3 returns -1.
        if(bVOPType == (byte)VOPType.VOP_TYPE_I.ordinal())
        {
            m_iGOPID = 0;
            m_iIOPID = iIOPID;
        }
        else
        {
            // drop frames that are out of GOP order
            if(bGopID != (m_iGOPID+1)
                    || iIOPID != m_iIOPID)
            {
                return -1;
            }
            m_iGOPID++;
        }

        if(null == m_abtQueueHeader)
            m_abtQueueHeader = new byte[SIZE_MAIN_HEADER];

        if(null == m_QueueDecodeVideo)
        {
            // The queue is created once with 16 MiB. After that, its channel-0 codec type follows
            // the codec byte of each frame.
            m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 16 * 1024 * 1024, 6, 0);
        }
        else
        {
            if(m_QueueDecodeVideo.GetCodecType(0) != bCodec)
                m_QueueDecodeVideo.SetCodecType(0, bCodec);
        }

        int iArrCount = 0;
        // The timestamp is the local receive time, split into whole seconds and a remainder; for
        // example, 5123 ms gives 5 s and 123 ms.
        int iSec = (int)(currentTime / 1000);   // sec
        int iMSec = (int)(currentTime%1000); // millisec

        // Queue header layout: byte 0 channel, byte 1 mode (1 live, 2 playback), byte 2 codec,
        // byte 3 GOP position, byte 4 frame type, then width and height, time, direction, speed
        // and a flag.
        m_abtQueueHeader[iArrCount++] = 0;
        m_abtQueueHeader[iArrCount++] = 1;
        if(m_isPlayBack)
            m_abtQueueHeader[iArrCount-1] = 2;
        m_abtQueueHeader[iArrCount++] = bCodec;
        m_abtQueueHeader[iArrCount++] = (byte)m_iGOPID;
        m_abtQueueHeader[iArrCount++] = (byte)VOPType.VOP_TYPE_P.ordinal();
        if(1 == bVOPType)
            m_abtQueueHeader[iArrCount - 1] = (byte)VOPType.VOP_TYPE_I.ordinal();

        // Width and height are stored as 16-bit big-endian values, so only their low 16 bits
        // survive; 1920 becomes 0x07, 0x80.
        m_abtQueueHeader[iArrCount++] = (byte)((iWidth >> 8)&0xff);
        m_abtQueueHeader[iArrCount++] = (byte)(iWidth&0xff);
        m_abtQueueHeader[iArrCount++] = (byte)((iHeight >> 8)&0xff);
        m_abtQueueHeader[iArrCount++] = (byte)(iHeight&0xff);

        // Seconds are stored as 4 big-endian bytes and milliseconds as 2.
        m_abtQueueHeader[iArrCount++] = (byte)((iSec>>24)&0xff);
        m_abtQueueHeader[iArrCount++] = (byte)((iSec>>16)&0xff);
        m_abtQueueHeader[iArrCount++] = (byte)((iSec>>8)&0xff);
        m_abtQueueHeader[iArrCount++] = (byte)(iSec&0xff);
        m_abtQueueHeader[iArrCount++] = (byte)((iMSec>>8)&0xff);
        m_abtQueueHeader[iArrCount++] = (byte)(iMSec&0xff);

        // Byte 15 is the playback direction and byte 16 the speed plus one. Byte 17 is 1 here but
        // 0 in the other two header writers.
        m_abtQueueHeader[iArrCount++] = (byte)m_ipbDir;
        m_abtQueueHeader[iArrCount++] = (byte)(m_ipbSpeed+1);
        m_abtQueueHeader[iArrCount++] = 1;

        boolean bResultSet = false;
        int iRetryCheckCount = 0;
        // Offers the frame to the hardware decoder up to six times with 2 ms pauses. After the
        // sixth -1 the frame is given up, m_iGOPID is still advanced, and the method returns -1,
        // although the header is queued anyway.
        for(;;)
        {
            if (-1 != m_ManagerJNI.DecodeInHW(0, iWidth, iHeight, bCodec, null, bufferByte, SIZE_MAIN_HEADER, iSeqNum, m_iOrientation, m_iQuardMode, m_iPage))
            {
                break;
            }

            iRetryCheckCount++;
            if(5 < iRetryCheckCount)
            {
                bResultSet = true;
                m_iGOPID++;
                break;
            }

            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Only the header is queued, with a null payload, because the frame data went straight to
        // the hardware decoder.
        m_QueueDecodeVideo.setVideoBuf(m_abtQueueHeader, SIZE_MAIN_HEADER, null, SIZE_MAIN_HEADER, 0);

        m_iRecvFPS++;
        return (bResultSet ? -1:0);
    }

    /**
     * Software path. It reads the same header fields as the ByteBuffer version but does no
     * group-order check: a P-frame takes its GOP position straight from byte 20. The whole frame
     * from byte 32 on is copied into the queue, and the method always returns 0.
     */
    public int procStreamVideo(byte[] abtStrmBuf)
    {
        long currentTime = System.currentTimeMillis();

        byte bCodec;
        byte bVOPType;

        int iWidth;
        int iHeight;

        iWidth = abtStrmBuf[4] & 0xFF;
        iWidth = iWidth | ((abtStrmBuf[5]&0xFF) << 8);
        iWidth = iWidth | ((abtStrmBuf[6]&0xFF) << 16);
        iWidth = iWidth | ((abtStrmBuf[7]&0xFF) << 24);

        iHeight = abtStrmBuf[8] & 0xFF;
        iHeight = iHeight | ((abtStrmBuf[9]&0xFF) << 8);
        iHeight = iHeight | ((abtStrmBuf[10]&0xFF) << 16);
        iHeight = iHeight | ((abtStrmBuf[11]&0xFF) << 24);

        bCodec = abtStrmBuf[1];
        bVOPType = abtStrmBuf[2];

        if(bVOPType == VOPType.VOP_TYPE_I.ordinal())
            m_iGOPID = 0;
        else
            m_iGOPID = abtStrmBuf[20];

        if(null == m_abtQueueHeader)
            m_abtQueueHeader = new byte[SIZE_MAIN_HEADER];

        if(null == m_QueueDecodeVideo)
        {
            m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 16*1024*1024, 6, 0);
        }
        else
        {
            if(m_QueueDecodeVideo.GetCodecType(0) != abtStrmBuf[1])
                m_QueueDecodeVideo.SetCodecType(0, abtStrmBuf[1]);
        }

        int iArrCount = 0;
        byte bCh = 0;

        int iSec = (int)(currentTime / 1000);   // sec
        int iMSec = (int)(currentTime%1000); // millisec

        m_abtQueueHeader[iArrCount++] = bCh;
        m_abtQueueHeader[iArrCount++] = 1;
        if(m_isPlayBack)
            m_abtQueueHeader[iArrCount-1] = 2;
        m_abtQueueHeader[iArrCount++] = bCodec;
        m_abtQueueHeader[iArrCount++] = (byte)m_iGOPID;
        m_abtQueueHeader[iArrCount++] = (byte)VOPType.VOP_TYPE_P.ordinal();
        if(1 == bVOPType)
            m_abtQueueHeader[iArrCount - 1] = (byte)VOPType.VOP_TYPE_I.ordinal();

        m_abtQueueHeader[iArrCount++] = (byte)((iWidth >> 8)&0xff);
        m_abtQueueHeader[iArrCount++] = (byte)(iWidth&0xff);
        m_abtQueueHeader[iArrCount++] = (byte)((iHeight >> 8)&0xff);
        m_abtQueueHeader[iArrCount++] = (byte)(iHeight&0xff);

        m_abtQueueHeader[iArrCount++] = (byte)((iSec>>24)&0xff);
        m_abtQueueHeader[iArrCount++] = (byte)((iSec>>16)&0xff);
        m_abtQueueHeader[iArrCount++] = (byte)((iSec>>8)&0xff);
        m_abtQueueHeader[iArrCount++] = (byte)(iSec&0xff);
        m_abtQueueHeader[iArrCount++] = (byte)((iMSec>>8)&0xff);
        m_abtQueueHeader[iArrCount++] = (byte)(iMSec&0xff);

        m_abtQueueHeader[iArrCount++] = (byte)m_ipbDir;
        m_abtQueueHeader[iArrCount++] = (byte)(m_ipbSpeed+1);
        // Flag byte 17 is 0 for frames whose data is copied into the queue.
        m_abtQueueHeader[iArrCount++] = 0;

        m_iRecvFPS++;

        // The display time is updated only when the queue accepted the frame.
        if(m_QueueDecodeVideo.setVideoBuf(m_abtQueueHeader, SIZE_MAIN_HEADER, abtStrmBuf, SIZE_MAIN_HEADER, 0))
        {
            SetDisplayTime(0, iSec, iMSec);
        }

        return 0;
    }

    /**
     * Maps the one-byte resolution code from the device header to a width and height in
     * m_StrmInfo. An unknown code leaves both at 0, and the queue header then carries 0x0.
     */
    protected void getResolution(int iModel)
    {
        m_StrmInfo.iResX = 0;
        m_StrmInfo.iResY = 0;

        switch(iModel)
        {
            case 0x01:
                m_StrmInfo.iResX = 352;
                m_StrmInfo.iResY = 240;
                break; // CIF(SIF)
            case 0x02: m_StrmInfo.iResX = 704; m_StrmInfo.iResY = 240; break; // HALF D1
            case 0x04: m_StrmInfo.iResX = 704; m_StrmInfo.iResY = 480; break; // D1
            case 0x14: m_StrmInfo.iResX = 704; m_StrmInfo.iResY = 576; break;
            case 0x41: m_StrmInfo.iResX = 480; m_StrmInfo.iResY = 240; break; // SSF
            case 0x42: m_StrmInfo.iResX = 960; m_StrmInfo.iResY = 240; break;
            case 0x44: m_StrmInfo.iResX = 960; m_StrmInfo.iResY = 480; break; // 2D1
            case 0x51: m_StrmInfo.iResX = 480; m_StrmInfo.iResY = 288; break; // SSF PAL
            case 0x52: m_StrmInfo.iResX = 960; m_StrmInfo.iResY = 288; break;
            case 0x54: m_StrmInfo.iResX = 960; m_StrmInfo.iResY = 576; break; // 2D1
            case 0x11: m_StrmInfo.iResX = 352; m_StrmInfo.iResY = 288; break;
            case 0x12: m_StrmInfo.iResX = 704; m_StrmInfo.iResY = 288; break;
            case 0x67: m_StrmInfo.iResX = 2592; m_StrmInfo.iResY = 1520; break;
            case 0xC4: m_StrmInfo.iResX = 960; m_StrmInfo.iResY = 480; break;
            case 0xD4: m_StrmInfo.iResX = 704; m_StrmInfo.iResY = 576; break;


            // General resolution
            case 0x84: m_StrmInfo.iResX = 704; m_StrmInfo.iResY = 480; break; // D1
            case 0x85: m_StrmInfo.iResX = 640; m_StrmInfo.iResY = 480; break;
            case 0x86: m_StrmInfo.iResX = 720; m_StrmInfo.iResY = 480; break;
            case 0x87: m_StrmInfo.iResX = 720; m_StrmInfo.iResY = 576; break;
            case 0x88: m_StrmInfo.iResX = 800; m_StrmInfo.iResY = 600; break;
            case 0x89: m_StrmInfo.iResX = 1024; m_StrmInfo.iResY = 768; break;
            case 0x8A: m_StrmInfo.iResX = 1280; m_StrmInfo.iResY = 1024; break;
            case 0x8B: m_StrmInfo.iResX = 1600; m_StrmInfo.iResY = 1200; break;
            case 0x8C: m_StrmInfo.iResX = 1280; m_StrmInfo.iResY = 720; break;
            case 0x8D: m_StrmInfo.iResX = 1920; m_StrmInfo.iResY = 1080; break;
            case 0x8E: m_StrmInfo.iResX = 640; m_StrmInfo.iResY = 352; break;
            case 0x8F: m_StrmInfo.iResX = 640; m_StrmInfo.iResY = 360; break;
            case 0x90: m_StrmInfo.iResX = 640; m_StrmInfo.iResY = 360; break;
            case 0x92: m_StrmInfo.iResX = 1280; m_StrmInfo.iResY = 720; break;
            case 0x93: m_StrmInfo.iResX = 1920; m_StrmInfo.iResY = 1080; break;
            case 0x94: m_StrmInfo.iResX = 704; m_StrmInfo.iResY = 576; break;
            case 0xA0: m_StrmInfo.iResX = 640; m_StrmInfo.iResY = 400;break;
            case 0xA1: m_StrmInfo.iResX = 800; m_StrmInfo.iResY = 450; break;
            case 0xA2: m_StrmInfo.iResX = 1440; m_StrmInfo.iResY = 900; break;
            case 0xA3: m_StrmInfo.iResX = 320; m_StrmInfo.iResY = 180; break;
            case 0xA4: m_StrmInfo.iResX = 2304; m_StrmInfo.iResY = 1296; break;
            case 0xA5: m_StrmInfo.iResX = 2048; m_StrmInfo.iResY = 1536; break;
            case 0xA6: m_StrmInfo.iResX = 2560; m_StrmInfo.iResY = 1440; break;
            case 0xA7: m_StrmInfo.iResX = 2688; m_StrmInfo.iResY = 1512; break;
            case 0xA8: m_StrmInfo.iResX = 2560; m_StrmInfo.iResY = 1600; break;
            case 0xA9: m_StrmInfo.iResX = 2560; m_StrmInfo.iResY = 1920; break;
            case 0xAA: m_StrmInfo.iResX = 2592; m_StrmInfo.iResY = 1920; break;
            case 0xAB: m_StrmInfo.iResX = 2592; m_StrmInfo.iResY = 1944; break;
            case 0xAC: m_StrmInfo.iResX = 2992; m_StrmInfo.iResY = 1680; break;
            case 0xAD: m_StrmInfo.iResX = 2880; m_StrmInfo.iResY = 1800; break;
            case 0xAE: m_StrmInfo.iResX = 3200; m_StrmInfo.iResY = 1800; break;
            case 0xAF: m_StrmInfo.iResX = 2880; m_StrmInfo.iResY = 2160; break;
            case 0xE0: m_StrmInfo.iResX = 3072; m_StrmInfo.iResY = 2048; break;
            case 0xE1: m_StrmInfo.iResX = 3200; m_StrmInfo.iResY = 2400; break;
            case 0xE2: m_StrmInfo.iResX = 3840; m_StrmInfo.iResY = 2160; break;
            case 0xE3: m_StrmInfo.iResX = 2592; m_StrmInfo.iResY = 1520; break;
            case 0xE4: m_StrmInfo.iResX = 1920; m_StrmInfo.iResY = 1440; break;
            case 0xE5: m_StrmInfo.iResX = 1920; m_StrmInfo.iResY = 1536; break;
            case 0xE6: m_StrmInfo.iResX = 1344; m_StrmInfo.iResY = 1520; break;
            case 0xE7: m_StrmInfo.iResX = 1296; m_StrmInfo.iResY = 1944; break;
            case 0xE8: m_StrmInfo.iResX = 1280; m_StrmInfo.iResY = 1440; break;
            case 0xE9: m_StrmInfo.iResX = 1024; m_StrmInfo.iResY = 1536; break;

            case 0xF1: m_StrmInfo.iResX = 3000; m_StrmInfo.iResY = 3000; break;
            case 0xF2: m_StrmInfo.iResX = 2048; m_StrmInfo.iResY = 2048; break;
            case 0xF3: m_StrmInfo.iResX = 1280; m_StrmInfo.iResY = 1280; break;
            case 0xF4: m_StrmInfo.iResX = 640; m_StrmInfo.iResY = 640; break;
            case 0xF5: m_StrmInfo.iResX = 320; m_StrmInfo.iResY = 320; break;
        }
    }

    /**
     * Advances reassembly of one item by at most iCanReadLen bytes, the count available()
     * reported. The first four bytes decide the kind: a text reply, a binary packet when byte 0 is
     * 36, or anything else, which is dropped. It returns false when more bytes are needed, when a
     * check discards the packet, or when the packet stays buffered for a retry; procPlayBack
     * sleeps longer after false.
     */
    protected boolean procRecvPacket(int iCanReadLen)
    {
        int iRead = 0;
        int iFlag;

        // Tops up to the 4-byte prefix. A partial read leaves m_iRecvedSize below 4, and the next
        // call continues from that position.
        if(RTSP_HEADER_SIZE > m_iRecvedSize)
        {
            if(0 >= iCanReadLen)
            {
                return false;
            }

            int iNeedLen = RTSP_HEADER_SIZE-m_iRecvedSize;
            if(iNeedLen > iCanReadLen)
                iNeedLen = iCanReadLen;

            try {
                iRead = m_RecvStrm.read(m_abRecvBuf, m_iRecvedSize, iNeedLen);
                iCanReadLen -= iRead;
            }catch(IOException ex){iRead = 0;ex.printStackTrace();} catch (Exception e) {
                iRead = 0;
                e.printStackTrace();
            }

            m_iRecvedSize += iRead;

        }

        // The first four bytes, read as a little-endian int, are compared with a fixed value that
        // marks the start of a text reply.
        if(1347638354 == typecastByteArrToInt(m_abRecvBuf[0], m_abRecvBuf[1], m_abRecvBuf[2], m_abRecvBuf[3]))
        {
            if(iCanReadLen > 0)
            {
                try {
                    // Reads at most 128 more bytes per call, so a long reply is gathered over
                    // several calls while procRtspPacket keeps returning -1.
                    int iReadLen = (iCanReadLen >= 128 ? 128:iCanReadLen);
                    iRead = m_RecvStrm.read(m_abRecvBuf, m_iRecvedSize, iReadLen);
                }catch(IOException ex){ex.printStackTrace();}catch (Exception e){e.printStackTrace();return false;}

                m_iRecvedSize += iRead;
            }

            String strPkt = new String(m_abRecvBuf, 0, m_iRecvedSize);
            // procRtspPacket returns the byte count of the complete reply, or -1 while the blank
            // line or the declared body is still missing; on -1 the bytes stay buffered.
            int iLastPktSize = procRtspPacket(strPkt, m_iRecvedSize); // RTSP parsing

            if(0 >= iLastPktSize)
                return false;
            else
            {
                // Bytes after the consumed reply, such as the start of the next packet, are moved
                // to the front so the next call resumes with them.
                if(m_iRecvedSize-iLastPktSize > 0)
                    System.arraycopy(m_abRecvBuf, iLastPktSize, m_abRecvBuf, 0, m_iRecvedSize-iLastPktSize);
                m_iRecvedSize -= iLastPktSize;
            }
        }
        else if(36 == m_abRecvBuf[0])
        {
            if(null == m_QueueDecodeVideo)
                m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 16 * 1024 * 1024, 5, 0);

            if(null == m_abtQueueHeader)
                m_abtQueueHeader = new byte[SIZE_MAIN_HEADER];

            // Makes sure the prefix and the RTP header are both present before any header field is
            // read.
            if((RTSP_HEADER_SIZE+RTP_HEADER_SIZE) > m_iRecvedSize)
            {
                int iNeedLen = (RTSP_HEADER_SIZE+RTP_HEADER_SIZE)-m_iRecvedSize;
                if(iNeedLen > iCanReadLen)
                    iNeedLen = iCanReadLen;

                try {
                    iRead = m_RecvStrm.read(m_abRecvBuf, m_iRecvedSize, iNeedLen);
                    iCanReadLen -= iRead;
                }catch(IOException ex){ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                m_iRecvedSize += iRead;

                if((RTSP_HEADER_SIZE+RTP_HEADER_SIZE) > m_iRecvedSize)
                    return false;
            }

            // The body length is taken big-endian from prefix bytes 2–3. It covers the RTP header
            // and payload but not the 4-byte prefix.
            int iBodySize = (m_abRecvBuf[m_iRecvPos+2]&0xff)<<8 | (m_abRecvBuf[m_iRecvPos+3]&0xff);

            // The extension flag is bit 4 of the first RTP byte. The second byte holds the marker
            // in its top bit and the payload type in its low seven bits; for example, 0xE0 gives
            // marker 1 and type 0x60.
            int iExtension = (m_abRecvBuf[m_iRecvPos+RTSP_HEADER_SIZE]>>4)&0x01;
            iFlag = m_abRecvBuf[m_iRecvPos+RTSP_HEADER_SIZE+1]&0xff;
            int iMarker = (iFlag>>7)&0x01;
            int iPayType = (iFlag)&0x7f;
            int iSequence = (m_abRecvBuf[m_iRecvPos+RTSP_HEADER_SIZE+2]&0xff)<<8 | (m_abRecvBuf[m_iRecvPos+RTSP_HEADER_SIZE+3]&0xff);

            int iPayLoadSize = iBodySize-RTP_HEADER_SIZE;

            int iHeaderSize = RTSP_HEADER_SIZE+RTP_HEADER_SIZE;
            if(0 != iExtension)
                iHeaderSize += EXTENSION_HEADER_SIZE;

            // Total packet size; for example, a body of 1400 gives 1404 bytes. The packet is
            // processed only once all of them are buffered.
            int iPkstSize = RTSP_HEADER_SIZE+iBodySize;

            if(iPkstSize > m_iRecvedSize)
            {
                int iNeedLen = (iPkstSize-m_iRecvedSize);
                if(iNeedLen > iCanReadLen)
                    iNeedLen = iCanReadLen;

                try {
                    iRead = m_RecvStrm.read(m_abRecvBuf, m_iRecvedSize, iNeedLen);
                }catch(IOException ex){ex.printStackTrace();}catch(Exception e){e.printStackTrace();}

                m_iRecvedSize += iRead;

                if(iPkstSize > m_iRecvedSize)
                    return false;
            }

            // The extension length comes from bytes 2–3 of the extension header and is counted in
            // 4-byte words when the device header is located.
            int iExtHeaderSize = 0;
            if(0 != iExtension)
            {
                int pos = m_iRecvPos+RTSP_HEADER_SIZE+RTP_HEADER_SIZE;
                iExtHeaderSize = (m_abRecvBuf[pos+2]&0xff)<<8|(m_abRecvBuf[pos+3]&0xff);
            }

            // Payload type 0x60 carries video frames split over several packets, and type 0
            // carries audio frames.
            if(iPayType == 0x60)
            {
                int iTmpIdx = iHeaderSize + (4 * iExtHeaderSize);
                int iCopyIdx = iTmpIdx;

                // A packet starts a new frame when no frame has been seen yet, when the previous
                // packet had the marker, or when it repeats the expected start sequence. Only such
                // a packet carries the 24-byte device header.
                if((-1 == m_iStrmSeqICodec) || (true == m_IsStrmEnd) || (iSequence == m_iStrmSeqICodec))  // first stream
                {
                    iCopyIdx += ICODEC_HEADER_SIZE;
                    m_iRecvedSizeFrame = 0;
                    m_StrmInfo.bCh = m_abRecvBuf[iTmpIdx];
                    // Device header fields: byte 0 channel, byte 1 codec, bytes 4–7 frame size
                    // (little-endian), byte 8 frame type, byte 10 resolution code.
                    m_StrmInfo.iFrmSize = typecastByteArrToInt(m_abRecvBuf[iTmpIdx+4], m_abRecvBuf[iTmpIdx+5], m_abRecvBuf[iTmpIdx+6], m_abRecvBuf[iTmpIdx+7]);
                    getResolution(m_abRecvBuf[iTmpIdx+10] & 0xFF);
                    m_StrmInfo.bCodecType = m_abRecvBuf[iTmpIdx+1];

                    switch(m_abRecvBuf[iTmpIdx+8])
                    {
                        case 0x01: m_StrmInfo.iFrmType = VOPType.VOP_TYPE_I.ordinal(); m_iIOPID++; break;
                        case 0x00: m_StrmInfo.iFrmType = VOPType.VOP_TYPE_P.ordinal(); break;
                        default:
                            m_StrmInfo.iFrmType = VOPType.VOP_TYPE_OTHER.ordinal();
                            Log.d(TAG, "procDataPacket() - frame type : "+m_abRecvBuf[iTmpIdx+8]);
                            break;
                    }

                    // Byte 9 is in 5 ms units, so a value of 40 gives 200 ms. Bytes 12–15 hold
                    // seconds and bytes 20–21 a little-endian GOP value.
                    m_StrmInfo.iTimeMili = (m_abRecvBuf[iTmpIdx+9]&0xff)*5;
                    m_StrmInfo.iTimeSec = typecastByteArrToInt(m_abRecvBuf[iTmpIdx+12], m_abRecvBuf[iTmpIdx+13], m_abRecvBuf[iTmpIdx+14], m_abRecvBuf[iTmpIdx+15]);
                    m_StrmInfo.iGOP = (m_abRecvBuf[iTmpIdx+21]&0xff)<<8 | (m_abRecvBuf[iTmpIdx+20]&0xff);

                    if((VOPType.VOP_TYPE_I.ordinal() == m_StrmInfo.iFrmType) || (VOPType.VOP_TYPE_P.ordinal() == m_StrmInfo.iFrmType))
                    {
                        // When the device sends GOP 0 and iIOP is still 0 from Clear, the group
                        // position is counted locally instead: it resets on an I-frame and is
                        // incremented on a P-frame.
                        if((0 == m_StrmInfo.iGOP) && (0 == m_StrmInfo.iIOP))
                        {
                            if((0 < m_StrmInfo.iFrmSize))
                            {
                                if(VOPType.VOP_TYPE_I.ordinal() == m_StrmInfo.iFrmType)
                                    m_iGOPID = 0;
                                else
                                    m_iGOPID++;
                                m_StrmInfo.iGOP = m_iGOPID;
                            }
                        }
                        m_StrmInfo.iIOP = m_iIOPID;
                    }

                    // Payload is the body minus everything from the RTP header up to the copy
                    // start. With no extension, a body of 1400 and a copy start of 16 + 24 = 40
                    // give 1400 − (40 − 4) = 1364 bytes.
                    iPayLoadSize = iBodySize-(iCopyIdx-4);
                    m_iFirstFrameSize = iPayLoadSize;
                    m_iStrmSeqICodec = iSequence;
                    m_iRecvedSizeFrame = iPayLoadSize;
                    if(m_isPlayBack)
                        Log.d(TAG, "procDataPacket() -  iCh = "+m_StrmInfo.bCh+" iStrmSeq = "+iSequence+" iStrmFrmSize = "+iPayLoadSize+" iPayloadSize = "+iBodySize+" isStrmEnd = "+(iMarker == 1)+" iFrmType = "+m_StrmInfo.iFrmType+" iFrmSize = "+m_StrmInfo.iFrmSize+" iIOP = "+m_StrmInfo.iIOP+" iGOP = "+m_StrmInfo.iGOP);

                }

                int iCopySize = 0;
                int iPktIdx = 0;
                // Sequence numbers are 16-bit, so a value below the frame's start sequence is
                // raised by 65536. For example, start 65534 and packet 1 give index 65537 − 65534
                // = 3.
                if(0 < m_iStrmSeqICodec)
                    if(m_iStrmSeqICodec > iSequence)
                        iSequence += 65536;
                iPktIdx = iSequence-m_iStrmSeqICodec;

                // Packet k > 0 of a frame goes after the first packet's payload plus k − 1 strides
                // of 1384 bytes. For example, a first payload of 1364 and k = 3 give offset 1364 +
                // 2 × 1384 = 4132.
                if(0 < iPktIdx)
                {
                    iCopySize = m_iFirstFrameSize + ((iPktIdx-1) * 1384);
                }
                else
                {
                    iCopySize = 0;
                }

                if(null != m_QueueDecodeVideo)
                {
                    // Throttles playback when any audio channel is requested. While this channel
                    // has more than five queued entries, m_iRecvedSize is left unchanged, so the
                    // same packet is retried after a 3 ms pause.
                    if((true == m_isPlayBack) && (0 < m_lAudioChMsk) && 5 < m_QueueDecodeVideo.GetGravityCountItx(m_StrmInfo.bCh))
                    {
                        try {
                            Thread.sleep(3);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    if((VOPType.VOP_TYPE_I.ordinal() != m_StrmInfo.iFrmType) && (VOPType.VOP_TYPE_P.ordinal() != m_StrmInfo.iFrmType))
                    {
                        m_iRecvedSize = 0;
                        return false;
                    }

                    // Packets that arrive before the reply to the latest request are discarded, so
                    // data from a superseded PLAY never reaches the queue.
                    if(m_iCseqSend != m_iCseqRecv)
                    {
                        m_iRecvedSize = 0;
                        return false;
                    }

                    // Returns the base offset of a free slot that can hold the declared frame
                    // size, or -1 when the queue has no room. On -1 the packet stays buffered for
                    // a retry.
                    int iArrCount = (m_QueueDecodeVideo.getVideoBufWritePos(m_StrmInfo.bCh, SIZE_MAIN_HEADER, m_StrmInfo.iFrmSize));
                    if(-1 == iArrCount)
                    {
                        try {
                            Thread.sleep(3);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        return false;
                    }

                    byte[] abBufQueue = m_QueueDecodeVideo.getVideoBuf();
                    // The copy is bounds-checked against both arrays; a packet that would overrun
                    // either one is discarded.
                    if(!isCopyInRange(m_abRecvBuf, iCopyIdx, abBufQueue, SIZE_MAIN_HEADER+iCopySize+iArrCount, iPayLoadSize))
                    {
                        m_iRecvedSize = 0;
                        return false;
                    }
                    System.arraycopy(m_abRecvBuf, iCopyIdx, abBufQueue, SIZE_MAIN_HEADER+iCopySize+iArrCount, iPayLoadSize);
                }

                m_IsStrmEnd = (iMarker == 1 ? true:false);
                m_iRecvedSize = 0;

                // The marker packet completes the frame, and the header is committed only while no
                // newer request is outstanding.
                if(iMarker == 1)
                {
                    if(m_iCseqSend == m_iCseqRecv)
                    {
                        // A frame size of 0 means this frame was already committed, since Clear
                        // reset it, so the header is not written twice.
                        if(0 == m_StrmInfo.iFrmSize)
                            Log.d(TAG, "procDataPacket() - Marker Duplication ");
                        else
                        {
                            int iArrCount = 0;

                            m_abtQueueHeader[iArrCount++] = 0;
                            m_abtQueueHeader[iArrCount++] = 1;
                            if(m_isPlayBack)
                                m_abtQueueHeader[iArrCount-1] = 2;
                            // The codec byte goes through GetCodecVideo, and the time comes from
                            // the device header rather than from the receive time.
                            m_abtQueueHeader[iArrCount++] = GetCodecVideo(m_StrmInfo.bCodecType);
                            m_abtQueueHeader[iArrCount++] = (byte)m_StrmInfo.iGOP;
                            m_abtQueueHeader[iArrCount++] = (byte)VOPType.VOP_TYPE_P.ordinal();
                            if(1 == m_StrmInfo.iFrmType)
                                m_abtQueueHeader[iArrCount - 1] = (byte)VOPType.VOP_TYPE_I.ordinal();

                            m_abtQueueHeader[iArrCount++] = (byte)((m_StrmInfo.iResX >> 8)&0xff);
                            m_abtQueueHeader[iArrCount++] = (byte)(m_StrmInfo.iResX&0xff);
                            m_abtQueueHeader[iArrCount++] = (byte)((m_StrmInfo.iResY >> 8)&0xff);
                            m_abtQueueHeader[iArrCount++] = (byte)(m_StrmInfo.iResY&0xff);

                            m_abtQueueHeader[iArrCount++] = (byte)((m_StrmInfo.iTimeSec>>24)&0xff);
                            m_abtQueueHeader[iArrCount++] = (byte)((m_StrmInfo.iTimeSec>>16)&0xff);
                            m_abtQueueHeader[iArrCount++] = (byte)((m_StrmInfo.iTimeSec>>8)&0xff);
                            m_abtQueueHeader[iArrCount++] = (byte)(m_StrmInfo.iTimeSec&0xff);
                            m_abtQueueHeader[iArrCount++] = (byte)((m_StrmInfo.iTimeMili>>8)&0xff);
                            m_abtQueueHeader[iArrCount++] = (byte)(m_StrmInfo.iTimeMili&0xff);

                            m_abtQueueHeader[iArrCount++] = (byte)m_ipbDir;
                            m_abtQueueHeader[iArrCount++] = (byte)(m_ipbSpeed+1);
                            m_abtQueueHeader[iArrCount++] = 0;

                            if(m_isPlayBack)
                            {
                                Log.d(TAG, "procDataPacket() - gopid : "+m_StrmInfo.bCh+" GOP = "+m_StrmInfo.iGOP+" iTimeSec = "+m_StrmInfo.iTimeSec);
                            }

                            // Commits the frame: the header goes in front of the payload already
                            // copied into the slot, and iFrmSize tells the queue how many bytes
                            // belong to the frame.
                            m_QueueDecodeVideo.setVideoBufHeader(m_abtQueueHeader, SIZE_MAIN_HEADER, m_StrmInfo.iFrmSize);
                            m_StrmInfo.iFrmSize = 0;
                        }

                        m_iStrmSeqICodec = iSequence + 1;
                        m_StrmInfo.Clear();


                        m_iFPS++;
                        // Logs the frame count whenever the wall-clock second changes, then
                        // restarts the count.
                        if((m_lTimeNow =  System.currentTimeMillis()) / 1000 != m_iFPSTimeOld / 1000)
                        {
                            Log.d(TAG, "Receive FPS = " + m_iFPS);
                            m_iFPSOld = m_iFPS;
                            m_iFPSTimeOld = m_lTimeNow;
                            m_iFPS = 0;
                        }

                    }
                }
            }
            else if(0 == iPayType)
            {
                // Continuation packets of an audio frame are copied from just after the RTP header
                // and any extension header.
                int iCopyIdx = iHeaderSize;

                // In the first packet of an audio frame, the device header is read at the fixed
                // offset 16, without allowing for an extension header. Only frame type 10 marks
                // the frame as audio.
                if((-1 == m_iStrmSeqICodec) || (true == m_IsStrmEnd) || (iSequence == m_iStrmSeqICodec))  // first stream
                {
                    int iTmpIdx = RTSP_HEADER_SIZE+RTP_HEADER_SIZE;
                    m_iRecvedSizeFrame = 0;
                    m_StrmInfo.bCh = m_abRecvBuf[iTmpIdx];
                    m_StrmInfo.bCodecType = m_abRecvBuf[iTmpIdx+1];
                    m_StrmInfo.iFrmSize = typecastByteArrToInt(m_abRecvBuf[iTmpIdx + 4], m_abRecvBuf[iTmpIdx + 5], m_abRecvBuf[iTmpIdx + 6], m_abRecvBuf[iTmpIdx + 7]);
                    m_StrmInfo.iTimeMili = (m_abRecvBuf[iTmpIdx+9]&0xff)*5;
                    m_StrmInfo.iTimeSec = typecastByteArrToInt(m_abRecvBuf[iTmpIdx + 12],m_abRecvBuf[iTmpIdx + 13],m_abRecvBuf[iTmpIdx + 14],m_abRecvBuf[iTmpIdx + 15]);
                    if(10 == m_abRecvBuf[iTmpIdx+8])
                        m_StrmInfo.iFrmType = VOPType.VOP_TYPE_AUDIO.ordinal();
                    // The first packet's payload excludes the 24-byte header, and copying starts
                    // right after that header, at offset 40.
                    iPayLoadSize -= ICODEC_HEADER_SIZE;
                    m_iStrmSeqICodec = iSequence;
                    iCopyIdx = RTSP_HEADER_SIZE+RTP_HEADER_SIZE+ICODEC_HEADER_SIZE;
                }

                int iArrCount = 0;
                byte[] abBufQueue = null;
                if(null != m_QueueDecodeVideo)
                {
                    if((true == m_isPlayBack) && (0 < m_lAudioChMsk) && 5 < m_QueueDecodeVideo.GetGravityCountItx(m_StrmInfo.bCh))
                    {
                        try {
                            Thread.sleep(3);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    if((VOPType.VOP_TYPE_AUDIO.ordinal() != m_StrmInfo.iFrmType))
                    {
                        m_iRecvedSize = 0;
                        return false;
                    }

                    if(m_iCseqSend != m_iCseqRecv)
                    {
                        m_iRecvedSize = 0;
                        return false;
                    }

                    iArrCount = (m_QueueDecodeVideo.getVideoBufWritePos(m_StrmInfo.bCh, SIZE_MAIN_HEADER, m_StrmInfo.iFrmSize));
                    if(-1 == iArrCount)
                    {
                        try {
                            Thread.sleep(3);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        return false;
                    }

                    abBufQueue = m_QueueDecodeVideo.getVideoBuf();
                }

                int iCopySize = 0;
                int iPktIdx = 0;
                if(0 < m_iStrmSeqICodec)
                    if(m_iStrmSeqICodec > iSequence)
                        iSequence += 65536;
                iPktIdx = iSequence-m_iStrmSeqICodec;

                // For audio frames larger than 1360 bytes, packet k goes to offset k × 1384 − 24:
                // packet 1 at 1360, packet 2 at 2744. Smaller frames are copied at offset 0.
                if(m_iRecvedSizePayload == 0 && m_StrmInfo.iFrmSize > 1360)
                {
                    if(0 < iPktIdx)
                        iCopySize = iPktIdx*1384 - ICODEC_HEADER_SIZE;
                    else
                        iCopySize = 0;

                    if(m_iRecvedSizeFrame > iCopySize)
                        m_iRecvedSizeFrame = iCopySize;
                }

                if(!isCopyInRange(m_abRecvBuf, iCopyIdx, abBufQueue, SIZE_MAIN_HEADER+iCopySize+iArrCount, iPayLoadSize))
                {
                    m_iRecvedSize = 0;
                    return false;
                }
                System.arraycopy(m_abRecvBuf, iCopyIdx, abBufQueue, SIZE_MAIN_HEADER+iCopySize+iArrCount, iPayLoadSize);

                m_iRecvedSizePayload = 0;
                m_IsStrmEnd = (iMarker == 1 ? true:false);
                m_iRecvedSize = 0;

                if(iMarker == 1)
                {
                    // Audio is played only when the codec is 0, 1 or 2, the channel is below 16,
                    // and the whole frame fits at the slot base.
                    if(((0x00 != m_StrmInfo.bCodecType) && (0x01 != m_StrmInfo.bCodecType) && (0x02 != m_StrmInfo.bCodecType))
                            || (0 > m_StrmInfo.bCh) || (16 <= m_StrmInfo.bCh)
                            || !isCopyInRange(abBufQueue, SIZE_MAIN_HEADER+iArrCount, abBufQueue, SIZE_MAIN_HEADER+iArrCount, m_StrmInfo.iFrmSize))
                    {
                        Log.d(TAG, "Data Failed");
                    }
                    else if(m_isAudioOn)
                    {
                        if(m_ThreadDecAudio == null)
                        {
                            // The audio output is created on the first complete frame at 8000 Hz,
                            // with the model chosen by the device codec.
                            m_ThreadDecAudio = new ThreadAudioOut(11, 8000,
                                    2, ThreadAudioOut.E_ItfAdpcmModelItxULaw+GetCodecAudio(m_StrmInfo.bCodecType));
                            m_ThreadDecAudio.setDelaySize(256);
                            m_ThreadDecAudio.start();
                        }

                        long lTime = (long)m_StrmInfo.iTimeSec*1000 + m_StrmInfo.iTimeMili;

                        // The frame is fed as five equal parts; for example, a 1600-byte frame
                        // becomes five 320-byte chunks. In playback each part carries a timestamp
                        // 190 ms after the previous one, starting from the device time in
                        // milliseconds.
                        for(int i = 0; i < 5; i++)
                        {
                            if(m_isPlayBack)
                                m_ThreadDecAudio.setAudioBufWithTime(abBufQueue, SIZE_MAIN_HEADER+iArrCount+((m_StrmInfo.iFrmSize/5)*i), m_StrmInfo.iFrmSize/5, lTime+(i*190));
                            else
                                m_ThreadDecAudio.setAudioBuf(abBufQueue, SIZE_MAIN_HEADER+iArrCount+((m_StrmInfo.iFrmSize/5)*i), m_StrmInfo.iFrmSize/5);
                        }
                    }
                    else
                    {
                        // With audio switched off, the audio output is shut down when audio frames
                        // still arrive.
                        quitAudioOut();
                    }

                    m_iRecvedSizeFrame = 0;
                    m_iRecvedSizePayload = 0;
                    m_iRecvedSize = 0;
                    m_iStrmSeqICodec = iSequence + 1;
                    m_StrmInfo.Clear();
                }

            }
            else
            {
                // Any other payload type is dropped, and the next packet is expected to start a
                // new frame.
                m_iRecvedSizeFrame = 0;
                m_StrmInfo.bCh = m_abRecvBuf[RTSP_HEADER_SIZE+RTP_HEADER_SIZE];
                m_StrmInfo.iFrmSize = typecastByteArrToInt(m_abRecvBuf[RTSP_HEADER_SIZE + RTP_HEADER_SIZE + 4], m_abRecvBuf[RTSP_HEADER_SIZE + RTP_HEADER_SIZE + 5], m_abRecvBuf[RTSP_HEADER_SIZE + RTP_HEADER_SIZE + 6], m_abRecvBuf[RTSP_HEADER_SIZE + RTP_HEADER_SIZE + 7]);

                m_iRecvedSizeFrame = 0;
                m_iRecvedSizePayload = 0;
                m_iRecvedSize = 0;
                m_iStrmSeqICodec = iSequence + 1;
                m_StrmInfo.Clear();
                Log.d(TAG, "Unsupport Type = " + iPayType);
            }

            // Clearing byte 0 keeps a stale 36 from making the next call treat an empty buffer as
            // a binary packet.
            m_abRecvBuf[0] = 0;
            m_iRecvedSize = 0;
        }
        else
        {
            // Unrecognised leading bytes are dropped whole. The stream recovers only when a later
            // read starts on a reply or packet boundary.
            m_iRecvedSize = 0;

            m_iRecvedSizeFrame = 0;
            m_StrmInfo.Clear();
        }

        return true;
    }

    /**
     * Handles one reply line. It first tries "Name: value" headers, then SDP-style "key:value"
     * lines, then a bare status line.
     */
    protected void parsingRtsp(String strField_Value)
    {

        String strField;
        String strValue;
        int iValue;

        if(0 < strField_Value.length())
        {
            // Both parts come from split, so the value is only the text up to the next ": ".
            if(strField_Value.contains(": ")) {
                strField = strField_Value.split(": ")[0];
                strValue = strField_Value.split(": ")[1];

                if(0 == strField.indexOf("CSeq"))
                {
                    // Integer.parseInt throws on a non-numeric CSeq. Nothing here catches it, so
                    // the exception reaches the catch in procPlayBack's loop.
                    iValue = Integer.parseInt(strValue);
                    m_iCseqRecv = iValue;

                    // The reply to a pending PAUSE sends the playback PLAY with the direction,
                    // speed and time set meanwhile. It then clears m_lPbTime so the next change
                    // reads the time from the queue again.
                    if((0 != m_iCseqSendPause) && (m_iCseqSendPause == m_iCseqRecv))
                    {
                        reqRtspSrc();

                        m_lPbTime = 0;

                        m_iCseqSendPause = 0;
                    }

                    // Every reply empties the video and audio buffers, so frames from before the
                    // request are not shown.
                    if(null != m_QueueDecodeVideo)
                        m_QueueDecodeVideo.VideoBufClear();
                    if(null != m_ThreadDecAudio)
                        m_ThreadDecAudio.RequestBufClear();
                }
                else if(0 == strField.indexOf("Content-Base"))
                {
                    Log.d(TAG, "Content-Base = "+strValue);
                }
                else if(0 == strField.indexOf("Content-Type"))
                {
                    Log.d(TAG, "audio = "+strValue);
                }
                else if(0 == strField.indexOf("Content-Length"))
                {
                    m_iContentLength = Integer.parseInt(strValue);
                }
                else if(0 == strField.indexOf("Session"))
                {
                    m_strSession = strValue;
                }
                else if(0 == strField.indexOf("WWW-Authenticate"))
                {
                    // The realm starts 14 characters after "Digest realm=", skipping the opening
                    // quote, and ends one character before the first comma. For example, Digest
                    // realm="R1", nonce="N1" gives R1 and N1.
                    m_strRealm = strValue.substring(strValue.indexOf("Digest realm=") + 14, strValue.indexOf(",") - 1);
                    m_strNonce = strValue.substring(strValue.indexOf("nonce=") + 7, strValue.length() - 1);
                }
                else if(0 == strField.indexOf("RTSP/1.0"))
                {
                    Log.d(TAG, "RTSP REPONSE MSG - " + strField);
                }
            }else if(strField_Value.contains(":")){
                // For SDP lines such as "a=control:x", only the text between the first and second
                // colon is kept as the track.
                strField = strField_Value.split(":")[0];
                strValue = strField_Value.split(":")[1];
                if(0 == strField.indexOf("a=control"))
                {
                    m_strTrack = strValue;
                }
            }
            else if(0 == strField_Value.indexOf("RTSP/1.0"))
            {
                // "RTSP/1.0 " is 9 characters long, so the status code starts at index 9.
                if(9 == strField_Value.indexOf("200")) // RTSP response
                {
                    Log.d(TAG, "RTSP OK");
                }
                else if(9 == strField_Value.indexOf("400"))
                {
                    Log.d(TAG, "connect peer lost");
                }
                else if(9 == strField_Value.indexOf("401"))
                {
                    Log.d(TAG, "connect auth.");
                }
            }
        }
    }

    /**
     * Sends DESCRIBE for the current mode. It is triggered by the replies to CSeq 1 and CSeq 2.
     */
    protected void reqRtspDescribe()
    {
        String strSend;

        // CSeq 2 is the first DESCRIBE and goes without credentials. The next call, CSeq 3, comes
        // after the reply to 2 has set the realm and nonce, and adds the digest Authorization
        // header.
        if(2 == ++m_iCseqSend)
        {
            strSend = "DESCRIBE rtsp://" + m_strAddr + "/"+getPlayModeStr()+" RTSP/1.0\r\n"
                    + "CSeq: "	+ m_iCseqSend	+ "\r\n"
                    + "Accept: application/sdp\r\n"
                    + "User-Agent: Acme Client\r\n"
                    + "\r\n";
        }
        else
        {
            String strResponse = getAuthResponse("DESCRIBE");

            strSend = "DESCRIBE rtsp://" + m_strAddr + "/"+getPlayModeStr()+" RTSP/1.0\r\n"
                    + "CSeq: "	+ m_iCseqSend	+ "\r\n"
                    + "Accept: application/sdp\r\n"
                    + "Authorization: Digest username=\"" + m_strUserId + "\", realm=\"" + m_strRealm + "\", nonce=\"" + m_strNonce + "\", uri=\"rtsp://"	+ m_strAddr + "/"+getPlayModeStr()+"\", response=\"" + strResponse	+ "\"\r\n"
                    + "User-Agent: Acme Client\r\n"
                    + "\r\n";
        }

        try {
            m_SendStrm.write(strSend.getBytes());
            Log.d(TAG, strSend);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one reply held in the string and returns how many bytes it used, or -1 if the reply
     * is incomplete. It also drives the handshake from the reply's CSeq.
     */
    protected int procRtspPacket(String strRtspPkt, int iRtspPktSize)
    {
        String[] strRecv;
        String[] strParse;
        String[] strTemp;
        int iTerminate;
        int iResult = -1;

        iTerminate = strRtspPkt.indexOf("\r\n\r\n");
        if(0 <= iTerminate)
        {
            m_iContentLength = 0;

            // Only the first header block is parsed, plus the text after it when Content-Length is
            // set. If the buffer holds two replies, only the first one's size is returned and the
            // caller keeps the rest.
            strParse = strRtspPkt.split("\r\n\r\n");

            int i = 0;
            strRecv = strParse[0].split("\r\n");

            for(; i < strRecv.length; i++)
                parsingRtsp(strRecv[i]); // packet parsing

            if(0 < m_iContentLength) // DESCRIBE
            {
                if(2 > strParse.length)
                    return -1;

                // Content-Length is compared with the character count of the text after the blank
                // line; a shorter body returns -1 so the caller waits for more bytes.
                if(m_iContentLength > strParse[1].length())
                {
                    return -1;
                }

                if(strParse[1] != null)
                {
                    strTemp = strParse[1].split("\r\n");
                    for(i = 0; i < strTemp.length; i++)
                        parsingRtsp(strTemp[i]);
                }

                // The +4 covers the CRLF CRLF separator between headers and body.
                iResult = strParse[0].length()+4;

            }
            else
            {
                iResult = strParse[0].length()+4;
            }

            // Handshake trace: reply 1 → DESCRIBE (2, no auth); reply 2 with realm and nonce →
            // DESCRIBE (3, digest); reply 3 with the SDP track → SETUP (4); reply 4 → logged in.
            // Later CSeq values trigger nothing here.
            switch(m_iCseqRecv)
            {
                case 1:
                case 2: reqRtspDescribe(); break;
                case 3: reqRtspSetup(); break;
                case 4:
                    m_isLogined = true;
                    // Tells m_handler the session is ready (code 10, arg1 1, arg2 the connection
                    // mode).
                    Message msg = Message.obtain(m_handler, 10, 1, m_iConnMode);
                    m_handler.sendMessage(msg);
                    break;
            }

            if(0 < m_iContentLength)
                iResult += m_iContentLength;
        }

        return iResult;
    }

    /**
     * Builds the digest response as MD5(HA1:nonce:HA2), where HA1 = MD5(user:realm:password) and
     * HA2 = MD5(method:uri). The uri here must equal the one placed in the Authorization header.
     */
    protected String getAuthResponse(String strMethod)
    {
        String strTemp;
        String strMd5A1;
        String strMd5A2;
        String strMd5Response; // MD5

        strTemp = m_strUserId + ":" + m_strRealm + ":" + m_strUserPw;
        strMd5A1 = getMd5(strTemp);
        strTemp	= strMethod + ":rtsp://" + m_strAddr + "/"+getPlayModeStr();
        strMd5A2 = getMd5(strTemp);
        strTemp	= strMd5A1 + ":" + m_strNonce + ":" + strMd5A2;
        strMd5Response = getMd5(strTemp);

        return strMd5Response;
    }

    /**
     * Returns the lowercase hex MD5 of the string's default-charset bytes, or null when MD5 is
     * unavailable.
     */
    protected String getMd5(String strValue)
    {
        MessageDigest md = null;

        try {
            md = MessageDigest.getInstance("MD5");

            md.update(strValue.getBytes()); // md5에 적용

            byte[] msgByte = md.digest();

            StringBuffer newStr = new StringBuffer();

            for(int i = 0; i < msgByte.length; i++){
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so
                // byte 0x0A becomes "10a" and then "0a".
                newStr.append(Integer.toString((msgByte[i]&0xff)+0x100, 16).substring(1));
            }

            return newStr.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Chooses the URI path "live" or "playback"; OPTIONS, DESCRIBE, SETUP, PAUSE and the digest
     * uri all use it.
     */
    protected String getPlayModeStr()
    {
        String strPlay;
        if(!m_isPlayBack)
            strPlay = "live";
        else
            strPlay = "playback";

        return strPlay;
    }

    /**
     * Sent when the reply with CSeq 3 arrives, so it always carries CSeq 4. It asks for TCP
     * interleaving on channels 0–1, which matches the binary packets procRecvPacket reads from the
     * same socket.
     */
    protected void reqRtspSetup()
    {
        m_iCseqSend++;

        String strResponse = getAuthResponse("SETUP");
        String	strSend = "SETUP rtsp://" + m_strAddr + "/"+getPlayModeStr()+"/" + m_strTrack + " RTSP/1.0\r\n"
                + "CSeq: " + m_iCseqSend + "\r\n"
                + "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n"
                + "Authorization: Digest username=\"" + m_strUserId + "\", realm=\"" + m_strRealm + "\", nonce=\"" + m_strNonce + "\", uri=\"rtsp://"	+ m_strAddr + "/"+getPlayModeStr()+"\", response=\"" + strResponse + "\"\r\n"
                + "User-Agent: Acme Client\r\n"
                + "\r\n";

        try {
            m_SendStrm.write(strSend.getBytes());
            Log.d(TAG, strSend);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a live PLAY with video and audio masks and a stream index. It does nothing before
     * login, and CSeq advances with each PLAY sent.
     */
    protected void reqRtspLive()
    {
        String strSend;

        if(!m_isLogined)
            return;

        if(4 == ++m_iCseqSend)
            m_isPlayBack = false;

        m_isPlayBack = false;
        String strPath = "live";

        int iTempA = 0;
        int iTempB = 1;
        // Video mask and stream index: in two-channel mode the second stream is (2, 1) and the
        // main stream (1, 1); otherwise the second stream is (1, 2) and the main stream (1, 1).
        if(m_bTwoChannelMode) // second
        {
            if(!m_bIsMainStream)
            {
                iTempA = 2;
                iTempB = 1;
            }
            else
            {
                iTempA = 1;
                iTempB = 1;
            }
        }
        else
        {
            if(!m_bIsMainStream)
            {
                iTempA = 1;
                iTempB = 2;
            }
            else
            {
                iTempA = 1;
                iTempB = 1;
            }
        }

        // The audio mask always has bit 0 set, plus bit m_aiMappingAudio[i] for each channel i
        // below m_iMaxCnt in m_lAudioChMsk. For example, channels 0 and 2 with mappings 0 and 3
        // give 1 | 1 | 8 = 9, sent as 00000009.
        int iTempC = 1;
        for(int i = 0; i < m_iMaxCnt; i++)
        {
            if(0 < (m_lAudioChMsk & (1<<i)))
                iTempC |= (1<<m_aiMappingAudio[i]);
        }

        strSend = "PLAY rtsp://" + m_strAddr + "/"+strPath+"?Live_video_channel_mask=0x" + String.format("%08x", iTempA)
                + "&Live_audio_channel_mask=0x" + String.format("%08x", iTempC) + "&Live_iframe_only=0&Live_meta=1&Live_stream_index="+iTempB+"/ "
                + "RTSP/1.0\r\n"
                + "CSeq: " + m_iCseqSend + "\r\n"
                + "Session: " + m_strSession + "\r\n"
                + "Range: npt=0.000" + "\r\n"
                + "User-Agent: Acme Client\r\n"
                + "\r\n";

        // The buffers are emptied before PLAY so that old frames do not play after the switch.
        try {
            if(null != m_QueueDecodeVideo)
                m_QueueDecodeVideo.RequestBufClear();
            if(null != m_ThreadDecAudio)
                m_ThreadDecAudio.RequestBufClear();
            m_SendStrm.write(strSend.getBytes());
            Log.d(TAG, strSend);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes 0, 1 and 2 through unchanged and maps any other value to 0. The result is added to
     * the audio model base when the audio thread is created.
     */
    protected byte GetCodecAudio(byte bCodec)
    {
        byte bCodecReal = 0;

        switch(bCodec)
        {
            case 0: bCodecReal = 0; break; // µ-law
            case 1: bCodecReal = 1; break; // A-law
            case 2: bCodecReal = 2; break;
        }

        return bCodecReal;
    }

    /**
     * Maps the device's codec ids to CodecType ordinals: 1, 2, 6 and 7 map to H.264, 3 to MJPEG, 4
     * and 5 to MPEG-4, and 9–11 to H.265; any other id maps to 0.
     */
    protected byte GetCodecVideo(byte bCodec)
    {
        int iCodec = 0;

        switch (bCodec)
        {
            case 1: iCodec = CodecType.STRM_H264.ordinal(); break;
            case 2: iCodec = CodecType.STRM_H264.ordinal(); break;
            case 3: iCodec = CodecType.STRM_MJPEG.ordinal(); break;
            case 4: iCodec = CodecType.STRM_MPEG4.ordinal(); break;
            case 5: iCodec = CodecType.STRM_MPEG4.ordinal(); break;
            case 6: iCodec = CodecType.STRM_H264.ordinal(); break;
            case 7: iCodec = CodecType.STRM_H264.ordinal(); break;
            case 9: iCodec = CodecType.STRM_H265.ordinal(); break;
            case 10: iCodec = CodecType.STRM_H265.ordinal(); break;
            case 11: iCodec = CodecType.STRM_H265.ordinal(); break;
            default: iCodec = 0; break;
        }

        return (byte)iCodec;
    }

    /**
     * One connection cycle: load configuration over HTTP, open the RTSP socket, then pump packets
     * until setQuit. It reconnects in place when the socket has been closed and the connection
     * mode is 1 or 2.
     */
    void procPlayBack()
    {
        long lConnectMsec = 0;

        if(null == m_socketAddress)
        {
            // The address is resolved once and reused for every reconnect.
            m_socketAddress = new InetSocketAddress(m_strAddr, Integer.valueOf(m_strPort));
        }

        tryConnectLive();
        // recvConfig normally returns -1 at end of stream, so this loop runs once; it repeats only
        // when a read error ends a call after a positive read. If tryConnectLive failed, it has
        // set m_isQuit, and recvConfig is never entered.
        while (!m_isQuit && 0 < recvConfig()) {}

        // Returns the connect time in milliseconds, or 0 if the socket could not be opened; a 0
        // skips the receive loop.
        lConnectMsec = tryConnect();
        m_lStatusTime = 0;

        if(0 != lConnectMsec)
        {
            m_iRecvedSize = 0;
            m_iStrmSeq = -1;
            m_NetworkManager.setDispTime(0, 0, 0, 0, 0, 0);

            int iVideoMsk = 0;
            // One bit per channel; for example, m_iMaxCnt 3 gives 0b111 = 7.
            for (int i = 0; i < m_iMaxCnt; i++) {
                iVideoMsk |= (1 << i);
            }
            m_lVideoSigMsk = iVideoMsk;
            m_lProtectSigMsk = 0;
            m_lStatusTime = 0;

            while (!m_isQuit)
            {
                long msecCurrentSystem = System.currentTimeMillis();
                try {
                    if((null != m_Sock) && (null != m_RecvStrm))
                    {
                        // After a completed step the loop waits only 200 ns, via Thread.sleep(0,
                        // 200), so queued bytes drain quickly; after false it waits 1 ms.
                        if(!procRecvPacket(m_RecvStrm.available()))
                        {
                            Thread.sleep(1);
                        }
                        else
                        {
                            Thread.sleep(0, 200);
                        }
                    }
                    else if(ERR_NOTCONN == m_ConnectStatus)
                    {
                        // A socket closed by reqVideo or sockClose leaves ERR_NOTCONN, so the loop
                        // reconnects here in live (1) or playback (2) mode and restarts the
                        // handshake with OPTIONS.
                        if(2 == m_iConnMode)
                        {
                            tryConnect();
                            m_lStatusTime = 0;
                        }
                        else if(1 == m_iConnMode)
                        {
                            tryConnect();
                            m_lStatusTime = 0;
                        }
                        else
                            Thread.sleep(100);
                    }
                    else
                    {
                        Thread.sleep(100);
                    }
                } catch(InterruptedException ie){ie.printStackTrace();} catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        closeNetThrd();

        Log.d(TAG, "Exit ThreadNetworkITX_IP ");
    }

    /**
     * Alternative live path: fetches configuration, opens a stream through the native layer, then
     * repeatedly pulls frames and sends video to procStreamVideo and audio to procStreamAudio. It
     * reconnects when main/second selection changes and stops on quit, on playback mode, or on the
     * alive-time check.
     */
    void procLive()
    {
        // Buffer for frames pulled in software mode, twice the size of the direct buffer used in
        // hardware mode.
        byte[] strmDiBuf = new byte[6225920*2];
        int iCodecType = 0;
        boolean bMainStream = false;
        long lStartTime = 0;
        long lCheckStartTime = 0;
        int iCodecHandle = 0;

        lStartTime = System.currentTimeMillis();
        lCheckStartTime = lStartTime;
        Log.d(TAG, "ITX Live thread Start");

        int iPayloadSize = 0;
        if(ERR_NOTCONN == m_ConnectStatus)
        {
            lCheckStartTime = tryConnectLive();
            while (!m_isQuit && 0 < recvConfig()) {}
        }

        if(!m_isQuit)
        {
            bMainStream = m_bIsMainStream;
            // Main stream uses prefix 0 and the second stream prefix 1, as filled by procConn.
            int nTempCh = m_bIsMainStream ? 0:1;
            iCodecHandle = m_ManagerJNI.nativeConnectRtspStream(m_strAddr, m_astrStreamPrefix[nTempCh], Integer.parseInt(m_strPort), m_strUserId, m_strUserPw);
            if(0 < iCodecHandle)
            {
                iCodecType = CodecType.STRM_H264.ordinal();
                m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 16 * 1024 * 1024, 6, 0);
            }
        }

        if(0 < iCodecHandle)
        {
            iPayloadSize = 0;
            while (!m_isQuit && !m_isPlayBack)
            {
                // Switches streams by disconnecting and reconnecting whenever m_bIsMainStream
                // changed since the last connect.
                if ((0 == iCodecHandle) ||
                        (bMainStream != m_bIsMainStream))
                {
                    int nTempCh = m_bIsMainStream ? 0:1;
                    if(0 < iCodecHandle)
                        m_ManagerJNI.nativeDisconnectRtspStream(iCodecHandle);

                    iCodecHandle = m_ManagerJNI.nativeConnectRtspStream(m_strAddr, m_astrStreamPrefix[nTempCh], Integer.parseInt(m_strPort), m_strUserId, m_strUserPw);
                    bMainStream = m_bIsMainStream;
                }

                if(null != m_QueueDecodeVideo) {
                    int nModelTemp = 0;

                    // When hardware decoding supports the current codec, frames arrive in the
                    // shared direct buffer; otherwise they are copied into strmDiBuf.
                    if (true == m_ManagerJNI.IsSupportCodecHW(nModelTemp, iCodecType))
                    {
                        if(null == ManagerNetwork.m_byteBufferStream)
                            ManagerNetwork.m_byteBufferStream = ByteBuffer.allocateDirect(6225920);
                        ((Buffer) ManagerNetwork.m_byteBufferStream).rewind();

                        iPayloadSize = m_ManagerJNI.nativeRtspGetStream(ManagerNetwork.m_byteBufferStream, 0);
                        if(0 < iPayloadSize)
                        {
                            ((Buffer) ManagerNetwork.m_byteBufferStream).rewind();
                            // The first byte tells video (0) from audio (any other value).
                            if(0 == ManagerNetwork.m_byteBufferStream.get(0))
                            {
                                // video
                                nModelTemp = procStreamVideo(ManagerNetwork.m_byteBufferStream);
                                if(0 <= nModelTemp)
                                    iCodecType = m_QueueDecodeVideo.GetCodecType(nModelTemp); // video codec
                            }
                            else
                            {
                                System.arraycopy(ManagerNetwork.m_byteBufferStream.array(), ManagerNetwork.m_byteBufferStream.arrayOffset(), strmDiBuf, 0, iPayloadSize);
                                // audio
                                procStreamAudio(strmDiBuf);
                            }
                        }
                    }
                    else
                    {
                        iPayloadSize = m_ManagerJNI.nativeRtspStreamQueueIn(strmDiBuf, m_iOrientation);
                        if(0 < iPayloadSize)
                        {
                            if(0 == strmDiBuf[0])
                            {
                                // video
                                nModelTemp = procStreamVideo(strmDiBuf);
                                iCodecType = m_QueueDecodeVideo.GetCodecType(nModelTemp); // video codec
                            }
                            else
                            {
                                // audio
                                procStreamAudio(strmDiBuf);
                            }
                        }
                    }
                }

                // Reports error 107 to m_handler_err and stops when the status is not ERR_NONE and
                // the difference of the two start stamps exceeds ITX_ALIVE_TIME.
                if((ERR_NONE != m_ConnectStatus) && (ITX_ALIVE_TIME < lStartTime - lCheckStartTime))
                {
                    Message msg;
                    msg = Message.obtain(m_handler_err, 0, 107, 0, this);
                    m_handler_err.sendMessage(msg);
                    break;
                }

                // Sleeps 10 ms only when the last pull returned exactly 0 bytes; otherwise it
                // yields with a zero sleep.
                try {
                    if(0 == iPayloadSize)
                        Thread.sleep(10);
                    else
                        Thread.sleep(0);
                } catch (InterruptedException e) {e.printStackTrace();}
            }
        }

        if(0 < iCodecHandle)
            m_ManagerJNI.nativeDisconnectRtspStream(iCodecHandle);

        Log.d(TAG, "thread ITX IP quit");
        closeNetThrd();
    }

    @Override
    public void run()
    {
        while (!m_isQuit)
        {
            procPlayBack();
        }
    }

    /**
     * Marks the status as not connected, opens the socket and sends OPTIONS. It returns the
     * connect time, or 0 on failure.
     */
    long tryConnect()
    {
        long lConnectMsec = 0;

        m_ConnectStatus = ERR_NOTCONN;
        if(sockConn())
        {
            reqRtspOption();

            lConnectMsec = System.currentTimeMillis();
        }

        return lConnectMsec;
    }

    /**
     * Opens the socket and resets all reassembly state, so a new session never continues a
     * half-built frame. On failure it posts code 106 for an unknown host and 107 otherwise to
     * m_handler_err.
     */
    protected boolean sockConn()
    {
        boolean IsReturn = true;

        try {
            m_isLogined = false;

            m_Sock = new Socket();
            // Fails with an IOException if the connection is not made within 15 s.
            m_Sock.connect(m_socketAddress, 15000);

            m_InputStream = m_Sock.getInputStream();
            m_OutputStream = m_Sock.getOutputStream();
            m_RecvStrm  = new DataInputStream(m_InputStream);
            m_SendStrm = new DataOutputStream(m_OutputStream);

            m_iRecvedSizePayload = 0;
            m_iRecvedSizeFrame = 0;
            m_IsStrmEnd = true;
            m_iStrmSeqICodec = -1;
            m_iRecvPos = 0;
            m_iRecvedSize = 0;
            m_ConnectStatus = ERR_NONE;
        } catch (UnknownHostException e) {
            Message msg = Message.obtain(m_handler_err, 10, 106, 0, this);
            m_handler_err.sendMessage(msg);
            e.printStackTrace();
            m_ConnectStatus = ERR_FAILCONN;
            IsReturn = false;
        } catch (IOException e) {
            Message msg = Message.obtain(m_handler_err, 10, 107, 0, this);
            m_handler_err.sendMessage(msg);
            e.printStackTrace();
            m_ConnectStatus = 64;
            IsReturn = false;
        } catch (Exception e) {
            Message msg = Message.obtain(m_handler_err, 10, 107, 0, this);
            m_handler_err.sendMessage(msg);
            e.printStackTrace();
            m_ConnectStatus = 64;
            IsReturn = false;
        }

        return IsReturn;
    }

    /**
     * Starts a new handshake by resetting CSeq to 1; the reply with CSeq 1 then triggers DESCRIBE.
     */
    protected void reqRtspOption()
    {
        m_iCseqSend = 1;

        String strSend = "OPTIONS rtsp://" + m_strAddr + "/"+getPlayModeStr()+" RTSP/1.0\r\n"
                + "CSeq: " + m_iCseqSend + "\r\n"
                + "User-Agent: Acme Client\r\n"
                + "\r\n";

        try {
            m_SendStrm.write(strSend.getBytes());
            Log.d(TAG, strSend);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the handshake counters and channel count, then queries system information. On failure
     * it reports 100 when ItxCgi saw a FileNotFoundException (ERR_WRONGIDPASS) and 106 otherwise.
     */
    protected boolean reqConnectInfo()
    {
        m_iCseqSendPause = 0;
        m_iCseqSend = 1;
        m_iCseqRecv = 0;
        m_iMaxCnt = 0;
        m_dwPermissionUser = 42;

        if(getInfoSystem())
            return true;

        Message msg;
        if(ERR_WRONGIDPASS == m_ConnectStatus)
            msg = Message.obtain(m_handler_err, 10, 100, 0, this);
        else
            msg = Message.obtain(m_handler_err, 10, 106, 0, this);
        m_handler_err.sendMessage(msg);

        return false;
    }

    /**
     * Rebuilds the channel mask and, through cam_title lines, increments m_iMaxCnt. The count is
     * right only if m_iMaxCnt was reset first, as reqConnectInfo does; it returns true whenever
     * any reply bytes arrived.
     */
    protected boolean getInfoSystem()
    {
        m_dwCamCoverMsk = 0;
        m_iDevChMsk = 0;

        sendCgiCmd("http://" + m_strAddr + ":" + m_strPortHttp + "/cgi-bin/action.fcgi?api=get_setup.system.info");

        if(0 < m_iRecvHttpSize)
        {
            String strRecv = new String(m_abRecvHttp, 0, m_iRecvHttpSize);
            Log.d(TAG, "getInfoSystem() : \n " + strRecv);

            String[] strParse = strRecv.split("\r\n");

            for(int i = 0; i < strParse.length; i++)
            {
                parsingHttpInfoSystem(strParse[i]);
            }
            return true;
        }

        return false;
    }

    /**
     * Loads the audio channel mapping into m_aiMappingAudio. It returns true whenever any reply
     * bytes arrived.
     */
    protected boolean getInfoAudioInfo()
    {
        m_dwCamCoverMsk = 0;
        m_iDevChMsk = 0;

        sendCgiCmd("http://" + m_strAddr + ":" + m_strPortHttp + "/cgi-bin/webra_fcgi.fcgi?api=get_setup.record.audio_mapping");

        if(0 < m_iRecvHttpSize)
        {
            String strRecv = new String(m_abRecvHttp, 0, m_iRecvHttpSize);

            String[] strParse = strRecv.split("\r\n");

            for(int i = 0; i < strParse.length; i++)
            {
                parsingHttpInfoAudio(strParse[i]);
            }
            return true;
        }

        return false;
    }

    /**
     * Reuses parsingHttpInfoSystem, so camera titles in this reply update names, the channel mask
     * and m_iMaxCnt in the same way.
     */
    protected boolean getInfoCamera()
    {
        m_dwCamCoverMsk = 0;
        m_iDevChMsk = 0;

        sendCgiCmd("http://" + m_strAddr + ":" + m_strPortHttp + "/cgi-bin/webra_fcgi.fcgi?api=get_setup.camera.camera");

        if(0 < m_iRecvHttpSize)
        {
            String strRecv = new String(m_abRecvHttp, 0, m_iRecvHttpSize);

            String[] strParse = strRecv.split("\r\n");

            for(int i = 0; i < strParse.length; i++)
            {
                parsingHttpInfoSystem(strParse[i]);
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean reqMicData(byte[] strmBuf, int iBufSize)
    {
        byte[] abData = new byte[iBufSize+8];

        abData[0] = 0x24;
        abData[1] = 0x01;

        int iTempA = iBufSize+4;
        abData[2] = (byte)((iTempA>>8)&0xff);
        abData[3] = (byte)(iTempA&0xff);

        abData[4] = 15;
        abData[5] = 15;

        iTempA -= 4;
        abData[6] = (byte)((iTempA>>8)&0xff);
        abData[7] = (byte)(iTempA&0xff);

        System.arraycopy(strmBuf, 0, abData, 8, iBufSize);

        try {
            m_SendStrm.write(abData);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean reqMicOn(boolean IsOn) {
        int iArg = IsOn?1:2;
        if(null != m_thrdHandler)
        {
            Message msg = new Message();
            msg.what = HANDLER_MIC;
            msg.arg1 = iArg;
            msg.arg2 = 0;
            msg.obj = this;

            m_thrdHandler.sendMessage(msg);
        }
        return true;
    }

    /**
     * Parses one "field=value" line of system or camera information. It sets camera names, the
     * channel mask and count, the audio mapping, and the alarm and sensor counts.
     */
    protected void parsingHttpInfoSystem(String strTemp)
    {
        int iFieldCnt = strTemp.split("=").length;
        byte[] abName = new byte[1024];

        if(1 < iFieldCnt)
        {
            String strField = strTemp.split("=")[0];
            String strValue = strTemp.split("=")[1];

            if(0 == strField.compareTo("return_message"))
            {
                Log.d(TAG, "parsingHttpInfoSystem() : return message = " + strValue);
            }
            else if(0 == strField.indexOf("cam_title"))
            {
                // "cam_title" is 9 characters long, so "cam_title3" gives channel 3, which indexes
                // m_astrCameraName directly.
                int iCh = Integer.parseInt(strField.substring(9));

                if(-1 == strValue.indexOf("%"))
                {
                    // Plain titles are kept up to 15 characters; longer titles are cut to their
                    // first 15.
                    if(16 > strValue.length())
                        m_astrCameraName[iCh] = strValue;
                    else
                        m_astrCameraName[iCh] = strValue.substring(0, 15);
                }
                else
                {
                    // decode percent-encoded title bytes
                    String[] astrPart = strValue.split("%");
                    int iPos = 0;
                    int iLen = 0;
                    // Percent-decodes the title: each part after a '%' contributes one byte from
                    // its first two hex digits, and the rest is copied as text. For example,
                    // "A%41B" yields the bytes A, 0x41, B.
                    for(int i = 0; i < astrPart.length; i++)
                    {
                        String strPart = astrPart[i];
                        if(0 != strPart.length())
                        {
                            // iPos tracks where this part sits in the raw value, so the character
                            // at iPos tells whether the part followed a '%'.
                            if('%' == strValue.charAt(iPos))
                            {
                                if(2 == strPart.length())
                                {
                                    abName[iLen] = (byte)Integer.parseInt(strPart, 16);
                                    iLen++;
                                }
                                else if(2 < strPart.length())
                                {
                                    abName[iLen] = (byte)Integer.parseInt(strPart.substring(0, 2), 16);
                                    iLen++;
                                    String strRest = strPart.substring(2);
                                    try {
                                        System.arraycopy(strRest.getBytes("UTF-8"), 0, abName, iLen, strRest.getBytes("UTF-8").length);
                                    } catch (UnsupportedEncodingException e) {}
                                    iLen += strPart.length() - 2;
                                }
                            }
                            else
                            {
                                try {
                                    System.arraycopy(strPart.getBytes("UTF-8"), 0, abName, iLen, strPart.getBytes("UTF-8").length);
                                } catch (UnsupportedEncodingException e) {}
                                iLen += strPart.length();
                            }

                            if('%' == strValue.charAt(iPos))
                                iPos++;
                            iPos += strPart.length();
                        }
                    }
                    m_astrCameraName[iCh] = new String(abName, Charset.forName("UTF-8"));
                }

                // Each title line adds its channel's bit and counts one more channel.
                m_iDevChMsk |= 1 << iCh;
                m_iMaxCnt++;
            }
            else if(0 == strField.compareTo("cam_usenum"))
            {
                Log.d(TAG, "cam_usenum = " + strValue);
            }
            else if(0 == strField.indexOf("audio"))
            {
                // "audio" is 5 characters long, so "audio2" sets the mapping of channel 2; a
                // non-numeric suffix is ignored.
                String strCh = strField.substring(5);
                try {
                    int iCh = Integer.parseInt(strCh);
                    m_aiMappingAudio[iCh] = Integer.parseInt(strValue);
                } catch (NumberFormatException e) {}
                Log.d(TAG, "audio = " + strValue);
            }
            else if(0 == strField.indexOf("hwver"))
            {
                // A hardware version resets channel, alarm and sensor counts to 1, then picks the
                // sensor count from substrings of the value, with different counts depending on a
                // prefix check.
                m_iMaxCnt = 1;
                m_iAlarmCnt = 1;
                m_iSensorCnt = 1;

                if(0 < strValue.length())
                {
                    if(-1 != strValue.indexOf("IPX"))
                    {
                        if(-1 != strValue.indexOf("16"))
                            m_iSensorCnt = 8;
                        else if(-1 != strValue.indexOf("08"))
                            m_iSensorCnt = 1;
                        else if(-1 != strValue.indexOf("04"))
                            m_iSensorCnt = 1;
                    }
                    else if(-1 != strValue.indexOf("16"))
                        m_iSensorCnt = 16;
                    else if(-1 != strValue.indexOf("08"))
                        m_iSensorCnt = 2;
                    else if(-1 != strValue.indexOf("04"))
                        m_iSensorCnt = 2;
                }
            }
        }
    }

    /**
     * Reads the audio_ch value as one digit per channel; for example, "0312" maps channels 0–3 to
     * 0, 3, 1 and 2.
     */
    protected void parsingHttpInfoAudio(String strTemp)
    {
        if(1 < strTemp.split("=").length)
        {
            String strField = strTemp.split("=")[0];
            String strValue = strTemp.split("=")[1];

            if(0 == strField.compareTo("return_message"))
            {
                Log.d(TAG, "parsingHttpInfoAudio() - return message = " + strValue);
            }
            else if(0 == strField.indexOf("audio_ch"))
            {
                for(int i = 0; i < strValue.length(); i++)
                {
                    m_aiMappingAudio[i] = strValue.charAt(i) - '0';
                }
            }
        }
    }

    /**
     * Performs the configuration request with Basic authentication and keeps its response stream
     * for recvConfig. It returns the connect time, or 0 on failure; on failure it also posts 107,
     * sets status 64 and sets m_isQuit.
     */
    long tryConnectLive()
    {
        long lReturn = 0;

        String url = "";
        try{
            url = "http://" + m_strAddr + ":" + m_strPortHttp + "/cgi-bin/action.fcgi?api=get_setup.system.info";

            m_url = new URL(url);

            m_urlConn = (HttpURLConnection)m_url.openConnection();
            m_urlConn.setConnectTimeout(20000);
            m_urlConn.setUseCaches(false);
            byte[] encodeData = null;

            encodeData = Base64.encodeBase64((m_strUserId+":"+m_strUserPw).getBytes("UTF-8"));
            String requestHeader = "Basic " + new String(encodeData);

            m_urlConn.setRequestMethod("GET");
            m_urlConn.setRequestProperty("User-Agent",	"HTTPCONNECT");
            m_urlConn.setRequestProperty("Authorization", requestHeader);
            m_urlConn.setRequestProperty("Host", m_strAddr + ":" + m_strPortHttp);

            // Opening the input stream sends the request; the body is read later by recvConfig.
            m_bufInStrm = new BufferedInputStream(m_urlConn.getInputStream());

            lReturn = System.currentTimeMillis();
            if(null == m_bufInStrm)
            {
                m_isQuit = true;
            }

            sleep(300);
        } catch (UnknownHostException e1) {
            Log.d(TAG, "tryConnectLive() - exception 2");
            Message msg = Message.obtain(m_handler_err, 0, 107, 0, this);
            m_handler_err.sendMessage(msg);
            m_ConnectStatus = 64;
            m_isQuit = true;
            e1.printStackTrace();
        } catch (IOException e1) {
            Log.d(TAG, "tryConnectLive() - exception 2");
            Message msg = Message.obtain(m_handler_err, 0, 107, 0, this);
            m_handler_err.sendMessage(msg);
            m_ConnectStatus = 64;
            m_isQuit = true;
            e1.printStackTrace();
        } catch (InterruptedException e1) {
            Log.d(TAG, "tryConnectLive() - exception 2");
            Message msg = Message.obtain(m_handler_err, 0, 107, 0, this);
            m_handler_err.sendMessage(msg);
            m_ConnectStatus = 64;
            m_isQuit = true;
            e1.printStackTrace();
        }

        return lReturn;
    }

    /**
     * Reads the configuration body in 1024-byte steps at the current fill position until end of
     * stream, then parses it with procConn. It returns the last read result, which is -1 after a
     * normal end.
     */
    int recvConfig()
    {
        m_recvedSize = 0;
        if(m_abtRecvBuf == null)
            m_abtRecvBuf = new byte[RECVBUFSIZE];
        int recvedSize = 0;

        try {
            while (true) {
                if(null != m_bufInStrm)
                {
                    recvedSize = m_bufInStrm.read(m_abtRecvBuf, m_recvedSize, 1024);
                    if(0 < recvedSize)
                        m_recvedSize += recvedSize;
                    Log.d(TAG, "m_bufInStrm.m_recvedSize = " + m_recvedSize);

                    if(recvedSize <= 0)
                    {
                        procConn();

                        return recvedSize;
                    }
                }
            }
        }catch(IOException e){
            e.printStackTrace();
            Message message = Message.obtain(m_handler_err, 0, 103, 0, this);
            m_handler_err.sendMessage(message);
        }

        return recvedSize;
    }

    /**
     * Turns ERR_NONE into ERR_QUITCONN, which is the change setQuit waits for, and releases the
     * configuration buffer.
     */
    public void closeNetThrd()
    {
        if(m_ConnectStatus == ERR_NONE)
            m_ConnectStatus = ERR_QUITCONN;
        m_abtRecvBuf = null;
    }

    @Override
    public void setQuit() {

        Log.d(TAG, "setQuit()");

        m_isQuit = true;
        while(m_ConnectStatus == ERR_NONE)
        {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.d(TAG, "setQuit() - sleep exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the configuration body as "key=value" lines. It sets stream paths, alarm and sensor
     * counts, the MAC address and hardware flags, then marks the connection ready and notifies
     * m_handler.
     */
    protected void procConn()
    {
        String strDefault = "";
        try {
            strDefault = new String(m_abtRecvBuf, 0, m_recvedSize, "UTF8");
        } catch (UnsupportedEncodingException e) {
        }
        Log.d(TAG,"procConn() \n" +strDefault);
        String strValue;
        String strToken;

        m_iMaxCnt = 1;
        m_iSensorCnt = 1;
        m_iAlarmCnt = 1;
        m_dwPermissionUser = 0;

        m_astrStreamPrefix[0] = new String("live/main");
        m_astrStreamPrefix[1] = new String("live/second");

        StringTokenizer lineToken = new StringTokenizer(strDefault);
        while(lineToken.hasMoreTokens()) {
            // Each token is one line, split at CR or LF; the sub-tokenizer then splits it at '=',
            // so only the text up to a second '=' is kept as the value.
            strToken = lineToken.nextToken("\n\r");
            StringTokenizer subToken = new StringTokenizer(strToken);
            String strKey = "";
            if(subToken.hasMoreTokens()){
                strKey = subToken.nextToken("=");
                if(subToken.hasMoreTokens())
                    strValue = subToken.nextToken("=");
                else
                    strValue = "";
                Log.d(TAG, "TokenSub "+strKey+" = "+strValue+"\n");

                if(0 == strKey.compareTo("return_code"))
                {
                    Integer.parseInt(strValue.substring(2, strValue.length()-1), 16);
                }

                if(0 == strKey.compareTo("covert"))
                {
                    m_lProtectSigMsk = Integer.parseInt(strValue);
                }
                else if(0 == strKey.compareTo("alarm_in"))
                {
                    m_iSensorCnt = Integer.parseInt(strValue);
                }
                else if(0 == strKey.compareTo("alarm_out"))
                {
                    m_iAlarmCnt = Integer.parseInt(strValue);
                }
                else if(0 == strKey.compareTo("macaddr"))
                {
                    // The pairs at offsets 0, 3, 6, 9, 12 and 15 are parsed as hex bytes, so any
                    // one-character separator works.
                    strValue = strValue.toUpperCase();

                    for(int i = 0; i < 6; i++)
                    {
                        m_abtMacAddr[i] = Short.valueOf(strValue.substring(i*3, i*3+2),16).byteValue();
                    }
                }
                else if(0 == strKey.compareTo("hwver"))
                {

                    // Hardware strings also set the permission bit 0x20 and the two-channel mode
                    // used by reqRtspLive.
                    if(true == strValue.contains("AF"))
                    {

                        m_dwPermissionUser |= 0x20;
                    }

                    if(true == strValue.contains("CFE")
                            || true == strValue.contains("UND-560"))
                    {
                        m_bTwoChannelMode = true;

                    }
                }
            }
        }

        // m_iMaxCnt was set to 1 above and the loop never changes it, so this block runs for every
        // parsed reply. Names become "CH 1", the video mask becomes 1, the status becomes
        // ERR_NONE, and m_handler receives code 10 with arg1 1.
        if(0 != m_iMaxCnt)
        {
            m_NetworkManager.setDispTime(0,0,0,0,0,0);
            m_dwPermissionUser |= 2;
            m_dwPermissionUser |= 8;

            for(int i = 0; i < m_iMaxCnt; i++)
                m_astrCameraName[i] = new String("CH " + String.valueOf(i + 1));

            int iVideoMsk = 0;
            for(int i = 0; i < m_iMaxCnt; i++)
            {
                iVideoMsk |= (1<<i);
            }
            m_lVideoSigMsk = iVideoMsk;
            m_lProtectSigMsk = 0;

            m_ConnectStatus = ERR_NONE;
            Message msg = Message.obtain(m_handler, 10, 1, m_iConnectMode, this);
            m_handler.sendMessage(msg);
        }
    }

    /**
     * Converts the frame time to local calendar fields for the manager's display; for example,
     * 1000 s and 500 ms become 1000500 ms before conversion. Nothing is sent when iTime_sec equals
     * m_iRecvImageTime.
     */
    public void SetDisplayTime(int ch, long iTime_sec, int iTime_millisec)
    {
        long lTimeTotal = (iTime_sec*1000 + iTime_millisec);

        int iYear = 0;
        int iMonth = 0;
        int iDay = 0;
        int iHour = 0;
        int iMin = 0;
        int iSec = 0;

        boolean bSetTime = false;
        if(m_iRecvImageTime != iTime_sec) bSetTime = true;

        if(bSetTime) {
            Calendar cl = Calendar.getInstance(TimeZone
                    .getDefault());
            cl.setTimeInMillis(lTimeTotal);

            iYear = cl.get(Calendar.YEAR);
            iMonth = cl.get(Calendar.MONTH) + 1;
            iDay = cl.get(Calendar.DAY_OF_MONTH);
            iHour = cl.get(Calendar.HOUR_OF_DAY);
            iMin = cl.get(Calendar.MINUTE);
            iSec = cl.get(Calendar.SECOND);
        }

        if(bSetTime)
        {

            m_NetworkManager.setDispTime(iYear, iMonth, iDay, iHour, iMin, iSec);

        }
    }

    @Override
    public void reqPlaybackInfo(int year, int month)
    {
        m_isPlayBack = false;
        if(null == m_srcCalMng)
            m_srcCalMng = new ManagerCalendarData();
        else
            m_srcCalMng.clearDate();

        m_iVODDateStat = 0;

        long iBitMsk = getSrcCalMask(year, month);

        if(0 != iBitMsk)
        {
            // Bit i of the mask marks day i + 1; for example, bits 1 and 2 add days 2 and 3.
            for(int i = 0; i < 32; i++)
            {
                if( (0 != (iBitMsk& (1<<i))) )
                {
                    m_srcCalMng.addDate(year, month, i + 1);
                }
            }
        }

        m_iVODDateStat = 1;
    }

    @Override
    protected void sendCgiCmd(String strAddr)
    {
        try{
            m_iRecvHttpSize = 0;
            ItxCgi itxSendCgi = new ItxCgi(strAddr);

            /* cgi wait code */
            int iCheckCount = 0;
            itxSendCgi.start();

            while(!itxSendCgi.getIsSend())
            {
                if(300 < ++iCheckCount)
                    break;

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }catch(MalformedURLException m){
            m.printStackTrace();
        }
    }

    /**
     * Asks for 31 one-day buckets (resolution 86400 s) starting at local midnight on day 1 of the
     * month, then returns m_lSrcCalMsk. If the reply is empty, the previous mask is returned
     * unchanged.
     */
    protected long getSrcCalMask(int year, int month)
    {
        Calendar cal = Calendar.getInstance();
        String strMsg;

        cal.set(year, month-1, 1, 0, 0, 0);
        long timeSStart = cal.getTime().getTime()/1000;

        strMsg = "http://" + m_strAddr + ":" + m_strPortHttp + "/cgi-bin/action.fcgi?api=search.timeline"
                + "&start_time="+timeSStart
                + "&resolution=" + 3600* 24
                + "&count=" + 31;

        sendCgiCmd(strMsg);

        if(0 < m_iRecvHttpSize)
        {
            String strRecv = new String(m_abRecvHttp, 0, m_iRecvHttpSize);

            String[] strParse = strRecv.split("\r\n");

            for(int i = 0; i < strParse.length; i++)
            {
                parsingHttpSrcMsk(strParse[i]);
            }
        }
        else
        {
            Log.d(TAG, "getSrcCalMask() - httpsize is 0");
        }

        return m_lSrcCalMsk;
    }

    /**
     * For the RTRes line, every character other than '0' sets bit i; for example, "0110" gives
     * 0b0110, meaning days 2 and 3.
     */
    protected void parsingHttpSrcMsk(String strTemp)
    {
        String strField;
        String strValue;

        if(1 < strTemp.split("=").length)
        {
            strField = strTemp.split("=")[0];
            strValue = strTemp.split("=")[1];

            int i = 0;
            if(0 == strField.compareTo("return_message"))
            {
                Log.d(TAG, "parsingHttpSrcMsk() - return message = "+strValue);
            }
            else if(0 == strField.compareTo("RTRes"))
            {
                m_lSrcCalMsk = 0;
                for(i = 0; i < strValue.length(); i++)
                {
                    if('0' != strValue.charAt(i))
                        m_lSrcCalMsk |= 1<<i;
                }
            }
        }
    }

    @Override
    public long getSrcMonthMask(int year, int month)
    {
        long iMonthMask = 0;

        if(null != m_srcCalMng)
        {
            iMonthMask = m_srcCalMng.getMonthMsk(year, month);
        }

        return iMonthMask;
    }

    @Override
    public String getAddressMac()
    {
        String strResult = null;
        int[] arrayMac = new int[6];

        arrayMac[0] = m_abtMacAddr[0] &0xff;
        arrayMac[1] = m_abtMacAddr[1] &0xff;
        arrayMac[2] = m_abtMacAddr[2] &0xff;
        arrayMac[3] = m_abtMacAddr[3] &0xff;
        arrayMac[4] = m_abtMacAddr[4] &0xff;
        arrayMac[5] = m_abtMacAddr[5] &0xff;

        strResult = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                arrayMac[0], arrayMac[1], arrayMac[2],
                arrayMac[3], arrayMac[4], arrayMac[5]);

        return strResult;
    }

    /**
     * Sends the playback PLAY for the current direction, speed, time and channel mask. It runs
     * from parsingRtsp when a pending PAUSE is answered, and does nothing before login.
     */
    protected void reqRtspSrc()
    {
        String strSend;

        if(!m_isLogined)
            return;

        int iPlaySpd = 4;
        // Set speed and audio
        m_iCseqSend++;
        int iAudioMsk = 0;
        // Speed table: 0 → 1 with audio, 1–2 → 1, 3–4 → 2, 5–6 → 4, any other value → 0. Audio is
        // requested only at speed 0.
        switch(m_ipbSpeed)
        {
            case 0: iPlaySpd = 1; iAudioMsk = (int)m_lAudioChMsk; break;
            case 1: iPlaySpd = 1;break;
            case 2: iPlaySpd = 1;break;
            case 3: iPlaySpd = 2;break;
            case 4: iPlaySpd = 2;break;
            case 5: break;
            case 6: break;
            default: iPlaySpd = 0; break;
        }

        if(0 == m_lPbTime)
            Log.d(TAG, "reqRtspSrc() - playback time is 0");

        m_isPlayBack = true;
        long lTimeFrom = 0;
        long lTimeTo = 0;
        String strFow = "";
        int iLast = 0;
        // Direction 2 plays backward, I-frames only, ending at m_lPbTime; any other direction
        // plays forward starting from m_lPbTime.
        if(2 == m_ipbDir)
        {
            lTimeTo = m_lPbTime;
            strFow = "Backward";
            iLast = 1;
        }
        else
        {
            lTimeFrom = m_lPbTime;
            strFow = "Forward";
            iLast = 0;
        }

        // The session is sent with ";timeout=30" appended, and the stream index is fixed at 1.
        strSend = "PLAY rtsp://" + m_strAddr + "/playback?Pb_video_channel_mask=0x" + String.format("%08x", m_lVideoChMsk)
                + "&Pb_audio_channel_mask=0x" + String.format("%08x", iAudioMsk) + "&Pb_start_time=" + lTimeFrom +  "&Pb_end_time=" + lTimeTo
                + "&Pb_direction=" + strFow + "&Pb_speed=" + iPlaySpd + "&Iframe_only=" + iLast + "&Stream_index="+1+"&Pb_is_start_end=0/ "
                + "RTSP/1.0\r\n"
                + "CSeq: " + m_iCseqSend + "\r\n"
                + "Session: " + m_strSession + ";timeout=30\r\n"
                + "Range: npt=0.000-" + "\r\n"
                + "User-Agent: Acme Client\r\n"
                + "\r\n";

        try {
            if(null != m_QueueDecodeVideo)
                m_QueueDecodeVideo.RequestBufClear();
            if(null != m_ThreadDecAudio)
                m_ThreadDecAudio.RequestBufClear();
            m_SendStrm.write(strSend.getBytes());
            Log.d(TAG, strSend);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopVideo() {

        // CSeq advances before the null check, so the counter moves even when no request is sent.
        m_iCseqSend++;
        if(m_SendStrm == null)
            return;

        String	strSend = "PAUSE rtsp://" + m_strAddr + "/"+getPlayModeStr()+ " RTSP/1.0\r\n"
                        + "CSeq: " + m_iCseqSend + "\r\n"
                        + "Session: " + m_strSession + "\r\n"
                + "dst_onoff:\r\n"
                + "time_zone:\r\n"
                + "\r\n";

        try {
            if(null != m_QueueDecodeVideo)
                m_QueueDecodeVideo.VideoBufClear();
            if(null != m_ThreadDecAudio)
                m_ThreadDecAudio.RequestBufClear();
            m_SendStrm.write(strSend.getBytes());
            Log.d(TAG, strSend);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void reqSrcVideo(int sessionTimeout)
    {

    }

    /**
     * Closes the wrapper streams, the raw streams and the socket, nulling each one, and leaves the
     * status at ERR_NOTCONN, which the receive loop treats as a cue to reconnect.
     */
    protected void sockClose()
    {
        try {
                if(null != m_RecvStrm)
                {
                    m_RecvStrm.close();
                    m_RecvStrm = null;
                }
                if(null != m_SendStrm)
                {
                    m_SendStrm.close();
                    m_SendStrm = null;
                }

                if(null != m_InputStream)
                {
                    m_InputStream.close();
                    m_InputStream = null;
                }
                if(null != m_OutputStream)
                {
                    m_OutputStream.close();
                    m_OutputStream = null;
                }

                if(null != m_Sock)
                {
                    m_Sock.close();
                    m_Sock = null;
                }
            }catch(IOException io){io.printStackTrace();}catch (Exception e){e.printStackTrace();}

        m_ConnectStatus = ERR_NOTCONN;
    }

    @Override
    public void reqVideo(long SigMsk, boolean isPlayBack)
    {
        int iSigChMsk;
        int iPlayBackChMsk = 0;

        if(null != m_QueueDecodeVideo)
            m_QueueDecodeVideo.RequestBufClear();

        // A mode change resets the mask, direction (forward) and speed (0). The mask is then
        // reapplied on a later call, after login on the new session.
        if(m_isPlayBack != isPlayBack)
        {
            sockClose();
            m_isPlayBack = isPlayBack;

            m_lVideoChMsk = 0;
            m_ipbDir = 1;
            m_ipbSpeed = 0;

            if(isPlayBack) m_iConnMode = 2;
            else m_iConnMode = 1;
        }
        else if(!m_isPlayBack)
        {
            // The requested channels are limited to those with signal and without protection; for
            // example, request 0b1011, signal 0b0111 and protect 0b0010 give 0b0001.
            iSigChMsk = (int)(SigMsk & m_lVideoSigMsk);
            iPlayBackChMsk = ((iSigChMsk) &(~(int)m_lProtectSigMsk));
            m_bIsMainStream = true;

            // Stream mode 0 uses the main stream unless quad mode is on, mode 1 uses the second
            // stream, and mode 2 uses the main stream.
            switch(m_NetworkManager.m_iStrmMode)
            {
                case 0:
                    if(0 != m_NetworkManager.m_dvrLive.m_QuadMode)
                        m_bIsMainStream = false;
                    break;
                case 1:
                    m_bIsMainStream = false;
                    break;
                case 2:
                    m_bIsMainStream = true;
                    break;
            }

            if(!m_isLogined)
                return;

            if(m_lVideoChMsk != iPlayBackChMsk)
            {
                m_lVideoChMsk = iPlayBackChMsk;
                reqRtspLive();
            }
        }
        else // was playback
        {
            iSigChMsk = (int)(SigMsk & m_lVideoSigMsk);
            iPlayBackChMsk = ((iSigChMsk)&(~(int)m_lProtectSigMsk));
            // A playback mask change pauses first and captures the current queue time. The PLAY
            // with the new mask goes out when the PAUSE reply arrives.
            if(m_lVideoChMsk != iPlayBackChMsk)
            {
                stopVideo();
                m_iCseqSendPause = m_iCseqSend;

                if(0 == m_lPbTime)
                    m_lPbTime = m_QueueDecodeVideo.GetCurrentQueueTime(0);
                m_lVideoChMsk = iPlayBackChMsk;
            }

            m_bIsMainStream = true;
        }


    }
    @Override
    public void setPtzCmd(int iCh, int iCmd, int iSubCmd) {

        String urlString = "";
        switch(iCmd)
        {
            case 0:
                urlString = "http://" + m_strAddr + ":" + m_strPortHttp + "/cgi-bin/action.fcgi?api=set_setup.video.af_start&mode=zoom&dir=plus&speed=8";
                m_CmdPTZ = iCmd;
                break;
            case 1:
                urlString = "http://" + m_strAddr + ":" + m_strPortHttp + "/cgi-bin/action.fcgi?api=set_setup.video.af_start&mode=zoom&dir=minus&speed=8";
                m_CmdPTZ = iCmd;
                break;
            case 2:
                urlString = "http://" + m_strAddr + ":" + m_strPortHttp + "/cgi-bin/action.fcgi?api=set_setup.video.af_start&mode=focus&dir=minus&speed=8";
                m_CmdPTZ = iCmd;
                break;
            case 3:
                urlString = "http://" + m_strAddr + ":" + m_strPortHttp + "/cgi-bin/action.fcgi?api=set_setup.video.af_start&mode=focus&dir=plus&speed=8";
                m_CmdPTZ = iCmd;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                // not support
                m_CmdPTZ = -1;
                break;
            case 8:
                if(0 == m_CmdPTZ || 1 == m_CmdPTZ)
                    urlString = "http://" + m_strAddr + ":" + m_strPortHttp + "/cgi-bin/action.fcgi?api=set_setup.video.af_stop&mode=zoom";
                if(2 == m_CmdPTZ || 3 == m_CmdPTZ)
                    urlString = "http://" + m_strAddr + ":" + m_strPortHttp + "/cgi-bin/action.fcgi?api=set_setup.video.af_stop&mode=focus";
                m_CmdPTZ = -1;
                break;
            default:
                break;
        }

        HttpURLConnection conn = null;
        BufferedInputStream reader = null;

        // The request is sent when the response stream is opened; the response body is not read.
        if(urlString.length() > 0){
            try {
                URL url = new URL(urlString);

                conn = (HttpURLConnection)url.openConnection();
                conn.setConnectTimeout(20000);

                conn.setUseCaches(false);

                byte[] encodeData = Base64.encodeBase64((m_strUserId+":"+m_strUserPw).getBytes("UTF-8"));
                String requestHeader = "Basic " + new String(encodeData);

                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent",	"HTTPCONNECT");
                conn.setRequestProperty("Authorization", requestHeader);

                reader = new BufferedInputStream(conn.getInputStream());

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
    }

    @Override
    public void setPtzPrstCmd(int iCh, int iPrstNo, boolean isSetting)
    {
        String	urlString;

        if(false == isSetting)
            urlString = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&preset=";
        else
            urlString = "http://" + m_strAddr + ":" + m_strPortHttp + "/ptz/control.php?app=set&presetsave=";

        urlString += Integer.toString(iPrstNo);

        HttpURLConnection conn = null;
        BufferedInputStream reader = null;

        if(urlString.length() > 0){
            try {
                URL url = new URL(urlString);

                conn = (HttpURLConnection)url.openConnection();
                conn.setConnectTimeout(20000);

                conn.setUseCaches(false);

                byte[] encodeData = Base64.encodeBase64((m_strUserId+":"+m_strUserPw).getBytes("UTF-8"));
                String requestHeader = "Basic " + new String(encodeData);

                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent",	"HTTPCONNECT");
                conn.setRequestProperty("Authorization", requestHeader);

                reader = new BufferedInputStream(conn.getInputStream());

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
    }

    @Override
    public void setAudioOn(boolean bIsOn) {

        if(m_isAudioOn != bIsOn)
        {
            m_isAudioOn = bIsOn;

            if(null != m_QueueDecodeVideo)
                m_QueueDecodeVideo.RequestBufClear();

            if(null != m_ThreadDecAudio)
                m_ThreadDecAudio.RequestBufClear();

            m_isAudioOn = bIsOn;
        }
    }

    @Override
    public void reqAudio(long SigMsk,
                         boolean isPlayBack) {
        if(!isPlayBack)
        {
            m_btAudioCh = -1;
            for(int i = 0; i < MAX_CH_CNT; i++)
            {
                if(0 != (SigMsk & (1<<i)))
                {
                    m_btAudioCh = (byte)i;
                    break;
                }
            }
        }
        m_lAudioChMsk = SigMsk;

    }

    @Override
    public void stopAudio() {
        m_isAudioOn = false;

        if(null != m_ThreadDecAudio)
            m_ThreadDecAudio.RequestBufClear();
    }

    /**
     * Drops the channel selection, empties the buffers, clears login and connection mode, and
     * closes the socket. With mode 0, procPlayBack does not reconnect.
     */
    public void stopConn()
    {
        m_lVideoChMsk = 0;

        if(null != m_QueueDecodeVideo)
            m_QueueDecodeVideo.RequestBufClear();

        if(m_ThreadDecAudio != null)
            m_ThreadDecAudio.RequestBufClear();

        m_isLogined = false;
        m_iConnMode = 0;

        sockClose();
    }

    @Override
    public String getPlaySpeedString() {
        return "";
    }

    @Override
    public int getPlaySpeed() {
        return 0;
    }

    @Override
    public void reqSrcCmd(int iCmd) {

        int iIpbSpd = m_ipbSpeed;
        int iIpbDir = m_ipbDir;
        int iSigMsk = (int)m_lVideoChMsk;

        if(null == m_QueueDecodeVideo)
            return;

        switch(iCmd)
        {
            case 2: // speed down
                if(0 > --iIpbSpd)
                    iIpbSpd = 0;
                break;
            case 3: // speed up
                if(5 < ++iIpbSpd)
                    iIpbSpd = 5;
                break;
            case 4: // forward play
                // Forward play when already forward at speed 0 pauses at the current time, so the
                // PLAY that follows resumes from there.
                if(1 == iIpbDir && 0 == iIpbSpd)
                {
                    if(0 == m_lPbTime)
                        m_lPbTime = m_QueueDecodeVideo.GetCurrentQueueTime(0);
                    stopVideo();
                    m_iCseqSendPause = m_iCseqSend;
                    iIpbSpd = 0;
                }
                else
                {
                    m_ipbDir = 1;
                    int iCurMsk = (int)m_lVideoChMsk;
                    if(0 == m_lPbTime)
                        m_lPbTime = m_QueueDecodeVideo.GetCurrentQueueTime(0);
                    stopVideo();
                    m_iCseqSendPause = m_iCseqSend;
                    m_lVideoChMsk = iCurMsk;
                    iIpbSpd = 0;
                    iIpbDir = 1;
                }
                break;
            case 5: // stop
                // Stop pauses and sets direction 0, which reqRtspSrc would send as a forward
                // request.
                stopVideo();
                iIpbDir = 0;
                break;
            case 6: // backward play
                // Backward play is requested unless playback already runs backward at speed 0.
                if(2 != iIpbDir || 0 != iIpbSpd)
                {
                    m_ipbDir = 2;
                    int iCurMsk = (int)m_lVideoChMsk;
                    if(0 == m_lPbTime)
                        m_lPbTime = m_QueueDecodeVideo.GetCurrentQueueTime(0);
                    m_lVideoChMsk = iCurMsk;
                    stopVideo();
                    m_iCseqSendPause = m_iCseqSend;
                    iIpbSpd = 0;
                    iIpbDir = 2;
                }
                break;
            case 9: // faster forward, or switch to forward
                // While moving forward, this raises the speed by one step up to 5; from any other
                // direction it switches to forward at speed 0.
                if(1 == iIpbDir)
                {
                    if(5 > iIpbSpd)
                    {
                        iIpbSpd++;
                        if(0L == m_lPbTime)
                            m_lPbTime = m_QueueDecodeVideo.GetCurrentQueueTime(0);
                        stopVideo();
                        m_iCseqSendPause = m_iCseqSend;
                        m_lVideoChMsk = iSigMsk;
                        m_ipbSpeed = iIpbSpd;
                    }
                }
                else
                {
                    if(0L == m_lPbTime)
                        m_lPbTime = m_QueueDecodeVideo.GetCurrentQueueTime(0);
                    stopVideo();
                    m_iCseqSendPause = m_iCseqSend;
                    m_ipbDir = 1;
                    m_ipbSpeed = 0;
                    iIpbSpd = 0;
                    iIpbDir = 1;
                }
                break;
            case 10: // faster backward, or switch to backward
                // While moving backward, this raises the speed by one step up to 5; from any other
                // direction it switches to backward at speed 0.
                if(2 == iIpbDir)
                {
                    if(5 > iIpbSpd)
                    {
                        iIpbSpd++;
                        if(0L == m_lPbTime)
                            m_lPbTime = m_QueueDecodeVideo.GetCurrentQueueTime(0);
                        m_lVideoChMsk = iSigMsk;
                        m_ipbSpeed = iIpbSpd;
                        stopVideo();
                        m_iCseqSendPause = m_iCseqSend;
                    }
                }
                else
                {
                    if(0L == m_lPbTime)
                        m_lPbTime = m_QueueDecodeVideo.GetCurrentQueueTime(0);
                    m_ipbDir = 2;
                    m_ipbSpeed = 0;
                    stopVideo();
                    m_iCseqSendPause = m_iCseqSend;
                    iIpbSpd = 0;
                    iIpbDir = 2;
                }
                break;
        }

        // The local copies are written back last, so the PLAY that reqRtspSrc sends later, when
        // the PAUSE reply arrives, reads the new direction and speed.
        m_QueueDecodeVideo.VideoBufClear();
        m_ipbDir = iIpbDir;
        m_ipbSpeed = iIpbSpd;

    }

    @Override
    public void setPlaybackTime(int year, int month, int day, int hour, int minute)
    {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month-1, day, hour, minute, 0);
        m_lPbTime = cal.getTime().getTime()/1000;
        m_ConnectStatus = ERR_NOTCONN;
    }

    /**
     * Checks that both arrays exist, all values are non-negative, and the range fits. The
     * subtraction form avoids int overflow of pos + len; for example, length 100, pos 90 and len
     * 20 fail because 90 > 80.
     */
    private boolean isCopyInRange(byte[] abSrc, int iSrcPos, byte[] abDst, int iDstPos, int iLen)
    {
        return (null != abSrc) && (null != abDst)
                && (0 <= iSrcPos) && (0 <= iDstPos) && (0 <= iLen)
                && (iSrcPos <= abSrc.length - iLen) && (iDstPos <= abDst.length - iLen);
    }

    /**
     * Assembles a little-endian int; for example, bytes 0x10, 0x27, 0, 0 give 0x2710 = 10000.
     */
    protected int typecastByteArrToInt(byte bByte0, byte bByte1, byte bByte2, byte bByte3) {
        return(bByte0 & 0xFF) | ((bByte1 & 0xFF) << 8) | ((bByte2 & 0xFF) << 16) | ((bByte3 & 0xFF) << 24);
    }

    protected void reqLiveStream(boolean bIsMain, int iOrientation, int iPage)
    {
    }

    /**
     * Worker for sendCgiCmd that performs one GET with Basic authentication and writes the reply
     * into the outer m_abRecvHttp and m_iRecvHttpSize. m_isSend turns true once the worker has
     * finished, whether or not the request succeeded.
     */
    private class ItxCgi extends Thread
    {
        private final String TAG = "ItxCgi";
        private URL m_url;
        private boolean m_isSend;

        public ItxCgi(String strAddr) throws MalformedURLException
        {
            m_url = new URL(strAddr);
            m_isSend = false;
        }

        @Override
        public void run()
        {
            int iRecvSize = 0;
            int iCheckCount = 0;

            HttpURLConnection conn = null;
            BufferedInputStream br = null;
            try{
                conn = (HttpURLConnection)m_url.openConnection();
                conn.setConnectTimeout(20000);

                conn.setUseCaches(false);

                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent",	"HTTPCONNECT");
                conn.setRequestProperty("Host", m_strAddr+":"+m_strPortHttp);

                byte[] encodeData = Base64.encodeBase64((m_strUserId+":"+m_strUserPw).getBytes("UTF-8"));
                String requestHeader = "Basic " + new String(encodeData);
                conn.setRequestProperty("Authorization", requestHeader);

                InputStream is = conn.getInputStream();
                br = new BufferedInputStream(is);

                // Reads until end of stream, until the buffer is full, or for at most 300 reads
                // with 100 ms pauses between them.
                m_iRecvHttpSize = 0;
                while(!m_isSend)
                {
                    iRecvSize = br.read(m_abRecvHttp, m_iRecvHttpSize, RECVHTTPSIZE-m_iRecvHttpSize);
                    if(0 > iRecvSize)
                        break;

                    m_iRecvHttpSize += iRecvSize;
                    if(RECVHTTPSIZE <= m_iRecvHttpSize)
                        break;

                    if(300 < ++iCheckCount)
                        break;

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                // A FileNotFoundException is recorded as ERR_WRONGIDPASS, which reqConnectInfo
                // reports as error 100.
                m_ConnectStatus = ERR_WRONGIDPASS;
                e.printStackTrace();
            } catch (ConnectException e) {
                m_ConnectStatus = ERR_FAILCONN;
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (conn != null) {
                conn.disconnect();
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Set last, after the connection is closed, so the waiting caller sees the final value
            // of m_iRecvHttpSize.
            m_isSend = true;
        }

        public boolean getIsSend()
        {
            return m_isSend;
        }

    }
}
