package unnamed;

import javax.microedition.lcdui.Graphics;

/** A page the canvas keeps in a slot, shows and sends keys to; also the text box's glyph metrics. */
public abstract class Page {

    public GameCanvas game;
    
    protected byte status = -1;

    /**
     * 计算字符宽度
     * 空格返回8，大于255的字符返回12，其余返回font.charWidth(char)
     */
    public static final int charWidth(char c) {
        // Both the ASCII space and the ideographic space count as 8 pixels wide. Any other
        // character above 255 is assumed to be a fixed 12-pixel wide glyph.
        if (c == ' ' || c == '　') {
            return 8;
        } else if (c > 255) {
            return 12;
        } else {
            return GameCanvas.font.charWidth(c);
        }
    }

    public static final void drawChar(Graphics g, char c, int x, int y, int anchor) {
        // Spaces draw nothing but still advance by charWidth in the text box.
        if (c == ' ' || c == '　') {
            return;
        }
        // The anchor argument is ignored and text is always drawn top-left.
        g.drawChar(c, x, y, 20);
    }

    /**
     * Called from the page-switch thread, not from the frame timer.
     */
    public abstract void load();

    public abstract void unload();

    public abstract void paint(Graphics g);

    public void update() {
        // 空实现，子类可重写
    }

    public void keyPressed(int keyCode) {
        // 空实现，子类可重写
    }

    public void keyReleased(int keyCode) {
        // 空实现，子类可重写
    }

    public void onPause() {
        // 空实现，子类可重写
    }

    public void onResume() {
        // 空实现，子类可重写
    }

    public boolean paintOverlay(Graphics g) {
        return false;
    }

    /**
     * 映射按键
     * 将键码转换为游戏动作
     */
    public final int mapKey(int keyCode) {
        // This returns a MIDP game action, not a raw key code, so callers switch on action
        // constants.
        return game.getGameAction(keyCode);
    }

}
