-- Schema and seed rows of papayafit_db.db, the database file that LifestyleDatabase and
-- LifestyleDatabase2 copy from assets into getDir("databases") on first start (their onCreate and
-- onUpgrade are empty, so every table must already be in the file). build/make_db.py turns this
-- text into src/main/assets/papayafit_db.db before aapt packs the assets; the binary is not kept
-- in git.
--
-- Column order matters: many reads are positional over SELECT * (cursor.getX(i)), so the columns
-- below are in the order those reads and the model constructors expect. Per-user tables carry
-- identifier, synced, updated and (where the code soft-deletes) deleted after the data columns;
-- inserts leave them out, so they default to 0 / NULL.
--
-- Dates are text: days as yyyy-MM-dd, entry stamps (logDate, ids made from the save time) as
-- yyyy-MM-dd-HH-mm-ss, glucose and pressure addDate as "yyyy-MM-dd HH:mm:ss" (compared with
-- strftime).

PRAGMA user_version = 10;

-- Android keeps the database locale here; a file copied in from assets carries it already.
CREATE TABLE android_metadata (
    locale TEXT DEFAULT 'en_US'
);
INSERT INTO android_metadata (locale) VALUES ('en_US');

-- Lowest versionId is read by getDbVersion(); AppController sets the recopy flag for anything
-- other than 2.
CREATE TABLE db_version (
    versionId INTEGER NOT NULL
);
INSERT INTO db_version (versionId) VALUES (2);

-- ---------------------------------------------------------------------------------------------
-- Reference tables (not per user)
-- ---------------------------------------------------------------------------------------------

-- getFoodCats: SELECT * ... columns 0 (id) and 1 (name). Position 0 of the list is a "none"
-- entry added in code with id 0, so real categories start at 1.
CREATE TABLE food_cats (
    catId INTEGER PRIMARY KEY,
    catName TEXT NOT NULL
);
INSERT INTO food_cats (catId, catName) VALUES
    (1, 'Baby foods'),
    (2, 'Beef & Veal'),
    (3, 'Cereals'),
    (4, 'Dairy'),
    (5, 'Drinks'),
    (6, 'Fastfood'),
    (7, 'Fats & Oils'),
    (8, 'Fruits'),
    (9, 'Legumes'),
    (10, 'Mutton & Lamb'),
    (11, 'Nuts & Seeds'),
    (12, 'Pickles'),
    (13, 'Pork'),
    (14, 'Poultry'),
    (15, 'Salads'),
    (16, 'Seafood'),
    (17, 'Snacks'),
    (18, 'Spices & Condiments'),
    (19, 'Sweets & Desserts'),
    (20, 'Vegetables');

-- getFoodUnits / getMyFood: SELECT * ... columns 0 (id) and 1 (name); loadFoodPage joins on
-- unitName. Unit 1 is the base unit (values per 100 g): FoodServingFragment hides the amount
-- field for it and loadFoodPage shows calories per 100 for it.
CREATE TABLE food_units (
    unitId INTEGER PRIMARY KEY,
    unitName TEXT NOT NULL
);
INSERT INTO food_units (unitId, unitName) VALUES
    (1, 'gram'),
    (2, 'serving'),
    (3, 'piece'),
    (4, 'cup'),
    (5, 'tablespoon'),
    (6, 'teaspoon'),
    (7, 'slice'),
    (8, 'bowl'),
    (9, 'glass'),
    (10, 'can'),
    (11, 'bottle'),
    (12, 'plate'),
    (13, 'packet'),
    (14, 'portion');

-- getReminders: reminderId, name, description, active (1 = on). updateReminder rewrites
-- description (the time text) and active of an existing row, so all ten reminders the screens
-- know must be present: 1 meal (ReminderMealActivity), 2/6/7 interval reminders, 3/4/5/8/9/10
-- daily reminders; ReminderAdapter shows drawable remdr_<id>.
CREATE TABLE reminders (
    reminderId INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    description TEXT NOT NULL DEFAULT '',
    active INTEGER NOT NULL DEFAULT 0
);
INSERT INTO reminders (reminderId, name, description, active) VALUES
    (1, 'Meals', '', 0),
    (2, 'Water', '', 0),
    (3, 'Exercise', '', 0),
    (4, 'Weight', '', 0),
    (5, 'Body size', '', 0),
    (6, 'Blood pressure', '', 0),
    (7, 'Blood sugar', '', 0),
    (8, 'Air play', '', 0),
    (9, 'Walking', '', 0),
    (10, 'Progress photo', '', 0);

