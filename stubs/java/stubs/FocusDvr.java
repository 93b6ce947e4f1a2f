package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Stand-in for a Darwin/Focus DVR (series 5, 6, 7; series 8 and 17 use the same framing): a plain
 * replacement, not a real DVR. TCP on 127.0.0.1, 12-byte big-endian packets [id][value][payload
 * size] as ThreadNetworkFocusNvr writes and reads them. It checks the login (a wrong password gets
 * the wrong-password result), answers the multi-stream, channel-title, DVR-info, relay get/set,
 * record-info (a day bitmap from its own list of recorded days), two-way-audio and sync playback
 * open/control/close requests, and streams a header (FILE, VIDEO H.264, AUDIO ADPCM-DVI4 objects)
 * and then a video frame (I frame first, every GOP_SIZE-th one) and an audio packet (168-byte
 * frames of silence) every FRAME_MS on each opened live or playback channel. Every packet received
 * is recorded (id + payload) for the tests. Run: java stubs.FocusDvr port id password channels
 * [relays [micCodec [yyyymmdd...]]] (defaults 1 relay, mic codec 0, recorded today)
 */
public class FocusDvr extends StubServer {

	/** One packet as received: packet id and payload. */
	private static class Cmd {
		final int m_iId;
		final byte[] m_abtData;

		Cmd(int iId, byte[] abtData) {
			m_iId = iId;
			m_abtData = abtData;
		}
	}

	private static final int LOGIN = 0x0A000001;
	private static final int VIDEO_OPEN = 0x0A000002;
	private static final int TITLE = 0x0A000004;
	public static final int PTZ = 0x0A030201;
	public static final int PRESET_SET = 0x0A030205;
	public static final int PRESET_MOVE = 0x0A030207;
	private static final int RELAY_GET = 0x0A031000;
	public static final int RELAY_SET = 0x0A031001;
	private static final int REC_INFO = 0x0A040006;
	private static final int DVR_INFO = 0x0A07000F;
	private static final int VIDEO_CLOSE = 0x0A090000;
	public static final int TWOWAY = 0x0A0A0000;
	public static final int MIC_DATA = 0x0A0A0001;
	private static final int MTLSTRM = 0x0AF00000;
	public static final int SYNC_OPEN = 0x0C000002;
	private static final int SYNC_CLOSE = 0x0C090000;
	public static final int SYNC_CONTROL = 0x0CA0000C;

	private static final int REPLY = 0xA0000000;			// request 0A.. -> reply AA.., 0C.. -> AC..
	private static final int STREAM = 0xAA020101;
	private static final int ERR_WRONG_PASS = 0xF0010003;
	private static final int FRAME_MS = 100;
	private static final int GOP_SIZE = 5;
	private static final int AUDIO_FRAMES = 2;			// 168-byte ADPCM frames per audio packet

	private final String m_strId, m_strPw;
	private final int m_iChannels;
	private final int m_iRelayCnt;
	private final int m_iMicCodec, m_iMicBlock;
	private final List<Cmd> m_listCmd = Collections.synchronizedList(new ArrayList<Cmd>());
	private final TreeSet<Integer> m_setRecDays = new TreeSet<>();	// yyyymmdd
	private int m_iRelayMask;
	private volatile boolean m_bExtAudio;							// audio in the extended stream-type layout

	/**
	 * iRelayCnt relay outputs; iMicCodec / iMicBlock are the mic codec type and capture block size
	 * given in the two-way-audio reply.
	 */
	public FocusDvr(int iPort, String strId, String strPw, int iChannels, int iRelayCnt, int iMicCodec, int iMicBlock) throws IOException {
		super(iPort, 4, "FocusDvr");
		m_strId = strId;
		m_strPw = strPw;
		m_iChannels = iChannels;
		m_iRelayCnt = iRelayCnt;
		m_iMicCodec = iMicCodec;
		m_iMicBlock = iMicBlock;
		start(sock -> new Conn(sock).run());
	}

	public synchronized void addRecDay(int iYear, int iMonth, int iDay) {
		m_setRecDays.add(iYear * 10000 + iMonth * 100 + iDay);
	}

