/*
 * Stand-in for the app's native stream decoder / GL renderer / RTSP client library
 * (libStrmDecPlayer.so, loaded by StreamDec.java): a plain replacement, not the real library,
 * which is not available. Only the natives the Java code calls are here.
 *
 * Decoder and renderer: nothing is decoded or drawn. GL*, SetZoomRate/SetZoomMove, InitDec,
 * Finish and SetDecodevideo do nothing (0). StrmDec/StrmUnimoDec return the frame length
 * (> 0 for a non-empty frame). RtspStreamQueueDec takes the oldest video payload kept by
 * RtspStreamQueueIn and returns its length, 0 when none is kept.
 *
 * RTSP client: FFmpeg's libavformat, rtsp://user:password@host:port/path over TCP.
 * ConnectRtspStream(host, path, port, user, password) returns a handle > 0, -1 when the device
 * refuses the credentials (RTSP 401), -110 on a timeout (5 s), another negative AVERROR else.
 * A reader thread per connection queues the units of the newest connection; RtspGetStream
 * (direct ByteBuffer: header + payload) and RtspStreamQueueIn (byte[]: video header only, the
 * payload kept for RtspStreamQueueDec; audio header + payload) hand out one unit per call, or 0
 * when none is ready. Video before the first key frame is dropped.
 * 32-byte unit header, little-endian ints:
 *   video: [0] 0, [1] CodecType ordinal (2 H.264, 5 H.265, 3 MPEG-4, 1 MJPEG, 0 other),
 *          [2] 1 key frame / 0 other, [4] width, [8] height (0 if unknown), [12] payload length,
 *          [20] GOP index (0 on a key frame, +1 per frame after it).
 *   audio: [0] 1, [1] 0 mu-law / 1 A-law / 2 AAC / 3 other, [2] channel 0, [3] 16 bits (the
 *          Adpcm stand-in decodes G.711 to 16-bit PCM), [4] sample rate, [12] payload length.
 * All state is under one mutex; avformat contexts are used by one thread at a time.
 */
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <libavformat/avformat.h>
#include <libavutil/time.h>

#define RTSP_TIMEOUT_US 5000000
#define MAX_UNITS 256
#define MAX_KEPT 64

typedef struct Unit {
	uint8_t abHead[32];
	uint8_t *pbData;
	int iLen;
	struct Unit *pNext;
} Unit;

typedef struct {
	Unit *pHead, *pTail;
	int iCount;
} UnitQueue;

typedef struct Conn {
	int iHandle;
	AVFormatContext *pFmt;
	int iVideo, iAudio;
	volatile int bStop;
	int bSeenKey, iGop;
	UnitQueue queue;
	pthread_t thread;
	struct Conn *pNext;
} Conn;

static pthread_mutex_t s_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_once_t s_once = PTHREAD_ONCE_INIT;
static Conn *s_pConns;	/* newest first; units are read from the newest */
static UnitQueue s_kept;	/* video payloads handed to Java as header only */
static int s_iNextHandle = 1;

static void net_init(void)
{
	avformat_network_init();
}

static void put_le32(uint8_t *pb, int iValue)
{
	pb[0] = (uint8_t)iValue;
	pb[1] = (uint8_t)(iValue >> 8);
	pb[2] = (uint8_t)(iValue >> 16);
	pb[3] = (uint8_t)(iValue >> 24);
}

static void free_unit(Unit *pUnit)
{
	free(pUnit->pbData);
	free(pUnit);
}

/* Appends under s_lock; the oldest unit goes when the queue is full. */
static void queue_push(UnitQueue *pQueue, Unit *pUnit, int iMax)
{
	pUnit->pNext = NULL;
	if (pQueue->pTail) pQueue->pTail->pNext = pUnit;
	else pQueue->pHead = pUnit;
	pQueue->pTail = pUnit;
	if (++pQueue->iCount > iMax) {
		Unit *pOld = pQueue->pHead;

		pQueue->pHead = pOld->pNext;
		pQueue->iCount--;
		free_unit(pOld);
	}
}

static Unit *queue_pop(UnitQueue *pQueue)
{
	Unit *pUnit = pQueue->pHead;

	if (pUnit) {
		pQueue->pHead = pUnit->pNext;
		if (!pQueue->pHead) pQueue->pTail = NULL;
		pQueue->iCount--;
	}
	return pUnit;
}

static void queue_clear(UnitQueue *pQueue)
{
	Unit *pUnit;

	while ((pUnit = queue_pop(pQueue)))
		free_unit(pUnit);
}

