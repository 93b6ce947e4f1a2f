package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a single-channel IP camera (series 9, 15, 16, 20: RTSP live stream plus HTTP CGI
 * on the web port): a plain replacement, not a real camera. The RTSP part is RtspCamera (H.264
 * and PCMU, 401 for wrong credentials) serving the given paths. The HTTP part on 127.0.0.1 answers
 * GET /config.txt without credentials (channel count, stream count and one codec line per stream,
 * from its own settings), /ptz/control.php and /tdkcgi with Basic credentials (401 otherwise,
 * empty 200 body when they match). Every HTTP request is recorded as "uri" or "uri user:password".
 * Run: java stubs.IpCamera user password [path...]
 */
public class IpCamera implements Closeable {

	private final String m_strUser;
	private final String m_strPassword;
	private final String[] m_astrCodec = {"h264", "h264"};
	private final RtspCamera m_rtsp;
	private final HttpServer m_http;
	private final List<String> m_listHttp = Collections.synchronizedList(new ArrayList<String>());

	public IpCamera(String strUser, String strPassword, String... astrPaths) throws IOException {
		m_strUser = strUser;
		m_strPassword = strPassword;
		m_rtsp = new RtspCamera(0, strUser, strPassword, true, astrPaths);
		m_http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 8);
		m_http.createContext("/", this::serve);
		m_http.start();
	}

	public int getRtspPort() {
		return m_rtsp.getPort();
	}

	public int getHttpPort() {
		return m_http.getAddress().getPort();
	}

	public RtspCamera getRtsp() {
		return m_rtsp;
	}

	public List<String> getHttpRequests() {
		synchronized (m_listHttp) {
			return new ArrayList<>(m_listHttp);
		}
	}

	@Override
	public void close() throws IOException {
		m_http.stop(0);
		m_rtsp.close();
	}

	private void serve(HttpExchange ex) throws IOException {
		String strUri = ex.getRequestURI().toString();
		String strAuth = ex.getRequestHeaders().getFirst("Authorization");
		String strPair = strAuth != null && strAuth.startsWith("Basic ")
				? new String(Base64.getDecoder().decode(strAuth.substring(6).trim()), StandardCharsets.UTF_8) : null;
		m_listHttp.add(strPair == null ? strUri : strUri + " " + strPair);

		int iStatus = 200;
		String strBody = "";
		String strPath = ex.getRequestURI().getPath();
		if ("/config.txt".equals(strPath)) {
			StringBuilder sb = new StringBuilder("total_ch=1\ntotal_strm=" + m_astrCodec.length + "\n");
			for (int i = 0; i < m_astrCodec.length; i++) {
				sb.append("ch1_strm" + (i + 1) + "_codec=" + m_astrCodec[i] + "\n");
			}
			strBody = sb.toString();
		} else if (!"/ptz/control.php".equals(strPath) && !"/tdkcgi".equals(strPath)) {
			iStatus = 404;
		} else if (!(m_strUser + ":" + m_strPassword).equals(strPair)) {
			iStatus = 401;
			ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"IpCamera\"");
		}
		byte[] abtBody = strBody.getBytes(StandardCharsets.US_ASCII);
		ex.sendResponseHeaders(iStatus, abtBody.length == 0 ? -1 : abtBody.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(abtBody);
		}
	}

	public static void main(String[] args) throws Exception {
		IpCamera camera = new IpCamera(args[0], args[1], Arrays.copyOfRange(args, 2, args.length));
		System.out.println("IpCamera RTSP on 127.0.0.1:" + camera.getRtspPort() + ", HTTP on 127.0.0.1:" + camera.getHttpPort());
		Thread.currentThread().join();
	}
}
