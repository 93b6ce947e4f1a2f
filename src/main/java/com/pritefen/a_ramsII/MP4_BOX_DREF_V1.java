/*
 * Reads a dref header and returns start+28, passing 20 more bytes without storing them; GetSizeOf
 * gives the same 28.
 */
package com.pritefen.a_ramsII;

class MP4_BOX_DREF_V1 {

	byte btVersion;
	byte btVersion2;
	int btFlag;
	int btFlag2;
	int dwEntryCount;

	int dwSize;
	int dwType;
	MP4_BOX stHeader;

	public MP4_BOX_DREF_V1() {
		stHeader = new MP4_BOX();
	}
	public void Clear() {
		stHeader.Clear();
	};

	public int ParsingFrom(int dwOffset,byte[] data)
	{
		int dwRet = 0;

		stHeader.ParsingFrom(dwOffset, data);
		dwOffset += MP4_BOX.GetSizeOf();

      dwRet = dwOffset +(1+3+4+4+4+4);

      return dwRet;
	};

	public static int GetSizeOf() {return (MP4_BOX.GetSizeOf()+1+3+4+4+4+4);};
}
