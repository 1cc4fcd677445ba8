package com.igexin.sdk.message;

/** Stand-in for Getui's command result message; the app reads nothing from it. */
public class GTCmdMessage {
}
