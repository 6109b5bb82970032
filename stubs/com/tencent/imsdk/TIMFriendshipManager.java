// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which no registry here serves and whose cloud
// service cannot be had: a small in-memory replacement (see TIMManager) with only what this code calls.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Profiles: the logged-in user changes their own and reads those of users the service knows. */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    public void modifySelfProfile(HashMap<String, Object> profile, TIMCallBack callBack) {
        TIMManager manager = TIMManager.getInstance();
        if (manager.loginUser == null) {
            TIMManager.fail(callBack, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        TIMUserProfile own = manager.profiles.get(manager.loginUser);
        // Only the nick and image keys are applied here; other profile fields, which the real SDK
        // would set, are dropped.
        if (profile.containsKey("Tag_Profile_IM_Nick")) {
            own.nickName = (String) profile.get("Tag_Profile_IM_Nick");
        }
        if (profile.containsKey("Tag_Profile_IM_Image")) {
            own.faceUrl = (String) profile.get("Tag_Profile_IM_Image");
        }
        TIMManager.post(callBack::onSuccess);
    }

    /** The profiles of the known users among these ids, in their order; unknown ids are left out. */
    public void getUsersProfile(List<String> identifiers, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> callBack) {
        // forceUpdate is ignored here because every profile is in memory; the real SDK fetches
        // from its server when it is true.
        TIMManager manager = TIMManager.getInstance();
        if (manager.loginUser == null) {
            TIMManager.fail(callBack, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMUserProfile> found = new ArrayList<>();
        for (String identifier : identifiers) {
            if (manager.profiles.containsKey(identifier)) {
                found.add(manager.profiles.get(identifier));
            }
        }
        TIMManager.succeed(callBack, found);
    }
}
