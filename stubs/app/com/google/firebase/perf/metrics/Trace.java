// Local stand-in for Firebase Performance (not served by any registry): a named trace that only
// keeps its start and stop times and reports nothing.
package com.google.firebase.perf.metrics;

public class Trace {

    private final String name;
    private long startTime;
    private long stopTime;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        // Nothing is reported here, unlike the real Trace.
        stopTime = System.currentTimeMillis();
    }
}
