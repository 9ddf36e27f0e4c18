// Stand-in for the FimScanner library, which no registry serves: it hashes each file it walks (SHA-256)
// and looks the hash up in a small signature list (hash -> number of engines that detect it).
package com.atp.scanner

import android.content.Context
import android.net.Uri
import android.os.Environment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.security.MessageDigest

data class HashRecord(val vt_detection: Int)

data class ScanRecord(val fileName: String, val fileUri: String, val hashRecord: HashRecord)

class FimScanner private constructor() {

    // The EICAR test file, and a harmless PUA test pattern: the text FIM-PUA-TEST-FILE.
    private val signatures = mapOf(
        "275a021bbfb6489e54d471899f7db9d1663fc695ec2fe2a2c4538aabf651fd0f" to 61,
        "7d195765b018fe3a4f2fd8ddd80931e279b23a4a43caee1705dc52750b65b231" to 3
    )

    suspend fun quickScan(context: Context) = scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS))

    suspend fun fullScan(context: Context) = scan(Environment.getExternalStorageDirectory())

    private suspend fun scan(root: File) = withContext(Dispatchers.IO) {
        val files = root.walk().filter { it.isFile && it.canRead() }.toList()
        files.size to files.mapNotNull { file ->
            val digest = MessageDigest.getInstance("SHA-256")
            file.forEachBlock { buffer, bytesRead -> digest.update(buffer, 0, bytesRead) }
            val hash = digest.digest().joinToString("") { "%02x".format(it) }
            signatures[hash]?.let { ScanRecord(file.name, Uri.fromFile(file).toString(), HashRecord(it)) }
        }
    }

    companion object {
        private val scanner = FimScanner()

        fun getInstance() = scanner
    }
}
