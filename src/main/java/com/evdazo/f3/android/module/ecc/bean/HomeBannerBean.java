package com.evdazo.f3.android.module.ecc.bean;

/**
 * Advert banner of the home screen.
 */
public class HomeBannerBean extends BaseBannerBean {
}
