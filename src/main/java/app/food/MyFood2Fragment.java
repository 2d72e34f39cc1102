/*
 * Shows a paged list of food entries read with loadFoodPage from LifestyleDatabase, with an
 * empty-state layout when nothing has been loaded. resetList starts a new list and adapter, loads
 * page 0 and then registers the load-more listener. Each later trigger advances the page and
 * appends its rows after a short delay. The static canLoadMore flag is cleared while a request is
 * pending and set again only when a page returns rows, so paging stops at the first empty page.
 */
package app.food;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapter.MealOverviewAdapter;
import app.database.LifestyleDatabase;

import com.syrarex.lifestyle.Model.MealOverviewItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listener.LoadMoreListener;

public class MyFood2Fragment extends Fragment {
    // 分页
    public static Boolean canLoadMore = true;
    private View rootView;
    private Display display;
    /**
     * Zero-based page number passed to loadFoodPage. resetList sets it back to 0, and it rises by
     * one for each load-more request that gets through the canLoadMore check.
     */
    private int page = 0;

    // 布局
    private Activity activity;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private TextView aboutView, aboutDescView;
    private Typeface mediumFont, boldFont;
    private RelativeLayout emptyLayout;

    // 数据集
    private MealOverviewAdapter adapter;
    private List<MealOverviewItem> items = new ArrayList<>(), items2 = new ArrayList<>();

    // 数据库
    private LifestyleDatabase dataSource;
    private int creation = 0,mealId = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.myfood2_page, container, false);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        display=activity.getWindowManager().getDefaultDisplay();


        aboutView = rootView.findViewById(R.id.meal_about);
        aboutDescView = rootView.findViewById(R.id.meal_about_desc);
        recyclerView = rootView.findViewById(R.id.food_recycler);
        emptyLayout = rootView.findViewById(R.id.empty_layout);

        mediumFont = ResourcesCompat.getFont(activity, R.font.medium);
        boldFont = ResourcesCompat.getFont(activity, R.font.bold);

        aboutView.setTypeface(boldFont);
        aboutDescView.setTypeface(mediumFont);

        creation = 0;
        mealId = 0;

        BaseBundle bundle = getArguments();
        if (bundle != null) {
            creation = bundle.getInt("creation", 0);
            mealId = bundle.getInt("mealId", 0);
        }


        // 数据库
        dataSource = new LifestyleDatabase(activity);
        resetList();


        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * Looks at the list accumulated across all loaded pages, not only the most recent page.
     */
    public boolean hasNoItems() {
        if (items.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    public void appendItems() {
        //重新生成对象
        items2 = new ArrayList<>();
        // 查询数据库
        items2 = dataSource.loadFoodPage(page);
        // 追加到列表
        items.addAll(items2);

        // An empty page leaves canLoadMore false, which blocks further requests. Worked case: 15
        // rows plus a page of 10 gives 25 items, and the range inserted starts at 25 - 10 = 15
        // with a count of 10.
        if (!items2.isEmpty()) {
            canLoadMore = true;
            adapter.resetLoadTrigger();
            adapter.notifyItemRangeInserted(items.size() - items2.size(), items2.size());
        }
        // Uses the full list, so the empty layout appears only when no page has produced any rows.
        if (items.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public void resetList() {
        // 重置数据集
        items = new ArrayList<>();
        page = 0;
        canLoadMore = true;
        // 列表
        layoutManager = new WrapContentLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // Change animations are switched off on the default SimpleItemAnimator so items are not
        // cross-faded when they are notified as changed.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if(itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // The fourth argument here is 2, where the favourites list passes 1 and the meal list
        // passes 3. creation and mealId come from the fragment arguments.
        adapter = new MealOverviewAdapter(items, activity, recyclerView,true,2,creation,mealId);
        // The adapter must be set before appendItems runs below, because appendItems notifies this
        // adapter of the rows it inserts.
        recyclerView.setAdapter(adapter);
        // 加载数据
        appendItems();
        // 加载更多
        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A trigger is accepted only while the flag is true. It is cleared at once, so
                // repeated triggers during the 100 ms wait do not advance page twice.
                if (canLoadMore) {
                    canLoadMore = false;
                    page++;
                    // The Handler is bound to the calling thread's Looper. appendItems therefore
                    // runs 100 ms later on that thread, after the current callback returns.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            appendItems();
                            // Repeated after appendItems so the trigger is reset even when the
                            // page was empty and appendItems skipped it.
                            adapter.resetLoadTrigger();
                        }
                    }, 100);
                }
            }
        });
    }
}
