/*
 * Obtains and caches the API token. getAuthenticationKey uses the key in memory first, falls back
 * to the copy saved in SharedPreferences, and calls the Autenticar service when neither is usable.
 * A new token is saved as JSON, so it survives restarts. All methods are static synchronized, so
 * callers share one lock and one cached key, and Constants.activity must already be set.
 */
package br.org.galnonix.ici.curitiba156.controller.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import br.org.galnonix.ici.curitiba156.BuildConfig;
import br.org.galnonix.ici.curitiba156.controller.client.response.Curitiba156AutenticarResponse;
import br.org.galnonix.ici.icilibrary.controller.client.ApiKey;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.DataUtil;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;

import java.util.Date;

public class Curitiba156ClientAuth {

    private static final String PREFERENCE_CURITIBA_156_API = "PREFERENCE_CURITIBA_156_API";
    /**
     * The build type is part of the key name, so each build type keeps its own saved token.
     */
    private static final String PREFERENCE_CURITIBA_156_API_KEY = "PREFERENCE_CURITIBA_156_API_KEY_" + BuildConfig.BUILD_TYPE;
    private static final int VALID_TIME = 86400000;
    /**
     * With the default validity of 86400000 ms (24h) and this margin of 64800000 ms (18h), a token
     * fetched at time t is refreshed from t+6h onward.
     */
    private static final int TIME_INTERVAL_HOUR = 18 * 3600 * 1000;
    private static ApiKey apiKey;

    public static synchronized String getAuthenticationKey() {
        if (apiKey == null) {
            apiKey = getKey();
        }

        // A refresh happens when nothing is cached, the key text is empty, the expiry is unset
        // (zero or less), or the current time has reached 18h before expiry. A failed refresh
        // leaves apiKey null and returns null, so the next call reloads the saved key and tries
        // again.
        if (apiKey == null || !Util.temValor(apiKey.key) || (apiKey.time <= 0 || new Date().getTime() >= (apiKey.time - TIME_INTERVAL_HOUR))) {
            apiKey = auth();
            if (apiKey != null) {
                return apiKey.key;
            }
            return null;
        }

        return apiKey.key;

    }

    private static synchronized ApiKey auth() {
        try {
            // The GUID from BuildConfig is posted as the request body to obtain the token.
            Curitiba156AutenticarResponse response = new Curitiba156Client().doPostString(Curitiba156Servico.AUTENTICAR,  BuildConfig.GUID, Curitiba156AutenticarResponse.class);

            if (response != null && Util.temValor(response.token)) {
                long validade = 0;
                Date date = null;
                    if (Util.temValor(response.validade)) {
                        date = DataUtil.formatarDataWsParaDate(response.validade);
                }

                // The server's expiry is used when it parses; otherwise the token is treated as
                // valid for 24h from now.
                if (date != null) {
                    validade = date.getTime();
                } else {
                    validade = new Date().getTime() + VALID_TIME;
                }

                ApiKey apiKey = new ApiKey(response.token, validade);
                setKey(apiKey);
                return apiKey;
            }
        } catch (BaseClientException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, or a response without a token, returns null and leaves the saved key
        // unchanged.
        return null;
    }

    private static synchronized void setKey(ApiKey apiKey) {
        SharedPreferences prefs = Constants.activity.getSharedPreferences(PREFERENCE_CURITIBA_156_API, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString(PREFERENCE_CURITIBA_156_API_KEY, gson.toJson(apiKey));
        // commit writes synchronously, so the token is stored before auth returns it.
        editor.commit();
    }

    private static synchronized ApiKey getKey() {
        Gson gson = new Gson();
        SharedPreferences mPrefs = Constants.activity.getSharedPreferences(PREFERENCE_CURITIBA_156_API, Context.MODE_PRIVATE);
        if (mPrefs != null) {
            String detailItemJSON = mPrefs.getString(PREFERENCE_CURITIBA_156_API_KEY, "");
            // An empty string means no key has been saved yet.
            if (!detailItemJSON.isEmpty()) {
                return gson.fromJson(detailItemJSON, ApiKey.class);
            }
        }
        return null;
    }
}
