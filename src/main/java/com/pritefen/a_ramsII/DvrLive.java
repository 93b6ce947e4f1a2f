/*
 * Shows live or recorded video from one DVR, chosen by a dvr_db row, using ManagerNetwork for the
 * connection and the StreamDec native module for GL drawing. onCreate builds the views and reads
 * the row. The first global layout pass measures the screen and calls startLive. runVideo then
 * creates the network manager and a ThreadDispVideo, whose loop pops decoded streams and asks
 * BitmapView to render a frame. Connection results, status changes and 200 ms timer ticks reach
 * the UI thread as messages on m_handler, and error codes arrive on m_handler_err. The inner
 * ChView draws channel names, no-signal labels and PTZ guides over the video, and turns touches
 * into PTZ commands, pinch zoom, page swipes and channel selection. m_iConnectMode, m_QuadMode,
 * m_QuadPage and the channel masks are shared across these paths and threads, and m_ManagerNetwork
 * is static.
 */
package com.pritefen.a_ramsII;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * DvrLive - main live screen.
 * 라이브
 *
 * Functions: Include Display realtime video
 *
 * Live and playback view of one DVR. UI state changes arrive as messages on m_handler; errors
 * arrive on m_handler_err, and most of them close the connection and finish the activity.
 *
 * Live or search playback screen for one DVR. m_iConnectMode picks the path: 1 runs live video, 2
 * runs search playback, 0 means nothing is running and is reset to 0 in ExitVideo.
 *
 * Live view activity whose display thread pulls decoded streams and triggers GL redraws through
 * BitmapView.
 */
public class DvrLive extends Activity implements View.OnClickListener, View.OnLongClickListener, ThreadAudioCapture.OnAudioCaptureListener {
	/////////// Definition ///////////

	// ## name of TAG
	private final String TAG = "DvrLive";

	/**
	 * Size in bytes of the buffer that onCaptureAudo allocates for encoded mic audio. Each capture
	 * block is encoded into it from offset 0, so the buffer holds only one block at a time.
	 */
	final static int AUDIOBUFSIZE = 65536;

	/**
	 * Request code passed to requestPermissions for the microphone. onRequestPermissionsResult
	 * matches on it before it starts the pending capture thread.
	 */
	static final int RECORD_AUDIO_CODE = 1;

	/**
	 * Message codes handled by m_handler alongside the ManagerNetwork NETMSG codes. Both sets are
	 * case labels in the same switch, so a value shared with a NETMSG code would not compile.
	 */
	public static final int DVRMSG_VIEW_BUILD = 2;
	public static final int DVRMSG_ORIENTATION = 3;
	public static final int DVRMSG_ANI_MENU = 4;
	public static final int DVRMSG_TIME = 5;
	public static final int DVRMSG_PROGRESS = 6;

	/**
	 * Selectors for updatePlayBtnState. Each picks the playback button images and sets m_playDir;
	 * none of them carries a speed value.
	 */
	private final int PLAYMODE_FOWARD = 0;
	private final int PLAYMODE_BACKWARD = 1;
	private final int PLAYMODE_PAUSE = 2;
	private final int PLAYMODE_FAST_FF = 3;		// >xN
	private final int PLAYMODE_FAST_REW = 4;		//  x N<

	/**
	 * Milliseconds the control menu stays up with no touch before the 200 ms timer task hides it.
	 * Clicks and cell touches move m_showMenuTime forward, which restarts the count.
	 */
	public static final int SCREEN_TOUCH_TIMEOUT = 5000;	// Menu자동숨김 Timeout

	private static final int MENU_GONE = (0x00000000);
	private static final int MENU_VISIBLE = (0x00000001);
	private static final int MENU_BOTTOM_INFO = (0x00000001);
	private static final int MENU_MAIN = (0x00000000);
	private static final int MENU_PTZ = (0x00000002);
	private static final int MENU_SEARCH = (0x00000003);

	// Event List
	private static final int EVT_RIGHT = (0x0000000a);
	/**
	 * Ids handed to setPtzEvent. Its touch listener switches on them to pick a zoom or focus
	 * command or a dialog button. On release it sends the PTZ stop command for every id, whether
	 * or not the id is listed.
	 */
	private static final int EVT_LEFT = (0x00000009);
	private static final int EVT_UP = (0x0000000b);
	private static final int EVT_DOWN = (0x0000000c);
	private static final int EVT_ZOOM_UP = (0x0000000d);
	private static final int EVT_ZOOM_DOWN = (0x0000000e);
	private static final int EVT_FOCUS_UP = (0x0000000f);
	private static final int EVT_FOCUS_DOWN = (0x00000010);

	// Controllable
	private static final int EVT_CONTROL = (0x00000014);

	// Preset
	private static final int EVT_PRESET_1 = (0x00000015);
	/**
	 * Preset ids run from 0x15 to 0x24 in step with the preset number, and showDialogPreset passes
	 * each one to setPtzEvent by name.
	 */
	private static final int EVT_PRESET_2 = (0x00000016);
	private static final int EVT_PRESET_3 = (0x00000017);
	private static final int EVT_PRESET_4 = (0x00000018);
	private static final int EVT_PRESET_5 = (0x00000019);
	private static final int EVT_PRESET_6 = (0x0000001a);
	private static final int EVT_PRESET_7 = (0x0000001b);
	private static final int EVT_PRESET_8 = (0x0000001c);
	private static final int EVT_PRESET_9 = (0x0000001d);
	private static final int EVT_PRESET_10 = (0x0000001e);
	private static final int EVT_PRESET_11 = (0x0000001f);
	private static final int EVT_PRESET_12 = (0x00000020);
	private static final int EVT_PRESET_13 = (0x00000021);
	private static final int EVT_PRESET_14 = (0x00000022);
	private static final int EVT_PRESET_15 = (0x00000023);
	private static final int EVT_PRESET_16 = (0x00000024);

	/**
	 * showDialogAlarm passes EVT_ALARM_1 + i for i from 0 to 7, so these eight values must stay
	 * consecutive. For example, i = 3 gives 0x28, which is EVT_ALARM_4.
	 */
	private static final int EVT_ALARM_1 = (0x00000025);
	private static final int EVT_ALARM_2 = (0x00000026);
	private static final int EVT_ALARM_3 = (0x00000027);
	private static final int EVT_ALARM_4 = (0x00000028);
	private static final int EVT_ALARM_5 = (0x00000029);
	private static final int EVT_ALARM_6 = (0x0000002a);
	private static final int EVT_ALARM_7 = (0x0000002b);
	private static final int EVT_ALARM_8 = (0x0000002c);

	private static final int CTRLMODE_NONE = 0;		// 일반모드
	private static final int CTRLMODE_PTZ = 1;		// PTZ모드(화면을 단일채널로 보여주는 모드)
	private static final int CTRLMODE_SEARCH = 2;	// Search모드(화면은 Quad화면, Search만 해당)

	/**
	 * Request code for the SrcCalDialog search calendar. onActivityResult reads the chosen date
	 * only when the result carries this code together with RESULT_OK.
	 */
	private static final int INTENT_RESULT_ID = 24;

	/**
	 * Values of m_playDir. setQuadMode and setQuadPageBtn compare only against PLAY_DIR_FORWARD,
	 * so any other value is handled as reverse.
	 */
	private static final int PLAY_DIR_REVERSE = 0;
	private static final int PLAY_DIR_FORWARD = 1;

	/////////// Variable ///////////

	/*
	 * static값
	 * class variable
	 */
	public static DvrLive m_dvrLive;					// LIVE | SRC form object
	/**
	 * These static fields outlive any one Activity instance. A reference left here after the
	 * activity is destroyed still points at the old instance.
	 * Static, so only one live session can exist at a time. Every teardown path sets it to null
	 * before calling finish().
	 */
	public static ManagerNetwork m_ManagerNetwork;			// Network Module

	//----------------------------------------
	// public variable
	//----------------------------------------
	public boolean m_isShowCtrlMenu;			// Control Menu State

	//----------------------------------------
	// class variable and option
	//----------------------------------------
	/*
	 * 넘어온 값
	 */
	private String m_addr;
	/**
	 * Connection fields loaded from the dvr_db row in onCreate. A null column is replaced with an
	 * empty string, so later string calls on these fields never see null. m_addrMac is rewritten
	 * when a reconnect reports a different MAC.
	 */
	private String m_addrMac;
	private String m_name;
	private String m_port;
	private String m_porthttp;
	protected String m_strUserId;
	protected String m_strUserPw;
	/**
	 * Row key of the DVR in dvr_db, taken from the intent. It is parsed with Integer.valueOf for
	 * the ManagerNetwork constructor and also concatenated into the UPDATE statement on reconnect.
	 */
	private String m_idx;
	/**
	 * DVR series number from the intent's dvr_type extra. Several switches key on it: capture
	 * buffer size, mic encoding and playback commands. ManagerNetwork helpers also map it to the
	 * buttons offered and to IP-camera handling.
	 */
	private int m_series;
	private int m_strmMode;			// 녹화영상재생 모드

	/*
	 * 디스플레이/채널뷰 영역
	 */


	public StreamDec m_ManagerJNI;			// JNI Display Module
	/**
	 * GL surface that draws the video. onCreate creates it and adds it to LinearScreen, and
	 * onDestroy sets it to null, which is why most callers check it before RequestUpdate.
	 */
	private BitmapView m_BitmapView;		// JNI Display Output Object
	private LinearLayout m_llLinearScreen;	// 화면 전체영역
	private LinearLayout m_llLinearChView;	// 채널뷰 레이아웃
	private LinearLayout m_llLinearDummyBottom;
	private LinearLayout m_llLinearDummyTop;
	private ChView m_ViewCH;				// Channel View Button

	/**
	 * Number of cells on one page in the current split mode, set by getDisplayCh. Cell i on page p
	 * shows channel m_chVwCnt * p + i; for example, with 4 cells on page 2, cell 1 shows channel
	 * 9.
	 */
	private int m_chVwCnt;						// 채널뷰 갯수
	private float m_chTextSize;					// ChView 폰트사이즈
	//----------------------------------------
	// layout 사이즈 변수
	//----------------------------------------
	private int m_llChInfoSize;					// ChView LL 레이아웃 사이즈
	/**
	 * Heights in pixels, measured once on the first global layout. In portrait, getDisplaySize
	 * subtracts the top and bottom bar heights from the screen height to get the video height.
	 */
	private int m_llBottomInfoSize;				// ChView BottomInfo LL 레이아웃 사이즈
	private int m_llTopInfoSize;						// LL 레이아웃 사이즈
	private int m_llTimeInfoSize;						// LL 레이아웃 사이즈

	/**
	 * CH name and rect
	 */
	private String m_achVwName[];		// 채널 네임
	/**
	 * The rectangles are indexed by cell on the page (0 to m_chVwCnt-1), while m_achVwName and
	 * m_achVwNoSignal are indexed by channel. pointToPtzCommand and the PTZ guides read only the
	 * first rectangle, the single view.
	 */
	private Rect m_achVwNamePos[];		// 채널이름 출력영역좌표
	private boolean m_achVwNoSignal[];			// 신호가 전송되지 않은 채널
	private Rect m_achVwNoSignalPos[];	// 무신호 표시영역 좌표

	/**
	 * Display loop thread. RunVideoLive and RunVideoSearch create it only when it is null. It is
	 * stopped with reqQuit, which waits up to about 5 s for the loop to exit.
	 */
	private ThreadDispVideo m_dispVideoThrd;	// 비디오 디플레이 쓰레드

	private int m_iUserPermission;				// LIVE 카메라 권한

	/**
	 * A long holds 64 bit flags, so a mask can mark at most 64 channels.
	 * Channel masks sent again with reqVideoCh and reqAudioCh on reconnect, so the DVR restores
	 * the same channel selection.
	 */
	private long m_lVideoChMsk;					// LIVE 비디오 사용가능 채널
	/**
	 * Bit i selects channel i. startLive sets video to 0xffff (channels 0 to 15) and audio to
	 * none, and setQuadMode then replaces both with the bits of the page being shown.
	 */
	private long m_lAudioChMsk;					// LIVE 오디오 사용가능 채널
	/**
	 * Copy of ManagerNetwork.getVideoSigMsk taken on each getDisplayCh call.
	 */
	private long m_lVideoSignal;					// LIVE 비디오 스트림 연결상태
	/**
	 * encoded mic. audio buffer and its length
	 */
	private int m_iEncAudio;							// LIVE 오디오 인코딩 타입
	/**
	 * Allocated on the first capture callback, and reset to null when NETMSG_TWOWAYAUDIO creates a
	 * new capture thread. As a result Adpcm.Init runs again at the start of each mic session.
	 */
	private byte[] m_abtEncAudio;

	// Screen Info
	private int m_width;
	private int m_height;
	/**
	 * m_width and m_height are the video area set by getDisplaySize, and the half values are those
	 * shifted right by one; for example, 1080 wide gives 540.
	 */
	private int m_half_width;
	private int m_half_height;
	/**
	 * Size of LinearScreenMain measured on the first layout. In landscape the pair is stored
	 * swapped and getDisplaySize swaps it back. After a rotation, the same two numbers therefore
	 * still give the rotated width and height without a new measurement.
	 */
	private int m_scrWidth;
	private int m_scrHeight;

	// timer
	private Timer m_timer;
	private TimerTask m_timerTask;                          // 메시지보내는 Task

	// Time Info
	private int m_srcTimeYear;
	/**
	 * Search start time returned by SrcCalDialog. RunVideoSearch passes these to setSearchTime,
	 * and a cancelled calendar sets them all to 0.
	 */
	private int m_srcTimeMonth;
	private int m_srcTimeDay;
	private int m_srcTimeHour;
	private int m_srcTimeMin;

	// 재생속도 관리/플레이 타입/방향 관리
	private int m_playDir;										// 역재생/정재생
	private int m_playSpeed;									// 재생속도
	/**
	 * Read once when the activity object is built, and used in onCreate to decide whether
	 * m_sdCardPath is set. A card mounted later does not change it.
	 */
	private String m_ess = Environment.getExternalStorageState();		// SD-Card status

	// Progress Bar
	private boolean m_bShowProgress;
	// ## progress window
	private ProgressDialog m_DlgProgress;
	private int m_progress;

	// Control Mode
	private boolean m_isControlMode;					// 리모컨모드 여부
	/**
	 * Zero means no menu timeout is running. A nonzero value is the time the menu was shown or
	 * last touched, and the timer hides the menu SCREEN_TOUCH_TIMEOUT after it.
	 */
	private long m_showMenuTime;						// 제어메뉴 보여지는 시간
	/**
	 * Set by ChView on a single tap that did not swipe. The timer task toggles the menu once 300
	 * ms have passed and clears it. A second tap inside that window is handled as a double tap and
	 * also clears it.
	 */
	private long m_touchUpTime;							// Touch Up 시간
	/**
	 * Position of the last ACTION_DOWN in a cell. ACTION_UP compares x with it to detect a swipe
	 * of more than 200 px. Both are set to 0 when a pinch ends, which the pan code takes as
	 * "restart from here".
	 */
	private float m_fGridTouchX;							// Touch Up 시 위치 X
	private float m_fGridTouchY;							// Touch Up 시 위치 Y

	// PTZ관련
	private int m_iPTZCommand = ManagerNetwork.PTZCMD_STOP_REQ;
	/**
	 * Current PTZ direction and speed, 0 to 4. pointToPtzCommand updates both and returns true
	 * only on a change, so a drag resends a command only when it differs. ACTION_UP resets them to
	 * stop and speed 0.
	 */
	private int m_iPTZSpeed;									// PTZ Speed

	/**
	 * Last touch point in PTZ mode. onDraw places the direction arrow just above and to the left
	 * of it.
	 */
	private Point m_ptPTZCursor;

	/**
	 * Arrow bitmaps decoded in onCreate. onDraw sizes the destination rectangle from the left
	 * arrow's dimensions for all four directions.
	 */
	private Bitmap m_PTZIcon_Up;
	private Bitmap m_PTZIcon_Down;
	private Bitmap m_PTZIcon_Left;
	private Bitmap m_PTZIcon_Right;

	// Alarm 관련
	private Dialog m_DlgAlarm;
	/**
	 * Non-null exactly while the matching dialog is open. showDialogAlarm and showDialogPreset
	 * create, dismiss and null them, and onClick uses null to decide whether to open or close.
	 */
	private Dialog m_DlgPreset;

	// Audio관련
	private Adpcm m_ADPCMCodec;
	/**
	 * Set false in onCreate and onActivityResult. onRestart restarts video only when this is true.
	 */
	private boolean m_isResume;							// 화면전환을 위한 Resume상태
	private int m_iConnectMode;							// 연결모드
	/**
	 * Bit i set means alarm output i is on, as reported in arg2 of NETMSG_STATUS_RELAY.
	 * setAlarmCmd reads the bit to request the opposite state.
	 */
	private int m_iAlarmStatus;
	/**
	 * Set by onLongClick so that the release after a long press on a preset button does not also
	 * recall the preset. setPresetCmd clears it on its next call.
	 */
	private boolean m_bLongClick;


	//Audio Capture
	ThreadAudioCapture m_ThreadAudioCapture;

	/*
	 * Layout영역정의
	 */
	private LinearLayout m_llPtzCtrlBg;				// 화면 중간부분 배경 레이아웃(디스플레이영역 등)

	// Button
	private ImageButton m_btnQuad;
	private ImageButton m_btnPtz;
	private ImageButton m_btnPreset;
	private ImageButton m_btnAudio;
	private ImageButton m_btnMic;
	private ImageButton m_btnAlarm;
	// ## button selected???
	private boolean m_isBtnPtzSel;				// PTZ버튼 선택여부
	private boolean m_isBtnPrstSel;				// 메모리 프리셋 선택여부
	private boolean m_isBtnAudioSel;				// 오디오 버튼 선택여부

	private ImageButton m_btnSrcPlay;
	private ImageButton m_btnSrcStop;
	private ImageButton m_btnSrcForFast;
	private ImageButton m_btnSrcBackFast;
	private ImageButton m_btnSrcBack;

	private ImageButton m_btnPtzFcsMin;
	private ImageButton m_btnPtzFcsPlus;
	private ImageButton m_btnPtzZoomMin;
	private ImageButton m_btnPtzZoomPlus;

	// Search Mode
	private Button m_btnSearch;
	private Button m_btnDvrList;
	private Button m_btnDvrFirst;
	private Button m_btnDvrLast;
	// ## RTC time display
	private TextView m_txtTime;

	///////// 화면구성 및 PINCH 기능 관련 변수 및 UI
	// Quad
	public int m_QuadMode = DvrQuad.QUAD_MODE_NONE; 			// default quad mode

