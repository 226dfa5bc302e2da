package com.privozo.engine;

import com.privozo.data.AiSkillManager;
import com.privozo.data.EventProcessor;
import com.privozo.data.Figure;
import com.privozo.data.ResourceCache;
import com.privozo.data.Skill;
import com.privozo.data.Unit2;
import com.privozo.data.action.ActionHelper;
import com.privozo.game.BaseScene;
import com.privozo.game.GameController;
import com.privozo.game.GameCore;
import com.privozo.game.com.GameManager;
import com.privozo.util.DataUtil;

import java.util.Vector;

public final class BattleAi {

    /**
     * Number of ticks RETREAT_TIMER is reset to after updateUnit fires skill event 1 and skill
     * trigger 4.
     */
    public static short defaultCooldown = 50;
    /**
     * When true, projectile and skill target scans walk the sprite list from the end. This changes
     * which figures are hit first when a hit or target limit runs out.
     */
    public static boolean reverseOrder = false;

    /**
     * args holds triples (class id, team, count), optionally after a leading 3 when the length is
     * 3n + 1. Any other layout spawns nothing.
     */
    public static void spawnUnits(Figure caster, short[] args) {
        boolean isNotOwner = false;
        int i5 = 0;
        if (args.length % 3 == 1) {
            if (args[0] == 3) {
                isNotOwner = true;
                i5 = 1;
            }
        } else if (args.length % 3 == 0 && args[0] > 0) {

            isNotOwner = true;
        }
        if (isNotOwner) {
            short[] summonDetail = new short[args.length - i5];
            System.arraycopy(args, i5, summonDetail, 0, summonDetail.length);
            int syum = 0;
            // Total number of figures still to spawn across all triples.
            for (int i = 0; i < summonDetail.length / 3; i++) {
                int n = summonDetail[i * 3 + 2];
                syum += n;
            }
            int i = 1;
            while (syum > 0) {

                int x = caster.getPosX() / MapRenderer.tileWidth;
                int y = caster.getPosY() / MapRenderer.tileHeight;
                short[] pos = null;
                // Gathers the unblocked tiles of the ring of 8 * i tiles at distance i around the
                // caster as x,y tile pairs, walking its four sides of 2 * i tiles each. i grows
                // while the current triple still has a count left.
                for (int j = 0; j < (i << 3); j++) {
                    int side = j / (i << 1);
                    int step = j % (i << 1) - i;
                    int dx = side == 0 ? step : side == 1 ? i : side == 2 ? -step : -i;
                    int dy = side == 0 ? -i : side == 1 ? step : side == 2 ? i : -step;
                    short[] mosdMove = {(short) (x + dx), (short) (y + dy)};

                    if (mosdMove[0] < 0 || mosdMove[1] < 0 || mosdMove[0] >= GameController.currentMap.mapColumns
                            || mosdMove[1] >= GameController.currentMap.mapRows
                            || GameController.currentMap.isBlockedAt(mosdMove[0], mosdMove[1]) != 0) {
                        continue;
                    }

                    pos = DataUtil.appendShort(pos, mosdMove[0]);
                    pos = DataUtil.appendShort(pos, mosdMove[1]);
                }

                for (int j = 0; pos != null && j < pos.length / 2; j++) {
                    if (summonDetail.length != 0 && summonDetail[2] > 0) {
                        short classId = summonDetail[0];

                        short team = summonDetail[1];
                        int k2 = pos[j * 2] * MapRenderer.tileWidth;
                        int l2 = pos[j * 2 + 1] * MapRenderer.tileHeight;
                        if (GameManager.calculator != null) {
                            Figure summon = new Figure();
                            DataUtil.setByteAt(summon.byteSlots, Figure.BYTE_SLOT_15, (byte) 0);
                            DataUtil.setShortAt(summon.shortSlots, Figure.SHORT_SLOT_12, (short) GameController.currentMap.mapId);
                            DataUtil.setByteAt(summon.byteSlots, Figure.STAGE_SLOT, (byte) 3);
                            // The UID is class id * 1000 plus the current sprite count. Class 12
                            // with 37 sprites gives 12037.
                            DataUtil.setIntAt(summon.intSlots, Figure.ID_SLOT, (classId * 1000) + GameController.currentMap.sprites.size());
                            summon = ResourceCache.applyEquip(summon, ResourceCache.findByKey(classId));
                            summon.restoreFull();
                            summon.initSprite();

                            if (team == -1) {
                                DataUtil.setShortAt(summon.shortSlots, Figure.SHORT_SLOT_3, (short) -1);
                            } else {
                                DataUtil.setShortAt(summon.shortSlots, Figure.SHORT_SLOT_3, team);
                            }
                            summon.setLeader(caster);
                            summon.setX(k2);
                            summon.setY(l2);
                            DataUtil.setIntAt(summon.intSlots, Figure.SAVED_X_SLOT, k2);
                            DataUtil.setIntAt(summon.intSlots, Figure.SAVED_Y_SLOT, l2);

                            summon.addSprite(17, null);

                            GameController.currentMap.sprites.addElement(summon);
                        } else {
                            Figure summon = new Figure();
                            DataUtil.setByteAt(summon.byteSlots, Figure.BYTE_SLOT_15, (byte) 0);
                            DataUtil.setShortAt(summon.shortSlots, Figure.SHORT_SLOT_12, (short) GameController.currentMap.mapId);
                            DataUtil.setByteAt(summon.byteSlots, Figure.STAGE_SLOT, (byte) 3);
                            DataUtil.setIntAt(summon.intSlots, Figure.ID_SLOT, (classId * 1000) + GameController.currentMap.sprites.size());

                            summon = ResourceCache.applyEquip(summon, ResourceCache.findByKey(classId));
                            summon.restoreFull();
                            summon.initSprite();
                            if (team == -1) {
                                DataUtil.setShortAt(summon.shortSlots, Figure.SHORT_SLOT_3, (short) -1);
                            } else {
                                DataUtil.setShortAt(summon.shortSlots, Figure.SHORT_SLOT_3, team);
                            }
                            summon.setLeader(caster);
                            summon.setX(k2);
                            summon.setY(l2);
                            DataUtil.setIntAt(summon.intSlots, Figure.SAVED_X_SLOT, k2);
                            DataUtil.setIntAt(summon.intSlots, Figure.SAVED_Y_SLOT, l2);

                            summon.addSprite(17, null);

                            GameController.currentMap.sprites.addElement(summon);

                        }

                        summonDetail[2]--;
                        syum--;
                        // A finished triple is cut off, so the next one becomes
                        // summonDetail[0..2]. The method returns when none are left.
                        if (summonDetail[2] == 0) {
                            summonDetail = DataUtil.removeRange(summonDetail, 0, 3);
                            if (summonDetail.length == 0 || summonDetail == null) {
                                return;
                            }
                        }
                    }
                }
                if (summonDetail != null && summonDetail[2] > 0) {
                    i++;
                }
            }

        }

    }

