/*
 * Gives Gson the generic List<Int> type it needs to parse the saved channel order.
 */
package com.jaldevel.drive.sharelink.ui

import com.google.gson.reflect.TypeToken

internal class ChannelOrderTypeToken : TypeToken<List<Int>>()
