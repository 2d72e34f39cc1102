package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.session.PreferenceStore;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.AirPlay;
import com.syrarex.lifestyle.Model.Alarm;
import com.syrarex.lifestyle.Model.Budget;
import com.syrarex.lifestyle.Model.ChartBar;
import com.syrarex.lifestyle.Model.GlucoseItem;
import com.syrarex.lifestyle.Model.MealOverviewItem;
import com.syrarex.lifestyle.Model.NotifString;
import com.syrarex.lifestyle.Model.PressureItem;
import com.syrarex.lifestyle.Model.SizeItem;
import logging.Logger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

// SQLite helper for the app's local logs: food, body size, weight, glucose, pressure, goals and alarms.
public class LifestyleDatabase extends SQLiteOpenHelper {

    private static String databasePath;
    private static String dbFileName = "papayafit_db.db";
    private Context context;
    public static SQLiteDatabase database;

    // main tables
    private static String dailyLogTable = "log_daily";
    private static String foodLogTable = "log_food";
    private static String bodyLogTable = "log_body";
    private static String weightLogTable = "log_weight";
    private static String glucoseLogTable = "log_glucose";
    private static String logPressureTable = "log_pressure";
    private static String myRecipesTable = "my_recipes";
    private static String alarmsTable = "alarms";
    private static String reminderQuotesTable = "reminders_quotes";
    private static String calorieGoalTable = "my_goal_calorie";
    private static String stepGoalTable = "my_goal_step";
    private static String connectedAppsTable = "connected_apps";
    private static String airPlayTable = "airplay_items";


