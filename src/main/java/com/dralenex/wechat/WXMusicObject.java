/*
 * Converts between the SDK's music object and a map. getBaseData copies the six URL and lyric
 * fields into a map under the same key names and adds a runtimeType. getWXMediaMessage builds a
 * new SDK object from such a map.
 */
package com.dralenex.wechat;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage.IMediaObject;

import java.util.HashMap;
import java.util.Map;

class WXMusicObject extends WXMediaObject {

    @Override
    Map<String, Object> getBaseData(IMediaObject media) {
        // Throws ClassCastException if media is not a music object.
        com.tencent.mm.opensdk.modelmsg.WXMusicObject obj = (com.tencent.mm.opensdk.modelmsg.WXMusicObject) media;
        Map<String, Object> data = new HashMap<>();
        data.put("musicUrl", obj.musicUrl);
        data.put("musicLowBandUrl", obj.musicLowBandUrl);
        data.put("musicDataUrl", obj.musicDataUrl);
        data.put("musicLowBandDataUrl", obj.musicLowBandDataUrl);
        data.put("songAlbumUrl", obj.songAlbumUrl);
        data.put("songLyric", obj.songLyric);
        // Yields ".WXMusicObject" with the leading dot kept.
        data.put("runtimeType", WXMusicObject.class.getName().replace("com.dralenex.wechat", ""));
        return data;
    }

    @Override
    IMediaObject getWXMediaMessage(Map<String, Object> data) {
        // runtimeType is not read back here, and each field is fetched with null as the default.
        com.tencent.mm.opensdk.modelmsg.WXMusicObject obj = new com.tencent.mm.opensdk.modelmsg.WXMusicObject();
        obj.musicUrl = Tools.getOrDefault(data, "musicUrl", null);
        obj.musicLowBandUrl = Tools.getOrDefault(data, "musicLowBandUrl", null);
        obj.musicDataUrl = Tools.getOrDefault(data, "musicDataUrl", null);
        obj.musicLowBandDataUrl = Tools.getOrDefault(data, "musicLowBandDataUrl", null);
        obj.songAlbumUrl = Tools.getOrDefault(data, "songAlbumUrl", null);
        obj.songLyric = Tools.getOrDefault(data, "songLyric", null);
        return obj;
    }
}