    /**
     * Hits living figures on f1's own team whose centre lies in an i1 by i6 box around f1's
     * centre. It stops after i2 figures. sid -1 deals plain 100% damage from p1, and any other
     * value applies that skill.
     */
    private static void applyAreaEffect(Figure f1, int i1, int i6, int i2, Figure p1, int sid) {

        for (int i = 0; i < GameController.currentMap.sprites.size(); i++) {
            Figure p = (Figure) GameController.currentMap.sprites.elementAt(i);
            if (p.isInactive()) {
                continue;
            }
            if (p.getAttribute() != f1.getAttribute()) {
                continue;
            }
            if (!DataUtil.overlaps(f1.getX() - i1 / 2, f1.getY() - i6 / 2, i1, i6,
                    p.getX(), p.getY(), 2, 2)) {
                continue;
            }
            if (sid == -1) {
                p.takeDamage(getDamage(p1, p, 100), DataUtil.getByteAt(p1.byteSlots, Figure.BYTE_SLOT_17), p1);
            } else {

                Skill b = ResourceCache.buildRole(sid, true);
                Skill.applyHitEffect(Skill.toSkillId(sid), p1, p, b);
            }
            i2--;
            if (i2 == 0) {
                break;
            }
        }

    }

    /**
     * The last argument is a percentage of the rolled damage. 100 means normal damage, and
     * applySkill passes 100 plus attack[7].
     */
    public static int getDamage(Figure f1, Figure p1, int i) {
        int iFind = 0;
        if (null != GameManager.calculator) {

            iFind = computeDamage(f1, p1, i);

        } else {
            iFind = computeDamage(f1, p1, i);
        }
        return iFind;
    }

    private static int computeDamage(Figure f1, Figure p1, int i) {
        int i2 = 0;
        // An invulnerable target takes 0 and does not touch the attacker's COUNTER.
        if (DataUtil.getByteAt(p1.byteSlots, Figure.FLEE_SLOT) == 1) {
            System.out.println("对方无敌 ");
            return 0;
        } else {
            int iDefense = DataUtil.getIntAt(p1.intSlots, Figure.STAT_C_SLOT);
            int iDAMAGEMIN = DataUtil.getIntAt(f1.intSlots, Figure.STAT_A_SLOT);
            int iDAMAGEMAX = DataUtil.getIntAt(f1.intSlots, Figure.STAT_B_SLOT);
            // A target with zero defense always takes exactly 1, whatever the attacker's damage.
            if (iDefense == 0) {
                i2 = 1;

            } else {
                if (iDAMAGEMIN == 0 && iDAMAGEMAX == 0) {
                    System.out.println("攻击==0 ");
                    return 0;
                }
                // a fixed damage value (min == max) has no random spread
                int spread = iDAMAGEMAX == iDAMAGEMIN ? 0
                        : DataUtil.absValue(DataUtil.random.nextInt() % (iDAMAGEMAX - iDAMAGEMIN));
                // Defense takes a share of the rolled damage away, relative to ActionHelper.limit.
                // With defense 20 and limit 100 that leaves 80%. A minimum of 50 plus a spread of
                // 10 gives 60 * 80 / 100 = 48, and a percent argument of 150 turns that into 72.
                int i3 = (100 - iDefense * 100 / ActionHelper.limit) * (spread + iDAMAGEMIN) / 100;
                i2 = i3 * i / 100;
                // Defense above ActionHelper.limit makes the factor negative, so the result is
                // clamped to 0.
                if (i2 <= 0) {
                    i2 = 0;
                }
                int iBLCHANCE = DataUtil.randomInt(100);
                byte bRECOVERFACTOR = DataUtil.getByteAt(f1.byteSlots, Figure.BYTE_STAT_0);
                byte bSELFCASTPROB = DataUtil.getByteAt(f1.byteSlots, Figure.BYTE_SLOT_6);
                // ENERGY plus COUNTER is the critical chance in percent. COUNTER grows by one on
                // every miss and goes back to 0 on a hit. With ENERGY 5 the first roll has a 5%
                // chance, and after ten misses it has 15%.
                if (bRECOVERFACTOR + bSELFCASTPROB > iBLCHANCE) {
                    DataUtil.setByteAt(f1.byteSlots, Figure.BYTE_SLOT_6, (byte) 0);
                    // A critical hit multiplies by 1.8 and adds 100000000, so a critical result is
                    // always at least 100000000, even when the base damage is 0.
                    i2 = (i2 * 18 / 10) + 100000000;
                } else {

                    DataUtil.setByteAt(f1.byteSlots, Figure.BYTE_SLOT_6, (byte) (bSELFCASTPROB + 1));
                }
            }
        }

        return i2;
    }

