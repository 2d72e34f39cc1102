package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.log.Logger;
import app.session.PreferenceStore;
import com.syrarex.lifestyle.Model.Alarm;
import com.syrarex.lifestyle.Model.Budget;
import com.syrarex.lifestyle.Model.Goal;
import com.syrarex.lifestyle.Model.GoalWater;
import com.syrarex.lifestyle.Model.Macros;
import com.syrarex.lifestyle.Model.MealOverviewItem;
import com.syrarex.lifestyle.Model.MyExercise;
import com.syrarex.lifestyle.Model.MyMeal;
import com.syrarex.lifestyle.Model.MyRecipe;
import com.syrarex.lifestyle.Model.SizeItem;
import com.syrarex.lifestyle.R;
import java.util.ArrayList;
import java.util.List;

public class LifestyleDatabase extends SQLiteOpenHelper {
    /**
     * Every method reads this shared static handle, so it must be open before any of them runs. No
     * method here assigns it.
     */
    public static SQLiteDatabase database;

    private Context context;

    private static String foodUnitsTable = "food_units";
    private static String recentRecipeTable = "recent_recipe";
    private static String myFoodsTable = "my_foods";
    private static String goalTable = "my_goal";
    private static String goalWaterTable = "my_goal_water";
    private static String calorieGoalTable = "my_goal_calorie";
    private static String macrosTable = "my_macros";
    private static String alarmsTable = "alarms";
    private static String logPressureTable = "log_pressure";
    private static String bodyLogTable = "log_body";
    private static String myMealsTable = "my_meals";
    private static String myRecipesTable = "my_recipes";
    private static String myExercisesTable = "my_exercises";
    private static String logExerciseTable = "log_exercise";
    private static String connectedAppsTable = "connected_apps";
    private static String recentExerciseTable = "recent_exercise";
    private static String recentMealTable = "recent_meal";

