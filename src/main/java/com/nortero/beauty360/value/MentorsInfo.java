/*
 * Holds a mentor's profile: identity, sex and collect flags as ints, rating and skill figures as
 * text, price, avatar URL, level and comment count. It also carries lists of courses, album
 * images, brands, consumables and HaoCaiEva evaluations. Everything is reached through plain
 * accessors with no logic or validation.
 */
package com.nortero.beauty360.value;

import java.io.Serializable;
import java.util.ArrayList;

public class MentorsInfo implements Serializable {
    private static final long serialVersionUID = -4906467617410312378L;

    /**
     * id, sex, iscollect and eCount are ints that default to 0 when never set. In particular, an
     * unset sex reads as 0, and an unset iscollect reads as 0, the same as an explicit 0. Here
     * iscollect is an int, while HaoCaiDetail keeps its iscollect as a String.
     */
    private int id;// 老师id
    private int sex;// 性别0=男,1=女
    private int iscollect;// 是否收藏0=否,1=是
    /**
     * introduce and intruduction are two separate fields with their own accessors; setting one
     * does not fill the other.
     */
    private String introduce; // 个人简介
    private String avg;// 用户评价星级 取整 如：4
    private String addUser; // 制单人
    private String addTime;// 创建时间
    private String intruduction; // 个人介绍
    /**
     * This and the other rating figures are stored as text, including any formatting the source
     * gives them, and are never parsed here.
     */
    private String professional; // 专业水平 如：98%
    private String communicate;// 沟通能力
    private String punctual; // 是否准时 如：95%
    private String workingLife;// 从业年限
    private String price; // 会面费用
    private String fileUrl; // 头像地址
    private String name;// 姓名
    private String level; // 讲师等级
    private int eCount;// 评论数
    // 讲师课程列表
    private ArrayList<MentorExample> exampleList;
    // 轮播相册图片列表
    private ArrayList<Intro> mentorsFileList;
    // 美丽品牌信息
    private ArrayList<Brand> brandInfoList;
    // 美丽品牌消耗品列表
    private ArrayList<Consumable> brandConsumableList;
    // 评价列表
    private ArrayList<HaoCaiEva> elist;

    public String getAddTime() {
        return addTime;
    }

    public String getAddUser() {
        return addUser;
    }

    public String getAvg() {
        return avg;
    }

    public ArrayList<Consumable> getBrandConsumableList() {
        return brandConsumableList;
    }

    public ArrayList<Brand> getBrandInfoList() {
        return brandInfoList;
    }

    public String getCommunicate() {
        return communicate;
    }

    public ArrayList<HaoCaiEva> getElist() {
        return elist;
    }

    public ArrayList<MentorExample> getExampleList() {
        return exampleList;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getId() {
        return id;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getIntruduction() {
        return intruduction;
    }

    public int getIscollect() {
        return iscollect;
    }

    public String getLevel() {
        return level;
    }

    public ArrayList<Intro> getMentorsFileList() {
        return mentorsFileList;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getProfessional() {
        return professional;
    }

    public String getPunctual() {
        return punctual;
    }

    public int getSex() {
        return sex;
    }

    public String getWorkingLife() {
        return workingLife;
    }

    /**
     * The accessors for eCount are named geteCount and seteCount. Renaming them changes the public
     * method names that callers use.
     */
    public int geteCount() {
        return eCount;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setAddUser(String addUser) {
        this.addUser = addUser;
    }

    public void setAvg(String avg) {
        this.avg = avg;
    }

    public void setBrandConsumableList(ArrayList<Consumable> brandConsumableList) {
        this.brandConsumableList = brandConsumableList;
    }

    public void setBrandInfoList(ArrayList<Brand> brandInfoList) {
        this.brandInfoList = brandInfoList;
    }

    public void setCommunicate(String communicate) {
        this.communicate = communicate;
    }

    /**
     * Stores the list reference as given, with no copy and no null check.
     */
    public void setElist(ArrayList<HaoCaiEva> elist) {
        this.elist = elist;
    }

    public void setExampleList(ArrayList<MentorExample> exampleList) {
        this.exampleList = exampleList;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setIntruduction(String intruduction) {
        this.intruduction = intruduction;
    }

    public void setIscollect(int iscollect) {
        this.iscollect = iscollect;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setMentorsFileList(ArrayList<Intro> mentorsFileList) {
        this.mentorsFileList = mentorsFileList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProfessional(String professional) {
        this.professional = professional;
    }

    public void setPunctual(String punctual) {
        this.punctual = punctual;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setWorkingLife(String workingLife) {
        this.workingLife = workingLife;
    }

    public void seteCount(int eCount) {
        this.eCount = eCount;
    }

}
