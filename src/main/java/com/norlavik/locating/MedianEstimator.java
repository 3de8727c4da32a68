package com.norlavik.locating;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.norlavik.shared.Coordinate;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Estimates a coordinate from the leading points of the list:
 * <ul>
 * <li>the floor is taken from the median of the first four points
 * <li>the coordinate is the median of up to six points on that floor
 * </ul>
 * </p>
 * 
 */
public class MedianEstimator implements CoordinateEstimator {
	private static final long serialVersionUID = 2773863731894702321L;
	private static final Logger log = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	/**
	 * Takes the median of each axis on its own, so the result need not be one of the input points.
	 */
	private static Coordinate medianOf(final List<Coordinate> points) {
		final Coordinate result;
		final int n = points.size();
		// A single point is returned as the same instance, not a copy.
		if (n == 1) {
			result = points.get(0);
		} else {
			final int[] xs = new int[n];
			final int[] ys = new int[n];
			final int[] zs = new int[n];
			for (int i = 0; i < n; i++) {
				xs[i] = points.get(i).x;
				ys[i] = points.get(i).y;
				zs[i] = points.get(i).z;
			}
			Arrays.sort(xs);
			Arrays.sort(ys);
			Arrays.sort(zs);
			// Index n/2 is the upper middle: for n=4 it is 2, for n=3 it is 1.
			final int idx = n / 2;
			final boolean even = n % 2 == 0;
			// Odd n takes xs[n/2] alone; even n averages xs[n/2-1] and xs[n/2], e.g. sorted
			// {1,5,9,11} gives round(7.0)=7. With n=0 this throws on xs[-1]. The int sum is done
			// before the float division. The floor is not averaged: it is zs[n/2], a floor one of
			// the points is on.
			final int mx = even ? Math.round(((xs[idx - 1] + xs[idx]) / 2.f)) : xs[idx];
			final int my = even ? Math.round(((ys[idx - 1] + ys[idx]) / 2.f)) : ys[idx];
			final int mz = zs[idx];
			result = new Coordinate(mx, my, mz);
		}
		return result;
	}

	@Override
	public Coordinate estimate(final List<Coordinate> points) {
		// Keeps at most the first four points; an empty list throws because subList(0,0) then hits
		// the median of nothing.
		final List<Coordinate> pointsSmallList = points.subList(0, Math.min(3, points.size() - 1) + 1);
		final Coordinate reference = medianOf(pointsSmallList);
		// Keeps only points whose floor equals the floor median of the leading four, in list
		// order.
		final Collection<Coordinate> pointsSameZ = Collections2.filter(points, new Predicate<Coordinate>() {
			@Override
			public boolean apply(final Coordinate p) {
				return p.z == reference.z;
			}
		});
		final List<Coordinate> pointsSameFloor = ImmutableList.copyOf(pointsSameZ);
		// Uses at most six same-floor points. The floor median is the floor of one of the leading
		// points, so this list is never empty.
		final List<Coordinate> pointsLarge = pointsSameFloor.subList(0, Math.min(5, pointsSameFloor.size() - 1) + 1);
		return medianOf(pointsLarge);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
