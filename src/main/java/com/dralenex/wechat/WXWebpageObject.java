/*
 * Converts between the SDK's webpage object and a map holding its URL and a runtimeType, in both
 * directions.
 */
package com.dralenex.wechat;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage.IMediaObject;

import java.util.HashMap;
import java.util.Map;

class WXWebpageObject extends WXMediaObject {

    @Override
    Map<String, Object> getBaseData(IMediaObject media) {
        // Throws ClassCastException if media is not a webpage object.
        com.tencent.mm.opensdk.modelmsg.WXWebpageObject obj = (com.tencent.mm.opensdk.modelmsg.WXWebpageObject) media;
        Map<String, Object> data = new HashMap<>();
        data.put("webpageUrl", obj.webpageUrl);
        // Yields ".WXWebpageObject".
        data.put("runtimeType", WXWebpageObject.class.getName().replace("com.dralenex.wechat", ""));
        return data;
    }

    @Override
    IMediaObject getWXMediaMessage(Map<String, Object> data) {
        com.tencent.mm.opensdk.modelmsg.WXWebpageObject obj = new com.tencent.mm.opensdk.modelmsg.WXWebpageObject();
        // Only webpageUrl is read back, with null as the default.
        obj.webpageUrl = Tools.getOrDefault(data, "webpageUrl", null);
        return obj;
    }
}
