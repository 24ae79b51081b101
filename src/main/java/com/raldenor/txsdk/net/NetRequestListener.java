/*
 * One callback for a network request's result, carrying a code and a text.
 */
package com.raldenor.txsdk.net;

public interface NetRequestListener {

    /**
     * @param code  0 on success, -1 on failure
     * @param reson the response body on success, the error text on failure
     */
    void OnCallBack(int code, String reson);
}
