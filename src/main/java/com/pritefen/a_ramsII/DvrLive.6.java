package com.pritefen.a_ramsII;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class DvrLive extends Activity implements View.OnClickListener, View.OnLongClickListener, ThreadAudioCapture.OnAudioCaptureListener {

    private final String TAG = DvrLive.class.getSimpleName();

    ThreadAudioCapture  m_ThreadAudioCapture;

    public  int         m_QuadMode;
    public StreamDec    m_ManagerJNI;
    public static ManagerNetwork            m_ManagerNetwork ;

    private int         m_iConnectMode;

    private int         m_srcTimeYear;
    private int         m_srcTimeMonth;
    private int         m_srcTimeDay;
    private int         m_srcTimeHour;
    private int         m_srcTimeMin;
    private int         m_QuadPage;
    private int         m_QuadMode_old;
    private int         m_QuadPage_old;
    private int			m_width;
    private int			m_height;
    private int			m_half_width;
    private int			m_half_height;


    private int         m_OrientationPortait ;

    private float       m_fZoomRateStart;
    private float       m_fZoomRateCurr;

    private Timer       m_timer;
    private TimerTask   m_timerTask;

    private ChView	    m_ViewCH;
    private BitmapView 	m_BitmapView;
    private ThreadDispVideo m_dispVideoThrd;

    private DvrQuad m_objQuad;


    private Button      m_btnSearch;
    private Button      m_btnDvrList;
    private Button      m_btnDvrFirst;
    private Button      m_btnDvrLast;
    private Button[]    m_aQuadBtnTbl;
    private int         m_playDir;


    private long m_lVideoChMsk ;
    private long m_lAudioChMsk ;

    private boolean m_isResume;

    /**
     * Any zoom is reset to 1.0 before the layout changes, so a new grid never starts zoomed in.
     */
    protected  void setQuadMode(int _mode,int mPage)
    {
        if( 1.0f != m_fZoomRateCurr){
            m_fZoomRateStart = m_fZoomRateCurr = 1.0f;
            m_ManagerJNI.nativeSetZoomRate(m_fZoomRateCurr);
            m_ViewCH.invalidate();
            if(null != m_BitmapView) RequestUpdate();
        }

        if ( null != m_BitmapView ) m_BitmapView.reqClear();

        // The previous mode is saved only when the mode really changes. Re-selecting the same mode
        // with another page keeps the older value, which the playback check below relies on.
        if(m_QuadMode != _mode)
            m_QuadMode_old = m_QuadMode ;

        // The hardware codec is re-initialised only when the mode changes, not when only the page
        // changes.
        if(m_QuadMode != _mode)
            m_ManagerJNI.InitCodecHW();

        m_QuadMode = _mode ;
        m_QuadPage_old = m_QuadPage ;
        m_QuadPage = mPage ;
        getDisplayCh();
        float xdpi = getResources().getDisplayMetrics().xdpi;
        int w=0, h=0;

        // The mode is clamped after the previous mode was saved, so the saved value is the one
        // requested before, not the clamped one.
        if( m_objQuad.maxQuadMode < m_QuadMode )
            m_QuadMode = m_objQuad.maxQuadMode;

        // Audio is cleared here and set again only in mode 0, so every multi-channel layout
        // requests no audio channels.
        m_lAudioChMsk = 0;

        // Each mode shows a block of 1, 2, 4, 8 or 16 channels, and the page picks which block.
        // For example, mode 2 with page 2 gives 15L << 8, which selects channels 8 to 11. Java
        // masks a long shift to 6 bits, so a page past 63 / block size wraps around.
        switch (m_QuadMode)
        {
            case 0:
                m_lAudioChMsk = m_lVideoChMsk = 1L <<m_QuadPage;

                if( 0 != m_OrientationPortait ){
                    w = m_width;
                    h = m_height;
                }else{
                    w = m_width;
                    // In landscape the tile keeps a 4:3 ratio, so a width of 1080 gives a height
                    // of 810.
                    h = (3*w)>>2;
                }
                break ;

            case 1 :
                m_lVideoChMsk = 3L << (m_QuadPage*2);

                if( 0 != m_OrientationPortait ){
                    w = m_half_width;
                    h = m_height;
                }else{
                    w = m_width;
                    h = m_height>>1;
                }
                break ;

            case 2 :
                m_lVideoChMsk = 15L << (m_QuadPage*4);

                if( 0 == m_OrientationPortait ){
                    w = m_half_width;
                    h = (3*w)>>2;
                }else{
                    w = m_half_width;
                    h = m_half_height;
                }
                break ;

            case 3 :
                m_lVideoChMsk = 255L << (m_QuadPage*8);

                if( 0 != m_OrientationPortait ){
                    w = m_width/3;
                    h = m_height/3;
                }else{
                    w = m_half_width;
                    h = m_half_height>>1;
                }
                break ;

            case 4 :
                m_lVideoChMsk = 65535L << (m_QuadPage*16);

                if( 0 == m_OrientationPortait ){
                    w = m_width/3;
                    h = m_height/6;
                }else{
                    w = m_width>>2;
                    h = m_height>>2;
                }
                break ;

            default:
                break ;
        }
        Log.d(TAG,"Change quadmode = " +m_QuadMode+ m_QuadPage);

        setQuadPageBtn() ;

        if(m_ManagerNetwork != null){
            m_ManagerNetwork.setImageSize(w, h);
            m_ManagerNetwork.reqAudioCh(m_iConnectMode,m_lAudioChMsk) ;
            m_ManagerNetwork.reqVideoCh(m_iConnectMode,m_lVideoChMsk) ;
        }

        // In connect mode 2, leaving single-channel view re-issues forward or backward play when
        // the speed is above normal, so fast playback carries over into the new layout.
        if(m_ManagerNetwork != null && m_iConnectMode == 2 && 0 == m_QuadMode_old ){
            if(1 == m_playDir){
                int playSpeed =  m_ManagerNetwork.getPlaySpeed() ;
                if(1 < playSpeed)
                    playForward() ;
            }else{
                if(-1 > m_ManagerNetwork.getPlaySpeed() )
                    playBackward() ;
            }
        }

        // The bitmap view is cleared again after the new channel requests, so frames from the old
        // layout that arrive in between are dropped.
        if ( null != m_BitmapView ) m_BitmapView.reqClear();
    }

    /**
     * This rebuilds the page buttons and highlights the current page. It expects m_aQuadBtnTbl to
     * hold at least maxCh buttons.
     */
    protected void setQuadPageBtn(){
        int maxCh = m_objQuad.getMaxCh() ;
        // Above 36 channels the page buttons are left unchanged.
        if(36 < maxCh) return ;

        // Visibility is recomputed only on a mode change. Page changes within a mode only recolour
        // the buttons.
        if(m_QuadMode_old != m_QuadMode ) {
            int maxQuad = maxCh;

            // The page count is a ceiling division. For example, 10 channels in mode 2 give (10 +
            // 3) / 4 = 3 pages. Portrait mode 3 adds one extra page.
            switch (m_QuadMode) {
                case 1:
                    maxQuad = (maxCh + 1) / 2;
                    break;
                case 2:
                    maxQuad = (maxCh + 3) / 4;
                    break;
                case 3:

                    maxQuad = (maxCh + 7) / 8;
                    if( 1 == m_OrientationPortait )
                        maxQuad++ ;

                    break;
                case 4:
                    maxQuad = (maxCh + 15) / 16;
                    break;
                default:
                    break;
            }

            // With more than 9 pages, a window of 9 buttons is shown around the current page. For
            // example, page 7 of 12 starts at 3; since 7 + 5 >= 12 the window is pinned to 12 - 9
            // = 3. The first and last arrows are hidden when the window touches an end.
            if (9 < maxQuad) {

                int startNum = m_QuadPage - 4;

                if (0 >= startNum) {
                    m_btnDvrFirst.setVisibility(View.INVISIBLE);
                    startNum = 0;
                } else {
                    m_btnDvrFirst.setVisibility(View.VISIBLE);
                }


                if (maxQuad <= (m_QuadPage + 5)) {
                    startNum = maxQuad - 9;
                    m_btnDvrLast.setVisibility(View.INVISIBLE);
                } else {
                    m_btnDvrLast.setVisibility(View.VISIBLE);
                }


                for (int i = 0; i < maxCh; i++) {

                    if (i >= startNum && i < (startNum + 9))
                        m_aQuadBtnTbl[i].setVisibility(View.VISIBLE);
                    else
                        m_aQuadBtnTbl[i].setVisibility(View.GONE);
                }
            } else {

                for (int i = 0; i < maxCh; i++) {

                    if (i < maxQuad)
                        m_aQuadBtnTbl[i].setVisibility(View.VISIBLE);
                    else {

                        m_aQuadBtnTbl[i].setVisibility(View.GONE);

                    }
                }
                m_btnDvrLast.setVisibility(View.INVISIBLE);
                m_btnDvrFirst.setVisibility(View.INVISIBLE);
            }
        }

        // The current page is drawn red and all others white.
        for( int i=0; i<maxCh; i++ ) {
            if(i == m_QuadPage)
                m_aQuadBtnTbl[i].setTextColor(Color.RED);
            else
                m_aQuadBtnTbl[i].setTextColor(Color.WHITE);
        }

        if(m_ManagerNetwork != null && m_iConnectMode == 2 ) {
            if(1 == m_playDir)
                updatePlayBtnState(0);
            else
                updatePlayBtnState(1);
        }

    }

    /**
     * Every known mode just reloads the same mode with the chosen page. Any unknown mode is
     * ignored.
     */
    protected void onClickQuadPageBtn(int _quadPage){
        switch(m_QuadMode)
        {
            case 0:
                setQuadMode(m_QuadMode,_quadPage);
                break ;

            case 1 :
                setQuadMode(m_QuadMode,_quadPage);
                break ;

            case 2 :
                setQuadMode(m_QuadMode,_quadPage);
                break ;

            case 3 :
                setQuadMode(m_QuadMode,_quadPage);
                break ;

            case 4 :
                setQuadMode(m_QuadMode,_quadPage);
                break ;

            default:
                break ;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

//        requestCode :return에 대한 this에서 반환한 startActivityForResult와 동일한 요청코드.
//        resultCode : 리턴 결과를 나타내는 값, 결과코드 넘어온 값이 CANCLE인지 OK인지 등에 따라 다르게 처리.
//        data :return된 data가 담긴 intent 객체.
        m_isResume = false;

        // Clearing m_isResume here marks that the screen is returning from another activity rather
        // than a plain resume.
        if (resultCode == Activity.RESULT_OK )
        {//ok pressed

            // Request code 24 returns the search date and time in the extras. Data is read without
            // a null check, so that activity must always return an intent with OK.
            if( requestCode == 24 ) {

                Bundle bun = data.getExtras();
                m_srcTimeYear  = bun.getInt("Year");
                m_srcTimeMonth = bun.getInt("Month");
                m_srcTimeDay   = bun.getInt("Day");
                m_srcTimeHour  = bun.getInt("Hour");
                m_srcTimeMin   = bun.getInt("Min");

                m_btnDvrList.setText(R.string.title_activity_dvr_live);
                m_btnSearch.setText(R.string.search_calendar);

                startSearch();
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED )
        {//cancle pressed
            // On cancel the search time is zeroed, and connect mode 0 switches back from search to
            // live view.
            m_srcTimeYear  = 0;
            m_srcTimeMonth = 0;
            m_srcTimeDay   = 0;
            m_srcTimeHour  = 0;
            m_srcTimeMin   = 0;
            m_iConnectMode = 0 ;
            m_btnDvrList.setText(R.string.main_title_dvrlist);
            m_btnSearch.setText(R.string.title_activity_search);

            stopVideo();
            startLive() ;
        }
        else if (resultCode == Activity.RESULT_FIRST_USER )
        {
            // RESULT_FIRST_USER from the child activity closes the video screen.
            ExitVideo();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // Teardown cancels the timer first, then audio capture, the mic, the display thread and
        // finally the network manager. The timer must stop first so no scheduled task touches the
        // threads after they quit.
        if ( null != m_timer) {
            m_timer.cancel();
            m_timer = null;
        }
        if ( null != m_timerTask ) {
            m_timerTask.cancel();
            m_timerTask = null;
        }

        if( m_ThreadAudioCapture != null ){
            m_ThreadAudioCapture.close();
            m_ThreadAudioCapture = null ;
        }

        RequestMic(false);


        if ( null != m_dispVideoThrd ) {
            m_dispVideoThrd.reqQuit();
            m_dispVideoThrd = null;
        }

        // m_ManagerNetwork is static, so setting it to null here also affects any other instance
        // that uses it.
        if (null != m_ManagerNetwork ){
            Log.d(TAG,"m_objMainThrd finish : onBackPressed");
            m_ManagerNetwork.reqQuit();
            m_ManagerNetwork = null;
        }
    }
}
