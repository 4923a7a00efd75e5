/*
 * Shows a fixed, read-only help page of gameplay, key and scoring text, with a single Back command
 * that returns to the main menu through the midlet.
 */
package ixnerel;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HelpForm extends Form implements CommandListener {

    private TheMidlet midlet;

    private Command backCommand;

    public HelpForm(TheMidlet midlet) {
        super("系统帮助");
        this.midlet = midlet;
        backCommand = new Command("返回", Command.BACK, 1);
        this.addCommand(backCommand);
        // Registering itself as listener is what lets commandAction below receive the Back press;
        // the form has no other command.
        this.setCommandListener(this);
        this.addHelpText();
    }

    private void addHelpText() {
        this.append("本游戏是一款类似于跳舞机的游戏，用户根据音乐节拍和箭头提示的按下相应的键，根据用户按下的准确度打分，分数最高者为优胜，当玩家连续节拍漏掉或者漏掉节超过一定比例时游戏结束。");
        this.append("游戏按键有上下左右四个方向，游戏时按下设定对应的键。视角控制按键可以改变舞台的观察角度，观察视角可以上下左右远近移动。");
        this.append("游戏按键和视角控制按键都可以在主菜单的按键设置中自定义，自定义按键只限于数字键和方向键。\n");
        // The points listed here match scoreFull, scoreGood and scoreOk in RhythmTrack (50, 30,
        // 10), with 0 for a miss.
        this.append("准确度分为四个等级，分别为很完美，非常好，还不错，漏掉啦四个等级，分数分别为50，30，10和0。\n");
        this.append("游戏画面是左下角的红色圆圈的红色代表游戏生命值，当玩家连续漏洞节拍和箭头数目丢掉一定比例时游戏生命会减少，当减少到0时游戏结束。游戏画面下面的进度条表示游戏的进度。右下角是玩家当前的分数。");
        this.append("按*键可以开启或者关闭舞台的自动旋转。\n");
        this.append("注意：在改变观察视角时需先关闭舞台自动旋转\n");
        // The percentages here mirror the thresholds in RhythmTrack.isRoundLost (15, 10, 30);
        // change both together.
        this.append("初级 连续漏掉4个节拍，或者漏掉节拍数目15％游戏结束。\n");
        this.append("中级 连续漏掉4个节拍，或者漏掉节拍数目超过10％游戏结束。\n");
        this.append("高级 连续漏掉4个节拍，或者漏掉节拍数目超过30％游戏结束。");
    }

    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            // Any other command is ignored, so Back is the only way off this page.
            midlet.showScreen(this, midlet.SCREEN_MENU);
        }
    }
}
