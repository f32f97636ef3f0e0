/*
 * Builds one row of the task list in code. The row holds a left panel with a task icon (a
 * recurring-task icon when the task has a recurrence type) and an optional priority icon, a
 * one-line title, and the due date on the right. The title is cut to a length derived from the
 * screen width and the icons shown, and its color reflects the task's status, completion and
 * whether it is overdue. The due-date text copies the title color.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeren.eas.tasks.TaskItem;
import com.galmeren.gapp.ui.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TaskListView extends RelativeLayout {

	String subject;

	String dueDate;

	Calendar calendar;

	SimpleDateFormat dateFormat;

	private final int baseLength = 10;

	/**
	 * Starting title limit; the constructor resets it from the screen width and then lowers it for
	 * each icon.
	 */
	private int maxTitleLength = 10;

	String today;

	public TaskListView(Context context, TaskItem task, int id) {
		super(context);

		// Only widths of exactly 320, 480 and 800 change the limit; any other width keeps 10.
		if (TaskExpList.screenWidth == 320) {
			maxTitleLength = 10;
		}
		else if (TaskExpList.screenWidth == 480) {
			maxTitleLength = 20;
		}
		else if (TaskExpList.screenWidth == 800) {
			maxTitleLength = 50;
		}

		subject = "";
		dueDate = "";

		if (task.getSubject() != null) {
			subject = task.getSubject();
		}

		if (task.getDueDate() != null) {
			dueDate = task.getDueDate();
		}

		// The stored due date is read as a yyyy-MM-dd prefix (characters 0-4, 5-7 and 8-10) and
		// shown as MM-dd-yyyy; the month is lowered by one because Calendar months start at zero.
		if (dueDate.length() > 0) {
			calendar = Calendar.getInstance();

			calendar.set(Calendar.YEAR, Integer.parseInt(dueDate.substring(0, 4)));
			calendar.set(Calendar.MONTH, Integer.parseInt(dueDate.substring(5, 7)) - 1);
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dueDate.substring(8, 10)));

			dateFormat = new SimpleDateFormat("MM-dd-yyyy");
			dueDate = dateFormat.format(calendar.getTime());
		}

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.HORIZONTAL);
		panel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		ImageView cImg = new ImageView(context);

		// A null or empty recurrence type counts as not recurring.
		if (task.getRecurType() != null && !task.getRecurType().equals("")) {
			cImg.setImageResource(R.drawable.icon_task_recur);
		}
		else {
			cImg.setImageResource(R.drawable.icon_task);
		}

		panel.addView(cImg);

		// One character is taken off for the task icon, and four more below for a priority icon.
		// For example, at width 480 with priority 2 the limit is 20 - 1 - 4 = 15, so a
		// 30-character subject shows its first 15 characters plus "...".
		maxTitleLength--;

		// Priority 2 gets the high-priority icon and priority 0 the low one; any other value shows
		// no icon and keeps the longer title.
		if (task.getPriority() == 2) {
			ImageView priority = new ImageView(context);
			priority.setImageResource(R.drawable.highpriority);
			panel.addView(priority);
			maxTitleLength = maxTitleLength - 4;
		}
		else if (task.getPriority() == 0) {
			ImageView priority = new ImageView(context);
			priority.setImageResource(R.drawable.lowpriority);
			panel.addView(priority);
			maxTitleLength = maxTitleLength - 4;
		}

		// The offset 50000 gives the panel an id apart from the row's own id, and the title below
		// is placed to the right of it through that same id.
		panel.setId((50000) + id);
		LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftParams.addRule(ALIGN_PARENT_BOTTOM);
		leftParams.addRule(ALIGN_PARENT_LEFT);
		leftParams.topMargin = 4;
		leftParams.leftMargin = 10;
		// Only this later value applies, so the panel's left margin is 20.
		leftParams.leftMargin = 20;

		addView(panel, leftParams);

		TextView titleView = new TextView(context);

		// The "..." is added after cutting, so a shortened title is three characters longer than
		// the limit.
		if (subject.length() > maxTitleLength) {
			subject = subject.substring(0, maxTitleLength);
			subject = subject + "...";
		}

		titleView.setText(subject);

		titleView.setTextSize(17);
		titleView.setLines(1);

		// Colors are chosen in order: a non-zero task status wins, then completion, then the
		// overdue check; only the last branch can give red.
		if (task.getTaskStatus() != 0) {
			titleView.setTextColor(-16711936);
		}
		else if (task.getComplete() == 1) {
			titleView.setTextColor(-7829368);
		}
		else {
			String timeVal = task.getDueDate();
			boolean overDue = false;

			if (timeVal != null) {
				calendar = Calendar.getInstance();
				dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				today = dateFormat.format(calendar.getTime());

				// Both sides are zero-padded yyyy-MM-dd text, so comparing them as strings orders
				// them by date. A task due today compares equal and is not overdue; only earlier
				// dates are.
				if (timeVal.length() > 0 && today.compareTo(timeVal.substring(0, 10)) > 0) {
					overDue = true;
				}
			}

			if (overDue) {
				titleView.setTextColor(Color.RED);
			}
			else {
				titleView.setTextColor(-1);
			}
		}

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.leftMargin = 10;
		titleParams.topMargin = 5;
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleParams.addRule(RelativeLayout.RIGHT_OF, (50000 + id));

		TextView timeText = new TextView(context);
		timeText.setText(dueDate);
		timeText.setTextSize(17);
		timeText.setLines(1);
		// Copying the title's color list keeps the date the same color as the title.
		timeText.setTextColor(titleView.getTextColors());

		RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		timeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		timeParams.rightMargin = 10;
		timeParams.topMargin = 7;

		addView(titleView, titleParams);
		addView(timeText, timeParams);
		setId(id);

		setGravity(Gravity.CENTER);
	}
}
