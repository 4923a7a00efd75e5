/*
 * Runs each job as a player would, through soft-key labels and key codes sent to the emulator,
 * with a fresh program started before every test and stopped after it. Results are read from
 * private fields of the canvases and the RhythmTrack, from the screen's pixels, and from stored,
 * which shows what reached the record store. openStage and play lead from the main menu to the
 * dance screen; playAlong and hold keep pressing keys while the dance loop runs, until a condition
 * holds.
 */
package ixnerel;

import static ixnerel.Emulator.*;
import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordEnumeration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nec.media.AudioClip;

/** One test for each job that the game offers, run through TheMidlet in the emulator. */
public class JobsTest {

    @Before
    public void startProgram() throws Exception {
        start();
    }

    @After
    public void stopProgram() throws Exception {
        stop();
    }

    @Test
    public void startShowsMainMenuThatOpensAndWraps() throws Exception {
        MainMenuCanvas menu = (MainMenuCanvas) current();
        // The closed main menu offers two commands; opening it swaps them for "选择 返回".
        assertEquals("菜单 退出", commands());
        command("菜单");
        assertEquals(MainMenuCanvas.MENU_ACTIVE, getInt(menu, "menuOpen"));
        assertEquals("选择 返回", commands());
        // From the first item, index 0, up wraps to the last, 4; two presses down then wrap 4 to 0
        // and 0 to 1.
        key(-1);
        assertEquals(4, getInt(menu, "selectedIndex"));
        key(-2);
        key(-2);
        assertEquals(1, getInt(menu, "selectedIndex"));
        command("返回");
        assertEquals(MainMenuCanvas.MENU_NONE, getInt(menu, "menuOpen"));
        assertEquals("菜单 退出", commands());
    }

