/*
 * Resolves and applies skill effects between figures in the current map, with every skill
 * attribute read from table 40 plus a per-instance bonus row from table 41. triggerSkill fires a
 * reactive skill on a combat event and runs applySkill. applySkill charges the user's costs, may
 * sweep an area through applyAreaEffect, and spawns units. applyAreaEffect feeds each overlapping
 * figure to applyEffect, which filters by target kind and applies buffs or sprites. tickSkills
 * runs each figure's passive skills: it applies buffs, arms the trigger flag that triggerSkill
 * requires, and writes the table 41 link into intSlots[3] that the attribute getters read.
 */
package com.privozo.data;

import com.privozo.engine.BattleAi;
import com.privozo.game.GameController;
import com.privozo.util.DataUtil;

public final class Skill {
   public static byte STATE_READY = 1;
   public static byte STATE_IDLE = 0;
   public static byte BYTE_SLOT_COUNT = 2;
   public static byte SHORT_SLOT_COUNT = 3;
   public static byte INT_SLOT_COUNT = 4;
   /**
    * Array sizes are fixed from the static counts when the object is created, so changing a count
    * later only affects new instances.
    */
   public byte[] byteSlots = new byte[BYTE_SLOT_COUNT];
   public short[] shortSlots = new short[SHORT_SLOT_COUNT];
   public int[] intSlots = new int[INT_SLOT_COUNT];
   public BuffState store = new BuffState();

   /**
    * The store shares these same arrays, so any write through the store is visible through the
    * slot fields until one side is given a new array.
    */
   public Skill() {
      this.store.bytes = this.byteSlots;
      this.store.ints = this.intSlots;
      this.store.shorts = this.shortSlots;
   }

   /**
    * Applies one skill hit to one candidate figure and returns the hit budget left. The budget is
    * only spent when the target passes the kind filter and the budget is still positive. A skill
    * whose byte 0 and short 6 are both -1 applies its buffs. Otherwise an area call attaches a
    * sprite to the target, and a non-area call spends the budget with no further effect.
    */
   public static int applyEffect(Figure source, short skillId, Figure target, short remaining, boolean area, Skill instance) {
      if (skillId != -1) {
         // Kind 2 accepts only the source. Kind 5 accepts any figure with state 0. Kind 4 accepts
         // state 0 with a different attribute byte. Kinds 1 and 3 accept state 0 with the same
         // attribute. Kind 8 is the same but excludes the source, kind 6 rejects everyone, and any
         // other kind accepts all.
         byte targetKind = getByteAttr(instance, skillId, (byte)3);
         // filter the target by the skill's target kind
         if (!target.isInactive()
            && (targetKind == 2 ? target == source
               : targetKind == 5 ? DataUtil.getByteAt(target.byteSlots, Figure.STATE_SLOT) == 0
               : targetKind == 4
                  ? DataUtil.getByteAt(target.byteSlots, Figure.STATE_SLOT) == 0
                     && DataUtil.getByteAt(target.byteSlots, Figure.ATTRIBUTE_SLOT) != DataUtil.getByteAt(source.byteSlots, Figure.ATTRIBUTE_SLOT)
               : targetKind == 3 ? DataUtil.getByteAt(target.byteSlots, Figure.STATE_SLOT) == 0 && target.getAttribute() == source.getAttribute()
               : targetKind != 6
                  && (targetKind == 1 ? DataUtil.getByteAt(target.byteSlots, Figure.STATE_SLOT) == 0 && target.getAttribute() == source.getAttribute()
                     : targetKind != 8
                        || DataUtil.getByteAt(target.byteSlots, Figure.STATE_SLOT) == 0 && target.getAttribute() == source.getAttribute() && target != source))
            && remaining > 0) {
            // Example: with 3 passed in, one accepted target leaves 2, which the area loop passes
            // back in for the next figure.
            remaining = (short)(remaining - 1);
            byte effectType = getByteAttr(instance, skillId, (byte)0);
            short value = getShortAttr(instance, skillId, (byte)6);
            // Each buff is applied only when its byte (8 or 9) is not -1, and the buff row is
            // looked up from the short pair 11/12 or 13/14.
            if (value == -1 && effectType == -1) {
               byte buffA = getByteAttr(instance, skillId, (byte)8);
               byte buffB = getByteAttr(instance, skillId, (byte)9);
               if (buffA != -1) {
                  Buff.applyBuffStats(
                     Buff.findRowIndex(
                        getShortAttr(instance, skillId, (byte)11), getShortAttr(instance, skillId, (byte)12)
                     ),
                     buffA,
                     target
                  );
               }

               if (buffB != -1) {
                  Buff.applyBuffStats(
                     Buff.findRowIndex(
                        getShortAttr(instance, skillId, (byte)13), getShortAttr(instance, skillId, (byte)14)
                     ),
                     buffB,
                     target
                  );
               }
            } else if (area) {
               // The sprite carries the skill id and the short 6 value and is tagged with the
               // source's id.
               target.addSprite(skillId, value, null, source.getId());
            }
         }
      }

      return remaining;
   }

