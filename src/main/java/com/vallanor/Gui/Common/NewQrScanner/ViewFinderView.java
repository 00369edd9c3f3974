package com.vallanor.Gui.Common.NewQrScanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.vallanor.Backend.Hardware.Camera2.CameraManager;

/**
 * Overlay drawn above the camera preview: the screen is dimmed outside the scanning frame, the
 * frame gets white corners and a red line sweeps across it. The frame is the camera manager's
 * visible region of interest, or a rectangle set directly for the legacy scanner.
 */
public class ViewFinderView extends View {

    private static final int MASK_COLOR = 0x80000000;
    private static final int CORNER_COLOR = Color.WHITE;
    private static final int LASER_COLOR = Color.RED;
    private static final long ANIMATION_DELAY_MS = 40L;
    private static final int LASER_STEP_PX = 6;

    private CameraManager _cameraManager;
    private Rect _framingRect;
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int _cornerLength;
    private final int _cornerWidth;
    private final int _laserHeight;
    private int _laserOffset = 0;

    public ViewFinderView(Context context) {
        this(context, null);
    }

    public ViewFinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewFinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        _cornerLength = (int) (24 * density);
        _cornerWidth = (int) (4 * density);
        _laserHeight = Math.max(1, (int) (2 * density));
    }

    /**
     * The frame then follows the camera manager's visible region of interest, which exists once
     * the camera has been set up.
     */
    public void setCameraManager(CameraManager cameraManager) {
        _cameraManager = cameraManager;
        invalidate();
    }

    /**
     * A fixed frame in this view's coordinates, used when no camera manager is set.
     */
    public void setFramingRect(Rect framingRect) {
        _framingRect = (framingRect == null) ? null : new Rect(framingRect);
        invalidate();
    }

    private Rect getFrame() {
        if (_cameraManager != null && _cameraManager.getVisibleRegionOfInterest() != null) {
            return _cameraManager.getVisibleRegionOfInterest();
        }
        return _framingRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect frame = getFrame();
        if (frame == null) {
            // Not known yet: look again shortly.
            postInvalidateDelayed(ANIMATION_DELAY_MS * 5);
            return;
        }

        int width = getWidth();
        int height = getHeight();

        // Dim everything outside the frame
        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, _paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, _paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, _paint);
        canvas.drawRect(0, frame.bottom, width, height, _paint);

        // Corners
        _paint.setColor(CORNER_COLOR);
        canvas.drawRect(frame.left, frame.top, frame.left + _cornerLength, frame.top + _cornerWidth, _paint);
        canvas.drawRect(frame.left, frame.top, frame.left + _cornerWidth, frame.top + _cornerLength, _paint);
        canvas.drawRect(frame.right - _cornerLength, frame.top, frame.right, frame.top + _cornerWidth, _paint);
        canvas.drawRect(frame.right - _cornerWidth, frame.top, frame.right, frame.top + _cornerLength, _paint);
        canvas.drawRect(frame.left, frame.bottom - _cornerWidth, frame.left + _cornerLength, frame.bottom, _paint);
        canvas.drawRect(frame.left, frame.bottom - _cornerLength, frame.left + _cornerWidth, frame.bottom, _paint);
        canvas.drawRect(frame.right - _cornerLength, frame.bottom - _cornerWidth, frame.right, frame.bottom, _paint);
        canvas.drawRect(frame.right - _cornerWidth, frame.bottom - _cornerLength, frame.right, frame.bottom, _paint);

        // Sweeping line, top to bottom and over again
        int travel = Math.max(1, frame.height() - _laserHeight);
        _laserOffset = (_laserOffset + LASER_STEP_PX) % travel;
        _paint.setColor(LASER_COLOR);
        int laserTop = frame.top + _laserOffset;
        canvas.drawRect(frame.left + _cornerWidth, laserTop, frame.right - _cornerWidth, laserTop + _laserHeight, _paint);

        // Only the frame changes between animation steps
        postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
    }
}
