/*
 * Declares file upload, user info update and client info posting operations.
 */
package com.dorvolio.task;

import java.io.File;

public interface Task {


    void uploadFile(File file);

    void updateUserInfo();

    void postClientInfo();
}
