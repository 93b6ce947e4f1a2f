/*
 * Reads the box header only and returns the offset after header, version/flags and entry count,
 * header size plus 8; the data fields are left unset.
 */
package com.pritefen.a_ramsII;

class MP4_BOX_STTS
{
    MP4_BOX		stHeader;
    //data
    byte		btVersion;
    int		btFlag;
    int		dwEntryCount;
    
    public MP4_BOX_STTS() {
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
	// Skipping by GetSizeOf passes the entry count unread.
	dwOffset += MP4_BOX_STTS.GetSizeOf();
		
	dwResult = dwOffset;
	return dwResult;
    }//end ParsingFrom

    public static int GetSizeOf()
    {
	int dwResult = 0;

	//BOX
	dwResult += MP4_BOX.GetSizeOf(); //stHeader
	//data
	dwResult += 4;		//version, btFlag
	dwResult += 4;		//dwEntryCount

	return dwResult;
    }
}
