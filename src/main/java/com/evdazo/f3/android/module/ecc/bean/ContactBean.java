/*
 * Serializable booking form that holds shop, user, booking time, party size, private-room type id,
 * contact title, name, phone, remark and shop address, and getJsonRequestParams copies these
 * fields into request parameters.
 */
package com.evdazo.f3.android.module.ecc.bean;

import com.evdazo.f3.android.util.async_http.JsonRequestParams;

import java.io.Serializable;

public class ContactBean implements Serializable{
    public String client;
    public String shopId;// 点餐shopId,
    public String shopName;// 点餐shopName,
    public String userId;// userId
    public String bespeakTime;// 预约时间,
    public String bespeakPersonCount;// 预约人数,
    public String tableType;//包房类型id
    public String contactType;// 联系人称呼,
    public String contactName;// 联系人姓名,
    public String contactTel;// 联系人手机号,
    public String orderRemark;// 订单备注,
    public String shopAddress;

    /**
     * Sets "client" to the constant "android" and copies every other field except shopAddress; the
     * client field itself is never read, and each null field is passed to put unchanged.
     */
    public JsonRequestParams getJsonRequestParams() {
        JsonRequestParams params = new JsonRequestParams();
        params.put("client", "android");
        params.put("shopId", shopId);
        params.put("userId", userId);
        params.put("shopName", shopName);
        params.put("bespeakTime", bespeakTime);
        params.put("bespeakPersonCount", bespeakPersonCount);
        params.put("contactType", contactType);
        params.put("contactName", contactName);
        params.put("contactTel", contactTel);
        params.put("orderRemark", orderRemark);
        params.put("tableType", tableType);
        return params;
    }

}
