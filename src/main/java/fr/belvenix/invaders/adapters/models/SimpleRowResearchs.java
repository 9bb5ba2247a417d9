/*
 * Carries the display data for one research row, with the same field layout as SimpleRowBuildings
 * but keyed by researchID. Every value is fixed at construction except the build time, which
 * setTimetoBuild can replace.
 */
package fr.belvenix.invaders.adapters.models;

public class SimpleRowResearchs {
    private int researchID;
    private int logo;
    private Boolean updated;
    private Boolean isUpdatingObject;
    private String informations;
    private String level;
    private String effects;
    /**
     * Both costs are stored as strings, not numbers.
     */
    private String gasCost;
    private String mineralsCost;
    /**
     * The only field with a setter, so it is the one value that can change after construction.
     */
    private Long timetoBuild;
    private String imageURL;

    /**
     * The two flags come after timetoBuild and just before imageURL, unlike the field order.
     * Adjacent String parameters share a type, so swapping two of them still compiles.
     */
    public SimpleRowResearchs(int researchID, int logo , String informations, String level, String effects, String gasCost, String mineralsCost, Long timetoBuild, Boolean updated, Boolean isUpdatingObject, String imageURL) {
        this.researchID = researchID;
        this.logo = logo;
        this.informations = informations;
        this.level = level;
        this.effects = effects;
        this.gasCost = gasCost;
        this.mineralsCost = mineralsCost;
        this.timetoBuild = timetoBuild;
        this.updated = updated;
        this.isUpdatingObject = isUpdatingObject;
        this.imageURL = imageURL;
    }
    /**
     * Boxes the int field, so the result is never null despite the Integer return type.
     */
    public Integer getLogo() { return logo; }
    public int getResearchID() { return researchID; }

    public String getInformations() {
        return informations;
    }

    public String getLevel() {
        return level;
    }

    public String getEffects() {
        return effects;
    }
    public String getGasCost() {
        return gasCost;
    }
    public String getMineralsCost() {
        return mineralsCost;
    }
    public Long getTimetoBuild() {
        return timetoBuild;
    }
    public void setTimetoBuild(Long timetoBuild) { this.timetoBuild = timetoBuild; }
    /**
     * Both flags are boxed Booleans and may be null, so unboxing them in a condition would throw.
     */
    public Boolean getUpdated() { return updated; }
    public Boolean getIsUpdatingObject() { return isUpdatingObject;}
    public String getImageURL() { return imageURL; }
}
