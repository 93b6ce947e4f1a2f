/*
 * Reads the box header and skips the fixed body of 4 bytes version/flags, 2 bytes graphics mode
 * and 6 colour bytes, returning header size plus 12; btVersion and btFlag stay unset.
 */
package com.pritefen.a_ramsII;

class MP4_BOX_VMHD_V1
{
    MP4_BOX		stHeader;
    //data
    byte		btVersion;
    int		btFlag;

    public MP4_BOX_VMHD_V1() {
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
	dwOffset += MP4_BOX_VMHD_V1.GetSizeOf();
		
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
	dwResult += 2;		//graphics mode
	// Three 2-byte values, hence 6 bytes.
	dwResult += 6;		//op color[3]
		
	return dwResult;
    }
}
