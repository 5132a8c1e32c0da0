/*
 * Builds the route and voice-broadcast settings popup from the dialog_navi_setting layout, shows
 * the stored choices, and lets the user change them. initViews() finds the rows and registers this
 * object as their click listener, then restoreSelections() loads the stored settings into the
 * shared static flags and paints the rows; initWindow() then turns the inflated view into a
 * full-width popup. onClick() toggles route options under mutual-exclusion rules, picks one
 * broadcast mode, and on the finish row posts a NaviSettingEvent to the default EventBus and
 * dismisses. Lifting a finger above the popup's panel also dismisses, without posting.
 */
package com.pelledor.carbluetooth.view.customView;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.data.SettingsStore;
import com.pelledor.carbluetooth.event.NaviSettingEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Bottom popup for route preferences and voice broadcast mode. The choices live in static fields,
 * so every instance shares them; each window starts them from the stored settings, and they are
 * sent out only when the finish row is clicked.
 */
public class NaviSettingPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Root of the inflated layout; it becomes the popup content and receives the outside-tap touch
     * listener.
     */
    private View contentView;

    /**
     * Route option rows; each click toggles one option and may clear others, see onClick().
     */
    private LinearLayout avoidCongestionLayout;
    private LinearLayout avoidChargesLayout;
    private LinearLayout notHighspeedLayout;
    private LinearLayout highspeedPriorityLayout;

    /**
     * Broadcast rows act as a single choice; the finish row posts the event.
     */
    private LinearLayout detailedBroadcastLayout;
    private LinearLayout succinctBroadcastLayout;
    private LinearLayout noBroadcastLayout;
    private LinearLayout settingFinishLayout;

    /**
     * Recolored by updateTextColors() from the matching selected flag.
     */
    private TextView avoidCongestionText;
    private TextView avoidChargesText;
    private TextView notHighspeedText;
    private TextView highspeedPriorityText;

    /**
     * Changed through setBackgroundResource, so the pressed or plain drawable is the view's
     * background, not its image.
     */
    private ImageView avoidCongestionIcon;
    private ImageView avoidChargesIcon;
    private ImageView notHighspeedIcon;
    private ImageView highspeedPriorityIcon;

    /**
     * Static, so every instance shares them; restoreSelections() sets them from the stored
     * settings when a window opens, so choices of a window closed without finish are dropped.
     */
    private static boolean avoidCongestionSelected;
    private static boolean avoidChargesSelected;
    private static boolean notHighspeedSelected;
    private static boolean highspeedPrioritySelected;
    /**
     * Set by any route row click, not by broadcast rows; sent in the event, then cleared on finish
     * and on each restoreSelections().
     */
    private static boolean settingsChanged = false;

    /**
     * Broadcast mode: 0 silent, 1 succinct, 2 detailed, set from the stored Mode when a window
     * opens. broadcastText stays null until one of the three broadcast rows is clicked, and null
     * is what NaviSettingEvent then receives.
     */
    private static int broadcastMode = 1;
    /**
     * restoreSelections() does not reset it, so a label picked in an earlier window is still sent
     * by a later one that has no broadcast click.
     */
    private static String broadcastText;

    /**
     * initViews() must run first: initWindow() uses contentView for the content and for the touch
     * listener.
     */
    public NaviSettingPopupWindow() {
        initViews();
        initWindow();
    }

    public void initViews() {
        // Inflated with the application context and no parent, so layout_ attributes on the root
        // are not applied.
        contentView = LayoutInflater.from(AppConfig.appContext).inflate(R.layout.dialog_navi_setting, null);

        avoidCongestionLayout = (LinearLayout) contentView.findViewById(R.id.avoid_congestion);
        avoidCongestionLayout.setOnClickListener(this);
        avoidChargesLayout = (LinearLayout) contentView.findViewById(R.id.avoid_charges);
        avoidChargesLayout.setOnClickListener(this);
        notHighspeedLayout = (LinearLayout) contentView.findViewById(R.id.not_highspeed);
        notHighspeedLayout.setOnClickListener(this);
        highspeedPriorityLayout = (LinearLayout) contentView.findViewById(R.id.highspeed_priority);
        highspeedPriorityLayout.setOnClickListener(this);

        detailedBroadcastLayout = (LinearLayout) contentView.findViewById(R.id.detailed_broadcast);
        detailedBroadcastLayout.setOnClickListener(this);
        succinctBroadcastLayout = (LinearLayout) contentView.findViewById(R.id.succinct_broadcast);
        succinctBroadcastLayout.setOnClickListener(this);
        noBroadcastLayout = (LinearLayout) contentView.findViewById(R.id.no_broadcast);
        noBroadcastLayout.setOnClickListener(this);
        settingFinishLayout = (LinearLayout) contentView.findViewById(R.id.setting_finish);
        settingFinishLayout.setOnClickListener(this);

        avoidCongestionText = (TextView) contentView.findViewById(R.id.avoid_congestion_textColor);
        avoidChargesText = (TextView) contentView.findViewById(R.id.avoid_charges_textColor);
        notHighspeedText = (TextView) contentView.findViewById(R.id.not_highspeed_textColor);
        highspeedPriorityText = (TextView) contentView.findViewById(R.id.highspeed_priority_textColor);

        avoidCongestionIcon = (ImageView) contentView.findViewById(R.id.avoid_congestion_icon);
        avoidChargesIcon = (ImageView) contentView.findViewById(R.id.avoid_charges_icon);
        notHighspeedIcon = (ImageView) contentView.findViewById(R.id.not_highspeed_icon);
        highspeedPriorityIcon = (ImageView) contentView.findViewById(R.id.highspeed_priority_icon);

        // Runs last because it paints the layouts, icons and texts found above.
        restoreSelections();
    }

    public void initWindow() {
        setContentView(contentView);
        /*窗口的宽度*/
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        /*窗口高度*/
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        /*设置弹出窗口可获取焦点*/
        setFocusable(true);

        /*设置窗口显示的动画效果*/
        setAnimationStyle(R.style.mypopwindow_anim_style);

        /*设置窗口的背景*/
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Touches not taken by a clickable row reach this listener; a finger lifted above the top
        // of id_pop_layout dismisses. For example, with that top at 600, lifting at y 200
        // dismisses and at y 700 does nothing.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                /*点击弹窗内容以外的区域时关闭popupWindow*/
                int popupTop = view.findViewById(R.id.id_pop_layout).getTop();
                int y = (int) motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (y < popupTop) {
                        dismiss();
                    }
                }
                // Consuming every event, ACTION_DOWN included, is what lets the later ACTION_UP
                // arrive here.
                return true;
            }
        });
    }

    public void updateTextColors() {
        // The two arrays share one order, congestion, not-highspeed, charges, priority, so index i
        // pairs a flag with its text: selected rows get colorWhite, others
        // n1_nav_drawer_background.
        boolean[] selections = new boolean[]{avoidCongestionSelected, notHighspeedSelected, avoidChargesSelected, highspeedPrioritySelected};
        TextView[] textViews = new TextView[]{avoidCongestionText, notHighspeedText, avoidChargesText, highspeedPriorityText};
        for (int i = 0; i < selections.length; i++) {
            if (selections[i]) {
                textViews[i].setTextColor(AppConfig.appContext.getResources().getColor(R.color.colorWhite));
            } else {
                textViews[i].setTextColor(AppConfig.appContext.getResources().getColor(R.color.n1_nav_drawer_background));
            }
        }
    }

    public void restoreSelections() {
        // Stored flags with their defaults: only Congestion defaults to true. Their order must
        // match routeLayouts, routeIcons and pressedIcons below.
        boolean[] selections = new boolean[]{
                SettingsStore.getBoolean("Congestion", true),
                SettingsStore.getBoolean("Avoidhightspeed", false),
                SettingsStore.getBoolean("Cost", false),
                SettingsStore.getBoolean("Hightspeed", false)};
        // Cleared first so after the loop a flag is true only when its stored value is; the stored
        // values are used as they are, without the exclusion rules of onClick().
        avoidCongestionSelected = notHighspeedSelected = avoidChargesSelected = highspeedPrioritySelected = false;
        settingsChanged = false;
        broadcastMode = SettingsStore.getInt("Mode", 2);
        LinearLayout[] routeLayouts = new LinearLayout[]{avoidCongestionLayout, notHighspeedLayout, avoidChargesLayout, highspeedPriorityLayout};
        ImageView[] routeIcons = new ImageView[]{avoidCongestionIcon, notHighspeedIcon, avoidChargesIcon, highspeedPriorityIcon};
        int[] pressedIcons = new int[]{R.drawable.no_congestion_pressed, R.drawable.no_highspeed_pressed, R.drawable.no_charges_pressed, R.drawable.highspeed_priority_pressed};
        // Example: stored Congestion and Cost true give indices 0 and 2, so those two rows get
        // bg_select and pressed icons, avoidCongestionSelected and avoidChargesSelected become
        // true, and the other two rows get bg_no_select with their icons left as the layout set
        // them.
        for (int i = 0; i < selections.length; i++) {
            if (selections[i]) {
                routeLayouts[i].setBackgroundResource(R.drawable.bg_select);
                routeIcons[i].setBackgroundResource(pressedIcons[i]);
                if (i == 0) {
                    avoidCongestionSelected = true;
                } else if (i == 1) {
                    notHighspeedSelected = true;
                } else if (i == 2) {
                    avoidChargesSelected = true;
                } else if (i == 3) {
                    highspeedPrioritySelected = true;
                }
            } else {
                routeLayouts[i].setBackgroundResource(R.drawable.bg_no_select);
            }
        }

        LinearLayout[] broadcastLayouts = new LinearLayout[]{noBroadcastLayout, succinctBroadcastLayout, detailedBroadcastLayout};
        // Row order silent, succinct, detailed makes the index equal the mode value, so stored
        // Mode 1 highlights the succinct row; other rows are left as inflated, and a Mode outside
        // 0 to 2 highlights none.
        for (int i = 0; i < broadcastLayouts.length; i++) {
            if (SettingsStore.getInt("Mode",2) == i) {
                broadcastLayouts[i].setBackgroundResource(R.drawable.speech_setting_pressed);
            }
        }
        // Text colors follow the flags just set.
        updateTextColors();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.avoid_congestion:
                // Every route case marks the settings as changed, whether it selects or clears.
                settingsChanged = true;
                if (!avoidCongestionSelected) {
                    avoidCongestionLayout.setBackgroundResource(R.drawable.bg_select);
                    avoidCongestionIcon.setBackgroundResource(R.drawable.no_congestion_pressed);
                    avoidCongestionSelected = true;
                } else {
                    avoidCongestionLayout.setBackgroundResource(R.drawable.bg_no_select);
                    avoidCongestionIcon.setBackgroundResource(R.drawable.no_congestion);
                    avoidCongestionSelected = false;
                }
                break;
            // Selecting avoid-charges also clears highspeed priority, as those two exclude each
            // other; clearing it touches nothing else.
            case R.id.avoid_charges:
                settingsChanged = true;
                if (!avoidChargesSelected) {
                    avoidChargesLayout.setBackgroundResource(R.drawable.bg_select);
                    avoidChargesIcon.setBackgroundResource(R.drawable.no_charges_pressed);
                    highspeedPriorityLayout.setBackgroundResource(R.drawable.bg_no_select);
                    highspeedPriorityIcon.setBackgroundResource(R.drawable.highspeed_priority);
                    highspeedPrioritySelected = false;
                    avoidChargesSelected = true;
                } else {
                    avoidChargesLayout.setBackgroundResource(R.drawable.bg_no_select);
                    avoidChargesIcon.setBackgroundResource(R.drawable.no_charges);
                    avoidChargesSelected = false;
                }
                break;
            // Same rule as avoid-charges: selecting not-highspeed clears highspeed priority.
            case R.id.not_highspeed:
                settingsChanged = true;
                if (!notHighspeedSelected) {
                    notHighspeedLayout.setBackgroundResource(R.drawable.bg_select);
                    notHighspeedIcon.setBackgroundResource(R.drawable.no_highspeed_pressed);
                    highspeedPriorityLayout.setBackgroundResource(R.drawable.bg_no_select);
                    highspeedPriorityIcon.setBackgroundResource(R.drawable.highspeed_priority);
                    highspeedPrioritySelected = false;
                    notHighspeedSelected = true;
                } else {
                    notHighspeedLayout.setBackgroundResource(R.drawable.bg_no_select);
                    notHighspeedIcon.setBackgroundResource(R.drawable.no_highspeed);
                    notHighspeedSelected = false;
                }
                break;
            case R.id.highspeed_priority:
                settingsChanged = true;
                // Selecting priority clears both not-highspeed and avoid-charges; avoid-congestion
                // is not affected. Example: with not-highspeed and charges on, one click leaves
                // only priority on among those three.
                if (!highspeedPrioritySelected) {
                    highspeedPriorityLayout.setBackgroundResource(R.drawable.bg_select);
                    highspeedPriorityIcon.setBackgroundResource(R.drawable.highspeed_priority_pressed);
                    notHighspeedLayout.setBackgroundResource(R.drawable.bg_no_select);
                    notHighspeedIcon.setBackgroundResource(R.drawable.no_highspeed);
                    avoidChargesLayout.setBackgroundResource(R.drawable.bg_no_select);
                    avoidChargesIcon.setBackgroundResource(R.drawable.no_charges);
                    notHighspeedSelected = false;
                    avoidChargesSelected = false;
                    highspeedPrioritySelected = true;
                } else {
                    highspeedPriorityLayout.setBackgroundResource(R.drawable.bg_no_select);
                    highspeedPriorityIcon.setBackgroundResource(R.drawable.highspeed_priority);
                    highspeedPrioritySelected = false;
                }
                break;
            /*播报模式：0 静音，1 简洁播报，2 详情播报*/
            case R.id.detailed_broadcast:
                // Broadcast rows set the mode and its label and highlight only the clicked row;
                // they leave settingsChanged as it is.
                broadcastMode = 2;
                detailedBroadcastLayout.setBackgroundResource(R.drawable.speech_setting_pressed);
                succinctBroadcastLayout.setBackgroundResource(R.drawable.speech_no_setting);
                noBroadcastLayout.setBackgroundResource(R.drawable.speech_no_setting);
                broadcastText = "详情播报";
                break;
            case R.id.succinct_broadcast:
                broadcastMode = 1;
                succinctBroadcastLayout.setBackgroundResource(R.drawable.speech_setting_pressed);
                detailedBroadcastLayout.setBackgroundResource(R.drawable.speech_no_setting);
                noBroadcastLayout.setBackgroundResource(R.drawable.speech_no_setting);
                broadcastText = "简洁播报";
                break;
            case R.id.no_broadcast:
                broadcastMode = 0;
                succinctBroadcastLayout.setBackgroundResource(R.drawable.speech_no_setting);
                detailedBroadcastLayout.setBackgroundResource(R.drawable.speech_no_setting);
                noBroadcastLayout.setBackgroundResource(R.drawable.speech_setting_pressed);
                broadcastText = "静音";
                break;
            case R.id.setting_finish:
                // Arguments go in the order congestion, not-highspeed, charges, priority, mode,
                // label, changed. The event is posted before settingsChanged is reset so it
                // carries the current value; nothing is written to SettingsStore here.
                EventBus.getDefault().post(new NaviSettingEvent(avoidCongestionSelected, notHighspeedSelected, avoidChargesSelected, highspeedPrioritySelected, broadcastMode, broadcastText, settingsChanged));
                settingsChanged = false;
                dismiss();
                break;
            default:
                break;
        }
        // Runs after every click, finish and unknown ids included, so text colors match the flags
        // after each click.
        updateTextColors();
    }
}
