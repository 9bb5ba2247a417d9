package fr.belvenix.invaders.requests.models;

/**
 * One ship type sent in an attack, with how many of it.
 */
public class ShipAttack
{
    private int shipId;
    private int amount;

    public ShipAttack(int shipId, int amount)
    {
        this.shipId = shipId;
        this.amount = amount;
    }
}
