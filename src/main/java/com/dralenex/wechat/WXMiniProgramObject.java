/*
 * Converts between the SDK's mini-program object and a string-keyed map. getBaseData copies its
 * fields into a map tagged with a runtimeType. getWXMediaMessage builds a new SDK object from such
 * a map. The int disableforward field is carried as a boolean "disableForward".
 */
package com.dralenex.wechat;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage.IMediaObject;

import java.util.HashMap;
import java.util.Map;

class WXMiniProgramObject extends WXMediaObject {

    @Override
    Map<String, Object> getBaseData(IMediaObject media) {
        // Throws ClassCastException if media is some other kind of object.
        com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject obj = (com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject) media;
        Map<String, Object> data = new HashMap<>();
        // Strips the package from the class name, so "com.dralenex.wechat.WXMiniProgramObject"
        // yields ".WXMiniProgramObject" with the leading dot kept.
        data.put("runtimeType", WXMiniProgramObject.class.getName().replace("com.dralenex.wechat", ""));
        data.put("webpageUrl", obj.webpageUrl);
        data.put("userName", obj.userName);
        data.put("path", obj.path);
        data.put("withShareTicket", obj.withShareTicket);
        data.put("miniProgramType", obj.miniprogramType);
        // Only the value 1 maps to true; 0, 2 or any other value maps to false.
        data.put("disableForward", obj.disableforward == 1);
        return data;
    }

    @Override
    IMediaObject getWXMediaMessage(Map<String, Object> data) {
        com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject obj = new com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject();
        obj.webpageUrl = Tools.getOrDefault(data, "webpageUrl", null);
        obj.userName = Tools.getOrDefault(data, "userName", null);
        obj.path = Tools.getOrDefault(data, "path", null);
        obj.withShareTicket = Tools.getOrDefault(data, "withShareTicket", false);
        obj.miniprogramType = Tools.getOrDefault(data, "miniProgramType", 0);
        // true stores 1 and false stores 0, so a disableforward of 2 comes back as 1 after a round
        // trip.
        obj.disableforward = Tools.getOrDefault(data, "disableForward", false) ? 1 : 0;
        return obj;
    }
}