    public static void updateUnit(Figure r1) {

        if (r1.sprite == null) {
            return;
        }
        if (r1.isInactive()) {
            return;
        }
        if (DataUtil.getByteAt(r1.byteSlots, Figure.MODE_SLOT) == 1) {
            return;
        }

        if (DataUtil.isTrueAt(r1.byteSlots, Figure.BYTE_SLOT_8)) {
            return;
        }

        // Queue entries are int arrays with the type at index 0. Type 4 releases slot [1] and is
        // dropped. Any other type stays queued, and a non-empty queue keeps the unit idle every
        // tick.
        if (r1.selected != null && r1.selected.size() > 0) {
            if (r1.selected != null && r1.selected.size() > 0) {
                for (int i = 0; i < r1.selected.size(); i++) {
                    int[] i4 = (int[]) r1.selected.elementAt(i);
                    switch (i4[0]) {
                        case 4:
                            EventProcessor.releaseSlot((short) i4[1]);
                            r1.selected.removeElementAt(i);
                            break;
                        default:
                            break;
                    }
                }
            }
            return;
        }
        // Only figures whose ALIVE byte is 0 take AI actions.
        if (DataUtil.getByteAt(r1.byteSlots, Figure.STATE_SLOT) != 0) {
            return;
        }
        // AI_COOLDOWN counts down one per tick and blocks all further AI, unless THREAT is above
        // 0.
        if (DataUtil.getShortAt(r1.shortSlots, Figure.SHORT_SLOT_5) > 0 && DataUtil.getByteAt(r1.byteSlots, Figure.BYTE_SLOT_10) <= 0) {
            DataUtil.setShortAt(r1.shortSlots, Figure.SHORT_SLOT_5, (byte) (DataUtil.getShortAt(r1.shortSlots, Figure.SHORT_SLOT_5) - 1));

            return;
        }
        // Skill ids 2 to 7 and 10 to 12 have no AI behaviour here.
        if (r1.sprite.getSeqStart() >= 10 && r1.sprite.getSeqStart() <= 12) {
            return;
        }
        if (r1.sprite.getSeqStart() == 6) {
            return;
        }
        if (r1.sprite.getSeqStart() == 7) {
            return;
        }
        if (r1.sprite.getSeqStart() >= 2 && r1.sprite.getSeqStart() <= 5) {
            return;
        }

        // Below THREAT 2, every defaultCooldown ticks the unit fires skill event 1 and trigger 4,
        // whatever happens next.
        if (DataUtil.getByteAt(r1.byteSlots, Figure.BYTE_SLOT_10) < 2) {
            if (DataUtil.getShortAt(r1.shortSlots, Figure.SHORT_SLOT_6) <= 0) {
                AiSkillManager.applySkillEvent(r1, (byte) 1, 0);
                Skill.triggerSkill(r1, 4);
                DataUtil.setShortAt(r1.shortSlots, Figure.SHORT_SLOT_6, defaultCooldown);
            } else {
                DataUtil.setShortAt(r1.shortSlots, Figure.SHORT_SLOT_6, (short) (DataUtil.getShortAt(r1.shortSlots, Figure.SHORT_SLOT_6) - 1));
            }
        }
        if (DataUtil.getByteAt(r1.byteSlots, Figure.BYTE_SLOT_10) <= 0) {
            if (r1.target == null) {
                if (DataUtil.getByteAt(r1.byteSlots, Figure.MODE_SLOT) == 2) {
                    return;
                }
                if (DataUtil.getByteAt(r1.byteSlots, Figure.PHASE_SLOT) == 0) {
                    if (DataUtil.getByteAt(r1.byteSlots, Figure.BYTE_SLOT_10) == 3 || (null != GameManager.calculator ? !attackNearestEnemy(r1) : !attackNearestEnemy(r1))) {
                        if (r1.leader != null && DataUtil.getByteAt(r1.leader.byteSlots, Figure.STATE_SLOT) == 0) {
                            // A target point counts as set only when both coordinates are
                            // non-zero.
                            int i1 = DataUtil.getIntAt(r1.intSlots, Figure.INT_SLOT_9);
                            int i4 = DataUtil.getIntAt(r1.intSlots, Figure.INT_SLOT_10);
                            if (i1 != 0 && i4 != 0) {
                                stepPath(r1, i1, i4);
                            } else if (!isInRangeWithDir(r1, r1.leader, 0, 0, 0, 0)) {
                                // After reaching a spot within 40 pixels of the enemy, the unit
                                // pauses for 10 ticks.
                                if (moveNextTo(r1, r1.leader, (short) 40)) {// 移动到敌人身边
                                    DataUtil.setShortAt(r1.shortSlots, Figure.SHORT_SLOT_5, (short) 10);
                                }
                            }
                            return;
                        }
                        if (null != GameManager.calculator) {
                            GameManager.calculator.onStart(r1);
                        } else {
                            int i1 = DataUtil.getIntAt(r1.intSlots, Figure.INT_SLOT_9);
                            int i4 = DataUtil.getIntAt(r1.intSlots, Figure.INT_SLOT_10);
                            // Once stepPath reports arrival, the unit returns to ACTION 0 and
                            // direct steering.
                            if (i1 != 0 && i4 != 0) {
                                if (stepPath(r1, i1, i4)) {

                                    DataUtil.setByteAt(r1.byteSlots, Figure.PHASE_SLOT, (byte) 0);

                                    DataUtil.setByteAt(r1.byteSlots, Figure.BYTE_SLOT_3, (byte) 0);
                                }

                            } else {
                                DataUtil.setByteAt(r1.byteSlots, Figure.PHASE_SLOT, (byte) 0);

                                DataUtil.setByteAt(r1.byteSlots, Figure.BYTE_SLOT_3, (byte) 0);
                            }

                        }

                    }

                    return;
                }
                // ACTION 2 chases the enemy while its ALIVE byte is 0. Otherwise the unit stops
                // and returns to ACTION 0.
                if (DataUtil.getByteAt(r1.byteSlots, Figure.PHASE_SLOT) == 2) {
                    if (r1.leader != null) {
                        if (DataUtil.getByteAt(r1.leader.byteSlots, Figure.STATE_SLOT) == 0) {
                            if (moveNextTo(r1, r1.leader, (short) 40)) {

                                r1.idle();
                                DataUtil.setShortAt(r1.shortSlots, Figure.SHORT_SLOT_5, (short) 10);
                                DataUtil.setByteAt(r1.byteSlots, Figure.PHASE_SLOT, (byte) 0);
                            }

                            return;
                        }

                        r1.idle();
                        DataUtil.setByteAt(r1.byteSlots, Figure.PHASE_SLOT, (byte) 0);

                    } else {
                        if (null != GameManager.calculator) {
                            GameManager.calculator.onEnd(r1);
                        } else {
                            int i1 = DataUtil.getIntAt(r1.intSlots, Figure.INT_SLOT_9);
                            int i4 = DataUtil.getIntAt(r1.intSlots, Figure.INT_SLOT_10);
                            if (i1 != 0 && i4 != 0) {
                                DataUtil.setByteAt(r1.byteSlots, Figure.PHASE_SLOT, (byte) 0);

                                DataUtil.setByteAt(r1.byteSlots, Figure.BYTE_SLOT_3, (byte) 0);
                                if (DataUtil.getShortAt(r1.shortSlots, Figure.SHORT_SLOT_7) > 0) {
                                    DataUtil.setShortAt(r1.shortSlots, Figure.SHORT_SLOT_7, (short) 0);
                                }
                            }

                        }
                    }

                }
                return;
            } else {
                // Leash: an enemy more than 80 pixels away on either axis drops the target, and
                // ACTION 2 sends the unit back to chasing the enemy.
                if (r1.leader != null && (DataUtil.absValue(r1.leader.getX() - r1.getX()) > 80 || DataUtil.absValue(r1.leader.getY() - r1.getY()) > 80)) {
                    r1.clearTarget();
                    DataUtil.setByteAt(r1.byteSlots, Figure.PHASE_SLOT, (byte) 2);
                    return;
                } else {
                    // Only figures of another team whose TEAM byte is not 11 are engaged. Anything
                    // else drops the target.
                    if (r1.target.getAttribute() != r1.getAttribute() && DataUtil.getByteAt(r1.target.byteSlots, Figure.STAGE_SLOT) != 11) {
                        if (DataUtil.getByteAt(r1.target.byteSlots, Figure.STATE_SLOT) != 0 || !DataUtil.isTrueAt(r1.target.byteSlots, Figure.ACTIVE_SLOT)) {
                            r1.clearTarget();
                            return;
                        }
                        if (r1.target.isInactive()) {
                            r1.clearTarget();
                            return;
                        }
                        if (r1.sprite.getSeqStart() >= 10 && r1.sprite.getSeqStart() <= 12) {
                            return;
                        }
                        Figure p1 = r1.target;

                        // The attack box is RANGE_FACTOR * 2 wide and 11 tall, starting 11 above
                        // centerY. With RANGE_FACTOR 30 that is 60 by 11.
                        if (null != GameManager.calculator ? isInRange(r1, p1, -11, DataUtil.getShortAt(r1.shortSlots, Figure.SHORT_SLOT_8) * 2, 11)
                                : isInRange(r1, p1, -11, DataUtil.getShortAt(r1.shortSlots, Figure.SHORT_SLOT_8) * 2, 11)) {

                            r1.updateFacing();
                            if (r1.sprite.getSeqStart() == 1) {
                                r1.idle();
                            }
                            int iMoves = DataUtil.getIntAt(r1.intSlots, Figure.ACTION_SLOT);
                            short sHp = DataUtil.getShortAt(r1.shortSlots, Figure.SHORT_SLOT_9);
                            if (iMoves > 0) {
                                // The flee check runs once MOVE_ATTEMPTS passes MAX_HP * 100 /
                                // targetFps, for example 30 * 100 / 15 = 200. A count of 0 or
                                // below checks at once.
                                if (iMoves > sHp * 100 / GameCore.targetFps) {
                                    checkFlee(r1);
                                }
                            } else {
                                checkFlee(r1);
                            }

                            return;
                        }
                        int iMoves = DataUtil.getIntAt(r1.intSlots, Figure.ACTION_SLOT);
                        short sHp = DataUtil.getShortAt(r1.shortSlots, Figure.SHORT_SLOT_9);
                        if (iMoves > 0) {
                            if (iMoves > sHp * 100 / GameCore.targetFps) {
                                // Out of range past the threshold, the count is set to -1 so the
                                // next in-range tick goes straight to checkFlee.
                                DataUtil.setIntAt(r1.intSlots, Figure.ACTION_SLOT, -1);

                            }
                        }

                        if (DataUtil.getByteAt(r1.byteSlots, Figure.MODE_SLOT) == 2) {
                            return;
                        }

                        try {
                            Figure p = r1.target;
                            int x;
                            int y = p1.getPosY();
                            // Matching the target's height keeps the unit's current row when it is
                            // inside the target's vertical band. Otherwise it aims at the target's
                            // posY.
                            if (r1.getY() > p.getPosY() - p.getHeight()
                                    && r1.getY() < p.getExtent() + p.getHeight()) {
                                y = r1.getY();
                            }

                            // stand beside the target on the near side, else the far side, else on it
                            if (r1.getPosX() < p.getPosX()) {
                                // The first choice is 10 pixels beyond the target's half-width on
                                // the side the unit comes from.
                                x = p.getX() - p.getWidth() / 2 - 10;

                                if (GameController.currentMap.isBlockedFor(r1, x, y) != 0) {
                                    x = p.getX() + p.getWidth() / 2 + 10;

                                    if (GameController.currentMap.isBlockedFor(r1, x, y) != 0) {
                                        x = p.getX();
                                    }
                                }
                            } else {
                                x = p.getX() + p.getWidth() / 2 + 10;
                                if (GameController.currentMap.isBlockedFor(r1, x, y) != 0) {
                                    x = p.getX() - p.getWidth() / 2 - 10;

                                    if (GameController.currentMap.isBlockedFor(r1, x, y) != 0) {
                                        x = p.getX();
                                    }
                                }
                            }
                            stepPath(r1, x, y);
                        } catch (final Exception e) {

                        }
                        // This runs after every approach step, even if stepPath threw.
                        r1.updateTimers(null, 0, 0);

                        return;
                    }
                    r1.clearTarget();
                    return;
                }
            }
        }
    }

