// Stand-in for the channel SDK (sign-in, payment, exit): not the real SDK; written from the calls
// in QuickProxy. The callback of Sdk.showPrivace: agree → onSuccess, refuse → onFailed.
package com.jwuc;

public interface BaseCallBack {

    void onSuccess(Object... objects);

    void onFailed(Object... objects);
}
