/*
 * Keeps a named group of device IDs in a fixed 1024-slot array whose first m_iDeviceCount entries
 * are valid, along with a checked flag and a separately stored push-device count. IDs arrive
 * through a constructor, setDeviceList or AddDeviceID. getDeviceList hands out the array itself.
 */
package com.pritefen.a_ramsII;

public class InfoGroup {
	public final static int GROUP_COUNT_MAX = 128;
	private boolean m_bChecked;
	private String  m_strGroupName;
	private int[]   m_aiDeviceIDs;
	private int     m_iPushDeviceCount;
	private int   	m_iDeviceCount;
	public InfoGroup() {
		m_strGroupName    = "";
		m_iDeviceCount    = 0;
		m_iPushDeviceCount = 0;
		m_aiDeviceIDs     = new int[InfoDvr.DEVICE_COUNT_MAX];
		m_bChecked        = false;
	}
	/**
	 * m_bChecked stays false and m_iPushDeviceCount stays 0 through Java field defaults.
	 */
	public InfoGroup(String a_strGroupName) {
		m_strGroupName	  = a_strGroupName;
		m_iDeviceCount = 0;
		m_aiDeviceIDs  = new int[InfoDvr.DEVICE_COUNT_MAX];
	}
	public InfoGroup(String a_strGroupName, int a_iDeviceCount, int[] a_aiDeviceIDs) {
		m_strGroupName	= a_strGroupName;
		m_iDeviceCount	= a_iDeviceCount;
		m_aiDeviceIDs	= new int[InfoDvr.DEVICE_COUNT_MAX];

		// Copies only the first a_iDeviceCount IDs; the source must hold that many and the count
		// must not exceed 1024, or arraycopy throws.
		if (a_iDeviceCount > 0) System.arraycopy(a_aiDeviceIDs, 0, m_aiDeviceIDs, 0, a_iDeviceCount);
	}
	public void ClearData() {
		m_strGroupName    = "";
		m_iDeviceCount    = 0;
		m_iPushDeviceCount 	= 0;
		m_aiDeviceIDs     = new int[InfoDvr.DEVICE_COUNT_MAX];
		m_bChecked        = false;
	}
	public String getGroupName() {
		return m_strGroupName;
		}
	public void setGroupName(String a_strGroupName) {
		m_strGroupName = a_strGroupName;
		}
	public void setPushDeviceCount(int iCount) {
		m_iPushDeviceCount = iCount;
	}
	public int getPushDeviceCount(){
		return m_iPushDeviceCount;
	}
	public void setDeviceList(int a_iDeviceCount, int[] a_aiDeviceIDs) {
		m_iDeviceCount = a_iDeviceCount;
		m_aiDeviceIDs  = new int[InfoDvr.DEVICE_COUNT_MAX];

		if (a_iDeviceCount > 0) System.arraycopy(a_aiDeviceIDs, 0, m_aiDeviceIDs, 0, a_iDeviceCount);
	}

	/**
	 * Appends at m_iDeviceCount without checking duplicates; once 1024 IDs are stored the next
	 * call throws ArrayIndexOutOfBoundsException.
	 */
	public void AddDeviceID(int a_iID) {
		m_aiDeviceIDs[m_iDeviceCount] = a_iID;
		m_iDeviceCount++;
	}

	public void setChecked(boolean a_bChecked) {
		m_bChecked = a_bChecked;
		}
	public boolean getChecked() {
		return m_bChecked;
		}
	public int getDeviceListCount() {
		return m_iDeviceCount;
		}
	/**
	 * Returns the internal array rather than a copy, so caller writes change the group; slots past
	 * getDeviceListCount() hold 0.
	 */
	public int[] getDeviceList() {
		return m_aiDeviceIDs;
		}

}
