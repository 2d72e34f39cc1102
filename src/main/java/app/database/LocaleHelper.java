/*
 * Applies the saved language to a context once, before the screen reads any resource.
 */
package app.database;

import android.content.Context;
import android.content.res.Configuration;

import com.syrarex.lifestyle.AppController;

import java.util.Locale;

import app.session.PreferenceStore;

/**
 * Every screen's attachBaseContext passes its base context through applyLocale before ViewPump
 * wraps it, so its resources come in the language saved in the preferences.
 */
public class LocaleHelper {

    /**
     * Returns a context whose configuration uses the saved language (a code such as "en" or
     * "fa"). With no saved language, or before the application has loaded its preferences, the
     * context is returned unchanged and the device language applies. The default Locale is set
     * too, so number and date formatting follow the same language.
     */
    public static Context applyLocale(Context context) {
        if (context == null || AppController.getIntroPreferences() == null) return context;
        String language = PreferenceStore.getInstance().getLanguage();
        if (language == null || language.isEmpty()) return context;

        Locale locale = Locale.forLanguageTag(language);
        Locale.setDefault(locale);
        // A copy of the current configuration is changed, leaving the context's own configuration
        // untouched.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Also sets the layout direction from the locale, so a right-to-left language such as "fa"
        // mirrors the layouts.
        configuration.setLayoutDirection(locale);
        // The caller must use the returned context; the one passed in keeps its old language.
        return context.createConfigurationContext(configuration);
    }
}
