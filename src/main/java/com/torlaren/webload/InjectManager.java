/*
 * Exposes Java objects to page JavaScript through prompt() messages. For each registered name, a
 * generated javascript: URL defines a window object whose functions send 'MyApp:' plus JSON naming
 * the interface, the method and the arguments. handleJsInterfaceCall parses such a message, finds
 * the matching @JavascriptInterface method by name and argument count, invokes it, and answers the
 * prompt with the result. The script is cached in mJsStringCache, and adding or removing an
 * interface clears the cache so the next injection rebuilds it.
 */
package com.torlaren.webload;

import android.annotation.SuppressLint;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InjectManager {

    /**
     * Maps an interface name to its object; the map is created on first use.
     */
    private HashMap<String, Object> mJsInterfaceMap;

    private ChromeClientEx mChromeClientEx;
    private WebViewClientEx mWebViewClientEx;

    /**
     * A weak reference keeps the manager from holding the WebView alive; once it is collected,
     * injection is skipped.
     */
    private WeakReference<CommonWebViewEx> mWebViewRef;
    /**
     * Holds the last generated javascript: URL; null or empty means it must be rebuilt.
     */
    private String mJsStringCache = null;

    /**
     * Prompt messages that start with this header are bridge calls. The key constants below name
     * the JSON fields that the script writes and handleJsInterfaceCall reads.
     */
    private static final String MSG_PROMPT_HEADER = "MyApp:";
    private static final String KEY_INTERFACE_NAME = "obj";
    private static final String KEY_FUNCTION_NAME = "func";
    private static final String KEY_ARG_ARRAY = "args";
    /**
     * Generated JavaScript parameters are named arg0, arg1, and so on.
     */
    private static final String VAR_ARG_PREFIX = "arg";

    InjectManager(CommonWebViewEx webView) {
        mWebViewRef = new WeakReference<>(webView);
    }

    @SuppressLint("NewApi")
    void injectJsInterfaces() {
        CommonWebViewEx webView = mWebViewRef.get();
        // The cached script is reused when there is one; otherwise it is regenerated. With no
        // interfaces registered, the result is null and nothing is loaded.
        if (!TextUtils.isEmpty(mJsStringCache) && webView != null) {
            webView.loadUrl(mJsStringCache);
        } else {
            mJsStringCache = genJsInterfacesString();
            if (!TextUtils.isEmpty(mJsStringCache) && webView != null) {
                webView.loadUrl(mJsStringCache);
            }
        }
    }

    @RequiresApi(api = 17)
    private String genJsInterfacesString() {
        if (mJsInterfaceMap == null || mJsInterfaceMap.size() == 0) {
            mJsStringCache = null;
            return null;
        }
        Iterator<Map.Entry<String, Object>> it = mJsInterfaceMap.entrySet().iterator();
        StringBuilder script = new StringBuilder();
        // Every definition is wrapped in one immediately invoked function, so a single javascript:
        // URL installs all interfaces.
        script.append("javascript:").append("(function JsAddJavascriptInterface_(){");
        try {
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                String jsMethod = createJsMethod(entry.getKey(), entry.getValue());
                script.append(jsMethod);
            }
        } catch (Exception e) {
            return null;
        }
        script.append("})()");
        return script.toString();
    }

    @RequiresApi(api = 17)
    private String createJsMethod(String interfaceName, Object obj) {
        if (TextUtils.isEmpty(interfaceName) || obj == null) {
            return null;
        }
        StringBuilder script = new StringBuilder();
        // If window already has a property with this name, the script only logs and leaves it in
        // place, so repeated injections on every page event do not redefine it.
        script.append("if(typeof(window.").append(interfaceName).append(")").append("!='undefined'){").append("    console.log('window.").append(interfaceName).append("_js_interface_name is exist!!');").append("}else {").append("    window.").append(interfaceName).append("={");

        // getMethods also lists inherited public methods; only those annotated with
        // @JavascriptInterface become JavaScript functions.
        Method[] methods = obj.getClass().getMethods();
        for (Method method : methods) {
            if (method.getAnnotation(JavascriptInterface.class) != null) {
                String methodName = method.getName();
                script.append("        ").append(methodName).append(":function(");
                Class<?>[] parameters = method.getParameterTypes();
                int paramCount = parameters.length;
                // For example, a method with two parameters gets "arg0,arg1", and one with none
                // gets an empty list.
                if (paramCount > 0) {
                    int max = paramCount - 1;
                    for (int i = 0; i < max; ++i) {
                        script.append(VAR_ARG_PREFIX).append(i).append(",");
                    }
                    script.append(VAR_ARG_PREFIX).append(max);
                }
                script.append(") {");
                // A non-void method returns the prompt's answer to the JavaScript caller; that
                // answer is the string passed to confirm, so the caller always receives a string.
                if (method.getReturnType() != void.class) {
                    script.append("            return ").append("prompt('").append(MSG_PROMPT_HEADER).append("'+");
                } else {
                    script.append("            prompt('").append(MSG_PROMPT_HEADER).append("'+");
                }
                // For example, interface "app" with method show(String) produces
                // prompt('MyApp:'+JSON.stringify({obj:'app',func:'show',args:[arg0]})).
                script.append("JSON.stringify({");
                script.append(KEY_INTERFACE_NAME).append(":'").append(interfaceName).append("',");
                script.append(KEY_FUNCTION_NAME).append(":'").append(methodName).append("',");
                script.append(KEY_ARG_ARRAY).append(":[");
                if (paramCount > 0) {
                    int max = paramCount - 1;
                    for (int i = 0; i < max; ++i) {
                        script.append(VAR_ARG_PREFIX).append(i).append(",");
                    }
                    script.append(VAR_ARG_PREFIX).append(max);
                }

                script.append("]})");
                script.append(");");
                script.append("        }, ");
            }
        }
        script.append("    };").append("}");

        return script.toString();
    }

    public void addJsInterface(Object object, String name) {
        if (mJsInterfaceMap == null) {
            mJsInterfaceMap = new HashMap<>();
        }

        mJsInterfaceMap.put(name, object);
        // Putting an existing name replaces its object. Adding does not inject right away; the
        // next page event does.
        mJsStringCache = null;
    }

    public void removeJsInterface(String name) {
        if (mJsInterfaceMap == null) {
            mJsInterfaceMap = new HashMap<>();
        }

        mJsInterfaceMap.remove(name);
        mJsStringCache = null;
        // Removal rebuilds the cache and injects immediately.
        injectJsInterfaces();
    }

    public boolean handleJsInterfaceCall(String message, JsPromptResult result) {
        // A message without the header returns false, leaving the prompt to the caller's normal
        // handling.
        if (!message.startsWith(MSG_PROMPT_HEADER)) {
            return false;
        }
        String msg = message.substring(MSG_PROMPT_HEADER.length());
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String interfaceName = jsonObject.getString(KEY_INTERFACE_NAME);
            String methodName = jsonObject.getString(KEY_FUNCTION_NAME);
            Object[] args = null;
            // getJSONArray throws if "args" is missing, and the catch below handles it. An empty
            // array leaves args null, which invoke accepts for a method with no parameters.
            JSONArray jsonArray = jsonObject.getJSONArray(KEY_ARG_ARRAY);
            if (jsonArray != null) {
                int count = jsonArray.length();
                if (count > 0) {
                    args = new Object[count];
                    for (int i = 0; i < count; i++) {
                        args[i] = jsonArray.get(i);
                    }
                }
            }
            // On success the prompt has already been confirmed; any other outcome falls through to
            // cancel.
            if (invokeJSInterfaceMethod(interfaceName, methodName, args, result)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A call that found no method or failed still answers the page's prompt.
        result.cancel();
        return true;
    }

    private boolean invokeJSInterfaceMethod(String interfaceName, String methodName, Object[] args, JsPromptResult result) {
        boolean succeed = false;

        // An unknown interface name returns false, so the prompt is cancelled.
        Object obj = mJsInterfaceMap.get(interfaceName);
        if (obj == null) {
            return false;
        }

        int argCount = args != null ? args.length : 0;

        try {
            Object retValue;
            Class<?> objClass = obj.getClass();
            // Only the annotated methods that createJsMethod offers, found by name and argument
            // count: a JSON number comes as Integer, Long or Double whatever the parameter's type.
            Method method = null;
            // If several overloads share the same name and argument count, the last one in
            // getMethods order is used.
            for (Method candidate : objClass.getMethods()) {
                if (candidate.getName().equals(methodName) && candidate.getParameterTypes().length == argCount
                        && candidate.getAnnotation(JavascriptInterface.class) != null) {
                    method = candidate;
                }
            }
            if (method == null) {
                throw new NoSuchMethodException(methodName);
            }
            Class<?>[] parameterTypes = method.getParameterTypes();
            for (int i = 0; i < argCount; ++i) {
                // invoke widens Integer and Long, but does not narrow a Double to float.
                if (parameterTypes[i] == float.class && args[i] instanceof Number) {
                    args[i] = ((Number) args[i]).floatValue();
                }
            }
            // A type mismatch the widening cannot bridge, such as a String passed for an int,
            // throws here and leaves succeed false.
            retValue = method.invoke(obj, args);
            // null is confirmed as an empty string; other values go through toString, so a boolean
            // true reaches JavaScript as "true".
            result.confirm(retValue == null || retValue.getClass() == void.class ? "" : retValue.toString());
            succeed = true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return succeed;
    }

}
