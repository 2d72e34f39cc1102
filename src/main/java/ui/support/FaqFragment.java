/*
 * Paging starts from three points. resetAndLoad starts at page 0, the adapter's load-more callback
 * moves pageNum on, and the retry button asks for the same page again. All of them end in
 * fetchQuestions, whose handlers update the status panels and the shared questions list. A page-0
 * load uses the full-screen loading and error panels; later pages use the trailing loading row and
 * the retry bar. loadGeneration ties each request and delayed load to one reset.
 */
package ui.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.Model.QuestionItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.QuestionAdapter;
import app.database.AuthHelper;
import app.database.ErrorMessages;
import app.session.AppConstants;
import app.session.PreferenceStore;
import listener.LoadMoreListener;

/**
 * Tab 0 of SupportActivity: the frequently asked questions, a paged list of QuestionItem rows in
 * QuestionAdapter's accordion. It pages like its sibling tab TicketListFragment: a form POST to
 * AppConstants.userUrl (funcName "get_question_list", authtoken, pageNum from 0), reply `state`
 * ("-1" logs out, "0" ends the list) and `data`, a JSON array of {questionId, questionTitle,
 * questionDesc}. A null element in questions is the loading row at the end.
 */
public class FaqFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach. The network check and both response handlers treat
     * null as detached and do nothing.
     */
    private Activity activity;
    private View rootView;

    private RecyclerView questionRecycler;
    private ImageView noImage;
    private TextView titleText;
    private SwipeRefreshLayout refreshLayout;

    private LinearLayout loadingLayout, internetLayout, serverLayout, retryLayout;
    private TextView tryInternetButton, tryServerButton, retryButton;

    private Typeface boldFont;

    private QuestionAdapter adapter;
    /**
     * Shared with QuestionAdapter and replaced, not cleared, on each reset. The load-more listener
     * reads this field when it runs, so it always appends to the current list.
     */
    private List<QuestionItem> questions = new ArrayList<>();
    /**
     * False while a later page is pending or after the server reports the end, which blocks
     * further load-more triggers.
     */
    private boolean canLoadMore = true;
    /**
     * Sent as the page parameter. A value of 0 also selects the full-screen panels instead of the
     * loading row.
     */
    private int pageNum = 0;
    /**
     * For example, a page-2 request is in flight under generation 1 when the user pulls to
     * refresh. The reset makes the generation 2, so the late reply compares 1 with 2 and is
     * dropped instead of landing in the new list.
     */
    private int loadGeneration = 0;

    public FaqFragment() {
        // fragment empty constructor.
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * Returns false when no activity is attached, not only when the device is offline.
     */
    public boolean isNetworkAvailable() {
        if (activity == null) return false;
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Starts again from page 0 with a fresh list and adapter.
     */
    public void resetAndLoad() {
        final int generation = ++loadGeneration;
        pageNum = 0;
        questions = new ArrayList<>();
        canLoadMore = true;
        retryLayout.setVisibility(View.GONE);

        adapter = new QuestionAdapter(questions, activity, questionRecycler);
        questionRecycler.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore) {
                    // The null row is the adapter's loading footer. Its insert notice is posted
                    // because this callback can run during a scroll or layout pass, when
                    // RecyclerView refuses adapter changes.
                    questions.add(null);
                    questionRecycler.post(() -> adapter.notifyItemInserted(questions.size() - 1));
                    // Incremented before the fetch, since getParams reads pageNum when the request
                    // is sent.
                    pageNum++;
                    canLoadMore = false;
                    new Handler().postDelayed(() -> {
                        // A reset during the 1000 ms delay makes this load stale, so it is
                        // skipped.
                        if (generation != loadGeneration) return;
                        loadQuestions();
                        adapter.resetLoading();
                    }, 1000);
                }
            }
        });
        loadQuestions();
    }

    public void loadQuestions() {
        if (isNetworkAvailable()) {
            // The full-screen spinner is only for page 0; later pages already show the null
            // loading row.
            loadingLayout.setVisibility(pageNum == 0 ? View.VISIBLE : View.GONE);
            internetLayout.setVisibility(View.GONE);
            serverLayout.setVisibility(View.GONE);
            noImage.setVisibility(View.GONE);
            fetchQuestions();
        } else if (pageNum > 0) {
            removeLoadingItem();
            showRetryLayout();
        } else {
            internetLayout.setVisibility(View.VISIBLE);
            serverLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            noImage.setVisibility(View.GONE);
        }
    }

    private void removeLoadingItem() {
        // Removes only a trailing null, so the call does nothing when no loading row is present.
        if (!questions.isEmpty() && questions.get(questions.size() - 1) == null) {
            questions.remove(questions.size() - 1);
            // After the removal, size() equals the removed row's index. For example, 11 rows with
            // the loader at 10 leave size 10, so row 10 is notified.
            adapter.notifyItemRemoved(questions.size());
        }
    }

    public void fetchQuestions() {
        final int generation = loadGeneration;
        StringRequest request = new StringRequest(1, AppConstants.userUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Replies for a detached fragment or an older generation are ignored, since the
                // views and list they would change belong to another state.
                if (activity == null || generation != loadGeneration) return;
                try {
                    JSONObject json = new JSONObject(response);
                    String state = json.getString("state");
                    loadingLayout.setVisibility(View.GONE);

                    if (state.equals("-1")) {
                        AuthHelper.logout(activity);
                    } else if (state.equals("0")) {
                        // The list has ended; on page 0 this means there are no questions at all,
                        // so the empty image is shown.
                        canLoadMore = false;
                        if (pageNum > 0) removeLoadingItem();
                        else noImage.setVisibility(View.VISIBLE);
                    } else {
                        noImage.setVisibility(View.GONE);
                        if (pageNum > 0) removeLoadingItem();
                        // A page of any size turns paging back on; an empty data array adds
                        // nothing but leaves paging on.
                        canLoadMore = true;
                        adapter.resetLoading();

                        JSONArray data = new JSONArray(json.getString("data"));
                        QuestionItem[] page = new Gson().fromJson(data.toString(), QuestionItem[].class);
                        if (page.length != 0) {
                            questions.addAll(Arrays.asList(page));
                            // The inserted range starts at the old size. For example, 10 rows plus
                            // a page of 10 notifies rows 10 to 19.
                            adapter.notifyItemRangeInserted(questions.size() - page.length, page.length);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (activity == null || generation != loadGeneration) return;
                String dbError = ErrorMessages.getErrorCode(volleyError, activity);
                loadingLayout.setVisibility(View.GONE);
                noImage.setVisibility(View.GONE);
                // A later page keeps its rows and offers the retry bar; only a page-0 failure
                // replaces the list with a full-screen panel.
                if (pageNum > 0) {
                    removeLoadingItem();
                    showRetryLayout();
                } else if (dbError.equals("1")) {
                    internetLayout.setVisibility(View.GONE);
                    serverLayout.setVisibility(View.VISIBLE);
                } else {
                    internetLayout.setVisibility(View.VISIBLE);
                    serverLayout.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("funcName", "get_question_list");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
                // Read when Volley builds the form body, so it carries pageNum as it is at send
                // time, not when the request was made.
                params.put("pageNum", "" + pageNum);
                return params;
            }
        };

        // A 10 s timeout, one retry and a backoff multiplier of 1 mean at most two 10 s attempts
        // before the error handler runs.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        AppController.getInstance().addToRequestQueue(request);
    }

    public void showRetryLayout() {
        retryLayout.setVisibility(View.VISIBLE);
        // The listener is replaced on each call. While offline a tap does nothing and the bar
        // stays.
        retryButton.setOnClickListener(v -> {
            if (isNetworkAvailable()) {
                retryLayout.setVisibility(View.GONE);
                // Blocks load-more while the retried page is pending; pageNum is unchanged, so the
                // same page is asked for again.
                canLoadMore = false;
                // Both response handlers drop the last row when pageNum > 0, so it is added back.
                questions.add(null);
                questionRecycler.post(() -> adapter.notifyItemInserted(questions.size() - 1));
                fetchQuestions();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.support_faq_page, container, false);

        titleText = rootView.findViewById(R.id.faq_title);
        questionRecycler = rootView.findViewById(R.id.question_recycler);
        noImage = rootView.findViewById(R.id.no_img);
        refreshLayout = rootView.findViewById(R.id.pullRefreshLayout);

        loadingLayout = rootView.findViewById(R.id.loading_layout);
        internetLayout = rootView.findViewById(R.id.internet_layout);
        serverLayout = rootView.findViewById(R.id.server_layout);
        retryLayout = rootView.findViewById(R.id.retry_layout);

        tryInternetButton = rootView.findViewById(R.id.try_internet_btn);
        tryServerButton = rootView.findViewById(R.id.try_server_btn);
        retryButton = rootView.findViewById(R.id.retry_btn);

        boldFont = ResourcesCompat.getFont(activity, R.font.bold);
        titleText.setTypeface(boldFont);

        // QuestionAdapter pages only with this layout manager.
        questionRecycler.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        RecyclerView.ItemAnimator itemAnimator = questionRecycler.getItemAnimator();
        // Without change animations, changed rows are rebound in place instead of cross-fading
        // between two views.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        refreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is dismissed at once; progress then shows through the fragment's
            // own panels or loading row.
            refreshLayout.setRefreshing(false);
            resetAndLoad();
        });
        tryInternetButton.setOnClickListener(v -> resetAndLoad());
        tryServerButton.setOnClickListener(v -> resetAndLoad());

        resetAndLoad();
        return rootView;
    }
}
