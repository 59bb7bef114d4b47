package net.pellara.penrose;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * System of five 'sequences' sharing the origin, rotated 72 degrees apart.
**/
public class FiveFold implements Serializable {

	/* CONSTANTS */
	public static final int NUMSEQUENCES = 5;
	
	/* DATA */
	protected MusicalSequence[] sequences;


	/* CONSTRUCTORS */	
	public FiveFold() {
		// Create 5 sequences. 0 rotation is "east", 
		// adjacent sequences are 72 degrees apart (5 sequences, 360 degrees)
		sequences = new MusicalSequence[NUMSEQUENCES];
		// Rotations are 0, 72, 144, 216 and 288 degrees, so index i always holds the sequence at
		// i*72.
		for ( int i = 0; i < NUMSEQUENCES; i++ )
			sequences[i] = new MusicalSequence(0, 0, i*72);
	}


	/**
	 * Get the sequence which has it's origin at 0,0 and is rotated rotation degrees
	**/
	public MusicalSequence getSequence(double rotation) {
		// Rounds to the nearest multiple of 72, so 150 gives 2 (the 144 sequence) and 360 gives 5,
		// which returns null rather than wrapping to the 0 sequence.
		int index = (int) Math.rint(rotation / 72);

		if ( index < NUMSEQUENCES )
			return sequences[index];
		else
			return null;
	}

	/**
	 * Get the sequence which is 'pierced by' point, if there is one
	**/
	public MusicalSequence getSequence(Point2D point) {
		// The count matters as well as the index: a point forced on several sequences lies on a
		// bar crossing and has no single sequence.
		int count = 0; int index = -1;
		for ( int i = 0; i < NUMSEQUENCES; i++ ) {
			if ( isForced(point, sequences[i]) ) {
				count++;
				index = i;
			}
		}

		// Zero matches and several matches both return null; only the several case prints a
		// message.
		if ( count == 1 )
			return sequences[index];
		else if ( count > 1 ) 
			System.err.println("Too many bars!");

		return null;
	}
	
	/**
	 * Force a point on a sequence, modifying the sequence to
	 * accomodate, return false if the point can't be forced onto
	 *  this sequence. Does NOT add it to the _sequence_ or check possible conflicts
	**/
	public static boolean forcePoint(MusicalSequence sequence, Point2D p2d) {
		// The point is first projected onto the sequence line, so points off the line force the
		// bar level with them.
		Point2D point = findNearestPoint(p2d, sequence);
		double distance = getDistanceAlongSequence(point, sequence);
		return sequence.forceAtDistance(distance);
	}

	
	/**
	 * Origin is always 0,0 in our coordinates
	**/
	public static double originToPoint(Point2D point) {
		Point2D origin = new Point2D.Double(0D,0D);
		return origin.distance(point);
	}
	
	public static double originToPoint(double x, double y) {
		return originToPoint(new Point2D.Double(x,y));
	}
	
	/**
	 * Returns the distance ALONG sequence to poiint x,y. Inverse of distanceToPoint
	**/
	public static double getDistanceAlongSequence(double x, double y, MusicalSequence sequence) {
		return getDistanceAlongSequence(new Point2D.Double(x,y), sequence);
	}
	
	/**
	 * The result is signed: positive when the direction from the sequence center to the point is
	 * within range of the sequence rotation, negative when the point lies behind the center. A
	 * point exactly on the center gives 0.
	 */
	public static double getDistanceAlongSequence(Point2D point, MusicalSequence sequence) {
		Point2D seqOrigin = new Point2D.Double(sequence.centerX, sequence.centerY);
		double distalong = seqOrigin.distance(point);

		// If we have to wrap around 360 degrees in the cooridnate system to reach from origin 
		// of thiis sequence to point, then the distance along this sequence is negative
		double angle = PenroseTiling.atan2(
			(point.getX() - sequence.centerX),			
			(point.getY() - sequence.centerY));
		if ( PenroseTiling.inRange(angle, sequence.rotation) )
			return distalong;
		else
			return -1*distalong;
	}

	
	/**
	 * Translate point along sequence by distance, returns resulting point
	 * Does NOT go from bar to bar, moves by distance units.
	 * Both of the two following forms do the same thing -- we have
	 * both because sometimes you have a point and sometimes just the doubles.
	**/
	protected static Point2D translateAlongSequence(Point2D point, 
		MusicalSequence sequence, 
		double distance) {
		return translateAlongSequence(point.getX(), point.getY(), sequence, distance);
	}
	protected static Point2D translateAlongSequence(double x, double y, 
		MusicalSequence sequence, 
		double distance) {
		// Rotation is in degrees, as set by the constructor. A negative distance moves backwards.
		// With rotation 0, moving (1,1) by 3 gives (4,1).
		double rotation = sequence.rotation;
		
		// Get new x, new y
		double xdiff = distance*PenroseTiling.cos(rotation);
		double ydiff = distance*PenroseTiling.sin(rotation);
		double newx = x + xdiff;
		double newy = y + ydiff;
		return new Point2D.Double(newx, newy);
	}


