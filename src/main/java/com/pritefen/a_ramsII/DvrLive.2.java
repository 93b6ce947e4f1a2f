package com.pritefen.a_ramsII;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Live and playback view of one DVR. UI state changes arrive as messages on m_handler; errors
 * arrive on m_handler_err, and most of them close the connection and finish the activity.
 */
public class DvrLive extends Activity implements View.OnClickListener, View.OnLongClickListener, ThreadAudioCapture.OnAudioCaptureListener {

    // ## name of TAG
    private final String TAG = "DvrLive";

    /**
     * Play mode codes: 0 forward, 1 backward, 2 pause, 3 fast forward, 4 fast rewind.
     */
    private final int PLAYMODE_FOWARD = 0;
    private final int PLAYMODE_BACKWARD = 1;
    private final int PLAYMODE_PAUSE = 2;
    private final int PLAYMODE_FAST_FF = 3;		// >xN
    private final int PLAYMODE_FAST_REW = 4;		//  x N<

    private Dialog m_DlgAlarm;

    private DvrQuad m_objQuad;
    private ThreadDispVideo m_dispVideoThrd;

    private BitmapView  m_BitmapView;
    private Adpcm m_ADPCMCodec = null;

    // ## progress window
    private ProgressDialog m_DlgProgress;

    /**
     * Alarm bit mask last applied to the alarm buttons. Bit i set means alarm input i+1 is active,
     * so 0 means no alarm.
     */
    private int m_iAlarmStatus = 0;

    private ImageButton
            m_btnQuad = null, m_btnPtz = null, m_btnPreset = null,
            m_btnAudio = null, m_btnMic = null, m_btnAlarm = null;

    // ## button selected???
    private boolean
            m_isBtnPtzSel = false,
            m_isBtnPrstSel = false,
            m_isBtnAudioSel = false;


    private ImageButton
            m_btnSrcPlay = null, m_btnSrcStop = null, m_btnSrcBack = null,
            m_btnSrcForFast = null, m_btnSrcBackFast = null,
            m_btnPtzFcsMin = null, m_btnPtzFcsPlus = null, m_btnPtzZoomMin = null, m_btnPtzZoomPlus = null;

    private Button
            m_btnSearch = null,
            m_btnDvrList = null;

    // ## RTC time display
    private TextView m_txtTime = null;

    /**
     * Kept with m_QuadPage and reapplied by setQuadMode after every successful connect or
     * reconnect.
     */
    public int m_QuadMode = 5; 			// default quad mode

    private int
            m_QuadMode_old = 5, // Quad mode temporal storage
            m_QuadPage = 0,		// current page of quad monitoring
            m_QuadPage_old = 0;					// original page of quad monitoring


    // ## button table for channel select
    private Button[] m_aQuadBtnTbl = new Button[64];

    private Button
            m_btnDvrFirst = null,
            m_btnDvrLast = null;

    // ## multi-touch for zoom-in/zoom-out
    private Point[] m_aptMultiTouchStart = new Point[2];		// Start position's information of two points of multi-touch
    private Point[] m_aptMultiTouchEnd = new Point[2];		// Last position's information of two points of multi-touch

    private boolean m_bMultiTouch = false;
    private boolean m_bDisablePage = false;

    private float m_fZoomRateStart = 1;						// Zoom-in/out initial rate
    private float m_fZoomRateCurr = 1;						// Zoom-in/out current rate
    private float m_ZoomMovePosX = 0;
    private float m_ZoomMovePosY = 0;

    private String
            m_idx,											// DVR idx
            m_addrMac;										// mac address of DVR

    private int m_series;										// DVR series

    /**
     * Mode 2 is the one in which each time update also refreshes the play speed.
     */
    private int m_iConnectMode = 0;	// connection mode

    private String m_sdCardPath = null;							// External sd-card path

    /**
     * Read once when the activity object is created. A card inserted or removed later is not seen
     * here.
     */
    private String m_ess = Environment.getExternalStorageState();		// SD-Card status

