package net.pellara.penrose;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;

/**
 * Dart description.
 * 
 * The dart has its pattern shown below.
 * The high section would connect to a Copenrose tile which 
 * fills the missing space to make a pair of dart into a version
 * of the Kite
 * 
 * The low section indicates possible Copenrose tiles which can
 * be fitted to create constellations.
 * 
 * 
 *   @      @ - Points
 *  /
 * @ 
 * |      
 * @
 * |
 * @
 */

public class Dart extends Constellation {

	// class variables
	
	/**
	 * Position of points in the dart pattern
	 */
	protected static IntersectionPoint[] pattern;

	/**
	 * These two points contain the key distance for
	 * the dart pattern
	 */
	protected static IntersectionPoint[] keyPair = new IntersectionPoint[2];

	/**
	 * Key distance for the dart inside the pentagram
	 */
	protected static double delta;

	/**
	 * The dart tile object
	 * 
	 * This tile is the tile used to build the  Penrose tiling
	 * @ see getTile()
	 */
	protected static GeneralPath tile;

	/**
	 * The dart rhombus
	 * 
	 * Basically, this rhombus is two tiles joined
	 * @see getRhomb()
	 */
	protected static GeneralPath rhomb;

	/**
	 * These two IntersectionPoints make the high section of a Copenrose
	 * tile to complete a Kite tile
	 *
	 * @see optionalRight
	 */
	protected static IntersectionPoint optionalLeft;
	
	/**
	 * These two IntersectionPoints make the low section of a Copenrose
	 * tile to complete a Kite tile
	 * 
	 * @see optionalLeft
	 */
	protected static IntersectionPoint optionalRight;

	static {
		// The template is built on the ace configuration, from bar 0 of sequences 0, 2 and 3.
		FiveFold aces = PenroseTiling.aceConfiguration();

		pattern = new IntersectionPoint[] {
				FiveFold.getIntersectionPoint(aces.sequences[0], 0,
						aces.sequences[2], 0),
				FiveFold.getIntersectionPoint(aces.sequences[0], 0,
						aces.sequences[3], 0),
				FiveFold.getIntersectionPoint(aces.sequences[2], 0,
						aces.sequences[3], 0), };

		// The key distance runs from the 0/2 intersection to the 2/3 intersection. Pairs at this
		// distance are what the scan looks for.
		keyPair[0] = pattern[0];
		keyPair[1] = pattern[2];

		delta = keyPair[0].distance(keyPair[1]);

		optionalLeft =
		FiveFold.getIntersectionPoint(aces.sequences[0], 0,
				aces.sequences[4], 0);

		optionalRight =
		FiveFold.getIntersectionPoint(aces.sequences[0], 0,
				aces.sequences[1], 0);

		tile = new GeneralPath();
		tile.moveTo(0, 0);
		// The dart is symmetric about the x axis: a tip at the origin, two wing points at ±36
		// degrees, and an inner point p2 on the axis, cos(72) short of the wing x.
		float p1x = (float) (PenroseTiling.cos(36) * (PenroseTiling.MINNICK_X+PenroseTiling.MINNICK_Y)), 
		p1y = (float) (PenroseTiling.sin(36) * (PenroseTiling.MINNICK_X+PenroseTiling.MINNICK_Y));
		float p2x = p1x
		- (float) PenroseTiling.cos(72)
		, p2y = 0;
		tile.lineTo(p1x, p1y);
		tile.lineTo(p2x, p2y);
		tile.lineTo(p1x, -p1y);
		tile.closePath();

		rhomb = new GeneralPath();
		rhomb.moveTo(0, 0);
		// The rhombus has side TAU and a 72 degree angle at the origin. Its far corner is at 2 *
		// p1x on the axis.
		p1x = (float) (PenroseTiling.cos(36) * PenroseTiling.TAU);
		p1y = (float) (PenroseTiling.sin(36) * PenroseTiling.TAU);
		rhomb.lineTo(p1x, p1y);
		p2x = 2.0F * p1x;
		rhomb.lineTo(p2x, p2y);
		rhomb.lineTo(p1x, -p1y);
		rhomb.closePath();
	}

	private IntersectionPoint left, right;

	/**
	 * The identity mapping serves only as the prototype handed to getConstellations.
	 */
	public Dart() {
		this(new AffineTransform());
	}

	public Dart(AffineTransform mapping) {
		this(mapping, null, null);
	}

	public Dart(AffineTransform mapping, IntersectionPoint left,
			IntersectionPoint right) {
		this.mapping = mapping;
		this.left = left;
		this.right = right;
	}

	public IntersectionPoint[] getKeyPair() {
		return keyPair;
	}

	public IntersectionPoint[] getPattern() {
		return pattern;
	}

	public double getDelta() {
		return delta;
	}

	protected Shape getTile() {

		GeneralPath clone = (GeneralPath) this.tile.clone();
		clone.transform(mapping);
		return clone;
	}

	protected Shape getRhomb() {

		GeneralPath clone = (GeneralPath) this.rhomb.clone();
		clone.transform(mapping);
		return clone;
	}

	public PointGraph scanForPairs(SortedSet pentaPoints) {
		return Constellation.scanForPairs(pentaPoints, delta);
	}

	public Constellation testPair(SortedSet pentaPoints, FiveFold mother,
			IntersectionPoint[] primPair) {

		AffineTransform mapping = Constellation.testRequiredBars(pentaPoints,
				mother, primPair, keyPair, pattern);

		if (mapping == null) {
			return null;
		}

		// prefSeq names each optional point's partner relative to the forced sequence: with only
		// sequence 0 forced, (0 + 4) % 5 = 4 and (0 + 1) % 5 = 1.
		IntersectionPoint mappedLeft = Constellation.mapOptional(optionalLeft,
				mapping, mother, 4);
		IntersectionPoint mappedRight = Constellation.mapOptional(optionalRight,
				mapping, mother, 1);

		// A dart is kept only if both optional points lie on a forced sequence and at least one
		// already lies on two.
		if (mappedLeft == null || mappedRight == null
				|| (mappedLeft.seq2 == null && mappedRight.seq2 == null)) {
			return null;
		}

		return new Dart(mapping, mappedLeft, mappedRight);
	}

	public static Collection getConstellations(SortedSet pentaPoints,
			FiveFold mother, Collection circIntSects, Graphics2D g) {
		return Constellation.getConstellations(pentaPoints, mother,
				circIntSects, new Dart(), g);
	}

	public boolean forceBars(FiveFold mother) {

		// At most one optional point is forced per call, left first. false means both already had
		// two sequences.
		if (left.seq2 == null) {
			return FiveFold.forcePoint(left.seq1, left);

		} else if (right.seq2 == null) {
			return FiveFold.forcePoint(right.seq1, right);
		}
		return false;
	}

	public String toString() {
		return "Dart with " + mapping;
	}

	/**
	 * main method for debugging only
	 */
	public static void main(String[] args) {

		FiveFold mother = PenroseTiling.sunConfiguration();

		System.out.println(":::Template points");

		System.out.println(":::\t" + pattern[0] + "\n:::\t" + pattern[1]
				+ "\n:::\t" + pattern[2]);

		SortedSet sky = mother.findIntersectionPoints(-0.7, -0.5, 0.01, 0.01);

		for (Iterator i = sky.iterator(); i.hasNext();) {
			System.out.println(":::Sky " + i.next());
		}

		Collection all = Dart.getConstellations(sky, mother, null, null);

		for (Iterator i = all.iterator(); i.hasNext();) {
			Dart d = (Dart) i.next();

			System.out.println(":::Found " + d);
		}

	}
}
