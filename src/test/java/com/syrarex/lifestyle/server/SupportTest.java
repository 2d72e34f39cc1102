/*
 * Runs the support screens under Robolectric against the server. It checks the FAQ list, a new
 * ticket sent under a chosen subject, and that ticket's conversation. The ticket is checked three
 * ways: in the server's tickets table, in the reloaded ticket list, and in two separate
 * conversation screens, the second of which loads only from the server. The tab and text helpers
 * find a tab's root view and read a row's text.
 */
package com.syrarex.lifestyle.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.NewTicketActivity;
import com.syrarex.lifestyle.activity.SupportActivity;
import com.syrarex.lifestyle.activity.TicketViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ui.support.FaqFragment;
import ui.support.TicketListFragment;

/** Support: the stand-in's FAQ, a new ticket in the ticket list under its subject, and its conversation. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * Returns the root view of the first attached fragment of that type. It fails when the
     * fragments are not yet added, so call it only after setup.
     */
    private static View tab(SupportActivity support, Class<? extends Fragment> type) {
        for (Fragment f : support.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no tab " + type);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A ticket written with a subject, title and description must reach the server. It must then
     * show in the list with that subject, and it opens a conversation whose first message is the
     * description. A reply sent there must come back when the conversation is opened again.
     */
    @Test
    public void aNewTicketShowsInTheListAndItsConversationShowsTheMessagesSent() {
        String userId = StandIn.signIn();
        ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class).setup();
        SupportActivity support = controller.get();
        RecyclerView questions = tab(support, FaqFragment.class).findViewById(R.id.question_recycler);
        // The server's FAQ gives exactly ten questions, and the first one's title is checked in
        // its laid-out row.
        StandIn.await("the FAQ", () -> StandIn.count(questions) == 10);
        assertEquals("How are my daily calories worked out?", text(StandIn.row(questions, 0), R.id.question_title));
        View tickets = tab(support, TicketListFragment.class);
        // The no-ticket image becoming visible means the first, empty load of the list has
        // returned.
        StandIn.await("the empty ticket list", () -> tickets.findViewById(R.id.no_img).getVisibility() == View.VISIBLE);

        // The id is spelled ticket_layot in the layout, and clicking it starts NewTicketActivity.
        tickets.findViewById(R.id.ticket_layot).performClick();
        Intent write = shadowOf(support).getNextStartedActivity();
        assertEquals(NewTicketActivity.class.getName(), write.getComponent().getClassName());
        NewTicketActivity ticket = Robolectric.buildActivity(NewTicketActivity.class, write).setup().get();
        ticket.findViewById(R.id.cat_layout).performClick();
        Dialog subjects = ShadowDialog.getLatestDialog();
        // Position 1 is the second entry in the subject dialog's list.
        View bugReport = StandIn.row(subjects.findViewById(R.id.chart_recycler), 1);
        assertEquals("Bug report", text(bugReport, R.id.cat_name));
        bugReport.findViewById(R.id.cat_item_layout).performClick();
        ((EditText) ticket.findViewById(R.id.input_title)).setText("Sync stops");
        ((EditText) ticket.findViewById(R.id.input_desc)).setText("My weight does not reach my tablet");
        ticket.findViewById(R.id.send_button).performClick();
        // Finishing is the test's signal that the server accepted the ticket.
        StandIn.await("the ticket sent", ticket::isFinishing);
        assertEquals("Sync stops", StandIn.server("SELECT title FROM tickets WHERE userId = ?", userId));
        assertEquals("2", StandIn.server("SELECT subjectId FROM tickets WHERE userId = ?", userId)); // Bug report's id

        // The same activity instance is paused and resumed, so the tickets view found earlier is
        // still the one on screen.
        controller.pause().resume();
        RecyclerView list = tickets.findViewById(R.id.ticket_recycler);
        StandIn.await("the new ticket listed", () -> StandIn.count(list) == 1);
        View row = StandIn.row(list, 0);
        assertEquals("Sync stops", text(row, R.id.ticket_title));
        assertEquals("Bug report", text(row, R.id.ticket_subject));
        row.findViewById(R.id.ticket_layout).performClick();
        Intent view = shadowOf(support).getNextStartedActivity();
        assertEquals(TicketViewActivity.class.getName(), view.getComponent().getClassName());

        TicketViewActivity conversation = Robolectric.buildActivity(TicketViewActivity.class, view).setup().get();
        RecyclerView messages = conversation.findViewById(R.id.ticket_recycler);
        // A new ticket's conversation starts with one message, the description.
        StandIn.await("the conversation", () -> StandIn.count(messages) == 1);
        assertEquals("My weight does not reach my tablet", text(StandIn.row(messages, 0), R.id.message_txt));
        ((EditText) conversation.findViewById(R.id.note_text)).setText("It is the Android 14 tablet");
        conversation.findViewById(R.id.add_msg).performClick();
        StandIn.await("the message sent", () -> StandIn.count(messages) == 2);

        // This second instance reads the conversation only from the server, so it proves the reply
        // was stored.
        TicketViewActivity again = Robolectric.buildActivity(TicketViewActivity.class, view).setup().get();
        RecyclerView reloaded = again.findViewById(R.id.ticket_recycler);
        StandIn.await("the conversation again", () -> StandIn.count(reloaded) == 2);
        // The list puts the newest message first, the reverse of the order the messages were sent.
        assertEquals("It is the Android 14 tablet", text(StandIn.row(reloaded, 0), R.id.message_txt));
        assertEquals("My weight does not reach my tablet", text(StandIn.row(reloaded, 1), R.id.message_txt));
        // The reply area is still visible once the conversation holds two messages.
        assertTrue(again.findViewById(R.id.type_layout).getVisibility() == View.VISIBLE);
    }
}
