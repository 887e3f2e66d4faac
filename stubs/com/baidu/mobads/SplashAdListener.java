/*
 * Stand-in for the Baidu splash ad listener: the app passes none, so it has no members.
 */
package com.baidu.mobads;

/**
 * Declares no callbacks, unlike the SDK's listener interface.
 */
public interface SplashAdListener {
}
