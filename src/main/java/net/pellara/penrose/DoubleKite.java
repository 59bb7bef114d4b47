package net.pellara.penrose;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;

/**
 * DoubleKite description.
 * 
 * The DoubleKite has its pattern shown below.
 *   
 * 
 *   @     @@ - Points
 *    \   /
 *     @ @
 *     | |
 *     @ |
 *       @
 * 
 */

public class DoubleKite extends Constellation {

	// class variables
	
	/**
	 * Position of points in the doublekite pattern
	 */
	protected static IntersectionPoint[] pattern;
	
	/**
	 * These two points contain the key distance for
	 * the DoubleKite pattern
	 */
	protected static IntersectionPoint[] keyPair = new IntersectionPoint[2];

	/**
	 * This force point will cause the mold object to take the form
	 * of the doublekite.
	 */
	protected static IntersectionPoint force;

	/**
	 * Key distance for the doublekite inside the pentagram
	 */
	protected static double delta;

	/**
	 * The doublekite tile object
	 * 
	 * This tile is the tile used to build the  Penrose tiling
	 * @ see getTile()
	 */
	protected static GeneralPath tile;

	/**
	 * The doublekite rhombus
	 * 
	 * Basically, this rhombus is two tiles joined
	 * @see getRhomb()
	 */
	protected static GeneralPath rhomb;

	static {
		// Uses the deuce configuration, a different template from the dart's.
		FiveFold deuces = PenroseTiling.deuceConfiguration();

		pattern = new IntersectionPoint[] {
				FiveFold.getIntersectionPoint(deuces.sequences[0], 0,
						deuces.sequences[1], 0),
				FiveFold.getIntersectionPoint(deuces.sequences[0], 0,
						deuces.sequences[2], 0),
				FiveFold.getIntersectionPoint(deuces.sequences[0], 0,
						deuces.sequences[4], 0),
				FiveFold.getIntersectionPoint(deuces.sequences[2], 0,
						deuces.sequences[4], 0),
				FiveFold.getIntersectionPoint(deuces.sequences[3], 0,
						deuces.sequences[4], 0), };

		// The key pair is the 0/2 and 2/4 intersections of the pattern.
		keyPair[0] = pattern[1];
		keyPair[1] = pattern[3];

		delta = keyPair[0].distance(keyPair[1]);

		// force bar -1 of the third sequence before taking the force point
		deuces.sequences[2].force(-1, false);

		// Sequence 1 bar 0 with sequence 2 bar -1, which must be forced before this lookup.
		force = FiveFold.getIntersectionPoint(deuces.sequences[2], -1,
				deuces.sequences[1], 0);

		float p1x = (float) (PenroseTiling.cos(36) * (PenroseTiling.MINNICK_X+PenroseTiling.MINNICK_Y)), 
		p1y = (float) -(PenroseTiling.sin(36) * (PenroseTiling.MINNICK_X+PenroseTiling.MINNICK_Y));

		float p2x = (float) (PenroseTiling.cos(36) * (PenroseTiling.MINNICK_X+PenroseTiling.MINNICK_Y+0.75+0.25)), 
		p2y = (float) -(PenroseTiling.sin(36) * (PenroseTiling.MINNICK_X+PenroseTiling.MINNICK_Y+0.75+0.25));

		// The diagonal is twice the rhombus half-width, matching the dart rhombus's 2 * p1x.
		double diag = 2.0 * (PenroseTiling.cos(36) * PenroseTiling.TAU);

		tile = new GeneralPath();
		tile.moveTo(p1x, p1y);
		tile.lineTo((float) diag, 0);
		// The third vertex sits at 288 degrees, i.e. -72, at the same distance diag from the
		// origin.
		tile.lineTo((float) (diag * PenroseTiling.cos(360.0 - 72.0)), (float) (diag * PenroseTiling
				.sin(360.0 - 72.0)));
		tile.closePath();

		rhomb = new GeneralPath();
		rhomb.moveTo(p1x, p1y);
		rhomb.lineTo((float) diag, 0);
		rhomb.lineTo(p2x, p2y);
		rhomb.lineTo((float) (diag * PenroseTiling.cos(360.0 - 72.0)), (float) (diag * PenroseTiling
				.sin(360.0 - 72.0)));

		rhomb.closePath();
	}

	public DoubleKite() { this(new AffineTransform()); }

	public DoubleKite(AffineTransform trans) {
		mapping = trans;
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
		// Has no area, so getShape gives nothing in tile mode; drawPreview is overridden to draw
		// the template instead.
		return empty;
	}

	protected Shape getRhomb() {

		GeneralPath clone = (GeneralPath) this.rhomb.clone();
		clone.transform(mapping);
		return clone;
	}

	protected void drawPreview(Graphics2D g) {
		if (PenroseTiling.tilesNotRhombs) {
			// Draws the static template through the mapping, so a tile preview still appears
			// although getTile is empty.
			drawPreview(g, tile);
		} else {
			drawPreview(g, rhomb);
		}
	}

	public PointGraph scanForPairs(SortedSet pentaPoints) {
		return Constellation.scanForPairs(pentaPoints, delta);
	}

	public Constellation testPair(SortedSet pentaPoints, FiveFold mother,
			IntersectionPoint[] primPair) {
		AffineTransform mapping = Constellation.testRequiredBars(pentaPoints,
				mother, primPair, keyPair, pattern);

		if (mapping != null) {
			return new DoubleKite(mapping);
		}
		return null;
	}

	public static Collection getConstellations(SortedSet pentaPoints,
			FiveFold mother, Collection circIntSects, Graphics2D g) {
		return Constellation.getConstellations(pentaPoints, mother,
				circIntSects, new DoubleKite(), g);
	}

	public boolean forceBars(FiveFold mother) {

		// prefSeq 1: if only sequence k is forced at the mapped point, sequence (k + 1) % 5 is
		// used.
		IntersectionPoint mapped = Constellation.mapOptional(force, mapping,
				mother, 1);

		// Forces only when the point lies on one forced sequence and lacks a second; otherwise
		// nothing changes and false is returned.
		if (mapped != null && mapped.seq2 == null) {
			return FiveFold.forcePoint(mapped.seq1, mapped);
		}
		return false;
	}

	public String toString() {
		return "DoubleKite with " + mapping;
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

		Collection all = DoubleKite.getConstellations(sky, mother, null, null);

		for (Iterator i = all.iterator(); i.hasNext();) {
			DoubleKite d = (DoubleKite) i.next();

			System.out.println(":::Found " + d);
		}

	}
}
