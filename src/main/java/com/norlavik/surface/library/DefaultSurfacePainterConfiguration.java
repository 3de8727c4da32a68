/*
 * Builds the stock painter configuration that is used when no custom one is supplied.
 * getConfiguration fills every PaintConfiguration slot of a new SurfacePainterConfiguration with
 * its own new instance. It then draws one filled-circle bitmap that serves as both navigation
 * markers. Nothing is cached, so each call allocates new objects and a new bitmap, and callers may
 * change the result without affecting later calls.
 */
package com.norlavik.surface.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.norlavik.library.util.UnitConverter;

public class DefaultSurfacePainterConfiguration {

  public static SurfacePainterConfiguration getConfiguration() {
    SurfacePainterConfiguration spc = new SurfacePainterConfiguration();
    // One local is reused for every slot, but each block assigns a new instance before setting it,
    // so no two slots share an object; without each "new", later setters would overwrite the
    // settings of earlier slots.
    SurfacePainterConfiguration.PaintConfiguration paintConfiguration;

    paintConfiguration = new SurfacePainterConfiguration.PaintConfiguration();
    paintConfiguration.setAntiAlias(false);
    paintConfiguration.setColor(Color.parseColor("#ff000000"));
    paintConfiguration.setStyle(Paint.Style.FILL);
    spc.setBlackFillPaintConfiguration(paintConfiguration);

    paintConfiguration = new SurfacePainterConfiguration.PaintConfiguration();
    paintConfiguration.setAntiAlias(true);
    paintConfiguration.setStyle(Paint.Style.STROKE);
    paintConfiguration.setColor(Color.parseColor("#ffff0000"));
    paintConfiguration.setTextSize(UnitConverter.convertDpToPixel(16));
    spc.setDebugTextPaintConfiguration(paintConfiguration);

    paintConfiguration = new SurfacePainterConfiguration.PaintConfiguration();
    paintConfiguration.setColor(Color.parseColor("#ff000000"));
    paintConfiguration.setAntiAlias(true);
    paintConfiguration.setStyle(Paint.Style.STROKE);
    spc.setLargeCircleOutlinePaintConfiguration(paintConfiguration);

    paintConfiguration = new SurfacePainterConfiguration.PaintConfiguration();
    paintConfiguration.setColor(Color.parseColor("#ffffffff"));
    paintConfiguration.setAntiAlias(false);
    paintConfiguration.setStyle(Paint.Style.FILL);
    spc.setNoTilePaintConfiguration(paintConfiguration);

    paintConfiguration = new SurfacePainterConfiguration.PaintConfiguration();
    paintConfiguration.setAntiAlias(true);
    paintConfiguration.setStyle(Paint.Style.FILL);
    paintConfiguration.setColor(Color.parseColor("#ff0000ff"));
    paintConfiguration.setStrokeWidth(UnitConverter.convertDpToPixel(4));
    spc.setRoutingPathPaintConfiguration(paintConfiguration);

    paintConfiguration = new SurfacePainterConfiguration.PaintConfiguration();
    paintConfiguration.setAntiAlias(true);
    paintConfiguration.setColor(Color.parseColor("#ff03abb4"));
    paintConfiguration.setStyle(Paint.Style.FILL);
    spc.setSolidFillPaintConfiguration(paintConfiguration);

    paintConfiguration = new SurfacePainterConfiguration.PaintConfiguration();
    paintConfiguration.setAntiAlias(false);
    paintConfiguration.setColor(Color.parseColor("#ffff0000"));
    paintConfiguration.setStyle(Paint.Style.FILL);
    spc.setSolidRedFillPaintConfiguration(paintConfiguration);

    paintConfiguration = new SurfacePainterConfiguration.PaintConfiguration();
    // The leading alpha byte 0x50 (80 of 255, about 31 percent) makes this fill translucent, so
    // whatever is drawn underneath shows through.
    paintConfiguration.setColor(Color.parseColor("#5003abb4"));
    paintConfiguration.setStyle(Paint.Style.FILL);
    paintConfiguration.setAntiAlias(true);
    spc.setUserPositionCircleInlinePaintConfiguration(paintConfiguration);

    paintConfiguration = new SurfacePainterConfiguration.PaintConfiguration();
    // Color.parseColor reads a six-digit string as fully opaque, so this gives the same opaque
    // black as "#ff000000".
    paintConfiguration.setColor(Color.parseColor("#000000"));
    paintConfiguration.setAntiAlias(true);
    paintConfiguration.setStyle(Paint.Style.STROKE);
    // The int cast truncates the converted value toward zero, while the text size below keeps the
    // fraction. applyTo never copies dimensionPixelSize, so this value is only reachable through
    // its getter.
    paintConfiguration.setDimensionPixelSize((int) UnitConverter.convertDpToPixel(480));
    paintConfiguration.setTextSize(UnitConverter.convertDpToPixel(480));
    spc.setZoneNamePaintConfiguration(paintConfiguration);

    paintConfiguration = new SurfacePainterConfiguration.PaintConfiguration();
    paintConfiguration.setColor(Color.parseColor("#FFFF0000"));
    paintConfiguration.setAntiAlias(true);
    paintConfiguration.setStyle(Paint.Style.STROKE);
    paintConfiguration.setStrokeCap(Paint.Cap.ROUND);
    paintConfiguration.setStrokeJoin(Paint.Join.ROUND);
    paintConfiguration.setDimensionPixelSize((int) UnitConverter.convertDpToPixel(36));
    spc.setZonePaintFramePaintConfiguration(paintConfiguration);

    paintConfiguration = new SurfacePainterConfiguration.PaintConfiguration();
    paintConfiguration.setAntiAlias(true);
    paintConfiguration.setColor(Color.parseColor("#A0FF0000"));
    paintConfiguration.setStyle(Paint.Style.FILL);
    spc.setZonePaintInnerPaintConfiguration(paintConfiguration);

    Bitmap positionBitmap = createPositionBitmap();
    // Both markers get the same Bitmap instance, so recycling it or drawing into it affects both.
    spc.setNavigationArrow(positionBitmap);
    spc.setNavigationPoint(positionBitmap);

    return spc;
  }

  private static Bitmap createPositionBitmap() {
    // The size is a fixed 50 by 50 pixels and does not go through UnitConverter like the paint
    // sizes above.
    Bitmap b = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(b);
    Paint paint = new Paint();
    paint.setColor(Color.parseColor("#005F6B"));
    paint.setAntiAlias(true);
    // A center at (25, 25) with radius 25 makes the circle touch all four edges, and a new Paint
    // defaults to FILL style, so the disc is solid.
    canvas.drawCircle(25, 25, 25, paint);
    return b;
  }
}
