// Stand-in for the IM client SDK (cn.wildfirechat.remote.ChatManager): a small working IM client that keeps conversations, messages, users, friends and groups on this machine (saved in the app's files dir) and exchanges messages, friend requests and group changes with other users through the server stand-in (Transport).
package cn.wildfirechat.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.MessageContent;
import cn.wildfirechat.message.TextMessageContent;
import cn.wildfirechat.message.UnknownMessageContent;
import cn.wildfirechat.message.core.ContentTag;
import cn.wildfirechat.message.core.MessageDirection;
import cn.wildfirechat.message.core.MessagePayload;
import cn.wildfirechat.message.core.MessageStatus;
import cn.wildfirechat.message.core.PersistFlag;
import cn.wildfirechat.message.notification.RecallMessageContent;
import cn.wildfirechat.message.notification.TipNotificationContent;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.ConversationInfo;
import cn.wildfirechat.model.ConversationSearchResult;
import cn.wildfirechat.model.GroupInfo;
import cn.wildfirechat.model.GroupMember;
import cn.wildfirechat.model.ModifyGroupInfoType;
import cn.wildfirechat.model.ModifyMyInfoEntry;
import cn.wildfirechat.model.NullGroupInfo;
import cn.wildfirechat.model.NullUserInfo;
import cn.wildfirechat.model.UnreadCount;
import cn.wildfirechat.model.UserInfo;

public class ChatManager {
    /** Connection status codes, as the app reads them (1 connected, 0 on the way, below 0 failures). */
    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_CONNECTING = 0;
    public static final int STATUS_UNCONNECTED = -1;
    public static final int STATUS_LOGOUT = -2;
    public static final int STATUS_TOKEN_INCORRECT = -5;

    /** Error codes handed to the callbacks. */
    public static final int ERROR_NOT_LOGGED_IN = -1;
    public static final int ERROR_SEND_FAILED = -2;
    public static final int ERROR_NOT_EXIST = 253;
    public static final int ERROR_NOT_RIGHT = 246;
    /** A transport refuses a message (Transport.Refused) with these. */
    public static final int ERROR_SENSITIVE_WORD = 247;
    public static final int ERROR_USER_BANNED = 249;

    private static final String TAG = "ChatManager";
    private static ChatManager instance;

