package com.pritefen.a_ramsII;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class DvrLive extends Activity implements View.OnClickListener, View.OnLongClickListener, ThreadAudioCapture.OnAudioCaptureListener
{
	/////////// Definition ///////////
	private final String TAG;

	/**
	 * 65536 bytes is 64 KiB.
	 */
	final static int AUDIOBUFSIZE = 65536;

	static final int RECORD_AUDIO_CODE = 1;

	/**
	 * These message codes start at 2 and must stay distinct from one another, because the handlers
	 * tell messages apart by them.
	 */
	public static final int DVRMSG_VIEW_BUILD = 2;
	public static final int DVRMSG_ORIENTATION = 3;
	public static final int DVRMSG_ANI_MENU = 4;
	public static final int DVRMSG_TIME = 5;
	public static final int DVRMSG_PROGRESS = 6;

	/**
	 * These play modes, like TAG, are blank finals, so Java requires every constructor to assign
	 * each one exactly once before it returns.
	 */
	private final int PLAYMODE_FOWARD;				///< Forward Play
	private final int PLAYMODE_BACKWARD;			///< Backward Play
	private final int PLAYMODE_PAUSE;				///< Still
	private final int PLAYMODE_FAST_FF;				///< Forward Fast
	private final int PLAYMODE_FAST_REW;			///< Backward Fast

	/**
	 * The value is in milliseconds, so the menu hides after 5 seconds.
	 */
	public static final int SCREEN_TOUCH_TIMEOUT = 5000;	// Menu자동숨김 Timeout

	private static final int MENU_GONE = (0x00000000);
	private static final int MENU_VISIBLE = (0x00000001);
	/**
	 * MENU_BOTTOM_INFO has the same value as MENU_VISIBLE, and MENU_MAIN the same as MENU_GONE, so
	 * a switch on the menu state cannot tell these pairs apart.
	 */
	private static final int MENU_BOTTOM_INFO = (0x00000001);
	private static final int MENU_MAIN = (0x00000000);
	private static final int MENU_PTZ = (0x00000002);
	private static final int MENU_SEARCH = (0x00000003);

	// Event List
	private static final int EVT_RIGHT = (0x0000000a);
	/**
	 * EVT_LEFT is numbered below EVT_RIGHT, so the direction codes are not in declaration order.
	 * Code that takes ranges over them must use the values themselves.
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
	 * The presets run without gaps from 0x15 to 0x24, so preset n is EVT_PRESET_1 + (n - 1). For
	 * example, preset 16 is 0x15 + 15 = 0x24. Adding a code between them would break that
	 * arithmetic.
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
	 * The alarm codes follow straight on from the last preset, 0x25 through 0x2c. Alarm n is
	 * EVT_ALARM_1 + (n - 1), so alarm 8 is 0x25 + 7 = 0x2c.
	 */
	private static final int EVT_ALARM_1 = (0x00000025);
	private static final int EVT_ALARM_2 = (0x00000026);
	private static final int EVT_ALARM_3 = (0x00000027);
	private static final int EVT_ALARM_4 = (0x00000028);
	private static final int EVT_ALARM_5 = (0x00000029);
	private static final int EVT_ALARM_6 = (0x0000002a);
	private static final int EVT_ALARM_7 = (0x0000002b);
	private static final int EVT_ALARM_8 = (0x0000002c);

	/**
	 * Only these three control modes exist. PTZ mode shows a single channel, and search mode keeps
	 * the quad screen.
	 */
	private static final int CTRLMODE_NONE = 0;		// 일반모드
	private static final int CTRLMODE_PTZ = 1;		// PTZ모드(화면을 단일채널로 보여주는 모드)
	private static final int CTRLMODE_SEARCH = 2;	// Search모드(화면은 Quad화면, Search만 해당)

	private static final int INTENT_RESULT_ID = 24;

	/**
	 * The reverse direction is 0 and forward is 1, so a default int starts playback in the reverse
	 * state until m_playDir is set.
	 */
	private static final int PLAY_DIR_REVERSE = 0;
	private static final int PLAY_DIR_FORWARD = 1;

	/////////// Variable ///////////

	/*
	 * static값
	 */
	public static DvrLive m_dvrLive;					// LIVE | SRC form object
	/**
	 * These static fields outlive any one Activity instance. A reference left here after the
	 * activity is destroyed still points at the old instance.
	 */
	public static ManagerNetwork m_ManagerNetwork;			// Network Module

	public boolean m_isShowCtrlMenu;			// Control Menu State

	/*
	 * 넘어온 값
	 */
	private String m_addr;
	private String m_addrMac;
	private String m_name;
	private String m_port;
	private String m_porthttp;
	protected String m_strUserId;
	protected String m_strUserPw;
	private String m_idx;
	private int m_series;
	private int m_strmMode;			// 녹화영상재생 모드

	/*
	 * 디스플레이/채널뷰 영역
	 */


	public StreamDec m_ManagerJNI;			// JNI Display Module
	private BitmapView m_BitmapView;		// JNI Display Output Object
	private LinearLayout m_llLinearScreen;	// 화면 전체영역
	private LinearLayout m_llLinearChView;	// 채널뷰 레이아웃
	private LinearLayout m_llLinearDummyBottom;
	private LinearLayout m_llLinearDummyTop;
	private ChView m_ViewCH;				// Channel View Button

	private int m_chVwCnt;						// 채널뷰 갯수
	private float m_chTextSize;					// ChView 폰트사이즈
	private int m_llChInfoSize;					// ChView LL 레이아웃 사이즈
	private int m_llBottomInfoSize;				// ChView BottomInfo LL 레이아웃 사이즈
	private int m_llTopInfoSize;						// LL 레이아웃 사이즈
	private int m_llTimeInfoSize;						// LL 레이아웃 사이즈

	private String m_achVwName[];		// 채널 네임
	private Rect m_achVwNamePos[];		// 채널이름 출력영역좌표
	private boolean m_achVwNoSignal[];			// 신호가 전송되지 않은 채널
	private Rect m_achVwNoSignalPos[];	// 무신호 표시영역 좌표

	private ThreadDispVideo m_dispVideoThrd;	// 비디오 디플레이 쓰레드

	private int m_iUserPermission;				// LIVE 카메라 권한

	/**
	 * A long holds 64 bit flags, so a mask can mark at most 64 channels.
	 */
	private long m_lVideoChMsk;					// LIVE 비디오 사용가능 채널
	private long m_lAudioChMsk;					// LIVE 오디오 사용가능 채널
	private long m_lVideoSignal;					// LIVE 비디오 스트림 연결상태
	private int m_iEncAudio;							// LIVE 오디오 인코딩 타입
	private byte[] m_abtEncAudio;

	// Screen Info
	private int m_width;
	private int m_height;
	private int m_half_width;
	private int m_half_height;
	private int m_scrWidth;
	private int m_scrHeight;

	// timer
	private Timer m_timer;
	private TimerTask m_timerTask;                          // 메시지보내는 Task

	// Time Info
	private int m_srcTimeYear;
	private int m_srcTimeMonth;
	private int m_srcTimeDay;
	private int m_srcTimeHour;
	private int m_srcTimeMin;

	// 재생속도 관리/플레이 타입/방향 관리
	private int m_playDir;										// 역재생/정재생
	private int m_playSpeed;									// 재생속도
	private String m_ess;										// 재생속도 표시 스트링

	// Progress Bar
	private boolean m_bShowProgress;
	private ProgressDialog m_DlgProgress;
	private int m_progress;

	// Control Mode
	private boolean m_isControlMode;					// 리모컨모드 여부
	/**
	 * This is compared against SCREEN_TOUCH_TIMEOUT to decide when to hide the control menu
	 * automatically.
	 */
	private long m_showMenuTime;						// 제어메뉴 보여지는 시간
	private long m_touchUpTime;							// Touch Up 시간
	private float m_fGridTouchX;							// Touch Up 시 위치 X
	private float m_fGridTouchY;							// Touch Up 시 위치 Y

	// PTZ관련
	private int m_iPTZCommand;
	private int m_iPTZSpeed;									// PTZ Speed

	private Point m_ptPTZCursor;

	private Bitmap m_PTZIcon_Up;
	private Bitmap m_PTZIcon_Down;
	private Bitmap m_PTZIcon_Left;
	private Bitmap m_PTZIcon_Right;

	// Alarm 관련
	private Dialog m_DlgAlarm;
	private Dialog m_DlgPreset;

	// Audio관련
	private Adpcm m_ADPCMCodec;
	private boolean m_isResume;							// 화면전환을 위한 Resume상태
	private int m_iConnectMode;							// 연결모드
	private int m_iAlarmStatus;
	private boolean m_bLongClick;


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
	private TextView m_txtTime;

	///////// 화면구성 및 PINCH 기능 관련 변수 및 UI
	// Quad
	public int m_QuadMode;			// QUAD 화면 모드
	private int m_QuadMode_old;
	private int m_QuadPage;								// QUAD 화면 페이지
	private int m_QuadPage_old;

	/**
	 * One button is kept per quad layout choice.
	 */
	private Button[] m_aQuadBtnTbl;

	// Pinch Zoom
	private Point[] m_aptMultiTouchStart;		// 멀티콘트롤 시작시 좌표
	private Point[] m_aptMultiTouchEnd;		// 멀티콘트롤 종료시 좌표
	private boolean m_bMultiTouch;

	private float m_ZoomMovePosX;							// 줌되었을 때 화면 이동 옵셋
	private float m_ZoomMovePosY;							// 줌되었을 때 화면 이동 옵셋
	private boolean m_bDisablePage;
	private float m_fZoomRateStart;
	private float m_fZoomRateCurr;

	// player
	private DvrQuad m_objQuad;							// 4분할 객체

	/**
	 * This records whether hardware decoding is in use.
	 */
	private boolean m_bHWDecodeing;						// HW Decoding 여부

	private int m_OrientationPortait;		// Orientation이 Portait일 경우

	// SDCARD
	private String m_sdCardPath;					// 저장경로
	private boolean m_isCheckSdCard;
	private boolean m_isToast;

	private String m_strDeintlType;						// 디인터레이션 타입 스트링

	private boolean m_isInitScr;

	Handler m_handler;
	Handler m_handler_err;

}
