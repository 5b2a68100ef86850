package com.fenvavex.app.Interface;

public interface interface_video {
    void RefreshVideo(String gameid, String videoid, String videoTitle);
}
