/*
 * Finds views by their exact text in an activity's decor view, then clicks one or reports that it
 * is present. Both walks skip any subtree whose root isn't VISIBLE. The click search goes through
 * children last to first, so a view drawn later, on top, wins over the same text beneath it. It
 * returns the matching text's nearest ancestor, itself included, that has a click listener.
 */
package testsupport;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Taps the view showing a text in an activity's window, as a finger on a dialog button or an
 * action-sheet row does (AlertView draws into the activity's window).
 */
public final class Tap {
    private Tap() {
    }

    /**
     * Fails if no visible match has a click listener on it or on an ancestor.
     */
    public static void text(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\"");
        }
        view.performClick();
    }

    /** Whether a visible view of the activity's window shows the text. */
    public static boolean shows(Activity activity, String text) {
        return showing(activity.getWindow().getDecorView(), text);
    }

    private static boolean showing(View view, String text) {
        // Only this view's own flag is checked, but the walk starts at the root and stops at the
        // first hidden view, so every ancestor is covered.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showing(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // Climbs while the parent is a View; the window's root parent is not one, which ends
            // the climb. With no listener on the way, the search goes on among later matches.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Last child first: the topmost of several equal texts is the one tapped.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
