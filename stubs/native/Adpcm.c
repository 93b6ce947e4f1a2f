/*
 * Stand-in for the app's native ADPCM library (libAdpcm.so, loaded by Adpcm.java): a plain
 * replacement, not the real codec library, which is not available.
 *
 * EncAudio/DecAudio(src, src_ofs, src_size, des, des_ofs, model): the last argument is the codec
 * model (ThreadAudioOut.E_ItfAdpcmModel*), the destination capacity is the length of des.
 * Return = bytes written, 0 when nothing was produced.
 *
 *  model 2 Focus, 6 Pritefen, 0 Unimo (the'All): IMA/DVI4 ADPCM, one DVI4 block per call as
 *          RTP DVI4 (RFC 3551): 4-byte header (predictor int16 big-endian, step index, reserved 0)
 *          + 4-bit samples, first sample in the high nibble. 16-bit mono PCM (8 kHz for Focus,
 *          16 kHz as ThreadNetworkTheAllAudio plays model 0): 640 B -> 164 B -> 640 B.
 *          Focus frames are 4-byte head + 164 bytes (ThreadAudioOut skips the head); Pritefen's
 *          block size is not shown by the code, so it gets the same block for whatever it passes.
 *  model 10 Woohyun: the same 168-byte frame with its 4-byte head (passed whole), skipped here.
 *  model 3, 7: G.711 mu-law;  model 4, 8: G.711 A-law. Decoded to 16-bit PCM (every caller that
 *          fixes the format uses 16-bit; RTSP units from the StrmDecPlayer stand-in say 16 bits).
 *  Encoding is done for models 2 and 6 only (the only ones the mic code uses).
 *  Models whose format the code does not show (1 Astel, 5 AAC, 9 "G23" and any other)
 *  decode to nothing: return 0.
 *
 * Every call is stateless (the block header carries the ADPCM state), so Init/Finish do nothing
 * and any thread may call at any time.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

static const int s_aiStep[89] = {
	7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
	50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
	337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552,
	1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484,
	7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385,
	24623, 27086, 29794, 32767
};
static const int s_aiIndex[8] = { -1, -1, -1, -1, 2, 4, 6, 8 };

/* Applies one 4-bit code to the predictor and step index. */
static void adpcm_step(int iCode, int *piPred, int *piIndex)
{
	int iStep = s_aiStep[*piIndex];
	int iDiff = iStep >> 3;

	if (iCode & 4) iDiff += iStep;
	if (iCode & 2) iDiff += iStep >> 1;
	if (iCode & 1) iDiff += iStep >> 2;
	*piPred += (iCode & 8) ? -iDiff : iDiff;
	if (*piPred > 32767) *piPred = 32767;
	if (*piPred < -32768) *piPred = -32768;
	*piIndex += s_aiIndex[iCode & 7];
	if (*piIndex < 0) *piIndex = 0;
	if (*piIndex > 88) *piIndex = 88;
}

static int adpcm_encode(const uint8_t *pbSrc, int iLen, uint8_t *pbDes, int iCap)
{
	int iSamples = iLen / 2, i, iPred, iIndex = 0, iDiff;

	if (iSamples <= 0 || iCap < 4 + (iSamples + 1) / 2)
		return 0;
	/* The block starts at the first sample, with the step that fits the first difference. */
	iPred = (int16_t)(pbSrc[0] | (pbSrc[1] << 8));
	if (iSamples > 1) {
		iDiff = abs((int16_t)(pbSrc[2] | (pbSrc[3] << 8)) - iPred);
		while (iIndex < 88 && s_aiStep[iIndex] < iDiff)
			iIndex++;
	}
	pbDes[0] = (uint8_t)(iPred >> 8);
	pbDes[1] = (uint8_t)iPred;
	pbDes[2] = (uint8_t)iIndex;
	pbDes[3] = 0;
	for (i = 0; i < iSamples; i++) {
		int iSample = (int16_t)(pbSrc[2 * i] | (pbSrc[2 * i + 1] << 8));
		int iStep = s_aiStep[iIndex], iCode = 0;

		iDiff = iSample - iPred;
		if (iDiff < 0) { iCode = 8; iDiff = -iDiff; }
		if (iDiff >= iStep) { iCode |= 4; iDiff -= iStep; }
		if (iDiff >= iStep >> 1) { iCode |= 2; iDiff -= iStep >> 1; }
		if (iDiff >= iStep >> 2) iCode |= 1;
		adpcm_step(iCode, &iPred, &iIndex);
		if (i & 1) pbDes[4 + i / 2] |= (uint8_t)iCode;
		else pbDes[4 + i / 2] = (uint8_t)(iCode << 4);
	}
	return 4 + (iSamples + 1) / 2;
}

