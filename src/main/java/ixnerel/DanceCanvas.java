/*
 * Runs a rhythm dance game on a canvas. A background thread loads the 3D figures, textures, motion
 * table, images and music, then loops: it turns the held key into camera yaw, pitch and zoom,
 * steps the dancer's animation and the stage light, advances notes while playing, and requests
 * repaints. paint draws the stage and dancer, then the note lanes, whichever panel or menu the
 * current state calls for, and the HUD. Key presses and soft commands move the game between ready,
 * playing, paused, menu, difficulty and the two end panels, and swap which commands are shown. The
 * fields state, lastKey, inputBusy and lightIndex are written on one thread and read on another.
 */
package ixnerel;

import com.nec.graphics.NxCanvas;
import com.nec.mascotcapsule.v3.ActionTable;
import com.nec.mascotcapsule.v3.AffineTrans;
import com.nec.mascotcapsule.v3.Effect3D;
import com.nec.mascotcapsule.v3.Figure;
import com.nec.mascotcapsule.v3.FigureLayout;
import com.nec.mascotcapsule.v3.Graphics3D;
import com.nec.mascotcapsule.v3.Light;
import com.nec.mascotcapsule.v3.Texture;
import com.nec.mascotcapsule.v3.Util3D;
import com.nec.mascotcapsule.v3.Vector3D;
import com.nec.media.AudioClip;
import com.nec.media.AudioListener;
import com.nec.media.Media;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 画布
 */
final class DanceCanvas extends NxCanvas implements CommandListener,Runnable, AudioListener {
    //程序状态
	public final int stateInit = 0;
	/**
	 * These values are only compared for equality; the loop moves stateInit to stateLoading and
	 * then stateReady, and the remaining states are reached through commands and the end-of-round
	 * checks in run.
	 */
	public final int stateResult = 1;
	public final int stateDifficulty = 2;
	public final int statePaused = 3;
	public final int stateRating = 4;
	public final int statePlaying = 5;
	public final int stateLoading = 6;
	public final int stateMenu = 7;
	public final int stateReady = 8;
        
	public int state;//当前游戏状态
	/**
	 * Filled in by commandAction when the menu opens; stateResult and stateRating are stored as
	 * stateDifficulty, so resuming from the menu after a finished round leads to difficulty
	 * selection.
	 */
	public int savedState;//打开菜单前的游戏状态
        
        /**
         * Both scales are multiplied by zoom/8, so they are used as is at zoom 8; at zoom 12
         * fullScale becomes 3840, and at zoom 4 it becomes 1280.
         */
        private final int fullScale = 2560;//全尺寸
        private final int halfScale = 1280;//半尺寸
        
        //资源
	private TheMidlet midlet;            //定义主类
	private Figure girlFigure;           //定义mascot
	private Figure sceneFigure;          //定义物件
	private FigureLayout girlLayout;     //定义布局
	private FigureLayout sceneLayout;    //定义物件布局
	private Effect3D sceneEffect;        //定义物件光源
	private Effect3D girlEffect;         //定义mascot光源
        
	private ActionTable actionTable;     //舞步
	private String[] menuItems={"继续游戏","改变游戏难度","背景音乐","操作帮助","返回主菜单"};//游戏菜单
	/**
	 * Compared against actionTable.getNumFrames, so it counts in the action table's frame units,
	 * not in loop updates.
	 */
	private int frameIndex;              //桢索引
	private int lightIndex;              //灯光索引
	private boolean ready;               //是否准备
	private boolean musicPlaying;        //背景音乐是否播放
	private boolean swayEnabled;         //启用摇摆
	private boolean swayReversed;        //摇摆反向
	private boolean painting;            //是否绘画
	private boolean inputBusy;           //输入限制
	/**
	 * Written by keyPressed and keyReleased, and by the loop itself while sway is on; the loop
	 * reads it to choose a view change.
	 */
	private int lastKey = -999;          //-999代表无输入
        
        //变换类
        private int pitchAngle = 2148;           //俯仰角度
	/**
	 * The loop keeps yawAngle within -1024..1024 and pitchAngle within 2148..2560, and both angles
	 * feed the rotations that are rebuilt on every update.
	 */
	private int yawAngle = 0;   //偏航角度
        private AffineTrans pitchTrans = new AffineTrans();  //定义矩阵
	private AffineTrans yawTrans = new AffineTrans();          //定义矩阵
	private AffineTrans sceneTrans = new AffineTrans();  //定义物件矩阵
	private AffineTrans girlTrans = new AffineTrans();           //定义mascot矩阵
        
