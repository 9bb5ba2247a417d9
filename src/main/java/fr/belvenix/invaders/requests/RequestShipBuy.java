package fr.belvenix.invaders.requests;

/**
 * Request body for a ship purchase: how many ships to build.
 */
public class RequestShipBuy
{
    private int amount;

    public void setAmount(int amount)
    {
        this.amount = amount;
    }
}
