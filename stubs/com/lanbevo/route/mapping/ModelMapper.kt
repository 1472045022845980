// Stand-in for the Rubik router runtime (renamed com.lanbevo here), which no registry serves:
// only the members that the generated rubik/ code and app.route.registry call.
package com.lanbevo.route.mapping

import com.google.gson.Gson
import java.lang.reflect.Type

/** Maps a module's model onto the route context's class of the same shape. */
object ModelMapper {
    private val gson = Gson()

    /** [value] as [type]: itself when it already is one, else copied field by field through JSON; null stays null. */
    @JvmStatic
    fun map(value: Any?, type: Type): Any? {
        if (value == null) return null
        if (type is Class<*> && type.isInstance(value)) return value
        return gson.fromJson(gson.toJson(value), type)
    }
}