    private int m_progress = 0;

    private boolean 	m_isToast = false;
    private boolean	m_isCheckSdCard = false;

    private int m_iPTZCommand = 8;
    private int m_iPTZSpeed = 0;

    /**
     * Channel masks sent again with reqVideoCh and reqAudioCh on reconnect, so the DVR restores
     * the same channel selection.
     */
    private long m_lVideoChMsk;
    private long m_lAudioChMsk;
    private Timer m_timer;
    private TimerTask m_timerTask;

    ThreadAudioCapture m_ThreadAudioCapture = null;
    /**
     * Keeps the progress dialog from being shown twice. Case 6 only builds and shows the dialog
     * when this is false.
     */
    private boolean m_bShowProgress;

    private boolean m_bLongClick = false;

    /**
     * Static, so only one live session can exist at a time. Every teardown path sets it to null
     * before calling finish().
     */
    public static ManagerNetwork m_ManagerNetwork;
    /**
     * Used as the Context for dialogs, the database and permission requests, and as the audio
     * capture listener.
     */
    public static DvrLive m_dvrLive;

    private boolean m_bHWDecodeing = false;

    private int m_OrientationPortait = 0;

    /**
     * Reset to null each time a new capture thread is created, so data encoded earlier is not sent
     * with the new stream.
     */
    private byte[] m_abtEncAudio;

    private boolean m_isInitScr = false;

    // ## Message handling
    Handler m_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Cleared on every message, so the error handler can show its message again after any
            // normal message has arrived.
            m_isToast = false;