	/**
	 * m_QuadMode_old holds the mode that was active before the last real mode change; a double tap
	 * in single view uses it to go back to the split view. m_QuadPage is the page within the
	 * current mode, which in single view is the channel number.
	 */
	private int
			m_QuadMode_old = DvrQuad.QUAD_MODE_NONE, // Quad mode temporal storage
			m_QuadPage = 0,		// current page of quad monitoring
			m_QuadPage_old = 0;					// original page of quad monitoring

	// ## button table for channel select
	private Button[] m_aQuadBtnTbl = new Button[64];

	// Pinch Zoom
	// ## multi-touch for zoom-in/zoom-out
	private Point[] m_aptMultiTouchStart = new Point[2];		// Start position's information of two points of multi-touch
	private Point[] m_aptMultiTouchEnd = new Point[2];		// Last position's information of two points of multi-touch
	/**
	 * Set during a two-finger gesture so that the next single-pointer event is swallowed instead
	 * of being taken as a tap or swipe.
	 */
	private boolean m_bMultiTouch;

	private float m_ZoomMovePosX;							// 줌되었을 때 화면 이동 옵셋
	private float m_ZoomMovePosY;							// 줌되었을 때 화면 이동 옵셋
	/**
	 * Set when the second finger lifts and cleared by ReleaseMultiTouch 2 s later. While it is
	 * set, swipes do not change the page.
	 */
	private boolean m_bDisablePage;
	private float m_fZoomRateStart = 1;						// Zoom-in/out initial rate
	/**
	 * Zoom factor for the single view, kept between 1 and 3 by the pinch code. m_fZoomRateStart is
	 * the factor at the moment the second finger went down.
	 */
	private float m_fZoomRateCurr = 1;						// Zoom-in/out current rate

	// player
	private DvrQuad m_objQuad;							// 4분할 객체

	private boolean m_bHWDecodeing;						// HW Decoding 여부

	// 0: portrait, 1: landscape
	private int m_OrientationPortait;		// Orientation이 Portait일 경우

	// SDCARD
	private String m_sdCardPath;					// 저장경로
	/**
	 * True when external storage was mounted at creation. Only then is m_sdCardPath set; otherwise
	 * it stays null.
	 */
	private boolean m_isCheckSdCard;
	private boolean m_isToast;

	/**
	 * Passed through Integer.valueOf to ManagerNetwork, so the intent must supply it as a decimal
	 * string.
	 */
	private String m_strDeintlType;						// 디인터레이션 타입 스트링

	/**
	 * Guards the global layout listener so that measuring and startLive happen only once, on the
	 * first layout.
	 */
	private boolean m_isInitScr;

    // ## Message handling
    Handler m_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Each message here clears m_isToast, so after any regular message m_handler_err is
            // willing to show and act on the next error again.
            m_isToast = false;