    public static void updateProjectiles(Figure r1) {
        if (r1.effects == null || r1.effects.size() <= 0) {
            return;
        }
        // Projectile fields: ints[1] is the shooter id and bytes[1] its faction. shorts[0] and
        // shorts[1] are the hit point, and phase and mode are the box width and height. shorts[3]
        // is the skill id, or -1 for plain damage. shorts[4] is a row in class 23, shorts[6] the
        // hits left and shorts[2] the lifetime.
        for (int i11 = 0; i11 < r1.effects.size(); i11++) {
            Unit2 u1 = (Unit2) r1.effects.elementAt(i11);
            Figure p2 = GameController.findById(DataUtil.getIntAt(u1.ints, 1));// roleId
            {
                // In reverse mode, the i -= 2 below plus the loop's i++ moves one figure back per
                // pass, so sprites are scanned from last to first.
                for (int i = (reverseOrder ? GameController.currentMap.sprites.size() - 1 : 0); reverseOrder ? i >= 0 : i < GameController.currentMap.sprites.size(); i++) {
                    Figure p = (Figure) GameController.currentMap.sprites.elementAt(i);
                    if (reverseOrder) {
                        i -= 2;
                    }
                    if (p.isInactive() || p.sprite == null) {
                        continue;
                    }
                    if (DataUtil.getByteAt(p.byteSlots, Figure.ATTRIBUTE_SLOT) == DataUtil.getByteAt(u1.bytes, 1)) {
                        continue;
                    }
                    int iGameScene = DataUtil.getShortAt(u1.shorts, 6);
                    if (iGameScene <= 0) {
                        break;
                    }
                    int iRANGEFACTOR = u1.getPhase();
                    int iTMPTARGETX = u1.getMode();
                    int iTMPTARGETY = DataUtil.getShortAt(u1.shorts, 0) - iRANGEFACTOR / 2;
                    int iROLEID = DataUtil.getShortAt(u1.shorts, 1) - iTMPTARGETX;

                    if (!DataUtil.overlaps(p.getX() - p.getWidth() / 2, p.getY() - p.getExtent(), p.getWidth(), p.getExtent(),
                            iTMPTARGETY, iROLEID, iRANGEFACTOR, iTMPTARGETX)) {
                        continue;
                    }

                    // Figures already hit are appended to this list, so they are skipped here.
                    if (u1.items.indexOf(p) != -1) {
                        continue;
                    }
                    // Row fields used: [8] is the buff added on every hit, [14] a command sent if
                    // above 0, [16] how many allies of the victim are also hit, and [17] and [18]
                    // the area size.
                    short[] effectDefs = ResourceCache.getFirstCls(23).shortRows[DataUtil.getShortAt(u1.shorts, 4)];
                    if (DataUtil.getShortAt(u1.shorts, 3) == -1) {
                        p.takeDamage(getDamage(p2, p, 100), DataUtil.getByteAt(p2.byteSlots, Figure.BYTE_SLOT_17), p2);
                        if (effectDefs.length > 16 && effectDefs[16] > 0) {
                            applyAreaEffect(p, effectDefs[17], effectDefs[18], effectDefs[16], p2, -1);
                        }
                        p.addSprite(effectDefs[8], null);
                    } else {
                        p.addSprite(effectDefs[8], null);
                        short iSkillId = DataUtil.getShortAt(u1.shorts, 3);
                        Skill b = ResourceCache.buildRole(iSkillId, true);
                        Skill.applyHitEffect(Skill.toSkillId(iSkillId), p2, p, b);
                        if (effectDefs.length > 16 && effectDefs[16] > 0) {
                            applyAreaEffect(p, effectDefs[17], effectDefs[18], effectDefs[16], p2, iSkillId);
                        }
                    }
                    if (effectDefs[14] > 0) {
                        BaseScene.playSound(effectDefs[14]);
                    }
                    // When this was the last allowed hit, the projectile is removed and the method
                    // returns. Later projectiles wait for the next tick.
                    short sHp = (short) (iGameScene - 1);
                    DataUtil.setShortAt(u1.shorts, 6, sHp);
                    if (sHp > 0) {
                        u1.items.addElement(p);
                        continue;
                    }
                    r1.effects.removeElementAt(i11);
                    i11--;
                    return;
                }

                u1.advance();

                // An expired projectile is removed, and i11 steps back so the next one is not
                // skipped.
                if (DataUtil.getShortAt(u1.shorts, 2) <= 0) {
                    r1.effects.removeElementAt(i11);
                    i11--;
                    continue;
                }
            }
        }

    }

