/*
 * Registers the 15 generated aggregates by calling each one's register() inside with(registry),
 * which makes the registry the implicit receiver for these calls. The list matches, entry for
 * entry and in the same order, the URIs that checkIds gives an aggregateIdClass. URIs with a null
 * aggregate class have nothing to register here.
 */
package rubik.generate.shell

import androidx.annotation.Keep
import app.route.registry.RouteRegistry
import app.route.registry.annotation.ModelMarker
import rubik.generate.aggregate.jaldevel_com_jaldevel_drive_backup.BackupAggregate
import rubik.generate.aggregate.dubox_com_jaldevel_drive_base_module.BaseModuleAggregate
import rubik.generate.aggregate.jaldevel_com_jaldevel_drive_cloud_image.CloudImageAggregate
import rubik.generate.aggregate.jaldevel_com_jaldevel_drive_document.DocumentAggregate
import rubik.generate.aggregate.jaldevel_com_jaldevel_drive_files.FilesAggregate
import rubik.generate.aggregate.jaldevel_com_jaldevel_drive_home.HomeAggregate
import rubik.generate.aggregate.jaldevel_com_jaldevel_drive_login.LoginAggregate
import rubik.generate.aggregate.jaldevel_com_jaldevel_drive_network_search.SearchAggregate
import rubik.generate.aggregate.jaldevel_com_jaldevel_drive_record.RecordAggregate
import rubik.generate.aggregate.jaldevel_com_jaldevel_drive_resource_group.GroupAggregate
import rubik.generate.aggregate.jaldevel_com_jaldevel_drive_sharelink.SharelinkAggregate
import rubik.generate.aggregate.jaldevel_com_jaldevel_drive_unzip.UnzipAggregate
import rubik.generate.aggregate.jaldevel_com_jaldevel_drive_vip.VipAggregate
import rubik.generate.aggregate.jaldevel_com_synetor_drive.DriveAggregate
import rubik.generate.aggregate.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceAggregate

/**
 * With an expression body, init returns what with returns. That is the value of the last
 * register() call, SearchAggregate.register(), not the registry.
 */
@Keep
@ModelMarker
fun init(registry: RouteRegistry) = with(registry) {
    DriveAggregate.register()
    CloudImageAggregate.register()
    RecordAggregate.register()
    SharelinkAggregate.register()
    FilesAggregate.register()
    LoginAggregate.register()
    // BaseModuleAggregate comes from a package whose prefix differs from the other imports. It is
    // the same package checkIds names for BaseModuleAggregateId.
    BaseModuleAggregate.register()
    LibBusinessShareResourceAggregate.register()
    BackupAggregate.register()
    VipAggregate.register()
    HomeAggregate.register()
    UnzipAggregate.register()
    DocumentAggregate.register()
    GroupAggregate.register()
    SearchAggregate.register()
}
