package com.fenvavex.app.Interface;

public interface interface_barcode {
    void ActionRefresh();
}
