/*
 * Plays one round of the rhythm game: bytes of a chart resource, each a bitmask of directions,
 * feed ten rows that scroll up the screen, and key presses are scored against rows near the hit
 * line. loadChart resets counters and fills the rows; advanceNotes moves each row up, refills rows
 * leaving the top from the chart and records misses; onKeyHit maps a key to a direction and judges
 * it. Drawing and the status queries read the same lanes array and counters. advanceNotes and
 * onKeyHit are synchronized, so a scroll step and a key judgement never interleave.
 */
package ixnerel;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RhythmTrack {

    /**
     * The four direction bits combine, so a chart byte of 0x5 asks for left and down together.
     */
    private final int maskLeft = 0x1; //方向键掩码，左键为1
    private final int maskUp = 0x2; //方向键掩码，上键

    private final int maskDown = 0x4; //方向键掩码，下键
    private final int maskRight = 0x8; //方向键掩码，右键

    /**
     * Lies outside the four direction bits, so masking a blank row with any direction yields 0 and
     * nothing is drawn or judged.
     */
    private final int blankNote = 0x10; //空的箭头
    /**
     * Rows start at 240 + 24*i, i.e. 240 to 456, at or below the bottom edge of the lane clip
     * (10+230=240).
     */
    private final int spawnY = 240; //箭头的初始y坐标
    /**
     * Recycled rows re-enter 15 pixels under the clip edge, so a new arrow scrolls into view
     * rather than popping up.
     */
    private final int offscreenY = 255; //箭头重新出现的y坐标

    private final int scrollStep = 5; //箭头每次移动像素
    private final int hitLineY = 10; //拍击线Y坐标

    private final int startCount = 0;
    private final int judgeMaxY = 25; //判定区域的最大y坐标
    public final int rowSpacing = 25;

    public final int frameWidth = 25; //箭头图像的帧宽
    private final int perfectWindow = 10;
    private final int goodWindow = 5;
    private final int scoreFull = 50; //“很完美”的分数
    private final int scoreGood = 30; //“非常好”的分数
    private final int scoreOk = 10; //“还不错”的分数

    private int frameCounter; //帧计数，用于轮换箭头图像

    private Image arrowImage; //箭头图片
    /**
     * Per row: [0] note bitmask or blankNote, [1] y, [2] judgement to show (0 none, -1 miss,
     * 10/30/50 score, 100 already shown), [3] direction bits already hit, set to the whole note on
     * a miss.
     */
    private int[][] lanes; //记录箭头行信息
    private boolean flashPhase; //对拍击线闪烁状态的控制

    private Random random;

    private byte[] chart;
    /**
     * Index of the next chart byte; it counts every byte handed to a row, blanks included, and
     * stops at chart.length.
     */
    int noteIndex;
    int missStreak;
    int missCount;

    int perfectCount;
    int goodCount;
    int okCount;

    public RhythmTrack() throws Exception {
        // Only the image and row storage are set up here; chart stays null until loadChart, which
        // must run before isChartEnded or advanceNotes.
        arrowImage = Image.createImage("/ixnerel/res/arrow.png");
        random = new Random();
        lanes = new int[10][4];

    }

    public boolean isChartEnded() {
        // True once every chart byte has been handed to a row, which happens while the last notes
        // are still scrolling; each true result also advances the level in GameConfig.
        if ( (noteIndex + 1) > chart.length) {
            //关卡结束，到下一关
            GameConfig.getInstance().nextLevel();
            return true;
        }
        return false;
    }

    public boolean isRoundLost() {
        //连续四个漏掉
        if (missStreak >= 4) {
            return true;
        }
        // Until more than 30 bytes are consumed only the streak rule applies, which also keeps
        // noteIndex from being zero in the division. E.g. at level 1 with noteIndex 40, 7 misses
        // give 700/40=17 > 15 and lose, while 6 give exactly 15 and do not.
        if (GameConfig.getInstance().level == 1) {
            if (noteIndex > 30) {
                if ( (missCount * 100 / noteIndex) > 15) {
                    return true;
                }
            } else {
                return false;
            }
        } else if (GameConfig.getInstance().level == 2) {
            if (noteIndex > 30) {
                if ( (missCount * 100 / noteIndex) > 10) {
                    return true;
                }
            } else {
                return false;
            }
        } else if (GameConfig.getInstance().level == 3) {
            if (noteIndex > 30) {
                if ( (missCount * 100 / noteIndex) > 30) {
                    return true;
                }
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * The life lost, a 0-100 gauge. Each level's factor makes its miss threshold equal 100
     * (15%×667, 10%×1000, 30%×333), and four straight misses give 4×25=100. The larger value wins.
     */
    public int calcLifeLost() {
        int score = missStreak * 25;
        if (GameConfig.getInstance().level == 1) {
            if (noteIndex > 30) {
                // Integer division: 6 misses of 40 give 4002/40=100, the full gauge, at the same
                // point where isRoundLost starts to count the round lost.
                score = (missCount * 667) / noteIndex;
            } else {
                score = 0;
            }
        } else if (GameConfig.getInstance().level == 2) {
            if (noteIndex > 30) {
                score = (missCount * 1000) / (noteIndex);
            } else {
                score = 0;
            }
        } else {
            if (noteIndex > 30) {
                score = (missCount * 333) / noteIndex;
            } else {
                score = 0;
            }
        }
        return score > missStreak * 25 ? score : missStreak * 25;
    }

    public void loadChart() {
        String chartPath = "/ixnerel/res/" + GameConfig.getInstance().getLevel() +
                ".dat";
        try {
            // Counters and noteIndex must be zeroed before the chart is read and rows are filled,
            // because nextNote advances noteIndex.
            missStreak = 0;
            missCount = 0;
            perfectCount = 0;
            goodCount = 0;
            okCount = 0;

            noteIndex = 0; //当前拍子索引
            chart = readResource(chartPath);
            GameConfig.getInstance().score = 0L;

            //初始化对节奏轨道的绘制
            for (int i = 0; i < 10; i++) {
                // Consumes the first ten chart bytes, one per row, so noteIndex is 10 afterwards
                // for any chart of at least ten bytes.
                lanes[i][0] = nextNote(); //获取下一个箭头
                lanes[i][1] = spawnY + (24 * i); //箭头初始y坐标
                lanes[i][2] = 0; //箭头状态
                lanes[i][3] = 0; //按键状态
            }

        } catch (Exception e) {
        }
    }

    /**
     * Frame for one direction of a note, or -1 if the note lacks that bit. (frameCounter%3)*4
     * picks one of three variants, plus 8 to 11 by direction; e.g. frameCounter 4 and up give
     * 4+9=13. The counter advances on every call, hit or not, and wraps after 65530.
     */
    private int pickFrame(int symbol, int maskCode, int row) {
        int variant = (frameCounter % 3) * 4;
        frameCounter++;
        if (frameCounter > 65530) {
            frameCounter = 0;
        }
        // A switch on these fields compiles because final int fields with constant initializers
        // are constant expressions in Java.
        if ( (symbol & maskCode) > 0) {
            switch (maskCode) {

            case maskLeft:
                return variant + 8;

            case maskUp:
                return variant + 9;

            case maskDown:
                return variant + 10;

            case maskRight:
                return variant + 11;
            }
        }
        return -1;
    }

    public void drawTopArrows(Graphics g) {
        //画顶部四个待击箭头
        for (int i = 0; i < 4; i++) {
            // Columns are 30 pixels apart; drawing the image at 5+i*5 lines frame i up with the
            // clip at 5+i*30, so columns show frames 0-3 and the faded branch shows frames 4-7.
            g.setClip(5 + (i * frameWidth) + (i * 5), 10, 25, 25);
            if (flashPhase) {
                //画不褪色的箭头
                g.drawImage(arrowImage, 5 + (i * 5), 10,
                            Graphics.TOP | Graphics.LEFT);
            } else {
                //画褪色箭头,通过利用clip偏移图像实现
                g.drawImage(arrowImage, 5 + (i * 5) - (4 * frameWidth), 10,
                            Graphics.TOP | Graphics.LEFT);
            }

        }
        flashPhase = !flashPhase;
    }

    public void drawLanes(Graphics g) {
        g.setClip(5, 10, 100, 230);
        for (int i = 0; i < 10; i++) {
            int maskCode = maskLeft;
            for (int j = 0; j < 4; j++) {
                int frameIndex = pickFrame(lanes[i][0], maskCode, i);
                if (frameIndex > -1) {
                    // frameIndex%4 recovers the direction column, so lane arrows share the x of
                    // the top arrows; e.g. frameIndex 13 is up, clipped at x 35 with the image
                    // drawn at 35-325=-290.
                    g.setClip(5 + ( (frameIndex % 4) * 30), lanes[i][1], 25, 25);
                    g.drawImage(arrowImage, 5 + ( (frameIndex % 4) * 30) -
                                frameIndex * frameWidth, lanes[i][1],
                                Graphics.TOP | Graphics.LEFT);
                }
                maskCode <<= 1;
            }

            //显示判别结果（漏掉啦，还不错，非常好，很完美）
            if (lanes[i][2] != 0) {
                g.setClip(0, 0, 240, 255);
                g.setColor(0xFFFFFF);
                if (lanes[i][2] == -1) {
                    g.drawString("漏掉啦!", 60, 60,
                                 Graphics.TOP | Graphics.HCENTER);
                } else if (lanes[i][2] == scoreOk) {
                    g.drawString("还不错!", 60, 60,
                                 Graphics.TOP | Graphics.HCENTER);
                } else if (lanes[i][2] == scoreGood) {
                    g.drawString("非常好!", 60, 60,
                                 Graphics.TOP | Graphics.HCENTER);
                } else if (lanes[i][2] == scoreFull) {
                    g.drawString("很完美!", 60, 60,
                                 Graphics.TOP | Graphics.HCENTER);
                }
                // Besides hiding the text, this nonzero value keeps advanceNotes from counting a
                // miss for a row that was hit.
                lanes[i][2] = 100; //防止判断的结果一直呈现在屏幕中央
            }

        }
    }

    public synchronized void advanceNotes() {
        for (int i = 0; i < 10; i++) {
            // Each call moves rows 5 pixels, so a row crosses the 0-25 hit window in about six
            // calls.
            lanes[i][1] -= scrollStep;
            // Recycling is checked first; e.g. an unhit row going 0, -5, -10 is counted missed at
            // -5 and refilled at -10.
            if (lanes[i][1] <= -10) { //移出屏幕
                //出现新的箭头
                lanes[i][0] = nextNote();
                lanes[i][1] = offscreenY;
                lanes[i][2] = 0;
                lanes[i][3] = 0;
            } else if (lanes[i][1] < 0 && lanes[i][2] == 0 &&
                       lanes[i][1] > -10 && lanes[i][0] != blankNote) {
                //错过了这个箭头，设置为-1，以做特殊显示
                lanes[i][2] = -1;
                // Copying the note into the hit bits makes judgeHit skip this row for every
                // direction; streak and count rise once per row, however many directions it held.
                lanes[i][3] = lanes[i][0];
                missStreak++;
                missCount++;
            }
        }
    }

    private int nextNote() {
        // Once the chart is exhausted it returns blankNote without moving noteIndex, so rows keep
        // scrolling empty.
        if (noteIndex < chart.length) {
            byte position = chart[noteIndex];
            noteIndex++;
            if (position == 0) {
                return blankNote;
            }
            return position;
        }

        return blankNote;

    }

    public int getProgress() {
        if (chart == null || chart.length <= 0) {
            return 0;
        }
        // E.g. with 200 chart bytes, the 10 consumed right after loading give 11*100/200=5.
        return ( (noteIndex + 1) * 100 / chart.length);
    }

    /**
     * Scores every row in the window 0 to judgeMaxY (25) that carries this direction and has not
     * had it hit. y exactly 10 is perfect, 6-14 is good and the rest is ok. Setting the hit bit
     * prevents double scoring, and any hit resets missStreak.
     */
    private void judgeHit(int maskCode) {
        for (int i = 0; i < 10; i++) {
            //只有漏掉的或者已经被按的箭头不进行判断
            if (lanes[i][0] != blankNote) {
                if ( (lanes[i][3] & maskCode) != maskCode) {
                    if (lanes[i][1] >= 0 && lanes[i][1] <= judgeMaxY) {
                        if ( (lanes[i][0] & maskCode) == maskCode) {
                            if (lanes[i][1] == hitLineY) { //很完美
                                GameConfig.getInstance().addScore(scoreFull);
                                lanes[i][2] = scoreFull;
                                perfectCount++;
                            } else if ( (lanes[i][1] >= 6 &&
                                         lanes[i][1] < 10) ||
                                       (lanes[i][1] <= 14 &&
                                        lanes[i][1] > 10)) { //非常好
                                GameConfig.getInstance().addScore(scoreGood);
                                lanes[i][2] = scoreGood;
                                goodCount++;
                            } else { //还不错
                                GameConfig.getInstance().addScore(scoreOk);
                                lanes[i][2] = scoreOk;
                                okCount++;
                            }
                            // The hit bit is set per direction, so a two-direction note needs both
                            // keys to clear fully.
                            lanes[i][3] |= maskCode;
                            missStreak = 0;
                        }
                    }
                }
            }
        }
    }

    public synchronized void onKeyHit(int keyCode) {
        //按键时判别对错
        if (keyCode == GameConfig.getInstance().leftKey) {
            // Checked in the order left, right, up, down, so a key bound to two directions only
            // judges the first; other keys do nothing.
            judgeHit(maskLeft);
        } else if (keyCode == GameConfig.getInstance().rightKey) {
            judgeHit(maskRight);
        } else if (keyCode == GameConfig.getInstance().upKey) {
            judgeHit(maskUp);
        } else if (keyCode == GameConfig.getInstance().downKey) {
            judgeHit(maskDown);
        }

    }

    public byte[] readResource(String resource) throws Exception {
        InputStream istream = this.getClass().getResourceAsStream(resource);
        // One read into a 500-byte buffer, trimmed to the byte count that read returned; e.g. a
        // 120-byte read yields a 120-element array.
        byte[] buffer = new byte[500];
        int read = istream.read(buffer);
        byte[] result = new byte[read];
        istream.close();
        System.arraycopy(buffer, 0, result, 0, result.length);
        return result;
    }

}
