package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.session.PreferenceStore;
import com.syrarex.lifestyle.Model.FoodItem;
import com.syrarex.lifestyle.Model.FoodUnit;
import com.syrarex.lifestyle.Model.LogExerciseReport;
import com.syrarex.lifestyle.Model.LogFood;
import com.syrarex.lifestyle.Model.LogFoodReport;
import com.syrarex.lifestyle.Model.Macros;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

// Manages the local lifestyle database.
// Holds the queries for reading and writing food, exercise, macro and step logs.
public class LifestyleDatabase extends SQLiteOpenHelper {
    private static String airPlayTable = "airplay_items";
    private static String dbVersionTable = "db_version";
    private static String favoriteFoodsTable = "favorite_foods";
    private static String foodLogTable = "log_food";
    private static String foodUnitsTable = "food_units";
    private static String logExerciseTable = "log_exercise";
    private static String macrosTable = "my_macros";
    private static String myExercisesTable = "my_exercises";
    private static String recentExerciseTable = "recent_exercise";
    private static String recentFoodTable = "recent_food";
    private static String recentMealTable = "recent_meal";
    private static String recentRecipeTable = "recent_recipe";
    private static String stepGoalTable = "my_goal_step";
    /**
     * One connection shared by every instance. openDatabase only opens it while it is still null,
     * and every query goes through it.
     */
    public static SQLiteDatabase database;
    private static String databasePath;
    private Context context;

    /**
     * Rounds to one decimal and drops a trailing ".0", so 2.04 gives "2", 2.36 gives "2.4" and 3.0
     * gives "3". Locale.US keeps the decimal point a dot on every device locale, so the formatted
     * text can be parsed back.
     */
    public String formatOneDecimal(float value) {
        float rounded = parseFloatSafe(String.format(Locale.US, "%.1f", value));
        return (rounded == (int)rounded) ? "" + (int)rounded : "" + rounded;
    }

