/*
 * Wraps a container box that keeps only its box header; ParsingFrom reads the header at the given
 * offset and returns the offset just past it.
 */
package com.pritefen.a_ramsII;

class MP4_BOX_MDIA
{
    MP4_BOX		stHeader;

    public MP4_BOX_MDIA() {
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
	// This class's size equals the header size, so the returned offset is the first byte after the
	// header.
	dwOffset += MP4_BOX_MDIA.GetSizeOf();
		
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
