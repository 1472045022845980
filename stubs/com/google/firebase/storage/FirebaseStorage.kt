// Stand-in for Firebase Storage (com.google.firebase:firebase-storage), which no registry serves.
// There is no Storage server here: every upload fails at once and reports that to its failure
// listeners; success and progress listeners are never called.
package com.google.firebase.storage

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

class FirebaseStorage private constructor() {
    val reference: StorageReference get() = StorageReference("")

    companion object {
        private val shared by lazy { FirebaseStorage() }

        @JvmStatic
        fun getInstance(): FirebaseStorage = shared
    }
}

/** A path in the storage bucket. */
class StorageReference internal constructor(val path: String) {
    fun child(pathString: String): StorageReference =
        StorageReference(if (path.isEmpty()) pathString else "$path/$pathString")

    fun putBytes(bytes: ByteArray): UploadTask =
        UploadTask(StorageException("Storage server unreachable, ${bytes.size} bytes to $path not sent"))
}

class StorageException(message: String) : Exception(message)

fun interface OnProgressListener<T> {
    fun onProgress(snapshot: T)
}

/** An upload that has already ended with [error]. */
class UploadTask internal constructor(private val error: Exception) {
    class TaskSnapshot internal constructor(val bytesTransferred: Long, val totalByteCount: Long)

    fun addOnFailureListener(listener: OnFailureListener): UploadTask = apply { listener.onFailure(error) }

    fun addOnSuccessListener(listener: OnSuccessListener<in TaskSnapshot>): UploadTask = this

    fun addOnProgressListener(listener: OnProgressListener<in TaskSnapshot>): UploadTask = this
}
