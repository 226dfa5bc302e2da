/*
 * Holds the game's shared static caches: data tables, images, animations and text read from packed
 * resource files. loadAll must run first. It parses .fat chunk lists into numbered slots of
 * resources: animation settings from 0, strings at 5 and 6, UI tables from 10, monster tables from
 * 20, coordinates from 30, skills at 40 to 43, story from 50 and job tables from 100. Lookups such
 * as getCls and getFirstCls read those slots by number and return null when a slot holds another
 * type. prepareFighter and applyEquip copy table rows into a Figure's byte, short and int slots
 * following the copy order tables, and fillSkills and buildSkill attach skills. Images share one
 * id space: UI below 600, man 600 to 1999, map 2000 to 3999 and menu from 4000.
 */
package com.privozo.data;

import com.privozo.data.action.Tick;
import com.privozo.engine.BaseSprite;
import com.privozo.engine.animation.FrameData;
import com.privozo.engine.animation.MapLoader;
import com.privozo.game.GameCore;
import com.privozo.game.com.GameManager;
import com.privozo.util.DataManager;
import com.privozo.util.DataUtil;
import com.privozo.util.Painter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 游戏中全部资源管理类
 */
public final class ResourceCache {

    public static BaseSprite[] sprites;

    //预置数组数据
    public static BuffState[] pageData = null;

    /**
     * Second chunk of /cf.fat, or the same array as pageData when that file holds only one chunk.
     */
    public static BuffState[] pageDataAlt = null;

    //字符串文件
    public static String[] texts = null;

    //全部资源图片列表
    public static Resource[] images = new Resource[5000];
    public static Resource[] tileImages = null;

    /**
     * Each slot holds either a parsed BuffState[] table or another decoded object, placed at a
     * fixed offset by loadAll. The lookups check the element type, so a slot of the wrong type
     * reads as null.
     */
    public static Object resources[] = new Object[200];
    /**
     * getGRows reads this and checks its length, so it must be assigned before that call.
     */
    public static Object resourcesAlt[] = null;
    /**
     * getHRows reads this and checks its length, so it must be assigned before that call.
     */
    public static Object shortResources[] = null;
    /**
     * 图片对照表，由.bin2索引文件填充
     */
    public static short[][] imageIndex = new short[images.length][];
    /**
     * loadAll fills this only while it is empty, so whichever plot file loads first stays.
     */
    public static Vector plotFiles = new Vector();

    public static Vector unusedList = new Vector();

    private static short[][] spriteRows = null;
    public static short[][] taskIds = new short[2][1];

    //属性拷贝顺序表
    public static BuffState[] copyData = null;
    /**
     * Cached animation per id, either a StageData or a FrameData. loadManPak and getAnim fill it
     * and releaseAnim clears it; ids from 400 up are menu animations.
     */
    public static Object animations[] = new Object[500];
    public static Vector vectorTable[] = null;
    public static boolean loaded = false;

    public static DefaultStats[] roleImages = new DefaultStats[2];
    public static Vector entryList = new Vector();
    /**
     * Set as soon as /man.pak is found, before its entries are read.
     */
    public static boolean manLoaded = false;

    /**
     * Returns row index of the table in slot table, or null when that slot is not a BuffState
     * array or index is past its end.
     */
    public static BuffState getFrame(int table, int index) {
        if (resources[table] instanceof BuffState[]) {
            BuffState[] data = getCls(table);
            if (data != null && index < data.length) {
                return data[index];
            }
        }
        return null;
    }

