/*
 * Serializable registration form data: fourteen string fields with a getter and setter each, no
 * validation and no logic, so every field is null until its setter runs. Because it is
 * Serializable, a partly filled instance can be handed between screens in an Intent or Bundle
 * extra.
 */
package com.garbenor.tongxiang.model;

import java.io.Serializable;

public class RegInfo implements Serializable{
	private static final long serialVersionUID = 1L;

	private String user;
	private String pwd;
	private String type;
	private String account;
	private String name;
	private String sex;
	private String avatar;
	private String province;
	private String city;
	private String district;
	/**
	 * All tag ids are held in this single string field, not in a list.
	 */
	private String tag_ids;
	/**
	 * Coordinates are kept as strings, the same form PostLocationRunner sends for lng and lat.
	 */
	private String lng;
	private String lat;
	/**
	 * A location text kept alongside the coordinates, also sent as a separate string by
	 * PostLocationRunner.
	 */
	private String location;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getTag_ids() {
		return tag_ids;
	}

	public void setTag_ids(String tag_ids) {
		this.tag_ids = tag_ids;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
