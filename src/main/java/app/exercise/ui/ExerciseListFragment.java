/*
 * Shows exercises as a paged list in a RecyclerView, split into first-letter sections, with a fast
 * scroller and panels for loading, offline, server error, empty result and retry. On view creation
 * refreshList calls resetList while isFirstLoad is true, and setupPagedList otherwise. resetList
 * resets the paging state, builds a new adapter and calls updateLoadingState, which checks
 * connectivity and then either shows a panel or posts a Volley request through fetchExercises.
 * Each response is parsed with Gson into fetchedItems, given section headers by groupByLetter and
 * appended to exerciseItems. Later pages depend on a null placeholder row, the page counter and
 * the static canLoadMore flag.
 */
package app.exercise.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;


import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.Model.ExerciseItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.CreateExerciseActivity;
import com.syrarex.lifestyle.activity.ExerciseActivity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.google.gson.Gson;
import com.l4digital.fastscroll.FastScroller;

import app.adapter.ExerciseAdapter;
import app.database.AuthHelper;
import app.database.ErrorMessages;
import app.database.PremiumPrompt;
import app.database.UserSession;
import app.session.AppConstants;
import app.session.PreferenceStore;

import logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import listener.LoadMoreListener;

public class ExerciseListFragment extends Fragment {

    private View rootView;
    private Activity activity;
    /**
     * Zero-based page index sent as pageNum. Page 0 uses the full-screen panels, while later pages
     * use the footer placeholder and the retry row.
     */
    private int page = 0;
    private Display display;
    private RecyclerView.LayoutManager layoutManager;
    private FastScroller fastScroller;

    private String[] exerciseNames;

    private TextView mealAbout;
    private TextView mealAboutDesc;
    private TextView createExerciseText;
    private TextView tryInternetButton;
    private TextView tryServerButton;
    private TextView retryButton;

    private Typeface lightFont;
    private Typeface boldFont;
    private Typeface mediumFont;

    private LinearLayout loadingLayout;
    private LinearLayout internetLayout;
    private LinearLayout serverLayout;
    private RelativeLayout noExerciseLayout;
    private LinearLayout retryLayout;
    private LinearLayout createExerciseLayout;
    private RecyclerView recyclerView;
    private ExerciseAdapter adapter;
    /**
     * Backing list shared with the current adapter. It holds exercise rows, header rows with id
     * -1, and possibly one trailing null as the loading placeholder. Resets replace this list
     * instead of clearing it, so a new adapter must be built each time.
     */
    private List<ExerciseItem> exerciseItems = new ArrayList<>();
    /**
     * Raw items of the latest page before grouping, replaced on each fetch.
     */
    private List<ExerciseItem> fetchedItems = new ArrayList<>();
    /**
     * Output of groupByLetter for the latest page, which is appended to exerciseItems.
     */
    private List<ExerciseItem> groupedItems = new ArrayList<>();
    private List<String> sectionHeaders = new ArrayList<>();
    /**
     * Kept across pages, so a page that continues the previous page's letter adds no duplicate
     * header. Set back to "" whenever the list is rebuilt.
     */
    private String lastSectionLetter = "";
    private boolean isFirstLoad = true;


    private PremiumPrompt permissionHelper = new PremiumPrompt();
    /**
     * Static, so it is shared by every instance of this fragment. It is cleared before a page load
     * starts, set again when a page arrives, and cleared for good when the server answers state
     * "0".
     */
    public static Boolean canLoadMore = true;

    private UserSession connectionChecker = new UserSession();
    /**
     * Holds the result of connectionChecker.isVip(). The create-exercise click reads it to choose
     * between the prompt and the create screen.
     */
    private boolean isConnected = false;

