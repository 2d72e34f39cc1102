/*
 * A vertical LinearLayoutManager whose layout pass catches an IndexOutOfBoundsException thrown
 * during RecyclerView child layout, logging it under tag "probe" instead of letting it escape.
 */
package com.syrarex.lifestyle.classes;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Other exception types are not caught and still propagate out of the layout pass.
            super.onLayoutChildren(recycler, state);
        } catch(IndexOutOfBoundsException ex) {
            Log.e("probe", "meet a IOOBE in RecyclerView");
        }
    }
}
