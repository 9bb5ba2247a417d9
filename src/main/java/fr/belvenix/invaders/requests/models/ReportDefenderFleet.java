package fr.belvenix.invaders.requests.models;

import java.io.Serializable;

/**
 * Représente le défenseur
 */
public class ReportDefenderFleet implements Serializable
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
