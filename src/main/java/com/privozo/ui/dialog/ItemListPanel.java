/*
 * Lays out, scrolls and paints a panel of item widgets described by a short config array, and
 * routes key and tap input to the focused item. init resolves the panel bounds, loads its
 * background draw rows and places each item, then starts a ten-frame intro. paint slides the
 * background in during that intro, and afterwards draws background, visible items and an optional
 * overlay. onKey and onTap move focus through selectItem, which relies on clampScroll to bring the
 * target into view in 10-pixel steps before focus changes.
 */
package com.privozo.ui.dialog;

import com.privozo.data.BuffState;
import com.privozo.data.ResourceCache;
import com.privozo.game.GameCore;
import com.privozo.render.DrawCommands;
import com.privozo.ui.Widget;
import com.privozo.ui.item.ActionWidget;
import com.privozo.ui.item.GridCursor;
import com.privozo.ui.item.ItemWidget;
import com.privozo.ui.item.PlainWidget;
import com.privozo.ui.item.SelectWidget;
import com.privozo.ui.item.SimpleWidget;
import com.privozo.util.DataUtil;
import com.privozo.util.Painter;

import java.util.Vector;

public final class ItemListPanel extends Widget {
  /**
   * scroll offset
   */
  public int scrollY;
  
  public Vector itemWidgets = null;
  public short selectedItemIndex = 0;
  public short layoutX = -1000;
  public short layoutY = -1000;
  public short lastWidth;
  public short lastHeight;
  public short[][] frames = null;
  /**
   * Frames left in the slide-in intro: init sets it to 10 and each paint lowers it by one, and
   * while it is positive onKey and onTap ignore input.
   */
  public short introTimer = 0;
  /**
   * Layout of this array as read by init and paint: [0] frame rows id or -1 for inline rows,
   * [1..4] bounds codes, [5] and [6] horizontal and vertical padding, [9..12] inherited widget
   * fields, [14] overlay id or negative for none, [15] inline row count.
   */
  public short[] config = null;
  public byte[] rawData = null;
  public short levelId;

  /**
   * Creates an item widget by its type index from the given config.
   */
  public static ItemWidget createItem(short[] config, BuffState[] items) {
    ItemWidget item = null;
    // config[1] picks the widget class by codes 0 to 4, and the given arrays are stored by
    // reference on the new item.
    if (config[1] == 0) {
      item = new SelectWidget();
    } else if (config[1] == 1) {
      item = new SimpleWidget();
    } else if (config[1] == 2) {
      item = new ActionWidget();
    } else if (config[1] == 3) {
      item = new GridCursor();
    } else if (config[1] == 4) {
      item = new PlainWidget();
    }
    item.config = config;
    item.items = items;
    return item;
  }

  private static void drawFrame(Painter painter, short[] command, int x, int y, int width, int height) {
    // Kind 5 commands carry a sub-type in [3], and only sub-type 0 draws, using the text fetched
    // by the id in [4]; other kind 5 commands draw nothing here.
    if (command[0] == 5) {
      if (command[3] != 3) {
        if (command[3] != 4) {
          if (command[3] == 0) {
            DrawCommands.executeWithText(painter, command, x, y, width, height, ResourceCache.getText(command[4]));
          }
        } else if (command[4] == 1) {}
      }
    } else {
      DrawCommands.execute(painter, command, x, y, width, height);
    }
  }

  /**
   * Scrolls toward the given item; returns true once it lies within the visible area.
   */
  private boolean clampScroll(ItemWidget item) {
    boolean result = true;
    int edge;
    // Compares against the inner bottom edge, the panel bottom minus padding config[6]. If scrollY
    // has already reached the value that puts the item's bottom on that edge, scrollY snaps there
    // and the call reports done; otherwise it moves 10 up. With posY 0, height 100, padding 5,
    // item originY 120 and height 20, the target is -45, so scrollY 0 becomes -10 and the call
    // returns false.
    if (item.originY + item.offsetY + item.height > posY + height - config[6]) {
      if (scrollY <= posY + height - config[6] - item.originY - item.height) {
        scrollY = posY + height - config[6] - item.originY - item.height;
        return result;
      }
      scrollY -= 10;
      edge = 0;
    } else {
      edge = 1;
    }
    if (item.originY + item.offsetY < posY + config[6]) {
      if (scrollY > posY + config[6] - item.originY) {
        scrollY = posY + config[6] - item.originY;
        return result;
      }
      scrollY += 10;
    } else {
      edge++;
    }
    // edge reaches 2 only when neither bound was crossed; a snap returns true early, while a
    // 10-pixel step returns false so later calls continue scrolling.
    if (edge != 2) {
      result = false;
    }
    return result;
  }

