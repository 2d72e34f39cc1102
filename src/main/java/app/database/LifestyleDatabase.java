package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.syrarex.lifestyle.Model.Alarm;
import com.syrarex.lifestyle.Model.FoodCat;
import com.syrarex.lifestyle.Model.LogFoodReport;
import com.syrarex.lifestyle.Model.MealOverviewItem;
import com.syrarex.lifestyle.Model.PressureItem;
import com.syrarex.lifestyle.Model.RecentExercise;
import com.syrarex.lifestyle.Model.SizeItem;
import com.syrarex.lifestyle.Model.StepItem;
import com.syrarex.lifestyle.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import logging.Logger;
import settings.AppSettings;

/**
 * SQLite helper over one database file. Per-user rows are always filtered by the identifier from
 * AppSettings, so switching identifier hides another user's rows without removing them. Most log
 * and goal tables carry synced, updated and deleted flags that the methods below keep in step.
 */
public class LifestyleDatabase extends SQLiteOpenHelper{

    private static String dbFileName = "papayafit_db.db";
    /**
     * Raising this number makes SQLiteOpenHelper run its upgrade path on an existing install the
     * next time the database is opened.
     */
    private static int dbVersion = 10;
    private static String favoriteFoodsTable = "favorite_foods";
    private static String foodCatTable = "food_cats";
    private static String foodUnitsTable = "food_units";
    private static String myFoodsTable = "my_foods";
    private static String myMealsTable = "my_meals";
    private static String myRecipesTable = "my_recipes";
    private static String myExercisesTable = "my_exercises";
    private static String recentExerciseTable = "recent_exercise";
    private static String recentFoodTable = "recent_food";
    private static String recentMealTable = "recent_meal";
    private static String recentRecipeTable = "recent_recipe";
    private static String goalTable = "my_goal";
    private static String goalWaterTable = "my_goal_water";
    private static String stepGoalTable = "my_goal_step";
    private static String calorieGoalTable = "my_goal_calorie";
    private static String macrosTable = "my_macros";
    /**
     * Static, so the most recently constructed instance sets the path for every instance.
     */
    private static String databasePath;
    private static String reminderTable = "reminders";
    private static String reminderQuotesTable = "reminders_quotes";
    private static String alarmsTable = "alarms";
    private static String logPressureTable = "log_pressure";
    private static String glucoseLogTable = "log_glucose";
    private static String weightLogTable = "log_weight";
    private static String bodyLogTable = "log_body";
    private static String dailyLogTable = "log_daily";
    private static String logExerciseTable = "log_exercise";
    private static String foodLogTable = "log_food";
    private static String airPlayTable = "airplay_items";
    private static String connectedAppsTable = "connected_apps";
    private static String syncInfoTable = "sync_info";
    private static String dbVersionTable = "db_version";
    private Context context;
    /**
     * Static and shared by every query method. It must be open before any of them is called.
     */
    public static SQLiteDatabase database;

    public LifestyleDatabase(Context context) {
        super(context, dbFileName, null, dbVersion);

        this.context = context;

        File dbDir = context.getDir("databases", 0);
        File dbPath = new File(dbDir, dbFileName);

        databasePath = dbPath.getAbsolutePath();
    }
    /**
     * Overwrites whatever is at databasePath with the bundled asset of the same name, 1 KB at a
     * time. Any exception gives false.
     */
    private boolean copyDatabaseFromAssets() {

        try {

            FileOutputStream mOutput = new FileOutputStream(databasePath);
            InputStream mInput =context.getAssets().open(dbFileName);

            byte[] mBuffer = new byte[1024];
            int mLength;
            // read returns -1 at end of stream, and the loop stops on that and on 0.
            while ((mLength = mInput.read(mBuffer)) > 0)
                mOutput.write(mBuffer, 0, mLength);

            mOutput.flush();
            mOutput.close();
            mInput.close();

            return true;

        } catch (Exception e) {
            logError(e);
            return false;
        }
    }

    private boolean databaseExists() {
        File dbFile = new File(databasePath);
        return dbFile.exists();
    }

