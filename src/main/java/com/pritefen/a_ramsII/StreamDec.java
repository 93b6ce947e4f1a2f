/*
 * Wraps the StrmDecPlayer native library and one Android MediaCodec decoder for multi-channel
 * video. Most public methods forward to native decode, GL drawing, zoom, hashing and RTSP
 * functions, while the HW methods drive a single MediaCodec from Java. nativeInitDec records which
 * of H.265, H.264 and MPEG-4 the device can decode and re-enables all 64 channel slots, and
 * IsSupportCodecHW combines that per-type table with a per-channel flag. Compressed data reaches
 * the codec either through DecodeVideoHW, which feeds one input and polls one output per call, or
 * through DecodeInHW followed by DecodeOutHW, which split those two steps; each decoded frame goes
 * to native code through nativeSetDecodevideo. The codec, its format and its recorded size are
 * shared by every channel, so a call with a different size rebuilds it, and a channel whose calls
 * keep failing for over 5 s is switched off until a reset re-enables it.
 */
package com.pritefen.a_ramsII;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.pritefen.a_ramsII.enums.CodecType;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class StreamDec {

    private final String TAG = "DvrLive";

    private float m_ZoomMoveX = 0;
    private float m_ZoomMoveY = 0;
    /**
     * Last zoom factor set through nativeSetZoomRate, starting at 1. nativeStrmDec,
     * nativeRtspStreamQueueDec and nativeStrmUnimoDec push it to native code again before each
     * decode.
     */
    private float m_ZoomRate = 1;

    /**
     * Format of the current codec: built from stream type and size when the codec is created, then
     * replaced by the decoder's output format on INFO_OUTPUT_FORMAT_CHANGED. Cleared together with
     * the codec on resize, on close and in the exception paths of the decode methods.
     */
    MediaFormat m_MediaFormat = null;
    /**
     * The one decoder shared by all channels; null means the next DecodeVideoHW or DecodeInHW call
     * builds a new one.
     */
    MediaCodec  m_MediaCodec = null;

    /**
     * Indexed by CodecType ordinal: true once nativeInitDec has found a decoder for that type's
     * MIME type. Entries are only ever set to true, never cleared.
     */
    private boolean[] m_abSupportCodecHW = new boolean[CodecType.STRM_COUNT.ordinal()];
    /**
     * Per-channel switch for hardware decoding, for channels 0 to 63; a larger channel number
     * throws ArrayIndexOutOfBoundsException wherever it is indexed. All entries start false until
     * nativeInitDec or InitCodecHW sets them.
     */
    private boolean[] m_abSupportHWCodecCh = new boolean[64];
    /**
     * Per channel, the time in ms when the current run of failures began, or 0 after a success.
     * The resets store the current time rather than 0, so a channel's first failures are measured
     * from that reset.
     */
    private long[] m_aiHwCodecFailTime = new long[64];

    /**
     * Left by the last decode method that reached its end: true when a codec existed to work with
     * during that call.
     */
    private boolean m_bDecodingHW = false;
    /**
     * Size the current codec was built for, 0 until first recorded. DecodeVideoHW records it when
     * building a codec, DecodeInHW only after queuing input, and CloseCodecHW leaves it unchanged.
     */
    private int m_iCodecHwWidth = 0;
    private int m_iCodecHwHeight = 0;


    static {
        // Runs once when the class is initialized, so the library is loaded before any native
        // method is called; if it can't be found, initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("StrmDecPlayer");
    }

    /**
     * Hands one decoded MediaCodec output buffer and its plane layout to native code for channel
     * ch.
     */
    private static native int SetDecodevideo(int ch, int iImageWidth, int iImageHeight, int iColorFormat, ByteBuffer bufferByte, int iBufferSize, int iStride, int iSliceHeight, int nSize_Y,int nSize_UV, int nStride_Y, int nStride_U, int nStride_V, int iMove_X , int iMove_Y, int iUpside);

    private static native void SetZoomRate(float fZoomRate);
    private static native void SetZoomMove(float fZoomMoveX, float fZoomMoveY);

    private static native int GLCreated();
    private static native int GLChanged(int width, int height, int iOrientation);
    private static native int GLUpdateGame();
    private static native void Finish();
    private static native int GLOnTouchEvent(int x, int y, int e);
    private static native int InitDec(int iCodecType, int iSubCodecType, int iStreamFrameRate, int iCh);
    private static native int GLTest();
    private static native int GLClear(int iOrientation, int iQuad, int iPage);
    private static native int StrmDec(int iCh, byte[] bStrm, int iSerial, int iLen, int iStrmType, int iWidth, int iHeight, int iMove_X , int iMove_Y, int iUpside);
    private static native int StrmUnimoDec(int iCh, byte[] bStrm, int iSerial, int iLen, int iStrmType, int iWidth, int iHeight, int iMove_X , int iMove_Y, int iUpside);
    private static native int RtspStreamQueueDec(int iCh, byte[] bStrmStamp, int iSerrial, int iLen, int iStrmType, int iWidth, int iHeight, int iMove_X , int iMove_Y, int iUpside);

    private static native int GetVideoWidth(int iCh);
    private static native int GetVideoHeight(int iCh);

    private static native void GetSha256EncodeData(byte[] srcGPSDdata, int iDataSize, byte[] resultData);

    private static native int RtspStreamQueueIn(byte[] bStrm, int iLen);
    private static native int RtspGetStream(ByteBuffer srcData, int maxbuffersize);
    private static native void DisconnectRtspStream(int ch);
    private static native int ConnectRtspStream(byte[] url, byte[] user, int port, byte[] password, byte[] uri);

    public int nativeGLCreated() {
        return GLCreated();
    }

    public int nativeGLChanged(int iWidth, int iHeight, int iOrientation) {
        return GLChanged(iWidth, iHeight, iOrientation);
    }

    public int nativeGLUpdateGame() {
        return GLUpdateGame();
    }

    public int nativeGLTest() {
        return GLTest();
    }

    public int nativeGLClear(int iOrientation, int iQuad, int iPage) {
        return GLClear(iOrientation, iQuad, iPage);
    }

    /**
     * Returns 0 whatever the native call returns; the native result only goes to the log.
     */
    public int nativeSetDecodevideo(int ch, int iImageWidth, int iImageHeight, int iColorFormat, ByteBuffer bufferByte, int iBufferSize, int iStride, int iSliceHeight, int nSize_Y,int nSize_UV, int nStride_Y, int nStride_U, int nStride_V, int iMove_X , int iMove_Y, int iUpside) {
        int iResult = SetDecodevideo(ch, iImageWidth, iImageHeight, iColorFormat, bufferByte, iBufferSize, iStride, iSliceHeight, nSize_Y, nSize_UV, nStride_Y, nStride_U, nStride_V, iMove_X, iMove_Y, iUpside);

        Log.d(TAG, "nativeSetDecodevideo Ch = "+ch+" iImageWidth = "+iImageWidth+" iImageHeight = "+iImageHeight+" iColorFormat = "+iColorFormat+" iResult = "+iResult);
        return 0;
    }

    public int nativeGLOnTouchEvent(int e, int x, int y) {
        return GLOnTouchEvent(e, x, y);
    }

    /**
     * Must run before hardware decoding is chosen, since it fills m_abSupportCodecHW and the
     * channel switches, and then initializes the native decoder.
     */
    public int nativeInitDec(int iCodecType, int iSubCodecType, int iStreamFrameRate, int iCh) {

        {
            // Scans every codec the platform lists; any decoder for hevc, avc or mp4v-es marks
            // that type, with no check of whether it is hardware or software. The color format
            // loop only logs.
            int count = MediaCodecList.getCodecCount();

            for (int i = 0; i < count; i++) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);

                if (!info.isEncoder()) {
                    for(int n = 0; n < info.getSupportedTypes().length; n++) {
                        if(info.getSupportedTypes()[n].equalsIgnoreCase("video/hevc"))
                            m_abSupportCodecHW[CodecType.STRM_H265.ordinal()] = true;
                        else if(info.getSupportedTypes()[n].equalsIgnoreCase("video/avc"))
                            m_abSupportCodecHW[CodecType.STRM_H264.ordinal()] = true;
                        else if(info.getSupportedTypes()[n].equalsIgnoreCase("video/mp4v-es"))
                            m_abSupportCodecHW[CodecType.STRM_MPEG4.ordinal()] = true;

                        Log.i("selectCodec", "SelectCodec : "+info.getSupportedTypes()[n]);
                        MediaCodecInfo.CodecCapabilities codecCaps = info.getCapabilitiesForType(info.getSupportedTypes()[n]);
                        for(int j = 0; j < codecCaps.colorFormats.length; j++)
                            Log.i("Color Format", "Color Format : "+codecCaps.colorFormats[j]);

                    }
                }
            }

            // Re-enables all 64 channels and restarts each failure clock at now.
            for (int i = 0; i < 64; i++) {
                m_abSupportHWCodecCh[i] = true;

                m_aiHwCodecFailTime[i] = System.currentTimeMillis();
            }

        }

        // The native result is returned unchanged; the Java-side scan above runs regardless of it.
        return InitDec(iCodecType, iSubCodecType, iStreamFrameRate, iCh);
    }

    public int nativeRtspStreamQueueDec(int iCh, byte[] bStrmStamp, int iSerrial, int iLen, int iStrmType, int iWidth, int iHeight, int iMove_X , int iMove_Y, int iUpside) {

        int iResult = 0;
        try{
            // The stored zoom rate is pushed first so the native decoder uses the latest value.
            // Any Exception thrown out of the native call is logged and turned into 0; Errors are
            // not caught.
            SetZoomRate(m_ZoomRate);

            iResult = RtspStreamQueueDec(iCh, bStrmStamp, iSerrial, iLen, iStrmType, iWidth, iHeight, iMove_X, iMove_Y, iUpside);
        } catch (Exception e) {
            Log.d(TAG, "nativeRtspStreamQueueDec finally");
            iResult = 0;
        }
        return iResult;
    }

    public int nativeStrmDec(int iCh, byte[] bStrm, int iSerial, int iLen, int iStrmType, int iWidth, int iHeight, int iMove_X , int iMove_Y, int iUpside) {
        int iResult = 0;
        try{
            // Same zoom push and exception handling as nativeRtspStreamQueueDec, with the StrmDec
            // decoder.
            SetZoomRate(m_ZoomRate);
            iResult = StrmDec(iCh, bStrm, iSerial, iLen, iStrmType, iWidth, iHeight, iMove_X, iMove_Y, iUpside);
        } catch (Exception e) {
            Log.d(TAG, "nativeStrmDec finally");
            iResult = 0;
        }
        return iResult;
    }

    /**
     * Re-enables channels 0 to 15 only and restarts their failure clocks at now; channels 16 to 63
     * keep their current flags.
     */
    public void InitCodecHW() {
        for (int i = 0; i < 16; i++) {
            m_abSupportHWCodecCh[i] = true;

            m_aiHwCodecFailTime[i] = System.currentTimeMillis();
        }
    }

    /**
     * Releases the shared codec and its format, clears the decoding flag and re-enables channels 0
     * to 15. The recorded codec size is kept, so DecodeOutHW's size check still passes, but it
     * then finds no codec.
     */
    public void CloseCodecHW() {
        if(m_MediaCodec != null) {
            m_MediaCodec.stop();
            m_MediaCodec.release();
        }
        m_MediaCodec = null;
        m_MediaFormat = null;

        m_bDecodingHW = false;

        InitCodecHW();
    }

    public boolean IsDecodingHW() {
        return m_bDecodingHW;
    }

    /**
     * Active is unboxed, so a null value throws NullPointerException.
     */
    public void SetSupportCodecHW(int iCh, Boolean Active) {
        m_abSupportHWCodecCh[iCh] = Active;
    }

    /**
     * Hardware decoding is allowed only when the device has a decoder for iStrmType and channel
     * iCh hasn't been switched off; iStrmType is a CodecType ordinal below STRM_COUNT.
     */
    public boolean IsSupportCodecHW(int iCh, int iStrmType) {

        boolean bSupport = m_abSupportCodecHW[iStrmType];
        if(bSupport)
            return m_abSupportHWCodecCh[iCh];
        else
            return bSupport;

    }

    /**
     * Feeds one compressed frame to the shared codec and waits for at most one decoded frame in
     * the same call. Returns iCh only when a frame reached nativeSetDecodevideo, and -1 otherwise,
     * so calls that only queue input or only see a format change count toward the 5 s failure
     * limit.
     */
    public int DecodeVideoHW(int iCh, int iWidth, int iHeight, int iStrmType, byte[] btStrm, ByteBuffer btStrm_Buffer, int iOffset, int iLen, int iMove_X , int iMove_Y, int iUpside) {

        int iResult = -1;
        boolean bDecHW = false;

        // Only a codec built for a different size is torn down here; the nested if binds to this
        // one, so the creation block below runs whether or not m_MediaFormat was set.
        if(m_MediaFormat != null)
            if(m_iCodecHwWidth != iWidth || m_iCodecHwHeight != iHeight) {

                if(m_MediaCodec != null) {
                    m_MediaCodec.stop();
                    m_MediaCodec.release();
                }
                m_MediaCodec = null;
                m_MediaFormat = null;
            }


            // The stream type is read only when a codec has to be built; an existing codec of the
            // right size is reused for any iStrmType. An unknown type returns -1 at once, leaving
            // the failure clock and m_bDecodingHW untouched.
            if(m_MediaCodec == null) {
                if(iStrmType == CodecType.STRM_H265.ordinal())
                    m_MediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, iWidth, iHeight);
                else if(iStrmType == CodecType.STRM_H264.ordinal())
                    m_MediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, iWidth, iHeight);
                else if(iStrmType == CodecType.STRM_MPEG4.ordinal())
                    m_MediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_MPEG4, iWidth, iHeight);
                else
                    return iResult;

                // Recorded before the codec is created, so a failed creation still leaves this
                // size for the resize check.
                m_iCodecHwWidth = iWidth;
                m_iCodecHwHeight = iHeight;

                if (m_MediaFormat != null) {
                    try {

                        String sCodecName = m_MediaFormat.getString(MediaFormat.KEY_MIME);
                        m_MediaCodec = MediaCodec.createDecoderByType(sCodecName);
                    } catch (Exception e) {

                        Log.d("TTT", "Codec Down 33");
                        e.printStackTrace();

                        m_MediaCodec = null;
                    }

                    if(m_MediaCodec != null) {
                        try {
                            // A configure failure is only logged and start is still tried; a
                            // failing start releases the codec but keeps m_MediaFormat.
                            m_MediaCodec.configure(m_MediaFormat, null, null, 0);
                        } catch(Exception e) {

                                Log.d("TTT", "Codec Down 44");
                                e.printStackTrace();

                        }

                        try {
                            m_MediaCodec.start();
                        } catch (Exception e) {

                                Log.d("TTT", "Codec Down 55");
                                e.printStackTrace();

                            if(m_MediaCodec != null) {
                                m_MediaCodec.stop();
                                m_MediaCodec.release();
                            }
                            m_MediaCodec = null;
                        }
                    }
                }
            }

            if(m_MediaCodec != null) {

                try {
                    // Waits up to 10 ms (the timeout is in microseconds) for a free input buffer;
                    // if none comes, nothing is queued this call but the output is still polled.
                    int TimeoutUs = 10000;

                    int inputBufIndex = m_MediaCodec.dequeueInputBuffer(TimeoutUs);
                    if (inputBufIndex >= 0) {
                        ByteBuffer buffer = m_MediaCodec.getInputBuffers()[inputBufIndex];

                        // btStrm_Buffer wins when both sources are given. Its backing array is
                        // read from arrayOffset plus iOffset, so it must be array-backed and
                        // iOffset counts from its own start. ByteBuffer.put rejects a negative
                        // length, so the iLen < 0 branch below is reached only when neither source
                        // is given.
                        if(btStrm_Buffer != null) {
                            buffer.rewind();
                            buffer.put(btStrm_Buffer.array(), btStrm_Buffer.arrayOffset() + iOffset, iLen);
                            buffer.rewind();
                        }
                        else if(btStrm != null) {
                            buffer.rewind();
                            buffer.put(btStrm, iOffset, iLen);
                            buffer.rewind();
                        }

                        // A negative length queues a zero-length buffer with no flags; otherwise
                        // iLen bytes are queued, always with presentation time 0.
                        if (iLen < 0) {
                            Log.d("DecodeActivity", "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                            m_MediaCodec.queueInputBuffer(inputBufIndex, 0, 0, 0, 0);
                        } else {
                            m_MediaCodec.queueInputBuffer(inputBufIndex, 0, iLen, 0, 0);
                        }
                    }

                    iResult = -1;
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    // Waits up to 100 ms for output. The three INFO codes end the call with -1; on
                    // a format change the output format replaces m_MediaFormat so later frames
                    // read the decoder's own stride and slice height.
                    int outputBufferIndex = m_MediaCodec.dequeueOutputBuffer(bufferInfo, 100000);
                    if (MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED == outputBufferIndex
                            || MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == outputBufferIndex
                            || MediaCodec.INFO_TRY_AGAIN_LATER == outputBufferIndex) {
                        switch (outputBufferIndex) {
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                Log.d("mc", "INFO_OUTPUT_BUFFERS_CHANGED");
                                break;
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                Log.d("mc", "INFO_OUTPUT_FORMAT_CHANGED format : " + m_MediaCodec.getOutputFormat());
                                m_MediaFormat = m_MediaCodec.getOutputFormat();
                                break;

                            case MediaCodec.INFO_TRY_AGAIN_LATER:
                                Log.d("mc", "INFO_TRY_AGAIN_LATER");
                                break;
                        }
                    } else {

                        if(outputBufferIndex >= 0) {
                            ByteBuffer outputBuffer = m_MediaCodec.getOutputBuffers()[outputBufferIndex];
                            // Color format, stride and slice height come from m_MediaFormat, which
                            // holds the decoder's output format only once
                            // INFO_OUTPUT_FORMAT_CHANGED has been seen.
                            int format = m_MediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                            int outBit = outputBuffer.remaining();

                            int nStride = m_MediaFormat.getInteger(MediaFormat.KEY_STRIDE);

                            int iSliceHeight = m_MediaFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
                            // nSize_Y is stride times slice height and nSize_UV adds half of the
                            // remaining bytes, which in a planar layout is where the second chroma
                            // plane starts. Example: stride 1920, slice height 1088 and 3133440
                            // bytes give nSize_Y 2088960 and nSize_UV 2088960 + (3133440 -
                            // 2088960) / 2 = 2611200.
                            int nSize_Y = m_MediaFormat.getInteger(MediaFormat.KEY_STRIDE) * m_MediaFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
                            int nSize_UV = nSize_Y +(outputBuffer.remaining() - m_MediaFormat.getInteger(MediaFormat.KEY_STRIDE) * m_MediaFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT))/2;
                            int nStride_Y = m_MediaFormat.getInteger(MediaFormat.KEY_STRIDE);
                            // Both chroma strides are half the luma stride, 960 for a 1920 stride.
                            int nStride_U = m_MediaFormat.getInteger(MediaFormat.KEY_STRIDE)/2;
                            int nStride_V = m_MediaFormat.getInteger(MediaFormat.KEY_STRIDE)/2;

                            nativeSetDecodevideo(iCh, iWidth, iHeight, format, outputBuffer, outBit, nStride, iSliceHeight, nSize_Y, nSize_UV, nStride_Y, nStride_U, nStride_V, iMove_X, iMove_Y, iUpside);

                            // The buffer is returned to the codec without rendering once
                            // nativeSetDecodevideo has returned; only then is the channel reported
                            // as decoded.
                            m_MediaCodec.releaseOutputBuffer(outputBufferIndex, false);

                            iResult = iCh;
                        }

                    }
                } catch(Exception e) {

                        // Any exception while feeding or draining releases the codec and format so
                        // the next call builds new ones; the call still counts as a hardware
                        // attempt.
                        e.printStackTrace();

                    if(m_MediaCodec != null) {
                        m_MediaCodec.stop();
                        m_MediaCodec.release();
                    }
                    m_MediaCodec = null;
                    m_MediaFormat = null;
                    iResult = -1;
                }

                bDecHW = true;
            } else
                iResult = -1;

        m_bDecodingHW = bDecHW;

        // HW decoding is turned off for the channel after 5 s of continuous failures
        if(iResult < 0) {
            // Example: after a success the clock is 0; a failure at t=1000 stores 1000, later
            // failures keep it, and a failure at t=6001 switches the channel off. Any result of 0
            // or more resets the clock.
            if(0 == m_aiHwCodecFailTime[iCh])
                m_aiHwCodecFailTime[iCh] = System.currentTimeMillis();

            if(5000 < System.currentTimeMillis() - m_aiHwCodecFailTime[iCh]) {
                m_abSupportHWCodecCh[iCh] = false;
            }
        } else {
            m_aiHwCodecFailTime[iCh] = 0;
        }

        return iResult;
    }

    /**
     * Input half of the split path: builds or reuses the codec and queues one compressed frame,
     * leaving output to DecodeOutHW. Returns iCh once input is queued, -1 when no input buffer
     * frees up within 10 ms or the codec reports an illegal state, and -2 for an unknown type or
     * when no codec exists; other exceptions release the codec and keep the result reached so far.
     */
    public int DecodeInHW(int iCh, int iWidth, int iHeight, int iStrmType, byte[] btStrm, ByteBuffer btStrm_Buffer, int iOffset, int iLen, int iMove_X , int iMove_Y, int iUpside) {

        int iResult = -2;
        boolean bDecHW = false;

        // A recorded size of 0 means no input has been queued yet, so it never triggers a rebuild.
        if(m_MediaFormat != null)
            if(m_iCodecHwWidth != 0 && m_iCodecHwHeight != 0)
                if(m_iCodecHwWidth != iWidth || m_iCodecHwHeight != iHeight) {

                    if(m_MediaCodec != null) {
                        m_MediaCodec.stop();
                        m_MediaCodec.release();
                    }
                    m_MediaCodec = null;
                    m_MediaFormat = null;
                }

        // As in DecodeVideoHW, the type only matters when a codec is built; an unknown type
        // returns -2 before the failure clock is touched.
        if(m_MediaCodec == null) {
            if(iStrmType == CodecType.STRM_H265.ordinal()) {
                m_MediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, iWidth, iHeight);
                Log.d("TTT", "MediaFormat createVideoFormat STRM_H265  iWidth = "+iWidth+" iHeight = "+iHeight);
            } else if(iStrmType == CodecType.STRM_H264.ordinal()) {
                m_MediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, iWidth, iHeight);
                Log.d("TTT", "MediaFormat createVideoFormat STRM_H264  iWidth = "+iWidth+" iHeight = "+iHeight);
            } else if(iStrmType == CodecType.STRM_MPEG4.ordinal()) {
                m_MediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_MPEG4, iWidth, iHeight);
                Log.d("TTT", "MediaFormat createVideoFormat STRM_MPEG4  iWidth = "+iWidth+" iHeight = "+iHeight);
            } else
                return -2;


            if (m_MediaFormat != null) {
                String sCodecName = "";
                try {

                    sCodecName = m_MediaFormat.getString(MediaFormat.KEY_MIME);
                    m_MediaCodec = MediaCodec.createDecoderByType(sCodecName);
                    Log.d("TTT", "Codec Success KEY_MAX_WIDTH = "+m_MediaFormat.getString(m_MediaFormat.KEY_MAX_WIDTH)+" KEY_MAX_HEIGHT = "+m_MediaFormat.getString(m_MediaFormat.KEY_MAX_HEIGHT));
                } catch (Exception e) {

                    Log.d("TTT", "Codec Down 33");
                    e.printStackTrace();

                    m_MediaCodec = null;
                    m_MediaFormat = null;
                }

                if(m_MediaCodec != null) {
                    try {

                        // On API 21 and later the codec is configured only if it reports support
                        // for this exact size; on older APIs, or when the size is rejected, the
                        // code releases the codec and clears m_MediaCodec and m_MediaFormat
                        // instead of configuring.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            MediaCodecInfo info = m_MediaCodec.getCodecInfo();
                            MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(sCodecName);
                            MediaCodecInfo.VideoCapabilities videoCaps = capabilities.getVideoCapabilities();

                            if( videoCaps.isSizeSupported(iWidth, iHeight))
                                m_MediaCodec.configure(m_MediaFormat, null, null, 0);
                            else{
                                if(m_MediaCodec != null) {
                                    m_MediaCodec.stop();
                                    m_MediaCodec.release();
                                }
                                m_MediaCodec = null;
                                m_MediaFormat = null;

                            }
                        } else {
                            if(m_MediaCodec != null) {
                                m_MediaCodec.stop();
                                m_MediaCodec.release();
                            }
                            m_MediaCodec = null;
                            m_MediaFormat = null;
                        }

                        Log.d("TTT", "m_MediaCodec MaxWidth = "+m_MediaFormat.getString(m_MediaFormat.KEY_MAX_WIDTH)+" MaxHeight = "+m_MediaFormat.getString(m_MediaFormat.KEY_MAX_HEIGHT));
                    } catch(Exception e) {

                        Log.d("TTT", "Codec Down 44 iWidth = "+iWidth+" iHeight = "+iHeight);
                        e.printStackTrace();

                        if(m_MediaCodec != null) {
                            m_MediaCodec.stop();
                            m_MediaCodec.release();
                        }
                        m_MediaCodec = null;
                        m_MediaFormat = null;
                    }

                    if(m_MediaCodec != null) {
                        try {
                            m_MediaCodec.start();
                        } catch (Exception e) {

                            Log.d("TTT", "Codec Down 55");
                            e.printStackTrace();

                            if(m_MediaCodec != null) {
                                m_MediaCodec.stop();
                                m_MediaCodec.release();
                            }
                            m_MediaCodec = null;
                            m_MediaFormat = null;
                        }
                    }
                }
            }
        }

        if(m_MediaCodec != null) {

            try {
                int TimeoutUs = 10000;

                int inputBufIndex = m_MediaCodec.dequeueInputBuffer(TimeoutUs);

                if (inputBufIndex >= 0) {
                    ByteBuffer buffer = m_MediaCodec.getInputBuffers()[inputBufIndex];

                    if(btStrm_Buffer != null) {
                        buffer.rewind();
                        buffer.put(btStrm_Buffer.array(), btStrm_Buffer.arrayOffset() + iOffset, iLen);
                        buffer.rewind();
                    }
                    else if(btStrm != null) {
                        buffer.rewind();
                        buffer.put(btStrm, iOffset, iLen);
                        buffer.rewind();
                    }

                    if (iLen < 0) {
                        Log.d("DecodeActivity", "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                        // the channel is reported even if queuing the empty buffer fails
                        iResult = iCh;
                        m_MediaCodec.queueInputBuffer(inputBufIndex, 0, 0, 0, 0);
                    } else {
                        m_MediaCodec.queueInputBuffer(inputBufIndex, 0, iLen, 0, 0);
                    }

                    // The size is recorded only after input was queued, which is what lets
                    // DecodeOutHW start draining.
                    m_iCodecHwWidth = iWidth;
                    m_iCodecHwHeight = iHeight;

                    iResult = iCh;
                } else {
                    Log.d("mc", "dequeueInputBuffer Error " + inputBufIndex);
                    iResult = -1;
                }
            } catch (IllegalStateException e) {
                // IllegalStateException keeps the codec for a retry; any other exception below
                // releases it.
                Log.d("mc", "dequeueInputBuffer IllegalStateException ");
                iResult = -1;
            } catch(Exception e) {

                e.printStackTrace();

                if(m_MediaCodec != null) {
                    m_MediaCodec.stop();
                    m_MediaCodec.release();
                }
                m_MediaCodec = null;
                m_MediaFormat = null;
            }

            // Set whenever a codec existed at this point, even if the exception path just released
            // it.
            bDecHW = true;
        } else
            iResult = -2;

        m_bDecodingHW = bDecHW;

        // HW decoding is turned off for the channel after 5 s of continuous failures
        if(iResult < 0) {
            // Unlike the other two decode methods, a success here doesn't reset the clock;
            // DecodeOutHW resets it when a frame comes out.
            if(0 == m_aiHwCodecFailTime[iCh])
                m_aiHwCodecFailTime[iCh] = System.currentTimeMillis();

            if(5000 < System.currentTimeMillis() - m_aiHwCodecFailTime[iCh]) {
                m_abSupportHWCodecCh[iCh] = false;
            }
        }

        return iResult;
    }

    /**
     * Output half of the split path: polls the shared codec once for up to 100 ms and, when a
     * frame is ready, hands it to nativeSetDecodevideo for channel iCh and returns iCh. Returns -1
     * when no input size was recorded yet, when no codec exists, on INFO codes and on exceptions.
     * Since the codec is shared, the frame drained is whatever it outputs next.
     */
    public int DecodeOutHW(int iCh, int iWidth, int iHeight, int iMove_X , int iMove_Y, int iUpside) {

        int iResult = -1;
        boolean bDecHW = false;

        // Returns before touching the failure clock or m_bDecodingHW.
        if(m_iCodecHwWidth == 0 || m_iCodecHwHeight == 0)
            return iResult;

        try{
            if(m_MediaCodec != null) {

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int outputBufferId = m_MediaCodec.dequeueOutputBuffer(info, 100000);


                if (MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED == outputBufferId
                        || MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == outputBufferId
                        || MediaCodec.INFO_TRY_AGAIN_LATER == outputBufferId) {
                    switch (outputBufferId) {
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            Log.d("mc", "INFO_OUTPUT_BUFFERS_CHANGED");
                            break;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            Log.d("mc", "INFO_OUTPUT_FORMAT_CHANGED format : " + m_MediaCodec.getOutputFormat());
                            m_MediaFormat = m_MediaCodec.getOutputFormat();
                            break;

                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                            Log.d("mc", "INFO_TRY_AGAIN_LATER");
                            break;
                    }
                } else {

                    if(outputBufferId >= 0) {
                        ByteBuffer outputBuffer = m_MediaCodec.getOutputBuffers()[outputBufferId];
                        int format = m_MediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                        int outBit = outputBuffer.remaining();

                        int nStride = m_MediaFormat.getInteger(MediaFormat.KEY_STRIDE);

                        // The slice height is used as the plane height here, as in DecodeVideoHW.
                        int iSliceHeight = m_MediaFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
                        int nSize_Y = m_MediaFormat.getInteger(MediaFormat.KEY_STRIDE) * m_MediaFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
                        int nSize_UV = nSize_Y +(outputBuffer.remaining() - m_MediaFormat.getInteger(MediaFormat.KEY_STRIDE) * m_MediaFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT))/2;
                        int nStride_Y = m_MediaFormat.getInteger(MediaFormat.KEY_STRIDE);
                        int nStride_U = m_MediaFormat.getInteger(MediaFormat.KEY_STRIDE)/2;
                        int nStride_V = m_MediaFormat.getInteger(MediaFormat.KEY_STRIDE)/2;

                        nativeSetDecodevideo(iCh, iWidth, iHeight, format, outputBuffer, outBit, nStride, iSliceHeight, nSize_Y, nSize_UV, nStride_Y, nStride_U, nStride_V, iMove_X, iMove_Y, iUpside);
                        m_MediaCodec.releaseOutputBuffer(outputBufferId, false);

                        iResult = iCh;
                    }

                }

                // A drained frame, an INFO code and the exception path below all mark the hardware
                // as used; only a missing codec leaves the flag false.
                bDecHW = true;
            }
        } catch(Exception e) {

            e.printStackTrace();

            if(m_MediaCodec != null) {
                m_MediaCodec.stop();
                m_MediaCodec.release();
            }
            m_MediaCodec = null;
            m_MediaFormat = null;
            bDecHW = true;
            iResult = -1;
        }

        m_bDecodingHW = bDecHW;

        // HW decoding is turned off for the channel after 5 s of continuous failures
        if(iResult < 0) {
            if(0 == m_aiHwCodecFailTime[iCh])
                m_aiHwCodecFailTime[iCh] = System.currentTimeMillis();

            if(5000 < System.currentTimeMillis() - m_aiHwCodecFailTime[iCh]) {
                m_abSupportHWCodecCh[iCh] = false;
            }
        } else {
            m_aiHwCodecFailTime[iCh] = 0;
        }

        return iResult;
    }

    public int nativeStrmUnimoDec(int iCh, byte[] bStrm, int iSerial, int iLen, int iStrmType, int iWidth, int iHeight, int iMove_X , int iMove_Y, int iUpside) {
        // Unlike nativeStrmDec, exceptions from the native call are not caught here.
        SetZoomRate(m_ZoomRate);
        return StrmUnimoDec(iCh, bStrm, iSerial, iLen, iStrmType, iWidth, iHeight, iMove_X, iMove_Y, iUpside);
    }

    public int nativeGetVideoWidth(int iCh) {
        return GetVideoWidth(iCh);
    }

    public int nativeGetVideoHeight(int iCh) {
        return GetVideoHeight(iCh);
    }

    public void nativeSetZoomRate(float fZoomRate) {
        // Stored so each later decode call re-applies it, and also sent to native code at once.
        m_ZoomRate = fZoomRate;
        SetZoomRate(fZoomRate);
    }

    public void nativeSetZoomMove(float fZoomMoveX, float fZoomMoveY) {
        // Passed straight to native code; unlike the rate it is not kept on the Java side.
        SetZoomMove(fZoomMoveX, fZoomMoveY);
    }

    public static void nativeGetSha256EncodeData(byte[] srcGPSData, int iDataSize, byte[] resultData) {
        // Static, so no instance is needed; the caller supplies resultData and the native code
        // writes into it.
        GetSha256EncodeData(srcGPSData, iDataSize, resultData);
    }

    public void nativeFinish() {

        // Native resources are shut down first, then the Java codec is released and channels 0 to
        // 15 are re-enabled.
        Finish();

        CloseCodecHW();
    }


    public int nativeConnectRtspStream(String url, String user, int port, String password, String uri) {
        byte[] srcUrl = null;
        byte[] srcUser = null;
        byte[] srcPass = null;
        byte[] srcUri = null;

        try {
            // Strings go to native code as UTF-8 bytes. Every Java platform must support UTF-8, so
            // the catch is not expected to run; a null argument throws NullPointerException before
            // the native call.
            srcUrl = url.getBytes("UTF-8");
            srcUser = user.getBytes("UTF-8");
            srcPass = password.getBytes("UTF-8");
            srcUri = uri.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ConnectRtspStream(srcUrl, srcUser, port, srcPass, srcUri);
    }

    public int nativeRtspStreamQueueIn(byte[] bStrm, int iLen) { return RtspStreamQueueIn(bStrm, iLen); }

    public int nativeRtspGetStream(ByteBuffer srcData, int maxbuffersize) {
        return RtspGetStream(srcData, maxbuffersize);
    }

    void nativeDisconnectRtspStream(int ch) { DisconnectRtspStream(ch); }



}
