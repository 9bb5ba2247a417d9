/*
 * Research list reply holding the Searches entries plus a separate size field that is not computed
 * from the list.
 */
package fr.belvenix.invaders.requests.responses;

import fr.belvenix.invaders.requests.models.Searches;

import java.util.List;

public class ResponseGetListSearches
{
    private Integer size;
    private List<Searches> searches;

    public Integer getSize()
    {
        return size;
    }

    public List<Searches> getSearches()
    {
        return searches;
    }
}