    /**
     * PATH_MODE 0 steers straight at the point. PATH_MODE 1 follows the waypoint list built by
     * startPathfinding. Returns true only on arrival, either by snapping or at the last waypoint.
     */
    public static boolean stepPath(Figure r1, int i1, int i4) {
        boolean f = false;
        if (r1.sprite.getSeqStart() >= 10 && r1.sprite.getSeqStart() <= 12) {
            return f;
        }

        if (DataUtil.getByteAt(r1.byteSlots, Figure.BYTE_SLOT_3) == 0) {

            int i3 = -1;
            i3 = chooseDirection(r1, i1, i4);
            // A point within getRange() on both axes is reached by snapping to it, not by walking.
            boolean ftx = tryTeleport(r1, i1, i4);
            if (ftx) {
                return true;
            }

            if (i3 != -111) {
                if (!r1.canMoveTo(i3, r1.getSpeedBonus())) {
                    // After 49 blocked ticks in a row, and then every 50th, steering gives way to
                    // a computed path. An empty result falls back to steering and stops the unit.
                    if (r1.counterA % 50 == 49) {
                        System.out.println("A* 算法");
                        DataUtil.setByteAt(r1.byteSlots, Figure.BYTE_SLOT_3, (byte) 1);
                        startPathfinding(r1, i1, i4);
                        r1.counterA = 0;
                        r1.counterB = 0;
                        if (r1.path == null || r1.path.size() == 0) {
                            DataUtil.setByteAt(r1.byteSlots, Figure.BYTE_SLOT_3, (byte) 0);
                            r1.idle();
                        }
                    } else {
                        r1.counterA++;
                    }
                } else {
                    r1.tryMove(i3);
                    return f;
                }
            }
        } else if (DataUtil.getByteAt(r1.byteSlots, Figure.BYTE_SLOT_3) == 1) {
            int x = r1.getPosX();
            int y = r1.getPosY();
            int i = x / MapRenderer.tileWidth;
            int i2 = y / MapRenderer.tileHeight;
            if (!(r1.target == null && r1.leader == null)) {
                // While the unit has a target or enemy, every 100th path tick throws the path away
                // so the next call steers directly again.
                if (r1.counterB % 100 == 99) {
                    System.out.println("重新计算");
                    r1.counterB = 0;
                    r1.path = new Vector();
                    DataUtil.setByteAt(r1.byteSlots, Figure.BYTE_SLOT_3, (byte) 0);
                    return f;
                }
                r1.counterB++;
            }

            if (r1.path != null && r1.path.size() > 0) {
                // The next waypoint is the last element. Waypoints are byte pairs (column, row),
                // so they only hold tile indices up to 127.
                byte[] is = (byte[]) r1.path.elementAt(r1.path.size() - 1);
                if (i == is[0] && i2 == is[1]) {
                    if (r1.path.size() == 1) {
                        r1.idle();
                    }
                    r1.path.removeElementAt(r1.path.size() - 1);
                    if (r1.path.size() == 0) {
                        DataUtil.setByteAt(r1.byteSlots, Figure.BYTE_SLOT_3, (byte) 0);
                        return true;
                    }
                    is = (byte[]) r1.path.elementAt(r1.path.size() - 1);
                }
                // When the last waypoint shares neither column nor row with the unit, the path is
                // abandoned.
                if (i != is[0] && i2 != is[1] && r1.path.size() == 1) {
                    r1.path.removeElementAt(r1.path.size() - 1);
                    r1.idle();
                    return f;
                }

                // Step codes: 12 is -x, 15 is +x, 13 is -y and 17 is +y. 32, 29, 28 and 25 are the
                // diagonals (+x+y, -x+y, +x-y, -x-y). A blocked diagonal tries its two straight
                // parts before replanning.
                if (i == is[0]) {

                    if (is[1] < i2) {
                        if (r1.canMoveTo(13, r1.getSpeedBonus())) {
                            r1.tryMove(13);
                        } else {
                            startPathfinding(r1, i1, i4);
                        }

                    } else {
                        if (r1.canMoveTo(17, r1.getSpeedBonus())) {
                            r1.tryMove(17);
                        } else {
                            startPathfinding(r1, i1, i4);
                        }

                    }
                } else if (i2 == is[1]) {
                    if (is[0] < i) {
                        if (r1.canMoveTo(12, r1.getSpeedBonus())) {
                            r1.tryMove(12);
                        } else {
                            startPathfinding(r1, i1, i4);
                        }

                    } else {
                        if (r1.canMoveTo(15, r1.getSpeedBonus())) {
                            r1.tryMove(15);
                        } else {
                            startPathfinding(r1, i1, i4);
                        }

                    }
                } else if (i + 1 == is[0] && i2 + 1 == is[1]) {
                    if (r1.canMoveTo(32, r1.getSpeedBonus())) {
                        r1.tryMove(32);
                    } else if (r1.canMoveTo(15, r1.getSpeedBonus())) {
                        r1.tryMove(15);
                    } else if (r1.canMoveTo(17, r1.getSpeedBonus())) {
                        r1.tryMove(17);
                    } else {
                        startPathfinding(r1, i1, i4);
                    }
                } else if (i - 1 == is[0] && i2 + 1 == is[1]) {
                    if (r1.canMoveTo(29, r1.getSpeedBonus())) {
                        r1.tryMove(29);
                    } else if (r1.canMoveTo(12, r1.getSpeedBonus())) {
                        r1.tryMove(12);
                    } else if (r1.canMoveTo(17, r1.getSpeedBonus())) {
                        r1.tryMove(17);
                    } else {
                        startPathfinding(r1, i1, i4);
                    }
                } else if (i + 1 == is[0] && i2 - 1 == is[1]) {
                    if (r1.canMoveTo(28, r1.getSpeedBonus())) {
                        r1.tryMove(28);
                    } else if (r1.canMoveTo(15, r1.getSpeedBonus())) {
                        r1.tryMove(15);
                    } else if (r1.canMoveTo(13, r1.getSpeedBonus())) {
                        r1.tryMove(13);
                    } else {
                        startPathfinding(r1, i1, i4);
                    }
                } else if (i - 1 == is[0] && i2 - 1 == is[1]) {
                    if (r1.canMoveTo(25, r1.getSpeedBonus())) {
                        r1.tryMove(25);
                    } else if (r1.canMoveTo(12, r1.getSpeedBonus())) {
                        r1.tryMove(12);
                    } else if (r1.canMoveTo(13, r1.getSpeedBonus())) {
                        r1.tryMove(13);
                    } else {
                        startPathfinding(r1, i1, i4);
                    }
                }
                // The tile is recomputed after the step so that reaching a waypoint is noticed in
                // the same tick.
                x = r1.getPosX();
                y = r1.getPosY();
                i = x / MapRenderer.tileWidth;
                i2 = y / MapRenderer.tileHeight;

                if (i == is[0] && i2 == is[1]) {
                    r1.path.removeElementAt(r1.path.size() - 1);
                    if (r1.path.size() == 0) {
                        r1.idle();
                        DataUtil.setByteAt(r1.byteSlots, Figure.BYTE_SLOT_3, (byte) 0);

                        return true;
                    }
                }
                if (r1.path.size() == 0) {
                    r1.idle();
                }
            } else {
                r1.idle();
                DataUtil.setByteAt(r1.byteSlots, Figure.BYTE_SLOT_3, (byte) 0);
                r1.clearTarget();
            }

        }

        return f;
    }

