/*
 * Exercises the bridge between a page and CommonWebViewEx under Robolectric, driving the web
 * view's clients by hand through shadowOf. Once a page finishes loading, the web view loads a
 * javascript: script. Text that the page sends as a prompt goes either to a function registered
 * with addFunction or, with the MyApp: prefix and obj/func/args fields, to an object added through
 * the chrome client's InjectManager. The tests check both the string that answers the prompt and
 * the last URL the web view loaded, which is how a function's callback reaches the page. Each test
 * opens a fresh page at the same address.
 */
package com.torlaren.webload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;

import com.didichuxing.supervise.AppTest;
import com.torlaren.webload.ext.Function;
import com.torlaren.webload.ext.JsCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.util.ReflectionHelpers;

public class JsBridgeTest extends AppTest {

    /** Answers the page with its argument doubled. */
    static class DoubleFunction extends Function {
        @Override
        public void execute(JSONObject argJson, JsCallback callback) {
            super.execute(argJson, callback);
            try {
                // For {"value":21} this answers with {"value":42}, which the second test expects
                // to find inside the loaded javascript: URL.
                callBack(new JSONObject().put("value", argJson.getInt("value") * 2));
            } catch (Exception e) {
                // A missing or non-integer "value" makes getInt throw a checked JSONException; it
                // is rethrown unchecked because execute cannot declare it.
                throw new RuntimeException(e);
            }
        }
    }

    /** An object the page reaches through the injected interface script. */
    public static class Sizes {
        @JavascriptInterface
        public String area(double width, long height, float scale) {
            // For the arguments 1.5, 4 and 0.5, this gives 1.5 × 4 × 0.5 = 3.0, and String.valueOf
            // renders it as "3.0". The mixed parameter types check that JSON numbers are converted
            // to double, long and float.
            return String.valueOf(width * height * scale);
        }
    }

    private CommonWebViewEx openPage() {
        return openPage(launchAs(null, 0).get(), H5Fragment.class, "https://h5.example/page");
    }

    @Test
    public void aFinishedPageGetsTheBridgeScript() {
        CommonWebViewEx webView = openPage();
        // Robolectric's WebView loads nothing, so the page-finished event is raised by hand
        // through the shadow's client.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://h5.example/page");
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:(function () {"));
    }

    @Test
    public void aPromptFromThePageReachesTheRegisteredFunctionAndItsCallbackAnswers() {
        CommonWebViewEx webView = openPage();
        webView.addFunction("double", new DoubleFunction());

        // The prompt itself is answered at once with a fixed success reply; the function's result
        // arrives separately, as a javascript: URL loaded by the web view.
        assertEquals("{\"code\": 200, \"result\": \"success\"}", call(webView, "double", "{\"value\":21}"));
        assertEquals("javascript:JsBridge.onCallback(1, {\"value\":42});", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aCallWithoutAFunctionNameOrWithBadJsonIsAnsweredWithItsCode() {
        CommonWebViewEx webView = openPage();

        // The third argument is 1 but the function name is null, so the call is refused with code
        // 222 and its reason.
        assertEquals("{\"code\": 222, \"result\": \"funcTag is null\"}",
                prompt(webView, "{\"method\":\"call\",\"args\":[null,null,1]}"));
        // A call with no args at all gets code 500; only the prefix is checked, since the message
        // text is not pinned.
        assertTrue(prompt(webView, "{\"method\":\"call\"}").startsWith("{\"code\": 500"));
    }

    private static void addInterface(CommonWebViewEx webView, Object object, String name) {
        // Reads the chrome client's private field mInjectManager by name, so renaming that field
        // breaks this helper.
        InjectManager manager = ReflectionHelpers.getField(shadowOf(webView).getWebChromeClient(), "mInjectManager");
        manager.addJsInterface(object, name);
    }

    @Test
    public void anInterfaceMethodTakesTheNumbersThePageSends() {
        CommonWebViewEx webView = openPage();
        addInterface(webView, new Sizes(), "sizes");

        // The MyApp: prefix routes the prompt to the injected object sizes instead of the function
        // registry.
        assertEquals("3.0", prompt(webView, "MyApp:{\"obj\":\"sizes\",\"func\":\"area\",\"args\":[1.5,4,0.5]}"));
    }

    @Test
    public void aCallToAMethodTheInterfaceLacksIsStillAnswered() {
        CommonWebViewEx webView = openPage();
        addInterface(webView, new Sizes(), "sizes");
        JsPromptResult result = ShadowJsPromptResult.newInstance();

        // The chrome client is called directly with a fresh JsPromptResult, so the test can see
        // how the prompt was ended.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, null,
                "MyApp:{\"obj\":\"sizes\",\"func\":\"volume\",\"args\":[1]}", "", result);
        // For a method the object lacks (volume), the prompt is cancelled rather than left open,
        // so the page's prompt() returns without waiting.
        assertTrue(shadowOf(result).wasCancelled());
    }
}
