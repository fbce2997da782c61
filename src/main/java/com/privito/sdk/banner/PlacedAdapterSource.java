/*
 * Contract a placed adapter delegates to: it maps adjusted positions to either placed items or
 * original positions, supplies placed item data, views and view types, accepts the wrapped
 * adapter's item count, and reports placed-data changes to a registered observer.
 */
package com.privito.sdk.banner;

import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

public interface PlacedAdapterSource {

    void registerPlacedDataSetObserver(@NonNull DataSetObserver observer);

    void setOriginalCount(int count);

    int getPlacedItemViewType(int position);

    int getPlacedViewTypeCount();

    boolean isPlacedPosition(int position);

    int getAdjustedCount();

    int getOriginalPosition(final int position);

    @Nullable
    Object getPlacedItem(final int position);

    long getPlacedItemId(final int position);

    void onBindView(@NonNull final View view, final int position);

    @Nullable
    View getPlacedView(int position, @Nullable final View convertView,
                       @Nullable final ViewGroup parent);

    boolean isViewInstantiated(@Nullable View convertView);

}
