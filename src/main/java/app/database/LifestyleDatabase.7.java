package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.logging.Logger;
import app.session.AppConstants;
import app.session.PreferenceStore;
import com.syrarex.lifestyle.Model.BPReport;
import com.syrarex.lifestyle.Model.CalorieReport;
import com.syrarex.lifestyle.Model.Goal;
import com.syrarex.lifestyle.Model.MyFood;
import com.syrarex.lifestyle.Model.RecentExercise;
import com.syrarex.lifestyle.Model.ReminderItem;
import com.syrarex.lifestyle.Model.Streak;
import com.syrarex.lifestyle.Model.StreakResult;
import com.syrarex.lifestyle.Model.StreakWeek;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Every query below runs on the static database handle, so it must be opened and assigned before
 * any method here is called. If it is null, each call logs the error and returns an empty result
 * or writes nothing.
 */
public class LifestyleDatabase extends SQLiteOpenHelper {
    public static SQLiteDatabase database;

    private static String recentExerciseTable = "recent_exercise";
    private static String recentMealTable = "recent_meal";
    private static String myFoodsTable = "my_foods";
    private static String foodCatTable = "food_cats";
    private static String dailyLogTable = "log_daily";
    private static String glucoseLogTable = "log_glucose";
    private static String reminderTable = "reminders";
    private static String goalTable = "my_goal";

