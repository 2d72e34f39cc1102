/*
 * Keeps a per-account local SQLite copy of a fitness and nutrition diary and moves its rows
 * through a sync cycle. openDatabase must run first: when no file exists it copies the bundled
 * database out of the app assets, then opens it into the static database handle that every other
 * method uses. For each table, a save method upserts incoming rows and stamps them synced;
 * getUnsynced, getUpdated and getDeleted read rows by their synced, updated and deleted flags; a
 * purge or mark method removes deleted rows and resets the flags. Every statement is limited to
 * the identifier PreferenceStore reports at call time, and errors go to logException instead of
 * the caller.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.session.PreferenceStore;

import com.syrarex.lifestyle.Model.Budget;
import com.syrarex.lifestyle.Model.Goal;
import com.syrarex.lifestyle.Model.GoalWater;
import com.syrarex.lifestyle.Model.LogDaily;
import com.syrarex.lifestyle.Model.Macros;
import com.syrarex.lifestyle.Model.MyMeal;
import com.syrarex.lifestyle.Model.MyRecipe;
import com.syrarex.lifestyle.Model.RecentExercise;
import com.syrarex.lifestyle.Model.S_FavFood;
import com.syrarex.lifestyle.Model.S_GoalStep;
import com.syrarex.lifestyle.Model.S_LogBody;
import com.syrarex.lifestyle.Model.S_LogExercise;
import com.syrarex.lifestyle.Model.S_LogFood;
import com.syrarex.lifestyle.Model.S_LogGlucose;
import com.syrarex.lifestyle.Model.S_LogPressure;
import com.syrarex.lifestyle.Model.S_LogWeight;
import com.syrarex.lifestyle.Model.S_MyExercise;
import com.syrarex.lifestyle.Model.S_MyFood;
import com.syrarex.lifestyle.Model.S_RecentMeal;
import com.syrarex.lifestyle.Model.S_RecentRecipe;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The class extends SQLiteOpenHelper, but its reads and writes all go through the static handle
 * that openDatabase sets. The helper's create and upgrade hooks are empty, so the tables and their
 * column order come entirely from the bundled asset file. The positional cursor reads below depend
 * on that column order.
 */
public class LifestyleDatabase2 extends SQLiteOpenHelper {

    /**
     * Kept only so copyDatabaseFromAssets can reach the app's AssetManager. It is set once in the
     * constructor.
     */
    private Context context;
    /**
     * This single name is used both as the asset to copy and as the file written under the private
     * databases directory, so the two must stay equal. It is also passed to the superclass.
     */
    private static String databaseName = "papayafit_db.db";
    /**
     * Static and reassigned by every constructor call, so the most recently built instance decides
     * where databaseExists, copyDatabaseFromAssets and openDatabase look.
     */
    private static String databasePath;
    /**
     * Handed only to the SQLiteOpenHelper superclass. Nothing in this class compares it with the
     * schema inside the copied file, and onUpgrade does nothing when it rises.
     */
    private static int databaseVersion = 10;
    /**
     * One connection shared by all instances and readable from outside. It stays null until
     * openDatabase succeeds. While it is null, each method's rawQuery call throws a
     * NullPointerException inside its try, which is logged. Getters then return empty lists and
     * writers change nothing.
     */
    public static SQLiteDatabase database;
    /**
     * Table names are spliced straight into every SQL string below, so each value must match a
     * table in the bundled asset. Changing a name here changes every statement that uses it.
     */
    private static String favoriteFoodsTable = "favorite_foods";
    private static String myFoodsTable = "my_foods";
    private static String myMealsTable = "my_meals";
    private static String myRecipesTable = "my_recipes";
    private static String myExercisesTable = "my_exercises";
    private static String recentExerciseTable = "recent_exercise";
    private static String recentFoodTable = "recent_food";
    private static String recentMealTable = "recent_meal";
    private static String recentRecipeTable = "recent_recipe";
    private static String myGoalTable = "my_goal";
    private static String logFoodTable = "log_food";
    private static String logExerciseTable = "log_exercise";
    private static String dailyTable = "log_daily";
    private static String bodyTable = "log_body";
    private static String weightTable = "log_weight";
    private static String glucoseTable = "log_glucose";
    private static String pressureTable = "log_pressure";
    private static String macrosTable = "my_macros";
    private static String goalCalorieTable = "my_goal_calorie";
    private static String goalStepTable = "my_goal_step";
    private static String goalWaterTable = "my_goal_water";
    /**
     * Holds at most the one syncDate row per identifier that saveSyncDate writes and getSyncDate
     * reads. It has no synced, updated or deleted flags.
     */
    private static String syncInfoTable = "sync_info";

    /**
     * Besides storing the context, this works out the absolute file path once. databaseExists,
     * copyDatabaseFromAssets and openDatabase all rely on that path, so an instance must be
     * constructed before openDatabase is called.
     */
    public LifestyleDatabase2(Context context) {
        // The superclass receives the name and version, but this class never calls the helper's
        // getWritableDatabase or getReadableDatabase. The helper's own file handling is therefore
        // not what opens the shared handle.
        super(context, databaseName, null, databaseVersion);
        this.context = context;
        // Context.getDir with MODE_PRIVATE returns an app-private directory and creates it if it
        // is missing. This guarantees the parent directory exists before the asset copy writes
        // into it.
        File sd = context.getDir("databases", Context.MODE_PRIVATE);
        // The path is absolute so File and SQLiteDatabase.openDatabase can use it directly, with
        // no need for the context later.
        databasePath = new File(sd, databaseName).getAbsolutePath();
    }

    /**
     * Left empty, so no table is ever created from code. A fresh install gets its schema from the
     * asset copy in openDatabase instead.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Empty, so raising databaseVersion runs no migration here. Any schema change has to come from
     * a new asset file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Does not close the shared database.
    @Override
    public synchronized void close() {

    }


    /**
     * Only checks that a file is present at databasePath. Its size and contents are not examined,
     * so a file of any length makes openDatabase skip the copy.
     */
    private boolean databaseExists() {
        File file = new File(databasePath);
        if (file.exists())
            return true;

        // Reached when the file is missing. openDatabase treats this as the signal to copy the
        // bundled database from assets.
        return false;
    }

    /**
     * Streams the asset named databaseName into databasePath, replacing whatever file is there. It
     * returns true once the loop finishes and both streams close. On any exception it logs and
     * returns false, so openDatabase does not try to open anything.
     */
    private boolean copyDatabaseFromAssets() {
        try {
            // FileOutputStream creates or truncates the target file before the asset is even
            // opened. If the asset open then fails, an empty file is left behind at databasePath.
            OutputStream os = new FileOutputStream(databasePath);
            InputStream is = context.getAssets().open(databaseName);
            // The copy moves 1024 bytes at a time. For example, a 2500-byte asset is written in
            // three passes of 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int read = 0;

            // InputStream.read returns -1 at end of stream, which ends the loop. With a nonzero
            // buffer it returns at least one byte otherwise, so the check against zero works the
            // same as a check against -1.
            while ((read = is.read(buffer)) > 0) {
                // Only the first read bytes of the buffer are written. The final partial chunk
                // therefore does not carry stale bytes from the previous pass.
                os.write(buffer, 0, read);
            }

            // Flushed before closing so buffered bytes reach the file before openDatabase opens
            // it.
            os.flush();
            os.close();
            is.close();

            return true;

        } catch (Exception e) {
            // The failure is reported to Crashlytics, and the method falls through to return
            // false.
            logException(e);
        }

        return false;
    }

    //my food
    public void deleteMyFoods() {
        // Every row of my_foods that belongs to the current identifier is removed, whatever its
        // flags. Nothing is marked deleted first, so getDeletedMyFoods will not report these rows
        // afterwards.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + myFoodsTable + " WHERE identifier='" + identifier + "'";
        try {
            // rawQuery only prepares the DELETE. The platform cursor runs its statement when its
            // window is first filled, so moveToFirst is what actually executes the delete. The
            // cursor has no rows and is closed straight away.
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Each food is upserted, with its addDate acting as the key within the current identifier. In
     * both branches the row ends with synced=1, so these rows never come back from
     * getUnsyncedMyFoods. Every element has its own try, so a failure on one food is logged and
     * the loop moves on. An empty list does nothing. A null list throws from size(), which is
     * outside any try.
     */
    public void saveMyFoods(List<S_MyFood> myFoods) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i = 0; i < myFoods.size(); i++) {
            S_MyFood myFood = myFoods.get(i);
            try {
                // addDate is the match key. If the list holds two foods with the same addDate, the
                // first is inserted and the second then overwrites it, so the later values win.
                String sql = "SELECT * FROM " + myFoodsTable + " WHERE addDate='" + myFood.getAddDate() + "' AND identifier='" + identifier + "'";
                Cursor cursor = database.rawQuery(sql, null);
                // getCount runs the SELECT. Any count above zero takes the update branch, and the
                // UPDATE's WHERE uses the same key, so every matching row is overwritten together.
                int count = cursor.getCount();
                cursor.moveToFirst();
                if (count > 0) {
                    // Free-text fields pass through esc, so a name such as it's becomes it''s
                    // inside the quotes. Numbers are appended in Java's default text form. A null
                    // text value makes esc return null, and string concatenation then writes the
                    // word null between quotes. The insert branch stores SQL NULL instead. updated
                    // is reset to 0 here and deleted is left untouched.
                    sql = "UPDATE " + myFoodsTable + " SET foodId = '" + myFood.getFoodId() + "', name = '" + esc(myFood.getName())
                            + "', brand = '" + esc(myFood.getBrand()) + "', barcode = '" + esc(myFood.getBarcode()) + "', share = " + myFood.getShare()
                            + ", catId = " + myFood.getCatId() + ", secUnitId = " + myFood.getSecUnitId() + ", secUnitName = '"
                            + esc(myFood.getSecUnitName()) + "', secUnitVal = " + myFood.getSecUnitVal() + ", secUnitType = " + myFood.getSecUnitType()
                            + ", calorie = " + myFood.getCalorie() + ", protein = " + myFood.getProtein() + ", carb = " + myFood.getCarb()
                            + ", fat = " + myFood.getFat() + ", transFat = " + myFood.getTransFat() + ", satFat = " + myFood.getSatFat()
                            + ", polyFat = " + myFood.getPolyFat() + ", monoFat = " + myFood.getMonoFat() + ", fiber = " + myFood.getFiber()
                            + ", sugar = " + myFood.getSugar() + ", sodium = " + myFood.getSodium() + ", cholesterol = " + myFood.getCholesterol()
                            + ", potassium = " + myFood.getPotassium() + ", iron = " + myFood.getIron() + ", calcium = " + myFood.getCalcium()
                            + ", addDate = '" + myFood.getAddDate() + "', synced=1,updated=0 WHERE addDate='" + myFood.getAddDate()
                            + "' AND identifier='" + identifier + "'";
                    try {
                        // As in deleteMyFoods, moveToFirst makes the UPDATE actually run. A
                        // failure here is logged without skipping the cursor.close below.
                        Cursor c = database.rawQuery(sql, null);
                        c.moveToFirst();
                        c.close();
                    } catch (Exception ex) {
                        logException(ex);
                    }
                } else {
                    // ContentValues binds each value as a parameter, so text here needs no esc.
                    // updated and deleted are not set, so they take whatever defaults the table
                    // defines. SQLiteDatabase.insert returns -1 on a constraint failure rather
                    // than throwing. Its result is not checked, so such a failure passes silently.
                    ContentValues values = new ContentValues();
                    values.put("foodId", myFood.getFoodId());
                    values.put("name", myFood.getName());
                    values.put("brand", myFood.getBrand());
                    values.put("barcode", myFood.getBarcode());
                    values.put("share", myFood.getShare());
                    values.put("catId", myFood.getCatId());
                    values.put("secUnitId", myFood.getSecUnitId());
                    values.put("secUnitName", myFood.getSecUnitName());
                    values.put("secUnitVal", myFood.getSecUnitVal());
                    values.put("secUnitType", myFood.getSecUnitType());
                    values.put("calorie", myFood.getCalorie());
                    values.put("protein", myFood.getProtein());
                    values.put("carb", myFood.getCarb());
                    values.put("fat", myFood.getFat());
                    values.put("transFat", myFood.getTransFat());
                    values.put("satFat", myFood.getSatFat());
                    values.put("polyFat", myFood.getPolyFat());
                    values.put("monoFat", myFood.getMonoFat());
                    values.put("fiber", myFood.getFiber());
                    values.put("sugar", myFood.getSugar());
                    values.put("sodium", myFood.getSodium());
                    values.put("cholesterol", myFood.getCholesterol());
                    values.put("potassium", myFood.getPotassium());
                    values.put("iron", myFood.getIron());
                    values.put("calcium", myFood.getCalcium());
                    values.put("addDate", myFood.getAddDate());
                    // synced=1 marks the row as already matching the remote side. This keeps it
                    // out of getUnsyncedMyFoods.
                    values.put("synced", 1);
                    // The identifier column ties the row to the current account. Every read and
                    // delete in this class filters on it.
                    values.put("identifier", identifier);
                    try {
                        database.insert(myFoodsTable, null, values);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }

                // Closed after either branch, because the SELECT cursor had to stay open until its
                // count was used to choose the branch.
                cursor.close();

            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    /**
     * Returns the current identifier's my_foods rows that have synced=0, built into S_MyFood
     * objects. If no row matches, or any step throws, the result is an empty list and the error is
     * logged. The save methods in this class all write synced=1, so they never produce rows for
     * this query.
     */
    public List<S_MyFood> getUnsyncedMyFoods() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_MyFood> myFoods = new ArrayList<>();
        String sql = "SELECT * FROM " + myFoodsTable + " WHERE synced=0 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            // moveToNext starts from before the first row, so the loop visits each row once and
            // does nothing on an empty result.
            while (cursor.moveToNext()) {
                // Columns are read by position from SELECT *. Column 0 is skipped, and columns 1
                // through 26 feed the constructor in table order. Inserting or reordering a column
                // in the asset schema shifts every later read, so the constructor's parameter
                // order must follow the table.
                S_MyFood myFood = new S_MyFood(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getString(8),
                        cursor.getDouble(9), cursor.getInt(10), cursor.getDouble(11), cursor.getDouble(12), cursor.getDouble(13),
                        cursor.getDouble(14), cursor.getDouble(15), cursor.getDouble(16), cursor.getDouble(17), cursor.getDouble(18),
                        cursor.getDouble(19), cursor.getDouble(20), cursor.getDouble(21), cursor.getDouble(22), cursor.getDouble(23),
                        cursor.getDouble(24), cursor.getDouble(25), cursor.getString(26));
                myFoods.add(myFood);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return myFoods;
    }

    /**
     * Selects rows already known remotely (synced=1) that are flagged updated=1. They are mapped
     * exactly as in getUnsyncedMyFoods. saveMyFoods writes updated=0, so rows it has just stored
     * do not appear here.
     */
    public List<S_MyFood> getUpdatedMyFoods() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_MyFood> myFoods = new ArrayList<>();
        String sql = "SELECT * FROM " + myFoodsTable + " WHERE synced=1 AND updated=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_MyFood myFood = new S_MyFood(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getString(8),
                        cursor.getDouble(9), cursor.getInt(10), cursor.getDouble(11), cursor.getDouble(12), cursor.getDouble(13),
                        cursor.getDouble(14), cursor.getDouble(15), cursor.getDouble(16), cursor.getDouble(17), cursor.getDouble(18),
                        cursor.getDouble(19), cursor.getDouble(20), cursor.getDouble(21), cursor.getDouble(22), cursor.getDouble(23),
                        cursor.getDouble(24), cursor.getDouble(25), cursor.getString(26));
                myFoods.add(myFood);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return myFoods;
    }

    /**
     * Returns deleted rows only when synced=1. For example, a row with synced=0 and deleted=1 is
     * left out here, yet purgeDeletedMyFoods still removes it, because the purge filters on
     * deleted alone.
     */
    public List<S_MyFood> getDeletedMyFoods() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_MyFood> myFoods = new ArrayList<>();
        String sql = "SELECT * FROM " + myFoodsTable + " WHERE synced=1 AND deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_MyFood myFood = new S_MyFood(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getString(8),
                        cursor.getDouble(9), cursor.getInt(10), cursor.getDouble(11), cursor.getDouble(12), cursor.getDouble(13),
                        cursor.getDouble(14), cursor.getDouble(15), cursor.getDouble(16), cursor.getDouble(17), cursor.getDouble(18),
                        cursor.getDouble(19), cursor.getDouble(20), cursor.getDouble(21), cursor.getDouble(22), cursor.getDouble(23),
                        cursor.getDouble(24), cursor.getDouble(25), cursor.getString(26));
                myFoods.add(myFood);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return myFoods;
    }

