package com.igexin.sdk.message;

/** Stand-in for Getui's notification message; the app reads nothing from it. */
public class GTNotificationMessage {
}
