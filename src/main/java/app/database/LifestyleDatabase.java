/*
 * Keeps a personal nutrition and fitness diary in one SQLite file. The file is copied from the
 * app's assets on first use and opened once into the static connection, and plain SQL then reads
 * and writes foods, meals, recipes, exercises, goals, reminders, alarms and body readings. Writes
 * to the food and exercise logs are followed by saveDailyLog or updateDailyExerciseTotals, which
 * rebuild the active day's row in log_daily from the remaining entries, and several report methods
 * read those daily rows back. The user identifier and the active day are read from PreferenceStore
 * on each call, so they must be set before the calls that use them. openDatabase has to run before
 * any query, and the paged list readers return 20 rows per page, converting units according to
 * PreferenceStore settings.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.session.AppConstants;
import app.session.PreferenceStore;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.syrarex.lifestyle.Model.AirPlay;
import com.syrarex.lifestyle.Model.Alarm;
import com.syrarex.lifestyle.Model.BPReport;
import com.syrarex.lifestyle.Model.Budget;
import com.syrarex.lifestyle.Model.CBFReport;
import com.syrarex.lifestyle.Model.CalorieReport;
import com.syrarex.lifestyle.Model.ChartBar;
import com.syrarex.lifestyle.Model.DishMeal;
import com.syrarex.lifestyle.Model.ExerciseOverviewItem;
import com.syrarex.lifestyle.Model.FoodCat;
import com.syrarex.lifestyle.Model.FoodItem;
import com.syrarex.lifestyle.Model.FoodUnit;
import com.syrarex.lifestyle.Model.GlucoseItem;
import com.syrarex.lifestyle.Model.Goal;
import com.syrarex.lifestyle.Model.GoalWater;
import com.syrarex.lifestyle.Model.LogDaily;
import com.syrarex.lifestyle.Model.LogExercise;
import com.syrarex.lifestyle.Model.LogExerciseReport;
import com.syrarex.lifestyle.Model.LogFood;
import com.syrarex.lifestyle.Model.LogFoodReport;
import com.syrarex.lifestyle.Model.Macros;
import com.syrarex.lifestyle.Model.MealOverviewItem;
import com.syrarex.lifestyle.Model.MyExercise;
import com.syrarex.lifestyle.Model.MyFood;
import com.syrarex.lifestyle.Model.MyMeal;
import com.syrarex.lifestyle.Model.MyRecipe;
import com.syrarex.lifestyle.Model.NotifString;
import com.syrarex.lifestyle.Model.OtherReport;
import com.syrarex.lifestyle.Model.PressureItem;
import com.syrarex.lifestyle.Model.RecentExercise;
import com.syrarex.lifestyle.Model.ReminderItem;
import com.syrarex.lifestyle.Model.SizeItem;
import com.syrarex.lifestyle.Model.StepItem;
import com.syrarex.lifestyle.Model.Streak;
import com.syrarex.lifestyle.Model.StreakResult;
import com.syrarex.lifestyle.Model.StreakWeek;
import com.syrarex.lifestyle.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

/**
 * SQLite helper over one database file. Per-user rows are always filtered by the identifier from
 * PreferenceStore, so switching identifier hides another user's rows without removing them. Most log
 * and goal tables carry synced, updated and deleted flags that the methods below keep in step.
 * String.valueOf turns a null identifier into the text "null". Rows are soft-deleted with
 * deleted=1, and edits to synced rows set updated=1. Errors are logged and never rethrown, and
 * getters return null when the row is missing.
 */
public class LifestyleDatabase extends SQLiteOpenHelper{

    /**
     * File name of both the bundled asset and the private working copy. copyDatabaseFromAssets
     * opens the asset under this name and writes the copy to databasePath, which ends in the same
     * name.
     */
    private static String dbFileName = "papayafit_db.db";
    /**
     * Passed only to SQLiteOpenHelper. onCreate and onUpgrade are empty, and getDbVersion reads a
     * version stored in the file's db_version table rather than this number.
     */
    private static int dbVersion = 10;
    /**
     * The table names from here down are pasted into SQL text without quotes, so each must remain
     * a bare identifier.
     */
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
     * Absolute path of the working copy. It is static and overwritten by every constructor call,
     * and databaseExists, copyDatabaseFromAssets and openDatabase all read it, so an instance must
     * be constructed before any of them runs.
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
    /**
     * Supplies the asset manager for the first copy and the string resources used in labels, such
     * as the not-measured text, unit names and the serving label.
     */
    private Context context;
    /**
     * Static and shared by every query method. It must be open before any of them is called.
     * One connection shared by every instance. openDatabase only opens it while it is still null,
     * and every query goes through it. With it null, rawQuery throws inside each try and the call
     * only logs the error.
     */
    public static SQLiteDatabase database;

