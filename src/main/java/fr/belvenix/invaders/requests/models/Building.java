/*
 * Adds a building's id and image URL to the level, cost and build-time data it inherits.
 */
package fr.belvenix.invaders.requests.models;

/**
 * A building of the player.
 */
public class Building extends Upgradable
{
    private Integer buildingId;
    private String imageUrl;

    public Integer getBuildingId()
    {
        return buildingId;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }
}
