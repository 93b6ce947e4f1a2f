/*
 * Holds one recorder's connection and display settings as strings, along with per-device event
 * values and a last-update time. It also defines integer codes for stream mode, deinterlace and
 * device series, and bit masks for push, live and playback features. The constructor is where
 * input is normalized: nulls are replaced and bad numbers become "0". The setters store whatever
 * they are given, and ClearData resets fields to blank or "0" text. InfoGroup sizes its device-ID
 * arrays from DEVICE_COUNT_MAX.
 */
package com.pritefen.a_ramsII;

public class InfoDvr {
	/**
	 * InfoGroup allocates every device-ID array with exactly this many slots, so a group holds at
	 * most 1024 IDs.
	 */
	public final static int DEVICE_COUNT_MAX = 1024;

	/**
	 * Stream-mode codes in this numbering; the V3 codes below give the same modes other numbers,
	 * so a stored value must be converted when moving between the two schemes.
	 */
	public final static int STRMTYPE_AUTO = 0;
	public final static int STRMTYPE_NETWORK = 1;
	public final static int STRMTYPE_MAIN = 2;

	public final static int DEINTERLACE_NOTUSE = 0;
	public final static int DEINTERLACE_USE = 1;

	/**
	 * Series codes run from 0 to 21 without gaps; DEVICE_SERIES_COUNT is one past the last, so a
	 * valid code satisfies 0 <= code < 22.
	 */
	public final static int DEVICE_SERIES_NONE = 0;
	public final static int DEVICE_SERIES_RESERVE = 1;
	public final static int DEVICE_SERIES_ASTEL = 2;
	public final static int DEVICE_SERIES_VISION = 3;
	public final static int DEVICE_SERIES_THEALL = 4;
	public final static int DEVICE_SERIES_FOCUS = 5;
	public final static int DEVICE_SERIES_FOCUS_NVR = 6;
	public final static int DEVICE_SERIES_FOCUS_EXSDI = 7;
	public final static int DEVICE_SERIES_PRITEFEN = 8;
	public final static int DEVICE_SERIES_HITRON = 9;
	public final static int DEVICE_SERIES_PRITEFEN_REC = 10;
	public final static int DEVICE_SERIES_ITX = 11;
	public final static int DEVICE_SERIES_ITX_NVR = 12;
	public final static int DEVICE_SERIES_ITX_IP = 13;
	public final static int DEVICE_SERIES_ITX_BOX = 14;
	public final static int DEVICE_SERIES_EOC_IP = 15;
	public final static int DEVICE_SERIES_TNH_IP = 16;
	public final static int DEVICE_SERIES_WOOHYUN = 17;
	public final static int DEVICE_SERIES_MARKIN = 18;
	public final static int DEVICE_SERIES_MARKIN2 = 19;
	public final static int DEVICE_SERIES_QUALVISION = 20;
	public final static int DEVICE_SERIES_LONGSE = 21;
	public final static int DEVICE_SERIES_COUNT = 22;

	//V3 에서 사용되는 버전들
	public final static int V3_DVRTYPE_THEALL = 0;
	/**
	 * V3 device types number differently from DEVICE_SERIES_*: THEALL is 0 here but 4 there, and
	 * ASTEL is 1 here but 2 there.
	 */
	public final static int V3_DVRTYPE_ASTEL = 1;
	public final static int V3_DVRTYPE_FOCUS = 2;
	public final static int V3_DVRTYPE_FOCUS_NVR = 3;
	public final static int V3_DVRTYPE_FOCUS_EXSDI =4;


	public final static int V3_DEINTERLACE_USE = 0; //ASTEL 과 반대이다!!!
	public final static int V3_DEINTERLACE_NOTUSE = 1;

	/**
	 * NETWORK keeps the value 1 in both schemes, but MAIN and AUTO trade places: MAIN is 2 above
	 * and 0 here, AUTO is 0 above and 2 here.
	 */
	public final static int V3_STRMTYPE_NETWORK	= 1;
	public final static int V3_STRMTYPE_MAIN = 0;
	public final static int V3_STRMTYPE_AUTO = 2;

	/**
	 * Not set by the constructor, so it starts false, and ClearData leaves it unchanged.
	 */
	private boolean m_bChecked;
	/**
	 * The constructor defaults the index to "0" but does not check that it is numeric; ClearData
	 * keeps it.
	 */
	private String m_strIndexDevice;
	private String m_strDeviceName;
	private String m_strAddr;
	private String m_strPort1;
	private String m_strPort2;
	private String m_strPort3;
	private String m_strPort4;
	private String m_strUserID;
	private String m_strUserPW;
	/**
	 * Stream, deinterlace, series, DDNS and camera are numeric codes kept as text; the constructor
	 * defaults them to "" while ClearData sets "0", so readers must accept both.
	 */
	private String m_strStreamMode;
	private String m_strDeinterlaceType;
	private String m_strSeries;
	private String m_strDdnstype;
	private String m_strEnableCamera;
	private String m_strAddrMac;
	private String m_strEnablePushAlarm;

