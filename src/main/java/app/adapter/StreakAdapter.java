/*
 * Shows one cell for each day of a streak week, with the day name and a done or not-done look.
 * Each bind sets the background, the icon visibility and the text color in both branches, so a
 * recycled cell never keeps the look of the day it showed before.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.Model.StreakWeek;
import com.syrarex.lifestyle.R;

import java.util.List;

public class StreakAdapter extends RecyclerView.Adapter<StreakAdapter.StreakHolder>

{

    private Context context;
    private List<StreakWeek> weeks;
    /**
     * Set on each bind and read only within that same bind.
     */
    private StreakWeek selectedWeek;

    private Typeface mediumFont;

    /**
     * The caller's list is kept by reference, so changes to it show only after the caller notifies
     * the adapter.
     */
    public StreakAdapter(List<StreakWeek> weeks, Context context)

    {
        this.weeks = weeks;
        this.context = context;
        mediumFont = ResourcesCompat.getFont(context, R.font.medium);
    }


    @Override
    public void onBindViewHolder(StreakHolder holder, int position) {
        selectedWeek = weeks.get(position);

        // Done days get back_streak1, the streak icon and white text; all other days get
        // back_streak0, no icon and black text.
        if (selectedWeek.isDone())
        {
            holder.streakLayout.setBackground(context.getResources().getDrawable(R.drawable.back_streak1));
            holder.streakImg.setVisibility(View.VISIBLE);
            holder.dayName.setTextColor(context.getResources().getColor(R.color.white));
        }
        else
        {
            holder.streakLayout.setBackground(context.getResources().getDrawable(R.drawable.back_streak0));
            holder.streakImg.setVisibility(View.GONE);
            holder.dayName.setTextColor(context.getResources().getColor(R.color.black));
        }

        holder.dayName.setText(selectedWeek.getDayName());

    }

    @Override
    public StreakHolder onCreateViewHolder (ViewGroup parent,int viewType){

        // create a new view

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.streak_item_layout, parent, false);

        return new StreakHolder((v));
    }


    @Override
    public int getItemCount()
    {
        return weeks.size();
    }

    public class StreakHolder extends RecyclerView.ViewHolder

    {
        private TextView dayName;
        private ImageView streakImg;
        private LinearLayout streakLayout;



        public StreakHolder(View itemView)
        {
            super(itemView);

            dayName = (TextView) itemView.findViewById(R.id.day_name);
            streakLayout = (LinearLayout) itemView.findViewById(R.id.streak_layout);
            streakImg = (ImageView) itemView.findViewById(R.id.streak_img);

            // The font is loaded once in the adapter constructor and applied when the holder is
            // created, not on each bind.
            dayName.setTypeface(mediumFont);
        }
    }
}
