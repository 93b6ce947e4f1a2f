package stubs;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the address-book server: a plain replacement, not the real server. It speaks the
 * "DQRY" protocol of ThreadNetworkAddressBookNew on 127.0.0.1 (integers little-endian; 84-byte
 * header: marker, packet id, total size, DB group, account id, param). Per account id it keeps
 * the password, the group names and the 256-byte device entries. LOGIN (get, param 0) answers
 * the stored password and counts, DOWN (get, param 1) the stored lists, UP (update, param 2)
 * replaces them with the lists received when the password matches.
 * Run: java -cp target/test-classes stubs.AddressBookServer port id password
 */
public class AddressBookServer extends StubServer {
	static final int MARKER = 0x59525144;
	static final int HEAD = 84;
	static final int GROUP = 64;
	static final int GROUP_MAX = 128;
	static final int DEVICE = 256;

	static class Account {
		String m_strPw;
		ArrayList<String> m_listGroup = new ArrayList<String>();
		ArrayList<byte[]> m_listDevice = new ArrayList<byte[]>();
	}

	final Map<String, Account> m_mapAccount = new HashMap<String, Account>();

	public AddressBookServer(int iPort) throws IOException {
		super(iPort, 50, "AddressBookServer");
		start(this::serve);
	}

	public synchronized void addAccount(String strId, String strPw) {
		Account account = new Account();
		account.m_strPw = strPw;
		m_mapAccount.put(strId, account);
	}

	/** One request after another on a connection until the client closes it. */
	void serve(Socket sock) {
		try(Socket s = sock) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] abtHead = new byte[HEAD];
			while(true) {
				try {
					in.readFully(abtHead);
				} catch(EOFException e) {
					return;
				}
				ByteBuffer head = ByteBuffer.wrap(abtHead).order(ByteOrder.LITTLE_ENDIAN);
				if(MARKER != head.getInt(0))
					return;
				byte[] abtReq = Arrays.copyOf(abtHead, head.getInt(8));
				in.readFully(abtReq, HEAD, abtReq.length - HEAD);
				out.write(answer(abtReq));
			}
		} catch(IOException e) {
		}
	}

	synchronized byte[] answer(byte[] abtReq) {
		ByteBuffer req = ByteBuffer.wrap(abtReq).order(ByteOrder.LITTLE_ENDIAN);
		int iPacket = req.getInt(4);
		int iParam = req.getInt(80);
		Account account = m_mapAccount.get(text(abtReq, 16, 64, StandardCharsets.UTF_8));
		ByteBuffer rsp;
		if(1 == iPacket && 0 == iParam) {
			// result, then 32 bytes of login info: password, version, group and device counts
			rsp = reply(abtReq, 2, 4 + 32);
			if(null == account) {
				rsp.putInt(84, 1);
			} else {
				byte[] abtPw = account.m_strPw.getBytes(StandardCharsets.UTF_8);
				rsp.position(88);
				rsp.put(abtPw, 0, Math.min(16, abtPw.length));
				rsp.put(104, (byte)1);
				rsp.put(105, (byte)account.m_listGroup.size());
				rsp.putShort(106, (short)account.m_listDevice.size());
			}
		} else if(1 == iPacket && 1 == iParam && null != account) {
			// result, then 128 group slots of UTF-16LE names, then the device entries
			rsp = reply(abtReq, 2, 4 + GROUP * GROUP_MAX + DEVICE * account.m_listDevice.size());
			for(int i = 0; i < account.m_listGroup.size(); i++) {
				rsp.position(88 + i * GROUP);
				rsp.put(account.m_listGroup.get(i).getBytes(StandardCharsets.UTF_16LE));
			}
			for(int i = 0; i < account.m_listDevice.size(); i++) {
				rsp.position(88 + GROUP * GROUP_MAX + i * DEVICE);
				rsp.put(account.m_listDevice.get(i));
			}
		} else if(3 == iPacket && 2 == iParam && null != account && account.m_strPw.equals(text(abtReq, 88, 16, StandardCharsets.UTF_8))) {
			// password, group count @105, device count @106, then groups and devices from @120
			account.m_listGroup.clear();
			account.m_listDevice.clear();
			for(int i = 0; i < (abtReq[105] & 0xff); i++)
				account.m_listGroup.add(text(abtReq, 120 + i * GROUP, GROUP, StandardCharsets.UTF_16LE));
			int iOffset = 120 + GROUP * GROUP_MAX;
			for(int i = 0; i < (req.getShort(106) & 0xffff); i++)
				account.m_listDevice.add(Arrays.copyOfRange(abtReq, iOffset + i * DEVICE, iOffset + (i + 1) * DEVICE));
			rsp = reply(abtReq, 4, 4);
		} else {
			// unknown account, wrong password or request: download (11) or upload (7) failed
			rsp = reply(abtReq, (3 == iPacket) ? 4 : 2, 4);
			rsp.putInt(84, (3 == iPacket) ? 7 : 11);
		}
		return rsp.array();
	}

	/** The request's header with the answer's packet id and size, result 0 at @84. */
	static ByteBuffer reply(byte[] abtReq, int iPacket, int iPayload) {
		byte[] abtRsp = new byte[HEAD + iPayload];
		System.arraycopy(abtReq, 0, abtRsp, 0, HEAD);
		ByteBuffer rsp = ByteBuffer.wrap(abtRsp).order(ByteOrder.LITTLE_ENDIAN);
		rsp.putInt(4, iPacket);
		rsp.putInt(8, abtRsp.length);
		return rsp;
	}

	/** Zero-terminated text of at most iLen bytes (a zero 16-bit unit for UTF-16LE). */
	static String text(byte[] abt, int iOffset, int iLen, Charset charset) {
		int iStep = (StandardCharsets.UTF_16LE == charset) ? 2 : 1;
		int iEnd = 0;
		while(iEnd < iLen && (0 != abt[iOffset + iEnd] || (2 == iStep && 0 != abt[iOffset + iEnd + 1])))
			iEnd += iStep;
		return new String(abt, iOffset, iEnd, charset);
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		AddressBookServer server = new AddressBookServer(Integer.parseInt(args[0]));
		server.addAccount(args[1], args[2]);
		System.out.println("address book on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}
}
