package br.org.galnonix.ici.icilibrary.controller.client;

/**
 * Cached API token and its expiry time, in epoch milliseconds.
 */
public class ApiKey {

    public String key;
    public long time;

    /**
     * Both values are stored as given, without checks.
     */
    public ApiKey(String key, long time) {
        this.key = key;
        this.time = time;
    }
}
