package net.pellara.penrose;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.Vector;

/**
 * A constellation is a distribution of points found on the Pentagram,
 * conforming to a group of points found on the Mother sequence.
 * The key pair of point is the pair which establishes the distance
 * to find in the pattern.
 */

public abstract class Constellation {

	/**
	 * Give the pair of intersection point which contains the key distance
	 */
	
	public abstract IntersectionPoint[] getKeyPair();

	/**
	 * Give the complete set of points to test for the constellation
	 */

	public abstract IntersectionPoint[] getPattern();

	/**
	 * Give the distance to scan between points on the Pentagram
	 * 
	 * @see #getKeyPair
	 * @see getPattern
	 */

	public abstract double getDelta();

	/**
	 * Returns the correctly mapped Tile object reflecting the position
	 * of the constellation
	 * 
	 * @see getShape()
	 * @see getRhomb()
	 */
	
	protected abstract Shape getTile();

	/**
	 * Returns the correctly mapped Rhomb object reflecting the position
	 * of the constellation
	 * 
	 * @see getShape()
	 * @see getTile()
	 */
	
	protected abstract Shape getRhomb();

	/**
	 * Mapped Shape object reflecting the position of the constellation.
	 * The PenroseTiling.tilesNotRhombs flag determines which shape
	 * to use.
	 * 
	 * @see PenroseTiling.tilesNotRhombs
	 * @see getTile()
	 * @see getRhomb()
	 */
	
	public Shape getShape() {

		// The flag is read on every call, so changing it switches the shape of every existing
		// constellation at once.
		if (PenroseTiling.tilesNotRhombs) {
			return getTile();
		} else {
			return getRhomb();
		}
	}

	/**
	 * Maps template coordinates, those of the key pair and pattern, onto the mother pentagram.
	 * Subclass constructors set it.
	 */
	protected AffineTransform mapping;

	/**
	 * Shape without area, for constellations that have no shape of their own.
	 */
	
	protected static final Shape empty = new Rectangle2D.Double();

	protected void drawPreview(Graphics2D g, GeneralPath default_tile) {

		// The template path is shared, so it is cloned first; transforming it in place would move
		// it for every later preview.
		GeneralPath clone = (GeneralPath) default_tile.clone();

		clone.transform(mapping);

		g.fill(clone);
	}

	protected void drawPreview(Graphics2D g) {
		g.fill(getShape());
	}

	/**
	 * Scan for points on the pentagram that have the same distance as
	 * the keyPair's distance.
	 * 
	 * @return PointGraph of points containing the distances
	 * @see PointGraph
	 * @see PenroseTiling.inRange
	 */
	
	public abstract PointGraph scanForPairs(SortedSet pentaPoints);

	/**
	 * Called by the scanForPairs() to determine if distances are in
	 * range. Specifically, if two points found have the same distance
	 * as the keyPair of the constellation.
	 * 
	 * @see scanForPairs()
	 */

	protected static PointGraph scanForPairs(SortedSet pentaPoints, double delta) {

		PointGraph points = new PointGraph();

		Object[] ptsOnly = pentaPoints.toArray();

		// Each unordered pair is tested once, in set order (earlier, later): 5 points give 10
		// distance checks. The caller retries the reversed order itself.
		for (int i = 0; i < ptsOnly.length - 1; i++) {
			for (int j = i + 1; j < ptsOnly.length; j++) {
				IntersectionPoint one = (IntersectionPoint) ptsOnly[i];

				IntersectionPoint two = (IntersectionPoint) ptsOnly[j];

				double dist = one.distance(two);

				if (PenroseTiling.inRange(dist, delta)) {
					points.add(one, two);
				}
			}
		}

		return points;
	}

	/**
	 *  A group of points on the pentagram gave a match with the delta.
	 *  This will then confirm that the rest of the pattern actually
	 *  matches.
	 *  
	 * @see testRequiredBars()
	 * @see getAllConstellations()
	 */
	
	public abstract Constellation testPair(SortedSet pentaPoints,
			FiveFold mother, IntersectionPoint[] primPair);

	/**
	 * Given the pair of points found on the Pentagram which match the keyPair's
	 * distance, find if there are mapping(translated,rotated) for the rest of
	 * the pattern to match also.
	 * 
	 * The algorithm for this function is as follows:
	 * 
	 * 1.
	 *     create a transform which translates keyPair[0] to primPair[0]
	 *     and rotate such that primPair[1] is the new keyPair[1]
	 *     
	 * 2. Map every point of the pattern and check that the mapped point is
	 *    an intersection point contained in pentaPoints whose sequences
	 *    have the same rotation difference as the pattern point. If this
	 *    is the case for all points, then the pattern matches.
	 *   
	 */
	
