package com.nortero.beauty360.value;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds one course entry of a mentor: its id, title, target URL and a list of Intro entries.
 */
public class MentorExample implements Serializable {
    private static final long serialVersionUID = 5124258195784167202L;
    public String id; // 课程id
    public String title; // 课程标题
    public String toUrl; // 点击跳转地址
    /**
     * Not initialized, so it is null until assigned.
     */
    public ArrayList<Intro> exampleDetailList;
}
