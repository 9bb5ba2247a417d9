/*
 * Serializable state of a fleet after combat: its remaining capacity, its surviving ship count and
 * the Ship list, which getFleets exposes.
 */
package fr.belvenix.invaders.requests.models;

import java.util.List;

/**
 * Flotte restant après la fin du combat
 */
public class ReportFleetAfterBattle implements java.io.Serializable
{
    private Long capacity;
    private List<Ship> fleet;
    private Long survivingShips;

    public Long getCapacity()
    {
        return capacity;
    }

    public List<Ship> getFleets()
    {
        return fleet;
    }

    public Long getSurvivingShips()
    {
        return survivingShips;
    }
}
