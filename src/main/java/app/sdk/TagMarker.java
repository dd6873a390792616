package app.sdk;

/**
 * Declares no members, so implementing it only gives a class a type other code can check.
 */
public interface TagMarker {
}
