/*
 * Stand-in for the cloud-storage upload SDK's completion handler.
 */
package e.n.a.e;

import e.n.a.d.d_2;

import org.json.JSONObject;

public interface n_2 {

    /** key: where the file went; info: how it went; response: the storage's answer, null on failure. */
    void a(String key, d_2 info, JSONObject response);
}