	protected static AffineTransform testRequiredBars(SortedSet pentaPoints,
			FiveFold mother, IntersectionPoint[] primPair,
			IntersectionPoint[] keyPair, IntersectionPoint[] pattern) {
		AffineTransform mapping = getTransform(keyPair, primPair);

		if (mapping == null) {
			return null;
		}

		IntersectionPoint mapCursor;
		Point2D nextPoint;

		for (int i = 0; i < pattern.length; i++) {

			mapCursor = pattern[i];

			// The mapped position is a new point; the pattern template is left unchanged.
			nextPoint = mapping.transform(mapCursor, null);

			// Snaps the mapped position to an intersection of the mother pentagram; null means no
			// intersection lies there.
			mapCursor = mother.getIntersectionPoint(nextPoint);

			if (mapCursor != null && pentaPoints.contains(mapCursor)) {

				double patRot, curRot;

				patRot = pattern[i].seq2.rotation - pattern[i].seq1.rotation;

				curRot = mapCursor.seq2.rotation - mapCursor.seq1.rotation;

				// The rotation differences must be equal or add up to 360, e.g. a pattern
				// difference of 72 also accepts 288.
				if (!(patRot == curRot || (patRot + curRot == 360.0))) {
					return null;
				}
			} else {
				return null;
			}
		}

		// Reached only when every pattern point mapped onto a matching point; the first mismatch
		// rejects the whole pair.
		return mapping;
	}

	/**
	 * Entry point to find different constellations(Kite, Dart, DoubleKite)
	 * from a group of point on the pentagram.
	 * 
	 * @see PenroseTiling.inRange
	 * @see testRequiredBars()
	 * @see testPair()
	 * @see scanForPairs()
	 * @see getConstellations()
	 */
	
	public static Collection getAllConstellations(SortedSet pentaPoints,
			FiveFold mother, Collection circIntSects, Graphics2D g) {

		// Results of all three kinds are merged into one set, so their order is not kept.
		AbstractCollection all = new HashSet();

		all.addAll(Kite.getConstellations(pentaPoints, mother, circIntSects, g));

		all
				.addAll(Dart.getConstellations(pentaPoints, mother,
						circIntSects, g));

		all.addAll(DoubleKite.getConstellations(pentaPoints, mother,
				circIntSects, g));

		return all;
	}

	/**
	 * Function called by sub classes to find defined constellations.
	 * This function is common to all the constellation classes (Kite, Dart, DoubleKite)
	 * 
	 * @see getAllConstellations()
	 * @see PenroseTiling.inRange()
	 * @see testRequiredBars()
	 * @see testPair()
	 * @see scanForPairs()
	 */
	
	protected static Collection getConstellations(SortedSet pentaPoints,
			FiveFold mother, Collection circIntSects, Constellation con,
			Graphics2D g) {

		double delta = con.getDelta();

		IntersectionPoint[] keyPair = con.getKeyPair();
		IntersectionPoint[] pattern = con.getPattern();

		Vector found = new Vector();

		PointGraph primPoints = new PointGraph();

		// With fewer than two circle intersections the whole set is scanned at once. Otherwise
		// pairs are only sought inside each slice between consecutive circle intersections.
		if (circIntSects == null || circIntSects.size() < 2) {
			primPoints = scanForPairs(pentaPoints, delta);
		} else {
			Iterator i = circIntSects.iterator();

			IntersectionPoint high = (IntersectionPoint) i.next();

			while (i.hasNext()) {
				IntersectionPoint low = high;

				high = (IntersectionPoint) i.next();

				// subSet includes low and excludes high; high falls into the next slice or the
				// final tailSet. circIntSects must iterate in pentaPoints' own order, or subSet
				// throws IllegalArgumentException when low sorts after high.
				primPoints.addAll(scanForPairs(pentaPoints.subSet(low, high),
						delta));
			}

			primPoints.addAll(scanForPairs(pentaPoints.tailSet(high), delta));

		}

		// Both branches test the same pairs; this one also draws each found constellation.
		if (g != null) {

			IntersectionPoint[] primPoints_array = primPoints.getPrimaries();

			for (int i = 0; i < primPoints_array.length; i++) {

				IntersectionPoint[] sortPoints = primPoints
						.getSecondaries(primPoints_array[i]);

				for (int j = 0; j < sortPoints.length; j++) {
					Constellation mapped;

					IntersectionPoint[] primPair = {
							primPoints_array[i], sortPoints[j], };

					mapped = con.testPair(pentaPoints, mother, primPair);

					if (mapped != null) {
						mapped.drawPreview(g);
						found.add(mapped);
					} else {
						// The reversed pair is tried only if the first order failed, so each pair
						// yields at most one constellation. The transform then sends the key
						// pair's first point onto the pair's other point.
						primPair = new IntersectionPoint[] { primPair[1],
								primPair[0], };

						mapped = con.testPair(pentaPoints, mother, primPair);

						if (mapped != null) {
							mapped.drawPreview(g);
							found.add(mapped);
						}
					}
				}
			}
		}

		else {
			// loop version without gfx

			IntersectionPoint[] primPoints_array = primPoints.getPrimaries();

			for (int i = 0; i < primPoints_array.length; i++) {

				IntersectionPoint[] sortPoints = primPoints
						.getSecondaries(primPoints_array[i]);

				for (int j = 0; j < sortPoints.length; j++) {
					Constellation mapped;

					IntersectionPoint[] primPair = {
							primPoints_array[i], sortPoints[j], };

					mapped = con.testPair(pentaPoints, mother, primPair);

					if (mapped != null) {

						found.add(mapped);

					} else {
						primPair = new IntersectionPoint[] { primPair[1],
								primPair[0], };

						mapped = con.testPair(pentaPoints, mother, primPair);

						if (mapped != null) {
							found.add(mapped);
						}
					}
				}
			}
		}

		return found;
	}

