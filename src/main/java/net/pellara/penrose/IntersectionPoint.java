package net.pellara.penrose;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

/**
 * Points sort by ring of 10-unit boxes around the origin box, then by the angle of their box
 * within that ring.
 */
public class IntersectionPoint extends Point2D.Double implements Comparable {

    //The two sequences that created this point.  Only ever
    //set seq1 to be the sequence with the lower
    //rotation property.
    protected MusicalSequence seq1;
    protected long bar1;

    protected MusicalSequence seq2;
    protected long bar2;

    //If this point lies past a box edge, keep a pointer
    //to its horizontal, vertical or diagonal duplicates.
    private IntersectionPoint duplicateRight = null;
    private IntersectionPoint duplicateBottom = null;
    private IntersectionPoint duplicateDiagonal = null;

    //The value of the largest coordinate of this point
    //after being divided by the box size. 
    protected double boxLayer;

    //The angle, in degrees, of the box coordinates
    //of this point.
    protected double boxTheta;

    /**
     * Leaves both sequences null and the box values at -1. compareTo and equals read seq1 and
     * seq2, so a point built this way cannot be compared.
     */
    public IntersectionPoint( Point2D pt )
    {
	x = pt.getX();
	y = pt.getY();

	seq1 = null;
	bar1 = 0;
	seq2 = null;
	bar2 = 0;
	boxLayer = -1;
	boxTheta = -1;
    }
    
    public IntersectionPoint(MusicalSequence s1, long b1,
			     MusicalSequence s2, long b2,
			     Point2D pt)
    {
	this( s1, b1, s2, b2, pt.getX(), pt.getY() );
    }

    public IntersectionPoint(MusicalSequence s1, long b1,
			     MusicalSequence s2, long b2,
			     double ptX, double ptY)
    {
	// Equal rotations take the else branch. Putting the lower rotation first means (s1,b1,s2,b2)
	// and (s2,b2,s1,b1) build the same point.
	if( s1.rotation < s2.rotation )
	{
	    seq1 = s1;
	    seq2 = s2;
	    bar1 = b1;
	    bar2 = b2;
	}
	else
	{
	    seq1 = s2;
	    seq2 = s1;
	    bar1 = b2;
	    bar2 = b1;
	}
	x = ptX;
	y = ptY;

	// Must run after x and y are set. It also creates the edge duplicates.
	computeBoxValues();
    }

    //This is used to create duplicate points.
    private IntersectionPoint(IntersectionPoint basePt,
			      double boxLayerVal, double boxThetaVal)
    {
	// Box values are passed in rather than computed, so a duplicate never gets duplicates of its
	// own.
	seq1 = basePt.seq1;
	seq2 = basePt.seq2;
	bar1 = basePt.bar1;
	bar2 = basePt.bar2;
	x = basePt.x;
	y = basePt.y;
	boxLayer = boxLayerVal;
	boxTheta = boxThetaVal;
    }

