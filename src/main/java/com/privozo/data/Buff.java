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
    public static final byte[] DEFENSE_CODES = new byte[]{11, 12};
    public static final byte[] MAGIC_CODES = new byte[]{13, 14};
    public static final byte[] SPEED_CODES = new byte[]{15, 16};
    public static final byte[] CRIT_CODES = new byte[]{17, 18};
    public static final byte[] DODGE_CODES = new byte[]{19, 20};
    public static final byte[] HIT_CODES = new byte[]{21, 22};
    public static final byte[] POISON_CODES = new byte[]{23};
    public static final byte[] BURN_CODES = new byte[]{24};
    public static final byte[] FREEZE_CODES = new byte[]{25};
    public static final byte[] SLEEP_CODES = new byte[]{26};
    public static final byte[] SHIELD_CODES = new byte[]{9};
    public static final byte[] HEAL_CODES = new byte[]{31};
    public static final byte[] EXP_CODES = new byte[]{32};

    /**
     * These sizes are read when each Buff is constructed. Changing them later affects only buffs
     * created afterwards.
     */
    public static byte byteSlots = 4;
    public static byte shortSlots = 5;
    public static byte intSlots = 5;

    // ===== Buff state fields =====
    public byte[] bytes = new byte[byteSlots];
    public short[] shorts = new short[shortSlots];
    public int[] ints = new int[intSlots];
    public Vector extraBuffs = null;
    public Figure owner = null;
    public BuffState state = new BuffState();

    public Buff() {
        this.state.bytes = this.bytes;
        this.state.ints = this.ints;
        this.state.shorts = this.shorts;
    }

    /**
     * Points the fields back at the arrays held by state, which the constructor shares. Call this
     * after state's arrays have been replaced, or the fields keep reading the old ones.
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
        // Linear scan of table 45 that returns the first row whose columns 0 and 1 match. A table
        // with duplicate keys always resolves to the earlier row.
        int rowIndex = -1;
        short[][] data = ResourceCache.getFirstCls(45).shortRows;
        for (int index = 0; index < data.length; index++) {
            if (data[index][0] == id && data[index][1] == letterKey) {
                return index;
            }
        }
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
                // ints[0] packs id * 1000 + letterKey. For example 12003 splits into id 12 and
                // letterKey 3, so letterKey must stay below 1000.
                int parsedId = DataUtil.getIntAt(parent.ints, 0);
                int id = parsedId / 1000;
                int letterKey = parsedId % 1000;
                // The effect code doubles as the column index. A missing row yields -1, which also
                // passes this nonzero test.
                if (lookupEffect(id, letterKey, effectCodes[effectIndex]) != 0) {
                    byte effectCode = effectCodes[effectIndex];
                    id = DataUtil.getIntAt(parent.ints, 0);
                    letterKey = id % 1000;
                    id /= 1000;
                    if (effectCode == 7) {
                        result += lookupEffect(id, letterKey, effectCode);
                    } else if (effectCode == 8) {
                        if (lookupEffect(id, letterKey, effectCode) != 0) {
                            // Percentage codes replace the running value and truncate. For example
                            // 150 * 80 / 100 = 120, and 33 * 10 / 100 = 3.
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
                        // Adds a percentage of MAX_HP, and only to a nonzero value. For example 10
                        // * 500 / 100 adds 50.
                        if (result != 0) {
                            int maxHp = DataUtil.getIntAt(subject.intSlots, Figure.MAX_HP_SLOT);
                            result += lookupEffect(id, letterKey, effectCode) * maxHp / 100;
                        }
                    } else if (effectCode == 21) {
                        // Codes 21 and 25 overwrite the value outright instead of adding to it.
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
                        short amount = lookupEffect(id, letterKey, effectCode);
                        if (amount != 0) {
                            // Scales baseStats[3] rather than the incoming value, so rawValue is
                            // discarded whenever the column is nonzero.
                            result = amount * subject.statValues[3] / 100;
                        }
                    } else if (effectCode == 32) {
                        result += lookupEffect(id, letterKey, effectCode);
                    }
                }
            }
        }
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
        // Returns the column value, 0 when the row is too short, or -1 when no row matches.
        int rowIndex = findRowIndex(id, letterKey);
        short result = -1;
        short[][] data = ResourceCache.getFirstCls(45).shortRows;
        if (rowIndex != -1) {
            if (effectIndex < data[rowIndex].length) {
                result = data[rowIndex][effectIndex];
            } else {
                result = 0;
            }
        }
        return result;
    }

    public static void applyBuffStats(int id, int buffIndex, Figure subject) {
        short[] row = ResourceCache.getShortRow(buffIndex, 46);
        // Chance roll against column 1 of table 46. The whole effect, including the pending entry,
        // happens only on success.
        if (DataUtil.randomInt(100) <= row[1]) {
            int halfWidth = row[6];
            int halfHeight = row[7];
            int count = row[5];
            int type = row[4];
            int hasExtra = row[2];

            // Unless the effect targets only the caster, column 2 == 1 queues (buffIndex, -2) on
            // the caster's pendingEffects.
            if (type != 2 && hasExtra == 1) {
                if (subject.spareList1 == null) {
                    subject.spareList1 = new Vector();
                }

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

                    boolean rangeDepOk;
                    if (type == 2) {
                        rangeDepOk = true;
                    } else {
                        // Tests against a box centred on the caster, 2 * halfWidth wide and 2 *
                        // halfHeight high. The other figure's box extends upward from its y.
                        rangeDepOk = DataUtil.overlaps(other.getX(), other.getY() - other.getHeight(), other.getWidth(), other.getHeight(), subject.getX() - halfWidth, subject.getY() - halfHeight, halfWidth << 1, halfHeight << 1);
                    }

                    if (rangeDepOk) {
                        // count caps how many figures receive the buff. Figures are served in
                        // stage order, and the method ends once the cap is used up, so a count of
                        // 0 applies nothing.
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

    public static void applySkillBuff(int id, Figure subject) {
        int mAttack;
        int mMagic;
        int mDefense;
        int mCrit;
        int mHp;
        int mMp;
        int mDodge;
        int mHit;
        byte mSpeed;

        // Indexes table 45 directly by id, with no findRowIndex lookup. Each stat takes the flat
        // bonus first and then the percentage.
        short[] attributes = ResourceCache.getFirstCls(45).shortRows[id];
        mAttack = DataUtil.getIntAt(subject.intSlots, Figure.STAT_A_SLOT);
        mMagic = DataUtil.getIntAt(subject.intSlots, Figure.STAT_B_SLOT);
        if (attributes[7] != 0) {
            mAttack += attributes[7];
            mMagic += attributes[7];
        }

        if (attributes[8] != 0) {
            mAttack = mAttack * attributes[8] / 100;
            mMagic = mMagic * attributes[8] / 100;
        }

        mDefense = DataUtil.getIntAt(subject.intSlots, Figure.STAT_C_SLOT);
        if (attributes[11] != 0) {
            mDefense += attributes[11];
        }

        if (attributes[12] != 0) {
            mDefense = mDefense * attributes[12] / 100;
        }

        mCrit = DataUtil.getByteAt(subject.byteSlots, Figure.BYTE_STAT_0);
        if (attributes[13] != 0) {
            mCrit += attributes[13];
        }

        if (attributes[14] != 0) {
            // Crit and hit percentages add to the value instead of replacing it. For example crit
            // 20 with column 14 at 50 gives 20 + 10 = 30.
            mCrit += attributes[14] * mCrit / 100;
        }

        // Crit and dodge are capped at 100 before being narrowed to byte. Hit has no cap.
        if (mCrit > 100) {
            mCrit = 100;
        }

        mHp = DataUtil.getIntAt(subject.intSlots, Figure.HP_SLOT);
        if (attributes[15] != 0) {
            mHp += attributes[15];
        }

        if (attributes[16] != 0) {
            mHp = mHp * attributes[16] / 100;
        }

        mMp = DataUtil.getIntAt(subject.intSlots, Figure.MP_SLOT);
        if (attributes[17] != 0) {
            mMp += attributes[17];
        }

        if (attributes[18] != 0) {
            mMp = mMp * attributes[18] / 100;
        }

        mDodge = DataUtil.getByteAt(subject.byteSlots, Figure.BYTE_STAT_1);
        if (attributes[19] != 0) {
            mDodge += attributes[19];
        }

        if (attributes[20] != 0) {
            mDodge = mDodge * attributes[20] / 100;
        }

        if (mDodge > 100) {
            mDodge = 100;
        }

        mHit = DataUtil.getByteAt(subject.byteSlots, Figure.BYTE_STAT_3);
        if (attributes[21] != 0) {
            mHit += attributes[21];
        }

        if (attributes[22] != 0) {
            mHit += attributes[22] * mHit / 100;
        }

        mSpeed = DataUtil.getByteAt(subject.byteSlots, Figure.BYTE_SLOT_4);
        // Column 32 is bounds-checked because rows may be shorter.
        if (32 < attributes.length && attributes[32] != 0) {
            mSpeed = (byte) (mSpeed + attributes[32]);
        }

        DataUtil.setIntAt(subject.intSlots, Figure.STAT_A_SLOT, mAttack);
        DataUtil.setIntAt(subject.intSlots, Figure.STAT_B_SLOT, mMagic);
        DataUtil.setIntAt(subject.intSlots, Figure.STAT_C_SLOT, mDefense);
        DataUtil.setByteAt(subject.byteSlots, 0, (byte) mCrit);
        DataUtil.setByteAt(subject.byteSlots, Figure.BYTE_STAT_0, (byte) mCrit);
        DataUtil.setIntAt(subject.intSlots, Figure.HP_SLOT, mHp);
        DataUtil.setIntAt(subject.intSlots, Figure.MP_SLOT, mMp);
        DataUtil.setByteAt(subject.byteSlots, Figure.BYTE_STAT_1, (byte) mDodge);
        DataUtil.setByteAt(subject.byteSlots, Figure.BYTE_STAT_3, (byte) mHit);
        DataUtil.setByteAt(subject.byteSlots, Figure.BYTE_SLOT_4, mSpeed);
    }

    private static void addBuff(int id, Figure target, Figure caster) {
        // Row id of table 45 supplies the buff code in column 0 and the effect code in column 1,
        // packed below as code * 1000 + effect.
        short[] hitRate = ResourceCache.getFirstCls(45).shortRows[id];
        short buffCode = DataUtil.getShortAt(hitRate, 0);
        short effCode = DataUtil.getShortAt(hitRate, 1);
        if (target.buffs != null) {
            // A buff with the same id and group is replaced unless it has a higher level;
            // otherwise a buff of another id sharing the exclusion group is replaced.
            boolean sameIdFound = false;
            boolean replaced = false;

            int j;
            // Scans newest first and stops at the first same-id buff whose column 3 matches. That
            // buff is removed only if its effect code is not higher than the incoming one.
            for (j = target.buffs.size() - 1; j >= 0; --j) {
                Buff mBuff = (Buff) target.buffs.elementAt(j);
                int m_buffId = DataUtil.getIntAt(mBuff.ints, 0) / 1000;
                int m_effId = DataUtil.getIntAt(mBuff.ints, 0) % 1000;
                if (buffCode == m_buffId) {
                    sameIdFound = true;
                    if (lookupEffect(m_buffId, m_effId, 3) == lookupEffect(buffCode, effCode, 3)) {
                        if (m_effId <= effCode) {
                            target.buffs.removeElementAt(j);
                            replaced = true;
                        }
                        break;
                    }
                }
            }

            if (!replaced) {
                // Runs only if nothing was replaced yet. It removes the newest buff of a different
                // id whose column 4 matches.
                for (j = target.buffs.size() - 1; j >= 0; --j) {
                    Buff mBuff = (Buff) target.buffs.elementAt(j);
                    int buffId = DataUtil.getIntAt(mBuff.ints, 0) / 1000;
                    int buffEffId = DataUtil.getIntAt(mBuff.ints, 0) % 1000;
                    if (buffCode != buffId && lookupEffect(buffId, buffEffId, 4) == lookupEffect(buffCode, effCode, 4)) {
                        target.buffs.removeElementAt(j);
                        replaced = true;
                        break;
                    }
                }
            }

            // A same-id buff that was kept, with no column-4 conflict, blocks the new buff
            // entirely.
            if (!replaced && sameIdFound) {
                return;
            }
        }

        Buff mBuff = new Buff();
        mBuff.owner = caster;
        DataUtil.setIntAt(mBuff.ints, 0, buffCode * 1000 + effCode);
        // Column 2 becomes a countdown that tickBuffs decrements once per call, computed as value
        // * 1000 / targetFps. For example 5 at 20 fps gives 250. The value -2 is kept as is and
        // marks a buff without time limit.
        int durationMs = lookupEffect(buffCode, effCode, 2);
        System.out.println("BUFF 持续时间：" + durationMs + "   " + (buffCode * 1000 + effCode));
        if (durationMs != -2) {
            durationMs = durationMs * 1000 / GameCore.targetFps;
        }

        // Column 29 other than -1 swaps TEMP_SLOT. The previous slot is saved in shorts[4] so
        // tickBuffs can restore it on expiry.
        short slotChange = DataUtil.getShortAt(hitRate, 29);
        if (slotChange != -1) {
            short originalSlot = DataUtil.getShortAt(target.shortSlots, (int) Figure.SPRITE_ID_SLOT);
            DataUtil.setShortAt(target.shortSlots, Figure.SPRITE_ID_SLOT, slotChange);
            DataUtil.setShortAt(mBuff.shorts, 4, originalSlot);
            target.initSprite();
        } else {
            DataUtil.setShortAt(mBuff.shorts, 4, (short) -1);
        }

        DataUtil.setIntAt(mBuff.ints, 1, durationMs);
        // Column 24 == -1 triggers target.addBuff once now. A positive value instead makes
        // tickBuffs repeat it on an interval held in shorts[2].
        if (DataUtil.getShortAt(hitRate, 24) == -1) {
            target.applyBuff(mBuff);
        }

        // Column 23 == -1 triggers addTimedBuff once now. Otherwise shorts[1] is loaded as the
        // first interval countdown.
        boolean fixedDamage = DataUtil.getShortAt(hitRate, 23) == -1;
        short baseDamage = DataUtil.getShortAt(hitRate, 9);
        boolean sourceAttached = DataUtil.getShortAt(hitRate, 26) == 1;
        if (sourceAttached) {
            target.setTarget(caster);
        }

        // shorts[3] holds the flat amount from column 9. When column 9 is 0, a positive column 10
        // is passed to BattleAi.getDamage and the result is stored instead, narrowed to short.
        if (baseDamage != 0) {
            DataUtil.setShortAt(mBuff.shorts, 3, baseDamage);
        } else if (DataUtil.getShortAt(hitRate, 10) > 0) {
            DataUtil.setShortAt(mBuff.shorts, 3, (short) BattleAi.getDamage(caster, target, (int) DataUtil.getShortAt(hitRate, 10)));
        }

        if (fixedDamage) {
            target.onBuff(mBuff);
        } else {
            DataUtil.setShortAt(mBuff.shorts, 1, (short) (DataUtil.getShortAt(hitRate, 23) * 1000 / GameCore.targetFps));
        }

        short nextBuffCode = DataUtil.getShortAt(hitRate, 6);
        // Column 6 chains another buff code. A negative code is used by its absolute value, and
        // both signs create extraBuffs first.
        if (nextBuffCode != 0) {
            if (nextBuffCode > 0) {
                if (mBuff.extraBuffs == null) {
                    mBuff.extraBuffs = new Vector();
                }

                target.addSprite(nextBuffCode, mBuff);
            } else if (nextBuffCode < 0) {
                if (mBuff.extraBuffs == null) {
                    mBuff.extraBuffs = new Vector();
                }

                target.addSprite((short) DataUtil.absValue(nextBuffCode), mBuff);
            }
        }

        if (target.buffs == null) {
            target.buffs = new Vector();
        }

        // The buff is added and the stats recomputed under the same lock, so tickBuffs never sees
        // the buff before its effects are applied.
        synchronized (target.buffs) {
            target.buffs.addElement(mBuff);
            refreshBuffStats(target);
        }
    }

    public static void tickBuffs(Figure target) {
        boolean rangeCheck;
        try {
            if (target.buffs != null) {
                rangeCheck = false;

                // Iterates backward so removeElementAt does not shift unvisited entries.
                for (int j = target.buffs.size() - 1; j >= 0; --j) {
                    synchronized (target.buffs) {
                        Buff mBuff = (Buff) target.buffs.elementAt(j);
                        int m_buffId = DataUtil.getIntAt(mBuff.ints, 0) / 1000;
                        int m_effId = DataUtil.getIntAt(mBuff.ints, 0) % 1000;
                        // ints[1] is removed once it goes negative. A counter loaded with n is
                        // therefore dropped on call n + 2. For example 0 becomes -1 on the first
                        // call and is removed on the second.
                        if (DataUtil.getIntAt(mBuff.ints, 1) < 0) {
                            // -2 marks a buff without time limit
                            if (DataUtil.getIntAt(mBuff.ints, 1) != -2) {
                                short extraSlot = DataUtil.getShortAt(mBuff.shorts, 4);
                                if (extraSlot != -1) {
                                    DataUtil.setShortAt(target.shortSlots, Figure.SPRITE_ID_SLOT, extraSlot);
                                    // refreshSlots is bracketed by saving and restoring
                                    // byteStore's value, so the restore keeps that value.
                                    byte mCloneSlot = target.sprite.getFacing();
                                    target.initSprite();
                                    target.sprite.setFacing(mCloneSlot);
                                }

                                target.buffs.removeElementAt(j);
                                rangeCheck = true;
                            }
                        } else {
                            short hpOvertime = lookupEffect(m_buffId, m_effId, 24);
                            if (hpOvertime > 0) {
                                // shorts[2] and shorts[1] count down to 0. At 0 they fire their
                                // effect and reload from columns 24 and 23 using the same * 1000 /
                                // targetFps conversion.
                                if (DataUtil.getShortAt(mBuff.shorts, 2) == 0) {
                                    target.applyBuff(mBuff);
                                    DataUtil.setShortAt(mBuff.shorts, 2, (short) (hpOvertime * 1000 / GameCore.targetFps));
                                } else {
                                    DataUtil.setShortAt(mBuff.shorts, 2, (short) (DataUtil.getShortAt(mBuff.shorts, 2) - 1));
                                }
                            }

                            short damageOvertime = lookupEffect(m_buffId, m_effId, 23);
                            if (damageOvertime > 0) {
                                if (DataUtil.getShortAt(mBuff.shorts, 1) == 0) {
                                    target.onBuff(mBuff);
                                    DataUtil.setShortAt(mBuff.shorts, 1, (short) (damageOvertime * 1000 / GameCore.targetFps));
                                } else {
                                    DataUtil.setShortAt(mBuff.shorts, 1, (short) (DataUtil.getShortAt(mBuff.shorts, 1) - 1));
                                }
                            }

                            if (DataUtil.getIntAt(mBuff.ints, 1) != -2) {
                                DataUtil.setIntAt(mBuff.ints, 1, DataUtil.getIntAt(mBuff.ints, 1) - 1);
                            }
                        }
                    }

                    // Once one buff expires, rangeCheck stays true, so stats are recomputed on
                    // every later iteration of this call.
                    if (rangeCheck) {
                        refreshBuffStats(target);
                    }
                }
            }
        } catch (Exception error) {
        }

    }

    public static void refreshBuffStats(Figure figure) {
        if (figure.buffs != null && !figure.buffs.isEmpty()) {
            // Stats are rebuilt from baseStats and baseBytes on each call. Every buff is applied
            // to the running values, newest first, so flat and percentage effects compound. For
            // example attack 100 with +20 and then 150% gives 180.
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
            byte mExp = figure.byteStats[4];
            int maxHp = baseMaxHp;
            boolean hitChanged = false;
            boolean frozen = false;
            if (figure.buffs != null) {
                for (int i = figure.buffs.size() - 1; i >= 0; --i) {
                    synchronized (figure.buffs) {
                        Buff mBuff = (Buff) figure.buffs.elementAt(i);
                        // HP and MP effects are applied only once per buff
                        if (DataUtil.getByteAt(mBuff.bytes, 0) == 0) {
                            mp = applyEffects(CRIT_CODES, mp, mBuff, figure);
                            hp = applyEffects(SPEED_CODES, hp, mBuff, figure);
                            DataUtil.setByteAt(mBuff.bytes, 0, (byte) 1);
                        }

                        maxHp = applyEffects(HEAL_CODES, maxHp, mBuff, figure);
                        attack = applyEffects(ATTACK_CODES, attack, mBuff, figure);
                        magic = applyEffects(ATTACK_CODES, magic, mBuff, figure);
                        defense = applyEffects(DEFENSE_CODES, defense, mBuff, figure);
                        crit = (byte) applyEffects(MAGIC_CODES, crit, mBuff, figure);
                        byte mRet = (byte) applyEffects(HIT_CODES, hit, mBuff, figure);
                        // Hit is floored at 0. If no buff changes it, it is reset to baseBytes[3]
                        // below.
                        if (mRet <= 0) {
                            mRet = 0;
                        }

                        if (mRet != hit) {
                            hitChanged = true;
                            hit = mRet;
                        }

                        dodge = (byte) applyEffects(DODGE_CODES, dodge, mBuff, figure);
                        block = (byte) applyEffects(SLEEP_CODES, block, mBuff, figure);
                        // Code 25 returns the column value itself, so only a value of exactly 1
                        // freezes.
                        if (applyEffects(FREEZE_CODES, 0, mBuff, figure) == 1) {
                            frozen = true;
                        }

                        mExp = (byte) applyEffects(EXP_CODES, mExp, mBuff, figure);
                    }
                }
            }

            if (hp <= 0) {
                figure.takeDamage(1, 100, (Figure) null);
            }

            DataUtil.setIntAt(figure.intSlots, Figure.MAX_HP_SLOT, maxHp);
            // A Max HP gain is added to current HP. For example 500 raised to 600 adds 100, and HP
            // is then capped at the new limit.
            if (baseMaxHp < maxHp) {
                hp += maxHp - baseMaxHp;
            }

            int hpLimit = DataUtil.getIntAt(figure.intSlots, Figure.MAX_HP_SLOT);
            int mpLimit = DataUtil.getIntAt(figure.intSlots, Figure.MAX_MP_SLOT);
            DataUtil.setBoolAt(figure.byteSlots, Figure.LOCKED_SLOT, frozen);
            int newHp = hp <= hpLimit ? hp : hpLimit;
            int newMp = mp > mpLimit ? mpLimit : mp;
            DataUtil.setIntAt(figure.intSlots, Figure.HP_SLOT, newHp);
            DataUtil.setIntAt(figure.intSlots, Figure.MP_SLOT, newMp);
            DataUtil.setIntAt(figure.intSlots, Figure.STAT_A_SLOT, attack);
            DataUtil.setIntAt(figure.intSlots, Figure.STAT_B_SLOT, magic);
            DataUtil.setIntAt(figure.intSlots, Figure.STAT_C_SLOT, defense);
            DataUtil.setByteAt(figure.byteSlots, Figure.BYTE_STAT_0, crit);
            DataUtil.setByteAt(figure.byteSlots, 4, mExp);
            if (hitChanged) {
                DataUtil.setByteAt(figure.byteSlots, Figure.BYTE_STAT_3, hit);
            } else {
                DataUtil.setByteAt(figure.byteSlots, Figure.BYTE_STAT_3, figure.byteStats[3]);
            }

            DataUtil.setByteAt(figure.byteSlots, Figure.BYTE_STAT_1, dodge);
            DataUtil.setByteAt(figure.byteSlots, Figure.BYTE_STAT_2, block);
        } else {
            // With no buffs, only FROZEN is cleared and clearBuffs runs. Other stats are not
            // rebuilt here.
            DataUtil.setBoolAt(figure.byteSlots, Figure.LOCKED_SLOT, false);
            figure.applyStats();
        }
    }
}
