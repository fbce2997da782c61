/*
 * Wraps an adapter and merges placed items into its positions. Every query first asks the
 * PlacedAdapterSource methods, left to subclasses, whether an adjusted position is placed, then
 * either serves the placed item or maps the position back to the wrapped adapter.
 * registerObservers must be called to keep the source's original count in step with the wrapped
 * adapter and to turn placed-data changes into this adapter's own notifications.
 */
package com.privito.sdk.banner;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.privito.sdk.utils.PrivitoLogger;

public abstract class PlacedAdapter extends BaseAdapter implements PlacedAdapterSource {

    @NonNull
    private final Adapter adapter;

    @Nullable
    private View placeholderView;


    @UiThread
    public PlacedAdapter(@NonNull final BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @NonNull
    @VisibleForTesting
    static View createPlaceholderView(@NonNull final Context context) {
        final View view = new View(context);
        view.setBackgroundResource(android.R.color.transparent);
        return view;
    }

    @CallSuper
    protected void registerObservers() {
        // subscribe to original adapter data change
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The count is pushed into the source before notifying, so getCount and position
                // mapping already reflect the new data when the list re-queries.
                setOriginalCount(adapter.getCount());
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                // Invalidation treats the wrapped adapter as empty.
                setOriginalCount(0);
                notifyDataSetInvalidated();
            }
        });

        // Seeds the count once at registration, since the observer only fires on later changes.
        setOriginalCount(adapter.getCount());

        // subscribe to data change event
        registerPlacedDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return getAdjustedCount();
    }

    @Override
    public boolean isEmpty() {
        // Emptiness follows the wrapped adapter only, so placed items alone do not make this
        // adapter non-empty.
        return adapter.isEmpty();
    }

    @Nullable
    @Override
    public Object getItem(final int position) {
        if (isPlacedPosition(position)) {
            return getPlacedItem(position);
        } else {
            return adapter.getItem(getOriginalPosition(position));
        }
    }

    @Override
    public long getItemId(final int position) {
        if (isPlacedPosition(position)) {
            return getPlacedItemId(position);
        } else {
            return adapter.getItemId(getOriginalPosition(position));
        }
    }

    @Nullable
    @UiThread
    @Override
    public View getView(final int position, @Nullable final View convertView,
                        @NonNull final ViewGroup parent) {
        View view;
        // A recycled view is routed by origin: when isViewInstantiated accepts it, only
        // getPlacedView is offered it; otherwise getPlacedView gets null and the wrapped adapter
        // gets the view.
        boolean viewInstantiated = isViewInstantiated(convertView);

        view = getPlacedView(position, viewInstantiated ? convertView : null, parent);
        if (view == null) {
            view = getOriginalView(position, viewInstantiated ? null : convertView, parent);
        }
        if (view != null) {
            // onBindView runs for placed and original views alike, but never for the placeholder.
            onBindView(view, position);
        } else {
            view = getPlaceholder(parent.getContext());
        }

        return view;
    }

    @Override
    public int getItemViewType(final int position) {
        if (isPlacedPosition(position)) {
            // Placed types are shifted by the wrapped adapter's type count minus one: with 2
            // wrapped types, placed type 1 becomes 2.
            return getPlacedItemViewType(position) + adapter.getViewTypeCount() - 1;
        } else {
            return adapter.getItemViewType(getOriginalPosition(position));
        }
    }

    @Override
    public int getViewTypeCount() {
        return getPlacedViewTypeCount() + adapter.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // A wrapped adapter that is not a ListAdapter yields false here and disabled original
        // items in isEnabled, while placed positions are always enabled.
        return adapter instanceof ListAdapter && ((ListAdapter) adapter).areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(final int position) {
        if (isPlacedPosition(position)) {
            return true;
        } else {
            return adapter instanceof ListAdapter &&
                    ((ListAdapter) adapter).isEnabled(getOriginalPosition(position));
        }
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    /**
     * @return View of original item on required position
     */
    @Nullable
    @UiThread
    @VisibleForTesting
    View getOriginalView(final int position, @Nullable final View convertView,
                         @NonNull final ViewGroup parent) {
        final int originalPosition = getOriginalPosition(position);
        final int count = adapter.getCount();
        // Guards against a stale original count: when the mapped position is past the wrapped
        // adapter's current size, an error is logged and null makes getView use the placeholder.
        if (originalPosition >= count) {
            PrivitoLogger.error("Adapter content has unsynchronized updates: unable to clarify " +
                    "original view to return for position = " + originalPosition +
                    ", with total adapter content size = " + count);
            return null;
        }
        return adapter.getView(originalPosition, convertView, parent);
    }

    /**
     * Provide some view for case, when {@link #getView} can't find any view
     */
    @NonNull
    @UiThread
    @VisibleForTesting
    View getPlaceholder(@NonNull final Context context) {
        // Created once with the first caller's context and reused for every later empty slot.
        if (placeholderView == null) {
            placeholderView = createPlaceholderView(context);
        }
        return placeholderView;
    }
}
