/*
 * Builds request payloads for cart and checkout: a three-key map for one chosen spec option, and a
 * JSON object for one item being ordered.
 */
package app.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * 购物车、下单的参数
 */
public class CartParamUtil {

    /**
     * 规格（类型、颜色、形状、尺码）中选中的一项
     */
    public static LinkedHashMap<String, Object> buildParam(String id, String name, String code) {
        // LinkedHashMap keeps the keys in the order id, name, code when iterated or serialized.
        LinkedHashMap<String, Object> param = new LinkedHashMap<>();
        param.put("id", id);
        param.put("name", name);
        param.put("code", code);
        return param;
    }

    /**
     * 结算时的一件商品
     */
    public static JSONObject createOrderParam(String ms_id, String cs_id, int num, String price, String common, int type) {
        JSONObject param = new JSONObject();
        try {
            param.put("ms_id", ms_id);
            param.put("cs_id", cs_id);
            param.put("num", num);
            param.put("price", price);
            param.put("common", common);
            param.put("type", type);
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and the object is returned with
            // whatever keys were set before the failure.
            e.printStackTrace();
        }
        return param;
    }
}
