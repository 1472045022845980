package com.cyviren.compass.service

import com.synetor.drive.service.TeraBoxJobService

/**
 * The job service under the component name that the modules' clients (the XManager classes) send
 * their intents to, "com.cyviren.compass.service.JobService": the app's TeraBoxJobService, which
 * hands each job to its handler.
 */
class JobService : TeraBoxJobService()
