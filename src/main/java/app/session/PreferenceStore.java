/*
 * Reads and writes the app's stored settings and profile values as typed key-value pairs in the
 * SharedPreferences returned by AppController.getIntroPreferences(). Every method fetches that
 * object anew and touches exactly one key, and the only field is the lazily created singleton.
 * Setters finish with apply(), which updates the in-memory values at once and writes to disk in
 * the background, so a getter called right after a setter already sees the new value. Each getter
 * supplies its own default for a key that has never been written.
 */
package app.session;

import android.content.SharedPreferences;

import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.Model.MainPageOffer;
import com.google.gson.Gson;

/**
 * Class which manages everything related to preference
 */


public class PreferenceStore {
    /**
     * Null until getInstance() first runs; the class keeps no other state, so one instance can
     * serve every caller.
     */
    private static PreferenceStore instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PreferenceStore getInstance() {
        if (instance == null) instance = new PreferenceStore();
        return instance;
    }

    /**
     * Unlike getInstance(), this never creates anything: it returns null if getInstance() has not
     * run yet.
     */
    public static PreferenceStore peekInstance() {
        return instance;
    }

    /**
     * Reads false until setNotifVibrate(true) has been stored; notif_sound below has the same
     * false default.
     */
    public boolean getNotifVibrate(){
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getBoolean("notif_vibrate", false);
    }

    /**
     * The unit keys pressure_unit, weight_unit, body_unit, distance_unit, energy_unit and
     * glucose_unit all default to 1 when unset; what each number means is decided by the callers.
     */
    public int getPressureUnit(){
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getInt("pressure_unit", 1);
    }

    public String getUserProfile(){
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getString("user_profile", "");
    }

    /**
     * Returns a boxed Boolean, but getBoolean yields a primitive, so the result is never null.
     */
    public Boolean getAppSyncing(){
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getBoolean("app_syncing", false);
    }

    /**
     * Defaults to an empty string, so "" means no token has been stored, and it also results if ""
     * itself was stored.
     */
    public String getTokenId(){
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getString("token_id", "");
    }

    /**
     * user_genre defaults to 0, as do user_location and expire_check_date.
     */
    public int getUserGenre(){
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getInt("user_genre", 0);
    }

    /**
     * Weight is stored as a float and defaults to 70. Reading user_weight with getInt or getString
     * would throw ClassCastException, because SharedPreferences checks the stored type.
     */
    public float getUserWeight(){
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getFloat("user_weight", 70);
    }

    public int getWeightUnit(){
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getInt("weight_unit", 1);
    }