	/**
	 * Inverse of getBarNum
	 * Returns the x,y location for bar number #barNum on sequence. 
	**/
	protected static Point2D barNumToPoint(MusicalSequence sequence, long barNum) {
		return distanceToPoint(sequence, sequence.barToDouble(barNum));
	}
	
	/**
	 * Given a distance along a sequence, generates x,y coordinates corresponding on sequence
	**/
	protected static Point2D distanceToPoint(MusicalSequence sequence, double distalong) {
		// Same as translateAlongSequence but measured from the sequence center, so it inverts
		// getDistanceAlongSequence for points on the line.
		double rotation = sequence.rotation;
		double xdiff = distalong*PenroseTiling.cos(rotation);
		double ydiff = distalong*PenroseTiling.sin(rotation);
		double xpoint = xdiff + sequence.centerX;
		double ypoint = ydiff + sequence.centerY;
		return new Point2D.Double(xpoint, ypoint);
	}

	/**
	 * Given x,y point and sequence, what bar number is this point closest to?
	**/
	protected static long getBarNum(MusicalSequence sequence, Point2D point) {
		// Projecting first makes the bar number depend only on how far along the sequence the
		// point lies, not how far off it.
		point = findNearestPoint(point, sequence);
		double distalong = getDistanceAlongSequence(point, sequence);
		return sequence.doubleToBar(distalong);
	}


	/**
	 * Return intersection point if point is on (close to) the intersection of two bars,
	 * otherwise return null
	 * NOTE: This should be enhanced to only return IntersectionPoint if point is within some
	 * fixed distance of _whole_ bar intersection lines, not just of bar points -- 
	 * but given the precision of the mouse, probably fine as is
	**/
	protected IntersectionPoint getIntersectionPoint(Point2D point) {
		// Find the first two sequences on which point is forced

		int seq1 = -1;
		int seq2 = -1;
		int index = 0;
		// The second loop continues from where the first stopped, so seq2 is always a later index
		// than seq1. Sequences beyond the first two matches are ignored.
		while ( seq1 == -1 && index < NUMSEQUENCES ){
			if ( isForced(point, sequences[index]) ) 
				seq1 = index;
			index++;
		}
		while ( seq2 == -1 && index < NUMSEQUENCES ){
			if ( isForced(point, sequences[index]) ) 
				seq2 = index;
			index++;
		}

		// Fewer than two forced sequences means the point is not on a crossing.
		if ( seq1 == -1 || seq2 == -1 ) return null;

		long bar1Num = getBarNum(sequences[seq1], point);
		long bar2Num = getBarNum(sequences[seq2], point);
		return new IntersectionPoint(sequences[seq1], bar1Num, 
			sequences[seq2], bar2Num,
			point);
	}
	
	/**
	 * Returns an IntersectionPoint which defines the intersection of bar1, bar2
	 * of sequence1, sequence2
	**/
	public IntersectionPoint getIntersectionPoint(
		double rotation1, long barNum1, 
		double rotation2, long barNum2) {

		MusicalSequence sequence1 = getSequence(rotation1);
		MusicalSequence sequence2 = getSequence(rotation2);
		return getIntersectionPoint(sequence1, barNum1, 
			sequence2, barNum2);
	}
	