	/**
	 * Event values start at -1 from both the constructor and ClearData and change only through
	 * their setters.
	 */
	private long m_lEventMotion;
	private long m_lEventSensor;
	private long m_lEventNoSignal;

	/**
	 * When the constructor is passed 0 it stores the current time in whole seconds; ClearData sets
	 * it back to 0.
	 */
	private long m_lLastUpdateTime;

	// the first argument is not used
	public InfoDvr(String strUnused, String strIndex, String strDevice, String strAddr, String strPort1, String strPort2, String strPort3, String strPort4, String strUserID, String strUserPW, String strStreamMode, String strDinetrlaceType, String strSeries, String strDdnsType, String strCamera, String strMac, String strEnablePushAlarm, long a_lLastUpdateTime) {
		// Single quotes in the name and address become spaces, e.g. "Shop's DVR" becomes "Shop s
		// DVR"; each call is guarded so a null is left for the defaults below.
		if (null != strDevice) strDevice = strDevice.replace("'", " ");
		if (null != strAddr) strAddr = strAddr.replace("'", " ");
		// Nulls are replaced with "0" for the index, ports and push alarm and with "" for the
		// rest, so no String field is null after construction.
		if (null == strIndex) strIndex = "0";
		if (null == strDevice) strDevice = "";
		if (null == strAddr) strAddr = "";
		if (null == strPort1) strPort1 = "0";
		if (null == strPort2) strPort2 = "0";
		if (null == strPort3) strPort3 = "0";
		if (null == strPort4) strPort4 = "0";
		if (null == strUserID) strUserID = "";
		if (null == strUserPW) strUserPW = "";
		if (null == strStreamMode) strStreamMode = "";
		if (null == strDinetrlaceType) strDinetrlaceType = "";
		if (null == strSeries) strSeries = "";
		if (null == strDdnsType) strDdnsType = "";
		if (null == strCamera) strCamera = "";
		if (null == strMac) strMac = "";
		if (null == strEnablePushAlarm) strEnablePushAlarm = "0";
		// 0 acts as the marker for no time given, so a literal 0 can only be stored through
		// setLastUpdateTime or ClearData.
		if (0 == a_lLastUpdateTime) a_lLastUpdateTime = System.currentTimeMillis()/1000;

		// Each parse only validates: the number is discarded and the original text is kept, so
		// "0080" stays "0080". Text parseInt rejects, such as " 80", "abc" or "99999999999",
		// becomes "0", while "-1" passes.
		try { Integer.parseInt(strPort1); }
		catch (NumberFormatException e) { strPort1 = "0"; }

		try { Integer.parseInt(strPort2); }
		catch (NumberFormatException e) { strPort2 = "0"; }

		try { Integer.parseInt(strPort3);	}
		catch(NumberFormatException e)	{ strPort3 = "0";	}

		try { Integer.parseInt(strPort4); }
		catch (NumberFormatException e) { strPort4 = "0"; }

		try { Integer.parseInt(strEnablePushAlarm);	}
		catch(NumberFormatException e)	{ strEnablePushAlarm = "0";	}

		m_strIndexDevice = strIndex;
		m_strDeviceName = strDevice;
		m_strAddr = strAddr;
		m_strPort1 = strPort1;
		m_strPort2 = strPort2;
		m_strPort3 = strPort3;
		m_strPort4 = strPort4;
		m_strUserID = strUserID;
		m_strUserPW = strUserPW;
		m_strStreamMode = strStreamMode;
		m_strDeinterlaceType = strDinetrlaceType;
		m_strSeries = strSeries;
		m_strDdnstype = strDdnsType;
		m_strEnableCamera = strCamera;
		m_strAddrMac = strMac;
		m_strEnablePushAlarm = strEnablePushAlarm;
		m_lLastUpdateTime = a_lLastUpdateTime;

		m_lEventMotion	= -1;
		m_lEventSensor	= -1;
		m_lEventNoSignal = -1;
	}
	/**
	 * Keeps the index and checked flag; ports become "" here rather than the constructor's "0", so
	 * code that parses ports afterwards must handle an empty string.
	 */
	public void ClearData() {
		m_strDeviceName = "";
		m_strAddr = "";
		m_strPort1 = "";
		m_strPort2 = "";
		m_strPort3 = "";
		m_strPort4 = "";
		m_strUserID = "";
		m_strUserPW = "";
		m_strStreamMode = "0";
		m_strDeinterlaceType = "0";
		m_strSeries = "0";
		m_strDdnstype = "0";
		m_strEnableCamera = "0";
		m_strAddrMac = "";
		m_strEnablePushAlarm = "0";
		m_lEventMotion	= -1;
		m_lEventSensor	= -1;
		m_lEventNoSignal = -1;
		m_lLastUpdateTime = 0;
	}

	public void setChecked(boolean a_bChecked) {
		m_bChecked = a_bChecked;
		}
	public boolean getChecked() {
		return m_bChecked;
		}

