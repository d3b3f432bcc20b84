/*
 * Static string tables; messages holds Chinese labels for an exit-confirmation dialog.
 */
package com.ly.a08.game2;

public final class Texts {
    private static String[] tokens = {"APP_KEY_PLACEHOLDER", "APP_SECRET_PLACEHOLDER"};
    public static final String[] messages = {"提示", "确定退出游戏?", "确定", "返回", "关闭"};
}
