package com.cyviren.compass

/**
 * The app's backup tasks as the components see them; handed to [ComponentInitializer] at start.
 */
class BackupTaskAdapter