	/** Sends the audio packets that follow in the extended stream-type layout (type 1, no extra fields). */
	public void setExtAudio(boolean bExt) {
		m_bExtAudio = bExt;
	}

	/** The payloads of the packets received with this id, oldest first. */
	public List<byte[]> payloads(int iId) {
		List<byte[]> list = new ArrayList<>();
		synchronized (m_listCmd) {
			for (Cmd cmd : m_listCmd) {
				if (cmd.m_iId == iId)
					list.add(cmd.m_abtData);
			}
		}
		return list;
	}

	/** One client connection: the request loop, plus a streaming thread once logged in. */
	private class Conn {
		private final Socket m_sock;
		private DataOutputStream m_out;
		private final TreeSet<Integer> m_setLive = new TreeSet<>();
		private final int[] m_aiFrame = new int[64];
		private final long[] m_alLiveStart = new long[64];	// UTC ms of each live stream header
		private final TreeSet<Integer> m_setPlay = new TreeSet<>();
		private long m_lPlayFile;							// UTC ms of the playback "file" start
		private int m_iPlayOfs, m_iPlayStep;				// ms from m_lPlayFile, +/- FRAME_MS

		Conn(Socket sock) {
			m_sock = sock;
		}

		void run() {
			try {
				m_out = new DataOutputStream(m_sock.getOutputStream());
				DataInputStream in = new DataInputStream(m_sock.getInputStream());
				while (!m_bQuit) {
					int iId = in.readInt();
					in.readInt();
					byte[] abtData = new byte[in.readInt()];
					in.readFully(abtData);
					m_listCmd.add(new Cmd(iId, abtData));
					handle(iId, ByteBuffer.wrap(abtData));
				}
			} catch (IOException e) {
				// connection closed
			} finally {
				try {
					m_sock.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}

		private void handle(int iId, ByteBuffer data) throws IOException {
			switch (iId) {
				case LOGIN: {
					String strId = readStr(data), strPw = readStr(data);
					if (!m_strId.equals(strId) || !m_strPw.equals(strPw)) {
						send(LOGIN | REPLY, ERR_WRONG_PASS, new byte[0]);
						break;
					}
					ByteBuffer reply = ByteBuffer.allocate(19 + 32 * 10);
					int iConnMask = 0;
					for (int ch = 0; ch < m_iChannels; ch++)
						iConnMask |= 0x80000000 >>> ch;			// bit 31 = channel 0
					reply.putShort((short) m_iChannels).put((byte) 0).putInt(iConnMask).putInt(iConnMask)
							.putInt(0).putInt(0x60000000);		// search + PTZ permitted
					reply(LOGIN, reply.array());
					Thread strm = new Thread(this::streamLoop, "FocusDvr-stream");
					strm.setDaemon(true);
					strm.start();
					break;
				}
				case MTLSTRM:
					reply(MTLSTRM, "VOD_MULTI_SYNC_VER=6\nDUAL_STREAM=FALSE\n".getBytes(StandardCharsets.US_ASCII));
					break;
				case TITLE: {
					ByteBuffer reply = ByteBuffer.allocate(2 + m_iChannels * 6).put((byte) m_iChannels).put((byte) 1);
					for (int ch = 0; ch < m_iChannels; ch++)
						reply.putShort((short) 4).put(String.format("CH%02d", ch + 1).getBytes(StandardCharsets.US_ASCII));
					reply(TITLE, reply.array());
					break;
				}
				case DVR_INFO: {
					ByteBuffer reply = ByteBuffer.allocate(128);
					reply.put(9, (byte) m_iChannels).putShort(64, (short) 12);
					reply.position(66);
					reply.put("001122334455".getBytes(StandardCharsets.US_ASCII));
					reply(DVR_INFO, reply.array());
					break;
				}
				case RELAY_GET:
					synchronized (FocusDvr.this) {
						reply(RELAY_GET, new byte[]{(byte) m_iRelayCnt, (byte) m_iRelayMask});
					}
					break;
				case RELAY_SET:
					synchronized (FocusDvr.this) {
						int iBit = 1 << data.get(0);
						m_iRelayMask = (0 != data.get(1)) ? (m_iRelayMask | iBit) : (m_iRelayMask & ~iBit);
					}
					reply(RELAY_SET, new byte[0]);
					break;
				case REC_INFO: {
					int iMonth = data.getInt(0) / 100, iMask = 0;
					synchronized (FocusDvr.this) {
						for (int iDate : m_setRecDays) {
							if (iDate / 100 == iMonth)
								iMask |= 1 << (iDate % 100 - 1);
						}
					}
					reply(REC_INFO, ByteBuffer.allocate(4).putInt(iMask).array());
					break;
				}
				case TWOWAY:
					reply(TWOWAY, ByteBuffer.allocate(3).put((byte) m_iMicCodec).putShort((short) m_iMicBlock).array());
					break;
				case VIDEO_OPEN: {
					int ch = data.get(4);
					reply(VIDEO_OPEN, new byte[]{(byte) ch});
					synchronized (this) {
						if (ch < m_iChannels) {
							m_setLive.add(ch);
							m_alLiveStart[ch] = System.currentTimeMillis() / 1000 * 1000;
							sendHeader(ch, m_alLiveStart[ch]);
							m_aiFrame[ch] = 0;
						}
					}
					break;
				}
				case VIDEO_CLOSE: {
					int ch = data.get(0);
					synchronized (this) {
						m_setLive.remove(ch);
					}
					reply(VIDEO_CLOSE, new byte[]{(byte) ch});
					break;
				}
				case SYNC_OPEN:
				case SYNC_CONTROL: {
					boolean bOpen = (SYNC_OPEN == iId);
					long lGoto = utc(data.getInt(bOpen ? 4 : 1), data.getInt(bOpen ? 8 : 5));
					boolean bForward = bOpen ? (0 == data.get(13)) : (1 == data.get(11));
					int iCnt = data.getInt(bOpen ? 14 : 34), iFirst = bOpen ? 18 : 38;
					ByteBuffer reply = ByteBuffer.allocate(5 + iCnt * (bOpen ? 5 : 29)).put((byte) 6).putInt(iCnt);
					synchronized (this) {
						m_setPlay.clear();
						m_iPlayOfs = 3600000;						// a recording from an hour before
						m_lPlayFile = lGoto - m_iPlayOfs;
						m_iPlayStep = bForward ? FRAME_MS : -FRAME_MS;
						for (int i = 0; i < iCnt; i++) {
							int ch = data.get(iFirst + i);
							m_setPlay.add(ch);
							m_aiFrame[ch] = 0;
							reply.put((byte) ch).putInt(1);
							if (!bOpen)
								reply.putInt((int) (lGoto / 1000)).put(new byte[16]);
						}
						reply(iId, reply.array());
						for (int ch : m_setPlay)
							sendHeader(ch, m_lPlayFile);
					}
					break;
				}
				case SYNC_CLOSE:
					synchronized (this) {
						m_setPlay.clear();
					}
					reply(SYNC_CLOSE, new byte[]{6, 0, 0, 0, (byte) data.getInt(1)});
					break;
				default:
					break;								// PTZ, presets, mic data, alive: recorded only
			}
		}

		private void streamLoop() {
			try {
				while (!m_bQuit && !m_sock.isClosed()) {
					Thread.sleep(FRAME_MS);
					synchronized (this) {
						for (int ch : m_setLive)
							sendFrame(ch, (int) (System.currentTimeMillis() - m_alLiveStart[ch]));
						if (!m_setPlay.isEmpty() && 0 <= m_iPlayOfs) {
							for (int ch : m_setPlay)
								sendFrame(ch, m_iPlayOfs);
							m_iPlayOfs += m_iPlayStep;
						}
					}
				}
			} catch (IOException | InterruptedException e) {
				// connection closed
			}
		}

		// header packet: [0] ch, [1] 0, [34] GB object holding FILE, VIDEO and AUDIO objects (LE)
		private void sendHeader(int ch, long lUtcMs) throws IOException {
			ByteBuffer hdr = ByteBuffer.allocate(42 + 3 * 32).order(ByteOrder.LITTLE_ENDIAN);
			hdr.put(0, (byte) ch).put(1, (byte) 0).putInt(34, 0xFFFF0000).putInt(38, 3 * 32);
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis(lUtcMs);
			hdr.putInt(42, 0xFFF10000).putInt(46, 32).putShort(42 + 19, (short) cal.get(Calendar.YEAR))
					.put(42 + 21, (byte) (cal.get(Calendar.MONTH) + 1)).put(42 + 22, (byte) cal.get(Calendar.DAY_OF_MONTH))
					.put(42 + 23, (byte) cal.get(Calendar.HOUR_OF_DAY)).put(42 + 24, (byte) cal.get(Calendar.MINUTE))
					.put(42 + 25, (byte) cal.get(Calendar.SECOND));
			hdr.putInt(74, 0xFFF20000).putInt(78, 32).put(74 + 24, (byte) 0)		// H.264 (GUID 0), stream 0
					.putShort(74 + 26, (short) 352).putShort(74 + 28, (short) 240);
			hdr.putInt(106, 0xFFF30000).putInt(110, 32).putInt(106 + 8, 0x0AA7E7B5)	// ADPCM-DVI4, stream 1
					.put(106 + 24, (byte) 1).putShort(106 + 25, (short) 800).put(106 + 27, (byte) 16).put(106 + 28, (byte) 1);
			send(STREAM, 1, hdr.array());
		}

		// data packet: [0] ch, [1] 1, [2] LE size, [6] flags | stream, [7] LE ms, [11] stream type fields, data
		private void sendFrame(int ch, int iMs) throws IOException {
			boolean bI = (0 == m_aiFrame[ch]++ % GOP_SIZE);
			byte[] abtVideo = {0, 0, 0, 1, (byte) (bI ? 0x65 : 0x41), (byte) 0x88, (byte) m_aiFrame[ch], 0x10};
			send(STREAM, 1, data(ch, (bI ? 0x80 : 0x00), iMs, new byte[2], abtVideo));
			send(STREAM, 1, data(ch, 0x01, iMs, m_bExtAudio ? new byte[]{1, 0, 0, 0, 0, 0, 0} : new byte[2], new byte[AUDIO_FRAMES * 168]));
		}

		// abtType: [0] stream type; type 0: [1] length of bytes to skip; else [1..2] frame fields,
		// [3] LE nAd, [5] cAd, [6] tAd lengths (all 0 here)
		private byte[] data(int ch, int iFlags, int iMs, byte[] abtType, byte[] abtFrame) {
			ByteBuffer pkt = ByteBuffer.allocate(11 + abtType.length + abtFrame.length).order(ByteOrder.LITTLE_ENDIAN);
			pkt.put((byte) ch).put((byte) 1).putInt(abtType.length + abtFrame.length + 9).put((byte) iFlags).putInt(iMs)
					.put(abtType).put(abtFrame);
			return pkt.array();
		}

		private void reply(int iId, byte[] abtData) throws IOException {
			send(iId | REPLY, 1, abtData);
		}

		private void send(int iId, int iValue, byte[] abtData) throws IOException {
			synchronized (m_out) {
				m_out.writeInt(iId);
				m_out.writeInt(iValue);
				m_out.writeInt(abtData.length);
				m_out.write(abtData);
				m_out.flush();
			}
		}
	}

	private static String readStr(ByteBuffer data) {
		byte[] abt = new byte[data.getShort()];
		data.get(abt);
		return new String(abt, 0, abt.length - 1, StandardCharsets.US_ASCII);
	}

	public static void main(String[] args) throws Exception {
		try (FocusDvr dvr = new FocusDvr(Integer.parseInt(args[0]), args[1], args[2], Integer.parseInt(args[3]),
				args.length > 4 ? Integer.parseInt(args[4]) : 1, args.length > 5 ? Integer.parseInt(args[5]) : 0, 640)) {
			Calendar now = Calendar.getInstance();
			if (args.length <= 6)
				dvr.addRecDay(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE));
			for (int i = 6; i < args.length; i++) {
				int iDate = Integer.parseInt(args[i]);
				dvr.addRecDay(iDate / 10000, iDate / 100 % 100, iDate % 100);
			}
			System.out.println("FocusDvr on port " + dvr.getPort());
			Thread.sleep(Long.MAX_VALUE);
		}
	}
}
