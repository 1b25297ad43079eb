/*
 * Callback delivering a text string on success, or failure through onFailure.
 */
package com.meiqia.core.callback;

public interface TextCallback extends BaseCallback {

    void onSuccess(String text);
}
