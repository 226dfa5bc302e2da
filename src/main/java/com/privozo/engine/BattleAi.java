/*
 * Drives combat for the figures on GameController.currentMap, covering summoning, per-tick unit
 * decisions, projectile hits, melee skill hits, walking and damage rolls. updateUnit is the
 * per-figure entry point: it picks a target through attackNearestEnemy, walks toward it or the
 * leader with stepPath or moveNextTo, and holds position once the target is inside its attack box.
 * stepPath steers directly with chooseDirection and tryTeleport, and switches to a tile path from
 * startPathfinding after repeated blocked steps. updateProjectiles and applySkill resolve hits
 * against the shared sprites vector and turn them into damage through getDamage and
 * Figure.takeDamage. The only state these methods share is the map, the figures' slot arrays and
 * this class's two static fields.
 */
package com.privozo.engine;

import com.privozo.data.AiSkillManager;
import com.privozo.data.EventProcessor;
import com.privozo.data.Figure;
import com.privozo.data.ResourceCache;
import com.privozo.data.Skill;
import com.privozo.data.Projectile;
import com.privozo.data.action.ActionHelper;
import com.privozo.game.BaseScene;
import com.privozo.game.GameController;
import com.privozo.game.GameCore;
import com.privozo.game.com.GameManager;
import com.privozo.util.DataUtil;

import java.util.Vector;

/**
 * All members are static; the class keeps no per-figure state of its own, as everything lives in
 * the Figure slot arrays and the current map.
 */
public final class BattleAi {

    /**
     * Value that updateUnit puts back into SHORT_SLOT_6 after firing its periodic trigger. With 50
     * the counter counts down from 50 to 0 and fires on the following call, so the trigger runs
     * once every 51 calls.
     */
    public static short defaultCooldown = 50;
    /**
     * When true, updateProjectiles and applySkill scan the sprites vector from last to first. This
     * decides which figures are hit first when a projectile's hit count or a skill's target limit
     * runs out.
     */
    public static boolean reverseOrder = false;

    /**
     * Places summons from (classId, team, count) triples on free tiles in growing rings around the
     * caster's tile, and adds each summon to the map's sprites with the caster as its leader.
     */
    public static void spawnUnits(Figure caster, short[] args) {
        boolean hasTriples = false;
        int start = 0;
        // A length one more than a multiple of three is used only when the leading value is 3, and
        // that value is then skipped. A length that is a multiple of three is taken whole when its
        // first value is positive. Any other shape spawns nothing. For example, {3, 7, 1, 2}
        // yields one triple: class 7, team 1, count 2.
        if (args.length % 3 == 1) {
            if (args[0] == 3) {
                hasTriples = true;
                start = 1;
            }
        } else if (args.length % 3 == 0 && args[0] > 0) {

            hasTriples = true;
        }
        if (hasTriples) {
            short[] summonDetail = new short[args.length - start];
            System.arraycopy(args, start, summonDetail, 0, summonDetail.length);
            // remaining is the total of all counts, for example 3 for {7, 1, 2, 9, 0, 1}. The
            // while loop runs until every unit has been placed.
            int remaining = 0;
            for (int i = 0; i < summonDetail.length / 3; i++) {
                remaining += summonDetail[i * 3 + 2];
            }
            // Rings start at distance 1, so the caster's own tile never receives a summon.
            int distance = 1;
            while (remaining > 0) {

                int x = caster.getPosX() / MapRenderer.tileWidth;
                int y = caster.getPosY() / MapRenderer.tileHeight;
                short[] pos = null;
                // Gathers the unblocked tiles of the ring of 8 * distance tiles at that distance
                // around the caster as x,y tile pairs, walking its four sides of 2 * distance tiles
                // each. distance grows while the current triple still has a count left.
                for (int j = 0; j < (distance << 3); j++) {
                    // Worked case for distance 1: side is j / 2 and step is -1 or 0, which gives
                    // (-1,-1), (0,-1), (1,-1), (1,0), (1,1), (0,1), (-1,1) and (-1,0) in that
                    // order. Each side starts at its own corner, so no corner is listed twice.
                    int side = j / (distance << 1);
                    int step = j % (distance << 1) - distance;
                    int dx = side == 0 ? step : side == 1 ? distance : side == 2 ? -step : -distance;
                    int dy = side == 0 ? -distance : side == 1 ? step : side == 2 ? distance : -step;
                    short[] tile = {(short) (x + dx), (short) (y + dy)};

                    // Tiles off the map, or where isBlockedAt returns non-zero, are dropped. pos
                    // stays null when the whole ring is unusable, and then no unit is placed from
                    // this ring.
                    if (tile[0] < 0 || tile[1] < 0 || tile[0] >= GameController.currentMap.mapColumns
                            || tile[1] >= GameController.currentMap.mapRows
                            || GameController.currentMap.isBlockedAt(tile[0], tile[1]) != 0) {
                        continue;
                    }

                    pos = DataUtil.appendShort(pos, tile[0]);
                    pos = DataUtil.appendShort(pos, tile[1]);
                }

                // Each free tile takes one unit of the front triple. When the front triple runs
                // out partway through a ring, the next triple continues on the tiles still left in
                // that ring.
                for (int j = 0; pos != null && j < pos.length / 2; j++) {
                    if (summonDetail.length != 0 && summonDetail[2] > 0) {
                        short classId = summonDetail[0];

                        short team = summonDetail[1];
                        // Tile coordinates go back to pixels at the tile's origin corner, for
                        // example tile (3, 2) with 16-pixel tiles gives (48, 32).
                        int spawnX = pos[j * 2] * MapRenderer.tileWidth;
                        int spawnY = pos[j * 2 + 1] * MapRenderer.tileHeight;
                        // A summon is built the same way whether or not GameManager.calculator is
                        // set.
                        if (GameManager.calculator != null) {
                            Figure summon = new Figure();
                            DataUtil.setByteAt(summon.byteSlots, Figure.BYTE_SLOT_15, (byte) 0);
                            DataUtil.setShortAt(summon.shortSlots, Figure.SHORT_SLOT_12, (short) GameController.currentMap.mapId);
                            DataUtil.setByteAt(summon.byteSlots, Figure.STAGE_SLOT, (byte) 3);
                            // Id is classId * 1000 plus the current sprite count, so class 7 on a
                            // map with 12 sprites gives 7012. The count grows with each addElement
                            // below, so summons made in one call get different ids.
                            DataUtil.setIntAt(summon.intSlots, Figure.ID_SLOT, (classId * 1000) + GameController.currentMap.sprites.size());
                            // The class template found by classId is applied before restoreFull
                            // and initSprite, so both of those work on the class's data.
                            summon = ResourceCache.applyEquip(summon, ResourceCache.findByKey(classId));
                            summon.restoreFull();
                            summon.initSprite();

                            // The team value goes into SHORT_SLOT_3, and -1 is stored as -1.
                            if (team == -1) {
                                DataUtil.setShortAt(summon.shortSlots, Figure.SHORT_SLOT_3, (short) -1);
                            } else {
                                DataUtil.setShortAt(summon.shortSlots, Figure.SHORT_SLOT_3, team);
                            }
                            // updateUnit later uses the leader to make the summon follow the
                            // caster and to pull it back when it strays more than 80 pixels.
                            summon.setLeader(caster);
                            summon.setX(spawnX);
                            summon.setY(spawnY);
                            // The spawn pixel is also kept in SAVED_X_SLOT and SAVED_Y_SLOT, in
                            // addition to the live position set just above.
                            DataUtil.setIntAt(summon.intSlots, Figure.SAVED_X_SLOT, spawnX);
                            DataUtil.setIntAt(summon.intSlots, Figure.SAVED_Y_SLOT, spawnY);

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
                            summon.setX(spawnX);
                            summon.setY(spawnY);
                            DataUtil.setIntAt(summon.intSlots, Figure.SAVED_X_SLOT, spawnX);
                            DataUtil.setIntAt(summon.intSlots, Figure.SAVED_Y_SLOT, spawnY);

                            summon.addSprite(17, null);

                            GameController.currentMap.sprites.addElement(summon);

                        }

                        // Once a triple's count reaches zero, its three values are cut off and the
                        // next triple moves to the front. The method returns as soon as none are
                        // left.
                        summonDetail[2]--;
                        remaining--;
                        if (summonDetail[2] == 0) {
                            summonDetail = DataUtil.removeRange(summonDetail, 0, 3);
                            if (summonDetail.length == 0 || summonDetail == null) {
                                return;
                            }
                        }
                    }
                }
                // A wider ring is tried only while units remain. For example, 10 units with 8 free
                // tiles at distance 1 put 8 summons in the first ring and 2 in the second.
                if (summonDetail != null && summonDetail[2] > 0) {
                    distance++;
                }
            }

        }

    }