-- getRandomQuote(reminderId): SELECT title,quotes ... one row picked at random; with none,
-- AlarmReceiver falls back to its own strings. Both texts go through HtmlTextHelper.
CREATE TABLE reminders_quotes (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    reminderId INTEGER NOT NULL,
    title TEXT NOT NULL,
    quotes TEXT NOT NULL
);
INSERT INTO reminders_quotes (reminderId, title, quotes) VALUES
    (1, 'Time to log your meal', 'Write down what you ate while you still remember it.'),
    (1, 'Meal check', 'Small, honest entries add up to a clear picture of your day.'),
    (2, 'Drink some water', 'A glass of water now keeps you going for the next hours.'),
    (2, 'Water break', 'Have you had enough water today?'),
    (3, 'Time to move', 'A short workout is better than none. Log it when you are done.'),
    (4, 'Weigh in', 'Step on the scale and log your weight to follow your progress.'),
    (5, 'Measure up', 'Take your body measurements and log them.'),
    (6, 'Blood pressure', 'Sit quietly for a minute, then measure and log your blood pressure.'),
    (7, 'Blood sugar', 'Time to measure and log your blood sugar.'),
    (8, 'Air play', 'Play a round of air play and get your body moving.'),
    (9, 'Go for a walk', 'A short walk clears the head and counts toward your steps.'),
    (10, 'Progress photo', 'Take a progress photo to see how far you have come.');

-- alarms: one row per scheduled alarm, in the Alarm constructor order (reminderId, type, hour,
-- minute, dayId, repeat, hourStart, minStart, hourEnd, minEnd, alarmId, time); getAlarm,
-- getAlarms and getAllAlarms read them by position, alarmId and time (epoch ms) as long.
-- Empty at first: AppController.createDefaultAlarms fills it on first start.
CREATE TABLE alarms (
    reminderId INTEGER NOT NULL,
    type INTEGER NOT NULL DEFAULT 0,
    hour INTEGER NOT NULL DEFAULT 0,
    minute INTEGER NOT NULL DEFAULT 0,
    dayId INTEGER NOT NULL DEFAULT 0,
    repeat INTEGER NOT NULL DEFAULT 0,
    hourStart INTEGER NOT NULL DEFAULT 0,
    minStart INTEGER NOT NULL DEFAULT 0,
    hourEnd INTEGER NOT NULL DEFAULT 0,
    minEnd INTEGER NOT NULL DEFAULT 0,
    alarmId INTEGER NOT NULL DEFAULT 0,
    time INTEGER NOT NULL DEFAULT 0
);

-- getAirPlayItems: SELECT * ... ORDER BY orderShow, columns 0 (airId), 1 (name), 2 (the text
-- AirAdapter shows under the name). getLogExerciseReports joins log_exercise rows with
-- personal=2 on airplay_items.airId = exerciseId, so every game that logs ("1", "3", "4", "6",
-- "7") needs its row. AirAdapter opens games 1, 2, 3, 4, 5 and 8, and game 2 is free, so it is
-- shown first.
CREATE TABLE airplay_items (
    airId INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    description TEXT NOT NULL DEFAULT '',
    orderShow INTEGER NOT NULL DEFAULT 0
);
INSERT INTO airplay_items (airId, name, description, orderShow) VALUES
    (2, 'Air warm-up', 'A free game to warm up in front of the camera.', 1),
    (1, 'Air boxing', 'Punch the bag with your hands and count the hits.', 2),
    (3, 'Air hit', 'Hit the targets as they appear.', 3),
    (4, 'Air ball', 'Move your body to play the ball.', 4),
    (5, 'Air reach', 'Reach for the points on the screen.', 5),
    (6, 'Air shooter', 'Shoot the targets before you run out of lives.', 6),
    (7, 'Air bird', 'Move to keep the bird flying.', 7),
    (8, 'Air reps', 'Count your repetitions with the camera.', 8);

-- Health data source (Health Connect steps). Rows are keyed by appId alone; appId 0 is the one
-- the step sync stamps (updateConnectedAppSyncDate, getLastAppSyncDate,
-- clearConnectedAppsSyncDate, clearGoogleAccount) and disconnectApps resets.
CREATE TABLE connected_apps (
    appId INTEGER PRIMARY KEY,
    connected INTEGER NOT NULL DEFAULT 0,
    syncDate TEXT DEFAULT ''
);
INSERT INTO connected_apps (appId, connected, syncDate) VALUES (0, 0, '');

