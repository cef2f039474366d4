/*
 * Reads a Response body as text, using "{}" when the body is absent, and parses it as JSON.
 */
package app.payment

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okhttp3.Response

fun Response.asRaw(): String =
    this.body()
        ?.string() ?: "{}"

fun Response.serialize(): JsonElement =
    JsonParser.parseString(asRaw())
