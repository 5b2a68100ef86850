package com.fenvavex.app.Interface;

public interface interface_numpad {
    void PassNumKey(int key);
}
