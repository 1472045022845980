/*
 * Captures AddBookmarkResult as a Gson Type for mapping in HomeAggregate.addBookmark.
 */
package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_home

import com.google.gson.reflect.TypeToken

import rubik.generate.context.jaldevel_com_jaldevel_drive_home.AddBookmarkResult

class AddBookmarkResultType : TypeToken<AddBookmarkResult>()
