package com.sollario.timessdk.util

/** Helpers for stored edition content. */
object ContentManipUtils {

    /**
     * The file extension for an image by the first byte of its data: JPEG (0xFF), PNG (0x89),
     * GIF ('G'), WebP ('R', of RIFF) and BMP ('B').
     */
    @JvmField
    val mimeTypesByHeader: Map<Byte?, String> = mapOf(
        0xFF.toByte() to ".jpg",
        0x89.toByte() to ".png",
        'G'.code.toByte() to ".gif",
        'R'.code.toByte() to ".webp",
        'B'.code.toByte() to ".bmp"
    )
}
