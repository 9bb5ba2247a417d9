package fr.belvenix.invaders.requests.database;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import fr.belvenix.invaders.R;
import fr.belvenix.invaders.requests.database.models.CurrentAttacks;
import fr.belvenix.invaders.requests.database.models.UpdateObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Wraps the Firebase paths currentAttacks, buildingUpdate and researchUpdate. Each read clears and
 * refills one of the public lists, so callers should read that list from their callback.
 */
public class ManagerDatabaseHelper
{
    private DatabaseReference generalReference;

    public List<CurrentAttacks> responseCurrentsAttacksList;
    public List<UpdateObject> responseUpdateBuildingList;
    public List<UpdateObject> responseUpdateResearchList;

    public ManagerDatabaseHelper()
    {
        generalReference = FirebaseDatabase.getInstance().getReference();
        responseCurrentsAttacksList = new ArrayList<>();
        responseUpdateBuildingList = new ArrayList<>();
        responseUpdateResearchList = new ArrayList<>();
    }

    /**
     * BDD - Lorsqu'un utilisateur déclenche une attaque, on l'ajoute à la liste des attaques en cours.
     * @param currentAttacks l'objet à ajouter
     */
    public void createAttacksCurrentData(CurrentAttacks currentAttacks)
    {
        // push() creates a new unique child key, so every call adds an entry and nothing merges
        // duplicates.
        generalReference.child("currentAttacks").push().setValue(currentAttacks);
    }

