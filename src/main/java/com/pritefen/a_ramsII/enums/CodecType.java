/*
 * Names stream codec types.
 */
package com.pritefen.a_ramsII.enums;

public enum CodecType {
	STRM_NONE,
	STRM_MJPEG,
	STRM_H264,
	STRM_MPEG4,
	STRM_MPEG2,
	STRM_H265,
	/**
	 * Its ordinal, 6, equals the count of codec constants before it.
	 */
	STRM_COUNT
}
