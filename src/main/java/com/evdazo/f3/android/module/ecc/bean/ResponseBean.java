/*
 * Response envelope whose data is a JSON string that callers parse a second time.
 */
package com.evdazo.f3.android.module.ecc.bean;

public class ResponseBean {
    public boolean result;
    public String message;
    public String messageCode;
    public String data;// 数据参数化
}
