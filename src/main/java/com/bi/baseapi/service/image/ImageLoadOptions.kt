package com.bi.baseapi.service.image

import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * How a load uses the caches.
 */
class ImageLoadOptions(val skipMemoryCache: Boolean, val diskCacheStrategy: DiskCacheStrategy)
