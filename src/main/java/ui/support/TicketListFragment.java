/*
 * Shows the user's support tickets in a paged RecyclerView, with entry points to open a new ticket
 * or write an email. resetAndLoad starts a fresh list at page 0 and installs a load-more listener
 * that appends a null loading row, advances pageNum and, after a delay, calls loadTickets.
 * loadTickets checks connectivity and either calls fetchTickets or shows the offline or retry
 * views. fetchTickets posts a Volley request whose reply ends paging, appends the next page or
 * switches to an error layout. tickets, pageNum, canLoadMore and loadGeneration are shared by all
 * these callbacks, and loadGeneration lets replies that belong to an earlier list be dropped.
 */
package ui.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.Model.Ticket;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.NewTicketActivity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.google.gson.Gson;

import logging.Logger;

import app.session.AppConstants;
import app.session.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import listener.LoadMoreListener;

import app.adapter.TicketAdapter;

import app.database.AuthHelper;
import app.database.ErrorMessages;

public class TicketListFragment extends Fragment {
    private RecyclerView ticketRecycler;
    private ImageView noImage;

    private TextView aboutText;
    private TextView aboutDescText;
    private TextView sendEmailText;
    private TextView sendTicketText;

    /**
     * Set in onAttach and cleared in onDetach. While it is null isNetworkAvailable reports no
     * network, and onCreateView dereferences it, so view setup needs an attached Activity.
     */
    private Activity activity;

    private RelativeLayout emptyLayout;
    private LinearLayout ticketLayout;
    private LinearLayout emailLayout;
    private SwipeRefreshLayout refreshLayout;

    private LinearLayout loadingLayout;
    private LinearLayout internetLayout;
    private LinearLayout serverLayout;
    private LinearLayout retryLayout;

    private TextView tryInternetButton;
    private TextView tryServerButton;
    private TextView retryButton;

    private View rootView;

    private Typeface mediumFont;
    private Typeface boldFont;
    private Display display;
    private RecyclerView.LayoutManager layoutManager;
    private TicketAdapter adapter;

    /**
     * Gate for the load-more listeners. It is cleared when a later page is requested or the server
     * reports no more tickets, and set again when a page with data arrives or the list is reset.
     */
    private Boolean canLoadMore = true;
    /**
     * Zero-based page sent to the server. It stays advanced after a failed page, so a retry asks
     * for the same page again.
     */
    private int pageNum = 0;
    // Incremented on each reset so replies and delayed loads from an earlier list are ignored.
    private int loadGeneration = 0;

