// Stand-in for io.rong.imlib.RongIMClient of the RongCloud IM SDK (chat service not available here):
// only the callback and listener types the app uses with the chat stand-in io.rong.imkit.RongIM.
package io.rong.imlib;

public class RongIMClient {

    /** Result of RongIM.connect: exactly one of the three methods is called. */
    public static abstract class ConnectCallback {
        /** The token is not accepted (the stand-in: an empty token). */
        public abstract void onTokenIncorrect();

        /** Connected; userId is the id the token stands for. */
        public abstract void onSuccess(String userId);

        /** Connection failed (the stand-in never fails otherwise). */
        public abstract void onError(ErrorCode errorCode);
    }

    public enum ErrorCode {
        UNKNOWN
    }

    public interface ConnectionStatusListener {

        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            CONNECTED,
            DISCONNECTED,
            KICKED_OFFLINE_BY_OTHER_CLIENT
        }
    }
}
