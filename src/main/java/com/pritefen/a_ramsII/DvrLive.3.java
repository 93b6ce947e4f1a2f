package com.pritefen.a_ramsII;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 라이브
 */
public class DvrLive extends Activity implements View.OnClickListener, View.OnLongClickListener, ThreadAudioCapture.OnAudioCaptureListener {
    private final String TAG;

    /*
     * class variable
     */
    public static DvrLive m_dvrLive;

    //----------------------------------------
    // class variable and option
    //----------------------------------------
    private LinearLayout m_llLinearScreen;
    private LinearLayout m_llLinearChView;
    private BitmapView m_BitmapView;

    private ChView m_ViewCH;
    private DvrQuad m_objQuad;
    public int m_QuadMode;
    private int m_QuadMode_old;
    private int m_QuadPage;
    private int m_QuadPage_old;
    private boolean m_isInitScr;

    private String m_idx, m_addr, m_addrMac, m_name, m_strDeintlType;
    private String m_port, m_porthttp;
    protected String m_strUserId, m_strUserPw;
    private int m_series, m_strmMode;
    private boolean m_isControlMode;

    private String[] m_achVwName;
    private Rect[] m_achVwNamePos;
    private boolean[] m_achVwNoSignal;
    private Rect[] m_achVwNoSignalPos;
    private long m_lVideoSignal;
    private int m_chVwCnt;
    private float m_chTextSize;

    private Dialog m_DlgPreset;
    private Dialog m_DlgAlarm;
    private ProgressDialog m_DlgProgress;
    private boolean m_bShowProgress;

    private int m_iConnectMode;//1:감시 2:재생
    private boolean m_isResume;

    private String m_ess;
    private String m_sdCardPath;
    private boolean m_isCheckSdCard;

    private Bitmap m_PTZIcon_Up, m_PTZIcon_Down, m_PTZIcon_Right, m_PTZIcon_Left;
    private Point m_ptPTZCursor;

    private byte[] m_abtEncAudio;
    private long m_lAudioChMsk;
    private long m_lVideoChMsk;

    private ThreadDispVideo m_dispVideoThrd;
    ThreadAudioCapture m_ThreadAudioCapture;
    private boolean m_bHWDecodeing;

    private int m_scrWidth;
    private int m_scrHeight;
    private int m_OrientationPortait;

    private Timer m_timer;
    private TimerTask m_timerTask;
    private long m_touchUpTime;
    private long m_showMenuTime;
    public boolean m_isShowCtrlMenu;

    private ImageButton m_btnQuad;
    private ImageButton m_btnPtz;
    private ImageButton m_btnPreset;
    private ImageButton m_btnAudio;
    private ImageButton m_btnMic;
    private ImageButton m_btnAlarm;
    private ImageButton m_btnSrcPlay;
    private ImageButton m_btnSrcStop;
    private ImageButton m_btnSrcBack;
    private ImageButton m_btnSrcForFast;
    private ImageButton m_btnSrcBackFast;
    private ImageButton m_btnPtzFcsMin;
    private ImageButton m_btnPtzFcsPlus;
    private ImageButton m_btnPtzZoomMin;
    private ImageButton m_btnPtzZoomPlus;
    private Button m_btnSearch;
    private Button m_btnDvrList;
    private TextView m_txtTime;
    private Button[] m_aQuadBtnTbl;
    private Button m_btnDvrFirst;
    private Button m_btnDvrLast;
    private Point[] m_aptMultiTouchStart;
    private Point[] m_aptMultiTouchEnd;

    Handler m_handler;

    //----------------------------------------
    // public variable
    //----------------------------------------
    public static ManagerNetwork m_ManagerNetwork;
    public StreamDec m_ManagerJNI;

