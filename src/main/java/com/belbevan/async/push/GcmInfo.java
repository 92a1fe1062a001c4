/*
 * Parses the string payload of a push message into immutable fields. It also answers simple
 * questions about the message: which verb it carries, whether the actor is the addressed account,
 * and which Activity.CATEGORY it belongs to.
 */
package com.belbevan.async.push;

import android.os.Bundle;
import android.text.TextUtils;

import com.belbevan.model.greendao.Activity;

public class GcmInfo {
    public final String target_type;
    public final long target_id;
    public final String username;
    public final String actor;
    public final String url;
    public final String verb;
    public final String category;
    public final long timestamp;

    public GcmInfo(Bundle bundle) {
        super();
        this.target_type = bundle.getString("target_type");
        this.target_id = asLong(bundle, "target_id");
        this.username = bundle.getString("username");
        this.actor = bundle.getString("actor");
        this.url = bundle.getString("url");
        this.verb = bundle.getString("verb");
        this.category = bundle.getString("category");
        // The payload timestamp is in seconds and is stored in milliseconds, so "1500" becomes
        // 1500000. A missing or empty value gives 0, and a non-numeric one makes Long.parseLong
        // throw NumberFormatException.
        if (!TextUtils.isEmpty(bundle.getString("timestamp"))) {
            this.timestamp = Long.parseLong(bundle.getString("timestamp"), 10) * 1000;
        } else {
            this.timestamp = 0;
        }
    }

    /**
     * Returns -1 when the key is absent, so target_id is -1 for messages without a target.
     */
    private long asLong(Bundle bundle, String keyname) {
        String str = bundle.getString(keyname);
        return str == null ? -1 : Long.parseLong(str, 10);
    }

    public final boolean isUpdate() {
        return verb.equals("update");
    }

    public final boolean isCreate() {
        return verb.equals("create");
    }

    public final boolean isDelete() {
        return verb.equals("destroy");
    }

    public final boolean isLogout() {
        return verb.equals("logout");
    }

    /**
     * True only when the acting user is the account the message is addressed to. A null actor
     * counts as someone else.
     */
    public final boolean isOwnAction() {
        return actor != null && actor.equals(username);
    }

    public Activity.CATEGORY getCategoryAsEnum() {
        return Activity.CATEGORY.fromString(category);
    }
}
