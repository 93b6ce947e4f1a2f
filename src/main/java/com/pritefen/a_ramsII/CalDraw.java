/*
 * Draws a month calendar as a seven-column grid: one row of weekday titles above six rows of day
 * cells. Callers size it with initDraw, build the cell rectangles and outline path with
 * drawCalGrid, and fill the day labels with calcDay. onDraw then paints the cell fills, the grid
 * lines and the text from those shared arrays, so all three calls must run before the first draw.
 * A long bit mask marks days, with bit k for day k+1. m_iSelIdx marks the selected cell, which
 * getSelDate moves by touch point and setSelDate moves by day number.
 */
package com.pritefen.a_ramsII;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

class CalDraw extends View {

    static final int GRID_WEEK_MAX_COUNT = 7;
    static final int GRID_DAY_MAX_COUNT = 42;
    static final int DAYOFWEEK_TXTSIZE = 50;

    private static final String TAG = "Calendar Draw";

    private Path m_path;
    private int width;
    private int height;

    private Paint m_PaintText;
    private Paint m_PaintTextTitle;


    private int m_iGridXSize;
    private int m_iGridYSize;

    private int m_iPaddingSize;

    private Rect[] m_artGridWeekTable = new Rect[GRID_WEEK_MAX_COUNT];
    private String[] m_astrGridWeekTbl = new String[GRID_WEEK_MAX_COUNT];

    private Rect[] m_artGridDayTable = new Rect[GRID_DAY_MAX_COUNT];
    private String[] m_astrGridDayTbl = new String[GRID_DAY_MAX_COUNT];

    /**
     * Bit k set means day k+1 of the shown month is marked. initDraw resets it to 0.
     */
    private long m_lRecMonthMask;
    /**
     * Index of the selected cell among the 42 day cells, or -1 for none. calcDay does not change
     * it.
     */
    int m_iSelIdx = -1;

    int m_iFontSize = 30;

    public CalDraw(Context context) {
        super(context);
    }