    /**
     * Runs two statements in order: first it physically removes the deleted=1 rows, then it stamps
     * every remaining row synced=1, updated=0. Any getUnsynced, getUpdated or getDeleted call made
     * afterwards returns nothing. Those lists must be read before this runs.
     */
    public void purgeDeletedMyFoods() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + myFoodsTable + " WHERE deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
            // This UPDATE sits inside the first try, so it runs only if the DELETE succeeded. For
            // example, rows A (synced=0), B (updated=1) and C (deleted=1) end as A and B with
            // synced=1, updated=0, and C removed.
            sql = "UPDATE " + myFoodsTable + " SET synced=1,updated=0 WHERE identifier='" + identifier + "'";
            try {
                c = database.rawQuery(sql, null);
                c.moveToFirst();
                c.close();
            } catch (Exception ex) {
                logException(ex);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    //my meal
    public void deleteMyMeals() {
        // Removes all of the identifier's my_meals rows directly. No deleted flag is set first.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + myMealsTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Upserts meals keyed by addDate within the identifier, following the same flow as
     * saveMyFoods. Each meal is handled in its own try. Both branches leave synced=1.
     */
    public void saveMyMeals(List<MyMeal> myMeals) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i = 0; i < myMeals.size(); i++) {
            MyMeal myMeal = myMeals.get(i);
            try {
                // addDate is the key, so if two list entries share one, the later entry's values
                // remain.
                String sql = "SELECT * FROM " + myMealsTable + " WHERE addDate='" + myMeal.getAddDate() + "' AND identifier='" + identifier + "'";
                Cursor cursor = database.rawQuery(sql, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                if (count > 0) {
                    // name, image and content pass through esc. calorie is concatenated as a
                    // number. mealId is quoted but not escaped. The statement resets updated to 0.
                    sql = "UPDATE " + myMealsTable + " SET mealId = '" + myMeal.getMealId() + "', name = '" + esc(myMeal.getName())
                            + "', image = '" + esc(myMeal.getImage()) + "', calorie = " + myMeal.getCalorie() + ", content = '" + esc(myMeal.getContent())
                            + "', addDate = '" + myMeal.getAddDate() + "', synced=1,updated=0 WHERE addDate='" + myMeal.getAddDate()
                            + "' AND identifier='" + identifier + "'";
                    try {
                        Cursor c = database.rawQuery(sql, null);
                        c.moveToFirst();
                        c.close();
                    } catch (Exception ex) {
                        logException(ex);
                    }
                } else {
                    // In the insert branch, mealId, name, image, calorie, content and addDate are
                    // bound as values. updated and deleted take the table defaults.
                    ContentValues values = new ContentValues();
                    values.put("mealId", myMeal.getMealId());
                    values.put("name", myMeal.getName());
                    values.put("image", myMeal.getImage());
                    values.put("calorie", myMeal.getCalorie());
                    values.put("content", myMeal.getContent());
                    values.put("addDate", myMeal.getAddDate());
                    values.put("synced", 1);
                    values.put("identifier", identifier);
                    try {
                        database.insert(myMealsTable, null, values);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }
                cursor.close();
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    /**
     * Reads unsynced meals. Column 0 is skipped, columns 1 through 3 and 5 through 6 are read as
     * text, and column 4 (calorie) is read as a double. This must match the MyMeal constructor's
     * parameter order.
     */
    public List<MyMeal> getUnsyncedMyMeals() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<MyMeal> myMeals = new ArrayList<>();
        String sql = "SELECT * FROM " + myMealsTable + " WHERE synced=0 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                MyMeal myMeal = new MyMeal(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getDouble(4), cursor.getString(5), cursor.getString(6));
                myMeals.add(myMeal);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return myMeals;
    }

    /**
     * Same column mapping as getUnsyncedMyMeals, but limited to rows flagged synced=1 and
     * updated=1.
     */
    public List<MyMeal> getUpdatedMyMeals() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<MyMeal> myMeals = new ArrayList<>();
        String sql = "SELECT * FROM " + myMealsTable + " WHERE synced=1 AND updated=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                MyMeal myMeal = new MyMeal(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getDouble(4), cursor.getString(5), cursor.getString(6));
                myMeals.add(myMeal);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return myMeals;
    }

    /**
     * Rows that are synced and marked deleted. Unsynced deleted meals are not listed, although
     * purgeDeletedMyMeals still removes them.
     */
    public List<MyMeal> getDeletedMyMeals() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<MyMeal> myMeals = new ArrayList<>();
        String sql = "SELECT * FROM " + myMealsTable + " WHERE synced=1 AND deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                MyMeal myMeal = new MyMeal(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getDouble(4), cursor.getString(5), cursor.getString(6));
                myMeals.add(myMeal);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return myMeals;
    }

    /**
     * Delete-then-reset, in the same order as purgeDeletedMyFoods. The flag reset runs only after
     * the DELETE succeeds.
     */
    public void purgeDeletedMyMeals() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + myMealsTable + " WHERE deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
            sql = "UPDATE " + myMealsTable + " SET synced=1,updated=0 WHERE identifier='" + identifier + "'";
            try {
                c = database.rawQuery(sql, null);
                c.moveToFirst();
                c.close();
            } catch (Exception ex) {
                logException(ex);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    //my recipe
    public void deleteMyRecipes() {
        // Clears every my_recipes row of the identifier, whatever its flags.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + myRecipesTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Upserts recipes keyed by addDate. Existing rows get every field rewritten, and new ones are
     * inserted. Both branches leave synced=1.
     */
    public void saveMyRecipes(List<MyRecipe> myRecipes) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i = 0; i < myRecipes.size(); i++) {
            MyRecipe myRecipe = myRecipes.get(i);
            try {
                String sql = "SELECT * FROM " + myRecipesTable + " WHERE addDate='" + myRecipe.getAddDate() + "' AND identifier='" + identifier + "'";
                Cursor cursor = database.rawQuery(sql, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                if (count > 0) {
                    // serving and calorie are written as bare numbers. name, image, content and
                    // instruction pass through esc, which doubles any quote. recipeId and addDate
                    // go in as they are.
                    sql = "UPDATE " + myRecipesTable + " SET recipeId = '" + myRecipe.getRecipeId() + "', name = '" + esc(myRecipe.getName())
                            + "', serving = " + myRecipe.getServing() + ", image = '" + esc(myRecipe.getImage()) + "', calorie = " + myRecipe.getCalorie()
                            + ", content = '" + esc(myRecipe.getContent()) + "', instruction = '" + esc(myRecipe.getInstruction())
                            + "', addDate = '" + myRecipe.getAddDate() + "', synced=1,updated=0 WHERE addDate='"
                            + myRecipe.getAddDate() + "' AND identifier='" + identifier + "'";
                    try {
                        Cursor c = database.rawQuery(sql, null);
                        c.moveToFirst();
                        c.close();
                    } catch (Exception ex) {
                        logException(ex);
                    }
                } else {
                    // Insert branch. instruction and serving are bound along with the other
                    // fields, and the deleted and updated columns get their defaults.
                    ContentValues values = new ContentValues();
                    values.put("recipeId", myRecipe.getRecipeId());
                    values.put("name", myRecipe.getName());
                    values.put("serving", myRecipe.getServing());
                    values.put("image", myRecipe.getImage());
                    values.put("calorie", myRecipe.getCalorie());
                    values.put("content", myRecipe.getContent());
                    values.put("instruction", myRecipe.getInstruction());
                    values.put("addDate", myRecipe.getAddDate());
                    values.put("synced", 1);
                    values.put("identifier", identifier);
                    try {
                        database.insert(myRecipesTable, null, values);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }
                cursor.close();
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    public List<MyRecipe> getUnsyncedMyRecipes() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<MyRecipe> myRecipes = new ArrayList<>();
        String sql = "SELECT * FROM " + myRecipesTable + " WHERE synced=0 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Column 3 (serving) is read with getFloat and column 5 (calorie) with getDouble.
                // The remaining columns from 1 to 8 are read as text. Column 0 is not read.
                MyRecipe myRecipe = new MyRecipe(cursor.getString(1), cursor.getString(2), cursor.getFloat(3),
                        cursor.getString(4), cursor.getDouble(5), cursor.getString(6), cursor.getString(7),
                        cursor.getString(8));
                myRecipes.add(myRecipe);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return myRecipes;
    }

    /**
     * Edited rows that are already synced, built with the same mapping as getUnsyncedMyRecipes.
     */
    public List<MyRecipe> getUpdatedMyRecipes() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<MyRecipe> myRecipes = new ArrayList<>();
        String sql = "SELECT * FROM " + myRecipesTable + " WHERE synced=1 AND updated=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                MyRecipe myRecipe = new MyRecipe(cursor.getString(1), cursor.getString(2), cursor.getFloat(3),
                        cursor.getString(4), cursor.getDouble(5), cursor.getString(6), cursor.getString(7),
                        cursor.getString(8));
                myRecipes.add(myRecipe);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return myRecipes;
    }

    /**
     * Synced rows marked deleted. This is the same filter used for the other tables in this class.
     */
    public List<MyRecipe> getDeletedMyRecipes() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<MyRecipe> myRecipes = new ArrayList<>();
        String sql = "SELECT * FROM " + myRecipesTable + " WHERE synced=1 AND deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                MyRecipe myRecipe = new MyRecipe(cursor.getString(1), cursor.getString(2), cursor.getFloat(3),
                        cursor.getString(4), cursor.getDouble(5), cursor.getString(6), cursor.getString(7),
                        cursor.getString(8));
                myRecipes.add(myRecipe);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return myRecipes;
    }

    /**
     * Removes deleted recipes, then marks the rest synced=1, updated=0. The second step only runs
     * if the first succeeds.
     */
    public void purgeDeletedMyRecipes() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + myRecipesTable + " WHERE deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
            sql = "UPDATE " + myRecipesTable + " SET synced=1,updated=0 WHERE identifier='" + identifier + "'";
            try {
                c = database.rawQuery(sql, null);
                c.moveToFirst();
                c.close();
            } catch (Exception ex) {
                logException(ex);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    //log food
    public void deleteLogFoods() {
        // Clears the identifier's entire food log, synced or not. Nothing is flagged deleted, so
        // nothing is reported to the remote side.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + logFoodTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Upserts food log entries keyed by logDate, not addDate. addDate is rewritten as an ordinary
     * field. Each entry is handled independently, so one bad entry is logged and the rest are
     * still saved.
     */
    public void saveLogFoods(List<S_LogFood> logFoods) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i = 0; i < logFoods.size(); i++) {
            S_LogFood logFood = logFoods.get(i);
            try {
                // logDate is the match key. Two entries logged at the same logDate collapse into
                // one row holding the later entry's values.
                String sql = "SELECT * FROM " + logFoodTable + " WHERE logDate='" + logFood.getLogDate() + "' AND identifier='" + identifier + "'";
                Cursor cursor = database.rawQuery(sql, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                if (count > 0) {
                    // mealId, type, unitId and the nutrient values are appended as bare numbers.
                    // foodId and addDate are quoted. detail alone passes through esc. logDate is
                    // not rewritten, because it is the key in the WHERE clause.
                    sql = "UPDATE " + logFoodTable + " SET mealId = " + logFood.getMealId() + ", type = " + logFood.getType()
                            + ", foodId = '" + logFood.getFoodId() + "', unitId = " + logFood.getUnitId() + ", quantity = " + logFood.getQuantity()
                            + ", calorie = " + logFood.getCalorie() + ", protein = " + logFood.getProtein() + ", carb = " + logFood.getCarb()
                            + ", fat = " + logFood.getFat() + ", transFat = " + logFood.getTransFat() + ", satFat = " + logFood.getSatFat()
                            + ", polyFat = " + logFood.getPolyFat() + ", monoFat = " + logFood.getMonoFat() + ", fiber = " + logFood.getFiber()
                            + ", sugar = " + logFood.getSugar() + ", sodium = " + logFood.getSodium() + ", cholesterol = " + logFood.getCholesterol()
                            + ", potassium = " + logFood.getPotassium() + ", iron = " + logFood.getIron() + ", calcium = " + logFood.getCalcium()
                            + ", detail = '" + esc(logFood.getDetail()) + "', addDate = '" + logFood.getAddDate() + "', synced=1,updated=0 WHERE logDate='"
                            + logFood.getLogDate() + "' AND identifier='" + identifier + "'";
                    try {
                        Cursor c = database.rawQuery(sql, null);
                        c.moveToFirst();
                        c.close();
                    } catch (Exception ex) {
                        logException(ex);
                    }
                } else {
                    // The insert binds logDate and addDate separately. The 20 nutrient and
                    // quantity fields use the same names as the UPDATE above.
                    ContentValues values = new ContentValues();
                    values.put("mealId", logFood.getMealId());
                    values.put("type", logFood.getType());
                    values.put("foodId", logFood.getFoodId());
                    values.put("unitId", logFood.getUnitId());
                    values.put("quantity", logFood.getQuantity());
                    values.put("calorie", logFood.getCalorie());
                    values.put("protein", logFood.getProtein());
                    values.put("carb", logFood.getCarb());
                    values.put("fat", logFood.getFat());
                    values.put("transFat", logFood.getTransFat());
                    values.put("satFat", logFood.getSatFat());
                    values.put("polyFat", logFood.getPolyFat());
                    values.put("monoFat", logFood.getMonoFat());
                    values.put("fiber", logFood.getFiber());
                    values.put("sugar", logFood.getSugar());
                    values.put("sodium", logFood.getSodium());
                    values.put("cholesterol", logFood.getCholesterol());
                    values.put("potassium", logFood.getPotassium());
                    values.put("iron", logFood.getIron());
                    values.put("calcium", logFood.getCalcium());
                    values.put("detail", logFood.getDetail());
                    values.put("logDate", logFood.getLogDate());
                    values.put("addDate", logFood.getAddDate());
                    values.put("synced", 1);
                    values.put("identifier", identifier);
                    try {
                        database.insert(logFoodTable, null, values);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }

                cursor.close();
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    public List<S_LogFood> getUnsyncedLogFoods() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_LogFood> logFoods = new ArrayList<>();
        String sql = "SELECT * FROM " + logFoodTable + " WHERE synced=0 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Reads positional columns 1 through 23. Columns 1, 2 and 4 are ints, 3 is text, 5
                // to 20 are doubles, and 21 to 23 are text. This must follow the S_LogFood
                // constructor order. Column 0 is not read.
                S_LogFood logFood = new S_LogFood(cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getInt(4),
                        cursor.getDouble(5), cursor.getDouble(6), cursor.getDouble(7), cursor.getDouble(8),
                        cursor.getDouble(9), cursor.getDouble(10), cursor.getDouble(11), cursor.getDouble(12),
                        cursor.getDouble(13), cursor.getDouble(14), cursor.getDouble(15), cursor.getDouble(16),
                        cursor.getDouble(17), cursor.getDouble(18), cursor.getDouble(19), cursor.getDouble(20),
                        cursor.getString(21), cursor.getString(22), cursor.getString(23));
                logFoods.add(logFood);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return logFoods;
    }

    /**
     * Synced entries flagged updated, mapped the same way as getUnsyncedLogFoods.
     */
    public List<S_LogFood> getUpdatedLogFoods() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_LogFood> logFoods = new ArrayList<>();
        String sql = "SELECT * FROM " + logFoodTable + " WHERE synced=1 AND updated=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_LogFood logFood = new S_LogFood(cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getInt(4),
                        cursor.getDouble(5), cursor.getDouble(6), cursor.getDouble(7), cursor.getDouble(8),
                        cursor.getDouble(9), cursor.getDouble(10), cursor.getDouble(11), cursor.getDouble(12),
                        cursor.getDouble(13), cursor.getDouble(14), cursor.getDouble(15), cursor.getDouble(16),
                        cursor.getDouble(17), cursor.getDouble(18), cursor.getDouble(19), cursor.getDouble(20),
                        cursor.getString(21), cursor.getString(22), cursor.getString(23));
                logFoods.add(logFood);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return logFoods;
    }

    /**
     * Synced entries marked deleted. Entries with deleted=1 that were never synced are not
     * returned, but purgeDeletedLogFoods removes them too.
     */
    public List<S_LogFood> getDeletedLogFoods() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();

        List<S_LogFood> logFoods = new ArrayList<>();
        String sql = "SELECT * FROM " + logFoodTable + " WHERE synced=1 AND deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_LogFood logFood = new S_LogFood(cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getInt(4),
                        cursor.getDouble(5), cursor.getDouble(6), cursor.getDouble(7), cursor.getDouble(8),
                        cursor.getDouble(9), cursor.getDouble(10), cursor.getDouble(11), cursor.getDouble(12),
                        cursor.getDouble(13), cursor.getDouble(14), cursor.getDouble(15), cursor.getDouble(16),
                        cursor.getDouble(17), cursor.getDouble(18), cursor.getDouble(19), cursor.getDouble(20),
                        cursor.getString(21), cursor.getString(22), cursor.getString(23));
                logFoods.add(logFood);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return logFoods;
    }

    /**
     * Physically deletes flagged entries, then marks all remaining log_food rows of the identifier
     * synced=1, updated=0.
     */
    public void purgeDeletedLogFoods() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + logFoodTable + " WHERE deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
            sql = "UPDATE " + logFoodTable + " SET synced=1,updated=0 WHERE identifier='" + identifier + "'";
            try {
                c = database.rawQuery(sql, null);
                c.moveToFirst();
                c.close();
            } catch (Exception ex) {
                logException(ex);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    //log exercise
    public void deleteLogExercises() {
        // Clears the identifier's whole exercise log without flagging anything as deleted.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + logExerciseTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Upserts exercise log entries keyed by logDate. Updates rewrite personal, exerciseId, minute,
     * calorie, addDate and exclude. Inserts add logDate as well.
     */
    public void saveLogExercises(List<S_LogExercise> logExercises) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i = 0; i < logExercises.size(); i++) {
            S_LogExercise logExercise = logExercises.get(i);
            try {
                // Because logDate is the key, at most one entry per timestamp is kept. A later
                // list element with the same logDate replaces the earlier one.
                String sql = "SELECT * FROM " + logExerciseTable + " WHERE logDate='" + logExercise.getLogDate() + "' AND identifier='" + identifier + "'";
                Cursor cursor = database.rawQuery(sql, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                if (count > 0) {
                    // There are no free-text fields here, so esc is not used. exerciseId and
                    // addDate are quoted. personal, minute, calorie and exclude are written as
                    // numbers.
                    sql = "UPDATE " + logExerciseTable + " SET personal = " + logExercise.getPersonal()
                            + ", exerciseId = '" + logExercise.getExerciseId() + "', minute = " + logExercise.getMinute()
                            + ", calorie = " + logExercise.getCalorie() + ", addDate = '" + logExercise.getAddDate()
                            + "', exclude = " + logExercise.getExclude() + ", synced=1,updated=0 WHERE logDate='"
                            + logExercise.getLogDate() + "' AND identifier='" + identifier + "'";
                    try {
                        Cursor c = database.rawQuery(sql, null);
                        c.moveToFirst();
                        c.close();
                    } catch (Exception ex) {
                        logException(ex);
                    }
                } else {
                    // Insert branch. exclude and personal are bound as given, and synced=1 keeps
                    // the new row out of getUnsyncedLogExercises.
                    ContentValues values = new ContentValues();
                    values.put("personal", logExercise.getPersonal());
                    values.put("exerciseId", logExercise.getExerciseId());
                    values.put("minute", logExercise.getMinute());
                    values.put("calorie", logExercise.getCalorie());
                    values.put("logDate", logExercise.getLogDate());
                    values.put("addDate", logExercise.getAddDate());
                    values.put("exclude", logExercise.getExclude());
                    values.put("synced", 1);
                    values.put("identifier", identifier);
                    try {
                        database.insert(logExerciseTable, null, values);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }

                cursor.close();
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    public List<S_LogExercise> getUnsyncedLogExercises() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();

        List<S_LogExercise> logExercises = new ArrayList<>();
        String sql = "SELECT * FROM " + logExerciseTable + " WHERE synced=0 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Columns 1 through 7 map to personal (int), exerciseId (text), minute (int),
                // calorie (double), logDate and addDate (text), and exclude (int). Column 0 is not
                // read.
                S_LogExercise logExercise = new S_LogExercise(cursor.getInt(1), cursor.getString(2), cursor.getInt(3),
                        cursor.getDouble(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7));
                logExercises.add(logExercise);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return logExercises;
    }

    /**
     * Exercise entries that were synced before and edited since.
     */
    public List<S_LogExercise> getUpdatedLogExercises() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_LogExercise> logExercises = new ArrayList<>();
        String sql = "SELECT * FROM " + logExerciseTable + " WHERE synced=1 AND updated=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_LogExercise logExercise = new S_LogExercise(cursor.getInt(1), cursor.getString(2), cursor.getInt(3),
                        cursor.getDouble(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7));
                logExercises.add(logExercise);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return logExercises;
    }

    /**
     * Synced exercise entries that are marked deleted.
     */
    public List<S_LogExercise> getDeletedLogExercises() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();

        List<S_LogExercise> logExercises = new ArrayList<>();
        String sql = "SELECT * FROM " + logExerciseTable + " WHERE synced=1 AND deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_LogExercise logExercise = new S_LogExercise(cursor.getInt(1), cursor.getString(2), cursor.getInt(3),
                        cursor.getDouble(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7));
                logExercises.add(logExercise);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return logExercises;
    }

    /**
     * Removes deleted entries first, then resets the flags on every remaining entry for the
     * identifier.
     */
    public void purgeDeletedLogExercises() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + logExerciseTable + " WHERE deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
            sql = "UPDATE " + logExerciseTable + " SET synced=1,updated=0 WHERE identifier='" + identifier + "'";
            try {
                c = database.rawQuery(sql, null);
                c.moveToFirst();
                c.close();
            } catch (Exception ex) {
                logException(ex);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    //daily
    public void deleteDailyLogs() {
        // Clears every log_daily row of the identifier directly.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + dailyTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Upserts one daily summary per date string within the identifier. Every total is overwritten
     * on update, and the date is bound on insert. Each day is handled in its own try.
     */
    public void saveDailyLogs(List<LogDaily> dailyLogs) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i = 0; i < dailyLogs.size(); i++) {
            LogDaily dailyLog = dailyLogs.get(i);
            try {
                // date is the key. Saving the same date twice keeps a single row holding the
                // second call's totals.
                String sql = "SELECT * FROM " + dailyTable + " WHERE date='" + dailyLog.getDate() + "' AND identifier='" + identifier + "'";
                Cursor cursor = database.rawQuery(sql, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                if (count > 0) {
                    // All fields are numeric, so nothing is escaped. Each value is appended in
                    // Java's default text form. For example, a water value of 1.5 is written as
                    // 1.5. updated is cleared along with the new totals.
                    sql = "UPDATE " + dailyTable + " SET breakfast = " + dailyLog.getBreakfast()
                            + ", lunch = " + dailyLog.getLunch() + ", dinner = " + dailyLog.getDinner()
                            + ", snack = " + dailyLog.getSnack() + ", burned = " + dailyLog.getBurned()
                            + ", minute = " + dailyLog.getMinute() + ", water = " + dailyLog.getWater()
                            + ", steps = " + dailyLog.getSteps() + ", protein = " + dailyLog.getProtein()
                            + ", carb = " + dailyLog.getCarb() + ", fat = " + dailyLog.getFat()
                            + ", transFat = " + dailyLog.getTransFat() + ", satFat = " + dailyLog.getSatFat()
                            + ", polyFat = " + dailyLog.getPolyFat() + ", monoFat = " + dailyLog.getMonoFat()
                            + ", fiber = " + dailyLog.getFiber() + ", sugar = " + dailyLog.getSugar()
                            + ", sodium = " + dailyLog.getSodium() + ", cholesterol = " + dailyLog.getCholesterol()
                            + ", potassium = " + dailyLog.getPotassium() + ", iron = " + dailyLog.getIron()
                            + ", calcium = " + dailyLog.getCalcium() + ", synced=1,updated=0 WHERE date='"
                            + dailyLog.getDate() + "' AND identifier='" + identifier + "'";
                    try {
                        Cursor c = database.rawQuery(sql, null);
                        c.moveToFirst();
                        c.close();
                    } catch (Exception ex) {
                        logException(ex);
                    }
                } else {
                    // The insert binds date first, followed by the meal, activity and nutrient
                    // totals. updated and deleted take the table defaults.
                    ContentValues values = new ContentValues();
                    values.put("date", dailyLog.getDate());
                    values.put("breakfast", dailyLog.getBreakfast());
                    values.put("lunch", dailyLog.getLunch());
                    values.put("dinner", dailyLog.getDinner());
                    values.put("snack", dailyLog.getSnack());
                    values.put("burned", dailyLog.getBurned());
                    values.put("minute", dailyLog.getMinute());
                    values.put("water", dailyLog.getWater());
                    values.put("steps", dailyLog.getSteps());
                    values.put("protein", dailyLog.getProtein());
                    values.put("carb", dailyLog.getCarb());
                    values.put("fat", dailyLog.getFat());
                    values.put("transFat", dailyLog.getTransFat());
                    values.put("satFat", dailyLog.getSatFat());
                    values.put("polyFat", dailyLog.getPolyFat());
                    values.put("monoFat", dailyLog.getMonoFat());
                    values.put("fiber", dailyLog.getFiber());
                    values.put("sugar", dailyLog.getSugar());
                    values.put("sodium", dailyLog.getSodium());
                    values.put("cholesterol", dailyLog.getCholesterol());
                    values.put("potassium", dailyLog.getPotassium());
                    values.put("iron", dailyLog.getIron());
                    values.put("calcium", dailyLog.getCalcium());
                    values.put("synced", 1);
                    values.put("identifier", identifier);
                    try {
                        database.insert(dailyTable, null, values);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }

                cursor.close();
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    public List<LogDaily> getUnsyncedDailyLogs() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<LogDaily> dailyLogs = new ArrayList<>();
        String sql = "SELECT * FROM " + dailyTable + " WHERE synced=0 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Unlike the food tables, the read starts at column 0. That column is the date as
                // text. Column 1 is read as float, 2 to 5 as doubles, 6 as int, 7 as float, 8 as
                // int and 9 to 22 as doubles. Reordering the table columns would break this
                // mapping.
                LogDaily dailyLog = new LogDaily(cursor.getString(0), cursor.getFloat(1), cursor.getDouble(2),
                        cursor.getDouble(3), cursor.getDouble(4), cursor.getDouble(5), cursor.getInt(6),
                        cursor.getFloat(7), cursor.getInt(8), cursor.getDouble(9), cursor.getDouble(10),
                        cursor.getDouble(11), cursor.getDouble(12), cursor.getDouble(13), cursor.getDouble(14),
                        cursor.getDouble(15), cursor.getDouble(16), cursor.getDouble(17), cursor.getDouble(18),
                        cursor.getDouble(19), cursor.getDouble(20), cursor.getDouble(21), cursor.getDouble(22));
                dailyLogs.add(dailyLog);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return dailyLogs;
    }

    /**
     * Synced daily rows with updated=1, using the same mapping as getUnsyncedDailyLogs. This table
     * has no deleted getter or purge.
     */
    public List<LogDaily> getUpdatedDailyLogs() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<LogDaily> dailyLogs = new ArrayList<>();
        String sql = "SELECT * FROM " + dailyTable + " WHERE synced=1 AND updated=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                LogDaily dailyLog = new LogDaily(cursor.getString(0), cursor.getFloat(1), cursor.getDouble(2),
                        cursor.getDouble(3), cursor.getDouble(4), cursor.getDouble(5), cursor.getInt(6),
                        cursor.getFloat(7), cursor.getInt(8), cursor.getDouble(9), cursor.getDouble(10),
                        cursor.getDouble(11), cursor.getDouble(12), cursor.getDouble(13), cursor.getDouble(14),
                        cursor.getDouble(15), cursor.getDouble(16), cursor.getDouble(17), cursor.getDouble(18),
                        cursor.getDouble(19), cursor.getDouble(20), cursor.getDouble(21), cursor.getDouble(22));
                dailyLogs.add(dailyLog);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return dailyLogs;
    }

    /**
     * Stamps every daily row of the identifier synced=1, updated=0 without deleting anything. It
     * stands in for a purge, since no daily row is ever removed through a deleted flag here.
     */
    public void markDailySynced() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "UPDATE " + dailyTable + " SET synced=1,updated=0 WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    //recent exercise
    public void deleteRecentExercises() {
        // Empties the recent_exercise list of the identifier.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + recentExerciseTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Insert-only by exerciseId. An exercise already present is left exactly as it was, so new
     * calorie or minute values for it are dropped. Only unseen exercises are added, with synced=1.
     */
    public void saveRecentExercises(List<RecentExercise> recentExercises) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i = 0; i < recentExercises.size(); i++) {
            RecentExercise recentExercise = recentExercises.get(i);
            try {
                String sql = "SELECT * FROM " + recentExerciseTable + " WHERE exerciseId='" + recentExercise.getExerciseId()
                        + "' AND identifier='" + identifier + "'";
                Cursor cursor = database.rawQuery(sql, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                // A count of zero is the only case that writes anything. There is no update
                // branch, so the count check is what prevents duplicates.
                if (count == 0) {
                    ContentValues values = new ContentValues();
                    values.put("personal", recentExercise.getPersonal());
                    values.put("exerciseId", recentExercise.getExerciseId());
                    values.put("name", recentExercise.getName());
                    values.put("met", recentExercise.getMet());
                    values.put("calorie", recentExercise.getCalorie());
                    values.put("minute", recentExercise.getMinute());
                    values.put("synced", 1);
                    values.put("identifier", identifier);
                    try {
                        database.insert(recentExerciseTable, null, values);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }

                cursor.close();
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    public List<RecentExercise> getUnsyncedRecentExercises() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<RecentExercise> recentExercises = new ArrayList<>();
        String sql = "SELECT * FROM " + recentExerciseTable + " WHERE synced=0 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Columns 1 through 6 map to personal (int), exerciseId and name (text), met and
                // calorie (doubles), and minute (int). Column 0 is not read.
                RecentExercise recentExercise = new RecentExercise(cursor.getInt(1), cursor.getString(2),
                        cursor.getString(3), cursor.getDouble(4), cursor.getDouble(5), cursor.getInt(6));
                recentExercises.add(recentExercise);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return recentExercises;
    }

    /**
     * Synced recent exercises marked deleted. This table has no getUpdated variant, because the
     * save path never edits existing rows.
     */
    public List<RecentExercise> getDeletedRecentExercises() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<RecentExercise> recentExercises = new ArrayList<>();
        String sql = "SELECT * FROM " + recentExerciseTable + " WHERE synced=1 AND deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                RecentExercise recentExercise = new RecentExercise(cursor.getInt(1), cursor.getString(2),
                        cursor.getString(3), cursor.getDouble(4), cursor.getDouble(5), cursor.getInt(6));
                recentExercises.add(recentExercise);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return recentExercises;
    }

    /**
     * Deletes flagged rows, then sets synced=1 on the rest. Unlike the my_ and log_ tables, this
     * purge leaves updated as it is.
     */
    public void purgeDeletedRecentExercises() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + recentExerciseTable + " WHERE deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
            sql = "UPDATE " + recentExerciseTable + " SET synced=1 WHERE identifier='" + identifier + "'";
            try {
                c = database.rawQuery(sql, null);
                c.moveToFirst();
                c.close();
            } catch (Exception ex) {
                logException(ex);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    //log body
    public void deleteLogBodies() {
        // Clears every body-measurement row of the identifier.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + bodyTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Upserts body measurements keyed on the pair of type and date, so one date can hold one row
     * per measurement type. Only size changes on update.
     */
    public void saveLogBodies(List<S_LogBody> logBodies) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i = 0; i < logBodies.size(); i++) {
            S_LogBody logBody = logBodies.get(i);
            try {
                // type is compared as a bare number and date as a quoted string. For example, type
                // 2 on one date and type 3 on the same date are separate rows.
                String sql = "SELECT * FROM " + bodyTable + " WHERE type=" + logBody.getType() + " AND date='" + logBody.getDate() + "' AND identifier='" + identifier + "'";
                Cursor cursor = database.rawQuery(sql, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                if (count > 0) {
                    // Only size is rewritten. type and date stay in the WHERE clause, because
                    // together they form the key.
                    sql = "UPDATE " + bodyTable + " SET size = " + logBody.getSize() + ", synced=1,updated=0 WHERE type=" + logBody.getType() + " AND date='" + logBody.getDate() + "' AND identifier='" + identifier + "'";
                    try {
                        Cursor c = database.rawQuery(sql, null);
                        c.moveToFirst();
                        c.close();
                    } catch (Exception ex) {
                        logException(ex);
                    }
                } else {
                    // The insert stores type, size and date with synced=1 under the current
                    // identifier.
                    ContentValues values = new ContentValues();
                    values.put("type", logBody.getType());
                    values.put("size", logBody.getSize());
                    values.put("date", logBody.getDate());
                    values.put("synced", 1);
                    values.put("identifier", identifier);
                    try {
                        database.insert(bodyTable, null, values);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }

                cursor.close();
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    public List<S_LogBody> getUnsyncedLogBodies() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_LogBody> logBodies = new ArrayList<>();
        String sql = "SELECT * FROM " + bodyTable + " WHERE synced=0 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Column 1 is type (int), column 2 is size (float) and column 3 is date (text).
                // Column 0 is not read.
                S_LogBody logBody = new S_LogBody(cursor.getInt(1), cursor.getFloat(2), cursor.getString(3));
                logBodies.add(logBody);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return logBodies;
    }

    /**
     * Synced body rows flagged updated.
     */
    public List<S_LogBody> getUpdatedLogBodies() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_LogBody> logBodies = new ArrayList<>();
        String sql = "SELECT * FROM " + bodyTable + " WHERE synced=1 AND updated=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_LogBody logBody = new S_LogBody(cursor.getInt(1), cursor.getFloat(2), cursor.getString(3));
                logBodies.add(logBody);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return logBodies;
    }

    /**
     * Synced body rows flagged deleted.
     */
    public List<S_LogBody> getDeletedLogBodies() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_LogBody> logBodies = new ArrayList<>();
        String sql = "SELECT * FROM " + bodyTable + " WHERE synced=1 AND deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_LogBody logBody = new S_LogBody(cursor.getInt(1), cursor.getFloat(2), cursor.getString(3));
                logBodies.add(logBody);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return logBodies;
    }

    /**
     * Deletes flagged body rows, then resets synced and updated on the rest.
     */
    public void purgeDeletedLogBodies() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + bodyTable + " WHERE deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
            sql = "UPDATE " + bodyTable + " SET synced=1,updated=0 WHERE identifier='" + identifier + "'";
            try {
                c = database.rawQuery(sql, null);
                c.moveToFirst();
                c.close();
            } catch (Exception ex) {
                logException(ex);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    //recent food
    public void deleteRecentFoods() {
        // Clears the identifier's recent_food list.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + recentFoodTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Insert-only by foodId, like saveRecentExercises. A food already in the recent list is not
     * refreshed, even if its nutrients changed. The S_FavFood type is shared with the favourites
     * table.
     */
    public void saveRecentFoods(List<S_FavFood> recentFoods) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i = 0; i < recentFoods.size(); i++) {
            S_FavFood recentFood = recentFoods.get(i);
            try {
                String sql = "SELECT * FROM " + recentFoodTable + " WHERE foodId='" + recentFood.getFoodId() + "' AND identifier='" + identifier + "'";
                Cursor cursor = database.rawQuery(sql, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                // With no update branch, the zero-count check is what keeps one row per foodId.
                if (count == 0) {
                    ContentValues values = new ContentValues();
                    values.put("foodId", recentFood.getFoodId());
                    values.put("name", recentFood.getName());
                    values.put("brand", recentFood.getBrand());
                    values.put("verify", recentFood.getVerify());
                    values.put("catId", recentFood.getCatId());
                    values.put("calorie", recentFood.getCalorie());
                    values.put("protein", recentFood.getProtein());
                    values.put("carb", recentFood.getCarb());
                    values.put("fiber", recentFood.getFiber());
                    values.put("sugar", recentFood.getSugar());
                    values.put("fat", recentFood.getFat());
                    values.put("transFat", recentFood.getTransFat());
                    values.put("satFat", recentFood.getSatFat());
                    values.put("polyFat", recentFood.getPolyFat());
                    values.put("monoFat", recentFood.getMonoFat());
                    values.put("cholesterol", recentFood.getCholesterol());
                    values.put("sodium", recentFood.getSodium());
                    values.put("potassium", recentFood.getPotassium());
                    values.put("iron", recentFood.getIron());
                    values.put("calcium", recentFood.getCalcium());
                    // units is bound as given. The favourites update path passes the same field
                    // through esc, because it builds SQL text instead.
                    values.put("units", recentFood.getUnits());
                    values.put("synced", 1);
                    values.put("identifier", identifier);
                    try {
                        database.insert(recentFoodTable, null, values);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }

                cursor.close();
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    public List<S_FavFood> getUnsyncedRecentFoods() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_FavFood> recentFoods = new ArrayList<>();
        String sql = "SELECT * FROM " + recentFoodTable + " WHERE synced=0 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Columns 1 through 21 are read in the S_FavFood constructor order: three text
                // fields, two ints, fifteen doubles and a final text field for units. Column 0 is
                // not read.
                S_FavFood recentFood = new S_FavFood(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getInt(4), cursor.getInt(5), cursor.getDouble(6), cursor.getDouble(7), cursor.getDouble(8),
                        cursor.getDouble(9), cursor.getDouble(10), cursor.getDouble(11), cursor.getDouble(12), cursor.getDouble(13),
                        cursor.getDouble(14), cursor.getDouble(15), cursor.getDouble(16), cursor.getDouble(17), cursor.getDouble(18),
                        cursor.getDouble(19), cursor.getDouble(20), cursor.getString(21));
                recentFoods.add(recentFood);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return recentFoods;
    }

    /**
     * Synced recent foods marked deleted. There is no updated variant, because existing recent
     * rows are never rewritten here.
     */
    public List<S_FavFood> getDeletedRecentFoods() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_FavFood> recentFoods = new ArrayList<>();
        String sql = "SELECT * FROM " + recentFoodTable + " WHERE synced=1 AND deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_FavFood recentFood = new S_FavFood(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getInt(4), cursor.getInt(5), cursor.getDouble(6), cursor.getDouble(7), cursor.getDouble(8),
                        cursor.getDouble(9), cursor.getDouble(10), cursor.getDouble(11), cursor.getDouble(12), cursor.getDouble(13),
                        cursor.getDouble(14), cursor.getDouble(15), cursor.getDouble(16), cursor.getDouble(17), cursor.getDouble(18),
                        cursor.getDouble(19), cursor.getDouble(20), cursor.getString(21));
                recentFoods.add(recentFood);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return recentFoods;
    }

    /**
     * Deletes flagged recent foods, then sets synced=1 on the rest, leaving updated unchanged.
     */
    public void purgeDeletedRecentFoods() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + recentFoodTable + " WHERE deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
            sql = "UPDATE " + recentFoodTable + " SET synced=1 WHERE identifier='" + identifier + "'";
            try {
                c = database.rawQuery(sql, null);
                c.moveToFirst();
                c.close();
            } catch (Exception ex) {
                logException(ex);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    //recent meal
    public void deleteRecentMeals() {
        // Clears the identifier's recent_meal list.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + recentMealTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Insert-only by mealId. An existing recent meal keeps its stored name, image, calorie and
     * content.
     */
    public void saveRecentMeals(List<S_RecentMeal> recentMeals) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i = 0; i < recentMeals.size(); i++) {
            S_RecentMeal recentMeal = recentMeals.get(i);
            try {
                String sql = "SELECT * FROM " + recentMealTable + " WHERE mealId='" + recentMeal.getMealId()
                        + "' AND identifier='" + identifier + "'";
                Cursor cursor = database.rawQuery(sql, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                // A new meal row gets synced=1 and the identifier. Any other column is left to its
                // default.
                if (count == 0) {
                    ContentValues values = new ContentValues();
                    values.put("mealId", recentMeal.getMealId());
                    values.put("name", recentMeal.getName());
                    values.put("image", recentMeal.getImage());
                    values.put("calorie", recentMeal.getCalorie());
                    values.put("content", recentMeal.getContent());
                    values.put("synced", 1);
                    values.put("identifier", identifier);
                    try {
                        database.insert(recentMealTable, null, values);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }

                cursor.close();
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    public List<S_RecentMeal> getUnsyncedRecentMeals() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_RecentMeal> recentMeals = new ArrayList<>();
        String sql = "SELECT * FROM " + recentMealTable + " WHERE synced=0 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Columns 1 through 5 are mealId, name and image (text), calorie (double) and
                // content (text). Column 0 is not read.
                S_RecentMeal recentMeal = new S_RecentMeal(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getDouble(4), cursor.getString(5));
                recentMeals.add(recentMeal);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return recentMeals;
    }

    /**
     * Synced recent meals marked deleted.
     */
    public List<S_RecentMeal> getDeletedRecentMeals() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_RecentMeal> recentMeals = new ArrayList<>();
        String sql = "SELECT * FROM " + recentMealTable + " WHERE synced=1 AND deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_RecentMeal recentMeal = new S_RecentMeal(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getDouble(4), cursor.getString(5));
                recentMeals.add(recentMeal);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return recentMeals;
    }

    /**
     * Removes flagged recent meals, then sets synced=1 on the rest without touching updated.
     */
    public void purgeDeletedRecentMeals() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + recentMealTable + " WHERE deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
            sql = "UPDATE " + recentMealTable + " SET synced=1 WHERE identifier='" + identifier + "'";
            try {
                c = database.rawQuery(sql, null);
                c.moveToFirst();
                c.close();
            } catch (Exception ex) {
                logException(ex);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    //recent recipe
    public void deleteRecentRecipes() {
        // Clears the identifier's recent_recipe list.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + recentRecipeTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Insert-only by recipeId. Recipes already listed are skipped, so their stored values stay as
     * first saved.
     */
    public void saveRecentRecipes(List<S_RecentRecipe> recentRecipes) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i = 0; i < recentRecipes.size(); i++) {
            S_RecentRecipe recentRecipe = recentRecipes.get(i);
            try {
                String sql = "SELECT * FROM " + recentRecipeTable + " WHERE recipeId='" + recentRecipe.getRecipeId()
                        + "' AND identifier='" + identifier + "'";
                Cursor cursor = database.rawQuery(sql, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                // Adds only unseen recipeIds, with serving, calorie, content and instruction bound
                // as given.
                if (count == 0) {
                    ContentValues values = new ContentValues();
                    values.put("recipeId", recentRecipe.getRecipeId());
                    values.put("name", recentRecipe.getName());
                    values.put("serving", recentRecipe.getServing());
                    values.put("image", recentRecipe.getImage());
                    values.put("calorie", recentRecipe.getCalorie());
                    values.put("content", recentRecipe.getContent());
                    values.put("instruction", recentRecipe.getInstruction());
                    values.put("synced", 1);
                    values.put("identifier", identifier);
                    try {
                        database.insert(recentRecipeTable, null, values);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }

                cursor.close();
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    public List<S_RecentRecipe> getUnsyncedRecentRecipes() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_RecentRecipe> recentRecipes = new ArrayList<>();
        String sql = "SELECT * FROM " + recentRecipeTable + " WHERE synced=0 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Column 3 (serving) is read as float and column 5 (calorie) as double. The other
                // columns from 1 to 7 are text. Column 0 is not read.
                S_RecentRecipe recentRecipe = new S_RecentRecipe(cursor.getString(1), cursor.getString(2), cursor.getFloat(3),
                        cursor.getString(4), cursor.getDouble(5), cursor.getString(6), cursor.getString(7));
                recentRecipes.add(recentRecipe);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return recentRecipes;
    }

    /**
     * Synced recent recipes marked deleted.
     */
    public List<S_RecentRecipe> getDeletedRecentRecipes() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_RecentRecipe> recentRecipes = new ArrayList<>();
        String sql = "SELECT * FROM " + recentRecipeTable + " WHERE synced=1 AND deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_RecentRecipe recentRecipe = new S_RecentRecipe(cursor.getString(1), cursor.getString(2), cursor.getFloat(3),
                        cursor.getString(4), cursor.getDouble(5), cursor.getString(6), cursor.getString(7));
                recentRecipes.add(recentRecipe);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return recentRecipes;
    }

    /**
     * Deletes flagged recent recipes, then sets synced=1 on the remaining ones.
     */
    public void purgeDeletedRecentRecipes() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + recentRecipeTable + " WHERE deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
            sql = "UPDATE " + recentRecipeTable + " SET synced=1 WHERE identifier='" + identifier + "'";
            try {
                c = database.rawQuery(sql, null);
                c.moveToFirst();
                c.close();
            } catch (Exception ex) {
                logException(ex);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    //my goal
    public void deleteGoals() {
        // Removes the identifier's goal row or rows.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + myGoalTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * my_goal holds one logical row per identifier. The lookup ignores every field of the Goal, so
     * each list element overwrites whatever row exists. For example, with two goals the first is
     * inserted on an empty table and the second then updates it, leaving the second goal's values.
     */
    public void saveGoals(List<Goal> goals) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i = 0; i < goals.size(); i++) {
            Goal goal = goals.get(i);
            // The SQL string is rebuilt each time round the loop because the update branch
            // replaces it. A fresh SELECT is needed for the next element.
            String sql = "SELECT * FROM " + myGoalTable + " WHERE identifier='" + identifier + "'";
            try {
                Cursor cursor = database.rawQuery(sql, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                if (count > 0) {
                    // Every column is rewritten for all of the identifier's goal rows. birth,
                    // startDate and achiveDate are quoted. The numeric targets are appended as
                    // plain numbers without escaping.
                    sql = "UPDATE " + myGoalTable + " SET birth = '" + goal.getBirth() + "', height = " + goal.getHeight()
                            + ", type = " + goal.getType() + ", activity = " + goal.getActivity() + ", initWeight = "
                            + goal.getInitWeight() + ", goalWeight = " + goal.getGoalWeight() + ", changeWeight = "
                            + goal.getChangeWeight() + ", stepWeight = " + goal.getStepWeight() + ", startDate = '"
                            + goal.getStartDate() + "', achiveDate = '" + goal.getAchiveDate() + "', dayCalorie = "
                            + goal.getDayCalorie() + ", dayProtein = " + goal.getDayProtein() + ", dayCarb = "
                            + goal.getDayCarb() + ", dayFat = " + goal.getDayFat() + ", synced=1,updated=0 WHERE identifier='" + identifier + "'";
                    try {
                        Cursor c = database.rawQuery(sql, null);
                        c.moveToFirst();
                        c.close();
                    } catch (Exception ex) {
                        logException(ex);
                    }
                } else {
                    // The insert runs only when the identifier has no goal row yet, which creates
                    // the single row that later saves update.
                    ContentValues values = new ContentValues();
                    values.put("birth", goal.getBirth());
                    values.put("height", goal.getHeight());
                    values.put("type", goal.getType());
                    values.put("activity", goal.getActivity());
                    values.put("initWeight", goal.getInitWeight());
                    values.put("goalWeight", goal.getGoalWeight());
                    values.put("changeWeight", goal.getChangeWeight());
                    values.put("stepWeight", goal.getStepWeight());
                    values.put("startDate", goal.getStartDate());
                    values.put("achiveDate", goal.getAchiveDate());
                    values.put("dayCalorie", goal.getDayCalorie());
                    values.put("dayProtein", goal.getDayProtein());
                    values.put("dayCarb", goal.getDayCarb());
                    values.put("dayFat", goal.getDayFat());
                    values.put("synced", 1);
                    values.put("identifier", identifier);
                    try {
                        database.insert(myGoalTable, null, values);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }

                cursor.close();
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    public List<Goal> getUnsyncedGoals() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<Goal> goals = new ArrayList<>();
        String sql = "SELECT * FROM " + myGoalTable + " WHERE synced=0 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Reading starts at column 0, which holds birth as text. Columns 1 to 3 are ints,
                // 4 to 7 are floats, 8 and 9 are dates as text, and 10 to 13 are daily targets as
                // doubles.
                Goal goal = new Goal(cursor.getString(0), cursor.getInt(1), cursor.getInt(2),
                        cursor.getInt(3), cursor.getFloat(4), cursor.getFloat(5),
                        cursor.getFloat(6), cursor.getFloat(7), cursor.getString(8),
                        cursor.getString(9), cursor.getDouble(10), cursor.getDouble(11),
                        cursor.getDouble(12), cursor.getDouble(13));
                goals.add(goal);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return goals;
    }

    /**
     * The goal row when it is synced and flagged updated. Since there is only one row, the list
     * holds at most one element per identifier in practice.
     */
    public List<Goal> getUpdatedGoals() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<Goal> goals = new ArrayList<>();
        String sql = "SELECT * FROM " + myGoalTable + " WHERE synced=1 AND updated=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Goal goal = new Goal(cursor.getString(0), cursor.getInt(1), cursor.getInt(2),
                        cursor.getInt(3), cursor.getFloat(4), cursor.getFloat(5),
                        cursor.getFloat(6), cursor.getFloat(7), cursor.getString(8),
                        cursor.getString(9), cursor.getDouble(10), cursor.getDouble(11),
                        cursor.getDouble(12), cursor.getDouble(13));
                goals.add(goal);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return goals;
    }

    /**
     * Goal rows that are synced and marked deleted.
     */
    public List<Goal> getDeletedGoals() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<Goal> goals = new ArrayList<>();
        String sql = "SELECT * FROM " + myGoalTable + " WHERE synced=1 AND deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Goal goal = new Goal(cursor.getString(0), cursor.getInt(1), cursor.getInt(2),
                        cursor.getInt(3), cursor.getFloat(4), cursor.getFloat(5),
                        cursor.getFloat(6), cursor.getFloat(7), cursor.getString(8),
                        cursor.getString(9), cursor.getDouble(10), cursor.getDouble(11),
                        cursor.getDouble(12), cursor.getDouble(13));
                goals.add(goal);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return goals;
    }

    /**
     * Deletes a flagged goal, then resets the flags on whatever remains.
     */
    public void purgeDeletedGoals() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + myGoalTable + " WHERE deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
            sql = "UPDATE " + myGoalTable + " SET synced=1,updated=0 WHERE identifier='" + identifier + "'";
            try {
                c = database.rawQuery(sql, null);
                c.moveToFirst();
                c.close();
            } catch (Exception ex) {
                logException(ex);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    //favorite food
    public void deleteFavFoods() {
        // Clears the identifier's favourites.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + favoriteFoodsTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Favourites are upserted by foodId, unlike the insert-only recent foods. An existing
     * favourite gets every nutrient, name, brand and units rewritten. The parameter is named
     * recentFoods, but it writes to favorite_foods.
     */
    public void saveFavFoods(List<S_FavFood> recentFoods) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i = 0; i < recentFoods.size(); i++) {
            S_FavFood recentFood = recentFoods.get(i);
            try {
                String sql = "SELECT * FROM " + favoriteFoodsTable + " WHERE foodId='" + recentFood.getFoodId()
                        + "' AND identifier='" + identifier + "'";
                Cursor cursor = database.rawQuery(sql, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                if (count > 0) {
                    // name, brand and units pass through esc. verify, catId and the nutrient
                    // values are appended as numbers. foodId stays as the key in the WHERE clause.
                    sql = "UPDATE " + favoriteFoodsTable + " SET name = '" + esc(recentFood.getName()) + "', brand = '"
                            + esc(recentFood.getBrand()) + "', verify = " + recentFood.getVerify() + ", catId = "
                            + recentFood.getCatId() + ", calorie = " + recentFood.getCalorie()
                            + ", protein = " + recentFood.getProtein() + ", carb = " + recentFood.getCarb()
                            + ", fiber = " + recentFood.getFiber() + ", sugar = " + recentFood.getSugar()
                            + ", fat = " + recentFood.getFat() + ", transFat = " + recentFood.getTransFat()
                            + ", satFat = " + recentFood.getSatFat() + ", polyFat = " + recentFood.getPolyFat()
                            + ", monoFat = " + recentFood.getMonoFat() + ", cholesterol = " + recentFood.getCholesterol()
                            + ", sodium = " + recentFood.getSodium() + ", potassium = " + recentFood.getPotassium()
                            + ", iron = " + recentFood.getIron() + ", calcium = " + recentFood.getCalcium()
                            + ", units = '" + esc(recentFood.getUnits()) + "', synced=1,updated=0 WHERE foodId='"
                            + recentFood.getFoodId() + "' AND identifier='" + identifier + "'";
                    try {
                        Cursor c = database.rawQuery(sql, null);
                        c.moveToFirst();
                        c.close();
                    } catch (Exception ex) {
                        logException(ex);
                    }
                } else {
                    // The insert branch uses the same field list as saveRecentFoods, with synced=1
                    // and the identifier added.
                    ContentValues values = new ContentValues();
                    values.put("foodId", recentFood.getFoodId());
                    values.put("name", recentFood.getName());
                    values.put("brand", recentFood.getBrand());
                    values.put("verify", recentFood.getVerify());
                    values.put("catId", recentFood.getCatId());
                    values.put("calorie", recentFood.getCalorie());
                    values.put("protein", recentFood.getProtein());
                    values.put("carb", recentFood.getCarb());
                    values.put("fiber", recentFood.getFiber());
                    values.put("sugar", recentFood.getSugar());
                    values.put("fat", recentFood.getFat());
                    values.put("transFat", recentFood.getTransFat());
                    values.put("satFat", recentFood.getSatFat());
                    values.put("polyFat", recentFood.getPolyFat());
                    values.put("monoFat", recentFood.getMonoFat());
                    values.put("cholesterol", recentFood.getCholesterol());
                    values.put("sodium", recentFood.getSodium());
                    values.put("potassium", recentFood.getPotassium());
                    values.put("iron", recentFood.getIron());
                    values.put("calcium", recentFood.getCalcium());
                    values.put("units", recentFood.getUnits());
                    values.put("synced", 1);
                    values.put("identifier", identifier);
                    try {
                        database.insert(favoriteFoodsTable, null, values);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }

                cursor.close();
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    public List<S_FavFood> getUnsyncedFavFoods() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_FavFood> recentFoods = new ArrayList<>();
        String sql = "SELECT * FROM " + favoriteFoodsTable + " WHERE synced=0 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Same 21-column mapping as the recent foods reader. Any schema change to either
                // table must keep the two aligned with S_FavFood.
                S_FavFood recentFood = new S_FavFood(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getInt(4), cursor.getInt(5), cursor.getDouble(6), cursor.getDouble(7), cursor.getDouble(8),
                        cursor.getDouble(9), cursor.getDouble(10), cursor.getDouble(11), cursor.getDouble(12), cursor.getDouble(13),
                        cursor.getDouble(14), cursor.getDouble(15), cursor.getDouble(16), cursor.getDouble(17), cursor.getDouble(18),
                        cursor.getDouble(19), cursor.getDouble(20), cursor.getString(21));
                recentFoods.add(recentFood);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return recentFoods;
    }

    /**
     * Favourites that are synced and flagged updated. Unlike the recent tables, favourites are
     * edited in place.
     */
    public List<S_FavFood> getUpdatedFavFoods() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_FavFood> recentFoods = new ArrayList<>();
        String sql = "SELECT * FROM " + favoriteFoodsTable + " WHERE synced=1 AND updated=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_FavFood recentFood = new S_FavFood(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getInt(4), cursor.getInt(5), cursor.getDouble(6), cursor.getDouble(7), cursor.getDouble(8),
                        cursor.getDouble(9), cursor.getDouble(10), cursor.getDouble(11), cursor.getDouble(12), cursor.getDouble(13),
                        cursor.getDouble(14), cursor.getDouble(15), cursor.getDouble(16), cursor.getDouble(17), cursor.getDouble(18),
                        cursor.getDouble(19), cursor.getDouble(20), cursor.getString(21));
                recentFoods.add(recentFood);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return recentFoods;
    }

    /**
     * Synced favourites marked deleted.
     */
    public List<S_FavFood> getDeletedFavFoods() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_FavFood> recentFoods = new ArrayList<>();
        String sql = "SELECT * FROM " + favoriteFoodsTable + " WHERE synced=1 AND deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_FavFood recentFood = new S_FavFood(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getInt(4), cursor.getInt(5), cursor.getDouble(6), cursor.getDouble(7), cursor.getDouble(8),
                        cursor.getDouble(9), cursor.getDouble(10), cursor.getDouble(11), cursor.getDouble(12), cursor.getDouble(13),
                        cursor.getDouble(14), cursor.getDouble(15), cursor.getDouble(16), cursor.getDouble(17), cursor.getDouble(18),
                        cursor.getDouble(19), cursor.getDouble(20), cursor.getString(21));
                recentFoods.add(recentFood);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return recentFoods;
    }

    /**
     * Removes flagged favourites, then marks all remaining favourites synced=1, updated=0.
     */
    public void purgeDeletedFavFoods() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + favoriteFoodsTable + " WHERE deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
            sql = "UPDATE " + favoriteFoodsTable + " SET synced=1,updated=0 WHERE identifier='" + identifier + "'";
            try {
                c = database.rawQuery(sql, null);
                c.moveToFirst();
                c.close();
            } catch (Exception ex) {
                logException(ex);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    //my exercise
    public void deleteMyExercises() {
        // Clears the identifier's custom exercises.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + myExercisesTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Custom exercises are upserted by exerciseId. The update rewrites name, calorie, minute and
     * addDate. The insert binds the same fields plus the key.
     */
    public void saveMyExercises(List<S_MyExercise> myExercises) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i = 0; i < myExercises.size(); i++) {
            S_MyExercise myExercise = myExercises.get(i);
            try {
                String sql = "SELECT * FROM " + myExercisesTable + " WHERE exerciseId='" + myExercise.getExerciseId() + "' AND identifier='" + identifier + "'";
                Cursor cursor = database.rawQuery(sql, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                if (count > 0) {
                    // name is the only escaped field. calorie and minute are numeric, and addDate
                    // is quoted as it is.
                    sql = "UPDATE " + myExercisesTable + " SET name = '" + esc(myExercise.getName())
                            + "', calorie = " + myExercise.getCalorie() + ", minute = " + myExercise.getMinute()
                            + ", addDate = '" + myExercise.getAddDate() + "', synced=1,updated=0 WHERE exerciseId='"
                            + myExercise.getExerciseId() + "' AND identifier='" + identifier + "'";
                    try {
                        Cursor c = database.rawQuery(sql, null);
                        c.moveToFirst();
                        c.close();
                    } catch (Exception ex) {
                        logException(ex);
                    }
                } else {
                    ContentValues values = new ContentValues();
                    values.put("exerciseId", myExercise.getExerciseId());
                    values.put("name", myExercise.getName());
                    values.put("calorie", myExercise.getCalorie());
                    values.put("minute", myExercise.getMinute());
                    values.put("addDate", myExercise.getAddDate());
                    values.put("synced", 1);
                    values.put("identifier", identifier);
                    try {
                        database.insert(myExercisesTable, null, values);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }

                cursor.close();
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    public List<S_MyExercise> getUnsyncedMyExercises() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_MyExercise> myExercises = new ArrayList<>();
        String sql = "SELECT * FROM " + myExercisesTable + " WHERE synced=0 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Columns 1 to 5 are exerciseId and name (text), calorie (double), minute (int)
                // and addDate (text). Column 0 is not read.
                S_MyExercise myExercise = new S_MyExercise(cursor.getString(1), cursor.getString(2), cursor.getDouble(3), cursor.getInt(4), cursor.getString(5));
                myExercises.add(myExercise);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return myExercises;
    }

    /**
     * Synced custom exercises flagged updated.
     */
    public List<S_MyExercise> getUpdatedMyExercises() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_MyExercise> myExercises = new ArrayList<>();
        String sql = "SELECT * FROM " + myExercisesTable + " WHERE synced=1 AND updated=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_MyExercise myExercise = new S_MyExercise(cursor.getString(1), cursor.getString(2), cursor.getDouble(3), cursor.getInt(4), cursor.getString(5));
                myExercises.add(myExercise);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return myExercises;
    }

    /**
     * Synced custom exercises marked deleted.
     */
    public List<S_MyExercise> getDeletedMyExercises() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();

        List<S_MyExercise> myExercises = new ArrayList<>();
        String sql = "SELECT * FROM " + myExercisesTable + " WHERE synced=1 AND deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_MyExercise myExercise = new S_MyExercise(cursor.getString(1), cursor.getString(2), cursor.getDouble(3), cursor.getInt(4), cursor.getString(5));
                myExercises.add(myExercise);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return myExercises;
    }

    /**
     * Deletes flagged exercises, then resets the flags for the rest of the identifier's rows.
     */
    public void purgeDeletedMyExercises() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + myExercisesTable + " WHERE deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
            sql = "UPDATE " + myExercisesTable + " SET synced=1,updated=0 WHERE identifier='" + identifier + "'";
            try {
                c = database.rawQuery(sql, null);
                c.moveToFirst();
                c.close();
            } catch (Exception ex) {
                logException(ex);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    //weight log
    public void deleteWeights() {
        // Clears every weight entry of the identifier.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + weightTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Upserts weight entries keyed by date string. At most one weight is kept per date, and a
     * repeat date overwrites the earlier value.
     */
    public void saveWeights(List<S_LogWeight> weights) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i = 0; i < weights.size(); i++) {
            S_LogWeight weight = weights.get(i);
            try {
                String sql = "SELECT * FROM " + weightTable + " WHERE date='" + weight.getDate() + "' AND identifier='" + identifier + "'";
                Cursor cursor = database.rawQuery(sql, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                if (count > 0) {
                    // Only the weight value changes. The date stays the key.
                    sql = "UPDATE " + weightTable + " SET weight = " + weight.getWeight() + ", synced=1,updated=0 WHERE date='" + weight.getDate() + "' AND identifier='" + identifier + "'";
                    try {
                        Cursor c = database.rawQuery(sql, null);
                        c.moveToFirst();
                        c.close();
                    } catch (Exception ex) {
                        logException(ex);
                    }
                } else {
                    // The insert stores weight and date together with the sync stamp and the
                    // identifier.
                    ContentValues values = new ContentValues();
                    values.put("weight", weight.getWeight());
                    values.put("date", weight.getDate());
                    values.put("synced", 1);
                    values.put("identifier", identifier);
                    try {
                        database.insert(weightTable, null, values);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }

                cursor.close();
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    public List<S_LogWeight> getUnsyncedWeights() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_LogWeight> weights = new ArrayList<>();
        String sql = "SELECT * FROM " + weightTable + " WHERE synced=0 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Column 1 is weight (float) and column 2 is date. Column 0 is not read.
                S_LogWeight weight = new S_LogWeight(cursor.getFloat(1), cursor.getString(2));
                weights.add(weight);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return weights;
    }

    /**
     * Synced weight entries flagged updated.
     */
    public List<S_LogWeight> getUpdatedWeights() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_LogWeight> weights = new ArrayList<>();
        String sql = "SELECT * FROM " + weightTable + " WHERE synced=1 AND updated=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_LogWeight weight = new S_LogWeight(cursor.getFloat(1), cursor.getString(2));
                weights.add(weight);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return weights;
    }

    /**
     * Synced weight entries marked deleted.
     */
    public List<S_LogWeight> getDeletedWeights() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_LogWeight> weights = new ArrayList<>();
        String sql = "SELECT * FROM " + weightTable + " WHERE synced=1 AND deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_LogWeight weight = new S_LogWeight(cursor.getFloat(1), cursor.getString(2));
                weights.add(weight);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return weights;
    }

    /**
     * Deletes flagged weights, then resets synced and updated on all remaining weight rows.
     */
    public void purgeDeletedWeights() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + weightTable + " WHERE deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
            sql = "UPDATE " + weightTable + " SET synced=1,updated=0 WHERE identifier='" + identifier + "'";
            try {
                c = database.rawQuery(sql, null);
                c.moveToFirst();
                c.close();
            } catch (Exception ex) {
                logException(ex);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    //glucose log
    public void deleteGlucose() {
        // Clears the identifier's glucose readings.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + glucoseTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Upserts glucose readings keyed by logDate. value and addDate are rewritten when a reading
     * with the same logDate exists.
     */
    public void saveGlucose(List<S_LogGlucose> glucoses) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i = 0; i < glucoses.size(); i++) {
            S_LogGlucose glucose = glucoses.get(i);
            try {
                String sql = "SELECT * FROM " + glucoseTable + " WHERE logDate='" + glucose.getLogDate() + "' AND identifier='" + identifier + "'";
                Cursor cursor = database.rawQuery(sql, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                if (count > 0) {
                    // value is appended as a number and addDate as a quoted string. Neither passes
                    // through esc.
                    sql = "UPDATE " + glucoseTable + " SET value = " + glucose.getValue() + ", addDate = '" + glucose.getAddDate()
                            + "', synced=1,updated=0 WHERE logDate='" + glucose.getLogDate() + "' AND identifier='" + identifier + "'";
                    try {
                        Cursor c = database.rawQuery(sql, null);
                        c.moveToFirst();
                        c.close();
                    } catch (Exception ex) {
                        logException(ex);
                    }
                } else {
                    // The insert binds value, logDate and addDate with synced=1.
                    ContentValues values = new ContentValues();
                    values.put("value", glucose.getValue());
                    values.put("logDate", glucose.getLogDate());
                    values.put("addDate", glucose.getAddDate());
                    values.put("synced", 1);
                    values.put("identifier", identifier);
                    try {
                        database.insert(glucoseTable, null, values);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }

                cursor.close();
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    public List<S_LogGlucose> getUnsyncedGlucose() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_LogGlucose> glucoses = new ArrayList<>();
        String sql = "SELECT * FROM " + glucoseTable + " WHERE synced=0 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Column 1 is value (float), column 2 is logDate and column 3 is addDate. Column 0
                // is not read.
                S_LogGlucose glucose = new S_LogGlucose(cursor.getFloat(1), cursor.getString(2), cursor.getString(3));
                glucoses.add(glucose);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return glucoses;
    }

    /**
     * Synced glucose readings flagged updated.
     */
    public List<S_LogGlucose> getUpdatedGlucose() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_LogGlucose> glucoses = new ArrayList<>();
        String sql = "SELECT * FROM " + glucoseTable + " WHERE synced=1 AND updated=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_LogGlucose glucose = new S_LogGlucose(cursor.getFloat(1), cursor.getString(2), cursor.getString(3));
                glucoses.add(glucose);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return glucoses;
    }

    /**
     * Synced glucose readings marked deleted.
     */
    public List<S_LogGlucose> getDeletedGlucose() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_LogGlucose> glucoses = new ArrayList<>();
        String sql = "SELECT * FROM " + glucoseTable + " WHERE synced=1 AND deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_LogGlucose glucose = new S_LogGlucose(cursor.getFloat(1), cursor.getString(2), cursor.getString(3));
                glucoses.add(glucose);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return glucoses;
    }

    /**
     * Deletes flagged readings, then clears the flags on the rest.
     */
    public void purgeDeletedGlucose() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + glucoseTable + " WHERE deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
            sql = "UPDATE " + glucoseTable + " SET synced=1,updated=0 WHERE identifier='" + identifier + "'";
            try {
                c = database.rawQuery(sql, null);
                c.moveToFirst();
                c.close();
            } catch (Exception ex) {
                logException(ex);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    //pressure log
    public void deletePressure() {
        // Clears the identifier's blood-pressure readings.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + pressureTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Upserts pressure readings keyed by logDate. Systolic, diastolic and addDate are overwritten
     * for a matching logDate.
     */
    public void savePressure(List<S_LogPressure> pressures) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i = 0; i < pressures.size(); i++) {
            S_LogPressure pressure = pressures.get(i);
            try {
                String sql = "SELECT * FROM " + pressureTable + " WHERE logDate='" + pressure.getLogDate() + "' AND identifier='" + identifier + "'";
                Cursor cursor = database.rawQuery(sql, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                if (count > 0) {
                    // Both pressure values are appended as plain numbers, and addDate is quoted.
                    // The sync flags are reset in the same statement.
                    sql = "UPDATE " + pressureTable + " SET systolic = " + pressure.getSystolic() + ", diastolic = "
                            + pressure.getDiastolic() + ", addDate = '" + pressure.getAddDate()
                            + "', synced=1,updated=0 WHERE logDate='" + pressure.getLogDate() + "' AND identifier='" + identifier + "'";
                    try {
                        Cursor c = database.rawQuery(sql, null);
                        c.moveToFirst();
                        c.close();
                    } catch (Exception ex) {
                        logException(ex);
                    }
                } else {
                    // Insert branch. Both pressure values, logDate and addDate are bound as
                    // parameters.
                    ContentValues values = new ContentValues();
                    values.put("systolic", pressure.getSystolic());
                    values.put("diastolic", pressure.getDiastolic());
                    values.put("logDate", pressure.getLogDate());
                    values.put("addDate", pressure.getAddDate());
                    values.put("synced", 1);
                    values.put("identifier", identifier);
                    try {
                        database.insert(pressureTable, null, values);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }

                cursor.close();
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    public List<S_LogPressure> getUnsyncedPressure() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_LogPressure> pressures = new ArrayList<>();
        String sql = "SELECT * FROM " + pressureTable + " WHERE synced=0 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Columns 1 and 2 are read as floats for systolic and diastolic. Columns 3 and 4
                // are the log and add dates. Column 0 is not read.
                S_LogPressure pressure = new S_LogPressure(cursor.getFloat(1), cursor.getFloat(2), cursor.getString(3), cursor.getString(4));
                pressures.add(pressure);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return pressures;
    }

    /**
     * Synced pressure readings flagged updated.
     */
    public List<S_LogPressure> getUpdatedPressure() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_LogPressure> pressures = new ArrayList<>();
        String sql = "SELECT * FROM " + pressureTable + " WHERE synced=1 AND updated=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_LogPressure pressure = new S_LogPressure(cursor.getFloat(1), cursor.getFloat(2), cursor.getString(3), cursor.getString(4));
                pressures.add(pressure);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return pressures;
    }

    /**
     * Synced pressure readings marked deleted.
     */
    public List<S_LogPressure> getDeletedPressure() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_LogPressure> pressures = new ArrayList<>();
        String sql = "SELECT * FROM " + pressureTable + " WHERE synced=1 AND deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_LogPressure pressure = new S_LogPressure(cursor.getFloat(1), cursor.getFloat(2), cursor.getString(3), cursor.getString(4));
                pressures.add(pressure);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return pressures;
    }

    /**
     * Named without "Deleted", but it follows the same purge order: delete flagged rows, then mark
     * the rest synced=1, updated=0.
     */
    public void purgePressure() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + pressureTable + " WHERE deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
            sql = "UPDATE " + pressureTable + " SET synced=1,updated=0 WHERE identifier='" + identifier + "'";
            try {
                c = database.rawQuery(sql, null);
                c.moveToFirst();
                c.close();
            } catch (Exception ex) {
                logException(ex);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    //macros table
    public void deleteMacros() {
        // Clears the identifier's macro split.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + macrosTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * my_macros is treated as one row per identifier. The lookup ignores the Macros values, so
     * each list element overwrites the existing row and the last element's carb, protein and fat
     * remain.
     */
    public void saveMacros(List<Macros> macros) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i = 0; i < macros.size(); i++) {
            Macros macro = macros.get(i);
            String sql = "SELECT * FROM " + macrosTable + " WHERE identifier='" + identifier + "'";
            try {
                Cursor cursor = database.rawQuery(sql, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                if (count > 0) {
                    // The three macro values are appended as numbers. The update hits every row of
                    // the identifier, whichever element is being saved.
                    sql = "UPDATE " + macrosTable + " SET carb = " + macro.getCarb() + ", protein = "
                            + macro.getProtein() + ", fat = " + macro.getFat()
                            + ", synced=1,updated=0 WHERE identifier='" + identifier + "'";
                    try {
                        Cursor c = database.rawQuery(sql, null);
                        c.moveToFirst();
                        c.close();
                    } catch (Exception ex) {
                        logException(ex);
                    }
                } else {
                    // The first save for an identifier inserts the row that later saves update.
                    ContentValues values = new ContentValues();
                    values.put("carb", macro.getCarb());
                    values.put("protein", macro.getProtein());
                    values.put("fat", macro.getFat());
                    values.put("synced", 1);
                    values.put("identifier", identifier);
                    try {
                        database.insert(macrosTable, null, values);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }

                cursor.close();
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    public List<Macros> getUnsyncedMacros() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<Macros> macros = new ArrayList<>();
        String sql = "SELECT * FROM " + macrosTable + " WHERE synced=0 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Columns 0, 1 and 2 are read with getInt, in the order the Macros constructor
                // takes them.
                Macros macro = new Macros(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
                macros.add(macro);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return macros;
    }

    /**
     * The macro row when it is synced and flagged updated. This table has no deleted getter.
     */
    public List<Macros> getUpdatedMacros() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<Macros> macros = new ArrayList<>();
        String sql = "SELECT * FROM " + macrosTable + " WHERE synced=1 AND updated=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Macros macro = new Macros(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
                macros.add(macro);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return macros;
    }

    /**
     * Resets synced and updated on the identifier's macro row, standing in for a purge. Nothing is
     * deleted.
     */
    public void markMacrosSynced() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "UPDATE " + macrosTable + " SET synced=1,updated=0 WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    //calorie budget
    public void deleteBudgets() {
        // Clears the identifier's calorie budget.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + goalCalorieTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * my_goal_calorie keeps one row per identifier. Each Budget in the list replaces the stored
     * calorie, carb, protein and fat, so the last element wins.
     */
    public void saveBudgets(List<Budget> budgets) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i = 0; i < budgets.size(); i++) {
            Budget budget = budgets.get(i);
            String sql = "SELECT * FROM " + goalCalorieTable + " WHERE identifier='" + identifier + "'";
            try {
                Cursor cursor = database.rawQuery(sql, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                if (count > 0) {
                    // All four budget values are numeric and appended as they are. The WHERE
                    // clause uses the identifier alone.
                    sql = "UPDATE " + goalCalorieTable + " SET calorie = " + budget.getCalorie() + ", carb = " + budget.getCarb()
                            + ", protein = " + budget.getProtein() + ", fat = " + budget.getFat()
                            + ", synced=1,updated=0 WHERE identifier='" + identifier + "'";
                    try {
                        Cursor c = database.rawQuery(sql, null);
                        c.moveToFirst();
                        c.close();
                    } catch (Exception ex) {
                        logException(ex);
                    }
                } else {
                    // The insert creates the identifier's single budget row on first save.
                    ContentValues values = new ContentValues();
                    values.put("calorie", budget.getCalorie());
                    values.put("carb", budget.getCarb());
                    values.put("protein", budget.getProtein());
                    values.put("fat", budget.getFat());
                    values.put("synced", 1);
                    values.put("identifier", identifier);
                    try {
                        database.insert(goalCalorieTable, null, values);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }

                cursor.close();
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    public List<Budget> getUnsyncedBudgets() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<Budget> budgets = new ArrayList<>();
        String sql = "SELECT * FROM " + goalCalorieTable + " WHERE synced=0 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Columns 0 to 3 are read as doubles, in the order calorie, carb, protein, fat,
                // matching the Budget constructor.
                Budget budget = new Budget(cursor.getDouble(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getDouble(3));
                budgets.add(budget);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return budgets;
    }

    /**
     * The budget row when it is synced and flagged updated.
     */
    public List<Budget> getUpdatedBudgets() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<Budget> budgets = new ArrayList<>();
        String sql = "SELECT * FROM " + goalCalorieTable + " WHERE synced=1 AND updated=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Budget budget = new Budget(cursor.getDouble(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getDouble(3));
                budgets.add(budget);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return budgets;
    }

    /**
     * The budget row when it is synced and marked deleted.
     */
    public List<Budget> getDeletedBudgets() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();

        List<Budget> budgets = new ArrayList<>();
        String sql = "SELECT * FROM " + goalCalorieTable + " WHERE synced=1 AND deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Budget budget = new Budget(cursor.getDouble(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getDouble(3));
                budgets.add(budget);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return budgets;
    }

    /**
     * Deletes a flagged budget, then resets the flags on any budget row left.
     */
    public void purgeDeletedBudgets() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + goalCalorieTable + " WHERE deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
            sql = "UPDATE " + goalCalorieTable + " SET synced=1,updated=0 WHERE identifier='" + identifier + "'";
            try {
                c = database.rawQuery(sql, null);
                c.moveToFirst();
                c.close();
            } catch (Exception ex) {
                logException(ex);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    //step goal
    public void deleteGoalSteps() {
        // Clears the identifier's step goal.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + goalStepTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * One step-goal row per identifier. Every element overwrites steps, so a list of 8000 then
     * 10000 leaves 10000.
     */
    public void saveGoalSteps(List<S_GoalStep> steps) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i = 0; i < steps.size(); i++) {
            S_GoalStep step = steps.get(i);
            String sql = "SELECT * FROM " + goalStepTable + " WHERE identifier='" + identifier + "'";
            try {
                Cursor cursor = database.rawQuery(sql, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                if (count > 0) {
                    // Only steps and the sync flags change. The row has no other key.
                    sql = "UPDATE " + goalStepTable + " SET steps = " + step.getSteps() + ", synced=1,updated=0 WHERE identifier='" + identifier + "'";
                    try {
                        Cursor c = database.rawQuery(sql, null);
                        c.moveToFirst();
                        c.close();
                    } catch (Exception ex) {
                        logException(ex);
                    }
                } else {
                    // The first save inserts the identifier's step row with synced=1.
                    ContentValues values = new ContentValues();
                    values.put("steps", step.getSteps());
                    values.put("synced", 1);
                    values.put("identifier", identifier);
                    try {
                        database.insert(goalStepTable, null, values);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }

                cursor.close();
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    public List<S_GoalStep> getUnsyncedGoalSteps() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_GoalStep> steps = new ArrayList<>();
        String sql = "SELECT * FROM " + goalStepTable + " WHERE synced=0 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Column 0 holds the step count, read as an int.
                S_GoalStep step = new S_GoalStep(cursor.getInt(0));
                steps.add(step);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return steps;
    }

    /**
     * The step goal when it is synced and flagged updated.
     */
    public List<S_GoalStep> getUpdatedGoalSteps() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<S_GoalStep> steps = new ArrayList<>();
        String sql = "SELECT * FROM " + goalStepTable + " WHERE synced=1 AND updated=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_GoalStep step = new S_GoalStep(cursor.getInt(0));
                steps.add(step);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return steps;
    }

    /**
     * The step goal when it is synced and marked deleted.
     */
    public List<S_GoalStep> getDeletedGoalSteps() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();

        List<S_GoalStep> steps = new ArrayList<>();
        String sql = "SELECT * FROM " + goalStepTable + " WHERE synced=1 AND deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                S_GoalStep step = new S_GoalStep(cursor.getInt(0));
                steps.add(step);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return steps;
    }

    /**
     * Deletes a flagged step goal, then resets the flags on the remainder.
     */
    public void purgeDeletedGoalSteps() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + goalStepTable + " WHERE deleted=1 AND identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
            sql = "UPDATE " + goalStepTable + " SET synced=1,updated=0 WHERE identifier='" + identifier + "'";
            try {
                c = database.rawQuery(sql, null);
                c.moveToFirst();
                c.close();
            } catch (Exception ex) {
                logException(ex);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    //water goal
    public void deleteWaterGoals() {
        // Clears the identifier's water goal.
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "DELETE FROM " + goalWaterTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * One water-goal row per identifier. unit, goal, container and volume from the last list
     * element are what remain.
     */
    public void saveWaterGoals(List<GoalWater> waters) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        for (int i = 0; i < waters.size(); i++) {
            GoalWater water = waters.get(i);
            String sql = "SELECT * FROM " + goalWaterTable + " WHERE identifier='" + identifier + "'";
            try {
                Cursor cursor = database.rawQuery(sql, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                if (count > 0) {
                    // All four fields are appended as numbers. The statement rewrites every water
                    // row of the identifier.
                    sql = "UPDATE " + goalWaterTable + " SET unit = " + water.getUnit() + ", goal = " + water.getGoal()
                            + ", container = " + water.getContainer() + ", volume = " + water.getVolume()
                            + ", synced=1,updated=0 WHERE identifier='" + identifier + "'";
                    try {
                        Cursor c = database.rawQuery(sql, null);
                        c.moveToFirst();
                        c.close();
                    } catch (Exception ex) {
                        logException(ex);
                    }
                } else {
                    // The first save inserts the identifier's water row.
                    ContentValues values = new ContentValues();
                    values.put("unit", water.getUnit());
                    values.put("goal", water.getGoal());
                    values.put("container", water.getContainer());
                    values.put("volume", water.getVolume());
                    values.put("synced", 1);
                    values.put("identifier", identifier);
                    try {
                        database.insert(goalWaterTable, null, values);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }

                cursor.close();
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    public List<GoalWater> getUnsyncedWaterGoals() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<GoalWater> waters = new ArrayList<>();
        String sql = "SELECT * FROM " + goalWaterTable + " WHERE synced=0 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Column 0 is unit (int), 1 is goal (float), 2 is container (int) and 3 is volume
                // (float).
                GoalWater water = new GoalWater(cursor.getInt(0), cursor.getFloat(1),
                        cursor.getInt(2), cursor.getFloat(3));
                waters.add(water);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return waters;
    }

    /**
     * The water goal when it is synced and flagged updated. There is no deleted getter for this
     * table.
     */
    public List<GoalWater> getUpdatedWaterGoals() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        List<GoalWater> waters = new ArrayList<>();
        String sql = "SELECT * FROM " + goalWaterTable + " WHERE synced=1 AND updated=1 AND identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                GoalWater water = new GoalWater(cursor.getInt(0), cursor.getFloat(1),
                        cursor.getInt(2), cursor.getFloat(3));
                waters.add(water);
            }
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return waters;
    }

    /**
     * Marks the identifier's water goal synced=1, updated=0 without deleting anything.
     */
    public void markWaterGoalsSynced() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "UPDATE " + goalWaterTable + " SET synced=1,updated=0 WHERE identifier='" + identifier + "'";
        try {
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Stores one syncDate per identifier. An existing row is updated, otherwise a row is inserted.
     * The date string is written as given, and no sync flags are involved.
     */
    public void saveSyncDate(String syncDate) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String sql = "SELECT * FROM " + syncInfoTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.moveToFirst();
            if (count > 0) {
                // syncDate is concatenated inside quotes without esc.
                sql = "UPDATE " + syncInfoTable + " SET syncDate = '" + syncDate + "' WHERE identifier='" + identifier + "'";
                try {
                    Cursor c = database.rawQuery(sql, null);
                    c.moveToFirst();
                    c.close();
                } catch (Exception ex) {
                    logException(ex);
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("identifier", identifier);
                values.put("syncDate", syncDate);
                try {
                    // insertOrThrow, unlike insert, throws on failure. The inner catch then
                    // records the error instead of it passing unnoticed.
                    database.insertOrThrow(syncInfoTable, null, values);
                } catch (Exception ex) {
                    logException(ex);
                }
            }

            // Closed after either branch, once the SELECT's count has chosen the path.
            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Returns the stored syncDate for the identifier. It returns an empty string when no row
     * exists or the query throws, and those two cases look the same to the caller.
     */
    public String getSyncDate() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String syncDate = "";
        // Only syncDate is selected, so index 0 below is that column. If several rows existed,
        // moveToFirst would give whichever row the cursor yields first.
        String sql = "SELECT syncDate FROM " + syncInfoTable + " WHERE identifier='" + identifier + "'";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.moveToFirst();
            // Reading is guarded by the count, because getString on an empty cursor would throw.
            // That throw would be logged as an error.
            if (count > 0)
                syncDate = cursor.getString(0);

            cursor.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return syncDate;
    }

    /**
     * Must run before any other method here. If the file exists and no handle is open yet, it
     * opens the file read-write. If the file is missing, it copies the asset and calls itself once
     * more. After a successful copy, databaseExists is true, so the second call opens the file and
     * does not recurse again.
     */
    public void openDatabase() {
        if (databaseExists()) {
            // The handle is static, so a second instance or a second call reuses the open
            // connection. This holds even if a later constructor changed databasePath.
            if (database == null) {
                try {
                    File file = new File(databasePath);
                    // OPEN_READWRITE is used without the create flag, so the file must already
                    // exist. The databaseExists check or the asset copy ensures that.
                    database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                } catch (Exception ex) {
                    // If opening fails, the handle stays null. Every later method then fails
                    // inside its try and only logs.
                    logException(ex);
                }
            }
        } else {
            // When the copy fails, nothing is retried. The handle remains null until openDatabase
            // is called again.
            if (copyDatabaseFromAssets()) {
                openDatabase();
            }
        }
    }

    /**
     * Every catch in the class routes here. The exception is recorded as a non-fatal report and
     * never rethrown, so callers carry on with empty lists or unchanged tables.
     */
    public void logException(Exception exception) {
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    /**
     * Doubles each single quote, which is how SQL writes a quote inside a string literal. For
     * example, it's becomes it''s. A null passes through as null. The caller's concatenation then
     * writes the text null inside the quotes.
     */
    private static String esc(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
