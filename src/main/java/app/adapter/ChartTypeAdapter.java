/*
 * Lists chart types, each with an image, name, description and a selected or unselected mark, and
 * lets the user pick one. The first type is always open. The others show the mark only when
 * unlocked is true; otherwise they show a VIP badge, and tapping them opens AccountActivity. A
 * pick calls selectChartType on the hosting ChartActivity with a one-based number, so the context
 * passed in must be that activity.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syrarex.lifestyle.Model.ChartTypeItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AccountActivity;
import com.syrarex.lifestyle.activity.ChartActivity;

import java.util.List;

public class ChartTypeAdapter extends RecyclerView.Adapter<ChartTypeAdapter.ChartTypeHolder>

{

    private Context context;
    private List<ChartTypeItem> items;
    private ChartTypeItem selectedItem;
    /**
     * Fixed at construction, so a change in account state shows only with a new adapter.
     */
    private boolean unlocked;

    private Typeface lightFont, boldFont, mediumFont;


    public ChartTypeAdapter(List<ChartTypeItem> items, Context context, boolean unlocked)
    {
        this.items = items;
        this.context = context;
        this.unlocked = unlocked;

        lightFont = ResourcesCompat.getFont(context, R.font.light);
        boldFont = ResourcesCompat.getFont(context, R.font.bold);
        mediumFont = ResourcesCompat.getFont(context, R.font.medium);
    }


    @Override
    public void onBindViewHolder(ChartTypeHolder holder, final int position)
    {

        final ChartTypeItem chartTypeItem = items.get(position);
        // Overwritten on each bind and each tap; it holds whichever item was touched last.
        selectedItem = chartTypeItem;

        // Both branches set the image, so a recycled row never keeps the previous item's mark.
        if (selectedItem.isChartSel())
        {
            holder.selImg.setImageDrawable(context.getResources().getDrawable(R.drawable.chart_check));

        }
        else
        {
            holder.selImg.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_nosel));

        }

        // Only the first chart type is free; the others need an unlocked account
        if (position > 0)
        {
            // Every branch sets both views, so recycled rows never keep the badge or mark
            // visibility of an earlier item.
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

        // getChartImg is passed to Glide as a resource id with disk and memory caching both off,
        // so each bind loads the image afresh.
        Glide.with(context).load(Integer.valueOf(selectedItem.getChartImg())).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.chartImg);

        holder.chartName.setText(selectedItem.getChartName());
        holder.chartDesc.setText(selectedItem.getChartDesc());

        holder.itemLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectedItem = items.get(position);

                // Same gate as when binding; position 0 becomes type 1 and position 2 becomes type
                // 3, while a locked row opens AccountActivity instead.
                if (position > 0)
                {
                    if (unlocked)
                    {
                        ((ChartActivity) context).selectChartType(position + 1);
                    }
                    else
                    {
                        Intent intent = new Intent(context, AccountActivity.class);
                        context.startActivity(intent);
                    }
                }
                else
                {
                    ((ChartActivity) context).selectChartType(position + 1);
                }

            }
        });
    }

    @Override
    public ChartTypeHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // create a new view

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chart_type_item_layout, parent, false);

        return new ChartTypeHolder((v));
    }


    @Override
    public int getItemCount()
    {
        return items.size();
    }


    public class ChartTypeHolder extends RecyclerView.ViewHolder

    {
        private TextView chartName, chartDesc, vipText;
        private ImageView chartImg, selImg;
        private RelativeLayout itemLayout;
        private LinearLayout vipLayout;


        public ChartTypeHolder(View itemView) {
            super(itemView);

            chartName = (TextView) itemView.findViewById(R.id.chart_name);
            chartDesc = (TextView) itemView.findViewById(R.id.chart_desc);
            vipText = (TextView) itemView.findViewById(R.id.vip_txt);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.chart_item_layout);
            vipLayout = (LinearLayout) itemView.findViewById(R.id.vip_layout);
            chartImg = (ImageView) itemView.findViewById(R.id.chart_img);
            selImg = (ImageView) itemView.findViewById(R.id.sel_img);

            // These fonts come from the adapter's fields, which the constructor loads before any
            // holder is created.
            chartName.setTypeface(boldFont);
            chartDesc.setTypeface(lightFont);
            vipText.setTypeface(mediumFont);


        }
    }
}
