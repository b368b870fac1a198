/*
 * Response envelope with a result flag, message, message code and untyped data.
 */
package com.evdazo.f3.android.module.ecc.bean;

public class BaseReponseBean {
    public boolean result;
    public String message;
    public String messageCode;
    public Object data;
}
