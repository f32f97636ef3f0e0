/*
 * Expandable-list adapter for the mail folder screen, with one group per entry of the local folder
 * string array and mail items as children. A group that is not fully loaded reports one extra
 * child, which getChildView draws as a "loading more" footer. A fully loaded empty group shows a
 * single "no mail" row. Group headers append counts: the first from PingService's account array
 * and pending count, the next four from EmailUtil folder counts, each written into the activity's
 * inboxCount. Every lookup goes through getGroup, which clamps positions into range.
 */
package com.galmeren.gapp.ui.activity.email;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeren.eas.service.PingService;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.gapp.ui.activity.R;

import java.util.ArrayList;

final class FolderListAdapter extends BaseExpandableListAdapter {
    final EmailExpList list;
    ArrayList groups;

    FolderListAdapter(EmailExpList list) {
        super();
        this.groups = new ArrayList();
        this.list = list;
        // Title and key come from the same string, so group order follows the resource array;
        // getGroupView maps positions 0 to 4 to specific folders.
        String[] folderNames = list.getResources().getStringArray(R.array.local_folder_list);
        int i;
        for (i = 0; i < folderNames.length; ++i) {
            FolderGroup group = new FolderGroup();
            group.title = folderNames[i];
            group.key = folderNames[i];
            group.children = new ArrayList();
            this.groups.add(group);
        }
    }

    public final Object getChild(int groupPosition, int childPosition) {
        // childPosition is not range-checked here, so callers must stay below the real child
        // count; the footer slot has no backing item.
        Object child = ((FolderGroup)this.getGroup(groupPosition)).children.get(childPosition);
        return child;
    }

    public final long getChildId(int groupPosition, int childPosition) {
        long childCount = (long)((FolderGroup) this.getGroup(groupPosition)).children.size();
        // Positions at or past the real child count, such as the footer slot, get id -1.
        if(childPosition < childCount) {
         return (long)childPosition;
        }
        return -1;
     }

    public final View getChildView(int groupPosition, int childPosition, 
    boolean isLastChild, View convertView, ViewGroup parent) {
      View curView = null;
      try {
         FolderGroup folder = (FolderGroup)this.getGroup(groupPosition);
         int childCount = folder.children.size();
         // In an empty group the only row is also the last, so this branch chooses between the
         // no-mail row and the loading footer.
         if(childCount == 0 && isLastChild) {
            if(folder.fullyLoaded) {
               // Fully loaded and empty: a plain row that cannot be clicked or focused.
               curView = this.list.mInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
               TextView tv = (TextView)curView.findViewById(android.R.id.text1);
               tv.setText(R.string.no_mail);
               tv.setTextSize(15);
               // Theme 0 forces black text; other themes keep the layout's own colour.
               if (EmailExpList.emailTheme == 0) {
                  tv.setTextColor(Color.BLACK);
               }

               curView.setClickable(false);
               curView.setFocusable(false);
               curView.setFocusableInTouchMode(false);
            } else {
               // The footer's id is set to its layout resource id, which lets a recycled footer be
               // recognized and reused.
               if (convertView != null && convertView.getId() == R.layout.folder_message_list_child_footer) {
                  curView = convertView;
               } else {
                  curView = this.list.mInflater.inflate(R.layout.folder_message_list_child_footer, parent, false);
                  curView.setId(R.layout.folder_message_list_child_footer);
               }

               ProgressBar loadingProgress = (ProgressBar)curView.findViewById(R.id.progress);
               loadingProgress.setVisibility(View.VISIBLE);
               TextView loadLabel = (TextView)curView.findViewById(R.id.main_text);
               loadLabel.setText(R.string.status_loading_more);
               curView.setFocusable(false);
               curView.setFocusableInTouchMode(false);
            }
         } else if (childCount == 0 || childPosition >= childCount) {
            curView = this.list.mInflater.inflate(R.layout.folder_message_list_child_footer, parent, false);
            curView.setId(R.layout.folder_message_list_child_footer);
            ProgressBar prB = (ProgressBar)curView.findViewById(R.id.progress);
            TextView mainL = (TextView)curView.findViewById(R.id.main_text);
            mainL.setText(R.string.status_loading_more);
            prB.setVisibility(View.VISIBLE);
            curView.setFocusable(false);
            curView.setFocusableInTouchMode(false);
         } else {
            TaskData mail = (TaskData)folder.children.get(childPosition);
            // A real mail row: a new MailHeaderView is built on every call and convertView is not
            // reused.
            curView = new MailHeaderView(this.list.mContext, mail, childPosition);
         }
      } catch (OutOfMemoryError oome) {
         oome.printStackTrace();
         curView = this.list.mInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
         TextView tv = (TextView)curView.findViewById(android.R.id.text1);
         tv.setText(R.string.no_mail);
         tv.setTextSize(15.0F);
         if(EmailExpList.emailTheme == 0) {
            tv.setTextColor(Color.BLACK);
         }

         curView.setClickable(false);
         curView.setFocusable(false);
         curView.setFocusableInTouchMode(false);
      } catch (Exception ex) {
         ex.printStackTrace();
         curView = this.list.mInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
         TextView tv = (TextView)curView.findViewById(android.R.id.text1);
         tv.setText(R.string.no_mail);
         if(EmailExpList.emailTheme == 0) {
            tv.setTextColor(Color.BLACK);
         }

         tv.setTextSize(15.0F);
         curView.setFocusable(false);
         curView.setFocusableInTouchMode(false);
         curView.setClickable(false);
      }

      return curView;
    }

