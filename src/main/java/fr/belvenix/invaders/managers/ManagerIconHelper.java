/*
 * Maps game indexes and ranking positions to icon drawables and background image addresses for the
 * ranking, building, ship and research screens. The drawable lookups fall back to a default icon
 * for any index not listed. The ship and research background lookups return an empty string for
 * unknown indexes, and the attack background alternates between two images by parity. Each method
 * is a stateless static switch, so callers must keep their indexes in step with the cases here.
 */
package fr.belvenix.invaders.managers;

import fr.belvenix.invaders.R;

public class ManagerIconHelper {

    /**
     * Positions 1 to 3 get their own icon; 0, negative positions and every position from 4 up
     * share the fourth icon.
     */
    public static int getRankingLogo(int position) {
        int icon = R.drawable.menu_ranking_four;

        switch (position) {
            case 1:
                icon = R.drawable.menu_ranking_first;
                break;
            case 2:
                icon = R.drawable.menu_ranking_second;
                break;
            case 3:
                icon = R.drawable.menu_ranking_third;
                break;
            default:
                icon = R.drawable.menu_ranking_four;
                break;
        }

        return icon;
    }

    /**
     * Even numbers pick the first image and odd ones the second. A negative odd number also gets
     * the second, since -3 % 2 is -1, not 0. A null argument throws when it is unboxed.
     */
    public static String getAttackBackground(Integer nBackground) {
        String sBackgroundUrl;

        if(nBackground % 2 ==0)
            sBackgroundUrl = "https://portfolio.example/dist/img/realizations/invaders/gameImg/attack-1.jpg";
        else
            sBackgroundUrl = "https://portfolio.example/dist/img/realizations/invaders/gameImg/attack-2.jpg";

        return sBackgroundUrl;
    }

    /**
     * Indexes 0 to 2 map to the three building icons; any other index gets the basic building
     * icon.
     */
    public static int getBuildingLogo(int nIndex) {
        Integer icon = 0;

        switch (nIndex) {
            case 0:
                icon = R.drawable.menu_building_1;
                break;
            case 1:
                icon = R.drawable.menu_building_2;
                break;
            case 2:
                icon = R.drawable.menu_building_3;
                break;
            default:
                icon = R.drawable.menu_building_basic;
                break;
        }
        return icon;
    }

    /**
     * Indexes 0 to 4 each have their own icon; any other index reuses the basic building icon.
     */
    public static int getShipIcon(int nIndex) {
        Integer icon = 0;

        switch (nIndex) {
            case 0:
                icon = R.drawable.menu_fleet_list_white;
                break;
            case 1:
                icon = R.drawable.menu_fleet_icon;
                break;
            case 2:
                icon = R.drawable.menu_fleet_espion;
                break;
            case 3:
                icon = R.drawable.menu_fleet_buy_white;
                break;
            case 4:
                icon = R.drawable.menu_fleet_moon;
                break;
            default:
                icon = R.drawable.menu_building_basic;
                break;
        }
        return icon;
    }

    /**
     * Only indexes 0 to 4 have an image; any other value returns the empty string, and null throws
     * when the switch unboxes it.
     */
    public static String getShipBackground(Integer nBackground) {
        String sBackgroundUrl = "";

        switch (nBackground) {
            case 0:
                sBackgroundUrl = "https://portfolio.example/dist/img/realizations/invaders/gameImg/ship-1.jpg";
                break;
            case 1:
                sBackgroundUrl = "https://portfolio.example/dist/img/realizations/invaders/gameImg/ship-2.jpg";
                break;
            case 2:
                sBackgroundUrl = "https://portfolio.example/dist/img/realizations/invaders/gameImg/ship-3.jpg";
                break;
            case 3:
                sBackgroundUrl = "https://portfolio.example/dist/img/realizations/invaders/gameImg/ship-4.jpg";
                break;
            case 4:
                sBackgroundUrl = "https://portfolio.example/dist/img/realizations/invaders/gameImg/ship-5.jpg";
                break;
        }

        return sBackgroundUrl;
    }

    /**
     * 0 and 1 map to the two research icons and any other index gets the basic building icon; a
     * null index throws on unboxing.
     */
    public static int getResearchIcon(Integer nIndex) {
        Integer icon = 0;

        switch (nIndex) {
            case 0:
                icon = R.drawable.menu_research_robot;
                break;
            case 1:
                icon = R.drawable.menu_research_engine;
                break;
            default:
                icon = R.drawable.menu_building_basic;
                break;
        }
        return icon;
    }

    /**
     * Indexes 0 and 1 have images; any other value returns the empty string.
     */
    public static String getResearchBackground(Integer nBackground) {
        String sBackgroundUrl = "";

        switch (nBackground) {
            case 0:
                sBackgroundUrl = "https://portfolio.example/dist/img/realizations/invaders/gameImg/research-robot.jpg";
                break;
            case 1:
                sBackgroundUrl = "https://portfolio.example/dist/img/realizations/invaders/gameImg/research-gas.jpg";
                break;
        }

        return sBackgroundUrl;
    }
}
