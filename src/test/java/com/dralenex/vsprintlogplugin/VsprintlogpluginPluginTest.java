/*
 * Tests VsprintlogpluginPlugin on the vsprintlogplugin channel, whose results come from
 * LogPluginJNI. The call helper returns the success value itself or else the reply kind, so ints
 * such as 1 and 0 and words such as notImplemented are compared directly. The tests cover two
 * things: lines written while logging is on, and a path that can't be opened.
 */
package com.dralenex.vsprintlogplugin;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import example.Host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VsprintlogpluginPluginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Host host = new Host();

    private Object call(String method, Object... keysAndValues) {
        HashMap<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Host.Reply reply = host.call("vsprintlogplugin", method, arguments);
        // Any reply that is not a success collapses to its kind word, and the error text is
        // dropped.
        return reply.kind.equals("success") ? reply.value : reply.kind;
    }

    @Test
    public void logsLinesWhileEnabled() throws Exception {
        host.attach(new VsprintlogpluginPlugin());
        File log = new File(folder.getRoot(), "app.log");
        // Enable 1 opens the file; each PrintLog after that appends one line and answers 1.
        assertEquals(1, call("EnablePrintLog", "Path", log.getPath(), "Enable", 1));
        assertEquals(1, call("PrintLog", "Text", "first", "Level", 2));
        assertEquals(1, call("PrintLog", "Text", "second", "Level", 3));
        assertEquals(1, call("EnablePrintLog", "Path", log.getPath(), "Enable", 0));
        assertEquals(0, call("PrintLog", "Text", "after", "Level", 1));
        // Each line is '[level] text', so level 2 with text first gives '[2] first'; the line
        // printed after disabling is not in the file.
        assertEquals(Arrays.asList("[2] first", "[3] second"), Files.readAllLines(log.toPath()));

        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion"));
        String encoded = (String) call("LogTextEnc", "Text", "héllo");
        // The test reads LogTextEnc's answer as Base64 of the UTF-8 bytes, which brings non-ASCII
        // text back intact.
        assertEquals("héllo", new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8));
        assertEquals(1, call("ExitPrintLog"));
        assertEquals("notImplemented", call("Unknown"));
    }

    @Test
    public void unwritablePathIsRefused() {
        // Registers through registerWith, with a lambda that supplies the engine's DartExecutor,
        // instead of attach; calls then reach the plug-in on the same channel.
        VsprintlogpluginPlugin.registerWith(() -> host.engine.getDartExecutor());
        // The parent folders don't exist, so opening fails and Enable answers 0; PrintLog then
        // answers 0 because logging never started.
        assertEquals(0, call("EnablePrintLog", "Path", folder.getRoot().getPath() + "/missing/dir/app.log", "Enable", 1));
        assertEquals(0, call("PrintLog", "Text", "lost", "Level", 1));
        assertEquals("notImplemented", call("Unknown"));
    }
}
