package com.cyviren.compass.task.model

/** The activity task model of the first commit, under the package the com.cyviren.compass callers import. */
typealias TaskInfo = com.jaldevel.drive.task.model.TaskInfo
