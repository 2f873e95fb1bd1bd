/*
 * Turns a picked image into a cache file of at most 512,000 bytes for sending. prepareImage first
 * copies the content into a src- file. A non-empty file within the limit and of an allowed type is
 * moved unchanged to a photo- name. Any other file is decoded with power-of-two sampling, turned
 * upright, scaled to a longest side of 1600 pixels and handed to compressToFile, which lowers JPEG
 * quality and then size until it fits.
 */
package app.chat.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID

class ImageException(message: String) : Exception(message)

// Largest size, in bytes, of a prepared image.
const val MAX_IMAGE_BYTES = 512_000L
/**
 * Cut-off for the fast path: 500 × 1024 = 512,000 bytes, the same number as MAX_IMAGE_BYTES.
 */
private const val PREP_MAX_BYTES = 500 * 1024L
/**
 * Longest side, in pixels, of a re-encoded image. Decoding samples down only while the image
 * exceeds twice this.
 */
private const val PREP_MAX_DIMENSION = 1600

object ImageUploads {
    val allowedImageMimeTypes: Set<String> =
        setOf("image/jpeg", "image/jpg", "image/png", "image/gif", "image/webp")

    fun prepareImage(context: Context, uri: Uri): PreparedUpload {
        val sourceMime = context.contentResolver.getType(uri)?.lowercase()?.substringBefore(";")?.trim()
        // Shared by every call, so each file name carries its own UUID.
        val cacheDir = File(context.cacheDir, "sendchat-uploads").apply { mkdirs() }
        val raw = File(cacheDir, "src-${UUID.randomUUID()}")
        context.contentResolver.openInputStream(uri)?.use { input ->
            raw.outputStream().use { out -> input.copyTo(out) }
        } ?: throw ImageException("Could not read that image.")

        // With no type from the provider, only the header is read; an undecodable file gets no
        // allowed type, so it goes to the decode step below and is refused there.
        val mime = sourceMime ?: run {
            // Fall back to sniffing the file header for its real type.
            val probe = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(raw.absolutePath, probe)
            probe.outMimeType ?: ""
        }
        val normalizedMime = mime.lowercase().substringBefore(";").trim()

        // A 300 KB PNG takes this path and keeps its bytes. A 2 MB JPEG, an empty file or a type
        // outside the set goes to the decode path instead.
        if (raw.length() in 1..PREP_MAX_BYTES && normalizedMime in allowedImageMimeTypes) {
            val ext = when (normalizedMime) {
                "image/png" -> "png"
                "image/gif" -> "gif"
                "image/webp" -> "webp"
                else -> "jpg"
            }
            val output = File(cacheDir, "photo-${UUID.randomUUID()}.$ext")
            // renameTo can fail, for instance across file systems. This branch then copies the
            // bytes and deletes the source, ending as a move would.
            if (!raw.renameTo(output)) {
                if (!raw.exists()) {
                    throw NoSuchFileException(raw, null, "The source file doesn't exist.")
                }

                if (output.exists()) {
                    val deleted = output.delete()
                    if (!deleted) {
                        throw FileAlreadyExistsException(
                            raw,
                            output,
                            "Tried to overwrite the destination, but failed to delete it.",
                        )
                    }
                }

                if (raw.isDirectory) {
                    if (!output.mkdirs()) {
                        throw FileSystemException(raw, output, "Failed to create target directory.")
                    }
                } else {
                    output.parentFile?.mkdirs()
                    FileInputStream(raw).use { inp ->
                        FileOutputStream(output).use { out ->
                            inp.copyTo(out)
                        }
                    }
                }

                raw.delete()
            }
            return PreparedUpload(output, if (mime == "image/jpg") "image/jpeg" else mime)
        }

        // Too large (or an unusual type): decode down-sampled to bound memory,
        // then re-encode to JPEG and step quality/size until it fits.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(raw.absolutePath, bounds)
        // A failed bounds read leaves width and height at -1. This clamp then stops the loop at
        // sample size 1 and leaves the outcome to the full decode.
        val longest = maxOf(bounds.outWidth, bounds.outHeight).coerceAtLeast(1)
        var sampleSize = 1
        // Doubles until the decoded longest side is at most 3200 pixels. For 8000 px it tries 8000
        // and 4000, then stops at 4 for about 2000 px, which scaleToMaxDimension later brings to
        // 1600.
        while (longest / sampleSize > PREP_MAX_DIMENSION * 2) sampleSize *= 2

        val decoded = BitmapFactory.decodeFile(
            raw.absolutePath,
            BitmapFactory.Options().apply { inSampleSize = sampleSize },
        ) ?: run {
            raw.delete()
            throw ImageException("Could not decode that image.")
        }

        // Decoding drops the EXIF orientation tag, so a phone photo would come
        // out sideways without this. Rotate the pixels upright, then re-encode.
        // EXIF orientation codes 6, 3 and 8 stand for 90, 180 and 270 degrees.
        val degrees = runCatching {
            when (ExifInterface(raw.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        }.getOrDefault(0f)
        val upright = if (degrees != 0f) {
            val matrix = Matrix().apply { postRotate(degrees) }
            // Filtering smooths the rotation. The old bitmap is recycled only when createBitmap
            // returned a new one.
            Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
                .also { if (it !== decoded && !decoded.isRecycled) decoded.recycle() }
        } else {
            decoded
        }

        val bitmap = scaleToMaxDimension(upright, PREP_MAX_DIMENSION)

        val output = File(cacheDir, "photo-${UUID.randomUUID()}.jpg")
        // The finally recycles the last bitmap and deletes the src- file whether or not encoding
        // throws.
        try {
            compressToFile(bitmap, output)
        } finally {
            if (!bitmap.isRecycled) bitmap.recycle()
            raw.delete()
        }
        if (!output.exists() || output.length() == 0L) {
            output.delete()
            throw ImageException("Could not prepare that image.")
        }
        if (output.length() > MAX_IMAGE_BYTES) {
            output.delete()
            throw ImageException("That image is too large (max 500 KB). Try a smaller photo.")
        }
        return PreparedUpload(output, "image/jpeg")
    }

    /**
     * Keeps aspect ratio: 4000 × 3000 with maxSize 1600 gives factor 0.4 and 1600 × 1200. It
     * returns the input itself when it already fits. Otherwise it recycles the input, so callers
     * must use only the result.
     */
    private fun scaleToMaxDimension(bitmap: Bitmap, maxSize: Int): Bitmap {
        val largest = maxOf(bitmap.width, bitmap.height)
        if (largest <= maxSize) return bitmap
        val factor = maxSize.toFloat() / largest
        val width = (bitmap.width * factor).toInt().coerceAtLeast(1)
        val height = (bitmap.height * factor).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
            .also { if (it !== bitmap && !bitmap.isRecycled) bitmap.recycle() }
    }

    /**
     * Each attempt overwrites out, so the file holds the last encoding tried. Quality goes 88, 78,
     * 68, 58, 48, 38, because encode runs before the quality test. If the file is still too big,
     * the longest side shrinks by a quarter each pass, through 1200, 900, 675, 506 and 379, each
     * at quality 72.
     */
    private fun compressToFile(bitmap: Bitmap, out: File) {
        var quality = 88
        var current = bitmap

        // JPEG encode; reduce quality first, then dimensions, until it fits.
        fun encode(): Boolean {
            FileOutputStream(out).use { current.compress(Bitmap.CompressFormat.JPEG, quality, it) }
            return out.length() <= MAX_IMAGE_BYTES
        }

        try {
            while (!encode() && quality > 42) quality -= 10
            var dim = PREP_MAX_DIMENSION
            while (out.length() > MAX_IMAGE_BYTES && dim > 480) {
                dim = (dim * 0.75f).toInt()
                val scaled = scaleToMaxDimension(current, dim)
                // Intermediate scaled copies are recycled, but never the caller's bitmap, which
                // prepareImage recycles itself.
                if (scaled !== current && current !== bitmap && !current.isRecycled) current.recycle()
                current = scaled
                FileOutputStream(out).use { current.compress(Bitmap.CompressFormat.JPEG, 72, it) }
            }
        } finally {
            if (current !== bitmap && !current.isRecycled) current.recycle()
        }
    }
}
