/*
 * Collects GPUImage filters into one filter group that is applied in the order the add methods are
 * called. Simple adjustments wrap a single library filter. Tone curves convert 0..255 integer
 * points into the 0..1 floats the curve filter takes. Blends render a flat colour or a drawable
 * into a small square bitmap that becomes the second input of a two-input blend filter. build()
 * hands back the group itself.
 */
package callara.client.android.uilibrary.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Chains GPUImage filters in the order they are added into one filter group.
 */
public class GpuImageFilterBuilder {
    /**
     * Size of the picture a blend lays over the image; it is stretched to the image.
     */
    private static final int BLEND_SIZE = 256;

    /**
     * Picks the blend filter in addBlend; any value not matched there falls through to SoftLight.
     */
    public enum BlendType {
        Multiply, HardLight, Screen, SoftLight
    }

    /**
     * Every add method appends to this one group, and build returns it without copying, so adds
     * after build still change it.
     */
    private final GPUImageFilterGroup mGroup = new GPUImageFilterGroup();

    public GpuImageFilterBuilder addBrightness(float brightness) {
        mGroup.addFilter(new GPUImageBrightnessFilter(brightness));
        return this;
    }

    public GpuImageFilterBuilder addContrast(float contrast) {
        mGroup.addFilter(new GPUImageContrastFilter(contrast));
        return this;
    }

    /**
     * Turns the hue by this many degrees.
     */
    public GpuImageFilterBuilder addHueFilter(float hue) {
        mGroup.addFilter(new GPUImageHueFilter(hue));
        return this;
    }

    public GpuImageFilterBuilder addSaturation(float saturation) {
        mGroup.addFilter(new GPUImageSaturationFilter(saturation));
        return this;
    }

    /**
     * Curves through points on a 0..255 grid for all channels together, then red, green and blue;
     * a null curve stays straight.
     */
    public GpuImageFilterBuilder addToneCurveFilter(Point[] rgb, Point[] red, Point[] green, Point[] blue) {
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        if (rgb != null) {
            // Curves left unset keep the filter's own default points.
            filter.setRgbCompositeControlPoints(toCurve(rgb));
        }
        if (red != null) {
            filter.setRedControlPoints(toCurve(red));
        }
        if (green != null) {
            filter.setGreenControlPoints(toCurve(green));
        }
        if (blue != null) {
            filter.setBlueControlPoints(toCurve(blue));
        }
        mGroup.addFilter(filter);
        return this;
    }

    private static PointF[] toCurve(Point[] points) {
        PointF[] curve = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            // Scales each axis from 0..255 to 0..1; for example, the point (128, 64) becomes about
            // (0.502, 0.251).
            curve[i] = new PointF(points[i].x / 255f, points[i].y / 255f);
        }
        return curve;
    }

    /**
     * Blends the image with a flat colour; the colour's alpha is the blend's strength.
     */
    public GpuImageFilterBuilder addBlendWithColor(BlendType type, int argb) {
        Bitmap bitmap = Bitmap.createBitmap(BLEND_SIZE, BLEND_SIZE, Bitmap.Config.ARGB_8888);
        // Fills every pixel with the colour, alpha included, so the blend input carries that
        // alpha.
        bitmap.eraseColor(argb);
        return addBlend(type, bitmap);
    }

    /**
     * Blends the image with a drawable laid over it at alpha (0..255).
     */
    public GpuImageFilterBuilder addBlendWithDrawable(BlendType type, Drawable drawable, int alpha) {
        Bitmap bitmap = Bitmap.createBitmap(BLEND_SIZE, BLEND_SIZE, Bitmap.Config.ARGB_8888);
        // Mutated first so the bounds and alpha set here stay on this copy and do not reach other
        // users of the same drawable state.
        drawable = drawable.mutate();
        // The drawable is drawn stretched to the whole 256 by 256 square, whatever its own size.
        drawable.setBounds(0, 0, BLEND_SIZE, BLEND_SIZE);
        drawable.setAlpha(alpha);
        drawable.draw(new Canvas(bitmap));
        return addBlend(type, bitmap);
    }

    private GpuImageFilterBuilder addBlend(BlendType type, Bitmap bitmap) {
        GPUImageTwoInputFilter filter;
        // A null type throws NullPointerException at this switch.
        switch (type) {
            case Multiply:
                filter = new GPUImageMultiplyBlendFilter();
                break;
            case HardLight:
                filter = new GPUImageHardLightBlendFilter();
                break;
            case Screen:
                filter = new GPUImageScreenBlendFilter();
                break;
            default:
                filter = new GPUImageSoftLightBlendFilter();
                break;
        }
        // The bitmap becomes the filter's second input, laid over the image being filtered.
        filter.setBitmap(bitmap);
        mGroup.addFilter(filter);
        return this;
    }

    /**
     * Returns the live group rather than a copy.
     */
    public GPUImageFilterGroup build() {
        return mGroup;
    }
}
