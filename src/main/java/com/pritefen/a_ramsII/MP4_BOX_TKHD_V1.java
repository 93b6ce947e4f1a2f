package com.pritefen.a_ramsII;

class MP4_BOX_TKHD_V1
{
    MP4_BOX		stHeader;
		
    //start data
    byte		btVersion;
    int		btFlag;
    int		dwTimeCreate;
    int		dwTimeModification;
    int		dwTrackID;
    int		dwReserved;
    int		dwTimeDuration;

    //end data
		
    public MP4_BOX_TKHD_V1() {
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

	// Only the header is decoded; the data fields are never filled.
	stHeader.ParsingFrom(dwOffset, sz);
	dwOffset += MP4_BOX_TKHD_V1.GetSizeOf();
		
	dwResult = dwOffset;
	return dwResult;
    }


    /**
     * Header + 24 + 60 = header + 84 bytes, which fits only 32-bit time fields.
     */
    public static int GetSizeOf()
    {
	int dwResult = 0;

	//BOX
	dwResult += MP4_BOX.GetSizeOf(); //stHeader
	//data
	dwResult += 4;		//version, btFlag
	dwResult += 4;		//dwTimeCreate
	dwResult += 4;		//dwTimeModification
	dwResult += 4;		//dwTrackID
	dwResult += 4;		//dwReserved
	dwResult += 4;		//dwTimeDuration
	// 60 bytes of trailing fields skipped together and never read.
	dwResult += 60;		//reserved, layer, alternate group, volume, matrix, width, height

	return dwResult;
    }

}
