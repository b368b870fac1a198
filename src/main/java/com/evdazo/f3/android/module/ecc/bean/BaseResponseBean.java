/*
 * Response envelope fields; ShopInfoBean and InitOrderInfoBean add a typed data field.
 */
package com.evdazo.f3.android.module.ecc.bean;

public class BaseResponseBean {
    public boolean result;
    public String message;
    public String messageCode;
}
