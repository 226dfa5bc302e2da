/*
 * Holds timed stat modifiers attached to a Figure, plus the static logic that creates them, ticks
 * them and folds them into the figure's stats. Effect values come from rows of
 * ResourceCache.getFirstCls(45), where the column index equals the effect code. applyBuffStats
 * picks targets on GameController.currentMap and passes each one to addBuff, which resolves
 * conflicts with existing buffs, fills the new buff's counters, appends it to target.buffs and
 * calls refreshBuffStats. Each call to tickBuffs advances every buff by one tick, fires periodic
 * effects and removes expired buffs, and refreshBuffStats recomputes the figure's stat slots from
 * its base values plus every buff.
 */
package com.privozo.data;

import com.privozo.engine.BattleAi;
import com.privozo.game.GameController;
import com.privozo.game.GameCore;
import com.privozo.util.DataUtil;
import java.util.Vector;

/**
 * Represents a buff/debuff instance attached to a figure.
 */
public final class Buff {
    // ===== Byte effect codes =====
    public static final byte[] ATTACK_CODES = new byte[]{7, 8};
    /**
     * Each array lists codes in the order applyEffects handles them. For the attack, defense,
     * crit, MP and dodge arrays the first code adds a flat amount and the second multiplies by a
     * percentage, so the flat part is scaled as well. HP_CODES and HIT_CODES behave differently,
     * as applyEffects shows.
     */
    public static final byte[] DEFENSE_CODES = new byte[]{11, 12};
    public static final byte[] CRIT_CODES = new byte[]{13, 14};
    public static final byte[] HP_CODES = new byte[]{15, 16};
    public static final byte[] MP_CODES = new byte[]{17, 18};
    public static final byte[] DODGE_CODES = new byte[]{19, 20};
    public static final byte[] HIT_CODES = new byte[]{21, 22};
    public static final byte[] POISON_CODES = new byte[]{23};
    public static final byte[] BURN_CODES = new byte[]{24};
    public static final byte[] FREEZE_CODES = new byte[]{25};
    public static final byte[] BLOCK_CODES = new byte[]{26};
    public static final byte[] SHIELD_CODES = new byte[]{9};
    public static final byte[] MAX_HP_CODES = new byte[]{31};
    public static final byte[] SPEED_CODES = new byte[]{32};

    /**
     * These are the array lengths used when each Buff is constructed. They are mutable statics, so
     * a change only affects buffs created afterwards.
     */
    public static byte byteSlots = 4;
    public static byte shortSlots = 5;
    public static byte intSlots = 5;

    // ===== Buff state fields =====
    public byte[] bytes = new byte[byteSlots];
    public short[] shorts = new short[shortSlots];
    public int[] ints = new int[intSlots];
    /**
     * Created by addBuff when column 6 of the row is nonzero, just before target.addSprite
     * receives this buff.
     */
    public Vector extraBuffs = null;
    /**
     * The caster passed to addBuff.
     */
    public Figure owner = null;
    public BuffState state = new BuffState();

    /**
     * Points state at the same three arrays, so a write through either the buff or state is seen
     * by both, as long as neither array reference is replaced.
     */
    public Buff() {
        this.state.bytes = this.bytes;
        this.state.ints = this.ints;
        this.state.shorts = this.shorts;
    }

    /**
     * Pulls the array references back from state. This is needed after state's arrays are
     * replaced; otherwise the buff keeps reading the old ones.
     */
    public final void syncState() {
        this.bytes = this.state.bytes;
        this.ints = this.state.ints;
        this.shorts = this.state.shorts;
    }

    /**
     * Finds a buff data row by its integer identifier.
     *
     * @param id parsed buff id
     * @param letterKey suffix index
     * @return row index, or -1 when not found
     */
    public static int findRowIndex(int id, int letterKey) {
        // This is a linear scan, and the first row whose columns 0 and 1 both match wins. Example:
        // the encoded id 12003 is looked up as id 12 with letterKey 3.
        int rowIndex = -1;
        short[][] data = ResourceCache.getFirstCls(45).shortRows;
        for (int index = 0; index < data.length; index++) {
            if (data[index][0] == id && data[index][1] == letterKey) {
                return index;
            }
        }
        // Reached only when no row matched, so the value here is always -1.
        return rowIndex;
    }