   /**
    * Runs a triggered skill on the figure that triggered it. Both the cost figure and the area
    * centre are that figure. Afterwards the skill's cooldown counter is reset.
    */
   private static void applySkill(Skill source, Figure target) {
      short skillId = source.getFirstShort();
      byte effectType = getByteAttr(source, skillId, (byte)0);
      short value = getShortAttr(source, skillId, (byte)6);
      // Records the triggered skill's id, reduced modulo 10000, on the figure. Example: 30512 is
      // stored as 512.
      DataUtil.setShortAt(target.shortSlots, Figure.SKILL_SLOT, (short)(source.getId() % 10000));
      if (effectType != -1) {
         target.sprite.setNextState((byte)effectType);
      }

      // The costs are subtracted without a floor, so HP or MP can go negative here.
      int hpLoss = getIntAttr(source, skillId, (byte)0);
      int mpLoss = getIntAttr(source, skillId, (byte)1);
      int mp = DataUtil.getIntAt(target.intSlots, Figure.MP_SLOT);
      int hp = DataUtil.getIntAt(target.intSlots, Figure.HP_SLOT);
      DataUtil.setIntAt(target.intSlots, Figure.HP_SLOT, hp - hpLoss);
      DataUtil.setIntAt(target.intSlots, Figure.MP_SLOT, mp - mpLoss);
      // An area sweep runs when short 6 is set, or when neither short 6 nor byte 0 is set and
      // either buff byte is set. In both cases targets are then handled by applyEffect.
      if (value != -1) {
         applyAreaEffect(target, source);
      }

      if (value == -1 && effectType == -1) {
         byte spawnCount = getByteAttr(source, skillId, (byte)8);
         byte spawnRow = getByteAttr(source, skillId, (byte)9);
         if (spawnCount != -1 || spawnRow != -1) {
            applyAreaEffect(target, source);
         }
      }

      // intSlots[0] is the countdown and intSlots[1] its reset value. triggerSkill only fires when
      // the countdown reads 0.
      DataUtil.setIntAt(source.intSlots, 0, DataUtil.getIntAt(source.intSlots, 1));
      // Effect types 10, 11 and 12 skip spawning the unit lists from table 40 columns 1 and 2.
      if (effectType != 10 && effectType != 11 && effectType != 12) {
         BattleAi.spawnUnits(target, DataUtil.getShortArrayFromTable(40, skillId, 1));
         BattleAi.spawnUnits(target, DataUtil.getShortArrayFromTable(40, skillId, 2));
      }
   }

