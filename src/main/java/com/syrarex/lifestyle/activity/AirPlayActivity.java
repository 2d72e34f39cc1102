/*
 * Shows the camera games in a paged list. onCreate loads the first page and gives the items list
 * to AirAdapter, which calls loadNextPage near the end of the list. items is changed in place, so
 * each change is followed by its matching notify call. nextPage grows by one per load, and paging
 * ends after a short page because resetLoading is then never called.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.Model.AirPlay;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.adapter.AirAdapter;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The list of camera games, read page by page from the airplay table (LifestyleDatabase
 * getAirPlayItems, 20 per page). Each row opens its game through AirAdapter, which asks for the
 * camera permission first and sends non-VIP users to the account screen for every game but the
 * free one.
 */
public class AirPlayActivity extends AppCompatActivity {

    /**
     * Must equal the page size getAirPlayItems returns, since a full page is what keeps paging on.
     */
    private static final int PAGE_SIZE = 20;

    private final List<AirPlay> items = new ArrayList<>();
    /**
     * Bound to the main looper, so posted page loads run on the UI thread, where the adapter may
     * be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LifestyleDatabase database;
    private AirAdapter adapter;
    private RecyclerView recyclerView;
    private int nextPage = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the saved locale first, then wraps the result for ViewPump inflation, so both
        // take effect on this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(newBase)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_play);

        TextView titleText = findViewById(R.id.title_txt);
        titleText.setTypeface(ResourcesCompat.getFont(this, R.font.bold));
        ImageView backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(v -> finish());
        findViewById(R.id.preview_btn).setOnClickListener(v -> startActivity(new Intent(this, LivePreviewActivity.class)));

        database = new LifestyleDatabase(this);
        recyclerView = findViewById(R.id.air_recycler);
        // AirAdapter pages only with this layout manager.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        adapter = new AirAdapter(items, this, recyclerView);
        adapter.setOnLoadMoreListener(this::loadNextPage);
        recyclerView.setAdapter(adapter);

        // The first page is read synchronously on the main thread before the first layout.
        items.addAll(database.getAirPlayItems(nextPage));
        // Advancing here makes the first loadNextPage request page 1.
        nextPage++;
        // The adapter asks for the next page once the end of the list is visible.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The play labels depend on the VIP status, which may have changed on the account screen.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a progress row, then appends the next page on a later loop turn (the scroll callback
     * must not change the adapter). Paging stops after a page shorter than PAGE_SIZE.
     */
    private void loadNextPage() {
        handler.post(() -> {
            items.add(null);
            adapter.notifyItemInserted(items.size() - 1);
            // Runs on a later loop turn than the insertion, so adding and removing the progress
            // row are two separate adapter updates.
            handler.post(() -> {
                int progressIndex = items.size() - 1;
                items.remove(progressIndex);
                adapter.notifyItemRemoved(progressIndex);
                List<AirPlay> page = database.getAirPlayItems(nextPage);
                nextPage++;
                // The range starts at the size before appending: with 20 items loaded and a 20-row
                // page, rows 20 to 39 are inserted.
                int start = items.size();
                items.addAll(page);
                adapter.notifyItemRangeInserted(start, page.size());
                // A short page, say 7 rows, skips resetLoading and the list ends there; a page of
                // exactly 20 keeps paging even if the next page is empty.
                if (page.size() == PAGE_SIZE) {
                    adapter.resetLoading();
                }
            });
        });
    }
}
