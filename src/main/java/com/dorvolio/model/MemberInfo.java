package com.dorvolio.model;

/**
 * One entry of the member list handed to MembersDialogView.showMembersList. No caller reads any
 * of its members yet.
 */
public class MemberInfo {
}
