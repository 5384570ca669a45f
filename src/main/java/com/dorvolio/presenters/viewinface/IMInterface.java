/*
 * Callbacks a presenter uses to tell its view about chat room creation and joining, incoming text,
 * likes, gifts, and member and host arrivals and departures.
 */
package com.dorvolio.presenters.viewinface;

public interface IMInterface extends MvpView {
    void createIMChatRoom(boolean flag);

    void joinIMChatRoom(boolean flag);

    void refreshText(String userId, String text);

    void refreshThumbUp();

    void sendGift(String giftId, int totalNum, String userA, String userB, String imgId);

    void memberQuit(String groupId, String user);

    void memberJoin(String groupId, String user);

    void hostBack(String groupId, String user);

    void hostLeave(String groupId, String user);
}
