package com.zalrabex.datasource;

import java.util.HashMap;

/**
 * Named arguments handed from the *Center classes to a DataSource.
 */
public class ParamPackage extends HashMap<String, Object> {
}
