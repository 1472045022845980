// Stand-in for Firebase In-App Messaging's message model (firebase-inappmessaging is not served).
package com.google.firebase.inappmessaging.model

class Action(val actionUrl: String?)

open class InAppMessage(val campaignId: String?)