    /**
     * Hits living figures on victim's own team whose centre lies in a width by height box around
     * victim's centre. It stops after maxHits figures. skillId -1 deals plain 100% damage from
     * attacker, and any other value applies that skill.
     */
    private static void applyAreaEffect(Figure victim, int width, int height, int maxHits, Figure attacker, int skillId) {

        // Scans every sprite in vector order, so when maxHits is smaller than the number of
        // matches, the earliest figures in the vector are the ones hit.
        for (int i = 0; i < GameController.currentMap.sprites.size(); i++) {
            Figure p = (Figure) GameController.currentMap.sprites.elementAt(i);
            if (p.isInactive()) {
                continue;
            }
            if (p.getAttribute() != victim.getAttribute()) {
                continue;
            }
            // Each candidate is tested as a 2 by 2 box at its getX and getY against the width by
            // height box centred on the victim. The victim itself usually passes this test, so it
            // can be hit a second time here.
            if (!DataUtil.overlaps(victim.getX() - width / 2, victim.getY() - height / 2, width, height,
                    p.getX(), p.getY(), 2, 2)) {
                continue;
            }
            if (skillId == -1) {
                // The damage roll uses percent 100, and the attacker's BYTE_SLOT_17 is passed to
                // takeDamage as the second argument.
                p.takeDamage(getDamage(attacker, p, 100), DataUtil.getByteAt(attacker.byteSlots, Figure.BYTE_SLOT_17), attacker);
            } else {

                // A separate Skill object is built for every figure the area touches.
                Skill skill = ResourceCache.buildSkill(skillId, true);
                Skill.applyHitEffect(Skill.toSkillId(skillId), attacker, p, skill);
            }
            // Callers in this class pass only a positive maxHits, because they check
            // effectDefs[16] > 0 first.
            maxHits--;
            if (maxHits == 0) {
                break;
            }
        }

    }

    /**
     * Both branches go to computeDamage, so the result does not depend on GameManager.calculator.
     */
    public static int getDamage(Figure attacker, Figure target, int percent) {
        int damage = 0;
        if (null != GameManager.calculator) {

            damage = computeDamage(attacker, target, percent);

        } else {
            damage = computeDamage(attacker, target, percent);
        }
        return damage;
    }

    /**
     * Rolls the damage attacker deals to target, scaled by percent, where 100 means full damage.
     * It can mark a critical and reads and writes the attacker's BYTE_SLOT_6.
     */
    private static int computeDamage(Figure attacker, Figure target, int percent) {
        int damage = 0;
        // A target with FLEE_SLOT 1 takes 0 and no roll is made.
        if (DataUtil.getByteAt(target.byteSlots, Figure.FLEE_SLOT) == 1) {
            System.out.println("对方无敌 ");
            return 0;
        } else {
            int iDefense = DataUtil.getIntAt(target.intSlots, Figure.STAT_C_SLOT);
            int minDamage = DataUtil.getIntAt(attacker.intSlots, Figure.STAT_A_SLOT);
            int maxDamage = DataUtil.getIntAt(attacker.intSlots, Figure.STAT_B_SLOT);
            // Zero defence gives exactly 1 damage, and the critical check below is skipped for it.
            if (iDefense == 0) {
                damage = 1;

            } else {
                if (minDamage == 0 && maxDamage == 0) {
                    System.out.println("攻击==0 ");
                    return 0;
                }
                // a fixed damage value (min == max) has no random spread
                int spread = maxDamage == minDamage ? 0
                        : DataUtil.absValue(DataUtil.random.nextInt() % (maxDamage - minDamage));
                // Worked example: with defence 50 and ActionHelper.limit 200, the factor is 100 -
                // 5000 / 200 = 75. With min 40 and spread 10 the base is 50, so 75 * 50 / 100 =
                // 37, and percent 150 gives 37 * 150 / 100 = 55. Each division truncates in turn.
                damage = (100 - iDefense * 100 / ActionHelper.limit) * (spread + minDamage) / 100 * percent / 100;
                // Defence at or above ActionHelper.limit makes the factor zero or negative, and
                // this clamps the result to 0.
                if (damage <= 0) {
                    damage = 0;
                }
                // A critical happens when the crit chance plus the streak of non-critical rolls
                // beats the roll. So each non-critical hit raises the next chance by one point,
                // and a critical resets the streak.
                int roll = DataUtil.randomInt(100);
                byte critChance = DataUtil.getByteAt(attacker.byteSlots, Figure.BYTE_STAT_0);
                byte missStreak = DataUtil.getByteAt(attacker.byteSlots, Figure.BYTE_SLOT_6);
                if (critChance + missStreak > roll) {
                    DataUtil.setByteAt(attacker.byteSlots, Figure.BYTE_SLOT_6, (byte) 0);
                    // A critical multiplies by 1.8 and adds 100000000 to the value passed on. For
                    // example, 37 becomes 37 * 18 / 10 = 66, plus 100000000.
                    damage = (damage * 18 / 10) + 100000000;
                } else {

                    // The streak is stored in a byte, so past 127 it wraps to a negative value.
                    DataUtil.setByteAt(attacker.byteSlots, Figure.BYTE_SLOT_6, (byte) (missStreak + 1));
                }
            }
        }

        return damage;
    }