    //----------------------------------------
    // layout 사이즈 변수
    //----------------------------------------
    private int m_llTopInfoSize;
    private int m_llBottomInfoSize;
    private int m_llChInfoSize;
    private int m_llTimeInfoSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        m_PTZIcon_Up = BitmapFactory.decodeResource(this.getResources(), R.drawable.ptzcursor_up);
        m_PTZIcon_Down = BitmapFactory.decodeResource(this.getResources(), R.drawable.ptzcursor_down);
        m_PTZIcon_Right = BitmapFactory.decodeResource(this.getResources(), R.drawable.ptzcursor_right);
        m_PTZIcon_Left = BitmapFactory.decodeResource(this.getResources(), R.drawable.ptzcursor_left);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dvr_live);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            getWindow().getInsetsController().hide(WindowInsets.Type.statusBars());
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        m_iConnectMode = 1;
        m_isResume = false;

        m_idx = intent.getStringExtra("idx");//네트워크의 정보를 가져옵니다.
        m_name = intent.getStringExtra("name");
        m_strDeintlType = intent.getStringExtra("deintltype");
        // Integer.valueOf throws NumberFormatException when the "dvr_type" or "strm_mode" extra is
        // missing or not numeric.
        m_series = Integer.valueOf(intent.getStringExtra("dvr_type"));
        m_strmMode = Integer.valueOf(intent.getStringExtra("strm_mode"));
        m_chTextSize = intent.getFloatExtra("textsize", 30.0f);

        m_dvrLive = this;
        m_ManagerJNI = new StreamDec();

        m_llLinearScreen = findViewById(R.id.LinearScreen);

        m_BitmapView = new BitmapView(m_llLinearScreen.getContext());
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        m_BitmapView.setLayoutParams(viewParams);

        m_llLinearScreen.addView(m_BitmapView);

        m_llLinearChView = findViewById(R.id.LinearChView);

        m_ViewCH = new ChView(m_llLinearChView.getContext());
        LinearLayout.LayoutParams mViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        m_ViewCH.setLayoutParams(mViewParams);

        m_llLinearChView.addView(m_ViewCH);

        FrameLayout frameLayout = findViewById(R.id.frame_time_info);
        android.view.ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        // This sets the time frame to a fixed 120 px before the first layout pass, so the later
        // time_info measurement sees it.
        params.height = 120;

        m_ptPTZCursor = new Point();

        m_achVwName = new String[64];
        m_achVwNamePos = new Rect[64];
        m_achVwNoSignal = new boolean[64];
        m_achVwNoSignalPos = new Rect[64];

        m_lVideoSignal = 0;
        m_chVwCnt = 0;

        for (int loop = 0; loop < 64; loop++) {
            m_achVwName[loop] = new String();
            m_achVwNamePos[loop] = new Rect();
            m_achVwNoSignal[loop] = false;
            m_achVwNoSignalPos[loop] = new Rect();
        }

        for (int loop = 0; loop < 2; loop++) {
            m_aptMultiTouchStart[loop] = new Point();
            m_aptMultiTouchEnd[loop] = new Point();
        }

        // DvrList 에서 dvrinfo 가져오기
        ManagerDataBase mDvrList = new ManagerDataBase(m_dvrLive);
        SQLiteDatabase db = mDvrList.getWritableDatabase();
        m_isControlMode = false;
        Cursor cursor = db.rawQuery("SELECT dvr_addr, dvr_port, dvr_portHttp, dvr_addrMac, dvr_id, dvr_passwd FROM dvr_db where idx = ?", new String[]{String.valueOf(m_idx)});

        // No row for this idx shows a warning and leaves via onBackPressed when OK is tapped. The
        // address, port and credential fields then stay null and setup continues.
        if (cursor.getCount() < 1) {
            AlertDialog.Builder mWarning = new AlertDialog.Builder(this);
            mWarning.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Close dialog
                    dialog.dismiss();

                    onBackPressed();

                }
            });
            mWarning.setMessage(R.string.warn_no_video_data);
            mWarning.show();
        } else {
            cursor.moveToFirst();
            m_addr = cursor.getString(0);
            m_port = cursor.getString(1);
            m_porthttp = cursor.getString(2);
            m_addrMac = cursor.getString(3);
            m_strUserId = cursor.getString(4);
            m_strUserPw = cursor.getString(5);

            // Null columns become "" so later code always sees non-null strings for a row that
            // exists.
            if (m_addr == null)
                m_addr = "";
            if (m_port == null)
                m_port = "";
            if (m_porthttp == null)
                m_porthttp = "";
            if (m_addrMac == null)
                m_addrMac = "";
            if (m_strUserId == null)
                m_strUserId = "";
            if (m_strUserPw == null)
                m_strUserPw = "";
        }

        cursor.close();
        db.close();
        mDvrList.close();

        m_objQuad = new DvrQuad();

        m_btnQuad = findViewById(R.id.btnQuad);

        if (true == ManagerNetwork.IsIPCamera(m_series)) {
            m_btnQuad.setImageResource(R.drawable.btn_quad_d);
            m_btnQuad.setEnabled(false);
        }

        m_btnAudio = findViewById(R.id.btnAudio);
        m_btnMic = findViewById(R.id.btnMic);
        m_btnAlarm = findViewById(R.id.btnAlarm);

        m_btnSearch = findViewById(R.id.searchBtn);
        m_btnSearch.setText(R.string.title_activity_search);

        m_btnDvrList = findViewById(R.id.dvrListBtn);

        // 만약 연계가능한 DVR시리즈가 아니라면 비활성화한다.
        if (!ManagerNetwork.IsPassibleSearch(m_series))
            m_btnSearch.setEnabled(false);

        m_btnPtz = findViewById(R.id.btnPtz);
        m_btnPreset = findViewById(R.id.btnPreset);

        m_btnPtzZoomPlus = findViewById(R.id.btnZoomUp);
        m_btnPtzZoomMin = findViewById(R.id.btnZoomDown);
        m_btnPtzFcsPlus = findViewById(R.id.btnFocusUp);
        m_btnPtzFcsMin = findViewById(R.id.btnFocusDown);

        // 리플레이 버튼
        m_btnSrcPlay = findViewById(R.id.btnPlay);
        m_btnSrcStop = findViewById(R.id.btnStop);
        m_btnSrcBack = findViewById(R.id.btnBack);
        m_btnSrcForFast = findViewById(R.id.btnForwardFast);
        m_btnSrcBackFast = findViewById(R.id.btnBackwardFast);


        // 런타임때 지원하지 않는 버튼은 비활성화 해야 함
        m_btnSrcForFast.setEnabled(false);
        m_btnSrcBackFast.setEnabled(false);

        m_btnQuad.setOnClickListener(this);

        m_btnPtz.setOnClickListener(this);
        m_btnPreset.setOnClickListener(this);
        m_btnAudio.setOnClickListener(this);
        m_btnMic.setOnClickListener(this);
        m_btnAlarm.setOnClickListener(this);
        m_btnSearch.setOnClickListener(this);
        m_btnDvrList.setOnClickListener(this);

        // replay btn event
        m_btnSrcPlay.setOnClickListener(this);
        m_btnSrcStop.setOnClickListener(this);
        m_btnSrcBack.setOnClickListener(this);
        m_btnSrcForFast.setOnClickListener(this);
        m_btnSrcBackFast.setOnClickListener(this);

        updateCtrlBtn(false);

        // pageBtn01 부터 연속된 id 의 페이지 버튼 36개
        int pageBtnId = R.id.pageBtn01;
        // This relies on the 36 page buttons having consecutive resource ids starting at
        // R.id.pageBtn01, with pageBtn01 + n being the (n+1)th button.
        for (int pageBtnCount = 0; pageBtnCount < 36; pageBtnCount++) {
            m_aQuadBtnTbl[pageBtnCount] = findViewById(pageBtnId);
            m_aQuadBtnTbl[pageBtnCount].setOnClickListener(this);

            pageBtnId++;
        }

        m_btnDvrFirst = findViewById(R.id.pageBtnFirst);
        m_btnDvrFirst.setTextColor(Color.GRAY);
        m_btnDvrLast = findViewById(R.id.pageBtnLast);
        m_btnDvrLast.setTextColor(Color.GRAY);

        m_isShowCtrlMenu = false;

        setPtzEvent(m_btnPtzZoomPlus, 13);
        setPtzEvent(m_btnPtzZoomMin, 14);
        setPtzEvent(m_btnPtzFcsPlus, 15);
        setPtzEvent(m_btnPtzFcsMin, 16);

        if (m_ess.equals(Environment.MEDIA_MOUNTED)) {
            m_isCheckSdCard = true;
            m_sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            m_isCheckSdCard = false;
        }

        m_txtTime = findViewById(R.id.txtTime);

        m_timerTask = new TimerTask() {
            long nowTime;

            @Override
            public void run() {
                nowTime = System.currentTimeMillis();
                // A non-zero m_touchUpTime means a touch ended and is waiting out the 300 ms
                // delay. It is reset to 0 after the toggle, so each touch toggles only once.
                if (m_touchUpTime != 0)// 터치업 0.3초 이후에 메뉴 활성/비활성
                {
                    if ((nowTime - m_touchUpTime) > 300)
                    {
                        if (!m_isShowCtrlMenu)//무조건 활성화.
                        {
                            m_isShowCtrlMenu = true;
                            Message msg = Message.obtain(m_handler, 4, 0, 1);
                            m_handler.sendMessage(msg);
                            m_showMenuTime = nowTime;
                        } else {
                            m_isShowCtrlMenu = false;
                            Message msg = Message.obtain(m_handler, 4, 0, 0);
                            m_handler.sendMessage(msg);
                        }
                        m_touchUpTime = 0;
                    }
                } else if (m_isShowCtrlMenu && m_showMenuTime != 0) {// 이후 5초동안 터치이벤트가 없을 경우
                    if ((nowTime - m_showMenuTime) > 5000)//닫힘
                    {
                        m_isShowCtrlMenu = false;
                        Message msg = Message.obtain(m_handler, 4, 0, 0);
                        m_handler.sendMessage(msg);
                        m_showMenuTime = 0;
                    }
                }
            }//end run
        };

        m_timer = new Timer();
        // Runs on the Timer thread, not the UI thread, so menu changes go to m_handler as message
        // 4 (arg2 1 = show, 0 = hide) instead of touching views here. With a 200 ms period, a
        // touch-up at t toggles the menu somewhere between t+300 and about t+500 ms.
        m_timer.schedule(m_timerTask, 200, 200);//200ms 후부터 200ms 마다 호출됨.

        m_DlgPreset = null;
        m_DlgAlarm = null;

        m_BitmapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Global layout fires on every layout pass. The m_isInitScr guard makes the
                // measurements and startLive() run only on the first pass, when view heights are
                // already known. Before layout, getHeight() would return 0.
                if (!m_isInitScr) {

                    m_isInitScr = true;

                    LinearLayout disp_ptz_info = (LinearLayout) findViewById(R.id.linear_ptz_info);
                    disp_ptz_info.setVisibility(View.GONE);

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    LinearLayout chInfo = findViewById(R.id.chInfo);
                    m_llChInfoSize = chInfo.getHeight();

                    LinearLayout llTimeInfo = findViewById(R.id.time_info);
                    m_llTimeInfoSize = llTimeInfo.getHeight();

                    LinearLayout llTopInfo = findViewById(R.id.frame_title_menu);
                    m_llTopInfoSize = llTopInfo.getHeight();

                    FrameLayout llBottomInfo = findViewById(R.id.frame_control_menu);
                    m_llBottomInfoSize = llBottomInfo.getHeight();

                    Configuration config = getResources().getConfiguration();
                    LinearLayout llScreenMain = findViewById(R.id.LinearScreenMain);
                    int llmainH = llScreenMain.getHeight();
                    int llmainW = llScreenMain.getWidth();

                    switch (config.orientation) {
                        case Configuration.ORIENTATION_LANDSCAPE://가로형
                            m_OrientationPortait = 1;
                            //스크린 가로 정보 넣
                            m_scrWidth = llmainH;
                            m_scrHeight = llmainW;

                            break;
                        case Configuration.ORIENTATION_PORTRAIT://세로형
                            m_OrientationPortait = 0;

                            //스크린 세로 정보 넣
                            m_scrWidth = llmainW;
                            m_scrHeight = llmainH;

                            break;
                        default:
                            break;
                    }

                    getDisplaySize();

                    //동영상 재생 시작
                    startLive();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int _nRequestCode, String _aryPermissions[], int[] _aryGrantResults) {
        switch (_nRequestCode) {
            case 1:
                // Request code 1 starts audio capture only when the first requested permission was
                // granted. An empty result array, as on a cancelled request, starts nothing.
                if (0 < _aryGrantResults.length && PackageManager.PERMISSION_GRANTED == _aryGrantResults[0]) {
                    m_ThreadAudioCapture.start();
                }
                break;
            default: {
                break;
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // 홈바튼, Recent app 바튼 눌루면 호출됨

        super.onUserLeaveHint();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Video restarts only if m_isResume was set beforehand. The flag is cleared first, so one
        // restart matches one runVideo().
        if (m_isResume) {
            m_isResume = false;

            runVideo();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()>>>>>>>>>>>>>>>>>>>");
        // With a stored MAC address the video always exits. Otherwise it exits whenever
        // m_iConnectMode is non-zero, which covers both live (1) and playback (2).
        if (ManagerDataBase.m_strMacAddress.length() > 0) {
            ExitVideo();
        } else {
            if (m_iConnectMode != 0) {
                // 재생일때 무조건 종료
                // 감시일때도 무조건 종료
                ExitVideo();
            }
        }

        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Tracking and consuming the power key stops the default handling for its key-down from
        // reaching the superclass.
        if (KeyEvent.KEYCODE_POWER == keyCode) {
            event.startTracking();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (0 != m_iConnectMode) {
            //실시간감시,실시간재생 모드 모두 처리
            Log.d(TAG, "onWindowFocusChanged() " + hasFocus + ">>>>>>>>>>>>>>>>>>");
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so no further menu messages are posted while the rest of
        // the screen is torn down.
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }

        if (m_timerTask != null) {
            m_timerTask.cancel();
            m_timerTask = null;
        }

        if (null != m_ThreadAudioCapture) {
            m_ThreadAudioCapture.close();
            m_ThreadAudioCapture = null;
        }

        RequestMic(false);
        m_abtEncAudio = null;

        if (m_dispVideoThrd != null) {
            m_dispVideoThrd.reqQuit();
            m_dispVideoThrd = null;
        }

        if (m_ManagerNetwork != null) {
            m_ManagerNetwork.reqQuit();
            m_ManagerNetwork = null;
        }

        if (m_BitmapView != null) {
            m_BitmapView.StopRender();
            m_BitmapView = null;
        }

        if (m_ViewCH != null) {
            m_ViewCH = null;
        }


        if (m_DlgProgress != null) {
            m_bShowProgress = false;
            m_DlgProgress.dismiss();
            m_DlgProgress = null;
        }

        // The native decoder is finished last, after the display thread, network manager and
        // render loop that use it have been asked to stop.
        if (m_ManagerJNI != null) {
            m_ManagerJNI.nativeFinish();
            m_ManagerJNI = null;
        }

        System.gc();

        super.onDestroy();
    }

    private void RequestUpdate() {
        m_BitmapView.requestRender();
    }

    private int PopOneStream() {
        // Returns -1 when either the decoder or the network manager is absent, so callers can tell
        // "nothing popped" apart from a real result.
        int nFlag = -1;


        if (m_ManagerJNI != null && m_ManagerNetwork != null) {
            nFlag = m_ManagerNetwork.PopOne(m_iConnectMode, m_OrientationPortait, m_QuadMode, m_QuadPage, null);

            // This is refreshed after every pop because the network manager decides per stream
            // whether decoding runs in hardware.
            m_bHWDecodeing = m_ManagerNetwork.IsDecodingHW();
        }

        return nFlag;
    }

    private void UpdateGlView() {
        if (m_ManagerJNI == null)
            return;

        // A pending clear request is served once, together with a normal update, and then reset so
        // the next frame only updates.
        if (m_BitmapView.m_isReqDispClear) {
            m_ManagerJNI.nativeGLClear(m_OrientationPortait, m_QuadMode, m_QuadPage);
            m_ManagerJNI.nativeGLUpdateGame();
            m_BitmapView.m_isReqDispClear = false;
        } else {
            m_ManagerJNI.nativeGLUpdateGame();
        }
    }

    public void startLive() {
        // Leaving playback mode (2) first stops the video, the display thread and audio capture,
        // and hides the progress dialog, before live settings are applied.
        if (m_iConnectMode == 2) {
            stopVideo();
            if (m_dispVideoThrd != null) {
                m_dispVideoThrd.reqQuit();
                m_dispVideoThrd = null;
            }

            if (null != m_ThreadAudioCapture) {
                m_ThreadAudioCapture.close();
                m_ThreadAudioCapture = null;
            }

            if (m_DlgProgress != null) {
                m_bShowProgress = false;
                m_DlgProgress.hide();
            }
        }

        if (m_BitmapView != null) {
            m_BitmapView.reqClear();
        }

        // Live always starts at quad mode 5, page 0. The old values are set equal so no mode or
        // page change is seen at start.
        m_QuadMode = 5;
        m_QuadMode_old = 5;
        m_QuadPage = 0;
        m_QuadPage_old = 0;

        // Channel masks use one bit per channel. 0xffff selects video for channels 1–16 (bits
        // 0–15), and 0 selects no audio.
        m_lAudioChMsk = 0x0000L;
        m_lVideoChMsk = 0xffffL;

        m_iConnectMode = 1;

        TextView txtView = findViewById(R.id.txtViewTitle);
        txtView.setText(R.string.title_live);

        TextView txtViewSpeed = findViewById(R.id.txtPlaySpeed);
        txtViewSpeed.setVisibility(View.GONE);

        Configuration config = getResources().getConfiguration();
        switch (config.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE://가로형
                m_OrientationPortait = 1;
                // Only landscape posts message 3 to the handler. Portrait just records the
                // orientation.
                Message msg = Message.obtain(m_handler, 3);
                m_handler.sendMessage(msg);
                break;
            case Configuration.ORIENTATION_PORTRAIT://세로형
            {
                m_OrientationPortait = 0;
            }
            break;
            default:
                break;
        }

        runVideo();
    }

}
