package com.pritefen.a_ramsII;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class DvrLive extends Activity  implements View.OnClickListener, View.OnLongClickListener, ThreadAudioCapture.OnAudioCaptureListener{

	public static ManagerNetwork m_ManagerNetwork;
	private BitmapView m_BitmapView;

	private Dialog m_DlgAlarm, m_DlgPreset;

	private ChView m_ViewCH;
	private String[] m_achVwName;
	private Rect[] m_achVwNamePos;
	private boolean[] m_achVwNoSignal;
	private int m_chVwCnt;

	private int m_width, m_height;
	private long m_lVideoSignal=0L;
	private int m_playDir;
	private int m_playSpeed;
	private int m_series=0;
	private int m_iAlarmStatus=0;

	private ImageButton m_btnPreset;
	private ImageButton m_btnAudio;
	private ImageButton m_btnAlarm;

	private ImageButton m_btnSrcPlay, m_btnSrcStop, m_btnSrcBack, m_btnSrcForFast, m_btnSrcBackFast;

	private Button m_btnSearch;
	private Button m_btnDvrList;

	public int m_QuadMode;
	private int m_QuadMode_old;
	private int m_QuadPage;
	private int m_QuadPage_old;

	private int m_iConnectMode;
	private boolean m_bLongClick = false;
	private int m_OrientationPortait;

	Handler m_handler;


	/**
	 * Recomputes the channel count and name-label cells for the current layout and orientation,
	 * then redraws the channel view. It returns early with no manager. The label arrays must hold
	 * at least max(getChCnt(), 16) entries.
	 */
	public void getDisplayCh() {
		if( m_ManagerNetwork == null ) {
			return;
		}
		int width = 0;
		int height = 0;
		boolean bPortrait = false;
		ManagerNetwork mgr = m_ManagerNetwork;

		// Cell sizes per layout. For example, a 1080x1920 portrait screen in 16-channel mode gives
		// 360x320 cells (width/3, height/6). In landscape it gives width/4 by height/4.
		if( m_OrientationPortait == 0 ) {
			if( m_QuadMode == 0 ) {	// Single Channel
				m_chVwCnt = 1;
				width = m_width;
				height = m_height;
				bPortrait = true;
			}
			else if( m_QuadMode == 1 ) { // Two Channel
				m_chVwCnt = 2;
				width = m_width;
				height = m_height>>1;
				bPortrait = false;
			}
			else if( m_QuadMode == 2 ) { // 4 Channel
				m_chVwCnt = 4;
				width = m_width>>1;
				height = m_height>>1;
				bPortrait = true;
			}
			else if( m_QuadMode == 3 ) { // 8 Channel
				m_chVwCnt = 8;
				width = m_width>>1;
				height = m_height>>2;
				bPortrait = false;
			}
			else if( m_QuadMode == 4 ) { // 16 Channel
				m_chVwCnt = 16;
				width = m_width/3;
				height = m_height/6;
				bPortrait = false;
			}
		}else{
			if( m_QuadMode == 0 ) {	// Single Channel
				m_chVwCnt = 1;
				width = m_width;
				height = m_height;
				bPortrait = false;
			}
			else if( m_QuadMode == 1 ) { // Two Channel
				m_chVwCnt = 2;
				width = m_width>>1;
				// Divides before multiplying, so the remainder of height/10 is dropped: a height
				// of 1085 gives 108*8 = 864.
				height = m_height/10*8; //대략 80%크기로 보이게끔처리
				bPortrait = true;
			}
			else if( m_QuadMode == 2 ) { // 4 Channel
				m_chVwCnt = 4;
				width = m_width>>1;
				height = m_height>>1;
				bPortrait = false;
			}
			else if( m_QuadMode == 3 ) { // 8 Channel
				m_chVwCnt = 8;
				width = m_width /3;
				height = m_height/3;
				bPortrait = false;
			}
			else if( m_QuadMode == 4 ) { // 16 Channel
				m_chVwCnt = 16;
				width = m_width>>2;
				height = m_height>>2;  
				bPortrait = false;
			}
		}
		
		// Number of the first channel on the current page. It is used only to number default
		// names.
		int chPage = m_QuadPage*m_chVwCnt;  

		// Names are filled only while the first entry is empty, so they are loaded once and kept
		// afterwards.
		if( m_achVwName[0].length() == 0 ) {
			for( int i=0; i < mgr.getChCnt(); i++ ) {
				String tempName = mgr.GetCameraName(i);
				if ( tempName != null ) {
					m_achVwName[i] = mgr.GetCameraName(i);
					// An empty camera name gets the same "CHn" fallback as a null name.
					if( m_achVwName[i].length() == 0 ) {
						m_achVwName[i] = "CH"+(chPage+i+1);
					}
				}
			 	else {
					m_achVwName[i] = "CH"+(chPage+i+1);
				}
			 }
		}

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
				// Bit i of the no-signal mask flags channel i. During playback no channel is
				// marked as having no signal.
				if( 0 < (lNoSignal & (0x1L<<i)) )
					m_achVwNoSignal[i] = true;
			}
		}

		int posX = 0;
		int posY = 0;
		if( bPortrait == false ) {
			for( int i=0; i<m_chVwCnt; i++ ) {
				 // Wraps to a new row when fewer than 50 pixels remain on the current row. Every
				 // cell in a row has the same height.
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
				// Layouts flagged bPortrait inset the label a quarter of the cell height from the
				// top and bottom.
				m_achVwNamePos[i].set(posX, posY+height/4, posX+width, posY+height-height/4);
				posX += width;
			}
		}

		m_ViewCH.invalidate();
	}


	/**
	 * Returns the single bit for a 1-based index as four hex digits, most significant first. For
	 * iValue 5, a = 16, the digits collected low-first are 0,1,0,0, and the result is "0010". Only
	 * indexes 1 to 16 fit in four digits.
	 */
	static String byteArrayToHex(int iValue){

		// Index 1 maps to bit 0.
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


		/**
		 * Creates and shows the alarm dialog once. Later calls with true do nothing while it
		 * exists. Hiding dismisses it and drops it so the next show rebuilds it with the current
		 * status.
		 */
		public void showDialogAlarm( boolean bShow ) {
			if( bShow ) {
				if( m_DlgAlarm == null ) {
					m_DlgAlarm = new Dialog(this);

					// With no dimming and not touch-modal, the live view behind the dialog still
					// gets touches outside it.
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

					// Alarm buttons are built only for series 8 with more than one alarm output.
					if( m_series == 8 && 1 < m_ManagerNetwork.getAlarmCount() )
					{
	   					if( m_DlgAlarm != null )
						{
		   					for( int i=0; i < 8; i++ )
   							{
			   					ImageButton tempBtn = (ImageButton)m_DlgAlarm.findViewById( R.id.btn_alerm1+i );
			   					// Bit i of m_iAlarmStatus chooses the selected state and image for
			   					// alarm button i. The button ids and image ids must be
			   					// consecutive, starting at the first one.
			   					if( (m_iAlarmStatus & (1<<i)) > 0) {
									tempBtn.setSelected ( true ) ;
									tempBtn.setImageResource( 2131165291+i );
								}else {
									tempBtn.setSelected(false) ;
									tempBtn.setImageResource( 2131165281+i );
									}
								// Alarm buttons use event codes 37 to 44, after the preset codes.
								setPtzEvent( tempBtn, 37+i );
							}
	   					}
					}
					m_DlgAlarm.show();
				}
			}
			else if( m_DlgAlarm != null ) {
				m_DlgAlarm.dismiss();
				m_DlgAlarm = null;
			}

			m_btnAlarm.invalidate();
		}

		/**
		 * The preset list requires permission bit 0x20. Without it the user only sees a message
		 * and no dialog opens.
		 */
		public void showDialogPreset( boolean bShow ) {
			if( bShow ) {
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
					// Long-click is enabled on every preset button so onLongClick can set
					// m_bLongClick before the release event reaches setPresetCmd.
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
					// Presets 1 to 16 map to event codes 21 to 36, in order.
					setPtzEvent( btnPreset1, 21 );
					setPtzEvent( btnPreset2, 22 );
					setPtzEvent( btnPreset3, 23 );
					setPtzEvent( btnPreset4, 24 );
					setPtzEvent( btnPreset5, 25 );
					setPtzEvent( btnPreset6, 26 );
					setPtzEvent( btnPreset7, 27 );
					setPtzEvent( btnPreset8, 28 );
					setPtzEvent( btnPreset9, 29 );
					setPtzEvent( btnPreset10, 30 );
					setPtzEvent( btnPreset11, 31 );
					setPtzEvent( btnPreset12, 32 );
					setPtzEvent( btnPreset13, 33 );
					setPtzEvent( btnPreset14, 34 );
					setPtzEvent( btnPreset15, 35 );
					setPtzEvent( btnPreset16, 36 );
					m_DlgPreset.show();
					m_btnPreset.setImageResource( R.drawable.btn_preset_push );
					m_btnPreset.setSelected ( true ) ;
				}
			}
		else if( m_DlgPreset != null ) {
			m_DlgPreset.dismiss();
			m_DlgPreset = null;
			m_btnPreset.setImageResource( R.drawable.btn_preset );
			m_btnPreset.setSelected ( false ) ;
		}
			m_btnPreset.invalidate();
		}

		/**
		 * Switches to search mode. Live video stops and the bitmap is cleared before the mode
		 * values change, and video restarts only at the end, under the new mode.
		 */
		void startSearch() {
			stopVideo();
			m_BitmapView.reqClear();

			// The playback controls act only while m_iConnectMode is 2.
			m_iConnectMode = 2; //for SRC Mode Check
			m_QuadMode = 5;
			m_QuadMode_old =5;

			m_QuadPage = 0;
			m_QuadPage_old = 0;

			m_btnSearch.setText(R.string.search_calendar);
					m_btnDvrList.setText( R.string.title_activity_dvr_live );
			TextView txtViewTitle = (TextView)findViewById( R.id.txtViewTitle );
			txtViewTitle.setText( R.string.title_search );

			int orientation = getResources().getConfiguration().orientation;
      switch (orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
          m_OrientationPortait = 0;
          break;
        case Configuration.ORIENTATION_LANDSCAPE:
          m_OrientationPortait = 1;
              // In landscape, message 3 is also sent to the handler.
              Message msgWaterMark = Message.obtain(m_handler, 3);
              m_handler.sendMessage(msgWaterMark);
          break;
        default:
          break;
      }

			runVideo();
	}

	/**
	 * imgID is 1-based and selects alarm bit imgID-1. The confirmation dialog, and so the command,
	 * runs only when permission bit 0x4 is clear.
	 */
	protected void setAlarmCmd( final int imgID ) {
		final int iIndexAlarm = imgID-1;
		int permission = m_ManagerNetwork.getPermissionUser();

		if( (permission & 0x4) ==0 ) {
					AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int i) {
					di.dismiss();

					// Toggles the alarm: if the bit is set it requests off, otherwise it requests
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

	/**
	 * The press (bOn true) is always sent. The release is skipped once right after a long click.
	 * The flag is cleared on every call, so only one release is suppressed.
	 */
	protected void setPresetCmd( int ptz, boolean bOn )
	{
		if( true == bOn || true != m_bLongClick )
		{
			if( m_ManagerNetwork != null )
				m_ManagerNetwork.reqPresetCmd( m_QuadPage* m_chVwCnt, ptz, bOn );
		}
		m_bLongClick = false;
	}

		protected void setAudioOn( boolean bAudioOn ) {
			if( m_ManagerNetwork != null )
				m_ManagerNetwork.setAudioOn( bAudioOn );
		}

	/**
	 * Forward play resets the speed to 1. Audio is re-enabled, though left off, only in
	 * single-channel mode. Every other playback mode disables audio.
	 */
	protected void playForward() {
		if( m_ManagerNetwork != null && m_iConnectMode == 2) {
			m_playSpeed = 1;
			m_ManagerNetwork.reqSrcCmd( 4 );
			updatePlayBtnState( 0 );

			if( m_QuadMode == 0 ) {
				m_btnAudio.setSelected(false);
				m_btnAudio.setImageResource(R.drawable.btn_audio);
				m_btnAudio.setEnabled(true);

				setAudioOn( false );
			}
		}
	}

	protected void playStop() {
		if( m_ManagerNetwork != null && m_iConnectMode == 2) {
			m_btnAudio.setSelected(false);
			m_btnAudio.setImageResource(R.drawable.btn_audio_dis);
			m_btnAudio.setEnabled(false);

					setAudioOn(false);
					m_ManagerNetwork.reqSrcCmd( 5 );
					updatePlayBtnState( 2 );
	}
		}
	protected void playBackward() {
		if( m_ManagerNetwork != null && m_iConnectMode == 2) {
			// Series not listed here send no command, but the buttons still switch to the backward
			// state.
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
						m_ManagerNetwork.reqSrcCmd( 6 );
			  break;
			}
			updatePlayBtnState( 1 );

			m_btnAudio.setSelected(false);
			m_btnAudio.setImageResource( R.drawable.btn_audio_dis);
			m_btnAudio.setEnabled(false);

					setAudioOn( false );
	}
		}
	protected void playForwardFast() {
		if( m_ManagerNetwork != null && m_iConnectMode == 2) {

			switch( m_series ) {
				// For series 4, a positive current speed sends command 3 and any other speed sends
				// 4. For listed series, command 9 is sent. Unlisted series send nothing.
				case 4:
          if( m_ManagerNetwork.getPlaySpeed() > 0 )
            m_ManagerNetwork.reqSrcCmd( 3 );
          else
            m_ManagerNetwork.reqSrcCmd( 4 );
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
					m_ManagerNetwork.reqSrcCmd( 9 );
				break;
			}
			updatePlayBtnState( 3 );

			m_btnAudio.setSelected(false);
			m_btnAudio.setImageResource( R.drawable.btn_audio_dis);
			m_btnAudio.setEnabled(false);

					setAudioOn( false );
		}
	}
		protected void playBackwardFast() {
			if( m_ManagerNetwork != null && m_iConnectMode == 2) {
			switch( m_series ) {
				case 4:
          // The mirror image of forward-fast: a negative speed sends 3 and any other speed sends
          // 6.
          if( m_ManagerNetwork.getPlaySpeed() < 0 )
            m_ManagerNetwork.reqSrcCmd( 3 );
          else
						m_ManagerNetwork.reqSrcCmd( 6 );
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
									m_ManagerNetwork.reqSrcCmd( 10 );
									break;
			}
			updatePlayBtnState( 4 );

			m_btnAudio.setSelected(false);
			m_btnAudio.setImageResource( R.drawable.btn_audio_dis);
			m_btnAudio.setEnabled(false);

					setAudioOn( false );
		}
	}

		/**
		 * iBtn is 0 for play, 1 for backward, 2 for pause, 3 for forward fast and 4 for backward
		 * fast. Fast buttons are enabled only in single-channel mode, and only in the matching
		 * direction. m_playDir is 1 for forward and 0 for backward.
		 */
		protected void updatePlayBtnState( int iBtn ) {
			switch( iBtn ) {
				case 0: // play
					m_btnSrcPlay.setImageResource( R.drawable.btn_forward_play_p );
					m_btnSrcStop.setImageResource( R.drawable.btn_pause );
					m_btnSrcBack.setImageResource( R.drawable.btn_backward );
					if(m_QuadMode == 0) {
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

					m_playDir = 1;
					break;
				case 1: // backward play
					m_btnSrcPlay.setImageResource( R.drawable.btn_forward_play );
					m_btnSrcStop.setImageResource( R.drawable.btn_pause );
					m_btnSrcBack.setImageResource( R.drawable.btn_backward_p );
					if( m_QuadMode == 0 ) {
					m_btnSrcBackFast.setImageResource( R.drawable.btn_backward_fast );
						m_btnSrcBackFast.setEnabled(true);
					}
					else {
					m_btnSrcBackFast.setImageResource( R.drawable.btn_backward_fast_d );
						m_btnSrcBackFast.setEnabled(false);
					}
					m_btnSrcForFast.setImageResource( R.drawable.btn_forward_fast_d );
					m_btnSrcForFast.setEnabled(false);

					m_playDir = 0;
					break;
				case 2: // pause
					m_btnSrcPlay.setImageResource( R.drawable.btn_forward_play );
					m_btnSrcStop.setImageResource( R.drawable.btn_pause_p );
					m_btnSrcBack.setImageResource( R.drawable.btn_backward );
					m_btnSrcBackFast.setImageResource( R.drawable.btn_backward_fast_d );
					m_btnSrcForFast.setImageResource( R.drawable.btn_forward_fast_d );
					m_btnSrcForFast.setEnabled(false);
					m_btnSrcBackFast.setEnabled(false);

					// Pausing refreshes the speed label.
					getPlaySpeed();
					
					m_playDir = 1;
					break;
				case 3: // forward fast
					m_btnSrcPlay.setImageResource( R.drawable.btn_forward_play );
					m_btnSrcStop.setImageResource( R.drawable.btn_pause );
			m_btnSrcBack.setImageResource( R.drawable.btn_backward );
					m_btnSrcForFast.setImageResource( R.drawable.btn_forward_fast_p );

					m_playDir = 1;
					break;
				case 4: // backward fast
					m_btnSrcPlay.setImageResource( R.drawable.btn_forward_play );
					m_btnSrcStop.setImageResource( R.drawable.btn_pause );
			m_btnSrcBack.setImageResource( R.drawable.btn_backward );
			m_btnSrcBackFast.setImageResource( R.drawable.btn_backward_fast_p );

					m_playDir = 0;
					break;
			}
		}

		public void getPlaySpeed() {
			if( m_ManagerNetwork != null ) {
				TextView txtPlaySpeed = (TextView)findViewById( R.id.txtPlaySpeed );
				int iPlaySpeed = m_ManagerNetwork.getPlaySpeed();
        // The label is made visible only for a nonzero speed. At zero it shows "X0" but keeps its
        // current visibility.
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
	 * Swaps the four low bytes of a 32-bit value held in a long: 0xAABBCCDD becomes 0xDDCCBBAA,
	 * and 0xFFFF0000 becomes 0x0000FFFF. The second term keeps every bit from 24 upward, so input
	 * is expected to fit in 32 bits.
	 */
	protected long changeEndian(long unInt) {
		// big endian -> little endian, ffff 0000 -> 0000 ffff, aa bb cc dd -> dd cc bb aa
		return (unInt & 0xFFL) << 24
				| ((unInt & ~0xFFFFFFL) >> 24)
				| ((unInt & 0xFF0000L) >> 8)
				| ((unInt & 0xFF00L) << 8);
	}
}
