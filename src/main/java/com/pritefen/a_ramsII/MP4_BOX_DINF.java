/*
 * Reads a dinf header and returns the offset just past its 8 bytes, where its child boxes begin.
 */
package com.pritefen.a_ramsII;

class MP4_BOX_DINF {

	MP4_BOX stHeader;

	public MP4_BOX_DINF() {
		stHeader = new MP4_BOX();
	}
	public void Clear() {
		stHeader.Clear();
	};

	public int ParsingFrom(int dwOffset,byte[] data)
	{
		int dwRet = 0;

		stHeader.ParsingFrom(dwOffset, data);
		dwRet = dwOffset + MP4_BOX_DINF.GetSizeOf();

		return dwRet;
	};

	public static int GetSizeOf() {return (MP4_BOX.GetSizeOf());};
}
