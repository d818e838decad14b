/*
 * Shows a job-change screen with three slots, a before-and-after table of eight stats, and a
 * blinking cursor. load snapshots the eight stats into slotValues, stores the player's role in
 * savedIndex and sets currentRole to 0. update then writes the cursor into currentRole, so the
 * values paint reads again through getStat follow it. keyPressed only sets flags, and update acts
 * on them once and clears them. Confirming an active slot moves the equipment across to the new
 * job, and back restores savedIndex and calls goTo(3); a shown message blocks key input until its
 * timer runs out.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 职业选择界面
public final class JobSelectScreen extends Page {
    // 每个职业槽位的可用状态列表
    public byte[] jobActive = {0, 0, 0};
    // 三个职业槽位的屏幕位置（x, y）
    private short[][] slotPositions = {{2, 32}, {56, 32}, {110, 32}};
    // 职业图标的位置（x, y）
    private short[][] iconPositions = {{19, 23}, {73, 23}, {128, 23}};
    // 动画帧计数器
    private short frameCounter = 0;
    // 当前动画帧状态
    private short blinkPhase = 0;
    // 当前选中的职业索引
    private byte selectedIndex = 0;
    // 保存之前选中的职业索引，用于返回
    private byte savedIndex = 0;
    // 是否显示提示消息
    private boolean messageShown = false;
    // 提示消息内容
    private String message = "";
    // 提示消息的显示计时器
    private byte messageTimer = 0;
    
    /**
     * 加载职业选择界面所需的资源
     */
    public final void load() {
        // 初始化面板绘制矩形列表，用于绘制不同区域
        panelRects = new short[][]{{1, 17, 19, 2}, {1, 18, 32, 2},
        {4, 12, 24, 70}, {4, 13, 37, 70}, {4, 14, 24, 85}, {4, 15, 37, 85},
        {4, 16, 24, 100}, {4, 17, 37, 100}, {4, 15, 50, 100},
        {4, 3, 12, 128}, {4, 4, 25, 128}, {4, 5, 12, 143}, {4, 6, 25, 143},
        {3, 12, 12, 157}, {3, 13, 25, 157}, {3, 17, 12, 171}, {3, 18, 25, 171},
        {3, 16, 91, 128}, {3, 12, 104, 128}, {3, 14, 91, 143}, {3, 15, 104, 143},
        {3, 19, 91, 157}, {4, 0, 104, 157}, {4, 1, 91, 171}, {4, 2, 104, 171},
        {0, 12, 12, 193}, {0, 13, 25, 193}, {0, 14, 141, 193}, {0, 15, 154, 193}};
        
        // 重置动画帧和计时器
        frameCounter = 0;
        // Blink, timer and message state are reset here so the screen starts with no leftover
        // message each time it is entered.
        blinkPhase = 0;
        messageTimer = 0;
        messageShown = false;
        
        // 记录进入界面时的各项属性值
        slotValues = new short[8];
        // The snapshot is taken before currentRole is set to 0 below, so it holds the stats of the
        // job the player had on entry. It reads stat ids 6, 7, 0, 3, 2, 1, 4, 5 in that order,
        // matching the eight rows paint draws from slotValues[0] to slotValues[7].
        slotValues[0] = ((GameApp) super.game).playerData.getStat(6, 0);
        slotValues[1] = ((GameApp) super.game).playerData.getStat(7, 0);
        slotValues[2] = ((GameApp) super.game).playerData.getStat(0, 0);
        slotValues[3] = ((GameApp) super.game).playerData.getStat(3, 0);
        slotValues[4] = ((GameApp) super.game).playerData.getStat(2, 0);
        slotValues[5] = ((GameApp) super.game).playerData.getStat(1, 0);
        slotValues[6] = ((GameApp) super.game).playerData.getStat(4, 0);
        slotValues[7] = ((GameApp) super.game).playerData.getStat(5, 0);
        
        // 保存当前职业索引
        savedIndex = ((GameApp) super.game).playerData.currentRole;
        // 将选中索引和当前职业索引设为0
        selectedIndex = 0;
        ((GameApp) super.game).playerData.currentRole = 0;
        
        // 加载图片资源
        try {
            // 加载职业选择框和箭头
            this.highlightImage = Image.createImage("/system/5.png");
            // Exceptions from these loads are swallowed, so any image that fails stays null for
            // the rest of the screen's life.
            this.arrowImage = Image.createImage("/system/30.png");
            this.segmentImage = Image.createImage("/system/12.png");
            // 加载职业图标
            this.iconImages = new Image[6];
            // paint reads only entries 3, 4 and 5 of this array. Each is a strip of ten digit
            // glyphs, so the glyph width is the strip width divided by 10. compareValues picks 3
            // when a value is unchanged, 4 when it rose and 5 when it fell.
            this.iconImages[0] = Image.createImage("/system/6.png");
            this.iconImages[1] = Image.createImage("/system/7.png");
            this.iconImages[2] = Image.createImage("/system/8.png");
            this.iconImages[3] = Image.createImage("/system/9_0.png");
            this.iconImages[4] = Image.createImage("/system/9_1.png");
            this.iconImages[5] = Image.createImage("/system/9_2.png");
        } catch (Exception e) {
            // 加载图片失败时忽略
        }
    }

    /**
     * 释放资源
     */
    public final void unload() {
        // segmentImage is not set to null here, unlike the other images.
        this.highlightImage = null;
        this.panelRects = null;
        this.iconImages = null;
        this.arrowImage = null;
        slotValues = null;
    }

    /**
     * 绘制界面
     */
    public final void paint(Graphics g) {
        // 绘制窗口边框和背景
        GameUtil.drawPanel(g, 0, 0, 176, 17, GameUtil.headerImage, (byte) 1);
        // Three bands cover the 208-pixel height: a 17-pixel header, a body from y 17 to 191 (17 +
        // 174), and a 17-pixel footer.
        GameUtil.drawPanel(g, 0, 17, 176, 174, GameUtil.bodyImage, (byte) 2);
        GameUtil.drawPanel(g, 0, 191, 176, 17, GameUtil.headerImage, (byte) 1);
        
        // 绘制三个职业槽位背景
        GameUtil.drawPanel(g, 13, 21, 41, 40, GameUtil.headerImage, (byte) 1);
        GameUtil.drawPanel(g, 67, 21, 43, 38, GameUtil.headerImage, (byte) 1);
        GameUtil.drawPanel(g, 121, 21, 43, 38, GameUtil.headerImage, (byte) 1);
        
        // 绘制信息面板背景
        GameUtil.drawPanel(g, 2, 62, 172, 127, GameUtil.frameImage, (byte) 3);
        
        // 绘制各个区域的矩形
        GameUtil.drawLayout(g, panelRects);
        // 绘制当前选中职业的详细信息
        GameUtil.drawLayout(g, cardRegions[this.selectedIndex]);
        
        // 绘制左侧能力值段
        for (int i = 0; i < 4; i++) {
            // Four rows 14 pixels apart starting at y 128 line up with the stat rows drawn below,
            // which start at y 132.
            drawSegment(g, (byte) 13, 55, 128 + i * 14);
        }
        
        // 绘制右侧能力值段
        for (int i = 0; i < 4; i++) {
            drawSegment(g, (byte) 13, 134, 128 + i * 14);
        }
        
        // 绘制当前的两项数值
        short levelValue = ((GameApp) super.game).playerData.getStat(12, 0);
        // The level (stat 12) and gold use the neutral strip, with a glyph width of one tenth of
        // the strip width and anchor 20 (TOP|LEFT).
        GameUtil.drawDigits(g, this.iconImages[3], levelValue, 52, 88, this.iconImages[3].getWidth() / 10, this.iconImages[3].getHeight(), 20);
        
        int goldValue = ((GameApp) super.game).playerData.gold;
        GameUtil.drawDigits(g, this.iconImages[3], goldValue, 69, 104, this.iconImages[3].getWidth() / 10, this.iconImages[3].getHeight(), 20);
        
        // 绘制八项属性的原值和当前值，当前值按增减选用不同数字图片
        short blood = ((GameApp) super.game).playerData.getStat(6, 0);
        // Each stat row draws the entry snapshot in the neutral strip at x 38 (or 117 on the
        // right) and the live value at x 67 (or 147). Example: blood 120 against a snapshot of 100
        // makes compareValues return 4, so the live value uses the rising strip.
        GameUtil.drawDigits(g, this.iconImages[3], slotValues[0], 38, 132, this.iconImages[3].getWidth() / 10, this.iconImages[3].getHeight(), 20);
        GameUtil.drawDigits(g, this.iconImages[compareValues(blood, slotValues[0])], blood, 67, 132, this.iconImages[3].getWidth() / 10, this.iconImages[3].getHeight(), 20);
        
        short qi = ((GameApp) super.game).playerData.getStat(7, 0);
        GameUtil.drawDigits(g, this.iconImages[3], slotValues[1], 38, 146, this.iconImages[3].getWidth() / 10, this.iconImages[3].getHeight(), 20);
        GameUtil.drawDigits(g, this.iconImages[compareValues(qi, slotValues[1])], qi, 67, 146, this.iconImages[3].getWidth() / 10, this.iconImages[3].getHeight(), 20);
        
        short outerSkill = ((GameApp) super.game).playerData.getStat(0, 0);
        GameUtil.drawDigits(g, this.iconImages[3], slotValues[2], 38, 160, this.iconImages[3].getWidth() / 10, this.iconImages[3].getHeight(), 20);
        GameUtil.drawDigits(g, this.iconImages[compareValues(outerSkill, slotValues[2])], outerSkill, 67, 160, this.iconImages[3].getWidth() / 10, this.iconImages[3].getHeight(), 20);
        
        short innerForce = ((GameApp) super.game).playerData.getStat(3, 0);
        GameUtil.drawDigits(g, this.iconImages[3], slotValues[3], 38, 174, this.iconImages[3].getWidth() / 10, this.iconImages[3].getHeight(), 20);
        GameUtil.drawDigits(g, this.iconImages[compareValues(innerForce, slotValues[3])], innerForce, 67, 174, this.iconImages[3].getWidth() / 10, this.iconImages[3].getHeight(), 20);
        
        short innerSkill = ((GameApp) super.game).playerData.getStat(2, 0);
        GameUtil.drawDigits(g, this.iconImages[3], slotValues[4], 117, 132, this.iconImages[3].getWidth() / 10, this.iconImages[3].getHeight(), 20);
        GameUtil.drawDigits(g, this.iconImages[compareValues(innerSkill, slotValues[4])], innerSkill, 147, 132, this.iconImages[3].getWidth() / 10, this.iconImages[3].getHeight(), 20);
        
        short movement = ((GameApp) super.game).playerData.getStat(1, 0);
        GameUtil.drawDigits(g, this.iconImages[3], slotValues[5], 117, 146, this.iconImages[3].getWidth() / 10, this.iconImages[3].getHeight(), 20);
        GameUtil.drawDigits(g, this.iconImages[compareValues(movement, slotValues[5])], movement, 147, 146, this.iconImages[3].getWidth() / 10, this.iconImages[3].getHeight(), 20);
        
        short damage = ((GameApp) super.game).playerData.getStat(4, 0);
        GameUtil.drawDigits(g, this.iconImages[3], slotValues[6], 117, 160, this.iconImages[3].getWidth() / 10, this.iconImages[3].getHeight(), 20);
        GameUtil.drawDigits(g, this.iconImages[compareValues(damage, slotValues[6])], damage, 147, 160, this.iconImages[3].getWidth() / 10, this.iconImages[3].getHeight(), 20);
        
        short defense = ((GameApp) super.game).playerData.getStat(5, 0);
        GameUtil.drawDigits(g, this.iconImages[3], slotValues[7], 117, 174, this.iconImages[3].getWidth() / 10, this.iconImages[3].getHeight(), 20);
        GameUtil.drawDigits(g, this.iconImages[compareValues(defense, slotValues[7])], defense, 147, 174, this.iconImages[3].getWidth() / 10, this.iconImages[3].getHeight(), 20);
        
        // 绘制职业图标上的箭头
        drawArrow(g, (byte) 2, 0 + iconPositions[0][0], 0 + iconPositions[0][1]);
        // Slots 0, 1 and 2 get arrow frames 2, 1 and 0 of the three-frame arrow strip.
        drawArrow(g, (byte) 1, 0 + iconPositions[1][0], 0 + iconPositions[1][1]);
        drawArrow(g, (byte) 0, 0 + iconPositions[2][0], 0 + iconPositions[2][1]);
        
        // 绘制选中框的动画效果
        g.setClip(0 + slotPositions[this.selectedIndex][0], 0 + slotPositions[this.selectedIndex][1], this.highlightImage.getWidth() / 2, this.highlightImage.getHeight());
        g.drawImage(this.highlightImage, 0 + slotPositions[this.selectedIndex][0] - this.blinkPhase * (this.highlightImage.getWidth() / 2), 0 + slotPositions[this.selectedIndex][1], 20);
        
        // 更新动画帧
        if (++this.frameCounter % 3 == 0) {
            this.frameCounter = 0;
            this.blinkPhase = this.blinkPhase == 1 ? (short)0 : 1;
        }
        
        // 恢复裁剪区域
        g.setClip(0, 0, 176, 208);
        
        // 如果需要显示消息
        if (this.messageShown) {
            String message = this.message;
            // Width is estimated at 12 pixels per character, with 5 pixels of padding on each
            // side, around the screen centre x 88. Example: a 4-character message gives a panel 58
            // wide starting at x 59.
            int x = 88 - (message.length() * 12 / 2) - 5;
            GameUtil.drawPanel(g, x, 93, message.length() * 12 + 10, 23, GameUtil.bodyImage, (byte) 2);
            // 16777215 is 0xFFFFFF, white. Anchor 17 is HCENTER|TOP, so the text centres on x 88.
            g.setColor(16777215);
            g.drawString(message, 88, 98, 17);
        }
    }

    /**
     * 绘制能力值段
     */
    private void drawSegment(Graphics g, byte style, int x, int y) {
        // segmentImage is a strip of 15 equal frames. Clipping to one frame and drawing the image
        // 13 frame widths to the left always shows frame 13. Example: a 150-pixel strip gives
        // 10-pixel frames drawn at x − 130.
        byte width = (byte) (this.segmentImage.getWidth() / 15);
        g.setClip(x, y, width, (byte) this.segmentImage.getHeight());
        g.drawImage(this.segmentImage, x - width * 13, y, 20);
        g.setClip(0, 0, 176, 208);
    }

    /**
     * 绘制箭头
     */
    private void drawArrow(Graphics g, byte direction, int x, int y) {
        // arrowImage has three frames, and direction selects which one shows through the one-frame
        // clip.
        byte width = (byte) (this.arrowImage.getWidth() / 3);
        g.setClip(x, y, width, (byte) this.arrowImage.getHeight());
        g.drawImage(this.arrowImage, x - direction * width, y, 20);
        g.setClip(0, 0, 176, 208);
    }

    /**
     * 每帧更新逻辑
     */
    public final void update() {
        // 处理用户输入
        if (this.upPressed) {
            // 左键 - 选择上一个职业
            this.selectedIndex--;
            // Left and right wrap around the three slots, and currentRole follows the cursor so the
            // attributes shown are previewed for the highlighted job.
            if (this.selectedIndex < 0) {
                // Moving left from slot 0 wraps to the last slot, 2.
                this.selectedIndex = (byte)(this.slotPositions.length - 1);
            }
            // 更新GameData中的职业索引
            ((GameApp) super.game).playerData.currentRole = this.selectedIndex;
        } else if (this.downPressed) {
            // 右键 - 选择下一个职业
            this.selectedIndex++;
            // Moving right from the last slot wraps back to slot 0.
            if (this.selectedIndex > this.slotPositions.length - 1) {
                this.selectedIndex = 0;
            }
            // 更新GameData中的职业索引
            ((GameApp) super.game).playerData.currentRole = this.selectedIndex;
        } else if (this.confirmPressed) {
            // 确认键 - 选择职业
            if (this.jobActive[this.selectedIndex] == 0) {
                // 职业未激活，显示错误消息
                this.messageShown = true;
                // The early return skips resetInputFlags and the message-timer step for this
                // update.
                this.message = "职业未激活";
                return;
            } else {
                // 职业面板选择成功
                this.messageShown = true;
                // currentRole is set back to the entry job first, so removing the equipment below
                // happens under the job it was worn with.
                this.message = "转职成功";
                // 恢复之前的选择索引
                ((GameApp) super.game).playerData.currentRole = this.savedIndex;
                // 保存并卸下当前装备
                short[] equippedCopy = new short[3];
                // Equipment is taken off under the old job (savedIndex) and put back on after the
                // switch, so stat changes from each item are removed and reapplied under the right
                // job. equippedCopy has a fixed length of 3, so equipped must not be longer
                // than 3.
                for (int i = 0; i < ((GameApp) super.game).playerData.equipped.length; i++) {
                    // −1 marks an empty equipment slot, and it is copied as −1 so the re-equip
                    // loop skips that slot.
                    if (((GameApp) super.game).playerData.equipped[i] == -1) {
                        equippedCopy[i] = -1;
                    } else {
                        equippedCopy[i] = ((GameApp) super.game).playerData.equipped[i];
                        ((GameApp) super.game).playerData.equip(((GameApp) super.game).playerData.equipped[i], false);
                    }
                }
                // 选择当前职业
                ((GameApp) super.game).playerData.currentRole = this.selectedIndex;
                // savedIndex is updated so that a later back press keeps the new job instead of
                // restoring the old one.
                this.savedIndex = ((GameApp) super.game).playerData.currentRole;
                ((GameApp) super.game).playerData.activeJob = (byte) ((GameApp) super.game).playerData.jobs[this.selectedIndex].stats[14][0];
                
                // 重新装备
                for (int i = 0; i < ((GameApp) super.game).playerData.equipped.length; i++) {
                    // Only slots that held an item before the switch are re-equipped, now under
                    // the new job set just above.
                    if (equippedCopy[i] != -1) {
                        ((GameApp) super.game).playerData.equip(equippedCopy[i], true);
                    }
                }
                
                // 刷新所有属性显示
                GameUtil.refreshStats(((GameApp) super.game).playerData);
            }
        } else if (this.backPressed) {
            // 返回键 - 恢复之前的职业索引并离开界面
            ((GameApp) super.game).playerData.currentRole = this.savedIndex;
            ((GameApp) super.game).session.goTo(3);
        }
        
        // 重置输入状态
        resetInputFlags();
        
        // 更新消息显示计时器
        if (this.messageShown && this.messageTimer++ > 30) {
            // The timer is tested before it is incremented, so the check first passes when the old
            // value is 31. The message therefore hides on the 32nd update that reaches this check.
            this.messageTimer = 0;
            this.messageShown = false;
        }
    }

    /**
     * 键盘按键按下
     */
    public final void keyPressed(int keyCode) {
        // All keys are ignored while a message is on screen, which stops a second confirm from
        // restarting it.
        if (this.messageShown) {
            return;
        }
        
        // mapKey returns getGameAction, so 2, 5 and 8 are LEFT, RIGHT and FIRE. LEFT and RIGHT set
        // upPressed and downPressed, which update treats as previous and next slot.
        int action = mapKey(keyCode);
        switch (action) {
            case -7: // 返回按键
                this.backPressed = true;
                break;
            case -6: // 确认按键
            case 8: // FIRE键确认
                this.confirmPressed = true;
                break;
            // 左右方向键
            case 2:
                this.upPressed = true;
                break;
            case 5:
                this.downPressed = true;
                break;
        }
    }

    /**
     * 键盘按键释放
     */
    public final void keyReleased(int keyCode) {
        // Releasing a key clears any flag that update has not yet acted on.
        resetInputFlags();
    }

    /**
     * 重置输入标志
     */
    private void resetInputFlags() {
        this.confirmPressed = false;
        this.upPressed = false;
        this.downPressed = false;
        this.backPressed = false;
    }

    /**
     * 比较两个值，返回对应的数字图片索引
     */
    private static byte compareValues(int a, int b) {
        // The return value is used directly as an index into iconImages.
        if (a > b) {
            return 4;
        } else if (a < b) {
            return 5;
        } else {
            return 3;
        }
    }

    // 按键输入状态
    private boolean confirmPressed = false;
    /**
     * Despite their names, upPressed and downPressed carry the left and right actions. keyPressed
     * sets all four flags and update clears them after each pass.
     */
    private boolean upPressed = false;
    private boolean downPressed = false;
    private boolean backPressed = false;
    
    // 图片资源
    private Image highlightImage;
    /**
     * Like highlightImage, arrowImage and segmentImage are frame strips that paint shows one frame
     * at a time through a clip.
     */
    private Image arrowImage;
    private Image[] iconImages;
    private Image segmentImage;
    
    // 属性值列表
    private short[] slotValues;
    
    // 面板绘制矩形列表
    private short[][] panelRects;
    
    // 卡片区域列表
    private short[][][] cardRegions = {
        {{5, 1, 52, 70}, {5, 2, 65, 70}} 
        , {{5, 3, 52, 70}, {5, 4, 65, 70}} 
        , {{5, 5, 52, 70}, {5, 6, 65, 70}}
    };
}
