/*
 * Shows a centered menu made of a frame icon and four stacked buttons, choosing one of two icon
 * sets by DataUtil.state. init sizes and centers it, and paintAt draws it and records each
 * button's y in buttonYs. Both hit-test handlers compare input against those recorded positions,
 * so they only match after a paint. A tap adds a FrameEffect for the hit button, while a release
 * on buttons 1 to 3 queues a follow-up task.
 */
package com.privozo.ui.dialog;

import com.privozo.data.ResourceCache;
import com.privozo.game.BaseScene;
import com.privozo.game.GameCore;
import com.privozo.ui.Widget;
import com.privozo.ui.special.FrameEffect;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

public final class MenuScreen extends Widget {
  private int cursor = 0;
  /**
   * Top y of each button as last drawn; these stay zero until paintAt first runs.
   */
  short[] buttonYs = new short[4];

  @Override
  public final void init() {
    // count is the base icon id: 300, or 301 in state 3, and the frame size comes likewise from
    // pose 299 or 300.
    count = 300;
    short[] bounds = ResourceCache.getIndexPose(299);
    if (DataUtil.state == 3) {
      bounds = ResourceCache.getIndexPose(300);
      count = 301;
    }
    posX = (getScreenWidth() - bounds[2]) / 2;
    posY = (getScreenHeight() - bounds[3]) / 2;
    width = bounds[2];
    height = bounds[3];
  }

  @Override
  public final void paint(Painter painter) {
    paintAt(painter, posX, posY);
  }

  @Override
  public final void paintAt(Painter painter, int x, int y) {
    int i = 0;
    // Every state but 3 takes the state-0 set, as init and the hit tests do.
    if (DataUtil.state != 3) {
      DrawUtil.drawIconAt(painter, 299, x, y);
      short[] frame = ResourceCache.getIndexPose(299);
      short[] button = ResourceCache.getIndexPose(300);
      // Buttons are centered in the frame and spaced by their height plus 15, starting 43 below
      // the top, and use icons 300, 302, 304 and 306; with y 100 and button height 40 they sit at
      // 143, 198, 253 and 308.
      short buttonY = (short) (y + 43);
      for (; i < 8; i += 2) {
        buttonYs[i >> 1] = buttonY;
        DrawUtil.drawIconAt(painter, i + 300, (frame[2] - button[2] >> 1) + x, buttonY);
        buttonY += button[3] + 15;
      }
      return;
    }
    DrawUtil.drawIconAt(painter, 300, x, y);
    short[] frame = ResourceCache.getIndexPose(300);
    short[] button = ResourceCache.getIndexPose(301);
    // In state 3 the first button starts 35 below the top, and the buttons use icons 301, 303, 305
    // and 307.
    short buttonY = (short) (y + 35);
    for (; i < 8; i += 2) {
      buttonYs[i >> 1] = buttonY;
      DrawUtil.drawIconAt(painter, i + 301, (frame[2] - button[2] >> 1) + x, buttonY);
      buttonY += button[3] + 15;
    }
  }

  @Override
  public final boolean onPointerReleased(int x, int y) {
    short[] frame = ResourceCache.getIndexPose(299);
    short[] button = ResourceCache.getIndexPose(300);
    if (DataUtil.state == 3) {
      frame = ResourceCache.getIndexPose(300);
      button = ResourceCache.getIndexPose(301);
    }
    pressed = true;
    // A release on button 1 or 2 adds an ActionMessage with code 3 or 1, and button 3 queues a
    // ListCommand with action 30011; button 0 is handled only by onTap.
    if (DataUtil.isNear(x, y, posX + (frame[2] - button[2] >> 1), buttonYs[1], button[2], button[3])) {
      ActionMessage msg = new ActionMessage((short) 3);
      msg.init();
      GameCore.getInstance().currentScreen.ui.addTask(msg);
      BaseScene.playSound(116);
    } else if (DataUtil.isNear(x, y, posX + (frame[2] - button[2] >> 1), buttonYs[2], button[2], button[3])) {
      ActionMessage msg = new ActionMessage((short) 1);
      msg.init();
      GameCore.getInstance().currentScreen.ui.addTask(msg);
      BaseScene.playSound(116);
    } else if (DataUtil.isNear(x, y, posX + (frame[2] - button[2] >> 1), buttonYs[3], button[2], button[3])) {
      ListCommand command = new ListCommand();
      command.init();
      command.actionId = 30011;
      GameCore.getInstance().currentScreen.ui.queueAction(command);
      BaseScene.playSound(116);
    }
    return true;
  }

  @Override
  public final boolean onTap(int x, int y) {
    short[] frame = ResourceCache.getIndexPose(299);
    short[] button = ResourceCache.getIndexPose(300);
    if (DataUtil.state == 3) {
      frame = ResourceCache.getIndexPose(300);
      button = ResourceCache.getIndexPose(301);
    }
    // Each button adds a FrameEffect with the icon id one above the one drawn for it (count + 1,
    // 3, 5, 7), but only while the panel has no dialog open; button 0 plays no sound.
    if (DataUtil.isNear(x, y, posX + (frame[2] - button[2] >> 1), buttonYs[0], button[2], button[3])) {
      if (!panel.hasDialogs()) {
        FrameEffect effect = new FrameEffect(x, y, posX + (frame[2] - button[2] >> 1), buttonYs[0], count + 1, this);
        panel.addDialog(effect);
      }
    } else if (DataUtil.isNear(x, y, posX + (frame[2] - button[2] >> 1), buttonYs[1], button[2], button[3])) {
      BaseScene.playSound(116);
      if (!panel.hasDialogs()) {
        FrameEffect effect = new FrameEffect(x, y, posX + (frame[2] - button[2] >> 1), buttonYs[1], count + 3, this);
        panel.addDialog(effect);
      }
    } else if (DataUtil.isNear(x, y, posX + (frame[2] - button[2] >> 1), buttonYs[2], button[2], button[3])) {
      BaseScene.playSound(116);
      if (!panel.hasDialogs()) {
        FrameEffect effect = new FrameEffect(x, y, posX + (frame[2] - button[2] >> 1), buttonYs[2], count + 5, this);
        panel.addDialog(effect);
      }
    } else if (DataUtil.isNear(x, y, posX + (frame[2] - button[2] >> 1), buttonYs[3], button[2], button[3])) {
      BaseScene.playSound(116);
      if (!panel.hasDialogs()) {
        FrameEffect effect = new FrameEffect(x, y, posX + (frame[2] - button[2] >> 1), buttonYs[3], count + 7, this);
        panel.addDialog(effect);
      }
    }
    return true;
  }

}
