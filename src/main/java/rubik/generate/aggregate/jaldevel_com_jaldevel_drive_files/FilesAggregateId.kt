package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_files

import androidx.annotation.Keep

import app.route.registry.annotation.ModelMarker
import app.route.model.RAggregate

/**
 * In the descriptor, <CTX> wraps one <API> block per route, and the blocks are separated by a bar.
 * Inside a block, each <QUER> gives one parameter's Kotlin type in call order, with a trailing ?
 * where the method accepts null, as for the three preload/identity parameters. Only
 * get/select/path/result/key has no <QUER> and carries an <RSUT> of kotlin.String, and its last
 * field reads true where every other block reads false. When a signature in FilesRouteActions
 * changes, its block here must be changed to match.
 */
@ModelMarker
@Keep
class FilesAggregateId : RAggregate("jaldevel://com.jaldevel.drive.files", "1.1.0.0-AUTO", "<CTX><API>cloud/search||false|false|<QUER>androidx.fragment.app.FragmentActivity|false|false|null</QUER>|<QUER>kotlin.String|false|false|null</QUER>|<QUER>kotlin.Int|false|false|null</QUER>|null|null|null|false</API>|<API>delete/files||false|false|<QUER>androidx.fragment.app.FragmentActivity|false|false|null</QUER>|<QUER>kotlin.collections.Collection<com.jaldevel.drive.cloudfile.io.model.CloudFile>|false|false|null</QUER>|<QUER>kotlin.Function0<kotlin.Unit>|false|false|null</QUER>|null|null|null|false</API>|<API>get/select/path/result/key||false|false||<RSUT>kotlin.String</RSUT>|null|null|true</API>|<API>open/dir/activity||false|false|<QUER>android.app.Activity|false|false|null</QUER>|<QUER>com.jaldevel.drive.cloudfile.io.model.CloudFile|false|false|null</QUER>|null|null|null|false</API>|<API>open/image/edit/page||false|false|<QUER>androidx.fragment.app.FragmentActivity|false|false|null</QUER>|<QUER>com.jaldevel.drive.cloudfile.io.model.CloudFile|false|false|null</QUER>|<QUER>kotlin.Function0<kotlin.Unit>|false|false|null</QUER>|null|null|null|false</API>|<API>preload/identity||false|false|<QUER>android.content.Context?|false|false|null</QUER>|<QUER>kotlin.collections.ArrayList<com.jaldevel.drive.base.imageloader.SimpleFileInfo>?|false|false|null</QUER>|<QUER>kotlin.String?|false|false|null</QUER>|null|null|null|false</API>|<API>rename/file||false|false|<QUER>androidx.fragment.app.FragmentActivity|false|false|null</QUER>|<QUER>com.jaldevel.drive.cloudfile.io.model.CloudFile|false|false|null</QUER>|null|null|null|false</API>|<API>set/file/offline/status||false|false|<QUER>android.content.Context|false|false|null</QUER>|<QUER>kotlin.String|false|false|null</QUER>|<QUER>kotlin.Int|false|false|null</QUER>|null|null|null|false</API>|<API>set/file/offline/status/by/server/path||false|false|<QUER>android.content.Context|false|false|null</QUER>|<QUER>kotlin.String|false|false|null</QUER>|<QUER>kotlin.Int|false|false|null</QUER>|null|null|null|false</API>|<API>set/file/offline/status/by/server/path/sync||false|false|<QUER>android.content.Context|false|false|null</QUER>|<QUER>kotlin.String|false|false|null</QUER>|<QUER>kotlin.Int|false|false|null</QUER>|null|null|null|false</API>|<API>start/activity/for/select/path||false|false|<QUER>android.app.Activity|false|false|null</QUER>|<QUER>com.jaldevel.drive.cloudfile.io.model.CloudFile|false|false|null</QUER>|<QUER>kotlin.Int|false|false|null</QUER>|null|null|null|false</API>|||</CTX>")
