/*
 * Tests of sharing from a page. The page calls the bridge's share with per-channel arguments, a
 * share sheet lists one item per channel, and the chosen platform's outcome is loaded back into
 * the page as a JsBridge.onCallback status. SMS opens the composer, and WeChat requests go to its
 * package and come back through WXEntryActivity. A missing app, a cancelled sheet, a failed send
 * or an icon that is no image each return a non-success status. The Alipay case instead feeds a
 * result intent to ShareEntryActivity, which passes it to the callback held by
 * ActivityResultCallBackProxy.
 */
package com.didichuxing.supervise.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didichuxing.supervise.AppTest;
import com.didichuxing.supervise.main.SuperviseActivity;
import com.didichuxing.supervise.webload.JsOpenH5Fragment;
import com.didichuxing.supervise.wxapi.WXEntryActivity;
import com.garmetro.onesharesdk.R;
import com.garmetro.onesharesdk.apshare.ShareEntryActivity;
import com.garmetro.onesharesdk.callback.SimpleShareCallBack;
import com.garmetro.onesharesdk.module.OneKeyShareInfo;
import com.garmetro.onesharesdk.plateforms.AlipayBase;
import com.garmetro.onesharesdk.plateforms.PlatForm;
import com.garmetro.onesharesdk.plateforms.ShareFacade;
import com.garmetro.onesharesdk.plateforms.WeChatBase;
import com.garmetro.onesharesdk.utils.ActivityResultCallBackProxy;
import com.alipay.share.sdk.openapi.APAPIFactory;
import com.torlaren.webload.CommonWebViewEx;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A page opened by a page (JsOpenH5Fragment) calls "share"; the sheet and the platforms answer it. */
public class ShareTest extends AppTest {

    /**
     * Three channels in this order give the sheet its three items: share_sms for SMS, wx_appmsg
     * for a WeChat chat and wx_timeline for Moments.
     */
    private static final String PAGE_ARGS = "{\"share_sms\":{\"phone\":\"10086\",\"content\":\"Join us\"},"
            + "\"wx_appmsg\":{\"title\":\"Drive with us\",\"desc\":\"Join the team\",\"url\":\"https://h5.example/join\"},"
            + "\"wx_timeline\":{\"title\":\"Drivers wanted\",\"desc\":\"Join now\",\"url\":\"https://h5.example/moments\"}}";

    private SuperviseActivity activity;
    private CommonWebViewEx webView;

    @Before
    public void openPage() {
        // The platform API objects are static fields, so they are reset before each test;
        // otherwise an API created in one test, as the Alipay test does, would carry into the
        // next.
        WeChatBase.api = null;
        AlipayBase.api = null;
        activity = launchAs(null, 0).get();
        webView = openPage(activity, JsOpenH5Fragment.class, "https://h5.example/recommend");
    }

