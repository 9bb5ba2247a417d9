/*
 * Username and points pair, the item type of ResponseGetListUsers.
 */
package fr.belvenix.invaders.requests.models;

public class UserScore
{
    private String username;
    private long points;

    public String getUsername()
    {
        return username;
    }

    public long getPoints()
    {
        return points;
    }
}
