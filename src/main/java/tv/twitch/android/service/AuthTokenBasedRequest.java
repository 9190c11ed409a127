package tv.twitch.android.service;

import android.content.Context;

import tv.twitch.android.util.TwitchAccountManager;

/**
 * Every request made through this class carries an OAuth Authorization header, and its errors go
 * to AuthRequestHandler.
 */
public abstract class AuthTokenBasedRequest extends KrakenRequest {
    protected TwitchAccountManager accountManager;
    boolean tokenAttached;

    public AuthTokenBasedRequest(TwitchAccountManager account, Context context, String URL) {
        super(context, URL, 3);
        
        this.accountManager = account;
        this.tokenAttached = false;
    }
    
    public AuthTokenBasedRequest(TwitchAccountManager account, Context context, String URL, int revision) {
        super(context, URL, 3, revision);
        
        this.accountManager = account;
        this.tokenAttached = false;
    }

    @Override
    protected void initErrorListener() {
        this.errorListener = new AuthRequestHandler(this);
    }
    
    @Override
    protected void applyHeaders(DownloadManager.SimpleRequest request) {
        super.applyHeaders(request);
        
        // The header is built from the token current at send time. For example, token "abc" gives
        // "OAuth abc".
        request.addHeader("Authorization", 
                String.format("OAuth %s", this.accountManager.getAuthToken()));
    }
}
