package com.pritefen.a_ramsII;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public class DvrLive extends Activity implements
        View.OnClickListener,View.OnLongClickListener,
        ThreadAudioCapture.OnAudioCaptureListener
{
    private String m_addr;
    private String m_port;
    private int m_series=0;
    private int m_iConnectMode=0;
    private int m_playDir=0;

    private int m_QuadMode_old=0;
    private int m_QuadPage_old=0;

    private float m_fZoomRateStart=1.f;
    private float m_fZoomRateCurr=1.f;

    public int m_QuadMode=0;
    private int m_QuadPage=0;
    private ChView m_ViewCH;

    private DvrQuad m_objQuad;

    private Dialog m_DlgAlarm;
    private Dialog m_DlgPreset;

    private ImageButton m_btnQuad, m_btnAudio;

    private ImageButton m_btnAlarm, m_btnPtz, m_btnPreset;

    private Button m_btnDvrList, m_btnSearch;

    private ImageButton m_btnSrcPlay, m_btnSrcStop, m_btnSrcBack;
    private ImageButton m_btnSrcForFast, m_btnSrcBackFast;

    private ImageButton m_btnMic;

    public static ManagerNetwork m_ManagerNetwork;
    private BitmapView m_BitmapView;
    public StreamDec m_ManagerJNI;

    private  long m_showMenuTime;

    //Audio Capture
    ThreadAudioCapture m_ThreadAudioCapture;

    @Override
    public void onClick(View v)
    {

        int id = v.getId();

        long currTime = System.currentTimeMillis();
        // The menu timestamp is refreshed only while it is nonzero, so a click restarts the timer
        // of a menu already shown but never starts one when the value is 0.
        if(m_showMenuTime != 0 ) {
            m_showMenuTime = currTime;
        }
        // Any click outside the preset list, the preset button or the audio button closes an open
        // preset dialog, so the dialog stays up only while the user is working inside it. The
        // audio button is left out so audio can be toggled while the list is shown.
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
        // Same rule for the alarm dialog: only the eight alarm list entries, the alarm button and
        // the audio button keep it open.
        if(v.getId() != R.id.btn_alarmlist1 && v.getId() != R.id.btn_alarmlist2
                && v.getId() != R.id.btn_alarmlist3 && v.getId() != R.id.btn_alarmlist4
                && v.getId() != R.id.btn_alarmlist5 && v.getId() != R.id.btn_alarmlist6
                && v.getId() != R.id.btn_alarmlist7 && v.getId() != R.id.btn_alarmlist8 && v.getId() != R.id.btnAlarm && v.getId() != R.id.btnAudio) {
            if( m_DlgAlarm != null) {
                showDialogAlarm(false);
            }
        }

        // Any click other than PTZ or audio leaves PTZ mode, so the PTZ controls never stay over
        // the video once another action starts.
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
            m_fZoomRateCurr = m_fZoomRateStart = 1.f;
            m_ManagerJNI.nativeSetZoomRate(m_fZoomRateCurr);
            m_ViewCH.invalidate();
            // A redraw is requested only once the bitmap view exists; before that there is nothing
            // to refresh.
            if (m_BitmapView != null) RequestUpdate();
        }

        switch (v.getId())
        {
            case R.id.btnQuad:
                // The quad helper picks the layout after the current one, and the page restarts at
                // 0 so it always exists in the new layout.
                setQuadMode(m_objQuad.nextQuadMode(m_QuadMode), 0);
                // PTZ drives a single camera, so its controls are hidden in any multi-channel
                // layout (mode not 0).
                if(m_QuadMode != 0) showPtzControl(false);
                updateCtrlBtn(false);

                // The preset dialog is dismissed directly and nulled, because the toggle logic
                // further down treats a null field as "closed".
                if( m_DlgPreset != null) {
                    m_DlgPreset.dismiss();
                    m_DlgPreset = null;
                }
                break;

            // Page buttons 01 to 36 map to zero-based page indexes 0 to 35, e.g. pageBtn05 selects
            // page 4.
            case R.id.pageBtn01:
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
                // Bit 0x20 of the user permission mask gates PTZ. The check is skipped when no
                // network manager exists, so in that state the control is allowed.
                if (DvrLive.m_ManagerNetwork != null && (DvrLive.m_ManagerNetwork.getPermissionUser() & 0x20) == 0)
                {
                    showMsg(getString(R.string.not_authority));
                    // Returning instead of breaking still leaves the resets above in effect
                    // (dialogs closed, zoom reset); only the toggle is skipped.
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
                // Audio playback and the microphone are kept mutually exclusive: turning the
                // speaker on or off first releases the microphone.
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
                // The reverse also holds: using the microphone first turns speaker audio off.
                if (m_btnAudio.isSelected()) {
                    m_btnAudio.setSelected(false);
                    m_btnAudio.setImageResource(R.drawable.btn_audio);

                    setAudioOn(false);
                }

                if(m_btnMic.isSelected())
                {
                    RequestMic(false);
                    // Closing the capture thread and nulling the field together lets later code
                    // test the field to know whether capture runs.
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
                // Presets use the same 0x20 permission bit as PTZ.
                if (DvrLive.m_ManagerNetwork != null && (DvrLive.m_ManagerNetwork.getPermissionUser() & 0x20) == 0)
                {
                    showMsg(getString(R.string.not_authority));
                    return;
                }

                // A null field means the dialog is closed, so this acts as a toggle.
                if( m_DlgPreset == null) {
                    showDialogPreset(true);
                } else {
                    showDialogPreset(false);
                }
                break;

            // Preset list entries 1 to 16 send the matching one-based preset number; false is
            // passed for all of them.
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
                // Without a network manager there is no alarm count to read, so nothing is done.
                if(DvrLive.m_ManagerNetwork == null) break;
                // A selection dialog is shown only for series 8 with more than one alarm output;
                // every other case sends alarm 1 directly.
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
                    showMsg(getString(R.string.not_authority));
                    return;
                }

                // Entering search resets the layout state, with the current and saved quad values
                // both set to 5 and both pages to 0, so returning does not restore an old layout.
                m_iConnectMode = 0; // search mode
                m_QuadMode = 5;
                m_QuadMode_old = 5;
                m_QuadPage = 0;
                m_QuadPage_old =0;

                //Audio Capture
                if (null != m_ThreadAudioCapture) {
                    m_ThreadAudioCapture.close();
                    m_ThreadAudioCapture = null;
                }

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

                Intent intent = new Intent(getBaseContext(), SrcCalDialog.class);
                intent.putExtra("addr", m_addr);
                intent.putExtra("port", m_port);
                intent.putExtra("model", m_series);

                startActivityForResult(intent, 24);

                // The last frame is cleared so it is not shown behind the search dialog.
                if (m_BitmapView != null) {
                    m_BitmapView.reqClear();
                }
            }
            break;

            case R.id.dvrListBtn:
            {
                // Mode 2 is playback: this button then returns to live view and restores the live
                // labels. In any other mode it leaves the video screen.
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
                // Every view that registers this listener must have a case here. A click from any
                // other id throws and ends the activity instead of being ignored.
                throw new IllegalStateException("Unexpected value: " + id);
        }
    }

    /**
     * Sets visibility, enabled state and images of the control buttons for the current connection
     * mode and quad layout. With off true the PTZ, preset and audio selections are cleared first.
     */
    protected void updateCtrlBtn(boolean off)
    {
        if(off) {
            m_btnPtz.setSelected(false);
            m_btnPreset.setSelected(false);
            m_btnAudio.setSelected(false);
        }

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

            // The series capability mask selects live buttons: 0x01 quad, 0x02 PTZ, 0x04 preset,
            // 0x08 audio, 0x10 mic, 0x20 alarm.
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

            // Single-channel view enables PTZ, preset and audio and redraws them from their
            // selected state. Audio output is reapplied so sound follows the button.
            if (m_QuadMode == 0) {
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

                // Any multi-channel layout disables and deselects these buttons and forces audio
                // off, since they apply to one channel.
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

            // IP cameras have one channel, so the quad button is disabled last and overrides the
            // earlier visibility choice.
            if (true == ManagerNetwork.IsIPCamera(m_series)) {
                m_btnQuad.setImageResource(R.drawable.btn_quad_d);
                m_btnQuad.setEnabled(false);
            }
        }
        else //검색 || 관제
        {
            // Outside live mode PTZ, preset, mic and alarm are always hidden and deselected.
            m_btnPreset.setSelected(false);
            m_btnPtz.setSelected(false);
            m_btnPreset.setImageResource(R.drawable.btn_preset_dis);
            m_btnPtz.setImageResource(R.drawable.btn_ptz_dis);

            m_btnPreset.setVisibility(Button.GONE);
            m_btnPtz.setVisibility(Button.GONE);
            m_btnMic.setVisibility(View.GONE);
            m_btnAlarm.setVisibility(Button.GONE);

            // The search mask uses its own bit layout: 0x01 play and stop, 0x02 fast forward, 0x04
            // backward, 0x08 fast backward, 0x10 audio.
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

            if (m_QuadMode == 0) {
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
                if (m_playDir == 1) { // Forward play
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
                // In multi-channel playback, audio and both fast buttons are disabled and audio
                // output is forced off.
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
}
