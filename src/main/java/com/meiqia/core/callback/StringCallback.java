/*
 * Callback delivering a string response on success, or failure through onFailure.
 */
package com.meiqia.core.callback;

public interface StringCallback extends BaseCallback{

    void onSuccess(String response);
}
