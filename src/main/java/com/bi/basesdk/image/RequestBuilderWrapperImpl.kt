/*
 * Declares a generic IRequestBuilderWrapper implementation with no members of its own.
 */
package com.bi.basesdk.image

import com.bi.baseapi.service.image.IRequestBuilderWrapper

class RequestBuilderWrapperImpl<T> : IRequestBuilderWrapper<T>
