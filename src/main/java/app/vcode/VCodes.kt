/*
 * Builds one-key JSON objects with the value 1 as strings, under v_code or under
 * transferCoinVCode; the functions sit on the companion, so they are called on the class.
 */
package app.vcode

import org.json.JSONException
import org.json.JSONObject

class VCodes {
    companion object {
        /**
         * Builds {"v_code":1}. vCodeJson2 and vCodeJson3 return exactly the same text.
         */
        fun vCodeJson(): String {
            // If building the object throws JSONException, the hand-written text is returned
            // instead, so a caller always gets a string.
            return try {
                val jsonObj = JSONObject()
                // JSONObject.put declares the checked JSONException, hence the catch around it.
                jsonObj.put("v_code", 1)
                jsonObj.toString()
            } catch (e: JSONException) {
                "{\"v_code\":1}"
            }
        }

        fun vCodeJson2(): String {
            return try {
                val jsonObj = JSONObject()
                jsonObj.put("v_code", 1)
                jsonObj.toString()
            } catch (e: JSONException) {
                "{\"v_code\":1}"
            }
        }

        /**
         * The normal result is {"transferCoinVCode":1}, a different key from the other methods.
         */
        fun transferCoinJson(): String {
            return try {
                val jsonObj = JSONObject()
                jsonObj.put("transferCoinVCode", 1)
                jsonObj.toString()
            } catch (e: JSONException) {
                "{\"v_code\":1}"
            }
        }

        fun vCodeJson3(): String {
            return try {
                val jsonObj = JSONObject()
                jsonObj.put("v_code", 1)
                jsonObj.toString()
            } catch (e: JSONException) {
                "{\"v_code\":1}"
            }
        }
    }
}
