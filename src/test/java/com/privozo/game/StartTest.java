package com.privozo.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.privozo.game.com.GameManager;
import org.junit.Test;

/** Job 1: the start loads the data behind the loading gauge, then shows the logo. */
public class StartTest extends GameTest {
  @Test
  public void startLoadsThenShowsTheLogo() {
    until("the intro", () -> screen() instanceof IntroScreen);
    assertNotNull("logo animation", ((IntroScreen) screen()).sprite);
    assertFalse("gauge done", GameManager.gauge.isActive());
  }
}
