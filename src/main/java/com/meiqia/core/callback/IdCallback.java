/*
 * Callback returning a single string id on success, or failure through onFailure.
 */
package com.meiqia.core.callback;

public interface IdCallback extends BaseCallback {

    void onSuccess(String id);
}