        //物件
	private int zoom = 8;                  //缩放
	private Texture[] sceneTextures;     //定义物件贴图
	private int actionIndex;             //动作序列
	private int loadProgress;            //加载进度
	private int menuSelection;           //菜单选择
	private int spareCounter;            //备用
        
	private AudioClip bgmClip;                //定义音频类: 背景音乐
	private Command startCommand;        //定义开始菜单
	private Command pauseCommand;        //定义暂停命令
	private Command menuCommand;         //定义菜单命令
	private Command selectCommand;       //选择命令
	private RhythmTrack rhythmTrack;                //定义评分类 
	private volatile Thread gameThread;  //定义线程
	private Image scoreImage;            //定义得分图片
	private Image menuBackground;        //背景图
        
	private String[] levelNames={"初级","中级","高级"};//定义三种级别
	/**
	 * Eight directions that all share y 1024; run advances through them one per update, and paint
	 * applies the current one to sceneEffect.
	 */
	private Vector3D[] lightDirections;  //定义光源的移动方向
	private long lastFrameTime;          //上一桢的时间
        
        //构造函数
	public DanceCanvas(TheMidlet midlet) {
		// The eight x,z pairs go around the stage in order, alternating between the middle of a
		// side and a corner, so stepping the index sweeps the light in a circle.
		lightDirections = new Vector3D[] {
				new Vector3D(-4096, 1024, 0),
                                new Vector3D(-4096, 1024, -4096),
                                new Vector3D(0, 1024, -4096),
                                new Vector3D(4096, 1024, -4096),
                                new Vector3D(4096, 1024, 0),
                                new Vector3D(4096, 1024, 4096),
                                new Vector3D(0, 1024, 4096),
                                new Vector3D(-4096, 1024, 4096) };
		this.midlet = midlet;
		state = stateInit;
		loadProgress = 0;
		musicPlaying = false;
		// The thread starts before anything is loaded, and run calls loadResources on that thread,
		// so the figures, layouts and rhythmTrack are not ready when the constructor returns.
		gameThread = new Thread(this);   //初始化线程
		gameThread.start();
                
	}//end DanceCanvas()
	
        
	/**
	 * Progress runs from 0 to 10; paint scales it into a 158-pixel bar, so a value of 6 fills
	 * 158*6/10 = 94 pixels.
	 */
	private void setLoadProgress(int loadIndex) {
		loadProgress = loadIndex;
		repaint();
		
	}//end setLoadProgress()
	
	//播放音乐
	private void playMusic() {
		// The flag keeps play from being sent twice; audioAction clears it when the clip reports
		// action 1 or 2, which lets playMusic start the clip again.
		if (!musicPlaying) {
			bgmClip.play();
			musicPlaying = true;
		}
	}
	
        //停止播放音乐
	private void stopMusic() {
		// The flag also prevents a stop from being sent to a clip that is not playing, for example
		// when pauseGame and stopAndReset follow each other.
		if (musicPlaying) {
			bgmClip.stop();
			musicPlaying = false;
		}
	}
        
