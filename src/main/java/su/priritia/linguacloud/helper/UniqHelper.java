/*
 * Stores a random number once, and only while the saved value is 0.
 */
package su.priritia.linguacloud.helper;

import android.content.Context;

import java.util.Random;

public class UniqHelper {

    public static void checkUniq(Context c){
        if (Preferences.getUniqNumber(c) == 0){
            setUniq(c);
        }
    }

    private static void setUniq(Context c){
        Random rand = new Random();
        // nextInt(1999) gives 0..1998, so n runs from 1,000,000 to 1,999,000,000 in steps of a
        // million; it is never 0 and stays within int range.
        int n = (rand.nextInt(1999) + 1) * 1000000;
        Preferences.saveUniqNumber(c, n);
    }

}