	public String getIndex() {
		return m_strIndexDevice;
	}
	public void setIndex(String a_strIndex) {
		m_strIndexDevice = a_strIndex;
	}

	public String getName() {
		return m_strDeviceName;
	}
	/**
	 * Setters store the value as given, without the quote replacement, null defaults or port
	 * checks that the constructor applies.
	 */
	public void setName(String a_strName) {
		m_strDeviceName = a_strName;
	}

	public String getAddr() {
		return m_strAddr;
	}
	public void setAddr(String a_strAddr) {
		m_strAddr = a_strAddr;
	}

	public String getPort1() {
		return m_strPort1;
	}
	public void setPort1(String a_strPort1) {
		m_strPort1 = a_strPort1;
	}

	public String getPort2() {
		return m_strPort2;
	}
	public void setPort2(String a_strPort2) {
		m_strPort2 = a_strPort2;
	}

	public String getPort3() {
		return m_strPort3;
	}
	public void setPort3(String a_strPort3) {
		m_strPort3 = a_strPort3;
	}

	public String getPort4() {
		return m_strPort4;
	}
	public void setPort4(String a_strPort4) {
		m_strPort4 = a_strPort4;
	}

	public String getId() {
		return m_strUserID;
	}
	public void setId(String a_strId) {
		m_strUserID = a_strId;
	}

	public String getPasswd() {
		return m_strUserPW;
	}
	public void setPasswd(String a_strPasswd) {
		m_strUserPW = a_strPasswd;
	}

	public String getStrmMode() {
		return m_strStreamMode;
	}
	public void setStrmMode(String a_strStrmMode) {
		m_strStreamMode = a_strStrmMode;
	}

	public String getDintlType() {
		return m_strDeinterlaceType;
	}
	public void setDintlType(String a_strDintlType) {
		m_strDeinterlaceType = a_strDintlType;
	}

	public String getDvrType() {
		return m_strSeries;
	}
	public void setDvrType(String a_strDvrType) {
		m_strSeries = a_strDvrType;
	}

	public String getDdnsType() {
		return m_strDdnstype;
	}
	public void setDdnsType(String a_strDdnstype) {
		m_strDdnstype = a_strDdnstype;
	}

	public String getEnableCamera() {
		return m_strEnableCamera;
	}
	public void setEnableCamera(String strEnableCamera) {
		m_strEnableCamera = strEnableCamera;
	}

	public String getAddrMac() {
		return m_strAddrMac;
	}
	public void setAddrMac(String strMac) {
		m_strAddrMac = strMac;
	}

	public String getEnablePushAlarm() {
		return m_strEnablePushAlarm;
	}
	public void setEnablePushAlarm(String strEnablePushAlarm) {
		m_strEnablePushAlarm = strEnablePushAlarm;
	}


	public long getEventSensor() {
		return m_lEventSensor;
	}
	public void setEventSensor(long lEventSensor) {
		m_lEventSensor = lEventSensor;
	}


	public long getEventNoSignal() {
		return m_lEventNoSignal;
	}
	public void setEventNoSignal(long lEventNoSignal) {
		m_lEventNoSignal = lEventNoSignal;
	}

	public long getEventMotion() {
		return m_lEventMotion;
	}
	public void setEventMotion(long lEventMotion) {
		m_lEventMotion = lEventMotion;
	}

	public long getLastUpdateTime() {
		return m_lLastUpdateTime;
	}
	public void setLastUpdateTime(long lLastUpdateTime) {
		m_lLastUpdateTime = lLastUpdateTime;
	}

	/**
	 * Each push flag is a distinct power of two so they can be ORed and tested with &, e.g.
	 * PUSH_USED | PUSH_SENSOR = 0x5.
	 */
	public static final int PUSH_USED = 0x00000001;
	public static final int PUSH_MOTION = 0x00000002;
	public static final int PUSH_SENSOR = 0x00000004;
	public static final int PUSH_NOSIG = 0x00000008;

	/**
	 * Live-view bits reuse the same values as PUSH_* and TRICK_*, so a mask must be read with its
	 * own group's constants.
	 */
	public static final int LIVE_LAYOUT = 0x00000001;
	public static final int LIVE_PTZ = 0x00000002;
	public static final int LIVE_PRESET = 0x00000004;
	public static final int LIVE_AUDIO = 0x00000008;
	public static final int LIVE_MIC = 0x00000010;
	public static final int LIVE_ALARM = 0x00000020;

	/**
	 * Playback bits combine the same way; TRICK_PLAY | TRICK_AUDIO is 0x11.
	 */
	public static final int TRICK_PLAY = 0x00000001;
	public static final int TRICK_PLAY_FAST = 0x00000002;
	public static final int TRICK_R_PLAY = 0x00000004;
	public static final int TRICK_R_PLAY_FAST = 0x00000008;
	public static final int TRICK_AUDIO = 0x00000010;
}
