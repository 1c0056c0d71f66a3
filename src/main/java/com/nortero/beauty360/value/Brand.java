/*
 * Serializable holder for one brand's data: name, id, introduction, culture and company profile
 * text, prices, a collect flag, and lists of consumables, intro entries, mentors and examples.
 * Every member is a plain getter or setter; getters hand back the stored objects and setters store
 * the references they receive, so no list is ever copied.
 */
package com.nortero.beauty360.value;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Brand implements Serializable {
    /**
     * Fixed version id; changing it makes previously serialized Brand objects fail to deserialize.
     */
    private static final long serialVersionUID = -2253038669412795097L;
    private String addTime;
    /**
     * Java serialization of a Brand only succeeds if every element in these lists is itself
     * serializable.
     */
    private ArrayList<Consumable> brandConsumableList;
    private String brandCulture;
    /**
     * Both this list and brandLogList hold Intro items but are kept as separate lists.
     */
    private List<Intro> brandFileList;
    private List<Intro> brandLogList;
    private ArrayList<MentorsInfo> brandMentorsList;
    private String companyProfile;
    private ArrayList<MentorExample> exampleList;
    private int id;
    private String introduce;
    /**
     * An int flag; no particular values are given meaning in this class.
     */
    private int iscollect;
    private String name;
    /**
     * Both prices are held as text, so no number parsing or formatting happens here.
     */
    private String price;
    private String showprice;

    public String getAddTime() {
        return this.addTime;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes items changes this brand's
     * data.
     */
    public ArrayList<Consumable> getBrandConsumableList() {
        return this.brandConsumableList;
    }

    public String getBrandCulture() {
        return this.brandCulture;
    }

    public List<Intro> getBrandFileList() {
        return this.brandFileList;
    }

    public List<Intro> getBrandLogList() {
        return this.brandLogList;
    }

    public ArrayList<MentorsInfo> getBrandMentorsList() {
        return this.brandMentorsList;
    }

    public String getCompanyProfile() {
        return this.companyProfile;
    }

    public ArrayList<MentorExample> getExampleList() {
        return this.exampleList;
    }

    public int getId() {
        return this.id;
    }

    public String getIntroduce() {
        return this.introduce;
    }

    public int getIscollect() {
        return this.iscollect;
    }

    public String getName() {
        return this.name;
    }

    public String getPrice() {
        return this.price;
    }

    public String getShowprice() {
        return this.showprice;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    /**
     * Stores the given list reference without copying; later changes to that list show up here.
     */
    public void setBrandConsumableList(ArrayList<Consumable> brandConsumableList) {
        this.brandConsumableList = brandConsumableList;
    }

    public void setBrandCulture(String brandCulture) {
        this.brandCulture = brandCulture;
    }

    public void setBrandFileList(List<Intro> brandFileList) {
        this.brandFileList = brandFileList;
    }

    public void setBrandLogList(List<Intro> brandLogList) {
        this.brandLogList = brandLogList;
    }

    public void setBrandMentorsList(ArrayList<MentorsInfo> brandMentorsList) {
        this.brandMentorsList = brandMentorsList;
    }

    public void setCompanyProfile(String companyProfile) {
        this.companyProfile = companyProfile;
    }

    public void setExampleList(ArrayList<MentorExample> exampleList) {
        this.exampleList = exampleList;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setIscollect(int iscollect) {
        this.iscollect = iscollect;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setShowprice(String showprice) {
        this.showprice = showprice;
    }
}
