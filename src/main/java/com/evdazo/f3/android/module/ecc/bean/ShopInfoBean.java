/*
 * Shop detail response whose Data holds id, name, phone, address, description, business hours,
 * star rate and banners; ShopInfoFragment fills its header from it.
 */
package com.evdazo.f3.android.module.ecc.bean;

import java.util.List;

public class ShopInfoBean extends BaseResponseBean {
    public Data data;

    public static class Data {
        public String id;
        public String shopName;
        public String shopTel;
        public String shopAddress;
        public String shopDesc;
        public String businessTime;
        public String starRate;
        public List<ShopBannerBean> banners;

    }
}
