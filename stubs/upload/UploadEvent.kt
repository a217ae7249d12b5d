// Replacement for the upload library's progress event (not served), written from its callers.
package upload

/** Progress of one file's upload: current of total bytes sent; when complete, url is where it went. */
data class UploadEvent(val path: String, val url: String, val complete: Boolean, val current: Long, val total: Long)
