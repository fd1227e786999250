/*
 * Holds one ad unit parsed from a JSON array element. parseList throws JSONException if
 * class_name, unit_id or weight is missing or mistyped, failing the whole array. sizeType is read
 * only when extra is an object; a string extra leaves it null, while an extra object lacking
 * size_type throws.
 */
package com.fenrimex.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUnit {

    public String className;
    public String unitId;
    public double weight;
    public String sizeType;

    public static ArrayList<AdUnit> parseList(JSONArray arr) throws JSONException {
        ArrayList<AdUnit> list = new ArrayList<>(arr.length());
        for (int i = 0, len = arr.length(); i < len; i++) {
            JSONObject jsonObject = arr.getJSONObject(i);
            AdUnit unit = new AdUnit();
            unit.className = jsonObject.getString("class_name");
            unit.unitId = jsonObject.getString("unit_id");
            unit.weight = jsonObject.getDouble("weight");
            if (jsonObject.has("extra")) {
                Object extra = jsonObject.get("extra");
                if (extra instanceof JSONObject) {
                    unit.sizeType = jsonObject.getJSONObject("extra").getString("size_type");
                }
            }
            list.add(unit);
        }
        return list;
    }
}
