/*
 * Serializable top-level category holding its id, name, image and a count, plus the list of
 * sub-categories under it, all as plain getters and setters with no checks.
 */
package com.nortero.beauty360.value;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryParent implements Serializable {
    private static final long serialVersionUID = -5441423942386739963L;
    /**
     * The count is held as a string, not an int, so callers must parse it before doing arithmetic.
     */
    private String classCount;
    private String classId;
    private String classImage;
    private String className;
    /**
     * Serializing a parent also serializes this list and every element in it.
     */
    private ArrayList<CategorySub> subClassList;

    public String getClassCount() {
        return this.classCount;
    }

    public String getClassId() {
        return this.classId;
    }

    public String getClassImage() {
        return this.classImage;
    }

    public String getClassName() {
        return this.className;
    }

    /**
     * Returns the stored list itself, not a copy, so edits by callers change this category.
     */
    public ArrayList<CategorySub> getSubClassList() {
        return this.subClassList;
    }

    public void setClassCount(String classCount) {
        this.classCount = classCount;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClassImage(String classImage) {
        this.classImage = classImage;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setSubClassList(ArrayList<CategorySub> subClassList) {
        this.subClassList = subClassList;
    }
}
