/*
 * Expandable-list adapter for the task screen, with one group per entry of the tasks_folder_list
 * string array. Each group holds TaskItem children that are drawn as TaskListView rows. A group
 * that is empty, or not fully loaded, reports one extra child, which is drawn as a loading footer
 * or a no-tasks row. getGroup clamps every position into range, and the other methods reach groups
 * only through it. After construction the adapter only reads children and fullyLoaded.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeren.eas.tasks.TaskItem;
import com.galmeren.gapp.ui.activity.R;

import java.util.ArrayList;

final class TaskExpListAdapter extends BaseExpandableListAdapter {
    /**
     * Groups are kept in string-array order, and the list size is the group count.
     */
    ArrayList groups = new ArrayList();
    final TaskExpList activity;

    TaskExpListAdapter(TaskExpList activity) {
        this.activity = activity;
        String[] str = activity.getResources().getStringArray(R.array.tasks_folder_list);
        int i = 0;
        while(i < str.length) {

            TaskFolderGroup folderGroup = new TaskFolderGroup();
            folderGroup.title = str[i];
            // title and name both start as the array entry. getGroupView shows the title and tags
            // the row with it.
            folderGroup.name = str[i];

            folderGroup.children = new ArrayList();

            groups.add(folderGroup);

            i++;
        }
    }

    public final Object getChild(int groupPosition, int childPosition) {
        return ((TaskFolderGroup)getGroup(groupPosition)).children.get(childPosition);
    }

    public final long getChildId(int groupPosition, int childPosition) {
        TaskFolderGroup folderGroup = (TaskFolderGroup)getGroup(groupPosition);
    long j = childPosition;
        // The extra footer row gets id -1. For example, with 3 children, positions 0 to 2 keep
        // their index as id and position 3 gets -1.
        if (j >= folderGroup.children.size()) j = -1L;
        return j;
    }

    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TaskFolderGroup folderGroup = null;
        View view = null;
        TextView textView;
    	ProgressBar progressBar;
            try
            {
                folderGroup = (TaskFolderGroup)getGroup(groupPosition);
                // An empty group's single row is its footer: the no-tasks row once the group is
                // loaded, otherwise the loading row.
                if ((folderGroup.children.size() == 0) && (isLastChild))
            {
                if (folderGroup.fullyLoaded)
                {
                view = activity.inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
                    textView = (TextView)view.findViewById(android.R.id.text1);
                    textView.setText(R.string.no_tasks);
                    textView.setTextSize(15.0F);
                    view.setFocusable(false);
                    view.setFocusableInTouchMode(false);
                }
                else
                {
                    // Reuse the loading footer when it is handed back
                    if ((convertView != null) && (convertView.getId() == R.layout.folder_message_list_child_footer))
                    {
                    view = convertView;
                    }
                    else
                    {
                    view = activity.inflater.inflate(R.layout.folder_message_list_child_footer, parent, false);
                        // The layout id is stored as the view id, so a later call can recognise
                        // this view as a reusable footer.
                        view.setId(R.layout.folder_message_list_child_footer);
                    }
                progressBar = (ProgressBar)view.findViewById(R.id.progress);
                    ((TextView)view.findViewById(R.id.main_text)).setText(R.string.status_loading_more);
                    progressBar.setVisibility(View.VISIBLE);
                    view.setFocusable(false);
                    view.setFocusableInTouchMode(false);
                }
            }
            else
            {
                // Reached for the extra row past the last child of a non-empty group, which
                // getChildrenCount reports only while the group is not fully loaded. This branch
                // always inflates a new footer.
                if (childPosition >= folderGroup.children.size())
                {
                view = activity.inflater.inflate(R.layout.folder_message_list_child_footer, parent, false);
                    view.setId(R.layout.folder_message_list_child_footer);
    
                progressBar = (ProgressBar)view.findViewById(R.id.progress);
                    ((TextView)view.findViewById(R.id.main_text)).setText(R.string.status_loading_more);
                    progressBar.setVisibility(View.VISIBLE);
                    view.setFocusable(false);
                    view.setFocusableInTouchMode(false);
                }
                else
                {
                TaskItem task = (TaskItem)folderGroup.children.get(childPosition);
                
                // Child rows are built new on each call, and convertView is not reused for them.
                view = new TaskListView(activity.context, task, childPosition);
    
                }
            }
        }
        catch (OutOfMemoryError outOfMemoryError)
        {
            // Both an out-of-memory error and any other exception are swallowed, and the method
            // returns null instead of a view.
            view = null;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            view = null;
        }
        return view;
    }

    public final int getChildrenCount(int groupPosition) {
        TaskFolderGroup folderGroup = (TaskFolderGroup)getGroup(groupPosition);
        int j;
        // One extra row for the loading or empty footer
        if ((folderGroup.fullyLoaded) && (folderGroup.children.size() > 0))
        {
            // A fully loaded group with children reports exactly its children. Otherwise one more
            // is reported: 0 children gives 1 row, and 4 children still loading gives 5.
            j = folderGroup.children.size();
        }
        else
        {
            j = 1 + folderGroup.children.size();
        }
        return j;
    }

    public final Object getGroup(int groupPosition) {
        // Positions are clamped: 7 with 5 groups becomes 4, and -2 becomes 0. With no groups,
        // get(0) throws.
        if (groupPosition >= groups.size()) groupPosition = groups.size() - 1;
        if (groupPosition < 0) groupPosition = 0;
        return groups.get(groupPosition);
    }

    public final int getGroupCount() {
        return groups.size();
    }

    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TaskFolderGroup folderGroup = (TaskFolderGroup)getGroup(groupPosition);
        // A new header row is inflated on every call, and convertView is ignored.
        View view = activity.inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
    String title = folderGroup.title;

    TextView textView = (TextView)view.findViewById(android.R.id.text1);
        textView.setText(title);
        view.setTag(folderGroup.title);
    // The header's view id is its group position, matching getGroupId.
    view.setId(groupPosition);
        return view;
    }

    public final boolean hasStableIds() {
        // Ids are group positions and child indexes, so they stay stable only while the group
        // order and child order do.
        return true;
    }

    public final boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Every row counted by getChildrenCount, footer rows included, is reported as selectable.
        return childPosition < getChildrenCount(groupPosition);
    }
}