            switch(msg.what)
            {
                // Reloads names and no-signal flags from ManagerNetwork and redraws ChView.
                case ManagerNetwork.NETMSG_STATUS_NOSIG:	// refresh channel display
                {
                    getDisplayCh();
                }
                break;

                case ManagerNetwork.NETMSG_DVRCONN:	// connection result
                {
                    // arg1 == 1 means the connection succeeded. Any other value tears down the
                    // timer, display thread, network manager and mic capture, then finishes the
                    // activity.
                    if(1 == msg.arg1)
                    {
                        if(null != m_DlgProgress)
                        {
                            // The progress dialog is closed through the same queue rather than
                            // here, so that the DVRMSG_PROGRESS case keeps m_bShowProgress in step
                            // with the dialog.
                            Message hMessage = Message.obtain(m_handler, DVRMSG_PROGRESS, 0, 0);
                            m_handler.sendMessage(hMessage);
                        }
                        if(null != m_BitmapView)
                            m_BitmapView.reqClear();

                        // reconnect
                        if(1 == msg.arg2)
                        {
                            // arg2 == 1 marks a reconnect. The stored MAC is updated if it
                            // changed, and the previous audio and video masks are sent again
                            // before audio is reconnected.
                            if (m_ManagerNetwork != null && m_dispVideoThrd != null && m_BitmapView != null)
                            {
                                String addrMac = m_ManagerNetwork.getAddressMac();

                                // The row for m_idx is rewritten only when the DVR now reports a
                                // different MAC than the one loaded in onCreate.
                                if (0 != addrMac.compareTo(m_addrMac))
                                {
                                    m_addrMac = addrMac;
                                    ManagerDataBase dbDvrDetail = new ManagerDataBase(DvrLive.m_dvrLive);
                                    SQLiteDatabase db = dbDvrDetail.getWritableDatabase();
                                    String strSql;
                                    strSql = "dvr_addrMac = ?";
                                    String strUpdateQuery = "UPDATE " + "dvr_db" + " SET " + strSql + " WHERE idx=" + m_idx + ";";

                                    // execSQL fills the ? in the SET clause with m_addrMac as a
                                    // bound argument; the idx value in the WHERE clause is part of
                                    // the SQL text.
                                    db.execSQL(strUpdateQuery, new Object[]{m_addrMac});

                                    db.close();
                                    dbDvrDetail.close();


                                }

                                // Sends mode 1 whatever m_iConnectMode is, restoring the selection
                                // made by the last setQuadMode.
                                m_ManagerNetwork.reqAudioCh(1,m_lAudioChMsk);
                                m_ManagerNetwork.reqVideoCh(1,m_lVideoChMsk);


                                // Updates the channel limit from the DVR's channel count before
                                // setQuadMode below rebuilds the page buttons.
                                m_objQuad.setMaxCh(m_ManagerNetwork.getChCnt());

                                // For IP camera series the progress dialog is shown again after a
                                // reconnect; the next DVRMSG_TIME closes it.
                                if(true == ManagerNetwork.IsIPCamera(m_series))
                                {
                                    Message hMessage = Message.obtain(m_handler, DVRMSG_PROGRESS, 1, 0);
                                    m_handler.sendMessage(hMessage);
                                }

                                // Resumes the GL surface, which ThreadDispVideo.reqQuit pauses.
                                m_BitmapView.onResume();

                                m_ManagerNetwork.connect_Audio();
                            }
                        }
                        // First connect
                        else
                        {
                            // On the first connection only audio and the GL surface are started.
                            // The channel masks go out from setQuadMode below.
                            if (m_ManagerNetwork != null && m_dispVideoThrd != null && m_BitmapView != null)
                            {
                                m_ManagerNetwork.connect_Audio();

                                m_BitmapView.onResume();
                            }
                        }

                        // Reapplies the current split and page. This clears the screen, recomputes
                        // the image size and sends the masks. The control buttons are then reset,
                        // and sizes and names recomputed.
                        setQuadMode(m_QuadMode, m_QuadPage);
                        updateCtrlBtn(true);

                        getDisplaySize();
                        getDisplayCh();
                    }
                    else
                    {
                        // On a failed connection the menu timer is cancelled first, so it stops
                        // posting to an activity that is about to finish.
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
                        // Only the mic button is reset here; no mic-off request goes out, because
                        // the network manager has just been released.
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
                case ManagerNetwork.NETMSG_TWOWAYAUDIO:	// two-way audio request result
                {
                    // arg1 0 is a refusal: capture is closed, the mic is reset and an error dialog
                    // is shown. 1 is acceptance: capture is started. Any other value just turns
                    // the mic off.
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
                            // A capture thread is created only when none exists, so a repeated
                            // acceptance does not start a second recorder. Its callbacks go to
                            // onCaptureAudo.
                            m_ThreadAudioCapture = new ThreadAudioCapture();
                            m_ThreadAudioCapture.setOnAudioCaptureListener(m_dvrLive);

                            // capture buffer size depends on the DVR series
                            switch (m_series)
                            {
                                // The last argument differs by series: 640 for 5 to 7, the
                                // DVR-supplied arg2 for 8, 5*512 = 2560 for 9 and 11 to 13, and
                                // 1024 for 17. Other series make no setAudioFormat call.
                                case 5:
                                case 6:
                                case 7:
                                    m_ThreadAudioCapture.setAudioFormat(8000,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT,640);
                                    break;
                                case 8:
                                    m_ThreadAudioCapture.setAudioFormat(8000,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT,msg.arg2);
                                    break;
                                case 9:
                                case 11:
                                case 12:
                                case 13:
                                    m_ThreadAudioCapture.setAudioFormat(8000,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT,5*512);
                                    break;
                                case 17:
                                    m_ThreadAudioCapture.setAudioFormat(8000,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT,1024);
                                    m_ThreadAudioCapture.setAudioFormat(8000,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT,1024);
                                    break;
                                default:
                                    break;
                            }

                            // Capture starts here only if RECORD_AUDIO is already granted;
                            // otherwise onRequestPermissionsResult starts it once the user allows.
                            // Both branches make the same request, so the rationale check does not
                            // change the outcome.
                            if (ContextCompat.checkSelfPermission(m_dvrLive, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                            {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(m_dvrLive, Manifest.permission.RECORD_AUDIO))
                                {
                                    ActivityCompat.requestPermissions(m_dvrLive,new String[]{Manifest.permission.RECORD_AUDIO},RECORD_AUDIO_CODE);
                                }
                                else
                                {
                                    ActivityCompat.requestPermissions(m_dvrLive,new String[]{Manifest.permission.RECORD_AUDIO},RECORD_AUDIO_CODE);
                                }
                            }
                            else
                            {
                                m_ThreadAudioCapture.start();
                            }
                        }
                        // The mic button shows on as soon as the DVR accepts, even while the
                        // permission request is still pending.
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
                case ManagerNetwork.NETMSG_STATUS_RELAY:	// alarm state change
                {
                    // Acts only when the alarm bitmask in arg2 changes, so repeated status
                    // messages do not rewrite the images.
                    if(m_iAlarmStatus!=msg.arg2)
                    {
                        m_iAlarmStatus= msg.arg2;
                        // Any set bit lights the main alarm button.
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

                        // For series 8 with more than one alarm, the per-output buttons in an open
                        // alarm dialog follow bits 0 to 7. For example, status 0x05 selects
                        // outputs 1 and 3 and clears the rest.
                        if((null!=m_ManagerNetwork)
                                &&(m_series==8)
                                &&(1<m_ManagerNetwork.getAlarmCount())
                                &&(null!=m_DlgAlarm))
                        {
                            for(int i=0;i<8;i++)
                            {
                                // Relies on pop_btnAlarm1 and the next seven ids, and on the
                                // normal and alarm drawables, having consecutive values in the
                                // generated R class.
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

                case DVRMSG_ANI_MENU:						// sub-menu switch

                    // arg1 picks the panel (0 bottom menu, 2 PTZ, 3 search) and arg2 1 shows it,
                    // any other value hides it. The 200 ms timer task always sends arg1 0.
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

                case DVRMSG_PROGRESS:		// show / hide progress dialog
                {
                    // arg1 1 shows the dialog once, and m_bShowProgress blocks a second show while
                    // it is up. Any other arg1 hides the dialog and drops it.
                    if(1 == msg.arg1)
                    {
                        if(m_bShowProgress == false)
                        {
                            m_bShowProgress = true;

                            // An existing dialog object is reused. Its cancel button dismisses it
                            // and calls ExitVideo, which ends the session and the activity.
                            if(null == m_DlgProgress)
                            {
                                String strCancel = getString(R.string.dialog_cancel);

                                m_DlgProgress = new ProgressDialog(m_dvrLive);
                                m_DlgProgress.setIndeterminate(false);           // progress bar를 확정치로 할지 불확정치로 할지 설정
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

                case DVRMSG_VIEW_BUILD:		// display size changed
                {
                    getDisplaySize();
                    getDisplayCh();

                }
                break;

                // Portrait keeps the menu and the channel info strips visible with a 120 px time
                // frame. Landscape hides the strips and the menu and uses 170 px. Sizes and cell
                // layout are recomputed afterwards because the video area changes.
                case DVRMSG_ORIENTATION:		// layout for the current orientation
                {
                    LinearLayout llChInfo = (LinearLayout) findViewById(R.id.chInfo);
                    LinearLayout llDummyTop = (LinearLayout) findViewById(R.id.llDummyTop);
                    LinearLayout llDummyBottom = (LinearLayout) findViewById(R.id.llDummyBottom);
                    ViewGroup.LayoutParams params = ((FrameLayout) findViewById(R.id.frame_time_info)).getLayoutParams();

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

                    getDisplaySize();
                    getDisplayCh();
                }
                break;

                case DVRMSG_TIME:		// time display update
                {
                    // The message object is cast to String and shown as is.
                    m_txtTime.setText((String) msg.obj);

                    // In playback mode each time tick also refreshes the speed label.
                    if(2 == m_iConnectMode)
                        getPlaySpeed();

                    // The first time update after loading closes a progress dialog that is still
                    // showing.
                    if(null != m_DlgProgress && m_bShowProgress)
                    {
                        Message hMessage = Message.obtain(m_handler, DVRMSG_PROGRESS, 0, 0);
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
            // Every error first queues a progress-dialog close on m_handler.
            if(null != m_DlgProgress)
            {
                Message hMessage = Message.obtain(m_handler, DVRMSG_PROGRESS, 0, 0);
                m_handler.sendMessage(hMessage);
            }

            // m_isToast is set after an error that finishes the activity, so further errors are
            // ignored until some m_handler message clears it.
            if(false == m_isToast)
            {
                String strMsg = "";
                boolean isFinish = false;
                // arg1 selects the message and whether the session ends. 121 and 122 only show a
                // toast, and 104 returns to live view. Every other code, unknown ones included,
                // closes capture, the display thread and the network manager, then finishes.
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

                        // Playback info timed out: the two buttons get their live labels back and
                        // live view restarts, keeping the same network manager.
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
                        // arg2 0 reports a size error and any other value an offset error; both
                        // end the session.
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
                        // An unknown code shows an empty toast and still finishes.
                        strMsg = "";
                        isFinish = true;
                        break;
                }

                // The toast is shown whether or not the activity finishes.
                showMsg(strMsg);

                if (true == isFinish)
                {
                    if (null != m_ThreadAudioCapture)
                    {
                        m_ThreadAudioCapture.close();
                        m_ThreadAudioCapture = null;
                    }
                    // Mic off is sent while the network manager still exists, so the request goes
                    // out before reqQuit releases the connection.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Arrow bitmaps are decoded up front because ChView.onDraw draws them whenever PTZ mode is
        // on and a direction is active.
        m_PTZIcon_Up = BitmapFactory.decodeResource(this.getResources(), R.drawable.ptzcursor_up);
        m_PTZIcon_Down = BitmapFactory.decodeResource(this.getResources(), R.drawable.ptzcursor_down);
        m_PTZIcon_Right = BitmapFactory.decodeResource(this.getResources(), R.drawable.ptzcursor_right);
        m_PTZIcon_Left = BitmapFactory.decodeResource(this.getResources(), R.drawable.ptzcursor_left);

        // requestWindowFeature has to come before setContentView; Android throws if a window
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dvr_live);
        // API 30 and later hide the status bar through the insets controller; older versions use
        // the full-screen window flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            getWindow().getInsetsController().hide(WindowInsets.Type.statusBars());
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Starts in live mode; startLive sets the same value again once layout is done.
        m_iConnectMode = 1;
        m_isResume = false;

        m_idx = intent.getStringExtra("idx");//네트워크의 정보를 가져옵니다.
        m_name = intent.getStringExtra("name");
        m_strDeintlType = intent.getStringExtra("deintltype");
        // Integer.valueOf throws NumberFormatException when dvr_type or strm_mode is missing or
        // not numeric, so the caller must pass both as decimal strings.
        m_series = Integer.valueOf(intent.getStringExtra("dvr_type"));
        m_strmMode = Integer.valueOf(intent.getStringExtra("strm_mode"));
        // Defaults to 30 when the intent has no textsize. ChView reads it in its constructor, so
        // it must be set before ChView is created below.
        m_chTextSize = intent.getFloatExtra("textsize", 30.0f);

        // The static reference is set before any handler or capture callback runs, because those
        // use m_dvrLive as their context and listener.
        m_dvrLive = this;
        m_ManagerJNI = new StreamDec();

        m_llLinearScreen = findViewById(R.id.LinearScreen);

        // The GL view goes into LinearScreen and ChView into LinearChView, both full width; ChView
        // draws its overlay and takes the touches.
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
        // 120 px is the same height DVRMSG_ORIENTATION uses for portrait.
        params.height = 120;

        m_ptPTZCursor = new Point();

        // 64 slots match the 64 bits of the channel masks. Each starts as an empty string and an
        // empty rect, so getDisplayCh and onDraw need no null checks, and an empty first name
        // tells getDisplayCh that names have not been loaded.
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

        // Two points, one per pinch finger. The touch code indexes them by pointer index, so only
        // the first two pointers are stored.
        for (int loop = 0; loop < 2; loop++) {
            m_aptMultiTouchStart[loop] = new Point();
            m_aptMultiTouchEnd[loop] = new Point();
        }

        // DvrList 에서 dvrinfo 가져오기
        ManagerDataBase mDvrList = new ManagerDataBase(m_dvrLive);
        SQLiteDatabase db = mDvrList.getWritableDatabase();
        m_isControlMode = false;
        // Reads the connection details for the chosen row, with idx bound as a query parameter.
        Cursor cursor = db.rawQuery("SELECT dvr_addr, dvr_port, dvr_portHttp, dvr_addrMac, dvr_id, dvr_passwd FROM dvr_db where idx = ?", new String[]{String.valueOf(m_idx)});

        // No matching row: an alert is shown whose OK calls onBackPressed, and the connection
        // fields below are not filled.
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

        // IP camera series have only a single view, so the split button gets its disabled image
        // and is turned off.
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

        // Buttons are arranged for live mode before connecting, without clearing their selections.
        updateCtrlBtn(false);

        // pageBtn01 부터 연속된 id 의 페이지 버튼 36개
        int pageBtnId = R.id.pageBtn01;
        // Assumes the 36 page button ids are consecutive from pageBtn01. Slot n of m_aQuadBtnTbl
        // is page n, which matches onClick mapping pageBtnNN to page NN-1.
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

        // Zoom and focus buttons use touch listeners, so a command runs while the button is held
        // and a stop is sent on release.
        setPtzEvent(m_btnPtzZoomPlus, EVT_ZOOM_UP);
        setPtzEvent(m_btnPtzZoomMin, EVT_ZOOM_DOWN);
        setPtzEvent(m_btnPtzFcsPlus, EVT_FOCUS_UP);
        setPtzEvent(m_btnPtzFcsMin, EVT_FOCUS_DOWN);

        if (m_ess.equals(Environment.MEDIA_MOUNTED)) {
            m_isCheckSdCard = true;
            m_sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            m_isCheckSdCard = false;
        }

        m_txtTime = findViewById(R.id.txtTime);

        // Runs every 200 ms on the Timer thread and only posts messages, so all view changes
        // happen on the UI thread. The touch fields it reads and writes are shared with ChView
        // without locking.
        m_timerTask = new TimerTask() {
            long nowTime;

            @Override
            public void run() {
                nowTime = System.currentTimeMillis();
                // A single tap toggles the menu once more than 300 ms have passed without a second
                // tap. For example, a tap at t is acted on by the first tick after t+300, which
                // flips the menu and clears m_touchUpTime.
                if (m_touchUpTime != 0)// 터치업 0.3초 이후에 메뉴 활성/비활성
                {
                    if ((nowTime - m_touchUpTime) > 300)
                    {
                        if (!m_isShowCtrlMenu)//무조건 활성화.
                        {
                            m_isShowCtrlMenu = true;
                            Message msg = Message.obtain(m_handler, DVRMSG_ANI_MENU, 0, 1);
                            m_handler.sendMessage(msg);
                            m_showMenuTime = nowTime;
                        } else {
                            m_isShowCtrlMenu = false;
                            Message msg = Message.obtain(m_handler, DVRMSG_ANI_MENU, 0, 0);
                            m_handler.sendMessage(msg);
                        }
                        m_touchUpTime = 0;
                    }
                } else if (m_isShowCtrlMenu && m_showMenuTime != 0) {// 이후 5초동안 터치이벤트가 없을 경우
                    // Hides the menu after 5 s without touches. For example, shown at t and last
                    // touched at t+2000, it is hidden on the first tick after t+7000.
                    if ((nowTime - m_showMenuTime) > SCREEN_TOUCH_TIMEOUT)//닫힘
                    {
                        m_isShowCtrlMenu = false;
                        Message msg = Message.obtain(m_handler, DVRMSG_ANI_MENU, 0, 0);
                        m_handler.sendMessage(msg);
                        m_showMenuTime = 0;
                    }
                }
            }//end run
        };

        m_timer = new Timer();
        m_timer.schedule(m_timerTask, 200, 200);//200ms 후부터 200ms 마다 호출됨.

        m_DlgPreset = null;
        m_DlgAlarm = null;

        // The first global layout is the earliest point at which the bars and screen area have
        // real heights. Sizes are therefore measured here, and the video starts here rather than
        // in onCreate.
        m_BitmapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (!m_isInitScr) {

                    m_isInitScr = true;

                    LinearLayout disp_ptz_info = (LinearLayout) findViewById(R.id.linear_ptz_info);
                    // The PTZ panel starts hidden until the PTZ button is pressed.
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

                    // Landscape stores the measured height as width and the width as height; for
                    // example, an area of 1920x1000 stores m_scrWidth 1000 and m_scrHeight 1920.
                    // getDisplaySize swaps them back.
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

                    // getDisplaySize has to run before startLive, because RunVideoLive passes
                    // m_width and m_height to the ManagerNetwork constructor.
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
            case RECORD_AUDIO_CODE:
                // Capture starts only if the grant arrived and the capture thread still exists.
                if (0 < _aryGrantResults.length && PackageManager.PERMISSION_GRANTED == _aryGrantResults[0] && null != m_ThreadAudioCapture) {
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

        // Video restarts on return only when m_isResume is set.
        if (m_isResume) {
            m_isResume = false;

            runVideo();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()>>>>>>>>>>>>>>>>>>>");
        // When ManagerDataBase.m_strMacAddress is non-empty, every pause ends the session,
        // including the pause caused by opening the search calendar. Otherwise only a running mode
        // ends it. Mode 0, which the search button sets before opening SrcCalDialog, keeps the
        // session alive.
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

        // The power key is consumed and tracked, so a long press can be reported. All other keys
        // get default handling.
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
        // Releases in this order: timer, capture, mic request, display thread, network, GL view,
        // dialog, native decoder. Mic off goes out before the network reqQuit. The display thread
        // stops before the view is dropped, because its reqQuit calls m_BitmapView.onPause.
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

        // nativeFinish runs last, after the display thread that drives the decoder has been
        // stopped.
        if (m_ManagerJNI != null) {
            m_ManagerJNI.nativeFinish();
            m_ManagerJNI = null;
        }

        System.gc();

        super.onDestroy();
    }

    private void RequestUpdate() {
        // With RENDERMODE_WHEN_DIRTY, a frame is drawn only when this is called.
        m_BitmapView.requestRender();
    }

    /**
     * Returns ManagerNetwork.PopOne's value, or -1 when the decoder or network is gone, and
     * records whether hardware decoding is in use. ThreadDispVideo treats non-negative values as a
     * stream index, -2 as "loop again without sleeping", and anything else as idle.
     */
    private int PopOneStream() {
        int nFlag = -1;


        if (m_ManagerJNI != null && m_ManagerNetwork != null) {
            nFlag = m_ManagerNetwork.PopOne(m_iConnectMode, m_OrientationPortait, m_QuadMode, m_QuadPage, null);

            m_bHWDecodeing = m_ManagerNetwork.IsDecodingHW();
        }

        return nFlag;
    }

    /**
     * Runs on the GL thread from onDrawFrame. A pending clear wipes the layout for the current
     * orientation, mode and page before drawing, and the flag is dropped only after both native
     * calls.
     */
    private void UpdateGlView() {
        if (m_ManagerJNI == null)
            return;

        if (m_BitmapView.m_isReqDispClear) {
            m_ManagerJNI.nativeGLClear(m_OrientationPortait, m_QuadMode, m_QuadPage);
            m_ManagerJNI.nativeGLUpdateGame();
            m_BitmapView.m_isReqDispClear = false;
        } else {
            m_ManagerJNI.nativeGLUpdateGame();
        }
    }

    /**
     * Switching from playback (mode 2) stops the stream, the display thread and mic capture, and
     * hides the progress dialog before live starts. The network manager is kept and reused.
     */
    public void startLive() {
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

        // Split mode and page are reset here. The connection result later reapplies them through
        // setQuadMode.
        m_QuadMode = DvrQuad.QUAD_MODE_NONE;
        m_QuadMode_old = DvrQuad.QUAD_MODE_NONE;
        m_QuadPage = 0;
        m_QuadPage_old = 0;

        // Default selection: no audio channels and video channels 0 to 15.
        m_lAudioChMsk = 0x0000L;
        m_lVideoChMsk = 0xffffL;

        m_iConnectMode = 1;

        TextView txtView = findViewById(R.id.txtViewTitle);
        txtView.setText(R.string.title_live);

        TextView txtViewSpeed = findViewById(R.id.txtPlaySpeed);
        txtViewSpeed.setVisibility(View.GONE);

        Configuration config = getResources().getConfiguration();
        // Landscape also posts DVRMSG_ORIENTATION to hide the bars; portrait leaves the current
        // layout.
        switch (config.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE://가로형
                m_OrientationPortait = 1;
                Message msg = Message.obtain(m_handler, DVRMSG_ORIENTATION);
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

        // runVideo shows the progress dialog and, with mode 1, connects for live video.
        runVideo();
    }

	/**
	 * point to PTZ command (single view only).
	 * @param x - x axis
	 * @param y - y axis
	 * @return true - new PTZ command, false - same PTZ command
	 */
	public boolean pointToPtzCommand(int x, int y)
	{
		// only in single view
		if (m_QuadMode != DvrQuad.QUAD_MODE_1)
			return false;

		// The single view is split into four quadrants around its centre. In each quadrant, the
		// larger of the horizontal and vertical distance ratios picks the axis, and that ratio
		// times 5 gives the speed.
		int cmd = ManagerNetwork.PTZCMD_RIGHT_REQ;
		int speed = 4;

		// Example: width 1000, height 800, first cell top 100, touch at (100, 300). xrate =
		// 400/500 = 0.8 and yrate = 100/300 = 0.33, so the command is LEFT at speed (int)4.0 = 4.
		if ((m_width/2) > x && (m_height/2) > y) {
			float xrate = (float)((m_width/2)-x)/(float)(m_width/2);

			// A touch above the top of the first cell is clamped to it, so yrate is at most 1.
			if (m_achVwNamePos[0].top > y)
				y = m_achVwNamePos[0].top;

			float yrate = (float)((m_height/2)-y)/(float)((m_height/2)-m_achVwNamePos[0].top);

			if (yrate > xrate) {
				speed = (int)(yrate*5.0f);
				cmd = ManagerNetwork.PTZCMD_UP_REQ;
			} else {
				speed = (int)(xrate*5.0f);
				cmd = ManagerNetwork.PTZCMD_LEFT_REQ;
			}
		} else if ((m_width/2) > x && (m_height/2) <= y) {
			float xrate = (float)((m_width/2)-x)/(float)(m_width/2);

			// Mirrors the top limit: y is held at the height minus that top, so yrate is at most 1
			// here too.
			if ((m_height - m_achVwNamePos[0].top) < y)
				y = m_height - m_achVwNamePos[0].top;

			float yrate = (float)(y-(m_height/2))/(float)((m_height/2)-m_achVwNamePos[0].top);

			if (yrate > xrate) {
				speed = (int)(yrate*5.0f);
				cmd = ManagerNetwork.PTZCMD_DOWN_REQ;
			} else {
				speed = (int)(xrate*5.0f);
				cmd = ManagerNetwork.PTZCMD_LEFT_REQ;
			}
		} else if ((m_width/2) <= x && (m_height/2) > y) {
			float xrate = (float)(x-(m_width/2))/(float)(m_width/2);

			if (m_achVwNamePos[0].top > y)
				y = m_achVwNamePos[0].top;

			float yrate = (float)((m_height/2)-y)/(float)((m_height/2)-m_achVwNamePos[0].top);

			if (yrate > xrate) {
				speed = (int)(yrate*5.0f);
				cmd = ManagerNetwork.PTZCMD_UP_REQ;
			} else {
				speed = (int)(xrate*5.0f);
				cmd = ManagerNetwork.PTZCMD_RIGHT_REQ;
			}
		} else if ((m_width/2) <= x && (m_height/2) <= y) {
			float xrate = (float)(x-(m_width/2))/(float)(m_width/2);

			if ((m_height - m_achVwNamePos[0].top) < y)
				y = m_height - m_achVwNamePos[0].top;

			float yrate = (float)(y-(m_height/2))/(float)((m_height/2)-m_achVwNamePos[0].top);
			if (yrate > xrate) {
				speed = (int)(yrate*5.0f);
				cmd = ManagerNetwork.PTZCMD_DOWN_REQ;
			} else {
				speed = (int)(xrate*5.0f);
				cmd = ManagerNetwork.PTZCMD_RIGHT_REQ;
			}
		}
		// Clamped to 0..4, since a ratio of exactly 1 would give 5.
		if (4 < speed)
			speed = 4;
		if (0 > speed)
			speed = 0;

		// Returns true only when the command or speed changed, so ChView sends reqPtzCmd once per
		// change rather than on every move event.
		if (m_iPTZCommand != cmd || m_iPTZSpeed != speed) {
			m_iPTZCommand = cmd;
			m_iPTZSpeed = speed;
			return true;
		}

		return false;
	}

	/**
	 * Maps a touch point to the channel position of the current split mode.
	 * 
	 * <pre>
	 * mode 2 (2x2):
	 * 0 | 1
	 * --+--
	 * 2 | 3
	 * </pre>
	 * @param x - x axis
	 * @param y - y axis
	 * @return position, -1 if the view size or the point is zero
	 */
	public int pointToPosition(int x, int y)
	{
		// A zero view size, or a touch exactly on x 0 or y 0, returns -1, which ChView treats as
		// outside every cell and ignores.
		if (0 == m_width || 0 == m_height) {
			Log.d(TAG, "pointToPosition() : width = 0 or height = 0");
			return -1;
		}
		if (0 == x || 0 == y) {
			Log.d(TAG, "pointToPosition() : ix = 0 or iy = 0");
			return -1;
		}

		int iReturn = 0;

		switch(m_QuadMode) {
		// Two-way split: in portrait the cells are stacked, so the lower half is 1; in landscape
		// they sit side by side, so the right half is 1.
		case DvrQuad.QUAD_MODE_2:
			if(0 == m_OrientationPortait) {
				if((m_height >> 1) < y)
					iReturn = 1;
			}
			else {
				if((m_width >> 1) < x)
					iReturn = 1;
			}
			break;

		case DvrQuad.QUAD_MODE_4:
			// Example with half sizes 500x400: a touch at (700, 300) gives 0*2 + 1 = 1, the
			// top-right cell.
			iReturn = ((y > m_half_height) ? 1 : 0) * 2 +
				((x < m_half_width) ? 0 : 1);
			break;

		case DvrQuad.QUAD_MODE_8:
			if(0 == m_OrientationPortait) {
				// Portrait 8-way is 2 columns by 4 rows: the row is y over a quarter of the
				// height, the column is x over half the width. With height 1600, width 1000 and a
				// touch at (600, 900): 900/400 = 2 and 600/500 = 1, giving position 5. Landscape
				// is a 3 by 3 grid.
				iReturn = ((y / (m_half_height >> 1)) * 2) +
					(x / m_half_width);
			}
			else {
				iReturn = ((y / (m_height / 3)) * 3) +
					(x / (m_width / 3));
			}
			break;

		case DvrQuad.QUAD_MODE_16:

			// Landscape 16-way is 4 by 4; portrait is 3 columns by 6 rows.
			if(0 != m_OrientationPortait) {
				iReturn = ((y / (m_height >> 2)) * 4) +
					(x / (m_width >> 2));
			}
			else {
				iReturn = ((y / (m_height / 6)) * 3) +
					(x / (m_width / 3));
			}
			break;

		default:
			// Any mode not listed above, single view included, returns position 0.
			return 0;
		}

		return iReturn;
	}

	/*
	 * @see
	 * android.view.View.OnLongClickListener#onLongClick(android.view.View)
	 */
	@Override
	public boolean onLongClick(View v) {
		// A long press saves the preset (bOn true), and m_bLongClick is set afterwards because
		// setPresetCmd clears it. The release that follows then sends no recall. Returning true
		// consumes the long press.
		switch (v.getId()) {
		case R.id.btn_presetlist1: case R.id.btn_presetlist2: case R.id.btn_presetlist3:
		case R.id.btn_presetlist4: case R.id.btn_presetlist5: case R.id.btn_presetlist6:
		case R.id.btn_presetlist7: case R.id.btn_presetlist8: case R.id.btn_presetlist9:
		case R.id.btn_presetlist10: case R.id.btn_presetlist11: case R.id.btn_presetlist12:
		case R.id.btn_presetlist13: case R.id.btn_presetlist14: case R.id.btn_presetlist15:
		case R.id.btn_presetlist16:
			switch (v.getId()) {
			case R.id.btn_presetlist1: setPresetCmd(1, true); break;
			case R.id.btn_presetlist2: setPresetCmd(2, true); break;
			case R.id.btn_presetlist3: setPresetCmd(3, true); break;
			case R.id.btn_presetlist4: setPresetCmd(4, true); break;
			case R.id.btn_presetlist5: setPresetCmd(5, true); break;
			case R.id.btn_presetlist6: setPresetCmd(6, true); break;
			case R.id.btn_presetlist7: setPresetCmd(7, true); break;
			case R.id.btn_presetlist8: setPresetCmd(8, true); break;
			case R.id.btn_presetlist9: setPresetCmd(9, true); break;
			case R.id.btn_presetlist10: setPresetCmd(10, true); break;
			case R.id.btn_presetlist11: setPresetCmd(11, true); break;
			case R.id.btn_presetlist12: setPresetCmd(12, true); break;
			case R.id.btn_presetlist13: setPresetCmd(13, true); break;
			case R.id.btn_presetlist14: setPresetCmd(14, true); break;
			case R.id.btn_presetlist15: setPresetCmd(15, true); break;
			case R.id.btn_presetlist16: setPresetCmd(16, true); break;
			default: break;
			}
			m_bLongClick = true;
			return true;

		default:
			return false;
		}
	}

	/*
	 * Encodes the captured mic. audio by DVR series and sends it.
	 */
	@Override
	public void onCaptureAudo(byte[] abtData, int iLen) {
		// The encoder state and the 64 KB output buffer are set up on the first block of each
		// capture session.
		if (null == m_abtEncAudio) {
			Adpcm.Init();
			m_abtEncAudio = new byte[AUDIOBUFSIZE];
		}

		// m_iEncAudio stays 0 when no encoding applies, and the raw PCM block is then sent
		// unchanged.
		m_iEncAudio = 0;
		// Series 5 to 7 use one ADPCM model and 11 to 13 another. Series 8 encodes only when the
		// DVR reports mic codec 3. All other series, 9 and 17 included, send raw samples.
		switch (m_series) {
		case 5:
		case 6:
		case 7:
			m_iEncAudio = Adpcm.EncAudio(abtData, 0, iLen, m_abtEncAudio, 0, ThreadAudioOut.E_ItfAdpcmModelFocus);
			break;
		case 8:
			// encode only when the mic. codec is Pritefen ADPCM
			if (3 == m_ManagerNetwork.getMicCodecType())
			{
				m_iEncAudio = Adpcm.EncAudio(abtData, 0, iLen, m_abtEncAudio, 0,
											 ThreadAudioOut.E_ItfAdpcmModelPritefen);
			}
			break;
		case 11:
		case 12:
		case 13:
			m_iEncAudio = Adpcm.EncAudio(abtData, 0, iLen, m_abtEncAudio, 0, ThreadAudioOut.E_ItfAdpcmModelPritefen);
			break;
		default:
			break;
		}

		// Sends the encoded bytes when the encoder produced any; otherwise sends the raw capture
		// buffer with its length.
		if (null != m_ManagerNetwork) {
			if (0 < m_iEncAudio)
				m_ManagerNetwork._sendMicData(m_abtEncAudio, m_iEncAudio);
			else
				m_ManagerNetwork._sendMicData(abtData, iLen);
		}
	}
	
	
	/**
	 * Mic. request to PC.
	 * @param bRequest - true(mic. on), false(mic. off)
	 */
	public void RequestMic(boolean bRequest)
	{
		// The DVR is told first when a connection exists; the button is then updated even with no
		// connection.
		if (null != m_ManagerNetwork) {
			m_ManagerNetwork.reqMicOn(bRequest);
		}
		SetMic(bRequest);
	}

	/**
	 * Mic. UI.
	 * @param bCapture - true(Mic. on), false(Mic. off)
	 */
	public void SetMic(boolean bCapture) {
		// Only the button's selection and image change; capture is started and stopped elsewhere.
		if (bCapture) {
			m_btnMic.setSelected(true);
			m_btnMic.setImageResource(R.drawable.btn_mic_push);
		} else {
			m_btnMic.setSelected(false);
			m_btnMic.setImageResource(R.drawable.btn_mic);
		}
	}

    @Override
    public void onClick(View v)
    {

        // id is kept for the exception thrown at the end for a view with no case.
        int id = v.getId();

        long currTime = System.currentTimeMillis();
        // Any click keeps a shown menu open for another 5 s by moving its start time forward.
        if(m_showMenuTime != 0 ) {
            m_showMenuTime = currTime;
        }
        // A click on anything other than a preset button, the preset toggle or the audio button
        // closes the preset dialog first. The alarm dialog and the PTZ panel follow the same rule
        // below.
        if(v.getId() != R.id.btn_presetlist1  && v.getId() != R.id.btn_presetlist2   && v.getId() != R.id.btn_presetlist3
                && v.getId() != R.id.btn_presetlist4  && v.getId() != R.id.btn_presetlist5   && v.getId() != R.id.btn_presetlist6
                && v.getId() != R.id.btn_presetlist7  && v.getId() != R.id.btn_presetlist8   && v.getId() != R.id.btn_presetlist9
                && v.getId() != R.id.btn_presetlist10  && v.getId() != R.id.btn_presetlist11   && v.getId() != R.id.btn_presetlist12
                && v.getId() != R.id.btn_presetlist13  && v.getId() != R.id.btn_presetlist14   && v.getId() != R.id.btn_presetlist15
                && v.getId() != R.id.btn_presetlist16  && v.getId() != R.id.btnPreset && v.getId() != R.id.btnAudio) {
            if( m_DlgPreset != null) {
                showDialogPreset(false);
            }
        }
        if(v.getId() != R.id.btn_alarmlist1 && v.getId() != R.id.btn_alarmlist2
                && v.getId() != R.id.btn_alarmlist3 && v.getId() != R.id.btn_alarmlist4
                && v.getId() != R.id.btn_alarmlist5 && v.getId() != R.id.btn_alarmlist6
                && v.getId() != R.id.btn_alarmlist7 && v.getId() != R.id.btn_alarmlist8 && v.getId() != R.id.btnAlarm && v.getId() != R.id.btnAudio) {
            if( m_DlgAlarm != null) {
                showDialogAlarm(false);
            }
        }

        // Any click other than the PTZ or audio button leaves PTZ mode.
        if(v.getId() != R.id.btnPtz && v.getId() != R.id.btnAudio)
        {
            if(m_btnPtz.isSelected()) {
                m_btnPtz.setSelected(false);
                m_btnPtz.setImageResource(R.drawable.btn_ptz);
                showPtzControl(false);
            }
        }

        m_ViewCH.invalidate();

        //Zoom Reset for refresh
        if(1.f != m_fZoomRateCurr) {
            // Any click also resets pinch zoom to 1, so the next layout is drawn unscaled.
            m_fZoomRateCurr = m_fZoomRateStart = 1.f;
            m_ManagerJNI.nativeSetZoomRate(m_fZoomRateCurr);
            m_ViewCH.invalidate();
            if (m_BitmapView != null) RequestUpdate();
        }

        switch (v.getId())
        {
            case R.id.btnQuad:
                // Cycles to the next split mode, starting at page 0. Leaving single view closes
                // PTZ. The preset dialog is closed because the preset button is enabled only in
                // single view.
                setQuadMode(m_objQuad.nextQuadMode(m_QuadMode), 0);
                if(m_QuadMode != DvrQuad.QUAD_MODE_1) showPtzControl(false);
                updateCtrlBtn(false);

                if( m_DlgPreset != null) {
                    m_DlgPreset.dismiss();
                    m_DlgPreset = null;
                }
                break;

            case R.id.pageBtn01:
                // Page buttons map pageBtnNN to page NN-1.
                onClickQuadPageBtn(0);
                break;
            case R.id.pageBtn02:
                onClickQuadPageBtn(1);
                break;
            case R.id.pageBtn03:
                onClickQuadPageBtn(2);
                break;
            case R.id.pageBtn04:
                onClickQuadPageBtn(3);
                break;
            case R.id.pageBtn05:
                onClickQuadPageBtn(4);
                break;
            case R.id.pageBtn06:
                onClickQuadPageBtn(5);
                break;
            case R.id.pageBtn07:
                onClickQuadPageBtn(6);
                break;
            case R.id.pageBtn08:
                onClickQuadPageBtn(7);
                break;
            case R.id.pageBtn09:
                onClickQuadPageBtn(8);
                break;
            case R.id.pageBtn10:
                onClickQuadPageBtn(9);
                break;
            case R.id.pageBtn11:
                onClickQuadPageBtn(10);
                break;
            case R.id.pageBtn12:
                onClickQuadPageBtn(11);
                break;
            case R.id.pageBtn13:
                onClickQuadPageBtn(12);
                break;
            case R.id.pageBtn14:
                onClickQuadPageBtn(13);
                break;
            case R.id.pageBtn15:
                onClickQuadPageBtn(14);
                break;
            case R.id.pageBtn16:
                onClickQuadPageBtn(15);
                break;
            case R.id.pageBtn17:
                onClickQuadPageBtn(16);
                break;
            case R.id.pageBtn18:
                onClickQuadPageBtn(17);
                break;
            case R.id.pageBtn19:
                onClickQuadPageBtn(18);
                break;
            case R.id.pageBtn20:
                onClickQuadPageBtn(19);
                break;
            case R.id.pageBtn21:
                onClickQuadPageBtn(20);
                break;
            case R.id.pageBtn22:
                onClickQuadPageBtn(21);
                break;
            case R.id.pageBtn23:
                onClickQuadPageBtn(22);
                break;
            case R.id.pageBtn24:
                onClickQuadPageBtn(23);
                break;
            case R.id.pageBtn25:
                onClickQuadPageBtn(24);
                break;
            case R.id.pageBtn26:
                onClickQuadPageBtn(25);
                break;
            case R.id.pageBtn27:
                onClickQuadPageBtn(26);
                break;
            case R.id.pageBtn28:
                onClickQuadPageBtn(27);
                break;
            case R.id.pageBtn29:
                onClickQuadPageBtn(28);
                break;
            case R.id.pageBtn30:
                onClickQuadPageBtn(29);
                break;
            case R.id.pageBtn31:
                onClickQuadPageBtn(30);
                break;
            case R.id.pageBtn32:
                onClickQuadPageBtn(31);
                break;
            case R.id.pageBtn33:
                onClickQuadPageBtn(32);
                break;
            case R.id.pageBtn34:
                onClickQuadPageBtn(33);
                break;
            case R.id.pageBtn35:
                onClickQuadPageBtn(34);
                break;
            case R.id.pageBtn36:
                onClickQuadPageBtn(35);
                break;

            case R.id.btnPtz:
                // Without bit 0x20 of the user permission, the PTZ toggle shows a not-authority
                // toast and returns. With no network manager the check is skipped.
                if (DvrLive.m_ManagerNetwork != null && (DvrLive.m_ManagerNetwork.getPermissionUser() & 0x20) == 0)
                {
                    showMsg(getString(R.string.not_authority));
                    return;
                }

                if(m_btnPtz.isSelected()) {
                    m_btnPtz.setSelected(false);
                    m_btnPtz.setImageResource(R.drawable.btn_ptz);
                    showPtzControl(false);
                }
                else {
                    m_btnPtz.setSelected(true);
                    m_btnPtz.setImageResource(R.drawable.btn_ptz_push);
                    showPtzControl(true);
                }
                break;

            case R.id.btnAudio:
                // Turning speaker audio on or off turns the mic off first, and pressing the mic
                // turns speaker audio off, so the two are never on together.
                if(m_btnMic.isSelected())
                {
                    RequestMic(false);
                }

                if(m_btnAudio.isSelected()) {
                    m_btnAudio.setSelected(false);
                    m_btnAudio.setImageResource(R.drawable.btn_audio);
                    setAudioOn(false);
                } else {
                    m_btnAudio.setSelected(true);
                    m_btnAudio.setImageResource(R.drawable.btn_audio_push);
                    setAudioOn(true);
                }

                break;

            case R.id.btnMic:
            {
                // Mic off also closes the capture thread. Mic on only sends the request; the
                // capture thread starts when NETMSG_TWOWAYAUDIO accepts it.
                if (m_btnAudio.isSelected()) {
                    m_btnAudio.setSelected(false);
                    m_btnAudio.setImageResource(R.drawable.btn_audio);

                    setAudioOn(false);
                }

                if(m_btnMic.isSelected())
                {
                    RequestMic(false);
                    if (null != m_ThreadAudioCapture) {
                        m_ThreadAudioCapture.close();
                        m_ThreadAudioCapture = null;
                    }
                }
                else
                {
                    RequestMic(true);

                }
            }
            break;

            case R.id.btnPreset:
                // Preset needs the same permission bit 0x20 as PTZ.
                if (DvrLive.m_ManagerNetwork != null && (DvrLive.m_ManagerNetwork.getPermissionUser() & 0x20) == 0)
                {
                    showMsg(getString(R.string.not_authority));
                    return;
                }

                // A null dialog means closed, so this toggles the preset dialog.
                if( m_DlgPreset == null) {
                    showDialogPreset(true);
                } else {
                    showDialogPreset(false);
                }
                break;

            // A short click recalls a preset (bOn false); the recall is skipped when it directly
            // follows a long press.
            case R.id.btn_presetlist1:
                setPresetCmd(1, false);
                break;
            case R.id.btn_presetlist2:
                setPresetCmd(2, false);
                break;
            case R.id.btn_presetlist3:
                setPresetCmd(3, false);
                break;
            case R.id.btn_presetlist4:
                setPresetCmd(4, false);
                break;
            case R.id.btn_presetlist5:
                setPresetCmd(5, false);
                break;
            case R.id.btn_presetlist6:
                setPresetCmd(6, false);
                break;
            case R.id.btn_presetlist7:
                setPresetCmd(7, false);
                break;
            case R.id.btn_presetlist8:
                setPresetCmd(8, false);
                break;
            case R.id.btn_presetlist9:
                setPresetCmd(9, false);
                break;
            case R.id.btn_presetlist10:
                setPresetCmd(10, false);
                break;
            case R.id.btn_presetlist11:
                setPresetCmd(11, false);
                break;
            case R.id.btn_presetlist12:
                setPresetCmd(12, false);
                break;
            case R.id.btn_presetlist13:
                setPresetCmd(13, false);
                break;
            case R.id.btn_presetlist14:
                setPresetCmd(14, false);
                break;
            case R.id.btn_presetlist15:
                setPresetCmd(15, false);
                break;
            case R.id.btn_presetlist16:
                setPresetCmd(16, false);
                break;

            case R.id.btnAlarm:
                // Series 8 with more than one alarm opens a per-output dialog; other DVRs toggle
                // output 1 through setAlarmCmd.
                if(DvrLive.m_ManagerNetwork == null) break;
                if(m_series == 8 && 1<DvrLive.m_ManagerNetwork.getAlarmCount())
                {
                    if( m_DlgAlarm == null) {
                        showDialogAlarm(true);
                    } else {
                        showDialogAlarm(false);
                    }
                    break;
                }
                else {
                    setAlarmCmd(1);
                }
                break;

            // Src mode
            case R.id.searchBtn:
            {
                // permission check
                if (DvrLive.m_ManagerNetwork != null && (DvrLive.m_ManagerNetwork.getPermissionUser() & 8) == 0) {
                    // Search needs bit 8 of the user permission; without it only a toast appears.
                    showMsg(getString(R.string.not_authority));
                    return;
                }

                // Mode 0 while the calendar is open keeps onPause from ending the session, unless
                // a MAC address is stored.
                m_iConnectMode = 0; // search mode
                m_QuadMode = DvrQuad.QUAD_MODE_NONE;
                m_QuadMode_old = DvrQuad.QUAD_MODE_NONE;
                m_QuadPage = 0;
                m_QuadPage_old =0;

                //Audio Capture
                if (null != m_ThreadAudioCapture) {
                    m_ThreadAudioCapture.close();
                    m_ThreadAudioCapture = null;
                }

                // Mic capture and the mic request go off, PTZ and both dialogs close, and the live
                // stream stops before the calendar opens.
                RequestMic(false); // mic off

                //Push 되어 있던 버튼 OFF_Start
                if(m_btnPtz.isEnabled()) {
                    if(m_btnPtz.isSelected()) {
                        m_btnPtz.setSelected(false);
                        m_btnPtz.setImageResource(R.drawable.btn_ptz);
                    }
                }
                showPtzControl(false);
                if( m_DlgPreset != null) {
                    showDialogPreset(false);
                }

                if( m_DlgAlarm != null) {
                    showDialogAlarm(false);
                }
                //Push 되어 있던 버튼 OFF_End
                stopVideo();

                if (m_btnAudio.isSelected()) {
                    m_btnAudio.setSelected(false);
                    m_btnAudio.setImageResource(R.drawable.btn_audio);
                    setAudioOn(false);
                }


                if (m_iConnectMode == 2) {
                    m_btnDvrList.setText(com.pritefen.a_ramsII.R.string.title_activity_dvr_live);
                    m_btnSearch.setText(com.pritefen.a_ramsII.R.string.search_calendar);
                }

                // The calendar receives the address, port and series. Its result comes back in
                // onActivityResult under INTENT_RESULT_ID.
                Intent intent = new Intent(getBaseContext(), SrcCalDialog.class);
                intent.putExtra("addr", m_addr);
                intent.putExtra("port", m_port);
                intent.putExtra("model", m_series);

                startActivityForResult(intent, INTENT_RESULT_ID);

                if (m_BitmapView != null) {
                    m_BitmapView.reqClear();
                }
            }
            break;

            case R.id.dvrListBtn:
            {
                // In playback this returns to live view with the live labels; in live view it ends
                // the session.
                if (m_iConnectMode == 2) // Src Mode
                {
                    m_btnDvrList.setText(R.string.main_title_dvrlist);
                    m_btnSearch.setText(R.string.title_activity_search);

                    stopVideo();
                    startLive();
                }
                else
                    ExitVideo();
            }
            break;

            //PlayBack
            case R.id.btnPlay:
                playForward();
                break;
            case R.id.btnStop:
                playStop();
                break;
            case R.id.btnBack:
                playBackward();
                break;

            case R.id.btnForwardFast:
                playForwardFast();
                break;

            case R.id.btnBackwardFast:
                playBackwardFast();
                break;

            default:
                // An id with no case throws, so any new view that uses this listener needs its own
                // case here.
                throw new IllegalStateException("Unexpected value: " + id);
        }
    }

    protected void updateCtrlBtn(boolean off)
    {
        // off true clears the PTZ, preset and audio selections before the images below are chosen
        // from them.
        if(off) {
            m_btnPtz.setSelected(false);
            m_btnPreset.setSelected(false);
            m_btnAudio.setSelected(false);
        }

        // Live mode: the series capability bits decide which buttons exist (0x01 split, 0x02 PTZ,
        // 0x04 preset, 0x08 audio, 0x10 mic, 0x20 alarm), and the playback buttons are hidden.
        if (m_iConnectMode == 1)  //라이브
        {
            m_btnPtz.setVisibility(Button.VISIBLE);
            m_btnPreset.setVisibility(Button.VISIBLE);

            //PlayBack
            m_btnSrcBack.setVisibility(ImageButton.GONE);
            m_btnSrcBackFast.setVisibility(ImageButton.GONE);
            m_btnSrcPlay.setVisibility(ImageButton.GONE);
            m_btnSrcStop.setVisibility(ImageButton.GONE);
            m_btnSrcForFast.setVisibility(ImageButton.GONE);

            int nAuthority = ManagerNetwork.GetPassibleFuncLive(m_series);

            if ((nAuthority & 0x01) > 0) {
                m_btnQuad.setVisibility(ImageButton.VISIBLE);
            } else {
                m_btnQuad.setVisibility(ImageButton.GONE);
            }

            if ((nAuthority & 0x02) > 0) {
                m_btnPtz.setVisibility(Button.VISIBLE);
            } else {
                m_btnPtz.setVisibility(Button.GONE);
            }

            if ((nAuthority & 0x04) > 0) {
                m_btnPreset.setVisibility(Button.VISIBLE);
            } else {
                m_btnPreset.setVisibility(Button.GONE);
            }

            if ((nAuthority & 0x08) > 0) {
                m_btnAudio.setVisibility(ImageButton.VISIBLE);
            } else {
                m_btnAudio.setVisibility(ImageButton.GONE);
            }

            if ((nAuthority & 0x10) > 0) {
                m_btnMic.setVisibility(ImageButton.VISIBLE);
            } else {
                m_btnMic.setVisibility(ImageButton.GONE);
            }

            if ((nAuthority & 0x20) > 0) {
                m_btnAlarm.setVisibility(Button.VISIBLE);
            } else {
                m_btnAlarm.setVisibility(Button.GONE);
            }

            // PTZ, preset and audio are usable only in single view. In split views they are
            // disabled and deselected, and audio output is switched off. The audio state is pushed
            // to the network from the button each time.
            if (m_QuadMode == DvrQuad.QUAD_MODE_1) {
                m_btnPreset.setEnabled(true);
                m_btnPtz.setEnabled(true);
                m_btnAudio.setEnabled(true);

                if (m_btnPreset.isSelected()) {
                    m_btnPreset.setImageResource(R.drawable.btn_preset_push);
                } else {
                    m_btnPreset.setImageResource(R.drawable.btn_preset);
                }

                if (m_btnPtz.isSelected()) {
                    m_btnPtz.setImageResource(R.drawable.btn_ptz_push);
                } else {
                    m_btnPtz.setImageResource(R.drawable.btn_ptz);
                }

                if (m_btnAudio.isSelected()) {
                    m_btnAudio.setImageResource(R.drawable.btn_audio_push);
                    setAudioOn(true);
                } else {
                    m_btnAudio.setImageResource(R.drawable.btn_audio);
                    setAudioOn(false);
                }

            } else {

                m_btnPreset.setEnabled(false);
                m_btnPtz.setEnabled(false);
                m_btnAudio.setEnabled(false);
                m_btnPreset.setSelected(false);
                m_btnPtz.setSelected(false);
                m_btnAudio.setSelected(false);
                m_btnPreset.setImageResource(R.drawable.btn_preset_dis);
                m_btnPtz.setImageResource(R.drawable.btn_ptz_dis);
                m_btnAudio.setImageResource(R.drawable.btn_audio_dis);

                m_btnAudio.setEnabled(false);
                setAudioOn(false);
            }

            // IP cameras keep the split button disabled whatever the capability bits say.
            if (true == ManagerNetwork.IsIPCamera(m_series)) {
                m_btnQuad.setImageResource(R.drawable.btn_quad_d);
                m_btnQuad.setEnabled(false);
            }
        }
        else //검색 || 관제
        {
            // Playback mode: PTZ, preset, mic and alarm are hidden. The search capability bits
            // choose the playback buttons: 0x01 play and pause, 0x02 fast forward, 0x04 reverse,
            // 0x08 fast reverse, 0x10 audio.
            m_btnPreset.setSelected(false);
            m_btnPtz.setSelected(false);
            m_btnPreset.setImageResource(R.drawable.btn_preset_dis);
            m_btnPtz.setImageResource(R.drawable.btn_ptz_dis);

            m_btnPreset.setVisibility(Button.GONE);
            m_btnPtz.setVisibility(Button.GONE);
            m_btnMic.setVisibility(View.GONE);
            m_btnAlarm.setVisibility(Button.GONE);

            int nAuthority = ManagerNetwork.GetPassibleFuncSearch(m_series);

            //PlayBack .. 처리.
            if ((nAuthority & 0x04) > 0) {
                m_btnSrcBack.setVisibility(View.VISIBLE);
            } else {
                m_btnSrcBack.setVisibility(View.GONE);
            }

            if ((nAuthority & 0x08) > 0) {
                m_btnSrcBackFast.setVisibility(View.VISIBLE);
            } else {
                m_btnSrcBackFast.setVisibility(View.GONE);
            }

            if ((nAuthority & 0x01) > 0) {
                m_btnSrcPlay.setVisibility(View.VISIBLE);
                m_btnSrcStop.setVisibility(View.VISIBLE);
            } else {
                m_btnSrcPlay.setVisibility(View.GONE);
                m_btnSrcStop.setVisibility(View.GONE);
            }

            if ((nAuthority & 0x02) > 0) {
                m_btnSrcForFast.setVisibility(View.VISIBLE);
            } else {
                m_btnSrcForFast.setVisibility(View.GONE);
            }

            // audio
            if ((nAuthority & 0x10) > 0) {
                m_btnAudio.setVisibility(Button.VISIBLE);
            } else {
                m_btnAudio.setVisibility(Button.GONE);
            }

            if (m_QuadMode == DvrQuad.QUAD_MODE_1) {
                m_btnAudio.setEnabled(true);

                if (m_btnAudio.isSelected()) {
                    m_btnAudio.setImageResource(R.drawable.btn_audio_push);
                    setAudioOn(true);
                } else {
                    m_btnAudio.setImageResource(R.drawable.btn_audio);
                    m_btnAudio.setEnabled(true);
                    setAudioOn(false);
                }
                // direction
                if (m_playDir == PLAY_DIR_FORWARD) { // Forward play
                    // In single view only the fast button for the current direction is enabled;
                    // split views disable both.
                    m_btnSrcForFast.setEnabled(true);

                    m_btnSrcForFast.setImageResource(R.drawable.btn_forward_fast);
                    m_btnSrcBackFast.setImageResource(R.drawable.btn_backward_fast_d);
                    m_btnSrcBackFast.setEnabled(false);
                } else {              // Backward play
                    m_btnSrcForFast.setEnabled(false);

                    m_btnSrcForFast.setImageResource(R.drawable.btn_forward_fast_d);
                    m_btnSrcBackFast.setImageResource(R.drawable.btn_backward_fast);
                    m_btnSrcBackFast.setEnabled(true);
                }

            } else {//Quad
                m_btnAudio.setEnabled(false);
                m_btnAudio.setSelected(false);
                m_btnAudio.setImageResource(R.drawable.btn_audio_dis);

                m_btnAudio.setEnabled(false);
                setAudioOn(false);

                m_btnSrcForFast.setEnabled(false);
                m_btnSrcForFast.setImageResource(R.drawable.btn_forward_fast_d);
                m_btnSrcBackFast.setImageResource(R.drawable.btn_backward_fast_d);
                m_btnSrcBackFast.setEnabled(false);
            }


            if (true == ManagerNetwork.IsIPCamera(m_series)) {
                m_btnQuad.setImageResource(R.drawable.btn_quad_d);
                m_btnQuad.setEnabled(false);
            }
        }
    }

    protected  void setQuadMode(int _mode,int mPage)
    {
        // Any mode or page change drops pinch zoom first, since pinch zoom is offered only in
        // single view.
        if( 1.0f != m_fZoomRateCurr){
            m_fZoomRateStart = m_fZoomRateCurr = 1.0f;
            m_ManagerJNI.nativeSetZoomRate(m_fZoomRateCurr);
            m_ViewCH.invalidate();
            if(null != m_BitmapView) RequestUpdate();
        }

        if ( null != m_BitmapView ) m_BitmapView.reqClear();

        // m_QuadMode_old changes only on a real mode change, so a page change keeps the mode to
        // return to. The hardware codec is also reset only on a real mode change.
        if(m_QuadMode != _mode)
            m_QuadMode_old = m_QuadMode ;

        if(m_QuadMode != _mode)
            m_ManagerJNI.InitCodecHW();

        m_QuadMode = _mode ;
        m_QuadPage_old = m_QuadPage ;
        m_QuadPage = mPage ;
        getDisplayCh();
        float xdpi = getResources().getDisplayMetrics().xdpi;
        int w=0, h=0;

        if( m_objQuad.maxQuadMode < m_QuadMode )
            m_QuadMode = m_objQuad.maxQuadMode;

        // Audio is cleared for every split; only single view selects the audio of its channel.
        m_lAudioChMsk = 0;

        switch (m_QuadMode)
        {
            case DvrQuad.QUAD_MODE_1:
                // Masks cover the page's block of channels. For example, 4-way page 2 gives 15L <<
                // 8, channels 8 to 11. Single view page 5 gives 1L << 5 for both audio and video.
                m_lAudioChMsk = m_lVideoChMsk = 1L <<m_QuadPage;

                if( 0 != m_OrientationPortait ){
                    w = m_width;
                    h = m_height;
                }else{
                    w = m_width;
                    // Portrait single view asks for a 4:3 image as wide as the screen; for
                    // example, 1080 wide gives (3*1080)>>2 = 810 high.
                    h = (3*w)>>2;
                }
                break ;

            case DvrQuad.QUAD_MODE_2 :
                m_lVideoChMsk = 3L << (m_QuadPage*2);

                if( 0 != m_OrientationPortait ){
                    w = m_half_width;
                    h = m_height;
                }else{
                    w = m_width;
                    h = m_height>>1;
                }
                break ;

            case DvrQuad.QUAD_MODE_4 :
                m_lVideoChMsk = 15L << (m_QuadPage*4);

                if( 0 == m_OrientationPortait ){
                    w = m_half_width;
                    h = (3*w)>>2;
                }else{
                    w = m_half_width;
                    h = m_half_height;
                }
                break ;

            case DvrQuad.QUAD_MODE_8 :
                m_lVideoChMsk = 255L << (m_QuadPage*8);

                if( 0 != m_OrientationPortait ){
                    w = m_width/3;
                    h = m_height/3;
                }else{
                    w = m_half_width;
                    h = m_half_height>>1;
                }
                break ;

            case DvrQuad.QUAD_MODE_16 :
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

        // The requested image size and both masks go to the DVR in the current connect mode.
        if(m_ManagerNetwork != null){
            m_ManagerNetwork.setImageSize(w, h);
            m_ManagerNetwork.reqAudioCh(m_iConnectMode,m_lAudioChMsk) ;
            m_ManagerNetwork.reqVideoCh(m_iConnectMode,m_lVideoChMsk) ;
        }

        // In playback, when the previous mode was single view, forward play is re-sent if the
        // speed was above 1, and reverse if it was below -1. This is because the fast buttons are
        // disabled outside single view.
        if(m_ManagerNetwork != null && m_iConnectMode == 2 && DvrQuad.QUAD_MODE_1 == m_QuadMode_old ){
            if(PLAY_DIR_FORWARD == m_playDir){
                int playSpeed =  m_ManagerNetwork.getPlaySpeed() ;
                if(1 < playSpeed)
                    playForward() ;
            }else{
                if(-1 > m_ManagerNetwork.getPlaySpeed() )
                    playBackward() ;
            }
        }

        if ( null != m_BitmapView ) m_BitmapView.reqClear();
    }

    protected void setQuadPageBtn(){
        // Page buttons are managed only for up to 36 channels, the number of buttons found in
        // onCreate.
        int maxCh = m_objQuad.getMaxCh() ;
        if(36 < maxCh) return ;

        // Visibility is rebuilt only when the mode changed; the red highlight on the current page
        // is refreshed every time.
        if(m_QuadMode_old != m_QuadMode ) {
            int maxQuad = maxCh;

            switch (m_QuadMode) {
                case DvrQuad.QUAD_MODE_2:
                    // The page count is a ceiling division: for example, 10 channels in 4-way give
                    // (10+3)/4 = 3 pages. Landscape 8-way adds one page.
                    maxQuad = (maxCh + 1) / 2;
                    break;
                case DvrQuad.QUAD_MODE_4:
                    maxQuad = (maxCh + 3) / 4;
                    break;
                case DvrQuad.QUAD_MODE_8:

                    maxQuad = (maxCh + 7) / 8;
                    if( 1 == m_OrientationPortait )
                        maxQuad++ ;

                    break;
                case DvrQuad.QUAD_MODE_16:
                    maxQuad = (maxCh + 15) / 16;
                    break;
                default:
                    break;
            }

            // More than nine pages shows a sliding window of nine buttons around the current page,
            // with first and last markers when pages lie beyond it. For example, 16 pages on page
            // 10 shows pages 6 to 14 with both markers.
            if (9 < maxQuad) {

                int startNum = m_QuadPage - 4;

                if (0 >= startNum) {
                    m_btnDvrFirst.setVisibility(View.INVISIBLE);
                    startNum = 0;
                } else {
                    m_btnDvrFirst.setVisibility(View.VISIBLE);
                }


                // Near the end the window is pulled back so it still holds nine buttons; for
                // example, 16 pages on page 13 starts at page 7 and hides the last marker.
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

        for( int i=0; i<maxCh; i++ ) {
            if(i == m_QuadPage)
                m_aQuadBtnTbl[i].setTextColor(Color.RED);
            else
                m_aQuadBtnTbl[i].setTextColor(Color.WHITE);
        }

        // In playback the play buttons are redrawn for the current direction.
        if(m_ManagerNetwork != null && m_iConnectMode == 2 ) {
            if(PLAY_DIR_FORWARD == m_playDir)
                updatePlayBtnState(PLAYMODE_FOWARD);
            else
                updatePlayBtnState(PLAYMODE_BACKWARD);
        }

    }

    protected void onClickQuadPageBtn(int _quadPage){
        // Every listed mode calls setQuadMode with the same mode and the chosen page; with no mode
        // set, the click does nothing.
        switch(m_QuadMode)
        {
            case DvrQuad.QUAD_MODE_1:
                setQuadMode(m_QuadMode,_quadPage);
                break ;

            case DvrQuad.QUAD_MODE_2 :
                setQuadMode(m_QuadMode,_quadPage);
                break ;

            case DvrQuad.QUAD_MODE_4 :
                setQuadMode(m_QuadMode,_quadPage);
                break ;

            case DvrQuad.QUAD_MODE_8 :
                setQuadMode(m_QuadMode,_quadPage);
                break ;

            case DvrQuad.QUAD_MODE_16 :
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

        // OK from the calendar stores the chosen time and starts playback. Cancel zeroes the time
        // and returns to live. RESULT_FIRST_USER ends the session.
        if (resultCode == Activity.RESULT_OK )
        {//ok pressed

            if( requestCode == INTENT_RESULT_ID ) {

                // data is read without a null check, so the calendar must return an intent with
                // extras when it reports OK.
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
            m_srcTimeYear  = 0;
            m_srcTimeMonth = 0;
            m_srcTimeDay   = 0;
            m_srcTimeHour  = 0;
            m_srcTimeMin   = 0;
            // Setting mode 0 before startLive makes startLive skip its playback teardown;
            // stopVideo has already stopped the stream.
            m_iConnectMode = 0 ;
            m_btnDvrList.setText(R.string.main_title_dvrlist);
            m_btnSearch.setText(R.string.title_activity_search);

            stopVideo();
            startLive() ;
        }
        else if (resultCode == Activity.RESULT_FIRST_USER )
        {
            ExitVideo();
        }
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed finishes the activity first; the release steps below still run in
        // this call. Mic off is sent before the network manager is released.
        super.onBackPressed();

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

        if (null != m_ManagerNetwork ){
            Log.d(TAG,"m_objMainThrd finish : onBackPressed");
            m_ManagerNetwork.reqQuit();
            m_ManagerNetwork = null;
        }
    }

	void setPtzEvent(View v, final int btnIdx){
		// Every event returns false, so the view's own click and long-click handling still runs
		// after these touch actions.
		v.setOnTouchListener(new View.OnTouchListener() {
			Button bt = null;
			ImageButton bt_ptz = null;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(m_ManagerNetwork == null)
					return false;

				// bt and bt_ptz are cleared on each event, so a button is tinted only when this
				// event found it.
				bt=null; bt_ptz = null;

				// PTZ permission bit
				if((m_ManagerNetwork.getPermissionUser()&0x20) == 0){
					// Without bit 0x20, every press shows a not-authority toast and nothing is
					// sent.
					String msg = getString(R.string.not_authority);
					showMsg(msg);
					return false;
				}

				// Commands go to the first channel of the current page; for example, page 3 of
				// single view is channel 1*3 = 3.
				int ch = m_chVwCnt*m_QuadPage;

				// A press starts zoom or focus at speed 1 and tints dialog buttons. A release
				// always sends stop, then recalls a preset or toggles an alarm and restores the
				// tint.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					switch (btnIdx){
						// zoom, focus
						case EVT_ZOOM_UP:	m_ManagerNetwork.reqPtzCmd(ch, ManagerNetwork.PTZCMD_ZOOM_IN, 1);
							m_btnPtzZoomPlus.setPressed(true);
							break;
						case EVT_ZOOM_DOWN:	m_ManagerNetwork.reqPtzCmd(ch, ManagerNetwork.PTZCMD_ZOOM_OUT, 1);
							m_btnPtzZoomMin.setPressed(true);
							break;
						case EVT_FOCUS_UP:	m_ManagerNetwork.reqPtzCmd(ch, ManagerNetwork.PTZCMD_FOCUS_NEAR, 1);
							m_btnPtzFcsPlus.setPressed(true);
							break;
						case EVT_FOCUS_DOWN:	m_ManagerNetwork.reqPtzCmd(ch, ManagerNetwork.PTZCMD_FOCUS_FAR, 1);
							m_btnPtzFcsMin.setPressed(true);
							break;

						// preset
						case EVT_PRESET_1:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist1);	break;
						case EVT_PRESET_2:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist2);	break;
						case EVT_PRESET_3:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist3);	break;
						case EVT_PRESET_4:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist4);	break;
						case EVT_PRESET_5:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist5);	break;
						case EVT_PRESET_6:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist6);	break;
						case EVT_PRESET_7:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist7);	break;
						case EVT_PRESET_8:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist8);	break;
						case EVT_PRESET_9:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist9);	break;
						case EVT_PRESET_10:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist10);	break;
						case EVT_PRESET_11:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist11);	break;
						case EVT_PRESET_12:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist12);	break;
						case EVT_PRESET_13:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist13);	break;
						case EVT_PRESET_14:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist14);	break;
						case EVT_PRESET_15:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist15);	break;
						case EVT_PRESET_16:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist16);	break;

						// alarm.
						case EVT_ALARM_1:	bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist1);	break;
						case EVT_ALARM_2:	bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist2);	break;
						case EVT_ALARM_3:	bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist3);	break;
						case EVT_ALARM_4:	bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist4);	break;
						case EVT_ALARM_5:	bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist5);	break;
						case EVT_ALARM_6:	bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist6);	break;
						case EVT_ALARM_7:	bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist7);	break;
						case EVT_ALARM_8:	bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist8);	break;
					}

