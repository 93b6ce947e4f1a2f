/*
 * Plays audio chunks through an Android AudioTrack on its own thread, either as raw bytes or after
 * decoding them with an Adpcm codec. Callers push chunks with setAudioBuf or setAudioBufWithTime,
 * which copy them into one 128 KiB byte ring and record each chunk's offset and size in the
 * BufQueMng slot table. run() loops until setQuit, takes the head chunk, and writes it through the
 * path chosen by m_iSeries (and m_codecType inside some paths), then releases the slot. m_ibufSize
 * and m_isDelay are shared by both sides: playback starts only once enough bytes are buffered and
 * pauses again when the ring drains. The AudioTrack is created lazily on the first chunk and
 * released when the thread ends.
 */
package com.pritefen.a_ramsII;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.Calendar;

public class ThreadAudioOut extends Thread {
    /**
     * Ring of up to QUE_MAX_COUNT chunk descriptors over a byte region of m_iQueueSize bytes that
     * it does not own. It only tracks offsets; the bytes live in the outer m_abtBufAudio. Chunks
     * are laid out contiguously, and a chunk that would not fit before the end starts again at
     * offset 0, leaving the tail unused for that lap.
     */
    private class BufQueMng {

       /**
        * Slot-table capacity (64), so at most 64 chunks can be queued however small they are.
        */
       final int QUE_MAX_COUNT = DEC_QUE_COUNT;

       /**
        * Parallel per-slot arrays indexed by slot number: timestamp, occupied flag, chunk length
        * and chunk start offset in the byte ring.
        */
       private long[] m_alTime;
       private boolean[] m_isUse;
       private int[] m_aiSize;
       private int[] m_aiPos;
       /**
        * Slot indices: m_iInQue is the next slot to fill and m_iOutQue is the head slot to play;
        * both wrap from 63 back to 0.
        */
       private int m_iInQue;
       private int m_iOutQue;
       /**
        * Byte offsets: the next write starts at m_iQueueInPos and m_iQueueOutPos is the end of the
        * last consumed chunk. in >= out means live data lies between them; in < out means the
        * writer has wrapped and must stay below out.
        */
       private int m_iQueueInPos;
       private int m_iQueueOutPos;
       private int m_iQueueCount;
       private int m_iQueueSize;

