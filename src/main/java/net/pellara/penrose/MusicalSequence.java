package net.pellara.penrose;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.Serializable;

/** The MusicalSequence class encodes a sequence of short and long
bars laid out along an axis.

The "axis" of the sequence is the line running through
(centerX, centerY) at rotation degrees off of 0.  The bars are
drawn perpendicular to the axis.

*/

public class MusicalSequence implements Serializable {

    /**
     * Each bound is a line of slope TAU through (X, Y), with intercept Y - X*TAU. The defaults
     * give intercepts 1 and 0, so in a fresh sequence bar 0 is already forced.
     */
    protected long upperX = 0, upperY = 1, 
	lowerX = 0, lowerY = 0;
    

    protected double centerX=0.0, centerY=0.0, rotation=0.0;

    public MusicalSequence() {
    }

    public MusicalSequence (double cx, double cy, double rot) {
	this();
	centerX = cx;
	centerY = cy;
	rotation = rot;
    }

    /**
     * Moves the center along the current rotation to desired_distance from the origin. Rotation is
     * in degrees, as toString prints it.
     */
    public void setZeroBar(double desired_distance) {
	centerX = PenroseTiling.cos(rotation) * desired_distance;
	centerY = PenroseTiling.sin(rotation) * desired_distance;
    }

    /*
    difference between the upper and lower intercepts; the arguments are ignored
    */
    public double Interval(String pitch1, String octave1, String pitch2) {
	return findUpperIntercept() - findLowerIntercept();
    }

    public double getCenterX() {
	return centerX;
    }

    public double getCenterY() {
	return centerY;
    }

    public Point2D getCenter () {
	return new Point2D.Double(centerX, centerY);
    }

    public double getRotation() {
	return rotation;
    }

    public long getUpperX() {
	return upperX;
    }

    public long getUpperY() {
	return upperY;
    }

    public long getLowerX() {
	return lowerX;
    }

    public long getLowerY() {
	return lowerY;
    }

    /**
     * Returns the largest integer strictly below value: 3.4 gives 3, but 3.0 gives 2. With the
     * default upper intercept, bar 0 gives 1.0, which becomes 0 and so matches the lower point.
     */
    protected static long truncateClosed(double value) {
	long val = (long)Math.floor(value);
	if (val == value) {
	    return val-1; // isForced() passes through here
	}
	return val;
    }

    /**
     * Plain floor: 3.0 stays 3, and -0.5 gives -1.
     */
    protected static long truncateOpen(double value) {
	return (long)Math.floor(value); // round down to integer
    }

    protected double findUpperIntercept() {
	return upperY - (double) upperX * PenroseTiling.TAU;
    }

    protected double findLowerIntercept() {
	return lowerY - (double) lowerX * PenroseTiling.TAU;
    }

    /**
     * Heart of the MPM, solve for the y coordinate at any point.
       Putting this in one place makes it easy to map between the two systems. */
    protected double findPoint(long bar_num, boolean isUpper) {
	double intercept;
	if (isUpper) intercept = findUpperIntercept();
	else intercept = findLowerIntercept();
	
	return bar_num * PenroseTiling.TAU + intercept;
    }

    /**
     * Heart of the MPM, solve for the upper y coordinate at any point.
       Putting this in one place makes it easy to map between the two systems. */
    protected long findUpperPoint(long bar) {
	// The upper point truncates closed and the lower point truncates open. A bar is forced exactly
	// when the two agree.
	return truncateClosed(findPoint(bar, true)); 
    }

    /**
     * Heart of the MPM, solve for the lower y coordinate at any point.
       Putting this in one place makes it easy to map between the two systems. */
    protected long findLowerPoint(long bar) {
	return truncateOpen(findPoint(bar, false)); 
    }

    /**
       Forces a given bar to fall on its current upper y coordinate
       by moving either the lower or the upper bound onto it.
       true forces the bar to be long, while 
       false forces the bar to be short
    */
    public void force(long bar, boolean isLong) {
	// upper_y is read before either bound moves. The moved bound then passes exactly through (bar,
	// upper_y).
	long upper_y = findUpperPoint(bar);
	if (upper_y == findLowerPoint(bar)) {
	    return; // forcing an already forced bar has no effect
	}
	// which bound moves depends on the requested length and the side of zero
	if (((isLong) && (bar >= 0)) || ((! isLong) && (bar < 0))) {
	    // so we set the lower bound onto upper y
	    lowerX = bar;
	    lowerY = upper_y;
	} else {
	    // so we set the upper bound onto upper y
	    upperX = bar;
	    upperY = upper_y;
	}
    }

    /** Tells whether or not a certain bar number has already
	been forced.  */
    public boolean isForced(long bar) {
	return (findUpperPoint(bar) == findLowerPoint(bar));
    }

