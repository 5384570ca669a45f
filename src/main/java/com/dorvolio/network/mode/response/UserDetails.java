/*
 * Wraps one UserDetail under "user", the payload of both getUserDetail calls.
 */
package com.dorvolio.network.mode.response;

public class UserDetails {
    private UserDetail user;

    public UserDetail getUser() {
        return user;
    }

    public void setUser(UserDetail user) {
        this.user = user;
    }
}
