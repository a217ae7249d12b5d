/*
 * Declares an empty class with no members, state or behavior.
 */
package com.bi.minivideo.main.camera.edit

class EmptyPublishHolder
