/*
 * Reads only the box header but returns an offset past the whole fixed body, whose size GetSizeOf
 * adds up; ParsingFrom fills none of the data fields.
 */
package com.pritefen.a_ramsII;

class MP4_BOX_MVHD_V1
{
    MP4_BOX		stHeader;

    //data
    byte		btVersion;
    int		btFlag;
    int		dwTimeCreate;
    int		dwTimeModification;
    int		dwTimeScale;
    int		dwTimeDuration;

    int		dwReserved;

    int		dwNextTrackID;

    short		wReserved1;
    short		wReserved2;

    public MP4_BOX_MVHD_V1() {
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
	// Advancing by GetSizeOf instead of the header size skips the whole body, so the caller
	// resumes after the next-track id.
	dwOffset += MP4_BOX_MVHD_V1.GetSizeOf();
		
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
	dwResult += 4;		//dwTimeCreate
	dwResult += 4;		//dwTimeModification
	dwResult += 4;		//dwTimeScale
	dwResult += 4;		//dwTimeDuration
	// Fields that have no member here are counted as one 76-byte block, so the body totals 100
	// bytes after the header.
	dwResult += 76;		//rate, volume, reserved, matrix, pre_defined
	dwResult += 4;		//dwNextTrackID

	return dwResult;
    }
}
