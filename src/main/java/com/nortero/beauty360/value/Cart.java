/*
 * Plain holder for one cart line with string fields for logo, comments, favorable time, ids, name,
 * quantity and price, plus an int type, each with a getter and setter.
 */
package com.nortero.beauty360.value;

/**
 * Unlike Address and Brand, this class is not Serializable, so it cannot be put through Java
 * serialization as it is.
 */
public class Cart {
private String ci_logo;
private String common;
private String cs_common;
private String cs_favorable_time;
private String cs_id;
private String cs_name;
private String ms_id;
/**
 * Quantity and price are strings, so any arithmetic needs parsing first, and a non-numeric value
 * fails only then.
 */
private String num;
private String price;
/**
 * An int whose values are not interpreted anywhere in this class.
 */
private int type;
public String getCi_logo() {
	return ci_logo;
}
public String getCommon() {
	return common;
}
public String getCs_common() {
	return cs_common;
}
public String getCs_favorable_time() {
	return cs_favorable_time;
}
public String getCs_id() {
	return cs_id;
}
public String getCs_name() {
	return cs_name;
}
public String getMs_id() {
	return ms_id;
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
public void setCommon(String common) {
	this.common = common;
}
public void setCs_common(String cs_common) {
	this.cs_common = cs_common;
}
public void setCs_favorable_time(String cs_favorable_time) {
	this.cs_favorable_time = cs_favorable_time;
}
public void setCs_id(String cs_id) {
	this.cs_id = cs_id;
}
public void setCs_name(String cs_name) {
	this.cs_name = cs_name;
}
public void setMs_id(String ms_id) {
	this.ms_id = ms_id;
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
}
