/*
 * A unit of work that takes no arguments and returns nothing.
 */
package app.sdk;

public interface SimpleTask {
    void execute();
}
