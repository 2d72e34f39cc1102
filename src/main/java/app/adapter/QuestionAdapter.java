/*
 * Shows a list of question entries, each a header row that expands or collapses its description
 * when tapped, with spinner rows for null entries. When the user scrolls near the end it calls a
 * LoadMoreListener, and a loading flag that only resetLoading clears stops repeat calls. The
 * expanded state and arrow angle are kept in each row's views, not in the QuestionItem.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.Model.QuestionItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.util.List;

import listener.LoadMoreListener;

import net.cachapa.expandablelayout.ExpandableLayout;

public class QuestionAdapter extends RecyclerView.Adapter {

    private List<QuestionItem> items;
    private QuestionItem currentItem;
    private Activity activity;

    /**
     * Must match between getItemViewType and onCreateViewHolder: 1 gives a question row and 0 a
     * spinner row.
     */
    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;

    /**
     * True from the moment onLoadMore fires until the host calls resetLoading, so each batch is
     * requested only once.
     */
    private boolean loading;
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;

    private LoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private WrapContentLinearLayoutManager layoutManager;

    private Typeface boldFont, lightFont, mediumFont;

    public QuestionAdapter(List<QuestionItem> items, Activity activity, RecyclerView recyclerView) {
        this.items = items;
        this.activity = activity;

        this.recyclerView = recyclerView;

        // Custom font for this app
        boldFont = ResourcesCompat.getFont(activity, R.font.bold);
        lightFont = ResourcesCompat.getFont(activity, R.font.light);
        mediumFont = ResourcesCompat.getFont(activity, R.font.medium);

        // Loading only works when the RecyclerView already has a WrapContentLinearLayoutManager at
        // construction time; otherwise no scroll listener is added.
        if (recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager) {
            layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Example: with 20 rows and threshold 1, the listener fires once the last
                    // visible position reaches 19, that is, when the final row is on screen.
                    if (!loading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    public void resetLoading() {
        loading = false;
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the loading row at the end of the list.
        return items.get(position) != null ? viewTypeItem : viewTypeProgress;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof QuestionViewHolder) {
            currentItem = items.get(position);

            final QuestionViewHolder questionHolder = (QuestionViewHolder)holder;
            questionHolder.titleView.setText(currentItem.getQuestionTitle());
            questionHolder.descView.setText(currentItem.getQuestionDesc());
            // A tap on the header toggles the ExpandableLayout. The entry is read again from items
            // at the bound position, but the toggle itself only touches the holder's views.
            questionHolder.questionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentItem = items.get(position);

                    // The arrow points at 90 degrees when collapsed and 270 when expanded. Bind
                    // sets neither the expanded state nor the arrow, so both stay as this holder
                    // last had them.
                    if (((QuestionViewHolder)holder).expandableLayout.isExpanded()) {
                        ((QuestionViewHolder)holder).expandableLayout.collapse();
                        ((QuestionViewHolder)holder).arrowView.setRotation(90);
                    } else {
                        ((QuestionViewHolder)holder).expandableLayout.expand();
                        ((QuestionViewHolder)holder).arrowView.setRotation(270);
                    }
                }
            });
        } else {
            ((ProgressViewHolder)holder).progressBar.setIndeterminate(true);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(activity).inflate(R.layout.question_item_layout, viewGroup, false);
            vh = new QuestionViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_item, viewGroup, false);
            vh = new ProgressViewHolder(view);
        }
        return vh;
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, descView;
        private LinearLayout questionLayout;
        private ExpandableLayout expandableLayout;
        private ImageView arrowView;

        /**
         * An inner class, so it reads the adapter's fonts, which the constructor loads before any
         * holder can be created.
         */
        public QuestionViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = (TextView)itemView.findViewById(R.id.question_title);
            descView = (TextView)itemView.findViewById(R.id.question_desc);

            // Layout
            questionLayout = (LinearLayout)itemView.findViewById(R.id.question_layout);
            expandableLayout = (ExpandableLayout)itemView.findViewById(R.id.expandable_layout);
            arrowView = (ImageView)itemView.findViewById(R.id.question_arrow);

            // Text Font
            titleView.setTypeface(mediumFont);
            descView.setTypeface(lightFont);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }
}
