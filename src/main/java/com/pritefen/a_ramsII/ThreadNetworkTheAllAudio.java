/*
 * Streams audio from a DVR's CGI endpoint over HTTP, decodes ADPCM frames and plays them as 16 kHz
 * mono 16-bit PCM through an AudioTrack. The constructor builds the request URL and prepares the
 * track and codec. run() connects, then loops a small state machine driven by m_iNetMode: find the
 * frame marker (head), read the 10-byte header (payload), read the frame body (stream), then
 * dispatch it (procstrm) and go back to head. m_StrmBuf and the receive counters are the state
 * these steps pass between them. A read failure posts an error message and sets m_isQuit, after
 * which run() closes everything.
 */
package com.pritefen.a_ramsII;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pritefen.a_ramsII.enums.ClientCmd;
import com.pritefen.a_ramsII.enums.RequestMode;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ThreadNetworkTheAllAudio extends ThreadNetworkBase{
	private final String TAG ="ThreadNetworkTheAllAudio";
// Common

	private final int DVRINFO	    = 20;		// DVR(DPTZ) 장비 정보

	/**
	 * Sizes used to lay out a frame: the 10-byte header is the 4-byte marker, one client id byte,
	 * one data type byte and a 4-byte size, and an audio frame then carries an 80-byte frame
	 * header before the encoded samples.
	 */
	private final int TAILSIZE			= 4;
	private final int HEADSIZE			= 4;
	private final int PAYLOADSIZE		= 6;
	private final int FRAME_HEADSIZE	= 80;
	private final int DWORDSIZE			= 4;
	private final int BUFFERSIZE		= 8192;
	private final int DECBUFSIZE		= 32768;
	private final int STREAMSIZE		= 4096;

	/**
	 * Receive states for run()'s loop; NETMODE_NONE does no work and is the state before a
	 * connection and after setQuit.
	 */
	private final int NETMODE_NONE							= 0x00;
	private final int NETMODE_HEAD							= 0x01;
	private final int NETMODE_PAYLOAD						= 0x02;
	private final int NETMODE_STREAM						= 0x03;
	private final int NETMODE_TAIL							= 0x04;
	private final int NETMODE_PROCSTRM						= 0x05;

	// for payload
	private final int PAYLOAD_CLIENTID				= 4;
	/**
	 * Byte offsets into m_StrmBuf, counted from the start of the marker; PAYLOAD_CH is added to
	 * the 10-byte header, so the channel byte sits at offset 66.
	 */
	private final int PAYLOAD_DATATYPE				= 5;
	private final int PAYLOAD_LENGTH				= 6;
	private final int PAYLOAD_RECTYPE				= 13;
	private final int PAYLOAD_TIME					= 41;
	private final int PAYLOAD_CH					= 56;
	/**
	 * Data type values read from header byte 5; they choose the body length in getRecvSize and the
	 * handling in procStrm.
	 */
	private final int STRMTYPE_RESPONSE				= 1;
	private final int STRMTYPE_LIVEAUDIO			= 2;
	private final int STRMTYPE_PBAUDIO				= 3;
	private final int STRMTYPE_DVRINFO				= 20;	// DVR(DPTZ) 장비 정보

	private final int AUDIO_SAMPLE_RATE = 16000;			// audio sampling rate
	private final int AUDIO_BUFFER_SIZE = 16000;			// audio buffer size

	int			m_iDataSize		= 0;
	long		m_lTime			= 0;

	AudioTrack  m_AudioTrack    = null;                 // audio part
	Adpcm m_ADPCMCodec = null;
	// common

	int			m_iClientId;
	URL			m_Url;
	int			m_iAudioBufSize;
	byte[]		m_AudioBuf;
	byte[]		m_StrmBuf;
	byte[]		m_HeadBuf;
	byte[]		m_decAudio;
	int			m_iNetMode;
	int			m_iFrameSize;
	int			m_iTailIndex;
	int			m_iHeadIndex;
	int			m_iDataType;
	int			m_RecvSize;
	int			m_iRecvedSize;
	String		m_strError;
	boolean		m_bIsBuffering;
	HttpURLConnection m_UrlConn;
	BufferedInputStream m_BufInStrm;



	public ThreadNetworkTheAllAudio(Handler handler, Handler handler_err,String ip, String port, String id, String pass, int iCid, String strStart, boolean isPlayBack, int liveOrPlay) throws IOException {
		m_isQuit=false;
		m_handler=handler;
		m_handler_err=handler_err;
		m_strAddr=ip;
		m_strPort=port;
		m_strUserId=id;
		m_strUserPw=pass;
		m_iClientId=iCid;
		m_isPlayBack=isPlayBack;
		String url;
		m_lAudioChMsk = (long) 0xFFFF;

		// Live requests send the channel mask as hex, so 0xFFFF becomes "ffff"; liveOrPlay 2 picks
		// the live-audio mode and any other value the network live-audio mode. Playback instead
		// sends the start time and CH=1.
		if(false==m_isPlayBack){
			if(liveOrPlay == 2){
				url = "http://"+m_strAddr+":"+m_strPort+"/cgi-bin/webapp.cgi?MODE="+ RequestMode.DEF_MODE_LIVE_AUDIO.ordinal()+"&ID="+m_strUserId+"&PW="+m_strUserPw+"&VER=3000&CH="+Long.toHexString(m_lAudioChMsk)+"&CID="+m_iClientId;
			}
			else{
				url = "http://"+m_strAddr+":"+m_strPort+"/cgi-bin/webapp.cgi?MODE="+ RequestMode.DEF_MODE_NETWORK_LIVE_AUDIO.ordinal() +"&ID="+m_strUserId+"&PW="+m_strUserPw+"&VER=3000&CH="+Long.toHexString(m_lAudioChMsk)+"&CID="+m_iClientId;
			}
		}else{
			url = "http://"+m_strAddr+":"+m_strPort+"/cgi-bin/webapp.cgi?MODE="+ RequestMode.DEF_MODE_PLAY_AUDIO.ordinal()+"&STARTTIME="+strStart+"&ID="+m_strUserId+"&PW="+m_strUserPw+"&VER=3000&CH=1&CID="+m_iClientId;
		}
		m_Url=new URL(url);

		m_lAudioChMsk = (long) 0xFFFF;
		m_iAudioBufSize	= 0;
		// m_StrmBuf holds one whole frame in 4096 bytes, which caps the audio frame size in
		// getRecvSize; m_HeadBuf is 64 bytes, matching the read length in recvHead.
		m_AudioBuf		= new byte[ BUFFERSIZE];
		m_StrmBuf		= new byte[ BUFFERSIZE/2];
		m_HeadBuf		= new byte[ HEADSIZE*4*4];
		m_decAudio		= new byte[ DECBUFSIZE];
		m_iNetMode		= NETMODE_NONE;
		m_BufInStrm    = null;
		m_isAudioOn  	= false;

		// init
		Log.d(TAG, "Audio create");

		// audio part prepare
		if(null == m_AudioTrack) {
			m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AUDIO_SAMPLE_RATE,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					AUDIO_BUFFER_SIZE,
					AudioTrack.MODE_STREAM);
		}
		if(null == m_ADPCMCodec) {
			m_ADPCMCodec = new Adpcm();
			Adpcm.Init();
		}

	}

	@Override
	public void run() {
		Log.d(TAG, "Theall Audio thread Start");
		tryConnect();
		// If tryConnect failed, the stream stays null and m_isQuit is already set, so the loop is
		// skipped and cleanup runs at once.
		if( m_BufInStrm != null ) {
			m_iNetMode     = NETMODE_HEAD;
		}
		while( !m_isQuit ) {
			switch(m_iNetMode) {
				case NETMODE_HEAD:
					recvHead();			// stream head
					break;

				case NETMODE_PAYLOAD:
					recvPayload();		// payload
					break;

				case NETMODE_STREAM:
					recvStream();		// stream data
					break;

				case NETMODE_TAIL:
					recvTail();			// tail ... after stream
					break;

				case NETMODE_PROCSTRM:
					procStrm();
					break;

				default:
					Log.d(TAG, "sam test netmode_none");
					break;
			}
			try {
				// sleep(0) only yields between steps; each step blocks on its read or sleeps 3 ms
				// itself when a read returns nothing.
				Thread.sleep(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		closeNetThrdAudio();
		Log.d(TAG, "Theall Audio thread Exit");
	}

	private void recvHead()
	{
		try {
			int	iLen;
			int	i = 0;

			// Reads up to 64 bytes and scans them for the FB FB FB FC marker; the marker and
			// everything after it are copied to the start of m_StrmBuf, and m_iRecvedSize counts
			// those bytes. With no marker found the bytes are dropped and the next call reads
			// fresh data, which also passes over bytes left after an earlier frame.
			iLen	= m_BufInStrm.read( m_HeadBuf, 0, HEADSIZE*16);

			m_iFrameSize		= 0;
			m_iRecvedSize		= 0;
			m_RecvSize			= 0;
			if( iLen > 0 ) {
				for(i=0; i < iLen-4; i++ )		{
					if( (byte)0xFB==m_HeadBuf[i]&&(byte)0xFB==m_HeadBuf[i+1]&&(byte)0xFB==m_HeadBuf[i+2]&&(byte)0xFC==m_HeadBuf[i+3] )	{
						m_iNetMode	= NETMODE_PAYLOAD;
						m_iHeadIndex= 0;
						m_iRecvedSize	= iLen-i;
						System.arraycopy(m_HeadBuf, i, m_StrmBuf, 0, m_iRecvedSize);
						break;
					}
				}
			}
			else if( iLen < 0 )	throw new IOException("end of stream");
			else {
				Thread.sleep(3);
			}

		} catch (IOException e) {
			Log.d(TAG, "recvHead - exception");
			e.printStackTrace();
			Message msg = Message.obtain(m_handler_err, 0, 103, 0);		// network error
			m_handler_err.sendMessage(msg);
			m_isQuit	= true;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void recvPayload()
	{
		try {
			int		iLen;
			byte	bFrameSize[] = new byte[4];

			// Waits until all 10 header bytes are in m_StrmBuf, topping them up with reads of only
			// the missing count.
			if( 10 <= m_iRecvedSize	) 		// m_StrmBuf ..	0xfb, 0xfb, 0xfb, 0xfc, m_iClientId, m_iDataType, 4bytes [frame_size]
			{
				m_iClientId	= m_StrmBuf[ PAYLOAD_CLIENTID];
				m_iDataType	= m_StrmBuf[ PAYLOAD_DATATYPE];
				for(int i=0; i<4; i++ )	{
					bFrameSize[i]	= m_StrmBuf[ PAYLOAD_LENGTH+i];
				}
				// The size is big-endian: bytes 00 00 01 F4 give 500.
				m_iFrameSize	= ((bFrameSize[0]&0xFF)<<24)|((bFrameSize[1]&0xFF)<<16)|((bFrameSize[2]&0xFF)<<8)|(bFrameSize[3]&0xFF);
				m_RecvSize	= getRecvSize( m_iDataType, m_iFrameSize);
				m_iNetMode	= NETMODE_STREAM;
			}
			else {
				iLen	= m_BufInStrm.read( m_StrmBuf, m_iRecvedSize, 10-m_iRecvedSize);
				if( iLen > 0) 		{
					m_iRecvedSize	+= iLen;
				}
				else if( iLen < 0 )	throw new IOException("end of stream");
				else {
					Thread.sleep(3);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Message msg = Message.obtain(m_handler_err, 0, 103, 0);		// network error
			m_handler_err.sendMessage(msg);
			m_isQuit	= true;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// get recv size
	private int getRecvSize(int nDataType, int nFrameSize)
	{
		// Returns how many body bytes are still to read and records the frame end in m_iTailIndex.
		// For audio with frame size 500 the end is 6+4+500 = 510; if recvHead already copied 20
		// bytes, 490 remain. A size below zero or above 4086 (4096-10), a response, or an unknown
		// type gives 0.
		int iTailIndex = 0;
		switch( nDataType ) {
			case STRMTYPE_RESPONSE:
				iTailIndex	= 0;
				Log.d(TAG, "dataType = response");
				break;

			case STRMTYPE_LIVEAUDIO:
			case STRMTYPE_PBAUDIO:
				if( nFrameSize < 0 || nFrameSize > m_StrmBuf.length-PAYLOAD_LENGTH-DWORDSIZE ) {
					iTailIndex	= 0;
				}
				else {
					iTailIndex	= PAYLOAD_LENGTH+DWORDSIZE+nFrameSize;
				}
				break;

			case STRMTYPE_DVRINFO:
				// DVR info frames use a fixed 224-byte length whatever the header size says.
				iTailIndex	= 224;
				break;

			default:
				iTailIndex	= 0;
				break;
		}

		if( 0 != iTailIndex ) 		{
			m_iTailIndex	= iTailIndex;
			// If recvHead already holds the whole frame, nothing more is read.
			if( iTailIndex > m_iRecvedSize ) {
				iTailIndex	-= m_iRecvedSize;
			}
			else {
				iTailIndex	= 0;
			}
		}
		return iTailIndex;
	}

	// recv stream
	private void recvStream()
	{
		try {
			int		iLen;

			// Reads into m_StrmBuf right after the bytes already held, asking for at most the
			// remaining count; short reads repeat until it reaches zero. When getRecvSize returned
			// 0 the read asks for nothing and returns 0, so the sleep branch moves straight on to
			// the tail step.
			iLen	= m_BufInStrm.read( m_StrmBuf, m_iRecvedSize, m_RecvSize);

			if( iLen > 0 ) 		{
				m_RecvSize		= m_RecvSize - iLen;
				m_iRecvedSize	+= iLen;
				if( 0 == m_RecvSize ) 		{
					m_iNetMode	= NETMODE_TAIL;
					m_RecvSize	= 4;
				}
			}
			else if( iLen < 0 )	throw new IOException("end of stream");
			else {
				Thread.sleep(3);
				if( 0 == m_RecvSize ) {
					m_iNetMode	= NETMODE_TAIL;
					m_RecvSize	= 4;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			Message msg = Message.obtain(m_handler_err, 0, 103, 0);		// network error
			m_handler_err.sendMessage(msg);
			m_isQuit	= true;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// recv tail
	private void recvTail()
	{
		// Moves straight to processing; whatever follows the frame body is passed over by the
		// marker search in recvHead.
		m_iNetMode			= NETMODE_PROCSTRM;
	}

	// process stream
	private void procStrm()
	{
		switch( m_iDataType ) {
			case STRMTYPE_RESPONSE:
				// Sends the first body byte, at offset 10, to the error handler as arg1 with
				// what=1.
				Message msg = Message.obtain(m_handler_err, 1, m_StrmBuf[PAYLOAD_LENGTH+DWORDSIZE], 0, 0);
				m_handler_err.sendMessage(msg);
				break;

			case STRMTYPE_LIVEAUDIO:
			case STRMTYPE_PBAUDIO:
				// The channel byte sits 56 bytes into the 80-byte frame header, and the ADPCM data
				// starts after that header at offset 90; a 510-byte frame gives 420 bytes of
				// audio.
				byte chn = (byte) (m_StrmBuf[PAYLOAD_LENGTH+DWORDSIZE+PAYLOAD_CH]&0xFF);
				int iAudioSize = m_iRecvedSize-PAYLOAD_LENGTH-DWORDSIZE-FRAME_HEADSIZE;

				if( iAudioSize > 0 ) {
					audioDec(chn, iAudioSize);
				}
				break;

			case STRMTYPE_DVRINFO:
				// Only the type value reaches the handler; the 224 received bytes are not
				// attached.
				Message infoMsg = Message.obtain(m_handler, 1, STRMTYPE_DVRINFO, 1, null);
				m_handler.sendMessage(infoMsg);
				break;

			default:
				break;
		}

		// Back in head mode, the next loop pass searches for the next marker.
		m_iNetMode			= NETMODE_HEAD;
		m_RecvSize			= 0;
	}

	void tryConnect()
	{
		try {
			Log.d(TAG,"Audio tryConnect");
			m_UrlConn=(HttpURLConnection) m_Url.openConnection();
			m_UrlConn.setConnectTimeout(20000);		// timeout 20sec
			m_UrlConn.setUseCaches(false);			// disable caching ( local, remote )

			m_BufInStrm=new BufferedInputStream(m_UrlConn.getInputStream());

			// The track starts playing once the input stream opens; audioDec then writes decoded
			// PCM into it as frames arrive.
			m_AudioTrack.play();
			sleep(300);
		} catch (IOException e) {
			e.printStackTrace();
			// Connection failures report arg1 107, while the read steps report 103.
			Message msg = Message.obtain(m_handler_err, 0, 107, 0);		// connect network error
			m_handler_err.sendMessage(msg);
			m_isQuit	= true;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// network thread close.. exit ()
	protected void closeNetThrdAudio() {
		Log.d(TAG, "Audio close");
		try {
			// Releases the codec, stream, connection and track, then drops the buffers; run()
			// calls it once after the loop ends, on the same thread that used them.
			if (null != m_ADPCMCodec)
			{
				m_ADPCMCodec.Finish();
				m_ADPCMCodec = null;
			}
			if(null != m_BufInStrm) {
				m_BufInStrm.close();
				m_BufInStrm = null;
			}
			if( null != m_UrlConn )	{
				m_UrlConn.disconnect();
				m_UrlConn	= null;
			}
			m_AudioTrack.pause();
			m_AudioTrack.release();
			m_AudioTrack = null;
			m_AudioBuf			= null;
			m_StrmBuf			= null;
			m_HeadBuf			= null;
			m_decAudio			= null;

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setQuit() {
		m_isQuit		= true;
		// With NETMODE_NONE set, the loop does no further read step even if it runs once more
		// before it checks m_isQuit.
		m_iNetMode		= NETMODE_NONE;
	}

	// audio decode
	protected void audioDec(int ch, int iDataLen)
	{
		// Plays nothing while the mask still holds its initial 65535; reqAudio must first store a
		// channel, and m_isAudioOn must be true. The frame's channel is then tested against the
		// stored value as a bit mask, for example channel 2 checks bit 0x04, and nRet bytes of
		// decoded PCM are written from m_decAudio.
		if( 65535 != m_lAudioChMsk ) {
			if( m_isAudioOn ) {
				int nChSelect = 0x01 << ch;
				if (0L != (m_lAudioChMsk & nChSelect)) {
					int nRet = Adpcm.DecAudio(m_StrmBuf, PAYLOAD_LENGTH+DWORDSIZE+FRAME_HEADSIZE, iDataLen, m_decAudio, 0, 0);
					if (nRet > 0) {
						m_AudioTrack.write(m_decAudio, 0, nRet);

					}
					else
						Log.d(TAG, "audio decode failed - result = " + nRet);
				}
			}
		}
	}



	/**
	 * Asks the device to switch the audio channel with a separate CGI request in the current mode,
	 * then stores ch as the value audioDec tests and resets the buffering state.
	 */
	public void reqAudio( int ch) {
		int	iCid		= m_iClientId;

		if( m_isPlayBack ) {
			sendCgiCmd( "http://"+m_strAddr+":"+m_strPort+"/cgi-bin/webapp.cgi?MODE="+ RequestMode.DEF_MODE_PLAY_AUDIO.ordinal()+"&CID="+iCid+"&OP="+ ClientCmd.CMD_AV_CHANNEL.ordinal()+"&CH="+Long.toHexString(ch)+"&LEN=1&REQ=");
		}
		else {
			sendCgiCmd( "http://"+m_strAddr+":"+m_strPort+"/cgi-bin/webapp.cgi?MODE="+ RequestMode.DEF_MODE_LIVE_AUDIO.ordinal()+"&CID="+iCid+"&OP="+""+ClientCmd.CMD_AV_CHANNEL.ordinal()+"&CH="+Long.toHexString(ch)+"&LEN=1&REQ=");
		}

		m_lAudioChMsk	= ch;
		m_bIsBuffering	= true;
		m_iAudioBufSize	= 0;
		Log.d(TAG, "req Audio");
	}


}
