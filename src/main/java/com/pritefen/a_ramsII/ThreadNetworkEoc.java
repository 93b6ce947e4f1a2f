/*
 * Receives one RTSP camera stream through native calls on StreamDec and sorts each packet by its
 * first byte: video goes to a QueueDecodeVideo under a rebuilt 32-byte queue header, and audio
 * goes to a ThreadAudioOut that is started on first use. run() sets up fixed single-channel state,
 * connects to one of two stream paths chosen by m_bIsMainStream, and reports the connection
 * through m_handler. It then reads packets until m_isQuit is set, and reconnects when reqVideo
 * changes the selected stream. Packets are read into a direct ByteBuffer shared on ManagerNetwork
 * when IsSupportCodecHW reports support, and into a byte array otherwise. setQuit() waits until
 * closeNetThrd(), run's last step, moves m_ConnectStatus off ERR_NONE. PTZ and preset commands go
 * out as separate HTTP GET requests with Basic authentication.
 */
package com.pritefen.a_ramsII;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pritefen.a_ramsII.enums.CodecType;
import com.pritefen.a_ramsII.enums.VOPType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Base64;

public class ThreadNetworkEoc extends ThreadNetworkBase
{
  private final String TAG = "ThreadNetworkEoc";

  /**
   * Size of m_abtRecvBuf, which the constructor allocates and closeNetThrd drops.
   */
  private final int RECVBUFSIZE = 1024 * 1024;
  /**
   * Incoming packets and queue headers both use a 32-byte header, and the payload starts at this
   * offset.
   */
  private final int SIZE_MAIN_HEADER = 32;
  /**
   * With one channel, the channel loops in run and reqAudio run once, so only mask bit 0 is ever
   * considered.
   */
  private final int MAX_CH_CNT = 1;

  /**
   * Millisecond limit used by run's network-error check.
   */
  private final int EOC_ALIVE_TIME = 10000;

  StreamDec m_ManagerJNI = null;

  ManagerNetwork m_NetworkManager;

  URL m_url;
  HttpURLConnection m_urlConn;

  BufferedInputStream m_bufInStrm;
  /**
   * Index 0 holds the main-stream path and index 1 the second-stream path; run picks between them
   * with m_bIsMainStream.
   */
  String m_astrStreamPrefix[];

  byte[] m_abtRecvBuf;
  int m_recvSize;
  int m_recvedSize;
  /**
   * Holds the seconds value of the last time pushed to the display, which SetDisplayTime compares
   * against.
   */
  long m_iRecvImageTime = 0;
  int m_iRecvFPS = 0;

  private byte[] m_abtMacAddr;

  /**
   * Counts frames since the last I-frame and is written into queue-header byte 3; both video paths
   * reset it to 0 on an I-frame.
   */
  int m_iGOPID = 0;
  int m_iIOPID = 0;

  /**
   * Last zoom, focus or move command started, so that command 8 knows which kind of stop to send;
   * set to -1 after a stop.
   */
  int  m_CmdPTZ;
  int  m_iPage;
  int  m_iQuardMode;
  int  m_iOrientation;
  int  m_pbCmd;

  /**
   * -1 means no audio channel is selected; procStreamAudio plays only when this is 0.
   */
  byte m_btAudioCh;
  /**
   * Set by PopOne. It is copied into header byte 1 on the byte-array video path and into arg2 of
   * the connect message.
   */
  int  m_iConnectMode;

  int m_iDeviceSeries = 0;

