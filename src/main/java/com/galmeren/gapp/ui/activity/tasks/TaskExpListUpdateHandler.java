/*
 * On message 0, refreshes the static adapter and scrolls the static taskList. With no pending
 * selection it scrolls to the header of selectedGroup; otherwise it selects pendingSelection and
 * resets that value to -1.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.os.Handler;
import android.os.Message;
import android.widget.ExpandableListView;

final class TaskExpListUpdateHandler extends Handler {
    final TaskExpList activity;
    
    TaskExpListUpdateHandler(TaskExpList activity)
    {
        this.activity = activity;
    }
    
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 0:
            if (TaskExpList.adapter != null)
                TaskExpList.adapter.notifyDataSetChanged();
            // getFlatListPosition turns the packed group position into the flat row index that
            // setSelectionFromTop expects.
            int i = TaskExpList.taskList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(TaskExpList.selectedGroup));
            if (activity.pendingSelection == -1L)
            {
                TaskExpList.taskList.setSelectionFromTop(i, 0);
            }
            else
            {
                TaskExpList.taskList.setSelection((int)activity.pendingSelection);
                TaskExpList.taskList.requestFocus();
                // -1 marks that no selection is pending, so the next update falls back to the
                // group header.
                activity.pendingSelection = -1L;
             }
        }
    }
}
