/*
 * Clicks each settings row that has a destination and checks, through Robolectric's record of
 * started activities, that it opens the matching screen.
 */
package com.syrarex.lifestyle.goal;

import static com.syrarex.lifestyle.reminder.Fixtures.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.EditAccountActivity;
import com.syrarex.lifestyle.activity.EditProfileActivity;
import com.syrarex.lifestyle.activity.MyGoalsActivity;
import com.syrarex.lifestyle.activity.ReminderActivity;
import com.syrarex.lifestyle.activity.SettingActivity;
import com.syrarex.lifestyle.activity.UnitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void theProfileAndAccountRowsOpenTheirScreens() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Indexes are list positions; the null entries at 0 and 5 are rows this test does not
        // check, so the loop skips them.
        Class<?>[] screens = {null, EditProfileActivity.class, MyGoalsActivity.class, ReminderActivity.class,
                UnitActivity.class, null, EditAccountActivity.class};
        for (int position = 1; position < screens.length; position++) {
            if (screens[position] == null) continue;
            row(settings.findViewById(R.id.setting_recycler), position).findViewById(R.id.setting_layout).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is compared with
            // its own intent rather than an earlier one.
            assertEquals(screens[position].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
