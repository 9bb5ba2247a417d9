package fr.belvenix.invaders.managers;

import java.text.DecimalFormat;

public class ManagerNumber {

    public static String magnitudeFormatNumber(long number) {
        DecimalFormat df = new DecimalFormat();

        df.setDecimalSeparatorAlwaysShown(false);
        df.setMaximumFractionDigits(1);

        if (number <= 0 ) return String.valueOf(0);
        if (number < 1000) return String.valueOf(number);
        int exp = (int) (Math.log(number) / Math.log(1000));
        // A value that rounds to a thousand of its unit is shown in the next one: 999999 gives 1M.
        if (df.format(number / Math.pow(1000, exp)).equals(df.format(1000))) exp++;
        String units = "KMGTPEZY";
        // One decimal at most, none if it is zero; exp picks the unit letter. E.g. 1500 gives
        // 1.5K, 1234567 gives 1.2M.
        return df.format(number / Math.pow(1000, exp)) + units.charAt(exp - 1);
    }
}
