/*
 * A Robolectric test of SearchHistoryHelper's save and load: four searches across two types are
 * saved, type 0 is loaded, and the result is picked up from a message with what 1003 sent to a
 * main-looper Handler.
 */
package com.fenbetor.egodrug.purchaser.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenbetor.egodrug.purchaser.db.AppDBHelper;
import com.fenbetor.egodrug.purchaser.db.entity.SearchHistoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Search history as the search screens keep it: each search saved, the history of one kind read
 * back newest first, a repeated word moved to the front rather than listed twice.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryHelperTest {

    @Test
    public void historyOfOneTypeComesBackNewestFirstWithoutRepeats() {
        // Prepares the database before the first save.
        AppDBHelper.getInstance().generateMissTables();
        save("感冒灵", 0);
        save("大药房", 1);
        save("阿莫西林", 0);
        // This repeats the first word, which must come back once and in front.
        save("感冒灵", 0);

        final List<List<SearchHistoryBean>> replies = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                if (msg.what == 1003) {
                    replies.add((List<SearchHistoryBean>) msg.obj);
                }
            }
        };
        // Loads the history for type 0; the reply is posted to the handler rather than returned.
        SearchHistoryHelper.loadHistoryByType(handler, 0, 0, 20);
        // Running the main looper delivers the posted reply; exactly one reply is expected.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, replies.size());
        List<String> words = new ArrayList<>();
        for (SearchHistoryBean bean : replies.get(0)) {
            words.add(bean.getContent());
        }
        // The type-1 word is left out, the repeated word leads, and the older word follows.
        assertEquals(Arrays.asList("感冒灵", "阿莫西林"), words);
    }

    private static void save(String word, int type) {
        SearchHistoryBean bean = new SearchHistoryBean();
        bean.setContent(word);
        bean.setType(type);
        SearchHistoryHelper.saveHistory(bean);
    }
}
