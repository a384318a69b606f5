package com.testin.agent.apm.core;

import java.util.concurrent.ExecutorService;

/**
 * Base of the agent's caches: holds the executor their background work runs on.
 */
public class CacheBase {
	/**
	 * Null until a subclass assigns it.
	 */
	protected ExecutorService executor;
}
