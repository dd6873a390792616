/*
 * One callback that receives a single boolean flag named isBlock.
 */
package com.quatetia.sdk.interf;

public interface OdmServiceCallback {
    public void odmHandleBlock(boolean isBlock);
}
