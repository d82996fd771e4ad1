/*
 * Holds one cart line as plain fields set through setters. Globals multiplies price and weight by
 * quantity to total the cart, so both are per-unit values.
 */
package com.fenvarix.salonlaurie.products;

/**
 * One cart row: a product in one size, with its unit price, weight and quantity.
 */
public class ProductObj {
	String id, subid, name, desc, image1;
	float price, weight;
	int quantity;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubid() {
		return subid;
	}

	public void setSubid(String subid) {
		this.subid = subid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImage1() {
		return image1;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public int getQuantity() {
		return quantity;
	}

	/**
	 * Quantity is 0 until set, and a row with 0 adds nothing to the totals. For example, price
	 * 12.5 with quantity 2 adds 25.
	 */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
