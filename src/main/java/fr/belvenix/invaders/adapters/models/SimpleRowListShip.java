/*
 * Holds one ship row for the selection list, including the available quantity and the quantity the
 * user picks. RowShipListAdapter reads the quantity as the SeekBar maximum and writes the chosen
 * value back through setQuantityChosen.
 */
package fr.belvenix.invaders.adapters.models;

public class SimpleRowListShip {
    private int shipID;
    private int logo;
    private String informations;
    private String life;
    private String shield;
    private String attacks;
    private String speed;
    /**
     * Unboxed by RowShipListAdapter as the SeekBar maximum, so it must not be null there.
     */
    private Integer quantity;

    /**
     * Not set by the constructor, so it starts null, which the adapter reads as "no choice yet".
     */
    private Integer quantityChosen;

    public String getImageURL() {
        return imageURL;
    }

    private String imageURL;
    /**
     * Here attacks comes before speed, the reverse of SimpleRowBuyShip's constructor, and both are
     * Strings, so swapping them compiles.
     */
    public SimpleRowListShip(int shipID, int logo , String informations, String life, String shield, String attacks, String speed, Integer quantity, String imageURL) {
        this.shipID = shipID;
        this.logo = logo;
        this.informations = informations;
        this.life = life;
        this.shield = shield;
        this.attacks = attacks;
        this.speed = speed;
        this.quantity = quantity;
        this.imageURL = imageURL;
    }
    public int getShipID() { return shipID; }
    public int getLogo() { return logo; }
    public String getInformations() { return informations; }
    public String getLife() { return life;}
    public String getAttacks() { return attacks; }
    public String getShield() {return shield;}
    public String getSpeed() {return speed;}
    public Integer getQuantity() { return quantity; }
    public Integer getQuantityChosen() { return quantityChosen; }
    public void setQuantityChosen(Integer quantityChosen) { this.quantityChosen = quantityChosen; }
}
