/*
 * A DataSource whose operations do nothing: add, delete and update always return false, and get
 * always returns null for any ParamPackage.
 */
package com.zalrabex.datasource;

public class BoardInfoDataSource implements DataSource {

	/**
	 * not useful now
	 */
	@Override
	public boolean add(ParamPackage paramPackage) {
		return false;
	}
	
	@Override
	public boolean delete(ParamPackage paramPackage) {
		return false;
	}

	@Override
	public boolean update(ParamPackage paramPackage) {
		return false;
	}

	@Override
	public Object get(ParamPackage paramPackage) {
		return null;
	}

}
