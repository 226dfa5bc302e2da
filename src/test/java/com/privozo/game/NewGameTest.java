/*
 * Records every MediaPlayer Robolectric creates, starts a new game into play and checks the fresh
 * stats and that sheep are queued or walking. It then checks that track 0 plays and that the first
 * player created has reached END.
 */
package com.privozo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** NEW GAME builds fresh stats (no saved record), START loads level 1 and play starts with
 *  its music (track 0); the menu's track is stopped and released. */
public class NewGameTest extends GameTest {
  @Test
  public void aNewGameStartsPlayWithFreshStatsAndMusic() {
    List<MediaPlayer> players = new ArrayList<>();
    // The listener is set before toPlay, so players.get(0) is the first player made, which this
    // test treats as the menu's.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    toPlay();
    assertTrue(screen() instanceof GameController);
    int[] stats = GameController.store.ints;
    assertEquals("level", 1, stats[0]);
    assertEquals("coins", 100, stats[6]);
    assertEquals("haystacks", 5, stats[16]);
    assertEquals("double cards", 5, stats[17]);
    assertTrue("sheep are on their way", MyGame.pending.size() + MyGame.caught.size() > 0);
    assertTrue("the play music", playing(0));
    // END is the shadow's state after release.
    assertEquals("the menu track's player is released", State.END, shadowOf(players.get(0)).getState());
  }
}