	// 加载资源load resources
	private void loadResources() {
		try {
                    
			// 舞女
			girlFigure = new Figure("/ixnerel/res/girl.mbac");
			setLoadProgress(2);
			girlFigure.setTexture(new Texture("/ixnerel/res/girl.bmp", true));
			// The center y is height*7/16 plus a pitch term; the loop uses height*7*zoom/128,
			// which equals this value at the starting zoom of 8 (7*8/128 = 7/16).
			girlLayout = new FigureLayout(girlTrans, halfScale, halfScale, getWidth() / 2, getHeight() * 7 / 16
                                        + 20 * Math.abs(Util3D.sin(pitchAngle)) * zoom / 32768);
                           
			// 初始化动作表
			actionTable = new ActionTable("/ixnerel/res/girl.mtra");
			setLoadProgress(4);  //设置加载进度为4
			bgmClip = Media.getAudioClip("/ixnerel/res/music.mid");
			bgmClip.addAudioListener(this);
                           
			// 加载得分图片
			scoreImage = Image.createImage("/ixnerel/res/score.png");
			menuBackground = Image.createImage("/ixnerel/res/menubg.png");
                       
			// 定义MASCOT灯光，和初始动作，
			sceneEffect = new Effect3D(new Light(lightDirections[0], 4096,
					3072), 0, false, null);
			// Both effects begin with the same light built from lightDirections[0]; only
			// sceneEffect's direction changes later.
			girlEffect = new Effect3D(new Light(lightDirections[0], 4096, 3072),
					0, false, null);
			actionIndex = 0;  //初始化动作桢为0
                           
                        setLoadProgress(6);  //设置加载进度为6
			// 加载舞台和光源
			sceneFigure = new Figure("/ixnerel/res/scenes.mbac");
			sceneTextures = new Texture[3];
			sceneTextures[0] = new Texture("/ixnerel/res/wutai2.bmp", true);
			sceneTextures[1] = new Texture("/ixnerel/res/wutai3.bmp", true);
			sceneTextures[2] = new Texture("/ixnerel/res/wutai1.bmp", true);
			sceneFigure.setTexture(sceneTextures);               
			// 舞台
			sceneLayout = new FigureLayout(sceneTrans, fullScale, fullScale,
					getWidth() / 2, getHeight() * 3 / 4);
                           
                        setLoadProgress(8); //设置加载进度为8
			// 创建评分器rhythmTrack
			rhythmTrack = new RhythmTrack();
			// paint draws nothing but the loading bar until this is set, so every object paint
			// uses is created above.
			ready = true;
                                
			/* 添加命令栏 */
			startCommand = new Command("开始", Command.SCREEN, 0);
			menuCommand = new Command("菜单", Command.BACK, 1);
			pauseCommand = new Command("暂停", Command.SCREEN, 0);
			selectCommand = new Command("选择", Command.SCREEN, 0);
			addCommand(startCommand);
			addCommand(menuCommand);
			setCommandListener(this);
                           
                        setLoadProgress(10); //设置加载进度为10
			// 摇摆
			swayEnabled = true;
			painting = false;
			inputBusy = false;
			// Leaving stateLoading lets the loop go past its loading check and stops paint from
			// showing the progress bar.
			state = stateReady;
		} catch (Exception e) {
		}
	}//end loadResource()
	
	/**
	 * 音频事件回调
	 */
	public void audioAction(AudioClip clip, int action, int cycle) {
		// When action 1 or 2 arrives during a round with music on, the clip is started again, so
		// the music keeps going for the whole round.
		if (clip == bgmClip) {
			if (action == 2
					|| action == 1) {
				musicPlaying = false;
				if (state == statePlaying && GameConfig.getInstance().musicOn) {
					playMusic();
				}
			}
		}
	}
	
