/*
 * Runs one device connection on its own thread: run() calls ProcessLive while m_iConnectMode is 1
 * and ProcessVOD while it is 2, and clears the decode queue between passes. Both paths first fetch
 * device information with tryConnect, recvConfig and procConn, using an HTTP digest handshake: a
 * request without credentials collects realm, nonce and qop, then a second request sends the
 * computed response. Playback goes from the dates of a month (reqPlaybackInfo), to the minute
 * files of an hour (ReqMinutesInfo, procMinutesInfo), to a worker thread that downloads each
 * fragmented MP4 minute file; procMinFile parses it and recvMinFile queues its frames. Other
 * threads steer the loop only through fields such as m_lTimeStampGoto, m_iConnectMode, m_isQuit
 * and m_ListPTZCommand, and setQuit blocks until closeNetThrd has run.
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadNetworkMarkIn extends ThreadNetworkBase {
    private final String TAG = "ThreadNetworkMarkIn";

    /**
     * Size of each of the three receive buffers the constructor allocates: 1024*1024 = 1048576
     * bytes. recvMinFile keeps 32 bytes of it unused on every read.
     */
    private final int RECVBUFSIZE = 1024*1024;
    /**
     * Length of the header that starts every stream packet, so payloads are read from this offset.
     * It is also the length of m_abtQueueHeader, which is passed to the decode queue with each
     * frame.
     */
    private final int SIZE_MAIN_HEADER = 32;

    /**
     * procConn sets m_iMaxCnt to this. reqAudio also uses it as the upper bound when it searches
     * the audio mask for a channel.
     */
    private final int MAX_CH_CNT = 1;

    /**
     * Milliseconds that ProcessLive compares with lStartTime - lConnectTime before it reports a
     * connection error and leaves the live loop.
     */
    private final int HITRON_ALIVE_TIME = 10000;

    /**
     * Highest speed step reqSrcCmd allows. getPlaySpeedString shows "Max" instead of a number when
     * m_ipbSpeed equals it.
     */
    private final int MARKIN_PLAY_SPEED_MAX = 3;

	/**
	 * Shared by tryConnect, ReqRecordeInfo and ReqMinutesInfo for their authenticated request.
	 * recvConfig, recvMinutesInfo and recvPlaybackInfo read through m_bufInStrm, then disconnect
	 * and null both fields, so each request is read once.
	 */
	HttpURLConnection m_urlConn;
	HttpURLConnection m_urlConnPtz;
	/**
	 * Connection for a minute-file download, opened by reqMinFile and closed and nulled by
	 * recvMinFile, or by ProcessVOD when it leaves playback.
	 */
	HttpURLConnection m_urlConnFile;
	BufferedInputStream m_bufInStrm;
	BufferedInputStream m_bufInStrmFile;
	/**
	 * Number of bytes held in m_abtRecvBuf. The recv* loops append at this offset, and the proc*
	 * parsers decode bytes 0 to m_recvedSize as UTF-8 JSON. It is reset to 0 before every new
	 * request so that replies do not mix.
	 */
	int m_recvedSize;
	byte[] m_abtRecvBuf;
	int m_recvedSizePtz;
	byte[] m_abtRecvBufPtz;
	/**
	 * Number of bytes held in m_abtRecvBufFile. After each mdat is consumed, recvMinFile moves the
	 * unread bytes to index 0, so buffered data starts at the front.
	 */
	int m_recvedSizeFile;
	byte[] m_abtRecvBufFile;

	StreamDec m_ManagerJNI;
	ManagerNetwork m_NetworkManager;

    /**
     * Epoch second last passed to SetDisplayTime. The display is updated only when a frame carries
     * a different second.
     */
    long m_iRecvImageTime = 0;
    /**
     * Counts frames between changes of the displayed second. SetDisplayTime logs it and resets it.
     */
    int m_iRecvFPS = 0;

    /**
     * Position of a frame in its group of pictures: 0 at a key frame, then one higher for each
     * later frame. It is written into byte 3 of the queue header.
     */
    int m_iGOPID = 0;
    /**
     * Counts key-frame fragments in procMinFile. The ByteBuffer procStreamVideo accepts a non-key
     * frame only while this is 0.
     */
    int m_iIOPID = 0;

	private boolean m_bTest = false;

	/**
	 * Download state of the current minute file. The header flag turns true once ftyp and moov
	 * have been parsed. m_iVODContentLength comes from Content-Length, and the file counts as done
	 * when m_iVODContentReceived, the sum of parsed box sizes, equals it.
	 */
	boolean m_bReceivedFileHeader;
	boolean m_bReceivedEndTag;
	int m_iVODContentLength;
	int m_iVODContentReceived;
	/**
	 * Parse cursor into m_abtRecvBufFile. procMinFile moves it forward, and recvMinFile resets it
	 * to 0 after compacting the buffer.
	 */
	int m_iVODBufferReadPos;
	/**
	 * Frame rate, derived once per file from the mdhd timescale and the trun sample duration.
	 * m_iSequence counts track-2 fragments so they can be subtracted from the mfhd sequence
	 * number.
	 */
	int m_iFPS;
	int m_iSequence;

	/**
	 * Times in epoch milliseconds. m_llVODFirstFileTime is the start of the current minute file,
	 * taken from its listing entry. m_llReadImageTime is the computed time of the latest frame.
	 * The m_llVODFirst* values are captured at the first frame delivered after reqPlaybackInfo
	 * reset them.
	 */
	long m_llCurrentPlayTime;
	long m_llReadImageTime;
	long m_llVODFirstFileTime;
	long m_llVODFirstImageTime;
	long m_llVODFirstSystemTime;

	int m_iDeviceSeries;

	/**
	 * 1 means live and 2 means playback. ProcessLive loops while this is not 2 and ProcessVOD
	 * loops while it is 2, so setting it from another thread moves run() to the other mode.
	 */
	int m_iConnectMode;
	int m_iOrientation;
	int m_iQuardMode;
	int m_iPage;

	/**
	 * RTSP path for each stream. procConn fills index 0 with the main stream and index 1 with the
	 * sub stream.
	 */
	String[] m_astrStreamPrefix;
	String[] m_astrStreamCodec;
	/**
	 * Selected audio channel, or -1 for none. procStreamAudio plays packets only while this is 0.
	 */
	byte m_btAudioCh;
	/**
	 * End of recorded data, set by procPlaybackInfo. requestminuteFile moves on to the next hour
	 * only while that hour starts before this time.
	 */
	long m_lTimeStampLast;
	/**
	 * Start of the hour, in UTC milliseconds, that ProcessVOD's inner loop should list. A new
	 * value starts a new minutes request, and 0 sends the loop back to waiting for
	 * m_lTimeStampGoto.
	 */
	long m_lRequestMinutesInfo;
	/**
	 * Playback target in UTC milliseconds, set by setPlaybackTime or by requestminuteFile. 0 means
	 * no playback has been requested.
	 */
	long m_lTimeStampGoto;
	/**
	 * Last playback command from reqSrcCmd or setPlaybackTime. The constructor sets 5, for which
	 * both play-speed getters report nothing; 6 and 10 make the speed negative.
	 */
	int m_pbCmd;
	/**
	 * Command of the movement last started, so that the release command 8 knows whether to stop
	 * zoom or focus. It holds -1 after a release.
	 */
	int m_CmdPTZ;

	/**
	 * FIFO queue: setPtzCmd appends on the caller's thread, and sendPtzCommand removes one entry
	 * per pass of the live loop.
	 */
	ArrayList<PTZCommand> m_ListPTZCommand;
	/**
	 * Stop flag for the minute-file worker. reqPlaybackInfo, ProcessVOD and a failed reqMinFile
	 * set it, and requestminuteFile clears it just before starting a worker.
	 */
	boolean m_isQuitFile;

	/**
	 * One queued PTZ request. sendPtzCommand reads only its command; channel, speed and the digest
	 * strings are stored but not used by the shown code.
	 */
	class PTZCommand
	{
		private int m_ch;
		private int m_ptzCmd;
		private int m_speed;
		private String m_strRealm;
		private String m_strNonce;
		private String m_strCNonce;
		private String m_strQop;
		public PTZCommand(int ch, int iPtz, int speed)
		{
			m_ch = ch;
			m_ptzCmd = iPtz;
			m_speed = speed;
			m_strRealm = "";
			m_strNonce = "";
			m_strCNonce = "";
			m_strQop = "";
		}
		int GetCh() { return m_ch; }
		int GetCmd() { return m_ptzCmd; }
		int GetSpeed() { return m_speed; }
		String GetRealm() { return m_strRealm; }
		String GetNonce() { return m_strNonce; }
		String GetCNonce() { return m_strCNonce; }
		String GetQop() { return m_strQop; }

		void SetRealm(String strRealm) { m_strRealm = strRealm; }
		void SetNonce(String strNonce) { m_strNonce = strNonce; }
		void SetCNonce(String strCNonce) { m_strCNonce = strCNonce; }
		void SetQop(String strQop) { m_strQop = strQop; }
	}

    int m_iStreamCnt;
    /**
     * Six MAC bytes parsed by procConn from the colon-separated "mac" string, and formatted back
     * by getAddressMac.
     */
    private byte[] m_abtMacAddr;

	/**
	 * Path of the current request. It feeds the digest hash and the uri field, so it must equal
	 * the path in the URL. An empty realm makes the next request the unauthenticated challenge
	 * step.
	 */
	String m_strUri;
	String m_strRealm;
	String m_strNonce;
	String m_strCNonce;
	String m_strQop;
	String m_strUriPtz;
	/**
	 * Nonce count: incremented before each authenticated request and sent as eight decimal digits,
	 * so 1 becomes 00000001.
	 */
	int m_iNC;
	int m_iNCPTZ;

	/**
	 * Minute files of the hour being played. procMinutesInfo builds it and requestminuteFile
	 * indexes it; it stays null until the first minutes reply.
	 */
	ManagerMinuteInfo m_ManagerMinInfos;
	ManagerCalendarData m_srcCalMng;
	/**
	 * Index into m_ManagerMinInfos of the file being downloaded, or -1 while procMinutesInfo is
	 * still choosing one.
	 */
	int m_iRequestIndex;
	/**
	 * Month whose recording dates the reqPlaybackInfo worker fetches. The worker runs only when
	 * both values are nonzero and sets them back to 0 when it finishes.
	 */
	int m_iRequestYear;
	int m_iRequestMonth;

	/**
	 * Box structs reused for every file. ClearStreamFileInfo(true) clears all of them for a new
	 * file; ClearStreamFileInfo(false) clears only the moof and mdat group after each delivered
	 * fragment.
	 */
	MP4_BOX_FTYP m_stFTYP;
	MP4_BOX_MOOV m_stMoov;
	MP4_BOX_MVHD_V1 m_stMvhd1;
	MP4_BOX_TRACK m_stTrack;
	MP4_BOX_TKHD_V1 m_stTkhd1;
	MP4_BOX_MDIA m_stMdia;
	MP4_BOX_MDHD_V1 m_stMdhd1;
	MP4_BOX_HDLR m_stHdlr;
	MP4_BOX_MINF m_stMinf;
	MP4_BOX_VMHD_V1 m_stVmhd1;
	MP4_BOX_DINF m_stDinf;
	MP4_BOX_DREF_V1 m_stDref;
	MP4_BOX_STBL m_stStbl;
	MP4_BOX_STSD m_stStsd;
	MP4_BOX_AVC1 m_stStsd_Avc1;
	MP4_BOX_AVCC m_stStsd_AvcC;
	MP4_BOX_STTS m_stStts;
	MP4_BOX_STSC m_stStsc;
	MP4_BOX_STSZ m_stStsz;
	MP4_BOX_STCO m_stStco;
	MP4_BOX_MVEX m_stMvex;
	MP4_BOX_MOOF m_stMoof;
	MP4_BOX_MFHD m_stMfhd;
	MP4_BOX_TRAF m_stTraf;
	MP4_BOX_TFHD m_stTfhd;
	MP4_BOX_TRUN m_stTrun;
	MP4_BOX_MDAT m_stMdat;


    /**
     * Holds the minute entries of one hour, in the order the JSON reply lists them.
     */
    public class ManagerMinuteInfo
    {
        public class SrcMinInfo
        {
            public int m_iYear;
            public int m_iMonth;
            public int m_iDay;
            public int m_iHour;
            public int m_iMinute;
            public int m_iSec;
            public String m_strFile;
            public SrcMinInfo(int iYear, int iMonth, int iDay, int iHour, int iMinute, int iSec, String strFile){
                m_iYear = iYear;
                m_iMonth = iMonth;
                m_iDay = iDay;
                m_iHour = iHour;
                m_iMinute = iMinute;
                m_iSec = iSec;
                m_strFile = strFile;

            }
        }
        ArrayList<SrcMinInfo> m_listMinInfos;

        public ManagerMinuteInfo()
        {
            m_listMinInfos = new ArrayList<SrcMinInfo>();
        }

        public void quit()
        {
            m_listMinInfos.clear();
        }
        public void clearDate(){
            m_listMinInfos.clear();
        }
        /**
         * Appends without checking for duplicates and returns true every time.
         */
        public boolean addDate(int iYear, int iMonth, int iDay, int iHour, int iMinute, int iSec, String strFile)
        {
            SrcMinInfo value = new SrcMinInfo(iYear, iMonth, iDay, iHour, iMinute, iSec, strFile);
            m_listMinInfos.add(value);
            return true;
        }

        public int GetCount()
        {
            // Counts the entries through a stream and casts the count to int.
            return (int)m_listMinInfos.stream().count();
        }

        public SrcMinInfo GetInfo(int iIndex)
        {
            // Returns null for an index at or past the end instead of throwing.
            if(m_listMinInfos.stream().count() <= iIndex) return null;
            return m_listMinInfos.get(iIndex);
        }
    }

    /**
     * Packet layout: byte 1 is the codec, byte 3 the sample bits, bytes 4 to 7 the little-endian
     * sampling rate and bytes 12 to 15 the frame size, with the payload after the SIZE_MAIN_HEADER
     * header. For example, bytes 4 to 7 of 0x40 0x1F 0 0 give 0x1F40 = 8000.
     */
    public void procStreamAudio(byte[] abtRecvBuf){
        if(!m_isAudioOn) return;

        int offset = 0;
        int codecType = abtRecvBuf[offset + 1];
        int ch = abtRecvBuf[offset + 2];
        int iBit = abtRecvBuf[offset+3];
        int iSamplingRate = (abtRecvBuf[offset + 4] & 0xFF) | ((abtRecvBuf[offset + 5] & 0xFF) << 8) | ((abtRecvBuf[offset + 6] & 0xFF) << 16) | ((abtRecvBuf[offset + 7] & 0xFF) << 24);
        int iFrameSize = (abtRecvBuf[offset + 12] & 0xFF) | ((abtRecvBuf[offset + 13] & 0xFF) << 8) | ((abtRecvBuf[offset + 14] & 0xFF) << 16) | ((abtRecvBuf[offset + 15]  & 0xFF) << 24);
        // The player is created from the first packet's rate, bits and codec, and later packets do
        // not change those settings. The player format value is the base constant plus the codec
        // byte.
        if(0 == m_btAudioCh){
            if(null == m_ThreadDecAudio){
                int iChannelCount = 8 == iBit ? 3 : 2;
                m_ThreadDecAudio = new ThreadAudioOut(9, iSamplingRate, iChannelCount, ThreadAudioOut.E_ItfAdpcmModelHitron_ULaw + codecType);

                // The delay size is set before start() so the player thread begins with it.
                m_ThreadDecAudio.setDelaySize(4096);
                m_ThreadDecAudio.start();
            }
            // A false result is only logged, and the packet is not offered again.
            boolean bReturn = m_ThreadDecAudio.setAudioBuf(abtRecvBuf, SIZE_MAIN_HEADER + offset, iFrameSize);
            if(!bReturn)
            {
                Log.d(TAG, "dec audio delay");
            }
        }
    }

    /**
     * Hardware path. Header bytes: 1 codec, 2 frame type, 4 to 7 size, 8 to 11 seconds, 12 to 15
     * milliseconds, 20 the frame's position in its GOP. A non-key frame is accepted only if byte
     * 20 is m_iGOPID + 1; otherwise it returns -1. Example: after a key frame (GOPID 0), a frame
     * with byte 20 = 1 is accepted and GOPID becomes 1. A following frame with byte 20 = 3 is
     * rejected, and so is every later frame until the next key frame.
     */
    public int procStreamVideo(ByteBuffer abtRecvBuf){
        long now = System.currentTimeMillis();

        byte codecType = abtRecvBuf.get(1);
        byte frameType = abtRecvBuf.get(2);
        int reserveSize = abtRecvBuf.get(4) & 0xff | ((abtRecvBuf.get(5) & 0xff) << 8) | ((abtRecvBuf.get(6) & 0xff) << 16) | ((abtRecvBuf.get(7) & 0xff) << 24);
        int ucTimestampSec = abtRecvBuf.get(8) & 0xff | ((abtRecvBuf.get(9) & 0xff) << 8) | ((abtRecvBuf.get(10) & 0xff) << 16) | ((abtRecvBuf.get(11) & 0xff) << 24);
        int ucTimestampMSec = abtRecvBuf.get(12) & 0xff | ((abtRecvBuf.get(13) & 0xff) << 8) | ((abtRecvBuf.get(14) & 0xff) << 16) | ((abtRecvBuf.get(15) & 0xff) << 24);

        int VodReverse = (int) abtRecvBuf.get(20);

        if (frameType == VOPType.VOP_TYPE_I.ordinal())
        {
            m_iGOPID = 0;
            m_iIOPID = 0;
        }
        else
        {
            if(VodReverse == m_iGOPID + 1 && m_iIOPID == 0)
            {
                m_iGOPID += 1;
            }
            else{
                return -1;
            }
        }

        if (m_abtQueueHeader == null) {
            m_abtQueueHeader = new byte[SIZE_MAIN_HEADER];
        }
        if (m_QueueDecodeVideo == null)
        {
            // The queue is created lazily on the first frame. If it exists, its codec is updated
            // only when the frame's codec differs.
            m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 16*1024*1024, 10, 0);
        }
        else {
            if (m_QueueDecodeVideo.GetCodecType(0) != codecType)
            {
                m_QueueDecodeVideo.SetCodecType(0, codecType);
            }
        }

        // Arrival time as int epoch seconds plus 0 to 999 ms, written into bytes 9 to 14 next to
        // the device timestamp.
        int systemTime = (int) (now / 1000);
        int millTime = (int)(now % 1000);

        // Byte 1 is 1 for live and 2 for playback. Bytes 5 to 6 and 7 to 8 keep only the low 16
        // bits of size and seconds, big-endian. A size of 70000 (0x11170) is written as 0x11,
        // 0x70, so the top bits are lost.
        m_abtQueueHeader[0] = 0;
        m_abtQueueHeader[1] = 1;
        if(m_isPlayBack)
            m_abtQueueHeader[1] = 2;
        m_abtQueueHeader[2] = codecType;
        m_abtQueueHeader[3] = (byte) m_iGOPID;
        m_abtQueueHeader[4] = (byte)VOPType.VOP_TYPE_P.ordinal();
        if(1 == frameType)
        {
            m_abtQueueHeader[4] = (byte)VOPType.VOP_TYPE_I.ordinal();
        }
        m_abtQueueHeader[5] = (byte)((reserveSize>>8)&0xff);
        m_abtQueueHeader[6] = (byte)(reserveSize&0xff);
        m_abtQueueHeader[7] = (byte)((ucTimestampSec>>8)&0xff);
        m_abtQueueHeader[8] = (byte)(ucTimestampSec&0xff);

        m_abtQueueHeader[9] = (byte)((systemTime>>24)&0xff);
        m_abtQueueHeader[10] = (byte)((systemTime>>16)&0xff);
        m_abtQueueHeader[11] = (byte)((systemTime>>8)&0xff);
        m_abtQueueHeader[12] = (byte)(systemTime&0xff);
        m_abtQueueHeader[13] = (byte)((millTime>>8)&0xff);
        m_abtQueueHeader[14] = (byte)(millTime&0xff);

        m_abtQueueHeader[15] = (byte)m_ipbDir;
        m_abtQueueHeader[16] = (byte)m_ipbSpeed;
        m_abtQueueHeader[17] = 1;
        m_abtQueueHeader[25] = 0;

        // The payload goes to the native decoder with the stored orientation, quad mode and page.
        // On success only the 32-byte header is queued, with a null payload. On -1 the GOP
        // position is advanced, so the next frame must carry one higher in byte 20 to be accepted.
        if(-1 != m_ManagerJNI.DecodeInHW(0, reserveSize, ucTimestampSec, codecType, null, abtRecvBuf, SIZE_MAIN_HEADER, ucTimestampMSec, m_iOrientation, m_iQuardMode, m_iPage))
        {
            m_QueueDecodeVideo.setVideoBuf(m_abtQueueHeader, SIZE_MAIN_HEADER, null, SIZE_MAIN_HEADER, 0);
        }
        else m_iGOPID += 1;
        m_iRecvFPS++;
        return 0;

    }
    /**
     * Software path used by ProcessLive. The whole packet, header included, goes into the decode
     * queue with its payload at SIZE_MAIN_HEADER. m_iRecvFPS is counted before any check, so
     * packets rejected for codec 0 are still counted.
     */
    public int procStreamVideo(byte[] abtRecvBuf){

        long now = System.currentTimeMillis();
        m_iRecvFPS++;

        int offset = 0;
        byte codecType = abtRecvBuf[offset + 1];
        byte frameType = abtRecvBuf[offset + 2];
        int reserveSize = abtRecvBuf[offset + 4] & 0xFF | ((abtRecvBuf[offset + 5] & 0xFF) << 8) | ((abtRecvBuf[offset + 6] & 0xFF) << 16) | ((abtRecvBuf[offset + 7] & 0xFF) << 24);
        int ucTimestampSec = (abtRecvBuf[offset + 8] & 0xFF) | ((abtRecvBuf[offset + 9] & 0xFF) << 8) | ((abtRecvBuf[offset + 10] & 0xFF) << 16) | ((abtRecvBuf[offset + 11] & 0xFF) << 24);

        if(codecType == 0) return -1;

        // Unlike the ByteBuffer path there is no gap check: every non-key frame adds one. The
        // (byte) cast keeps the low 8 bits, so GOP position 299 is written as 43.
        if (frameType == VOPType.VOP_TYPE_I.ordinal())
        {
            m_iGOPID = 0;
        } else {
            m_iGOPID += 1;
        }

        if (m_QueueDecodeVideo == null)
        {
            m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 16*1024*1024, 10, 0);
        }
        else {
            // The codec type is set on every frame here, not only when it changes.
            m_QueueDecodeVideo.SetCodecType(0, codecType);
        }

        if (m_abtQueueHeader == null) {
            m_abtQueueHeader = new byte[SIZE_MAIN_HEADER];
        }

        int systemTime = (int) (now / 1000);
        int millTime = (int)(now % 1000);

        m_abtQueueHeader[0] = 0;
        m_abtQueueHeader[1] = 1;
        if(m_isPlayBack)
            m_abtQueueHeader[1] = 2;
        m_abtQueueHeader[2] = codecType;
        m_abtQueueHeader[3] = (byte) m_iGOPID;
        m_abtQueueHeader[4] = (byte)VOPType.VOP_TYPE_P.ordinal();
        if(1 == frameType)
        {
            m_abtQueueHeader[4] = (byte)VOPType.VOP_TYPE_I.ordinal();
        }
        m_abtQueueHeader[5] = (byte)((reserveSize>>8)&0xff);
        m_abtQueueHeader[6] = (byte)(reserveSize&0xff);
        m_abtQueueHeader[7] = (byte)((ucTimestampSec>>8)&0xff);
        m_abtQueueHeader[8] = (byte)(ucTimestampSec&0xff);

        m_abtQueueHeader[9] = (byte)((systemTime>>24)&0xff);
        m_abtQueueHeader[10] = (byte)((systemTime>>16)&0xff);
        m_abtQueueHeader[11] = (byte)((systemTime>>8)&0xff);
        m_abtQueueHeader[12] = (byte)(systemTime&0xff);
        m_abtQueueHeader[13] = (byte)((millTime>>8)&0xff);
        m_abtQueueHeader[14] = (byte)(millTime&0xff);

        m_abtQueueHeader[15] = (byte)m_ipbDir;
        m_abtQueueHeader[16] = (byte)m_ipbSpeed;
        // Byte 17 is 0 on this path and 1 on the other two paths that fill the queue header.
        m_abtQueueHeader[17] = 0;
        m_abtQueueHeader[25] = 0;

        // The display time comes from arrival time, not from the device timestamp, and is updated
        // only when the queue accepted the frame.
        boolean bSuccess = m_QueueDecodeVideo.setVideoBuf(m_abtQueueHeader, SIZE_MAIN_HEADER, abtRecvBuf, SIZE_MAIN_HEADER, 0);
        if(bSuccess) {
            SetDisplayTime(0, systemTime, millTime);

        }

        return 0;
    }

    /**
     * Live loop. If not yet connected it calls tryConnect twice: the first call only collects the
     * digest challenge and returns 0, and the second opens the authenticated request that
     * recvConfig reads into procConn. Status 64, set by a failed request, ends the thread.
     */
    public void ProcessLive() {
        byte[] abtStreamBuf = new byte[9338880];
        long lStartTime = System.currentTimeMillis();
        Log.d(TAG, "Hitron thread Start");
        long lConnectTime;
        if (ERR_NOTCONN == m_ConnectStatus) {
            lConnectTime = tryConnect();
            if (64 == m_ConnectStatus) {
                m_isQuit = true;
            }
            if (!m_isQuit && 0 == lConnectTime) {
                lConnectTime = tryConnect();
            }
            if (64 == m_ConnectStatus) {
                m_isQuit = true;
            }
            while (!m_isQuit && recvConfig() > 0) {}
        } else {
            lConnectTime = lStartTime;
        }
        boolean bIsMainStream;
        int iRtspStream;
        if (!m_isQuit) {
            // The sub stream is chosen when the main stream is not wanted and the sub prefix is
            // non-empty. For example, m_bIsMainStream false with prefix[1] "stream2" gives index
            // 1.
            int iStream = m_bIsMainStream || m_astrStreamPrefix[1].length() <= 0 ? 0 : 1;
            iRtspStream = m_ManagerJNI.nativeConnectRtspStream(m_strAddr, m_astrStreamPrefix[iStream],
                    Integer.parseInt(m_strPort), m_strUserId, m_strUserPw);
            // A result of 0 or less skips the receive loop and goes straight to exit.
            if (iRtspStream > 0) {
                bIsMainStream = m_bIsMainStream;
            } else {
                bIsMainStream = false;
            }
        } else {
            iRtspStream = 0;
            bIsMainStream = false;
        }
        if (iRtspStream > 0) {
            int iCodecType = 2;
            while (!m_isQuit && 2 != m_iConnectMode) {
                // reconnect when the requested stream (main/sub) has changed
                if (iRtspStream == 0 || bIsMainStream != m_bIsMainStream) {
                    int iStream = !m_bIsMainStream ? 1 : 0;
                    if (iRtspStream > 0) {
                        m_ManagerJNI.nativeDisconnectRtspStream(iRtspStream);
                    }
                    iRtspStream = m_ManagerJNI.nativeConnectRtspStream(m_strAddr, m_astrStreamPrefix[iStream],
                            Integer.parseInt(m_strPort), m_strUserId, m_strUserPw);
                    bIsMainStream = m_bIsMainStream;
                }
                // Hardware decoding on channel 0 is switched off whenever it is reported as
                // supported for the codec last seen, which starts as 2. Frames therefore go
                // through the byte[] procStreamVideo.
                if (true == m_ManagerJNI.IsSupportCodecHW(0, iCodecType)) {
                    m_ManagerJNI.SetSupportCodecHW(0, false);
                }
                // Fills the buffer with one packet. Byte 0 is 0 for video and any other value for
                // audio.
                int iRecvSize = m_ManagerJNI.nativeRtspStreamQueueIn(abtStreamBuf, m_iOrientation);
                if (iRecvSize > 0) {
                    if (abtStreamBuf[0] == 0) {
                        procStreamVideo(abtStreamBuf);
                        iCodecType = m_QueueDecodeVideo.GetCodecType(0);
                    } else {
                        procStreamAudio(abtStreamBuf);
                    }
                }
                // PTZ commands are sent from this loop, so they are delivered only while live
                // streaming runs. Each pass sends at most one.
                if (m_ListPTZCommand.size() > 0) {
                    sendPtzCommand();
                }
                // Both times are fixed before the loop. lConnectTime is either lStartTime, a time
                // from a successful tryConnect that is at or after lStartTime, or 0 after a failed
                // one. The difference therefore exceeds the limit only when lConnectTime is 0 and
                // the status is not ERR_NONE.
                if (m_ConnectStatus != ERR_NONE && HITRON_ALIVE_TIME < lStartTime - lConnectTime) {
                    Message msg = Message.obtain(m_handler_err, 10, 107, 0, this);
                    m_handler_err.sendMessage(msg);
                    break;
                }
                try {
                    // Sleeps 10 ms when nothing arrived so the loop does not spin, and only yields
                    // when data is flowing.
                    if (iRecvSize == 0) {
                        Thread.sleep(10);
                    } else {
                        Thread.sleep(0);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (iRtspStream > 0) {
            m_ManagerJNI.nativeDisconnectRtspStream(iRtspStream);
        }
    }

    /**
     * Playback loop. The digest fields are cleared first so that tryConnect starts with the
     * unauthenticated challenge step. It then waits for m_lTimeStampGoto and lists the recordings
     * of the hour that contains it.
     */
    public void ProcessVOD() {
        m_strUri = "";
        m_strRealm = "";
        m_strNonce = "";
        m_strCNonce = "";
        m_strQop = "";
        m_recvedSize = 0;
        m_abtRecvBuf[0] = 0;
        Log.d(TAG, "Markin thread Start");
        if (ERR_NOTCONN == m_ConnectStatus) {
            long lConnectTime = tryConnect();
            if (!m_isQuit && 0 == lConnectTime) {
                tryConnect();
            }
            while (!m_isQuit && recvConfig() > 0) {}
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        while (!m_isQuit && 2 == m_iConnectMode) {
            long lGotoTime = m_lTimeStampGoto;
            if (0 == lGotoTime) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Log.d(TAG, "setQuit() - sleep exception");
                    e.printStackTrace();
                }
                continue;
            }
            calendar.setTimeInMillis(lGotoTime);
            // Only the minute is zeroed. Seconds and milliseconds carry over from lGotoTime, which
            // setPlaybackTime gives as whole seconds, so 10:37:00.000 becomes 10:00:00.000 UTC.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), 0);
            m_lRequestMinutesInfo = calendar.getTime().getTime();
            long lLastRequest = 0;
            // Stays in this hour until m_lRequestMinutesInfo changes. requestminuteFile changes it
            // to move to the next hour, and reqPlaybackInfo sets it to 0 to return to waiting.
            while (!m_isQuit && 2 == m_iConnectMode) {
                long lRequest = m_lRequestMinutesInfo;
                if (0 == lRequest) {
                    break;
                }
                if (lLastRequest != lRequest) {
                    // The realm is cleared so ReqMinutesInfo begins with a fresh challenge. The
                    // first call therefore returns 0 and the second sends credentials.
                    m_strUri = "";
                    m_strRealm = "";
                    m_strNonce = "";
                    m_strCNonce = "";
                    m_strQop = "";
                    m_recvedSize = 0;
                    m_abtRecvBuf[0] = 0;
                    calendar.setTimeInMillis(lRequest);
                    int iYear = calendar.get(Calendar.YEAR);
                    int iMonth = calendar.get(Calendar.MONTH) + 1;
                    int iDay = calendar.get(Calendar.DATE);
                    int iHour = calendar.get(Calendar.HOUR_OF_DAY);
                    long requestedTime = ReqMinutesInfo(iYear, iMonth, iDay, iHour);
                    if (!m_isQuit && 0 == requestedTime) {
                        ReqMinutesInfo(iYear, iMonth, iDay, iHour);
                    }
                    // recvMinutesInfo ends in procMinutesInfo, which starts the download worker
                    // for the chosen minute.
                    while (!m_isQuit && recvMinutesInfo() > 0) {}
                    lLastRequest = lRequest;
                    continue;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Log.d(TAG, "setQuit() - sleep exception");
                    e.printStackTrace();
                }
            }
        }
        // On leaving playback, both connections are closed and m_isQuitFile stops the download
        // worker.
        if (m_urlConn != null) {
            m_urlConn.disconnect();
            m_urlConn = null;
            m_bufInStrm = null;
        }
        if (m_urlConnFile != null) {
            m_isQuitFile = true;
            m_urlConnFile.disconnect();
            m_urlConnFile = null;
            m_bufInStrmFile = null;
        }
    }

    @Override
    public void run() {
        // Each mode method returns when m_iConnectMode changes or the thread quits. The queue is
        // cleared in between so frames of one mode are not shown in the other.
        while (!m_isQuit) {
            int iConnectMode = m_iConnectMode;
            if (1 == iConnectMode) {
                ProcessLive();
            } else if (2 == iConnectMode) {
                ProcessVOD();
            }
            if (null != m_QueueDecodeVideo) {
                m_QueueDecodeVideo.VideoBufClear();
            }
        }
        Log.d(TAG, "thread Markin quit");
        closeNetThrd();
    }

    /**
     * Converts an epoch-second timestamp to local calendar fields, only when the second differs
     * from the last call. For example, 30 frames within one second cause one setDispTime call and
     * one FPS log line.
     */
    public void SetDisplayTime(int iChannel, long lTimeSec, int lTimeMsec){
        boolean iTimeUpdate = false;
        int wYear;
        int wMonth;
        int wDay;
        int ucHour;
        int ucMin;
        int ucSec;
        long lTime = lTimeSec * 1000 + lTimeMsec;
        if(this.m_iRecvImageTime != lTimeSec)
        {
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            calendar.setTimeInMillis(lTime);
            Log.d(TAG, "m_iRecvFPS = " + m_iRecvFPS);
            m_iRecvFPS = 0;
            iTimeUpdate = true;
            wYear = calendar.get(Calendar.YEAR);
            wMonth = calendar.get(Calendar.MONTH) + 1;
            wDay = calendar.get(Calendar.DATE);
            ucHour = calendar.get(Calendar.HOUR_OF_DAY);
            ucMin = calendar.get(Calendar.MINUTE);
            ucSec = calendar.get(Calendar.SECOND);
            this.m_iRecvImageTime = lTimeSec;
        }
        else{
            wYear = wMonth = wDay = ucHour = ucMin = ucSec = 0;
        }

        if(iTimeUpdate) m_NetworkManager.setDispTime(wYear, wMonth, wDay, ucHour, ucMin, ucSec);

    }

    /**
     * Opens the HTTP download of the minute file at iIndex and returns the current time on
     * success, or 0 after posting error 107, setting status 64 and setting m_isQuitFile. The path
     * is /sda1/rec/ plus four-digit year and two-digit month and day, then the two-digit hour
     * folder, then the file name.
     */
    public long reqMinFile(int iIndex){
        m_recvedSizeFile = 0;
        m_abtRecvBufFile[m_recvedSizeFile] = 0;
        ManagerMinuteInfo.SrcMinInfo info;
        Calendar calendar;
        long lReturn;
        info = m_ManagerMinInfos.GetInfo(iIndex);
        calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(info.m_iYear, info.m_iMonth - 1, info.m_iDay, info.m_iHour, info.m_iMinute, info.m_iSec);
        // Calendar.set leaves the current milliseconds in place, so dividing and multiplying by
        // 1000 drops them and the file start is a whole second.
        m_llVODFirstFileTime = (calendar.getTime().getTime() / 1000) * 1000;
        String strUri = "/sda1/rec/" + String.format("%04d", info.m_iYear) + String.format("%02d", info.m_iMonth) + String.format("%02d", info.m_iDay) + "/"  + String.format("%02d", info.m_iHour) + "/"  + info.m_strFile;
        String strUrl = "http://" + m_strAddr + ":" + m_strPortHttp +strUri;

        try{
            URL url = new URL(strUrl);
            m_urlConnFile = (HttpURLConnection)url.openConnection();
            m_urlConnFile.setConnectTimeout(20 * 1000);
            m_urlConnFile.setUseCaches(false);
            m_urlConnFile.setRequestMethod("GET");
            m_urlConnFile.setRequestProperty("User-Agent", "HTTPCONNECT");
            String strHost;
            strHost = m_strAddr + ":" + m_strPortHttp;
            m_urlConnFile.setRequestProperty("Host", strHost);
            m_urlConnFile.setRequestProperty("Cache-Control", "no-cache");
            // getInputStream sends the request and throws on connection or HTTP failures, which
            // land in the catches below.
            m_bufInStrmFile = new BufferedInputStream(m_urlConnFile.getInputStream(), 1024*1024);

            lReturn = System.currentTimeMillis();

        } catch (IllegalStateException e) {
            Log.d(TAG, "tryConnect() - exception 2");
            Message msg = Message.obtain(m_handler_err, 10, 107, 0, this);
            m_handler_err.sendMessage(msg);
            m_ConnectStatus = 64;
            m_isQuitFile = true;
            e.printStackTrace();
            return 0;
        } catch (UnknownHostException e) {
            Log.d(TAG, "tryConnect() - exception 2");
            Message msg = Message.obtain(m_handler_err, 10, 107, 0, this);
            m_handler_err.sendMessage(msg);
            m_ConnectStatus = 64;
            m_isQuitFile = true;
            e.printStackTrace();
            return 0;
        } catch (IOException e) {
            Log.d(TAG, "tryConnect() - exception 2");
            Message msg = Message.obtain(m_handler_err, 10, 107, 0, this);
            m_handler_err.sendMessage(msg);
            m_ConnectStatus = 64;
            m_isQuitFile = true;
            e.printStackTrace();
            return 0;
        }

        return lReturn;
    }

    /**
     * true is used for a new file and also resets the moov-side boxes. false runs between
     * fragments and keeps SPS/PPS, width, height and timescale. procMinFile parses a moof or mdat
     * only when the matching struct no longer holds that box's ID, and recvMinFile's mdat loop
     * ends only after this clear.
     */
    void ClearStreamFileInfo(boolean bALL)
    {
        if(bALL) {
            m_stFTYP.Clear();
            m_stMoov.Clear();
            m_stMvhd1.Clear();
            m_stTrack.Clear();
            m_stTkhd1.Clear();
            m_stMdia.Clear();
            m_stMdhd1.Clear();
            m_stHdlr.Clear();
            m_stMinf.Clear();
            m_stVmhd1.Clear();
            m_stDinf.Clear();
            m_stDref.Clear();
            m_stStbl.Clear();
            m_stStsd.Clear();
            m_stStsd_Avc1.Clear();
            m_stStsd_AvcC.Clear();
            m_stStts.Clear();
            m_stStsc.Clear();
            m_stStsz.Clear();
            m_stStco.Clear();
            m_stMvex.Clear();
        }
        m_stMoof.Clear();
        m_stMfhd.Clear();
        m_stTraf.Clear();
        m_stTfhd.Clear();
        m_stTrun.Clear();
        m_stMdat.Clear();
    }

	/**
	 * Reads the open minute file and calls procMinFile after every read. false means no complete
	 * fragment yet, so it sleeps 1 ms and reads again. true means an mdat is ready, and it is
	 * queued and cut from the buffer. Returns -1 when the file is done or playback mode ended,
	 * otherwise the last read result. A second call returns -1 at once because the connection is
	 * nulled at the end.
	 */
	int recvMinFile()
	{
		int iReturn;
		int iCount = 0;
        iReturn = 0;
        if(m_urlConnFile == null) return -1;
        m_bReceivedFileHeader = false;
        m_bReceivedEndTag = false;
		m_iVODContentLength = m_urlConnFile.getContentLength();
		m_iVODContentReceived = 0;
		m_iVODBufferReadPos = 0;
		try {
			while(true != m_isQuitFile)
			{
				if(null != m_bufInStrmFile)
				{
					int iRecievedSize;
					// Reads at most the free space minus 32 spare bytes. With 1000 bytes held that
					// is 1048576 - 1000 - 32 = 1047544 bytes.
					if(RECVBUFSIZE >= RECVBUFSIZE - m_recvedSizeFile - 32)
					{
						iRecievedSize = RECVBUFSIZE - m_recvedSizeFile - 32;
					}
					else
					{
						iRecievedSize = RECVBUFSIZE;
					}
					iReturn = m_bufInStrmFile.read(m_abtRecvBufFile, m_recvedSizeFile, iRecievedSize);
					if(iReturn > 0)
					{
						m_recvedSizeFile += iReturn;
					}
					// Nothing buffered and nothing read means the stream ended before any data, so
					// the loop stops.
					if(m_recvedSizeFile <= 0)
					{
						break;
					}
					if(true != procMinFile())
					{
                        // Once the stream is at its end and no complete fragment remains, the file
                        // is marked fully received. requestminuteFile then moves on to the next
                        // minute.
                        if(iReturn < 0)
                        {
                            m_iVODContentReceived = m_iVODContentLength;
                            break;
                        }
                        iCount++;
                        // After more than 1000 passes without a complete fragment the file is also
                        // marked as received, so that requestminuteFile moves on once this method
                        // returns.
                        if(1000 < iCount)
                        {
                            m_iVODContentReceived = m_iVODContentLength;
                        }
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            Log.d(TAG, "setQuit() - sleep exception");
                            e.printStackTrace();
                        }
                        continue;
                    }

                    // 1835295092 is the "mdat" box ID
                    while(1835295092 == m_stMdat.stHeader.dwBoxID && true != m_isQuitFile)
                    {
                        // A result of -1 is treated as no limit.
                        int channelFreeSpace = m_QueueDecodeVideo.GetGravityCount(0);
                        // a requested clear not applied yet would also wipe these frames: wait, as for a full queue
                        if((-1 != channelFreeSpace && 45 < channelFreeSpace) || m_QueueDecodeVideo.IsBufClearPending())
                        {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                Log.d(TAG, "setQuit() - sleep exception");
                                e.printStackTrace();
                            }
                            continue;
                        }
                        // Only track 1 is queued. Other tracks' mdat bytes are consumed below
                        // without being queued.
                        if(m_stTfhd.dwTrackID == 1)
                        {
                            // replace the NAL length prefix with an Annex-B start code
                            int NALsize = Mp4File.convertByteArrayToInt(m_abtRecvBufFile, m_iVODBufferReadPos + MP4_BOX.GetSizeOf());
                            m_abtRecvBufFile[m_iVODBufferReadPos + MP4_BOX.GetSizeOf() + 0] = 0x00;
                            m_abtRecvBufFile[m_iVODBufferReadPos + MP4_BOX.GetSizeOf() + 1] = 0x00;
                            m_abtRecvBufFile[m_iVODBufferReadPos + MP4_BOX.GetSizeOf() + 2] = 0x00;
                            m_abtRecvBufFile[m_iVODBufferReadPos + MP4_BOX.GetSizeOf() + 3] = 0x01;
                            // A key frame has GOP position 0 and is queued with the SPS and PPS
                            // from avcC. Other frames pass zero lengths for them.
                            if(m_iGOPID == 0)
                            {
                                m_QueueDecodeVideo.setVideoBuf(m_abtQueueHeader, SIZE_MAIN_HEADER, m_stStsd_AvcC.aszSPSNal, 0, m_stStsd_AvcC.wSPSNalLength, m_stStsd_AvcC.aszPPSNal, 0, m_stStsd_AvcC.wPPSNalLength, m_abtRecvBufFile, m_iVODBufferReadPos + MP4_BOX.GetSizeOf(), m_stMdat.stHeader.dwBoxSize - MP4_BOX.GetSizeOf());
                            }
                            else
                            {
                                m_QueueDecodeVideo.setVideoBuf(m_abtQueueHeader, SIZE_MAIN_HEADER, m_stStsd_AvcC.aszSPSNal, 0, 0, m_stStsd_AvcC.aszPPSNal, 0, 0, m_abtRecvBufFile, m_iVODBufferReadPos + MP4_BOX.GetSizeOf(), m_stMdat.stHeader.dwBoxSize - MP4_BOX.GetSizeOf());
                            }
                        }
                        // Moves past the mdat and shifts the unread rest to the front of the
                        // buffer. For example, with 5000 bytes held and the mdat ending at 3000,
                        // 2000 bytes move to index 0, m_recvedSizeFile becomes 2000 and the cursor
                        // 0. Any moof and header bytes before the mdat are discarded too.
                        m_iVODBufferReadPos += m_stMdat.stHeader.dwBoxSize;
                        System.arraycopy(m_abtRecvBufFile, m_iVODBufferReadPos, m_abtRecvBufFile, 0, m_recvedSizeFile - m_iVODBufferReadPos);
                        m_recvedSizeFile -= m_iVODBufferReadPos;
                        m_iVODBufferReadPos = 0;
                        // Adds this fragment's moof and mdat sizes to the header sizes procMinFile
                        // already counted, so the total matches Content-Length when the last
                        // fragment has been consumed.
                        m_iVODContentReceived += m_stMoof.stHeader.dwBoxSize;
                        m_iVODContentReceived += m_stMdat.stHeader.dwBoxSize;
                        ClearStreamFileInfo(false);
                        // After reqPlaybackInfo zeroes m_llVODFirstImageTime, the first delivered
                        // frame records the wall clock and media time as the playback origin.
                        if(0 == m_llVODFirstImageTime)
                        {
                            m_llVODFirstSystemTime = System.currentTimeMillis();
                            m_llCurrentPlayTime = m_llReadImageTime;
                            m_llVODFirstImageTime = m_llReadImageTime;
                        }
                        iCount = 0;
                    }
                    // Equality with Content-Length, or a change of mode, ends this file.
                    if(m_iVODContentReceived == m_iVODContentLength || 2 != m_iConnectMode)
                    {
                        iReturn = -1;
                        break;
                    }
                    try {
                        Thread.sleep(0);
                    } catch (InterruptedException e) {
                        Log.d(TAG, "setQuit() - sleep exception");
                        e.printStackTrace();
                    }

                }
			}
		} catch (IOException e) {
			e.printStackTrace();
            // A read failure posts error 103 and still falls through to close the connection.
            Message msg = Message.obtain(m_handler_err, 10, 103, 0, this);
            m_handler_err.sendMessage(msg);
		}
		if(m_urlConnFile != null)
		{
			m_urlConnFile.disconnect();
			m_urlConnFile = null;
			m_bufInStrmFile = null;
		}
		return iReturn;
	}

    /**
     * If iRequestIndex is within the list, it starts a worker that downloads that minute and,
     * after a complete download, calls itself for the next index from that worker. Past the end of
     * the list it computes the start of the hour after the last entry. If that is before
     * m_lTimeStampLast it becomes the new goto and minutes request; otherwise it posts error 122
     * and sets ERR_ERROR.
     */
    protected void requestminuteFile(int iRequestIndex){
        if(m_ManagerMinInfos.GetCount() >= iRequestIndex + 1)
        {
            m_iRequestIndex = iRequestIndex;
            Runnable networkTask = new Runnable() {
                public void run() {
                    m_iSequence = 0;
                    m_iFPS = 0;
                    m_recvedSizeFile = 0;
                    m_abtRecvBufFile[m_recvedSizeFile] = 0;
                    // A new file needs all boxes cleared, because procMinFile skips the header
                    // stage only while m_bReceivedFileHeader is true and reparses moof or mdat
                    // only when their IDs are cleared.
                    ClearStreamFileInfo(true);
                    long requestedTime = reqMinFile(m_iRequestIndex);

                    while (!m_isQuitFile) {
                        // Stops when recvMinFile returns 0 or less, which happens at file end, on
                        // error, or on a mode change.
                        if (0 >= recvMinFile()) break;
                    }

                    // A download that received nothing, or stopped short, does not advance to the
                    // next minute.
                    if (m_iVODContentReceived != 0 && m_iVODContentReceived == m_iVODContentLength) {
                        requestminuteFile(m_iRequestIndex + 1);
                    }

                }
            };
            // Cleared before start so the worker's loop can run. reqPlaybackInfo sets it again to
            // stop the worker.
            m_isQuitFile = false;
            new Thread(networkTask).start();
        }
        else{
            if(m_ManagerMinInfos.GetCount() > 0)
            {
                ManagerMinuteInfo.SrcMinInfo info;
                long lNextTime = 0;
                Calendar calendar;

				info = m_ManagerMinInfos.GetInfo(m_ManagerMinInfos.GetCount() - 1);
				calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				calendar.set(info.m_iYear, info.m_iMonth - 1, info.m_iDay, info.m_iHour, 0, 0);
				// Adding an hour rolls the date as needed. An entry at hour 23 of day D gives hour
				// 0 of day D+1.
				calendar.add(Calendar.HOUR, 1);
				int iNextYear = calendar.get(Calendar.YEAR);
				int iNextMonth = calendar.get(Calendar.MONTH) + 1;
				int iNextDay = calendar.get(Calendar.DAY_OF_MONTH);
				int iNextHour = calendar.get(Calendar.HOUR_OF_DAY);
				int iNextMinute = calendar.get(Calendar.MINUTE);
				int iNextSecond = calendar.get(Calendar.SECOND);
				lNextTime = calendar.getTime().getTime();
				// The next hour is requested only while it starts before the end of recorded data.
				// ProcessVOD sees the new m_lRequestMinutesInfo and lists that hour.
				if (lNextTime < m_lTimeStampLast) {
					m_lTimeStampGoto = lNextTime;
					m_lRequestMinutesInfo = m_lTimeStampGoto;
				} else {
                    Message msg = Message.obtain(m_handler_err, 10, 122, 0, this);
                    m_handler_err.sendMessage(msg);
                    m_ConnectStatus = ERR_ERROR;
				}
			}
		}

	}

	private boolean isBoxInRange(int iOffset, int iBoxSize, int iLimit)
	{
		// Checks that a box starting at iOffset lies inside the limit and is at least a bare box
		// header. It is written as iBoxSize <= iLimit - iOffset so that iOffset + iBoxSize cannot
		// overflow. Example: offset 100, size 50, limit 140 gives 50 > 40, so false.
		return 0 <= iOffset && MP4_BOX.GetSizeOf() <= iBoxSize && iBoxSize <= iLimit - iOffset;
	}

	// box IDs are big-endian four-character codes (ftyp, moov, mvhd, trak, ...)
	protected boolean procMinFile()
	{
        // First stage: parse ftyp, then moov and the boxes nested in it. Containers are advanced
        // by their fixed struct size and variable boxes by their declared size, with each ID
        // checked. Any failure returns false and leaves the cursor unchanged, so the same bytes
        // are parsed again after more data arrives.
        if(false == m_bReceivedFileHeader) {
            int iSrvBufferAvailableSize;
            iSrvBufferAvailableSize = m_recvedSizeFile - m_iVODBufferReadPos;
            // Waits until at least the fixed ftyp and moov headers are buffered.
            if (MP4_BOX_FTYP.GetSizeOf() + MP4_BOX_MOOV.GetSizeOf() <= iSrvBufferAvailableSize) {
                int offset = m_iVODBufferReadPos;
                m_stFTYP.ParsingFrom(offset, m_abtRecvBufFile);
                if (1718909296 != m_stFTYP.stHeader.dwBoxID)
                    return false;
                offset += MP4_BOX_FTYP.GetSizeOf();
                m_stMoov.ParsingFrom(offset, m_abtRecvBufFile);
                if (1836019574 != m_stMoov.stHeader.dwBoxID)
                    return false;
                if (MP4_BOX_FTYP.GetSizeOf() > m_stFTYP.stHeader.dwBoxSize || MP4_BOX_MOOV.GetSizeOf() > m_stMoov.stHeader.dwBoxSize)
                    return false;
                // The whole ftyp and moov must be buffered. The subtraction avoids overflow. With
                // 2000 bytes available, ftyp 32 and moov 3000, 3000 > 1968 gives false, and the
                // parse waits for more data.
                if (m_stFTYP.stHeader.dwBoxSize > iSrvBufferAvailableSize || m_stMoov.stHeader.dwBoxSize > iSrvBufferAvailableSize - m_stFTYP.stHeader.dwBoxSize)
                    return false;
                // End of moov. The nested size checks below use it as their limit.
                int iHeaderEnd = m_iVODBufferReadPos + m_stFTYP.stHeader.dwBoxSize + m_stMoov.stHeader.dwBoxSize;
                offset += MP4_BOX_MOOV.GetSizeOf();
                m_stMvhd1.ParsingFrom(offset, m_abtRecvBufFile);
                if (1836476516 != m_stMvhd1.stHeader.dwBoxID)
                    return false;
                offset += MP4_BOX_MVHD_V1.GetSizeOf();
                m_stTrack.ParsingFrom(offset, m_abtRecvBufFile);
                if (1953653099 != m_stTrack.stHeader.dwBoxID)
                    return false;
                // trak is advanced only by a plain box header because its children follow
                // directly.
                offset += MP4_BOX.GetSizeOf();
                m_stTkhd1.ParsingFrom(offset, m_abtRecvBufFile);
                if (1953196132 != m_stTkhd1.stHeader.dwBoxID)
                    return false;
                offset += MP4_BOX_TKHD_V1.GetSizeOf();
                m_stMdia.ParsingFrom(offset, m_abtRecvBufFile);
                if (1835297121 != m_stMdia.stHeader.dwBoxID)
                    return false;
                offset += MP4_BOX_MDIA.GetSizeOf();
                m_stMdhd1.ParsingFrom(offset, m_abtRecvBufFile);
                if (1835296868 != m_stMdhd1.stHeader.dwBoxID)
                    return false;
                offset += MP4_BOX_MDHD_V1.GetSizeOf();
                m_stHdlr.ParsingFrom(offset, m_abtRecvBufFile);
                if (1751411826 != m_stHdlr.stHeader.dwBoxID)
                    return false;
                // hdlr has variable length, so it is range-checked and skipped by its declared
                // size.
                if (!isBoxInRange(offset, m_stHdlr.stHeader.dwBoxSize, iHeaderEnd))
                    return false;
                offset += m_stHdlr.stHeader.dwBoxSize;
                m_stMinf.ParsingFrom(offset, m_abtRecvBufFile);
                if (1835626086 != m_stMinf.stHeader.dwBoxID)
                    return false;
                offset += MP4_BOX_MINF.GetSizeOf();
                m_stVmhd1.ParsingFrom(offset, m_abtRecvBufFile);
                if (1986881636 != m_stVmhd1.stHeader.dwBoxID)
                    return false;
                offset += MP4_BOX_VMHD_V1.GetSizeOf();
                m_stDinf.ParsingFrom(offset, m_abtRecvBufFile);
                if (1684631142 != m_stDinf.stHeader.dwBoxID)
                    return false;
                offset += MP4_BOX_DINF.GetSizeOf();
                m_stDref.ParsingFrom(offset, m_abtRecvBufFile);
                if (1685218662 != m_stDref.stHeader.dwBoxID)
                    return false;
                offset += MP4_BOX_DREF_V1.GetSizeOf();
                m_stStbl.ParsingFrom(offset, m_abtRecvBufFile);
                if (1937007212 != m_stStbl.stHeader.dwBoxID)
                    return false;
                offset += MP4_BOX_STBL.GetSizeOf();
                m_stStsd.ParsingFrom(offset, m_abtRecvBufFile);
                if (1937011556 != m_stStsd.stHeader.dwBoxID)
                    return false;
                if (!isBoxInRange(offset, m_stStsd.stHeader.dwBoxSize, iHeaderEnd))
                    return false;
                // The avc1 sample entry follows the fixed part of stsd.
                m_stStsd_Avc1.ParsingFrom(offset + MP4_BOX_STSD.GetSizeOf(), m_abtRecvBufFile);
                if (1635148593 != m_stStsd_Avc1.stHeader.dwBoxID)
                    return false;
                // avcC is parsed only when stsd's declared size is larger than avc1's fixed size.
                // Otherwise the SPS and PPS keep whatever m_stStsd_AvcC holds.
                if (offset + MP4_BOX_STSD.GetSizeOf() + MP4_BOX_AVC1.GetSizeOf() < offset + MP4_BOX_STSD.GetSizeOf() + m_stStsd.stHeader.dwBoxSize) {
                    m_stStsd_AvcC.ParsingFrom(offset + MP4_BOX_STSD.GetSizeOf() + MP4_BOX_AVC1.GetSizeOf(), m_abtRecvBufFile);
                    if (1635148611 != m_stStsd_AvcC.stHeader.dwBoxID)
                        return false;
                }
                offset += m_stStsd.stHeader.dwBoxSize;
                m_stStts.ParsingFrom(offset, m_abtRecvBufFile);
                if (1937011827 != m_stStts.stHeader.dwBoxID)
                    return false;
                if (!isBoxInRange(offset, m_stStts.stHeader.dwBoxSize, iHeaderEnd))
                    return false;
                offset += m_stStts.stHeader.dwBoxSize;
                m_stStsc.ParsingFrom(offset, m_abtRecvBufFile);
                if (1937011555 != m_stStsc.stHeader.dwBoxID)
                    return false;
                if (!isBoxInRange(offset, m_stStsc.stHeader.dwBoxSize, iHeaderEnd))
                    return false;
                offset += m_stStsc.stHeader.dwBoxSize;
                m_stStsz.ParsingFrom(offset, m_abtRecvBufFile);
                if (1937011578 != m_stStsz.stHeader.dwBoxID)
                    return false;
                if (!isBoxInRange(offset, m_stStsz.stHeader.dwBoxSize, iHeaderEnd))
                    return false;
                offset += m_stStsz.stHeader.dwBoxSize;
                m_stStco.ParsingFrom(offset, m_abtRecvBufFile);
                if (1937007471 != m_stStco.stHeader.dwBoxID)
                    return false;
                if (!isBoxInRange(offset, m_stStco.stHeader.dwBoxSize, iHeaderEnd))
                    return false;
                offset += m_stStco.stHeader.dwBoxSize;
                MP4_BOX stTemp;
                stTemp = new MP4_BOX();
                stTemp.ParsingFrom(offset, m_abtRecvBufFile);
                // If another trak follows stco, it is skipped whole. In either case the next box's
                // ID and size are copied into m_stMvex without checking them against a fixed ID.
                if (1953653099 == stTemp.dwBoxID)
                {
                    if (!isBoxInRange(offset, stTemp.dwBoxSize, iHeaderEnd))
                        return false;
                    offset += stTemp.dwBoxSize;
                    stTemp.ParsingFrom(offset, m_abtRecvBufFile);
                    m_stMvex.stHeader.dwBoxID = stTemp.dwBoxID;
                    m_stMvex.stHeader.dwBoxSize = stTemp.dwBoxSize;
                } else {
                    m_stMvex.stHeader.dwBoxID = stTemp.dwBoxID;
                    m_stMvex.stHeader.dwBoxSize = stTemp.dwBoxSize;
                }
                if (!isBoxInRange(offset, m_stMvex.stHeader.dwBoxSize, iHeaderEnd))
                    return false;
                // The cursor moves to the end of the box taken as mvex, where the first fragment
                // is expected. The received count starts at the ftyp and moov sizes.
                m_iVODBufferReadPos = offset + m_stMvex.stHeader.dwBoxSize;
                m_bReceivedFileHeader = true;
                m_iVODContentReceived = m_stFTYP.stHeader.dwBoxSize + m_stMoov.stHeader.dwBoxSize;
            }
        }
        if(true == m_bReceivedFileHeader)
        {
            int iSrvBufferAvailableSize;
            iSrvBufferAvailableSize = m_recvedSizeFile - m_iVODBufferReadPos;
            if(MP4_BOX_MOOF.GetSizeOf() > iSrvBufferAvailableSize)
                return false;
            int offset = m_iVODBufferReadPos;

            // moof is parsed only if the struct does not already hold a moof ID. When a previous
            // call parsed the moof but its mdat was not fully buffered, parsing resumes at the
            // mdat.
            if (1836019558 != m_stMoof.stHeader.dwBoxID) {
                int NalSize = Mp4File.convertByteArrayToInt(m_abtRecvBufFile, offset);
                iSrvBufferAvailableSize = m_recvedSizeFile - offset;
                // The moof must be at least a box header and fully buffered before it is parsed.
                if (MP4_BOX.GetSizeOf() > NalSize || NalSize > iSrvBufferAvailableSize)
                    return false;
                int iMoofEnd = offset + NalSize;
                m_stMoof.ParsingFrom(offset, m_abtRecvBufFile);
                if (1836019558 != m_stMoof.stHeader.dwBoxID)
                    return false;
                offset += MP4_BOX.GetSizeOf();
                m_stMfhd.ParsingFrom(offset, m_abtRecvBufFile);
                if (1835427940 != m_stMfhd.stHeader.dwBoxID)
                    return false;
                offset += MP4_BOX_MFHD.GetSizeOf();
                m_stTraf.ParsingFrom(offset, m_abtRecvBufFile);
                if (1953653094 != m_stTraf.stHeader.dwBoxID)
                    return false;
                offset += MP4_BOX.GetSizeOf();
                m_stTfhd.ParsingFrom(offset, m_abtRecvBufFile);
                if (1952868452 != m_stTfhd.stHeader.dwBoxID)
                    return false;
                offset += MP4_BOX_TFHD.GetSizeOf();
                m_stTrun.ParsingFrom(offset, m_abtRecvBufFile);
                if (1953658222 != m_stTrun.stHeader.dwBoxID)
                    return false;
                offset += MP4_BOX_TRUN.GetSizeOf();
                // With flag bit 0x04 set, a 4-byte field after the fixed trun part is skipped. The
                // same bit marks the fragment as a key frame further down.
                if ((m_stTrun.btFlag & 0x04) > 0)
                    offset += 4;
                // With bit 0x100 set, each sample's duration is read. Only the last one stays in
                // dwSampleDuration, and reads stop at the moof end.
                for (int i = 0; i < m_stTrun.dwSampleCount && offset + 4 <= iMoofEnd; i++) {
                    if ((m_stTrun.btFlag & 0x100) > 0) {
                        m_stTrun.dwSampleDuration = Mp4File.convertByteArrayToInt(m_abtRecvBufFile, offset);
                        offset += 4;
                    }
                    if ((m_stTrun.btFlag & 0x100) > 0) {
                        offset += 4;
                    }
                }
                // The cursor moves by moof's declared size to the mdat, however far the sample
                // loop got.
                m_iVODBufferReadPos += NalSize;
            }
            if (1835295092 != m_stMdat.stHeader.dwBoxID) {
                int DataSize = Mp4File.convertByteArrayToInt(m_abtRecvBufFile, m_iVODBufferReadPos);
                iSrvBufferAvailableSize = m_recvedSizeFile - m_iVODBufferReadPos;
                // The whole mdat must be buffered. With an mdat of 40000 bytes and 30000 available
                // this returns false, the moof stays parsed, and the next call resumes here.
                if (MP4_BOX.GetSizeOf() > DataSize || DataSize > iSrvBufferAvailableSize)
                    return false;
                m_stMdat.ParsingFrom(m_iVODBufferReadPos, m_abtRecvBufFile);
                if (1835295092 != m_stMdat.stHeader.dwBoxID)
                    return false;

                // Track-2 fragments are counted, and true is returned without building a header.
                // The caller consumes their bytes without queueing them.
                if (2 == m_stTfhd.dwTrackID) {
                    m_iSequence++;
                    return true;
                }

                if (1 == m_stTfhd.dwTrackID) {
                    if ((m_stTrun.btFlag & 0x04) > 0) {
                        m_iIOPID++;
                        m_iGOPID = 0;
                    } else {
                        m_iGOPID++;
                    }
                    int iReceivedImageTime;
                    // Frame index within the file: the mfhd sequence number minus the track-2
                    // fragments seen so far.
                    iReceivedImageTime = m_stMfhd.dwSequence - m_iSequence;

                    if (0 != m_llVODFirstFileTime) {
                        // Frame rate is derived once per file, for example 90000 / 3000 = 30. A
                        // frame whose index is a multiple of it snaps to file start plus index /
                        // fps seconds; other frames add 999 / fps ms. At 30 fps, index 60 gives
                        // file start + 2000 ms and index 61 adds 33 ms.
                        if (0 == m_iFPS && 0 < m_stTrun.dwSampleDuration)
                            m_iFPS = m_stMdhd1.dwTimeScale / m_stTrun.dwSampleDuration;
                        if (0 < m_iFPS) {
                            if (0 == iReceivedImageTime % m_iFPS)
                                m_llReadImageTime = m_llVODFirstFileTime + (iReceivedImageTime / m_iFPS) * 1000;
                            else
                                m_llReadImageTime += 999 / m_iFPS;
                        }
                    }

                    if (null == m_abtQueueHeader) {
                        m_abtQueueHeader = new byte[SIZE_MAIN_HEADER];
                    }
                    if (null == m_QueueDecodeVideo) {
                        m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 16 * 1024 * 1024, 10, 0);
                    } else {
                        // avc1 content means H.264, so the queue codec is forced to it.
                        if (m_QueueDecodeVideo.GetCodecType(0) != CodecType.STRM_H264.ordinal()) {
                            m_QueueDecodeVideo.SetCodecType(0, CodecType.STRM_H264.ordinal());
                        }
                    }

                    // The header time comes from the computed media time, not from the wall clock
                    // as in live mode.
                    long lnow = m_llReadImageTime;
                    int iTimestamp = (int) (lnow / 1000);
                    int iMilitime = (int) (lnow % 1000);
                    Log.d(TAG, "m_llReadImageTime = " + iTimestamp + " MSec = " + iMilitime + " m_iGOPID = " + m_iGOPID);

                    m_abtQueueHeader[0] = 0;
                    m_abtQueueHeader[1] = 2;
                    m_abtQueueHeader[2] = (byte) CodecType.STRM_H264.ordinal();
                    m_abtQueueHeader[3] = (byte) m_iGOPID;
                    m_abtQueueHeader[4] = (byte) VOPType.VOP_TYPE_P.ordinal();
                    if (0 == m_iGOPID) {
                        m_abtQueueHeader[4] = (byte) VOPType.VOP_TYPE_I.ordinal();
                    }
                    // On this path bytes 5 to 8 carry width and height, where the live paths put
                    // size and seconds.
                    m_abtQueueHeader[5] = (byte) ((m_stStsd_Avc1.wWidth >> 8) & 0xff);
                    m_abtQueueHeader[6] = (byte) (m_stStsd_Avc1.wWidth & 0xff);
                    m_abtQueueHeader[7] = (byte) ((m_stStsd_Avc1.wHeight >> 8) & 0xff);
                    m_abtQueueHeader[8] = (byte) (m_stStsd_Avc1.wHeight & 0xff);
                    m_abtQueueHeader[9] = (byte) ((iTimestamp >> 24) & 0xff);
                    m_abtQueueHeader[10] = (byte) ((iTimestamp >> 16) & 0xff);
                    m_abtQueueHeader[11] = (byte) ((iTimestamp >> 8) & 0xff);
                    m_abtQueueHeader[12] = (byte) (iTimestamp & 0xff);
                    m_abtQueueHeader[13] = (byte) ((iMilitime >> 8) & 0xff);
                    m_abtQueueHeader[14] = (byte) (iMilitime & 0xff);

                    m_abtQueueHeader[15] = (byte) m_ipbDir;
                    m_abtQueueHeader[16] = (byte) m_ipbSpeed;
                    m_abtQueueHeader[17] = 1;

                    // Byte 25 is 1 here and 0 on both live paths.
                    m_abtQueueHeader[25] = 1;
                }
                // A fragment for a track other than 1 or 2 also returns true, without the header
                // being updated.
                return true;
            }
        }
        return false;
	}

	/**
	 * Called by run() as it exits. Setting ERR_QUITCONN releases setQuit, which polls for it.
	 * Audio is stopped first and the decode queue is shut down and dropped.
	 */
	public void closeNetThrd() {
		quitAudioOut();
		m_ConnectStatus = ERR_QUITCONN;
		if(null != m_QueueDecodeVideo) {
			m_QueueDecodeVideo.VideoQueueQuit();
			m_QueueDecodeVideo = null;
		}
		if(null != m_srcCalMng)
		{
			m_srcCalMng.quit();
			m_srcCalMng = null;

		}
	}

	@Override
	public void setQuit() {
		Log.d(TAG, "setQuit()");
		m_isQuit = true;
		// wait until the thread has finished closeNetThrd()
		while (ERR_QUITCONN != m_ConnectStatus) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.d(TAG, "setQuit() - sleep exception");
				e.printStackTrace();
			}
		}
		if(null != m_srcCalMng)
		{
			m_srcCalMng.quit();
			m_srcCalMng = null;

		}
	}

	// parsing device information
	protected void procConn() {
	    // Parses the device-information JSON under "system information". A non-empty "mac" sets
	    // one channel and the two RTSP prefixes. When m_iMaxCnt is nonzero it fills the MAC,
	    // channel names and masks, sets ERR_NONE and tells the main handler, with the current mode
	    // as argument.
	    String strMac = "";
	    m_iStreamCnt = 0;
		String strOut = new String("");
        try {
			strOut = new String(m_abtRecvBuf, 0, m_recvedSize, "UTF8");
		} catch (UnsupportedEncodingException e) {

		}

		Log.d(TAG, "procConn() \n" + strOut);
		try {
			JSONObject root = new JSONObject(strOut);
			JSONObject Systeminformation = root.getJSONObject("system information");
			strMac = Systeminformation.getString("mac");
			String strVersion = Systeminformation.getString("version");

			if (strMac.length() > 0) {
				m_iMaxCnt = MAX_CH_CNT;
                m_astrStreamPrefix[0] = new String("stream1");
                m_astrStreamPrefix[1] = new String("stream2");
			}
		}
		catch (JSONException e)
        {
			e.printStackTrace();
        }
        if (0 != m_iMaxCnt) {
            // A 17-character MAC is read as six hex pairs at offsets 0, 3, 6, 9, 12 and 15,
            // skipping the separators.
            if (17 == strMac.length()) {
                m_abtMacAddr[0] = (byte) Integer.parseUnsignedInt(strMac.substring(0, 2), 16);
                m_abtMacAddr[1] = (byte) Integer.parseUnsignedInt(strMac.substring(3, 5), 16);
                m_abtMacAddr[2] = (byte) Integer.parseUnsignedInt(strMac.substring(6, 8), 16);
                m_abtMacAddr[3] = (byte) Integer.parseUnsignedInt(strMac.substring(9, 11), 16);
                m_abtMacAddr[4] = (byte) Integer.parseUnsignedInt(strMac.substring(12, 14), 16);
                m_abtMacAddr[5] = (byte) Integer.parseUnsignedInt(strMac.substring(15, 17), 16);
            }
            for (int i = 0; i < m_iMaxCnt; i++) {
                m_astrCameraName[i] = new String("CH " + String.valueOf(i + 1));
            }
            int iVideoMask = 0x00;
            // Sets one bit per channel, so one channel gives mask 0x01 and four would give 0x0F.
            for (int i = 0; i < m_iMaxCnt; i++) {
                iVideoMask |= 0x01 << i;
            }
            m_lVideoSigMsk = iVideoMask;
            m_lProtectSigMsk = 0x00;

            m_ConnectStatus = ERR_NONE;
            m_dwPermissionUser = 0x02;
            // After these lines the permission value is 0x08 | 0x20 = 0x28.
            m_dwPermissionUser = 0x08;
            m_dwPermissionUser |= 0x20;

            m_NetworkManager.setDispTime(0, 0, 0, 0, 0, 0);


            Message msg = Message.obtain(m_handler, 10, 1, m_iConnectMode, this);
            m_handler.sendMessage(msg);
        }
    }

    @Override
	public String getAddressMac() {
		String strAddress;
        // Masking with 0xff turns negative bytes into 0 to 255, so a byte of -1 prints as FF, not
        // as a sign-extended value.
        int iMacByte[] = new int[6];
        iMacByte[0] = (m_abtMacAddr[0] & 0xff);
        iMacByte[1] = (m_abtMacAddr[1] & 0xff);
        iMacByte[2] = (m_abtMacAddr[2] & 0xff);
        iMacByte[3] = (m_abtMacAddr[3] & 0xff);
        iMacByte[4] = (m_abtMacAddr[4] & 0xff);
        iMacByte[5] = (m_abtMacAddr[5] & 0xff);

        strAddress = String.format("%02X:%02X:%02X:%02X:%02X:%02X", iMacByte[0], iMacByte[1], iMacByte[2], iMacByte[3], iMacByte[4], iMacByte[5]);
		return strAddress;
	}

	@Override
	public int PopOne(int iConnectMode, int iOrientation, int iQuardMode, int iPage) {
        int iReturn = 0;

        if(null != m_QueueDecodeVideo)
        {
            // The display settings are stored before popping because the hardware path in
            // procStreamVideo passes them to the native decoder. Without a queue nothing is stored
            // and 0 is returned.
            m_iConnectMode = iConnectMode;
            m_iOrientation = iOrientation;
            m_iQuardMode = iQuardMode;
            m_iPage = iPage;

            iReturn = m_QueueDecodeVideo.PopOne(iConnectMode, iOrientation, iQuardMode, iPage, m_iMaxCnt, m_ipbDir, m_ipbSpeed);
        }

        return iReturn;
	}

	@Override
	public int getPlaySpeed() {
		int iReturn = 0;
		// Reports 0 outside playback or while the command is 5. Speed is capped at 3 and mapped 1,
		// 2, 3 to 1, 2, 4, then negated for commands 6 and 10. For example, m_ipbSpeed 5 is capped
		// to 3 and gives 4, or -4 with command 6.
		if(m_isPlayBack && m_pbCmd != 5) {
			int iSpeed = 0;
			if(MARKIN_PLAY_SPEED_MAX >= m_ipbSpeed)
				iSpeed = m_ipbSpeed;
			else
				iSpeed = MARKIN_PLAY_SPEED_MAX;
			switch (iSpeed) {
				case 1:
					iReturn = 1;
					break;
				case 2:
					iReturn = 2;
					break;
				case 3:
					iReturn = 4;
					break;
				case 4:
					iReturn = 8;
					break;
				default:
					iReturn = iSpeed;
					break;
			}
			if(6 == m_pbCmd || 10 == m_pbCmd)
				iReturn = -1 * iReturn;
		}
    	return iReturn;
	}

	@Override
	public String getPlaySpeedString() {
		String strReturn = "";
		// Returns "" outside playback or while the command is 5, "Max" or "-Max" at the top speed,
		// and otherwise the mapped number. For example, speed 2 with command 10 gives "-2".
		if(m_isPlayBack && m_pbCmd != 5) {
			int iSpeed = 0;
			if(MARKIN_PLAY_SPEED_MAX >= m_ipbSpeed)
				iSpeed = m_ipbSpeed;
			else
				iSpeed = MARKIN_PLAY_SPEED_MAX;
			switch (iSpeed) {
				case 1:
					iSpeed = 1;
					break;
				case 2:
					iSpeed = 2;
					break;
				case 3:
					iSpeed = 4;
					break;
				case 4:
					iSpeed = 8;
					break;
			}
			if(6 == m_pbCmd || 10 == m_pbCmd)
				iSpeed = -1 * iSpeed;
			if(MARKIN_PLAY_SPEED_MAX == m_ipbSpeed)
			{
				if(6 == m_pbCmd || 10 == m_pbCmd)
					strReturn = "-Max";
				else
					strReturn = "Max";
			}
			else
			{
				strReturn = Integer.toString(iSpeed);
			}
		}
    	return strReturn;
	}

    @Override
    public void stopVideo() {
	    if(null != m_QueueDecodeVideo)
        {
            // Only requests the clear. recvMinFile waits while the request is pending so that
            // newly queued frames are not wiped.
            m_QueueDecodeVideo.RequestBufClear();
        }
    }

    @Override
    public void reqVideo(long lcameramask,boolean isPlayBack)
    {
        // Switching between live and playback changes m_iConnectMode, so run() leaves the current
        // Process method on its next check. The old channel mask is dropped.
        if (m_isPlayBack != isPlayBack) {
            m_isPlayBack = isPlayBack;
            m_lVideoChMsk = 0x00;
            if(!m_isPlayBack)
                m_iConnectMode = 1;
            else
                m_iConnectMode = 2;
        }

        if(null != m_QueueDecodeVideo)
        {
            m_QueueDecodeVideo.RequestBufClear();
        }

        if (false == m_isPlayBack) {
            // Channels without signal or with protection are removed. For example, mask 0x3 with
            // signal mask 0x1 and no protection gives 0x1.
            lcameramask = (int) (lcameramask & m_lVideoSigMsk);
            lcameramask = lcameramask & (~(int) m_lProtectSigMsk);
            boolean bStrmtype = false;

            int iStrm = m_NetworkManager.m_iStrmMode;

            // Manager stream mode 1 selects the sub stream and 2 the main stream. Any other value
            // leaves bStrmtype false.
            if(iStrm == 1){
                bStrmtype = false;
            }
            else if(iStrm == 2){
                bStrmtype = true;
            }

            if ((m_lVideoChMsk != lcameramask) ||(m_bIsMainStream != bStrmtype))
            {
                m_bIsMainStream = bStrmtype;
                reqLiveStream(m_bIsMainStream, (int) lcameramask, (int) m_lAudioChMsk);
            }
            m_lVideoChMsk = lcameramask;
        } else {
            lcameramask = (int) (lcameramask & m_lVideoSigMsk);
            lcameramask = lcameramask & (~(int) m_lProtectSigMsk);
            // Speed is saved and restored around stopVideo and reqSrcVideo so a channel change
            // does not reset it.
            int iTempSpeed = m_ipbSpeed;
            stopVideo();
            reqSrcVideo((int) lcameramask);
            m_ipbSpeed = iTempSpeed;
            m_lVideoChMsk = lcameramask;
        }
    }
    private void reqSrcVideo(int iVideoMsk)
    {
    }

	@Override
	public void setPtzCmd(int ch, int ptzCmd, int pam) {
		PTZCommand msg;
		msg = new PTZCommand( ch,  ptzCmd,  pam);
		// Appended from the caller's thread and sent later by ProcessLive through sendPtzCommand.
		m_ListPTZCommand.add(msg);
	}
	@Override
	public void setPtzPrstCmd(int ch, int ptzCmd, boolean gotoPtr){

	}


	protected void sendPtzCommand(){
		// Sends the oldest queued PTZ command. Commands 0 to 3 start zoom or focus and remember
		// it; 8 sends a zero for the axis last started. Any other command sends an empty body. It
		// waits up to 300 × 100 ms = 30 s for a reply, which stalls the live loop meanwhile.
		String strOut = "";
		String strPtzCmdPath = new String("/api/ptz/continuous");
		PTZCommand strTemp = null;
		strTemp = m_ListPTZCommand.get(0);
		switch(strTemp.GetCmd()){
		case 0:
			m_CmdPTZ = strTemp.GetCmd();
			strOut = "{\r\n    \"ptz data\":\r\n    {\r\n        \"zoom\":100\r\n    }\r\n}";
			break;
		case 1:
			m_CmdPTZ = strTemp.GetCmd();
			strOut = "{\r\n    \"ptz data\":\r\n    {\r\n        \"zoom\":-100\r\n    }\r\n}";
			break;
		case 2:
			m_CmdPTZ = strTemp.GetCmd();
			strOut = "{\r\n    \"ptz data\":\r\n    {\r\n        \"focus\":-100\r\n    }\r\n}";
			break;
		case 3:
			m_CmdPTZ = strTemp.GetCmd();
			strOut = "{\r\n    \"ptz data\":\r\n    {\r\n        \"focus\":100\r\n    }\r\n}";
			break;
		case 8:
			// release: stop whichever movement was running
			int iOldCmd = m_CmdPTZ;
			m_CmdPTZ = -1;
			switch(iOldCmd){
			case 0:
			case 1:
				strOut = "{\r\n    \"ptz data\":\r\n    {\r\n        \"zoom\":0\r\n    }\r\n}";
				break;
			case 2:
			case 3:
				strOut = "{\r\n    \"ptz data\":\r\n    {\r\n        \"focus\":0\r\n    }\r\n}";
				break;
			}
			break;
		}
		try {
			String strUrl = new String(String.format("http://%s:%s%s", m_strAddr, m_strPortHttp, strPtzCmdPath));
			SendCgi cgi = new SendCgi(strUrl);
			cgi.SetAuth(m_strUserId, m_strUserPw);
			cgi.SetCommand(strOut);
			cgi.start();
			int iTimeOut = 0;
			while (!cgi.getIsRecvSed())
			{
				if(++iTimeOut > 300) break;
				try {
					Thread.sleep(100);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The command is removed only after the send attempt. On MalformedURLException it
			// stays queued and is sent again on the next pass.
			m_ListPTZCommand.remove(0);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	protected void reqLiveStream(boolean bIsMainStream, int iVideoChannelMask, int iAudioChannelMask) {
	}

	@Override
	public void setAudioOn(boolean isMute) {
		if(isMute != m_isAudioOn)
		{
            // A change clears both video and audio buffers so that queued data from before the
            // change is dropped.
            m_isAudioOn = isMute;
            if(null != m_QueueDecodeVideo)
                m_QueueDecodeVideo.RequestBufClear();
            if(null != m_ThreadDecAudio)
                m_ThreadDecAudio.RequestBufClear();

            m_isAudioOn = isMute;
		}
	}

	@Override
	public void reqAudio(long lAudioChannelMask, boolean isPlayBack)
	{
        if (m_isPlayBack != isPlayBack)
        {
            m_isPlayBack = isPlayBack;
            m_lAudioChMsk = 0x00;
        }

        // Picks the lowest set bit among the first MAX_CH_CNT channels, or -1 if none is set. With
        // one channel, mask 0x2 gives -1, and procStreamAudio then plays nothing.
        m_btAudioCh = -1;
        for (int i=0; i<MAX_CH_CNT; i++)
        {
            if (0x00 != (lAudioChannelMask & (0x01 << i)))
            {
                m_btAudioCh = (byte) i;
                break;
            }
        }
        if (false == m_isPlayBack)
        {
            if(m_lAudioChMsk != lAudioChannelMask)
            {
                reqLiveStream(m_bIsMainStream, (int) m_lVideoChMsk, (int) lAudioChannelMask);
            }
        }

        m_lAudioChMsk = lAudioChannelMask;

	}

	@Override
	public void reqSrcCmd(int iCmd)
	{
        int iTempSpeed = m_ipbSpeed;
        // 5 stops: direction 0, speed 1, display cleared. 9 raises speed by one up to 3, but only
        // when the previous command was 9 or 4. 4 plays at speed 1. For example, 4 then 9, 9, 9
        // gives speeds 1, 2, 3, 3. Other commands keep the speed.
        switch (iCmd)
        {
            case 5:
                m_ipbDir = 0;
                m_NetworkManager.setDispTime(0, 0, 0, 0, 0, 0);
                iTempSpeed = 1;
                break;
            case 9:
                if (9 == m_pbCmd || 4 == m_pbCmd)
                {
                    if (MARKIN_PLAY_SPEED_MAX > m_ipbSpeed)
                        iTempSpeed = m_ipbSpeed + 1;
                }
                m_ipbDir = 1;
                break;
            case 4:
                m_ipbDir = 1;
                iTempSpeed = 1;
                break;
        }
        m_ipbSpeed = iTempSpeed;
        m_pbCmd = iCmd;
	}
	@Override
	public void setPlaybackTime(int iYear, int iMonth, int iDay, int iHour, int iMin)
	{
        // Interprets the date and time as UTC and stores whole seconds as the goto time.
        // ProcessVOD polls that value, and mode 2 moves run() into playback.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(iYear, iMonth - 1, iDay, iHour, iMin, 0);
        long gotoTime = calendar.getTime().getTime();
        m_lTimeStampGoto = (gotoTime / 1000) * 1000;
        m_pbCmd = 4;
        m_ipbDir = 1;
        m_ipbSpeed = 1;
        m_iConnectMode = 2;
        Log.d(TAG, "setPlaybackTime " + iYear + " " + iMonth + " " + iDay + " " + iHour + " " + iMin + " " + m_lTimeStampGoto);

	}

	// constructor
	public ThreadNetworkMarkIn(Handler hMain, Handler hError, ManagerNetwork dvrLive, boolean isPlayBack, int iDeviceSeries) {
		// Copies address, ports and credentials from the network manager and starts in live mode
		// unless isPlayBack is set. The three receive buffers are allocated here, so the recv*
		// methods and reqMinFile need no null checks.
		m_ManagerJNI = null;
		m_iRecvImageTime = 0;
		m_iRecvFPS = 0;
        m_iDeviceSeries = iDeviceSeries;
		m_isQuit = false;
        m_isQuitFile = false;
		m_handler = hMain;
        m_handler_err = hError;
		m_NetworkManager = dvrLive;
        m_strUserId = m_NetworkManager.m_strUserId;
        m_strUserPw = m_NetworkManager.m_strUserPw;

		m_bReceivedFileHeader = false;
		m_bReceivedEndTag = false;
		m_iVODContentLength = 0;
		m_iVODContentReceived = 0;
		m_iVODBufferReadPos = 0;
		m_iFPS = 0;
		m_iSequence = 0;
        m_ListPTZCommand = new ArrayList<PTZCommand>();
        m_bIsMainStream = false;
        m_iVODDateStat = 0;
        switch (m_NetworkManager.m_iStrmMode){
            case 1:
                m_bIsMainStream = false;
                break;
            case 2:
                m_bIsMainStream = true;
                break;
        }
        m_ManagerMinInfos = null;
		m_strAddr = m_NetworkManager.m_strAddr;
		m_strPort = m_NetworkManager.m_strPort;
		m_strPortHttp = m_NetworkManager.m_strPortHttp;


        m_urlConn = null;
        m_urlConnPtz = null;
        m_astrStreamPrefix = new String[3];
        m_astrStreamCodec = new String[3];
        m_btAudioCh = -1;
        m_lTimeStampLast = 0;
        m_lRequestMinutesInfo = 0;
        m_lTimeStampGoto = 0;
        // Command 5 at start makes both play-speed getters report nothing until a playback command
        // arrives.
        m_pbCmd = 5;
        m_ipbDir = 1;
        m_ipbSpeed = 1;
        m_iIOPID = 0;
        m_iGOPID = 0;
        m_srcCalMng = null;
        m_iRequestYear = 0;
        m_iRequestMonth = 0;
        m_iConnectMode = 1;
        if(isPlayBack) m_iConnectMode = 2;

        m_abtRecvBuf = new byte[RECVBUFSIZE];
        m_recvedSize = 0;
        m_abtRecvBufPtz = new byte[RECVBUFSIZE];
        m_recvedSizePtz = 0;
        m_abtRecvBufFile = new byte[RECVBUFSIZE];
        m_recvedSizeFile = 0;
        m_ConnectStatus = ERR_NOTCONN;

        m_ManagerJNI = m_NetworkManager.m_dvrLive.m_ManagerJNI;
        m_abtMacAddr = new byte[6];
        m_strUri = "";
        m_strRealm = "";
        m_strNonce = "";
        m_strCNonce = "";
        m_strQop = "";
        m_strUriPtz = "";
        m_iNC = 0;
        m_iNCPTZ = 0;
        m_stFTYP = new MP4_BOX_FTYP();
        m_stMoov = new MP4_BOX_MOOV();
        m_stMvhd1 = new MP4_BOX_MVHD_V1();
        m_stTrack = new MP4_BOX_TRACK();
        m_stTkhd1 = new MP4_BOX_TKHD_V1();
        m_stMdia = new MP4_BOX_MDIA();
        m_stMdhd1 = new MP4_BOX_MDHD_V1();
        m_stHdlr = new MP4_BOX_HDLR();
        m_stMinf = new MP4_BOX_MINF();
        m_stVmhd1 = new MP4_BOX_VMHD_V1();
        m_stDinf = new MP4_BOX_DINF();
        m_stDref = new MP4_BOX_DREF_V1();
        m_stStbl = new MP4_BOX_STBL();
        m_stStsd = new MP4_BOX_STSD();
        m_stStsd_Avc1 = new MP4_BOX_AVC1();
        m_stStsd_AvcC = new MP4_BOX_AVCC();
        m_stStts = new MP4_BOX_STTS();
        m_stStsc = new MP4_BOX_STSC();
        m_stStsz = new MP4_BOX_STSZ();
        m_stStco = new MP4_BOX_STCO();
        m_stMvex = new MP4_BOX_MVEX();
        m_stMoof = new MP4_BOX_MOOF();
        m_stMfhd = new MP4_BOX_MFHD();
        m_stTraf = new MP4_BOX_TRAF();
        m_stTfhd = new MP4_BOX_TFHD();
        m_stTrun = new MP4_BOX_TRUN();
        m_stMdat = new MP4_BOX_MDAT();

    }

	@Override
	public void stopAudio() {
        // Turns audio off and clears the player's buffer. The player thread is left running.
        m_isAudioOn = false;

        if(null != m_ThreadDecAudio)
        {
            m_ThreadDecAudio.RequestBufClear();
        }
	}

	@Override
	public long getSrcMonthMask(int iYear, int iMonth) {
		// Returns 0 until reqPlaybackInfo has created the calendar data.
		if(null != m_srcCalMng) return m_srcCalMng.getMonthMsk(iYear, iMonth);
		else return 0;
	}

	@Override
	public void reqPlaybackInfo(int iYear, int iMonth) {
        // Zeroing the goto time and minutes request sends ProcessVOD back to waiting, and
        // m_isQuitFile stops any download worker. The counters are reset so the next file starts
        // fresh.
        m_iConnectMode = 2;
        m_lTimeStampGoto = 0;
        m_lRequestMinutesInfo = 0;
        m_isQuitFile = true;
        m_bReceivedFileHeader = false;
        m_bReceivedEndTag = false;
        m_iVODContentLength = 0;
        m_iVODContentReceived = 0;
        m_iVODBufferReadPos = 0;
        m_llVODFirstImageTime = 0;
        m_iFPS = 0;
        m_iSequence = 0;
        m_iVODDateStat = 0;
        if (null == m_srcCalMng) {
            m_srcCalMng = new ManagerCalendarData();
        } else {
            m_srcCalMng.clearDate();
        }
        m_iRequestYear = iYear;
        m_iRequestMonth = iMonth;
        // The worker shares m_abtRecvBuf, m_urlConn and the digest fields with the run() thread.
        // It clears the realm so the first ReqRecordeInfo collects a challenge and the second
        // sends credentials, then reads the date list into procPlaybackInfo.
        Runnable networkTask = new Runnable() {
            public void run() {
                if(0 != m_iRequestYear && 0 != m_iRequestMonth)
                {
                    m_strUri = "";
                    m_strRealm = "";
                    m_strNonce = "";
                    m_strCNonce = "";
                    m_strQop = "";
                    m_recvedSize = 0;
                    m_abtRecvBuf[m_recvedSize] = 0;
                    long requestedTime = ReqRecordeInfo();

                    if (!m_isQuit && 0 == requestedTime) {
                        requestedTime = ReqRecordeInfo();
                    }

                    while (!m_isQuit) {
                        if (0 >= recvPlaybackInfo()) break;
                    }

                    m_iRequestYear = 0;
                    m_iRequestMonth = 0;
                }
            }

        };
        Thread task = new Thread(networkTask);
        task.start();
        // Set again after start so the flag stays true while the date request runs.
        m_isQuitFile = true;

	}

	/**
	 * Lists the recording dates. With no realm it sends an unauthenticated GET, expects 401,
	 * stores realm, nonce and qop, and returns 0 so the caller repeats the request. With a realm
	 * it sends the digest Authorization header and opens m_bufInStrm for recvPlaybackInfo. A
	 * status other than 401, or a failure, posts error 107 and sets status 64; IOException does
	 * not set m_isQuit, while the other failures do.
	 */
	long ReqRecordeInfo()
	{

		m_strUri = "/api/vod/search/date";
		String strUrl = "http://" + m_strAddr + ":" + m_strPortHttp +m_strUri;
		int iRealm = m_strRealm.length();
		long lReturn = 0;
		if(0 == iRealm)
		{
			try {
				URL url = new URL(strUrl);
				HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
				urlConn.setRequestMethod("GET");
                urlConn.setConnectTimeout(20 * 1000);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("User-Agent", "HTTPCONNECT");
                String strHost;

                strHost = m_strAddr + ":" + m_strPortHttp;
                urlConn.setRequestProperty("Host", strHost);
                urlConn.setRequestProperty("Cache-Control", "no-cache");
                urlConn.connect();
				int iReceiveCode;
				iReceiveCode = urlConn.getResponseCode();
				if (HttpURLConnection.HTTP_UNAUTHORIZED == iReceiveCode) {
					String strAuthenticate = urlConn.getHeaderField("WWW-Authenticate");
					Log.d(TAG, "tryConnect() - getResponseMessage " + strAuthenticate);

					// The header is split at commas and each part at its first '='. The scheme
					// word stays attached to the first name, so that name is "Digest realm". For
					// example, Digest realm="x", nonce="y", qop="auth" gives realm x, nonce y and
					// qop auth.
					StringTokenizer tokenizerAuth = new StringTokenizer(strAuthenticate);
					while (tokenizerAuth.hasMoreTokens())
					{
						String strAuthSub = tokenizerAuth.nextToken(",");

						StringTokenizer tokenizerAuthSub = new StringTokenizer(strAuthSub);
						if (true == tokenizerAuthSub.hasMoreTokens())
						{
							String strAuthSubName = tokenizerAuthSub.nextToken("=");
							String strAuthSubValue = "";
							if (true == tokenizerAuthSub.hasMoreTokens())
								strAuthSubValue = tokenizerAuthSub.nextToken("").substring(1);

							strAuthSubName = strAuthSubName.trim();
							strAuthSubValue = strAuthSubValue.trim().replace("\"", "");

							if (0 == strAuthSubName.compareTo("Digest realm"))
								m_strRealm = new String(strAuthSubValue);
							else if (0 == strAuthSubName.compareTo("nonce"))
								m_strNonce = new String(strAuthSubValue);
							else if (0 == strAuthSubName.compareTo("qop"))
								m_strQop = new String(strAuthSubValue);
							Log.d(TAG, "tryConnect() - " + strAuthSubName + " = " + strAuthSubValue);
						}
					}
					urlConn.disconnect();
				}
				else
				{
					urlConn.disconnect();
					Message msg = Message.obtain(m_handler_err, 10, 107, 0, this);
					m_handler_err.sendMessage(msg);
					m_ConnectStatus = 64;
					m_isQuit = true;
					return 0;
				}
			} catch (IllegalStateException e) {
				Log.d(TAG, "tryConnect() - exception 2");
				Message msg = Message.obtain(m_handler_err, 10, 107, 0, this);
				m_handler_err.sendMessage(msg);
				m_ConnectStatus = 64;
				m_isQuit = true;
				e.printStackTrace();
				return 0;
			} catch (UnknownHostException e) {
				Log.d(TAG, "tryConnect() - exception 2");
				Message msg = Message.obtain(m_handler_err, 10, 107, 0, this);
				m_handler_err.sendMessage(msg);
				m_ConnectStatus = 64;
				m_isQuit = true;
				e.printStackTrace();
				return 0;
			} catch (IOException e) {
				Log.d(TAG, "tryConnect() - exception 2");
				Message msg = Message.obtain(m_handler_err, 10, 107, 0, this);
				m_handler_err.sendMessage(msg);
				m_ConnectStatus = 64;
				e.printStackTrace();
				return 0;
			}
		}
		else
		{
			try{
                URL url = new URL(strUrl);
                m_iNC++;
                // Client nonce: the bitwise NOT of the current milliseconds as unsigned hex, so it
                // differs on each request.
                m_strCNonce = new String(Long.toUnsignedString(~System.currentTimeMillis(), 16));
                String strResponse = GetAuthResponse("GET", m_strUri, m_strRealm, m_strNonce, m_strQop, m_strCNonce, m_iNC);
                String strAuthorization = "Digest username=\"" + m_strUserId + "\", realm=\"" + m_strRealm + "\", nonce=\"" + m_strNonce + "\", uri=\"" + m_strUri + "\", response=\"" + strResponse + "\", qop=" + m_strQop + ", nc=" + String.format("%08d", m_iNC) + ", cnonce=\"" + m_strCNonce + "\"";
                Log.d(TAG, "tryConnect() - " + strAuthorization);

                m_urlConn = (HttpURLConnection)url.openConnection();
                m_urlConn.setConnectTimeout(20 * 1000);
                m_urlConn.setUseCaches(false);
                m_urlConn.setRequestMethod("GET");
                m_urlConn.setRequestProperty("User-Agent", "HTTPCONNECT");
                String strHost;
                strHost = m_strAddr + ":" + m_strPortHttp;
                m_urlConn.setRequestProperty("Host", strHost);
                m_urlConn.setRequestProperty("Authorization", strAuthorization);
                m_urlConn.setRequestProperty("Cache-Control", "no-cache");
                m_bufInStrm = new BufferedInputStream(m_urlConn.getInputStream());
                lReturn = System.currentTimeMillis();

            } catch (IllegalStateException e) {
                m_urlConn.disconnect();
                m_urlConn = null;
                Log.d(TAG, "tryConnect() - exception 2");
                Message msg = Message.obtain(m_handler_err, 10, 107, 0, this) ;
                m_handler_err.sendMessage(msg);
                m_ConnectStatus = 64;
                m_isQuit = true;
                e.printStackTrace();
                return 0;
            } catch (UnknownHostException e) {
                m_urlConn.disconnect();
                m_urlConn = null;
                Log.d(TAG, "tryConnect() - exception 2");
                Message msg = Message.obtain(m_handler_err, 10, 107, 0, this) ;
                m_handler_err.sendMessage(msg);
                m_ConnectStatus = 64;
                m_isQuit = true;
                e.printStackTrace();
                return 0;
            } catch (IOException e) {
                m_urlConn.disconnect();
                m_urlConn = null;
                Log.d(TAG, "tryConnect() - exception 2");
                Message msg = Message.obtain(m_handler_err, 10, 107, 0, this) ;
                m_handler_err.sendMessage(msg);
                m_ConnectStatus = 64;
                e.printStackTrace();
                return 0;
            }
		}
        return lReturn;
	}


	/**
	 * Same two-step digest exchange as ReqRecordeInfo, for the minute list of one hour. The path
	 * is built from four-digit year, then two-digit month and day, then a two-digit hour segment,
	 * and m_strUri is set first because the hash covers it.
	 */
	long ReqMinutesInfo(int iYear, int iMonth, int iDay, int iHour)
	{
        m_strUri = "/api/vod/search/date/" + String.format("%04d", iYear) + String.format("%02d", iMonth) + String.format("%02d", iDay) + "/" + String.format("%02d", iHour);
        String strUrl = "http://" + m_strAddr + ":" + m_strPortHttp +m_strUri;
        int iRealm = m_strRealm.length();
        long lReturn = 0;
        if(0 == iRealm)
        {
            try {
                URL url = new URL(strUrl);
                HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
                urlConn.setRequestMethod("GET");
                urlConn.setConnectTimeout(20 * 1000);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("User-Agent", "HTTPCONNECT");
                String strHost;

                strHost = m_strAddr + ":" + m_strPortHttp;
                urlConn.setRequestProperty("Host", strHost);
                urlConn.setRequestProperty("Cache-Control", "no-cache");
                urlConn.connect();
                int iReceiveCode;
                iReceiveCode = urlConn.getResponseCode();
                if (HttpURLConnection.HTTP_UNAUTHORIZED == iReceiveCode) {
                    String strAuthenticate = urlConn.getHeaderField("WWW-Authenticate");
                    Log.d(TAG, "tryConnect() - getResponseMessage " + strAuthenticate);

                    StringTokenizer tokenizerAuth = new StringTokenizer(strAuthenticate);
                    while (tokenizerAuth.hasMoreTokens())
                    {
                        String strAuthSub = tokenizerAuth.nextToken(",");

                        StringTokenizer tokenizerAuthSub = new StringTokenizer(strAuthSub);
                        if (true == tokenizerAuthSub.hasMoreTokens())
                        {
                            String strAuthSubName = tokenizerAuthSub.nextToken("=");
                            String strAuthSubValue = "";
                            if (true == tokenizerAuthSub.hasMoreTokens())
                                strAuthSubValue = tokenizerAuthSub.nextToken("").substring(1);

                            strAuthSubName = strAuthSubName.trim();
                            strAuthSubValue = strAuthSubValue.trim().replace("\"", "");

                            if (0 == strAuthSubName.compareTo("Digest realm"))
                                m_strRealm = new String(strAuthSubValue);
                            else if (0 == strAuthSubName.compareTo("nonce"))
                                m_strNonce = new String(strAuthSubValue);
                            else if (0 == strAuthSubName.compareTo("qop"))
                                m_strQop = new String(strAuthSubValue);
                            Log.d(TAG, "tryConnect() - " + strAuthSubName + " = " + strAuthSubValue);

                        }
                    }
                    urlConn.disconnect();
                }
                else
                {
                    urlConn.disconnect();
                    Message msg = Message.obtain(m_handler_err, 10, 107, 0, this);
                    m_handler_err.sendMessage(msg);
                    m_ConnectStatus = 64;
                    m_isQuit = true;
                    return 0;
                }
            } catch (IllegalStateException e) {
                Log.d(TAG, "tryConnect() - exception 2");
                Message msg = Message.obtain(m_handler_err, 10, 107, 0, this);
                m_handler_err.sendMessage(msg);
                m_ConnectStatus = 64;
                m_isQuit = true;
                e.printStackTrace();
                return 0;
            } catch (UnknownHostException e) {
                Log.d(TAG, "tryConnect() - exception 2");
                Message msg = Message.obtain(m_handler_err, 10, 107, 0, this);
                m_handler_err.sendMessage(msg);
                m_ConnectStatus = 64;
                m_isQuit = true;
                e.printStackTrace();
                return 0;
            } catch (IOException e) {
                Log.d(TAG, "tryConnect() - exception 2");
                Message msg = Message.obtain(m_handler_err, 10, 107, 0, this);
                m_handler_err.sendMessage(msg);
                m_ConnectStatus = 64;
                e.printStackTrace();
                return 0;
            }
        }
        else
        {
            try{
                URL url = new URL(strUrl);
                m_iNC++;
                m_strCNonce = new String(Long.toUnsignedString(~System.currentTimeMillis(), 16));
                String strResponse = GetAuthResponse("GET", m_strUri, m_strRealm, m_strNonce, m_strQop, m_strCNonce, m_iNC);
                String strAuthorization = "Digest username=\"" + m_strUserId + "\", realm=\"" + m_strRealm + "\", nonce=\"" + m_strNonce + "\", uri=\"" + m_strUri + "\", response=\"" + strResponse + "\", qop=" + m_strQop + ", nc=" + String.format("%08d", m_iNC) + ", cnonce=\"" + m_strCNonce + "\"";
                Log.d(TAG, "tryConnect() - " + strAuthorization);

                m_urlConn = (HttpURLConnection)url.openConnection();
                m_urlConn.setConnectTimeout(20 * 1000);
                m_urlConn.setUseCaches(false);
                m_urlConn.setRequestMethod("GET");
                m_urlConn.setRequestProperty("User-Agent", "HTTPCONNECT");
                String strHost;
                strHost = m_strAddr + ":" + m_strPortHttp;
                m_urlConn.setRequestProperty("Host", strHost);
                m_urlConn.setRequestProperty("Authorization", strAuthorization);
                m_urlConn.setRequestProperty("Cache-Control", "no-cache");
                m_bufInStrm = new BufferedInputStream(m_urlConn.getInputStream());
                lReturn = System.currentTimeMillis();

            } catch (IllegalStateException e) {
                m_urlConn.disconnect();
                m_urlConn = null;
                Log.d(TAG, "tryConnect() - exception 2");
                Message msg = Message.obtain(m_handler_err, 10, 107, 0, this) ;
                m_handler_err.sendMessage(msg);
                m_ConnectStatus = 64;
                m_isQuit = true;
                e.printStackTrace();
                return 0;
            } catch (UnknownHostException e) {
                m_urlConn.disconnect();
                m_urlConn = null;
                Log.d(TAG, "tryConnect() - exception 2");
                Message msg = Message.obtain(m_handler_err, 10, 107, 0, this) ;
                m_handler_err.sendMessage(msg);
                m_ConnectStatus = 64;
                m_isQuit = true;
                e.printStackTrace();
                return 0;
            } catch (IOException e) {
                m_urlConn.disconnect();
                m_urlConn = null;
                Log.d(TAG, "tryConnect() - exception 2");
                Message msg = Message.obtain(m_handler_err, 10, 107, 0, this) ;
                m_handler_err.sendMessage(msg);
                m_ConnectStatus = 64;
                e.printStackTrace();
                return 0;
            }
        }
        return lReturn;
	}
	/**
	 * Same two-step digest exchange for the device-information request. The first call returns 0
	 * after storing the challenge, and the second opens m_bufInStrm, which recvConfig reads.
	 */
	long tryConnect()
	{
		m_strUri = "/api/system/information";
        String strUrl = "http://" + m_strAddr + ":" + m_strPortHttp +m_strUri;
		int iRealm = m_strRealm.length();
		long lReturn = 0;
		if(0 == iRealm)
		{
			try {
				URL url = new URL(strUrl);
				HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
				urlConn.setRequestMethod("GET");
                urlConn.setConnectTimeout(20 * 1000);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("User-Agent", "HTTPCONNECT");
                String strHost;

                strHost = m_strAddr + ":" + m_strPortHttp;
                urlConn.setRequestProperty("Host", strHost);
                urlConn.setRequestProperty("Cache-Control", "no-cache");
                urlConn.connect();
				int iReceiveCode;
				iReceiveCode = urlConn.getResponseCode();
				if (HttpURLConnection.HTTP_UNAUTHORIZED == iReceiveCode) {
					String strAuthenticate = urlConn.getHeaderField("WWW-Authenticate");
					Log.d(TAG, "tryConnect() - getResponseMessage " + strAuthenticate);

					StringTokenizer tokenizerAuth = new StringTokenizer(strAuthenticate);
					while (tokenizerAuth.hasMoreTokens())
					{
						String strAuthSub = tokenizerAuth.nextToken(",");

						StringTokenizer tokenizerAuthSub = new StringTokenizer(strAuthSub);
						if (true == tokenizerAuthSub.hasMoreTokens())
						{
							String strAuthSubName = tokenizerAuthSub.nextToken("=");
							String strAuthSubValue = "";
							if (true == tokenizerAuthSub.hasMoreTokens())
								strAuthSubValue = tokenizerAuthSub.nextToken("").substring(1);

							strAuthSubName = strAuthSubName.trim();
							strAuthSubValue = strAuthSubValue.trim().replace("\"", "");

							if (0 == strAuthSubName.compareTo("Digest realm"))
								m_strRealm = new String(strAuthSubValue);
							else if (0 == strAuthSubName.compareTo("nonce"))
								m_strNonce = new String(strAuthSubValue);
							else if (0 == strAuthSubName.compareTo("qop"))
								m_strQop = new String(strAuthSubValue);
							Log.d(TAG, "tryConnect() - " + strAuthSubName + " = " + strAuthSubValue);
						}
					}
					urlConn.disconnect();
				}
				else
				{
                    urlConn.disconnect();
                    Message msg = Message.obtain(m_handler_err, 10, 107, 0, this);
                    m_handler_err.sendMessage(msg);
                    m_ConnectStatus = 64;
					m_isQuit = true;
					return 0;
				}
			} catch (IllegalStateException e) {
				Log.d(TAG, "tryConnect() - exception 2");
				Message msg = Message.obtain(m_handler_err, 10, 107, 0, this);
				m_handler_err.sendMessage(msg);
				m_ConnectStatus = 64;
				m_isQuit = true;
				e.printStackTrace();
				return 0;
			} catch (UnknownHostException e) {
				Log.d(TAG, "tryConnect() - exception 2");
				Message msg = Message.obtain(m_handler_err, 10, 107, 0, this);
				m_handler_err.sendMessage(msg);
				m_ConnectStatus = 64;
				m_isQuit = true;
				e.printStackTrace();
				return 0;
			} catch (IOException e) {
				Log.d(TAG, "tryConnect() - exception 2");
				Message msg = Message.obtain(m_handler_err, 10, 107, 0, this);
				m_handler_err.sendMessage(msg);
				m_ConnectStatus = 64;
				e.printStackTrace();
				return 0;
			}
		}
		else
		{
            try{
                URL url = new URL(strUrl);
                m_iNC++;
                m_strCNonce = new String(Long.toUnsignedString(~System.currentTimeMillis(), 16));
                String strResponse = GetAuthResponse("GET", m_strUri, m_strRealm, m_strNonce, m_strQop, m_strCNonce, m_iNC);
                String strAuthorization = "Digest username=\"" + m_strUserId + "\", realm=\"" + m_strRealm + "\", nonce=\"" + m_strNonce + "\", uri=\"" + m_strUri + "\", response=\"" + strResponse + "\", qop=" + m_strQop + ", nc=" + String.format("%08d", m_iNC) + ", cnonce=\"" + m_strCNonce + "\"";
                Log.d(TAG, "tryConnect() - " + strAuthorization);

                m_urlConn = (HttpURLConnection)url.openConnection();
                m_urlConn.setConnectTimeout(20 * 1000);
                m_urlConn.setUseCaches(false);
                m_urlConn.setRequestMethod("GET");
                m_urlConn.setRequestProperty("User-Agent", "HTTPCONNECT");
                String strHost;
                strHost = m_strAddr + ":" + m_strPortHttp;
                m_urlConn.setRequestProperty("Host", strHost);
                m_urlConn.setRequestProperty("Authorization", strAuthorization);
                m_urlConn.setRequestProperty("Cache-Control", "no-cache");
                m_bufInStrm = new BufferedInputStream(m_urlConn.getInputStream());
                lReturn = System.currentTimeMillis();
            } catch (IllegalStateException e) {
                m_urlConn.disconnect();
                m_urlConn = null;
                Log.d(TAG, "tryConnect() - exception 2");
                Message msg = Message.obtain(m_handler_err, 10, 107, 0, this);
                m_handler_err.sendMessage(msg);
                m_ConnectStatus = 64;
                m_isQuit = true;
                e.printStackTrace();
                return 0;
            } catch (UnknownHostException e) {
                m_urlConn.disconnect();
                m_urlConn = null;
                Log.d(TAG, "tryConnect() - exception 2");
                Message msg = Message.obtain(m_handler_err, 10, 107, 0, this);
                m_handler_err.sendMessage(msg);
                m_ConnectStatus = 64;
                m_isQuit = true;
                e.printStackTrace();
                return 0;
            } catch (IOException e) {
                m_urlConn.disconnect();
                m_urlConn = null;
                Log.d(TAG, "tryConnect() - exception 2");
                Message msg = Message.obtain(m_handler_err, 10, 107, 0, this) ;
                m_handler_err.sendMessage(msg);
                m_ConnectStatus = 64;
                e.printStackTrace();
                return 0;
            }
		}
        return lReturn;
	}



	/**
	 * Returns lowercase hex of the MD5 of the string's default-charset bytes, or null if MD5 is
	 * unavailable.
	 */
	protected String getMd5(String str) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(str.getBytes());
			byte[] digest = messageDigest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Adding 0x100 and dropping the first character keeps leading zeros: 0x0a becomes
				// "10a", then "0a".
				hexString.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Digest response with qop: MD5(HA1:nonce:nc:cnonce:qop:HA2), where HA1 =
	 * MD5(user:realm:password) and HA2 = MD5(method:uri). The nc here must be formatted exactly as
	 * in the Authorization header.
	 */
	String GetAuthResponse(String strAuthMethod, String strAuthUri, String strAuthRealm, String strAuthNonce, String strAuthQop, String strAuthCNonce, int iAuthNC)
	{
		Log.d(TAG, "GetAuthResponse " + strAuthMethod + " " + strAuthUri + " " + strAuthRealm + " " + strAuthNonce + " " + strAuthQop + " " + strAuthCNonce + " " + String.format("%08d", iAuthNC));
		String strHA1 = getMd5(m_strUserId + ":" + strAuthRealm + ":" + m_strUserPw);

		String strHA2 = getMd5(strAuthMethod + ":" + strAuthUri);
		Log.d(TAG, "GetAuthResponse strHA2 = " + strHA2);

		String strResult = getMd5(strHA1 + ":" + strAuthNonce + ":" + String.format("%08d", iAuthNC)  + ":" + strAuthCNonce + ":" + strAuthQop + ":" + strHA2);
		Log.d(TAG, "GetAuthResponse strResult = " + strResult);

		return strResult;
	}

	/**
	 * Appends 1024-byte chunks until a read returns 0 or less, then parses them with procConn. The
	 * connection is closed afterwards, so a repeated call returns 0 and the callers' while loops
	 * end.
	 */
	int recvConfig()
	{
		int iReturn;
		iReturn = 0;
		try {
            while(null != m_bufInStrm)
			{
				iReturn = m_bufInStrm.read(m_abtRecvBuf, m_recvedSize, 1024);
				if(iReturn > 0)
				{
					m_recvedSize += iReturn;
					Log.d(TAG, "m_bufInStrm.m_recvedSize = " + m_recvedSize);
				}
				else
				{
					// parsing config
					procConn();
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Message msg = Message.obtain(m_handler_err, 10, 103, 0, this) ;
			m_handler_err.sendMessage(msg);
		}
		if(m_urlConn != null)
		{
			m_urlConn.disconnect();
			m_urlConn = null;
			m_bufInStrm = null;
		}
		return iReturn;
	}

	int recvMinutesInfo()
	{
		int iReturn;
		iReturn = 0;
		try {
			while(null != m_bufInStrm)
			{
				iReturn = m_bufInStrm.read(m_abtRecvBuf, m_recvedSize, 1024);
				if(iReturn > 0)
				{
					m_recvedSize += iReturn;
					Log.d(TAG, "m_bufInStrm.m_recvedSize = " + m_recvedSize);
					// A zero is written after the data. recvPlaybackInfo does the same, but the
					// parsers use m_recvedSize, not the zero.
					m_abtRecvBuf[m_recvedSize] = 0;
				}
				else
				{
                    procMinutesInfo();
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Message msg = Message.obtain(m_handler_err, 10, 103, 0, this);
			m_handler_err.sendMessage(msg);
		}
		if(m_urlConn != null)
		{
			m_urlConn.disconnect();
			m_urlConn = null;
			m_bufInStrm = null;
		}
		return iReturn;
	}

	int recvPlaybackInfo()
	{
		int iReturn;
		iReturn = 0;
		try {
			while(null != m_bufInStrm)
			{
				iReturn = m_bufInStrm.read(m_abtRecvBuf, m_recvedSize, 1024);
				if(iReturn > 0)
				{
					m_recvedSize += iReturn;
					Log.d(TAG, "m_bufInStrm.m_recvedSize = " + m_recvedSize);
					m_abtRecvBuf[m_recvedSize] = 0;
				}
				else
				{
                    procPlaybackInfo();
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Message msg = Message.obtain(m_handler_err, 10, 103, 0, this);
			m_handler_err.sendMessage(msg);
		}
		if(m_urlConn != null)
		{
			m_urlConn.disconnect();
			m_urlConn = null;
			m_bufInStrm = null;
		}
		return iReturn;
    }

	/**
	 * Parses {"date": yyyymmdd, "hour": h, "min_list": [{"min", "sec", "file"}]} into
	 * m_ManagerMinInfos, then starts the download. The choice is the last entry whose minute is at
	 * or before the UTC minute of m_lTimeStampGoto, or the first entry if there is none.
	 */
	protected void procMinutesInfo() {
		m_iRequestIndex = -1;
		int iLoop = 0;
		String strOut = new String("");
		int iYear;
		int iMonth;
		int iDay;
		int iHour;
		int iMin;
		int iSec;
		String strFile;
		try {
			strOut = new String(m_abtRecvBuf, 0, m_recvedSize, "UTF8");
		} catch (UnsupportedEncodingException e) {

		}

		Log.d(TAG, "procMinutesInfo() \n" + strOut);

		if(null == m_ManagerMinInfos)
		{
			m_ManagerMinInfos = new ManagerMinuteInfo();
		}
		else {
            m_ManagerMinInfos.clearDate();
		}
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		long timeLong = m_lTimeStampGoto;
		calendar.setTimeInMillis(timeLong);
		int iGotoMin = calendar.get(Calendar.MINUTE);

		try {
			JSONObject root = new JSONObject(strOut);
			JSONArray MinutesList = root.getJSONArray("min_list");

			int iDate = root.getInt("date");

			// Splits the integer date by decimal places, so 12345678 gives year 1234, month 56 and
			// day 78.
			iYear = (iDate / 10000);
			iMonth = (iDate - iYear*10000) / 100;
			iDay = iDate - iYear*10000 - iMonth*100;
			iHour = root.getInt("hour");

			for(iLoop = 0; iLoop < MinutesList.length(); iLoop++)
			{
				JSONObject jsItemMinute = MinutesList.getJSONObject(iLoop);
				iMin = jsItemMinute.getInt("min");
				iSec = jsItemMinute.getInt("sec");
				strFile = jsItemMinute.getString("file");
				{
					m_ManagerMinInfos.addDate(iYear, iMonth, iDay, iHour, iMin, iSec, strFile);
                    if(-1 == m_iRequestIndex) m_iRequestIndex = m_ManagerMinInfos.GetCount() - 1;
					if(iGotoMin >= iMin) m_iRequestIndex = m_ManagerMinInfos.GetCount() - 1;
                    Log.d(TAG, "procMinutesInfo() Item = " + iLoop + " iMin = " + iMin + " " + iSec + " " + strFile + "\n");
				}
			}

		}catch (JSONException e) {
			e.printStackTrace();
		}


        // An entry at exactly the goto minute is played from there, otherwise the next entry. With
        // goto minute 37 and entries 30, 35, 40, index 1 (35) is chosen, and since 35 is not 37,
        // index 2 (40) is requested. An index past the end makes requestminuteFile move to the
        // next hour.
        if(-1 != m_iRequestIndex)
		{
            if(0 < m_ManagerMinInfos.GetCount())
            {
                if(m_ManagerMinInfos.GetInfo(m_iRequestIndex).m_iMinute == iGotoMin)
                    requestminuteFile(m_iRequestIndex);
                else
                    requestminuteFile(m_iRequestIndex + 1);
            }
		}
	}
	/**
	 * Adds every yyyymmdd value from "date_list" to the calendar data, then sets m_iVODDateStat to
	 * 1. Each pass overwrites m_lTimeStampLast, so the last listed date decides it.
	 */
	protected void procPlaybackInfo() {
		int iLoop = 0;
		String strOut = new String("");
		try {
			strOut = new String(m_abtRecvBuf, 0, m_recvedSize, "UTF8");
		} catch (UnsupportedEncodingException e) {

		}

        Log.d(TAG, "procPlaybackInfo() \n" + strOut);

		try {
			JSONObject root = new JSONObject(strOut);
			JSONArray SchedulesList = root.getJSONArray("date_list");
			Calendar calendar = Calendar.getInstance();
			int iYear = calendar.get(Calendar.YEAR);
			int iMonth = calendar.get(Calendar.MONTH) + 1;
			int iDay = calendar.get(Calendar.DATE);
			int iHour = calendar.get(Calendar.HOUR_OF_DAY);
			long timeLong = calendar.getTimeInMillis();
					Log.d(TAG, "procPlaybackInfo() Current Date = " + iYear + " " +iMonth + " " + iDay + " " + iHour + " " + calendar.getTime().getTime() + "\n");
			Calendar calendarday;
			calendarday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			for(iLoop = 0; iLoop < SchedulesList.length(); iLoop++)
			{
				int iopt = SchedulesList.getInt(iLoop);
				int wYear = (iopt / 10000);
				int wMonth = (iopt - wYear*10000) / 100;
				int wDay = iopt - wYear*10000 - wMonth*100;
				{
					m_srcCalMng.addDate(wYear, wMonth, wDay);
					// For today the end is the current local hour at :59. For other days hour 24
					// rolls the lenient calendar to 00:59 of the next day.
					if(iYear == wYear && iMonth == wMonth && iDay == wDay) {
						calendarday.set(wYear, wMonth - 1, wDay, iHour, 59, 0);
						m_lTimeStampLast = calendarday.getTime().getTime();
					}
					else
					{
						calendarday.set(wYear, wMonth - 1, wDay, 24, 59, 0);
						m_lTimeStampLast = calendarday.getTime().getTime();
					}
					Log.d(TAG, "procPlaybackInfo() Item = " + iLoop + " Date = " + SchedulesList.getInt(iLoop) + " " + wYear + " " +wMonth + " " + wDay + " " + calendarday.getTime().getTime() + "\n");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		m_iVODDateStat = 1;
	}
}
