package com.evdazo.f3.android.module.ecc.bean;

/**
 * Banner of a shop's page.
 */
public class ShopBannerBean extends BaseBannerBean {
}