    /**
     * Steers along the larger offset first. If the smaller offset is within getRange(), it goes
     * straight. Otherwise it tries the diagonal, then the straight major axis, then the minor
     * axis. Measured from posX and centerY, the same as tryTeleport.
     */
    private static int chooseDirection(Figure r1, int i1, int i4) {
        int i = 17;
        int x = r1.getPosX();
        int y = r1.getY();
        int i5 = r1.getSpeedBonus();
        if (DataUtil.absValue(i1 - x) > DataUtil.absValue(i4 - y)) {
            if (DataUtil.absValue(i4 - y) <= i5) {
                return i1 >= x ? 15 : 12;

            } else if (i4 > y) {
                if (i1 >= x) {
                    if (r1.canMoveTo(32, i5)) {
                        return 32;
                    } else if (r1.canMoveTo(15, i5)) {
                        return 15;
                    } else if (r1.canMoveTo(17, i5)) {
                        return i;
                    }
                    return i;
                } else {
                    if (r1.canMoveTo(29, i5)) {
                        return 29;
                    } else if (r1.canMoveTo(12, i5)) {
                        return 12;
                    } else if (r1.canMoveTo(17, i5)) {
                        return i;
                    }
                    return i;
                }
            } else {

                if (i1 >= x) {
                    if (r1.canMoveTo(28, i5)) {
                        return 28;
                    } else if (r1.canMoveTo(15, i5)) {
                        return 15;
                    } else if (r1.canMoveTo(13, i5)) {
                        return 13;
                    }
                } else {
                    if (r1.canMoveTo(25, i5)) {
                        return 25;
                    } else if (r1.canMoveTo(12, i5)) {
                        return 12;
                    } else if (r1.canMoveTo(13, i5)) {
                        return 13;
                    }
                }
                return 13;
            }
        } else if (DataUtil.absValue(i1 - x) <= i5) {
            return i4 < y ? 13 : i;
        } else {
            if (i1 > x) {
                if (i4 >= y) {
                    if (r1.canMoveTo(32, i5)) {
                        return 32;
                    } else if (r1.canMoveTo(15, i5)) {
                        return 15;
                    } else if (r1.canMoveTo(17, i5)) {
                        return i;
                    }
                    return i;
                } else {
                    if (r1.canMoveTo(28, i5)) {
                        return 28;
                    } else if (r1.canMoveTo(15, i5)) {
                        return 15;
                    } else if (r1.canMoveTo(13, i5)) {
                        return 13;
                    }
                }
            } else {
                if (i4 >= y) {
                    if (r1.canMoveTo(29, i5)) {
                        return 29;
                    } else if (r1.canMoveTo(12, i5)) {
                        return 12;
                    } else if (r1.canMoveTo(17, i5)) {
                        return i;
                    }
                    return i;
                } else {
                    if (r1.canMoveTo(25, i5)) {
                        return 25;
                    } else if (r1.canMoveTo(12, i5)) {
                        return 12;
                    } else if (r1.canMoveTo(13, i5)) {
                        return 13;
                    }
                }
            }
        }
        return 13;
    }

    private static boolean isInRange(Figure f1, Figure p1, int iConditionType, int iEffectType, int iEffectValue) {
        boolean result = false;
        int x1 = f1.getPosX();
        int y1 = f1.getY();

        if (f1.sprite == null) {
            return result;
        } else {
            // The hit box is iEffectType wide and centred on posX, starts iConditionType pixels
            // below centerY (a negative value moves it up) and is iEffectValue tall. It is tested
            // against the target's body box. A figure without a skill never counts as in range.
            if (DataUtil.overlaps(x1 - iEffectType / 2, y1 + iConditionType,
                    iEffectType, iEffectValue,
                    p1.getX() - p1.getWidth() / 2, p1.getY() - p1.getHeight(),
                    p1.getWidth(), p1.getHeight())) {
                result = true;
            }
        }
        return result;
    }

    private static boolean isInRangeWithDir(Figure f1, Figure p1, int iStepFactor, int iConditionType, int iEffectType, int iEffectValue) {
        boolean result = false;
        if (f1.sprite == null) {
            return false;
        }

        int fx = f1.getPosX();
        int fy = f1.getY();
        // When getFirstShort() is 1 the box lies to the left of posX, otherwise to the right,
        // pushed out by iStepFactor in either case.
        if (f1.sprite.getFacing() == 1) {

            result = DataUtil.overlaps(fx - iEffectType - iStepFactor, fy + iConditionType,
                    iEffectType, iEffectValue,
                    p1.getX() - p1.getWidth() / 2, p1.getY() - p1.getHeight(),
                    p1.getWidth(), p1.getHeight());
        } else {
            result = DataUtil.overlaps(fx + iStepFactor, fy + iConditionType,
                    iEffectType, iEffectValue,
                    p1.getX() - p1.getWidth() / 2, p1.getY() - p1.getHeight(),
                    p1.getWidth(), p1.getHeight());
        }
        return result;
    }