    // 为目标充填专业角色数据
    public static Figure prepareFighter(Figure fighter) {
        //转职编号
        int jobClass = DataUtil.getByteAt(fighter.byteSlots, Figure.BYTE_SLOT_21);
        //武器编号
        int weaponId = DataUtil.getShortAt(fighter.shortSlots, Figure.SHORT_SLOT_0);
        //套装编号
        int suitId = DataUtil.getByteAt(fighter.byteSlots, Figure.BYTE_SLOT_12);

        //取得专业数据
        BuffState[] jobData;
        // Class 12 reads job table 100. Other classes read table 100 + jobClass, so jobClass 1 reads
        // table 101.
        if (DataUtil.getByteAt(fighter.byteSlots, Figure.BYTE_SLOT_21) == 12) {
            jobData = getCls(100);
        } else {
            jobClass--;
            jobData = getCls(101 + jobClass);
        }
        // Weapon ids start at 1, so weaponId 1 selects row 0 of the job table.
        BuffState jobRow = jobData[weaponId - 1];
        //得到顺序
        short copyOrder[] = copyData[1].shorts;
        // Only the first three cursors are used: the read positions for bytes, shorts and ints in
        // jobRow.
        int cursors[] = new int[6];
        // Walks the copy order table. Absolute values below 1000 are byte slots, 1000-1999 are
        // short slots (value % 1000) and 2000-2999 are int slots. Each kind keeps its own read
        // cursor into jobRow.
        for (int i = 0; i < copyOrder.length; i++) {
            int slot = Math.abs(copyOrder[i]);
            if (slot < 1000) {
                if (copyOrder[i] > 0) {
                    DataUtil.setByteAt(fighter.byteSlots, slot, jobRow.bytes[cursors[0]]);
                }
                // The cursor advances even for zero or negative entries, so -1005 consumes the
                // next short of jobRow without writing short slot 5.
                cursors[0]++;
            } else if (slot < 2000) {
                if (copyOrder[i] > 0) {
                    // For example, entry 1003 writes the next unread short of jobRow into short
                    // slot 3.
                    DataUtil.setShortAt(fighter.shortSlots, slot % 1000, jobRow.shorts[cursors[1]]);
                }
                cursors[1]++;
            } else if (slot < 3000) {
                // Entries of 3000 or more match no branch and move no cursor.
                if (copyOrder[i] > 0) {
                    DataUtil.setIntAt(fighter.intSlots, slot % 1000, jobRow.ints[cursors[2]]);
                }
                cursors[2]++;
            }
        }
        //套装
        if (suitId != 0) {
            // Table 22 is indexed directly by suitId. Modifiers are read by position from
            // setData.shorts[i], one per order entry, whatever the slot kind, so no cursors are
            // needed.
            BuffState setData = (getCls(22))[suitId];
            short suitOrder[] = copyData[2].shorts;
            for (int i = 0; i < suitOrder.length; i++) {
                int slot = Math.abs(suitOrder[i]);
                if (slot < 1000) {
                    // Unlike the copy loop, zero entries are applied here, since the test is >= 0;
                    // negative entries skip their modifier.
                    if (suitOrder[i] >= 0) {
                        // The result is cast back to byte here and to short below, so it wraps.
                        // For example, 200 in a byte slot becomes -56.
                        DataUtil.setByteAt(fighter.byteSlots, slot, (byte) calcValue(DataUtil.getByteAt(fighter.byteSlots, slot), setData.shorts[i]));
                    }
                } else if (slot < 2000) {
                    if (suitOrder[i] >= 0) {
                        DataUtil.setShortAt(fighter.shortSlots, slot % 1000,
                                (short) calcValue(DataUtil.getShortAt(fighter.shortSlots, slot % 1000), setData.shorts[i]));
                    }
                } else if (slot < 3000) {
                    if (suitOrder[i] >= 0) {
                        DataUtil.setIntAt(fighter.intSlots, slot % 1000,
                                calcValue(DataUtil.getIntAt(fighter.intSlots, slot % 1000), setData.shorts[i]));
                    }
                }
            }
        }
        // Set after both copy passes, so no copy order entry can leave its own value in this slot.
        DataUtil.setShortAt(fighter.shortSlots, Figure.SHORT_SLOT_2, (short) -1);

        // 按照等级配置补满专业角色背包的目标参数
        if (fighter.skills == null || fighter.skills.size() <= 0) {
            fillSkills(fighter, suitId, false, weaponId);
            fillSkills(fighter, suitId, true, weaponId);
        }

        //攻技绑定参数 
        Skill.tickSkills(fighter);
        //攻击重新计算！
        fighter.captureStats();
        //属性绑定
        Buff.refreshBuffStats(fighter);
        //用最大值充填当前值
        DataUtil.setIntAt(fighter.intSlots, Figure.HP_SLOT, DataUtil.getIntAt(fighter.intSlots, Figure.MAX_HP_SLOT));
        // As with HP above, MP is filled only after stats and buffs are recomputed, so it equals
        // the final maximum.
        DataUtil.setIntAt(fighter.intSlots, Figure.MP_SLOT, DataUtil.getIntAt(fighter.intSlots, Figure.MAX_MP_SLOT));
        DataUtil.setIntAt(fighter.intSlots, Figure.ACTION_SLOT, -1);
        DataUtil.setBoolAt(fighter.byteSlots, Figure.HAS_BONUS_SLOT, true);
        return fighter;
    }

    //装备配备
    public static Figure applyEquip(Figure figure, BuffState equipRow) {
        // Changes the given figure in place and returns it, or returns null when equipRow is null.
        Figure equipped = figure;
        if (equipRow != null) {
            // Same cursor walk as the job copy in prepareFighter, but driven by copyData[0].
            short[] copyOrder = copyData[0].shorts;
            int[] cursors = new int[6];
            for (int i = 0; i < copyOrder.length; i++) {
                int slot = Math.abs(copyOrder[i]);
                if (slot < 1000) {
                    if (copyOrder[i] > 0) {
                        DataUtil.setByteAt(equipped.byteSlots, slot, equipRow.bytes[cursors[0]]);
                    }
                    cursors[0]++;
                } else if (slot < 2000) {
                    if (copyOrder[i] > 0) {
                        DataUtil.setShortAt(equipped.shortSlots, slot % 1000, equipRow.shorts[cursors[1]]);
                    }
                    cursors[1]++;
                } else if (slot < 3000) {
                    if (copyOrder[i] > 0) {
                        DataUtil.setIntAt(equipped.intSlots, slot % 1000, equipRow.ints[cursors[2]]);
                    }
                    cursors[2]++;
                }
            }
            //充填在数据表20中的序号
            BuffState[] equipRows = getCls(20);
            // Finds equipRow in table 20 by identity (==), not by content. If the row is not in
            // the table, ROW_SLOT keeps its old value. The loop does not stop at a match, so if
            // the same object appears twice the last index wins.
            for (int i = 0; i < equipRows.length; i++) {
                if (equipRow == equipRows[i]) {
                    DataUtil.setShortAt(equipped.shortSlots, Figure.ROW_SLOT, (short) i);
                }
            }
            return equipped;
        } else {
            equipped = null;
        }
        return equipped;
    }