  //***********************************************
// constructor
  public ThreadNetworkEoc(Handler handler, Handler handler_err, ManagerNetwork networkManager, boolean isLive, int iDeviceSeries)
  {
    super();

    m_iDeviceSeries = iDeviceSeries;
    m_isQuit = false;
    m_handler = handler;
    m_handler_err = handler_err;

    m_NetworkManager = networkManager;
    m_strUserId = m_NetworkManager.m_strUserId;
    m_strUserPw = m_NetworkManager.m_strUserPw;

    m_bIsMainStream = false;
    // Stream mode 2 selects the main stream; mode 1 and any other value keep the second stream.
    switch (m_NetworkManager.m_iStrmMode) {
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

    m_btAudioCh = -1;
    m_recvedSize = 0;
    m_recvSize = 0;

    // Starts at 1 and is replaced by PopOne's connectMode.
    m_pbCmd = 5;
    m_iConnectMode = 1;
    m_abtRecvBuf = new byte[RECVBUFSIZE];

    m_ipbSpeed = 0;
    m_ConnectStatus = ERR_NOTCONN;

    // The native decoder is shared with the live view, so dvrLive must already hold it when this
    // thread is built.
    m_ManagerJNI = m_NetworkManager.m_dvrLive.m_ManagerJNI;
    m_abtMacAddr = new byte[6];
  }

  @Override
  public int PopOne(int connectMode, int orientation, int quardMode, int page)
  {
    // Returns 0 until the first video packet has created the queue. It also stores the view
    // settings that DecodeInHW and nativeRtspStreamQueueIn read later.
    int channelmask = 0;

    if (null != m_QueueDecodeVideo) {
      m_iConnectMode = connectMode;
      m_iOrientation = orientation;
      m_iQuardMode = quardMode;
      m_iPage = page;

      channelmask = m_QueueDecodeVideo.PopOne(connectMode, orientation, quardMode, page, m_iMaxCnt, 0, m_ipbSpeed);
    }

    return channelmask;
  }

  public void procStreamAudio(byte [] audio_stream)
  {
    // Audio packets are dropped unread while audio is off.
    boolean isPlay = m_isAudioOn;

    if(!isPlay) {
      return;
    }

    // Byte 1 is a codec offset added to the base ThreadAudioOut codec constant, and byte 3 is bits
    // per sample.
    byte iStreamCodec = audio_stream[1];
    int iBitsPerSample = (int)(audio_stream[3]);

    // Little-endian 32-bit read of bytes 4..7; for example, bytes 40 1F 00 00 give 0x1F40 = 8000.
    int iSampleRate = ( ((audio_stream[7] & 0xFF) << 24) |
                                      ((audio_stream[6] & 0xFF) << 16) |
                                      ((audio_stream[5] & 0xFF) << 8) |
                                      (audio_stream[4] & 0xFF) );

    int iStreamSize = ( ((audio_stream[15] & 0xFF) << 24) |
                                      ((audio_stream[14] & 0xFF) << 16) |
                                      ((audio_stream[13] & 0xFF) << 8) |
                                      (audio_stream[12] & 0xFF) );

    // A negative size (top bit set) or one larger than the space after the header is rejected; a
    // 1056-byte array allows at most 1024.
    if( iStreamSize < 0 || iStreamSize > audio_stream.length - SIZE_MAIN_HEADER ) {
      Log.d(TAG, "audio frame size out of range");
      return;
    }

    // Only channel 0 is played.
    if( m_btAudioCh == 0 )
    {
      // Created once, so the sample rate and width of the first audio packet stay fixed until
      // quitAudioOut.
      if( null == m_ThreadDecAudio )
      {
        int iChannelConfig;
        // 8 bits per sample maps to 3, and any other width maps to 2.
        if(8 == iBitsPerSample) {
          iChannelConfig = 3;
        }
        else {
          iChannelConfig = 2;
        }
        m_ThreadDecAudio = new ThreadAudioOut(15, iSampleRate, iChannelConfig, ThreadAudioOut.E_ItfAdpcmModelHitron_ULaw + iStreamCodec);
        m_ThreadDecAudio.setDelaySize(1024 * 4);
        m_ThreadDecAudio.start();
      }

      // Set Audio Buffer
      if ( !m_ThreadDecAudio.setAudioBuf(audio_stream,SIZE_MAIN_HEADER,iStreamSize) ) {
        // A false return is only logged; the packet is not retried.
        Log.d(TAG, "dec audio delay");
      }
    }
  }

  /**
   * Reads the header by absolute index, so the buffer position is left unchanged. Returns 0 on
   * success and -1 when the frame breaks sequence or the decoder refuses it six times.
   */
  public int procStreamVideo(ByteBuffer bytebuf) {

    long currentTime = System.currentTimeMillis();

    // Header layout: byte 1 codec, byte 2 frame type, bytes 4..7 buffer size, bytes 8..11 sequence
    // number, bytes 12..15 frame size, and byte 20 the sender's frame count since the last
    // I-frame.
    byte iStreamCodec = bytebuf.get(1);
    byte iStreamType = bytebuf.get(2);
    int iFrameSize;
    int iBufferSize;
    int errorcode = 0;
    iBufferSize= ((bytebuf.get(7) & 0xFF) << 24) | ((bytebuf.get(6) & 0xFF) << 16) | ((bytebuf.get(5) & 0xFF) << 8) | (bytebuf.get(4) & 0xFF);
    int iSeqNo = ((bytebuf.get(11) & 0xFF) << 24) | ((bytebuf.get(10) & 0xFF) << 16) | ((bytebuf.get(9) & 0xFF) << 8) | (bytebuf.get(8) & 0xFF);
    iFrameSize = ((bytebuf.get(15) & 0xFF) << 24) | ((bytebuf.get(14) & 0xFF) << 16) | ((bytebuf.get(13) & 0xFF) << 8) | (bytebuf.get(12) & 0xFF);
    int itemp = bytebuf.get(20);

    // Receive Sequence
    if(iStreamType == VOPType.VOP_TYPE_I.ordinal())
    {
      m_iGOPID = 0;
      m_iIOPID = 0;
    }
    else if(itemp == (m_iGOPID + 1) && m_iIOPID == 0 )
    {
      m_iGOPID = m_iGOPID + 1;
    }
    else
    {
      return -1;
    }

    if(null == m_abtQueueHeader) m_abtQueueHeader = new byte[SIZE_MAIN_HEADER];

    // The first frame creates the queue with 16 MiB. Later frames update channel 0's codec only
    // when it changes.
    if(null == m_QueueDecodeVideo) m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 16 * 1024 * 1024, 7, 0);
    else{
      if(m_QueueDecodeVideo.GetCodecType(0) != iStreamCodec)
        m_QueueDecodeVideo.SetCodecType(0, iStreamCodec);
    }

    // Wall-clock time is split into whole seconds, truncated to int, and milliseconds.
    int iSec = (int)(currentTime/1000);
    int iMSec = (int)(currentTime % 1000);

    m_abtQueueHeader[0] = 0;
    // Byte 1 marks live (1) or playback (2).
    m_abtQueueHeader[1] = 1; //  STREAM TYPE IN QUE HEADER
    if(m_isPlayBack) {
      m_abtQueueHeader[1] = 2;
    }
    m_abtQueueHeader[2] = iStreamCodec;

    m_abtQueueHeader[3] = (byte)m_iGOPID;

    m_abtQueueHeader[4] = (byte)VOPType.VOP_TYPE_P.ordinal();
    if(1 == iStreamType) m_abtQueueHeader[4] = (byte)VOPType.VOP_TYPE_I.ordinal();

    // Only the low 16 bits are kept; for example, 70000 (0x11170) is stored as 0x11, 0x70.
    m_abtQueueHeader[5] = (byte)((iBufferSize >> 8) & 0xFF);
    m_abtQueueHeader[6] = (byte)(iBufferSize & 0xFF);

    m_abtQueueHeader[7] = (byte)((iSeqNo >> 8) & 0xFF);
    m_abtQueueHeader[8] = (byte)(iSeqNo & 0xFF);

    // Seconds are stored big-endian here, while the incoming header is little-endian.
    m_abtQueueHeader[9] = (byte)((iSec >> 24) & 0xFF);
    m_abtQueueHeader[10] = (byte)((iSec >> 16) & 0xFF);
    m_abtQueueHeader[11] = (byte)((iSec >> 8) & 0xFF);
    m_abtQueueHeader[12] = (byte)(iSec & 0xFF);

    m_abtQueueHeader[13] = (byte)((iMSec >> 8) & 0xFF);
    m_abtQueueHeader[14] = (byte)(iMSec & 0xFF);

    // Byte 15 is the playback direction, byte 16 is speed plus one, and byte 17 is 1 on this path
    // and 0 on the byte-array path.
    m_abtQueueHeader[15] = (byte)(m_ipbDir);
    m_abtQueueHeader[16] = (byte)(m_ipbSpeed+1);
    m_abtQueueHeader[17] = (byte)1;

    int recoverCount = 0;
    // The payload goes straight from the direct buffer, past the 32-byte header, to the hardware
    // decoder. A refusal is retried every 2 ms; the sixth refusal bumps m_iGOPID, so the following
    // P-frames fail the sequence check until an I-frame arrives.
    while(-1 == m_ManagerJNI.DecodeInHW(0, iBufferSize, iSeqNo, iStreamCodec, null, bytebuf, SIZE_MAIN_HEADER, iFrameSize,
            m_iOrientation, m_iQuardMode, m_iPage)) {
      recoverCount+=1;
      if( 5 < recoverCount ) {
        errorcode = -1;
        m_iGOPID += 1;
        break;
      }
      try {
        Thread.sleep(2);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    // Only the header is queued with a null payload, because the frame data has already gone to
    // DecodeInHW.
    m_QueueDecodeVideo.setVideoBuf(m_abtQueueHeader,SIZE_MAIN_HEADER, null,SIZE_MAIN_HEADER, 0);


    // Frame counter, which SetDisplayTime resets on each new second.
    m_iRecvFPS++;

    return errorcode;
  }

  /**
   * Software path: the whole packet, header included, is handed to the queue, which reads the
   * payload from offset 32.
   */
  public void procStreamVideo(byte[] video) {
    long currentTime = System.currentTimeMillis();

    //------------------------------------------------
    // video packet analysis
    // 0 : media type
    // 1 : stream type
    // 2 : vop type
    // 4~7 : frame size
    //------------------------------------------------
    byte iStreamType = video[1];
    byte iFrameType  = video[2];

    // This header has frame size at bytes 4..7 and sequence number at bytes 8..11, unlike the
    // hardware path.
    int iFrameSize   = ((video[7] & 0xFF) << 24) | ((video[6] & 0xFF) << 16) | ((video[5] & 0xFF) << 8) | (video[4] & 0xFF);
    int iSeqID       = ((video[11] & 0xFF) << 24) | ((video[10] & 0xFF) << 16) | ((video[9] & 0xFF) << 8) | (video[8] & 0xFF);

    int iV = video[12];
    int iA = video[13];
    int iE = video[14];
    int iR = video[15];

    // Every non-I frame increments the count, without checking the sender's own counter.
    if(iFrameType == VOPType.VOP_TYPE_I.ordinal())
    {
      m_iGOPID = 0;
    }
    else
    {
      m_iGOPID += 1;
    }

    //------------------------------------------------
    // queue allocate
    //------------------------------------------------
    if(null == m_QueueDecodeVideo){
      // The queue is created with a size argument of 1024 * 4, against 16 MiB on the other paths;
      // later packets set channel 0's codec on every call.
      m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 1024 * 4, 7, 0);
    }
    else {
      m_QueueDecodeVideo.SetCodecType(0, iStreamType);
    }

    //------------------------------------------------
    // packet allocate
    //------------------------------------------------
    if(null == m_abtQueueHeader){
      m_abtQueueHeader = new byte[SIZE_MAIN_HEADER];
    }

    int iSec  = (int)(currentTime/1000);
    int iMSec = (int)(currentTime % 1000);

    m_abtQueueHeader[0] = 0;
    // Byte 1 carries the connect mode here. Bytes 15 and 16 are not written, so they keep whatever
    // the hardware path last stored in the shared header array.
    m_abtQueueHeader[1] = (byte)m_iConnectMode;
    // The codec byte comes from the video packet.
    m_abtQueueHeader[2] = iStreamType;
    m_abtQueueHeader[3] = (byte)m_iGOPID;
    m_abtQueueHeader[4] = iFrameType;
    m_abtQueueHeader[5] = (byte)((iFrameSize >> 8) & 0xFF);
    m_abtQueueHeader[6] = (byte)(iFrameSize & 0xFF);

    m_abtQueueHeader[7] = (byte)((iSeqID >> 8) & 0xFF);
    m_abtQueueHeader[8] = (byte)(iSeqID & 0xFF);

    m_abtQueueHeader[9] = (byte)((iSec >> 24) & 0xFF);
    m_abtQueueHeader[10] = (byte)((iSec >> 16) & 0xFF);
    m_abtQueueHeader[11] = (byte)((iSec >> 8) & 0xFF);
    m_abtQueueHeader[12] = (byte)(iSec & 0xFF);

    m_abtQueueHeader[13] = (byte)((iMSec >> 8) & 0xFF);
    m_abtQueueHeader[14] = (byte)(iMSec & 0xFF);

    m_abtQueueHeader[17] = (byte)(0); // RTSP NEED PARAM 0

    m_iRecvFPS++;

    // The display clock advances only when the queue accepts the frame.
    if (m_QueueDecodeVideo.setVideoBuf(m_abtQueueHeader, SIZE_MAIN_HEADER, video, SIZE_MAIN_HEADER, 0)){
      SetDisplayTime(0, iSec, iMSec);
    }
  }

  @Override
  public void run() {
    int rc;
    int iRtspFd;
    int iCodecType=0;
    boolean bRtspMainStrm = false;
    // Holds one packet on the software path, and a copy of each audio packet on the hardware path.
    byte[] astrBuff= new byte[12451840];

    long currentTime = System.currentTimeMillis();

    Log.d("ThreadNetworkEoc", "Eoc thread Start");
    // The fixed single-channel state is set only while unconnected, and it moves the status to
    // ERR_NONE, which setQuit waits on.
    if( ERR_NOTCONN == m_ConnectStatus )
    {
      { // SET FIXED STATE FOR FIXED ENCODER

        m_astrStreamPrefix[0] = "/live/main";
        m_astrStreamPrefix[1] = "/live/second";
        m_iMaxCnt = MAX_CH_CNT;
        m_iSensorCnt = 0;
        m_iAlarmCnt = 0;

        for( int i=0; i<m_iMaxCnt; i++ )
        {
          m_astrCameraName[i] = new String( "CH "+String.valueOf(i+1) );
        }

        long lVideoSigMsk = 0;

        // Set Video Mask
        for( int i=0; i<m_iMaxCnt; i++ )
        {
          // With one channel the video signal mask is 1.
          lVideoSigMsk |= (1<<i);

        }

        m_lVideoSigMsk = lVideoSigMsk;
        m_lProtectSigMsk = 0;

        m_ConnectStatus = ERR_NONE;

        // User permission becomes 2 | 0x20 = 0x22.
        m_dwPermissionUser = 2;
        m_dwPermissionUser |= 0x20;

        m_NetworkManager.setDispTime(0, 0, 0, 0, 0, 0);
      }
    }

    iRtspFd = 0;

    if(false == m_isQuit)
    {
      // The main stream uses path index 0 and the second stream uses index 1.
      String strRtspURL = m_astrStreamPrefix[m_bIsMainStream == true ? 0 : 1];

      // Integer.parseInt throws NumberFormatException on a non-numeric port, which is not caught
      // here and ends the thread.
      iRtspFd = m_ManagerJNI.nativeConnectRtspStream(m_strAddr, strRtspURL, Integer.parseInt(m_strPort), m_strUserId, m_strUserPw);
      // A positive handle means connected. H.264 is assumed until the first frame reports its
      // codec.
      if (iRtspFd > 0)
      {
        bRtspMainStrm = m_bIsMainStream;
        iCodecType = CodecType.STRM_H264.ordinal();
        if (null == m_QueueDecodeVideo) {
          m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 1024 * 1024 * 16, 7, 0);
        }
      }
    }
    if (iRtspFd > 0) {
      // Connect notice: what 10, arg1 1, arg2 the connect mode, obj this thread.
      Message msg = Message.obtain(m_handler, 10, 1, m_iConnectMode, this);
      m_handler.sendMessage(msg);

      while(false == m_isQuit)
      {

        // A zero handle, or a stream choice changed by reqVideo, closes any open handle and
        // connects to the newly selected path.
        if ((0 == iRtspFd) || (bRtspMainStrm != m_bIsMainStream))
        { // reconnect when the selected stream changed

          String strRtspURL = m_astrStreamPrefix[m_bIsMainStream == true ? 0 : 1];
          if (iRtspFd > 0) m_ManagerJNI.nativeDisconnectRtspStream(iRtspFd);

          iRtspFd = m_ManagerJNI.nativeConnectRtspStream(m_strAddr, strRtspURL, Integer.parseInt(m_strPort), m_strUserId, m_strUserPw);
          bRtspMainStrm = m_bIsMainStream;

        }

        rc = 0;
        //Read RTSP protocol
        if(true == m_ManagerJNI.IsSupportCodecHW(0,iCodecType) ) {

          // The direct buffer is static on ManagerNetwork, so all users share it; it is rewound so
          // the native fill and the header reads start at index 0.
          if(null == ManagerNetwork.m_byteBufferStream)
          {
            ManagerNetwork.m_byteBufferStream = ByteBuffer.allocateDirect(6225920);
          }
          ManagerNetwork.m_byteBufferStream.rewind();
          rc = m_ManagerJNI.nativeRtspGetStream(ManagerNetwork.m_byteBufferStream, 0);

          if(rc > 0)
          {
            ManagerNetwork.m_byteBufferStream.rewind();
            // Byte 0 equal to 0 marks video; any other value is treated as audio.
            if(0 == ManagerNetwork.m_byteBufferStream.get(0) ) //IF IS VIDEO?
            { //Video
              int iRtnValue = procStreamVideo( ManagerNetwork.m_byteBufferStream );
              if(iRtnValue >= 0) {
                iCodecType = m_QueueDecodeVideo.GetCodecType(iRtnValue);
              }
            }
            else //IF IS AUDIO ?
            { //Audio
              // Audio is copied out of the direct buffer because procStreamAudio takes a byte
              // array.
              ManagerNetwork.m_byteBufferStream.get(astrBuff, 0,  rc);
              procStreamAudio( astrBuff );
            } //Audio
          } //if(rc > 0)
        }

        else{
          // Without hardware support the native layer fills astrBuff and returns its length, or 0
          // when nothing is ready.
          rc = m_ManagerJNI.nativeRtspStreamQueueIn(astrBuff, m_iOrientation);
          if( rc > 0 )
          {
            if( 0 == astrBuff[0] ) //IF IS VIDEO?
            {  //Video
              procStreamVideo(astrBuff);
              iCodecType = m_QueueDecodeVideo.GetCodecType(0);
            }
            else //IF IS AUDIO ?
            { //Audio
              procStreamAudio(astrBuff);
            }//Audio
          } //if(rc > 0)
        }

        //Network Error
        if (((m_ConnectStatus != ERR_NONE)) && (EOC_ALIVE_TIME < (currentTime - currentTime)))
        {
          // Error notice: what 10, arg1 107, then the loop is left.
          Message msgErr =
              Message.obtain(m_handler_err, 10, 107, 0, this);
          m_handler_err.sendMessage(msgErr);
          break;
        }
        try {
          // Sleeps 10 ms when nothing was read; otherwise sleep(0) only yields before the next
          // read.
          if (0 == rc)
            sleep(10);
          else
            sleep(0);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

      }

    }

    // An open handle is closed. Failed connects report arg1 106 for -110, 100 (without obj) for
    // -1, and 106 for anything else, including the 0 left when quit was set before connecting.
    if(0 < iRtspFd)
    {
      m_ManagerJNI.nativeDisconnectRtspStream(iRtspFd);
    }
    else if( -110 == iRtspFd )
    {
      Message msg = Message.obtain(m_handler_err, 10, 106, 0, this);
      m_handler_err.sendMessage(msg);
    }
    else if( -1 == iRtspFd )
    {
      Message msg = Message.obtain(m_handler_err, 10, 100, 0);
      m_handler_err.sendMessage(msg);
    }
    else
    {

      Message msg = Message.obtain(m_handler_err, 10, 106, 0, this);
      m_handler_err.sendMessage(msg);
    }

    Log.d("ThreadNetworkEoc", "thread Eoc quit");


    // Must run last: it moves the status off ERR_NONE, which lets a waiting setQuit return.
    closeNetThrd();
  }

  public void closeNetThrd(){
    // quitAudioOut runs first to stop audio output.
    quitAudioOut();
    // Only a connected status becomes ERR_QUITCONN; other error states are kept.
    if (m_ConnectStatus == ERR_NONE)
    {
      m_ConnectStatus = ERR_QUITCONN;
    }

    m_abtRecvBuf = null;
  }

  @Override
  public void setQuit() {
    Log.d(TAG, "setQuit()");
    m_isQuit = true;

    // Blocks the caller until closeNetThrd runs. It returns at once when the status is not
    // ERR_NONE, for example before run has connected or after a failed connect.
    while(m_ConnectStatus == ERR_NONE)
    {
      try {
        sleep(100);
      } catch (InterruptedException e) {
        Log.d(TAG, "setQuit() - sleep exception");
        e.printStackTrace();
      }
    }
  }

  public void SetDisplayTime( int iChNum, long lTime, int iMSec )
  {
    int iSetDisplay = 0;

    long lCurTime = lTime*1000+iMSec;

    long lPreTime = m_iRecvImageTime;

    int iYear=0,iMon=0,iDay=0,iHour=0,iMin=0,iSec=0;

    // Runs once per new second; for example, frames at 1000.100 s and 1000.900 s update the
    // display only on the first.
    if( lPreTime != lTime  )
    {
      Calendar cal= Calendar.getInstance(TimeZone.getDefault());
      cal.setTimeInMillis(lCurTime);

      m_iRecvFPS = 0;

      iSetDisplay = 1;
      iYear = cal.get(Calendar.YEAR);
      // Calendar months are 0-based, hence the +1.
      iMon = cal.get(Calendar.MONTH) + 1;
      iDay = cal.get(Calendar.DAY_OF_MONTH);
      iHour = cal.get(Calendar.HOUR_OF_DAY);
      iMin = cal.get(Calendar.MINUTE);
      iSec = cal.get(Calendar.SECOND);

      m_iRecvImageTime = lTime;
    }

    if( 0 != iSetDisplay ) {
      m_NetworkManager.setDispTime(iYear, iMon, iDay, iHour, iMin, iSec);
    }
  }

  @Override
  public String getAddressMac()
  {
    String mac2 = "";

    int[] intMacAddr = new int[6];

    // Masking turns each signed byte into 0..255, so (byte)-1 prints as FF rather than a negative
    // number.
    intMacAddr[0] = (int)m_abtMacAddr[0] & 0xFF;
    intMacAddr[1] = (int)m_abtMacAddr[1] & 0xFF;
    intMacAddr[2] = (int)m_abtMacAddr[2] & 0xFF;
    intMacAddr[3] = (int)m_abtMacAddr[3] & 0xFF;
    intMacAddr[4] = (int)m_abtMacAddr[4] & 0xFF;
    intMacAddr[5] = (int)m_abtMacAddr[5] & 0xFF;

    mac2 = String.format("%02X:%02X:%02X:%02X:%02X:%02X", intMacAddr[0], intMacAddr[1],
        intMacAddr[2], intMacAddr[3], intMacAddr[4], intMacAddr[5]);

    return mac2;
  }


//*****************************************

  @Override
  public void reqVideo(long iDiv, boolean isPlayBack)
  {
    // Switching between live and playback clears the channel mask, which forces a new request
    // below.
    if( m_isPlayBack != isPlayBack) {
      m_isPlayBack = isPlayBack;
      m_lVideoChMsk = 0;
    }

    // Queued video is discarded on every request.
    if( null != m_QueueDecodeVideo) m_QueueDecodeVideo.RequestBufClear();

    if( m_isPlayBack == false )
    { int iTemp = (int)(iDiv & m_lVideoSigMsk) & ~((int)m_lProtectSigMsk);
      // Only stream mode 2 selects the main stream.
      boolean bStrmMode = false;
      switch( m_NetworkManager.m_iStrmMode )
      {
        case 2:
          bStrmMode = true;
          break;
      }

      if( (m_lVideoChMsk != iTemp) || ( m_bIsMainStream != bStrmMode ) )
      {
        reqLiveStream(bStrmMode, iTemp, (int)m_lAudioChMsk );
      }

      m_lVideoChMsk = iTemp;
      // Changing m_bIsMainStream here is what makes run's loop reconnect to the other path; for
      // example, iDiv 0b11 with signal mask 1 and protect mask 0 gives channel mask 1.
      m_bIsMainStream = bStrmMode;
    }
    else
    {
      int iTemp = (int) (iDiv & m_lVideoSigMsk) & ~((int) m_lProtectSigMsk);
      // Playback speed is saved and restored around stopVideo and reqSrcVideo.
      int iSpeedBCK = m_ipbSpeed;
      stopVideo();
      reqSrcVideo(iTemp);
      m_lVideoChMsk = iTemp;
      m_ipbSpeed = iSpeedBCK;
    }
  }


  @Override
  public void setPtzCmd(int iChNum,int iPtzCmd,int iPtzData)
  {
    String strUrl = "";
    // Commands 0..7 are zoom tele/wide, focus far/near and move right/left/up/down, with pan and
    // tilt speeds both set to iPtzData. Command 4 with data 3 sends ...&pspd=3&tspd=3&move=right.
    switch(iPtzCmd)
    {
      case 0:
        m_CmdPTZ = iPtzCmd;
        strUrl = "http://"+m_strAddr+":"+m_strPortHttp+"/ptz/control.php?" + "app="+"set"+"&zoom="+"tele"+"&zspd="+"7";
        break;

      case 1:
        m_CmdPTZ = iPtzCmd;
        strUrl = "http://"+m_strAddr+":"+m_strPortHttp+"/ptz/control.php?" + "app="+"set"+"&zoom="+"wide"+"&zspd=" + "7";
        break;

      case 2:
        m_CmdPTZ = iPtzCmd;
        strUrl = "http://"+m_strAddr+":"+m_strPortHttp+"/ptz/control.php?" + "app="+"set"+ "&focus="+ "far";
        break;

      case 3:
        m_CmdPTZ = iPtzCmd;
        strUrl = "http://"+m_strAddr+":"+m_strPortHttp+"/ptz/control.php?" + "app="+"set"+ "&focus="+"near";
        break;

      case 4:
        m_CmdPTZ = iPtzCmd;
        strUrl = "http://"+m_strAddr+":"+m_strPortHttp+"/ptz/control.php?" + "app="+"set" + "&pspd="+iPtzData + "&tspd="+iPtzData+"&move="+"right";
        break;

      case 5:
        m_CmdPTZ = iPtzCmd;
        strUrl = "http://"+m_strAddr+":"+m_strPortHttp+"/ptz/control.php?" + "app="+"set" + "&pspd="+iPtzData + "&tspd="+iPtzData+"&move="+"left";
        break;

      case 6:
        m_CmdPTZ = iPtzCmd;
        strUrl = "http://"+m_strAddr+":"+m_strPortHttp+"/ptz/control.php?" + "app="+"set" + "&pspd="+iPtzData + "&tspd="+iPtzData+"&move="+"up";
        break;

      case 7:
        m_CmdPTZ = iPtzCmd;
        strUrl = "http://"+m_strAddr+":"+m_strPortHttp+"/ptz/control.php?" + "app="+"set"+ "&pspd="+iPtzData + "&tspd="+iPtzData+"&move="+"down";
        break;

      case 8: // stop whatever the last command started
        // The stop matches the last command; right after startup m_CmdPTZ is 0, so a zoom stop is
        // sent.
        if((0 == m_CmdPTZ) || (1 == m_CmdPTZ)) {
          strUrl = "http://"+m_strAddr+":"+m_strPortHttp+"/ptz/control.php?" + "app="+"set"+"&zoom="+"stop";
        }else if((2 == m_CmdPTZ) || (3 == m_CmdPTZ)){
          strUrl = "http://"+m_strAddr+":"+m_strPortHttp+"/ptz/control.php?" + "app="+"set"+"&focus="+"stop";
        }else{
          strUrl = "http://"+m_strAddr+":"+m_strPortHttp+"/ptz/control.php?" + "app="+"set"+"&move="+"stop";
        }
        m_CmdPTZ = -1;
        break;
      default:
        // Any other command leaves the URL null, so new URL throws MalformedURLException, which is
        // caught as an IOException and only logged.
        strUrl = null;
        break;
    }
    try {
      URL url = new URL(strUrl);
      HttpURLConnection httpconn = (HttpURLConnection) url.openConnection();
      httpconn.setConnectTimeout(20000);
      httpconn.setUseCaches(false);

      // Basic authorization is the Base64 of "user:password" encoded as UTF-8.
      byte[] authArr = (m_strUserId + ":" + m_strUserPw).getBytes("UTF-8");
      String headerVal = "Basic ".concat(new String(Base64.encodeBase64(authArr)));

      httpconn.setRequestMethod("GET");
      httpconn.setRequestProperty("User-Agent","HTTPCONNECT");
      httpconn.setRequestProperty("Authorization", headerVal);

      // Opening the input stream sends the GET and waits for the response; the body is not read.
      // This blocks the caller, with a 20-second connect timeout, plus a 100 ms pause.
      new BufferedInputStream(httpconn.getInputStream());
      sleep(100);
    } catch (UnknownHostException uhe) {
      Log.d(TAG, "setPtzCmd() - exception 2");
      uhe.printStackTrace();
    } catch (IOException ioe) {
      Log.d(TAG, "setPtzCmd() - exception 2");
      ioe.printStackTrace();
    } catch (InterruptedException ie) {
      Log.d(TAG, "setPtzCmd() - exception 2");
      ie.printStackTrace();
    }
  }


  @Override
  public void setPtzPrstCmd(int iChNum, int iPreNum, boolean bSave)
  {
    String strUrl = "";

    // A save stores the current position under iPreNum; otherwise the camera moves to that preset.
    if ( bSave == true ){
      strUrl = "http://"+m_strAddr+":"+m_strPortHttp+"/ptz/control.php?" + "app="+"set"+ "&presetsave="+Integer.toString(iPreNum);
    }else{
      strUrl = "http://"+m_strAddr+":"+m_strPortHttp+"/ptz/control.php?" + "app="+"set"+ "&preset="+Integer.toString(iPreNum);
    }
    try {
      URL url = new URL(strUrl);
      HttpURLConnection httpconn = (HttpURLConnection) url.openConnection();
      httpconn.setConnectTimeout(20000);
      httpconn.setUseCaches(false);

      byte[] authArr = (m_strUserId + ":" + m_strUserPw).getBytes("UTF-8");
      String headerVal = "Basic ".concat(new String(Base64.encodeBase64(authArr)));

      httpconn.setRequestMethod("GET");
      httpconn.setRequestProperty("User-Agent","HTTPCONNECT");
      httpconn.setRequestProperty("Authorization", headerVal);

      new BufferedInputStream(httpconn.getInputStream());
      sleep(100);
    } catch (UnknownHostException uhe) {
      Log.d(TAG, "setPtzPrstCmd() - exception 2");
      uhe.printStackTrace();
    } catch (IOException ioe) {
      Log.d(TAG, "setPtzPrstCmd() - exception 2");
      ioe.printStackTrace();
    } catch (InterruptedException ie) {
      Log.d(TAG, "setPtzPrstCmd() - exception 2");
      ie.printStackTrace();
    }
  }

  @Override
  public void stopVideo()
  {
  }
  // Audio Service
  @Override
  public void setAudioOn(boolean isOn)
  {
    // Both the video and audio queues are cleared only when the audio state actually changes.
    if( m_isAudioOn != isOn )
    {
      m_isAudioOn = isOn;

      if(null != m_QueueDecodeVideo) m_QueueDecodeVideo.RequestBufClear();
      if(null != m_ThreadDecAudio) m_ThreadDecAudio.RequestBufClear();
      m_isAudioOn = isOn;
    }
  }

  @Override
  public void reqAudio(long lAudioChMask, boolean isPlayBack)
  {
    if( m_isPlayBack != isPlayBack )
    {
      m_isPlayBack = isPlayBack;
      m_lAudioChMsk = 0;
    }

    // Picks the lowest set bit within MAX_CH_CNT; with one channel a mask of 0b10 leaves -1, so no
    // audio plays.
    m_btAudioCh = -1;

    for( int i = 0; i < MAX_CH_CNT; i++ )
    {
      long lCh = 1 << i;
      if( (0 != (lCh & lAudioChMask)) )
      {
        m_btAudioCh = (byte)i;
        break;
      }
    }

    if( false == m_isPlayBack )
    {
      // A new live stream is requested only when the audio mask changes, and never in playback.
      if( m_lAudioChMsk != lAudioChMask )
      {
        reqLiveStream(m_bIsMainStream, (int)m_lVideoChMsk, (int)lAudioChMask );
      }
    }


    m_lAudioChMsk = lAudioChMask;
  }

  @Override
  public void stopAudio()
  {
    // Turning audio off makes procStreamAudio drop packets, and the pending audio buffer is
    // cleared.
    m_isAudioOn = false;
    if(null != m_ThreadDecAudio) { m_ThreadDecAudio.RequestBufClear(); }
  }

  private void reqSrcVideo(int iVideoChMask)
  {
    return;
  }

  protected void reqLiveStream( boolean bIsMainStream, int iVideoChMask, int iAudioChMask )
  {
    return;
  }
  @Override
  public void reqSrcCmd(int iCmdNum)
  {
    return;
  }
  @Override
  public void setPlaybackTime(int iYear, int iMon, int iDay, int iHour, int iMin)
  {
    return;
  }

  @Override
  public int getPlaySpeed()
  {
    return 0;
  }

  @Override
  public String getPlaySpeedString() {  return "";  }

  @Override
  public long getSrcMonthMask( int iYear, int iMon )
  {
    return  0;
  }

}
