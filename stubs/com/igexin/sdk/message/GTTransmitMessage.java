package com.igexin.sdk.message;

/** Stand-in for Getui's pass-through message: the payload bytes it carries. */
public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