    // ===== Buff effect and application =====
    /**
     * Applies every active buff effect matching the given code list.
     *
     * @param effectCodes effect codes to inspect
     * @param rawValue incoming stat value
     * @param parent buff whose effects are applied
     * @param subject figure receiving the effects
     * @return modified value
     */
    public static int applyEffects(byte[] effectCodes, int rawValue, Buff parent, Figure subject) {
        int result = rawValue;
        if (parent != null) {
            for (int effectIndex = 0; effectIndex < effectCodes.length; effectIndex++) {
                int parsedId = DataUtil.getIntAt(parent.ints, 0);
                int id = parsedId / 1000;
                int letterKey = parsedId % 1000;
                // A code whose column holds 0 leaves the value untouched, so a row only needs
                // values for the effects it uses.
                if (lookupEffect(id, letterKey, effectCodes[effectIndex]) != 0) {
                    byte effectCode = effectCodes[effectIndex];
                    id = DataUtil.getIntAt(parent.ints, 0);
                    letterKey = id % 1000;
                    id /= 1000;
                    // Worked example for ATTACK_CODES: base 100, column 7 = 20 and column 8 = 150
                    // give (100 + 20) * 150 / 100 = 180. Integer division truncates, so 33 * 50 /
                    // 100 gives 16.
                    if (effectCode == 7) {
                        result += lookupEffect(id, letterKey, effectCode);
                    } else if (effectCode == 8) {
                        if (lookupEffect(id, letterKey, effectCode) != 0) {
                            result = lookupEffect(id, letterKey, effectCode) * result / 100;
                        }
                    } else if (effectCode == 13) {
                        result += lookupEffect(id, letterKey, effectCode);
                    } else if (effectCode == 14) {
                        if (lookupEffect(id, letterKey, effectCode) != 0) {
                            result = lookupEffect(id, letterKey, effectCode) * result / 100;
                        }
                    } else if (effectCode == 11) {
                        result += lookupEffect(id, letterKey, effectCode);
                    } else if (effectCode == 12) {
                        if (lookupEffect(id, letterKey, effectCode) != 0) {
                            result = lookupEffect(id, letterKey, effectCode) * result / 100;
                        }
                    } else if (effectCode == 17) {
                        result += lookupEffect(id, letterKey, effectCode);
                    } else if (effectCode == 18) {
                        if (lookupEffect(id, letterKey, effectCode) != 0) {
                            result = lookupEffect(id, letterKey, effectCode) * result / 100;
                        }
                    } else if (effectCode == 15) {
                        result += lookupEffect(id, letterKey, effectCode);
                    } else if (effectCode == 16) {
                        // Adds a percentage of the subject's max HP instead of scaling, and only
                        // when the value so far is nonzero. Example: with max HP 500, column 16 =
                        // 10 adds 50.
                        if (result != 0) {
                            int maxHp = DataUtil.getIntAt(subject.intSlots, Figure.MAX_HP_SLOT);
                            result += lookupEffect(id, letterKey, effectCode) * maxHp / 100;
                        }
                    } else if (effectCode == 21) {
                        // Codes 21 and 25 replace the value outright rather than adjusting it.
                        // refreshBuffStats relies on code 25 returning exactly 1 to set its frozen
                        // flag.
                        result = lookupEffect(id, letterKey, effectCode);
                    } else if (effectCode == 22) {
                        if (lookupEffect(id, letterKey, effectCode) != 0) {
                            result = lookupEffect(id, letterKey, effectCode) * result / 100;
                        }
                    } else if (effectCode == 19) {
                        result += lookupEffect(id, letterKey, effectCode);
                    } else if (effectCode == 20) {
                        if (lookupEffect(id, letterKey, effectCode) != 0) {
                            result = lookupEffect(id, letterKey, effectCode) * result / 100;
                        }
                    } else if (effectCode == 26) {
                        result += lookupEffect(id, letterKey, effectCode);
                    } else if (effectCode == 24) {
                        result += lookupEffect(id, letterKey, effectCode);
                    } else if (effectCode == 23) {
                        result += lookupEffect(id, letterKey, effectCode);
                    } else if (effectCode == 25) {
                        result = lookupEffect(id, letterKey, effectCode);
                    } else if (effectCode == 31) {
                        // The result becomes the given percentage of subject.statValues[3],
                        // discarding the incoming value. A zero column leaves the value unchanged.
                        short amount = lookupEffect(id, letterKey, effectCode);
                        if (amount != 0) {
                            result = amount * subject.statValues[3] / 100;
                        }
                    } else if (effectCode == 32) {
                        result += lookupEffect(id, letterKey, effectCode);
                    }
                }
            }
        }
        // With a null parent, or no matching nonzero column, rawValue comes back unchanged.
        return result;
    }

