/*
 * Registers the shared Firebase message handling under its own service class.
 */
package com.cyviren.compass.push

class GoogleChannelPushService : BaseFirebaseMessagingService()
