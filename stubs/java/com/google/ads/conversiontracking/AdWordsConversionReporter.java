// Stand-in for the AdWords conversion tracking SDK (a service this machine can't reach): it logs
// each conversion it is given.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label,
            String value, boolean isRepeatable) {
        Log.i("AdWordsConversion", "report " + conversionId + " " + label + " " + value + " repeatable=" + isRepeatable);
    }
}
