/*
 * Stand-in for the U8 framework's UToken: the login result handed to the game.
 */
package com.u8.sdk.verify;

public class UToken {
    private final String message;

    public UToken(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
