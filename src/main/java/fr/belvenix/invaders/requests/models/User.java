/*
 * Player state with points, mineral and gas stocks, and the modifier for each resource.
 */
package fr.belvenix.invaders.requests.models;

public class User
{
    private String username;
    private long points;
    private double mineralsModifier;
    private double minerals;
    private double gas;
    private double gasModifier;

    public String getUsername()
    {
        return username;
    }

    public long getPoints()
    {
        return points;
    }

    public double getMineralsModifier()
    {
        return mineralsModifier;
    }

    /**
     * Truncates the stored double toward zero, so 12.9 minerals reads as 12.
     */
    public Integer getMinerals()
    {
        return (int) minerals;
    }

    /**
     * Uses the same truncation as getMinerals, so fractional gas is dropped.
     */
    public Integer getGas()
    {
        return (int) gas;
    }

    public double getGasModifier()
    {
        return gasModifier;
    }
}
