/*
 * Holds one shared settings object for the game: the running score, the current level, the best
 * score for each of the three levels, ten key mappings and a music switch. getInstance creates it
 * once, and the constructor calls load, which reads the first record of the "sysdb" store or fills
 * in defaults and then always calls save, so a record exists afterwards. save writes the fields in
 * exactly the order load reads them, so the two methods must change together. The score lives only
 * in memory until updateBestScore copies it into the best-score slot for the current level and
 * saves.
 */
package ixnerel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;

public class GameConfig
{
    /**
     * Never assigned in this class, so it must be set before showAlert is called.
     */
    public MIDlet midlet;
    
    /**
     * save does not write this field; it survives only through the best-score fields.
     */
    public long score;              //玩家分数
    public int level;               //游戏级别 (1~3)
    public long bestScore1;         //级别1中的最高纪录
    public long bestScore2;         //级别2中的最高纪录
    public long bestScore3;         //级别3中的最高纪录

    public int leftKey;             //左方向按键
    public int rightKey;            //右方向按键
    public int upKey;               //上方向按键
    public int downKey;             //下方向按键
    public int viewLeftKey;         //视角左转按键
    public int viewUpKey;           //视角上转按键
    public int viewDownKey;         //视角下转按键
    public int viewRightKey;        //视角右转按键
    public int viewNearKey;         //视角拉近按键
    public int viewFarKey;          //视角拉远按键
    public boolean musicOn;         //背景音乐开关
    
    private static GameConfig instance;
    
    /**
     * Id of the single settings record: load takes it from the first enumerated record, and
     * addRecord in save returns it when the store is empty.
     */
    private int recordId;
    
    /**
     * Private, so getInstance is the only way in; the first getInstance call therefore opens the
     * record store.
     */
    private GameConfig()
    {
        load();
    }
    
    /**
     * 获取单例对象的实例
     * @return 单例对象
     */
    public static synchronized GameConfig getInstance()
    {
        // The method is synchronized, so two threads calling it for the first time cannot create
        // two instances.
        if(instance == null)
        {
            instance = new GameConfig();
        }
        
        return instance;
    }
    
    /**
     * 从系统数据库文件中加载数据
     */
    public void load()
    {
        //初始化系统文件
        RecordStoreHelper recordStore = new RecordStoreHelper("sysdb");
                
        // 加载系统文件中的数据
        try
        {
            // Only the first record is read; any further records are ignored.
            RecordEnumeration re = recordStore.enumerateRecords();
            
            //如果系统文件中有数据
            if(re.hasNextElement())
            {
                try
                {
                    // Kept so that save can overwrite this same record later.
                    recordId = re.nextRecordId();
                    byte[] buf = recordStore.recordStore.getRecord(recordId);
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
                    
                    //读取游戏最高分数信息
                    bestScore1 = dis.readLong();
                    // Read order matches save: three longs, the level, ten key ints, then one
                    // boolean, 69 bytes in all.
                    bestScore2 = dis.readLong();
                    bestScore3 = dis.readLong();
                    level = dis.readInt();

                    //读取按键配置信息
                    leftKey = dis.readInt();
                    rightKey = dis.readInt();
                    upKey = dis.readInt();
                    downKey = dis.readInt();
                    viewLeftKey = dis.readInt();
                    viewUpKey = dis.readInt();
                    viewDownKey = dis.readInt();
                    viewRightKey = dis.readInt();
                    viewNearKey = dis.readInt();
                    viewFarKey = dis.readInt();
                    musicOn = dis.readBoolean();
                }
                catch(Exception e)
                {              
                }
            } 
            else
            {
                // An empty store gives a fresh profile: no best scores, level 1, music on and the
                // default keys.
                bestScore1 = 0;
                bestScore2 = 0;
                bestScore3 = 0;
                level = 1;
                musicOn = true;
                setDefaultKeys();
            }
        }
        finally
        {          
            // Closed here so that the store is released before save opens it again.
            recordStore.close();
        }       
        
        //保存数据
        save();
    }
    
    /**
     * 根据级别获取延迟毫秒数
     * @return 延迟毫秒数
     */
    public int getDelay()
    {
        //根据级别设置延迟毫秒数
        if(level == 1)
        {
            // Level 1 waits 40 ms, level 2 waits 31 and level 3 waits 30.
            return 40;
        }

        if(level == 2)
        {
            return 31;
        }  

        if(level == 3)
        {
            return 30;
        }   
        
        // Any level outside 1 to 3, such as 0 or 4, gets the level-1 value of 40.
        return 40;
    }
    
    /**
     * 提升到更高级别
     */
    public void nextLevel()
    {
        level++;
        
        // From level 3 the increment gives 4, and this clamp returns it to 3, so repeated calls
        // stay at the top level.
        if(level >= 3)
        {
            level = 3;
        }
    }
    
