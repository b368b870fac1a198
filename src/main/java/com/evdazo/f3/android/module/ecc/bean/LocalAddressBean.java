package com.evdazo.f3.android.module.ecc.bean;

/**
 * The addressComponent of a place. Field names follow the server JSON.
 */
public class LocalAddressBean {
    public String district;
    public String street;
    public String street_number;
}