    /**
     * Upsert per day. An existing row for the same date and identifier gets its step count
     * replaced; otherwise a new row is inserted. A failure on one item is logged and the loop goes
     * on to the next.
     */
    public void saveSteps(List<StepItem> steps){
        String identifier = AppSettings.peekInstance().getIdentifier();
        for (int i=0; i < steps.size(); i++) {
            StepItem stepItem = steps.get(i);
            try {
                String[] args = new String[]{String.valueOf(stepItem.getDate()), identifier};
                String query = "SELECT synced FROM " + dailyLogTable + " WHERE date=? AND identifier=?";
                Cursor cur = database.rawQuery(query, args);
                int count = cur.getCount();
                cur.moveToFirst();
                // The count is taken before moveToFirst, so the select has already run when it is
                // checked.
                if(count > 0){
                    int synced = cur.getInt(0);
                    query = "UPDATE " + dailyLogTable + " SET steps =" + stepItem.getCount();
                    // A row never synced keeps updated=0, and a row already synced is flagged
                    // updated=1.
                    if(synced == 0)
                        query += ",updated=0";
                    else
                        query += ",updated=1";

                    query += " WHERE date =? AND identifier=?";
                    try {
                        Cursor newcur = database.rawQuery(query, args);
                        // rawQuery does not run the statement until the cursor is first accessed.
                        // moveToFirst forces the UPDATE to execute, and the same holds everywhere
                        // rawQuery is used for UPDATE or DELETE below.
                        newcur.moveToFirst();
                        newcur.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                }
                else {
                    ContentValues cv = new ContentValues();
                    cv.put("date", stepItem.getDate());
                    cv.put("steps", stepItem.getCount());
                    cv.put("identifier", identifier);
                    try {
                        database.insertOrThrow(dailyLogTable, null, cv);
                    } catch (Exception e) {
                        logError(e);
                    }
                }
                cur.close();
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    /**
     * start is a page index with 20 rows per page. For example, start=2 gives LIMIT 40,20, which
     * is rows 41 to 60 in name order. Soft-deleted favourites are excluded. An error gives an
     * empty or partial list.
     */
    public List<MealOverviewItem> getFavoriteFoods(int start){
        String identifier = AppSettings.peekInstance().getIdentifier();
        String query = "SELECT foodId,name,brand,verify,calorie FROM " + favoriteFoodsTable + " WHERE deleted=0 ";
        query += " AND identifier=?";
        query += " ORDER BY name asc";
        query += " LIMIT " + start*20 + ",20";
        Logger.tag("query123").log(query);
        String foodId;
        String foodName;
        String foodBrand;
        double calories;
        int verify;
        List<MealOverviewItem> foodsList = new ArrayList<MealOverviewItem>();
        try {
            Cursor cur = database.rawQuery(query, new String[]{identifier});
            while (cur.moveToNext()) {
                foodId = cur.getString(0);
                foodName = cur.getString(1);
                foodBrand = cur.getString(2);
                verify = cur.getInt(3);
                calories = cur.getDouble(4);
                String unit = context.getString(R.string.gram0);
                // Calories are reported against a fixed 100 gram serving, with the unit label from
                // R.string.gram0.
                MealOverviewItem foodItem = new MealOverviewItem(foodId,foodName,foodBrand,(float) calories,verify,100.0,unit);
                foodsList.add(foodItem);
            }
            cur.close();
        } catch (Exception e) {
            logError(e);
        }
        return foodsList;
    }

    /**
     * Removes every log row of this type on this date. Only the first matching row's synced flag
     * decides the path for all of them.
     */
    public void deleteFoodLog(LogFoodReport foodReport){
        String identifier = AppSettings.peekInstance().getIdentifier();
        String[] args = new String[]{String.valueOf(foodReport.getLogDate()), identifier};
        String query = "SELECT synced FROM " + foodLogTable + " WHERE type = " + foodReport.getType() + " AND logDate = ? AND identifier=?";
        try {
            Cursor cur = database.rawQuery(query, args);
            int count = cur.getCount();
            if(count > 0) {
                cur.moveToFirst();
                int synced = cur.getInt(0);
                // Rows with a nonzero synced flag are kept and marked deleted=1, updated=0. Rows
                // never synced are removed outright.
                if(synced != 0) {
                    query = "UPDATE " + foodLogTable + " SET deleted=1,updated=0 WHERE type = " + foodReport.getType() + " AND logDate = ? AND identifier=?";
                    try {
                        Cursor newcur = database.rawQuery(query, args);
                        newcur.moveToFirst();
                        newcur.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                } else {
                    query = "DELETE FROM " + foodLogTable + " WHERE type = " + foodReport.getType() + " AND logDate = ? AND identifier=?";
                    try {
                        Cursor newcur = database.rawQuery(query, args);
                        newcur.moveToFirst();
                        newcur.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }
            cur.close();
        } catch (Exception e) {
            logError(e);
        }
        // Runs even when nothing matched or the delete failed.
        saveDailyLog();
    }

    /**
     * Columns are read by position from SELECT *, so this depends on the table's column order.
     * When several rows share the alarmId, the lowest reminderId wins. When none match, reading
     * the empty cursor throws, the exception is caught, and null is returned.
     */
    public Alarm getAlarm(long alarmId){
        Alarm alarmItem = null;
        String query = "SELECT * FROM " + alarmsTable + " WHERE alarmId =" + alarmId + " ORDER BY reminderId asc";
        Logger.tag("query123").log(query);
        try {
            Cursor cur = database.rawQuery(query, null);
            cur.moveToNext();
            int reminderId = cur.getInt(0);
            int on = cur.getInt(1);
            int type = cur.getInt(2);
            int repeats = cur.getInt(3);
            int day = cur.getInt(4);
            int time = cur.getInt(5);
            int logType = cur.getInt(6);
            int item1 = cur.getInt(7);
            int item2 = cur.getInt(8);
            int value = cur.getInt(9);
            long alarmId2 = cur.getLong(10);
            long snoozeId = cur.getLong(11);
            alarmItem = new Alarm(reminderId,on,type,repeats,day,time,logType,item1,item2,value,alarmId2,snoozeId);
            cur.close();
        } catch (Exception e) {
            logError(e);
        }
        return alarmItem;
    }

    /**
     * Goal rows are keyed by identifier alone, so this affects every goal row of the user. The
     * same soft-delete-or-remove rule as deleteFoodLog applies.
     */
    public void deleteGoal(){
        String identifier = AppSettings.peekInstance().getIdentifier();
        String query = "SELECT synced FROM " + goalTable + " WHERE identifier=?";
        try {
            Cursor cur = database.rawQuery(query, new String[]{identifier});
            int count = cur.getCount();
            cur.moveToFirst();
            if(count > 0){
                int synced = cur.getInt(0);
                if(synced != 0) {
                    query = "UPDATE " + goalTable + " SET deleted=1,updated=0 WHERE identifier=?";
                    try {
                        Cursor newcur = database.rawQuery(query, new String[]{identifier});
                        newcur.moveToFirst();
                        newcur.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                } else {
                    query = "DELETE FROM " + goalTable + " WHERE identifier=?";
                    try {
                        Cursor newcur = database.rawQuery(query, new String[]{identifier});
                        newcur.moveToFirst();
                        newcur.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }
            cur.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Upsert keyed by date and identifier. Updating also sets deleted=0, so saving over a
     * soft-deleted day brings it back.
     */
    public void saveWeight(SizeItem weightItem){
        String identifier = AppSettings.peekInstance().getIdentifier();
        String[] args = new String[]{String.valueOf(weightItem.getSizeDate()), identifier};
        String query = "SELECT synced FROM " + weightLogTable + " WHERE date=? AND identifier=?";
        try {
            Cursor cur = database.rawQuery(query, args);
            int count = cur.getCount();
            cur.moveToFirst();
            if(count > 0){
                int synced = cur.getInt(0);
                query = "UPDATE " + weightLogTable +  " SET weight = " + weightItem.getSizeVal();
                if(synced == 0)
                    query += " ,updated=0,deleted=0" ;
                else
                    query += " ,updated=1,deleted=0";
                query += " WHERE date = ? AND identifier=?";
                try {
                    Cursor newcur = database.rawQuery(query, args);
                    newcur.moveToFirst();
                    newcur.close();
                } catch (Exception e) {
                    logError(e);
                }
            }
            else {
                ContentValues cv = new ContentValues();
                cv.put("weight", weightItem.getSizeVal());
                cv.put("date", weightItem.getSizeDate());
                cv.put("identifier", identifier);
                try {
                    database.insertOrThrow(weightLogTable, null, cv);
                } catch (Exception e) {
                    logError(e);
                }
            }
            cur.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Earliest date in the daily log for this user, or "" when there is none or the query fails.
     * Daily rows have no deleted filter here.
     */
    public String getFirstDailyDate(){
        String identifier = AppSettings.peekInstance().getIdentifier();
        String date = "";
        String query = "SELECT date FROM " + dailyLogTable + " WHERE identifier=? ORDER BY date asc LIMIT 1";
        try {
            Cursor cur = database.rawQuery(query, new String[]{identifier});
            int count = cur.getCount();
            cur.moveToNext();
            if(count > 0){
                date = cur.getString(0);
            }
            cur.close();
        } catch (Exception e) {
            logError(e);
        }
        return date;
    }

    /**
     * Same pattern as deleteGoal, for the calorie goal table.
     */
    public void deleteCalorieGoal(){
        String identifier = AppSettings.peekInstance().getIdentifier();
        String query = "SELECT synced FROM " + calorieGoalTable + " WHERE identifier=?";
        try {
            Cursor cur = database.rawQuery(query, new String[]{identifier});
            int count = cur.getCount();
            cur.moveToFirst();
            if(count > 0){
                int synced = cur.getInt(0);
                if(synced != 0) {
                    query = "UPDATE " + calorieGoalTable + " SET deleted=1,updated=0 WHERE identifier=?";
                    try {
                        Cursor newcur = database.rawQuery(query, new String[]{identifier});
                        newcur.moveToFirst();
                        newcur.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                } else {
                    query = "DELETE FROM " + calorieGoalTable + " WHERE identifier=?";
                    try {
                        Cursor newcur = database.rawQuery(query, new String[]{identifier});
                        newcur.moveToFirst();
                        newcur.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }
            cur.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * addDate comes from the item, while logDate is the moment of saving.
     */
    public void savePressure(PressureItem pressureItem){
        String identifier = AppSettings.peekInstance().getIdentifier();
        Calendar cal = Calendar.getInstance();
        cal.setTime(Calendar.getInstance().getTime());
        // Local time as year-month-day-hour-minute-second, with every field after the year padded
        // to two digits. MONTH is zero-based, hence +1: month index 2 becomes "03", and hour 9
        // (24-hour clock) becomes "09". Locale.US keeps the digits ASCII.
        String dateStr = cal.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",(cal.get(Calendar.MONTH) + 1)) + "-" + String.format(Locale.US,"%02d",cal.get(Calendar.DAY_OF_MONTH)) + "-" + String.format(Locale.US,"%02d",cal.get(Calendar.HOUR_OF_DAY)) + "-" + String.format(Locale.US,"%02d",cal.get(Calendar.MINUTE)) + "-" + String.format(Locale.US,"%02d",cal.get(Calendar.SECOND));
        ContentValues cv = new ContentValues();
        cv.put("systolic", pressureItem.getSysVal());
        cv.put("diastolic", pressureItem.getDiaVal());
        cv.put("addDate", pressureItem.getPressureDate());
        cv.put("logDate", dateStr);
        cv.put("identifier", identifier);
        try {
            database.insertOrThrow(logPressureTable, null, cv);
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Earliest non-deleted glucose addDate, or "" when there is none or the query fails.
     */
    public String getFirstGlucoseDate(){
        String identifier = AppSettings.peekInstance().getIdentifier();
        String date = "";
        String query = "SELECT addDate FROM " + glucoseLogTable + " WHERE identifier=? AND deleted=0 ORDER BY addDate asc LIMIT 1";
        try {
            Cursor cur = database.rawQuery(query, new String[]{identifier});
            int count = cur.getCount();
            cur.moveToNext();
            if(count > 0){
                date = cur.getString(0);
            }
            cur.close();
        } catch (Exception e) {
            logError(e);
        }
        return date;
    }

    /**
     * Same pattern as deleteGoal, for the step goal table.
     */
    public void deleteStepGoal(){
        String identifier = AppSettings.peekInstance().getIdentifier();
        String query = "SELECT synced FROM " + stepGoalTable + " WHERE identifier=?";
        try {
            Cursor cur = database.rawQuery(query, new String[]{identifier});
            int count = cur.getCount();
            cur.moveToFirst();
            if(count > 0){
                int synced = cur.getInt(0);
                if(synced != 0) {
                    query = "UPDATE " + stepGoalTable + " SET deleted=1,updated=0 WHERE identifier=?";
                    try {
                        Cursor newcur = database.rawQuery(query, new String[]{identifier});
                        newcur.moveToFirst();
                        newcur.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                } else {
                    query = "DELETE FROM " + stepGoalTable + " WHERE identifier=?";
                    try {
                        Cursor newcur = database.rawQuery(query, new String[]{identifier});
                        newcur.moveToFirst();
                        newcur.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }
            cur.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Earliest non-deleted pressure addDate, or "" when there is none or the query fails.
     */
    public String getFirstPressureDate(){
        String identifier = AppSettings.peekInstance().getIdentifier();
        String date = "";
        String query = "SELECT addDate FROM " + logPressureTable + " WHERE identifier=? AND deleted=0 ORDER BY addDate asc LIMIT 1";
        try {
            Cursor cur = database.rawQuery(query, new String[]{identifier});
            int count = cur.getCount();
            cur.moveToNext();
            if(count > 0){
                date = cur.getString(0);
            }
            cur.close();
        } catch (Exception e) {
            logError(e);
        }
        return date;
    }

    /**
     * Unparseable text, including null, gives 0, so a stored 0 and a failed parse look the same.
     */
    public int parseIntSafe(String value) {
        int num;
        try {
            num = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
        return num;
    }

    /**
     * Earliest non-deleted date for one body measurement type, or "" when there is none.
     */
    public String getFirstBodyDate(int type){
        String identifier = AppSettings.peekInstance().getIdentifier();
        String date = "";
        String query = "SELECT date FROM " + bodyLogTable + " WHERE identifier=? AND type=" + type + " AND deleted=0 ORDER BY date asc LIMIT 1";
        try {
            Cursor cur = database.rawQuery(query, new String[]{identifier});
            int count = cur.getCount();
            cur.moveToNext();
            if(count > 0){
                date = cur.getString(0);
            }
            cur.close();
        } catch (Exception e) {
            logError(e);
        }
        return date;
    }

    /**
     * Malformed text gives 0 rather than an exception.
     */
    public double parseDoubleSafe(String value) {
        double num;
        try {
            num = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
        return num;
    }

    /**
     * Weight on the earliest non-deleted date, or 0 when there is none or the query fails.
     */
    public float getFirstWeightValue(){
        String identifier = AppSettings.peekInstance().getIdentifier();
        float value = 0;
        String query = "SELECT weight FROM " + weightLogTable + " WHERE identifier=? AND deleted=0 ORDER BY date asc LIMIT 1";
        try {
            Cursor cur = database.rawQuery(query, new String[]{identifier});
            int count = cur.getCount();
            cur.moveToNext();
            if(count > 0){
                value = cur.getFloat(0);
            }
            cur.close();
        } catch (Exception e) {
            logError(e);
        }
        return value;
    }

    /**
     * Malformed text gives 0 rather than an exception.
     */
    public float parseFloatSafe(String value) {
        float num;
        try {
            num = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
        return num;
    }

    /**
     * True for any live match, even a duplicate. A query failure reports false.
     */
    public boolean isFavoriteFood(String foodId){
        String identifier = AppSettings.peekInstance().getIdentifier();
        String query = "SELECT id FROM " + favoriteFoodsTable + " WHERE foodId=? AND deleted=0";
        query += " AND identifier=?";
        int count = 0;
        try {
            Cursor cur = database.rawQuery(query, new String[]{foodId, identifier});
            count = cur.getCount();
            cur.close();
        } catch (Exception e) {
            logError(e);
            return false;
        }
        return count > 0;
    }

    /**
     * Earliest non-deleted weight date, or "" when there is none.
     */
    public String getFirstWeightDate(){
        String identifier = AppSettings.peekInstance().getIdentifier();
        String date = "";
        String query = "SELECT date FROM " + weightLogTable + " WHERE identifier=? AND deleted=0 ORDER BY date asc LIMIT 1";
        try {
            Cursor cur = database.rawQuery(query, new String[]{identifier});
            int count = cur.getCount();
            cur.moveToNext();
            if(count > 0){
                date = cur.getString(0);
            }
            cur.close();
        } catch (Exception e) {
            logError(e);
        }
        return date;
    }

    /**
     * Matches on reminderId, not alarmId, and changes every row carrying that reminderId.
     */
    public void updateAlarmTime(Alarm alarmItem) {
        String query = "UPDATE " + alarmsTable + " SET time = " + alarmItem.getTime() + " WHERE reminderId =" + alarmItem.getReminderId();
        try {
            Cursor newcur = database.rawQuery(query, null);
            newcur.moveToFirst();
            newcur.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Adds the exercise to the recent list once. A live existing entry is left as it is, without
     * refreshing its name, calorie or minute, and a soft-deleted one is revived.
     */
    public void saveRecentExercise(RecentExercise exerciseItem){
        int deleted;
        String identifier = AppSettings.peekInstance().getIdentifier();
        String[] args = new String[]{String.valueOf(exerciseItem.getExerciseId()), identifier};
        String query = "SELECT deleted FROM " + recentExerciseTable + " WHERE exerciseId=? AND personal=" + exerciseItem.getPersonal() + " AND identifier=?";
        try {
            Cursor cur = database.rawQuery(query, args);
            int count = cur.getCount();
            cur.moveToFirst();
            if(count == 0){
                ContentValues cv = new ContentValues();
                cv.put("personal", exerciseItem.getPersonal());
                cv.put("exerciseId", exerciseItem.getExerciseId());
                cv.put("name", exerciseItem.getName());
                cv.put("MET", exerciseItem.getMet());
                cv.put("calorie", exerciseItem.getCalorie());
                cv.put("minute", exerciseItem.getMinute());
                cv.put("identifier", identifier);
                try {
                    database.insertOrThrow(recentExerciseTable, null, cv);
                } catch (Exception e) {
                    logError(e);
                }
            }
            else {
                deleted = cur.getInt(0);
                if(deleted != 0){
                    query = "UPDATE " + recentExerciseTable + " SET deleted=0";
                    query += " WHERE exerciseId =? AND identifier=?";
                    try {
                        Cursor newcur = database.rawQuery(query, args);
                        newcur.moveToFirst();
                        newcur.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }
            cur.close();
        } catch (Exception e) {
            logError(e);
        }
     }

    /**
     * The first entry is always a "none" item with id 0, so list positions run one ahead of the
     * table rows. Columns 0 and 1 are read by position.
     */
    public List<FoodCat> getFoodCats(){
        List<FoodCat> catsList = new ArrayList<FoodCat>();
        String query = "SELECT * FROM " + foodCatTable + " ORDER BY catId asc";
        int catId;
        String catName;
        FoodCat catItem = new FoodCat(0,context.getString(R.string.none),false);
        catsList.add(catItem);
        try {
            Cursor cur = database.rawQuery(query, null);
            while (cur.moveToNext()) {
                catId = cur.getInt(0);
                catName = cur.getString(1);
                catItem = new FoodCat(catId,catName,false);
                catsList.add(catItem);
            }
            cur.close();
        } catch (Exception e) {
            logError(e);
        }
        return catsList;
    }

    /**
     * Sets the day's water total rather than adding to it, for the active day from settings, not
     * necessarily today.
     */
    public void saveWater(double amount){
        String identifier = AppSettings.peekInstance().getIdentifier();
        String dateStr = AppSettings.peekInstance().getActiveDay();
        // Must run first. The select below reads row 0 without checking the count, so a missing
        // daily row would throw.
        ensureDailyLog();
        String[] args = new String[]{identifier, dateStr};
        String query = "SELECT synced FROM " + dailyLogTable + " WHERE identifier=? AND date =?";
        try {
            Cursor cur = database.rawQuery(query, args);
            cur.moveToFirst();
            int synced = cur.getInt(0);
            cur.close();
            // The amount is passed through roundTwoDecimals before it is written into the
            // statement.
            query = "UPDATE " + dailyLogTable + " SET water = " + roundTwoDecimals(amount);
            if(synced == 0)
                query += " ,updated=0";
            else
                query += " ,updated=1";
            query += " WHERE identifier=? AND date =?";
            try {
                Cursor newcur = database.rawQuery(query, args);
                newcur.moveToFirst();
                newcur.close();
            } catch (Exception e) {
                logError(e);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Unit rows reuse FoodCat as a plain id/name pair. Unlike getFoodCats, no "none" entry is
     * prepended.
     */
    public List<FoodCat> getFoodUnits(){
        List<FoodCat> unitsList = new ArrayList<FoodCat>();
        String query = "SELECT * FROM " + foodUnitsTable + " ORDER BY unitId asc";
        int unitId;
        String unitName;
        FoodCat unitItem;
        try {
            Cursor cur = database.rawQuery(query, null);
            while (cur.moveToNext()) {
                unitId = cur.getInt(0);
                unitName = cur.getString(1);
                unitItem = new FoodCat(unitId,unitName,false);
                unitsList.add(unitItem);
            }
            cur.close();
        } catch (Exception e) {
            logError(e);
        }
        return unitsList;
    }

}
