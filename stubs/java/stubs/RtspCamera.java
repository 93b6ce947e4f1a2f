/*
 * Serves RTSP on a StubServer socket, with one serve call per connection. Each request is parsed
 * and its Basic or Digest credentials are checked against a nonce made for that connection.
 * OPTIONS through TEARDOWN are answered, and after PLAY a stream thread sends interleaved RTP on
 * the same socket; both threads lock on the same output stream. The SPS and PPS built in the
 * constructor, and idrSlice and pSlice, are written with Bits, and MarkInCamera reuses them
 * together with digestParams and md5.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for an IP camera's RTSP server: a plain replacement, not a real camera. RTSP 1.0 over
 * TCP on 127.0.0.1 (OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN), RTP interleaved on the RTSP
 * connection, every request needs the credentials (Digest or Basic, 401 otherwise). It serves
 * the configured paths (any path when none is given) with an H.264 track of tiny hand-built
 * 32x32 frames (SPS/PPS + IDR of I_PCM macroblocks, then P frames of skipped macroblocks, FU-A
 * when a NAL unit exceeds one packet) and, when asked, a PCMU 8000 Hz track of silence.
 * Every request is recorded for the tests. Run: java stubs.RtspCamera port user password [path...]
 */
public class RtspCamera extends StubServer {

	/** One request as received: method, URI and whether its credentials were accepted. */
	public static class Request {
		public final String m_strMethod;
		public final String m_strUri;
		public final boolean m_bAuthOk;

		Request(String strMethod, String strUri, boolean bAuthOk) {
			m_strMethod = strMethod;
			m_strUri = strUri;
			m_bAuthOk = bAuthOk;
		}

		@Override
		public String toString() {
			return m_strMethod + " " + m_strUri + (m_bAuthOk ? " auth" : " noauth");
		}
	}

	private static final String REALM = "RtspCamera";
	private static final int MAX_RTP_PAYLOAD = 1400;
	private static final int GOP_SIZE = 5;
	private static final int FRAME_MS = 100;

	private final String m_strUser;
	private final String m_strPassword;
	private final boolean m_bAudio;
	private final List<String> m_listPaths = new ArrayList<>();
	private final List<Request> m_listRequests = Collections.synchronizedList(new ArrayList<Request>());
	final byte[] m_abtSps;
	final byte[] m_abtPps;

	public RtspCamera(int iPort, String strUser, String strPassword, boolean bAudio, String... astrPaths) throws IOException {
		super(iPort, 8, "RtspCamera");
		m_strUser = strUser;
		m_strPassword = strPassword;
		m_bAudio = bAudio;
		for (String strPath : astrPaths) {
			m_listPaths.add(trimSlash(strPath));
		}
		// baseline, level 1.0, frame_num 4 bits, POC type 2, 1 ref frame, 2x2 macroblocks
		Bits sps = new Bits(0x67).put(66, 8).put(0xC0, 8).put(10, 8).ue(0).ue(0).ue(2).ue(1).put(0, 1)
				.ue(1).ue(1).put(1, 1).put(1, 1).put(0, 1).put(0, 1);
		m_abtSps = sps.finish();
		m_abtPps = new Bits(0x68).ue(0).ue(0).put(0, 1).put(0, 1).ue(0).ue(0).ue(0).put(0, 1).put(0, 2)
				.se0().se0().se0().put(0, 1).put(0, 1).put(0, 1).finish();
		start(this::serve);
	}

	public List<Request> getRequests() {
		synchronized (m_listRequests) {
			return new ArrayList<>(m_listRequests);
		}
	}

