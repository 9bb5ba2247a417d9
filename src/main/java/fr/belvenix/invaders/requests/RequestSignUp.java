/*
 * Holds the email, username and password of an account creation as a request body, all fixed in
 * the constructor.
 */
package fr.belvenix.invaders.requests;

/**
 * Request body for an account creation.
 */
public class RequestSignUp
{
    private String email;
    private String username;
    private String password;

    public RequestSignUp(String email, String username, String password)
    {
        this.email = email;
        this.username = username;
        this.password = password;
    }
}
