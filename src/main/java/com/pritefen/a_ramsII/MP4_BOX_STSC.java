/*
 * Reads only the box header, then returns the offset past the 4-byte version/flags word and 4-byte
 * entry count; dwEntryCount and the flag fields stay unset.
 */
package com.pritefen.a_ramsII;

class MP4_BOX_STSC
{
    MP4_BOX		stHeader;
    //data
    byte		btVersion;
    int		btFlag;
    int		dwEntryCount;
    
        
    public MP4_BOX_STSC() {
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
	// Skipping by GetSizeOf jumps over 8 body bytes without reading them.
	dwOffset += MP4_BOX_STSC.GetSizeOf();
		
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
