/*
 * Checks the rules of judging, round end, settings and the record store on a GameConfig and on a
 * RhythmTrack made directly, with no dance screen involved. The program is still started so that
 * the store exists and getInstance has a fresh config. Before every test all ten rows of the track
 * are emptied, so only notes placed by note() or by hand take part. A row is {direction bits, y,
 * miss mark, hit bits}.
 */
package ixnerel;

import static ixnerel.Emulator.*;
import static org.junit.Assert.*;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules that the jobs rest on: judging and ending rounds, settings, and the record store. */
public class RulesTest {

    private GameConfig config;
    private RhythmTrack track;
    private int[][] lanes;

    @Before
    public void startProgram() throws Exception {
        start();
        config = GameConfig.getInstance();
        track = new RhythmTrack();
        track.loadChart();
        lanes = (int[][]) get(track, "lanes");
        for (int i = 0; i < 10; i++) {
            // 0x10 is the mask of an empty row, and y 200 is far from the scoring range of 0..25.
            lanes[i] = new int[] {0x10, 200, 0, 0};
        }
    }

    @After
    public void stopProgram() throws Exception {
        stop();
    }

    /** Puts a fresh note with these direction bits at y in row 0. */
    private void note(int mask, int y) {
        lanes[0] = new int[] {mask, y, 0, 0};
    }

    @Test
    public void hitWindowsScoreByDistanceFromTheHitLine() {
        // Pairs of y and points: 10 gives 50; 6 and 14 give 30; 5, 15, 0 and 25 give 10; -1 and 26
        // give nothing; hence 1 perfect, 2 good and 4 ok hits.
        int[][] yAndPoints = {{10, 50}, {6, 30}, {14, 30}, {5, 10}, {15, 10}, {0, 10}, {25, 10},
            {-1, 0}, {26, 0}};
        for (int[] c : yAndPoints) {
            config.score = 0;
            // Each case gets a fresh row, so the hit bits of the previous case do not block it.
            note(1, c[0]);
            track.onKeyHit(config.leftKey);
            assertEquals("y " + c[0], c[1], config.score);
        }
        assertEquals(1, track.perfectCount);
        assertEquals(2, track.goodCount);
        assertEquals(4, track.okCount);
    }

    @Test
    public void aHitBitStopsASecondScoreAndEndsTheMissStreak() {
        // The note has directions 1 and 2 at y 10; a hit ends the streak of 3, a second left press
        // scores nothing, up scores another 50 and right, not in the note, scores nothing.
        note(1 | 2, 10);
        track.missStreak = 3;
        track.onKeyHit(config.leftKey);
        assertEquals(0, track.missStreak);
        track.onKeyHit(config.leftKey);
        assertEquals(50, config.score);
        track.onKeyHit(config.upKey);
        assertEquals(100, config.score);
        track.onKeyHit(config.rightKey);
        assertEquals(100, config.score);
    }

    @Test
    public void aMissIsCountedOncePerNote() {
        // Rows 0, 1 and 2 all sit at y 0: row 0 a note, row 1 empty, row 2 a note whose miss slot
        // already holds 100; only row 0 gives a miss, and its miss slot becomes -1.
        note(4, 0);
        lanes[1] = new int[] {0x10, 0, 0, 0};
        lanes[2] = new int[] {8, 0, 100, 0};
        track.advanceNotes();
        assertEquals(1, track.missCount);
        assertEquals(1, track.missStreak);
        assertEquals(-1, lanes[0][2]);
        track.advanceNotes();
        // The second step moves the missed note to y 255, and the third counts no new miss.
        assertEquals(255, lanes[0][1]);
        track.advanceNotes();
        assertEquals(1, track.missCount);
    }

    @Test
    public void roundEndsOnFourMissesInARowOrOnTheLevelsMissRate() {
        track.missStreak = 4;
        assertTrue(track.isRoundLost());
        track.missStreak = 0;
        // With 30 notes, even 29 misses do not end the round.
        track.noteIndex = 30;
        track.missCount = 29;
        assertFalse("no rate until more than 30 notes", track.isRoundLost());
        // At 100 notes, each level is lost at one miss past its limit: level 1 at 16, not 15;
        // level 2 at 11, not 10; level 3 at 31, not 30.
        int[][] levelMissesOf100AndEnd = {{1, 16, 1}, {1, 15, 0}, {2, 11, 1}, {2, 10, 0},
            {3, 31, 1}, {3, 30, 0}};
        track.noteIndex = 100;
        for (int[] c : levelMissesOf100AndEnd) {
            config.level = c[0];
            track.missCount = c[1];
            assertEquals("level " + c[0] + " misses " + c[1], c[2] == 1, track.isRoundLost());
        }
    }

