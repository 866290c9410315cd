package com.didi.unifylogin.listener.pojo;

/**
 * A page the login screens ask the app to show.
 */
public class WebViewModel {

    private final String url;

    public WebViewModel(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
