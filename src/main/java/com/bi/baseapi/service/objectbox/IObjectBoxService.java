package com.bi.baseapi.service.objectbox;

import com.bi.baseapi.service.IService;

import io.objectbox.Box;

/**
 * Gives the app's ObjectBox boxes.
 */
public interface IObjectBoxService extends IService {

    <T> Box<T> getBox(Class<T> entityClass);
}