   /**
    * Applies a direct hit from source to target. Damage goes through BattleAi.getDamage only when
    * short 7 is positive, and buffs go on the target while spawned units anchor on the source.
    */
   public static void applyHitEffect(short skillId, Figure source, Figure target, Skill instance) {
      short damage = getShortAttr(instance, skillId, (byte)7);
      if (damage > 0) {
         target.takeDamage(BattleAi.getDamage(source, target, damage), 0, source);
      }

      int healthFlat = getIntAttr(instance, skillId, (byte)2);
      byte healthRatio = getByteAttr(instance, skillId, (byte)5);
      if (healthFlat > 0) {
         target.healHp(healthFlat);
      }

      if (healthRatio > 0) {
         // The percentage heal is based on the source's STAT_A value, not the target's. Example: a
         // stat of 800 with a ratio of 25 heals 800*25/100 = 200.
         target.healHp(DataUtil.getIntAt(source.intSlots, Figure.STAT_A_SLOT) * healthRatio / 100);
      }

      BattleAi.spawnUnits(source, DataUtil.getShortArrayFromTable(40, skillId, 1));
      BattleAi.spawnUnits(source, DataUtil.getShortArrayFromTable(40, skillId, 2));
      byte buffA = getByteAttr(instance, skillId, (byte)8);
      byte buffB = getByteAttr(instance, skillId, (byte)9);
      if (buffA != -1) {
         Buff.applyBuffStats(
            Buff.findRowIndex(getShortAttr(instance, skillId, (byte)11), getShortAttr(instance, skillId, (byte)12)),
            buffA,
            target
         );
      }

      if (buffB != -1) {
         Buff.applyBuffStats(
            Buff.findRowIndex(getShortAttr(instance, skillId, (byte)13), getShortAttr(instance, skillId, (byte)14)),
            buffB,
            target
         );
      }
   }

   /**
    * Builds an axis-aligned box from the skill's anchor, shape and the source's facing, then walks
    * every sprite in the current map. Nothing happens when instance is null. Short 9 gives the
    * width and short 8 the height.
    */
   private static void applyAreaEffect(Figure source, Skill instance) {
      int areaX = 0;
      int areaY = 0;
      if (instance != null) {
         short skillId = instance.getFirstShort();
         byte areaShape = getByteAttr(instance, skillId, (byte)1);
         int areaWidth = getShortAttr(instance, skillId, (byte)9);
         short areaHeight = getShortAttr(instance, skillId, (byte)8);
         byte areaAnchor = getByteAttr(instance, skillId, (byte)4);
         if (areaAnchor == 1) {
            if (areaShape == 1) {
               // The box is centred on the source and widened by the source's width. Example: x
               // 100, source width 20, area width 60 gives areaX = 100-10-30 = 60 and width 80,
               // covering 60..140.
               areaX = source.getX() - source.getWidth() / 2 - areaWidth / 2;
               areaWidth += source.getWidth();
               areaY = source.getY() - areaHeight / 2;
            } else if (areaShape == 2) {
               // Facing 1 places the box just left of the source and facing 0 just right of it.
               // Any other facing collapses the box to zero size.
               if (source.sprite.getFacing() == 1) {
                  areaX = source.getX() - areaWidth;
                  areaY = source.getY() - areaHeight / 2;
               } else if (source.sprite.getFacing() == 0) {
                  areaX = source.getX();
                  areaY = source.getY() - areaHeight / 2;
               } else if (source.sprite.getFacing() == 2) {
                  areaWidth = 0;
                  areaHeight = 0;
               } else {
                  areaWidth = 0;
                  areaHeight = 0;
               }
            } else {
               areaWidth = 0;
               areaHeight = 0;
            }
         } else if (areaAnchor == 2) {
            // Anchor 2 centres the area 40 pixels to the facing side.
            if (source.sprite.getFacing() == 1) {
               areaX = source.getX() - 40 - areaWidth / 2;
               areaY = source.getY() - areaHeight / 2;
            } else if (source.sprite.getFacing() == 0) {
               areaX = source.getX() + 40 - areaWidth / 2;
               areaY = source.getY() - areaHeight / 2;
            } else {
               areaWidth = 0;
               areaHeight = 0;
            }
         } else {
            areaWidth = 0;
            areaHeight = 0;
         }

         // Short 10 is the maximum number of figures the sweep may hit.
         short remaining = getShortAttr(instance, skillId, (byte)10);

         // Every element of the map's sprite list is cast to Figure, so the list must hold only
         // Figure objects.
         for (int i = 0; i < GameController.currentMap.sprites.size(); i++) {
            Figure target = (Figure)GameController.currentMap.sprites.elementAt(i);
            // Each figure's hitbox is its width centred on x and 9 pixels tall, ending at its y.
            if (!target.isInactive()
               && DataUtil.overlaps(
                  target.getX() - target.getWidth() / 2,
                  target.getY() - 9,
                  target.getWidth(),
                  9,
                  areaX,
                  areaY,
                  areaWidth,
                  areaHeight
               )) {
               // The budget is checked before the call, so a budget of 0 hits nobody and the loop
               // stops at the first overlapping figure after it runs out.
               if (remaining <= 0) {
                  return;
               }

               remaining = (short)applyEffect(source, skillId, target, remaining, true, instance);
            }
         }
      }
   }