    /**
     * Only works out where the copy lives. Nothing is copied or opened until openDatabase is
     * called.
     */
    public LifestyleDatabase(Context context) {
        super(context, dbFileName, null, dbVersion);

        this.context = context;

        // getDir creates the directory when it is absent, so the later FileOutputStream has an
        // existing parent folder to write into.
        File dbDir = context.getDir("databases", 0);
        File dbPath = new File(dbDir, dbFileName);

        databasePath = dbPath.getAbsolutePath();
    }
    /**
     * Copies the bundled database asset byte for byte to databasePath, replacing any file already
     * there, and returns true on success. Any exception goes to logError and false comes back, and
     * openDatabase then gives up without opening a connection.
     */
    private boolean copyDatabaseFromAssets() {

        try {

            FileOutputStream mOutput = new FileOutputStream(databasePath);
            InputStream mInput =context.getAssets().open(dbFileName);

            byte[] mBuffer = new byte[1024];
            int mLength;
            // read returns -1 at the end of the stream, which ends the loop. Each pass writes only
            // the bytes actually read, so a final chunk of 300 bytes writes 300, not the whole
            // 1024-byte buffer.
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

    /**
     * Checks only that the file exists. Its contents are not inspected, so an existing file is
     * opened as it is.
     */
    private boolean databaseExists() {
        File dbFile = new File(databasePath);
        return dbFile.exists();
    }

    /**
     * Left empty because the tables and seed rows arrive with the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Left empty, so no migration runs when the helper's version number changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A no-op, so calling close on any instance leaves the shared static connection open for every
     * other instance.
     */
    @Override
    public synchronized void close() {

    }

    /**
     * Opens the shared read-write connection, copying the asset first if the file is absent. After
     * a successful copy the method calls itself once. databaseExists is then true, so that second
     * call takes the open branch and the recursion ends. If the copy fails, database stays null
     * and later queries fail inside their own try blocks. A connection that is already open is
     * kept, and no second one is created.
     */
    public void openDatabase() {
        if (databaseExists()) {
            if (database == null) {
                try {
                    String path = new File(databasePath).getAbsolutePath();
                    // Opened directly by path in OPEN_READWRITE mode with no create flag, so the
                    // file must already exist. That is why the copy comes first.
                    database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                } catch (Exception e) {
                    logError(e);
                }
            }
        } else {
            if (copyDatabaseFromAssets()) {
                // Runs only when the copy succeeded. A failed copy leaves database null instead of
                // looping on further copy attempts.
                openDatabase();
            }
        }
    }

    /**
     * Stores each StepItem's count in the daily log row for its date and the current user. An
     * existing day row keeps its other columns and changes only steps and updated. A day with no
     * row gets a new one holding date, steps and identifier, with the other columns left to table
     * defaults. Each item has its own try, so a failure on one date is logged and the loop moves
     * on to the next.
     */
    public void saveSteps(List<StepItem> steps){
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i=0; i < steps.size(); i++) {
            StepItem stepItem = steps.get(i);
            try {
                // Built once per item and reused for both the SELECT and the UPDATE, because both
                // take date and then identifier in that order.
                String[] args = new String[]{String.valueOf(stepItem.getDate()), identifier};
                String query = "SELECT synced FROM " + dailyLogTable + " WHERE date=? AND identifier=?";
                Cursor cur = database.rawQuery(query, args);
                int count = cur.getCount();
                cur.moveToFirst();
                if(count > 0){
                    int synced = cur.getInt(0);
                    query = "UPDATE " + dailyLogTable + " SET steps =" + stepItem.getCount();
                    // The updated flag follows the synced value read above. It is 0 for a row that
                    // was never synced and 1 for one that was, marking that row as changed since
                    // its sync.
                    if(synced == 0)
                        query += ",updated=0";
                    else
                        query += ",updated=1";

                    query += " WHERE date =? AND identifier=?";
                    try {
                        // Data-changing statements in this class go through rawQuery. Moving the
                        // returned cursor is what runs the statement, and the cursor is closed
                        // straight after. The same pattern recurs throughout the file.
                        Cursor newcur = database.rawQuery(query, args);
                        newcur.moveToFirst();
                        newcur.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                }
                else {
                    // The insert sets only these three columns. The meal, nutrient and exercise
                    // columns take table defaults until saveDailyLog or updateDailyExerciseTotals
                    // write them.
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
     * Returns one page of the user's undeleted favorite foods, ordered by name, 20 rows per page
     * starting at row start*20. Each row becomes a MealOverviewItem with a serving of 100 and the
     * gram label from resources, with its stored calorie value narrowed to float. A query failure
     * is logged, and the items collected up to that point are returned.
     */
    public List<MealOverviewItem> getFavoriteFoods(int start){
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String query = "SELECT foodId,name,brand,verify,calorie FROM " + favoriteFoodsTable + " WHERE deleted=0 ";
        query += " AND identifier=?";
        query += " ORDER BY name asc";
        // SQLite reads LIMIT a,b as offset a and count b. start 0 reads rows 1 to 20, and start 3
        // gives LIMIT 60,20, which reads rows 61 to 80.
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
     * Removes the log rows that share the report's type and logDate for the current user, whatever
     * their foodId. Only the first matching row's synced value is read, and it decides for all of
     * them. If it is synced, the rows get a soft delete with deleted=1 and updated=0. If it was
     * never synced, they get a hard DELETE. The daily totals are rebuilt at the end even when
     * nothing matched.
     */
    public void deleteFoodLog(LogFoodReport foodReport){
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String[] args = new String[]{String.valueOf(foodReport.getLogDate()), identifier};
        // type is appended as a number. logDate and identifier are bound in that order, and args
        // is reused unchanged for the follow-up statement.
        String query = "SELECT synced FROM " + foodLogTable + " WHERE type = " + foodReport.getType() + " AND logDate = ? AND identifier=?";
        try {
            Cursor cur = database.rawQuery(query, args);
            int count = cur.getCount();
            if(count > 0) {
                cur.moveToFirst();
                int synced = cur.getInt(0);
                // A non-zero synced value keeps the rows and flags them deleted=1. Every reader
                // here filters on deleted=0, so they drop out of lists and sums.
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
        // Placed outside the try, so the day's sums are recomputed from whatever log rows remain,
        // even after an error above.
        saveDailyLog();
    }

    /**
     * Loads one alarm by alarmId across all users. Twelve columns are read by position from SELECT
     * *, so the table's column order must match the Alarm constructor's arguments. With no
     * matching row, reading the empty cursor throws, the error is logged and null is returned.
     */
    public Alarm getAlarm(long alarmId){
        Alarm alarmItem = null;
        // alarmId is a long written into the SQL text. If several rows shared the id, the one with
        // the lowest reminderId would be read.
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
     * Removes the current user's row from the goal table, soft-deleting it when it is synced and
     * deleting it when it is not. With no row, the count check skips both statements, so a second
     * call changes nothing.
     */
    public void deleteGoal(){
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String query = "SELECT synced FROM " + goalTable + " WHERE identifier=?";
        try {
            Cursor cur = database.rawQuery(query, new String[]{identifier});
            int count = cur.getCount();
            cur.moveToFirst();
            if(count > 0){
                int synced = cur.getInt(0);
                // A synced goal is kept with deleted=1 and updated=0. getGoal filters on
                // deleted=0, so it stops returning the goal.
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
     * Stores one weight per date for the user. An existing row for that date gets the new weight
     * and is undeleted; otherwise a new row is inserted. Saving again for a date whose entry was
     * soft-deleted brings that entry back with the new value.
     */
    public void saveWeight(SizeItem weightItem){
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String[] args = new String[]{String.valueOf(weightItem.getSizeDate()), identifier};
        String query = "SELECT synced FROM " + weightLogTable + " WHERE date=? AND identifier=?";
        try {
            Cursor cur = database.rawQuery(query, args);
            int count = cur.getCount();
            cur.moveToFirst();
            if(count > 0){
                int synced = cur.getInt(0);
                // getSizeVal is appended as number text. deleted=0 in both branches revives an
                // entry that had been soft-deleted for the same date.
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
                // With no row yet for this date and user, a new row gets weight, date and
                // identifier, and the remaining columns take table defaults.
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
     * Returns the date of the user's earliest daily log row, or an empty string when there is none
     * or the query fails. getCalorieReports, getCbfReports and getOtherReports add it as an extra
     * lower bound on their date ranges. Daily rows are not filtered by deleted here.
     */
    public String getFirstDailyDate(){
        String identifier = PreferenceStore.peekInstance().getIdentifier();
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
     * Applies the same delete-or-flag rule as deleteGoal to the calorie goal row that getBudget
     * and updateMyGoalCalorieMacros read. With no row, nothing is written.
     */
    public void deleteCalorieGoal(){
        String identifier = PreferenceStore.peekInstance().getIdentifier();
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
     * Inserts a new blood pressure reading on every call and never updates an existing one.
     * addDate is the reading's own date from the item and is what sorting, reports and the
     * first-date lookup use. logDate records the moment of entry as year, month, day, hour, minute
     * and second joined by dashes. removePressure later finds the row by its pressureId.
     */
    public void savePressure(PressureItem pressureItem){
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        Calendar cal = Calendar.getInstance();
        cal.setTime(Calendar.getInstance().getTime());
        // Each part is zero-padded to two digits with Locale.US so the digits stay ASCII. Calendar
        // months are 0-based, hence the +1, so month index 2 is written as 03 and hour 7 as 07.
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
     * Returns the earliest undeleted glucose addDate for the user, or empty text when there is
     * none. getBPReports uses it as one of its lower bounds.
     */
    public String getFirstGlucoseDate(){
        String identifier = PreferenceStore.peekInstance().getIdentifier();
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
     * Applies the same delete rule to the step goal. Once the row is gone or flagged,
     * getStepGoal's deleted=0 filter finds nothing and it returns its 10000 default.
     */
    public void deleteStepGoal(){
        String identifier = PreferenceStore.peekInstance().getIdentifier();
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
     * Returns the earliest undeleted blood pressure addDate for the user, or empty text.
     * getBloodPressureReports uses it as a lower bound in all three periods.
     */
    public String getFirstPressureDate(){
        String identifier = PreferenceStore.peekInstance().getIdentifier();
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
     * Parses whole-number text and returns 0 instead of throwing. "12" gives 12, while "12.5" and
     * "abc" both give 0. parseFoodUnits uses it for unit ids.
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
     * Returns the earliest undeleted date for one body measurement type, or empty text.
     * getChartBars uses it to bound its weekly and monthly ranges.
     */
    public String getFirstBodyDate(int type){
        String identifier = PreferenceStore.peekInstance().getIdentifier();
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
     * Parses decimal text and returns 0 when the text is not a number. "240.0" gives 240.0 and
     * "cup" gives 0. parseFoodUnits uses it for each unit's gram weight.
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
     * Returns the weight of the user's oldest undeleted entry by date, or 0 when none exists or
     * the query fails.
     */
    public float getFirstWeightValue(){
        String identifier = PreferenceStore.peekInstance().getIdentifier();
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
     * Parses float text and returns 0 when it is not a number. The rounding helpers use it to turn
     * formatted text back into a number, so "39.4" becomes 39.4f.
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
     * True when at least one undeleted favorite row has this foodId for the current user. A query
     * error is logged and reported as false.
     */
    public boolean isFavoriteFood(String foodId){
        String identifier = PreferenceStore.peekInstance().getIdentifier();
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
     * Returns the date of the user's oldest undeleted weight, or empty text. getWeightChartBars
     * uses it as a lower bound for periods 2 and 3.
     */
    public String getFirstWeightDate(){
        String identifier = PreferenceStore.peekInstance().getIdentifier();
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
     * Changes only the fired alarm's own row, by its alarmId; the reminder's other alarms keep their times.
     */
    public void updateAlarmTime(Alarm alarmItem) {
        // Both values are numbers written into the SQL text. No identifier filter applies, because
        // the alarms table is looked up by id alone.
        String query = "UPDATE " + alarmsTable + " SET time = " + alarmItem.getTime() + " WHERE alarmId =" + alarmItem.getAlarmId();
        try {
            Cursor newcur = database.rawQuery(query, null);
            newcur.moveToFirst();
            newcur.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Adds an exercise to the user's recent list the first time it is used, keyed by exerciseId,
     * the personal value and the identifier. If the entry is already there but soft-deleted, it is
     * made visible again. An existing entry keeps its stored name, MET, calorie and minute, so
     * later calls do not refresh them.
     */
    public void saveRecentExercise(RecentExercise exerciseItem){
        int deleted;
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String[] args = new String[]{String.valueOf(exerciseItem.getExerciseId()), identifier};
        // personal is part of the lookup, so the same exerciseId with a different personal value
        // counts as a separate entry and is inserted.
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
                // Only a soft-deleted row needs a change. A visible row is left exactly as stored.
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
     * Lists the food categories by catId, preceded by an entry with id 0 named by the none string.
     * Position 0 therefore always means no category, and the list is never empty, even when the
     * query fails.
     */
    public List<FoodCat> getFoodCats(){
        List<FoodCat> catsList = new ArrayList<FoodCat>();
        String query = "SELECT * FROM " + foodCatTable + " ORDER BY catId asc";
        int catId;
        String catName;
        // Added before the query runs, so this entry is present even if the query throws.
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
     * Sets the active day's water total to amount, rounded to two decimals. ensureDailyLog runs
     * first so the day row exists. Without that row, reading synced from the empty cursor would
     * throw and the update would be skipped.
     */
    public void saveWater(double amount){
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String dateStr = PreferenceStore.peekInstance().getActiveDay();
        ensureDailyLog();
        String[] args = new String[]{identifier, dateStr};
        String query = "SELECT synced FROM " + dailyLogTable + " WHERE identifier=? AND date =?";
        try {
            Cursor cur = database.rawQuery(query, args);
            cur.moveToFirst();
            int synced = cur.getInt(0);
            cur.close();
            // Replaces the value rather than adding to it. roundTwoDecimals(1.256) writes 1.26 as
            // the day's water.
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
     * Returns the food units as FoodCat pairs of id and name, ordered by unitId. Unlike
     * getFoodCats it has no leading none entry, so a failed query gives an empty list.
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

    /**
     * Rewrites minute, calorie and exclude on the exercise log row that matches exerciseId,
     * logDate and the user, and undeletes it. It then rebuilds the day's exercise totals. When no
     * row matches, nothing is written, but the totals are still recomputed.
     */
    public void updateLogExercise(LogExerciseReport logExerciseReport) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        int synced = 0;
        String query = "SELECT synced FROM " + logExerciseTable + " WHERE exerciseId =? AND logDate =? AND identifier=?";
        String[] keyArgs = new String[]{String.valueOf(logExerciseReport.getExerciseId()),
                String.valueOf(logExerciseReport.getLogDate()), String.valueOf(identifier)};
        try {
            Cursor c = database.rawQuery(query, keyArgs);
            if (c.getCount() > 0) {
                c.moveToFirst();
                synced = c.getInt(0);
                // exclude decides whether updateDailyExerciseTotals counts this row. minute and
                // calorie are written as number literals.
                String updateQuery = "UPDATE " + logExerciseTable + " SET minute = " + logExerciseReport.getMinute() + ", calorie=" + logExerciseReport.getCalorie() + ", exclude=" + logExerciseReport.getExclude();
                if (synced != 0) {
                    updateQuery += " ,updated=1,deleted=0";
                } else {
                    updateQuery += " ,updated=0,deleted=0";
                }
                updateQuery += " WHERE exerciseId =? AND logDate =? AND identifier=?";
                try {
                    Cursor c2 = database.rawQuery(updateQuery, keyArgs);
                    c2.moveToFirst();
                    c2.close();
                } catch (Exception e) {
                    logError(e);
                }
            }
            c.close();
        } catch (Exception e) {
            logError(e);
        }

        updateDailyExerciseTotals();
    }

    /**
     * Returns the syncDate of the connected-app row with appId 0, which is not scoped by user.
     * Empty text comes back when the row is absent or its date is NULL. updateConnectedAppSyncDate
     * and clearConnectedAppsSyncDate write this value.
     */
    public String getLastAppSyncDate() {
        String query = "SELECT syncDate FROM " + connectedAppsTable + " WHERE appId=0";
        String syncDate = "";
        try {
            Cursor c = database.rawQuery(query, null);
            int count = c.getCount();
            c.moveToFirst();
            if (count > 0 && c.getString(0) != null) {
                syncDate = c.getString(0);
            }
            c.close();
        } catch (Exception e) {
            logError(e);
        }
        return syncDate;
    }

    /**
     * Returns a newest-first page of the user's undeleted glucose readings, 20 per page. Page 1
     * gives LIMIT 20,20, which is rows 21 to 40. Each item carries the glucoseId that
     * deleteGlucoseLog takes.
     */
    public List<GlucoseItem> getGlucoseLogs(int start) {
        // Scoped by identifier like every other per-user read, so another account's readings
        // left on the device are not listed.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String query = "SELECT glucoseId,value,addDate FROM " + glucoseLogTable
                + " WHERE deleted=0 AND identifier=? ORDER BY addDate desc";
        query += " LIMIT " + (start * 20) + ",20";

        Logger.tag("query123").debug(query);

        List<GlucoseItem> glucoseItems = new ArrayList<>();

        try {
            Cursor c = database.rawQuery(query, new String[]{String.valueOf(identifier)});
            while (c.moveToNext()) {
                int id = c.getInt(0);
                float value = c.getFloat(1);
                String date = c.getString(2);
                GlucoseItem glucoseItem = new GlucoseItem(id, value, date);
                glucoseItems.add(glucoseItem);
            }
            c.close();
        } catch (Exception e) {
            logError(e);
        }
        return glucoseItems;
    }

    /**
     * Rewrites unit, quantity and every nutrient of the food log row identified by foodId, type,
     * logDate and the user, and undeletes it. It then rebuilds the daily totals through
     * saveDailyLog. type is inlined as a number, while keyArgs binds foodId, logDate and
     * identifier.
     */
    public void updateLogFood(LogFood logFood) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        int synced = 0;
        String query = "SELECT synced FROM " + foodLogTable + " WHERE foodId =?"
                + " AND type =" + logFood.getType() + " AND logDate =? AND identifier=?";
        String[] keyArgs = new String[]{String.valueOf(logFood.getFoodId()),
                String.valueOf(logFood.getLogDate()), String.valueOf(identifier)};
        try {
            Cursor c = database.rawQuery(query, keyArgs);
            if (c.getCount() > 0) {
                c.moveToFirst();
                synced = c.getInt(0);
                String updateQuery = "UPDATE " + foodLogTable + " SET unitId = " + logFood.getUnitId() + ", quantity=" + logFood.getQuantity() + ", calorie=" + logFood.getCalorie()
                        + ", protein=" + logFood.getProtein() + ", carb=" + logFood.getCarb() + ", fat=" + logFood.getFat()
                        + ", transFat=" + logFood.getTransFat() + ", satFat=" + logFood.getSatFat() + ", polyFat=" + logFood.getPolyFat()
                        + ", monoFat=" + logFood.getMonoFat() + ", fiber=" + logFood.getFiber() + ", sugar=" + logFood.getSugar()
                        + ", sodium=" + logFood.getSodium() + ", cholesterol=" + logFood.getCholesterol()
                        + ", potassium=" + logFood.getPotassium() + ", iron=" + logFood.getIron() + ", calcium=" + logFood.getCalcium();
                if (synced != 0) {
                    updateQuery += " ,updated=1,deleted=0";
                } else {
                    updateQuery += " ,updated=0,deleted=0";
                }
                // The WHERE repeats the SELECT's key with placeholders in foodId, logDate,
                // identifier order, so the same keyArgs array fits both statements.
                updateQuery += " WHERE foodId =? AND logDate =? AND type =" + logFood.getType() + " AND identifier=?";

                try {
                    Cursor c2 = database.rawQuery(updateQuery, keyArgs);
                    c2.moveToFirst();
                    c2.close();
                } catch (Exception e) {
                    logError(e);
                }
            }
            c.close();
        } catch (Exception e) {
            logError(e);
        }
        saveDailyLog();
    }

    /**
     * True when the user owns at least one undeleted personal food. It returns false when there
     * are none or the query fails.
     */
    public boolean hasMyFoods() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String query = "SELECT id FROM " + myFoodsTable + " WHERE deleted=0 AND identifier=?";
        try {
            Cursor c = database.rawQuery(query, new String[]{String.valueOf(identifier)});
            int count = c.getCount();
            c.close();
            return count > 0;
        } catch (Exception e) {
            logError(e);
        }
        return false;
    }

    /**
     * Builds the latest-glucose label from the newest undeleted reading, or the not-measured
     * string when there is none. Glucose unit 1 shows whole mg/dL. Any other unit multiplies by
     * 0.0555 and shows up to two decimals, so 100 becomes 5.55 and 180 becomes 9.99.
     */
    public String getLastGlucoseText() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String query = "SELECT value FROM " + glucoseLogTable + " WHERE identifier=? AND deleted=0 ORDER BY addDate desc LIMIT 1";
        String stacked = context.getString(R.string.not_measured);

        try {
            Cursor c = database.rawQuery(query, new String[]{String.valueOf(identifier)});
            int count = c.getCount();
            c.moveToNext();
            if (count > 0) {
                float glucoseValue = c.getFloat(0);

                int unit = PreferenceStore.peekInstance().getGlucoseUnit();
                // The cast truncates, so 99.8 is shown as 99.
                if (unit == 1) {
                    stacked = context.getString(R.string.last_size1) + " " + (int) glucoseValue + " " + context.getString(R.string.mgdl);
                } else {
                    // mg/dL to mmol/L
                    float mmol = glucoseValue * 0.0555F;
                    stacked = context.getString(R.string.last_size1) + " " + formatTwoDecimals(mmol) + " " + context.getString(R.string.mmol);
                }
            }
            c.close();

        } catch (Exception e) {
            logError(e);
        }

        return stacked;
    }

    /**
     * Recomputes the gram targets in the user's calorie goal row from its calorie value and the
     * stored macro percentages. Carb and protein use 4 calories per gram and fat uses 9. With 2000
     * and percentages of carb 50, protein 20 and fat 30, carb is 2000*0.5/4 = 250, protein
     * 2000*0.2/4 = 100 and fat 2000*0.3/9 ≈ 66.7. Nothing happens when the user has no calorie
     * goal row.
     */
    public void updateMyGoalCalorieMacros() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();

        int synced = 0;
        String query = "SELECT synced,calorie FROM " + calorieGoalTable + " WHERE identifier=?";
        try {
            Cursor c = database.rawQuery(query, new String[]{String.valueOf(identifier)});
            if (c.getCount() > 0) {
                c.moveToFirst();
                synced = c.getInt(0);
                double calorie = c.getDouble(1);
                // getMacros writes a 50, 20, 30 default row for the user when none exists, so this
                // read can insert a row.
                Macros macros = getMacros();
                float carb = macros.getCarb() / 100.0F;
                float protein = macros.getProtein() / 100.0F;
                float fat = macros.getFat() / 100.0F;

                double dayCarb = (calorie * carb) / 4;
                double dayProtein = (calorie * protein) / 4;
                double dayFat = (calorie * fat) / 9;

                // The gram values are written as unrounded double literals. deleted=0 revives a
                // soft-deleted goal.
                String updateQuery = "UPDATE " + calorieGoalTable + " SET protein = " + dayProtein + " ,carb = " + dayCarb + " ,fat = " + dayFat;
                if (synced != 0) {
                    updateQuery += " ,deleted=0,updated=1";
                } else {
                    updateQuery += " ,deleted=0,updated=0";
                }
                updateQuery += " WHERE identifier = ?";

                try {
                    Cursor c2 = database.rawQuery(updateQuery, new String[]{String.valueOf(identifier)});
                    c2.moveToFirst();
                    c2.close();
                } catch (Exception e) {
                    logError(e);
                }
            }
            c.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Returns the last sync stamp stored for the user in sync_info, or empty text when there is no
     * row.
     */
    public String getSyncDate() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String lastSyncDate = "";
        String query = "SELECT syncDate FROM " + syncInfoTable + " WHERE identifier=?";
        try {
            Cursor c = database.rawQuery(query, new String[]{String.valueOf(identifier)});
            int count = c.getCount();
            c.moveToFirst();
            if (count > 0) {
                lastSyncDate = c.getString(0);
            }
            c.close();
        } catch (Exception e) {
            logError(e);
        }

        return lastSyncDate;
    }

    /**
     * Builds the latest blood pressure label from the newest undeleted reading, or the
     * not-measured string when there is none. Pressure unit 1 shows whole mmHg. Other units divide
     * by 7.501 and show one decimal, dropping a trailing .0, so 120 over 80 reads "16 / 10.7" kPa.
     */
    public String getLastBloodPressureText() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String query = "SELECT systolic,diastolic FROM " + logPressureTable + " WHERE identifier=? AND deleted=0 ORDER BY addDate desc LIMIT 1";
        String stacked = context.getString(R.string.not_measured);

        try {
            Cursor c = database.rawQuery(query, new String[]{String.valueOf(identifier)});
            int count = c.getCount();
            c.moveToNext();
            if (count > 0) {
                float systolic = c.getFloat(0);
                float diastolic = c.getFloat(1);

                int unit = PreferenceStore.peekInstance().getPressureUnit();
                // Truncating casts, so 120.6 over 80.2 is shown as "120 / 80".
                if (unit == 1) {
                    stacked = context.getString(R.string.last_size1) + " " + (int) systolic + " / " + (int) diastolic + " " + context.getString(R.string.mmhg);
                } else {
                    // mmHg to kPa
                    float syskpa = systolic / 7.501F;
                    float diakpa = diastolic / 7.501F;

                    stacked = context.getString(R.string.last_size1) + " " + formatOneDecimal(syskpa) + " / " + formatOneDecimal(diakpa) + " " + context.getString(R.string.kpa);
                }
            }
            c.close();

        } catch (Exception e) {
            logError(e);
        }

        return stacked;
    }

    /**
     * Splits the goal row's dayCalorie into dayCarb, dayProtein and dayFat grams with the same 4,
     * 4 and 9 divisors as updateMyGoalCalorieMacros. saveGoal calls it after every save, so the
     * day macros saved there are replaced by values derived from the stored percentages. Nothing
     * happens when the user has no goal row.
     */
    public void updateDayMacros() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();

        int synced = 0;
        String query = "SELECT synced,dayCalorie FROM " + goalTable + " WHERE identifier=?";
        try {
            Cursor c = database.rawQuery(query, new String[]{String.valueOf(identifier)});
            if (c.getCount() > 0) {
                c.moveToFirst();
                synced = c.getInt(0);
                double dayCalorie = c.getDouble(1);
                Macros dayMacros = getMacros();
                float dayCarb = dayMacros.getCarb() / 100.0F;
                float dayProtein = dayMacros.getProtein() / 100.0F;
                float dayFat = dayMacros.getFat() / 100.0F;

                double dayCarbGram = (dayCalorie * dayCarb) / 4;
                double dayProteinGram = (dayCalorie * dayProtein) / 4;
                double dayFatGram = (dayCalorie * dayFat) / 9;

                String updateQuery = "UPDATE " + goalTable + " SET dayProtein = " + dayProteinGram + " ,dayCarb = " + dayCarbGram + " ,dayFat = " + dayFatGram;
                if (synced != 0) {
                    updateQuery += " ,deleted=0,updated=1";
                } else {
                    updateQuery += " ,deleted=0,updated=0";
                }
                updateQuery += " WHERE identifier = ?";

                try {
                    Cursor c2 = database.rawQuery(updateQuery, new String[]{String.valueOf(identifier)});
                    c2.moveToFirst();
                    c2.close();
                } catch (Exception e) {
                    logError(e);
                }
            }
            c.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Returns the newest undeleted size of one measurement type for the user, or -1 when there is
     * none. For types other than 3 with body unit 2, the value is divided by 2.54, so 100 becomes
     * about 39.37.
     */
    public float getLastBodySize(int type) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        float lastWeight = -1;
        String query = "SELECT size FROM " + bodyLogTable + " WHERE identifier=? AND type=" + type
                + " AND deleted=0 ORDER BY date desc LIMIT 1";

        try {
            Cursor c = database.rawQuery(query, new String[]{String.valueOf(identifier)});
            int count = c.getCount();
            c.moveToNext();
            if (count > 0) {
                lastWeight = c.getFloat(0);
            }
            // Type 3 is not a length; the others are converted from cm to inches
            if (type != 3) {
                if (PreferenceStore.peekInstance().getBodyUnit() == 2) {
                    lastWeight = lastWeight / 2.54F;
                }
            }
            c.close();
        } catch (Exception e) {
            logError(e);
        }

        return lastWeight;
    }

    /**
     * Stamps the appId 0 connected-app row with the current local time as year, month, day, hour,
     * minute and second joined by dashes. The stamp is quoted into the SQL, and getLastAppSyncDate
     * reads it back.
     */
    public void updateConnectedAppSyncDate() {
        Calendar calendar = Calendar.getInstance();
        String dateTime = calendar.get(Calendar.YEAR) + "-"
                + String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1)
                + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH))
                + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.HOUR_OF_DAY))
                + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.MINUTE))
                + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.SECOND));
        String updateQuery = "UPDATE " + connectedAppsTable + " SET syncDate = '" + dateTime + "' WHERE appId=0";
        try {
            Cursor c = database.rawQuery(updateQuery, null);
            c.moveToFirst();
            c.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Single error sink for the class. It records a non-fatal report in Crashlytics and returns,
     * which is why every caller carries on after a failure.
     */
    public void logError(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Returns the newest undeleted weight for the user. It falls back to the profile weight from
     * PreferenceStore when nothing is logged or the query fails.
     */
    public float getLastWeight() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        float lastWeight = PreferenceStore.peekInstance().getUserWeight();
        String query = "SELECT weight FROM " + weightLogTable + " WHERE identifier=? AND deleted=0 ORDER BY date desc LIMIT 1";

        try {
            Cursor c = database.rawQuery(query, new String[]{String.valueOf(identifier)});
            int count = c.getCount();
            c.moveToNext();
            if (count > 0) {
                lastWeight = c.getFloat(0);
            }
            c.close();
        } catch (Exception e) {
            logError(e);
        }

        return lastWeight;
    }

    /**
     * Edits a personal exercise and gives it a new exerciseId made from the current time, so any
     * stored reference to the old id stops matching. The synced read runs first. With no matching
     * row it throws, the error is logged and nothing is updated.
     */
    public void updateMyExercise(MyExercise myExercise) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();

        // The current date and time becomes the exercise's new id
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Calendar.getInstance().getTime());
        String mealDate = calendar.get(Calendar.YEAR) + "-"
                + String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1)
                + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH))
                + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.HOUR_OF_DAY))
                + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.MINUTE))
                + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.SECOND));

        String selectQuery = "SELECT synced FROM " + myExercisesTable + " WHERE exerciseId =? AND identifier=?";
        try {
            Cursor cInfo = database.rawQuery(selectQuery, new String[]{String.valueOf(myExercise.getExerciseId()), String.valueOf(identifier)});
            cInfo.moveToFirst();
            int synced = cInfo.getInt(0);
            cInfo.close();
            String updateQuery = "UPDATE " + myExercisesTable + " SET name = ?, calorie=" + myExercise.getCalorie()
                    + ", minute=" + myExercise.getMinute() + ", exerciseId=?";
            // Only synced rows get updated=1 and deleted=0 added. An unsynced row keeps its flags
            // as they were.
            if (synced != 0) {
                updateQuery += ",updated=1,deleted=0";
            }
            updateQuery += " WHERE exerciseId =? AND identifier=?";

            try {
                // Four values in placeholder order: name, new id, old id, identifier.
                Cursor c = database.rawQuery(updateQuery, new String[]{String.valueOf(myExercise.getName()), mealDate,
                        String.valueOf(myExercise.getExerciseId()), String.valueOf(identifier)});
                c.moveToFirst();
                c.close();
            } catch (Exception e) {
                logError(e);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Copies a food into the user's recent list the first time it is seen, including its units as
     * JSON. Later calls only revive a soft-deleted entry and never refresh the stored nutrients or
     * units. getLogFoodReports joins food logs to this table for names, brands and unit labels.
     */
    public void saveRecentFood(FoodItem foodItem) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String selectQuery = "SELECT deleted FROM " + recentFoodTable + " WHERE foodId=? AND identifier=?";
        String[] keyArgs = new String[]{String.valueOf(foodItem.getFoodId()), String.valueOf(identifier)};
        try {
            Cursor cInfo = database.rawQuery(selectQuery, keyArgs);
            int count = cInfo.getCount();
            cInfo.moveToFirst();
            if (count == 0) {
                ContentValues cv = new ContentValues();

                cv.put("foodId", foodItem.getFoodId());
                cv.put("name", foodItem.getName());
                cv.put("brand", foodItem.getBrand());
                cv.put("verify", foodItem.getVerify());
                cv.put("catId", foodItem.getCatId());
                cv.put("calorie", foodItem.getCal());
                cv.put("protein", foodItem.getPro());
                cv.put("carb", foodItem.getCar());
                cv.put("fiber", foodItem.getFib());
                cv.put("sugar", foodItem.getSug());
                cv.put("fat", foodItem.getFat());
                cv.put("transFat", foodItem.getTra());
                cv.put("satFat", foodItem.getSfa());
                cv.put("polyFat", foodItem.getPuf());
                cv.put("monoFat", foodItem.getMuf());
                cv.put("cholesterol", foodItem.getCho());
                cv.put("sodium", foodItem.getSod());
                cv.put("potassium", foodItem.getPot());
                cv.put("iron", foodItem.getIro());
                cv.put("calcium", foodItem.getCac());
                // Units are stored as JSON text built by unitsToJson and read back by
                // parseFoodUnits in getRecentFood and getLogFoodReports.
                cv.put("units", unitsToJson(foodItem.getUnits()));
                cv.put("identifier", identifier);

                try {
                    database.insertOrThrow(recentFoodTable, null, cv);
                } catch (Exception e) {
                    logError(e);
                }
            } else {
                int deleted = cInfo.getInt(0);
                if (deleted != 0) {
                    String updateQuery = "UPDATE " + recentFoodTable + " SET deleted=0";
                    updateQuery += " WHERE foodId =? AND identifier=?";
                    try {
                        Cursor c = database.rawQuery(updateQuery, keyArgs);
                        c.moveToFirst();
                        c.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }
            cInfo.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Turns stored units JSON back into FoodUnit objects. Both "null" and empty text give an empty
     * list. Each field is read as a string and parsed, so numbers written by unitsToJson
     * round-trip: {"id":2,"name":"cup","gram":240.0} becomes FoodUnit(2, "cup", 240.0). A
     * malformed entry stops the loop, and the units parsed before it are returned.
     */
    public List<FoodUnit> parseFoodUnits(String input) {
        List<FoodUnit> foodUnits = new ArrayList<>();
        if (!input.equals("null") & !input.equals("")) {
            try {
                JSONArray foodUnitArray = new JSONArray(input);
                for (int j = 0; j < foodUnitArray.length(); j++) {
                    JSONObject unitObject = foodUnitArray.getJSONObject(j);
                    String id = unitObject.getString("id");
                    String name = unitObject.getString("name");
                    String gram = unitObject.getString("gram");
                    FoodUnit foodUnit = new FoodUnit(parseIntSafe(id), name, parseDoubleSafe(gram));

                    foodUnits.add(foodUnit);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return foodUnits;
    }

    /**
     * Returns the largest of the user's 90 newest undeleted sizes of one type. It is converted to
     * inches for types other than 3 when the body unit is 2, and starts from 0.
     */
    public float getMaxBodySize(int type) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        float maxWeight = 0;
        // The subquery keeps only the 90 newest rows by date and MAX scans those, so an older peak
        // outside that window is ignored.
        String query = "select MAX(size) from (SELECT size FROM " + bodyLogTable + " WHERE type=" + type + " AND deleted=0 AND identifier=? ORDER BY date desc LIMIT 90) as size";
        Logger.tag("query123").debug(query);
        try {
            Cursor c = database.rawQuery(query, new String[]{String.valueOf(identifier)});
            int count = c.getCount();
            c.moveToNext();
            if (count > 0) {
                maxWeight = c.getFloat(0);
            }
            if (type != 3) {
                if (PreferenceStore.peekInstance().getBodyUnit() == 2) {
                    maxWeight = maxWeight / 2.54F;
                }
            }
            c.close();
        } catch (Exception e) {
            logError(e);
        }
        return maxWeight;
    }

    /**
     * Edits a personal food and replaces its foodId with a new value made from the current time,
     * so any stored reference to the old id stops matching. With no matching row, the synced read
     * throws and nothing is updated. Synced rows also get updated=1 and deleted=0, while unsynced
     * rows keep their flags. Number fields are written into the SQL and text fields are bound.
     */
    public void updateMyFood(MyFood myFood) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();

        // The current date and time becomes the food's new id
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Calendar.getInstance().getTime());
        String mealDate = calendar.get(Calendar.YEAR) + "-"
                + String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1)
                + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH))
                + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.HOUR_OF_DAY))
                + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.MINUTE))
                + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.SECOND));

        String selectQuery = "SELECT synced FROM " + myFoodsTable + " WHERE foodId =? AND identifier=?";
        try {
            Cursor cInfo = database.rawQuery(selectQuery, new String[]{String.valueOf(myFood.getFoodId()), String.valueOf(identifier)});
            cInfo.moveToFirst();
            int synced = cInfo.getInt(0);
            cInfo.close();
            String updateQuery = "UPDATE " + myFoodsTable + " SET foodId = ?, name=?"
                    + ", brand=?, barcode=?"
                    + ", share=" + myFood.getShare() + ", catId=" + myFood.getCatId()
                    + ", secUnitId=" + myFood.getUnitId() + ", secUnitName=?"
                    + ", secUnitVal=" + myFood.getUnitVal() + ", secUnitType=" + myFood.getUnitType()
                    + ", calorie=" + myFood.getCalorie() + ", protein=" + myFood.getProtein()
                    + ", carb=" + myFood.getCarb() + ", fat=" + myFood.getFat()
                    + ", transFat=" + myFood.getTransFat() + ", satFat=" + myFood.getSatFat()
                    + ", polyFat=" + myFood.getPolyFat() + ", monoFat=" + myFood.getMonoFat()
                    + ", fiber=" + myFood.getFiber() + ", sugar=" + myFood.getSugar()
                    + ", sodium=" + myFood.getSodium() + ", cholesterol=" + myFood.getCholesterol()
                    + ", potassium=" + myFood.getPotassium() + ", iron=" + myFood.getIron()
                    + ", calcium=" + myFood.getCalcium();

            if (synced != 0) {
                updateQuery += ",updated=1,deleted=0";
            }
            updateQuery += " WHERE foodId =? AND identifier=?";

            try {
                // Seven values in placeholder order: new id, name, brand, barcode and unit name
                // for SET, then the old id and the identifier for WHERE.
                Cursor c = database.rawQuery(updateQuery, new String[]{
                        mealDate,
                        String.valueOf(myFood.getName()),
                        String.valueOf(myFood.getBrand()),
                        String.valueOf(myFood.getBarcode()),
                        String.valueOf(myFood.getUnitName()),
                        String.valueOf(myFood.getFoodId()),
                        String.valueOf(identifier)});
                c.moveToFirst();
                c.close();
            } catch (Exception e) {
                logError(e);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Serialises units to a JSON array of objects with id, name and gram, the format
     * parseFoodUnits reads back. An empty list gives "[]", and one unit gives a single-element
     * array such as [{"id":2,"name":"cup","gram":240}]. A put that fails still appends the object
     * with whatever fields were set.
     */
    public String unitsToJson(List<FoodUnit> foodUnits){
        JSONArray unitsJSONArray = new JSONArray();
        if(!foodUnits.isEmpty()){
            for(int i=0; i< foodUnits.size(); i++){
                FoodUnit foodUnit = foodUnits.get(i);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id",foodUnit.getId());
                    jsonObject.put("name",foodUnit.getName());
                    jsonObject.put("gram",foodUnit.getGram());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                unitsJSONArray.put(jsonObject);
            }
        }
        return unitsJSONArray.toString();
    }

    /**
     * Returns the largest of the user's 90 newest undeleted weights, or 0 when there are none.
     */
    public float getMaxWeight(int unit){
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();
        float maxWeight = 0;
        String query = "select MAX(weight) from (SELECT weight FROM " + weightLogTable + " WHERE identifier=? AND deleted=0 ORDER BY date desc LIMIT 90) as weight";
        Logger.tag("query123").debug(query);
        try {
            Cursor cur =database.rawQuery(query, new String[]{String.valueOf(identifier)});
            int rowCount = cur.getCount();

            cur.moveToNext();
            if (rowCount >0){
                maxWeight = cur.getFloat(0);
            }
            // Unit 2 turns the weight into a BMI using the profile height in centimetres. 70 at
            // 175 gives 70 / (1.75 × 1.75) ≈ 22.9.
            if (unit == 2){
                Float height =  pref.getUserHeight()/ 100f;
                maxWeight = maxWeight / (height * height);
            }

            Logger.tag("minWeight1").debug(maxWeight + "");
            cur.close();
        }catch (Exception e){
            logError(e);
        }
        return maxWeight;
    }

    /**
     * Edits a personal meal and assigns it a new mealId built from the current time, so old
     * references to the meal stop matching. With no matching row, the synced read throws and
     * nothing is updated. The new id is quoted into the SQL, user text is bound, and synced rows
     * also get updated=1 and deleted=0.
     */
    public void updateMeal(MyMeal meal) {
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();

        Calendar now = Calendar.getInstance();
        now.setTime(Calendar.getInstance().getTime());
        String date = now.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",now.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US,"%02d",now.get(Calendar.DATE)) + "-"
                + String.format(Locale.US,"%02d",now.get(Calendar.HOUR_OF_DAY)) + "-" + String.format(Locale.US,"%02d",now.get(Calendar.MINUTE)) + "-" + String.format(Locale.US,"%02d",now.get(Calendar.SECOND));

        String query = "SELECT synced FROM " + myMealsTable;
        query += " WHERE mealId =? AND identifier=?";

        try {
            Cursor cur =database.rawQuery(query, new String[]{String.valueOf(meal.getMealId()), String.valueOf(identifier)});
            cur.moveToFirst();
            int synced = cur.getInt(0);
            cur.close();

            // User-entered text is bound as arguments
            query = "UPDATE " + myMealsTable + " SET";
            query += " mealId = '" + date + "'" ;
            query += ", name=?" ;
            query += ", image=?" ;
            query += ", calorie=" + meal.getCalorie() ;
            query += ", content=?" ;

            if(synced != 0) query += ",updated=1,deleted=0";

            query += " WHERE mealId =? AND identifier=?";

            try {
                // Five values in placeholder order: name, image, content, old mealId, identifier.
                Cursor updateCur =database.rawQuery(query, new String[]{String.valueOf(meal.getName()),
                        String.valueOf(meal.getImage()), String.valueOf(meal.getContent()),
                        String.valueOf(meal.getMealId()), String.valueOf(identifier)});
                updateCur.moveToFirst();

                updateCur.close();
            }catch (Exception e){
                logError(e);
            }

        }catch (Exception e){
            logError(e);
        }
    }

    /**
     * Turns a yyyy-MM-dd date into a two-line chart label made of the weekday abbreviation and day
     * number, then the month abbreviation and two-digit year. The day has no leading zero and no
     * space follows the weekday, so a Friday the 5th in March reads "Fri5 \nMar" followed by the
     * year's last two digits. If parsing fails, the calendar stays at the current moment and
     * today's label is returned.
     */
    public String formatDisplayDate(String date) {
        Calendar cal = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            cal.setTime(dateFormat.parse(date));
        } catch (ParseException e) {

        }

        int theDay = cal.get(Calendar.DAY_OF_MONTH);

        String theDayOfWeek = "";
        String theMonth = "";
        String theYear = "";

        String dayOfWeek = "";
        String month = "";
        String year = "";

        int dayOfWeek2 = cal.get(Calendar.DAY_OF_WEEK);
        int month2 = cal.get(Calendar.MONTH);
        int year2 = cal.get(Calendar.YEAR);

        year = year2 + "";
        // Drops the first two characters, so a four-digit year is shown by its last two digits.
        year = year.substring(2);

        if(dayOfWeek2 == 1) dayOfWeek = "Sun";
        else if(dayOfWeek2 == 2) dayOfWeek = "Mon";
        else if(dayOfWeek2 == 3) dayOfWeek = "Tue";
        else if(dayOfWeek2 == 4) dayOfWeek = "Wed";
        else if(dayOfWeek2 == 5) dayOfWeek = "Thu";
        else if(dayOfWeek2 == 6) dayOfWeek = "Fri";
        else if(dayOfWeek2 == 7) dayOfWeek = "Sat";

        if (month2 == 0) month = "Jan";
        else if (month2 == 1) month = "Feb";
        else if (month2 == 2) month = "Mar";
        else if (month2 == 3) month = "Apr";
        else if (month2 == 4) month = "May";
        else if (month2 == 5) month = "Jun";
        else if (month2 == 6) month = "Jul";
        else if (month2 == 7) month = "Aug";
        else if (month2 == 8) month = "Sep";
        else if (month2 == 9) month = "Oct";
        else if (month2 == 10) month = "Nov";
        else if (month2 == 11) month = "Dec";

        theDayOfWeek = dayOfWeek;
        theMonth = month;
        theYear = year;

        String title = theDayOfWeek + theDay + " \n" + theMonth + theYear;
        return title;
    }

    /**
     * Sums carb, protein and fat per meal for the user's undeleted food logs whose addDate lies
     * between the report's min and max dates. The result always holds four DishMeal entries, meal
     * ids 1 to 4 in that order, and meals with no logs stay at zero. It is empty only if the query
     * throws before the entries are added.
     */
    public List<DishMeal> getDishMeals(CBFReport report) {
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();
        String query = "SELECT mealId,carb,protein,fat FROM " + foodLogTable;
        // Dates are compared as strftime epoch seconds. An addDate SQLite cannot parse gives NULL,
        // so that row is left out.
        query += " WHERE identifier=? AND strftime('%s',addDate) <= strftime('%s',?)";
        query += " AND strftime('%s',addDate) >= strftime('%s',?) AND deleted=0 ";
        query += "ORDER BY addDate desc";
        List<DishMeal> dishMeals = new ArrayList<>();

        DishMeal dishMeal1 = new DishMeal(1,0,0,0);
        DishMeal dishMeal2 = new DishMeal(2,0,0,0);
        DishMeal dishMeal3 = new DishMeal(3,0,0,0);
        DishMeal dishMeal4 = new DishMeal(4,0,0,0);

        try {
            // Bind order is identifier, then maxDate for the <= bound and minDate for the >=
            // bound.
            Cursor cur =database.rawQuery(query, new String[]{String.valueOf(identifier),
                    String.valueOf(report.getMaxDate()), String.valueOf(report.getMinDate())});
            while (cur.moveToNext()){
                int mealId = cur.getInt(0);
                double carb = cur.getDouble(1);
                double protein = cur.getDouble(2);
                double fat = cur.getDouble(3);
                // Only meal ids 1 to 4 are summed. Rows with any other mealId are read and
                // ignored.
                if(mealId == 1){
                    dishMeal1.setCarb(dishMeal1.getCarb() + carb);
                    dishMeal1.setProtein(dishMeal1.getProtein() + protein);
                    dishMeal1.setFat(dishMeal1.getFat() + fat);
                }else if(mealId == 2){
                    dishMeal2.setCarb(dishMeal2.getCarb() + carb);
                    dishMeal2.setProtein(dishMeal2.getProtein() + protein);
                    dishMeal2.setFat(dishMeal2.getFat() + fat);
                }else if(mealId == 3){
                    dishMeal3.setCarb(dishMeal3.getCarb() + carb);
                    dishMeal3.setProtein(dishMeal3.getProtein() + protein);
                    dishMeal3.setFat(dishMeal3.getFat() + fat);
                }else if(mealId == 4){
                    dishMeal4.setCarb(dishMeal4.getCarb() + carb);
                    dishMeal4.setProtein(dishMeal4.getProtein() + protein);
                    dishMeal4.setFat(dishMeal4.getFat() + fat);
                }
            }

            //Add Items To List
            dishMeals.add(dishMeal1);
            dishMeals.add(dishMeal2);
            dishMeals.add(dishMeal3);
            dishMeals.add(dishMeal4);

            cur.close();
        }catch (Exception e){
            logError(e);
        }
        return dishMeals;
    }

    /**
     * Edits a personal recipe and assigns it a new recipeId built from the current time, so old
     * references to the recipe stop matching. With no matching row, the synced read throws and
     * nothing is updated. serving and calorie are written as numbers, text fields are bound, and
     * synced rows also get updated=1 and deleted=0.
     */
    public void updateRecipe(MyRecipe recipe) {

        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();

        Calendar now = Calendar.getInstance();
        now.setTime(Calendar.getInstance().getTime());
        String date = now.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",now.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US,"%02d",now.get(Calendar.DATE)) + "-"
                + String.format(Locale.US,"%02d",now.get(Calendar.HOUR_OF_DAY)) + "-" + String.format(Locale.US,"%02d",now.get(Calendar.MINUTE)) + "-" + String.format(Locale.US,"%02d",now.get(Calendar.SECOND));

        String query = "SELECT synced FROM " + myRecipesTable;
        query += " WHERE recipeId =? AND identifier=?";

        try {
            Cursor cur =database.rawQuery(query, new String[]{String.valueOf(recipe.getRecipeId()), String.valueOf(identifier)});
            cur.moveToFirst();
            int synced = cur.getInt(0);
            cur.close();

            // User-entered text is bound as arguments
            query = "UPDATE " + myRecipesTable + " SET";
            query += " recipeId ='" + date + "'" ;
            query += ", name=?" ;
            query += ", serving=" + recipe.getServing() ;
            query += ", image=?" ;
            query += ", calorie=" + recipe.getCalorie() ;
            query += ", content=?" ;
            query += ", instruction=?" ;

            if(synced != 0) query += ",updated=1,deleted=0";

            query += " WHERE recipeId =? AND identifier=?";

            try {
                // Six values in placeholder order: name, image, content, instruction, old
                // recipeId, identifier.
                Cursor updateCur =database.rawQuery(query, new String[]{String.valueOf(recipe.getName()),
                        String.valueOf(recipe.getImage()), String.valueOf(recipe.getContent()),
                        String.valueOf(recipe.getInstruction()), String.valueOf(recipe.getRecipeId()),
                        String.valueOf(identifier)});
                updateCur.moveToFirst();

                updateCur.close();
            }catch (Exception e){
                logError(e);
            }

        }catch (Exception e){
            logError(e);
        }

    }

    /**
     * Returns the day after a yyyy-MM-dd date in the same format. If parsing fails, the result is
     * tomorrow. getStreakResult uses it to turn a run's stopping point back into the run's oldest
     * date.
     */
    public String nextDay(String date) {
        Calendar cal = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            cal.setTime(dateFormat.parse(date));
        } catch (ParseException e) {

        }
        // Calendar.add rolls over months and years, so the 31st of a 31-day month moves to the 1st
        // of the next month.
        cal.add(Calendar.DATE, 1);
        String nextDay = cal.get(Calendar.YEAR) + "-" + String.format(java.util.Locale.US,"%02d",cal.get(Calendar.MONTH) + 1) + "-" + String.format(java.util.Locale.US,"%02d",cal.get(Calendar.DATE));
        return nextDay;
    }

    /**
     * Returns the smallest of the user's 90 newest undeleted sizes for the body part, starting
     * from 0. For parts other than 3 it is converted to inches when the body unit is 2, so 80
     * becomes about 31.5.
     */
    public float getMinBodySize(int bodyPart){
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();
        float minSize = 0;
        String query = "select MIN(size) from (SELECT size FROM " + bodyLogTable + " WHERE type="+bodyPart+" AND deleted=0 AND identifier=? ORDER BY date desc LIMIT 90) as size";
        Logger.tag("query123").debug(query);
        try {
            Cursor cur =database.rawQuery(query, new String[]{String.valueOf(identifier)});
            int rowCount = cur.getCount();

            cur.moveToNext();
            if (rowCount >0){
                minSize = cur.getFloat(0);
            }
            if(bodyPart != 3 && pref.getBodyUnit() == 2){
                minSize = minSize / 2.54f;
            }
            cur.close();
        }catch (Exception e){
            logError(e);
        }
        return minSize;
    }

    /**
     * Updates a food log entry keyed only by type, logDate and the user, such as the entries
     * insertLogFood writes, whose text lives in detail. Calorie and the three macros are replaced
     * and the row is undeleted, then the daily totals are rebuilt. With no matching row only the
     * rebuild happens.
     */
    public void updateLogFood2(LogFood logFood) {
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();

        String query = "SELECT synced FROM " + foodLogTable;
        query += " WHERE type =" + logFood.getType();
        query += " AND logDate =? AND identifier=?";

        try {
            Cursor cur =database.rawQuery(query, new String[]{String.valueOf(logFood.getLogDate()), String.valueOf(identifier)});
            if(cur.getCount() > 0){
                cur.moveToFirst();
                int synced = cur.getInt(0);
                query = "UPDATE " + foodLogTable + " SET";
                query += " calorie=" + logFood.getCalorie();
                query += ", protein=" + logFood.getProtein() ;
                query += ", carb=" + logFood.getCarb() ;
                query += ", fat=" + logFood.getFat() ;
                query += ", detail=?" ;

                if(synced != 0) query += " ,updated=1,deleted=0";
                else query += " ,updated=0,deleted=0";

                query += " WHERE logDate =? AND type =" + logFood.getType() + " AND identifier=?";

                try {
                    // foodId of the argument fills detail, matching where insertLogFood stores it.
                    // logDate and identifier follow for the WHERE.
                    Cursor updateCur =database.rawQuery(query, new String[]{String.valueOf(logFood.getFoodId()),
                            String.valueOf(logFood.getLogDate()), String.valueOf(identifier)});
                    updateCur.moveToFirst();

                    updateCur.close();
                }catch (Exception e){
                    logError(e);
                }
            }

            cur.close();

        }catch (Exception e){
            logError(e);
        }
        saveDailyLog();
    }

    /**
     * Returns the day before a yyyy-MM-dd date. The 1st of a month becomes the last day of the
     * previous month, and a parse failure gives yesterday. getStreakResult uses it to step
     * backwards through logged days.
     */
    public String previousDay(String date){
        Calendar cal = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            cal.setTime(dateFormat.parse(date));
        } catch (ParseException e) {

        }
        cal.add(Calendar.DATE, -1);
        String previousDay = cal.get(Calendar.YEAR) + "-" + String.format(java.util.Locale.US,"%02d",cal.get(Calendar.MONTH) + 1) + "-" + String.format(java.util.Locale.US,"%02d",cal.get(Calendar.DATE));
        return previousDay;
    }

    /**
     * Returns the smallest of the user's 90 newest undeleted weights, as a BMI when unit is 2, or
     * 0 when there are none.
     */
    public float getMinWeight(int unit){
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();
        float minWeight = 0;
        String query = "select MIN(weight) from (SELECT weight FROM " + weightLogTable + " WHERE identifier=? AND deleted=0 ORDER BY date desc LIMIT 90) as weight";
        Logger.tag("query123").debug(query);
        try {
            Cursor cur =database.rawQuery(query, new String[]{String.valueOf(identifier)});
            int rowCount = cur.getCount();

            cur.moveToNext();
            if (rowCount >0){
                minWeight = cur.getFloat(0);
            }
            if (unit == 2){
                Float height =  pref.getUserHeight()/ 100f;
                minWeight = minWeight / (height * height);
            }

            Logger.tag("minWeight0").debug(query);
            cur.close();
        }catch (Exception e){
            logError(e);
        }
        return minWeight;
    }

    /**
     * Rewrites a reminder's description and active flag, with true stored as 1 and false as 0.
     * Reminders are not scoped by user, reminderId is written into the SQL, and only the
     * description is bound.
     */
    public void updateReminder(ReminderItem reminder) {
        int active = reminder.isReminderActive()?1:0;

        // The description is bound as an argument
        String query = "UPDATE " + reminderTable + " SET";
        query += " description = ?" ;
        query += ", active=" + active;

        query += " WHERE reminderId =" + reminder.getReminderId();

        try {
            Cursor cur =database.rawQuery(query, new String[]{String.valueOf(reminder.getReminderDesc())});
            cur.moveToFirst();

            cur.close();
        }catch (Exception e){
            logError(e);
        }
    }

    /**
     * Returns the user's undeleted personal exercise with this id, or null when there is none.
     * Columns 1 to 4 are read by position, and the constructor's third argument is always 0.0
     * here.
     */
    public MyExercise getExercise(String exerciseId) {
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();
        MyExercise exercise = null;
        try {
            Cursor cur =database.rawQuery("SELECT * FROM " + myExercisesTable + " WHERE exerciseId=? AND deleted=0 AND identifier=?",
                    new String[]{String.valueOf(exerciseId), String.valueOf(identifier)});
            cur.moveToFirst();

            exercise = new MyExercise(cur.getString(1),cur.getString(2),0.0,cur.getDouble(3),cur.getInt(4));

            cur.close();
        }catch (Exception e){
            logError(e);
        }
        return exercise;
    }

    /**
     * Removes one body measurement by id and type for the user. It is hard-deleted when never
     * synced, or kept with deleted=1 and updated=0 when synced. A missing row makes the synced
     * read throw, and nothing changes.
     */
    public void deleteBodyLog(int type,int logId){
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();
        try {
            String query = "SELECT synced FROM " + bodyLogTable + " WHERE id=" + logId + " AND type =" + type + " AND identifier=?";
            Cursor synCur =database.rawQuery(query, new String[]{String.valueOf(identifier)});
            synCur.moveToFirst();
            int synced = synCur.getInt(0);

            synCur.close();

            if(synced == 0){
                query = "DELETE FROM " + bodyLogTable + " WHERE id =" + logId + " AND type =" + type + " AND identifier=?";
                try {
                    Cursor cur =database.rawQuery(query, new String[]{String.valueOf(identifier)});
                    cur.moveToFirst();

                    cur.close();
                }catch (Exception e){
                    logError(e);
                }
            }else{
                query = "UPDATE " + bodyLogTable + " SET deleted=1,updated=0 WHERE id =" + logId + " AND type =" + type + " AND identifier=?";
                try {
                    Cursor cur =database.rawQuery(query, new String[]{String.valueOf(identifier)});
                    cur.moveToFirst();

                    cur.close();
                }catch (Exception e){
                    logError(e);
                }
            }
        }catch (Exception e){
            logError(e);
        }
    }

    /**
     * Returns one page of the user's undeleted personal exercises sorted by name, 20 per page.
     * Calories are narrowed to float.
     */
    public List<ExerciseOverviewItem> getExerciseOverview(int page) {
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();
        List<ExerciseOverviewItem> exercises = new ArrayList<>();

        String query = "SELECT exerciseId,name,calorie,minute FROM " + myExercisesTable + " WHERE deleted=0 ";

        query += " AND identifier=? ORDER BY name asc";

        String limitQuery = query + " LIMIT " + page * 20 + ",20";
        Logger.tag("query123").debug(limitQuery);

        try {
            Cursor cur =database.rawQuery(limitQuery, new String[]{String.valueOf(identifier)});
            while (cur.moveToNext()){
                String exerciseId = cur.getString(0);
                String name = cur.getString(1);
                double calorie = cur.getDouble(2);
                int minute = cur.getInt(3);

                exercises.add(new ExerciseOverviewItem(exerciseId,name,(float) calorie,minute));

            }

            cur.close();
        }catch (Exception e){
            logError(e);
        }
        return exercises;
    }

    /**
     * Removes a favorite by foodId for the user: hard delete when never synced, deleted=1 with
     * updated=0 when synced. With no favorite row, the synced read throws and nothing is deleted.
     */
    public void deleteFavoriteFood(String foodId){
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();
        try {
            String query = "SELECT synced FROM " + favoriteFoodsTable + " WHERE foodId=? AND identifier=?";
            String[] args = new String[]{String.valueOf(foodId), String.valueOf(identifier)};
            Cursor synCur =database.rawQuery(query, args);
            synCur.moveToFirst();
            int synced = synCur.getInt(0);

            synCur.close();

            if(synced == 0){
                query = "DELETE FROM " + favoriteFoodsTable + " WHERE foodId =? AND identifier=?";
                try {
                    Cursor cur =database.rawQuery(query, args);
                    cur.moveToFirst();

                    cur.close();
                }catch (Exception e){
                    logError(e);
                }
            }else{
                query = "UPDATE " + favoriteFoodsTable + " SET deleted=1,updated=0 WHERE foodId =? AND identifier=?";

                try {
                    Cursor cur =database.rawQuery(query, args);
                    cur.moveToFirst();

                    cur.close();
                }catch (Exception e){
                    logError(e);
                }
            }
        }catch (Exception e){
            logError(e);
        }
    }

    /**
     * Loads an undeleted personal food for the user and resolves its unit and category names from
     * their lookup tables. When the unit id is 0, the unit name stored on the food row is kept.
     * When the category id is 0, the category name stays empty. If no food row matches, the final
     * reads throw and null is returned.
     */
    public MyFood getMyFood(String foodId) {
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();
        MyFood myFood = null;
        try {
            Cursor cur =database.rawQuery("SELECT * FROM " + myFoodsTable + " WHERE foodId=? AND deleted=0 AND identifier=?",
                    new String[]{String.valueOf(foodId), String.valueOf(identifier)});
            int  rowCount=cur.getCount();
            cur.moveToFirst();
            String cat_name = "";
            String unit_name = "";
            int cat_id = 0;
            int unit_id = 0;

            if(rowCount > 0){
                unit_id = cur.getInt(7);
                cat_id = cur.getInt(6);
                unit_name = cur.getString(8);
            }

            // A non-zero unit id takes its name from the units table. If that lookup finds
            // nothing, the name read from the food row stays.
            if(unit_id != 0){
                try {
                    Cursor cur1 =database.rawQuery("SELECT * FROM " + foodUnitsTable + " WHERE unitId=" + unit_id, null);
                    int  rowCount1=cur1.getCount();
                    cur1.moveToFirst();

                    if(rowCount1 > 0) unit_name = cur1.getString(1);

                    cur1.close();
                }catch (Exception e){
                    logError(e);
                }
            }

            if(cat_id != 0) {
                try {
                    Cursor cur1 = database.rawQuery("SELECT * FROM " + foodCatTable + " WHERE catId=" + cat_id, null);
                    int  rowCount1=cur1.getCount();
                    cur1.moveToFirst();

                    if(rowCount1 > 0) cat_name = cur1.getString(1);

                    cur1.close();
                }catch (Exception e){
                    logError(e);
                }
            }

            // Columns are read by position from SELECT *, so the table's column order must match
            // this constructor's argument order.
            myFood = new MyFood(cur.getString(1),cur.getString(2),cur.getString(3),cur.getString(4),cur.getInt(5),cat_id,cat_name,unit_id,unit_name,cur.getDouble(9),
                    cur.getInt(10),cur.getDouble(11),cur.getDouble(12),cur.getDouble(13),cur.getDouble(14),cur.getDouble(15),cur.getDouble(16),cur.getDouble(17),
                    cur.getDouble(18),cur.getDouble(19),cur.getDouble(20),cur.getDouble(21),cur.getDouble(22),cur.getDouble(23),cur.getDouble(24),cur.getDouble(25),
                    cur.getString(26));

            cur.close();
        }catch (Exception e){
            logError(e);
        }
        return myFood;
    }

    /**
     * Deletes one glucose reading by glucoseId for the user, following the synced rule used by the
     * other deletes. A missing reading makes the synced read throw, and nothing changes.
     */
    public void deleteGlucoseLog(int logId){
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();

        try {
            String query = "SELECT synced FROM " + glucoseLogTable + " WHERE glucoseId=" + logId + " AND identifier=?";
            Cursor synCur =database.rawQuery(query, new String[]{String.valueOf(identifier)});
            synCur.moveToFirst();
            int synced = synCur.getInt(0);

            synCur.close();

            if(synced == 0){
                query = "DELETE FROM " + glucoseLogTable + " WHERE glucoseId =" + logId + " AND identifier=?";
                try {
                    Cursor cur =database.rawQuery(query, new String[]{String.valueOf(identifier)});
                    cur.moveToFirst();

                    cur.close();
                }catch (Exception e){
                    logError(e);
                }
            }else{
                query = "UPDATE " + glucoseLogTable + " SET deleted=1,updated=0 WHERE glucoseId =" + logId + " AND identifier=?";
                try {
                    Cursor cur =database.rawQuery(query, new String[]{String.valueOf(identifier)});
                    cur.moveToFirst();

                    cur.close();
                }catch (Exception e){
                    logError(e);
                }
            }

        }catch (Exception e){
            logError(e);
        }

    }

    /**
     * Returns one page of the user's undeleted personal foods sorted by name. The left outer join
     * keeps foods whose unit id has no row in the units table, whose unit name is then NULL. Each
     * item's calorie and serving depend on the unit, as worked below.
     */
    public List<MealOverviewItem> loadFoodPage(int page) {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        String select = "SELECT t1.foodId,t1.name,t1.brand,t1.calorie,t1.secUnitId,t1.secUnitName,t1.secUnitVal,t2.unitName";
        String from = " FROM " + LifestyleDatabase.myFoodsTable + " as t1";
        String join = " left outer join " + foodUnitsTable + " as t2 on t1.secUnitId=t2.unitId";
        String order = " WHERE deleted=0 ";
        order += " AND identifier=?";
        order += " ORDER BY name asc";
        String query = select + from +join + order;

        query += " LIMIT " + (page*20) + ",20";
        Logger.tag("query123").debug(query);
        List<MealOverviewItem> result =new ArrayList<>();
        try {
            Cursor cursor = database.rawQuery(query, new String[]{identifier});
            while (cursor.moveToNext()){
                String foodId = cursor.getString(0);
                String name = cursor.getString(1);
                String brand = cursor.getString(2);
                double calorie = cursor.getDouble(3);
                int secUnitId = cursor.getInt(4);
                String secUnitName = cursor.getString(5);
                double secUnitVal = cursor.getDouble(6);
                String unitName = cursor.getString(7);
                float calories;
                double serving;
                // Unit 1 means the calories are given per 100 of the base unit
                if (secUnitId > 0) {
                    // A unit id of 1 keeps the stored calorie with a serving of 100. Any other
                    // positive id scales it to one unit: secUnitVal 30 and calorie 200 give 30/100
                    // × 200 = 60 per 1.
                    if (secUnitId == 1) {
                        calories = (float)calorie;
                        serving = 100d;
                    } else {
                        calories = (float)(secUnitVal/100d *calorie);
                        serving = 1d;
                    }
                } else {
                    // A zero or negative unit id scales the same way but labels the serving with
                    // the food's own secUnitName instead of the joined name.
                    calories = (float)(secUnitVal/100d *calorie);
                    unitName = secUnitName;
                    serving = 1d;
                }
                MealOverviewItem item = new MealOverviewItem(
                        foodId,
                        name,
                        brand,
                        calories,
                        0,
                        serving,
                        unitName);
                result.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }

        return result;
    }

    /**
     * Adds a meal to the user's recent list the first time it is used, or revives it when it is
     * soft-deleted. An existing entry keeps its stored name, image, calorie and content.
     */
    public void saveRecentMeal(MyMeal myMeal) {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        String query = "SELECT deleted FROM " + recentMealTable
                + " WHERE mealId=?"
                + " AND identifier=?";

        try {
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(myMeal.getMealId()), identifier});
            int count = cursor.getCount();
            cursor.moveToFirst();
            if(count == 0) {
                ContentValues values = new ContentValues();
                values.put("mealId",myMeal.getMealId());
                values.put("name",myMeal.getName());
                values.put("image",myMeal.getImage());
                values.put("calorie",myMeal.getCalorie());
                values.put("content",myMeal.getContent());
                values.put("identifier",identifier);
                try {
                    database.insertOrThrow(recentMealTable,null, values);
                } catch (Exception e) {
                    logError(e);
                }
            }
            else {
                int deleted = cursor.getInt(0);
                if(deleted != 0) {
                    String sql = "UPDATE " + recentMealTable + " SET deleted=0";
                    sql+= " WHERE mealId =? AND identifier=?";
                    try {
                        Cursor cursor2 = database.rawQuery(sql, new String[]{String.valueOf(myMeal.getMealId()), identifier});
                        cursor2.moveToFirst();
                        cursor2.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Blanks the appId 0 sync stamp, so getLastAppSyncDate returns an empty string afterwards. It
     * is not scoped by user.
     */
    public void clearConnectedAppsSyncDate() {
        String sql = "UPDATE " + connectedAppsTable
                + " SET syncDate = ''"
                + " WHERE appId=0";

        try{
            Cursor cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Returns the user's active goal, or null when there is none or it is soft-deleted. Fourteen
     * columns are read by position from SELECT *, so the column order must match the Goal
     * constructor.
     */
    public Goal getGoal() {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        String query = "SELECT * FROM " + goalTable
                + " WHERE identifier = ? AND deleted=0";
        Goal goal = null;
        try {
            Cursor cursor = database.rawQuery(query, new String[]{identifier});
            if(cursor.getCount()>0) {
                cursor.moveToFirst();
                goal = new Goal(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getFloat(4), cursor.getFloat(5),
                        cursor.getFloat(6), cursor.getFloat(7), cursor.getString(8), cursor.getString(9),
                        cursor.getDouble(10), cursor.getDouble(11), cursor.getDouble(12), cursor.getDouble(13));
            }

            cursor.close();
        } catch (Exception e) {
            logError(e);
        }

        return goal;
    }

    /**
     * Removes one personal exercise for the user by exerciseId. A missing row makes the synced
     * read throw, and nothing is removed.
     */
    public void removeExercise(String exerciseId) {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        try {
            String sqlQuery = "SELECT synced FROM " + myExercisesTable + " WHERE exerciseId=? AND identifier=?";
            Cursor cursor= database.rawQuery(sqlQuery, new String[]{exerciseId, identifier});
            cursor.moveToFirst();
            int synced = cursor.getInt(0);
            cursor.close();

            // Rows never synced are deleted; synced rows are only marked deleted
            if (synced == 0) {
                String sql = "DELETE FROM " + myExercisesTable;
                sql+= " WHERE exerciseId =? AND identifier=?";
                try {
                    Cursor cursor2 = database.rawQuery(sql, new String[]{exerciseId, identifier});
                    cursor2.moveToFirst();
                    cursor2.close();
                } catch (Exception e) {
                    logError(e);
                }
            } else {
                String sql = "UPDATE " + myExercisesTable + " SET deleted=1,updated=0";
                sql+= " WHERE exerciseId =? AND identifier=?";
                try {
                    Cursor cursor2 = database.rawQuery(sql, new String[]{exerciseId, identifier});
                    cursor2.moveToFirst();
                    cursor2.close();
                } catch (Exception e) {
                    logError(e);
                }
            }

        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Returns the user's undeleted calorie goal as calorie, carb, protein and fat, or null when
     * there is none. saveBudget writes the same columns.
     */
    public Budget getBudget() {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        String query = "SELECT calorie,carb,protein,fat "
                + " FROM " + calorieGoalTable
                + " WHERE deleted = 0 AND identifier = ?";
        Budget budget = null;
        try {
            Cursor cursor = database.rawQuery(query, new String[]{identifier});
            if(cursor.getCount()>0) {
                cursor.moveToFirst();
                double calorie = cursor.getDouble(0);
                double carb = cursor.getDouble(1);
                double protein = cursor.getDouble(2);
                double fat = cursor.getDouble(3);
                budget = new Budget(calorie, carb, protein, fat);
            }

            cursor.close();
        } catch (Exception e) {
            logError(e);
        }

        return budget;
    }

    /**
     * Inserts every alarm in the list as its own row. Alarms carry no identifier, so they are
     * shared across users. A failing insert is logged and the loop continues with the next alarm,
     * so a partial list can be stored.
     */
    public void saveAlarms(List<Alarm> alarms) {
        for(int i=0;i<alarms.size();i++) {
            Alarm alarm = alarms.get(i);
            ContentValues values = new ContentValues();
            values.put("reminderId",alarm.getReminderId());
            values.put("type",alarm.getType());
            values.put("hour",alarm.getHour());
            values.put("minute",alarm.getMinute());
            values.put("dayId",alarm.getDayId());
            values.put("repeat",alarm.getRepeat());
            values.put("hourStart",alarm.getHourStart());
            values.put("minStart",alarm.getMinStart());
            values.put("hourEnd",alarm.getHourEnd());
            values.put("minEnd",alarm.getMinEnd());
            values.put("alarmId",alarm.getAlarmId());
            values.put("time",alarm.getTime());

            try {
                database.insertOrThrow(alarmsTable,null,values);
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    /**
     * Adds a recipe to the user's recent recipe list, not the personal recipe table, the first
     * time it is used. A soft-deleted entry is revived instead, and an existing entry keeps its
     * stored fields.
     */
    public void saveRecipe(MyRecipe myRecipe) {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        String query = "SELECT deleted FROM " + recentRecipeTable
                + " WHERE recipeId=?"
                + " AND identifier=?";

        try {
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(myRecipe.getRecipeId()), identifier});
            int count = cursor.getCount();
            cursor.moveToFirst();
            if(count == 0) {
                ContentValues values = new ContentValues();
                values.put("recipeId",myRecipe.getRecipeId());
                values.put("name",myRecipe.getName());
                values.put("serving",myRecipe.getServing());
                values.put("image",myRecipe.getImage());
                values.put("calorie",myRecipe.getCalorie());
                values.put("content",myRecipe.getContent());
                values.put("instruction",myRecipe.getInstruction());
                values.put("identifier",identifier);
                try {
                    database.insertOrThrow(recentRecipeTable,null, values);
                } catch (Exception e) {
                    logError(e);
                }
            }
            else {
                int deleted = cursor.getInt(0);
                if(deleted != 0) {
                    String sql = "UPDATE " + recentRecipeTable + " SET deleted=0";
                    sql+= " WHERE recipeId =? AND identifier=?";
                    try {
                        Cursor cursor2 = database.rawQuery(sql, new String[]{String.valueOf(myRecipe.getRecipeId()), identifier});
                        cursor2.moveToFirst();
                        cursor2.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Removes one personal food for the user: hard delete when never synced, deleted=1 with
     * updated=0 when synced. A missing row makes the synced read throw, and nothing changes.
     */
    public void removeFood(String foodId) {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        try {
            String sqlQuery = "SELECT synced FROM " + myFoodsTable + " WHERE foodId=? AND identifier=?";
            Cursor cursor= database.rawQuery(sqlQuery, new String[]{foodId, identifier});
            cursor.moveToFirst();
            int synced = cursor.getInt(0);
            cursor.close();

            if (synced == 0) {
                String sql = "DELETE FROM " + myFoodsTable;
                sql+= " WHERE foodId =? AND identifier=?";
                try {
                    Cursor cursor2 = database.rawQuery(sql, new String[]{foodId, identifier});
                    cursor2.moveToFirst();
                    cursor2.close();
                } catch (Exception e) {
                    logError(e);
                }
            } else {
                String sql = "UPDATE " + myFoodsTable + " SET deleted=1,updated=0";
                sql+= " WHERE foodId =? AND identifier=?";
                try {
                    Cursor cursor2 = database.rawQuery(sql, new String[]{foodId, identifier});
                    cursor2.moveToFirst();
                    cursor2.close();
                } catch (Exception e) {
                    logError(e);
                }
            }

        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Returns the user's water goal. When none is stored, a default of (1, 3, 1, 0.25) is built
     * and saved. Columns are read by position in the unit, goal, container, volume order that
     * saveGoalWater writes.
     */
    public GoalWater getGoalWater() {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        String query = "SELECT * FROM " + goalWaterTable
                + " WHERE identifier = ?";
        GoalWater goalWater = null;
        try {
            Cursor cursor = database.rawQuery(query, new String[]{identifier});
            if(cursor.getCount()>0) {
                cursor.moveToFirst();
                goalWater = new GoalWater(cursor.getInt(0), cursor.getFloat(1),
                        cursor.getInt(2), cursor.getFloat(3));
            } else {
                // The default is saved right away, so the next call reads this row instead of
                // creating another.
                goalWater = new GoalWater(1,3f,1,0.25f);
                saveGoalWater(goalWater);
            }

            cursor.close();
        } catch (Exception e) {
            logError(e);
        }

        return goalWater;
    }

    /**
     * Stores one size per date and type for the user. An existing entry is overwritten and
     * undeleted, with updated following synced, and otherwise a row with type, size, date and
     * identifier is inserted.
     */
    public void saveBodySize(int type, SizeItem item) {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        String query = "SELECT synced FROM " + bodyLogTable + " WHERE date=?"
                + " AND type ="+type + " AND identifier=?";

        try {
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(item.getSizeDate()), identifier});
            int count = cursor.getCount();
            cursor.moveToFirst();
            if(count > 0) {
                int synced = cursor.getInt(0);
                String sql;
                if (synced == 0) {
                    sql = "UPDATE " + bodyLogTable + " SET size = "+ item.getSizeVal() + " ,updated=0,deleted=0";
                }
                else {
                    sql = "UPDATE " + bodyLogTable + " SET size = "+ item.getSizeVal() + " ,updated=1,deleted=0";
                }
                sql+= " WHERE date = ? AND type ="+type + " AND identifier=?";
                try {
                    Cursor cursor2 = database.rawQuery(sql, new String[]{String.valueOf(item.getSizeDate()), identifier});
                    cursor2.moveToFirst();
                    cursor2.close();
                } catch (Exception e) {
                    logError(e);
                }
            }
            else {
                ContentValues values = new ContentValues();
                values.put("type",type);
                values.put("size",item.getSizeVal());
                values.put("date",item.getSizeDate());
                values.put("identifier",identifier);
                try {
                    database.insertOrThrow(bodyLogTable,null,values);
                } catch (Exception e) {
                    logError(e);
                }
            }
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Removes one personal meal for the user: hard delete when never synced, deleted=1 with
     * updated=0 when synced. A missing row makes the synced read throw, and nothing changes.
     */
    public void removeMeal(String mealId) {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        try {
            String sqlQuery = "SELECT synced FROM " + myMealsTable + " WHERE mealId=? AND identifier=?";
            Cursor cursor= database.rawQuery(sqlQuery, new String[]{mealId, identifier});
            cursor.moveToFirst();
            int synced = cursor.getInt(0);
            cursor.close();

            if (synced == 0) {
                String sql = "DELETE FROM " + myMealsTable;
                sql+= " WHERE mealId =? AND identifier=?";
                try {
                    Cursor cursor2 = database.rawQuery(sql, new String[]{mealId, identifier});
                    cursor2.moveToFirst();
                    cursor2.close();
                } catch (Exception e) {
                    logError(e);
                }
            } else {
                String sql = "UPDATE " + myMealsTable + " SET deleted=1,updated=0";
                sql+= " WHERE mealId =? AND identifier=?";
                try {
                    Cursor cursor2 = database.rawQuery(sql, new String[]{mealId, identifier});
                    cursor2.moveToFirst();
                    cursor2.close();
                } catch (Exception e) {
                    logError(e);
                }
            }

        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Returns the user's macro percentages. When none are stored, a default of 50, 20 and 30 is
     * built and saved. Three columns are read by position in the order of the Macros constructor.
     */
    public Macros getMacros() {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        String query = "SELECT * FROM " + macrosTable
                + " WHERE identifier = ?";
        Macros macros = null;
        try {
            Cursor cursor = database.rawQuery(query, new String[]{identifier});
            if(cursor.getCount()>0) {
                cursor.moveToFirst();
                macros = new Macros(cursor.getInt(0), cursor.getInt(1),
                        cursor.getInt(2));
            } else {
                // Saving the default means later reads and saveMacros find a row for this user.
                macros = new Macros(50,20,30);
                saveMacros(macros);
            }

            cursor.close();
        } catch (Exception e) {
            logError(e);
        }

        return macros;
    }

    /**
     * Removes one personal recipe for the user: hard delete when never synced, deleted=1 with
     * updated=0 when synced. A missing row makes the synced read throw, and nothing changes.
     */
    public void removeRecipe(String recipeId) {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        try {
            String sqlQuery = "SELECT synced FROM " + myRecipesTable + " WHERE recipeId=? AND identifier=?";
            Cursor cursor= database.rawQuery(sqlQuery, new String[]{recipeId, identifier});
            cursor.moveToFirst();
            int synced = cursor.getInt(0);
            cursor.close();

            if (synced == 0) {
                String sql = "DELETE FROM " + myRecipesTable;
                sql+= " WHERE recipeId =? AND identifier=?";
                try {
                    Cursor cursor2 = database.rawQuery(sql, new String[]{recipeId, identifier});
                    cursor2.moveToFirst();
                    cursor2.close();
                } catch (Exception e) {
                    logError(e);
                }
            } else {
                String sql = "UPDATE " + myRecipesTable + " SET deleted=1,updated=0";
                sql+= " WHERE recipeId =? AND identifier=?";
                try {
                    Cursor cursor2 = database.rawQuery(sql, new String[]{recipeId, identifier});
                    cursor2.moveToFirst();
                    cursor2.close();
                } catch (Exception e) {
                    logError(e);
                }
            }

        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Returns the user's undeleted personal meal with this id, or null when there is none. Columns
     * 1 to 6 are read by position.
     */
    public MyMeal getMeal(String mealId) {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        MyMeal myMeal = null;
        try {
            String sqlQuery = "SELECT * FROM " + myMealsTable + " WHERE mealId=? AND deleted=0 AND identifier=?";
            Cursor cursor= database.rawQuery(sqlQuery, new String[]{mealId, identifier});
            cursor.moveToFirst();
            myMeal = new MyMeal(cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getDouble(4),
                    cursor.getString(5),
                    cursor.getString(6));
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
        return myMeal;
    }

    /**
     * Removes one blood pressure reading by pressureId for the user, following the synced rule. A
     * missing row makes the synced read throw, and nothing changes.
     */
    public void removePressure(int pressureId) {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        try {
            String sqlQuery = "SELECT synced FROM " + logPressureTable + " WHERE pressureId="+pressureId+" AND identifier=?";
            Cursor cursor= database.rawQuery(sqlQuery, new String[]{identifier});
            cursor.moveToFirst();
            int synced = cursor.getInt(0);
            cursor.close();

            if (synced == 0) {
                String sql = "DELETE FROM " + logPressureTable;
                sql+= " WHERE pressureId ="+pressureId+" AND identifier=?";
                try {
                    Cursor cursor2 = database.rawQuery(sql, new String[]{identifier});
                    cursor2.moveToFirst();
                    cursor2.close();
                } catch (Exception e) {
                    logError(e);
                }
            } else {
                String sql = "UPDATE " + logPressureTable + " SET deleted=1,updated=0";
                sql+= " WHERE pressureId ="+pressureId+" AND identifier=?";
                try {
                    Cursor cursor2 = database.rawQuery(sql, new String[]{identifier});
                    cursor2.moveToFirst();
                    cursor2.close();
                } catch (Exception e) {
                    logError(e);
                }
            }

        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Returns one page of the user's undeleted personal meals sorted by name, 20 per page. Each is
     * shown as one serving with an empty brand.
     */
    public List<MealOverviewItem> loadMealPage(int page) {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        String select = "SELECT mealId,name,calorie";
        String from = " FROM " + LifestyleDatabase.myMealsTable;
        String order = " WHERE deleted=0 ";
        order += " AND identifier=?";
        order += " ORDER BY name asc";
        String query = select + from + order;

        query += " LIMIT " + (page*20) + ",20";
        Logger.tag("query123").debug(query);
        List<MealOverviewItem> result =new ArrayList<>();
        try {
            Cursor cursor = database.rawQuery(query, new String[]{identifier});
            while (cursor.moveToNext()){
                String mealId = cursor.getString(0);
                String name = cursor.getString(1);
                double calorie = cursor.getDouble(2);

                MealOverviewItem item = new MealOverviewItem(
                        mealId,
                        name,
                        "",
                        (float)(calorie),
                        0,
                        1d,
                        context.getString(R.string.serving1));
                result.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }

        return result;
    }

    /**
     * Removes an exercise from the user's recent list once no undeleted log row still uses it.
     * deleteLogExercise calls it after its own delete, so the entry just removed is not counted.
     * An unsynced recent entry is deleted, and a synced one is hidden with deleted=1.
     */
    public void removeExerciseLog(String exerciseId) {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        String query = "SELECT synced FROM " + logExerciseTable + " WHERE exerciseId=?"
                + " AND deleted=0 AND identifier=?";

        try {
            Cursor cursor = database.rawQuery(query, new String[]{exerciseId, identifier});
            int count = cursor.getCount();
            cursor.moveToFirst();
            // The recent entry is only removed once no logged exercise refers to it
            if(count == 0) {
                try {
                    String sqlQuery = "SELECT synced FROM " + recentExerciseTable + " WHERE exerciseId=? AND identifier=?";
                    Cursor cursor2= database.rawQuery(sqlQuery, new String[]{exerciseId, identifier});
                    cursor2.moveToFirst();
                    int synced = cursor2.getInt(0);
                    cursor2.close();

                    if (synced == 0) {
                        String sql = "DELETE FROM " + recentExerciseTable;
                        sql+=  " WHERE exerciseId =? AND identifier=?";
                        try {
                            Cursor cursor3 = database.rawQuery(sql, new String[]{exerciseId, identifier});
                            cursor3.moveToFirst();
                            cursor3.close();
                        } catch (Exception e) {
                            logError(e);
                        }
                    } else {
                        // This soft delete sets only deleted=1 and leaves updated unchanged,
                        // unlike the deletes for log rows.
                        String sql = "UPDATE " + recentExerciseTable + " SET deleted=1";
                        sql+= " WHERE exerciseId =? AND identifier=?";
                        try {
                            Cursor cursor3 = database.rawQuery(sql, new String[]{exerciseId, identifier});
                            cursor3.moveToFirst();
                            cursor3.close();
                        } catch (Exception e) {
                            logError(e);
                        }
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Returns the user's undeleted recent exercise with this id, or null when there is none.
     * Columns 2 to 6 are read by position.
     */
    public MyExercise getRecentExercise(String exerciseId) {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        MyExercise exercise = null;
        try {
            String sqlQuery = "SELECT * FROM " + recentExerciseTable + " WHERE exerciseId=? AND deleted=0 AND identifier=?";
            Cursor cursor= database.rawQuery(sqlQuery, new String[]{exerciseId, identifier});
            cursor.moveToFirst();
            exercise = new MyExercise(cursor.getString(2),cursor.getString(3),cursor.getDouble(4),cursor.getDouble(5), cursor.getInt(6));
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
        return exercise;
    }

    /**
     * Returns the user's undeleted recent food with this id, or null when there is none. Columns 1
     * to 20 are read by position, and column 21 holds the units JSON decoded by parseFoodUnits.
     */
    public FoodItem getRecentFood(String foodId) {
        FoodItem recentFood = null;
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String query = "SELECT * FROM " + recentFoodTable + " WHERE foodId=? AND deleted=0 AND identifier=?";
        try {
            Cursor cursor = database.rawQuery(query, new String[]{foodId, identifier});
            cursor.moveToFirst();
            recentFood = new FoodItem(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getDouble(6),
                    cursor.getDouble(7), cursor.getDouble(8), cursor.getDouble(9), cursor.getDouble(10), cursor.getDouble(11), cursor.getDouble(12),
                    cursor.getDouble(13), cursor.getDouble(14), cursor.getDouble(15), cursor.getDouble(16), cursor.getDouble(17), cursor.getDouble(18),
                    cursor.getDouble(19), cursor.getDouble(20), parseFoodUnits(cursor.getString(21)));
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
        return recentFood;
    }

    /**
     * Upserts a favorite food for the user. An existing row gets every field overwritten and is
     * undeleted, with updated following synced. Otherwise a full row is inserted. The units are
     * stored as unitsToJson text in both cases.
     */
    public void saveFavoriteFood(FoodItem favoriteFood) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String query = "SELECT synced FROM " + favoriteFoodsTable + " WHERE foodId =? AND identifier=?";
        try {
            Cursor cursor = database.rawQuery(query, new String[]{favoriteFood.getFoodId(), identifier});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int isSynced = cursor.getInt(0);
                // Shared by both UPDATE forms below, in placeholder order: name, brand, units
                // JSON, foodId, identifier. The numeric fields are written into the SQL text.
                String[] updateArgs = new String[]{String.valueOf(favoriteFood.getName()), String.valueOf(favoriteFood.getBrand()),
                        unitsToJson(favoriteFood.getUnits()), favoriteFood.getFoodId(), identifier};
                if (isSynced != 0) {
                    query = "UPDATE " + favoriteFoodsTable + " SET name = ? ,brand = ? ,verify = " + favoriteFood.getVerify() +
                            " ,catId = " + favoriteFood.getCatId() + " ,calorie = " + favoriteFood.getCal() + " ,protein = " + favoriteFood.getPro() + " ,carb = " + favoriteFood.getCar() +
                            " ,fiber = " + favoriteFood.getFib() + " ,sugar = " + favoriteFood.getSug() + " ,fat = " + favoriteFood.getFat() + " ,transFat = " + favoriteFood.getTra() +
                            " ,satFat = " + favoriteFood.getSfa() + " ,polyFat = " + favoriteFood.getPuf() + " ,monoFat = " + favoriteFood.getMuf() + " ,cholesterol = " + favoriteFood.getCho() +
                            " ,sodium = " + favoriteFood.getSod() + " ,potassium = " + favoriteFood.getPot() + " ,iron = " + favoriteFood.getIro() + " ,calcium = " + favoriteFood.getCac() +
                            " ,units = ? ,deleted=0,updated=1 WHERE foodId =? AND identifier=?";
                } else {
                    query = "UPDATE " + favoriteFoodsTable + " SET name = ? ,brand = ? ,verify = " + favoriteFood.getVerify() +
                            " ,catId = " + favoriteFood.getCatId() + " ,calorie = " + favoriteFood.getCal() + " ,protein = " + favoriteFood.getPro() + " ,carb = " + favoriteFood.getCar() +
                            " ,fiber = " + favoriteFood.getFib() + " ,sugar = " + favoriteFood.getSug() + " ,fat = " + favoriteFood.getFat() + " ,transFat = " + favoriteFood.getTra() +
                            " ,satFat = " + favoriteFood.getSfa() + " ,polyFat = " + favoriteFood.getPuf() + " ,monoFat = " + favoriteFood.getMuf() + " ,cholesterol = " + favoriteFood.getCho() +
                            " ,sodium = " + favoriteFood.getSod() + " ,potassium = " + favoriteFood.getPot() + " ,iron = " + favoriteFood.getIro() + " ,calcium = " + favoriteFood.getCac() +
                            " ,units = ? ,deleted=0,updated=0 WHERE foodId =? AND identifier=?";
                }
                try {
                    Cursor updateCursor = database.rawQuery(query, updateArgs);
                    updateCursor.moveToFirst();
                    updateCursor.close();
                } catch (Exception e) {
                    logError(e);
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("foodId", favoriteFood.getFoodId());
                values.put("name", favoriteFood.getName());
                values.put("brand", favoriteFood.getBrand());
                values.put("verify", favoriteFood.getVerify());
                values.put("catId", favoriteFood.getCatId());
                values.put("calorie", favoriteFood.getCal());
                values.put("protein", favoriteFood.getPro());
                values.put("carb", favoriteFood.getCar());
                values.put("fiber", favoriteFood.getFib());
                values.put("sugar", favoriteFood.getSug());
                values.put("fat", favoriteFood.getFat());
                values.put("transFat", favoriteFood.getTra());
                values.put("satFat", favoriteFood.getSfa());
                values.put("polyFat", favoriteFood.getPuf());
                values.put("monoFat", favoriteFood.getMuf());
                values.put("cholesterol", favoriteFood.getCho());
                values.put("sodium", favoriteFood.getSod());
                values.put("potassium", favoriteFood.getPot());
                values.put("iron", favoriteFood.getIro());
                values.put("calcium", favoriteFood.getCac());
                values.put("units", unitsToJson(favoriteFood.getUnits()));
                values.put("identifier", identifier);
                try {
                    database.insertOrThrow(favoriteFoodsTable, null, values);
                } catch (Exception e) {
                    logError(e);
                }
            }
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Removes a food from the user's recent list only when no undeleted type-1 food log row still
     * refers to it. deleteLogFood calls it after its delete, so that row no longer counts. An
     * unsynced entry is deleted, and a synced one is hidden with deleted=1.
     */
    public void removeRecentFood(String foodId) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String[] args = new String[]{foodId, identifier};
        String query = "SELECT synced FROM " + foodLogTable + " WHERE foodId=? AND type=1 AND deleted=0 AND identifier=?";
        try {
            Cursor foodLogCursor = database.rawQuery(query, args);
            int logCount = foodLogCursor.getCount();
            foodLogCursor.moveToFirst();
            if (logCount == 0) {
                //Only remove the food when it is not in the food log as well
                query = "SELECT synced FROM " + recentFoodTable + " WHERE foodId=? AND identifier=?";
                try {
                    Cursor cursor = database.rawQuery(query, args);
                    cursor.moveToFirst();
                    int isSynced = cursor.getInt(0);
                    cursor.close();
                    if (isSynced == 0) {
                        query = "DELETE FROM " + recentFoodTable + " WHERE foodId =? AND identifier=?";
                        try {
                            Cursor deleteCursor = database.rawQuery(query, args);
                            deleteCursor.moveToFirst();
                            deleteCursor.close();
                        } catch (Exception e) {
                            logError(e);
                        }
                    } else {
                        query = "UPDATE " + recentFoodTable + " SET deleted=1 WHERE foodId =? AND identifier=?";
                        try {
                            Cursor updateCursor = database.rawQuery(query, args);
                            updateCursor.moveToFirst();
                            updateCursor.close();
                        } catch (Exception e) {
                            logError(e);
                        }
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
            foodLogCursor.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Returns the user's undeleted recent meal with this id, or null when there is none. The last
     * constructor argument is always empty text here.
     */
    public MyMeal getRecentMeal(String mealId) {
        MyMeal recentMeal = null;
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String query = "SELECT * FROM " + recentMealTable + " WHERE mealId=? AND deleted=0 AND identifier=?";
        try {
            Cursor cursor = database.rawQuery(query, new String[]{mealId, identifier});
            cursor.moveToFirst();
            recentMeal = new MyMeal(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getDouble(4), cursor.getString(5), "");
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
        return recentMeal;
    }

    /**
     * Removes a meal from the user's recent list only when no undeleted type-2 food log row still
     * uses its id, which the log stores in foodId. An unsynced entry is deleted, and a synced one
     * is hidden with deleted=1.
     */
    public void removeRecentMeal(String mealId) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String[] args = new String[]{mealId, identifier};
        String query = "SELECT synced FROM " + foodLogTable + " WHERE foodId=? AND type=2 AND deleted=0 AND identifier=?";
        try {
            Cursor foodLogCursor = database.rawQuery(query, args);
            int logCount = foodLogCursor.getCount();
            foodLogCursor.moveToFirst();
            if (logCount == 0) {
                //Only remove the meal when it is not in the food log as well
                query = "SELECT synced FROM " + recentMealTable + " WHERE mealId=? AND identifier=?";
                try {
                    Cursor cursor = database.rawQuery(query, args);
                    cursor.moveToFirst();
                    int isSynced = cursor.getInt(0);
                    cursor.close();
                    if (isSynced == 0) {
                        query = "DELETE FROM " + recentMealTable + " WHERE mealId =? AND identifier=?";
                        try {
                            Cursor deleteCursor = database.rawQuery(query, args);
                            deleteCursor.moveToFirst();
                            deleteCursor.close();
                        } catch (Exception e) {
                            logError(e);
                        }
                    } else {
                        query = "UPDATE " + recentMealTable + " SET deleted=1 WHERE mealId =? AND identifier=?";
                        try {
                            Cursor updateCursor = database.rawQuery(query, args);
                            updateCursor.moveToFirst();
                            updateCursor.close();
                        } catch (Exception e) {
                            logError(e);
                        }
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
            foodLogCursor.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Returns the user's undeleted recent recipe with this id, or null when there is none. The
     * last constructor argument is always empty text here.
     */
    public MyRecipe getRecentRecipe(String recipeId) {
        MyRecipe recentRecipe = null;
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String query = "SELECT * FROM " + recentRecipeTable + " WHERE recipeId=? AND deleted=0 AND identifier=?";
        try {
            Cursor cursor = database.rawQuery(query, new String[]{recipeId, identifier});
            cursor.moveToFirst();
            recentRecipe = new MyRecipe(cursor.getString(1), cursor.getString(2), cursor.getFloat(3), cursor.getString(4), cursor.getDouble(5),
                    cursor.getString(6), cursor.getString(7), "");
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
        return recentRecipe;
    }

    /**
     * Removes a recipe from the user's recent list only when no undeleted type-3 food log row
     * still uses its id. An unsynced entry is deleted, and a synced one is hidden with deleted=1.
     */
    public void removeRecentRecipe(String recipeId) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String[] args = new String[]{recipeId, identifier};
        String query = "SELECT synced FROM " + foodLogTable + " WHERE foodId=? AND type=3 AND deleted=0 AND identifier=?";
        try {
            Cursor foodLogCursor = database.rawQuery(query, args);
            int logCount = foodLogCursor.getCount();
            foodLogCursor.moveToFirst();
            if (logCount == 0) {
                //Only remove the recipe when it is not in the food log as well
                query = "SELECT synced FROM " + recentRecipeTable + " WHERE recipeId=? AND identifier=?";
                try {
                    Cursor cursor = database.rawQuery(query, args);
                    cursor.moveToFirst();
                    int isSynced = cursor.getInt(0);
                    cursor.close();
                    if (isSynced == 0) {
                        query = "DELETE FROM " + recentRecipeTable + " WHERE recipeId =? AND identifier=?";
                        try {
                            Cursor deleteCursor = database.rawQuery(query, args);
                            deleteCursor.moveToFirst();
                            deleteCursor.close();
                        } catch (Exception e) {
                            logError(e);
                        }
                    } else {
                        query = "UPDATE " + recentRecipeTable + " SET deleted=1 WHERE recipeId =? AND identifier=?";
                        try {
                            Cursor updateCursor = database.rawQuery(query, args);
                            updateCursor.moveToFirst();
                            updateCursor.close();
                        } catch (Exception e) {
                            logError(e);
                        }
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
            foodLogCursor.close();
        } catch (Exception e) {
            logError(e);
        }

    }

    /**
     * Inserts a food log entry with full nutrients for the active day and then rebuilds the daily
     * totals. logDate is the current time in dashed form and, together with foodId and type, is
     * the key that updateLogFood and deleteLogFood match. addDate is the active day that the daily
     * sums filter on.
     */
    public void saveLogFood(LogFood food) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String dateStr;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        dateStr = year + "-" + String.format(Locale.US, "%02d", month) + "-" + String.format(Locale.US, "%02d", day) + "-" + String.format(Locale.US, "%02d", hour) + "-" + String.format(Locale.US, "%02d", minute) + "-" + String.format(Locale.US, "%02d", second);
        ContentValues values = new ContentValues();
        values.put("mealId", food.getMealId());
        values.put("type", food.getType());
        values.put("foodId", food.getFoodId());
        values.put("unitId", food.getUnitId());
        values.put("quantity", food.getQuantity());
        values.put("calorie", food.getCalorie());
        values.put("protein", food.getProtein());
        values.put("carb", food.getCarb());
        values.put("fiber", food.getFiber());
        values.put("sugar", food.getSugar());
        values.put("fat", food.getFat());
        values.put("transFat", food.getTransFat());
        values.put("satFat", food.getSatFat());
        values.put("polyFat", food.getPolyFat());
        values.put("monoFat", food.getMonoFat());
        values.put("cholesterol", food.getCholesterol());
        values.put("sodium", food.getSodium());
        values.put("potassium", food.getPotassium());
        values.put("iron", food.getIron());
        values.put("calcium", food.getCalcium());
        values.put("logDate", dateStr);
        values.put("addDate", PreferenceStore.peekInstance().getActiveDay());
        values.put("identifier", identifier);
        try {
            database.insertOrThrow(foodLogTable, null, values);
        } catch (Exception e) {
            logError(e);
        }
        saveDailyLog();
    }

    /**
     * Inserts a zero-filled daily row for the active day when the user has none, so that updates
     * such as saveWater find a row. Every writer of daily rows takes the date from getActiveDay,
     * so all of them refer to the same row.
     */
    public void ensureDailyLog() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String date = PreferenceStore.peekInstance().getActiveDay();
        String query = "SELECT date FROM " + dailyLogTable + " WHERE identifier=? AND date =?";
        try {
            Cursor cursor = database.rawQuery(query, new String[]{identifier, date});
            int logCount = cursor.getCount();
            cursor.close();
            if (logCount == 0) {
                ContentValues values = new ContentValues();
                LogDaily daily = new LogDaily(date, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0);
                values.put("date", daily.getDate());
                values.put("breakfast", daily.getBreakfast());
                values.put("lunch", daily.getLunch());
                values.put("dinner", daily.getDinner());
                values.put("snack", daily.getSnack());
                values.put("burned", daily.getBurned());
                values.put("minute", daily.getMinute());
                values.put("water", daily.getWater());
                values.put("steps", daily.getSteps());
                values.put("protein", daily.getProtein());
                values.put("carb", daily.getCarb());
                values.put("fat", daily.getFat());
                values.put("transFat", daily.getTransFat());
                values.put("satFat", daily.getSatFat());
                values.put("polyFat", daily.getPolyFat());
                values.put("monoFat", daily.getMonoFat());
                values.put("fiber", daily.getFiber());
                values.put("sugar", daily.getSugar());
                values.put("sodium", daily.getSodium());
                values.put("cholesterol", daily.getCholesterol());
                values.put("potassium", daily.getPotassium());
                values.put("iron", daily.getIron());
                values.put("calcium", daily.getCalcium());
                values.put("identifier", identifier);
                try {
                    database.insertOrThrow(dailyLogTable, null, values);
                } catch (Exception e) {
                    logError(e);
                }
            }
        } catch (Exception e) {
            logError(e);
        }

    }

    /**
     * Inserts an exercise log entry for the active day and then rebuilds that day's exercise
     * totals. logDate is the current time in dashed form and, with exerciseId, is the key used by
     * updateLogExercise and deleteLogExercise.
     */
    public void saveLogExercise(LogExercise exercise) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String dateStr;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        dateStr = year + "-" + String.format(Locale.US, "%02d", month) + "-" + String.format(Locale.US, "%02d", day) + "-" + String.format(Locale.US, "%02d", hour) + "-" + String.format(Locale.US, "%02d", minute) + "-" + String.format(Locale.US, "%02d", second);
        ContentValues values = new ContentValues();
        values.put("personal", exercise.getPersonal());
        values.put("exerciseId", exercise.getExerciseId());
        values.put("minute", exercise.getMinute());
        values.put("calorie", exercise.getCalorie());
        values.put("exclude", exercise.getExclude());
        values.put("logDate", dateStr);
        values.put("addDate", PreferenceStore.peekInstance().getActiveDay());
        values.put("identifier", identifier);
        try {
            // insert, unlike insertOrThrow, returns -1 instead of throwing when the row is
            // rejected, so that case does not reach this catch.
            database.insert(logExerciseTable, null, values);
        } catch (Exception e) {
            logError(e);
        }
        updateDailyExerciseTotals();
    }

    /**
     * Recomputes the active day's exercise minutes and burned calories from the user's undeleted,
     * non-excluded exercise logs. It writes them into the existing daily row, with updated
     * following synced, or inserts a minimal row.
     */
    public void updateDailyExerciseTotals() {
        String date = PreferenceStore.peekInstance().getActiveDay();
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String[] args = new String[]{date, identifier};
        // An aggregate query always returns one row, and SUM over no rows is NULL. Excluded
        // entries stay in the log but are left out of both totals.
        String query = "SELECT SUM (minute) as min, SUM (calorie) as cal FROM " + logExerciseTable + " WHERE addDate=? AND exclude=0 AND deleted=0 AND identifier=?";
        try {
            Cursor cursor = database.rawQuery(query, args);
            int logCount = cursor.getCount();
            int minutes = 0;
            double burned = 0;
            cursor.moveToFirst();
            if (logCount > 0) {
                minutes = cursor.getInt(0);
                burned = cursor.getDouble(1);
            }
            cursor.close();

            // args is reused because this query also binds the date first and the identifier
            // second.
            query = "SELECT synced FROM " + dailyLogTable + " WHERE date=? AND identifier=?";
            try {
                Cursor dailyCursor = database.rawQuery(query, args);
                int dailyCount = dailyCursor.getCount();
                dailyCursor.moveToFirst();
                if (dailyCount > 0) {
                    int isSynced = dailyCursor.getInt(0);
                    if (isSynced != 0) {
                        query = "UPDATE " + dailyLogTable + " SET minute =" + minutes + ", burned =" + burned + ",updated=1 WHERE date =? AND identifier=?";
                    } else {
                        query = "UPDATE " + dailyLogTable + " SET minute =" + minutes + ", burned =" + burned + ",updated=0 WHERE date =? AND identifier=?";
                    }
                    try {
                        Cursor updateCursor = database.rawQuery(query, args);
                        updateCursor.moveToFirst();
                        updateCursor.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                } else {
                    // With no daily row yet, only date, minute, burned and identifier are written,
                    // and every other column takes the table default.
                    ContentValues values = new ContentValues();
                    values.put("date", date);
                    values.put("minute", minutes);
                    values.put("burned", burned);
                    values.put("identifier", identifier);
                    try {
                        database.insert(dailyLogTable, null, values);
                    } catch (Exception e) {
                        logError(e);
                    }
                }
                dailyCursor.close();
            } catch (Exception e) {
                logError(e);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Inserts a personal exercise whose exerciseId and addDate are both the current time in dashed
     * form, so the time of creation becomes the key used by getExercise, updateMyExercise and
     * removeExercise.
     */
    public void saveMyExercise(MyExercise exercise) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String dateStr;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Calendar.getInstance().getTime());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        dateStr = year + "-" + String.format(Locale.US, "%02d", month) + "-" + String.format(Locale.US, "%02d", day) + "-" + String.format(Locale.US, "%02d", hour) + "-" + String.format(Locale.US, "%02d", minute) + "-" + String.format(Locale.US, "%02d", second);
        ContentValues values = new ContentValues();
        values.put("exerciseId", dateStr);
        values.put("name", exercise.getName());
        values.put("calorie", exercise.getCalorie());
        values.put("minute", exercise.getMinute());
        values.put("addDate", dateStr);
        values.put("identifier", identifier);
        try {
            database.insertOrThrow(myExercisesTable, null, values);
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Deletes every alarm belonging to one reminder, across all users. reminderId is written into
     * the SQL.
     */
    public void deleteAlarm(int id) {
        String query = "DELETE FROM " + alarmsTable + " WHERE reminderId =" + id;
        try {
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Returns the user's undeleted personal recipe with this id, or null when there is none.
     * Columns 1 to 8 are read by position.
     */
    public MyRecipe getMyRecipe(String recipeId) {
        MyRecipe myRecipe = null;
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String query = "SELECT * FROM " + myRecipesTable + " WHERE recipeId=? AND deleted=0 AND identifier=?";
        try {
            Cursor cursor = database.rawQuery(query, new String[]{recipeId, identifier});
            cursor.moveToFirst();
            myRecipe = new MyRecipe(cursor.getString(1), cursor.getString(2), cursor.getFloat(3), cursor.getString(4), cursor.getDouble(5), cursor.getString(6), cursor.getString(7), cursor.getString(8));
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
        return myRecipe;
    }

    /**
     * Removes one weight entry by id for the user: hard delete when never synced, deleted=1 with
     * updated=0 when synced. The identifier is quoted into the SQL text here instead of bound. A
     * missing row makes the synced read throw, and nothing changes.
     */
    public void deleteWeight(int logId) {
        String deleteQuery;
        String UID = PreferenceStore.peekInstance().getIdentifier();
        try {
            String selectQuery = "SELECT synced FROM " + weightLogTable + " WHERE id=" + logId + " AND identifier='" + UID + "'";
            SQLiteDatabase db = database;
            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            int synced = cursor.getInt(0);
            cursor.close();
            try {
                if (synced == 0) {
                    deleteQuery = "DELETE FROM " + weightLogTable + " WHERE id =" + logId + " AND identifier='" + UID + "'";
                    db = database;
                    cursor = db.rawQuery(deleteQuery, null);
                    cursor.moveToFirst();
                    cursor.close();
                } else {
                    deleteQuery = "UPDATE " + weightLogTable + " SET deleted=1,updated=0 WHERE id =" + logId + " AND identifier='" + UID + "'";
                    db = database;
                    cursor = db.rawQuery(deleteQuery, null);
                    cursor.moveToFirst();
                    cursor.close();
                }
            } catch (Exception e) {
                logError(e);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Returns one page of the user's undeleted personal recipes sorted by name, 20 per page. Each
     * item carries its serving count and the serving label.
     */
    public List<MealOverviewItem> getRecipes(int page) {

        String uid = PreferenceStore.peekInstance().getIdentifier();
        String selectQuery = "SELECT recipeId,name,serving,calorie";
        selectQuery = selectQuery + " FROM " + myRecipesTable + " WHERE deleted=0  AND identifier='" + uid + "' ORDER BY name asc";
        int sum = page * 20;
        selectQuery = selectQuery + " LIMIT " + sum + ",20";
        Logger.tag("query123").debug(selectQuery);
        List<MealOverviewItem> items = new ArrayList<MealOverviewItem>();
        try {
            SQLiteDatabase db = database;
            Cursor cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                String recipeId = cursor.getString(0);
                String selectQuery2 = cursor.getString(1);
                float serving = cursor.getFloat(2);
                double calorie = cursor.getDouble(3);
                String servingVal = context.getString(R.string.serving1);
                MealOverviewItem item = new MealOverviewItem(recipeId, selectQuery2, "", (float) calorie, 0, serving, servingVal);
                items.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
        return items;
    }

    /**
     * Marks every connected-app row as not connected, whatever its appId and for all users.
     */
    public void disconnectApps() {
        String updateQuery = "UPDATE " + connectedAppsTable + " SET connected = 0";
        try {
            SQLiteDatabase db = database;
            Cursor cursor = db.rawQuery(updateQuery, null);
            cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Marks the app linked through the Google account (the connected_apps row with appId 0, the
     * one whose syncDate the step sync stamps) as not connected. Like disconnectApps, this is not
     * scoped by identifier; unlike it, the other rows are left as they are.
     */
    public void clearGoogleAccount() {
        String updateQuery = "UPDATE " + connectedAppsTable + " SET connected = 0 WHERE appId = ?";
        try {
            Cursor cursor = database.rawQuery(updateQuery, new String[]{"0"});
            cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Returns the user's undeleted step goal, or 10000 when none is stored or the query fails.
     */
    public int getStepGoal() {
        String UID = PreferenceStore.peekInstance().getIdentifier();
        String selectQuery = "SELECT steps FROM " + stepGoalTable + " WHERE deleted = 0 AND identifier = '" + UID + "'";
        int result = 10000;
        try {
            SQLiteDatabase db = database;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
        return result;
    }

    /**
     * Rebuilds the active day's food totals in the daily row from the user's undeleted food logs.
     * Calories are summed per meal id 1 to 4 and every nutrient over the whole day. The existing
     * daily row is updated with updated following synced, or a new row is inserted with these
     * totals.
     */
    public void saveDailyLog() {
        String date = PreferenceStore.peekInstance().getActiveDay();
        String UID = PreferenceStore.peekInstance().getIdentifier();
        // This variable first holds the shared filter. The four subqueries copy it before
        // selectQuery is reassigned to the full statement.
        String selectQuery = " addDate='" + date + "'";
        selectQuery = selectQuery + " AND deleted=0 AND identifier='" + UID + "'";
        try {
            // Each scalar subquery returns one meal's calorie sum, with meal ids 1 to 4 as
            // breakfast, lunch, dinner and snack. A meal with no rows gives NULL.
            String selectQuery2 = "SELECT (select sum(calorie) from " + foodLogTable + " where mealId=1" + " AND" + selectQuery + ") as breakfast";
            selectQuery2 = selectQuery2 + ",(select sum(calorie) from " + foodLogTable + " where mealId=2" + " AND" + selectQuery + ") as lunch";
            selectQuery2 = selectQuery2 + ",(select sum(calorie) from " + foodLogTable + " where mealId=3" + " AND" + selectQuery + ") as dinner";
            selectQuery2 = selectQuery2 + ",(select sum(calorie) from " + foodLogTable + " where mealId=4" + " AND" + selectQuery + ") as snack";
            // The outer SUMs cover all meals of the day together, so protein and the other
            // nutrients are day totals, not per meal. Breakfast rows of 300 and 200 with a lunch
            // row of 500 give breakfast 500 and lunch 500.
            selectQuery = selectQuery2 + ",SUM (protein) as pro,SUM (carb) as car, SUM (fat) as fat,SUM (transFat) as tfa, SUM (satFat) as sfa,SUM (polyFat) as puf, SUM (monoFat) as muf,SUM (fiber) as fib, SUM (sugar) as sug,SUM (sodium) as sod, SUM (cholesterol) as cho,SUM (potassium) as pot, SUM (iron) as iro,SUM (calcium) as cac FROM " + foodLogTable + " WHERE ";
            selectQuery = selectQuery + "addDate='" + date + "'";
            selectQuery = selectQuery + " AND deleted=0 AND identifier='" + UID + "'";
            SQLiteDatabase db = database;
            Cursor cursor = db.rawQuery(selectQuery, null);
            int cursorCount = cursor.getCount();

            double breakfast = 0.0;
            double lunch = 0.0;
            double dinner = 0.0;
            double snack = 0.0;
            double protein = 0.0;
            double carb = 0.0;
            double fat = 0.0;
            double transFat = 0.0;
            double satFat = 0.0;
            double polyFat = 0.0;
            double monoFat = 0.0;
            double fiber = 0.0;
            double sugar = 0.0;
            double sodium = 0.0;
            double cholesterol = 0.0;
            double potassium = 0.0;
            double iron = 0.0;
            double calcium = 0.0;
            cursor.moveToFirst();
            // An aggregate without GROUP BY returns one row even when no logs match, so this
            // branch runs whenever the query succeeds.
            if (cursorCount > 0) {
                breakfast = cursor.getDouble(0);
                lunch = cursor.getDouble(1);
                dinner = cursor.getDouble(2);
                snack = cursor.getDouble(3);
                protein = cursor.getDouble(4);
                carb = cursor.getDouble(5);
                fat = cursor.getDouble(6);
                transFat = cursor.getDouble(7);
                satFat = cursor.getDouble(8);
                polyFat = cursor.getDouble(9);
                monoFat = cursor.getDouble(10);
                fiber = cursor.getDouble(11);
                sugar = cursor.getDouble(12);
                sodium = cursor.getDouble(13);
                cholesterol = cursor.getDouble(14);
                potassium = cursor.getDouble(15);
                iron = cursor.getDouble(16);
                calcium = cursor.getDouble(17);
            }
            cursor.close();
            try {
                String selectQuery3 = "SELECT synced FROM " + dailyLogTable + " WHERE date='" + date + "' AND identifier='" + UID + "'";
                cursor = database.rawQuery(selectQuery3, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                if (count > 0) {
                    int synced = cursor.getInt(0);
                    String query = "UPDATE " + dailyLogTable + " SET breakfast =" + breakfast + ", lunch=" + lunch + ", dinner=" + dinner + ", snack=" + snack + ", protein=" + protein + ", carb=" + carb + ", fat=" + fat + ", transFat=" + transFat + ", satFat=" + satFat + ", polyFat=" + polyFat + ", monoFat=" + monoFat + ", fiber=" + fiber + ", sugar=" + sugar + ", sodium=" + sodium + ", cholesterol=" + cholesterol + ", potassium=" + potassium + ", iron=" + iron + ", calcium=" + calcium;
                    String executeTable = synced != 0 ? query + ",updated=1" : query + ",updated=0";
                    executeTable = executeTable + " WHERE date ='" + date + "' AND identifier='" + UID + "'";
                    try {
                        Cursor updateCursor = database.rawQuery(executeTable, null);
                        updateCursor.moveToFirst();
                        updateCursor.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                } else {
                    ContentValues insertValues = new ContentValues();
                    insertValues.put("date", date);
                    insertValues.put("breakfast", breakfast);
                    insertValues.put("lunch", lunch);
                    insertValues.put("dinner", dinner);
                    insertValues.put("snack", snack);
                    insertValues.put("protein", protein);
                    insertValues.put("carb", carb);
                    insertValues.put("fat", fat);
                    insertValues.put("transFat", transFat);
                    insertValues.put("satFat", satFat);
                    insertValues.put("polyFat", polyFat);
                    insertValues.put("monoFat", monoFat);
                    insertValues.put("fiber", fiber);
                    insertValues.put("sugar", sugar);
                    insertValues.put("sodium", sodium);
                    insertValues.put("cholesterol", cholesterol);
                    insertValues.put("potassium", potassium);
                    insertValues.put("iron", iron);
                    insertValues.put("calcium", calcium);
                    insertValues.put("identifier", UID);
                    try {
                        database.insert(dailyLogTable, null, insertValues);
                    } catch (Exception e) {
                        logError(e);
                    }
                }
                cursor.close();
            } catch (Exception e) {
                logError(e);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Returns one page of the airplay exercise catalogue ordered by orderShow, 20 per page. The
     * catalogue is not filtered by user.
     */
    public List<AirPlay> getAirPlayItems(int size) {

        PreferenceStore.peekInstance().getIdentifier();
        String selectQuery = "SELECT * FROM " + airPlayTable;
        selectQuery = selectQuery + " ORDER BY orderShow asc";
        int offset = size * 20;
        selectQuery = selectQuery + " LIMIT " + offset + ",20";
        List<AirPlay> airPlays = new ArrayList<AirPlay>();
        try {
            SQLiteDatabase db = database;
            Cursor cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(0);
                String name = cursor.getString(1);
                String imageid = cursor.getString(2);
                AirPlay item = new AirPlay(_id, name, imageid);
                airPlays.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
        return airPlays;
    }

    /**
     * Picks one title and quote pair at random for a reminder, or returns null when the reminder
     * has none or the query fails.
     */
    public NotifString getRandomQuote(int id) {
        String selectQuery = "SELECT title,quotes FROM " + reminderQuotesTable + " WHERE reminderId =" + id;
        Logger.tag("query123").debug(selectQuery);
        List<NotifString> notifStrings = new ArrayList<NotifString>();
        try {
            SQLiteDatabase db = database;
            Cursor cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                String title = cursor.getString(0);
                String quotes = cursor.getString(1);
                NotifString item = new NotifString(title, quotes);
                notifStrings.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
        if (!notifStrings.isEmpty()) {
            Random rand = new Random();
            int min = 0, max = notifStrings.size();
            // nextInt(size) picks uniformly from 0 to size-1, so with three quotes n is 0, 1 or 2.
            int n = rand.nextInt(max - min);
            return notifStrings.get(n);
        } else {
            return null;
        }
    }

    /**
     * Lists all alarms of one reminder, built column by column like getAllAlarms. If building an
     * Alarm throws, the error is logged and the alarms read so far are returned.
     */
    public List<Alarm> getAlarms(int id) {
        String selectQuery = "SELECT * FROM " + alarmsTable + " WHERE reminderId =" + id;
        selectQuery = selectQuery + " ORDER BY reminderId asc";
        Logger.tag("query123").debug(selectQuery);
        List<Alarm> alarms = new ArrayList<Alarm>();
        try {
            SQLiteDatabase db = database;
            Cursor cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                int alarmId = cursor.getInt(0);
                int reminderId = cursor.getInt(1);
                int type = cursor.getInt(2);
                int status = cursor.getInt(3);
                int timeHour = cursor.getInt(4);
                int timeMinute = cursor.getInt(5);
                int weekDay = cursor.getInt(6);
                int color = cursor.getInt(7);
                int quantity = cursor.getInt(8);
                int period = cursor.getInt(9);
                // SELECT * reads columns by position, so the alarms table must keep this column
                // order: id, reminderId, type, status, hour, minute, weekday, color, quantity,
                // period, start, end. The last two are the alarmId and the epoch-millisecond
                // time, read as long as in getAllAlarms (getInt would truncate them).
                long startDate = cursor.getLong(10);
                long endDate = cursor.getLong(11);
                try {
                    Alarm item = new Alarm(alarmId, reminderId, type, status, timeHour, timeMinute, weekDay, color, quantity, period, startDate, endDate);
                    alarms.add(item);
                } catch (Exception e) {
                    logError(e);
                    return alarms;
                }
            }
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
        return alarms;
    }

    /**
     * Builds body-size bars for one measurement type. timeFrame 1 takes the 90 newest entries with
     * display labels. timeFrame 2 starts 420 days before the start of this week, and 3 starts 24
     * months before the first of this month; both are also bounded by getFirstBodyDate and keep
     * raw dates. Any other timeFrame leaves the query text empty.
     */
    public List<ChartBar> getChartBars(int dataType, int timeFrame) {
        float val;
        String value;
        String logDate;

        String uid = PreferenceStore.peekInstance().getIdentifier();
        String selectQuery = "";
        List<ChartBar> bars = new ArrayList<ChartBar>();
        if (timeFrame == 1) {
            selectQuery = "SELECT size,date FROM " + bodyLogTable;
            selectQuery = selectQuery + " WHERE identifier='" + uid + "'";
            selectQuery = selectQuery + " AND type=" + dataType;
            selectQuery = selectQuery + " AND deleted=0";
            selectQuery = selectQuery + " ORDER BY date desc LIMIT 90";
        } else if (timeFrame == 2) {
            Calendar cal = Calendar.getInstance();
            // Moves to day 1 of the calendar's current week, Sunday, then back 420 days, which is
            // 60 weeks.
            cal.set(Calendar.DAY_OF_WEEK, 1);
            cal.add(Calendar.DATE, -14 * 30);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DATE);
            String dateLimit = year + "-" + String.format(Locale.US, "%02d", month) + "-" + String.format(Locale.US, "%02d", day);
            String firstDate = getFirstBodyDate(dataType);
            selectQuery = "SELECT size,date FROM " + bodyLogTable;
            selectQuery = selectQuery + " WHERE strftime('%s',date) >= strftime('%s','" + dateLimit + "')";
            selectQuery = selectQuery + " AND strftime('%s',date) >= strftime('%s','" + firstDate + "')";
            selectQuery = selectQuery + " AND deleted=0";
            selectQuery = selectQuery + " AND type=" + dataType + " AND identifier='" + uid + "'";
            selectQuery = selectQuery + " ORDER BY date desc";
        } else if (timeFrame == 3) {
            Calendar cal = Calendar.getInstance();
            // Moves to the first of the current month, then back 24 months.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MONTH, -24);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DATE);
            String dateLimit = year + "-" + String.format(Locale.US, "%02d", month) + "-" + String.format(Locale.US, "%02d", day);
            String firstDate = getFirstBodyDate(dataType);
            selectQuery = "SELECT size,date FROM " + bodyLogTable;
            selectQuery = selectQuery + " WHERE strftime('%s',date) >= strftime('%s','" + dateLimit + "')";
            selectQuery = selectQuery + " AND strftime('%s',date) >= strftime('%s','" + firstDate + "')";
            selectQuery = selectQuery + " AND deleted=0";
            selectQuery = selectQuery + " AND type=" + dataType + " AND identifier='" + uid + "'";
            selectQuery = selectQuery + " ORDER BY date desc";
        }
        Logger.tag("query123").debug(selectQuery);
        try {
            SQLiteDatabase db = database;
            Cursor cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                val = cursor.getFloat(0);

                // type 3 is not a length, so no inch conversion
                if (dataType != 3 && PreferenceStore.peekInstance().getBodyUnit() == 2) {
                    val = val / 2.54F;
                }
                // Rounded to one decimal as text and parsed back. The int height is that value
                // times ten, so 39.37 becomes 39.4 and 394.
                value = String.format(Locale.US, "%.1f", val);
                float finalval = parseFloatSafe(value);
                int finalvalInt = (int) (finalval * 10);

                if (timeFrame == 1) {
                    String date = cursor.getString(1);
                    logDate = formatDisplayDate(date);
                } else {
                    logDate = cursor.getString(1);
                }
                ChartBar item = new ChartBar(finalval, finalvalInt, logDate, 0);
                bars.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
        return bars;
    }

    /**
     * Inserts a glucose reading on every call, never updating. addDate is the reading's own date
     * and drives sorting and reports, while logDate is the entry moment in dashed
     * year-month-day-hour-minute-second form.
     */
    public void insertGlucose(GlucoseItem glucoseItem) {
        String UID = PreferenceStore.peekInstance().getIdentifier();
        Calendar cal = Calendar.getInstance();
        Date dateNow = Calendar.getInstance().getTime();
        cal.setTime(dateNow);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        String logDate = year + "-" + String.format(Locale.US, "%02d", month) + "-" + String.format(Locale.US, "%02d", day);
        logDate = logDate + "-" + String.format(Locale.US, "%02d", hour) + "-" + String.format(Locale.US, "%02d", min);
        logDate = logDate + "-" + String.format(Locale.US, "%02d", sec);
        ContentValues val = new ContentValues();
        val.put("value", glucoseItem.getGlucoseVal());
        val.put("addDate", glucoseItem.getGlucoseDate());
        val.put("logDate", logDate);
        val.put("identifier", UID);
        try {
            database.insertOrThrow(glucoseLogTable, null, val);
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Lists every alarm for every user, ordered by reminderId. Twelve columns are read by
     * position, the last two as long so large values are not truncated.
     */
    public List<Alarm> getAllAlarms() {

        String selectQuery = "SELECT * FROM " + alarmsTable;
        selectQuery = selectQuery + " ORDER BY reminderId asc";
        Logger.tag("query123").debug(selectQuery);
        List<Alarm> alarms = new ArrayList<Alarm>();
        try {
            SQLiteDatabase db = database;
            Cursor cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                int alarmId = cursor.getInt(0);
                int reminderId = cursor.getInt(1);
                int type = cursor.getInt(2);
                int status = cursor.getInt(3);
                int timeHour = cursor.getInt(4);
                int timeMinute = cursor.getInt(5);
                int weekDay = cursor.getInt(6);
                int color = cursor.getInt(7);
                int quantity = cursor.getInt(8);
                int period = cursor.getInt(9);
                long startDate = cursor.getLong(10);
                long endDate = cursor.getLong(11);
                Alarm item = new Alarm(alarmId, reminderId, type, status, timeHour, timeMinute, weekDay, color, quantity, period, startDate, endDate);
                alarms.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
        return alarms;
    }

    /**
     * Returns a newest-first page of the user's undeleted blood pressure readings, 20 per page.
     * Each item holds the pressureId that removePressure takes.
     */
    public List<PressureItem> getPressureItems(int size) {

        String uid = PreferenceStore.peekInstance().getIdentifier();
        String selectQuery = "SELECT pressureId,systolic,diastolic,addDate FROM " + logPressureTable;

        // Scoped by identifier like every other per-user read.
        selectQuery = selectQuery + " WHERE deleted=0 AND identifier=?";
        selectQuery = selectQuery + " ORDER BY addDate desc";
        int offset = size * 20;
        selectQuery = selectQuery + " LIMIT " + offset + ",20";
        Logger.tag("query123").debug(selectQuery);
        List<PressureItem> items = new ArrayList<PressureItem>();
        try {
            SQLiteDatabase db = database;
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uid)});
            while (cursor.moveToNext()) {
                PressureItem item;
                int pressureId = cursor.getInt(0);
                float sbp = cursor.getFloat(1);
                float dbp = cursor.getFloat(2);
                String addDate = cursor.getString(3);
                item = new PressureItem(pressureId, sbp, dbp, addDate);
                items.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
        return items;
    }

    /**
     * Upserts the user's calorie goal. An existing row gets new calorie, carb, protein and fat
     * values and is undeleted, with updated following synced. Otherwise a row with the identifier
     * and these four values is inserted. The identifier is quoted into the SQL here.
     */
    public void saveBudget(Budget budget) {
        String UID = PreferenceStore.peekInstance().getIdentifier();
        String selectQuery = "SELECT synced FROM " + calorieGoalTable + " WHERE identifier='" + UID + "'";
        try {
            SQLiteDatabase db = database;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int synced = cursor.getInt(0);
                String query = "UPDATE " + calorieGoalTable + " SET calorie = " + budget.getCalorie() + ", carb = " + budget.getCarb() + ", protein = " + budget.getProtein() + ", fat = " + budget.getFat();
                String type = synced != 0 ? query + " ,updated=1,deleted=0" : query + " ,updated=0,deleted=0";
                type = type + " WHERE identifier = '" + UID + "'";
                try {
                    Cursor updateCursor = database.rawQuery(type, null);
                    updateCursor.moveToFirst();
                    updateCursor.close();

                } catch (Exception e) {
                    logError(e);
                }
            } else {
                ContentValues val = new ContentValues();
                val.put("identifier", UID);
                val.put("calorie", budget.getCalorie());
                val.put("carb", budget.getCarb());
                val.put("protein", budget.getProtein());
                val.put("fat", budget.getFat());
                try {
                    database.insertOrThrow(calorieGoalTable, null, val);
                } catch (Exception e) {
                    logError(e);
                }
            }
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Returns a newest-first page of the user's undeleted sizes of one type, 20 per page. For
     * types other than 3 each value is converted to inches when the body unit is 2.
     */
    public List<SizeItem> getSizeItems(int dataType, int size) {

        String uid = PreferenceStore.peekInstance().getIdentifier();
        String selectQuery = "SELECT id,size,date FROM " + bodyLogTable;
        selectQuery = selectQuery + " WHERE type =" + dataType + " AND deleted=0 AND identifier='" + uid + "'";

        selectQuery = selectQuery + " ORDER BY date desc";
        int offset = size * 20;
        selectQuery = selectQuery + " LIMIT " + offset + ",20";
        Logger.tag("query123").debug(selectQuery);
        List<SizeItem> items = new ArrayList<SizeItem>();
        try {
            SQLiteDatabase db = database;
            Cursor cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                SizeItem item;
                int sizeId = cursor.getInt(0);
                float sizeVal = cursor.getFloat(1);
                String glucoseDate = cursor.getString(2);
                if (dataType != 3 && PreferenceStore.peekInstance().getBodyUnit() == 2) {
                    sizeVal = sizeVal / 2.54F;
                }
                item = new SizeItem(sizeId, sizeVal, glucoseDate);
                items.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
        return items;
    }

    /**
     * Returns one page of the user's undeleted recent exercises sorted by name, 20 per page. The
     * identifier is quoted into the SQL here.
     */
    public List<RecentExercise> getRecentExercises(int page) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String recentExerciseSelectQ = "SELECT personal,exerciseId,name,MET,calorie,minute FROM " + recentExerciseTable + " WHERE deleted=0 " +
                " AND identifier='"+identifier+"' ORDER BY name asc";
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

    /**
     * Lists daily calorie totals for the user, newest first, capped at today. type 1 covers the
     * last 90 days. type 2 starts 60 weeks before the start of this week, and type 3 starts 24
     * months before the first of this month. All three are also bounded by getFirstDailyDate.
     * Columns 1 to 4 hold meal calories and column 5 the burned amount, read by position.
     */
    public List<CalorieReport> getCalorieReports(int type) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String myCalQ = "";
        Calendar cTime2 = Calendar.getInstance();
        String cD2 = String.valueOf(cTime2.get(Calendar.YEAR)) + "-" + String.format(Locale.US, "%02d", cTime2.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", cTime2.get(Calendar.DATE));

        if (type == 1) {
            Calendar cTime = Calendar.getInstance();
            cTime.add(Calendar.DATE, -90);
            String cD1 = String.valueOf(cTime.get(Calendar.YEAR)) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.DATE));
            // The last condition also drops rows older than getFirstDailyDate(), even if they
            // fall inside the 90-day window.
            myCalQ = "SELECT * FROM " + dailyLogTable + " WHERE identifier='" + identifier + "' AND strftime('%s',date) <= strftime('%s','" + cD2 + "') AND strftime('%s',date) >= strftime('%s','" + cD1 + "') AND strftime('%s',date) >= strftime('%s','" + getFirstDailyDate() + "') ORDER BY date desc";
        }else if (type == 2) {
            Calendar cTime = Calendar.getInstance();
            cTime.set(Calendar.DAY_OF_WEEK, 1);
            cTime.add(Calendar.DATE, -420);
            String cD1 = String.valueOf(cTime.get(Calendar.YEAR)) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.DATE));
            myCalQ = "SELECT * FROM " + dailyLogTable + " WHERE strftime('%s',date) <= strftime('%s','" + cD2 + "') AND strftime('%s',date) >= strftime('%s','" + cD1 + "') AND strftime('%s',date) >= strftime('%s','" + getFirstDailyDate() + "') AND identifier='" + identifier + "' ORDER BY date desc";
        }else if (type == 3) {
            Calendar cTime = Calendar.getInstance();
            cTime.set(Calendar.DATE, 1);
            cTime.add(Calendar.MONTH, -(24));
            String cD1 = String.valueOf(cTime.get(Calendar.YEAR)) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.DATE));
            myCalQ = "SELECT * FROM " + dailyLogTable + " WHERE strftime('%s',date) <= strftime('%s','" + cD2 + "') AND strftime('%s',date) >= strftime('%s','" + cD1 + "') AND strftime('%s',date) >= strftime('%s','" + getFirstDailyDate() + "') AND identifier='" + identifier + "' ORDER BY date desc";
        }
        Logger.tag("query123").debug(myCalQ);
        List<CalorieReport> calorieReportList = new ArrayList<>();
        int i = 0;
        String date = "";
        double breakfast = 0, lunch = 0, dinner = 0, snack = 0, excercise = 0, calorie = 0, goalCalorie = 0;
        try {
            Cursor reportCursor = database.rawQuery(myCalQ, null);
            while (reportCursor.moveToNext()) {
                i++;
                date = reportCursor.getString(0);
                breakfast = reportCursor.getDouble(1);
                lunch = reportCursor.getDouble(2);
                dinner = reportCursor.getDouble(3);
                snack = reportCursor.getDouble(4);
                excercise = reportCursor.getDouble(5);
                // Eaten calories are the four meal columns summed and scaled, and net is eaten
                // minus burned, both scaled. 1800 eaten and 300 burned give scale × 1500.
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

    /**
     * Lists every reminder ordered by id, for all users. Only an active value of exactly 1 counts
     * as active.
     */
    public List<ReminderItem> getReminders() {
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

    /**
     * Reads the user's undeleted glucose readings into BPReport items, newest first. type 1 covers
     * the last 90 days. type 2 starts 60 weeks before the start of this week, and type 3 starts 24
     * months before the first of this month. Each range is also bounded by getFirstGlucoseDate.
     * Values become whole mg/dL for glucose unit 1 or mmol/L otherwise, so 100 becomes 5.55.
     */
    public List<BPReport> getBPReports(int type) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String myCalQ = "";
        Calendar cTime2 = Calendar.getInstance();
        // The upper bound is the end of today, so readings later today are included. The lower
        // bounds below start at midnight.
        String cD2 = String.valueOf(cTime2.get(Calendar.YEAR)) + "-" + String.format(Locale.US, "%02d", cTime2.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", cTime2.get(Calendar.DATE))+" 23:59:59";

        if (type == 1) {
            Calendar cTime = Calendar.getInstance();
            cTime.add(Calendar.DATE, -90);
            String cD1 = String.valueOf(cTime.get(Calendar.YEAR)) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.DATE))+" 00:00:00";
            myCalQ = "SELECT value,addDate FROM " + glucoseLogTable + " WHERE identifier='" + identifier + "' AND strftime('%s',addDate) <= strftime('%s','" + cD2 + "') AND strftime('%s',addDate) >= strftime('%s','" + cD1 + "') AND strftime('%s',addDate) >= strftime('%s','" + getFirstGlucoseDate() + "') AND deleted=0 ORDER BY addDate desc";
        }else if (type == 2) {
            Calendar cTime = Calendar.getInstance();
            cTime.set(Calendar.DAY_OF_WEEK, 1);
            cTime.add(Calendar.DATE, -420);
            String cD1 = String.valueOf(cTime.get(Calendar.YEAR)) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.DATE))+" 00:00:00";
            myCalQ = "SELECT value,addDate FROM " + glucoseLogTable + " WHERE strftime('%s',addDate) <= strftime('%s','" + cD2 + "') AND strftime('%s',addDate) >= strftime('%s','" + cD1 + "') AND strftime('%s',addDate) >= strftime('%s','" + getFirstGlucoseDate() + "') AND identifier='" + identifier + "' AND deleted=0 ORDER BY addDate desc";
        }else if (type == 3) {
            Calendar cTime = Calendar.getInstance();
            cTime.set(Calendar.DATE, 1);
            cTime.add(Calendar.MONTH, -(24));
            String cD1 = String.valueOf(cTime.get(Calendar.YEAR)) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", cTime.get(Calendar.DATE))+" 00:00:00";
            myCalQ = "SELECT value,addDate FROM " + glucoseLogTable + " WHERE strftime('%s',addDate) <= strftime('%s','" + cD2 + "') AND strftime('%s',addDate) >= strftime('%s','" + cD1 + "') AND strftime('%s',addDate) >= strftime('%s','" + getFirstGlucoseDate() + "') AND identifier='" + identifier + "' AND deleted=0 ORDER BY addDate desc";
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

    /**
     * Computes three things from the user's daily rows that have any meal calories: the current
     * run of consecutive logged days, the longest past run, and which days of this week were
     * logged. Dates are compared as yyyy-MM-dd text from getDateDaysAgo, previousDay and nextDay,
     * so the stored date column must use the same format. With no logged day it returns a count of
     * 0, a zero-count streak with empty dates, and seven unmarked days.
     */
    public StreakResult getStreakResult() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        int threeStreakCount = 0;
        String lastDate = getDateDaysAgo(0);
        List<String> dateList = new ArrayList<>();
        List<String> dateLoggedList = new ArrayList<>();

        List<Streak> currentStreakList = new ArrayList<>();
        List<StreakWeek> streakWeekList = getStreakWeeks();
        Streak topStreak = new Streak(0,"","");

        // A day counts as logged when any meal column is above zero. Rows dated after today are
        // left out, and the list comes back newest first.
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
                // When today has no log, counting starts from yesterday. Dates 1, 2 and 4 days ago
                // give 2.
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
                // Walks the descending list, removing each date that equals the expected day and
                // moving the expectation back one day. Today, 1, 2, 5 and 6 days ago give one run
                // of 3 from today back to 2 days ago and one run of 2 from 5 back to 6 days ago.
                String nextStartDate = dateList.get(0);
                int streakCount = 0;
                String streakStartDate="";
                while (dateList.size() > 0) {
                    if (dateList.get(0).equals(nextStartDate)) {
                        streakCount++;
                        dateList.remove(0);
                        if (streakCount == 1) {
                            streakStartDate = nextStartDate;
                        }
                        nextStartDate = previousDay(nextStartDate);
                    }else {
                        // A run of a single day is not recorded. The start is the run's newest
                        // date, and nextDay(nextStartDate) is its oldest, because nextStartDate
                        // has already moved one day past it.
                        if (streakCount > 1) {
                            currentStreakList.add(new Streak(streakCount,streakStartDate,nextDay(nextStartDate)));
                        }
                        streakCount = 0;
                        // The head is not removed here, so the next pass of the loop starts a new
                        // run with it.
                        nextStartDate = dateList.get(0);
                    }
                }
                if (streakCount > 1) {
                    currentStreakList.add(new Streak(streakCount,streakStartDate,nextDay(nextStartDate)));
                }
            }

            if (!currentStreakList.isEmpty()) {
                // Sorted by count, largest first. Collections.sort is stable, so among equal
                // counts the newer run stays first.
                Collections.sort(currentStreakList, new Comparator<Streak>() {
                    @Override
                    public int compare(Streak streak, Streak streak1) {
                        return Integer.valueOf(streak1.getCount()).compareTo(streak.getCount());
                    }
                });
                topStreak = currentStreakList.get(0);
            }else {
                // Logged days exist but none are consecutive, so the top streak is one day with no
                // dates.
                topStreak = new Streak(1,"","");
            }

            Calendar weekStart = Calendar.getInstance();
            Calendar weekEnd = Calendar.getInstance();
            // weekStart and weekEnd move to days 1 and 7 of the calendar's current week, Sunday
            // and Saturday, and bound the second query.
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
                // Day i of the week maps to index i-1 of getStreakWeeks, whose Sun to Sat order
                // matches Calendar's values 1 to 7.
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

    /**
     * Upserts the user's goal row. An existing row is updated through database.update with deleted
     * cleared and updated set from synced. Otherwise a row with the goal fields and the identifier
     * is inserted, leaving its flags to table defaults.
     */
    public void saveGoal(Goal myGoal) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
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
            // Runs after both branches and overwrites dayProtein, dayCarb and dayFat with values
            // derived from dayCalorie and the stored percentages.
            updateDayMacros();
            goalCursor.close();
        }catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Inserts a personal food whose foodId and addDate are both the current time in dashed form.
     * That value becomes the key that getMyFood, updateMyFood and removeFood use.
     */
    public void insertFood(MyFood food) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        Calendar cTime = Calendar.getInstance();
        cTime.setTime(Calendar.getInstance().getTime());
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

    /**
     * Lists protein, carb and fat from the user's daily rows, newest first and capped at today.
     * period 1 covers the last 90 days. period 2 starts 60 weeks before the start of this week,
     * and period 3 starts 24 months before the first of this month. Each is also bounded below by
     * getFirstDailyDate.
     */
    public List<CBFReport> getCbfReports(int period) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        String user = preferenceStore.getIdentifier();

        String now = "";
        Calendar calendar = Calendar.getInstance();

        now = calendar.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",calendar.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US,"%02d",calendar.get(Calendar.DAY_OF_MONTH));

        String query = "";
        String[] args = null;
        if (period == 1) {
            Calendar cc = Calendar.getInstance();
            cc.add(Calendar.DAY_OF_MONTH, -90);
            String thatDay = cc.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",(cc.get(Calendar.MONTH) + 1)) + "-" + String.format(Locale.US,"%02d",cc.get(Calendar.DAY_OF_MONTH));
            //Not earlier than the first logged day
            String firstString = getFirstDailyDate();
            query = "SELECT * FROM " + dailyLogTable + " WHERE " +
                            "identifier=?" +
                            " AND strftime('%s',date) <= strftime('%s','" + now + "')" +
                            " AND strftime('%s',date) >= strftime('%s','" + thatDay + "')" +
                            " AND strftime('%s',date) >= strftime('%s','" + firstString + "')" +
                            " ORDER BY date desc";
            args = new String[]{String.valueOf(user)};
        } else if (period == 2) {
            Calendar cc = Calendar.getInstance();
            cc.set(Calendar.DAY_OF_WEEK, 1);
            cc.add(Calendar.DAY_OF_MONTH, -60 * 7);
            String thatDay = cc.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",(cc.get(Calendar.MONTH) + 1)) + "-" + String.format(Locale.US,"%02d",cc.get(Calendar.DAY_OF_MONTH));
            String firstString = getFirstDailyDate();
            query = "SELECT * FROM " + dailyLogTable + " WHERE" +
                            " strftime('%s',date) <= strftime('%s','" + now + "')" +
                            " AND strftime('%s',date) >= strftime('%s','" + thatDay + "')" +
                            " AND strftime('%s',date) >= strftime('%s','" + firstString + "')" +
                            " AND identifier=?" +
                            " ORDER BY date desc";
            args = new String[]{String.valueOf(user)};
        } else if (period == 3) {
            Calendar cc = Calendar.getInstance();
            cc.set(Calendar.DAY_OF_MONTH, 1);
            cc.add(Calendar.MONTH, -6 * 4);
            String thatDay = cc.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",(cc.get(Calendar.MONTH) + 1)) + "-" + String.format(Locale.US,"%02d",cc.get(Calendar.DAY_OF_MONTH));
            String firstString = getFirstDailyDate();
            query = "SELECT * FROM " + dailyLogTable + " WHERE" +
                            " strftime('%s',date) <= strftime('%s','" + now + "')" +
                            " AND strftime('%s',date) >= strftime('%s','" + thatDay + "')" +
                            " AND strftime('%s',date) >= strftime('%s','" + firstString + "')" +
                            " AND identifier=?" +
                            " ORDER BY date desc";
            args = new String[]{String.valueOf(user)};
        }

        Logger.tag("query123").log(query);

        List<CBFReport> result = new ArrayList<>();
        try {
            Cursor cursor = database.rawQuery(query, args);
            int count = 0;
            while (cursor.moveToNext()) {
                count = count + 1;
                String nameString = cursor.getString(0);

                // Carb, protein and fat come from columns 10, 9 and 11 of SELECT * by position.
                // count numbers the rows from 1 in query order.
                float carb = (float)cursor.getDouble(10);
                float protein = (float)cursor.getDouble(9);
                float fat = (float)cursor.getDouble(11);

                CBFReport temp = new CBFReport(count, carb, protein, fat, "", nameString, "", "");
                result.add(temp);
            }
            cursor.close();
        }
        catch(Exception error) {
            logError(error);
        }
        return result;
    }

    /**
     * Builds the user's weight bars, newest first. period 1 is the 90 newest entries with display
     * labels. period 2 starts 60 weeks before the start of this week, and period 3 starts 24
     * months before the first of this month; both are bounded by getFirstWeightDate and keep raw
     * dates. bmi 2 converts each weight using the profile height.
     */
    public List<ChartBar> getWeightChartBars(int bmi, int period) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        String user = preferenceStore.getIdentifier();

        List<ChartBar> result = new ArrayList<>();
        String query = "";
        String[] args = null;
        if (period == 1) {
            //latest 90 entries
            query = "SELECT weight,date FROM " + weightLogTable + " WHERE identifier=? AND deleted=0 ORDER BY date desc LIMIT 90";
            args = new String[]{String.valueOf(user)};
        } else if (period == 2) {
            //from 60 weeks before the start of this week
            Calendar cc = Calendar.getInstance();
            cc.set(Calendar.DAY_OF_WEEK, 1);
            cc.add(Calendar.DAY_OF_MONTH, -60 * 7);
            String thatDay = cc.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",(cc.get(Calendar.MONTH) + 1)) + "-" + String.format(Locale.US,"%02d",cc.get(Calendar.DAY_OF_MONTH));
            String firstWeightString = getFirstWeightDate();
            query = "SELECT weight,date FROM " + weightLogTable +
                            " WHERE strftime('%s',date) >= strftime('%s','" + thatDay + "')" +
                            " AND strftime('%s',date) >= strftime('%s','" + firstWeightString + "')" +
                            " AND deleted=0 AND identifier=? ORDER BY date desc";
            args = new String[]{String.valueOf(user)};
        } else if (period == 3) {
            //from 24 months before the start of this month
            Calendar cc = Calendar.getInstance();
            cc.set(Calendar.DAY_OF_MONTH, 1);
            cc.add(Calendar.MONTH, -6 * 4);
            String thatDay = cc.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",(cc.get(Calendar.MONTH) + 1)) + "-" + String.format(Locale.US,"%02d",cc.get(Calendar.DAY_OF_MONTH));
            String firstWeightString = getFirstWeightDate();
            query = "SELECT weight,date FROM " + weightLogTable +
                            " WHERE strftime('%s',date) >= strftime('%s','" + thatDay + "')" +
                            " AND strftime('%s',date) >= strftime('%s','" + firstWeightString + "')" +
                            " AND deleted=0 AND identifier=? ORDER BY date desc";
            args = new String[]{String.valueOf(user)};
        }

        Logger.tag("query123").log(query);

        try {
            Cursor cursor = database.rawQuery(query, args);
            while (cursor.moveToNext()) {
                float amount = cursor.getFloat(0);
                if (bmi == 2) {
                    //BMI
                    float bmiH = PreferenceStore.getInstance().getUserHeight() / 100f;
                    amount = amount / (bmiH * bmiH);
                }
                // Rounded to one decimal as text and parsed back. The int height is that value
                // times ten, so 72.46 gives 72.5 and 725.
                amount = parseFloatSafe(String.format(Locale.US, "%.1f", amount));
                int height = (int)(amount * 10);
                String day;
                if (period == 1) {
                    day = formatDisplayDate(cursor.getString(1));
                } else {
                    day = cursor.getString(1);
                }
                result.add(new ChartBar(amount, height, day, 0));
            }
            cursor.close();
        }
        catch(Exception error) {
            logError(error);
        }
        return result;
    }

    /**
     * Upserts the user's water goal. An existing row gets new unit, goal, container and volume
     * values, with updated following synced. Otherwise all four are inserted with the identifier.
     * getGoalWater reads the columns back by position in this order.
     */
    public void saveGoalWater(GoalWater goalWater) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        String user = preferenceStore.getIdentifier();

        String query = "SELECT synced FROM " + goalWaterTable + " WHERE identifier=?";
        try {
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(user)});
            if (cursor.getCount() > 0) {
                //update
                cursor.moveToFirst();
                int synced = cursor.getInt(0);
                query = "UPDATE " + goalWaterTable + " SET unit = " + goalWater.getUnit() + " ,goal = " + goalWater.getGoal() + " ,container = " + goalWater.getContainer() + " ,volume = " + goalWater.getVolume();
                if (synced != 0) {
                    query = query + " ,updated=1";
                } else {
                    query = query + " ,updated=0";
                }
                query = query + " WHERE identifier = ?";
                try {
                    Cursor updateCursor = database.rawQuery(query, new String[]{String.valueOf(user)});
                    updateCursor.moveToFirst();
                    updateCursor.close();
                }
                catch(Exception error) {
                    logError(error);
                }
            } else {
                //insert
                ContentValues values = new ContentValues();
                values.put("unit", goalWater.getUnit());
                values.put("goal", goalWater.getGoal());
                values.put("container", goalWater.getContainer());
                values.put("volume", goalWater.getVolume());
                values.put("identifier", user);
                try {
                    database.insertOrThrow(goalWaterTable, null, values);
                } catch (Exception error) {
                    logError(error);
                }
            }
            cursor.close();
        }
        catch(Exception error) {
            logError(error);
        }
    }

    /**
     * Inserts a personal meal whose mealId and addDate are both the current time in dashed form,
     * which becomes the key for getMeal, updateMeal and removeMeal.
     */
    public void insertMeal(MyMeal meal) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        String user = preferenceStore.getIdentifier();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Calendar.getInstance().getTime());
        String now = calendar.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",(calendar.get(Calendar.MONTH) + 1)) + "-" + String.format(Locale.US,"%02d",calendar.get(Calendar.DAY_OF_MONTH)) +
                        "-" + String.format(Locale.US,"%02d",calendar.get(Calendar.HOUR_OF_DAY)) +
                        "-" + String.format(Locale.US,"%02d",calendar.get(Calendar.MINUTE)) +
                        "-" + String.format(Locale.US,"%02d",calendar.get(Calendar.SECOND));

        ContentValues values = new ContentValues();
        values.put("mealId", now);
        values.put("name", meal.getName());
        values.put("image", meal.getImage());
        values.put("calorie", meal.getCalorie());
        values.put("content", meal.getContent());
        values.put("addDate", now);
        values.put("identifier", user);

        try {
            database.insertOrThrow(myMealsTable, null, values);
        } catch (Exception error) {
            logError(error);
        }
    }

    /**
     * Returns one value per daily row for the user, newest first, over the same three windows as
     * getCbfReports. type selects the column by position, and type 50 returns a scaled value.
     * Several types share a column: 1 and 2 read column 10, 3 and 4 column 9, 5 and 6 column 11.
     * Unknown types give 0.
     */
    public List<OtherReport> getOtherReports(int period, int type) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        String user = preferenceStore.getIdentifier();

        String now = "";
        Calendar calendar = Calendar.getInstance();

        now = calendar.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",calendar.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US,"%02d",calendar.get(Calendar.DAY_OF_MONTH));

        String query = "";
        String[] args = null;
        if (period == 1) {
            Calendar cc = Calendar.getInstance();
            cc.add(Calendar.DAY_OF_MONTH, -90);
            String thatDay = cc.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",(cc.get(Calendar.MONTH) + 1)) + "-" + String.format(Locale.US,"%02d",cc.get(Calendar.DAY_OF_MONTH));
            //Not earlier than the first logged day
            String firstString = getFirstDailyDate();
            query = "SELECT * FROM " + dailyLogTable + " WHERE " +
                            "identifier=?" +
                            " AND strftime('%s',date) <= strftime('%s','" + now + "')" +
                            " AND strftime('%s',date) >= strftime('%s','" + thatDay + "')" +
                            " AND strftime('%s',date) >= strftime('%s','" + firstString + "')" +
                            " ORDER BY date desc";
            args = new String[]{String.valueOf(user)};
        } else if (period == 2) {
            Calendar cc = Calendar.getInstance();
            cc.set(Calendar.DAY_OF_WEEK, 1);
            cc.add(Calendar.DAY_OF_MONTH, -60 * 7);
            String thatDay = cc.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",(cc.get(Calendar.MONTH) + 1)) + "-" + String.format(Locale.US,"%02d",cc.get(Calendar.DAY_OF_MONTH));
            String firstString = getFirstDailyDate();
            query = "SELECT * FROM " + dailyLogTable + " WHERE" +
                            " strftime('%s',date) <= strftime('%s','" + now + "')" +
                            " AND strftime('%s',date) >= strftime('%s','" + thatDay + "')" +
                            " AND strftime('%s',date) >= strftime('%s','" + firstString + "')" +
                            " AND identifier=?" +
                            " ORDER BY date desc";
            args = new String[]{String.valueOf(user)};
        } else if (period == 3) {
            Calendar cc = Calendar.getInstance();
            cc.set(Calendar.DAY_OF_MONTH, 1);
            cc.add(Calendar.MONTH, -6 * 4);
            String thatDay = cc.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",(cc.get(Calendar.MONTH) + 1)) + "-" + String.format(Locale.US,"%02d",cc.get(Calendar.DAY_OF_MONTH));
            String firstString = getFirstDailyDate();
            query = "SELECT * FROM " + dailyLogTable + " WHERE" +
                            " strftime('%s',date) <= strftime('%s','" + now + "')" +
                            " AND strftime('%s',date) >= strftime('%s','" + thatDay + "')" +
                            " AND strftime('%s',date) >= strftime('%s','" + firstString + "')" +
                            " AND identifier=?" +
                            " ORDER BY date desc";
            args = new String[]{String.valueOf(user)};
        }

        Logger.tag("query123").log(query);

        List<OtherReport> result = new ArrayList<>();
        try {
            Cursor cursor = database.rawQuery(query, args);
            int count = 0;
            while (cursor.moveToNext()) {
                double amount;
                count = count + 1;
                String nameString = cursor.getString(0);
                // Column positions refer to SELECT * on the daily table. Type 13 reads column 19
                // and type 14 reads column 18, the reverse of their numeric order.
                if (type == 0) {
                    amount = cursor.getDouble(7);
                } else if (type == 50) {
                    amount = AppConstants.scale*cursor.getDouble(5);
                } else if (type == 51) {
                    amount = cursor.getDouble(6);
                } else if (type == 52) {
                    amount = cursor.getDouble(8);
                } else if (type == 1 | type == 2) {
                    amount = cursor.getDouble(10);
                } else if (type == 3 | type == 4) {
                    amount = cursor.getDouble(9);
                } else if (type == 5 | type == 6) {
                    amount = cursor.getDouble(11);
                } else if (type == 7) {
                    amount = cursor.getDouble(12);
                } else if (type == 8) {
                    amount = cursor.getDouble(13);
                } else if (type == 9) {
                    amount = cursor.getDouble(14);
                } else if (type == 10) {
                    amount = cursor.getDouble(15);
                } else if (type == 11) {
                    amount = cursor.getDouble(16);
                } else if (type == 12) {
                    amount = cursor.getDouble(17);
                } else if (type == 13) {
                    amount = cursor.getDouble(19);
                } else if (type == 14) {
                    amount = cursor.getDouble(18);
                } else if (type == 15) {
                    amount = cursor.getDouble(20);
                } else if (type == 16) {
                    amount = cursor.getDouble(21);
                } else if (type == 17) {
                    amount = cursor.getDouble(22);
                } else {
                    amount = 0;
                }
                OtherReport temp = new OtherReport(count, (float)amount, "", nameString);
                result.add(temp);
            }
            cursor.close();
        }
        catch(Exception error) {
            logError(error);
        }
        return result;
    }

    /**
     * Returns a newest-first page of the user's undeleted weights, 20 per page. Page 2 gives LIMIT
     * 40,20. Each item holds the id that deleteWeight takes.
     */
    public List<SizeItem> getWeightItems(int page) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        String user = preferenceStore.getIdentifier();

        String query = "SELECT id,weight,date FROM " + weightLogTable + " WHERE identifier=? AND deleted=0 ORDER BY date desc";
        int min = page * 20;
        int len = 20;
        query = query + " LIMIT " + min + "," + len;
        Logger.tag("query123").log(query);

        List<SizeItem> result = new ArrayList<>();
        try {
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(user)});
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                float weight = cursor.getFloat(1);
                String data = cursor.getString(2);
                SizeItem temp = new SizeItem(id, weight, data);
                result.add(temp);
            }
            cursor.close();
        }
        catch(Exception error) {
            logError(error);
        }
        return result;
    }

    /**
     * Lists the user's undeleted blood pressure readings, newest first, over the same three
     * windows as the other reports, each bounded by getFirstPressureDate. With pressure unit 1 the
     * values are truncated to whole mmHg. Otherwise they are divided by 7.501, so 120 over 80
     * becomes about 16.0 over 10.7, unrounded.
     */
    public List<BPReport> getBloodPressureReports(int period) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        String user = preferenceStore.getIdentifier();

        String now = "";
        Calendar calendar = Calendar.getInstance();

        now = calendar.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",(calendar.get(Calendar.MONTH) + 1)) + "-" + String.format(Locale.US,"%02d",calendar.get(Calendar.DAY_OF_MONTH)) + " 23:59:59";

        String query = "";
        String[] args = null;
        if (period == 1) {
            Calendar cc = Calendar.getInstance();
            cc.add(Calendar.DAY_OF_MONTH, -90);
            String thatDay = cc.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",(cc.get(Calendar.MONTH) + 1)) + "-" + String.format(Locale.US,"%02d",cc.get(Calendar.DAY_OF_MONTH)) + " 00:00:00";
            //Not earlier than the first logged reading
            String firstString = getFirstPressureDate();
            query = "SELECT systolic,diastolic,addDate FROM " + logPressureTable + " WHERE identifier=? AND strftime('%s',addDate) <= strftime('%s','" + now + "')" + " AND strftime('%s',addDate) >= strftime('%s','" + thatDay + "')" + " AND strftime('%s',addDate) >= strftime('%s','" + firstString + "')" + " AND deleted=0 ORDER BY addDate desc";
            args = new String[]{String.valueOf(user)};
        } else if (period == 2) {
            Calendar cc = Calendar.getInstance();
            cc.set(Calendar.DAY_OF_WEEK, 1);
            cc.add(Calendar.DAY_OF_MONTH, -60 * 7);
            String thatDay = cc.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",(cc.get(Calendar.MONTH) + 1)) + "-" + String.format(Locale.US,"%02d",cc.get(Calendar.DAY_OF_MONTH)) + " 00:00:00";
            String firstString = getFirstPressureDate();
            query = "SELECT systolic,diastolic,addDate FROM " + logPressureTable + " WHERE strftime('%s',addDate) <= strftime('%s','" + now + "')" + " AND strftime('%s',addDate) >= strftime('%s','" + thatDay + "')" + " AND strftime('%s',addDate) >= strftime('%s','" + firstString + "')" + " AND identifier=?" + " AND deleted=0 ORDER BY addDate desc";
            args = new String[]{String.valueOf(user)};
        } else if (period == 3) {
            Calendar cc = Calendar.getInstance();
            cc.set(Calendar.DAY_OF_MONTH, 1);
            cc.add(Calendar.MONTH, -6 * 4);
            String thatDay = cc.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",(cc.get(Calendar.MONTH) + 1)) + "-" + String.format(Locale.US,"%02d",cc.get(Calendar.DAY_OF_MONTH)) + " 00:00:00";
            String firstString = getFirstPressureDate();
            query = "SELECT systolic,diastolic,addDate FROM " + logPressureTable + " WHERE strftime('%s',addDate) <= strftime('%s','" + now + "')" + " AND strftime('%s',addDate) >= strftime('%s','" + thatDay + "')" + " AND strftime('%s',addDate) >= strftime('%s','" + firstString + "')" + " AND identifier=?" + " AND deleted=0 ORDER BY addDate desc";
            args = new String[]{String.valueOf(user)};
        }

        Logger.tag("query123").log(query);

        List<BPReport> result = new ArrayList<>();
        try {
            Cursor cursor = database.rawQuery(query, args);
            int count = 0;
            while (cursor.moveToNext()) {
                count = count + 1;
                float systolic = cursor.getFloat(0);
                float diastolic = cursor.getFloat(1);
                String nameString = cursor.getString(2);
                // The pressure unit is read again for every row, so a change during the loop would
                // switch units part way through.
                if (PreferenceStore.getInstance().getPressureUnit() == 1) {
                    //mmHg, shown as whole numbers
                    systolic = (int) systolic;
                    diastolic = (int) diastolic;
                } else {
                    //Convert mmHg to kPa
                    systolic = systolic / 7.501f;
                    diastolic = diastolic / 7.501f;
                }
                BPReport temp = new BPReport(count, systolic, diastolic, "", nameString);
                result.add(temp);
            }
            cursor.close();
        }
        catch(Exception error) {
            logError(error);
        }
        return result;
    }

    /**
     * Returns the seven weekday slots in Sun to Sat order, all unmarked. getStreakResult marks
     * them by Calendar day number minus one.
     */
    public List<StreakWeek> getStreakWeeks() {
        List<StreakWeek> result = new ArrayList<>();
        result.add(new StreakWeek("Sun", false));
        result.add(new StreakWeek("Mon", false));
        result.add(new StreakWeek("Tue", false));
        result.add(new StreakWeek("Wed", false));
        result.add(new StreakWeek("Thu", false));
        result.add(new StreakWeek("Fri", false));
        result.add(new StreakWeek("Sat", false));
        return result;
    }

    /**
     * Inserts a personal recipe whose recipeId and addDate are both the current time in dashed
     * form, which becomes the key for getMyRecipe, updateRecipe and removeRecipe.
     */
    public void insertRecipe(MyRecipe recipe) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Calendar.getInstance().getTime());
        String now = calendar.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",(calendar.get(Calendar.MONTH) + 1)) + "-" + String.format(Locale.US,"%02d",calendar.get(Calendar.DAY_OF_MONTH)) +
                        "-" + String.format(Locale.US,"%02d",calendar.get(Calendar.HOUR_OF_DAY)) +
                        "-" + String.format(Locale.US,"%02d",calendar.get(Calendar.MINUTE)) +
                        "-" + String.format(Locale.US,"%02d",calendar.get(Calendar.SECOND));

        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        String user = preferenceStore.getIdentifier();

        ContentValues values = new ContentValues();

        values.put("recipeId", now);
        values.put("name", recipe.getName());
        values.put("serving", recipe.getServing());
        values.put("image", recipe.getImage());
        values.put("calorie", recipe.getCalorie());
        values.put("content", recipe.getContent());
        values.put("instruction", recipe.getInstruction());
        values.put("addDate", now);
        values.put("identifier", user);

        try {
            database.insertOrThrow(myRecipesTable, null, values);
        } catch (Exception error) {
            logError(error);
        }
    }

    /**
     * Reads the user's daily row for the active day, or null when none exists. Every column is
     * read by position from SELECT *, so the table's column order must match the LogDaily
     * constructor. Column 0 is the date, columns 1 to 5 are scaled, and the rest pass through
     * unchanged.
     */
    public LogDaily getTodayLog() {
        String userName = PreferenceStore.getInstance().getIdentifier();
        String dateStr = PreferenceStore.getInstance().getActiveDay();
        String query = "SELECT * FROM " + dailyLogTable + " WHERE identifier=? AND date" + " =?";
        LogDaily result = null;
        try {
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(userName), String.valueOf(dateStr)});
            if (cursor.getCount() > 0) {
                //exists
                cursor.moveToFirst();
                String date = cursor.getString(0);
                int exercise = cursor.getInt(6);
                float burnFactor = cursor.getFloat(7);
                int extras = cursor.getInt(8);

                double c1 = cursor.getDouble(9);
                double c2 = cursor.getDouble(10);
                double c3 = cursor.getDouble(11);
                double c4 = cursor.getDouble(12);
                double c5 = cursor.getDouble(13);
                double p1 = cursor.getDouble(14);
                double p2 = cursor.getDouble(15);
                double p3 = cursor.getDouble(16);
                double p4 = cursor.getDouble(17);
                double p5 = cursor.getDouble(18);
                double f1 = cursor.getDouble(19);
                double f2 = cursor.getDouble(20);
                double f3 = cursor.getDouble(21);
                double f4 = cursor.getDouble(22);

                // Columns 1 to 5 are scaled by AppConstants.scale. All five are read as double like
                // the other calorie columns, so no fraction is dropped before scaling.
                result = new LogDaily(date, AppConstants.scale * cursor.getDouble(1), AppConstants.scale * cursor.getDouble(2),
                                AppConstants.scale * cursor.getDouble(3), AppConstants.scale * cursor.getDouble(4),
                                AppConstants.scale * cursor.getDouble(5), exercise, burnFactor, extras,
                                c1, c2, c3, c4, c5, p1, p2, p3, p4, p5, f1, f2, f3, f4);
            }
            cursor.close();
        }
        catch(Exception error) {
            logError(error);
        }
        return result;
    }

    /**
     * Formats a value with at most one decimal and drops a trailing .0. 12.04 becomes "12", 12.06
     * becomes "12.1" and 15.998 becomes "16".
     */
    public String formatOneDecimal(float value) {
        float rounded = parseFloatSafe(String.format(Locale.US, "%.1f", value));
        return (rounded == (int)rounded) ? "" + (int)rounded : "" + rounded;
    }

    /**
     * Returns the version stored in the file. It checks sqlite_master first, so a file without a
     * db_version table gives 0 instead of an error. Any failure also gives 0.
     */
    public int getDbVersion() {
        try {
            Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='" + dbVersionTable + "'", null);
            int versionId = 0;
            int count = cursor.getCount();
            cursor.close();

            if (count > 0) {
                try {
                    // Takes the smallest versionId when the table holds several rows, and 0 when
                    // the table is empty.
                    Cursor versionCursor = database.rawQuery("SELECT versionId FROM " + dbVersionTable + " order by versionId asc LIMIT 1", null);
                    int versionCount = versionCursor.getCount();
                    versionCursor.moveToFirst();
                    versionId = versionCount > 0 ? versionCursor.getInt(0) : 0;
                    versionCursor.close();
                } catch (Exception e) {
                    logError(e);
                }
            }

            return versionId;
        } catch (Exception e) {
            logError(e);
            return 0;
        }
    }

    /**
     * Formats a value with at most two decimals and drops a trailing .00. 5.55 stays "5.55" and
     * 6.001 becomes "6".
     */
    public String formatTwoDecimals(float value) {
        float rounded = parseFloatSafe(String.format(Locale.US, "%.2f", value));
        return (rounded == (int)rounded) ? "" + (int)rounded : "" + rounded;
    }

    /**
     * Upserts the user's macro percentages. An existing row gets new carb, protein and fat values,
     * with updated following synced. Otherwise all three are inserted with the identifier.
     * getMacros and both gram calculators read these values.
     */
    public void saveMacros(Macros macros) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String[] identifierArgs = new String[]{String.valueOf(identifier)};

        try {
            Cursor cursor = database.rawQuery("SELECT synced FROM " + macrosTable + " WHERE identifier=?", identifierArgs);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int synced = cursor.getInt(0);
                String query = "UPDATE " + macrosTable + " SET carb = " + macros.getCarb() + " ,protein = " + macros.getProtein() + " ,fat = " + macros.getFat();
                query += synced != 0 ? " ,updated=1" : " ,updated=0";
                query += " WHERE identifier = ?";

                try {
                    Cursor updateCursor = database.rawQuery(query, identifierArgs);
                    updateCursor.moveToFirst();
                    updateCursor.close();
                } catch (Exception e) {
                    logError(e);
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("identifier", identifier);
                values.put("carb", macros.getCarb());
                values.put("protein", macros.getProtein());
                values.put("fat", macros.getFat());

                try {
                    database.insertOrThrow(macrosTable, null, values);
                } catch (Exception e) {
                    logError(e);
                }
            }

            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Inserts a food log entry that has only calorie and the three macros, with the text from
     * getFoodId stored in detail instead of foodId. updateLogFood2 edits such entries and
     * getLogFoodReports lists the type 4 ones. The daily totals are rebuilt afterwards.
     */
    public void insertLogFood(LogFood logFood) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        Calendar calendar = Calendar.getInstance();

        String logDate = calendar.get(Calendar.YEAR) + "-" +
                String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1) + "-" +
                String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH)) + "-" +
                String.format(Locale.US, "%02d", calendar.get(Calendar.HOUR_OF_DAY)) + "-" +
                String.format(Locale.US, "%02d", calendar.get(Calendar.MINUTE)) + "-" +
                String.format(Locale.US, "%02d", calendar.get(Calendar.SECOND));

        ContentValues values = new ContentValues();
        values.put("mealId", logFood.getMealId());
        values.put("type", logFood.getType());
        values.put("calorie", logFood.getCalorie());
        values.put("protein", logFood.getProtein());
        values.put("carb", logFood.getCarb());
        values.put("fat", logFood.getFat());
        values.put("detail", logFood.getFoodId());
        values.put("logDate", logDate);
        values.put("addDate", PreferenceStore.peekInstance().getActiveDay());
        values.put("identifier", identifier);

        try {
            database.insertOrThrow(foodLogTable, null, values);
        } catch (Exception e) {
            logError(e);
        }

        saveDailyLog();
    }

    /**
     * Lists the active day's undeleted exercise logs for the current identifier. Rows with
     * personal=2 take their name from the airplay table by airId. All other rows take it from the
     * same identifier's recent-exercise row (another user's row with the same exerciseId would
     * list the log twice). Each row therefore matches exactly one join. Logs whose exercise is
     * missing from the joined table are dropped by the inner join.
     */
    public List<LogExerciseReport> getLogExerciseReports() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String addDate = PreferenceStore.peekInstance().getActiveDay();
        List<LogExerciseReport> reports = new ArrayList<>();
        String[] queryArgs = new String[]{String.valueOf(addDate), String.valueOf(identifier)};

        String query = "SELECT " + logExerciseTable + ".personal," + logExerciseTable + ".exerciseId," + recentExerciseTable + ".name," + logExerciseTable + ".minute," + logExerciseTable + ".calorie," + logExerciseTable + ".logDate," + logExerciseTable + ".exclude FROM " +
                logExerciseTable + " inner join " + recentExerciseTable + " on " + recentExerciseTable + ".exerciseId=" + logExerciseTable + ".exerciseId AND " + recentExerciseTable + ".identifier=" + logExerciseTable + ".identifier WHERE " + logExerciseTable + ".addDate=? AND " + logExerciseTable + ".deleted=0 AND " + logExerciseTable + ".personal != 2 AND " + logExerciseTable + ".identifier=?";

        try {
            Cursor cursor = database.rawQuery(query, queryArgs);

            while (cursor.moveToNext()) {
                LogExerciseReport report = new LogExerciseReport(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getInt(3),
                        cursor.getDouble(4),
                        cursor.getString(5),
                        cursor.getInt(6)
                );
                reports.add(report);
            }

            // Runs after the first query, so personal=2 entries come after the others in the list.
            // Both queries bind addDate and then identifier from queryArgs.
            String airQuery = "SELECT " + logExerciseTable + ".personal," + logExerciseTable + ".exerciseId," + airPlayTable + ".name," + logExerciseTable + ".minute," + logExerciseTable + ".calorie," + logExerciseTable + ".logDate," + logExerciseTable + ".exclude FROM " +
                    logExerciseTable + " inner join " + airPlayTable + " on " + airPlayTable + ".airId=" + logExerciseTable + ".exerciseId  WHERE " + logExerciseTable + ".addDate=? AND " + logExerciseTable + ".deleted=0 AND " + logExerciseTable + ".personal=2 AND " + logExerciseTable + ".identifier=?";

            try {
                Cursor airCursor = database.rawQuery(airQuery, queryArgs);

                while (airCursor.moveToNext()) {
                    LogExerciseReport report = new LogExerciseReport(
                            airCursor.getInt(0),
                            airCursor.getString(1),
                            airCursor.getString(2),
                            airCursor.getInt(3),
                            airCursor.getDouble(4),
                            airCursor.getString(5),
                            airCursor.getInt(6)
                    );
                    reports.add(report);
                }

                airCursor.close();
            } catch (Exception e) {
                logError(e);
            }

            cursor.close();
        } catch (Exception e) {
            logError(e);
        }

        return reports;
    }

    /**
     * Rounds to two decimals through text and parses back. 1.256 becomes 1.26 and 3.0 stays 3.0.
     */
    public float roundTwoDecimals(double value) {
        return parseFloatSafe(String.format(Locale.US, "%.2f", value));
    }

    /**
     * Lists the active day's undeleted food log entries for one meal and the user, in four groups
     * appended in order: foods, meals, recipes and type 4 entries. Foods take names and unit
     * labels from the recent food table, meals and recipes from their recent tables, and type 4
     * rows from the log row alone. Each later query sits inside the previous one's try, so a
     * failure skips the groups after it.
     */
    public List<LogFoodReport> getLogFoodReports(int mealId) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String addDate = PreferenceStore.peekInstance().getActiveDay();
        List<LogFoodReport> reports = new ArrayList<>();
        String[] queryArgs = new String[]{String.valueOf(addDate), String.valueOf(identifier)};

        String query = "SELECT " + foodLogTable + ".foodId," + recentFoodTable + ".name," + recentFoodTable + ".brand," + recentFoodTable + ".verify," + foodLogTable + ".quantity," + foodLogTable + ".unitId," + recentFoodTable + ".units,"
                + foodLogTable + ".calorie," + foodLogTable + ".protein," + foodLogTable + ".carb," + foodLogTable + ".fat," + foodLogTable + ".transFat," + foodLogTable + ".satFat," + foodLogTable + ".polyFat," + foodLogTable + ".monoFat," + foodLogTable + ".fiber," + foodLogTable + ".sugar,"
                + foodLogTable + ".sodium," + foodLogTable + ".cholesterol," + foodLogTable + ".potassium," + foodLogTable + ".iron," + foodLogTable + ".calcium," + foodLogTable + ".logDate FROM " +
                foodLogTable + " inner join " + recentFoodTable + " on " + recentFoodTable + ".foodId=" + foodLogTable + ".foodId  WHERE " + foodLogTable + ".addDate=? AND " + foodLogTable + ".mealId=" + mealId + " AND " + foodLogTable + ".type=1 AND " + foodLogTable + ".deleted=0 AND " + foodLogTable + ".identifier=?";

        try {
            Cursor cursor = database.rawQuery(query, queryArgs);

            while (cursor.moveToNext()) {
                String unitName = "";

                String foodId = cursor.getString(0);
                String name = cursor.getString(1);
                String brand = cursor.getString(2);
                int verify = cursor.getInt(3);
                double quantity = cursor.getDouble(4);
                int unitId = cursor.getInt(5);
                double calorie = cursor.getDouble(7);
                double protein = cursor.getDouble(8);
                double carb = cursor.getDouble(9);
                double fat = cursor.getDouble(10);
                double transFat = cursor.getDouble(11);
                double satFat = cursor.getDouble(12);
                double polyFat = cursor.getDouble(13);
                double monoFat = cursor.getDouble(14);
                double fiber = cursor.getDouble(15);
                double sugar = cursor.getDouble(16);
                double sodium = cursor.getDouble(17);
                double cholesterol = cursor.getDouble(18);
                double potassium = cursor.getDouble(19);
                double iron = cursor.getDouble(20);
                double calcium = cursor.getDouble(21);
                String logDate = cursor.getString(22);
                String unitsJson = cursor.getString(6);

                List<FoodUnit> units = parseFoodUnits(unitsJson);

                // Looks up the logged unit id in the food's stored units. An id not found there
                // leaves the unit name empty.
                for (int i = 0; i < units.size(); i++) {
                    FoodUnit unit = units.get(i);
                    if (unitId == unit.getId()) {
                        unitName = unit.getName();
                        break;
                    }
                }

                LogFoodReport report = new LogFoodReport(1, foodId, name, brand, verify, quantity, unitId, unitName, calorie, protein, carb, fat, transFat, satFat, polyFat, monoFat, fiber, sugar, sodium, cholesterol, potassium, iron, calcium, logDate);
                reports.add(report);
            }

            // Meal items
            String mealQuery = "SELECT " + foodLogTable + ".foodId," + recentMealTable + ".name," + foodLogTable + ".quantity," +
                    foodLogTable + ".calorie," + foodLogTable + ".protein," + foodLogTable + ".carb," + foodLogTable + ".fat," + foodLogTable + ".transFat," + foodLogTable + ".satFat," + foodLogTable + ".polyFat," + foodLogTable + ".monoFat," + foodLogTable + ".fiber," + foodLogTable + ".sugar," +
                    foodLogTable + ".sodium," + foodLogTable + ".cholesterol," + foodLogTable + ".potassium," + foodLogTable + ".iron," + foodLogTable + ".calcium," + foodLogTable + ".logDate FROM " +
                    foodLogTable + " inner join " + recentMealTable + " on " + recentMealTable + ".mealId=" + foodLogTable + ".foodId  WHERE " + foodLogTable + ".addDate=? AND " + foodLogTable + ".mealId=" + mealId + " AND " + foodLogTable + ".type=2 AND " + foodLogTable + ".deleted=0 AND " + foodLogTable + ".identifier=?";

            try {
                // Meal entries are reported in servings with unit id 1 and zero verify, and take
                // the name from the recent meal table.
                Cursor mealCursor = database.rawQuery(mealQuery, queryArgs);

                while (mealCursor.moveToNext()) {
                    String foodId = mealCursor.getString(0);
                    String name = mealCursor.getString(1);
                    double quantity = mealCursor.getDouble(2);
                    String unitName = context.getString(com.syrarex.lifestyle.R.string.serving1);
                    double calorie = mealCursor.getDouble(3);
                    double protein = mealCursor.getDouble(4);
                    double carb = mealCursor.getDouble(5);
                    double fat = mealCursor.getDouble(6);
                    double transFat = mealCursor.getDouble(7);
                    double satFat = mealCursor.getDouble(8);
                    double polyFat = mealCursor.getDouble(9);
                    double monoFat = mealCursor.getDouble(10);
                    double fiber = mealCursor.getDouble(11);
                    double sugar = mealCursor.getDouble(12);
                    double sodium = mealCursor.getDouble(13);
                    double cholesterol = mealCursor.getDouble(14);
                    double potassium = mealCursor.getDouble(15);
                    double iron = mealCursor.getDouble(16);
                    double calcium = mealCursor.getDouble(17);
                    String logDate = mealCursor.getString(18);

                    LogFoodReport report = new LogFoodReport(2, foodId, name, "", 0, quantity, 1, unitName, calorie, protein, carb, fat, transFat, satFat, polyFat, monoFat, fiber, sugar, sodium, cholesterol, potassium, iron, calcium, logDate);
                    reports.add(report);
                }

                // Recipe items
                String recipeQuery = "SELECT " + foodLogTable + ".foodId," + recentRecipeTable + ".name," + foodLogTable + ".quantity," +
                        foodLogTable + ".calorie," + foodLogTable + ".protein," + foodLogTable + ".carb," + foodLogTable + ".fat," + foodLogTable + ".transFat," + foodLogTable + ".satFat," + foodLogTable + ".polyFat," + foodLogTable + ".monoFat," + foodLogTable + ".fiber," + foodLogTable + ".sugar," +
                        foodLogTable + ".sodium," + foodLogTable + ".cholesterol," + foodLogTable + ".potassium," + foodLogTable + ".iron," + foodLogTable + ".calcium," + foodLogTable + ".logDate FROM " +
                        foodLogTable + " inner join " + recentRecipeTable + " on " + recentRecipeTable + ".recipeId=" + foodLogTable + ".foodId  WHERE " + foodLogTable + ".addDate=? AND " + foodLogTable + ".mealId=" + mealId + " AND " + foodLogTable + ".type=3 AND " + foodLogTable + ".deleted=0 AND " + foodLogTable + ".identifier=?";

                try {
                    Cursor recipeCursor = database.rawQuery(recipeQuery, queryArgs);

                    while (recipeCursor.moveToNext()) {
                        String foodId = recipeCursor.getString(0);
                        String name = recipeCursor.getString(1);
                        double quantity = recipeCursor.getDouble(2);
                        // Like meal entries, recipe entries are counted in servings, unit id 1.
                        // (Column 3 of this query is the calorie, not a unit.)
                        int unitId = 1;
                        String unitName = context.getString(com.syrarex.lifestyle.R.string.serving1);
                        double calorie = recipeCursor.getDouble(3);
                        double protein = recipeCursor.getDouble(4);
                        double carb = recipeCursor.getDouble(5);
                        double fat = recipeCursor.getDouble(6);
                        double transFat = recipeCursor.getDouble(7);
                        double satFat = recipeCursor.getDouble(8);
                        double polyFat = recipeCursor.getDouble(9);
                        double monoFat = recipeCursor.getDouble(10);
                        double fiber = recipeCursor.getDouble(11);
                        double sugar = recipeCursor.getDouble(12);
                        double sodium = recipeCursor.getDouble(13);
                        double cholesterol = recipeCursor.getDouble(14);
                        double potassium = recipeCursor.getDouble(15);
                        double iron = recipeCursor.getDouble(16);
                        double calcium = recipeCursor.getDouble(17);
                        String logDate = recipeCursor.getString(18);

                        LogFoodReport report = new LogFoodReport(3, foodId, name, "", 0, quantity, unitId, unitName, calorie, protein, carb, fat, transFat, satFat, polyFat, monoFat, fiber, sugar, sodium, cholesterol, potassium, iron, calcium, logDate);
                        reports.add(report);
                    }

                    // Entries of type 4, stored without a joined food record
                    String noteQuery = "SELECT calorie,protein,carb,fat,detail,logDate FROM " +
                            foodLogTable + " WHERE addDate=? AND mealId=" + mealId + " AND type=4 AND deleted=0 AND identifier=?";

                    try {
                        // Type 4 rows need no join. Their detail text takes the foodId position in
                        // the report, and the unused nutrients are set to zero.
                        Cursor noteCursor = database.rawQuery(noteQuery, queryArgs);

                        while (noteCursor.moveToNext()) {
                            String foodId = noteCursor.getString(4);
                            String name = "";
                            double quantity = 0.0;
                            int unitId = 0;
                            String unitName = "";
                            double calorie = noteCursor.getDouble(0);
                            double protein = noteCursor.getDouble(1);
                            double carb = noteCursor.getDouble(2);
                            double fat = noteCursor.getDouble(3);
                            double transFat = 0.0;
                            double satFat = 0.0;
                            double polyFat = 0.0;
                            double monoFat = 0.0;
                            double fiber = 0.0;
                            double sugar = 0.0;
                            double sodium = 0.0;
                            double cholesterol = 0.0;
                            double potassium = 0.0;
                            double iron = 0.0;
                            double calcium = 0.0;
                            String logDate = noteCursor.getString(5);

                            LogFoodReport report = new LogFoodReport(4, foodId, name, "", 0, quantity, unitId, unitName, calorie, protein, carb, fat, transFat, satFat, polyFat, monoFat, fiber, sugar, sodium, cholesterol, potassium, iron, calcium, logDate);
                            reports.add(report);
                        }

                        noteCursor.close();
                    } catch (Exception e) {
                        logError(e);
                    }

                    recipeCursor.close();
                } catch (Exception e) {
                    logError(e);
                }

                mealCursor.close();
            } catch (Exception e) {
                logError(e);
            }

            cursor.close();
        } catch (Exception e) {
            logError(e);
        }

        return reports;
    }

    /**
     * Upserts the user's daily step goal. An existing row gets the new steps value and is
     * undeleted, with updated following synced. Otherwise a row with identifier and steps is
     * inserted, which getStepGoal then returns instead of its 10000 default.
     */
    public void saveSteps(int steps) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String[] identifierArgs = new String[]{String.valueOf(identifier)};

        try {
            Cursor cursor = database.rawQuery("SELECT synced FROM " + stepGoalTable + " WHERE identifier=?", identifierArgs);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int synced = cursor.getInt(0);
                String query = "UPDATE " + stepGoalTable + " SET steps = " + steps;
                query += synced != 0 ? " ,updated=1,deleted=0" : " ,updated=0,deleted=0";
                query += " WHERE identifier = ?";

                try {
                    Cursor updateCursor = database.rawQuery(query, identifierArgs);
                    updateCursor.moveToFirst();
                    updateCursor.close();
                } catch (Exception e) {
                    logError(e);
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("identifier", identifier);
                values.put("steps", steps);

                try {
                    database.insertOrThrow(stepGoalTable, null, values);
                } catch (Exception e) {
                    logError(e);
                }
            }

            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Returns the local date a given number of days before today as yyyy-MM-dd. 0 gives today and
     * 1 yesterday, and month and year boundaries roll over.
     */
    public String getDateDaysAgo(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        String date = calendar.get(Calendar.YEAR) + "-" +
                String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1) + "-" +
                String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
        return date;
    }

    /**
     * Removes one exercise log entry matched by exerciseId, logDate and the user: soft delete when
     * synced, hard delete otherwise. The day's totals are then rebuilt and the recent exercise
     * entry pruned.
     */
    public void deleteLogExercise(LogExerciseReport report) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String[] queryArgs = new String[]{String.valueOf(report.getExerciseId()), String.valueOf(report.getLogDate()), String.valueOf(identifier)};

        try {
            Cursor cursor = database.rawQuery("SELECT synced FROM " + logExerciseTable + " WHERE exerciseId = ?" +
                    "  AND logDate = ? AND identifier=?", queryArgs);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int synced = cursor.getInt(0);

                if (synced != 0) {
                    String query = "UPDATE " + logExerciseTable + " SET deleted=1,updated=0 WHERE exerciseId = ?" +
                            "  AND logDate = ? AND identifier=?";

                    try {
                        Cursor updateCursor = database.rawQuery(query, queryArgs);
                        updateCursor.moveToFirst();
                        updateCursor.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                } else {
                    String query = "DELETE FROM " + logExerciseTable + " WHERE exerciseId = ?" +
                            "  AND logDate = ? AND identifier=?";

                    try {
                        Cursor deleteCursor = database.rawQuery(query, queryArgs);
                        deleteCursor.moveToFirst();
                        deleteCursor.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }

            cursor.close();
        } catch (Exception e) {
            logError(e);
        }

        // Order matters here. Both follow-ups filter on deleted=0, so they run after the delete
        // and no longer count the removed entry.
        updateDailyExerciseTotals();
        removeExerciseLog(report.getExerciseId());
    }

    /**
     * Returns the user's undeleted favorite food with this id as a FoodItem, or null when there is
     * none. Columns 1 to 20 are read by position, and column 21's units JSON goes through
     * parseFoodUnits.
     */
    public FoodItem getFoodItem(String foodId) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        FoodItem item = null;

        try {
            Cursor cursor = database.rawQuery("SELECT * FROM " + favoriteFoodsTable + " WHERE " +
                    "foodId=? AND deleted=0 AND identifier=?", new String[]{String.valueOf(foodId), String.valueOf(identifier)});
            cursor.moveToFirst();

            item = new FoodItem(
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getInt(4),
                    cursor.getInt(5),
                    cursor.getDouble(6),
                    cursor.getDouble(7),
                    cursor.getDouble(8),
                    cursor.getDouble(9),
                    cursor.getDouble(10),
                    cursor.getDouble(11),
                    cursor.getDouble(12),
                    cursor.getDouble(13),
                    cursor.getDouble(14),
                    cursor.getDouble(15),
                    cursor.getDouble(16),
                    cursor.getDouble(17),
                    cursor.getDouble(18),
                    cursor.getDouble(19),
                    cursor.getDouble(20),
                    parseFoodUnits(cursor.getString(21))
            );

            cursor.close();
        } catch (Exception e) {
            logError(e);
        }

        return item;
    }

    /**
     * Removes one food log entry matched by foodId, type, logDate and the user: soft delete when
     * synced, hard delete otherwise. The daily totals are then rebuilt and the matching recent
     * list is pruned according to the entry's type.
     */
    public void deleteLogFood(LogFoodReport report) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String[] queryArgs = new String[]{String.valueOf(report.getFoodId()), String.valueOf(report.getLogDate()), String.valueOf(identifier)};

        try {
            Cursor cursor = database.rawQuery("SELECT synced FROM " + foodLogTable + " WHERE foodId = ? " +
                    " AND type = " + report.getType() + " AND logDate = ? AND identifier=?", queryArgs);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int synced = cursor.getInt(0);

                if (synced != 0) {
                    String query = "UPDATE " + foodLogTable + " SET deleted=1,updated=0 WHERE foodId = ? " +
                            " AND type = " + report.getType() + " AND logDate = ? AND identifier=?";

                    try {
                        Cursor updateCursor = database.rawQuery(query, queryArgs);
                        updateCursor.moveToFirst();
                        updateCursor.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                } else {
                    String query = "DELETE FROM " + foodLogTable + " WHERE foodId = ? " +
                            " AND type = " + report.getType() + " AND logDate = ? AND identifier=?";

                    try {
                        Cursor deleteCursor = database.rawQuery(query, queryArgs);
                        deleteCursor.moveToFirst();
                        deleteCursor.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }

            cursor.close();
        } catch (Exception e) {
            logError(e);
        }

        saveDailyLog();

        // Types 1, 2 and 3 prune the recent food, meal and recipe lists. Type 4 entries have no
        // recent list, so nothing further happens for them.
        if (report.getType() == 1) {
            removeRecentFood(report.getFoodId());
        } else if (report.getType() == 2) {
            removeRecentMeal(report.getFoodId());
        } else if (report.getType() == 3) {
            removeRecentRecipe(report.getFoodId());
        }
    }
}