/* Header byte 1: CodecType ordinal for video, 0/1/2/3 for audio. */
static uint8_t codec_byte(const AVCodecParameters *pPar)
{
	switch (pPar->codec_id) {
	case AV_CODEC_ID_H264: return 2;
	case AV_CODEC_ID_HEVC: return 5;
	case AV_CODEC_ID_MPEG4: return 3;
	case AV_CODEC_ID_MJPEG: return 1;
	case AV_CODEC_ID_PCM_MULAW: return 0;
	case AV_CODEC_ID_PCM_ALAW: return 1;
	case AV_CODEC_ID_AAC: return 2;
	default: return pPar->codec_type == AVMEDIA_TYPE_AUDIO ? 3 : 0;
	}
}

static int interrupt_cb(void *pOpaque)
{
	return ((Conn *)pOpaque)->bStop;
}

/* Reads packets until the stream ends or Disconnect asks to stop, and queues them as units. */
static void *reader_main(void *pArg)
{
	Conn *pConn = pArg;
	AVPacket *pPkt = av_packet_alloc();

	while (pPkt && !pConn->bStop) {
		AVCodecParameters *pPar;
		Unit *pUnit;
		int iRet = av_read_frame(pConn->pFmt, pPkt);

		if (iRet == AVERROR(EAGAIN))
			continue;
		if (iRet < 0)
			break;
		if ((pPkt->stream_index != pConn->iVideo && pPkt->stream_index != pConn->iAudio) || pPkt->size <= 0
				|| (pPkt->stream_index == pConn->iVideo && !pConn->bSeenKey && !(pPkt->flags & AV_PKT_FLAG_KEY))) {
			av_packet_unref(pPkt);
			continue;
		}
		pPar = pConn->pFmt->streams[pPkt->stream_index]->codecpar;
		pUnit = calloc(1, sizeof(Unit));
		if (pUnit) pUnit->pbData = malloc(pPkt->size);
		if (!pUnit || !pUnit->pbData) {
			free(pUnit);
			av_packet_unref(pPkt);
			continue;
		}
		memcpy(pUnit->pbData, pPkt->data, pPkt->size);
		pUnit->iLen = pPkt->size;
		put_le32(pUnit->abHead + 12, pPkt->size);
		pUnit->abHead[1] = codec_byte(pPar);
		if (pPkt->stream_index == pConn->iVideo) {
			if (pPkt->flags & AV_PKT_FLAG_KEY) {
				pConn->bSeenKey = 1;
				pConn->iGop = 0;
			} else {
				pConn->iGop++;
			}
			pUnit->abHead[2] = (pPkt->flags & AV_PKT_FLAG_KEY) ? 1 : 0;
			put_le32(pUnit->abHead + 4, pPar->width);
			put_le32(pUnit->abHead + 8, pPar->height);
			pUnit->abHead[20] = (uint8_t)pConn->iGop;
		} else {
			pUnit->abHead[0] = 1;
			pUnit->abHead[3] = 16;
			put_le32(pUnit->abHead + 4, pPar->sample_rate);
		}
		av_packet_unref(pPkt);
		pthread_mutex_lock(&s_lock);
		queue_push(&pConn->queue, pUnit, MAX_UNITS);
		pthread_mutex_unlock(&s_lock);
	}
	av_packet_free(&pPkt);
	return NULL;
}

/* Percent-encodes a Java byte[] into pDst (user and password of the URL). */
static void url_part(JNIEnv *env, jbyteArray arr, char *pDst, int iCap, int bEscape)
{
	jsize iLen = arr ? (*env)->GetArrayLength(env, arr) : 0;
	jbyte *pb = arr ? (*env)->GetByteArrayElements(env, arr, NULL) : NULL;
	int i, iOut = 0;

	for (i = 0; pb && i < iLen && iOut < iCap - 4; i++) {
		unsigned char c = (unsigned char)pb[i];

		if (!bEscape || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || strchr("-._~", c))
			pDst[iOut++] = (char)c;
		else
			iOut += sprintf(pDst + iOut, "%%%02X", c);
	}
	pDst[iOut] = 0;
	if (pb)
		(*env)->ReleaseByteArrayElements(env, arr, pb, JNI_ABORT);
}

