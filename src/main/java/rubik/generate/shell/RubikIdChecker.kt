/*
 * Builds one local RouteIdCollector and gives it one addComponent entry per routing URI. It then
 * gives one addContext entry for each URI that also has an aggregate id class, and finally calls
 * build(). Every id class is passed as a fully qualified name string, so this code holds no
 * compile-time reference to those classes. All component entries come before the context entries,
 * and build() is the last call. The 15 URIs given an aggregate id class are the same 15, in the
 * same order, whose aggregates RubikInitializer registers.
 */
package rubik.generate.shell

import androidx.annotation.Keep
import app.route.registry.RouteRegistry
import app.route.registry.annotation.ModelMarker
import app.route.model.RouteIdCollector
import com.lanbevo.identity.exception.DuplicateComponentException
import com.lanbevo.identity.exception.DuplicateContextException
import com.lanbevo.identity.exception.UriNotConformException

/**
 * Collects the generated component, aggregate and context id classes for every URI, then checks them.
 */
@Keep
@ModelMarker
@Throws(
    DuplicateComponentException::class,
    DuplicateContextException::class,
    UriNotConformException::class,
    IllegalAccessException::class,
    InstantiationException::class
)
fun RouteRegistry.checkIds() {
    // A new collector is created on every call, so this function carries no entries from one call
    // into the next.
    val collector = RouteIdCollector()
    // Each class string is derived from the URI. The scheme and every dot-separated host segment,
    // joined with underscores, form the package segment. The last segment in PascalCase forms the
    // class prefix. Here that segment is drive, which yields DriveComponentId and DriveAggregateId
    // under the component and aggregate roots.
    collector.addComponent(
        "jaldevel://com.synetor.drive",
        componentIdClass = "rubik.generate.component.jaldevel_com_synetor_drive.DriveComponentId",
        aggregateIdClass = "rubik.generate.aggregate.jaldevel_com_synetor_drive.DriveAggregateId"
    )
    // An underscore inside a segment stays in the package name but is dropped from the class name,
    // so cloud_image gives CloudImageComponentId.
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.cloud_image",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_cloud_image.CloudImageComponentId",
        aggregateIdClass = "rubik.generate.aggregate.jaldevel_com_jaldevel_drive_cloud_image.CloudImageAggregateId"
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.record",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_record.RecordComponentId",
        aggregateIdClass = "rubik.generate.aggregate.jaldevel_com_jaldevel_drive_record.RecordAggregateId"
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.sharelink",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_sharelink.SharelinkComponentId",
        aggregateIdClass = "rubik.generate.aggregate.jaldevel_com_jaldevel_drive_sharelink.SharelinkAggregateId"
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.files",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_files.FilesComponentId",
        aggregateIdClass = "rubik.generate.aggregate.jaldevel_com_jaldevel_drive_files.FilesAggregateId"
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.login",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_login.LoginComponentId",
        aggregateIdClass = "rubik.generate.aggregate.jaldevel_com_jaldevel_drive_login.LoginAggregateId"
    )
    // This aggregateIdClass starts with a different package prefix from its componentIdClass. It
    // is the package RubikInitializer imports BaseModuleAggregate from, so renaming it means
    // changing this string and that import together.
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.base_module",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_base_module.BaseModuleComponentId",
        aggregateIdClass = "rubik.generate.aggregate.dubox_com_jaldevel_drive_base_module.BaseModuleAggregateId"
    )
    // The component, aggregate and context classes for this URI share one package segment, and the
    // YoutubeInfo model is declared in the context one.
    collector.addComponent(
        "jaldevel://com.synetor.drive.lib_business_share_resource",
        componentIdClass = "rubik.generate.component.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceComponentId",
        aggregateIdClass = "rubik.generate.aggregate.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceAggregateId"
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.backup",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_backup.BackupComponentId",
        aggregateIdClass = "rubik.generate.aggregate.jaldevel_com_jaldevel_drive_backup.BackupAggregateId"
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.vip",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_vip.VipComponentId",
        aggregateIdClass = "rubik.generate.aggregate.jaldevel_com_jaldevel_drive_vip.VipAggregateId"
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.home",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_home.HomeComponentId",
        aggregateIdClass = "rubik.generate.aggregate.jaldevel_com_jaldevel_drive_home.HomeAggregateId"
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.unzip",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_unzip.UnzipComponentId",
        aggregateIdClass = "rubik.generate.aggregate.jaldevel_com_jaldevel_drive_unzip.UnzipAggregateId"
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.document",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_document.DocumentComponentId",
        aggregateIdClass = "rubik.generate.aggregate.jaldevel_com_jaldevel_drive_document.DocumentAggregateId"
    )
    // Because both "." and "_" map to "_", this URI shares its package segment
    // (jaldevel_com_jaldevel_drive_resource_group) with any URI spelled resource_group at the same
    // place. The entry for resource_group_base differs only by its _base suffix, so new URIs must
    // not collide after that mapping.
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.resource.group",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_resource_group.GroupComponentId",
        aggregateIdClass = "rubik.generate.aggregate.jaldevel_com_jaldevel_drive_resource_group.GroupAggregateId"
    )
    // The network.search and network_base entries map to separate packages,
    // jaldevel_com_jaldevel_drive_network_search and jaldevel_com_jaldevel_drive_network_base, next to plain
    // network. Near-identical URIs are only told apart by what follows "network".
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.network.search",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_network_search.SearchComponentId",
        aggregateIdClass = "rubik.generate.aggregate.jaldevel_com_jaldevel_drive_network_search.SearchAggregateId"
    )
    // From here on aggregateIdClass is null. These 23 URIs register a component id only, and none
    // gets an addContext call below or a register() call in RubikInitializer.
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.account",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_account.AccountComponentId",
        aggregateIdClass = null
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.lib_business_base_ads",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_lib_business_base_ads.LibBusinessBaseAdsComponentId",
        aggregateIdClass = null
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.lib_dynamic_core",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_lib_dynamic_core.LibDynamicCoreComponentId",
        aggregateIdClass = null
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.kernel",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_kernel.KernelComponentId",
        aggregateIdClass = null
    )
    // The class prefix comes from the whole underscore segment, giving ResourceGroupBase. The
    // dotted resource.group entry takes only its last segment and gives Group.
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.resource_group_base",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_resource_group_base.ResourceGroupBaseComponentId",
        aggregateIdClass = null
    )
    // In the same way, network_base yields NetworkBaseComponentId, while the dotted network.search
    // yields only SearchComponentId.
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.network_base",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_network_base.NetworkBaseComponentId",
        aggregateIdClass = null
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.common",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_common.CommonComponentId",
        aggregateIdClass = null
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.lib_permission_base",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_lib_permission_base.LibPermissionBaseComponentId",
        aggregateIdClass = null
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.filesystem_db",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_filesystem_db.FilesystemDbComponentId",
        aggregateIdClass = null
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.component_mediation",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_component_mediation.ComponentMediationComponentId",
        aggregateIdClass = null
    )
    // Only the first letter after each underscore is capitalized, so cloudfile_base gives
    // CloudfileBase and not CloudFileBase.
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.cloudfile_base",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_cloudfile_base.CloudfileBaseComponentId",
        aggregateIdClass = null
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.lib_business_kernel",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_lib_business_kernel.LibBusinessKernelComponentId",
        aggregateIdClass = null
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.business_core",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_business_core.BusinessCoreComponentId",
        aggregateIdClass = null
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.lib_business_embedded_player",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_lib_business_embedded_player.LibBusinessEmbeddedPlayerComponentId",
        aggregateIdClass = null
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.preview",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_preview.PreviewComponentId",
        aggregateIdClass = null
    )
    // This URI is dotted like resource.group. Only widget feeds the class name, giving
    // WidgetComponentId, while the package segment keeps business_widget.
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.business.widget",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_business_widget.WidgetComponentId",
        aggregateIdClass = null
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.component_base",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_component_base.ComponentBaseComponentId",
        aggregateIdClass = null
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.lib_ext_download",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_lib_ext_download.LibExtDownloadComponentId",
        aggregateIdClass = null
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.monitor",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_monitor.MonitorComponentId",
        aggregateIdClass = null
    )
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.security",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_security.SecurityComponentId",
        aggregateIdClass = null
    )
    // This plain network entry differs from network_base and network.search only in what follows
    // network. That gives three distinct package segments and three distinct class names.
    collector.addComponent(
        "jaldevel://com.jaldevel.drive.network",
        componentIdClass = "rubik.generate.component.jaldevel_com_jaldevel_drive_network.NetworkComponentId",
        aggregateIdClass = null
    )
    // URIs are not limited to the com.jaldevel and com.synetor hosts. The same "." to "_" mapping
    // gives jaldevel_com_torsavio_united_video_preload here.
    collector.addComponent(
        "jaldevel://com.torsavio.united.video.preload",
        componentIdClass = "rubik.generate.component.jaldevel_com_torsavio_united_video_preload.PreloadComponentId",
        aggregateIdClass = null
    )
    // A segment without underscores just has its first letter capitalized, so webplayer gives
    // WebplayerComponentId.
    collector.addComponent(
        "jaldevel://com.torsavio.united.international.webplayer",
        componentIdClass = "rubik.generate.component.jaldevel_com_torsavio_united_international_webplayer.WebplayerComponentId",
        aggregateIdClass = null
    )
    // Context entries take a URI and one class name. Each of these 15 URIs appears above with a
    // non-null aggregateIdClass. The context class uses the component class's package segment
    // under rubik.generate.context, so DriveContextId sits beside DriveComponentId's segment.
    collector.addContext(
        "jaldevel://com.synetor.drive",
        contextIdClass = "rubik.generate.context.jaldevel_com_synetor_drive.DriveContextId"
    )
    collector.addContext(
        "jaldevel://com.jaldevel.drive.cloud_image",
        contextIdClass = "rubik.generate.context.jaldevel_com_jaldevel_drive_cloud_image.CloudImageContextId"
    )
    collector.addContext(
        "jaldevel://com.jaldevel.drive.record",
        contextIdClass = "rubik.generate.context.jaldevel_com_jaldevel_drive_record.RecordContextId"
    )
    collector.addContext(
        "jaldevel://com.jaldevel.drive.sharelink",
        contextIdClass = "rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContextId"
    )
    collector.addContext(
        "jaldevel://com.jaldevel.drive.files",
        contextIdClass = "rubik.generate.context.jaldevel_com_jaldevel_drive_files.FilesContextId"
    )
    collector.addContext(
        "jaldevel://com.jaldevel.drive.login",
        contextIdClass = "rubik.generate.context.jaldevel_com_jaldevel_drive_login.LoginContextId"
    )
    // Unlike the aggregate string for base_module above, this context class uses the same package
    // prefix as the component class.
    collector.addContext(
        "jaldevel://com.jaldevel.drive.base_module",
        contextIdClass = "rubik.generate.context.jaldevel_com_jaldevel_drive_base_module.BaseModuleContextId"
    )
    collector.addContext(
        "jaldevel://com.synetor.drive.lib_business_share_resource",
        contextIdClass = "rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceContextId"
    )
    collector.addContext(
        "jaldevel://com.jaldevel.drive.backup",
        contextIdClass = "rubik.generate.context.jaldevel_com_jaldevel_drive_backup.BackupContextId"
    )
    collector.addContext(
        "jaldevel://com.jaldevel.drive.vip",
        contextIdClass = "rubik.generate.context.jaldevel_com_jaldevel_drive_vip.VipContextId"
    )
    collector.addContext(
        "jaldevel://com.jaldevel.drive.home",
        contextIdClass = "rubik.generate.context.jaldevel_com_jaldevel_drive_home.HomeContextId"
    )
    collector.addContext(
        "jaldevel://com.jaldevel.drive.unzip",
        contextIdClass = "rubik.generate.context.jaldevel_com_jaldevel_drive_unzip.UnzipContextId"
    )
    collector.addContext(
        "jaldevel://com.jaldevel.drive.document",
        contextIdClass = "rubik.generate.context.jaldevel_com_jaldevel_drive_document.DocumentContextId"
    )
    // Each context URI is spelled exactly as in its addComponent call above, dots included. That
    // is how resource.group stays apart from resource_group_base.
    collector.addContext(
        "jaldevel://com.jaldevel.drive.resource.group",
        contextIdClass = "rubik.generate.context.jaldevel_com_jaldevel_drive_resource_group.GroupContextId"
    )
    collector.addContext(
        "jaldevel://com.jaldevel.drive.network.search",
        contextIdClass = "rubik.generate.context.jaldevel_com_jaldevel_drive_network_search.SearchContextId"
    )
    // build() comes after every add call, so it receives all 38 component and 15 context entries.
    // Nothing here catches what it throws, so its exceptions reach the caller as declared by
    // @Throws.
    collector.build()
}
