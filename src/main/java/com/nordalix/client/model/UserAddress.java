package com.nordalix.client.model;

/**
 * 收货地址
 *
 * MyAddressActivity passes an address to NewAddressActivity as JsonUtil.toJson(address), which
 * writes the fields under their own names, so the default flag travels as "isDefault".
 */
public class UserAddress {

	private String id; // 地址ID
	private String contact; // 收货人
	private String phone; // 联系电话
	private String address; // 详细地址
	private String post; // 邮编
	private boolean isDefault; // 是否默认地址

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
