/*
 * Declares a class with no fields, members or constructor parameters.
 */
package com.dralavo.davinci.editor.module.bean

class EmptyBean