    private ViewGroup sheetRow() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The channel items are the children of the sheet's first row, in the order of the page's
        // arguments.
        return sheet.findViewById(R.id.share_ll_row_first);
    }

    private void choose(int index) {
        sheetRow().getChildAt(index).performClick();
        idle();
    }

    private String pageAnswer() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The WeChat app answers by starting the app's entry activity, which closes after passing it on. */
    private static void weChatAnswers(Intent request, int errCode) {
        // The answer echoes the request's transaction so it can be matched to the waiting share;
        // the entry activity must finish as soon as it is created.
        Intent answer = new Intent().putExtra("transaction", request.getStringExtra("transaction"))
                .putExtra("errCode", errCode);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).create().get().isFinishing());
        idle();
    }

    @Test
    public void theSheetOffersSmsAndWeChatAndSmsOpensTheComposer() {
        // The bridge replies to the call at once with success, before anything is chosen; the
        // share's outcome comes later through onCallback.
        assertEquals("{\"code\": 200, \"result\": \"success\"}", call(webView, "share", PAGE_ARGS));
        ViewGroup row = sheetRow();
        assertEquals(3, row.getChildCount());
        String[] names = {"SMS", "WeChat", "Moments"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row.getChildAt(i).findViewById(R.id.share_item_name)).getText());
        }

        choose(0);
        Intent composer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, composer.getAction());
        assertEquals("smsto:10086", composer.getDataString());
        assertEquals("Join us", composer.getStringExtra("sms_body"));
        // The SMS channel reports status 1 once the composer has been started.
        assertEquals("javascript:JsBridge.onCallback(1, {\"status\":1});", pageAnswer());
    }

    @Test
    public void withWeChatInstalledTheMessageGoesOutAndWeChatsAnswerReachesThePage() {
        // Adding a package entry under this name is what makes WeChat count as installed.
        installApp("com.tencent.mm");
        call(webView, "share", PAGE_ARGS);
        choose(1);
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getPackage());
        // The wx_appmsg entry goes out with scene 0; the Moments share below goes out with scene 1
        // and the wx_timeline URL.
        assertEquals(0, toWeChat.getIntExtra("scene", -1));
        assertEquals("Drive with us", toWeChat.getStringExtra("title"));
        assertEquals("Join the team", toWeChat.getStringExtra("description"));
        assertEquals("https://h5.example/join", toWeChat.getStringExtra("webpageUrl"));
        weChatAnswers(toWeChat, 0);
        assertEquals("javascript:JsBridge.onCallback(1, {\"status\":1});", pageAnswer());

        call(webView, "share", PAGE_ARGS);
        choose(2);
        Intent toMoments = shadowOf(app).getNextStartedActivity();
        assertEquals(1, toMoments.getIntExtra("scene", -1));
        assertEquals("https://h5.example/moments", toMoments.getStringExtra("webpageUrl"));
        // An errCode of -2 from WeChat reaches the page as status 2, the same status the sheet's
        // cancel gives, while errCode 0 gave status 1.
        weChatAnswers(toMoments, -2);
        assertEquals("javascript:JsBridge.onCallback(1, {\"status\":2});", pageAnswer());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWeChatIconThatIsNoImageReachesThePageAsAnError() {
        installApp("com.tencent.mm");
        // The icon address answers with something that is not an image, so the share fails with
        // status 3 and nothing is sent to WeChat; idleUntil waits because that status only arrives
        // after the load.
        call(webView, "share", "{\"wx_appmsg\":{\"title\":\"Drive with us\",\"url\":\"https://h5.example/join\","
                + "\"icon\":\"https://sso.example/login\"}}");
        choose(0);
        assertTrue(idleUntil(() -> "javascript:JsBridge.onCallback(1, {\"status\":3});".equals(pageAnswer())));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aWeChatLinkWithNoPictureAtAllStillGoesOut() {
        installApp("com.tencent.mm");
        final OneKeyShareInfo link = new OneKeyShareInfo();
        link.url = "https://h5.example/join";
        // The facade is used directly here with an info holding only a URL and no title,
        // description or picture; onStart hands that same info to the platform, and the request
        // must still go out with the URL.
        ShareFacade facade = new ShareFacade(activity);
        facade.init();
        facade.share(link, PlatForm.PLATFORM_TYPE_WECAHT_SESSION, new SimpleShareCallBack() {
            @Override
            public void onStart(PlatForm form) {
                form.setOneKeyShareInfo(link);
            }
        });
        choose(0);
        assertEquals("https://h5.example/join", shadowOf(app).getNextStartedActivity().getStringExtra("webpageUrl"));
    }

    @Test
    public void withoutWeChatTheTipShowsAndThePageGetsTheError() {
        call(webView, "share", PAGE_ARGS);
        choose(1);
        // Without the package nothing is started; a toast names the missing app and the page gets
        // status 3.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:JsBridge.onCallback(1, {\"status\":3});", pageAnswer());
    }

    @Test
    public void cancelOnTheSheetReachesThePageAsCancel() {
        call(webView, "share", PAGE_ARGS);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_cancel).performClick();
        idle();
        assertEquals("javascript:JsBridge.onCallback(1, {\"status\":2});", pageAnswer());
    }

    @Test
    public void alipaysResultIntentReachesTheWaitingCallback() {
        final StringBuilder heard = new StringBuilder();
        // The Alipay API is created for this test only, since @Before left it null.
        AlipayBase.api = APAPIFactory.createZFBApi(app, "alipay-app-key-placeholder", false);
        SimpleShareCallBack waiting = new SimpleShareCallBack() {
            @Override
            public void onSuccess(Object o) {
                heard.append("success ").append(o).append(';');
            }

            @Override
            public void onComplete(Object o) {
                heard.append("complete");
            }
        };
        // The callback is registered on the proxy singleton before the entry activity is created,
        // because creating that activity delivers the result at once.
        ActivityResultCallBackProxy.getInstance().setCallBack(waiting);
        Intent result = new Intent().putExtra("errCode", 0).putExtra("errStr", "sent");
        ActivityController<ShareEntryActivity> entry = Robolectric.buildActivity(ShareEntryActivity.class, result).create();
        // errCode 0 leads to onSuccess with an object printing as "0 desc:sent", the code followed
        // by errStr, and then to onComplete; the entry activity then finishes.
        assertEquals("success 0 desc:sent;complete", heard.toString());
        assertTrue(entry.get().isFinishing());
    }
}
