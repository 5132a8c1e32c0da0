// Stands in, under Robolectric, for AMap's road traffic server behind com.amap.api.services.traffic.TrafficSearch
// (search 6.9.2): loadTrafficByRoadAsyn finds the road by name and ad code (its city) up to the query's road
// level in stubs/data/amap/pois.json and answers on the main thread with a real TrafficStatusResult (the
// road's status text, its evaluation and coordinates) and 1000, or with no result and AMapException's code
// 1101 (engine data error) when no road matches.
package stubs.amap;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.traffic.RoadTrafficQuery;
import com.amap.api.services.traffic.TrafficSearch;
import com.amap.api.services.traffic.TrafficStatusEvaluation;
import com.amap.api.services.traffic.TrafficStatusInfo;
import com.amap.api.services.traffic.TrafficStatusResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The road is looked up synchronously inside loadTrafficByRoadAsyn, and the result and the
 * listener are both captured at that moment, so only the delivery is deferred and a listener set
 * after the call is not told. A blank name or an ad code that is not six digits finds nothing, and
 * only the ad code's first four digits are compared with a road's adcode.
 */
@Implements(value = TrafficSearch.class, isInAndroidSdk = false)
public class ShadowTrafficSearch {
    /** Status codes of the data file ("0" to "4") and what they mean. */
    private static final String[] STATUS = {"未知", "畅通", "缓行", "拥堵", "严重拥堵"};

    private TrafficSearch.OnTrafficSearchListener listener;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setTrafficSearchListener(TrafficSearch.OnTrafficSearchListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void loadTrafficByRoadAsyn(RoadTrafficQuery query) {
        final TrafficSearch.OnTrafficSearchListener listener = this.listener;
        final TrafficStatusResult result = search(query);
        AmapData.post(() -> {
            if (listener == null)
                return;
            if (result == null)
                listener.onRoadTrafficSearched(null, AMapException.CODE_AMAP_ENGINE_RESPONSE_DATA_ERROR);
            else
                listener.onRoadTrafficSearched(result, 1000);
        });
    }

    private static TrafficStatusResult search(RoadTrafficQuery query) {
        String name = query.getName() == null ? "" : query.getName().trim();
        String adCode = query.getAdCode() == null ? "" : query.getAdCode().trim();
        JSONArray cities = AmapData.cities();
        for (int c = 0; c < cities.length() && !name.isEmpty() && adCode.matches("\\d{6}"); c++) {
            JSONObject city = cities.optJSONObject(c);
            JSONArray roads = city.optJSONArray("roads");
            for (int r = 0; r < roads.length(); r++) {
                JSONObject road = roads.optJSONObject(r);
                if (road.optString("name").equals(name) && road.optString("adcode").startsWith(adCode.substring(0, 4))
                        && road.optInt("level") <= query.getLevel())
                    return result(road);
            }
        }
        return null;
    }

    private static TrafficStatusResult result(JSONObject road) {
        String status = road.optString("status");
        String statusText = STATUS[Integer.parseInt(status)];
        TrafficStatusInfo info = new TrafficStatusInfo();
        info.setName(road.optString("name"));
        info.setStatus(status);
        info.setSpeed((float) road.optDouble("speed"));
        List<LatLonPoint> coordinates = new ArrayList<>();
        JSONArray coords = road.optJSONArray("coords");
        for (int i = 0; i < coords.length(); i++)
            coordinates.add(AmapData.point(coords.optJSONArray(i)));
        info.setCoordinates(coordinates);
        TrafficStatusEvaluation evaluation = new TrafficStatusEvaluation();
        evaluation.setStatus(status);
        evaluation.setDescription(statusText);
        TrafficStatusResult result = new TrafficStatusResult();
        result.setDescription(road.optString("text"));
        result.setEvaluation(evaluation);
        result.setRoads(Collections.singletonList(info));
        return result;
    }
}