    /**
     * Clearing the reference makes isNetworkAvailable return false after detach, rather than
     * querying a context that is gone.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }


    /**
     * Appends twenty fixed items without clearing fetchedItems first. Names with the same first
     * letter sit next to each other, so groupByLetter emits one header per letter.
     */
    public void loadSampleExercises() {
        ExerciseItem exerciseItem= new ExerciseItem(1,"Aerobics",70.0);
        fetchedItems.add(exerciseItem);

        ExerciseItem exerciseItem1= new ExerciseItem(2,"Abdominal",50.0);
        fetchedItems.add(exerciseItem1);

        ExerciseItem exerciseItem2= new ExerciseItem(3,"Aikido",30.0);
        fetchedItems.add(exerciseItem2);

        ExerciseItem exerciseItem3= new ExerciseItem(4,"Aerobics, water",20.0);
        fetchedItems.add(exerciseItem3);

        ExerciseItem exerciseItem4= new ExerciseItem(5,"Barbell workout",40.0);
        fetchedItems.add(exerciseItem4);

        ExerciseItem exerciseItem5= new ExerciseItem(6,"Bench press",45.0);
        fetchedItems.add(exerciseItem5);

        ExerciseItem exerciseItem6= new ExerciseItem(7,"Body pump",65.0);
        fetchedItems.add(exerciseItem6);

        ExerciseItem exerciseItem7= new ExerciseItem(8,"Crunch",65.0);
        fetchedItems.add(exerciseItem7);

        ExerciseItem exerciseItem8= new ExerciseItem(9,"Diving",65.0);
        fetchedItems.add(exerciseItem8);

        ExerciseItem exerciseItem9= new ExerciseItem(10,"Dips",65.0);
        fetchedItems.add(exerciseItem9);

        ExerciseItem exerciseItem10= new ExerciseItem(11,"Elliptical",65.0);
        fetchedItems.add(exerciseItem10);

        ExerciseItem exerciseItem11= new ExerciseItem(12,"Fencing",65.0);
        fetchedItems.add(exerciseItem11);

        ExerciseItem exerciseItem12= new ExerciseItem(13,"Flex soft",65.0);
        fetchedItems.add(exerciseItem12);

        ExerciseItem exerciseItem13= new ExerciseItem(14,"Gardening",65.0);
        fetchedItems.add(exerciseItem13);

        ExerciseItem exerciseItem14= new ExerciseItem(15,"Golf",65.0);
        fetchedItems.add(exerciseItem14);

        ExerciseItem exerciseItem15= new ExerciseItem(16,"Handball",65.0);
        fetchedItems.add(exerciseItem15);

        ExerciseItem exerciseItem16= new ExerciseItem(17,"Hiking",65.0);
        fetchedItems.add(exerciseItem16);

        ExerciseItem exerciseItem17= new ExerciseItem(18,"Ice skating",65.0);
        fetchedItems.add(exerciseItem17);

        ExerciseItem exerciseItem18= new ExerciseItem(19,"Ironing",65.0);
        fetchedItems.add(exerciseItem18);

        ExerciseItem exerciseItem19= new ExerciseItem(20,"Karate",65.0);
        fetchedItems.add(exerciseItem19);
    }



    /**
     * Offline fill used by setupPagedList. Only page 0 gets sample data, so later pages group to
     * an empty list: nothing is inserted and canLoadMore stays false as onLoadMore left it.
     */
    public void appendExercises(){
        // A fresh list keeps the previous page from being grouped and appended again.
        fetchedItems=new ArrayList<ExerciseItem>();
        if(page==0){
            loadSampleExercises();
        }


        groupByLetter();
        exerciseItems.addAll(groupedItems);
        if (!groupedItems.isEmpty()) {
            canLoadMore = true;
            adapter.resetLoading();
            int added = groupedItems.size();
            // Example: on page 0 the twenty samples cover ten letters, giving 30 rows.
            // exerciseItems grows from 0 to 30, so the inserted range starts at 30 - 30 = 0 with a
            // count of 30.
            adapter.notifyItemRangeInserted(exerciseItems.size()-added,added);
        }

    }

