/*
 * Tests MeiQiaPlugin on the meiqia_plugin channel. The attach helper sets the MEIQIA_APPKEY
 * meta-data before attaching, since attaching without it throws. open should start ChatActivity
 * with the user id and a group id chosen by lang, and pass the title and colours on. Attaching
 * should log a client id derived from the key and start the chat service, and detaching from the
 * activity should stop it.
 */
package com.dralenex.meiqia_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.meiqia.meiqiasdk.activity.ChatActivity;
import com.meiqia.meiqiasdk.util.g_2;

import example.Host;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MeiQiaPluginTest {
    private final Host host = new Host();
    private final MeiQiaPlugin plugin = new MeiQiaPlugin();

    private void attach() {
        // The value has a prefix before the colon; the logged client id is derived from key42
        // alone, as the second test checks.
        host.meta("MEIQIA_APPKEY", "com.dralenex.meiqia:key42");
        host.attach(plugin);
        host.attachActivity(plugin, null);
    }

    @Test
    public void openStartsTheChatScreen() {
        attach();
        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("userId", "u1");
        arguments.put("lang", "zh-Hant");
        arguments.put("title", "Help");
        // Values above 32 bits arrive as Long, as the codec delivers them; each ends up as the int
        // with the same low 32 bits, so 4294901760 becomes 0xFFFF0000.
        arguments.put("navBarColor", 4294901760L);
        arguments.put("navBarTitleColor", 4294967295L);
        arguments.put("backgroundColor", 4278190080L);
        assertEquals("success true", host.call("meiqia_plugin", "open", arguments).toString());

        Intent started = shadowOf(host.activity()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("u1", started.getStringExtra(ChatActivity.EXTRA_USER_ID));
        // lang zh-Hant selects the ZH group id, while plain zh below gets the default one.
        assertEquals("YOUR_MEIQIA_GROUP_ID_ZH", started.getStringExtra(ChatActivity.EXTRA_GROUP_ID));
        assertEquals("Help", g_2.a(host.app).e().i);
        assertEquals(0xFFFF0000, g_2.a.c);
        assertEquals(0xFFFFFFFF, g_2.a.f);
        assertEquals(0xFF000000, g_2.a.d);

        arguments.put("lang", "zh");
        // An Integer colour is accepted as well and kept as it is.
        arguments.put("navBarColor", 0x40FF0000);
        assertEquals("success true", host.call("meiqia_plugin", "open", arguments).toString());
        assertEquals(0x40FF0000, g_2.a.c);
        assertEquals("YOUR_MEIQIA_GROUP_ID_DEFAULT",
                shadowOf(host.activity()).getNextStartedActivity().getStringExtra(ChatActivity.EXTRA_GROUP_ID));
    }

    @Test
    public void attachNeedsTheKeyAndInitialisesWithItsBareValue() {
        // Uses a fresh plug-in because attaching fails without the meta-data, which leaves plugin
        // unattached for attach() below.
        assertThrows(RuntimeException.class, () -> host.attach(new MeiQiaPlugin()));
        attach();
        // nameUUIDFromBytes gives a name-based UUID, so the expected client id is fixed for key42.
        String clientId = UUID.nameUUIDFromBytes("key42".getBytes(StandardCharsets.UTF_8)).toString();
        assertTrue(ShadowLog.getLogsForTag("MeiQiaPlugin").get(0).msg.endsWith(clientId));
        assertEquals(g_2.CHAT_SERVICE, shadowOf(host.app).getNextStartedService().getComponent().getClassName());

        // Detaching from the activity stops the service that attaching started.
        plugin.onDetachedFromActivity();
        assertEquals(g_2.CHAT_SERVICE, shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void openWithOtherArgumentsAnswersFalse() {
        attach();
        // An empty TreeMap in place of the expected arguments answers false and starts no
        // activity.
        assertEquals("success false", host.call("meiqia_plugin", "open", new TreeMap<String, Object>()).toString());
        assertNull(shadowOf(host.activity()).getNextStartedActivity());
        // close is not handled on this channel.
        assertEquals("notImplemented", host.call("meiqia_plugin", "close", null).toString());
    }
}