	/**
	 * 游戏状态
	 */
	public void run() {
		// The loop ends only when gameThread is set to null, which menu item 4 does. On each pass
		// it loads if needed, checks for the end of a round, updates the view and animation when
		// more than 40 ms have passed, advances notes, sleeps, and repaints.
		for (lastFrameTime = System.currentTimeMillis(); gameThread != null;) {
                                        //如果游戏状态为加载中,继续while loop
			if (state == stateLoading) 
                            continue;                       
				//进行加载操作
			if (state == stateInit) {  //加载中
				// Setting stateLoading before the call makes paint show the progress bar while
				// loadResources runs on this thread.
				state = stateLoading; 
				loadResources();       //加载资源
			}
			// A lost round is checked before chart end. When both hold in one pass the result panel
			// wins, because state has already left statePlaying by the second check.
			if (state == statePlaying && rhythmTrack.isRoundLost()) {
				stopAndReset();        //停止并重置及加分
				state = stateResult;  //游戏结果
			}
			if (state == statePlaying && rhythmTrack.isChartEnded()) {
				stopAndReset();        //停止并重置舞步
				state = stateRating;   //游戏评价
			}

                        //每隔40毫秒更新一次画面状态
			if (System.currentTimeMillis() - lastFrameTime > 40L) {
                                //自动摇摆
				if (swayEnabled) {
                                	// While sway is on, a held right or left view key is
                                	// simulated, and hitting the yaw limit flips swayReversed;
                                	// starting from 0 at 50 per update, the 21st step reaches
                                	// 1050, which is clamped to 1024, and the swing turns back.
                                	if (swayReversed) {
						lastKey = GameConfig.getInstance().viewRightKey;
					} else {
						lastKey = GameConfig.getInstance().viewLeftKey;
                                        }
                                }
                                //获取按键,调节视图旋转,上下左右的合法性
   
				if (lastKey == GameConfig.getInstance().viewRightKey) {
					// Changing yaw moves only the dancer's x center: x = width/2 +
					// 60*zoom*sin(yaw)/49152, while y keeps its current value.
					yawAngle -= 50;
					if (yawAngle < -1024) {
						yawAngle = -1024;
						swayReversed = !swayReversed;
					}
					int layoutYCenter = girlLayout.getCenterY();
					int layoutXCenter = getWidth() / 2
							+ 60 * zoom * Util3D.sin(yawAngle)
							/ 49152;
					girlLayout.setCenter(layoutXCenter, layoutYCenter);  //重新设置舞女的中心位置
				} else if (lastKey == GameConfig.getInstance().viewLeftKey) {
					yawAngle += 50;
					if (yawAngle > 1024) {
						yawAngle = 1024;
						swayReversed = !swayReversed;
					}
					int layoutYCenter = girlLayout.getCenterY();
					int layoutXCenter = getWidth() / 2
							+ 60 * zoom * Util3D.sin(yawAngle)
							/ 49152;
					girlLayout.setCenter(layoutXCenter, layoutYCenter);  //重新设置舞女的中心位置
				} else if (lastKey == GameConfig.getInstance().viewUpKey) {
					// Pitch affects only the dancer's y center, through the absolute value of its
					// sine, so tilting up or down past the same angle gives the same lift.
					pitchAngle -= 50;
					if (pitchAngle < 2148) {
						pitchAngle = 2148;
                                        }
					// This y formula grows with zoom; at zoom 8 it reduces to height*7/16 plus the
					// pitch term, the same value loadResources starts from.
					int layoutYCenter = getHeight() * 7 * zoom
							/ 128
							+ 20 * Math.abs(Util3D.sin(pitchAngle)) * zoom
							/ 32768;
					int layoutXCenter = getWidth() / 2
							+ 60 * zoom * Util3D.sin(yawAngle)
							/ 49152;
					girlLayout.setCenter(layoutXCenter, layoutYCenter);  //重新设置舞女的中心位置
				} else if (lastKey == GameConfig.getInstance().viewDownKey) {
					pitchAngle += 50;
					if (pitchAngle > 2560) {
						pitchAngle = 2560;
                                        }
					int layoutYCenter = getHeight() * 7 * zoom
							/ 128
							+ 20 * Math.abs(Util3D.sin(pitchAngle)) * zoom
							/ 32768;
					int layoutXCenter = getWidth() / 2
							+ 60 * zoom * Util3D.sin(yawAngle)
							/ 49152;
					girlLayout.setCenter(layoutXCenter, layoutYCenter);  //重新设置舞女的中心位置
				} else if (lastKey == GameConfig.getInstance().viewNearKey) {
					// Zoom stays within 4..12. The scene scale, scene center, dancer scale and
					// dancer center are all recomputed so the stage and dancer stay in line.
					zoom++;
					if (zoom > 12) {
						zoom = 12;                                            
					}
					sceneLayout.setScale(fullScale * zoom / 8, fullScale
							* zoom / 8);
					sceneLayout.setCenter(getWidth() / 2, getHeight() * 3
							* zoom / 32);
					girlLayout.setScale(halfScale * zoom / 8, halfScale
							* zoom / 8);
					int layoutYCenter = getHeight() * 7 * zoom
							/ 128
							+ 20 * Math.abs(Util3D.sin(pitchAngle)) * zoom
							/ 32768;
					int layoutXCenter = getWidth() / 2
							+ 60 * zoom * Util3D.sin(yawAngle)
							/ 49152;
					girlLayout.setCenter(layoutXCenter, layoutYCenter);  //重新设置舞女的中心位置
				} else if (lastKey == GameConfig.getInstance().viewFarKey) {
					zoom--;
					if (zoom < 4) {
						zoom = 4;
                                        }
					sceneLayout.setScale(fullScale * zoom / 8, fullScale
							* zoom / 8);
					sceneLayout.setCenter(getWidth() / 2, getHeight() * 3
							* zoom / 32);
					girlLayout.setScale(halfScale * zoom / 8, halfScale
							* zoom / 8);
					int layoutYCenter = getHeight() * 7 * zoom
							/ 128
							+ 20 * Math.abs(Util3D.sin(pitchAngle)) * zoom
							/ 32768;
					int layoutXCenter = getWidth() / 2
							+ 60 * zoom * Util3D.sin(yawAngle)
							/ 49152;
					girlLayout.setCenter(layoutXCenter, layoutYCenter);  //重新设置舞女的中心位置
				}
				// The rotations are rebuilt on every update, even with no key held, so sway and
				// key changes apply at once to both figures.
				pitchTrans.setRotationX(pitchAngle);             //重新设置俯仰角度
				yawTrans.setRotationY(yawAngle);                 //重新设置偏航角度
				girlTrans.mul(pitchTrans, yawTrans);             //合成舞女变换矩阵
				sceneTrans.mul(pitchTrans, yawTrans);            //合成场景变换矩阵
				// Once frameIndex passes the current action's frame count, it restarts at 0 on the
				// next action, and after the last action the sequence returns to action 0.
				if (frameIndex >= actionTable.getNumFrames(actionIndex)) {  //如果动作到头了
					frameIndex = 0;   //从第一桢开始
					actionIndex++;    //下一动作
					if (actionIndex >= actionTable.getNumActions()) {  //如果无下一个动作
						actionIndex = 0;  //继续播放吧 
					}
				}
				girlFigure.setPosture(actionTable, actionIndex, frameIndex);  //姿态设定, 动作，桢
				// The step is added after setPosture, so the first posture shown for each action
				// uses frame 0.
				frameIndex += 800000;       //帧+ 800 000
				// lightIndex is written once, already in range, as paint reads
				// lightDirections[lightIndex] on another thread.
				// It steps through the eight directions, one per update. Only sceneEffect is
				// turned; girlEffect keeps the first direction.
				lightIndex = (lightIndex + 1) % lightDirections.length;       //指定方向的平行光+1， 所有光源方向用完，重来呗
				// The timestamp is taken after the update, so the next update waits more than 40
				// ms from the end of this one.
				lastFrameTime = System.currentTimeMillis();
			}
			// keyPressed raises inputBusy while rhythmTrack judges a hit, and rhythmTrack locks
			// advanceNotes against onKeyHit, so this thread does not advance notes during that call.
			if (state == statePlaying && !inputBusy) {
				rhythmTrack.advanceNotes();//游戏过程中推进舞步
			}
			try {
				// The delay comes from the configuration; if sleep throws, the pass simply
				// continues.
				Thread.sleep(GameConfig.getInstance().getDelay());  //延时
			} catch (Exception ex) {
			    
            }
			// A repaint is requested on every pass, not only after a 40 ms update, so key-driven
			// menu changes appear without waiting.
			repaint();

		} //end for循环

	}//end run()

        
       /**
       * 
       * 绘制游戏结果结算面板
       */
	private void drawResultPanel(Graphics g) {
		// The panel is a fixed 200x160 box at (20,40) with text centered on x 120; the hit counts
		// come from rhythmTrack's fields and the score from the configuration.
		g.setClip(20, 40, 200, 160);
		g.setColor(0xffffff);
		g.fillRoundRect(21, 41, 198, 158, 10, 10);
		g.setColor(0x000000);
		g.drawRoundRect(22, 42, 194, 154, 8, 8);
		g.drawString("您的舞蹈技术评定", 120, 60, Graphics.TOP | Graphics.HCENTER);
		g.drawString("很完美: "+rhythmTrack.perfectCount, 28, 90, Graphics.TOP | Graphics.LEFT);            //很完美
		g.drawString("非常好: "+rhythmTrack.goodCount, 120, 90, Graphics.TOP | Graphics.LEFT);        //非常好
		g.drawString("还不错: "+rhythmTrack.okCount, 28, 120, Graphics.TOP | Graphics.LEFT);            //还不错
		g.drawString("漏掉啦: "+rhythmTrack.missCount, 120, 120, Graphics.TOP | Graphics.LEFT);           //漏掉啦
		g.drawString("本场得分："+GameConfig.getInstance().score, 120, 150, Graphics.TOP | Graphics.HCENTER);  //本场得分
		g.drawString("按<开始>再来一次!", 120, 170, Graphics.TOP | Graphics.HCENTER);                                   //按<开始>再来一次!
	}//end drawResultPanel()

