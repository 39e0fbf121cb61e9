// Stand-in for Google Cloud Messaging's client: its type only, as the soundboard declares a field
// of it and never calls it.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
}
