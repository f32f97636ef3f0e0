/*
 * Plain holder for one task-list group: its child items, a display title, a name, and whether
 * loading has finished.
 */
package com.galmeren.gapp.ui.activity.tasks;

import java.util.ArrayList;

final class TaskFolderGroup {
    public ArrayList children;
    public boolean fullyLoaded = false;
    public String name;
    public String title;
}
