/*
 * Converts between the SDK's video object and a map holding its two URLs and a runtimeType, in
 * both directions.
 */
package com.dralenex.wechat;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage.IMediaObject;

import java.util.HashMap;
import java.util.Map;

class WXVideoObject extends WXMediaObject {

    @Override
    Map<String, Object> getBaseData(IMediaObject media) {
        // Throws ClassCastException if media is not a video object.
        com.tencent.mm.opensdk.modelmsg.WXVideoObject obj = (com.tencent.mm.opensdk.modelmsg.WXVideoObject) media;
        Map<String, Object> data = new HashMap<>();
        data.put("videoUrl", obj.videoUrl);
        data.put("videoLowBandUrl", obj.videoLowBandUrl);
        // Yields ".WXVideoObject".
        data.put("runtimeType", WXVideoObject.class.getName().replace("com.dralenex.wechat", ""));
        return data;
    }

    @Override
    IMediaObject getWXMediaMessage(Map<String, Object> data) {
        com.tencent.mm.opensdk.modelmsg.WXVideoObject obj = new com.tencent.mm.opensdk.modelmsg.WXVideoObject();
        obj.videoUrl = Tools.getOrDefault(data, "videoUrl", null);
        // Each URL is read with null as the default; runtimeType is ignored.
        obj.videoLowBandUrl = Tools.getOrDefault(data, "videoLowBandUrl", null);
        return obj;
    }
}