JNIEXPORT jint JNICALL Java_com_pritefen_a_1ramsII_StreamDec_ConnectRtspStream(JNIEnv *env, jclass cls,
		jbyteArray host, jbyteArray path, jint iPort, jbyteArray user, jbyteArray password)
{
	char szHost[256], szPath[1024], szUser[256], szPass[256], szUrl[2048];
	AVDictionary *pOpts = NULL;
	Conn *pConn;
	int64_t llStart;
	int iRet, i;

	pthread_once(&s_once, net_init);
	url_part(env, host, szHost, sizeof(szHost), 0);
	url_part(env, path, szPath, sizeof(szPath), 0);
	url_part(env, user, szUser, sizeof(szUser), 1);
	url_part(env, password, szPass, sizeof(szPass), 1);
	snprintf(szUrl, sizeof(szUrl), "rtsp://%s%s%s%s%s:%d%s%s", szUser, *szPass ? ":" : "", szPass,
			(*szUser || *szPass) ? "@" : "", szHost, (int)iPort, szPath[0] == '/' ? "" : "/", szPath);

	pConn = calloc(1, sizeof(Conn));
	if (!pConn || !(pConn->pFmt = avformat_alloc_context())) {
		free(pConn);
		return AVERROR(ENOMEM);
	}
	pConn->pFmt->interrupt_callback.callback = interrupt_cb;
	pConn->pFmt->interrupt_callback.opaque = pConn;
	av_dict_set(&pOpts, "rtsp_transport", "tcp", 0);
	av_dict_set_int(&pOpts, "timeout", RTSP_TIMEOUT_US, 0);
	llStart = av_gettime_relative();
	iRet = avformat_open_input(&pConn->pFmt, szUrl, NULL, &pOpts);
	av_dict_free(&pOpts);
	if (iRet >= 0) {
		/* width/height from a short look at the stream, without waiting for a frame rate */
		pConn->pFmt->fps_probe_size = 0;
		pConn->pFmt->max_analyze_duration = 200000;
		iRet = avformat_find_stream_info(pConn->pFmt, NULL);
	}
	if (iRet >= 0) {
		pConn->iVideo = av_find_best_stream(pConn->pFmt, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
		pConn->iAudio = av_find_best_stream(pConn->pFmt, AVMEDIA_TYPE_AUDIO, -1, -1, NULL, 0);
		for (i = 0; i < (int)pConn->pFmt->nb_streams; i++)
			if (i != pConn->iVideo && i != pConn->iAudio)
				pConn->pFmt->streams[i]->discard = AVDISCARD_ALL;
		if (pthread_create(&pConn->thread, NULL, reader_main, pConn) != 0)
			iRet = AVERROR(EAGAIN);
	}
	if (iRet < 0) {
		avformat_close_input(&pConn->pFmt);
		free(pConn);
		if (iRet == AVERROR_HTTP_UNAUTHORIZED)
			return -1;
		/* FFmpeg reports a reply that never came as end of stream or bad data */
		if (iRet == AVERROR(ETIMEDOUT) || av_gettime_relative() - llStart >= RTSP_TIMEOUT_US)
			return -110;
		return iRet == -1 ? AVERROR(EIO) : iRet;
	}
	pthread_mutex_lock(&s_lock);
	pConn->iHandle = s_iNextHandle++;
	pConn->pNext = s_pConns;
	s_pConns = pConn;
	pthread_mutex_unlock(&s_lock);
	return pConn->iHandle;
}

JNIEXPORT void JNICALL Java_com_pritefen_a_1ramsII_StreamDec_DisconnectRtspStream(JNIEnv *env, jclass cls, jint iHandle)
{
	Conn **ppConn, *pConn = NULL;

	pthread_mutex_lock(&s_lock);
	for (ppConn = &s_pConns; *ppConn; ppConn = &(*ppConn)->pNext) {
		if ((*ppConn)->iHandle == iHandle) {
			pConn = *ppConn;
			*ppConn = pConn->pNext;
			break;
		}
	}
	pthread_mutex_unlock(&s_lock);
	if (!pConn)
		return;
	pConn->bStop = 1;
	pthread_join(pConn->thread, NULL);
	pConn->bStop = 0;	/* lets avformat send TEARDOWN */
	avformat_close_input(&pConn->pFmt);
	pthread_mutex_lock(&s_lock);
	queue_clear(&pConn->queue);
	if (!s_pConns)
		queue_clear(&s_kept);
	pthread_mutex_unlock(&s_lock);
	free(pConn);
}

/* Takes the next unit of the newest connection (caller holds s_lock). */
static Unit *next_unit(void)
{
	return s_pConns ? queue_pop(&s_pConns->queue) : NULL;
}

JNIEXPORT jint JNICALL Java_com_pritefen_a_1ramsII_StreamDec_RtspGetStream(JNIEnv *env, jclass cls, jobject buffer, jint iUnused)
{
	uint8_t *pbDst = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
	jlong llCap = buffer ? (*env)->GetDirectBufferCapacity(env, buffer) : 0;
	Unit *pUnit;
	int iRet = 0;

	if (!pbDst)
		return 0;
	pthread_mutex_lock(&s_lock);
	pUnit = next_unit();
	pthread_mutex_unlock(&s_lock);
	if (pUnit && 32 + (jlong)pUnit->iLen <= llCap) {
		memcpy(pbDst, pUnit->abHead, 32);
		memcpy(pbDst + 32, pUnit->pbData, pUnit->iLen);
		iRet = 32 + pUnit->iLen;
	}
	if (pUnit)
		free_unit(pUnit);
	return iRet;
}

JNIEXPORT jint JNICALL Java_com_pritefen_a_1ramsII_StreamDec_RtspStreamQueueIn(JNIEnv *env, jclass cls, jbyteArray arr, jint iOrientation)
{
	jsize iCap = arr ? (*env)->GetArrayLength(env, arr) : 0;
	Unit *pUnit;
	int iRet = 0;

	pthread_mutex_lock(&s_lock);
	pUnit = next_unit();
	if (pUnit && pUnit->abHead[0] == 0 && iCap >= 32) {
		(*env)->SetByteArrayRegion(env, arr, 0, 32, (const jbyte *)pUnit->abHead);
		iRet = 32;
		queue_push(&s_kept, pUnit, MAX_KEPT);
		pUnit = NULL;
	}
	pthread_mutex_unlock(&s_lock);
	if (pUnit && 32 + pUnit->iLen <= iCap) {
		(*env)->SetByteArrayRegion(env, arr, 0, 32, (const jbyte *)pUnit->abHead);
		(*env)->SetByteArrayRegion(env, arr, 32, pUnit->iLen, (const jbyte *)pUnit->pbData);
		iRet = 32 + pUnit->iLen;
	}
	if (pUnit)
		free_unit(pUnit);
	return iRet;
}

JNIEXPORT jint JNICALL Java_com_pritefen_a_1ramsII_StreamDec_RtspStreamQueueDec(JNIEnv *env, jclass cls, jint iCh,
		jbyteArray arr, jint iOfs, jint iLen, jint iType, jint iOrientation, jint iQuad, jint iPage, jint iFast, jint iCodec)
{
	Unit *pUnit;
	int iRet = 0;

	pthread_mutex_lock(&s_lock);
	pUnit = queue_pop(&s_kept);
	pthread_mutex_unlock(&s_lock);
	if (pUnit) {
		iRet = pUnit->iLen;
		free_unit(pUnit);
	}
	return iRet;
}

JNIEXPORT jint JNICALL Java_com_pritefen_a_1ramsII_StreamDec_StrmDec(JNIEnv *env, jclass cls, jint iCh,
		jbyteArray arr, jint iOfs, jint iLen, jint iType, jint iOrientation, jint iQuad, jint iPage, jint iFast, jint iCodec)
{
	return iLen > 0 ? iLen : 0;
}

JNIEXPORT jint JNICALL Java_com_pritefen_a_1ramsII_StreamDec_StrmUnimoDec(JNIEnv *env, jclass cls, jint iCh,
		jbyteArray arr, jint iOfs, jint iLen, jint iTime, jint iRes, jint iOrientation, jint iQuad, jint iPage, jint iType)
{
	return iLen > 0 ? iLen : 0;
}

JNIEXPORT jint JNICALL Java_com_pritefen_a_1ramsII_StreamDec_InitDec(JNIEnv *env, jclass cls, jint a, jint b, jint c, jint d)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pritefen_a_1ramsII_StreamDec_SetDecodevideo(JNIEnv *env, jclass cls, jint iCh, jint iWidth,
		jint iHeight, jint iColor, jobject buffer, jint iSize, jint iStride, jint iSliceH, jint iSizeY, jint iOfsUV,
		jint iStrideY, jint iStrideU, jint iStrideV, jint iOrientation, jint iQuad, jint iPage)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_pritefen_a_1ramsII_StreamDec_SetZoomRate(JNIEnv *env, jclass cls, jfloat fRate)
{
}

JNIEXPORT void JNICALL Java_com_pritefen_a_1ramsII_StreamDec_SetZoomMove(JNIEnv *env, jclass cls, jfloat fX, jfloat fY)
{
}

JNIEXPORT jint JNICALL Java_com_pritefen_a_1ramsII_StreamDec_GLCreated(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pritefen_a_1ramsII_StreamDec_GLChanged(JNIEnv *env, jclass cls, jint iWidth, jint iHeight, jint iOrientation)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pritefen_a_1ramsII_StreamDec_GLUpdateGame(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pritefen_a_1ramsII_StreamDec_GLClear(JNIEnv *env, jclass cls, jint iOrientation, jint iQuad, jint iPage)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_pritefen_a_1ramsII_StreamDec_Finish(JNIEnv *env, jclass cls)
{
}