            switch(msg.what)
            {
                case 12:	// refresh channel display
                {
                    getDisplayCh();
                }
                break;

                case 10:	// connection result
                {
                    // arg1 == 1 means the connection succeeded. Any other value tears down the
                    // timer, video, network and mic, then finishes.
                    if(1 == msg.arg1)
                    {
                        if(null != m_DlgProgress)
                        {
                            // The dialog is hidden by a posted message, not dismissed directly, so
                            // it goes through case 6 and m_bShowProgress stays consistent.
                            Message hMessage = Message.obtain(m_handler, 6, 0, 0);
                            m_handler.sendMessage(hMessage);
                        }
                        if(null != m_BitmapView)
                            m_BitmapView.reqClear();

                        // reconnect
                        if(1 == msg.arg2)
                        {
                            if (m_ManagerNetwork != null && m_dispVideoThrd != null && m_BitmapView != null)
                            {
                                String addrMac = m_ManagerNetwork.getAddressMac();

                                // The DVR may report a different MAC after a reconnect. The stored
                                // record for m_idx is updated so it matches. The MAC is passed as
                                // a bound argument, while m_idx is joined into the SQL text.
                                if (0 != addrMac.compareTo(m_addrMac))
                                {
                                    m_addrMac = addrMac;
                                    ManagerDataBase dbDvrDetail = new ManagerDataBase(DvrLive.m_dvrLive);
                                    SQLiteDatabase db = dbDvrDetail.getWritableDatabase();
                                    String strSql;
                                    strSql = "dvr_addrMac = ?";
                                    String strUpdateQuery = "UPDATE " + "dvr_db" + " SET " + strSql + " WHERE idx=" + m_idx + ";";

                                    db.execSQL(strUpdateQuery, new Object[]{m_addrMac});

                                    db.close();
                                    dbDvrDetail.close();


                                }

                                m_ManagerNetwork.reqAudioCh(1,m_lAudioChMsk);
                                m_ManagerNetwork.reqVideoCh(1,m_lVideoChMsk);


                                // The channel count can change across a reconnect, so the quad
                                // limit is reset before the layout is reapplied at the end of this
                                // case.
                                m_objQuad.setMaxCh(m_ManagerNetwork.getChCnt());

                                if(true == ManagerNetwork.IsIPCamera(m_series))
                                {
                                    // IP cameras show the progress dialog again after a reconnect.
                                    Message hMessage = Message.obtain(m_handler, 6, 1, 0);
                                    m_handler.sendMessage(hMessage);
                                }

                                m_BitmapView.onResume();

                                m_ManagerNetwork.connect_Audio();
                            }
                        }
                        // First connect
                        else
                        {
                            if (m_ManagerNetwork != null && m_dispVideoThrd != null && m_BitmapView != null)
                            {
                                m_ManagerNetwork.connect_Audio();

                                m_BitmapView.onResume();
                            }
                        }

                        setQuadMode(m_QuadMode, m_QuadPage);
                        updateCtrlBtn(true);

                        getDisplaySize();
                        getDisplayCh();
                    }
                    else
                    {
                        // Teardown order: stop the timer first, then the display thread, then the
                        // network, then audio capture. This way nothing keeps feeding the display
                        // after the network is gone.
                        if(m_timer != null)
                        {
                            m_timer.cancel();
                            m_timer = null;
                        }

                        if(m_timerTask != null)
                        {
                            m_timerTask.cancel();
                            m_timerTask = null;
                        }

                        if(null != m_dispVideoThrd)
                        {
                            m_dispVideoThrd.reqQuit();
                            m_dispVideoThrd = null;
                        }

                        Log.d(TAG,"m_objMainThrd finish : RunVideoLive");

                        if (null != m_ManagerNetwork)
                        {
                            m_ManagerNetwork.reqQuit();
                            m_ManagerNetwork = null;
                        }

                        if(null != m_ThreadAudioCapture)
                        {
                            m_ThreadAudioCapture.close();
                            m_ThreadAudioCapture = null;
                        }
                        SetMic(false);


                        if(null != m_DlgProgress)
                        {
						    /* 윈도우 해제 */
                            m_bShowProgress = false;
                            m_DlgProgress.dismiss();
                            m_DlgProgress = null;
                        }



                        finish();
                    }
                }
                break;
                case 11:	// two-way audio request result
                {
                    // arg1 is 0 when the DVR refused two-way audio, 1 when it granted it, and any
                    // other value when audio should stop. Refusal and stop both release the
                    // capture thread and turn the mic button off.
                    if(msg.arg1 == 0)
                    {
                        if(null != m_ThreadAudioCapture)
                        {
                            m_ThreadAudioCapture.close();
                            m_ThreadAudioCapture = null;
                        }
                        SetMic(false);
                        AlertDialog.Builder dialog = new AlertDialog.Builder(DvrLive.this);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                        dialog.setMessage(R.string.twowayaudio_error);
                        dialog.show();
                    }
                    else if(msg.arg1==1)
                    {
                        if(null==m_ThreadAudioCapture)
                        {
                            m_abtEncAudio = null;
                            m_ThreadAudioCapture = new ThreadAudioCapture();
                            m_ThreadAudioCapture.setOnAudioCaptureListener(m_dvrLive);

                            // capture buffer size depends on the DVR series
                            switch (m_series)
                            {
                                case 5:
                                case 6:
                                case 7:
                                    m_ThreadAudioCapture.setAudioFormat(8000,16,2,640);
                                    break;
                                case 8:
                                    m_ThreadAudioCapture.setAudioFormat(8000,16,2,msg.arg2);
                                    break;
                                case 9:
                                case 11:
                                case 12:
                                case 13:
                                    m_ThreadAudioCapture.setAudioFormat(8000,16,2,5*512);
                                    break;
                                case 17:
                                    m_ThreadAudioCapture.setAudioFormat(8000,16,2,1024);
                                    m_ThreadAudioCapture.setAudioFormat(8000,16,2,1024);
                                    break;
                                default:
                                    break;
                            }

                            // Without RECORD_AUDIO the thread is created but not started here. It
                            // waits for the result of the permission request with code 1. Both
                            // branches make the same request.
                            if (ContextCompat.checkSelfPermission(m_dvrLive, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                            {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(m_dvrLive, Manifest.permission.RECORD_AUDIO))
                                {
                                    ActivityCompat.requestPermissions(m_dvrLive,new String[]{Manifest.permission.RECORD_AUDIO},1);
                                }
                                else
                                {
                                    ActivityCompat.requestPermissions(m_dvrLive,new String[]{Manifest.permission.RECORD_AUDIO},1);
                                }
                            }
                            else
                            {
                                m_ThreadAudioCapture.start();
                            }
                        }
                        // The mic button is shown as on even while the permission request is still
                        // pending.
                        SetMic(true);
                    }
                    else
                    {
                        if(null != m_ThreadAudioCapture)
                        {
                            m_ThreadAudioCapture.close();
                            m_ThreadAudioCapture = null;
                        }
                        SetMic(false);
                    }
                }
                break;
                case 15:	// alarm state change
                {
                    // The buttons are only redrawn when the alarm mask changes.
                    if(m_iAlarmStatus!=msg.arg2)
                    {
                        m_iAlarmStatus= msg.arg2;
                        if(0< m_iAlarmStatus)
                        {
                            m_btnAlarm.setSelected(true);
                            m_btnAlarm.setImageResource(R.drawable.btn_alarm_push);
                        }
                        else
                        {
                            m_btnAlarm.setSelected(false);
                            m_btnAlarm.setImageResource(R.drawable.btn_alarm);
                        }

                        // Per-input alarm buttons exist only for series 8 with more than one alarm
                        // input. Only the lower 8 bits of the mask are shown.
                        if((null!=m_ManagerNetwork)
                                &&(m_series==8)
                                &&(1<m_ManagerNetwork.getAlarmCount())
                                &&(null!=m_DlgAlarm))
                        {
                            for(int i=0;i<8;i++)
                            {
                                // This relies on the pop_btnAlarm IDs and the btn_input drawables
                                // being numbered one after another in resource order.
                                ImageButton btn= (ImageButton)m_DlgAlarm.findViewById(R.id.pop_btnAlarm1+i);
                                if(0<(m_iAlarmStatus&(0x01<<i)))
                                {
                                    btn.setSelected(true);
                                    btn.setImageResource(R.drawable.btn_input1_alarm+i);
                                }
                                else
                                {
                                    btn.setSelected(false);
                                    btn.setImageResource(R.drawable.btn_input1+i);
                                }
                            }
                        }
                    }
                }
                break;

                case 4:						// sub-menu switch

                    // arg1 picks the menu (0 bottom, 2 PTZ, 3 search). arg2 == 1 shows it and any
                    // other value hides it.
                    switch(msg.arg1)							// Branching of sub-menu decisions
                {
                    case 0:
					/* Bottom menu (Quad, PTZ, Preset, Audio, Mic, Alarm) */
                        if(1==msg.arg2)
                        {
                            showMenuControl(true);
                        }
                        else
                        {
                            showMenuControl(false);
                        }
                        break;

                    case 2:
					/* PTZ menu (FCS Plus, FCS Min, Zoom Plus, Zoom Min) */
                        if(1==msg.arg2)
                        {
                            showPtzControl(true);
                        }
                        else
                        {
                            showPtzControl(false);
                        }

                        break;

                    case 3:
					/* Search mode menu (Speed +, Play, Stop, Backward, Speed-) */
                        if(1==msg.arg2)
                        {
                            showSearchControl(true);
                        }
                        else
                        {
                            showSearchControl(false);
                        }
                        break;

                    default:
                        break;
                }
                    break;

                case 6:		// show / hide progress dialog
                {
                    // arg1 == 1 shows the dialog and any other value hides it and drops it. A new
                    // dialog is built the next time it is shown.
                    if(1 == msg.arg1)
                    {
                        if(m_bShowProgress == false)
                        {
                            m_bShowProgress = true;

                            if(null == m_DlgProgress)
                            {
                                String strCancel = getString(R.string.dialog_cancel);

                                m_DlgProgress = new ProgressDialog(m_dvrLive);
                                m_DlgProgress.setIndeterminate(false);           // progress bar를 확정치로 할지 불확정치로 할지 설정
                                // The dialog cannot be cancelled with Back. The only way out is
                                // the Cancel button, which also exits the video.
                                m_DlgProgress.setCancelable(false);
                                m_DlgProgress.setButton(DialogInterface.BUTTON_NEUTRAL, strCancel, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        if(null != m_DlgProgress)
                                            m_DlgProgress.dismiss();
                                        m_DlgProgress = null;
                                        ExitVideo();
                                    }
                                });
                            }

                            String strTitle = getString(R.string.search_title_srcloading);
                            m_DlgProgress.setTitle(strTitle);

                            String strMsg = getString(R.string.search_msg_srcloading);
                            m_DlgProgress.setMessage(strMsg);

                            m_DlgProgress.show();

                        }
                    }
                    else
                    {
                        m_bShowProgress = false;
                        if(null != m_DlgProgress)
                        {
                            m_DlgProgress.dismiss();
                            m_DlgProgress = null;
                        }
                    }
                }
                break;

