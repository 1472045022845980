/*
 * Computes one MD5 per upload block of a file by reading it once in 16 KiB segments. The block
 * size comes from BlockSizeCalculator for the given file size. Each block's segments feed one
 * digest, whose encoded result is appended when the block ends. A read failure clears the list and
 * retries the whole pass up to two times. After that, or on other errors, the list is returned as
 * it stands.
 */
package com.cyviren.compass.util

import android.os.SystemClock

import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.util.RFile
import com.jaldevel.drive.kernel.util.encode.ByteEncoder
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e

import java.io.BufferedInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.util.zip.CRC32
import kotlin.math.ceil

private const val SEGMENT_SIZE = 16384

@Tag("FileMd5Slice")
class FileMd5Slicer {

    /**
     * Counts retries across the recursive calls. The IOException handler resets it to 0, so each
     * top-level call starts from zero.
     */
    private var retryCount = 0

    /**
     * 计算文件各分块的MD5列表
     */
    fun computeSliceMd5List(fileSize: Long, localFile: RFile): List<String> {
        val allMd5List = mutableListOf<String>()
        val dynamicUploadBlockSize = BlockSizeCalculator.getBlockSize(fileSize)
        // Example: a fileSize of 40000 with a block size of 32768 gives 2 blocks, and sliceCount
        // is then 2.
        val blockCount = ceil(fileSize.toDouble() / dynamicUploadBlockSize).toInt()
        "fileSize.toDouble(): ${fileSize.toDouble()} , ${"dynamicUploadBlockSize:$dynamicUploadBlockSize ,ceil:${ceil(fileSize.toDouble() / dynamicUploadBlockSize)}, result: $blockCount".e()}"
        val buffer = ByteArray(SEGMENT_SIZE)
        val sliceCount = dynamicUploadBlockSize.toLong() / SEGMENT_SIZE
        var buf: BufferedInputStream? = null
        try {
            val slicedNetMD5WholeMD5 = MessageDigest.getInstance("MD5")
            val slicedMD5Uni = MessageDigest.getInstance("MD5")
            val slicedNetMD5WholeMD5Uni = MessageDigest.getInstance("MD5")
            val crc = CRC32()
            val fileInputStream: InputStream? =
                localFile.openInputStream2(BaseShellApplication.getContext())
            buf = BufferedInputStream(fileInputStream, SEGMENT_SIZE)
            for (i in 0 until blockCount) {
                for (k in 0 until sliceCount) {
                    // Only the segment that crosses fileSize is shortened. In the example, block 1
                    // segment 0 would end at 49152, so it takes 40000 - 32768 = 7232 bytes.
                    val md5BlockSize =
                        if ((i * sliceCount + k + 1) * SEGMENT_SIZE > fileSize) {
                            (fileSize - (i * sliceCount + k) * SEGMENT_SIZE).toInt()
                        } else {
                            SEGMENT_SIZE
                        }
                    var readTotal = 0
                    // read may return fewer bytes than asked, so this loops until the segment is
                    // full. Reaching end of stream first goes to the IOException retry.
                    while (readTotal < md5BlockSize) {
                        val n = buf.read(buffer, readTotal, md5BlockSize - readTotal)
                        if (n < 0) throw IOException("Unexpected end of stream")
                        readTotal += n
                    }
                    slicedNetMD5WholeMD5.update(buffer, 0, md5BlockSize)
                    slicedNetMD5WholeMD5Uni.update(buffer, 0, md5BlockSize)
                    if (i == 0 && k < 16) {
                        slicedMD5Uni.update(
                            buffer,
                            0,
                            md5BlockSize
                        )
                    }
                    crc.update(buffer, 0, md5BlockSize)
                    // Stops after the short last segment. When the size is an exact multiple, the
                    // loops end on their own instead.
                    if ((i * sliceCount + k + 1) * SEGMENT_SIZE > fileSize) {
                        break
                    }
                }
                // digest() also resets the digest, so each block's MD5 covers only its own
                // segments.
                allMd5List.add(ByteEncoder.encode(slicedNetMD5WholeMD5.digest()))
            }
        } catch (e: FileNotFoundException) {
            // FileNotFoundException is caught before IOException, so a missing file is logged
            // without retrying.
            e.message.e()
        } catch (e: IOException) {
            "IOException : allMd5List clear".e()
            allMd5List.clear()

            // 最多重试两次
            retryCount++
            if (retryCount <= 2) {
                SystemClock.sleep(500)
                // Each retry re-reads from the start after 500 ms. A third failure leaves the list
                // empty.
                allMd5List.addAll(computeSliceMd5List(fileSize, localFile))
            }
            retryCount = 0

            e.message.e()
        } catch (e: Exception) {
            // Other errors return the hashes of the blocks finished so far.
            e.message.e()
        } finally {
            try {
                // buf stays null if opening the stream failed.
                buf?.close()
            } catch (e: IOException) {
                e.localizedMessage.e()
            }
        }
        return allMd5List
    }
}
