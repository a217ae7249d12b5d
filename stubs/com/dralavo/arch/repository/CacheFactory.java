// Stand-in for the maker's repository cache factory (not served): the Venus settings only carry it; nothing reads from it.
package com.dralavo.arch.repository;

public interface CacheFactory {
}
