/*
 * Stand-in for the Alibaba OpenAccount SDK (sign-in), which no package registry serves. It keeps
 * its open accounts on the device and issues session tokens the backend stand-in validates.
 */
package com.alibaba.sdk.android.openaccount.ui.widget;

/**
 * SDK widget whose layout the app may replace through LayoutMapping. The stand-in's pages use
 * plain views instead.
 */
public class InputBoxWithClear {
}
