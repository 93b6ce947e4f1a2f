/*
 * Imitates a camera's web API: an HttpServer on the loopback address sits beside an RtspCamera.
 * serve records each request, checks its Digest header and answers from m_mapRecordings.
 * addRecording fills that map with fragmented MP4 files, which mp4 builds from the RtspCamera's
 * SPS and PPS and from its idrSlice and pSlice frames.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Stand-in for a mark-in camera/DVR (series 18, 19): a plain replacement, not the real device.
 * Web port (HTTP on 127.0.0.1): GET /api/system/information, /api/vod/search/date (date_list),
 * /api/vod/search/date/YYYYMMDD/HH (min_list) and PUT /api/ptz/continuous need Digest credentials
 * (qop=auth; 401 with the challenge otherwise); GET /sda1/rec/YYYYMMDD/HH/file needs none and
 * answers the recorded file, a fragmented MP4 (ftyp, moov with one avc1 track and mvex, then per
 * frame a moof and an mdat holding one length-prefixed NAL unit) that addRecording writes from
 * RtspCamera's H.264 frames. Stream port: RtspCamera serving stream1 and stream2, each with its PCMU audio track.
 * Every HTTP request is recorded. Run: java stubs.MarkInCamera httpPort rtspPort user password (port 0:
 * any free port; main also records 5 s at minute 0 of the current UTC hour)
 */
public class MarkInCamera implements Closeable {

	/** One HTTP request as received: method, path, body and whether its credentials were accepted. */
	public static class Request {
		public final String m_strMethod;
		public final String m_strPath;
		public final String m_strBody;
		public final boolean m_bAuthOk;

		Request(String strMethod, String strPath, String strBody, boolean bAuthOk) {
			m_strMethod = strMethod;
			m_strPath = strPath;
			m_strBody = strBody;
			m_bAuthOk = bAuthOk;
		}

		@Override
		public String toString() {
			return m_strMethod + " " + m_strPath + (m_bAuthOk ? " auth " : " noauth ") + m_strBody;
		}
	}

	private static final String REALM = "MarkInCamera";
	private static final String MAC = "00:1A:2B:3C:4D:5E";
	private static final int WIDTH = 32;
	private static final int HEIGHT = 32;
	private static final int TIMESCALE = 90000;
	private static final int FRAME_DURATION = 9000;	// 10 frames a second
	private static final int GOP_SIZE = 5;

	private final String m_strUser;
	private final String m_strPassword;
	/** Padded base64, as many cameras send it: the client must keep the '=' in the nonce. */
	private final String m_strNonce = Base64.getEncoder().encodeToString(String.format("%016x", new SecureRandom().nextLong()).getBytes(StandardCharsets.US_ASCII));
	private final RtspCamera m_rtsp;
	private final HttpServer m_http;
	private final List<Request> m_listRequests = Collections.synchronizedList(new ArrayList<Request>());
	/** "YYYYMMDD/HH" to the files of that hour, by name ("MMSS.mp4"). */
	private final Map<String, TreeMap<String, byte[]>> m_mapRecordings = new TreeMap<>();