    protected void computeBoxValues()
    {
	// Boxes are 10 units wide, and box 0 spans -5 to 5. For example, x = 3.5 scales to 0.85, which
	// is box 0 with overflow 0.85.
	double scaledX = (x - PenroseTiling.BOX_ORIGIN) / PenroseTiling.BOX_DIM;
	double scaledY = (y - PenroseTiling.BOX_ORIGIN) / PenroseTiling.BOX_DIM;

	double boxesToOriginX = Math.floor(scaledX);
	double boxesToOriginY = Math.floor(scaledY);

	double overFlowX = scaledX - boxesToOriginX;
	double overFlowY = scaledY - boxesToOriginY;

	//Undo the scaling so it's easy to test for edges.
	//Points within the margin past a box edge are
	//duplicated into the neighbouring box.
	overFlowX = (overFlowX * PenroseTiling.BOX_DIM) + PenroseTiling.BOX_OVERLAP;
	overFlowY = (overFlowY * PenroseTiling.BOX_DIM) + PenroseTiling.BOX_OVERLAP;

	// With the margin added, the example becomes 8.5 + 2.126627021 = 10.63. Any point more than
	// about 7.873 into its box also lies in the margin before the next box and is copied there. A
	// corner point gets this diagonal copy plus the right and bottom copies below, three in all.
	if( (overFlowX > PenroseTiling.BOX_DIM) &&
	    (overFlowY > PenroseTiling.BOX_DIM) )
	{
	    if( PenroseTiling.DEBUG > 5 )
	       System.err.println("We've overflowed in both X and Y; duplicating point");
	    double diagVals[] = getBoxInfo(boxesToOriginX+1, boxesToOriginY+1);
	    duplicateDiagonal = new IntersectionPoint(this,diagVals[0],diagVals[1]);
	}

	if( overFlowX > PenroseTiling.BOX_DIM )
	{
	    if( PenroseTiling.DEBUG > 5 )
	       System.err.println("We've overflowed in X; duplicating point");
	    double rightVals[] = getBoxInfo(boxesToOriginX+1, boxesToOriginY);
	    duplicateRight = new IntersectionPoint(this,rightVals[0],rightVals[1]);
	}

	if( overFlowY > PenroseTiling.BOX_DIM )
	{
	    if( PenroseTiling.DEBUG > 5 )
	       System.err.println("We've overflowed in Y; duplicating point");
	    double botmVals[] = getBoxInfo(boxesToOriginX, boxesToOriginY+1);
	    duplicateBottom = new IntersectionPoint(this,botmVals[0],botmVals[1]);
	}

	if( PenroseTiling.DEBUG > 3 )
	{
	    System.err.println("Boxes between origin and point: "+
				scaledX+", "+scaledY);
	    System.err.println("Overflow: "+overFlowX+", "+overFlowY);
	    System.err.println("Actual Boxes: "+boxesToOriginX+", "+
				boxesToOriginY);
	}

	// The point's own box values always come from the box that holds it, whatever copies were
	// made.
	double boxVals[] = getBoxInfo(boxesToOriginX, boxesToOriginY); 
	    
	boxLayer = boxVals[0];
	boxTheta = boxVals[1];
    }

    //Returns the rectangle representing the half-box, or null
    //if not a valid half-box.
    public Rectangle2D getBoxRect()
    {
	// This repeats the box arithmetic of computeBoxValues, and the two must stay in step.
	double scaledX = (x - PenroseTiling.BOX_ORIGIN) / PenroseTiling.BOX_DIM;
	double scaledY = (y - PenroseTiling.BOX_ORIGIN) / PenroseTiling.BOX_DIM;

	double boxesToOriginX = Math.floor(scaledX);
	double boxesToOriginY = Math.floor(scaledY);

	double overFlowX = scaledX - boxesToOriginX;
	double overFlowY = scaledY - boxesToOriginY;

	//Undo the scaling so it's easy to test for edges.
	overFlowX = (overFlowX * PenroseTiling.BOX_DIM) + PenroseTiling.BOX_OVERLAP;
	overFlowY = (overFlowY * PenroseTiling.BOX_DIM) + PenroseTiling.BOX_OVERLAP;

	// A point in the margin before the next box gives null. The rectangle returned covers the box
	// plus the margin on its low sides, 12.126627021 wide.
	if( overFlowX > PenroseTiling.BOX_DIM )
	    return null;

	if( overFlowY > PenroseTiling.BOX_DIM )
	    return null;
	
	//Scale the rectangle back to where it should be.
	return new Rectangle2D.Double( 
		 (boxesToOriginX * PenroseTiling.BOX_DIM) +
		  PenroseTiling.BOX_ORIGIN - PenroseTiling.BOX_OVERLAP,
		 (boxesToOriginY * PenroseTiling.BOX_DIM) +
		  PenroseTiling.BOX_ORIGIN - PenroseTiling.BOX_OVERLAP,
		 PenroseTiling.BOX_DIM + PenroseTiling.BOX_OVERLAP,
		 PenroseTiling.BOX_DIM + PenroseTiling.BOX_OVERLAP);
    }

