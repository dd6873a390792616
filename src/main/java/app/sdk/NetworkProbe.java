/*
 * Contract for a network probe that can report availability, refresh, start and stop.
 */
package app.sdk;

/**
 * 网络探测Probe
 */
public interface NetworkProbe {

    boolean isAvailable();

    void refresh();

    void start();

    void stop();
}
