package com.nortero.beauty360.value;

import java.io.Serializable;

/**
 * Holds one person's icon, intro, nickname, profession age and service area as five Strings. All
 * of them are null until their setter runs, and no check is made on any value. Each getter returns
 * the stored value as is. The accessor names follow the field names exactly, including
 * getService_are and setService_are.
 */
public class Servicer implements Serializable {

    private String icon;
    private String member_intro;
    private String nickname;
    private String profession_age;
    private String service_are;

    public String getIcon() {
        return icon;
    }

    public String getMember_intro() {
        return member_intro;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfession_age() {
        return profession_age;
    }

    public String getService_are() {
        return service_are;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMember_intro(String member_intro) {
        this.member_intro = member_intro;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setProfession_age(String profession_age) {
        this.profession_age = profession_age;
    }

    public void setService_are(String service_are) {
        this.service_are = service_are;
    }

}
