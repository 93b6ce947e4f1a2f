/*
 * Reads the header of a box that keeps nothing else, returning the offset right after the header
 * through GetSizeOf, which counts only the header.
 */
package com.pritefen.a_ramsII;

class MP4_BOX_MINF
{
    MP4_BOX		stHeader;

    public MP4_BOX_MINF() {
	stHeader = new MP4_BOX();
    }

    public void Clear()
    {
	//BOX
	stHeader.Clear();
    }

    public int ParsingFrom(int dwOffset, byte[] sz)
    {
	int dwResult = 0;

	stHeader.ParsingFrom(dwOffset, sz);
	dwOffset += MP4_BOX_MINF.GetSizeOf();
		
	dwResult = dwOffset;
	return dwResult;
    }


    public static int GetSizeOf()
    {
	int dwResult = 0;

	//BOX
	dwResult += MP4_BOX.GetSizeOf(); //stHeader
		
	return dwResult;
    }
}