   /**
    * Matches on the id modulo 10000 and returns the first match in list order, or null when the
    * figure has no skill list or no match.
    */
   public static Skill findSkill(int id, Figure actor) {
      if (actor.skills != null) {
         for (int i = 0; i < actor.skills.size(); i++) {
            Skill candidate = (Skill)actor.skills.elementAt(i);
            if (candidate.getId() % 10000 == id) {
               return candidate;
            }
         }
      }

      return null;
   }

   public static short toSkillId(int raw) {
      return (short)(raw % 10000);
   }

   /**
    * The primary flag chooses between table 41 and table 40 for the same row and column.
    */
   public static short getTieredShort(short skillId, byte level, boolean primary) {
      return primary ? DataUtil.getShortFromTable(41, skillId, level) : DataUtil.getShortFromTable(40, skillId, level);
   }

   public static short[] getArrayAttr(short skillId) {
      return DataUtil.getShortArrayFromTable(40, skillId, 3);
   }

   /**
    * Short attributes 5, 7, 10, 15, 8 and 9 add bonuses from shorts 12 to 17 of the table 41 row
    * named by intSlots[3]. Every other index returns the table 40 base. Example: a base of 30 for
    * index 7 plus data[13] = 10 gives 40. A tier of -1 means no bonus.
    */
   public static short getShortAttr(Skill instance, short skillId, byte index) {
      short base = DataUtil.getShortFromTable(40, skillId, index);
      short bonus = 0;
      if (instance != null) {
         int tier = DataUtil.getIntAt(instance.intSlots, 3);
         if (tier != -1) {
            short[] data = ResourceCache.getCls(41)[tier].shorts;
            if (index == 5) {
               bonus = (short)(data[12] + bonus);
            } else if (index == 7) {
               bonus = (short)(data[13] + bonus);
            } else if (index == 10) {
               bonus = (short)(data[14] + bonus);
            } else if (index == 15) {
               bonus = (short)(data[15] + bonus);
            } else if (index == 8) {
               bonus = (short)(data[16] + bonus);
            } else if (index == 9) {
               bonus = (short)(data[17] + bonus);
            }
         }
      }

      // The sum is cast to short, so it wraps rather than clamps on overflow.
      return (short)(base + bonus);
   }

   /**
    * Byte attributes 2, 5, 6, 7 and 14 take bonuses from bytes 4 to 8 of the linked table 41 row.
    * The sum wraps within a byte.
    */
   public static byte getByteAttr(Skill instance, short skillId, byte index) {
      byte base = DataUtil.getByteFromTable(40, skillId, index);
      byte bonus = 0;
      if (instance != null) {
         int tier = DataUtil.getIntAt(instance.intSlots, 3);
         if (tier != -1) {
            byte[] data = ResourceCache.getCls(41)[tier].bytes;
            if (index == 2) {
               bonus = (byte)(data[4] + bonus);
            } else if (index == 5) {
               bonus = (byte)(data[5] + bonus);
            } else if (index == 6) {
               bonus = (byte)(data[6] + bonus);
            } else if (index == 7) {
               bonus = (byte)(data[7] + bonus);
            } else if (index == 14) {
               bonus = (byte)(data[8] + bonus);
            }
         }
      }

      return (byte)(base + bonus);
   }