                case 2:		// display size changed
                {
                    getDisplaySize();
                    getDisplayCh();

                }
                break;

                case 3:		// layout for the current orientation
                {
                    LinearLayout llChInfo = (LinearLayout) findViewById(R.id.chInfo);
                    LinearLayout llDummyTop = (LinearLayout) findViewById(R.id.llDummyTop);
                    LinearLayout llDummyBottom = (LinearLayout) findViewById(R.id.llDummyBottom);
                    ViewGroup.LayoutParams params = ((FrameLayout) findViewById(R.id.frame_time_info)).getLayoutParams();

                    // A value of 0 means portrait: menus and channel info are shown and the time
                    // frame is 120 high. Otherwise the time frame is 170 high and the extra rows
                    // are hidden.
                    if(0 == m_OrientationPortait)
                    {
                        showMenuControl(true);
                        llDummyTop.setVisibility(View.VISIBLE);
                        llDummyBottom.setVisibility(View.VISIBLE);
                        llChInfo.setVisibility(View.VISIBLE);
                        params.height = 120;
                    }
                    else
                    {
                        showMenuControl(false);
                        llDummyTop.setVisibility(View.GONE);
                        llDummyBottom.setVisibility(View.GONE);
                        llChInfo.setVisibility(View.GONE);
                        params.height = 170;
                    }

                    // The size is measured again after the visibility changes, so the channel
                    // layout fits the new video area.
                    getDisplaySize();
                    getDisplayCh();
                }
                break;

