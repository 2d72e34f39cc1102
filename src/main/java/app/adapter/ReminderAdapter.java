/*
 * Lists reminder entries with an icon, a name, a description and an edit or set button. The first
 * two rows are open to everyone; later rows are locked behind a VIP badge unless the session was
 * VIP when the adapter was built. Tapping a row or its button opens one of three reminder screens
 * chosen by the reminder id, and passes that id as the "reminderId" extra to the interval and
 * daily screens. A divider is drawn under every row except the last.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.database.UserSession;

import com.syrarex.lifestyle.Model.ReminderItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AccountActivity;
import com.syrarex.lifestyle.activity.ReminderDailyActivity;
import com.syrarex.lifestyle.activity.ReminderIntervalActivity;
import com.syrarex.lifestyle.activity.ReminderMealActivity;

import java.util.List;

public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder> {

    private List<ReminderItem> reminders;
    private ReminderItem currentReminder;
    private Context context;

    private Typeface boldFont, lightFont, mediumFont;

    private UserSession session = new UserSession();
    /**
     * Read once in the constructor, so a change in VIP status only takes effect when a new adapter
     * is created.
     */
    private boolean isVip = false;

    public ReminderAdapter(List<ReminderItem> reminders, Context context) {
        this.reminders = reminders;
        this.context = context;

        // Custom font for this app
        lightFont = ResourcesCompat.getFont(context, R.font.light);
        mediumFont = ResourcesCompat.getFont(context, R.font.medium);
        boldFont = ResourcesCompat.getFont(context, R.font.bold);

        isVip = session.isVip();
    }

    @Override
    public void onBindViewHolder(ReminderViewHolder holder, int position) {
        currentReminder = reminders.get(position);
        holder.typeView.setText(currentReminder.getReminderName());
        holder.timeView.setText(currentReminder.getReminderDesc());

        // Positions 0 and 1 always show the edit button. From position 2 on, non-VIP users see the
        // VIP badge instead of the button.
        if (position > 1) {
            if (isVip) {
                holder.editButton.setVisibility(View.VISIBLE);

                holder.vipLayout.setVisibility(View.GONE);
            } else {
                holder.editButton.setVisibility(View.GONE);

                holder.vipLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.editButton.setVisibility(View.VISIBLE);

            holder.vipLayout.setVisibility(View.GONE);
        }

        // An active reminder shows "edit" in purple_500; an inactive one shows "set" in gray.
        if (currentReminder.isReminderActive()) {
            holder.editButton.setText(context.getString(R.string.edit));
            holder.editButton.setTextColor(context.getResources().getColor(R.color.purple_500));
        } else {
            holder.editButton.setText(context.getString(R.string.set));
            holder.editButton.setTextColor(context.getResources().getColor(R.color.gray));
        }

        // The icon is found by name, for example reminder id 4 gives "remdr_4". Every reminder id
        // needs a matching drawable, because this lookup has no fallback when none exists.
        String resourceName = "remdr_" + currentReminder.getReminderId();
        int drawableResourceId =  context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());

        Drawable drawable = context.getResources().getDrawable(drawableResourceId);
        holder.reminderImage.setImageDrawable(drawable);

        holder.reminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentReminder = reminders.get(position);
                // Same gate as the badge: VIP users and the first two rows go to a reminder
                // screen, and locked rows open AccountActivity.
                if (isVip || position == 0 || position == 1) {
                    // Id 1 opens the meal screen, ids 2, 6 and 7 the interval screen, and ids 3,
                    // 4, 5, 8, 9 and 10 the daily screen; any other id does nothing. The single |
                    // evaluates every comparison but gives the same result as ||.
                    if (currentReminder.getReminderId() == 1) {
                        // Meal reminder
                        Intent i = new Intent(context, ReminderMealActivity.class);
                        context.startActivity(i);
                    } else if (currentReminder.getReminderId() == 2 | currentReminder.getReminderId() == 6 | currentReminder.getReminderId() == 7) {
                        // Reminders that use interval
                        Intent i = new Intent(context, ReminderIntervalActivity.class);
                        // The target screen gets the id as the "reminderId" extra, so these checks
                        // and that screen must use the same key.
                        i.putExtra("reminderId", currentReminder.getReminderId());
                        context.startActivity(i);
                    } else if (currentReminder.getReminderId() == 3 | currentReminder.getReminderId() == 4 | currentReminder.getReminderId() == 5
                            | currentReminder.getReminderId() == 8 | currentReminder.getReminderId() == 9 | currentReminder.getReminderId() == 10) {
                        // Reminders that use single time
                        Intent i = new Intent(context, ReminderDailyActivity.class);
                        i.putExtra("reminderId", currentReminder.getReminderId());
                        context.startActivity(i);
                    }
                } else {
                    Intent i = new Intent(context, AccountActivity.class);
                    context.startActivity(i);
                }
            }
        });

        // Unlike the row listener, this one has no VIP check; it relies on the button being hidden
        // on locked rows.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentReminder = reminders.get(position);
                if (currentReminder.getReminderId() == 1) {
                    // Meal reminder
                    Intent i = new Intent(context, ReminderMealActivity.class);
                    context.startActivity(i);
                } else if (currentReminder.getReminderId() == 2 | currentReminder.getReminderId() == 6 | currentReminder.getReminderId() == 7) {
                    // Reminders that use interval
                    Intent i = new Intent(context, ReminderIntervalActivity.class);
                    i.putExtra("reminderId", currentReminder.getReminderId());
                    context.startActivity(i);
                } else if (currentReminder.getReminderId() == 3 | currentReminder.getReminderId() == 4 | currentReminder.getReminderId() == 5
                        | currentReminder.getReminderId() == 8 | currentReminder.getReminderId() == 9 | currentReminder.getReminderId() == 10) {
                    // Reminders that use single time
                    Intent i = new Intent(context, ReminderDailyActivity.class);
                    i.putExtra("reminderId", currentReminder.getReminderId());
                    context.startActivity(i);
                }
            }
        });

        // Only the final row hides its divider; all other rows show it again, which undoes any
        // hiding left on a recycled view.
        if (position == reminders.size() - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reminder_item_layout, parent, false);

        return new ReminderViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    public class ReminderViewHolder extends RecyclerView.ViewHolder {
        private TextView typeView, timeView, vipTextView;
        private Button editButton;
        private LinearLayout reminderLayout, vipLayout;
        private ImageView reminderImage;
        private View lineView;

        /**
         * An inner class so it can use the adapter's fonts, which the constructor loads before any
         * holder is created.
         */
        public ReminderViewHolder(View itemView) {
            super(itemView);

            typeView = (TextView) itemView.findViewById(R.id.reminder_type);
            timeView = (TextView) itemView.findViewById(R.id.reminder_time);
            vipTextView = (TextView) itemView.findViewById(R.id.vip_txt);
            editButton = (Button) itemView.findViewById(R.id.reminder_edit);

            // Layout
            reminderLayout = (LinearLayout)itemView.findViewById(R.id.reminder_layout);
            vipLayout = (LinearLayout)itemView.findViewById(R.id.vip_layout);
            reminderImage = (ImageView)itemView.findViewById(R.id.reminder_img);
            lineView = (View)itemView.findViewById(R.id.line);

            // Text Font
            typeView.setTypeface(mediumFont);
            vipTextView.setTypeface(mediumFont);
            timeView.setTypeface(lightFont);
            editButton.setTypeface(boldFont);
        }
    }
}
