/*
 * A show/hide contract that MainMenuScreen drives around menu choices.
 */
package com.privozo.game;

public abstract class MenuPage {
    public abstract void show();
    public abstract void hide();
}