    public String distanceTo(long bar) {
	// The shorts (2*bar - y) and longs (y - bar) always add up to bar. For example, bar 5 with
	// upper point 8 gives "2s + 3l".
	long upper_y = findUpperPoint(bar);
	return "" + ((2 * bar) - upper_y) + "s + " 
	    + (upper_y - bar) + "l";
    }

    /** 
     * Always returns 0.
     */
    public double offsetDistance(String offset) {
	return 0d;
    }

    /**
       Takes a bar identifier and returns its distance from the origin
       as the scaled sum of its shorts and longs.
     */
    public double barToDouble(long bar) {
	// Uses the same short/long split as distanceTo, with a short weighing SCALE and a long
	// SCALE*TAU. Bar 5 with upper point 8 gives 2*SCALE + 3*SCALE*TAU.
	long upper_y = findUpperPoint(bar);
	return PenroseTiling.SCALE * (2l * bar - upper_y) + 
		PenroseTiling.SCALE * PenroseTiling.TAU * (upper_y - bar);
    }

    /**
       Takes a input position (as a Double) and converts it
       to the nearest integer bar representation.
     */
    public long doubleToBar(double num) {
	double ret;
	ret = num / (PenroseTiling.SHORT + (PenroseTiling.TAU * PenroseTiling.LONG));
	return Math.round( ret + (ret * PenroseTiling.TAU));
    }

    private double ddist(long x, long y, double num) {
	return Math.abs( num - (double)(x + (PenroseTiling.TAU * y)));
    }


    /**
       Forces the bar closest to the given distance by determining
       the closest match of "big and little" combo.
       Returns whether or not this call actually forced anything.
    */
    public boolean forceAtDistance(double num) {
	// From here num is in unscaled units, matching ddist.
	num = num / PenroseTiling.SCALE; // adjust for scale factors.
	double el = num / (2.0 + PenroseTiling.TAU);
	double as = el * PenroseTiling.TAU;
	// al supplies the unit term and bigl the TAU term of ddist. Each tries the floor of its
	// estimate and one more.
	long al[] = new long [2];
	long bigl[] = new long [2];
	al[0] = (long)Math.floor(el);
	al[1] = al[0] + 1;    // try the floor and the next value of each count
	bigl[0] = (long)Math.floor(as);
	bigl[1] = bigl[0] + 1;

	int best_a = 0, best_big = 0;

	// All four combinations are tried. Because of <=, the pair tested last wins a tie.
	for (int a = 0; a < 2; a++) {
	    for (int b = 0; b < 2; b++) {
		if (ddist(al[a], bigl[b], num) <= ddist(al[best_a], bigl[best_big], num)) {
		    best_a = a;
		    best_big = b;
		}
	    }
	}
	// A bar number is the sum of its two counts, as in distanceTo.
	long closest_bar = al[best_a] + bigl[best_big];

	// isForced is read before force(), so the result is true only when this call changed the
	// state.
	boolean was_forced = true;

	// Across the four branches, best_big 0 always makes force() move the upper bound and best_big
	// 1 the lower bound. The sign of closest_bar only flips isLong to get there. "> -1" means ">=
	// 0".
	if ((best_big == 0) && (closest_bar > -1)) {
	    was_forced = isForced(closest_bar);
	    force(closest_bar, false);
	} else if ((best_big == 1) && (closest_bar > -1 )) {
	    was_forced = isForced(closest_bar);
	    force(closest_bar, true);
	} else if ((best_big == 0) && (closest_bar < 0)) {
	    was_forced = isForced(closest_bar);
	    force(closest_bar, true);
	} else {
	    was_forced = isForced(closest_bar);
	    force(closest_bar, false);
	}
	return ! was_forced;
	
    }

    /**
       Takes a range of indices and returns an array of the indices
       that have not yet been forced.   This should be used to determine
       which indices need lines drawn.  (the forced points will automatically
       get lines drawn because they will appear in the upper/lower bound)
    */
    public long[] getUnforcedBars(long start, long end) {
	// end must be at least start - 1 and the span must fit an int. An empty range gives an empty
	// array.
	long [] found = new long [(int)(end - start + 1)];
	int index = 0;
	long val = 0;
	for (val = start; val <= end; val++) {
	    if (!isForced(val)) {
		found[index] = val;
		index++;
	    }
	}
	// Trimmed copy, so callers see no unused slots.
	long [] ret = new long[index];
	for (val = 0; val < index; val++) {
	    ret[(int)val] = found[(int)val];
	}
	return ret;
    }

    public Line2D [] getUnforcedLines(long start, long end) {
	return this.getLines(this.getUnforcedBars(start, end));
    }

