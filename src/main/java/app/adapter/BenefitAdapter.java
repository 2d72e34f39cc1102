/*
 * Lists account benefits in a RecyclerView, one TextView per row, all in the light font, and
 * binding only copies each benefit's info text.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.Model.AccountBenefit;
import com.syrarex.lifestyle.R;

import java.util.List;

public class BenefitAdapter extends RecyclerView.Adapter<BenefitAdapter.BenefitViewHolder> {

    private List<AccountBenefit> benefits;
    private AccountBenefit currentBenefit;
    private Context context;

    private Typeface mediumFont;
    private Typeface boldFont;
    private Typeface lightFont;

    public BenefitAdapter(List<AccountBenefit> benefits, Context context) {
        this.benefits = benefits;
        this.context = context;
        boldFont = ResourcesCompat.getFont(context, R.font.bold);
        mediumFont = ResourcesCompat.getFont(context, R.font.medium);
        lightFont = ResourcesCompat.getFont(context, R.font.light);
    }

    /**
     * Inner class so it can read lightFont from the adapter, which the constructor loads before
     * any holder exists.
     */
    public class BenefitViewHolder extends RecyclerView.ViewHolder {
        private TextView infoText;

        public BenefitViewHolder(@NonNull View itemView) {
            super(itemView);

            infoText = itemView.findViewById(R.id.info_txt);
            infoText.setTypeface(lightFont);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull BenefitViewHolder holder, int position) {
        // Reassigned on every bind, so it only holds the last bound row.
        currentBenefit = benefits.get(position);

        holder.infoText.setText(currentBenefit.getInfo());

    }

    @NonNull
    @Override
    public BenefitViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.info_item_layout, viewGroup, false);
        BenefitViewHolder holder = new BenefitViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor. The adapter keeps that same reference, so
        // changes to the list appear after a notify call.
        return benefits.size();
    }

}
