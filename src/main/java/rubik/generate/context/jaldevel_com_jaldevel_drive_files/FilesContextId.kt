package rubik.generate.context.jaldevel_com_jaldevel_drive_files

import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import app.route.model.RContext

/**
 * In each API entry the QUER tags list parameter types in call order, keeping nullability and
 * generics, so delete/files reads FragmentActivity, Collection<CloudFile>, then Function0<Unit>,
 * and preload/identity keeps the ? on all three types. An entry with a result adds an RSUT tag and
 * ends in true, as get/select/path/result/key does with kotlin.String; the ten Unit entries have
 * null in that place and end in false. The URI literal must equal FilesContext.URI, and each path
 * must match an Uris constant.
 */
@Keep
@ModelMarker
class FilesContextId : RContext(
    "jaldevel://com.jaldevel.drive.files",
    "1.1.0.0",
    "<CTX><API>cloud/search||false|false|<QUER>androidx.fragment.app.FragmentActivity|false|false|null</QUER>|<QUER>kotlin.String|false|false|null</QUER>|<QUER>kotlin.Int|false|false|null</QUER>|null|null|null|false</API>|<API>delete/files||false|false|<QUER>androidx.fragment.app.FragmentActivity|false|false|null</QUER>|<QUER>kotlin.collections.Collection<com.jaldevel.drive.cloudfile.io.model.CloudFile>|false|false|null</QUER>|<QUER>kotlin.Function0<kotlin.Unit>|false|false|null</QUER>|null|null|null|false</API>|<API>get/select/path/result/key||false|false||<RSUT>kotlin.String</RSUT>|null|null|true</API>|<API>open/dir/activity||false|false|<QUER>android.app.Activity|false|false|null</QUER>|<QUER>com.jaldevel.drive.cloudfile.io.model.CloudFile|false|false|null</QUER>|null|null|null|false</API>|<API>open/image/edit/page||false|false|<QUER>androidx.fragment.app.FragmentActivity|false|false|null</QUER>|<QUER>com.jaldevel.drive.cloudfile.io.model.CloudFile|false|false|null</QUER>|<QUER>kotlin.Function0<kotlin.Unit>|false|false|null</QUER>|null|null|null|false</API>|<API>preload/identity||false|false|<QUER>android.content.Context?|false|false|null</QUER>|<QUER>kotlin.collections.ArrayList<com.jaldevel.drive.base.imageloader.SimpleFileInfo>?|false|false|null</QUER>|<QUER>kotlin.String?|false|false|null</QUER>|null|null|null|false</API>|<API>rename/file||false|false|<QUER>androidx.fragment.app.FragmentActivity|false|false|null</QUER>|<QUER>com.jaldevel.drive.cloudfile.io.model.CloudFile|false|false|null</QUER>|null|null|null|false</API>|<API>set/file/offline/status||false|false|<QUER>android.content.Context|false|false|null</QUER>|<QUER>kotlin.String|false|false|null</QUER>|<QUER>kotlin.Int|false|false|null</QUER>|null|null|null|false</API>|<API>set/file/offline/status/by/server/path||false|false|<QUER>android.content.Context|false|false|null</QUER>|<QUER>kotlin.String|false|false|null</QUER>|<QUER>kotlin.Int|false|false|null</QUER>|null|null|null|false</API>|<API>set/file/offline/status/by/server/path/sync||false|false|<QUER>android.content.Context|false|false|null</QUER>|<QUER>kotlin.String|false|false|null</QUER>|<QUER>kotlin.Int|false|false|null</QUER>|null|null|null|false</API>|<API>start/activity/for/select/path||false|false|<QUER>android.app.Activity|false|false|null</QUER>|<QUER>com.jaldevel.drive.cloudfile.io.model.CloudFile|false|false|null</QUER>|<QUER>kotlin.Int|false|false|null</QUER>|null|null|null|false</API>|||</CTX>"
)
