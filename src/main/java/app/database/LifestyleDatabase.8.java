package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.session.AppConstants;
import app.session.PreferenceStore;
import com.syrarex.lifestyle.Model.BPReport;
import com.syrarex.lifestyle.Model.CBFReport;
import com.syrarex.lifestyle.Model.ChartBar;
import com.syrarex.lifestyle.Model.GoalWater;
import com.syrarex.lifestyle.Model.LogDaily;
import com.syrarex.lifestyle.Model.MyMeal;
import com.syrarex.lifestyle.Model.MyRecipe;
import com.syrarex.lifestyle.Model.OtherReport;
import com.syrarex.lifestyle.Model.SizeItem;
import com.syrarex.lifestyle.Model.StreakWeek;
import logging.Logger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Reads and writes the lifestyle tables for the identifier currently held in PreferenceStore.
 * Every query is filtered by that identifier.
 */
public class LifestyleDatabase extends SQLiteOpenHelper {
  private static String myMealsTable = "my_meals";
  private static String myRecipesTable = "my_recipes";
  private static String goalWaterTable = "my_goal_water";
  private static String dailyLogTable = "log_daily";
  private static String weightLogTable = "log_weight";
  private static String logPressureTable = "log_pressure";
  private static String foodUnitsTable = "food_units";

  /**
   * Used by every method without being opened here. While it is null, each call fails inside its
   * own try block, is logged, and returns an empty list, null, or nothing.
   */
  public static SQLiteDatabase database = null;

