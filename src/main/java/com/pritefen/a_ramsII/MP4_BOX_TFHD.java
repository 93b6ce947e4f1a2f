/*
 * Parses a box body of version/flags, track id and a third 4-byte word, keeping the 24-bit flags
 * and the track id, and returns the offset past all 12 body bytes.
 */
package com.pritefen.a_ramsII;

class MP4_BOX_TFHD
{
    MP4_BOX		stHeader;
    //data
    byte		btVersion;
    int		btFlag;
    int		dwTrackID;
    int		dwDefaultSampleFlag;

    public MP4_BOX_TFHD() {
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
	int nTmp	= Mp4File.convertByteArrayToInt(sz, dwOffset );
        // Example: a word of 0x01020003 becomes flags 0x020003, the top byte being the version.
        btFlag= nTmp & 0x00ffffff;		//lower 24 bits, version byte dropped
        dwOffset += 4;
	// Each read advances by exactly 4 so the offset stays in step with GetSizeOf.
	dwTrackID	    = Mp4File.convertByteArrayToInt(sz, dwOffset );
	dwOffset += 4;
	dwOffset += 4;		//dwDefaultSampleFlag, not read
		
	dwResult = dwOffset;
	return dwResult;
    }


    /**
     * Header size plus 12, the same distance ParsingFrom advances.
     */
    public static int GetSizeOf()
    {
	int dwResult = 0;

	//BOX
	dwResult += MP4_BOX.GetSizeOf(); //stHeader
	//data
	dwResult += 4;		//version, btFlag
	dwResult += 4;		//dwTrackID
	dwResult += 4;		//dwDefaultSampleFlag

	return dwResult;
    }
}
