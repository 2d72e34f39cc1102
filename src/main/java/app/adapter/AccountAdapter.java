/*
 * Binds subscription plans to cards in a RecyclerView, showing the month count, price, a
 * struck-through old price, a saving line and a per-month price. Every amount goes through
 * formatPrice, which rounds to two decimals and drops the fraction when the result is whole.
 * Selection state lives in static fields of AccountActivity. selectedAccountId picks each card's
 * colour, and selectPrompted starts a staggered pulse. A card tap writes the chosen id and a price
 * label into those fields, then rebinds every row.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syrarex.lifestyle.Model.AccountItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AccountActivity;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountViewHolder> {

    private List<AccountItem> items;
    /**
     * Shared by binds and click handlers, and each one reassigns it before use, so it only ever
     * holds the last bound or last clicked row.
     */
    private AccountItem currentItem;
    private Context context;

    private Typeface mediumFont;
    private Typeface boldFont;
    private Typeface lightFont;

    /**
     * Grouping and decimal symbols come from this locale, so 1234.5 is shown as "1,234.5".
     */
    private Locale locale = Locale.ENGLISH;

    public AccountAdapter(List<AccountItem> items, Context context) {
        this.items = items;
        this.context = context;
        boldFont = ResourcesCompat.getFont(context, R.font.bold);
        boldFont = ResourcesCompat.getFont(context, R.font.bold);
        mediumFont = ResourcesCompat.getFont(context, R.font.medium);
        lightFont = ResourcesCompat.getFont(context, R.font.light);
    }

    /**
     * Any text that Double.parseDouble rejects with NumberFormatException, such as "abc", gives 0.
     */
    public double parseDoubleSafe(String stringDouble) {
        double parsedStringToDouble = 0;
        try {
            parsedStringToDouble = Double.parseDouble(stringDouble);
        } catch (NumberFormatException e) {
            // unparsable text counts as 0
        }
        return parsedStringToDouble;
    }

    public String formatPrice(double priceVal) {
        // Locale.US keeps a dot separator so the text parses back. For example, 19.999 becomes
        // "20.00", then 20.0, which is whole and shows as "20". 12.5 becomes "12.50", then 12.5,
        // which shows as "12.5".
        String price = String.format(Locale.US, "%.2f", priceVal);
        double priceDouble = parseDoubleSafe(price);
        String finalPrice = "";
        if(priceDouble == (int) priceDouble) {
            int finalPriceInt = (int) priceDouble;
            finalPrice = NumberFormat.getNumberInstance(locale).format(finalPriceInt);
        } else {
            finalPrice = NumberFormat.getNumberInstance(locale).format(priceDouble);
        }
        return finalPrice;
    }

    /**
     * Inner class because it reads the adapter's font fields, which the constructor has loaded
     * before any holder is built.
     */
    public class AccountViewHolder extends RecyclerView.ViewHolder {
        private TextView monthValue, monthText, priceText, oldPriceText, savingText, perMonthText;
        private CardView accountLayout;
        private ImageView offerImage;

        public AccountViewHolder(@NonNull View itemView) {
            super(itemView);

            monthValue = itemView.findViewById(R.id.month_val);
            monthText = itemView.findViewById(R.id.month_txt);
            priceText = itemView.findViewById(R.id.price_txt);
            oldPriceText = itemView.findViewById(R.id.old_price_txt);
            savingText = itemView.findViewById(R.id.saving_txt);
            perMonthText = itemView.findViewById(R.id.per_month_txt);
            accountLayout = itemView.findViewById(R.id.account_layout);
            offerImage = itemView.findViewById(R.id.offer_img);

            monthValue.setTypeface(boldFont);
            monthText.setTypeface(lightFont);
            priceText.setTypeface(mediumFont);
            savingText.setTypeface(mediumFont);
            oldPriceText.setTypeface(lightFont);


        }
    }

    @Override
    public void onBindViewHolder(@NonNull AccountViewHolder holder, int position) {

        currentItem = items.get(position);

        String priceUnit = currentItem.getPriceUnit();

        String priceText = formatPrice(currentItem.getPrice()) + " " + priceUnit;
        // The old price shown is twice the stored oldPrice, and the saving below uses the same
        // doubled figure. With oldPrice 30 and price 45, the card shows old 60 and a saving of 15.
        String oldPriceText = formatPrice(currentItem.getOldPrice() * 2) + " " + priceUnit;

        holder.monthValue.setText(currentItem.getMonth() + "");
        holder.priceText.setText(priceText);
        holder.oldPriceText.setText(oldPriceText);


        // While the prompt is on, card n pulses after n*100 ms: row 0 pulses at once and row 3
        // after 300 ms, giving a cascade down the list.
        if(AccountActivity.selectPrompted) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    YoYo.with(Techniques.Pulse)
                            .duration(500)
                            .repeat(0)
                            .playOn(holder.accountLayout);
                }
            }, position * 100);
        }

        // equals is called on the static id, so it must be non-null before any bind.
        if(AccountActivity.selectedAccountId.equals(currentItem.getAccountId())) {
            holder.accountLayout.setCardBackgroundColor(context.getResources().getColor(R.color.papaya_light2));

        } else {
            holder.accountLayout.setCardBackgroundColor(context.getResources().getColor(R.color.gray_light2));
        }

        // The tapped card becomes the selection and the prompt is cleared, so later binds stop
        // pulsing. notifyDataSetChanged recolours every card because the previously selected card
        // may be any other row.
        holder.accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentItem = items.get(position);
                AccountActivity.selectedAccountId = currentItem.getAccountId();
                // Built from the raw price rather than formatPrice, so it reads like "45.0"
                // followed by the unit.
                AccountActivity.profileId = currentItem.getPrice() + " " + currentItem.getPriceUnit();
                AccountActivity.selectPrompted = false;
                YoYo.with(Techniques.Pulse)
                        .duration(500)
                        .repeat(0)
                        .playOn(holder.accountLayout);
                notifyDataSetChanged();
            }
        });

        // Only an offer value of 1 shows the badge; every other value hides it.
        if(currentItem.getOffer() == 1) {
            holder.offerImage.setVisibility(View.VISIBLE);
        } else {
            holder.offerImage.setVisibility(View.GONE);
        }

        // A month count of exactly 1 uses the singular string; any other count uses the plural.
        if(currentItem.getMonth() == 1) {
            holder.monthText.setText(context.getString(R.string.month));
        } else {
            holder.monthText.setText(context.getString(R.string.months));
        }

        // The plan price is spread over its months, so 60 over 12 months shows as "5" followed by
        // the unit, " / " and the month string.
        String perMonthText = formatPrice(currentItem.getPrice() / currentItem.getMonth()) + " "
                + currentItem.getPriceUnit() + " / " + context.getString(R.string.month);

        holder.perMonthText.setText(perMonthText);

        // OR adds strike-through and keeps the other paint flags, and repeating it on rebinds
        // changes nothing.
        holder.oldPriceText.setPaintFlags(holder.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        String savingTxt = "";
        // An old price of 0 hides the saving line and the text is set to empty, so a recycled card
        // never shows another plan's saving.
        if(currentItem.getOldPrice() == 0) {
            holder.savingText.setVisibility(View.GONE);
        } else {
            holder.savingText.setVisibility(View.VISIBLE);
            savingTxt = formatPrice((currentItem.getOldPrice() * 2) - currentItem.getPrice()) + " " + priceUnit + " " +
                    context.getString(R.string.saving) ;
        }

        holder.savingText.setText(savingTxt);



    }

    @NonNull
    @Override
    public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.account_item_layout, viewGroup, false);
        AccountViewHolder holder = new AccountViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
