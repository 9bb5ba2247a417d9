/*
 * Item creation reply that carries just one code string.
 */
package fr.belvenix.invaders.requests.responses;

public class ResponseCreatedItems
{
    private String code;

    public String getCode()
    {
        return code;
    }
}
