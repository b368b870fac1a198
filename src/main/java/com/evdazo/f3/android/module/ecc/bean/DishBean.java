package com.evdazo.f3.android.module.ecc.bean;

import java.io.Serializable;

/**
 * A dish of a shop's menu. count is how many the user has chosen; it is not sent by the server.
 * Serializable so the chosen dishes can be passed in an Intent.
 */
public class DishBean implements Serializable {
    public String dishId;
    public String cateId;
    public String dishesName;
    public double price;
    public int count;
    public String attachUrl;
}
