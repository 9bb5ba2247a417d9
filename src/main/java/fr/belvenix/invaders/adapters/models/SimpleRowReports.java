/*
 * Holds one attack report row: a numeric date, a boxed status flag, text fields and an image URL.
 * Only imageURL can change after construction.
 */
package fr.belvenix.invaders.adapters.models;

public class SimpleRowReports {
    private Long itemDate;
    private Boolean status;
    private String fromTo;
    private String typeAttack;
    private String date;
    /**
     * Public, unlike the other fields, so callers can reassign it directly.
     */
    public String imageURL;

    public SimpleRowReports(Long itemDate, Boolean status, String fromTo, String typeAttack, String date, String imageURL) {
        this.itemDate = itemDate;
        this.status = status;
        this.fromTo = fromTo;
        this.typeAttack = typeAttack;
        this.date = date;
        this.imageURL = imageURL;
    }


    public Long getItemDate() {
        return itemDate;
    }
    /**
     * Getter names differ from the fields: status, fromTo and date are read through
     * getStatusAttack, getFromToAttack and getDateAttack.
     */
    public Boolean getStatusAttack() {
        return status;
    }
    public String getFromToAttack() {
        return fromTo;
    }
    public String getTypeAttack() {
        return typeAttack;
    }

    public String getDateAttack() { return date; }
    public String getImageURL() { return imageURL; }
}
