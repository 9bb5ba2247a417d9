package fr.belvenix.invaders.requests.models;

/**
 * A research of the player.
 */
public class Searches extends Upgradable
{
    private Integer searchId;

    public Integer getSearchId()
    {
        return searchId;
    }
}
