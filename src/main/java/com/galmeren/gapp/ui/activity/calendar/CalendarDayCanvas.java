/*
 * Draws one day of the calendar onto a canvas: a gray header with the date label, an optional
 * strip of all-day events, then a stack of hour rows with the timed events laid out side by side.
 * All layout values live in fields of the owning CalendarDayView, and onDraw rewrites them as
 * scratch values while it walks down the rows. Of these, endX holds one hour row's height and endY
 * the bottom edge of the row being drawn. When needsRedraw is set, the same pass also records each
 * hour's edges in hourBounds and each event block's rectangle in hourRanges, as strings left on
 * the view. Event data comes from CalendarCache.allDayEvents and the per-hour strings in slotGrid.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.prefs.CalendarLabels;
import com.galmeren.eas.prefs.SyncSchedules;

import java.util.Calendar;

final class CalendarDayCanvas extends View {
	/**
	 * Owning view; it holds every layout, selection and data field this canvas reads and writes.
	 */
	final CalendarDayView dayView;

	public CalendarDayCanvas(CalendarDayView view, Context context) {
		super(context);
		this.dayView = view;
	}

	/**
	 * Recomputes the layout on the owning view and invalidates its inner dayView so the next pass
	 * draws with the new orientation.
	 */
	@Override
	public final void onConfigurationChanged(Configuration configuration) {

		CalendarDayView.prepareLayout(this.dayView);

		this.dayView.dayView.invalidate();

		CalendarDayView view = this.dayView;
		String message = "newConfig: DemoView " + configuration.orientation;
		CalendarDayView.logTag();
		super.onConfigurationChanged(configuration);
	}

	@Override
	protected final void onDraw(Canvas canvas) {

		CalendarDayView view = this.dayView;
		CalendarDayView.logTag();

		super.onDraw(canvas);

		// Layout is prepared again on every draw, so it always runs before the field values below
		// are derived.
		CalendarDayView.prepareLayout(this.dayView);

		this.dayView.paint = new Paint();
		this.dayView.paint.setStyle(Paint.Style.FILL);

		// startX takes the measured height and startY the measured width; the rest of onDraw uses
		// startX for vertical sizes and startY for horizontal ones.
		this.dayView.startX = getMeasuredHeight();
		this.dayView.startY = getMeasuredWidth();
		// The number of hour rows depends on dayView.getOrientation(): 10 rows when it returns 1,
		// otherwise 8.
		if (this.dayView.getOrientation() == 1)
			this.dayView.hourCount = 10;
		else
			this.dayView.hourCount = 8;
		// Splits the height below the pageHeight header evenly over the rows, e.g. height 800,
		// pageHeight 40, 8 rows gives endX = 95.
		this.dayView.endX = ((this.dayView.startX - this.dayView.pageHeight) / this.dayView.hourCount);
		// endY starts as the bottom edge of the first hour row, e.g. 95 + 40 = 135, and grows by
		// endX after each row.
		this.dayView.endY = (this.dayView.endX + this.dayView.pageHeight);
		this.dayView.paint.setTypeface(Typeface.DEFAULT_BOLD);

		// Header bar with the date label
		this.dayView.paint.setColor(Color.GRAY);
		canvas.drawRect(0.0F, 0.0F, this.dayView.startY,
				this.dayView.pageHeight, this.dayView.paint);

		this.dayView.paint.setColor(-1);

		// The body text size comes from the new Paint's default size, less 2, scaled by screen
		// density; the header and titles use it plus 3.
		float textSize = (this.dayView.paint.getTextSize() - 2.0F)
				* getResources().getDisplayMetrics().density;
		this.dayView.paint.setTextSize(3.0F + textSize);

		canvas.drawText(this.dayView.dateLabel, this.dayView.startY / 3.0F,
				20.0F, this.dayView.paint);

		// The font spacing at the larger size is kept in dragStartY and later serves as the width
		// of one character when titles are shortened.
		this.dayView.dragStartY = this.dayView.paint.getFontSpacing();
		this.dayView.paint.setTextSize(textSize);

		if (this.dayView.needsRedraw)
			this.dayView.releaseCipherRedraw();

		// Collect the all-day events of the shown day as id/title pairs
		String day = "" + this.dayView.calendar.get(Calendar.DAY_OF_MONTH);
		// Rebuilt on every draw, so all-day events of a previously shown day never carry over.
		this.dayView.allDayKeys = "";

		int count;
		if (CalendarCache.allDayEvents != null) {
			count = CalendarCache.allDayEvents.size();
		} else {
			count = 0;
		}
		// allDayEvents is read in pairs: the even element holds a day of month, compared as text
		// with the shown day, and the odd element is appended when they match.
		for (int k = 0; k < count; k += 2) {
			if (!CalendarCache.allDayEvents.elementAt(k).toString()
					.equals(day))
				continue;

			this.dayView.allDayKeys = new StringBuilder(
					String.valueOf(this.dayView.allDayKeys)).append(
					CalendarCache.allDayEvents.elementAt(k + 1)).append(
					'\u001f').toString();
		}

		// The all-day strip is drawn only when at least one entry matched; otherwise the hour rows
		// keep the full height computed above.
		if (this.dayView.allDayKeys.trim().length() > 0) {
			// The strip is light gray while no hour is selected (selectedHour is -1) and black
			// otherwise.
			if (this.dayView.selectedHour == -1)
				this.dayView.paint.setColor(Color.LTGRAY);
			else {
				this.dayView.paint.setColor(Color.BLACK);
			}

			canvas.drawRect(0.0F, 25.0F, this.dayView.startY,
					this.dayView.endY - 10.0F, this.dayView.paint);
			this.dayView.paint.setColor(-1);

			this.dayView.paint.setAntiAlias(true);

			this.dayView.paint.setTextSize(3.0F + textSize);
			// The joined text splits into pieces that are read two at a time: an even piece is a
			// server id, and the next piece is that event's title.
			this.dayView.eventServerIds = this.dayView.allDayKeys.split("\u001f");

			// Each all-day event gets an equal share of the width, e.g. width 480 with 2 events
			// gives columns 240 wide; rowHeight here is a column width, not a row height.
			int columns = this.dayView.eventServerIds.length / 2;
			if (columns > 0) {
				this.dayView.rowHeight = (this.dayView.startY / columns);
			}
			// columnWidth and gridOffset serve as the left and right x of the current column and
			// both move one column right after each event.
			this.dayView.columnWidth = 0.0F;
			this.dayView.gridOffset = this.dayView.rowHeight;
			int length = this.dayView.eventServerIds.length;
			// Holds one left edge (plus 10) per column, the edge after the last column, and the
			// strip's lower bound at index columns + 1, so its size is exactly columns + 2.
			this.dayView.columnBounds = new String[2 + columns];
			int index = 0;
			for (int k = 0; k < length; k += 2) {
				// Orange marks the event whose id equals selectedServerId, but only while no hour
				// is selected; every other event is drawn in light purple.
				if (!this.dayView.eventServerIds[k]
						.equals(this.dayView.selectedServerId)
						|| (this.dayView.selectedHour != -1))
					this.dayView.paint.setColor(Color.rgb(132, 112, 255));
				else
					this.dayView.paint.setColor(Color.rgb(255, 165, 0));
				canvas.drawRect(this.dayView.columnWidth, 27.0F,
						this.dayView.gridOffset - 3.0F, this.dayView.endY - 11.0F,
						this.dayView.paint);
				this.dayView.paint.setColor(-1);
				this.dayView.currentSlotValue = this.dayView.eventServerIds[(k + 1)];

				// Estimated characters that fit: twice the column width over the font spacing,
				// e.g. 240 / 20 * 2 = 24; a 30-character title becomes 22 characters plus "..".
				this.dayView.dragStartX = (2.0F * (this.dayView.rowHeight / this.dayView.dragStartY));

				// Shorten titles that do not fit into their column
				if (this.dayView.dragStartX < this.dayView.currentSlotValue
						.trim().length()) {
					// Cuts two characters for the ".." suffix; the end index is kept at zero or
					// above for small capacities.
					this.dayView.currentSlotValue = this.dayView.currentSlotValue
							.substring(
									0,
									Math.max(0, (int) this.dayView.dragStartX - 2));
					CalendarDayView target = this.dayView;
					String text = target.currentSlotValue;
					target.currentSlotValue = (text + "..");
				}
				this.dayView.columnBounds[index] = Float
						.toString(10.0F + this.dayView.columnWidth);
				index++;

				canvas.drawText(this.dayView.currentSlotValue,
						4.0F + this.dayView.columnWidth, this.dayView.endY - 20.0F,
						this.dayView.paint);
				// Moves to the next column and records its left edge, so after the last event
				// index points at the edge just past the final column.
				this.dayView.columnWidth = this.dayView.gridOffset;
				CalendarDayView target = this.dayView;
				target.gridOffset += this.dayView.rowHeight;
				this.dayView.columnBounds[index] = Float
						.toString(10.0F + this.dayView.columnWidth);
			}

			// Shrink the hour rows to make room for the all-day row
			if (this.dayView.hourCount == 8) {
				// With 8 rows, 20 extra pixels are taken from the height for the strip and endY
				// jumps down a second row, e.g. height 800, pageHeight 40 gives endX 92.5 and endY
				// 218.
				this.dayView.endX = ((this.dayView.startX
						- (20 + this.dayView.pageHeight)) / this.dayView.hourCount);
				this.dayView.endY = (2.0F * this.dayView.endX
						+ this.dayView.pageHeight - 7.0F);
				// The stored lower bound differs by layout: endX - 7 past endY with 8 rows, endX -
				// 24 past it with 10 rows.
				this.dayView.columnBounds[(index + 1)] = Float
						.toString(this.dayView.endY + (this.dayView.endX - 7.0F));
			} else {
				this.dayView.endX = ((this.dayView.startX
						- (30 + this.dayView.pageHeight)) / this.dayView.hourCount);
				this.dayView.endY = (2.0F * this.dayView.endX
						+ this.dayView.pageHeight - 7.0F);
				this.dayView.columnBounds[(index + 1)] = Float
						.toString(this.dayView.endY + (this.dayView.endX - 24.0F));
			}
		}
		// Each pass draws one hour, from firstHour on; hourLabels, hourBounds, hourRanges and
		// slotGrid are all indexed by that hour, so firstHour plus the row count must stay within
		// them.
		for (int row = 0; row < this.dayView.hourCount; row++) {
			// A pending hour choice is copied into the calendar once and then cleared to -1, so
			// later rows do not apply it again.
			if (this.dayView.selectedHourIndex > 0) {
				this.dayView.calendar.set(Calendar.HOUR_OF_DAY, this.dayView.selectedHourIndex);
				this.dayView.selectedHourIndex = -1;
			}
			if (this.dayView.cancelFlag) {
				this.dayView.calendar.set(Calendar.HOUR_OF_DAY, this.dayView.selectedHourIndex);
				this.dayView.selectedHourIndex = -1;

				CalendarDayView.resetHourSelection(this.dayView);
			}
			// The shown hour is firstHour plus the row index, not the calendar's hour of day.
			this.dayView.currentHour = (this.dayView.firstHour + row);

			// The 25-pixel gutter on the left is light gray for the selected hour when an hour
			// selection is active, and white otherwise.
			if ((this.dayView.currentHour == this.dayView.calendar.get(Calendar.HOUR_OF_DAY))
					&& (this.dayView.selectedHour != -1))
				this.dayView.paint.setColor(Color.LTGRAY);
			else
				this.dayView.paint.setColor(-1);

			canvas.drawRect(0.0F, this.dayView.endY - this.dayView.endX, 25.0F,
					this.dayView.endY, this.dayView.paint);

			this.dayView.paint.setColor(Color.rgb(70, 130, 180));
			this.dayView.paint.setAntiAlias(true);

			// The hour label sits at half the row height above the row's bottom edge.
			canvas.drawText(CalendarLabels.hourLabels[this.dayView.currentHour],
					2.0F, this.dayView.endY - this.dayView.endX / 2.0F,
					this.dayView.paint);

			// An AM or PM tag is added below the label only at hours 0, 4, 8, 12, 16 and 23; other
			// rows show the label alone.
			if ((this.dayView.currentHour == 0) || (this.dayView.currentHour == 4)
					|| (this.dayView.currentHour == 8)) {

				canvas.drawText("AM", 1.0F, this.dayView.endY
						- (this.dayView.endX / 4.0F - 3.0F), this.dayView.paint);
			} else if ((this.dayView.currentHour == 12)
					|| (this.dayView.currentHour == 16)
					|| (this.dayView.currentHour == 23)) {

				canvas.drawText("PM", 1.0F, this.dayView.endY
						- (this.dayView.endX / 4.0F - 3.0F), this.dayView.paint);
			}

			this.dayView.paint.setColor(Color.GRAY);
			canvas.drawLine(25.0F, this.dayView.endY, this.dayView.startY,
					this.dayView.endY, this.dayView.paint);

			// The same test as for the gutter also fills the rest of the selected row light gray.
			if ((this.dayView.currentHour == this.dayView.calendar.get(Calendar.HOUR_OF_DAY))
					&& (this.dayView.selectedHour != -1)) {
				this.dayView.paint.setColor(Color.LTGRAY);
				canvas.drawRect(25.0F, this.dayView.endY - this.dayView.endX,
						this.dayView.startY, this.dayView.endY - 1.0F,
						this.dayView.paint);
			}

			// Row edges are stored as text: index 0 holds endY and index 1 holds endY + endX.
			if (this.dayView.needsRedraw) {
				this.dayView.hourBounds[this.dayView.currentHour][0] = Float
						.toString(this.dayView.endY);
				this.dayView.hourBounds[this.dayView.currentHour][1] = Float
						.toString(this.dayView.endY + this.dayView.endX);
			}
			this.dayView.dragStartX = 0.0F;
			this.dayView.currentSlotKey = "";
			this.dayView.currentSlotValue = "";

			// Every hour splits the width right of the gutter evenly over maxEntries slots; when
			// maxEntries is 0 the whole width is one slot and the slot loop does not run.
			this.dayView.rowHeight = (this.dayView.startY - 25.0F);

			if (this.dayView.maxEntries > 0) {
				this.dayView.rowHeight = ((this.dayView.startY - 25.0F) / this.dayView.maxEntries);
			}
			// The first slot begins at x = 25 but gridOffset starts without the gutter; slot 0
			// draws to 25 + gridOffset and then adds 25, so later slots already include it.
			this.dayView.columnWidth = 25.0F;
			this.dayView.gridOffset = this.dayView.rowHeight;
			this.dayView.slotCount = 0;

			for (int slot = 0; slot < this.dayView.maxEntries; slot++) {
				this.dayView.currentSlotKey = this.dayView.slotGrid[this.dayView.currentHour][slot];

				// A missing slot or one holding the text "null" draws nothing but still uses its
				// width, so later events stay in their columns.
				if ((this.dayView.currentSlotKey == null)
						|| (this.dayView.currentSlotKey.equals("null"))) {
					if (slot == 0) {
						this.dayView.gridOffset += 25.0F;
					}
					this.dayView.columnWidth = this.dayView.gridOffset;
					CalendarDayView target = this.dayView;
					target.gridOffset += this.dayView.rowHeight;
				} else {
					this.dayView.eventParts = this.dayView.currentSlotKey
							.split("\u001d");

					// The selected event is orange; others are cornflower blue when part 2 parses
					// to 0 and sea green otherwise, so part 2 must be numeric whenever the id
					// differs.
					if (!this.dayView.eventParts[0]
							.equals(this.dayView.selectedServerId))
						if (Integer.parseInt(this.dayView.eventParts[2]) == 0)
							this.dayView.paint.setColor(Color.rgb(100, 149, 237));
						else
							this.dayView.paint.setColor(Color.rgb(60, 179, 113));
					else {
						this.dayView.paint.setColor(Color.rgb(255, 165, 0));
					}
					// Reset for each slot, so only a shortened block in the current slot moves its
					// title upward.
					this.dayView.pendingRefresh = false;

					// Three parts: the event starts in this hour; otherwise it continues from an earlier one
					if (this.dayView.eventParts.length == 3) {
						// Three-part entries draw a block with no title; slot 0 writes a new
						// hourRanges entry for the hour, while later slots append to it after a
						// "~".
						if (slot == 0) {
							// For an event that isMultiHourEvent rejects, part 1 decides the
							// height: 1 to 30 fills the top half of the row, anything else nearly
							// the whole row.
							if (!CalendarDayView.isMultiHourEvent(this.dayView,
									this.dayView.eventParts[0])) {
								this.dayView.slotCount = Integer
										.parseInt(this.dayView.eventParts[1]);
								if ((this.dayView.slotCount > 0)
										&& (this.dayView.slotCount <= 30)) {
									canvas.drawRect(
											this.dayView.columnWidth,
											this.dayView.endY - this.dayView.endX,
											25.0F + this.dayView.gridOffset - 3.0F,
											this.dayView.endY - this.dayView.endX
													/ 2.0F, this.dayView.paint);

									if (this.dayView.needsRedraw) {
										CalendarDayView owner = this.dayView;
										CalendarDayView.logTag();

										// Each hit area is stored as
										// "left&right&top&bottom&serverId"; the top is endY + 10
										// and the bottom adds the block's height.
										this.dayView.hourRanges[this.dayView.currentHour] = new StringBuilder(
												String.valueOf(Float.toString(this.dayView.columnWidth)))
												.append("&")
												.append(Float.toString(25.0F
														+ this.dayView.gridOffset
														- 3.0F))
												.append("&")
												.append(Float.toString(this.dayView.endY
														+ 10.0F))
												.append("&")
												.append(Float
														.toString(this.dayView.endY
																+ 10.0F
																+ this.dayView.endX
																/ 2.0F
																+ this.dayView.pageHeight))
												.append("&")
												.append(this.dayView.eventParts[0])
												.toString();
									}
								} else {
									canvas.drawRect(
											this.dayView.columnWidth,
											this.dayView.endY - this.dayView.endX,
											25.0F + this.dayView.gridOffset - 3.0F,
											this.dayView.endY - 2.0F,
											this.dayView.paint);

									if (this.dayView.needsRedraw)
										this.dayView.hourRanges[this.dayView.currentHour] = new StringBuilder(
												String.valueOf(Float.toString(this.dayView.columnWidth)))
												.append("&")
												.append(Float.toString(25.0F
														+ this.dayView.gridOffset
														- 3.0F))
												.append("&")
												.append(Float.toString(this.dayView.endY
														+ 10.0F))
												.append("&")
												.append(Float.toString(this.dayView.endY
														+ 10.0F
														+ this.dayView.endX - 2.0F))
												.append("&")
												.append(this.dayView.eventParts[0])
												.toString();
								}
							} else {
								// Multi-hour events fill the whole row height, so stacked hours
								// join into one continuous block.
								canvas
										.drawRect(
												this.dayView.columnWidth,
												this.dayView.endY
														- this.dayView.endX,
												25.0F + this.dayView.gridOffset - 3.0F,
												this.dayView.endY,
												this.dayView.paint);
								if (this.dayView.needsRedraw) {
									this.dayView.hourRanges[this.dayView.currentHour] = new StringBuilder(
											String.valueOf(Float.toString(this.dayView.columnWidth)))
											.append("&")
											.append(Float.toString(25.0F
													+ this.dayView.gridOffset
													- 3.0F))
											.append("&")
											.append(Float
													.toString(this.dayView.endY
															+ 10.0F))
											.append("&")
											.append(Float
													.toString(this.dayView.endY
															+ 10.0F
															+ this.dayView.endX))
											.append("&")
											.append(this.dayView.eventParts[0])
											.toString();
								}

							}

							// Adds the gutter width once, after slot 0 only, matching the offset
							// the later slots expect.
							CalendarDayView target = this.dayView;
							target.gridOffset += 25.0F;
						} else if (!CalendarDayView.isMultiHourEvent(this.dayView,
								this.dayView.eventParts[0])) {
							this.dayView.slotCount = Integer
									.parseInt(this.dayView.eventParts[1]);
							if ((this.dayView.slotCount > 0)
									&& (this.dayView.slotCount <= 30)) {
								canvas
										.drawRect(
												this.dayView.columnWidth,
												this.dayView.endY
														- this.dayView.endX,
												this.dayView.gridOffset - 3.0F,
												this.dayView.endY
														- this.dayView.endX
														/ 2.0F,
												this.dayView.paint);

								if (this.dayView.needsRedraw) {
									// Later slots keep the hour's existing areas and append one
									// more, so an hour with two events reads "area~area".
									String previous = this.dayView.hourRanges[this.dayView.currentHour];

									this.dayView.hourRanges[this.dayView.currentHour] = new StringBuilder(
											String.valueOf(previous))
											.append("~")
											.append(Float.toString(this.dayView.columnWidth))
											.append("&")
											.append(Float.toString(this.dayView.gridOffset
													- 3.0F))
											.append("&")
											.append(Float
													.toString(this.dayView.endY
															+ 10.0F))
											.append("&")
											.append(Float
													.toString(this.dayView.endY
															+ 10.0F
															+ this.dayView.endX
															/ 2.0F))
											.append("&")
											.append(this.dayView.eventParts[0])
											.toString();
								}

							} else {
								canvas
										.drawRect(
												this.dayView.columnWidth,
												this.dayView.endY
														- this.dayView.endX,
												this.dayView.gridOffset - 3.0F,
												this.dayView.endY - 2.0F,
												this.dayView.paint);

								if (this.dayView.needsRedraw) {
									String previous = this.dayView.hourRanges[this.dayView.currentHour];

									this.dayView.hourRanges[this.dayView.currentHour] = new StringBuilder(
											String.valueOf(previous))
											.append("~")
											.append(Float.toString(this.dayView.columnWidth))
											.append("&")
											.append(Float.toString(this.dayView.gridOffset
													- 3.0F))
											.append("&")
											.append(Float
													.toString(this.dayView.endY
															+ 10.0F))
											.append("&")
											.append(Float
													.toString(this.dayView.endY
															+ 10.0F
															+ this.dayView.endX
															- 2.0F))
											.append("&")
											.append(this.dayView.eventParts[0])
											.toString();
								}

							}

						} else {
							canvas
									.drawRect(
											this.dayView.columnWidth,
											this.dayView.endY
													- this.dayView.endX,
											this.dayView.gridOffset - 3.0F,
											this.dayView.endY,
											this.dayView.paint);

							if (this.dayView.needsRedraw) {
								String previous = this.dayView.hourRanges[this.dayView.currentHour];

								this.dayView.hourRanges[this.dayView.currentHour] = new StringBuilder(
										String.valueOf(previous)).append("~")
										.append(Float.toString(this.dayView.columnWidth))
										.append("&")
										.append(Float.toString(this.dayView.gridOffset
												- 3.0F))
										.append("&")
										.append(Float.toString(this.dayView.endY
												+ 10.0F))
										.append("&")
										.append(Float
												.toString(this.dayView.endY
														+ 10.0F
														+ this.dayView.endX))
										.append("&")
										.append(this.dayView.eventParts[0])
										.toString();
							}

						}

						// Advances to the next slot: the right edge becomes the new left edge and
						// the right edge moves by one slot width.
						this.dayView.columnWidth = this.dayView.gridOffset;
						CalendarDayView target = this.dayView;
						target.gridOffset += this.dayView.rowHeight;
					} else {
						// Other entries carry a title in part 4; part 1 below 30 puts the block at
						// the top of the row, 30 or more only in its lower half.
						if (slot == 0) {
							// Part 3 then sets the height: a multi-hour event or a value outside 1
							// to 30 fills down to the row's bottom, otherwise the block stops
							// short of it.
							if (Integer.parseInt(this.dayView.eventParts[1]) < 30) {
								this.dayView.slotCount = Integer
										.parseInt(this.dayView.eventParts[3]);
								if (CalendarDayView.isMultiHourEvent(this.dayView,
										this.dayView.eventParts[0])
										|| (this.dayView.slotCount <= 0)
										|| (this.dayView.slotCount > 30)) {
									canvas
											.drawRect(
													this.dayView.columnWidth,
													2.0F
															+ (this.dayView.endY - this.dayView.endX),
													25.0F + this.dayView.gridOffset - 3.0F,
													this.dayView.endY,
													this.dayView.paint);
								} else {
									// Marks the block as shortened so its title is drawn higher;
									// the cut is 10 pixels with 8 rows and 15 with 10 rows.
									this.dayView.pendingRefresh = true;
									if (this.dayView.hourCount == 8) {
										canvas
												.drawRect(
														this.dayView.columnWidth,
														2.0F
																+ (this.dayView.endY - this.dayView.endX),
														25.0F + this.dayView.gridOffset - 3.0F,
														this.dayView.endY - 10.0F,
														this.dayView.paint);
										float rowBottom = this.dayView.endY;
									} else {
										canvas
												.drawRect(
														this.dayView.columnWidth,
														2.0F
																+ (this.dayView.endY - this.dayView.endX),
														25.0F + this.dayView.gridOffset - 3.0F,
														this.dayView.endY - 15.0F,
														this.dayView.paint);
										float rowBottom = this.dayView.endY;
									}

								}

								// The stored top is endY + 12, two pixels below the usual offset,
								// matching the 2-pixel inset of the drawn block.
								if (this.dayView.needsRedraw) {
									this.dayView.hourRanges[this.dayView.currentHour] = new StringBuilder(
											String.valueOf(Float.toString(this.dayView.columnWidth)))
											.append("&")
											.append(Float.toString(25.0F
													+ this.dayView.gridOffset
													- 3.0F))
											.append("&")
											.append(Float
													.toString(this.dayView.endY
															+ 10.0F + 2.0F))
											.append("&")
											.append(Float
													.toString(this.dayView.endY
															+ 10.0F
															+ this.dayView.endX))
											.append("&")
											.append(this.dayView.eventParts[0])
											.toString();
								}

							} else {
								// A part 1 of 30 or more starts the block at half the row height
								// plus 5 above the row's bottom.
								canvas
										.drawRect(
												this.dayView.columnWidth,
												this.dayView.endY
														- this.dayView.endX / 2.0F
														- 5.0F,
												25.0F + this.dayView.gridOffset - 3.0F,
												this.dayView.endY,
												this.dayView.paint);

								if (this.dayView.needsRedraw) {
									this.dayView.hourRanges[this.dayView.currentHour] = new StringBuilder(
											String.valueOf(Float.toString(this.dayView.columnWidth)))
											.append("&")
											.append(Float.toString(25.0F
													+ this.dayView.gridOffset
													- 3.0F))
											.append("&")
											.append(Float
													.toString(this.dayView.endY
															+ 10.0F
															+ this.dayView.endX
															/ 2.0F - 5.0F))
											.append("&")
											.append(Float
													.toString(this.dayView.endY
															+ 10.0F
															+ this.dayView.endX))
											.append("&")
											.append(this.dayView.eventParts[0])
											.toString();
								}
							}

							// As in the three-part branch, the gutter width is added only once,
							// after slot 0.
							CalendarDayView target = this.dayView;
							target.gridOffset += 25.0F;
						} else if (Integer.parseInt(this.dayView.eventParts[1]) < 30) {
							this.dayView.slotCount = Integer
									.parseInt(this.dayView.eventParts[3]);
							if (CalendarDayView.isMultiHourEvent(this.dayView,
									this.dayView.eventParts[0])
									|| (this.dayView.slotCount <= 0)
									|| (this.dayView.slotCount > 30)) {
								canvas
										.drawRect(
												this.dayView.columnWidth,
												2.0F
														+ (this.dayView.endY - this.dayView.endX),
												this.dayView.gridOffset - 3.0F,
												this.dayView.endY,
												this.dayView.paint);
							} else {
								this.dayView.pendingRefresh = true;
								if (this.dayView.hourCount == 8) {
									canvas
											.drawRect(
													this.dayView.columnWidth,
													2.0F
															+ (this.dayView.endY - this.dayView.endX),
													this.dayView.gridOffset - 3.0F,
													this.dayView.endY - 10.0F, this.dayView.paint);
								} else {
									canvas
											.drawRect(
													this.dayView.columnWidth,
													2.0F
															+ (this.dayView.endY - this.dayView.endX),
													this.dayView.gridOffset - 3.0F,
													this.dayView.endY - 15.0F, this.dayView.paint);
								}
							}
							if (this.dayView.needsRedraw) {
								String previous = this.dayView.hourRanges[this.dayView.currentHour];

								this.dayView.hourRanges[this.dayView.currentHour] = new StringBuilder(
										String.valueOf(previous))
										.append("~")
										.append(Float.toString(this.dayView.columnWidth))
										.append("&")
										.append(Float.toString(this.dayView.gridOffset
												- 3.0F))
										.append("&")
										.append(Float
												.toString(this.dayView.endY
														+ 10.0F + 2.0F))
										.append("&")
										.append(Float.toString(this.dayView.endY
												+ 10.0F + this.dayView.endX))
										.append("&")
										.append(this.dayView.eventParts[0])
										.toString();
							}

						} else {
							canvas.drawRect(this.dayView.columnWidth,
									this.dayView.endY - this.dayView.endX / 2.0F
											- 5.0F, this.dayView.gridOffset - 3.0F,
									this.dayView.endY, this.dayView.paint);

							if (this.dayView.needsRedraw) {
								String previous = this.dayView.hourRanges[this.dayView.currentHour];

								this.dayView.hourRanges[this.dayView.currentHour] = new StringBuilder(
										String.valueOf(previous))
										.append("~")
										.append(Float.toString(this.dayView.columnWidth))
										.append("&")
										.append(Float.toString(this.dayView.gridOffset
												- 3.0F))
										.append("&")
										.append(Float
												.toString(this.dayView.endY
														+ 10.0F
														+ this.dayView.endX / 2.0F
														- 5.0F))
										.append("&")
										.append(Float
												.toString(this.dayView.endY
														+ 10.0F
														+ this.dayView.endX))
										.append("&")
										.append(this.dayView.eventParts[0])
										.toString();
							}

						}

						// The title is drawn white at the larger text size, over the block just
						// painted.
						this.dayView.paint.setColor(-1);
						this.dayView.paint.setTextSize(3.0F + textSize);
						this.dayView.currentSlotValue = this.dayView.eventParts[4];

						// The slot title holds one character less than the all-day estimate, e.g.
						// slot width 100 and spacing 20 give 9, so a 12-character title becomes 7
						// characters plus "..".
						this.dayView.dragStartX = (2.0F * (this.dayView.rowHeight / this.dayView.dragStartY) - 1.0F);

						// Shorten titles that do not fit into their column
						if (this.dayView.dragStartX < this.dayView.currentSlotValue
								.length()) {
							// When fewer than 2 characters fit, a single character is kept, so the
							// end index never goes negative.
							if ((int) this.dayView.dragStartX < 2)
								this.dayView.currentSlotValue = this.dayView.currentSlotValue
										.substring(0, 1);
							else {
								this.dayView.currentSlotValue = this.dayView.currentSlotValue
										.substring(
												0,
												(int) this.dayView.dragStartX - 2);
							}
							CalendarDayView target = this.dayView;
							String text = target.currentSlotValue;
							target.currentSlotValue = (text + "..");
						}
						// Titles sit 5 pixels above the row bottom for lower-half blocks, 15 or 20
						// above it for shortened blocks, and 10 above it otherwise.
						if (Integer.parseInt(this.dayView.eventParts[1]) >= 30) {
							canvas
									.drawText(
											this.dayView.currentSlotValue,
											5.0F + this.dayView.columnWidth,
											this.dayView.endY - 5.0F,
											this.dayView.paint);
						} else if (this.dayView.pendingRefresh) {
							if (this.dayView.hourCount == 8) {
								canvas
										.drawText(
												this.dayView.currentSlotValue,
												5.0F + this.dayView.columnWidth,
												this.dayView.endY - 15.0F,
												this.dayView.paint);
							} else {
								canvas
										.drawText(
												this.dayView.currentSlotValue,
												5.0F + this.dayView.columnWidth,
												this.dayView.endY - 20.0F,
												this.dayView.paint);
							}
						} else {
							canvas.drawText(this.dayView.currentSlotValue,
									5.0F + this.dayView.columnWidth,
									this.dayView.endY - 10.0F, this.dayView.paint);
						}
						this.dayView.columnWidth = this.dayView.gridOffset;
						CalendarDayView target = this.dayView;
						target.gridOffset += this.dayView.rowHeight;
					}
				}
			}

			CalendarDayView target = this.dayView;
			// Moves endY down one row, so the next pass draws directly below.
			target.endY += this.dayView.endX;
		}
		// After all rows, a real selection (not null, empty or the text "null") is applied and
		// refreshed on the view.
		if ((this.dayView.selectedServerId != null)
				&& (!this.dayView.selectedServerId.equals(""))
				&& (!this.dayView.selectedServerId.equals("null"))) {
			CalendarDayView.selectEvent(this.dayView,
					this.dayView.selectedServerId);
			CalendarDayView.updateSelection(this.dayView);
		}
		SyncSchedules.releaseCipher();
	}
}
