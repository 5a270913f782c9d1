/*
 * Computes grid column counts for a grid layout from screen density and aspect ratio.
 */
package app.screen;

import com.dravavio.tool.utils.ScreenUtils;

public class GridSpanHelper {
    /**
     * 列数至少为 2，并按屏幕宽高比放大
     */
    public static int gridSpanCount() {
        float dpi = ScreenUtils.getScreenDensityDpi();
        float vertical = Math.max(240f / dpi, 2);
        float ratio = Math.max((float) ScreenUtils.getScreenWidth() / ScreenUtils.getScreenHeight(), 1f);
        // Example: dpi 480 on a 1080×1920 portrait screen gives vertical max(0.5, 2) = 2 and ratio
        // max(0.5625, 1) = 1, so 2 columns.
        return Math.max((int) (vertical * ratio), 2);
    }

    /**
     * @return 基础列数的五倍
     */
    public static int wideSpanCount(){
        return gridSpanCount() * 5;
    }
}
