/*
 * Turns a contacts response into EmailContact values, dropping null entries, empty values and
 * duplicates, and using each value as both name and email; returns null when getContactList does.
 */
@file:JvmName("EmailContactKt")

package com.cyviren.compass.sharelink.model

import com.torsavio.kotlin.extension.toArrayList
import com.cyviren.compass.sharelink.domain.job.server.response.ShareLinkGetEmailContactsResponse

fun ShareLinkGetEmailContactsResponse.convertToEmailContacts(): List<EmailContact>? {
    return getContactList()?.asSequence()
            ?.filterNotNull()
            ?.filterNot { it.value.isNullOrEmpty() }
            ?.distinct()
            ?.map { EmailContact(it.value!!,  it.value!!) }
            ?.toArrayList()
}