	/**
	 * These two get points where the two bars intersect -- they are at right angles
	 * to the individual sequences
	**/
	public static IntersectionPoint getIntersectionPoint(
		MusicalSequence sequence1, long barNum1, 
		MusicalSequence sequence2, long barNum2) {

		// Get absolute XY coords for each bar
		Point2D bar1Point = barNumToPoint(sequence1, barNum1);
		Point2D bar2Point = barNumToPoint(sequence2, barNum2);

		// Bars intersect at 90 degrees off sequence
		Point2D result = getIntersection(bar1Point, 
			sequence1.rotation + 90, 
			bar2Point, 
			sequence2.rotation + 90);

		return new IntersectionPoint(sequence1, barNum1, 
			sequence2, barNum2, result);
	}

	public static Point2D getIntersection(Point2D point1, double angle1, 
		Point2D point2, double angle2) {
		// Lines at the same angle are parallel and have no single crossing.
		if ( angle1 == angle2 )
			return null;

		// For calculation
		double m1 = Double.NaN; double m2 = Double.NaN;
		double b1 = Double.NaN; double b2 = Double.NaN;
		// For result
		double newX = Double.NaN; double newY = Double.NaN;
		
		// At 90 degrees the line is vertical with no finite slope, so its x is fixed instead of
		// using y = m*x + b. If both are 90 the equal-angle check has already returned.
		if ( angle1 == 90 )
			newX = point1.getX();
		else {
			m1 = PenroseTiling.tan(angle1);
			// Intercept from y = m*x + b through the given point.
			b1 = point1.getY() - m1*point1.getX();
		}
		if ( angle2 == 90 )
			newX = point2.getX();
		else {
			m2 = PenroseTiling.tan(angle2);
			b2 = point2.getY() - m2*point2.getX();
		}
	
		// Solving m1*x + b1 = m2*x + b2. Example: (0,0) at 90 and (0,2) at 0 give x = 0, m2 = 0,
		// b2 = 2, so the crossing is (0,2).
		if ( angle1 != 90 && angle2 != 90 )
			newX = (b2 - b1)/(m1 - m2);

		// y comes from whichever line is not vertical.
		if ( angle1 == 90 )
			newY = m2*newX + b2;
		else 
			newY = m1*newX + b1;
	
		return new Point2D.Double(newX, newY);
	}

	/**
	 * Convenience method for isForced(x, y)
	**/
	public boolean isForced(Point2D point) {
		return isForced(point.getX(), point.getY());
	}

	/**
	 * Is the point x,y along this sequence forced 
	 * (i.e. is it 'on' a note?)
	**/
	public boolean isForced(double x, double y) {
		for ( int i = 0; i < NUMSEQUENCES; i++ ) {
			if ( isForced(x, y, sequences[i]) )
				return true;
		}
		return false;
	}	

	public boolean isForced(Point2D point, MusicalSequence sequence) {
		return isForced(point.getX(), point.getY(), sequence);
	}

	public boolean isForced(double x, double y, MusicalSequence sequence) {
		Point2D point = findNearestPoint(x, y, sequence);
		double distance = getDistanceAlongSequence(point, sequence);
		// Get bar number from distance along sequence
		long barNum = sequence.doubleToBar(distance);
		
		// Only forced if the distance is within range of the bar's own position
		if ( PenroseTiling.inRange(distance, sequence.barToDouble(barNum)) )
			return sequence.isForced(barNum);
		else 
			return false;
	}	

	/**
	 * Given _point_, finds equivalent point that is EXACTLY on _seqeunce_
	**/
	protected static Point2D findNearestPoint(Point2D point, MusicalSequence sequence) {
		return findNearestPoint(point.getX(), point.getY(), sequence);
	}
	protected static Point2D findNearestPoint(double x, double y, MusicalSequence sequence) {
		Point2D point = new Point2D.Double(x, y);
		// Intersection of the perpendicular to sequence through X,Y with sequence
		Point2D seqOrigin = new Point2D.Double(sequence.centerX, sequence.centerY);
		// Crossing the line through the point perpendicular to the sequence with the sequence line
		// itself gives the foot of the perpendicular.
		Point2D nearest = getIntersection(point, sequence.rotation + 90, 
			seqOrigin, sequence.rotation);
		return nearest;
	}

	protected boolean PointsWithinRange(double x1, double y1,
		double x2, double y2,
		double aDistance, double aTolerance) {
		return PenroseTiling.inRange(aDistance, 
			Point2D.distance(x1, y1, x2, y2),
			aTolerance);
	}


