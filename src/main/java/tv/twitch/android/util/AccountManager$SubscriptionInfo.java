package tv.twitch.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel subscription code plus an ad-free flag, serialized to JSON for the "chansubs"
 * preference.
 */
public class AccountManager$SubscriptionInfo {
    final AccountManager manager;
    private String code;
    private boolean adFree;

    public AccountManager$SubscriptionInfo(AccountManager manager, String code, boolean adFree){
        this.manager = manager;
        this.code = null;
        this.adFree = false;
        this.code = code;
        this.adFree = adFree;
    }

    /**
     * Missing or JSON-null fields keep their defaults, a null code and adFree false, rather than
     * throwing.
     */
    public AccountManager$SubscriptionInfo(AccountManager manager, JSONObject jSONObject){
        this.manager = manager;
        this.code = null;
        this.adFree = false;
        if (!jSONObject.isNull("code")){
            this.code = jSONObject.optString("code");
        }
        if (!jSONObject.isNull("isAdFree")){
            this.adFree = jSONObject.optBoolean("isAdFree");
        }
    }

    public String getCode(){
        return this.code;
    }

    public boolean isAdFree(){
        return this.adFree;
    }

    /**
     * Returns null if putting a field fails. saveSubscriptions catches the resulting exception
     * from root.put.
     */
    public JSONObject toJson(){
        JSONObject jSONObject = new JSONObject();
        try{
            jSONObject.put("code", this.code);
            jSONObject.put("isAdFree", this.adFree);
        }catch(JSONException jSONException){
            jSONObject = null;
        }
        return jSONObject;
    }
}
