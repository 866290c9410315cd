/*
 * Groups the callbacks the app implements for login: a result listener, a location source and a
 * page opener, the last two wrapped by OneLoginFacade.init for the library.
 */
package com.didi.unifylogin.listener;

import android.app.Activity;

import com.didi.unifylogin.listener.pojo.WebViewModel;

public class LoginListeners {

    public interface LoginListener {
        void onSuccess(Activity activity, String token);

        void onCancel();
    }

    public interface LocationListener {
        double getLat();

        double getLng();

        String getMapType();

        int getUtcOffset();

        int getCityId();
    }

    public interface WebViewListener {
        void callWebView(WebViewModel model);
    }
}
