package fr.belvenix.invaders.requests.models;

import java.io.Serializable;

/**
 * A ship type: its stats, its costs and build time (seconds) in the shop, and the amount owned in
 * a fleet or a report.
 */
public class Ship implements Serializable
{
    private Integer shipId;
    private Integer amount;
    private int life;
    private int shield;
    private int minAttack;
    private int maxAttack;
    private int speed;
    private int gasCost;
    private int mineralCost;
    private int timeToBuild;
    private Integer spatioportLevelNeeded;

    public Integer getShipId() { return shipId; }
    public Integer getAmount() { return amount; }
    public int getLife() { return life; }
    public int getShield() { return shield; }
    public int getMinAttack() { return minAttack; }
    public int getMaxAttack() { return maxAttack; }
    public int getSpeed() { return speed; }
    public int getGasCost() { return gasCost; }
    public int getMineralCost() { return mineralCost; }
    public int getTimeToBuild() { return timeToBuild; }
    public Integer getSpatioportLevelNeeded() { return spatioportLevelNeeded; }
}