  private void selectItem(ItemWidget item) {
    for (int i = 0; i < itemWidgets.size(); i++) {
      // Focus stays put while the target still needs scrolling, so each key press scrolls one step
      // and the press that finds the item in view moves focus.
      if ((ItemWidget) itemWidgets.elementAt(i) == item && !clampScroll(item)) {
        return;
      }
    }
    // Exactly one item ends with STATE_ACTIVE. An item not in the list clears all focus and leaves
    // selectedItemIndex unchanged.
    for (int i = 0; i < itemWidgets.size(); i++) {
      ItemWidget next = (ItemWidget) itemWidgets.elementAt(i);
      if (next != item) {
        next.state = 0;
      } else {
        selectedItemIndex = (short) i;
        next.state = ItemWidget.STATE_ACTIVE;
      }
    }
  }

  @Override
  public final void init() {
    int index = 0;
    if (config != null) {
      short framesId = config[0];
      super.setBounds(DataUtil.resolveCode(config[1], GameCore.screenWidth), DataUtil.resolveCode(config[2], GameCore.screenHeight), DataUtil.resolveCode(config[3], GameCore.screenWidth), DataUtil.resolveCode(config[4], GameCore.screenHeight));
      actionId = config[9];
      scrollOffset = config[10];
      selectedIndex = config[11];
      hoverIndex = config[12];
      // -1 means the rows are inline from index 16, each prefixed by its length, so 2 rows stored
      // as 3, a, b, c, 1, d give {a, b, c} and {d}.
      if (framesId == -1) {
        frames = new short[config[15]][];
        int pos = 16;
        for (int row = 0; row < frames.length; row++) {
          frames[row] = new short[config[pos]];
          pos++;
          int col = 0;
          while (col < frames[row].length) {
            frames[row][col] = config[pos];
            col++;
            pos++;
          }
        }
      } else {
        frames = ResourceCache.getGRows(framesId);
      }
      layoutX = -1000;
      layoutY = -1000;
      if (itemWidgets != null) {
        for (; index < itemWidgets.size(); index++) {
          ItemWidget item = (ItemWidget) itemWidgets.elementAt(index);
          int itemWidth = DataUtil.resolveCode(item.config[4], width - config[5] * 2);
          int itemHeight = DataUtil.resolveCode(item.config[5], height - config[6] * 2);
          // A negative offset places the item after the previous one with a gap of its absolute
          // value, and a non-negative one is resolved from the inner edge. With posY 20, padding
          // 4, y -6 and lastHeight 0, the first item lands at 30; if it is 40 high, the next lands
          // at 76.
          if (item.config[2] < 0) {
            if (layoutX == -1000) {
              layoutX = (short) (posX + config[5]);
            }
            layoutX += (short) (DataUtil.absValue(item.config[2]) + lastWidth);
          } else {
            layoutX = (short) (posX + config[5] + DataUtil.resolveCode(item.config[2], width - config[5] * 2));
          }
          if (item.config[3] < 0) {
            if (layoutY == -1000) {
              layoutY = (short) (posY + config[6]);
            }
            layoutY += DataUtil.absValue(item.config[3]) + lastHeight;
          } else {
            layoutY = (short) (posY + config[6] + DataUtil.resolveCode(item.config[3], height - config[6] * 2));
          }
          lastHeight = (short) itemHeight;
          lastWidth = (short) itemWidth;
          item.container = this;
          item.originX = layoutX;
          item.originY = layoutY;
          item.width = itemWidth;
          item.height = itemHeight;
          item.init();
        }
      }
      introTimer = 10;
    }
  }

