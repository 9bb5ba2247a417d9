/*
 * Checks the static helpers that screens use for text: magnitude formatting of numbers, duration
 * and date formatting with the application context's strings, and pulling the internalCode field
 * out of a server error body.
 */
package fr.belvenix.invaders;

import android.content.Context;

import fr.belvenix.invaders.managers.ManagerDateTime;
import fr.belvenix.invaders.managers.ManagerNumber;
import fr.belvenix.invaders.managers.ManagerServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static fr.belvenix.invaders.managers.ManagerDateTime.dateFormat.LONG_DATE;
import static fr.belvenix.invaders.managers.ManagerDateTime.dateFormat.SHORT_DATE;
import static org.junit.Assert.assertEquals;

/**
 * The rules the screens rest on: number magnitudes, durations and dates, server error codes.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void magnitudesKeepOneDecimalAndTheirUnit() {
        // Negative input and zero both give 0; below 1000 the number is printed whole.
        assertEquals("0", ManagerNumber.magnitudeFormatNumber(-5));
        assertEquals("0", ManagerNumber.magnitudeFormatNumber(0));
        assertEquals("999", ManagerNumber.magnitudeFormatNumber(999));
        assertEquals("1K", ManagerNumber.magnitudeFormatNumber(1000));
        // One decimal is kept and a zero decimal dropped: 1500 gives 1.5K, 1000 gives 1K, 1234567
        // gives 1.2M, and 3000000000 needs a long and gives 3G.
        assertEquals("1.5K", ManagerNumber.magnitudeFormatNumber(1500));
        assertEquals("1.2M", ManagerNumber.magnitudeFormatNumber(1234567));
        assertEquals("3G", ManagerNumber.magnitudeFormatNumber(3000000000L));
    }

    @Test
    public void durationsStartAtTheLargestUnitAndListEverySmallerOne() {
        // 90061000 ms is 86400000 + 3600000 + 60000 + 1000, one of each unit from days down; the
        // long and short formats differ only in their unit words.
        assertEquals("1 days 1 hours 1 minutes 1 seconds", ManagerDateTime.getFormattedString(90061000L, context, LONG_DATE));
        assertEquals("1d 1h 1min 1s", ManagerDateTime.getFormattedString(90061000L, context, SHORT_DATE));
        // 31104000000 ms is 360 days and shows as one year, while 2592000000 ms is 30 days and
        // makes one month, so a year here counts 12 months of 30 days.
        assertEquals("1 years 0 months 0 days 0 hours 0 minutes 0 seconds", ManagerDateTime.getFormattedString(31104000000L, context, LONG_DATE));
        assertEquals("1mo 0d 0h 0min 0s", ManagerDateTime.getFormattedString(2592000000L, context, SHORT_DATE));
        // 7500000 ms is 7200000 + 300000, two hours and five minutes: the short form ends after
        // minutes with a trailing space, while the long form still lists 0 seconds; 180000 ms
        // gives 3min the same way, and 999 ms falls to 0s.
        assertEquals("2h 5min ", ManagerDateTime.getFormattedString(7500000L, context, SHORT_DATE));
        assertEquals("2 hours 5 minutes 0 seconds", ManagerDateTime.getFormattedString(7500000L, context, LONG_DATE));
        assertEquals("3min ", ManagerDateTime.getFormattedString(180000L, context, SHORT_DATE));
        assertEquals("0s", ManagerDateTime.getFormattedString(999L, context, SHORT_DATE));
    }

    @Test
    public void datesTakeSecondsOrMilliseconds() {
        // 1500000000 is read as seconds and 1500000000000 as milliseconds, so both give the same
        // text in the d MMMM yyyy hh:mm aa pattern.
        assertEquals(ManagerDateTime.getDateFormatted(1500000000000L), ManagerDateTime.getDateFormatted(1500000000L));
        assertEquals(android.text.format.DateFormat.format("d MMMM yyyy hh:mm aa", 1500000000000L).toString(),
                ManagerDateTime.getDateFormatted(1500000000L));
    }

    @Test
    public void errorCodesComeFromTheInternalCodeField() {
        // Only the internalCode field counts: a body without it, or one that is not JSON, gives an
        // empty string.
        assertEquals("not_enough_resources", ManagerServiceHelper.getInternalCodeError("{\"internalCode\":\"not_enough_resources\"}"));
        assertEquals("", ManagerServiceHelper.getInternalCodeError("{\"code\":\"ok\"}"));
        assertEquals("", ManagerServiceHelper.getInternalCodeError("Unauthorized"));
    }
}
