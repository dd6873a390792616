/*
 * Defines the single callback used to hand a message string to a listener.
 */
package app.sdk;

public interface MessageListener {
	void onMessage(String message);
}