  @Override
  public final void paint(Painter painter) {
    int index = 0;
    // Only the background is drawn here, raised by height/10 per remaining frame: with height 200
    // it starts at posY-200 and reaches posY-20 on the tenth paint, after which items appear.
    if (introTimer > 0 && frames != null) {
      for (int i = 0; i < frames.length; i++) {
        drawFrame(painter, frames[i], posX, posY - height / 10 * introTimer, width, height);
      }
      introTimer--;
      return;
    }
    if (frames != null) {
      for (int i = 0; i < frames.length; i++) {
        drawFrame(painter, frames[i], posX, posY, width, height);
      }
    }
    if (itemWidgets != null) {
      for (int i = 0; i < itemWidgets.size(); i++) {
        ItemWidget item = (ItemWidget) itemWidgets.elementAt(i);
        if (item != null) {
          // Every item takes the panel's single scroll offset, and only items overlapping the
          // panel are painted, clipped to the padded inner area.
          item.offsetY = scrollY;
          if (DataUtil.overlaps(posX, posY, width, height, item.originX + item.offsetX, item.originY + item.offsetY, item.width, item.height)) {
            item.clipX = posX + config[5];
            item.clipY = posY + config[6];
            item.clipWidth = width - config[5] * 2;
            item.clipHeight = height - config[6] * 2;
            item.paint(painter);
          }
        }
      }
    }
    if (config[14] >= 0) {
      short[][] overlay = ResourceCache.getGRows(config[14]);
      for (; index < overlay.length; index++) {
        drawFrame(painter, overlay[index], posX, posY, width, height);
      }
    }
  }

  @Override
  public final boolean onKey(int key, int keyCode) {
    if (itemWidgets != null && introTimer <= 0) {
      // itemWidgets must be non-empty here. Input is ignored while the selected item's animStep is
      // non-zero.
      ItemWidget item = (ItemWidget) itemWidgets.elementAt(selectedItemIndex);
      if ((item.animStep == 0 ? 0 : 1) == 0) {
        if (key == 18) {
          if (item.config[6] > 0) {
            panel.dealHandler.dispatch(item.config[6], this);
          }
        } else {
          byte result = item.handleKey(key, keyCode);
          // A positive handleKey result leaves the item: 1 searches backward, any other positive
          // value forward, for the nearest item whose config[7] and config[8] are both 1.
          if (result > 0) {
            int dir = result == 1 ? 1 : 0;
            if (itemWidgets != null) {
              if (dir == 0) {
                for (int j = selectedItemIndex + 1; j < itemWidgets.size(); j++) {
                  ItemWidget next = (ItemWidget) itemWidgets.elementAt(j);
                  if (next.config[8] == 1 && next.config[7] == 1) {
                    selectItem(next);
                    return true;
                  }
                }
                // With no focusable item ahead, the panel instead scrolls one step toward the last
                // item, and the backward search does the same toward the first.
                clampScroll((ItemWidget) itemWidgets.elementAt(itemWidgets.size() - 1));
                return true;
              }
              for (int j = selectedItemIndex - 1; j >= 0; j--) {
                ItemWidget next = (ItemWidget) itemWidgets.elementAt(j);
                if (next.config[8] == 1 && next.config[7] == 1) {
                  selectItem(next);
                  return true;
                }
              }
              clampScroll((ItemWidget) itemWidgets.elementAt(0));
              return true;
            }
          }
        }
      }
    }
    return true;
  }

  @Override
  public final boolean onTap(int x, int y) {
    if (introTimer <= 0 && itemWidgets != null) {
      short start = selectedItemIndex;
      int i = 0;
      // Takes the first focusable item whose scrolled rectangle is near the tap. If none is, i
      // falls back to the selected index, so the tap goes to the focused item's handlePointer.
      while (true) {
        if (i >= itemWidgets.size()) {
          i = start;
          break;
        }
        ItemWidget item = (ItemWidget) itemWidgets.elementAt(i);
        if (item.config[8] == 1 && item.config[7] == 1) {
          if (DataUtil.isNear(x, y, item.offsetX + item.originX, item.offsetY + item.originY, item.width, item.height)) {
            break;
          }
        }
        i++;
      }
      if (itemWidgets.size() != 0) {
        ItemWidget item = (ItemWidget) itemWidgets.elementAt(i);
        if (i == selectedItemIndex) {
          item.handlePointer(x, y);
          return true;
        }
        selectItem(item);
      }
      return true;
    }
    return true;
  }

  @Override
  public final boolean onTouchEnd(int x, int y) {
    return true;
  }

  @Override
  public final boolean onTouchDrag(int x, int y) {
    return true;
  }
}
