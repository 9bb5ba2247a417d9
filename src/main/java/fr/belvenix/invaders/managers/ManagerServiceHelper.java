/*
 * Builds the Retrofit client for ManagerService and turns server values into display resources.
 * init is the entry point for network calls, and getInternalCodeError reads the error code from a
 * failed call's JSON body. The remaining methods map effect types, item indexes and report types
 * to string resource ids. Nothing is kept between calls, so each call to init builds a fresh
 * client.
 */
package fr.belvenix.invaders.managers;

import android.os.Handler;
import android.os.Looper;

import fr.belvenix.invaders.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

// HELPER CLASS
public abstract class ManagerServiceHelper {

    /**
     * Builds a new Retrofit client on every call, with Gson turning JSON bodies into the response
     * models. The base URL must end in "/" for Retrofit to accept it; the system property
     * invaders.api replaces it, e.g. to reach a server on this machine. Callbacks run on the main
     * thread, as Retrofit does by itself on a device.
     */
    public static ManagerService init() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("invaders.api", "https://game-api.example/api/v1/"))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // create returns a proxy that turns each ManagerService method into an HTTP request when
        // that method is called.
        return retrofit.create(ManagerService.class);
    }

    /**
     * Returns the internalCode field of a JSON error body, or the empty string when the body is
     * not valid JSON or lacks the field; the JSONException is only printed, not passed on.
     */
    public static String getInternalCodeError(String errorBody) {
        String sInternalCodeError = "";

        try {
            JSONObject jObject = new JSONObject(errorBody);
            sInternalCodeError = jObject.getString("internalCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sInternalCodeError;
    }

    /**
     * A null type keeps mineral_modifier, while any unknown non-null type gives no_effect; each of
     * the three known types maps to its own string.
     */
    public static int getFormattedEffects(String type) {
        int typeOfEffect = R.string.mineral_modifier;

        if(type != null) {
            switch (type) {
                case "speed_building":
                    typeOfEffect = R.string.speed_building;
                    break;
                case "speed_fleet":
                    typeOfEffect = R.string.speed_fleet;
                    break;
                case "mineral_modifier":
                    typeOfEffect = R.string.mineral_modifier;
                    break;
                default:
                    typeOfEffect = R.string.no_effect;
                    break;
            }
        }

        return  typeOfEffect;
    }

    /**
     * Indexes 0 to 2 map to the three building names and any other index keeps unknow_name; a null
     * index throws when the switch unboxes it.
     */
    public static int getLocalizedBuildingName(Integer nType) {
        int buildingName = R.string.unknow_name;

        switch (nType) {
            case 0 :
                buildingName = R.string.name_building1;
                break;
            case 1 :
                buildingName = R.string.name_building2;
                break;
            case 2 :
                buildingName = R.string.name_building3;
                break;
        }

        return buildingName;
    }

    /**
     * Indexes 0 and 1 map to the two research names and any other index keeps unknow_name.
     */
    public static int getLocalizedResearchName(Integer nType) {
        int researchName = R.string.unknow_name;

        switch (nType) {
            case 0 :
                researchName = R.string.name_research1;
                break;
            case 1 :
                researchName = R.string.name_research2;
                break;
        }

        return researchName;
    }

    /**
     * Indexes 0 to 4 map to ship1 through ship5 and any other index keeps unknow_name.
     */
    public static int getLocalizedShipName(Integer nType) {
        int shipName = R.string.unknow_name;

        switch (nType) {
            case 0 :
                shipName = R.string.ship1;
                break;
            case 1 :
                shipName = R.string.ship2;
                break;
            case 2 :
                shipName = R.string.ship3;
                break;
            case 3 :
                shipName = R.string.ship4;
                break;
            case 4 :
                shipName = R.string.ship5;
                break;
        }

        return shipName;
    }

    /**
     * Returns 0, which is never a resource id, for any type other than attacker or attacked.
     * Callers must check for 0 before looking up the string. A null type throws because switching
     * on a String calls hashCode.
     */
    public static int getFormattedReportsType(String sType) {
        int textType = 0;

        switch (sType) {
            case "attacker":
                textType = R.string.reports_type_attacker;
                break;
            case "attacked":
                textType = R.string.reports_type_defender;
                break;
            default:
                break;
        }

        return textType;
    }

}