    /**
     * Runs one decision tick for an AI figure. The guards below return early while it is busy,
     * frozen, waiting or animating. It then either follows its leader or a stored point when it
     * has no target, or chases and holds position beside its target.
     */
    public static void updateUnit(Figure unit) {

        // A figure without a sprite, an inactive one, one with MODE_SLOT 1 or one with BYTE_SLOT_8
        // set makes no decision.
        if (unit.sprite == null) {
            return;
        }
        if (unit.isInactive()) {
            return;
        }
        if (DataUtil.getByteAt(unit.byteSlots, Figure.MODE_SLOT) == 1) {
            return;
        }

        if (DataUtil.isTrueAt(unit.byteSlots, Figure.BYTE_SLOT_8)) {
            return;
        }

        // While the selected list has entries, the tick only releases the slots of kind-4 entries
        // through EventProcessor and removes them. No movement or targeting happens that call.
        if (unit.selected != null && unit.selected.size() > 0) {
            if (unit.selected != null && unit.selected.size() > 0) {
                for (int i = 0; i < unit.selected.size(); i++) {
                    int[] entry = (int[]) unit.selected.elementAt(i);
                    switch (entry[0]) {
                        case 4:
                            EventProcessor.releaseSlot((short) entry[1]);
                            unit.selected.removeElementAt(i);
                            break;
                        default:
                            break;
                    }
                }
            }
            return;
        }
        // A non-zero STATE_SLOT stops the tick. The leader checks further down use the same slot
        // to tell whether the leader is free.
        if (DataUtil.getByteAt(unit.byteSlots, Figure.STATE_SLOT) != 0) {
            return;
        }
        // A positive SHORT_SLOT_5 acts as a wait counter. It drops by one per call while
        // BYTE_SLOT_10 is 0 or less, and the unit does nothing else; moveNextTo success sets it to
        // 10.
        if (DataUtil.getShortAt(unit.shortSlots, Figure.SHORT_SLOT_5) > 0 && DataUtil.getByteAt(unit.byteSlots, Figure.BYTE_SLOT_10) <= 0) {
            DataUtil.setShortAt(unit.shortSlots, Figure.SHORT_SLOT_5, (byte) (DataUtil.getShortAt(unit.shortSlots, Figure.SHORT_SLOT_5) - 1));

            return;
        }
        // While the sprite plays sequence 2 to 7 or 10 to 12, no decision is made. stepPath
        // refuses to move during 10 to 12 for the same reason.
        if (unit.sprite.getSequence() >= 10 && unit.sprite.getSequence() <= 12) {
            return;
        }
        if (unit.sprite.getSequence() == 6) {
            return;
        }
        if (unit.sprite.getSequence() == 7) {
            return;
        }
        if (unit.sprite.getSequence() >= 2 && unit.sprite.getSequence() <= 5) {
            return;
        }

        // While BYTE_SLOT_10 is below 2, SHORT_SLOT_6 counts down. At zero it fires skill event 1
        // and trigger 4, then reloads defaultCooldown.
        if (DataUtil.getByteAt(unit.byteSlots, Figure.BYTE_SLOT_10) < 2) {
            if (DataUtil.getShortAt(unit.shortSlots, Figure.SHORT_SLOT_6) <= 0) {
                AiSkillManager.applySkillEvent(unit, (byte) 1, 0);
                Skill.triggerSkill(unit, 4);
                DataUtil.setShortAt(unit.shortSlots, Figure.SHORT_SLOT_6, defaultCooldown);
            } else {
                DataUtil.setShortAt(unit.shortSlots, Figure.SHORT_SLOT_6, (short) (DataUtil.getShortAt(unit.shortSlots, Figure.SHORT_SLOT_6) - 1));
            }
        }
        // Targeting and movement run only when BYTE_SLOT_10 is 0 or less.
        if (DataUtil.getByteAt(unit.byteSlots, Figure.BYTE_SLOT_10) <= 0) {
            if (unit.target == null) {
                // A unit in MODE_SLOT 2 never searches for a target itself; applySkill gives it
                // one when it hits something.
                if (DataUtil.getByteAt(unit.byteSlots, Figure.MODE_SLOT) == 2) {
                    return;
                }
                if (DataUtil.getByteAt(unit.byteSlots, Figure.PHASE_SLOT) == 0) {
                    // attackNearestEnemy runs in both calculator cases. The follow and idle logic
                    // inside runs only when no new target was picked.
                    if (DataUtil.getByteAt(unit.byteSlots, Figure.BYTE_SLOT_10) == 3 || (null != GameManager.calculator ? !attackNearestEnemy(unit) : !attackNearestEnemy(unit))) {
                        if (unit.leader != null && DataUtil.getByteAt(unit.leader.byteSlots, Figure.STATE_SLOT) == 0) {
                            // INT_SLOT_9 and INT_SLOT_10 hold a destination point. Both must be
                            // non-zero, so a point with an x or y of 0 counts as unset.
                            int targetX = DataUtil.getIntAt(unit.intSlots, Figure.INT_SLOT_9);
                            int targetY = DataUtil.getIntAt(unit.intSlots, Figure.INT_SLOT_10);
                            if (targetX != 0 && targetY != 0) {
                                stepPath(unit, targetX, targetY);
                            } else if (!isInRangeWithDir(unit, unit.leader, 0, 0, 0, 0)) {
                                // On success moveNextTo returns stepPath's arrival flag, and the
                                // 10-call wait then lets the unit settle beside the leader.
                                if (moveNextTo(unit, unit.leader, (short) 40)) {// 移动到敌人身边
                                    DataUtil.setShortAt(unit.shortSlots, Figure.SHORT_SLOT_5, (short) 10);
                                }
                            }
                            return;
                        }
                        // With no free leader, GameManager.calculator.onStart decides what happens
                        // when it is set. Otherwise the unit walks to the stored point, and
                        // PHASE_SLOT and BYTE_SLOT_3 are cleared on arrival or when there is no
                        // point.
                        if (null != GameManager.calculator) {
                            GameManager.calculator.onStart(unit);
                        } else {
                            int targetX = DataUtil.getIntAt(unit.intSlots, Figure.INT_SLOT_9);
                            int targetY = DataUtil.getIntAt(unit.intSlots, Figure.INT_SLOT_10);
                            if (targetX != 0 && targetY != 0) {
                                if (stepPath(unit, targetX, targetY)) {

                                    DataUtil.setByteAt(unit.byteSlots, Figure.PHASE_SLOT, (byte) 0);

                                    DataUtil.setByteAt(unit.byteSlots, Figure.BYTE_SLOT_3, (byte) 0);
                                }

                            } else {
                                DataUtil.setByteAt(unit.byteSlots, Figure.PHASE_SLOT, (byte) 0);

                                DataUtil.setByteAt(unit.byteSlots, Figure.BYTE_SLOT_3, (byte) 0);
                            }

                        }

                    }

                    return;
                }
                // PHASE_SLOT 2 is set by the leash check below and means going back to the leader.
                // Arriving, or finding the leader busy, ends it with an idle and phase 0.
                if (DataUtil.getByteAt(unit.byteSlots, Figure.PHASE_SLOT) == 2) {
                    if (unit.leader != null) {
                        if (DataUtil.getByteAt(unit.leader.byteSlots, Figure.STATE_SLOT) == 0) {
                            if (moveNextTo(unit, unit.leader, (short) 40)) {

                                unit.idle();
                                DataUtil.setShortAt(unit.shortSlots, Figure.SHORT_SLOT_5, (short) 10);
                                DataUtil.setByteAt(unit.byteSlots, Figure.PHASE_SLOT, (byte) 0);
                            }

                            return;
                        }

                        unit.idle();
                        DataUtil.setByteAt(unit.byteSlots, Figure.PHASE_SLOT, (byte) 0);

                    } else {
                        if (null != GameManager.calculator) {
                            // With no leader, GameManager.calculator.onEnd handles phase 2 when
                            // set. Otherwise, when a point is stored, phase and path mode are
                            // reset and a positive SHORT_SLOT_7 delay is cleared, so the next
                            // search is not held back.
                            GameManager.calculator.onEnd(unit);
                        } else {
                            int targetX = DataUtil.getIntAt(unit.intSlots, Figure.INT_SLOT_9);
                            int targetY = DataUtil.getIntAt(unit.intSlots, Figure.INT_SLOT_10);
                            if (targetX != 0 && targetY != 0) {
                                DataUtil.setByteAt(unit.byteSlots, Figure.PHASE_SLOT, (byte) 0);

                                DataUtil.setByteAt(unit.byteSlots, Figure.BYTE_SLOT_3, (byte) 0);
                                if (DataUtil.getShortAt(unit.shortSlots, Figure.SHORT_SLOT_7) > 0) {
                                    DataUtil.setShortAt(unit.shortSlots, Figure.SHORT_SLOT_7, (short) 0);
                                }
                            }

                        }
                    }

                }
                return;
            } else {
                // Leash: a leader more than 80 pixels away on either axis makes the unit drop its
                // target and switch to phase 2.
                if (unit.leader != null && (DataUtil.absValue(unit.leader.getX() - unit.getX()) > 80 || DataUtil.absValue(unit.leader.getY() - unit.getY()) > 80)) {
                    unit.clearTarget();
                    DataUtil.setByteAt(unit.byteSlots, Figure.PHASE_SLOT, (byte) 2);
                    return;
                } else {
                    // The target is kept only while it is on another team and its STAGE_SLOT is
                    // not 11. It is dropped when it is busy, not active or inactive.
                    if (unit.target.getAttribute() != unit.getAttribute() && DataUtil.getByteAt(unit.target.byteSlots, Figure.STAGE_SLOT) != 11) {
                        if (DataUtil.getByteAt(unit.target.byteSlots, Figure.STATE_SLOT) != 0 || !DataUtil.isTrueAt(unit.target.byteSlots, Figure.ACTIVE_SLOT)) {
                            unit.clearTarget();
                            return;
                        }
                        if (unit.target.isInactive()) {
                            unit.clearTarget();
                            return;
                        }
                        if (unit.sprite.getSequence() >= 10 && unit.sprite.getSequence() <= 12) {
                            return;
                        }
                        Figure target = unit.target;

                        // The attack box is SHORT_SLOT_8 * 2 pixels wide, centred on the unit's
                        // posX, and 11 pixels tall ending at getY. For example, SHORT_SLOT_8 of 20
                        // gives a 40-pixel-wide strip.
                        if (null != GameManager.calculator ? isInRange(unit, target, -11, DataUtil.getShortAt(unit.shortSlots, Figure.SHORT_SLOT_8) * 2, 11)
                                : isInRange(unit, target, -11, DataUtil.getShortAt(unit.shortSlots, Figure.SHORT_SLOT_8) * 2, 11)) {

                            // In range, the unit turns to the target and stops walking, since
                            // sequence 1 is cut to idle, so it holds position instead of pushing
                            // into the target.
                            unit.updateFacing();
                            if (unit.sprite.getSequence() == 1) {
                                unit.idle();
                            }
                            // ACTION_SLOT is compared with SHORT_SLOT_9 * 100 / targetFps. For
                            // example, 30 at 15 fps gives a threshold of 200. checkFlee runs when
                            // the counter is above the threshold, or when it is 0 or less.
                            int moveAttempts = DataUtil.getIntAt(unit.intSlots, Figure.ACTION_SLOT);
                            short maxHp = DataUtil.getShortAt(unit.shortSlots, Figure.SHORT_SLOT_9);
                            if (moveAttempts > 0) {
                                if (moveAttempts > maxHp * 100 / GameCore.targetFps) {
                                    checkFlee(unit);
                                }
                            } else {
                                checkFlee(unit);
                            }

                            return;
                        }
                        // Out of range, a counter already past the threshold is set to -1. This
                        // makes checkFlee run on the very next in-range tick.
                        int moveAttempts = DataUtil.getIntAt(unit.intSlots, Figure.ACTION_SLOT);
                        short maxHp = DataUtil.getShortAt(unit.shortSlots, Figure.SHORT_SLOT_9);
                        if (moveAttempts > 0) {
                            if (moveAttempts > maxHp * 100 / GameCore.targetFps) {
                                DataUtil.setIntAt(unit.intSlots, Figure.ACTION_SLOT, -1);

                            }
                        }

                        // A unit in MODE_SLOT 2 keeps its target but does not chase it.
                        if (DataUtil.getByteAt(unit.byteSlots, Figure.MODE_SLOT) == 2) {
                            return;
                        }

                        try {
                            Figure p = unit.target;
                            int x;
                            // The unit keeps its own y when it already lies within the target's
                            // vertical band, so it closes in sideways. Otherwise it heads for the
                            // target's posY.
                            int y = target.getPosY();
                            if (unit.getY() > p.getPosY() - p.getHeight()
                                    && unit.getY() < p.getExtent() + p.getHeight()) {
                                y = unit.getY();
                            }

                            // stand beside the target on the near side, else the far side, else on it
                            if (unit.getPosX() < p.getPosX()) {
                                // The spot is half the target's width plus 10 pixels to the side.
                                // For example, getX 200 and width 30 give 175 on the left and 225
                                // on the right.
                                x = p.getX() - p.getWidth() / 2 - 10;

                                if (GameController.currentMap.isBlockedFor(unit, x, y) != 0) {
                                    x = p.getX() + p.getWidth() / 2 + 10;

                                    if (GameController.currentMap.isBlockedFor(unit, x, y) != 0) {
                                        x = p.getX();
                                    }
                                }
                            } else {
                                x = p.getX() + p.getWidth() / 2 + 10;
                                if (GameController.currentMap.isBlockedFor(unit, x, y) != 0) {
                                    x = p.getX() - p.getWidth() / 2 - 10;

                                    if (GameController.currentMap.isBlockedFor(unit, x, y) != 0) {
                                        x = p.getX();
                                    }
                                }
                            }
                            stepPath(unit, x, y);
                        } catch (final Exception e) {

                        }
                        unit.updateTimers(null, 0, 0);

                        return;
                    }
                    // A target on the unit's own team, or one with STAGE_SLOT 11, is dropped.
                    unit.clearTarget();
                    return;
                }
            }
        }
    }

