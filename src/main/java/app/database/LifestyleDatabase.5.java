package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.session.PreferenceStore;
import com.syrarex.lifestyle.Model.FoodItem;
import com.syrarex.lifestyle.Model.LogDaily;
import com.syrarex.lifestyle.Model.LogExercise;
import com.syrarex.lifestyle.Model.LogFood;
import com.syrarex.lifestyle.Model.MyExercise;
import com.syrarex.lifestyle.Model.MyMeal;
import com.syrarex.lifestyle.Model.MyRecipe;
import java.util.Calendar;
import java.util.Locale;

/**
 * Reads and writes the local log tables through the shared static db handle. Rows are scoped by
 * the identifier from PreferenceStore, and date-bound rows by its active day. Errors are logged
 * and never rethrown, and getters return null when the row is missing.
 */
public class LifestyleDatabase extends SQLiteOpenHelper {

    /**
     * Shared by every method and must be open before any call. Otherwise each call fails inside
     * its try and the error is only logged.
     */
    public static SQLiteDatabase db;

    /** Table Names **/
    private static String foodLogTable = "log_food";
    private static String dailyLogTable = "log_daily";
    private static String logExerciseTable = "log_exercise";
    private static String favoriteFoodsTable = "favorite_foods";
    private static String recentFoodTable = "recent_food";
    private static String recentMealTable = "recent_meal";
    private static String recentRecipeTable = "recent_recipe";
    private static String myExercisesTable = "my_exercises";
    private static String alarmsTable = "alarms";
    private static String myRecipesTable = "my_recipes";

