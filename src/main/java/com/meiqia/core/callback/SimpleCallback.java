/*
 * Callback with a no-argument success signal plus the inherited failure report.
 */
package com.meiqia.core.callback;

public interface SimpleCallback extends BaseCallback {

    void onSuccess();
}
