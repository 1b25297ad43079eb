/*
 * Adds nothing to its parent, so it signals only failure through onFailure.
 */
package com.meiqia.core.callback;

public interface EmptyCallback extends BaseCallback {

}
