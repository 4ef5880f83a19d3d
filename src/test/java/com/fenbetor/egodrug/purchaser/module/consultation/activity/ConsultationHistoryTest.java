/*
 * Drives the consultation history screen end to end under Robolectric. The test backend is started
 * once per class, and logoutUser runs after each test. The first test records a voice question and
 * saves it as a consultation. It then opens that consultation from the me tab, downloads the clip
 * into the external cache and plays it through the bound MediaService. The second test checks that
 * the prescription tab loads only when chosen, and that a deleted consultation is gone both from
 * the open list and from a freshly built screen.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.activity;

import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.ConsultationApi;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.main.WelcomeActivity;
import com.fenbetor.egodrug.purchaser.service.MediaService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import testsupport.Backend;
import testsupport.Robo;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class ConsultationHistoryTest {

    @After
    public void signOut() {
        EgoDrugApplication.getInstance().logoutUser();
    }

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    /** An AMR-NB clip of the given length: the file header, then one 12.2 kbit/s frame (32 bytes) per 20 ms. */
    static File amr(File file, int millis) throws Exception {
        // The stream is closed by try-with-resources before the file is returned, so its full
        // length is on disk when the test compares sizes later.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            byte[] frame = new byte[32];
            // The first byte of each frame is the AMR frame header: frame type 7 sits in bits 3 to
            // 6, the quality bit (value 4) is set, and the other 31 bytes stay zero.
            frame[0] = (byte) (7 << 3 | 4);
            // Integer division drops any remainder, so 2000 ms gives 100 frames and a 3206-byte
            // file (6 + 100 × 32). A 30 ms clip gives one frame, and under 20 ms leaves only the
            // header.
            for (int i = 0; i < millis / 20; i++) out.write(frame);
        }
        return file;
    }

    @Test
    public void voiceConsultationIsDownloadedThenPlayedThroughTheMediaService() throws Exception {
        Robo.login("13800000002", "654321");
        Application app = RuntimeEnvironment.getApplication();
        // The service is built directly and its binder is registered with the shadow application.
        // Any bindService call naming MediaService is then answered with this instance's binder,
        // which the assertNotNull on main.mBinder depends on.
        MediaService service = Robolectric.buildService(MediaService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class), service.onBind(null));
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advancing the main looper by two seconds runs any work the welcome screen posted with a
        // delay up to that long, before the check for its next started activity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Robo.waitFor(() -> shadowOf(welcome).getNextStartedActivity() != null); // the guide on a first run, else the main screen
        // The intent that welcome started is not followed; MainActivity is built directly so the
        // test holds its instance.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robo.settle(200);
        assertNotNull(main.mBinder);

        // A two-second question recorded and sent to the shops' group; the chat server keeps the clip.
        EMMessage voice = EMMessage.createVoiceSendMessage(amr(new File(app.getFilesDir(), "question-7.amr"), 2000).getPath(), 2, "g10002");
        // The group chat type is set before sending so the message is addressed to the group id
        // given at creation.
        voice.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().sendMessage(voice);
        // After sendMessage, the voice body's remote URL and secret are read and packed into the
        // resources the backend stores. The resources are added as a JSON string, not a nested
        // array, and the later download relies on them.
        EMVoiceMessageBody sent = (EMVoiceMessageBody) voice.getBody();
        JsonObject resource = new JsonObject();
        resource.addProperty("huanxinUrl", sent.getRemoteUrl());
        resource.addProperty("shareSecret", sent.getSecret());
        JsonArray resources = new JsonArray();
        resources.add(resource);
        JsonObject consultation = new JsonObject();
        consultation.addProperty("consultationTypeCode", 1);
        consultation.addProperty("resourceTypeCode", 3);
        consultation.addProperty("resources", resources.toString());
        consultation.addProperty("msgId", voice.getMsgId());
        // A one-element array lets the anonymous callback set a flag that the waitFor lambda can
        // read, since captured locals must be effectively final. The flag stays false on onError
        // or on any return code other than 1.
        boolean[] saved = {false};
        ConsultationApi.saveConsultationMedicine(consultation, new JsonResponseCallback(main) {
            @Override
            public void onSuccess(ResponseEntity response) {
                saved[0] = response.getReturnCode() == 1;
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
        Robo.waitFor(() -> saved[0]);

        // the me tab's consultation history row
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Robo.settle(100);
        // The history row's view is looked up only after the tab switch and the settle, so the
        // tab's content has been created.
        main.findViewById(R.id.laine_nterview_query).performClick();
        ConsultationHistoryActivity history = Screens.follow(main, ConsultationHistoryActivity.class);
        ListView rows = history.findViewById(R.id.list_view);
        Robo.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        // Measuring and laying out the list in a 1080 by 1920 frame creates the child rows that
        // getChildAt reads; row 0 is the first adapter item.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        View row = rows.getChildAt(0);
        // Before the clip is fetched, the first row must show both the voice block and the
        // download icon.
        assertEquals(View.VISIBLE, row.findViewById(R.id.lay_voice).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_down).getVisibility());
        row.findViewById(R.id.iv_down).performClick();
        // The download is expected in the activity's external cache directory, under the name the
        // clip was recorded with. The wait ends only when that file exists and row 0's download
        // icon is GONE, and the sizes must then match (3206 bytes).
        File cached = new File(history.getExternalCacheDir(), "question-7.amr");
        Robo.waitFor(() -> cached.exists() && rows.getChildAt(0).findViewById(R.id.iv_down).getVisibility() == View.GONE);
        assertEquals(new File(app.getFilesDir(), "question-7.amr").length(), cached.length());

        // ShadowMediaPlayer needs media info registered for a data source before it can prepare
        // it. This registers the cached path with a 2000 ms duration and no preparation delay,
        // matching the two-second clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Laying out again picks up the rows as redrawn after the download, before the play views
        // are read.
        rows.layout(0, 0, 1080, 1920);
        ImageView playing = rows.getChildAt(0).findViewById(R.id.iv_voice);
        rows.getChildAt(0).findViewById(R.id.lay_voice_play).performClick();
        // Half a second into a 2000 ms clip, the voice icon must be a running AnimationDrawable.
        // Two seconds later playback has ended, and the icon must no longer be an animation.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(playing.getDrawable() instanceof AnimationDrawable);
        assertTrue(((AnimationDrawable) playing.getDrawable()).isRunning());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(playing.getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void prescriptionTabLoadsWhenChosenAndADeletedConsultationLeavesBothLists() {
        Robo.login("13800000001", "123456");
        ConsultationHistoryActivity history = Robolectric.buildActivity(ConsultationHistoryActivity.class).setup().get();
        ViewPager pager = history.findViewById(R.id.pager);
        // Each of the pager's first two pages holds its own list_view. The prescription list's
        // wrapped adapter reports 0 rows before its tab is chosen, while the raw consult count may
        // include header or footer views.
        ListView consults = pager.getChildAt(0).findViewById(R.id.list_view);
        Robo.waitFor(() -> consults.getAdapter().getCount() > 1);
        ListView prescriptions = pager.getChildAt(1).findViewById(R.id.list_view);
        assertEquals(0, ((HeaderViewListAdapter) prescriptions.getAdapter()).getWrappedAdapter().getCount());
        // Clicking the prescription label must both load exactly one prescription and move the
        // pager to page 1.
        history.findViewById(R.id.tv_prescription).performClick();
        Robo.waitFor(() -> ((HeaderViewListAdapter) prescriptions.getAdapter()).getWrappedAdapter().getCount() == 1);
        assertEquals(1, pager.getCurrentItem());
        layout(prescriptions);
        assertEquals("急性上呼吸道感染", text(prescriptions.getChildAt(0), R.id.tv_pres_desc));
        assertEquals("福州市第一医院", text(prescriptions.getChildAt(0), R.id.tv_pres_hospital));

        history.findViewById(R.id.tv_consult).performClick();
        layout(consults);
        // The count taken before the deletion sets what both waits below expect: exactly one row
        // fewer.
        int before = consults.getAdapter().getCount();
        assertEquals("孩子发烧38.5度吃什么药", text(consults.getChildAt(0), R.id.tv_consult));
        // Clicking row 0 must start the detail screen with historyConsultId 7801, and building
        // that screen from the intent must not finish it at once.
        consults.performItemClick(consults.getChildAt(0), 0, 0);
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(7801, detail.getLongExtra("historyConsultId", 0));
        assertFalse(Robolectric.buildActivity(ConsultDetailHistoryActivity.class, detail).setup().get().isFinishing());
        consults.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        Robo.waitFor(() -> consults.getAdapter().getCount() == before - 1);

        // A freshly built screen loads its list again, so the reduced count shows the deletion
        // persisted beyond the first screen's adapter.
        ConsultationHistoryActivity again = Robolectric.buildActivity(ConsultationHistoryActivity.class).setup().get();
        ListView reloaded = ((ViewPager) again.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.list_view);
        Robo.waitFor(() -> reloaded.getAdapter().getCount() == before - 1);
    }

    /**
     * The same measure and 1080 by 1920 layout as above, so a list's rows exist as children before
     * they are read.
     */
    private static void layout(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
