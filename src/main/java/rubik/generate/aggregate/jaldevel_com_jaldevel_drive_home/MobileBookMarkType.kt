/*
 * Captures the module's own BookMark model as a Gson Type for updateBookmark.
 */
package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_home

import com.google.gson.reflect.TypeToken
import com.cyviren.compass.home.bookmark.model.BookMark

class MobileBookMarkType : TypeToken<BookMark>()
