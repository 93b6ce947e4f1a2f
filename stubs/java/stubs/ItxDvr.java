package stubs;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for an ITX recorder or camera (the app's series 11 and 12, read by ThreadNetworkItx, and
 * 13, read by ThreadNetworkItxIP): a plain replacement, not the real device. It listens on two
 * ports of 127.0.0.1:
 * - HTTP, the entry's web port: GET with Basic credentials on /cgi-bin/webra_fcgi.fcgi and
 *   /cgi-bin/action.fcgi ("api=" names the call) and on /ptz/control.php. Replies are key=value
 *   lines built from the device's state: user group and permissions, camera titles and audio
 *   mapping, system info, live status (alarm inputs, relay outputs, motion, video loss), the relay
 *   output set by the alarm call, and recorded days from its list of recordings. Wrong
 *   credentials get HTTP_REFUSED.
 * - RTSP, the stream port: OPTIONS, DESCRIBE (401 with a Digest challenge, then the SDP), SETUP,
 *   PLAY, PAUSE, TEARDOWN, Digest checked on DESCRIBE and SETUP, the session on PLAY and PAUSE.
 *   PLAY on "live" or "playback" takes the channel masks (and for playback the start or end time,
 *   direction, speed and I-frames-only) from its query; then every FRAME_MS one interleaved RTP
 *   packet per frame and channel is sent: PT 96 video (H.264, an I frame every GOP_SIZE frames,
 *   playback only inside a recording) and PT 0 audio (a 1 kHz tone in G.711 mu-law or A-law),
 *   each payload led by the 24-byte ICODEC header. Two-way audio arrives on the same connection
 *   as '$' 01 frames [0F 0F size16] + data and is recorded.
 * The video payloads are only numbered NAL units, not pictures. Every HTTP target and RTSP request
 * line received is recorded for the tests. Run: java stubs.ItxDvr httpPort rtspPort id password
 * channels hwver [start end...] (recordings in epoch seconds, default an hour either side of now)
 */
public class ItxDvr implements Closeable {

	public static final int MU_LAW = 0;
	public static final int A_LAW = 1;

	/**
	 * Status for refused credentials. The client's ItxCgi takes FileNotFoundException from
	 * getInputStream() as wrong ID/password; Android's HttpURLConnection throws it for any status
	 * of 400 or more, OpenJDK's (used under Robolectric) only for 404 and 410, and for 401 an
	 * IOException that the client only logs before waiting its 120 s. 404 takes both to that path.
	 */
	private static final int HTTP_REFUSED = 404;
	private static final String REALM = "ItxDvr";
	private static final String MAC = "00:1A:2B:3C:4D:5E";
	private static final int SETUP_SLOTS = 32;		// covert flags of every channel slot: the client takes fewer than 50 setup lines as not ready
	private static final int RELAYS = 1;
	private static final int FRAME_MS = 100;
	private static final int GOP_SIZE = 5;
	private static final int AUDIO_BYTES = 800;		// 100 ms at 8 kHz, one byte a sample
	private static final int CODEC_H264 = 2;
	private static final int RES_VGA = 133;
	private static final int TYPE_AUDIO = 10;
	private static final String[] PERMISSIONS = { "setup", "search", "arch", "recset", "event", "audio", "mic", "remote", "ptz", "shut" };

	private final StubServer m_srvHttp, m_srvRtsp;
	private final String m_strId, m_strPw, m_strHwVer;
	private final int m_iChannels;
	private final List<String> m_listCmd = Collections.synchronizedList(new ArrayList<String>());
	private final List<byte[]> m_listMic = Collections.synchronizedList(new ArrayList<byte[]>());
	private final List<long[]> m_listRec = Collections.synchronizedList(new ArrayList<long[]>());
	private volatile int m_iRelayMask;
	private volatile int m_iAudioCodec = MU_LAW;