                case 5:		// time display update
                {
                    m_txtTime.setText((String) msg.obj);

                    if(2 == m_iConnectMode)
                        getPlaySpeed();

                    // The first time update after a successful load closes the loading dialog.
                    if(null != m_DlgProgress && m_bShowProgress)
                    {
                        Message hMessage = Message.obtain(m_handler, 6, 0, 0);
                        m_handler.sendMessage(hMessage);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };//----//

    // 에러메시지 핸들러 -------------------------------------
    Handler m_handler_err = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Any error first closes the loading dialog.
            if(null != m_DlgProgress)
            {
                Message hMessage = Message.obtain(m_handler, 6, 0, 0);
                m_handler.sendMessage(hMessage);
            }

            // m_isToast stops the same failure from being reported twice. It is set only after a
            // finishing error and cleared by the next m_handler message.
            if(false == m_isToast)
            {
                String strMsg = "";
                boolean isFinish = false;
                // Codes 121, 122 and 104 keep the activity open. Every other code, including an
                // unknown code with an empty message, ends the session.
                switch(msg.arg1)
                {
                    case 0:
                        strMsg = getString(R.string.warn_not_connect_dvr);
                        isFinish = true;
                        break;
                    case 1:
                        strMsg = getString(R.string.warn_unknown_user);
                        isFinish = true;
                        break;

                    case 2:
                        strMsg = getString(R.string.warn_password_mistake);
                        isFinish = true;
                        break;

                    case 3:
                        strMsg = getString(R.string.warn_protocol_version_mismatch);
                        isFinish = true;
                        break;

                    case 4:
                        strMsg = getString(R.string.warn_no_more_connection_allowed);
                        isFinish = true;
                        break;

                    case 5:
                        strMsg = getString(R.string.warn_unknown_error);
                        isFinish = true;
                        break;

                    case 6:

                        strMsg = getString(R.string.warn_no_video_data);
                        isFinish = true;
                        break;

                    case 7:
                        strMsg = getString(R.string.warn_no_video_channel);
                        isFinish = true;
                        break;

                    case 8:
                        strMsg = getString(R.string.warn_unknown_error);
                        isFinish = true;
                        break;

                    case 9:
                        strMsg = getString(R.string.warn_unknown_error);
                        isFinish = true;
                        break;

                    case 121:
                        strMsg = getString(R.string.not_authority);
                        Log.d(TAG, strMsg);
                        isFinish = false;
                        break;
                    case 122:
                        strMsg = getString(R.string.nomore_data);
                        Log.d(TAG, strMsg);
                        isFinish = false;
                        break;
                    case 100:
                        strMsg = getString(R.string.warn_idpassword_mistake);
                        isFinish = true;
                        break;
                    case 101:
                        strMsg = getString(R.string.warn_unknown_error);
                        isFinish = true;
                        break;
                    case 102:
                        strMsg = getString(R.string.warn_unknown_error);
                        isFinish = true;
                        break;
                    case 103:
                        strMsg = getString(R.string.warn_server_disconnect_to_dvr);
                        isFinish = true;
                        break;
                    case 104:
                        strMsg = getString(R.string.warn_playback_info_timeout);
                        Log.d(TAG, strMsg);
                        isFinish = false;

                        // A playback info timeout falls back to live view. The button titles are
                        // restored first.
                        m_btnDvrList.setText(R.string.main_title_dvrlist);
                        m_btnSearch.setText(R.string.title_activity_search);
                        stopVideo();
                        startLive();
                        break;
                    case 105:
                        strMsg = getString(R.string.warn_unknown_error);
                        Log.d(TAG, strMsg);
                        isFinish = true;
                        break;
                    case 106:
                        strMsg = getString(R.string.warn_not_connect_dvr);
                        Log.d(TAG, strMsg);
                        isFinish = true;
                        break;
                    case 107:
                        strMsg = getString(R.string.warn_not_connect_dvr);
                        Log.d(TAG, strMsg);
                        isFinish = true;
                        break;
                    case 120:
                        if (msg.arg2 == 0) {
                            strMsg = "STREAM SIZE ERROR";
                            Log.d(TAG, strMsg);
                        } else {
                            strMsg = "STREAM OFFSET ERROR";
                            Log.d(TAG, strMsg);
                        }
                        isFinish = true;
                        break;
                    default:
                        strMsg = "";
                        isFinish = true;
                        break;
                }

                // The message is shown before teardown, so it is already queued when finish()
                // closes the activity.
                showMsg(strMsg);

                if (true == isFinish)
                {
                    if (null != m_ThreadAudioCapture)
                    {
                        m_ThreadAudioCapture.close();
                        m_ThreadAudioCapture = null;
                    }
                    // This asks the DVR to stop two-way audio after the local capture thread has
                    // already been closed.
                    RequestMic(false);
                    if (null != m_dispVideoThrd)
                    {
                        m_dispVideoThrd.reqQuit();
                        m_dispVideoThrd = null;
                    }

                    if (null != m_ManagerNetwork)
                    {
                        Log.d(TAG, "m_objMainThrd finish : err message");
                        m_ManagerNetwork.reqQuit();
                        m_ManagerNetwork = null;
                    }


                    if (null != m_DlgProgress)
                    {
                        /* 윈도우 해제 */
                        m_bShowProgress = false;
                        m_DlgProgress.dismiss();
                        m_DlgProgress = null;
                    }


                    finish();


                    m_isToast = true;
                }
            }
        }
    };//----//
}
