package com.pritefen.a_ramsII.enums;

public enum VOPType {
	VOP_TYPE_P,
	VOP_TYPE_I,
	VOP_TYPE_AUDIO,
	VOP_TYPE_OTHER
}
