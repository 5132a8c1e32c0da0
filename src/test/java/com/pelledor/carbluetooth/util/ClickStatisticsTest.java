/*
 * Checks that ClickStatistics folds repeated events of one service into a single stored
 * ClickRecord. Three weather_query events, recorded one at a time, leave one row in
 * UserActionsStore with a click count of 3 and the event id the statistics assign to that service.
 */
package com.pelledor.carbluetooth.util;

import static org.junit.Assert.assertEquals;

import com.pelledor.carbluetooth.data.UserActionsStore;
import com.pelledor.carbluetooth.event.ActionRecord;
import com.pelledor.carbluetooth.model.ClickRecord;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickStatisticsTest {

    @Test
    public void eventsOfOneServiceAndDayMergeIntoOneCount() {
        // Each call records a separate one-event batch, so the merge must happen across calls, not
        // only within one list.
        for (int i = 0; i < 3; i++) {
            ClickStatistics.ClickStatisticsHolder.INSTANCE.getStatistics()
                    .recordEvents(Collections.singletonList(new ActionRecord("weather_query", "WEATHER")));
        }

        List<ClickRecord> rows = UserActionsStore.Holder.INSTANCE.getStore().getAll();
        assertEquals(1, rows.size());
        assertEquals(3, rows.get(0).getClickNum());
        assertEquals(521, rows.get(0).getEventId());
    }
}
