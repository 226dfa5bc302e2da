/*
 * Runs one game screen where throws and released shots take moving enemies for coins, level
 * progress and timed tasks. onStart builds sprites and the stage, then calls onUpdate. After that,
 * onStop advances one tick through the integer state machine in the static field state, onRender
 * and onRenderOverlay draw, and onTap, onDrag and onRelease turn touches into throws, shots,
 * dialogs and card picks. Enemies go from pending, where they wait out a spawnDelay, into caught,
 * which is on screen, and once taken into collected. Counters live in GameController.store, which
 * initSaveData must allocate before onStart. Animation ends come back through onOpen(BaseSprite).
 */
package com.privozo.game;

import com.privozo.data.ActorView;
import com.privozo.data.Enemy;
import com.privozo.data.Manage_two;
import com.privozo.data.MoveTrack;
import com.privozo.data.PlayerManager;
import com.privozo.data.ResourceCache;
import com.privozo.data.StageData;
import com.privozo.data.TextTable;
import com.privozo.engine.AnimatedSprite;
import com.privozo.engine.BaseSprite;
import com.privozo.engine.animation.AnimationPlayer;
import com.privozo.engine.animation.FrameData;
import com.privozo.game.com.GameManager;
import com.privozo.ui.TaskManager;
import com.privozo.ui.dialog.ActionMessage;
import com.privozo.ui.dialog.CoinSummary;
import com.privozo.ui.dialog.ConfirmDialog;
import com.privozo.ui.dialog.MenuPanel;
import com.privozo.ui.dialog.MenuScreen;
import com.privozo.ui.dialog.RewardDialog;
import com.privozo.ui.dialog.TipDialog;
import com.privozo.ui.dialog.TitleScreen;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

import java.util.Random;
import java.util.Vector;

/**
 * 主游戏逻辑类（GameCallback子类）
 * 包含渲染、更新、输入处理三大部分
 */
public class MyGame extends GameCallback {
    public static int levelIndex;
    public static int bonusTimer;
    /**
     * Tick count for catchSprite. It is set to 37 when spawnTargets puts the special type 9 enemy
     * straight on screen, and onStop advances catchSprite and counts this down by one while it is
     * above zero.
     */
    public static int flashTimer;
    /**
     * Copy of state taken just before a tip state, a dialog (state 16) or a hook press replaces
     * it.
     */
    public static int savedState;
    /**
     * Main state of the tick loop in onStop. State 1 waits 15 ticks, then moves to 2, the playing
     * state where throws are accepted. State 3 times out after 1000 ticks, 4 rolls the catch, 6
     * passes to 7, which pays out, 8 opens the coin summary and 9 prepares a task and returns to
     * 2. State 10 waits on shakeTimer, 11 rebuilds the round, 12 starts bonus mode, 13 and 14 run
     * the three-card pick, and 16 freezes game logic while a dialog is open. States -5 to -1 open
     * tip dialogs.
     */
    public static int state;
    /**
     * Multiplied by 6 into scrollX and scrollY each time a throw is resolved, which lifts the hook
     * box by that amount. advanceStage sets it back to 0 when it reloads the stage.
     */
    public static int stageCount;
    public static int stageIndex;
    /**
     * State 10 takes GameCore.targetFps off this each tick and moves to state 8 once the value
     * lies strictly between -999 and 999.
     */
    public static int shakeTimer;
    /**
     * Set whenever a type 9 enemy is queued. Because the special spawn in spawnTargets requires it
     * to be false, that spawn cannot fire on two calls in a row.
     */
    public static boolean bonusReady;
    /**
     * True during the bonus round, which state 12 enters and initSaveData's reload path clears. It
     * switches the spawn patterns, doubles catch and task rewards, hides the task card and panel,
     * shows the round's coin gain instead of the total, and makes throws free.
     */
    public static boolean bonusMode;
    public static int targetScore;
    /**
     * onTap accepts a throw only while this is 0. Higher values show floating sprite 212, or open
     * TitleScreen once the value is above 30. A finished catch and each round reset set it back to
     * 0.
     */
    public static int comboCount;
    /**
     * Short one-shot sprites from showFloatingSprite. onStop advances an entry and onRender draws
     * it only while flag 4 of its stateBytes is true, and onOpen removes it when its animation
     * ends.
     */
    public static Vector effects = new Vector();
    /**
     * Task manager handed in through onOpen(TaskManager). isBusy, tip dialogs, summaries and
     * reward dialogs go through it, so it must be set before the first tick or tap that needs one.
     */
    public static TaskManager uiManager = null;
    public static BaseSprite hookSprite = null;
    /**
     * Holds sprite 201 from createLoadingSprite. onRender draws it 300 px left of touchX just
     * below the viewport bottom, and onOpen loops its sequence 0, or moves it to sequence 1 during
     * states 4, 7 and 9.
     */
    public static BaseSprite fishSprite = null;
    public static BaseSprite bubbleSprite = null;
    public static BaseSprite ropeSprite = null;
    /**
     * Three card sprites (id 204) used by the card pick in states 13 and 14. addProgress builds a
     * new set on every level-up.
     */
    public static BaseSprite[] choiceSprites = new BaseSprite[3];
    public static BaseSprite crabSprite = null;
    public static BaseSprite clockSprite = null;
    public static BaseSprite catchSprite = null;
    public static BaseSprite wheelSprite = null;
    public static BaseSprite magnetSprite = null;
    public static BaseSprite cloudSprite = null;
    public static BaseSprite waveSprite = null;
    /**
     * Holds the thrower unit in board.current, the unit shown before it in board.previous, and the
     * enemy being taken in board.monster. Unit 22 is the one whose sequence 1 ends a throw. Units
     * 11 to 21 are loaded by onUpdate and picked by enemy variant.
     */
    public static PlayerManager board = null;
    public static PlayerManager boardCopy = null;
    /**
     * Enemies on screen. onStop updates them, onRender draws them and drops any that are no longer
     * alive, and the throw test in onOpen checks each one. They arrive from pending once their
     * spawnDelay reaches 0.
     */
    public static Vector caught = new Vector();
    /**
     * Enemies waiting to appear. Each tick, onStop lowers every spawnDelay by one and moves an
     * enemy to caught when its delay is 0.
     */
    public static Vector pending = new Vector();
    /**
     * Filled by loadStage with enemies and with one-element int arrays for negative layout
     * entries. spawnTargets reads only its size.
     */
    public static Vector drawList = new Vector();
    /**
     * Enemies built from the stage layout by loadStage.
     */
    public static Vector targets = new Vector();
    /**
     * Enemies struck by a launched shot. Each keeps that shot in enemy.track, and when the shot
     * dies the enemy goes back to state 1 and leaves this list.
     */
    public static Vector hits = new Vector();
    /**
     * Enemies taken in state 7. Emptied at every round setup and when the bonus round starts.
     */
    public static Vector collected = new Vector();
    public static MyGame instance = null;
    public static int statCount = 29;
    public static int stageScore = 0;
    public static int scoreDisplay = 0;
    public static int pendingCoins = 0;
    /**
     * Selects the restart path of advanceStage, which reloads the current stage and clears the
     * flag again.
     */
    public static boolean restartFlag = false;
    /**
     * X of the last accepted throw tap. The hook box starts 25 px to its left and fishSprite is
     * drawn relative to it. onUpdate centres it.
     */
    public static int touchX = 0;
    //任务管理
    public static boolean taskActive = false;
    /**
     * Progress needed per level, read at index ints[18] - 1 by addProgress. It is null here, so it
     * must be filled before onStop first reaches the round setup, which calls addProgress.
     */
    public static int[] levelThresholds = null;
    /**
     * Set true when the end-of-round burst is queued, and false on each regular 3000 ms spawn.
     */
    public static boolean spawnFlag = false;
    /**
     * Row of the TextTable arrays for the current task, picked at random by prepareTask, and -1
     * until then. spawnTargets also maps it to an enemy type as taskIndex - 3.
     */
    public static short taskIndex = -1;
    /**
     * ActorView popups. onRender draws them and onStop ages and removes them, each while holding
     * this vector's lock.
     */
    public static Vector animTexts = new Vector();
    public static int bonusElapsed = 0;
    /**
     * Picks the initSaveData path. False allocates fresh counters; true keeps the loaded ones and
     * only resets the round fields.
     */
    public static boolean bonusLoaded = false;
    public static Random random = new Random();
    /**
     * Chooses which of three spawn patterns spawnTargets uses in bonus mode. It is set when state
     * 12 starts the bonus round.
     */
    private static int bonusPhase = 0;
    public static int lastVerticalChance = 0;
    static Vector[] poolLists = new Vector[4];
    /**
     * Item table row of the enemy type spawnTargets queued last.
     */
    static int lastSpawnType = 0;
    public static BaseSprite timerSprite = null;
    /**
     * When set and caught is not empty, the throw resolution in onOpen takes the first enemy in
     * caught instead of the chosen one. It is cleared after each throw.
     */
    public boolean takeFirstCaught;
    /**
     * Boxes from the last throw test in onOpen. The hook fields describe the box around the tap,
     * and the target fields describe the 16 by 16 box on one enemy.
     */
    public int hookX;
    public int targetX;
    public int hookY;
    public int targetY;
    public int hookWidth;
    public int targetWidth;
    public int hookHeight;
    public int targetHeight;
    /**
     * Both are set to stageCount * 6 at each throw. Only scrollY is used, subtracted from the top
     * of the hook box.
     */
    public int scrollX;
    public int scrollY;
    /**
     * Runs from 0 to 3. onRender draws magnetSprite at 1 and cloudSprite at 2, and onStop advances
     * the matching sprites. A throw in phase 1 moves it to 2, and a successful pick sets 3. A
     * throw with no target restarts the thrower at sequence 2 only in phase 0 or 3.
     */
    public byte hookPhase;
    /**
     * Set to 1 when TitleScreen is opened, so onTap opens it at most once.
     */
    public byte titleShown;
    public byte catchFlag;
    /**
     * Set by onRender when revealTimer counts down to 0. onStop then moves state 13 to 14 and
     * clears it.
     */
    public boolean revealDone;
    /**
     * clockSprite goes on from sequence 0 to sequence 1 only while this is 0.
     */
    public int cycle;
    /**
     * X offset of the scrolling ground in onRenderOverlay. onStop adds 4 per tick in state 2, a
     * shot hit resets it to 0, and onRender wraps it to 0 at the ground image width.
     */
    public int bgScroll;
    private boolean frameDrawn;
    /**
     * True from a hook press, or from the countdown timeout, until grabSprite's next animation
     * end. While it is true, drawHook keeps drawing grabSprite instead of lifting icon 220, and
     * onOpen treats the end as the finished return.
     */
    private boolean hookReturning;
    /**
     * Left shift of icon 256, from 0 to 200 in steps of 10. It is moved in onRender.
     */
    private int warnOffset;
    public int flyTimer;
    public int fallTimer;
    /**
     * Holds the task card sprite (owner), its visible and enabled flags, and two page values that
     * prepareTask uses as a show time and an expiry time on elapsedTime.
     */
    public TextTable tasker = new TextTable();
    public int sceneTick = 0;
    /**
     * Counters saved at the setup of a bonus round: [0] is ints[8], [1] is ints[2] and [2] is
     * ints[6]. onRender shows ints[6] - snapshot[2] as the coins gained in the round.
     */
    public int[] snapshot = new int[3];
    /**
     * An index into GameController.store.ints, not a count. ints[28] holds the milestone base that
     * state 7 compares with ints[27].
     */
    public int targetLimit = 28;
    public boolean unusedFlag = false;
    /**
     * Card 0, 1 or 2 picked in state 13. It also selects which result sprite opens RewardDialog.
     */
    public int selectedChoice = 0;
    public boolean unusedFlagB = false;
    public int countdownTicks = 0;
    /**
     * Frames left in the pick highlight. onTap sets it to 3 and onRender counts it down.
     */
    public int revealTimer = 0;
    public int unusedAn = 0;
    //任务顶部坐标
    public int startPosY = -46;
    public int dragStart = 0;
    public int clockOffset = 70;
    public int swayTimer = 0;
    public int maxFrames = 5;
    public int hookHits = 0;
    public int unusedAw = 0;
    public int slideStepCount = 4;
    public int slideSteps = 2;
    public int dropSteps = 3;
    public int unusedAA = 0;
    public byte[] cacheBytes = null;
    /**
     * Ticks of the catch roll in state 4. The roll happens on the tick that finds 30, the result
     * applies when the count reaches 0, and the count is then set back to 30.
     */
    public int waitFrames = 30;
    /**
     * Ticks spent in state 1 before moving to 2. A value of 15 gives a 16-tick pause, because the
     * switch happens on the tick that finds 0.
     */
    public int stateTimer = 15;
    public int popupWaitA = 40;
    public int popupWaitB = 30;
    /**
     * Above 0 while the result slide of state 2 runs. State 4 arms it with 30, and onStop sets it
     * to -1 once the slide has left the screen.
     */
    public int slideTimer = 0;
    /**
     * Holds ints[18] / 10 after a level-up. drawHud draws icon 282 plus this value.
     */
    public int rewardLevel = 0;
    public BaseSprite bannerSprite = null;
    /**
     * Count of floating 250 sprites still to show. onStop releases them one at a time, with sound
     * 123.
     */
    public int pendingFloat = 0;
    public BaseSprite popupSprite = null;
    /**
     * Shows and advances popupSprite. It is set when a boost starts and cleared when popupSprite's
     * animation ends.
     */
    public boolean popVisible = false;
    public boolean rollSuccess = false;
    public boolean idleFlag = false;
    /**
     * Which milestone banner onRender draws. 0 is none, 1 follows 200 more of ints[2], 2 follows
     * 50 more of ints[12], and 3 follows ints[27] reaching the ints[28] + 5 milestone.
     */
    public int bannerKind = 0;
    //任务开始时间
    public int taskStart = 0;
    //任务进度
    public int taskProgress = 0;
    /**
     * Counting rule of a timed task (taskKind 1). It is 2 when the task's group column 2 is 10, so
     * completeTask counts the catch itself; otherwise it is 1 and the caller counts.
     */
    public int taskType = 0;
    /**
     * 1 for a timed task, whose TextTable.offsets entry is not zero, and 2 for a chain task, whose
     * offset is 0. The task timer in onStop sets it while a task is active.
     */
    public int taskKind = 0;
    //游戏进行的时间
    public int elapsedTime = 0;
    //经验条每格的经验值
    public int progressPerStep = 0;
    /**
     * While true, onStop stops advancing taskTime and bonusElapsed. addProgress sets it on a
     * level-up.
     */
    public boolean timerFrozen = false;
    /**
     * Animated header drawn and advanced only in bonus mode. onOpen keeps it looping in sequence
     * 1.
     */
    public BaseSprite bonusHud = null;
    //任务耗时
    public int taskElapsed = 0;
    //时间戳
    public long lastMillis = 0L;
    //奖励关倒计时
    public int bonusCountdown = 15 * 60 * 1000;
    public int bonusLeft = 0;
    /**
     * Milliseconds to the next coin drip. When it runs out, outside bonus mode 2 coins are added
     * and it is reloaded with 20000, so only the first wait is 60000.
     */
    int timeLeft = 60000;
    int slideCount = 4;
    int slideCountB = 4;
    /**
     * One-shot flags for the coin tips in onStop: [0] is the -2 tip, [1] the -3 tip and [2] the -1
     * tip.
     */
    boolean[] warned = new boolean[5];
    /**
     * How far the task panel is pushed right. onStart and prepareTask set 150, or 80 in layout 3,
     * and onRender takes off 10 per frame until it reaches 0.
     */
    int panelOffset = 0;
    /**
     * Ticks spent in state 3. At 1001 the scene is reset and play resumes.
     */
    int idleTicks = 0;
    /**
     * Runs the slide of streak banner 251. It is set on the third catch in a row during bonus mode
     * and cleared when the banner leaves.
     */
    boolean bannerActive = false;
    /**
     * Milliseconds into the current boost. The boost ends once this exceeds boostDuration.
     */
    public int boostElapsed = 0;
    public BaseSprite[] resultSprites = new BaseSprite[3];
    public int spawnLimit = 254;
    /**
     * elapsedTime at the last regular spawn. spawnTargets runs again once more than 3000 ms have
     * passed since then.
     */
    public int lastSpawnTime = 0;
    /**
     * Limits the end-of-round burst to one per round. The round setup clears it.
     */
    boolean bonusStarted = false;
    long bonusStartMs = 0L;
    long pauseStartMs = 0L;
    /**
     * Milliseconds played in the normal round, advanced in onStop unless frozen or in bonus mode.
     * The round ends when it reaches ints[1].
     */
    public int taskTime = 0;
    int shotCooldown = 30;
    public boolean timedMode = false;
    /**
     * Length of a boost in milliseconds. onRender also draws boostDuration - boostElapsed as the
     * boost clock.
     */
    public int boostDuration = 30000;
    /**
     * Set once the bounce of milestone banner 3 has finished, and cleared when the banner leaves
     * the screen.
     */
    public boolean bannerDone = false;
    public BaseSprite countdownSprite = null;
    /**
     * The last launched shot that struck an enemy in onStop.
     */
    public MoveTrack lastShot = null;
    /**
     * [0] holds ints[2] and [1] holds ints[12] at the last banner 1 and banner 2 milestones. The
     * next milestone needs 200 and 50 more respectively.
     */
    public int[] lastCounts = new int[2];
    /**
     * Enemies whose box overlapped the hook box during one throw test. It is emptied before the
     * test finishes.
     */
    Vector hitCandidates = new Vector();
    boolean slideUp = false;
    int pickedIndex = 0;
    /**
     * Set when a throw test found at least one candidate, and cleared on each tick of state 1.
     */
    boolean multiHit = false;
    /**
     * Catches in a row during bonus mode; the third one adds 50 coins and the streak banner. A
     * throw blocked by a hit enemy, a miss in bonus mode, a failed roll and the state 3 timeout
     * all reset it.
     */
    public int hitStreak = 0;
    int bannerTimer = 0;
    /**
     * X of the milestone banner. It starts 150 px off the left edge and returns there when the
     * banner leaves.
     */
    int bannerX = -150;
    int bannerY = 0;
    /**
     * Bounce offset of banner 3. It drops by 5 per tick to -10 and is then set back to 0.
     */
    public int bannerOffset = 0;
    /**
     * True while the milestone banner is held in its centre window. onStop then animates
     * bannerSprite.
     */
    public boolean bannerShown = false;
    /**
     * True once the task card has slid fully in, which makes the card tappable.
     */
    public boolean bannerReady = false;
    MenuPanel menuPanel = null;
    private boolean hookReady = false;
    /**
     * Set to 1 by a tap on the help button. onRender then shows the pressed icon for helpTimer
     * frames and opens MenuScreen.
     */
    public byte helpPressed = 0;
    public byte helpTimer = 10;
    /**
     * Filled steps of the progress bar, as computed by addProgress. drawProgressBar may clamp it.
     */
    int progressSteps = 0;
    /**
     * True only when the task card is hidden and fully out at cardX -150. The task panel is drawn
     * only then.
     */
    boolean sliding = false;
    /**
     * How far the task card has slid in from the right edge: from -150 to 80 in steps of 5.
     */
    int cardX = -150;
    short[] tmpShorts = new short[4];
    /**
     * X of the state 2 result slide, and slideX2 the x of the streak banner. Both rest at -150.
     */
    int slideX = -150;
    int slideX2 = -150;
    int menuX = 0;
    /**
     * Grab animation drawn by drawHook. Its animation ends in onOpen drive hookReady and
     * hookReturning.
     */
    public BaseSprite grabSprite = null;
    public boolean bonusStartFlag = false;
    /**
     * [0] is how far icon 220 has dropped and [1] how far it has moved right, both stepped 4 px
     * per frame in drawHook.
     */
    int[] dropOffsets = new int[4];
    /**
     * Set by a hook press or by the countdown timeout. While it is set and the grab is not
     * returning, drawHook lifts icon 220 back up and clears this flag at the top.
     */
    public boolean hookActive = false;
    /**
     * Set by a hook press. It stops the hook from dropping again, and when drawHook finishes the
     * lift it starts the bonus round through state 12.
     */
    public boolean bonusRequested = false;
    /**
     * Makes onStop advance grabSprite. It is set while drawHook shows the grab and cleared when
     * the return ends.
     */
    public boolean grabActive = false;
    private int unusedCM = 0;
    /**
     * Lets the -5 tip fire on the first grab animation end after a drop. onOpen clears it there
     * and drawHook sets it again after each lift.
     */
    public boolean readyFlag = true;
    /**
     * In state 13, set when ropeSprite finishes, which swaps the ropes for cards. In state 14, set
     * once the picked card has moved past frame 0, so the results show.
     */
    boolean rewardShown = false;
    /**
     * Bonus gain shown last. When the gain changes, onRender animates toward the new value over
     * coinAnim frames 0 to 12, and coinChanging stays set meanwhile.
     */
    int prevCoins = 0;
    int coinAnim = 0;
    boolean coinChanging = false;
    /**
     * Reward chosen on a card pick by DataUtil.randomInt(8). It picks the result sprite and is
     * passed to RewardDialog.
     */
    public int rewardType = 0;
    int rewardRoll = 0;
    /**
     * Shot being aimed by the pointer in shotId. onRelease launches it and clears this field.
     */
    MoveTrack activeShot = null;
    public boolean boostActive = false;
    int shotId = 0;
    /**
     * Limits the no-charges warning to once per press. It is cleared on release of that pointer
     * and when a sprite with extent 253 ends.
     */
    boolean shotWarned = false;
    /**
     * True from a press on the shot button until any release. onTap ignores throws while it is
     * set.
     */
    boolean shotPending = false;
    /**
     * Launch origin and height limit for shots, set by onDrag for each layout: (906, 307) with
     * limit 130 in layout 0, and (420, 200) with limit 90 otherwise.
     */
    int launchX = 0;
    int launchY = 0;
    int launchMax = 0;
    int launchMode = 0;
    /**
     * Every shot, whether aimed or launched. Only launched ones (isDone) are drawn and updated.
     */
    Vector shots = new Vector();
    int doneCount = 0;
    int unusedCD = 0;
    public long lastTick = 0L;
    public boolean pausedFlag = false;

