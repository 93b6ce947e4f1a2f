/*
 * Reads a box header and returns the offset just past it; although version, flags and entry count
 * fields are declared, GetSizeOf counts only the header.
 */
package com.pritefen.a_ramsII;

class MP4_BOX_STTS_V1
{
    MP4_BOX		stHeader;
    //data
    byte		btVersion;
    int		btFlag;
    int		dwEntryCount;
    
    public MP4_BOX_STTS_V1() {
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
	dwOffset += MP4_BOX_STTS_V1.GetSizeOf();
		
	dwResult = dwOffset;
	return dwResult;
    }


    /**
     * Unlike MP4_BOX_STTS, the 8 bytes of version/flags and entry count are not counted here.
     */
    public static int GetSizeOf()
    {
	int dwResult = 0;

	//BOX
	dwResult += MP4_BOX.GetSizeOf(); //stHeader

	return dwResult;
    }
}