	public MarkInCamera(int iPortHttp, int iPortRtsp, String strUser, String strPassword) throws IOException {
		m_strUser = strUser;
		m_strPassword = strPassword;
		m_rtsp = new RtspCamera(iPortRtsp, strUser, strPassword, true, "stream1", "stream2");
		m_http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), iPortHttp), 8);
		m_http.createContext("/", this::serve);
		m_http.start();
	}

	public int getHttpPort() {
		return m_http.getAddress().getPort();
	}

	public RtspCamera getRtsp() {
		return m_rtsp;
	}

	public List<Request> getRequests() {
		synchronized (m_listRequests) {
			return new ArrayList<>(m_listRequests);
		}
	}

	/** Records iFrames frames (I frame every GOP_SIZE) starting at the given time; returns the file's path. */
	public synchronized String addRecording(int iYear, int iMonth, int iDay, int iHour, int iMin, int iSec, int iFrames) {
		String strHour = String.format("%04d%02d%02d/%02d", iYear, iMonth, iDay, iHour);
		String strFile = String.format("%02d%02d.mp4", iMin, iSec);
		m_mapRecordings.computeIfAbsent(strHour, k -> new TreeMap<>()).put(strFile, mp4(iFrames));
		return "/sda1/rec/" + strHour + "/" + strFile;
	}

	@Override
	public void close() throws IOException {
		m_http.stop(0);
		m_rtsp.close();
	}

	private void serve(HttpExchange ex) throws IOException {
		String strMethod = ex.getRequestMethod();
		String strPath = ex.getRequestURI().getPath();
		String strBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// The Digest uri is compared with the decoded path alone, because getPath drops any query
		// string, so a request with a query passes only if the client's Digest uri also leaves the
		// query out.
		boolean bAuthOk = isAuthorized(ex.getRequestHeaders().getFirst("Authorization"), strMethod, strPath);
		m_listRequests.add(new Request(strMethod, strPath, strBody, bAuthOk));

		int iStatus = 200;
		byte[] abtBody = new byte[0];
		String[] astrPart = strPath.split("/");
		synchronized (this) {
			if (strPath.startsWith("/sda1/rec/")) {
				TreeMap<String, byte[]> mapFiles = astrPart.length == 6 ? m_mapRecordings.get(astrPart[3] + "/" + astrPart[4]) : null;
				abtBody = mapFiles == null ? null : mapFiles.get(astrPart[5]);
				iStatus = abtBody == null ? 404 : 200;
			} else if (!bAuthOk) {
				iStatus = 401;
				ex.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"" + REALM + "\", nonce=\"" + m_strNonce + "\", qop=\"auth\"");
			} else if ("GET".equals(strMethod) && "/api/system/information".equals(strPath)) {
				abtBody = json("{\"system information\": {\"mac\": \"" + MAC + "\", \"version\": \"1.0\"}}");
			} else if ("GET".equals(strMethod) && "/api/vod/search/date".equals(strPath)) {
				List<String> listDates = new ArrayList<>();
				for (String strHour : m_mapRecordings.keySet()) {
					String strDate = strHour.substring(0, 8);
					if (!listDates.contains(strDate)) {
						listDates.add(strDate);
					}
				}
				abtBody = json("{\"date_list\": [" + String.join(", ", listDates) + "]}");
			} else if ("GET".equals(strMethod) && astrPart.length == 7 && strPath.startsWith("/api/vod/search/date/")) {
				StringBuilder sb = new StringBuilder();
				for (String strFile : m_mapRecordings.getOrDefault(astrPart[5] + "/" + astrPart[6], new TreeMap<>()).keySet()) {
					sb.append(sb.length() == 0 ? "" : ", ").append("{\"min\": " + Integer.parseInt(strFile.substring(0, 2))
							+ ", \"sec\": " + Integer.parseInt(strFile.substring(2, 4)) + ", \"file\": \"" + strFile + "\"}");
				}
				abtBody = json("{\"date\": " + astrPart[5] + ", \"hour\": " + Integer.parseInt(astrPart[6]) + ", \"min_list\": [" + sb + "]}");
			} else if (!("PUT".equals(strMethod) && "/api/ptz/continuous".equals(strPath))) {
				iStatus = 404;
			}
		}
		if (abtBody == null || abtBody.length == 0) {
			ex.sendResponseHeaders(iStatus, -1);
		} else {
			ex.sendResponseHeaders(iStatus, abtBody.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(abtBody);
			}
		}
		ex.close();
	}

	private static byte[] json(String str) {
		return str.getBytes(StandardCharsets.UTF_8);
	}

	private boolean isAuthorized(String strAuth, String strMethod, String strPath) {
		if (strAuth == null || !strAuth.startsWith("Digest ")) {
			return false;
		}
		Map<String, String> mapParam = RtspCamera.digestParams(strAuth);
		String strHa1 = RtspCamera.md5(m_strUser + ":" + REALM + ":" + m_strPassword);
		String strHa2 = RtspCamera.md5(strMethod + ":" + strPath);
		// The nonce stays the same for the object's whole life and nc is never compared with
		// earlier requests, so an Authorization header that passed once passes again.
		String strExpect = RtspCamera.md5(strHa1 + ":" + m_strNonce + ":" + mapParam.get("nc") + ":" + mapParam.get("cnonce") + ":auth:" + strHa2);
		return m_strUser.equals(mapParam.get("username")) && m_strNonce.equals(mapParam.get("nonce"))
				&& strPath.equals(mapParam.get("uri")) && strExpect.equals(mapParam.get("response"));
	}

	/** The fragmented MP4 of iFrames frames: ftyp, moov, then one moof + mdat per frame. */
	private byte[] mp4(int iFrames) {
		byte[] sps = m_rtsp.m_abtSps;
		byte[] pps = m_rtsp.m_abtPps;
		byte[] matrix = be32(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
		byte[] avcC = box("avcC", new byte[] {1, sps[1], sps[2], sps[3], (byte) 0xFF, (byte) 0xE1}, be16(sps.length), sps,
				new byte[] {1}, be16(pps.length), pps);
		byte[] avc1 = box("avc1", new byte[6], be16(1, 0, 0), new byte[12], be16(WIDTH, HEIGHT), be32(0x480000, 0x480000, 0),
				be16(1), new byte[32], be16(0x18, 0xFFFF), avcC);
		byte[] stbl = box("stbl", box("stsd", be32(0, 1), avc1), box("stts", be32(0, 0)), box("stsc", be32(0, 0)),
				box("stsz", be32(0, 0, 0)), box("stco", be32(0, 0)));
		byte[] minf = box("minf", box("vmhd", be32(1), new byte[8]), box("dinf", box("dref", be32(0, 1), box("url ", be32(1)))), stbl);
		byte[] mdia = box("mdia", box("mdhd", be32(0, 0, 0, TIMESCALE, 0), be16(0x55C4, 0)),
				box("hdlr", be32(0, 0), ascii("vide"), new byte[12], ascii("VideoHandler\0")), minf);
		byte[] trak = box("trak", box("tkhd", be32(3, 0, 0, 1, 0, 0), new byte[8], be16(0, 0, 0, 0), matrix, be32(WIDTH << 16, HEIGHT << 16)), mdia);
		byte[] moov = box("moov", box("mvhd", be32(0, 0, 0, 1000, 0, 0x10000), be16(0x100, 0), new byte[8], matrix, new byte[24], be32(2)),
				trak, box("mvex", box("trex", be32(0, 1, 1, 0, 0, 0))));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(box("ftyp", ascii("isom"), be32(0x200), ascii("isomavc1")));
		out.writeBytes(moov);
		for (int i = 0; i < iFrames; i++) {
			boolean bKey = 0 == i % GOP_SIZE;
			byte[] nal = bKey ? RtspCamera.idrSlice(i / GOP_SIZE % 2) : RtspCamera.pSlice(i % GOP_SIZE);
			byte[] moof = moof(i + 1, bKey, nal.length, 0);
			out.writeBytes(moof(i + 1, bKey, nal.length, moof.length + 8));
			out.writeBytes(box("mdat", be32(nal.length), nal));
		}
		return out.toByteArray();
	}

	/** Fragment iSeq: one sample of iNal bytes plus its 4-byte length; trun flags 0x301, 0x305 with sync first-sample flags. */
	private static byte[] moof(int iSeq, boolean bKey, int iNal, int iDataOffset) {
		byte[] trun = box("trun", be32(bKey ? 0x305 : 0x301, 1, iDataOffset), bKey ? be32(0x02000000) : new byte[0],
				be32(FRAME_DURATION, 4 + iNal));
		return box("moof", box("mfhd", be32(0, iSeq)), box("traf", box("tfhd", be32(0x020020, 1, 0x01010000)), trun));
	}

	private static byte[] box(String strType, byte[]... aParts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(be32(0));
		out.writeBytes(ascii(strType));
		for (byte[] abt : aParts) {
			out.writeBytes(abt);
		}
		byte[] abtBox = out.toByteArray();
		System.arraycopy(be32(abtBox.length), 0, abtBox, 0, 4);
		return abtBox;
	}

	private static byte[] be32(int... aiValue) {
		byte[] abt = new byte[aiValue.length * 4];
		for (int i = 0; i < aiValue.length; i++) {
			for (int j = 0; j < 4; j++) {
				abt[i * 4 + j] = (byte) (aiValue[i] >> (24 - 8 * j));
			}
		}
		return abt;
	}

	private static byte[] be16(int... aiValue) {
		byte[] abt = new byte[aiValue.length * 2];
		for (int i = 0; i < aiValue.length; i++) {
			abt[i * 2] = (byte) (aiValue[i] >> 8);
			abt[i * 2 + 1] = (byte) aiValue[i];
		}
		return abt;
	}

	private static byte[] ascii(String str) {
		return str.getBytes(StandardCharsets.US_ASCII);
	}

	public static void main(String[] args) throws Exception {
		MarkInCamera camera = new MarkInCamera(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3]);
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		System.out.println("MarkInCamera web port " + camera.getHttpPort() + ", stream port " + camera.getRtsp().getPort()
				+ ", recording " + camera.addRecording(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE),
				now.get(Calendar.HOUR_OF_DAY), 0, 0, 50));
		Thread.currentThread().join();
	}
}
