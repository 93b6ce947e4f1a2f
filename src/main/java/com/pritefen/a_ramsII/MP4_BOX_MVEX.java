/*
 * Reads only a box header and returns the offset past it; GetSizeOf counts the header alone, so no
 * body bytes are skipped.
 */
package com.pritefen.a_ramsII;

class MP4_BOX_MVEX
{
    MP4_BOX		stHeader;
        
    public MP4_BOX_MVEX() {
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
	dwOffset += MP4_BOX_MVEX.GetSizeOf();
		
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