-- Last server sync per identifier (LifestyleDatabase2.saveSyncDate / getSyncDate).
CREATE TABLE sync_info (
    syncDate TEXT,
    identifier TEXT
);

-- ---------------------------------------------------------------------------------------------
-- Per-user tables
-- ---------------------------------------------------------------------------------------------

-- Positional: S_FavFood / FoodItem order, units as JSON text (unitsToJson).
CREATE TABLE favorite_foods (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    foodId TEXT,
    name TEXT,
    brand TEXT,
    verify INTEGER DEFAULT 0,
    catId INTEGER DEFAULT 0,
    calorie REAL DEFAULT 0,
    protein REAL DEFAULT 0,
    carb REAL DEFAULT 0,
    fiber REAL DEFAULT 0,
    sugar REAL DEFAULT 0,
    fat REAL DEFAULT 0,
    transFat REAL DEFAULT 0,
    satFat REAL DEFAULT 0,
    polyFat REAL DEFAULT 0,
    monoFat REAL DEFAULT 0,
    cholesterol REAL DEFAULT 0,
    sodium REAL DEFAULT 0,
    potassium REAL DEFAULT 0,
    iron REAL DEFAULT 0,
    calcium REAL DEFAULT 0,
    units TEXT DEFAULT '[]',
    identifier TEXT,
    synced INTEGER NOT NULL DEFAULT 0,
    updated INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0
);

-- Same layout as favorite_foods (getRecentFood, getUnsyncedRecentFoods).
CREATE TABLE recent_food (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    foodId TEXT,
    name TEXT,
    brand TEXT,
    verify INTEGER DEFAULT 0,
    catId INTEGER DEFAULT 0,
    calorie REAL DEFAULT 0,
    protein REAL DEFAULT 0,
    carb REAL DEFAULT 0,
    fiber REAL DEFAULT 0,
    sugar REAL DEFAULT 0,
    fat REAL DEFAULT 0,
    transFat REAL DEFAULT 0,
    satFat REAL DEFAULT 0,
    polyFat REAL DEFAULT 0,
    monoFat REAL DEFAULT 0,
    cholesterol REAL DEFAULT 0,
    sodium REAL DEFAULT 0,
    potassium REAL DEFAULT 0,
    iron REAL DEFAULT 0,
    calcium REAL DEFAULT 0,
    units TEXT DEFAULT '[]',
    identifier TEXT,
    synced INTEGER NOT NULL DEFAULT 0,
    updated INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0
);

-- Positional: S_MyFood order (getMyFood reads catId 6, secUnitId 7, secUnitName 8, addDate 26).
CREATE TABLE my_foods (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    foodId TEXT,
    name TEXT,
    brand TEXT,
    barcode TEXT,
    share INTEGER DEFAULT 0,
    catId INTEGER DEFAULT 0,
    secUnitId INTEGER DEFAULT 0,
    secUnitName TEXT,
    secUnitVal REAL DEFAULT 0,
    secUnitType INTEGER DEFAULT 0,
    calorie REAL DEFAULT 0,
    protein REAL DEFAULT 0,
    carb REAL DEFAULT 0,
    fat REAL DEFAULT 0,
    transFat REAL DEFAULT 0,
    satFat REAL DEFAULT 0,
    polyFat REAL DEFAULT 0,
    monoFat REAL DEFAULT 0,
    fiber REAL DEFAULT 0,
    sugar REAL DEFAULT 0,
    sodium REAL DEFAULT 0,
    cholesterol REAL DEFAULT 0,
    potassium REAL DEFAULT 0,
    iron REAL DEFAULT 0,
    calcium REAL DEFAULT 0,
    addDate TEXT,
    identifier TEXT,
    synced INTEGER NOT NULL DEFAULT 0,
    updated INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0
);

-- Positional: MyMeal order (mealId, name, image, calorie, content, addDate).
CREATE TABLE my_meals (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    mealId TEXT,
    name TEXT,
    image TEXT,
    calorie REAL DEFAULT 0,
    content TEXT,
    addDate TEXT,
    identifier TEXT,
    synced INTEGER NOT NULL DEFAULT 0,
    updated INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0
);

-- Positional: MyRecipe order (recipeId, name, serving, image, calorie, content, instruction,
-- addDate).
CREATE TABLE my_recipes (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    recipeId TEXT,
    name TEXT,
    serving REAL DEFAULT 1,
    image TEXT,
    calorie REAL DEFAULT 0,
    content TEXT,
    instruction TEXT,
    addDate TEXT,
    identifier TEXT,
    synced INTEGER NOT NULL DEFAULT 0,
    updated INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0
);

