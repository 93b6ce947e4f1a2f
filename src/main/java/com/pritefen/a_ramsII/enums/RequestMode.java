/*
 * Names connection request modes, each with a description from getDesc. Only DEF_MODE_SEARCH has a
 * non-empty one.
 */
package com.pritefen.a_ramsII.enums;

public enum RequestMode {
	DEF_MODE_LIVE(""),
	DEF_MODE_LIVE_AUDIO(""),
	DEF_MODE_PLAY(""),
	DEF_MODE_PLAY_AUDIO(""),
	/**
	 * The description marks this mode as currently unused.
	 */
	DEF_MODE_SEARCH("현재 사용하지 않음."),
	DEF_MODE_CONTROL(""),
	DEF_MODE_DVR_STATE(""),
	DEF_MODE_CALENDAR_SEARCH(""),
	DEF_MODE_LIVE_JPEG(""),
	DEF_MODE_NETWORK_LIVE(""),
	DEF_MODE_NETWORK_LIVE_AUDIO(""),
	DEF_MODE_WEB_LIVE_JPEG(""),
	DEF_MODE_HEALTHCHECK("")
	;
	
	private String strDesc;
	
	RequestMode(String strDesc) {
		this.strDesc = strDesc;
	}
	
	public String getDesc() {
		return strDesc;
	}
}
