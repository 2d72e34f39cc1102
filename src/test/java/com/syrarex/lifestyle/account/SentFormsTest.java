package com.syrarex.lifestyle.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.NewTicketActivity;
import com.syrarex.lifestyle.activity.ProgressGalleryActivity;
import com.syrarex.lifestyle.activity.ProgressGalleryItemActivity;
import com.syrarex.lifestyle.activity.SupportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.session.PreferenceStore;
import ui.support.TicketListFragment;

/**
 * What the support and progress photo screens send to the server, read from the request queue.
 * The server stand-in does not answer these calls, so each request is taken off the queue as it
 * is queued and the test answers it through the request's own listener.
 */
@RunWith(RobolectricTestRunner.class)
public class SentFormsTest {
    private final List<StringRequest> queued = new ArrayList<>();
    private final Map<StringRequest, Response.Listener<String>> listeners = new HashMap<>();

    @Before
    public void setUp() {
        PreferenceStore.getInstance().setTokenId("token-a");
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request instanceof StringRequest) {
                listeners.put((StringRequest) request, listener((StringRequest) request));
                queued.add((StringRequest) request);
                request.cancel();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Response.Listener<String> listener(StringRequest request) {
        try {
            Field field = StringRequest.class.getDeclaredField("mListener");
            field.setAccessible(true);
            return (Response.Listener<String>) field.get(request);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The form of the last queued call of this funcName. */
    private Map<String, String> form(String funcName) {
        Map<String, String> form = new HashMap<>();
        for (StringRequest request : queued) {
            Map<String, String> fields = fields(request);
            if (funcName.equals(fields.get("funcName"))) form = fields;
        }
        assertTrue("no " + funcName + " sent", !form.isEmpty());
        return form;
    }

    private StringRequest request(String funcName) {
        StringRequest found = null;
        for (StringRequest request : queued) {
            if (funcName.equals(fields(request).get("funcName"))) found = request;
        }
        return found;
    }

    private static Map<String, String> fields(Request<?> request) {
        try {
            Map<String, String> fields = new HashMap<>();
            for (String pair : new String(request.getBody(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            return fields;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void answer(String funcName, String json) {
        listeners.get(request(funcName)).onResponse(json);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Picks a date in the photo screen's calendar, answers, saves, and returns the date sent. */
    private String savedPhotoDate(int year, int zeroBasedMonth, int day) {
        ProgressGalleryActivity.pendingImageFile = null;
        ProgressGalleryActivity.pendingImageDate = "photo";
        ProgressGalleryItemActivity screen = Robolectric.buildActivity(ProgressGalleryItemActivity.class).setup().get();
        screen.findViewById(R.id.set_date).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        ((DatePicker) calendar.findViewById(R.id.date_picker)).updateDate(year, zeroBasedMonth, day);
        calendar.findViewById(R.id.done_btn).performClick();
        screen.findViewById(R.id.rd_yes).performClick();
        screen.findViewById(R.id.save_progress_btn).performClick();
        // The step ImageUploader runs once the photo's upload is answered "1".
        screen.sendProgressData();
        return form("save_progress_data").get("progressDate");
    }

    @Test
    public void aProgressPhotoIsSavedWithThePickedDate() {
        assertEquals("2026-12-15", savedPhotoDate(2026, 11, 15));
        assertEquals("2026-10-01", savedPhotoDate(2026, 9, 1));
        assertEquals("2026-01-05", savedPhotoDate(2026, 0, 5));
    }

    @Test
    public void aNewTicketIsListedUnderItsSubject() {
        ActivityController<SupportActivity> screen = Robolectric.buildActivity(SupportActivity.class).setup();
        SupportActivity support = screen.get();
        idle();
        Fragment tickets = support.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TicketListFragment).findFirst().get();
        answer("get_ticket_list", "{\"state\":\"0\"}");
        tickets.getView().findViewById(R.id.send_ticket).performClick();
        NewTicketActivity ticket = Robolectric.buildActivity(NewTicketActivity.class,
                shadowOf(support).getNextStartedActivity()).setup().get();

        ticket.findViewById(R.id.cat_layout).performClick();
        RecyclerView subjects = ShadowDialog.getLatestDialog().findViewById(R.id.chart_recycler);
        View bugReport = row(subjects, 1);
        assertEquals("Bug report", ((TextView) bugReport.findViewById(R.id.cat_name)).getText().toString());
        bugReport.findViewById(R.id.cat_item_layout).performClick();
        ((TextView) ticket.findViewById(R.id.input_title)).setText("Crash");
        ((TextView) ticket.findViewById(R.id.input_desc)).setText("It closes on start");
        ticket.findViewById(R.id.send_button).performClick();
        Map<String, String> sent = form("send_user_ticket");
        answer("send_user_ticket", "{\"state\":\"1\"}");
        assertTrue(ticket.isFinishing());

        // Back on the support screen the list reloads; the server answers with the stored ticket.
        screen.pause().resume();
        answer("get_ticket_list", "{\"state\":\"1\",\"data\":\"[{\\\"ticketId\\\":1,\\\"title\\\":\\\"" + sent.get("title")
                + "\\\",\\\"createDate\\\":\\\"2026-12-15\\\",\\\"status\\\":1,\\\"unread\\\":0,\\\"subjectId\\\":" + sent.get("subject") + "}]\"}");
        View row = row(tickets.getView().findViewById(R.id.ticket_recycler), 0);
        assertEquals("Crash", ((TextView) row.findViewById(R.id.ticket_title)).getText().toString());
        assertEquals("Bug report", ((TextView) row.findViewById(R.id.ticket_subject)).getText().toString());
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