    public FoodItem getRecentFood(String foodId) {
        FoodItem recentFood = null;
        // The identifier is read on every call, so rows follow whichever identifier
        // PreferenceStore holds at that moment.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String query = "SELECT * FROM " + recentFoodTable + " WHERE foodId=? AND deleted=0 AND identifier=?";
        try {
            Cursor cursor = db.rawQuery(query, new String[]{foodId, identifier});
            // Columns are read by position from SELECT *, starting at 1, so the constructor
            // arguments depend on the table's column order; adding or reordering columns shifts
            // every index. If no row matches, moveToFirst returns false, the first read throws,
            // the error is logged and null is returned.
            cursor.moveToFirst();
            // Column 21 holds the units text, which parseFoodUnits turns into the unit list.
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

    public void saveFavoriteFood(FoodItem favoriteFood) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String query = "SELECT synced FROM " + favoriteFoodsTable + " WHERE foodId =? AND identifier=?";
        try {
            Cursor cursor = db.rawQuery(query, new String[]{favoriteFood.getFoodId(), identifier});
            // An existing row for this foodId and identifier is always updated, whether or not it
            // is marked deleted. Only when none exists is a new row inserted.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int isSynced = cursor.getInt(0);
                String[] updateArgs = new String[]{String.valueOf(favoriteFood.getName()), String.valueOf(favoriteFood.getBrand()),
                        favoriteFood.getUnits().toString(), favoriteFood.getFoodId(), identifier};
                // A row that has already been synced is flagged updated=1; a row never synced
                // keeps updated=0. Both branches also set deleted=0, so saving a favorite that was
                // marked deleted brings it back.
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
                    Cursor updateCursor = db.rawQuery(query, updateArgs);
                    // rawQuery runs its statement lazily, when the cursor is first read, so this
                    // moveToFirst is what actually applies the UPDATE. Without it the row stays
                    // unchanged. The same holds for every UPDATE and DELETE issued through
                    // rawQuery in this class.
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
                // On insert the units are stored through unitsToJson.
                values.put("units", unitsToJson(favoriteFood.getUnits()));
                values.put("identifier", identifier);
                try {
                    db.insertOrThrow(favoriteFoodsTable, null, values);
                } catch (Exception e) {
                    logError(e);
                }
            }
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    public void removeRecentFood(String foodId) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        // The same two-value array binds every query below, so each one must use exactly two
        // placeholders, in the order id, identifier.
        String[] args = new String[]{foodId, identifier};
        // Recent foods are checked against type 1 log rows. removeRecentMeal uses type 2 and
        // removeRecentRecipe uses type 3, all matched on the foodId column.
        String query = "SELECT synced FROM " + foodLogTable + " WHERE foodId=? AND type=1 AND deleted=0 AND identifier=?";
        try {
            Cursor foodLogCursor = db.rawQuery(query, args);
            int logCount = foodLogCursor.getCount();
            foodLogCursor.moveToFirst();
            // Recent items are removed only when no live food-log entry of the matching type still
            // points at the id. A row that was never synced is deleted outright. A synced one is
            // only marked deleted=1, so the removal stays visible to a later sync. If no recent
            // row exists, getInt below throws, the error is logged and nothing changes.
            if (logCount == 0) {
                //Only remove the food when it is not in the food log as well
                query = "SELECT synced FROM " + recentFoodTable + " WHERE foodId=? AND identifier=?";
                try {
                    Cursor cursor = db.rawQuery(query, args);
                    cursor.moveToFirst();
                    int isSynced = cursor.getInt(0);
                    cursor.close();
                    if (isSynced == 0) {
                        query = "DELETE FROM " + recentFoodTable + " WHERE foodId =? AND identifier=?";
                        try {
                            Cursor deleteCursor = db.rawQuery(query, args);
                            deleteCursor.moveToFirst();
                            deleteCursor.close();
                        } catch (Exception e) {
                            logError(e);
                        }
                    } else {
                        query = "UPDATE " + recentFoodTable + " SET deleted=1 WHERE foodId =? AND identifier=?";
                        try {
                            Cursor updateCursor = db.rawQuery(query, args);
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

    public MyMeal getRecentMeal(String mealId) {
        MyMeal recentMeal = null;
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String query = "SELECT * FROM " + recentMealTable + " WHERE mealId=? AND deleted=0 AND identifier=?";
        try {
            Cursor cursor = db.rawQuery(query, new String[]{mealId, identifier});
            cursor.moveToFirst();
            // Same positional read as getRecentFood, and no match returns null. The last
            // constructor argument is always empty for recent meals.
            recentMeal = new MyMeal(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getDouble(4), cursor.getString(5), "");
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
        return recentMeal;
    }

    public void removeRecentMeal(String mealId) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String[] args = new String[]{mealId, identifier};
        String query = "SELECT synced FROM " + foodLogTable + " WHERE foodId=? AND type=2 AND deleted=0 AND identifier=?";
        try {
            Cursor foodLogCursor = db.rawQuery(query, args);
            int logCount = foodLogCursor.getCount();
            foodLogCursor.moveToFirst();
            if (logCount == 0) {
                //Only remove the meal when it is not in the food log as well
                query = "SELECT synced FROM " + recentMealTable + " WHERE mealId=? AND identifier=?";
                try {
                    Cursor cursor = db.rawQuery(query, args);
                    cursor.moveToFirst();
                    int isSynced = cursor.getInt(0);
                    cursor.close();
                    if (isSynced == 0) {
                        query = "DELETE FROM " + recentMealTable + " WHERE mealId =? AND identifier=?";
                        try {
                            Cursor deleteCursor = db.rawQuery(query, args);
                            deleteCursor.moveToFirst();
                            deleteCursor.close();
                        } catch (Exception e) {
                            logError(e);
                        }
                    } else {
                        query = "UPDATE " + recentMealTable + " SET deleted=1 WHERE mealId =? AND identifier=?";
                        try {
                            Cursor updateCursor = db.rawQuery(query, args);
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

    public MyRecipe getRecentRecipe(String recipeId) {
        MyRecipe recentRecipe = null;
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String query = "SELECT * FROM " + recentRecipeTable + " WHERE recipeId=? AND deleted=0 AND identifier=?";
        try {
            Cursor cursor = db.rawQuery(query, new String[]{recipeId, identifier});
            cursor.moveToFirst();
            // Column 3 is read as a float. The last constructor argument is empty here, while
            // getMyRecipe fills it from column 8.
            recentRecipe = new MyRecipe(cursor.getString(1), cursor.getString(2), cursor.getFloat(3), cursor.getString(4), cursor.getDouble(5),
                    cursor.getString(6), cursor.getString(7), "");
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
        return recentRecipe;
    }

    public void removeRecentRecipe(String recipeId) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String[] args = new String[]{recipeId, identifier};
        String query = "SELECT synced FROM " + foodLogTable + " WHERE foodId=? AND type=3 AND deleted=0 AND identifier=?";
        try {
            Cursor foodLogCursor = db.rawQuery(query, args);
            int logCount = foodLogCursor.getCount();
            foodLogCursor.moveToFirst();
            if (logCount == 0) {
                //Only remove the recipe when it is not in the food log as well
                query = "SELECT synced FROM " + recentRecipeTable + " WHERE recipeId=? AND identifier=?";
                try {
                    Cursor cursor = db.rawQuery(query, args);
                    cursor.moveToFirst();
                    int isSynced = cursor.getInt(0);
                    cursor.close();
                    if (isSynced == 0) {
                        query = "DELETE FROM " + recentRecipeTable + " WHERE recipeId =? AND identifier=?";
                        try {
                            Cursor deleteCursor = db.rawQuery(query, args);
                            deleteCursor.moveToFirst();
                            deleteCursor.close();
                        } catch (Exception e) {
                            logError(e);
                        }
                    } else {
                        query = "UPDATE " + recentRecipeTable + " SET deleted=1 WHERE recipeId =? AND identifier=?";
                        try {
                            Cursor updateCursor = db.rawQuery(query, args);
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
        // Builds a wall-clock stamp as year-MM-dd-HH-mm-ss. Calendar.MONTH is zero-based, hence
        // the +1: month index 0 becomes "01". Locale.US keeps the padded digits ASCII whatever the
        // device locale, so 9:05:03 becomes "09-05-03".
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
        // logDate records the moment the entry was made. addDate is the active day it counts
        // toward, which need not be the same day.
        values.put("logDate", dateStr);
        values.put("addDate", PreferenceStore.peekInstance().getActiveDay());
        values.put("identifier", identifier);
        try {
            db.insertOrThrow(foodLogTable, null, values);
        } catch (Exception e) {
            logError(e);
        }
        // Runs even when the insert above failed and was only logged.
        saveDailyLog();
    }

    public void ensureDailyLog() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String date = PreferenceStore.peekInstance().getActiveDay();
        String query = "SELECT date FROM " + dailyLogTable + " WHERE identifier=? AND date =?";
        try {
            Cursor cursor = db.rawQuery(query, new String[]{identifier, date});
            int logCount = cursor.getCount();
            cursor.close();
            // Idempotent per identifier and active day: an existing row is left as it is, whatever
            // its values. Otherwise a row of zeros is inserted.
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
                    db.insertOrThrow(dailyLogTable, null, values);
                } catch (Exception e) {
                    logError(e);
                }
            }
        } catch (Exception e) {
            logError(e);
        }

    }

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
            // insert, unlike insertOrThrow, reports failure by returning -1 rather than throwing.
            // A failed insert is therefore not logged, and the totals are still recalculated.
            db.insert(logExerciseTable, null, values);
        } catch (Exception e) {
            logError(e);
        }
        updateDailyExerciseTotals();
    }

    public void updateDailyExerciseTotals() {
        String date = PreferenceStore.peekInstance().getActiveDay();
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        // Both queries below bind date, then identifier, in that order.
        String[] args = new String[]{date, identifier};
        // SUM over no matching rows still returns one row holding NULL, which reads back as 0
        // here. So a day with no exercise writes 0 minutes and 0 burned, and logCount is never 0.
        // Excluded and deleted entries never count toward the totals.
        String query = "SELECT SUM (minute) as min, SUM (calorie) as cal FROM " + logExerciseTable + " WHERE addDate=? AND exclude=0 AND deleted=0 AND identifier=?";
        try {
            Cursor cursor = db.rawQuery(query, args);
            int logCount = cursor.getCount();
            int minutes = 0;
            double burned = 0;
            cursor.moveToFirst();
            if (logCount > 0) {
                minutes = cursor.getInt(0);
                burned = cursor.getDouble(1);
            }
            cursor.close();

            query = "SELECT synced FROM " + dailyLogTable + " WHERE date=? AND identifier=?";
            try {
                Cursor dailyCursor = db.rawQuery(query, args);
                int dailyCount = dailyCursor.getCount();
                dailyCursor.moveToFirst();
                // An existing daily row is updated in place; otherwise a new one is inserted for
                // the active day.
                if (dailyCount > 0) {
                    int isSynced = dailyCursor.getInt(0);
                    // Same rule as favorites: a synced daily row is flagged updated=1, an unsynced
                    // one keeps updated=0.
                    if (isSynced != 0) {
                        query = "UPDATE " + dailyLogTable + " SET minute =" + minutes + ", burned =" + burned + ",updated=1 WHERE date =? AND identifier=?";
                    } else {
                        query = "UPDATE " + dailyLogTable + " SET minute =" + minutes + ", burned =" + burned + ",updated=0 WHERE date =? AND identifier=?";
                    }
                    try {
                        Cursor updateCursor = db.rawQuery(query, args);
                        updateCursor.moveToFirst();
                        updateCursor.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                } else {
                    // With no daily row yet, only date, burned and identifier are written, and
                    // every other column takes the table default.
                    ContentValues values = new ContentValues();
                    values.put("date", date);
                    values.put("burned", burned);
                    values.put("identifier", identifier);
                    try {
                        db.insert(dailyLogTable, null, values);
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

    public void saveMyExercise(MyExercise exercise) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String dateStr;
        Calendar calendar = Calendar.getInstance();
        // Resets the calendar to the current time, which Calendar.getInstance already holds.
        calendar.setTime(Calendar.getInstance().getTime());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        dateStr = year + "-" + String.format(Locale.US, "%02d", month) + "-" + String.format(Locale.US, "%02d", day) + "-" + String.format(Locale.US, "%02d", hour) + "-" + String.format(Locale.US, "%02d", minute) + "-" + String.format(Locale.US, "%02d", second);
        ContentValues values = new ContentValues();
        // The id is the save time to the second, so two exercises saved within the same second get
        // the same exerciseId. addDate holds the same stamp.
        values.put("exerciseId", dateStr);
        values.put("name", exercise.getName());
        values.put("calorie", exercise.getCalorie());
        values.put("minute", exercise.getMinute());
        values.put("addDate", dateStr);
        values.put("identifier", identifier);
        try {
            db.insertOrThrow(myExercisesTable, null, values);
        } catch (Exception e) {
            logError(e);
        }
    }

    public void deleteAlarm(int id) {
        // Matches on reminderId alone, with no identifier filter, so the alarm is removed whatever
        // identifier it belongs to.
        String query = "DELETE FROM " + alarmsTable + " WHERE reminderId =" + id;
        try {
            Cursor cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    public MyRecipe getMyRecipe(String recipeId) {
        MyRecipe myRecipe = null;
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String query = "SELECT * FROM " + myRecipesTable + " WHERE recipeId=? AND deleted=0 AND identifier=?";
        try {
            Cursor cursor = db.rawQuery(query, new String[]{recipeId, identifier});
            cursor.moveToFirst();
            // Same positional layout as the recent recipe read, plus column 8 for the last
            // argument. No match returns null.
            myRecipe = new MyRecipe(cursor.getString(1), cursor.getString(2), cursor.getFloat(3), cursor.getString(4), cursor.getDouble(5), cursor.getString(6), cursor.getString(7), cursor.getString(8));
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
        return myRecipe;
    }

}
