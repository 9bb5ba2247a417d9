/*
 * Record of one running attack as stored under currentAttacks by ManagerDatabaseHelper, which
 * looks it up by usernameCurrent, sorts the results by totalDate and deletes it by matching
 * currentDate.
 */
package fr.belvenix.invaders.requests.database.models;

public class CurrentAttacks
{
    private Long currentDate;
    private Long totalDate;
    private String usernameCurrent;
    private String usernameEnnemie;

    /**
     * The empty constructor lets Firebase getValue build instances from snapshots.
     */
    public CurrentAttacks() { }

    public CurrentAttacks(Long currentDate, Long totalDate, String usernameCurrent, String usernameEnnemie)
    {
        this.currentDate = currentDate;
        this.totalDate = totalDate;
        this.usernameCurrent = usernameCurrent;
        this.usernameEnnemie = usernameEnnemie;
    }

    public Long getCurrentDate()
    {
        return currentDate;
    }
    public Long getTotalDate()
    {
        return totalDate;
    }
    public String getUsernameCurrent() {
        return usernameCurrent;
    }
    public String getUsernameEnnemie() {
        return usernameEnnemie;
    }
}
