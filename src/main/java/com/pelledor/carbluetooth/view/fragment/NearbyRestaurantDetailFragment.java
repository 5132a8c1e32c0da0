/*
 * Fills the restaurant detail layout from one RestaurantItem and wires three actions. Locate opens
 * MapLocationActivity for the reply and index, navigate starts MapNavigationActivity with the
 * item's name and coordinates, and tel asks for CALL_PHONE before dialing the first number in the
 * item's phone text. A dial intent that cannot be started posts a TextState message on the default
 * EventBus, while a denied permission shows a toast.
 */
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
import com.pelledor.carbluetooth.model.RestaurantItem;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.util.AppLauncher;
import com.pelledor.carbluetooth.util.PermissionHelper;
import com.pelledor.carbluetooth.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Detail page for one RestaurantItem of a restaurant list. The list is held in fields set by the
 * constructor; the arguments keep the reply's timestamp and the index, from which a recreated
 * fragment reads the list again.
 */
@SuppressLint("ValidFragment")
public class NearbyRestaurantDetailFragment extends BaseFragment{
    /**
     * This field is null after the framework recreates the fragment, until onCreateView reloads it
     * through MessageHistory.
     */
    private List<RestaurantItem> restaurants;
    private long replyTimestamp;
    private int position;

    /**
     * Used when the framework recreates the fragment; the fields keep their defaults, and
     * onCreateView takes the timestamp and index from the arguments.
     */
    public NearbyRestaurantDetailFragment() {
    }

    public NearbyRestaurantDetailFragment(long timestamp,
                                    List<RestaurantItem> restaurants,
                                    int position) {
        // The timestamp of the reply that carried the list goes with position to
        // MapLocationActivity.
        this.replyTimestamp = timestamp;
        this.restaurants = restaurants;
        this.position = position;
        // The keys "msg_id" and "item_position" must match the ones read back in onCreateView.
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
            // The arguments overwrite both fields, so the click listeners below use the restored
            // values.
            replyTimestamp = getArguments().getLong("msg_id");
            position = getArguments().getInt("item_position");
            VoiceReply reply = MessageHistory.findByTime(replyTimestamp);
            if (reply == null) {
                return view;
            }
            restaurants = reply.getRestaurants();
        }
        // position must lie inside the list; an out-of-range index throws
        // IndexOutOfBoundsException rather than showing an empty page.
        final RestaurantItem item = restaurants.get(position);
        title.setText(item.getName());

        // With no image URL, the header keeps what the layout defines; fit() and centerCrop()
        // scale the picture to the header view.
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
        // An empty phone string shows "暂无". getTel() is dereferenced here, so it must not be null.
        telText.setText(item.getTel().equals("") ? "暂无" : item.getTel());

        locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fixed last argument 1 goes along with the timestamp and index; the item
                // itself is not passed.
                MapLocationActivity.startForMessage(getActivity(), replyTimestamp, position, 1);
            }
        });

        navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation uses the captured item's coordinates directly, with no lookup by
                // timestamp.
                MapNavigationActivity.start(getActivity(), item.getName(), item.getLatitude(), item.getLongitude());
            }
        });

        tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call intent is built only in onGranted; a refusal ends in the toast and no
                // intent is created.
                PermissionHelper.requestPermission(Manifest.permission.CALL_PHONE, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        // When several numbers are joined by ";", only the first is dialed:
                        // "123;456" becomes "tel:123".
                        intent.setData(Uri.parse("tel:" + item.getTel().split(";")[0]));
                        // A false result from startIntent posts a TextState message on the default
                        // EventBus instead of placing a call.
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
