/*
 * A mutable holder pairing an int code with a message string.
 */
package com.galtenor.assetsonly.base;

class IntStringPair {
    public int code;
    public String message;
}
