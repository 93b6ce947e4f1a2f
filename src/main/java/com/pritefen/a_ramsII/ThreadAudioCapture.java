/*
 * Captures raw microphone PCM on its own thread and hands each read buffer to a listener until
 * close() is called. setAudioFormat and setOnAudioCaptureListener must be called before start(),
 * because run() reads the format fields once when it builds the AudioRecord.
 */
package com.pritefen.a_ramsII;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class ThreadAudioCapture extends Thread {
    private final String TAG = "ThreadAudioCapture";
    /**
     * volatile so that a close() call from another thread is seen by the capture loop.
     */
    private volatile boolean m_bStopped = false;
    private int m_iSampleRateInHz = 8000;
    private int m_iChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int m_iAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Defaults to 0, so setAudioFormat has to supply a real size before the thread starts.
     */
    private int m_iBufferSizeInBytes = 0;
    private OnAudioCaptureListener m_Listener = null;

    public ThreadAudioCapture() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
    }

    public void setAudioFormat(int iSampleRateInHz, int iChannelConfig,
                               int iAudioFormat, int iBufferSizeInBytes){

        m_iSampleRateInHz = iSampleRateInHz;
        m_iChannelConfig = iChannelConfig;
        m_iAudioFormat = iAudioFormat;
        m_iBufferSizeInBytes = iBufferSizeInBytes;
    }

    public void setOnAudioCaptureListener(OnAudioCaptureListener listener){
        m_Listener = listener;
    }

    public void run(){
        final byte[] buffer;
        int numberRead = 0;

        AudioRecord track = null;

        Log.d(TAG, "ThreadAudioCapture thread Start" + this.getId());
        try{
            buffer = new byte[m_iBufferSizeInBytes];
            // The recorder's internal buffer is five times the size of each read.
            track = new AudioRecord(MediaRecorder.AudioSource.MIC,
                                    m_iSampleRateInHz,
                                    m_iChannelConfig,
                                    m_iAudioFormat,
                                    m_iBufferSizeInBytes * 5);

            if(track.getState() == AudioRecord.STATE_INITIALIZED){
                track.startRecording();

                while(m_bStopped == false) {
                    Log.i("Map", "Writing new data to buffer");
                    // read blocks until data arrives, so close() takes effect only after the
                    // current read returns; numberRead can be a negative AudioRecord error code
                    // and is passed on as is.
                    numberRead = track.read(buffer, 0, buffer.length);

                    // The same buffer is refilled on every pass, so a listener that keeps the data
                    // must copy it.
                    if(m_Listener != null)
                        m_Listener.onCaptureAudo(buffer, numberRead);
                }
            }
        }
        catch(Throwable x){
            Log.w("Audio", "Error reading voice audio", x);
        }
        finally {
            // stop() is called only on an initialized recorder, while release() runs on any
            // recorder that was built.
            if(track == null) {
                Log.w("Audio", "Exit Thread Audio Capture");
            }else if(track.getState() == AudioRecord.STATE_INITIALIZED) {
                track.stop();
                track.release();
                Log.w("Audio", "Exit Thread Audio Capture");
            }else{
                track.release();
                Log.w("Audio", "Exit Thread Audio Capture");
            }
        }
    }

    public interface OnAudioCaptureListener{
        void onCaptureAudo(byte[] aData, int iReadSize);
    }

    public void close(){
        m_bStopped = true;
    }
}
