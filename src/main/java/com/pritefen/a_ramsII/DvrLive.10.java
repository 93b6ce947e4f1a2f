package com.pritefen.a_ramsII;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.View;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Live view activity whose display thread pulls decoded streams and triggers GL redraws through
 * BitmapView.
 */
public class DvrLive extends Activity implements ThreadAudioCapture.OnAudioCaptureListener, View.OnClickListener, View.OnLongClickListener
{
    public static ManagerNetwork m_ManagerNetwork;
    public StreamDec m_ManagerJNI;

    private int m_OrientationPortait;

    private BitmapView m_BitmapView;   // Native Render surface
	public int m_QuadMode;

    private boolean m_bDisablePage;

    private ThreadDispVideo m_dispVideoThrd;

	private final String TAG;

    class ReleaseMultiTouch extends TimerTask
    {
        @Override
        public void run()
        {
	        Log.d(TAG, "ReleaseMultiTouch Start");
            m_bDisablePage = false ;
        }
    }
    
	class ThreadDispVideo extends Thread
	{
		private boolean m_isQuit = false;	// Quit Control Flag
		public boolean m_isDispRun = false;

        public ThreadDispVideo()
        {

        }

		@Override
		public void run()
		{
			int 	sleepTime = 0;
			long 	mOldStreamBitMap = 0;
			
			m_isDispRun = true;

			Log.d(TAG, "ThreadDispVideo thread Start " + this.getId());

			while( m_isQuit == false )
			{
				sleepTime = 0;

				if( m_ManagerNetwork == null || m_BitmapView == null )
				{
					// Network 수신 종료 또는 Activity 종료 확인
					sleepTime = 1;
				}
				else if( m_BitmapView.IsSurfaceCreated() == false || m_QuadMode == 5)
				{
					// While the surface is not ready or quad mode is 5, the loop polls every 100
					// ms and skips the sleep step at the bottom.
					try { Thread.sleep(100);} catch (InterruptedException e) { e.printStackTrace();    }
					continue;
				}
				else if( m_BitmapView.m_isReqDispClear == true )	// Clear Buffer Request
				{
					if( m_BitmapView != null ) RequestUpdate();
				}
				else
				{
				    // frame skip
                    int iStream = -1;
                    try
                    {
                        iStream = PopOneStream();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

				    if( iStream >= 0 ) {
				        // Each bit of mOldStreamBitMap marks a stream already popped since the
				        // last redraw; stream index must stay below 64 or the shift wraps.
				        long bit = 1L<<iStream;

                        // A repeated stream means every stream seen so far has had a frame, so one
                        // redraw is requested and tracking restarts with only this stream set.
                        if (0 < (mOldStreamBitMap & bit)) {
                            if (m_BitmapView != null) RequestUpdate();
                            mOldStreamBitMap = 0;
                        }
                        mOldStreamBitMap |= bit;
                    }
                    else if( -2 != iStream )
                    {
                        sleepTime = 1;
                    }
				}

				try {
					if(sleepTime > 0) Thread.sleep(sleepTime);
                    else Thread.sleep(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			Log.d(TAG, "Live ThreadDispVideo Exit");
			m_isDispRun = false;
		}
		
		void reqQuit()
		{
			m_isQuit = true;
			int loopCount = 0;
			
			// Waits at most about 100 polls of 50 ms (roughly 5 s) for run() to clear m_isDispRun,
			// then pauses the view even if the thread is still running.
			while( m_isDispRun == true )
			{
				Log.d(TAG, "setQuit() - sleep");
				try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); }
				loopCount++;
				
				if( loopCount > 100 ) break;
			}
			m_BitmapView.onPause();
		}
	}

    public class BitmapView extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener
    {
        private Bitmap bitmap;
        private boolean m_isReqDispClear = false;
        private boolean m_isSurfaceCreated = false;
        private int m_iFPS = 0;
        private long m_lFPSOldTime = System.currentTimeMillis();

        public BitmapView( Context context )
        {
            super( context );

            setRenderer( this );
            requestFocus();
            // Frames are drawn only when RequestUpdate() is called from the display thread or
            // reqClear().
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            setFocusableInTouchMode( true );
        }

        boolean IsSurfaceCreated()
        {
            return m_isSurfaceCreated;
        }

        void reqClear()
        {
            m_isReqDispClear = true;
            RequestUpdate();
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            // Native GL setup is skipped if the JNI manager is not yet set, but the surface is
            // still marked created so the display thread starts popping streams.
            if(m_ManagerJNI != null)
            {
                m_ManagerJNI.nativeGLCreated();
            }

            m_isSurfaceCreated = true;
        }

        public void onSurfaceChanged(GL10 gl, int width, int height )
        {
            if(m_ManagerJNI != null) m_ManagerJNI.nativeGLChanged(width, height, m_OrientationPortait);
        }

        public void StopRender() {
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        public void onDrawFrame(GL10 gl)
        {
            // Nothing is drawn until both the JNI manager and the display thread exist.
            if( m_ManagerJNI != null && m_dispVideoThrd != null)
            {
                try {
                    UpdateGlView();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                m_iFPS += 1;
                long lCur = System.currentTimeMillis();

                // Resets the counter whenever the wall-clock second changes, so m_iFPS counts
                // frames drawn within the current second.
                if (lCur/1000 != m_lFPSOldTime/1000)
                {
                    m_lFPSOldTime = lCur;
                    m_iFPS = 0;
                }
            }
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture)
        {

        }
    }
}
