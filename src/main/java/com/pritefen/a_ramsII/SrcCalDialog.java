/*
 * Lets the user pick a day and a start time for a search on the recorder at the "addr" and "port"
 * Intent extras, and colours a calendar from a month mask. After the first layout pass, Init
 * builds the CalDraw view and calls UpdateCalendar. UpdateCalendar either reads the mask at once
 * (series 2 and 4) or starts a pbInfoTimer. The timer polls every 500 ms on its own thread and
 * posts a status code to m_handler. On the UI thread the handler cancels the timer and either
 * applies the mask and dismisses the progress dialog, or finishes the activity. The chosen date
 * and time go back to the caller through setResult.
 */
package com.pritefen.a_ramsII;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class SrcCalDialog extends Activity implements View.OnTouchListener {
    private static final String TAG = "SrcCalDialog";
    /**
     * Status codes carried in Message.arg1 (what is always 0) from pbInfoTimer to m_handler; they
     * match getPlayBackInfoStat results 1, 2 and 3 in that order.
     */
    private static final int CALINFO_COMPLETE = 1;
    private static final int CALINFO_ERR_NOHDD = 2;
    private static final int CALINFO_ERR_CLOSE = 3;

    /**
     * Device series from the "model" extra, defaulting to 0; it decides where the month mask comes
     * from and when the polling timer runs.
     */
    int m_iDeviceSeries;

    int m_year;
    /**
     * Month is 1-based (1 to 12), unlike Calendar.MONTH; onNextClick and onPrevClick keep it in
     * range by rolling the year.
     */
    int m_month;
    int m_day;
    int m_srcHour;
    int m_srcMin;
    int m_calHeight, m_calWidth;
    /**
     * Created in Init only after the first layout pass, so it is null before then.
     */
    CalDraw m_drawCalendar;
    ProgressDialog m_DlgProgress;
    /**
     * Polling timer: created in onStart for series 2 and 4, replaced in UpdateCalendar for the
     * later series, and cancelled by every handler case and by closePrgsDlg.
     */
    Timer m_CalTimer;

    String m_strURL;
    String m_addr;
    String m_port;

    /**
     * The global layout listener fires on every layout pass; this flag makes Init run only on the
     * first one.
     */
    boolean m_isInitListen = false;

    /**
     * Created only for series 4, where the mask comes from this calendar info stream instead of
     * the network manager.
     */
    GetTheallCalendarInfo m_CalInfo = null;

    ManagerNetwork m_NetworkMgr = null;

    /**
     * Runs on the main looper and switches on arg1, not what; every case first cancels the timer
     * so polling stops before the result is applied.
     */
    Handler m_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.arg1){
                //Information gained
                case CALINFO_COMPLETE:
                    // The mask query can return -1. Series 2 and the default path sleep 100 ms on
                    // the main thread and ask once more, and any -1 still left becomes 0 below, so
                    // the view always gets a mask of 0 or more here.
                    long flag = 0;
                    if(m_CalTimer!=null) {
                        m_CalTimer.cancel(); //Stop Timer
                        m_CalTimer.purge(); //Cancel all tasks set to the timer
                    }else{
                        Log.d(TAG, "SrcCalDialog - handleMessage : calTimer is NULL");
                    }

                    switch (m_iDeviceSeries) {
                        case 2:
                            if(m_NetworkMgr!=null){
                                flag = m_NetworkMgr.getSrcMonthMask(m_year,m_month);
                                if(flag==-1) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    flag = m_NetworkMgr.getSrcMonthMask(m_year,m_month);
                                }
                            }

                            break;
                        case 4: // calendar info stream
                            // Series 4 reads the mask from the calendar info stream with no retry.
                            flag = m_CalInfo.getRecMonthMask(m_year, m_month);
                            break;
                        default:
                            if(m_NetworkMgr!=null){
                                flag = m_NetworkMgr.getSrcMonthMask(m_year,m_month);
                                if(flag==-1){
                                    try {
                                        // This branch sleeps and asks once more, like series 2.
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    flag = m_NetworkMgr.getSrcMonthMask(m_year,m_month);
                                }
                            }else{
                                Log.d(TAG, "serarch calendar : mainThrd null");
                            }
                            break;
                    }
                    if(flag==-1){
                        flag = 0;
                    }
                    LinearLayout bgLayout = (LinearLayout)findViewById(R.id.llhcalendar_bg);
                    ImageButton prevBtn = (ImageButton) findViewById(R.id.prevMonthBtn);
                    ImageButton nextBtn = (ImageButton) findViewById(R.id.nextMonthBtn);
                    Button curBtn = (Button) findViewById(R.id.calendarTxt);
                    // A mask above 0 colours the header blue and 0 colours it grey; UpdateCalendar
                    // uses the same two colours.
                    if(0<flag) {
                        bgLayout.setBackgroundColor(0xFF3863A3);
                        prevBtn.setBackgroundColor(0xFF3863A3);
                        nextBtn.setBackgroundColor(0xFF3863A3);
                        curBtn.setBackgroundColor(0xFF3863A3);
                    }
                    else {
                        bgLayout.setBackgroundColor(0xFF7F7F7F);
                        prevBtn.setBackgroundColor(0xFF7F7F7F);
                        nextBtn.setBackgroundColor(0xFF7F7F7F);
                        curBtn.setBackgroundColor(0xFF7F7F7F);
                    }
                    m_drawCalendar.setDrawMonthMask(flag);
                    m_drawCalendar.invalidate();

                    // Dismissed only here, so the progress dialog covers the whole wait for the
                    // first mask.
                    if(m_DlgProgress!=null)
                        m_DlgProgress.dismiss();
                    break;
                case CALINFO_ERR_NOHDD:
                    if(m_CalTimer!=null) {
                        m_CalTimer.cancel(); //Stop Timer
                        m_CalTimer.purge(); //Cancel all tasks set to the timer
                    }else{
                        Log.d(TAG, "SrcCalDialog - handleMessage : calTimer is NULL");
                    }
                    // No result is set on this path, so the caller gets the Activity default,
                    // RESULT_CANCELED.
                    Toast.makeText(getBaseContext(), "NO HDD", Toast.LENGTH_SHORT).show();
                    if(m_DlgProgress!=null)
                        m_DlgProgress.dismiss();
                    finish();
                    break;
                case CALINFO_ERR_CLOSE:
                    if(m_CalTimer!=null){
                    m_CalTimer.cancel(); //Stop Timer
                    m_CalTimer.purge(); //Cancel all tasks set to the timer
                    }else{
                        Log.d(TAG, "SrcCalDialog - handleMessage : calTimer is NULL");
                    }
                    if(m_DlgProgress!=null)
                        m_DlgProgress.dismiss();

                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_calendar);
        // The status bar is hidden with the insets controller on API 30 and later, and with the
        // fullscreen flag before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
            getWindow().getInsetsController().hide(WindowInsets.Type.statusBars());
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        Intent intent = getIntent();

        m_addr = intent.getStringExtra("addr");
        m_port = intent.getStringExtra("port");
        m_iDeviceSeries = intent.getIntExtra("model", 0);

        // Shared static manager owned by DvrLive; pbInfoTimer.run rereads it on every tick.
        m_NetworkMgr = DvrLive.m_ManagerNetwork;

        // Only series 4 gets a calendar info object; the other series query the manager directly.
        if(4 == m_iDeviceSeries) {
            m_CalInfo = m_NetworkMgr.getTheallCalendarInfo(m_NetworkMgr, m_addr, m_port);
        }

        Calendar cal;
        cal = Calendar.getInstance();
        m_year = cal.get(Calendar.YEAR);
        m_month = cal.get(Calendar.MONTH) + 1;  //it starts from 0, so it must be adjusted
        m_day = cal.get(Calendar.DAY_OF_MONTH);

        LinearLayout canvasCal = (LinearLayout) findViewById(R.id.canvasCalendar);
        ViewTreeObserver viewTreeObserver = canvasCal.getViewTreeObserver();
        // The container's width and height are 0 until layout, so building the calendar waits for
        // the first global layout callback.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!m_isInitListen) {
                    m_isInitListen = true;

                    LinearLayout canvasCal =
                            (LinearLayout) findViewById(R.id.canvasCalendar);

                    m_calWidth = canvasCal.getWidth();
                    m_calHeight = canvasCal.getHeight();

                    Init();
                }
            }
        });
        canvasCal.setOnTouchListener(this);

        Button srcStartBtn = (Button) findViewById(R.id.btnSrcStart);

        // setCancelable(false) keeps back presses and outside taps from closing the dialog; its
        // neutral button cancels the whole activity instead.
        m_DlgProgress = new ProgressDialog(this);
        String title = getString(R.string.search_title_srcloading);
        m_DlgProgress.setTitle(title);
        String msg = getString(R.string.search_msg_srcloading);
        String cancel = getString(R.string.dialog_cancel);
        m_DlgProgress.setMessage(msg);
        m_DlgProgress.setIndeterminate(false);
        m_DlgProgress.setCancelable(false);
        m_DlgProgress.setButton(DialogInterface.BUTTON_NEUTRAL, cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setResult(RESULT_CANCELED);

                if(m_DlgProgress!=null)
                    m_DlgProgress.dismiss();
                // Nulled after dismissal so the null checks in closePrgsDlg and the handler skip
                // it.
                m_DlgProgress = null;
                finish();
            }
        });
        if(m_DlgProgress!=null)
            m_DlgProgress.show();
    }

    /**
     * Sizes the CalDraw view to the measured container, lays out the current month and shows it as
     * "year/month" with no zero padding, so month 3 shows as "3". It then calls UpdateCalendar,
     * which redraws the same month and fetches the mask.
     */
    public void Init(){
        LinearLayout canvasCal = (LinearLayout) findViewById(R.id.canvasCalendar);
        m_drawCalendar = new CalDraw(this);
        m_drawCalendar.initDraw(m_calWidth, m_calHeight);
        m_drawCalendar.drawCalGrid();
        m_drawCalendar.calcDay(m_year, m_month);
        canvasCal.addView(m_drawCalendar);

        String today = String.valueOf(m_year) +"/"+ String.valueOf(m_month);
        TextView curMonth = (TextView)findViewById(R.id.calendarTxt);
        curMonth.setText(today.toCharArray(), 0, today.length());

        TimePicker timePicker = (TimePicker) findViewById(R.id.srcTimePicker);
        timePicker.setEnabled(true);

        UpdateCalendar();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Series 2 and 4 start polling here. The later series start their timer from
        // UpdateCalendar, which runs once layout has finished.
        if(m_iDeviceSeries==2 || m_iDeviceSeries==4){
            m_CalTimer = new Timer();
            // The first poll comes after 500 ms, then one every 500 ms until a handler case
            // cancels the timer.
            m_CalTimer.schedule(new pbInfoTimer(m_addr, m_port), 500, 500);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == R.id.canvasCalendar) {
            // getSelDate maps the touch point to a day of the shown month, which becomes m_day for
            // the result; returning false leaves the event unconsumed.
            int day = m_drawCalendar.getSelDate((int)motionEvent.getX(), (int)motionEvent.getY());
            m_day = day;
            m_drawCalendar.invalidate();

            TimePicker timePicker = (TimePicker) findViewById(R.id.srcTimePicker);
            timePicker.setEnabled(true);

            return false;
        }
        return false;
    }

    @Override
    protected void onUserLeaveHint(){
        // Leaving the screen returns RESULT_FIRST_USER, which the caller can tell apart from
        // RESULT_CANCELED, after stopping the timer and the progress dialog.
        setResult(RESULT_FIRST_USER);
        closePrgsDlg();
        finish();
    }

    public void onSrcStartClick(View view){
        TimePicker timePicker = (TimePicker) findViewById(R.id.srcTimePicker);
        // Clearing focus lets a value still being typed into the picker be committed before the
        // hour and minute are read.
        timePicker.clearFocus();

        m_srcHour = timePicker.getHour();
        m_srcMin = timePicker.getMinute();

        // Result extras: Year, Month (1-based), Day, Hour (0 to 23) and Min.
        Intent myIntent = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("Year", m_year);
        extras.putInt("Month", m_month);
        extras.putInt("Day", m_day);
        extras.putInt("Hour", m_srcHour);
        extras.putInt("Min", m_srcMin);
        myIntent.putExtras(extras);
        setResult(RESULT_OK, myIntent);
        finish();

    }

    public void onCloseClick(View view){
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Redraws the calendar for m_year/m_month and keeps m_day as the selection across month
     * changes. It then picks the mask source by device series.
     */
    public void UpdateCalendar(){
        String today = String.valueOf(m_year) +"/"+ String.valueOf(m_month);
        TextView curMonth = (TextView)findViewById(R.id.calendarTxt);
        curMonth.setText(today.toCharArray(), 0, today.length());

        m_drawCalendar.drawCalGrid();
        m_drawCalendar.calcDay(m_year, m_month);
        m_drawCalendar.setSelDate(m_day);

        // -1 means no mask yet: the header turns grey and the drawn mask is left alone. That
        // happens for the timer-driven series and for any series not listed.
        long flag = -1;
        switch (m_iDeviceSeries) {
            case 2:
                if(m_NetworkMgr!=null){
                    flag = m_NetworkMgr.getSrcMonthMask(m_year,m_month);
                }
                break;
            case 4: // calendar info stream
                flag = m_CalInfo.getRecMonthMask(m_year, m_month);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
            case 17:
            case 18:
            case 19:
            case 20:
                // mask arrives later through the playback info timer
                if(m_NetworkMgr!=null) {

                    // Each month change creates a new timer, and the earlier one is cancelled
                    // first.
                    if(m_CalTimer!=null){
                        m_CalTimer.cancel(); //Stop Timer
                        m_CalTimer.purge(); //Cancel all tasks set to the timer
                    }
                    // The new pbInfoTimer's constructor, run here on the UI thread, requests
                    // playback info for the month now shown, so the mask read on completion
                    // matches it.
                    m_CalTimer = new Timer();
                    m_CalTimer.schedule(new pbInfoTimer(m_addr, m_port), 500, 500);
                }
                break;
        }

        LinearLayout bgLayout = (LinearLayout)findViewById(R.id.llhcalendar_bg);
        ImageButton prevBtn = (ImageButton) findViewById(R.id.prevMonthBtn);
        ImageButton nextBtn = (ImageButton) findViewById(R.id.nextMonthBtn);
        if(0<flag) {
            bgLayout.setBackgroundColor(0xFF3863A3);
            prevBtn.setBackgroundColor(0xFF3863A3);
            nextBtn.setBackgroundColor(0xFF3863A3);
            curMonth.setBackgroundColor(0xFF3863A3);
        }
        else {
            bgLayout.setBackgroundColor(0xFF7F7F7F);
            prevBtn.setBackgroundColor(0xFF7F7F7F);
            nextBtn.setBackgroundColor(0xFF7F7F7F);
            curMonth.setBackgroundColor(0xFF7F7F7F);
        }

        // Only a real mask (0 or more) reaches the view; with -1 the previous month's mask stays
        // until the handler supplies one.
        if(-1<flag) {
            m_drawCalendar.setDrawMonthMask(flag);
            m_drawCalendar.invalidate();
        }
    }

    /**
     * Example: month 12 of year Y becomes month 1 of year Y+1.
     */
    public void onNextClick(View view){
        m_month++;
        if(12<m_month) {
            m_year++;
            m_month = 1;
        }
        UpdateCalendar();
    }

    /**
     * Jumps back to today, which also resets the selected day.
     */
    public void onCurrentClick(View view){
        Calendar cal;
        cal = Calendar.getInstance();
        m_year = cal.get(Calendar.YEAR);
        m_month = cal.get(Calendar.MONTH) + 1;  //it starts from 0, so it must be adjusted
        m_day = cal.get(Calendar.DAY_OF_MONTH);

        UpdateCalendar();
    }

    /**
     * Example: month 1 of year Y drops to 0, which rolls to month 12 of year Y-1.
     */
    public void onPrevClick(View view){
        m_month--;
        if(0>=m_month){
            m_year--;
            m_month =12;
        }
        UpdateCalendar();
    }

    int getSrcYear(){
        return m_year;
    }

    int getSrcMonth(){
        return m_month;
    }

    /**
     * Same teardown as the handler cases, used when the user leaves the screen: stop polling, then
     * dismiss the progress dialog.
     */
    void closePrgsDlg(){
        if(m_CalTimer!=null){
            m_CalTimer.cancel(); //Stop Timer
            m_CalTimer.purge(); //Cancel all tasks set to the timer
        }else{
            Log.d(TAG, "SrcCalDialog - handleMessage : calTimer is NULL");
        }

        if(m_DlgProgress!=null)
            m_DlgProgress.dismiss();
    }

    /**
     * The constructor runs on the thread that creates the task and starts the request. run() polls
     * on the Timer thread and reports only through m_handler, because views may not be touched
     * from that thread.
     */
    class pbInfoTimer extends TimerTask {
        /**
         * Cleared once a final status is seen. For series 4 it stops the completion message from
         * being sent twice; the other series rely on the handler cancelling the timer.
         */
        boolean m_isRun = true;

        public pbInfoTimer(String ip, String port){
            // Other series ask the manager for playback info of the year and month current at
            // construction; series 4 starts the calendar stream if it has not started yet.
            if(4!=m_iDeviceSeries){
                if(m_NetworkMgr!=null) {
                    m_NetworkMgr.reqPlayBackInfo(m_year, m_month);
                }
            } else {
                if (!m_CalInfo.isStarted()) {
                    m_CalInfo.start();
                }
            }
        }

        @Override
        public void run() {
            m_NetworkMgr = DvrLive.m_ManagerNetwork;

            if(4!=m_iDeviceSeries) {
                if(m_NetworkMgr!=null) {
                    int playBackInfo = m_NetworkMgr.getPlayBackInfoStat();
                    Message msg;
                    // Statuses 1, 2 and 3 map to complete, no HDD and close; any other value sends
                    // nothing, and the next tick polls again.
                    switch (playBackInfo) {
                        case 1:
                            m_isRun = false;

                            // Message.obtain(handler, what, arg1, arg2) puts the code in arg1,
                            // which is the field the handler switches on.
                            msg = Message.obtain(m_handler, 0, CALINFO_COMPLETE, 0);
                            m_handler.sendMessage(msg);
                            break;
                        case 2:
                            m_isRun = false;
                            msg = Message.obtain(m_handler, 0, CALINFO_ERR_NOHDD, 0);
                            m_handler.sendMessage(msg);
                            break;
                        case 3:
                            m_isRun = false;
                            msg = Message.obtain(m_handler, 0, CALINFO_ERR_CLOSE, 0);
                            m_handler.sendMessage(msg);
                            break;
                    }
                }
            } else{
                if(m_CalInfo.isStrmEnd() && m_isRun){ //if calendar data is ok
                    m_isRun = false;
                    Message msg;
                    msg = Message.obtain(m_handler, 0, CALINFO_COMPLETE, 0);
                    m_handler.sendMessage(msg);
                }
            }
        }
    }//end class pbInfoTimer
}
