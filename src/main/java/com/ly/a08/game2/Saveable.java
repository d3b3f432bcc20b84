package com.ly.a08.game2;

/**
 * What SaveHelper stores: an object written to and read back from one string.
 */
public interface Saveable {
    String serialize();

    void deserialize(String data);
}