       public BufQueMng(int iSize) {
           int i;

           m_alTime = new long[QUE_MAX_COUNT];
           m_aiSize = new int[QUE_MAX_COUNT];
           m_aiPos = new int[QUE_MAX_COUNT];
           m_isUse = new boolean[QUE_MAX_COUNT];

           for(i=0;i < QUE_MAX_COUNT;i++)
           {
               m_aiSize[i] = 0;
               m_aiPos[i] = 0;
               m_alTime[i] = 0;
               m_isUse[i] = false;
           }
           m_iInQue = 0;
           m_iOutQue = 0;
           m_iQueueSize = iSize;
           m_iQueueInPos = 0;
           m_iQueueOutPos = 0;
           m_iQueueCount = 0;
       }
       /**
        * Drops the slot arrays so any later call on this object throws NullPointerException; run()
        * calls it only after the playback loop has exited.
        */
       public void quit()
       {
           m_aiSize = null;
           m_aiPos = null;
           m_isUse = null;
       }
       /**
        * Returns the offset where a chunk of size bytes can go, or -1 if it does not fit; nothing
        * is changed. The strict < tests keep the write offset from ever reaching the read offset,
        * so in == out always means empty. Example with 131072 bytes: in=1000, out=5000, size=4000
        * gives 5000, which is not < 5000, so -1.
        */
       public int getInQue(int size)
       {
           int iPos;

           iPos = m_iQueueInPos;
           if(iPos >= m_iQueueOutPos)
           {
               if((iPos+size) < m_iQueueSize)
               {
                   iPos = m_iQueueInPos;
               }
               else if(size < m_iQueueOutPos)
               {
                   // Wrap case, example: in=130000, out=50000, size=2000. 132000 does not fit
                   // before 131072, but 2000 < 50000, so the chunk goes at 0.
                   iPos = 0;
               }
               else
               {
                   iPos = -1;
               }
           }
           else
           {
               if((iPos+size) < m_iQueueOutPos)
               {
                   iPos = m_iQueueInPos;
               }
               else
               {
                   iPos = -1;
               }
           }
           return iPos;
       }
       /**
        * Commits a chunk at the offset getInQue just reported; call getInQue with the same size
        * first. The wrap branch does not recheck room below the read offset. Returns false,
        * changing nothing, when the slot table is full.
        */
       public boolean inQue(int size)
       {
           int nextIdx;


           // The slot at m_iInQue is still occupied only when all 64 slots hold unplayed chunks.
           if(m_isUse[m_iInQue] == false)
           {
               m_aiPos[m_iInQue] = m_iQueueInPos;
               m_aiSize[m_iInQue] = size;
               m_isUse[m_iInQue] = true;

               if(m_iQueueInPos >= m_iQueueOutPos)
               {
                   if((m_iQueueInPos+size) < m_iQueueSize)
                   {
                       m_iQueueInPos = m_iQueueInPos + size;
                   }
                   else
                   {
                       // Mirrors getInQue's wrap: the chunk is recorded at 0 and the next write
                       // starts right after it.
                       m_aiPos[m_iInQue] = 0;
                       m_iQueueInPos = size;
                   }
               }
               else
               {
                   m_iQueueInPos = m_iQueueInPos + size;
               }
               nextIdx = m_iInQue + 1;
               if(nextIdx >= QUE_MAX_COUNT)
               {
                   nextIdx = 0;
               }
               m_iInQue = nextIdx;

               m_iQueueCount++;
               return true;
           }
           else
           {
               Log.d(TAG,"DecAudioThrd : m_iInQue full error m_iInQue = " + m_iInQue + " m_iOutQue = " + m_iOutQue);
           }
           return false;
       }
       /**
        * Same as inQue, and also stores a timestamp for the slot that getOutQueTime later reads
        * for pacing.
        */
       public boolean inQueWithTime(int size,long time)
       {
           int nextIdx;


           if(m_isUse[m_iInQue] == false)
           {
               m_aiPos[m_iInQue] = m_iQueueInPos;
               m_aiSize[m_iInQue] = size;
               m_alTime[m_iInQue] = time;
               m_isUse[m_iInQue] = true;

               if(m_iQueueInPos >= m_iQueueOutPos)
               {
                   if((m_iQueueInPos+size) < m_iQueueSize)
                   {
                       m_iQueueInPos = m_iQueueInPos + size;
                   }
                   else
                   {
                       m_aiPos[m_iInQue] = 0;
                       m_iQueueInPos = size;
                   }
               }
               else
               {
                   m_iQueueInPos = m_iQueueInPos + size;
               }
               nextIdx = m_iInQue + 1;
               if(nextIdx >= QUE_MAX_COUNT)
               {
                   nextIdx = 0;
               }
               m_iInQue = nextIdx;

               m_iQueueCount++;
               return true;
           }
           else
           {
               Log.d(TAG,"DecAudioThrd : m_iInQue full error m_iInQue = " + m_iInQue + " m_iOutQue = " + m_iOutQue);
           }
           return false;
       }
       /**
        * Returns the head slot index, or -1 when it is free (queue empty). The getters below read
        * the head slot without this check, so call them only after it returns >= 0.
        */
       public int getOutQue()
       {
           if(m_isUse[m_iOutQue] == false)
           {
               return -1;
           }
           return m_iOutQue;
       }
       public int getOutQuePos()
       {
           return m_aiPos[m_iOutQue];
       }
       public int getOutQueSize()
       {
           return m_aiSize[m_iOutQue];
       }
       public long getOutQueTime()
       {
           return m_alTime[m_iOutQue];
       }
       /**
        * Releases the head chunk after playback and advances to the next slot. Its bytes become
        * free space for the writer. Calling it on an empty queue only logs.
        */
       public void outQue()
       {
           if(m_isUse[m_iOutQue] == true)
           {
               // Moving the read offset to the end of this chunk frees its bytes. After a wrap
               // this jumps from the old tail to the start of the buffer.
               m_iQueueOutPos = m_aiPos[m_iOutQue] + m_aiSize[m_iOutQue];
               m_isUse[m_iOutQue] = false;
               m_aiPos[m_iOutQue] = 0;
               m_aiSize[m_iOutQue] = 0;

               m_iOutQue++;
               if(m_iOutQue >= QUE_MAX_COUNT)
               {
                   m_iOutQue = 0;
               }

               m_iQueueCount--;
           }
           else
           {
               Log.d(TAG, "DecAudioThrd : m_iOutQue error");
           }
       }
       public int getQueueCount()
       {
           return m_iQueueCount;
       }
       /**
        * Drops every queued chunk and resets all indices and offsets to 0. Byte contents are left
        * as they are.
        */
       public void setClear()
       {
           int i;

           Log.d(TAG, "DecAudioQue : bufClear ");

           for(i=0;i < QUE_MAX_COUNT;i++)
           {
               m_isUse[i] = false;
               m_aiSize[i] = 0;
               m_aiPos[i] = 0;
               m_alTime[i] = 0;
           }
           m_iOutQue = 0;
           m_iInQue = 0;
           m_iQueueInPos = 0;
           m_iQueueOutPos = 0;
           m_iQueueCount = 0;
       }
    }

    /**
     * Byte-ring size (131072) and slot count; setDelaySize refuses thresholds that are not below
     * AUDIOBUFSIZE.
     */
    static final int    AUDIOBUFSIZE = (1024*128);
    static final int    DEC_QUE_COUNT = 64;

    //==========================< 전역변수 영역 >===============================//
    private final String TAG = "ThreadAudioOut";

    private AudioTrack m_AudioTrack = null;

