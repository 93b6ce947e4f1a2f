/*
 * Pairs each DVR protocol version with a version string and a description, both set once by the
 * constructor and read through getValue and getDesc.
 */
package com.pritefen.a_ramsII.enums;

public enum DvrPrtcVer {
		RT_PROTOCOL_VERSION("3000", "UDR4XX Protocol version"),
		M4_PROTOCOL_VERSION("2000", "UDR3XX Protocol version");

	private String strValue;
	private String strDesc;

	DvrPrtcVer (String strValue, String strDesc) {
		this.strValue = strValue;
		this.strDesc = strDesc;
	}

	public String getValue() {
		return strValue;
	}

	public String getDesc() {
		return strDesc;
	}
}
