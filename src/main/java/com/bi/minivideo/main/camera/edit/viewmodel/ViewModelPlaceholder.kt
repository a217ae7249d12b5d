/*
 * Declares an empty class with no members or behaviour.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

class ViewModelPlaceholder
