/*
 * Runs the scripted event queue in GameController.pendingEvents, handling at most the head item
 * per call to processEvents, and only while dialogStack is empty. A String head becomes a dialog
 * on dialogStack, which pauses the queue until that dialog is closed. A short[] head is one of
 * three things: an immediate event, which is removed and then run once; a stepped event, which
 * stays at the head and is advanced on each call by stepTimedEvent until its own logic removes it;
 * or a task end marker. enqueueTask copies a task's events from ResourceCache.plotFiles into the
 * queue and records the task as running in ResourceCache.taskIds[0]. The end marker it appends
 * calls releaseSlot, which drops that entry and may record the task as done in taskIds[1].
 */
package com.privozo.data;

import com.privozo.engine.AnimatedSprite;
import com.privozo.engine.BattleAi;
import com.privozo.engine.MapRenderer;
import com.privozo.engine.BaseSprite;
import com.privozo.engine.animation.AnimationPlayer;
import com.privozo.engine.animation.FrameData;
import com.privozo.game.BaseScene;
import com.privozo.game.GameController;
import com.privozo.game.GameCore;
import com.privozo.game.com.GameManager;
import com.privozo.ui.text.MessageBox;
import com.privozo.ui.state.UiState;
import com.privozo.util.DataUtil;
import com.privozo.util.KeyMapper;

import java.util.Vector;

/**
 * Has no state of its own. Every method is static and works on the queue, sprite lists, camera and
 * task lists held by GameController, MapRenderer and ResourceCache.
 */
