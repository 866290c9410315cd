/*
 * Connects page script to registered Function objects through prompt messages. init reads the
 * bridge script from assets once, and getPreloadJs hands it out as a javascript: URL. callFunction
 * decodes each prompt whose text starts with {"method", finds the Function by tag on the
 * CommonWebViewEx, and runs it on the main thread. It then answers the prompt with a JSON status
 * built by getReturn, while the Function's own results go back through the JsCallback created
 * here.
 */
package com.torlaren.webload.ext;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.torlaren.utils.FileUtil;
import com.torlaren.utils.GsonUtil;
import com.torlaren.utils.UiThreadHandler;
import com.torlaren.webload.CommonWebViewEx;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

    private static final String TAG = "JsBridge";

    private static final String JS_CALL_JAVA_HEADER = "js_call_java_header_";

    private static final String RETURN_RESULT_FORMAT = "{\"code\": %d, \"result\": %s}";

    private static final String JS_FILE_NAME = "WebViewJsBridge.js";

    /**
     * This stays null until init runs, so getPreloadJs returns null before then.
     */
    private static String sPreloadJS;

    private JsBridge() {
    }

    /**
     * It is synchronized and guarded, so the asset is read only on the first call, and later calls
     * keep that first script.
     */
    public static synchronized void init(Context context) {
        if (sPreloadJS == null) {
            sPreloadJS = "javascript:" + FileUtil.readAssetFile(context, JS_FILE_NAME);
        }
    }

    public static String getPreloadJs() {
        return sPreloadJS;
    }

    /**
     * 解析JS回调，执行JAVA方法
     *
     * @param view      WebView控件
     * @param callback  回调内容
     * @param result    调用返回结果
     *
     * @return 是否为JS回调
     */
    public static boolean callFunction(WebView view, String callback, JsPromptResult result) {
        // Returning false tells the caller this prompt is not a bridge call, so it keeps its
        // normal handling.
        if (TextUtils.isEmpty(callback) || !callback.startsWith("{\"method\"")) {
            return false;
        }
        if (!TextUtils.isEmpty(callback)) {
            try {
                JSONObject jsonObj = new JSONObject(callback);
                // The args array is positional: tag, optional argument object, then the integer
                // callback id. A missing id makes getInt throw, and that is answered with code
                // 500.
                JSONArray args = jsonObj.getJSONArray("args");
                String funcTag = args.isNull(0) ? null : args.getString(0);
                JSONObject argJson = args.isNull(1) ? null : args.getJSONObject(1);
                if (argJson != null && TextUtils.isEmpty(argJson.toString())) {
                    argJson = null;
                }
                JsCallback jsCallback = new JsCallback(view, args.getInt(2));
                if (funcTag != null) {
                    realCallFunction(view, funcTag, argJson, jsCallback);
                    // This reply is sent as soon as dispatch returns. When execute was posted, it
                    // has not run yet, so results reach the page only through the JsCallback.
                    result.confirm(getReturn(callback, 200, "success"));
                } else {
                    result.confirm(getReturn(callback, 222, "funcTag is null"));
                }
            } catch (JSONException e) {
                // The cause's message is used when there is one.
                if (e.getCause() != null) {
                    result.confirm(getReturn(callback, 500, "method execute error:" + e.getCause().getMessage()));
                } else {
                    result.confirm(getReturn(callback, 500, "method execute error:" + e.getMessage()));
                }
            }
        }
        return true;
    }

    /**
     * Example: code 200 with "success" gives {"code": 200, "result": "success"}. Strings are
     * quoted with inner double quotes backslash-escaped. Numbers, booleans and JSONObject are
     * inserted as they are, and anything else goes through GsonUtil.
     */
    private static String getReturn(String callback, int code, Object obj) {
        String result;
        if (obj == null) {
            result = "null";
        } else if (obj instanceof String) {
            result = "\"" + ((String)obj).replace("\"", "\\\"") + "\"";
        } else if (obj instanceof Integer || obj instanceof Long || obj instanceof Boolean
                || obj instanceof Float || obj instanceof Double || obj instanceof JSONObject) {
            result = String.valueOf(obj);
        } else {
            result = GsonUtil.jsonFromObject(obj);
        }
        // Locale.ENGLISH keeps the %d digits ASCII whatever the device locale.
        String json = String.format(Locale.ENGLISH, RETURN_RESULT_FORMAT, code, result);
        Log.d(TAG, "call json: " + callback + " result:" + json);
        return json;
    }

    private static void realCallFunction(WebView webView, String func, final JSONObject argJson, final JsCallback jsCallback) {
        // The view must be a CommonWebViewEx or the cast throws. An unknown tag gives null, and
        // then nothing runs.
        final Function function = ((CommonWebViewEx)webView).getFunction(func);
        if (function != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    function.execute(argJson, jsCallback);
                }
            };
            // On the main thread, execute runs inline; from any other thread, it is handed to
            // UiThreadHandler.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                UiThreadHandler.post(runnable);
            }
        }
    }
}