        /**
         * 
         * 绘制再来一次结算面板
         * @param g
         */
  	private void drawRatingPanel(Graphics g) {
		// Draws the same box and texts as drawResultPanel; paint chooses between them by state,
		// with stateRating after the chart ends and stateResult after a lost round.
		g.setClip(20, 40, 200, 160);
		g.setColor(0xffffff);
		g.fillRoundRect(21, 41, 198, 158, 10, 10);
		g.setColor(0x000000);
		g.drawRoundRect(22, 42, 194, 154, 8, 8);
		g.drawString("您的舞蹈技术评定", 120, 60, Graphics.TOP | Graphics.HCENTER);
		g.drawString("很完美: "+rhythmTrack.perfectCount, 28, 90, Graphics.TOP | Graphics.LEFT);             //很完美
		g.drawString("非常好: "+rhythmTrack.goodCount, 120, 90, Graphics.TOP | Graphics.LEFT);        //非常好
		g.drawString("还不错: "+rhythmTrack.okCount, 28, 120, Graphics.TOP | Graphics.LEFT);            //还不错
		g.drawString("漏掉啦: "+rhythmTrack.missCount, 120, 120, Graphics.TOP | Graphics.LEFT);           //漏掉啦
		g.drawString("本场得分："+GameConfig.getInstance().score, 120, 150, Graphics.TOP | Graphics.HCENTER);  //本场得分
		g.drawString("按<开始>再来一次!", 120, 170, Graphics.TOP | Graphics.HCENTER);                                   //按<开始>再来一次!
	}//end drawRatingPanel()
       
