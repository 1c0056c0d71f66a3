/*
 * Plain holder for the logged-in user's profile: twelve String fields, each with a setter, and no
 * getters in this class.
 */
package com.nortero.beauty360.application;

/**
 * 登录用户的资料
 */
public class User {
    /**
     * No defaults or checks apply, so any field not set stays null. Values such as birthday, grade
     * and score are stored as the text given, not parsed.
     */
    private String userId;
    private String account;
    private String mobile;
    private String userIcon;
    private String nickName;
    private String sex;
    private String birthday;
    private String city;
    private String identityId;
    private String identityName;
    private String grade;
    private String score;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setIdentityName(String identityName) {
        this.identityName = identityName;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
