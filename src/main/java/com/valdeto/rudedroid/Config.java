package com.valdeto.rudedroid;

/**
 * Shared constants for push registration, logging and the display-message broadcast.
 */
public interface Config {
    // used to share GCM regid with application server
    public static final String YOUR_SERVER_URL =
            "http://server.example/fartdroidgcm/register.php";

    // Google Project Number
    public static final String GOOGLE_SENDER_ID = "YOUR_GOOGLE_SENDER_ID";

    public static final String TAG = "GCM Android Example";

    /**
     * Receivers must filter on this exact action string to get these broadcasts.
     */
    public static final String DISPLAY_MESSAGE_ACTION = "com.valdeto.rudedroid.DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE = "message";
}
