/*
 * Launches the app from its manifest's launcher entry and walks to the screen it settles on. Each
 * step runs the main looper for a while, then builds whichever activity the current screen
 * started. When nothing was started, it clicks a shown "跳过" text if there is one. It stops after
 * five steps or when there is neither. The final screen's shown texts are printed, and its content
 * is drawn at 480×800 into a PNG. @BeforeClass starts the back end first, so its settings exist
 * before any activity is built.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import testsupport.Backend;
import testsupport.Robo;

/**
 * The start command (README): the app from its manifest launcher under Robolectric, against the back-end
 * stand-in, following the screens it opens (taking the guide's skip as a user would) to the main screen;
 * prints the visible texts of each screen and writes the last one to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void backend() {
        System.out.println("Back end: " + Backend.server().baseUrl());
    }

    @Test
    public void start() throws Exception {
        // setPackage limits the query to this app's own activities.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first launcher match is taken; an app without one throws IndexOutOfBoundsException
        // here.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // The query result isn't applied to the intent, and open reads getComponent, which would
        // be null without this.
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);

        Activity screen = open(launch);
        // Five steps at most, so screens that keep starting each other can't loop forever; a skip
        // click also uses up a step.
        for (int hops = 0; hops < 5; hops++) {
            // Two seconds of looper time let splash delays and pending requests run before the
            // started intent is read.
            Robo.settle(2000);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                View skip = find(screen.getWindow().getDecorView(), "跳过");
                if (skip == null) {
                    // Nothing was started and there is nothing to skip, so this screen is the last
                    // one.
                    break;
                }
                skip.performClick();
                continue;
            }
            // The earlier screen is left as built and is not finished.
            screen = open(next);
        }
        Robo.settle(3000);
        print(screen);

        // Robolectric's TabHost stand-in puts the tab bar's items straight into the TabHost at full size, so a
        // tabbed screen draws its current tab's content.
        View shown = screen.findViewById(R.id.realtabcontent);
        // A screen without a realtabcontent view is drawn whole from its decor view.
        if (shown == null) {
            shown = screen.getWindow().getDecorView();
        }
        // Measure and layout are forced at exactly 480×800, so the view fills the bitmap of the
        // same size.
        shown.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        shown.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // A white background keeps transparent areas from coming out black in the PNG.
        bitmap.eraseColor(Color.WHITE);
        shown.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a missing target folder makes this
        // throw FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }

    /**
     * Builds the activity class named in the intent's component and takes it through setup to
     * resumed; the cast is unchecked, so a non-activity class fails later, not here.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("== " + type.getSimpleName());
        return activity;
    }

    private static void print(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }

    /**
     * isShown also checks the ancestors, so a hidden view's subtree is skipped whole; line breaks
     * become spaces, so each text prints on one line.
     */
    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Returns the first shown TextView, in child order, whose text equals the given one exactly.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
