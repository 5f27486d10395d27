/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package com.zalrabex.offline.core;

public class OfflineLoaderEngine {
}
