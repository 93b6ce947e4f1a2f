/*
 * Reads an hdlr header and returns start+36, 28 bytes past the header; the version, flag and
 * handler fields are not read.
 */
package com.pritefen.a_ramsII;

class MP4_BOX_HDLR {

	byte btVersion;
	int btFlag;
	int dwReserved;
	int dwHandlerType;


	MP4_BOX stHeader;

	public MP4_BOX_HDLR() {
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


		dwRet = dwOffset +(1+3+4+4+4+4+4+4);

		return dwRet;
	};

	public static int GetSizeOf()
		{return (MP4_BOX.GetSizeOf()+1+3+4+4+4+4+4+4);};
}
