package com.bi.baseapi.service.image

/**
 * A wrapped image request manager.
 */
interface IRequestManagerWrapper
