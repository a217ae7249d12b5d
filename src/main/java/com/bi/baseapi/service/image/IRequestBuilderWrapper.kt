package com.bi.baseapi.service.image

/**
 * A wrapped image request builder for a resource of type T.
 */
interface IRequestBuilderWrapper<T>
