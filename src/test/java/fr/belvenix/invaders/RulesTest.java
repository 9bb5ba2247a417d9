/*
 * Checks ManagerDatabaseHelper against the Firebase database: the tests write upgrade and
 * current-attack records under a fresh player name, read them back through the helper with a
 * callback, then inspect the response lists the helper fills. One test also queries the database
 * directly to see what stayed stored. The last test sends a Gson-built Report through a Bundle and
 * a Parcel and checks its nested fleet fields.
 */
package fr.belvenix.invaders;

import android.os.Bundle;
import android.os.Parcel;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import fr.belvenix.invaders.requests.database.ManagerDatabaseHelper;
import fr.belvenix.invaders.requests.database.models.CurrentAttacks;
import fr.belvenix.invaders.requests.database.models.UpdateObject;
import fr.belvenix.invaders.requests.models.Report;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the screens: the database helper's reads, and a report's trip through a Bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void finishedUpgradesAreDroppedAndRunningOnesKept() throws Exception {
        // A fresh name keeps records written by other tests out of the per-player queries.
        String name = Screens.newName("rules");
        long now = System.currentTimeMillis();
        ManagerDatabaseHelper database = new ManagerDatabaseHelper();
        // The second constructor value is the one read back as getTotalDate: the first building
        // ended a second ago, the second ends in a minute, and the research ends at now, which has
        // passed by the time it is read.
        database.createUpdateBuildingData(new UpdateObject(now - 2000, now - 1000, name, 0));
        database.createUpdateBuildingData(new UpdateObject(now - 1000, now + 60000, name, 1));
        database.createUpdateResearchData(new UpdateObject(now - 3000, now, name, 1));
        // One flag per read callback; both reads are started before the single wait for both.
        final boolean[] read = new boolean[2];
        database.readUpdateBuildingData(name, () -> {
            read[0] = true;
            return null;
        });
        database.readUpdateResearchData(name, () -> {
            read[1] = true;
            return null;
        });
        Host.await(() -> read[0] && read[1]);
        // Only building 1, still running, is kept, and the research list is empty.
        assertEquals(1, database.responseUpdateBuildingList.size());
        assertEquals(1, (int) database.responseUpdateBuildingList.get(0).getBuildID());
        assertTrue(database.responseUpdateResearchList.isEmpty());

        // This query goes around the helper to see what the database still holds for the player
        // under buildingUpdate.
        final List<DataSnapshot> stored = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child("buildingUpdate").orderByChild("usernameCurrent").equalTo(name)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            stored.add(child);
                        }
                        // read[0] was left true by the first wait, so clearing it is what signals
                        // this callback.
                        read[0] = false;
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        Host.await(() -> !read[0]);
        // One child remains, the running upgrade, so the finished record is gone from the database
        // and not only from the helper's list.
        assertEquals(1, stored.size());
        assertEquals(now + 60000, (long) stored.get(0).getValue(UpdateObject.class).getTotalDate());
    }

    @Test
    public void currentAttacksComeOrderedByTheirEnd() throws Exception {
        String name = Screens.newName("order");
        ManagerDatabaseHelper database = new ManagerDatabaseHelper();
        // The second value orders the results: 3000, 1000 and 2000 for c, a and b; the 500 record
        // belongs to another player and must not appear.
        database.createAttacksCurrentData(new CurrentAttacks(1L, 3000L, name, "c"));
        database.createAttacksCurrentData(new CurrentAttacks(2L, 1000L, name, "a"));
        database.createAttacksCurrentData(new CurrentAttacks(3L, 2000L, name, "b"));
        database.createAttacksCurrentData(new CurrentAttacks(4L, 500L, Screens.newName("else"), "x"));
        // Deleting id 3 removes b, leaving a and c for this player.
        database.deleteAttacksCurrentData(3L);
        final boolean[] read = new boolean[1];
        database.readAttacksCurrentData(name, null, null, () -> {
            read[0] = true;
            return null;
        });
        Host.await(() -> read[0]);
        // Two records remain, in ascending order of that second value: 1000 before 3000.
        assertEquals(2, database.responseCurrentsAttacksList.size());
        assertEquals("a", database.responseCurrentsAttacksList.get(0).getUsernameEnnemie());
        assertEquals("c", database.responseCurrentsAttacksList.get(1).getUsernameEnnemie());
    }

    @Test
    public void aReportKeepsItsFleetsThroughAParcel() {
        // Gson fills the report from the JSON field names, including both fleets and both
        // after-battle summaries.
        Report report = new Gson().fromJson("{\"from\":\"a\",\"to\":\"b\",\"type\":\"attacker\",\"date\":1500000000000,\"gasWon\":5,"
                + "\"mineralsWon\":6,\"attackerFleet\":[{\"shipId\":1,\"amount\":4}],\"defenderFleet\":[{\"shipId\":2,\"amount\":3}],"
                + "\"attackerFleetAfterBattle\":{\"capacity\":300,\"fleet\":[{\"shipId\":1,\"amount\":3}],\"survivingShips\":3},"
                + "\"defenderFleetAfterBattle\":{\"capacity\":0,\"fleet\":[],\"survivingShips\":0}}", Report.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("reportItem", report);
        Parcel parcel = Parcel.obtain();
        // Writing the Bundle and reading it back forces the Report through its Parcelable write
        // and read code.
        bundle.writeToParcel(parcel, 0);
        // Writing left the position at the end, so it is rewound to 0 before reading.
        parcel.setDataPosition(0);
        // The class loader lets the Bundle find the Report class when it unpacks the item.
        Bundle read = parcel.readBundle(Report.class.getClassLoader());
        Report copy = read.getParcelable("reportItem");
        // The checks cover a top-level string, the long date, a won amount, both fleets and both
        // after-battle summaries, so each nested list and object must survive the trip.
        assertEquals("b", copy.getTo());
        assertEquals(1500000000000L, (long) copy.getDate());
        assertEquals(6L, (long) copy.getMineralsWon());
        assertEquals(4L, (long) copy.getReportAttackerFleet().get(0).getAmount());
        assertEquals(2, (int) copy.getDefenderFleet().get(0).getShipId());
        assertEquals(3, (int) copy.getAttackerFleetAfterBattle().getFleets().get(0).getAmount());
        assertEquals(0L, (long) copy.getDefenderFleetAfterBattle().getSurvivingShips());
    }
}