        /**
         * 
         * 绘制游戏界面
         * @param g
         */
	private void drawHud(Graphics g) {
		// 进度条progress
		g.setClip(0, 220, 240, 40);
		// The HUD strip takes up y 220 to 260 and is drawn last in paint, so it sits above the 3D
		// scene and the panels.
		g.drawImage(scoreImage, 0, 220, Graphics.LEFT | Graphics.TOP);  //画出得分图片
	
		g.setColor(0xffffff);
		g.drawString("" + GameConfig.getInstance().score, 230, 234, Graphics.RIGHT
                        | Graphics.TOP);
		// The bar's width is 108*progress/100, so a progress of 50 fills 54 of the 108 pixels.
		g.setClip(46, 242, 108, 10);
		g.setColor(0xff0000);
		g.fillRect(46, 242, 108 * rhythmTrack.getProgress() / 100, 10);
		// The clip height shows only part of the circle below: 26*calcLifeLost()/100 pixels, so a
		// value of 50 shows the top 13.
		g.setClip(5, 227, 26, 26 * rhythmTrack.calcLifeLost() / 100);
		g.setColor(0);
		// A full black circle is drawn, but only the part that falls inside the clip set above
		// shows.
		g.fillArc(5, 226, 26, 26, 0, 360);
	}//end drawHud()
	
        /**
         * 
         * 绘制游戏menu, 选择难度
         * @param g
         */
        private void drawDifficultyMenu(Graphics g) {
		// There are three 40-pixel boxes starting at x 60, and a box is highlighted when i+1
		// equals level; for example, level 2 fills the box at x 100.
		g.setClip(50, 100, 140, 60);
		g.setColor(0);         //黑色
		g.fillRect(50, 100, 140, 60);
		for (int i = 0; i < 3; i++) {
			if (i + 1 == GameConfig.getInstance().level) {
				g.setColor(0xff9900);
				g.fillRect(60 + i * 40, 110, 40, 39);//高亮当前难度
			}
			g.setColor(0xff0000);
			g.drawRect(60+i*40,110, 40,40);                         //长方形边框
			g.setColor(0xffffff);
			g.drawString(levelNames[i], 65 + i * 40, 120, Graphics.TOP | Graphics.LEFT);  
		}
	}//end drawDifficultyMenu()
        
