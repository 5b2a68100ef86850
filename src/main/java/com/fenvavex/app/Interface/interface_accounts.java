package com.fenvavex.app.Interface;

public interface interface_accounts {
    void ActionRefresh();
    void UpdateName(String name);
}
