// Stand-in for Google Play services' Node: a device on the phone-watch link.
package com.google.android.gms.wearable;

public final class Node {
    private final String id;

    public Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Node{" + id + "}";
    }
}
