package com.pritefen.a_ramsII;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

/**
 * DvrLive - main live screen.
 * 
 * Functions: Include Display realtime video
 * 
 */
public class DvrLive extends Activity
		implements View.OnClickListener, View.OnLongClickListener,
					ThreadAudioCapture.OnAudioCaptureListener 
{
	private final String TAG;


	public static ManagerNetwork m_ManagerNetwork = null; // network handler
	
	public int m_QuadMode;


	private ImageButton m_btnMic;

	/**
	 * encoded mic. audio buffer and its length
	 */
	private int m_iEncAudio = 0;
	private byte [] m_abtEncAudio = null;

	
	private int m_series = 0;

	private Rect[] m_achVwNamePos;
	private int m_width;
	private int m_height;
	private int m_half_width;
	private int m_half_height;
	private int m_OrientationPortait;

	private int m_iPTZCommand;
	private int m_iPTZSpeed;
	private boolean m_bLongClick;
	

	/**
	 * point to PTZ command (single view only).
	 * @param x - x axis
	 * @param y - y axis
	 * @return true - new PTZ command, false - same PTZ command
	 */
	public boolean pointToPtzCommand(int x, int y)
	{
		// only in single view
		if (m_QuadMode != 0)
			return false;

		// Holds only if no branch runs; the four branches cover every point, so one of them always
		// overwrites these values.
		int cmd = 4;
		int speed = 4;

		if ((m_width/2) > x && (m_height/2) > y) {
			float xrate = (float)((m_width/2)-x)/(float)(m_width/2);

			// Keeps y no higher than the name-label top so the vertical rate cannot go above 1.0.
			if (m_achVwNamePos[0].top > y)
				y = m_achVwNamePos[0].top;

			// The vertical rate is measured from the centre to the name-label top, not to the
			// edge, so a clamped y gives a rate of exactly 1.0.
			float yrate = (float)((m_height/2)-y)/(float)((m_height/2)-m_achVwNamePos[0].top);

			// The larger of the two rates picks the axis. For example, with width 800 and x = 100,
			// xrate = (400 - 100) / 400 = 0.75, which gives speed (int)3.75 = 3.
			if (yrate > xrate) {
				speed = (int)(yrate*5.0f);
				cmd = 6;
			} else {
				speed = (int)(xrate*5.0f);
				cmd = 5;
			}
		} else if ((m_width/2) > x && (m_height/2) <= y) {
			float xrate = (float)((m_width/2)-x)/(float)(m_width/2);

			// Mirrors the top clamp for the lower half: y stops the same distance above the bottom
			// edge.
			if ((m_height - m_achVwNamePos[0].top) < y)
				y = m_height - m_achVwNamePos[0].top;

			float yrate = (float)(y-(m_height/2))/(float)((m_height/2)-m_achVwNamePos[0].top);

			if (yrate > xrate) {
				speed = (int)(yrate*5.0f);
				cmd = 7;
			} else {
				speed = (int)(xrate*5.0f);
				cmd = 5;
			}
		} else if ((m_width/2) <= x && (m_height/2) > y) {
			float xrate = (float)(x-(m_width/2))/(float)(m_width/2);

			if (m_achVwNamePos[0].top > y)
				y = m_achVwNamePos[0].top;

			float yrate = (float)((m_height/2)-y)/(float)((m_height/2)-m_achVwNamePos[0].top);

			if (yrate > xrate) {
				speed = (int)(yrate*5.0f);
				cmd = 6;
			} else {
				speed = (int)(xrate*5.0f);
				cmd = 4;
			}
		} else if ((m_width/2) <= x && (m_height/2) <= y) {
			float xrate = (float)(x-(m_width/2))/(float)(m_width/2);

			if ((m_height - m_achVwNamePos[0].top) < y)
				y = m_height - m_achVwNamePos[0].top;

			float yrate = (float)(y-(m_height/2))/(float)((m_height/2)-m_achVwNamePos[0].top);
			if (yrate > xrate) {
				speed = (int)(yrate*5.0f);
				cmd = 7;
			} else {
				speed = (int)(xrate*5.0f);
				cmd = 4;
			}
		}
		// Clamps speed to the range 0..4; a rate of exactly 1.0 would otherwise give 5.
		if (4 < speed)
			speed = 4;
		if (0 > speed)
			speed = 0;

		// Stores the new pair and reports true only when the command or speed changed, so a caller
		// can skip resending a repeated command.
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
		if (0 == m_width || 0 == m_height) {
			Log.d(TAG, "pointToPosition() : width = 0 or height = 0");
			return -1;
		}
		// A zero coordinate is rejected even when it lies inside the view.
		if (0 == x || 0 == y) {
			Log.d(TAG, "pointToPosition() : ix = 0 or iy = 0");
			return -1;
		}

		int iReturn = 0;

		switch(m_QuadMode) {
		case 1:
			if(0 == m_OrientationPortait) {
				if((m_height >> 1) < y)
					iReturn = 1;
			}
			else {
				if((m_width >> 1) < x)
					iReturn = 1;
			}
			break;

		case 2:
			// Row times 2 plus column. For example, a point below and right of the centre gives 1
			// * 2 + 1 = 3.
			iReturn = ((y > m_half_height) ? 1 : 0) * 2 +
				((x < m_half_width) ? 0 : 1);
			break;

		case 3:
			if(0 == m_OrientationPortait) {
				// Portrait layout with two columns of half width and rows a quarter of the height.
				// For example, with height 800 and width 480, the point (300, 500) gives row 500 /
				// 200 = 2 and position 2 * 2 + 300 / 240 = 5.
				iReturn = ((y / (m_half_height >> 1)) * 2) +
					(x / m_half_width);
			}
			else {
				iReturn = ((y / (m_height / 3)) * 3) +
					(x / (m_width / 3));
			}
			break;

		case 4:

			if(0 != m_OrientationPortait) {
				iReturn = ((y / (m_height >> 2)) * 4) +
					(x / (m_width >> 2));
			}
			else {
				// Portrait grid of three columns and six rows, each row a sixth of the height.
				iReturn = ((y / (m_height / 6)) * 3) +
					(x / (m_width / 3));
			}
			break;

		default:
			// Any other mode, including single view, always maps to position 0.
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
			// Marks the press as a long click, presumably so a later click handler can ignore it;
			// returning true consumes the event.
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
		// The encoder state and a 64 KiB output buffer are created on the first captured block
		// only and then reused.
		if (null == m_abtEncAudio) {
			Adpcm.Init();
			m_abtEncAudio = new byte[65536];
		}

		// Reset so that an unsupported series, or series 8 with a different codec, falls through
		// to sending the raw captured bytes.
		m_iEncAudio = 0;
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

		if (null != m_ManagerNetwork) {
			// A positive encoded length sends the ADPCM data; otherwise the unencoded input goes
			// out as it is.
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
		if (null != m_ManagerNetwork) {
			m_ManagerNetwork.reqMicOn(bRequest);
		}
		// The mic UI follows the request even when there is no network handler.
		SetMic(bRequest);
	}

	/**
	 * Mic. UI.
	 * @param bCapture - true(Mic. on), false(Mic. off)
	 */
	public void SetMic(boolean bCapture) {
		if (bCapture) {
			m_btnMic.setSelected(true);
			m_btnMic.setImageResource(R.drawable.btn_mic_push);
		} else {
			m_btnMic.setSelected(false);
			m_btnMic.setImageResource(R.drawable.btn_mic);
		}
	}


}
