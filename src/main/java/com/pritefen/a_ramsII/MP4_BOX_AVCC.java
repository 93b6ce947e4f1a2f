/*
 * Extracts the SPS and PPS from an avcC box into buffers prefixed with a 4-byte start code, after
 * checking each length against the data.
 */
package com.pritefen.a_ramsII;

class MP4_BOX_AVCC {
	MP4_BOX stHeader;
	char btConfiguVersion;
	char btAVCProfileCode;
	char btProfileCompatibility;
	char btAVCLevel;
	char btLengthSizeMinusOne;
	char btReserved1;
	char btSPSCount;
	char btReserved2;
	short wSPSNalLength;
	byte[] aszSPSNal;
	short wPPSNalLength;
	byte[] aszPPSNal;

	public MP4_BOX_AVCC() {
		stHeader = new MP4_BOX();
		aszSPSNal = new byte[20];
		aszPPSNal = new byte[20];
	}
	public void Clear() {
		stHeader.Clear();
	};

	public int ParsingFrom(int dwOffset,byte[] data)
	{
		// The returned offset is the start plus the fixed 18 from GetSizeOf and does not depend on
		// the SPS or PPS lengths read below.
		int dwRet = dwOffset + MP4_BOX_AVCC.GetSizeOf();

		stHeader.ParsingFrom(dwOffset, data);
		dwOffset += MP4_BOX.GetSizeOf();
		// Skips the six single-byte fields after the header to reach the 2-byte SPS length at
		// start+14.
		dwOffset +=(1+1+1+1+1+1);

		wSPSNalLength =  Mp4File.convertByteArrayToShort(data, dwOffset);

		dwOffset+=2;
		// A length that would run past the end of data is treated as 0, which skips the copy and
		// leaves dwOffset before the SPS bytes.
		if (!fitsInData(wSPSNalLength, dwOffset, data))
		{
			wSPSNalLength = 0;
		}
		if (wSPSNalLength  > 0)
		{
			// The 20-byte buffer is reused when large enough and grown otherwise; afterwards the
			// length includes the start code, so a 10-byte SPS yields 14.
			if (aszSPSNal.length < wSPSNalLength + 4)
			{
				aszSPSNal = new byte[wSPSNalLength + 4];
			}
			// NAL start code before the SPS
			aszSPSNal[0] = 0x00;
			aszSPSNal[1] = 0x00;
			aszSPSNal[2] = 0x00;
			aszSPSNal[3] = 0x01;

			System.arraycopy(data, dwOffset, aszSPSNal, 4, wSPSNalLength)	;

			dwOffset += wSPSNalLength;
			wSPSNalLength += 4;
		}

		// Skips the one-byte PPS count before the PPS length.
		dwOffset +=(1);
		wPPSNalLength = Mp4File.convertByteArrayToShort(data, dwOffset);
		dwOffset += 2;

		if (!fitsInData(wPPSNalLength, dwOffset, data))
		{
			wPPSNalLength = 0;
		}
		if (wPPSNalLength  > 0)
		{
			if (aszPPSNal.length < wPPSNalLength + 4)
			{
				aszPPSNal = new byte[wPPSNalLength + 4];
			}
			// NAL start code before the PPS
			aszPPSNal[0] = 0x00;
			aszPPSNal[1] = 0x00;
			aszPPSNal[2] = 0x00;
			aszPPSNal[3] = 0x01;

			System.arraycopy(data, dwOffset, aszPPSNal, 4, wPPSNalLength)	;

			wPPSNalLength += 4;
		}

		return dwRet;
	};

	public static int GetSizeOf()
	{
		return 18;
	};

	/**
	 * Non-positive lengths pass here and are then skipped by the > 0 checks; lengths above
	 * Short.MAX_VALUE - 4 fail so the later + 4 fits in a short. With data.length 100 and dwOffset
	 * 90, a length of 10 fits and 11 does not.
	 */
	private static boolean fitsInData(short wLength, int dwOffset, byte[] data)
	{
		if (wLength <= 0) return true;
		if (wLength > Short.MAX_VALUE - 4) return false;
		return dwOffset >= 0 && dwOffset <= data.length - wLength;
	}

}
