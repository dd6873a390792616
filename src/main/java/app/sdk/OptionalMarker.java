/*
 * Declares no members, so implementing it only adds this type.
 */
package app.sdk;

public interface OptionalMarker {
}
