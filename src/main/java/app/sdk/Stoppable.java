/*
 * Single-method contract for objects that can be told to stop.
 */
package app.sdk;

public interface Stoppable {
    void stop();
}
