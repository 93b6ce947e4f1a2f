package com.pritefen.a_ramsII;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.util.Timer;
import java.util.TimerTask;

public class DvrLive extends Activity implements View.OnClickListener, View.OnLongClickListener, ThreadAudioCapture.OnAudioCaptureListener {
    private final String TAG;

    private ImageButton m_btnPtz;
    private ImageButton m_btnAudio;

    public StreamDec m_ManagerJNI;

    public int m_QuadMode = 0;
    private int m_QuadMode_old;
    private int m_QuadPage = 0;

    private int m_width;

    public static ManagerNetwork m_ManagerNetwork;

    private BitmapView m_BitmapView;

    private boolean m_bDisablePage = false;

    /**
     * This clears the post-pinch swipe lockout. It runs on the Timer thread, not the UI thread.
     */
    class ReleaseMultiTouch extends TimerTask {
        public void run() {
            Log.d(TAG, "ReleaseMultiTouch Start");
            m_bDisablePage = false;
        }
    }

    private ChView m_ViewCH;
    private int m_chVwCnt;

    private float m_fGridTouchX, m_fGridTouchY;
    private Point   m_ptPTZCursor;

    private Point[] m_aptMultiTouchStart, m_aptMultiTouchEnd;
    private boolean m_bMultiTouch;

    private float m_fZoomRateStart, m_fZoomRateCurr;

    private Bitmap m_PTZIcon_Up, m_PTZIcon_Down, m_PTZIcon_Left, m_PTZIcon_Right;
    private int m_iPTZCommand;
    private int m_iPTZSpeed;

    /**
     * CH name and rect
     */
    private String[] m_achVwName;
    private boolean[] m_achVwNoSignal;
    private Rect[] m_achVwNamePos;

    private float m_chTextSize;

    private long m_showMenuTime;
    private long m_touchUpTime;

    private float m_ZoomMovePosX, m_ZoomMovePosY;

    private DvrQuad m_objQuad;

    public class ChView extends View {
        ChView m_pThis = this;
        private Paint m_pntChName = new Paint();
        private Paint m_pntChSig;
        private Paint m_pntZoom;

