package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a the'All DVR (series 4, "UDR-J5XX/J7XX/J71XX"): a plain replacement, not a real
 * DVR. HTTP on 127.0.0.1, one port, GET /cgi-bin/webapp.cgi as ThreadNetworkTheAll,
 * ThreadNetworkTheAllAudio and GetTheallCalendarInfo send it. Stream bodies are packets
 * FB FB FB FC, client id, type, big-endian payload length, payload (offsets below are from the
 * marker). MODE=9 / 0 (live) and MODE=2 (playback from STARTTIME) check ID and PW (a RESPONSE
 * packet, result 1 unknown user / 2 wrong password, then close), give the connection a client id,
 * send DVRINFO (channel count, model type, 13-byte channel names) and then, every FRAME_MS, a video
 * packet per channel of the client's channel mask (I frame every GOP_SIZE-th). MODE=10 / 1 / 3 is
 * the audio stream: an ADPCM packet (a tone) per channel of its CH mask every FRAME_MS. MODE=5
 * commands (OP=3 channel mask, OP=7 PTZ / preset, OP=8 playback control) change the client's state
 * and get a short body. MODE=7 sends the calendar: a leading 32-byte record (the client skips it),
 * then one per recorded time, bytes 0-3 big-endian epoch seconds. Every request is recorded.
 * Run: java stubs.TheAllDvr port id password modelType name...
 */
public class TheAllDvr extends StubServer {
	private static final int RESPONSE = 1;
	private static final int LIVE_AUDIO = 2;
	private static final int PB_AUDIO = 3;
	private static final int LIVE_VIDEO = 10;
	private static final int PB_VIDEO = 11;
	private static final int DVRINFO = 20;

	private static final int FRAME_MS = 100;
	private static final int GOP_SIZE = 5;
	private static final int FRAME_HEAD = 80;		// frame header in front of video and audio data
	private static final int NAME_SIZE = 13;
	private static final int ADPCM_SIZE = 4 + 800;	// DVI4 block of FRAME_MS at 16 kHz
	/** DVI4 codes that fall and rise by the same steps (step index 50 in the head): a 1.6 kHz tone. */
	private static final byte[] TONE = { 0x51, 0x11, 0x1D, (byte) 0x99, (byte) 0x99 };

	/** A live or playback stream connection: its channel mask and play speed. */
	private static class Client {
		volatile long m_lChMask;
		volatile int m_iSpeed = 1;		// 1..8 forward 1x..64x, 17..24 reverse, 0 paused

		Client(long lChMask) {
			m_lChMask = lChMask;
		}
	}

	private final String m_strId, m_strPw;
	private final int m_iModel;
	private final String[] m_astrNames;
	private final List<String> m_listReq = Collections.synchronizedList(new ArrayList<String>());
	private final Map<Integer, Client> m_mapClient = new ConcurrentHashMap<>();
	private final TreeSet<Long> m_setRec = new TreeSet<>();		// recorded times, epoch s
	private int m_iLastId;

	/** One channel per name; iModel is the model type in DVRINFO and the video packets. */
	public TheAllDvr(int iPort, String strId, String strPw, int iModel, String... astrNames) throws IOException {
		super(iPort, 8, "TheAllDvr");
		m_strId = strId;
		m_strPw = strPw;
		m_iModel = iModel;
		m_astrNames = astrNames;
		start(this::serve);
	}

	public synchronized void addRecord(long lEpochSec) {
		m_setRec.add(lEpochSec);
	}

	/** The query strings received that contain strPart, in order. */
	public List<String> requests(String strPart) {
		List<String> list = new ArrayList<>();
		synchronized (m_listReq) {
			for (String str : m_listReq)
				if (str.contains(strPart))
					list.add(str);
		}
		return list;
	}

