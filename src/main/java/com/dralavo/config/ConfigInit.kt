/*
 * Holds one process-wide ReentrantReadWriteLock, exposed publicly as ConfigInit.lock.
 */
package com.dralavo.config

import java.util.concurrent.locks.ReentrantReadWriteLock

object ConfigInit{

    /**
     * 全局读写锁
     */
    val lock = ReentrantReadWriteLock()
}
