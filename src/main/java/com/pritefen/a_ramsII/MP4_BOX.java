/*
 * Reads the 8-byte MP4 box header, a 4-byte size followed by a 4-byte type, which the other
 * MP4_BOX_* classes parse first.
 */
package com.pritefen.a_ramsII;

////////////////////// MP4 PACSING /////////
class MP4_BOX {
	int dwBoxSize;
	int dwBoxID;

	public void Clear() {
	    dwBoxSize = 0;
	    dwBoxID = 0;
    };

	/**
	 * Size and ID are read from consecutive 4-byte fields starting at dwOffset via
	 * Mp4File.convertByteArrayToInt.
	 */
	public int ParsingFrom(int dwOffset,byte[] data)
	{
		int dwRet = 0;

		dwBoxSize = Mp4File.convertByteArrayToInt(data, dwOffset);
		dwOffset+=4;
		dwBoxID = Mp4File.convertByteArrayToInt(data, dwOffset);
		dwOffset +=4;
		dwRet = dwOffset + GetSizeOf();

		return dwRet;
	};

	public static int GetSizeOf () {return (4+4);};
}