    public CalDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalDraw(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The 20 pixels taken off the width, plus any remainder of the division, are split into equal
     * left padding. Example: width 725 and height 700 give cells of 100 x 100, padding (725 - 700)
     * >> 1 = 12, and font size 33.
     */
    public void initDraw(int width, int height) {
        this.width = width;
        this.height = height;

        m_lRecMonthMask = 0;
        m_iGridXSize = (width - 20) / CalDraw.GRID_WEEK_MAX_COUNT;
        // The height is divided by seven for one title row and six day rows. drawCalGrid makes the
        // title row shorter.
        m_iGridYSize = height / CalDraw.GRID_WEEK_MAX_COUNT;

        m_iPaddingSize = (width - (m_iGridXSize * CalDraw.GRID_WEEK_MAX_COUNT)) >> 1;
        m_iFontSize = m_iGridXSize / 3;
        m_astrGridWeekTbl[0] = "Sun";
        m_astrGridWeekTbl[1] = "Mon";
        m_astrGridWeekTbl[2] = "Tue";
        m_astrGridWeekTbl[3] = "Wed";
        m_astrGridWeekTbl[4] = "Thu";
        m_astrGridWeekTbl[5] = "Fri";
        m_astrGridWeekTbl[6] = "Sat";

        // The path is created here, so onDraw and clearDraw need initDraw to have run first.
        m_path = new Path();

        m_PaintTextTitle = new Paint();
        m_PaintTextTitle.setAntiAlias(true);
        m_PaintTextTitle.setColor(Color.BLACK);
        m_PaintTextTitle.setTypeface(Typeface.create((String) null, Typeface.BOLD));
        m_PaintTextTitle.setStyle(Paint.Style.FILL);
        m_PaintTextTitle.setTextAlign(Paint.Align.CENTER);
        m_PaintTextTitle.setTextSize(m_iFontSize);

        m_PaintText = new Paint();
        m_PaintText.setAntiAlias(true);
        m_PaintText.setColor(Color.BLACK);
        m_PaintText.setStrokeWidth(5);
        m_PaintText.setStyle(Paint.Style.FILL);
        m_PaintText.setTextAlign(Paint.Align.CENTER);
        m_PaintText.setTextSize(m_iFontSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(m_path, m_PaintText); //draw grid
        drawRecMask(canvas);
        drawCalText(canvas);
    }

    /**
     * Empties only the outline path. The rectangles and labels stay, so the cell fills and the
     * text are still painted.
     */
    public void clearDraw() {
        m_path.reset();
        invalidate();
    }

    public void drawCalGrid() {

        int Top = 0;
        int Left = m_iPaddingSize;
        m_PaintText.setColor(Color.BLACK);
        m_PaintText.setTextSize(m_iFontSize);
        m_PaintText.setTextAlign(Align.CENTER);
        m_PaintText.setStrokeWidth(2);
        m_PaintText.setStyle(Style.FILL);

        // The title row is three quarters of a row high. A row height of 100 gives 100 - 25 = 75,
        // and the day rows start at y = 75.
        Top += m_iGridYSize - (m_iGridYSize >> 2);
        int titleBottom = Top;

        //draw title cells of Sunday, Monday ...
        for (int i = 0; i < GRID_WEEK_MAX_COUNT; i++) {
            // Rectangles add up in the path, so a second call without clearDraw adds each outline
            // again. The stored Rects are used later for the text and for hit testing.
            m_path.addRect(Left, 0, Left + m_iGridXSize, titleBottom, Path.Direction.CW);
            m_artGridWeekTable[i] = new Rect(Left, 0, Left + m_iGridXSize, titleBottom);
            Left += m_iGridXSize;
        }

        //draw day grid
        int index = 0;
        // 42 / 7 = 6 rows. The index runs row by row, so cell i is in row i / 7 and column i % 7,
        // with column 0 being Sunday.
        for (int i = 0; i < GRID_DAY_MAX_COUNT / GRID_WEEK_MAX_COUNT; i++) {
            Left = m_iPaddingSize;
            for (int j = 0; j < GRID_WEEK_MAX_COUNT; j++) {
                m_path.addRect(Left, Top, Left + m_iGridXSize, Top + m_iGridYSize, Path.Direction.CW);
                m_artGridDayTable[index++] = new Rect(Left, Top, Left + m_iGridXSize, Top + m_iGridYSize);
                Left += m_iGridXSize;
            }
            Top += m_iGridYSize;

        }
    }

    public void drawCalText(Canvas canvas) {
        String str;

        //draw dayOfWeek tile
        for (int i = 0; i < GRID_WEEK_MAX_COUNT; i++) {
            // The Sunday title is red, the Saturday title is blue, and the other titles are white.
            if (0 == i) {
                m_PaintTextTitle.setColor(Color.RED);
            } else  if (6 == i) {
                m_PaintTextTitle.setColor(Color.BLUE);
            } else {
                m_PaintTextTitle.setColor(Color.WHITE);
            }
            // Adding descent() puts the baseline below the cell centre, which moves the text down
            // toward the vertical middle.
            canvas.drawText(m_astrGridWeekTbl[i], m_artGridWeekTable[i].exactCenterX(),
                    m_artGridWeekTable[i].exactCenterY() + m_PaintTextTitle.descent(), m_PaintTextTitle);
        }

        //draw day
        int color = m_PaintText.getColor();
        int index_tbl = 0;
        long lMask = 1;
        for (int i = 0; i < GRID_DAY_MAX_COUNT / GRID_WEEK_MAX_COUNT; i++) {
            for (int j = 0; j < GRID_WEEK_MAX_COUNT; j++) {
                m_PaintText.setColor(color);
                str = m_astrGridDayTbl[index_tbl];
                // Every label must be non-null, which calcDay ensures by writing all 42 cells.
                if (str.length() != 0) {
                    if (0 != (m_lRecMonthMask & lMask)) {
                        m_PaintText.setColor(Color.WHITE);
                    }
                    canvas.drawText(str, m_artGridDayTable[index_tbl].exactCenterX(),
                            m_artGridDayTable[index_tbl].exactCenterY() + m_PaintText.descent(), m_PaintText);
                    // The mask moves on only at labelled cells, so the leading blank cells use no
                    // bit and bit k stays paired with day k+1.
                    lMask <<= 1;
                }
                index_tbl++;
            }
        }
        m_PaintText.setColor(color);
    }

    //calc day by Month, Year
    public void calcDay(int Year, int Month) {
        int iDay = 1;
        Calendar cal = Calendar.getInstance();
        // Calendar months count from 0, so Month is expected to count from 1.
        cal.set(Year, Month - 1, iDay);
        // DAY_OF_WEEK is 1 for Sunday, so iWeekDay is the column of the 1st, from 0 for Sunday to
        // 6 for Saturday. Example: a 31-day month whose 1st is a Wednesday leaves cells 0-2 blank,
        // labels cells 3-33 with days 1-31, and leaves cells 34-41 blank.
        int iWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int iMaxDay = cal.getActualMaximum(Calendar.DATE);

        for (int i = 0; i < GRID_DAY_MAX_COUNT; i++) {
            if (i >= iWeekDay && iDay <= iMaxDay) {
                m_astrGridDayTbl[i] = String.valueOf(iDay);
                iDay++;
            } else {
                m_astrGridDayTbl[i] = "";
            }
        }
    }

    //get Draw Month Mask
    public long getDrawMonthMask() {
        return m_lRecMonthMask;
    }

    //set Draw month Mask
    public void setDrawMonthMask(long lMask) {
        m_lRecMonthMask = lMask;
    }

    public void drawRecMask(Canvas canvas) {
        Paint paint_back = new Paint();
        Paint paint_frame = new Paint();

        // The title cells get a dark fill and a black frame, and the title text is drawn over them
        // later.
        paint_back.setColor(0xFF4C4C4C);
        paint_back.setStyle(Style.FILL);
        paint_frame.setColor(Color.BLACK);
        paint_frame.setStyle(Style.STROKE);

        //draw week grid
        for (int i = 0; i < GRID_WEEK_MAX_COUNT; i++) {
            canvas.drawRect(m_artGridWeekTable[i].left, m_artGridWeekTable[i].top,
                    m_artGridWeekTable[i].right, m_artGridWeekTable[i].bottom,
                    paint_back);
            canvas.drawRect(m_artGridWeekTable[i].left, m_artGridWeekTable[i].top,
                    m_artGridWeekTable[i].right, m_artGridWeekTable[i].bottom,
                    paint_frame);
        }

        long lMask = 1;
        for (int i = 0; i < GRID_DAY_MAX_COUNT; i++) {

            // Blank cells and unmarked day cells are filled white. A marked day gets one fill
            // colour, or a second colour when it is the selected cell. A selected but unmarked day
            // stays white.
            int color = Color.WHITE;
            String str = m_astrGridDayTbl[i];
            if (str.length() != 0) {
                if (0 != (m_lRecMonthMask & lMask)) {
                    if (m_iSelIdx != i)
                        color = 0xFFBCF318;
                    else
                        color = 0xFF88B6DB;
                }
                lMask <<= 1;
            }

            paint_back.setColor(color);
            paint_back.setStyle(Style.FILL);
            paint_frame.setColor(0xFF888888);
            paint_frame.setStyle(Style.STROKE);
            canvas.drawRect(m_artGridDayTable[i].left, m_artGridDayTable[i].top,
                    m_artGridDayTable[i].right, m_artGridDayTable[i].bottom,
                    paint_back);
            canvas.drawRect(m_artGridDayTable[i].left, m_artGridDayTable[i].top,
                    m_artGridDayTable[i].right, m_artGridDayTable[i].bottom,
                    paint_frame);
        }

    }

    /**
     * Looks for the first cell whose parsed label equals iDay. If no cell matches, m_iSelIdx is
     * left unchanged. Like getSelDate, it does not call invalidate, so the new selection shows
     * only after the next redraw.
     */
    public void setSelDate(int iDay) {
        for (int i = 0; i < GRID_DAY_MAX_COUNT; i++) {
            if (m_astrGridDayTbl[i].length() > 0 && iDay == Integer.valueOf(m_astrGridDayTbl[i])) {
                m_iSelIdx = i;
                break;
            }
        }
    }

    /**
     * Returns the day in the first cell whose Rect contains the point and selects that cell. A
     * blank cell stops the search and returns -1 without changing the selection, and so does a
     * point outside every cell. Rect.contains includes the left and top edges but not the right
     * and bottom ones, so a point on a shared edge belongs to one cell only.
     */
    public int getSelDate(int x, int y) {
        for (int i = 0; i < GRID_DAY_MAX_COUNT; i++) {
            if (m_artGridDayTable[i].contains(x, y)) {
                if (m_astrGridDayTbl[i].length() > 0) {
                    m_iSelIdx = i;
                    return Integer.valueOf(m_astrGridDayTbl[i]);
                } else
                    break;
            }
        }
        return -1;
    }
}
