/*
 * Activity that shows two time pickers preset from the STIME and ETIME intent extras and wires a
 * save and a cancel button to separate listeners. When destroyed, it clears the static
 * SyncSchedules.isLocked flag unless it was already finishing at its last pause.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TimePicker;

import com.galmeren.gapp.ui.activity.R;

public class SyncDuration extends Activity {

    private boolean pausedFinishing;
    int startHour,endHour,startMinute,endMinute;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_duration);
        TimePicker s=((TimePicker)findViewById(R.id.szDuSTimepick));
        TimePicker e=((TimePicker)findViewById(R.id.szDuETimepick));
        
        int stime = 0;
        int etime = 0;
        String text1 = null;
        String text = "";
        text1 = "stime 131..."+stime;
        text1 = "etime.3213.."+etime;
        Bundle extras = getIntent().getExtras();
        // Expects the intent to carry extras; a missing key makes getInt return 0, which presets
        // hour 0.
        stime=extras.getInt("STIME");
        etime=extras.getInt("ETIME");
        text = "stime..."+stime;
        text = "etime..."+etime;
        // Only the hours are preset; the minutes keep each picker's own starting value.
        s.setCurrentHour(stime);
        e.setCurrentHour(etime);
        Button btnSet=(Button)findViewById(R.id.btnSzDusSet);
        btnSet.setOnClickListener(new SyncDurationSaveListener(this,s,e));
        Button btnCancel=(Button)findViewById(R.id.btnSzDuCancel);
        btnCancel.setOnClickListener(new SyncDurationCancelListener(this));
    }

    @Override
    protected void onDestroy() {
        // pausedFinishing is captured in onPause, so a screen closed through finish() keeps the
        // lock set. A screen destroyed without finishing clears it.
        if (!pausedFinishing) {
            com.galmeren.eas.prefs.SyncSchedules.isLocked=false;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        pausedFinishing = isFinishing();
        super.onPause();
    }
    
}
