// Stand-in for io.rong.imkit.manager.IUnReadMessageObserver of the RongCloud IM kit (chat service not
// available here): told the total unread message count of the observed conversations.
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
