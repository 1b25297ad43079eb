/*
 * Bridges the "app_cloud_file" method channel to a send call on class v. Both "upload" and
 * "uploadFile" first check that the local file exists. They then build a c_2 through its builder
 * and pass the file, a key and the caller's token to v.a. Dart is answered from the callback with
 * responseInfo.i(), posted to the main thread. "upload" derives the key from the user id's MD5 hex
 * plus ".jpg", while "uploadFile" takes the key as given.
 */
package app.cloudfile;

import android.os.Handler;
import android.os.Looper;

import e.n.a.d.d_2;
import e.n.a.e.c_2;
import e.n.a.e.n_2;
import e.n.a.e.v;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.File;
import java.security.MessageDigest;

import org.json.JSONObject;

public class CloudFilePlugin implements FlutterPlugin, MethodCallHandler {
  /**
   * Uppercase nibble table, indexed 0 to 15 by toHex.
   */
  private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
          '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;
  /**
   * Bound to the main looper, so callbacks post their Result replies onto the main thread whatever
   * thread they arrive on.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "app_cloud_file");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(MethodCall call, final Result result) {
    if (call.method.equals("upload")) {
      String path = call.argument("filePath");
      String userid = call.argument("userid");
      String upToken = call.argument("upToken");
      // The key is 32 lowercase hex characters followed by ".jpg", so the same user id always maps
      // to the same key.
      String key = md5(userid) + ".jpg";
      File file = new File(path);
      // A missing file is answered with false at once and no call to v is made; otherwise the only
      // reply comes from the callback below.
      if (!file.exists()){
        result.success(false);
        return;
      }
      c_2.b builder = new c_2.b();
      builder.a(true);
      c_2 configuration = builder.a();
      v um = new v(configuration);
      um.a(file, key, upToken,
              new n_2() {
                @Override
                public void a(String s, d_2 responseInfo, JSONObject jsonObject) {
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                      // Runs through handler on the main thread; Dart receives whatever
                      // responseInfo.i() returns.
                      result.success(responseInfo.i());
                    }
                  });
                }
              }, null);

    } else if (call.method.equals("uploadFile")) {
      String path = call.argument("filePath");
      String upToken = call.argument("upToken");
      String key = call.argument("key");
      File file = new File(path);
      // Same existence check as "upload"; the key here comes straight from the "key" argument
      // instead of a hash.
      if (!file.exists()){
        result.success(false);
        return;
      }
      c_2.b builder = new c_2.b();
      builder.a(true);
      c_2 configuration = builder.a();
      v um = new v(configuration);
      um.a(file, key, upToken,
              new n_2() {
                @Override
                public void a(String s, d_2 responseInfo, JSONObject jsonObject) {
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                      result.success(responseInfo.i());
                    }
                  });
                }
              }, null);
    } else {
      result.notImplemented();
    }
  }

  public static final String md5(final String s) {
    try {
      // getBytes uses the platform default charset, which is UTF-8 on Android, so a non-ASCII id
      // is hashed as its UTF-8 bytes.
      byte[] bytes = s.getBytes();
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      messageDigest.update(bytes);
      byte[] digest = messageDigest.digest();
      String result = toHex(digest);
      // toHex produces uppercase letters, so they are lowered here.
      return result.toLowerCase();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static String toHex(byte[] bytes) {
    StringBuilder ret = new StringBuilder(bytes.length * 2);
    for (int i = 0; i < bytes.length; i++) {
      // Example: byte -85 (0xAB) widens to an int, masking with 0xf0 gives 0xA0, and shifting
      // right by 4 gives index 10, 'A'; the low nibble 0x0B then gives 'B', so each byte becomes
      // two characters and a 16-byte MD5 digest becomes 32.
      ret.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
      ret.append(HEX_DIGITS[bytes[i] & 0x0f]);
    }
    return ret.toString();
  }
}
