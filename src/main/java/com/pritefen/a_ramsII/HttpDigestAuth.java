/*
 * Answers an HTTP Digest challenge. After a 401, the WWW-Authenticate header is parsed for realm,
 * nonce and qop, and an MD5 response is computed. A fresh connection to the same URL carrying an
 * Authorization header is then returned for the caller to send. Challenge values, the nonce count
 * and the client nonce live in static fields, so all instances share them and each attempt
 * increments the same count.
 */
package com.pritefen.a_ramsII;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

public class HttpDigestAuth {

	private static final String TAG = "HttpDigestAuth";
	private static int m_iNCPTZ = 0;
	private static String m_strRealm;
	private static String m_strNonce;
	private static String m_strQop;
	private static String m_strCommand;
	private static String m_strCNonce;

	private static final String HEX_LOOKUP = "0123456789abcdef";

	public static class AuthenticationException extends IOException {
		private static final long serialVersionUID = 1L;

		public AuthenticationException() {
			super("Problems authenticating");
		}
	}

	public HttpURLConnection tryAuth(HttpURLConnection con, String username, String password, String command) throws IOException{
		m_strCommand = command;
		// Any response other than 401 returns the original connection unchanged. Calling
		// getResponseCode sends the request if it was not sent yet.
		if (con.getResponseCode() == 401) {
			con = tryDigestAuthentication(con, username, password);
			if (con == null)
				throw new AuthenticationException();
		}
		return con;
	}

	public static HttpURLConnection tryDigestAuthentication(HttpURLConnection con, String username, String password) {
		// Header looks like: Digest realm="...", nonce="...", qop="..."
		String header = con.getHeaderField("WWW-Authenticate");

		if (header == null || !header.startsWith("Digest "))
			return null;

		StringTokenizer tokens = new StringTokenizer(header);

		while(tokens.hasMoreTokens()){
			String strTockens;
			// The first part keeps the scheme word, so realm is only recognised when it follows
			// "Digest " directly, as the key "Digest realm".
			strTockens = tokens.nextToken(",");
			StringTokenizer tks;
			tks = new StringTokenizer(strTockens);
			String strData;
			if(tks.hasMoreTokens()){
			
				String strToken = tks.nextToken("=");
				if(tks.hasMoreTokens()){
					// With empty delimiters the rest of the part is returned including the leading
					// '=', which substring(1) drops. Values containing '=', such as a padded
					// nonce, stay whole.
					strData = tks.nextToken("").substring(1);
				}else{
					strData = "";	
				}
				strToken = strToken.trim();
				strData = strData.trim().replace("\"", "");
				
				if(strToken.compareTo("Digest realm")==0){
					m_strRealm = new String(strData);
				}else if(strToken.compareTo("nonce")==0){
					m_strNonce = new String(strData);
				}else if(strToken.compareTo("qop")==0){
					m_strQop = new String(strData);
				}
				
				Log.d(TAG,"tryConnect() - "+strToken+ " = "+strData);
			}
		}
		
		++m_iNCPTZ;
		// Client nonce is the hex of the bitwise complement of the current time in milliseconds,
		// read as unsigned so no minus sign appears.
		m_strCNonce = new String(Long.toUnsignedString(~System.currentTimeMillis(),16));
		// The response digest always uses the method PUT, whatever method the returned connection
		// later uses.
		String strResponse = GetAuthResponse("PUT",con.getURL().getPath(), m_strRealm,m_strNonce,m_strQop,m_strCNonce,m_iNCPTZ,username,password);

		StringBuilder strBuilder = new StringBuilder(128);
		strBuilder.append("Digest ")
		.append("username=\"").append(username)
		.append("\", realm=\"").append(m_strRealm)
		.append("\", nonce=\"").append(m_strNonce)
		.append("\", uri=\"").append(con.getURL().getPath())
		.append("\", response=\"").append(strResponse)
		.append("\", qop=").append(m_strQop)
		.append(", nc=").append(String.format("%08d",m_iNCPTZ))
		.append(", cnonce=\"").append(m_strCNonce).append("\"");

		HttpURLConnection authConnection;
		try {
			// The new connection takes no method or other properties from con; only Authorization
			// is set on it.
			authConnection = (HttpURLConnection) con.getURL().openConnection();
			authConnection.setRequestProperty("Authorization", strBuilder.toString());
			return authConnection;
		} catch (IOException e) {
			return null;
		}
	}

	protected static String GetAuthResponse(String strHttpRequestMode, String strPath, String strRealm, String strNonce, String strQop, String strCNonce, int iNCPTZ, String strUsername, String strPassword){
    	
    	String strHA1;
    	String strHA2;
    	String strResult;
    	// nc is the count in decimal, zero-padded to eight digits: a count of 1 gives 00000001.
    	String strNc = String.format("%08d",iNCPTZ);
    	Log.d(TAG,"GetAuthResponse "+strHttpRequestMode+" "+strPath+" "+strRealm+" "+strNonce+" "+strQop+" "+strCNonce+" "+strNc);
		
    	// Response is MD5(HA1:nonce:nc:cnonce:qop:HA2), with HA1 = MD5(user:realm:password) and
    	// HA2 = MD5(method:path), each as lowercase hex.
    	strHA1 = getMd5(strUsername+":"+strRealm+":"+strPassword);
    	
    	strHA2 = getMd5(strHttpRequestMode+":"+strPath);
    	Log.d(TAG, "GetAuthResponse strHA2 = "+strHA2);
    	
    	strResult = getMd5(strHA1+":"+strNonce+":"+String.format("%08d",iNCPTZ)+":"+strCNonce+":"+strQop+":"+strHA2);
    	Log.d(TAG, "GetAuthResponse strResult = "+strResult);
    	return strResult;
	}

	protected static String getMd5(String strTarget)
	{
		String strMD5 = null;
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII credentials hash as that
			// encoding gives them.
			md5.update(strTarget.getBytes());
			byte[] byteData = md5.digest();

			StringBuffer buffer = new StringBuffer();
			for(int i =0; i< byteData.length;i++)
			{
				// Adding 0x100 forces three hex digits, so dropping the first keeps a leading
				// zero: 0x0a becomes 10a, then 0a.
				String hex = Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1);
				buffer.append(hex);
			}
			strMD5 = buffer.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		// Returns null when MD5 is unavailable.
		return strMD5;
	}

	private static String bytesToHexString(byte[] b) {
		StringBuilder result = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			result.append(HEX_LOOKUP.charAt((b[i] & 0xF0) >> 4));
			result.append(HEX_LOOKUP.charAt((b[i] & 0x0F) >> 0));
		}
		return result.toString();
	}
}
