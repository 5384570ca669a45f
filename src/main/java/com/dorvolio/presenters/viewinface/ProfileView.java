/*
 * Callbacks taking a result code with user profiles, and the current user's own profile.
 */
package com.dorvolio.presenters.viewinface;

import com.tencent.TIMUserProfile;

import java.util.List;

public interface ProfileView {
    void updateUserInfo(int code, List<TIMUserProfile> resultList);
    void updateProfileInfo(TIMUserProfile self);
}
