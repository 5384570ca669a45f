/*
 * Defines the friend event enum, whose only value marks that a friend was deleted.
 */
package com.dorvolio.event;

public enum FriendEvent {
    DELETE  //删除好友
}
