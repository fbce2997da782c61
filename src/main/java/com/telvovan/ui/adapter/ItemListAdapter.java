/*
 * Base for list adapters that show one row layout per item. getView inflates a row only when no
 * recycled row is offered, then calls the subclass's showItem to fill it. Count and item lookups
 * read the list given at construction.
 */
package com.telvovan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Items shown in rows of one layout; a subclass fills a row from its item.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {

    protected final Context context;
    /**
     * The list is held, not copied, so changes its owner makes show up after notifyDataSetChanged.
     */
    protected final List<? extends T> items;
    private final int rowLayout;

    protected ItemListAdapter(Context context, List<? extends T> items, int rowLayout) {
        this.context = context;
        this.items = items;
        this.rowLayout = rowLayout;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows its previous item, so showItem must set every view it
        // touches.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        }
        showItem(convertView, getItem(position));
        return convertView;
    }

    protected abstract void showItem(View row, T item);
}
