/*
 * Carries one battle report between screens through a Parcel. The Parcel constructor must read the
 * fields in exactly the order writeToParcel writes them: the three strings, then the three
 * nullable Longs through writeValue, then the two fleet lists and the two after-battle fleets.
 * CREATOR rebuilds a report from a Parcel through that constructor, and the getters expose the
 * fields read-only except the date, which setDate may replace.
 */
package fr.belvenix.invaders.requests.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Rapport d'une attaque, du point de vue de l'attaquant ou de l'attaqué (type). It travels to
 * FragmentHomeReport in a Bundle, so it is Parcelable; the fleets go as Serializable values.
 */
public class Report implements Parcelable
{
    private String from;
    private String to;
    private String type;
    private Long date;
    private Long gasWon;
    private Long mineralsWon;
    private List<ReportAttackerFleet> attackerFleet;
    private List<ReportDefenderFleet> defenderFleet;
    private ReportFleetAfterBattle attackerFleetAfterBattle;
    private ReportFleetAfterBattle defenderFleetAfterBattle;

    /**
     * Each read mirrors one write in writeToParcel, field for field. Swapping two lines would put
     * a value in the wrong field or fail a cast. readValue gives back null for a null Long, and a
     * list or fleet written as null comes back as null. The unchecked casts hold because
     * writeToParcel always writes the lists as ArrayList.
     */
    @SuppressWarnings("unchecked")
    protected Report(Parcel in)
    {
        from = in.readString();
        to = in.readString();
        type = in.readString();
        date = (Long) in.readValue(Long.class.getClassLoader());
        gasWon = (Long) in.readValue(Long.class.getClassLoader());
        mineralsWon = (Long) in.readValue(Long.class.getClassLoader());
        attackerFleet = (ArrayList<ReportAttackerFleet>) in.readSerializable();
        defenderFleet = (ArrayList<ReportDefenderFleet>) in.readSerializable();
        attackerFleetAfterBattle = (ReportFleetAfterBattle) in.readSerializable();
        defenderFleetAfterBattle = (ReportFleetAfterBattle) in.readSerializable();
    }

    /**
     * The order of these writes is the contract the Parcel constructor depends on; a field added
     * here must be read at the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(type);
        dest.writeValue(date);
        dest.writeValue(gasWon);
        dest.writeValue(mineralsWon);
        // writeSerializable takes a Serializable, which the List type is not declared to be, so
        // each list is copied into an ArrayList. That copy also lets the reading side cast back to
        // ArrayList. A null list stays null.
        dest.writeSerializable(attackerFleet == null ? null : new ArrayList<>(attackerFleet));
        dest.writeSerializable(defenderFleet == null ? null : new ArrayList<>(defenderFleet));
        dest.writeSerializable(attackerFleetAfterBattle);
        dest.writeSerializable(defenderFleetAfterBattle);
    }

    /**
     * Nothing here holds file descriptors, so no content flags are reported.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Parcelable requires this field. createFromParcel hands the Parcel to the protected
     * constructor, and newArray only allocates an empty array of the requested size.
     */
    public static final Creator<Report> CREATOR = new Creator<Report>()
    {
        @Override
        public Report createFromParcel(Parcel in)
        {
            return new Report(in);
        }

        @Override
        public Report[] newArray(int size)
        {
            return new Report[size];
        }
    };

    public String getFrom()
    {
        return from;
    }

    public String getTo()
    {
        return to;
    }

    public String getType()
    {
        return type;
    }

    /**
     * Seconds or milliseconds as the server sends it; FragmentHomeReports turns milliseconds into
     * seconds through setDate.
     */
    public Long getDate()
    {
        return date;
    }

    public void setDate(Long date)
    {
        this.date = date;
    }

    public Long getGasWon()
    {
        return gasWon;
    }

    public Long getMineralsWon()
    {
        return mineralsWon;
    }

    public List<ReportAttackerFleet> getReportAttackerFleet()
    {
        return attackerFleet;
    }

    public List<ReportDefenderFleet> getDefenderFleet()
    {
        return defenderFleet;
    }

    public ReportFleetAfterBattle getAttackerFleetAfterBattle()
    {
        return attackerFleetAfterBattle;
    }

    public ReportFleetAfterBattle getDefenderFleetAfterBattle()
    {
        return defenderFleetAfterBattle;
    }
}
