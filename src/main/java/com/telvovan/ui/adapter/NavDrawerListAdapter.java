/*
 * Fills drawer menu rows with each item's icon resource and title, through the shared row adapter
 * base and the drawer row layout.
 */
package com.telvovan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovan.ui.R;
import com.telvovan.ui.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * Drawer menu rows: icon and title.
 */
public class NavDrawerListAdapter extends ItemListAdapter<NavDrawerItem> {

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        super(context, navDrawerItems, R.layout.drawer_list_item);
    }

    /**
     * Both views are set on every call because a row may be recycled from another item.
     */
    @Override
    protected void showItem(View row, NavDrawerItem item) {
        ((ImageView) row.findViewById(R.id.icon)).setImageResource(item.getIcon());
        ((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
    }
}
