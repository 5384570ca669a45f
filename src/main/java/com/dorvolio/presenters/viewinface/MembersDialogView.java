/*
 * View callback handed a list of MemberInfo entries to show.
 */
package com.dorvolio.presenters.viewinface;

import com.dorvolio.model.MemberInfo;

import java.util.ArrayList;

public interface MembersDialogView extends MvpView {
    void showMembersList(ArrayList<MemberInfo> listMembers);
}
