package com.dorvolio.network.mode.response;

import java.util.List;

/**
 * Result of getVideoList and getMarkVideoList.
 */
public class VideoListItems {
    private List<VideoListItem> list;

    public List<VideoListItem> getList() {
        return list;
    }
}
