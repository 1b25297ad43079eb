/*
 * Converts between the SDK's text object and a map, storing its text under the key "contentText"
 * together with a runtimeType.
 */
package com.dralenex.wechat;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage.IMediaObject;

import java.util.HashMap;
import java.util.Map;

class WXTextObject extends WXMediaObject {

    @Override
    Map<String, Object> getBaseData(IMediaObject media) {
        // Throws ClassCastException if media is not a text object.
        com.tencent.mm.opensdk.modelmsg.WXTextObject obj = (com.tencent.mm.opensdk.modelmsg.WXTextObject) media;
        Map<String, Object> data = new HashMap<>();
        data.put("runtimeType", WXTextObject.class.getName().replace("com.dralenex.wechat", ""));
        data.put("contentText", obj.text);
        return data;
    }

    @Override
    IMediaObject getWXMediaMessage(Map<String, Object> data) {
        com.tencent.mm.opensdk.modelmsg.WXTextObject obj = new com.tencent.mm.opensdk.modelmsg.WXTextObject();
        // Reads the key "contentText", not "text", to match getBaseData.
        obj.text = Tools.getOrDefault(data, "contentText", null);
        return obj;
    }
}