	private void serve(Socket sock) {
		try (Socket s = sock) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String[] astrLine = readLine(in).split(" ");		// GET /cgi-bin/webapp.cgi?... HTTP/1.1
			while (!readLine(in).isEmpty())
				;
			int iQuery = astrLine.length > 1 ? astrLine[1].indexOf('?') : -1;
			if (iQuery < 0 || !astrLine[1].startsWith("/cgi-bin/webapp.cgi?")) {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			String strQuery = astrLine[1].substring(iQuery + 1);
			m_listReq.add(strQuery);
			Map<String, String> map = new HashMap<>();
			for (String strPair : strQuery.split("&")) {
				int i = strPair.indexOf('=');
				if (i > 0)
					map.put(strPair.substring(0, i), URLDecoder.decode(strPair.substring(i + 1), "UTF-8"));
			}
			switch (map.getOrDefault("MODE", "")) {
			case "9":
			case "0":
			case "2":
				video(out, map);
				break;
			case "10":
			case "1":
			case "3":
				audio(out, map);
				break;
			case "5":
				command(map);
				head(out, 2);
				out.write("OK".getBytes(StandardCharsets.US_ASCII));
				break;
			case "7":
				calendar(out);
				break;
			default:
				out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			}
		} catch (IOException | InterruptedException | RuntimeException e) {
			// client gone or request not understood: the connection ends
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0 && b != '\n')
			if (b != '\r')
				line.write(b);
		if (b < 0 && line.size() == 0)
			throw new IOException("end of request");
		return line.toString("US-ASCII");
	}

	/** Status line and headers; no length for a stream that runs until one side closes. */
	private static void head(OutputStream out, int iLength) throws IOException {
		String str = "HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n"
				+ (iLength >= 0 ? "Content-Length: " + iLength + "\r\n" : "") + "Connection: close\r\n\r\n";
		out.write(str.getBytes(StandardCharsets.US_ASCII));
	}

	private static byte[] packet(int iClientId, int iType, byte[] abtPayload) {
		ByteBuffer buf = ByteBuffer.allocate(10 + abtPayload.length);
		buf.putInt(0xFBFBFBFC).put((byte) iClientId).put((byte) iType).putInt(abtPayload.length).put(abtPayload);
		return buf.array();
	}

	/** Starts a stream's reply; true when ID and PW match, else sends the RESPONSE result: 1 unknown user, 2 wrong password. */
	private boolean login(OutputStream out, Map<String, String> map) throws IOException {
		head(out, -1);
		int iResult = !m_strId.equals(map.get("ID")) ? 1 : m_strPw.equals(map.get("PW")) ? 0 : 2;
		if (0 != iResult)
			out.write(packet(0, RESPONSE, new byte[] { (byte) iResult }));
		return 0 == iResult;
	}

	private synchronized int nextId() {
		return ++m_iLastId;
	}

