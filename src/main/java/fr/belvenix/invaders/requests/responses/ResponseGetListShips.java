/*
 * Ship list reply pairing the Ship entries and their size with the user's current mineral and gas
 * amounts.
 */
package fr.belvenix.invaders.requests.responses;

import fr.belvenix.invaders.requests.models.Ship;

import java.util.List;

public class ResponseGetListShips
{
    private Integer size;
    private List<Ship> ships;
    private double currentUserMinerals;
    private double currentUserGas;

    public Integer getSize()
    {
        return size;
    }

    public List<Ship> getShips()
    {
        return ships;
    }

    /**
     * The amount stays a double here, unlike User.getMinerals, which truncates it to an int.
     */
    public double getCurrentUserMinerals()
    {
        return currentUserMinerals;
    }

    public double getCurrentUserGas()
    {
        return currentUserGas;
    }
}