    /**
     * Returns the lowest versionId in the version table. Returns 0 when the table does not exist,
     * when it is empty, or when any query fails.
     */
    public int getDbVersion() {
        try {
            // The sqlite_master check comes first so that a database without the version table
            // returns 0 instead of failing on the select below.
            Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='" + dbVersionTable + "'", null);
            int versionId = 0;
            int count = cursor.getCount();
            cursor.close();

            if (count > 0) {
                try {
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
     * Same as formatOneDecimal but with two decimals: 1.999 gives "2" and 2.456 gives "2.46".
     */
    public String formatTwoDecimals(float value) {
        float rounded = parseFloatSafe(String.format(Locale.US, "%.2f", value));
        return (rounded == (int)rounded) ? "" + (int)rounded : "" + rounded;
    }

    /**
     * Keeps one macros row per identifier: updates it when present, inserts it otherwise. Only the
     * first matching row's synced flag is read.
     */
    public void saveMacros(Macros macros) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String[] identifierArgs = new String[]{String.valueOf(identifier)};

        try {
            Cursor cursor = database.rawQuery("SELECT synced FROM " + macrosTable + " WHERE identifier=?", identifierArgs);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int synced = cursor.getInt(0);
                // The carb, protein and fat values are written into the SQL text as numbers. Only
                // the identifier is bound.
                String query = "UPDATE " + macrosTable + " SET carb = " + macros.getCarb() + " ,protein = " + macros.getProtein() + " ,fat = " + macros.getFat();
                // A row that was synced before is marked updated=1. A row that was never synced
                // keeps updated=0.
                query += synced != 0 ? " ,updated=1" : " ,updated=0";
                query += " WHERE identifier = ?";

                try {
                    // The statement goes through rawQuery, and moveToFirst steps the cursor so the
                    // UPDATE actually runs. Dropping that call would leave the change unapplied.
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
     * Records a food entry under the active day (addDate) and stamps it with the current local
     * time (logDate). saveDailyLog runs even if the insert failed.
     */
    public void insertLogFood(LogFood logFood) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        Calendar calendar = Calendar.getInstance();

        // Format is year-MM-dd-HH-mm-ss, with each field after the year padded to two digits.
        // Calendar.MONTH counts from 0, hence the +1. deleteLogFood finds an entry by foodId, type
        // and this stamp. Two entries of the same food and type made within the same second
        // therefore share a key, and a delete affects both.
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
        // The food id is stored in the detail column. The type 4 query reads detail back as the
        // entry's id.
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
     * recent-exercise table. Each row therefore matches exactly one join. Logs whose exercise is
     * missing from the joined table are dropped by the inner join.
     */
    public List<LogExerciseReport> getLogExerciseReports() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String addDate = PreferenceStore.peekInstance().getActiveDay();
        List<LogExerciseReport> reports = new ArrayList<>();
        String[] queryArgs = new String[]{String.valueOf(addDate), String.valueOf(identifier)};

        String query = "SELECT " + logExerciseTable + ".personal," + logExerciseTable + ".exerciseId," + recentExerciseTable + ".name," + logExerciseTable + ".minute," + logExerciseTable + ".calorie," + logExerciseTable + ".logDate," + logExerciseTable + ".exclude FROM " +
                logExerciseTable + " inner join " + recentExerciseTable + " on " + recentExerciseTable + ".exerciseId=" + logExerciseTable + ".exerciseId  WHERE " + logExerciseTable + ".addDate=? AND " + logExerciseTable + ".deleted=0 AND " + logExerciseTable + ".personal != 2 AND " + logExerciseTable + ".identifier=?";

        try {
            Cursor cursor = database.rawQuery(query, queryArgs);

            while (cursor.moveToNext()) {
                // The argument order follows the SELECT column order. A change to either must
                // change both.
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

            // Runs only if the first query opened. Its rows are appended after the regular ones.
            // On any failure, the rows collected so far are returned.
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
     * Keeps the value numeric, so 2.456 gives 2.46 but 3.0 stays 3.0. Locale.US keeps the dot as
     * the decimal separator.
     */
    public float roundTwoDecimals(double value) {
        return parseFloatSafe(String.format(Locale.US, "%.2f", value));
    }

    /**
     * Builds the report for one meal slot of the active day, in this order: type 1 foods, type 2
     * meals, type 3 recipes, type 4 entries. Each later query sits inside the previous try. A
     * failure in one skips all later types and returns what was collected.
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
                // Column 6 is read last, but its index still matches the SELECT order, where units
                // sits between unitId and calorie.
                String unitsJson = cursor.getString(6);

                // The unit name comes from the food's stored unit list, matched by unitId. It
                // stays "" when no unit matches.
                List<FoodUnit> units = parseFoodUnits(unitsJson);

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
                Cursor mealCursor = database.rawQuery(mealQuery, queryArgs);

                while (mealCursor.moveToNext()) {
                    String foodId = mealCursor.getString(0);
                    String name = mealCursor.getString(1);
                    double quantity = mealCursor.getDouble(2);
                    // Meal entries always show the single-serving label and unit id 1. The brand
                    // is empty and verify is 0.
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
                        int unitId = recipeCursor.getInt(3);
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
     * Opens the shared connection once. A missing database file is first copied from assets, then
     * opening is retried. If the copy fails, the connection stays null, and later queries throw
     * into their own catch blocks.
     */
    public void openDatabase() {
        if (databaseExists()) {
            if (database == null) {
                try {
                    String path = new File(databasePath).getAbsolutePath();
                    database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                } catch (Exception e) {
                    logError(e);
                }
            }
        } else {
            if (copyDatabaseFromAssets()) {
                // Recursing re-runs the exists check, so the open happens only after the copy has
                // produced the file.
                openDatabase();
            }
        }
    }

    /**
     * Keeps one step goal row per identifier, updating it when present and inserting it otherwise.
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
                // Resetting deleted to 0 makes a previously deleted goal visible again once a new
                // value is saved. updated follows the same synced rule as saveMacros.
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
     * Calendar.add rolls over month and year boundaries, so 3 days before the 2nd of a month gives
     * a date in the previous month. The result is year-MM-dd without a time part. A negative count
     * gives a future date.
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
     * Matches by exerciseId, logDate and identifier, so every row sharing that key is affected.
     * The synced flag is read only from the first match.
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

                // A synced row is kept with deleted=1 and updated=0, and the deleted=0 filters in
                // the report queries hide it. An unsynced row is removed outright.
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

        // Totals are recomputed and the exercise is removed from the recent list even when no row
        // matched.
        updateDailyExerciseTotals();
        removeExerciseLog(report.getExerciseId());
    }

    /**
     * Returns null when no undeleted favourite matches: moveToFirst fails, the next getString
     * throws, and the catch leaves item null. Because of SELECT *, the indices depend on the
     * table's column order, and column 0 is skipped.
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
     * The type is part of the key, so the same id under food, meal and recipe stays separate. The
     * type is concatenated as an int, while the other values are bound.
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

                // Same rule as deleteLogExercise: synced rows are flagged as deleted, unsynced
                // rows are removed.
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

        // The daily totals are recomputed before the recent list for the entry's type is trimmed.
        // Type 4 has no recent list, so nothing further runs for it.
        saveDailyLog();

        if (report.getType() == 1) {
            removeRecentFood(report.getFoodId());
        } else if (report.getType() == 2) {
            removeRecentMeal(report.getFoodId());
        } else if (report.getType() == 3) {
            removeRecentRecipe(report.getFoodId());
        }
    }

}
