// Stand-in for io.rong.imlib.model.UserInfo of the RongCloud IM SDK (chat service not available here):
// a user's id, display name and portrait address, as the chat stand-in (io.rong.imkit.RongIM) caches it.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
    private String userId;
    private String name;
    private Uri portraitUri;

    public UserInfo(String id, String name, Uri portraitUri) {
        this.userId = id;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }
}