    /**
     * Moves each projectile carried by figure and applies its hits to enemy figures whose body box
     * overlaps the projectile's box. A projectile is removed when its hits run out or its lifetime
     * ends.
     */
    public static void updateProjectiles(Figure figure) {
        if (figure.effects == null || figure.effects.size() <= 0) {
            return;
        }
        // Projectile fields: ints[1] is the shooter id and bytes[1] its faction. shorts[0] and
        // shorts[1] are the hit point, and getWidth and getHeight are the box width and height. shorts[3]
        // is the skill id, or -1 for plain damage. shorts[4] is a row in class 23, shorts[6] the
        // hits left and shorts[2] the lifetime.
        for (int index = 0; index < figure.effects.size(); index++) {
            Projectile projectile = (Projectile) figure.effects.elementAt(index);
            // The shooter is looked up by id for each projectile. Its stats feed the damage roll,
            // and its BYTE_SLOT_17 is passed on to takeDamage.
            Figure shooter = GameController.findById(DataUtil.getIntAt(projectile.ints, 1));// roleId
            {
                // In reverse order, i is lowered by 2 after the fetch and the loop adds 1, so the
                // net step is -1. With 5 sprites this visits 4, 3, 2, 1, 0, and the decrement
                // happens before any continue, so no index is skipped.
                for (int i = (reverseOrder ? GameController.currentMap.sprites.size() - 1 : 0); reverseOrder ? i >= 0 : i < GameController.currentMap.sprites.size(); i++) {
                    Figure p = (Figure) GameController.currentMap.sprites.elementAt(i);
                    if (reverseOrder) {
                        i -= 2;
                    }
                    if (p.isInactive() || p.sprite == null) {
                        continue;
                    }
                    // Figures whose ATTRIBUTE_SLOT equals the projectile's bytes[1] are never hit.
                    if (DataUtil.getByteAt(p.byteSlots, Figure.ATTRIBUTE_SLOT) == DataUtil.getByteAt(projectile.bytes, 1)) {
                        continue;
                    }
                    // A projectile with no hits left stops scanning at once.
                    int hitsLeft = DataUtil.getShortAt(projectile.shorts, 6);
                    if (hitsLeft <= 0) {
                        break;
                    }
                    int boxWidth = projectile.getWidth();
                    int boxHeight = projectile.getHeight();
                    // The projectile box is centred horizontally on shorts[0] and has its bottom
                    // edge at shorts[1].
                    int boxX = DataUtil.getShortAt(projectile.shorts, 0) - boxWidth / 2;
                    int boxY = DataUtil.getShortAt(projectile.shorts, 1) - boxHeight;

                    // The figure's body box is getWidth wide, centred on getX, and runs from getY
                    // - getExtent down to getY.
                    if (!DataUtil.overlaps(p.getX() - p.getWidth() / 2, p.getY() - p.getExtent(), p.getWidth(), p.getExtent(),
                            boxX, boxY, boxWidth, boxHeight)) {
                        continue;
                    }

                    // items records figures this projectile has already hit, so a projectile with
                    // several hits strikes each figure at most once.
                    if (projectile.items.indexOf(p) != -1) {
                        continue;
                    }
                    // From this row, [8] is the effect sprite added to the victim, [14] a sound
                    // played when positive, and [16], [17] and [18] the hit limit, width and
                    // height of the area effect.
                    short[] effectDefs = ResourceCache.getFirstCls(23).shortRows[DataUtil.getShortAt(projectile.shorts, 4)];
                    if (DataUtil.getShortAt(projectile.shorts, 3) == -1) {
                        // Plain damage is applied first, then the area hit around the victim, then
                        // the effect sprite.
                        p.takeDamage(getDamage(shooter, p, 100), DataUtil.getByteAt(shooter.byteSlots, Figure.BYTE_SLOT_17), shooter);
                        if (effectDefs.length > 16 && effectDefs[16] > 0) {
                            applyAreaEffect(p, effectDefs[17], effectDefs[18], effectDefs[16], shooter, -1);
                        }
                        p.addSprite(effectDefs[8], null);
                    } else {
                        // With a skill, the effect sprite comes first, then the skill's hit
                        // effect, then the area effect with the same skill id.
                        p.addSprite(effectDefs[8], null);
                        short skillId = DataUtil.getShortAt(projectile.shorts, 3);
                        Skill skill = ResourceCache.buildSkill(skillId, true);
                        Skill.applyHitEffect(Skill.toSkillId(skillId), shooter, p, skill);
                        if (effectDefs.length > 16 && effectDefs[16] > 0) {
                            applyAreaEffect(p, effectDefs[17], effectDefs[18], effectDefs[16], shooter, skillId);
                        }
                    }
                    if (effectDefs[14] > 0) {
                        BaseScene.playSound(effectDefs[14]);
                    }
                    // While hits remain, the victim is remembered and the scan goes on to the next
                    // figure.
                    short remainingHits = (short) (hitsLeft - 1);
                    DataUtil.setShortAt(projectile.shorts, 6, remainingHits);
                    if (remainingHits > 0) {
                        projectile.items.addElement(p);
                        continue;
                    }
                    // When a hit uses up the last count, the projectile is removed and the method
                    // returns. Later projectiles in figure.effects are not moved or checked until
                    // the next call.
                    figure.effects.removeElementAt(index);
                    index--;
                    return;
                }

                // A projectile that still has hits moves on once per call, after its hit scan.
                projectile.advance();

                // An expired projectile is removed, and index steps back so the next one is not
                // skipped.
                if (DataUtil.getShortAt(projectile.shorts, 2) <= 0) {
                    figure.effects.removeElementAt(index);
                    index--;
                    continue;
                }
            }
        }

    }