-- Positional: S_MyExercise order (exerciseId, name, calorie, minute, addDate).
CREATE TABLE my_exercises (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    exerciseId TEXT,
    name TEXT,
    calorie REAL DEFAULT 0,
    minute INTEGER DEFAULT 0,
    addDate TEXT,
    identifier TEXT,
    synced INTEGER NOT NULL DEFAULT 0,
    updated INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0
);

-- Positional: RecentExercise order (personal, exerciseId, name, MET, calorie, minute).
CREATE TABLE recent_exercise (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    personal INTEGER DEFAULT 0,
    exerciseId TEXT,
    name TEXT,
    MET REAL DEFAULT 0,
    calorie REAL DEFAULT 0,
    minute INTEGER DEFAULT 0,
    identifier TEXT,
    synced INTEGER NOT NULL DEFAULT 0,
    updated INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0
);

-- Positional: S_RecentMeal order (mealId, name, image, calorie, content).
CREATE TABLE recent_meal (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    mealId TEXT,
    name TEXT,
    image TEXT,
    calorie REAL DEFAULT 0,
    content TEXT,
    identifier TEXT,
    synced INTEGER NOT NULL DEFAULT 0,
    updated INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0
);

-- Positional: S_RecentRecipe order (recipeId, name, serving, image, calorie, content,
-- instruction).
CREATE TABLE recent_recipe (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    recipeId TEXT,
    name TEXT,
    serving REAL DEFAULT 1,
    image TEXT,
    calorie REAL DEFAULT 0,
    content TEXT,
    instruction TEXT,
    identifier TEXT,
    synced INTEGER NOT NULL DEFAULT 0,
    updated INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0
);

-- No id column: getGoal reads the Goal constructor order from column 0.
CREATE TABLE my_goal (
    birth TEXT,
    height INTEGER DEFAULT 0,
    type INTEGER DEFAULT 0,
    activity INTEGER DEFAULT 0,
    initWeight REAL DEFAULT 0,
    goalWeight REAL DEFAULT 0,
    changeWeight REAL DEFAULT 0,
    stepWeight REAL DEFAULT 0,
    startDate TEXT,
    achiveDate TEXT,
    dayCalorie REAL DEFAULT 0,
    dayProtein REAL DEFAULT 0,
    dayCarb REAL DEFAULT 0,
    dayFat REAL DEFAULT 0,
    identifier TEXT,
    synced INTEGER NOT NULL DEFAULT 0,
    updated INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0
);

-- No id column: GoalWater(unit, goal, container, volume) from column 0. Not soft-deleted.
CREATE TABLE my_goal_water (
    unit INTEGER DEFAULT 1,
    goal REAL DEFAULT 0,
    container INTEGER DEFAULT 1,
    volume REAL DEFAULT 0,
    identifier TEXT,
    synced INTEGER NOT NULL DEFAULT 0,
    updated INTEGER NOT NULL DEFAULT 0
);

-- No id column: Macros(carb, protein, fat) percentages from column 0. Not soft-deleted.
CREATE TABLE my_macros (
    carb INTEGER DEFAULT 0,
    protein INTEGER DEFAULT 0,
    fat INTEGER DEFAULT 0,
    identifier TEXT,
    synced INTEGER NOT NULL DEFAULT 0,
    updated INTEGER NOT NULL DEFAULT 0
);

-- No id column: Budget(calorie, carb, protein, fat) from column 0.
CREATE TABLE my_goal_calorie (
    calorie REAL DEFAULT 0,
    carb REAL DEFAULT 0,
    protein REAL DEFAULT 0,
    fat REAL DEFAULT 0,
    identifier TEXT,
    synced INTEGER NOT NULL DEFAULT 0,
    updated INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0
);

-- No id column: S_GoalStep(steps) from column 0.
CREATE TABLE my_goal_step (
    steps INTEGER DEFAULT 10000,
    identifier TEXT,
    synced INTEGER NOT NULL DEFAULT 0,
    updated INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0
);