    /**
     * Creates no tables and runs no migration, so every table queried here must already exist in
     * the database file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<RecentExercise> getRecentExercises(int page) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String recentExerciseSelectQ = "SELECT personal,exerciseId,name,MET,calorie,minute FROM " + recentExerciseTable + " WHERE deleted=0 " +
                " AND identifier='"+identifier+"' ORDER BY name asc";
        // page is zero-based with 20 rows per page. For example, page 2 gives LIMIT 40,20, which
        // is rows 41 to 60 in name order.
        recentExerciseSelectQ += " LIMIT "+String.valueOf(page*20)+",20";
        Logger.tag("query123").debug(recentExerciseSelectQ);
        List<RecentExercise> recentExerciseList = new ArrayList<>();
        int personal = 0;
        String exerciseCode = "";
        String exerciseName = "";
        double met = 0;
        double calorie = 0;
        int minute = 0;
        try {
            Cursor recentExerciseCursor = database.rawQuery(recentExerciseSelectQ,null);
            while (recentExerciseCursor.moveToNext()){
                personal = recentExerciseCursor.getInt(0);
                exerciseCode = recentExerciseCursor.getString(1);
                exerciseName = recentExerciseCursor.getString(2);
                met = recentExerciseCursor.getDouble(3);
                calorie = recentExerciseCursor.getDouble(4);
                minute = recentExerciseCursor.getInt(5);
                recentExerciseList.add(new RecentExercise(personal,exerciseCode,exerciseName,met,calorie,minute));
            }
            recentExerciseCursor.close();
        }catch (Exception e) {
            logError(e);
        }
        return recentExerciseList;
    }

    public List<CalorieReport> getCalorieReports(int type) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String myCalQ = "";
        Calendar cTime2 = Calendar.getInstance();
        // cD2 has no time part, so the stored date strings must also be plain yyyy-MM-dd for
        // strftime to compare them. Locale.US keeps the digits ASCII.
        String cD2 = String.valueOf(cTime2.get(Calendar.YEAR)) + "-" + String.format(Locale.US, "%02d", cTime2.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", cTime2.get(Calendar.DATE));

        if (type == 1) {
            Calendar cTime = Calendar.getInstance();
            cTime.add(Calendar.DATE, -90);
            String cD1 = String.valueOf(cTime.get(Calendar.YEAR)) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.DATE));
            // The last condition also drops rows older than getDailyLogStartDate(), even if they
            // fall inside the 90-day window.
            myCalQ = "SELECT * FROM " + dailyLogTable + " WHERE identifier='" + identifier + "' AND strftime('%s',date) <= strftime('%s','" + cD2 + "') AND strftime('%s',date) >= strftime('%s','" + cD1 + "') AND strftime('%s',date) >= strftime('%s','" + getDailyLogStartDate() + "') ORDER BY date desc";
        }else if (type == 2) {
            Calendar cTime = Calendar.getInstance();
            // DAY_OF_WEEK 1 is Calendar.SUNDAY, so this moves to the Sunday of the current week.
            // Going back 420 days (60 weeks) from there makes the range start on a Sunday as well.
            cTime.set(Calendar.DAY_OF_WEEK, 1);
            cTime.add(Calendar.DATE, -420);
            String cD1 = String.valueOf(cTime.get(Calendar.YEAR)) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.DATE));
            myCalQ = "SELECT * FROM " + dailyLogTable + " WHERE strftime('%s',date) <= strftime('%s','" + cD2 + "') AND strftime('%s',date) >= strftime('%s','" + cD1 + "') AND strftime('%s',date) >= strftime('%s','" + getDailyLogStartDate() + "') AND identifier='" + identifier + "' ORDER BY date desc";
        }else if (type == 3) {
            Calendar cTime = Calendar.getInstance();
            // Snapping to day 1 before going back 24 months makes the range start on the first day
            // of a month.
            cTime.set(Calendar.DATE, 1);
            cTime.add(Calendar.MONTH, -(24));
            String cD1 = String.valueOf(cTime.get(Calendar.YEAR)) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.DATE));
            myCalQ = "SELECT * FROM " + dailyLogTable + " WHERE strftime('%s',date) <= strftime('%s','" + cD2 + "') AND strftime('%s',date) >= strftime('%s','" + cD1 + "') AND strftime('%s',date) >= strftime('%s','" + getDailyLogStartDate() + "') AND identifier='" + identifier + "' ORDER BY date desc";
        }
        Logger.tag("query123").debug(myCalQ);
        List<CalorieReport> calorieReportList = new ArrayList<>();
        int i = 0;
        String date = "";
        double breakfast = 0, lunch = 0, dinner = 0, snack = 0, excercise = 0, calorie = 0, goalCalorie = 0;
        try {
            Cursor reportCursor = database.rawQuery(myCalQ, null);
            // Columns are read by position from SELECT *, so the table must keep the order date,
            // breakfast, lunch, dinner, snack, exercise.
            while (reportCursor.moveToNext()) {
                // i starts at 1 and counts in date-descending order, so index 1 is the newest day
                // in range.
                i++;
                date = reportCursor.getString(0);
                breakfast = reportCursor.getDouble(1);
                lunch = reportCursor.getDouble(2);
                dinner = reportCursor.getDouble(3);
                snack = reportCursor.getDouble(4);
                excercise = reportCursor.getDouble(5);
                // Net calories are meals minus exercise, both scaled the same way. Before scaling,
                // meals of 300+500+600+100 = 1500 with exercise 200 give a goalCalorie of 1300
                // times the scale.
                calorie = AppConstants.scale * (breakfast + lunch + dinner + snack);
                excercise = AppConstants.scale * excercise;
                goalCalorie = calorie - excercise;
                calorieReportList.add(new CalorieReport(i, (float) calorie, (float) excercise, (float) goalCalorie, "", date));
            }
            reportCursor.close();
        } catch (Exception e) {
            logError(e);
        }
        return calorieReportList;
    }

    public List<ReminderItem> getReminders() {
        // Reminders are not filtered by identifier or deleted. A reminder is active only when its
        // column is exactly 1; any other value counts as inactive.
        String reminderSelectQ = "SELECT reminderId,name,description,active FROM " + reminderTable + " ORDER BY reminderId asc";
        Logger.tag("query123").debug(reminderSelectQ);
        List<ReminderItem> reminderList = new ArrayList<>();
        int id = 0;
        String name = "";
        String desc = "";
        boolean active = false;
        try {
            Cursor reminderCursor = database.rawQuery(reminderSelectQ,null);
            while (reminderCursor.moveToNext()){
                id = reminderCursor.getInt(0);
                name = reminderCursor.getString(1);
                desc = reminderCursor.getString(2);
                if (reminderCursor.getInt(3) == 1) {
                    active = true;
                }else {
                    active = false;
                }
                reminderList.add(new ReminderItem(id,name,desc,active));
            }
            reminderCursor.close();
        }catch (Exception e) {
            logError(e);
        }
        return reminderList;
    }

    public List<BPReport> getBPReports(int type) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String myCalQ = "";
        Calendar cTime2 = Calendar.getInstance();
        // The end bound is set to 23:59:59 and the start bound to 00:00:00, so readings taken at
        // any time on the first and last day are included.
        String cD2 = String.valueOf(cTime2.get(Calendar.YEAR)) + "-" + String.format(Locale.US, "%02d", cTime2.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", cTime2.get(Calendar.DATE))+" 23:59:59";

        if (type == 1) {
            Calendar cTime = Calendar.getInstance();
            cTime.add(Calendar.DATE, -90);
            String cD1 = String.valueOf(cTime.get(Calendar.YEAR)) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.DATE))+" 00:00:00";
            myCalQ = "SELECT value,addDate FROM " + glucoseLogTable + " WHERE identifier='" + identifier + "' AND strftime('%s',addDate) <= strftime('%s','" + cD2 + "') AND strftime('%s',addDate) >= strftime('%s','" + cD1 + "') AND strftime('%s',addDate) >= strftime('%s','" + getGlucoseLogStartDate() + "') AND deleted=0 ORDER BY addDate desc";
        }else if (type == 2) {
            Calendar cTime = Calendar.getInstance();
            cTime.set(Calendar.DAY_OF_WEEK, 1);
            cTime.add(Calendar.DATE, -420);
            String cD1 = String.valueOf(cTime.get(Calendar.YEAR)) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.DATE))+" 00:00:00";
            myCalQ = "SELECT value,addDate FROM " + glucoseLogTable + " WHERE strftime('%s',addDate) <= strftime('%s','" + cD2 + "') AND strftime('%s',addDate) >= strftime('%s','" + cD1 + "') AND strftime('%s',addDate) >= strftime('%s','" + getGlucoseLogStartDate() + "') AND identifier='" + identifier + "' AND deleted=0 ORDER BY addDate desc";
        }else if (type == 3) {
            Calendar cTime = Calendar.getInstance();
            cTime.set(Calendar.DATE, 1);
            cTime.add(Calendar.MONTH, -(24));
            String cD1 = String.valueOf(cTime.get(Calendar.YEAR)) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.DATE))+" 00:00:00";
            myCalQ = "SELECT value,addDate FROM " + glucoseLogTable + " WHERE strftime('%s',addDate) <= strftime('%s','" + cD2 + "') AND strftime('%s',addDate) >= strftime('%s','" + cD1 + "') AND strftime('%s',addDate) >= strftime('%s','" + getGlucoseLogStartDate() + "') AND identifier='" + identifier + "' AND deleted=0 ORDER BY addDate desc";
        }
        Logger.tag("query123").debug(myCalQ);
        List<BPReport> bpReportList = new ArrayList<>();
        int i = 0;
        String date = "";
        float value = 0;
        try {
            Cursor reportCursor = database.rawQuery(myCalQ, null);
            while (reportCursor.moveToNext()) {
                i++;
                value = reportCursor.getFloat(0);
                date = reportCursor.getString(1);
                // Unit 1 keeps whole mg/dL values, otherwise convert to mmol/L
                if (PreferenceStore.peekInstance().getGlucoseUnit() == 1) {
                    // The cast truncates rather than rounds, so 105.7 becomes 105. In the other
                    // unit, 180 becomes 9.99.
                    value = (int) value;
                }else {
                    value = 0.0555f * value;
                }
                bpReportList.add(new BPReport(i,value,0,"",date));
            }
            reportCursor.close();
        } catch (Exception e) {
            logError(e);
        }
        return bpReportList;
    }

    public StreakResult getStreakResult() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        int threeStreakCount = 0;
        // The query excludes dates after today, so future-dated entries never extend a streak.
        String lastDate = getDateDaysAgo(0);
        List<String> dateList = new ArrayList<>();
        List<String> dateLoggedList = new ArrayList<>();

        List<Streak> currentStreakList = new ArrayList<>();
        List<StreakWeek> streakWeekList = getStreakWeeks();
        Streak topStreak = new Streak(0,"","");

        String dateQ = "SELECT date FROM "+dailyLogTable+" WHERE " +
                "identifier='"+identifier+"' AND (breakfast > 0 or lunch > 0 or dinner > 0 or snack > 0) AND strftime('%s',date) <= strftime('%s','" + lastDate + "') ORDER BY date desc";
        try {
            Cursor dailyCursor = database.rawQuery(dateQ, null);
            while (dailyCursor.moveToNext()) {
                dateList.add(dailyCursor.getString(0));
            }
            dailyCursor.close();
        } catch (Exception e) {
            logError(e);
        }
        // With no logged days, the streak count stays 0, topStreak keeps a count of 0, and no week
        // day is marked.
        if (dateList.size() > 0) {
            // Current streak: consecutive logged days ending today, or yesterday if today has no log
            if (dateList.get(0).equals(lastDate)) {
                threeStreakCount++;
                for(int i = 1; i < dateList.size(); i++) {
                    String haDate = getDateDaysAgo(i);
                    if (dateList.get(i).equals(haDate)) {
                        threeStreakCount++;
                    }else {
                        break;
                    }
                }
            }else {
                // Today is unlogged here, so row i is compared with i+1 days ago. For example,
                // logs for yesterday and the day before give a count of 2.
                for(int i = 0; i < dateList.size(); i++) {
                    String haDate = getDateDaysAgo(i+1);
                    if (dateList.get(i).equals(haDate)) {
                        threeStreakCount++;
                    }else {
                        break;
                    }
                }
            }

            // Split the descending dates into runs of consecutive days
            if (dateList.size() > 0) {
                String nextStartDate = dateList.get(0);
                int streakCount = 0;
                String streakStartDate="";
                while (dateList.size() > 0) {
                    if (dateList.get(0).equals(nextStartDate)) {
                        streakCount++;
                        dateList.remove(0);
                        if (streakCount == 1) {
                            // Dates are descending, so a run's start date is its newest day.
                            streakStartDate = nextStartDate;
                        }
                        // By the time a run closes, nextStartDate is one day before its oldest
                        // date, and this value is what getStreakEndDate receives.
                        nextStartDate = getPreviousDate(nextStartDate);
                    }else {
                        // Single-day runs are never recorded, only runs longer than 1.
                        if (streakCount > 1) {
                            currentStreakList.add(new Streak(streakCount,streakStartDate,getStreakEndDate(nextStartDate)));
                        }
                        streakCount = 0;
                        nextStartDate = dateList.get(0);
                    }
                }
                if (streakCount > 1) {
                    currentStreakList.add(new Streak(streakCount,streakStartDate,getStreakEndDate(nextStartDate)));
                }
            }

            if (!currentStreakList.isEmpty()) {
                // This sorts by count, highest first. Collections.sort is stable, so among equal
                // counts the most recent run stays first.
                Collections.sort(currentStreakList, new Comparator<Streak>() {
                    @Override
                    public int compare(Streak streak, Streak streak1) {
                        return Integer.valueOf(streak1.getCount()).compareTo(streak.getCount());
                    }
                });
                topStreak = currentStreakList.get(0);
            }else {
                // Some day was logged but no run is longer than one day, so the best streak counts
                // as 1.
                topStreak = new Streak(1,"","");
            }

            Calendar weekStart = Calendar.getInstance();
            Calendar weekEnd = Calendar.getInstance();
            // Both ends are set within the current week, from DAY_OF_WEEK 1 to 7.
            weekStart.set(Calendar.DAY_OF_WEEK, 1);
            weekEnd.set(Calendar.DAY_OF_WEEK, 7);
            String startDate1 = String.valueOf(weekStart.get(Calendar.YEAR)) + "-" + String.format(Locale.US, "%02d", weekStart.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", weekStart.get(Calendar.DATE));
            String endDate1 = String.valueOf(weekEnd.get(Calendar.YEAR)) + "-" + String.format(Locale.US, "%02d", weekEnd.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", weekEnd.get(Calendar.DATE));
            String dateQ1 = "SELECT date FROM " + dailyLogTable + " WHERE " +
                    "identifier='" + identifier + "' AND (breakfast > 0 or lunch > 0 or dinner > 0 or snack > 0) AND strftime('%s',date) <= strftime('%s','" + endDate1 + "') AND strftime('%s',date) >= strftime('%s','" + startDate1 + "') ORDER BY date desc";
            try {
                Cursor dailyCursor1 = database.rawQuery(dateQ1, null);
                while (dailyCursor1.moveToNext()) {
                    dateLoggedList.add(dailyCursor1.getString(0));
                }
                dailyCursor1.close();
            } catch (Exception e) {
                logError(e);
            }

            if (!dateLoggedList.isEmpty()) {
                // DAY_OF_WEEK i runs from Calendar.SUNDAY (1) to SATURDAY (7) and maps to index
                // i-1. getStreakWeeks() must therefore return at least 7 entries, with Sunday at
                // index 0.
                for (int i=7; i>=1; i--) {
                    weekEnd.set(Calendar.DAY_OF_WEEK, i);
                    String weekDate = String.valueOf(weekEnd.get(Calendar.YEAR)) + "-" + String.format(Locale.US, "%02d", weekEnd.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", weekEnd.get(Calendar.DATE));
                    for (int j=0; j<dateLoggedList.size(); j++) {
                        if (weekDate.equals(dateLoggedList.get(j))) {
                            streakWeekList.get(i-1).setDone(true);
                            break;
                        }
                    }
                }
            }
        }
        return new StreakResult(threeStreakCount,topStreak,streakWeekList);
    }

    public void saveGoal(Goal myGoal) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        // There is at most one goal row per identifier. An existing row is updated in place;
        // otherwise a new one is inserted.
        String goalSelectQ = "SELECT synced FROM "+goalTable+" WHERE identifier=?";
        try {
            Cursor goalCursor = database.rawQuery(goalSelectQ,new String[]{identifier});
            int synced = 0;
            if (goalCursor.getCount() > 0) {
                goalCursor.moveToFirst();
                synced = goalCursor.getInt(0);
                ContentValues updateValues = new ContentValues();
                updateValues.put("birth",myGoal.getBirth());
                updateValues.put("height",myGoal.getHeight());
                updateValues.put("type",myGoal.getType());
                updateValues.put("activity",myGoal.getActivity());
                updateValues.put("initWeight",myGoal.getInitWeight());
                updateValues.put("goalWeight",myGoal.getGoalWeight());
                updateValues.put("changeWeight",myGoal.getChangeWeight());
                updateValues.put("stepWeight",myGoal.getStepWeight());
                updateValues.put("startDate",myGoal.getStartDate());
                updateValues.put("achiveDate",myGoal.getAchiveDate());
                updateValues.put("dayCalorie",myGoal.getDayCalorie());
                updateValues.put("dayProtein",myGoal.getDayProtein());
                updateValues.put("dayCarb",myGoal.getDayCarb());
                updateValues.put("dayFat",myGoal.getDayFat());
                // Saving a goal sets deleted back to 0, which restores a row that was previously
                // marked deleted.
                updateValues.put("deleted",0);
                // Already synced goals are flagged as updated so they get pushed again
                if (synced != 0) {
                    updateValues.put("updated",1);
                }else {
                    updateValues.put("updated",0);
                }
                try {
                    database.update(goalTable, updateValues, "identifier = ?", new String[]{identifier});
                }catch (Exception e) {
                    logError(e);
                }
            }else {
                // The insert sets no deleted, updated or synced values, so those columns take
                // whatever defaults the table defines.
                ContentValues values = new ContentValues();
                values.put("identifier", identifier);
                values.put("birth",myGoal.getBirth());
                values.put("height",myGoal.getHeight());
                values.put("type",myGoal.getType());
                values.put("activity",myGoal.getActivity());
                values.put("initWeight",myGoal.getInitWeight());
                values.put("goalWeight",myGoal.getGoalWeight());
                values.put("changeWeight",myGoal.getChangeWeight());
                values.put("stepWeight",myGoal.getStepWeight());
                values.put("startDate",myGoal.getStartDate());
                values.put("achiveDate",myGoal.getAchiveDate());
                values.put("dayCalorie",myGoal.getDayCalorie());
                values.put("dayProtein",myGoal.getDayProtein());
                values.put("dayCarb",myGoal.getDayCarb());
                values.put("dayFat",myGoal.getDayFat());
                try {
                    database.insertOrThrow(goalTable,null,values);
                }catch (Exception e) {
                    logError(e);
                }
            }
            // This runs after either branch, even if the update or insert threw, because those
            // errors are caught and logged above.
            onGoalSaved();
            goalCursor.close();
        }catch (Exception e) {
            logError(e);
        }
    }

    public void insertFood(MyFood food) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        Calendar cTime = Calendar.getInstance();
        cTime.setTime(Calendar.getInstance().getTime());
        // The local time to the second, as yyyy-MM-dd-HH-mm-ss, serves as both foodId and addDate.
        // Two foods saved within the same second get the same foodId.
        String cD = String.valueOf(cTime.get(Calendar.YEAR)) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.DATE)) + "-"
                + String.format(Locale.US, "%02d", cTime.get(Calendar.HOUR_OF_DAY)) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.MINUTE)) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.SECOND));
        ContentValues values = new ContentValues();
        values.put("foodId",cD);
        values.put("name",food.getName());
        values.put("brand",food.getBrand());
        values.put("barcode",food.getBarcode());
        values.put("share",food.getShare());
        values.put("catId",food.getCatId());
        values.put("secUnitId",food.getUnitId());
        values.put("secUnitName",food.getUnitName());
        values.put("secUnitVal",food.getUnitVal());
        values.put("secUnitType",food.getUnitType());
        values.put("calorie",food.getCalorie());
        values.put("protein",food.getProtein());
        values.put("carb",food.getCarb());
        values.put("fat",food.getFat());
        values.put("transFat",food.getTransFat());
        values.put("satFat",food.getSatFat());
        values.put("polyFat",food.getPolyFat());
        values.put("monoFat",food.getMonoFat());
        values.put("fiber",food.getFiber());
        values.put("sugar",food.getSugar());
        values.put("sodium",food.getSodium());
        values.put("cholesterol",food.getCholesterol());
        values.put("potassium",food.getPotassium());
        values.put("iron",food.getIron());
        values.put("calcium",food.getCalcium());
        values.put("addDate",cD);
        values.put("identifier", identifier);
        try {
            database.insertOrThrow(myFoodsTable,null,values);
        }catch (Exception e) {
            logError(e);
        }
    }
}
