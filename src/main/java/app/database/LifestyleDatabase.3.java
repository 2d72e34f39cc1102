package app.database;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.logging.Logger;
import app.session.PreferenceStore;
import com.syrarex.lifestyle.Model.CBFReport;
import com.syrarex.lifestyle.Model.DishMeal;
import com.syrarex.lifestyle.Model.ExerciseOverviewItem;
import com.syrarex.lifestyle.Model.FoodUnit;
import com.syrarex.lifestyle.Model.LogFood;
import com.syrarex.lifestyle.Model.MyExercise;
import com.syrarex.lifestyle.Model.MyFood;
import com.syrarex.lifestyle.Model.MyMeal;
import com.syrarex.lifestyle.Model.MyRecipe;
import com.syrarex.lifestyle.Model.ReminderItem;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper over the lifestyle tables. Per-user queries are scoped by the identifier from
 * PreferenceStore, and reads skip rows with deleted=1.
 */
public class LifestyleDatabase extends SQLiteOpenHelper {

    private static String reminderTable = "reminders";
    private static String weightLogTable = "log_weight";
    private static String myFoodsTable = "my_foods";
    private static String bodyLogTable = "log_body";
    private static String myRecipesTable = "my_recipes";

    private static String glucoseLogTable = "log_glucose";
    private static String foodLogTable = "log_food";
    private static String myMealsTable = "my_meals";
    private static String myExercisesTable = "my_exercises";
    private static String foodCatTable = "food_cats";
    private static String foodUnitsTable = "food_units";
    private static String favoriteFoodsTable = "favorite_foods";
    /**
     * Shared by all instances, and every method queries through it, so it must be open before any
     * call.
     */
    public static SQLiteDatabase database;


