// Replacement for the in-house arch library (not served), written from its callers: the repository cache factory a host hands over (callers only pass it on).
package com.dralavo.arch.repository;

public interface CacheFactory {
}