	/** Ports 0 = ephemeral; hwver is the model string the system calls report. */
	public ItxDvr(int iHttpPort, int iRtspPort, String strId, String strPw, int iChannels, String strHwVer) throws IOException {
		m_strId = strId;
		m_strPw = strPw;
		m_iChannels = iChannels;
		m_strHwVer = strHwVer;
		m_srvHttp = new StubServer(iHttpPort, 8, "ItxDvr");
		m_srvRtsp = new StubServer(iRtspPort, 4, "ItxDvr");
		m_srvHttp.start(this::serveHttp);
		m_srvRtsp.start(sock -> new RtspConn(sock).serve());
	}

	public static void main(String[] astrArg) throws Exception {
		ItxDvr dvr = new ItxDvr(Integer.parseInt(astrArg[0]), Integer.parseInt(astrArg[1]), astrArg[2], astrArg[3], Integer.parseInt(astrArg[4]), astrArg[5]);
		long lNow = System.currentTimeMillis() / 1000;
		if (astrArg.length < 8)
			dvr.addRecording(lNow - 3600, lNow + 3600);
		for (int i = 6; i + 1 < astrArg.length; i += 2)
			dvr.addRecording(Long.parseLong(astrArg[i]), Long.parseLong(astrArg[i + 1]));
		System.out.println("http " + dvr.getHttpPort() + " rtsp " + dvr.getRtspPort());
		Thread.currentThread().join();
	}

	public int getHttpPort() {
		return m_srvHttp.getPort();
	}

	public int getRtspPort() {
		return m_srvRtsp.getPort();
	}

	/** The last HTTP target or RTSP request line received that contains strPart, or null. */
	public String last(String strPart) {
		synchronized (m_listCmd) {
			for (int i = m_listCmd.size() - 1; i >= 0; i--) {
				if (m_listCmd.get(i).contains(strPart))
					return m_listCmd.get(i);
			}
		}
		return null;
	}

	/** Two-way audio blocks received, in order. */
	public List<byte[]> getMic() {
		synchronized (m_listMic) {
			return new ArrayList<>(m_listMic);
		}
	}

	/** A recording of every channel from lStart to lEnd (epoch seconds). */
	public void addRecording(long lStart, long lEnd) {
		m_listRec.add(new long[] { lStart, lEnd });
	}

	public void setRelayMask(int iMask) {
		m_iRelayMask = iMask;
	}

	public void setAudioCodec(int iCodec) {
		m_iAudioCodec = iCodec;
	}

	@Override
	public void close() throws IOException {
		m_srvHttp.close();
		m_srvRtsp.close();
	}

	private static void start(Runnable run) {
		Thread thread = new Thread(run, "ItxDvr");
		thread.setDaemon(true);
		thread.start();
	}

	// ---- HTTP ----

