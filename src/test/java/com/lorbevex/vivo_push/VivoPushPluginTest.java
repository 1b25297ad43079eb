/*
 * Drives the vivo push plugin through example.Host: calls go to the vivo_push channel, and the
 * test watches the vivo_push/event stream. The plugin works against PushClient and
 * PushMessageReceiver. setUp clears the VivoPushHandler singleton so that its buffer starts empty
 * in every test. The cases cover token requests, the hasVivo device check, buffering until a
 * listener subscribes, the ten-item cap, cancellation and clicked-notification intents.
 */
package com.lorbevex.vivo_push;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;

import example.Host;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VivoPushPluginTest {
    private final Host host = new Host();
    private final VivoPushPlugin plugin = new VivoPushPlugin();

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(VivoPushHandler.class, "instance", null);
        host.attach(plugin);
    }

    /**
     * message_id is put as a long because PushMessageReceiver only reads a Number there. Any other
     * type would become 0.
     */
    private void deliver(long id, int passThrough) {
        host.broadcast(new Intent(PushClient.ACTION_RECEIVE).setPackage(host.app.getPackageName())
                .putExtra("message_id", id).putExtra("title", "t" + id).putExtra("content", "c" + id)
                .putExtra("pass_through", passThrough));
    }

    @Test
    public void requestTokenTurnsPushOnAndSendsTheNewToken() {
        List<Object> events = host.listen("vivo_push/event");
        Host.Reply reply = host.call("vivo_push", "requestToken", null);
        // The answer must equal the regId PushClient stored. turnOnPush stores it only after
        // initialize(); without that call the listener gets 101 and nothing is stored. So
        // requestToken has to call both, in that order.
        assertEquals("success " + PushClient.getInstance(host.app).getRegId(), reply.toString());
        assertEquals("onNewToken " + reply.value, Host.describe(events.get(0)));
        assertEquals("notImplemented", host.call("vivo_push", "other", null).toString());
    }

    @Test
    public void hasVivoByBrandOrManufacturer() {
        // Brand and manufacturer both start as non-vivo. Then the manufacturer vivo alone gives
        // true, while the brand is still google.
        ShadowBuild.setBrand("google");
        ShadowBuild.setManufacturer("Google");
        assertEquals("success false", host.call("vivo_push", "hasVivo", null).toString());
        ShadowBuild.setManufacturer("vivo");
        assertEquals("success true", host.call("vivo_push", "hasVivo", null).toString());
    }

    @Test
    public void messagesWaitForTheListenerThenArrive() {
        // Message 2 is buffered before notification 1. The flush still sends the newest token
        // first, then notification 1, then message 2: buffered notifications come out ahead of
        // buffered messages, not in arrival order, and only the later token survives.
        deliver(2, 1);
        deliver(1, 0);
        VivoPushHandler.getInstance().sendNewToken("old");
        VivoPushHandler.getInstance().sendNewToken("new");
        List<Object> events = host.listen("vivo_push/event");
        deliver(3, 0);
        assertEquals(4, events.size());
        assertEquals("onNewToken new", Host.describe(events.get(0)));
        assertEquals("onNotificationReceived {content=c1, message_id=1, title=t1}", Host.describe(events.get(1)));
        // Pass-through messages are reported with message_id only, while notifications also carry
        // title and content.
        assertEquals("onMessageReceived {message_id=2}", Host.describe(events.get(2)));
        assertEquals("onNotificationReceived {content=c3, message_id=3, title=t3}", Host.describe(events.get(3)));
    }

    @Test
    public void nullClickedMessageAndCancelledStreamSendNothing() {
        // A null key_message in the launch intent gives no event. The token is sent while a
        // listener is subscribed, but the stream is cancelled before the idle. The test expects
        // that send to deliver nothing.
        host.attachActivity(plugin, new Intent().putExtra("key_message", (String) null));
        List<Object> events = host.listen("vivo_push/event");
        VivoPushHandler.getInstance().sendNewToken("t");
        VivoPushHandler.getInstance().onCancel(null);
        host.idle();
        assertEquals(0, events.size());
    }

    @Test
    public void bufferHoldsAtMostTen() {
        VivoPushHandler handler = VivoPushHandler.getInstance();
        // 21 items arrive before anyone listens, and with the cap of ten only ten events reach the
        // listener when it subscribes.
        for (int i = 0; i < 11; i++) {
            handler.sendNotification(new UPSNotificationMessage(i, "t", "c"));
        }
        for (int i = 0; i < 10; i++) {
            deliver(i, 1);
        }
        assertEquals(10, host.listen("vivo_push/event").size());
    }

    @Test
    public void clickedNotificationInLaunchOrNewIntent() {
        // Clicked-notification intents are reported with all their extras. An intent without
        // key_message, like the third one, is ignored.
        host.attachActivity(plugin, new Intent().putExtra("key_message", "m1").putExtra("from", "launch"));
        host.newIntent(new Intent().putExtra("key_message", "m2"));
        host.newIntent(new Intent().putExtra("other", "x"));
        List<Object> events = host.listen("vivo_push/event");
        assertEquals(2, events.size());
        assertEquals("onActionNotificationMessages {from=launch, key_message=m1}", Host.describe(events.get(0)));
        assertEquals("onActionNotificationMessages {key_message=m2}", Host.describe(events.get(1)));
    }
}