    private Context context;
    private SharedPreferences session;
    private Transport transport;
    private final Transport.Receiver receiver = new Transport.Receiver() {
        @Override
        public void onPacket(JSONObject packet) {
            ChatManager.this.onPacket(packet);
        }

        @Override
        public void onStatus(int status) {
            setStatus(status);
        }
    };
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "im-client");
        t.setDaemon(true);
        return t;
    });
    private final Map<Integer, Class<? extends MessageContent>> contentTypes = new HashMap<>();

    private final List<OnReceiveMessageListener> receiveListeners = new CopyOnWriteArrayList<>();
    private final List<OnSendMessageListener> sendListeners = new CopyOnWriteArrayList<>();
    private final List<OnRecallMessageListener> recallListeners = new CopyOnWriteArrayList<>();
    private final List<OnDeleteMessageListener> deleteListeners = new CopyOnWriteArrayList<>();
    private final List<OnMessageUpdateListener> updateListeners = new CopyOnWriteArrayList<>();
    private final List<OnClearMessageListener> clearListeners = new CopyOnWriteArrayList<>();
    private final List<OnUserInfoUpdateListener> userInfoListeners = new CopyOnWriteArrayList<>();
    private final List<OnFriendUpdateListener> friendListeners = new CopyOnWriteArrayList<>();
    private final List<OnGroupInfoUpdateListener> groupInfoListeners = new CopyOnWriteArrayList<>();
    private final List<OnGroupMembersUpdateListener> groupMembersListeners = new CopyOnWriteArrayList<>();
    private final List<OnConnectionStatusChangeListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<ServiceStatusListener> serviceListeners = new CopyOnWriteArrayList<>();

    private String userId;
    private String token;
    private int connectionStatus = STATUS_UNCONNECTED;
    private long deltaTime;
    private boolean savePending;

    // The current user's data; loaded from the files dir on first use.
    private boolean loaded;
    private long nextMessageId = 1;
    private final Map<String, UserInfo> users = new HashMap<>();
    private final Set<String> friends = new HashSet<>();
    private final Map<String, String> aliases = new HashMap<>();
    private final Set<String> blacklist = new HashSet<>();
    private final Set<String> sentFriendRequests = new HashSet<>();
    /** The users whose name and portrait were asked of the server while this user is signed in. */
    private final Set<String> askedUsers = new HashSet<>();
    private int unreadFriendRequests;
    private final Map<String, GroupInfo> groups = new HashMap<>();
    private final Map<String, List<GroupMember>> members = new HashMap<>();
    /** The public info of groups this user is not in (a scanned group QR's), kept while this user is signed in, until he joins. */
    private final Map<String, GroupInfo> publicGroups = new HashMap<>();
    private final Map<Conversation, Conv> conversations = new LinkedHashMap<>();
    private final Map<Long, Message> byId = new HashMap<>();
    private JSONObject settings = new JSONObject();

    private static final class Conv {
        final Conversation conversation;
        final List<Message> messages = new ArrayList<>();
        boolean top;
        boolean silent;
        boolean hidden;
        long timestamp;

        Conv(Conversation conversation) {
            this.conversation = conversation;
        }
    }

    private ChatManager(Context context, String serverHost) {
        start(context, serverHost);
        registerMessageContent(TextMessageContent.class);
        registerMessageContent(TipNotificationContent.class);
        registerMessageContent(RecallMessageContent.class);
    }

    /**
     * Takes up the session kept in the application's preferences; the server is the system
     * property "im.server.url", else serverHost.
     */
    private synchronized void start(Context context, String serverHost) {
        this.context = context;
        if (transport != null) transport.disconnect();
        transport = new Transport(System.getProperty("im.server.url", "http://" + serverHost + "/"));
        this.session = context.getSharedPreferences("im_client_session", Context.MODE_PRIVATE);
        this.userId = session.getString("userId", null);
        this.token = session.getString("token", null);
        this.connectionStatus = STATUS_UNCONNECTED;
        unload();
    }

    /**
     * Sets the client up once per process; a call for another application (a new one in the same
     * process) starts the one client afresh on it, without the old application's listeners.
     */
    public static synchronized void init(Context context, String serverHost) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null) {
            instance = new ChatManager(app, serverHost);
        } else if (instance.context != app) {
            for (List<?> listeners : instance.allListeners()) listeners.clear();
            instance.start(app, serverHost);
        }
    }

    private List<List<?>> allListeners() {
        return java.util.Arrays.asList(receiveListeners, sendListeners, recallListeners, deleteListeners, updateListeners,
                clearListeners, userInfoListeners, friendListeners, groupInfoListeners, groupMembersListeners,
                connectionListeners, serviceListeners);
    }

    public static ChatManager Instance() {
        ChatManager manager = instance;
        if (manager == null) throw new IllegalStateException("ChatManager.init has not run");
        return manager;
    }

    // ---------------------------------------------------------------- session and connection

    public String getClientId() {
        String id = session.getString("clientId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            session.edit().putString("clientId", id).apply();
        }
        return id;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized String getToken() {
        return token;
    }

    public synchronized int getConnectionStatus() {
        return connectionStatus;
    }

    public synchronized long getServerDeltaTime() {
        return deltaTime;
    }

    public void connect(String userId, String token) {
        synchronized (this) {
            if (this.userId != null && !this.userId.equals(userId)) {
                saveNow();
                unload();
            }
            this.userId = userId;
            this.token = token;
            session.edit().putString("userId", userId).putString("token", token).apply();
        }
        setStatus(STATUS_CONNECTING);
        transport.connect(userId, token, receiver);
        sendDeviceToken();
        getUserInfo(userId, false);
    }

    /**
     * disablePush is ignored in this stub; in the SDK it stops push to this device after the
     * disconnect.
     */
    public void disconnect(boolean disablePush, boolean clearSession) {
        transport.disconnect();
        synchronized (this) {
            if (clearSession) {
                if (userId != null) dataFile(userId).delete();
                session.edit().remove("userId").remove("token").apply();
                userId = null;
                token = null;
            } else {
                saveNow();
            }
            unload();
        }
        setStatus(STATUS_LOGOUT);
    }

    /** The app went to the background: what the client holds is written out now. */
    public synchronized void enterBackground() {
        saveNow();
    }

    /** The IM service is up while the client's link to the server runs: connecting or connected. */
    public synchronized boolean isIMServiceConnected() {
        return connectionStatus >= STATUS_CONNECTING;
    }

    /**
     * Registers the push token of this device (pushType: the push service) with the IM server, which
     * keeps it for the signed-in user; kept here and sent again on each connect.
     */
    public void setDeviceToken(String token, int pushType) {
        session.edit().putString("deviceToken", token).putInt("pushType", pushType).apply();
        sendDeviceToken();
    }

    private void sendDeviceToken() {
        String deviceToken = session.getString("deviceToken", null);
        int pushType = session.getInt("pushType", 0);
        final Transport wire = transport;
        if (deviceToken != null && getToken() != null) worker.execute(() -> {
            try {
                wire.registerDevice(deviceToken, pushType);
            } catch (Exception e) {
                Log.w(TAG, "device token not registered", e);
            }
        });
    }

    public void addIMServiceStatusListener(ServiceStatusListener l) { add(serviceListeners, l); }

    public void removeIMServiceStatusListener(ServiceStatusListener l) { serviceListeners.remove(l); }

    /** The service listeners hear a change of isIMServiceConnected before the status listeners hear the status. */
    private void setStatus(int status) {
        boolean wasUp;
        synchronized (this) {
            wasUp = connectionStatus >= STATUS_CONNECTING;
            connectionStatus = status;
        }
        boolean up = status >= STATUS_CONNECTING;
        post(() -> {
            if (up != wasUp) for (ServiceStatusListener l : serviceListeners) {
                if (up) l.onServiceConnected();
                else l.onServiceDisconnected();
            }
            for (OnConnectionStatusChangeListener l : connectionListeners) l.onConnectionStatusChange(status);
        });
    }

    public void registerMessageContent(Class<? extends MessageContent> contentClass) {
        ContentTag tag = contentClass.getAnnotation(ContentTag.class);
        if (tag == null) throw new IllegalArgumentException(contentClass.getName() + " has no @ContentTag");
        synchronized (contentTypes) {
            contentTypes.put(tag.type(), contentClass);
        }
    }

    // ---------------------------------------------------------------- settings

    public synchronized boolean isPushDisabled() {
        ensureLoaded();
        return !settings.optBoolean("pushEnabled", true);
    }

    public void setPushEnabled(boolean enabled, GeneralCallback callback) {
        synchronized (this) {
            ensureLoaded();
            putSetting("pushEnabled", enabled);
        }
        succeed(callback);
    }

    public synchronized boolean isHiddenNotificationDetail() {
        ensureLoaded();
        return settings.optBoolean("hiddenNotificationDetail", false);
    }

    // ---------------------------------------------------------------- listeners

    public void addOnReceiveMessageListener(OnReceiveMessageListener l) { add(receiveListeners, l); }

    public void removeOnReceiveMessageListener(OnReceiveMessageListener l) { receiveListeners.remove(l); }

    public void addSendMessageListener(OnSendMessageListener l) { add(sendListeners, l); }

    public void removeSendMessageListener(OnSendMessageListener l) { sendListeners.remove(l); }

    public void addRecallMessageListener(OnRecallMessageListener l) { add(recallListeners, l); }

    public void removeRecallMessageListener(OnRecallMessageListener l) { recallListeners.remove(l); }

    public void addDeleteMessageListener(OnDeleteMessageListener l) { add(deleteListeners, l); }

    public void removeDeleteMessageListener(OnDeleteMessageListener l) { deleteListeners.remove(l); }

    public void addMessageUpdateListener(OnMessageUpdateListener l) { add(updateListeners, l); }

    public void removeMessageUpdateListener(OnMessageUpdateListener l) { updateListeners.remove(l); }

    public void addClearMessageListener(OnClearMessageListener l) { add(clearListeners, l); }

    public void removeClearMessageListener(OnClearMessageListener l) { clearListeners.remove(l); }

    public void addUserInfoUpdateListener(OnUserInfoUpdateListener l) { add(userInfoListeners, l); }

    public void removeUserInfoUpdateListener(OnUserInfoUpdateListener l) { userInfoListeners.remove(l); }

    public void addFriendUpdateListener(OnFriendUpdateListener l) { add(friendListeners, l); }

    public void removeFriendUpdateListener(OnFriendUpdateListener l) { friendListeners.remove(l); }

    public void addGroupInfoUpdateListener(OnGroupInfoUpdateListener l) { add(groupInfoListeners, l); }

    public void removeGroupInfoUpdateListener(OnGroupInfoUpdateListener l) { groupInfoListeners.remove(l); }

    public void addGroupMembersUpdateListener(OnGroupMembersUpdateListener l) { add(groupMembersListeners, l); }

    public void removeGroupMembersUpdateListener(OnGroupMembersUpdateListener l) { groupMembersListeners.remove(l); }

    public void addConnectionChangeListener(OnConnectionStatusChangeListener l) { add(connectionListeners, l); }

    public void removeConnectionChangeListener(OnConnectionStatusChangeListener l) { connectionListeners.remove(l); }

    private static <T> void add(List<T> list, T listener) {
        if (listener != null && !list.contains(listener)) list.add(listener);
    }

    // ---------------------------------------------------------------- conversations

    public synchronized List<ConversationInfo> getConversationList(List<Conversation.ConversationType> types, List<Integer> lines) {
        ensureLoaded();
        List<ConversationInfo> list = new ArrayList<>();
        for (Conv c : conversations.values()) {
            if (!c.hidden && types.contains(c.conversation.type) && lines.contains(c.conversation.line)) {
                list.add(info(c));
            }
        }
        Collections.sort(list, (a, b) -> a.isTop != b.isTop ? (a.isTop ? -1 : 1) : Long.compare(b.timestamp, a.timestamp));
        return list;
    }

    /** Never null: a conversation the client does not hold yet comes back empty. */
    public synchronized ConversationInfo getConversation(Conversation conversation) {
        ensureLoaded();
        Conv c = conversations.get(conversation);
        if (c != null) return info(c);
        ConversationInfo info = new ConversationInfo();
        info.conversation = conversation;
        return info;
    }

    public synchronized void setConversationTop(Conversation conversation, boolean top) {
        conv(conversation).top = top;
        saveLater();
    }

    public synchronized void setConversationSilent(Conversation conversation, boolean silent) {
        conv(conversation).silent = silent;
        saveLater();
    }

    public synchronized UnreadCount getUnreadCount(Conversation conversation) {
        ensureLoaded();
        Conv c = conversations.get(conversation);
        return c == null ? new UnreadCount() : unread(c);
    }

    /** Sum over the conversations of these types and lines that are not silenced. */
    public synchronized UnreadCount getUnreadCountEx(List<Conversation.ConversationType> types, List<Integer> lines) {
        ensureLoaded();
        UnreadCount total = new UnreadCount();
        for (Conv c : conversations.values()) {
            if (c.silent || c.hidden || !types.contains(c.conversation.type) || !lines.contains(c.conversation.line)) continue;
            UnreadCount u = unread(c);
            total.unread += u.unread;
            total.unreadMention += u.unreadMention;
            total.unreadMentionAll += u.unreadMentionAll;
        }
        return total;
    }

    /** The received messages of the conversation count as read from now on. */
    public synchronized void clearUnreadStatus(Conversation conversation) {
        ensureLoaded();
        Conv c = conversations.get(conversation);
        if (c == null) return;
        for (Message m : c.messages) {
            if (m.direction == MessageDirection.Receive && isUnread(m.status)) m.status = MessageStatus.Readed;
        }
        saveLater();
    }

    public void clearMessages(Conversation conversation) {
        synchronized (this) {
            ensureLoaded();
            Conv c = conversations.get(conversation);
            if (c == null) return;
            for (Message m : c.messages) byId.remove(m.messageId);
            c.messages.clear();
            saveLater();
        }
        post(() -> {
            for (OnClearMessageListener l : clearListeners) l.onClearMessage(conversation);
        });
    }

    /** Drops the conversation from the list; with clearMsg its messages go too. */
    public void removeConversation(Conversation conversation, boolean clearMsg) {
        if (clearMsg) clearMessages(conversation);
        synchronized (this) {
            ensureLoaded();
            Conv c = conversations.get(conversation);
            if (c == null) return;
            if (clearMsg) {
                conversations.remove(conversation);
            } else {
                c.hidden = true;
            }
            saveLater();
        }
    }

    public synchronized List<ConversationSearchResult> searchConversation(String keyword, List<Conversation.ConversationType> types, List<Integer> lines) {
        ensureLoaded();
        List<ConversationSearchResult> results = new ArrayList<>();
        for (Conv c : conversations.values()) {
            if (c.hidden || !types.contains(c.conversation.type) || !lines.contains(c.conversation.line)) continue;
            List<Message> matched = match(c, keyword);
            String title = c.conversation.type == Conversation.ConversationType.Group
                    ? getGroupInfo(c.conversation.target, false).name : getUserDisplayName(c.conversation.target);
            if (matched.isEmpty() && !contains(title, keyword)) continue;
            ConversationSearchResult r = new ConversationSearchResult();
            r.conversation = c.conversation;
            r.marchedCount = matched.size();
            r.marchedMessage = matched.size() == 1 ? matched.get(0) : null;
            r.timestamp = matched.isEmpty() ? c.timestamp : matched.get(matched.size() - 1).serverTime;
            results.add(r);
        }
        return results;
    }

    // ---------------------------------------------------------------- messages

    public synchronized Message getMessage(long messageId) {
        ensureLoaded();
        return byId.get(messageId);
    }

    public synchronized Message getMessageByUid(long messageUid) {
        ensureLoaded();
        return findByUid(messageUid);
    }

    /**
     * Up to count messages next to the one with id fromIndex (older ones when before; 0 means from
     * the newest), oldest first; withUser, when not empty, keeps only that sender's.
     */
    public void getMessages(Conversation conversation, long fromIndex, boolean before, int count, String withUser, GetMessageCallback callback) {
        List<Message> page = new ArrayList<>();
        boolean hasMore;
        synchronized (this) {
            ensureLoaded();
            Conv c = conversations.get(conversation);
            List<Message> all = new ArrayList<>();
            if (c != null) {
                for (Message m : c.messages) {
                    if (withUser == null || withUser.isEmpty() || withUser.equals(m.sender)) all.add(m);
                }
            }
            if (before) {
                long from = fromIndex == 0 ? Long.MAX_VALUE : fromIndex;
                for (int i = all.size() - 1; i >= 0 && page.size() < count; i--) {
                    if (all.get(i).messageId < from) page.add(0, all.get(i));
                }
                hasMore = !page.isEmpty() && all.indexOf(page.get(0)) > 0;
            } else {
                for (Message m : all) {
                    if (m.messageId > fromIndex && page.size() < count) page.add(m);
                }
                hasMore = !page.isEmpty() && all.indexOf(page.get(page.size() - 1)) < all.size() - 1;
            }
        }
        final boolean more = hasMore;
        post(() -> callback.onSuccess(page, more));
    }

    public synchronized List<Message> searchMessage(Conversation conversation, String keyword) {
        ensureLoaded();
        Conv c = conversations.get(conversation);
        return c == null ? new ArrayList<>() : match(c, keyword);
    }

    /**
     * Stores a message made on this device without sending it. notify tells the receive listeners
     * when the message is a received one; one of the current user's goes to the send listeners
     * through notifySendPrepare.
     */
    public Message insertMessage(Conversation conversation, String sender, MessageContent content, MessageStatus status,
                                 boolean notify, long messageUid, long serverTime) {
        Message message = new Message();
        message.conversation = conversation;
        message.sender = sender;
        message.content = content;
        message.status = status;
        message.messageUid = messageUid;
        message.serverTime = serverTime;
        synchronized (this) {
            ensureLoaded();
            message.direction = sender != null && sender.equals(userId) ? MessageDirection.Send : MessageDirection.Receive;
            if (content.getPersistFlag().persists()) store(message);
            saveLater();
        }
        if (notify && message.direction == MessageDirection.Receive) post(() -> {
            for (OnReceiveMessageListener l : receiveListeners) l.onReceiveMessage(Collections.singletonList(message), false);
        });
        return message;
    }

    /** Tells the send listeners that this stored message is about to go out. */
    public void notifySendPrepare(Message message) {
        post(() -> {
            for (OnSendMessageListener l : sendListeners) l.onSendPrepare(message, message.serverTime);
        });
    }

    public boolean updateMessage(long messageId, MessageContent content, boolean notify) {
        Message message;
        synchronized (this) {
            ensureLoaded();
            message = byId.get(messageId);
            if (message == null) return false;
            message.content = content;
            saveLater();
        }
        if (notify) notifyUpdate(message);
        return true;
    }

    public boolean updateMessageStatus(long messageId, MessageStatus status, boolean notify) {
        Message message;
        synchronized (this) {
            ensureLoaded();
            message = byId.get(messageId);
            if (message == null) return false;
            message.status = status;
            saveLater();
        }
        if (notify) notifyUpdate(message);
        return true;
    }

    public boolean deleteMessage(Message message, boolean notify) {
        synchronized (this) {
            ensureLoaded();
            Message stored = byId.remove(message.messageId);
            if (stored == null) return false;
            Conv c = conversations.get(stored.conversation);
            if (c != null) c.messages.remove(stored);
            saveLater();
        }
        if (notify) post(() -> {
            for (OnDeleteMessageListener l : deleteListeners) l.onDeleteMessage(message);
        });
        return true;
    }

    public void sendMessage(Message message, SendMessageCallback callback) {
        send(message, true, true, callback);
    }

    /**
     * expireDuration is ignored in this stub, so the message never expires, unlike the SDK, where
     * it sets how long the message lives.
     */
    public void sendMessage(Message message, int expireDuration, SendMessageCallback callback) {
        send(message, true, true, callback);
    }

    /** store: keep the message in its conversation (when its content persists); notify: tell the send listeners. */
    public void sendMessage(Message message, boolean store, boolean notify, SendMessageCallback callback) {
        send(message, store, notify, callback);
    }

    private void send(Message message, boolean store, boolean notify, SendMessageCallback callback) {
        JSONObject packet;
        boolean stored;
        synchronized (this) {
            ensureLoaded();
            if (userId == null) {
                message.status = MessageStatus.Send_Failure;
                post(() -> {
                    if (callback != null) callback.onFail(ERROR_NOT_LOGGED_IN);
                    if (notify) for (OnSendMessageListener l : sendListeners) l.onSendFail(message, ERROR_NOT_LOGGED_IN);
                });
                return;
            }
            message.sender = userId;
            message.direction = MessageDirection.Send;
            message.status = MessageStatus.Sending;
            message.serverTime = System.currentTimeMillis() + deltaTime;
            stored = byId.get(message.messageId) == message;
            if (stored) touch(conv(message.conversation), message.serverTime);
            else if (store && message.content.getPersistFlag().persists()) store(message);
            saveLater();
            try {
                packet = packet("message");
                packet.put("to", new JSONArray(recipients(message)));
                packet.put("type", message.conversation.type.value);
                packet.put("target", message.conversation.target);
                packet.put("line", message.conversation.line);
                packet.put("uid", message.messageUid);
                packet.put("payload", toJson(encode(message.content)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        // A message stored before (inserted, or sent again) was already shown: the send listeners
        // hear of its preparation only the first time.
        final long savedTime = message.serverTime;
        final boolean prepare = notify && !stored;
        post(() -> {
            if (callback != null) callback.onPrepare(message.messageId, savedTime);
            if (prepare) for (OnSendMessageListener l : sendListeners) l.onSendPrepare(message, savedTime);
        });
        final Transport wire = transport;
        worker.execute(() -> {
            boolean sent;
            int code = 0;
            try {
                wire.send(packet);
                synchronized (this) {
                    message.messageUid = packet.getLong("uid");
                    message.serverTime = packet.getLong("time");
                    deltaTime = message.serverTime - System.currentTimeMillis();
                    message.status = MessageStatus.Sent;
                    saveLater();
                }
                sent = true;
            } catch (Exception e) {
                Log.w(TAG, "send failed: " + message, e);
                code = e instanceof Transport.Refused ? ((Transport.Refused) e).code : ERROR_SEND_FAILED;
                synchronized (this) {
                    message.status = MessageStatus.Send_Failure;
                    saveLater();
                }
                sent = false;
            }
            final boolean ok = sent;
            final int error = code;
            post(() -> {
                if (ok) {
                    if (callback != null) callback.onSuccess(message.messageUid, message.serverTime);
                    if (notify) for (OnSendMessageListener l : sendListeners) l.onSendSuccess(message);
                } else {
                    if (callback != null) callback.onFail(error);
                    if (notify) for (OnSendMessageListener l : sendListeners) l.onSendFail(message, error);
                }
            });
        });
    }

    /**
     * Replaces the content of one of the current user's sent messages by a recall notice, here and
     * (through the transport) at its receivers.
     */
    public void recallMessage(Message message, GeneralCallback callback) {
        Message stored;
        synchronized (this) {
            ensureLoaded();
            stored = message == null ? null : byId.get(message.messageId);
            if (stored == null || stored.messageUid == 0) {
                fail(callback, ERROR_NOT_EXIST);
                return;
            }
            if (!stored.sender.equals(userId)) {
                fail(callback, ERROR_NOT_RIGHT);
                return;
            }
        }
        Message notice = new Message();
        notice.conversation = stored.conversation;
        notice.toUsers = stored.toUsers;
        notice.content = new RecallMessageContent(userId, stored.messageUid);
        send(notice, false, false, new SendMessageCallback() {
            @Override
            public void onSuccess(long messageUid, long timestamp) {
                synchronized (ChatManager.this) {
                    stored.content = notice.content;
                    saveLater();
                }
                for (OnRecallMessageListener l : recallListeners) l.onRecallMessage(stored);
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onFail(int errorCode) {
                if (callback != null) callback.onFail(errorCode);
            }

            @Override
            public void onPrepare(long messageId, long savedTime) {
            }
        });
    }

    private List<String> recipients(Message message) {
        if (message.toUsers != null && message.toUsers.length > 0 && message.toUsers[0] != null) {
            List<String> to = new ArrayList<>();
            for (String u : message.toUsers) if (u != null) to.add(u);
            return to;
        }
        if (message.conversation.type == Conversation.ConversationType.Single) {
            return Collections.singletonList(message.conversation.target);
        }
        List<String> to = new ArrayList<>();
        List<GroupMember> list = members.get(message.conversation.target);
        if (list != null) for (GroupMember m : list) if (!m.memberId.equals(userId)) to.add(m.memberId);
        return to;
    }

    /** A packet that came in over the wire. */
    private void onPacket(JSONObject packet) {
        try {
            String from = packet.getString("from");
            if ("group".equals(packet.optString("kind"))) {
                onGroupPacket(packet);
                return;
            }
            if ("friendRequest".equals(packet.optString("kind"))) {
                synchronized (this) {
                    ensureLoaded();
                    learn(packet);
                    unreadFriendRequests++;
                    saveLater();
                }
                post(() -> {
                    for (OnFriendUpdateListener l : friendListeners) l.onFriendRequestUpdate();
                });
                return;
            }
            Message message = new Message();
            Message recalled = null;
            boolean learned;
            synchronized (this) {
                ensureLoaded();
                if (blacklist.contains(from) || findByUid(packet.getLong("uid")) != null) return;
                learned = learn(packet);
                Conversation.ConversationType type = Conversation.ConversationType.type(packet.getInt("type"));
                String target = type == Conversation.ConversationType.Single && !from.equals(userId) ? from : packet.getString("target");
                message.conversation = new Conversation(type, target, packet.optInt("line"));
                message.sender = from;
                message.direction = from.equals(userId) ? MessageDirection.Send : MessageDirection.Receive;
                message.messageUid = packet.getLong("uid");
                message.serverTime = packet.getLong("time");
                message.content = decode(fromJson(packet.getJSONObject("payload")));
                if (message.content instanceof RecallMessageContent) {
                    recalled = findByUid(((RecallMessageContent) message.content).messageUid);
                    if (recalled != null) recalled.content = message.content;
                } else {
                    PersistFlag flag = message.content.getPersistFlag();
                    if (message.direction == MessageDirection.Send) {
                        message.status = MessageStatus.Sent;
                    } else if (flag == PersistFlag.Persist_And_Count) {
                        MessageContent c = message.content;
                        message.status = c.mentionedType == 2 ? MessageStatus.AllMentioned
                                : c.mentionedType == 1 && c.mentionedTargets != null && c.mentionedTargets.contains(userId)
                                ? MessageStatus.Mentioned : MessageStatus.Unread;
                    } else {
                        message.status = MessageStatus.Readed;
                    }
                    if (flag.persists()) store(message);
                }
                saveLater();
            }
            if (learned) notifyUserInfo(from);
            final Message recall = recalled;
            post(() -> {
                if (recall != null) {
                    for (OnRecallMessageListener l : recallListeners) l.onRecallMessage(recall);
                } else {
                    for (OnReceiveMessageListener l : receiveListeners) l.onReceiveMessage(Collections.singletonList(message), false);
                }
            });
        } catch (JSONException e) {
            Log.w(TAG, "bad packet " + packet, e);
        }
    }

    /**
     * Another member changed a group: this client takes it as the packet gives it (a group new here
     * is listed with its conversation), or drops it when this user is no longer in it. A packet
     * without members is a group's public info (for one not in it): kept apart, no member is made.
     */
    private void onGroupPacket(JSONObject packet) throws JSONException {
        JSONObject g = packet.getJSONObject("group");
        String groupId = g.getString("target");
        List<GroupMember> list = new ArrayList<>();
        GroupInfo info = null;
        boolean learned;
        synchronized (this) {
            ensureLoaded();
            learned = learn(packet);
            if (!g.optBoolean("dismissed")) info = readGroup(g, list);
            boolean in = false;
            for (GroupMember m : list) in |= m.memberId.equals(userId);
            publicGroups.remove(groupId);
            if (in) {
                if (!groups.containsKey(groupId)) touch(conv(new Conversation(Conversation.ConversationType.Group, groupId)), info.updateDt);
                groups.put(groupId, info);
                members.put(groupId, list);
            } else {
                if (info != null && !g.has("members")) publicGroups.put(groupId, info);
                else info = null;
                list.clear();
                groups.remove(groupId);
                members.remove(groupId);
            }
            saveLater();
        }
        if (learned) notifyUserInfo(packet.getString("from"));
        final GroupInfo changed = info;
        if (changed != null) post(() -> {
            for (OnGroupInfoUpdateListener l : groupInfoListeners) l.onGroupInfoUpdate(Collections.singletonList(changed));
        });
        notifyMembers(groupId, list);
    }

    // ---------------------------------------------------------------- users and friends

    /** A user this client knows no name of is asked of the server; the listeners hear the answer. */
    public synchronized UserInfo getUserInfo(String uid, boolean refresh) {
        ensureLoaded();
        UserInfo known = users.get(uid);
        if (known == null || known.displayName == null) fetchUser(uid);
        UserInfo info = known != null ? known.copy() : new NullUserInfo(uid);
        info.friendAlias = aliases.get(uid);
        return info;
    }

    /** The users in order; with a groupId each carries its name in that group (groupAlias). */
    public synchronized List<UserInfo> getUserInfos(List<String> uids, String groupId) {
        List<UserInfo> list = new ArrayList<>();
        for (String uid : uids) {
            UserInfo info = getUserInfo(uid, false);
            GroupMember member = groupId == null ? null : getGroupMember(groupId, uid);
            if (member != null) info.groupAlias = member.alias;
            list.add(info);
        }
        return list;
    }

    /** The alias given to the user, else the user's display name, else the uid. */
    public String getUserDisplayName(UserInfo info) {
        if (info == null) return "";
        if (info.friendAlias != null && !info.friendAlias.isEmpty()) return info.friendAlias;
        if (info.displayName != null && !info.displayName.isEmpty()) return info.displayName;
        if (info.name != null && !info.name.isEmpty()) return info.name;
        return info.uid == null ? "" : info.uid;
    }

    public String getUserDisplayName(String uid) {
        return uid == null ? "" : getUserDisplayName(getUserInfo(uid, false));
    }

    public synchronized String getGroupMemberDisplayName(String groupId, String memberId) {
        GroupMember member = getGroupMember(groupId, memberId);
        if (member != null && member.alias != null && !member.alias.isEmpty()) return member.alias;
        return getUserDisplayName(memberId);
    }

    /**
     * The change stays on this device; other users see it only through the fromName and
     * fromPortrait that later packets carry, whereas the SDK saves the profile on the server.
     */
    public void modifyMyInfo(List<ModifyMyInfoEntry> values, GeneralCallback callback) {
        String me;
        synchronized (this) {
            ensureLoaded();
            me = userId;
            if (me == null) {
                fail(callback, ERROR_NOT_LOGGED_IN);
                return;
            }
            UserInfo info = users.get(me);
            if (info == null) users.put(me, info = new UserInfo(me));
            for (ModifyMyInfoEntry e : values) {
                switch (e.type) {
                    case Modify_DisplayName:
                        info.displayName = e.value;
                        break;
                    case Modify_Portrait:
                        info.portrait = e.value;
                        break;
                }
            }
            info.updateDt = System.currentTimeMillis();
            saveLater();
        }
        succeed(callback);
        notifyUserInfo(me);
    }

    public synchronized boolean isMyFriend(String uid) {
        ensureLoaded();
        return friends.contains(uid);
    }

    public synchronized List<UserInfo> searchFriends(String keyword) {
        ensureLoaded();
        List<UserInfo> found = new ArrayList<>();
        for (String uid : friends) {
            UserInfo info = getUserInfo(uid, false);
            if (contains(getUserDisplayName(info), keyword) || contains(info.name, keyword) || contains(uid, keyword)) {
                found.add(info);
            }
        }
        return found;
    }

    /**
     * Kept on this device only, unlike the SDK, which stores the alias on the server.
     */
    public void setFriendAlias(String uid, String alias, GeneralCallback callback) {
        synchronized (this) {
            ensureLoaded();
            if (alias == null || alias.isEmpty()) aliases.remove(uid);
            else aliases.put(uid, alias);
            saveLater();
        }
        succeed(callback);
        notifyUserInfo(uid);
    }

    public void sendFriendRequest(String uid, String reason, GeneralCallback callback) {
        JSONObject packet;
        synchronized (this) {
            ensureLoaded();
            if (userId == null) {
                fail(callback, ERROR_NOT_LOGGED_IN);
                return;
            }
            sentFriendRequests.add(uid);
            saveLater();
            try {
                packet = packet("friendRequest");
                packet.put("to", new JSONArray(Collections.singletonList(uid)));
                packet.put("reason", reason);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final Transport wire = transport;
        worker.execute(() -> {
            try {
                wire.send(packet);
                succeed(callback);
            } catch (Exception e) {
                fail(callback, ERROR_SEND_FAILED);
            }
        });
    }

    public synchronized int getUnreadFriendRequestStatus() {
        ensureLoaded();
        return unreadFriendRequests;
    }

    public void clearUnreadFriendRequestStatus() {
        synchronized (this) {
            ensureLoaded();
            unreadFriendRequests = 0;
            saveLater();
        }
        post(() -> {
            for (OnFriendUpdateListener l : friendListeners) l.onFriendRequestUpdate();
        });
    }

    /**
     * Only this device's list changes and the other user is not told, unlike the SDK, which
     * deletes the friendship on the server.
     */
    public void deleteFriend(String uid, GeneralCallback callback) {
        synchronized (this) {
            ensureLoaded();
            friends.remove(uid);
            aliases.remove(uid);
            saveLater();
        }
        succeed(callback);
        post(() -> {
            for (OnFriendUpdateListener l : friendListeners) l.onFriendListUpdate(Collections.singletonList(uid));
        });
    }

    /** Messages from a blacklisted user are dropped when they come in. */
    public void setBlackList(String uid, boolean isBlacklisted, GeneralCallback callback) {
        synchronized (this) {
            ensureLoaded();
            if (isBlacklisted) blacklist.add(uid);
            else blacklist.remove(uid);
            saveLater();
        }
        succeed(callback);
    }

    // ---------------------------------------------------------------- groups

    /**
     * With refresh, a group this client does not hold is asked of the server; the listeners hear it
     * when it comes. A group this user is not in answers with its public info once that came.
     */
    public synchronized GroupInfo getGroupInfo(String groupId, boolean refresh) {
        ensureLoaded();
        GroupInfo info = groups.get(groupId);
        if (info == null && refresh) fetchGroup(groupId);
        if (info == null) info = publicGroups.get(groupId);
        return info != null ? info : new NullGroupInfo(groupId);
    }

    /**
     * A group joined through the app's server (e.g. by its QR): taken as a group packet from its
     * owner (its public info only, for one not in it); no group there has no members.
     */
    private void fetchGroup(String groupId) {
        fetchGroup(groupId, null);
    }

    private void fetchGroup(String groupId, Runnable then) {
        final Transport wire = transport;
        if (userId == null || groupId == null) return;
        worker.execute(() -> {
            try {
                JSONObject packet = wire.fetchGroup(groupId);
                if (packet != null) onGroupPacket(packet);
                else notifyMembers(groupId, new ArrayList<>());
            } catch (Exception e) {
                Log.w(TAG, "group not fetched: " + groupId, e);
                notifyMembers(groupId, new ArrayList<>());
            }
            if (then != null) then.run();
        });
    }

    /** The user's name and portrait as the server holds them, asked once while this user is signed in. */
    private void fetchUser(String uid) {
        final Transport wire = transport;
        if (userId == null || uid == null || !askedUsers.add(uid)) return;
        worker.execute(() -> {
            try {
                JSONObject packet = wire.fetchUser(uid);
                boolean learned;
                synchronized (this) {
                    ensureLoaded();
                    learned = packet != null && learn(packet);
                    if (learned) saveLater();
                }
                if (learned) notifyUserInfo(uid);
            } catch (Exception e) {
                Log.w(TAG, "user not fetched: " + uid, e);
            }
        });
    }

    /** Null when the user is not a member. */
    public synchronized GroupMember getGroupMember(String groupId, String memberId) {
        ensureLoaded();
        List<GroupMember> list = members.get(groupId);
        if (list != null) for (GroupMember m : list) if (m.memberId.equals(memberId)) return m;
        return null;
    }

    /** With refresh the members are also reported to the members listeners (and a group not held is asked of the server). */
    public List<GroupMember> getGroupMembers(String groupId, boolean refresh) {
        List<GroupMember> list;
        synchronized (this) {
            ensureLoaded();
            List<GroupMember> stored = members.get(groupId);
            list = stored == null ? new ArrayList<>() : new ArrayList<>(stored);
            // a group not held: the members listeners hear what the server answers
            if (stored == null && refresh) fetchGroup(groupId);
            if (stored == null) refresh = false;
        }
        if (refresh) notifyMembers(groupId, list);
        return list;
    }

    /** groupId null: the client makes one. The creator becomes the owner. */
    public void createGroup(String groupId, String name, String portrait, GroupInfo.GroupType type, List<String> memberIds,
                            List<Integer> notifyLines, MessageContent notifyMsg, GeneralCallback2 callback) {
        GroupInfo info;
        synchronized (this) {
            ensureLoaded();
            if (userId == null) {
                post(() -> callback.onFail(ERROR_NOT_LOGGED_IN));
                return;
            }
            String id = groupId != null ? groupId : "g" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            info = new GroupInfo(id);
            info.name = name;
            info.portrait = portrait;
            info.type = type;
            info.owner = userId;
            info.updateDt = System.currentTimeMillis();
            groups.put(id, info);
            List<GroupMember> list = new ArrayList<>();
            list.add(new GroupMember(id, userId, GroupMember.GroupMemberType.Owner, info.updateDt));
            members.put(id, list);
            addMembers(id, memberIds);
            // The new group's conversation is listed at once, before any message.
            touch(conv(new Conversation(Conversation.ConversationType.Group, id)), info.updateDt);
            saveLater();
        }
        groupChanged(info.target, notifyMsg, Collections.emptyList());
        post(() -> callback.onSuccess(info.target));
    }

    /** One the app's server let in (by the group's QR) adds himself: the group with its members comes from the server first. */
    public void addGroupMembers(String groupId, List<String> memberIds, List<Integer> notifyLines, MessageContent notifyMsg, GeneralCallback callback) {
        synchronized (this) {
            ensureLoaded();
            if (!groups.containsKey(groupId) && publicGroups.containsKey(groupId) && memberIds.equals(Collections.singletonList(userId))) {
                fetchGroup(groupId, () -> {
                    if (getGroupMember(groupId, userId) != null) addGroupMembers(groupId, memberIds, notifyLines, notifyMsg, callback);
                    else fail(callback, ERROR_NOT_EXIST);
                });
                return;
            }
            if (!groups.containsKey(groupId)) {
                fail(callback, ERROR_NOT_EXIST);
                return;
            }
            addMembers(groupId, memberIds);
            saveLater();
        }
        groupChanged(groupId, notifyMsg, Collections.emptyList());
        succeed(callback);
    }

    /**
     * No rights are checked in this stub: any member may remove others, the owner excepted, while
     * the SDK's server allows this only to the owner and managers.
     */
    public void removeGroupMembers(String groupId, List<String> memberIds, List<Integer> notifyLines, MessageContent notifyMsg, GeneralCallback callback) {
        List<String> removed = new ArrayList<>();
        synchronized (this) {
            ensureLoaded();
            List<GroupMember> list = members.get(groupId);
            if (list == null) {
                fail(callback, ERROR_NOT_EXIST);
                return;
            }
            for (int i = list.size() - 1; i >= 0; i--) {
                GroupMember m = list.get(i);
                if (memberIds.contains(m.memberId) && m.type != GroupMember.GroupMemberType.Owner) removed.add(list.remove(i).memberId);
            }
            groups.get(groupId).memberCount = list.size();
            saveLater();
        }
        groupChanged(groupId, notifyMsg, removed);
        succeed(callback);
    }

    /** The current user leaves the group; the conversation stays. */
    public void quitGroup(String groupId, List<Integer> notifyLines, MessageContent notifyMsg, GeneralCallback callback) {
        if (notifyMsg != null) sendToGroup(groupId, notifyMsg);
        synchronized (this) {
            ensureLoaded();
            List<GroupMember> list = members.get(groupId);
            GroupMember me = getGroupMember(groupId, userId);
            if (list == null || me == null) {
                fail(callback, ERROR_NOT_EXIST);
                return;
            }
            list.remove(me);
            groups.get(groupId).memberCount = list.size();
            saveLater();
        }
        groupChanged(groupId, null, Collections.emptyList());
        succeed(callback);
    }

    /** Only the owner may dismiss; the group and its members are gone afterwards. */
    public void dismissGroup(String groupId, List<Integer> notifyLines, MessageContent notifyMsg, GeneralCallback callback) {
        synchronized (this) {
            ensureLoaded();
            GroupInfo info = groups.get(groupId);
            if (info == null) {
                fail(callback, ERROR_NOT_EXIST);
                return;
            }
            if (!java.util.Objects.equals(info.owner, userId)) {
                fail(callback, ERROR_NOT_RIGHT);
                return;
            }
        }
        if (notifyMsg != null) sendToGroup(groupId, notifyMsg);
        List<String> former = new ArrayList<>();
        synchronized (this) {
            groups.remove(groupId);
            for (GroupMember m : members.remove(groupId)) former.add(m.memberId);
            saveLater();
        }
        sendGroup(groupId, former);
        notifyMembers(groupId, new ArrayList<>());
        succeed(callback);
    }

    public void modifyGroupInfo(String groupId, ModifyGroupInfoType type, String newValue, List<Integer> notifyLines,
                                MessageContent notifyMsg, GeneralCallback callback) {
        GroupInfo info;
        synchronized (this) {
            ensureLoaded();
            info = groups.get(groupId);
            if (info == null) {
                fail(callback, ERROR_NOT_EXIST);
                return;
            }
            if (type == ModifyGroupInfoType.Modify_Group_Name) info.name = newValue;
            else info.portrait = newValue;
            info.updateDt = System.currentTimeMillis();
            saveLater();
        }
        sendGroup(groupId, Collections.emptyList());
        if (notifyMsg != null) sendToGroup(groupId, notifyMsg);
        post(() -> {
            for (OnGroupInfoUpdateListener l : groupInfoListeners) l.onGroupInfoUpdate(Collections.singletonList(info));
        });
        succeed(callback);
    }

    /** Only the owner may hand the group to another member. */
    public void transferGroup(String groupId, String newOwner, List<Integer> notifyLines, MessageContent notifyMsg, GeneralCallback callback) {
        synchronized (this) {
            ensureLoaded();
            GroupInfo info = groups.get(groupId);
            GroupMember next = getGroupMember(groupId, newOwner);
            GroupMember me = getGroupMember(groupId, userId);
            if (info == null || next == null) {
                fail(callback, ERROR_NOT_EXIST);
                return;
            }
            if (me == null || me.type != GroupMember.GroupMemberType.Owner) {
                fail(callback, ERROR_NOT_RIGHT);
                return;
            }
            me.type = GroupMember.GroupMemberType.Normal;
            next.type = GroupMember.GroupMemberType.Owner;
            info.owner = newOwner;
            saveLater();
        }
        groupChanged(groupId, notifyMsg, Collections.emptyList());
        succeed(callback);
    }

    private void addMembers(String groupId, List<String> memberIds) {
        List<GroupMember> list = members.get(groupId);
        long now = System.currentTimeMillis();
        for (String uid : memberIds) {
            if (getGroupMember(groupId, uid) == null) list.add(new GroupMember(groupId, uid, GroupMember.GroupMemberType.Normal, now));
        }
        groups.get(groupId).memberCount = list.size();
    }

    /** The members, and those in left, hear what the group now is, then get notifyMsg; so do the listeners here. */
    private void groupChanged(String groupId, MessageContent notifyMsg, List<String> left) {
        sendGroup(groupId, left);
        if (notifyMsg != null) sendToGroup(groupId, notifyMsg);
        notifyMembers(groupId, getGroupMembers(groupId, false));
    }

    /**
     * A "group" packet to the group's other members and to also: the group with its members, or
     * only its id and "dismissed" when this client holds it no more.
     */
    private void sendGroup(String groupId, List<String> also) {
        JSONObject packet;
        synchronized (this) {
            Set<String> to = new java.util.LinkedHashSet<>(also);
            GroupInfo info = groups.get(groupId);
            try {
                packet = packet("group");
                if (info != null) {
                    packet.put("group", groupJson(info));
                    for (GroupMember m : members.get(groupId)) to.add(m.memberId);
                } else {
                    packet.put("group", new JSONObject().put("target", groupId).put("dismissed", true));
                }
                to.remove(userId);
                packet.put("to", new JSONArray(to));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            if (userId == null || to.isEmpty()) return;
        }
        final Transport wire = transport;
        worker.execute(() -> {
            try {
                wire.send(packet);
            } catch (Exception e) {
                Log.w(TAG, "group change not sent: " + groupId, e);
            }
        });
    }

    private void sendToGroup(String groupId, MessageContent content) {
        Message message = new Message();
        message.conversation = new Conversation(Conversation.ConversationType.Group, groupId);
        message.content = content;
        send(message, true, true, null);
    }

    // ---------------------------------------------------------------- notifications to listeners

    private void notifyUpdate(Message message) {
        post(() -> {
            for (OnMessageUpdateListener l : updateListeners) l.onMessageUpdate(message);
        });
    }

    private void notifyMembers(String groupId, List<GroupMember> list) {
        post(() -> {
            for (OnGroupMembersUpdateListener l : groupMembersListeners) l.onGroupMembersUpdate(groupId, list);
        });
    }

    private void notifyUserInfo(String uid) {
        UserInfo info = getUserInfo(uid, false);
        post(() -> {
            for (OnUserInfoUpdateListener l : userInfoListeners) l.onUserInfoUpdate(Collections.singletonList(info));
        });
    }

    private void succeed(GeneralCallback callback) {
        if (callback != null) post(callback::onSuccess);
    }

    private void fail(GeneralCallback callback, int code) {
        if (callback != null) post(() -> callback.onFail(code));
    }

    private void post(Runnable r) {
        main.post(r);
    }

    // ---------------------------------------------------------------- helpers over the data

    private Conv conv(Conversation conversation) {
        ensureLoaded();
        Conv c = conversations.get(conversation);
        if (c == null) {
            c = new Conv(conversation);
            conversations.put(conversation, c);
        }
        return c;
    }

    private void store(Message message) {
        message.messageId = nextMessageId++;
        byId.put(message.messageId, message);
        Conv c = conv(message.conversation);
        c.messages.add(message);
        touch(c, message.serverTime);
    }

    private static void touch(Conv c, long time) {
        c.hidden = false;
        c.timestamp = Math.max(c.timestamp, time);
    }

    private Message findByUid(long uid) {
        if (uid == 0) return null;
        for (Message m : byId.values()) if (m.messageUid == uid) return m;
        return null;
    }

    private ConversationInfo info(Conv c) {
        ConversationInfo info = new ConversationInfo();
        info.conversation = c.conversation;
        info.lastMessage = c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1);
        info.timestamp = c.timestamp;
        info.unreadCount = unread(c);
        info.isTop = c.top;
        info.isSilent = c.silent;
        return info;
    }

    private static boolean isUnread(MessageStatus s) {
        return s == MessageStatus.Unread || s == MessageStatus.Mentioned || s == MessageStatus.AllMentioned;
    }

    private static UnreadCount unread(Conv c) {
        UnreadCount u = new UnreadCount();
        for (Message m : c.messages) {
            if (m.direction != MessageDirection.Receive || !isUnread(m.status)) continue;
            u.unread++;
            if (m.status == MessageStatus.Mentioned) u.unreadMention++;
            if (m.status == MessageStatus.AllMentioned) u.unreadMentionAll++;
        }
        return u;
    }

    private List<Message> match(Conv c, String keyword) {
        List<Message> found = new ArrayList<>();
        for (Message m : c.messages) {
            MessagePayload p = m.content.encode();
            if (contains(p.searchableContent, keyword) || contains(m.content.digest(m), keyword)) found.add(m);
        }
        return found;
    }

    private static boolean contains(String text, String keyword) {
        return text != null && keyword != null && !keyword.isEmpty()
                && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    private JSONObject packet(String kind) throws JSONException {
        JSONObject packet = new JSONObject();
        UserInfo me = users.get(userId);
        packet.put("kind", kind);
        packet.put("from", userId);
        if (me != null) {
            packet.put("fromName", me.displayName);
            packet.put("fromPortrait", me.portrait);
        }
        return packet;
    }

    /** Takes the sender's name and portrait from a packet; true when they were new. */
    private boolean learn(JSONObject packet) throws JSONException {
        String from = packet.getString("from");
        String name = packet.optString("fromName", null);
        String portrait = packet.optString("fromPortrait", null);
        if (name == null && portrait == null) return false;
        UserInfo info = users.get(from);
        if (info != null && java.util.Objects.equals(info.displayName, name) && java.util.Objects.equals(info.portrait, portrait)) {
            return false;
        }
        if (info == null) users.put(from, info = new UserInfo(from));
        info.displayName = name;
        info.portrait = portrait;
        info.updateDt = System.currentTimeMillis();
        return true;
    }

    private void putSetting(String key, boolean value) {
        try {
            settings.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        saveLater();
    }

    // ---------------------------------------------------------------- content coding

    private MessagePayload encode(MessageContent content) {
        MessagePayload payload = content.encode();
        payload.type = content.getType();
        payload.extra = content.extras;
        if (payload.pushContent == null) payload.pushContent = content.pushContent;
        return payload;
    }

    private MessageContent decode(MessagePayload payload) {
        Class<? extends MessageContent> cls;
        synchronized (contentTypes) {
            cls = contentTypes.get(payload.type);
        }
        MessageContent content;
        try {
            content = cls != null ? cls.getDeclaredConstructor().newInstance() : new UnknownMessageContent();
            content.decode(payload);
        } catch (Exception e) {
            Log.w(TAG, "cannot decode content type " + payload.type, e);
            content = new UnknownMessageContent();
            content.decode(payload);
        }
        content.extras = payload.extra;
        if (content.pushContent == null) content.pushContent = payload.pushContent;
        return content;
    }

    private static JSONObject toJson(MessagePayload p) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("type", p.type);
        o.putOpt("searchableContent", p.searchableContent);
        o.putOpt("pushContent", p.pushContent);
        o.putOpt("content", p.content);
        if (p.binaryContent != null) o.put("binaryContent", Base64.encodeToString(p.binaryContent, Base64.NO_WRAP));
        o.put("mentionedType", p.mentionedType);
        if (p.mentionedTargets != null) o.put("mentionedTargets", new JSONArray(p.mentionedTargets));
        o.putOpt("extra", p.extra);
        return o;
    }

    private static MessagePayload fromJson(JSONObject o) throws JSONException {
        MessagePayload p = new MessagePayload();
        p.type = o.getInt("type");
        p.searchableContent = o.optString("searchableContent", null);
        p.pushContent = o.optString("pushContent", null);
        p.content = o.optString("content", null);
        String binary = o.optString("binaryContent", null);
        if (binary != null) p.binaryContent = Base64.decode(binary, Base64.NO_WRAP);
        p.mentionedType = o.optInt("mentionedType");
        p.mentionedTargets = strings(o.optJSONArray("mentionedTargets"));
        p.extra = o.optString("extra", null);
        return p;
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        if (a == null) return null;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.getString(i));
        return list;
    }

    /** A group with its members, as the files dir and the group packets hold it. */
    private JSONObject groupJson(GroupInfo g) throws JSONException {
        JSONArray ms = new JSONArray();
        for (GroupMember m : members.get(g.target)) {
            ms.put(new JSONObject().put("memberId", m.memberId).putOpt("alias", m.alias)
                    .put("type", m.type.name()).put("createDt", m.createDt));
        }
        return new JSONObject().put("target", g.target).putOpt("name", g.name).putOpt("portrait", g.portrait)
                .putOpt("owner", g.owner).put("type", g.type.name()).putOpt("extra", g.extra)
                .put("updateDt", g.updateDt).put("members", ms);
    }

    /** Reads groupJson's form (or a group's public info, with memberCount and no members); the members go into list. */
    private static GroupInfo readGroup(JSONObject g, List<GroupMember> list) throws JSONException {
        GroupInfo info = new GroupInfo(g.getString("target"));
        info.name = g.optString("name", null);
        info.portrait = g.optString("portrait", null);
        info.owner = g.optString("owner", null);
        info.type = GroupInfo.GroupType.valueOf(g.getString("type"));
        info.extra = g.optString("extra", null);
        info.updateDt = g.optLong("updateDt");
        JSONArray ms = g.optJSONArray("members");
        if (ms == null) {
            // a group's public info: its member count only
            info.memberCount = g.optInt("memberCount");
            return info;
        }
        for (int j = 0; j < ms.length(); j++) {
            JSONObject m = ms.getJSONObject(j);
            GroupMember member = new GroupMember(info.target, m.getString("memberId"),
                    GroupMember.GroupMemberType.valueOf(m.getString("type")), m.getLong("createDt"));
            member.alias = m.optString("alias", null);
            list.add(member);
        }
        info.memberCount = list.size();
        return info;
    }

    // ---------------------------------------------------------------- the files dir

    private File dataFile(String uid) {
        return new File(new File(context.getFilesDir(), "im_client"), uid.replaceAll("[^A-Za-z0-9_.-]", "_") + ".json");
    }

    private void unload() {
        loaded = false;
        nextMessageId = 1;
        users.clear();
        friends.clear();
        aliases.clear();
        blacklist.clear();
        sentFriendRequests.clear();
        askedUsers.clear();
        unreadFriendRequests = 0;
        groups.clear();
        members.clear();
        publicGroups.clear();
        conversations.clear();
        byId.clear();
        settings = new JSONObject();
    }

    private void ensureLoaded() {
        if (loaded || userId == null) return;
        loaded = true;
        File file = dataFile(userId);
        if (!file.exists()) return;
        try {
            JSONObject o = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            nextMessageId = o.getLong("nextMessageId");
            unreadFriendRequests = o.optInt("unreadFriendRequests");
            JSONArray a = o.getJSONArray("users");
            for (int i = 0; i < a.length(); i++) {
                JSONObject u = a.getJSONObject(i);
                UserInfo info = new UserInfo(u.getString("uid"));
                info.name = u.optString("name", null);
                info.displayName = u.optString("displayName", null);
                info.portrait = u.optString("portrait", null);
                info.type = u.optInt("type");
                info.updateDt = u.optLong("updateDt");
                users.put(info.uid, info);
            }
            friends.addAll(strings(o.getJSONArray("friends")));
            blacklist.addAll(strings(o.getJSONArray("blacklist")));
            sentFriendRequests.addAll(strings(o.getJSONArray("sentFriendRequests")));
            JSONObject al = o.getJSONObject("aliases");
            for (java.util.Iterator<String> it = al.keys(); it.hasNext(); ) {
                String k = it.next();
                aliases.put(k, al.getString(k));
            }
            JSONObject s = o.getJSONObject("settings");
            for (java.util.Iterator<String> it = s.keys(); it.hasNext(); ) {
                String k = it.next();
                settings.put(k, s.get(k));
            }
            a = o.getJSONArray("groups");
            for (int i = 0; i < a.length(); i++) {
                List<GroupMember> list = new ArrayList<>();
                GroupInfo info = readGroup(a.getJSONObject(i), list);
                groups.put(info.target, info);
                members.put(info.target, list);
            }
            a = o.getJSONArray("conversations");
            for (int i = 0; i < a.length(); i++) {
                JSONObject co = a.getJSONObject(i);
                Conversation conversation = new Conversation(Conversation.ConversationType.type(co.getInt("type")),
                        co.getString("target"), co.getInt("line"));
                Conv c = new Conv(conversation);
                c.top = co.getBoolean("top");
                c.silent = co.getBoolean("silent");
                c.hidden = co.getBoolean("hidden");
                c.timestamp = co.getLong("timestamp");
                JSONArray ms = co.getJSONArray("messages");
                for (int j = 0; j < ms.length(); j++) {
                    JSONObject mo = ms.getJSONObject(j);
                    Message m = new Message();
                    m.messageId = mo.getLong("id");
                    m.conversation = conversation;
                    m.sender = mo.optString("sender", null);
                    List<String> to = strings(mo.optJSONArray("toUsers"));
                    m.toUsers = to == null ? null : to.toArray(new String[0]);
                    m.direction = MessageDirection.valueOf(mo.getString("direction"));
                    m.status = MessageStatus.valueOf(mo.getString("status"));
                    m.messageUid = mo.getLong("uid");
                    m.serverTime = mo.getLong("time");
                    m.localExtra = mo.optString("localExtra", null);
                    m.content = decode(fromJson(mo.getJSONObject("payload")));
                    c.messages.add(m);
                    byId.put(m.messageId, m);
                }
                conversations.put(conversation, c);
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + file, e);
        }
    }

    private void saveLater() {
        if (savePending || userId == null) return;
        savePending = true;
        worker.execute(() -> {
            synchronized (this) {
                if (savePending) saveNow();
            }
        });
    }

    private void saveNow() {
        savePending = false;
        if (!loaded || userId == null) return;
        File file = dataFile(userId);
        try {
            JSONObject o = new JSONObject();
            o.put("nextMessageId", nextMessageId);
            o.put("unreadFriendRequests", unreadFriendRequests);
            JSONArray a = new JSONArray();
            for (UserInfo u : users.values()) {
                a.put(new JSONObject().put("uid", u.uid).putOpt("name", u.name).putOpt("displayName", u.displayName)
                        .putOpt("portrait", u.portrait).put("type", u.type).put("updateDt", u.updateDt));
            }
            o.put("users", a);
            o.put("friends", new JSONArray(friends));
            o.put("blacklist", new JSONArray(blacklist));
            o.put("sentFriendRequests", new JSONArray(sentFriendRequests));
            o.put("aliases", new JSONObject(aliases));
            o.put("settings", new JSONObject(settings.toString()));
            a = new JSONArray();
            for (GroupInfo g : groups.values()) a.put(groupJson(g));
            o.put("groups", a);
            a = new JSONArray();
            for (Conv c : conversations.values()) {
                JSONArray ms = new JSONArray();
                for (Message m : c.messages) {
                    ms.put(new JSONObject().put("id", m.messageId).putOpt("sender", m.sender)
                            .putOpt("toUsers", m.toUsers == null ? null : new JSONArray(java.util.Arrays.asList(m.toUsers)))
                            .put("direction", m.direction.name()).put("status", m.status.name())
                            .put("uid", m.messageUid).put("time", m.serverTime).putOpt("localExtra", m.localExtra)
                            .put("payload", toJson(encode(m.content))));
                }
                a.put(new JSONObject().put("type", c.conversation.type.value).put("target", c.conversation.target)
                        .put("line", c.conversation.line).put("top", c.top).put("silent", c.silent).put("hidden", c.hidden)
                        .put("timestamp", c.timestamp).put("messages", ms));
            }
            o.put("conversations", a);
            File dir = file.getParentFile();
            if (!dir.exists() && !dir.mkdirs()) throw new java.io.IOException("cannot make " + dir);
            File tmp = new File(dir, file.getName() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(o.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (!tmp.renameTo(file)) throw new java.io.IOException("cannot write " + file);
        } catch (Exception e) {
            Log.w(TAG, "cannot save " + file, e);
        }
    }
}
