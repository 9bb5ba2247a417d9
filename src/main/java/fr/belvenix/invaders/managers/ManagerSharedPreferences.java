/*
 * Stores the signed-in player's session and resource counters in one private SharedPreferences
 * file, with a getter and a setter for each key. Username, minerals, gas, points and token are
 * kept as strings and read back as the empty string when absent. The expiry is a long that reads
 * as 0 when absent. initValues sets the three counters to "0", while resetData returns every key
 * to those absent defaults.
 */
package fr.belvenix.invaders.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class ManagerSharedPreferences {

    /**
     * Every method opens this same file name, so each one sees the others' writes.
     */
    public static final String PREFS_NAME = "KeyManagementPrefs";

    /**
     * Returns the empty string until a username has been saved, and again after resetData.
     */
    public static String getCurrentUsername(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("current_username", "");
    }

    public static void setCurrentUsername (Context context, String newTitle)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        //store the data in the file as key value format
        editor.putString("current_username", newTitle);
        // apply updates the in-memory values at once, so a following getter sees the new value. It
        // writes to disk in the background and does not report a failure.
        editor.apply();
    }


    /**
     * Counters are stored as strings, so callers parse them. After resetData they are empty rather
     * than "0", so a parse must handle that case.
     */
    public static String getCurrentMinerals(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("current_minerals", "");
    }

    public static void setCurrentMinerals (Context context, String newTitle)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        //store the data in the file as key value format
        editor.putString("current_minerals", newTitle);
        editor.apply();
    }

    public static String getCurrentGas(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("current_gas", "");
    }

    public static void setCurrentGas (Context context, String newTitle)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        //store the data in the file as key value format
        editor.putString("current_gas", newTitle);
        editor.apply();
    }

    public static String getCurrentPoints(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("current_points", "");
    }

    public static void setCurrentPoints (Context context, String newTitle)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        //store the data in the file as key value format
        editor.putString("current_points", newTitle);
        editor.apply();
    }

    /**
     * The empty string means no token has been stored or that it was cleared by resetData.
     */
    public static String getToken(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("token", "");
    }

    public static void setToken (Context context, String newTitle)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        //store the data in the file as key value format
        editor.putString("token", newTitle);
        editor.apply();
    }

    /**
     * Reads 0 when no expiry was ever saved or after resetData.
     */
    public static long getExpires(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong("expires", 0L);
    }

    public static void setExpires (Context context, long newExpires)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        //store the data in the file as key value format
        editor.putLong("expires", newExpires);
        editor.apply();
    }

    /**
     * Sets only the three counters to "0"; the username, token and expiry keep their stored
     * values.
     */
    public static void initValues(Context context) {
        setCurrentPoints(context, "0");
        setCurrentMinerals(context, "0");
        setCurrentGas(context, "0");
    }

    /**
     * Writes the same values a fresh install would read from the getters, each through its own
     * apply call.
     */
    public static void resetData(Context context) {
        setCurrentUsername(context, "");
        setCurrentPoints(context, "");
        setCurrentMinerals(context, "");
        setCurrentGas(context, "");
        setToken(context, "");
        setExpires(context, 0L);
    }
}
