// Stand-in for Google Play services' Status: the status code of a finished call.
package com.google.android.gms.common.api;

public final class Status implements Result {
    public static final Status SUCCESS = new Status(0);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + (statusCode == 0 ? "SUCCESS" : statusCode) + "}";
    }
}
