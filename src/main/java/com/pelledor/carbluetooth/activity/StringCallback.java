package com.pelledor.carbluetooth.activity;

/**
 * Callback that receives one String value.
 */
interface StringCallback {
    void onValue(String value);
}