  /**
   * Macro rows for a period: 1 covers the last 90 days, 2 covers 60 weeks back from the start of
   * this week, 3 covers 24 months back from the first of this month. Rows come newest first.
   */
  public List<CBFReport> getCbfReports(int period) {
    PreferenceStore preferenceStore = PreferenceStore.getInstance();
    String user = preferenceStore.getIdentifier();


    String now = "";
    Calendar calendar = Calendar.getInstance();

    // The date is yyyy-MM-dd with zero padding. MONTH is zero-based, hence the + 1, so month index
    // 2 becomes "03". Locale.US keeps the digits ASCII so SQLite can parse them.
    now = calendar.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",calendar.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US,"%02d",calendar.get(Calendar.DAY_OF_MONTH));

    String query = "";
    String[] args = null;
    if (period == 1) {
      Calendar cc = Calendar.getInstance();
      cc.add(Calendar.DAY_OF_MONTH, -90);
      String thatDay = cc.get(Calendar.YEAR) + "-" + String.format(Locale.US,"%02d",(cc.get(Calendar.MONTH) + 1)) + "-" + String.format(Locale.US,"%02d",cc.get(Calendar.DAY_OF_MONTH));
      //Not earlier than the first logged day
      String firstString = getFirstDailyDate();
      // strftime('%s') turns both sides into epoch seconds, so the bounds compare as numbers. A
      // date SQLite cannot parse yields NULL, and that row is left out. The three bounds are: no
      // later than today, no earlier than the window start, no earlier than the first logged day.
      query = "SELECT * FROM " + dailyLogTable + " WHERE " +
              "identifier=?" +
              " AND strftime('%s',date) <= strftime('%s','" + now + "')" +
              " AND strftime('%s',date) >= strftime('%s','" + thatDay + "')" +
              " AND strftime('%s',date) >= strftime('%s','" + firstString + "')" +
              " ORDER BY date desc";
      args = new String[]{String.valueOf(user)};
    } else if (period == 2) {
      Calendar cc = Calendar.getInstance();
      // Value 1 is Calendar.SUNDAY. The move stays within the current week as the default locale
      // defines it; then 60 * 7 = 420 days are subtracted.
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
      // Snaps to the first of the month, then goes back 6 * 4 = 24 months; for example, March
      // moves to March two years earlier.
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

    // Logs the complete SQL text, including the embedded dates.
    Logger.tag("query123").log(query);

    List<CBFReport> result = new ArrayList<>();
    try {
      Cursor cursor = database.rawQuery(query, args);
      int count = 0;
      // count is a 1-based position in descending date order, so 1 is the most recent day.
      while (cursor.moveToNext()) {
        count = count + 1;
        String nameString = cursor.getString(0);

        // Columns are read by position from SELECT *, so these indexes depend on the table's
        // column order; column 0 is the date.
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
   * Weight bars newest first. When bmi is 2, each weight is divided by the square of the user
   * height over 100. For example, 70 at height 175 gives 70 / 3.0625, which is about 22.9.
   */
  public List<ChartBar> getWeightChartBars(int bmi, int period) {
    PreferenceStore preferenceStore = PreferenceStore.getInstance();
    String user = preferenceStore.getIdentifier();

    List<ChartBar> result = new ArrayList<>();
    String query = "";
    String[] args = null;
    // Period 1 is limited by entry count, not by days, so sparse logging reaches further back.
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
          // Float division does not throw, so a stored height of 0 produces an infinite or NaN
          // amount instead of an exception.
          amount = amount / (bmiH * bmiH);
        }
        // Rounds to one decimal through formatting; Locale.US keeps '.' as the separator for the
        // parse. The bar height is in tenths, so 72.5 gives 725.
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

  public void saveGoalWater(GoalWater goalWater) {
    PreferenceStore preferenceStore = PreferenceStore.getInstance();
    String user = preferenceStore.getIdentifier();

    String query = "SELECT synced FROM " + goalWaterTable + " WHERE identifier=?";
    try {
      Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(user)});
      // getCount executes the SELECT. There is at most one goal row per identifier: an existing
      // row is updated in place, otherwise a new one is inserted.
      if (cursor.getCount() > 0) {
        //update
        cursor.moveToFirst();
        int synced = cursor.getInt(0);
        // The getter values are concatenated into the SQL without quotes, so each must render as a
        // plain SQL literal such as a number.
        query = "UPDATE " + goalWaterTable + " SET unit = " + goalWater.getUnit() + " ,goal = " + goalWater.getGoal() + " ,container = " + goalWater.getContainer() + " ,volume = " + goalWater.getVolume();
        // updated becomes 1 only for a row already marked synced; a row with synced=0 keeps
        // updated=0. The insert branch sets neither column, so a new row gets the table defaults.
        if (synced != 0) {
          query = query + " ,updated=1";
        } else {
          query = query + " ,updated=0";
        }
        query = query + " WHERE identifier = ?";
        try {
          Cursor updateCursor = database.rawQuery(query, new String[]{String.valueOf(user)});
          // rawQuery only compiles the UPDATE. The statement runs when the cursor is stepped, so
          // this moveToFirst is what applies the change; without it the row stays as it was.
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
   * mealId and addDate share one local timestamp, yyyy-MM-dd-HH-mm-ss, with one-second resolution,
   * so two meals saved within the same second get the same mealId.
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
   * The date window is the same as in getCbfReports; type picks the column to chart. Pairs 1/2,
   * 3/4 and 5/6 each read one shared column. An unknown type still returns one row per day, each
   * with amount 0.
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
        if (type == 0) {
          amount = cursor.getDouble(7);
        } else if (type == 50) {
          // Type 50 is the only one scaled by AppConstants.scale.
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
   * page is zero-based with 20 rows per page; page 2 gives LIMIT 40,20, which is rows 41 to 60
   * newest first.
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

  public List<BPReport> getBloodPressureReports(int period) {
    PreferenceStore preferenceStore = PreferenceStore.getInstance();
    String user = preferenceStore.getIdentifier();

    String now = "";
    Calendar calendar = Calendar.getInstance();

    // addDate carries a time of day, so today ends at 23:59:59 and the window start at 00:00:00;
    // otherwise readings taken later today would be cut off.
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
        // Unit 1 truncates toward zero, so 120.9 becomes 120. Any other unit divides by 7.501, so
        // 120 becomes about 16.0.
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
   * Seven placeholder days, Sunday first and all false. Index DAY_OF_WEEK - 1 maps to the matching
   * entry. The database is not read, and a new list is built on each call.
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
   * Uses the same one-second timestamp for both recipeId and addDate as insertMeal.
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
   * Loads the row for the active day stored in preferences, not the current date. Returns null
   * when no row exists or the query fails; if several rows match, only the first is used.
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

        // Columns 1 to 5 are scaled by AppConstants.scale. Columns 3 and 5 are read as int, so any
        // fraction is dropped before scaling.
        result = new LogDaily(date, AppConstants.scale * cursor.getDouble(1), AppConstants.scale * cursor.getDouble(2),
                AppConstants.scale * cursor.getInt(3), AppConstants.scale * cursor.getDouble(4),
                AppConstants.scale * cursor.getInt(5), exercise, burnFactor, extras,
                c1, c2, c3, c4, c5, p1, p2, p3, p4, p5, f1, f2, f3, f4);
      }
      cursor.close();
    }
    catch(Exception error) {
      logError(error);
    }
    return result;
  }
}