	/** Answers the requests of one connection; streaming runs on its own thread after PLAY. */
	private void serve(Socket socket) {
		String strNonce = String.format("%016x", new SecureRandom().nextLong());
		int[] aiChannel = {-1, -1};
		Thread streamer = null;
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				int iFirst = in.read();
				if (iFirst < 0) {
					break;
				}
				// RTCP from the client is read and dropped, and the stub sends no RTCP sender
				// reports of its own.
				if (iFirst == '$') {	// interleaved RTCP from the client
					in.readUnsignedByte();
					in.skipBytes(in.readUnsignedShort());
					continue;
				}
				String strLine = (char) iFirst + readLine(in);
				Map<String, String> mapHeaders = new HashMap<>();
				for (String strHeader = readLine(in); !strHeader.isEmpty(); strHeader = readLine(in)) {
					int iColon = strHeader.indexOf(':');
					if (iColon > 0) {
						mapHeaders.put(strHeader.substring(0, iColon).trim().toLowerCase(), strHeader.substring(iColon + 1).trim());
					}
				}
				in.skipBytes(Integer.parseInt(mapHeaders.getOrDefault("content-length", "0")));
				String[] astrPart = strLine.split(" ");
				String strMethod = astrPart[0];
				String strUri = astrPart.length > 1 ? astrPart[1] : "";
				boolean bAuthOk = isAuthorized(mapHeaders.get("authorization"), strMethod, strNonce);
				m_listRequests.add(new Request(strMethod, strUri, bAuthOk));

				StringBuilder sbHead = new StringBuilder();
				String strBody = "";
				String strStatus = "200 OK";
				if (!bAuthOk) {
					strStatus = "401 Unauthorized";
					sbHead.append("WWW-Authenticate: Digest realm=\"" + REALM + "\", nonce=\"" + strNonce + "\"\r\n");
					sbHead.append("WWW-Authenticate: Basic realm=\"" + REALM + "\"\r\n");
				} else if ("OPTIONS".equals(strMethod)) {
					sbHead.append("Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN\r\n");
				} else if ("DESCRIBE".equals(strMethod)) {
					if (!m_listPaths.isEmpty() && !m_listPaths.contains(pathOf(strUri))) {
						strStatus = "404 Not Found";
					} else {
						sbHead.append("Content-Type: application/sdp\r\n");
						strBody = sdp();
					}
				} else if ("SETUP".equals(strMethod)) {
					String strTransport = mapHeaders.getOrDefault("transport", "");
					Matcher m = Pattern.compile("interleaved=(\\d+)").matcher(strTransport);
					int iTrack = strUri.endsWith("trackID=1") ? 1 : 0;
					// Only TCP interleaved transport is served; a SETUP that asks for UDP gets
					// 461.
					if (!m.find() || (iTrack == 1 && !m_bAudio)) {
						strStatus = "461 Unsupported Transport";
					} else {
						int iCh = Integer.parseInt(m.group(1));
						aiChannel[iTrack] = iCh;
						sbHead.append("Transport: RTP/AVP/TCP;unicast;interleaved=" + iCh + "-" + (iCh + 1) + "\r\n");
						// The session id is the same fixed value for every connection and every
						// SETUP, and the Session headers of later requests are never checked
						// against it.
						sbHead.append("Session: 12345678;timeout=60\r\n");
					}
				} else if ("PLAY".equals(strMethod)) {
					sbHead.append("Session: 12345678\r\nRange: npt=0.000-\r\n");
				} else if (!"TEARDOWN".equals(strMethod)) {
					// PAUSE, GET_PARAMETER and any other method outside the five answer 501 here.
					strStatus = "501 Not Implemented";
				}
				String strReply = "RTSP/1.0 " + strStatus + "\r\nCSeq: " + mapHeaders.getOrDefault("cseq", "0") + "\r\n" + sbHead
						+ (strBody.isEmpty() ? "" : "Content-Length: " + strBody.length() + "\r\n") + "\r\n" + strBody;
				synchronized (out) {
					out.write(strReply.getBytes(StandardCharsets.US_ASCII));
					out.flush();
				}
				if (bAuthOk && "PLAY".equals(strMethod) && streamer == null && aiChannel[0] >= 0) {
					streamer = new Thread(() -> stream(out, aiChannel[0], aiChannel[1]), "RtspCamera-rtp");
					streamer.setDaemon(true);
					streamer.start();
				} else if (bAuthOk && "TEARDOWN".equals(strMethod)) {
					break;
				}
			}
		} catch (IOException | RuntimeException e) {
			// the client went away
		}
		if (streamer != null) {
			streamer.interrupt();
		}
	}

	/** Sends one access unit (and 100 ms of audio) every 100 ms until the connection ends. */
	private void stream(OutputStream out, int iVideoCh, int iAudioCh) {
		int iSeqV = 0, iSeqA = 0;
		byte[] abtSilence = new byte[8000 * FRAME_MS / 1000];
		Arrays.fill(abtSilence, (byte) 0xFF);
		try {
			for (int iFrame = 0; !Thread.currentThread().isInterrupted(); iFrame++) {
				int iTime = iFrame * 90 * FRAME_MS;
				int iGop = iFrame % GOP_SIZE;
				List<byte[]> listNal = new ArrayList<>();
				if (iGop == 0) {
					listNal.add(m_abtSps);
					listNal.add(m_abtPps);
					listNal.add(idrSlice(iFrame / GOP_SIZE % 2));
				} else {
					listNal.add(pSlice(iGop));
				}
				for (int i = 0; i < listNal.size(); i++) {
					byte[] abtNal = listNal.get(i);
					boolean bLast = i == listNal.size() - 1;
					if (abtNal.length <= MAX_RTP_PAYLOAD) {
						sendRtp(out, iVideoCh, 96, bLast, iSeqV++, iTime, abtNal, 0, abtNal.length, null);
						continue;
					}
					// FU-A: indicator keeps F/NRI, type 28; header carries S/E and the NAL type
					for (int iPos = 1; iPos < abtNal.length; iPos += MAX_RTP_PAYLOAD - 2) {
						int iLen = Math.min(MAX_RTP_PAYLOAD - 2, abtNal.length - iPos);
						boolean bEnd = iPos + iLen == abtNal.length;
						byte[] abtFu = {(byte) ((abtNal[0] & 0xE0) | 28),
								(byte) ((iPos == 1 ? 0x80 : 0) | (bEnd ? 0x40 : 0) | (abtNal[0] & 0x1F))};
						sendRtp(out, iVideoCh, 96, bLast && bEnd, iSeqV++, iTime, abtNal, iPos, iLen, abtFu);
					}
				}
				if (iAudioCh >= 0) {
					sendRtp(out, iAudioCh, 0, true, iSeqA++, iFrame * abtSilence.length, abtSilence, 0, abtSilence.length, null);
				}
				Thread.sleep(FRAME_MS);
			}
		} catch (IOException | InterruptedException e) {
			// connection closed or torn down
		}
	}

	private static void sendRtp(OutputStream out, int iCh, int iPt, boolean bMarker, int iSeq, int iTime,
			byte[] abtData, int iOfs, int iLen, byte[] abtPrefix) throws IOException {
		int iPrefix = abtPrefix == null ? 0 : abtPrefix.length;
		int iRtpLen = 12 + iPrefix + iLen;
		ByteArrayOutputStream pkt = new ByteArrayOutputStream(4 + iRtpLen);
		pkt.write(new byte[] {'$', (byte) iCh, (byte) (iRtpLen >> 8), (byte) iRtpLen,
				(byte) 0x80, (byte) ((bMarker ? 0x80 : 0) | iPt), (byte) (iSeq >> 8), (byte) iSeq,
				(byte) (iTime >> 24), (byte) (iTime >> 16), (byte) (iTime >> 8), (byte) iTime,
				0x12, 0x34, 0x56, (byte) (0x78 + iPt)}, 0, 16);
		if (abtPrefix != null) {
			pkt.write(abtPrefix, 0, iPrefix);
		}
		pkt.write(abtData, iOfs, iLen);
		synchronized (out) {
			pkt.writeTo(out);
			out.flush();
		}
	}

	private String sdp() {
		Base64.Encoder b64 = Base64.getEncoder();
		String strSdp = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=RtspCamera\r\nc=IN IP4 0.0.0.0\r\nt=0 0\r\n"
				+ "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n"
				+ "a=fmtp:96 packetization-mode=1;profile-level-id=42C00A;sprop-parameter-sets="
				+ b64.encodeToString(m_abtSps) + "," + b64.encodeToString(m_abtPps) + "\r\na=control:trackID=0\r\n";
		if (m_bAudio) {
			strSdp += "m=audio 0 RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\na=control:trackID=1\r\n";
		}
		return strSdp;
	}

	/** IDR slice of four I_PCM macroblocks (a grey gradient). */
	static byte[] idrSlice(int iIdrId) {
		Bits bits = new Bits(0x65).ue(0).ue(7).ue(0).put(0, 4).ue(iIdrId).put(0, 1).put(0, 1).se0();
		for (int iMb = 0; iMb < 4; iMb++) {
			bits.ue(25).align();
			for (int i = 0; i < 384; i++) {
				bits.put(i < 256 ? 64 + iMb * 32 + (i & 15) * 4 : 128, 8);
			}
		}
		return bits.finish();
	}

	/** P slice whose four macroblocks are all skipped. */
	static byte[] pSlice(int iFrameNum) {
		return new Bits(0x41).ue(0).ue(5).ue(0).put(iFrameNum, 4).put(0, 1).put(0, 1).put(0, 1).se0().ue(4).finish();
	}

	private boolean isAuthorized(String strAuth, String strMethod, String strNonce) {
		if (strAuth == null) {
			return false;
		}
		if (strAuth.startsWith("Basic ")) {
			String strPair = new String(Base64.getDecoder().decode(strAuth.substring(6).trim()), StandardCharsets.UTF_8);
			return strPair.equals(m_strUser + ":" + m_strPassword);
		}
		if (!strAuth.startsWith("Digest ")) {
			return false;
		}
		Map<String, String> mapParam = digestParams(strAuth);
		String strHa1 = md5(m_strUser + ":" + REALM + ":" + m_strPassword);
		String strHa2 = md5(strMethod + ":" + mapParam.get("uri"));
		String strExpect = mapParam.containsKey("qop")
				? md5(strHa1 + ":" + strNonce + ":" + mapParam.get("nc") + ":" + mapParam.get("cnonce") + ":" + mapParam.get("qop") + ":" + strHa2)
				: md5(strHa1 + ":" + strNonce + ":" + strHa2);
		return m_strUser.equals(mapParam.get("username")) && strNonce.equals(mapParam.get("nonce"))
				&& strExpect.equals(mapParam.get("response"));
	}

	/** The name=value pairs of a "Digest ..." Authorization header, quotes removed. */
	static Map<String, String> digestParams(String strAuth) {
		Map<String, String> mapParam = new HashMap<>();
		Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(strAuth.substring(7));
		while (m.find()) {
			mapParam.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
		}
		return mapParam;
	}

	/** Lower-case hex MD5 of the UTF-8 bytes, as Digest authentication uses it. */
	static String md5(String str) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Path of an rtsp:// URI without host, port and leading slash. */
	private static String pathOf(String strUri) {
		int iSlash = strUri.startsWith("rtsp://") ? strUri.indexOf('/', 7) : 0;
		return iSlash < 0 ? "" : trimSlash(strUri.substring(iSlash));
	}

	private static String trimSlash(String str) {
		return str.startsWith("/") ? str.substring(1) : str;
	}

	private static String readLine(DataInputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new IOException("closed");
			}
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	/** MSB-first bit writer for one NAL unit; finish() adds the stop bit and emulation prevention. */
	private static class Bits {
		private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();
		private int m_iAcc;
		private int m_iCount;

		Bits(int iNalHeader) {
			put(iNalHeader, 8);
		}

		Bits put(int iValue, int iBits) {
			for (int i = iBits - 1; i >= 0; i--) {
				m_iAcc = (m_iAcc << 1) | ((iValue >> i) & 1);
				if (++m_iCount == 8) {
					m_out.write(m_iAcc);
					m_iAcc = 0;
					m_iCount = 0;
				}
			}
			return this;
		}

		/** Exp-Golomb ue(v). */
		Bits ue(int iValue) {
			int iLen = 32 - Integer.numberOfLeadingZeros(iValue + 1);
			return put(0, iLen - 1).put(iValue + 1, iLen);
		}

		/** se(v) of 0. */
		Bits se0() {
			return put(1, 1);
		}

		Bits align() {
			return m_iCount == 0 ? this : put(0, 8 - m_iCount);
		}

		byte[] finish() {
			put(1, 1).align();
			byte[] abtRbsp = m_out.toByteArray();
			ByteArrayOutputStream nal = new ByteArrayOutputStream();
			int iZeros = 0;
			for (byte b : abtRbsp) {
				if (iZeros >= 2 && (b & 0xFF) <= 3) {
					nal.write(3);
					iZeros = 0;
				}
				nal.write(b);
				iZeros = b == 0 ? iZeros + 1 : 0;
			}
			return nal.toByteArray();
		}
	}

	public static void main(String[] args) throws Exception {
		RtspCamera camera = new RtspCamera(Integer.parseInt(args[0]), args[1], args[2], true,
				Arrays.copyOfRange(args, 3, args.length));
		System.out.println("RtspCamera listening on 127.0.0.1:" + camera.getPort());
		Thread.currentThread().join();
	}
}