	private void serveHttp(Socket sock) {
		try (Socket s = sock) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			String strTarget = readLine(in).split(" ")[1];
			String strAuth = "";
			for (String strHead = readLine(in); !strHead.isEmpty(); strHead = readLine(in)) {
				if (strHead.regionMatches(true, 0, "Authorization:", 0, 14))
					strAuth = strHead.substring(14).trim();
			}
			m_listCmd.add(strTarget);
			String strBody = null;
			if (strAuth.equals("Basic " + Base64.getEncoder().encodeToString((m_strId + ":" + m_strPw).getBytes(StandardCharsets.UTF_8)))) {
				int iQuery = strTarget.indexOf('?');
				strBody = answer(iQuery < 0 ? strTarget : strTarget.substring(0, iQuery), params(iQuery < 0 ? "" : strTarget.substring(iQuery + 1)));
			}
			int iStatus = null == strBody ? HTTP_REFUSED : 200;
			byte[] abBody = (null == strBody ? "return_message=Refused\r\n" : strBody).getBytes(StandardCharsets.UTF_8);
			String strHead = "HTTP/1.1 " + iStatus + (200 == iStatus ? " OK" : " Not Found") + "\r\nContent-Type: text/plain\r\nContent-Length: "
					+ abBody.length + "\r\nConnection: close\r\n\r\n";
			OutputStream out = s.getOutputStream();
			out.write(strHead.getBytes(StandardCharsets.US_ASCII));
			out.write(abBody);
			out.flush();
		} catch (IOException | RuntimeException e) {
			// a broken request only ends its connection
		}
	}

	/** The reply body of one authorised call, or null for an unknown path. */
	private String answer(String strPath, Map<String, String> mapArg) {
		StringBuilder sb = new StringBuilder();
		if ("/ptz/control.php".equals(strPath))
			return "return_message=OK\r\n";
		if (!"/cgi-bin/webra_fcgi.fcgi".equals(strPath) && !"/cgi-bin/action.fcgi".equals(strPath))
			return null;
		String strApi = mapArg.getOrDefault("api", "");
		switch (strApi) {
		case "get_setup.system.manage":
			sb.append("hwver=").append(m_strHwVer).append("\r\nlogin_group=ADMIN\r\n");
			for (String strPerm : PERMISSIONS)
				sb.append(strPerm).append("man=1\r\n").append(strPerm).append("usr=1\r\n");
			for (int i = 0; i < SETUP_SLOTS; i++)
				sb.append("covert").append(i).append("=0\r\n");
			break;
		case "get_setup.camera.camera":
			for (int i = 0; i < m_iChannels; i++)
				sb.append("cam_title").append(i).append("=CAM").append(i + 1).append("\r\naudio").append(i).append('=').append(i).append("\r\n");
			sb.append("cam_usenum=").append(m_iChannels).append("\r\n");
			break;
		case "get_setup.record.audio_mapping":
			sb.append("audio_ch=");
			for (int i = 0; i < m_iChannels; i++)
				sb.append(i);
			sb.append("\r\n");
			break;
		case "get_setup.system.info":
			sb.append("hwver=").append(m_strHwVer).append("\r\nmacaddr=").append(MAC).append("\r\nalarm_in=").append(m_iChannels)
					.append("\r\nalarm_out=").append(RELAYS).append("\r\n");
			break;
		case "get_live.live.status":
			sb.append("act_alarm_dvr=").append(bits(0, m_iChannels)).append("\r\nact_alarm_out_dvr=").append(bits(m_iRelayMask, RELAYS))
					.append("\r\nact_motion=").append(bits(0, m_iChannels)).append("\r\nact_vloss=").append(bits(0, m_iChannels)).append("\r\n");
			break;
		case "set_live.live.alarm":
			int iBit = 1 << Integer.parseInt(mapArg.get("channel"));
			m_iRelayMask = "1".equals(mapArg.get("on")) ? m_iRelayMask | iBit : m_iRelayMask & ~iBit;
			break;
		case "search.timeline":
			long lStart = Long.parseLong(mapArg.get("start_time"));
			long lRes = Long.parseLong(mapArg.get("resolution"));
			sb.append("RTRes=");
			for (int i = 0; i < Integer.parseInt(mapArg.get("count")); i++)
				sb.append(recorded(lStart + i * lRes, lStart + (i + 1) * lRes) ? '1' : '0');
			sb.append("\r\n");
			break;
		case "set_live.live.ptz":
		case "set_setup.video.af_start":
		case "set_setup.video.af_stop":
			break;
		default:
			return "return_message=Unsupported\r\n";
		}
		return sb.append("return_message=OK\r\n").toString();
	}

	private static Map<String, String> params(String strQuery) {
		Map<String, String> map = new HashMap<>();
		for (String strPair : strQuery.split("&")) {
			int iEq = strPair.indexOf('=');
			if (iEq > 0)
				map.put(strPair.substring(0, iEq), strPair.substring(iEq + 1));
		}
		return map;
	}

	/** '1' or '0' for each of iCnt bits of iMask, bit 0 first. */
	private static String bits(int iMask, int iCnt) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < iCnt; i++)
			sb.append(0 != (iMask & (1 << i)) ? '1' : '0');
		return sb.toString();
	}

	/** Whether any recording overlaps [lFrom, lTo) (epoch seconds). */
	private boolean recorded(long lFrom, long lTo) {
		synchronized (m_listRec) {
			for (long[] alRec : m_listRec) {
				if (alRec[0] < lTo && lFrom < alRec[1])
					return true;
			}
		}
		return false;
	}

	// ---- RTSP ----

	/** One RTSP connection: its requests on the serving thread, its stream on a second one. */
	private class RtspConn {
		private final Socket m_sock;
		private final String m_strNonce = String.format("%016x", new SecureRandom().nextLong());
		private final String m_strSession = String.format("%08d", new SecureRandom().nextInt(100000000));
		private OutputStream m_out;
		private boolean m_bPlay, m_bPlayback, m_bIOnly;
		private long m_lVideoMask, m_lAudioMask, m_lPbTimeMs;
		private int m_iStepMs, m_iSeq, m_iFrame, m_iSample;

		RtspConn(Socket sock) {
			m_sock = sock;
		}

		void serve() {
			try (Socket s = m_sock) {
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				m_out = s.getOutputStream();
				start(this::stream);
				for (int iFirst = in.read(); iFirst >= 0; iFirst = in.read()) {
					if ('$' == iFirst) {
						int iCh = in.readUnsignedByte();
						byte[] abData = new byte[in.readUnsignedShort()];
						in.readFully(abData);
						if (1 == iCh && abData.length >= 4 && 0x0F == abData[0] && 0x0F == abData[1])
							m_listMic.add(Arrays.copyOfRange(abData, 4, 4 + ((abData[2] & 0xFF) << 8 | abData[3] & 0xFF)));
						continue;
					}
					String strLine = (char)iFirst + readLine(in);
					Map<String, String> mapHead = new HashMap<>();
					for (String strHead = readLine(in); !strHead.isEmpty(); strHead = readLine(in)) {
						int iColon = strHead.indexOf(':');
						if (iColon > 0)
							mapHead.put(strHead.substring(0, iColon).trim().toLowerCase(), strHead.substring(iColon + 1).trim());
					}
					m_listCmd.add(strLine);
					request(strLine.split(" "), mapHead);
				}
			} catch (IOException | RuntimeException e) {
				// connection closed
			}
		}

		private void request(String[] astrLine, Map<String, String> mapHead) throws IOException {
			String strMethod = astrLine[0];
			String strUri = astrLine[1];
			String strReply = "RTSP/1.0 200 OK\r\nCSeq: " + mapHead.get("cseq") + "\r\n";
			String strBody = "";
			String strSession = mapHead.getOrDefault("session", "").split(";")[0];
			if (("DESCRIBE".equals(strMethod) || "SETUP".equals(strMethod)) && !authorized(strMethod, mapHead.get("authorization"))) {
				strReply = strReply.replace("200 OK", "401 Unauthorized") + "WWW-Authenticate: Digest realm=\"" + REALM + "\", nonce=\"" + m_strNonce + "\"\r\n";
			} else if (("PLAY".equals(strMethod) || "PAUSE".equals(strMethod)) && !m_strSession.equals(strSession)) {
				strReply = strReply.replace("200 OK", "454 Session Not Found");
			} else if ("OPTIONS".equals(strMethod)) {
				strReply += "Public: OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE, TEARDOWN\r\n";
			} else if ("DESCRIBE".equals(strMethod)) {
				strBody = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=" + REALM + "\r\nt=0 0\r\nm=video 0 RTP/AVP 96\r\na=control:trackID=0\r\n";
				strReply += "Content-Type: application/sdp\r\nContent-Length: " + strBody.length() + "\r\n";
			} else if ("SETUP".equals(strMethod)) {
				strReply += "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\nSession: " + m_strSession + "\r\n";
			} else if ("PLAY".equals(strMethod) || "PAUSE".equals(strMethod) || "TEARDOWN".equals(strMethod)) {
				strReply += "Session: " + m_strSession + "\r\n";
			} else {
				strReply = strReply.replace("200 OK", "501 Not Implemented");
			}
			synchronized (this) {
				m_out.write((strReply + "\r\n" + strBody).getBytes(StandardCharsets.US_ASCII));
				m_out.flush();
				if (strReply.startsWith("RTSP/1.0 200") && "PLAY".equals(strMethod))
					play(strUri);
				else if ("PAUSE".equals(strMethod))
					m_bPlay = false;
			}
			if ("TEARDOWN".equals(strMethod))
				m_sock.close();
		}

		/** Takes the stream settings from the PLAY URI's query. */
		private void play(String strUri) {
			int iQuery = strUri.indexOf('?');
			Map<String, String> mapArg = params(iQuery < 0 ? "" : strUri.substring(iQuery + 1).replaceAll("/$", ""));
			m_bPlayback = strUri.contains("/playback");
			String strPrefix = m_bPlayback ? "Pb_" : "Live_";
			m_lVideoMask = Long.decode(mapArg.getOrDefault(strPrefix + "video_channel_mask", "0"));
			m_lAudioMask = Long.decode(mapArg.getOrDefault(strPrefix + "audio_channel_mask", "0"));
			if (m_bPlayback) {
				boolean bBackward = "Backward".equals(mapArg.get("Pb_direction"));
				m_lPbTimeMs = 1000L * Long.parseLong(mapArg.get(bBackward ? "Pb_end_time" : "Pb_start_time"));
				m_iStepMs = FRAME_MS * Math.max(1, Integer.parseInt(mapArg.get("Pb_speed"))) * (bBackward ? -1 : 1);
				m_bIOnly = "1".equals(mapArg.get("Iframe_only"));
			}
			m_iFrame = 0;
			m_bPlay = true;
		}

		/** Every FRAME_MS while playing: a video frame per channel of the video mask, audio likewise. */
		private void stream() {
			try {
				while (!m_sock.isClosed()) {
					Thread.sleep(FRAME_MS);
					synchronized (this) {
						if (!m_bPlay)
							continue;
						long lTimeMs = m_bPlayback ? m_lPbTimeMs : System.currentTimeMillis();
						if (!m_bPlayback || recorded(lTimeMs / 1000, lTimeMs / 1000 + 1)) {
							int iGop = m_bIOnly ? 0 : m_iFrame % GOP_SIZE;
							byte[] abAudio = tone();
							for (int i = 0; i < m_iChannels; i++) {
								if (0 != (m_lVideoMask & (1L << i))) {
									byte[] abFrame = { 0, 0, 0, 1, (byte)(0 == iGop ? 0x65 : 0x41), (byte)(m_iFrame >> 8), (byte)m_iFrame, (byte)i };
									sendRtp(96, icodec(i, CODEC_H264, abFrame.length, 0 == iGop ? 1 : 0, lTimeMs, RES_VGA, iGop), abFrame, lTimeMs * 90);
								}
								if (0 != (m_lAudioMask & (1L << i)))
									sendRtp(0, icodec(i, m_iAudioCodec, abAudio.length, TYPE_AUDIO, lTimeMs, 0, 0), abAudio, lTimeMs * 8);
							}
							m_iFrame++;
						}
						if (m_bPlayback)
							m_lPbTimeMs += m_iStepMs;
					}
				}
			} catch (IOException | InterruptedException e) {
				// connection closed
			}
		}

		/** '$' 0, length, RTP header (marker set: one packet a frame), ICODEC header, data. */
		private void sendRtp(int iPt, byte[] abHead, byte[] abData, long lStamp) throws IOException {
			ByteBuffer bb = ByteBuffer.allocate(16 + abHead.length + abData.length);
			bb.put((byte)'$').put((byte)0).putShort((short)(12 + abHead.length + abData.length));
			bb.put((byte)0x80).put((byte)(0x80 | iPt)).putShort((short)m_iSeq++).putInt((int)lStamp).putInt(0x17C0DEC0);
			bb.put(abHead).put(abData);
			m_out.write(bb.array());
			m_out.flush();
		}

		/** AUDIO_BYTES of a 1 kHz tone at 8 kHz in the current G.711 law, going on from the last call. */
		private byte[] tone() {
			byte[] abOut = new byte[AUDIO_BYTES];
			for (int i = 0; i < AUDIO_BYTES; i++, m_iSample++) {
				int iPcm = (int)Math.round(8000 * Math.sin(Math.PI * m_iSample / 4));
				abOut[i] = (byte)(A_LAW == m_iAudioCodec ? alaw(iPcm) : ulaw(iPcm));
			}
			return abOut;
		}

		/** Digest as the client computes it: MD5(MD5(user:realm:pw):nonce:MD5(method:uri)), no qop. */
		private boolean authorized(String strMethod, String strAuth) {
			if (null == strAuth || !strAuth.startsWith("Digest "))
				return false;
			Map<String, String> map = RtspCamera.digestParams(strAuth);
			String strHa1 = RtspCamera.md5(m_strId + ":" + REALM + ":" + m_strPw);
			return m_strId.equals(map.get("username")) && m_strNonce.equals(map.get("nonce"))
					&& RtspCamera.md5(strHa1 + ":" + m_strNonce + ":" + RtspCamera.md5(strMethod + ":" + map.get("uri"))).equals(map.get("response"));
		}
	}

	/** ICODEC header: [0] ch, [1] codec, [4-7] size, [8] type, [9] ms / 5, [10] resolution, [12-15] s, [20-21] GOP index (LE). */
	private static byte[] icodec(int iCh, int iCodec, int iSize, int iType, long lTimeMs, int iRes, int iGop) {
		ByteBuffer bb = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
		bb.put(0, (byte)iCh).put(1, (byte)iCodec).putInt(4, iSize).put(8, (byte)iType).put(9, (byte)(lTimeMs % 1000 / 5)).put(10, (byte)iRes);
		bb.putInt(12, (int)(lTimeMs / 1000)).putShort(20, (short)iGop);
		return bb.array();
	}

	/** G.711 mu-law of a 16-bit sample. */
	private static int ulaw(int iPcm) {
		int iSign = iPcm < 0 ? 0x80 : 0;
		iPcm = Math.min(Math.abs(iPcm), 32635) + 0x84;
		int iExp = 7;
		while (iExp > 0 && 0 == (iPcm & (0x80 << iExp)))
			iExp--;
		return ~(iSign | iExp << 4 | (iPcm >> (iExp + 3)) & 0x0F) & 0xFF;
	}

	/** G.711 A-law of a 16-bit sample. */
	private static int alaw(int iPcm) {
		int iMask = iPcm >= 0 ? 0xD5 : 0x55;
		iPcm = iPcm >= 0 ? iPcm >> 3 : -(iPcm >> 3) - 1;
		int iSeg = 0;
		while (iSeg < 8 && iPcm > (0x20 << iSeg) - 1)
			iSeg++;
		if (8 == iSeg)
			return 0x7F ^ iMask;
		return (iSeg << 4 | (iSeg < 2 ? iPcm >> 1 : iPcm >> iSeg) & 0x0F) ^ iMask;
	}

	private static String readLine(DataInputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0)
				throw new IOException("closed");
			if (c != '\r')
				sb.append((char)c);
		}
		return sb.toString();
	}
}