        public ChView(Context context) {
            super(context);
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
            for (int i = 0 ; i < m_chVwCnt ; i++)
            {
                // Channel name text is horizontally centred in the cell; the baseline sits one
                // text size below the cell's top edge.
                float textX = m_achVwNamePos[i].left+ ((m_achVwNamePos[i].right-m_achVwNamePos[i].left)>>1);
                float textY = m_achVwNamePos[i].top + m_pntChName.getTextSize();
                if (null != m_ManagerNetwork) {
                    // The channel index is page * cells per page + cell. Cells past the device's
                    // channel count stay blank. For example, on page 1 with 4 cells, cell 2 shows
                    // channel 6 and is blank when there are only 6 channels.
                    if (m_chVwCnt * m_QuadPage + i < m_ManagerNetwork.getChCnt()) {
                        canvas.drawText(m_achVwName[m_chVwCnt * m_QuadPage + i], textX, textY, m_pntChName);
                        if(true == m_achVwNoSignal[m_chVwCnt * m_QuadPage + i]) {
                            canvas.drawText(getContext().getString(R.string.screen_nosignal),textX,m_achVwNamePos[i].top+(m_achVwNamePos[i].bottom-m_achVwNamePos[i].top)/2,m_pntChSig);
                        }
                    }
                }
            }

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
                if (m_iPTZCommand != 8) {
                    // The icon is offset up and left of the cursor by its width plus 10 pixels,
                    // clamped at 0. It grows by 10 pixels per speed step. The vertical offset also
                    // uses the icon width.
                    int ox = m_ptPTZCursor.x - m_PTZIcon_Left.getWidth() - 10;
                    int oy = m_ptPTZCursor.y - m_PTZIcon_Left.getWidth() - 10;
                    if (ox < 0) ox = 0;
                    if (oy < 0) oy = 0;
                    Rect src = new Rect(0, 0, m_PTZIcon_Left.getWidth(), m_PTZIcon_Left.getHeight());
                    Rect dst = new Rect(ox, oy, ox + m_PTZIcon_Left.getWidth() + (m_iPTZSpeed * 10), oy + m_PTZIcon_Left.getHeight() + (m_iPTZSpeed * 10));

                    switch (m_iPTZCommand) {
                        case 4:
                            canvas.drawBitmap(m_PTZIcon_Right, src, dst, null);
                            break;
                        case 5:
                            canvas.drawBitmap(m_PTZIcon_Left, src, dst, null);
                            break;
                        case 6:
                            canvas.drawBitmap(m_PTZIcon_Up, src, dst, null);
                            break;
                        case 7:
                            canvas.drawBitmap(m_PTZIcon_Down, src, dst, null);
                            break;
                    }
                }
            }
            // The zoom label shows only in single-channel mode while the rate is not 1.
            if (1f!=m_fZoomRateCurr&&0==m_QuadMode) {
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

            // In PTZ mode, lifting the finger always sends stop (command 8, speed 0) for the first
            // channel of the page. Other actions send a command only when pointToPtzCommand
            // reports one.
            if (m_btnPtz.isSelected()) {
                Log.d(TAG, "setPtzCmd m_btnPtz.isSelected()" + pickedAction);
                int gridCh = m_chVwCnt * m_QuadPage;
                if (pickedAction == MotionEvent.ACTION_UP) {
                    Log.d(TAG, "setPtzCmd ACTION_UP");
                    m_iPTZCommand = 8;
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
            // Pinch zoom runs only in single-channel mode (quad mode 0) with exactly two pointers;
            // any other touch falls to the paging, tap and pan handling below.
            if (0==m_QuadMode && 2 == event.getPointerCount()) {
                // Testing with a bitwise AND against ACTION_POINTER_DOWN also matches any masked
                // action that shares its bits, so the order of these branches decides which one
                // wins.
                if (MotionEvent.ACTION_POINTER_DOWN == (pickedAction & MotionEvent.ACTION_POINTER_DOWN)) {
                    for (int i = 0; i < event.getPointerCount(); i++) {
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
                    // Pinch distance is the integer-truncated Euclidean distance between pointers
                    // 0 and 1, taken once at pointer-down and again on every move.
                    int startKey = (int) Math.sqrt((Math.abs(m_aptMultiTouchStart[1].x - m_aptMultiTouchStart[0].x) * Math.abs(m_aptMultiTouchStart[1].x - m_aptMultiTouchStart[0].x)) +
                            Math.abs(m_aptMultiTouchStart[1].y - m_aptMultiTouchStart[0].y) * Math.abs(m_aptMultiTouchStart[1].y - m_aptMultiTouchStart[0].y));
                    int endKey = (int) Math.sqrt((Math.abs(m_aptMultiTouchEnd[1].x - m_aptMultiTouchEnd[0].x) * Math.abs(m_aptMultiTouchEnd[1].x - m_aptMultiTouchEnd[0].x)) +
                            Math.abs(m_aptMultiTouchEnd[1].y - m_aptMultiTouchEnd[0].y) * Math.abs(m_aptMultiTouchEnd[1].y - m_aptMultiTouchEnd[0].y));
                    if (startKey < endKey) {
                        // Zoom changes by 3 times the pinch distance change divided by the view
                        // width, clamped to the range 1 to 3. For example, with a width of 1080,
                        // spreading the fingers by 360 pixels adds 1.0 to the rate captured at
                        // pointer-down.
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
                    // Paging by swipe stays disabled for 2 seconds after a pinch ends, so lifting
                    // the fingers is not read as a page swipe. The grid touch origin is zeroed for
                    // the same reason.
                    Timer mTimerOut = new Timer();
                    mTimerOut.schedule(new ReleaseMultiTouch(), 2000);
                    m_bDisablePage = true;
                    m_fGridTouchX = m_fGridTouchY = 0f;
                }
            } else {
                // The first touch event outside a two-finger gesture is consumed once to clear the
                // pinch state, so it triggers no tap, swipe or pan.
                if(true==m_bMultiTouch){
                    m_bMultiTouch = false;
                    return true;
                }
                int pos = pointToPosition((int) netX, (int) netY);
                if (0 <= pos) {
                    long time = System.currentTimeMillis();
                    // This refreshes the menu timestamp only if a menu time has already been set;
                    // a value of zero stays zero.
                    if (0 != m_showMenuTime) {
                        m_showMenuTime = time;
                    }
                    if (pickedAction == MotionEvent.ACTION_UP) {
                        // m_touchUpTime acts as a tap counter. The first ACTION_UP with no swipe
                        // stores the time. The next ACTION_UP takes the else branch, where the
                        // double-tap action runs and the time is reset to 0. No time window is
                        // checked between the two taps.
                        if(0==m_touchUpTime)
                        {
                            if(!m_btnPtz.isSelected()) {
                                boolean bSwipe = false;
                                // Swiping pages only works when zoom is off (rate 1) and the
                                // post-pinch lockout has expired. A swipe must move more than 200
                                // pixels horizontally.
                                if (1f==m_fZoomRateCurr&&!m_bDisablePage) {
                                    if (m_fGridTouchX > netX) {
                                        if (200f < m_fGridTouchX - netX) {
                                            // Audio is turned off before the page changes, so it
                                            // does not keep playing from a channel that leaves the
                                            // screen.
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
                                // A swipe that changed the page does not count as the first tap of
                                // a double tap.
                                if (!bSwipe) m_touchUpTime = time;
                                else m_touchUpTime = 0;
                            }
                        }
                        else
                        {
                            if (null != m_ManagerNetwork) {
                                // A double tap at rate 1 switches layouts; a double tap while
                                // zoomed resets the zoom instead. With a single channel, the
                                // layout never changes.
                                if (1f==m_fZoomRateCurr) {
                                    if (1 != m_ManagerNetwork.getChCnt()) {
                                        // In a multi-view layout, a double tap opens the tapped
                                        // channel full screen. In single view, it returns to the
                                        // previous layout, m_QuadMode_old, at the page that
                                        // contains the current channel.
                                        if (0 != m_QuadMode) {
                                            int newPage = m_objQuad.getPosToCh(m_QuadMode, m_QuadPage, pos);
                                            setQuadMode(0, newPage);
                                            updateCtrlBtn(false);
                                            showPtzControl(false);
                                        } else if(null != m_ManagerNetwork) {
                                            if(1 == m_ManagerNetwork.getChCnt()){
                                                int newPage = m_objQuad.getPosToCh(m_QuadMode, m_QuadPage, pos);
                                                setQuadMode(0, newPage);
                                            }
                                            else {
                                                int newPage = m_objQuad.getChToPage(m_QuadMode_old, m_QuadPage);
                                                setQuadMode(m_QuadMode_old, newPage);
                                                showPtzControl(false);
                                                if (0 != m_QuadMode) {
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
                    if (pickedAction == MotionEvent.ACTION_DOWN) {
                        m_fGridTouchX = netX;
                        m_fGridTouchY = netY;
                    }
                }

                if(1f!=m_fZoomRateCurr) {
                    if (pickedAction == MotionEvent.ACTION_DOWN) {
                        m_ZoomMovePosX = netX;
                        m_ZoomMovePosY = netY;
                    } else if (MotionEvent.ACTION_MOVE == pickedAction) {
                        // A zero grid touch origin (for example, just after a pinch) restarts the
                        // pan from the current point, so the first move does not jump.
                        if(0f==m_fGridTouchX||0f==m_fGridTouchY){
                            m_ZoomMovePosX = netX;
                            m_ZoomMovePosY = netY;
                        }
                        // The pan delta is the previous position minus the current one, so
                        // dragging right sends a negative x.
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
}
