/*
 * Callback reporting an integer status on success, or a code and message on failure.
 */
package com.meiqia.core.callback;

public interface CodeCallback extends BaseCallback {

    void onStatus(int status);
}
