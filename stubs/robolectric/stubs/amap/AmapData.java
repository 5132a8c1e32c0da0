// Part of the AMap search stand-ins (ShadowPoiSearch, ShadowGeocodeSearch, ShadowTrafficSearch), which
// stand in for AMap's servers: reads their data file stubs/data/amap/pois.json (cities with their POIs
// and roads), matches cities as AMap's queries name them and measures distances.
package stubs.amap;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

final class AmapData {
    private static JSONArray cities;

    private AmapData() {
    }

    /** The cities of the data file, each with "name", "citycode", "adcode", "province", "center", "pois", "roads". */
    static synchronized JSONArray cities() {
        if (cities == null) {
            try (InputStream in = AmapData.class.getClassLoader().getResourceAsStream("amap/pois.json")) {
                cities = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("cities");
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("amap/pois.json", e);
            }
        }
        return cities;
    }

    /**
     * Whether a city given to a query names this city: empty names every city; otherwise its name (with
     * or without 市), its city code, or an ad code of the city or one of its districts.
     */
    static boolean cityMatches(JSONObject city, String query) {
        if (query == null || query.trim().isEmpty())
            return true;
        String q = query.trim();
        if (q.equals(city.optString("citycode")))
            return true;
        if (q.matches("\\d{6}"))
            return q.startsWith(city.optString("adcode").substring(0, 4));
        return shortName(q).equals(shortName(city.optString("name")));
    }

    static String shortName(String cityName) {
        return cityName.endsWith("市") ? cityName.substring(0, cityName.length() - 1) : cityName;
    }

    static LatLonPoint point(JSONArray latLng) {
        return new LatLonPoint(latLng.optDouble(0), latLng.optDouble(1));
    }

    /** Great-circle distance in metres, as AMap's own AMapUtils measures it. */
    static float distance(LatLonPoint a, LatLonPoint b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }

    /** Answers reach the listener on the main thread, posted, as from AMap's SDK. */
    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
