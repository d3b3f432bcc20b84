package com.ly.a08.base;

/**
 * Base of everything the game steps and draws: scenes, the engine and its objects.
 */
public abstract class Sprite {
}