    /**
     * BDD - Fonction permettant de récuperer les attaques de l'utilisateur connecté, triées par date de fin.
     * @param currentUsername le nom de l'utilisateur connecté
     * @param mRefresh le pull to refresh
     * @param infoText le textview d'informations
     * @param callback la fonction à éxécuter une fois la liste récupérée
     */
    public void readAttacksCurrentData(final String currentUsername, final SwipeRefreshLayout mRefresh, final TextView infoText, final Callable<Void> callback)
    {
        // The query matches usernameCurrent exactly and fires once. The result arrives
        // asynchronously, after this method has returned.
        generalReference.child("currentAttacks").orderByChild("usernameCurrent").equalTo(currentUsername).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // Cleared on every response so that repeated refreshes do not pile up old entries.
                responseCurrentsAttacksList.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren())
                {
                    // Firebase rebuilds the record through the public no-arg constructor of
                    // CurrentAttacks.
                    CurrentAttacks currentAttacks = postSnapshot.getValue(CurrentAttacks.class);
                    responseCurrentsAttacksList.add(currentAttacks);
                }
                // Sorted by ascending totalDate, so the attack ending first comes first. Every
                // stored attack needs a totalDate, because compareTo throws on null.
                Collections.sort(responseCurrentsAttacksList, new Comparator<CurrentAttacks>()
                {
                    @Override
                    public int compare(CurrentAttacks lhs, CurrentAttacks rhs)
                    {
                        return lhs.getTotalDate().compareTo(rhs.getTotalDate());
                    }
                });
                // Runs only after the list is filled and sorted. Any exception from the callback
                // is printed and swallowed.
                try
                {
                    callback.call();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                // On cancel the callback is never called. The failure text is shown and
                // pull-to-refresh is disabled instead.
                String fail = infoText.getContext().getString(R.string.request_fail);
                infoText.setText(fail);
                mRefresh.setEnabled(false);
            }
        });
    }

    /**
     * BDD - Permet de supprimer une attaque de la liste des attaques en cours, notamment après qu'elles soient terminées.
     * @param currentDate l'identifiant de l'attaque
     */
    public void deleteAttacksCurrentData(final Long currentDate)
    {
        // currentDate serves as the identifier, so every entry sharing that value is removed.
        generalReference.child("currentAttacks").orderByChild("currentDate").equalTo(currentDate).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren())
                {
                    postSnapshot.getRef().removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) { }
        });
    }

    // UPDATE OBJECTS

    /**
     * BDD - Lorsqu'un utilisateur commence une mise à jour de bâtiment, on l'ajoute à la liste de ceux qui sont encours de "construction".
     * @param updateObject l'objet à ajouter
     */
    public void createUpdateBuildingData(UpdateObject updateObject)
    {
        generalReference.child("buildingUpdate").push().setValue(updateObject);
    }

    /**
     * BDD - Récuperation des constructions en cours de la part de l'utilisateur connecté, les constructions expirées sont supprimées.
     * @param currentUsername l'utilisateur connecté
     * @param callback la fonction à éxécuter une fois la liste récupérée
     */
    public void readUpdateBuildingData(final String currentUsername, final Callable<Void> callback)
    {
        // Entries whose totalDate is not later than now are deleted and left out. The rest keep
        // their stored order and are not sorted.
        generalReference.child("buildingUpdate").orderByChild("usernameCurrent").equalTo(currentUsername).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                responseUpdateBuildingList.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren())
                {
                    UpdateObject updateObject = postSnapshot.getValue(UpdateObject.class);
                    // totalDate is compared with System.currentTimeMillis, so it must be epoch
                    // milliseconds. For example, totalDate = now + 5000 gives 5000 and is kept,
                    // while totalDate = now gives 0 and is deleted.
                    Long currentTime = System.currentTimeMillis();
                    Long currentDate = updateObject.getCurrentDate();
                    Long deltaTime = updateObject.getTotalDate() - currentTime;

                    // L'update est expirée, on la supprime mais on ne l'ajoute pas à la liste
                    if (deltaTime <= 0)
                        deleteUpdateBuildingData(currentDate);
                    else
                        responseUpdateBuildingList.add(updateObject);
                }
                // The deletions above are asynchronous, so they may not have finished when the
                // callback runs.
                try
                {
                    callback.call();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
    }

    /**
     * BDD - Permet de supprimer une mise à jour de la liste des constructions en cours, notamment après qu'elles soient terminées.
     * @param currentDate l'identifiant de l'update
     */
    public void deleteUpdateBuildingData(final Long currentDate)
    {
        // Removes every building entry whose currentDate equals the given value.
        generalReference.child("buildingUpdate").orderByChild("currentDate").equalTo(currentDate).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren())
                {
                    postSnapshot.getRef().removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) { }
        });
    }

    // RESEARCH UPDATES

    /**
     * BDD - Lorsqu'un utilisateur commence une recherche, on l'ajoute à la liste de ceux qui sont encours de "recherche".
     * @param updateObject l'objet à ajouter
     */
    public void createUpdateResearchData(UpdateObject updateObject)
    {
        generalReference.child("researchUpdate").push().setValue(updateObject);
    }

    /**
     * BDD - Récuperation des recherches en cours de la part de l'utilisateur connecté, les recherches expirées sont supprimées.
     * @param currentUsername l'utilisateur connecté
     * @param callback la fonction à éxécuter une fois la liste récupérée
     */
    public void readUpdateResearchData(final String currentUsername, final Callable<Void> callback)
    {
        // Same as the building read, using researchUpdate and responseUpdateResearchList.
        generalReference.child("researchUpdate").orderByChild("usernameCurrent").equalTo(currentUsername).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                responseUpdateResearchList.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren())
                {
                    UpdateObject updateObject = postSnapshot.getValue(UpdateObject.class);
                    Long currentTime = System.currentTimeMillis();
                    Long currentDate = updateObject.getCurrentDate();
                    Long deltaTime = updateObject.getTotalDate() - currentTime;

                    // A remaining time of zero or less deletes the entry and leaves it out of the
                    // list.
                    if (deltaTime <= 0)
                        deleteUpdateResearchData(currentDate);
                    else
                        responseUpdateResearchList.add(updateObject);
                }
                try
                {
                    callback.call();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    /**
     * BDD - Permet de supprimer une mise à jour de la liste des recherches en cours, notamment après qu'elles soient terminées.
     * @param currentDate l'identifiant de l'update
     */
    public void deleteUpdateResearchData(final Long currentDate)
    {
        // Removes every research entry whose currentDate equals the given value.
        generalReference.child("researchUpdate").orderByChild("currentDate").equalTo(currentDate).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren())
                {
                    postSnapshot.getRef().removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {}
        });
    }
}