    //image
    public static Resource loadImage(int index, Painter painter) {
        Resource image = null;
        // Id 1002 yields null and is never cached.
        if (index == 1002) {
            image = null;
        } else if (index < images.length) {
            if (images[index] == null) {
                //使用方案
                String path;
                // The range picks the folder and the offset: id 650 loads /man/50c.png and id 2100
                // loads /map/100c.png.
                if (index < 600) {
                    path = "/ui/" + index + "c.png";
                } else if (index < 2000) {
                    path = "/man/" + (index - 600) + "c.png";
                } else if (index < 4000) {
                    path = "/map/" + (index - 2000) + "c.png";
                } else {
                    path = "/menu/" + (index - 4000) + "c.png";
                }
                // A failed load is printed and returns null. The cache slot stays empty, so a
                // later call tries again.
                try {
                    image = DataManager.loadImage(path, painter);
                } catch (Exception e) {
                    System.out.println("加载资源：" + path + "出错了.");
                    image = null;
                }
                if (image != null) {
                    images[index] = image;
                    // These sheet images get state 100000 + index, which sets them apart from the
                    // plain-path images of loadIndexedImage, which store the bare id.
                    images[index].setState(100000 + index);
                } else {
                    image = null;
                }
            } else {
                image = images[index];
            }
        }
        return image;
    }

    /**
     * Builds a Skill from one skill row. The shown callers pass true for rows of table 41 and
     * false for rows of table 40, and each flag is also passed to getTieredShort. Int slot 2 packs
     * the tier with the row, short slot 1 keeps the row, and int slot 1 holds a per-frame count.
     */
    public static Skill buildSkill(int row, boolean isMonster) {
        Skill skill = new Skill();
        //攻怪类型
        DataUtil.setBoolAt(skill.byteSlots, 1, isMonster);
        if (isMonster) {

            // Stores tier * 10000 + row, so tier 3 and row 42 give 30042. Row indexes must stay
            // below 10000 for this to be split back apart.
            DataUtil.setIntAt(skill.intSlots, 2, Skill.getTieredShort((short) row, (byte) 2, true) * 10000 + row);
            DataUtil.setShortAt(skill.shortSlots, 1, (short) row);
            DataUtil.setShortAt(skill.shortSlots, 2, (short) -1);
            DataUtil.setIntAt(skill.intSlots, 3, -1);
            // Field 5 is multiplied by 1000 and divided by GameCore.targetFps using integer
            // division. At 30 fps, a value of 3 gives 100.
            DataUtil.setIntAt(skill.intSlots, 1, (Skill.getTieredShort((short) row, (byte) 5, true) * 1000) / GameCore.targetFps);
            DataUtil.setIntAt(skill.intSlots, 0, 0);
            DataUtil.setBoolAt(skill.byteSlots, 0, true);

        } else {

            DataUtil.setIntAt(skill.intSlots, 2, Skill.getTieredShort((short) row, (byte) 2, false) * 10000 + row);
            DataUtil.setShortAt(skill.shortSlots, 1, (short) row);
            DataUtil.setShortAt(skill.shortSlots, 2, (short) -1);
            DataUtil.setIntAt(skill.intSlots, 3, -1);
            // Only non-monster skills copy field 20 into short slot 2, overwriting the -1 written
            // just above.
            DataUtil.setShortAt(skill.shortSlots, 2, Skill.getTieredShort((short) row, (byte) 20, false));
            DataUtil.setIntAt(skill.intSlots, 1, (Skill.getTieredShort((short) row, (byte) 5, false) * 1000) / GameCore.targetFps);
            DataUtil.setIntAt(skill.intSlots, 0, 0);
            DataUtil.setBoolAt(skill.byteSlots, 0, true);

        }
        return skill;
    }

