/*
 * Shows a paged list of tickets in a RecyclerView, with a spinner row for each null entry. Each
 * ticket row shows title, date, a status label and colour, and a subject name looked up in the
 * spinner_subject string array by a 1-based id. Tapping a row opens TicketViewActivity with the
 * ticket's id, title, status and create date. A scroll listener asks the LoadMoreListener for more
 * when the last row is visible, and the loading flag blocks repeat requests until resetLoading is
 * called.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.Model.Ticket;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.TicketViewActivity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listener.LoadMoreListener;

public class TicketAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied; null entries become the loading row.
     */
    private List<Ticket> tickets;
    private Activity activity;
    private RecyclerView recyclerView;

    private final int TYPE_TICKET = 1;
    private final int TYPE_PROGRESS = 0;

    private LoadMoreListener loadMoreListener;
    private boolean loading;

    private int lastVisibleItem, totalItemCount;

    private int loadMoreThreshold = 1; // The minimum amount of items to have below your current scroll position before loading more.
    private WrapContentLinearLayoutManager layoutManager;

    private boolean enabled;
    private int mode;
    /**
     * Ticket most recently bound or clicked; each bind and click overwrites it.
     */
    private Ticket selectedTicket;
    private List<String> subjects = new ArrayList<String>();

    public TicketAdapter(List<Ticket> tickets, Activity activity, RecyclerView recyclerView, boolean enabled, int mode) {
        this.tickets = tickets;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.enabled = enabled;
        this.mode = mode;

        subjects = new ArrayList<String>();
        // Read once here; subject id n maps to entry n - 1 of this list.
        subjects.addAll(Arrays.asList(activity.getResources().getStringArray(R.array.spinner_subject)));

        RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();

        // The layout manager must be attached before construction, and only a
        // WrapContentLinearLayoutManager gets the load-more listener.
        if (mLayoutManager instanceof WrapContentLinearLayoutManager) {

            layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // With threshold 1, 10 tickets and last visible position 9 gives 10 <= 10, so
                    // a load is requested. The flag is set even with no listener and stays set
                    // until resetLoading.
                    if (!loading && totalItemCount <= (lastVisibleItem + loadMoreThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }

                        loading = true;
                    }
                }
            });
        }
    }

    public void resetLoading() {
        this.loading = false;
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    // Return the size of your data set
    @Override
    public int getItemCount() {
        return tickets.size();
    }

    // Null entries stand for the loading row
    @Override
    public int getItemViewType(int position) {

        return tickets.get(position) != null ? TYPE_TICKET : TYPE_PROGRESS;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TicketViewHolder) {
            selectedTicket = tickets.get(position);

            final TicketViewHolder ticketHolder = (TicketViewHolder) holder;
            ticketHolder.titleView.setText(selectedTicket.getTitle());
            ticketHolder.dateView.setText(selectedTicket.getCreateDate());

            String statusText = "";

            // Status 1 is drawn green; any other status is drawn red with the close label.
            if (selectedTicket.getStatus() == 1) {
                ticketHolder.statusView.setTextColor(activity.getResources().getColor(R.color.chart_green));

                // An unread status-1 ticket gets the answered label and the bold background. A
                // read one keeps an empty label and the plain background.
                if (selectedTicket.getUnread() == 1) {
                    statusText = activity.getString(R.string.answered);
                    ticketHolder.layout.setBackground(activity.getResources().getDrawable(R.drawable.ticket_back_bold));
                }
                else {
                    ticketHolder.layout.setBackground(activity.getResources().getDrawable(R.drawable.ticket_back));
                }
            }
            else {
                statusText = activity.getString(R.string.close);
                ticketHolder.statusView.setTextColor(activity.getResources().getColor(R.color.red));
                ticketHolder.layout.setBackground(activity.getResources().getDrawable(R.drawable.ticket_back));
            }

            ticketHolder.statusView.setText(statusText);

            // Subject ids are 1-based: id 3 shows subjects.get(2). An id of zero or below shows no
            // subject, and the id must not exceed the array size.
            if (selectedTicket.getSubjectId() > 0) {
                ticketHolder.subjectView.setText(subjects.get(selectedTicket.getSubjectId() - 1));
            }
            else {
                ticketHolder.subjectView.setText("");
            }

            ticketHolder.layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Re-reads by the position captured at bind time, since selectedTicket may
                    // since point at another row.
                    selectedTicket = tickets.get(position);

                    Intent i = new Intent(activity, TicketViewActivity.class);
                    i.putExtra("ticketId", selectedTicket.getTicketId());
                    i.putExtra("title", selectedTicket.getTitle());
                    i.putExtra("status", selectedTicket.getStatus());
                    i.putExtra("createDate", selectedTicket.getCreateDate());

                    activity.startActivity(i);
                }
            });
        }
        else {
            //ProgressViewHolder
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    //Called when RecyclerView needs a new ViewHolder of the given type to represent an item
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rcv;
        if (viewType == TYPE_TICKET) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.ticket_item_layout, parent, false);
            rcv = new TicketViewHolder(itemView);
        }
        else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            rcv = new ProgressViewHolder(itemView);
        }

        return rcv;
    }

    /**
     * Row for one ticket; title uses the medium font and status the bold font, and the
     * RelativeLayout takes both the click and the status background.
     */
    public class TicketViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, subjectView, statusView, dateView;
        private RelativeLayout layout;

        public TicketViewHolder(View v) {
            super(v);

            titleView = (TextView) v.findViewById(R.id.ticket_title);
            subjectView = (TextView) v.findViewById(R.id.ticket_subject);
            statusView = (TextView) v.findViewById(R.id.ticket_status);
            dateView = (TextView) v.findViewById(R.id.ticket_date);
            layout = (RelativeLayout) v.findViewById(R.id.ticket_layout);

            Typeface mediumTypeface = ResourcesCompat.getFont(activity, R.font.medium);
            Typeface boldTypeface = ResourcesCompat.getFont(activity, R.font.bold);

            titleView.setTypeface(mediumTypeface);
            statusView.setTypeface(boldTypeface);
        }
    }

    /**
     * Static because it needs nothing from the adapter.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}
