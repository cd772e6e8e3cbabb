package app.vcode;

import n.f.c.DefaultConstructorMarker;
import n.f.c.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class VCodes {
    public static final Companion Companion = new Companion(null);

    public final static class Companion {
        /**
         * Builds {"v_code":1}. vCodeJson2 and vCodeJson3 return exactly the same text.
         */
        public final String vCodeJson() {

            String json;
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("v_code", 1);
                json = jsonObj.toString();
                Intrinsics.e(json, "json.toString()");

            } catch (JSONException e) {
                json = "{\"v_code\":1}";
            }
            return json;

        }


        public final String vCodeJson2() {

            String json;
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("v_code", 1);
                json = jsonObj.toString();
                Intrinsics.e(json, "json.toString()");

            } catch (JSONException e) {
                json = "{\"v_code\":1}";
            }
            return json;

        }


        /**
         * The normal result is {"transferCoinVCode":1}, a different key from the other methods.
         */
        public final String transferCoinJson() {

            String json;
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("transferCoinVCode", 1);
                json = jsonObj.toString();
                Intrinsics.e(json, "json.toString()");

            } catch (JSONException e) {
                json = "{\"v_code\":1}";
            }
            return json;

        }

        public final String vCodeJson3() {

            String json;
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("v_code", 1);
                json = jsonObj.toString();
                Intrinsics.e(json, "json.toString()");

            } catch (JSONException e) {
                json = "{\"v_code\":1}";
            }
            return json;

        }

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