    /**
     * Time anchors for the timestamped paths: the first chunk time seen and the wall-clock millis
     * when it was seen. 0 means no anchor, and then pacing is skipped (Itx) or chunks wait
     * (Woohyun codec path).
     */
    long m_iFirstAudio = 0;
    long m_iFirstSystem = 0;

    /**
     * Per-second receive counter. m_AudioRecvFPS keeps the last full second's count and is used by
     * ProcAudioItx to judge backlog.
     */
    long m_iRecvCurrTime = 0;
    long m_iRecvOldTime = 0;
    private int m_AudioRecvCount = 0;
    private int m_AudioRecvFPS = 0;
    private int m_rate;
    private int m_fmt;
    long m_iWriteCurrTime = 0;
    long m_iWriteOldTime = 0;
    private int m_AudioWriteCount = 0;

    /**
     * Device series number; it decides in the constructor whether a decoder exists and in
     * funcThreadAudioOther which Proc method runs.
     */
    private int m_iSeries;

    private Adpcm m_ADPCMCodec = null;
    private boolean m_ReqBufClear = false;
    private int m_codecType = 0;

    /**
     * Model ids passed as the last DecAudio argument and compared against m_codecType; 0 is also
     * used to mean raw, undecoded bytes in the Pritefen and Woohyun paths.
     */
    public static int E_ItfAdpcmModelAstel = 1;
    public static int E_ItfAdpcmModelFocus = 2;
    public static int E_ItfAdpcmModelHitron_ULaw = 3;
    public static int E_ItfAdpcmModelHitron_ALaw = 4;
    public static int E_ItfAdpcmModelHitron_AAC = 5;
    public static int E_ItfAdpcmModelUnimo = 0;
    public static int E_ItfAdpcmModelPritefen = 6;
    public static int E_ItfAdpcmModelItxULaw = 7;
    public static int E_ItfAdpcmModelItxALaw = 8;
    public static int E_ItfAdpcmModelItxG23 = 9;
    public static int E_ItfAdpcmModelWoohyun = 10;

    private BufQueMng m_QueueAudio;

    /**
     * The byte ring that BufQueMng indexes; producers copy into it and the Proc methods read from
     * it by offset.
     */
    private byte[] m_abtBufAudio = new byte[AUDIOBUFSIZE];
    /**
     * Decode output buffer, allocated only when the series gets a codec. Every decode writes from
     * offset 0 and is written out before the next decode.
     */
    private byte[] m_abtDecAudio;
    /**
     * Prebuffer rule: m_ibufSize counts queued but unplayed bytes. While m_isDelay is true nothing
     * is played; it clears once m_ibufSize exceeds m_iDelaySize, or on any enqueue if the size is
     * 0.
     */
    private int m_iDelaySize = 0;
    private int m_ibufSize = 0;
    private boolean m_isDelay = true;