    /**
     * Returns false when detached (no activity) or when there is no active connected network.
     */
    public boolean isNetworkAvailable() {
        boolean isAvailable = false;
        if (activity != null) {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                if (info.isConnected()) {
                    isAvailable = true;
                }
            }
        }
            return isAvailable;
    }

    /**
     * On page 0 the full-screen spinner shows while the request runs. On later pages the
     * placeholder row stands in for it.
     */
    public void updateLoadingState() {
        if (isNetworkAvailable()) {
            if (page == 0) {
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                loadingLayout.setVisibility(View.GONE);
            }
            internetLayout.setVisibility(View.GONE);
            serverLayout.setVisibility(View.GONE);
            noExerciseLayout.setVisibility(View.GONE);
            fetchExercises();
        } else {
            if (page > 0) {
                // Relies on the last element being the null placeholder that resetList's
                // onLoadMore added. The placeholder is replaced by the retry footer.
                exerciseItems.remove(exerciseItems.size() - 1);
                adapter.notifyItemRemoved(exerciseItems.size());
                showRetry();
            } else {
                internetLayout.setVisibility(View.VISIBLE);
                serverLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    public void refreshList() {
        noExerciseLayout.setVisibility(View.GONE);
        if (isFirstLoad) {
            resetList();
        }
        else {
            setupPagedList();
        }
    }


    /**
     * Posts one page request. The success listener branches on the "state" field: "-1" logs the
     * user out, "0" means no more results, and any other value means "data" holds a JSON array of
     * items.
     */
    public void fetchExercises(){
        Response.Listener<String> SuccessListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.tag("tagconvertstr").log("["+response+"]");

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("state");
                    Logger.tag("state").log(""+state);

                    // The spinner is hidden whichever state comes back.
                    loadingLayout.setVisibility(View.GONE);
                    if (state.equals("-1")) {
                        AuthHelper.logout(activity);
                    } else if (state.equals("0")) {
                        // Paging stops here. On a later page only the placeholder is removed. On
                        // page 0 nothing matched, so the empty panel shows and the fast scroller
                        // is disabled.
                        canLoadMore = false;
                        if (page > 0) {
                            exerciseItems.remove(exerciseItems.size() - 1);
                            adapter.notifyItemRemoved(exerciseItems.size());

                        } else {
                            fastScroller.setEnabled(false);
                            noExerciseLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Later pages only drop their placeholder. The fast scroller is attached
                        // once, when page 0 arrives.
                        if (page > 0) {
                            exerciseItems.remove(exerciseItems.size() - 1);
                            adapter.notifyItemRemoved(exerciseItems.size());

                        }
                        else{
                            fastScroller.setSectionIndexer(adapter);
                            fastScroller.attachRecyclerView(recyclerView);
                            fastScroller.setEnabled(true);
                        }
                        // Paging is re-enabled before the rows are appended, so the next scroll to
                        // the end can ask for the following page.
                        canLoadMore = true;
                        adapter.resetLoading();

                        String data=jsonObject.getString("data");
                        JSONArray jsonarray = new JSONArray(data);
                        Gson gson = new Gson();
                        Logger.tag("data1").log(""+jsonarray.toString());
                        // Gson maps the array into ExerciseItem objects. Which JSON keys fill
                        // which fields depends on ExerciseItem.
                        ExerciseItem[] exercise_List = gson.fromJson(jsonarray.toString(), ExerciseItem[].class);
                        fetchedItems = new ArrayList<>();
                        fetchedItems.addAll(Arrays.asList(exercise_List));

                        // Group the fetched items under their first letters.
                        groupByLetter();

                        // Concatenated list
                        exerciseItems.addAll(groupedItems);

                        // Example: exerciseItems holds 30 rows after the placeholder is removed,
                        // and a page groups to 12. The range is inserted at 42 - 12 = 30 with a
                        // count of 12.
                        if (groupedItems.size() != 0) {
                            int added = groupedItems.size();
                            adapter.notifyItemRangeInserted(exerciseItems.size() - added, added);
                        }
                    }

                } catch (JSONException e1) {
                    // A malformed body or a missing key ends up here. Only the spinner is hidden
                    // and the list is left as it was.
                    e1.printStackTrace();
                    loadingLayout.setVisibility(View.GONE);
                }

            }
        };


        Response.ErrorListener ErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Error code "1" from ErrorMessages selects the server panel, and any other code
                // selects the offline panel. On later pages the retry footer replaces the
                // placeholder instead.
                String dbError = ErrorMessages.getErrorCode(error, activity);
                Logger.tag("dbError:").log(dbError);
                if (page > 0) {
                    exerciseItems.remove(exerciseItems.size() - 1);
                    adapter.notifyItemRemoved(exerciseItems.size());
                    showRetry();
                    Logger.tag("removed").log("removed");
                } else {
                    if (dbError.equals("1")) {
                    loadingLayout.setVisibility(View.GONE);
                    internetLayout.setVisibility(View.GONE);
                    serverLayout.setVisibility(View.VISIBLE);
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        internetLayout.setVisibility(View.VISIBLE);
                        serverLayout.setVisibility(View.GONE);
                    }
                }

            }
        };

        // POST form parameters: the function name, the stored auth token, the static search text
        // from ExerciseActivity, and the current page.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, AppConstants.userUrl, SuccessListener, ErrorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("funcName", "get_exercise_list");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
                params.put("queryTxt", "" + ExerciseActivity.searchText);
                params.put("pageNum", "" + page);
                return params;
            }
        };
        // Sets a 10,000 ms timeout with one retry. The backoff multiplier of 1.0 gives the retry
        // the same timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int)10000,1
                , 1.0f));
        // Queued on the app-wide Volley queue. Volley delivers both listeners on the main thread,
        // so they may touch views directly.
        AppController.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Every later use of activity depends on the host being an Activity here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            activity=(Activity) context;
        }
    }

    public void hideRetry() {
        retryLayout.setVisibility(View.GONE);
    }

    /**
     * The retry click does nothing while offline. Online, it hides the footer, blocks paging,
     * re-adds the placeholder and requests the same page number again, because page was not
     * decremented on failure.
     */
    public void showRetry() {
        retryLayout.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    retryLayout.setVisibility(View.GONE);
                    canLoadMore = false;
                    addLoadingItem();
                    retryFetch();
                }
            }
        });
    }

    public void retryFetch() {
        fetchExercises();
    }

    /**
     * Adds a null row as the loading placeholder. The notification is posted to the RecyclerView,
     * so it does not run inside a scroll or layout pass.
     */
    public void addLoadingItem() {
        exerciseItems.add(null);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(exerciseItems.size() - 1);
            }
        });
    }

    /**
     * Example: with lastSectionLetter "A" and a page of "Aerobics" and "Bench press", the result
     * is [Aerobics, header B, Bench press]. Headers carry id -1 and 0.0. An empty name makes
     * charAt(0) throw.
     */
    public void groupByLetter() {
        groupedItems = new ArrayList<>();
        if (!fetchedItems.isEmpty()) {
            for (int i = 0; i < fetchedItems.size(); i++) {
                ExerciseItem item = fetchedItems.get(i);
                // Locale.US keeps upper-casing independent of the device locale.
                String firstLetter = ("" + item.getName().charAt(0)).toUpperCase(Locale.US);

                if (!lastSectionLetter.equals(firstLetter)) {
                    ExerciseItem section = new ExerciseItem(-1, firstLetter,0.0);
                    groupedItems.add(section);
                    lastSectionLetter = firstLetter;
                }
                groupedItems.add(item);
            }
        }
    }



    /**
     * Runs the same reset as resetList, but fills the list synchronously from appendExercises. The
     * fast scroller is enabled only when that fill produced rows. Its load-more handler adds no
     * placeholder row.
     */
    public void setupPagedList(){
        lastSectionLetter = "";
        exerciseItems = new ArrayList<ExerciseItem>();
        page = 0;

        canLoadMore = true;
        layoutManager = new WrapContentLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // With change animations off, rows updated in place do not flash.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // The adapter wraps the exerciseItems object created above. Building it before
        // appendExercises lets the insert notifications reach it.
        adapter = new ExerciseAdapter(exerciseItems, exerciseNames, activity, recyclerView);
        recyclerView.setAdapter(adapter);
        appendExercises();

        if(!exerciseItems.isEmpty()){
            fastScroller.setSectionIndexer(adapter);
            fastScroller.attachRecyclerView(recyclerView);
            fastScroller.setEnabled(true);

        }
        else{
            fastScroller.setEnabled(false);
        }
        adapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore) {
                    canLoadMore = false;
                    page++;
                    // The page loads 100 ms later, outside the adapter's load-more callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            appendExercises();

                            adapter.resetLoading();
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Resets the paging state, hides the retry row, rebuilds the layout manager and adapter, and
     * starts loading page 0 over the network.
     */
    public void resetList() {
        lastSectionLetter = "";
        exerciseItems = new ArrayList<ExerciseItem>();
        page = 0;
        canLoadMore = true;
        hideRetry();
        layoutManager = new WrapContentLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        adapter = new ExerciseAdapter(exerciseItems, exerciseNames, activity, recyclerView);
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore) {
                    // The placeholder row goes in first. updateLoadingState, fetchExercises and
                    // its error listener each remove it as their last-row step.
                    exerciseItems.add(null);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemInserted(exerciseItems.size() - 1);
                        }
                    });
                    // The flag is cleared and the page advanced at once, so repeated scroll
                    // callbacks cannot request the same page twice.
                    canLoadMore = false;
                    page++;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateLoadingState();
                            adapter.resetLoading();
                        }
                    }, 100);
                }
            }
        });

        // Starts the page-0 request, or shows the offline panel.
        updateLoadingState();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs onAttach to have stored the activity, since several lines below use it directly.
        rootView = inflater.inflate(R.layout.exercise_page_all, container, false);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        display=activity.getWindowManager().getDefaultDisplay();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.exercise_recycler);
        fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroll);

        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        internetLayout = (LinearLayout) rootView.findViewById(R.id.internet_layout);
        serverLayout = (LinearLayout) rootView.findViewById(R.id.server_layout);
        retryLayout = (LinearLayout) rootView.findViewById(R.id.retry_layout);
        noExerciseLayout = (RelativeLayout) rootView.findViewById(R.id.no_exercise_layout);
        createExerciseLayout = (LinearLayout) rootView.findViewById(R.id.create_exercise_layout);
        tryInternetButton = (TextView) rootView.findViewById(R.id.try_internet_btn);
        tryServerButton = (TextView) rootView.findViewById(R.id.try_server_btn);
        retryButton = (TextView) rootView.findViewById(R.id.retry_btn);
        mealAbout = (TextView) rootView.findViewById(R.id.meal_about);
        mealAboutDesc=(TextView) rootView.findViewById(R.id.meal_about_desc);
        createExerciseText = (TextView) rootView.findViewById(R.id.create_exercise_txt);

        boldFont = ResourcesCompat.getFont(activity, R.font.bold);
        mediumFont = ResourcesCompat.getFont(activity, R.font.medium);
        lightFont = ResourcesCompat.getFont(activity, R.font.light);

        mealAbout.setTypeface(boldFont);
        mealAboutDesc.setTypeface(mediumFont);
        createExerciseText.setTypeface(mediumFont);

        // Read once per view creation and used only by the create-exercise click.
        isConnected = connectionChecker.isVip();
        isFirstLoad = true;

        tryInternetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetList();
            }
        });

        tryServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetList();
            }
        });

        createExerciseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The single & evaluates both sides, so the cast to ExerciseActivity always runs.
                // The prompt appears only when both conditions are false; otherwise the create
                // screen opens.
                if (!isConnected&!(((ExerciseActivity) activity).isMyExerciseTabReady())) {
                    permissionHelper.show(activity, display, 4);
                } else {
                    Intent exerciseIntent = new Intent(activity, CreateExerciseActivity.class);
                    startActivity(exerciseIntent);
                }
            }
        });


        // Runs last, after every view and listener it depends on is set.
        refreshList();
        return rootView;
    }

    @Override
    public void onDestroyView() {

        // Detaches the fast scroller from the RecyclerView before the view hierarchy is torn down.
        fastScroller.detachRecyclerView();
super.onDestroyView();
    }

}
