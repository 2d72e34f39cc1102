/*
 * Shows progress photos as dated cards in a paged RecyclerView, with null list entries rendered as
 * loading rows. Binding a card calls formatDate, which parses the item's date and leaves the year,
 * month and day in adapter fields that onBindViewHolder then reads, so the two steps must stay in
 * that order. A scroll listener requests more items through LoadMoreListener once the last row is
 * visible and waits for resetLoadTrigger before asking again. Tapping a card tells
 * ProgressGalleryActivity which position to open.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listener.LoadMoreListener;

import com.syrarex.lifestyle.Model.ProgressImage;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.ProgressGalleryActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class ProgressAdapter extends RecyclerView.Adapter {

    final private int typeItem = 1;
    final private int typeProgress = 0;

    private List<ProgressImage> items;
    private Activity activity;
    private ProgressImage selectedItem;
    private RecyclerView recyclerView;
    /**
     * Set when a load is requested; only resetLoadTrigger clears it.
     */
    private boolean loadTriggered;
    private int loadThreshold = 1;
    private LinearLayoutManager layoutManager;
    private int totalItemCount, lastVisibleIndex;
    private LoadMoreListener loadMoreListener;

    private Calendar calendar = Calendar.getInstance();
    /**
     * Written by formatDate for the item in selectedItem and read right after by onBindViewHolder.
     */
    private int year, monthIndex, day;
    private String monthName;

    public ProgressAdapter(List<ProgressImage> items, Activity activity, RecyclerView recyclerView) {
        this.items = items;
        this.activity = activity;
        this.recyclerView = recyclerView;

        // Paging needs a LinearLayoutManager or a subclass; otherwise no scroll listener is added
        // and this adapter never calls onLoadMore.
        if(recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            layoutManager = (LinearLayoutManager)this.recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleIndex = layoutManager.findLastVisibleItemPosition();
                    // With a threshold of 1 this fires once the final row is visible, for example
                    // 12 items and a last visible index of 11. The flag is set even when no
                    // listener is attached.
                    if (!loadTriggered && totalItemCount <= (lastVisibleIndex + loadThreshold)) {
                        if (loadMoreListener != null)
                            loadMoreListener.onLoadMore();

                        loadTriggered = true;
                    }
                }

            });
        }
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
            View v = LayoutInflater.from(activity).inflate(R.layout.progress_image_item_layout, parent, false);
            viewHolder = new ProgressImageViewHolder(v);
        }
        else{
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item_horizontal, parent, false);
            viewHolder=new ImageProgressViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ProgressImageViewHolder) {
            // formatDate reads this field, so it must be assigned before the date text is set.
            selectedItem = items.get(position);

            ((ProgressImageViewHolder) holder).dateText.setText(formatDate());
            ((ProgressImageViewHolder) holder).yearText.setText(year+"");

            // Satisfaction codes 1, 2 and 3 select the label and its background color.
            if(selectedItem.getSatisfy()==1){
                ((ProgressImageViewHolder) holder).stateText.setText(activity.getString(R.string.satisfaction));
                ((ProgressImageViewHolder) holder).stateText.setBackgroundColor(activity.getResources().getColor(R.color.chart_green));
            } else if(selectedItem.getSatisfy()==2){
                ((ProgressImageViewHolder) holder).stateText.setText(activity.getString(R.string.dissatisfaction));
                ((ProgressImageViewHolder) holder).stateText.setBackgroundColor(activity.getResources().getColor(R.color.red));
            } else if(selectedItem.getSatisfy()==3){
                ((ProgressImageViewHolder) holder).stateText.setText(activity.getString(R.string.unchanged));
                ((ProgressImageViewHolder) holder).stateText.setBackgroundColor(activity.getResources().getColor(R.color.gray));
            }

            // A non-empty note shows the note icon; an empty note clears the image, so a recycled
            // card does not keep it.
            if(!selectedItem.getNote().equals("")){
                ((ProgressImageViewHolder) holder).noteIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.menu_note));
            } else {
                ((ProgressImageViewHolder) holder).noteIcon.setImageDrawable(null);
            }

            ((ProgressImageViewHolder) holder).itemCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click hands the position captured at bind time to
                    // ProgressGalleryActivity; the cast requires the adapter's activity to be that
                    // class.
                    selectedItem = items.get(position);
                    ((ProgressGalleryActivity)activity).showImageAt(position);
                }
            });

        } else {
            ((ImageProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Parses selectedItem's "yyyy-MM-dd" date, stores the day, zero-based month and year in
     * fields, and returns the day followed by a three-letter English month name. A date that does
     * not parse falls back to day 1, month 0 and year 1990, which prints "1 Jan".
     */
    public String formatDate(){
        Calendar c=Calendar.getInstance();
        DateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        try {
            java.util.Date dt = sdf.parse(selectedItem.getProgressDate());
            c.setTime(dt);
            day = c.get(Calendar.DAY_OF_MONTH);//date
            monthIndex = c.get(Calendar.MONTH);//month
            year = c.get(Calendar.YEAR);//year
        }catch (ParseException e) {
            year = 1990; monthIndex = 0; day = 1;
        }

        // Calendar.MONTH is zero-based, so index 0 maps to Jan and 11 to Dec.
        if(monthIndex==0) monthName="Jan";
        else if(monthIndex==1) monthName = "Feb";
        else if(monthIndex==2) monthName = "Mar";
        else if(monthIndex==3) monthName = "Apr";
        else if(monthIndex==4) monthName = "May";
        else if(monthIndex==5) monthName = "Jun";
        else if(monthIndex==6) monthName = "Jul";
        else if(monthIndex==7) monthName = "Aug";
        else if(monthIndex==8) monthName = "Sep";
        else if(monthIndex==9) monthName = "Oct";
        else if(monthIndex==10) monthName = "Nov";
        else if(monthIndex==11) monthName = "Dec";

        return day+" "+monthName;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Call once the requested items are in the list, so reaching the end again can trigger another
     * load.
     */
    public void resetLoadTrigger(){
        loadTriggered = false;
    }

    /**
     * Inner class, so it can load fonts from the adapter's activity; each new holder loads them
     * again.
     */
    public class ProgressImageViewHolder extends RecyclerView.ViewHolder {
        private TextView dateText, yearText, stateText;
        private ImageView noteIcon;
        private CardView itemCard;

        public ProgressImageViewHolder(View itemView) {
            super(itemView);

            yearText = (TextView) itemView.findViewById(R.id.progress_year);
            dateText = (TextView) itemView.findViewById(R.id.progress_date);
            stateText = (TextView) itemView.findViewById(R.id.progress_state);
            itemCard = (CardView) itemView.findViewById(R.id.progress_item_layout);
            noteIcon = (ImageView) itemView.findViewById(R.id.menu_note);

            Typeface boldFont = ResourcesCompat.getFont(activity, R.font.bold);
            Typeface lightFont = ResourcesCompat.getFont(activity, R.font.light);
            Typeface mediumFont = ResourcesCompat.getFont(activity, R.font.medium);

            dateText.setTypeface(mediumFont);
            yearText.setTypeface(lightFont);
            stateText.setTypeface(lightFont);

        }

    }

    /**
     * Holder for the loading row shown for null entries; the indeterminate flag is set on each
     * bind.
     */
    public static class ImageProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public  ImageProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

}