public final class EventProcessor {
    /**
     * Does nothing when pendingEvents is null or empty, or when dialogStack has any element, so an
     * open dialog holds back every later event until it is popped. Otherwise it handles at most
     * the head item and returns, leaving the rest for later calls.
     */
    public static void processEvents() {
        // Only the sub-code 8 spawn loop uses this counter.
        int i = 0;
        if (GameController.pendingEvents != null && GameController.pendingEvents.size() != 0 && (GameController.dialogStack == null || GameController.dialogStack.size() <= 0)) {
            Object head = GameController.pendingEvents.elementAt(0);
            if (head != null) {
                if (head instanceof String) {
                    // The dialog class is created by name. If that yields an object, it is pushed
                    // as a UiState. If it yields null, a MessageBox built from the head string is
                    // pushed instead. Either way, the following calls return early until
                    // dialogStack is empty again.
                    Object dialogue = GameManager.newInstance("com.privozo.ui.text.Dialogue_two");
                    if (GameController.dialogStack == null) {
                        GameController.dialogStack = new Vector();
                    }
                    if (dialogue != null) {
                        UiState uiState = (UiState) dialogue;
                        GameController.dialogStack.addElement(uiState);
                    } else {
                        MessageBox messageBox = new MessageBox((String) head);
                        GameController.dialogStack.addElement(messageBox);
                    }
                    // The string leaves the queue once its dialog is pushed, and the events behind
                    // it still wait for the dialog to close.
                    GameController.pendingEvents.removeElementAt(0);
                } else if (head instanceof short[]) {
                    short[] event = (short[]) head;
                    // First element: 1 = immediate event, 2 = stepped event, 3 = end of a task script
                    short hintType = event[0];
                    if (hintType == 1) {
                        // The event is removed before it runs, so anything it inserts at index 0
                        // becomes the new head and runs before the events that were already
                        // waiting. For codes other than 5 and 6, removal is the whole effect.
                        GameController.pendingEvents.removeElementAt(0);
                        short code = event[1];
                        // Code 5 dispatches on event[2]. Sub-codes 1, 5 to 7, 10 to 13, 23 to 25,
                        // 34 and 51, and any value with no branch, end here with no further
                        // effect.
                        if (code == 5) {

                            System.out.println("执行事件：" + event[2]);
                            if (event[2] == 1) {
                                return;
                            } else if (event[2] == 3) {
                                // Sub-code 3 appends a new Unit for id event[3] without searching
                                // entryList first, so running it twice leaves two entries with
                                // that id.
                                Unit entry = Unit.create(event[3]);
                                new StringBuilder(String.valueOf(Unit.lookupName(entry))).append(" 接受成功").toString();
                                ResourceCache.entryList.addElement(entry);
                            } else {
                                if (event[2] == 4) {
                                    Unit finisher = null;
                                    // An entry matches when its first attrs int equals the id in
                                    // event[3].
                                    for (int i2 = 0; i2 < ResourceCache.entryList.size(); i2++) {
                                        Unit candidate = (Unit) ResourceCache.entryList.elementAt(i2);
                                        if (DataUtil.getShortAt(candidate.attrs, 0) == event[3]) {
                                            finisher = candidate;
                                            break;
                                        }
                                    }
                                    // When no entry has that id yet, a new one is created and
                                    // added already marked finished, so finishing works whether or
                                    // not the entry was taken first. Both paths set byte 3 of
                                    // flags to 1.
                                    if (finisher == null) {
                                        Unit entry = Unit.create(event[3]);
                                        new StringBuilder(String.valueOf(Unit.lookupName(entry))).append(" 任务完成").toString();
                                        DataUtil.setByteAt(entry.flags, 3, (byte) 1);
                                        ResourceCache.entryList.addElement(entry);
                                        return;
                                    }
                                    DataUtil.setByteAt(finisher.flags, 3, (byte) 1);
                                    new StringBuilder(String.valueOf(Unit.lookupName(finisher))).append(" 任务完成").toString();
                                    return;
                                } else if (event[2] == 5 || event[2] == 6 || event[2] == 7) {
                                } else {
                                    if (event[2] == 8) {
                                        // Sub-code 8 reads [kind, x, y] triples from index 3 and
                                        // passes the absolute value of kind. The count (length -
                                        // 3) / 3 drops a partial triple. For example, a length of
                                        // 10 gives 2 sprites and ignores event[9]. The last
                                        // argument here is -1, where sub-code 84 passes 1.
                                        while (i < (event.length - 3) / 3) {
                                            GameController.addSprite(DataUtil.absValue(event[(i * 3) + 3]), event[(i * 3) + 4], event[(i * 3) + 5], (short) -1);
                                            i++;
                                        }
                                    } else if (event[2] == 9) {
                                        int right;
                                        int bottom;
                                        // Net effect: dx = event[3] - screenWidth/2, clamped to
                                        // 0..mapWidth-screenWidth (0 wins if the map is narrower).
                                        // For example, with screenWidth 240, mapWidth 1000 and
                                        // event[3] 500: 620, then 380, which puts x 500 at the view
                                        // centre.
                                        int viewRight = event[3] + (GameCore.screenWidth / 2);
                                        if (viewRight > GameController.currentMap.mapPixelWidth) {
                                            right = GameController.currentMap.mapPixelWidth;
                                        } else {
                                            right = viewRight;
                                        }
                                        int viewBottom = event[4] + (GameCore.screenHeight / 2);
                                        if (viewBottom > GameController.currentMap.mapPixelHeight) {
                                            bottom = GameController.currentMap.mapPixelHeight;
                                        } else {
                                            bottom = viewBottom;
                                        }
                                        int dx = right - GameCore.screenWidth;
                                        int dy = bottom - GameCore.screenHeight;
                                        if (dx < 0) {
                                            dx = 0;
                                        }
                                        if (dy < 0) {
                                            dy = 0;
                                        }
                                        // event[5], when present, is how many extra calls the camera
                                        // holds at the target before the scroll event ends. It
                                        // defaults to 0.
                                        short[] addEvent = event.length > 5 ? new short[]{2, 5000, (short) dx, (short) dy, event[5]} : new short[]{2, 5000, (short) dx, (short) dy, 0};
                                        // The scroll is inserted at index 0, so it becomes the
                                        // head. stepTimedEvent then steps it on the following
                                        // calls before any other queued event runs.
                                        GameController.pendingEvents.insertElementAt(addEvent, 0);
                                    } else if (event[2] == 10 || event[2] == 11 || event[2] == 12 || event[2] == 13) {
                                        return;
                                    } else {
                                        if (event[2] == 20) {
                                            // Sub-code 20 looks up each kind from index 3 with
                                            // findByKind and skips kinds that match no figure.
                                            // Each figure it finds is revived and then set idle.
                                            for (int i3 = 0; i3 < event.length - 3; i3++) {
                                                Figure figure = GameController.findByKind(event[i3 + 3]);
                                                if (figure != null) {
                                                    figure.revive();
                                                    figure.idle();
                                                }
                                            }
                                        } else if (event[2] == 21) {
                                            Figure figure = GameController.findByTypeId(event[3]);
                                            if (figure == null) {
                                                System.out.println("没有找到指定ID的NPC");
                                                return;
                                            }
                                            // For example, with figure.getX() 300 and screenWidth 240, dx
                                            // is 60. With figure.getX() 200, dx is clamped to 0. The
                                            // queued scroll has no hold count, so it ends on
                                            // arrival.
                                            int right = figure.getX();
                                            int viewBottom = figure.getY() + (GameCore.screenHeight / 2);
                                            if (right > GameController.currentMap.mapPixelWidth) {
                                                right = GameController.currentMap.mapPixelWidth;
                                            }
                                            int bottom = viewBottom > GameController.currentMap.mapPixelHeight ? GameController.currentMap.mapPixelHeight : viewBottom;
                                            int dx = right - GameCore.screenWidth;
                                            int dy = bottom - GameCore.screenHeight;
                                            if (dx < 0) {
                                                dx = 0;
                                            }
                                            // dy is clamped at 0 inline, as dx is above. The
                                            // insert at index 0 makes this scroll the next head.
                                            GameController.pendingEvents.insertElementAt(new short[]{2, 5000, (short) dx, (short) (dy < 0 ? 0 : dy)}, 0);
                                        } else if (event[2] == 23 || event[2] == 24 || event[2] == 25) {
                                            return;
                                        } else {
                                            if (event[2] == 27) {
                                                // event[3] is the state to apply. The figure type ids
                                                // start at index 4.
                                                for (int i4 = 0; i4 < event.length - 4; i4++) {
                                                    Figure figure = GameController.findByTypeId(event[i4 + 4]);
                                                    if (figure != null) {
                                                        // Every found figure gets the same state event[3].
                                                        // Ids that match no figure are skipped.
                                                        figure.addSprite(event[3], null);
                                                    }
                                                }
                                            } else if (event[2] == 28) {
                                                // Sub-codes 28 and 29 clear and set
                                                // Figure.ACTIVE_SLOT on each figure found by kind
                                                // from index 3. Kinds that match no figure are
                                                // skipped.
                                                for (int i5 = 0; i5 < event.length - 3; i5++) {
                                                    Figure figure = GameController.findByKind(event[i5 + 3]);
                                                    if (figure != null) {
                                                        DataUtil.setBoolAt(figure.byteSlots, Figure.ACTIVE_SLOT, false);
                                                    }
                                                }
                                            } else if (event[2] == 29) {
                                                for (int i6 = 0; i6 < event.length - 3; i6++) {
                                                    Figure figure = GameController.findByKind(event[i6 + 3]);
                                                    if (figure != null) {
                                                        DataUtil.setBoolAt(figure.byteSlots, Figure.ACTIVE_SLOT, true);
                                                    }
                                                }
                                            } else if (event[2] == 34 || event[2] == 51) {
                                                return;
                                            } else {
                                                if (event[2] == 59) {
                                                    // Sub-code 59 adds one overlay sprite to the current
                                                    // map for each [animId, x, y] triple from index 3.
                                                    // It uses the same (length - 3) / 3 count as
                                                    // sub-code 8.
                                                    for (int i7 = 0; i7 < (event.length - 3) / 3; i7++) {
                                                        Vector overlays = GameController.currentMap.overlays;
                                                        short animId = event[(i7 * 3) + 3];
                                                        int x = event[(i7 * 3) + 4];
                                                        short y = event[(i7 * 3) + 5];
                                                        BaseScene currentState = GameCore.getInstance().currentScreen;
                                                        BaseSprite sprite;
                                                        // Row animId of the first class table decides the
                                                        // sprite type. A first value of -1 builds an
                                                        // AnimatedSprite from StageData, and any other value
                                                        // builds an AnimationPlayer from FrameData.
                                                        if (ResourceCache.getFirstCls(0).shortRows[animId][0] == -1) {
                                                            sprite = new AnimatedSprite((StageData) ResourceCache.getAnim(animId));
                                                        } else {
                                                            sprite = new AnimationPlayer((FrameData) ResourceCache.getAnim(animId));
                                                        }
                                                        // Slot 5 keeps animId, so sub-code 81 can later find
                                                        // and remove this overlay by the same id.
                                                        DataUtil.setShortAt(sprite.stateShorts, 5, animId);
                                                        DataUtil.setByteAt(sprite.stateBytes, 4, (byte) 1);
                                                        sprite.attach(currentState, (short) -1);
                                                        // Values below -2000 are offsets from the right screen edge
                                                        if (x < -2000) {
                                                            // For example, an x of -2030 with screenWidth 240
                                                            // becomes 240 + (-30) = 210. Only x has this rule,
                                                            // and y is used as given.
                                                            x = GameCore.screenWidth + (x + 2000);
                                                        }
                                                        // -1000 centers the sprite on that axis
                                                        int posX = x == -1000 ? (GameCore.screenWidth / 2) - (sprite.getAnchorX() / 2) : x;
                                                        // For example, screenWidth 240 and anchorX 40 give a
                                                        // posX of 120 - 20 = 100. On the other axis,
                                                        // screenHeight 320 and anchorY 60 give a posY of 160
                                                        // - 30 = 130.
                                                        int posY = y == -1000 ? (GameCore.screenHeight / 2) - (sprite.getAnchorY() / 2) : y;
                                                        // Slots 3 and 4 take the final position, cast to
                                                        // short.
                                                        DataUtil.setShortAt(sprite.stateShorts, 3, (short) posX);
                                                        DataUtil.setShortAt(sprite.stateShorts, 4, (short) posY);
                                                        DataUtil.setByteAt(sprite.stateBytes, 7, (byte) 0);
                                                        overlays.addElement(sprite);
                                                    }
                                                } else if (event[2] == 81) {
                                                    // Sub-code 81 removes every overlay whose slot 5
                                                    // matches any id from index 3. Decrementing i9 after
                                                    // a removal rechecks the index that the next element
                                                    // slid into, so adjacent matches are not skipped.
                                                    for (int i8 = 0; i8 < event.length - 3; i8++) {
                                                        short animId = event[i8 + 3];
                                                        for (int i9 = 0; i9 < GameController.currentMap.overlays.size(); i9++) {
                                                            if (DataUtil.getShortAt(((BaseSprite) GameController.currentMap.overlays.elementAt(i9)).stateShorts, 5) == animId) {
                                                                GameController.currentMap.overlays.removeElementAt(i9);
                                                                i9--;
                                                            }
                                                        }
                                                    }
                                                } else if (event[2] == 54) {
                                                    // Sub-code 54 moves the camera straight to event[3],
                                                    // event[4] instead of scrolling there.
                                                    MapRenderer.resetCameraTo(event[3], event[4]);
                                                } else if (event[2] == 82) {
                                                    // Sub-code 82 sets GameCore.targetFps to event[3].
                                                    GameCore.targetFps = event[3];
                                                } else if (event[2] == 63) {
                                                    // Sub-code 63 runs the same search as sub-code 81,
                                                    // but removes from GameController.sprites instead.
                                                    for (int i10 = 0; i10 < event.length - 3; i10++) {
                                                        short animId = event[i10 + 3];
                                                        for (int i11 = 0; i11 < GameController.sprites.size(); i11++) {
                                                            if (DataUtil.getShortAt(((BaseSprite) GameController.sprites.elementAt(i11)).stateShorts, 5) == animId) {
                                                                GameController.sprites.removeElementAt(i11);
                                                                i11--;
                                                            }
                                                        }
                                                    }
                                                } else if (event[2] == 83) {
                                                    // Builds [2, 35, event[3], event[4], ...]. event[3]
                                                    // becomes the countdown and the rest becomes the
                                                    // payload fired when it reaches 0.
                                                    short[] actionTimeStep = new short[((event.length + 2) - 3)];
                                                    // For example, [1, 5, 83, 10, 8, 4, 50, 60] becomes
                                                    // [2, 35, 10, 8, 4, 50, 60]. The tenth call of its
                                                    // countdown appends [1, 5, 8, 4, 50, 60, 0]. That is
                                                    // a sub-code 8 spawn of kind 4 at 50, 60, and the
                                                    // triple count ignores its trailing 0.
                                                    actionTimeStep[0] = 2;
                                                    actionTimeStep[1] = 35;
                                                    for (int i12 = 3; i12 < event.length; i12++) {
                                                        actionTimeStep[i12 - 1] = event[i12];
                                                    }
                                                    GameController.pendingEvents.insertElementAt(actionTimeStep, 0);
                                                } else if (event[2] == 84) {
                                                    // Sub-code 84 spawns like sub-code 8 but passes 1 as
                                                    // the last argument.
                                                    for (int i13 = 0; i13 < (event.length - 3) / 3; i13++) {
                                                        GameController.addSprite(DataUtil.absValue(event[(i13 * 3) + 3]), event[(i13 * 3) + 4], event[(i13 * 3) + 5], (short) 1);
                                                    }
                                                } else if (event[2] == 85) {
                                                    // Sub-code 85 plays sound event[3].
                                                    BaseScene.playSound(event[3]);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (event[1] == 6) {
                            // Re-queue the same event as a stepped event: [1, 6, code, ...]
                            // becomes [2, code, ...]
                            short[] stepped = new short[event.length - 1];
                            stepped[0] = 2;
                            System.arraycopy(event, 2, stepped, 1, stepped.length - 1);
                            GameController.pendingEvents.insertElementAt(stepped, 0);
                        }
                    } else if (hintType == 2) {
                        // Stepped events are not removed here. stepTimedEvent removes or rewrites
                        // the head itself.
                        stepTimedEvent(event);
                    } else if (hintType == 3) {
                        // At a task's end marker, releaseSlot updates the task lists first. The
                        // marker then leaves the queue so the events behind it can run.
                        releaseSlot(event[1]);
                        GameController.pendingEvents.removeElementAt(0);
                    }
                }
            }
        }
    }

    /**
     * Runs one step of the stepped event at the head, dispatching on event[1].
     */
    private static void stepTimedEvent(short[] event) {
        short code = event[1];
        // Codes 11 to 15, and any code with no branch below, leave both the event and the queue
        // unchanged.
        if (code != 11 && code != 12 && code != 13 && code != 14 && code != 15) {
            if (code == 5000) {
                // Scroll the camera towards the target in steps of at most 20
                int viewX = MapRenderer.getViewX();
                int viewY = MapRenderer.getViewY();
                // Each axis moves by 20 per call until it is within 20 of the target, and then it
                // snaps to the target. For example, going from view x 100 toward 145, the calls
                // move to 120 and then 140, and the next call snaps the rest of the way.
                if (Math.abs(viewX - event[2]) >= 20) {
                    if (viewX - event[2] > 0) {
                        MapRenderer.adjustCamera(-20, 0, true);
                    } else {
                        MapRenderer.adjustCamera(20, 0, true);
                    }
                } else {
                    // The snap moves by the distance from MapRenderer.cameraX, not from viewX.
                    // Here -10000 goes in the y argument, and the matching y snap below puts it in
                    // the x argument.
                    MapRenderer.adjustCamera(event[2] - MapRenderer.cameraX, -10000, false);
                }
                if (Math.abs(viewY - event[3]) >= 20) {
                    if (viewY - event[3] > 0) {
                        MapRenderer.adjustCamera(0, -20, true);
                    } else {
                        MapRenderer.adjustCamera(0, 20, true);
                    }
                } else {
                    MapRenderer.adjustCamera(-10000, event[3] - MapRenderer.cameraY, false);
                }
                // viewX and viewY were read before this call's move, so arrival is seen on the call
                // after the final snap. With a hold count of 3, the event is removed on the fourth
                // call that finds the view at the target.
                if (viewX == event[2] && viewY == event[3]) {
                    if (event.length <= 4 || event[4] <= 0) {
                        GameController.pendingEvents.removeElementAt(0);
                        return;
                    }
                    event[4] = (short) (event[4] - 1);
                }
            } else if (code == 4000) {
                // Code 4000 holds groups [length, kind, key1, count1, key2, count2, ...] from
                // index 2, where length counts the elements after it. Each call moves each found
                // figure once with its first key and decrements that count. When the count reaches
                // 0, that pair is dropped and length shrinks by 2. When the last pair runs out
                // (length 3), the whole group of four is dropped and the figure is set idle.
                for (int i14 = 2; i14 < event.length; i14++) {
                    short groupLength = event[i14];
                    int next = i14 + 1 + groupLength;
                    // Take [2, 4000, 5, 7, 1, 2, 3, 1]. Call one moves figure kind 7 with key 1,
                    // leaving a count of 1. Call two uses up key 1 and leaves [2, 4000, 3, 7, 3,
                    // 1]. Call three uses up key 3, which removes the group and then the event.
                    Figure figure = GameController.findByKind(event[i14 + 1]);
                    if (figure != null) {
                        figure.tryMove(KeyMapper.mapSpecialKey(event[i14 + 2]));
                        // Figure.BYTE_SLOT_8 stays set while a group is running and is cleared
                        // when its last pair ends.
                        DataUtil.setBoolAt(figure.byteSlots, Figure.BYTE_SLOT_8, true);
                        event[i14 + 3] = (short) (event[i14 + 3] - 1);
                        if (event[i14 + 3] == 0) {
                            if (groupLength == 3) {
                                event = DataUtil.removeRange(event, i14, 4);
                                next -= 4;
                                figure.idle();
                                DataUtil.setBoolAt(figure.byteSlots, Figure.BYTE_SLOT_8, false);
                            } else {
                                event = DataUtil.removeRange(event, i14 + 2, 2);
                                event[i14] = (short) (event[i14] - 2);
                                next -= 2;
                            }
                        }
                    } else {
                        // A group whose kind matches no figure is dropped whole, including its
                        // length value.
                        event = DataUtil.removeRange(event, i14, groupLength + 1);
                        next -= groupLength + 1;
                    }
                    // next already points at the next group, adjusted for removals. The loop's
                    // increment lands on it.
                    i14 = next - 1;
                }
                // A length of 2 means only [2, 4000] is left, so every group has finished.
                if (event.length == 2) {
                    GameController.pendingEvents.removeElementAt(0);
                    return;
                }
                // event may now refer to the array returned by removeRange, so it is written back
                // to the head. The counters decremented in place live in that array too.
                GameController.pendingEvents.setElementAt(event, 0);
                return;
            } else if (code == 4501) {
                // Code 4501 holds [figureId, targetId] pairs from index 2, looked up with
                // findById. A pair is dropped when either figure is missing or moveNextTo returns
                // true. Subtracting 2 offsets the loop's step, so the pair that shifts into this
                // index is checked in the same call.
                for (int i16 = 2; i16 < event.length; i16 += 2) {
                    Figure figure = GameController.findById(event[i16]);
                    if (figure != null) {
                        Figure target = GameController.findById(event[i16 + 1]);
                        if (target == null) {
                            event = DataUtil.removeRange(event, i16, 2);
                            i16 -= 2;
                        } else if (BattleAi.moveNextTo(figure, target, (short) 0)) {
                            event = DataUtil.removeRange(event, i16, 2);
                            i16 -= 2;
                        }
                    } else {
                        event = DataUtil.removeRange(event, i16, 2);
                        i16 -= 2;
                    }
                }
                // The event ends once every pair has been dropped. Until then, the shortened array
                // replaces the head.
                if (event.length == 2) {
                    GameController.pendingEvents.removeElementAt(0);
                    return;
                }
                GameController.pendingEvents.setElementAt(event, 0);
                return;
            } else if (code == 4502) {
                // Code 4502 holds groups [figureId, targetId, offsetX, offsetY] and walks each
                // figure with stepPath toward the target's position plus the offsets. A group is
                // dropped when stepPath returns true or either figure is missing. For example, a
                // target at 100, 50 with offsets 16, 0 gives the point 116, 50.
                for (int i17 = 2; i17 < event.length - 2; i17 += 4) {
                    System.out.println("i = " + i17);
                    Figure figure = GameController.findById(event[i17]);
                    if (figure != null) {
                        Figure target = GameController.findById(event[i17 + 1]);
                        if (target == null) {
                            event = DataUtil.removeRange(event, i17, 4);
                            i17 -= 4;
                        } else if (BattleAi.stepPath(figure, target.getPosX() + event[i17 + 2], target.getPosY() + event[i17 + 3])) {
                            event = DataUtil.removeRange(event, i17, 4);
                            i17 -= 4;
                        }
                    } else {
                        event = DataUtil.removeRange(event, i17, 4);
                        i17 -= 4;
                    }
                }
                if (event.length == 2) {
                    GameController.pendingEvents.removeElementAt(0);
                    return;
                }
                GameController.pendingEvents.setElementAt(event, 0);
                return;
            } else if (code == 4500) {
                // Code 4500 holds [figureId, x, y] triples and walks each figure toward a fixed
                // point with stepPath. BYTE_SLOT_8 is set on every step and cleared when stepPath
                // returns true and the triple is dropped.
                for (int i18 = 2; i18 < event.length; i18 += 3) {
                    Figure figure = GameController.findById(event[i18]);
                    if (figure != null) {
                        DataUtil.setBoolAt(figure.byteSlots, Figure.BYTE_SLOT_8, true);
                        if (BattleAi.stepPath(figure, event[i18 + 1], event[i18 + 2])) {
                            event = DataUtil.removeRange(event, i18, 3);
                            DataUtil.setBoolAt(figure.byteSlots, Figure.BYTE_SLOT_8, false);
                            i18 -= 3;
                        }
                    } else {
                        event = DataUtil.removeRange(event, i18, 3);
                        i18 -= 3;
                    }
                }
                if (event.length == 2) {
                    GameController.pendingEvents.removeElementAt(0);
                    return;
                }
                GameController.pendingEvents.setElementAt(event, 0);
                return;
            } else if (code == 29) {
                // Waits event[2] calls. For example, 3 decrements to 0 over three calls, and the
                // event is removed on the fourth.
                if (event[2] > 0) {
                    event[2] = (short) (event[2] - 1);
                    return;
                }
                GameController.pendingEvents.removeElementAt(0);
            } else if (code == 35) {
                // Code 35 counts event[2] down once per call. The call that reaches 0 appends the
                // payload from index 3 as an immediate code 5 event at the tail, behind everything
                // already queued, and the next call removes this event. A countdown that starts at
                // 0 removes the event without queuing the payload.
                if (event[2] > 0) {
                    event[2] = (short) (event[2] - 1);
                    // When the countdown ends, queue the remaining data as an immediate event
                    if (event[2] == 0 && event.length > 3) {
                        // The new array keeps the stepped event's length, which is one more than
                        // the payload needs, so it ends with a 0.
                        short[] immediate = new short[event.length];
                        immediate[0] = 1;
                        immediate[1] = 5;
                        for (int i19 = 3; i19 < event.length; i19++) {
                            immediate[i19 - 1] = event[i19];
                        }
                        GameController.pendingEvents.addElement(immediate);
                    }
                } else {
                    GameController.pendingEvents.removeElementAt(0);
                }
            }
        }
    }

    /**
     * Called from a task's end marker. taskId is 1-based into plotFiles.
     */
    public static void releaseSlot(short taskId) {
        // Element 0 of the task's plot file is its header. A header[1] other than -1 records the
        // task in the done list, taskIds[1]. With -1 it is not recorded, so enqueueTask can queue
        // that task again later.
        if (((short[]) ((Vector) ResourceCache.plotFiles.elementAt(taskId - 1)).elementAt(0))[1] != -1) {
            ResourceCache.taskIds[1] = DataUtil.appendShort(ResourceCache.taskIds[1], taskId);
        }
        // Only the first matching entry is removed from the running list, taskIds[0]. removeShort
        // takes that entry's index as a short.
        for (int i = 0; i < ResourceCache.taskIds[0].length; i++) {
            if (taskId == ResourceCache.taskIds[0][i]) {
                ResourceCache.taskIds[0] = DataUtil.removeShort(ResourceCache.taskIds[0], (short) i);
                return;
            }
        }
    }

    /**
     * Queues task taskId, which is 1-based into plotFiles. Returns false when the task is already
     * running (taskIds[0]), already done (taskIds[1]), or its prerequisite is unmet.
     */
    public static boolean enqueueTask(int taskId) {
        boolean isSuccess = false;
        // Fetched before any checks, so an out-of-range taskId throws instead of returning false.
        Vector plan = (Vector) ResourceCache.plotFiles.elementAt(taskId - 1);
        // A task already in the running list is refused, so enqueuing it again before its end
        // marker is reached adds nothing.
        for (int i = 0; i < ResourceCache.taskIds[0].length; i++) {
            if (taskId == ResourceCache.taskIds[0][i]) {
                return isSuccess;
            }
        }
        for (int i2 = 0; i2 < ResourceCache.taskIds[1].length; i2++) {
            if (taskId == ResourceCache.taskIds[1][i2]) {
                return isSuccess;
            }
        }
        // header[1] is the prerequisite: either the id of a task that must be in the done list, or
        // -1 for none. Any other negative value sets neither flag, so the task is always refused.
        // For example, a header[1] of 4 lets the task start only after task 4 has been released
        // with a header[1] other than -1.
        short[] header = (short[]) plan.elementAt(0);
        boolean prerequisiteDone = false;
        boolean noPrerequisite = false;
        if (header[1] >= 0) {
            for (int i3 = 0; i3 < ResourceCache.taskIds[1].length; i3++) {
                if (header[1] == ResourceCache.taskIds[1][i3]) {
                    prerequisiteDone = true;
                    break;
                }
            }
        } else if (header[1] == -1) {
            noPrerequisite = true;
        }
        if (!noPrerequisite && !prerequisiteDone) {
            return isSuccess;
        }
        // The queue is created on first use, so a task can be queued before any event has run.
        if (GameController.pendingEvents == null) {
            GameController.pendingEvents = new Vector();
        }
        // Element 0 is the header. The event arrays are queued as copies, so stepped events
        // that count down in place leave these stored arrays as they were.
        for (int i4 = 1; i4 < plan.size(); i4++) {
            Object event = plan.elementAt(i4);
            GameController.pendingEvents.addElement(event instanceof short[] ? ((short[]) event).clone() : event);
        }
        // This marker is reached after all of the task's events, and it makes processEvents call
        // releaseSlot.
        GameController.pendingEvents.addElement(new short[]{3, (short) taskId});
        // The task is recorded as running only after its events are queued, and this is the only
        // path that returns true.
        ResourceCache.taskIds[0] = DataUtil.appendShort(ResourceCache.taskIds[0], (short) taskId);
        return true;
    }
}
