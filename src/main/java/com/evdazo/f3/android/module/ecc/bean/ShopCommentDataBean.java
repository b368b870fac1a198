package com.evdazo.f3.android.module.ecc.bean;

import java.util.HashMap;
import java.util.List;

/**
 * One comment on a shop. Each images entry holds a picture address under "url".
 */
public class ShopCommentDataBean {
    public String userName;
    public String createdOn;
    public float evaluateStar;
    public String evaluateDesc;
    public String portraitUrl;
    public List<HashMap<String, String>> images;
}
