/*
 * Holds one folder group's title, key, mail children and fully-loaded flag.
 */
package com.galmeren.gapp.ui.activity.email;

import java.util.ArrayList;

final class FolderGroup {
    public ArrayList children;
    public boolean fullyLoaded = false;
    public String key;
    public String title;

    FolderGroup() {
        super();
    }
}
