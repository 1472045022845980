// Stand-in for the app's key decryptor, whose key is not part of this tree: it decrypts nothing, so a
// caller (GetMd5ListJob) takes its "decrypt failed" path and reports it, as it does for any bad key.
package com.jaldevel.drive.kernel.util.encode

object KeyDecryptor {
    /** Always null: without the app's key no data can be decrypted. */
    @JvmStatic
    fun decrypt(data: ByteArray): ByteArray? = null
}
