package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Stand-in for a series-2 DVR (the binary TCP protocol of ThreadNetworkAstel): a plain replacement,
 * not a real DVR. One TCP port on 127.0.0.1. Packets both ways start with a 12-byte header: [0..3]
 * BE size of the rest, [5] 0xA1, [6] command, [7] result, [8] centiseconds, [9..11] LE total size.
 * It checks the login (a wrong ID or password gets result 0x01), answers the service level (all
 * channels allowed, PTZ on all), the model info (system id 8: mu-law audio), the camera names, the
 * audio map (channel i uses audio input i), the DVR status, the storage info and the recorded-day
 * search from its own list of days, and every playback request with a 12-byte reply. Every FRAME_MS
 * it sends one LIVE_DATA packet per frame (tiny Annex-B H.264, an I frame first and every
 * GOP_SIZE-th) for each requested live channel, mu-law silence while live audio is requested, and
 * playback frames from the requested time, forward or backward at the requested speed (I frames
 * only backward), until paused. Every packet received is recorded for the tests.
 * Run: java stubs.AstelDvr port id password cameraName... [yyyymmdd...] (recorded days, default today)
 */
public class AstelDvr extends StubServer {

	/** One packet as received, header included. */
	public static class Cmd {
		public final int m_iCmd;
		public final byte[] m_abtPkt;

		Cmd(byte[] abtPkt) {
			m_iCmd = abtPkt[6] & 0xFF;
			m_abtPkt = abtPkt;
		}

		/** Little-endian unsigned value of iLen bytes at iOfs. */
		public int le(int iOfs, int iLen) {
			int iValue = 0;
			for (int i = iLen - 1; i >= 0; i--)
				iValue = (iValue << 8) | (m_abtPkt[iOfs + i] & 0xFF);
			return iValue;
		}
	}

	public static final int REQ_OPEN = 0x01;
	public static final int SVC_LEVEL = 0x02;
	public static final int STOP_LIVE_VIDEO = 0x04;
	public static final int CONTROL_PTZ = 0x08;
	public static final int REQ_MODEL_INFO = 0x1C;
	public static final int MODEL_INFO = 0x1D;
	public static final int REQ_INFO_FILE = 0x20;
	public static final int SEND_INFO_FILE = 0x21;
	public static final int REQ_DVR_STATUS = 0x22;
	public static final int DVR_STATUS = 0x23;
	public static final int LIVE_DATA = 0x29;
	public static final int REQ_CAMERA_NAME = 0x2E;
	public static final int RES_CAMERA_NAME = 0x2F;
	public static final int REQ_LIVE_AUDIO = 0x3D;
	public static final int STOP_LIVE_AUDIO = 0x3E;
	public static final int REQ_STORAGE_INFO = 0x47;
	public static final int SEND_STORAGE_INFO_EXT = 0x52;
	public static final int REQ_AUDIO_MAP = 0x73;
	public static final int SEND_AUDIO_MAP = 0x74;
	public static final int REQ_LIVE_VIDEO_EXT = 0x87;
	public static final int PLAYBACK_CONTROL_EXT = 0x95;

	private static final int SYSTEM_ID = 8;				// mu-law audio, 2048/1024/512/256 samples
	private static final int LEVEL = 0x08, LEVEL_DETAIL = 0x07;	// detailed level: live, PTZ, search
	private static final int FRAME_MS = 100;
	private static final int GOP_SIZE = 5;
	private static final int AUDIO_SAMPLES = 1024;		// 8 kHz mu-law per audio packet
	private static final byte[] MAC = {0x00, 0x11, 0x22, 0x33, 0x44, 0x55};

	private final String m_strId, m_strPw;
	private final String[] m_astrNames;
	private final int m_iAllMask;
	private final List<Cmd> m_listCmd = Collections.synchronizedList(new ArrayList<Cmd>());
	private final TreeSet<Integer> m_setRecDays = new TreeSet<>();	// yyyymmdd, all on one HDD

	/** One channel per camera name. */
	public AstelDvr(int iPort, String strId, String strPw, String... astrNames) throws IOException {
		super(iPort, 4, "AstelDvr");
		m_strId = strId;
		m_strPw = strPw;
		m_astrNames = astrNames;
		m_iAllMask = (1 << astrNames.length) - 1;
		start(sock -> new Conn(sock).run());
	}

