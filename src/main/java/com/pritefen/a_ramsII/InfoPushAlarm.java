/*
 * Groups one InfoPush per alarm type for a device, indexed by the PUSH_TYPE_* values 0 to 2,
 * together with a device ID and a message string.
 */
package com.pritefen.a_ramsII;

public class InfoPushAlarm {

	public final static int  PUSH_DWELL_TIME	= 5000;
	public final static int  PUSH_TYPE_COUNT	= 3;

	public final static int  PUSH_TYPE_NOSIG	= 0x00;
	public final static int  PUSH_TYPE_MOTION	= 0x01;
	public final static int  PUSH_TYPE_SENSOR	= 0x02;

	InfoPush[]	m_alPushInfos;
	int			m_iDeviceID;
	String      m_strContextMessage;

	public InfoPushAlarm() {
		m_iDeviceID 		= 0;
		m_alPushInfos       = new InfoPush[PUSH_TYPE_COUNT];
		m_strContextMessage = "";

		for(int i=0; i<PUSH_TYPE_COUNT; i++){
			m_alPushInfos[i] = new InfoPush();
		}
	}

	/**
	 * Resets the three InfoPush entries but keeps m_iDeviceID and m_strContextMessage.
	 */
	public void ClearData() {
		for(int i=0; i<PUSH_TYPE_COUNT; i++){
			m_alPushInfos[i].ClearData();
		}
	}
}
