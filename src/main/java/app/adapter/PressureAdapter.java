/*
 * Lists stored blood pressure readings in a RecyclerView, with paging and per-row deletion. Null
 * entries in the list act as loading rows and get a spinner instead of a reading. A scroll
 * listener asks the LoadMoreListener for more data once the last row comes into view, then stays
 * silent until the owner calls resetLoadTrigger. Readings are shown in mmHg or converted to kPa
 * depending on the stored pressure unit, and each value gets an orange or green marker against a
 * limit chosen in the constructor. Deleting goes through a confirmation dialog that removes the
 * record from LifestyleDatabase and from the list.
 */
package app.adapter;

import android.annotation.SuppressLint;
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

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.database.LifestyleDatabase;
import listener.LoadMoreListener;
import app.session.PreferenceStore;

import com.syrarex.lifestyle.Model.PressureItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AddBloodPressure;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class PressureAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    final private int typeItem = 1;
    final private int typeProgress = 0;

    private List<PressureItem> items;
    private Activity activity;
    private PressureItem selectedItem;
    private RecyclerView recyclerView;
    /**
     * Set once a load is requested and cleared only by resetLoadTrigger, so scrolling further does
     * not fire onLoadMore again while data is loading.
     */
    private boolean loadTriggered;
    /**
     * How many rows from the end the last visible row may be before loading starts; with 1,
     * loading starts only when the final row is visible.
     */
    private int loadThreshold = 1;
    private WrapContentLinearLayoutManager layoutManager;
    private int totalItemCount, lastVisibleIndex;
    private LoadMoreListener loadMoreListener;
    //database
    private LifestyleDatabase pressureDatabase;
    private Typeface boldFont, lightFont, mediumFont;

    private LinearLayout alertLayout;
    private androidx.appcompat.app.AlertDialog.Builder dialogBuilder;
    private androidx.appcompat.app.AlertDialog dialog;
    private TextView alertTitle, alertDesc;
    private ImageView alertImage;
    private Button grantButton, cancelButton;
    /**
     * Thresholds for the orange marker on the systolic and diastolic values, compared in whatever
     * unit the row shows.
     */
    private float sysLimit, diaLimit;

    public PressureAdapter(List<PressureItem> items, Activity activity, RecyclerView recyclerView) {
        this.items = items;
        this.activity = activity;
        this.recyclerView = recyclerView;
        //init database
        pressureDatabase = new LifestyleDatabase(activity);

        boldFont = ResourcesCompat.getFont(activity, R.font.bold);
        lightFont = ResourcesCompat.getFont(activity, R.font.light);
        mediumFont = ResourcesCompat.getFont(activity, R.font.medium);

        // Paging only works with a WrapContentLinearLayoutManager; with any other layout manager
        // no scroll listener is added and this adapter never calls onLoadMore.
        if(recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager){
            layoutManager = (WrapContentLinearLayoutManager)this.recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleIndex = layoutManager.findLastVisibleItemPosition();
                    // With 20 items and a last visible index of 19, the test 20 <= 19 + 1 holds
                    // and a load is requested. The trigger is set even when no listener is
                    // attached.
                    if (!loadTriggered && totalItemCount <= (lastVisibleIndex + loadThreshold)) {
                        if (loadMoreListener != null)
                            loadMoreListener.onLoadMore();

                        loadTriggered = true;
                    }
                }

            });
        }

        // The limits are read from the unit setting once here, while onBindViewHolder reads the
        // setting again on every bind. Unit 1 uses 130 and 80. The other values equal those
        // numbers divided by the 7.501 factor applied when binding, since 130 / 7.501 is about
        // 17.331.
        if(PreferenceStore.peekInstance().getPressureUnit()==1) {
            sysLimit = 130;
            diaLimit = 80;
        }
        else{
            sysLimit = 17.331022f;
            diaLimit = 10.665245f;
        }
    }

    /**
     * Rounds to one decimal and drops a trailing .0. For example, 120 / 7.501 is about 15.998,
     * which rounds to "16.0" and prints "16", while 80 / 7.501 is about 10.665 and prints "10.7".
     */
    public String formatPressure(float value) {
        //Here specify no. of decimal places to display. In your case 1
        @SuppressLint("DefaultLocale") String tempFormattedDoule = String.format(java.util.Locale.US, "%.1f", value);
        float converteddouble = parseFloatSafe(tempFormattedDoule);

        int intdouble = (int) converteddouble;
        //if value in double type does not have any decimal places then don't display the decimal places
        //Ex. 1.5 --> 1.5
        //-1.00 --> -1
        if(converteddouble==intdouble) {
            return "" + intdouble;
        }

        return "" + converteddouble;
    }

    /**
     * Returns 0 instead of throwing when the text does not parse.
     */
    public float parseFloatSafe(String str) {
        try {
            return Float.parseFloat(str);
        } catch (NumberFormatException e) {
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the loading row
        if( items.get(position) != null){
            return  typeItem;
        }

        // Instead of null, you could check for a footer
        return typeProgress;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if(viewType==typeItem){
        View v = LayoutInflater.from(activity).inflate(R.layout.pressure_item_layout, parent, false);
            viewHolder = new PressureViewHolder(v);
        }
        else{
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            viewHolder=new PressureProgressViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof PressureViewHolder) {
            float sys, dia;
            // Readings are stored in mmHg. Unit 2 converts both values to kPa before formatting
            // and comparison; otherwise the int casts cut off the decimals.
            selectedItem = items.get(position);
            sys = selectedItem.getSysVal(); dia = selectedItem.getDiaVal();

            String pressureTag;
            if (PreferenceStore.peekInstance().getPressureUnit() == 2) {//mmhg to kpa
                sys=sys/7.501f;dia=dia/7.501f;
                pressureTag = formatPressure(sys)+" | "+formatPressure(dia);}
            else{
                pressureTag = (int)sys+" | "+(int)dia;}

            // A value equal to the limit already counts as high.
            if(sys>=sysLimit){
                ((PressureViewHolder) holder).sysLight.setBackgroundColor(activity.getResources().getColor(R.color.orange));}
            else{
                ((PressureViewHolder) holder).sysLight.setBackgroundColor(activity.getResources().getColor(R.color.chart_green));
            }

            if(dia>=diaLimit){
                ((PressureViewHolder) holder).diaLight.setBackgroundColor(activity.getResources().getColor(R.color.orange));}
            else{
                ((PressureViewHolder) holder).diaLight.setBackgroundColor(activity.getResources().getColor(R.color.chart_green));
            }

            ((PressureViewHolder) holder).pressureValue.setText(pressureTag);
            ((PressureViewHolder) holder).pressureDate.setText(formatDate(selectedItem.getPressureDate()));

            ((PressureViewHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
                // Records the tapped item in selectedItem before opening the dialog, because
                // showDeleteDialog reads that shared field for its text and for the item to
                // delete.
                @Override
                public void onClick(View view) {
                    selectedItem = items.get(position);
                    showDeleteDialog(position);
                }
            });

        } else {
            ((PressureProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Reparses the stored "yyyy-MM-dd HH:mm:ss" text and rebuilds it without seconds, with
     * zero-padded month, day, hour and minute and two spaces before the time. Text that does not
     * parse yields an empty string.
     */
    public String formatDate(String today_date){
        String formattedDate="";
        DateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c=Calendar.getInstance();
        try {
            java.util.Date dt = sdf.parse(today_date);
            c.setTime(dt);
            // Calendar.MONTH is zero-based, hence the + 1.
            formattedDate = c.get(Calendar.YEAR) + "-" + String.format(java.util.Locale.US, "%02d", (c.get(Calendar.MONTH) + 1)) + "-" + String.format(java.util.Locale.US, "%02d", c.get(Calendar.DAY_OF_MONTH)) + "  " + String.format(java.util.Locale.US, "%02d", c.get(Calendar.HOUR_OF_DAY)) + ":" + String.format(java.util.Locale.US, "%02d", c.get(Calendar.MINUTE));

        } catch (ParseException e) {
        }
        return formattedDate;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Call after a requested page has been added, so that the next scroll to the end can request
     * another one.
     */
    public void resetLoadTrigger(){
        loadTriggered = false;
    }

    /**
     * Inner class bound only for non-null items; sysLight and diaLight are the colored markers.
     */
    public class PressureViewHolder extends RecyclerView.ViewHolder {
        private TextView pressureValue, pressureDate;
        private RelativeLayout pressureLayout;
        private View sysLight,diaLight;
        private ImageView deleteButton;

        public PressureViewHolder(View itemView) {
            super(itemView);

            pressureValue = (TextView) itemView.findViewById(R.id.pressure_val);
            pressureDate = (TextView) itemView.findViewById(R.id.pressure_date);
            pressureLayout = (RelativeLayout) itemView.findViewById(R.id.pressure_layout);
            sysLight = (View) itemView.findViewById(R.id.sys_light);
            diaLight = (View) itemView.findViewById(R.id.dia_light);
            deleteButton=(ImageView)itemView.findViewById(R.id.delete_pressure);

        }

    }

    /**
     * Static holder for null entries; it needs no adapter state.
     */
    public static class PressureProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public  PressureProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Builds a fresh dialog on each call and stores its views in fields, replacing any from an
     * earlier call.
     */
    public void showDeleteDialog(final int position){

        View mView = LayoutInflater.from(activity).inflate(R.layout.alert_permission_grant_layout,null);
        dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);

        dialogBuilder.setView(mView);
        dialogBuilder.setCancelable(true);

        dialog = dialogBuilder.create();
        dialog.show();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertTitle = (TextView)mView.findViewById(R.id.alert_title);
        alertDesc = (TextView)mView.findViewById(R.id.alert_desc);
        grantButton = (Button) mView.findViewById(R.id.grant_btn);
        cancelButton = (Button) mView.findViewById(R.id.cancel_btn);
        alertLayout = (LinearLayout) mView.findViewById(R.id.alert_back);
        alertImage = (ImageView) mView.findViewById(R.id.alert_img);

        alertLayout.setBackgroundColor(activity.getResources().getColor(R.color.chart_red));
        alertImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.blood_presure_white));

        alertTitle.setTypeface(boldFont);
        alertDesc.setTypeface(mediumFont);

        alertTitle.setText(activity.getString(R.string.delete_blood_presure));
        grantButton.setText(activity.getString(R.string.yes_delete));

        String desc;
        // The description embeds the raw stored date text, not the formatted one shown in the row.
        desc = activity.getString(R.string.delete_progress_desc1) + "\n" + (selectedItem.getPressureDate()) + " " + activity.getString(R.string.delete_blood_presure1);
        alertDesc.setText(desc);

        // Copied into a final local, so the confirm button deletes the item chosen now, even if
        // later binds or clicks reassign the shared selectedItem before the user confirms.
        final PressureItem itemToDelete = selectedItem;
        grantButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View view) {
                // Removes the database row first, then the list entry at the captured position,
                // then refreshes the list and lets AddBloodPressure update its empty view. The
                // cast requires the adapter's activity to be an AddBloodPressure.
                pressureDatabase.removePressure(itemToDelete.getPressureId());
                items.remove(position);
                notifyDataSetChanged();
                ((AddBloodPressure)activity).updateEmptyView();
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

}
