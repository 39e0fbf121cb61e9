// Stand-in for Android Market Manager's AMMLinks: the store link of the full version. The full
// version's package is this app's package with ".full" added, the rule isFullVersion reads; only
// the Google Play store is served.
package com.cyrebex.androidmarketmanager;

import android.content.Context;

public final class AMMLinks {
    private AMMLinks() {
    }

    public static String getFullVersionMarketUrl(Context context, String marketId, String amazonId,
            String blackBerryId, String nookEan, String developerName, String appName) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName() + ".full";
    }
}
