/*
 * Shows subscription plans as selectable cards in a RecyclerView and keeps the current choice in
 * static fields of SubscriptionFragment, which this adapter both reads and writes. Each bind
 * formats the price, the doubled old price, a per-month price and a saving through formatPrice. It
 * colors the card by comparing its account id with the stored selection and may also pulse it. A
 * card click writes the new selection back to those static fields and rebinds every row, so only
 * the chosen card stays highlighted.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.home.SubscriptionFragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syrarex.lifestyle.Model.AccountItem;
import com.syrarex.lifestyle.R;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class AccountAdapter2 extends RecyclerView.Adapter<AccountAdapter2.AccountViewHolder> {

    private Locale locale = Locale.ENGLISH;
    /**
     * Shared scratch reference, reassigned by each bind and each click, so it holds the right item
     * only just after that assignment.
     */
    private AccountItem selectedItem;
    private List<AccountItem> items;
    private Context context;
    private Typeface boldFont, mediumFont, lightFont;

    public AccountAdapter2(List<AccountItem> items, Context context) {
        this.items = items;
        this.context = context;

        boldFont = ResourcesCompat.getFont(context, R.font.bold);
        mediumFont = ResourcesCompat.getFont(context, R.font.medium);
        lightFont = ResourcesCompat.getFont(context, R.font.light);
    }

    /**
     * Rounds to two decimals, then drops the fraction when the rounded value is whole. 1.499
     * becomes "1.50" and prints "1.5", while 11.999 becomes "12.00", equals its int cast 12 and
     * prints "12". NumberFormat also adds grouping, so 1234.0 prints "1,234".
     */
    public String formatPrice(double value) {
        //Here specify no. of decimal places to display. In your case 2
        @SuppressLint("DefaultLocale") String tempFormattedDoule = String.format(java.util.Locale.US, "%.2f", value);
        double converteddouble = parseDoubleSafe(tempFormattedDoule);
        int intdouble = (int) converteddouble;
        //if value in double type does not have any decimal places then don't display the decimal places
        //Ex. 1.50 --> 1.5
        //-1.00 --> -1
        if(converteddouble == intdouble) {
            return NumberFormat.getNumberInstance(locale).format(intdouble);
        }
        return NumberFormat.getNumberInstance(locale).format(converteddouble);
    }

    public double parseDoubleSafe(String str) {
        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException e) {
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final AccountViewHolder holder, final int position) {
        selectedItem = items.get(position);
        String unit = selectedItem.getPriceUnit();
        String price = formatPrice(selectedItem.getPrice())+" "+unit;
        // The stored old price is doubled before display, and the same doubled value is used for
        // the saving further down.
        String oldPrice = formatPrice(selectedItem.getOldPrice()*2)+" "+unit;
        holder.monthValue.setText((selectedItem.getMonth())+"");
        holder.priceText.setText(price);
        holder.oldPriceText.setText(oldPrice);

        // While a selection is pending, each row pulses after a delay of its position times 100
        // ms, so rows animate in sequence: row 3 starts 300 ms after its bind.
        if(SubscriptionFragment.selectPending) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(holder.accountCard);
                }
            }, position * 100);
        }

        // equals is called on the static selectedAccountId, so it must be set before the list is
        // bound.
        if(SubscriptionFragment.selectedAccountId.equals(selectedItem.getAccountId())){
            holder.accountCard.setCardBackgroundColor(context.getResources().getColor(R.color.papaya_light2));
        } else{
            holder.accountCard.setCardBackgroundColor(context.getResources().getColor(R.color.gray_light2));
        }

        holder.accountCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the clicked plan in SubscriptionFragment and clears selectPending, so the
                // full rebind below does not start the staggered pulse on every row again.
                selectedItem = items.get(position);
                SubscriptionFragment.selectedAccountId = selectedItem.getAccountId();
                // The tag uses the raw double, not formatPrice, so a price of 10.0 gives "10.0 "
                // plus the unit while the card shows "10".
                SubscriptionFragment.billingAccountTag = selectedItem.getPrice()+" "+selectedItem.getPriceUnit();
                SubscriptionFragment.selectPending = false;
                YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(holder.accountCard);
                // A full refresh is needed because the previously selected card elsewhere in the
                // list must lose its highlight.
                notifyDataSetChanged();
            }
        });

        if(selectedItem.getOffer()==1){
            holder.offerImage.setVisibility(View.VISIBLE);
        }else{
            holder.offerImage.setVisibility(View.GONE);
        }

        if(selectedItem.getMonth()==1)
            holder.monthText.setText(context.getString(R.string.month));
        else
            holder.monthText.setText(context.getString(R.string.months));

        // The total price is divided by the month count, so 60 over 12 months prints "5" followed
        // by the unit and " / month".
        String price_per_month = formatPrice(selectedItem.getPrice()/selectedItem.getMonth())+" "+selectedItem.getPriceUnit()+" / "+context.getString(R.string.month);
        holder.perMonthText.setText(price_per_month);

        //Set center horizontal line at old price
        holder.oldPriceText.setPaintFlags(holder.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        String saving = "";

        // An old price of 0 hides the saving line. Otherwise the saving is twice the old price
        // minus the current one: 40 and 60 give 80 minus 60, shown as "20". The empty text set in
        // the hidden case clears text left over from a recycled row.
        if(selectedItem.getOldPrice()==0){
            holder.savingText.setVisibility(View.GONE);
        } else {
            holder.savingText.setVisibility(View.VISIBLE);
            saving = formatPrice((selectedItem.getOldPrice()*2)-selectedItem.getPrice())+" "+unit+" "+context.getString(R.string.saving);
        }
        holder.savingText.setText(saving);

    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_item_layout, parent, false);
        return new AccountViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inner class, so the constructor can apply the fonts the adapter loaded to the looked-up
     * views.
     */
    public class AccountViewHolder extends RecyclerView.ViewHolder {

        private TextView monthValue,monthText,priceText,oldPriceText,savingText,perMonthText;
        private CardView accountCard;
        private ImageView offerImage;

        public AccountViewHolder(View itemView) {
            super(itemView);

            monthValue = (TextView) itemView.findViewById(R.id.month_val);
            monthText = (TextView) itemView.findViewById(R.id.month_txt);
            priceText = (TextView) itemView.findViewById(R.id.price_txt);
            oldPriceText = (TextView) itemView.findViewById(R.id.old_price_txt);
            savingText = (TextView) itemView.findViewById(R.id.saving_txt);
            perMonthText = (TextView) itemView.findViewById(R.id.per_month_txt);
            accountCard = (CardView) itemView.findViewById(R.id.account_layout);
            offerImage = (ImageView) itemView.findViewById(R.id.offer_img);

            monthValue.setTypeface(boldFont);
            monthText.setTypeface(lightFont);
            priceText.setTypeface(mediumFont);
            savingText.setTypeface(mediumFont);
            oldPriceText.setTypeface(lightFont);

        }

    }

}
