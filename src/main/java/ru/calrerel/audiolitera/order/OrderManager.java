package ru.calrerel.audiolitera.order;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.calrerel.audiolitera.internet.ApiClient;
import ru.calrerel.audiolitera.internet.model.LoginInfo;
import ru.calrerel.audiolitera.webcontent.AppPreferences;

/**
 * The user's account on the server: signed in once the e-mail and password are accepted; the
 * e-mail is kept in the preferences.
 */
public class OrderManager {

    public interface OrderCallback {
        void onResult(boolean isSuccess);
    }

    public static boolean isLoggedIn() {
        // Signed in means a non-empty stored e-mail; in this class only a successful logIn writes
        // it.
        return !AppPreferences.getUserEmail().isEmpty();
    }

    /**
     * The e-mail of the account, empty when signed out.
     */
    public static String getEmail() {
        return AppPreferences.getUserEmail();
    }

    /**
     * Signs in with the e-mail and password; the callback says whether the server accepted them.
     */
    public static void logIn(final String email, String password, final OrderCallback callback) {
        ApiClient.newInstance().login(email, password, new Callback<LoginInfo>() {
            @Override
            public void onResponse(Call<LoginInfo> call, Response<LoginInfo> response) {
                // Success needs an HTTP success, a body and a status of exactly "ok". Any other
                // answer leaves the stored e-mail as it was.
                boolean isSuccess = response.isSuccessful() && response.body() != null && "ok".equals(response.body().status);
                if (isSuccess) {
                    AppPreferences.setUserEmail(email);
                }
                callback.onResult(isSuccess);
            }

            @Override
            public void onFailure(Call<LoginInfo> call, Throwable t) {
                // A network or parsing failure counts as refused and does not touch the stored
                // e-mail.
                callback.onResult(false);
            }
        });
    }
}
