/*
 * Captures the route context's BookMark as a Gson Type for getBookmarkByContent.
 */
package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_home

import com.google.gson.reflect.TypeToken

import rubik.generate.context.jaldevel_com_jaldevel_drive_home.BookMark

class BookMarkType : TypeToken<BookMark>()