        /**
         * 绘制游戏菜单
         * @param g
         */
	private void drawGameMenu(Graphics g) {
		// Items are spaced 25 pixels apart from y 70, so the fifth item's highlight ends at y 190,
		// inside this clip.
		g.setClip(50, 40, 140, 160);
		g.drawImage(menuBackground, 60, 40, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xff);    //画笔使用蓝色
		g.drawString("游戏菜单", 120, 47, Graphics.HCENTER | Graphics.TOP);
		for (int i = 0; i < menuItems.length; i++) {
			if (menuSelection == i) {
				g.setColor(187, 211, 255);
				g.fillRect(70, 70 + 25 * i, 105, 20);  //选择蓝色
			}
			String item;
			// Entry 2 is the music toggle, and its label depends on musicOn, so it must stay at
			// that index.
			if (i == 2) {
				if (GameConfig.getInstance().musicOn)                 // 背景音乐已开启
					item = "关闭" + menuItems[i];
				else
					item = "打开" + menuItems[i];
			} else {
				item = menuItems[i];
			}
			g.setColor(0);  //黑色
			g.drawString(item, 75, 70 + 25 * i, Graphics.TOP
					| Graphics.LEFT);
		}
	}//end drawGameMenu()

        
	/**
         * 绘制镜头
         * @param g
         */
	public void paint(Graphics g) {
		// The loading screen is checked before ready, because ready is still false while loading
		// and would otherwise hide the bar.
		if (state == stateLoading) {
			g.setColor(0xffffff);                         
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0);
			g.drawString("游戏载入中...", 40, 100, Graphics.TOP | Graphics.LEFT);
			g.drawRect(40, 120, 160, 20);
			g.setColor(0xff0000);
			g.fillRect(41, 121, 158 * loadProgress / 10, 19);
			return;
		}
		if (!ready)
			return;
		// A paint that starts while another is still drawing returns at once; the flag is cleared
		// only at the end of a complete draw.
		if (painting)  
			return;
		painting = true;  
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		Graphics3D g3d = (Graphics3D) g;
		sceneEffect.getLight().setParallelLightDirection(lightDirections[lightIndex]);  //更换光源方向
		try {
			g3d.drawCommandList(sceneFigure, 0, 0, sceneLayout, sceneEffect,new int[0]);  //缓冲绘图
		} catch (Exception ex) {
		}
		g3d.drawFigure(sceneFigure, 0, 0, sceneLayout, sceneEffect);   //画场景
		g3d.drawFigure(girlFigure, 0, 0, girlLayout, girlEffect);      //画魅力宝贝
		rhythmTrack.drawTopArrows(g);
		
