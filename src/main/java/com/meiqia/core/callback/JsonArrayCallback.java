/*
 * Callback handing back an org.json JSONArray on success, or failure through onFailure.
 */
package com.meiqia.core.callback;

import org.json.JSONArray;

public interface JsonArrayCallback extends BaseCallback{

    void onArray(JSONArray jsonArray);
}
