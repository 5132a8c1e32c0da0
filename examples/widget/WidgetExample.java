package widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.widget.GuidePanel;
import com.amap.api.navi.widget.LaneRowView;
import com.amap.api.navi.widget.LoadingDialogFragment;
import com.amap.api.navi.widget.SmallGuidePanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * AMap widget example (README): builds the lane row LaneRowView with a few icon types, the guide panels
 * GuidePanel and SmallGuidePanel fed an InnerNaviInfo, and the loading dialog LoadingDialogFragment, and
 * saves a PNG of each in target/widget-example/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class WidgetExample {

    @Test
    public void drawEachPiece() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // five lanes: icon types 0, 1, 2, 9 and 10 with extra types that pick their special icons
        LaneRowView lanes = new LaneRowView(activity);
        lanes.showLanes(new byte[] {0, 1, 2, 9, 10, 15}, new byte[] {15, 3, 1, 5, 0, 15});
        save(lanes, "lane_row", View.MeasureSpec.AT_MOST);

        InnerNaviInfo info = new InnerNaviInfo();
        info.setCurStepRetainDistance(350);
        info.setNextRoadName("中山路");
        info.setPathRetainTime(1500);
        info.setPathRetainDistance(12800);
        info.setIconType(1);

        GuidePanel panel = new GuidePanel(activity, (byte) 0);
        panel.a(true);
        panel.showSpeedButton(false);
        panel.c(true);
        panel.showNaviInfo(info);
        save(panel, "guide_panel", View.MeasureSpec.EXACTLY);

        SmallGuidePanel small = new SmallGuidePanel(activity, (byte) 0);
        small.a(false);
        small.c(true);
        small.showNaviInfo(info);
        save(small, "small_guide_panel", View.MeasureSpec.EXACTLY);

        LoadingDialogFragment loading = new LoadingDialogFragment();
        loading.show(activity.getFragmentManager(), "loading");
        activity.getFragmentManager().executePendingTransactions();
        save(loading.getDialog().getWindow().getDecorView(), "loading_dialog", View.MeasureSpec.AT_MOST);
    }

    /** Lays the view out at most (AT_MOST) or exactly (EXACTLY) 720 px wide and saves it as name.png. */
    private static void save(View view, String name, int widthMode) throws IOException {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, widthMode),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/widget-example", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
