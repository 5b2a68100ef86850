package com.fenvavex.app.Interface;

public interface interface_schedule {
    void RefreshSchedule();
}
