/*
 * Tests CloudFilePlugin's app_cloud_file channel against a local folder. setUp points the
 * cloudfile.bucket system property at a fresh temporary folder, writes a three-byte photo and
 * attaches the plug-in, so every test starts with an empty bucket. The call helper turns
 * alternating keys and values into the HashMap the codec would deliver, and the tests compare the
 * Reply text.
 */
package app.cloudfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import example.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudFilePluginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Host host = new Host();
    private File bucket;
    private File photo;

    @Before
    public void setUp() throws Exception {
        bucket = folder.newFolder("bucket");
        System.setProperty("cloudfile.bucket", bucket.getPath());
        photo = folder.newFile("photo.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        host.attach(new CloudFilePlugin());
    }

    private Host.Reply call(String method, Object... keysAndValues) {
        HashMap<String, Object> arguments = new HashMap<>();
        // Keys and values are read in pairs, so an odd number of arguments would throw at i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return host.call("app_cloud_file", method, arguments);
    }

    @Test
    public void uploadsStoreTheFileUnderTheKey() throws Exception {
        Host.Reply reply = call("upload", "filePath", photo.getPath(), "userid", "u1", "upToken", "t");
        assertEquals("success true", reply.toString());
        // upload names the stored file by md5 of userid plus the source's extension: u1 with
        // photo.jpg gives md5("u1") + ".jpg".
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(bucket, CloudFilePlugin.md5("u1") + ".jpg").toPath()));

        reply = call("uploadFile", "filePath", photo.getPath(), "upToken", "t", "key", "a/b.jpg");
        assertEquals("success true", reply.toString());
        // uploadFile takes key as a path relative to the bucket, so a/b.jpg ends up in the a
        // subfolder.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(bucket, "a/b.jpg").toPath()));
    }

    @Test
    public void keyIsTheLowercaseHexMd5() {
        // The md5 of abc is the standard test vector. toHex gives two uppercase digits per byte
        // and treats negative bytes as unsigned, so -1 is FF, -128 is 80 and 0 keeps its leading
        // zero, while md5 answers in lowercase.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CloudFilePlugin.md5("abc"));
        assertEquals("00FF7F80", CloudFilePlugin.toHex(new byte[] {0, -1, 127, -128}));
    }

    @Test
    public void missingFileOrTokenAnswersFalseAndUploadsNothing() {
        assertEquals("success false", call("upload", "filePath", "/no/such/file", "userid", "u1", "upToken", "t").toString());
        assertEquals("success false", call("uploadFile", "filePath", "/no/such/file", "upToken", "t", "key", "k").toString());
        // An empty upToken fails the same way as a missing file.
        assertEquals("success false", call("uploadFile", "filePath", photo.getPath(), "upToken", "", "key", "k").toString());
        // None of the failed calls leaves a file behind in the bucket.
        assertEquals(0, bucket.list().length);
        // Methods other than upload and uploadFile answer notImplemented.
        assertEquals("notImplemented", call("delete").toString());
    }
}
