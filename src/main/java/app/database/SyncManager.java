/*
 * Runs a two-way sync between the local SQLite store and a server endpoint for food, exercise,
 * body, goal and recent-item records. A start method records the calling activity and a mode,
 * opens the database and, if a network is up, starts a chain. The chain downloads server changes
 * and, on a worker thread, parses and stores them. It then reads pending local adds, updates and
 * deletes on a worker thread, serializes them with Gson and uploads them, and finally purges or
 * marks the uploaded rows on a worker thread. Each worker hands control back through a Handler on
 * the main looper, so the upload, purge-finish and screen callbacks start on the main thread. The
 * list and JSON fields are shared by all steps and reused in both directions, first for server
 * data and then for local data, and the chain normally ends in finishSync, which reports the
 * outcome to the login or settings screen.
 */
package app.database;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import app.session.AppConstants;
import app.session.PreferenceStore;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.R;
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
import com.syrarex.lifestyle.activity.LoginActivity;
import com.syrarex.lifestyle.activity.SettingActivity;
import com.google.gson.Gson;

import logging.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance drives one sync at a time: starting another sync on the same instance while a chain
 * is running would overwrite the shared lists, JSON strings, handlers and mode partway through.
 */
public class SyncManager {

    /**
     * The screen passed to a start method, used as the Context for the network check, the
     * database, error codes and toasts. finishSync casts it to LoginActivity in mode 1 and
     * SettingActivity in mode 3, so the mode and the activity's class have to match or the cast
     * throws.
     */
    private Activity activity;
    /**
     * Set to 1 by the login start, 2 by the automatic start and 3 by the settings start.
     * finishSync and showSyncError branch on it, and mode 2 gets neither a screen callback nor a
     * toast.
     */
    private int syncMode;
    /**
     * Becomes true only in reloadLocalData's main-thread handler, that is after an upload answered
     * state 1 and the purge thread finished. finishSync reads it in login mode to choose between
     * entering the app and showing the sync error; only the constructor and startLoginSync reset
     * it.
     */
    private boolean dataLoaded;
    /**
     * Read from the clock each time a start method runs and joined into syncKey.
     */
    private int dayOfMonth, hourOfDay;
    /**
     * The day of month followed by the hour, with no separator; for example the 7th at 09:40 gives
     * "79". finishSync stores it as the auto-sync hour, and startInitialSync does nothing while
     * the stored value equals the current key.
     */
    private String syncKey;
    /**
     * Created and opened afresh by each start method; all reads and writes of the chain go through
     * it, most of them from worker threads.
     */
    private LifestyleDatabase2 db;
    /**
     * Each handler is built on the main looper just before its worker thread starts, and its
     * handleMessage runs the next step of the chain on the main thread.
     */
    private Handler loadDoneHandler, syncLocalHandler, syncServerHandler;

    /**
     * Sync mark sent with each download. startSync overwrites this default with the value kept in
     * the database, and an upload answering state 1 overwrites it with the value from the reply.
     */
    private String syncDate =  "";

    /**
     * Per-kind record lists used in both directions. After a state-1 download the Add lists hold
     * the parsed server rows, which are then written to the database. loadLocalData then replaces
     * every list with the local rows to upload. Daily logs, water goals and macros have no Delete
     * list and the recent-item kinds have no Update list, so those are never sent.
     */
    private List<S_FavFood> favFoodAddList, favFoodUpdateList, favFoodDeleteList;
    private List<S_LogBody> bodyAddList, bodyUpdateList, bodyDeleteList;
    private List<LogDaily> dailyAddList, dailyUpdateList;
    private List<S_LogExercise> exerciseAddList, exerciseUpdateList, exerciseDeleteList;
    private List<S_LogFood> foodAddList, foodUpdateList, foodDeleteList;
    private List<S_LogGlucose> glucoseAddList, glucoseUpdateList, glucoseDeleteList;
    private List<S_LogPressure> pressureAddList, pressureUpdateList, pressureDeleteList;
    private List<S_LogWeight> weightAddList, weightUpdateList, weightDeleteList;
    private List<S_MyExercise> myExerciseAddList, myExerciseUpdateList, myExerciseDeleteList;
    private List<S_MyFood> myFoodAddList, myFoodUpdateList, myFoodDeleteList;
    private List<Goal> goalAddList, goalUpdateList, goalDeleteList;
    private List<Budget> goalCalAddList, goalCalUpdateList, goalCalDeleteList;
    private List<S_GoalStep> goalStepAddList, goalStepUpdateList, goalStepDeleteList;
    private List<GoalWater> goalWaterAddList, goalWaterUpdateList;
    private List<Macros> macroAddList, macroUpdateList;
    private List<MyMeal> mealAddList, mealUpdateList, mealDeleteList;
    private List<MyRecipe> recipeAddList, recipeUpdateList, recipeDeleteList;
    private List<RecentExercise> recentExerciseAddList, recentExerciseDeleteList;
    private List<S_FavFood> recentFoodAddList, recentFoodDeleteList;
    private List<S_RecentMeal> recentMealAddList, recentMealDeleteList;
    private List<S_RecentRecipe> recentRecipeAddList, recentRecipeDeleteList;

    /**
     * Also reused in both directions. downloadServerChanges fills only the Add strings with JSON
     * array text from the server, then loadLocalData overwrites all of them with Gson output of
     * the local lists for uploadLocalChanges. The Update and Delete strings are only ever set by
     * loadLocalData.
     */
    private String favFoodAddJson, favFoodUpdateJson, favFoodDeleteJson;
    private String bodyAddJson, bodyUpdateJson, bodyDeleteJson;
    private String dailyAddJson, dailyUpdateJson;
    private String exerciseAddJson, exerciseUpdateJson, exerciseDeleteJson;
    private String foodAddJson, foodUpdateJson, foodDeleteJson;
    private String glucoseAddJson, glucoseUpdateJson, glucoseDeleteJson;
    private String pressureAddJson, pressureUpdateJson, pressureDeleteJson;
    private String weightAddJson, weightUpdateJson, weightDeleteJson;
    private String myExerciseAddJson, myExerciseUpdateJson, myExerciseDeleteJson;
    private String myFoodAddJson, myFoodUpdateJson, myFoodDeleteJson;
    private String goalAddJson, goalUpdateJson, goalDeleteJson;
    private String goalCalAddJson, goalCalUpdateJson, goalCalDeleteJson;
    private String goalStepAddJson, goalStepUpdateJson, goalStepDeleteJson;
    private String goalWaterAddJson, goalWaterUpdateJson;
    private String macroAddJson, macroUpdateJson;
    private String mealAddJson, mealUpdateJson, mealDeleteJson;
    private String recipeAddJson, recipeUpdateJson, recipeDeleteJson;
    private String recentExerciseAddJson, recentExerciseDeleteJson;
    private String recentFoodAddJson, recentFoodDeleteJson;
    private String recentMealAddJson, recentMealDeleteJson;
    private String recentRecipeAddJson, recentRecipeDeleteJson;

    /**
     * Serializes the local lists for upload and is used only inside the loadLocalData worker.
     */
    private Gson gson = new Gson();

    /**
     * Sets no activity, mode, key or database, so one of the start methods has to run before the
     * chain methods, which dereference db, and before finishSync, which dereferences syncKey.
     */
    public SyncManager() { dataLoaded = false; }