    protected static double[] getBoxInfo( double boxesToOriginX, double boxesToOriginY )
    {
	double boxVals[] = new double[2];

	// The layer is the ring index, so box (-2, 1) lies in layer 2.
	boxVals[0] =  Math.max(Math.abs(boxesToOriginX),
			       Math.abs(boxesToOriginY));

	boxVals[1] = PenroseTiling.atan2( boxesToOriginX,
					  boxesToOriginY);

	// Negative angles are shifted up by 360, so no returned angle is negative.
	if( boxVals[1] < 0 )
	    boxVals[1] += 360;

	if( PenroseTiling.DEBUG > 3 )
	    System.err.println("I think that coordinates "+boxesToOriginX+
				", "+boxesToOriginY+" form an angle of "+
				boxVals[1]+" degrees");
	    
	return boxVals;
    }

    //Orders points by box layer, then box angle, then
    //sequence rotations and finally bars.
    public int compareTo( Object o )
    {
	IntersectionPoint that = (IntersectionPoint)o;

	// Duplicates share sequences and bars with their base point but differ in box values, so they
	// sort apart here. equals below ignores box values and counts them equal.
	if( boxLayer < that.boxLayer )
	    return -1;
	else if( that.boxLayer < boxLayer )
	    return 1;
	else if( boxTheta < that.boxTheta )
	    return -1;
	else if( that.boxTheta < boxTheta )
	    return 1;
	else if( seq1.rotation < that.seq1.rotation )
	    return -1;
	else if( that.seq1.rotation < seq1.rotation )
	    return 1;
	else if( seq2.rotation < that.seq2.rotation )
	    return -1;
	else if( that.seq2.rotation < seq2.rotation )
	    return 1;
	else if( bar1 < that.bar1 )
	    return -1;
	else if( that.bar1 < bar1 )
	    return 1;
	else if( bar2 < that.bar2 )
	    return -1;
	else if( bar2 > that.bar2 )
	    return 1;
	else
	    return 0;
    }
   
    //Points are equal when their sequence rotations
    //and bars are the same.
    public boolean equals( Object o )
    {
	IntersectionPoint that = (IntersectionPoint)o;

	// Coordinates and box values are not compared.
	if( seq1.rotation != that.seq1.rotation )
	    return false;
	if( seq2.rotation != that.seq2.rotation )
	    return false;
	if( bar1 != that.bar1 )
	    return false;
	if( bar2 != that.bar2 )
	    return false;

	return true;
    }

    //Adds this point and any of its duplicates to the
    //collection.  Returns false if an add failed.
    public boolean addTo(Collection col)
    {
	boolean result = true;

	// Once any add returns false, the && skips the remaining adds.
	result = result && col.add(this);
	if( duplicateRight != null )
	    result = result && col.add(duplicateRight);
	if( duplicateBottom != null )
	    result = result && col.add(duplicateBottom);
	if( duplicateDiagonal != null )
	    result = result && col.add(duplicateDiagonal);

	return result;
    }

    //The area occupied by the point
    public Ellipse2D getShape()
    {
	// This is a circle of radius 0.1 centred on the point.
	return new Ellipse2D.Double( x-0.1, 
				    y-0.1, 
				    0.2, 
				    0.2); 
    }

    //Simple tests of the compareTo ordering.
    public static void main(String args[])
    {
	System.out.println("\nRunning automatic tests\n\n");

	Vector v = new Vector(25);
	
	MusicalSequence s1 = new MusicalSequence(0, 0, 0);
	MusicalSequence s2 = new MusicalSequence(0, 0, 72);
	s1.force( 10, true);
	s2.force( 10, false);

	// Places points on a 10-unit grid from 0 to 90 on both axes, all between the same two
	// sequences.
	for( int i=0; i<100; i+=10 )
	    for( int j=0; j<100; j+=10 )
	    {
		IntersectionPoint ip = new IntersectionPoint(s1,i,s2,j,i,j);
		if( !ip.addTo(v) )
		   System.out.println("Error Adding in addTo()!!!");
	    }

	Collections.sort(v);
	for( int i=0; i<v.size(); ++i )
	{
	    IntersectionPoint dp = (IntersectionPoint)v.elementAt(i);
	    System.out.println("Point Box Layer: "+dp.boxLayer+"  Theta: "+dp.boxTheta);
	}
    }
}
