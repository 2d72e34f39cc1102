/*
 * Shows one support ticket's conversation and lets the user reply while the ticket is open.
 * onCreate reads title, creation date, status and id from the intent, disables input, and calls
 * refreshConnectionState, which shows the no-connection view or calls fetchMessages. fetchMessages
 * and sendMessage both POST to AppConstants.userUrl with a funcName, the stored auth token and the
 * ticket id, and treat state "-1" as logout and "0" as failure. A successful fetch replaces the
 * message list and adapter before enabling input, so sendMessage, which prepends to that list and
 * notifies messageAdapter, is reached only after an adapter exists.
 */
package com.syrarex.lifestyle.activity;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.Model.Message;
import com.syrarex.lifestyle.R;

import logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.MessageAdapter;

import app.database.LocaleHelper;
import app.database.ErrorMessages;
import app.database.AuthHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.session.AppConstants;
import app.session.PreferenceStore;

import text.HtmlTextHelper;

public class TicketViewActivity extends androidx.appcompat.app.AppCompatActivity {


    private android.widget.ImageView backButton;
    private android.widget.ImageView patternImage;
    private androidx.appcompat.widget.AppCompatEditText messageInput;
    private android.widget.ImageView sendButton;
    private android.widget.TextView closeDescText;
    private android.widget.LinearLayout closeLayout;
    private android.widget.LinearLayout typeLayout;
    private android.widget.TextView titleText;
    private android.widget.TextView createDateText;

    private androidx.recyclerview.widget.RecyclerView ticketRecycler;
    private MessageAdapter messageAdapter;

    /**
     * Taken from the "ticketId" extra and left at 0 when the extra is missing; it is sent to the
     * server as a decimal string, e.g. 42 becomes "42".
     */
    private int ticketId;
    /**
     * Only 1 counts as open: onCreate shows the typing area for 1 and the closed notice for any
     * other value, including the default 0.
     */
    private int ticketStatus;
    private String ticketTitle;
    private String createDate;

    private android.widget.LinearLayout serverLayout;
    private android.widget.LinearLayout internetLayout;
    private android.widget.ProgressBar loadingBar;
    private android.widget.ProgressBar sendProgress;
    private android.widget.TextView tryServerButton;
    private android.widget.TextView tryInternetButton;

    private com.google.android.material.appbar.AppBarLayout appBarLayout;
    private android.graphics.Typeface light_font;
    private android.graphics.Typeface bold_font;
    private android.graphics.Typeface medium_font;

    /**
     * Starts empty and is replaced on each successful fetch; sendMessage inserts into whichever
     * list is current, which is the one last passed to the MessageAdapter constructor.
     */
    private List<Message> messages = new ArrayList<>();

