// Stand-in for the result callback of the ad SDK's background requests.
package com.socdm.d.adgeneration.utils;

public interface AsyncTaskListener {
    void onSuccess(Object result);

    void onError(Exception e);
}