    @Test
    public void exitSoftKeyAndMenuItemEndTheMidlet() throws Exception {
        command("退出");
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof TheMidlet);
        start();
        command("菜单");
        // Up from index 0 wraps to 4, the exit item of the main menu.
        key(-1);
        // Only the press is sent, and the end is polled with waitFor rather than through key,
        // whose release and settle go through the display of the MIDlet that is ending.
        display().keyPressed(-5);
        waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof TheMidlet));
    }

    @Test
    public void danceScreenLoadsThenShowsStage() throws Exception {
        DanceCanvas dance = openStage();
        // The load counter stands at 10 once the stage is ready.
        assertEquals(10, getInt(dance, "loadProgress"));
        assertEquals("开始 菜单", commands());
        // The scene's box, the HUD and the top arrows, as paint draws them through Graphics3D.
        waitFor(() -> pixel(40, 180) == 0x808080 && pixel(200, 225) == 0x404040
                && pixel(10, 20) == 0x30c030);
    }

    @Test
    public void startPlaysTheLevelChartWithMusic() throws Exception {
        DanceCanvas dance = play();
        RhythmTrack track = track(dance);
        // The level 1 chart is 300 bytes long.
        assertEquals(300, ((byte[]) get(track, "chart")).length);
        int[][] lanes = (int[][]) get(track, "lanes");
        // lanes[0][1] is row 0's y; it falling below its first value shows the notes moving.
        int y = lanes[0][1];
        waitFor(() -> lanes[0][1] < y);
        assertEquals(Boolean.TRUE, get(dance, "musicPlaying"));
        assertEquals("暂停 菜单", commands());
    }

    @Test
    public void directionKeysScoreAndMissesShowOnTheHud() throws Exception {
        DanceCanvas dance = play();
        RhythmTrack track = track(dance);
        // Play continues only until the first points are scored.
        playAlong(track, () -> GameConfig.getInstance().score > 0);
        GameConfig config = GameConfig.getInstance();
        assertTrue(track.perfectCount + track.goodCount + track.okCount > 0);
        // Scoring 50, 30 and 10 per perfect, good and ok hit must account for the whole score.
        assertEquals(config.score, 50 * track.perfectCount + 30 * track.goodCount + 10 * track.okCount);
        waitFor(() -> track.missCount > 0);
        // The progress bar's red start and the life gauge's black top, over score.png.
        waitFor(() -> pixel(47, 247) == 0xff0000 && pixel(18, 228) == 0);
    }

    @Test
    public void roundEndsOnMissesThenOnChartEnd() throws Exception {
        DanceCanvas dance = play();
        RhythmTrack track = track(dance);
        // Once the first points come in, no more keys are pressed, so notes pass unhit until four
        // misses in a row end the round.
        playAlong(track, () -> GameConfig.getInstance().score > 0);
        long score = GameConfig.getInstance().score;
        waitFor(() -> dance.state == dance.stateResult);
        assertEquals(4, track.missStreak);
        // The score cannot change once play stops, so the stored best for level 1 must equal it.
        assertEquals(score, stored().bestScore1);
        assertEquals("开始 菜单", commands());
        command("开始");
        assertEquals(dance.statePlaying, dance.state);
        assertEquals(0, GameConfig.getInstance().score);
        // Moving noteIndex to the end of the chart makes the chart count as finished, which ends
        // the round with a rating and moves the level from 1 to 2.
        track.noteIndex = ((byte[]) get(track, "chart")).length;
        waitFor(() -> dance.state == dance.stateRating);
        assertEquals(2, GameConfig.getInstance().level);
    }

    @Test
    public void pauseStopsNotesAndMusicAndResumeKeepsThePosition() throws Exception {
        DanceCanvas dance = play();
        int[][] lanes = (int[][]) get(track(dance), "lanes");
        // Waiting until row 0 is above y 200 makes sure the notes have moved before pausing.
        waitFor(() -> lanes[0][1] < 200);
        command("暂停");
        assertEquals(dance.statePaused, dance.state);
        assertEquals(Boolean.FALSE, get(dance, "musicPlaying"));
        int y = lanes[0][1];
        // 150 ms with an unchanged y shows the loop no longer moves notes while paused.
        Thread.sleep(150);
        assertEquals(y, lanes[0][1]);
        command("开始");
        assertEquals(dance.statePlaying, dance.state);
        // After resuming, the notes may already have moved on, so only "not lower" is required.
        assertTrue(lanes[0][1] <= y);
        assertEquals(Boolean.TRUE, get(dance, "musicPlaying"));
    }

    @Test
    public void inGameMenuItems() throws Exception {
        DanceCanvas dance = openStage();
        command("菜单");
        assertEquals(dance.stateMenu, dance.state);
        assertEquals("选择", commands());
        // In-game, up from index 0 also wraps to 4; two presses down then reach 1, where select
        // opens the difficulty choice.
        key(-1);
        assertEquals(4, getInt(dance, "menuSelection"));
        key(-2);
        key(-2);
        key(-5);
        assertEquals(dance.stateDifficulty, dance.state);
        // One press right raises the level from 1 to 2, and choosing saves it at once, as the
        // store check shows.
        key(-4);
        command("选择");
        assertEquals(dance.statePlaying, dance.state);
        assertEquals(2, stored().level);

        command("菜单");
        // The next item down turns the music off, both in memory and in the store, and stops the
        // playing music.
        key(-2);
        key(-5);
        assertFalse(GameConfig.getInstance().musicOn);
        assertEquals(Boolean.FALSE, get(dance, "musicPlaying"));
        assertFalse(stored().musicOn);

        key(-2);
        key(-5);
        assertTrue(current() instanceof KeyHelpCanvas);
        command("返回");
        assertSame(dance, current());

        // Three presses up return to the first item, where select resumes play.
        key(-1);
        key(-1);
        key(-1);
        key(-5);
        assertEquals(dance.statePlaying, dance.state);
        assertEquals("暂停 菜单", commands());

        command("菜单");
        // Up from the first item reaches 4, which leaves the stage for the main menu.
        key(-1);
        // The loop thread is read before leaving, to check afterwards that it has ended.
        Thread loop = (Thread) get(dance, "gameThread");
        key(-5);
        assertNull(get(dance, "gameThread"));
        // The figures are disposed only after the dance loop has ended.
        assertFalse(loop.isAlive());
        assertEquals(MainMenuCanvas.MENU_ACTIVE, getInt(current(), "menuOpen"));
    }

    @Test
    public void viewKeysTurnTiltAndZoomWithinBounds() throws Exception {
        DanceCanvas dance = openStage();
        // Turning sway off first keeps the yaw from moving on its own, so the changes below come
        // from the keys alone.
        key(Canvas.KEY_STAR);
        assertEquals(Boolean.FALSE, get(dance, "swayEnabled"));
        int yaw = getInt(dance, "yawAngle");
        hold(Canvas.KEY_NUM4, () -> getInt(dance, "yawAngle") > yaw);
        hold(Canvas.KEY_NUM6, () -> getInt(dance, "yawAngle") < yaw);
        // Holding the key past the bound must leave the pitch at 2560, and the other way at 2148;
        // hold checks that the value stays there.
        hold(Canvas.KEY_NUM8, () -> getInt(dance, "pitchAngle") == 2560);
        hold(Canvas.KEY_NUM2, () -> getInt(dance, "pitchAngle") == 2148);
        // The zoom runs from 4 to 12; at 12 the girl's layout has scale 1920, so NecGraphics draws
        // her box 1920 / 16 = 120 pixels wide.
        hold(Canvas.KEY_NUM7, () -> getInt(dance, "zoom") == 12);
        assertEquals(1920, ((com.nec.mascotcapsule.v3.FigureLayout) get(dance, "girlLayout")).getScaleX());
        hold(Canvas.KEY_NUM9, () -> getInt(dance, "zoom") == 4);
        key(Canvas.KEY_STAR);
        int still = getInt(dance, "yawAngle");
        // With sway on again, the yaw changes with no key held.
        waitFor(() -> getInt(dance, "yawAngle") != still);
    }

    @Test
    public void keySettingsAssignRestoreHelpAndRefuseDuplicates() throws Exception {
        command("菜单");
        // From index 0, one press down and select open the key settings.
        key(-2);
        key(-5);
        KeySettingCanvas settings = (KeySettingCanvas) current();
        GameConfig config = GameConfig.getInstance();
        // Select starts the first entry, upKey; the next key press is what gets assigned.
        key(-5);
        key(Canvas.KEY_NUM5);
        assertEquals(Canvas.KEY_NUM5, config.upKey);
        // The star key clears the entry to -1, and the pound key opens a help Form.
        key(Canvas.KEY_STAR);
        assertEquals(-1, config.upKey);
        key(Canvas.KEY_POUND);
        assertTrue(current() instanceof Form);
        command("返回");
        assertSame(settings, current());

        key(-3);
        // Confirming here shows an Alert while the store already holds upKey as -1.
        command("确定");
        assertTrue(current() instanceof Alert);
        assertEquals(-1, stored().upKey);
        command("OK");
        assertSame(settings, current());
        // Cancelling leaves the in-memory upKey at -1 and returns to the main menu.
        command("取消");
        assertEquals(-1, GameConfig.getInstance().upKey);
        assertTrue(current() instanceof MainMenuCanvas);

        key(-2);
        key(-5);
        // This time the key press lands on leftKey, and confirming saves it and goes straight back
        // to the main menu.
        key(Canvas.KEY_NUM0);
        command("确定");
        assertEquals(Canvas.KEY_NUM0, stored().leftKey);
        assertTrue(current() instanceof MainMenuCanvas);
    }

    @Test
    public void highScoresShowStoredBestAndGoBack() throws Exception {
        GameConfig config = GameConfig.getInstance();
        // The best score is set directly at level 2, so the high-score screen has a stored value
        // to show.
        config.level = 2;
        config.score = 120;
        config.updateBestScore();
        command("菜单");
        // Two presses down from index 0 reach item 2, the high scores.
        key(-2);
        key(-2);
        key(-5);
        assertTrue(current() instanceof HighScoreCanvas);
        assertEquals(120, stored().bestScore2);
        // The menu behind is painted over.
        waitFor(() -> pixel(200, 250) == 0xffffff);
        command("返回");
        assertEquals(MainMenuCanvas.MENU_ACTIVE, getInt(current(), "menuOpen"));
    }

    @Test
    public void helpShowsTextAndGoesBack() throws Exception {
        command("菜单");
        // Two presses up from index 0 go 0, 4, 3, the help item; its form holds 10 items.
        key(-1);
        key(-1);
        key(-5);
        assertEquals(10, ((HelpForm) current()).size());
        command("返回");
        assertEquals(MainMenuCanvas.MENU_ACTIVE, getInt(current(), "menuOpen"));
    }

    @Test
    public void settingsSurviveARestart() throws Exception {
        // The file store keeps records across starts; the first start exists only so the settings
        // store can be deleted, and the next one begins from the defaults, level 1.
        start("file");
        new RecordStoreHelper("sysdb").deleteStore("sysdb");
        start("file");
        GameConfig config = GameConfig.getInstance();
        assertEquals(1, config.level);
        config.level = 3;
        config.leftKey = Canvas.KEY_NUM5;
        config.musicOn = false;
        config.score = 70;
        // updateBestScore writes the whole settings record, so the level, the key and the music
        // switch changed above survive the restart along with the best score.
        config.updateBestScore();
        start("file");
        config = GameConfig.getInstance();
        assertEquals(3, config.level);
        assertEquals(Canvas.KEY_NUM5, config.leftKey);
        assertFalse(config.musicOn);
        assertEquals(70, config.bestScore3);
        // A plain save must also persist, turning the music back on.
        config.musicOn = true;
        config.save();
        start("file");
        assertTrue(GameConfig.getInstance().musicOn);
    }

    @Test
    public void recordStoreHelperCalls() throws Exception {
        RecordStoreHelper store = new RecordStoreHelper("scores");
        assertTrue(store.opened);
        // Two records are added, then each is read back both through an enumeration and by number,
        // and loadAllEntries maps each name to its score.
        store.addRecord(entry(30, "ann"));
        store.addRecord(entry(50, "bob"));
        assertEquals(2, store.getRecordCount());
        RecordEnumeration all = store.enumerateRecords();
        all.nextRecord();
        assertArrayEquals(all.nextRecord(), store.getRecord(2));
        Hashtable scores = new Hashtable();
        store.loadAllEntries(scores);
        assertEquals(Integer.valueOf(30), scores.get("ann"));
        assertEquals(Integer.valueOf(50), scores.get("bob"));
        // Deleting one record leaves one; after the store is closed and deleted, reopening the
        // same name gives an empty store.
        assertTrue(store.deleteRecord(1));
        assertEquals(1, store.getRecordCount());
        assertTrue(store.close());
        assertTrue(store.deleteStore("scores"));
        assertEquals(0, new RecordStoreHelper("scores").getRecordCount());
    }

    @Test
    public void musicStartsAgainAtItsEndWhilePlaying() throws Exception {
        DanceCanvas dance = play();
        AtomicInteger ends = new AtomicInteger();
        ((AudioClip) get(dance, "bgmClip")).addAudioListener((clip, action, cycle) -> ends.incrementAndGet());
        // Notes are hit meanwhile, so the round is not lost to misses before the music wraps.
        playAlong(track(dance), () -> ends.get() == 2);
        assertEquals(dance.statePlaying, dance.state);
    }

    private static DanceCanvas openStage() throws Exception {
        command("菜单");
        key(-5);
        DanceCanvas dance = (DanceCanvas) current();
        // The dance screen loads on the dance loop, so openStage waits for the ready state before
        // returning.
        waitFor(() -> dance.state == dance.stateReady);
        return dance;
    }

    private static DanceCanvas play() throws Exception {
        DanceCanvas dance = openStage();
        command("开始");
        return dance;
    }

    private static RhythmTrack track(DanceCanvas dance) throws Exception {
        return (RhythmTrack) get(dance, "rhythmTrack");
    }

    private static void hold(int key, Callable<Boolean> until) throws Exception {
        display().keyPressed(key);
        waitFor(until);
        // After the bound is reached, the key stays held another 150 ms, and the value must still
        // be at the bound.
        Thread.sleep(150);
        assertTrue("bound kept", until.call());
        display().keyReleased(key);
        settle();
    }

    /** Presses the direction of each note that comes into the hit window, until done. */
    private static void playAlong(RhythmTrack track, Callable<Boolean> done) throws Exception {
        int[][] lanes = (int[][]) get(track, "lanes");
        // Bit 0 of a note's direction mask is pressed with -3, bit 1 with -1, bit 2 with -2 and
        // bit 3 with -4; -3 is the default leftKey and bit 1 is hit by upKey in RulesTest.
        int[] keys = {-3, -1, -2, -4};
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            for (int i = 0; i < 10; i++) {
                // A row is an unhit note when its mask is not the empty mark 0x10, its hit bits in
                // slot 3 are still 0 and its y is from 5 to 25, inside the 0..25 range that
                // RulesTest shows scoring.
                if (lanes[i][0] != 0x10 && lanes[i][1] >= 5 && lanes[i][1] <= 25 && lanes[i][3] == 0) {
                    for (int bit = 0; bit < 4; bit++) {
                        if ((lanes[i][0] & (1 << bit)) != 0) {
                            key(keys[bit]);
                        }
                    }
                    // After every direction of the note is pressed, its hit bits must equal its
                    // mask.
                    assertEquals("every direction of the note hit", lanes[i][0], lanes[i][3]);
                }
            }
            Thread.sleep(5);
        }
    }
}
