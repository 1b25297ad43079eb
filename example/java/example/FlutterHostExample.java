/*
 * Reads a script of commands from the file named by the input system property and drives one Host
 * with it, line by line. run skips blank and # lines and attaches every plug-in just before the
 * first command that is not meta, so meta lines can set the manifest data the plug-ins read when
 * they attach. execute parses one command and hands it to Host. printWhatHappened then prints only
 * what is new: events past the count already shown for each stream, activities started since the
 * last drain, and log lines past logsShown. These fields persist across lines, so output appears
 * after the command during which it arrived.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import app.cloudfile.CloudFilePlugin;
import com.dralenex.meiqia_plugin.MeiQiaPlugin;
import com.dralenex.vsprintlogplugin.VsprintlogpluginPlugin;
import com.dralenex.xiaomi_push.XiaomiPushPlugin;
import com.lorbevex.vivo_push.VivoPushPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oppo.push.OppoPushPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: a Flutter host that attaches the six plug-ins and one activity, then plays Dart's part
 * from the file named by -Dinput, one command a line:
 * <pre>
 * meta KEY VALUE              the host app's meta-data (before the first other command)
 * listen CHANNEL              subscribes to an event channel
 * call CHANNEL METHOD [JSON]  a method call; a JSON object arrives as a HashMap, a whole number as
 *                             Integer, or Long when it doesn't fit in 32 bits
 * broadcast ACTION [JSON]     an Intent sent through the context; whole numbers are long extras
 * intent JSON                 a new intent for the activity, with those extras
 * </pre>
 * It prints each reply, each event, each activity started and each log line.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHostExample {
    /**
     * One Host for the whole run, so the engine, the activity and the meta-data set by earlier
     * lines stay in place for later ones.
     */
    private final Host host = new Host();
    /**
     * Each list is the one Host.listen returned, and it keeps growing as the plug-in sends events;
     * LinkedHashMap prints channels in the order they were first listened to.
     */
    private final Map<String, List<Object>> streams = new LinkedHashMap<>();
    /**
     * How many events of each channel have been printed already, so only the new tail of each list
     * is printed.
     */
    private final Map<String, Integer> eventsShown = new HashMap<>();
    /**
     * Index into ShadowLog.getLogs() of the first entry not yet examined.
     */
    private int logsShown;
    /**
     * Log lines with these tags are stepped over but never printed.
     */
    private static final List<String> ROBOLECTRIC_LOG_TAGS = Arrays.asList("LifecycleMonitor", "OverlayConfig");

    @Test
    public void run() throws Exception {
        // Without -Dinput the run fails at once rather than reading nothing.
        String input = System.getProperty("input");
        if (input == null) {
            throw new IllegalArgumentException("name the input file with -Dinput=FILE");
        }
        // Flips on the first non-meta command; a script made only of meta lines never attaches the
        // plug-ins.
        boolean attached = false;
        for (String line : Files.readAllLines(Paths.get(input), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Limit 2 keeps everything after the command word in one piece, JSON with spaces
            // included: 'call ch m {"a": 1}' gives 'call' and 'ch m {"a": 1}'.
            String[] command = line.split("\\s+", 2);
            String rest = command.length > 1 ? command[1] : "";
            // Attaching runs before the echo, so output from attaching appears above the first '>
            // ' line.
            if (!attached && !command[0].equals("meta")) {
                attachAll();
                attached = true;
            }
            System.out.println("> " + line);
            execute(command[0], rest);
            // By this point Host has already idled the main looper, so anything the command set
            // off can be seen.
            printWhatHappened();
        }
    }

    /**
     * Malformed input throws and ends the run: a meta line with one word fails at words[1], and
     * bad JSON throws a JSONException.
     */
    private void execute(String command, String rest) throws Exception {
        String[] words;
        switch (command) {
            case "meta":
                words = rest.split("\\s+", 2);
                host.meta(words[0], words[1]);
                break;
            case "listen":
                List<Object> events = host.listen(rest);
                // Host.listen answers null when nothing handles a stream on that channel, and such
                // a channel is not tracked.
                if (events == null) {
                    System.out.println("no stream on " + rest);
                } else {
                    streams.put(rest, events);
                }
                break;
            case "call":
                // Limit 3 keeps channel, method and the whole argument text; JSONTokener.nextValue
                // accepts any JSON value there, not only an object.
                words = rest.split("\\s+", 3);
                Object arguments = words.length > 2 ? toJava(new JSONTokener(words[2]).nextValue()) : null;
                System.out.println("reply: " + host.call(words[0], words[1], arguments));
                break;
            case "broadcast":
                words = rest.split("\\s+", 2);
                // setPackage confines delivery to receivers in this app's own package.
                Intent intent = new Intent(words[0]).setPackage(host.app.getPackageName());
                if (words.length > 1) {
                    intent.putExtras(toBundle(new JSONObject(words[1])));
                }
                host.broadcast(intent);
                break;
            case "intent":
                // The intent has no action; only its extras reach the activity binding.
                host.newIntent(new Intent().putExtras(toBundle(new JSONObject(rest))));
                break;
            default:
                System.out.println("unknown command: " + command);
        }
    }

    /**
     * Plug-ins attach in this order. A RuntimeException from one is printed and the rest still
     * attach. Activity-aware plug-ins all join the one activity that Host builds on the first
     * attachActivity.
     */
    private void attachAll() {
        FlutterPlugin[] plugins = {new CloudFilePlugin(), new MeiQiaPlugin(), new VsprintlogpluginPlugin(),
                new XiaomiPushPlugin(), new VivoPushPlugin(), new OppoPushPlugin()};
        for (FlutterPlugin plugin : plugins) {
            try {
                host.attach(plugin);
                if (plugin instanceof ActivityAware) {
                    host.attachActivity((ActivityAware) plugin, null);
                }
            } catch (RuntimeException e) {
                System.out.println("attaching " + plugin.getClass().getSimpleName() + " failed: " + e.getMessage());
            }
        }
        // One idle after all attaches runs whatever the plug-ins posted to the main thread, and
        // its output is printed before any command.
        host.idle();
        printWhatHappened();
    }

    private void printWhatHappened() {
        for (Map.Entry<String, List<Object>> stream : streams.entrySet()) {
            List<Object> events = stream.getValue();
            // Starts at the count already printed for this channel, 0 for a channel that has not
            // been printed yet.
            for (int i = eventsShown.getOrDefault(stream.getKey(), 0); i < events.size(); i++) {
                System.out.println("event " + stream.getKey() + ": " + events.get(i));
            }
            eventsShown.put(stream.getKey(), events.size());
        }
        // Each getNextStartedActivity call takes one intent off the application's queue until it
        // answers null, so each activity is printed once.
        for (Intent started; (started = shadowOf(host.app).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + started + " " + started.getExtras());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // logsShown also moves past the filtered lines, so they are never looked at again.
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem log = logs.get(logsShown);
            if (!ROBOLECTRIC_LOG_TAGS.contains(log.tag)) {
                System.out.println("log " + log.tag + ": " + log.msg);
            }
        }
    }

    /** JSON as Flutter's codec hands it over: HashMap, ArrayList, Integer or Long, ... */
    private static Object toJava(Object json) throws Exception {
        // Recurses through objects and arrays only; scalars come from org.json already as Integer,
        // or Long when they don't fit in 32 bits. For example, {"a":[1,5000000000]} becomes a
        // HashMap whose a maps to a list of Integer 1 and Long 5000000000.
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes a Java null, the way a null arrives in a Flutter message.
        return json == JSONObject.NULL ? null : json;
    }

    /**
     * Nested objects become nested Bundles; arrays fall through to the string branch and arrive as
     * their JSON text.
     */
    private static Bundle toBundle(JSONObject json) throws Exception {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                bundle.putBundle(key, toBundle((JSONObject) value));
            } else if (value instanceof Integer || value instanceof Long) {
                // Every whole number is put as a long, even a small one, so {"n":1} must be read
                // with getLong and not getInt.
                bundle.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                // Any other number, such as 1.5, becomes a double.
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else {
                // A JSON null is stored as a null string, so containsKey still answers true for
                // that key.
                bundle.putString(key, value == JSONObject.NULL ? null : value.toString());
            }
        }
        return bundle;
    }
}
