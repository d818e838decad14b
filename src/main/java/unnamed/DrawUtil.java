package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘制工具类
 * 提供各种图形绘制方法，如裁剪图像、绘制斜线、填充屏幕等
 */
public final class DrawUtil {

    // 多边形顶点坐标缓存
    private static int[] xPoints = new int[4];
    private static int[] yPoints = new int[4];

    /**
     * 绘制裁剪后的图像
     * @param g 画笔
     * @param image 图像
     * @param x 屏幕x坐标
     * @param y 屏幕y坐标
     * @param srcX 源图像x偏移
     * @param srcY 源图像y偏移
     * @param w 裁剪宽度
     * @param h 裁剪高度
     * @param anchor 锚点（未使用）
     */
    public static void drawClippedImage(Graphics g, Image image, int x, int y, int srcX, int srcY, int w, int h, int anchor) {
        // 检查图像是否有效
        if (image == null) {
            // A null image draws nothing; the anchor argument is ignored and the image is always
            // drawn top-left.
            return;
        }
        // 保存当前裁剪区域
        int savedClipX = g.getClipX();
        // The caller's clip is restored afterwards, unlike the draw helpers in JobSelectScreen,
        // which reset to the full screen.
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();
        
        // 设置裁剪区域
        g.setClip(x, y, w, h);
        
        // 计算绘制位置偏移
        int drawY = y - srcY;
        // Shifting the image by the source offset puts the wanted w by h region under the clip.
        int drawX = x - srcX;
        
        // 绘制图像
        g.drawImage(image, drawX, drawY, 20);
        
        // 恢复裁剪区域
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }

    /**
     * 绘制斜线
     * @param g 画笔
     * @param x 起始x坐标
     * @param y 起始y坐标
     * @param w 线段最大长度
     * @param h 最大行数
     * @param direction 方向：2=向上，其它=向下
     */
    public static void drawSlantLines(Graphics g, int x, int y, int w, int h, int direction) {
        int deltaX = 0;
        int deltaY = 1;
        int maxLength = 0;
        
        // 确定y方向的增量
        if (direction == 2) {
            deltaY = -1;  // 向上倾斜
        }
        
        // 绘制斜线
        for (; deltaX <= w && maxLength <= h; maxLength++) {
            // 绘制水平线段
            g.drawLine(x, y, x + deltaX, y);
            // 移动起点（添加斜线效果）
            x--;
            // Each row starts one pixel further left and runs two pixels longer, so it grows
            // symmetrically: for example, lengths 0, 2, 4. The loop stops when the length passes w
            // or the row count passes h.
            deltaX += 2;
            y += deltaY;
        }
    }

    /**
     * 填充屏幕半透明
     * @param g 画笔
     * @param unused 未使用参数
     * @param alpha 透明度等级（0-16）
     */
    public static void fillScreenAlpha(Graphics g, int unused, int alpha) {
        // 透明度等级（限制为0-16）
        int alphaLimited;
        
        // 限制上限为16
        if (alpha > 16) {
            alphaLimited = 16;
        } else {
            alphaLimited = alpha;
        }
        
        // 限制为有效范围
        if (alphaLimited < 0) {
            alphaLimited = 0;
        }
        
        // 计算8位透明度值
        int alpha8bit = alphaLimited << 4;
        
        // 确保alpha值不超过255
        if (alpha8bit > 255) {
            alpha8bit = 255;
        }
        
        // 获取原始颜色值
        int originalColor = g.getColor();
        
        // 设置四边形顶点（左上、右上、右下、左下）
        xPoints[0] = 0;      yPoints[0] = 0;
        xPoints[1] = 176;    yPoints[1] = 0;
        xPoints[2] = 176;    yPoints[2] = 208;
        xPoints[3] = 0;      yPoints[3] = 208;
        
        // 使用DirectGraphics绘制
        DirectGraphics directG = DirectUtils.getDirectGraphics(g);
        // The alpha is put into the top byte of the current colour; the current colour's own alpha
        // bits are assumed to be zero, or the OR would combine with them.
        directG.fillPolygon(xPoints, 0, yPoints, 0, 4, originalColor | (alpha8bit << 24));
    }
}
