/*
 * Serializable record for one delivery address: recipient name and phone, city, postcode and full
 * address text, its own id, the owning user id, and a default flag, each read and written through
 * a plain getter and setter.
 */
package com.nortero.beauty360.value;

import java.io.Serializable;

public class Address implements Serializable{
	/**
	 * Fixed so that serialized copies stay readable while the field layout stays compatible;
	 * changing it makes earlier serialized objects fail to deserialize.
	 */
	private static final long serialVersionUID = -4597189534773235387L;
	private String reapAddress;//收货地址全称
	private String reapCity;//收货地址城市
	/**
	 * Kept as an int rather than a boolean; nothing shown here gives meaning to particular values.
	 */
	private int reapDefault;//收货地址是否是默认地址
	private String reapId;//收货地址id
	private String reapPostCode;//收货地址邮编
	private String reapUserMobile;//收货地址用户电话
	private String reapUserName;//收货地址用户姓名
	/**
	 * Unlike reapId, this names the user the address belongs to, not the address itself.
	 */
	private String userId;//用户ID
	public String getReapAddress() {
		return reapAddress;
	}
	public String getReapCity() {
		return reapCity;
	}
	public int getReapDefault() {
		return reapDefault;
	}
	public String getReapId() {
		return reapId;
	}
	public String getReapPostCode() {
		return reapPostCode;
	}
	public String getReapUserMobile() {
		return reapUserMobile;
	}
	public String getReapUserName() {
		return reapUserName;
	}
	public String getUserId() {
		return userId;
	}
	public void setReapAddress(String reapAddress) {
		this.reapAddress = reapAddress;
	}
	public void setReapCity(String reapCity) {
		this.reapCity = reapCity;
	}
	public void setReapDefault(int reapDefault) {
		this.reapDefault = reapDefault;
	}
	public void setReapId(String reapId) {
		this.reapId = reapId;
	}
	public void setReapPostCode(String reapPostCode) {
		this.reapPostCode = reapPostCode;
	}
	public void setReapUserMobile(String reapUserMobile) {
		this.reapUserMobile = reapUserMobile;
	}
	public void setReapUserName(String reapUserName) {
		this.reapUserName = reapUserName;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	

}