    /**
     * Reads one numeric effect value from the buff resource.
     *
     * @param id parsed buff id
     * @param letterKey suffix index
     * @param effectIndex column in the numeric row
     * @return effect value, 0 when the column is missing, -1 when the row is missing
     */
    private static short lookupEffect(int id, int letterKey, int effectIndex) {
        // Every lookup rescans the table through findRowIndex.
        int rowIndex = findRowIndex(id, letterKey);
        short result = -1;
        short[][] data = ResourceCache.getFirstCls(45).shortRows;
        // The result is -1 for an unknown row and 0 for a column past the end of a short row.
        // Callers that compare against 0 therefore treat a short row as having no such effect.
        if (rowIndex != -1) {
            if (effectIndex < data[rowIndex].length) {
                result = data[rowIndex][effectIndex];
            } else {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Uses the row of table 46 indexed by buffIndex. Column 1 is compared with a random roll,
     * column 4 selects targets and column 5 caps how many. Columns 6 and 7 are half the width and
     * height of the search box around subject, and column 2 = 1 records the buff on
     * subject.spareList1. id is the row of table 45 handed to addBuff for each target.
     */
    public static void applyBuffStats(int id, int buffIndex, Figure subject) {
        short[] row = ResourceCache.getShortRow(buffIndex, 46);
        // The roll must not exceed column 1 for anything to happen, including the spareList1
        // entry.
        if (DataUtil.randomInt(100) <= row[1]) {
            int halfWidth = row[6];
            int halfHeight = row[7];
            int count = row[5];
            int type = row[4];
            int hasExtra = row[2];

            if (type != 2 && hasExtra == 1) {
                if (subject.spareList1 == null) {
                    subject.spareList1 = new Vector();
                }

                // The pair stores buffIndex together with -2. It is skipped for self-targeting
                // type 2.
                subject.spareList1.addElement(new short[]{(short) buffIndex, (short) -2});
            }

            for (int i = 0; i < GameController.currentMap.sprites.size(); ++i) {
                Figure other = (Figure) GameController.currentMap.sprites.elementAt(i);
                if (!other.isInactive()) {
                    // type selects the targets: 2 self, 3 allies, 4 opponents, 5 any living, 6 none
                    if (type == 2) {
                        if (other != subject) {
                            continue;
                        }
                    } else if (type == 5) {
                        if (DataUtil.getByteAt(other.byteSlots, Figure.STATE_SLOT) != 0) {
                            continue;
                        }
                    } else if (type != 4) {
                        if (type == 3) {
                            if (DataUtil.getByteAt(other.byteSlots, Figure.STATE_SLOT) != 0 || DataUtil.getByteAt(other.byteSlots, Figure.ATTRIBUTE_SLOT) != DataUtil.getByteAt(subject.byteSlots, Figure.ATTRIBUTE_SLOT)) {
                                continue;
                            }
                        } else if (type == 6) {
                            continue;
                        }
                    } else if (DataUtil.getByteAt(other.byteSlots, Figure.STATE_SLOT) != 0 || DataUtil.getByteAt(other.byteSlots, Figure.ATTRIBUTE_SLOT) == DataUtil.getByteAt(subject.byteSlots, Figure.ATTRIBUTE_SLOT) || DataUtil.getByteAt(other.byteSlots, Figure.ATTRIBUTE_SLOT) == 10) {
                        continue;
                    } else if (DataUtil.getByteAt(other.byteSlots, Figure.BYTE_SLOT_12) == 10) {
                        continue;
                    }

                    boolean inRange;
                    if (type == 2) {
                        inRange = true;
                    } else {
                        // The other figure's box has its top at y minus its height, and the search
                        // box is centered on the subject. Example: a subject at (100, 200) with
                        // halfWidth 40 and halfHeight 30 gives a box starting at (60, 170), 80
                        // wide and 60 high.
                        inRange = DataUtil.overlaps(other.getX(), other.getY() - other.getHeight(), other.getWidth(), other.getHeight(), subject.getX() - halfWidth, subject.getY() - halfHeight, halfWidth << 1, halfHeight << 1);
                    }

                    if (inRange) {
                        // count is checked before it is decremented, so at most column 5 figures
                        // receive the buff. The method returns at the first in-range figure after
                        // the cap is used up, and a cap of 0 or less gives no targets.
                        if (count <= 0) {
                            return;
                        }

                        --count;
                        addBuff(id, other, subject);
                    }
                }
            }
        }
    }

    /**
     * Applies row id of table 45 directly to the subject's current stat slots rather than as a
     * timed Buff, so repeated calls compound. Each stat takes the flat column first, then the
     * percentage column. Example: attack 50 with column 7 = 10 and column 8 = 120 gives 60 * 120 /
     * 100 = 72, and magic gets the same two adjustments.
     */
    public static void applySkillBuff(int id, Figure subject) {
        int attack;
        int magic;
        int defense;
        int crit;
        int hp;
        int mp;
        int dodge;
        int hit;
        byte speed;

        short[] attributes = ResourceCache.getFirstCls(45).shortRows[id];
        attack = DataUtil.getIntAt(subject.intSlots, Figure.STAT_A_SLOT);
        magic = DataUtil.getIntAt(subject.intSlots, Figure.STAT_B_SLOT);
        if (attributes[7] != 0) {
            attack += attributes[7];
            magic += attributes[7];
        }

        if (attributes[8] != 0) {
            attack = attack * attributes[8] / 100;
            magic = magic * attributes[8] / 100;
        }

        defense = DataUtil.getIntAt(subject.intSlots, Figure.STAT_C_SLOT);
        if (attributes[11] != 0) {
            defense += attributes[11];
        }

        if (attributes[12] != 0) {
            defense = defense * attributes[12] / 100;
        }

        // Crit and hit add a percentage of themselves instead of being scaled; for example, crit
        // 20 with column 14 = 50 becomes 30. Crit and dodge are then capped at 100, but hit is
        // not.
        crit = DataUtil.getByteAt(subject.byteSlots, Figure.BYTE_STAT_0);
        if (attributes[13] != 0) {
            crit += attributes[13];
        }

        if (attributes[14] != 0) {
            crit += attributes[14] * crit / 100;
        }

        if (crit > 100) {
            crit = 100;
        }

        hp = DataUtil.getIntAt(subject.intSlots, Figure.HP_SLOT);
        if (attributes[15] != 0) {
            hp += attributes[15];
        }

        if (attributes[16] != 0) {
            hp = hp * attributes[16] / 100;
        }

        mp = DataUtil.getIntAt(subject.intSlots, Figure.MP_SLOT);
        if (attributes[17] != 0) {
            mp += attributes[17];
        }

        if (attributes[18] != 0) {
            mp = mp * attributes[18] / 100;
        }

        dodge = DataUtil.getByteAt(subject.byteSlots, Figure.BYTE_STAT_1);
        if (attributes[19] != 0) {
            dodge += attributes[19];
        }

        if (attributes[20] != 0) {
            dodge = dodge * attributes[20] / 100;
        }

        if (dodge > 100) {
            dodge = 100;
        }

        hit = DataUtil.getByteAt(subject.byteSlots, Figure.BYTE_STAT_3);
        if (attributes[21] != 0) {
            hit += attributes[21];
        }

        if (attributes[22] != 0) {
            hit += attributes[22] * hit / 100;
        }

        speed = DataUtil.getByteAt(subject.byteSlots, Figure.BYTE_SLOT_4);
        // Column 32 is read only when the row is long enough to have it.
        if (32 < attributes.length && attributes[32] != 0) {
            speed = (byte) (speed + attributes[32]);
        }

        // Values are written back only after every stat is computed. Byte results are narrowed
        // with casts, so values outside the byte range wrap.
        DataUtil.setIntAt(subject.intSlots, Figure.STAT_A_SLOT, attack);
        DataUtil.setIntAt(subject.intSlots, Figure.STAT_B_SLOT, magic);
        DataUtil.setIntAt(subject.intSlots, Figure.STAT_C_SLOT, defense);
        DataUtil.setByteAt(subject.byteSlots, 0, (byte) crit);
        DataUtil.setByteAt(subject.byteSlots, Figure.BYTE_STAT_0, (byte) crit);
        DataUtil.setIntAt(subject.intSlots, Figure.HP_SLOT, hp);
        DataUtil.setIntAt(subject.intSlots, Figure.MP_SLOT, mp);
        DataUtil.setByteAt(subject.byteSlots, Figure.BYTE_STAT_1, (byte) dodge);
        DataUtil.setByteAt(subject.byteSlots, Figure.BYTE_STAT_3, (byte) hit);
        DataUtil.setByteAt(subject.byteSlots, Figure.BYTE_SLOT_4, speed);
    }

    /**
     * id is a row index into table 45. Columns 0 and 1 of that row give the code pair the new buff
     * is keyed by, and later lookups find the row again through that pair.
     */
    private static void addBuff(int id, Figure target, Figure caster) {
        short[] row = ResourceCache.getFirstCls(45).shortRows[id];
        short buffCode = DataUtil.getShortAt(row, 0);
        short effCode = DataUtil.getShortAt(row, 1);
        // With no buff list there is nothing to conflict with; the list is created near the end.
        if (target.buffs != null) {
            // A buff with the same id and group is replaced unless it has a higher level;
            // otherwise a buff of another id sharing the exclusion group is replaced.
            boolean sameIdFound = false;
            boolean replaced = false;

            int j;
            for (j = target.buffs.size() - 1; j >= 0; --j) {
                Buff buff = (Buff) target.buffs.elementAt(j);
                int buffId = DataUtil.getIntAt(buff.ints, 0) / 1000;
                int effId = DataUtil.getIntAt(buff.ints, 0) % 1000;
                if (buffCode == buffId) {
                    sameIdFound = true;
                    // Column 3 of both rows must match for a same-code replacement. If they match
                    // but the existing effId is higher, the loop stops without removing anything,
                    // and the new buff is dropped below.
                    if (lookupEffect(buffId, effId, 3) == lookupEffect(buffCode, effCode, 3)) {
                        if (effId <= effCode) {
                            target.buffs.removeElementAt(j);
                            replaced = true;
                        }
                        break;
                    }
                }
            }

            if (!replaced) {
                // Runs only when the first pass removed nothing. It removes at most one buff: the
                // newest with a different code whose column 4 equals the new buff's.
                for (j = target.buffs.size() - 1; j >= 0; --j) {
                    Buff buff = (Buff) target.buffs.elementAt(j);
                    int buffId = DataUtil.getIntAt(buff.ints, 0) / 1000;
                    int buffEffId = DataUtil.getIntAt(buff.ints, 0) % 1000;
                    if (buffCode != buffId && lookupEffect(buffId, buffEffId, 4) == lookupEffect(buffCode, effCode, 4)) {
                        target.buffs.removeElementAt(j);
                        replaced = true;
                        break;
                    }
                }
            }

            // A same-code buff that survived both passes blocks the new one. If the second pass
            // removed some other buff, the new one is still added even though a same-code buff
            // remains.
            if (!replaced && sameIdFound) {
                return;
            }
        }

        Buff buff = new Buff();
        buff.owner = caster;
        // The encoding needs effCode below 1000 so that /1000 and %1000 recover the pair; for
        // example, 12 and 3 give 12003.
        DataUtil.setIntAt(buff.ints, 0, buffCode * 1000 + effCode);
        int durationMs = lookupEffect(buffCode, effCode, 2);
        System.out.println("BUFF 持续时间：" + durationMs + "   " + (buffCode * 1000 + effCode));
        // -2 marks an unlimited buff and is kept as is. Any other value is scaled; for example, 5
        // with GameCore.targetFps 20 becomes 250 ticks.
        if (durationMs != -2) {
            durationMs = durationMs * 1000 / GameCore.targetFps;
        }

        short slotChange = DataUtil.getShortAt(row, 29);
        // Column 29 swaps the target's sprite id. The original id is saved in shorts[4] so that
        // tickBuffs can restore it on expiry.
        if (slotChange != -1) {
            short originalSlot = DataUtil.getShortAt(target.shortSlots, Figure.SPRITE_ID_SLOT);
            DataUtil.setShortAt(target.shortSlots, Figure.SPRITE_ID_SLOT, slotChange);
            DataUtil.setShortAt(buff.shorts, 4, originalSlot);
            target.initSprite();
        } else {
            DataUtil.setShortAt(buff.shorts, 4, (short) -1);
        }

        DataUtil.setIntAt(buff.ints, 1, durationMs);
        // Column 24 = -1 applies the buff once right now. Positive values are handled as a
        // repeating interval in tickBuffs.
        if (DataUtil.getShortAt(row, 24) == -1) {
            target.applyBuff(buff);
        }

        boolean fixedDamage = DataUtil.getShortAt(row, 23) == -1;
        short baseDamage = DataUtil.getShortAt(row, 9);
        boolean sourceAttached = DataUtil.getShortAt(row, 26) == 1;
        if (sourceAttached) {
            target.setTarget(caster);
        }

        // Column 9, a fixed amount, wins when nonzero. Otherwise, if column 10 > 0,
        // BattleAi.getDamage computes an amount from caster and target. Either way the amount is
        // stored as a short.
        if (baseDamage != 0) {
            DataUtil.setShortAt(buff.shorts, 3, baseDamage);
        } else if (DataUtil.getShortAt(row, 10) > 0) {
            DataUtil.setShortAt(buff.shorts, 3, (short) BattleAi.getDamage(caster, target, DataUtil.getShortAt(row, 10)));
        }

        // Column 23 = -1 calls onBuff once right away. Otherwise shorts[1] starts the countdown
        // that tickBuffs uses to call onBuff repeatedly.
        if (fixedDamage) {
            target.onBuff(buff);
        } else {
            DataUtil.setShortAt(buff.shorts, 1, (short) (DataUtil.getShortAt(row, 23) * 1000 / GameCore.targetFps));
        }

        short nextBuffCode = DataUtil.getShortAt(row, 6);
        // Both signs of column 6 lead to the same call, using the absolute value.
        if (nextBuffCode != 0) {
            if (nextBuffCode > 0) {
                if (buff.extraBuffs == null) {
                    buff.extraBuffs = new Vector();
                }

                target.addSprite(nextBuffCode, buff);
            } else if (nextBuffCode < 0) {
                if (buff.extraBuffs == null) {
                    buff.extraBuffs = new Vector();
                }

                target.addSprite((short) DataUtil.absValue(nextBuffCode), buff);
            }
        }

        if (target.buffs == null) {
            target.buffs = new Vector();
        }

        // tickBuffs and refreshBuffStats lock this same list while reading its elements. Adding
        // and refreshing inside the lock keeps the new buff and the recomputed stats in step.
        synchronized (target.buffs) {
            target.buffs.addElement(buff);
            refreshBuffStats(target);
        }
    }

    /**
     * ints[1] drops by one per call, and the buff is removed only once it is negative, one call
     * after reaching 0. Starting at 3, calls one to four leave 2, 1, 0 and -1, and the fifth call
     * removes it.
     */
    public static void tickBuffs(Figure target) {
        boolean expired;
        try {
            if (target.buffs != null) {
                expired = false;

                // Walking backwards lets removeElementAt drop the current element without shifting
                // any that have not been visited yet. The lock is taken per element, not for the
                // whole pass.
                for (int j = target.buffs.size() - 1; j >= 0; --j) {
                    synchronized (target.buffs) {
                        Buff buff = (Buff) target.buffs.elementAt(j);
                        int buffId = DataUtil.getIntAt(buff.ints, 0) / 1000;
                        int effId = DataUtil.getIntAt(buff.ints, 0) % 1000;
                        if (DataUtil.getIntAt(buff.ints, 1) < 0) {
                            // -2 marks a buff without time limit
                            if (DataUtil.getIntAt(buff.ints, 1) != -2) {
                                short extraSlot = DataUtil.getShortAt(buff.shorts, 4);
                                if (extraSlot != -1) {
                                    DataUtil.setShortAt(target.shortSlots, Figure.SPRITE_ID_SLOT, extraSlot);
                                    // Facing is saved across initSprite and reapplied, so the
                                    // restored sprite keeps the same direction.
                                    byte facing = target.sprite.getFacing();
                                    target.initSprite();
                                    target.sprite.setFacing(facing);
                                }

                                target.buffs.removeElementAt(j);
                                expired = true;
                            }
                        } else {
                            // Column 24 > 0 is a repeating interval. When shorts[2] reaches 0 the
                            // buff is applied and the counter is reloaded with the scaled interval
                            // (2 with targetFps 20 reloads 100); otherwise it counts down by one.
                            // addBuff leaves shorts[2] at 0, so the first call fires at once.
                            short hpOvertime = lookupEffect(buffId, effId, 24);
                            if (hpOvertime > 0) {
                                if (DataUtil.getShortAt(buff.shorts, 2) == 0) {
                                    target.applyBuff(buff);
                                    DataUtil.setShortAt(buff.shorts, 2, (short) (hpOvertime * 1000 / GameCore.targetFps));
                                } else {
                                    DataUtil.setShortAt(buff.shorts, 2, (short) (DataUtil.getShortAt(buff.shorts, 2) - 1));
                                }
                            }

                            // Column 23 follows the same pattern with shorts[1] and onBuff.
                            // addBuff preloads shorts[1] whenever column 23 is not -1, so the
                            // first repeat waits a full interval.
                            short damageOvertime = lookupEffect(buffId, effId, 23);
                            if (damageOvertime > 0) {
                                if (DataUtil.getShortAt(buff.shorts, 1) == 0) {
                                    target.onBuff(buff);
                                    DataUtil.setShortAt(buff.shorts, 1, (short) (damageOvertime * 1000 / GameCore.targetFps));
                                } else {
                                    DataUtil.setShortAt(buff.shorts, 1, (short) (DataUtil.getShortAt(buff.shorts, 1) - 1));
                                }
                            }

                            if (DataUtil.getIntAt(buff.ints, 1) != -2) {
                                DataUtil.setIntAt(buff.ints, 1, DataUtil.getIntAt(buff.ints, 1) - 1);
                            }
                        }
                    }

                    // Once one buff expires, expired stays true, so stats are recomputed on
                    // every later iteration of this call.
                    if (expired) {
                        refreshBuffStats(target);
                    }
                }
            }
        } catch (Exception error) {
        }

    }

    /**
     * Attack, magic, defense and the byte stats start from the base values in statValues and
     * byteStats, so buff effects do not pile up across calls. HP, MP and max HP instead start from
     * the current slots. Buffs are folded from newest to oldest, each result feeding the next
     * buff.
     */
    public static void refreshBuffStats(Figure figure) {
        if (figure.buffs != null && !figure.buffs.isEmpty()) {
            int hp = DataUtil.getIntAt(figure.intSlots, Figure.HP_SLOT);
            int mp = DataUtil.getIntAt(figure.intSlots, Figure.MP_SLOT);
            int baseMaxHp = DataUtil.getIntAt(figure.intSlots, Figure.MAX_HP_SLOT);
            int attack = figure.statValues[0];
            int magic = figure.statValues[1];
            int defense = figure.statValues[2];
            byte crit = figure.byteStats[0];
            byte hit = figure.byteStats[3];
            byte dodge = figure.byteStats[1];
            byte block = figure.byteStats[2];
            byte speed = figure.byteStats[4];
            int maxHp = baseMaxHp;
            boolean hitChanged = false;
            boolean frozen = false;
            if (figure.buffs != null) {
                for (int i = figure.buffs.size() - 1; i >= 0; --i) {
                    synchronized (figure.buffs) {
                        Buff buff = (Buff) figure.buffs.elementAt(i);
                        // HP and MP effects are applied only once per buff
                        if (DataUtil.getByteAt(buff.bytes, 0) == 0) {
                            mp = applyEffects(MP_CODES, mp, buff, figure);
                            hp = applyEffects(HP_CODES, hp, buff, figure);
                            DataUtil.setByteAt(buff.bytes, 0, (byte) 1);
                        }

                        maxHp = applyEffects(MAX_HP_CODES, maxHp, buff, figure);
                        attack = applyEffects(ATTACK_CODES, attack, buff, figure);
                        // Magic is adjusted with the same attack codes as attack.
                        magic = applyEffects(ATTACK_CODES, magic, buff, figure);
                        defense = applyEffects(DEFENSE_CODES, defense, buff, figure);
                        crit = (byte) applyEffects(CRIT_CODES, crit, buff, figure);
                        byte newHit = (byte) applyEffects(HIT_CODES, hit, buff, figure);
                        // Hit is clamped at 0. If no buff changes it, the base value is written
                        // back below.
                        if (newHit <= 0) {
                            newHit = 0;
                        }

                        if (newHit != hit) {
                            hitChanged = true;
                            hit = newHit;
                        }

                        dodge = (byte) applyEffects(DODGE_CODES, dodge, buff, figure);
                        block = (byte) applyEffects(BLOCK_CODES, block, buff, figure);
                        // Starting from 0, the result is the freeze column's value when it is
                        // nonzero, so only a value of exactly 1 sets frozen.
                        if (applyEffects(FREEZE_CODES, 0, buff, figure) == 1) {
                            frozen = true;
                        }

                        speed = (byte) applyEffects(SPEED_CODES, speed, buff, figure);
                    }
                }
            }

            // HP at 0 or below triggers takeDamage here, before the max-HP gain below can raise it
            // again.
            if (hp <= 0) {
                figure.takeDamage(1, 100, null);
            }

            DataUtil.setIntAt(figure.intSlots, Figure.MAX_HP_SLOT, maxHp);
            // A max-HP gain over the slot's previous value raises current HP by the same amount;
            // for example, 500 going to 600 adds 100. A loss only lowers the cap, which the clamp
            // below then applies.
            if (baseMaxHp < maxHp) {
                hp += maxHp - baseMaxHp;
            }

            int hpLimit = DataUtil.getIntAt(figure.intSlots, Figure.MAX_HP_SLOT);
            int mpLimit = DataUtil.getIntAt(figure.intSlots, Figure.MAX_MP_SLOT);
            DataUtil.setBoolAt(figure.byteSlots, Figure.LOCKED_SLOT, frozen);
            // HP and MP are capped at their limits; there is no lower clamp here.
            int newHp = hp <= hpLimit ? hp : hpLimit;
            int newMp = mp > mpLimit ? mpLimit : mp;
            DataUtil.setIntAt(figure.intSlots, Figure.HP_SLOT, newHp);
            DataUtil.setIntAt(figure.intSlots, Figure.MP_SLOT, newMp);
            DataUtil.setIntAt(figure.intSlots, Figure.STAT_A_SLOT, attack);
            DataUtil.setIntAt(figure.intSlots, Figure.STAT_B_SLOT, magic);
            DataUtil.setIntAt(figure.intSlots, Figure.STAT_C_SLOT, defense);
            DataUtil.setByteAt(figure.byteSlots, Figure.BYTE_STAT_0, crit);
            // Speed is written to byte slot 4 by number, unlike the named slots around it.
            DataUtil.setByteAt(figure.byteSlots, 4, speed);
            if (hitChanged) {
                DataUtil.setByteAt(figure.byteSlots, Figure.BYTE_STAT_3, hit);
            } else {
                DataUtil.setByteAt(figure.byteSlots, Figure.BYTE_STAT_3, figure.byteStats[3]);
            }

            DataUtil.setByteAt(figure.byteSlots, Figure.BYTE_STAT_1, dodge);
            DataUtil.setByteAt(figure.byteSlots, Figure.BYTE_STAT_2, block);
        } else {
            DataUtil.setBoolAt(figure.byteSlots, Figure.LOCKED_SLOT, false);
            figure.applyStats();
        }
    }
}