    /**
     * Looks for the farthest free spot up to iMinDistance pixels beside p1, on the caster's side
     * first, and walks toward it with stepPath.
     */
    public static boolean moveNextTo(Figure f1, Figure p1, short iMinDistance) {
        boolean good = false;
        boolean dealFront = true;
        int i4 = iMinDistance;
        int x = p1.getPosX();
        int y = p1.getPosY();

        if (f1.getPosX() < p1.getPosX()) {
            for (int i3 = i4; i3 >= 0; i3--) {
                if (GameController.currentMap.isBlockedFor(f1, x - i3, y) != 0) {
                    continue;
                }
                x = p1.getPosX() - i3;
                good = true;
                break;
            }

            if (!good) {
                for (int i3 = i4; i3 >= 0; i3--) {
                    if (GameController.currentMap.isBlockedFor(f1, x + i3, y) != 0) {
                        continue;
                    }
                    x = p1.getPosX() + i3;
                    return dealFront ? stepPath(f1, x, y) : good;
                }
            }

        } else {
            for (int i3 = i4; i3 >= 0; i3--) {
                if (GameController.currentMap.isBlockedFor(f1, x + i3, y) != 0) {
                    continue;
                }
                x = p1.getPosX() + i3;
                return dealFront ? stepPath(f1, x, y) : good;
            }

            if (!good) {
                for (int i3 = i4; i3 >= 0; i3--) {
                    if (GameController.currentMap.isBlockedFor(f1, x - i3, y) != 0) {
                        continue;
                    }
                    x = p1.getPosX() - i3;
                    return dealFront ? stepPath(f1, x, y) : good;
                }
            }
        }

        // no free spot found: give up without moving
        dealFront = good;
        return dealFront ? stepPath(f1, x, y) : good;
    }

    // picks the closest living enemy in sight range as the new target
    private static boolean attackNearestEnemy(Figure f1) {
        boolean result = false;
        // While CHARGES is above 0, one charge is used up and no target is searched for.
        if (DataUtil.getShortAt(f1.shortSlots, Figure.SHORT_SLOT_7) <= 0) {
            Figure nearest = null;
            int bestDistance = 2000000000;
            for (int i = 0; i < GameController.currentMap.sprites.size(); i++) {
                Figure p = (Figure) GameController.currentMap.sprites.elementAt(i);
                if (p.isInactive() || DataUtil.getByteAt(f1.byteSlots, Figure.ATTRIBUTE_SLOT) == DataUtil.getByteAt(p.byteSlots, Figure.ATTRIBUTE_SLOT)) {
                    continue;
                }
                short sight = DataUtil.getShortAt(f1.shortSlots, Figure.SHORT_SLOT_11);
                // Sight is a box 2 * SIGHT_RANGE square, centred horizontally and starting
                // SIGHT_RANGE above centerY. With 50 that is 100 by 100.
                if (!isInRange(f1, p, -sight, sight << 1, sight << 1)) {
                    continue;
                }
                // Squared distances are enough for comparing. 2000000000 only has to exceed any
                // real value.
                int distance = (f1.getX() - p.getX()) * (f1.getX() - p.getX())
                        + (f1.getY() - p.getY()) * (f1.getY() - p.getY());
                if (distance < bestDistance) {
                    bestDistance = distance;
                    nearest = p;
                }
            }
            if (nearest != null) {
                f1.updateTimers(nearest, nearest.getLimit(), 1);
                result = true;
            }
            return result;
        }
        short charges = DataUtil.getShortAt(f1.shortSlots, Figure.SHORT_SLOT_7);
        DataUtil.setShortAt(f1.shortSlots, Figure.SHORT_SLOT_7, (short) (charges - 1));
        return result;
    }

    private static boolean tryTeleport(Figure f1, int i1, int i4) {
        if (DataUtil.absValue(f1.getPosX() - i1) <= f1.getSpeedBonus() && DataUtil.absValue(f1.getY() - i4) <= f1.getSpeedBonus()) {
            f1.setX(i1);
            f1.setY(i4);
            f1.idle();
            return true;
        } else {
            return false;
        }
    }

    /**
     * On a STATUS_CHANCE percent roll the figure gets status 18. Otherwise MOVE_ATTEMPTS restarts
     * from 0.
     */
    private static void checkFlee(Figure f1) {
        if (DataUtil.randomInt(100) < DataUtil.getByteAt(f1.byteSlots, Figure.BYTE_SLOT_11)) {
            f1.tryMove(18);
        } else {
            DataUtil.setIntAt(f1.intSlots, Figure.ACTION_SLOT, 0);
        }
    }

    private static void startPathfinding(Figure f1, int iNewTargetX, int iNewTargetY) {
        f1.path = new Vector();
        // The goal is stored as a short, so coordinates above 32767 wrap.
        DataUtil.setIntAt(f1.intSlots, Figure.INT_SLOT_11, (short) iNewTargetX);
        DataUtil.setIntAt(f1.intSlots, Figure.INT_SLOT_12, (short) iNewTargetY);

        // The collision map is reloaded from the current tile data before every path search.
        GameController.currentMap.collisionMap.setGrid(GameController.currentMap.tileData, GameController.currentMap.mapColumns, GameController.currentMap.mapRows);
        f1.updatePath(GameController.currentMap, iNewTargetX, iNewTargetY);
    }

