/*
 * Clears the shared offer first, so each call either installs a freshly built SpecialOffer or
 * leaves none. The string is trimmed and screened for the no-offer markers, then parsed with
 * org.json. Its infoData array is mapped to AccountBenefit objects with Gson.
 */
package database;

import com.google.gson.Gson;
import com.syrarex.lifestyle.Model.AccountBenefit;
import com.syrarex.lifestyle.Model.SpecialOffer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.session.AppConstants;

/**
 * Reads the "special" field of a registration reply into AppConstants.specialOffer, which
 * StartActivity checks to open OfferActivity instead of the home screen. The field holds either a
 * no-offer marker ("", "0", "null") or a JSON object shaped like the account data's offer part:
 * {"title": ..., "expireDate": "yyyy-MM-dd HH:mm:ss", "infoData": [{"info": ...}, ...]}.
 * Anything that does not parse leaves no offer.
 */
public class SpecialHandler {

    public void handleSpecial(String special) {
        // Cleared before any check, so a reply without an offer never keeps the previous one.
        AppConstants.specialOffer = null;
        if (special == null) {
            return;
        }
        String value = special.trim();
        // The startsWith test also turns away arrays and bare words; for example " 0 " trims to
        // "0" and returns here.
        if (value.equals("") || value.equals("0") || value.equals("null") || !value.startsWith("{")) {
            return;
        }
        try {
            JSONObject offer = new JSONObject(value);
            String title = offer.optString("title", "");
            String expireDate = offer.optString("expireDate", "");
            List<AccountBenefit> benefits = new ArrayList<>();
            if (offer.has("infoData")) {
                // infoData is turned back into text for Gson; a JSON null there becomes "null",
                // for which Gson returns a null array, hence the check below.
                AccountBenefit[] parsed = new Gson().fromJson(offer.get("infoData").toString(), AccountBenefit[].class);
                if (parsed != null) {
                    benefits.addAll(Arrays.asList(parsed));
                }
            }
            AppConstants.specialOffer = new SpecialOffer(title, expireDate, benefits);
        } catch (JSONException | RuntimeException e) {
            AppConstants.specialOffer = null;
        }
    }
}
