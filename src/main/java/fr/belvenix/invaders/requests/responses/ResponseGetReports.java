/*
 * Report list reply holding the Report entries plus a separately stored size count.
 */
package fr.belvenix.invaders.requests.responses;

import fr.belvenix.invaders.requests.models.Report;

import java.util.List;

public class ResponseGetReports
{
    private Integer size;
    private List<Report> reports;

    public Integer getSize()
    {
        return size;
    }

    public List<Report> getReports()
    {
        return reports;
    }
}
