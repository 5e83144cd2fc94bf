// Stand-in for io.rong.imkit.RongIM of the RongCloud IM kit (the chat service and its kit UI are not
// available here). It keeps, in memory:
// - the connection: connect(token, callback) accepts any non-empty token and reports onSuccess with the
//   token itself as the user id; an empty (or null) token gets onTokenIncorrect. The status listener is
//   told CONNECTED, and DISCONNECTED on logout();
// - a user info cache: refreshUserInfoCache(info) stores an entry; getUserInfo(id) answers from it and
//   asks the UserInfoProvider only for an unknown user (storing the answer when the provider was set
//   with isCacheUserInfo true);
// - unread counts per private conversation, reported as one total to every unread observer: when an
//   observer is added, when a message arrives, and when a conversation with unread messages is opened;
// - the requests to open a chat screen: there is no kit UI, so startPrivateChat / startConversationList
//   show nothing and start no activity; they are recorded for tests.
// Stand-in-only members, for tests (the real kit gets these events from its server):
//   receiveMessage(fromUserId)  a private message arrives from that user while connected;
//   kickOffline()               another client logs in with the same user;
//   getCurrentUserId(), getLastChatTargetId(), getLastChatTitle(), getConversationListStarts().
// Everything runs on the caller's thread. init() starts from empty state (each test's Application calls it).
package io.rong.imkit;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static RongIM instance = new RongIM();
    private static RongIMClient.ConnectionStatusListener statusListener;
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheProvidedUserInfo;

    private String currentUserId;
    private Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
    private Map<String, Integer> unreadCounts = new HashMap<String, Integer>();
    private List<IUnReadMessageObserver> unreadObservers = new ArrayList<IUnReadMessageObserver>();
    private String lastChatTargetId;
    private String lastChatTitle;
    private int conversationListStarts;

    /** Called once per process start: begins with empty state (no connection, cache, counts or listeners). */
    public static void init(Context context) {
        instance = new RongIM();
        statusListener = null;
        userInfoProvider = null;
        cacheProvidedUserInfo = false;
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (token == null || token.length() == 0) {
            callback.onTokenIncorrect();
            return;
        }
        instance.currentUserId = token;
        reportStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        callback.onSuccess(token);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheProvidedUserInfo = isCacheUserInfo;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    /** The cached user, else the provider's answer (null when there is no provider). */
    public UserInfo getUserInfo(String userId) {
        UserInfo info = userInfoCache.get(userId);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheProvidedUserInfo) {
                userInfoCache.put(userId, info);
            }
        }
        return info;
    }

    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer, Conversation.ConversationType... conversationTypes) {
        // Every conversation here is PRIVATE, so the types need no filtering.
        unreadObservers.add(observer);
        observer.onCountChanged(totalUnread());
    }

    /** Opens (here: records) the chat with targetId; its messages count as read from now on. */
    public void startPrivateChat(Context context, String targetId, String title) {
        lastChatTargetId = targetId;
        lastChatTitle = title;
        getUserInfo(targetId);
        if (unreadCounts.remove(targetId) != null) {
            reportUnread();
        }
    }

    /** Opens (here: counts) the conversation list; supportedConversation maps type names to "aggregate". */
    public void startConversationList(Context context, Map<String, Boolean> supportedConversation) {
        conversationListStarts++;
    }

    public void logout() {
        currentUserId = null;
        unreadCounts.clear();
        reportStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /** Stand-in only: a private message from fromUserId arrives (ignored while not connected). */
    public void receiveMessage(String fromUserId) {
        if (currentUserId == null) {
            return;
        }
        getUserInfo(fromUserId);
        Integer count = unreadCounts.get(fromUserId);
        unreadCounts.put(fromUserId, count == null ? 1 : count + 1);
        reportUnread();
    }

    /** Stand-in only: another client connects as the current user, which ends this connection. */
    public void kickOffline() {
        currentUserId = null;
        reportStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
    }

    /** Stand-in only: the connected user's id, null when not connected. */
    public String getCurrentUserId() {
        return currentUserId;
    }

    /** Stand-in only: the target id of the last startPrivateChat, null before any. */
    public String getLastChatTargetId() {
        return lastChatTargetId;
    }

    /** Stand-in only: the title of the last startPrivateChat, null before any. */
    public String getLastChatTitle() {
        return lastChatTitle;
    }

    /** Stand-in only: how many times startConversationList was called. */
    public int getConversationListStarts() {
        return conversationListStarts;
    }

    private int totalUnread() {
        int total = 0;
        for (Integer count : unreadCounts.values()) {
            total += count;
        }
        return total;
    }

    private void reportUnread() {
        int total = totalUnread();
        for (IUnReadMessageObserver observer : new ArrayList<IUnReadMessageObserver>(unreadObservers)) {
            observer.onCountChanged(total);
        }
    }

    private static void reportStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        if (statusListener != null) {
            statusListener.onChanged(status);
        }
    }
}
