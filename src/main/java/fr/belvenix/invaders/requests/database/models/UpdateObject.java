/*
 * Record of one running building or research update, stored under buildingUpdate or
 * researchUpdate; readers keep it while totalDate is after now and otherwise delete it by
 * currentDate, so a totalDate of 5000 read at 6000 gives a delta of -1000 and is removed.
 */
package fr.belvenix.invaders.requests.database.models;

public class UpdateObject
{
    private Long currentDate;
    private Long totalDate;
    private String usernameCurrent;
    private Integer buildID;

    /**
     * Firebase getValue needs this no-arg form to instantiate the record.
     */
    public UpdateObject() { }

    public UpdateObject(Long currentDate, Long totalDate, String usernameCurrent, Integer buildID)
    {
        this.currentDate = currentDate;
        this.totalDate = totalDate;
        this.usernameCurrent = usernameCurrent;
        this.buildID = buildID;
    }

    public Long getCurrentDate() {
        return currentDate;
    }
    public Long getTotalDate() {
        return totalDate;
    }
    public String getUsernameCurrent() {
        return usernameCurrent;
    }
    public Integer getBuildID() {
        return buildID;
    }
}