    public final int getChildrenCount(int groupPosition) {
        FolderGroup group = (FolderGroup)this.getGroup(groupPosition);
        // Example: 3 children not fully loaded gives 4 with the footer; fully loaded gives 3;
        // fully loaded and empty gives 1 for the no-mail row.
        int count = 1;
        if(group.fullyLoaded) {
         if(group.children.size() > 0) {
            count = group.children.size();
         } else {
            count = group.children.size() + 1;
         }
        }else {
         count = group.children.size() + 1;
        }

        return count;
    }

    public final Object getGroup(int groupPosition) {
        // Too high a position maps to the last group and a negative one to 0; with no groups at
        // all this still reaches get(0), which throws.
        if(groupPosition >= this.groups.size()) {
         groupPosition = this.groups.size() - 1;
        }

        if(groupPosition < 0) {
         groupPosition = 0;
        }

        return this.groups.get(groupPosition);
    }

    public final int getGroupCount() {
        return this.groups.size();
    }

    public final long getGroupId(int groupPosition) {
        return (long)groupPosition;
    }

    public final View getGroupView(int groupPosition, boolean isExpanded, 
    View convertView, ViewGroup parent) {
      FolderGroup folder = (FolderGroup)this.getGroup(groupPosition);
      View view = this.list.mInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
      String labelText = folder.title;
      // Each header label may gain a count suffix; the activity's inboxCount is overwritten by
      // whichever header was drawn last.
      switch(groupPosition) {
        case 0:
         if(PingService.accounts != null) {
            this.list.inboxCount = PingService.accounts.length;
         } else {
            this.list.inboxCount = 0;
         }

         // Example: pending count 2 and 10 accounts entries gives "<title> (2/10)", no pending
         // gives "<title> (10)", and no entries leaves the title bare.
         int newCount = PingService.pendingCount;
         if(this.list.inboxCount > 0) {
            if(newCount > 0) {
               labelText = labelText + " (" + newCount + "/" + this.list.inboxCount + ")";
            } else {
               labelText = labelText + " (" + this.list.inboxCount + ")";
            }
         }
         break;
        case 1:
         // Counts rows of the drafts table in DB_EAS_LOCAL_EMAIL; the outbox, deleted and archive
         // cases do the same for their tables.
         this.list.inboxCount = EmailUtil.countInFolder(this.list.mContext, "DB_EAS_LOCAL_EMAIL", "tab_personal_drafts");
         if(this.list.inboxCount > 0) {
            labelText = labelText + " (" + this.list.inboxCount + ")";
         }
         break;
        case 2:
         this.list.inboxCount = EmailUtil.countInFolder(this.list.mContext, "DB_EAS_LOCAL_EMAIL", "tab_personal_outbox");
         if(this.list.inboxCount > 0) {
            labelText = labelText + " (" + this.list.inboxCount + ")";
         }
         break;
        case 3:
         this.list.inboxCount = EmailUtil.countInFolder(this.list.mContext, "DB_EAS_LOCAL_EMAIL", "tab_personal_deleted");
         if(this.list.inboxCount > 0) {
            labelText = labelText + " (" + this.list.inboxCount + ")";
         }
         break;
        case 4:
         this.list.inboxCount = EmailUtil.countInFolder(this.list.mContext, "DB_EAS_LOCAL_EMAIL", "tab_personal_archive");
         if(this.list.inboxCount > 0) {
            labelText = labelText + " (" + this.list.inboxCount + ")";
         }
          break;
      }

      ((TextView)view.findViewById(android.R.id.text1)).setText(labelText);
      ((TextView)view.findViewById(android.R.id.text1)).setTypeface(((TextView)view.findViewById(android.R.id.text1)).getTypeface(), 1);
      // Every theme other than 1 forces black text, unlike the child rows, which test for theme 0
      // only.
      if(EmailExpList.emailTheme != 1) {
         ((TextView)view.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
      }

      // The tag carries the folder title, and the id is the position plus 10000, e.g. group 2 gets
      // id 10002.
      view.setTag(folder.title);
      view.setId(groupPosition + 10000);
      return view;
    }

    public final boolean hasStableIds() {
        // Ids are positions, so they stay stable only while groups and children keep their order.
        return true;
    }

    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every reported child slot counts as selectable, the loading footer included; the footer
        // and no-mail views are made unfocusable instead.
        boolean selectable = childPosition < this.getChildrenCount(groupPosition) ? true : false;
        return selectable;
    }

    public final void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    public final void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }
}
