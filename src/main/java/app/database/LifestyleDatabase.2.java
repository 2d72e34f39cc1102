package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.syrarex.lifestyle.Model.FoodItem;
import com.syrarex.lifestyle.Model.FoodUnit;
import com.syrarex.lifestyle.Model.GlucoseItem;
import com.syrarex.lifestyle.Model.LogExerciseReport;
import com.syrarex.lifestyle.Model.LogFood;
import com.syrarex.lifestyle.Model.Macros;
import com.syrarex.lifestyle.Model.MyExercise;
import com.syrarex.lifestyle.Model.MyFood;
import com.syrarex.lifestyle.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import logging.Logger;
import app.session.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-user tables are filtered by the identifier from PreferenceStore. String.valueOf turns a null
 * identifier into the text "null". Rows are soft-deleted with deleted=1, and edits to synced rows
 * set updated=1.
 */
public class LifestyleDatabase extends SQLiteOpenHelper {

    private static String goalTable = "my_goal";
    private static String calorieGoalTable = "my_goal_calorie";

    private static String logPressureTable = "log_pressure";
    private static String glucoseLogTable = "log_glucose";
    private static String weightLogTable = "log_weight";
    private static String bodyLogTable = "log_body";
    private static String logExerciseTable = "log_exercise";
    private static String foodLogTable = "log_food";

    private static String connectedAppsTable = "connected_apps";
    private static String syncInfoTable = "sync_info";

    /**
     * Shared by every method and must be open before any call. With it null, rawQuery throws
     * inside each try and the call only logs the error.
     */
    public static SQLiteDatabase db;

    private static String myFoodsTable = "my_foods";
    private static String myExercisesTable = "my_exercises";
    private static String recentFoodTable = "recent_food";
    private Context context;


