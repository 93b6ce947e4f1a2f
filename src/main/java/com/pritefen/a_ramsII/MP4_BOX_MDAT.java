/*
 * Reads an mdat header and returns the offset of its payload, start+8, while the box size stays in
 * stHeader.dwBoxSize.
 */
package com.pritefen.a_ramsII;

class MP4_BOX_MDAT {
	MP4_BOX stHeader;

	public MP4_BOX_MDAT() {
		stHeader = new MP4_BOX();
	}
	public void Clear() {
		stHeader.Clear();
	};

	public int ParsingFrom (int dwOffset, byte[] data) {
		stHeader.ParsingFrom(dwOffset, data);
		dwOffset += MP4_BOX.GetSizeOf();

		return  (dwOffset + (MP4_BOX_MDAT.GetSizeOf() -
				             MP4_BOX.GetSizeOf()));
	};
	public static int GetSizeOf() {return (MP4_BOX.GetSizeOf());};
}