		// Lanes are also drawn while paused or in the menu, so the notes stay visible behind the
		// menu.
		if (state == statePlaying || state == statePaused || state == stateMenu) 
			rhythmTrack.drawLanes(g);
		if (state == stateResult) 
			drawResultPanel(g);               //绘制结算   
		if (state == stateRating) 
			drawRatingPanel(g);          //绘制再来一次结算      
		if (state == stateDifficulty) 
			drawDifficultyMenu(g);            //选择难度 
		if (state == stateMenu) 
			drawGameMenu(g);                  //绘制游戏菜单	
		drawHud(g);                           //绘制游戏面板
		painting = false; //绘制结束
	}//end paint()
	
        /**
         * 
         * 按键响应
         * @param key
         */
	protected void keyPressed(int key) {
		// Every key is stored for the view logic, but while sway is on the loop overwrites lastKey
		// on each update, so the view keys only take effect once '*' has turned sway off.
		lastKey = key;
		if (key == '*') 
			swayEnabled = !swayEnabled;
		
		if (state == stateDifficulty) {  //如果为难度选择
			// Level is kept between 1 and 3 here but is not saved; it is saved when the select
			// command starts the game from this state.
			if (key == -3) {  //左
				GameConfig.getInstance().level--;
				if (GameConfig.getInstance().level < 1)
					GameConfig.getInstance().level = 1;
			} else if (key == -4) {  //右
				GameConfig.getInstance().level++;
				if (GameConfig.getInstance().level > 3)
					GameConfig.getInstance().level = 3;
			}
			repaint();
		} else if (state == stateMenu) {  
			// Selection wraps in both directions: up from entry 0 goes to the last entry, and down
			// from the last goes back to 0.
			if (key == -1) {  //上
				menuSelection--;
				if (menuSelection < 0)
					menuSelection = menuItems.length - 1;
			} else if (key == -2) {  //下
				menuSelection++;
				if (menuSelection >= menuItems.length)
					menuSelection = 0;
			} else if (key == -5) {  //确定
				activateMenuItem();
			}
			repaint();
		} else if (state == statePlaying) {  //如果为在玩
			// While this is true, the game thread skips advancing notes, and rhythmTrack's lock holds
			// back a pass already past that check, so the hit is judged against notes that stay put.
			inputBusy = true;
			rhythmTrack.onKeyHit(key);  //调用评分类下按键响应
			inputBusy = false;
		}

	}//end keyPressed()
        
        //button按钮
	protected void keyReleased(int keyCode) {
		// Any release clears the held key, whichever key it was, and this stops view movement on
		// the next update.
		lastKey = -999;
	}
        
        //选择menu动作
	private void activateMenuItem() {
		// Case 0 restores the state saved when the menu opened and rebuilds the commands to match
		// it; a finished round was saved as stateDifficulty, so it gets start and menu.
		switch (menuSelection) {
		case 0: // resume
			state = savedState;
			clearCommands();
			if (state == statePlaying) {
				addCommand(pauseCommand);
			} else {
				addCommand(startCommand);
			}
			addCommand(menuCommand);
			repaint();
			break;
		case 1: // difficulty
			state = stateDifficulty;
			repaint();
			break;
		case 2: // toggle background music
			// The new setting is saved right away.
			GameConfig.getInstance().musicOn = !GameConfig.getInstance().musicOn;
			// Turning music on starts the clip immediately, whatever the saved state is;
			// audioAction only restarts it during a round.
			if (!GameConfig.getInstance().musicOn)
				stopMusic();
			else
				playMusic();
			GameConfig.getInstance().save();
			repaint();
			break;
		case 3: // help
			midlet.showScreen(this, midlet.SCREEN_KEY_HELP);
			break;
		case 4: // back to main menu
			stopAndReset();
			// Clearing gameThread ends the run loop. The figures, textures and action table are
			// disposed once the round has been stopped and the loop has ended.
			Thread loop = gameThread;
			gameThread = null;
			try {
				loop.join();
			} catch (InterruptedException ex) {
			}
			sceneTextures[0].dispose();
			sceneTextures[1].dispose();
			sceneTextures[2].dispose();
			sceneFigure.dispose();
			girlFigure.dispose();
			actionTable.dispose();
			// This runs after the loop thread has ended and the resources have been disposed, so
			// nothing draws with them afterwards.
			midlet.showScreen(this, midlet.SCREEN_MENU);
			break;
		}
	}

	/**
	 * The chart is loaded again unless the game is resuming from a pause; starting from stateReady
	 * or stateDifficulty begins a new chart, while statePaused continues where it left off.
	 */
	private void startGame(){
	    	if(state != statePlaying && state != statePaused)
	    	    rhythmTrack.loadChart();  //非暂停恢复时重新加载舞步
		state = statePlaying;
		if (GameConfig.getInstance().musicOn) 
			playMusic();     //调用播放音乐方法
		clearCommands();
		addCommand(pauseCommand);
		addCommand(menuCommand);
	}
	
	/**
	 * Does not change state; each caller sets the next state itself after this returns.
	 */
	private void stopAndReset() {
		stopMusic();
		clearCommands();
		addCommand(startCommand);
		addCommand(menuCommand);
		GameConfig.getInstance().updateBestScore();
	}
	
	/**
	 * Music stops, but rhythmTrack is left as it is, so startGame resumes the same chart without
	 * reloading it.
	 */
	private void pauseGame() {
		state = statePaused;
		stopMusic();
		removeCommand(pauseCommand);
		addCommand(startCommand);
		addCommand(menuCommand);
	}

	/**
	 * Removes all four commands so each caller can then add exactly the set it needs.
	 */
	private void clearCommands() {
		removeCommand(startCommand);
		removeCommand(pauseCommand);
		removeCommand(menuCommand);
		removeCommand(selectCommand);
	}

	/**
         * 命令栏动作
         */
	public void commandAction(Command command, Displayable disp) {
		// The current state is saved for menu entry 0, and the soft keys are reduced to select
		// while the menu is open.
		if (command == menuCommand) {
			savedState = state;
			if(savedState == stateResult || savedState == stateRating){
			    savedState = stateDifficulty;
			}
			state = stateMenu;
			clearCommands();
			addCommand(selectCommand);
		} else if (command == startCommand) {
			startGame();
		} else if (command == pauseCommand) {
			pauseGame();
		} else if (command == selectCommand) {
			// Select acts on the menu while it is open; on the difficulty screen it saves the
			// chosen level and starts a round.
			if (state == stateMenu) { // activate selected menu item
				activateMenuItem();
			} else if (state == stateDifficulty) {  //默认开始，选择难度
				GameConfig.getInstance().save();
				startGame();    
			}
		}
	}
}
