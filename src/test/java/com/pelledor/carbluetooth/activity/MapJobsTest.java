/*
 * Runs the map jobs by voice through the player and checks what each screen shows, opens and says.
 * The jobs are road traffic, locating a named place or the current address, and nearby places and
 * restaurants listed as chat cards. Those cards lead to ViewPager detail pages with locate and
 * navigate buttons, and the pages must survive a recreate. Helpers read texts by view id and find
 * a detail page by the place name it shows. tearDown clears the two static choosing flags, so a
 * test that stops mid-choice does not leave the next one choosing.
 */
package com.pelledor.carbluetooth.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.AppTest;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.data.MessageHistory;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.model.navi.NaviItem;
import com.pelledor.carbluetooth.util.LocationPoiHelper;
import com.pelledor.carbluetooth.view.adapter.RestaurantListHolder;
import com.pelledor.carbluetooth.view.adapter.RestaurantViewHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** map/TRAFFIC_CONDITION, map/position, nearBy and the restaurant rows: their screens' jobs. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest extends AppTest {

    @After
    public void tearDown() {
        AppConfig.isChoosingNearby = false;
        AppConfig.isChoosingRestaurant = false;
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.title_text)).getText().toString();
    }

    /** The rows of the last chat card of that kind. */
    private ViewGroup cardRows(Class<? extends RecyclerView.ViewHolder> holderType) {
        return lastCard(holderType).itemView.findViewById(R.id.list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The detail page (ViewPager) that shows that place. */
    private View detailPage(String name) {
        return detailPage(player.front(), name);
    }

    private View detailPage(Activity screen, String name) {
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // Pages are matched by the title they show rather than by index, because ViewPager keeps
        // only the pages near the current one as children. A page outside that range is not found,
        // and the lookup fails with the AssertionError.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.title).equals(name)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + name);
    }

    /** Locate shows the place on the map; back, navigate routes to it. */
    private void locateThenNavigate(View page, String name) throws Exception {
        // The map screen that locate opens must carry the place name as its title; back() then
        // returns to the detail screen for the navigate tap.
        tap(page.findViewById(R.id.locate));
        assertTrue(player.front() instanceof MapLocationActivity);
        assertEquals(name, title(player.front()));
        back();

        // The page is looked up again from the screen now in front after back(), rather than
        // reusing the view that was passed in.
        tap(detailPage(name).findViewById(R.id.navigate));
        assertTrue(player.front() instanceof MapNavigationActivity);
        assertEquals(name, lastOpened().getStringExtra("to"));
    }

    @Test
    public void aRoadsTrafficOpensTheTrafficMapAndRepliesTheStatus() throws Exception {
        // Clearing cityAdCode sends the first ask down the path without a city, which answers
        // 定位失败; the later asks use the code that fix stored.
        AppConfig.cityAdCode = null;
        // the first ask only takes a fix for the city code
        player.say("中山大道堵不堵");
        assertTrue(player.news().contains("[chat] type 1: 定位失败"));
        // A road with no status in the data is answered with the apology row instead of a status.
        player.say("长江大桥堵不堵");
        assertTrue(player.news().contains("[chat] type 1: 抱歉，暂时查询不到该道路的路况的信息"));

        player.say("中山大道堵不堵");
        Intent traffic = lastOpened();
        assertEquals(TrafficActivity.class.getName(), opened(traffic));
        // The traffic intent's data array holds the road name followed by its latitude and
        // longitude as strings.
        assertArrayEquals(new String[]{"中山大道", "30.577", "114.288"}, traffic.getStringArrayExtra("data"));
        assertEquals("中山大道", title(player.front()));
        assertTrue(spoken().contains("[TTS] 中山大道：江汉路至六渡桥段车多缓行，其余路段畅通。"));
    }

    @Test
    public void aPlaceAskedForIsShownOnTheMapAndOneNotFoundIsSaidSo() throws Exception {
        player.say("武汉大学在哪");
        Intent location = lastOpened();
        assertEquals(MapLocationActivity.class.getName(), opened(location));
        assertEquals("武汉", location.getStringExtra("city"));
        assertTrue(player.front() instanceof MapLocationActivity);
        assertEquals("武汉大学", title(player.front()));
        assertTrue(spoken().contains("[TTS] 为您找到武汉大学的位置"));
        // Checking that the failure phrase is absent after a hit makes sure the success and
        // failure replies are not both spoken.
        assertFalse(spoken().contains("地点定位失败"));

        back();
        player.say("火星基地在哪");
        assertTrue(spoken().contains("[TTS] 地点定位失败"));
        assertTrue(player.front() instanceof MainActivity);
    }

    @Test
    public void whereAmIShowsAndSaysTheCurrentAddress() throws Exception {
        player.say("我在哪");
        // Where-am-I opens the location screen with no position extra, and the screen's title
        // shows the current address instead.
        assertNull(lastOpened().getStringExtra("position"));
        assertTrue(player.front() instanceof MapLocationActivity);
        assertEquals("湖北省武汉市洪山区珞喻路129号", title(player.front()));
        assertTrue(player.news().contains("[chat] type 1: 您现在正在：湖北省武汉市洪山区珞喻路129号"));
        assertTrue(spoken().contains("[TTS] 您现在正在：湖北省武汉市洪山区珞喻路129号"));
    }

    @Test
    public void nearbyPlacesAreListedNearestFirstAndOneChosenByVoiceIsNavigatedTo() throws Exception {
        player.say("附近的加油站");
        ViewGroup rows = cardRows(RestaurantViewHolder.class);
        // The rows come in ascending distance, 2.4km before 4.6km, with distances shown in km to
        // one decimal.
        assertEquals(2, rows.getChildCount());
        assertEquals("中国石化珞喻路加油站", text(rows.getChildAt(0), R.id.title));
        assertEquals("2.4km", text(rows.getChildAt(0), R.id.tv_distance));
        assertEquals("中国石油雄楚大道加油站", text(rows.getChildAt(1), R.id.title));
        assertEquals("4.6km", text(rows.getChildAt(1), R.id.tv_distance));
        assertTrue(spoken().contains("[TTS] 找到附近的加油站，请问您要去第几个"));
        List<String> news = player.news();
        // The news list is passed as the assertion message, so a failure shows everything the app
        // reported.
        assertFalse(news.toString(), news.toString().contains("语音合成出错"));

        // 第二个 is the 1-based ordinal the prompt asks for, so it must navigate to the row at index
        // 1.
        player.say("第二个");
        assertTrue(player.front() instanceof MapNavigationActivity);
        assertEquals("中国石油雄楚大道加油站", lastOpened().getStringExtra("to"));
        assertTrue(spoken().contains("[TTS] 开始导航，全程"));
    }

    @Test
    public void aNearbyRowOpensItsDetailsToLocateAndNavigate() throws Exception {
        player.say("附近的加油站");
        tap(cardRows(RestaurantViewHolder.class).getChildAt(1));
        assertTrue(player.front() instanceof NearByActivity);
        // The title counts pages from 1, so tapping row index 1 of two rows gives 2/2.
        assertEquals("加油站详情 2/2", title(player.front()));
        View page = detailPage("中国石油雄楚大道加油站");
        assertEquals("雄楚大道688号", text(page, R.id.address));
        assertEquals("027-87002002", text(page, R.id.tel_text));
        // the page again after a rotation
        assertEquals("雄楚大道688号", recreatedPage(NearByActivity.class, "中国石油雄楚大道加油站", R.id.address));

        locateThenNavigate(page, "中国石油雄楚大道加油站");
    }

    @Test
    public void aRestaurantRowOpensItsDetailsToLocateAndNavigate() throws Exception {
        player.say("附近有什么川菜馆");
        ViewGroup rows = cardRows(RestaurantListHolder.class);
        String name = text(rows.getChildAt(0), R.id.title);
        tap(rows.getChildAt(0));
        assertTrue(player.front() instanceof RestaurantActivity);
        // The restaurant pager has as many pages as the card has rows, and the first row opens as
        // page 1.
        assertEquals("餐馆详情 1/" + rows.getChildCount(), title(player.front()));
        assertEquals(name, recreatedPage(RestaurantActivity.class, name, R.id.title));

        locateThenNavigate(detailPage(name), name);
    }

    @Test
    public void aPlaceSearchWithoutHitsAnswersWithAnError() throws Exception {
        List<Integer> errors = new ArrayList<>();
        // searchPoiNearby is called directly with a name that has no hits, and onSuccess fails the
        // test at once. settle() lets the callback arrive before the errors are counted.
        LocationPoiHelper.searchPoiNearby("火星基地", "武汉", new LocationPoiHelper.PoiDetailCallback() {
            @Override
            public void onSuccess(List<NaviItem> items) {
                throw new AssertionError("found " + items.size());
            }

            @Override
            public void onError(int errorCode) {
                errors.add(errorCode);
            }
        });
        player.settle();
        // Exactly one onError call is expected: the search must neither stay silent nor report
        // twice.
        assertEquals(1, errors.size());
    }

    @Test
    public void theDetailsOfAReplyWithoutPlacesSaySoAndClose() throws Exception {
        VoiceReply text = new VoiceReply(1, "好的");
        MessageHistory.addMessage(text);
        // The plain text reply holds no places, so asking NearByActivity for item 0 at that
        // timestamp must toast the error and close, leaving MainActivity in front.
        NearByActivity.start(player.front(), text.getTimestamp(), 0, "加油站");
        player.settle();
        assertTrue(player.news().contains("[toast] 很抱歉，附近查询服务出错了"));
        assertTrue(player.front() instanceof MainActivity);
    }

    /** A text of that place's detail page once Android has recreated the screen last opened, as after a rotation. */
    private String recreatedPage(Class<? extends Activity> type, String name, int id) throws Exception {
        // The screen is built from the same intent the app opened it with, then recreate() tears
        // it down and restores it. The page therefore has to come back from that intent and the
        // saved state alone.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, lastOpened()).setup().recreate();
        player.settle();
        String shown = text(detailPage(screen.get(), name), id);
        // The recreated copy is driven through to destroy, so it does not stay alive beside the
        // player's own screens.
        screen.pause().stop().destroy();
        return shown;
    }
}
