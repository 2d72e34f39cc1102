/*
 * Renders the account settings list with the same scheme of title, setting and progress rows,
 * including the divider rule and scroll-triggered load requests. A tap on ids 1 to 5 casts the
 * activity to EditAccountActivity and opens one of its dialogs. For id 1, the user email stored in
 * PreferenceStore decides between the dialog that sets an email and the one that changes it.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.session.PreferenceStore;

import com.syrarex.lifestyle.Model.SettingItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.EditAccountActivity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import listener.LoadMoreListener;

import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns these codes and onCreateViewHolder reads them back, so they must not
     * collide.
     */
    private final int titleViewType = 2;
    private final int itemViewType = 1;
    private final int progressViewType = 0;

    private LoadMoreListener loadMoreListener;

    private List<SettingItem> items;
    private Activity activity;
    private SettingItem selectedItem;

    /**
     * Turns true after the first request at the end of the list, and while true the scroll
     * listener asks for no more.
     */
    private boolean loading;
    /**
     * With 1, a request fires once the last row is visible: 8 rows with last visible index 7 gives
     * 8 <= 8.
     */
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;

    private WrapContentLinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    public SettingAdapter(List<SettingItem> items, Activity activity, RecyclerView recyclerView) {
        this.items = items;
        this.activity = activity;
        this.recyclerView = recyclerView;

        // Load-on-scroll applies only to this layout manager type; with any other, no listener is
        // attached and layoutManager is never set.
        if (recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager) {
            layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Request more items once when the end of the list comes into view
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // Set whether or not a listener exists, so scrolling back and forth at the
                        // end triggers no repeat requests.
                        loading = true;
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
        // A null entry becomes the progress row; non-null entries split into titles and setting
        // rows by isTitle.
        if (items.get(position) != null) {
            if (items.get(position).isTitle()) {
                return titleViewType;
            }
            return itemViewType;
        }
        return progressViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holder classes decide how a row is bound, and whatever is not a title or setting holder
        // is treated as a progress holder.
        if (holder instanceof SettingTitleViewHolder) {
            selectedItem = items.get(position);
            ((SettingTitleViewHolder) holder).titleView.setText(selectedItem.getName());
        } else if (holder instanceof SettingItemViewHolder) {
            selectedItem = items.get(position);

            ((SettingItemViewHolder) holder).nameView.setText(selectedItem.getName());
            ((SettingItemViewHolder) holder).descView.setText(selectedItem.getDesc());
            ((SettingItemViewHolder) holder).iconView.setImageResource(selectedItem.getImg());

            // A setting row shows its divider only when the next row is another setting row;
            // before a title or at the end of the list the divider is hidden.
            if (items.size() > (position + 1)) {
                if (items.get(position + 1).isTitle()) {
                    ((SettingItemViewHolder) holder).divider.setVisibility(View.GONE);
                } else {
                    ((SettingItemViewHolder) holder).divider.setVisibility(View.VISIBLE);
                }
            } else {
                ((SettingItemViewHolder) holder).divider.setVisibility(View.GONE);
            }

            ((SettingItemViewHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read again through the bind-time position, since selectedItem
                    // holds whatever was bound last.
                    selectedItem = items.get(position);
                    // Ids 1 to 5 each open one dialog on the hosting activity, and any other id is
                    // ignored.
                    if (selectedItem.getSettingId() == 1) {
                        // The email is read when the tap happens: an empty value opens the
                        // set-email dialog, and any other value opens the change-email dialog.
                        if (PreferenceStore.peekInstance().getUserEmail().equals("")) {
                            ((EditAccountActivity) activity).showSetEmailDialog();
                        } else {
                            ((EditAccountActivity) activity).showChangeEmailDialog();
                        }
                    } else if (selectedItem.getSettingId() == 2) {
                        ((EditAccountActivity) activity).showChangePasswordDialog();
                    } else if (selectedItem.getSettingId() == 3) {
                        ((EditAccountActivity) activity).showForgotPasswordDialog();
                    } else if (selectedItem.getSettingId() == 4) {
                        ((EditAccountActivity) activity).showResetAccountDialog();
                    } else if (selectedItem.getSettingId() == 5) {
                        ((EditAccountActivity) activity).showDeleteAccountDialog();
                    }
                }
            });
        } else {
            ((SettingProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Title and item types inflate with the activity, while everything else falls through to
        // the progress row inflated from the parent's context.
        if (viewType == titleViewType) {
            View v = LayoutInflater.from(activity)
                    .inflate(R.layout.setting_title_layout, parent, false);

            vh = new SettingTitleViewHolder(v);
        } else if (viewType == itemViewType) {
            View v = LayoutInflater.from(activity)
                    .inflate(R.layout.setting_item_layout, parent, false);

            vh = new SettingItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);

            vh = new SettingProgressViewHolder(v);
        }
        return vh;
    }

    public class SettingTitleViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public SettingTitleViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title_name);
            // Each new title holder resolves the medium font again, because the adapter does not
            // cache it.
            titleView.setTypeface(ResourcesCompat.getFont(activity, R.font.medium));
        }
    }

    public class SettingItemViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView, descView;
        private View divider;
        private ImageView iconView;
        private LinearLayout layout;

        public SettingItemViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.setting_name);
            descView = (TextView) itemView.findViewById(R.id.setting_desc);
            layout = (LinearLayout) itemView.findViewById(R.id.setting_layout);
            divider = itemView.findViewById(R.id.line);
            iconView = (ImageView) itemView.findViewById(R.id.setting_img);

            // Fonts are loaded but not applied to the views
            ResourcesCompat.getFont(activity, R.font.medium);
            ResourcesCompat.getFont(activity, R.font.light);
        }
    }

    public static class SettingProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public SettingProgressViewHolder(View itemView) {
            super(itemView);
            // The progress row keeps only its bar, which the bind step sets to indeterminate.
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }
}
