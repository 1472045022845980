/*
 * Captures CheckBookmarkStateResult as a Gson Type for the
 * HomeAggregate.checkBookmarkStateByContent mapping.
 */
package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_home

import com.google.gson.reflect.TypeToken

import rubik.generate.context.jaldevel_com_jaldevel_drive_home.CheckBookmarkStateResult

class CheckBookmarkStateResultType : TypeToken<CheckBookmarkStateResult>()
