package com.yy.network;

/**
 * Why a list page is loaded.
 */
public enum LoadType {
    FIRST_IN,
    PULL_DOWN,
    PULL_UP
}
