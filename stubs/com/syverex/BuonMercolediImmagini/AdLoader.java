// Stand-in: the ad service is not rebuilt. This loads and shows no ad; the ad space stays empty.
package com.syverex.BuonMercolediImmagini;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

    private AdLoader() {
    }

    public static void load(Activity activity, LinearLayout adLayout) {
    }
}