    //加载数据
    public static void loadAll() {
        // 加载预置数据文件

        Vector chunks = DataManager.loadChunkList("/cf.fat");
        pageData = DataManager.parseDataChunks((byte[]) chunks.elementAt(0));
        if (chunks != null && chunks.size() > 1) {
            pageDataAlt = DataManager.parseDataChunks((byte[]) chunks.elementAt(1));
        } else {
            pageDataAlt = pageData;
        }
        // 加载设置文件！
        chunks = DataManager.loadChunkList("/ui.fat");
        if (chunks != null) {
            for (int i = 0; i < chunks.size(); i++) {
                // Chunk i of ui.fat goes to slot 10 + i.
                resources[i + 10] = DataManager.parseDataChunks((byte[]) chunks.elementAt(i));
            }
        }
        //重复数组装入
        chunks = DataManager.loadChunkList("/ani.fat");
        if (chunks != null) {
            for (int i = 0; i < chunks.size(); i++) {
                // Chunk i of ani.fat goes to slot i. Slot 0 is the table whose rows getAnim and
                // loadManPak read to choose each animation's loader.
                resources[i + 0] = DataManager.parseDataChunks((byte[]) chunks.elementAt(i));
            }
        }

        // In debug mode only the cf, ui and ani tables load and every guarded section below is
        // skipped.
        if (!GameManager.debugMode) {

            //加载职业数据
            if (resources[100] == null) {
                chunks = DataManager.loadChunkList("/step.fat");
                if (chunks != null) {
                    for (int i = 0; i < chunks.size(); i++) {
                        // Job tables land at 100 + i, which prepareFighter reads as 100 + the job
                        // class.
                        resources[i + 100] = DataManager.parseDataChunks((byte[]) chunks.elementAt(i));
                    }
                }
            }

            // 加载攻技数据
            if (resources[40] == null) {
                chunks = DataManager.loadChunkList("/sk.fat");
                if (chunks != null) {
                    for (int i = 0; i < chunks.size(); i++) {
                        resources[i + 40] = DataManager.parseDataChunks((byte[]) chunks.elementAt(i));
                    }
                    // 攻技排序：按系列编号记录 {系列, 起始行, 结束行}
                    Vector runs = new Vector();
                    BuffState[] rows = getCls(40);
                    short series = -1;
                    short start = 0;
                    // Rows must be grouped by series in shorts[2], and each change of series
                    // closes the previous run. For series 5, 5, 7 the runs are {5,0,1} and
                    // {7,2,2}.
                    for (int i = 0; i < rows.length; i++) {
                        short rowSeries = rows[i].shorts[2];
                        if (series != rowSeries) {
                            if (series != -1) {
                                runs.addElement(new short[]{series, start, (short) (i - 1)});
                            }
                            start = (short) i;
                            series = rowSeries;
                        }
                    }
                    // The last run is added after the loop. An empty table would add {-1,0,-1}.
                    runs.addElement(new short[]{series, start, (short) (rows.length - 1)});
                    // Table 41's runs are appended to the same list. fillSkills takes the last run
                    // with a matching series and findSkillAtLevel the first, so a series id should
                    // appear in only one table.
                    rows = getCls(41);
                    series = -1;
                    start = 0;
                    for (int i = 0; i < rows.length; i++) {
                        short rowSeries = rows[i].shorts[2];//攻技系列编号
                        if (series != rowSeries) {
                            if (series != -1) {
                                runs.addElement(new short[]{series, start, (short) (i - 1)});
                            }
                            start = (short) i;
                            series = rowSeries;
                        }
                    }
                    runs.addElement(new short[]{series, start, (short) (rows.length - 1)});
                    BuffState grouping = new BuffState();
                    grouping.shortRows = new short[runs.size()][];
                    runs.copyInto(grouping.shortRows);
                    // Slot 43 holds this grouping as shortRows of a single BuffState, and fillSkills
                    // and findSkillAtLevel read it from there.
                    resources[43] = new BuffState[]{grouping};
                }
            }
            

            //加载自动攻击表
            if (AiSkillManager.jobSkillTables.size() == 0) {
                // AI tables are read only while the list is empty; each entry is decoded as
                // short[][].
                chunks = DataManager.loadFileEntries("/ai.dat");
                if (chunks != null) {
                    for (int i = 0; i < chunks.size(); i++) {
                        AiSkillManager.jobSkillTables.addElement((short[][]) DataManager.decodeObjectArray((byte[]) chunks.elementAt(i)));
                    }
                }
            }

            //加载怪物信息索引文件
            if (resources[20] == null) {
                chunks = DataManager.loadChunkList("/monster.fat");
                if (chunks != null) {
                    for (int i = 0; i < chunks.size(); i++) {
                        // Chunk i goes to slot 20 + i. Slot 20 is read by findByKey and
                        // applyEquip, slot 21 by fillSkills, and slot 22 by the suit step of
                        // prepareFighter.
                        resources[i + 20] = DataManager.parseDataChunks((byte[]) chunks.elementAt(i));
                    }
                }
            }
            //坐标数据
            if (resources[30] == null) {
                chunks = DataManager.loadChunkList("/coordinates.fat");
                if (chunks != null) {
                    for (int i = 0; i < chunks.size(); i++) {
                        resources[i + 30] = DataManager.parseDataChunks((byte[]) chunks.elementAt(i));
                    }
                }
            }
            if (resources[50] == null) {

                chunks = DataManager.loadChunkList("/story.fat");
                if (chunks != null) {
                    for (int i = 0; i < chunks.size(); i++) {
                        resources[i + 50] = DataManager.parseDataChunks((byte[]) chunks.elementAt(i));
                    }
                }
            }
            //加载片段索引文件
            if (plotFiles != null && plotFiles.size() == 0) {
                if (GameCore.initialized) {
                    plotFiles = DataManager.loadRecords("/plot.fat");
                } else {
                    plotFiles = DataManager.loadRecords("/plot_key.fat");
                }
            }
            //加载字符串索引文件
            if (resources[5] == null) {
                chunks = DataManager.loadChunkList("/str.fat");
                if (chunks != null) {
                    // Slot 5 is the main string table and slot 6 the alternate one that getText
                    // uses before initialization. With a single chunk, both slots hold the same
                    // array.
                    resources[5] = DataManager.parseDataChunks((byte[]) chunks.elementAt(0));
                    if (chunks.size() > 1) {
                        resources[6] = DataManager.parseDataChunks((byte[]) chunks.elementAt(1));
                    } else {
                        resources[6] = resources[5];
                    }
                }
            }
            if (resources[7] == null) {

                chunks = DataManager.loadFileEntries("/add.dat");
                if (chunks != null) {
                    // Slot 7 holds a decoded object array rather than a BuffState[], so getCls(7)
                    // returns null.
                    resources[7] = DataManager.decodeObjectArray((byte[]) chunks.elementAt(0));
                }
            }
            

            //属性拷贝顺序表
            if (copyData == null) {
                // A null copyData marks the first full load: the Tick class and all three pack
                // loads run only inside this block. If /copy.fat is missing, copyData stays null
                // and the block runs again on the next call.
                chunks = DataManager.loadChunkList("/copy.fat");
                if (chunks != null) {
                    copyData = new BuffState[3];
                    for (int i = 0; i < chunks.size(); i++) {
                        // Only the first row of each chunk is kept, one per copy order table.
                        copyData[i] = (DataManager.parseDataChunks((byte[]) chunks.elementAt(i)))[0];
                    }
                }
                // The Tick is created from a class name at run time, and a null result skips it.
                Tick data = (Tick) GameManager.newInstance("com.privozo.data.Manage_two");
                if (data != null) {
                    data.execute();
                }
                // loadManPak reads table 0, loaded from ani.fat above, to choose a loader for each
                // animation.
                loadManPak();
                loadMapPak();
                loadUiPak();
            }
        }
    }

