/*
 * Lists macro nutrient presets in a RecyclerView, each row showing a name and its carb, protein
 * and fat percentages, with null list elements bound as loading rows. Tapping a row passes its
 * position to the host NutritionGoalActivity through applyMacroItem. The constructor attaches a
 * scroll check that fires a load-more request when the last rows come into view and then sets a
 * flag so it does not fire again while the flag stays set.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.Model.MacroItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.NutritionGoalActivity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import listener.LoadMoreListener;

import java.util.List;

public class MacroListAdapter extends RecyclerView.Adapter {

    /**
     * View type codes: a non-null element gets itemType and a null one progressType.
     */
    private final int itemType = 1;
    private final int progressType = 0;
    private List<MacroItem> items;
    private Activity activity;
    /**
     * Entry of the last bound or clicked row, overwritten on each bind and each click.
     */
    private MacroItem selectedMacro;
    private Typeface boldFont, lightFont, mediumFont;

    // Load More Listener
    private LoadMoreListener loadMoreListener;
    private boolean loadMoreRequested;
    private int visibleThreshold = 1;
    private WrapContentLinearLayoutManager layoutManager;
    private int totalItemCount, lastVisiblePos;
    private RecyclerView recyclerView;


    /**
     * Loads the fonts once for the row holders; the activity must be a NutritionGoalActivity for
     * row clicks to work.
     */
    public MacroListAdapter(List<MacroItem> items, Activity activity, RecyclerView recyclerView) {
        this.items = items;
        this.activity = activity;
        this.recyclerView = recyclerView;

        boldFont = ResourcesCompat.getFont(activity, R.font.bold);
        lightFont = ResourcesCompat.getFont(activity, R.font.light);
        mediumFont = ResourcesCompat.getFont(activity, R.font.medium);

        if (recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager){
            layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                    // Fires when the last visible position plus 1 reaches the item count: with 8
                    // items, position 7 triggers it and position 5 does not.
                    if (!loadMoreRequested && (totalItemCount <= (lastVisiblePos + visibleThreshold))) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        loadMoreRequested = true;
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (items.get(position)!= null ? itemType : progressType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MacroViewHolder){
            selectedMacro = items.get(position);
            MacroViewHolder collectionViewHolder = (MacroViewHolder) holder;
            collectionViewHolder.nameText.setText(selectedMacro.getMacroName());
            // Percentages are appended as stored, with no rounding.
            collectionViewHolder.carbText.setText(selectedMacro.getMacroCarb()+"%");
            collectionViewHolder.proteinText.setText(selectedMacro.getMacroProtein()+"%");
            collectionViewHolder.fatText.setText(selectedMacro.getMacroFat()+"%");
            // Hides the divider on the last row only: with 3 items, position 2 hides it and
            // positions 0 and 1 show it. Both branches set it because rows are recycled.
            if (items.size()==(position+1)){
                collectionViewHolder.divider.setVisibility(View.GONE);
            }else{
                collectionViewHolder.divider.setVisibility(View.VISIBLE);
            }
            // Passes only the bound position to NutritionGoalActivity.applyMacroItem; the cast
            // fails if the host is another activity.
            collectionViewHolder.macroLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedMacro = items.get(position);
                    ((NutritionGoalActivity)activity).applyMacroItem(position);
                }
            });
        }else {
            // Any holder that is not a MacroViewHolder belongs to a loading row, whose spinner
            // runs indeterminately.
            MacroProgressHolder userViewHolder = (MacroProgressHolder) holder;
            userViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any viewType other than itemType inflates the loading row.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == itemType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.macro_item_layout, parent, false);
            viewHolder = new MacroViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            viewHolder = new MacroProgressHolder(view);
        }
        return viewHolder;
    }


    /**
     * Inner so it can use the adapter's mediumFont, which it applies to all four texts.
     */
    public class MacroViewHolder extends RecyclerView.ViewHolder{
        private TextView  nameText, carbText, proteinText, fatText;
        private RelativeLayout macroLayout;
        private View divider;

        public MacroViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.macro_name);
            carbText = itemView.findViewById(R.id.carb_val);
            proteinText = itemView.findViewById(R.id.prot_val);
            fatText = itemView.findViewById(R.id.fat_val);
            macroLayout = itemView.findViewById(R.id.macro_layout);
            divider = itemView.findViewById(R.id.line);

            nameText.setTypeface(mediumFont);
            carbText.setTypeface(mediumFont);
            proteinText.setTypeface(mediumFont);
            fatText.setTypeface(mediumFont);
        }
    }

    /**
     * Static because it needs no adapter state; it holds only the spinner.
     */
    public static class MacroProgressHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public MacroProgressHolder(View view) {
            super(view);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

}
