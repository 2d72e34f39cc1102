/*
 * Binds a list of advice entries, each with a title and a description, to RecyclerView rows,
 * hiding the title area when the title is empty.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.Model.AdviceItem;
import com.syrarex.lifestyle.R;

import java.util.List;

public class AdviceAdapter extends RecyclerView.Adapter<AdviceAdapter.AdviceViewHolder> {

    /**
     * Reassigned on every bind; it only refers to the row currently being bound.
     */
    private AdviceItem selectedItem;
    private List<AdviceItem> items;
    private Context context;
    private Typeface boldFont, mediumFont, lightFont;

    public AdviceAdapter(List<AdviceItem> items, Context context) {
        this.items = items;
        this.context = context;

        boldFont = ResourcesCompat.getFont(context, R.font.bold);
        mediumFont = ResourcesCompat.getFont(context, R.font.medium);
        lightFont = ResourcesCompat.getFont(context, R.font.light);
    }

    @Override
    public void onBindViewHolder(final AdviceViewHolder holder, final int position) {
        selectedItem = items.get(position);
        // An empty title hides the whole title layout. The check calls equals on the title, so
        // getTitle must not return null. The text is still set afterwards, so a recycled row never
        // keeps an old title.
        if(selectedItem.getTitle().equals(""))
            holder.titleLayout.setVisibility(View.GONE);
        else
            holder.titleLayout.setVisibility(View.VISIBLE);

        holder.titleText.setText(selectedItem.getTitle());
        holder.descText.setText(selectedItem.getDesc());
    }

    @Override
    public AdviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.advice_item_layout, parent, false);
        return new AdviceViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inner class, so it can read the fonts the adapter loaded in its constructor; the title gets
     * the medium font and the description the light one.
     */
    public class AdviceViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText,descText;
        private LinearLayout titleLayout;

        public AdviceViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.info_title);
            descText = (TextView) itemView.findViewById(R.id.info_txt);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.title_layout);

            titleText.setTypeface(mediumFont);
            descText.setTypeface(lightFont);
        }

    }

}