	private void video(OutputStream out, Map<String, String> map) throws IOException, InterruptedException {
		if (!login(out, map))
			return;
		boolean bPlay = "2".equals(map.get("MODE"));
		long lTimeMs = 0;
		if (bPlay) {
			SimpleDateFormat fmt = new SimpleDateFormat("yyMMddHHmmss");
			fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				lTimeMs = fmt.parse(map.get("STARTTIME")).getTime();
			} catch (ParseException e) {
				throw new IOException(e);
			}
		}
		int iId = nextId();
		Client client = new Client(Long.parseLong(map.get("CH"), 16));
		m_mapClient.put(iId, client);
		try {
			out.write(packet(iId, DVRINFO, dvrInfo()));
			for (int iFrame = 0; !m_bQuit; iFrame++) {
				int iSpeed = client.m_iSpeed;
				if (bPlay && 0 != iSpeed)
					lTimeMs += (iSpeed < 17) ? FRAME_MS << (iSpeed - 1) : -(FRAME_MS << (iSpeed - 17));
				long lSec = (bPlay ? lTimeMs : System.currentTimeMillis()) / 1000;
				for (int iCh = 0; iCh < m_astrNames.length; iCh++) {
					if (0 != (client.m_lChMask & (1L << iCh)))
						out.write(packet(iId, bPlay ? PB_VIDEO : LIVE_VIDEO, frame(iCh, 0 == iFrame % GOP_SIZE, lSec, bPlay ? iSpeed : 0)));
				}
				out.flush();
				Thread.sleep(FRAME_MS);
			}
		} finally {
			m_mapClient.remove(iId);
		}
	}

	/** Padded to 55 payload bytes: the client reads 64 bytes at a time and needs a longer packet. */
	private byte[] dvrInfo() {
		int iCnt = m_astrNames.length;
		ByteBuffer buf = ByteBuffer.allocate(Math.max(55, 6 + NAME_SIZE * iCnt));
		buf.put(0, (byte) iCnt);						// [10] channel count
		buf.putShort(2, (short) ((1 << iCnt) - 1));		// [12..13] enabled channels
		buf.put(4, (byte) m_iModel);					// [14] model type
		for (int i = 0; i < iCnt; i++) {				// [16..] names, NUL-padded
			byte[] abt = m_astrNames[i].getBytes(StandardCharsets.UTF_8);
			buf.position(6 + NAME_SIZE * i);
			buf.put(abt, 0, Math.min(abt.length, NAME_SIZE - 1));
		}
		return buf.array();
	}

	private byte[] frame(int iCh, boolean bKey, long lSec, int iSpeed) {
		ByteBuffer buf = ByteBuffer.allocate(FRAME_HEAD + 64);
		buf.put(13, (byte) (iSpeed << 3));				// [23] play speed (bits 3-7); [22] resolution 0
		buf.put(16, (byte) m_iModel);					// [26] model type; [24..25] no video loss
		buf.putInt(17, bKey ? 0 : 1 << 22);				// [27..30] frame info, bits 22-23 0 = I frame
		buf.putInt(37, (int) lSec);						// [47..50] time, epoch s
		buf.putInt(53, iCh);							// [63..66] channel
		buf.putInt(FRAME_HEAD, 1);						// [90..] frame: start code, NAL type, zeros
		buf.put(FRAME_HEAD + 4, (byte) (bKey ? 0x65 : 0x41));
		return buf.array();
	}

	private void audio(OutputStream out, Map<String, String> map) throws IOException, InterruptedException {
		if (!login(out, map))
			return;
		int iCid = Integer.parseInt(map.get("CID"));
		long lMask = Long.parseLong(map.get("CH"), 16);
		int iType = "3".equals(map.get("MODE")) ? PB_AUDIO : LIVE_AUDIO;
		while (!m_bQuit) {
			for (int iCh = 0; iCh < m_astrNames.length; iCh++) {
				if (0 != (lMask & (1L << iCh))) {
					byte[] abt = new byte[FRAME_HEAD + ADPCM_SIZE];		// ADPCM from [90]
					abt[56] = (byte) iCh;								// [66] channel
					abt[FRAME_HEAD + 2] = 50;
					for (int i = FRAME_HEAD + 4; i < abt.length; i++)
						abt[i] = TONE[i % TONE.length];
					out.write(packet(iCid, iType, abt));
				}
			}
			out.flush();
			Thread.sleep(FRAME_MS);
		}
	}

	private void command(Map<String, String> map) {
		Client client = m_mapClient.get(Integer.valueOf(map.get("CID")));
		if (null == client)
			return;
		switch (map.getOrDefault("OP", "")) {
		case "3":
			client.m_lChMask = Long.parseLong(map.get("CH"), 16);
			break;
		case "8":
			int iSpeed = client.m_iSpeed;
			switch (Integer.parseInt(map.get("REQ"))) {
			case 3:		// fast: next speed in the current direction
				if ((1 <= iSpeed && iSpeed < 8) || (17 <= iSpeed && iSpeed < 24))
					client.m_iSpeed = iSpeed + 1;
				break;
			case 4:
				client.m_iSpeed = 1;
				break;
			case 5:
				client.m_iSpeed = 0;
				break;
			case 6:
				client.m_iSpeed = 17;
				break;
			}
			break;
		}
	}

	private synchronized void calendar(OutputStream out) throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(32 * (1 + m_setRec.size()));
		int iPos = 32;
		for (long lSec : m_setRec) {
			buf.putInt(iPos, (int) lSec);
			iPos += 32;
		}
		head(out, buf.capacity());
		out.write(buf.array());
	}

	public static void main(String[] args) throws Exception {
		String[] astrNames = args.length > 4 ? Arrays.copyOfRange(args, 4, args.length) : new String[] { "CH1", "CH2", "CH3", "CH4" };
		TheAllDvr dvr = new TheAllDvr(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : "admin",
				args.length > 2 ? args[2] : "1234", args.length > 3 ? Integer.parseInt(args[3]) : 12, astrNames);
		dvr.addRecord(System.currentTimeMillis() / 1000);
		System.out.println("the'All stand-in on port " + dvr.getPort());
		Thread.currentThread().join();
	}
}
