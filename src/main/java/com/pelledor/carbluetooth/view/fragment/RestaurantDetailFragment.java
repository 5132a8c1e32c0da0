package com.pelledor.carbluetooth.view.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.activity.MapLocationActivity;
import com.pelledor.carbluetooth.activity.MapNavigationActivity;
import com.pelledor.carbluetooth.data.MessageHistory;
import com.pelledor.carbluetooth.event.TextState;
import com.pelledor.carbluetooth.model.NearbyItem;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.util.AppLauncher;
import com.pelledor.carbluetooth.util.PermissionHelper;
import com.pelledor.carbluetooth.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Detail page for one entry of a nearby list. The list lives in fields set by the constructor;
 * the arguments keep the reply's timestamp and the index, from which a recreated fragment reads
 * the list again.
 */
@SuppressLint("ValidFragment")
public class RestaurantDetailFragment extends BaseFragment{
    private List<NearbyItem> restaurants;
    private long replyTimestamp;
    private int position;

    public RestaurantDetailFragment() {
    }

    public RestaurantDetailFragment(long timestamp,
                                    List<NearbyItem> restaurants,
                                    int position) {
        // The timestamp of the reply the list came from is passed on with position when locating
        // on the map.
        this.replyTimestamp = timestamp;
        this.restaurants = restaurants;
        this.position = position;
        Bundle args = new Bundle();
        args.putLong("msg_id", timestamp);
        args.putInt("item_position", position);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restaurant, container, false);

        ImageView headerImage = (ImageView) view.findViewById(R.id.header_image);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView distance = (TextView) view.findViewById(R.id.distance);
        TextView address = (TextView) view.findViewById(R.id.address);
        TextView telText = (TextView) view.findViewById(R.id.tel_text);
        TextView locate = (TextView) view.findViewById(R.id.locate);
        TextView navigate = (TextView) view.findViewById(R.id.navigate);
        TextView tel = (TextView) view.findViewById(R.id.tel);

        // Recreated by the framework (rotation, restore), the fragment has only its arguments: the
        // list is read again from the reply they name. A reply no longer in memory (the process
        // was killed) leaves the page as the layout shows it.
        if (restaurants == null) {
            replyTimestamp = getArguments().getLong("msg_id");
            position = getArguments().getInt("item_position");
            VoiceReply reply = MessageHistory.findByTime(replyTimestamp);
            if (reply == null) {
                return view;
            }
            restaurants = reply.getNearbyPlaces();
        }
        // position must be a valid index into restaurants.
        final NearbyItem item = restaurants.get(position);
        title.setText(item.getName());

        // Without an image URL the header keeps the layout's own image.
        if (!StringUtils.isEmpty(item.getImageUrl())) {
            Picasso.with(view.getContext())
                    .load(item.getImageUrl())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ic_default_large)
                    .error(R.drawable.ic_default_large)
                    .into(headerImage);
        }
        // The distance text carries its unit, e.g. "350m".
        distance.setText(item.getDistance());
        address.setText(item.getAddress());
        // An empty phone string shows a placeholder text instead of a blank field.
        telText.setText(item.getTel().equals("") ? "暂无" : item.getTel());

        locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last argument is 2 here and 1 in NearbyRestaurantDetailFragment, which
                // shares this layout. Keep the two values distinct.
                MapLocationActivity.startForMessage(getActivity(), replyTimestamp, position, 2);
            }
        });

        navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapNavigationActivity.start(getActivity(), item.getName(), item.getLatitude(), item.getLongitude());
            }
        });

        tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly, so it runs only after CALL_PHONE is
                // granted. On denial, a short toast asks for the permission and no call is made.
                PermissionHelper.requestPermission(Manifest.permission.CALL_PHONE, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        // Only the first of several ";"-separated numbers is dialed, e.g.
                        // "123;456" dials 123.
                        intent.setData(Uri.parse("tel:" + item.getTel().split(";")[0]));
                        // When AppLauncher.startIntent returns false, a TextState saying no
                        // calling app is installed is passed to the default EventBus.
                        if (!AppLauncher.startIntent(intent)) {
                            EventBus.getDefault().post(
                                    TextState.configure("您没有安装打电话的应用"));
                        }
                    }

                    @Override
                    public void onDenied(int denied) {
                        Toast.makeText(getContext(), "缺少拨打电话的权限，请允许权限", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        return view;
    }
}
