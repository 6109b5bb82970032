// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which no registry here serves and whose cloud
// service cannot be had: a small in-memory replacement (see TIMManager) with only what this code calls.
package com.tencent.imsdk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Groups by id, each with its owner (who made it and alone may delete it) and members. */
public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    private final Map<String, Group> groups = new HashMap<>();
    private int lastGroupNumber;

    public static TIMGroupManager getInstance() {
        return instance;
    }

    public static class CreateGroupParam {
        final String type;
        final String name;
        String groupId;

        public CreateGroupParam(String type, String name) {
            this.type = type;
            this.name = name;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }

    private static final class Group {
        final CreateGroupParam param;
        final String owner;
        final Set<String> members = new HashSet<>();

        Group(CreateGroupParam param, String owner) {
            this.param = param;
            this.owner = owner;
            members.add(owner);
        }
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack callBack) {
        String user = TIMManager.getInstance().loginUser;
        if (user == null) {
            TIMManager.fail(callBack, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
        } else if (!groups.containsKey(groupId)) {
            TIMManager.fail(callBack, TIMManager.ERR_NO_SUCH_GROUP, "no group " + groupId);
        } else {
            // This stub adds any logged-in user to the group at once, ignoring the group's type
            // and the reason. The Tencent service instead applies the group's join rules, so some
            // groups need approval and others refuse applications.
            groups.get(groupId).members.add(user);
            TIMManager.post(callBack::onSuccess);
        }
    }

    public void quitGroup(String groupId, TIMCallBack callBack) {
        String user = TIMManager.getInstance().loginUser;
        if (user == null) {
            TIMManager.fail(callBack, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
        } else if (!isMember(groupId, user)) {
            TIMManager.fail(callBack, TIMManager.ERR_NOT_MEMBER, "not a member of group " + groupId);
        } else {
            // Here an owner may quit like any other member, while the Tencent service stops the
            // owner of a public group from quitting.
            groups.get(groupId).members.remove(user);
            TIMManager.post(callBack::onSuccess);
        }
    }

    /** Made under the given id, or under a new one when none is given; answers the group's id. */
    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> callBack) {
        String user = TIMManager.getInstance().loginUser;
        String groupId = param.groupId == null || param.groupId.isEmpty() ? "group" + (++lastGroupNumber) : param.groupId;
        if (user == null) {
            TIMManager.fail(callBack, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
        } else if (groups.containsKey(groupId)) {
            TIMManager.fail(callBack, TIMManager.ERR_GROUP_EXISTS, "group " + groupId + " exists");
        } else {
            groups.put(groupId, new Group(param, user));
            TIMManager.succeed(callBack, groupId);
        }
    }

    public void deleteGroup(String groupId, TIMCallBack callBack) {
        String user = TIMManager.getInstance().loginUser;
        if (user == null) {
            TIMManager.fail(callBack, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
        } else if (!groups.containsKey(groupId)) {
            TIMManager.fail(callBack, TIMManager.ERR_NO_SUCH_GROUP, "no group " + groupId);
        } else if (!groups.get(groupId).owner.equals(user)) {
            TIMManager.fail(callBack, TIMManager.ERR_NOT_OWNER, "only the owner deletes group " + groupId);
        } else {
            groups.remove(groupId);
            TIMManager.post(callBack::onSuccess);
        }
    }

    boolean isMember(String groupId, String user) {
        return groups.containsKey(groupId) && groups.get(groupId).members.contains(user);
    }
}