    /**
     * Moves unit one step toward (targetX, targetY) and returns true only on arrival, through a
     * tryTeleport snap or by reaching the end of a path. BYTE_SLOT_3 holds the mode: 0 steers
     * directly and 1 follows unit.path.
     */
    public static boolean stepPath(Figure unit, int targetX, int targetY) {
        boolean arrived = false;
        if (unit.sprite.getSequence() >= 10 && unit.sprite.getSequence() <= 12) {
            return arrived;
        }

        // In direct mode, chooseDirection picks a step code, and tryTeleport is tested before
        // moving so a unit already close finishes at once.
        if (DataUtil.getByteAt(unit.byteSlots, Figure.BYTE_SLOT_3) == 0) {

            int step = -1;
            step = chooseDirection(unit, targetX, targetY);
            if (tryTeleport(unit, targetX, targetY)) {
                return true;
            }

            if (step != -111) {
                // counterA counts blocked steps. On the step where counterA % 50 is 49, the unit
                // switches to path mode and builds a path. An empty path sends it back to direct
                // mode and makes it idle.
                if (!unit.canMoveTo(step, unit.getSpeedBonus())) {
                    if (unit.counterA % 50 == 49) {
                        System.out.println("A* 算法");
                        DataUtil.setByteAt(unit.byteSlots, Figure.BYTE_SLOT_3, (byte) 1);
                        startPathfinding(unit, targetX, targetY);
                        unit.counterA = 0;
                        unit.counterB = 0;
                        if (unit.path == null || unit.path.size() == 0) {
                            DataUtil.setByteAt(unit.byteSlots, Figure.BYTE_SLOT_3, (byte) 0);
                            unit.idle();
                        }
                    } else {
                        unit.counterA++;
                    }
                } else {
                    // A free step returns false even when the step brings the unit onto the
                    // target.
                    unit.tryMove(step);
                    return arrived;
                }
            }
        } else if (DataUtil.getByteAt(unit.byteSlots, Figure.BYTE_SLOT_3) == 1) {
            int x = unit.getPosX();
            int y = unit.getPosY();
            int col = x / MapRenderer.tileWidth;
            int row = y / MapRenderer.tileHeight;
            // A unit with a target or leader drops its path every 100 calls and goes back to
            // direct steering. This lets a moving target be followed without replanning on every
            // step.
            if (!(unit.target == null && unit.leader == null)) {
                if (unit.counterB % 100 == 99) {
                    System.out.println("重新计算");
                    unit.counterB = 0;
                    unit.path = new Vector();
                    DataUtil.setByteAt(unit.byteSlots, Figure.BYTE_SLOT_3, (byte) 0);
                    return arrived;
                }
                unit.counterB++;
            }

            if (unit.path != null && unit.path.size() > 0) {
                byte[] waypoint = (byte[]) unit.path.elementAt(unit.path.size() - 1);
                // When the unit reaches a waypoint, that waypoint is popped. Popping the last one
                // finishes with true.
                if (col == waypoint[0] && row == waypoint[1]) {
                    if (unit.path.size() == 1) {
                        unit.idle();
                    }
                    unit.path.removeElementAt(unit.path.size() - 1);
                    if (unit.path.size() == 0) {
                        DataUtil.setByteAt(unit.byteSlots, Figure.BYTE_SLOT_3, (byte) 0);
                        return true;
                    }
                    waypoint = (byte[]) unit.path.elementAt(unit.path.size() - 1);
                }
                // A last waypoint that differs from the unit's tile on both axes is dropped
                // without being reached, and the unit idles.
                if (col != waypoint[0] && row != waypoint[1] && unit.path.size() == 1) {
                    unit.path.removeElementAt(unit.path.size() - 1);
                    unit.idle();
                    return arrived;
                }

                // The step codes match chooseDirection's: 13 lowers the row, 17 raises it, 12
                // lowers the column and 15 raises it. A blocked step rebuilds the path toward the
                // original target.
                if (col == waypoint[0]) {

                    if (waypoint[1] < row) {
                        if (unit.canMoveTo(13, unit.getSpeedBonus())) {
                            unit.tryMove(13);
                        } else {
                            startPathfinding(unit, targetX, targetY);
                        }

                    } else {
                        if (unit.canMoveTo(17, unit.getSpeedBonus())) {
                            unit.tryMove(17);
                        } else {
                            startPathfinding(unit, targetX, targetY);
                        }

                    }
                } else if (row == waypoint[1]) {
                    if (waypoint[0] < col) {
                        if (unit.canMoveTo(12, unit.getSpeedBonus())) {
                            unit.tryMove(12);
                        } else {
                            startPathfinding(unit, targetX, targetY);
                        }

                    } else {
                        if (unit.canMoveTo(15, unit.getSpeedBonus())) {
                            unit.tryMove(15);
                        } else {
                            startPathfinding(unit, targetX, targetY);
                        }

                    }
                } else if (col + 1 == waypoint[0] && row + 1 == waypoint[1]) {
                    if (unit.canMoveTo(32, unit.getSpeedBonus())) {
                        unit.tryMove(32);
                    } else if (unit.canMoveTo(15, unit.getSpeedBonus())) {
                        unit.tryMove(15);
                    } else if (unit.canMoveTo(17, unit.getSpeedBonus())) {
                        unit.tryMove(17);
                    } else {
                        startPathfinding(unit, targetX, targetY);
                    }
                } else if (col - 1 == waypoint[0] && row + 1 == waypoint[1]) {
                    if (unit.canMoveTo(29, unit.getSpeedBonus())) {
                        unit.tryMove(29);
                    } else if (unit.canMoveTo(12, unit.getSpeedBonus())) {
                        unit.tryMove(12);
                    } else if (unit.canMoveTo(17, unit.getSpeedBonus())) {
                        unit.tryMove(17);
                    } else {
                        startPathfinding(unit, targetX, targetY);
                    }
                } else if (col + 1 == waypoint[0] && row - 1 == waypoint[1]) {
                    if (unit.canMoveTo(28, unit.getSpeedBonus())) {
                        unit.tryMove(28);
                    } else if (unit.canMoveTo(15, unit.getSpeedBonus())) {
                        unit.tryMove(15);
                    } else if (unit.canMoveTo(13, unit.getSpeedBonus())) {
                        unit.tryMove(13);
                    } else {
                        startPathfinding(unit, targetX, targetY);
                    }
                } else if (col - 1 == waypoint[0] && row - 1 == waypoint[1]) {
                    if (unit.canMoveTo(25, unit.getSpeedBonus())) {
                        unit.tryMove(25);
                    } else if (unit.canMoveTo(12, unit.getSpeedBonus())) {
                        unit.tryMove(12);
                    } else if (unit.canMoveTo(13, unit.getSpeedBonus())) {
                        unit.tryMove(13);
                    } else {
                        startPathfinding(unit, targetX, targetY);
                    }
                }
                // The tile is recomputed after the step, so a waypoint reached during this call is
                // popped now instead of on the next call.
                x = unit.getPosX();
                y = unit.getPosY();
                col = x / MapRenderer.tileWidth;
                row = y / MapRenderer.tileHeight;

                if (col == waypoint[0] && row == waypoint[1]) {
                    unit.path.removeElementAt(unit.path.size() - 1);
                    if (unit.path.size() == 0) {
                        unit.idle();
                        DataUtil.setByteAt(unit.byteSlots, Figure.BYTE_SLOT_3, (byte) 0);

                        return true;
                    }
                }
                if (unit.path.size() == 0) {
                    unit.idle();
                }
            } else {
                // With no path left in path mode, the unit idles, returns to direct mode and also
                // drops its target.
                unit.idle();
                DataUtil.setByteAt(unit.byteSlots, Figure.BYTE_SLOT_3, (byte) 0);
                unit.clearTarget();
            }

        }

        return arrived;
    }