    /**
     * Adds one skill per series listed in the role's item row. The caller passes weaponId as maxLevel,
     * and type selects table 41 (true) or 40 (false).
     */
    private static void fillSkills(final Figure figure, int roleId, boolean type, int maxLevel) {

        // roleId indexes table 21 directly. Its shortRows[0] lists table 40 series and
        // shortRows[1] lists table 41 series.
        BuffState[] jobRows = getCls(21);
        BuffState jobRow = jobRows[roleId];
        short[] items;
        if (type) {
            items = jobRow.shortRows[1];
        } else {
            items = jobRow.shortRows[0];
        }
        //替换数据
        if (!type) {
            figure.skills = new Vector();
        } else {
            if (figure.skills == null) {
                figure.skills = new Vector();
            }
        }
        short[][] runs = getFirstCls(43).shortRows;
        BuffState[] skillRows;
        if (type) {
            skillRows = getCls(41);
        } else {
            skillRows = getCls(40);
        }
        // Element 0 of the series list is skipped, and -1 entries mark empty positions.
        for (int i = 1; i < items.length; i++) {
            if (items[i] != -1) {
                short start = 0;
                short end = 0;
                // If several runs share the series, the last one wins. With no match, start and
                // end stay 0, so only row 0 is checked below.
                for (int k = 0; k < runs.length; k++) {
                    if (runs[k][0] == items[i]) {
                        start = runs[k][1];
                        end = runs[k][2];
                    }
                }
                // Searches from the series' last row down, taking the highest row whose required
                // level (shorts[4]) is at most maxLevel. If none qualifies, no skill is added.
                for (int k = end; k > start - 1; k--) {
                    //等级匹配
                    if (maxLevel >= skillRows[k].shorts[4]) {
                        Skill skill = buildSkill(k, type);
                        figure.skills.addElement(skill);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Decodes packed image bytes and stores the result at images[base + number], replacing
     * whatever that slot held.
     */
    private static void loadImageBytes(byte[] data, int number, int base) {
        Resource image = DataManager.createImageFromBytes(data);
        images[number + base] = image;
    }

    //得到缓存的数据
    public static short[][] getShortRows(int index) {
        // Only slots decoded to short[][] are returned; a slot holding a BuffState[] table yields
        // null here.
        if (resources != null && index < resources.length && resources[index] instanceof short[][]) {
            return (short[][]) resources[index];
        }
        return null;
    }

    /**
     * Returns the image for id, first checking imageIndex. An id with a .bin2 entry resolves to
     * its sheet's c.png image in the same range; any other id loads and caches its own .png file.
     */
    public static Resource loadIndexedImage(int id, Painter painter) {
        Resource image = null;
        if (id == 1002) {
            image = null;
        } else if (id < images.length) {
            if (imageIndex[id] != null) {
                int base = 0;
                // base is the start of the id's range. Id 2100 on sheet 3 resolves to 2003 and
                // loads /map/3c.png.
                if (id >= 600) {
                    if (id < 2000) {
                        base = 600;
                    } else if (id < 4000) {
                        base = 2000;
                    } else {
                        base = 4000;
                    }
                }
                // id is reassigned, so the shared sheet image is cached under the sheet's id, not
                // the requested id.
                id = (imageIndex[id][0] + base);
                image = loadImage(id, painter);
            } else if (images[id] == null) {
                String path;
                if (id < 600) {
                    path = "/ui/" + id + ".png";
                } else if (id < 2000) {
                    path = "/man/" + (id - 600) + ".png";
                } else if (id < 4000) {
                    path = "/map/" + (id - 2000) + ".png";
                } else {
                    path = "/menu/" + (id - 4000) + ".png";
                }
                try {
                    image = DataManager.loadImage(path, painter);
                } catch (Exception e) {
                    System.out.println("加载资源：" + path + "出错了.");
                    image = null;
                }
                if (image != null) {
                    images[id] = image;
                    images[id].setState(id);
                } else {
                    image = null;
                }
            } else {
                image = images[id];
            }
        }
        return image;
    }

    /**
     * Returns row row of the shortRows of the first BuffState in slot table, or null when that
     * slot is not a BuffState array. loadManPak reads table 0 this way for per-animation settings.
     */
    public static short[] getShortRow(int row, int table) {
        BuffState[] data = getCls(table);
        return ((data != null) ? (data[0].shortRows[row]) : null);
    }

    /**
     * Returns slot index of resourcesAlt when it holds a short[][], or null otherwise.
     */
    public static short[][] getGRows(int index) {
        if (index < resourcesAlt.length && resourcesAlt[index] instanceof short[][]) {
            return (short[][]) resourcesAlt[index];
        }
        return null;
    }

    /**
     * Loads /map.pak. Chunk 0 lists the entry names and chunk i + 1 holds entry i's bytes. Names
     * starting with p carry a number, so p12 becomes image 2012.
     */
    private static void loadMapPak() {
        //map数据
        Vector chunks = DataManager.loadChunks("/map.pak");
        if (chunks != null) {
            System.out.println("加载map集合");
            String names[] = DataManager.decodeStringArray((byte[]) chunks.elementAt(0));
            for (int i = 0; i < names.length; i++) {
                if (names[i].charAt(0) == 'p') {
                    int number = Integer.parseInt(names[i].substring(1));
                    loadImageBytes((byte[]) chunks.elementAt(i + 1), number, 2000);
                }
            }
        }
    }

    /**
     * Loads /ui.pak images into ids from 0 the same way as the map pack. Only when ui.pak was
     * found, DataUtil is in normal state and state is neither 0 nor 11 does it also load /uio.pak
     * into the same ids, replacing images with the same number.
     */
    private static void loadUiPak() {
        //ui数据
        Vector chunks = DataManager.loadChunks("/ui.pak");
        if (chunks != null) {
            System.out.println("加载ui集合");
            String names[] = DataManager.decodeStringArray((byte[]) chunks.elementAt(0));
            for (int i = 0; i < names.length; i++) {
                if (names[i].charAt(0) == 'p') {
                    int number = Integer.parseInt(names[i].substring(1));
                    loadImageBytes((byte[]) chunks.elementAt(i + 1), number, 0);
                }
            }

            if (DataUtil.isNormalState() && DataUtil.state != 0 && DataUtil.state != 11) {
                chunks = DataManager.loadChunks("/uio.pak");
                if (chunks != null) {
                    names = DataManager.decodeStringArray((byte[]) chunks.elementAt(0));
                    for (int i = 0; i < names.length; i++) {
                        if (names[i].charAt(0) == 'p') {
                            int number = Integer.parseInt(names[i].substring(1));
                            loadImageBytes((byte[]) chunks.elementAt(i + 1), number, 0);
                        }
                    }
                }
            }
        }
    }

    // 读取.bin2图片索引表，每条记录12字节
    public static void loadBin2Index(int sheet, int base) {
        DataInputStream in = null;
        // base picks the folder and has to be 0, 600, 2000 or 4000. Any other value opens nothing
        // and the method does nothing.
        if (base == 600) {
            in = DataManager.openStream("/man/" + sheet + ".bin2");
        } else if (base == 2000) {
            in = DataManager.openStream("/map/" + sheet + ".bin2");
        } else if (base == 4000) {
            in = DataManager.openStream("/menu/" + sheet + ".bin2");
        } else if (base == 0) {
            in = DataManager.openStream("/ui/" + sheet + ".bin2");
        }
        if (in != null) {
            //读取数据
            try {
                int size = in.available();
                // The record count is available() / 12, and any trailing partial record is
                // ignored.
                for (int i = 0; i < (size / 12); i++) {
                    short id = in.readShort();
                    // Entries are keyed by id + base, so the same id space as images is used. A
                    // record for man id 5 lands at 605.
                    imageIndex[id + base] = new short[5];
                    // The second short of each record is read and dropped so the four shorts after
                    // it line up.
                    in.readShort();
                    // Element 0 holds the sheet number, which loadIndexedImage adds to base to
                    // find the sheet image.
                    imageIndex[id + base][0] = (short) sheet;
                    imageIndex[id + base][1] = in.readShort();
                    imageIndex[id + base][2] = in.readShort();
                    imageIndex[id + base][3] = in.readShort();
                    imageIndex[id + base][4] = in.readShort();
                }
            } catch (IOException e) {
                // A read error ends the loop and keeps the entries already stored.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns slot index of shortResources when it holds a short[][], or null otherwise.
     */
    public static short[][] getHRows(int index) {
        if (index < shortResources.length && shortResources[index] instanceof short[][]) {
            return (short[][]) shortResources[index];
        }
        return null;
    }

    /**
     * Returns the first row of the BuffState table in slot index, or null when index is past the
     * array or the slot holds another type.
     */
    public static BuffState getFirstCls(int index) {
        return index < resources.length && resources[index] instanceof BuffState[] ? ((BuffState[]) resources[index])[0] : null;
    }

    /**
     * Finds the series' run in slot 43, then builds the skill from the first row, counted from the
     * run start, whose required level equals level. Series ids of 1000 and above use table 41 and
     * lower ids table 40. The scan runs to the end of the table, not only to the run's end.
     */
    public static Skill findSkillAtLevel(int seriesId, int level) {
        int row = -1;
        short[][] runs = getFirstCls(43).shortRows;
        for (int i = 0; i < runs.length; i++) {
            if (runs[i][0] == seriesId) {
                row = runs[i][1];  // 系列起始行
                break;
            }
        }
        if (row != -1) {
            BuffState[] roles;
            if (seriesId >= 1000) {
                roles = getCls(41);
            } else {
                roles = getCls(40);
            }

            int start = row;
            row = -1;
            for (int i = start; i < roles.length; i++) {
                if (level == roles[i].shorts[4]) {
                    row = i;
                    break;
                }
            }

            return ((row != -1) ? buildSkill(row, seriesId >= 1000) : null);
        }
        System.out.println("没有找到 -" + seriesId + "    " + level);
        return null;
    }

    /**
     * Loads /man.pak. Entries named w followed by a number become animations, and entries named p
     * followed by a number become images at 600 + number.
     */
    private static void loadManPak() {
        //man数据
        Vector chunks = DataManager.loadChunks("/man.pak");
        if (chunks != null) {
            System.out.println("加载man集合");
            String names[] = DataManager.decodeStringArray((byte[]) chunks.elementAt(0));
            manLoaded = true;
            for (int i = 0; i < names.length; i++) {
                if (names[i].charAt(0) == 'w') {
                    int number = Integer.parseInt(names[i].substring(1));
                    byte[] data = (byte[]) chunks.elementAt(i + 1);
                    // Animations already present are kept. Row number of table 0 with first value -1
                    // selects StageData; any other value selects a FrameData built from the pack
                    // bytes.
                    if (animations[number] == null) {
                        short state = getShortRow(number, 0)[0];
                        if (state == -1) { // 默认可以读取数据 
                            if (data != null) {
                                StageData stageData = new StageData();
                                // Ids from 400 up use the full StageData format and lower ids the
                                // small one, as in getAnim.
                                if (number >= 400) {
                                    stageData.load(data);
                                } else {
                                    stageData.loadSmall(data);
                                }
                                animations[number] = stageData;
                            }
                        } else {
                            FrameData frameData;
                            //虚拟文件
                            String path = "/man/" + number + ".bin";
                            ByteArrayInputStream bais = new ByteArrayInputStream(data);
                            DataInputStream dis = new DataInputStream(bais);
                            frameData = MapLoader.loadMap(path, dis);
                            frameData.startFrame = (short) number;
                            frameData.dataKey = (short) number;
                            animations[number] = frameData;
                        }
                    }
                } else if (names[i].charAt(0) == 'p') {
                    int number = Integer.parseInt(names[i].substring(1));
                    loadImageBytes((byte[]) chunks.elementAt(i + 1), number, 600);
                }
            }
        }
    }

    /**
     * Applies one suit modifier to a current value. Zero leaves the value unchanged and -20 clears
     * it to 0. A key from 10001 to 20000 multiplies by (key % 10000 + 10): 10005 turns 7 into
     * 105. A key from 20001 to 30000 sets key % 10000, and one above 30000 adds key % 10000. Any
     * other key is a tenths multiplier: 15 turns 20 into 30.
     */
    private static int calcValue(int value, int key) {
        int result = value;
        if (key != 0) {
            if (key == -20) {//清零
                result = 0;
            } else if (key > 10000 && key <= 20000) { //倍数叠加
                key = key % 10000 + 10;
                result = value * key;
            } else if (key > 20000 && key <= 30000) { //绝对数值
                key = key % 10000;
                result = key;
            } else if (key > 30000) { //绝对增距加成
                key = key % 10000;
                result = key + value;
            } else if (key == -10) {// 特殊计算，直接赋值为1
                result = 1;
            } else {
                // Java's % keeps the sign, so key -5 gives value * -5 / 10, truncated toward zero.
                // Key 15 with value 7 gives 105 / 10 = 10.
                key = key % 10000;
                result = value * key / 10; //固定倍率加成（1.5 = 15)
            }
        }
        return result;
    }

    /**
     * Returns the BuffState table in slot index, or null when index is past the array or the slot
     * holds another type.
     */
    public static BuffState[] getCls(int index) {
        return index < resources.length && resources[index] instanceof BuffState[] ? (BuffState[]) resources[index] : null;
    }

    /**
     * Drops the cached animation for cacheId. For a StageData it also releases and clears each
     * image listed in its ids, at 600 + id when cacheId is below 400 and at 4000 + id otherwise. A
     * FrameData is simply dropped.
     */
    public static void releaseAnim(int cacheId) {
        //释放缓存的动作数据！
        if (cacheId < animations.length) {
            if (animations[cacheId] instanceof StageData) {
                StageData stageData = (StageData) animations[cacheId];
                //删除对应的图片信息！
                if (cacheId < 400) { //人物图片
                    for (int k = 0; k < stageData.ids.length; k++) {
                        if (images[stageData.ids[k] + 600] != null) {
                            images[stageData.ids[k] + 600].release();
                        }
                        images[stageData.ids[k] + 600] = null;
                    }
                    // A garbage collection is requested only after character images are freed.
                    System.gc();
                } else {  //菜单图片
                    for (int k = 0; k < stageData.ids.length; k++) {
                        if (images[stageData.ids[k] + 4000] != null) {
                            System.out.println("删除 = " + stageData.ids[k]);
                            images[stageData.ids[k] + 4000].release();  //删除菜单图片
                        }
                        images[stageData.ids[k] + 4000] = null;
                    }
                }
            }
            animations[cacheId] = null;
        }
    }

    /**
     * Returns the cached animation for cacheId and loads it on first use. If table 0's row for the
     * id has a first value other than -1, a FrameData is read from /man/<id>.bin. Otherwise a
     * StageData is read from /menu for ids 400 and up, or from /man below that.
     */
    public static Object getAnim(int cacheId) {
        Object result = null;
        if (cacheId < animations.length) {
            FrameData frameData;
            if (animations[cacheId] == null) {
                //检查是否存在更高级的动作文件
                short[] state = getFirstCls(0).shortRows[cacheId];
                if (state != null && state[0] != -1) {
                    System.out.println("加载motionWelder动画文件：" + cacheId);
                    String path = "/man/" + cacheId + ".bin";
                    DataInputStream dis = DataManager.openStream(path);
                    frameData = MapLoader.loadMap(path, new DataInputStream(dis));
                    result = frameData;
                    frameData.startFrame = (short) cacheId;
                    frameData.dataKey = (short) cacheId;
                    animations[cacheId] = result;
                    return result;
                }
                byte[] bytes = null;
                // Only the /man read is guarded. If it fails, bytes stays null, nothing is cached
                // and the next call tries again.
                if (cacheId >= 400) {
                    bytes = DataManager.readBytes("/menu/" + cacheId + ".bin");
                } else {
                    try {
                        bytes = DataManager.readBytes("/man/" + cacheId + ".bin");
                    } catch (Exception e) {
                        System.out.println("加载动画文件出错：" + cacheId);
                        bytes = null;
                    }
                }
                if (bytes != null) {
                    StageData stageData = new StageData();
                    result = stageData;
                    if (cacheId >= 400) { //菜单图片
                        stageData.load(bytes);
                    } else {
                        stageData.loadSmall(bytes);
                    }
                    animations[cacheId] = result;
                    return result;
                }
            }
            // Reached when the slot was already filled, or when loading found no bytes, in which
            // case null is returned.
            result = animations[cacheId];
        }
        return result;
    }

    /**
     * Reads string id from slot 5, or from slot 6 when present before GameCore.initialized is set.
     * A backtick entry in slot 6 falls back to slot 5's entry with the same id. As a side effect,
     * the chosen table is stored in texts.
     */
    public static String getText(int id) {
        String text;
        texts = getFirstCls(5).strings;
        if (!GameCore.initialized) {
            BuffState table = getFirstCls(6);
            if (table != null) {
                texts = table.strings;
            }
        }
        if (id >= texts.length) {
            text = "超出限制";
        } else if (texts[id] != null) {
            if (!GameCore.initialized) {
                if (texts[id].equals("`")) {
                    // 使用第一套字符串
                    texts = getFirstCls(5).strings;
                }
            }
            text = texts[id];
        } else {
            text = "没有内容";
        }
        return text;
    }

    /**
     * Returns row id of the shortRows of table 10's first row, or null when the id is out of
     * range. In DataUtil state 3 the id is shifted by 310, so id 5 reads row 315.
     */
    public static short[] getIndexPose(int id) {
        short[] pose = null;
        switch (DataUtil.state) {
            case 3:
                id += 310;
                break;
        }
        BuffState[] table = getCls(10);
        if (table != null) {
            BuffState first = table[0];
            if (first.shortRows != null && id < first.shortRows.length) {
                pose = first.shortRows[id];
            }
        }
        return pose;
    }

    /**
     * 按照索引编号搜索数据
     */
    public static BuffState findByKey(int key) {
        BuffState[] data = getCls(20);
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                if (data[i].shorts[0] == key) {
                    return data[i];
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Releases and clears the image cached at id, which must lie within images; an empty slot just
     * stays null.
     */
    public static void unloadImage(int id) {
        if (images[id] != null) {
            images[id].release();
        }
        images[id] = null;
    }
}
