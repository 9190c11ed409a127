/*
 * Sends API requests that carry an OAuth header built from the account's current auth token.
 * Errors go to AuthRequestHandler. An HTTP 401 leads to refreshOrFail, which trades the refresh
 * token for new tokens once and sends the request again, while other errors go through
 * retryOrFail. tokenRefreshed limits a request object to one refresh, and the account's refreshing
 * flag keeps other requests from starting a second refresh while one is running.
 */
package tv.twitch.android.service;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import tv.twitch.android.Models.RefreshTokenModel;
import tv.twitch.android.util.AccountManager;

public abstract class AuthTokenBasedRequest extends KrakenRequest {
    protected AccountManager accountManager;
    boolean tokenAttached;
    /**
     * Set on the first refresh attempt and never cleared here, so a second 401 for the same
     * request is reported.
     */
    private boolean tokenRefreshed;

    public AuthTokenBasedRequest(AccountManager account, Context context, String URL) {
        super(context, URL, 3);
        
        this.accountManager = account;
        this.tokenAttached = false;
    }
    
    public AuthTokenBasedRequest(AccountManager account, Context context, String URL, int method) {
        super(context, URL, 3, method);
        
        this.accountManager = account;
        this.tokenAttached = false;
    }

    @Override
    protected void initErrorListener() {
        // Replaces the parent's error listener so that 401 responses can be told apart from other
        // failures.
        this.errorListener = new AuthRequestHandler(this);
    }
    
    @Override
    protected void applyHeaders(DownloadManager.SimpleRequest request) {
        super.applyHeaders(request);
        
        // The token is read from the account whenever headers are applied rather than kept in the
        // request.
        request.addHeader("Authorization", 
                String.format("OAuth %s", this.accountManager.getAuthToken()));
    }

    /**
     * After a refused token (401) the account's refresh token is traded for new tokens once, and
     * the request goes out again with them; without a refresh token, while another refresh runs,
     * or when that fails, the 401 is reported.
     */
    void refreshOrFail(final VolleyError error) {
        String refreshToken = this.accountManager.getRefreshToken();
        if (this.tokenRefreshed || refreshToken.isEmpty() || this.accountManager.isRefreshing()) {
            onError(error);
            return;
        }
        this.tokenRefreshed = true;
        // The flag is set before the call and cleared in both callbacks, so it does not stay set
        // after either outcome.
        this.accountManager.setRefreshing(true);
        KrakenApi.getInstance(this.context).refreshToken(refreshToken, new KrakenApi$RefreshTokenRequestListener() {
            @Override
            public void onSuccess(RefreshTokenModel tokens) {
                accountManager.setTokens(tokens.getAccessToken(), tokens.getRefreshToken());
                accountManager.setRefreshing(false);
                send();
            }

            @Override
            public void onError(KrakenApi$ErrorType refreshError) {
                accountManager.setRefreshing(false);
                // Reports the original 401 error, not the refresh error.
                AuthTokenBasedRequest.this.onError(error);
            }
        });
    }

    /**
     * A refused token (401) goes to refreshOrFail; other errors go through the usual retries.
     */
    static class AuthRequestHandler implements Response.ErrorListener {
        private final AuthTokenBasedRequest owner;

        AuthRequestHandler(AuthTokenBasedRequest owner) {
            this.owner = owner;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // networkResponse is null when no HTTP response came back, such as on a timeout; those
            // cases go to retryOrFail too.
            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                owner.refreshOrFail(error);
            } else {
                owner.retryOrFail(error);
            }
        }
    }
}
