/*
 * Shows a list of body-part chart items with one selected at a time. The selection is kept in each
 * item's bodySel flag (1 selected, 0 not), not in the adapter. Binding draws a highlight circle
 * behind the image only for the flagged item. A tap clears all flags, flags the tapped item,
 * redraws the whole list and reports the item's body id to ChartActivity, so the context passed in
 * must be that activity.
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

import com.syrarex.lifestyle.Model.ChartItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.ChartActivity;

import java.util.List;

public class BodyAdapter2 extends RecyclerView.Adapter<BodyAdapter2.BodyViewHolder>{

    private List<ChartItem> items;
    private Context context;
    private ChartItem selectedItem;
    private Typeface typeface;

    public BodyAdapter2(List<ChartItem> items, Context context) {
        this.items = items;
        this.context = context;
        // The light font is loaded once here and shared by every view holder, instead of being
        // resolved for each row.
        this.typeface = ResourcesCompat.getFont(context, R.font.light);
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private ImageView image, background;
        private LinearLayout itemLayout;

        public BodyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.body_name);
            itemLayout = (LinearLayout) view.findViewById(R.id.body_item_layout);
            background = (ImageView) view.findViewById(R.id.body_item_back);
            image = (ImageView) view.findViewById(R.id.body_item_img);

            title.setTypeface(typeface);
        }
    }

    /**
     * Sets bodySel to 0 on every item but refreshes no views, so callers must notify the adapter
     * afterwards, as the click handler does.
     */
    public void clearSelection() {
        for (int i=0; i<items.size(); i++) {
            items.get(i).setBodySel(0);
        }
    }

    @Override
    public void onBindViewHolder(BodyViewHolder holder, final int position) {
        // selectedItem here is just the item at this position while binding, not necessarily the
        // selected one; every bind and click overwrites it.
        selectedItem = items.get(position);
        if (selectedItem.getBodySel() == 1) {
            holder.background.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_papaya));
        }
        else {
            // Holders are recycled, so the drawable must be cleared here; otherwise a row reused
            // from a selected item would keep its highlight.
            holder.background.setImageDrawable(null);
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelection();
                selectedItem = items.get(position);
                selectedItem.setBodySel(1);
                // A full refresh is used because the previous selection could be at any position;
                // only the old and new rows actually change.
                notifyDataSetChanged();
                ((ChartActivity) context).onBodySelected(selectedItem.getBodyId());
            }
        });

        holder.image.setImageResource(selectedItem.getBodyImg());
        holder.title.setText(selectedItem.getBodyName());
    }

    @Override
    public BodyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.body_item_layout, parent, false);

        return new BodyViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
