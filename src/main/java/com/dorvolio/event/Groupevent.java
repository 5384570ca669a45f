/*
 * Lists the group events: a group created, updated or deleted by a received message, or left by
 * the user.
 */
package com.dorvolio.event;

public enum Groupevent {
    CREATE_GROUP,
    UPDATE_GROUP,
    DELETE_GROUP, //收到删除群的消息
    QUIT_GROUP    //主动退出群
}
