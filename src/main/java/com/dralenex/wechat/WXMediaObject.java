/*
 * Holds no state; each media kind's subclass supplies both directions, so a round trip through the
 * channel goes through getBaseData and then getWXMediaMessage.
 */
package com.dralenex.wechat;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage.IMediaObject;

import java.util.Map;

/**
 * Converts one kind of SDK media object to the map that crosses the channel, and back.
 */
abstract class WXMediaObject {

    abstract Map<String, Object> getBaseData(IMediaObject media);

    abstract IMediaObject getWXMediaMessage(Map<String, Object> data);
}