    /**
     * Only edits an existing row; nothing is inserted when no row matches. A row already synced is
     * marked updated=1 so the change can be sent again, a never-synced row keeps updated=0, and
     * deleted=0 brings back a soft-deleted row. The daily totals are recomputed even when nothing
     * matched or the query failed.
     */
    public void updateLogExercise(LogExerciseReport logExerciseReport) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        int synced = 0;
        String query = "SELECT synced FROM " + logExerciseTable + " WHERE exerciseId =? AND logDate =? AND identifier=?";
        String[] keyArgs = new String[]{String.valueOf(logExerciseReport.getExerciseId()),
                String.valueOf(logExerciseReport.getLogDate()), String.valueOf(identifier)};
        try {
            Cursor c = db.rawQuery(query, keyArgs);
            if (c.getCount() > 0) {
                c.moveToFirst();
                synced = c.getInt(0);
                // Only numeric fields are concatenated into the SQL. The key values go through
                // keyArgs, whose order (exerciseId, logDate, identifier) must match the
                // placeholders.
                String updateQuery = "UPDATE " + logExerciseTable + " SET minute = " + logExerciseReport.getMinute() + ", calorie=" + logExerciseReport.getCalorie() + ", exclude=" + logExerciseReport.getExclude();
                if (synced != 0) {
                    updateQuery += " ,updated=1,deleted=0";
                } else {
                    updateQuery += " ,updated=0,deleted=0";
                }
                updateQuery += " WHERE exerciseId =? AND logDate =? AND identifier=?";
                try {
                    // The UPDATE runs through rawQuery, which only executes once the cursor is
                    // stepped. moveToFirst is therefore what applies the change, and dropping it
                    // would silently skip the update.
                    Cursor c2 = db.rawQuery(updateQuery, keyArgs);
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
     * The connected-app row is keyed by appId=0 alone, not by identifier. Returns "" when the row
     * is missing or its date is NULL.
     */
    public String getLastAppSyncDate() {
        String query = "SELECT syncDate FROM " + connectedAppsTable + " WHERE appId=0";
        String syncDate = "";
        try {
            Cursor c = db.rawQuery(query, null);
            int count = c.getCount();
            // moveToFirst on an empty cursor just returns false. Reading is guarded by count, so
            // an empty result never reaches getString.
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

    public List<GlucoseItem> getGlucoseLogs(int start) {
        String query = "SELECT glucoseId,value,addDate FROM " + glucoseLogTable
                + " WHERE deleted=0 ORDER BY addDate desc";
        // Pages of 20 rows, newest first. Example: start=2 gives LIMIT 40,20, which is rows 41 to
        // 60.
        query += " LIMIT " + (start * 20) + ",20";

        Logger.tag("query123").debug(query);

        List<GlucoseItem> glucoseItems = new ArrayList<>();

        try {
            Cursor c = db.rawQuery(query, null);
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
     * Same rules as the exercise update. type is part of the key but is concatenated, so keyArgs
     * still holds only foodId, logDate and identifier, in the order of the ? marks in both
     * queries. saveDailyLog runs whatever the outcome.
     */
    public void updateLogFood(LogFood logFood) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        int synced = 0;
        String query = "SELECT synced FROM " + foodLogTable + " WHERE foodId =?"
                + " AND type =" + logFood.getType() + " AND logDate =? AND identifier=?";
        String[] keyArgs = new String[]{String.valueOf(logFood.getFoodId()),
                String.valueOf(logFood.getLogDate()), String.valueOf(identifier)};
        try {
            Cursor c = db.rawQuery(query, keyArgs);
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
                // type sits between logDate and identifier as a literal, so the three ? marks
                // still line up with keyArgs.
                updateQuery += " WHERE foodId =? AND logDate =? AND type =" + logFood.getType() + " AND identifier=?";

                try {
                    Cursor c2 = db.rawQuery(updateQuery, keyArgs);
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
     * Also returns false when the query fails, so an error looks the same as having no foods.
     */
    public boolean hasMyFoods() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String query = "SELECT id FROM " + myFoodsTable + " WHERE deleted=0 AND identifier=?";
        try {
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(identifier)});
            int count = c.getCount();
            c.close();
            return count > 0;
        } catch (Exception e) {
            logError(e);
        }
        return false;
    }

    /**
     * Values are stored in mg/dL. Unit 1 shows them truncated to whole numbers; otherwise they are
     * converted. Example: 100 mg/dL * 0.0555 = 5.55 mmol/L. The "not measured" text is returned
     * when there is no entry or on error.
     */
    public String getLastGlucoseText() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String query = "SELECT value FROM " + glucoseLogTable + " WHERE identifier=? AND deleted=0 ORDER BY addDate desc LIMIT 1";
        String stacked = context.getString(R.string.not_measured);

        try {
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(identifier)});
            int count = c.getCount();
            c.moveToNext();
            if (count > 0) {
                float glucoseValue = c.getFloat(0);

                int unit = PreferenceStore.peekInstance().getGlucoseUnit();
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
     * Macros are percentages of the calorie goal, converted to grams at 4 kcal/g for carb and
     * protein and 9 kcal/g for fat. Example: 2000 kcal with 50% carb and 30% fat gives 2000 * 0.5
     * / 4 = 250 g carb and 2000 * 0.3 / 9 ≈ 66.7 g fat.
     */
    public void updateMyGoalCalorieMacros() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();

        int synced = 0;
        String query = "SELECT synced,calorie FROM " + calorieGoalTable + " WHERE identifier=?";
        try {
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(identifier)});
            if (c.getCount() > 0) {
                c.moveToFirst();
                synced = c.getInt(0);
                double calorie = c.getDouble(1);
                Macros macros = getMacros();
                float carb = macros.getCarb() / 100.0F;
                float protein = macros.getProtein() / 100.0F;
                float fat = macros.getFat() / 100.0F;

                double dayCarb = (calorie * carb) / 4;
                double dayProtein = (calorie * protein) / 4;
                double dayFat = (calorie * fat) / 9;

                String updateQuery = "UPDATE " + calorieGoalTable + " SET protein = " + dayProtein + " ,carb = " + dayCarb + " ,fat = " + dayFat;
                if (synced != 0) {
                    updateQuery += " ,deleted=0,updated=1";
                } else {
                    updateQuery += " ,deleted=0,updated=0";
                }
                updateQuery += " WHERE identifier = ?";

                try {
                    Cursor c2 = db.rawQuery(updateQuery, new String[]{String.valueOf(identifier)});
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
     * Returns "" when the user has no row. A stored NULL comes back as null, since there is no
     * null check here.
     */
    public String getSyncDate() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String lastSyncDate = "";
        String query = "SELECT syncDate FROM " + syncInfoTable + " WHERE identifier=?";
        try {
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(identifier)});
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
     * Example conversion: 120 / 80 mmHg becomes 120 / 7.501 ≈ 16.0 and 80 / 7.501 ≈ 10.7 kPa.
     */
    public String getLastBloodPressureText() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String query = "SELECT systolic,diastolic FROM " + logPressureTable + " WHERE identifier=? AND deleted=0 ORDER BY addDate desc LIMIT 1";
        String stacked = context.getString(R.string.not_measured);

        try {
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(identifier)});
            int count = c.getCount();
            c.moveToNext();
            if (count > 0) {
                float systolic = c.getFloat(0);
                float diastolic = c.getFloat(1);

                int unit = PreferenceStore.peekInstance().getPressureUnit();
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
     * Same gram math as the calorie goal, applied to dayCalorie in the goal table. Nothing is
     * written when the user has no goal row.
     */
    public void updateDayMacros() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();

        int synced = 0;
        String query = "SELECT synced,dayCalorie FROM " + goalTable + " WHERE identifier=?";
        try {
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(identifier)});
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
                    Cursor c2 = db.rawQuery(updateQuery, new String[]{String.valueOf(identifier)});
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
     * Returns -1 when there is no entry. In inch mode that becomes about -0.39, so callers must
     * test for a negative value rather than for -1. Example: 100 cm shows as 100 / 2.54 ≈ 39.37
     * in.
     */
    public float getLastBodySize(int type) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        float lastWeight = -1;
        String query = "SELECT size FROM " + bodyLogTable + " WHERE identifier=? AND type=" + type
                + " AND deleted=0 ORDER BY date desc LIMIT 1";

        try {
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(identifier)});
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

    public void updateConnectedAppSyncDate() {
        Calendar calendar = Calendar.getInstance();
        // The format is year-month-day-hour-minute-second, each part after the year zero-padded to
        // two digits. Locale.US keeps the digits ASCII, and MONTH is zero-based, hence +1.
        String dateTime = calendar.get(Calendar.YEAR) + "-"
                + String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1)
                + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH))
                + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.HOUR_OF_DAY))
                + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.MINUTE))
                + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.SECOND));
        String updateQuery = "UPDATE " + connectedAppsTable + " SET syncDate = '" + dateTime + "' WHERE appId=0";
        try {
            Cursor c = db.rawQuery(updateQuery, null);
            c.moveToFirst();
            c.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Every database failure in this class ends here. Errors are reported to Crashlytics and never
     * rethrown, so callers get default values instead of exceptions.
     */
    public void logError(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }


    /**
     * Falls back to the weight kept in preferences when no log entry exists or the query fails.
     */
    public float getLastWeight() {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        float lastWeight = PreferenceStore.peekInstance().getUserWeight();
        String query = "SELECT weight FROM " + weightLogTable + " WHERE identifier=? AND deleted=0 ORDER BY date desc LIMIT 1";

        try {
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(identifier)});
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
     * The exercise is re-keyed on every edit. Two edits within the same second produce the same
     * new id.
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
            Cursor cInfo = db.rawQuery(selectQuery, new String[]{String.valueOf(myExercise.getExerciseId()), String.valueOf(identifier)});
            cInfo.moveToFirst();
            // If no row matches, moveToFirst fails and getInt throws. The outer catch then logs
            // it, and no update is made.
            int synced = cInfo.getInt(0);
            cInfo.close();
            // Bind order is name, new timestamp id, old exerciseId, identifier, matching the four
            // placeholders in order. Rows never synced get no updated or deleted change here.
            String updateQuery = "UPDATE " + myExercisesTable + " SET name = ?, calorie=" + myExercise.getCalorie()
                    + ", minute=" + myExercise.getMinute() + ", exerciseId=?";
            if (synced != 0) {
                updateQuery += ",updated=1,deleted=0";
            }
            updateQuery += " WHERE exerciseId =? AND identifier=?";

            try {
                Cursor c = db.rawQuery(updateQuery, new String[]{String.valueOf(myExercise.getName()), mealDate,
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
     * Inserts the food when it is absent and revives it when it was soft-deleted. A row that
     * exists and is not deleted is left as it is, so its stored nutrients are not refreshed.
     */
    public void saveRecentFood(FoodItem foodItem) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        String selectQuery = "SELECT deleted FROM " + recentFoodTable + " WHERE foodId=? AND identifier=?";
        String[] keyArgs = new String[]{String.valueOf(foodItem.getFoodId()), String.valueOf(identifier)};
        try {
            Cursor cInfo = db.rawQuery(selectQuery, keyArgs);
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
                cv.put("units", unitsToJson(foodItem.getUnits()));
                cv.put("identifier", identifier);

                try {
                    db.insertOrThrow(recentFoodTable, null, cv);
                } catch (Exception e) {
                    logError(e);
                }
            } else {
                int deleted = cInfo.getInt(0);
                if (deleted != 0) {
                    String updateQuery = "UPDATE " + recentFoodTable + " SET deleted=0";
                    updateQuery += " WHERE foodId =? AND identifier=?";
                    try {
                        Cursor c = db.rawQuery(updateQuery, keyArgs);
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
     * input must not be null. A JSONException is caught, but nothing else is. The text "null" or
     * an empty string gives an empty list, and malformed JSON returns the units parsed before the
     * failure.
     */
    public List<FoodUnit> parseFoodUnits(String input) {
        List<FoodUnit> foodUnits = new ArrayList<>();
        // The non-short-circuit & evaluates both checks; with a non-null input the result is the
        // same as &&.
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


    public float getMaxBodySize(int type) {
        String identifier = PreferenceStore.peekInstance().getIdentifier();
        float maxWeight = 0;
        // An aggregate always yields exactly one row, even when no entries match, so count is
        // never 0 here. The result covers only the 90 newest entries of this type.
        String query = "select MAX(size) from (SELECT size FROM " + bodyLogTable + " WHERE type=" + type + " AND deleted=0 AND identifier=? ORDER BY date desc LIMIT 90) as size";
        Logger.tag("query123").debug(query);
        try {
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(identifier)});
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
     * Like the exercise update, the food is re-keyed with the current timestamp. Nothing happens
     * when no row matches, because getInt on the empty cursor throws.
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
            Cursor cInfo = db.rawQuery(selectQuery, new String[]{String.valueOf(myFood.getFoodId()), String.valueOf(identifier)});
            cInfo.moveToFirst();
            int synced = cInfo.getInt(0);
            cInfo.close();
            // Bind order is new timestamp id, name, brand, barcode, unit name, old foodId,
            // identifier, matching the seven placeholders left to right. String.valueOf turns a
            // null field into the text "null", which is what gets stored.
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
                Cursor c = db.rawQuery(updateQuery, new String[]{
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


}