    /**
     * 增加经验进度，满级后进入翻牌奖励
     * @param amount 增加的经验
     */
    private void addProgress(int amount) {
        // ints[18] holds the level, which initSaveData starts at 1, so level 1 reads
        // levelThresholds[0].
        int maxProgress = levelThresholds[GameController.store.ints[18] - 1];
        GameController.store.ints[21] += amount;
        if (progressPerStep == 0) {
            // The bar has 22 steps, and progressPerStep is cached until the next level-up. For example,
            // a threshold of 440 gives 20 per step, so a total of 130 shows 6 steps.
            progressPerStep = maxProgress / 22;
        }
        // The step count is taken before any carry, so on a level-up it still reflects the old
        // total. drawProgressBar then shows nothing until the next call, because progressPerStep
        // is reset to 0 below.
        progressSteps = GameController.store.ints[21] / progressPerStep;
        // Only a total strictly above the threshold levels up, and the excess carries over. With a
        // threshold of 440, a total of 450 leaves 10 and raises the level by one. A single call
        // levels up at most once, whatever the amount.
        if (GameController.store.ints[21] > maxProgress) {
            GameController.store.ints[21] -= maxProgress;
            GameController.store.ints[18]++;
            // Popup 227 and a fresh set of cards come before the switch to state 13, where onTap
            // and onRender run the three-card pick.
            buildIconPopup(227);
            // Example: reaching level 25 gives 2, so drawHud shows icon 284 until level 30.
            rewardLevel = GameController.store.ints[18] / 10;
            state = 13;
            for (int i = 0; i < 3; i++) {
                // Each card gets a new sprite 204, replacing the one animated in the previous
                // pick.
                choiceSprites[i] = null;
                choiceSprites[i] = createSprite(204);
            }
            progressPerStep = 0;
            // Stops taskTime and bonusElapsed in onStop while the pick runs.
            timerFrozen = true;
        }
    }

    /**
     * 绘制经验条
     * @param painter
     * @param x
     * @param y
     */
    private void drawProgressBar(Painter painter, int x, int y) {
        // Nothing is drawn until addProgress has set progressPerStep.
        if (progressPerStep != 0) {
            int currX;
            int idx;
            // Layout 0 draws one 4 px icon per step, starting at x. Icon 248 comes first, 250 is
            // used at index 22 and 249 for the rest, so 10 steps span 40 px.
            if (DataUtil.state == 0) {
                currX = x;
                idx = 0;
                for (; idx < progressSteps; ++idx) {
                    if (idx == 0) {
                        DrawUtil.drawIconAt(painter, 248, currX, y);
                    } else if (idx == 22) {
                        DrawUtil.drawIconAt(painter, 250, currX, y);
                    } else {
                        DrawUtil.drawIconAt(painter, 249, currX, y);
                    }

                    currX += 4;
                }
            } else {
                // The other layout starts 4 px in and 6 px higher, and caps the count at 21,
                // writing the cap back into progressSteps. The first icon and the one at index 20
                // advance 2 px and the others 3 px, so 21 steps cover 2 + 19 * 3 + 2 = 61 px.
                currX = x + 4;
                idx = 0;
                if (progressSteps > 21) {
                    progressSteps = 21;
                }

                y -= 6;

                for (; idx < progressSteps; ++idx) {
                    if (idx == 0) {
                        DrawUtil.drawIconAt(painter, 248, currX, y);
                        currX += 2;
                    } else if (idx == 20) {
                        DrawUtil.drawIconAt(painter, 250, currX, y);
                        currX += 2;
                    } else {
                        DrawUtil.drawIconAt(painter, 249, currX, y);
                        currX += 3;
                    }
                }
            }
        }

    }

    //以 分:秒 的格式绘制时间
    private static void drawClock(Painter painter, int millis, int font, int colonIcon, int x, int y, boolean compact) {
        int secondOffset = 10;
        int secondShift = 0;
        int minutes;
        int seconds;
        // Negative input draws 00:00. Above 60000 ms the value splits into minutes and seconds, so
        // 95000 gives 1 and 35. At or below 60000 it is shown as whole seconds with 0 minutes.
        if (millis >= 0) {
            if (millis > 60000) {
                minutes = millis / 1000 / 60;
                seconds = millis / 1000 % 60;
            } else {
                seconds = millis / 1000;
                minutes = 0;
            }
        } else {
            seconds = 0;
            minutes = 0;
        }
        // Only layouts 0 and 3 draw anything. Any other DataUtil.state value leaves the clock
        // blank.
        switch (DataUtil.state) {
            case 0: {
                int shift;
                if (compact) {
                    shift = 5;
                } else {
                    shift = 0;
                }
                int minuteShift;
                // A single-digit field draws a 0 in its left slot and the digit in its right slot,
                // while a two-digit number moves 22 px left to fill both slots. With x = 0, 5
                // minutes gives a 0 at 32 and a 5 at 54, and 12 minutes is drawn from 32.
                if (minutes < 10) {
                    DrawUtil.drawNumber(painter, 0, font, x + 32, y + 8);
                    minuteShift = 0;
                } else {
                    minuteShift = -22;
                }
                DrawUtil.drawNumber(painter, minutes, font, minuteShift + (x + 54) - shift, y + 8);
                DrawUtil.drawIconAt(painter, colonIcon, x + 76 - shift, y + 12);
                if (seconds < 10) {
                    DrawUtil.drawNumber(painter, 0, font, x + 90 - shift, y + 8);
                    // In compact form a single-digit seconds field moves left by 10 instead of 5.
                    // Compact 7 seconds at x = 0 puts the 0 at 85 and the 7 at 102.
                    shift = shift == 5 ? 10 : shift;
                } else {
                    secondShift = -22;
                }
                DrawUtil.drawNumber(painter, seconds, font, secondShift + (x + 112) - shift, y + 8);
                break;
            }
            case 3: {
                int shift;
                if (compact) {
                    shift = 5;
                } else {
                    shift = 0;
                }
                int minuteShift;
                // Layout 3 puts the minute slots at x + 30 and x + 42, moving a two-digit value 12
                // px left to x + 30. Compact form shifts only the colon here, by 5 px.
                if (minutes < 10) {
                    DrawUtil.drawNumber(painter, 0, font, x + 30, y + 5);
                    minuteShift = 0;
                } else {
                    minuteShift = -12;
                }
                DrawUtil.drawNumber(painter, minutes, font, minuteShift + (x + 42), y + 5);
                DrawUtil.drawIconAt(painter, colonIcon, x + 58 - shift, y + 7);
                // The seconds field uses its own compact shift of 7. Tracing x = 0: plain 7
                // seconds puts the 0 at 68 and the 7 at 80, and compact puts them at 61 and 70
                // because secondOffset stays 10. Two-digit seconds land at 65, or at 58 when
                // compact.
                if (compact) {
                    shift = 7;
                }
                if (seconds < 10) {
                    DrawUtil.drawNumber(painter, 0, font, x + 68 - shift, y + 5);
                    if (shift != 7) {
                        secondOffset = shift;
                    }
                } else {
                    secondShift = -15;
                    secondOffset = shift;
                }
                DrawUtil.drawNumber(painter, seconds, font, secondShift + (x + 80) - secondOffset, y + 5);
                break;
            }
            default:
                break;
        }
    }

    //创建图标组弹窗
    private static void buildIconGroupPopup(short[] icons) {
        // Type 2 view built from a group of icons, shown in the upper half of the screen. The
        // frame table steps column one by 2 and ramps column two from 12 up to 255, holds three
        // entries, then falls back to 0. buildIconPopup and spawnCoinPopup use the same table.
        ActorView view = new ActorView((byte) 2);
        view.setSprites(icons);
        view.setPoseTable(new int[][]{{2, 12}, {4, 24}, {6, 36}, {8, 48}, {10, 60}, {12, 72}, {14, 84}, {16, 100}, {18, 112}, {20, 125}, {22, 137}, {24, 150}, {26, 162}, {28, 175}, {30, 187}, {32, 200}, {34, 212}, {36, 225}, {38, 237}, {40, 255}, {42, 255}, {44, 255}, {46, 237}, {48, 225}, {50, 212}, {52, 200}, {54, 187}, {56, 175}, {58, 162}, {60, 150}, {62, 137}, {64, 125}, {66, 112}, {68, 100}, {70, 88}, {72, 75}, {74, 63}, {76, 50}, {78, 38}, {80, 25}, {82, 12}, {84, 0}});
        view.setPosition(GameCore.screenWidth - icons[2] >> 1, (GameCore.screenHeight >> 1) - 50);
        animTexts.addElement(view);
    }

    //创建弹窗
    private static void buildIconPopup(int iconId) {
        ActorView view = new ActorView((byte) 3);
        view.headSpriteId = (short) iconId;
        // mode 39 is the lifetime in ticks. For views of kind 2 or 3, onStop raises slot by one
        // per tick and removes the view once slot reaches mode.
        view.mode = 39;
        view.setPoseTable(new int[][]{{2, 12}, {4, 24}, {6, 36}, {8, 48}, {10, 60}, {12, 72}, {14, 84}, {16, 100}, {18, 112}, {20, 125}, {22, 137}, {24, 150}, {26, 162}, {28, 175}, {30, 187}, {32, 200}, {34, 212}, {36, 225}, {38, 237}, {40, 255}, {42, 255}, {44, 255}, {46, 237}, {48, 225}, {50, 212}, {52, 200}, {54, 187}, {56, 175}, {58, 162}, {60, 150}, {62, 137}, {64, 125}, {66, 112}, {68, 100}, {70, 88}, {72, 75}, {74, 63}, {76, 50}, {78, 38}, {80, 25}, {82, 12}, {84, 0}});
        // Pose entry 2 is the width used for centring throughout this class. A 200 px icon on a
        // 960 px screen lands at x = 380.
        short[] pose = ResourceCache.getIndexPose(iconId);
        view.setPosition(GameCore.screenWidth - pose[2] >> 1, GameCore.screenHeight >> 1);
        animTexts.addElement(view);
    }

    /**
     * Returns to a fresh round start. Sprite 201 is rebuilt into fishSprite, the round length in
     * ints[1] goes back to 600000 ms, ints[3] to 3 and ints[8] to 0. State 1 then runs its 16-tick
     * pause before play.
     */
    public static void resetGame() {
        createLoadingSprite();
        fishSprite.setNextState((byte) 0);
        GameController.store.ints[1] = 600000;
        GameController.store.ints[3] = 3;
        GameController.store.ints[8] = 0;
        comboCount = 0;
        state = 1;
        BaseScene.playSound(0);
    }

    /**
     * Checks whether the current task is done and, if so, pays its reward, shows popups and
     * prepares the next task. Kind 1 is the timed task: with taskType 1 the caller has already
     * raised taskProgress, and with taskType 2 it is raised here. Kind 2 is the chain task, whose
     * progress the caller raises. Every call ends by playing sound 120, whether or not the task
     * completed.
     */
    private void completeTask(int kind) {
        switch (kind) {
            case 1:
                switch (taskType) {
                    case 1:
                        // TextTable.groups[taskIndex][0] is the target count, the same number
                        // drawn on the task panel.
                        if (taskProgress >= TextTable.groups[taskIndex][0]) {
                            taskActive = false;
                            buildIconGroupPopup(new short[]{252, 218, 217});
                            GameController.store.ints[26]++;
                            // The TextTable.levels reward is doubled while a boost is active or in
                            // bonus mode, so 15 becomes 30. The coin popup shows the amount
                            // actually added.
                            if (!boostActive && !bonusMode) {
                                GameController.store.ints[6] += TextTable.levels[taskIndex];
                                spawnCoinPopup(TextTable.levels[taskIndex], 218, 167);
                            } else {
                                GameController.store.ints[6] += TextTable.levels[taskIndex] << 1;
                                spawnCoinPopup(TextTable.levels[taskIndex] << 1, 218, 167);
                            }
                            // The task fields are cleared before prepareTask, so the next task
                            // starts with no progress and no start time. It also has no kind until
                            // the task timer in onStop sets one.
                            taskType = 0;
                            taskKind = 0;
                            taskStart = 0;
                            taskProgress = 0;
                            prepareTask();
                            buildIconPopup(245);
                            System.out.println("完成抓羊任务");
                        }
                        BaseScene.playSound(120);
                        return;
                    case 2:
                        taskProgress++;
                        if (taskProgress >= TextTable.groups[taskIndex][0]) {
                            taskActive = false;
                            buildIconGroupPopup(new short[]{252, 218, 217});
                            GameController.store.ints[26]++;
                            if (!boostActive && !bonusMode) {
                                GameController.store.ints[6] += TextTable.levels[taskIndex];
                                spawnCoinPopup(TextTable.levels[taskIndex], 218, 167);
                            } else {
                                GameController.store.ints[6] += TextTable.levels[taskIndex] << 1;
                                spawnCoinPopup(TextTable.levels[taskIndex] << 1, 218, 167);
                            }
                            taskType = 0;
                            taskKind = 0;
                            taskStart = 0;
                            taskProgress = 0;
                            prepareTask();
                            buildIconPopup(245);
                            System.out.println("完成抓狼任务");
                        }
                        BaseScene.playSound(120);
                        return;
                    default:
                        BaseScene.playSound(120);
                        return;
                }
            case 2:
                // Same payout as the timed task, except that here the group popup is queued after
                // the coin popup.
                if (taskProgress >= TextTable.groups[taskIndex][0]) {
                    if (!boostActive && !bonusMode) {
                        GameController.store.ints[6] += TextTable.levels[taskIndex];
                        spawnCoinPopup(TextTable.levels[taskIndex], 218, 167);
                    } else {
                        GameController.store.ints[6] += TextTable.levels[taskIndex] << 1;
                        spawnCoinPopup(TextTable.levels[taskIndex] << 1, 218, 167);
                    }
                    buildIconGroupPopup(new short[]{252, 218, 217});
                    GameController.store.ints[26]++;
                    taskType = 0;
                    taskKind = 0;
                    taskStart = 0;
                    taskProgress = 0;
                    taskActive = false;
                    System.out.println("完成任务");
                    prepareTask();
                    buildIconPopup(245);
                }
                break;
            default:
                break;
        }
        BaseScene.playSound(120);
    }

    /**
     * Queues a coin popup showing amount between a head icon and a tail icon. It is centred on a
     * fixed 40 px width in the middle of the screen and uses the same pose table and 39-tick
     * lifetime as buildIconPopup.
     */
    private static void spawnCoinPopup(int amount, int iconId, int secondaryId) {
        ActorView view = new ActorView((byte) 2);
        view.tailSpriteId = (short) secondaryId;
        view.headSpriteId = (short) iconId;
        view.value = amount;
        view.mode = 39;
        view.setPoseTable(new int[][]{{2, 12}, {4, 24}, {6, 36}, {8, 48}, {10, 60}, {12, 72}, {14, 84}, {16, 100}, {18, 112}, {20, 125}, {22, 137}, {24, 150}, {26, 162}, {28, 175}, {30, 187}, {32, 200}, {34, 212}, {36, 225}, {38, 237}, {40, 255}, {42, 255}, {44, 255}, {46, 237}, {48, 225}, {50, 212}, {52, 200}, {54, 187}, {56, 175}, {58, 162}, {60, 150}, {62, 137}, {64, 125}, {66, 112}, {68, 100}, {70, 88}, {72, 75}, {74, 63}, {76, 50}, {78, 38}, {80, 25}, {82, 12}, {84, 0}});
        view.setPosition(GameCore.screenWidth - 40 >> 1, GameCore.screenHeight >> 1);
        animTexts.addElement(view);
    }

