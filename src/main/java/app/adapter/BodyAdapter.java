/*
 * Shows a list of chart items as rows with an image and a name, and highlights the background of
 * each row whose body-selection flag is 1. A tap clears every flag and sets the tapped one, so
 * exactly one item stays flagged. It then hands that item to the hosting BodyActivity through its
 * static field and its update call, and rebinds every row. The list is held by reference, so these
 * flag changes land in the caller's own items.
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
import com.syrarex.lifestyle.activity.BodyActivity;

import java.util.List;

public class BodyAdapter extends RecyclerView.Adapter<BodyAdapter.BodyViewHolder> {

    private List<ChartItem> items;
    private Context context;
    private Typeface typeface;

    /**
     * Holds the item from the latest bind or click, and every bind overwrites it, which is why the
     * click handler fetches its item by position again.
     */
    private ChartItem selectedItem;

    public BodyAdapter(List<ChartItem> items, Context context) {
        this.items = items;
        this.context = context;
        // Loaded once per adapter; the inner view holder reads this outer field and applies it to
        // each name view.
        typeface = ResourcesCompat.getFont(context, R.font.light);
    }

    /**
     * Sets the flag to 0 on every item but redraws nothing, so the caller must notify the adapter
     * afterwards, as the click handler does.
     */
    public void clearSelection() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setBodySel(0);
        }
    }

    @Override
    public void onBindViewHolder(BodyViewHolder holder, final int position) {

        selectedItem = items.get(position);
        if (selectedItem.getBodySel() == 1) {
            holder.backView.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_papaya));
        } else {
            // Holders are recycled, so without this reset a row reused from a selected item would
            // keep its highlight.
            holder.backView.setImageDrawable(null);
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing before setting leaves exactly one flag at 1: tapping row 2 after row 0
                // resets row 0 and then marks row 2.
                clearSelection();
                selectedItem = items.get(position);
                selectedItem.setBodySel(1);

                // The context is cast to BodyActivity, so a tap only works when the adapter was
                // created with that activity.
                BodyActivity.selectedBodyItem = selectedItem;
                ((BodyActivity) context).updateSelectedBody();
                // A full refresh is needed because two rows change background, the one that was
                // selected and the one now tapped.
                notifyDataSetChanged();
            }
        });

        holder.imageView.setImageResource(selectedItem.getBodyImg());
        holder.nameView.setText(selectedItem.getBodyName());
    }

    @Override
    public BodyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.body_item_layout, parent, false);

        return new BodyViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private LinearLayout itemLayout;
        private ImageView backView, imageView;

        public BodyViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.body_name);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.body_item_layout);
            backView = (ImageView) itemView.findViewById(R.id.body_item_back);
            imageView = (ImageView) itemView.findViewById(R.id.body_item_img);

            nameView.setTypeface(typeface);
        }
    }
}
