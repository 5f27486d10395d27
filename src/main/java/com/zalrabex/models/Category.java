package com.zalrabex.models;

/**
 * A discovery channel: id and display name.
 */
public class Category {

	public int id;
	public String name;

	public Category() {
	}

	public Category(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
