/*
 * Reads the time scale from an mdhd box laid out with 4-byte fields and returns start+32, which
 * matches GetSizeOf.
 */
package com.pritefen.a_ramsII;

class MP4_BOX_MDHD_V1 {


	byte btVersion;
	int btFlag;
	int dwTimeCreate;
	int dwTimeModification;
	int dwTimeScale;
	int dwTimeDuration;

	MP4_BOX stHeader;


	public MP4_BOX_MDHD_V1() {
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

	    // Skips version/flags, creation time and modification time, so the time scale is read at
	    // start+20.
	    dwOffset += (4+4+4);

	    dwTimeScale = Mp4File.convertByteArrayToInt(data, dwOffset);

	    dwRet = dwOffset + (4+4+4);

		return dwRet;
	};

	public static int GetSizeOf()
		{return MP4_BOX.GetSizeOf() + 1+3+4+4+4+4+4;};

}