    /**
     * Backing list for the adapter; a trailing null entry is the loading row shown while a later
     * page is fetched. Each reset swaps in a new list and adapter together, and the callbacks read
     * this field rather than holding an old list.
     */
    private List<Ticket> tickets = new ArrayList<>();

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * Reads the active network through ConnectivityManager. Without an attached Activity it
     * answers false, so no request starts from loadTickets or the retry button.
     */
    public boolean isNetworkAvailable() {
        if(activity != null) {
            ConnectivityManager connectivityManager  = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * pageNum picks which views change: page 0 owns the full-screen loading and error layouts,
     * while a later page only manages its trailing loading row and the retry bar.
     */
    public void loadTickets() {
        if(isNetworkAvailable()) {
            if(pageNum==0) {
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                loadingLayout.setVisibility(View.GONE);
            }

            internetLayout.setVisibility(View.GONE);
            serverLayout.setVisibility(View.GONE);
            noImage.setVisibility(View.GONE);
            fetchTickets();
        } else {
            if(pageNum>0) {
                // Offline on a later page, the null loading row added by the load-more listener is
                // dropped. Removing the last element leaves the size equal to its old index: 11
                // rows shrink to 10, and position 10 is reported removed.
                tickets.remove(tickets.size() - 1);
                adapter.notifyItemRemoved(tickets.size());
                showRetryLayout();
            }else {
                internetLayout.setVisibility(View.VISIBLE);
                serverLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                noImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts over from page 0 with a new generation, list and adapter, so rows and delayed work
     * from the previous list cannot reach this one.
     */
    public void resetAndLoad() {
        pageNum = 0;
        loadGeneration++;
        this.tickets = new ArrayList<>();
        this.canLoadMore = true;

        hideRetryLayout();

        this.adapter = new TicketAdapter(this.tickets, activity, ticketRecycler, false, 1);
        ticketRecycler.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(canLoadMore) {
                    // Appending null adds the loading row. Posting the insert notification runs it
                    // on a later pass of the UI loop instead of inside this adapter callback.
                    tickets.add(null);
                    ticketRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemInserted(tickets.size() - 1);
                        }
                    });

                    pageNum++;
                    // Cleared before the delayed load so further load-more callbacks add no second
                    // loading row or request.
                    canLoadMore = false;

                    // If a reset happens during the one-second wait, the delayed load is skipped,
                    // because pageNum and tickets then belong to a new list.
                    final int generation = loadGeneration;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (generation != loadGeneration) return;
                            loadTickets();
                            adapter.resetLoading();
                        }
                    }, 1000);
                }
            }
        });
        // First page, shown with the full-screen loading layout.
        loadTickets();
    }

    /**
     * Sends one request for pageNum and captures the current generation. Both callbacks return
     * early if a reset has happened since, so a late reply cannot touch the new list.
     */
    public void fetchTickets() {
        final int generation = loadGeneration;
        // Method 1 is Volley's Request.Method.POST, so the fields from getParams form the request
        // body.
        StringRequest request = new StringRequest(1, AppConstants.userUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (generation != loadGeneration) return;
                Logger.tag("tagconvertstr").log("[" + response + "]");
                try {
                    JSONObject json = new JSONObject(response);
                    String state = json.getString("state");
                    Logger.tag("state").log("" + state);

                    // Hidden before branching so every parsed state clears the first-page spinner;
                    // the JSONException path hides it too.
                    loadingLayout.setVisibility(View.GONE);

                    // State -1 passes the activity to AuthHelper.logout and leaves the list
                    // untouched; 0 means nothing for this page; any other state carries data.
                    if (state.equals("-1")) {
                        AuthHelper.logout(activity);
                    } else if (state.equals("0")) {
                        // No more pages: paging stops, and either the loading row is removed or,
                        // on page 0, the empty-list image is shown.
                        canLoadMore = false;
                        if(pageNum>0) {
                            tickets.remove(tickets.size() - 1);
                            adapter.notifyItemRemoved(tickets.size());
                        } else {
                            noImage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noImage.setVisibility(View.GONE);

                        if(pageNum>0) {
                            // The loading row is removed before the new tickets are appended,
                            // which keeps the range notification below contiguous with the old
                            // rows.
                            tickets.remove(tickets.size() - 1);
                            adapter.notifyItemRemoved(tickets.size());
                        }

                        canLoadMore = true;
                        adapter.resetLoading();
                        // getString returns the data value as text whether it arrives as a JSON
                        // array or as a string containing one. The JSONArray parse throws
                        // JSONException if it is not an array, and that lands in the catch below.
                        String data1 = json.getString("data");
                        JSONArray data2 = new JSONArray(data1);
                        Gson gson = new Gson();

                        Logger.tag("data1").log(data2.toString());

                        // Gson maps the array text straight to Ticket objects, one per element.
                        Ticket[] ticketsArray = gson.fromJson(data2.toString(), Ticket[].class);
                        tickets.addAll(Arrays.asList(ticketsArray));

                        // Example: with 10 tickets already shown and 5 received, the list grows to
                        // 15 and the call gets (10, 5): start and count. An empty page sends no
                        // notification.
                        if(Arrays.asList(ticketsArray).size() != 0) {
                            int curSize = Arrays.asList(ticketsArray).size();
                            adapter.notifyItemRangeInserted(tickets.size() - curSize, curSize);
                        }
                    }
                } catch (JSONException e) {
                    // A reply that fails to parse only hides the spinner and prints the trace.
                    e.printStackTrace();
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (generation != loadGeneration) return;
                String dbError = ErrorMessages.getErrorCode(volleyError, activity);
                Logger.tag("dbError:").log(dbError);

                // A failed later page removes its loading row and offers the retry bar. A failed
                // first page picks a full-screen layout from the ErrorMessages code: "1" gives the
                // server layout and any other code the internet layout.
                if(pageNum>0) {
                    tickets.remove(tickets.size() - 1);
                    adapter.notifyItemRemoved(tickets.size());
                    showRetryLayout();
                    Logger.tag("removed").log("removed");
                }else if(dbError.equals("1")) {
                    loadingLayout.setVisibility(View.GONE);
                    internetLayout.setVisibility(View.GONE);
                    noImage.setVisibility(View.GONE);
                    serverLayout.setVisibility(View.VISIBLE);
                }
                else {
                    loadingLayout.setVisibility(View.GONE);
                    internetLayout.setVisibility(View.VISIBLE);
                    noImage.setVisibility(View.GONE);
                    serverLayout.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("funcName", "get_ticket_list");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
                params.put("pageNum", "" + pageNum);
                return params;
            }
        };

        // The first timeout is 10 seconds, with one retry. With multiplier 1, Volley adds the
        // current timeout to itself, so the retry waits up to 20 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        AppController.getInstance().addToRequestQueue(request);
    }

    public void hideRetryLayout() {
        retryLayout.setVisibility(View.GONE);
    }

    /**
     * Each call replaces the retry button's listener, so only one handler is attached. A click
     * does nothing while offline; online, it hides the bar, blocks load-more, restores the loading
     * row and refetches the same pageNum.
     */
    public void showRetryLayout() {
        retryLayout.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkAvailable()) {
                    retryLayout.setVisibility(View.GONE);
                    // Blocked so a load-more during the retry cannot add a second loading row; a
                    // reply with data turns it back on.
                    canLoadMore = false;
                    addLoadingItem();
                    retryFetch();
                }
            }
        });
    }

    public void retryFetch() {
        fetchTickets();
    }

    /**
     * Used by retry, because the failed page already removed its row.
     */
    public void addLoadingItem() {
        // a null entry stands for the loading row at the end of the list
        tickets.add(null);
        ticketRecycler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(tickets.size() - 1);
            }
        });
    }

    /**
     * Sets the layout manager, turns off change animations and builds a first adapter.
     * resetAndLoad, called at the end of onCreateView, replaces that list, adapter and load-more
     * listener with its own.
     */
    public void setupRecycler() {
        this.tickets = new ArrayList<>();
        this.pageNum = 0;
        this.canLoadMore = true;

        this.layoutManager = new WrapContentLinearLayoutManager(activity);

        ticketRecycler.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = ticketRecycler.getItemAnimator();
        // With change animations off, updated rows are redrawn in place rather than cross-faded.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        this.adapter = new TicketAdapter(this.tickets, activity, ticketRecycler, false, 1);
        ticketRecycler.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(canLoadMore) {
                    canLoadMore = false;
                    pageNum++;

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadTickets();
                            adapter.resetLoading();
                        }
                    }, 100);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only an Activity context is kept, and onCreateView needs it set.
        if (context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    /**
     * Inflates and binds every view, applies fonts, prepares the recycler and wires the buttons
     * before resetAndLoad requests the first page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.support_contact_page, container, false);

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.display = activity.getWindowManager().getDefaultDisplay();

        this.aboutText = rootView.findViewById(R.id.meal_about);
        this.aboutDescText = rootView.findViewById(R.id.meal_about_desc);
        this.ticketRecycler = rootView.findViewById(R.id.ticket_recycler);

        this.emptyLayout = rootView.findViewById(R.id.empty_layout);
        this.sendEmailText = rootView.findViewById(R.id.send_email);
        this.sendTicketText = rootView.findViewById(R.id.send_ticket);

        this.ticketLayout = rootView.findViewById(R.id.ticket_layot);
        this.emailLayout = rootView.findViewById(R.id.email_layout);
        noImage = rootView.findViewById(R.id.no_img);
        this.refreshLayout = rootView.findViewById(R.id.pullRefreshLayout);

        this.loadingLayout = rootView.findViewById(R.id.loading_layout);
        this.internetLayout = rootView.findViewById(R.id.internet_layout);
        this.serverLayout = rootView.findViewById(R.id.server_layout);
        this.retryLayout = rootView.findViewById(R.id.retry_layout);

        this.tryInternetButton = rootView.findViewById(R.id.try_internet_btn);
        this.tryServerButton = rootView.findViewById(R.id.try_server_btn);
        this.retryButton = rootView.findViewById(R.id.retry_btn);

        this.mediumFont = ResourcesCompat.getFont(activity, R.font.medium);
        this.boldFont = ResourcesCompat.getFont(activity, R.font.bold);

        this.aboutText.setTypeface(this.boldFont);
        this.aboutDescText.setTypeface(this.mediumFont);
        this.sendEmailText.setTypeface(this.mediumFont);
        this.sendTicketText.setTypeface(this.mediumFont);

        setupRecycler();

        ticketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, NewTicketActivity.class);
                startActivity(i);
            }
        });

        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:support@helpdesk.example"));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.choose_email)));
            }
        });

        // A refresh fires only after a 600-pixel pull.
        refreshLayout.setDistanceToTriggerSync(600);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared at once; resetAndLoad shows loadingLayout for the
                // first page instead.
                refreshLayout.setRefreshing(false);
                resetAndLoad();
            }

        });

        // Both full-screen error layouts retry by starting over, the same as a pull-to-refresh.
        tryInternetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAndLoad();
            }
        });

        tryServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAndLoad();
            }
        });

        // The first load runs only after every view and listener is bound, since loadTickets and
        // its callbacks touch these layouts.
        resetAndLoad();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
