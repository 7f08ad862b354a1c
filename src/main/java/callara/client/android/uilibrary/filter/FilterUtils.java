/*
 * Builds the image-filter presets. Each numbered factory chains colour stages (tone curves, hue,
 * brightness, contrast, saturation, and blends with a colour or a drawable) on a new
 * GpuImageFilterBuilder and returns the GPUImageFilterGroup from build(). getFilterById maps an
 * int id to one of the eighteen factories, and every factory call starts a new builder.
 * FILTER_ARRAY holds eighteen display strings beside the ids, but no code here links an entry to
 * an id.
 */
package callara.client.android.uilibrary.filter;

import android.content.Context;
import android.graphics.Point;

import callara.client.android.uilibrary.R;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class FilterUtils {
    /**
     * Has eighteen entries, the same count as ids 1 to 18 in getFilterById. If entries are matched
     * to ids by position, adding one here needs a new case there too, since any id past 18 falls
     * back to preset 1.
     */
    public static final String[] FILTER_ARRAY = new String[]{
            "功夫神犬", "神犬当家", "狗的生活", "狗的难题", "亿万神犬", "家有跳狗", "长毛狗", "护宝巴迪",
            "小狗波图", "小猫奇缘", "旺旺心语", "102真狗", "小犬当家", "狗狗心事", "豆柴小犬",
            "神犬侦探", "闪电狗", "酷狗大圣"
    };

    /**
     * Starts with a Multiply blend against a fixed ARGB colour, then adds hue, brightness and
     * contrast, a four-curve tone stage, and a second tone stage with only its first curve set. It
     * ends with saturation 0.7. Each curve is a list of 0–255 control points, and null passes no
     * points for that slot.
     */
    public static GPUImageFilterGroup createDemoFilter1(Context context) {
        GpuImageFilterBuilder builder = new GpuImageFilterBuilder();
        return builder.addBlendWithColor(GpuImageFilterBuilder.BlendType.Multiply, 0x19FFBB72)
                .addHueFilter(353)
                .addBrightness(0.06f)
                .addContrast(1.08f)
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(78, 69), new Point(169, 177), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(71, 78), new Point(168, 171), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(74, 69), new Point(164, 167), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(79, 73), new Point(164, 163), new Point(255, 255)})
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(158, 174), new Point(255, 255)}, null, null, null)
                .addSaturation(0.7f)
                .build();
    }

    /**
     * Has no blend stage: hue and a negative brightness value come first, then two tone stages.
     * The second tone stage's curve starts at (14, 0) rather than the origin.
     */
    public static GPUImageFilterGroup createDemoFilter2(Context context) {
        GpuImageFilterBuilder builder = new GpuImageFilterBuilder();
        return builder.addHueFilter(352)
                .addBrightness(-0.04f)
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(98, 67), new Point(181, 178), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(81, 71), new Point(163, 159), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(89, 83), new Point(162, 154), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(85, 84), new Point(159, 164), new Point(255, 255)})
                .addToneCurveFilter(new Point[]{new Point(14, 0), new Point(53, 109), new Point(143, 209), new Point(255, 255)}, null, null, null)
                .build();
    }

    /**
     * Applies a HardLight blend with a fixed colour, then hue, brightness and contrast 1.3, one
     * four-curve tone stage, and saturation raised above 1 to 1.2.
     */
    public static GPUImageFilterGroup createDemoFilter3(Context context) {
        GpuImageFilterBuilder builder = new GpuImageFilterBuilder();
        return builder.addBlendWithColor(GpuImageFilterBuilder.BlendType.HardLight, 0x23007F9F)
                .addHueFilter(355)
                .addBrightness(0.027f)
                .addContrast(1.3f)
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(78, 81), new Point(171, 164), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(83, 85), new Point(155, 169), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(72, 79), new Point(163, 173), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(70, 75), new Point(159, 184), new Point(255, 255)})
                .addSaturation(1.2f)
                .build();
    }

    /**
     * The drawable blend is added last in the chain, after both tone stages. The drawable is read
     * through context, so this preset needs a context that can resolve the library's resources.
     */
    public static GPUImageFilterGroup createDemoFilter4(Context context) {
        GpuImageFilterBuilder builder = new GpuImageFilterBuilder();
        return builder.addBrightness(0.03f)
                .addContrast(1.068f)
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(95, 72), new Point(178, 184), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(79, 87), new Point(166, 172), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(79, 86), new Point(162, 176), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(80, 97), new Point(157, 201), new Point(255, 255)})
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(64, 89), new Point(161, 191), new Point(255, 255)}, null, null, null)
                .addBlendWithDrawable(GpuImageFilterBuilder.BlendType.Screen, context.getResources().getDrawable(R.drawable.shape_e7200c), 122)
                .build();
    }

    /**
     * Starts with a tone stage whose third slot is null and whose second curve ends at (242, 255)
     * instead of (255, 255). Saturation 1.18, hue and contrast follow.
     */
    public static GPUImageFilterGroup createDemoFilter5(Context context) {
        GpuImageFilterBuilder builder = new GpuImageFilterBuilder();
        return builder.addToneCurveFilter(new Point[]{new Point(44, 0), new Point(77, 79), new Point(167, 202), new Point(255, 255)},
                new Point[]{new Point(0, 0), new Point(124, 117), new Point(242, 255)},
                null,
                new Point[]{new Point(0, 0), new Point(45, 27), new Point(102, 112), new Point(255, 255)})
                .addSaturation(1.18f)
                .addHueFilter(354)
                .addContrast(1.08f)
                .build();
    }

    /**
     * Has two tone stages. In the second, the first curve is just two points starting at (43, 0)
     * and the fourth curve starts raised at (0, 35). Saturation 1.25 and contrast follow.
     */
    public static GPUImageFilterGroup createDemoFilter6(Context context) {
        GpuImageFilterBuilder builder = new GpuImageFilterBuilder();
        return builder.addToneCurveFilter(new Point[]{new Point(0, 0), new Point(184, 220), new Point(255, 255)}, null, null, null)
                .addToneCurveFilter(new Point[]{new Point(43, 0), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(15, 29), new Point(75, 82), new Point(255, 255)},
                        null,
                        new Point[]{new Point(0, 35), new Point(160, 188), new Point(255, 255)})
                .addSaturation(1.25f)
                .addContrast(1.08f)
                .build();
    }

    /**
     * Hue and a reduced saturation come before the tone curves here. The second curve both starts
     * above zero at (0, 12) and ends below full at (255, 247).
     */
    public static GPUImageFilterGroup createDemoFilter7(Context context) {
        GpuImageFilterBuilder builder = new GpuImageFilterBuilder();
        return builder.addHueFilter(3)
                .addSaturation(0.57f)
                .addToneCurveFilter(new Point[]{new Point(44, 0), new Point(196, 214), new Point(255, 255)},
                        new Point[]{new Point(0, 12), new Point(91, 101), new Point(255, 247)}, null, null)
                .addContrast(1.04f)
                .build();
    }

    /**
     * Opens with a HardLight drawable blend loaded through context. Brightness, the highest
     * contrast in these presets (1.36) and a single four-curve stage follow, with no saturation
     * stage.
     */
    public static GPUImageFilterGroup createDemoFilter8(Context context) {
        GpuImageFilterBuilder builder = new GpuImageFilterBuilder();
        return builder.addBlendWithDrawable(GpuImageFilterBuilder.BlendType.HardLight, context.getResources().getDrawable(R.drawable.shape_ffeab1), 163)
                .addBrightness(0.01f)
                .addContrast(1.36f)
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(71, 83), new Point(167, 168), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(78, 95), new Point(155, 163), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(95, 78), new Point(173, 155), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(95, 83), new Point(175, 149), new Point(255, 255)})
                .build();
    }

    /**
     * Applies a single-curve tone stage, hue and saturation 0.82, then a stage using only the
     * first and fourth curves, and finally contrast. That stage's first curve runs from (33, 0) to
     * (255, 246).
     */
    public static GPUImageFilterGroup createDemoFilter9(Context context) {
        GpuImageFilterBuilder builder = new GpuImageFilterBuilder();
        return builder.addToneCurveFilter(new Point[]{new Point(0, 0), new Point(172, 191), new Point(255, 255)}, null, null, null)
                .addHueFilter(354)
                .addSaturation(0.82f)
                .addToneCurveFilter(new Point[]{new Point(33, 0), new Point(169, 176), new Point(255, 246)},
                        null,
                        null,
                        new Point[]{new Point(0, 0), new Point(181, 173), new Point(255, 255)})
                .addContrast(1.08f)
                .build();
    }

    /**
     * Places a SoftLight drawable blend, read through context, between two tone stages. The second
     * tone stage sets only the first and fourth curves, each of two points.
     */
    public static GPUImageFilterGroup createDemoFilter10(Context context) {
        GpuImageFilterBuilder builder = new GpuImageFilterBuilder();
        return builder.addToneCurveFilter(new Point[]{new Point(0, 0), new Point(106, 155), new Point(255, 255)}, null, null, null)
                .addBlendWithDrawable(GpuImageFilterBuilder.BlendType.SoftLight, context.getResources().getDrawable(R.drawable.shape_ff4040), 255)
                .addToneCurveFilter(new Point[]{new Point(53, 0), new Point(255, 255)},
                        null,
                        null,
                        new Point[]{new Point(0, 25), new Point(255, 255)})
                .addSaturation(0.87f)
                .addContrast(1.08f)
                .build();
    }

    /**
     * Follows the shape of preset 1: a Multiply colour blend, a four-curve stage, a single-curve
     * stage and saturation 0.7. Unlike preset 1, it has no hue or brightness stage, and contrast
     * 1.12 follows the blend directly.
     */
    public static GPUImageFilterGroup createDemoFilter11(Context context) {
        GpuImageFilterBuilder builder = new GpuImageFilterBuilder();
        return builder.addBlendWithColor(GpuImageFilterBuilder.BlendType.Multiply, 0x38FF3D29)
                .addContrast(1.12f)
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(85, 70), new Point(157, 182), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(80, 82), new Point(155, 159), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(79, 71), new Point(173, 170), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(96, 81), new Point(183, 180), new Point(255, 255)})
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(78, 116), new Point(150, 178), new Point(255, 255)}, null, null, null)
                .addSaturation(0.7f)
                .build();
    }

    /**
     * Uses one tone stage with the first two curves set, then saturation 0.95, a SoftLight blend
     * with the filter_snow drawable read through context, and contrast 1.04.
     */
    public static GPUImageFilterGroup createDemoFilter12(Context context) {
        GpuImageFilterBuilder builder = new GpuImageFilterBuilder();
        return builder.addToneCurveFilter(new Point[]{new Point(21, 0), new Point(165, 194), new Point(255, 255)},
                new Point[]{new Point(0, 0), new Point(210, 216), new Point(255, 255)},
                        null, null)
                .addSaturation(0.95f)
                .addBlendWithDrawable(GpuImageFilterBuilder.BlendType.SoftLight, context.getResources().getDrawable(R.drawable.filter_snow), 255)
                .addContrast(1.04f)
                .build();
    }

    /**
     * Uses only tone stages and contrast: a single-curve stage, then a stage setting the first,
     * second and fourth curves. It has no hue, saturation or blend stage.
     */
    public static GPUImageFilterGroup createDemoFilter13(Context context) {
        GpuImageFilterBuilder builder = new GpuImageFilterBuilder();
        return builder.addToneCurveFilter(new Point[]{new Point(0, 0), new Point(69, 94), new Point(255, 255)}, null, null, null)
                .addToneCurveFilter(new Point[]{new Point(36, 0), new Point(255, 255)},
                        new Point[]{new Point(0, 7), new Point(118, 132), new Point(197, 213), new Point(255, 255)},
                        null,
                        new Point[]{new Point(0, 0), new Point(197, 213), new Point(191, 211), new Point(255, 255)})
                .addContrast(1.08f)
                .build();
    }

    /**
     * Starts with a Screen blend against a drawable read through context. Hue 5, a negative
     * brightness value, contrast 1.196, a four-curve stage, a single-curve stage and saturation
     * 0.8 follow.
     */
    public static GPUImageFilterGroup createDemoFilter14(Context context) {
        GpuImageFilterBuilder builder = new GpuImageFilterBuilder();
        return builder.addBlendWithDrawable(GpuImageFilterBuilder.BlendType.Screen, context.getResources().getDrawable(R.drawable.shape_ff7cfa), 255)
                .addHueFilter(5)
                .addBrightness(-0.07f)
                .addContrast(1.196f)
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(74, 71), new Point(168, 170), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(85, 79), new Point(160, 165), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(93, 74), new Point(176, 164), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(84, 86), new Point(157, 177), new Point(255, 255)})
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(83, 138), new Point(255, 255)}, null, null, null)
                .addSaturation(0.8f)
                .build();
    }

    /**
     * Has two tone stages, the second using all four slots, then hue 14, saturation 0.88 and
     * contrast. The first stage's curve ends at (255, 242) rather than (255, 255).
     */
    public static GPUImageFilterGroup createDemoFilter15(Context context) {
        GpuImageFilterBuilder builder = new GpuImageFilterBuilder();
        return builder.addToneCurveFilter(new Point[]{new Point(0, 0), new Point(54, 56), new Point(113, 151), new Point(255, 242)}, null, null, null)
                .addToneCurveFilter(new Point[]{new Point(29, 0), new Point(255, 255)},
                        new Point[]{new Point(0, 0), new Point(77, 62), new Point(212, 217), new Point(250, 255)},
                        new Point[]{new Point(0, 0), new Point(59, 60), new Point(134, 123), new Point(255, 244)},
                        new Point[]{new Point(0, 27), new Point(255, 255)})
                .addHueFilter(14)
                .addSaturation(0.88f)
                .addContrast(1.08f)
                .build();
    }

    /**
     * Adds a SoftLight colour blend after the first tone stage. The later tone stage leaves its
     * second slot null and ends its third and fourth curves at (255, 248).
     */
    public static GPUImageFilterGroup createDemoFilter16(Context context) {
        GpuImageFilterBuilder builder = new GpuImageFilterBuilder();
        return builder.addToneCurveFilter(new Point[]{new Point(0, 0), new Point(142, 202), new Point(255, 255)}, null, null, null)
                .addBlendWithColor(GpuImageFilterBuilder.BlendType.SoftLight, 0xB2044E00)
                .addSaturation(0.75f)
                .addBrightness(0.01f)
                .addToneCurveFilter(new Point[]{new Point(40, 0), new Point(255, 255)},
                        null,
                        new Point[]{new Point(0, 0), new Point(255, 248)},
                        new Point[]{new Point(0, 0), new Point(255, 248)})
                .addContrast(1.04f)
                .build();
    }

    /**
     * Chains three tone stages, then hue, then contrast 1.04 and contrast 1.08 added as two
     * separate stages rather than one combined value.
     */
    public static GPUImageFilterGroup createDemoFilter17(Context context) {
        GpuImageFilterBuilder builder = new GpuImageFilterBuilder();
        return builder.addToneCurveFilter(new Point[]{new Point(0, 0), new Point(42, 76), new Point(160, 205), new Point(255, 255)}, null, null, null)
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(23, 20), new Point(255, 255)}, null, null, null)
                .addToneCurveFilter(new Point[]{new Point(48, 0), new Point(255, 255)},
                        null,
                        new Point[]{new Point(2, 7), new Point(17, 32), new Point(66, 82), new Point(255, 255)},
                        null)
                .addHueFilter(352)
                .addContrast(1.04f)
                .addContrast(1.08f)
                .build();
    }

    /**
     * Chains three tone stages and saturation 0.8, then a SoftLight blend with a drawable read
     * through context, with contrast last.
     */
    public static GPUImageFilterGroup createDemoFilter18(Context context) {
        GpuImageFilterBuilder builder = new GpuImageFilterBuilder();
        return builder
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(91, 120), new Point(156, 177), new Point(255, 255)}, null, null, null)
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(38, 38), new Point(205, 225), new Point(255, 255)}, null, null, null)
                .addToneCurveFilter(new Point[]{new Point(60, 0), new Point(247, 255)},
                        null,
                        null,
                        new Point[]{new Point(0, 25), new Point(255, 255)})
                .addSaturation(0.8f)
                .addBlendWithDrawable(GpuImageFilterBuilder.BlendType.SoftLight, context.getResources().getDrawable(R.drawable.shape_e83332_573dad_f447ff), 179)
                .addContrast(1.08f)
                .build();
    }

    /**
     * Ids 1 to 18 select the factory with the same number. Any other id, such as 0, a negative, or
     * 19 and above, falls back to preset 1, so a wrong id still yields a filter rather than an
     * error.
     */
    public static GPUImageFilterGroup getFilterById(Context context,int id) {
        GPUImageFilterGroup filter;
        switch (id) {
            case 1:
                filter = FilterUtils.createDemoFilter1(context);
                break;
            case 2:
                filter = FilterUtils.createDemoFilter2(context);
                break;
            case 3:
                filter = FilterUtils.createDemoFilter3(context);
                break;
            case 4:
                filter = FilterUtils.createDemoFilter4(context);
                break;
            case 5:
                filter = FilterUtils.createDemoFilter5(context);
                break;
            case 6:
                filter =  FilterUtils.createDemoFilter6(context);
                break;
            case 7:
                filter = FilterUtils.createDemoFilter7(context);
                break;
            case 8:
                filter = FilterUtils.createDemoFilter8(context);
                break;
            case 9:
                filter = FilterUtils.createDemoFilter9(context);
                break;
            case 10:
                filter = FilterUtils.createDemoFilter10(context);
                break;
            case 11:
                filter = FilterUtils.createDemoFilter11(context);
                break;
            case 12:
                filter = FilterUtils.createDemoFilter12(context);
                break;
            case 13:
                filter = FilterUtils.createDemoFilter13(context);
                break;
            case 14:
                filter = FilterUtils.createDemoFilter14(context);
                break;
            case 15:
                filter = FilterUtils.createDemoFilter15(context);
                break;
            case 16:
                filter = FilterUtils.createDemoFilter16(context);
                break;
            case 17:
                filter = FilterUtils.createDemoFilter17(context);
                break;
            case 18:
                filter = FilterUtils.createDemoFilter18(context);
                break;
            default:
                filter = FilterUtils.createDemoFilter1(context);
                break;
        }
        return filter;
    }
}
