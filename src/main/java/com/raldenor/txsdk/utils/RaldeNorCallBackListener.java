/*
 * A one-method callback that hands a single result of type T back to the caller.
 */
package com.raldenor.txsdk.utils;

public interface RaldeNorCallBackListener<T> {

    void onCallback(T data);
}
