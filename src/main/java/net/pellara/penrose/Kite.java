package net.pellara.penrose;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;

/** A kite constellation, matched against the intersections
 *  of sequences 0, 1 and 4 of the sun configuration.
 */
public class Kite extends Constellation
{

    //Template points of the kite, taken from the
    //sun configuration.
    protected static IntersectionPoint[] pattern;
    /**
     * keyPair holds the first two pattern points. Their distance is delta, which scanForPairs uses
     * to find candidate pairs.
     */
    protected static IntersectionPoint[] keyPair;
    static
    {
	FiveFold testSys = PenroseTiling.sunConfiguration();

	pattern = new IntersectionPoint[3];
	pattern[0] = FiveFold.getIntersectionPoint( testSys.sequences[0],0,
						    testSys.sequences[1],0);
    	pattern[1] = FiveFold.getIntersectionPoint( testSys.sequences[0],0,
						    testSys.sequences[4],0);
    	pattern[2] = FiveFold.getIntersectionPoint( testSys.sequences[1],0,
						    testSys.sequences[4],0);

	keyPair = new IntersectionPoint[2];

	keyPair[0] = pattern[0];
	keyPair[1] = pattern[1];

	// find the distance between the points
	delta = keyPair[0].distance( keyPair[1] );
    }

    /**
     * This is assigned in the static block above, since static initializers run in textual order.
     * An initializer on this declaration would overwrite that value.
     */
    protected static double delta;
    protected static GeneralPath tile;
    protected static GeneralPath rhomb;
    static
    {
	//Find the coordinates of the vertecies of the kite
	tile = new GeneralPath();
	tile.moveTo(0,0);
	// The edge from the origin runs at 36 degrees with length MINNICK_X + MINNICK_Y. The far
	// vertex sits on the x axis.
	float connectX = (float)(PenroseTiling.cos(36)
		         *(PenroseTiling.MINNICK_X +
			   PenroseTiling.MINNICK_Y));
	float connectY = (float)(PenroseTiling.sin(36)
		         *(PenroseTiling.MINNICK_X +
			   PenroseTiling.MINNICK_Y));
	float far_pointX = (float)(PenroseTiling.MINNICK_E + 0.25);
	tile.lineTo(connectX, connectY);
	tile.lineTo( far_pointX, 0);
	// Mirroring across the x axis makes the kite symmetric about that axis.
	tile.lineTo(connectX, -1 * connectY);
	tile.closePath();

	//Find the coordinates of the vertecies of the rhombus
	rhomb = new GeneralPath();
	rhomb.moveTo(0,0);
	rhomb.lineTo(connectX, connectY);
	rhomb.lineTo( far_pointX, 0);
	// Only the upper triangle is drawn: the origin, the connect point and the far point.
	rhomb.closePath();

    }
    public Kite()
    {
	this( new AffineTransform() );
    }

    public Kite( AffineTransform t )
    {
	mapping = t;
    }

    public IntersectionPoint[] getKeyPair( )
    {
	return keyPair;
    }

    public IntersectionPoint[] getPattern( )
    {
	return pattern;
    }

    public double getDelta( )
    {
	return delta;
    }

    protected Shape getTile()
    {
	// tile is shared by every Kite, so it is cloned before the transform is applied.
	GeneralPath p = (GeneralPath)tile.clone();
	p.transform( mapping );
	return p;
    }

    protected Shape getRhomb()
    {
	return empty;
    }

    //Draw the default preview for this
    //constellation.
    protected void drawPreview( Graphics2D g2 )
    {
	if( PenroseTiling.tilesNotRhombs )
	    drawPreview( g2, tile );
	else
	    drawPreview( g2, rhomb );
    }

    public PointGraph scanForPairs( SortedSet stars )
    {
	return scanForPairs(stars, delta);
    }

    public Constellation testPair( SortedSet cand,
				   FiveFold sys,
				   IntersectionPoint key[] )
    {
	// A null transform means the candidate points do not match the pattern, and no kite is made.
	AffineTransform real =  testRequiredBars(cand, sys, 
						 key, keyPair, pattern);
	if( real != null )
	    return new Kite( real );
	else
	    return null;
    }

    public static Collection getConstellations( SortedSet cand, 
						FiveFold sys, 
						Collection overLapMap,
						Graphics2D g2 )
    {
	return getConstellations( cand, sys, overLapMap, new Kite(), g2 );
    }

    public boolean forceBars(FiveFold sys)
    {
	return false;
    }

    public String toString()
    {
	return "Kite with "+mapping;
    }

    public static void main(String args[])
    {
	FiveFold testSys = PenroseTiling.sunConfiguration();
	//What are the key pair characteristics?
	System.out.println(":::Template points");
	System.out.println(":::\t"+pattern[0]+"\n"+
			   ":::\t"+pattern[1]+"\n"+
			   ":::\t"+pattern[2]);

	//Look for some kites
	SortedSet sky = testSys.findIntersectionPoints(-0.7, -0.5,
							    .01, .01);

	//See which sky points we're working with
	Iterator debugIter = sky.iterator();
	while( debugIter.hasNext() )
	    System.out.println(":::Sky "+debugIter.next());
	// The overlap map and g2 are passed as null here.
	Iterator masterList =  getConstellations(sky, testSys, 
						 null, null).iterator();

	//For each kite that was found...
	while( masterList.hasNext() )
	{
	   System.out.println(":::Found "+masterList.next());
	}
    }
}
