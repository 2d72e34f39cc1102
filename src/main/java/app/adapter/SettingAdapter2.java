/*
 * Builds the settings list from SettingItem entries: a null entry shows a progress row, an item
 * flagged as a title shows a section header, and any other item shows a tappable setting row.
 * Tapping a setting row dispatches on its setting id to open another activity, start a sync, call
 * a dialog method on the hosting SettingActivity, or launch a view intent. When the RecyclerView
 * uses WrapContentLinearLayoutManager, a scroll listener asks a LoadMoreListener for more rows
 * near the end of the list. Sync state is read from PreferenceStore at bind time, so the row at
 * position 7 shows a syncing label and a spinning icon while that flag is set.
 */
package app.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.database.SyncManager;
import listener.LoadMoreListener;
import app.session.PreferenceStore;

import com.syrarex.lifestyle.Model.SettingItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.EditAccountActivity;
import com.syrarex.lifestyle.activity.EditProfileActivity;
import com.syrarex.lifestyle.activity.MyGoalsActivity;
import com.syrarex.lifestyle.activity.ReminderActivity;
import com.syrarex.lifestyle.activity.SettingActivity;
import com.syrarex.lifestyle.activity.SupportActivity;
import com.syrarex.lifestyle.activity.UnitActivity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.util.List;

public class SettingAdapter2 extends RecyclerView.Adapter{

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; any type
     * that is neither title nor item ends up as the progress row.
     */
    private final int TYPE_TITLE = 2;
    private final int TYPE_ITEM = 1;
    private final int TYPE_PROGRESS = 0;
    private Activity activity;
    /**
     * Assigned only when the RecyclerView's manager is a WrapContentLinearLayoutManager; otherwise
     * it stays null and no scroll listener uses it.
     */
    private WrapContentLinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private List<SettingItem> items;
    /**
     * threshold is how close to the end the last visible row must be. With 20 rows, 20 <= 18 + 1
     * fails at position 18, but 20 <= 19 + 1 holds once position 19, the last row, is visible.
     */
    private int totalItemCount, lastVisiblePos, threshold = 1;
    /**
     * Guards the scroll listener: while it is true, further scrolling requests no more loads.
     */
    private boolean loadRequested;
    private SettingItem selectedItem;
    private Animation syncAnimation;
    private LoadMoreListener loadMoreListener;
    /**
     * Used only by the tap handler for setting id 6, to start the settings sync.
     */
    private SyncManager syncHelper = new SyncManager();

    /**
     * The RecyclerView must already have its layout manager set, because the constructor checks it
     * only once to decide whether to watch scrolling.
     */
    public SettingAdapter2(List<SettingItem> items, Activity activity, RecyclerView recyclerView) {
        this.items = items;
        this.activity = activity;
        this.recyclerView = recyclerView;
        // The rotation animation is loaded once and shared. Binding starts it on the sync row's
        // icon and clears it on every other setting row, so recycled icons stop spinning.
        this.syncAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotation_repeat_start);