    /**
     * 设置默认的按键映射
     */
    public void setDefaultKeys()
    {
        //设置方向键默认按键映射
        leftKey = -3;
        // Only the key fields change here; nothing is stored until save is called.
        rightKey = -4;
        upKey = -1;
        downKey = -2;
        
        //设置视角控制默认按键映射
        viewLeftKey = Canvas.KEY_NUM4;
        viewUpKey = Canvas.KEY_NUM2;
        viewDownKey = Canvas.KEY_NUM8;
        viewRightKey = Canvas.KEY_NUM6;
        viewNearKey = Canvas.KEY_NUM7;
        viewFarKey = Canvas.KEY_NUM9;
    }
    
    /**
     * 判断是否有重复的按键映射
     * @return 如果有重复按键映射为true，否则false
     */
    public boolean hasDuplicateKeys()
    {
        int i, j;
        // Holds the ten mapped keys so that every pair can be compared; the music flag and scores
        // are not checked.
        int[] keys = new int[10];

        //将按键值放置到数组中
        keys[0] = leftKey;
        keys[1] = rightKey;
        keys[2] = upKey;
        keys[3] = downKey;
        keys[4] = viewLeftKey;
        keys[5] = viewUpKey;
        keys[6] = viewDownKey;
        keys[7] = viewRightKey;
        keys[8] = viewNearKey;
        keys[9] = viewFarKey;
                
        //匹配所有的按键值
        for(i = 0;i < 10 - 1;i++)
        {
            // j starts after i, so each of the 45 pairs is compared once and no key is matched
            // against itself; the first equal pair ends the search.
            for(j = i + 1;j < 10;j++)
            {
                //如果有两个按键值一样
                if(keys[i] == keys[j])
                {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * 保存数据存储到系统数据库中
     */
    public void save()
    {
        ByteArrayOutputStream baos;
        byte[] buf;
        
        // Uses the same store name as load.
        RecordStoreHelper recordStore = new RecordStoreHelper("sysdb");
        baos = new ByteArrayOutputStream();
        
        try
        {
            DataOutputStream dos = new DataOutputStream(baos);

            //存储游戏最高分数信息
            dos.writeLong(bestScore1);
            dos.writeLong(bestScore2);
            dos.writeLong(bestScore3);
            dos.writeInt(level);
            
            //存储按键配置信息
            dos.writeInt(leftKey);
            dos.writeInt(rightKey);
            dos.writeInt(upKey);
            dos.writeInt(downKey);
            dos.writeInt(viewLeftKey);
            dos.writeInt(viewUpKey);
            dos.writeInt(viewDownKey);
            dos.writeInt(viewRightKey);
            dos.writeInt(viewNearKey);
            dos.writeInt(viewFarKey);
            dos.writeBoolean(musicOn);
            
            // 69 bytes in total: 24 for the three longs, 44 for the eleven ints and 1 for the
            // boolean.
            buf = baos.toByteArray();
            baos.close();
            
            // An empty store gets a new record, and its id is kept. Otherwise the record at
            // recordId is overwritten, which depends on load having read that id from the existing
            // record.
            if(recordStore.getRecordCount() == 0)
            {
                recordId = recordStore.addRecord(buf);
            } 
            else
            {
                recordStore.recordStore.setRecord(recordId, buf, 0, buf.length);
            }
        } 
        catch(Exception e)
        {
        }
        finally
        {
            // Runs whether writing succeeds or throws, so the store is always closed.
            recordStore.close();
        }
        
    }

    /**
     * 增加分数
     * @param punit 分数单位
     */
    public void addScore(int punit)
    {
        // Changes only the in-memory total; best scores and storage stay untouched until
        // updateBestScore.
        score += punit;
    }
    
    /**
     * 更新最高分数
     */
    public void updateBestScore()
    {
        // Only the current level's best score can change, and only when the score is strictly
        // higher. For example, at level 2 with bestScore2 = 300 and score = 450, bestScore2
        // becomes 450, while a score of 300 leaves it as it is.
        if(level == 1 && bestScore1 < score)
        {
            bestScore1 = score;
        } 
        else if(level == 2 && bestScore2 < score)
        {
            bestScore2 = score;
        } 
        else if(level == 3 && bestScore3 < score)
        {
            bestScore3 = score;
        }
        
        // Saves even when no best score changed, which also stores the current level and key
        // mappings.
        save();
    }
    
    /**
     * 获取游戏级别
     * @return 游戏级别
     */
    public int getLevel()
    {
        // Writes the reset into the field itself, so a level of 0 or 5 becomes 1 and stays 1 for
        // later calls such as getDelay.
        if(level > 3 || level < 1)
        {
            level = 1;
        }

        return level;
    }
    
    /**
     * 弹出提示输出框
     * @param message 输出框中的消息
     * @param nd 下一个Displayable的对象
     */
    public void showAlert(String message, Displayable nd)
    {
        Alert alert = new Alert("提示信息", message, null, AlertType.INFO);
        // With FOREVER the alert stays up until the user dismisses it; the display then switches
        // to nd.
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(midlet).setCurrent(alert, nd);
    }
}
