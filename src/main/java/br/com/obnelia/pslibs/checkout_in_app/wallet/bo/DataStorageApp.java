/*
 * Wraps two SharedPreferences files behind static methods. The session file holds the login email,
 * token and token timestamp, profile titles and the main card as JSON, and cleanAllData wipes it.
 * The permanent file holds the phone-state permission flag and any values written through
 * setPermanentProp, and cleanAllData leaves it alone. Every method looks up its file again and
 * overwrites the shared static sharedPreferences and editor fields, so those fields only ever
 * refer to the file used by the most recent call.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.bo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CreditCardVO;

import com.google.gson.Gson;

/**
 * Classe que abstrai a complexidade de armazenar as informações.
 * 
 */
@SuppressLint("NewApi")
public final class DataStorageApp {
    private static final String TOKEN = "TOKEN";
    private static final String TOKEN_AGE = "TOKEN_AGE";
    private static final String USER_NAME = "USER_NAME";
    private static final String USER_NAME_TITLE = "USER_NAME_TITLE";
    private static final String DISPLAY_NAME_TITLE = "DISPLAY_NAME_TITLE";
    private static final String DISPLAY_NAME = "DISPLAY_NAME";
    private static final String EMAIL = "EMAIL";
    private static final String USER_PERMISISON = "USER_PERMISSION";
    private static final String REFERENCE = "REFERENCE";
    private static final String DEVICE_ID = "DEVICE_ID";
    private static final String PUBLIC_KEY = "PUBLIC_KEY";
    public static final String PERMISSION_PHONE_STATE = "PERMISSION_PHONE_STATE";
    public static final String MAIN_CARD = "MAIN_CARD";

    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    private static final String PREFS_NAME = "psprefs";
    private static final String PREFS_PERMANENT_NAME = "permanentpsprefs";
    /**
     * 10 * 60 * 1000 = 600000 milliseconds.
     */
    private static final long MAX_TOKEN_AGE = 10 * 60 * 1000; // chave válida por 10 min.

    private DataStorageApp() {
    }

    //LOGIN
    public static String getEmail(final Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(EMAIL, "");
    }

    public static void setEmail(final Context context, final String email) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString(EMAIL, email);
        // commit writes synchronously, while the permanent-file and main-card setters use apply,
        // which writes in the background.
        editor.commit();
    }

    //TOKEN
    public static String getToken(final Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns an empty string rather than null when no token has been stored.
        return sharedPreferences.getString(TOKEN, "");
    }

    public static void setToken(final Context context, final String token) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString(TOKEN, token);
        // The timestamp is written in the same commit as the token, so getTokenAge always measures
        // from the last setToken.
        editor.putLong(TOKEN_AGE, System.currentTimeMillis());
        editor.commit();
    }

    public static long getTokenAge(final Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // -1 marks a timestamp that was never stored. That case returns Long.MAX_VALUE, so a
        // missing token reads as infinitely old.
        long timeStamp = sharedPreferences.getLong(TOKEN_AGE, -1);
        if (timeStamp == -1) {
            return Long.MAX_VALUE;
        }
        // A clock equal to or behind the stored stamp also gives Long.MAX_VALUE. For example,
        // stamp 1000 and now 601000 give an age of 600000.
        return (System.currentTimeMillis() - timeStamp <= 0) ?
                Long.MAX_VALUE : (System.currentTimeMillis() - timeStamp);
    }

    // PERFIL
    public static String getDisplayNameTitle(final Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(DISPLAY_NAME_TITLE, "");
    }

    public static void setDisplayNameTitle(final Context context, final String displayName) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString(DISPLAY_NAME_TITLE, displayName);
        editor.commit();
    }

    public static String getUserNameTitle(final Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_NAME_TITLE, "");
    }

    public static void setUserNameTitle(final Context context, final String userName) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString(USER_NAME_TITLE, userName);
        editor.commit();
    }

    public static String getUserName(final Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_NAME, "");
    }

    public static void setUserName(final Context context, final String userName) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString(USER_NAME, userName);
        editor.commit();
    }


    //OUTROS
    public static void cleanAllData(Context context) {
        // The email is read before the clear and written back afterwards, so logout through
        // PSCheckoutWallet.logout keeps the last login email and drops everything else in the
        // session file.
        String email = getEmail(context);
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
        setEmail(context, email);
    }


    /**
     * Values written here survive cleanAllData, because they go to the permanent file.
     */
    public static void setPermanentProp(String prop, String val, Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_PERMANENT_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString(prop, val);
        editor.apply();
    }

    public static void setPermissionPhoneState(Context context, boolean realizada) {
        sharedPreferences = context.getSharedPreferences(PREFS_PERMANENT_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putBoolean(PERMISSION_PHONE_STATE, realizada);
        editor.apply();
    }
    public static boolean isPermissionPhoneState(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_PERMANENT_NAME, Context.MODE_PRIVATE);
        // Returns true when the flag was never stored.
        return sharedPreferences.getBoolean(PERMISSION_PHONE_STATE, true);
    }

    public static void setMainCard(Context context, CreditCardVO creditCardVO) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        Gson gson = new Gson();
        // Gson serialises the whole CreditCardVO into one JSON string under MAIN_CARD.
        String json = gson.toJson(creditCardVO);
        editor.putString(MAIN_CARD, json);
        editor.apply();
    }

    public static void clearMainCard(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // In SharedPreferences, putting a null string removes the key, so afterwards
        // contains(MAIN_CARD) is false and getMainCard returns null.
        editor.putString(MAIN_CARD, null);
        editor.apply();
    }

    public static CreditCardVO getMainCard(Context context) {
        // A null context gives null instead of an exception.
        if(context == null || context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) == null) {
            return null;
        }
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(sharedPreferences == null) {
            return null;
        }
        CreditCardVO creditCardVO = null;
        Gson gson = new Gson();
        // With no stored card the method returns null, which PSCheckoutWallet.mainCardVerified
        // reports to its callback as onSuccess(null).
        if(sharedPreferences.contains(MAIN_CARD)) {
            String json = sharedPreferences.getString(MAIN_CARD, "");
            creditCardVO = gson.fromJson(json, CreditCardVO.class);
        }
        return creditCardVO;
    }
}
