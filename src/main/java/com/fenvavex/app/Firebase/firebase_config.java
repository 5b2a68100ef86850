/*
 * Holds the global topic name and a fixed notification id.
 */
package com.fenvavex.app.Firebase;

public class firebase_config {
    public static final String TOPIC_GLOBAL = "global";

    public static int NOTIFICATION_ID = 100;

}
