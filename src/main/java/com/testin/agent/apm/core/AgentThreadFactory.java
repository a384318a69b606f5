package com.testin.agent.apm.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the agent's threads; daemon threads, so they never keep the process alive.
 */
public class AgentThreadFactory implements ThreadFactory {
	/**
	 * Static, so names stay unique across all factories: TestinAgent-1, TestinAgent-2, and so on.
	 */
	private static final AtomicInteger count = new AtomicInteger();

	@Override
	public Thread newThread(Runnable r) {
		Thread th = new Thread(r, "TestinAgent-" + count.incrementAndGet());
		th.setDaemon(true);
		return th;
	}
}
