/*
 * Shows a paged list of body measurement entries: weight, body fat or one body size, chosen by
 * mode. Each row shows the formatted value with its unit, the entry's date, a trend arrow compared
 * with the next row, and a control that opens a delete confirmation. The constructor picks the
 * unit suffix once from PreferenceStore. When the list uses a WrapContentLinearLayoutManager, it
 * also adds a scroll listener that asks a LoadMoreListener for more rows, and the caller clears
 * the loading flag with resetLoading once they arrive. Deleting goes through showDeleteDialog,
 * which removes the entry from LifestyleDatabase and from the list, then asks the hosting screen
 * to refresh its empty state.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.database.LifestyleDatabase;
import app.session.PreferenceStore;

import com.syrarex.lifestyle.Model.SizeItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AddBodySize;
import com.syrarex.lifestyle.activity.AddBodySize2;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.util.List;
import java.util.Locale;

import listener.LoadMoreListener;

public class BodySizeAdapter extends RecyclerView.Adapter

{

    private Activity activity;
    private Typeface boldFont, lightFont, mediumFont;
    /**
     * Backing list held by reference from the caller; null entries are drawn as loading rows, and
     * confirmed deletes remove from it directly.
     */
    private List<SizeItem> sizes;


    /**
     * Set when a load-more request fires and kept true until resetLoading, so each arrival at the
     * end asks only once.
     */
    private boolean loading;
    private LoadMoreListener loadMoreListener;

    private RecyclerView recyclerView;

    private WrapContentLinearLayoutManager layoutManager;

    private int totalItemCount, lastVisibleItem;

    private LifestyleDatabase sizeManager;

    /**
     * Row last bound or tapped; showDeleteDialog reads its date for the text and captures it as
     * the entry to delete, so it must point at the right row just before that call.
     */
    private SizeItem selectedSize;

    private AlertDialog alertDialog;
    private AlertDialog.Builder dialogBuilder;
    /**
     * How many rows short of the end still count as the end; with 1 the request fires only once
     * the last row is visible.
     */
    private int prefetchThreshold = 1;

    /**
     * Chooses what is listed: 1 and 2 are weights, 3 is body fat, and 4 to 8 are the body sizes
     * matched in showDeleteDialog.
     */
    private int mode;
    /**
     * Unit text appended after each value; it is fixed at construction, so a unit change in
     * preferences shows only with a new adapter.
     */
    private String unitSuffix;

    /**
     * View type codes returned by getItemViewType: 0 for the progress row, 1 for a measurement
     * row.
     */
    private final int fixedZero = 0;
    private final int fixedOne = 1;

    private TextView alertTitle, alertDesc;
    private Button grantButton, cancelButton;
    private LinearLayout alertBack;
    private ImageView alertImage;


    public BodySizeAdapter(List<SizeItem> sizes, Activity activity, RecyclerView recyclerView, int mode)
    {
        this.sizes = sizes;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.mode = mode;
        sizeManager = new LifestyleDatabase(activity);
        boldFont = ResourcesCompat.getFont(activity, R.font.bold);
        lightFont = ResourcesCompat.getFont(activity, R.font.light);
        mediumFont = ResourcesCompat.getFont(activity, R.font.medium);

        if (recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager)
        {
            layoutManager = ((WrapContentLinearLayoutManager) recyclerView.getLayoutManager());

            // Ask the listener for more items once the list is scrolled near its end
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy)

                {
                    super.onScrolled(view, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Worked: with 20 items and last visible position 19, 20 <= 19 + 1 holds and a
                    // request is made; at position 18, 20 <= 19 fails and nothing happens.
                    if (!loading && totalItemCount <= lastVisibleItem + prefetchThreshold)

                    {
                        // End has been reached

                        if (loadMoreListener != null)
                        {
                            loadMoreListener.onLoadMore();
                        }

                        // Set even when no listener is registered, so paging stays blocked until
                        // resetLoading is called.
                        loading = true;
                    }
                }
            });
        }

        // Weight modes take their label from the weight unit: 1 gives weight_txt2, 2 gives
        // weight_txt1, and any other value gives weight_txt3.
        if (mode == 1 | mode == 2)
        {
            if (PreferenceStore.peekInstance().getWeightUnit() == 1)
            {
                unitSuffix = " " + activity.getString(R.string.weight_txt2);
            }
            else if (PreferenceStore.peekInstance().getWeightUnit() == 2)
            {
                unitSuffix = " " + activity.getString(R.string.weight_txt1);
            }
            else
            {
                unitSuffix = " " + activity.getString(R.string.weight_txt3);
            }
        }
        else if (mode == 3)
        {
            unitSuffix = " %";
        }
        else
        {
            // Body sizes use size_txt1 for body unit 1 and size_txt2 for any other value.
            if (PreferenceStore.peekInstance().getBodyUnit() == 1)
            {
                unitSuffix = " " + activity.getString(R.string.size_txt1);
            }
            else
            {
                unitSuffix = " " + activity.getString(R.string.size_txt2);
            }

        }

    }


    /**
     * Builds and shows the confirmation for the row at position; the caller must set selectedSize
     * to that same row first, because the date and the entry to delete come from it.
     */
    public void showDeleteDialog(int position)
    {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.alert_permission_grant_layout, null);
        dialogBuilder = new AlertDialog.Builder(activity);

        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);

        alertDialog = dialogBuilder.create();
        alertDialog.show();

        // A transparent window background, set once the dialog exists, leaves only the inflated
        // layout's own background visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));


        alertTitle = (TextView) dialogView.findViewById(R.id.alert_title);
        alertDesc = (TextView) dialogView.findViewById(R.id.alert_desc);
        grantButton = (Button) dialogView.findViewById(R.id.grant_btn);
        cancelButton = (Button) dialogView.findViewById(R.id.cancel_btn);
        alertBack = (LinearLayout) dialogView.findViewById(R.id.alert_back);
        alertImage = (ImageView) dialogView.findViewById(R.id.alert_img);

        String alertTxt = activity.getString(R.string.delete);
        // The description is delete_progress_desc1, a line break, the entry's date, then the
        // measure name appended below.
        String descTxt = activity.getString(R.string.delete_progress_desc1) + "\n" + selectedSize.getSizeDate() + " ";

        // Each mode picks an icon and a measure name for the title and description; a mode outside
        // 1 to 8 keeps the layout's own image and a title of just the delete text.
        if (mode == 1 | mode == 2)
        {
            alertImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.body_weight));
            alertTxt = alertTxt + " " + activity.getString(R.string.weight_value);
            descTxt = descTxt + " " + activity.getString(R.string.weight_value);
        }
        else if (mode == 3)
        {
            alertImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.body_bodyfat));
            alertTxt = alertTxt + " " + activity.getString(R.string.fat_size);
            descTxt = descTxt + " " + activity.getString(R.string.fat_size);
        }
        else if (mode == 4)
        {
            alertImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.body_waist));
            alertTxt = alertTxt + " " + activity.getString(R.string.waist_size);
            descTxt = descTxt + " " + activity.getString(R.string.waist_size);
        }
        else if (mode == 5)
        {
            alertImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.body_neck));
            alertTxt = alertTxt + " " + activity.getString(R.string.neck_size);
            descTxt = descTxt + " " + activity.getString(R.string.neck_size);
        }
        else if (mode == 6)
        {
            alertImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.body_hip));
            alertTxt = alertTxt + " " + activity.getString(R.string.hips_size);
            descTxt = descTxt + " " + activity.getString(R.string.hips_size);
        }
        else if (mode == 7)
        {
            alertImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.body_chest));
            alertTxt = alertTxt + " " + activity.getString(R.string.chest_size);
            descTxt = descTxt + " " + activity.getString(R.string.chest_size);
        }
        else if (mode == 8)
        {
            alertImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.body_arm));
            alertTxt = alertTxt + " " + activity.getString(R.string.arm_size);
            descTxt = descTxt + " " + activity.getString(R.string.arm_size);
        }

        alertTitle.setTypeface(boldFont);
        alertDesc.setTypeface(mediumFont);
        grantButton.setText(activity.getString(R.string.yes_delete));

        alertTitle.setText(alertTxt);
        alertDesc.setText(descTxt);

        // Captured now, so the tap deletes this entry even if later binds move selectedSize to
        // another row.
        final SizeItem itemToDelete = selectedSize;
        grantButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (mode == 1 | mode == 2)
                {
                    // Weights have their own delete call; every other mode passes mode so the
                    // database knows which log the id belongs to.
                    sizeManager.deleteWeight(itemToDelete.getSizeId());
                }
                else
                {
                    sizeManager.deleteBodyLog(mode, itemToDelete.getSizeId());
                }

                // The database row and the list entry are removed together, then the whole list is
                // redrawn so positions and arrows are recomputed.
                sizes.remove(position);
                notifyDataSetChanged();

                // The host must be AddBodySize2 for body fat and AddBodySize for every other mode,
                // since the activity is cast to call updateEmptyView.
                if (mode == 3)
                {
                    ((AddBodySize2) activity).updateEmptyView();
                }
                else
                {
                    ((AddBodySize) activity).updateEmptyView();
                }

                alertDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
            }
        });

    }


    /**
     * Rounds to one decimal and drops a trailing .0; Locale.US keeps a dot separator so
     * parseSafeFloat can read the text back. Example: 72.04 formats as "72.0", parses to 72.0 and
     * returns "72"; 72.26 formats as "72.3" and returns "72.3".
     */
    public String formatValue(float value)
    {
        value = parseSafeFloat(String.format(Locale.US, "%.1f", value));

        if (value == (int) value)
        {
            return (int) value + "";
        }

        return value + "";

    }


    /**
     * Called by the owner after a loaded page is added, so the scroll listener may request the
     * next one.
     */
    public void resetLoading()
    {
        loading = false;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener)
    {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Returns 0 for text that is not a number, instead of throwing.
     */
    public float parseSafeFloat(String input)
    {
        try
        {
            return Float.parseFloat(input);
        }
        catch (NumberFormatException e)
        {
            return 0.0f;
        }
    }


    @Override
    public int getItemCount()
    {
        return sizes.size();
    }

    // A null entry stands for the loading row
    @Override
    public int getItemViewType(int position)
    {
        return sizes.get(position) != null ? fixedOne : fixedZero;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {

        if (holder instanceof BodySizeHolder)
        {
            // Stored on the field for showDeleteDialog, so after binding it points at whichever
            // row was bound last.
            selectedSize = sizes.get(position);
            String sVal;

            if (mode == 1 | mode == 2)
            {
                // Unit 2 multiplies the stored weight by 2.205, unit 3 splits that same pound
                // figure into stones and pounds, and any other unit shows the value as stored.
                if (PreferenceStore.peekInstance().getWeightUnit() == 2)
                {
                    sVal = formatValue((selectedSize.getSizeVal() * 2.205f)) + unitSuffix;
                }
                else if (PreferenceStore.peekInstance().getWeightUnit() == 3)
                {
                    // Worked: a stored 80 gives 176.4 lbs, which is 12 full stones (168 lbs) with
                    // 8.4 pounds left, shown as 12, the unit 3 label, 8.4 and the weight_txt1
                    // label.
                    float totalLbs = selectedSize.getSizeVal() * 2.205f;
                    int stones = (int) (totalLbs / 14);  // Get full stones
                    float pounds = totalLbs - (stones * 14);  // Get remaining pounds

                    sVal = (int) stones + unitSuffix + " " + formatValue(pounds) + " " + activity.getString(R.string.weight_txt1);
                }
                else
                {
                    sVal = formatValue(selectedSize.getSizeVal()) + unitSuffix;
                }

                // In weight modes the first row gets no delete control, and its click is ignored
                // below as well.
                if (position == 0)
                {
                    ((BodySizeHolder) holder).clearLayout.setVisibility(View.INVISIBLE);
                }
                else
                {
                    ((BodySizeHolder) holder).clearLayout.setVisibility(View.VISIBLE);
                }

            }
            else
            {
                ((BodySizeHolder) holder).clearLayout.setVisibility(View.VISIBLE);
                sVal = formatValue(selectedSize.getSizeVal()) + unitSuffix;
            }

            ((BodySizeHolder) holder).sizeValue.setText(sVal);
            ((BodySizeHolder) holder).sizeDate.setText(selectedSize.getSizeDate());


            // The arrow compares this row with the next one, which exists only when size is at
            // least position + 2; the last row gets no arrow.
            if (sizes.size() >= position + 2)
            {
                // Worked: values 80 then 78 give the 80 row the increase arrow; equal values give
                // the decrease arrow.
                if (sizes.get(position).getSizeVal() > sizes.get(position + 1).getSizeVal())
                {
                    ((BodySizeHolder) holder).arrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.arrow_increase));
                }
                else
                {
                    ((BodySizeHolder) holder).arrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.arrow_decrease));
                }
            }
            else
            {
                ((BodySizeHolder) holder).arrow.setImageResource(0);
            }

            ((BodySizeHolder) holder).clearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Uses the position captured when this row was bound.
                    selectedSize = sizes.get(position);

                    if (mode == 1 | mode == 2)
                    {
                        if (position == 0)
                        {
                            // Matches the hidden control: the first weight row cannot be deleted.
                            return;
                        }

                        showDeleteDialog(position);
                    }
                    else
                    {
                        showDeleteDialog(position);
                    }
                }
            });


        }
        else
        {
            ((ProgressHolder) holder).progressBar.setIndeterminate(true);
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // create a new view

        RecyclerView.ViewHolder holder;

        // Any type other than 1 gets the progress row layout.
        if (viewType == 1)
        {
            View v = LayoutInflater.from(activity).inflate(R.layout.size_item_layout, parent, false);
            holder = new BodySizeHolder((v));
        }
        else
        {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            holder = new ProgressHolder(view);
        }


        return holder;
    }


    public class BodySizeHolder extends RecyclerView.ViewHolder

    {
        private TextView sizeValue, sizeDate;
        private ImageView arrow;
        private LinearLayout clearLayout;


        public BodySizeHolder(View itemView) {
            super(itemView);

            sizeValue = (TextView) itemView.findViewById(R.id.size_val);
            sizeDate = (TextView) itemView.findViewById(R.id.size_date);
            clearLayout = (LinearLayout) itemView.findViewById(R.id.clear_size);
            arrow = (ImageView) itemView.findViewById(R.id.arrow);

            // Only the date gets a custom font here; the value keeps the layout's font.
            Typeface boldFont = ResourcesCompat.getFont(activity, R.font.bold);
            Typeface lightFont = ResourcesCompat.getFont(activity, R.font.light);
            sizeDate.setTypeface(boldFont);
        }
    }

    public static class ProgressHolder extends RecyclerView.ViewHolder

    {
        public ProgressBar progressBar;


        public ProgressHolder(View view) {
            super(view);
            // The progress row holds only this spinner, which is made indeterminate at bind time.
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }


}
