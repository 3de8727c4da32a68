/*
 * Holds the paint settings and marker bitmaps a surface painter draws with: eleven named
 * PaintConfiguration slots plus two Bitmap slots, each with a plain setter and getter.
 * PaintConfiguration records optional Paint properties in boxed fields, and applyTo copies the
 * ones that are set onto a given Paint, layering them over that Paint's existing state. Every slot
 * is null until set, and no getter supplies a fallback.
 */
package com.norlavik.surface.library;

import android.graphics.Bitmap;
import android.graphics.Paint;

public class SurfacePainterConfiguration {

  /**
   * These fields are package-private, so classes in this package can read or replace slots
   * directly without the setters.
   */
  PaintConfiguration routingPathPaintConfiguration;
  PaintConfiguration solidRedFillPaintConfiguration;
  PaintConfiguration solidFillPaintConfiguration;
  PaintConfiguration userPositionCircleInlinePaintConfiguration;
  PaintConfiguration largeCircleOutlinePaintConfiguration;
  PaintConfiguration blackFillPaintConfiguration;
  PaintConfiguration noTilePaintConfiguration;
  PaintConfiguration debugTextPaintConfiguration;
  PaintConfiguration zonePaintInnerPaintConfiguration;
  PaintConfiguration zonePaintFramePaintConfiguration;
  PaintConfiguration zoneNamePaintConfiguration;

  /**
   * Bitmaps are stored by reference, so one Bitmap may back several slots.
   */
  Bitmap navigationArrow;
  Bitmap navigationPoint;

  public void setNavigationArrow(Bitmap navigationArrow) {
    this.navigationArrow = navigationArrow;
  }

  public void setNavigationPoint(Bitmap navigationPoint) {
    this.navigationPoint = navigationPoint;
  }

  public void setRoutingPathPaintConfiguration(PaintConfiguration routingPathPaintConfiguration) {
    this.routingPathPaintConfiguration = routingPathPaintConfiguration;
  }

  public void setSolidRedFillPaintConfiguration(PaintConfiguration solidRedFillPaintConfiguration) {
    this.solidRedFillPaintConfiguration = solidRedFillPaintConfiguration;
  }

  public void setSolidFillPaintConfiguration(PaintConfiguration solidFillPaintConfiguration) {
    this.solidFillPaintConfiguration = solidFillPaintConfiguration;
  }

  public void setUserPositionCircleInlinePaintConfiguration(PaintConfiguration userPositionCircleInlinePaintConfiguration) {
    this.userPositionCircleInlinePaintConfiguration = userPositionCircleInlinePaintConfiguration;
  }

  public void setLargeCircleOutlinePaintConfiguration(PaintConfiguration largeCircleOutlinePaintConfiguration) {
    this.largeCircleOutlinePaintConfiguration = largeCircleOutlinePaintConfiguration;
  }

  public void setBlackFillPaintConfiguration(PaintConfiguration blackFillPaintConfiguration) {
    this.blackFillPaintConfiguration = blackFillPaintConfiguration;
  }

  public void setNoTilePaintConfiguration(PaintConfiguration noTilePaintConfiguration) {
    this.noTilePaintConfiguration = noTilePaintConfiguration;
  }

  public void setDebugTextPaintConfiguration(PaintConfiguration debugTextPaintConfiguration) {
    this.debugTextPaintConfiguration = debugTextPaintConfiguration;
  }

  public void setZonePaintInnerPaintConfiguration(PaintConfiguration zonePaintInnerPaintConfiguration) {
    this.zonePaintInnerPaintConfiguration = zonePaintInnerPaintConfiguration;
  }

  public void setZonePaintFramePaintConfiguration(PaintConfiguration zonePaintFramePaintConfiguration) {
    this.zonePaintFramePaintConfiguration = zonePaintFramePaintConfiguration;
  }

  public void setZoneNamePaintConfiguration(PaintConfiguration zoneNamePaintConfiguration) {
    this.zoneNamePaintConfiguration = zoneNamePaintConfiguration;
  }

  /**
   * Returns the stored instance itself, so changing it alters this configuration for every later
   * reader.
   */
  public PaintConfiguration getRoutingPathPaintConfiguration() {
    return routingPathPaintConfiguration;
  }

  public PaintConfiguration getSolidRedFillPaintConfiguration() {
    return solidRedFillPaintConfiguration;
  }

  public PaintConfiguration getSolidFillPaintConfiguration() {
    return solidFillPaintConfiguration;
  }