    public List<MealOverviewItem> loadFoodPage(int page) {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        String select = "SELECT t1.foodId,t1.name,t1.brand,t1.calorie,t1.secUnitId,t1.secUnitName,t1.secUnitVal,t2.unitName";
        String from = " FROM " + LifestyleDatabase.myFoodsTable + " as t1";
        // A left outer join keeps foods whose secUnitId has no row in food_units; for those,
        // unitName is null unless the branch below overrides it.
        String join = " left outer join " + foodUnitsTable + " as t2 on t1.secUnitId=t2.unitId";
        String order = " WHERE deleted=0 ";
        order += " AND identifier=?";
        order += " ORDER BY name asc";
        String query = select + from +join + order;

        // SQLite's "LIMIT offset,count" form with a page size of 20: page 0 reads rows 0 to 19,
        // page 2 skips 40 rows and reads rows 40 to 59. Paging only stays stable because of the
        // ORDER BY name above it.
        query += " LIMIT " + (page*20) + ",20";
        Logger.debug("query123").print(query);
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
                    if (secUnitId == 1) {
                        calories = (float)calorie;
                        serving = 100d;
                    } else {
                        // Scales the stored calories to one secondary unit: secUnitVal 250 and
                        // calorie 120 give 250/100*120 = 300 calories for a serving of 1.
                        calories = (float)(secUnitVal/100d *calorie);
                        serving = 1d;
                    }
                } else {
                    // With no positive secUnitId the same scaling applies, but the label comes
                    // from the food row's own secUnitName, which replaces the joined unitName.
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
     * Keeps at most one recent-meal row per mealId and identifier by inserting the first time and
     * otherwise clearing its deleted flag.
     */
    public void saveRecentMeal(MyMeal myMeal) {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        String query = "SELECT deleted FROM " + recentMealTable
                + " WHERE mealId=?"
                + " AND identifier=?";

        try {
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(myMeal.getMealId()), identifier});
            int count = cursor.getCount();
            // Moved before the count check so getInt(0) below reads the first row; on an empty
            // cursor this just returns false.
            cursor.moveToFirst();
            // No recent entry yet, so one is inserted with the meal's current values.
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
                // An existing entry is only revived when it was marked deleted; a live entry is
                // left as it is, and its name and calorie are not refreshed.
                int deleted = cursor.getInt(0);
                if(deleted != 0) {
                    String sql = "UPDATE " + recentMealTable + " SET deleted=0";
                    sql+= " WHERE mealId =? AND identifier=?";
                    try {
                        // With rawQuery the statement only runs when the cursor is first moved, so
                        // this UPDATE takes effect on moveToFirst; dropping that call before
                        // close() would leave the row unchanged. The same holds for every DELETE
                        // and UPDATE sent through rawQuery in this class.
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
     * Clears syncDate for the row with appId 0 across all identifiers, to an empty string rather
     * than NULL.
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
     * Returns the first undeleted goal for the current identifier, or null when there is none or
     * the query fails.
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
                // Columns are read by position from SELECT *, so this depends on the table's
                // column order; adding or reordering columns shifts every argument.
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

    public void removeExercise(String exerciseId) {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        try {
            String sqlQuery = "SELECT synced FROM " + myExercisesTable + " WHERE exerciseId=? AND identifier=?";
            Cursor cursor= database.rawQuery(sqlQuery, new String[]{exerciseId, identifier});
            cursor.moveToFirst();
            // When no row matches, reading column 0 from the empty cursor throws; the outer catch
            // logs it and nothing is deleted or updated.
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
                // Marks the row deleted and resets updated to 0, so it stays in the table.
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
     * Returns the undeleted calorie budget for the identifier, or null when none is stored or the
     * query fails.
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
     * Each alarm is inserted on its own; a failing insert is logged and the loop continues, so a
     * partial list can be saved. An empty list writes nothing.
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
     * Writes to the recent recipe table, not my_recipes, with the same insert-or-revive rule as
     * saveRecentMeal.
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

    public void removeFood(String foodId) {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        try {
            String sqlQuery = "SELECT synced FROM " + myFoodsTable + " WHERE foodId=? AND identifier=?";
            Cursor cursor= database.rawQuery(sqlQuery, new String[]{foodId, identifier});
            cursor.moveToFirst();
            int synced = cursor.getInt(0);
            cursor.close();

            // Same rule as for exercises: unsynced rows are deleted outright, synced rows are
            // marked deleted=1 with updated reset to 0.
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
     * Water goal for the identifier, created with defaults on first read. The query has no deleted
     * filter.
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
                // With no stored row a default is built and saved, so later calls read it from the
                // table. The default is returned even if saving it fails.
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
     * One body-size row per date, type and identifier: an existing row is updated, otherwise a new
     * one is inserted.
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
                // updated becomes 1 only for a row that is already synced; an unsynced row keeps
                // updated=0. Both paths set deleted=0, which also revives a row that was marked
                // deleted.
                if (synced == 0) {
                    sql = "UPDATE " + bodyLogTable + " SET size = "+ item.getSizeVal() + " ,updated=0,deleted=0";
                }
                else {
                    sql = "UPDATE " + bodyLogTable + " SET size = "+ item.getSizeVal() + " ,updated=1,deleted=0";
                }
                // type is an int, so building it into the SQL text cannot change the statement's
                // shape; the date and identifier are bound.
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

    public Macros getMacros() {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        String query = "SELECT * FROM " + macrosTable
                + " WHERE identifier = ?";
        Macros macros = null;
        try {
            Cursor cursor = database.rawQuery(query, new String[]{identifier});
            if(cursor.getCount()>0) {
                cursor.moveToFirst();
                // Reads columns 0 to 2 by position from SELECT *.
                macros = new Macros(cursor.getInt(0), cursor.getInt(1),
                        cursor.getInt(2));
            } else {
                // Same pattern as the water goal: the default macros are stored on first read.
                macros = new Macros(50,20,30);
                saveMacros(macros);
            }

            cursor.close();
        } catch (Exception e) {
            logError(e);
        }

        return macros;
    }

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

    public MyMeal getMeal(String mealId) {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        MyMeal myMeal = null;
        try {
            String sqlQuery = "SELECT * FROM " + myMealsTable + " WHERE mealId=? AND deleted=0 AND identifier=?";
            Cursor cursor= database.rawQuery(sqlQuery, new String[]{mealId, identifier});
            cursor.moveToFirst();
            // Column 0 is skipped; columns 1 to 6 feed the constructor in table order. When no row
            // matches, the first getString throws and null is returned.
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
     * Closing does nothing, so the static database stays open for every later call, whoever calls
     * close().
     */
    @Override
    public synchronized void close() {

    }

    public void removePressure(int pressureId) {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        try {
            // pressureId is an int, so it is placed directly in the SQL while the identifier is
            // bound.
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
     * Meals carry no brand or unit table, so each item gets an empty brand, a serving of 1 and the
     * localized serving label. Needs context to be set before it runs.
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
        Logger.debug("query123").print(query);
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
                    // When no recent entry exists, this throws and the inner catch logs it,
                    // leaving both tables unchanged.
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
                        // Unlike the other removals, only deleted is set here; updated keeps its
                        // current value.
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

    public MyExercise getRecentExercise(String exerciseId) {
        String identifier = PreferenceStore.getInstance().getIdentifier();
        MyExercise exercise = null;
        try {
            String sqlQuery = "SELECT * FROM " + recentExerciseTable + " WHERE exerciseId=? AND deleted=0 AND identifier=?";
            Cursor cursor= database.rawQuery(sqlQuery, new String[]{exerciseId, identifier});
            cursor.moveToFirst();
            // Columns 0 and 1 are skipped; 2 to 6 are read by position. Returns null when no
            // undeleted row matches.
            exercise = new MyExercise(cursor.getString(2),cursor.getString(3),cursor.getDouble(4),cursor.getDouble(5), cursor.getInt(6));
            cursor.close();
        } catch (Exception e) {
            logError(e);
        }
        return exercise;
    }
}
