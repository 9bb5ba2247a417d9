/*
 * Ranking reply holding UserScore entries.
 */
package fr.belvenix.invaders.requests.responses;

import fr.belvenix.invaders.requests.models.UserScore;

import java.util.ArrayList;
import java.util.List;

public class ResponseGetListUsers
{
    private List<UserScore> users;

    /**
     * The list starts empty, so getUsers on a freshly built instance returns an empty list rather
     * than null.
     */
    public ResponseGetListUsers()
    {
        users = new ArrayList<>();
    }

    public List<UserScore> getUsers()
    {
        return users;
    }
}
