package fr.belvenix.invaders.requests.models;

/**
 * A building of the player: level, effect, and the costs and build time of level 0 and of each
 * further level.
 */
public class Building
{
    private Integer buildingId;
    private Integer level;
    private String effect;
    private String imageUrl;
    private int gasCostLevel0;
    private int mineralCostLevel0;
    private int gasCostByLevel;
    private int mineralCostByLevel;
    /**
     * Seconds from the server; the list overwrites them with the remaining milliseconds of a
     * running upgrade.
     */
    private int timeToBuildLevel0;
    private int timeToBuildByLevel;
    /**
     * True while an upgrade runs; the server leaves it out, the list sets it.
     */
    private boolean building;

    public Integer getBuildingId()
    {
        return buildingId;
    }

    public Integer getLevel()
    {
        return level;
    }

    public String getEffect()
    {
        return effect;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public int getGasCostLevel0()
    {
        return gasCostLevel0;
    }

    public int getMineralCostLevel0()
    {
        return mineralCostLevel0;
    }

    public int getGasCostByLevel()
    {
        return gasCostByLevel;
    }

    public int getMineralCostByLevel()
    {
        return mineralCostByLevel;
    }

    public int getTimeToBuildLevel0()
    {
        return timeToBuildLevel0;
    }

    public void setTimeToBuildByLevel0(int timeToBuildLevel0)
    {
        this.timeToBuildLevel0 = timeToBuildLevel0;
    }

    public int getTimeToBuildByLevel()
    {
        return timeToBuildByLevel;
    }

    public void setTimeToBuildByLevel(int timeToBuildByLevel)
    {
        this.timeToBuildByLevel = timeToBuildByLevel;
    }

    public Boolean getBuilding()
    {
        return building;
    }

    public void setBuilding(Boolean building)
    {
        this.building = building;
    }
}
