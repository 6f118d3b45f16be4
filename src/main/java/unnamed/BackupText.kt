package unnamed

import android.util.Base64

/*
 * The backup's encoding of its long text fields (a series' summary, a chapter's text): Base64 of
 * the UTF-8 bytes, so any text travels as a plain JSON string.
 */

fun encodeText(text: String): String = Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

/**
 * DEFAULT also accepts line-wrapped input; malformed Base64 throws IllegalArgumentException.
 */
fun decodeText(text: String): String = String(Base64.decode(text, Base64.DEFAULT), Charsets.UTF_8)
