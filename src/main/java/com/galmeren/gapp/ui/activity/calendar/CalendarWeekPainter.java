/*
 * Draws the week grid for a CalendarWeekView. It paints a header with the month title and weekday
 * labels, a strip of hour labels on the left, a highlight on the current hour, and coloured blocks
 * for each event entry. displayCalendar walks from Sunday forward one day per column. For each
 * visible hour the code records the cell bounds in eventCells, and on redraw passes it also
 * records the drawn event rectangles in hourCells. All scratch and output values live on weekView
 * fields rather than locals. If the selected event was drawn, its details are loaded and its
 * bubble shown, and interaction is re-enabled when drawing ends.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import com.galmeren.eas.prefs.CalendarLabels;
import java.util.Calendar;

final class CalendarWeekPainter extends View {

	final CalendarWeekView weekView;

	public CalendarWeekPainter(CalendarWeekView weekView, Context context) {
		super(context);
		this.weekView = weekView;
	}

	// Handle painting onDraw
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Cleared first so that only an event matched during this pass can trigger the bubble at
		// the end; a match from an earlier frame does not carry over.
		this.weekView.eventServerId = null;
		try {
			// Layout Setup
			final Paint paintBrush = new Paint();
			paintBrush.setStyle(Paint.Style.FILL);

			// Get the starting day of week
			this.weekView.displayCalendar.set(this.weekView.currentCalendar.get(Calendar.YEAR), this.weekView.currentCalendar
					.get(Calendar.MONTH), this.weekView.currentCalendar.get(Calendar.DATE), this.weekView.firstHour, 0);
			// displayCalendar starts at the current date at firstHour:00 and steps back a day at a
			// time until Sunday, so column 0 is always Sunday. On a Sunday the loop does not run;
			// on a Saturday it steps back six days.
			int dayOfWeek = this.weekView.displayCalendar.get(Calendar.DAY_OF_WEEK);
			while (dayOfWeek != Calendar.SUNDAY) {
				this.weekView.displayCalendar.add(Calendar.DATE, -1);
				dayOfWeek = this.weekView.displayCalendar.get(Calendar.DAY_OF_WEEK);
			}

			int columnNum = 0;
			final float canvasWidth = getMeasuredWidth();
			final float canvasHeight = getMeasuredHeight();
			// The left cellPadding strip holds the hour labels and the rest splits into seven
			// equal columns, e.g. width 740 and padding 40 give colWidth 100.
			final float colWidth = (canvasWidth - this.weekView.cellPadding) / 7;
			// Portrait shows 11 hour rows and landscape 9; this count also bounds the hour loop
			// below.
			if (this.weekView.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				this.weekView.visibleHours = 11;
			} else {
				this.weekView.visibleHours = 9;
			}
			// hourRowHeight is the header band and the hour rows share the rest, e.g. height 1000,
			// header 120, portrait: (1000 - 120) / 11 = 80.
			final float rowHeight = (canvasHeight - this.weekView.hourRowHeight) / this.weekView.visibleHours;

			// week header
			paintBrush.setColor(Color.GRAY);
			// The top half of the header holds the month title; the lower half, painted after the
			// title, holds the weekday labels.
			canvas.drawRect(0, 0, canvasWidth, this.weekView.hourRowHeight / 2, paintBrush);

			paintBrush.setColor(Color.rgb(240, 248, 255));
			// Background for the hour label strip, from below the header to the bottom.
			canvas.drawRect(0, this.weekView.hourRowHeight, this.weekView.cellPadding, canvasHeight, paintBrush);
			paintBrush.setColor(Color.WHITE);

			paintBrush.setTypeface(Typeface.DEFAULT_BOLD);
			float defaultTextSize = paintBrush.getTextSize();
			float defaultMult = getResources().getDisplayMetrics().density;
			// Scales the default text size by screen density, e.g. default 12 at density 2 gives
			// (12 - 1) * 2 + 3 = 25.
			paintBrush.setTextSize((defaultTextSize - 1) * defaultMult + 3);
			paintBrush.setAntiAlias(true);

			// Titles longer than 16 characters start further left so more of them fits; the
			// baseline stays at y = 15 either way.
			if (this.weekView.monthTitle.length() > 16) {
				canvas.drawText(this.weekView.monthTitle, (canvasWidth / 4) - 25, 15, paintBrush);
			} else {
				canvas.drawText(this.weekView.monthTitle, canvasWidth / 3, 15, paintBrush);
			}
			paintBrush.setAntiAlias(false);
			paintBrush.setColor(Color.rgb(135, 206, 250));
			canvas.drawRect(0, this.weekView.hourRowHeight / 2, canvasWidth, this.weekView.hourRowHeight, paintBrush);

			this.weekView.currentHourIndex = 0;

			if (this.weekView.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				paintBrush.setTypeface(Typeface.DEFAULT);
			} else {
				paintBrush.setTypeface(Typeface.DEFAULT_BOLD);
			}
			for (int x = 0; x < 7; x++) {
				// highlight the selected day
				paintBrush.setStyle(Paint.Style.FILL);
				// dayOffset picks the highlighted column; only the lower header half of that
				// column is shaded, inset by half a pixel on each side.
				if (this.weekView.dayOffset == x) {
					paintBrush.setColor(Color.LTGRAY);
					canvas.drawRect(x * colWidth + 0.5f + this.weekView.cellPadding, this.weekView.hourRowHeight / 2, x
							* colWidth + this.weekView.cellPadding + colWidth - 0.5f, this.weekView.hourRowHeight, paintBrush);
				}
				// weekday labels
				paintBrush.setColor(Color.BLACK);
				paintBrush.setAntiAlias(true);
				int strLen;
				if (this.weekView.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					// In portrait the label is drawn 3 units smaller with no space between name
					// and number, and hourHeight keeps the size so it can be restored. strLen is
					// the gap later cut from the right edge of each event block: 1 in portrait, 2
					// in landscape.
					this.weekView.hourHeight = paintBrush.getTextSize();
					paintBrush.setTextSize(this.weekView.hourHeight - 3);
					canvas.drawText(CalendarLabels.dayNames[x] + Integer.toString(this.weekView.weekDayNumbers[x]), x
							* colWidth + this.weekView.cellPadding, this.weekView.hourRowHeight - 5, paintBrush);
					paintBrush.setTextSize(this.weekView.hourHeight);
					strLen = 1;
				} else {
					canvas.drawText(CalendarLabels.dayNames[x] + " " + Integer.toString(this.weekView.weekDayNumbers[x]), x
							* colWidth + this.weekView.cellPadding + 5, this.weekView.hourRowHeight - 5, paintBrush);
					strLen = 2;
				}
				paintBrush.setAntiAlias(false);
				paintBrush.setStyle(Paint.Style.FILL);
				paintBrush.setColor(Color.LTGRAY);

				// pendingTitle becomes a yyyyMMdd key for this column's date with zero padding,
				// e.g. month 3 and day 7 end in 0307; it is stored into every hour cell of the
				// column.
				this.weekView.pendingTitle = "";
				this.weekView.pendingTitle = Integer.toString(this.weekView.displayCalendar.get(Calendar.YEAR));
				if ((this.weekView.displayCalendar.get(Calendar.MONTH) + 1) < 10) {
					this.weekView.pendingTitle += "0";
				}
				this.weekView.pendingTitle += Integer.toString(this.weekView.displayCalendar.get(Calendar.MONTH) + 1);
				if (this.weekView.displayCalendar.get(Calendar.DAY_OF_MONTH) < 10) {
					this.weekView.pendingTitle += "0";
				}
				this.weekView.pendingTitle += Integer.toString(this.weekView.displayCalendar.get(Calendar.DAY_OF_MONTH));
				// Separators go at the left edge of columns 1 to 6; column 0 already borders the
				// label strip.
				if (x != 0) {
					canvas.drawLine(x * colWidth + this.weekView.cellPadding, this.weekView.hourRowHeight, x * colWidth
							+ this.weekView.cellPadding, canvasHeight, paintBrush);
				}

				// While needsRedraw is set, the entry tables are rebuilt at the start of each
				// column, before the hour loop reads them.
				if (this.weekView.needsRedraw) {
					// Refresh Entries
					CalendarWeekView.buildDayEntries(this.weekView);
				}

				// hour labels
				for (int y = 0; y < this.weekView.visibleHours; y++) {
					// currentHourIndex runs from firstHour to firstHour + visibleHours - 1 and
					// indexes hourLabels, eventCells, hourCells and dayEntries, so those arrays
					// must cover that range.
					this.weekView.currentHourIndex = this.weekView.firstHour + y;
					// The row for currentCalendar's hour gets a black label cell with white text;
					// other hours use a steel-blue label.
					if (this.weekView.currentHourIndex == this.weekView.currentCalendar.get(Calendar.HOUR_OF_DAY)) {
						paintBrush.setStyle(Paint.Style.FILL);
						paintBrush.setColor(Color.BLACK);
						canvas.drawRect(0, this.weekView.hourRowHeight + y * rowHeight, this.weekView.cellPadding,
								this.weekView.hourRowHeight + y * rowHeight + rowHeight, paintBrush);
						paintBrush.setStyle(Paint.Style.FILL);
						paintBrush.setColor(Color.WHITE);
					} else {
						paintBrush.setStyle(Paint.Style.FILL);
						paintBrush.setColor(Color.rgb(70, 130, 180));
					}
					paintBrush.setTypeface(Typeface.DEFAULT);
					// The size before the 2-unit reduction is saved so it can be restored after
					// the AM/PM markers shrink the text further.
					defaultTextSize = paintBrush.getTextSize();
					paintBrush.setTextSize(defaultTextSize - 2);
					paintBrush.setAntiAlias(true);
					canvas.drawText(CalendarLabels.hourLabels[this.weekView.currentHourIndex], 2, this.weekView.hourRowHeight
							+ y * rowHeight + rowHeight / 2.0f, paintBrush);
					// AM/PM markers appear only at hours 12, 16 and 23 and at 0, 4 and 8, drawn
					// smaller at the bottom left of the label cell.
					if (this.weekView.currentHourIndex == 12 || this.weekView.currentHourIndex == 16
							|| this.weekView.currentHourIndex == 23) {
						paintBrush.setTextSize(paintBrush.getTextSize() - 3);
						canvas.drawText("PM", 0, this.weekView.hourRowHeight + y * rowHeight + rowHeight - 3, paintBrush);
					}
					if (this.weekView.currentHourIndex == 0 || this.weekView.currentHourIndex == 4
							|| this.weekView.currentHourIndex == 8) {
						paintBrush.setTextSize(paintBrush.getTextSize() - 3);
						canvas.drawText("AM", 0, this.weekView.hourRowHeight + y * rowHeight + rowHeight - 3, paintBrush);
					}
					paintBrush.setAntiAlias(false);
					paintBrush.setTextSize(defaultTextSize);

					// Current time box
					if (this.weekView.currentHourIndex == this.weekView.currentCalendar.get(Calendar.HOUR_OF_DAY)) {
						paintBrush.setStyle(Paint.Style.FILL);
						paintBrush.setColor(Color.GRAY);
						paintBrush.setAlpha(50);
						canvas.drawRect(
								(this.weekView.currentCalendar.get(Calendar.DAY_OF_WEEK) - 1) * colWidth + 0.5f
										+ this.weekView.cellPadding, this.weekView.hourRowHeight + y * rowHeight, (this.weekView.currentCalendar
										.get(Calendar.DAY_OF_WEEK) - 1)
										* colWidth + 0.5f + this.weekView.cellPadding + colWidth, this.weekView.hourRowHeight + y
										* rowHeight + rowHeight, paintBrush);
						paintBrush.setStyle(Paint.Style.STROKE);
						paintBrush.setColor(Color.DKGRAY);
						paintBrush.setAlpha(100);
						canvas.drawRect(
								(this.weekView.currentCalendar.get(Calendar.DAY_OF_WEEK) - 1) * colWidth + 0.5f
										+ this.weekView.cellPadding, this.weekView.hourRowHeight + y * rowHeight, (this.weekView.currentCalendar
										.get(Calendar.DAY_OF_WEEK) - 1)
										* colWidth + 0.5f + this.weekView.cellPadding + colWidth, this.weekView.hourRowHeight + y
										* rowHeight + rowHeight, paintBrush);
						paintBrush.setStyle(Paint.Style.FILL);
					}

					// Each visible cell records its left edge, right edge, the column's date key,
					// and its top and bottom edges, both shifted down by 20.
					this.weekView.eventCells[x][this.weekView.currentHourIndex][0] = Float.toString(x * colWidth
							+ this.weekView.cellPadding);
					this.weekView.eventCells[x][this.weekView.currentHourIndex][1] = Float.toString(x * colWidth
							+ this.weekView.cellPadding + colWidth);
					this.weekView.eventCells[x][this.weekView.currentHourIndex][2] = this.weekView.pendingTitle;
					this.weekView.eventCells[x][this.weekView.currentHourIndex][3] = Float.toString(this.weekView.hourRowHeight
							+ y * rowHeight + 20);
					this.weekView.eventCells[x][this.weekView.currentHourIndex][4] = Float.toString(this.weekView.hourRowHeight
							+ y * rowHeight + rowHeight + 20);

					// Horizontal hour lines across the week, drawn while on the Sunday column
					if (this.weekView.displayCalendar.get(Calendar.DAY_OF_WEEK) == 1) {
						paintBrush.setColor(Color.rgb(176, 196, 222));
						canvas.drawLine(this.weekView.cellPadding, this.weekView.hourRowHeight + y * rowHeight + rowHeight,
								canvasWidth, this.weekView.hourRowHeight + y * rowHeight + rowHeight, paintBrush);
					}
					// dayMaxEntries and dayEntries are indexed by the 1-based DAY_OF_WEEK (Sunday
					// = 1), unlike x, which is 0-based.
					columnNum = this.weekView.displayCalendar.get(Calendar.DAY_OF_WEEK);

					// The column splits into equal slots, one per concurrent entry of that
					// weekday: touchDownX holds the slot width, touchDownY the left edge of slot
					// 0, and touchLastX its right edge. E.g. colWidth 100, 4 entries, x = 2,
					// padding 40: slots are 25 wide and the first spans 240.5 to 265.5. With no
					// entries touchDownX keeps its old value, but the entry loop then does not
					// run.
					if (this.weekView.dayMaxEntries[columnNum] > 0) {
						this.weekView.touchDownX = colWidth / this.weekView.dayMaxEntries[columnNum];
					}
					this.weekView.touchDownY = x * colWidth + 0.5f + this.weekView.cellPadding;
					this.weekView.touchLastX = this.weekView.touchDownY + this.weekView.touchDownX;

					// draw event entries
					for (int z = 0; z < this.weekView.dayMaxEntries[columnNum]; z++) {
						this.weekView.currentEntry = null;
						this.weekView.currentEntry = this.weekView.dayEntries[columnNum][this.weekView.currentHourIndex][z];
						if (this.weekView.currentEntry != null) {
							this.weekView.eventFields = this.weekView.currentEntry.split("\u001d");
							// The per-slot flag is recomputed from the event id only on redraw
							// passes; other passes reuse the stored value.
							if (this.weekView.needsRedraw) {
								this.weekView.dayEntriesLoaded[columnNum][this.weekView.currentHourIndex][z] = CalendarWeekView
										.nextHourHasEvent(this.weekView, this.weekView.eventFields[0]);
							}
							// For three-field entries with the flag clear, a field 1 from 1 to 30
							// draws the block in the upper half of the row, and any other value
							// draws the full row less 2. With the flag set, the full row is drawn.
							if (this.weekView.eventFields.length == 3) {
								if (!this.weekView.dayEntriesLoaded[columnNum][this.weekView.currentHourIndex][z]) {
									// A non-numeric field throws here; the outer catch swallows
									// it, and the rest of the frame stays undrawn.
									this.weekView.gridColumns = Integer.parseInt((this.weekView.eventFields[1]));
									if (this.weekView.gridColumns > 0 && this.weekView.gridColumns <= 30) {
										paintBrush.setStyle(Paint.Style.FILL);

										// color code based on calendar event
										// type
										if (this.weekView.eventFields[0].equals(this.weekView.currentEventId)
												&& this.weekView.displayCalendar.get(Calendar.DATE) == this.weekView.currentCalendar
														.get(Calendar.DATE)) {
											// Orange needs both the id and the day of month to
											// match currentCalendar. A match also sets
											// eventServerId, so the bubble is shown after the
											// loop. Otherwise a field 2 of 0 gives blue and any
											// other number gives green.
											this.weekView.eventServerId = this.weekView.currentEventId;
											paintBrush.setColor(Color.rgb(255, 165, 0));
										} else if (Integer.parseInt((this.weekView.eventFields[2])) == 0) {
											paintBrush.setColor(Color.rgb(100, 149, 237));
										} else {
											paintBrush.setColor(Color.rgb(60, 179, 113));
										}

										// upper half of the hour row
										canvas.drawRect(this.weekView.touchDownY, y * rowHeight + this.weekView.hourRowHeight,
												this.weekView.touchLastX - strLen, y * rowHeight + rowHeight / 2
														+ this.weekView.hourRowHeight, paintBrush);
										// Rectangles are added to hourCells only on redraw passes,
										// as left&right&top&bottom&id with top and bottom shifted
										// by 20. Further entries in the same cell are appended
										// after a ~ separator.
										if (this.weekView.needsRedraw) {
											if (this.weekView.hourCells[x][this.weekView.currentHourIndex] == null) {
												this.weekView.hourCells[x][this.weekView.currentHourIndex] = Float
														.toString(this.weekView.touchDownY)
														+ "&"
														+ Float.toString(this.weekView.touchLastX - strLen)
														+ "&"
														+ Float.toString(y * rowHeight + this.weekView.hourRowHeight + 20)
														+ "&"
														+ Float.toString(y * rowHeight + rowHeight / 2 + this.weekView.hourRowHeight
																+ 20) + "&" + this.weekView.eventFields[0];
											} else {
												this.weekView.hourCells[x][this.weekView.currentHourIndex] += "~"
														+ Float.toString(this.weekView.touchDownY)
														+ "&"
														+ Float.toString(this.weekView.touchLastX - strLen)
														+ "&"
														+ Float.toString(y * rowHeight + this.weekView.hourRowHeight + 20)
														+ "&"
														+ Float.toString(y * rowHeight + rowHeight / 2 + this.weekView.hourRowHeight
																+ 20) + "&" + this.weekView.eventFields[0];
											}
										}
									} else {
										paintBrush.setStyle(Paint.Style.FILL);
										// color code based on calendar event
										// type
										if (this.weekView.eventFields[0].equals(this.weekView.currentEventId)
												&& this.weekView.displayCalendar.get(Calendar.DATE) == this.weekView.currentCalendar
														.get(Calendar.DATE)) {
											this.weekView.eventServerId = this.weekView.currentEventId;
											paintBrush.setColor(Color.rgb(255, 165, 0));
										} else if (Integer.parseInt((this.weekView.eventFields[2])) == 0) {
											paintBrush.setColor(Color.rgb(100, 149, 237));
										} else {
											paintBrush.setColor(Color.rgb(60, 179, 113));
										}
										canvas.drawRect(this.weekView.touchDownY, y * rowHeight + this.weekView.hourRowHeight,
												this.weekView.touchLastX - strLen, y * rowHeight + rowHeight
														+ this.weekView.hourRowHeight - 2, paintBrush);
										// Same record as the half-row case, with the bottom
										// matching the full-row-less-2 block.
										if (this.weekView.needsRedraw) {
											if (this.weekView.hourCells[x][this.weekView.currentHourIndex] == null) {
												this.weekView.hourCells[x][this.weekView.currentHourIndex] = Float
														.toString(this.weekView.touchDownY)
														+ "&"
														+ Float.toString(this.weekView.touchLastX - strLen)
														+ "&"
														+ Float.toString(y * rowHeight + this.weekView.hourRowHeight + 20)
														+ "&"
														+ Float.toString(y * rowHeight + rowHeight + (this.weekView.hourRowHeight - 2)
																+ 20) + "&" + this.weekView.eventFields[0];
											} else {
												this.weekView.hourCells[x][this.weekView.currentHourIndex] += "~"
														+ Float.toString(this.weekView.touchDownY)
														+ "&"
														+ Float.toString(this.weekView.touchLastX - strLen)
														+ "&"
														+ Float.toString(y * rowHeight + this.weekView.hourRowHeight + 20)
														+ "&"
														+ Float.toString(y * rowHeight + rowHeight + (this.weekView.hourRowHeight - 2)
																+ 20) + "&" + this.weekView.eventFields[0];
											}
										}
									}
								} else {
									paintBrush.setStyle(Paint.Style.FILL);
									// color code based on calendar event type
									if (this.weekView.eventFields[0].equals(this.weekView.currentEventId)
											&& this.weekView.displayCalendar.get(Calendar.DATE) == this.weekView.currentCalendar
													.get(Calendar.DATE)) {
										this.weekView.eventServerId = this.weekView.currentEventId;
										paintBrush.setColor(Color.rgb(255, 165, 0));
									} else if (Integer.parseInt((this.weekView.eventFields[2])) == 0) {
										paintBrush.setColor(Color.rgb(100, 149, 237));
									} else {
										paintBrush.setColor(Color.rgb(60, 179, 113));
									}
									canvas.drawRect(this.weekView.touchDownY, y * rowHeight + this.weekView.hourRowHeight,
											this.weekView.touchLastX - strLen, y * rowHeight + rowHeight
													+ this.weekView.hourRowHeight, paintBrush);
									// Same record again, with the bottom at the full row edge.
									if (this.weekView.needsRedraw) {
										if (this.weekView.hourCells[x][this.weekView.currentHourIndex] == null) {
											this.weekView.hourCells[x][this.weekView.currentHourIndex] = Float
													.toString(this.weekView.touchDownY)
													+ "&"
													+ Float.toString(this.weekView.touchLastX - strLen)
													+ "&"
													+ Float.toString(y * rowHeight + this.weekView.hourRowHeight + 20)
													+ "&"
													+ Float.toString(y * rowHeight + rowHeight + this.weekView.hourRowHeight + 20)
													+ "&" + this.weekView.eventFields[0];
										} else {
											this.weekView.hourCells[x][this.weekView.currentHourIndex] += "~"
													+ Float.toString(this.weekView.touchDownY)
													+ "&"
													+ Float.toString(this.weekView.touchLastX - strLen)
													+ "&"
													+ Float.toString(y * rowHeight + this.weekView.hourRowHeight + 20)
													+ "&"
													+ Float.toString(y * rowHeight + rowHeight + this.weekView.hourRowHeight + 20)
													+ "&" + this.weekView.eventFields[0];
										}
									}
								}
							} else {

								// Other entries need at least four fields, since fewer throw and
								// end the frame. Field 3 from 1 to 30 with the flag clear draws
								// the upper half; otherwise a field 1 of 30 or more draws the
								// lower half; otherwise the full row. touchLastY and scrollStep
								// hold the block's top and bottom.
								this.weekView.gridColumns = Integer.parseInt((this.weekView.eventFields[3]));
								this.weekView.gridRows = Integer.parseInt((this.weekView.eventFields[1]));

								if (this.weekView.gridColumns > 0 && this.weekView.gridColumns <= 30
										&& !this.weekView.dayEntriesLoaded[columnNum][this.weekView.currentHourIndex][z]) {
									this.weekView.touchLastY = y * rowHeight + this.weekView.hourRowHeight;
									this.weekView.scrollStep = y * rowHeight + rowHeight / 2 + this.weekView.hourRowHeight;
								} else if (this.weekView.gridRows >= 30) {
									this.weekView.touchLastY = y * rowHeight + rowHeight / 2 + this.weekView.hourRowHeight;
									this.weekView.scrollStep = y * rowHeight + rowHeight + this.weekView.hourRowHeight;
								} else {
									this.weekView.touchLastY = (y * rowHeight) + this.weekView.hourRowHeight;
									this.weekView.scrollStep = (y * rowHeight) + rowHeight + this.weekView.hourRowHeight;
								}

								paintBrush.setStyle(Paint.Style.FILL);
								// color code based on calendar event type
								if (this.weekView.eventFields[0].equals(this.weekView.currentEventId)
										&& this.weekView.displayCalendar.get(Calendar.DATE) == this.weekView.currentCalendar
												.get(Calendar.DATE)) {
									this.weekView.eventServerId = this.weekView.currentEventId;
									paintBrush.setColor(Color.rgb(255, 165, 0));
								} else if (Integer.parseInt((this.weekView.eventFields[2])) == 0) {
									paintBrush.setColor(Color.rgb(100, 149, 237));
								} else {
									paintBrush.setColor(Color.rgb(60, 179, 113));
								}
								canvas.drawRect(this.weekView.touchDownY, this.weekView.touchLastY, this.weekView.touchLastX
										- strLen, this.weekView.scrollStep, paintBrush);
								// Recorded like the three-field case, but using the computed top
								// and bottom.
								if (this.weekView.needsRedraw) {
									if (this.weekView.hourCells[x][this.weekView.currentHourIndex] == null) {
										this.weekView.hourCells[x][this.weekView.currentHourIndex] = Float
												.toString(this.weekView.touchDownY)
												+ "&"
												+ Float.toString(this.weekView.touchLastX - strLen)
												+ "&"
												+ Float.toString(this.weekView.touchLastY + 20)
												+ "&"
												+ Float.toString(this.weekView.scrollStep + 20) + "&" + this.weekView.eventFields[0];
									} else {
										this.weekView.hourCells[x][this.weekView.currentHourIndex] += "~"
												+ Float.toString(this.weekView.touchDownY)
												+ "&"
												+ Float.toString(this.weekView.touchLastX - strLen)
												+ "&"
												+ Float.toString(this.weekView.touchLastY + 20)
												+ "&"
												+ Float.toString(this.weekView.scrollStep + 20) + "&" + this.weekView.eventFields[0];
									}
								}
							}
						}
						// Next entry slot
						this.weekView.touchDownY = this.weekView.touchLastX;
						// Slots advance even for empty entries, so slot z always sits at the same
						// offset in its column.
						this.weekView.touchLastX = this.weekView.touchLastX + this.weekView.touchDownX;
						this.weekView.eventFields = null;
					}
				}
				// Moves to the next column's date; this changes the Sunday test and the date key
				// for the next pass.
				this.weekView.displayCalendar.add(Calendar.DATE, 1);
			}

			// The selected event was drawn in this week
			if (this.weekView.eventServerId != null && !this.weekView.eventServerId.equals("")
					&& !this.weekView.eventServerId.equals("null")) {
				// Runs only when an event matched in this pass with an id that is neither empty
				// nor the text "null".
				CalendarWeekView.loadSelectedEvent(this.weekView);
				CalendarWeekView.showEventBubble(this.weekView);
			}
		} catch (Exception e) {
			// Drawing errors are ignored
		}
		// Runs after drawing ends, whether it finished or threw.
		CalendarWeekView.enableInteraction(this.weekView);
	}
}
