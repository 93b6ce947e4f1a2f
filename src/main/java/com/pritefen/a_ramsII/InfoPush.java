/*
 * Records, for one push type, which of 16 channels have an event by storing a timestamp per bit of
 * a mask, and rebuilds the mask from those timestamps.
 */
package com.pritefen.a_ramsII;

public class InfoPush {
	boolean m_bUpdated;
	int		m_iPushType;
	long[]  m_alPushDataTime;
	public InfoPush() {
		m_bUpdated = false;
		m_iPushType = 0;
		m_alPushDataTime = new long[16];

	}

	public void ClearData() {
		m_iPushType = 0;
		m_bUpdated = false;
		for(int i=0; i<16; i++){
			m_alPushDataTime[i] = 0;
		}
	}

	/**
	 * A set bit i stamps slot i with the current milliseconds and a clear bit zeroes it; bits 16
	 * to 31 are ignored. E.g. setMask(1, 0x5) stamps slots 0 and 2.
	 */
	public void setMask(int type, int int_mask){
		m_iPushType = type;

		if(0 != type){
			int begin = 0x01;
			for(int i=0; i<16; i++){
				if(0 < (begin&int_mask)){
					m_alPushDataTime[i] = System.currentTimeMillis();
				}
				else{
					m_alPushDataTime[i] = 0;
				}
				begin =  begin << 1;
			}
		}
		else {
			for(int i=0; i<16; i++){
				m_alPushDataTime[i] = 0;
			}
		}
	}

	public int getMask(){
		int int_mask = 0;

		// Type 0 yields -1 (all bits set) whatever the stored times; otherwise, after setMask(1,
		// 0x5), this returns 0x5.
		if(0 == m_iPushType){
			int_mask = -1;
			return int_mask;
		}

		int begin = 0x01;
		for(int i=0; i<16; i++){
			if(0 < m_alPushDataTime[i]){
				int_mask |= begin;
				}
			begin = begin <<1;
		}
		return int_mask;
	}

}
