/*
 * Plain holder for one settings row: its title, key, id, and the sub-item strings it may expand
 * to.
 */
package com.galmeren.gapp.ui.activity.account;

import java.util.ArrayList;

final class SettingsGroup {
	public String title;
	public String key;
	public ArrayList subItems;
	public boolean hasSubItems = false; 
	public int id;
}
