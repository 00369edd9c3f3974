/*
 * Holds public fields with defaults, each with a plain setter. BannerBuilder reads position,
 * imageEngine, indicatorHidden, fullScreen, pullDownDrag and both listeners when it opens the
 * viewer and binds pages.
 */
package shared.image.viewer.config;

import shared.image.viewer.OnBannerClickListener;
import shared.image.viewer.OnBannerPageChangeListener;
import shared.image.viewer.engine.DefaultImageEngine;

/**
 * Options of the full-screen image viewer (BannerBuilder).
 */
public class BannerConfig {

    public enum TransformType {
        Transform_Default, Transform_DepthPage, Transform_ZoomOut
    }

    public enum IndicatorType {
        Indicator_Circle, Indicator_Number
    }

    public enum ScreenOrientationType {
        ScreenOrientation_All, ScreenOrientation_Portrait, ScreenOrientation_Landscape
    }

    /**
     * Defaults to 0, the first image. BannerBuilder clamps out-of-range values to the first or
     * last image.
     */
    public int position;
    /**
     * If set to null, pages are left without images.
     */
    public DefaultImageEngine imageEngine = new DefaultImageEngine();
    public TransformType transformType = TransformType.Transform_Default;
    public IndicatorType indicatorType = IndicatorType.Indicator_Circle;
    public boolean indicatorHidden;
    public ScreenOrientationType screenOrientationType = ScreenOrientationType.ScreenOrientation_All;
    /**
     * The default dismisses the viewer on tap. With null, taps do nothing.
     */
    public OnBannerClickListener onClickListener = new OnBannerClickListener();
    /**
     * The default ignores page changes. With null, the builder skips the callback.
     */
    public OnBannerPageChangeListener onPageChangeListener = new OnBannerPageChangeListener();
    /**
     * Both default to false, which leaves the status bar shown and turns off drag-to-close.
     */
    public boolean fullScreen;
    public boolean pullDownDrag;

    /**
     * These setters assign without checks. BannerBuilder reads the fields when it opens the viewer
     * and binds pages, not when a setter runs.
     */
    public void setPosition(int position) { this.position = position; }
    public void setImageEngine(DefaultImageEngine imageEngine) { this.imageEngine = imageEngine; }
    public void setTransformType(TransformType transformType) { this.transformType = transformType; }
    public void setIndicatorType(IndicatorType indicatorType) { this.indicatorType = indicatorType; }
    public void setIndicatorHidden(boolean indicatorHidden) { this.indicatorHidden = indicatorHidden; }
    public void setScreenOrientationType(ScreenOrientationType type) { this.screenOrientationType = type; }
    public void setOnClickListener(OnBannerClickListener listener) { this.onClickListener = listener; }
    public void setOnPageChangeListener(OnBannerPageChangeListener listener) { this.onPageChangeListener = listener; }
    public void setFullScreen(boolean fullScreen) { this.fullScreen = fullScreen; }
    public void setPullDownDrag(boolean pullDownDrag) { this.pullDownDrag = pullDownDrag; }
}
