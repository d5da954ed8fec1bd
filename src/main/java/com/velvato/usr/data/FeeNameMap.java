/*
 * Pairs fee names with prices in a static list of single-entry maps. The list is rebuilt on each
 * call to MapFeeNameAndPrice and shared by every caller.
 */
package com.velvato.usr.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class FeeNameMap implements Serializable {

    private static final long serialVersionUID = 1L;
    private String[] feeName;
    private float[] price;
    public static HashMap<String, Object> hashMap0 = new HashMap<String, Object>();
    public static ArrayList<HashMap<String, Object>> fMapList;//一个可动态变化的列表，以实践收费情况的

    public FeeNameMap() {
        super();
    }


    public FeeNameMap(String[] feeName, float[] price) {
        super();
        this.feeName = feeName;
        this.price = price;

    }


    public static void MapFeeNameAndPrice(String[] feeName, float[] price) {
        fMapList = new ArrayList<HashMap<String, Object>>();

        // Loops over price.length, so feeName must be at least that long; names {A, B} with prices
        // {10, 20} give [{A=10.0}, {B=20.0}].
        for (int i = 0; i < price.length; i++) {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put(feeName[i], price[i]);
            fMapList.add(hashMap);
        }


    }
}
