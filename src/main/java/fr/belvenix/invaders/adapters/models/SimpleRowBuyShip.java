/*
 * Holds the display data for one ship offered for purchase; every value is fixed by the
 * constructor and exposed through getters, with no setters.
 */
package fr.belvenix.invaders.adapters.models;

public class SimpleRowBuyShip {
    private int shipID;
    private int logo;
    private String informations;
    /**
     * Costs, build time and the four stats are all held as strings, not numbers.
     */
    private String gasCost;
    private String mineralCost;
    private String timeToBuild;
    private String life;
    private String shield;
    private String speed;
    private String attacks;
    private String imageURL;

    /**
     * Eight consecutive String parameters share one type, so a wrong order still compiles. Here
     * speed comes before attacks, the reverse of SimpleRowListShip's constructor.
     */
    public SimpleRowBuyShip(int shipID, int logo , String informations, String gasCost, String mineralCost, String timeToBuild, String life, String shield, String speed, String attacks, String imageURL) {
        this.shipID = shipID;
        this.logo = logo;
        this.informations = informations;
        this.gasCost = gasCost;
        this.mineralCost = mineralCost;
        this.timeToBuild = timeToBuild;
        this.life = life;
        this.shield = shield;
        this.speed = speed;
        this.attacks = attacks;
        this.imageURL = imageURL;
    }
    public int getShipID() { return shipID; }
    public int getLogo() { return logo; }
    public String getInformations() { return informations; }
    public String getGasCost() {return gasCost; }
    public String getMineralCost() { return mineralCost; }
    public String getTimeToBuild() { return timeToBuild;}
    public String getLife() { return life; }
    public String getShield () {return shield; }
    public String getSpeed() { return speed; }
    public String getAttacks() { return attacks; }
    public String getImageURL() { return imageURL; }
}
