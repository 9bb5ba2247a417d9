/*
 * Serializable attacker entry pairing a ship id with how many of those ships there are.
 */
package fr.belvenix.invaders.requests.models;

/**
 * Représente l'attaquant
 */
public class ReportAttackerFleet implements java.io.Serializable
{
    private Long amount;
    private Integer shipId;

    public Long getAmount()
    {
        return amount;
    }

    public Integer getShipId()
    {
        return shipId;
    }
}
