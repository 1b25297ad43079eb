/*
 * Bridges the Xiaomi push client to Flutter through one shared singleton that serves both a method
 * channel and an event stream. Method calls can register with the push service using app
 * credentials from the manifest and return a registration id. They can also report whether the
 * device is a Xiaomi build running MIUI, judged from the brand, the manufacturer and system
 * properties. Incoming tokens and messages are posted to the main looper and sent to the current
 * event sink as maps tagged with a "method" name. While no listener is attached they are buffered,
 * and onListen replays them once it gets a sink.
 */
package com.dralenex.xiaomi_push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class XiaomiPushChannel implements  StreamHandler,MethodCallHandler {
    // 小米的key
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    /**
     * If any one of these three properties is present, getRomType reports EMUI, and this check
     * runs before the MIUI and Flyme checks.
     */
    private static final String KEY_EMUI_VERSION_CODE = "ro.build.version.emui";
    private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";

    // 利用系统属性等判断魅族flyme的key
    private static final String KEY_FLYME_ID_FLAG_KEY = "ro.build.display.id";
    /**
     * This keyword is matched case-sensitively as a substring of the display id value, and only
     * when none of the three Flyme flag properties exists.
     */
    private static final String KEY_FLYME_ID_FLAG_VALUE_KEYWORD = "Flyme";
    private static final String KEY_FLYME_ICON_FLAG = "persist.sys.use.flyme.icon";
    private static final String KEY_FLYME_SETUP_FLAG = "ro.meizu.setupwizard.flyme";
    private static final String KEY_FLYME_PUBLISH_FLAG = "ro.flyme.published";

    /**
     * The application context, set by the plugin when it attaches to the engine; requestToken and
     * the ROM checks use it, so they expect it to be set already.
     */
    private Context context = null;
    private static XiaomiPushChannel instance;
    /**
     * The current Flutter listener; it is null before onListen and after onCancel, and while it is
     * null the send methods buffer instead of delivering.
     */
    private EventSink eventSink;
    /**
     * These buffers hold messages that arrived with no listener and are drained in onListen; each
     * one is emptied completely once it grows past ten entries.
     */
    private ArrayList<MiPushMessage> notificationMessages = new ArrayList<>();
    private ArrayList<MiPushMessage> actionNotificationMessages = new ArrayList<>();
    private ArrayList<MiPushMessage> transmitMessages = new ArrayList<>();
    /**
     * Only the most recent undelivered token is kept; a later token overwrites an earlier one.
     */
    private String newToken;
    /**
     * Every send method delivers or buffers inside a runnable posted through this handler, so they
     * touch the sink and the buffers on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private XiaomiPushChannel(){}

    void setApplicationContext(Context context){
        this.context = context;
    }

    private String getDeviceBrand(){
        return Build.BRAND;
    }

    private int getSDKINT(){
        return Build.VERSION.SDK_INT;
    }

    /*华为推送*/
    private boolean hasHuaweiCore(){
        // Returns true only when the brand contains HUAWEI or HONOR, or the manufacturer contains
        // HUAWEI, ignoring case, and the ROM is EMUI and the EMUI API level parses above nine; for
        // example a level of "10" passes and "9" fails.
        boolean isHuawei = false;
        String DeviceBrand = getDeviceBrand();
        int SDKINT = getSDKINT();
        String SdkLevel =  getEMUIApi();
        int SdkLevelInt = 0;
        if (SdkLevel != null && !SdkLevel.isEmpty()) {
            SdkLevelInt = Integer.parseInt(getEMUIApi());
        }
        StrategyConfig.ROM_TYPE romType = getRomType(context);

        if((DeviceBrand.toUpperCase().indexOf("HUAWEI") != -1
                || DeviceBrand.toUpperCase().indexOf("HONOR") != -1
                || Build.MANUFACTURER.toUpperCase().indexOf("HUAWEI") != -1)
                && romType == StrategyConfig.ROM_TYPE.EMUI
                && SdkLevelInt > 9){
            isHuawei = true;
        }else{
            isHuawei = false;
        }
        return isHuawei;
    }

    /**
     * Reads the EMUI API level by reflection on the platform's hidden
     * SystemProperties.get(String), passing the class object as the receiver, which a static
     * method ignores. Any exception, or a null or empty result, yields "0", so this never returns
     * null or an empty string.
     */
    public String getEMUIApi(){
        String SdkLevelValue = "0";
        try{
            Class<?> class_SystemProperties = Class.forName("android.os.SystemProperties");
            Method method_get = class_SystemProperties.getDeclaredMethod("get", String.class);
            SdkLevelValue = (String) method_get.invoke(class_SystemProperties, KEY_EMUI_API_LEVEL);
        }catch(Exception e){
            SdkLevelValue = "0";
            e.printStackTrace();
        }

        if(SdkLevelValue == null || SdkLevelValue.equals("")){
            SdkLevelValue = "0";
        }
        return SdkLevelValue;
    }

    /**
     * Checks property keys in a fixed order: EMUI keys, then MIUI keys, then the three Flyme
     * flags, then a display id containing "Flyme". The first match wins and no match leaves OTHER;
     * for example, a display id without "Flyme" and no other keys gives OTHER. If reading the
     * properties throws IOException, the same order is tried through SystemPropertiesProxy.
     */
    public StrategyConfig.ROM_TYPE getRomType( Context context) {
        StrategyConfig.ROM_TYPE rom_type = StrategyConfig.ROM_TYPE.OTHER;
        try {
            BuildProperties prop = BuildProperties.newInstance();
            if (prop.containsKey(KEY_EMUI_VERSION_CODE)
                    || prop.containsKey(KEY_EMUI_API_LEVEL)
                    || prop.containsKey(KEY_EMUI_CONFIG_HW_SYS_VERSION)) {
                rom_type = StrategyConfig.ROM_TYPE.EMUI;
            } else if (prop.containsKey(KEY_MIUI_VERSION_CODE)
                    || prop.containsKey(KEY_MIUI_VERSION_NAME)
                    ||  prop.containsKey(KEY_MIUI_INTERNAL_STORAGE)) {
                rom_type = StrategyConfig.ROM_TYPE.MIUI;
            } else if(prop.containsKey(KEY_FLYME_ICON_FLAG) || prop.containsKey(KEY_FLYME_SETUP_FLAG) || prop.containsKey(KEY_FLYME_PUBLISH_FLAG)){
                rom_type = StrategyConfig.ROM_TYPE.FLYME;
            }
            else if (prop.containsKey(KEY_FLYME_ID_FLAG_KEY)){
                String value = prop.getProperty(KEY_FLYME_ID_FLAG_KEY);
                if (!TextUtils.isEmpty(value) && value.contains(KEY_FLYME_ID_FLAG_VALUE_KEYWORD)){
                    rom_type = StrategyConfig.ROM_TYPE.FLYME;
                }
            }

        } catch (IOException e) {
            if(SystemPropertiesProxy.isEMUI(context)){
                rom_type = StrategyConfig.ROM_TYPE.EMUI;
            } else if(SystemPropertiesProxy.isMIUI(context)){
                rom_type = StrategyConfig.ROM_TYPE.MIUI;
            } else if(SystemPropertiesProxy.isFlyme(context)){
                rom_type = StrategyConfig.ROM_TYPE.FLYME;
            } else{
                rom_type = StrategyConfig.ROM_TYPE.OTHER;
            }
        }
        return rom_type;
    }

    /**
     * Returns true only when the brand or the manufacturer contains XIAOMI, ignoring case, and
     * getRomType reports MIUI; a Xiaomi manufacturer on any other ROM type gives false.
     */
    private boolean hasMiCore() {
        boolean isMiCore = false;
        String DeviceBrand = getDeviceBrand();
        int SDKINT = getSDKINT();
        String SdkLevel =  getEMUIApi();
        int SdkLevelInt = 0;
        if (SdkLevel != null && !SdkLevel.isEmpty()) {
            SdkLevelInt = Integer.parseInt(getEMUIApi());
        }
        StrategyConfig.ROM_TYPE romType = getRomType(context);

        if((DeviceBrand.toUpperCase().indexOf("XIAOMI") != -1
                || Build.MANUFACTURER.toUpperCase().indexOf("XIAOMI") != -1)
                && romType == StrategyConfig.ROM_TYPE.MIUI){
            isMiCore =true;
        }else{
            isMiCore =false;
        }
        return isMiCore;
    }

    /**
     * Lazily creates the single instance that the plugin hands to both channels, so the context,
     * sink and buffers are shared between them.
     */
    static XiaomiPushChannel getInstance() {
        if (instance == null) {
            instance = new XiaomiPushChannel();
        }
        return instance;
    }

    /**
     * Flattens a push message into the snake_case map sent as the "RemoteMessage" value; each
     * getter result is stored as returned, nulls included.
     */
    private HashMap<String, Object> messageToMap(MiPushMessage message){
        HashMap<String,Object> map = new HashMap<String,Object>();

        map.put("alias", message.getAlias());
        map.put("category", message.getCategory());
        map.put("content", message.getContent());
        map.put("description", message.getDescription());
        map.put("extra", message.getExtra());
        map.put("message_id", message.getMessageId());
        map.put("message_type", message.getMessageType());
        map.put("notify_id", message.getNotifyId());
        map.put("notify_type", message.getNotifyType());
        map.put("pass_through", message.getPassThrough());
        map.put("title", message.getTitle());
        map.put("topic", message.getTopic());
        map.put("user_account", message.getUserAccount());
        return map;

    }

    /**
     * App ID and key come from the manifest meta-data XIAOMI_APPID and XIAOMI_APPKEY. The
     * "com.dralenex.xiaomi_push:" prefix is stripped, so "com.dralenex.xiaomi_push:123" becomes
     * "123".
     */
    private void requestToken(Result result) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing package entry, a missing meta-data bundle or either key being absent all end
        // in the same error, and registration is skipped.
        if(applicationInfo == null || applicationInfo.metaData == null){
            result.error("requestToken", "XIAOMI_APPID and XIAOMI_APPKEY meta-data needed", null);
            return;
        }
        String appID = applicationInfo.metaData.getString("XIAOMI_APPID");
        String appKey = applicationInfo.metaData.getString("XIAOMI_APPKEY");
        if(appID == null || appKey == null){
            result.error("requestToken", "XIAOMI_APPID and XIAOMI_APPKEY meta-data needed", null);
            return;
        }
        // replace removes every occurrence of the prefix, not only a leading one, and a value
        // without the prefix is used unchanged.
        String APP_ID = appID.replace("com.dralenex.xiaomi_push:", "");
        String APP_KEY = appKey.replace("com.dralenex.xiaomi_push:", "");

        MiPushClient.registerPush(context, APP_ID, APP_KEY);

        // The result is whatever registration id getRegId returns at this moment, right after
        // registration is started.
        String token = MiPushClient.getRegId(context);
        result.success(token);
    }

    @Override
    public void onCancel(Object arguments) {
        // Ends and drops the current sink so that later sends buffer instead; with no listener
        // this does nothing, which lets the plugin call it on engine detach without checking.
        if(this.eventSink != null){
            this.eventSink.endOfStream();
            this.eventSink = null;
        }
    }

    @Override
    public void onListen(Object arguments, EventSink _eventSink) {
        // Only one listener is kept: an existing sink is ended before the new one replaces it.
        if(this.eventSink != null){
            this.eventSink.endOfStream();
            this.eventSink = null;
        }
        this.eventSink = _eventSink;
        /*当flutter的eventchanel #listen````一个流订阅时,如果存在有token,并且未发送过token的信息,就把对应的token信息发送过去*/
        if(newToken != null){
            sendToken(this.newToken);
            newToken = null;
        }
        /*同上*/
        if(notificationMessages.size() > 0){
            int size = notificationMessages.size();
            for(int i = 0; i < size; i++){
                sendNotification(notificationMessages.get(i));
            }
            notificationMessages.clear();
        }
        if(transmitMessages.size() > 0){
            int size = transmitMessages.size();
            for(int i = 0; i < size; i++){
                sendMessage(transmitMessages.get(i));
            }
            transmitMessages.clear();
        }
        if(actionNotificationMessages.size() > 0){
            int size = actionNotificationMessages.size();
            for(int i = 0; i < size; i++){
                sendActionNotificationMessages(actionNotificationMessages.get(i));
            }
            actionNotificationMessages.clear();
        }
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // "hasMiCore" answers with a boolean, and any other method name gets notImplemented.
        switch(call.method){
            case "requestToken":
                requestToken(result);
                break;
            case "hasMiCore":
                { result.success(hasMiCore()); break; }
            default:
                result.notImplemented();
        }
    }

    /**
     * Sends an onNewToken event, or keeps the token in newToken for the next onListen when nobody
     * is listening.
     */
    void sendToken(final String token){
        /*把消息发生在主线程*/
        this.mainHandler.post(new Runnable(){
            @Override
            public void run() {
                if(eventSink != null){
                    HashMap<String,Object> args = new HashMap<String,Object>();
                    args.put("method", "onNewToken");
                    args.put("token", token);
                    eventSink.success(args);
                }else{
                    newToken = token;
                }
            }
        });
    }

    /**
     * Sends onNotificationReceived events the same way as sendToken. The buffer is cleared as a
     * whole when an add pushes it past ten, so an eleventh unheard notification discards all
     * eleven.
     */
    void sendNotification(final MiPushMessage notificationMessage){
        this.mainHandler.post(new Runnable(){
            @Override
            public void run() {
                if(eventSink != null){

                    HashMap<String,Object> args = new HashMap<String,Object>();
                    args.put("method", "onNotificationReceived");
                    args.put("RemoteMessage", messageToMap(notificationMessage));
                    eventSink.success(args);
                }else{
                    notificationMessages.add(notificationMessage);
                    //如果长时间都没有监听到事件。防止堆栈出现问题
                    if(notificationMessages.size() > 10){
                        notificationMessages.clear();
                    }
                }
            }
        });
    }

    /**
     * Sends pass-through messages as onMessageReceived events, buffering them in transmitMessages
     * with the same limit of ten.
     */
    void sendMessage(final MiPushMessage transmitMessage){
        this.mainHandler.post(new Runnable(){
            @Override
            public void run() {
                if(eventSink != null){
                    HashMap<String,Object> args = new HashMap<String,Object>();
                    args.put("method", "onMessageReceived");
                    args.put("RemoteMessage", messageToMap(transmitMessage));
                    eventSink.success(args);
                }else{
                    transmitMessages.add(transmitMessage);
                    if(transmitMessages.size() > 10){
                        transmitMessages.clear();
                    }
                }
            }
        });
    }

    /**
     * Public so the plugin can forward messages taken from activity intents; the events are tagged
     * onActionNotificationMessages and buffered with the same limit of ten.
     */
    public void sendActionNotificationMessages(final MiPushMessage notificationMessage){
        this.mainHandler.post(new Runnable(){
            @Override
            public void run() {
                if(eventSink != null){
                    HashMap<String,Object> args = new HashMap<String,Object>();
                    args.put("method", "onActionNotificationMessages");
                    args.put("RemoteMessage", messageToMap(notificationMessage));
                    eventSink.success(args);
                }else{
                    actionNotificationMessages.add(notificationMessage);
                    //如果长时间都没有监听到事件。防止堆栈出现问题
                    if(actionNotificationMessages.size() > 10){
                        actionNotificationMessages.clear();
                    }
                }
            }
        });
    }
}
