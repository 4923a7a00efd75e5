/*
 * Lets the player rebind the four game keys and six view-control keys by writing key codes
 * straight into the shared GameConfig singleton, so each edit takes effect in memory at once.
 * selectedRow, from 0 to 9, picks which binding the next digit or accepted negative key code
 * replaces, and paint reads the current bindings back from GameConfig on every repaint. OK saves
 * only after a duplicate check, Cancel reloads the stored settings to discard edits, and both then
 * return to the menu. The # key swaps in a help form whose Back command comes back to this canvas.
 */
package ixnerel;

import com.nec.graphics.NxCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class KeySettingCanvas extends NxCanvas implements CommandListener {

    private TheMidlet midlet;

    /**
     * okCommand and cancelCommand sit on the canvas while backCommand is added only to helpForm,
     * so commandAction can tell which screen sent a command.
     */
    private Command okCommand;
    private Command cancelCommand;
    private Command backCommand;

    private Image arrowImage; //按键指示箭头图片
    /**
     * 0-3 are the game keys (left, up, down, right) and 4-9 the view keys (up, left, near, down,
     * right, far), matching the cases in assignKey.
     */
    private int selectedRow; //选中的按键行

    private Form helpForm;

    public KeySettingCanvas(TheMidlet midlet) {
        this.midlet = midlet;
        // Everything is built inside one try whose exception is dropped; the image load comes
        // last, so the commands and help form exist even if it fails.
        try {
            okCommand = new Command("确定", Command.SCREEN, 0);
            cancelCommand = new Command("取消", Command.BACK, 1);
            backCommand = new Command("返回", Command.BACK, 1);
            helpForm = new Form("帮助信息");
            helpForm.append("用确认键选中需要设置的键，然后按下你所要指定的按键，按“确定”保存设置后返回主菜单，按“取消”不保存设置返回主菜单,按*键恢复缺省按键设置。 " +
                            "注意：控制按键和游戏按键只限于方向键和数字键，并且按键不能重复使用。");
            helpForm.addCommand(backCommand);
            helpForm.setCommandListener(this);
            this.addCommand(okCommand);
            this.addCommand(cancelCommand);
            this.setCommandListener(this);
            selectedRow = 0;
            arrowImage = Image.createImage("/ixnerel/res/arrow.png");
        } catch (Exception e) {
        }
    }

    public void paint(Graphics g) {
        //清屏
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        //画游戏按键设置
        g.setColor(0x000000);
        // Layout uses fixed coordinates sized to a 240-pixel width; the white strip drawn next
        // blanks the box border behind the section title.
        g.drawRect(5, 10, 230, 120);
        g.setColor(0xFFFFFF);
        g.fillRect(20, 9, 80, 2);
        g.setColor(0x000000);
        g.drawString("游戏键设置", 20, 2,
                     Graphics.LEFT | Graphics.TOP);
        int rowSpacing = 26;
        for (int i = 0; i < 4; i++) {
            // The clip is one 25-pixel frame of the arrow strip; shifting the image left by
            // (4+i)*25 puts frame 4+i inside it, e.g. row 2 shows frame 6.
            g.setClip(15, 25 + rowSpacing * i, 25, 25);
            g.drawImage(arrowImage, 15 - (4 + i) * 25, 25 + rowSpacing * i,
                        Graphics.TOP | Graphics.LEFT);
            // Widened to the row width so the key name is not cut off; the underline at y 47+26i
            // still falls inside this 25-pixel band.
            g.setClip(15, 25 + rowSpacing * i, 240, 25);
            g.setColor(0);
            if (i == 0) {
                g.drawString("左方向键：" + this.getKeyName(GameConfig.getInstance().leftKey),
                             45, 28 + rowSpacing * i,
                             Graphics.TOP | Graphics.LEFT);
            } else if (i == 1) {
                g.drawString("上方向键：" + this.getKeyName(GameConfig.getInstance().upKey),
                             45, 28 + rowSpacing * i,
                             Graphics.TOP | Graphics.LEFT);
            } else if (i == 2) {
                g.drawString("下方向键：" + this.getKeyName(GameConfig.getInstance().downKey),
                             45, 28 + rowSpacing * i,
                             Graphics.TOP | Graphics.LEFT);
            } else if (i == 3) {
                g.drawString("右方向键：" + this.getKeyName(GameConfig.getInstance().rightKey),
                             45, 28 + rowSpacing * i,
                             Graphics.TOP | Graphics.LEFT);
            }

            if (i == selectedRow) {
                g.setColor(0xFF0000);
                g.fillRect(120, 47 + rowSpacing * i, 50, 2);
            }
        }

        //画视角控制按键设置
        g.setClip(0, 130, 240, 130);
        g.setColor(0x000000);
        g.drawRect(5, 150, 230, 70);
        g.setColor(0xFFFFFF);
        g.fillRect(20, 149, 112, 2);
        g.setColor(0x000000);
        g.drawString("视角控制键设置", 20, 140,
                     Graphics.TOP | Graphics.LEFT);
        g.drawString("上: " +
                     this.getKeyName(GameConfig.getInstance().viewUpKey), 15, 170,
                     Graphics.TOP | Graphics.LEFT);
        g.drawString("左: " +
                     this.getKeyName(GameConfig.getInstance().viewLeftKey), 85, 170,
                     Graphics.TOP | Graphics.LEFT);
        g.drawString("近: " +
                     this.getKeyName(GameConfig.getInstance().viewNearKey), 155,
                     170, Graphics.TOP | Graphics.LEFT);
        g.drawString("下: " +
                     this.getKeyName(GameConfig.getInstance().viewDownKey), 15, 190,
                     Graphics.TOP | Graphics.LEFT);
        g.drawString("右: " +
                     this.getKeyName(GameConfig.getInstance().viewRightKey), 85,
                     190, Graphics.TOP | Graphics.LEFT);
        g.drawString("远: " +
                     this.getKeyName(GameConfig.getInstance().viewFarKey), 155, 190,
                     Graphics.TOP | Graphics.LEFT);

        // Rows 4-6 underline the top line of view keys and 7-9 the bottom; (selectedRow+2)%3 gives
        // the column, so row 5 gets x 104 and row 7 wraps back to x 34, each 19 pixels right of
        // its label.
        if (selectedRow > 3) {
            int y = 0;
            int x;
            if (selectedRow <= 6) {
                y = 188;
            } else {
                y = 208;
            }
            x = 34 + 70 * ( (selectedRow + 2) % 3);
            g.setColor(0xFF0000);
            g.fillRect(x, y, 50, 2);
        }

        //画信息栏
        g.setColor(0x000000);
        g.fillRect(0, 230, 240, 25);
        g.setColor(0xFFFFFF);
        g.drawString("按确认键选择，按＃获取帮助", 0, 235,
                     Graphics.TOP | Graphics.LEFT);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // Duplicates are checked only here, since assignKey accepts any code; on failure the
            // method returns and the canvas stays shown.
            if (GameConfig.getInstance().hasDuplicateKeys()) {
                GameConfig.getInstance().showAlert("设置中存在重复使用的键，无法保存。请检查！",
                        d);
                return;
            }
            GameConfig.getInstance().save();
        } else if (c == cancelCommand) {
            // Reloading is what discards unsaved edits, because assignKey and the * key change
            // GameConfig fields directly.
            GameConfig.getInstance().load();
        } else if (c == backCommand) {
            // Back comes from the help form and returns to this canvas without the menu switch
            // below.
            Display.getDisplay(midlet).setCurrent(this);
            return;
        }
        midlet.showScreen(this, midlet.SCREEN_MENU);
    }

    public void keyPressed(int keyCode) {
        switch (keyCode) {

        // Digit keys and the codes -1 to -4 are the only codes assignKey receives; -5 moves the
        // selection and so cannot be bound.
        case KEY_NUM0:
        case KEY_NUM1:
        case KEY_NUM2:
        case KEY_NUM3:
        case KEY_NUM4:
        case KEY_NUM5:
        case KEY_NUM6:
        case KEY_NUM7:
        case KEY_NUM8:
        case KEY_NUM9:
        case -1:
        case -2:
        case -3:
        case -4:
            //指定按键
            assignKey(keyCode);
            break;

        // Resets bindings in memory only; they persist only if OK is chosen afterwards.
        case KEY_STAR: //按*恢复缺省按键
            //恢复缺省按键
            GameConfig.getInstance().setDefaultKeys();
            break;
        case KEY_POUND: //按#获取帮助
            Display.getDisplay(midlet).setCurrent(helpForm);
            break;
        case -5:
            //选中另一行
            selectedRow++;
            // Cycles 0 to 9 and wraps, e.g. from the far key (9) back to the left key (0).
            if (selectedRow > 9) {
                selectedRow = 0;
            }
            break;
        default:
            break;
        }

        // Repaints after every key, handled or not, so the next paint shows any change made to
        // GameConfig.
        this.repaint();
    }

    private void assignKey(int key) {
        // Writes the code without comparing it to other bindings; a row outside 0-9 changes
        // nothing.
        switch (selectedRow) {
        case 0: //左键
            GameConfig.getInstance().leftKey = key;
            break;
        case 1: //上键
            GameConfig.getInstance().upKey = key;
            break;
        case 2: //下键
            GameConfig.getInstance().downKey = key;
            break;
        case 3: //右键
            GameConfig.getInstance().rightKey = key;
            break;
        case 4: //视角控制上键
            GameConfig.getInstance().viewUpKey = key;
            break;
        case 5: //视角控制左键
            GameConfig.getInstance().viewLeftKey = key;
            break;
        case 6: //视角控制近键
            GameConfig.getInstance().viewNearKey = key;
            break;
        case 7: //视角控制下键
            GameConfig.getInstance().viewDownKey = key;
            break;
        case 8: //视角控制右键
            GameConfig.getInstance().viewRightKey = key;
            break;
        case 9: //视角控制远键
            GameConfig.getInstance().viewFarKey = key;
            break;
        default:
            break;
        }
    }

}
