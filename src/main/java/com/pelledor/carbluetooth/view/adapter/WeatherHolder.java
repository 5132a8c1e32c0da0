package com.pelledor.carbluetooth.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.activity.WebActivity;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.model.WeatherInfo;

public class WeatherHolder extends BaseChatViewHolder {
    private LinearLayout layout;
    private TextView temperature;
    private TextView weather;
    private ImageView weatherIcon;
    private TextView city;
    private TextView date;

    public WeatherHolder(View view) {
        super(view);
        // The root view itself is cast, so the layout's root must stay a LinearLayout; it is also
        // the click target.
        layout = (LinearLayout) view;
        temperature = (TextView) view.findViewById(R.id.temperature);
        weather = (TextView) view.findViewById(R.id.weather);
        weatherIcon = (ImageView) view.findViewById(R.id.weather_icon);
        city = (TextView) view.findViewById(R.id.city);
        date = (TextView) view.findViewById(R.id.date);
    }

    @Override
    public void bind(VoiceReply reply) {
        final WeatherInfo info = reply.getWeather();
        temperature.setText(info.getTempRange());
        // Appending "转" before splitting keeps a single-state text as its own key: "X" gives "X",
        // and "X转Y" gives "X". A null description becomes the key "null", an empty one "".
        String weatherString = info.getWeather();
        weather.setText(weatherString);
        // the icon is picked by the first weather state of a "X转Y" description
        String firstWeather = (weatherString + "转").split("转", -1)[0];
        Integer iconRes = AppConfig.weatherIconMap.get(firstWeather);
        // States missing from the map get resource id 0, which clears the icon instead of unboxing
        // a null Integer.
        weatherIcon.setImageResource(iconRes == null ? 0 : iconRes);
        city.setText(info.getCity());
        date.setText(info.getDateWeek());
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(itemView.getContext(), info.getSearchUrl(), true);
            }
        });
    }
}
