/*
 * Records calendar days as bitmasks for up to three distinct years: each SrcCalDate keeps a year
 * and twelve monthly masks, where bit d-1 marks day d. addDate uses the slot already holding the
 * year or else the first empty slot (year 0) and sets the bit; getMonthMsk returns a year's month
 * mask, or 0 when no slot holds that year.
 */
package com.pritefen.a_ramsII;

import java.util.Arrays;

public class ManagerCalendarData
{
	private final int   DATE_COUNT = 3;

	SrcCalDate[] srcDate;

	public ManagerCalendarData() {
		srcDate = new SrcCalDate[DATE_COUNT];
		for (int i=0; i<DATE_COUNT; i++)
			srcDate[i] = new SrcCalDate();
	}

	public void quit() {
		for (int i=0; i<DATE_COUNT; i++)
			srcDate[i].quit();
		// After quit, the other methods throw NullPointerException because they index srcDate.
		srcDate = null;
	}

	public void clearDate() {
		for (int i=0; i<DATE_COUNT; i++)
			srcDate[i].dateClear();
	}

	//해당일자데이터 (year-mon-day)를 추가함
	// 0 또는 기존에등록되어있는 일자와
	// 중복될 경우에만 처리
	public boolean addDate(int year, int month, int day) {
		// Slots are scanned in order, so a year already stored in an earlier slot is found before
		// the first empty slot is taken.
		for (int i=0; i<DATE_COUNT; i++)
		{
			if (srcDate[i].getYear() == year)
			{
				srcDate[i].addDate(month, day);
				return true;
			} else if (srcDate[i].getYear() == 0)
			{
				srcDate[i].setYear(year);
				srcDate[i].addDate(month, day);
				return true;
			}
		}

		// All three slots hold other years, so the date is not recorded.
		return false;
	}

	public long getMonthMsk(int year, int month) {
		for (int i=0; i<DATE_COUNT; i++)
			if (srcDate[i].getYear() == year)
				return srcDate[i].getMonthMask(month);
		// Also 0 when the year is stored but that month has no days set.
		return 0;
	}

	//해당 년도별 날짜 저장을 위한 구조체
	public class SrcCalDate {
		private final int CAL_MAX_MONTH = 12;
		int  year;
		long[] month;

		public SrcCalDate() {
			month = new long[CAL_MAX_MONTH];
			year = 0;
			Arrays.fill(month, 0);
		}

		public void quit() {
			month = null;
		}

		public void dateClear() {
			year = 0;
			Arrays.fill(month, 0);
		}

		public void setYear(int y) { year = y; }
		public int getYear() { return year; }

		public void addDate(int m, int d ) {
			// Example: March 5 sets bit 4 (value 16) of month[2]; m outside 1..12 throws
			// ArrayIndexOutOfBoundsException.
			month[m-1] |= 1 << (d-1);
		}

		public long getMonthMask(int mon) {
			// Month 0 or below gives 0, while a month above 12 throws
			// ArrayIndexOutOfBoundsException.
			if (mon > 0) return month[mon-1];
			else return 0;
		}
	}

}