    public long[] getForcedBars(long start, long end) {
	// Follows the same range rule as getUnforcedBars.
	long [] found = new long [(int)(end - start + 1)];
	int index = 0;
	long val = 0;
	for (val = start; val <= end; val++) {
	    if (isForced(val)) {
		found[index] = val;
		index++;
	    }
	}
	long [] ret = new long[index];
	for (val = 0; val < index; val++) {
	    ret[(int)val] = found[(int)val];
	}
	return ret;
    }

    public Line2D [] getForcedLines(long start, long end) {
	return this.getLines(this.getForcedBars(start, end));
    }

    public Line2D [] getLines(long[] barNums) {
	Line2D [] ret = new Line2D[barNums.length];
	for (int i = 0; i < barNums.length; i++) {
	    ret[i] = this.getLine(barNums[i]);
	}
	return ret;
    }

    public Line2D [] getLines(long barNums[], double minX, 
				    double minY, double maxX,
				    double maxY) {
	Line2D [] ret = new Line2D[barNums.length];
	for (int i = 0; i < barNums.length; i++) {
	    ret[i] = this.getLine(barNums[i], minX, minY, maxX, maxY);
	}
	return ret;
    }

    public Line2D getLine(long barNum) {
	// Without bounds, lines are clipped to the box from -10000 to 10000 on each axis.
	return getLine(barNum, -10000.0, -10000.0, 10000.0, 10000.0);
    }

    public Line2D getLine(long barNum, double minX, double minY, double maxX, double maxY) {
	// okay, we have a point on the line
	// we'll use the rotation of the sequence + 90 deg for the line
	Point2D point = FiveFold.barNumToPoint(this, barNum);

	// Adding 90 degrees makes the bar perpendicular to the axis.
	return MusicalSequence.getLineSegment(point, rotation+90d, minX, minY, maxX, maxY);
    }

    public Line2D getAxis(double minX, double minY, double maxX, double maxY) {
	return MusicalSequence.getLineSegment(new Point2D.Double(centerX, centerY), rotation, minX, minY, maxX, maxY);
    }

    /**
     * Clips the infinite line through point at lineRotation to the box. The bounds may be given in
     * either order.
     */
    public static Line2D getLineSegment(Point2D point, double lineRotation, double minX, double minY, double maxX, double maxY) {
	double realMinX, realMinY, realMaxX, realMaxY;
	int count = 0;

	if (minX < maxX) {
	    realMinX = minX;
	    realMaxX = maxX;
	} else {
	    realMinX = maxX;
	    realMaxX = minX;
	}

	if (minY < maxY) {
	    realMinY = minY;
	    realMaxY = maxY;
	} else {
	    realMinY = maxY;
	    realMaxY = minY;
	}

	// If cosRot or sinRot is zero, the divisions below give infinite or NaN values. These fail
	// every bounds test, so that pair of edges is simply not used.
	double cosRot = PenroseTiling.cos(lineRotation);
	double sinRot = PenroseTiling.sin(lineRotation);

	// obtain the y coordinate for minX, maxX
	double minX_y = ((realMinX - point.getX()) / cosRot) * sinRot + point.getY();
	double maxX_y = ((realMaxX - point.getX()) / cosRot) * sinRot + point.getY();
	// obtain the x coordinate for minY, maxY
	double minY_x = ((realMinY - point.getY()) / sinRot) * cosRot + point.getX();
	double maxY_x = ((realMaxY - point.getY()) / sinRot) * cosRot + point.getX();

	// Strict bounds tests keep corners out, and a line meets a rectangle's edges away from its
	// corners at most twice, so two slots suffice.
	double [] xCoords = new double[2];
	double [] yCoords = new double[2];

	// if minX hits within the y bounds
	if ((minX_y < realMaxY) && (minX_y > realMinY)) {
	    // we take it
	    xCoords[count] = realMinX;
	    yCoords[count] = minX_y;
	    count++;
	}

	// if maxY hits within the x bounds
	if ((maxY_x < realMaxX) && (maxY_x > realMinX)) {
	    // we take it
	    xCoords[count] = maxY_x;
	    yCoords[count] = realMaxY;
	    count++;
	}

	// if maxX hits within the y bounds
	if ((maxX_y < realMaxY) && (maxX_y > realMinY)) {
	    // we take it
	    xCoords[count] = realMaxX;
	    yCoords[count] = maxX_y;
	    count++;
	}

	// if minY hits within the x bounds
	if ((minY_x < realMaxX) && (minY_x > realMinX)) {
	    // we take it
	    xCoords[count] = minY_x;
	    yCoords[count] = realMinY;
	    count++;
	}

	// all of that to find the hits I wanted
	// now if I hit two bounds, draw me a line
	if (count == 2) {
	    // Fewer than two hits gives a zero-length line at the origin. This includes a line through
	    // a corner or missing the box.
	    return new Line2D.Double(xCoords[0], yCoords[0],
				     xCoords[1], yCoords[1]);
	} else {
	    // otherwise return an empty shape
	    return new Line2D.Double();
	}
    }
    
