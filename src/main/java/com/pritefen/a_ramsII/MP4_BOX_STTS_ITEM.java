package com.pritefen.a_ramsII;

class MP4_BOX_STTS_ITEM
{
    int		dwSampleCount;			//unsigned 32-bit in the file
    int		dwSampleDelta;			//unsigned 32-bit in the file
        
    public MP4_BOX_STTS_ITEM() {
    }

    /**
     * Advances 8 bytes without reading, so both fields keep their defaults.
     */
    public int ParsingFrom(int dwOffset, byte[] sz)
    {
	int dwResult = dwOffset + MP4_BOX_STTS_ITEM.GetSizeOf();
	return dwResult;
    }


    public static int GetSizeOf()
    {
	int dwResult = 0;

	//data
	dwResult += 4;		//dwSampleCount
	dwResult += 4;		//dwSampleDelta

	return dwResult;
    }
}
