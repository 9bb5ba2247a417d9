/*
 * Holds the username and password of a login as a request body, both fixed at construction.
 */
package fr.belvenix.invaders.requests;

/**
 * Request body for a login.
 */
public class RequestLogIn
{
    private String username;
    private String password;

    public RequestLogIn(String username, String password)
    {
        this.username = username;
        this.password = password;
    }
}