	/**
	 * Returns the numbers of forced bars of a given sequence that fall within
	 * the rectangle defined by x1,y1 and x2,y2,
	 * which is normally the range which is being drawn in the window
	**/
	public static long[] getForcedBars(
		double x1, double y1,
		double x2, double y2,
		MusicalSequence sequence) {
		return getBars(x1, y1, x2, y2, sequence, true);
	}

	public static long[] getUnforcedBars(
		double x1, double y1,
		double x2, double y2,
		MusicalSequence sequence) {
		return getBars(x1, y1, x2, y2, sequence, false);
	}
	
	protected static long[] getBars(
		double x1, double y1,
		double x2, double y2,
		MusicalSequence sequence, boolean isForced) {

		double highLimit = -Double.MAX_VALUE;
		double lowLimit = Double.MAX_VALUE;
		// We want distanceAlongSequence, since these are used with doubleToBar, etc.
		// to form the <= x <= bounds for forced bars
		double[] areaDBound = new double[4];
		// Signed distance along a line is linear in position, so the rectangle's extremes along
		// the sequence are at its corners.
		areaDBound[0] = getDistanceAlongSequence(findNearestPoint(x1,y1,sequence),
			sequence);
		areaDBound[1] = getDistanceAlongSequence(findNearestPoint(x2,y1,sequence),
			sequence);
		areaDBound[2] = getDistanceAlongSequence(findNearestPoint(x1,y2,sequence),
			sequence);
		areaDBound[3] = getDistanceAlongSequence(findNearestPoint(x2,y2,sequence),
			sequence);

		// Find lowest, highest bounds on distance along sequence 
		for ( int i = 0; i < 4; i++ ) {
			if ( areaDBound[i] < lowLimit )
				lowLimit = areaDBound[i];
			if ( areaDBound[i] > highLimit )
				highLimit = areaDBound[i];
		}
		
		long lowLimitBar = sequence.doubleToBar(lowLimit);
		long highLimitBar = sequence.doubleToBar(highLimit);

		if ( isForced )
			return sequence.getForcedBars(lowLimitBar, highLimitBar);
		else
			return sequence.getUnforcedBars(lowLimitBar, highLimitBar);
	}


	/**
	 * Returns intersections of all pairs of forced bars from the five sequences that fall
	 * within the rectangle defined by x1,y1 and x2,y2.
	**/
	public SortedSet findIntersectionPoints(
		double x1, double y1, 
		double x2, double y2) {

		// These we'll return
		SortedSet intercepts = new TreeSet();

		// Rectangle in which we'll search for intersection points - x and y's
		// could be out of order, so normalize so width and height are always positive
		double startX = 0; double width = 0;
		if ( x1 < x2 ) {
			startX = x1; width = x2 - x1;
		} else {
			startX = x2; width = x1 - x2;
		}
		double startY = 0; double height = 0;
		if ( y1 < y2 ) {
			startY = y1; height = y2 - y1;
		} else {
			startY = y2; height = y1 - y2;
		}
		
		// Rectangle2D.contains includes the left and top edges but excludes the right and bottom
		// ones; a zero width or height contains nothing.
		Rectangle2D checkArea = new Rectangle2D.Double(startX, startY, width, height);
		if ( PenroseTiling.DEBUG > 1 ) {
			System.err.println("Checking from " + startX + ", " + 
				startY + " at a width of " + width + " and height of " + height);
			System.err.println("Intercept rect is: " + checkArea);
		}

		// Find forced bars from all sequences which are on the check rectangle
		long[][] forcedBars = new long[NUMSEQUENCES][];
		// Bars are gathered once per sequence so the pair loops below don't repeat the projection.
		for ( int seq = 0; seq < NUMSEQUENCES; seq++ ) {
			forcedBars[seq] = getForcedBars(x1, y1, x2, y2,
				sequences[seq]);
		}

		// Find intersections for all combinations of sequences
		for (int sequence1 = 0; sequence1 < NUMSEQUENCES - 1; sequence1++) {
			for ( int sequence2 = sequence1 + 1; sequence2 < NUMSEQUENCES; sequence2++ ) {
				for ( int seq1bar = 0; seq1bar < forcedBars[sequence1].length; seq1bar++ ) {
					for ( int seq2bar = 0; seq2bar < forcedBars[sequence2].length; seq2bar++ ) {
						Point2D intersection = 
							getIntersectionPoint(sequences[sequence1], 
												forcedBars[sequence1][seq1bar],
												sequences[sequence2],
												forcedBars[sequence2][seq2bar]);
						// Is the intersection within the rectangle we are checking
						if ( checkArea.contains(intersection.getX(), intersection.getY()) ) 
							new IntersectionPoint(sequences[sequence1], 
													forcedBars[sequence1][seq1bar],
													sequences[sequence2],
													forcedBars[sequence2][seq2bar],
													intersection).addTo(intercepts);
					}
				}

			}
		}
		return intercepts;
	}

	
	/**
	 * Get forced/unforced lines for all sequences
	 * Wrapper for getLines
	**/
	public Line2D[] getForcedLines(double x1, double y1, double x2, double y2) {
		return getLines(x1, y1, x2, y2, true);
	}