   /**
    * Int indices 0, 1 and 2 take bonuses from ints 1, 2 and 3. Any other index adds the int at
    * that same index, so the row must be at least that long.
    */
   private static int getIntAttr(Skill instance, short skillId, byte index) {
      int base = DataUtil.getIntFromTable(40, skillId, index);
      int bonus = 0;
      if (instance != null) {
         int tier = DataUtil.getIntAt(instance.intSlots, 3);
         if (tier != -1) {
            int[] data = ResourceCache.getCls(41)[tier].ints;
            if (index == 0) {
               bonus += data[1];
            } else if (index == 1) {
               bonus += data[2];
            } else if (index == 2) {
               bonus += data[3];
            } else {
               bonus += data[index];
            }
         }
      }

      return base + bonus;
   }

   /**
    * The short at slot 1 is the skill's row in tables 40 and 41.
    */
   private short getFirstShort() {
      return DataUtil.getShortAt(this.shortSlots, 1);
   }

   /**
    * The id at int slot 2 packs two parts. Modulo 10000 gives the skill id and division by 10000
    * gives the number tickSkills matches. Example: 30512 gives 512 and 3.
    */
   private int getId() {
      return DataUtil.getIntAt(this.intSlots, 2);
   }

   /**
    * Returns true as soon as one skill fires and checks no further skills; otherwise it returns
    * false. Only skills with table 41 short 1 equal to 2 take part, and event codes 1 to 4 must
    * equal the skill's trigger byte.
    */
   public static boolean triggerSkill(Figure figure, int event) {
      boolean triggered = false;
      // BYTE_SLOT_18 is set by tickSkills, so nothing can trigger until a passive of kind 2 has
      // been ticked on this figure.
      if (DataUtil.getByteAt(figure.byteSlots, Figure.BYTE_SLOT_18) == 1 && figure.skills != null) {
         for (int i = 0; i < figure.skills.size(); i++) {
            Skill skill = (Skill)figure.skills.elementAt(i);
            if (DataUtil.isTrueAt(skill.byteSlots, 1)) {
               short skillId = skill.getFirstShort();
               // A roll at or below the chance byte fires the skill, so a larger chance fires more
               // often.
               int rand = DataUtil.randomInt(100);
               byte chance = DataUtil.getByteFromTable(41, skillId, 1);
               byte trigger = DataUtil.getByteFromTable(41, skillId, 0);
               if (DataUtil.getShortFromTable(41, skillId, 1) == 2) {
                  short seriesId = DataUtil.getShortFromTable(41, skillId, 6);
                  short level = DataUtil.getShortFromTable(41, skillId, 7);
                  if (event == 1 && trigger == 1 && chance >= rand) {
                     if (DataUtil.getIntAt(skill.intSlots, 0) == 0) {
                        System.out.println("攻击调用技能 - " + skill.getId() + "   " + seriesId + "   " + level + "  " + skillId);
                        // findSkillAtLevel must return a skill for the stored series and level,
                        // because applySkill dereferences it.
                        applySkill(ResourceCache.findSkillAtLevel(seriesId, level), figure);
                        DataUtil.setIntAt(skill.intSlots, 0, DataUtil.getIntAt(skill.intSlots, 1));
                        // Only event 1 also writes 1 into the figure's ACTION_SLOT.
                        DataUtil.setIntAt(figure.intSlots, Figure.ACTION_SLOT, 1);
                        return true;
                     }
                  } else if (event == 2 && trigger == 2 && chance >= rand) {
                     if (DataUtil.getIntAt(skill.intSlots, 0) == 0) {
                        applySkill(ResourceCache.findSkillAtLevel(seriesId, level), figure);
                        DataUtil.setIntAt(skill.intSlots, 0, DataUtil.getIntAt(skill.intSlots, 1));
                        return true;
                     }
                  } else if (event == 3 && trigger == 3 && chance >= rand) {
                     if (DataUtil.getIntAt(skill.intSlots, 0) == 0) {
                        applySkill(ResourceCache.findSkillAtLevel(seriesId, level), figure);
                        DataUtil.setIntAt(skill.intSlots, 0, DataUtil.getIntAt(skill.intSlots, 1));
                        return true;
                     }
                  } else if (event == 4 && trigger == 4 && chance >= rand && DataUtil.getIntAt(skill.intSlots, 0) == 0) {
                     applySkill(ResourceCache.findSkillAtLevel(seriesId, level), figure);
                     DataUtil.setIntAt(skill.intSlots, 0, DataUtil.getIntAt(skill.intSlots, 1));
                     return true;
                  }
               }
            }
         }
      }

      return triggered;
   }