  public PaintConfiguration getUserPositionCircleInlinePaintConfiguration() {
    return userPositionCircleInlinePaintConfiguration;
  }

  public PaintConfiguration getLargeCircleOutlinePaintConfiguration() {
    return largeCircleOutlinePaintConfiguration;
  }

  public PaintConfiguration getBlackFillPaintConfiguration() {
    return blackFillPaintConfiguration;
  }

  public PaintConfiguration getNoTilePaintConfiguration() {
    return noTilePaintConfiguration;
  }

  public PaintConfiguration getDebugTextPaintConfiguration() {
    return debugTextPaintConfiguration;
  }

  public PaintConfiguration getZonePaintInnerPaintConfiguration() {
    return zonePaintInnerPaintConfiguration;
  }

  public PaintConfiguration getZonePaintFramePaintConfiguration() {
    return zonePaintFramePaintConfiguration;
  }

  public PaintConfiguration getZoneNamePaintConfiguration() {
    return zoneNamePaintConfiguration;
  }

  public Bitmap getNavigationArrow() {
    return navigationArrow;
  }

  public Bitmap getNavigationPoint() {
    return navigationPoint;
  }

  /**
   * Each field has a boxed type so that null can mean "not configured", which applyTo treats as
   * "leave the Paint unchanged".
   */
  public static class PaintConfiguration {
    Integer color;
    Paint.Style style;
    Boolean antiAlias;
    Float strokeWidth;
    Float textSize;
    Paint.Cap strokeCap;
    Paint.Join strokeJoin;
    Integer dimensionPixelSize;

    /**
     * Every field starts as null, so calling applyTo on a fresh instance changes nothing.
     */
    public PaintConfiguration() {
    }

    /**
     * Sets properties in a fixed order and skips nulls. For example, the default zone frame
     * configuration sets color, style, antiAlias, cap and join but no stroke width, so a Paint
     * that had width 10 keeps width 10. dimensionPixelSize is never copied. A null Paint throws
     * NullPointerException at the first non-null field; if every field is null, nothing happens.
     */
    public void applyTo(Paint p) {
      if (null != color) {
        // Unboxes the Integer to the int ARGB value that Paint expects.
        p.setColor(color);
      }
      if (null != style) {
        p.setStyle(style);
      }
      if (null != antiAlias) {
        p.setAntiAlias(antiAlias);
      }
      if (null != strokeWidth) {
        p.setStrokeWidth(strokeWidth);
      }
      if (null != textSize) {
        p.setTextSize(textSize);
      }
      if (null != strokeCap) {
        p.setStrokeCap(strokeCap);
      }
      if (null != strokeJoin) {
        p.setStrokeJoin(strokeJoin);
      }
    }

    /**
     * Accepts null, which clears the setting so that applyTo skips color again; the other setters
     * behave the same way.
     */
    public void setColor(Integer color) {
      this.color = color;
    }

    public void setStyle(Paint.Style style) {
      this.style = style;
    }

    public void setAntiAlias(Boolean antiAlias) {
      this.antiAlias = antiAlias;
    }

    public void setStrokeWidth(Float strokeWidth) {
      this.strokeWidth = strokeWidth;
    }

    public void setTextSize(Float textSize) {
      this.textSize = textSize;
    }

    public void setStrokeCap(Paint.Cap strokeCap) {
      this.strokeCap = strokeCap;
    }

    public void setStrokeJoin(Paint.Join strokeJoin) {
      this.strokeJoin = strokeJoin;
    }

    /**
     * This value is only read back through getDimensionPixelSize; applyTo does not use it.
     */
    public void setDimensionPixelSize(Integer dimensionPixelSize) {
      this.dimensionPixelSize = dimensionPixelSize;
    }

    public Integer getColor() {
      return color;
    }

    public Paint.Style getStyle() {
      return style;
    }

    public Boolean getAntiAlias() {
      return antiAlias;
    }

    public Float getStrokeWidth() {
      return strokeWidth;
    }

    public Float getTextSize() {
      return textSize;
    }

    public Paint.Cap getStrokeCap() {
      return strokeCap;
    }

    public Paint.Join getStrokeJoin() {
      return strokeJoin;
    }

    /**
     * Returns null when unset, so unboxing the result straight into an int throws
     * NullPointerException.
     */
    public Integer getDimensionPixelSize() {
      return dimensionPixelSize;
    }
  }
}
