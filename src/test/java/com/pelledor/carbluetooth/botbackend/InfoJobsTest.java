/*
 * Speaks information requests to the running app and checks the typed chat rows its replies add to
 * `MessageHistory`. That history outlives a single test, so `countRows` records its size before
 * each test. `row` then searches only the rows added since, newest first, by type. Cards are
 * checked through their model objects, and web answers through the last activity started.
 */
package com.pelledor.carbluetooth.botbackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pelledor.carbluetooth.AppTest;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.activity.WebActivity;
import com.pelledor.carbluetooth.data.MessageHistory;
import com.pelledor.carbluetooth.model.RestaurantItem;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.view.adapter.WeatherHolder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Weather, news, finance, cookbook, web and restaurant sentences, answered by the running app. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest extends AppTest {

    /**
     * This is the history size when the test began. Rows at this index and beyond belong to the
     * current test.
     */
    private int firstRow;

    @Before
    public void countRows() {
        // This runs before every test, so each test gets its own starting point in the shared
        // history.
        firstRow = MessageHistory.getMessages().size();
    }

    /** The last chat row of the given type this test added. */
    private VoiceReply row(int type) {
        List<VoiceReply> rows = MessageHistory.getMessages();
        // The walk runs backwards and stops at `firstRow`. With 10 rows before the test and 3
        // added, it checks indices 12, 11 and 10 and returns the first match.
        for (int i = rows.size() - 1; i >= firstRow; i--) {
            if (rows.get(i).getType() == type) return rows.get(i);
        }
        // This fails the test when the reply added no row of that type.
        throw new AssertionError("no chat row of type " + type);
    }

    @Test
    public void weatherIsShownAsACardOfTheCityAndDay() throws Exception {
        player.say("明天北京天气怎么样");

        VoiceReply card = row(VoiceReply.TYPE_WEATHER);
        Calendar tomorrow = Calendar.getInstance();
        // The expected date is built from today's date plus one day, in the "M月d日" form the card's
        // date is expected to start with.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("北京", card.getWeather().getCity());
        assertTrue(card.getWeather().getDateWeek().startsWith(new SimpleDateFormat("M月d日", Locale.CHINA).format(tomorrow.getTime())));
        // after the ASCII colon the range is spoken in words
        assertTrue(card.getMessage(), card.getMessage().matches(".*气温:\\d+度至\\d+度"));
    }

    @Test
    public void aWeatherWithoutDescriptionIsShownAsACard() throws Exception {
        // The weather row is added with an empty text and an empty description, to show that the
        // card still binds the city.
        MessageHistory.addMessage(new VoiceReply(VoiceReply.TYPE_WEATHER, "",
                new JSONObject().put("city", "北京").put("weather", "")), false, false, false, false);
        // Lets the chat list bind the new row before its card is read.
        player.settle();

        assertEquals("北京", ((TextView) lastCard(WeatherHolder.class).itemView.findViewById(R.id.city)).getText().toString());
    }

    @Test
    public void newsIsShownAsAListCard() throws Exception {
        player.say("今天有什么新闻");

        VoiceReply card = row(VoiceReply.TYPE_NEWS);
        assertFalse(card.getNews().isEmpty());
        // The spoken text is expected to end with the first headline of the card.
        assertTrue(card.getMessage().endsWith(card.getNews().get(0).getTitle()));
    }

    @Test
    public void aStockQuoteIsShownAsACard() throws Exception {
        player.say("贵州茅台股价多少");

        VoiceReply card = row(VoiceReply.TYPE_STOCK);
        assertEquals("贵州茅台", card.getStock().getName());
        // The price is expected as digits with exactly two decimals, for example "1688.00".
        assertTrue(card.getStock().getCurrentPrice().matches("\\d+\\.\\d\\d"));
    }

    @Test
    public void aRecipeOpensAsAWebPage() throws Exception {
        player.say("红烧肉怎么做");

        // The recipe is not a chat card; it is opened as HTML, passed in the "body" extra of the
        // web screen.
        assertEquals(WebActivity.class.getName(), opened(lastOpened()));
        assertTrue(lastOpened().getStringExtra("body").contains("<h2>红烧肉</h2>"));
    }

    @Test
    public void aSiteOpensInTheWebScreen() throws Exception {
        player.say("打开百度");

        // The site name is also added as a link row, besides the web screen opened at its URL.
        assertEquals("百度", row(VoiceReply.TYPE_LINK).getInfo().getText());
        assertEquals(WebActivity.class.getName(), opened(lastOpened()));
        assertEquals("https://www.baidu.com/", lastOpened().getStringExtra("url"));
    }

    @Test
    public void nearbyRestaurantsAreListedForAChoice() throws Exception {
        player.say("附近有什么川菜馆");

        // the AMap search found the one Sichuan restaurant near the fix
        List<RestaurantItem> found = row(VoiceReply.TYPE_RESTAURANT_LIST).getRestaurants();
        // Only one match is expected here.
        assertEquals(1, found.size());
        assertEquals("街道口重庆小面", found.get(0).getName());
        // the card has no text of its own to speak
        assertFalse(player.news().toString().contains("语音合成出错"));
        // the app listens for the number; anything else ends the search
        player.say("不用了");
        // `row(1)` reads the newest row of type 1 that this test added.
        assertEquals("退出搜索", row(1).getMessage());
    }
}
