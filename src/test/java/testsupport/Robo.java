package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.model.UserTokenInfo;
import com.fenbetor.android.utils.EncryptUtil;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.api.UserApi;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Waiting for the app's requests (they run on Volley's threads and answer on the main looper), and signing in
 * the way LoginActivity does.
 */
public final class Robo {
    private Robo() {
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long start = System.currentTimeMillis();
        long clock = start;
        try {
            while (!condition.call()) {
                if (clock - start > 10000) {
                    throw new AssertionError("timed out waiting");
                }
                clock = step(clock);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper, its clock keeping pace, for a while: requests in flight answer, delayed tasks run. */
    public static void settle(long millis) {
        long start = System.currentTimeMillis();
        long clock = start;
        while (clock - start < millis) {
            clock = step(clock);
        }
    }

    /** Sleeps a little and moves the main looper's clock on by the time that passed. */
    private static long step(long clock) {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(now - clock, TimeUnit.MILLISECONDS);
        return now;
    }

    /** Signs in through UserApi.login and EgoDrugApplication.loginUser, as LoginActivity does. */
    public static UserInfo login(String phone, String password) {
        Backend.server();
        final UserTokenInfo[] info = {null};
        final boolean[] done = {false};
        Map<String, String> params = new HashMap<>();
        params.put("username", phone);
        params.put("password", EncryptUtil.encrypt(password).toUpperCase());
        UserApi.login(params, new JsonResponseCallback(null) {
            @Override
            public void onSuccess(ResponseEntity response) {
                info[0] = (UserTokenInfo) response.getData();
                done[0] = true;
            }

            @Override
            public void onError(VolleyError error) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        if (info[0] == null) {
            throw new AssertionError("login refused");
        }
        EgoDrugApplication.getInstance().loginUser(info[0].getUser(), info[0].getToken());
        return info[0].getUser();
    }
}
