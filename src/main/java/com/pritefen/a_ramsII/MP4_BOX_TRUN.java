/*
 * Parses the first three 4-byte words of a box body: version/flags, with the 24-bit flags kept in
 * btFlag, then the sample count and data offset. It returns the offset after them; dwInfo and
 * dwSampleDuration are not filled and nothing past these 12 bytes is read.
 */
package com.pritefen.a_ramsII;

class MP4_BOX_TRUN
{
    MP4_BOX		stHeader;
    //data
    byte		btVersion;
    int		btFlag;
    int		dwSampleCount;
    int		dwDataOffset;
    int		dwInfo;
    int		dwSampleDuration;

    public MP4_BOX_TRUN() {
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
	int nTmp = 0;
	stHeader.ParsingFrom(dwOffset, sz);
	dwOffset += MP4_BOX.GetSizeOf();
	//data

	nTmp	= Mp4File.convertByteArrayToInt(sz, dwOffset );
        // Example: 0x00000305 read gives flags 0x000305, and a nonzero top byte is dropped.
        btFlag = nTmp & 0x00ffffff;		//lower 24 bits, version byte dropped
        
	dwOffset += 4;
	dwSampleCount	= Mp4File.convertByteArrayToInt(sz, dwOffset );
	dwOffset += 4;
	dwDataOffset	= Mp4File.convertByteArrayToInt(sz, dwOffset );
	dwOffset += 4;	    	
	dwResult = dwOffset;

	return dwResult;
    }


    /**
     * Header plus 12 bytes, matching how far ParsingFrom advances; dwInfo and dwSampleDuration are
     * not counted.
     */
    public static int GetSizeOf()
    {
	int dwResult = 0;

	//BOX
	dwResult += MP4_BOX.GetSizeOf(); //stHeader
	//data
	dwResult += 4;		//version, btFlag
	dwResult += 4;		//dwSampleCount
	dwResult += 4;		//dwDataOffset
	return dwResult;
    }
}
