/*
 * A GridLayoutManager with a given span count. Its layout pass catches an
 * IndexOutOfBoundsException thrown while RecyclerView lays out children, logging it under tag
 * "probe" instead of letting it escape.
 */
package com.syrarex.lifestyle.classes;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only IndexOutOfBoundsException is caught; any other error from the layout still
            // propagates to the caller.
            super.onLayoutChildren(recycler, state);
        } catch(IndexOutOfBoundsException ex) {
            Log.e("probe", "meet a IOOBE in RecyclerView");
        }
    }
}
