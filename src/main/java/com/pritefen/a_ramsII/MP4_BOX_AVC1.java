/*
 * Reads the width and height from an avc1 sample entry and returns start+86, the entry's fixed
 * length, so the caller can continue with the boxes that follow.
 */
package com.pritefen.a_ramsII;

class MP4_BOX_AVC1 {
	MP4_BOX stHeader;
	int dwReserved;
	short wReserved1;
	short wDataReferenceIndex;

	short wPreDefined;
	short wReserved2;

	short wWidth;
	short wHeight;
	int dwHorResol;
	int dwVerResol;
	int dwReserved1;

	short wFrameCount;
	short wDepth;
	short wPreDefined2;

	public MP4_BOX_AVC1() {
		stHeader          = new MP4_BOX();

	}
	public void Clear() {
		stHeader.Clear();
	};

	public int ParsingFrom(int dwOffset,byte[] data)
	{
		int dwRet = dwOffset + GetSizeOf();
		stHeader.ParsingFrom(dwOffset, data);
		dwOffset += MP4_BOX.GetSizeOf();


		// Skips 24 bytes past the header, so width is read at start+32 and height at start+34; the
		// class's other fields are not filled.
		dwOffset += (4+2+2+2+2+12);


		wWidth = Mp4File.convertByteArrayToShort(data, dwOffset);
		dwOffset +=2;
		wHeight = Mp4File.convertByteArrayToShort(data, dwOffset);

		return dwRet;
	};
	public static int GetSizeOf(){
		return 86;
	};

}
