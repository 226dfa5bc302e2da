package com.privozo.data;

import com.privozo.data.action.Tick;
import com.privozo.engine.Sprite2;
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

    public static Sprite2[] sprites;

    //预置数组数据
    public static BuffState[] pageData = null;

    public static BuffState[] pageDataAlt = null;

    //字符串文件
    public static String[] texts = null;

    //全部资源图片列表
    public static Resource[] images = new Resource[5000];
    public static Resource[] tileImages = null;

    public static Object resources[] = new Object[200];
    public static Object resourcesAlt[] = null;
    public static Object shortResources[] = null;
    /**
     * 图片对照表，由.bin2索引文件填充
     */
    public static short[][] imageIndex = new short[images.length][];
    public static Vector plotFiles = new Vector();

    public static Vector unusedList = new Vector();

    private static short[][] spriteRows = null;
    public static short[][] emptyRows = new short[2][1];

    //属性拷贝顺序表
    public static BuffState[] copyData = null;
    public static Object animations[] = new Object[500];
    public static Vector vectorTable[] = null;
    public static boolean loaded = false;

    public static DefaultStats[] roleImages = new DefaultStats[2];
    public static Vector entryList = new Vector();
    public static boolean manLoaded = false;

    public static BuffState getFrame(int table, int index) {
        if (resources[table] instanceof BuffState[]) {
            BuffState[] data = getCls(table);
            // Only the upper bound is checked.
            if (data != null && index < data.length) {
                return data[index];
            }
        }
        return null;
    }

    // 为目标充填专业角色数据
    public static Figure prepareFighter(Figure fighter) {
        //转职编号
        int fRole = DataUtil.getByteAt(fighter.byteSlots, Figure.BYTE_SLOT_21);
        //武器编号
        int weaponId = DataUtil.getShortAt(fighter.shortSlots, Figure.SHORT_SLOT_0);
        //套装编号
        int suitId = DataUtil.getByteAt(fighter.byteSlots, Figure.BYTE_SLOT_12);

        //取得专业数据
        BuffState[] jobData;
        // Class 12 reads job table 100. Other classes read table 100 + fRole, so fRole 1 reads
        // table 101.
        if (DataUtil.getByteAt(fighter.byteSlots, Figure.BYTE_SLOT_21) == 12) {
            jobData = getCls(100);
        } else {
            fRole--;
            jobData = getCls(101 + fRole);
        }
        // weaponId is 1-based here, while the suit table below is indexed by suitId directly.
        BuffState fD = jobData[weaponId - 1];
        //得到顺序
        short aData[] = copyData[1].shorts;
        int fIndex[] = new int[6];
        // Walks the copy order table. Absolute values below 1000 are byte slots, 1000-1999 are
        // short slots (value % 1000) and 2000-2999 are int slots. Each kind keeps its own read
        // cursor into fD.
        for (int i = 0; i < aData.length; i++) {
            int t1 = Math.abs(aData[i]);
            if (t1 < 1000) {
                if (aData[i] > 0) {
                    DataUtil.setByteAt(fighter.byteSlots, t1, fD.bytes[fIndex[0]]);
                }
                // The cursor advances even for zero or negative entries, so -1005 consumes the
                // next short of fD without writing short slot 5.
                fIndex[0]++;
            } else if (t1 < 2000) {
                if (aData[i] > 0) {
                    DataUtil.setShortAt(fighter.shortSlots, t1 % 1000, fD.shorts[fIndex[1]]);
                }
                fIndex[1]++;
            } else if (t1 < 3000) {
                if (aData[i] > 0) {
                    DataUtil.setIntAt(fighter.intSlots, t1 % 1000, fD.ints[fIndex[2]]);
                }
                fIndex[2]++;
            }
        }
        //套装
        if (suitId != 0) {
            BuffState setData = (getCls(22))[suitId];
            short sData[] = copyData[2].shorts;
            // Suit values are read by position i in setData.shorts, not by a per-kind cursor.
            // Entries of zero or above are written, so unlike the job copy a zero entry does write
            // byte slot 0.
            for (int i = 0; i < sData.length; i++) {
                int t1 = Math.abs(sData[i]);
                if (t1 < 1000) {
                    if (sData[i] >= 0) {
                        // calcValue returns an int, and the casts keep only the low byte or short
                        // of the result.
                        DataUtil.setByteAt(fighter.byteSlots, t1, (byte) calcValue(DataUtil.getByteAt(fighter.byteSlots, t1), setData.shorts[i]));
                    }
                } else if (t1 < 2000) {
                    if (sData[i] >= 0) {
                        DataUtil.setShortAt(fighter.shortSlots, t1 % 1000,
                                (short) calcValue(DataUtil.getShortAt(fighter.shortSlots, t1 % 1000), setData.shorts[i]));
                    }
                } else if (t1 < 3000) {
                    if (sData[i] >= 0) {
                        DataUtil.setIntAt(fighter.intSlots, t1 % 1000,
                                calcValue(DataUtil.getIntAt(fighter.intSlots, t1 % 1000), setData.shorts[i]));
                    }
                }
            }
        }
        DataUtil.setShortAt(fighter.shortSlots, Figure.SHORT_SLOT_2, (short) -1);

        // 按照等级配置补满专业角色背包的目标参数
        if (fighter.skills == null || fighter.skills.size() <= 0) {
            // Runs only when the figure has no skills yet. The false pass replaces the list, and
            // the true pass appends table-41 skills after the table-40 ones.
            fillBag(fighter, suitId, false, weaponId);
            fillBag(fighter, suitId, true, weaponId);
        }

        //攻技绑定参数 
        Skill.tickSkills(fighter);
        //攻击重新计算！
        fighter.captureStats();
        //属性绑定
        Buff.refreshBuffStats(fighter);
        //用最大值充填当前值
        DataUtil.setIntAt(fighter.intSlots, Figure.HP_SLOT, DataUtil.getIntAt(fighter.intSlots, Figure.MAX_HP_SLOT));
        // Current values are copied from the maxima only after skills, attack and buffs have been
        // recalculated, so they start full at the final maximum.
        DataUtil.setIntAt(fighter.intSlots, Figure.MP_SLOT, DataUtil.getIntAt(fighter.intSlots, Figure.MAX_MP_SLOT));
        DataUtil.setIntAt(fighter.intSlots, Figure.ACTION_SLOT, -1);
        DataUtil.setBoolAt(fighter.byteSlots, Figure.HAS_BONUS_SLOT, true);
        return fighter;
    }

    //装备配备
    public static Figure applyEquip(Figure fo, BuffState fE) {
        Figure fRole = fo;
        if (fE != null) {
            short[] aData = copyData[0].shorts;
            int[] fIndex = new int[6];
            for (int i = 0; i < aData.length; i++) {
                int t2 = Math.abs(aData[i]);
                if (t2 < 1000) {
                    if (aData[i] > 0) {
                        DataUtil.setByteAt(fRole.byteSlots, t2, fE.bytes[fIndex[0]]);
                    }
                    fIndex[0]++;
                } else if (t2 < 2000) {
                    if (aData[i] > 0) {
                        DataUtil.setShortAt(fRole.shortSlots, t2 % 1000, fE.shorts[fIndex[1]]);
                    }
                    fIndex[1]++;
                } else if (t2 < 3000) {
                    if (aData[i] > 0) {
                        DataUtil.setIntAt(fRole.intSlots, t2 % 1000, fE.ints[fIndex[2]]);
                    }
                    fIndex[2]++;
                }
            }
            //充填在数据表20中的序号
            BuffState[] weaponData = getCls(20);
            // Matches by reference, not by content, and has no break, so the last identical
            // entry's index is stored.
            for (int i = 0; i < weaponData.length; i++) {
                if (fE == weaponData[i]) {
                    DataUtil.setShortAt(fRole.shortSlots, Figure.ROW_SLOT, (short) i);
                }
            }
            return fRole;
        } else {
            // A null equipment row returns null instead of the figure.
            fRole = null;
        }
        return fRole;
    }

    //image
    public static Resource loadImage(int index, Painter painter) {
        Resource image = null;
        // Id 1002 is never loaded and always yields null.
        if (index == 1002) {
            image = null;
        } else if (index < images.length) {
            if (images[(int) index] == null) {
                //使用方案
                String rname;
                // Ranges: below 600 is ui, 600-1999 man, 2000-3999 map, 4000 and up menu, each
                // file numbered from its range base. Index 650 reads "/man/50c.png".
                if (index < 600) {
                    rname = "/ui/" + index + "c.png";
                } else if (index < 2000) {
                    rname = "/man/" + (index - 600) + "c.png";
                } else if (index < 4000) {
                    rname = "/map/" + (index - 2000) + "c.png";
                } else {
                    rname = "/menu/" + (index - 4000) + "c.png";
                }
                try {
                    image = DataManager.loadRecordByName(rname, painter);
                } catch (Exception e) {
                    System.out.println("加载资源：" + rname + "出错了.");
                    image = null;
                }
                // Failed loads are not cached, so the next call tries the file again.
                if (image != null) {
                    images[(int) index] = image;
                    // Sheet images get state 100000 + index. Plain images in loadIndexedImage get
                    // their bare id, which keeps the two kinds apart.
                    images[(int) index].setState(100000 + index);
                } else {
                    image = null;
                }
            } else {
                image = images[index];
            }
        }
        return image;
    }

    public static Skill buildRole(int cfgIdx, boolean isMonster) {
        Skill building = new Skill();
        //攻怪类型
        DataUtil.setBoolAt(building.byteSlots, 1, isMonster);
        if (isMonster) {

            // Stores tier * 10000 + cfgIdx, so tier 3 and row 42 give 30042. Row indexes must stay
            // below 10000 for this to be split back apart.
            DataUtil.setIntAt(building.intSlots, 2, Skill.getTieredShort((short) cfgIdx, (byte) 2, true) * 10000 + cfgIdx);
            DataUtil.setShortAt(building.shortSlots, 1, (short) cfgIdx);
            DataUtil.setShortAt(building.shortSlots, 2, (short) -1);
            DataUtil.setIntAt(building.intSlots, 3, -1);
            // Scaled by 1000 and divided by the frame rate: 500 at 25 fps gives 20000.
            DataUtil.setIntAt(building.intSlots, 1, (Skill.getTieredShort((short) cfgIdx, (byte) 5, true) * 1000) / GameCore.targetFps);
            DataUtil.setIntAt(building.intSlots, 0, 0);
            DataUtil.setBoolAt(building.byteSlots, 0, true);

        } else {

            DataUtil.setIntAt(building.intSlots, 2, Skill.getTieredShort((short) cfgIdx, (byte) 2, false) * 10000 + cfgIdx);
            DataUtil.setShortAt(building.shortSlots, 1, (short) cfgIdx);
            DataUtil.setShortAt(building.shortSlots, 2, (short) -1);
            DataUtil.setIntAt(building.intSlots, 3, -1);
            // Overwrites the -1 set two lines earlier. Only the monster branch keeps -1.
            DataUtil.setShortAt(building.shortSlots, 2, Skill.getTieredShort((short) cfgIdx, (byte) 20, false));
            DataUtil.setIntAt(building.intSlots, 1, (Skill.getTieredShort((short) cfgIdx, (byte) 5, false) * 1000) / GameCore.targetFps);
            DataUtil.setIntAt(building.intSlots, 0, 0);
            DataUtil.setBoolAt(building.byteSlots, 0, true);

        }
        return building;
    }

    //加载数据
    public static void loadAll() {
        // 加载预置数据文件

        Vector file = DataManager.loadChunkList("/cf.fat");
        pageData = DataManager.parseDataChunks((byte[]) file.elementAt(0));
        // With only one chunk, pageDataAlt shares the same array as pageData.
        if (file != null && file.size() > 1) {
            pageDataAlt = DataManager.parseDataChunks((byte[]) file.elementAt(1));
        } else {
            pageDataAlt = pageData;
        }
        // 加载设置文件！
        file = DataManager.loadChunkList("/ui.fat");
        if (file != null) {
            for (int i = 0; i < file.size(); i++) {
                resources[i + 10] = DataManager.parseDataChunks((byte[]) file.elementAt(i));
            }
        }
        //重复数组装入
        file = DataManager.loadChunkList("/ani.fat");
        if (file != null) {
            // ani.fat fills slots from 0 upward. Slots 5-7 are only filled below when empty and
            // slot 10 onward holds ui.fat, so more than five chunks here would block or replace
            // those.
            for (int i = 0; i < file.size(); i++) {
                resources[i + 0] = DataManager.parseDataChunks((byte[]) file.elementAt(i));
            }
        }

        // Debug mode loads nothing past this point. Every block below runs only while its slot is
        // empty, so calling loadAll again does not reload.
        if (!GameManager.debugMode) {

            //加载职业数据
            if (resources[(int) 100] == null) {
                file = DataManager.loadChunkList("/step.fat");
                if (file != null) {
                    for (int i = 0; i < file.size(); i++) {
                        resources[i + 100] = DataManager.parseDataChunks((byte[]) file.elementAt(i));
                    }
                }
            }

            // 加载攻技数据
            if (resources[(int) 40] == null) {
                file = DataManager.loadChunkList("/sk.fat");
                if (file != null) {
                    for (int i = 0; i < file.size(); i++) {
                        resources[i + 40] = DataManager.parseDataChunks((byte[]) file.elementAt(i));
                    }
                    // 攻技排序：按系列编号记录 {系列, 起始行, 结束行}
                    Vector iCache = new Vector();
                    BuffState[] aData = getCls(40);
                    short idx_s = -1;
                    short idx_e = 0;
                    for (int i = 0; i < aData.length; i++) {
                        short fIdx = aData[i].shorts[2];
                        if (idx_s != fIdx) {
                            if (idx_s != -1) {
                                iCache.addElement(new short[]{idx_s, idx_e, (short) (i - 1)});
                            }
                            idx_e = (short) i;
                            idx_s = fIdx;
                        }
                    }
                    // Closes the last run. An empty table still adds {-1, 0, -1}.
                    iCache.addElement(new short[]{idx_s, idx_e, (short) (aData.length - 1)});
                    // Table 41 runs go into the same list. Their row numbers refer to table 41, so
                    // series ids must not repeat between the two tables.
                    aData = getCls(41);
                    idx_s = -1;
                    idx_e = 0;
                    for (int i = 0; i < aData.length; i++) {
                        short fIdx = aData[i].shorts[2];//攻技系列编号
                        if (idx_s != fIdx) {
                            if (idx_s != -1) {
                                iCache.addElement(new short[]{idx_s, idx_e, (short) (i - 1)});
                            }
                            idx_e = (short) i;
                            idx_s = fIdx;
                        }
                    }
                    iCache.addElement(new short[]{idx_s, idx_e, (short) (aData.length - 1)});
                    BuffState fData = new BuffState();
                    fData.shortRows = new short[iCache.size()][];
                    iCache.copyInto(fData.shortRows);
                    // Slot 43 holds this grouping as shortRows of a single BuffState, and fillBag
                    // and findRole read it from there.
                    resources[43] = new BuffState[]{fData};
                }
            }
            

            //加载自动攻击表
            if (AiSkillManager.jobSkillTables.size() == 0) {
                file = DataManager.loadFileEntries("/ai.dat");
                if (file != null) {
                    for (int i = 0; i < file.size(); i++) {
                        AiSkillManager.jobSkillTables.addElement((short[][]) DataManager.decodeObjectArray((byte[]) file.elementAt(i)));
                    }
                }
            }

            //加载怪物信息索引文件
            if (resources[(int) 20] == null) {
                file = DataManager.loadChunkList("/monster.fat");
                if (file != null) {
                    for (int i = 0; i < file.size(); i++) {
                        resources[i + 20] = DataManager.parseDataChunks((byte[]) file.elementAt(i));
                    }
                }
            }
            //坐标数据
            if (resources[(int) 30] == null) {
                file = DataManager.loadChunkList("/coordinates.fat");
                if (file != null) {
                    for (int i = 0; i < file.size(); i++) {
                        resources[i + 30] = DataManager.parseDataChunks((byte[]) file.elementAt(i));
                    }
                }
            }
            if (resources[(int) 50] == null) {

                file = DataManager.loadChunkList("/story.fat");
                if (file != null) {
                    for (int i = 0; i < file.size(); i++) {
                        resources[i + 50] = DataManager.parseDataChunks((byte[]) file.elementAt(i));
                    }
                }
            }
            //加载片段索引文件
            if (plotFiles != null && plotFiles.size() == 0) {
                // The plot index file depends on GameCore.initialized at the time of the first
                // load. It is not reloaded later.
                if (GameCore.initialized) {
                    plotFiles = DataManager.loadRecords("/plot.fat");
                } else {
                    plotFiles = DataManager.loadRecords("/plot_key.fat");
                }
            }
            //加载字符串索引文件
            if (resources[(int) 5] == null) {
                file = DataManager.loadChunkList("/str.fat");
                if (file != null) {
                    resources[5] = DataManager.parseDataChunks((byte[]) file.elementAt(0));
                    if (file.size() > 1) {
                        resources[6] = DataManager.parseDataChunks((byte[]) file.elementAt(1));
                    } else {
                        // With a single chunk, the alternate string table is the same as the
                        // first.
                        resources[6] = resources[5];
                    }
                }
            }
            if (resources[7] == null) {

                file = DataManager.loadFileEntries("/add.dat");
                if (file != null) {
                    resources[7] = DataManager.decodeObjectArray((byte[]) file.elementAt(0));
                }
            }
            

            //属性拷贝顺序表
            if (copyData == null) {
                file = DataManager.loadChunkList("/copy.fat");
                if (file != null) {
                    copyData = new BuffState[3];
                    for (int i = 0; i < file.size(); i++) {
                        copyData[i] = (DataManager.parseDataChunks((byte[]) file.elementAt(i)))[0];
                    }
                }
                // The packs are loaded only on the pass that first fills copyData. loadManPak
                // reads table 0, so it must run after ani.fat above.
                Tick data = (Tick) GameManager.newInstance("com.privozo.data.Manage_two");
                if (data != null) {
                    data.execute();
                }
                loadManPak();
                loadMapPak();
                loadUiPak();
            }
        }
    }

    /**
     * Adds one skill per series listed in the role's item row. The caller passes weaponId as iLvl,
     * and type selects table 41 (true) or 40 (false).
     */
    private static void fillBag(final Figure d, int roleId, boolean type, int iLvl) {

        BuffState[] rData = getCls(21);
        BuffState fD = rData[roleId];
        short[] items;
        if (type) {
            items = fD.shortRows[1];
        } else {
            items = fD.shortRows[0];
        }
        //替换数据
        if (!type) {
            d.skills = new Vector();
        } else {
            if (d.skills == null) {
                d.skills = new Vector();
            }
        }
        short[][] aRole = getFirstCls(43).shortRows;
        BuffState[] roleData;
        if (type) {
            roleData = getCls(41);
        } else {
            roleData = getCls(40);
        }
        // Entry 0 of the item row is skipped, and -1 marks an empty entry.
        for (int i = 1; i < items.length; i++) {
            if (items[i] != -1) {
                short idx_s = 0;
                short idx_e = 0;
                // No break, so the last matching series wins. An unknown series leaves the range
                // at 0..0 and only row 0 is tested.
                for (int k = 0; k < aRole.length; k++) {
                    if (aRole[k][0] == items[i]) {
                        idx_s = aRole[k][1];
                        idx_e = aRole[k][2];
                    }
                }
                // Searches from the series' last row down, taking the highest row whose required
                // level (shorts[4]) is at most iLvl. If none qualifies, no skill is added.
                for (int k = idx_e; k > idx_s - 1; k--) {
                    //等级匹配
                    if (iLvl >= roleData[k].shorts[4]) {
                        Skill ss = buildRole(k, type);
                        d.skills.addElement(ss);
                        break;
                    }
                }
            }
        }

    }

    private static void loadImageBytes(byte[] data, int full, int index) {
        Resource image = DataManager.loadRecordFromBytes(data);
        images[full + index] = image;
    }

    //得到缓存的数据
    public static short[][] getShortRows(int ability) {
        // Returns null unless the slot holds a short[][].
        if (resources != null && ability < resources.length && resources[ability] instanceof short[][]) {
            return (short[][]) resources[ability];
        }
        return null;
    }

    public static Resource loadIndexedImage(int aid, Painter painter) {
        Resource image = null;
        if (aid == 1002) {
            image = null;
        } else if (aid < images.length) {
            // An indexed id is redirected to its sheet image: with imageIndex[650][0] == 3 it
            // loads image 603, read from "/man/3c.png".
            if (imageIndex[aid] != null) {
                int base = 0;
                if (aid >= 600) {
                    if (aid < 2000) {
                        base = 600;
                    } else if (aid < 4000) {
                        base = 2000;
                    } else {
                        base = 4000;
                    }
                }
                aid = (imageIndex[aid][0] + base);
                image = loadImage(aid, painter);
            } else if (images[aid] == null) {
                String rnm;
                if (aid < 600) {
                    rnm = "/ui/" + aid + ".png";
                } else if (aid < 2000) {
                    rnm = "/man/" + (aid - 600) + ".png";
                } else if (aid < 4000) {
                    rnm = "/map/" + (aid - 2000) + ".png";
                } else {
                    rnm = "/menu/" + (aid - 4000) + ".png";
                }
                try {
                    image = DataManager.loadRecordByName(rnm, painter);
                } catch (Exception e) {
                    System.out.println("加载资源：" + rnm + "出错了.");
                    image = null;
                }
                if (image != null) {
                    images[aid] = image;
                    images[aid].setState(aid);
                } else {
                    image = null;
                }
            } else {
                image = images[aid];
            }
        }
        return image;
    }

    public static short[] getShortRow(int fromIdx, int fileIdx) {
        BuffState[] data = getCls(fileIdx);
        return ((data != null) ? (data[0].shortRows[fromIdx]) : null);
    }

    public static short[][] getGRows(int ability) {
        // resourcesAlt must be assigned before this is called.
        if (ability < resourcesAlt.length && resourcesAlt[ability] instanceof short[][]) {
            return (short[][]) resourcesAlt[ability];
        }
        return null;
    }

    private static void loadMapPak() {
        //map数据
        Vector mFiles = DataManager.loadChunks("/map.pak");
        if (mFiles != null) {
            System.out.println("加载map集合");
            // Chunk 0 lists entry names, and entry i's data is chunk i + 1. "p12" puts its image
            // at 2012. Other prefixes are ignored.
            String aIdx[] = DataManager.decodeStringArray((byte[]) mFiles.elementAt(0));
            for (int i = 0; i < aIdx.length; i++) {
                if (aIdx[i].charAt(0) == 'p') {
                    int pIdx = Integer.parseInt(aIdx[i].substring(1));
                    loadImageBytes((byte[]) mFiles.elementAt(i + 1), pIdx, 2000);
                }
            }
        }
    }

    private static void loadUiPak() {
        //ui数据
        Vector mFiles = DataManager.loadChunks("/ui.pak");
        if (mFiles != null) {
            System.out.println("加载ui集合");
            String aIdx[] = DataManager.decodeStringArray((byte[]) mFiles.elementAt(0));
            for (int i = 0; i < aIdx.length; i++) {
                if (aIdx[i].charAt(0) == 'p') {
                    int pIdx = Integer.parseInt(aIdx[i].substring(1));
                    loadImageBytes((byte[]) mFiles.elementAt(i + 1), pIdx, 0);
                }
            }

            // uio.pak is loaded after ui.pak, so its images replace ui images with the same
            // number.
            if (DataUtil.isNormalState() && DataUtil.state != 0 && DataUtil.state != 11) {
                mFiles = DataManager.loadChunks("/uio.pak");
                if (mFiles != null) {
                    aIdx = DataManager.decodeStringArray((byte[]) mFiles.elementAt(0));
                    for (int i = 0; i < aIdx.length; i++) {
                        if (aIdx[i].charAt(0) == 'p') {
                            int pIdx = Integer.parseInt(aIdx[i].substring(1));
                            loadImageBytes((byte[]) mFiles.elementAt(i + 1), pIdx, 0);
                        }
                    }
                }
            }
        }
    }

    // 读取.bin2图片索引表，每条记录12字节
    public static void loadBin2Index(int pIdx, int type) {
        DataInputStream is = null;
        if (type == 600) {
            is = DataManager.openStream("/man/" + pIdx + ".bin2");
        } else if (type == 2000) {
            is = DataManager.openStream("/map/" + pIdx + ".bin2");
        } else if (type == 4000) {
            is = DataManager.openStream("/menu/" + pIdx + ".bin2");
        } else if (type == 0) {
            is = DataManager.openStream("/ui/" + pIdx + ".bin2");
        }
        if (is != null) {
            //读取数据
            try {
                int fSize = is.available();
                for (int i = 0; i < (fSize / 12); i++) {
                    short fIdx = is.readShort();
                    // Entries are keyed by id + type, so the same id space as images is used. A
                    // record for man id 5 lands at 605.
                    imageIndex[fIdx + type] = new short[5];
                    is.readShort();
                    imageIndex[fIdx + type][0] = (short) pIdx;
                    imageIndex[fIdx + type][1] = is.readShort();
                    imageIndex[fIdx + type][2] = is.readShort();
                    imageIndex[fIdx + type][3] = is.readShort();
                    imageIndex[fIdx + type][4] = is.readShort();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static short[][] getHRows(int index) {
        if (index < shortResources.length && shortResources[index] instanceof short[][]) {
            return (short[][]) shortResources[index];
        }
        return null;
    }

    public static BuffState getFirstCls(int init) {
        return init < resources.length && resources[init] instanceof BuffState[] ? ((BuffState[]) resources[init])[0] : null;
    }

    /**
     * Uses the first matching series, then takes the first row at or after its start whose
     * shorts[4] equals level exactly. Ids of 1000 and above read table 41. Returns null if nothing
     * is found.
     */
    public static Skill findRole(int monsterId, int level) {
        int fRow = -1;
        short[][] r43 = getFirstCls(43).shortRows;
        for (int i = 0; i < r43.length; i++) {
            if (r43[i][0] == monsterId) {
                fRow = r43[i][1];  // 系列起始行
                break;
            }
        }
        if (fRow != -1) {
            BuffState[] roles;
            if (monsterId >= 1000) {
                roles = getCls(41);
            } else {
                roles = getCls(40);
            }

            int start = fRow;
            fRow = -1;
            for (int i = start; i < roles.length; i++) {
                if (level == roles[i].shorts[4]) {
                    fRow = i;
                    break;
                }
            }

            return ((fRow != -1) ? buildRole(fRow, monsterId >= 1000) : null);
        }
        System.out.println("没有找到 -" + monsterId + "    " + level);
        return null;
    }

    private static void loadManPak() {
        //man数据
        Vector mFiles = DataManager.loadChunks("/man.pak");
        if (mFiles != null) {
            System.out.println("加载man集合");
            String aIdx[] = DataManager.decodeStringArray((byte[]) mFiles.elementAt(0));
            manLoaded = true;
            for (int i = 0; i < aIdx.length; i++) {
                // 'w' entries are animations and 'p' entries are images stored at 600 + number.
                if (aIdx[i].charAt(0) == 'w') {
                    int pIdx = Integer.parseInt(aIdx[i].substring(1));
                    byte[] data = (byte[]) mFiles.elementAt(i + 1);
                    // Animations already present are kept. Row pIdx of table 0 with first value -1
                    // selects StageData; any other value selects a FrameData built from the pack
                    // bytes.
                    if (animations[pIdx] == null) {
                        short state = getShortRow(pIdx, 0)[0];
                        if (state == -1) { // 默认可以读取数据 
                            if (data != null) {
                                StageData sData = new StageData();
                                // Ids of 400 and above use the full loader, as in getAnim.
                                if (pIdx >= 400) {
                                    sData.load(data);
                                } else {
                                    sData.loadSmall(data);
                                }
                                animations[pIdx] = sData;
                            }
                        } else {
                            FrameData fData;
                            //虚拟文件
                            String vName = "/man/" + pIdx + ".bin";
                            ByteArrayInputStream bais = new ByteArrayInputStream(data);
                            DataInputStream dis = new DataInputStream(bais);
                            fData = MapLoader.loadMap(vName, dis);
                            fData.startFrame = (short) pIdx;
                            fData.dataKey = (short) pIdx;
                            animations[pIdx] = fData;
                        }
                    }
                } else if (aIdx[i].charAt(0) == 'p') {
                    int pIdx = Integer.parseInt(aIdx[i].substring(1));
                    loadImageBytes((byte[]) mFiles.elementAt(i + 1), pIdx, 600);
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
    private static int calcValue(int t1, int vKey) {
        int nOut = t1;
        if (vKey != 0) {
            if (vKey == -20) {//清零
                nOut = 0;
            } else if (vKey > 10000 && vKey <= 20000) { //倍数叠加
                vKey = vKey % 10000 + 10;
                nOut = t1 * vKey;
            } else if (vKey > 20000 && vKey <= 30000) { //绝对数值
                vKey = vKey % 10000;
                nOut = vKey;
            } else if (vKey > 30000) { //绝对增距加成
                vKey = vKey % 10000;
                nOut = vKey + t1;
            } else if (vKey == -10) {// 特殊计算，直接赋值为1
                nOut = 1;
            } else {
                vKey = vKey % 10000;
                nOut = t1 * vKey / 10; //固定倍率加成（1.5 = 15)
            }
        }
        return nOut;
    }

    public static BuffState[] getCls(int aid) {
        return aid < resources.length && resources[aid] instanceof BuffState[] ? (BuffState[]) resources[aid] : null;
    }

    public static void releaseAnim(int cacheId) {
        //释放缓存的动作数据！
        if (cacheId < animations.length) {
            // Only StageData entries release their images: ids below 400 free images at 600 + id,
            // others at 4000 + id, matching where those images were placed. Other kinds are just
            // dropped from the cache.
            if (animations[cacheId] instanceof StageData) {
                StageData sData = (StageData) animations[cacheId];
                //删除对应的图片信息！
                if (cacheId < 400) { //人物图片
                    for (int k = 0; k < sData.ids.length; k++) {
                        if (images[sData.ids[k] + 600] != null) {
                            images[sData.ids[k] + 600].release();
                        }
                        images[sData.ids[k] + 600] = null;
                    }
                    System.gc();
                } else {  //菜单图片
                    for (int k = 0; k < sData.ids.length; k++) {
                        if (images[sData.ids[k] + 4000] != null) {
                            System.out.println("删除 = " + sData.ids[k]);
                            images[sData.ids[k] + 4000].release();  //删除菜单图片
                        }
                        images[sData.ids[k] + 4000] = null;
                    }
                }
            }
            animations[cacheId] = null;
        }
    }

    public static Object getAnim(int cacheId) {
        Object fOut = null;
        if (cacheId < animations.length) {
            FrameData iData;
            // Same rule as loadManPak: a non -1 state in table 0 means a FrameData file under
            // /man. Otherwise ids of 400 and above read /menu and lower ids read /man.
            if (animations[cacheId] == null) {
                //检查是否存在更高级的动作文件
                short[] state = getFirstCls(0).shortRows[cacheId];
                if (state != null && state[0] != -1) {
                    System.out.println("加载motionWelder动画文件：" + cacheId);
                    String vName = "/man/" + cacheId + ".bin";
                    DataInputStream dis = DataManager.openStream(vName);
                    iData = MapLoader.loadMap(vName, new DataInputStream(dis));
                    fOut = iData;
                    iData.startFrame = (short) cacheId;
                    iData.dataKey = (short) cacheId;
                    animations[cacheId] = fOut;
                    return fOut;
                }
                byte[] mgr = null;
                if (cacheId >= 400) {
                    mgr = DataManager.readBytes("/menu/" + cacheId + ".bin");
                } else {
                    try {
                        mgr = DataManager.readBytes("/man/" + cacheId + ".bin");
                    } catch (Exception e) {
                        System.out.println("加载动画文件出错：" + cacheId);
                        mgr = null;
                    }
                }
                if (mgr != null) {
                    StageData sData = new StageData();
                    fOut = sData;
                    if (cacheId >= 400) { //菜单图片
                        sData.load(mgr);
                    } else {
                        sData.loadSmall(mgr);
                    }
                    animations[cacheId] = fOut;
                    return fOut;
                }
            }
            // Returns the cached entry, or null if nothing could be loaded.
            fOut = animations[cacheId];
        }
        return fOut;
    }

    public static String getText(int wid) {
        String out;
        texts = getFirstCls(5).strings;
        // Before initialization, table 6 is preferred. A "`" entry there falls back to the same id
        // in table 5, so texts6[12] == "`" returns table 5's entry 12.
        if (!GameCore.initialized) {
            BuffState fData = getFirstCls(6);
            if (fData != null) {
                texts = fData.strings;
            }
        }
        // Ids past the end return a placeholder text instead of throwing.
        if (wid >= texts.length) {
            out = "超出限制";
        } else if (texts[wid] != null) {
            if (!GameCore.initialized) {
                if (texts[wid].equals("`")) {
                    // 使用第一套字符串
                    texts = getFirstCls(5).strings;
                }
            }
            out = texts[wid];
        } else {
            out = "没有内容";
        }
        return out;
    }

    public static short[] getIndexPose(int aniName) {
        short[] out = null;
        // In state 3, poses are read 310 rows further on.
        switch (DataUtil.state) {
            case 3:
                aniName += 310;
                break;
        }
        BuffState[] roles = getCls(10);
        if (roles != null) {
            BuffState fD = roles[0];
            if (fD.shortRows != null && aniName < fD.shortRows.length) {
                out = fD.shortRows[aniName];
            }
        }
        return out;
    }

    /**
     * 按照索引编号搜索数据
     */
    public static BuffState findByKey(int rName) {
        BuffState[] data = getCls(20);
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                // Linear search; returns the first row whose shorts[0] equals the key.
                if (data[i].shorts[0] == rName) {
                    return data[i];
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public static void unloadImage(int id) {
        if (images[id] != null) {
            images[id].release();
        }
        // Clearing the slot makes the next loadImage read the file again.
        images[id] = null;
    }
}
