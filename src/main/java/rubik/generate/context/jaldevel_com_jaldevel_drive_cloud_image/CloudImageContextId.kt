/*
 * Declares the cloud image module's route context, giving RContext the module URI, a version
 * string and a descriptor of every call.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_cloud_image

import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import app.route.model.RContext

/**
 * The descriptor has one API entry for each of the nine paths in CloudImageContext.Uris, in the
 * same order. Each entry names the fully qualified parameter types in call order; for example,
 * delete/cloud_media/by_fsid lists android.content.Context, then
 * kotlin.collections.List<kotlin.Long>. Callback parameters appear as Function types: download and
 * share list kotlin.Function0<kotlin.Unit>, while map/cloud_media/duration_by_fsId lists a
 * Function1 from the Long-to-Pair map to Unit. The URI repeats CloudImageContext.URI as a literal
 * rather than referring to the constant.
 */
@ModelMarker
@Keep
public class CloudImageContextId : RContext("jaldevel://com.jaldevel.drive.cloud_image", "1.1.2", "<CTX><API>delete/cloud_media/by_fsid||false|false|<QUER>android.content.Context|false|false|null</QUER>|<QUER>kotlin.collections.List<kotlin.Long>|false|false|null</QUER>|null|null|null|false</API>|<API>delete/cloud_media/by_server_path||false|false|<QUER>android.content.Context|false|false|null</QUER>|<QUER>kotlin.collections.List<kotlin.String>|false|false|null</QUER>|null|null|null|false</API>|<API>diff||false|false|<QUER>android.content.Context|false|false|null</QUER>|null|null|null|false</API>|<API>download||false|false|<QUER>androidx.fragment.app.FragmentActivity|false|false|null</QUER>|<QUER>kotlin.collections.Collection<com.jaldevel.drive.cloudfile.io.model.CloudFile>|false|false|null</QUER>|<QUER>kotlin.Function0<kotlin.Unit>|false|false|null</QUER>|null|null|null|false</API>|<API>insert/cloud_media/by_cloudfile||false|false|<QUER>android.content.Context|false|false|null</QUER>|<QUER>kotlin.collections.List<com.jaldevel.drive.cloudfile.io.model.CloudFile>|false|false|null</QUER>|null|null|null|false</API>|<API>map/cloud_media/duration_by_fsId||false|false|<QUER>androidx.lifecycle.LifecycleOwner|false|false|null</QUER>|<QUER>kotlin.String|false|false|null</QUER>|<QUER>kotlin.collections.Collection<kotlin.Long>|false|false|null</QUER>|<QUER>kotlin.Function1<kotlin.collections.Map<kotlin.Long, kotlin.Pair<kotlin.Long, kotlin.Int>>, kotlin.Unit>|false|false|null</QUER>|null|null|null|false</API>|<API>share||false|false|<QUER>androidx.fragment.app.FragmentActivity|false|false|null</QUER>|<QUER>kotlin.collections.Collection<com.jaldevel.drive.cloudfile.io.model.CloudFile>|false|false|null</QUER>|<QUER>kotlin.Boolean|false|false|null</QUER>|<QUER>kotlin.Function0<kotlin.Unit>|false|false|null</QUER>|null|null|null|false</API>|<API>update/offline_status/by_fsid||false|false|<QUER>android.content.Context|false|false|null</QUER>|<QUER>kotlin.Long|false|false|null</QUER>|<QUER>kotlin.Int|false|false|null</QUER>|null|null|null|false</API>|<API>update/offline_status/by_server_path||false|false|<QUER>android.content.Context|false|false|null</QUER>|<QUER>kotlin.String|false|false|null</QUER>|<QUER>kotlin.Int|false|false|null</QUER>|null|null|null|false</API>|||</CTX>")
