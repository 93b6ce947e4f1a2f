/*
 * Holds one long mask value, which callers read and replace through a getter and a setter.
 */
package com.pritefen.a_ramsII;

public class ChMask {
	private long m_lMask ;
	public ChMask(long lMask){
		m_lMask = lMask;
	}
	
	public void setMask(long lMask) {
		m_lMask = lMask;
	}
	public long getMask() {
		return m_lMask;
	}
}