    /**
     * Returns the step code toward the target along the dominant axis, trying the matching
     * diagonal first and then its axis steps. x comes from getPosX and y from getY.
     */
    private static int chooseDirection(Figure unit, int targetX, int targetY) {
        int stepPlusY = 17;
        int x = unit.getPosX();
        int y = unit.getY();
        int range = unit.getSpeedBonus();
        // Example: a unit at (100, 100) with range 4 and target (200, 120). |dx| 100 beats |dy|
        // 20, and 20 is over 4, so it tries 32, then 15, then falls back to 17.
        if (DataUtil.absValue(targetX - x) > DataUtil.absValue(targetY - y)) {
            // When the minor axis is already within getSpeedBonus, a pure horizontal step is
            // returned without any canMoveTo test.
            if (DataUtil.absValue(targetY - y) <= range) {
                return targetX >= x ? 15 : 12;

            } else if (targetY > y) {
                if (targetX >= x) {
                    if (unit.canMoveTo(32, range)) {
                        return 32;
                    } else if (unit.canMoveTo(15, range)) {
                        return 15;
                    } else if (unit.canMoveTo(17, range)) {
                        return stepPlusY;
                    }
                    return stepPlusY;
                } else {
                    if (unit.canMoveTo(29, range)) {
                        return 29;
                    } else if (unit.canMoveTo(12, range)) {
                        return 12;
                    } else if (unit.canMoveTo(17, range)) {
                        return stepPlusY;
                    }
                    return stepPlusY;
                }
            } else {

                if (targetX >= x) {
                    if (unit.canMoveTo(28, range)) {
                        return 28;
                    } else if (unit.canMoveTo(15, range)) {
                        return 15;
                    } else if (unit.canMoveTo(13, range)) {
                        return 13;
                    }
                } else {
                    if (unit.canMoveTo(25, range)) {
                        return 25;
                    } else if (unit.canMoveTo(12, range)) {
                        return 12;
                    } else if (unit.canMoveTo(13, range)) {
                        return 13;
                    }
                }
                // When every upward option is blocked, the upward step 13 is still returned. The
                // downward cases fall back to 17 instead.
                return 13;
            }
        } else if (DataUtil.absValue(targetX - x) <= range) {
            return targetY < y ? 13 : stepPlusY;
        } else {
            if (targetX > x) {
                if (targetY >= y) {
                    if (unit.canMoveTo(32, range)) {
                        return 32;
                    } else if (unit.canMoveTo(15, range)) {
                        return 15;
                    } else if (unit.canMoveTo(17, range)) {
                        return stepPlusY;
                    }
                    return stepPlusY;
                } else {
                    if (unit.canMoveTo(28, range)) {
                        return 28;
                    } else if (unit.canMoveTo(15, range)) {
                        return 15;
                    } else if (unit.canMoveTo(13, range)) {
                        return 13;
                    }
                }
            } else {
                if (targetY >= y) {
                    if (unit.canMoveTo(29, range)) {
                        return 29;
                    } else if (unit.canMoveTo(12, range)) {
                        return 12;
                    } else if (unit.canMoveTo(17, range)) {
                        return stepPlusY;
                    }
                    return stepPlusY;
                } else {
                    if (unit.canMoveTo(25, range)) {
                        return 25;
                    } else if (unit.canMoveTo(12, range)) {
                        return 12;
                    } else if (unit.canMoveTo(13, range)) {
                        return 13;
                    }
                }
            }
        }
        return 13;
    }

