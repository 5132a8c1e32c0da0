package com.pelledor.carbluetooth.speech;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON the Baidu recognizer hands to asr.partial and asr.finish. A partial carries the
 * candidates in "results_recognition" and "result_type" ("final_result" for the last one); a
 * finish carries "error" (0 = success) and "desc".
 */
public class RecognitionResult {
    private String rawJson;
    private String[] results = new String[0];
    private String resultType;
    private int error;

    public static RecognitionResult parse(String json) {
        RecognitionResult result = new RecognitionResult();
        result.rawJson = json;
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.optJSONArray("results_recognition");
            if (array != null) {
                result.results = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    result.results[i] = array.optString(i);
                }
            }
            result.resultType = object.optString("result_type");
            result.error = object.optInt("error", 0);
        } catch (JSONException e) {
            // Not a JSON object: no candidates, and the result counts as failed.
            result.error = -1;
        }
        return result;
    }

    public String[] getResults() {
        return results;
    }

    public boolean isFinal() {
        return "final_result".equals(resultType);
    }

    public boolean isSuccess() {
        return error == 0;
    }

    public String getRawJson() {
        return rawJson;
    }
}
