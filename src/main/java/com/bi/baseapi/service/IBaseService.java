package com.bi.baseapi.service;

/**
 * Marker of a service contract that the app implements for a module.
 */
public interface IBaseService {
}
