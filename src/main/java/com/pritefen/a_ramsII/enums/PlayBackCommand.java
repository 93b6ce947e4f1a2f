/*
 * Names playback control commands. CMD_TMP takes ordinal 0, so CMD_PLAY_STOP has ordinal 1.
 */
package com.pritefen.a_ramsII.enums;

public enum PlayBackCommand {
	CMD_TMP,
	CMD_PLAY_STOP,
	CMD_SLOW_PLAY,
	CMD_FAST_PLAY,
	CMD_FORWARD_PLAY,
	CMD_PLAY_PAUSE,
	CMD_REVERSE_PLAY,
	CMD_PLAY_STEP_FORWARD,
	CMD_PLAY_STEP_REVERSE
}
