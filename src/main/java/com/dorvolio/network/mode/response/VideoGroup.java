/*
 * Result of HttpInterface.getAllVideos: two separate VideoItem lists, group and dual; either is
 * null until set, so check before iterating.
 */
package com.dorvolio.network.mode.response;

import java.util.List;

public class VideoGroup {
    private List<VideoItem> group;
    private List<VideoItem> dual;

    public List<VideoItem> getGroup() {
        return group;
    }

    public void setGroup(List<VideoItem> group) {
        this.group = group;
    }

    public List<VideoItem> getDual() {
        return dual;
    }

    public void setDual(List<VideoItem> dual) {
        this.dual = dual;
    }
}
