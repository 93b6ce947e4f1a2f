/*
 * Keeps one year's dates as monthly bitmasks; addDate(3, 5) sets bit 4 of month[2], which
 * getMonthMask reads with a zero-based month.
 */
package com.pritefen.a_ramsII;

class RecCalMask {
	private long month[];
	private int year;
	public RecCalMask() {
		int i;
		year		= 0;
		month		= new long[12];
		for(i = 0; i < 12; i++)
			month[i]	= 0;
	}
	public void quit() {
		month		= null;
	}
	public void setYear(int iYear) {year	= iYear;}
	public int getYear(){return year;}
	public long getMonthMask(int iMonth){return month[iMonth];}
	public void addDate(int iMonth, int iDay) {
		month[iMonth - 1]		|= 1 << ( iDay - 1);
	}
}
