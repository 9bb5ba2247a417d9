/*
 * Attack reply holding a result code and the attack time value.
 */
package fr.belvenix.invaders.requests.responses;

public class ResponseAttackUser
{
    private String code;
    private Long attackTime;

    public String getCode()
    {
        return code;
    }

    public Long getAttackTime()
    {
        return attackTime;
    }
}