	public Line2D[] getUnforcedLines(double x1, double y1, double x2, double y2) {
		return getLines(x1, y1, x2, y2, false);
	}

	public Line2D[] getLines(double x1, double y1, double x2, double y2, boolean isForced) {
		// For each sequence, in turn, find which bars we'll draw, get
		// Line2D's for them all, add Line2D to set
	
		long[][] barList = new long[NUMSEQUENCES][];

		// Find bounding bars for each sequence here, keep array indices in
		// sync with sequence indices
		int numLines = 0;
		// The first pass only counts so fLines can be sized exactly. This assumes
		// sequences[i].getLines returns one line per listed bar; more would overrun fLines, fewer
		// would leave nulls at the end.
		for (int i = 0; i < NUMSEQUENCES; i++) { 
			barList[i] = getBars(x1, y1, x2, y2, sequences[i],
									isForced);
			numLines += barList[i].length;
		}

		Line2D[] fLines = new Line2D[numLines];
		int lineCount = 0;
		for ( int i = 0; i < NUMSEQUENCES; i++ ) {
			Line2D[] lines = sequences[i].getLines(barList[i], x1, y1, x2, y2 );
			for ( int j = 0; j < lines.length; j++ ) {
				fLines[lineCount] = lines[j];
				lineCount++;
			}
		}
		return fLines;
	}

	
	
	/**
	 * Get Line2D's of the 5 axes within the given rectangle
	**/
	public Line2D[] getAxes(double x1, double y1, double x2, double y2) {
		Line2D aLines[] = new Line2D[NUMSEQUENCES];
		for ( int i = 0; i < aLines.length; i++ ) {
			aLines[i] = sequences[i].getAxis(x1, y1, x2, y2);
		}
		return aLines;
	}
	
	public String toString() {
		return "FiveFold toString() Not implemented";
	}

	public static void main(String args[]) {
		FiveFold sequences = new FiveFold();
		sequences.test();
		System.exit(0);
	}
	
	/**
	 * Test
	**/
	public void test() {
		System.out.println("\nTesting...");
		
		// Forces bar 1 on every sequence with length false, matching "Short" in ForceBarFrame, so
		// the checks below have forced bars to cross.
		sequences[0].force(1, false);
		sequences[1].force(1, false);
		sequences[2].force(1, false);
		sequences[3].force(1, false);
		sequences[4].force(1, false);
		
		System.out.println("\nNow checking intersection between two sequences, first bar of each, both with short interval");
		for ( int i = 0; i < NUMSEQUENCES; i++ ) {
			// (i+1)%5 wraps the last sequence back to the first, giving the five neighbouring
			// pairs.
			IntersectionPoint intPoint = getIntersectionPoint(sequences[i], 1, 
				sequences[(i+1)%NUMSEQUENCES], 1);
			System.out.println("IntersectionPoint between " + 
				sequences[i].rotation + "," + 
				sequences[(i+1)%NUMSEQUENCES].rotation + " at " + 
				intPoint.toString());
		}

		System.out.println("\nNow finding all intersetctions 1.2 away from origin...");
		SortedSet intPoints = findIntersectionPoints(
			-1.2, -1.2, 1.2, 1.2);
		
		Iterator iter = intPoints.iterator();
		while ( iter.hasNext() ) {
			IntersectionPoint next = (IntersectionPoint) iter.next();
			System.out.println(next.toString());
		}
		
		System.out.println("\n");
	}
}
