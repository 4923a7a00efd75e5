/*
 * Draws a fixed help screen from the key mappings in the shared GameConfig instance. It has a
 * framed box with four arrow rows, each icon cut from one strip image, a box with six view-control
 * keys, and a black footer with two lines of hints. getKeyName turns each key code into text at
 * paint time, so the labels follow whatever mapping the configuration holds then. The only
 * command, Back, asks the midlet to show the dance screen.
 */
package ixnerel;

import com.nec.graphics.NxCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class KeyHelpCanvas extends NxCanvas implements CommandListener
{
    private TheMidlet midlet;
    
    //菜单命令
    private Command backCommand;
    
    /**
     * A strip of 25-pixel-wide frames; paint shows frames 4 to 7.
     */
    private Image arrowImage;
    
    public KeyHelpCanvas(TheMidlet midlet)
    {       
        // Both the command setup and the image load sit in one try, so if createImage fails, Back
        // still works and arrowImage stays null.
        try
        {
            this.midlet = midlet;
            
            //设置菜单命令
            backCommand = new Command("返回", Command.BACK, 1);
            addCommand(backCommand);
            setCommandListener(this);

            //加载箭头图片
            arrowImage = Image.createImage("/ixnerel/res/arrow.png");
        } 
        catch(Exception e)
        {
        }
    }
    
    public void paint(Graphics g)
    {
        int i, x, y;
              
        //填充背景为白色
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        
        //绘制游戏键说明
        g.setColor(0X0);
        g.drawRect(5, 10, 230, 120);
        g.setColor(0xffffff);
        // The white bar covers the top edge of the frame behind the title, so the heading appears
        // to sit inside the border line.
        g.fillRect(20, 9, 48, 2);
        g.setColor(0X0);
        g.drawString("游戏键", 20, 2, Graphics.LEFT | Graphics.TOP);
        
        //绘制箭头的按键信息
        y = 25;
        // Row pitch is one pixel more than the 25-pixel icon, which puts the rows at y = 25, 51,
        // 77 and 103.
        int SPACE = 26;

        for(i = 0;i < 4;i++)
        {
            //绘制箭头 (通过裁剪区域截取图片中的第 i + 4 帧)
            g.setClip(15, y + SPACE * i, 25, 25);
            // For i = 0 the image is drawn at x = 15 - 4*25 = -85, so the clip from x = 15 to 40
            // shows the slice that starts 100 pixels into the strip, which is frame 4.
            x = 15 - (i + 4) * 25;
            g.drawImage(arrowImage, x, y + SPACE * i, Graphics.LEFT | Graphics.TOP);
            
            // The clip widens to 240 for the label but keeps the 25-pixel row height.
            g.setClip(15, y + SPACE * i, 240, 25);
            g.setColor(0x0);
                
            //绘制箭头键映射的按键文字
            if(i == 0)
            {
                // Rows run left, up, down, right, so frames 4 to 7 pair with the keys in that
                // order.
                g.drawString("左方向键：" + getKeyName(GameConfig.getInstance().leftKey), 45, y + 3 + SPACE * i, Graphics.LEFT | Graphics.TOP);
            } 
            else if(i == 1)
            {
                g.drawString("上方向键：" + getKeyName(GameConfig.getInstance().upKey), 45, y + 3 + SPACE * i, Graphics.LEFT | Graphics.TOP);
            } 
            else if(i == 2)
            {
                g.drawString("下方向键：" + getKeyName(GameConfig.getInstance().downKey), 45, y + 3 + SPACE * i, Graphics.LEFT | Graphics.TOP);
            } 
            else if(i == 3)
            {
                g.drawString("右方向键：" + getKeyName(GameConfig.getInstance().rightKey), 45, y + 3 + SPACE * i, Graphics.LEFT | Graphics.TOP);
            }
        }
        // Resets the clip to y = 120 through 255, which covers everything drawn below, including
        // the footer ending at 210 + 45.
        g.setClip(0, 120, 240, 135);
        
        //绘制视角控制
        g.setColor(0X0);
        g.drawRect(5, 150, 230, 55);
        g.setColor(0xffffff);
        // Blanks the frame border behind the section title, as in the top box.
        g.fillRect(20, 149, 80, 2);
        g.setColor(0X0);
        g.drawString("视角控制键", 20, 140, Graphics.LEFT | Graphics.TOP);
        // Six labels in a three-by-two grid: columns at x = 15, 85 and 155, rows at y = 160 and
        // 180.
        g.drawString("上: " + getKeyName(GameConfig.getInstance().viewUpKey), 15, 160, Graphics.LEFT | Graphics.TOP);
        g.drawString("左: " + getKeyName(GameConfig.getInstance().viewLeftKey), 85, 160, Graphics.LEFT | Graphics.TOP);
        g.drawString("近: " + getKeyName(GameConfig.getInstance().viewNearKey), 155, 160, Graphics.LEFT | Graphics.TOP);
        g.drawString("下: " + getKeyName(GameConfig.getInstance().viewDownKey), 15, 180, Graphics.LEFT | Graphics.TOP);
        g.drawString("右: " + getKeyName(GameConfig.getInstance().viewRightKey), 85, 180, Graphics.LEFT | Graphics.TOP);
        g.drawString("远: " + getKeyName(GameConfig.getInstance().viewFarKey), 155, 180, Graphics.LEFT | Graphics.TOP);

        //绘制说明
        g.setColor(0X0);
        // Black footer with white text for the two hints about the star key and stage rotation.
        g.fillRect(5, 210, 230, 45);
        g.setColor(0xffffff);
        g.drawString("开启或关闭舞台自动旋转按*键。", 6, 215, Graphics.LEFT | Graphics.TOP);
        g.drawString("使用视角控制键需关闭舞台旋转。", 6, 235, Graphics.LEFT | Graphics.TOP);
    }
       
    /**
     * 监听事件触发后的回调方法
     */
    public void commandAction(Command c, Displayable s)
    {
        // Back is the only command added, so this is the only branch; the midlet receives this
        // canvas and the dance screen constant.
        if(c == backCommand)
        {
            midlet.showScreen(this, midlet.SCREEN_DANCE);
        } 
    }
}