    @Test
    public void lifeGaugeIsTheLargerOfMissRateAndStreak() {
        // A streak of 3 gives 75; with 20 notes the miss rate does not yet count, even at 20
        // misses.
        track.missStreak = 3;
        track.noteIndex = 20;
        track.missCount = 20;
        assertEquals(75, track.calcLifeLost());
        // With 40 notes, 6 misses at level 1 and 4 at level 2 fill the gauge to 100, while 12 at
        // level 3 give 99.
        track.noteIndex = 40;
        track.missCount = 6;
        assertEquals(100, track.calcLifeLost());
        config.level = 2;
        track.missCount = 4;
        assertEquals(100, track.calcLifeLost());
        config.level = 3;
        track.missCount = 12;
        assertEquals(99, track.calcLifeLost());
    }

    @Test
    public void chartEndAdvancesTheLevelAndProgressCountsFetchedNotes() throws Exception {
        int length = ((byte[]) get(track, "chart")).length;
        // length / 2 - 1 is 149 for the 300-byte chart, and progress already reads 50 there.
        track.noteIndex = length / 2 - 1;
        assertEquals(50, track.getProgress());
        // One note short of the end the chart is not finished and the level stays at 1; at the
        // end, the check itself moves the level to 2.
        track.noteIndex = length - 1;
        assertFalse(track.isChartEnded());
        assertEquals(1, config.level);
        track.noteIndex = length;
        assertTrue(track.isChartEnded());
        assertEquals(2, config.level);
        // A track with no chart loaded reports 0.
        assertEquals(0, new RhythmTrack().getProgress());
    }

    @Test
    public void settingsSaveAndLoadThroughTheStoreOrDefaultWhenEmpty() throws Exception {
        config.bestScore2 = 80;
        config.level = 3;
        config.viewFarKey = Canvas.KEY_NUM0;
        config.musicOn = false;
        config.save();
        GameConfig loaded = stored();
        assertEquals(80, loaded.bestScore2);
        assertEquals(3, loaded.level);
        assertEquals(Canvas.KEY_NUM0, loaded.viewFarKey);
        // viewLeftKey was not changed, so it loads as its default, KEY_NUM4.
        assertEquals(Canvas.KEY_NUM4, loaded.viewLeftKey);
        assertFalse(loaded.musicOn);

        // With the settings store deleted, a new load falls back to the defaults: no best scores,
        // level 1, leftKey -3, viewFarKey KEY_NUM9 and music on.
        assertTrue(new RecordStoreHelper("sysdb").deleteStore("sysdb"));
        loaded = stored();
        assertEquals(0, loaded.bestScore2);
        assertEquals(1, loaded.level);
        assertEquals(-3, loaded.leftKey);
        assertEquals(Canvas.KEY_NUM9, loaded.viewFarKey);
        assertTrue(loaded.musicOn);
    }

    @Test
    public void duplicateKeysAreFoundAnywhereInTheMap() {
        assertFalse(config.hasDuplicateKeys());
        // A direction key shared with a view key counts, as does a clash between two view keys
        // after the defaults are restored.
        config.viewFarKey = config.leftKey;
        assertTrue(config.hasDuplicateKeys());
        config.setDefaultKeys();
        config.viewNearKey = config.viewFarKey;
        assertTrue(config.hasDuplicateKeys());
    }

    @Test
    public void levelStopsAtThreeAndIsRepairedWhenOutOfRange() {
        config.level = 2;
        // From 2, the second nextLevel leaves the level at 3.
        config.nextLevel();
        config.nextLevel();
        assertEquals(3, config.level);
        // getLevel gives 1 for a level below 1 or above 3.
        config.level = 0;
        assertEquals(1, config.getLevel());
        config.level = 4;
        assertEquals(1, config.getLevel());
    }

    @Test
    public void bestScoreIsKeptForTheCurrentLevelOnly() throws Exception {
        config.level = 2;
        config.score = 40;
        config.updateBestScore();
        // A lower score, 30, does not replace the stored best of 40, and the other levels keep 0.
        config.score = 30;
        config.updateBestScore();
        GameConfig loaded = stored();
        assertEquals(40, loaded.bestScore2);
        assertEquals(0, loaded.bestScore1);
        assertEquals(0, loaded.bestScore3);
    }

    @Test
    public void recordStoreHelperPositionsGrowthAndDeletes() throws Exception {
        RecordStoreHelper store = new RecordStoreHelper("names");
        StringBuffer longName = new StringBuffer();
        // 38 appends of "name" give 152 characters, a record longer than the short ones elsewhere.
        while (longName.length() < 150) {
            longName.append("name");
        }
        store.addRecord(entry(7, longName.toString()));
        store.addRecord(entry(9, "al"));
        assertArrayEquals(store.enumerateRecords().nextRecord(), store.getRecord(0));
        // With two records, number 3 gives null.
        assertNull(store.getRecord(3));
        Hashtable scores = new Hashtable();
        store.loadAllEntries(scores);
        assertEquals(Integer.valueOf(7), scores.get(longName.toString()));
        assertEquals(Integer.valueOf(9), scores.get("al"));
        // Deleting a record that does not exist gives false instead of throwing.
        assertFalse(store.deleteRecord(99));
        assertTrue(store.deleteStore("names"));
        assertFalse(store.opened);
        assertEquals(0, new RecordStoreHelper("names").getRecordCount());
    }
}
