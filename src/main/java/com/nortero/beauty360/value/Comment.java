/*
 * Holds four upper-case-named string fields, CI_LOGO, CS_ID, CS_NAME and ORDER_NO, each with a
 * getter and setter.
 */
package com.nortero.beauty360.value;

public class Comment {
private String CI_LOGO;
private String CS_ID;
private String CS_NAME;
private String ORDER_NO;
public String getCI_LOGO() {
	return CI_LOGO;
}
public String getCS_ID() {
	return CS_ID;
}
public String getCS_NAME() {
	return CS_NAME;
}
public String getORDER_NO() {
	return ORDER_NO;
}
/**
 * The parameter name differs only in case from the field, so the bare upper-case name assigns the
 * field without this.
 */
public void setCI_LOGO(String cI_LOGO) {
	CI_LOGO = cI_LOGO;
}
public void setCS_ID(String cS_ID) {
	CS_ID = cS_ID;
}
public void setCS_NAME(String cS_NAME) {
	CS_NAME = cS_NAME;
}
public void setORDER_NO(String oRDER_NO) {
	ORDER_NO = oRDER_NO;
}
}