    /**
     * volatile so the loop in run() sees a setQuit made from another thread.
     */
    private volatile boolean m_isQuit = false;
    long m_lPreTime;
    //==========================< User Define 함수 영역 >=======================//
    public ThreadAudioOut(int series,int rate,int fmt,int codecType)
    {
        int i;

        m_iSeries = series;
        for(i=0;i < AUDIOBUFSIZE;i++)
        {
            m_abtBufAudio[i] = 0;
        }
        m_QueueAudio = new BufQueMng(AUDIOBUFSIZE);
        // These series get a decoder and decode buffer, and run() takes funcThreadAudioOther. Any
        // other series leaves m_ADPCMCodec null and runs the raw-PCM Astel loop.
        switch(m_iSeries)
        {
            case 5 :
            case 6 :
            case 7 :
            case 8 :
            case 9 :
            case 11 :
            case 12 :
            case 13 :
            case 15 :
            case 16 :
            case 17 :
            case 18 :
            case 19 :
            case 20 :
                m_ADPCMCodec = new Adpcm();
                m_ADPCMCodec.Init();
                m_abtDecAudio = new byte[AUDIOBUFSIZE];
                break;
            default :
                break;
        }
        m_rate = rate;
        m_fmt = fmt;
        m_codecType = codecType;
        m_AudioTrack = null;
    }
    public void setCodec(int codecType)
    {
        m_codecType = codecType;
    }
    public int getCodec()
    {
        return m_codecType;
    }
    public void setQuit(){
        m_isQuit = true;
    }
    /**
     * Enqueues size bytes from abtBuf[start]. Returns false when the ring lacks contiguous room or
     * all 64 slots are busy; the caller keeps the data.
     */
    public boolean setAudioBuf(byte[] abtBuf,int start,int size)
    {
        int iPos;
        iPos = m_QueueAudio.getInQue(size);
        if(iPos >= 0)
        {
            // The copy lands in free space, so if inQue then fails, no queued chunk is overwritten
            // and the bytes are simply ignored.
            System.arraycopy(abtBuf,start,m_abtBufAudio,iPos,size);
            if(m_QueueAudio.inQue(size) == false)
            {
                return false;
            }

            m_iRecvCurrTime =  System.currentTimeMillis();
            // Integer division by 1000 detects a change of wall-clock second. At that moment the
            // count for the finished second is logged and saved in m_AudioRecvFPS.
            if (m_iRecvCurrTime/1000 != m_iRecvOldTime/1000) {
                Log.d(TAG, "Audio Receive FPS = " + m_AudioRecvCount);
                m_iRecvOldTime = m_iRecvCurrTime;
                m_AudioRecvFPS = m_AudioRecvCount;
                m_AudioRecvCount = 0;
            }
            m_AudioRecvCount++;

            // synchronized on this instance so this += and the -= in the Proc methods are not lost
            // when they interleave.
            synchronized(this) { m_ibufSize += size; }
            // Example: delay 3200 and 640-byte chunks. After five chunks m_ibufSize is 3200, which
            // is not > 3200, so playback starts on the sixth (3840).
            if(0 != m_iDelaySize)
            {
                if(m_ibufSize > m_iDelaySize)
                {
                    m_isDelay = false;
                }
            }
            else
            {
                m_isDelay = false;
            }

            return true;
        }
        return false;
    }
    /**
     * Same as setAudioBuf, but also stores Time with the chunk for the paced Itx and Woohyun
     * paths. It resets the per-second counter without updating m_AudioRecvFPS.
     */
    public boolean setAudioBufWithTime(byte[] abtBuf,int start,int size,long Time)
    {
        int iPos;
        iPos = m_QueueAudio.getInQue(size);
        if(iPos >= 0)
        {
            System.arraycopy(abtBuf,start,m_abtBufAudio,iPos,size);
            if(m_QueueAudio.inQueWithTime(size,Time) == false)
            {
                return false;
            }

            m_iRecvCurrTime =  System.currentTimeMillis();
            if (m_iRecvCurrTime/1000 != m_iRecvOldTime/1000) {
                Log.d(TAG, "Audio Receive FPS = " + m_AudioRecvCount);
                m_iRecvOldTime = m_iRecvCurrTime;
                m_AudioRecvCount = 0;
            }
            m_AudioRecvCount++;

            synchronized(this) { m_ibufSize += size; }
            if(0 != m_iDelaySize)
            {
                if(m_ibufSize > m_iDelaySize)
                {
                    m_isDelay = false;
                }
            }
            else
            {
                m_isDelay = false;
            }

            return true;
        }
        return false;
    }
    /**
     * Only sets a flag; funcThreadAudioOther performs the clear between chunks on the playback
     * thread, and only while m_isDelay is false.
     */
    public void RequestBufClear()
    {
        m_ReqBufClear = true;
    }
    /**
     * Discards all queued audio, re-arms the prebuffer when a delay size is set, and forgets the
     * time anchors so pacing restarts from the next SetAudioPlayTime.
     */
    public void AudioBufClear()
    {
        m_ibufSize = 0;
        if(0 != m_iDelaySize)
        {
            m_isDelay = true;
        }
        m_QueueAudio.setClear();

            m_iFirstAudio = 0;
            m_iFirstSystem = 0;
    }
    /**
     * Values of AUDIOBUFSIZE (131072) or more are ignored and the previous threshold stays.
     */
    public void setDelaySize(int delaysize)
    {
        if(AUDIOBUFSIZE >  delaysize)
        {
            m_iDelaySize = delaysize;
        }
    }
    /**
     * Chooses the loop by whether the constructor created a decoder. After setQuit ends the loop,
     * it finishes the codec, stops and releases the AudioTrack and drops the buffers and queue.
     */
    @Override
    public void run() {
        super.run();
        Log.d(TAG, "Audio Out Thread Start" + getId());
        if(m_ADPCMCodec == null)
        {
            this.funcThreadAudioAstel();
        }
        else
        {
            this.funcThreadAudioOther();
        }
        // Cleanup runs only after the loop has returned, so no Proc method is still using the
        // track or the buffers.
        if( m_ADPCMCodec != null)
        {
            m_ADPCMCodec.Finish();
            m_ADPCMCodec = null;
        }
        if(m_AudioTrack != null)
        {
            m_AudioTrack.stop();
            m_AudioTrack.release();
        }
        m_AudioTrack = null;
        m_abtBufAudio = null;
        m_abtDecAudio = null;
        AudioQueueQuit();
        Log.d(TAG, "Audio Out Thread Exit");
    }

