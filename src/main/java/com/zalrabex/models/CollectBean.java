package com.zalrabex.models;

/**
 * One of the user's collections (boards): id and name.
 */
public class CollectBean {

	private String id;
	private String collect_name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCollect_name() {
		return collect_name;
	}

	public void setCollect_name(String collect_name) {
		this.collect_name = collect_name;
	}
}