	public synchronized void addRecDay(int iYear, int iMonth, int iDay) {
		m_setRecDays.add(iYear * 10000 + iMonth * 100 + iDay);
	}

	/** Packets received with this command, oldest first. */
	public List<Cmd> cmds(int iCmd) {
		List<Cmd> list = new ArrayList<>();
		synchronized (m_listCmd) {
			for (Cmd cmd : m_listCmd) {
				if (cmd.m_iCmd == iCmd)
					list.add(cmd);
			}
		}
		return list;
	}

	/** The last packet received with this command, or null. */
	public Cmd last(int iCmd) {
		List<Cmd> list = cmds(iCmd);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/** One client connection: the request loop, plus a streaming thread once logged in. */
	private class Conn {
		private final Socket m_sock;
		private OutputStream m_out;
		private int m_iLiveMask;
		private int m_iAudioIn = -1;						// audio input streamed live, -1 none
		private long m_lAudioStart, m_lAudioSamples;
		private final int[] m_aiFrame = new int[16];		// frames sent per channel since its request
		private final int[] m_aiGop = new int[16];
		private boolean m_bPlay;
		private int m_iPlayMask, m_iPlayDir = 1, m_iPlaySpeed = 1;
		private long m_lPlayMs;								// playback position, DVR clock as UTC ms
		private byte m_btSeq;

		Conn(Socket sock) {
			m_sock = sock;
		}

		void run() {
			try {
				m_out = m_sock.getOutputStream();
				DataInputStream in = new DataInputStream(m_sock.getInputStream());
				while (!m_bQuit) {
					int iRest = in.readInt();
					byte[] abtPkt = new byte[4 + iRest];
					in.readFully(abtPkt, 4, iRest);
					Cmd cmd = new Cmd(abtPkt);
					m_listCmd.add(cmd);
					synchronized (this) {
						handle(cmd);
					}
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

		private void handle(Cmd cmd) throws IOException {
			byte[] abt = cmd.m_abtPkt;
			switch (cmd.m_iCmd) {
				case REQ_OPEN: {
					int iIdLen = abt[13], iPwLen = abt[14];
					String strId = new String(abt, 15, iIdLen, StandardCharsets.US_ASCII);
					String strPw = new String(abt, 15 + iIdLen, iPwLen, StandardCharsets.US_ASCII);
					boolean bOk = m_strId.equals(strId) && m_strPw.equals(strPw);
					byte[] reply = packet(SVC_LEVEL, bOk ? 0 : 1, 30, 0);
					if (bOk) {
						le(reply, 12, 4, getPort());			// video and audio ports: this one
						le(reply, 16, 4, getPort());
						reply[20] = LEVEL;
						reply[21] = LEVEL_DETAIL;
						le(reply, 22, 2, 0xFFFF);				// live channels allowed
						le(reply, 24, 2, m_iAllMask);			// PTZ channels
						le(reply, 26, 2, 0xFFFF);				// playback channels allowed
						Thread stream = new Thread(this::streamLoop, "AstelDvr-stream");
						stream.setDaemon(true);
						stream.start();
					}
					send(reply);
					break;
				}
				case REQ_MODEL_INFO: {
					byte[] reply = packet(MODEL_INFO, 0, 104, 0);
					reply[12] = SYSTEM_ID;
					reply[14] = (byte) m_astrNames.length;
					System.arraycopy(MAC, 0, reply, 92, MAC.length);
					send(reply);
					break;
				}
				case REQ_CAMERA_NAME: {
					byte[] reply = packet(RES_CAMERA_NAME, 0, 12 + 16 * m_astrNames.length, 0);
					for (int ch = 0; ch < m_astrNames.length; ch++) {
						byte[] abtName = m_astrNames[ch].getBytes(StandardCharsets.UTF_8);
						System.arraycopy(abtName, 0, reply, 12 + 16 * ch, Math.min(16, abtName.length));
					}
					send(reply);
					break;
				}
				case REQ_AUDIO_MAP: {
					byte[] reply = packet(SEND_AUDIO_MAP, 0, 12 + m_astrNames.length, 0);
					for (int ch = 0; ch < m_astrNames.length; ch++)
						reply[12 + ch] = (byte) ch;
					send(reply);
					break;
				}
				case REQ_DVR_STATUS: {
					byte[] reply = packet(DVR_STATUS, 0, 44, 0);
					le(reply, 26, 2, m_iAllMask);				// video signal on every channel
					send(reply);
					break;
				}
				case REQ_LIVE_VIDEO_EXT:
					m_iLiveMask = cmd.le(12, 2) & m_iAllMask;
					for (int ch = 0; ch < m_aiFrame.length; ch++)
						m_aiFrame[ch] = 0;
					break;
				case STOP_LIVE_VIDEO:
					m_iLiveMask &= ~cmd.le(12, 2);
					break;
				case REQ_LIVE_AUDIO:
					m_iAudioIn = abt[12];
					m_lAudioStart = System.currentTimeMillis();
					m_lAudioSamples = 0;
					break;
				case STOP_LIVE_AUDIO:
					m_iAudioIn = -1;
					break;
				case REQ_STORAGE_INFO: {
					byte[] reply = packet(SEND_STORAGE_INFO_EXT, 0, 28 + 12, 0);
					reply[21] = 1;								// one HDD, 12 bytes of HDD info
					send(reply);
					break;
				}
				case REQ_INFO_FILE: {
					List<Integer> listDays = new ArrayList<>();
					synchronized (AstelDvr.this) {
						if (0 == abt[17])
							listDays.addAll(m_setRecDays);
					}
					byte[] reply = packet(SEND_INFO_FILE, 0, 28 + 9 * listDays.size(), 0);
					for (int i = 0; i < listDays.size(); i++) {
						byte[] abtDay = String.valueOf(listDays.get(i)).getBytes(StandardCharsets.US_ASCII);
						System.arraycopy(abtDay, 0, reply, 28 + 9 * i, 8);
					}
					send(reply);
					break;
				}
				case PLAYBACK_CONTROL_EXT:
					m_btSeq = abt[13];
					m_bPlay = (2 == abt[12]);
					if (m_bPlay) {
						m_iPlaySpeed = Math.max(1, abt[16]);
						m_iPlayMask = cmd.le(18, 2) & m_iAllMask;
						if (0 != abt[28]) {						// open at [20..27]
							m_lPlayMs = utc(cmd.le(20, 4), cmd.le(24, 4));
							m_iPlayDir = 1;
							for (int ch = 0; ch < m_aiFrame.length; ch++)
								m_aiFrame[ch] = 0;
						} else {								// [14..15]: 0x10/0x20 forward, 0x100/0x200 backward
							m_iPlayDir = (0 != (cmd.le(14, 2) & 0x300)) ? -1 : 1;
						}
					}
					send(packet(PLAYBACK_CONTROL_EXT, 0, 12, 0));
					break;
				default:
					break;										// PTZ, presets, alive: recorded only
			}
		}

		private void streamLoop() {
			try {
				while (!m_bQuit && !m_sock.isClosed()) {
					Thread.sleep(FRAME_MS);
					synchronized (this) {
						long lNow = System.currentTimeMillis();
						for (int ch = 0; ch < m_astrNames.length; ch++) {
							if (0 != (m_iLiveMask & (1 << ch)))
								sendVideo(ch, false, lNow + TimeZone.getDefault().getOffset(lNow));
						}
						while (0 <= m_iAudioIn && m_lAudioSamples + AUDIO_SAMPLES <= (lNow - m_lAudioStart) * 8) {
							sendAudio(lNow);
							m_lAudioSamples += AUDIO_SAMPLES;
						}
						if (m_bPlay) {
							for (int ch = 0; ch < m_astrNames.length; ch++) {
								if (0 != (m_iPlayMask & (1 << ch)))
									sendVideo(ch, true, m_lPlayMs);
							}
							m_lPlayMs += m_iPlayDir * FRAME_MS * m_iPlaySpeed;
						}
					}
				}
			} catch (IOException | InterruptedException e) {
				// connection closed
			}
		}

		// LIVE_DATA video: [12] 0x41, [13] GOP number, [14] ch, [15] 1 = I, [16] LE frame size,
		// [20] LE offset 0, [24] LE hhmmss, [28] LE yyyymmdd, [36] 1 = playback, [37] playback seq
		private void sendVideo(int ch, boolean bPlayback, long lMs) throws IOException {
			boolean bKey = (0 == m_aiFrame[ch] % GOP_SIZE) || (bPlayback && m_iPlayDir < 0);
			if (bKey)
				m_aiGop[ch]++;
			byte[] abtFrame = frame(bKey, m_aiFrame[ch]++);
			byte[] pkt = packet(LIVE_DATA, 0, 40 + abtFrame.length, lMs);
			pkt[12] = 0x41;
			pkt[13] = (byte) m_aiGop[ch];
			pkt[14] = (byte) ch;
			pkt[15] = (byte) (bKey ? 1 : 0);
			le(pkt, 16, 4, abtFrame.length);
			pkt[36] = (byte) (bPlayback ? 1 : 0);
			pkt[37] = bPlayback ? m_btSeq : 0;
			System.arraycopy(abtFrame, 0, pkt, 40, abtFrame.length);
			send(pkt);
		}

		// LIVE_DATA audio: [12] 0x50, [14] audio input, samples from [64]
		private void sendAudio(long lNow) throws IOException {
			byte[] pkt = packet(LIVE_DATA, 0, 64 + AUDIO_SAMPLES, lNow + TimeZone.getDefault().getOffset(lNow));
			pkt[12] = 0x50;
			pkt[14] = (byte) m_iAudioIn;
			for (int i = 64; i < pkt.length; i++)
				pkt[i] = (byte) 0xFF;								// mu-law silence
			send(pkt);
		}

		private void send(byte[] abtPkt) throws IOException {
			synchronized (m_out) {
				m_out.write(abtPkt);
				m_out.flush();
			}
		}
	}

	// Start codes and NAL headers of an H.264 frame: SPS, PPS and IDR slice, or one P slice.
	private static byte[] frame(boolean bKey, int iNum) {
		if (!bKey)
			return new byte[] {0, 0, 0, 1, 0x41, (byte) 0x9A, (byte) iNum};
		return new byte[] {0, 0, 0, 1, 0x67, 0x42, 0x00, 0x0A, (byte) 0xF8, 0x41, (byte) 0xA2,
				0, 0, 0, 1, 0x68, (byte) 0xCE, 0x38, (byte) 0x80, 0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, (byte) iNum};
	}

	// Header for a packet of iTotal bytes; lMs (DVR clock as UTC ms, 0 = none) fills the time fields
	private static byte[] packet(int iCmd, int iResult, int iTotal, long lMs) {
		byte[] pkt = new byte[iTotal];
		pkt[0] = (byte) ((iTotal - 4) >> 24);
		pkt[1] = (byte) ((iTotal - 4) >> 16);
		pkt[2] = (byte) ((iTotal - 4) >> 8);
		pkt[3] = (byte) (iTotal - 4);
		pkt[5] = (byte) 0xA1;
		pkt[6] = (byte) iCmd;
		pkt[7] = (byte) iResult;
		le(pkt, 9, 3, iTotal);
		if (0 != lMs) {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis(lMs);
			pkt[8] = (byte) (cal.get(Calendar.MILLISECOND) / 10);
			le(pkt, 24, 4, cal.get(Calendar.HOUR_OF_DAY) * 10000 + cal.get(Calendar.MINUTE) * 100 + cal.get(Calendar.SECOND));
			le(pkt, 28, 4, cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH));
		}
		return pkt;
	}

	private static void le(byte[] abt, int iOfs, int iLen, int iValue) {
		for (int i = 0; i < iLen; i++)
			abt[iOfs + i] = (byte) (iValue >> (8 * i));
	}

	public static void main(String[] args) throws Exception {
		int iNames = args.length;
		while (iNames > 3 && args[iNames - 1].matches("\\d{8}"))
			iNames--;
		try (AstelDvr dvr = new AstelDvr(Integer.parseInt(args[0]), args[1], args[2], Arrays.copyOfRange(args, 3, iNames))) {
			Calendar now = Calendar.getInstance();
			if (iNames == args.length)
				dvr.addRecDay(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE));
			for (int i = iNames; i < args.length; i++) {
				int iDate = Integer.parseInt(args[i]);
				dvr.addRecDay(iDate / 10000, iDate / 100 % 100, iDate % 100);
			}
			System.out.println("AstelDvr on port " + dvr.getPort());
			Thread.sleep(Long.MAX_VALUE);
		}
	}
}
