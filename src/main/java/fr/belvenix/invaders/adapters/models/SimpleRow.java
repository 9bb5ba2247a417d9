/*
 * Holds one row's username, logo, legend, text and position, all fixed by the constructor and read
 * through getters, with no setters.
 */
package fr.belvenix.invaders.adapters.models;

/**
 * Immutable row data.
 */
public class SimpleRow {
    private String username;
    private int logo;
    private String legend;
    private String text;
    private String position;

    public SimpleRow(String username, int logo , String legend, String text, String position) {
        this.username = username;
        this.logo = logo;
        this.legend = legend;
        this.text = text;
        this.position = position;
    }
    public String getUsername() {
        return username;
    }

    public String getLegend() {
        return legend;
    }
    public String getText() {
        return text;
    }

    /**
     * The position is kept as a String, not as a number.
     */
    public String getPosition() {
        return position;
    }

    public int getLogo() { return logo; }
}
