package com.galmeren.gapp.ui.activity.account;

import android.widget.BaseAdapter;

/**
 * Adapter of SyncOptionView rows, the type FullSync's key handler casts the list adapter to.
 */
abstract class SyncOptionAdapter extends BaseAdapter {
}
