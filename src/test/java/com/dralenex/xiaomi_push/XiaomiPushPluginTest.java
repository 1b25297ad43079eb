/*
 * Drives the Xiaomi push plugin through example.Host: calls go to the xiaomi_push channel, and the
 * test watches the xiaomi_push/event stream. The cases cover token requests built from manifest
 * meta-data, the brand and ROM checks, and XiaomiPushChannel's buffer. That buffer holds
 * notifications, messages and the latest token until a listener subscribes. XiaomiPushChannel is a
 * singleton whose buffer would outlive a test, so setUp clears its static instance before the
 * plugin is attached.
 */
package com.dralenex.xiaomi_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import example.Host;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class XiaomiPushPluginTest {
    private final Host host = new Host();
    private final XiaomiPushPlugin plugin = new XiaomiPushPlugin();

    @Before
    public void setUp() {
        // Resetting the singleton by reflection stops events or tokens buffered in an earlier test
        // from reaching this test's listener.
        ReflectionHelpers.setStaticField(XiaomiPushChannel.class, "instance", null);
        host.attach(plugin);
    }

    /**
     * Builds an SDK MiPushMessage from the same extras a receive broadcast carries. pass_through 1
     * marks a pass-through message, which is reported as onMessageReceived, and 0 marks a
     * notification, which is reported as onNotificationReceived.
     */
    private static MiPushMessage message(String id, int passThrough) {
        Bundle extras = new Bundle();
        extras.putString("message_id", id);
        extras.putString("title", "t" + id);
        extras.putInt("pass_through", passThrough);
        return MiPushMessage.fromBundle(extras);
    }

    /**
     * The broadcast is aimed at the app's own package, so the message reaches the app's receiver
     * the same way a push would.
     */
    private void deliver(String id, int passThrough) {
        host.broadcast(new Intent(MiPushClient.ACTION_RECEIVE_MESSAGE).setPackage(host.app.getPackageName())
                .putExtra("message_id", id).putExtra("title", "t" + id).putExtra("pass_through", passThrough));
    }

    @Test
    public void requestTokenRegistersWithTheBareIdAndKey() {
        // The meta-data values carry a package prefix and a colon. Registering directly with the
        // bare 123 and 456 must give the same regId as the plugin's token, and that shows the
        // plugin strips the prefix.
        host.meta("XIAOMI_APPID", "com.dralenex.xiaomi_push:123");
        host.meta("XIAOMI_APPKEY", "com.dralenex.xiaomi_push:456");
        List<Object> events = host.listen("xiaomi_push/event");
        Host.Reply reply = host.call("xiaomi_push", "requestToken", null);
        String token = (String) reply.value;
        // A listener that subscribed before the call also receives the token as an onNewToken
        // event.
        assertEquals("onNewToken " + token, Host.describe(events.get(0)));
        MiPushClient.registerPush(host.app, "123", "456");
        assertEquals(token, MiPushClient.getRegId(host.app));
    }

    @Test
    public void requestTokenWithoutMetaDataAnswersAnError() {
        host.meta("XIAOMI_APPID", "com.dralenex.xiaomi_push:123");
        // Only XIAOMI_APPID is set, so the call fails with this message and nothing registers:
        // getRegId stays null.
        assertEquals("error requestToken: XIAOMI_APPID and XIAOMI_APPKEY meta-data needed",
                host.call("xiaomi_push", "requestToken", null).toString());
        assertNull(MiPushClient.getRegId(host.app));
        // A method name the plugin doesn't handle gets notImplemented.
        assertEquals("notImplemented", host.call("xiaomi_push", "other", null).toString());
    }

    @Test
    public void hasMiCoreNeedsXiaomiOnMiui() {
        // The Xiaomi brand alone gives false, and the MIUI version property is needed as well.
        // Later, a non-Xiaomi brand and manufacturer give false even though the MIUI property is
        // still set.
        ShadowBuild.setBrand("Xiaomi");
        assertEquals("success false", host.call("xiaomi_push", "hasMiCore", null).toString());
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        assertEquals("success true", host.call("xiaomi_push", "hasMiCore", null).toString());
        ShadowBuild.setBrand("google");
        ShadowBuild.setManufacturer("Google");
        assertEquals("success false", host.call("xiaomi_push", "hasMiCore", null).toString());
    }

    @Test
    public void romTypeChecksEmuiThenMiuiThenFlyme() {
        // Each override adds a property and keeps the earlier ones. The expected results therefore
        // show the precedence: EMUI beats MIUI, MIUI beats Flyme, and no property at all gives
        // OTHER.
        XiaomiPushChannel channel = XiaomiPushChannel.getInstance();
        assertEquals(StrategyConfig.ROM_TYPE.OTHER, channel.getRomType(host.app));
        ShadowSystemProperties.override("ro.build.display.id", "Flyme 9");
        assertEquals(StrategyConfig.ROM_TYPE.FLYME, channel.getRomType(host.app));
        ShadowSystemProperties.override("ro.miui.ui.version.code", "12");
        assertEquals(StrategyConfig.ROM_TYPE.MIUI, channel.getRomType(host.app));
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10");
        assertEquals(StrategyConfig.ROM_TYPE.EMUI, channel.getRomType(host.app));
    }

    @Test
    public void messagesWaitForTheListenerThenArrive() {
        // n1 and p1 arrive before any listener exists, so they are buffered. Subscribing sends
        // them out in arrival order, and n2 then goes straight through.
        deliver("n1", 0);
        deliver("p1", 1);
        List<Object> events = host.listen("xiaomi_push/event");
        deliver("n2", 0);
        assertEquals(3, events.size());
        assertEquals("onNotificationReceived {message_id=n1, title=tn1}", Host.describe(events.get(0), "message_id", "title"));
        assertEquals("onMessageReceived {message_id=p1, title=tp1}", Host.describe(events.get(1), "message_id", "title"));
        assertEquals("onNotificationReceived {message_id=n2, title=tn2}", Host.describe(events.get(2), "message_id", "title"));
    }

    @Test
    public void bufferHoldsAtMostTenAndOnlyTheLatestToken() {
        XiaomiPushChannel channel = XiaomiPushChannel.getInstance();
        // Eleven notifications and then ten messages make 21 items, but the buffer keeps only ten,
        // so the latest ten (p0 to p9) survive. Of the two tokens, only "new" is kept, and it
        // comes out ahead of the buffered items. That gives 1 + 10 = 11 events, with p9 last.
        for (int i = 0; i < 11; i++) {
            channel.sendNotification(message("n" + i, 0));
        }
        for (int i = 0; i < 10; i++) {
            channel.sendMessage(message("p" + i, 1));
        }
        channel.sendToken("old");
        channel.sendToken("new");
        // Idling before subscribing lets any work the sends posted run while no listener exists.
        host.idle();
        List<Object> events = host.listen("xiaomi_push/event");
        assertEquals(11, events.size());
        assertEquals("onNewToken new", Host.describe(events.get(0)));
        assertEquals("onMessageReceived {message_id=p9, title=tp9}", Host.describe(events.get(10), "message_id", "title"));
    }

    @Test
    public void clickedNotificationInLaunchOrNewIntent() {
        // A clicked notification arrives as a MiPushMessage under key_message. c1 in the launch
        // intent is reported once, even though the activity is recreated. c2 arrives through a new
        // intent. A key_message that is a String rather than a MiPushMessage is ignored, which
        // leaves two events.
        Intent launch = new Intent().putExtra("key_message", message("c1", 0));
        host.attachActivity(plugin, launch);
        host.recreateActivity(plugin);
        host.newIntent(new Intent().putExtra("key_message", message("c2", 0)));
        host.newIntent(new Intent().putExtra("key_message", "not a message"));
        List<Object> events = host.listen("xiaomi_push/event");
        assertEquals(2, events.size());
        assertEquals("onActionNotificationMessages {message_id=c1, title=tc1}", Host.describe(events.get(0), "message_id", "title"));
        assertEquals("onActionNotificationMessages {message_id=c2, title=tc2}", Host.describe(events.get(1), "message_id", "title"));
    }
}