    /**
     * The first three entries of attack are effect codes. attack[3] is the horizontal offset of
     * the hit box from the caster, attack[4] its width and attack[5] its height. The box is
     * centred vertically on the caster. A skill's short at index 10 caps how many targets take
     * damage, and the cap is 1 without a skill.
     */
    public static void applySkill(short[] attack, int iSkillID, Figure caster, Sprite2 sparams, Skill skill) {
        boolean isQXFound = false;
        short iLimit = 1;

        if (iSkillID > 0 && skill != null) {
            iLimit = Skill.getShortAttr(skill, Skill.toSkillId(iSkillID), (byte) 10);
        }
        if (attack.length > 3) {
            int i = reverseOrder ? GameController.currentMap.sprites.size() - 1 : 0;
            int iTargetsRemaining = iLimit;
            for (; reverseOrder ? i >= 0 : i < GameController.currentMap.sprites.size(); i++) {
                Figure p1 = (Figure) GameController.currentMap.sprites.elementAt(i);
                // Same stepping as in updateProjectiles: together with i++, this walks the sprite
                // list backwards one figure at a time.
                if (reverseOrder) {
                    i -= 2;
                }
                if (p1.isInactive() || p1.sprite == null || p1.getAttribute() == caster.getAttribute()) {
                    continue;
                }

                short iEffectType = attack[4];
                short iEffectValue = attack[5];
                short iConditionType = attack[3];

                // In fast mode, a plain attack with one target left only lands on the caster's
                // current target.
                if (iTargetsRemaining == 1 && skill == null && caster.target != null && GameManager.fastMode
                        && p1 != caster.target) {
                    continue;
                }

                if (!isInRangeWithDir(caster, p1, iConditionType, -iEffectValue / 2, iEffectType, iEffectValue)) {
                    continue;
                }
                // Per-target codes: 1 deals damage, 1000 to 1999 adds buff (code - 1000), 52
                // knocks back, 54 stuns, and 53 and 55 start screen effects. Codes 400 to 499 only
                // record that they were seen here.
                for (int i2 = 0; i2 < 3; i2++) {
                    if (attack[i2] == 1) {
                        int i3 = 0;
                        if (iTargetsRemaining > 0) {
                            if (iSkillID > 0) {
                                int i7 = (short) Skill.applyEffect(caster, (short) iSkillID, p1, (short) iTargetsRemaining, false, skill);
                                if (iTargetsRemaining != i7) {
                                    System.out.println("中技能的 职业为 " + DataUtil.getByteAt(p1.byteSlots, Figure.BYTE_SLOT_12));
                                    Skill.applyHitEffect((short) iSkillID, caster, p1, skill);
                                    iTargetsRemaining = i7;
                                } else {
                                    // If applyEffect returns the count unchanged, it is raised by
                                    // one so that the decrement below cancels out. For example, 3
                                    // becomes 4 and then 3 again, so this target does not use up
                                    // the skill's target limit. A changed return value, say 2,
                                    // applies the hit effect and ends at 1.
                                    iTargetsRemaining = (short) (i7 + 1);
                                }
                            } else if (attack.length > 7) {
                                i3 = attack[7];
                            }

                            if (DataUtil.getByteAt(caster.byteSlots, Figure.MODE_SLOT) == 2) {
                                if (caster.target == null) {
                                    caster.setTarget(p1);
                                }
                            }

                            iTargetsRemaining = (short) (iTargetsRemaining - 1);
                            // Figures with skill id 7 take damage directly, with attack byte 0 and
                            // no skill event or trigger. The knockback code skips them too.
                            if (p1.sprite.getSeqStart() == 7) {
                                i3 += 100;
                                p1.takeDamage(getDamage(caster, p1, i3), 0, caster);
                            } else {
                                // attack[7] is extra damage on top of 100%. A value of 50 deals
                                // 150% of the rolled damage.
                                i3 += 100;
                                int i5 = getDamage(caster, p1, i3);
                                AiSkillManager.applySkillEvent(p1, (byte) 3, i5);
                                Skill.triggerSkill(p1, 2);

                                if (iSkillID == 0) {
                                    if (null != caster.selected) {
                                        caster.selected.size();
                                    }
                                    p1.takeDamage(i5, DataUtil.getByteAt(caster.byteSlots, Figure.BYTE_SLOT_17), caster);
                                } else {
                                    p1.takeDamage(i5, DataUtil.getByteAt(caster.byteSlots, Figure.BYTE_SLOT_17), caster);
                                }
                            }
                        }

                    } else if (attack[i2] >= 1000 && attack[i2] < 2000) {
                        p1.addSprite(attack[i2] - 1000, null);
                    } else if (attack[i2] == 53) {
                        MapRenderer.bounceIndex = 6;
                    } else if (attack[i2] == 52) {
                        System.out.println("击飞");

                        if (p1.sprite.getSeqStart() != 7) {
                            DataUtil.randomInt(100);
                            p1.faceTarget(caster);
                        }
                    } else if (attack[i2] >= 11000 && attack[i2] < 11999 || attack[i2] >= 10000 && attack[i2] < 10999) {
                    } else if (attack[i2] >= 400 && attack[i2] < 500) {
                        isQXFound = true;
                    } else if (attack[i2] >= 60 && attack[i2] < 80) {

                    } else if (attack[i2] == 54) {
                        p1.setHurt();
                    } else if (attack[i2] == 55) {
                        MapRenderer.fadeFrames = 20;
                    }

                }

            }

        } else if (caster != null) {
            DataUtil.setBoolAt(caster.byteSlots, Figure.BYTE_SLOT_13, true);

        }
        // Caster-side codes run once, after all targets. Codes 100 to 299 move the caster (code -
        // 100) pixels toward its facing when probe reports the way clear.
        for (int i = 0; i < 3; i++) {
            if (attack[i] == 51) {
                DataUtil.setBoolAt(caster.byteSlots, Figure.BYTE_SLOT_13, false);
            } else if (attack[i] == 53) {
                MapRenderer.bounceIndex = 6;
            } else if (attack[i] == 54) {
            } else if (attack[i] == 55) {
                MapRenderer.fadeFrames = 20;
            } else {
                if (attack[i] >= 100 && attack[i] < 300) {

                    // getFirstShort() 1 moves toward smaller x and 0 toward larger x. These match
                    // step codes 12 and 15.
                    if (caster.sprite.getFacing() == 1) {
                        if (0 == caster.checkBlocked(attack[i] - 100, 12)) {
                            caster.setX(caster.getX() - (attack[i] - 100));
                        }
                    } else if (caster.sprite.getFacing() == 0) {
                        if (0 == caster.checkBlocked(attack[i] - 100, 15)) {
                            caster.setX(caster.getX() + (attack[i] - 100));
                        }
                    }

                } else if (attack[i] >= 400 && attack[i] < 500) {
                    // A 400 to 499 command is sent only if at least one target in range was hit
                    // with it. With no targeting part it is always sent.
                    if (attack.length > 3) {
                        if (isQXFound) {
                            BaseScene.playSound(attack[i]);
                        }
                    } else {
                        BaseScene.playSound(attack[i]);
                    }

                } else if (attack[i] >= 60 && attack[i] < 80) {
                    if (attack.length > 3) {
                    }
                } else if (attack[i] == 1) {
                    // Code 1 applies sparams' stored skill (stateShorts[1]) from the figure whose
                    // id is in stateInts[0] back onto the caster. Ids of 0 or less are ignored.
                    if (sparams != null) {
                        int iRoleID = DataUtil.getIntAt(sparams.stateInts, 0);
                        short iSkillID2 = DataUtil.getShortAt(sparams.stateShorts, 1);
                        if (iRoleID > 0) {
                            Figure p1 = GameController.findById(iRoleID);// roleId
                            if (p1 != null) {
                                Skill.applyHitEffect(iSkillID2, p1, caster, skill);
                            }
                        }
                    }

                }
            }
        }
    }

}
