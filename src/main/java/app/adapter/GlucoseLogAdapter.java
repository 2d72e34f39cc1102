/*
 * Lists blood glucose readings in a RecyclerView and binds null list elements as loading rows.
 * Each row shows the value in the unit chosen in PreferenceStore, a reformatted timestamp, and an
 * indicator colored by comparing the reading with a threshold fixed in the constructor. The row's
 * delete icon opens a confirmation dialog, which removes the reading from LifestyleDatabase and
 * from the list and tells the host AddBloodGlucose screen to update its empty view. Paging runs
 * through the scroll listener, setLoadMoreListener and resetLoadMore: a request fires near the
 * end, and another can fire only after resetLoadMore.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.Model.GlucoseItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AddBloodGlucose;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import app.database.LifestyleDatabase;
import app.session.PreferenceStore;
import listener.LoadMoreListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GlucoseLogAdapter extends RecyclerView.Adapter {

    private final int itemType = 1;
    private final int progressType = 0;
    private List<GlucoseItem> items;
    private Activity activity;
    /**
     * Set once from the glucose unit preference at construction, while onBindViewHolder reads the
     * preference again for each row.
     */
    private float highThreshold;
    private LifestyleDatabase logDatabase;
    /**
     * Entry of the last bound or clicked row; showDeleteDialog reads it for both its text and its
     * target, so the delete click sets it just before opening the dialog.
     */
    private GlucoseItem selectedGlucose;
    private Typeface boldFont, lightFont, mediumFont;

    // Load More Listener
    private LoadMoreListener loadMoreListener;
    private boolean loadMoreRequested;
    private int visibleThreshold = 1;
    private WrapContentLinearLayoutManager layoutManager;
    private int totalItemCount, lastVisiblePos;
    private RecyclerView recyclerView;

    /**
     * Dialog views and the dialog itself, replaced on each showDeleteDialog call.
     */
    private TextView alertTitle, alertDesc;
    private Button grantButton, cancelButton;
    private LinearLayout alertLayout;
    private ImageView alertImage;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;


    /**
     * Loads the three fonts once for the dialog text and opens LifestyleDatabase on the activity.
     */
    public GlucoseLogAdapter(List<GlucoseItem> items, Activity activity, RecyclerView recyclerView) {
        this.items = items;
        this.activity = activity;
        this.recyclerView = recyclerView;
        logDatabase = new LifestyleDatabase(activity);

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
                    // Example: with 10 items and last visible position 9, 10 <= 10 holds and the
                    // request fires; the flag then blocks further calls until resetLoadMore clears
                    // it.
                    if (!loadMoreRequested && (totalItemCount <= (lastVisiblePos + visibleThreshold))) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        loadMoreRequested = true;
                    }
                }
            });
        }

        // readings at or above this value are flagged
        if (PreferenceStore.peekInstance().getGlucoseUnit()==1){
            highThreshold = 125;
        }else{
            highThreshold = 6.9375f;
        }

    }


    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and rebuilds it as year, zero-padded month and day, two spaces,
     * then zero-padded hour and minute, so seconds are dropped; text that fails to parse yields an
     * empty string.
     */
    public String formatDate(String time) {
        String dateText = "";
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = sdf.parse(time);
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            // Calendar months start at 0, hence the +1.
            int month = calendar.get(Calendar.MONTH)+1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            dateText = year+"-"+String.format(Locale.US, "%02d", month)+"-"+String.format(Locale.US, "%02d", day)+"  "+String.format(Locale.US, "%02d", hour)+":"+String.format(Locale.US, "%02d", minute);
        } catch (ParseException e) {}
        return dateText;
    }

    /**
     * The dialog is shown before its window background is made transparent and before its views
     * are filled in; the views belong to the inflated layout, so they can still be set after show.
     */
    public void showDeleteDialog(final int position){
        View view = LayoutInflater.from(activity).inflate(R.layout.alert_permission_grant_layout, null);
        dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertTitle = view.findViewById(R.id.alert_title);
        alertDesc = view.findViewById(R.id.alert_desc);
        grantButton = view.findViewById(R.id.grant_btn);
        cancelButton = view.findViewById(R.id.cancel_btn);
        alertLayout = view.findViewById(R.id.alert_back);
        alertImage = view.findViewById(R.id.alert_img);

        alertLayout.setBackgroundColor(activity.getResources().getColor(R.color.chart_red));
        alertImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.blood_sugar_white));

        alertTitle.setTypeface(boldFont);
        alertDesc.setTypeface(mediumFont);

        alertTitle.setText(activity.getString(R.string.delete_blood_sugar));
        grantButton.setText(activity.getString(R.string.yes_delete));
        // The description uses the raw stored date string, not the formatDate form.
        String desc= activity.getString(R.string.delete_progress_desc1)+"\n"+selectedGlucose.getGlucoseDate()+" "+activity.getString(R.string.delete_blood_sugar1);
        alertDesc.setText(desc);

        // Copied to a final local so the delete targets the reading this dialog was opened for,
        // even if a later bind reassigns selectedGlucose.
        final GlucoseItem itemToDelete = selectedGlucose;
        grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes by id in the database, then removes the row at the captured position;
                // the host must be an AddBloodGlucose, or the cast fails.
                logDatabase.deleteGlucoseLog(itemToDelete.getGlucoseId());
                items.remove(position);
                notifyDataSetChanged();
                ((AddBloodGlucose)activity).updateEmptyView();
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Rounds to two decimals with Locale.US formatting, then drops a zero fraction: 100 × 0.0555
     * is about 5.55 and shows as "5.55", while a value that formats to "7.00" shows as "7".
     */
    public String formatGlucoseValue(float glucose) {
        String tmp = String.format(Locale.US, "%.2f", glucose);
        float value = parseGlucose(tmp);
        int intValue = (int) value;
        if (value == intValue)
            return "" + intValue;
        else
            return "" + value;
    }

    /**
     * Must run after each load for paging to go on, because the scroll listener stops asking while
     * the flag is set.
     */
    public void resetLoadMore(){
        loadMoreRequested = false;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener){
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Returns 0 when Float.parseFloat rejects the text with NumberFormatException.
     */
    public float parseGlucose(String glucoseString) {
        float value = 0;
        try {
            value = Float.parseFloat(glucoseString);
        } catch (NumberFormatException nfe) {
            value = 0;
        }
        return value;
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
        if (holder instanceof GlucoseViewHolder){
            selectedGlucose = items.get(position);
            float tmpVal = selectedGlucose.getGlucoseVal();

            String glucoseVal = "";
            // Unit 2 converts the stored value by 0.0555 and shows up to two decimals; otherwise
            // the value is truncated to an int, so 125.9 shows as "125".
            if (PreferenceStore.peekInstance().getGlucoseUnit()==2)
                glucoseVal=formatGlucoseValue(tmpVal*0.0555f);
            else
                glucoseVal= ""+(int)tmpVal;

            GlucoseViewHolder glucoseViewHolder = (GlucoseViewHolder) holder;
            glucoseViewHolder.valueText.setText(glucoseVal);
            glucoseViewHolder.dateText.setText(formatDate(selectedGlucose.getGlucoseDate()));
            // The stored value is mg/dL; it is compared in the shown unit, like highThreshold.
            if ((PreferenceStore.peekInstance().getGlucoseUnit()==2 ? tmpVal*0.0555f : tmpVal)>=highThreshold)
                glucoseViewHolder.indicatorView.setBackgroundColor(activity.getResources().getColor(R.color.orange));
            else
                glucoseViewHolder.indicatorView.setBackgroundColor(activity.getResources().getColor(R.color.chart_green));
            // Rereads the entry at click time so the dialog's text and target match the tapped
            // row.
            glucoseViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedGlucose = items.get(position);
                    showDeleteDialog(position);
                }
            });
        }else {
            // Any holder that is not a GlucoseViewHolder belongs to a loading row, whose spinner
            // runs indeterminately.
            GlucoseProgressHolder userViewHolder = (GlucoseProgressHolder) holder;
            userViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // A viewType of itemType inflates a reading row; every other value inflates the loading
        // row.
        if (viewType == itemType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.glucose_item_layout, parent, false);
            viewHolder = new GlucoseViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            viewHolder = new GlucoseProgressHolder(view);
        }
        return viewHolder;
    }


    /**
     * Holds the value, date, indicator and delete views for one reading; it applies no fonts, so
     * the layout's own styling shows.
     */
    public class GlucoseViewHolder extends RecyclerView.ViewHolder{
        private TextView dateText, valueText;
        private View indicatorView;
        private ImageView deleteButton;
        private RelativeLayout itemLayout;

        public GlucoseViewHolder(@NonNull View itemView) {
            super(itemView);
            valueText = itemView.findViewById(R.id.sugar_val);
            dateText = itemView.findViewById(R.id.sugar_date);
            itemLayout = itemView.findViewById(R.id.sugar_layout);
            indicatorView = itemView.findViewById(R.id.sugar_light);
            deleteButton = itemView.findViewById(R.id.delete_sugar);
        }
    }

    /**
     * Static because it needs no adapter state; it holds only the spinner.
     */
    public static class GlucoseProgressHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public GlucoseProgressHolder(View view) {
            super(view);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

}
