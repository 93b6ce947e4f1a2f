/*
 * Reads an ftyp header and returns start+24, which covers one major brand, the minor version and
 * two compatible brands; the brand arrays are never filled.
 */
package com.pritefen.a_ramsII;

class MP4_BOX_FTYP {
    MP4_BOX stHeader;
    char[] szMajorBrand;
    int dwMinorVersion;
    char[][] szCompatiblebrand;

    public MP4_BOX_FTYP(){
	stHeader             = new MP4_BOX();
	szMajorBrand         = new char[4];
	szCompatiblebrand    = new char[2][4];
    }

    public void Clear() {
		stHeader.Clear();
    }

    public int ParsingFrom(int a_iOffset,byte[] data){
	int iRet = 0;

	iRet += a_iOffset;
	stHeader.ParsingFrom(a_iOffset, data);

	return (iRet  + MP4_BOX_FTYP.GetSizeOf());
    }

    public static int GetSizeOf() {return (4+4+4+4+4+4);}
}
