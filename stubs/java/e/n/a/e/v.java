/*
 * Stand-in for the cloud-storage upload SDK's upload manager and for the storage behind it (neither
 * can be had): the bucket is a local folder, named by the system property cloudfile.bucket (default
 * cloud-bucket under the temp folder), and an upload copies the file's bytes into it under the key.
 */
package e.n.a.e;

import e.n.a.d.d_2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class v {
    private final c_2 configuration;

    public v(c_2 configuration) {
        this.configuration = configuration;
    }

    private static File bucket() {
        return new File(System.getProperty("cloudfile.bucket",
                new File(System.getProperty("java.io.tmpdir"), "cloud-bucket").getPath()));
    }

    /** Uploads file under key with token, then tells handler; options are not used here. */
    public void a(File file, String key, String token, n_2 handler, Object options) {
        if (token == null || token.isEmpty()) {
            handler.a(key, new d_2(401, "no upload token"), null);
            return;
        }
        if (key == null) {
            handler.a(null, new d_2(400, "no key"), null);
            return;
        }
        try {
            File target = new File(bucket(), key);
            target.getParentFile().mkdirs();
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            handler.a(key, new d_2(200, null), new JSONObject().put("key", key).put("fsize", target.length()));
        } catch (IOException | JSONException e) {
            handler.a(key, new d_2(-1, e.toString()), null);
        }
    }
}