    public String toString() {
	return toString(0, 10);
    }

    public String toString(long startBar, long distance) {
	// last starts at the lower point of startBar, so the first symbol is that of bar startBar+1.
	// Printed bars run from startBar+1 to startBar+distance.
	long last = findLowerPoint(startBar);
	// flood the range from startBar to startBar+distance
	String tmp = "\n| ";
	long i = 0;
	for(i = 1; i <= distance; i++) {
	    long value = findLowerPoint(startBar + i);
	    // A step of 1 in the lower point is a short bar, and any other step a long one. "| "
	    // follows each forced bar.
	    if ((value - last) == 1) {
		tmp += "S ";
	    } else {
		tmp += "L ";
	    }
	    last = value;
	    if (isForced(startBar + i)) {
		tmp += "| ";
	    }
	}
	// show the bounds
	tmp += "\n\n"
	    + "Upper Bound:\t" + this.findUpperIntercept() + "\n"
	    + "Lower Bound:\t" + this.findLowerIntercept() + "\n";
	// show the upper and lower forced bars
	tmp += "\n\nUpper Bar " + this.upperX + " has y value " + this.upperY
	    + "\n\nLower Bar " + this.lowerX + " has y value " + this.lowerY;
	tmp += "\n\n"
	    + "Center at:\t(" + centerX + " , " + centerY + ")"
	    + "\tRotation: " + rotation + " degrees\n";
	
	return tmp;
    }


    /**
     * args needs center x, center y and rotation, then pairs of int bar number and length. An odd
     * trailing argument throws ArrayIndexOutOfBoundsException.
     */
    public void parseArgs(String[] args) {
	System.out.println("Getting center coordinates...");
	centerX = Double.parseDouble(args[0]);
	centerY = Double.parseDouble(args[1]);
	rotation = Double.parseDouble(args[2]);

	// now look for other stuff
	System.out.println("Forcing bars specified on command line...");
	for (int i = 3; i < args.length; i += 2) {
	    long barNum = Integer.parseInt(args[i]);
	    boolean isLong = parseLen(args[i+1]);
	    String distance = "";
	    if (isLong) distance = "farther";
	    else distance = "closer";
	    System.out.println("\tForcing bar " + barNum + " to be " 
		+ distance + "...");
	    this.force(barNum, isLong);
	}
    }

    /** @return whether or not the string names a long bar */
    protected static boolean parseLen(String len) {
	// Only l, L, long, Long and LONG mean long. Anything else means short.
	if (len.equals("l")) return true;
	if (len.equals("L")) return true;
	if (len.equals("long")) return true;
	if (len.equals("Long")) return true;
	if (len.equals("LONG")) return true;
	return false;
    }

    public static void main(String[] args) {

	MusicalSequence oops = new MusicalSequence();
	oops.forceAtDistance(PenroseTiling.SHORT);
	System.out.println(oops.toString(0, 3));

	oops = new MusicalSequence();
	oops.force(1, false);
	System.out.println(oops.toString(0, 3));

	oops = new MusicalSequence();
	oops.forceAtDistance(PenroseTiling.LONG);
	System.out.println(oops.toString(0, 3));

	oops = new MusicalSequence();
	oops.force(1, true);
	System.out.println(oops.toString(0, 3));

	oops = new MusicalSequence();
	oops.forceAtDistance(-PenroseTiling.SHORT);
	System.out.println(oops.toString(-2, 3));

	oops = new MusicalSequence();
	oops.force(-1, false);
	System.out.println(oops.toString(-2, 3));

	oops = new MusicalSequence();
	oops.forceAtDistance(-PenroseTiling.LONG);
	System.out.println(oops.toString(-2, 3));

	oops = new MusicalSequence();
	oops.force(-1, true);
	System.out.println(oops.toString(-2, 3));


	// Command-line forces apply on top of the last sequence, which already had force(-1, true)
	// applied.
	if (args.length < 3) {
	    System.err.println("Usage: MusicalSequence CX CY ROTATION [BAR l|s]...");
	    System.exit(1);
	}
	oops.parseArgs(args);
	System.out.println(oops.toString());

	System.out.println("Hundredth Bar: " + oops.barToDouble(100));

	// The results are discarded.
	oops.doubleToBar(oops.barToDouble( 1));
	oops.doubleToBar(oops.barToDouble( 10));
	oops.doubleToBar(oops.barToDouble( 1000));
	oops.doubleToBar(oops.barToDouble( 1000000));

	System.exit(0);
    }
}