    private void AudioQueueQuit()
    {
        m_QueueAudio.quit();
        m_QueueAudio = null;
    }
    /**
     * Plays the head chunk as raw PCM. Returns true if a chunk was written and dequeued, and false
     * when the queue is empty or the head chunk has size 0.
     */
    private boolean ProcAudioAstel()
    {
        int result = 0;
        int iAudioOfs;
        int iAudioSize;

        if(m_QueueAudio.getOutQue() >= 0)
        {
            iAudioOfs = m_QueueAudio.getOutQuePos();
            iAudioSize = m_QueueAudio.getOutQueSize();

            if(iAudioSize > 0)
            {
                if(m_AudioTrack == null)
                {
                    // The track buffer is sized from the first chunk: 20 times its length, e.g.
                    // 640 bytes gives 12800. Later chunks of other sizes reuse this track.
                    m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, m_rate, AudioFormat.CHANNEL_OUT_MONO,
                            m_fmt, iAudioSize * 4 * 5, AudioTrack.MODE_STREAM);
                    m_AudioTrack.play();
                }

                m_iWriteCurrTime =  System.currentTimeMillis();
                if (m_iWriteCurrTime/1000 != m_iWriteOldTime/1000) {
                    Log.d(TAG, "Audio Write FPS = " + m_AudioWriteCount + " " + iAudioSize);
                    m_iWriteOldTime = m_iWriteCurrTime;
                    m_AudioWriteCount = 0;
                }
                m_AudioWriteCount++;

                // A short write is only logged; the chunk is dequeued either way, so any unwritten
                // part is dropped.
                result = m_AudioTrack.write(m_abtBufAudio,iAudioOfs,iAudioSize);
                if(result != iAudioSize)
                {
                    Log.d(TAG, "m_AudioTrack AudioOfs = " + iAudioOfs + " result = " + result + " AudioSize = " + iAudioSize);
                }
                synchronized(this) { m_ibufSize -= iAudioSize; }
                // Draining to zero re-arms the prebuffer, so after an underrun playback waits
                // until the threshold is exceeded again.
                if(m_ibufSize == 0)
                {
                    if(0 != m_iDelaySize)
                    {
                        m_isDelay = true;
                    }
                }
                m_QueueAudio.outQue();
                return true;
            }
        }
        return false;
    }
    /**
     * Polls every 5 ms while idle or prebuffering and every 2 ms after writing a chunk, until
     * setQuit.
     */
    private void funcThreadAudioAstel() {
        boolean isSleep = true;
        int sleepTime = 2;
        while(m_isQuit == false) {
            isSleep = true;
            sleepTime = 2;
            if(m_isDelay == false)
            {
                if(ProcAudioAstel() == true)
                {
                    isSleep = false;
                }
            }

            try {
                if (isSleep == true){
                    Thread.sleep(5);
                }
                else{
                    Thread.sleep(sleepTime,0);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Decodes the head chunk as a run of 168-byte frames with the Focus model and writes each
     * frame's output at once. Used by any decoder series not routed elsewhere in
     * funcThreadAudioOther.
     */
    private boolean ProcAudioFocus()
    {
        int result = 0;
        int iWrite;
        int iAudioOfs;
        int iAudioSize;
        int iAudioCount;
        int idx;
        if(m_QueueAudio.getOutQue() >= 0)
        {
            iAudioOfs = m_QueueAudio.getOutQuePos();
            iAudioSize = m_QueueAudio.getOutQueSize();

            if(iAudioSize > 0)
            {
                if(m_AudioTrack == null)
                {
                    // Fixed track buffer of 20 frames, 20 * 168 = 3360 bytes.
                    m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, m_rate, AudioFormat.CHANNEL_OUT_MONO,
                            m_fmt, 20 * 168, AudioTrack.MODE_STREAM);
                    m_AudioTrack.play();
                }

                // each 168-byte frame carries a 4-byte header before 164 bytes of ADPCM data
                iAudioCount = iAudioSize/168;
                // Bytes after the last whole frame are not decoded: a 500-byte chunk gives 2
                // frames, and its last 164 bytes are dropped when the chunk is dequeued.
                for(idx=0;idx < iAudioCount;idx++)
                {
                    result = m_ADPCMCodec.DecAudio(m_abtBufAudio,iAudioOfs+(idx*168)+4,164,m_abtDecAudio,0,E_ItfAdpcmModelFocus);
                    iWrite = m_AudioTrack.write(m_abtDecAudio,0,result);
                    if(iWrite != result)
                    {
                        Log.d(TAG, "m_AudioTrack AudioOfs = " + iAudioOfs + " result = " + iWrite + " AudioSize = " + iAudioSize);
                    }
                }
                synchronized(this) { m_ibufSize -= iAudioSize; }
                if(m_ibufSize == 0)
                {
                    if(0 != m_iDelaySize)
                    {
                        m_isDelay = true;
                    }
                }
                m_QueueAudio.outQue();
                return true;
            }
            else
            {
                Log.d(TAG, "m_AudioTrack No write AudioOfs = " + iAudioOfs + " AudioSize = " + iAudioSize);
            }
        }
        return false;
    }
    /**
     * Decodes the whole head chunk in one call with the model in m_codecType, so setCodec changes
     * the decoding of later chunks.
     */
    private boolean ProcAudioHitron()
    {
        int result = 0;
        int iWrite;
        int iAudioOfs;
        int iAudioSize;
        if(m_QueueAudio.getOutQue() >= 0)
        {
            iAudioOfs = m_QueueAudio.getOutQuePos();
            iAudioSize = m_QueueAudio.getOutQueSize();
            if(iAudioSize > 0)
            {
                if(m_AudioTrack == null)
                {
                    m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, m_rate, AudioFormat.CHANNEL_OUT_MONO,
                            m_fmt, iAudioSize * 4 * 5, AudioTrack.MODE_STREAM);
                    m_AudioTrack.play();
                }
                // The decoded length, not the input length, is written; m_ibufSize is still
                // reduced by the encoded input size.
                result = m_ADPCMCodec.DecAudio(m_abtBufAudio,iAudioOfs,iAudioSize,m_abtDecAudio,0, m_codecType);
                iWrite = m_AudioTrack.write(m_abtDecAudio,0,result);
                if(iWrite != result)
                {
                    Log.d(TAG, "m_AudioTrack AudioOfs = " + iAudioOfs + " result = " + iWrite + " AudioSize = " + iAudioSize);
                }
                synchronized(this) { m_ibufSize -= iAudioSize; }
                if(m_ibufSize == 0)
                {
                    if(0 != m_iDelaySize)
                    {
                        m_isDelay = true;
                    }
                }
                m_QueueAudio.outQue();
                return true;
            }
            else
            {
                Log.d(TAG, "m_AudioTrack No write AudioOfs = " + iAudioOfs + " AudioSize = " + iAudioSize);
            }
        }
        return false;
    }

    /**
     * Sets the time anchor: a nonzero time is paired with the current wall clock only when no
     * anchor exists, and time 0 clears it. Nothing happens unless the timestamp at the head slot
     * is positive.
     */
    public void SetAudioPlayTime(long time)
    {
        long lOutTime = m_QueueAudio.getOutQueTime();
        if(0 < lOutTime)//첫 시간이 있다
        {
            if(0 == time)
            {
                m_iFirstAudio = 0;
                m_iFirstSystem = 0;
            }
            else
            {
                if(0 == m_iFirstAudio)
                {
                    m_iFirstAudio = time;
                    m_iFirstSystem = System.currentTimeMillis();
                }
            }
        }
    }
    /**
     * Plays the head chunk only when its time is due. Its offset from m_iFirstAudio must be less
     * than the wall time elapsed since m_iFirstSystem; otherwise false is returned and the chunk
     * stays queued for the next poll.
     */
    private boolean ProcAudioItx()
    {
        int result = 0;
        int iWrite;
        int iAudioOfs;
        int iAudioSize;
        long lOutTime;
        long lCurTime;
        if(m_QueueAudio.getOutQue() >= 0)
        {
            iAudioOfs = m_QueueAudio.getOutQuePos();
            iAudioSize = m_QueueAudio.getOutQueSize();
            if(iAudioSize > 0)
            {
                // Example: anchor media time 1000 and chunk time 1200 give lOutTime 200, so the
                // chunk plays on the first poll more than 200 ms after the anchor was set.
                if(0 < m_iFirstAudio)//첫 시간이 있다
                {
                    lCurTime = System.currentTimeMillis() - m_iFirstSystem;
                    lOutTime = m_QueueAudio.getOutQueTime() - m_iFirstAudio;
                    // Both differences are truncated to int before the comparison.
                    if((int)lCurTime > (int)lOutTime)//현재시간이 더 크다
                    {

                    }
                    else
                    {
                        return false;
                    }
                }
                // The AudioTrack is created only after a positive decode. If the decode yields 0
                // or less, false is returned and the chunk stays at the head.
                result = m_ADPCMCodec.DecAudio(m_abtBufAudio,iAudioOfs,iAudioSize,m_abtDecAudio,0, m_codecType);
                if(result > 0)
                {
                    if(m_AudioTrack == null)
                    {
                        // The track buffer is five times the first decoded length.
                        m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, m_rate, AudioFormat.CHANNEL_OUT_MONO,
                                m_fmt, result * 5, AudioTrack.MODE_STREAM);
                        m_AudioTrack.play();
                    }
                    iWrite = m_AudioTrack.write(m_abtDecAudio,0,result);
                    if(iWrite != result)
                    {
                        Log.d(TAG, "m_AudioTrack AudioOfs = " + iAudioOfs + " result = " + iWrite + " AudioSize = " + iAudioSize);
                    }
                    synchronized(this) { m_ibufSize -= iAudioSize; }
                    if(m_ibufSize == 0)
                    {
                        if(0 != m_iDelaySize)
                        {
                            m_isDelay = true;
                        }
                    }
                    m_QueueAudio.outQue();
                    // Backlog check, used only while no time anchor exists. Example:
                    // m_AudioRecvFPS 25, 320-byte chunks and 9000 bytes left. 9000/320 = 28 > 27,
                    // so the whole queue is dropped.
                    if(0L >= m_iFirstAudio)
                    {
                        // drop the backlog when it grows beyond the receive rate
                        if((m_AudioRecvFPS + 2) < (m_ibufSize/iAudioSize))
                        {
                            m_QueueAudio.setClear();
                            m_ibufSize = 0;
                        }
                    }
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                Log.d(TAG, "m_AudioTrack No write AudioOfs = " + iAudioOfs + " AudioSize = " + iAudioSize);
            }
        }
        return false;
    }

    public int getQueueCount()
    {
        return m_QueueAudio.getQueueCount();
    }
    /**
     * Series 8 path. It writes raw bytes when m_codecType is 0 and decodes with the Pritefen model
     * when m_codecType is 6. For any other codec value it writes nothing, but the chunk is still
     * consumed and counted.
     */
    private boolean ProcAudioPritefen()
    {
        int result = 0;
        int iDecSize;
        int iAudioOfs;
        int iAudioSize;
        if(m_QueueAudio.getOutQue() >= 0)
        {
            iAudioOfs = m_QueueAudio.getOutQuePos();
            iAudioSize = m_QueueAudio.getOutQueSize();
            if(iAudioSize > 0)
            {
                switch (m_iSeries)
                {
                    // A write that throws clears the queue instead of ending the thread.
                    case 8:
                        if(m_codecType == 0)
                        {

                            if(m_AudioTrack == null)
                            {
                                m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, m_rate, AudioFormat.CHANNEL_OUT_MONO,
                                        m_fmt, iAudioSize * 5, AudioTrack.MODE_STREAM);
                                m_AudioTrack.play();
                            }
                            result  = 0;
                            if(m_AudioTrack != null)
                            {
                                try{
                                    result = m_AudioTrack.write(m_abtBufAudio,iAudioOfs,iAudioSize);
                                }catch(Exception e)
                                {
                                    m_QueueAudio.setClear();
                                }
                            }
                            if(result != 0)
                            {
                                Log.d(TAG, "m_AudioTrack AudioOfs = " + iAudioOfs + " result = " + result + " AudioSize = " + iAudioSize);
                            }

                        }
                        else if(E_ItfAdpcmModelPritefen == m_codecType)
                        {
                            // The decoded length is what gets written; the track is sized from the
                            // encoded chunk, 5 times its length.
                            iDecSize = m_ADPCMCodec.DecAudio(m_abtBufAudio,iAudioOfs,iAudioSize,m_abtDecAudio,0, E_ItfAdpcmModelPritefen);
                            if(m_AudioTrack == null)
                            {
                                m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, m_rate, AudioFormat.CHANNEL_OUT_MONO,
                                        m_fmt, iAudioSize * 5, AudioTrack.MODE_STREAM);
                                m_AudioTrack.play();
                            }
                            result  = 0;
                            if(m_AudioTrack != null)
                            {
                                try{
                                    result = m_AudioTrack.write(m_abtDecAudio,0,iDecSize);
                                }catch(Exception e)
                                {
                                    m_QueueAudio.setClear();
                                }
                            }
                            if(result != iDecSize)
                            {
                                Log.d(TAG, "m_AudioTrack AudioOfs = " + iAudioOfs + " result = " + result + " AudioSize = " + iAudioSize);
                            }
                        }
                        break;
                }

                // Runs for every chunk this method takes, whether it was written, skipped or hit
                // an exception.
                synchronized(this) { m_ibufSize -= iAudioSize; }
                if(m_ibufSize == 0)
                {
                    if(0 != m_iDelaySize)
                    {
                        m_isDelay = true;
                    }
                }
                m_QueueAudio.outQue();
                // Caps latency: if more than 3 chunk-lengths stay queued, all of them are dropped.
                // Example: 320-byte chunks and 1600 bytes left gives 5 > 3, so the queue is
                // cleared.
                if(3 < (m_ibufSize/iAudioSize))
                {
                    m_QueueAudio.setClear();
                    m_ibufSize = 0;
                }
                return true;
            }
            else
            {
                Log.d(TAG, "m_AudioTrack No write AudioOfs = " + iAudioOfs + " AudioSize = " + iAudioSize);
            }
        }
        return false;
    }
    /**
     * Series 17 path. It writes raw bytes when m_codecType is 0. Otherwise it decodes 168-byte
     * frames with m_codecType, timed against the anchor as in ProcAudioItx.
     */
    private boolean ProcAudioWoohyun()
    {
        int result = 0;
        int iDecSize;
        int iAudioOfs;
        int iAudioSize;
        int iAudioCount;
        int idx;
        long lOutTime;
        long lCurTime;
        if(m_QueueAudio.getOutQue() >= 0)
        {
            iAudioOfs = m_QueueAudio.getOutQuePos();
            iAudioSize = m_QueueAudio.getOutQueSize();
            if(iAudioSize > 0)
            {
                switch (m_iSeries)
                {
                    case 17:
                        if(m_codecType == 0)
                        {

                            if(m_AudioTrack == null)
                            {
                                m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, m_rate, AudioFormat.CHANNEL_OUT_MONO,
                                        m_fmt, iAudioSize * 5, AudioTrack.MODE_STREAM);
                                m_AudioTrack.play();
                            }
                            result  = 0;
                            if(m_AudioTrack != null)
                            {
                                try{
                                    result = m_AudioTrack.write(m_abtBufAudio,iAudioOfs,iAudioSize);
                                }catch(Exception e)
                                {
                                    m_QueueAudio.setClear();
                                }
                            }
                            if(result != 0)
                            {
                                Log.d(TAG, "m_AudioTrack AudioOfs = " + iAudioOfs + " result = " + result + " AudioSize = " + iAudioSize);
                            }

                        }
                        else
                        {
                            // With no anchor the chunk is left queued but true is returned, so the
                            // loop retries after the short sleep rather than the 3 ms one.
                            if(0L >= m_iFirstAudio)
                            {
                                return true;
                            }
                            lCurTime = System.currentTimeMillis() - m_iFirstSystem;
                            lOutTime = m_QueueAudio.getOutQueTime() - m_iFirstAudio;
                            if((int)lCurTime > (int)lOutTime)//현재시간이 더 크다
                            {
                                if(m_AudioTrack == null)
                                {
                                    // Fixed 6400-byte track buffer for decoded output.
                                    m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, m_rate, AudioFormat.CHANNEL_OUT_MONO,
                                            m_fmt, 6400, AudioTrack.MODE_STREAM);
                                    m_AudioTrack.play();
                                }
                                if(m_AudioTrack != null)
                                {
                                    try{
                                        // Unlike the Focus path, each whole 168-byte frame is
                                        // passed to the decoder; any partial frame at the end is
                                        // skipped.
                                        iAudioCount = iAudioSize/168;
                                        for(idx=0;idx < iAudioCount;idx++)
                                        {
                                            iDecSize = m_ADPCMCodec.DecAudio(m_abtBufAudio,iAudioOfs+(idx*168),168,m_abtDecAudio,0, m_codecType);
                                            result = m_AudioTrack.write(m_abtDecAudio,0,iDecSize);
                                            if(result != iDecSize)
                                            {
                                                Log.d(TAG, "m_AudioTrack AudioOfs = " + iAudioOfs + " result = " + result + " AudioSize = " + iAudioSize);
                                            }
                                        }
                                        // Logs the milliseconds between consecutive decoded chunk
                                        // writes.
                                        Calendar cal = Calendar.getInstance();
                                        Log.d(TAG,"ProcAudioWoohyun = " + (cal.getTimeInMillis() - m_lPreTime));
                                        m_lPreTime = cal.getTimeInMillis();
                                    }catch(Exception e)
                                    {
                                        m_QueueAudio.setClear();
                                    }
                                }
                            }
                            else
                            {
                                return false;
                            }
                        }
                        break;
                }

                synchronized(this) { m_ibufSize -= iAudioSize; }
                if(m_ibufSize == 0)
                {
                    if(0 != m_iDelaySize)
                    {
                        m_isDelay = true;
                    }
                }
                m_QueueAudio.outQue();

                return true;
            }
            else
            {
                Log.d(TAG, "m_AudioTrack No write AudioOfs = " + iAudioOfs + " AudioSize = " + iAudioSize);
            }
        }
        return false;
    }
    /**
     * Main loop for decoder series. While prebuffering it only sleeps. Otherwise it services a
     * pending RequestBufClear, then runs the Proc method for the series: 8, then 9/15/16/20, then
     * 11-13, then 17, with the rest using Focus.
     */
    private void funcThreadAudioOther() {
        boolean isSleep = true;

        while(m_isQuit == false) {
            isSleep = true;
            if(m_isDelay == false)
            {
                // The clear runs on this thread, before a Proc call, so the queue is never reset
                // partway through playing a chunk.
                if(m_ReqBufClear == true)
                {
                    AudioBufClear();
                    m_ReqBufClear = false;
                }
                if(8 == m_iSeries)
                {
                    if(ProcAudioPritefen() == false)
                    {
                        isSleep = true;
                    }
                    else
                    {
                        isSleep = false;
                    }
                }
                else if((9 == m_iSeries)||(16 == m_iSeries)||(15 == m_iSeries)||(20 == m_iSeries))
                {
                    if(ProcAudioHitron() == false)
                    {
                        isSleep = true;
                    }
                    else
                    {
                        isSleep = false;
                    }
                }
                else if((11 == m_iSeries)||(12 == m_iSeries)||(13 == m_iSeries))
                {
                    if(ProcAudioItx() == false)
                    {
                        isSleep = true;
                    }
                    else
                    {
                        isSleep = false;
                    }
                }
                else if(17 == m_iSeries)
                {
                    if(ProcAudioWoohyun() == false)
                    {
                        isSleep = true;
                    }
                    else
                    {
                        isSleep = false;
                    }
                }
                else
                {
                    if(ProcAudioFocus() == false)
                    {
                        isSleep = true;
                    }
                    else
                    {
                        isSleep = false;
                    }
                }
            }
            else
            {
                isSleep = true;
            }
            try {
                // Idle polls wait 3 ms; after a chunk was handled the sleep is only 50 ns, so a
                // backlog drains almost back to back.
                if (isSleep == true){
                    Thread.sleep(3);
                }
                else{
                    Thread.sleep(0,50);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
