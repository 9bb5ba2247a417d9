package fr.belvenix.invaders.requests.models;

/**
 * Représente le défenseur, with the same fields as the attacker's fleet.
 */
public class ReportDefenderFleet extends ReportAttackerFleet
{
}
