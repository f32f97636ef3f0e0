package com.galmeren.gapp.ui.activity;

import android.view.View;
import android.widget.AdapterView;

/*
* Listener for the Menu
*/
final class ItemClickListener implements AdapterView.OnItemClickListener {

    final MenuGrid grid;

    ItemClickListener(MenuGrid grid) {
        this.grid = grid;
    }

    /*
    * To launch separate activities depending on category option chosen
    */
    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // The item position is passed straight to the grid, which picks the option.
        MenuGrid.openMenuItem(grid, position);
    }

}
