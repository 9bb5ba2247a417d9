/*
 * Sign-up reply carrying an auth token and its expires value.
 */
package fr.belvenix.invaders.requests.responses;

public class ResponseSignUp
{
    private String token;
    private Long expires;

    public Long getExpires()
    {
        return expires;
    }

    public String getToken()
    {
        return token;
    }
}
