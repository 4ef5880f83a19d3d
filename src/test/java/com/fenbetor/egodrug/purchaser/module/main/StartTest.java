/*
 * Drives the app's start path in Robolectric: a fresh-install launch of WelcomeActivity must route
 * to GuideActivity, skipping the guide must start MainActivity, and the home tab's medicine grid
 * must show the seed data's recommended medicines in seed order. A second launch in the same test
 * must go straight to the main screen, because leaving the guide recorded the version in
 * UserSession. A second test sets the stored install type to "DEBUG", "OTHER" and "RELEASE" in
 * turn. For each, it checks which alert text WelcomeActivity shows and whether it moves on.
 */
package com.fenbetor.egodrug.purchaser.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import testsupport.Backend;
import testsupport.Robo;

/**
 * The start: launcher, the guide on first run, then the main screen's home tab filled from the back end.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs once per class, so every test here talks to the same back end that the home tab loads
     * from.
     */
    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    @Test
    public void launcherGuideThenHomeTabShowsTheBackEndsMedicines() {
        // A zero entered-version code is what makes WelcomeActivity pick the guide rather than the
        // main screen.
        UserSession.getInstance().setEnterVersionCode(0); // a fresh install: no version has entered yet
        // setup() runs create, start and resume, so the launcher has made its routing choice by
        // the time the next started activity is read.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent toGuide = shadowOf(welcome).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        guide.findViewById(R.id.tv_skip).performClick();
        // Skipping does not start MainActivity at once; letting 400 ms of queued work run first is
        // what makes the started intent readable.
        Robo.settle(400);
        Intent toMain = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertEquals(0, main.getCurrentTab());
        final GridView medicines = (GridView) main.findViewById(R.id.gv_medicine);
        // The grid is filled from a back-end response after setup returns, so the assertion has to
        // wait for a non-empty adapter.
        Robo.waitFor(() -> medicines.getAdapter().getCount() > 0);
        // The two lists are compared in order, so the grid must keep the seed file's order of
        // recommended medicines, not just the same set.
        assertEquals(recommendedNames(), shownNames(medicines));

        // A second start skips the guide: leaving it recorded the version.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Routing to the main screen on a repeat start happens after a delay, so the looper is
        // advanced 1.5 s before the intent is read.
        Robo.settle(1500);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void installTypeGateStopsAChangedInstallAndPassesAFreshOrSameOne() {
        // Under the test host the app is a release build; a stored debug type is a changed install.
        UserSession.getInstance().setVersionType("DEBUG");
        WelcomeActivity changed = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Robo.settle(1500);
        TextView alert = (TextView) changed.findViewById(R.id.alert_title);
        assertEquals("应用从测试版升级正式版，可能产生错误，请卸载后重装", alert.getText().toString());
        // A changed install is blocked: the alert stays up and no next activity is started.
        assertNull(shadowOf(changed).getNextStartedActivity());

        UserSession.getInstance().setVersionType("OTHER");
        WelcomeActivity unknown = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("应用同时存在测试版和正式版数据，可能产生错误，请卸载后重装",
                ((TextView) unknown.findViewById(R.id.alert_title)).getText().toString());

        UserSession.getInstance().setVersionType("RELEASE");
        final WelcomeActivity same = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A stored type equal to the build's own shows no alert view at all, so findViewById
        // returns null.
        assertNull(same.findViewById(R.id.alert_title));
        // peek rather than get, so the started intent stays queued; the forward happens after a
        // delay, hence the wait.
        Robo.waitFor(() -> shadowOf(same).peekNextStartedActivity() != null);
    }

    /**
     * Each row view is built fresh through adapter.getView with no recycled view, so every adapter
     * position is read, not only the rows the grid has laid out.
     */
    private static List<String> shownNames(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView name = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_medicine_name);
            names.add(name.getText().toString());
        }
        return names;
    }

    /** The medicines the back end's seed data marks as recommended. */
    private static List<String> recommendedNames() {
        // Reads the same seed file the back end serves from the test classpath and keeps entries
        // whose isRecommend is 1, in file order; any other value, such as 0, leaves the medicine
        // out.
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                StartTest.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        List<String> names = new ArrayList<>();
        for (JsonElement m : seed.getAsJsonArray("medicines")) {
            if (m.getAsJsonObject().get("isRecommend").getAsInt() == 1) {
                names.add(m.getAsJsonObject().get("medicineName").getAsString());
            }
        }
        return names;
    }
}
