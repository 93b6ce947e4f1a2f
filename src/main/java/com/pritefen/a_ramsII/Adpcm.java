package com.pritefen.a_ramsII;

/**
 * JNI bridge to the native ADPCM codec; every method is implemented in the "Adpcm" library.
 */
public class Adpcm {

    /**
     * The native initialization function for the adpcm codec.
     *
     */
    public native  static  int    Init();


    /**
     * The native finish function for the adpcm codec.
     *
     */
    public native  static  void   Finish();

    /**
     * The native encoder function.
     *
     * @param src: the input buffer of the PCM data.
     * @param src_ofs: the offset in the input buffer.
     * @param src_size: the length of the data in the input buffer.
     * @param des: the output buffer of the encode result.
     * @param des_ofs: the offset in the output buffer.
     * @param des_size: the length of the data in the output buffer.
     *
     * @return encode result.
     */
    public native static int EncAudio( byte[] src, int src_ofs, int src_size,
                                      byte[] des, int des_ofs, int des_size);

    /**
     * The native decoder function.
     *
     * @param src: the input buffer of the ADPCM data.
     * @param src_ofs: the offset in the input buffer.
     * @param src_size: the length of the data in the input buffer.
     * @param des: the output buffer of the decode result.
     * @param des_ofs: the offset in the output buffer.
     * @param des_size: the length of the data in the output buffer.
     *
     * @return decode result.
     */
    public native static int DecAudio( byte[] src, int src_ofs, int src_size,
                                       byte[] des, int des_ofs, int des_size);

    /**
     * Load the jni dependent library.
     */
    static
    {
        // Runs once when the class is first used; if the library is missing, loading fails with
        // UnsatisfiedLinkError before any native call is reachable.
        System.loadLibrary("Adpcm");
    }
}
