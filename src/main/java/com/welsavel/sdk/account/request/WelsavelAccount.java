/*
 * Holds the account returned by a register request and converts it to and from Gson JSON and
 * Android Parcels. The nested JsonAdapter maps five snake_case keys onto the fields through
 * package-private setters. writeToParcel and the Parcel constructor carry the same five fields in
 * one fixed order. equals and hashCode use all five fields, with null-safe checks for the two
 * strings.
 */
package com.welsavel.sdk.account.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.welsavel.sdk.network.response.SdkAbsGsonResponse;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.lang.reflect.Type;

/**
 * Data Class for account from 'register' request
 */
public class WelsavelAccount extends SdkAbsGsonResponse implements Parcelable {
    /**
     * WelsaVel account password
     */
    private String password;
    /**
     * WelsaVel user id
     */
    private long userId;
    /**
     * WelsaVel session id
     */
    private String sessionId;
    /**
     * WelsaVel register response code
     */
    private int resultCode;
    /**
     * WelsaVel account always zero value
     */
    private int alwaysZero;

    /**
     * Reads fields in exactly the order writeToParcel writes them: string, long, string, int, int.
     * Reordering either side shifts every later value.
     */
    protected WelsavelAccount(Parcel in) {
        password = in.readString();
        userId = in.readLong();
        sessionId = in.readString();
        resultCode = in.readInt();
        alwaysZero = in.readInt();
    }

    public WelsavelAccount() {
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<WelsavelAccount> CREATOR = new Creator<WelsavelAccount>() {
        @Override
        public WelsavelAccount createFromParcel(Parcel in) {
            return new WelsavelAccount(in);
        }

        @Override
        public WelsavelAccount[] newArray(int size) {
            return new WelsavelAccount[size];
        }
    };

    /**
     * Returns a new adapter on each call; callers register it on a GsonBuilder for
     * WelsavelAccount.
     */
    public static JsonAdapter getTypeAdapter() {
        return new JsonAdapter();
    }

    void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Takes a boxed Long and unboxes it into the primitive field, so a null argument throws
     * NullPointerException.
     */
    void setUserId(Long userId) {
        this.userId = userId;
    }

    void setPassword(String password) {
        this.password = password;
    }

    void setAlwaysZero(int alwaysZero) {
        this.alwaysZero = alwaysZero;
    }

    void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(password);
        dest.writeLong(userId);
        dest.writeString(sessionId);
        dest.writeInt(resultCode);
        dest.writeInt(alwaysZero);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals a base instance even
        // when the fields match.
        if (o == null || getClass() != o.getClass()) return false;

        WelsavelAccount account = (WelsavelAccount) o;

        if (userId != account.userId) return false;
        if (resultCode != account.resultCode) return false;
        if (alwaysZero != account.alwaysZero) return false;
        if (password != null ? !password.equals(account.password) : account.password != null)
            return false;
        return !(sessionId != null ? !sessionId.equals(account.sessionId) : account.sessionId != null);

    }

    @Override
    public int hashCode() {
        int result = password != null ? password.hashCode() : 0;
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves. For example,
        // 4294967297 (high 1, low 1) gives 4294967296, whose int cast is 0.
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + (sessionId != null ? sessionId.hashCode() : 0);
        result = 31 * result + resultCode;
        result = 31 * result + alwaysZero;
        return result;
    }

    public int getAlwaysZero() {
        return alwaysZero;
    }

    public String getPassword() {
        return password;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Boxes the primitive field, so the result is never null and is 0 when unset.
     */
    public Long getUserId() {
        return userId;
    }


    /**
     * Bridges Gson's untyped serialize and deserialize hooks to the typed toJson and fromJson
     * methods.
     */
    static class JsonAdapter extends AbsGsonTypeAdapter {
        public JsonElement toJson(WelsavelAccount src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject json = new JsonObject();
            json.addProperty("password", src.getPassword());
            json.addProperty("user_id", src.getUserId());
            json.addProperty("session_id", src.getSessionId());
            json.addProperty("result_code", src.getResultCode());
            json.addProperty("always_zero", src.getAlwaysZero());
            return json;
        }

        /**
         * jsonElement must be a JSON object, or getAsJsonObject throws. The three numeric keys are
         * read with a default of 0 passed to GsonParserUtils.
         */
        public WelsavelAccount fromJson(JsonElement jsonElement, Type typeOfSrc, JsonDeserializationContext context) {
            JsonObject json = jsonElement.getAsJsonObject();
            WelsavelAccount acc = new WelsavelAccount();
            acc.setPassword(GsonParserUtils.getAsString(json, "password"));
            acc.setUserId(GsonParserUtils.getAsLong(json, "user_id", 0L));
            acc.setSessionId(GsonParserUtils.getAsString(json, "session_id"));
            acc.setResultCode(GsonParserUtils.getAsInt(json, "result_code", 0));
            acc.setAlwaysZero(GsonParserUtils.getAsInt(json, "always_zero", 0));
            return acc;
        }

        @Override
        public Object deserialize(JsonElement jsonElement, Type typeOfSrc, JsonDeserializationContext context) {
            return fromJson(jsonElement, typeOfSrc, context);
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            // The cast throws ClassCastException if this adapter is handed any object that is not
            // a WelsavelAccount.
            return toJson((WelsavelAccount) src, typeOfSrc, context);
        }
    }
}
