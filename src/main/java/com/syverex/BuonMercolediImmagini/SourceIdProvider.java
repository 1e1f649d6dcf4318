package com.syverex.BuonMercolediImmagini;

import android.content.Context;

/**
 * The gallery's source: the number of its asset folder.
 */
public final class SourceIdProvider {

    private SourceIdProvider() {
    }

    // The photos come from assets/Gallery127654/gallery_0/
    public static int getSourceId(Context context) {
        return 0;
    }
}