    /**
     * Draws two bar images side by side, centred as a pair on the bottom of the viewport, then one
     * icon 226 for each unit of ints[13]. In layout 0 the icons start 12 px into the right image
     * and touch each other. Layout 3 starts them 7 px in, 3 px lower and with a 1 px gap.
     */
    private static void drawBottomBar(Painter painter) {
        int index = 0;
        short[] leftPose = ResourceCache.getIndexPose(225);
        short[] rightPose = ResourceCache.getIndexPose(224);
        // Example: widths of 300 and 200 on a 960 px screen put the left image at 230 and the
        // right one at 530.
        int left = GameCore.screenWidth - leftPose[2] - rightPose[2] >> 1;
        DrawUtil.drawIconAt(painter, 225, left, GameCore.viewportHeight - leftPose[3]);
        DrawUtil.drawIconAt(painter, 224, leftPose[2] + left, GameCore.viewportHeight - leftPose[3]);
        short[] lifePose = ResourceCache.getIndexPose(226);
        switch (DataUtil.state) {
            case 0:
                for (; index < GameController.store.ints[13]; index++) {
                    DrawUtil.drawIconAt(painter, 226, leftPose[2] + left + 12 + lifePose[2] * index, GameCore.viewportHeight - lifePose[3] - 9);
                }
                break;
            case 3:
                for (; index < GameController.store.ints[13]; index++) {
                    DrawUtil.drawIconAt(painter, 226, leftPose[2] + left + 7 + (lifePose[2] + 1) * index, GameCore.viewportHeight - lifePose[3] - 6);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves on after a result. With restartFlag set, it empties the stage vectors, reloads the
     * stage in ints[0] and restarts play in state 2. Otherwise ints[2] picks the step: 3 spawns a
     * group and goes to state 1, 6 clears the counters, reloads the stage and goes to state 11,
     * and any other value only spawns the next group.
     */
    public static void advanceStage() {
        if (restartFlag) {
            System.out.println("重新开始的。。。。。。。。。" + GameController.store.ints[0]);
            GameController.store.ints[2] = 0;
            GameController.store.ints[12] = 0;
            targets.removeAllElements();
            drawList.removeAllElements();
            caught.removeAllElements();
            GameController.store.ints[1] = 600000;
            GameController.store.ints[8] = 0;
            loadStage(GameController.store.ints[0]);
            comboCount = 0;
            spawnTargets();
            state = 2;
            restartFlag = false;
        } else {
            System.out.println("通过积分界面的。。。。。。。。。" + GameController.store.ints[0]);
            if (GameController.store.ints[2] == 3) {
                spawnTargets();
                state = 1;
                targetScore = 100;
                GameController.store.ints[1] = 600000;
                System.out.println("过小关。。。。。");
            } else if (GameController.store.ints[2] == 6) {
                stageCount = 0;
                stageIndex = 0;
                comboCount = 0;
                GameController.store.ints[2] = 0;
                GameController.store.ints[1] = 600000;
                targets.removeAllElements();
                drawList.removeAllElements();
                loadStage(GameController.store.ints[0]);
                spawnTargets();
                state = 11;
                System.out.println("过大关。。。。。");
            } else {
                spawnTargets();
            }
        }

    }

    /**
     * Builds the stage from row stage - 1 of Manage_two.levelTable, so stage counts from 1.
     * Negative entries go into drawList as one-element int arrays. Positive entries are 1-based
     * rows of itemDataTable that become enemies in both targets and drawList. Items are appended,
     * so callers empty the vectors first when they want a clean stage.
     */
    private static void loadStage(int stage) {
        short[] layout = Manage_two.levelTable[stage - 1];
        for (int i = 0; i < layout.length; i++) {
            if (layout[i] < 0) {
                drawList.addElement(new int[]{layout[i]});
            } else {
                short[] def = Manage_two.itemDataTable[layout[i] - 1];
                Enemy enemy = new Enemy();
                // Entry 47 (row 46) is the only one initialised with the last argument true.
                // Columns 9 and 10 are skipped here; spawnTargets uses them as the group size
                // range.
                if (layout[i] - 1 == 46) {
                    enemy.init(def[0], def[1], def[2], def[3], def[4], def[5], def[6], def[7], def[8], def[11], true);
                } else {
                    enemy.init(def[0], def[1], def[2], def[3], def[4], def[5], def[6], def[7], def[8], def[11], false);
                }
                targets.addElement(enemy);
                drawList.addElement(enemy);
            }
        }
    }

    /**
     * 绘制 HUD（等级图标、经验、任务面板）
     * @param painter 绘图工具
     */
    private void drawHud(Painter painter) {
        // The level header uses fixed coordinates for each layout. Icon 282 + rewardLevel changes
        // every ten levels, and the number drawn is ints[18].
        if (DataUtil.state == 0) {
            DrawUtil.drawIconAt(painter, 208, 462, 0);
            DrawUtil.drawIconAt(painter, rewardLevel + 282, 462, 10);
            DrawUtil.drawIconAt(painter, 205, 350, 0);
            DrawUtil.drawIconAt(painter, 204, 365, 9);
            drawProgressBar(painter, 358, 36);
            DrawUtil.drawNumber(painter, GameController.store.ints[18], 206, 403, 9);
        } else {
            DrawUtil.drawIconAt(painter, 205, 148, 0);
            DrawUtil.drawIconAt(painter, 204, 158, 5);
            DrawUtil.drawIconAt(painter, 208, 218, 0);
            DrawUtil.drawIconAt(painter, rewardLevel + 282, 218, 5);
            drawProgressBar(painter, 148, 29);
            DrawUtil.drawNumber(painter, GameController.store.ints[18], 206, 180, 5);
        }

        int centerY = GameCore.screenHeight >> 1;
        // Outside bonus mode the task card slides 5 px per frame. It moves in toward cardX 80
        // while the tasker is visible, setting bannerReady once there, and out toward -150 when
        // hidden. sliding turns true only once the card is fully out, which is when onRender draws
        // the task panel.
        if (!bonusMode) {
            if (tasker.isVisible()) {
                sliding = false;
                if (cardX < 80) {
                    cardX += 5;
                } else {
                    bannerReady = true;
                }
            } else if (cardX > -150) {
                sliding = false;
                cardX -= 5;
            } else {
                sliding = true;
            }

            if (DataUtil.state == 0) {
                // The card's x is screenWidth - cardX, so at cardX 80 it sits 80 px from the right
                // edge. Layout 3 adds 33 px to the right and 15 px down.
                tasker.owner.drawAt(painter, GameCore.screenWidth - cardX, centerY, (byte) 0);
            } else {
                tasker.owner.drawAt(painter, GameCore.screenWidth - cardX + 33, centerY + 15, (byte) 0);
            }
        }

    }

    /**
     * Builds an animation for id. It is a StageData-backed AnimatedSprite when the first short of
     * row id in ResourceCache.getFirstCls(0) is -1, and a FrameData-backed AnimationPlayer
     * otherwise. It attaches to the current screen with 1, where createSprite uses -1, and sets
     * flag 4 of stateBytes, which effect drawing and advancing check.
     */
    private static BaseSprite createAnimSprite(int id) {
        BaseSprite sprite;
        if (ResourceCache.getFirstCls(0).shortRows[id][0] == -1) {
            sprite = new AnimatedSprite((StageData) ResourceCache.getAnim(id));
        } else {
            sprite = new AnimationPlayer((FrameData) ResourceCache.getAnim(id));
        }
        sprite.attach(GameCore.getInstance().currentScreen, (short) 1);
        DataUtil.setBoolAt(sprite.stateBytes, 4, true);
        return sprite;
    }

    /**
     * Must run before onStart, which reads GameController.store. A fresh start (bonusLoaded false)
     * allocates new ints and shorts arrays and sets the starting values. A reload keeps the arrays
     * and only resets the round length, ints[8], ints[27] and the bonus round fields.
     */
    public static void initSaveData() {
        GameManager.recordStore.getResult();
        if (!bonusLoaded) {
            // 29 slots from statCount, so stats[28] (targetLimit) is the last one. flags[13] is the
            // count of set flags checked in onStop, and it starts at 0.
            GameController.store.ints = new int[statCount];
            GameController.store.shorts = new short[14];
            GameController.store.ints[1] = 600000;
            GameController.store.ints[0] = 1;
            GameController.store.ints[3] = 8;
            GameController.store.ints[4] = 5;
            // A fresh start gives 100 coins in ints[6]. It also gives 5 each to ints[16], which
            // onDrag needs above 0 to start a shot, and to ints[17], which the boost button
            // spends.
            GameController.store.ints[6] = 100;
            GameController.store.ints[7] = 0;
            GameController.store.ints[8] = 0;
            GameController.store.ints[12] = 0;
            // ints[13] starts at 1. Each unit adds a bottom-bar icon, and values above 1 add an
            // extra hit chance in the throw test.
            GameController.store.ints[13] = 1;
            GameController.store.ints[14] = 0;
            GameController.store.ints[15] = 99;
            // ints[18] starts at 1 because addProgress reads levelThresholds[ints[18] - 1].
            GameController.store.ints[18] = 1;
            GameController.store.ints[16] = 5;
            GameController.store.ints[17] = 5;
        } else {
            GameController.store.ints[1] = 600000;
            GameController.store.ints[8] = 0;
            GameController.store.ints[27] = 0;
            bonusMode = false;
            bonusElapsed = 0;
        }

    }

    //绘制奖励关倒计时和金币补给倒计时
    private void drawTimers(Painter painter) {
        // Top-left timers. Outside bonus mode the bonus countdown is drawn as a clock, clamped to
        // 0 once negative. In bonus mode the 60000 ms round is drawn instead as a shrinking row of
        // segments.
        int offset = 0;
        if (DataUtil.state == 0) {
            DrawUtil.drawIconAt(painter, 243, 50, 1);
            DrawUtil.drawIconAt(painter, 220, 0, 2);
            if (!bonusMode) {
                drawClock(painter, bonusCountdown <= 0 ? 0 : bonusCountdown, 223, 222, 27, 0, false);
            } else {
                // Layout 0 uses 3157 ms per segment, 19 segments for the full minute, so 30000 ms
                // left gives 9. The first 3157 ms show all 19, the last partial segment shows 1,
                // and nothing is drawn once time is up.
                int segments = (60000 - bonusElapsed) / 3157;
                if (bonusElapsed < 3157) {
                    segments = 19;
                }
                if (60000 - bonusElapsed < 3157 && 60000 - bonusElapsed > 0) {
                    segments = 1;
                }
                // The first segment advances 9 px and middle ones 5 px. Index 18 uses end icon
                // 255.
                int x = 58;
                for (int i = 0; i < segments; i++) {
                    if (i == 0) {
                        DrawUtil.drawIconAt(painter, 253, x, 8);
                        x += 9;
                    } else if (i == 18) {
                        DrawUtil.drawIconAt(painter, 255, x, 8);
                    } else {
                        DrawUtil.drawIconAt(painter, 254, x, 8);
                        x += 5;
                    }
                }
            }
        } else {
            DrawUtil.drawIconAt(painter, 243, 31, 1);
            DrawUtil.drawIconAt(painter, 220, 0, 2);
            if (!bonusMode) {
                drawClock(painter, bonusCountdown <= 0 ? 0 : bonusCountdown, 223, 222, 13, 0, false);
            } else {
                // Layout 3 uses 2608 ms per segment, 23 segments, so 30000 ms left gives 11. The
                // first segment advances 2 px, middle ones 3 px, and index 22 uses the end icon.
                int segments = (60000 - bonusElapsed) / 2608;
                if (bonusElapsed < 2608) {
                    segments = 23;
                }
                if (60000 - bonusElapsed < 2608 && 60000 - bonusElapsed > 0) {
                    segments = 1;
                }
                int x = 39;
                for (int i = 0; i < segments; i++) {
                    if (i == 0) {
                        DrawUtil.drawIconAt(painter, 253, x, 5);
                        x += 2;
                    } else if (i == 22) {
                        DrawUtil.drawIconAt(painter, 255, x, 5);
                    } else {
                        DrawUtil.drawIconAt(painter, 254, x, 5);
                        x += 3;
                    }
                }
            }
        }

        // The coin drip timer is shown in whole seconds with a leading 0 below 10. For example
        // 7500 ms draws a 0 and then a 7 placed 18 px further right, or 12 px in layout 3.
        if (!bonusMode) {
            if (DataUtil.state == 0) {
                DrawUtil.drawIconAt(painter, 228, 707, 0);
                int seconds = timeLeft / 1000;
                if (seconds < 10) {
                    DrawUtil.drawNumber(painter, 0, 82, 715, 13);
                    offset = 18;
                }
                DrawUtil.drawNumber(painter, seconds, 82, offset + 715, 13);
            } else {
                DrawUtil.drawIconAt(painter, 228, 340, 0);
                int seconds = timeLeft / 1000;
                if (seconds < 10) {
                    DrawUtil.drawNumber(painter, 0, 82, 344, 7);
                    offset = 12;
                }
                DrawUtil.drawNumber(painter, seconds, 82, offset + 344, 7);
            }
        }

    }

    /**
     * Same construction as createAnimSprite, but attached to the current screen with -1.
     */
    private static BaseSprite createSprite(int id) {
        BaseSprite sprite;
        if (ResourceCache.getFirstCls(0).shortRows[id][0] == -1) {
            sprite = new AnimatedSprite((StageData) ResourceCache.getAnim(id));
        } else {
            sprite = new AnimationPlayer((FrameData) ResourceCache.getAnim(id));
        }
        sprite.attach(GameCore.getInstance().currentScreen, (short) -1);
        DataUtil.setBoolAt(sprite.stateBytes, 4, true);
        return sprite;
    }

    //绘制钩子和抓手动画
    private void drawHook(Painter painter) {
        // While the countdown is negative and no bonus is requested, icon 220 drops 4 px per frame
        // to half the viewport height, or 22 px less in layout 3. It then moves 4 px per frame
        // right up to 12 px, though layout 3 draws it unmoved. After that grabSprite is drawn and
        // grabActive makes onStop animate it.
        short[] pose = ResourceCache.getIndexPose(221);
        int shift = DataUtil.state == 3 ? 22 : 0;
        if (!bonusRequested && bonusCountdown < 0) {
            if (dropOffsets[0] < (GameCore.viewportHeight >> 1) - shift) {
                dropOffsets[0] += 4;
                DrawUtil.drawIconAt(painter, 220, 0, dropOffsets[0] + 2);
            } else if (dropOffsets[1] < 12) {
                dropOffsets[1] += 4;
                if (DataUtil.state == 3) {
                    DrawUtil.drawIconAt(painter, 220, 0, dropOffsets[0] + 2);
                } else {
                    DrawUtil.drawIconAt(painter, 220, dropOffsets[1], dropOffsets[0] + 2);
                }
            } else if (DataUtil.state == 3) {
                grabActive = true;
                grabSprite.drawAt(painter, (grabSprite.getAnchorX() >> 1) - 18, dropOffsets[0] + 2 - (pose[3] >> 1) + grabSprite.getAnchorY(), (byte) 0);
            } else {
                grabActive = true;
                grabSprite.drawAt(painter, grabSprite.getAnchorX() >> 1, dropOffsets[0] + 2 - (pose[3] >> 1) + grabSprite.getAnchorY(), (byte) 0);
            }
        }

        // After a hook press or the countdown timeout, grabSprite keeps being drawn until onOpen
        // ends its return. Icon 220 then rises 4 px per frame. At the top, the offsets, hookActive
        // and readyFlag are reset, and a requested bonus switches to state 12 with the countdown
        // back at 900000 ms.
        if (!bonusMode && hookActive) {
            if (hookReturning) {
                if (DataUtil.state == 3) {
                    grabSprite.drawAt(painter, (grabSprite.getAnchorX() >> 1) - 18, dropOffsets[0] + 2 - (pose[3] >> 1) + grabSprite.getAnchorY(), (byte) 0);
                } else {
                    grabSprite.drawAt(painter, grabSprite.getAnchorX() >> 1, dropOffsets[0] + 2 - (pose[3] >> 1) + grabSprite.getAnchorY(), (byte) 0);
                }
            } else {
                if (dropOffsets[0] > 0) {
                    dropOffsets[0] -= 4;
                } else {
                    dropOffsets[0] = 0;
                    dropOffsets[1] = 0;
                    hookActive = false;
                    readyFlag = true;
                    if (bonusRequested) {
                        bonusRequested = false;
                        state = 12;
                        bonusCountdown = 900000;
                    }
                }
                DrawUtil.drawIconAt(painter, 220, 0, dropOffsets[0] + 2);
            }
        }

    }

    /**
     * Queues a one-shot effect for animation id at the viewport centre, lowered by half the
     * sprite's anchor Y. Id 212 sits 50 px higher, and id 250 in bonus mode sits 30 px further
     * left. The id is stored in short slot 5 of the sprite's state, and onOpen drops the effect
     * when its animation ends.
     */
    private static void showFloatingSprite(int id) {
        BaseSprite sprite = new AnimatedSprite((StageData) ResourceCache.getAnim(id));
        sprite.attach(current, (short) 1);
        DataUtil.setShortAt(sprite.stateShorts, 5, (short) id);
        int centerX = GameCore.viewportWidth / 2;
        int centerY = (GameCore.viewportHeight + sprite.getAnchorY()) / 2;
        sprite.setPosition(bonusMode && id == 250 ? centerX - 30 : centerX, id == 212 ? centerY - 50 : centerY);
        effects.addElement(sprite);
    }

    /**
     * Outside bonus mode, hides the task card and clears the running task. tasker is left enabled,
     * which keeps onStop from showing the card again until prepareTask disables it.
     */
    private void resetTask() {
        if (!bonusMode) {
            sliding = false;
            tasker.setVisible(false);
            tasker.setEnabled(true);
            bannerReady = false;
            taskActive = false;
            taskStart = 0;
            taskKind = 0;
            taskProgress = 0;
        }

    }

    /**
     * Outside bonus mode, picks a random task row and schedules its card. onStop shows the card
     * once elapsedTime reaches pageCount, and resets and picks again at pageIndex if the task was
     * not taken. A task prepared at elapsedTime 100000 appears at 130000 and expires at 340000.
     * panelOffset is re-armed so the task panel slides in again.
     */
    private void prepareTask() {
        if (!bonusMode) {
            if (DataUtil.state == 3) {
                panelOffset = 80;
            } else {
                panelOffset = 150;
            }

            sliding = false;
            taskIndex = (short) DataUtil.randomInt(TextTable.count);
            tasker.setEnabled(false);
            taskActive = false;
            tasker.setPageCount(elapsedTime + 30000);
            tasker.setPageIndex(elapsedTime + 240000);
        }

    }

    //角色重置
    private void resetScene() {
        // Abandons the current catch. The thrower returns to unit 22 at sequence 0, the enemy goes
        // back to state 1 with dying set, board.previous and board.monster are cleared, and play
        // resumes in state 2. board.monster must not be null when this is called.
        board.selectUnit(22);
        board.current.setNextState((byte) 0);
        board.monster.state = 1;
        board.monster.sprite.setNextState((byte) 0);
        board.monster.dying = true;
        board.previous = null;
        board.monster = null;
        state = 2;
        flyTimer = 0;
    }

    /**
     * Queues the next enemy group, which onStop moves on screen as each spawnDelay runs out.
     * Outside bonus mode it queues either the special type 9 enemy alone or a random type with
     * followers in one lane; in bonus mode bonusPhase picks the pattern. Group size is def[9] plus
     * randomInt(def[10] - def[9]) when def[10] is the larger of the two.
     */
    private static void spawnTargets() {
        if (!bonusMode) {
            // The special spawn needs DataUtil.randomInt(5) to return 0, no special spawn on the
            // previous call, ints[2] above 0 and not a multiple of 3, and more than 3 drawList
            // entries. It goes straight into caught and starts the 37-tick flash.
            if (DataUtil.randomInt(5) + 1 == 1 && !bonusReady && GameController.store.ints[2] > 0 && GameController.store.ints[2] % 3 != 0 && drawList.size() > 3) {
                flashTimer = 37;
                bonusReady = true;
                short[] def = Manage_two.itemDataTable[9];
                lastSpawnType = 9;
                Enemy enemy = new Enemy();
                enemy.init(def[0], def[1], def[2], def[3], def[4], def[5], def[6], def[7], def[8], def[11], true);
                BaseScene.playSound(115);
                if (DataUtil.state == 3) {
                    enemy.posY = 120;
                }
                caught.addElement(enemy);
            } else {
                bonusReady = false;
                int type = DataUtil.randomInt(10);
                // While an active task has a target kind (group column 2 not -1), a randomInt(100)
                // draw below 30 swaps the type for taskIndex - 3, so task 5 favours type 2.
                if (taskActive && TextTable.groups[taskIndex][2] != -1 && type != taskIndex - 3 && DataUtil.randomInt(100) < 30) {
                    type = taskIndex - 3;
                }
                lastSpawnType = type;
                short[] def = Manage_two.itemDataTable[type];
                Enemy enemy = new Enemy();
                if (type == 9) {
                    enemy.init(def[0], def[1], def[2], def[3], def[4], def[5], def[6], def[7], def[8], def[11], true);
                    BaseScene.playSound(115);
                    bonusReady = true;
                } else {
                    enemy.init(def[0], def[1], def[2], def[3], def[4], def[5], def[6], def[7], def[8], def[11], false);
                }
                int lane;
                if (enemy.startY < 60) {
                    lane = DataUtil.randomInt(3) + 1;
                } else {
                    lane = DataUtil.randomInt(4);
                }
                // The lane picks posY from Enemy.offsetTable, whose four values onStart sets for
                // each layout.
                enemy.posY = Enemy.offsetTable[lane];
                pending.addElement(enemy);
                short minCount = def[9];
                short maxCount = def[10];
                int count;
                if (maxCount > minCount) {
                    count = minCount + DataUtil.randomInt(maxCount - minCount);
                } else {
                    count = minCount;
                }
                // Followers share the leader's lane and appear 20 ticks apart. A group of 3 is the
                // leader at once plus followers after 20 and 40 ticks.
                for (int i = 0; i < count - 1; i++) {
                    Enemy follower = new Enemy();
                    follower.init(def[0], def[1], def[2], def[3], def[4], def[5], def[6], def[7], def[8], def[11], false);
                    if (follower.startY < 60) {
                        DataUtil.randomInt(3);
                    } else {
                        DataUtil.randomInt(4);
                    }
                    follower.posY = Enemy.offsetTable[lane];
                    if (count > 1) {
                        follower.spawnDelay = (i + 1) * 20;
                    }
                    pending.addElement(follower);
                }
            }
        } else {
            int lane;
            short[] def;
            int count;
            // Phase 0 leads with the special type 9, phase 1 with type 8, and phase 2 with a
            // random type. The loop after the switch then adds the followers.
            switch (bonusPhase) {
                case 0: {
                    bonusReady = true;
                    def = Manage_two.itemDataTable[9];
                    lastSpawnType = 9;
                    Enemy enemy = new Enemy();
                    enemy.init(def[0], def[1], def[2], def[3], def[4], def[5], def[6], def[7], def[8], def[11], true);
                    if (enemy.startY < 60) {
                        lane = DataUtil.randomInt(3) + 1;
                    } else {
                        lane = DataUtil.randomInt(4);
                    }
                    enemy.posY = Enemy.offsetTable[lane];
                    pending.addElement(enemy);
                    BaseScene.playSound(115);
                    short minCount = def[9];
                    short maxCount = def[10];
                    if (maxCount > minCount) {
                        count = minCount + DataUtil.randomInt(maxCount - minCount);
                        break;
                    }
                    count = minCount;
                    break;
                }
                case 1: {
                    bonusReady = false;
                    lastSpawnType = 8;
                    def = Manage_two.itemDataTable[8];
                    Enemy enemy = new Enemy();
                    enemy.init(def[0], def[1], def[2], def[3], def[4], def[5], def[6], def[7], def[8], def[11], false);
                    if (enemy.startY < 60) {
                        lane = DataUtil.randomInt(3) + 1;
                    } else {
                        lane = DataUtil.randomInt(4);
                    }
                    enemy.posY = Enemy.offsetTable[8];
                    pending.addElement(enemy);
                    short minCount = def[9];
                    short maxCount = def[10];
                    if (maxCount > minCount) {
                        count = minCount + DataUtil.randomInt(maxCount - minCount);
                        break;
                    }
                    count = minCount;
                    break;
                }
                case 2: {
                    bonusReady = false;
                    int type = DataUtil.randomInt(10);
                    lastSpawnType = type;
                    def = Manage_two.itemDataTable[type];
                    Enemy enemy = new Enemy();
                    if (type == 9) {
                        enemy.init(def[0], def[1], def[2], def[3], def[4], def[5], def[6], def[7], def[8], def[11], true);
                        BaseScene.playSound(115);
                        bonusReady = true;
                    } else {
                        enemy.init(def[0], def[1], def[2], def[3], def[4], def[5], def[6], def[7], def[8], def[11], false);
                    }
                    if (enemy.startY < 60) {
                        lane = DataUtil.randomInt(3) + 1;
                    } else {
                        lane = DataUtil.randomInt(4);
                    }
                    enemy.posY = Enemy.offsetTable[lane];
                    pending.addElement(enemy);
                    short minCount = def[9];
                    short maxCount = def[10];
                    if (maxCount > minCount) {
                        count = minCount + DataUtil.randomInt(maxCount - minCount);
                        break;
                    }
                    count = minCount;
                    break;
                }
                default:
                    lane = 0;
                    def = null;
                    count = 0;
                    break;
            }
            for (int i = 0; i < count - 1; i++) {
                Enemy follower = new Enemy();
                follower.init(def[0], def[1], def[2], def[3], def[4], def[5], def[6], def[7], def[8], def[11], false);
                follower.posY = Enemy.offsetTable[lane];
                if (count > 1) {
                    follower.spawnDelay = (i + 1) * 20;
                }
                pending.addElement(follower);
            }
        }
    }

    /**
     * Builds sprite 201 in the same way as createAnimSprite, centres it on the viewport, stores it
     * in fishSprite and starts its sequence 0.
     */
    private static void createLoadingSprite() {
        BaseSprite sprite;
        if (ResourceCache.getFirstCls(0).shortRows[201][0] == -1) {
            sprite = new AnimatedSprite((StageData) ResourceCache.getAnim(201));
        } else {
            sprite = new AnimationPlayer((FrameData) ResourceCache.getAnim(201));
        }
        sprite.attach(GameCore.getInstance().currentScreen, (short) 1);
        sprite.setPosition(GameCore.viewportWidth / 2, GameCore.viewportHeight / 2);
        fishSprite = sprite;
        sprite.setNextState((byte) 0);
    }

    //初始化场景、动画精灵、钩子系统等资源
    @Override
    public final void onStart() {
        // Enemy lane heights and the task panel offset depend on the layout: 135 to 141 and 80 in
        // layout 3, and 212 to 224 and 150 otherwise.
        if (DataUtil.state == 3) {
            Enemy.offsetTable = new int[]{135, 137, 138, 141};
            panelOffset = 80;
        } else {
            Enemy.offsetTable = new int[]{212, 216, 220, 224};
            panelOffset = 150;
        }

        shotCooldown = 0;
        ResourceCache.loadIndexedImage(204, null);
        ResourceCache.loadIndexedImage(352, null);
        ResourceCache.loadIndexedImage(353, null);
        ResourceCache.loadIndexedImage(354, null);
        // tasker.owner must exist before the first tick, because onStop animates it and drawHud
        // draws it.
        tasker.owner = createSprite(226);
        bannerSprite = createAnimSprite(227);
        ResourceCache.loadIndexedImage(172, null);
        caught = new Vector();
        drawList = new Vector();
        targets = new Vector();
        for (int i = 0; i < poolLists.length; i++) {
            poolLists[i] = new Vector();
        }
        // board is created before loadStage and before onUpdate, which loads units into it.
        board = new PlayerManager();
        loadStage(GameController.store.ints[0]);
        targetScore = 100;
        hookSprite = createSprite(200);
        cloudSprite = createSprite(210);
        createLoadingSprite();
        bubbleSprite = createSprite(202);
        ropeSprite = createAnimSprite(203);
        choiceSprites[0] = createSprite(204);
        choiceSprites[1] = createSprite(204);
        choiceSprites[2] = createSprite(204);
        grabSprite = createAnimSprite(264);
        popupSprite = createAnimSprite(228);
        countdownSprite = createSprite(252);
        bonusHud = createAnimSprite(276);
        BaseSprite catchAnim;
        if (ResourceCache.getFirstCls(0).shortRows[206][0] == -1) {
            catchAnim = new AnimatedSprite((StageData) ResourceCache.getAnim(206));
        } else {
            catchAnim = new AnimationPlayer((FrameData) ResourceCache.getAnim(206));
        }
        catchAnim.attach(this, (short) -1);
        catchAnim.setPosition(GameCore.viewportWidth / 2, GameCore.viewportHeight / 2);
        catchSprite = catchAnim;
        BaseSprite wheelAnim;
        if (ResourceCache.getFirstCls(0).shortRows[207][0] == -1) {
            wheelAnim = new AnimatedSprite((StageData) ResourceCache.getAnim(207));
        } else {
            wheelAnim = new AnimationPlayer((FrameData) ResourceCache.getAnim(207));
        }
        wheelAnim.attach(this, (short) -1);
        wheelAnim.setPosition(GameCore.viewportWidth / 2, GameCore.viewportHeight / 2);
        wheelSprite = wheelAnim;
        BaseSprite crabAnim;
        if (ResourceCache.getFirstCls(0).shortRows[213][0] == -1) {
            crabAnim = new AnimatedSprite((StageData) ResourceCache.getAnim(213));
        } else {
            crabAnim = new AnimationPlayer((FrameData) ResourceCache.getAnim(213));
        }
        crabAnim.attach(GameCore.getInstance().currentScreen, (short) -1);
        crabAnim.setPosition(GameCore.viewportWidth / 2, GameCore.viewportHeight / 2);
        crabSprite = crabAnim;
        crabAnim.setNextState((byte) 0);
        magnetSprite = createSprite(209);
        waveSprite = createSprite(211);
        ResourceCache.getAnim(10);
        // Unless ints[22] is 1, play starts in tip state -4. Otherwise state 11 makes the first
        // tick run the round setup.
        if (GameController.store.ints[22] != 1) {
            state = -4;
        } else {
            state = 11;
        }

        GameController.store.ints[2] = 0;
        // onUpdate preloads animations, loads the board's units, rebuilds the stage vectors and
        // loads the stage again.
        onUpdate();
    }

    //实时获取触碰点验证事件
    @Override
    public final void onTap(int x, int y) {
        // scaleXMilli and scaleYMilli are factors in thousandths, so 1500 maps an x of 200 to 300.
        if (!GameCore.useFixedSize) {
            if (GameCore.scaleXMilli != 1) {
                x = GameCore.scaleXMilli * x / 1000;
            }
            if (GameCore.scaleYMilli != 1) {
                y = GameCore.scaleYMilli * y / 1000;
            }
        }

        // Layout 0 areas are tested in order and the first match wins: task card, help, MenuPanel,
        // ActionMessage, boost, early bonus with the hook inside it, then the card pick in state
        // 13 or a throw in state 2.
        if (DataUtil.state == 0) {
            // The card can be tapped only once it has fully slid in. State 16 stops game logic in
            // onStop while the ConfirmDialog is open.
            if (bannerReady && !bonusMode && DataUtil.isNear(x, y, GameCore.screenWidth - 150, (GameCore.screenHeight >> 1) - 120, 150, 120)) {
                savedState = state;
                state = 16;
                ConfirmDialog dialog = new ConfirmDialog(this, TextTable.names[taskIndex], TextTable.groups[taskIndex][1], (byte) 0);
                uiManager.addTask(dialog);
                dialog.init();
                BaseScene.playSound(116);
            } else if (DataUtil.isNear(x, y, 275, 1, 80, 80)) {
                helpPressed = 1;
            } else if (DataUtil.isNear(x, y, 0, 370, 164, 71)) {
                savedState = state;
                state = 16;
                MenuPanel panel = new MenuPanel(this);
                panel.init();
                GameCore.getInstance().currentScreen.ui.addTask(panel);
                BaseScene.playSound(116);
                System.out.println(GameManager.sdkMain);
                if (GameManager.sdkMain != null) {
                    GameManager.sdkMain.showAdView();
                }
            } else if (DataUtil.isNear(x, y, 0, 470, 164, 71)) {
                savedState = state;
                state = 16;
                ActionMessage panel = new ActionMessage((short) 2, 0, this);
                panel.init();
                GameCore.getInstance().currentScreen.ui.addTask(panel);
                BaseScene.playSound(116);
                if (GameManager.sdkMain != null) {
                    GameManager.sdkMain.showAdView();
                }
                System.out.println("打开商城界面");
            } else {
                // A boost costs one ints[17] charge and runs boostDuration ms from now. With no
                // charges, floating sprite 253 is shown. A tap here during an active boost falls
                // through to the pick and throw checks below.
                if (DataUtil.isNear(x, y, 864, 450, 96, 91)) {
                    if (!boostActive) {
                        if (GameController.store.ints[17] > 0) {
                            GameController.store.ints[17]--;
                            boostActive = true;
                            boostElapsed = 0;
                            lastMillis = System.currentTimeMillis();
                            BaseScene.playSound(121);
                            popVisible = true;
                            return;
                        }
                        showFloatingSprite(253);
                        return;
                    }
                } else if (DataUtil.isNear(x, y, 0, 228, 86, 82)) {
                    // While the countdown is still positive, this button offers to shorten it. It
                    // opens ConfirmDialog 1 when there are over 200 coins outside bonus mode, and
                    // ConfirmDialog 2 when there are under 200.
                    if (bonusCountdown > 0) {
                        if (!bonusMode && GameController.store.ints[6] > 200) {
                            savedState = state;
                            ConfirmDialog dialog;
                            if (GameCore.debug) {
                                dialog = new ConfirmDialog(this,
                                        "It will cost 200 coins to enter \nthe Bonus level 10 minutes \nearly?", 1);
                            } else {
                                dialog = new ConfirmDialog(this, "消耗200金币减少10分钟奖励关到\n来时间?", 1);
                            }
                            dialog.init();
                            GameCore.getInstance().currentScreen.ui.addTask(dialog);
                            return;
                        }
                        if (GameController.store.ints[6] < 200) {
                            savedState = state;
                            ConfirmDialog dialog;
                            if (GameCore.debug) {
                                dialog = new ConfirmDialog(this,
                                        "Want to enter the bonus level \nin advance?It will cost you 20\n0 coins.You haven't got enoug\nh coins,please buy more in shop",
                                        2);
                            } else {
                                dialog = new ConfirmDialog(this, "减少奖励关的到来时间,需要200金\n币.你的金币不足请进入商城购买.", 2);
                            }
                            dialog.init();
                            GameCore.getInstance().currentScreen.ui.addTask(dialog);
                        }
                        return;
                    }
                    // The hook area lies inside the early-bonus area and is reached only once the
                    // countdown is 0 or below. hookReady comes from grabSprite finishing its drop
                    // in onOpen. The press starts the lift that ends in state 12.
                    if (hookReady && state == 2 && DataUtil.isNear(x, y, 0, GameCore.viewportHeight - 100 >> 1, 96, 91)) {
                        if (!bonusMode && !hookActive) {
                            savedState = state;
                            bonusRequested = true;
                            hookActive = true;
                            hookReturning = true;
                            hookReady = false;
                            grabSprite.setNextState((byte) 2);
                            BaseScene.playSound(116);
                        }
                        return;
                    }
                }
                // Card pick: three boxes the size of pose 64, 200 px apart from x 210. A hit draws
                // a random reward and gives the chosen slot its reward sprite, while the other
                // slots keep 265, 255 and 257 by position. It then starts the 3-frame highlight
                // that leads to state 14.
                if (state == 13) {
                    short[] pose = ResourceCache.getIndexPose(64);
                    for (int i = 0; i < 3; i++) {
                        if (DataUtil.isNear(x, y, i * 200 + 210, GameCore.viewportHeight / 2 + 50, pose[2], pose[3])) {
                            revealTimer = 3;
                            selectedChoice = i;
                            rewardType = DataUtil.randomInt(8);
                            choiceSprites[selectedChoice].setNextState((byte) 0);
                            resultSprites[0] = createAnimSprite(265);
                            resultSprites[1] = createAnimSprite(255);
                            resultSprites[2] = createAnimSprite(257);
                            switch (rewardType) {
                                case 0:
                                    resultSprites[selectedChoice] = createAnimSprite(262);
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    resultSprites[selectedChoice] = createAnimSprite(rewardType + 268);
                                    break;
                                case 5:
                                    resultSprites[selectedChoice] = createAnimSprite(260);
                                    break;
                                case 6:
                                    resultSprites[selectedChoice] = createAnimSprite(259);
                                    break;
                                case 7:
                                    resultSprites[selectedChoice] = createAnimSprite(275);
                                    break;
                                default:
                                    break;
                            }
                            BaseScene.playSound(104);
                            BaseScene.playSound(119);
                        }
                    }
                } else if (state == 2 && (DataUtil.state == 0 ? !DataUtil.isNear(x, y, 863, 330, 93, 106)
                        : !DataUtil.isNear(x, y, 420, 197, 61, 56)) && !shotPending) {
                    touchX = x;
                    if (comboCount == 0) {
                        if (!bonusMode) {
                            if (GameController.store.ints[6] <= 0) {
                                showFloatingSprite(273);
                                GameController.store.ints[6] = 0;
                                return;
                            }
                            GameController.store.ints[6]--;
                        } else if (GameController.store.ints[6] <= 0) {
                            GameController.store.ints[6] = 0;
                        }
                        GameController.store.ints[8]++;
                        if (GameController.store.ints[3] > 0) {
                            BaseScene.playSound(102);
                            // A throw in hookPhase 1 moves to phase 2, which swaps the magnet
                            // effect for the cloud and wave effects.
                            if (hookPhase == 1) {
                                board.current.setNextState((byte) 1);
                                hookPhase = 2;
                            } else {
                                board.current.setNextState((byte) 1);
                            }
                        }
                    } else if (comboCount > 30 && titleShown == 0) {
                        TitleScreen screen = new TitleScreen();
                        uiManager.addTask(screen);
                        screen.init();
                        titleShown = 1;
                        state = 9;
                    } else {
                        showFloatingSprite(212);
                    }
                }
            }
        } else if (bannerReady && !bonusMode && DataUtil.isNear(x, y, 377, 115, 104, 60)) {
            savedState = state;
            state = 16;
            ConfirmDialog dialog = new ConfirmDialog(this, TextTable.names[taskIndex], TextTable.groups[taskIndex][1], (byte) 0);
            uiManager.addTask(dialog);
            dialog.init();
            BaseScene.playSound(116);
        } else if (DataUtil.isNear(x, y, 90, 1, 50, 50)) {
            helpPressed = 1;
        } else if (DataUtil.isNear(x, y, 0, 217, 104, 48)) {
            savedState = state;
            state = 16;
            MenuPanel panel = new MenuPanel(this);
            panel.init();
            GameCore.getInstance().currentScreen.ui.addTask(panel);
            BaseScene.playSound(116);
            if (GameManager.sdkMain != null) {
                GameManager.sdkMain.showAdView();
            }
        } else if (DataUtil.isNear(x, y, 0, 275, 105, 45)) {
            savedState = state;
            state = 16;
            ActionMessage panel = new ActionMessage((short) 2, 0, this);
            panel.init();
            GameCore.getInstance().currentScreen.ui.addTask(panel);
            BaseScene.playSound(116);
            if (GameManager.sdkMain != null) {
                GameManager.sdkMain.showAdView();
            }
        } else {
            if (DataUtil.isNear(x, y, 420, 264, 61, 58)) {
                if (!boostActive) {
                    if (GameController.store.ints[17] > 0) {
                        GameController.store.ints[17]--;
                        boostActive = true;
                        boostElapsed = 0;
                        lastMillis = System.currentTimeMillis();
                        BaseScene.playSound(121);
                        popVisible = true;
                        return;
                    }
                    showFloatingSprite(253);
                    return;
                }
            } else if (DataUtil.isNear(x, y, 0, 135, 57, 57) && bonusCountdown > 0) {
                if (!bonusMode && GameController.store.ints[6] > 200) {
                    savedState = state;
                    ConfirmDialog dialog;
                    if (GameCore.debug) {
                        dialog = new ConfirmDialog(this,
                                "It will cost 200 coins to enter the \nBonus level 10 minutes early?", 1);
                    } else {
                        dialog = new ConfirmDialog(this, "消耗200金币减少10分钟奖励关到\n来时间?", 1);
                    }
                    dialog.init();
                    GameCore.getInstance().currentScreen.ui.addTask(dialog);
                    return;
                }
                if (GameController.store.ints[6] < 200) {
                    savedState = state;
                    ConfirmDialog dialog;
                    if (GameCore.debug) {
                        dialog = new ConfirmDialog(this,
                                "Want to enter the bonus level in \nadvance?It will cost you 200 coins.\nYou haven't got enough coins,please \nbuy more in shop.",
                                2);
                    } else {
                        dialog = new ConfirmDialog(this, "减少奖励关的到来时间,需要200金\n币.你的金币不足请进入商城购买.", 2);
                    }
                    dialog.init();
                    GameCore.getInstance().currentScreen.ui.addTask(dialog);
                }
                return;
            }
            if (hookReady && state == 2 && DataUtil.isNear(x, y, 0, GameCore.viewportHeight - 100 >> 1, 96, 91)) {
                if (!bonusMode && !hookActive) {
                    savedState = state;
                    bonusRequested = true;
                    hookActive = true;
                    hookReturning = true;
                    hookReady = false;
                    grabSprite.setNextState((byte) 2);
                    BaseScene.playSound(116);
                }
            } else if (state == 13) {
                short[] pose = ResourceCache.getIndexPose(64);
                for (int i = 0; i < 3; i++) {
                    if (DataUtil.isNear(x, y, i * 120 + 80, GameCore.viewportHeight / 2 + 30, pose[2], pose[3])) {
                        revealTimer = 3;
                        selectedChoice = i;
                        rewardType = DataUtil.randomInt(8);
                        choiceSprites[selectedChoice].setNextState((byte) 0);
                        resultSprites[0] = createAnimSprite(265);
                        resultSprites[1] = createAnimSprite(255);
                        resultSprites[2] = createAnimSprite(257);
                        switch (rewardType) {
                            case 0:
                                resultSprites[selectedChoice] = createAnimSprite(262);
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                resultSprites[selectedChoice] = createAnimSprite(rewardType + 268);
                                break;
                            case 5:
                                resultSprites[selectedChoice] = createAnimSprite(260);
                                break;
                            case 6:
                                resultSprites[selectedChoice] = createAnimSprite(259);
                                break;
                            case 7:
                                resultSprites[selectedChoice] = createAnimSprite(274);
                                break;
                            default:
                                break;
                        }
                        BaseScene.playSound(104);
                        BaseScene.playSound(119);
                    }
                }
            } else if (state == 2 && (DataUtil.state == 0 ? !DataUtil.isNear(x, y, 863, 330, 93, 106)
                    : !DataUtil.isNear(x, y, 420, 197, 61, 56)) && !shotPending) {
                touchX = x;
                if (comboCount == 0) {
                    if (!bonusMode) {
                        if (GameController.store.ints[6] <= 0) {
                            showFloatingSprite(273);
                            GameController.store.ints[6] = 0;
                            return;
                        }
                        GameController.store.ints[6]--;
                    } else if (GameController.store.ints[6] <= 0) {
                        GameController.store.ints[6] = 0;
                    }
                    GameController.store.ints[8]++;
                    if (GameController.store.ints[3] > 0) {
                        BaseScene.playSound(102);
                        if (hookPhase == 1) {
                            board.current.setNextState((byte) 1);
                            hookPhase = 2;
                        } else {
                            board.current.setNextState((byte) 1);
                        }
                    }
                } else if (comboCount > 30 && titleShown == 0) {
                    TitleScreen screen = new TitleScreen();
                    uiManager.addTask(screen);
                    screen.init();
                    titleShown = 1;
                    state = 9;
                } else {
                    showFloatingSprite(212);
                }
            }
        }

    }

    //按下发射按钮时创建飞行轨迹
    @Override
    public final void onDrag(int x, int y, int pointerId) {
        // Same coordinate scaling as onTap.
        if (!GameCore.useFixedSize) {
            if (GameCore.scaleXMilli != 1) {
                x = GameCore.scaleXMilli * x / 1000;
            }
            if (GameCore.scaleYMilli != 1) {
                y = GameCore.scaleYMilli * y / 1000;
            }
        }

        // A press on the shot button sets shotPending. When no shot is being aimed and ints[16] is
        // above 0, it also creates a MoveTrack bound to this pointer. Without charges, warning
        // sprite 253 shows once per press. Further drag events add nothing while activeShot
        // exists.
        if (DataUtil.state == 0) {
            launchX = 906;
            launchY = 307;
            launchMax = 130;
            launchMode = 0;
            if (DataUtil.isNear(x, y, 863, 330, 93, 106)) {
                shotPending = true;
                if (activeShot == null) {
                    if (GameController.store.ints[16] > 0) {
                        activeShot = new MoveTrack();
                        shots.addElement(activeShot);
                        shotId = pointerId;
                    } else if (!shotWarned) {
                        showFloatingSprite(253);
                        shotWarned = true;
                    }
                }
            }
        } else {
            launchX = 420;
            launchY = 200;
            launchMax = 90;
            launchMode = 0;
            if (DataUtil.isNear(x, y, 420, 197, 61, 56)) {
                shotPending = true;
                if (activeShot == null) {
                    if (GameController.store.ints[16] > 0) {
                        activeShot = new MoveTrack();
                        shots.addElement(activeShot);
                        shotId = pointerId;
                    } else if (!shotWarned) {
                        showFloatingSprite(253);
                        shotWarned = true;
                    }
                }
            }
        }

    }

    //动画播放结束的回调
    @Override
    public final void onOpen(BaseSprite sprite) {
        // Runs when a sprite's animation ends. Most branches write 1 into flag 4 of stateBytes and
        // short 0 of stateShorts before picking the next sequence. An ending sprite with extent
        // 253 clears shotWarned, so the next press can warn again.
        if (sprite.getExtentX() == 253) {
            shotWarned = false;
        }
        if (sprite == bonusHud) {
            DataUtil.setByteAt(sprite.stateBytes, 4, (byte) 1);
            DataUtil.setShortAt(sprite.stateShorts, 0, (short) 1);
            sprite.setNextState((byte) 1);
        } else if (sprite == popupSprite) {
            DataUtil.setByteAt(sprite.stateBytes, 4, (byte) 1);
            DataUtil.setShortAt(sprite.stateShorts, 0, (short) 1);
            sprite.setNextState((byte) 0);
            popVisible = false;
        } else if (sprite == grabSprite) {
            DataUtil.setByteAt(sprite.stateBytes, 4, (byte) 1);
            DataUtil.setShortAt(sprite.stateShorts, 0, (short) 1);
            // The first end after a drop loops the grab in sequence 1 and enables the hook button.
            // readyFlag makes the -5 tip fire once per drop unless ints[25] is 1. An end while
            // returning finishes the return, so drawHook can lift the hook.
            if (!hookReturning) {
                sprite.setNextState((byte) 1);
                if (readyFlag) {
                    readyFlag = false;
                    savedState = state;
                    if (GameController.store.ints[25] != 1) {
                        state = -5;
                    }
                }
                hookReady = true;
            } else {
                hookReady = false;
                hookReturning = false;
                grabActive = false;
                sprite.setNextState((byte) 0);
            }
        } else if (sprite == resultSprites[0]) {
            // Only the result in the picked slot opens RewardDialog and returns to state 1; the
            // others just restart. board.selected 2 replaces the 1 that onRender sets during state
            // 13.
            if (selectedChoice == 0) {
                rewardShown = false;
                RewardDialog dialog = new RewardDialog(this, rewardType);
                dialog.done = 1;
                dialog.init();
                uiManager.addTask(dialog);
                board.selected = 2;
                state = 1;
            }
            DataUtil.setByteAt(sprite.stateBytes, 4, (byte) 1);
            DataUtil.setShortAt(sprite.stateShorts, 0, (short) 1);
            sprite.setNextState((byte) 0);
        } else if (sprite == resultSprites[1]) {
            if (selectedChoice == 1) {
                rewardShown = false;
                RewardDialog dialog = new RewardDialog(this, rewardType);
                dialog.done = 1;
                dialog.init();
                uiManager.addTask(dialog);
                board.selected = 2;
                state = 1;
            }
            DataUtil.setByteAt(sprite.stateBytes, 4, (byte) 1);
            DataUtil.setShortAt(sprite.stateShorts, 0, (short) 1);
            sprite.setNextState((byte) 0);
        } else if (sprite == resultSprites[2]) {
            if (selectedChoice == 2) {
                rewardShown = false;
                RewardDialog dialog = new RewardDialog(this, rewardType);
                dialog.done = 1;
                dialog.init();
                uiManager.addTask(dialog);
                board.selected = 2;
                state = 1;
            }
            DataUtil.setByteAt(sprite.stateBytes, 4, (byte) 1);
            DataUtil.setShortAt(sprite.stateShorts, 0, (short) 1);
            sprite.setNextState((byte) 0);
        } else if (sprite == ropeSprite) {
            // The rope finishing swaps the three ropes for the cards in onRender.
            rewardShown = true;
            DataUtil.setByteAt(sprite.stateBytes, 4, (byte) 1);
            DataUtil.setShortAt(sprite.stateShorts, 0, (short) 1);
            sprite.setNextState((byte) 0);
        } else if (sprite == bannerSprite) {
            // Adding 20 pushes bannerX past the 20 px hold window in onRender, so the banner
            // leaves after one animation cycle.
            bannerX += 20;
            DataUtil.setByteAt(sprite.stateBytes, 4, (byte) 1);
            DataUtil.setShortAt(sprite.stateShorts, 0, (short) 1);
            sprite.setNextState((byte) 0);
        } else if (sprite == clockSprite) {
            if (sprite.getSequence() == 0) {
                DataUtil.setByteAt(sprite.stateBytes, 4, (byte) 1);
                DataUtil.setShortAt(sprite.stateShorts, 0, (short) 1);
                // Sequence 1 loops, and sequence 0 hands over to it only while cycle is 0.
                if (cycle == 0) {
                    sprite.setNextState((byte) 1);
                }
            } else {
                DataUtil.setByteAt(sprite.stateBytes, 4, (byte) 1);
                DataUtil.setShortAt(sprite.stateShorts, 0, (short) 1);
                sprite.setNextState((byte) 1);
            }
        } else if (sprite == fishSprite) {
            // Sequence 0 loops, except in states 4, 7 and 9, where it moves on to the looping
            // sequence 1.
            if (sprite.getSequence() == 0) {
                if (state != 4 && state != 9 && state != 7) {
                    DataUtil.setByteAt(sprite.stateBytes, 4, (byte) 1);
                    DataUtil.setShortAt(sprite.stateShorts, 0, (short) 1);
                    sprite.setNextState((byte) 0);
                } else {
                    DataUtil.setByteAt(sprite.stateBytes, 4, (byte) 1);
                    DataUtil.setShortAt(sprite.stateShorts, 0, (short) 1);
                    sprite.setNextState((byte) 1);
                }
            } else if (sprite.getSequence() == 1) {
                DataUtil.setByteAt(sprite.stateBytes, 4, (byte) 1);
                DataUtil.setShortAt(sprite.stateShorts, 0, (short) 1);
                sprite.setNextState((byte) 1);
            }
        } else if (sprite == board.current) {
            // Unit 22 ending sequence 1 resolves a throw against the enemies in caught. Any other
            // sequence of that unit restarts at 0.
            if (DataUtil.getShortAt(board.current.stateShorts, 1) == 22) {
                if (sprite.getSequence() == 1) {
                    scrollX = scrollY = stageCount * 6;
                    Enemy target;
                    boolean blocked = false;
                    //检测出手时与钩子重叠的目标
                    for (int i = 0; i < caught.size(); i++) {
                        Enemy enemy = (Enemy) caught.elementAt(i);
                        // Row variant - 1 of skillPatternTable holds an (x, y) offset pair for
                        // each animation frame, so frame 3 reads entries 6 and 7.
                        short[] offsets = Manage_two.skillPatternTable[enemy.variant - 1];
                        enemy.spawnIndex = offsets[enemy.sprite.getFrameIndex() * 2];
                        enemy.counter = offsets[enemy.sprite.getFrameIndex() * 2 + 1];
                        // The hook box starts 25 px left of the last tap and is hookWidth by hookHeight.
                        // Each enemy box is a fixed 16 by 16 square placed by the frame offset,
                        // and it is mirrored when the enemy is flipped.
                        hookX = touchX - 25;
                        // Example: touchX 500 starts the hook box at x 475, hookWidth wide.
                        // scrollY lifts the hook box, while the target box uses the same enemy
                        // offsets without it.
                        hookY = enemy.posY - enemy.sprite.getAnchorY() + enemy.counter - scrollY;
                        hookWidth = PlayerManager.spawnCountA + 84;
                        hookHeight = PlayerManager.spawnCountB + 84;
                        // A left-facing enemy at posX 300 with anchorX 60 and x offset 4 puts its
                        // box at 274. Facing right mirrors it to 300 + 30 - 12 = 318.
                        if (!enemy.facingRight) {
                            targetX = enemy.posX - enemy.sprite.getAnchorX() / 2 + enemy.spawnIndex;
                        } else {
                            targetX = enemy.posX + enemy.sprite.getAnchorX() / 2 - (16 - enemy.spawnIndex);
                        }
                        targetY = enemy.posY - enemy.sprite.getAnchorY() + enemy.counter;
                        targetWidth = 16;
                        targetHeight = 16;
                        // A single enemy with hit set aborts the whole throw. The streak
                        // resets, outside bonus mode 2 coins are taken, and no candidate is
                        // chosen.
                        if (enemy.hit) {
                            hitStreak = 0;
                            if (!bonusMode) {
                                GameController.store.ints[6] -= 2;
                                spawnCoinPopup(3, 244, 217);
                            }
                            blocked = true;
                            break;
                        }
                        // Every overlap becomes a candidate. board.monster holds the latest one
                        // only until the final choice below replaces it.
                        if (DataUtil.overlaps(hookX, hookY, hookWidth, hookHeight, targetX, targetY, targetWidth, targetHeight)) {
                            board.monster = enemy;
                            hitCandidates.addElement(enemy);
                        }
                    }
                    if (blocked) {
                        target = null;
                        board.monster = null;
                        hitCandidates.removeAllElements();
                    } else {
                        multiHit = false;
                        Enemy choice;
                        if (hitCandidates.size() == 0) {
                            choice = null;
                        } else if (hitCandidates.size() != 1) {
                            // With several candidates, one pass of neighbour swaps, each putting
                            // the larger posY first, decides which enemy becomes sorted[0]. That
                            // enemy's startY feeds the hit roll.
                            multiHit = true;
                            Enemy[] sorted = new Enemy[hitCandidates.size()];
                            for (int i = 0; i < hitCandidates.size(); i++) {
                                sorted[i] = (Enemy) hitCandidates.elementAt(i);
                            }
                            for (int i = 0; i < sorted.length - 1; i++) {
                                if (sorted[i].posY < sorted[i + 1].posY) {
                                    Enemy swap = sorted[i];
                                    sorted[i] = sorted[i + 1];
                                    sorted[i + 1] = swap;
                                }
                            }
                            for (int i = 0; i < sorted.length; i++) {
                                System.out.println("temp[" + i + "]==" + sorted[i].posY);
                            }
                            // A hit when randomInt(startY + 1) returns 1. With ints[13] above 1,
                            // randomInt(PlayerManager.spawnLevel) returning 1 also counts.
                            pickedIndex = DataUtil.randomInt(sorted[0].startY + 1);
                            boolean hit = pickedIndex == 1;
                            if (GameController.store.ints[13] > 1) {
                                hit |= DataUtil.randomInt(PlayerManager.spawnLevel) == 1;
                            }
                            if (hit) {
                                choice = sorted[0];
                            } else {
                                System.out.println("miss");
                                choice = null;
                            }
                        } else {
                            multiHit = true;
                            // A single candidate hits when a randomInt(100) draw is below its
                            // startY, such as a draw under 40 for startY 40. With ints[13] above
                            // 1, a second draw below spawnLevel also hits.
                            boolean hit = DataUtil.randomInt(100) < ((Enemy) hitCandidates.elementAt(0)).startY;
                            if (GameController.store.ints[13] > 1) {
                                hit |= DataUtil.randomInt(100) < PlayerManager.spawnLevel;
                            }
                            if (hit) {
                                choice = (Enemy) hitCandidates.elementAt(0);
                            } else {
                                System.out.println("miss");
                                choice = null;
                            }
                        }
                        board.monster = choice;
                        hitCandidates.removeAllElements();
                        // A miss costs 2 coins outside bonus mode, and breaks the streak in bonus
                        // mode.
                        if (board.monster == null) {
                            if (!bonusMode) {
                                GameController.store.ints[6] -= 2;
                                spawnCoinPopup(3, 244, 217);
                            } else {
                                hitStreak = 0;
                            }
                        }
                        target = board.monster;
                    }
                    // With nothing taken in hookPhase 0 or 3, the thrower restarts at sequence 2.
                    // Otherwise the chosen enemy, or the first in caught when takeFirstCaught is
                    // set, is locked in state 2. The thrower switches to unit variant + 11 facing
                    // that enemy, and state 4 runs the catch roll.
                    if (target == null && (hookPhase == 0 || hookPhase == 3)) {
                        DataUtil.setByteAt(sprite.stateBytes, 4, (byte) 1);
                        DataUtil.setShortAt(sprite.stateShorts, 0, (short) 1);
                        sprite.resetSeq((byte) 2);
                    } else {
                        if (takeFirstCaught && caught.size() > 0) {
                            board.monster = (Enemy) caught.elementAt(0);
                            board.monster.state = 2;
                        }
                        if (board.monster == null) {
                            return;
                        }
                        board.monster.state = 2;
                        takeFirstCaught = false;
                        DataUtil.setByteAt(board.current.stateBytes, 4, (byte) 1);
                        DataUtil.setShortAt(board.current.stateShorts, 0, (short) 1);
                        board.selectUnit(board.monster.variant + 11);
                        board.current.setNextState((byte) 0);
                        DataUtil.setByteAt(board.current.stateBytes, 4, (byte) 1);
                        DataUtil.setShortAt(board.current.stateShorts, 0, (short) 1);
                        if (board.monster.facingRight) {
                            board.current.setFacing((byte) 1);
                        } else {
                            board.current.setFacing((byte) 0);
                        }
                        board.monster.dying = false;
                        hookPhase = 3;
                        state = 4;
                    }
                    takeFirstCaught = false;
                    // The cached animation 209 is released after every throw resolution that gets
                    // this far.
                    ResourceCache.releaseAnim(209);
                } else {
                    DataUtil.setByteAt(sprite.stateBytes, 4, (byte) 1);
                    DataUtil.setShortAt(sprite.stateShorts, 0, (short) 1);
                    sprite.resetSeq((byte) 0);
                }
            } else if (sprite.getSequence() == 0) {
                DataUtil.setByteAt(sprite.stateBytes, 4, (byte) 1);
                DataUtil.setShortAt(sprite.stateShorts, 0, (short) 1);
                board.setPrevious(board.monster.variant + 11);
                board.current.setNextState((byte) 1);
                DataUtil.setByteAt(board.previous.stateBytes, 4, (byte) 1);
                DataUtil.setShortAt(board.previous.stateShorts, 0, (short) 1);
                fallTimer = 4000;
                flyTimer = 0;
                state = 4;
                System.out.println("0000");
            } else if (sprite.getSequence() == 1) {
                DataUtil.setByteAt(sprite.stateBytes, 4, (byte) 1);
                DataUtil.setShortAt(sprite.stateShorts, 0, (short) 1);
                board.current.setNextState((byte) 2);
            }
        }
        // Effects are one-shot, so any ending sprite found in effects is dropped.
        if (effects.indexOf(sprite) != -1) {
            effects.removeElement(sprite);
        }

    }

    //任务管理
    @Override
    public final void onOpen(TaskManager manager) {
        uiManager = manager;
    }

    //渲染
    @Override
    public final void onRender(Painter painter) {
        // Draws in layers: shots, enemies and units, the coin counter, the result slide, hook and
        // bonus effects, the milestone banner, HUD, popups, timers, task panel, buttons, hook,
        // bottom bar, warning, boost popup, streak banner, card pick, effects and the help button.
        short[] groundPose = ResourceCache.getIndexPose(96);
        // Stages 1 to 3 use pose 94 to wrap bgScroll and stages 4 to 6 use pose 96, alternating
        // every three stages.
        short[] bgPose = (GameController.store.ints[0] - 1) / 3 % 2 == 0 ? ResourceCache.getIndexPose(94) : groundPose;
        fishSprite.drawAt(painter, touchX - 300, GameCore.viewportHeight + 10, (byte) 0);
        for (int i = 0; i < shots.size(); i++) {
            MoveTrack shot = (MoveTrack) shots.elementAt(i);
            // Only launched shots are drawn; a shot still being aimed is skipped.
            if (shot.isDone()) {
                shot.draw(painter);
            }
        }
        if (bgScroll >= bgPose[2]) {
            bgScroll = 0;
        }
        for (int i = 0; i < caught.size(); i++) {
            Enemy enemy = (Enemy) caught.elementAt(i);
            // Enemies that are no longer alive leave caught as the loop meets them.
            if (!enemy.alive) {
                caught.removeElement(enemy);
            } else {
                enemy.draw(painter);
            }
        }
        board.draw(painter);
        int hudX = GameCore.viewportWidth - 270;
        int hudY = GameCore.viewportHeight - 65;
        short[] coinPose = ResourceCache.getIndexPose(0);
        // A negative coin count is clamped to 0 before drawing.
        if (GameController.store.ints[6] <= 0) {
            GameController.store.ints[6] = 0;
        }
        if (DataUtil.state == 0) {
            if (bonusMode) {
                bonusHud.drawAt(painter, hudX + 110, 45, (byte) 0);
                DrawUtil.drawIconAt(painter, 219, GameCore.viewportWidth - 230, 5);
                // In bonus mode the counter shows the coins gained since the round began. A change
                // runs 12 frames of coinAnim, stepped by onStop, through fonts 281, 280, 279, 277,
                // 276 and 275 for two frames each. At frame 12 prevCoins catches up, and after
                // that steady font 278 is drawn.
                if (prevCoins != GameController.store.ints[6] - snapshot[2]) {
                    if (coinAnim == 12) {
                        prevCoins = GameController.store.ints[6] - snapshot[2];
                    }
                    coinChanging = true;
                    //金币增加时依次切换数字字体
                    switch (coinAnim) {
                        case 0:
                        case 1: {
                            short[] fontPose = ResourceCache.getIndexPose(281);
                            // Each font's pose width over 10 is taken as one digit's width. The
                            // number shifts left by half the width difference from the old value
                            // in font 278. Example: a 120 gain at 30 px per digit (90 px) against
                            // 95 at 20 px per digit (40 px) gives a shift of 25.
                            int gainWidth = fontPose[2] / 10
                                    * String.valueOf(GameController.store.ints[6] - snapshot[2]).length();
                            int digits = String.valueOf(prevCoins).length();
                            short[] basePose = ResourceCache.getIndexPose(278);
                            int shiftX = gainWidth - digits * (basePose[2] / 10) >> 1;
                            int shiftY = fontPose[3] - basePose[3] >> 1;
                            DrawUtil.drawNumber(painter, GameController.store.ints[6] - snapshot[2], 281, hudX + coinPose[2] - 15 - shiftX,
                                    GameCore.viewportHeight - 50 - hudY - shiftY);
                            break;
                        }
                        case 2:
                        case 3: {
                            short[] fontPose = ResourceCache.getIndexPose(280);
                            int gainWidth = fontPose[2] / 10
                                    * String.valueOf(GameController.store.ints[6] - snapshot[2]).length();
                            int digits = String.valueOf(prevCoins).length();
                            short[] basePose = ResourceCache.getIndexPose(278);
                            int shiftX = gainWidth - digits * (basePose[2] / 10) >> 1;
                            int shiftY = fontPose[3] - basePose[3] >> 1;
                            DrawUtil.drawNumber(painter, GameController.store.ints[6] - snapshot[2], 280, hudX + coinPose[2] - 15 - shiftX,
                                    GameCore.viewportHeight - 50 - hudY - shiftY);
                            break;
                        }
                        case 4:
                        case 5: {
                            short[] fontPose = ResourceCache.getIndexPose(279);
                            int gainWidth = fontPose[2] / 10
                                    * String.valueOf(GameController.store.ints[6] - snapshot[2]).length();
                            int digits = String.valueOf(prevCoins).length();
                            short[] basePose = ResourceCache.getIndexPose(278);
                            int shiftX = gainWidth - digits * (basePose[2] / 10) >> 1;
                            int shiftY = fontPose[3] - basePose[3] >> 1;
                            DrawUtil.drawNumber(painter, GameController.store.ints[6] - snapshot[2], 279, hudX + coinPose[2] - 15 - shiftX,
                                    GameCore.viewportHeight - 50 - hudY - shiftY);
                            break;
                        }
                        case 6:
                        case 7: {
                            short[] fontPose = ResourceCache.getIndexPose(277);
                            int gainWidth = fontPose[2] / 10
                                    * String.valueOf(GameController.store.ints[6] - snapshot[2]).length();
                            int digits = String.valueOf(prevCoins).length();
                            short[] basePose = ResourceCache.getIndexPose(278);
                            int shiftX = gainWidth - digits * (basePose[2] / 10) >> 1;
                            int shiftY = fontPose[3] - basePose[3] >> 1;
                            DrawUtil.drawNumber(painter, GameController.store.ints[6] - snapshot[2], 277, hudX + coinPose[2] - 15 - shiftX,
                                    GameCore.viewportHeight - 50 - hudY - shiftY);
                            break;
                        }
                        case 8:
                        case 9: {
                            short[] fontPose = ResourceCache.getIndexPose(276);
                            int gainWidth = fontPose[2] / 10
                                    * String.valueOf(GameController.store.ints[6] - snapshot[2]).length();
                            int digits = String.valueOf(prevCoins).length();
                            short[] basePose = ResourceCache.getIndexPose(278);
                            int shiftX = gainWidth - digits * (basePose[2] / 10) >> 1;
                            int shiftY = fontPose[3] - basePose[3] >> 1;
                            DrawUtil.drawNumber(painter, GameController.store.ints[6] - snapshot[2], 276, hudX + coinPose[2] - 15 - shiftX,
                                    GameCore.viewportHeight - 50 - hudY - shiftY);
                            break;
                        }
                        case 10:
                        case 11: {
                            short[] fontPose = ResourceCache.getIndexPose(275);
                            int gainWidth = fontPose[2] / 10
                                    * String.valueOf(GameController.store.ints[6] - snapshot[2]).length();
                            int digits = String.valueOf(prevCoins).length();
                            short[] basePose = ResourceCache.getIndexPose(278);
                            int shiftX = gainWidth - digits * (basePose[2] / 10) >> 1;
                            int shiftY = fontPose[3] - basePose[3] >> 1;
                            DrawUtil.drawNumber(painter, GameController.store.ints[6] - snapshot[2], 275, hudX + coinPose[2] - 15 - shiftX,
                                    GameCore.viewportHeight - 50 - hudY - shiftY);
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    coinChanging = false;
                    coinAnim = 0;
                    DrawUtil.drawNumber(painter, prevCoins, 278, hudX + coinPose[2] - 15, GameCore.viewportHeight - 50 - hudY);
                }
            } else {
                DrawUtil.drawIconAt(painter, 219, GameCore.viewportWidth - 200, 5);
                // Outside bonus mode the full coin total is drawn in font 1, with its y working
                // out to 5.
                DrawUtil.drawNumber(painter, GameController.store.ints[6], 1, hudX + coinPose[2] + 15, GameCore.viewportHeight - 60 - hudY);
            }
        } else if (bonusMode) {
            bonusHud.drawAt(painter, hudX + 197, 28, (byte) 0);
            DrawUtil.drawIconAt(painter, 219, GameCore.viewportWidth - 123, 5);
            if (prevCoins != GameController.store.ints[6] - snapshot[2]) {
                if (coinAnim == 12) {
                    prevCoins = GameController.store.ints[6] - snapshot[2];
                }
                coinChanging = true;
                switch (coinAnim) {
                    case 0:
                    case 1: {
                        short[] fontPose = ResourceCache.getIndexPose(281);
                        int gainWidth = fontPose[2] / 10
                                * String.valueOf(GameController.store.ints[6] - snapshot[2]).length();
                        int digits = String.valueOf(prevCoins).length();
                        short[] basePose = ResourceCache.getIndexPose(278);
                        int shiftX = gainWidth - digits * (basePose[2] / 10) >> 1;
                        int shiftY = fontPose[3] - basePose[3] >> 1;
                        // Layout 3 places the gain 110 px further right, with its y at 10 -
                        // shiftY.
                        DrawUtil.drawNumber(painter, GameController.store.ints[6] - snapshot[2], 281, hudX + coinPose[2] + 95 - shiftX,
                                GameCore.viewportHeight - 55 - hudY - shiftY);
                        break;
                    }
                    case 2:
                    case 3: {
                        short[] fontPose = ResourceCache.getIndexPose(280);
                        int gainWidth = fontPose[2] / 10
                                * String.valueOf(GameController.store.ints[6] - snapshot[2]).length();
                        int digits = String.valueOf(prevCoins).length();
                        short[] basePose = ResourceCache.getIndexPose(278);
                        int shiftX = gainWidth - digits * (basePose[2] / 10) >> 1;
                        int shiftY = fontPose[3] - basePose[3] >> 1;
                        DrawUtil.drawNumber(painter, GameController.store.ints[6] - snapshot[2], 280, hudX + coinPose[2] + 95 - shiftX,
                                GameCore.viewportHeight - 55 - hudY - shiftY);
                        break;
                    }
                    case 4:
                    case 5: {
                        short[] fontPose = ResourceCache.getIndexPose(279);
                        int gainWidth = fontPose[2] / 10
                                * String.valueOf(GameController.store.ints[6] - snapshot[2]).length();
                        int digits = String.valueOf(prevCoins).length();
                        short[] basePose = ResourceCache.getIndexPose(278);
                        int shiftX = gainWidth - digits * (basePose[2] / 10) >> 1;
                        int shiftY = fontPose[3] - basePose[3] >> 1;
                        DrawUtil.drawNumber(painter, GameController.store.ints[6] - snapshot[2], 279, hudX + coinPose[2] + 95 - shiftX,
                                GameCore.viewportHeight - 55 - hudY - shiftY);
                        break;
                    }
                    case 6:
                    case 7: {
                        short[] fontPose = ResourceCache.getIndexPose(277);
                        int gainWidth = fontPose[2] / 10
                                * String.valueOf(GameController.store.ints[6] - snapshot[2]).length();
                        int digits = String.valueOf(prevCoins).length();
                        short[] basePose = ResourceCache.getIndexPose(278);
                        int shiftX = gainWidth - digits * (basePose[2] / 10) >> 1;
                        int shiftY = fontPose[3] - basePose[3] >> 1;
                        DrawUtil.drawNumber(painter, GameController.store.ints[6] - snapshot[2], 277, hudX + coinPose[2] + 95 - shiftX,
                                GameCore.viewportHeight - 55 - hudY - shiftY);
                        break;
                    }
                    case 8:
                    case 9: {
                        short[] fontPose = ResourceCache.getIndexPose(276);
                        int gainWidth = fontPose[2] / 10
                                * String.valueOf(GameController.store.ints[6] - snapshot[2]).length();
                        int digits = String.valueOf(prevCoins).length();
                        short[] basePose = ResourceCache.getIndexPose(278);
                        int shiftX = gainWidth - digits * (basePose[2] / 10) >> 1;
                        int shiftY = fontPose[3] - basePose[3] >> 1;
                        DrawUtil.drawNumber(painter, GameController.store.ints[6] - snapshot[2], 276, hudX + coinPose[2] + 95 - shiftX,
                                GameCore.viewportHeight - 55 - hudY - shiftY);
                        break;
                    }
                    case 10:
                    case 11: {
                        short[] fontPose = ResourceCache.getIndexPose(275);
                        int gainWidth = fontPose[2] / 10
                                * String.valueOf(GameController.store.ints[6] - snapshot[2]).length();
                        int digits = String.valueOf(prevCoins).length();
                        short[] basePose = ResourceCache.getIndexPose(278);
                        int shiftX = gainWidth - digits * (basePose[2] / 10) >> 1;
                        int shiftY = fontPose[3] - basePose[3] >> 1;
                        DrawUtil.drawNumber(painter, GameController.store.ints[6] - snapshot[2], 275, hudX + coinPose[2] + 95 - shiftX,
                                GameCore.viewportHeight - 55 - hudY - shiftY);
                        break;
                    }
                    default:
                        break;
                }
            } else {
                coinChanging = false;
                coinAnim = 0;
                DrawUtil.drawNumber(painter, prevCoins, 278, hudX + coinPose[2] + 107, GameCore.viewportHeight - 55 - hudY);
            }
        } else {
            DrawUtil.drawNumber(painter, GameController.store.ints[6], 1, 400, GameCore.viewportHeight - 60 - hudY);
            DrawUtil.drawIconAt(painter, 219, 375, 5);
        }
        // During play the result slide is drawn while slideTimer is positive: icon 216 after a
        // successful roll, and 215 otherwise.
        if (state != 15) {
            if (state == 2) {
                if (slideTimer > 0) {
                    if (slideUp) {
                        short[] pose = ResourceCache.getIndexPose(216);
                        menuX = GameCore.screenWidth - pose[2] >> 1;
                        DrawUtil.drawIconAt(painter, 216, slideX, GameCore.screenHeight - pose[3] >> 1);
                    } else {
                        short[] pose = ResourceCache.getIndexPose(215);
                        menuX = GameCore.screenWidth - pose[2] >> 1;
                        DrawUtil.drawIconAt(painter, 215, slideX, GameCore.screenHeight - pose[3] >> 1);
                    }
                }
            } else if (state == 11 ? bonusMode : state == -4 || state == -3 || state == -2 || state == -1 || state == -5) {
                return;
            }
        }
        // The magnet effect shows in hookPhase 1, and the cloud effect in phase 2 while hookHits
        // is positive or equal to -999.
        if (hookPhase == 1) {
            magnetSprite.drawAt(painter, GameCore.viewportWidth / 2, GameCore.viewportHeight, (byte) 0);
        } else if (hookPhase == 2 && (hookHits > 0 || hookHits == -999)) {
            cloudSprite.drawAt(painter, GameCore.viewportWidth / 2, GameCore.viewportHeight - 26, (byte) 0);
        }
        if (bonusMode) {
            countdownSprite.drawAt(painter, GameCore.screenWidth >> 1, GameCore.screenHeight, (byte) 0);
            countdownSprite.drawAt(painter, GameCore.screenWidth, GameCore.screenHeight, (byte) 0);
        }
        // Milestone banner. Layout 3 uses smaller row offsets. Kinds 1 and 2 draw fixed icon rows,
        // and kind 3 draws the milestone value.
        if (bannerKind != 0) {
            short[] bannerPose = ResourceCache.getIndexPose(191);
            bannerY = GameCore.screenHeight - bannerPose[3] >> 1;
            int secondOffset = 35;
            int thirdOffset = 10;
            int iconOffset = 80;
            int rowOffset = 80;
            int iconRow = 79;
            if (DataUtil.state == 3) {
                rowOffset = 33;
                secondOffset = 50;
                iconRow = 33;
                thirdOffset = 40;
                iconOffset = 0;
            }
            switch (bannerKind) {
                case 1:
                    DrawUtil.drawIconAt(painter, 191, bannerX, bannerY);
                    DrawUtil.drawIconAt(painter, 196, bannerX + (GameCore.screenWidth - bannerPose[2] >> 1) - 60, bannerY + rowOffset);
                    DrawUtil.drawIconAt(painter, 194, bannerX + (GameCore.screenWidth - bannerPose[2] >> 1) - secondOffset, bannerY + rowOffset);
                    DrawUtil.drawIconAt(painter, 194, bannerX + (GameCore.screenWidth - bannerPose[2] >> 1) - thirdOffset, rowOffset + bannerY);
                    DrawUtil.drawIconAt(painter, 189, iconOffset + (bannerX + (GameCore.screenWidth - bannerPose[2] >> 1)), bannerY + iconRow);
                    break;
                case 2:
                    DrawUtil.drawIconAt(painter, 191, bannerX, bannerY);
                    DrawUtil.drawIconAt(painter, 199, bannerX + (GameCore.screenWidth - bannerPose[2] >> 1) - 60, bannerY + rowOffset);
                    DrawUtil.drawIconAt(painter, 194, bannerX + (GameCore.screenWidth - bannerPose[2] >> 1) - secondOffset, rowOffset + bannerY);
                    DrawUtil.drawIconAt(painter, 190, iconOffset + (bannerX + (GameCore.screenWidth - bannerPose[2] >> 1)), bannerY + iconRow);
                    break;
                case 3: {
                    DrawUtil.drawIconAt(painter, 192, bannerX + bannerOffset, bannerY);
                    // Kind 3 draws ints[targetLimit], the milestone just reached. Its tens digit
                    // picks icon 194 + tens, skipped at 0, and whether it ends in 5 picks icon 199
                    // instead of 194. So 35 draws icons 197 and 199, and 40 draws 198 and 194.
                    int half = GameController.store.ints[targetLimit] / 5 % 2;
                    int tens = GameController.store.ints[targetLimit] / 10;
                    if (DataUtil.state == 3) {
                        if (GameCore.debug) {
                            if (tens != 0) {
                                DrawUtil.drawIconAt(painter, tens + 194, bannerX + (GameCore.screenWidth - bannerPose[2] >> 1) - 36 + bannerOffset - 20,
                                        bannerY + 35 - 5);
                            }
                            if (half != 0) {
                                DrawUtil.drawIconAt(painter, 199, bannerX + (GameCore.screenWidth - bannerPose[2] >> 1) - 28 + bannerOffset - 20, bannerY + 35 - 5);
                                break;
                            }
                            DrawUtil.drawIconAt(painter, 194, bannerX + (GameCore.screenWidth - bannerPose[2] >> 1) - 28 + bannerOffset - 20, bannerY + 35 - 5);
                            break;
                        }
                        if (tens != 0) {
                            DrawUtil.drawIconAt(painter, tens + 194, bannerX + (GameCore.screenWidth - bannerPose[2] >> 1) - 36 + bannerOffset, bannerY + 35);
                        }
                        if (half != 0) {
                            DrawUtil.drawIconAt(painter, 199, bannerX + (GameCore.screenWidth - bannerPose[2] >> 1) - 28 + bannerOffset, bannerY + 35);
                            break;
                        }
                        DrawUtil.drawIconAt(painter, 194, bannerX + (GameCore.screenWidth - bannerPose[2] >> 1) - 28 + bannerOffset, bannerY + 35);
                        break;
                    }
                    if (GameCore.debug) {
                        if (tens != 0) {
                            tens += 194;
                            DrawUtil.drawIconAt(painter, tens, bannerX + (GameCore.screenWidth - bannerPose[2] >> 1) - 8 + bannerOffset - 35, bannerY + rowOffset - 10);
                        }
                        if (half != 0) {
                            DrawUtil.drawIconAt(painter, 199, bannerX + (GameCore.screenWidth - bannerPose[2] >> 1) + 12 + bannerOffset - 35, rowOffset + bannerY - 10);
                            break;
                        }
                        DrawUtil.drawIconAt(painter, 194, bannerX + (GameCore.screenWidth - bannerPose[2] >> 1) + 12 + bannerOffset - 35, rowOffset + bannerY - 10);
                        break;
                    }
                    if (tens != 0) {
                        tens += 194;
                        DrawUtil.drawIconAt(painter, tens, bannerX + (GameCore.screenWidth - bannerPose[2] >> 1) - 8 + bannerOffset, bannerY + rowOffset);
                    }
                    if (half != 0) {
                        DrawUtil.drawIconAt(painter, 199, bannerX + (GameCore.screenWidth - bannerPose[2] >> 1) + 12 + bannerOffset, rowOffset + bannerY);
                        break;
                    }
                    DrawUtil.drawIconAt(painter, 194, bannerX + (GameCore.screenWidth - bannerPose[2] >> 1) + 12 + bannerOffset, rowOffset + bannerY);
                    break;
                }
                default:
                    break;
            }
            // The banner slides in 20 px per frame toward the centre x, (screenWidth - width) >>
            // 1. Since the step equals the 20 px hold window, it stops inside the window, where
            // bannerSprite plays until onOpen pushes it on. It then moves 50 px per frame and
            // resets to -150 with bannerKind 0 past the right edge.
            if (bannerX < GameCore.screenWidth - bannerPose[2] >> 1) {
                bannerX += 20;
                bannerShown = false;
            } else if (bannerX >= GameCore.screenWidth - bannerPose[2] >> 1 && bannerX < (GameCore.screenWidth - bannerPose[2] >> 1) + 20) {
                bannerShown = true;
                bannerSprite.drawAt(painter, bannerX + 65, bannerY + 72, (byte) 0);
            } else {
                bannerShown = false;
                bannerX += 50;
                if (bannerX > GameCore.screenWidth) {
                    bannerDone = false;
                    bannerX = -150;
                    bannerKind = 0;
                }
            }
        }
        drawHud(painter);
        // Locked on animTexts, as onStop is when it removes expired popups.
        synchronized (animTexts) {
            for (int i = 0; i < animTexts.size(); i++) {
                ((ActorView) animTexts.elementAt(i)).draw(painter);
            }
        }
        drawTimers(painter);
        int panelX = GameCore.screenWidth - 90;
        int panelY = (GameCore.screenHeight - 100 >> 1) + 15;
        //任务面板
        taskPanel: {
            // The task panel shows only for an active task, only while the card is fully out, and
            // only outside bonus mode. It slides in 10 px per frame from panelOffset.
            if (taskActive && sliding && !bonusMode) {
                if (panelOffset > 0) {
                    panelOffset -= 10;
                }
                // A task with an icon (group column 1, drawn as icon + 34) counts down from
                // TextTable.offsets. Without an icon, an offset of 0 selects the chain display.
                int icon = TextTable.groups[taskIndex][1];
                if (DataUtil.state == 0) {
                    if (icon != -1) {
                        if (taskIndex == 12) {
                            icon += 34;
                            DrawUtil.drawIconAt(painter, icon, panelX - 155 + panelOffset + 9, panelY + 2);
                        } else {
                            icon += 34;
                            DrawUtil.drawIconAt(painter, icon, panelX - 125 + panelOffset + 3, panelY + 1);
                        }
                        DrawUtil.drawIconAt(painter, 260, panelX - 60 + panelOffset, panelY);
                        drawClock(painter, TextTable.offsets[taskIndex] - taskElapsed, 261, 258, panelOffset + (panelX - 30), panelY - 3, true);
                    } else if (TextTable.offsets[taskIndex] == 0) {
                        DrawUtil.drawIconAt(painter, 260, panelX - 60 + panelOffset, panelY);
                        int spent;
                        // A chain task counts down the group column 3 limit since the last catch
                        // (taskStart), and shows the full limit before the first catch. Running
                        // past the limit cancels the task, shows popup 257, prepares a new task
                        // and skips the rest of the panel.
                        if (taskStart == 0) {
                            spent = 0;
                        } else {
                            spent = taskTime - taskStart;
                        }
                        if (TextTable.groups[taskIndex][3] < spent) {
                            taskStart = 0;
                            taskProgress = 0;
                            resetTask();
                            buildIconPopup(257);
                            prepareTask();
                            break taskPanel;
                        }
                        drawClock(painter, TextTable.groups[taskIndex][3] - spent, 261, 258, panelOffset + (panelX - 30), panelY - 3, true);
                    } else {
                        DrawUtil.drawIconAt(painter, 260, panelX - 60 + panelOffset, panelY);
                        drawClock(painter, TextTable.offsets[taskIndex] - taskElapsed, 261, 258, panelOffset + (panelX - 30), panelY - 3, true);
                    }
                    DrawUtil.drawIconAt(painter, 259, panelX - 60 + panelOffset, panelY + 28);
                    // Progress is drawn as taskProgress, a separator icon and the group column 0
                    // target.
                    DrawUtil.drawNumber(painter, taskProgress, 261, panelX + 2 + panelOffset, panelY + 33);
                    DrawUtil.drawIconAt(painter, 262, panelX + 20 + panelOffset, panelY + 33);
                    DrawUtil.drawNumber(painter, TextTable.groups[taskIndex][0], 261, panelX + 40 + panelOffset, panelY + 33);
                } else {
                    // Layout 3 moves the panel 50 px right and uses tighter offsets.
                    panelX += 50;
                    if (icon != -1) {
                        if (taskIndex == 12) {
                            icon += 34;
                            DrawUtil.drawIconAt(painter, icon, panelX - 135 + panelOffset + 9, panelY);
                        } else {
                            icon += 34;
                            DrawUtil.drawIconAt(painter, icon, panelX - 105 + panelOffset + 3, panelY);
                        }
                        DrawUtil.drawIconAt(painter, 260, panelX - 60 + panelOffset, panelY);
                        drawClock(painter, TextTable.offsets[taskIndex] - taskElapsed, 261, 258, panelOffset + (panelX - 45), panelY - 3, true);
                    } else if (TextTable.offsets[taskIndex] == 0) {
                        DrawUtil.drawIconAt(painter, 260, panelX - 60 + panelOffset, panelY);
                        int spent;
                        if (taskStart == 0) {
                            spent = 0;
                        } else {
                            spent = taskTime - taskStart;
                        }
                        if (TextTable.groups[taskIndex][3] < spent) {
                            taskStart = 0;
                            taskProgress = 0;
                            resetTask();
                            buildIconPopup(257);
                            prepareTask();
                            break taskPanel;
                        }
                        drawClock(painter, TextTable.groups[taskIndex][3] - spent, 261, 258, panelOffset + (panelX - 45), panelY - 3, true);
                    } else {
                        DrawUtil.drawIconAt(painter, 260, panelX - 60 + panelOffset, panelY);
                        drawClock(painter, TextTable.offsets[taskIndex] - taskElapsed, 261, 258, panelOffset + (panelX - 45), panelY - 3, true);
                    }
                    DrawUtil.drawIconAt(painter, 259, panelX - 60 + panelOffset, panelY + 18);
                    DrawUtil.drawNumber(painter, taskProgress, 261, panelX - 15 + panelOffset, panelY + 20);
                    DrawUtil.drawIconAt(painter, 262, panelOffset + panelX, panelY + 20);
                    DrawUtil.drawNumber(painter, TextTable.groups[taskIndex][0], 261, panelX + 15 + panelOffset, panelY + 20);
                }
            }
        }
        frameDrawn = true;
        short[] shotPose = ResourceCache.getIndexPose(209);
        short[] badgePose = ResourceCache.getIndexPose(214);
        // Shot and boost buttons, with their charge counts from ints[16] and ints[17]. Two-digit
        // counts start 5 px further left.
        if (DataUtil.state == 0) {
            DrawUtil.drawIconAt(painter, 209, GameCore.viewportWidth - shotPose[2], 330);
            DrawUtil.drawIconAt(painter, 214, GameCore.viewportWidth - shotPose[2] - badgePose[2], 383);
            short[] boostPose = ResourceCache.getIndexPose(210);
            short[] boostBadgePose = ResourceCache.getIndexPose(214);
            DrawUtil.drawIconAt(painter, 210, GameCore.viewportWidth - boostPose[2], GameCore.viewportHeight - boostPose[3]);
            DrawUtil.drawIconAt(painter, 214, GameCore.viewportWidth - boostPose[2] - boostBadgePose[2], GameCore.viewportHeight - boostBadgePose[3]);
            DrawUtil.drawIconAt(painter, 211, 0, 370);
            short[] shopPose = ResourceCache.getIndexPose(212);
            DrawUtil.drawIconAt(painter, 212, 0, GameCore.viewportHeight - shopPose[3]);
            if (GameController.store.ints[16] < 10) {
                DrawUtil.drawNumber(painter, GameController.store.ints[16], 82, 825, 390);
            } else {
                DrawUtil.drawNumber(painter, GameController.store.ints[16], 82, 820, 390);
            }
            if (GameController.store.ints[17] < 10) {
                DrawUtil.drawNumber(painter, GameController.store.ints[17], 82, 825, 509);
            } else {
                DrawUtil.drawNumber(painter, GameController.store.ints[17], 82, 820, 509);
            }
            // An active boost overlays icon 274 centred on the boost button, plus a compact clock
            // of the boost time left.
            if (boostActive) {
                short[] buttonPose = ResourceCache.getIndexPose(210);
                short[] activePose = ResourceCache.getIndexPose(274);
                int shiftX = buttonPose[2] - activePose[2] >> 1;
                int shiftY = buttonPose[3] - activePose[3] >> 1;
                DrawUtil.drawIconAt(painter, 274, shiftX + (GameCore.viewportWidth - buttonPose[2]), GameCore.viewportHeight - buttonPose[3] + shiftY);
                drawClock(painter, boostDuration - boostElapsed, 261, 258, GameCore.viewportWidth - 123, GameCore.viewportHeight - 65, true);
            }
        } else {
            DrawUtil.drawIconAt(painter, 209, GameCore.viewportWidth - shotPose[2], 195);
            DrawUtil.drawIconAt(painter, 214, GameCore.viewportWidth - shotPose[2] - badgePose[2], 215);
            short[] boostPose = ResourceCache.getIndexPose(210);
            short[] boostBadgePose = ResourceCache.getIndexPose(214);
            DrawUtil.drawIconAt(painter, 210, GameCore.viewportWidth - boostPose[2], GameCore.viewportHeight - boostPose[3]);
            DrawUtil.drawIconAt(painter, 214, GameCore.viewportWidth - boostPose[2] - boostBadgePose[2], GameCore.viewportHeight - boostBadgePose[3] - 3);
            DrawUtil.drawIconAt(painter, 211, 0, 216);
            short[] shopPose = ResourceCache.getIndexPose(212);
            DrawUtil.drawIconAt(painter, 212, 0, GameCore.viewportHeight - shopPose[3]);
            if (GameController.store.ints[16] < 10) {
                DrawUtil.drawNumber(painter, GameController.store.ints[16], 82, 395, 219);
            } else {
                DrawUtil.drawNumber(painter, GameController.store.ints[16], 82, 390, 219);
            }
            if (GameController.store.ints[17] < 10) {
                DrawUtil.drawNumber(painter, GameController.store.ints[17], 82, 395, 300);
            } else {
                DrawUtil.drawNumber(painter, GameController.store.ints[17], 82, 390, 300);
            }
            if (boostActive) {
                short[] buttonPose = ResourceCache.getIndexPose(210);
                short[] activePose = ResourceCache.getIndexPose(274);
                int shiftX = buttonPose[2] - activePose[2] >> 1;
                int shiftY = buttonPose[3] - activePose[3] >> 1;
                DrawUtil.drawIconAt(painter, 274, shiftX + (GameCore.viewportWidth - buttonPose[2]), GameCore.viewportHeight - buttonPose[3] + shiftY);
                drawClock(painter, boostDuration - boostElapsed, 261, 258, 394, 278, true);
            }
        }
        drawHook(painter);
        drawBottomBar(painter);
        short[] warnPose = ResourceCache.getIndexPose(256);
        if (!bonusMode) {
            // Icon 256 rests at x 0. Once the bonus countdown is negative, it moves left 10 px per
            // frame to -200, and it comes back only after the countdown is above 3000 ms again.
            if (bonusCountdown < 0) {
                if (warnOffset < 200) {
                    warnOffset += 10;
                }
            } else if (bonusCountdown > 3000 && warnOffset > 0) {
                warnOffset -= 10;
            }
            DrawUtil.drawIconAt(painter, 256, -warnOffset, GameCore.viewportHeight - warnPose[3] >> 1);
        }
        if (popVisible) {
            popupSprite.drawAt(painter, GameCore.viewportWidth >> 1, GameCore.viewportHeight, (byte) 0);
        }
        // The streak banner's x is stepped by onStop, not here.
        if (bannerActive) {
            short[] pose = ResourceCache.getIndexPose(251);
            DrawUtil.drawIconAt(painter, 251, slideX2, GameCore.screenHeight - pose[3] >> 1);
        }
        // During the card pick, board.selected is 1. The ropes show until ropeSprite's end sets
        // rewardShown, and the cards show after that. Marker 64 is drawn at each card until a
        // pick, then only at the picked card for revealTimer frames, before revealDone hands state
        // 13 to 14.
        if (state == 13) {
            board.selected = 1;
            for (int i = 0; i < 3; i++) {
                if (DataUtil.state == 0) {
                    if (!rewardShown) {
                        ropeSprite.drawAt(painter, i * 200 + 300, (GameCore.viewportHeight >> 1) + 20, (byte) 0);
                    } else {
                        choiceSprites[i].drawAt(painter, i * 200 + 283, (GameCore.viewportHeight >> 1) + 20, (byte) 0);
                    }
                } else if (!rewardShown) {
                    ropeSprite.drawAt(painter, i * 120 + 150, (GameCore.viewportHeight >> 1) + 20, (byte) 0);
                } else {
                    choiceSprites[i].drawAt(painter, i * 120 + 132, (GameCore.viewportHeight >> 1) + 20, (byte) 0);
                }
            }
            if (revealTimer <= 0) {
                for (int i = 0; i < 3; i++) {
                    if (DataUtil.state == 0) {
                        DrawUtil.drawIconAt(painter, 64, i * 200 + 210, GameCore.viewportHeight / 2 + 30);
                    } else {
                        DrawUtil.drawIconAt(painter, 64, i * 120 + 80, GameCore.viewportHeight / 2 + 30);
                    }
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    if (DataUtil.state == 0) {
                        DrawUtil.drawSprite(painter, 64, selectedChoice * 200 + 210, GameCore.viewportHeight / 2 + 30);
                    } else {
                        DrawUtil.drawSprite(painter, 64, selectedChoice * 120 + 80, GameCore.viewportHeight / 2 + 30);
                    }
                }
                revealTimer--;
                if (revealTimer == 0) {
                    revealDone = true;
                }
            }
        } else if (state == 14) {
            for (int i = 0; i < 3; i++) {
                if (DataUtil.state == 0) {
                    choiceSprites[i].drawAt(painter, i * 200 + 283, (GameCore.viewportHeight >> 1) + 20, (byte) 0);
                    if (rewardShown) {
                        if (i != selectedChoice) {
                            resultSprites[i].drawAt(painter, i * 200 + 291, (GameCore.viewportHeight >> 1) + 83, (byte) 0);
                        } else {
                            resultSprites[i].drawAt(painter, i * 200 + 283, (GameCore.viewportHeight >> 1) + 83, (byte) 0);
                        }
                    }
                } else {
                    choiceSprites[i].drawAt(painter, i * 120 + 132, (GameCore.viewportHeight >> 1) + 20, (byte) 0);
                    if (rewardShown) {
                        if (i != selectedChoice) {
                            resultSprites[i].drawAt(painter, i * 120 + 135, (GameCore.viewportHeight >> 1) + 140, (byte) 0);
                        } else {
                            resultSprites[i].drawAt(painter, i * 120 + 132, (GameCore.viewportHeight >> 1) + 140, (byte) 0);
                        }
                    }
                }
            }
        }
        // An effect is drawn only while its flag 4 stays true.
        for (int i = 0; i < effects.size(); i++) {
            BaseSprite effect = (BaseSprite) effects.elementAt(i);
            if (DataUtil.isTrueAt(effect.stateBytes, 4)) {
                effect.draw(painter);
            }
        }
        //帮助按钮
        switch (DataUtil.state) {
            case 0: {
                if (helpPressed == 0) {
                    DrawUtil.drawIconAt(painter, 23, 295, 1);
                    break;
                }
                DrawUtil.drawIconAt(painter, 23, 295, 2);
                if (helpTimer > 0) {
                    helpTimer--;
                    break;
                }
                helpTimer = 10;
                helpPressed = 0;
                MenuScreen screen = new MenuScreen();
                screen.init();
                GameCore.getInstance().currentScreen.ui.addTask(screen);
                BaseScene.playSound(116);
                break;
            }
            default: {
                if (helpPressed == 0) {
                    DrawUtil.drawIconAt(painter, 13, 110, 1);
                    break;
                }
                DrawUtil.drawIconAt(painter, 13, 110, 2);
                if (helpTimer > 0) {
                    helpTimer--;
                    break;
                }
                helpTimer = 10;
                helpPressed = 0;
                MenuScreen screen = new MenuScreen();
                screen.init();
                GameCore.getInstance().currentScreen.ui.addTask(screen);
                BaseScene.playSound(116);
                break;
            }
        }

    }

    //每帧更新游戏状态
    @Override
    public final void onStop() {
        // Each tick takes GameCore.targetFps off the millisecond counters. If the bonus countdown
        // reaches -300000 without a press, the hook is made to return without starting a bonus
        // round, and the countdown restarts at 900000.
        if (bonusCountdown > -300000) {
            bonusCountdown -= GameCore.targetFps;
        } else {
            hookReady = false;
            hookActive = true;
            hookReturning = true;
            bonusCountdown = 900000;
        }
        // Coin drip: when timeLeft runs out, 2 coins are added outside bonus mode and the next
        // wait is 20000 ms.
        if (timeLeft > 0) {
            timeLeft -= GameCore.targetFps;
        } else {
            if (!bonusMode) {
                GameController.store.ints[6] += 2;
            }
            timeLeft = 20000;
        }
        // State 16 freezes everything below while a dialog is open. Of this tick, only the two
        // timers above keep running.
        if (state != 16) {
            // State 3 gives up after 1000 ticks and returns to play through resetScene.
            if (state == 3) {
                idleTicks++;
                if (idleTicks > 1000) {
                    idleTicks = 0;
                    waitFrames = 30;
                    slideTimer = 30;
                    resetScene();
                    hitStreak = 0;
                    rollSuccess = false;
                    slideUp = false;
                }
            }
            timerSprite.advance();
            if (boostActive) {
                boostElapsed += GameCore.targetFps;
                if (boostElapsed > boostDuration) {
                    boostActive = false;
                    boostElapsed = 0;
                }
            }
            if (coinChanging && coinAnim < 12) {
                coinAnim++;
            }
            if (grabActive) {
                grabSprite.advance();
            }
            // Coin tips, each shown once. Exactly 60 or 120 coins opens tip -3 unless ints[23] is
            // 1. The first time coins fall outside 30 to 150, tip -2 opens unless ints[5] is 1.
            // After that, 250 or more opens tip -1 unless ints[24] is 1.
            if (GameController.store.ints[6] >= 30 && GameController.store.ints[6] <= 150) {
                if ((GameController.store.ints[6] == 60 || GameController.store.ints[6] == 120) && !warned[1] && GameController.store.ints[23] != 1) {
                    savedState = state;
                    state = -3;
                    warned[1] = true;
                }
            } else if (!warned[0]) {
                if (GameController.store.ints[5] != 1) {
                    savedState = state;
                    state = -2;
                    warned[0] = true;
                }
            } else if (!warned[2] && GameController.store.ints[24] != 1 && GameController.store.ints[6] >= 250) {
                savedState = state;
                state = -1;
                warned[2] = true;
            }
            if (countdownSprite != null) {
                countdownSprite.advance();
            }
            // Popups of kind 2 or 3 count slot up to their mode; others count it down to 0.
            // Reaching either end marks the popup done, and it is removed at once, with i stepped
            // back so the next popup is not skipped.
            synchronized (animTexts) {
                for (int i = 0; i < animTexts.size(); i++) {
                    ActorView text = (ActorView) animTexts.elementAt(i);
                    if (text.kind != 2 && text.kind != 3) {
                        text.slot--;
                        if (text.slot <= 0) {
                            text.slot = 0;
                            text.state = 1;
                        }
                    } else {
                        text.slot++;
                        if (text.slot >= text.mode) {
                            text.slot = text.mode;
                            text.state = 1;
                        }
                    }
                    if (text.state == 1) {
                        animTexts.removeElementAt(i);
                        i--;
                    }
                }
            }
            // One floating sprite 250 with sound 123 is released on each tick whose frameTick is a
            // multiple of 5. At one tick per frameTick, 4 pending take about 20 ticks.
            if (pendingFloat > 0 && GameCore.frameTick % 5 == 0) {
                pendingFloat--;
                showFloatingSprite(250);
                BaseScene.playSound(123);
            }
            // elapsedTime follows taskTime in the normal round and bonusElapsed in the bonus
            // round. A level-up freezes both.
            if (!timerFrozen) {
                if (!bonusMode) {
                    taskTime += GameCore.targetFps;
                    elapsedTime = taskTime;
                } else {
                    bonusElapsed += GameCore.targetFps;
                    elapsedTime = bonusElapsed;
                }
            }
            // Each negative tip state adds a TipDialog carrying that code and an icon id. This
            // branch leaves state as it is.
            if (state == -4) {
                if (GameManager.sdkMain != null) {
                    GameManager.sdkMain.showAdView();
                }
                TipDialog dialog = new TipDialog(this, -4, 239);
                dialog.init();
                uiManager.addTask(dialog);
            } else if (state == -3) {
                if (GameManager.sdkMain != null) {
                    GameManager.sdkMain.showAdView();
                }
                TipDialog dialog = new TipDialog(this, -3, 240);
                dialog.init();
                uiManager.addTask(dialog);
            } else if (state == -1) {
                if (GameManager.sdkMain != null) {
                    GameManager.sdkMain.showAdView();
                }
                TipDialog dialog = new TipDialog(this, -1, 273);
                dialog.init();
                uiManager.addTask(dialog);
            } else if (state == -2) {
                if (GameManager.sdkMain != null) {
                    GameManager.sdkMain.showAdView();
                }
                TipDialog dialog = new TipDialog(this, -2, 241);
                dialog.init();
                uiManager.addTask(dialog);
            } else if (state == -5) {
                if (GameManager.sdkMain != null) {
                    GameManager.sdkMain.showAdView();
                }
                TipDialog dialog = new TipDialog(this, -5, 247);
                dialog.init();
                uiManager.addTask(dialog);
            } else if (state != 11) {
                if (state == 1) {
                    multiHit = false;
                    if (stateTimer == 0) {
                        stateTimer = 15;
                        state = 2;
                    } else {
                        stateTimer--;
                    }
                } else if (state == 2) {
                    fishSprite.advance();
                    bgScroll += 4;
                    short[] upPose = ResourceCache.getIndexPose(216);
                    short[] pose = !slideUp ? ResourceCache.getIndexPose(215) : upPose;
                    int step = (GameCore.viewportWidth - pose[2] >> 1) + 150 >> 2;
                    if (slideTimer > 0) {
                        if (slideCount > 0) {
                            slideCount--;
                            slideX = step + slideX;
                        } else if (slideCount > -10) {
                            if (slideCount > -9) {
                                slideX -= 5;
                            } else {
                                slideX += 45;
                            }
                            slideCount--;
                        } else if (slideX < GameCore.viewportWidth) {
                            slideX = step + slideX;
                        } else {
                            slideX = -150;
                            slideCount = 4;
                            slideTimer = -1;
                        }
                    }
                } else {
                    // State 12 enters bonus mode. The queues are cleared, and state 11 makes the
                    // next tick run the round setup, which snapshots the counters for the gain
                    // display.
                    if (state == 12) {
                        bonusPhase = DataUtil.randomInt(3);
                        bonusPhase = 2;
                        bonusMode = true;
                        bonusStartFlag = true;
                        bonusElapsed = 0;
                        pending.removeAllElements();
                        caught.removeAllElements();
                        collected.removeAllElements();
                        hits.removeAllElements();
                        state = 11;
                        return;
                    }
                    // Catch roll: on the first of 30 ticks, a randomInt(100) draw below
                    // board.monster.catchChance decides the result. After the 30th tick, success
                    // goes to state 6 with the upward slide, and failure resets the scene with the
                    // downward slide and breaks the streak.
                    if (state == 4) {
                        if (waitFrames == 30) {
                            slideUp = false;
                            rollSuccess = DataUtil.randomInt(100) < board.monster.catchChance;
                            if (board.previous != null) {
                                board.previous.setNextState((byte) 1);
                            }
                        }
                        waitFrames--;
                        if (rollSuccess) {
                            if (waitFrames == 0) {
                                waitFrames = 30;
                                state = 6;
                                flyTimer = 0;
                                board.current.setNextState((byte) 2);
                                slideUp = true;
                                slideTimer = 30;
                                rollSuccess = false;
                            }
                        } else if (waitFrames == 0) {
                            waitFrames = 30;
                            slideTimer = 30;
                            resetScene();
                            hitStreak = 0;
                            rollSuccess = false;
                            slideUp = false;
                        }
                    } else if (state == 6) {
                        state = 7;
                    } else if (state == 7) {
                        catchFlag = 1;
                        if (bonusMode) {
                            hitStreak++;
                            if (boostActive) {
                                GameController.store.ints[6] += board.monster.reward << 2;
                                if (hitStreak == 3) {
                                    bannerActive = true;
                                    GameController.store.ints[6] += 50;
                                    spawnCoinPopup((board.monster.reward << 2) + 50, 218, 217);
                                } else {
                                    spawnCoinPopup(board.monster.reward << 2, 218, 217);
                                }
                            } else {
                                GameController.store.ints[6] += board.monster.reward << 1;
                                if (hitStreak == 3) {
                                    bannerActive = true;
                                    GameController.store.ints[6] += 50;
                                    spawnCoinPopup((board.monster.reward << 1) + 50, 218, 217);
                                } else {
                                    spawnCoinPopup(board.monster.reward << 1, 218, 217);
                                }
                            }
                        } else if (boostActive) {
                            GameController.store.ints[6] += board.monster.reward << 1;
                            spawnCoinPopup(board.monster.reward << 1, 218, 217);
                        } else {
                            GameController.store.ints[6] += board.monster.reward;
                            spawnCoinPopup(board.monster.reward, 218, 217);
                        }
                        // One floating coin for every 5 of reward, with at least one: a reward of
                        // 12 gives 2, and a reward of 3 gives 1.
                        if (board.monster.reward / 5 <= 0) {
                            pendingFloat++;
                        } else {
                            pendingFloat += board.monster.reward / 5;
                        }
                        // state 1 is set before addProgress, so that a level-up inside it can
                        // replace it with state 13.
                        state = 1;
                        addProgress(board.monster.reward);
                        // A wide enemy adds to ints[12] and ints[26], adds 100 to ints[7], and
                        // runs the task check without counting progress here. Any other enemy adds
                        // to ints[2] and ints[27], adds 50 to ints[7], and advances the task
                        // outside bonus mode.
                        if (board.monster.wide) {
                            buildIconGroupPopup(new short[]{252, 218, 217});
                            GameController.store.ints[26]++;
                            GameController.store.ints[7] += 100;
                            GameController.store.ints[12]++;
                            completeTask(taskKind);
                        } else {
                            bonusTimer = 12;
                            GameController.store.ints[2]++;
                            GameController.store.ints[27]++;
                            GameController.store.ints[7] += 50;
                            if (!bonusMode) {
                                // A timed task counts a catch when its target kind in group column
                                // 2 is -1 or matches the enemy's kind.
                                if (taskKind == 1) {
                                    if (TextTable.groups[taskIndex][2] == -1) {
                                        taskProgress++;
                                        completeTask(taskKind);
                                    } else if (TextTable.groups[taskIndex][2] == board.monster.kind) {
                                        taskProgress++;
                                        completeTask(taskKind);
                                    }
                                } else if (taskKind == 2) {
                                    if (taskStart == 0) {
                                        taskStart = taskTime;
                                        taskProgress++;
                                    } else if (taskTime - taskStart <= TextTable.groups[taskIndex][3]) {
                                        taskStart = taskTime;
                                        taskProgress++;
                                        completeTask(taskKind);
                                    }
                                }
                            }
                        }
                        // Milestones. Every 50 more of ints[12] raise ints[19] with banner 2, and
                        // every 200 more of ints[2] raise ints[20] with banner 1. When ints[27]
                        // reaches ints[targetLimit] + 5, the next of up to 13 flags in shorts is
                        // set, the milestone rises by 5 and banner 3 shows. From 0, banner 3 comes
                        // at 5, 10, 15 and so on.
                        if (GameController.store.ints[12] - lastCounts[1] >= 50) {
                            lastCounts[1] = GameController.store.ints[12];
                            GameController.store.ints[19]++;
                            bannerKind = 2;
                            BaseScene.playSound(122);
                        }
                        if (GameController.store.ints[2] - lastCounts[0] >= 200) {
                            lastCounts[0] = GameController.store.ints[2];
                            GameController.store.ints[20]++;
                            bannerKind = 1;
                            BaseScene.playSound(122);
                        }
                        if (GameController.store.ints[27] >= GameController.store.ints[targetLimit] + 5 && GameController.store.shorts[13] < 13) {
                            GameController.store.shorts[GameController.store.shorts[13]] = 1;
                            bannerKind = 3;
                            GameController.store.shorts[13]++;
                            BaseScene.playSound(122);
                            GameController.store.ints[targetLimit] += 5;
                        }
                        // The thrower returns to unit 22, the enemy moves from caught to
                        // collected, ints[3] grows by one and comboCount resets.
                        board.selectUnit(22);
                        board.current.setNextState((byte) 0);
                        collected.addElement(board.monster);
                        caught.removeElement(board.monster);
                        GameController.store.ints[3]++;
                        comboCount = 0;
                    } else if (state == 8) {
                        CoinSummary summary = new CoinSummary();
                        uiManager.addTask(summary);
                        summary.init();
                        state = 9;
                    } else if (state == 9) {
                        prepareTask();
                        state = 2;
                    } else if (state == 10) {
                        if ((shakeTimer -= GameCore.targetFps) > -999 && shakeTimer < 999) {
                            state = 8;
                        }
                    } else if (state == 13) {
                        ropeSprite.advance();
                        if (revealDone) {
                            revealDone = false;
                            state = 14;
                            rewardShown = false;
                        }
                    } else if (state == 14) {
                        if (choiceSprites[selectedChoice].getFrameIndex() <= 0) {
                            choiceSprites[selectedChoice].advance();
                            rewardShown = false;
                        } else {
                            rewardShown = true;
                            for (int i = 0; i < resultSprites.length; i++) {
                                resultSprites[i].advance();
                            }
                        }
                    }
                }
                // The streak banner uses the same four steps in, then waits 10 ticks without the
                // dip, then leaves.
                if (bannerActive) {
                    short[] pose = ResourceCache.getIndexPose(251);
                    int step = (GameCore.viewportWidth - pose[2] >> 1) + 150 >> 2;
                    if (slideCountB > 0) {
                        slideCountB--;
                        slideX2 = step + slideX2;
                    } else if (slideCountB > -10) {
                        slideCountB--;
                    } else if (slideX2 < GameCore.viewportWidth) {
                        slideX2 = step + slideX2;
                    } else {
                        slideX2 = -150;
                        slideCountB = 4;
                        bannerActive = false;
                    }
                }
                //任务计时
                taskTimer: {
                    // While a task is active, an offset of 0 makes it a chain task. Otherwise it
                    // is timed: its clock starts on the first tick, and the task is cancelled with
                    // popup 257 once taskElapsed passes TextTable.offsets[taskIndex].
                    if (!bonusMode) {
                        if (taskActive) {
                            if (TextTable.offsets[taskIndex] == 0) {
                                taskKind = 2;
                            } else {
                                taskKind = 1;
                                if (taskStart == 0) {
                                    taskStart = taskTime;
                                } else if ((taskElapsed = taskTime - taskStart) > TextTable.offsets[taskIndex]) {
                                    resetTask();
                                    prepareTask();
                                    buildIconPopup(257);
                                    break taskTimer;
                                }
                                if (TextTable.groups[taskIndex][2] == 10) {
                                    taskType = 2;
                                } else {
                                    taskType = 1;
                                }
                            }
                        } else if (tasker != null) {
                            tasker.owner.advance();
                            if (tasker.getPageCount() <= elapsedTime && tasker.getPageIndex() > elapsedTime) {
                                if (!taskActive && !tasker.isEnabled()) {
                                    tasker.setVisible(true);
                                }
                            } else if (tasker.getPageIndex() <= elapsedTime) {
                                resetTask();
                                prepareTask();
                            }
                        }
                    }
                }
                if (popVisible) {
                    popupSprite.advance();
                }
                // Only launched shots move. A shot that is no longer alive is removed, and each
                // enemy it held returns to state 1 and leaves hits.
                for (int i = 0; i < shots.size(); i++) {
                    MoveTrack shot = (MoveTrack) shots.elementAt(i);
                    if (shot.isDone()) {
                        if (!shot.isAlive()) {
                            shots.removeElement(shot);
                            for (int j = 0; j < hits.size(); j++) {
                                Enemy enemy = (Enemy) hits.elementAt(j);
                                if (enemy.track == shot) {
                                    enemy.state = 1;
                                    hits.removeElement(enemy);
                                }
                            }
                            continue;
                        }
                        shot.update();
                    }
                }
                // Shots move only during play.
                if (state == 2) {
                    MoveTrack.speedFactor = 4;
                } else {
                    MoveTrack.speedFactor = 0;
                }
                // A launched shot other than the one being aimed hits the first enemy in caught
                // whose 10 px wide strip overlaps the shot's 46 by 106 box. That enemy enters
                // state 2, bound to the shot. Any hit stops the ground scroll and shot movement
                // for this tick.
                boolean shotHit = false;
                for (int i = 0; i < shots.size(); i++) {
                    MoveTrack shot = (MoveTrack) shots.elementAt(i);
                    if (shot.state != 0) {
                        for (int j = 0; j < caught.size(); j++) {
                            Enemy enemy = (Enemy) caught.elementAt(j);
                            if (DataUtil.overlaps(shot.getX(), shot.getY(), 46, 106, enemy.posX - enemy.sprite.getAnchorX() / 2, enemy.posY, 10, enemy.anchorY)) {
                                if (shot != activeShot) {
                                    bgScroll = 0;
                                    enemy.state = 2;
                                    enemy.track = shot;
                                    hits.addElement(enemy);
                                    lastShot = shot;
                                    shotHit = true;
                                }
                                break;
                            }
                        }
                    }
                }
                if (shotHit) {
                    bgScroll = 0;
                    MoveTrack.speedFactor = 0;
                }
                // While the milestone banner is held, the offset of banner 3 bounces once from 0
                // to -10 and back, and bannerSprite animates.
                if (bannerShown) {
                    if (!bannerDone) {
                        if (bannerOffset > -10) {
                            bannerOffset -= 5;
                        } else {
                            bannerOffset = 0;
                            bannerDone = true;
                        }
                    }
                    bannerSprite.advance();
                }
                for (int i = 0; i < effects.size(); i++) {
                    BaseSprite effect = (BaseSprite) effects.elementAt(i);
                    if (DataUtil.isTrueAt(effect.stateBytes, 4)) {
                        effect.advance();
                    }
                }
                if (!bonusMode) {
                    // The normal round ends when taskTime reaches ints[1], and state 11 then
                    // rebuilds it. In the last 20000 ms, one burst of ten special enemies 20 ticks
                    // apart replaces everything on screen. Before that, a new group spawns every
                    // 3000 ms. With ints[1] at 600000, the burst comes at 580000.
                    if (taskTime >= GameController.store.ints[1]) {
                        state = 11;
                        taskTime = 0;
                        GameController.store.ints[2] = 0;
                        GameController.store.ints[12] = 0;
                        GameController.store.ints[8] = 0;
                    } else if (GameController.store.ints[1] - taskTime <= 20000) {
                        if (!bonusStarted) {
                            pending.removeAllElements();
                            caught.removeAllElements();
                            bonusReady = false;
                            for (int i = 0; i < 10; i++) {
                                bonusReady = true;
                                short[] def = Manage_two.itemDataTable[9];
                                Enemy enemy = new Enemy();
                                enemy.init(def[0], def[1], def[2], def[3], def[4], def[5], def[6], def[7], def[8], def[11], true);
                                if (DataUtil.state == 3) {
                                    enemy.posY = 120;
                                }
                                enemy.spawnDelay = i * 20;
                                pending.addElement(enemy);
                            }
                            BaseScene.playSound(115);
                            spawnFlag = true;
                            bonusStarted = true;
                        }
                    } else if (elapsedTime - lastSpawnTime > 3000) {
                        lastSpawnTime = elapsedTime;
                        spawnFlag = false;
                        spawnTargets();
                    }
                } else {
                    // In bonus mode groups spawn every 3000 ms, and once bonusElapsed passes 60000
                    // during play a CoinSummary is added.
                    bonusHud.advance();
                    if (bonusElapsed > 60000 && state == 2) {
                        CoinSummary dialog = new CoinSummary(this);
                        dialog.init();
                        uiManager.addTask(dialog);
                    }
                    if (elapsedTime - lastSpawnTime > 3000) {
                        lastSpawnTime = elapsedTime;
                        spawnFlag = false;
                        spawnTargets();
                    }
                }
                wheelSprite.advance();
                // Queued enemies count down their delay and join caught when it reaches 0.
                for (int i = 0; i < pending.size(); i++) {
                    Enemy enemy = (Enemy) pending.elementAt(i);
                    if (enemy.spawnDelay == 0) {
                        pending.removeElement(enemy);
                        caught.addElement(enemy);
                    } else {
                        enemy.spawnDelay--;
                    }
                }
                if (flashTimer > 0) {
                    catchSprite.advance();
                    flashTimer--;
                }
                if (hookPhase == 1) {
                    magnetSprite.advance();
                } else if (hookPhase == 2) {
                    cloudSprite.advance();
                    waveSprite.advance();
                }
                if (board != null && board.current != null) {
                    board.current.advance();
                }
                if (board.previous != null) {
                    board.previous.advance();
                }
                // Enemies stand still in state 11.
                if (state != 11) {
                    for (int i = 0; i < caught.size(); i++) {
                        Enemy enemy = (Enemy) caught.elementAt(i);
                        enemy.update();
                        enemy.sprite.advance();
                    }
                }
            } else {
                // Round setup: a task is prepared when none is active.
                if (!taskActive) {
                    prepareTask();
                }
                // Adding 0 only recomputes progressPerStep and progressSteps for the current level.
                addProgress(0);
                // Play restarts from elapsedTime 0, with every enemy and shot list emptied and a
                // new group queued.
                state = 2;
                elapsedTime = 0;
                lastSpawnTime = 0;
                pending.removeAllElements();
                caught.removeAllElements();
                collected.removeAllElements();
                hits.removeAllElements();
                shots.removeAllElements();
                spawnTargets();
                board.selectUnit(22);
                GameManager.recordStore.execute();
                bonusStarted = false;
                // The snapshot taken here is what the bonus gain counter subtracts from, and sound
                // 124 marks the start of the bonus round.
                if (bonusMode) {
                    snapshot[0] = GameController.store.ints[8];
                    snapshot[1] = GameController.store.ints[2];
                    snapshot[2] = GameController.store.ints[6];
                    BaseScene.playSound(124);
                }
            }
        }

    }

    //松开发射按钮时计算飞行参数
    @Override
    public final void onRelease(int x, int y, int pointerId) {
        // Any release clears shotPending. Only the pointer that started the shot launches it, and
        // once launched, shotId is -1 so a second release does nothing.
        shotPending = false;
        if (shotId == pointerId) {
            shotWarned = false;
            if (activeShot != null) {
                activeShot.markDone();
                activeShot.setX(launchX);
                activeShot.setY(launchY);
                // The release point, offset by (46, 53), is compared with the launch origin. In
                // layout 0, a release at (700, 250) gives dx 252 and dy 110, and rise is 130 - 307
                // = -177.
                int dx = launchX - (x - 46);
                int dy = launchY - (y - 53);
                int rise = launchMax - launchY;
                // accel is the slope dy / dx in 1/1024 units, here 110 * 1024 / 252 = 446. speed
                // is dx * rise / dy, here -406 after the shift. A zero divisor is replaced by 1.
                int accel = (dy << 10) / (dx == 0 ? 1 : dx);
                int speed = (dx * rise << 10) / (dy == 0 ? 1 : dy) >> 10;
                // maxDist is the number of track steps before the shot stops: speed divided by the
                // track's x step, taken as a positive count.
                int maxDist = Math.abs(speed / activeShot.getStepX());
                activeShot.setTrackX(launchX);
                activeShot.setTrackY(launchY);
                activeShot.setMaxSteps(maxDist);
                activeShot.setSpeed(speed);
                activeShot.setSlope(rise);
                activeShot.setAnchorY(accel);
                activeShot.setLimitY(launchMax);
                shotId = -1;
            }
            activeShot = null;
        }

    }

    //绘制背景
    @Override
    public final void onRenderOverlay(Painter painter) {
        // Background: image 93 at the origin and three copies of ground image 94 along the bottom.
        // One copy is at bgScroll and two sit one width to its left, 2 px either side, so the
        // strip stays filled as bgScroll grows until onRender wraps it.
        short[] pose = ResourceCache.getIndexPose(94);
        DrawUtil.drawIconAt(painter, 93, 0, 0);
        DrawUtil.drawIconAt(painter, 94, bgScroll, GameCore.screenHeight - pose[3]);
        DrawUtil.drawIconAt(painter, 94, bgScroll - pose[2] - 2, GameCore.screenHeight - pose[3]);
        DrawUtil.drawIconAt(painter, 94, bgScroll - pose[2] + 2, GameCore.screenHeight - pose[3]);
    }

    //加载动画资源并重置关卡数据
    @Override
    public final void onUpdate() {
        // Preloads animations 0 to 66 and board units 22 and 11 to 21, rebuilds the stage vectors
        // from ints[0], and resets the round counters, the round length of 600000 ms and touchX to
        // the viewport centre. board must already exist, which is why onStart creates it first.
        shotWarned = false;
        for (int i = 0; i < 67; i++) {
            ResourceCache.getAnim(i);
        }
        board.loadUnit(22);
        board.selectUnit(22);
        for (int i = 0; i < 11; i++) {
            board.loadUnit(i + 11);
        }
        GameController.store.ints[2] = 0;
        caught = new Vector();
        drawList = new Vector();
        targets = new Vector();
        loadStage(GameController.store.ints[0]);
        board.current.setNextState((byte) 0);
        GameController.store.ints[12] = 0;
        GameController.store.ints[11] = 0;
        GameController.store.ints[10] = 0;
        GameController.store.ints[9] = 0;
        GameController.store.ints[1] = 600000;
        comboCount = 0;
        levelIndex = 0;
        touchX = GameCore.viewportWidth / 2;
        effects = new Vector();
    }

    /**
     * Busy while the UI task manager still has work, so uiManager must already be set through
     * onOpen(TaskManager).
     */
    @Override
    public final boolean isBusy() {
        return !uiManager.isIdle();
    }

    /**
     * Plays sound 0, the same call resetGame makes.
     */
    @Override
    public final void onHide() {
        BaseScene.playSound(0);
    }
}
