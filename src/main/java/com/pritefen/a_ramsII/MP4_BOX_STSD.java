/*
 * Reads just the box header and returns an offset 8 bytes past it, over version/flags and entry
 * count; ParsingFrom stores no entry count or flags.
 */
package com.pritefen.a_ramsII;

class MP4_BOX_STSD
{
    MP4_BOX		stHeader;
    //data
    byte		btVersion;
    int		btFlag;
    int		dwEntryCount;
    
        
    public MP4_BOX_STSD() {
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
	// GetSizeOf is header plus 8, so those 8 body bytes are skipped unread.
	dwOffset += MP4_BOX_STSD.GetSizeOf();
		
	dwResult = dwOffset;
	return dwResult;
    }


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
