package com.fenvavex.app.Interface;

public interface interface_temp_bet {
    void DeleteTempBet(String id, String combination);
}
