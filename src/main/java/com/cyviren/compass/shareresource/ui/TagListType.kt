/*
 * Gson type token for List<String>. Subclassing keeps the generic element type that erasure would
 * otherwise lose when deserializing.
 */
package com.cyviren.compass.shareresource.ui

import com.google.gson.reflect.TypeToken

class TagListType : TypeToken<List<String>>()
