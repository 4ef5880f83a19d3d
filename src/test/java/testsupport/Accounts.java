package testsupport;

import com.android.volley.VolleyError;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.api.UserApi;

import java.util.HashMap;
import java.util.Map;

/**
 * A new account on the back-end stand-in, registered through the app's UserApi (the code the
 * stand-in sends by "SMS" comes back in its reply), for tests whose data must be their own.
 */
public final class Accounts {
    private static int count;

    private Accounts() {
    }

    /** Registers a new phone number with the password and returns the number. */
    public static String register(String password) {
        Backend.server();
        String phone = String.format("139%04d%04d", (System.currentTimeMillis() / 1000) % 10000, ++count);
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        Object code = ((Map<?, ?>) call(true, params)).get("verifyCode");
        params.put("verifyCode", String.valueOf(code));
        params.put("password", password);
        call(false, params);
        return phone;
    }

    private static Object call(boolean sendCode, Map<String, String> params) {
        final Object[] out = {null};
        JsonResponseCallback callback = new JsonResponseCallback(null) {
            @Override
            public void onSuccess(ResponseEntity response) {
                out[0] = response;
            }

            @Override
            public void onError(VolleyError error) {
                out[0] = error;
            }
        };
        if (sendCode) UserApi.sendVerifyCode(params, callback);
        else UserApi.register(params, callback);
        Robo.waitFor(() -> out[0] != null);
        if (!(out[0] instanceof ResponseEntity) || ((ResponseEntity) out[0]).getReturnCode() != 1) {
            throw new AssertionError("registration refused: " + out[0]);
        }
        return ((ResponseEntity) out[0]).getData();
    }
}