    /**
     * Parses the server Add strings and writes the rows to the database on a worker thread, then
     * calls loadLocalData on the main thread so local changes are uploaded next. The Add lists
     * must already exist, which initListsAndDownload ensures, because parseServerJson only appends
     * to them and would throw on a null list.
     */
    public void storeServerDataAsync() {
        // this will be called after downloading server data is done.
        loadDoneHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                loadLocalData();
            }
        };

        // The handler field has already been assigned above when this thread is created, so the
        // worker's final send always finds a handler to post to.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Fills the Add lists in place. A kind whose JSON fails partway keeps only the
                // elements parsed before the failure, and its save call below still runs with
                // whatever made it into the list.
                parseServerJson();
                // store data into SQLITE DB.
                db.saveFavFoods(favFoodAddList);
                // The saves run one after another on this same thread, and the handoff message is
                // sent only after the last one returns, so loadLocalData starts reading pending
                // rows only once every server row has been written.
                db.saveLogBodies(bodyAddList);
                db.saveDailyLogs(dailyAddList);
                db.saveLogExercises(exerciseAddList);
                db.saveLogFoods(foodAddList);
                db.saveGlucose(glucoseAddList);
                db.savePressure(pressureAddList);
                db.saveWeights(weightAddList);
                db.saveMyExercises(myExerciseAddList);
                db.saveMyFoods(myFoodAddList);
                db.saveGoals(goalAddList);
                db.saveBudgets(goalCalAddList);
                db.saveGoalSteps(goalStepAddList);
                db.saveWaterGoals(goalWaterAddList);
                db.saveMacros(macroAddList);
                db.saveMyMeals(mealAddList);
                db.saveMyRecipes(recipeAddList);
                db.saveRecentExercises(recentExerciseAddList);
                db.saveRecentFoods(recentFoodAddList);
                db.saveRecentMeals(recentMealAddList);
                db.saveRecentRecipes(recentRecipeAddList);

                // The message carries no data; its arrival alone makes the main-thread handler
                // call loadLocalData.
                loadDoneHandler.obtainMessage().sendToTarget();  // loadLocalData();
            }
        });
        thread.start();
    }

    /**
     * Runs only after the server accepted an upload. On a worker thread it clears or marks the
     * rows that were pending, then on the main thread it sets dataLoaded and calls finishSync,
     * which is the one path that lets the login screen continue into the app.
     */
    public void reloadLocalData(final String syncDate) {
        // this will be called after uploading local changes is done.
        syncLocalHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                dataLoaded = true;
                finishSync();
            }
        };

        // The handler field has already been assigned above when this thread is created, so the
        // message sent at the end always has a target.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Every kind that uploads a Delete list gets a purge call here. The three kinds
                // without one (daily logs, water goals and macros) get a different call, so a new
                // kind has to follow the same pairing.
                db.purgeDeletedFavFoods();
                db.purgeDeletedLogBodies();
                db.markDailySynced();
                db.purgeDeletedLogExercises();
                db.purgeDeletedLogFoods();
                db.purgeDeletedGlucose();
                db.purgePressure();
                db.purgeDeletedWeights();
                db.purgeDeletedMyExercises();
                db.purgeDeletedMyFoods();
                db.purgeDeletedGoals();
                db.purgeDeletedBudgets();
                db.purgeDeletedGoalSteps();
                db.markWaterGoalsSynced();
                db.markMacrosSynced();
                db.purgeDeletedMyMeals();
                db.purgeDeletedMyRecipes();
                db.purgeDeletedRecentExercises();
                db.purgeDeletedRecentFoods();
                db.purgeDeletedRecentMeals();
                db.purgeDeletedRecentRecipes();

                // Sent only after all purge and mark calls have returned, so finishSync and the
                // login callback run once the local store reflects the upload.
                syncLocalHandler.obtainMessage().sendToTarget();  // finishSync();
            }
        });

        thread.start();
    }

    /**
     * Turns each server Add string into model objects and appends them to the matching Add list.
     * Each kind has its own try block, so a JSONException stops only that kind: earlier elements
     * stay and the rest are skipped, while later kinds still parse. Every field is read with
     * getString, so a missing key throws. A JSON number comes back as its text, which the OrZero
     * helpers turn into int, float or double, with unparsable text giving 0.
     */
    public void parseServerJson() {
        JSONArray jsonArray;
        JSONObject jo;
        try {
            // foodId, name, brand and units stay text, verify and catId become ints and the
            // nutrients doubles. For example "calorie": 120.5 gives 120.5, but "verify": "1.0"
            // gives 0 because parseIntOrZero rejects a decimal point.
            jsonArray = new JSONArray(favFoodAddJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                String foodId = jo.getString("foodId");
                String name = jo.getString("name");
                String brand = jo.getString("brand");
                String verify = jo.getString("verify");
                String catId = jo.getString("catId");
                String calorie = jo.getString("calorie");
                String protein = jo.getString("protein");
                String carbon = jo.getString("carb");
                String fiber = jo.getString("fiber");
                String sugar = jo.getString("sugar");
                String fat = jo.getString("fat");
                String transfat = jo.getString("transFat");
                String satfat = jo.getString("satFat");
                String polyfat = jo.getString("polyFat");
                String monofat = jo.getString("monoFat");
                String cholesterol = jo.getString("cholesterol");
                String sodium = jo.getString("sodium");
                String potassium = jo.getString("potassium");
                String iron = jo.getString("iron");
                String calcium = jo.getString("calcium");
                String units = jo.getString("units");

                S_FavFood favFood = new S_FavFood(foodId, name, brand, parseIntOrZero(verify), parseIntOrZero(catId), parseDoubleOrZero(calorie),
                        parseDoubleOrZero(protein), parseDoubleOrZero(carbon), parseDoubleOrZero(fiber), parseDoubleOrZero(sugar), parseDoubleOrZero(fat),
                        parseDoubleOrZero(transfat), parseDoubleOrZero(satfat), parseDoubleOrZero(polyfat), parseDoubleOrZero(monofat), parseDoubleOrZero(cholesterol),
                        parseDoubleOrZero(sodium), parseDoubleOrZero(potassium), parseDoubleOrZero(iron), parseDoubleOrZero(calcium), units);
                favFoodAddList.add(favFood);
            }
        }
        catch (JSONException ex) { ex.printStackTrace(); }

        try {
            // type becomes an int code and size a float, so "size": "32.5" keeps its fraction; the
            // date text is kept exactly as received.
            jsonArray = new JSONArray(bodyAddJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                String type = jo.getString("type");
                String size = jo.getString("size");
                String date = jo.getString("date");
                S_LogBody bodyData = new S_LogBody(parseIntOrZero(type), parseFloatOrZero(size), date);
                bodyAddList.add(bodyData);
            }
        }
        catch (JSONException ex) { ex.printStackTrace(); }

        try {
            // The meal totals, burned calories and nutrients are doubles, minute and steps ints
            // and water a float. So "steps": "8000.0" comes out 0, while "water": "1.5" stays 1.5.
            jsonArray = new JSONArray(dailyAddJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                String date = jo.getString("date");
                String breakfast = jo.getString("breakfast");
                String lunch = jo.getString("lunch");
                String dinner = jo.getString("dinner");
                String snack = jo.getString("snack");
                String burned = jo.getString("burned");
                String minute = jo.getString("minute");
                String water = jo.getString("water");
                String steps = jo.getString("steps");
                String protein = jo.getString("protein");
                String carbon = jo.getString("carb");
                String fat = jo.getString("fat");
                String transfat = jo.getString("transFat");
                String satfat = jo.getString("satFat");
                String polyfat = jo.getString("polyFat");
                String monofat = jo.getString("monoFat");
                String fiber = jo.getString("fiber");
                String sugar = jo.getString("sugar");
                String sodium = jo.getString("sodium");
                String cholesterol = jo.getString("cholesterol");
                String potassium = jo.getString("potassium");
                String iron = jo.getString("iron");
                String calcium = jo.getString("calcium");

                LogDaily logDaily = new LogDaily(date, parseDoubleOrZero(breakfast), parseDoubleOrZero(lunch), parseDoubleOrZero(dinner),
                        parseDoubleOrZero(snack), parseDoubleOrZero(burned), parseIntOrZero(minute), parseFloatOrZero(water), parseIntOrZero(steps),
                        parseDoubleOrZero(protein), parseDoubleOrZero(carbon), parseDoubleOrZero(fat), parseDoubleOrZero(transfat), parseDoubleOrZero(satfat),
                        parseDoubleOrZero(polyfat), parseDoubleOrZero(monofat), parseDoubleOrZero(fiber), parseDoubleOrZero(sugar), parseDoubleOrZero(sodium),
                        parseDoubleOrZero(cholesterol), parseDoubleOrZero(potassium), parseDoubleOrZero(iron), parseDoubleOrZero(calcium));
                dailyAddList.add(logDaily);
            }
        }
        catch (JSONException ex) { ex.printStackTrace(); }

        try {
            // personal and exclude become ints and minute an int, so "minute": "30" gives 30 and
            // "30.5" gives 0; exerciseId, logDate and addDate stay text.
            jsonArray = new JSONArray(exerciseAddJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                String personal = jo.getString("personal");
                String exerciseId = jo.getString("exerciseId");
                String minute = jo.getString("minute");
                String calorie = jo.getString("calorie");
                String logDate = jo.getString("logDate");
                String addDate = jo.getString("addDate");
                String exclude = jo.getString("exclude");

                S_LogExercise logExercise = new S_LogExercise(parseIntOrZero(personal), exerciseId, parseIntOrZero(minute),
                        parseDoubleOrZero(calorie), logDate, addDate, parseIntOrZero(exclude));
                exerciseAddList.add(logExercise);
            }
        }
        catch (JSONException ex) { ex.printStackTrace(); }

        try {
            // mealId, type and unitId become ints and quantity and every nutrient doubles, while
            // foodId, detail and both dates stay text. The "carb" key feeds the carbon argument in
            // the same way as in the other nutrient kinds.
            jsonArray = new JSONArray(foodAddJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                String mealId = jo.getString("mealId");
                String type = jo.getString("type");
                String foodId = jo.getString("foodId");
                String unitId = jo.getString("unitId");
                String quantity = jo.getString("quantity");
                String calorie = jo.getString("calorie");
                String protein = jo.getString("protein");
                String carbon = jo.getString("carb");
                String fat = jo.getString("fat");
                String transfat = jo.getString("transFat");
                String satfat = jo.getString("satFat");
                String polyfat = jo.getString("polyFat");
                String monofat = jo.getString("monoFat");
                String fiber = jo.getString("fiber");
                String sugar = jo.getString("sugar");
                String sodium = jo.getString("sodium");
                String cholesterol = jo.getString("cholesterol");
                String potassium = jo.getString("potassium");
                String iron = jo.getString("iron");
                String calcium = jo.getString("calcium");
                String detail = jo.getString("detail");
                String logDate = jo.getString("logDate");
                String addDate = jo.getString("addDate");

                S_LogFood logFood = new S_LogFood(parseIntOrZero(mealId), parseIntOrZero(type), foodId, parseIntOrZero(unitId),
                        parseDoubleOrZero(quantity), parseDoubleOrZero(calorie),parseDoubleOrZero(protein), parseDoubleOrZero(carbon),
                        parseDoubleOrZero(fat), parseDoubleOrZero(transfat), parseDoubleOrZero(satfat), parseDoubleOrZero(polyfat),
                        parseDoubleOrZero(monofat), parseDoubleOrZero(fiber), parseDoubleOrZero(sugar), parseDoubleOrZero(sodium),
                        parseDoubleOrZero(cholesterol), parseDoubleOrZero(potassium), parseDoubleOrZero(iron), parseDoubleOrZero(calcium),
                        detail, logDate, addDate);
                foodAddList.add(logFood);
            }
        }
        catch (JSONException ex) { ex.printStackTrace(); }

        try {
            // A single float reading with its two date texts; an empty or non-numeric value is
            // stored as 0.
            jsonArray = new JSONArray(glucoseAddJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                String value = jo.getString("value");
                String logDate = jo.getString("logDate");
                String addDate = jo.getString("addDate");

                S_LogGlucose logGlucose = new S_LogGlucose(parseFloatOrZero(value), logDate, addDate);
                glucoseAddList.add(logGlucose);
            }
        }
        catch (JSONException ex) { ex.printStackTrace(); }

        try {
            // systolic and diastolic both become floats, so "120" gives 120.0f; the two date texts
            // are passed through unchanged.
            jsonArray = new JSONArray(pressureAddJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                String systolic = jo.getString("systolic");
                String diastolic = jo.getString("diastolic");
                String logDate = jo.getString("logDate");
                String addDate = jo.getString("addDate");

                S_LogPressure logPressure = new S_LogPressure(parseFloatOrZero(systolic), parseFloatOrZero(diastolic), logDate, addDate);
                pressureAddList.add(logPressure);
            }
        }
        catch (JSONException ex) { ex.printStackTrace(); }

        try {
            // The weight becomes a float, for example "70.5" gives 70.5f, and the date stays text.
            jsonArray = new JSONArray(weightAddJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                String weight = jo.getString("weight");
                String date = jo.getString("date");

                S_LogWeight logWeight = new S_LogWeight(parseFloatOrZero(weight), date);
                weightAddList.add(logWeight);
            }
        }
        catch (JSONException ex) { ex.printStackTrace(); }

        try {
            // The calorie becomes a double and the minute an int, while exerciseId, name and
            // addDate stay text.
            jsonArray = new JSONArray(myExerciseAddJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                String exerciseId = jo.getString("exerciseId");
                String name = jo.getString("name");
                String calorie = jo.getString("calorie");
                String minute = jo.getString("minute");
                String addDate = jo.getString("addDate");

                S_MyExercise myExercise = new S_MyExercise(exerciseId, name, parseDoubleOrZero(calorie), parseIntOrZero(minute), addDate);
                myExerciseAddList.add(myExercise);
            }
        }
        catch (JSONException ex) { ex.printStackTrace(); }

        try {
            // The keys secUnitId, secUnitName, secUnitVal and secUnitType feed the skuId,
            // unitName, unitValue and unitType arguments. Of these, only the name stays text; the
            // id and type are ints and the value is a double.
            jsonArray = new JSONArray(myFoodAddJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                String foodId = jo.getString("foodId");
                String name = jo.getString("name");
                String brand = jo.getString("brand");
                String barcode = jo.getString("barcode");
                String share = jo.getString("share");
                String catId = jo.getString("catId");
                String skuId = jo.getString("secUnitId");
                String unitName = jo.getString("secUnitName");
                String unitValue = jo.getString("secUnitVal");
                String unitType = jo.getString("secUnitType");
                String calorie = jo.getString("calorie");
                String protein = jo.getString("protein");
                String carbon = jo.getString("carb");
                String fat = jo.getString("fat");
                String transfat = jo.getString("transFat");
                String satfat = jo.getString("satFat");
                String polyfat = jo.getString("polyFat");
                String monofat = jo.getString("monoFat");
                String fiber = jo.getString("fiber");
                String sugar = jo.getString("sugar");
                String sodium = jo.getString("sodium");
                String cholesterol = jo.getString("cholesterol");
                String potassium = jo.getString("potassium");
                String iron = jo.getString("iron");
                String calcium = jo.getString("calcium");
                String addDate = jo.getString("addDate");

                S_MyFood myFood = new S_MyFood(foodId, name, brand, barcode, parseIntOrZero(share), parseIntOrZero(catId), parseIntOrZero(skuId),
                        unitName, parseDoubleOrZero(unitValue), parseIntOrZero(unitType), parseDoubleOrZero(calorie),parseDoubleOrZero(protein), parseDoubleOrZero(carbon),
                        parseDoubleOrZero(fat), parseDoubleOrZero(transfat), parseDoubleOrZero(satfat), parseDoubleOrZero(polyfat),
                        parseDoubleOrZero(monofat), parseDoubleOrZero(fiber), parseDoubleOrZero(sugar), parseDoubleOrZero(sodium),
                        parseDoubleOrZero(cholesterol), parseDoubleOrZero(potassium), parseDoubleOrZero(iron), parseDoubleOrZero(calcium),
                        addDate);
                myFoodAddList.add(myFood);
            }
        }
        catch (JSONException ex) { ex.printStackTrace(); }

        try {
            // birth, startDate and achiveDate stay text, and the four day values become doubles,
            // so "dayCalorie": "1850.5" keeps its fraction.
            jsonArray = new JSONArray(goalAddJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                String birth = jo.getString("birth");
                String height = jo.getString("height");
                String type = jo.getString("type");
                String activity = jo.getString("activity");
                String initWeight = jo.getString("initWeight");
                String goalWeight = jo.getString("goalWeight");
                String changeWeight = jo.getString("changeWeight");
                String stepWeight = jo.getString("stepWeight");
                String startDate = jo.getString("startDate");
                String achiveDate = jo.getString("achiveDate");
                String dayCalorie = jo.getString("dayCalorie");
                String dayProtein = jo.getString("dayProtein");
                String dayCarbon = jo.getString("dayCarb");
                String dayFat = jo.getString("dayFat");

                // height, type and activity go through parseIntOrZero, so a decimal text in any of
                // them becomes 0. initWeight, goalWeight, changeWeight and stepWeight are floats in
                // Goal (the upload sends them as such, e.g. "70.5") and keep their fractions.
                Goal goal = new Goal(birth, parseIntOrZero(height), parseIntOrZero(type), parseIntOrZero(activity),
                        parseFloatOrZero(initWeight), parseFloatOrZero(goalWeight), parseFloatOrZero(changeWeight), parseFloatOrZero(stepWeight),
                        startDate, achiveDate, parseDoubleOrZero(dayCalorie), parseDoubleOrZero(dayProtein), parseDoubleOrZero(dayCarbon), parseDoubleOrZero(dayFat));
                goalAddList.add(goal);
            }
        }
        catch (JSONException ex) { ex.printStackTrace(); }

        try {
            // Budget takes its arguments as calorie, carb, protein, fat, all doubles. This order
            // differs from Macros below, which starts with carb.
            jsonArray = new JSONArray(goalCalAddJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                String calorie = jo.getString("calorie");
                String carbon = jo.getString("carb");
                String protein = jo.getString("protein");
                String fat = jo.getString("fat");

                Budget budget = new Budget(parseDoubleOrZero(calorie), parseDoubleOrZero(carbon), parseDoubleOrZero(protein), parseDoubleOrZero(fat));
                goalCalAddList.add(budget);
            }
        }
        catch (JSONException ex) { ex.printStackTrace(); }

        try {
            // One int per element: "10000" gives 10000, while "10000.0" or an empty text gives 0.
            jsonArray = new JSONArray(goalStepAddJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                String steps = jo.getString("steps");

                S_GoalStep goalStep = new S_GoalStep(parseIntOrZero(steps));
                goalStepAddList.add(goalStep);
            }
        }
        catch (JSONException ex) { ex.printStackTrace(); }

        try {
            // unit and container become int codes and goal and volume floats, so "volume": "0.25"
            // gives 0.25f.
            jsonArray = new JSONArray(goalWaterAddJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                String unit = jo.getString("unit");
                String goal = jo.getString("goal");
                String container = jo.getString("container");
                String volume = jo.getString("volume");

                GoalWater goalWater = new GoalWater(parseIntOrZero(unit), parseFloatOrZero(goal), parseIntOrZero(container), parseFloatOrZero(volume));
                goalWaterAddList.add(goalWater);
            }
        }
        catch (JSONException ex) { ex.printStackTrace(); }

        try {
            // All three values go through parseIntOrZero, so "40" gives 40 but "40.5" gives 0.
            jsonArray = new JSONArray(macroAddJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                String carbon = jo.getString("carb");
                String protein = jo.getString("protein");
                String fat = jo.getString("fat");

                Macros macro = new Macros(parseIntOrZero(carbon), parseIntOrZero(protein), parseIntOrZero(fat));
                macroAddList.add(macro);
            }
        }
        catch (JSONException ex) { ex.printStackTrace(); }

        try {
            // Only the calorie is converted, to a double. The image and content texts are stored
            // as received.
            jsonArray = new JSONArray(mealAddJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                String mealId = jo.getString("mealId");
                String name = jo.getString("name");
                String image = jo.getString("image");
                String calorie = jo.getString("calorie");
                String content = jo.getString("content");
                String addDate = jo.getString("addDate");

                MyMeal myMeal = new MyMeal(mealId, name, image, parseDoubleOrZero(calorie), content, addDate);
                mealAddList.add(myMeal);
            }
        }
        catch (JSONException ex) { ex.printStackTrace(); }

        try {
            // serving becomes a float, so "1.5" servings keeps its fraction, and calorie becomes a
            // double; the other five fields stay text.
            jsonArray = new JSONArray(recipeAddJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                String recipeId = jo.getString("recipeId");
                String name = jo.getString("name");
                String serving = jo.getString("serving");
                String image = jo.getString("image");
                String calorie = jo.getString("calorie");
                String content = jo.getString("content");
                String instruction = jo.getString("instruction");
                String addDate = jo.getString("addDate");

                MyRecipe myRecipe = new MyRecipe(recipeId, name, parseFloatOrZero(serving), image, parseDoubleOrZero(calorie),
                        content, instruction, addDate);
                recipeAddList.add(myRecipe);
            }
        }
        catch (JSONException ex) { ex.printStackTrace(); }

        try {
            // personal and minute become ints, while met and calorie become doubles, so "met":
            // "3.5" gives 3.5.
            jsonArray = new JSONArray(recentExerciseAddJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                String personal = jo.getString("personal");
                String exerciseId = jo.getString("exerciseId");
                String name = jo.getString("name");
                String met = jo.getString("met");
                String calorie = jo.getString("calorie");
                String minute = jo.getString("minute");

                RecentExercise rE = new RecentExercise(parseIntOrZero(personal), exerciseId, name, parseDoubleOrZero(met),
                        parseDoubleOrZero(calorie), parseIntOrZero(minute));
                recentExerciseAddList.add(rE);
            }
        }
        catch (JSONException ex) { ex.printStackTrace(); }

        try {
            // Uses the same keys and the same S_FavFood type as the favourite foods above; only
            // the destination list differs.
            jsonArray = new JSONArray(recentFoodAddJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                String foodId = jo.getString("foodId");
                String name = jo.getString("name");
                String brand = jo.getString("brand");
                String verify = jo.getString("verify");
                String catId = jo.getString("catId");
                String calorie = jo.getString("calorie");
                String protein = jo.getString("protein");
                String carbon = jo.getString("carb");
                String fiber = jo.getString("fiber");
                String sugar = jo.getString("sugar");
                String fat = jo.getString("fat");
                String transfat = jo.getString("transFat");
                String satfat = jo.getString("satFat");
                String polyfat = jo.getString("polyFat");
                String monofat = jo.getString("monoFat");
                String cholesterol = jo.getString("cholesterol");
                String sodium = jo.getString("sodium");
                String potassium = jo.getString("potassium");
                String iron = jo.getString("iron");
                String calcium = jo.getString("calcium");
                String units = jo.getString("units");

                S_FavFood recentFood = new S_FavFood(foodId, name, brand, parseIntOrZero(verify), parseIntOrZero(catId), parseDoubleOrZero(calorie),
                        parseDoubleOrZero(protein), parseDoubleOrZero(carbon), parseDoubleOrZero(fiber), parseDoubleOrZero(sugar), parseDoubleOrZero(fat),
                        parseDoubleOrZero(transfat), parseDoubleOrZero(satfat), parseDoubleOrZero(polyfat), parseDoubleOrZero(monofat), parseDoubleOrZero(cholesterol),
                        parseDoubleOrZero(sodium), parseDoubleOrZero(potassium), parseDoubleOrZero(iron), parseDoubleOrZero(calcium), units);
                recentFoodAddList.add(recentFood);
            }
        }
        catch (JSONException ex) { ex.printStackTrace(); }

        try {
            // Unlike MyMeal this element has no addDate; only the calorie is converted.
            jsonArray = new JSONArray(recentMealAddJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                String mealId = jo.getString("mealId");
                String name = jo.getString("name");
                String image = jo.getString("image");
                String calorie = jo.getString("calorie");
                String content = jo.getString("content");

                S_RecentMeal recentMeal = new S_RecentMeal(mealId, name, image, parseDoubleOrZero(calorie), content);
                recentMealAddList.add(recentMeal);
            }
        }
        catch (JSONException ex) { ex.printStackTrace(); }

        try {
            // Like the recipe kind but without addDate; serving becomes a float and calorie a
            // double.
            jsonArray = new JSONArray(recentRecipeAddJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                String recipeId = jo.getString("recipeId");
                String name = jo.getString("name");
                String serving = jo.getString("serving");
                String image = jo.getString("image");
                String calorie = jo.getString("calorie");
                String content = jo.getString("content");
                String instruction = jo.getString("instruction");

                S_RecentRecipe recentRecipe = new S_RecentRecipe(recipeId, name, parseFloatOrZero(serving), image,
                        parseDoubleOrZero(calorie), content, instruction);
                recentRecipeAddList.add(recentRecipe);
            }
        }
        catch (JSONException ex) { ex.printStackTrace(); }
    }

    /**
     * Returns 0 for any text Double.parseDouble rejects, including the "null" text that getString
     * returns for a JSON null, so one bad value reads as zero instead of failing the whole
     * element. Surrounding spaces and exponent forms are accepted, for example " 1e3" gives
     * 1000.0.
     */
    public double parseDoubleOrZero(String string) {
        try {
            return Double.parseDouble(string);
        }
        catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Integer.parseInt accepts only an optional sign and digits. So "12" gives 12, while "12.0", "
     * 12" and "3000000000", which is beyond int range, all give 0.
     */
    public int parseIntOrZero(String string) {
        try {
            return Integer.parseInt(string);
        }
        catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Works like parseDoubleOrZero at float precision: "70.5" gives 70.5f and "abc" gives 0. A
     * value beyond float range such as "1e40" parses to infinity instead of falling back to 0.
     */
    public float parseFloatOrZero(String string) {
        try {
            return Float.parseFloat(string);
        }
        catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Returns false when no activity has been set, since there is then no Context for the system
     * service. Otherwise the result depends on whether an active network is reported and whether
     * it is connected; a null active network also gives false.
     */
    public boolean isNetworkAvailable() {
        if (activity == null)
            return false;

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected())
            return true;
        else
            return false;
    }

    /**
     * Posts the session token and syncDate to the sync_sqlite_side function and branches on the
     * reply's state. -1 and 0 end the sync, 2 skips storing and goes straight to the local upload,
     * and 1 stores the server rows first and then uploads. Any other state value matches no branch
     * and ends nothing.
     */
    public void downloadServerChanges() { // this will be called after initializing lists.

        Response.Listener successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Logger.tag("tagconvertstr0").debug("[" + response + "]");

                String state;
                try {
                    JSONObject jObj = new JSONObject(response);
                    state = jObj.getString("state");

                    Logger.tag("state88").debug("" + state);

                    // Both -1 and 0 finish without setting dataLoaded, so in login mode the login
                    // screen shows its sync error, and no toast is raised.
                    if (state.equals("-1")) {
                        finishSync();
                    }
                    else if (state.equals("0")) {
                        finishSync();
                    }
                    else if (state.equals("2")) {
                        // With state 2 the Add lists are still the empty ones from
                        // initListsAndDownload, so nothing is stored and only local changes go up.
                        loadLocalData();
                    }
                    else if (state.equals("1")) {
                        // Each key holds a JSON array as text. A missing key throws before
                        // storeServerDataAsync is reached, which jumps to the catch below with
                        // nothing stored and the strings read so far left in the fields.
                        favFoodAddJson = jObj.getString("foodFav_json");
                        bodyAddJson = jObj.getString("body_json");
                        dailyAddJson = jObj.getString("daily_json");
                        exerciseAddJson = jObj.getString("exercise_json");
                        foodAddJson = jObj.getString("food_json");
                        glucoseAddJson = jObj.getString("glucose_json");
                        pressureAddJson = jObj.getString("pressure_json");
                        weightAddJson = jObj.getString("weight_json");
                        myExerciseAddJson = jObj.getString("myExercise_json");
                        myFoodAddJson = jObj.getString("myFood_json");
                        goalAddJson = jObj.getString("goal_json");
                        goalCalAddJson = jObj.getString("goalCal_json");
                        goalStepAddJson = jObj.getString("goalStep_json");
                        goalWaterAddJson = jObj.getString("goalWater_json");
                        macroAddJson = jObj.getString("macro_json");
                        mealAddJson = jObj.getString("meal_json");
                        recipeAddJson = jObj.getString("recipe_json");
                        recentExerciseAddJson = jObj.getString("recentExercise_json");
                        recentFoodAddJson = jObj.getString("recentFood_json");
                        recentMealAddJson = jObj.getString("recentMeal_json");
                        recentRecipeAddJson = jObj.getString("recentRecipe_json");

                        // store data into SQLITE DB.
                        storeServerDataAsync();
                    }

                } catch (JSONException e) {
                    // Reached when the body is not JSON or lacks a read key. Finishing first
                    // clears the syncing flag and updates the screen, and only then is the toast
                    // shown, which appears in settings mode alone.
                    e.printStackTrace();
                    finishSync();
                    showSyncError(1); // server no response
                }
            }
        };

        Response.ErrorListener elistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // ErrorMessages turns the Volley error into a code string. "1" leads to the
                // no-response toast, and any other code to the no-connection toast.
                String response = ErrorMessages.getErrorCode(error, activity);
                Logger.tag("dbError:").debug(response);

                finishSync();
                if (response.equals("1")) showSyncError(1); // server no response
                else showSyncError(2); // network connection error
            }
        };

        // Volley calls getParams when it builds the POST body, so the token and syncDate are read
        // at send time rather than when this request object is created.
        Request<String> jsonReq = new StringRequest(Request.Method.POST, AppConstants.logUrl, successListener, elistener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("funcName", "sync_sqlite_side");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
                params.put("syncDate", syncDate);
                return params;
            }
        };

        // The request gets a 10 000 ms timeout, one retry and a backoff multiplier of 1.0, so the
        // retry also waits 10 s. That means up to two attempts, about 20 s in all, before the
        // error listener runs.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000, // 10 second timeout.
                1, 1.0f));

        // Queued on the shared Volley request queue, and the listeners above run on the main
        // thread when the reply or error arrives.
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Sends every serialized local change to sync_server_side. State 1 carries a new syncDate,
     * which is kept in the field and the database before reloadLocalData clears the pending rows.
     * State 0 finishes and shows the error_sync toast in settings mode, and -1 finishes silently.
     * Only state 1 ever leads to dataLoaded being set.
     */
    public void uploadLocalChanges() {

        Response.Listener successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Logger.tag("tagconvertstr1").debug("[" + response + "]");

                String state;
                try {
                    JSONObject jObj = new JSONObject(response);
                    state = jObj.getString("state");

                    Logger.tag("state").debug("" + state);

                    if (state.equals("-1")) {
                        finishSync();
                    } else if (state.equals("0")) {
                        finishSync();
                        showSyncError(3);
                    } else if (state.equals("1")) {
                        // Saved before reloadLocalData starts, so the next startSync reads the
                        // mark from this reply even while the purge thread is still running.
                        syncDate = jObj.getString("syncDate");

                        db.saveSyncDate(syncDate);
                        reloadLocalData(syncDate);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    finishSync();
                    showSyncError(1); // server no response
                }
            }
        };

        Response.ErrorListener elistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String response = ErrorMessages.getErrorCode(error, activity);
                // Finishes before the toast in the same order as the download's error path, and
                // with the same mapping: "1" gives the no-response toast and every other code the
                // no-connection toast.
                finishSync();
                if (response.equals("1")) { // server no response
                    showSyncError(1);
                }
                else showSyncError(2); // network connection error
            }
        };

        Request<String> jsonReq = new StringRequest(Request.Method.POST, AppConstants.logUrl, successListener, elistener) {
            @Override
            protected Map<String, String> getParams() {

                // Parameter names pair each kind with add, update or delete and match the field
                // names. They are read when Volley builds the body, after loadLocalData's worker
                // has written every string, because the upload is only started from that worker's
                // handler.
                Map<String, String> params = new HashMap<>();
                params.put("funcName", "sync_server_side");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
                params.put("foodFav_add_json", favFoodAddJson);
                params.put("foodFav_update_json", favFoodUpdateJson);
                params.put("foodFav_delete_json", favFoodDeleteJson);
                params.put("body_add_json", bodyAddJson);
                params.put("body_update_json", bodyUpdateJson);
                params.put("body_delete_json", bodyDeleteJson);
                params.put("daily_add_json", dailyAddJson);
                params.put("daily_update_json", dailyUpdateJson);
                params.put("exercise_add_json", exerciseAddJson);
                params.put("exercise_update_json", exerciseUpdateJson);
                params.put("exercise_delete_json", exerciseDeleteJson);
                params.put("food_add_json", foodAddJson);
                params.put("food_update_json", foodUpdateJson);
                params.put("food_delete_json", foodDeleteJson);
                params.put("glucose_add_json", glucoseAddJson);
                params.put("glucose_update_json", glucoseUpdateJson);
                params.put("glucose_delete_json", glucoseDeleteJson);
                params.put("pressure_add_json", pressureAddJson);
                params.put("pressure_update_json", pressureUpdateJson);
                params.put("pressure_delete_json", pressureDeleteJson);
                params.put("weight_add_json", weightAddJson);
                params.put("weight_update_json", weightUpdateJson);
                params.put("weight_delete_json", weightDeleteJson);
                params.put("myExercise_add_json", myExerciseAddJson);
                params.put("myExercise_update_json", myExerciseUpdateJson);
                params.put("myExercise_delete_json", myExerciseDeleteJson);
                params.put("myFood_add_json", myFoodAddJson);
                params.put("myFood_update_json", myFoodUpdateJson);
                params.put("myFood_delete_json", myFoodDeleteJson);
                params.put("goal_add_json", goalAddJson);
                params.put("goal_update_json", goalUpdateJson);
                params.put("goal_delete_json", goalDeleteJson);
                params.put("goalCal_add_json", goalCalAddJson);
                params.put("goalCal_update_json", goalCalUpdateJson);
                params.put("goalCal_delete_json", goalCalDeleteJson);
                params.put("goalStep_add_json", goalStepAddJson);
                params.put("goalStep_update_json", goalStepUpdateJson);
                params.put("goalStep_delete_json", goalStepDeleteJson);
                params.put("goalWater_add_json", goalWaterAddJson);
                params.put("goalWater_update_json", goalWaterUpdateJson);
                params.put("macro_add_json", macroAddJson);
                params.put("macro_update_json", macroUpdateJson);
                params.put("meal_add_json", mealAddJson);
                params.put("meal_update_json", mealUpdateJson);
                params.put("meal_delete_json", mealDeleteJson);
                params.put("recipe_add_json", recipeAddJson);
                params.put("recipe_update_json", recipeUpdateJson);
                params.put("recipe_delete_json", recipeDeleteJson);
                params.put("recentExercise_add_json", recentExerciseAddJson);
                params.put("recentExercise_delete_json", recentExerciseDeleteJson);
                params.put("recentFood_add_json", recentFoodAddJson);
                params.put("recentFood_delete_json", recentFoodDeleteJson);
                params.put("recentMeal_add_json", recentMealAddJson);
                params.put("recentMeal_delete_json", recentMealDeleteJson);
                params.put("recentRecipe_add_json", recentRecipeAddJson);
                params.put("recentRecipe_delete_json", recentRecipeDeleteJson);
                return params;
            }
        };

        // The same policy as the download: a 10 s timeout with one retry at the same timeout, so
        // up to two attempts.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000, // 10 second timeout.
                1, 1.0f));

        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * On a worker thread this replaces every list with the database's unsynced, updated and
     * deleted rows. It then serializes each list with Gson into its JSON field and posts to the
     * main thread, which calls uploadLocalChanges. The lists created first drop the server rows
     * that storeServerDataAsync just saved, and they stand only until the worker assigns the
     * database results.
     */
    public void loadLocalData() {
        // reads pending local changes, serializes them and uploads them.
        favFoodAddList = new ArrayList<>();
        favFoodUpdateList = new ArrayList<>();
        favFoodDeleteList = new ArrayList<>();

        bodyAddList = new ArrayList<>();
        bodyUpdateList = new ArrayList<>();
        bodyDeleteList = new ArrayList<>();

        dailyAddList = new ArrayList<>();
        dailyUpdateList = new ArrayList<>();

        exerciseAddList = new ArrayList<>();
        exerciseUpdateList = new ArrayList<>();
        exerciseDeleteList = new ArrayList<>();

        foodAddList = new ArrayList<>();
        foodUpdateList = new ArrayList<>();
        foodDeleteList = new ArrayList<>();

        glucoseAddList = new ArrayList<>();
        glucoseUpdateList = new ArrayList<>();
        glucoseDeleteList = new ArrayList<>();

        pressureAddList = new ArrayList<>();
        pressureUpdateList = new ArrayList<>();
        pressureDeleteList = new ArrayList<>();

        weightAddList = new ArrayList<>();
        weightUpdateList = new ArrayList<>();
        weightDeleteList = new ArrayList<>();

        myExerciseAddList = new ArrayList<>();
        myExerciseUpdateList = new ArrayList<>();
        myExerciseDeleteList = new ArrayList<>();

        myFoodAddList = new ArrayList<>();
        myFoodUpdateList = new ArrayList<>();
        myFoodDeleteList = new ArrayList<>();

        goalAddList = new ArrayList<>();
        goalUpdateList = new ArrayList<>();
        goalDeleteList = new ArrayList<>();

        goalCalAddList = new ArrayList<>();
        goalCalUpdateList = new ArrayList<>();
        goalCalDeleteList = new ArrayList<>();

        goalStepAddList = new ArrayList<>();
        goalStepUpdateList = new ArrayList<>();
        goalStepDeleteList = new ArrayList<>();

        goalWaterAddList = new ArrayList<>();
        goalWaterUpdateList = new ArrayList<>();

        macroAddList = new ArrayList<>();
        macroUpdateList = new ArrayList<>();

        mealAddList = new ArrayList<>();
        mealUpdateList = new ArrayList<>();
        mealDeleteList = new ArrayList<>();

        recipeAddList = new ArrayList<>();
        recipeUpdateList = new ArrayList<>();
        recipeDeleteList = new ArrayList<>();

        recentExerciseAddList = new ArrayList<>();
        recentExerciseDeleteList = new ArrayList<>();

        recentFoodAddList = new ArrayList<>();
        recentFoodDeleteList = new ArrayList<>();

        recentMealAddList = new ArrayList<>();
        recentMealDeleteList = new ArrayList<>();

        recentRecipeAddList = new ArrayList<>();
        recentRecipeDeleteList = new ArrayList<>();

        // Assigned before the worker below is created, so the worker's final message always has a
        // target, and uploadLocalChanges runs on the main thread where Volley requests are queued
        // from.
        syncServerHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                uploadLocalChanges();
            }
        };

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // All reads finish before any serialization starts, so each JSON string matches
                // the list read in this same pass.
                favFoodAddList = db.getUnsyncedFavFoods();
                favFoodUpdateList = db.getUpdatedFavFoods();
                favFoodDeleteList = db.getDeletedFavFoods();
                bodyAddList = db.getUnsyncedLogBodies();
                bodyUpdateList = db.getUpdatedLogBodies();
                bodyDeleteList = db.getDeletedLogBodies();
                dailyAddList = db.getUnsyncedDailyLogs();
                dailyUpdateList = db.getUpdatedDailyLogs();
                exerciseAddList = db.getUnsyncedLogExercises();
                exerciseUpdateList = db.getUpdatedLogExercises();
                exerciseDeleteList = db.getDeletedLogExercises();
                foodAddList = db.getUnsyncedLogFoods();
                foodUpdateList = db.getUpdatedLogFoods();
                foodDeleteList = db.getDeletedLogFoods();
                glucoseAddList = db.getUnsyncedGlucose();
                glucoseUpdateList = db.getUpdatedGlucose();
                glucoseDeleteList = db.getDeletedGlucose();
                pressureAddList = db.getUnsyncedPressure();
                pressureUpdateList = db.getUpdatedPressure();
                pressureDeleteList = db.getDeletedPressure();
                weightAddList = db.getUnsyncedWeights();
                weightUpdateList = db.getUpdatedWeights();
                weightDeleteList = db.getDeletedWeights();
                myExerciseAddList = db.getUnsyncedMyExercises();
                myExerciseUpdateList = db.getUpdatedMyExercises();
                myExerciseDeleteList = db.getDeletedMyExercises();
                myFoodAddList = db.getUnsyncedMyFoods();
                myFoodUpdateList = db.getUpdatedMyFoods();
                myFoodDeleteList = db.getDeletedMyFoods();
                goalAddList = db.getUnsyncedGoals();
                goalUpdateList = db.getUpdatedGoals();
                goalDeleteList = db.getDeletedGoals();
                goalCalAddList = db.getUnsyncedBudgets();
                goalCalUpdateList = db.getUpdatedBudgets();
                goalCalDeleteList = db.getDeletedBudgets();
                goalStepAddList = db.getUnsyncedGoalSteps();
                goalStepUpdateList = db.getUpdatedGoalSteps();
                goalStepDeleteList = db.getDeletedGoalSteps();
                goalWaterAddList = db.getUnsyncedWaterGoals();
                goalWaterUpdateList = db.getUpdatedWaterGoals();
                macroAddList = db.getUnsyncedMacros();
                macroUpdateList = db.getUpdatedMacros();
                mealAddList = db.getUnsyncedMyMeals();
                mealUpdateList = db.getUpdatedMyMeals();
                mealDeleteList = db.getDeletedMyMeals();
                recipeAddList = db.getUnsyncedMyRecipes();
                recipeUpdateList = db.getUpdatedMyRecipes();
                recipeDeleteList = db.getDeletedMyRecipes();
                recentExerciseAddList = db.getUnsyncedRecentExercises();
                recentExerciseDeleteList = db.getDeletedRecentExercises();
                recentFoodAddList = db.getUnsyncedRecentFoods();
                recentFoodDeleteList = db.getDeletedRecentFoods();
                recentMealAddList = db.getUnsyncedRecentMeals();
                recentMealDeleteList = db.getDeletedRecentMeals();
                recentRecipeAddList = db.getUnsyncedRecentRecipes();
                recentRecipeDeleteList = db.getDeletedRecentRecipes();

                // Gson writes an empty list as [], so a kind with no pending rows still sends a
                // valid empty array instead of leaving its parameter out.
                favFoodAddJson = gson.toJson(favFoodAddList);
                favFoodUpdateJson = gson.toJson(favFoodUpdateList);
                favFoodDeleteJson = gson.toJson(favFoodDeleteList);
                bodyAddJson = gson.toJson(bodyAddList);
                bodyUpdateJson = gson.toJson(bodyUpdateList);
                bodyDeleteJson = gson.toJson(bodyDeleteList);
                dailyAddJson = gson.toJson(dailyAddList);
                dailyUpdateJson = gson.toJson(dailyUpdateList);
                exerciseAddJson = gson.toJson(exerciseAddList);
                exerciseUpdateJson = gson.toJson(exerciseUpdateList);
                exerciseDeleteJson = gson.toJson(exerciseDeleteList);
                foodAddJson = gson.toJson(foodAddList);
                foodUpdateJson = gson.toJson(foodUpdateList);
                foodDeleteJson = gson.toJson(foodDeleteList);
                glucoseAddJson = gson.toJson(glucoseAddList);
                glucoseUpdateJson = gson.toJson(glucoseUpdateList);
                glucoseDeleteJson = gson.toJson(glucoseDeleteList);
                pressureAddJson = gson.toJson(pressureAddList);
                pressureUpdateJson = gson.toJson(pressureUpdateList);
                pressureDeleteJson = gson.toJson(pressureDeleteList);
                weightAddJson = gson.toJson(weightAddList);
                weightUpdateJson = gson.toJson(weightUpdateList);
                weightDeleteJson = gson.toJson(weightDeleteList);
                myExerciseAddJson = gson.toJson(myExerciseAddList);
                myExerciseUpdateJson = gson.toJson(myExerciseUpdateList);
                myExerciseDeleteJson = gson.toJson(myExerciseDeleteList);
                myFoodAddJson = gson.toJson(myFoodAddList);
                myFoodUpdateJson = gson.toJson(myFoodUpdateList);
                myFoodDeleteJson = gson.toJson(myFoodDeleteList);
                goalAddJson = gson.toJson(goalAddList);
                goalUpdateJson = gson.toJson(goalUpdateList);
                goalDeleteJson = gson.toJson(goalDeleteList);
                goalCalAddJson = gson.toJson(goalCalAddList);
                goalCalUpdateJson = gson.toJson(goalCalUpdateList);
                goalCalDeleteJson = gson.toJson(goalCalDeleteList);
                goalStepAddJson = gson.toJson(goalStepAddList);
                goalStepUpdateJson = gson.toJson(goalStepUpdateList);
                goalStepDeleteJson = gson.toJson(goalStepDeleteList);
                goalWaterAddJson = gson.toJson(goalWaterAddList);
                goalWaterUpdateJson = gson.toJson(goalWaterUpdateList);
                macroAddJson = gson.toJson(macroAddList);
                macroUpdateJson = gson.toJson(macroUpdateList);
                mealAddJson = gson.toJson(mealAddList);
                mealUpdateJson = gson.toJson(mealUpdateList);
                mealDeleteJson = gson.toJson(mealDeleteList);
                recipeAddJson = gson.toJson(recipeAddList);
                recipeUpdateJson = gson.toJson(recipeUpdateList);
                recipeDeleteJson = gson.toJson(recipeDeleteList);
                recentExerciseAddJson = gson.toJson(recentExerciseAddList);
                recentExerciseDeleteJson = gson.toJson(recentExerciseDeleteList);
                recentFoodAddJson = gson.toJson(recentFoodAddList);
                recentFoodDeleteJson = gson.toJson(recentFoodDeleteList);
                recentMealAddJson = gson.toJson(recentMealAddList);
                recentMealDeleteJson = gson.toJson(recentMealDeleteList);
                recentRecipeAddJson = gson.toJson(recentRecipeAddList);
                recentRecipeDeleteJson = gson.toJson(recentRecipeDeleteList);

                // Sent only after every string has been assigned, so the upload never sends a mix
                // of server text and local output.
                syncServerHandler.obtainMessage().sendToTarget();  // uploadLocalChanges();
            }
        });

        thread.start();
    }

    /**
     * Creates every list empty before the download, because a state-1 reply makes parseServerJson
     * append to the Add lists. The Update and Delete lists are only read after loadLocalData has
     * replaced them. The download is started last, once all lists exist.
     */
    public void initListsAndDownload() {
        favFoodAddList = new ArrayList<>();
        favFoodUpdateList = new ArrayList<>();
        favFoodDeleteList = new ArrayList<>();

        bodyAddList = new ArrayList<>();
        bodyUpdateList = new ArrayList<>();
        bodyDeleteList = new ArrayList<>();

        dailyAddList = new ArrayList<>();
        dailyUpdateList = new ArrayList<>();

        exerciseAddList = new ArrayList<>();
        exerciseUpdateList = new ArrayList<>();
        exerciseDeleteList = new ArrayList<>();

        foodAddList = new ArrayList<>();
        foodUpdateList = new ArrayList<>();
        foodDeleteList = new ArrayList<>();

        glucoseAddList = new ArrayList<>();
        glucoseUpdateList = new ArrayList<>();
        glucoseDeleteList = new ArrayList<>();

        pressureAddList = new ArrayList<>();
        pressureUpdateList = new ArrayList<>();
        pressureDeleteList = new ArrayList<>();

        weightAddList = new ArrayList<>();
        weightUpdateList = new ArrayList<>();
        weightDeleteList = new ArrayList<>();

        myExerciseAddList = new ArrayList<>();
        myExerciseUpdateList = new ArrayList<>();
        myExerciseDeleteList = new ArrayList<>();

        myFoodAddList = new ArrayList<>();
        myFoodUpdateList = new ArrayList<>();
        myFoodDeleteList = new ArrayList<>();

        goalAddList = new ArrayList<>();
        goalUpdateList = new ArrayList<>();
        goalDeleteList = new ArrayList<>();

        goalCalAddList = new ArrayList<>();
        goalCalUpdateList = new ArrayList<>();
        goalCalDeleteList = new ArrayList<>();

        goalStepAddList = new ArrayList<>();
        goalStepUpdateList = new ArrayList<>();
        goalStepDeleteList = new ArrayList<>();

        goalWaterAddList = new ArrayList<>();
        goalWaterUpdateList = new ArrayList<>();

        macroAddList = new ArrayList<>();
        macroUpdateList = new ArrayList<>();

        mealAddList = new ArrayList<>();
        mealUpdateList = new ArrayList<>();
        mealDeleteList = new ArrayList<>();

        recipeAddList = new ArrayList<>();
        recipeUpdateList = new ArrayList<>();
        recipeDeleteList = new ArrayList<>();

        recentExerciseAddList = new ArrayList<>();
        recentExerciseDeleteList = new ArrayList<>();

        recentFoodAddList = new ArrayList<>();
        recentFoodDeleteList = new ArrayList<>();

        recentMealAddList = new ArrayList<>();
        recentMealDeleteList = new ArrayList<>();

        recentRecipeAddList = new ArrayList<>();
        recentRecipeDeleteList = new ArrayList<>();

        downloadServerChanges();
    }

    /**
     * Loads the stored sync mark into the field first, because downloadServerChanges sends
     * whatever the field holds at send time.
     */
    public void startSync() {
        syncDate = db.getSyncDate();
        initListsAndDownload();
    }

    /**
     * The automatic start in mode 2. It syncs only when the stored auto-sync key differs from the
     * current day-and-hour key and a network is up; otherwise it returns without calling
     * finishSync, so neither the flag nor the key is written. Since finishSync stores the key even
     * after a failure, a run that reached finishSync is not repeated by this start until the hour
     * changes.
     */
    public void startInitialSync(Activity _activity) {
        activity = _activity;
        syncMode = 2;

        // For example, the 23rd at 08:15 gives dayOfMonth 23, hourOfDay 8 and syncKey "238".
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Calendar.getInstance().getTime());

        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH); // day
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY); // hour
        syncKey = dayOfMonth + "" + hourOfDay;

        db = new LifestyleDatabase2(activity);
        db.openDatabase();

        // equals is called on the stored value, so getAutoSyncHour has to return a non-null text.
        // The network check runs only when the keys differ.
        if (!PreferenceStore.peekInstance().getAutoSyncHour().equals(syncKey) && isNetworkAvailable()) {

            startSync();
        }
    }

    /**
     * The login start in mode 1. It resets dataLoaded so an earlier success cannot open the main
     * screen, and unlike the automatic start it skips the hour-key check. Without a network it
     * calls finishSync at once, which shows the login screen's sync error because dataLoaded is
     * false.
     */
    public void startLoginSync(Activity _activity) {
        activity = _activity;
        syncMode = 1;
        dataLoaded = false;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Calendar.getInstance().getTime());

        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH); // day
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY); // hour
        // Computed the same way as in the automatic start, so a login sync also stores the key
        // that makes startInitialSync skip the rest of this hour.
        syncKey = dayOfMonth + "" + hourOfDay;


        db = new LifestyleDatabase2(activity);
        db.openDatabase();

        if (isNetworkAvailable()) {
            startSync();
        }
        else {
            finishSync();
        }
    }

    /**
     * The settings start in mode 3. It is like the login start but leaves dataLoaded alone, which
     * finishSync ignores in this mode. Without a network it finishes, letting the settings screen
     * refresh its shown date, and then shows the no-connection toast.
     */
    public void startSettingsSync(Activity _activity) {
        activity = _activity;
        syncMode = 3;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Calendar.getInstance().getTime());

        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH); // day
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY); // hour
        syncKey = dayOfMonth + "" + hourOfDay;


        db = new LifestyleDatabase2(activity);
        db.openDatabase();

        if (isNetworkAvailable()) {
            startSync();
        }
        else {
            finishSync();
            showSyncError(2);
        }
    }

    /**
     * Clears the syncing flag, stores the day-and-hour key and notifies the screen. In mode 1 the
     * login screen either continues into the app when dataLoaded is true or shows its error; in
     * mode 3 the settings screen refreshes its date; in mode 2 nothing more happens. It is called
     * on success and on each handled failure.
     */
    public void finishSync() {
        PreferenceStore.peekInstance().setAppSyncing(Boolean.FALSE);
        // syncKey is set by every start method before any path reaches here. Storing it even after
        // a failure is what makes startInitialSync hold off for the rest of that day-and-hour.
        if (!syncKey.equals("")) PreferenceStore.peekInstance().setAutoSyncHour(syncKey);

        if (syncMode == 1) {
            if (dataLoaded)
                ((LoginActivity) activity).finishLoginAndOpenMain();
            else
                ((LoginActivity) activity).showSyncError();
        }
        else if (syncMode == 3) {
            ((SettingActivity) activity).refreshSyncDate();
        }
    }

    /**
     * Shows a toast only in settings mode with an activity set. opt 1 means the server gave no
     * usable reply, 2 no connection, and 3 an upload the server answered with state 0; any other
     * value shows nothing.
     */
    public void showSyncError(int opt) {
        // Both operands are plain comparisons, so the non-short-circuit & gives the same result as
        // && here, and the activity is used only inside the block after the null check has passed.
        if (activity != null & syncMode == 3) {
            if (opt == 1) {
                Toast.makeText(activity, activity.getString(R.string.server_no_response1), Toast.LENGTH_SHORT).show();
            }
            else if (opt == 2) {
                Toast.makeText(activity, activity.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
            else if (opt == 3) {
                Toast.makeText(activity, activity.getString(R.string.error_sync), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
