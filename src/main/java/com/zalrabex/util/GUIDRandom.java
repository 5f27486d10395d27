package com.zalrabex.util;

import java.util.UUID;

/**
 * A fresh random GUID per instance.
 */
public class GUIDRandom {

	public String valueBeforeMD5 = UUID.randomUUID().toString();
}
