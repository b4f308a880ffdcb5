package net.obvolio.photogo.app;

import net.obvolio.photogo.R;

/**
 * Drawables of the collage patterns and of the photo frames. The art is placeholder art.
 */
public class PatternResources {
    /**
     * Pattern thumbnails indexed by image count (rows 0 and 1 are empty). Row n holds one icon per
     * layout that ImageUtils.createLayoutTemplates builds for n images, in layout order.
     */
    public static int[][] patternIcons = {
            {},
            {},
            {R.drawable.pattern_2_1, R.drawable.pattern_2_2, R.drawable.pattern_2_3,
             R.drawable.pattern_2_4, R.drawable.pattern_2_5, R.drawable.pattern_2_6,
             R.drawable.pattern_2_7, R.drawable.pattern_2_8, R.drawable.pattern_2_9,
             R.drawable.pattern_2_10},
            {R.drawable.pattern_3_1, R.drawable.pattern_3_2, R.drawable.pattern_3_3,
             R.drawable.pattern_3_4, R.drawable.pattern_3_5, R.drawable.pattern_3_6,
             R.drawable.pattern_3_7, R.drawable.pattern_3_8, R.drawable.pattern_3_9,
             R.drawable.pattern_3_10, R.drawable.pattern_3_11, R.drawable.pattern_3_12,
             R.drawable.pattern_3_13, R.drawable.pattern_3_14},
            {R.drawable.pattern_4_1, R.drawable.pattern_4_2, R.drawable.pattern_4_3,
             R.drawable.pattern_4_4, R.drawable.pattern_4_5, R.drawable.pattern_4_6,
             R.drawable.pattern_4_7, R.drawable.pattern_4_8, R.drawable.pattern_4_9,
             R.drawable.pattern_4_10, R.drawable.pattern_4_11, R.drawable.pattern_4_12,
             R.drawable.pattern_4_13, R.drawable.pattern_4_14, R.drawable.pattern_4_15},
            {R.drawable.pattern_5_1, R.drawable.pattern_5_2, R.drawable.pattern_5_3,
             R.drawable.pattern_5_4, R.drawable.pattern_5_5, R.drawable.pattern_5_6,
             R.drawable.pattern_5_7, R.drawable.pattern_5_8, R.drawable.pattern_5_9,
             R.drawable.pattern_5_10, R.drawable.pattern_5_11, R.drawable.pattern_5_12,
             R.drawable.pattern_5_13},
            {R.drawable.pattern_6_1, R.drawable.pattern_6_2, R.drawable.pattern_6_3,
             R.drawable.pattern_6_4, R.drawable.pattern_6_5, R.drawable.pattern_6_6,
             R.drawable.pattern_6_7, R.drawable.pattern_6_8, R.drawable.pattern_6_9,
             R.drawable.pattern_6_10, R.drawable.pattern_6_11, R.drawable.pattern_6_12,
             R.drawable.pattern_6_13, R.drawable.pattern_6_14, R.drawable.pattern_6_15},
            {R.drawable.pattern_7_1, R.drawable.pattern_7_2, R.drawable.pattern_7_3,
             R.drawable.pattern_7_4, R.drawable.pattern_7_5, R.drawable.pattern_7_6,
             R.drawable.pattern_7_7, R.drawable.pattern_7_8, R.drawable.pattern_7_9,
             R.drawable.pattern_7_10},
            {R.drawable.pattern_8_1, R.drawable.pattern_8_2, R.drawable.pattern_8_3,
             R.drawable.pattern_8_4, R.drawable.pattern_8_5, R.drawable.pattern_8_6,
             R.drawable.pattern_8_7, R.drawable.pattern_8_8, R.drawable.pattern_8_9,
             R.drawable.pattern_8_10, R.drawable.pattern_8_11},
            {R.drawable.pattern_9_1, R.drawable.pattern_9_2, R.drawable.pattern_9_3,
             R.drawable.pattern_9_4, R.drawable.pattern_9_5, R.drawable.pattern_9_6,
             R.drawable.pattern_9_7, R.drawable.pattern_9_8, R.drawable.pattern_9_9}
    };

    /**
     * Masks named by a template cell's index 7 when its mask value is 4; opaque where the photo
     * shows.
     */
    public static int[] patternMasks = {R.drawable.pattern_mask_0, R.drawable.pattern_mask_1,
            R.drawable.pattern_mask_2, R.drawable.pattern_mask_3, R.drawable.pattern_mask_4};

    /**
     * Frame patterns DashActivity offers as the image's background.
     */
    public static int[] borders = {R.drawable.pattern_border_1, R.drawable.pattern_border_2,
            R.drawable.pattern_border_3, R.drawable.pattern_border_4, R.drawable.pattern_border_5,
            R.drawable.pattern_border_6};
}
