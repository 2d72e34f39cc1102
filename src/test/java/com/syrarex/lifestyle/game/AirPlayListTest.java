/*
 * Checks the camera games list. Each test sets the subscription expiry in PreferenceStore, opens a
 * fresh database and the list, clicks a row's play button and reads which activity was started.
 * Row 0 plays for everyone. Row 1 needs an unexpired subscription and otherwise leads to the
 * account screen. Without the camera permission, a click shows a grant dialog instead of starting
 * anything.
 */
package com.syrarex.lifestyle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AccountActivity;
import com.syrarex.lifestyle.activity.AirPlayActivity;
import com.syrarex.lifestyle.activity.Game1Activity;
import com.syrarex.lifestyle.activity.Game2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.database.LifestyleDatabase;
import app.session.PreferenceStore;

/** The camera games list: the free warm-up for everyone, the other games for subscribers. */
@RunWith(RobolectricTestRunner.class)
public class AirPlayListTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private AirPlayActivity openList(boolean cameraAllowed) {
        // Clearing the static handle before opening makes each test use a newly opened database
        // rather than one left by an earlier test.
        LifestyleDatabase.database = null;
        new LifestyleDatabase(app).openDatabase();
        if (cameraAllowed) {
            // Robolectric denies permissions that were not granted, so this flag decides whether a
            // play button may start a game.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        return Robolectric.buildActivity(AirPlayActivity.class).setup().get();
    }

    private static Button play(AirPlayActivity list, int position) {
        RecyclerView rows = list.findViewById(R.id.air_recycler);
        // The row must already be laid out by setup, because findViewHolderForAdapterPosition
        // returns null for rows that are not bound.
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.play_btn);
    }

    private static String opened(AirPlayActivity list) {
        // Takes the next started intent off the queue, so each click is checked exactly once.
        return shadowOf(list).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void anExpiredSubscriberPlaysOnlyTheFreeWarmUpAndIsOfferedThePlansForTheRest() {
        PreferenceStore.getInstance().setExpireDate("2020-01-01 00:00:00");
        AirPlayActivity list = openList(true);
        // findViewById on the RecyclerView returns the first matching descendant, which is row 0's
        // name.
        TextView first = list.findViewById(R.id.air_recycler).findViewById(R.id.air_name);
        assertEquals("Air warm-up", first.getText().toString());
        assertEquals(list.getString(R.string.play_now), play(list, 0).getText().toString());
        assertEquals(list.getString(R.string.vip_only), play(list, 1).getText().toString());
        play(list, 0).performClick();
        assertEquals(Game2Activity.class.getName(), opened(list));
        play(list, 1).performClick();
        assertEquals(AccountActivity.class.getName(), opened(list));
    }

    @Test
    public void aSubscriberOpensTheChosenGame() {
        PreferenceStore.getInstance().setExpireDate("2999-01-01 00:00:00");
        AirPlayActivity list = openList(true);
        assertEquals(list.getString(R.string.play_now), play(list, 1).getText().toString());
        play(list, 1).performClick();
        assertEquals(Game1Activity.class.getName(), opened(list));
    }

    @Test
    public void withoutTheCameraPermissionAGameAsksForItInsteadOfOpening() {
        AirPlayActivity list = openList(false);
        play(list, 0).performClick();
        // Null means the click started no activity at all.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.grant_btn));
    }
}
