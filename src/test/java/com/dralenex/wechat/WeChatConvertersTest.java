/*
 * Checks that the plugin's converters, which share simple names with the WeChat SDK's media
 * objects, turn an SDK object into a Map and back again. getBaseData reads an SDK object into a
 * Map tagged with a runtimeType, and getWXMediaMessage builds a new SDK object from such a Map, so
 * each case feeds one method's output into the other. The second test gives maps with missing or
 * wrongly named keys and expects the SDK's field defaults.
 */
package com.dralenex.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatConvertersTest {

    @Test
    public void objectsMakeTheRoundTripThroughTheirMaps() {
        com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject mini = new com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject();
        mini.webpageUrl = "https://example.org";
        mini.userName = "gh_1";
        mini.path = "/p";
        mini.withShareTicket = true;
        mini.miniprogramType = 2;
        mini.disableforward = 1;
        // The unqualified WXMiniProgramObject is the plugin's converter in com.dralenex.wechat,
        // and the fully qualified one is the SDK's object. A new converter is made for each
        // direction.
        Map<String, Object> data = new WXMiniProgramObject().getBaseData(mini);
        // The type tag is a dot followed by the simple class name, for example
        // ".WXMiniProgramObject".
        assertEquals(".WXMiniProgramObject", data.get("runtimeType"));
        // The SDK's int disableforward of 1 shows up in the map as the Boolean true under
        // disableForward, which is spelled differently. The way back turns it into int 1 again.
        assertEquals(true, data.get("disableForward"));
        com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject back =
                (com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject) new WXMiniProgramObject().getWXMediaMessage(data);
        assertEquals("gh_1", back.userName);
        assertEquals("/p", back.path);
        assertEquals(true, back.withShareTicket);
        assertEquals(2, back.miniprogramType);
        assertEquals(1, back.disableforward);

        com.tencent.mm.opensdk.modelmsg.WXTextObject text = new com.tencent.mm.opensdk.modelmsg.WXTextObject("hi");
        data = new WXTextObject().getBaseData(text);
        // Text goes under the key contentText. The second test shows that a key named text is not
        // read.
        assertEquals("hi", data.get("contentText"));
        assertEquals("hi", ((com.tencent.mm.opensdk.modelmsg.WXTextObject) new WXTextObject().getWXMediaMessage(data)).text);

        com.tencent.mm.opensdk.modelmsg.WXMusicObject music = new com.tencent.mm.opensdk.modelmsg.WXMusicObject();
        music.musicUrl = "m";
        music.songLyric = "la";
        data = new WXMusicObject().getBaseData(music);
        assertEquals(".WXMusicObject", data.get("runtimeType"));
        music = (com.tencent.mm.opensdk.modelmsg.WXMusicObject) new WXMusicObject().getWXMediaMessage(data);
        assertEquals("m", music.musicUrl);
        assertEquals("la", music.songLyric);

        com.tencent.mm.opensdk.modelmsg.WXVideoObject video = new com.tencent.mm.opensdk.modelmsg.WXVideoObject();
        video.videoUrl = "v";
        data = new WXVideoObject().getBaseData(video);
        assertEquals(".WXVideoObject", data.get("runtimeType"));
        assertEquals("v", ((com.tencent.mm.opensdk.modelmsg.WXVideoObject) new WXVideoObject().getWXMediaMessage(data)).videoUrl);

        com.tencent.mm.opensdk.modelmsg.WXWebpageObject page = new com.tencent.mm.opensdk.modelmsg.WXWebpageObject("w");
        data = new WXWebpageObject().getBaseData(page);
        assertEquals(".WXWebpageObject", data.get("runtimeType"));
        assertEquals("w", ((com.tencent.mm.opensdk.modelmsg.WXWebpageObject) new WXWebpageObject().getWXMediaMessage(data)).webpageUrl);
    }

    @Test
    public void absentKeysGiveTheDefaults() {
        // With an empty map, every field keeps its SDK default: null for strings, false for
        // booleans and 0 for ints.
        Map<String, Object> empty = new HashMap<>();
        com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject mini =
                (com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject) new WXMiniProgramObject().getWXMediaMessage(empty);
        assertNull(mini.userName);
        assertFalse(mini.withShareTicket);
        assertEquals(0, mini.miniprogramType);
        assertEquals(0, mini.disableforward);
        assertNull(((com.tencent.mm.opensdk.modelmsg.WXTextObject) new WXTextObject().getWXMediaMessage(empty)).text);

        Map<String, Object> data = new HashMap<>();
        // disableForward false must give 0. text is the wrong key for the text converter, so the
        // text field stays null.
        data.put("disableForward", false);
        data.put("text", "not read");
        assertEquals(0, ((com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject) new WXMiniProgramObject().getWXMediaMessage(data)).disableforward);
        assertNull(((com.tencent.mm.opensdk.modelmsg.WXTextObject) new WXTextObject().getWXMediaMessage(data)).text);
    }
}
