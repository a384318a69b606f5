package com.testin.agent.storage;

/**
 * 50 * 1024 = 51200 bytes; it is mutable, and CacheScanner reads it on each pass.
 */
public class StorageLimits {
	/** Size in bytes at which the Lastsave file is uploaded. */
	public static long maxFileSize = 50 * 1024;
}
