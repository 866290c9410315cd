package com.torlaren.webload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;

import com.torlaren.fragment.MIntent;
import com.didichuxing.supervise.AppTest;
import com.didichuxing.supervise.main.SuperviseActivity;
import com.torlaren.webload.ext.Function;
import com.torlaren.webload.ext.JsCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class JsBridgeTest extends AppTest {

    /** Answers the page with its argument doubled. */
    static class DoubleFunction extends Function {
        @Override
        public void execute(JSONObject argJson, JsCallback callback) {
            super.execute(argJson, callback);
            try {
                callBack(new JSONObject().put("value", argJson.getInt("value") * 2));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static class Prompt extends JsPromptResult {
        String answer;

        Prompt() {
            super(null);
        }

        @Override
        public void confirm(String result) {
            answer = result;
        }
    }

    private CommonWebViewEx openPage() {
        grantStartPermissions();
        SuperviseActivity activity = launch().get();
        Bundle args = new Bundle();
        args.putString(H5Fragment.KEY_URL, "https://h5.example/page");
        MIntent intent = new MIntent.Builder().setClass(H5Fragment.class).setTag("page").build();
        intent.putExtras(args);
        activity.startFragment(intent);
        H5Fragment page = (H5Fragment) activity.findByFragmentTag("page");
        return page.webView;
    }

    @Test
    public void aFinishedPageGetsTheBridgeScript() {
        CommonWebViewEx webView = openPage();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://h5.example/page");
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:(function () {"));
    }

    @Test
    public void aPromptFromThePageReachesTheRegisteredFunctionAndItsCallbackAnswers() {
        CommonWebViewEx webView = openPage();
        webView.addFunction("double", new DoubleFunction());
        ShadowWebView shadow = shadowOf(webView);
        WebChromeClient chrome = shadow.getWebChromeClient();

        Prompt prompt = new Prompt();
        assertTrue(chrome.onJsPrompt(webView, null,
                "{\"method\":\"call\",\"args\":[\"double\",{\"value\":21},7]}", "", prompt));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("{\"code\": 200, \"result\": \"success\"}", prompt.answer);
        assertEquals("javascript:JsBridge.onCallback(7, {\"value\":42});", shadow.getLastLoadedUrl());
    }

    @Test
    public void aCallWithoutAFunctionNameOrWithBadJsonIsAnsweredWithItsCode() {
        CommonWebViewEx webView = openPage();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();

        Prompt noName = new Prompt();
        chrome.onJsPrompt(webView, null, "{\"method\":\"call\",\"args\":[null,null,1]}", "", noName);
        assertEquals("{\"code\": 222, \"result\": \"funcTag is null\"}", noName.answer);

        Prompt bad = new Prompt();
        chrome.onJsPrompt(webView, null, "{\"method\":\"call\"}", "", bad);
        assertTrue(bad.answer.startsWith("{\"code\": 500"));
    }
}
