package com.pritefen.a_ramsII;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Live or search playback screen for one DVR. m_iConnectMode picks the path: 1 runs live video, 2
 * runs search playback, 0 means nothing is running and is reset to 0 in ExitVideo.
 */
public class DvrLive extends Activity implements View.OnClickListener, View.OnLongClickListener, ThreadAudioCapture.OnAudioCaptureListener {
	private final String TAG;
	protected String m_strUserId, m_strUserPw;
	public static ManagerNetwork m_ManagerNetwork;
	private int m_iConnectMode=0;
	private int m_chVwCnt, m_QuadPage;
	private String m_idx, m_addr, m_port, m_porthttp;
	private int m_series, m_strmMode;
	private String m_strDeintlType;
	private int m_width, m_height;
	private int m_playDir, m_srcTimeYear,m_srcTimeMonth, m_srcTimeDay, m_srcTimeHour, m_srcTimeMin;
	private Dialog m_DlgPreset, m_DlgAlarm;
	private ImageButton m_btnPreset, m_btnPtz;
	private ImageButton m_btnPtzFcsPlus, m_btnPtzFcsMin, m_btnPtzZoomPlus, m_btnPtzZoomMin;
	private int m_scrWidth, m_scrHeight;
	private ThreadDispVideo m_dispVideoThrd;
	private Timer m_timer;
	private TimerTask m_timerTask;

	private int m_llTopInfoSize, m_llBottomInfoSize;
	// 0: portrait, 1: landscape
	private int m_OrientationPortait;
	private int m_half_width, m_half_height;

	private boolean m_isControlMode;	  // control mode 확인.
	private boolean m_bShowProgress;
	private ProgressDialog m_DlgProgress;
	Handler m_handler;
	Handler m_handler_err;
	ThreadAudioCapture m_ThreadAudioCapture;

