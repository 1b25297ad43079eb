/*
 * Callback with integer progress updates and a completion signal; failures come through onFailure.
 */
package com.meiqia.core.callback;

public interface ProgressCallback extends BaseCallback{

    void onSuccess();

    void onProgress(int progress);
}
