/*
 * Generic contract shared by the data sources: each is driven by a ParamPackage, with add, delete
 * and update reporting a boolean and get returning a Result or throwing API, IO or parse
 * exceptions.
 */
package com.zalrabex.datasource;

import com.zalrabex.exception.ZalraBexApiException;
import com.zalrabex.exception.ZalraBexIOException;
import com.zalrabex.exception.ZalraBexParseException;

public interface DataSource<Result> {
	public boolean add(ParamPackage paramPackage);
	public boolean delete(ParamPackage paramPackage);
	public boolean update(ParamPackage paramPackage);
	abstract public Result get(ParamPackage paramPackage) throws ZalraBexApiException, ZalraBexIOException, ZalraBexParseException;
}
