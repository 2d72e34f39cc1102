/*
 * A second chart type list, where each row shows a tinted icon, a name and an identifier line,
 * with either a selection mark or a VIP badge. The mode given at construction sets which rows are
 * locked when unlocked is false. Tapping an open row calls selectChartType on the hosting
 * ChartActivity with position + 1. Tapping a locked row goes through openAccountScreen to
 * AccountActivity.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.Model.ChartTypeItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AccountActivity;
import com.syrarex.lifestyle.activity.ChartActivity;

import java.util.List;

public class ChartTypeSelectAdapter extends RecyclerView.Adapter<ChartTypeSelectAdapter.ChartTypeSelectHolder>

{

    private Context context;
    private List<ChartTypeItem> items;
    private ChartTypeItem selectedItem;
    private Typeface mediumFont, boldFont;

    /**
     * Both values are fixed at construction, and they decide the lock state for every bind and
     * tap.
     */
    private boolean unlocked;
    private int mode;

    public ChartTypeSelectAdapter(List<ChartTypeItem> items, Context context, int mode, boolean unlocked)
    {
        this.items = items;
        this.context = context;
        this.mode = mode;
        this.unlocked = unlocked;
        mediumFont = ResourcesCompat.getFont(context, R.font.medium);
        boldFont = ResourcesCompat.getFont(context, R.font.bold);
    }


    @Override
    public void onBindViewHolder(ChartTypeSelectHolder holder, final int position)
    {

        final ChartTypeItem chartTypeItem = items.get(position);
        // Overwritten on each bind and tap; it holds whichever item was touched last.
        selectedItem = chartTypeItem;


        // In mode 2 the first entry is always available; otherwise every entry needs an unlocked account
        if (mode == 2)
        {
            // Every branch sets both views, so a recycled row keeps no visibility from its
            // previous item.
            if (position > 0)
            {
                if (unlocked)
                {
                    holder.selImg.setVisibility(View.VISIBLE);
                    holder.vipLayout.setVisibility(View.GONE);
                }
                else
                {
                    holder.selImg.setVisibility(View.GONE);
                    holder.vipLayout.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                holder.selImg.setVisibility(View.VISIBLE);
                holder.vipLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            if (unlocked)
            {
                holder.selImg.setVisibility(View.VISIBLE);
                holder.vipLayout.setVisibility(View.GONE);
            }
            else
            {
                holder.selImg.setVisibility(View.GONE);
                holder.vipLayout.setVisibility(View.VISIBLE);

            }
        }


        // The mark image is set whether or not the mark is visible.
        if (selectedItem.isChartSel())
        {
            holder.selImg.setImageDrawable(context.getResources().getDrawable(R.drawable.chart_check));
        }
        else
        {
            holder.selImg.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_nosel));
        }

        // Here getChartImg is read as a color resource; SRC_IN paints the icon's visible pixels in
        // that color and keeps its shape.
        holder.chartImg.setColorFilter(ContextCompat.getColor(context, selectedItem.getChartImg()), PorterDuff.Mode.SRC_IN);
        holder.chartName.setText(selectedItem.getChartName());
        // The identifier view shows the item's description text.
        holder.chartId.setText(selectedItem.getChartDesc());


        holder.itemLayout.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v)
            {
                selectedItem = items.get(position);

                // Taps follow the same gate as binding; for example, in mode 2 row 0 calls
                // selectChartType(1) even when locked, while in any other mode that row opens the
                // account screen when locked.
                if (mode == 2)
                {
                    if (position > 0)
                    {
                        if (unlocked)
                        {
                            ((ChartActivity) context).selectChartType(position + 1);
                        }
                        else
                        {
                            openAccountScreen();
                        }
                    }
                    else
                    {
                        ((ChartActivity) context).selectChartType(position + 1);
                    }
                }
                else
                {
                    if (unlocked)
                    {
                        ((ChartActivity) context).selectChartType(position + 1);
                    }
                    else
                    {
                        openAccountScreen();
                    }
                }


            }
        });

    }

    @Override
    public ChartTypeSelectHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // create a new view

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chart_type_item_layout2, parent, false);

        return new ChartTypeSelectHolder((v));
    }



    /**
     * Starts AccountActivity from the adapter's context; every tap on a locked row ends here.
     */
    public void openAccountScreen()
    {
        Intent intent = new Intent(context, AccountActivity.class);
        context.startActivity(intent);
    }


    @Override
    public int getItemCount()
    {
        return items.size();
    }


    public class ChartTypeSelectHolder extends RecyclerView.ViewHolder

    {
        private TextView chartId, chartName, vipText;
        private LinearLayout vipLayout;
        private ImageView chartImg, selImg;
        private RelativeLayout itemLayout;


        public ChartTypeSelectHolder(View itemView) {
            super(itemView);

            chartId = (TextView) itemView.findViewById(R.id.chart_id);
            chartName = (TextView) itemView.findViewById(R.id.chart_name);
            vipText = (TextView) itemView.findViewById(R.id.vip_txt);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.chart_item_layout);
            vipLayout = (LinearLayout) itemView.findViewById(R.id.vip_layout);
            chartImg = (ImageView) itemView.findViewById(R.id.chart_img);
            selImg = (ImageView) itemView.findViewById(R.id.sel_img);

            // Fonts come from the adapter's fields, which are loaded in its constructor before any
            // holder exists.
            chartName.setTypeface(boldFont);
            chartId.setTypeface(boldFont);
            vipText.setTypeface(mediumFont);


        }
    }
}