static int adpcm_decode(const uint8_t *pbSrc, int iLen, uint8_t *pbDes, int iCap)
{
	int iPred, iIndex, i, iSamples = 2 * (iLen - 4);

	if (iLen <= 4)
		return 0;
	iPred = (int16_t)((pbSrc[0] << 8) | pbSrc[1]);
	iIndex = pbSrc[2] > 88 ? 88 : pbSrc[2];
	if (iSamples > iCap / 2)
		iSamples = iCap / 2;
	for (i = 0; i < iSamples; i++) {
		int iByte = pbSrc[4 + i / 2];

		adpcm_step((i & 1) ? (iByte & 15) : (iByte >> 4), &iPred, &iIndex);
		pbDes[2 * i] = (uint8_t)iPred;
		pbDes[2 * i + 1] = (uint8_t)(iPred >> 8);
	}
	return 2 * iSamples;
}

/* G.711 expansions (ITU-T G.711 / the classic g711.c). */
static int ulaw_to_linear(int iVal)
{
	int t;

	iVal = ~iVal & 0xFF;
	t = (((iVal & 0x0F) << 3) + 0x84) << ((iVal & 0x70) >> 4);
	return (iVal & 0x80) ? (0x84 - t) : (t - 0x84);
}

static int alaw_to_linear(int iVal)
{
	int t, iSeg;

	iVal ^= 0x55;
	t = (iVal & 0x0F) << 4;
	iSeg = (iVal & 0x70) >> 4;
	if (iSeg == 0) t += 8;
	else if (iSeg == 1) t += 0x108;
	else t = (t + 0x108) << (iSeg - 1);
	return (iVal & 0x80) ? t : -t;
}

static int g711_decode(const uint8_t *pbSrc, int iLen, uint8_t *pbDes, int iCap, int bULaw)
{
	int i;

	if (iLen > iCap / 2)
		iLen = iCap / 2;
	for (i = 0; i < iLen; i++) {
		int iSample = bULaw ? ulaw_to_linear(pbSrc[i]) : alaw_to_linear(pbSrc[i]);

		pbDes[2 * i] = (uint8_t)iSample;
		pbDes[2 * i + 1] = (uint8_t)(iSample >> 8);
	}
	return 2 * iLen;
}

/* Pins both arrays, checks the ranges and runs one codec call. */
static int run_codec(JNIEnv *env, jbyteArray src, jint iSrcOfs, jint iSrcLen, jbyteArray des,
		jint iDesOfs, jint iModel, int bEncode)
{
	jint iSrcCap, iDesCap;
	uint8_t *pbSrc, *pbDes;
	int iResult = 0;

	if (!src || !des)
		return 0;
	iSrcCap = (*env)->GetArrayLength(env, src);
	iDesCap = (*env)->GetArrayLength(env, des);
	if (iSrcOfs < 0 || iSrcLen <= 0 || iSrcLen > iSrcCap - iSrcOfs || iDesOfs < 0 || iDesOfs >= iDesCap)
		return 0;
	pbSrc = (*env)->GetPrimitiveArrayCritical(env, src, NULL);
	pbDes = (*env)->GetPrimitiveArrayCritical(env, des, NULL);
	if (pbSrc && pbDes) {
		const uint8_t *pbIn = pbSrc + iSrcOfs;
		uint8_t *pbOut = pbDes + iDesOfs;
		int iCap = iDesCap - iDesOfs;

		if (bEncode) {
			if (iModel == 2 || iModel == 6)
				iResult = adpcm_encode(pbIn, iSrcLen, pbOut, iCap);
		} else if (iModel == 0 || iModel == 2 || iModel == 6) {
			iResult = adpcm_decode(pbIn, iSrcLen, pbOut, iCap);
		} else if (iModel == 10) {
			iResult = iSrcLen > 4 ? adpcm_decode(pbIn + 4, iSrcLen - 4, pbOut, iCap) : 0;
		} else if (iModel == 3 || iModel == 7 || iModel == 4 || iModel == 8) {
			iResult = g711_decode(pbIn, iSrcLen, pbOut, iCap, iModel == 3 || iModel == 7);
		}
	}
	if (pbDes)
		(*env)->ReleasePrimitiveArrayCritical(env, des, pbDes, 0);
	if (pbSrc)
		(*env)->ReleasePrimitiveArrayCritical(env, src, pbSrc, JNI_ABORT);
	return iResult;
}

JNIEXPORT jint JNICALL Java_com_pritefen_a_1ramsII_Adpcm_Init(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_pritefen_a_1ramsII_Adpcm_Finish(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jint JNICALL Java_com_pritefen_a_1ramsII_Adpcm_EncAudio(JNIEnv *env, jclass cls,
		jbyteArray src, jint iSrcOfs, jint iSrcLen, jbyteArray des, jint iDesOfs, jint iModel)
{
	return run_codec(env, src, iSrcOfs, iSrcLen, des, iDesOfs, iModel, 1);
}

JNIEXPORT jint JNICALL Java_com_pritefen_a_1ramsII_Adpcm_DecAudio(JNIEnv *env, jclass cls,
		jbyteArray src, jint iSrcOfs, jint iSrcLen, jbyteArray des, jint iDesOfs, jint iModel)
{
	return run_codec(env, src, iSrcOfs, iSrcLen, des, iDesOfs, iModel, 0);
}
