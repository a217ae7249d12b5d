package com.bi.musicstore.music

/**
 * Ads the host app may show in the store; the store asks nothing of it yet.
 */
interface IAdService
