/*
 * Building list reply holding the Building entries plus a size field that is stored on its own
 * rather than derived from the list.
 */
package fr.belvenix.invaders.requests.responses;

import fr.belvenix.invaders.requests.models.Building;

import java.util.List;

public class ResponseGetListBuildings
{
    private Integer size;
    private List<Building> buildings;

    public Integer getSize()
    {
        return size;
    }

    public List<Building> getBuildings()
    {
        return buildings;
    }
}
