/*
 * Runs the health entry screens end to end against a per-test database from Screens.open. The
 * tests type into fields with Screens.type and read results back with Screens.stored or the
 * LifestyleDatabase getters. Most tests subscribe first with a far-future expiry date. Conversions
 * are checked by the numbers the database keeps: pounds to kg by 2.205, inches to cm (10 to 25.4),
 * mmol to mg/dL by 0.0555, kPa to mmHg by 7.501, and fl oz to litres by 0.03. Other tests cover
 * the glass counter, the last-sync label, deletion through the confirm dialog, cancelled date
 * pickers and the subscription gate.
 */
package com.syrarex.lifestyle.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syrarex.lifestyle.health.Screens.start;
import static com.syrarex.lifestyle.health.Screens.stored;
import static com.syrarex.lifestyle.health.Screens.type;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.syrarex.lifestyle.Model.GlucoseItem;
import com.syrarex.lifestyle.Model.GoalWater;
import com.syrarex.lifestyle.Model.PressureItem;
import com.syrarex.lifestyle.Model.SizeItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AccountActivity;
import com.syrarex.lifestyle.activity.AddBloodGlucose;
import com.syrarex.lifestyle.activity.AddBloodPressure;
import com.syrarex.lifestyle.activity.AddBodySize;
import com.syrarex.lifestyle.activity.AddBodySize2;
import com.syrarex.lifestyle.activity.AddRapidWaterActivity;
import com.syrarex.lifestyle.activity.ConnectedAppsActivity;
import com.syrarex.lifestyle.activity.MainActivity;
import com.syrarex.lifestyle.activity.WaterGoalActivity;
import com.google.android.material.slider.Slider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.database.LifestyleDatabase;
import app.session.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class HealthLogTest {

    private LifestyleDatabase db;
    private final PreferenceStore prefs = PreferenceStore.getInstance();

    @Before
    public void freshDatabase() {
        db = Screens.open();
    }

    /**
     * The screens treat a far-future expiry date as an active subscription.
     */
    private void subscribe() {
        prefs.setExpireDate("2999-01-01 00:00:00");
    }

    @Test
    public void eachGlassTappedOnTheQuickWaterScreenSetsTheDaysWater() {
        // Not subscribed: the quick water screen counts glasses without a subscription.
        AddRapidWaterActivity water = start(AddRapidWaterActivity.class, new Intent());
        water.findViewById(R.id.add_glass).performClick();
        water.findViewById(R.id.add_glass).performClick();
        water.findViewById(R.id.add_glass).performClick();
        // Three adds and one remove leave two glasses, so the day's water is twice the goal's
        // glass volume.
        water.findViewById(R.id.remove_glass).performClick();
        GoalWater goal = db.getGoalWater();
        assertEquals(2 * goal.getVolume(), db.getTodayLog().getWater(), 0.001);
        assertTrue(((TextView) water.findViewById(R.id.glass_count)).getText().toString().startsWith("2 "));
    }

    @Test
    public void aSubscribersWaterGoalInOunceBottlesDrivesTheQuickScreenAndTheDashboard() {
        subscribe();
        WaterGoalActivity goal = start(WaterGoalActivity.class, new Intent());
        goal.findViewById(R.id.floz_btn).performClick();
        goal.findViewById(R.id.bottle_btn).performClick();
        ((Slider) goal.findViewById(R.id.slider_volume)).setValue(16f);
        goal.findViewById(R.id.save_goal).performClick();
        // GoalWater keeps the bottle volume in fl oz, not litres.
        assertEquals(16f, db.getGoalWater().getVolume(), 0);

        start(AddRapidWaterActivity.class, new Intent()).findViewById(R.id.add_glass).performClick();
        float stored = db.getTodayLog().getWater();
        // The day's water is stored in litres: one 16 fl oz bottle is 16 * 0.03 = 0.48.
        assertEquals(16 * 0.03, stored, 0.001);
        // Reopening reads the bottle back from the stored litres (and saves the count again).
        AddRapidWaterActivity again = start(AddRapidWaterActivity.class, new Intent());
        assertTrue(((TextView) again.findViewById(R.id.glass_count)).getText().toString().startsWith("1 "));
        // The count saved on reopening must equal what was stored, not add to it.
        assertEquals(stored, db.getTodayLog().getWater(), 0.001);

        // The dashboard shares the same counter; one more bottle there makes 2 * 16 * 0.03 = 0.96.
        MainActivity home = start(MainActivity.class, new Intent());
        assertTrue(((TextView) home.findViewById(R.id.glass_count)).getText().toString().startsWith("1 "));
        home.findViewById(R.id.add_glass).performClick();
        assertEquals(2 * 16 * 0.03, db.getTodayLog().getWater(), 0.001);
    }

    @Test
    public void connectedAppsShowsTheLastStepsSyncAsItWasStored() {
        // TimeZone.setDefault is JVM-wide, so the old zone is kept and restored in finally to keep
        // it from leaking into later tests.
        TimeZone zone = TimeZone.getDefault();
        // A fixed zone makes the stored and displayed times independent of the machine running the
        // test.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // Stamps the current sync time on the appId 0 row, which the test name ties to steps.
            db.updateConnectedAppSyncDate();
            // The sync moved back to another day, its local time as written (an unreadable date shows now).
            LifestyleDatabase.database.execSQL("UPDATE connected_apps SET syncDate = ? || substr(syncDate, 11) WHERE appId=0",
                    new Object[]{"2020-01-10"});
            // Characters 12 to 16 of a "yyyy-MM-dd HH:mm:ss" value are its HH:mm.
            String time = stored("SELECT substr(syncDate, 12, 5) FROM connected_apps WHERE appId=0");
            String label = Screens.text(start(ConnectedAppsActivity.class, new Intent()), R.id.last_sync_txt);
            // The label must keep the stored wall-clock time, with the hour losing its leading
            // zero but the minutes keeping theirs; a stored 09:05 is expected as 9:05.
            assertTrue(label, label.endsWith(" 10 Jan " + Integer.parseInt(time.substring(0, 2)) + ":" + time.substring(3)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aWeightTypedInPoundsIsStoredInKgAndOnlyInsideThe30To130KgRange() {
        // Weight unit 2 makes the kglbs field read pounds.
        prefs.setWeightUnit(2);
        Intent weight = new Intent().putExtra("sizeType", 1);
        AddBodySize tooHeavy = start(AddBodySize.class, weight);
        // 300 lb / 2.205 ≈ 136 kg is over 130 kg, so the alert shows, the screen stays open and
        // log_weight stays empty.
        type(tooHeavy, R.id.kglbs_txt, "300");
        tooHeavy.findViewById(R.id.add_btn_layout).performClick();
        assertFalse(tooHeavy.isFinishing());
        assertEquals(View.VISIBLE, tooHeavy.findViewById(R.id.weight_alert).getVisibility());
        assertEquals("0", stored("SELECT COUNT(*) FROM log_weight"));

        AddBodySize ok = start(AddBodySize.class, weight);
        // 176.4 lb / 2.205 = 80 kg, which is in range; the 0.05 tolerance allows for float
        // rounding.
        type(ok, R.id.kglbs_txt, "176.4");
        ok.findViewById(R.id.add_btn_layout).performClick();
        assertTrue(ok.isFinishing());
        assertEquals(176.4f / 2.205f, db.getLastWeight(), 0.05);
    }

    @Test
    public void aSubscribersWaistTypedInInchesIsStoredInCentimetres() {
        subscribe();
        prefs.setBodyUnit(2);
        AddBodySize waist = start(AddBodySize.class, new Intent().putExtra("sizeType", 4));
        // With inches selected, 10 must be stored as 25.4 cm under type 4.
        type(waist, R.id.inch_txt, "10");
        waist.findViewById(R.id.add_btn_layout).performClick();
        assertTrue(waist.isFinishing());
        assertEquals(25.4f, Float.parseFloat(stored("SELECT size FROM log_body WHERE type=4")), 0.001);
    }

    @Test
    public void theBodyFatCalculatorStoresTheEstimateWithTheWaistAndNeckItCameFrom() {
        subscribe();
        // Genre 1 and 180 cm height are the inputs the expected formula below uses.
        prefs.setUserGenre(1);
        prefs.setUserHeight(180);
        AddBodySize2 calculator = start(AddBodySize2.class, new Intent());
        type(calculator, R.id.waist_txt, "90");
        type(calculator, R.id.neck_txt, "40");
        calculator.findViewById(R.id.add_btn_layout).performClick();
        assertTrue(calculator.isFinishing());
        // With waist 90, neck 40 and height 180, this works out to about 18.4.
        double fat = 495 / (1.0324 - 0.19077 * Math.log10(90 - 40) + 0.15456 * Math.log10(180)) - 450;
        assertEquals(fat, db.getLastBodySize(3), 0.01);
        // The waist and neck the estimate came from are stored too, as types 4 and 5.
        assertEquals(90f, Float.parseFloat(stored("SELECT size FROM log_body WHERE type=4")), 0.001);
        assertEquals(40f, Float.parseFloat(stored("SELECT size FROM log_body WHERE type=5")), 0.001);
    }

    @Test
    public void aSubscribersGlucoseInMmolIsStoredInMgDlAndANormalReadingIsListedGreen() {
        subscribe();
        prefs.setGlucoseUnit(2);
        AddBloodGlucose add = start(AddBloodGlucose.class, new Intent());
        // 5 mmol/L is stored as 5 / 0.0555 ≈ 90.1 mg/dL.
        type(add, R.id.sugar_txt, "5");
        add.findViewById(R.id.add_btn).performClick();
        assertTrue(add.isFinishing());
        assertEquals(5 / 0.0555f, db.getGlucoseLogs(0).get(0).getGlucoseVal(), 0.01);

        AddBloodGlucose list = start(AddBloodGlucose.class, new Intent());
        // A new screen lists the stored reading; its light must be chart_green for this normal
        // value.
        View light = Screens.row(list.findViewById(R.id.sugar_recycler), 0).findViewById(R.id.sugar_light);
        assertEquals(list.getColor(R.color.chart_green), ((ColorDrawable) light.getBackground()).getColor());
    }

    @Test
    public void aSubscribersPressureInKpaIsStoredInMmHg() {
        subscribe();
        prefs.setPressureUnit(2);
        AddBloodPressure add = start(AddBloodPressure.class, new Intent());
        // 16 and 10 kPa are expected as 16 * 7.501 ≈ 120.0 and 10 * 7.501 ≈ 75.0 mmHg.
        type(add, R.id.sys_txt, "16");
        type(add, R.id.dia_txt, "10");
        add.findViewById(R.id.add_btn).performClick();
        assertTrue(add.isFinishing());
        assertEquals(16 * 7.501f, db.getPressureItems(0).get(0).getSysVal(), 0.01);
        assertEquals(10 * 7.501f, db.getPressureItems(0).get(0).getDiaVal(), 0.01);
    }

    @Test
    public void aReadingDeletedFromItsHistoryIsGoneFromTheLog() {
        subscribe();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        db.insertGlucose(new GlucoseItem(0, 100, now));
        db.savePressure(new PressureItem(0, 120, 80, now));
        db.saveBodySize(4, new SizeItem(0, 80, now.substring(0, 10)));
        // Index i ties each screen to its list id and delete id in the two arrays below.
        Activity[] screens = {start(AddBloodGlucose.class, new Intent()), start(AddBloodPressure.class, new Intent()),
                start(AddBodySize.class, new Intent().putExtra("sizeType", 4))};
        int[] lists = {R.id.sugar_recycler, R.id.pressure_recycler, R.id.size_recycler};
        int[] deletes = {R.id.delete_sugar, R.id.delete_pressure, R.id.clear_size};
        for (int i = 0; i < screens.length; i++) {
            Screens.row(screens[i].findViewById(lists[i]), 0).findViewById(deletes[i]).performClick();
            // The delete only happens once the confirm dialog's grant button is pressed.
            ShadowDialog.getLatestDialog().findViewById(R.id.grant_btn).performClick();
            // The empty layout shows once the list's only row is gone.
            assertEquals(View.VISIBLE, screens[i].findViewById(R.id.empty_layout).getVisibility());
        }
        assertTrue(db.getGlucoseLogs(0).isEmpty());
        assertTrue(db.getPressureItems(0).isEmpty());
        assertTrue(db.getSizeItems(4, 0).isEmpty());
    }

    @Test
    public void aCancelledDateDialogLeavesTheReadingOnToday() {
        subscribe();
        prefs.setUserGenre(1);
        AddBloodGlucose glucose = start(AddBloodGlucose.class, new Intent());
        AddBloodPressure pressure = start(AddBloodPressure.class, new Intent());
        AddBodySize2 fat = start(AddBodySize2.class, new Intent());
        for (Activity screen : new Activity[]{glucose, pressure, fat}) {
            // Each date picker is opened and cancelled; the reading must still take today's date.
            screen.findViewById(R.id.date_btn_layout).performClick();
            ShadowDialog.getLatestDialog().cancel();
        }
        type(glucose, R.id.sugar_txt, "100");
        glucose.findViewById(R.id.add_btn).performClick();
        type(pressure, R.id.sys_txt, "120");
        type(pressure, R.id.dia_txt, "80");
        pressure.findViewById(R.id.add_btn).performClick();
        type(fat, R.id.waist_txt, "90");
        type(fat, R.id.neck_txt, "40");
        fat.findViewById(R.id.add_btn_layout).performClick();

        // Only the day is compared, because glucose and pressure dates carry a time as well.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertTrue(db.getGlucoseLogs(0).get(0).getGlucoseDate().startsWith(today));
        assertTrue(db.getPressureItems(0).get(0).getPressureDate().startsWith(today));
        // The body fat row (type 3) stores a date with no time part.
        assertEquals(today, stored("SELECT date FROM log_body WHERE type=3"));
    }

    @Test
    public void withoutASubscriptionTheHealthLogsAndWaterGoalOpenThePlansAndSaveNothing() {
        // Each of these saves is gated by the subscription; the order matches addIds below.
        Activity[] screens = {
                start(AddBodySize.class, new Intent().putExtra("sizeType", 4)),
                start(AddBodySize2.class, new Intent()),
                start(AddBloodGlucose.class, new Intent()),
                start(AddBloodPressure.class, new Intent()),
                start(WaterGoalActivity.class, new Intent())};
        // Choosing fl oz means a saved goal would store unit 2; the final unit of 1 shows nothing
        // was written.
        screens[4].findViewById(R.id.floz_btn).performClick();
        // Waist and glucose are filled in, and the zero count below shows they were still not
        // stored.
        type(screens[0], R.id.cm_txt, "80");
        type(screens[2], R.id.sugar_txt, "100");
        int[] addIds = {R.id.add_btn_layout, R.id.add_btn_layout, R.id.add_btn, R.id.add_btn, R.id.save_goal};
        for (int i = 0; i < screens.length; i++) {
            screens[i].findViewById(addIds[i]).performClick();
            assertEquals(AccountActivity.class.getName(),
                    shadowOf(screens[i]).getNextStartedActivity().getComponent().getClassName());
        }
        // A single sum over the three log tables; zero means no screen wrote a row.
        assertEquals("0", stored("SELECT (SELECT COUNT(*) FROM log_body) + (SELECT COUNT(*) FROM log_glucose)"
                + " + (SELECT COUNT(*) FROM log_pressure)"));
        assertEquals(1, db.getGoalWater().getUnit());
    }
}