	/**
	 * Utility function that create a transform to map one pair of IntersectionPoint
	 * on another pair of IntersectionPoint
	 * 
	 * An example is mapping a keyPair with the actual found pair in the constellation.
	 */
	
	public static AffineTransform getTransform(IntersectionPoint[] from,
			IntersectionPoint[] to) {
		AffineTransform trans = new AffineTransform();

		double dx, dy, difx, dify, tox, toy;

		dx = to[0].getX() - from[0].getX();
		dy = to[0].getY() - from[0].getY();

		difx = from[1].getX() - from[0].getX();
		dify = from[1].getY() - from[0].getY();

		tox = to[1].getX() - to[0].getX();
		toy = to[1].getY() - to[0].getY();

		double fromTan = PenroseTiling.atan2(difx, dify);

		double rotate = PenroseTiling.atan2(tox, toy) - fromTan;

		// Applied right to left: move from[0] to the origin, rotate by the angle between the two
		// pair directions, then move onto to[0]. There is no scaling, so the pairs are expected to
		// have matching lengths.
		trans.translate(to[0].getX(), to[0].getY());
		// The atan2 results are in degrees, which is why the difference is converted here.
		trans.rotate(Math.toRadians(rotate));
		trans.translate(-from[0].getX(), -from[0].getY());

		return trans;
	}

	/**
	 * Maps an optional IntersectionPoint of the constellation onto the mother
	 * pentagram. If two forced sequences pass through the mapped position, the
	 * full IntersectionPoint is returned. If only one does, a point carrying
	 * only the sequence offset by prefSeq from that one is returned.
	 */
	
	public static IntersectionPoint mapOptional(IntersectionPoint opt,
			AffineTransform trans, FiveFold mother, int prefSeq) {
		Point2D trgt = trans.transform(opt, null);

		int first = -1, second = -1;

		int i;

		// The loop increments i once more after a match, so the second search starts at first + 1.
		// If nothing matched, i is 5 and the second loop is skipped.
		for (i = 0; i < FiveFold.NUMSEQUENCES && first == -1; i++) {
			if (mother.isForced(trgt, mother.sequences[i])) {
				first = i;
			}
		}

		for (; i < FiveFold.NUMSEQUENCES && second == -1; i++) {
			if (mother.isForced(trgt, mother.sequences[i])) {
				second = i;
			}
		}

		if (first != -1 && second != -1) {
			return new IntersectionPoint(mother.sequences[first],
					FiveFold.getBarNum(mother.sequences[first], trgt),
					mother.sequences[second],
					FiveFold.getBarNum(mother.sequences[second], trgt), trgt);
		} else if (first != -1) {
			IntersectionPoint single = new IntersectionPoint(trgt);
			// The preferred sequence wraps modulo 5: first 3 with prefSeq 4 gives sequence 2.
			single.seq1 = mother.sequences[(first + prefSeq) % FiveFold.NUMSEQUENCES];
			return single;
		} else {
			System.err.println("Couldn't find required bar!!!");
			return null;
		}
	}

	/**
	 * If an existing and matching constellation is present at a mapped
	 * position defined by Constellation object, flag the point on the
	 * mother pentagram that indicates that this point is part of a
	 * constellation.
	 */
	
	public abstract boolean forceBars(FiveFold mother);

	/**
	 * String description for debugging purposes only.
	 */
	
	public abstract String toString();

	public static void main(String[] args) {
		Point2D.Double one = new Point2D.Double(3, 3);

		Point2D.Double two = new Point2D.Double(1, 0);

		double angle = Math.toRadians(-45);

		AffineTransform atr = new AffineTransform(Math.cos(angle), -Math.sin(angle), 0, Math
				.sin(angle), Math.cos(angle), 0);

		System.out.println(atr);

		System.out.println(atr.transform(one, null));
		System.out.println(atr.transform(two, null));
	}
}
