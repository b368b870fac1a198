package com.evdazo.f3.android.module.ecc.bean;

/**
 * One shop of the list. distance is in km.
 */
public class HomeShopDataBean {
    public String id;
    public String shopName;
    public String shopAddress;
    public String shopLogo;
    public double distance;
}
