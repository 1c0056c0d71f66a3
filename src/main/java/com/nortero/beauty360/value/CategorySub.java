/*
 * Simple sub-category record holding image, id and name strings.
 */
package com.nortero.beauty360.value;

public class CategorySub {

	/**
	 * Leaves all three fields null, for code that fills them through setters.
	 */
	public CategorySub() {
		super();
	}

	private String classImage;
	private String classId;
	private String className;
	public String getClassId() {
		return classId;
	}
	public String getClassImage() {
		return classImage;
	}
	public String getClassName() {
		return className;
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
	/**
	 * Arguments run image, id, name; since all are strings, passing them in the wrong order still
	 * compiles.
	 */
	public CategorySub(String classImage, String classId, String className) {
		super();
		this.classImage = classImage;
		this.classId = classId;
		this.className = className;
	}
	
	

}
