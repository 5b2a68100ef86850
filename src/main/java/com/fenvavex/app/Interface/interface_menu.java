package com.fenvavex.app.Interface;

public interface interface_menu {
    void ResetMainMenu();
    void SelectHomeMenu();
}
