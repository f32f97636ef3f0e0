/*
 * Shows a start and an end weekday. Each label keeps its current index into weekDays as a string
 * tag, starting at Mon (0) and Sat (5). The step, set and cancel buttons get listener objects that
 * receive this activity and the labels. onPause records whether the activity was finishing, and
 * onDestroy clears SyncSchedules.isLocked only when it was not.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.R;

public class General extends Activity {
	/**
	 * Indexes 0 to 6 run Mon to Sun and match the string tags set on the labels.
	 */
	final String[] weekDays ={ "Mon", "Tue", "Wed", "Thu",
			"Fri", "Sat", "Sun"	};
	String startDay = null, endDay = null;
	private boolean finishing;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.general);
        TextView tvStartWeek = (TextView) findViewById(R.id.tvStartWeek);
        TextView tvEndtWeek = (TextView) findViewById(R.id.tvEndtWeek);
        tvStartWeek.setTag("0");
        tvStartWeek.setText(weekDays[0]);
        // The end label starts at index 5, which is "Sat".
        tvEndtWeek.setTag("5");
        tvEndtWeek.setText(weekDays[5]);
        Button btnNextStartDay  = (Button) findViewById(R.id.btnStartDayIncrement);
        btnNextStartDay.setOnClickListener(new NextGeneralValueListener(this, tvStartWeek));
        Button btnPreviousStartDay  = (Button) findViewById(R.id.btnStartDayDecrement);
        btnPreviousStartDay.setOnClickListener(new PreviousGeneralValueListener(this, tvStartWeek));
        Button btnNextEndDay  = (Button) findViewById(R.id.btnEndDayIncrement);
        btnNextEndDay.setOnClickListener(new NextGeneralValueTwinListener(this, tvEndtWeek));
        Button btnPreviousEndDay  = (Button) findViewById(R.id.btnEndDayDecrement);
        btnPreviousEndDay.setOnClickListener(new PreviousGeneralValueTwinListener(this, tvEndtWeek));
        Button btSetConfig = (Button) findViewById(R.id.btnSetGeneral);
        btSetConfig.setOnClickListener(new SaveGeneralListener(this, tvStartWeek, tvEndtWeek));
        Button btCancel = (Button) findViewById(R.id.btnCancelGeneral);
        btCancel.setOnClickListener(new CancelGeneralListener(this));
    }

    @Override
	protected void onDestroy() {
    	if (!finishing)
    		SyncSchedules.isLocked = false;
		
		super.onDestroy();
	}
    
    @Override
	protected void onPause() {
		// Read before super.onPause so onDestroy can tell a finishing exit from the system
		// destroying the activity.
		finishing = isFinishing();
		super.onPause();
	}
}
