/*
 * One callback that carries an integer messageNumber when a message arrives.
 */
package com.quatetia.sdk.interf;

public interface VipCustomerServiceMessageCallback {
    public void onNewMessageComing(int messageNumber);
}