    /**
     * Serialises units as a JSON array of {id, name, gram}. An empty list gives "[]".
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
                // The object is appended even if a put failed, so it may lack keys.
                unitsJSONArray.put(jsonObject);
            }
        }
        return unitsJSONArray.toString();
    }

    public float getMaxWeight(int unit){
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();
        float maxWeight = 0;
        // Only the 90 most recent non-deleted entries by date are considered. MAX always yields
        // exactly one row, so rowCount is never 0 here. With no matching entries its value is
        // NULL.
        String query = "select MAX(weight) from (SELECT weight FROM " + weightLogTable + " WHERE identifier=? AND deleted=0 ORDER BY date desc LIMIT 90) as weight";
        Logger.tag("query123").debug(query);
        try {
            Cursor cur =database.rawQuery(query, new String[]{String.valueOf(identifier)});
            int rowCount = cur.getCount();

            cur.moveToNext();
            if (rowCount >0){
                maxWeight = cur.getFloat(0);
            }
            if (unit == 2){
                // With unit 2 the value is divided by height in metres squared. For example, 80
                // with a height of 180 gives 80 / (1.8 × 1.8) ≈ 24.7. A height of 0 gives infinity
                // or NaN rather than an exception.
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

    public void updateMeal(MyMeal meal) {
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();

        Calendar now = Calendar.getInstance();
        now.setTime(Calendar.getInstance().getTime());
        // Calendar months are zero-based, hence +1. Each field is padded to two digits under
        // Locale.US, so index 2 becomes "03".
        String date = now.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",now.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US,"%02d",now.get(Calendar.DATE)) + "-"
                + String.format(Locale.US,"%02d",now.get(Calendar.HOUR_OF_DAY)) + "-" + String.format(Locale.US,"%02d",now.get(Calendar.MINUTE)) + "-" + String.format(Locale.US,"%02d",now.get(Calendar.SECOND));


        String query = "SELECT synced FROM " + myMealsTable;
        query += " WHERE mealId =? AND identifier=?";

        try {
            Cursor cur =database.rawQuery(query, new String[]{String.valueOf(meal.getMealId()), String.valueOf(identifier)});
            cur.moveToFirst();
            // An empty result makes getInt throw. The outer catch logs it and no update is
            // attempted.
            int synced = cur.getInt(0);
            cur.close();

            // User-entered text is bound as arguments
            query = "UPDATE " + myMealsTable + " SET";
            // The mealId itself is replaced by the current time as yyyy-MM-dd-HH-mm-ss, while the
            // WHERE clause still matches the old id bound below. Afterwards the row is no longer
            // found under the old id.
            query += " mealId = '" + date + "'" ;
            query += ", name=?" ;
            query += ", image=?" ;
            query += ", calorie=" + meal.getCalorie() ;
            query += ", content=?" ;

            // Rows with a nonzero synced flag are marked updated=1 and undeleted. Unsynced rows
            // keep their flags.
            if(synced != 0) query += ",updated=1,deleted=0";

            query += " WHERE mealId =? AND identifier=?";

            try {
                Cursor updateCur =database.rawQuery(query, new String[]{String.valueOf(meal.getName()),
                        String.valueOf(meal.getImage()), String.valueOf(meal.getContent()),
                        String.valueOf(meal.getMealId()), String.valueOf(identifier)});
                // rawQuery runs its statement only when the cursor is first moved or counted, so
                // this move is what applies the UPDATE. Without it the row stays unchanged.
                updateCur.moveToFirst();

                updateCur.close();
            }catch (Exception e){
                logError(e);
            }

        }catch (Exception e){
            logError(e);
        }
    }

    public String formatDisplayDate(String date) {
        Calendar cal = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // A string that fails to parse is ignored, leaving cal at the current date and time.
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
        // Keeps the last two digits of a four-digit year.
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

        // Weekday abbreviation and unpadded day, then a space and newline, then month abbreviation
        // and two-digit year.
        String title = theDayOfWeek + theDay + " \n" + theMonth + theYear;
        return title;
    }

    public List<DishMeal> getDishMeals(CBFReport report) {
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();
        String query = "SELECT mealId,carb,protein,fat FROM " + foodLogTable;
        // Both bounds are inclusive and compared as epoch seconds. An addDate strftime cannot
        // parse yields NULL, and that row is dropped.
        query += " WHERE identifier=? AND strftime('%s',addDate) <= strftime('%s',?)";
        query += " AND strftime('%s',addDate) >= strftime('%s',?) AND deleted=0 ";
        query += "ORDER BY addDate desc";
        List<DishMeal> dishMeals = new ArrayList<>();

        // There is one accumulator per mealId 1 to 4, so the result holds four entries in that
        // order, zero where nothing was logged. Rows with any other mealId are ignored.
        DishMeal dishMeal1 = new DishMeal(1,0,0,0);
        DishMeal dishMeal2 = new DishMeal(2,0,0,0);
        DishMeal dishMeal3 = new DishMeal(3,0,0,0);
        DishMeal dishMeal4 = new DishMeal(4,0,0,0);

        try {
            // The first date placeholder is the upper bound, so getMaxDate must come before
            // getMinDate.
            Cursor cur =database.rawQuery(query, new String[]{String.valueOf(identifier),
                    String.valueOf(report.getMaxDate()), String.valueOf(report.getMinDate())});
            while (cur.moveToNext()){
                int mealId = cur.getInt(0);
                double carb = cur.getDouble(1);
                double protein = cur.getDouble(2);
                double fat = cur.getDouble(3);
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
            // As in updateMeal, the key is rewritten to the current time while WHERE matches the
            // old recipeId.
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

    public String nextDay(String date) {
        Calendar cal = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Unparseable input is ignored, so the result is relative to today.
            cal.setTime(dateFormat.parse(date));
        } catch (ParseException e) {

        }
        // Calendar.add carries over month and year ends, so the last day of a month moves to the
        // first of the next.
        cal.add(Calendar.DATE, 1);
        String nextDay = cal.get(Calendar.YEAR) + "-" + String.format(java.util.Locale.US,"%02d",cal.get(Calendar.MONTH) + 1) + "-" + String.format(java.util.Locale.US,"%02d",cal.get(Calendar.DATE));
        return nextDay;
    }

    public float getMinBodySize(int bodyPart){
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();
        float minSize = 0;
        // Only the latest 90 non-deleted entries of this type count.
        String query = "select MIN(size) from (SELECT size FROM " + bodyLogTable + " WHERE type="+bodyPart+" AND deleted=0 AND identifier=? ORDER BY date desc LIMIT 90) as size";
        Logger.tag("query123").debug(query);
        try {
            Cursor cur =database.rawQuery(query, new String[]{String.valueOf(identifier)});
            int rowCount = cur.getCount();

            cur.moveToNext();
            if (rowCount >0){
                minSize = cur.getFloat(0);
            }
            // Type 3 is left as stored. Other types are divided by 2.54 when the body unit setting
            // is 2, so 100 becomes about 39.37.
            if(bodyPart != 3 && pref.getBodyUnit() == 2){
                minSize = minSize / 2.54f;
            }
            cur.close();
        }catch (Exception e){
            logError(e);
        }
        return minSize;
    }

    public void updateLogFood2(LogFood logFood) {
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();

        String query = "SELECT synced FROM " + foodLogTable;
        // Only an existing row for this type and logDate is updated. When none exists nothing is
        // written, yet saveDailyLog still runs.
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

                // Unsynced rows are reset to updated=0, unlike updateMeal, which leaves their
                // flags alone.
                if(synced != 0) query += " ,updated=1,deleted=0";
                else query += " ,updated=0,deleted=0";

                query += " WHERE logDate =? AND type =" + logFood.getType() + " AND identifier=?";

                try {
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
        // Runs whether or not a row was updated or an error was logged.
        saveDailyLog();
    }

    public String previousDay(String date){
        Calendar cal = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Unparseable input is ignored, so the result is relative to today.
            cal.setTime(dateFormat.parse(date));
        } catch (ParseException e) {

        }
        // Calendar.add crosses month and year starts correctly.
        cal.add(Calendar.DATE, -1);
        String previousDay = cal.get(Calendar.YEAR) + "-" + String.format(java.util.Locale.US,"%02d",cal.get(Calendar.MONTH) + 1) + "-" + String.format(java.util.Locale.US,"%02d",cal.get(Calendar.DATE));
        return previousDay;
    }

    public float getMinWeight(int unit){
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();
        float minWeight = 0;
        // Same 90-entry window as getMaxWeight, taking the smallest value.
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
                // Same height-squared conversion as getMaxWeight.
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

    public void updateReminder(ReminderItem reminder) {
        // Stored in the active column as 1 or 0.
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

    public MyExercise getExercise(String exerciseId) {
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();
        MyExercise exercise = null;
        try {
            Cursor cur =database.rawQuery("SELECT * FROM " + myExercisesTable + " WHERE exerciseId=? AND deleted=0 AND identifier=?",
                    new String[]{String.valueOf(exerciseId), String.valueOf(identifier)});
            cur.moveToFirst();

            // Columns are read by position from SELECT *, so this depends on the table's column
            // order. No match makes the getters throw, and null is returned.
            exercise = new MyExercise(cur.getString(1),cur.getString(2),0.0,cur.getDouble(3),cur.getInt(4));

            cur.close();
        }catch (Exception e){
            logError(e);
        }
        return exercise;
    }

    public void deleteBodyLog(int type,int logId){
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();
        try {
            // An empty result makes getInt throw, which skips both the delete and the soft delete.
            String query = "SELECT synced FROM " + bodyLogTable + " WHERE id=" + logId + " AND type =" + type + " AND identifier=?";
            Cursor synCur =database.rawQuery(query, new String[]{String.valueOf(identifier)});
            synCur.moveToFirst();
            int synced = synCur.getInt(0);

            synCur.close();

            // A row that was never synced is removed outright. A synced one is kept with
            // deleted=1, and reads filtering on deleted=0 hide it.
            if(synced == 0){
                query = "DELETE FROM " + bodyLogTable + " WHERE id =" + logId + " AND type =" + type + " AND identifier=?";
                try {
                    Cursor cur =database.rawQuery(query, new String[]{String.valueOf(identifier)});
                    // Moving the cursor is what executes the DELETE.
                    cur.moveToFirst();

                    cur.close();
                }catch (Exception e){
                    logError(e);
                }
            }else{
                query = "UPDATE " + bodyLogTable + " SET deleted=1,updated=0 WHERE id =" + logId + " AND type =" + type + " AND identifier=?";
                try {
                    Cursor cur =database.rawQuery(query, new String[]{String.valueOf(identifier)});
                    // Moving the cursor is what executes the soft-delete UPDATE.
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

    public List<ExerciseOverviewItem> getExerciseOverview(int page) {
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();
        List<ExerciseOverviewItem> exercises = new ArrayList<>();

        String query = "SELECT exerciseId,name,calorie,minute FROM " + myExercisesTable + " WHERE deleted=0 ";

        query += " AND identifier=? ORDER BY name asc";

        // page is zero-based with 20 rows per page, so page 2 gives LIMIT 40,20.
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

            // Same hard or soft delete rule as deleteBodyLog. The same args serve all three
            // statements.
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

            // Positional reads from SELECT *. Column 8 is a stored unit name kept when the units
            // table has no matching row.
            if(rowCount > 0){
                unit_id = cur.getInt(7);
                cat_id = cur.getInt(6);
                unit_name = cur.getString(8);
            }

            if(unit_id != 0){
                try {
                    Cursor cur1 =database.rawQuery("SELECT * FROM " + foodUnitsTable + " WHERE unitId=" + unit_id, null);
                    int  rowCount1=cur1.getCount();
                    cur1.moveToFirst();

                    // A name found in the units table replaces the stored one.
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

            // Reached even when no food row matched. The getters then throw and the method returns
            // null.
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

    public void deleteGlucoseLog(int logId){
        PreferenceStore pref = PreferenceStore.peekInstance();
        String identifier = pref.getIdentifier();

        try {
            String query = "SELECT synced FROM " + glucoseLogTable + " WHERE glucoseId=" + logId + " AND identifier=?";
            Cursor synCur =database.rawQuery(query, new String[]{String.valueOf(identifier)});
            synCur.moveToFirst();
            int synced = synCur.getInt(0);

            synCur.close();

            // Same hard or soft delete rule as deleteBodyLog.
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

}
