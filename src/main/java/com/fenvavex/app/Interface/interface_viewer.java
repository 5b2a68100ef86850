package com.fenvavex.app.Interface;

public interface interface_viewer {
    void ViewTicket(String userid, String gameid, String appreference, String transactionno);
    void CancelTicket(String referenceno);
    void ViewAccount(String accountid);
}
