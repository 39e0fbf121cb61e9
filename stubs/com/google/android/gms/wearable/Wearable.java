// Stand-in for Google Play services' Wearable entry point: the phone-watch link, a device that is
// not rebuilt. Its node and message APIs keep their state in memory (see NodeApi, MessageApi).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    public static final Api API = new Api("Wearable.API");
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();

    private Wearable() {
    }
}