    /**
     * Deletes one weight entry of the current identifier. Rows never synced (synced=0) are removed
     * outright; synced rows are only marked deleted=1 with updated=0 and kept. If no row matches,
     * getInt on the empty cursor throws, the error is logged and nothing changes.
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
                    // rawQuery does not run the statement until the cursor is stepped, so this
                    // moveToFirst is what actually performs the DELETE or UPDATE; removing it
                    // silently turns the call into a no-op.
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
     * Returns one page of the identifier's non-deleted recipes in name order.
     */
    public List<MealOverviewItem> getRecipes(int page) {

        String uid = PreferenceStore.peekInstance().getIdentifier();
        String selectQuery = "SELECT recipeId,name,serving,calorie";
        selectQuery = selectQuery + " FROM " + myRecipesTable + " WHERE deleted=0  AND identifier='" + uid + "' ORDER BY name asc";
        // Pages of 20 rows: page 0 starts at row 0, page 2 at row 40.
        int sum = page * 20;
        selectQuery = selectQuery + " LIMIT " + sum + ",20";
        Logger.forTag("query123").debug(selectQuery);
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

    public void disconnectApps() {
        // Resets every row in the table, not only those of the current identifier.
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

    public int getStepGoal() {
        String UID = PreferenceStore.peekInstance().getIdentifier();
        String selectQuery = "SELECT steps FROM " + stepGoalTable + " WHERE deleted = 0 AND identifier = '" + UID + "'";
        // Default goal of 10000 steps, returned when the identifier has no active row or the query
        // fails. If there are several rows, only the first is used.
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
     * Recomputes the active day's totals from log_food and writes them into log_daily, updating
     * the existing row for that date and identifier or inserting a new one. All failures are
     * logged, not thrown.
     */
    public void saveDailyLog() {
        String date = PreferenceStore.peekInstance().getActiveDay();
        String UID = PreferenceStore.peekInstance().getIdentifier();
        // Shared filter fragment for the meal subqueries. It starts with a space because it is
        // appended right after " AND".
        String selectQuery = " addDate='" + date + "'";
        selectQuery = selectQuery + " AND deleted=0 AND identifier='" + UID + "'";
        try {
            // Meal totals come from scalar subqueries with mealId 1 to 4; a meal with no entries
            // gives NULL for its column.
            String selectQuery2 = "SELECT (select sum(calorie) from " + foodLogTable + " where mealId=1" + " AND" + selectQuery + ") as breakfast";
            selectQuery2 = selectQuery2 + ",(select sum(calorie) from " + foodLogTable + " where mealId=2" + " AND" + selectQuery + ") as lunch";
            selectQuery2 = selectQuery2 + ",(select sum(calorie) from " + foodLogTable + " where mealId=3" + " AND" + selectQuery + ") as dinner";
            selectQuery2 = selectQuery2 + ",(select sum(calorie) from " + foodLogTable + " where mealId=4" + " AND" + selectQuery + ") as snack";
            // Appends the per-day nutrient sums over all meals. An aggregate without GROUP BY
            // always yields exactly one row, so cursorCount is 1 even when no food was logged that
            // day; the SUMs are then NULL.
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
            if (cursorCount > 0) {
                // Indices 0 to 17 follow the column order of the query above: four meal totals,
                // then the nutrients from protein to calcium. Adding or reordering a column in the
                // query means shifting these indices.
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
                    // Values are concatenated as Java doubles, so a total of 250.0 is written as
                    // "250.0"; the column order here does not depend on the SELECT order above.
                    String query = "UPDATE " + dailyLogTable + " SET breakfast =" + breakfast + ", lunch=" + lunch + ", dinner=" + dinner + ", snack=" + snack + ", protein=" + protein + ", carb=" + carb + ", fat=" + fat + ", transFat=" + transFat + ", satFat=" + satFat + ", polyFat=" + polyFat + ", monoFat=" + monoFat + ", fiber=" + fiber + ", sugar=" + sugar + ", sodium=" + sodium + ", cholesterol=" + cholesterol + ", potassium=" + potassium + ", iron=" + iron + ", calcium=" + calcium;
                    // A daily row that was already synced is flagged updated=1; one that was never
                    // synced stays updated=0.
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
                    // First save for this day and identifier. synced and updated are not set here,
                    // so they take the table defaults.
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
     * Returns one page of 20 items in orderShow order, not filtered by identifier.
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
                // Reads the first three columns of SELECT * by position, so the table's column
                // order must stay id, name, image.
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
     * Picks one quote at random for the given reminder. Returns null when there are no rows or the
     * query failed.
     */
    public NotifString getRandomQuote(int id) {
        String selectQuery = "SELECT title,quotes FROM " + reminderQuotesTable + " WHERE reminderId =" + id;
        Logger.forTag("query123").debug(selectQuery);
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
            // nextInt(size) returns 0 to size - 1, so every stored quote can be picked. For three
            // rows, n is 0, 1 or 2.
            int n = rand.nextInt(max - min);
            return notifStrings.get(n);
        } else {
            return null;
        }
    }

    public List<Alarm> getAlarms(int id) {
        String selectQuery = "SELECT * FROM " + alarmsTable + " WHERE reminderId =" + id;
        selectQuery = selectQuery + " ORDER BY reminderId asc";
        Logger.forTag("query123").debug(selectQuery);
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
                // period, start, end.
                long startDate = cursor.getInt(10);
                long endDate = cursor.getInt(11);
                try {
                    Alarm item = new Alarm(alarmId, reminderId, type, status, timeHour, timeMinute, weekDay, color, quantity, period, startDate, endDate);
                    alarms.add(item);
                } catch (Exception e) {
                    // A failing Alarm constructor ends the read and returns the alarms built so
                    // far.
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
     * Returns chart points for one body measurement type, newest first. timeFrame 1 gives the last
     * 90 entries with display-formatted dates. timeFrame 2 and 3 give every entry since a weekly
     * or monthly cut-off, with raw dates. Any other timeFrame leaves the query empty.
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
            // Week view: move to the first day of the current week (Calendar value 1), then back
            // 14 * 30 = 420 days. Entries older than that cut-off, or older than the first body
            // entry of this type, are excluded.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_WEEK, 1);
            cal.add(Calendar.DATE, -14 * 30);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DATE);
            // Built with Locale.US so the cut-off is zero-padded ASCII yyyy-MM-dd, which SQLite's
            // strftime can parse; month 3 and day 7 become "03" and "07".
            String dateLimit = year + "-" + String.format(Locale.US, "%02d", month) + "-" + String.format(Locale.US, "%02d", day);
            String firstDate = getFirstBodyDate(dataType);
            selectQuery = "SELECT size,date FROM " + bodyLogTable;
            // Comparing strftime('%s', ...) compares seconds since the epoch. Dates that SQLite
            // cannot parse give NULL and the row is dropped.
            selectQuery = selectQuery + " WHERE strftime('%s',date) >= strftime('%s','" + dateLimit + "')";
            selectQuery = selectQuery + " AND strftime('%s',date) >= strftime('%s','" + firstDate + "')";
            selectQuery = selectQuery + " AND deleted=0";
            selectQuery = selectQuery + " AND type=" + dataType + " AND identifier='" + uid + "'";
            selectQuery = selectQuery + " ORDER BY date desc";
        } else if (timeFrame == 3) {
            // Month view: move to the 1st of the current month, then back 24 months. The cut-off
            // is therefore always the first day of a month.
            Calendar cal = Calendar.getInstance();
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
        Logger.forTag("query123").debug(selectQuery);
        try {
            SQLiteDatabase db = database;
            Cursor cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                val = cursor.getFloat(0);

                // type 3 is not a length, so no inch conversion
                if (dataType != 3 && PreferenceStore.peekInstance().getBodyUnit() == 2) {
                    val = val / 2.54F;
                }
                // Rounds to one decimal with a dot separator before parsing back, so 39.37 becomes
                // 39.4 and finalvalInt becomes 394.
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
        // logDate records the insert time as yyyy-MM-dd-HH-mm-ss, all fields zero-padded, with
        // dashes between the time parts as well. addDate is the date the user picked for the
        // reading.
        String logDate = year + "-" + String.format(Locale.US, "%02d", month) + "-" + String.format(Locale.US, "%02d", day);
        logDate = logDate + "-" + String.format(Locale.US, "%02d", hour) + "-" + String.format(Locale.US, "%02d", min);
        logDate = logDate + "-" + String.format(Locale.US, "%02d", sec);
        ContentValues val = new ContentValues();
        val.put("value", glucoseItem.getGlucoseVal());
        val.put("addDate", glucoseItem.getGlucoseDate());
        val.put("logDate", logDate);
        val.put("identifier", UID);
        try {
            // insertOrThrow raises on a failed insert instead of returning -1; the exception is
            // caught and only logged.
            database.insertOrThrow(glucoseLogTable, null, val);
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Loads the alarms of every reminder, ordered by reminderId. An exception on any row ends the
     * loop, and the list read so far is returned.
     */
    public List<Alarm> getAllAlarms() {

        String selectQuery = "SELECT * FROM " + alarmsTable;
        selectQuery = selectQuery + " ORDER BY reminderId asc";
        Logger.forTag("query123").debug(selectQuery);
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
     * Returns one page of 20 non-deleted readings, newest addDate first.
     */
    public List<PressureItem> getPressureItems(int size) {

        String selectQuery = "SELECT pressureId,systolic,diastolic,addDate FROM " + logPressureTable;

        selectQuery = selectQuery + " WHERE deleted=0";
        selectQuery = selectQuery + " ORDER BY addDate desc";
        int offset = size * 20;
        selectQuery = selectQuery + " LIMIT " + offset + ",20";
        Logger.forTag("query123").debug(selectQuery);
        List<PressureItem> items = new ArrayList<PressureItem>();
        try {
            SQLiteDatabase db = database;
            Cursor cursor = db.rawQuery(selectQuery, null);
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
     * Keeps one calorie and macro goal row per identifier: updates it if present, otherwise
     * inserts it.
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
                // Saving a goal also sets deleted=0, so it restores a goal row that had been
                // soft-deleted. A synced row is flagged updated=1.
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
     * Returns one page of 20 entries of one measurement type, newest first. Type 3 is not
     * converted to inches, as in getChartBars.
     */
    public List<SizeItem> getSizeItems(int dataType, int size) {

        String uid = PreferenceStore.peekInstance().getIdentifier();
        String selectQuery = "SELECT id,size,date FROM " + bodyLogTable;
        selectQuery = selectQuery + " WHERE type =" + dataType + " AND deleted=0 AND identifier='" + uid + "'";

        selectQuery = selectQuery + " ORDER BY date desc";
        int offset = size * 20;
        selectQuery = selectQuery + " LIMIT " + offset + ",20";
        Logger.forTag("query123").debug(selectQuery);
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

}
