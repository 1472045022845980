package com.cyviren.compass

import com.jaldevel.drive.common.component.IBaseActivityCallback

/**
 * The app-side component callback that also holds the app's running services by their short
 * names (for example "photo_backup_service", "video_backup_service"); modules reach them through
 * [getService] on ComponentManager's callback when it is one.
 */
interface ComponentHost : IBaseActivityCallback
