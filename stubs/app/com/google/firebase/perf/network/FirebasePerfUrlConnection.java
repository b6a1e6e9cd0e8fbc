// Local stand-in for Firebase Performance (not served by any registry): hands the connection on
// unchanged and records nothing.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    /** Returns the given URLConnection itself; callers cast it back to their type. */
    public static Object instrument(Object connection) {
        // The connection is returned unwrapped, unlike Firebase's instrument.
        return connection;
    }
}