	void setPtzEvent(View v, final int btnIdx){
		v.setOnTouchListener(new View.OnTouchListener() {
			Button bt = null;
			ImageButton bt_ptz = null;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(m_ManagerNetwork == null)
					return false;

				// The listener object is shared by every event on this view, so the button fields
				// are cleared first. Otherwise an UP event would recolor the button found on the
				// previous DOWN.
				bt=null; bt_ptz = null;

				// PTZ permission bit
				if((m_ManagerNetwork.getPermissionUser()&0x20) == 0){
					String msg = getString(R.string.not_authority);
					showMsg(msg);
					return false;
				}

				// Channel sent with PTZ commands is the first channel of the current page. For
				// example, 4 views per page on page 2 gives channel 8.
				int ch = m_chVwCnt*m_QuadPage;

				// On press, zoom and focus start moving at once. Preset and alarm buttons are only
				// highlighted; their command is sent on release.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					switch (btnIdx){
						// zoom, focus
						case 13:	m_ManagerNetwork.reqPtzCmd(ch, 0, 1);
							m_btnPtzZoomPlus.setPressed(true);
							break;
						case 14:	m_ManagerNetwork.reqPtzCmd(ch, 1, 1);
							m_btnPtzZoomMin.setPressed(true);
							break;
						case 15:	m_ManagerNetwork.reqPtzCmd(ch, 3, 1);
							m_btnPtzFcsPlus.setPressed(true);
							break;
						case 16:	m_ManagerNetwork.reqPtzCmd(ch, 2, 1);
							m_btnPtzFcsMin.setPressed(true);
							break;

						// preset
						case 21:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist1);	break;
						case 22:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist2);	break;
						case 23:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist3);	break;
						case 24:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist4);	break;
						case 25:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist5);	break;
						case 26:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist6);	break;
						case 27:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist7);	break;
						case 28:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist8);	break;
						case 29:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist9);	break;
						case 30:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist10);	break;
						case 31:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist11);	break;
						case 32:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist12);	break;
						case 33:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist13);	break;
						case 34:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist14);	break;
						case 35:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist15);	break;
						case 36:	bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist16);	break;

						// alarm.
						case 37:	bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist1);	break;
						case 38:	bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist2);	break;
						case 39:	bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist3);	break;
						case 40:	bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist4);	break;
						case 41:	bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist5);	break;
						case 42:	bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist6);	break;
						case 43:	bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist7);	break;
						case 44:	bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist8);	break;
					}

					// Only one of bt and bt_ptz is set for a given btnIdx, so at most one
					// highlight is applied.
					if(bt != null){
						bt.setBackgroundColor(0x5FA05000);
					}
					if(bt_ptz !=null){
						bt_ptz.setBackgroundColor(0x5FA05000);
					}
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					// stop
					m_ManagerNetwork.reqPtzCmd(ch, 8, 1);

					switch (btnIdx){
						// zoom focus
						case 13:
							m_btnPtzZoomPlus.setPressed(false);
							break;
						case 14:
							m_btnPtzZoomMin.setPressed(false);
							break;
						case 15:
							m_btnPtzFcsPlus.setPressed(false);
							break;
						case 16:
							m_btnPtzFcsMin.setPressed(false);
							break;

						// preset
						case 21:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist1);
							setPresetCmd(1, false);
							break;
						case 22:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist2);
							setPresetCmd(2, false);
							break;
						case 23:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist3);
							setPresetCmd(3, false);
							break;
						case 24:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist4);
							setPresetCmd(4, false);
							break;
						case 25:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist5);
							setPresetCmd(5, false);
							break;
						case 26:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist6);
							setPresetCmd(6, false);
							break;
						case 27:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist7);
							setPresetCmd(7, false);
							break;
						case 28:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist8);
							setPresetCmd(8, false);
							break;
						case 29:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist9);
							setPresetCmd(9, false);
							break;
						case 30:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist10);
							setPresetCmd(10, false);
							break;
						case 31:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist11);
							setPresetCmd(11, false);
							break;
						case 32:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist12);
							setPresetCmd(12, false);
							break;
						case 33:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist13);
							setPresetCmd(13, false);
							break;
						case 34:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist14);
							setPresetCmd(14, false);
							break;
						case 35:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist15);
							setPresetCmd(15, false);
							break;
						case 36:
							bt = (Button)m_DlgPreset.findViewById(R.id.btn_presetlist16);
							setPresetCmd(16, false);
							break;

						// alarm
						case 37:
							bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist1);
							setAlarmCmd(1);
							break;
						case 38:
							bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist2);
							setAlarmCmd(2);
							break;
						case 39:
							bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist3);
							setAlarmCmd(3);
							break;
						case 40:
							bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist4);
							setAlarmCmd(4);
							break;
						case 41:
							bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist5);
							setAlarmCmd(5);
							break;
						case 42:
							bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist6);
							setAlarmCmd(6);
							break;
						case 43:
							bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist7);
							setAlarmCmd(7);
							break;
						case 44:
							bt_ptz = (ImageButton)m_DlgAlarm.findViewById(R.id.btn_alarmlist8);
							setAlarmCmd(8);
							break;
					}
					if(bt !=null){
						// Restores the normal button color after the pressed color set on
						// ACTION_DOWN.
						bt.setBackgroundColor(0x5FFF7F00);
					}
					if(bt_ptz !=null){
						bt_ptz.setBackgroundColor(0x5FFF7F00);
					}
				}
				// Returning false leaves the event unconsumed, so the view's own click and press
				// handling still runs.
				return false;
			}
		});
	}


	/**
	 * Posts message 6 with arg1 = 1 to the UI handler before connecting. With a connect mode other
	 * than 1 or 2, only this message is sent.
	 */
	public void runVideo(){
		Message msg = Message.obtain(m_handler, 6, 1, 0);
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

	/**
	 * Tears down in order: stops the stream, cancels timers, turns the microphone off, then quits
	 * the display thread and the network manager, closes audio capture and closes the progress
	 * dialog before finishing. m_ManagerNetwork is static, so clearing it here frees the next
	 * screen to build a fresh one.
	 */
	protected void ExitVideo(){
		stopVideo();

		if(m_timer != null){
			m_timer.cancel();
			m_timer = null;
		}
		if(m_timerTask != null){
			m_timerTask.cancel();
			m_timerTask = null;
		}

		// Called while m_ManagerNetwork is still set, before it is quit and cleared below.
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

	/**
	 * Reuses an existing network manager and display thread when present, so calling this again
	 * only reconnects. Integer.valueOf throws NumberFormatException if m_idx or m_strDeintlType is
	 * not a number.
	 */
	protected void RunVideoLive(){

		if(m_ManagerNetwork==null){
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

		// reqConnect(false) selects a live stream; the search path passes true.
		m_ManagerNetwork.reqConnect(false);
		showSearchControl(false);
	}

	/**
	 * Same setup as live, but playback direction is reset to 1. The search start time must be set
	 * before reqConnect(true) so the connection starts from it.
	 */
	protected void RunVideoSearch(){
		m_playDir = 1;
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

	/**
	 * Safe to call before any connection exists; it only logs in that case.
	 */
	public void stopVideo(){
		if(m_ManagerNetwork != null){
			m_ManagerNetwork.stopVideo();
		}else
			Log.d(TAG, "stop video is null");
	}

	private void showMsg(String msg){
		Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * INVISIBLE, not GONE, keeps the space of both buttons so the layout does not shift.
	 */
	private void showPtzBtn(boolean isShow){
		if(isShow){
			m_btnPtz.setVisibility(View.VISIBLE);
			m_btnPreset.setVisibility(View.VISIBLE);
		}else{
			m_btnPtz.setVisibility(View.INVISIBLE);
			m_btnPreset.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * In portrait, false does nothing, so the menus stay visible. Only landscape hides them, using
	 * GONE so the video can take the freed space.
	 */
	protected void showMenuControl(boolean _isShow){
		LinearLayout ll_bottom = (LinearLayout)findViewById(R.id.frame_title_menu);
		FrameLayout controlMenu = (FrameLayout)findViewById(R.id.frame_control_menu);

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
		if(_isShow){
			ll_ptzInfo.setVisibility(View.VISIBLE);
			m_isControlMode = true;
		}else{
			ll_ptzInfo.setVisibility(View.GONE);
			m_isControlMode=false;
		}
	}

	/**
	 * Search controls have no view of their own here; showing them resets the play button state to
	 * 0 and enters control mode.
	 */
	protected void showSearchControl(boolean _isShow){
		if(_isShow){
			updatePlayBtnState(0);
			m_isControlMode = true;
		}else{
			m_isControlMode = false;
		}
	}

	/**
	 * Records the new orientation, then posts message 3 so the UI thread can relayout.
	 * Orientations other than portrait or landscape keep the last value.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		switch(newConfig.orientation){
			case Configuration.ORIENTATION_LANDSCAPE:
				m_OrientationPortait = 1;
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				m_OrientationPortait = 0;
				break;
		}
		Message msg = Message.obtain(m_handler, 3);
		m_handler.sendMessage(msg);
	}

	/**
	 * Computes the video area from the stored screen size. In portrait the top and bottom info
	 * bars are subtracted. For example, 1080x1920 with bars of 100 and 200 gives 1080x1620. In
	 * landscape no bars are subtracted.
	 */
	public void getDisplaySize(){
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

		// The halves use integer shifts, so odd sizes round down. For example, 1621 gives 810.
		m_half_width = m_width >> 1;
		m_half_height = m_height >> 1;
	}
}
