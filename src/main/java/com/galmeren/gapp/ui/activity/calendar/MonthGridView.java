/*
 * Draws a month calendar grid from state kept on CalendarMonthView and writes layout results back
 * to it. Each pass stores the view size and the cell size. It also fills cellBounds with the
 * top-left corner and day number of every in-month cell, packed in drawing order. It paints a
 * title band with the month and year, then a weekday bar, then six rows of seven cells taken from
 * monthDays, where zero marks a cell outside the month. Blank cells in the first row get trailing
 * days of the previous month, and blank cells in row weekRows + 1 get leading days of the next
 * month.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import java.util.Calendar;

final class MonthGridView extends View {

    final CalendarMonthView monthView;

    public MonthGridView(CalendarMonthView calendarMonthView, Context context) {
        super(context);
        monthView = calendarMonthView;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int month = monthView.calendar.get(Calendar.MONTH);
        int prevMonthDays;
        // Calendar.MONTH is zero-based, so January (0) takes its leading days from December, index
        // 11.
        if (month == 0)
        {
            prevMonthDays = monthView.getDaysInMonth(11);
        } else
        {
            prevMonthDays = monthView.getDaysInMonth(month - 1);
        }

        Paint paint = new Paint();
        monthView.viewWidth = getMeasuredWidth();
        monthView.viewHeight = getMeasuredHeight();
        monthView.cellWidth = monthView.viewWidth / 7F;
        // The height below the header is split into weekRows + 1 equal rows; for example,
        // viewHeight 600, headerHeight 60 and weekRows 5 give (600 - 60) / 6 = 90.
        monthView.cellHeight = (monthView.viewHeight - monthView.headerHeight) / (monthView.weekRows + 1);

        /*
         * Draw the header rectangle.
         */
        paint.setStyle(android.graphics.Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        // The top half of headerHeight is the title band; the lower half becomes the weekday bar
        // drawn below.
        canvas.drawRect(0.0F, 0.0F, monthView.viewWidth, monthView.headerHeight / 2, paint);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Text size is scaled by screen density: with a size of 12 and density 2 this gives (12 -
        // 2) * 2 = 20, and the title is drawn at 22 before the size is set back to 20.
        float textSize = (paint.getTextSize() - 2.0F) * getResources().getDisplayMetrics().density;
        paint.setTextSize(textSize + 2.0F);
        paint.setAntiAlias(true);
        canvas.drawText((new StringBuilder()).append(monthView.monthNames[monthView.calendar.get(Calendar.MONTH)]).append(" ").append(Integer.toString(monthView.calendar.get(Calendar.YEAR))).toString(), (float) ((double) monthView.viewWidth / 2.5D), 25F, paint);
        paint.setTextSize(textSize);
        paint.setAntiAlias(false);

        /*
         * Draw the days of week bar.
         */
        paint.setColor(Color.DKGRAY);
        paint.setStyle(android.graphics.Paint.Style.FILL);
        canvas.drawRect(0.0F, monthView.headerHeight / 2, monthView.viewWidth, monthView.headerHeight, paint);
        for (int k = 0; k < 7; k++)
        {
            paint.setTextSize(15F);
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // Weekday names start 10 px into each column, with the baseline 10 px above the bottom
            // of the header.
            canvas.drawText(CalendarMonthView.dayNames[k], 10F + k * monthView.cellWidth, monthView.headerHeight - 10, paint);
            paint.setAntiAlias(false);
        }

        paint.setColor(Color.LTGRAY);
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        canvas.drawLine(0.0F, monthView.headerHeight, monthView.viewWidth, monthView.headerHeight, paint);

        // rowNumber is always row + 1. cellIndex counts only in-month cells, so cellBounds entries
        // are packed with no gaps for blank cells.
        int row = 0;
        int cellIndex = 0;
        int rowNumber = 1;
        int nextMonthDay = 1;
        int prevMonthDay = 1;
        // Six rows are always visited, whatever weekRows is; cells holding zero draw nothing
        // unless they sit in the first row or in row weekRows + 1.
        while (row < 6) 
        {
            for (int col = 0; col < 7; col++)
            {
                if (monthView.monthDays[row][col] != 0)
                {
                    // The selected cell is checked first, so its gold fill wins over the gray used
                    // for today's date.
                    if (col == monthView.selectedColumn && row == monthView.selectedRow)
                    {
                        paint.setColor(Color.rgb(255, 215, 0));
                    }
                    else if (monthView.monthDays[row][col] == monthView.todayDay && monthView.calendar.get(Calendar.MONTH) == monthView.todayMonth && monthView.calendar.get(Calendar.YEAR) == monthView.todayYear)
                    {
                        paint.setColor(Color.GRAY);
                    } else
                    {
                        paint.setColor(Color.LTGRAY);
                        paint.setAlpha(2184);
                    }
                    // Each cellBounds entry holds the cell's left x, its top y (both inset by half
                    // a pixel) and its day number.
                    monthView.cellBounds[cellIndex][0] = monthView.cellWidth * col + 0.5F;
                    monthView.cellBounds[cellIndex][1] = monthView.cellHeight * (rowNumber - 1) + monthView.headerHeight + 0.5F;
                    monthView.cellBounds[cellIndex][2] = monthView.monthDays[row][col];
                    cellIndex++;
                    paint.setStyle(android.graphics.Paint.Style.FILL);
                    canvas.drawRect(0.5F + monthView.cellWidth * col, 0.5F + (monthView.cellHeight * (rowNumber - 1) + monthView.headerHeight), (monthView.cellWidth * col + monthView.cellWidth) - 0.5F, monthView.cellHeight * (rowNumber - 1) + monthView.cellHeight + monthView.headerHeight - 0.5F, paint);
                    paint.setTextSize(20F);
                    paint.setColor(Color.rgb(49, 79, 79));
                    paint.setAntiAlias(true);
                    paint.setTypeface(Typeface.DEFAULT);
                    // The day number's baseline is at 50 + cellHeight * rowNumber, 5 px in from
                    // the cell's left edge.
                    canvas.drawText(Integer.toString(monthView.monthDays[row][col]), monthView.cellWidth * col + 5F, 50F + monthView.cellHeight * rowNumber, paint);
                    paint.setAntiAlias(false);
                    try
                    {
                        // Mark days that have events with a small square in the cell corner.
                        if (monthView.eventDays[cellIndex] == monthView.monthDays[row][col])
                        {
                            // cellIndex has already been advanced, so the nth in-month cell is
                            // compared with eventDays[n]. An index past the array's end, or a null
                            // array, throws, and the empty catch leaves the cell unmarked. The
                            // marker is a 5 px square ending 5.5 px in from the cell's
                            // bottom-right corner.
                            paint.setColor(Color.BLACK);
                            paint.setStyle(android.graphics.Paint.Style.FILL);
                            canvas.drawRect((monthView.cellWidth * col + monthView.cellWidth) - 10.5F, (monthView.cellHeight * (rowNumber - 1) + monthView.cellHeight + monthView.headerHeight) - 10.5F, monthView.cellWidth * col + monthView.cellWidth - 5.5F, monthView.cellHeight * (rowNumber - 1) + monthView.cellHeight + monthView.headerHeight - 5.5F, paint);
                        }
                    }
                    catch (Exception exception) { }

                } 
                else
                {
                    // Blank cells in any other row stay empty.
                    if (rowNumber == 1 || rowNumber == monthView.weekRows + 1)
                    {
                        // With firstDayOffset 0, no leading days are drawn in the first row.
                        if (monthView.firstDayOffset != 0 && rowNumber == 1)
                        {
                            paint.setColor(Color.rgb(211, 211, 211));
                            paint.setTextSize(20F);
                            paint.setTypeface(Typeface.DEFAULT);
                            paint.setAntiAlias(true);
                            // Leading days count up to the end of the previous month; with a
                            // 31-day month and firstDayOffset 3, the blanks show 29, 30 and 31.
                            canvas.drawText(Integer.toString(prevMonthDays - monthView.firstDayOffset + prevMonthDay), monthView.cellWidth * col + 5F, 50F + monthView.cellHeight * rowNumber, paint);
                            paint.setAntiAlias(false);
                            prevMonthDay++;
                        } else
                        if (rowNumber == monthView.weekRows + 1)
                        {
                            paint.setColor(Color.rgb(211, 211, 211));
                            paint.setAntiAlias(true);
                            paint.setTypeface(Typeface.DEFAULT);
                            // Trailing days in the last row count upward from 1 across the blank
                            // cells, left to right.
                            canvas.drawText(Integer.toString(nextMonthDay), monthView.cellWidth * col + 5F, 50F + monthView.cellHeight * rowNumber, paint);
                            nextMonthDay++;
                            paint.setAntiAlias(false);
                        }
                    }
                }
            }

            row++;
            rowNumber++;
        }
    }
}
