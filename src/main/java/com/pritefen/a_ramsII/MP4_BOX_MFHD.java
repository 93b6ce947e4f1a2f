/*
 * Parses a box whose body is a 4-byte version/flags word followed by a 4-byte sequence number, and
 * returns the offset just past both.
 */
package com.pritefen.a_ramsII;

class MP4_BOX_MFHD
{
    MP4_BOX		stHeader;
    //data
    byte		btVersion;
    int		btFlag;
    int		dwSequence;

    public MP4_BOX_MFHD() {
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
	dwOffset += MP4_BOX.GetSizeOf();
	//data
	dwOffset += 4;		//version, btFlag
	dwSequence	= Mp4File.convertByteArrayToInt(sz, dwOffset );
	dwOffset += 4;
	// The stored value is one less than the value read; for example, 1 in the data becomes 0.
	dwSequence -= 1;	
	dwResult = dwOffset;
	return dwResult;
    }

    /**
     * Header size plus 8, which is the same distance ParsingFrom advances.
     */
    public static int GetSizeOf()
    {
	int dwResult = 0;

	//BOX
	dwResult += MP4_BOX.GetSizeOf(); //stHeader
	//data
	dwResult += 4;		//version, btFlag
	dwResult += 4;		//dwSequence

	return dwResult;
    }
}
