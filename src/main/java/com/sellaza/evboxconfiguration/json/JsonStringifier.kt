/*
 * Flattens a JSONObject into a compact text of values only. Keys are dropped, values are joined by
 * commas, nested objects go in braces and non-empty arrays in brackets, and strings appear without
 * quotes. serializeObject and serializeArray recurse through the append helpers, which add the
 * leading comma when one is needed. Example: {"a":1,"b":[2,{"c":"x"}]} becomes 1,[2,{x}].
 */
package com.sellaza.evboxconfiguration.json

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JsonStringifier() {

    /**
     * Nested values are matched by exact class, so a subclass of JSONObject or JSONArray falls
     * through to appendValue and is written with toString.
     */
    private val objectClass: Class<*> = JSONObject::class.java
    private val arrayClass: Class<*> = JSONArray::class.java

    fun serializeObject(jObj: JSONObject): String {
        var output = ""
        var includeComma = false
        // Values are written in the order keys() returns them; a key whose read throws
        // JSONException is logged and skipped.
        for (key in jObj.keys()) {
            val keyStr = key.toString()
            var value = ""

            try {
                if (jObj.get(keyStr).javaClass == arrayClass) {
                    value = appendArray(jObj.get(keyStr) as JSONArray, includeComma)
                } else if (jObj.get(keyStr).javaClass == objectClass) {
                    value = appendObject(jObj.get(keyStr) as JSONObject, includeComma)
                } else {
                    value = appendValue(jObj.get(keyStr).toString(), includeComma)
                }

                output += value
                // Set after the first value is written, so every later value gets a leading comma.
                if (!includeComma) includeComma = true

            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        return output
    }

    private fun serializeArray(jArray: JSONArray): String {
        var arr = ""
        val len = jArray.length()

        for (i in 0..len - 1) {
            try {
                // Within an array, only the first element is written without a leading comma.
                val includeComma = i > 0
                if (jArray.get(i).javaClass == arrayClass) {
                    arr += appendArray(jArray.get(i) as JSONArray, includeComma)
                } else if (jArray.get(i).javaClass == objectClass) {
                    arr += appendObject(jArray.get(i) as JSONObject, includeComma)
                } else {
                    arr += appendValue(jArray.get(i).toString(), includeComma)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        return arr
    }

    private fun appendObject(obj: JSONObject, includeComma: Boolean): String {
        val out = serializeObject(obj)
        return if (includeComma)
            ",{$out}"
        else
            "{$out}"
    }

    private fun appendArray(arr: JSONArray, includeComma: Boolean): String {
        // Empty arrays are left out entirely
        if (arr.length() < 1)
            return ""

        val out = serializeArray(arr)
        return if (includeComma)
            ",[$out]"
        else
            "[$out]"
    }

    private fun appendValue(value: Any, includeComma: Boolean): String {
        var value = value
        // A literal "null" string and JSONObject.NULL, whose toString is "null", are both written
        // as an empty value.
        if (value == "null") value = ""
        return if (includeComma)
            ",$value"
        else
            "" + value
    }
}