    /**
     * Every setter follows one pattern: get the preferences, open an Editor, put one key, then
     * apply(). apply() gives no success result, unlike commit(), so a failed disk write is not
     * reported to the caller.
     */
    public  void setActiveDay(String activeDay) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("active_day",activeDay);
        editor.apply();
    }

    public  void setUserActivity(int userActivity) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("user_activity",userActivity);
        editor.apply();
    }

    public  void setAirSound(boolean airSound) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("air_sound",airSound);
        editor.apply();
    }

    /**
     * Setters that take a Boolean wrapper unbox it for putBoolean, so passing null throws
     * NullPointerException. This holds for every Boolean setter in this class.
     */
    public  void setAppRegister(Boolean appRegister) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("app_register",appRegister);
        editor.apply();
    }

    /**
     * Stored as an int; getAppVersion returns 40 when nothing has been written.
     */
    public  void setAppVersion(int appVersion) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("app_version",appVersion);
        editor.apply();
    }

    /**
     * app_version_str is a separate key from app_version; the two are written independently and
     * nothing here keeps them in step.
     */
    public  void setAppVersionStr(String appVersionStr) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("app_version_str",appVersionStr);
        editor.apply();
    }

    /**
     * auto_sync_hour is kept as a String; this class neither parses nor checks its contents.
     */
    public  void setAutoSyncHour(String autoSyncHour) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("auto_sync_hour",autoSyncHour);
        editor.apply();
    }

    /**
     * user_age is stored as a String while user_height is an int. Each key must be read back with
     * the same type it was written with, or SharedPreferences throws ClassCastException.
     */
    public  void setUserAge(String userAge) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_age",userAge);
        editor.apply();
    }

    public  void setBodyUnit(int bodyUnit) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("body_unit",bodyUnit);
        editor.apply();
    }

    public  void setMainOfferCheck(Boolean mainOfferCheck) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("main_offer_check",mainOfferCheck);
        editor.apply();
    }

    public  void setDistanceUnit(int distanceUnit) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("distance_unit",distanceUnit);
        editor.apply();
    }

    public  void setUserEmail(String userEmail) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_email",userEmail);
        editor.apply();
    }

    public  void setEnergyUnit(int energyUnit) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("energy_unit",energyUnit);
        editor.apply();
    }

    /**
     * expire_check_date is an int, while expire_date is a String under its own key; the two are
     * stored separately.
     */
    public  void setExpireCheckDate(int expireCheckDate) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("expire_check_date",expireCheckDate);
        editor.apply();
    }

    public  void setExpireDate(String expireDate) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("expire_date",expireDate);
        editor.apply();
    }

    public  void setFacebookId(String facebookId) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("facebook_id",facebookId);
        editor.apply();
    }

    public  void setFirstReminder(Boolean firstReminder) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("first_reminder",firstReminder);
        editor.apply();
    }

    public  String getActiveDay() {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getString("active_day", "");
    }

    /**
     * Writes glucose_unit, which getGlucoseUnit reads back with a default of 1.
     */
    public  void setGlucoseUnit(int gucoseUnit) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("glucose_unit",gucoseUnit);
        editor.apply();
    }

    /**
     * user_activity defaults to 2, unlike the other int keys here, whose defaults are 0, 1, 40 or
     * 160.
     */
    public int getUserActivity(){
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getInt("user_activity", 2);
    }

    /**
     * Stored as an int; getUserHeight returns 160 when unset.
     */
    public  void setUserHeight(int userHeight) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("user_height",userHeight);
        editor.apply();
    }

    /**
     * air_sound defaults to true, so it stays on until setAirSound(false) is stored, whereas
     * notif_sound and notif_vibrate default to false.
     */
    public boolean getAirSound(){
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getBoolean("air_sound", true);
    }

    public  void setIdentifier(String identifier) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("identifier",identifier);
        editor.apply();
    }

    /**
     * Reads false until setAppRegister(true) has been stored.
     */
    public Boolean getAppRegister(){
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getBoolean("app_register", false);
    }

    public  void setUserLocation(int userLocation) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("user_location",userLocation);
        editor.apply();
    }

    public int getAppVersion(){
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getInt("app_version", 40);
    }

    /**
     * Serializes the offer to JSON with Gson and stores the text. A null offer becomes the JSON
     * text null, which getMainPageOffer turns back into null.
     */
    public  void setMainPageOffer(MainPageOffer mainPageOffer) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String json = new Gson().toJson(mainPageOffer);
        editor.putString("main_page_offer", json);
        editor.apply();
    }

    public  String getAppVersionStr() {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getString("app_version_str", "");
    }

    public  void setUserName(String userName) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_name",userName);
        editor.apply();
    }

    public  String getAutoSyncHour() {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getString("auto_sync_hour", "");
    }

    public  void setShowNotifPer(Boolean showNotifPer) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("show_notif_per",showNotifPer);
        editor.apply();
    }

    public  String getUserAge() {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getString("user_age", "");
    }

    public  void setNotifSound(boolean notifSound) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("notif_sound",notifSound);
        editor.apply();
    }

    public int getBodyUnit(){
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getInt("body_unit", 1);
    }

    public  void setNotifVibrate(boolean notifVibrate) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("notif_vibrate",notifVibrate);
        editor.apply();
    }

    /**
     * Reads false until setMainOfferCheck(true) has been stored.
     */
    public Boolean getMainOfferCheck(){
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getBoolean("main_offer_check", false);
    }

    public  void setPressureUnit(int pressureUnit) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("pressure_unit",pressureUnit);
        editor.apply();
    }

    public int getDistanceUnit(){
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getInt("distance_unit", 1);
    }

    public  void setUserProfile(String userProfile) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_profile",userProfile);
        editor.apply();
    }

    public  String getUserEmail() {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getString("user_email", "");
    }

    public  void setAppSyncing(Boolean appSyncing) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("app_syncing",appSyncing);
        editor.apply();
    }

    public int getEnergyUnit(){
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getInt("energy_unit", 1);
    }

    /**
     * Overwrites any earlier token_id; storing "" makes getTokenId return the same value as if
     * nothing had ever been stored.
     */
    public  void setTokenId(String tokenId) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token_id",tokenId);
        editor.apply();
    }

    public int getExpireCheckDate(){
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getInt("expire_check_date", 0);
    }

    public  void setUserGenre(int userGenre) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("user_genre",userGenre);
        editor.apply();
    }
    /**
     * An unset expire_date reads as "-1", not "", so callers compare against "-1" to detect that
     * nothing was stored.
     */
    public  String getExpireDate() {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getString("expire_date", "-1");
    }

    /**
     * Stores a float; getUserWeight falls back to 70 when the key is unset.
     */
    public  void setUserWeight(float userWeight) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("user_weight",userWeight);
        editor.apply();
    }

    public  String getFacebookId() {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getString("facebook_id", "");
    }

    public  void setWeightUnit(int weightUnit) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("weight_unit",weightUnit);
        editor.apply();
    }

    /**
     * Defaults to true, so it reads true until setFirstReminder(false) has been stored.
     */
    public  Boolean getFirstReminder() {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getBoolean("first_reminder", true);
    }

    /**
     * Writes recopy_database under the same Boolean unboxing rule as the other Boolean setters.
     */
    public  void setRecopyDatabase(Boolean recopyDatabase) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("recopy_database",recopyDatabase);
        editor.apply();
    }

    public int getGlucoseUnit(){
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getInt("glucose_unit", 1);
    }

    public int getUserHeight(){
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getInt("user_height", 160);
    }

    public  String getIdentifier() {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getString("identifier", "");
    }

    public int getUserLocation(){
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getInt("user_location", 0);
    }

    /**
     * Reads with a null default, and Gson's fromJson returns null for null input, so this returns
     * null until an offer has been stored. A new object is built on every call, so changes to it
     * are not saved unless it is passed back to setMainPageOffer.
     */
    public  MainPageOffer getMainPageOffer() {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        String json = sharedPreferences.getString("main_page_offer", null);
        MainPageOffer mainPageOffer = new Gson().fromJson(json, MainPageOffer.class);
        return mainPageOffer;
    }

    public  String getUserName() {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getString("user_name", "");
    }

    /**
     * Reads false until setShowNotifPer(true) has been stored; the separate notif_per_requested
     * key below also defaults to false.
     */
    public  Boolean getShowNotifPer() {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getBoolean("show_notif_per", false);
    }

    /** True once the system notification prompt has been asked for. */
    public  Boolean getNotifPerRequested() {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getBoolean("notif_per_requested", false);
    }

    public  void setNotifPerRequested(Boolean requested) {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("notif_per_requested", requested);
        editor.apply();
    }

    /**
     * Reads false until setNotifSound(true) has been stored.
     */
    public boolean getNotifSound() {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getBoolean("notif_sound", false);
    }

    /**
     * The app language as a code such as "en"; "" means follow the device. LocaleHelper reads it.
     */
    public String getLanguage() {
        SharedPreferences sharedPreferences = AppController.getIntroPreferences();
        return sharedPreferences.getString("language", "");
    }

}
