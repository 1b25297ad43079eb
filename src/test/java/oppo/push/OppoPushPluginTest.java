/*
 * Drives the OPPO push plugin through example.Host: calls go to the oppo_push channel, and the
 * test watches the oppo_push/event stream. setUp clears the OppoPush singleton so that its buffer
 * starts empty in each test. The cases cover token requests built from OPPO_KEY and OPPO_SEC
 * meta-data, the hasOppo device check, buffering until a listener subscribes, the ten-item cap,
 * cancellation and clicked-notification intents.
 */
package oppo.push;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import example.Host;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OppoPushPluginTest {
    private final Host host = new Host();
    private final OppoPushPlugin plugin = new OppoPushPlugin();

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(OppoPush.class, "instance", null);
        host.attach(plugin);
    }

    /**
     * Each id gets a title and a content derived from it, for example "n1" gives title "tn1" and
     * content "cn1". pass_through 1 is reported as onMessageReceived, and 0 as
     * onNotificationReceived.
     */
    private void deliver(String id, int passThrough) {
        host.broadcast(new Intent(e.g.b.a.a.ACTION_RECEIVE).setPackage(host.app.getPackageName())
                .putExtra("message_id", id).putExtra("title", "t" + id).putExtra("content", "c" + id)
                .putExtra("pass_through", passThrough));
    }

    /**
     * Registers directly and returns what the callback's b(int, String) received, written as the
     * code, a space and the id. The other callbacks do nothing. reply.value is read as soon as the
     * call returns, so the result depends on that callback having run during the call.
     */
    private String registrationId(String key, String secret) {
        Host.Reply reply = new Host.Reply();
        e.g.b.a.a.a(host.app, key, secret, new e.g.b.a.b.a() {
            @Override
            public void b(int responseCode, String registerId) {
                reply.success(responseCode + " " + registerId);
            }

            @Override
            public void a(int responseCode) {
            }

            @Override
            public void a(int responseCode, String pushTime) {
            }

            @Override
            public void a(int responseCode, int status) {
            }

            @Override
            public void b(int responseCode, int status) {
            }
        });
        return (String) reply.value;
    }

    @Test
    public void requestTokenRegistersWithTheBareKeyAndSecret() {
        host.meta("OPPO_KEY", "com.dralenex.oppo_push:k");
        host.meta("OPPO_SEC", "com.dralenex.oppo_push:s");
        List<Object> events = host.listen("oppo_push/event");
        Host.Reply reply = host.call("oppo_push", "requestToken", null);
        // substring(2) drops the code and its space, which assumes a one-digit code: "0 abc" gives
        // "abc". The plugin's token must equal that id from the bare k and s, so the plugin has to
        // strip the com.dralenex.oppo_push: prefix.
        assertEquals("success " + registrationId("k", "s").substring(2), reply.toString());
        assertEquals("onNewToken " + reply.value, Host.describe(events.get(0)));
    }

    @Test
    public void requestTokenWithoutMetaDataAnswersAnError() {
        // Only OPPO_KEY is set, so the call answers this error, and no onNewToken event is sent.
        host.meta("OPPO_KEY", "com.dralenex.oppo_push:k");
        List<Object> events = host.listen("oppo_push/event");
        assertEquals("error requestToken: OPPO_KEY and OPPO_SEC meta-data needed",
                host.call("oppo_push", "requestToken", null).toString());
        assertEquals(0, events.size());
        assertEquals("notImplemented", host.call("oppo_push", "other", null).toString());
    }

    @Test
    public void hasOppoByBrandOrManufacturer() {
        ShadowBuild.setBrand("google");
        ShadowBuild.setManufacturer("Google");
        assertEquals("success false", host.call("oppo_push", "hasOppo", null).toString());
        // Setting the brand to OPPO alone, with the manufacturer still Google, gives true.
        ShadowBuild.setBrand("OPPO");
        assertEquals("success true", host.call("oppo_push", "hasOppo", null).toString());
    }

    @Test
    public void messagesWaitForTheListenerThenArrive() {
        // p1 is buffered before n1. The flush sends the newer token first, then the buffered
        // notification, then the buffered message; n2 then arrives live.
        deliver("p1", 1);
        deliver("n1", 0);
        OppoPush.getInstance().sendNewToken("old");
        OppoPush.getInstance().sendNewToken("new");
        List<Object> events = host.listen("oppo_push/event");
        deliver("n2", 0);
        assertEquals(4, events.size());
        assertEquals("onNewToken new", Host.describe(events.get(0)));
        assertEquals("onNotificationReceived {content=cn1, message_id=n1, title=tn1}", Host.describe(events.get(1)));
        // Pass-through messages are reported with message_id only, while notifications also carry
        // title and content.
        assertEquals("onMessageReceived {message_id=p1}", Host.describe(events.get(2)));
        assertEquals("onNotificationReceived {content=cn2, message_id=n2, title=tn2}", Host.describe(events.get(3)));
    }

    @Test
    public void cancelledStreamGetsNoPostedEvent() {
        List<Object> events = host.listen("oppo_push/event");
        // The token is sent while a listener is subscribed, but the stream is cancelled before the
        // idle. The test expects that send not to be delivered.
        OppoPush.getInstance().sendNewToken("t");
        OppoPush.getInstance().onCancel(null);
        host.idle();
        assertEquals(0, events.size());
    }

    @Test
    public void bufferHoldsAtMostTen() {
        // 21 broadcasts arrive before anyone listens; only ten are kept, and they are sent out
        // when the listener subscribes.
        for (int i = 0; i < 11; i++) {
            deliver("p" + i, 1);
        }
        for (int i = 0; i < 10; i++) {
            deliver("n" + i, 0);
        }
        assertEquals(10, host.listen("oppo_push/event").size());
    }

    @Test
    public void clickedNotificationInLaunchOrNewIntent() {
        // Clicked-notification intents are reported with all their extras. An intent without
        // key_message, like the third one, is ignored.
        host.attachActivity(plugin, new Intent().putExtra("key_message", "m1").putExtra("from", "launch"));
        host.newIntent(new Intent().putExtra("key_message", "m2"));
        host.newIntent(new Intent().putExtra("other", "x"));
        List<Object> events = host.listen("oppo_push/event");
        assertEquals(2, events.size());
        assertEquals("onActionNotificationMessages {from=launch, key_message=m1}", Host.describe(events.get(0)));
        assertEquals("onActionNotificationMessages {key_message=m2}", Host.describe(events.get(1)));
    }
}
