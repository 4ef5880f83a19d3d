package testsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.android.volley.RequestQueue;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.module.main.GuideActivity;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.main.WelcomeActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Going from screen to screen as the app does: the launcher, the screen an activity started, the texts
 * of a list's rows.
 */
public final class Screens {
    private Screens() {
    }

    /**
     * The launcher: on a first run the guide, skipped, opens the main screen; later the launcher opens it.
     * The guide's record is put back as it was, as the session is kept process-wide.
     */
    public static MainActivity start() {
        Backend.server();
        int guideSeen = UserSession.getInstance().getEnterVersionCode();
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Robo.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        if (shadowOf(welcome).peekNextStartedActivity().getComponent().getClassName().equals(GuideActivity.class.getName())) {
            GuideActivity guide = follow(welcome, GuideActivity.class);
            guide.findViewById(R.id.tv_skip).performClick();
            Robo.settle(400);
        }
        MainActivity main = follow(welcome, MainActivity.class);
        UserSession.getInstance().setEnterVersionCode(guideSeen);
        return main;
    }

    /**
     * Opens the screen the activity started last. Its requests wait until it is laid out: on a
     * device the network answers after the first frame.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        RequestQueue queue = EgoDrugApplication.getInstance().getRequestQueue();
        queue.stop();
        T screen = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        queue.start();
        return screen;
    }

    /** The texts of one view shown in each row of a list or grid (its own rows, without headers or footers). */
    public static List<String> rows(AdapterView<?> list, int textId) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = (TextView) row.findViewById(textId);
            if (text != null && shownIn(text, row)) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    private static boolean shownIn(View view, View row) {
        for (View v = view; v != row; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return row.getVisibility() == View.VISIBLE;
    }

    public static String text(Activity screen, int textId) {
        return ((TextView) screen.findViewById(textId)).getText().toString();
    }
}
