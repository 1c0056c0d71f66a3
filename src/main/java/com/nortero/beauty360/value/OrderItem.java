/*
 * Holds one order line: logo, count, price, cs_id, name, an int type and a cs_common text. The
 * getter for cs_common does not return the stored text. It parses that text as JSON and joins the
 * option names it finds into one display string, while the setter stores the raw text. As a
 * result, passing getCs_common's result back into setCs_common changes the stored value.
 */
package com.nortero.beauty360.value;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderItem implements Serializable {
    private static final long serialVersionUID = -2369832070646442422L;

    private String ci_logo;
    private String num; // 商品数量
    private String price; // 商品价格
    private String cs_id; // 商品ID
    private String name; // 商品名称
    /**
     * Defaults to 0 when the no-arg constructor is used, which matches neither value listed in the
     * comment.
     */
    private int type; // 课程类型1位面对面授课，2为远程指导
    private String cs_common; // 扩展属性描述
    private String isEvaluate; // 是否已评论

    /**
     * Parameters come in the order ci_logo, cs_common, num, price, cs_id, name, then type, which
     * differs from the field order. Because all but type are Strings, passing two of them in
     * swapped order still compiles. isEvaluate is not set here and stays null.
     */
    public OrderItem(String ci_logo, String cs_common, String num, String price, String cs_id, String name, int type) {
        super();
        this.ci_logo = ci_logo;
        this.cs_common = cs_common;
        this.num = num;
        this.price = price;
        this.cs_id = cs_id;
        this.name = name;
        this.type = type;
    }

    /**
     * 获取类型
     */
    private String getTypeString(Object obj) {
        // A null value returns the empty string without attempting to parse.
        if (obj == null) {
            return "";
        }
        String typeStr = obj.toString();
        StringBuffer sb = new StringBuffer();
        // An empty string also yields "", because sb stays empty.
        if (!TextUtils.isEmpty(typeStr)) {
            JSONObject type;
            try {
                type = new JSONObject(typeStr);
                // Keys are checked in the fixed order colour, shape, size, type, whatever their
                // order in the JSON. Each present key must hold an object with a "name" string,
                // and each name is followed by a "、" separator. For example,
                // {"size":{"name":"M"},"colour":{"name":"Red"}} builds "Red、M、".
                if (type.has("colour")) {
                    sb.append(type.getJSONObject("colour").getString("name") + "、");
                }
                if (type.has("shape")) {
                    sb.append(type.getJSONObject("shape").getString("name") + "、");
                }
                if (type.has("size")) {
                    sb.append(type.getJSONObject("size").getString("name") + "、");
                }
                if (type.has("type")) {
                    sb.append(type.getJSONObject("type").getString("name") + "、");
                }
                // Removes the trailing separator, so the example above becomes "Red、M". The check
                // skips the removal when no key matched.
                if (!TextUtils.isEmpty(sb.toString())) {
                    sb = sb.deleteCharAt(sb.length() - 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public String getCi_logo() {
        return ci_logo;
    }

    public String getCs_common() {
        // Returns the formatted option names, not the raw text given to setCs_common or the
        // constructor.
        return getTypeString(cs_common);
    }

    public String getCs_id() {
        return cs_id;
    }

    public String getIsEvaluate() {
        return isEvaluate;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getPrice() {
        return price;
    }

    public int getType() {
        return type;
    }

    public void setCi_logo(String ci_logo) {
        this.ci_logo = ci_logo;
    }

    public void setCs_common(String cs_common) {
        this.cs_common = cs_common;
    }

    public void setCs_id(String cs_id) {
        this.cs_id = cs_id;
    }

    public void setIsEvaluate(String isEvaluate) {
        this.isEvaluate = isEvaluate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints only logo, count, price, cs_id and name; type, cs_common and isEvaluate are left
        // out.
        return "ci_logo=" + ci_logo + ", num=" + num + ", price=" + price + ", cs_id=" + cs_id + ", name=" + name;
    }

    /**
     * Leaves every String field null and type at 0.
     */
    public OrderItem() {

    }

}
