/*
 * Checks GridSpanHelper's span counts on a portrait and a landscape screen, each set through
 * Robolectric resource qualifiers.
 */
package app.screen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GridSpanHelperTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void portraitKeepsTwoColumns() {
        // The 360 by 640 dp portrait screen keeps the base of 2 columns, and only here is the wide
        // span count checked.
        assertEquals(2, GridSpanHelper.gridSpanCount());
        assertEquals(10, GridSpanHelper.wideSpanCount());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void landscapeWidensByTheAspectRatio() {
        // 2 columns times 640/360, truncated
        assertEquals(3, GridSpanHelper.gridSpanCount());
    }
}
