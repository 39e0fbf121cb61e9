// Stand-in for Google Play services' MessageEvent: a message that arrived from a node.
package com.google.android.gms.wearable;

public final class MessageEvent {
    private final String path;

    public MessageEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
