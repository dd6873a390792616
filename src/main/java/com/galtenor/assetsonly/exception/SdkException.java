package com.galtenor.assetsonly.exception;

/**
 * A setup error of the host app (e.g. a component missing from its manifest).
 */
public class SdkException extends RuntimeException {
    public SdkException(String message) {
        super(message);
    }
}
