/*
 * Request body holding the ShipAttack list for an attack; the constructor stores the given list
 * reference as is.
 */
package fr.belvenix.invaders.requests;

import fr.belvenix.invaders.requests.models.ShipAttack;

import java.util.List;

public class RequestAttackUser
{
    private List<ShipAttack> ships;

    public RequestAttackUser(List<ShipAttack> ships)
    {
        this.ships = ships;
    }

    public List<ShipAttack> getShips()
    {
        return ships;
    }
}
