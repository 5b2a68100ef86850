package com.fenvavex.app.Interface;

public interface interface_trends {
    void RefreshTrends(String gameid, String straight, String rumble, String gross);
}
