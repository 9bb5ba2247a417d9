/*
 * Holds one ongoing attack row: username, end text, image URL and a remaining time that
 * setRemainingTime can replace.
 */
package fr.belvenix.invaders.adapters.models;

public class SimpleRowCurrentAttacks {
    private String username;
    private String endAttack;
    /**
     * Boxed Long, so it can be null and unboxing it would throw.
     */
    private Long remainingTime;
    private String imageURL;
    public SimpleRowCurrentAttacks(String username , String endAttack, Long remainingTime, String imageURL) {
        this.username = username;
        this.endAttack = endAttack;
        this.remainingTime = remainingTime;
        this.imageURL = imageURL;
    }

    public String getUsername() { return username;}
    public String getEndAttack() { return endAttack; }
    public Long getRemainingTime() { return remainingTime; }
    public void setRemainingTime(Long remainingTime) { this.remainingTime = remainingTime; }
    public String getImageURL() { return imageURL; }
}
