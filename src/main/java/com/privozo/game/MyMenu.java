/*
 * Menu page that plays sound 2 on show and sound 116 on hide, each through BaseScene.playSound's
 * gating.
 */
package com.privozo.game;

/**
 * 自定义菜单
 */
public class MyMenu extends MenuPage {

    @Override
    public final void show() {
        BaseScene.playSound(2);
    }

    // 菜单选择执行
    @Override
    public final void hide() {
        System.out.println("chooseMenu");
        BaseScene.playSound(116);
    }

}