					if(bt != null){
						bt.setBackgroundColor(0x5FA05000);
					}
					if(bt_ptz !=null){
						bt_ptz.setBackgroundColor(0x5FA05000);
					}
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					// stop
					m_ManagerNetwork.reqPtzCmd(ch, ManagerNetwork.PTZCMD_STOP_REQ, 1);

					// The stop is sent before the action, also for preset and alarm buttons, which
					// sent nothing on press.
					switch (btnIdx){
						// zoom focus
						case EVT_ZOOM_UP:
							m_btnPtzZoomPlus.setPressed(false);
							break;
						case EVT_ZOOM_DOWN:
							m_btnPtzZoomMin.setPressed(false);
							break;
						case EVT_FOCUS_UP:
							m_btnPtzFcsPlus.setPressed(false);
							break;
						case EVT_FOCUS_DOWN:
							m_btnPtzFcsMin.setPressed(false);
							break;

						// preset
						case EVT_PRESET_1:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist1);
							setPresetCmd(1, false);
							break;
						case EVT_PRESET_2:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist2);
							setPresetCmd(2, false);
							break;
						case EVT_PRESET_3:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist3);
							setPresetCmd(3, false);
							break;
						case EVT_PRESET_4:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist4);
							setPresetCmd(4, false);
							break;
						case EVT_PRESET_5:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist5);
							setPresetCmd(5, false);
							break;
						case EVT_PRESET_6:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist6);
							setPresetCmd(6, false);
							break;
						case EVT_PRESET_7:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist7);
							setPresetCmd(7, false);
							break;
						case EVT_PRESET_8:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist8);
							setPresetCmd(8, false);
							break;
						case EVT_PRESET_9:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist9);
							setPresetCmd(9, false);
							break;
						case EVT_PRESET_10:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist10);
							setPresetCmd(10, false);
							break;
						case EVT_PRESET_11:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist11);
							setPresetCmd(11, false);
							break;
						case EVT_PRESET_12:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist12);
							setPresetCmd(12, false);
							break;
						case EVT_PRESET_13:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist13);
							setPresetCmd(13, false);
							break;
						case EVT_PRESET_14:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist14);
							setPresetCmd(14, false);
							break;
						case EVT_PRESET_15:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist15);
							setPresetCmd(15, false);
							break;
						case EVT_PRESET_16:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist16);
							setPresetCmd(16, false);
							break;

						// alarm
						case EVT_ALARM_1:
							bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist1);
							setAlarmCmd(1);
							break;
						case EVT_ALARM_2:
							bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist2);
							setAlarmCmd(2);
							break;
						case EVT_ALARM_3:
							bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist3);
							setAlarmCmd(3);
							break;
						case EVT_ALARM_4:
							bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist4);
							setAlarmCmd(4);
							break;
						case EVT_ALARM_5:
							bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist5);
							setAlarmCmd(5);
							break;
						case EVT_ALARM_6:
							bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist6);
							setAlarmCmd(6);
							break;
						case EVT_ALARM_7:
							bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist7);
							setAlarmCmd(7);
							break;
						case EVT_ALARM_8:
							bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist8);
							setAlarmCmd(8);
							break;
					}
					if(bt !=null){
						bt.setBackgroundColor(0x5FFF7F00);
					}
					if(bt_ptz !=null){
						bt_ptz.setBackgroundColor(0x5FFF7F00);
					}
				}
				return false;
			}
		});
	}


	public void runVideo(){
		// The progress dialog is queued before connecting, and the first DVRMSG_TIME or a
		// connection message closes it. Mode 0 only shows the dialog.
		Message msg = Message.obtain(m_handler, DVRMSG_PROGRESS, 1, 0);
		m_handler.sendMessage(msg);

		switch(m_iConnectMode){
			case 1:
				RunVideoLive();
				break;
			case 2:
				RunVideoSearch();
				break;
		}
	}

	protected void ExitVideo(){
		// Stops the stream, sends mic off and sets mode 0 while the network manager still exists.
		// It then stops the display thread before releasing the manager, and calls finish last.
		stopVideo();

		if(m_timer != null){
			m_timer.cancel();
			m_timer = null;
		}
		if(m_timerTask != null){
			m_timerTask.cancel();
			m_timerTask = null;
		}

		RequestMic(false);
		m_iConnectMode=0;

		if(m_dispVideoThrd != null){
			m_dispVideoThrd.reqQuit();
			m_dispVideoThrd = null;
		}

		if(m_ManagerNetwork != null){
			m_ManagerNetwork.reqQuit();
			m_ManagerNetwork = null;
		}
		if(m_ThreadAudioCapture != null){
			m_ThreadAudioCapture.close();
			m_ThreadAudioCapture=null;
		}

		if(m_DlgProgress != null){
			m_bShowProgress = false;
			m_DlgProgress.dismiss();
			m_DlgProgress = null;
		}
		finish();
	}

	protected void RunVideoLive(){

		// The manager and the display thread are created only when missing, so switching between
		// live and playback reuses them. reqConnect(false) asks for live video.
		if(m_ManagerNetwork==null){
			// Integer.valueOf on m_idx and m_strDeintlType throws when either is null or not
			// numeric.
			m_ManagerNetwork = new ManagerNetwork(m_handler, m_handler_err, Integer.valueOf(m_idx), m_series, m_addr, m_port, m_porthttp,
					m_strUserId,	m_strUserPw, Integer.valueOf(m_strDeintlType), m_strmMode, m_width, m_height, this);
		}

		if(m_dispVideoThrd==null){
			m_dispVideoThrd = new ThreadDispVideo();
			m_dispVideoThrd.start();
		}
		if(m_ManagerNetwork==null){
			Log.d(TAG, "RunVideoLive() : m_objMainThrd is null");
		}

		m_ManagerNetwork.reqConnect(false);
		showSearchControl(false);
	}

	protected void RunVideoSearch(){
		// Playback always starts in the forward direction, and the search time is set on the
		// manager before reqConnect(true).
		m_playDir = PLAY_DIR_FORWARD;
		if(m_ManagerNetwork==null){
			m_ManagerNetwork = new ManagerNetwork(m_handler, m_handler_err, Integer.valueOf(m_idx), m_series, m_addr, m_port, m_porthttp,
					m_strUserId,	m_strUserPw, Integer.valueOf(m_strDeintlType), m_strmMode, m_width, m_height, this);
		}

		if(m_dispVideoThrd==null){
			m_dispVideoThrd = new ThreadDispVideo();
			m_dispVideoThrd.start();
		}
		m_ManagerNetwork.setSearchTime(m_srcTimeYear, m_srcTimeMonth, m_srcTimeDay, m_srcTimeHour, m_srcTimeMin);
		m_ManagerNetwork.reqConnect(true);
		showSearchControl(true);
	}

	public void stopVideo(){
		if(m_ManagerNetwork != null){
			m_ManagerNetwork.stopVideo();
		}else
			Log.d(TAG, "stop video is null");
	}

	private void showMsg(String msg){
		Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
	}

	private void showPtzBtn(boolean isShow){
		if(isShow){
			m_btnPtz.setVisibility(View.VISIBLE);
			m_btnPreset.setVisibility(View.VISIBLE);
		}else{
			m_btnPtz.setVisibility(View.INVISIBLE);
			m_btnPreset.setVisibility(View.INVISIBLE);
		}
	}

	protected void showMenuControl(boolean _isShow){
		LinearLayout ll_bottom = (LinearLayout)findViewById(R.id.frame_title_menu);
		FrameLayout controlMenu = (FrameLayout)findViewById(R.id.frame_control_menu);

		// In portrait this only shows the bars and never hides them, so the timer's hide messages
		// leave them visible there.
		if(m_OrientationPortait == 0)
		{
			if(_isShow){
				ll_bottom.setVisibility(View.VISIBLE);
				controlMenu.setVisibility(View.VISIBLE);
			}
		}
		else{
			if(_isShow){
				ll_bottom.setVisibility(View.VISIBLE);
				controlMenu.setVisibility(View.VISIBLE);
			}
			else
			{
				ll_bottom.setVisibility(View.GONE);
				controlMenu.setVisibility(View.GONE);
			}
		}
	}

	protected void showPtzControl(boolean _isShow){
		LinearLayout ll_ptzInfo=(LinearLayout)findViewById(R.id.linear_ptz_info);
		// m_isControlMode follows the PTZ panel here and the search controls in showSearchControl;
		// whichever runs last sets it.
		if(_isShow){
			ll_ptzInfo.setVisibility(View.VISIBLE);
			m_isControlMode = true;
		}else{
			ll_ptzInfo.setVisibility(View.GONE);
			m_isControlMode=false;
		}
	}

	protected void showSearchControl(boolean _isShow){
		// Showing the search controls resets the play buttons to forward play.
		if(_isShow){
			updatePlayBtnState(PLAYMODE_FOWARD);
			m_isControlMode = true;
		}else{
			m_isControlMode = false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only the orientation flag is updated here; other orientation values leave it as it was.
		// DVRMSG_ORIENTATION then sets the bars and recomputes sizes on the UI thread.
		switch(newConfig.orientation){
			case Configuration.ORIENTATION_LANDSCAPE:
				m_OrientationPortait = 1;
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				m_OrientationPortait = 0;
				break;
		}
		Message msg = Message.obtain(m_handler, DVRMSG_ORIENTATION);
		m_handler.sendMessage(msg);
	}

	public void getDisplaySize(){
		// Portrait: the video height is the screen height minus the top and bottom bars; for
		// example, 1920 - 150 - 200 = 1570. Landscape swaps the stored pair and uses the full
		// area.
		m_width = m_scrWidth;
		m_height = m_scrHeight;

		if(m_OrientationPortait == 0) {
			m_width = m_scrWidth;
			m_height = m_scrHeight-m_llTopInfoSize-m_llBottomInfoSize;
		}
		else{
			m_width = m_scrHeight;		// in landscape, screen width and height are swapped
			m_height = m_scrWidth;
		}

		m_half_width = m_width >> 1;
		m_half_height = m_height >> 1;
	}

	public void getDisplayCh() {
		// Nothing is laid out until a network manager exists.
		if( m_ManagerNetwork == null ) {
			return;
		}
		int width = 0;
		int height = 0;
		boolean bPortrait = false;
		ManagerNetwork mgr = m_ManagerNetwork;

		// Orientation and mode set the cell count, the cell size and whether name areas are inset.
		// For example, portrait 4-way on a 1080x1570 area gives four 540x785 cells.
		if( m_OrientationPortait == 0 ) {
			if( m_QuadMode == DvrQuad.QUAD_MODE_1 ) {	// Single Channel
				m_chVwCnt = 1;
				width = m_width;
				height = m_height;
				bPortrait = true;
			}
			else if( m_QuadMode == DvrQuad.QUAD_MODE_2 ) { // Two Channel
				m_chVwCnt = 2;
				width = m_width;
				height = m_height>>1;
				bPortrait = false;
			}
			else if( m_QuadMode == DvrQuad.QUAD_MODE_4 ) { // 4 Channel
				m_chVwCnt = 4;
				width = m_width>>1;
				height = m_height>>1;
				bPortrait = true;
			}
			else if( m_QuadMode == DvrQuad.QUAD_MODE_8 ) { // 8 Channel
				m_chVwCnt = 8;
				width = m_width>>1;
				height = m_height>>2;
				bPortrait = false;
			}
			else if( m_QuadMode == DvrQuad.QUAD_MODE_16 ) { // 16 Channel
				m_chVwCnt = 16;
				width = m_width/3;
				height = m_height/6;
				bPortrait = false;
			}
		}else{
			if( m_QuadMode == DvrQuad.QUAD_MODE_1 ) {	// Single Channel
				m_chVwCnt = 1;
				width = m_width;
				height = m_height;
				bPortrait = false;
			}
			else if( m_QuadMode == DvrQuad.QUAD_MODE_2 ) { // Two Channel
				m_chVwCnt = 2;
				width = m_width>>1;
				// Integer division happens first: height 1000 gives 1000/10*8 = 800.
				height = m_height/10*8; //대략 80%크기로 보이게끔처리
				bPortrait = true;
			}
			else if( m_QuadMode == DvrQuad.QUAD_MODE_4 ) { // 4 Channel
				m_chVwCnt = 4;
				width = m_width>>1;
				height = m_height>>1;
				bPortrait = false;
			}
			else if( m_QuadMode == DvrQuad.QUAD_MODE_8 ) { // 8 Channel
				m_chVwCnt = 8;
				width = m_width /3;
				height = m_height/3;
				bPortrait = false;
			}
			else if( m_QuadMode == DvrQuad.QUAD_MODE_16 ) { // 16 Channel
				m_chVwCnt = 16;
				width = m_width>>2;
				height = m_height>>2;  
				bPortrait = false;
			}
		}
		
		// First channel of the page, used to number fallback names.
		int chPage = m_QuadPage*m_chVwCnt;  

		// Names load only while slot 0 is empty, so in practice they are read once per activity.
		// An empty or null camera name becomes CH plus a number counted from the page's first
		// channel; for example, channel 2 on page 0 becomes CH3.
		if( m_achVwName[0].length() == 0 ) {
			for( int i=0; i < mgr.getChCnt(); i++ ) {
				String tempName = mgr.GetCameraName(i);
				if ( tempName != null ) {
					m_achVwName[i] = mgr.GetCameraName(i);
					if( m_achVwName[i].length() == 0 ) {
						m_achVwName[i] = "CH"+(chPage+i+1);
					}
				}
			 	else {
					m_achVwName[i] = "CH"+(chPage+i+1);
				}
			 }
		}

		// Signal masks are copied on every call. A no-signal bit marks a channel only in live
		// view, never during playback.
		long lVideoSignal = 0L;
		long lNoSignal = 0L;
		if( mgr != null ) {
			lVideoSignal = mgr.getVideoSigMsk();
			lNoSignal = mgr.getNoSigMsk();
		}
		m_lVideoSignal = lVideoSignal;

		for( int i=0; i < mgr.getChCnt(); i++ ) {
			m_achVwNoSignal[i] = false;
			if( mgr != null && i < m_ManagerNetwork.getChCnt() && !mgr.m_isPlayBack ) {
				if( 0 < (lNoSignal & (0x1L<<i)) )
					m_achVwNoSignal[i] = true;
			}
		}

		int posX = 0;
		int posY = 0;
		// Cells are placed left to right and wrap when fewer than 50 px remain. For example, width
		// 1080 with 540-wide cells wraps after the second cell.
		if( bPortrait == false ) {
			for( int i=0; i<m_chVwCnt; i++ ) {
				 if( posX+50 >= m_width) {
					posX = 0;
					posY += height;
				 }
				 m_achVwNamePos[i].set(posX, posY, posX+width, posY+height);
				posX += width;
			 }
			}else{
			// name area inset by a quarter of the cell height at top and bottom
			for( int i=0; i<m_chVwCnt; i++ ) {
				if( posX+50 >= m_width){
					posX = 0;
					posY += height;
				}
				// Example: a cell height of 400 gives a name area from y+100 to y+300.
				m_achVwNamePos[i].set(posX, posY+height/4, posX+width, posY+height-height/4);
				posX += width;
			}
		}

		m_ViewCH.invalidate();
	}


	static String byteArrayToHex(int iValue){

		// Builds four hex digits for the value with only bit iValue-1 set, keeping its low 16
		// bits. For example, 5 gives 1<<4 = 16, printed as 0010.
		int a = 1 << (iValue-1);
		String[] hexchars = new String[4];

		for(int i = 0; i < hexchars.length; i++){
			hexchars[i] = Integer.toHexString(a%16);
			a = a/16;
		}

		StringBuffer buf = new StringBuffer();
		for(int i=hexchars.length-1; i>=0; i--){
			buf.append(hexchars[i]);
		}

		return buf.toString();
	}


		public void showDialogAlarm( boolean bShow ) {
			if( bShow ) {
				// The dialog is built only if none is open. It has no dim behind it, no title and
				// a clear background, and FLAG_NOT_TOUCH_MODAL sends touches outside it to the
				// activity.
				if( m_DlgAlarm == null ) {
					m_DlgAlarm = new Dialog(this);

					m_DlgAlarm.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						m_DlgAlarm.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
					m_DlgAlarm.getWindow().setBackgroundDrawable(
							new ColorDrawable(0));
					m_DlgAlarm.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					m_DlgAlarm.requestWindowFeature(Window.FEATURE_NO_TITLE);
					m_DlgAlarm.setContentView(R.layout.dialog_list_alarm );

					// Per-output buttons are set up only for series 8 with more than one alarm.
					// Each gets its image from m_iAlarmStatus and a touch listener with
					// EVT_ALARM_1+i.
					if( m_series == 8 && 1 < m_ManagerNetwork.getAlarmCount() )
					{
	   					if( m_DlgAlarm != null )
						{
		   					for( int i=0; i < 8; i++ )
   							{
			   					ImageButton tempBtn = (ImageButton)m_DlgAlarm.findViewById( R.id.btn_alerm1+i );
			   					if( (m_iAlarmStatus & (1<<i)) > 0) {
									tempBtn.setSelected ( true ) ;
									tempBtn.setImageResource( R.drawable.btn_input1_alarm+i );
								}else {
									tempBtn.setSelected(false) ;
									tempBtn.setImageResource( R.drawable.btn_input1+i );
									}
								setPtzEvent( tempBtn, EVT_ALARM_1+i );
							}
	   					}
					}
					m_DlgAlarm.show();
				}
			}
			else if( m_DlgAlarm != null ) {
				// Closing dismisses and nulls the dialog, so the next open builds a fresh one.
				m_DlgAlarm.dismiss();
				m_DlgAlarm = null;
			}

			m_btnAlarm.invalidate();
		}

		public void showDialogPreset( boolean bShow ) {
			if( bShow ) {
				// Opening needs permission bit 0x20 and reads the network manager without a null
				// check, so a manager must exist.
				if( (m_ManagerNetwork.getPermissionUser() & 0x20) == 0 ) {
					showMsg(getString(R.string.not_authority));
					return;
				}

				if( m_DlgPreset == null ) {
					m_DlgPreset = new Dialog(this);
					m_DlgPreset.getWindow().clearFlags(
				    		WindowManager.LayoutParams.FLAG_DIM_BEHIND );
					m_DlgPreset.getWindow().setFlags(
				    		WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				    		WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL );
				    m_DlgPreset.getWindow().setBackgroundDrawable(
				    		new ColorDrawable(0));
				    m_DlgPreset.getWindow().clearFlags(
				    		WindowManager.LayoutParams.FLAG_DIM_BEHIND );
				    m_DlgPreset.requestWindowFeature(Window.FEATURE_NO_TITLE);
				    m_DlgPreset.setContentView(R.layout.dialog_list_preset);

					Button btnPreset1  = (Button)m_DlgPreset.findViewById( R.id.btn_presetlist1 );
					Button btnPreset2  = (Button)m_DlgPreset.findViewById( R.id.btn_presetlist2 );
					Button btnPreset3  = (Button)m_DlgPreset.findViewById( R.id.btn_presetlist3 );
					Button btnPreset4  = (Button)m_DlgPreset.findViewById( R.id.btn_presetlist4 );
					Button btnPreset5  = (Button)m_DlgPreset.findViewById( R.id.btn_presetlist5 );
					Button btnPreset6  = (Button)m_DlgPreset.findViewById( R.id.btn_presetlist6 );
					Button btnPreset7  = (Button)m_DlgPreset.findViewById( R.id.btn_presetlist7 );
					Button btnPreset8  = (Button)m_DlgPreset.findViewById( R.id.btn_presetlist8 );
					Button btnPreset9  = (Button)m_DlgPreset.findViewById( R.id.btn_presetlist9 );
					Button btnPreset10 = (Button)m_DlgPreset.findViewById( R.id.btn_presetlist10 );
					Button btnPreset11 = (Button)m_DlgPreset.findViewById( R.id.btn_presetlist11 );
					Button btnPreset12 = (Button)m_DlgPreset.findViewById( R.id.btn_presetlist12 );
					Button btnPreset13 = (Button)m_DlgPreset.findViewById( R.id.btn_presetlist13 );
					Button btnPreset14 = (Button)m_DlgPreset.findViewById( R.id.btn_presetlist14 );
					Button btnPreset15 = (Button)m_DlgPreset.findViewById( R.id.btn_presetlist15 );
					Button btnPreset16 = (Button)m_DlgPreset.findViewById( R.id.btn_presetlist16 );
					// Each preset button gets a long-click listener, which saves with bOn true,
					// and a touch listener, which recalls on release with bOn false.
					btnPreset1.setLongClickable ( true ) ;
					btnPreset2.setLongClickable ( true ) ;
					btnPreset3.setLongClickable ( true ) ;
					btnPreset4.setLongClickable ( true ) ;
					btnPreset5.setLongClickable ( true ) ;
					btnPreset6.setLongClickable ( true ) ;
					btnPreset7.setLongClickable ( true ) ;
					btnPreset8.setLongClickable ( true ) ;
					btnPreset9.setLongClickable ( true ) ;
					btnPreset10.setLongClickable ( true ) ;
					btnPreset11.setLongClickable ( true ) ;
					btnPreset12.setLongClickable ( true ) ;
					btnPreset13.setLongClickable ( true ) ;
					btnPreset14.setLongClickable ( true ) ;
					btnPreset15.setLongClickable ( true ) ;
					btnPreset16.setLongClickable ( true ) ;
					btnPreset1.setOnLongClickListener ( this ) ;
					btnPreset2.setOnLongClickListener ( this ) ;
					btnPreset3.setOnLongClickListener ( this ) ;
					btnPreset4.setOnLongClickListener ( this ) ;
					btnPreset5.setOnLongClickListener ( this ) ;
					btnPreset6.setOnLongClickListener ( this ) ;
					btnPreset7.setOnLongClickListener ( this ) ;
					btnPreset8.setOnLongClickListener ( this ) ;
					btnPreset9.setOnLongClickListener ( this ) ;
					btnPreset10.setOnLongClickListener ( this ) ;
					btnPreset11.setOnLongClickListener ( this ) ;
					btnPreset12.setOnLongClickListener ( this ) ;
					btnPreset13.setOnLongClickListener ( this ) ;
					btnPreset14.setOnLongClickListener ( this ) ;
					btnPreset15.setOnLongClickListener ( this ) ;
					btnPreset16.setOnLongClickListener ( this ) ;
					setPtzEvent( btnPreset1, EVT_PRESET_1 );
					setPtzEvent( btnPreset2, EVT_PRESET_2 );
					setPtzEvent( btnPreset3, EVT_PRESET_3 );
					setPtzEvent( btnPreset4, EVT_PRESET_4 );
					setPtzEvent( btnPreset5, EVT_PRESET_5 );
					setPtzEvent( btnPreset6, EVT_PRESET_6 );
					setPtzEvent( btnPreset7, EVT_PRESET_7 );
					setPtzEvent( btnPreset8, EVT_PRESET_8 );
					setPtzEvent( btnPreset9, EVT_PRESET_9 );
					setPtzEvent( btnPreset10, EVT_PRESET_10 );
					setPtzEvent( btnPreset11, EVT_PRESET_11 );
					setPtzEvent( btnPreset12, EVT_PRESET_12 );
					setPtzEvent( btnPreset13, EVT_PRESET_13 );
					setPtzEvent( btnPreset14, EVT_PRESET_14 );
					setPtzEvent( btnPreset15, EVT_PRESET_15 );
					setPtzEvent( btnPreset16, EVT_PRESET_16 );
					m_DlgPreset.show();
					m_btnPreset.setImageResource( R.drawable.btn_preset_push );
					m_btnPreset.setSelected ( true ) ;
				}
			}
		else if( m_DlgPreset != null ) {
			// Closing restores the normal preset button image and clears its selection.
			m_DlgPreset.dismiss();
			m_DlgPreset = null;
			m_btnPreset.setImageResource( R.drawable.btn_preset );
			m_btnPreset.setSelected ( false ) ;
		}
			m_btnPreset.invalidate();
		}

		void startSearch() {
			// Stops the live stream and clears the screen, then sets mode 2 with no split and page
			// 0, so that runVideo connects for playback.
			stopVideo();
			m_BitmapView.reqClear();

			m_iConnectMode = 2; //for SRC Mode Check
			m_QuadMode = DvrQuad.QUAD_MODE_NONE;
			m_QuadMode_old =DvrQuad.QUAD_MODE_NONE;

			m_QuadPage = 0;
			m_QuadPage_old = 0;

			m_btnSearch.setText(R.string.search_calendar);
					m_btnDvrList.setText( R.string.title_activity_dvr_live );
			TextView txtViewTitle = (TextView)findViewById( R.id.txtViewTitle );
			txtViewTitle.setText( R.string.title_search );

			int orientation = getResources().getConfiguration().orientation;
      // Landscape also posts DVRMSG_ORIENTATION so the bars are hidden in playback.
      switch (orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
          m_OrientationPortait = 0;
          break;
        case Configuration.ORIENTATION_LANDSCAPE:
          m_OrientationPortait = 1;
              Message msgWaterMark = Message.obtain(m_handler, DVRMSG_ORIENTATION);
              m_handler.sendMessage(msgWaterMark);
          break;
        default:
          break;
      }

			runVideo();
	}

	protected void setAlarmCmd( final int imgID ) {
		// imgID counts from 1 and the bit index from 0; for example, alarm 3 tests bit 2 (value
		// 4).
		final int iIndexAlarm = imgID-1;
		int permission = m_ManagerNetwork.getPermissionUser();

		if( (permission & 0x4) ==0 ) {
					AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int i) {
					di.dismiss();

					// OK toggles the output: a set bit requests it off, a clear bit requests it
					// on.
					if( (m_iAlarmStatus & (1<<iIndexAlarm)) > 0) {
						m_ManagerNetwork.reqAlarmOn( iIndexAlarm, false );
					}
										else
										{
                    m_ManagerNetwork.reqAlarmOn( iIndexAlarm, true );
					}

				}
			});
			dlg.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dlg.setMessage(R.string.confirm_alarm);
			dlg.show();
		}
	}

	protected void setPresetCmd( int ptz, boolean bOn )
	{
		// Sends when saving (bOn true) or when no long press came just before. The flag is always
		// cleared, so only one following recall is skipped. The preset goes to the first channel
		// of the page.
		if( true == bOn || true != m_bLongClick )
		{
			if( m_ManagerNetwork != null )
				m_ManagerNetwork.reqPresetCmd( m_QuadPage* m_chVwCnt, ptz, bOn );
		}
		m_bLongClick = false;
	}

		protected void setAudioOn( boolean bAudioOn ) {
			// Does nothing without a network manager; callers manage the button images.
			if( m_ManagerNetwork != null )
				m_ManagerNetwork.setAudioOn( bAudioOn );
		}

	protected void playForward() {
		// Acts only in playback with a manager. Normal forward play re-enables the audio button in
		// single view, but leaves audio off until it is pressed.
		if( m_ManagerNetwork != null && m_iConnectMode == 2) {
			m_playSpeed = 1;
			m_ManagerNetwork.reqSrcCmd( ManagerNetwork.SRCCMD_FORWARD );
			updatePlayBtnState( PLAYMODE_FOWARD );

			if( m_QuadMode == DvrQuad.QUAD_MODE_1 ) {
				m_btnAudio.setSelected(false);
				m_btnAudio.setImageResource(R.drawable.btn_audio);
				m_btnAudio.setEnabled(true);

				setAudioOn( false );
			}
		}
	}

	protected void playStop() {
		// Pause disables audio and its button, then sends the pause command.
		if( m_ManagerNetwork != null && m_iConnectMode == 2) {
			m_btnAudio.setSelected(false);
			m_btnAudio.setImageResource(R.drawable.btn_audio_dis);
			m_btnAudio.setEnabled(false);

					setAudioOn(false);
					m_ManagerNetwork.reqSrcCmd( ManagerNetwork.SRCCMD_PAUSE );
					updatePlayBtnState( PLAYMODE_PAUSE );
	}
		}
	protected void playBackward() {
		if( m_ManagerNetwork != null && m_iConnectMode == 2) {
			// Reverse is sent only for the listed series; any other series gets only the button
			// update and the audio shutdown.
			switch( m_series ) {
			  case 2:
					case 4:
					case 12:
					case 17:
					case 18:
			  case 5:
			  case 6:
			  case 7:
			  case 8:
			  case 9:
			  case 11:
			case 19:
						m_ManagerNetwork.reqSrcCmd( ManagerNetwork.SRCCMD_REVERSE );
			  break;
			}
			updatePlayBtnState( PLAYMODE_BACKWARD );

			m_btnAudio.setSelected(false);
			m_btnAudio.setImageResource( R.drawable.btn_audio_dis);
			m_btnAudio.setEnabled(false);

					setAudioOn( false );
	}
		}
	protected void playForwardFast() {
		if( m_ManagerNetwork != null && m_iConnectMode == 2) {

			// Series 4 sends SRCCMD_FAST while already playing forward (speed above 0) and plain
			// forward otherwise. The listed series send a dedicated fast-forward command. Other
			// series send nothing but still update the buttons.
			switch( m_series ) {
				case 4:
          if( m_ManagerNetwork.getPlaySpeed() > 0 )
            m_ManagerNetwork.reqSrcCmd( ManagerNetwork.SRCCMD_FAST );
          else
            m_ManagerNetwork.reqSrcCmd( ManagerNetwork.SRCCMD_FORWARD );
        break;
				case 2:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 11:
				case 12:
				case 17:
				case 18:
				case 19:
					m_ManagerNetwork.reqSrcCmd( ManagerNetwork.SRCCMD_FORWARD_FAST );
				break;
			}
			updatePlayBtnState( PLAYMODE_FAST_FF );

			m_btnAudio.setSelected(false);
			m_btnAudio.setImageResource( R.drawable.btn_audio_dis);
			m_btnAudio.setEnabled(false);

					setAudioOn( false );
		}
	}
		protected void playBackwardFast() {
			if( m_ManagerNetwork != null && m_iConnectMode == 2) {
			// Series 4 sends SRCCMD_FAST while already in reverse (speed below 0) and switches to
			// reverse otherwise. The listed series send fast reverse.
			switch( m_series ) {
				case 4:
          if( m_ManagerNetwork.getPlaySpeed() < 0 )
            m_ManagerNetwork.reqSrcCmd( ManagerNetwork.SRCCMD_FAST );
          else
						m_ManagerNetwork.reqSrcCmd( ManagerNetwork.SRCCMD_REVERSE );
        break;
				case 2:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 11:
				case 12:
				case 17:
				case 18:
				case 19:
									m_ManagerNetwork.reqSrcCmd( ManagerNetwork.SRCCMD_REVERSE_FAST );
									break;
			}
			updatePlayBtnState( PLAYMODE_FAST_REW );

			m_btnAudio.setSelected(false);
			m_btnAudio.setImageResource( R.drawable.btn_audio_dis);
			m_btnAudio.setEnabled(false);

					setAudioOn( false );
		}
	}

		protected void updatePlayBtnState( int iBtn ) {
			// Sets the images for the chosen state and records m_playDir. Pause counts as forward
			// and refreshes the speed label. The fast states change images only and leave the
			// enabled flags as they were.
			switch( iBtn ) {
				case PLAYMODE_FOWARD: // play
					m_btnSrcPlay.setImageResource( R.drawable.btn_forward_play_p );
					m_btnSrcStop.setImageResource( R.drawable.btn_pause );
					m_btnSrcBack.setImageResource( R.drawable.btn_backward );
					if(m_QuadMode == DvrQuad.QUAD_MODE_1) {
						m_btnSrcForFast.setEnabled(true);
					m_btnSrcForFast.setImageResource( R.drawable.btn_forward_fast );
					}
					else
					{
						m_btnSrcForFast.setEnabled(false);
						m_btnSrcForFast.setImageResource( R.drawable.btn_forward_fast_d );
					}
					m_btnSrcBackFast.setImageResource( R.drawable.btn_backward_fast_d );
					m_btnSrcBackFast.setEnabled(false);

					m_playDir = PLAY_DIR_FORWARD;
					break;
				case PLAYMODE_BACKWARD: // backward play
					m_btnSrcPlay.setImageResource( R.drawable.btn_forward_play );
					m_btnSrcStop.setImageResource( R.drawable.btn_pause );
					m_btnSrcBack.setImageResource( R.drawable.btn_backward_p );
					if( m_QuadMode == DvrQuad.QUAD_MODE_1 ) {
					m_btnSrcBackFast.setImageResource( R.drawable.btn_backward_fast );
						m_btnSrcBackFast.setEnabled(true);
					}
					else {
					m_btnSrcBackFast.setImageResource( R.drawable.btn_backward_fast_d );
						m_btnSrcBackFast.setEnabled(false);
					}
					m_btnSrcForFast.setImageResource( R.drawable.btn_forward_fast_d );
					m_btnSrcForFast.setEnabled(false);

					m_playDir = PLAY_DIR_REVERSE;
					break;
				case PLAYMODE_PAUSE: // pause
					m_btnSrcPlay.setImageResource( R.drawable.btn_forward_play );
					m_btnSrcStop.setImageResource( R.drawable.btn_pause_p );
					m_btnSrcBack.setImageResource( R.drawable.btn_backward );
					m_btnSrcBackFast.setImageResource( R.drawable.btn_backward_fast_d );
					m_btnSrcForFast.setImageResource( R.drawable.btn_forward_fast_d );
					m_btnSrcForFast.setEnabled(false);
					m_btnSrcBackFast.setEnabled(false);

					getPlaySpeed();
					
					m_playDir = PLAY_DIR_FORWARD;
					break;
				case PLAYMODE_FAST_FF: // forward fast
					m_btnSrcPlay.setImageResource( R.drawable.btn_forward_play );
					m_btnSrcStop.setImageResource( R.drawable.btn_pause );
			m_btnSrcBack.setImageResource( R.drawable.btn_backward );
					m_btnSrcForFast.setImageResource( R.drawable.btn_forward_fast_p );

					m_playDir = PLAY_DIR_FORWARD;
					break;
				case PLAYMODE_FAST_REW: // backward fast
					m_btnSrcPlay.setImageResource( R.drawable.btn_forward_play );
					m_btnSrcStop.setImageResource( R.drawable.btn_pause );
			m_btnSrcBack.setImageResource( R.drawable.btn_backward );
			m_btnSrcBackFast.setImageResource( R.drawable.btn_backward_fast_p );

					m_playDir = PLAY_DIR_REVERSE;
					break;
			}
		}

		public void getPlaySpeed() {
			// A nonzero speed shows the label with the manager's speed string. Zero writes X0 but
			// does not make a hidden label visible.
			if( m_ManagerNetwork != null ) {
				TextView txtPlaySpeed = (TextView)findViewById( R.id.txtPlaySpeed );
				int iPlaySpeed = m_ManagerNetwork.getPlaySpeed();
        if( iPlaySpeed != 0) { //Play 상태일 때
	        if( View.GONE == txtPlaySpeed.getVisibility() ) {
	      txtPlaySpeed.setVisibility(View.VISIBLE);
          }
          txtPlaySpeed.setText("X"+m_ManagerNetwork.getPlaySpeedString() );
        } else
          txtPlaySpeed.setText("X" + Integer.toString(iPlaySpeed));
			}
		}

	void OnApplicationFocus(boolean bFocus) {
	}

	/**
	 * Reverses the four low bytes of a 32-bit value held in a long; for example, 0x11223344
	 * becomes 0x44332211.
	 */
	protected long changeEndian(long unInt) {
		// big endian -> little endian, ffff 0000 -> 0000 ffff, aa bb cc dd -> dd cc bb aa
		return (unInt & 0xFFL) << 24
				| ((unInt & ~0xFFFFFFL) >> 24)
				| ((unInt & 0xFF0000L) >> 8)
				| ((unInt & 0xFF00L) << 8);
	}

    class ReleaseMultiTouch extends TimerTask {
        public void run() {
            Log.d(TAG, "ReleaseMultiTouch Start");
            // Runs on its own Timer thread 2 s after a pinch ends and re-enables page swipes.
            m_bDisablePage = false;
        }
    }

    public class ChView extends View {
        ChView m_pThis = this;
        private Paint m_pntChName = new Paint();
        private Paint m_pntChSig;
        private Paint m_pntZoom;

        public ChView(Context context) {
            super(context);
            // Text size comes from m_chTextSize, so the intent value must be read before this view
            // is built. The no-signal paint is red and 5 larger; the zoom label uses a fixed 60.
            m_pntChName.setColor(Color.WHITE);
            m_pntChName.setAntiAlias(true);
            m_pntChName.setTextSize(m_chTextSize);
            m_pntChName.setTextAlign(Paint.Align.CENTER);
            m_pntChName.setStyle(Paint.Style.FILL);
            m_pntChName.setStrokeWidth(2f);

            m_pntChSig = new Paint();
            m_pntChSig.setColor(Color.RED);
            m_pntChSig.setAntiAlias(true);
            m_pntChSig.setTextSize(m_chTextSize+5f);
            m_pntChSig.setTextAlign(Paint.Align.CENTER);
            m_pntChSig.setStyle(Paint.Style.FILL);
            m_pntChSig.setStrokeWidth(2f);

            m_pntZoom = new Paint();
            m_pntZoom.setColor(0x7F7F7F7F);
            m_pntZoom.setAntiAlias(true);
            m_pntZoom.setTextSize(60f);
            m_pntZoom.setTextAlign(Paint.Align.CENTER);
            m_pntZoom.setStyle(Paint.Style.FILL);
            m_pntZoom.setStrokeWidth(15f);
        }

        public void onDraw(Canvas canvas) {
            // For each cell, the channel name is centred in its rect one text height below the
            // top, and cells past the channel count stay blank. A no-signal channel also gets a
            // red label at the vertical centre of its cell.
            for (int i = 0 ; i < m_chVwCnt ; i++)
            {
                float textX = m_achVwNamePos[i].left+ ((m_achVwNamePos[i].right-m_achVwNamePos[i].left)>>1);
                float textY = m_achVwNamePos[i].top + m_pntChName.getTextSize();
                if (null != m_ManagerNetwork) {
                    // Example: 4-way page 1, cell 2 is channel 6, and it is drawn only if the DVR
                    // has at least 7 channels.
                    if (m_chVwCnt * m_QuadPage + i < m_ManagerNetwork.getChCnt()) {
                        canvas.drawText(m_achVwName[m_chVwCnt * m_QuadPage + i], textX, textY, m_pntChName);
                        if(true == m_achVwNoSignal[m_chVwCnt * m_QuadPage + i]) {
                            canvas.drawText(getContext().getString(R.string.screen_nosignal),textX,m_achVwNamePos[i].top+(m_achVwNamePos[i].bottom-m_achVwNamePos[i].top)/2,m_pntChSig);
                        }
                    }
                }
            }

            // In PTZ mode, ten white lines around the first cell's centre draw corner brackets at
            // 5/12 and 7/12 of its size, plus a centre cross. x is measured from 0, not from the
            // rect's left edge.
            if (m_btnPtz.isSelected()) {
                Paint p = new Paint();
                p.setStrokeWidth(2.0f);
                p.setColor(Color.WHITE);
                // corner brackets and center cross of the PTZ area
                canvas.drawLine(m_achVwNamePos[0].width() * 5/12, m_achVwNamePos[0].top + m_achVwNamePos[0].height() * 5/12, m_achVwNamePos[0].width() * 5/12 + m_achVwNamePos[0].width()/24, m_achVwNamePos[0].top + m_achVwNamePos[0].height() * 5/12, p);
                canvas.drawLine(m_achVwNamePos[0].width() * 7/12 - m_achVwNamePos[0].width()/24, m_achVwNamePos[0].top + m_achVwNamePos[0].height() * 5/12, m_achVwNamePos[0].width() * 7/12, m_achVwNamePos[0].top + m_achVwNamePos[0].height() * 5/12, p);
                canvas.drawLine(m_achVwNamePos[0].width() * 11/24, m_achVwNamePos[0].top + m_achVwNamePos[0].height()/2, m_achVwNamePos[0].width() * 13/24, m_achVwNamePos[0].top + m_achVwNamePos[0].height()/2, p);
                canvas.drawLine(m_achVwNamePos[0].width() * 5/12, m_achVwNamePos[0].top + m_achVwNamePos[0].height() * 7/12, m_achVwNamePos[0].width() * 5/12 + m_achVwNamePos[0].width()/24, m_achVwNamePos[0].top + m_achVwNamePos[0].height() * 7/12, p);
                canvas.drawLine(m_achVwNamePos[0].width() * 7/12 - m_achVwNamePos[0].width()/24, m_achVwNamePos[0].top + m_achVwNamePos[0].height() * 7/12, m_achVwNamePos[0].width() * 7/12, m_achVwNamePos[0].top + m_achVwNamePos[0].height() * 7/12, p);
                canvas.drawLine(m_achVwNamePos[0].width() * 5/12, m_achVwNamePos[0].top + m_achVwNamePos[0].height() * 5/12, m_achVwNamePos[0].width() * 5/12, m_achVwNamePos[0].top + m_achVwNamePos[0].height() * 5/12 + m_achVwNamePos[0].height()/24, p);
                canvas.drawLine(m_achVwNamePos[0].width() * 5/12, m_achVwNamePos[0].top + m_achVwNamePos[0].height() * 7/12 - m_achVwNamePos[0].height()/24, m_achVwNamePos[0].width() * 5/12, m_achVwNamePos[0].top + m_achVwNamePos[0].height() * 7/12, p);
                canvas.drawLine(m_achVwNamePos[0].width() * 1/2, m_achVwNamePos[0].top + m_achVwNamePos[0].height() * 11/24, m_achVwNamePos[0].width() * 1/2, m_achVwNamePos[0].top + m_achVwNamePos[0].height() * 13/24, p);
                canvas.drawLine(m_achVwNamePos[0].width() * 7/12, m_achVwNamePos[0].top + m_achVwNamePos[0].height() * 5/12, m_achVwNamePos[0].width() * 7/12, m_achVwNamePos[0].top + m_achVwNamePos[0].height() * 5/12 + m_achVwNamePos[0].height()/24, p);
                canvas.drawLine(m_achVwNamePos[0].width() * 7/12, m_achVwNamePos[0].top + m_achVwNamePos[0].height() * 7/12 - m_achVwNamePos[0].height()/24, m_achVwNamePos[0].width() * 7/12, m_achVwNamePos[0].top + m_achVwNamePos[0].height() * 7/12, p);

                // 8: no PTZ movement
                if (m_iPTZCommand != ManagerNetwork.PTZCMD_STOP_REQ) {
                    // The arrow sits above and left of the touch by the icon width plus 10 px,
                    // clamped at 0, and its destination grows by 10 px per speed step; for
                    // example, speed 4 adds 40 px to width and height.
                    int ox = m_ptPTZCursor.x - m_PTZIcon_Left.getWidth() - 10;
                    int oy = m_ptPTZCursor.y - m_PTZIcon_Left.getWidth() - 10;
                    if (ox < 0) ox = 0;
                    if (oy < 0) oy = 0;
                    Rect src = new Rect(0, 0, m_PTZIcon_Left.getWidth(), m_PTZIcon_Left.getHeight());
                    Rect dst = new Rect(ox, oy, ox + m_PTZIcon_Left.getWidth() + (m_iPTZSpeed * 10), oy + m_PTZIcon_Left.getHeight() + (m_iPTZSpeed * 10));

                    switch (m_iPTZCommand) {
                        case ManagerNetwork.PTZCMD_RIGHT_REQ:
                            canvas.drawBitmap(m_PTZIcon_Right, src, dst, null);
                            break;
                        case ManagerNetwork.PTZCMD_LEFT_REQ:
                            canvas.drawBitmap(m_PTZIcon_Left, src, dst, null);
                            break;
                        case ManagerNetwork.PTZCMD_UP_REQ:
                            canvas.drawBitmap(m_PTZIcon_Up, src, dst, null);
                            break;
                        case ManagerNetwork.PTZCMD_DOWN_REQ:
                            canvas.drawBitmap(m_PTZIcon_Down, src, dst, null);
                            break;
                    }
                }
            }
            // A zoom label is centred on the single view while zoom is not 1.
            if (1f!=m_fZoomRateCurr&&DvrQuad.QUAD_MODE_1==m_QuadMode) {
                float textX = m_achVwNamePos[0].left+ ((m_achVwNamePos[0].right-m_achVwNamePos[0].left)>>1);
                float textY = m_achVwNamePos[0].top+ ((m_achVwNamePos[0].bottom- m_achVwNamePos[0].top)>>1);
                canvas.drawText(getContext().getString(R.string.screen_zoom),textX,textY,m_pntZoom);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final int pickedAction = event.getActionMasked();
            float netX = event.getX();
            float netY = event.getY();

            // In PTZ mode, lifting the finger sends stop at speed 0. Any other action except
            // ACTION_OUTSIDE maps the point to a direction and sends it only when it changed. The
            // event then continues into the zoom and tap handling below.
            if (m_btnPtz.isSelected()) {
                Log.d(TAG, "setPtzCmd m_btnPtz.isSelected()" + pickedAction);
                int gridCh = m_chVwCnt * m_QuadPage;
                if (pickedAction == MotionEvent.ACTION_UP) {
                    Log.d(TAG, "setPtzCmd ACTION_UP");
                    m_iPTZCommand = ManagerNetwork.PTZCMD_STOP_REQ;
                    m_iPTZSpeed = 0;
                    if (null != m_ManagerNetwork) {
                        m_ManagerNetwork.reqPtzCmd(gridCh, m_iPTZCommand, m_iPTZSpeed);
                    }
                    m_ViewCH.invalidate();
                } else if (MotionEvent.ACTION_OUTSIDE == pickedAction) {
                    Log.d(TAG, "setPtzCmd ACTION_OUTSIDE");
                } else {
                    Log.d(TAG, "setPtzCmd etc");
                    if (pointToPtzCommand((int) netX, (int) netY)) {
                        if (null != m_ManagerNetwork) {
                            m_ManagerNetwork.reqPtzCmd(gridCh, m_iPTZCommand, m_iPTZSpeed);
                        }
                    }
                    m_ptPTZCursor.x = (int) netX;
                    m_ptPTZCursor.y = (int) netY;
                    m_ViewCH.invalidate();
                }
            }
            // Two fingers in single view drive pinch zoom; every other touch goes to the tap,
            // swipe and pan handling.
            if (DvrQuad.QUAD_MODE_1==m_QuadMode && 2 == event.getPointerCount()) {
                if (MotionEvent.ACTION_POINTER_DOWN == (pickedAction & MotionEvent.ACTION_POINTER_DOWN)) {
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        // The pointer index from findPointerIndex is used as the array slot, so
                        // the two fingers fill slots 0 and 1.
                        int id = event.findPointerIndex(event.getPointerId(i));
                        m_aptMultiTouchStart[id].x = (int) event.getX(id);
                        m_aptMultiTouchStart[id].y = (int) event.getY(id);
                    }
                    m_fZoomRateStart = m_fZoomRateCurr;
                    m_bMultiTouch = true;
                } else if (MotionEvent.ACTION_MOVE == pickedAction) {
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        int id = event.findPointerIndex(event.getPointerId(i));
                        m_aptMultiTouchEnd[id].x = (int) event.getX(id);
                        m_aptMultiTouchEnd[id].y = (int) event.getY(id);
                    }
                    // Finger distances at the start and now. Zoom moves by 3 times the change
                    // divided by the view width. For example, width 1000, start 300 and now 500
                    // add 0.6 to the start rate, which is clamped to 1..3.
                    int startKey = (int) Math.sqrt((Math.abs(m_aptMultiTouchStart[1].x - m_aptMultiTouchStart[0].x) * Math.abs(m_aptMultiTouchStart[1].x - m_aptMultiTouchStart[0].x)) +
                            Math.abs(m_aptMultiTouchStart[1].y - m_aptMultiTouchStart[0].y) * Math.abs(m_aptMultiTouchStart[1].y - m_aptMultiTouchStart[0].y));
                    int endKey = (int) Math.sqrt((Math.abs(m_aptMultiTouchEnd[1].x - m_aptMultiTouchEnd[0].x) * Math.abs(m_aptMultiTouchEnd[1].x - m_aptMultiTouchEnd[0].x)) +
                            Math.abs(m_aptMultiTouchEnd[1].y - m_aptMultiTouchEnd[0].y) * Math.abs(m_aptMultiTouchEnd[1].y - m_aptMultiTouchEnd[0].y));
                    if (startKey < endKey) {
                        m_fZoomRateCurr = m_fZoomRateStart + ((float)(endKey-startKey)*3f/(float)m_width);
                        if (3f < m_fZoomRateCurr) m_fZoomRateCurr = 3f;
                        Log.d(TAG, "Zoom Up " + m_fZoomRateCurr);
                    } else {
                        m_fZoomRateCurr = m_fZoomRateStart - ((float)(startKey-endKey)*3f/(float)m_width);
                        if (1f > m_fZoomRateCurr) m_fZoomRateCurr = 1f;
                        Log.d(TAG, "Zoom Down " + m_fZoomRateCurr);
                    }
                    m_ManagerJNI.nativeSetZoomRate(m_fZoomRateCurr);
                    m_ViewCH.invalidate();
                    if (null != m_BitmapView) RequestUpdate();
                    m_bMultiTouch = true;
                } else if (MotionEvent.ACTION_POINTER_UP == (pickedAction & MotionEvent.ACTION_POINTER_UP)) {
                    // Lifting the second finger disables swipes for 2 s and zeroes the last touch
                    // point, which the pan code reads as "restart from here".
                    Timer mTimerOut = new Timer();
                    mTimerOut.schedule(new ReleaseMultiTouch(), 2000);
                    m_bDisablePage = true;
                    m_fGridTouchX = m_fGridTouchY = 0f;
                }
            } else {
                // The first single-finger event after a pinch is swallowed.
                if(true==m_bMultiTouch){
                    m_bMultiTouch = false;
                    return true;
                }
                // Taps count only inside a cell; pointToPosition returns -1 otherwise.
                int pos = pointToPosition((int) netX, (int) netY);
                if (0 <= pos) {
                    long time = System.currentTimeMillis();
                    if (0 != m_showMenuTime) {
                        m_showMenuTime = time;
                    }
                    // First tap: at zoom 1, a horizontal move of more than 200 px changes the page
                    // (leftward to the next, rightward to the previous) and turns speaker audio
                    // off. A tap without a swipe arms m_touchUpTime for the menu toggle.
                    if (pickedAction == MotionEvent.ACTION_UP) {
                        if(0==m_touchUpTime)
                        {
                            if(!m_btnPtz.isSelected()) {
                                boolean bSwipe = false;
                                if (1f==m_fZoomRateCurr&&!m_bDisablePage) {
                                    if (m_fGridTouchX > netX) {
                                        if (200f < m_fGridTouchX - netX) {
                                            if (m_btnAudio.isSelected()) {
                                                m_btnAudio.setSelected(false);
                                                m_btnAudio.setImageResource(R.drawable.btn_audio);
                                                setAudioOn(false);
                                            }
                                            int newPage = m_objQuad.nextQuadPage(m_QuadMode, m_QuadPage);
                                            if (m_QuadPage != newPage) {
                                                setQuadMode(m_QuadMode, newPage);
                                                bSwipe = true;
                                            }
                                        }
                                    } else {
                                        if (200f < netX - m_fGridTouchX) {
                                            if (m_btnAudio.isSelected()) {
                                                m_btnAudio.setSelected(false);
                                                m_btnAudio.setImageResource(R.drawable.btn_audio);
                                                setAudioOn(false);
                                            }
                                            int newPage = m_objQuad.prevQuadPage(m_QuadMode, m_QuadPage);
                                            if (m_QuadPage != newPage) {
                                                setQuadMode(m_QuadMode, newPage);
                                                bSwipe = true;
                                            }
                                        }
                                    }
                                }
                                if (!bSwipe) m_touchUpTime = time;
                                else m_touchUpTime = 0;
                            }
                        }
                        else
                        {
                            // Second tap inside the timer window. At zoom 1, a split view opens
                            // the tapped cell's channel full screen, and single view returns to
                            // the previous split at the page holding this channel. A zoomed view
                            // only resets the zoom.
                            if (null != m_ManagerNetwork) {
                                if (1f==m_fZoomRateCurr) {
                                    if (1 != m_ManagerNetwork.getChCnt()) {
                                        if (DvrQuad.QUAD_MODE_1 != m_QuadMode) {
                                            int newPage = m_objQuad.getPosToCh(m_QuadMode, m_QuadPage, pos);
                                            setQuadMode(DvrQuad.QUAD_MODE_1, newPage);
                                            updateCtrlBtn(false);
                                            showPtzControl(false);
                                        } else if(null != m_ManagerNetwork) {
                                            if(1 == m_ManagerNetwork.getChCnt()){
                                                int newPage = m_objQuad.getPosToCh(m_QuadMode, m_QuadPage, pos);
                                                setQuadMode(DvrQuad.QUAD_MODE_1, newPage);
                                            }
                                            else {
                                                int newPage = m_objQuad.getChToPage(m_QuadMode_old, m_QuadPage);
                                                setQuadMode(m_QuadMode_old, newPage);
                                                showPtzControl(false);
                                                if (DvrQuad.QUAD_MODE_1 != m_QuadMode) {
                                                    updateCtrlBtn(false);
                                                }
                                            }
                                        }
                                    }
                                } else if (1f!=m_fZoomRateCurr) {
                                    m_fZoomRateCurr = 1f;
                                    m_fZoomRateStart = 1f;
                                    m_ManagerJNI.nativeSetZoomRate(m_fZoomRateCurr);
                                    m_ViewCH.invalidate();
                                    if (null != m_BitmapView) RequestUpdate();
                                }
                                m_touchUpTime = 0;
                            }
                        }
                    }
                    // Down records the start point for the swipe test on release.
                    if (pickedAction == MotionEvent.ACTION_DOWN) {
                        m_fGridTouchX = netX;
                        m_fGridTouchY = netY;
                    }
                }

                // While zoomed, a one-finger move pans by the change since the last event; the
                // offset goes to the native decoder and a redraw is requested.
                if(1f!=m_fZoomRateCurr) {
                    if (pickedAction == MotionEvent.ACTION_DOWN) {
                        m_ZoomMovePosX = netX;
                        m_ZoomMovePosY = netY;
                    } else if (MotionEvent.ACTION_MOVE == pickedAction) {
                        if(0f==m_fGridTouchX||0f==m_fGridTouchY){
                            m_ZoomMovePosX = netX;
                            m_ZoomMovePosY = netY;
                        }
                        m_ManagerJNI.nativeSetZoomMove(m_ZoomMovePosX-netX,m_ZoomMovePosY-netY);
                        m_ZoomMovePosX = netX;
                        m_ZoomMovePosY = netY;
                        if (null != m_BitmapView) RequestUpdate();
                    }
                }
            }
            return true;
        }
    }
    
	class ThreadDispVideo extends Thread
	{
		/**
		 * m_isQuit is volatile so the loop sees reqQuit from the UI thread. m_isDispRun is true
		 * while run executes, and reqQuit polls it.
		 */
		private volatile boolean m_isQuit = false;	// Quit Control Flag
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

			// Each pass waits 1 ms if the network or view is gone, and 100 ms until the surface
			// exists and a split mode is set. It redraws on a pending clear, and otherwise pops
			// one stream.
			while( m_isQuit == false )
			{
				sleepTime = 0;

				if( m_ManagerNetwork == null || m_BitmapView == null )
				{
					// Network 수신 종료 또는 Activity 종료 확인
					sleepTime = 1;
				}
				else if( m_BitmapView.IsSurfaceCreated() == false || m_QuadMode == DvrQuad.QUAD_MODE_NONE)
				{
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

				    // Frames are grouped: each popped stream index sets a bit, and a redraw is
				    // requested when an index repeats. For example, streams 0, 1, 2, 3, 0 set bits
				    // 0 to 3, then the second 0 triggers a render and starts the set again with
				    // bit 0.
				    if( iStream >= 0 ) {
				        long bit = 1L<<iStream;

                        if (0 < (mOldStreamBitMap & bit)) {
                            if (m_BitmapView != null) RequestUpdate();
                            mOldStreamBitMap = 0;
                        }
                        mOldStreamBitMap |= bit;
                    }
                    else if( -2 != iStream )
                    {
                        // -2 loops again without pausing; other negative results sleep 1 ms.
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
			// Sets the flag, then polls every 50 ms, up to 101 times (about 5 s), for run to end,
			// then pauses the GL view. Called on the UI thread, it blocks that thread while it
			// waits.
			m_isQuit = true;
			int loopCount = 0;
			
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
        /**
         * Set by reqClear, then read and cleared by UpdateGlView on the GL thread; ThreadDispVideo
         * also reads it.
         */
        private boolean m_isReqDispClear = false;
        private boolean m_isSurfaceCreated = false;
        private int m_iFPS = 0;
        private long m_lFPSOldTime = System.currentTimeMillis();

        public BitmapView( Context context )
        {
            super( context );

            // setRenderer must be called before setRenderMode, as GLSurfaceView requires. With
            // RENDERMODE_WHEN_DIRTY, frames come only from requestRender.
            setRenderer( this );
            requestFocus();
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            setFocusableInTouchMode( true );
        }

        boolean IsSurfaceCreated()
        {
            return m_isSurfaceCreated;
        }

        /**
         * Marks a clear and requests a frame, so the next onDrawFrame wipes the layout before
         * drawing.
         */
        void reqClear()
        {
            m_isReqDispClear = true;
            RequestUpdate();
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            // Tells the native side the GL context exists, then marks the surface ready so
            // ThreadDispVideo starts popping streams.
            if(m_ManagerJNI != null)
            {
                m_ManagerJNI.nativeGLCreated();
            }

            m_isSurfaceCreated = true;
        }

        public void onSurfaceChanged(GL10 gl, int width, int height )
        {
            // Passes the new surface size along with the current orientation flag.
            if(m_ManagerJNI != null) m_ManagerJNI.nativeGLChanged(width, height, m_OrientationPortait);
        }

        public void StopRender() {
            // Sets the on-demand render mode, the same mode the constructor sets.
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        public void onDrawFrame(GL10 gl)
        {
            // Draws only while the decoder and the display thread exist. m_iFPS counts frames
            // within the current second and is reset when the second changes.
            if( m_ManagerJNI != null && m_dispVideoThrd != null)
            {
                try {
                    UpdateGlView();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                m_iFPS += 1;
                long lCur = System.currentTimeMillis();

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
