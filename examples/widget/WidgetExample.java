package widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.widget.he;
import com.amap.api.navi.widget.hf;
import com.amap.api.navi.widget.hg;
import com.amap.api.navi.widget.hh;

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
 * AMap widget example (README): builds the lane row he with a few icon types, the guide panels hg and
 * hh fed an InnerNaviInfo, and the loading dialog hf, and saves a PNG of each in target/widget-example/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class WidgetExample {

    @Test
    public void drawEachPiece() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // five lanes: icon types 0, 1, 2, 9 and 10 with extra types that pick their special icons
        he lanes = new he(activity);
        lanes.a(new byte[] {0, 1, 2, 9, 10, 15}, new byte[] {15, 3, 1, 5, 0, 15});
        save(lanes, "he_lanes", View.MeasureSpec.AT_MOST);

        InnerNaviInfo info = new InnerNaviInfo();
        info.setCurStepRetainDistance(350);
        info.setNextRoadName("中山路");
        info.setPathRetainTime(1500);
        info.setPathRetainDistance(12800);
        info.setIconType(1);

        hg panel = new hg(activity, (byte) 0);
        panel.a(true);
        panel.b(false);
        panel.c(true);
        panel.a(info);
        save(panel, "hg_guide_panel", View.MeasureSpec.EXACTLY);

        hh small = new hh(activity, (byte) 0);
        small.a(false);
        small.c(true);
        small.a(info);
        save(small, "hh_guide_panel_small", View.MeasureSpec.EXACTLY);

        hf loading = new hf();
        loading.show(activity.getFragmentManager(), "loading");
        activity.getFragmentManager().executePendingTransactions();
        save(loading.getDialog().getWindow().getDecorView(), "hf_loading_dialog", View.MeasureSpec.AT_MOST);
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
