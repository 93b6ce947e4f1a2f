/*
 * Sends one HTTP request on its own thread and records whether it got through. By default run
 * issues a GET with a Basic Authorization header and reads the reply into a small buffer. Calling
 * SetCommand first switches run to a PUT of the command body, which is then passed to
 * HttpDigestAuth with the stored credentials. Callers set the credentials and command before
 * start, then poll getIsSend or getIsRecvSed.
 */
package com.pritefen.a_ramsII;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

//------------------------------------------------------------------------------

public class SendCgi extends Thread {
	// Variables
	private final String	TAG				= "SendCgi";
	// Authorization Type
	public static final int	AUTH_TYPE_NORMAL = 0;
	public static final int	AUTH_TYPE_DIGEST = 1;
	// Buffer
	private final int		STRM_BUF_SIZE	= 128;
	// URL Address
	private URL				m_url;
	private String			m_strHost;
	private int				m_iPort;
	// Authorization type
	private int				m_iTypeAuth;
	// Recieve
	private byte[]			m_strmBuf;
	// send result
	boolean					m_isSend;
	// Basic authentication
	private String			m_strUserId;
	private String			m_strUserPw;
	// Digest Authentication
	private String			m_strCNonce;
	private int				m_iNCPTZ;
	// Commands
	private String			m_strCmdPTZ;
	// Size of recieving http header
	private int				m_iRecvHttpSize;

	public SendCgi(String strUrl) throws MalformedURLException {
		m_url			= new URL(strUrl);
		m_strHost		= m_url.getHost();
		// m_iPort is -1 when strUrl names no explicit port, as URL.getPort returns.
		m_iPort			= m_url.getPort();
		m_iTypeAuth		= AUTH_TYPE_NORMAL;

		m_strmBuf		= new byte[STRM_BUF_SIZE];

		m_isSend		= false;

		m_strUserId		= "";
		m_strUserPw		= "";


		m_strCNonce		= "";
		m_iNCPTZ		= 0;

		m_strCmdPTZ		= "";
		m_iRecvHttpSize	= 0;
	}

	/**
	 * Set the id and password
	 */
	public void SetAuth(String ID, String PW) {
		m_strUserId		= ID;
		m_strUserPw		= PW;
	}
	/**
	 * Set command to control PTZ
	 */
	public void SetCommand(String str) {
		// Setting a command also selects digest mode, so run takes the PUT branch; nothing on this
		// instance switches it back to Basic.
		m_iTypeAuth		= AUTH_TYPE_DIGEST;
		m_strCmdPTZ		= str;
	}

	@Override
	public void run() {
		Log.d(TAG, "SendCgi thread Start" + this.getId());
		try {

			if (m_iTypeAuth != AUTH_TYPE_DIGEST) {
				HttpURLConnection conn;
				int i = 0;
				///////////////////////////////////////////////////////////////
				conn =	(HttpURLConnection) m_url.openConnection();
				conn.setConnectTimeout(20 * 1000);
				conn.setUseCaches(false);
				String encode = m_strUserId + ":" + m_strUserPw;
				byte[] b_temp;
				/// Base64 encoder
				b_temp = Base64.encodeBase64(encode.getBytes("UTF-8"));
				encode = "Basic " + new String(b_temp);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("User-Agent", "HTTPCONNECT");
				conn.setRequestProperty("Authorization", encode);
				BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());

				// Each read lands at offset m_iRecvHttpSize and then replaces that count with the
				// bytes just read. The loop ends at end of stream or after 301 passes of about 100
				// ms each.
				m_iRecvHttpSize = 0;
				while (!m_isSend) {
					int read = bis.read(m_strmBuf, m_iRecvHttpSize, STRM_BUF_SIZE - m_iRecvHttpSize);
					if (read < 0) { break; }
					m_iRecvHttpSize	= read;
					if (300 < (++i)) { break; }
					try { sleep(100); }
					catch (InterruptedException e) { e.printStackTrace(); }
				}
				// m_iRecvHttpSize keeps the last positive read, because a negative read breaks
				// before it is stored, so any received bytes mark the request as sent.
				if (m_iRecvHttpSize > 0) {
					m_isSend		= true;
					conn.disconnect();
					bis.close();
				}
			}
			else {
				// Digest authentication mode
				if(m_strUserId.length() > 0) {
					HttpURLConnection conn;
					conn = (HttpURLConnection) m_url.openConnection();
					conn.setConnectTimeout(20 * 1000);
					conn.setUseCaches (false);
					conn.setRequestMethod("PUT");
					conn.setRequestProperty("Cache-Control", "no-cache");
					conn.setRequestProperty("User-Agent", "HTTPCONNECT");
					String temp = m_strHost + ":" + m_iPort;
					conn.setRequestProperty("Host", temp);
					conn.setDoOutput(true);
					conn.setDoInput(true);

					// The command is written once on this connection before it is handed to
					// HttpDigestAuth.tryAuth along with the credentials and the same command.
					BufferedOutputStream bos = new BufferedOutputStream(conn.getOutputStream());
					bos.write(m_strCmdPTZ.getBytes("utf-8"));
					bos.flush();
					bos.close();

					HttpDigestAuth in_auth = new HttpDigestAuth();
					conn = in_auth.tryAuth(conn, m_strUserId, m_strUserPw, m_strCmdPTZ);
					// A null from tryAuth leaves m_isSend false. Otherwise the headers are set
					// again and the body is resent on the returned connection. Success is recorded
					// once its input stream opens, without reading the reply.
					if (conn != null) {
						conn.setRequestMethod("PUT");
						conn.setRequestProperty("Cache-Control", "no-cache");
						conn.setRequestProperty("User-Agent", "HTTPCONNECT");
						conn.setRequestProperty("Host", temp);
						conn.setDoOutput(true);
						conn.setDoInput(true);

						bos = new BufferedOutputStream(conn.getOutputStream());
						bos.write(m_strCmdPTZ.getBytes("utf-8"));
						bos.flush();
						bos.close();

						BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
						m_isSend = true;
						conn.disconnect();
						bis.close();
					}
				}
			}
		}
		catch (IOException e) {
			// An IOException anywhere in either branch ends the thread with m_isSend unchanged.
			e.printStackTrace();
		}
		Log.d(TAG, "SendCgi Thread Exit");
	}
	/**
	 * Was recieve the http message?
	 */
	public boolean getIsRecvSed(){
		// True once a digest-mode thread has finished, whether or not the send succeeded; in Basic
		// mode it is always false.
		if (m_iTypeAuth == AUTH_TYPE_DIGEST && !this.isAlive() ) return true;
		return false;
	}
	public boolean getIsSend() {
		return m_isSend;
	}

	/**
	 * Returns the lowercase hex MD5 of in's default-charset bytes, or null if MD5 is unavailable.
	 */
	protected String getMd5(String in) {
		String out = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(in.getBytes());
			byte[] res = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i< res.length; i++) {
				// Adding 0x100 and dropping the first character keeps leading zeros: byte 0x0A
				// becomes "10a", then "0a".
				hexString.append(Integer.toString((res[i] & 0xFF) + 0x100 ,16).substring(1));
			}
			out = hexString.toString();
		}
		catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		return out;
	}
}
