/*
 * Holds constants and helpers for reading MP4 boxes. The constants are box type codes packed as
 * big-endian ints and a set of flag bits. Two static readers pull a big-endian short or int out of
 * a byte array at a given offset.
 */
package com.pritefen.a_ramsII;

import java.nio.ByteBuffer;

public class Mp4File
{
	/**
	 * Each flag is a distinct single bit, so flags can be OR-ed together and tested with a bitwise
	 * AND; for example, 0x001 | 0x200 = 0x201 marks both data offset and sample size as present.
	 */
	public static final int FLAG_DATAOFFSETPRESENT   					  = 0x001;
	public static final int FLAG_FIRSTSAMPLEFLAGSPRESENT				  = 0x004;
	public static final int FLAG_SAMPLEDURATIONPRESENT  				  = 0x100;
	public static final int FLAG_SAMPLESIZEPRESENT  					  = 0x200;
	public static final int FLAG_SAMPLEFLAGSPRESENT  					  = 0x400;
	public static final int FLAG_SAMPLECOMPOSITIONTIMEOFFSETPRESENT  	  = 0x800;
	
	/**
	 * Each id is the box's four type characters read as one big-endian int, so it can be compared
	 * directly with convertByteArrayToInt applied to those four bytes.
	 */
	public static final int BOXID_FTYP	= 0x66747970;// ftyp
	public static final int BOXID_MVEX	= 0x6D766578;// mvex
	public static final int BOXID_TREX	= 0x74726578;// trex
	public static final int BOXID_MOOF	= 0x6D6F6F66;// moof
	public static final int BOXID_MFHD	= 0x6D666864;// mfhd
	public static final int BOXID_TRAF	= 0x74726166;// traf
	public static final int BOXID_TFHD	= 0x74666864;// tfhd
	public static final int BOXID_TRUN	= 0x7472756E;// trun
	public static final int BOXID_MDAT	= 0x6D646174;// mdat
	
	public static final int BOXID_MOOV	= 0x6D6F6F76;// moov
	public static final int BOXID_MVHD	= 0x6D766864;// mvhd
	public static final int BOXID_TRAK	= 0x7472616B;// "trak"
	public static final int BOXID_MDIA	= 0x6D646961;// "mdia"
	public static final int BOXID_MINF	= 0x6D696E66;// "minf"
	public static final int BOXID_STBL	= 0x7374626C;// "stbl"
	public static final int BOXID_STSD	= 0x73747364;// "stsd" 
	public static final int BOXID_AVC1	= 0x61766331; //avc1
	public static final int BOXID_AVCC	= 0x61766343; //avcC
	
	public static final int BOXID_STTS	= 0x73747473;// stts
	public static final int BOXID_STSC	= 0x73747363;// stsc
	public static final int BOXID_STSZ	= 0x7374737A;// stsz
	public static final int BOXID_STCO	= 0x7374636F;// stco
	
	
	public static final int BOXID_MEHD	= 0x6D656864;// mehd
	
	public static final int BOXID_TKHD	= 0x746B6864;// tkhd
	/**
	 * The underscores are Java digit separators and do not change the value.
	 */
	public static final int BOXID_HDLR	= 0x6864_6C72;// hdlr
	public static final int BOXID_VMHD	= 0x766D_6864;// vmhd
	public static final int BOXID_DINF	= 0x6469_6E66;// dinf
	public static final int BOXID_MDHD	= 0x6D64_6864;// mdhd
	public static final int BOXID_DREF	= 0x6472_6566;// dref
	
	/**
	 * Reads bytes[offset] and bytes[offset+1] in ByteBuffer's default big-endian order, so {0x01,
	 * 0x02} gives 258. The result is signed, so 0xFF 0xFF gives -1. Fewer than 2 bytes from offset
	 * throws IndexOutOfBoundsException.
	 */
	public static short convertByteArrayToShort(byte[] bytes, int offset)
	{
		ByteBuffer byteBuffer = ByteBuffer.wrap(bytes, offset, 2);
		
		return byteBuffer.getShort();
	}
	
	/**
	 * Works like the short reader but over four bytes, so {0x00, 0x00, 0x01, 0x00} gives 256.
	 * Fewer than 4 bytes from offset throws IndexOutOfBoundsException.
	 */
	public static int convertByteArrayToInt(byte[] bytes, int offset)
	{
		ByteBuffer byteBuffer = ByteBuffer.wrap(bytes, offset, 4);
		
		return byteBuffer.getInt();
	}
}
