/*
 * Assembles an IndoorsSurface on top of a caller-supplied IndoorsFactory.Builder. build fills in a
 * default state and painter configuration, creates the surface, adds default listeners where none
 * are set, and then builds the indoors side. The surface and its location listener receive the
 * same SurfaceState object, so they share that state.
 */
package com.norlavik.surface.library;

import android.content.Context;

import com.norlavik.library.IndoorsFactory;
import com.norlavik.surface.IndoorsLocationListenerImpl;
import com.norlavik.surface.IndoorsSurface;

public class IndoorsSurfaceFactory {
  public static class Builder {
    IndoorsFactory.Builder indoorsBuilder;
    SurfaceState surfaceState;
    SurfacePainterConfiguration surfacePainterConfiguration;

    /**
     * Defaults are written back into the builder's fields, so the getters return them after build.
     * They also stay stored if the check below throws because no indoors builder was set.
     */
    public IndoorsSurface build() {
      if (surfaceState == null) {
        surfaceState = new SurfaceState();
        surfaceState.orientedNaviArrow = true;
        surfaceState.autoSelect = true;
      }
      if (surfacePainterConfiguration == null) {
        surfacePainterConfiguration = DefaultSurfacePainterConfiguration.getConfiguration();
      }
      if (indoorsBuilder == null) {
        throw new IllegalStateException("no indoorsBuilder set");
      }

      final Context c = indoorsBuilder.getContext();
      final IndoorsSurface indoorsSurface = new IndoorsSurface(c, surfaceState, surfacePainterConfiguration);
      // Only empty listener slots are filled, so listeners set by the caller are kept; the
      // caller's IndoorsFactory.Builder is changed in place.
      if (indoorsBuilder.getLocationListener() == null) {
        indoorsBuilder.setLocationListener(new IndoorsLocationListenerImpl(c, indoorsSurface, surfaceState));
      }
      if (indoorsBuilder.getUserInteractionListener() == null) {
        indoorsBuilder.setUserInteractionListener(new UserInteractionListenerImpl(c));
      }
      // This must run after the listeners are set so that the indoors side is built with them; its
      // return value is discarded.
      indoorsBuilder.build();

      return indoorsSurface;
    }

    public Builder setSurfaceState(SurfaceState surfaceState) {
      this.surfaceState = surfaceState;
      return this;
    }

    public SurfaceState getSurfaceState() {
      return surfaceState;
    }

    public Builder setSurfacePainterConfiguration(SurfacePainterConfiguration surfacePainterConfiguration) {
      this.surfacePainterConfiguration = surfacePainterConfiguration;
      return this;
    }

    public SurfacePainterConfiguration getSurfacePainterConfiguration() {
      return surfacePainterConfiguration;
    }

    public IndoorsFactory.Builder getIndoorsBuilder() {
      return indoorsBuilder;
    }

    public Builder setIndoorsBuilder(IndoorsFactory.Builder indoorsBuilder) {
      this.indoorsBuilder = indoorsBuilder;
      return this;
    }

  }
}