-- One row per day and identifier; LogDaily order from column 0 (getTodayLog, getCalorieReports,
-- getCbfReports and getOtherReports read columns 0 to 22 by position). Not soft-deleted.
CREATE TABLE log_daily (
    date TEXT,
    breakfast REAL DEFAULT 0,
    lunch REAL DEFAULT 0,
    dinner REAL DEFAULT 0,
    snack REAL DEFAULT 0,
    burned REAL DEFAULT 0,
    minute INTEGER DEFAULT 0,
    water REAL DEFAULT 0,
    steps INTEGER DEFAULT 0,
    protein REAL DEFAULT 0,
    carb REAL DEFAULT 0,
    fat REAL DEFAULT 0,
    transFat REAL DEFAULT 0,
    satFat REAL DEFAULT 0,
    polyFat REAL DEFAULT 0,
    monoFat REAL DEFAULT 0,
    fiber REAL DEFAULT 0,
    sugar REAL DEFAULT 0,
    sodium REAL DEFAULT 0,
    cholesterol REAL DEFAULT 0,
    potassium REAL DEFAULT 0,
    iron REAL DEFAULT 0,
    calcium REAL DEFAULT 0,
    identifier TEXT,
    synced INTEGER NOT NULL DEFAULT 0,
    updated INTEGER NOT NULL DEFAULT 0
);

-- Positional: S_LogFood order. type 1 food, 2 meal, 3 recipe (foodId holds the meal/recipe id),
-- 4 quick entry (its text in detail). logDate is the entry stamp, addDate the day it counts for.
CREATE TABLE log_food (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    mealId INTEGER DEFAULT 0,
    type INTEGER DEFAULT 0,
    foodId TEXT,
    unitId INTEGER DEFAULT 0,
    quantity REAL DEFAULT 0,
    calorie REAL DEFAULT 0,
    protein REAL DEFAULT 0,
    carb REAL DEFAULT 0,
    fat REAL DEFAULT 0,
    transFat REAL DEFAULT 0,
    satFat REAL DEFAULT 0,
    polyFat REAL DEFAULT 0,
    monoFat REAL DEFAULT 0,
    fiber REAL DEFAULT 0,
    sugar REAL DEFAULT 0,
    sodium REAL DEFAULT 0,
    cholesterol REAL DEFAULT 0,
    potassium REAL DEFAULT 0,
    iron REAL DEFAULT 0,
    calcium REAL DEFAULT 0,
    detail TEXT,
    logDate TEXT,
    addDate TEXT,
    identifier TEXT,
    synced INTEGER NOT NULL DEFAULT 0,
    updated INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0
);

-- Positional: S_LogExercise order (personal, exerciseId, minute, calorie, logDate, addDate,
-- exclude). personal 2 = an air play game (exerciseId = airId).
CREATE TABLE log_exercise (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    personal INTEGER DEFAULT 0,
    exerciseId TEXT,
    minute INTEGER DEFAULT 0,
    calorie REAL DEFAULT 0,
    logDate TEXT,
    addDate TEXT,
    exclude INTEGER NOT NULL DEFAULT 0,
    identifier TEXT,
    synced INTEGER NOT NULL DEFAULT 0,
    updated INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0
);

-- Positional: id, then S_LogBody order (type, size, date). Sizes in cm; type 3 is not a length.
CREATE TABLE log_body (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    type INTEGER DEFAULT 0,
    size REAL DEFAULT 0,
    date TEXT,
    identifier TEXT,
    synced INTEGER NOT NULL DEFAULT 0,
    updated INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0
);

-- Positional: id, then S_LogWeight order (weight, date).
CREATE TABLE log_weight (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    weight REAL DEFAULT 0,
    date TEXT,
    identifier TEXT,
    synced INTEGER NOT NULL DEFAULT 0,
    updated INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0
);

-- Positional: glucoseId, then S_LogGlucose order (value in mg/dL, logDate, addDate).
CREATE TABLE log_glucose (
    glucoseId INTEGER PRIMARY KEY AUTOINCREMENT,
    value REAL DEFAULT 0,
    logDate TEXT,
    addDate TEXT,
    identifier TEXT,
    synced INTEGER NOT NULL DEFAULT 0,
    updated INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0
);

-- Positional: pressureId, then S_LogPressure order (systolic, diastolic in mmHg, logDate,
-- addDate).
CREATE TABLE log_pressure (
    pressureId INTEGER PRIMARY KEY AUTOINCREMENT,
    systolic REAL DEFAULT 0,
    diastolic REAL DEFAULT 0,
    logDate TEXT,
    addDate TEXT,
    identifier TEXT,
    synced INTEGER NOT NULL DEFAULT 0,
    updated INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0
);

-- Lookups by day and identifier.
CREATE INDEX log_daily_day ON log_daily (identifier, date);
CREATE INDEX log_food_day ON log_food (identifier, addDate);
CREATE INDEX log_exercise_day ON log_exercise (identifier, addDate);
