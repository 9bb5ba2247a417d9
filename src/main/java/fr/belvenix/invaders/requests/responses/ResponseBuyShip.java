/*
 * Ship purchase reply exposing only an internal code string.
 */
package fr.belvenix.invaders.requests.responses;

public class ResponseBuyShip
{
    private String internalCode;

    public String getInternalCode()
    {
        return internalCode;
    }
}
