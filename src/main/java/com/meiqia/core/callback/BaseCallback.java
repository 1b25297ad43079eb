/*
 * Shared failure hook: callbacks extending it report errors as a numeric code plus message text.
 */
package com.meiqia.core.callback;

public interface BaseCallback {

    void onFailure(int code, String errorMessage);
}
