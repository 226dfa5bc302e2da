package com.privozo.data;

import com.privozo.engine.AnimatedSprite;
import com.privozo.engine.BattleAi;
import com.privozo.engine.MapRenderer;
import com.privozo.engine.Sprite2;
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

public final class EventProcessor {
    /**
     * Handles at most the head of pendingEvents per call, and only while no dialog is open. Events
     * stay queued until their handler removes them, so an unfinished stepped event blocks
     * everything behind it.
     */
    public static void processEvents() {
        int i = 0;
        // A non-empty dialogStack pauses the queue. The dialog must be closed before the next
        // event is taken.
        if (GameController.pendingEvents != null && GameController.pendingEvents.size() != 0 && (GameController.dialogStack == null || GameController.dialogStack.size() <= 0)) {
            Object oo = GameController.pendingEvents.elementAt(0);
            if (oo != null) {
                if (oo instanceof String) {
                    // When the named dialogue class can be instantiated, it is pushed instead of a
                    // MessageBox built from the event's text.
                    Object dialogue = GameManager.newInstance("com.privozo.ui.text.Dialogue_two");
                    if (GameController.dialogStack == null) {
                        GameController.dialogStack = new Vector();
                    }
                    if (dialogue != null) {
                        UiState uiState = (UiState) dialogue;
                        GameController.dialogStack.addElement(uiState);
                    } else {
                        MessageBox messageBox = new MessageBox((String) oo);
                        GameController.dialogStack.addElement(messageBox);
                    }
                    GameController.pendingEvents.removeElementAt(0);
                } else if (oo instanceof short[]) {
                    short[] oo2 = (short[]) oo;
                    // First element: 1 = immediate event, 2 = stepped event, 3 = end of a task script
                    short hintType = oo2[0];
                    if (hintType == 1) {
                        // The head is removed before dispatch. Events inserted at index 0 below
                        // therefore run on the very next call, ahead of the rest of the queue.
                        GameController.pendingEvents.removeElementAt(0);
                        short anInt = oo2[1];
                        if (anInt == 5) {

                            System.out.println("执行事件：" + oo2[2]);
                            if (oo2[2] == 1) {
                                return;
                            } else if (oo2[2] == 3) {
                                Unit addEntry = Unit.create(oo2[3]);
                                new StringBuilder(String.valueOf(Unit.lookupName(addEntry))).append(" 接受成功").toString();
                                ResourceCache.entryList.addElement(addEntry);
                            } else {
                                if (oo2[2] == 4) {
                                    Unit finisher = null;
                                    // An entry matches when its first attrs int equals the id in
                                    // oo2[3].
                                    for (int i2 = 0; i2 < ResourceCache.entryList.size(); i2++) {
                                        Unit candidate = (Unit) ResourceCache.entryList.elementAt(i2);
                                        if (DataUtil.getShortAt(candidate.attrs, 0) == oo2[3]) {
                                            finisher = candidate;
                                            break;
                                        }
                                    }
                                    // No entry with that id exists yet, so one is created, marked
                                    // finished, and added.
                                    if (finisher == null) {
                                        Unit addEntry2 = Unit.create(oo2[3]);
                                        new StringBuilder(String.valueOf(Unit.lookupName(addEntry2))).append(" 任务完成").toString();
                                        DataUtil.setByteAt(addEntry2.flags, 3, (byte) 1);
                                        ResourceCache.entryList.addElement(addEntry2);
                                        return;
                                    }
                                    DataUtil.setByteAt(finisher.flags, 3, (byte) 1);
                                    new StringBuilder(String.valueOf(Unit.lookupName(finisher))).append(" 任务完成").toString();
                                    return;
                                } else if (oo2[2] == 5 || oo2[2] == 6 || oo2[2] == 7) {
                                } else {
                                    if (oo2[2] == 8) {
                                        // Reads (kind, x, y) triples starting at index 3. Leftover
                                        // elements that do not fill a triple are ignored. This
                                        // branch uses the i declared at the top of the method.
                                        while (i < (oo2.length - 3) / 3) {
                                            GameController.addSprite(DataUtil.absValue(oo2[(i * 3) + 3]), oo2[(i * 3) + 4], oo2[(i * 3) + 5], (short) -1);
                                            i++;
                                        }
                                    } else if (oo2[2] == 9) {
                                        int move;
                                        int mapy;
                                        // Net effect: dx = oo2[3] - screenWidth/2, clamped to
                                        // 0..mapWidth-screenWidth (0 wins if the map is narrower).
                                        // For example, with screenWidth 240, mapWidth 1000 and
                                        // oo2[3] 500: 620, then 380, which puts x 500 at the view
                                        // centre.
                                        int mapx = oo2[3] + (GameCore.screenWidth / 2);
                                        if (mapx > GameController.currentMap.mapPixelWidth) {
                                            move = GameController.currentMap.mapPixelWidth;
                                        } else {
                                            move = mapx;
                                        }
                                        int mapy2 = oo2[4] + (GameCore.screenHeight / 2);
                                        if (mapy2 > GameController.currentMap.mapPixelHeight) {
                                            mapy = GameController.currentMap.mapPixelHeight;
                                        } else {
                                            mapy = mapy2;
                                        }
                                        int dx = move - GameCore.screenWidth;
                                        int dy = mapy - GameCore.screenHeight;
                                        if (dx < 0) {
                                            dx = 0;
                                        }
                                        if (dy < 0) {
                                            dy = 0;
                                        }
                                        // oo2[5], when present, is how many extra calls the camera
                                        // holds at the target before the scroll event ends. It
                                        // defaults to 0.
                                        short[] addEvent = oo2.length > 5 ? new short[]{2, 5000, (short) dx, (short) dy, oo2[5]} : new short[]{2, 5000, (short) dx, (short) dy, 0};
                                        GameController.pendingEvents.insertElementAt(addEvent, 0);
                                    } else if (oo2[2] == 10 || oo2[2] == 11 || oo2[2] == 12 || oo2[2] == 13) {
                                        return;
                                    } else {
                                        if (oo2[2] == 20) {
                                            int len = oo2.length - 3;
                                            for (int i3 = 0; i3 < len; i3++) {
                                                Figure c2 = GameController.findByKind(oo2[i3 + 3]);
                                                if (c2 != null) {
                                                    c2.revive();
                                                    c2.idle();
                                                }
                                            }
                                        } else if (oo2[2] == 21) {
                                            Figure c = GameController.findByTypeId(oo2[3]);
                                            if (c == null) {
                                                System.out.println("没有找到指定ID的NPC");
                                                return;
                                            }
                                            // For example, with c.x() 300 and screenWidth 240, dx2
                                            // is 60. With c.x() 200, dx2 is clamped to 0. The
                                            // queued scroll has no hold count, so it ends on
                                            // arrival.
                                            int move2 = c.getX();
                                            int mapy3 = c.getY() + (GameCore.screenHeight / 2);
                                            if (move2 > GameController.currentMap.mapPixelWidth) {
                                                move2 = GameController.currentMap.mapPixelWidth;
                                            }
                                            int mapy4 = mapy3 > GameController.currentMap.mapPixelHeight ? GameController.currentMap.mapPixelHeight : mapy3;
                                            int dx2 = move2 - GameCore.screenWidth;
                                            int dy2 = mapy4 - GameCore.screenHeight;
                                            if (dx2 < 0) {
                                                dx2 = 0;
                                            }
                                            int addEvent2 = dx2;
                                            GameController.pendingEvents.insertElementAt(new short[]{2, 5000, (short) addEvent2, (short) (dy2 < 0 ? 0 : dy2)}, 0);
                                        } else if (oo2[2] == 23 || oo2[2] == 24 || oo2[2] == 25) {
                                            return;
                                        } else {
                                            if (oo2[2] == 27) {
                                                // oo2[3] is the state to apply. The figure type ids
                                                // start at index 4.
                                                int len2 = oo2.length - 4;
                                                for (int i4 = 0; i4 < len2; i4++) {
                                                    Figure c3 = GameController.findByTypeId(oo2[i4 + 4]);
                                                    if (c3 != null) {
                                                        c3.addSprite((int) oo2[3], (Buff) null);
                                                    }
                                                }
                                            } else if (oo2[2] == 28) {
                                                int len3 = oo2.length - 3;
                                                for (int i5 = 0; i5 < len3; i5++) {
                                                    Figure c4 = GameController.findByKind(oo2[i5 + 3]);
                                                    if (c4 != null) {
                                                        DataUtil.setBoolAt(c4.byteSlots, Figure.ACTIVE_SLOT, false);
                                                    }
                                                }
                                            } else if (oo2[2] == 29) {
                                                int len4 = oo2.length - 3;
                                                for (int i6 = 0; i6 < len4; i6++) {
                                                    Figure c5 = GameController.findByKind(oo2[i6 + 3]);
                                                    if (c5 != null) {
                                                        DataUtil.setBoolAt(c5.byteSlots, Figure.ACTIVE_SLOT, true);
                                                    }
                                                }
                                            } else if (oo2[2] == 34 || oo2[2] == 51) {
                                                return;
                                            } else {
                                                if (oo2[2] == 59) {
                                                    // Reads (animation id, x, y) triples starting at
                                                    // index 3. An incomplete trailing triple is ignored.
                                                    int len5 = (oo2.length - 3) / 3;
                                                    for (int i7 = 0; i7 < len5; i7++) {
                                                        Vector vector = GameController.currentMap.overlays;
                                                        short s = oo2[(i7 * 3) + 3];
                                                        int addNpcOrBoss = oo2[(i7 * 3) + 4];
                                                        short x = oo2[(i7 * 3) + 5];
                                                        BaseScene currentState = GameCore.getInstance().currentScreen;
                                                        Sprite2 me2;
                                                        // The first animHeaders value for this id decides
                                                        // which sprite class plays it.
                                                        if (ResourceCache.getFirstCls(0).shortRows[s][0] == -1) {
                                                            me2 = new AnimatedSprite((StageData) ResourceCache.getAnim(s));
                                                        } else {
                                                            me2 = new AnimationPlayer((FrameData) ResourceCache.getAnim(s));
                                                        }
                                                        // Slot 5 keeps the animation id. Removal commands 81
                                                        // and 63 match sprites by this value.
                                                        DataUtil.setShortAt(me2.stateShorts, 5, s);
                                                        DataUtil.setByteAt(me2.stateBytes, 4, (byte) 1);
                                                        me2.attach(currentState, (short) -1);
                                                        // Values below -2000 are offsets from the right screen edge
                                                        if (addNpcOrBoss < -2000) {
                                                            // For example, -2050 with screenWidth 240 gives 240
                                                            // - 50 = 190.
                                                            addNpcOrBoss = GameCore.screenWidth + (addNpcOrBoss + 2000);
                                                        }
                                                        // -1000 centers the sprite on that axis
                                                        int posX = addNpcOrBoss == -1000 ? (GameCore.screenWidth / 2) - (me2.getAnchorX() / 2) : addNpcOrBoss;
                                                        int posY = x == -1000 ? (GameCore.screenHeight / 2) - (me2.getAnchorY() / 2) : (int) x;
                                                        DataUtil.setShortAt(me2.stateShorts, 3, (short) posX);
                                                        DataUtil.setShortAt(me2.stateShorts, 4, (short) posY);
                                                        DataUtil.setByteAt(me2.stateBytes, 7, (byte) 0);
                                                        vector.addElement(me2);
                                                    }
                                                } else if (oo2[2] == 81) {
                                                    int len6 = oo2.length - 3;
                                                    for (int i8 = 0; i8 < len6; i8++) {
                                                        short obj = oo2[i8 + 3];
                                                        for (int i9 = 0; i9 < GameController.currentMap.overlays.size(); i9++) {
                                                            if (DataUtil.getShortAt(((Sprite2) GameController.currentMap.overlays.elementAt(i9)).stateShorts, 5) == obj) {
                                                                GameController.currentMap.overlays.removeElementAt(i9);
                                                                // Steps back so the element that shifted into index
                                                                // i9 is checked too. Every overlay with the id is
                                                                // removed, not just the first.
                                                                i9--;
                                                            }
                                                        }
                                                    }
                                                } else if (oo2[2] == 54) {
                                                    MapRenderer.resetCameraTo(oo2[3], oo2[4]);
                                                } else if (oo2[2] == 82) {
                                                    GameCore.targetFps = oo2[3];
                                                } else if (oo2[2] == 63) {
                                                    int len7 = oo2.length - 3;
                                                    for (int i10 = 0; i10 < len7; i10++) {
                                                        short anInt2 = oo2[i10 + 3];
                                                        for (int i11 = 0; i11 < GameController.sprites.size(); i11++) {
                                                            if (DataUtil.getShortAt(((Sprite2) GameController.sprites.elementAt(i11)).stateShorts, 5) == anInt2) {
                                                                GameController.sprites.removeElementAt(i11);
                                                                // Same step-back as above, so duplicate ids are all
                                                                // removed.
                                                                i11--;
                                                            }
                                                        }
                                                    }
                                                } else if (oo2[2] == 83) {
                                                    // Builds [2, 35, oo2[3], oo2[4], ...]. oo2[3]
                                                    // becomes the countdown and the rest becomes the
                                                    // payload fired when it reaches 0.
                                                    short[] actionTimeStep = new short[((oo2.length + 2) - 3)];
                                                    actionTimeStep[0] = 2;
                                                    actionTimeStep[1] = 35;
                                                    for (int i12 = 3; i12 < oo2.length; i12++) {
                                                        actionTimeStep[i12 - 1] = oo2[i12];
                                                    }
                                                    GameController.pendingEvents.insertElementAt(actionTimeStep, 0);
                                                } else if (oo2[2] == 84) {
                                                    int len8 = (oo2.length - 3) / 3;
                                                    for (int i13 = 0; i13 < len8; i13++) {
                                                        GameController.addSprite(DataUtil.absValue(oo2[(i13 * 3) + 3]), oo2[(i13 * 3) + 4], oo2[(i13 * 3) + 5], (short) 1);
                                                    }
                                                } else if (oo2[2] == 85) {
                                                    BaseScene.playSound(oo2[3]);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (oo2[1] == 6) {
                            // Re-queue the same event as a stepped event: [1, 6, code, ...]
                            // becomes [2, code, ...]
                            short[] tempE = new short[oo2.length - 1];
                            tempE[0] = 2;
                            System.arraycopy(oo2, 2, tempE, 1, tempE.length - 1);
                            // The original was already dequeued, so this copy takes its place at
                            // the head.
                            GameController.pendingEvents.insertElementAt(tempE, 0);
                        }
                    } else if (hintType == 2) {
                        // Stepped events are not removed here. The handler removes them when done
                        // and may replace the head with a shortened array.
                        stepTimedEvent(oo2);
                    } else if (hintType == 3) {
                        // This marker is queued by enqueueTask after a task's events, so it runs
                        // only once all of them have been consumed.
                        releaseSlot(oo2[1]);
                        GameController.pendingEvents.removeElementAt(0);
                    }
                }
            }
        }
    }

    /**
     * Runs one step of the stepped event at the head, dispatching on oo2[1].
     */
    private static void stepTimedEvent(short[] oo2) {
        short anInt3 = oo2[1];
        if (anInt3 != 11 && anInt3 != 12 && anInt3 != 13 && anInt3 != 14 && anInt3 != 15) {
            if (anInt3 == 5000) {
                // Scroll the camera towards the target in steps of at most 20
                int x2 = MapRenderer.getViewX();
                int y2 = MapRenderer.getViewY();
                // Moves 20 per call while farther than 20. Within 20, it snaps to the exact
                // target.
                if (Math.abs(x2 - oo2[2]) >= 20) {
                    if (x2 - oo2[2] > 0) {
                        MapRenderer.adjustCamera(-20, 0, true);
                    } else {
                        MapRenderer.adjustCamera(20, 0, true);
                    }
                } else {
                    MapRenderer.adjustCamera(oo2[2] - MapRenderer.cameraX, -10000, false);
                }
                if (Math.abs(y2 - oo2[3]) >= 20) {
                    if (y2 - oo2[3] > 0) {
                        MapRenderer.adjustCamera(0, -20, true);
                    } else {
                        MapRenderer.adjustCamera(0, 20, true);
                    }
                } else {
                    MapRenderer.adjustCamera(-10000, oo2[3] - MapRenderer.cameraY, false);
                }
                // x2 and y2 were read before this call's move, so arrival is seen on the call
                // after the final snap. With a hold count of 3, the event is removed on the fourth
                // call that finds the view at the target.
                if (x2 == oo2[2] && y2 == oo2[3]) {
                    if (oo2.length <= 4 || oo2[4] <= 0) {
                        GameController.pendingEvents.removeElementAt(0);
                        return;
                    }
                    // The count is decremented in the queued array itself, so it persists between
                    // calls.
                    oo2[4] = (short) (oo2[4] - 1);
                }
            } else if (anInt3 == 4000) {
                // Layout from index 2 is variable-length groups: [n, kind, key, count, key, count,
                // ...], where n is the number of elements after n. Each call feeds the first key
                // of every group and counts it down. For example, [2,4000, 5,k,A,2,B,1] becomes
                // [2,4000, 3,k,B,1] after two calls, then [2,4000] after a third.
                for (int i14 = 2; i14 < oo2.length; i14++) {
                    short ne = oo2[i14];
                    int i15 = i14 + 1 + ne;
                    Figure c6 = GameController.findByKind(oo2[i14 + 1]);
                    if (c6 != null) {
                        c6.tryMove(KeyMapper.mapSpecialKey(oo2[i14 + 2]));
                        DataUtil.setBoolAt(c6.byteSlots, Figure.BYTE_SLOT_8, true);
                        oo2[i14 + 3] = (short) (oo2[i14 + 3] - 1);
                        if (oo2[i14 + 3] == 0) {
                            // n == 3 means this was the group's last key/count pair, so the whole
                            // group is dropped and the figure leaves scripted mode.
                            if (ne == 3) {
                                oo2 = DataUtil.removeRange(oo2, i14, 4);
                                i15 -= 4;
                                c6.idle();
                                DataUtil.setBoolAt(c6.byteSlots, Figure.BYTE_SLOT_8, false);
                            } else {
                                // Drops only the finished pair. The next pair starts on the
                                // following call.
                                oo2 = DataUtil.removeRange(oo2, i14 + 2, 2);
                                oo2[i14] = (short) (oo2[i14] - 2);
                                i15 -= 2;
                            }
                        }
                    } else {
                        // A group whose figure is not found is dropped whole.
                        oo2 = DataUtil.removeRange(oo2, i14, ne + 1);
                        i15 -= ne + 1;
                    }
                    // i15 already points at the next group, adjusted for removals. The loop's
                    // increment lands on it.
                    i14 = i15 - 1;
                }
                // Only [2, 4000] is left, so every group has finished.
                if (oo2.length == 2) {
                    GameController.pendingEvents.removeElementAt(0);
                    return;
                }
                // removeRange returns a new array, so the shortened one must be stored back at the
                // head.
                GameController.pendingEvents.setElementAt(oo2, 0);
                return;
            } else if (anInt3 == 4501) {
                // Reads (figure id, target id) pairs. A pair is dropped when either figure is
                // missing or moveNextTo reports arrival.
                for (int i16 = 2; i16 < oo2.length; i16 += 2) {
                    Figure cc1 = GameController.findById(oo2[i16]);
                    if (cc1 != null) {
                        Figure cc2 = GameController.findById(oo2[i16 + 1]);
                        if (cc2 == null) {
                            oo2 = DataUtil.removeRange(oo2, i16, 2);
                            // Pairs with the loop's += 2 so the pair shifted into this index is
                            // processed on the same call.
                            i16 -= 2;
                        } else if (BattleAi.moveNextTo(cc1, cc2, (short) 0)) {
                            oo2 = DataUtil.removeRange(oo2, i16, 2);
                            i16 -= 2;
                        }
                    } else {
                        oo2 = DataUtil.removeRange(oo2, i16, 2);
                        i16 -= 2;
                    }
                }
                if (oo2.length == 2) {
                    GameController.pendingEvents.removeElementAt(0);
                    return;
                }
                GameController.pendingEvents.setElementAt(oo2, 0);
                return;
            } else if (anInt3 == 4502) {
                // Reads (figure id, target id, x offset, y offset) groups of four.
                for (int i17 = 2; i17 < oo2.length - 2; i17 += 4) {
                    System.out.println("i = " + i17);
                    Figure cc12 = GameController.findById(oo2[i17]);
                    if (cc12 != null) {
                        Figure cc22 = GameController.findById(oo2[i17 + 1]);
                        if (cc22 == null) {
                            oo2 = DataUtil.removeRange(oo2, i17, 4);
                            i17 -= 4;
                        } else if (BattleAi.stepPath(cc12, cc22.getPosX() + oo2[i17 + 2], cc22.getPosY() + oo2[i17 + 3])) {
                            oo2 = DataUtil.removeRange(oo2, i17, 4);
                            i17 -= 4;
                        }
                    } else {
                        oo2 = DataUtil.removeRange(oo2, i17, 4);
                        i17 -= 4;
                    }
                }
                if (oo2.length == 2) {
                    GameController.pendingEvents.removeElementAt(0);
                    return;
                }
                GameController.pendingEvents.setElementAt(oo2, 0);
                return;
            } else if (anInt3 == 4500) {
                // Reads (figure id, x, y) triples. The figure stays flagged as scripted until
                // stepPath reports arrival.
                for (int i18 = 2; i18 < oo2.length; i18 += 3) {
                    Figure cc13 = GameController.findById(oo2[i18]);
                    if (cc13 != null) {
                        DataUtil.setBoolAt(cc13.byteSlots, Figure.BYTE_SLOT_8, true);
                        if (BattleAi.stepPath(cc13, oo2[i18 + 1], oo2[i18 + 2])) {
                            oo2 = DataUtil.removeRange(oo2, i18, 3);
                            DataUtil.setBoolAt(cc13.byteSlots, Figure.BYTE_SLOT_8, false);
                            i18 -= 3;
                        }
                    } else {
                        oo2 = DataUtil.removeRange(oo2, i18, 3);
                        i18 -= 3;
                    }
                }
                if (oo2.length == 2) {
                    GameController.pendingEvents.removeElementAt(0);
                    return;
                }
                GameController.pendingEvents.setElementAt(oo2, 0);
                return;
            } else if (anInt3 == 29) {
                // Waits oo2[2] calls. For example, 3 decrements to 0 over three calls, and the
                // event is removed on the fourth.
                if (oo2[2] > 0) {
                    oo2[2] = (short) (oo2[2] - 1);
                    return;
                }
                GameController.pendingEvents.removeElementAt(0);
            } else if (anInt3 == 35) {
                if (oo2[2] > 0) {
                    oo2[2] = (short) (oo2[2] - 1);
                    // When the countdown ends, queue the remaining data as an immediate event
                    if (oo2[2] == 0 && oo2.length > 3) {
                        // The copy is one slot longer than the payload, so the re-issued event
                        // ends with an extra 0.
                        short[] addspr2 = new short[oo2.length];
                        addspr2[0] = 1;
                        addspr2[1] = 5;
                        for (int i19 = 3; i19 < oo2.length; i19++) {
                            addspr2[i19 - 1] = oo2[i19];
                        }
                        // Appended at the queue's end, behind everything already queued. The
                        // countdown event itself is removed on the next call.
                        GameController.pendingEvents.addElement(addspr2);
                    }
                } else {
                    GameController.pendingEvents.removeElementAt(0);
                }
            }
        }
    }

    /**
     * Called from a task's end marker. addVic is 1-based into plotFiles.
     */
    public static void releaseSlot(short addVic) {
        // Only tasks whose header[1] is not -1 are recorded as done. Tasks with -1 can therefore
        // be enqueued again after they finish.
        if (((short[]) ((Vector) ResourceCache.plotFiles.elementAt(addVic - 1)).elementAt(0))[1] != -1) {
            ResourceCache.emptyRows[1] = DataUtil.appendShort(ResourceCache.emptyRows[1], addVic);
        }
        for (int i = 0; i < ResourceCache.emptyRows[0].length; i++) {
            if (addVic == ResourceCache.emptyRows[0][i]) {
                // Passes the position in the running list, not the task id.
                ResourceCache.emptyRows[0] = DataUtil.removeShort(ResourceCache.emptyRows[0], (short) i);
                return;
            }
        }
    }

    /**
     * Queues task vicType, which is 1-based into plotFiles. Returns false when the task is already
     * running (emptyRows[0]), already done (emptyRows[1]), or its prerequisite is unmet.
     */
    public static boolean enqueueTask(int vicType) {
        boolean isSuccess = false;
        // Fetched before any checks, so an out-of-range vicType throws instead of returning false.
        Vector currPlan = (Vector) ResourceCache.plotFiles.elementAt(vicType - 1);
        for (int i = 0; i < ResourceCache.emptyRows[0].length; i++) {
            if (vicType == ResourceCache.emptyRows[0][i]) {
                return isSuccess;
            }
        }
        for (int i2 = 0; i2 < ResourceCache.emptyRows[1].length; i2++) {
            if (vicType == ResourceCache.emptyRows[1][i2]) {
                return isSuccess;
            }
        }
        short[] header = (short[]) currPlan.elementAt(0);
        boolean prerequisiteDone = false;
        boolean noPrerequisite = false;
        // header[1] >= 0 names a task that must already be done, and -1 means no prerequisite. Any
        // other negative value never lets the task start.
        if (header[1] >= 0) {
            for (int i3 = 0; i3 < ResourceCache.emptyRows[1].length; i3++) {
                if (header[1] == ResourceCache.emptyRows[1][i3]) {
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
        if (GameController.pendingEvents == null) {
            GameController.pendingEvents = new Vector();
        }
        // Element 0 is the header. The event arrays are queued as copies, so stepped events
        // that count down in place leave these stored arrays as they were.
        for (int i4 = 1; i4 < currPlan.size(); i4++) {
            Object event = currPlan.elementAt(i4);
            GameController.pendingEvents.addElement(event instanceof short[] ? ((short[]) event).clone() : event);
        }
        // The end marker follows the task's events, so releaseSlot runs only after all of them.
        GameController.pendingEvents.addElement(new short[]{3, (short) vicType});
        // Marks the task as running so a second enqueue returns false until its end marker is
        // processed.
        ResourceCache.emptyRows[0] = DataUtil.appendShort(ResourceCache.emptyRows[0], (short) vicType);
        return true;
    }
}