        // Load-more detection depends on this layout manager type; with any other manager no
        // listener is added and this adapter never calls onLoadMore.
        if (recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager) {
            this.layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Both counts are read again on every scroll event, since rows may have been
                    // added after the last check.
                    totalItemCount = layoutManager.getItemCount();
                    lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                    if (!loadRequested && totalItemCount <= lastVisiblePos + threshold) {
                        // End has been reached
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener is registered yet, so a listener
                        // attached later is not called for this same end of the list.
                        loadRequested = true;
                    }
                }
            });
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public TitleViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title_name);
            // Title rows use the medium font, which is resolved each time a title holder is
            // created.
            title.setTypeface(ResourcesCompat.getFont(activity, R.font.medium));

        }
    }

    public class SettingViewHolder extends RecyclerView.ViewHolder {
        private TextView name, desc;
        private ImageView image;
        private LinearLayout layout;
        private View line;

        public SettingViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.setting_name);
            desc = (TextView) view.findViewById(R.id.setting_desc);
            layout = (LinearLayout) view.findViewById(R.id.setting_layout);
            line = (View) view.findViewById(R.id.line);
            image = (ImageView) view.findViewById(R.id.setting_img);

            Typeface typeface = ResourcesCompat.getFont(activity, R.font.medium);
            Typeface typeface1 = ResourcesCompat.getFont(activity, R.font.light);

        }
    }

    /**
     * Static because it reads nothing from the adapter; its bar is made indeterminate when it is
     * bound.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Sends a plain-text invite through the system share chooser. The app name is the subject, and
     * the body starts with the stored user name followed by the invite strings.
     */
    public void shareInvite() {

        final String appName = activity.getString(R.string.app_name);
        String text = PreferenceStore.peekInstance().getUserName() + " " + activity.getString(R.string.invite_txt1);

        final String text_ = text + "\n" + activity.getString(R.string.try_txt) + "\n" + activity.getString(R.string.invite_txt2);

        try {
            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, appName); intent.putExtra(Intent.EXTRA_TEXT, text_);
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.choose_reciever)));
        }
        catch (Exception e){

        }
    }

    @Override
    public int getItemCount() {
        // Null progress entries count as rows as well.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry means a progress row; non-null entries are split into headers and settings
        // by isTitle.
        if (items.get(position) != null) {
            if (items.get(position).isTitle()) {
                return TYPE_TITLE;
            }
            else {
                return TYPE_ITEM;
            }
        }
        else {
            return TYPE_PROGRESS;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TitleViewHolder){
            // selectedItem serves only as a temporary reference to the item being bound; the click
            // handler reads the item from the list again.
            selectedItem = items.get(position);
            ((TitleViewHolder) holder).title.setText(selectedItem.getName());
        }
        else if (holder instanceof SettingViewHolder){
            selectedItem = items.get(position);
            ((SettingViewHolder) holder).name.setText(selectedItem.getName());
            ((SettingViewHolder) holder).image.setImageResource(selectedItem.getImg());

            // The divider under a setting row is hidden when the next row is a title or when there
            // is no next row, so lines only separate rows within a section. For example, with 10
            // rows, position 9 has no successor and its line is GONE.
            if (items.size() > position + 1) {
                if (items.get(position+1).isTitle()) {
                    ((SettingViewHolder) holder).line.setVisibility(View.GONE);
                }
                else {
                    ((SettingViewHolder) holder).line.setVisibility(View.VISIBLE);
                }
            }
            else {
                ((SettingViewHolder) holder).line.setVisibility(View.GONE);
            }

            // Position 7 also shows sync status. While PreferenceStore reports a sync, its
            // description shows the syncing text and its icon spins. Every other path restores the
            // item's own description and stops any animation left from a recycled holder.
            if (position == 7) {
                if (PreferenceStore.peekInstance().getAppSyncing()) {
                    ((SettingViewHolder) holder).desc.setText(activity.getString(R.string.syncing));
                    ((SettingViewHolder) holder).image.startAnimation(syncAnimation);
                }
                else {
                    ((SettingViewHolder) holder).desc.setText(selectedItem.getDesc());
                    ((SettingViewHolder) holder).image.clearAnimation();
                }
            }
            else {
                ((SettingViewHolder) holder).desc.setText(selectedItem.getDesc());
                ((SettingViewHolder) holder).image.clearAnimation();
            }

            ((SettingViewHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read again using the position captured at bind time, and its
                    // setting id then selects the action.
                    selectedItem = items.get(position);
                    if (selectedItem.getSettingId() == 1) {
                        Intent intent = new Intent(activity, EditProfileActivity.class);
                        activity.startActivity(intent);
                    }
                    else if (selectedItem.getSettingId() == 2) {
                        Intent intent = new Intent(activity, MyGoalsActivity.class);
                        activity.startActivity(intent);
                    }
                    else if (selectedItem.getSettingId() == 3) {
                        Intent intent = new Intent(activity, ReminderActivity.class);
                        activity.startActivity(intent);
                    }
                    else if (selectedItem.getSettingId() == 4) {
                        Intent intent = new Intent(activity, UnitActivity.class);
                        activity.startActivity(intent);
                    }
                    else if (selectedItem.getSettingId() == 5) {
                        Intent intent = new Intent(activity, EditAccountActivity.class);
                        activity.startActivity(intent);
                    }
                    else if (selectedItem.getSettingId() == 6) {
                        // The syncing flag is set before the sync starts, and position 7 is
                        // refreshed so the status row switches to the syncing label at once.
                        // Another tap while the flag is set only shows a toast.
                        if (!PreferenceStore.peekInstance().getAppSyncing()) {
                            PreferenceStore.peekInstance().setAppSyncing(true);
                            notifyItemChanged(7);
                            syncHelper.startSettingsSync(activity);
                        }
                        else {
                            Toast.makeText(activity, activity.getString(R.string.sync_is_running), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (selectedItem.getSettingId() == 7) {
                        // Setting id 7 only shows a short toast with a fixed text.
                        Toast.makeText(activity, "coming soon...", Toast.LENGTH_SHORT).show();
                    }
                    else if (selectedItem.getSettingId() == 8) {
                        ((SettingActivity) activity).openAccount();
                    }
                    else if (selectedItem.getSettingId() == 9) {
                        ((SettingActivity) activity).showGoogleDialog();
                    }
                    else if (selectedItem.getSettingId() == 10) {

                    }
                    else if (selectedItem.getSettingId() == 11) {
                        ((SettingActivity) activity).showLogoutDialog();
                    }
                    else if (selectedItem.getSettingId() == 12) {
                        // Ids 12, 13 and 17 each open a web page with a view intent; if no app can
                        // handle it, the exception is caught and the tap has no visible effect.
                        Uri webpage = Uri.parse("https://fitness-app.example/terms");
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                        }
                    }
                    else if (selectedItem.getSettingId() == 13) {
                        Uri webpage = Uri.parse("https://fitness-app.example/privacy");
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                        }
                    }
                    else if (selectedItem.getSettingId() == 14) {
                        Intent intent = new Intent(activity, SupportActivity.class);
                        activity.startActivity(intent);
                    }
                    else if (selectedItem.getSettingId() == 15) {
                        shareInvite();
                    }
                    else if (selectedItem.getSettingId() == 16) {
                        // First tries the app store's own URI scheme for this package. If no app
                        // handles it, the catch opens the same listing over http in a browser.
                        Uri uri = Uri.parse("market://details?id=com.syrarex.lifestyle");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // These flags open the listing as a separate document task each time and
                        // keep it off the history stack, so going back does not return to it.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        try {
                            activity.startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.syrarex.lifestyle")));
                        }
                    }
                    else if (selectedItem.getSettingId() == 17) {
                        Uri webpage = Uri.parse("https://fitness-app.example");
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                        }
                    }
                    else if (selectedItem.getSettingId() == 18) {
                        Uri uri = Uri.parse("https://instagram.com/sample.fitness.app");
                        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                        // The intent is first limited to one social app's package. If that app is
                        // not installed, the same URI is opened again without the package limit,
                        // so any viewer can handle it.
                        likeIng.setPackage("com.instagram.android");

                        try {
                            activity.startActivity(likeIng);
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    }
                }
            });
        }
        else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Title and setting rows get their own layouts, and every other view type falls through to
        // the progress layout.
        if (viewType == TYPE_TITLE) {
            View v = LayoutInflater.from(activity).inflate(R.layout.setting_title_layout, parent, false);

            vh = new TitleViewHolder(v);
        }
        else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(activity).inflate(R.layout.setting_item_layout, parent, false);

            vh = new SettingViewHolder(v);
        }
        else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }
}
