package fr.belvenix.invaders.requests.models;

/**
 * What buildings and researches share: level, effect, and the costs and time of level 0 and of
 * each further level.
 */
public abstract class Upgradable
{
    private Integer level;
    private String effect;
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

    public Integer getLevel()
    {
        return level;
    }

    public String getEffect()
    {
        return effect;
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

    public void setTimeToBuildLevel0(int timeToBuildLevel0)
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
