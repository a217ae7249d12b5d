/*
 * Declares an IRequestManagerWrapper implementation built from a Glide RequestManager, without a
 * body.
 */
package com.bi.basesdk.image

import com.bi.baseapi.service.image.IRequestManagerWrapper
import com.bumptech.glide.RequestManager

class RequestManagerWrapperImpl(glideRequestManager: RequestManager) : IRequestManagerWrapper
