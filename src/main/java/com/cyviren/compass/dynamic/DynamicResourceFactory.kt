package com.cyviren.compass.dynamic

import android.content.Context
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.IHandlable

/**
 * Creates the share-resource service, which lives in the dynamic share-resource feature. The class
 * is looked up by name, so a build or install without that feature gets null and ServiceManager
 * leaves the service out.
 */
object DynamicResourceFactory {
    private const val SHARE_RESOURCE_SERVICE =
        "com.cyviren.compass.shareresource.domain.ShareResourceService"

    @JvmStatic
    fun create(scheduler: Any, context: Context): IHandlable<*>? {
        return try {
            val constructor = Class.forName(SHARE_RESOURCE_SERVICE).constructors.firstOrNull {
                it.parameterTypes.size == 2 &&
                    it.parameterTypes[0].isInstance(scheduler) &&
                    it.parameterTypes[1].isAssignableFrom(Context::class.java)
            } ?: return null
            constructor.newInstance(scheduler, context) as? IHandlable<*>
        } catch (t: Throwable) {
            t.e()
            null
        }
    }
}
