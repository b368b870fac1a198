package com.evdazo.f3.android.module.ecc.bean;

/**
 * One banner picture and the page a tap on it opens.
 */
public class BaseBannerBean {
    public String photoUrl;
    public String linkUrl;

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