    @Override
    protected void attachBaseContext(android.content.Context base) {
        super.attachBaseContext(
                ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(base)));
    }

    /**
     * Renders the menu_food drawable, tinted black, into a bitmap and sets it
     * as a tiled drawable on patternImage.
     */
    public void loadBackgroundImage() {
        android.graphics.drawable.Drawable svgDrawable =
                getDrawable(R.drawable.menu_food);
        // ARGB_8888 uses 4 bytes per pixel, so this 756 x 400 bitmap takes 756 * 400 * 4 =
        // 1,209,600 bytes, about 1.2 MB, on every call.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(
                756, 400, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas =
                new android.graphics.Canvas(bitmap);
        // The bounds equal the bitmap size, so the drawable fills the whole canvas once before it
        // is used as a tile.
        svgDrawable.setBounds(0, 0, 756, 400);
        svgDrawable.setTint(getResources().getColor(R.color.black));
        svgDrawable.draw(canvas);
        android.graphics.drawable.BitmapDrawable bgDrawable =
                new android.graphics.drawable.BitmapDrawable(getResources(), bitmap);
        // REPEAT on both axes makes the 756 x 400 tile repeat, rather than stretch, when drawn in
        // larger bounds.
        bgDrawable.setTileModeXY(
                android.graphics.Shader.TileMode.REPEAT,
                android.graphics.Shader.TileMode.REPEAT);
        patternImage.setImageDrawable(bgDrawable);
    }

    /**
     * GET_SUPPORT_TICKET_MSGS — loads all conversation messages for
     * the current ticket and populates the RecyclerView.
     * Server states: -1 = logout, 0 = server error, otherwise success.
     */
    public void fetchMessages() {
        Response.Listener<String> successListener =
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.tag("tagconvertstr")
                                .log("[" + response + "]");
                        // The spinner is hidden as soon as any reply arrives, before the state is
                        // read, so every branch below leaves it hidden.
                        loadingBar.setVisibility(View.GONE);

                        String responseState = "";
                        String responseData  = "";

                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // getString throws JSONException when "state" is missing, so a
                            // malformed reply goes to the catch block and shows the server error
                            // view.
                            responseState = jsonResponse.getString("state");
                            Logger.tag("state").log("" + responseState);

                            // "-1" hands over to AuthHelper.logout; no error view or toast is
                            // shown in that case.
                            if (responseState.equals("-1")) {
                                AuthHelper.logout(TicketViewActivity.this);

                            } else if (responseState.equals("0")) {
                                serverLayout.setVisibility(View.VISIBLE);
                                android.widget.Toast.makeText(
                                        TicketViewActivity.this,
                                        getString(R.string.error_receive_data),
                                        android.widget.Toast.LENGTH_SHORT).show();

                            } else {
                                // Success — build message list
                                messages = new ArrayList<>();
                                responseData = jsonResponse.getString("data");

                                // Parsing into a JSONArray first means a "data" value that is not
                                // a JSON array throws JSONException here and is reported like a
                                // server error; the array is then turned back into text so Gson
                                // can map each element to a Message.
                                JSONArray jArray1 = new JSONArray(responseData);
                                com.google.gson.Gson gson = new com.google.gson.Gson();
                                Logger.tag("data1").log(jArray1.toString());
                                Message[] msgArray = gson.fromJson(
                                        jArray1.toString(), Message[].class);
                                messages.addAll(Arrays.asList(msgArray));

                                // A new adapter is built on the freshly filled list on every
                                // successful load, and input is enabled only after that, so the
                                // send button cannot be used before messageAdapter exists.
                                messageAdapter = new MessageAdapter(messages,
                                        TicketViewActivity.this);
                                ticketRecycler.setAdapter(messageAdapter);
                                setInputEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadingBar.setVisibility(View.GONE);
                            serverLayout.setVisibility(View.VISIBLE);
                            android.widget.Toast.makeText(
                                    TicketViewActivity.this,
                                    getString(R.string.error_receive_data),
                                    android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                };

        Response.ErrorListener errorListener =
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String message = ErrorMessages.getErrorCode(
                                error, TicketViewActivity.this);
                        Logger.tag("dbError:").log(message);
                        loadingBar.setVisibility(View.GONE);
                        // A result of "1" from ErrorMessages.getErrorCode selects the server error
                        // view. Any other result is shown as no connection.
                        if (message.equals("1")) {
                            serverLayout.setVisibility(View.VISIBLE);
                            android.widget.Toast.makeText(
                                    TicketViewActivity.this,
                                    getString(R.string.error_receive_data),
                                    android.widget.Toast.LENGTH_SHORT).show();
                        } else {
                            internetLayout.setVisibility(View.VISIBLE);
                            android.widget.Toast.makeText(
                                    TicketViewActivity.this,
                                    getString(R.string.no_internet_connection),
                                    android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                };

        // Method 1 is Volley's Request.Method.POST, so the map from getParams is sent as the form
        // body.
        StringRequest request = new StringRequest(1,
                AppConstants.userUrl, successListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("funcName", "get_support_ticket_msgs");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
                params.put("ticketId", "" + ticketId);
                return params;
            }
        };
        // The first attempt times out after 10,000 ms; before the one retry, Volley adds timeout *
        // multiplier, so the retry waits 10,000 + 10,000 * 1.0 = 20,000 ms, about 30 seconds in
        // all before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Returns true if the device has an active, connected network interface.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and the null check
        // turns that into false.
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Toggles between the connection-error views (internet / server) and
     * the loading spinner based on live connectivity.
     */
    public void refreshConnectionState() {
        if (isNetworkAvailable()) {
            // Both error views are hidden before the new request, so a view left by an earlier
            // failure does not stay on screen while loading. Each call with a network enqueues a
            // fresh fetch.
            loadingBar.setVisibility(View.VISIBLE);
            internetLayout.setVisibility(View.GONE);
            serverLayout.setVisibility(View.GONE);
            fetchMessages();
        } else {
            internetLayout.setVisibility(View.VISIBLE);
            serverLayout.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * SEND_SUPPORT_TICKET_MSG — sends the message currently typed in
     * messageInput to the server and, on success, appends it locally.
     * Server states: -1 = logout, 0 = server error, 1 = success.
     */
    public void sendMessage() {
        // The text is read once here; the request parameters and the message added on success both
        // use this captured value, not what the field holds when the reply arrives.
        final String sentText = messageInput.getText().toString();
        Response.Listener<String> successListener =
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.tag("tagconvertstr11")
                                .log("[" + response + "]");
                        String responseState = "";
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            responseState = jsonResponse.getString("state");
                            // Spinner and send button are restored right after the state is read,
                            // so the button comes back for every parsed state, including values
                            // other than -1, 0 and 1, which otherwise change nothing.
                            sendProgress.setVisibility(View.GONE);
                            sendButton.setVisibility(View.VISIBLE);

                            if (responseState.equals("-1")) {
                                AuthHelper.logout(TicketViewActivity.this);

                            } else if (responseState.equals("0")) {
                                android.widget.Toast.makeText(
                                        TicketViewActivity.this,
                                        getString(R.string.error_send_msg),
                                        android.widget.Toast.LENGTH_SHORT).show();

                            } else if (responseState.equals("1")) {
                                // Add the sent message at the start of the list
                                Message newMsg = new Message("",
                                        sentText, "1", "");
                                // The text is the one captured when the send started, without
                                // escaping. The field is cleared only if it was not edited since.
                                messages.add(0, newMsg);
                                if (messageInput.getText().toString().equals(sentText)) {
                                    messageInput.setText("");
                                }
                                // With the reversed layout from setupRecyclerView, index 0 is
                                // drawn at the bottom, so the new message appears as the newest
                                // line; the whole data set is then redrawn rather than one
                                // insertion.
                                messageAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendProgress.setVisibility(View.GONE);
                            sendButton.setVisibility(View.VISIBLE);
                            android.widget.Toast.makeText(
                                    TicketViewActivity.this,
                                    getString(R.string.error_send_msg),
                                    android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                };

        Response.ErrorListener errorListener =
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.getMessage() != null) error.getMessage();
                        // On any request failure the send button returns and the typed text stays
                        // in the field, so the user can tap send again.
                        sendProgress.setVisibility(View.GONE);
                        sendButton.setVisibility(View.VISIBLE);
                        android.widget.Toast.makeText(
                                TicketViewActivity.this,
                                getString(R.string.error_send_msg),
                                android.widget.Toast.LENGTH_SHORT).show();
                    }
                };

        StringRequest request = new StringRequest(1,
                AppConstants.userUrl, successListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("funcName", "send_support_ticket_message");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
                params.put("ticketId", "" + ticketId);
                // Only the transmitted copy is encoded with HtmlTextHelper; the local Message
                // added on success keeps the raw text.
                params.put("message", HtmlTextHelper.encode(sentText));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Initialises the conversation screen, binds all views,
     * reads ticket metadata from the launching Intent,
     * sets up the RecyclerView and message input, and kicks off
     * the initial connection check / message load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_ticket);

        // Portrait is forced on every API level except 26 (Android O), where the requested
        // orientation is left unchanged.
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        titleText      = findViewById(R.id.ticket_title);
        backButton     = findViewById(R.id.back_btn);
        patternImage   = findViewById(R.id.back_vector);
        messageInput   = findViewById(R.id.note_text);
        sendButton     = findViewById(R.id.add_msg);
        closeDescText  = findViewById(R.id.close_desc);
        closeLayout    = findViewById(R.id.close_layout);
        typeLayout     = findViewById(R.id.type_layout);
        typeLayout     = findViewById(R.id.type_layout);
        createDateText = findViewById(R.id.create_date);
        loadingBar     = findViewById(R.id.loading);
        internetLayout = findViewById(R.id.internet_layout);
        serverLayout   = findViewById(R.id.server_layout);
        tryInternetButton = findViewById(R.id.try_internet_btn);
        tryServerButton   = findViewById(R.id.try_server_btn);
        appBarLayout   = findViewById(R.id.appbar_layout);
        ticketRecycler = findViewById(R.id.ticket_recycler);
        sendProgress   = findViewById(R.id.send_progress);

        backButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                finish();
            }
        });

        light_font  = androidx.core.content.res.ResourcesCompat.getFont(this, R.font.light);
        bold_font   = androidx.core.content.res.ResourcesCompat.getFont(this, R.font.bold);
        medium_font = androidx.core.content.res.ResourcesCompat.getFont(this, R.font.medium);

        titleText.setTypeface(bold_font);
        closeDescText.setTypeface(medium_font);

        ticketTitle = "";
        createDate  = "";
        ticketStatus = 0;
        ticketId    = 0;
        // For an absent key getString returns null and getInt returns 0, so these checks keep the
        // defaults "" and 0; an explicit status or id of 0 behaves the same as a missing one.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("title") != null)
                ticketTitle = extras.getString("title");
            if (extras.getString("createDate") != null)
                createDate = extras.getString("createDate");
            if (extras.getInt("status") != 0)
                ticketStatus = extras.getInt("status");
            if (extras.getInt("ticketId") != 0)
                ticketId = extras.getInt("ticketId");
        }

        titleText.setText(ticketTitle);
        String datePrefix = getString(R.string.date_desc) + "  ";
        createDateText.setText(datePrefix + createDate);

        // Only status 1 shows the typing area; any other value shows the closed notice, so a
        // ticket opened without a status cannot be replied to.
        if (ticketStatus == 1) {
            typeLayout.setVisibility(View.VISIBLE);
            closeLayout.setVisibility(View.GONE);
        } else {
            typeLayout.setVisibility(View.GONE);
            closeLayout.setVisibility(View.VISIBLE);
        }

        // ── Message input — clear text that starts with whitespace ────────────
        messageInput.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // The watcher detaches itself so that setText below does not fire
                    // afterTextChanged again, then re-attaches; the catch block also re-attaches
                    // it so the check is not lost after an exception.
                    messageInput.removeTextChangedListener(this);
                    String input = messageInput.getText().toString();
                    if (!input.equals("")) {
                        // A leading space, newline or carriage return clears the whole field, not
                        // just that character: typing a space before "abc" gives " abc" and the
                        // field becomes empty. Tabs and other leading whitespace are not checked.
                        if (input.startsWith(" ") | input.startsWith("\n") |
                                input.startsWith("\r")) {
                            messageInput.setText("");
                        }
                    }
                    messageInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    messageInput.addTextChangedListener(this);
                }
            }
        });

        sendButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Because of the watcher, text that reaches this point does not begin with a
                // space, newline or carriage return, so input made only of those characters is
                // never sent.
                if (messageInput.getText().length() > 0) {
                    if (isNetworkAvailable()) {
                        // Hiding the send button while the spinner shows blocks a second tap until
                        // a reply or an error restores it.
                        sendProgress.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.GONE);
                        sendMessage();
                    } else {
                        android.widget.Toast.makeText(
                                TicketViewActivity.this,
                                getString(R.string.no_internet_connection),
                                android.widget.Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Input starts disabled and only a successful fetch enables it; setupRecyclerView runs
        // before refreshConnectionState so the layout manager is in place before any adapter is
        // set.
        setInputEnabled(false);
        loadBackgroundImage();
        setupRecyclerView();
        refreshConnectionState();

        // Both retry buttons rerun the same connectivity check and, when online, the same message
        // load.
        tryInternetButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                refreshConnectionState();
            }
        });
        tryServerButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                refreshConnectionState();
            }
        });
    }

    /**
     * Cancels all pending network requests when the activity is finishing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Requests are cancelled only when the activity is closing; a pause that keeps it alive
        // leaves them running.
        if (this.isFinishing()) {
            AppController.getInstance().cancelPendingRequests();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Initialises the message RecyclerView with a fixed size and a
     * LinearLayoutManager.
     */
    public void setupRecyclerView() {
        // Fixed size tells RecyclerView that changes to its content do not change its own size.
        ticketRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        ticketRecycler.setLayoutManager(layoutManager);
        // Reverse layout draws item 0 at the bottom and later items above it, which is why
        // sendMessage inserts new messages at index 0.
        layoutManager.setReverseLayout(true);
    }

    /**
     * Enables or disables the message input field and send button.
     * Called with false during initial load and true after messages load successfully.
     *
     * @param isEnabled true to enable input, false to disable during loading
     */
    public void setInputEnabled(boolean isEnabled) {
        messageInput.setEnabled(isEnabled);
        // Disabling the button too means its click listener cannot start a send while input is
        // locked.
        sendButton.setEnabled(isEnabled);
    }
}
