package stubs;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;

/**
 * The listening/accepting part shared by the stand-ins: a TCP port on 127.0.0.1 (0 = ephemeral),
 * once started a daemon thread that accepts and serves each connection on a daemon thread of its
 * own, and close(), which stops accepting and closes the connections still open. A stand-in
 * extends it, or holds one per port. It also holds the date conversion the DVR stand-ins share.
 */
public class StubServer implements Closeable {
	private final ServerSocket m_server;
	private final String m_strName;
	private final List<Socket> m_listSock = Collections.synchronizedList(new ArrayList<Socket>());
	protected volatile boolean m_bQuit;

	public StubServer(int iPort, int iBacklog, String strName) throws IOException {
		m_server = new ServerSocket(iPort, iBacklog, InetAddress.getLoopbackAddress());
		m_strName = strName;
	}

	public int getPort() {
		return m_server.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		m_bQuit = true;
		m_server.close();
		synchronized (m_listSock) {
			for (Socket sock : m_listSock)
				sock.close();
		}
	}

	/** Starts accepting: serve runs on a thread of its own for each connection. */
	void start(Consumer<Socket> serve) {
		Thread accept = new Thread(() -> acceptLoop(serve), m_strName);
		accept.setDaemon(true);
		accept.start();
	}

	private void acceptLoop(Consumer<Socket> serve) {
		while (!m_bQuit) {
			try {
				Socket sock = m_server.accept();
				m_listSock.add(sock);
				Thread conn = new Thread(() -> {
					try {
						serve.accept(sock);
					} finally {
						m_listSock.remove(sock);
					}
				}, m_strName + "-conn");
				conn.setDaemon(true);
				conn.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** A date yyyymmdd and time hhmmss (UTC), as the DVR protocols send them, in UTC milliseconds. */
	protected static long utc(int iDate, int iTime) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.clear();
		cal.set(iDate / 10000, iDate / 100 % 100 - 1, iDate % 100, iTime / 10000, iTime / 100 % 100, iTime % 100);
		return cal.getTimeInMillis();
	}
}