   /**
    * Expects figure.skills to be non-null, since it is read without a check. Kind 1 applies up to
    * two buffs each tick, kind 2 arms triggering when the chance byte is positive, and kind 3
    * links another skill to this row for bonuses.
    */
   public static void tickSkills(Figure figure) {
      for (int i = 0; i < figure.skills.size(); i++) {
         Skill skill = (Skill)figure.skills.elementAt(i);
         if (DataUtil.isTrueAt(skill.byteSlots, 1)) {
            short skillId = skill.getFirstShort();
            if (DataUtil.getShortFromTable(41, skillId, 1) == 1) {
               byte buffA = DataUtil.getByteFromTable(41, skillId, 2);
               byte buffB = DataUtil.getByteFromTable(41, skillId, 3);
               if (buffA != -1) {
                  Buff.applySkillBuff(
                     Buff.findRowIndex(DataUtil.getShortFromTable(41, skillId, 8), DataUtil.getShortFromTable(41, skillId, 9)),
                     figure
                  );
               }

               if (buffB != -1) {
                  Buff.applySkillBuff(
                     Buff.findRowIndex(DataUtil.getShortFromTable(41, skillId, 10), DataUtil.getShortFromTable(41, skillId, 11)),
                     figure
                  );
               }
            } else if (DataUtil.getShortFromTable(41, skillId, 1) == 2) {
               if (DataUtil.getByteFromTable(41, skillId, 1) > 0) {
                  DataUtil.setByteAt(figure.byteSlots, Figure.BYTE_SLOT_18, (byte)1);
               }
            } else if (DataUtil.getShortFromTable(41, skillId, 1) == 3) {
               // Short 18 names the other skill by the quotient of its id by 10000. Only the first
               // match in list order is linked.
               short otherSkillRow = DataUtil.getShortFromTable(41, skill.getFirstShort(), 18);
               if (otherSkillRow != -1) {
                  Skill foundSkill = null;
                  if (figure.skills != null) {
                     for (int k = 0; k < figure.skills.size(); k++) {
                        Skill other = (Skill)figure.skills.elementAt(k);
                        if (other.getId() / 10000 == otherSkillRow) {
                           foundSkill = other;
                           break;
                        }
                     }
                  }

                  if (foundSkill != null) {
                     // Writing this skill's row into the other skill's intSlots[3] makes every
                     // get*Attr call on that skill add bonuses from this row.
                     DataUtil.setIntAt(foundSkill.intSlots, 3, skill.getFirstShort());
                  }
               }
            }
         }
      }
   }

   /**
    * Re-points the slot fields at the store's current arrays. Call it after the store's arrays
    * have been replaced, or the fields keep reading the old arrays.
    */
   public final void syncFromStore() {
      this.byteSlots = this.store.bytes;
      this.intSlots = this.store.ints;
      this.shortSlots = this.store.shorts;
   }
}