    /**
     * Returns true when the box given by offsetY, width and height around unit overlaps target's
     * body box. For sight 60, attackNearestEnemy passes -60, 120, 120: a 120-pixel square centred
     * on (posX, getY).
     */
    private static boolean isInRange(Figure unit, Figure target, int offsetY, int width, int height) {
        boolean result = false;
        int x1 = unit.getPosX();
        int y1 = unit.getY();

        if (unit.sprite == null) {
            return result;
        } else {
            // The hit box is width wide and centred on posX, starts offsetY pixels below
            // centerY (a negative value moves it up) and is height tall. It is tested
            // against the target's body box. A figure without a skill never counts as in range.
            if (DataUtil.overlaps(x1 - width / 2, y1 + offsetY,
                    width, height,
                    target.getX() - target.getWidth() / 2, target.getY() - target.getHeight(),
                    target.getWidth(), target.getHeight())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Tests a facing-dependent box against target's body box. Example from applySkill: with facing
     * 1, fx 100, offsetX 10, width 40 and height 20, the box spans x 50 to 90 and y from getY - 10
     * to getY + 10.
     */
    private static boolean isInRangeWithDir(Figure unit, Figure target, int offsetX, int offsetY, int width, int height) {
        boolean result = false;
        if (unit.sprite == null) {
            return false;
        }

        int fx = unit.getPosX();
        // Like isInRange, x comes from posX and y from getY.
        int fy = unit.getY();
        // When getFirstShort() is 1 the box lies to the left of posX, otherwise to the right,
        // pushed out by offsetX in either case.
        if (unit.sprite.getFacing() == 1) {

            result = DataUtil.overlaps(fx - width - offsetX, fy + offsetY,
                    width, height,
                    target.getX() - target.getWidth() / 2, target.getY() - target.getHeight(),
                    target.getWidth(), target.getHeight());
        } else {
            result = DataUtil.overlaps(fx + offsetX, fy + offsetY,
                    width, height,
                    target.getX() - target.getWidth() / 2, target.getY() - target.getHeight(),
                    target.getWidth(), target.getHeight());
        }
        return result;
    }

    /**
     * Looks for the farthest free spot up to maxDistance pixels beside target, on the caster's
     * side first, and walks toward it with stepPath.
     */
    public static boolean moveNextTo(Figure unit, Figure target, short maxDistance) {
        // found marks a free spot from the first, caster-side scan; dealFront stays true inside
        // the loops.
        boolean found = false;
        boolean dealFront = true;
        int x = target.getPosX();
        int y = target.getPosY();

        // Each scan starts at maxDistance and moves inward, so the spot farthest from the target
        // is taken first. For example, with maxDistance 40 and target posX 300, a unit on the left
        // tries 260 first, then 261, and so on up to 300, always at the target's posY.
        if (unit.getPosX() < target.getPosX()) {
            for (int distance = maxDistance; distance >= 0; distance--) {
                if (GameController.currentMap.isBlockedFor(unit, x - distance, y) != 0) {
                    continue;
                }
                x = target.getPosX() - distance;
                found = true;
                break;
            }

            if (!found) {
                // This scan runs only when no caster-side spot was found, and x still holds the
                // target's posX there.
                for (int distance = maxDistance; distance >= 0; distance--) {
                    if (GameController.currentMap.isBlockedFor(unit, x + distance, y) != 0) {
                        continue;
                    }
                    x = target.getPosX() + distance;
                    return dealFront ? stepPath(unit, x, y) : found;
                }
            }

        } else {
            // On the right, the first free spot returns straight into stepPath, and found stays
            // false.
            for (int distance = maxDistance; distance >= 0; distance--) {
                if (GameController.currentMap.isBlockedFor(unit, x + distance, y) != 0) {
                    continue;
                }
                x = target.getPosX() + distance;
                return dealFront ? stepPath(unit, x, y) : found;
            }

            if (!found) {
                for (int distance = maxDistance; distance >= 0; distance--) {
                    if (GameController.currentMap.isBlockedFor(unit, x - distance, y) != 0) {
                        continue;
                    }
                    x = target.getPosX() - distance;
                    return dealFront ? stepPath(unit, x, y) : found;
                }
            }
        }

        // no free spot found: give up without moving
        dealFront = found;
        return dealFront ? stepPath(unit, x, y) : found;
    }

    // picks the closest living enemy in sight range as the new target
    private static boolean attackNearestEnemy(Figure unit) {
        boolean result = false;
        // A positive SHORT_SLOT_7 delays searching: it drops by one per call and the method
        // returns false without scanning.
        if (DataUtil.getShortAt(unit.shortSlots, Figure.SHORT_SLOT_7) <= 0) {
            Figure nearest = null;
            int bestDistance = 2000000000;
            for (int i = 0; i < GameController.currentMap.sprites.size(); i++) {
                Figure p = (Figure) GameController.currentMap.sprites.elementAt(i);
                // Inactive figures and figures sharing the unit's ATTRIBUTE_SLOT are skipped, and
                // the rest must fall inside the sight square from SHORT_SLOT_11.
                if (p.isInactive() || DataUtil.getByteAt(unit.byteSlots, Figure.ATTRIBUTE_SLOT) == DataUtil.getByteAt(p.byteSlots, Figure.ATTRIBUTE_SLOT)) {
                    continue;
                }
                short sight = DataUtil.getShortAt(unit.shortSlots, Figure.SHORT_SLOT_11);
                if (!isInRange(unit, p, -sight, sight << 1, sight << 1)) {
                    continue;
                }
                // Candidates are compared by squared pixel distance. On a tie the earlier figure
                // in the vector is kept.
                int distance = (unit.getX() - p.getX()) * (unit.getX() - p.getX())
                        + (unit.getY() - p.getY()) * (unit.getY() - p.getY());
                if (distance < bestDistance) {
                    bestDistance = distance;
                    nearest = p;
                }
            }
            if (nearest != null) {
                // The chosen figure is handed to updateTimers with its getLimit value, and true
                // tells updateUnit to skip its follow and idle logic.
                unit.updateTimers(nearest, nearest.getLimit(), 1);
                result = true;
            }
            return result;
        }
        DataUtil.setShortAt(unit.shortSlots, Figure.SHORT_SLOT_7, (short) (DataUtil.getShortAt(unit.shortSlots, Figure.SHORT_SLOT_7) - 1));
        return result;
    }

    /**
     * When the unit is within getSpeedBonus of the target on both axes, using posX and getY, it is
     * placed exactly on the target and idled. For example, with a bonus of 4, posX 98 snaps to a
     * target x of 100.
     */
    private static boolean tryTeleport(Figure unit, int targetX, int targetY) {
        if (DataUtil.absValue(unit.getPosX() - targetX) <= unit.getSpeedBonus() && DataUtil.absValue(unit.getY() - targetY) <= unit.getSpeedBonus()) {
            unit.setX(targetX);
            unit.setY(targetY);
            unit.idle();
            return true;
        } else {
            return false;
        }
    }

    /**
     * With a chance of BYTE_SLOT_11 in 100, the unit starts step 18. Otherwise ACTION_SLOT is
     * reset to 0 so the threshold count starts over.
     */
    private static void checkFlee(Figure unit) {
        if (DataUtil.randomInt(100) < DataUtil.getByteAt(unit.byteSlots, Figure.BYTE_SLOT_11)) {
            unit.tryMove(18);
        } else {
            DataUtil.setIntAt(unit.intSlots, Figure.ACTION_SLOT, 0);
        }
    }

    /**
     * Each call starts a new path vector. It stores the target narrowed to short in INT_SLOT_11
     * and INT_SLOT_12, and rebuilds the collision grid from the map's tile data before updatePath
     * runs.
     */
    private static void startPathfinding(Figure unit, int targetX, int targetY) {
        unit.path = new Vector();
        DataUtil.setIntAt(unit.intSlots, Figure.INT_SLOT_11, (short) targetX);
        DataUtil.setIntAt(unit.intSlots, Figure.INT_SLOT_12, (short) targetY);

        GameController.currentMap.collisionMap.setGrid(GameController.currentMap.tileData, GameController.currentMap.mapColumns, GameController.currentMap.mapRows);
        unit.updatePath(GameController.currentMap, targetX, targetY);
    }

    /**
     * Resolves one attack frame. attack[0] to attack[2] are action codes, attack[3] to attack[5]
     * give offsetX, width and height of the facing box, and attack[7] is an extra damage percent
     * for attacks without a skill. Enemies in the box get the per-target codes, then the
     * caster-side codes run once.
     */
    public static void applySkill(short[] attack, int skillId, Figure caster, BaseSprite sourceSprite, Skill skill) {
        boolean commandHit = false;
        short targetLimit = 1;

        if (skillId > 0 && skill != null) {
            // The target limit is 1 unless a skill is given, in which case it comes from the
            // skill's attribute 10.
            targetLimit = Skill.getShortAttr(skill, Skill.toSkillId(skillId), (byte) 10);
        }
        // Only arrays longer than 3 carry a box and hit anyone. Shorter ones just set the caster's
        // BYTE_SLOT_13, which code 51 below clears.
        if (attack.length > 3) {
            int i = reverseOrder ? GameController.currentMap.sprites.size() - 1 : 0;
            int iTargetsRemaining = targetLimit;
            for (; reverseOrder ? i >= 0 : i < GameController.currentMap.sprites.size(); i++) {
                Figure target = (Figure) GameController.currentMap.sprites.elementAt(i);
                if (reverseOrder) {
                    i -= 2;
                }
                if (target.isInactive() || target.sprite == null || target.getAttribute() == caster.getAttribute()) {
                    continue;
                }

                // The box is centred vertically on the caster's getY, because offsetY is -height /
                // 2.
                short width = attack[4];
                short height = attack[5];
                short offsetX = attack[3];

                // In fast mode, once only one target slot is left, an attack without a skill may
                // only hit the caster's current target.
                if (iTargetsRemaining == 1 && skill == null && caster.target != null && GameManager.fastMode
                        && target != caster.target) {
                    continue;
                }

                if (!isInRangeWithDir(caster, target, offsetX, -height / 2, width, height)) {
                    continue;
                }
                // The three codes are applied to every enemy found in the box. So an effect code
                // such as a 1000 to 1999 sprite appears on each enemy hit.
                for (int j = 0; j < 3; j++) {
                    if (attack[j] == 1) {
                        int percent = 0;
                        if (iTargetsRemaining > 0) {
                            if (skillId > 0) {
                                // When Skill.applyEffect returns an unchanged count, the +1 on the
                                // else branch cancels the decrement below, so that target uses no
                                // slot. For example, 3 becomes 4 and then 3 again. When the count
                                // changes, the returned value is decremented once more.
                                int remaining = (short) Skill.applyEffect(caster, (short) skillId, target, (short) iTargetsRemaining, false, skill);
                                if (iTargetsRemaining != remaining) {
                                    System.out.println("中技能的 职业为 " + DataUtil.getByteAt(target.byteSlots, Figure.BYTE_SLOT_12));
                                    Skill.applyHitEffect((short) skillId, caster, target, skill);
                                    iTargetsRemaining = remaining;
                                } else {
                                    iTargetsRemaining = (short) (remaining + 1);
                                }
                            } else if (attack.length > 7) {
                                // Without a skill, attack[7] adds to the base 100 percent. For
                                // example, 50 gives a 150 percent roll.
                                percent = attack[7];
                            }

                            // A caster in MODE_SLOT 2 adopts the first enemy it hits as its
                            // target; updateUnit does not search for targets in that mode.
                            if (DataUtil.getByteAt(caster.byteSlots, Figure.MODE_SLOT) == 2) {
                                if (caster.target == null) {
                                    caster.setTarget(target);
                                }
                            }

                            iTargetsRemaining = (short) (iTargetsRemaining - 1);
                            // A target in sequence 7 takes damage with 0 as the second argument
                            // and triggers no skill event. Any other target first gets skill event
                            // 3 carrying the damage, then trigger 2, and only then the damage.
                            if (target.sprite.getSequence() == 7) {
                                percent += 100;
                                target.takeDamage(getDamage(caster, target, percent), 0, caster);
                            } else {
                                percent += 100;
                                int damage = getDamage(caster, target, percent);
                                AiSkillManager.applySkillEvent(target, (byte) 3, damage);
                                Skill.triggerSkill(target, 2);

                                if (skillId == 0) {
                                    if (null != caster.selected) {
                                        caster.selected.size();
                                    }
                                    target.takeDamage(damage, DataUtil.getByteAt(caster.byteSlots, Figure.BYTE_SLOT_17), caster);
                                } else {
                                    target.takeDamage(damage, DataUtil.getByteAt(caster.byteSlots, Figure.BYTE_SLOT_17), caster);
                                }
                            }
                        }

                    } else if (attack[j] >= 1000 && attack[j] < 2000) {
                        // Codes 1000 to 1999 add sprite code - 1000 to the target, so 1005 adds
                        // sprite 5.
                        target.addSprite(attack[j] - 1000, null);
                    } else if (attack[j] == 53) {
                        MapRenderer.bounceIndex = 6;
                    } else if (attack[j] == 52) {
                        System.out.println("击飞");

                        // Unless the target is in sequence 7, code 52 turns the target to face the
                        // caster.
                        if (target.sprite.getSequence() != 7) {
                            DataUtil.randomInt(100);
                            target.faceTarget(caster);
                        }
                    } else if (attack[j] >= 11000 && attack[j] < 11999 || attack[j] >= 10000 && attack[j] < 10999) {
                    } else if (attack[j] >= 400 && attack[j] < 500) {
                        // A 400 to 499 code marks that at least one enemy was in the box. Below, a
                        // sound for a boxed attack plays only then.
                        commandHit = true;
                    } else if (attack[j] >= 60 && attack[j] < 80) {

                    } else if (attack[j] == 54) {
                        target.setHurt();
                    } else if (attack[j] == 55) {
                        MapRenderer.fadeFrames = 20;
                    }

                }

            }

        } else if (caster != null) {
            DataUtil.setBoolAt(caster.byteSlots, Figure.BYTE_SLOT_13, true);

        }
        // Caster-side codes run once per call, whether or not any enemy was hit.
        for (int i = 0; i < 3; i++) {
            if (attack[i] == 51) {
                DataUtil.setBoolAt(caster.byteSlots, Figure.BYTE_SLOT_13, false);
            } else if (attack[i] == 53) {
                MapRenderer.bounceIndex = 6;
            } else if (attack[i] == 54) {
            } else if (attack[i] == 55) {
                MapRenderer.fadeFrames = 20;
            } else {
                // Codes 100 to 299 push the caster code - 100 pixels in the direction it faces,
                // and only when checkBlocked returns 0. For example, 130 moves it 30 pixels.
                if (attack[i] >= 100 && attack[i] < 300) {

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
                    if (attack.length > 3) {
                        if (commandHit) {
                            BaseScene.playSound(attack[i]);
                        }
                    } else {
                        // An attack without a box, of length 3 or less, plays its 400 to 499 sound
                        // without any hit.
                        BaseScene.playSound(attack[i]);
                    }

                } else if (attack[i] >= 60 && attack[i] < 80) {
                    if (attack.length > 3) {
                    }
                } else if (attack[i] == 1) {
                    // Code 1 applies sourceSprite's stored skill (stateShorts[1]) from the figure
                    // whose id is in stateInts[0] back onto the caster. Ids of 0 or less are
                    // ignored.
                    if (sourceSprite != null) {
                        int roleId = DataUtil.getIntAt(sourceSprite.stateInts, 0);
                        short storedSkillId = DataUtil.getShortAt(sourceSprite.stateShorts, 1);
                        if (roleId > 0) {
                            Figure sourceFigure = GameController.findById(roleId);// roleId
                            if (sourceFigure != null) {
                                Skill.applyHitEffect(storedSkillId, sourceFigure, caster, skill);
                            }
                        }
                    }

                }
            }
        }
    }

}
