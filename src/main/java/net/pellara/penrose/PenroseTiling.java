/*
 * Builds a tiling of kites, darts and double kites from a FiveFold of five line sequences and
 * draws it on screen, on a printer, or into vector and PNG files. A FiveFold comes from one of the
 * named presets or from a serialized file, and setInitialConfiguration derives axes and bars for
 * the current view and clears any tiles found earlier. recomputeArea repeatedly finds intersection
 * points and the dart and double-kite constellations, letting each one force new bars until a pass
 * forces none, and then finds kites. recomputeEmpire runs this over the view plus an overlap, and
 * renderTiling, print or exportVector draw what it stored. streamEmpire instead walks a large view
 * in overlapping blocks and writes each block's tiles straight to a VectorOutput. The view size
 * and offset, the background colour and the rhomb switch are static, so every instance shares
 * them.
 */
package net.pellara.penrose;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.Vector;

import net.pellara.util.vectoroutput.AbstractOutput;
import net.pellara.util.vectoroutput.PDF;
import net.pellara.util.vectoroutput.PNG;
import net.pellara.util.vectoroutput.Postscript;
import net.pellara.util.vectoroutput.VectorOutput;

/**
 * Class PenroseTiling handles the actual tiling computation and rendering as well as
 * the printing.  
 */
public class PenroseTiling implements Printable {
	/* MATH AND PHYSICS CONSTANTS */
	protected static final double TAU       = (1+Math.sqrt(5))/2;
	/**
	 * Default tolerance for inRange: two doubles less than this apart, such as 1e-11, count as
	 * equal.
	 */
	public    static final double EPSILON   = 0.0000000001;
	
	/* Chirality */
	public static final boolean LONGER  = true;
	/**
	 * Passed with a bar index to a sequence's force call in the preset builders below.
	 */
	public static final boolean SHORTER = false;

	/* Minnick Constants */
	public static final double MINNICK_A = sin( 54 ) * ( 1 + cos( 72 ) );
	public static final double MINNICK_B = 0.25;
	public static final double MINNICK_C = cos( 36 ) + 0.75;
	/**
	 * Static initializers run in source order, so MINNICK_A and TAU already hold their values when
	 * D and E are computed here; sin, cos and tan are this class's helpers and take degrees.
	 */
	public static final double MINNICK_D = PenroseTiling.MINNICK_A - 1;
	public static final double MINNICK_E = PenroseTiling.TAU - 0.25;
	/**
	 * tan is the degree-based helper, so this is a ratio of the tangents of 36 and 18 degrees, not
	 * of radians.
	 */
	public static final double MINNICK_V = 0.25 * ( 3 - tan( 36 ) / tan( 18 ) );
	public static final double MINNICK_W = 0.75;
	public static final double MINNICK_X = 1 + cos( 72 );
	public static final double MINNICK_Y = cos( 72 );
	public static final double MINNICK_Z = 0.25;
	
	/* Print transformation */
	public static final double SCALE       = PenroseTiling.MINNICK_A + 0.75;
	/**
	 * SHORT equals SCALE and LONG is TAU times it, so LONG / SHORT is the golden ratio, about
	 * 1.618.
	 */
	public static final double SHORT       = PenroseTiling.SCALE;
	public static final double LONG        = PenroseTiling.TAU * PenroseTiling.SCALE;
	
	/* Initial Plane Configuration */
	public static final double INITIAL_LEFT = -7;
	public static final double INITIAL_TOP = -7;
	public static final double INITIAL_RIGHT = 7;
	public static final double INITIAL_BOTTOM = 7;
	/**
	 * Margin added on every side of the view before searching in recomputeEmpire and streamEmpire;
	 * a 14 by 14 view centred on 0 is searched from -9.126627021 to 9.126627021 on each axis.
	 */
	public static final double BOX_OVERLAP = 2.126627021;
	
	public static final double BOX_DIM = 10;
	public static final double BOX_ORIGIN = -5;
	
	/**
	 * streamEmpire searches blocks ITERATE_DIM wide whose starts lie ITERATE_DIM - ITERATE_OVERLAP
	 * = 96.56 apart, so neighbouring blocks share a strip 3.44 wide.
	 */
	public static final double ITERATE_OVERLAP = 3.44;
	public static final double ITERATE_DIM = 100;
	
	/* Sequence Names */
	public static final int ACE     = 0;
	/**
	 * Codes accepted by setInitialConfiguration(int), each selecting the preset builder of the
	 * matching name; any other code leaves the tiling unchanged.
	 */
	public static final int DEUCE   = 1;
	public static final int SUN     = 2;
	public static final int STAR    = 3;
	public static final int JACK    = 4;
	public static final int QUEEN   = 5;
	public static final int KING    = 6;
	
	/* Whether the center of the tiling has been computed yet */
	private boolean searched = false;
	
	/* Debug output level */
	public static int DEBUG = 0;
	
	/* ENCAPSULATES PRINTING PARAMETERS AND OFFSETTING */
	protected PageFormat pageSetup = null;
	/**
	 * Static, so every PenroseTiling shares one view of width by height tiling units centred on
	 * (xOffset, yOffset); the 14 by 14 default about the origin matches the INITIAL_ bounds.
	 */
	protected static double width   = 14;
	protected static double height  = 14;
	protected static double xOffset = 0;
	protected static double yOffset = 0;
	
	/* ENCAPSULATES TILING PARAMETERS */
	protected FiveFold     fiveFold;
	
	/* ACTUAL LINE SEGMENTS */
	protected Line2D[]      axes              = new Line2D[ 0 ];    
	/**
	 * These arrays hold the results of the last recomputeArea or setInitialConfiguration;
	 * renderTiling, print and exportVector draw from them, so they show the area last computed
	 * until the next recomputation.
	 */
	protected Line2D[]      forcedBars        = new Line2D[ 0 ];
	protected Line2D[]      unforcedBars      = new Line2D[ 0 ];
	protected Ellipse2D[]   intersections     = new Ellipse2D[ 0 ];
	protected Kite[]        kiteTiles         = new Kite[ 0 ];
	protected Dart[]        dartTiles         = new Dart[ 0 ];
	protected DoubleKite[]  doubleKiteTiles   = new DoubleKite[ 0 ];
	/**
	 * Count of kites plus darts written by streamArea, summed over every block for main's
	 * statistics; recomputeArea leaves it alone.
	 */
	protected int 			numTiles = 0;
	/**
	 * Milliseconds spent in streamEmpire: its setup time plus each block's streamArea time.
	 */
	protected long			time;
	
	/* RENDERING OPTIONS */
	protected           boolean drawAxes        = false;    
	protected           boolean drawForced      = true;
	protected           boolean drawUnforced    = false;
	protected           boolean drawIntersections = true;
	protected           boolean drawKites       = true;
	protected           boolean drawDarts       = true;
	protected           boolean fillTiles       = true;
	protected           boolean exportColor     = true;
	protected           boolean markCenter      = true;
	/**
	 * Static, so the switch is shared by every instance; while it is true, doubleKiteRhombs hides
	 * the double kites from drawing and export.
	 */
	protected static    boolean tilesNotRhombs  = true;       
	
	/* GRAPHICS RENDERING PARAMETERS */
	protected static Color    backgroundColor = Color.white;
	protected        Color    axesColor       = Color.yellow;
	protected        Color    forcedColor     = Color.black;
	protected        Color    unforcedColor   = Color.orange;
	protected        Color    intersectionsColor = Color.red;
	protected        Color    kitesColor       = Color.blue;
	protected        Color    dartsColor       = Color.green;
	/**
	 * Used as the alpha of ALPHA_OVERLAY, so 0.2 paints tile fills at 20 percent opacity over what
	 * lies beneath; change it through setFillTransparency so the composite is rebuilt.
	 */
	protected double fillTransparency = 0.2;
	protected AlphaComposite ALPHA_OVERLAY = AlphaComposite.getInstance( 
			AlphaComposite.SRC_OVER , (float)fillTransparency );
	
	/**
	 * The width 0.005 is in the units of the current transform, so under print's scale of about
	 * 33.4 points per unit it comes out near 0.17 points.
	 */
	public static final BasicStroke STROKE_DEFAULT = new BasicStroke( 
		    0.005f , BasicStroke.CAP_SQUARE , BasicStroke.JOIN_MITER , 5.0f );
		/**
		 * ALPHA_SCREEN and ALPHA_PRINT are both SRC at full alpha, which replaces destination
		 * pixels outright; fills that should blend switch to ALPHA_OVERLAY instead.
		 */
		public static final AlphaComposite ALPHA_SCREEN = AlphaComposite.getInstance(
				AlphaComposite.SRC , 1.0f
			);
		public static final AlphaComposite ALPHA_PRINT = AlphaComposite.getInstance(
				AlphaComposite.SRC , 1.0f
			);
		
		/**
		 * Refers to the same composite object as ALPHA_SCREEN; renderTiling(Graphics2D) passes it
		 * on.
		 */
		public static final AlphaComposite ALPHA_DEFAULT = ALPHA_SCREEN;
			
	/**
	 * The screen hints turn antialiasing on and the print hints turn it off; the static blocks
	 * that follow each field add bicubic interpolation and quality rendering, and they run in
	 * source order after the field is set.
	 */
	public static RenderingHints RENDER_SCREEN = new RenderingHints(
			RenderingHints.KEY_ANTIALIASING     , 
			RenderingHints.VALUE_ANTIALIAS_ON
		);
		
	static {
		RENDER_SCREEN.put(
			RenderingHints.KEY_INTERPOLATION     , 
			RenderingHints.VALUE_INTERPOLATION_BICUBIC
		); 
		RENDER_SCREEN.put(
			RenderingHints.KEY_RENDERING     , 
			RenderingHints.VALUE_RENDER_QUALITY
		);
		RENDER_SCREEN.put(
			RenderingHints.KEY_COLOR_RENDERING     , 
			RenderingHints.VALUE_COLOR_RENDER_QUALITY
		);
	}
	
	public static RenderingHints RENDER_PRINT = new RenderingHints( 
			RenderingHints.KEY_ANTIALIASING     , 
			RenderingHints.VALUE_ANTIALIAS_OFF
		);
	static {
		RENDER_PRINT.put(
			RenderingHints.KEY_INTERPOLATION     , 
			RenderingHints.VALUE_INTERPOLATION_BICUBIC
		); 
		RENDER_PRINT.put(
			RenderingHints.KEY_RENDERING     , 
			RenderingHints.VALUE_RENDER_QUALITY
		);
		RENDER_PRINT.put(
			RenderingHints.KEY_COLOR_RENDERING     , 
			RenderingHints.VALUE_COLOR_RENDER_QUALITY
		);
	}
	
	/**
	 * Refers to the same RenderingHints object as RENDER_SCREEN, so a later change to one shows in
	 * the other; recomputeArea and renderTiling(Graphics2D) apply it.
	 */
	public static RenderingHints RENDER_DEFAULT = RENDER_SCREEN;
	
	/* CONSTRUCTOR ACTIONS */
	public PenroseTiling() {
		// Starts from the SUN preset so fiveFold and the line arrays are set before any other
		// call.
		this.setInitialConfiguration( SUN );
	}
	
	/* CONSTRUCTOR ACTIONS */
	public PenroseTiling( int config ) {
		// The no-argument constructor runs first, so an unknown config code leaves the SUN preset
		// in place.
		this();
		this.setInitialConfiguration( config );
	}
	
	// saveConfiguration - Writes the current tiling config to the specified File
	// as a serialized object.
	public void saveConfiguration( File file ) throws IOException {
		// Only fiveFold is written, so the view, colours and flags are not stored; FiveFold and
		// everything it refers to must be Serializable or writeObject throws
		// NotSerializableException.
		FileOutputStream  fileStream   = new FileOutputStream( file );
		try {
			ObjectOutputStream objectStream = new ObjectOutputStream( fileStream );
			objectStream.writeObject( fiveFold );
			// Pushes the object stream's buffered bytes into the file, because the finally block
			// closes only the underlying file stream.
			objectStream.flush();
		}
		finally {
			fileStream.close();
		}
	}
	
	// loadConfiguration - Reads a serialized tiling config from the specified File
	// and uses it as the initial configuration.
	public void loadConfiguration( File file ) throws IOException {
		FileInputStream  fileStream   = new FileInputStream( file );
		FiveFold config;
		try {
			// Every class descriptor read from the stream passes through resolveClass, so a class
			// refused by isConfigurationClass stops the read with InvalidClassException before any
			// object of that class is built.
			ObjectInputStream objectStream = new ObjectInputStream( fileStream ) {
				protected Class resolveClass( ObjectStreamClass desc )
					throws IOException, ClassNotFoundException {
					if ( !isConfigurationClass( desc.getName() ) ) {
						throw new InvalidClassException( 
							desc.getName() , "Unexpected class in tiling configuration" 
						);
					}
					return super.resolveClass( desc );
				}
			};
			// A root object of an accepted class other than FiveFold gets past the filter but
			// fails this cast with ClassCastException.
			config = (FiveFold) objectStream.readObject();
		}
		catch ( ClassNotFoundException e ) {
			// Rethrown as InvalidClassException so callers only have to handle IOException.
			throw new InvalidClassException( e.getMessage() , "Missing class in tiling configuration" );
		}
		finally {
			fileStream.close();
		}
		// Applied only after a complete read; on any exception the current configuration is kept.
		this.setInitialConfiguration( config );
	}
	
	// isConfigurationClass - Whether a class may appear in a stored tiling config.
	private static boolean isConfigurationClass( String name ) {
		String element = name;
		// Array names are unwrapped first: the leading '[' are stripped, a single remaining letter
		// is a primitive element and is accepted, and an 'L...;' wrapper is removed. For example
		// '[[Ljava.lang.String;' becomes 'java.lang.String' and is accepted, and '[D' is accepted
		// as 'D'.
		if ( name.startsWith( "[" ) ) {
			while ( element.startsWith( "[" ) ) {
				element = element.substring( 1 );
			}
			if ( element.length() == 1 ) {
				return true;
			}
			if ( element.startsWith( "L" ) && element.endsWith( ";" ) ) {
				element = element.substring( 1 , element.length() - 1 );
			}
		}
		// A plain prefix test on the qualified name, so any class in these packages or their
		// subpackages passes.
		return element.startsWith( "net.pellara.penrose." ) ||
			element.startsWith( "java.lang." ) ||
			element.startsWith( "java.util." );
	}
	
	/**
	 * Maps a sequence-name code to a fresh preset FiveFold and applies it through
	 * setInitialConfiguration(FiveFold).
	 */
	public void setInitialConfiguration( int config ) {
		FiveFold fC = null;
		switch ( config ) {
			case DEUCE: {
				fC = deuceConfiguration();
				break;
			}
			case ACE: {
				fC = aceConfiguration();
				break;
			}
			case SUN: {
				fC = sunConfiguration();
				break;
			}
			case STAR: {
				fC = starConfiguration();
				break;
			}
			case QUEEN: {
				fC = queenConfiguration();
				break;
			}
			case JACK: {
				fC = jackConfiguration();
				break;
			}
			case KING: {
				fC = kingConfiguration();
				break;
			}
			// An unknown code leaves fiveFold and the computed arrays untouched.
			default:
				fC = null;
				break;
		}
		if ( fC != null ) {
			this.setInitialConfiguration( fC );
		}
	}
	
	// setInitialConfiguration - Initializes the tiling using the provided configuration.
	public void setInitialConfiguration( FiveFold fiveFold ) {
		// Found tiles and intersections are emptied because they belong to the old configuration;
		// the lines are rebuilt at once over the view, without the search overlap.
		this.fiveFold = fiveFold;
		intersections = new Ellipse2D[ 0 ];
		kiteTiles     = new Kite[ 0 ];
		dartTiles     = new Dart[ 0 ];
		doubleKiteTiles = new DoubleKite[ 0 ];
		
		// bB holds left, top, right and bottom in tiling units, taken from the static view.
		double bB[] = this.getBoundingBox();
		axes         = this.fiveFold.getAxes( bB[0] , bB[1] , bB[2] , bB[3] );
		forcedBars   = this.fiveFold.getForcedLines( bB[0] , bB[1] , bB[2] , bB[3] );
		unforcedBars = this.fiveFold.getUnforcedLines( bB[0] , bB[1] , bB[2] , bB[3] );
		
		// Makes the next recomputeEmpire or streamEmpire run recomputeArea over the INITIAL_
		// square before it searches the view.
		searched = false;
	}
	
	/**
	 * Sets the configuration rather than returning it: sequence j gets the centre
	 * initialCenters[j][0], initialCenters[j][1] and, for each k, a forced bar
	 * initialReflections[j][k] with chirality initialChiralities[j][k]. All three outer arrays
	 * need FiveFold.NUMSEQUENCES rows, and each chirality row must be at least as long as its
	 * reflection row, or ArrayIndexOutOfBoundsException is thrown.
	 */
	public void getInitialConfiguration( double[][] initialCenters ,
	                                     long[][] initialReflections ,
	                                     boolean[][] initialChiralities ) {
		if ( 
			initialCenters.length != FiveFold.NUMSEQUENCES || 
			initialReflections.length != FiveFold.NUMSEQUENCES || 
			initialChiralities.length != FiveFold.NUMSEQUENCES ) {
			// On a length mismatch only a message is printed, and fiveFold stays as it was.
			System.err.println( 
			  "Error!  Cannot set initial configuration.\n" +
			  "Incorrect number of Musical Sequence \n" + 
			  "configurations provided"
			);
		}
		else {
			// Only fiveFold is replaced here; the line arrays and the searched flag keep their
			// values until the next recompute.
			fiveFold = new FiveFold();
			for ( int j = 0 ; j < FiveFold.NUMSEQUENCES ; j++ ) {
				// Set the center for this MUSICAL SEQUENCE!
				fiveFold.sequences[ j ].centerX = initialCenters[ j ][ 0 ];
				fiveFold.sequences[ j ].centerY = initialCenters[ j ][ 1 ];
				// Set the forced bars for this MUSICAL SEQUENCE!
				for ( int k = 0 ; k < initialReflections[ j ].length ; k++ ) {
					// Bars are forced in array order within each sequence.
					fiveFold.sequences[ j ].force(
					  initialReflections[ j ][ k ] ,
					  initialChiralities[ j ][ k ]
					);
				}
			}
		}
	}

	/* These methods each create a FiveFold for one of the named INITIAL
	 * configurations.
	 */
	
	public static FiveFold aceConfiguration() { 
		// ACE sets a zero bar for each of the five sequences, putting sequences 2 and 3 at -(X + Y
		// + Z) and the others at A, with no forced bars.
		FiveFold fC = new FiveFold();
		fC.sequences[ 0 ].setZeroBar( MINNICK_A );
		fC.sequences[ 1 ].setZeroBar( MINNICK_A );
		fC.sequences[ 2 ].setZeroBar( -( MINNICK_X + MINNICK_Y + MINNICK_Z ) );
		fC.sequences[ 3 ].setZeroBar( -( MINNICK_X + MINNICK_Y + MINNICK_Z ) );
		fC.sequences[ 4 ].setZeroBar( MINNICK_A );
		return fC;
	}
	
	/**
	 * DEUCE differs from ACE only in sequence 1, which moves to -(X + Y + Z).
	 */
	public static FiveFold deuceConfiguration() { 
		FiveFold fC = new FiveFold();
		fC.sequences[ 0 ].setZeroBar( MINNICK_A );
		fC.sequences[ 1 ].setZeroBar( -( MINNICK_X + MINNICK_Y + MINNICK_Z ) );
		fC.sequences[ 2 ].setZeroBar( -( MINNICK_X + MINNICK_Y + MINNICK_Z ) );
		fC.sequences[ 3 ].setZeroBar( -( MINNICK_X + MINNICK_Y + MINNICK_Z ) );
		fC.sequences[ 4 ].setZeroBar( MINNICK_A );
		return fC;
	}
	
	public static FiveFold sunConfiguration() {
		// All five sequences get the same zero bar Z and nothing is forced, so each sequence is
		// treated identically.
		FiveFold fC = new FiveFold();
		fC.sequences[ 0 ].setZeroBar( MINNICK_Z );
		fC.sequences[ 1 ].setZeroBar( MINNICK_Z );
		fC.sequences[ 2 ].setZeroBar( MINNICK_Z );
		fC.sequences[ 3 ].setZeroBar( MINNICK_Z );
		fC.sequences[ 4 ].setZeroBar( MINNICK_Z );		  
		return fC;
	}
	
	public static FiveFold starConfiguration() {
		FiveFold fC = new FiveFold();
		fC.sequences[ 0 ].setZeroBar( -( MINNICK_X + MINNICK_Y + MINNICK_Z ) );
		// STAR gives every sequence the zero bar -(X + Y + Z) and forces bar 1 with LONGER
		// chirality in each.
		fC.sequences[ 0 ].force( 1 , PenroseTiling.LONGER );
		fC.sequences[ 1 ].setZeroBar( -( MINNICK_X + MINNICK_Y + MINNICK_Z ) );
		fC.sequences[ 1 ].force( 1 , PenroseTiling.LONGER );
		fC.sequences[ 2 ].setZeroBar( -( MINNICK_X + MINNICK_Y + MINNICK_Z ) );
		fC.sequences[ 2 ].force( 1 , PenroseTiling.LONGER );
		fC.sequences[ 3 ].setZeroBar( -( MINNICK_X + MINNICK_Y + MINNICK_Z ) );
		fC.sequences[ 3 ].force( 1 , PenroseTiling.LONGER );
		fC.sequences[ 4 ].setZeroBar( -( MINNICK_X + MINNICK_Y + MINNICK_Z ) );
		fC.sequences[ 4 ].force( 1 , PenroseTiling.LONGER );
		return fC;
	}
	
	public static FiveFold jackConfiguration() {
		FiveFold fC = new FiveFold();
		// JACK moves sequence 0 to E and forces bar -1, LONGER, only in sequences 0, 1 and 4.
		fC.sequences[ 0 ].setZeroBar( MINNICK_E );
		fC.sequences[ 0 ].force( -1 , PenroseTiling.LONGER );
		fC.sequences[ 1 ].setZeroBar( MINNICK_Z );
		fC.sequences[ 1 ].force( -1 , PenroseTiling.LONGER );
		fC.sequences[ 2 ].setZeroBar( MINNICK_Z );
		fC.sequences[ 3 ].setZeroBar( MINNICK_Z );
		fC.sequences[ 4 ].setZeroBar( MINNICK_Z );
		fC.sequences[ 4 ].force( -1 , PenroseTiling.LONGER );
		return fC;
	}
	
	public static FiveFold queenConfiguration() {
		FiveFold fC = new FiveFold();
		// QUEEN forces bar 1 in four sequences: SHORTER in 1 and 4 at -W, LONGER in 2 and 3 at -(X
		// + Y + Z); sequence 0 stays unforced at A.
		fC.sequences[ 0 ].setZeroBar( MINNICK_A );
		fC.sequences[ 1 ].setZeroBar( -MINNICK_W );
		fC.sequences[ 1 ].force( 1 , PenroseTiling.SHORTER );
		fC.sequences[ 2 ].setZeroBar( -( MINNICK_X + MINNICK_Y + MINNICK_Z ) );
		fC.sequences[ 2 ].force( 1 , PenroseTiling.LONGER );
		fC.sequences[ 3 ].setZeroBar( -( MINNICK_X + MINNICK_Y + MINNICK_Z ) );
		fC.sequences[ 3 ].force( 1 , PenroseTiling.LONGER );
		fC.sequences[ 4 ].setZeroBar( -MINNICK_W );
		fC.sequences[ 4 ].force( 1 , PenroseTiling.SHORTER );
		return fC;
	}
	
	public static FiveFold kingConfiguration() {
		FiveFold fC = new FiveFold();
		// KING matches STAR except that sequence 0 sits at -W with bar 1 forced SHORTER.
		fC.sequences[ 0 ].setZeroBar( -MINNICK_W );
		fC.sequences[ 0 ].force( 1 , PenroseTiling.SHORTER );
		fC.sequences[ 1 ].setZeroBar( -( MINNICK_X + MINNICK_Y + MINNICK_Z ) );
		fC.sequences[ 1 ].force( 1 , PenroseTiling.LONGER );
		fC.sequences[ 2 ].setZeroBar( -( MINNICK_X + MINNICK_Y + MINNICK_Z ) );
		fC.sequences[ 2 ].force( 1 , PenroseTiling.LONGER );
		fC.sequences[ 3 ].setZeroBar( -( MINNICK_X + MINNICK_Y + MINNICK_Z ) );
		fC.sequences[ 3 ].force( 1 , PenroseTiling.LONGER );
		fC.sequences[ 4 ].setZeroBar( -( MINNICK_X + MINNICK_Y + MINNICK_Z ) );
		fC.sequences[ 4 ].force( 1 , PenroseTiling.LONGER );
		return fC;
	}
	public void setDimensions( double w , double h ) {
		// Writes the static view size shared by every instance; the line arrays are not rebuilt
		// until the next recompute.
		width = w;
		height = h;
	}
	public void setOffset( double x , double y ) {
		xOffset = x;
		yOffset = y;
	}
	
	/**
	 * Only the translation of the transform is used; scale, rotation and shear are ignored.
	 */
	public void setOffset( AffineTransform transform ) {
		setOffset( transform.getTranslateX() , transform.getTranslateY() );
	}
	
	public void recomputeEmpire() {
		// With no Graphics2D nothing is painted, and only the stored arrays are refreshed.
		recomputeEmpire( null );
	}
	public void recomputeEmpire( Graphics2D g ) {
		// Okay, check for the first time we've computed stuff 
		if ( searched == false ) {
			// The first pass covers the fixed -7 to 7 square around the origin, so bars forced
			// near the centre are already in fiveFold when the view is searched.
			recomputeArea( 
				PenroseTiling.INITIAL_LEFT , 
				PenroseTiling.INITIAL_TOP , 
				PenroseTiling.INITIAL_RIGHT , 
				PenroseTiling.INITIAL_BOTTOM , 
				null
			);
			this.searched = true;
		}
		// Now, determine the boundaries of the region we're looking at
		double left = xOffset - ( width / 2 ) - BOX_OVERLAP;
		// With the default 14 by 14 view at offset 0, left and top are -7 - 2.126627021 =
		// -9.126627021, and right and bottom come to 9.126627021.
		double top = yOffset - ( height / 2 ) - BOX_OVERLAP;
		// Add twice the overlap for proper view region size
		double right = left + width + ( 2 * BOX_OVERLAP );
		double bottom = top + height + ( 2 * BOX_OVERLAP );
		// Fill in the background color
		if ( g != null ) {
			Rectangle2D.Double rect = new Rectangle2D.Double(
				left , top , right - left , bottom - top
			);
			// The background is painted with the replacing SRC composite over the whole search
			// region, wiping earlier drawing before recomputeArea paints boxes, points and tiles
			// on top of it.
			g.setComposite( ALPHA_SCREEN );
			g.setColor( backgroundColor );
			g.fill( rect );
		}
		// Go get all these objects
		recomputeArea( left , top , right , bottom , g );
		// Lines are fetched after recomputeArea because its forcing can add bars.
		axes         = fiveFold.getAxes( left , top , right , bottom );
		forcedBars   = fiveFold.getForcedLines( left , top , right , bottom );
		unforcedBars = fiveFold.getUnforcedLines( left , top , right , bottom );
	}
	
	public void recomputeArea( 
		double left , double top , double right , double bottom ,
		Graphics2D g
	) {
		if ( g != null ) {
			// Sets the drawing state for the box and point painting below; g is also handed to the
			// constellation finders.
			g.setRenderingHints( RENDER_DEFAULT );
			g.setStroke( STROKE_DEFAULT );
			g.setComposite( ALPHA_OVERLAY );
		}
	
		Collection kites = new Vector( 0 );
		Collection darts  = new Vector( 0 );
		Collection doublekites = new Vector( 0 );
		SortedSet allIntersections = null;
		Vector boxCorners = null;
		
		// Fixed-point loop: each pass rebuilds the intersections from the current bars, finds
		// darts and double kites, and lets them force bars, repeating until a pass forces nothing.
		boolean recompute = true;
		while ( recompute == true ) {
			recompute = false;
		
			// Get all the intersection points within this area
			allIntersections = fiveFold.findIntersectionPoints( left , top , right , bottom );
			// Sized to the whole set, and both branches below store every point, so the array is
			// filled exactly.
			intersections    = new Ellipse2D[ allIntersections.size() ];
			int currentIndex = 0;
			
			IntersectionPoint currentPoint;
			Iterator it = allIntersections.iterator();
	
			// One point per box, a box being identified by its layer and its theta
			boxCorners     = new Vector();
			// Sentinels of -1: the first point starts a new box unless its layer and theta are
			// both -1. Each point is compared only with the one before it, so a box is recorded
			// once only when its points sit next to each other in the set's order.
			double currentLayer = -1;
			double currentTheta = -1;
			
			if ( g != null ) {
				g.setComposite( ALPHA_OVERLAY );
				Ellipse2D shape;
				Rectangle2D boxRect = null;
				while( it.hasNext() ) {
					currentPoint = (IntersectionPoint) it.next();
		        	if ( 
		        		( currentPoint.boxLayer != currentLayer ) ||
		        		( currentPoint.boxTheta != currentTheta )
		        	) {
		        		currentLayer = currentPoint.boxLayer;
		        		currentTheta = currentPoint.boxTheta;
		        		boxCorners.add( currentPoint );
		        		// Clearing boxRect makes the new box's rectangle get painted once, on its
		        		// first point.
		        		boxRect = null;
		        	}
		        	// If getBoxRect returns null, the fill is tried again on the box's next point.
		        	if ( boxRect == null ) {
		        		g.setColor( Color.cyan ); 
		        		boxRect = currentPoint.getBoxRect();
		        		if ( boxRect != null ) {
		        			g.fill( boxRect );
		        		}
		        	}
		        	shape = currentPoint.getShape();
		        	// The shape is kept for later rendering and export as well as painted now.
		        	intersections[ currentIndex++ ] = shape;
		        	g.setColor( intersectionsColor ); 
		        	g.fill( shape );
		        }// while( it.hasNext() )
			}// if ( g != null )
			else {
				while( it.hasNext() ) {
					currentPoint = (IntersectionPoint) it.next();
		        	if ( 
		        		( currentPoint.boxLayer != currentLayer ) ||
		        		( currentPoint.boxTheta != currentTheta )
		        	) {
		        		currentLayer = currentPoint.boxLayer;
		        		currentTheta = currentPoint.boxTheta;
		        		boxCorners.add( currentPoint );
		        	}
		        	// Same box bookkeeping as the painting branch, and the shapes are still kept
		        	// for renderTiling and export.
		        	intersections[ currentIndex++ ] = currentPoint.getShape();
		        }// while( it.hasNext() )
			}// else ( not a printX method )
			if ( g != null ) {
				g.setColor( dartsColor );
			}
			
		    // darts and doublekites are reassigned on every pass, so after the loop they hold the
		    // results of the final pass, the one that forced nothing.
		    darts = Dart.getConstellations( 
		    	allIntersections, fiveFold, boxCorners, g 
		    );
		    
		    // In the assignment below recompute is already false, so the result is whether the
		    // darts forced bars or, only if they did not, whether the double kites did; double
		    // kites skipped in one pass are asked again in the next.
		    doublekites = DoubleKite.getConstellations( 
		        allIntersections, fiveFold, boxCorners, g 
		    );
		    
			// If we've forced any more points, what do you know, we've gotta run
			// through the whole process again since we've got new lines!
			recompute = ( 
			    ( recompute == true ) || ( forceNew( darts ) == true ) 
			) || ( forceNew( doublekites ) == true );
		}// while ( recompute == true )
		
		if ( g != null )
			g.setColor( kitesColor );
		// Kites are found once, from the intersections of the last pass, and are never asked to
		// force bars.
		kites = Kite.getConstellations( 
			allIntersections, fiveFold, boxCorners, g
		);
	    
	    // Copies the three collections into the arrays the renderers read, replacing the previous
	    // area's tiles.
	    kiteTiles = new Kite[ kites.size() ];
	    int currentIndex = 0;
	    for ( Iterator it = kites.iterator(); it.hasNext(); ) {
	    	kiteTiles[ currentIndex++ ] = (Kite) it.next();
	    }            
		dartTiles = new Dart[ darts.size() ];
		currentIndex = 0;
	    for ( Iterator it = darts.iterator(); it.hasNext(); ) {
	    	dartTiles[ currentIndex++ ] = (Dart) it.next();
	    }  
		doubleKiteTiles = new DoubleKite[ doublekites.size() ];
		currentIndex = 0;
	    for ( Iterator it = doublekites.iterator(); it.hasNext(); ) {
	    	doubleKiteTiles[ currentIndex++ ] = (DoubleKite) it.next();
	    }  
		
	}// recomputeArea( Graphics2D )
	
	// Takes a collection of Constellation objects and checks to see if any of them need
	// to force their center along the 5 axes.  If so, we return true and the
	// process needs to be recomputed.
	public boolean forceNew( Collection constellations ) {
		// An empty collection returns false, which ends recomputeArea's loop when the other
		// collection forced nothing either.
		boolean forceNew = false;
		for( 
			Iterator it = constellations.iterator() ; // Actual iterator
			it.hasNext() ;                            // There are more elements left
		) {                                           // Increment statement
			// First, get the next Constellation we're gonna check out
			Constellation c = (Constellation) it.next();
			// Once one Constellation has forced new bars, the rest are no
			// longer asked to force theirs
			forceNew = ( forceNew || c.forceBars( fiveFold ) );
		}
		return forceNew;
	}

	// The thin rhombs come from the DoubleKites, whose shape is empty in Tiles mode
	protected DoubleKite[] doubleKiteRhombs() {
		// While tilesNotRhombs is true the array is empty, so renderTiling never draws or fills
		// the double kites and exportVector never exports them.
		return tilesNotRhombs ? new DoubleKite[ 0 ] : doubleKiteTiles;
	}
	
	public void renderTiling( Graphics2D g ) {
		// Uses the screen defaults: the thin square-capped stroke, the full-alpha SRC composite
		// and the antialiased hints.
		renderTiling( g , STROKE_DEFAULT , ALPHA_DEFAULT , RENDER_DEFAULT );
	}
	
	public void renderTiling( 
		Graphics2D g , 
		Stroke stroke , AlphaComposite alpha, RenderingHints render
	) {
		// Layers are drawn in order, first to last, so later layers
		// end up on top of earlier ones
		g.setRenderingHints( render );
		g.setStroke( stroke );
		g.setComposite( alpha );
		
		// The layers go in this order: axes, forced bars, unforced bars, intersection outlines,
		// kites and rhombs, darts, and then the centre mark.
		if ( drawAxes ) {
			g.setColor( axesColor ); 
			for ( int i = 0 ; i < axes.length ; i++ ) {
				g.draw( axes[ i ] ); 
			}
		}
		if ( drawForced ) {
			g.setColor( forcedColor );
			for ( int i = 0 ; i < forcedBars.length ; i++ ) { 
				g.draw( forcedBars[ i ] ); 
			}
		}
		if ( drawUnforced ) {
			g.setColor( unforcedColor );
			for ( int i = 0 ; i < unforcedBars.length ; i++ ) { 
				g.draw( unforcedBars[ i ] ); 
			}
		}			
		if ( drawIntersections ) {
			g.setColor( intersectionsColor ); 
			for ( int i = 0 ; i < intersections.length ; i++ ) {
				g.draw( intersections[ i ] );
			}
		}
		if ( drawKites ) {
			g.setColor( kitesColor ); 
			for ( int i = 0 ; i < kiteTiles.length ; i++ ) { 
				g.draw( kiteTiles[ i ].getShape() );
			}
			// Rhombs share the kite colour and are filled with the kites.
			DoubleKite[] rhombs = doubleKiteRhombs();
			for ( int i = 0 ; i < rhombs.length ; i++ ) { 
				g.draw( rhombs[ i ].getShape() );
			}
			if ( fillTiles ) {
				// Fills switch to the translucent overlay, and the caller's composite comes back
				// afterwards so later outlines are not blended.
				g.setComposite( ALPHA_OVERLAY );
				for ( int i = 0 ; i < kiteTiles.length ; i++ ) { 
					g.fill( kiteTiles[ i ].getShape() );
				}	
				for ( int i = 0 ; i < rhombs.length ; i++ ) { 
					g.fill( rhombs[ i ].getShape() );
				}	
				g.setComposite( alpha );
			}
		}
		if ( drawDarts ) {
			g.setColor( dartsColor ); 
			for ( int i = 0 ; i < dartTiles.length ; i++ ) {
				g.draw( dartTiles[ i ].getShape() );
			}
			if ( fillTiles ) {
				g.setComposite( ALPHA_OVERLAY );
				for ( int i = 0 ; i < dartTiles.length ; i++ ) {
					g.fill( dartTiles[ i ].getShape() );
				}
				g.setComposite( alpha );
			}
		}	
		if ( markCenter ) {
			g.setComposite( ALPHA_OVERLAY );
			g.setColor( Color.black );
			// A disc of diameter 2 tiling units at the origin, the centre of the plane.
			g.fillOval( -1 , -1 , 2 , 2 );
			g.setComposite( alpha );
		}
	} // render( Graphics2D )
	
	// Used to print this PenroseTiling object out in java ^_^;;
    public String print() {
        // Create a job
        PrinterJob printJob = PrinterJob.getPrinterJob();
        // Set the Printable we're gonna use (ye!)
        printJob.setPrintable( this , printJob.pageDialog( printJob.defaultPage() ) );
        
        // See if the user REALLY wants to print
        boolean printing = printJob.printDialog();
        // If so, let's actually print out!
        if ( printing ) {
            // If anything goes wrong, return the exception's message
            try {
                // printJob.print calls back print(Graphics, PageFormat, int) for page indexes from
                // 0 upward until that method answers NO_SUCH_PAGE.
                printJob.print();
            }
            catch ( Exception e ) {
                return e.getMessage();
            }
        }
        // null means the job either printed or was cancelled in the dialog; only a thrown
        // exception yields a message.
        return null;
    }
    
    // print - Handles the actual java printing.
    public int print(
        Graphics      graphics  ,  // Let Java pass me a Graphics to print on
        PageFormat    pageFormat,  // Let Java pass me a pageFormat
        int           pageIndex    // 0-based page indicator
    )
    {
        // Only a single page is printed
        if ( pageIndex > 0 )
            return Printable.NO_SUCH_PAGE;
            
        // Create a Graphics2D (for renderer hints and stuff)
        Graphics2D g = (Graphics2D) graphics;

        // The basic page dimensions of the printable area
        double pageWidth  = pageFormat.getImageableWidth();
        // The first translation below reduces to half the paper width and height: on
        // 612-point-wide paper with 468 points imageable, 234 + 72 = 306, so the origin lands at
        // the paper's centre.
        double pageHeight = pageFormat.getImageableHeight();

        // Move the origin to the center of the page
        g.translate(
            ( pageWidth  / 2 ) + ( ( pageFormat.getWidth()   - pageWidth  ) / 2 ) ,
            ( pageHeight / 2 ) + ( ( pageFormat.getHeight()  - pageHeight ) / 2 )
        );
        if ( DEBUG > 3 ) {
            System.out.println(
                "Page dimensions: " +
                pageWidth + ", " + pageHeight
            );
        }
        
        // First, see which dimension is smaller, because that's the one we'll scale to
        double xScale = pageWidth  / this.width;
        double yScale = pageHeight / this.height;
        // The smaller scale fits the whole view on the page: a 468 by 648 imageable area and a 14
        // by 14 view give an xScale near 33.4 and a yScale near 46.3, so 33.4 points per unit is
        // used. Translating by -offset * scale before scaling puts the view's centre at the page
        // centre.
        double scale = ( xScale < yScale ) ? xScale : yScale;
        
        // Now, translate to whatever the center of this view is
        g.translate(
            - ( this.xOffset * scale ) ,
            - ( this.yOffset * scale )
        );
        // Finally, scale
        g.scale( scale , scale );
        
        // The view plus one tiling unit on every side, given in tiling coordinates because the
        // scale is already applied.
        Rectangle2D.Double clipRect = new Rectangle2D.Double(
        	( this.xOffset - this.width / 2 ) - 1 ,
        	( this.yOffset - this.height / 2 ) - 1 ,
        	this.width + 2 ,
        	this.height + 2
        );
        
        // Above debug level 3 the clip rectangle is outlined instead of applied, so drawing
        // outside the view stays visible.
        if ( DEBUG > 3 ) {
        	g.setColor( Color.black );
            g.draw( clipRect );
        }
        else {
            // Set the clip rectangle to the current view
            g.clip( clipRect );
        }
        
        // renderTiling reads the colour fields directly, so monochrome output swaps each of them
        // for black on white, renders, and then puts the saved colours back.
        if ( !exportColor ) {
        	Color backCol = backgroundColor;
        	Color axeCol = this.axesColor;
        	Color forCol = this.forcedColor;
        	Color unCol  = this.unforcedColor;
        	Color interCol = this.intersectionsColor;
        	Color kiteCol = kitesColor;
        	Color dartCol = dartsColor;
        	backgroundColor = Color.white;
            this.axesColor = Color.black;
            this.forcedColor = Color.black;
            this.unforcedColor = Color.black;
            this.intersectionsColor = Color.black;
            this.kitesColor = Color.black;
            this.dartsColor = Color.black;
        	// Render in black on white
        	this.renderTiling( 
        	    g , STROKE_DEFAULT , ALPHA_PRINT , RENDER_PRINT 
        	);
        	backgroundColor = backCol;
	        this.axesColor = axeCol;
	        this.forcedColor = forCol;
	        this.unforcedColor = unCol;
	        this.intersectionsColor = interCol;
	        this.kitesColor = kiteCol;
	        this.dartsColor = dartCol;
        }
        else {
        	// Render in color
	    	this.renderTiling( 
	    	    g , STROKE_DEFAULT , ALPHA_PRINT , RENDER_PRINT 
	    	);
        }
        return Printable.PAGE_EXISTS;
    }// print( Graphics,int )
    
    public void exportPNG( 
    	File file , int pixelWidth , int pixelHeight  
    ) throws IOException {
    	// Writes the tiles and lines from the last recomputation rather than running a new search;
    	// call recomputeEmpire first to get the current view.
    	this.exportVector( 
    		this.getPNGStream( file , pixelWidth , pixelHeight ) 
    	);
    }
    
    public void exportEPS( File file ) throws IOException {
    	this.exportVector( this.getPostscriptStream( file ) );
    }
    
    public void exportPDF( File file ) throws IOException {
    	this.exportVector( this.getPDFStream( file ) );
    }
    
    public PNG getPNGStream( File file , int pixelWidth , int pixelHeight ) 
    	throws IOException {
    	// The output bounds are the view itself, not the wider overlapped search region, and with
    	// exportColor off the background passed on is null rather than the stored colour.
    	double bB[] = this.getBoundingBox();
    	Color bgColor = null;
        if ( exportColor )
        	bgColor = backgroundColor;
        return new PNG(
			file ,
			bgColor ,
			pixelWidth , pixelHeight ,
			bB[0] , bB[1] , bB[2] , bB[3]
		);
    }
    
    public Postscript getPostscriptStream( File file ) throws IOException {
    	double bB[] = this.getBoundingBox();
    	Color bgColor = null;
        if ( exportColor )
        	bgColor = backgroundColor;
        return new Postscript( 
    		file,
    		bgColor,
    		bB[0],
    		bB[1],
    		bB[2],
    		bB[3],
    		"Penrose Empire Rendering", null, null,
    		"penrose tiling empire",
    		"LogN Penrose Empire Software"
		);
    }
    
    public PDF getPDFStream( File file ) throws IOException {
    	double bB[] = this.getBoundingBox();
    	Color bgColor = null;
        if ( exportColor )
        	bgColor = backgroundColor;
        return new PDF( 
    		file,
    		bgColor,
    		bB[0],
    		bB[1],
    		bB[2],
    		bB[3],
    		"Penrose Empire Rendering", null, null,
    		"penrose tiling empire",
    		"LogN Penrose Empire Software"
		);
    }
    
    /**
     * Example: width 14, height 14 and offset (0, 0) give -7, -7, 7, 7, the INITIAL_ square.
     */
    public double[] getBoundingBox() {
    	// The "width" x "height" rectangle centered at "xOffset" , "yOffset"
    	double bB[] = new double[ 4 ];
    	bB[0] = this.xOffset - this.width  / 2; 
        bB[1] = this.yOffset - this.height / 2;
        bB[2] = bB[0] + this.width;
        bB[3] = bB[1] + this.height;
        return bB;
    }
    
    protected void exportVector( VectorOutput vector ) throws IOException {
    	// prepare is called first and finish last, bracketing every write to vector; strokes are
    	// fully opaque and fills use fillTransparency.
    	vector.prepare();
    	vector.setStroke( STROKE_DEFAULT );
		vector.setStrokeTransparency( 1.0 );
		vector.setFillTransparency( fillTransparency );
    	// Tiles go out before lines here, the reverse of renderTiling, which draws lines first.
    	// Colours are set only when exportColor is on; otherwise the output keeps whatever colours
    	// it already holds.
    	if ( drawKites ) {
            if ( exportColor ) {
            	vector.setStrokeColor( kitesColor );
            	vector.setFillColor( kitesColor );
            }
            exportTiles( vector , "kite" , new Kite() , kiteTiles );
            // Double kites use the kite colours, and doubleKiteRhombs returns none of them in
            // tiles mode.
            exportTiles( vector , "doublekite" , new DoubleKite() , doubleKiteRhombs() );
        }
        if ( drawDarts ) {
            if ( exportColor ) {
            	vector.setStrokeColor( dartsColor );
            	vector.setFillColor( dartsColor );
            }
            exportTiles( vector , "dart" , new Dart() , dartTiles );
        }
        if ( markCenter ) {
        	if ( exportColor ) {
        		vector.setStrokeColor( Color.black );
        		vector.setFillColor( Color.black );
        	}
            if ( fillTiles )
                vector.fillShape( new Ellipse2D.Double( -1 , -1 , 2 , 2 ) );
            else
                vector.strokeShape( new Ellipse2D.Double( -1 , -1 , 2 , 2 ) );
        }
        // Point and line layers set only a stroke colour because they are never filled.
        if ( drawIntersections ) {
        	if ( exportColor ) {
        		vector.setStrokeColor( intersectionsColor );
        	}
        	vector.strokeShapes( intersections );
        }
        if ( drawAxes ) {
        	if ( exportColor ) {
        		vector.setStrokeColor( axesColor );
        	}
        	vector.strokeShapes( axes );
        }
        if ( drawForced ) {
        	if ( exportColor ) {
        		vector.setStrokeColor( forcedColor );
        	}
        	vector.strokeShapes( forcedBars );
        }
        if ( drawUnforced ) {
        	if ( exportColor ) {
        		vector.setStrokeColor( unforcedColor );
        	}
        	vector.strokeShapes( unforcedBars );
        }
        vector.finish();
    }
    
    // Writes the tiles as copies of the template's shape, one for each tile's mapping
    protected void exportTiles( 
    	VectorOutput vector , String name , Constellation template , Constellation[] tiles 
    ) throws IOException {
        // One template per tile kind, taken from the shape of a freshly built instance; each tile
        // is then written as that template placed by its own mapping transform.
        vector.createTemplate( name , template.getShape() );
        AffineTransform[] maps = new AffineTransform[ tiles.length ];
        for ( int i = 0 ; i < maps.length ; i++ ) {
        	maps[ i ] = tiles[ i ].mapping;
        }
        if ( fillTiles ) {
        	vector.drawTemplates( name , maps );
        }
        else {
        	vector.strokeTemplates( name , maps );
        }
    }
    
    public void streamEmpire( final VectorOutput vector ) throws IOException {
        // time starts as a timestamp and becomes an elapsed duration just before the block loop.
        time = System.currentTimeMillis();
    	// Okay, check for the first time we've computed stuff 
        if ( searched == false ) {
        	System.out.println( "Computing center of tiling..." );
            // The same first-time seeding as in recomputeEmpire over the -7 to 7 square, with
            // nothing drawn.
            recomputeArea( 
                PenroseTiling.INITIAL_LEFT , 
                PenroseTiling.INITIAL_TOP , 
                PenroseTiling.INITIAL_RIGHT , 
                PenroseTiling.INITIAL_BOTTOM , 
                null
            );
            this.searched = true;
        }
        // Now, determine the boundaries of the region we're looking at
        double left = this.xOffset - ( this.width / 2 ) - BOX_OVERLAP;
        double top = this.yOffset - ( this.height / 2 ) - BOX_OVERLAP;
        // Keep the overlap on both sides
        double right = left + this.width + ( 2 * BOX_OVERLAP );
        double bottom = top + this.height + ( 2 * BOX_OVERLAP );
        
        // The output is opened and styled once here; the block loop writes into it and finish
        // closes it at the end.
        vector.prepare();
		vector.setStroke( STROKE_DEFAULT );
		vector.setStrokeTransparency( 1.0 );
        vector.setFillTransparency( fillTransparency );
		
		System.out.println( 
			"Beginning iteration over the plane" 
		);
        // Step between neighbouring search boxes: the box size less the overlap
        double step = PenroseTiling.ITERATE_DIM - PenroseTiling.ITERATE_OVERLAP;
        // First, determine the number of boxes we'll have to search
        int horizontalBoxes = 
            (int) Math.ceil( ( right - left ) / step );
        // Example: a 1000-wide view gives a search span of 1004.25, and 1004.25 / 96.56 rounds up
        // to 11 columns.
        int verticalBoxes = 
            (int) Math.ceil( ( bottom - top ) / step );
        long areaTime;
        // For each of these searched boxes, we'll call streamArea to insert the into the
        // VectorOutput object.
        time = System.currentTimeMillis() - time;
        // Columns and rows start every step units from left and top and stop once a start reaches
        // right or bottom; each block is ITERATE_DIM wide, so the last one can reach past the
        // search region.
        for ( double cLeft = left ; cLeft < right ; cLeft += step ) {
            double cRight = cLeft + PenroseTiling.ITERATE_DIM;
            // Counts down the blocks left in this column for the progress estimate.
            int remainingVertical = verticalBoxes;
            for ( 
                double cTop = top ; 
                cTop < bottom ; cTop += step 
            ) {
                double cBottom = cTop + PenroseTiling.ITERATE_DIM;
                 
                areaTime = this.streamArea( 
                	cLeft, cTop, cRight, cBottom , vector 
                );
                remainingVertical--;
                time += areaTime;
                
                /* Print estimated time remaining */
                int remainingBlocks = ( horizontalBoxes - 1 ) * verticalBoxes + remainingVertical;
                // horizontalBoxes drops by one after each column, so (horizontalBoxes - 1) *
                // verticalBoxes counts the blocks in later columns and remainingVertical those
                // left in this one; in a 3 by 4 grid, after the first block that is 2 * 4 + 3 =
                // 11. Each remaining block is assumed to take as long as the last: 30000 ms times
                // 250 blocks is 7500000 ms, which gives 2 hours and 125 - 120 = 5 minutes.
                int hoursRemaining =(int) ( areaTime * remainingBlocks / 3600000 );
                int minutesRemaining = 
                	(int) (areaTime * remainingBlocks / 60000L) - (hoursRemaining * 60 );
                System.out.println( 
                remainingBlocks + " blocks remaining " + 
                "(Estimated time remaining: " + hoursRemaining + " hours, " + 
                minutesRemaining + " minutes)" 
                );
            } // for cTop
            horizontalBoxes--;
        } // for cLeft
        // The centre mark and the lines are written after every block, and the lines are taken
        // over the whole overlapped region once forcing in all the blocks has finished.
        if ( markCenter ) {
        	if ( exportColor ) {
        		vector.setStrokeColor( Color.black );
        		vector.setFillColor( Color.black );
        	}
            if ( fillTiles )
                vector.fillShape( new Ellipse2D.Double( -1 , -1 , 2 , 2 ) );
            else
                vector.strokeShape( new Ellipse2D.Double( -1 , -1 , 2 , 2 ) );
        }
        if ( drawAxes ) {
        	if ( exportColor ) {
        		vector.setStrokeColor( axesColor );
        	}
        	vector.strokeShapes( fiveFold.getAxes( left , top , right , bottom ) );
        }
        if ( drawForced ) {
        	if ( exportColor ) {
        		vector.setStrokeColor( forcedColor );
        	}
        	vector.strokeShapes( fiveFold.getForcedLines( left , top , right , bottom ) );
        }
        if ( drawUnforced ) {
        	if ( exportColor ) {
        		vector.setStrokeColor( unforcedColor );
        	}
        	vector.strokeShapes( fiveFold.getUnforcedLines( left , top , right , bottom ) );
        }
        vector.finish();
    }
    
    public long streamArea( 
        double left , double top , double right , double bottom,
        VectorOutput vector
    ) throws IOException {
    	// This local time shadows the field; it marks the block's start, and the difference is
    	// returned.
    	long time = System.currentTimeMillis();
    	Collection kites = new Vector( 0 );
		Collection darts  = new Vector( 0 );
		SortedSet allIntersections = null;
		Vector boxCorners = null;
		
		// The same forcing loop as in recomputeArea, but with no drawing and no intersection
		// shapes kept.
		boolean recompute = true;
		while ( recompute == true ) {
			recompute = false;
		
			// Get all the intersection points within this area
			allIntersections = fiveFold.findIntersectionPoints( 
				left , top , right , bottom 
			);
			Iterator it;
			IntersectionPoint currentPoint;
	
			// One point per box, a box being identified by its layer and its theta
			boxCorners     = new Vector();
			double currentLayer = -1;
			double currentTheta = -1;
			
			it = allIntersections.iterator();
			while( it.hasNext() ) {
				currentPoint = (IntersectionPoint) it.next();
	        	if ( 
	        		( currentPoint.boxLayer != currentLayer ) ||
	        		( currentPoint.boxTheta != currentTheta )
	        	) {
	        		currentLayer = currentPoint.boxLayer;
	        		currentTheta = currentPoint.boxTheta;
	        		boxCorners.add( currentPoint );
	        	}
	        }// while( it.hasNext() )
			
		    darts = Dart.getConstellations( 
		    	allIntersections, fiveFold, boxCorners, null 
		    );
		    
		    // Double kites found here only take part in forcing; they are neither written nor
		    // counted below.
		    Collection doublekites = DoubleKite.getConstellations( 
		        allIntersections, fiveFold, boxCorners, null 
		    );
		    
			// If we've forced any more points, what do you know, we've gotta run
			// through the whole process again since we've got new lines!
			recompute = ( 
			    ( recompute == true ) || ( forceNew( darts ) == true ) 
			) || ( forceNew( doublekites ) == true );
		}// while ( recompute == true )
		
		// Kites come from the final pass's intersections, after forcing has stopped.
		kites = Kite.getConstellations( allIntersections, fiveFold, boxCorners, null );
	    
	    /* Add statistics */
	    numTiles += kites.size() + darts.size();
	    
	    // No instance array is filled here; each block's tiles go straight to vector and are then
	    // dropped.
	    if ( fillTiles ) {
	    	if ( exportColor ) {
        		vector.setStrokeColor( kitesColor );
        		vector.setFillColor( kitesColor );
        	}
            for ( Iterator it = kites.iterator(); it.hasNext(); ) {
                vector.drawShape( ((Kite)it.next()).getShape() );
            }
        	if ( exportColor ) {
        		vector.setStrokeColor( dartsColor );
        		vector.setFillColor( dartsColor );
        	}
            for ( Iterator it = darts.iterator(); it.hasNext(); ) {
                vector.drawShape( ((Dart)it.next()).getShape() );
            }
	    }
	    else {
	    	if ( exportColor ) {
        		vector.setStrokeColor( kitesColor );
        	}
            for ( Iterator it = kites.iterator(); it.hasNext(); ) {
                vector.strokeShape( ((Kite)it.next()).getShape() );
            }
        	if ( exportColor ) {
        		vector.setStrokeColor( dartsColor );
        	}
            for ( Iterator it = darts.iterator(); it.hasNext(); ) {
                vector.strokeShape( ((Dart)it.next()).getShape() );
            }
	    }
	    // Intersection outlines are written per block, in the intersection colour.
	    if ( drawIntersections ) {
	    	Iterator it = allIntersections.iterator();
	    	if ( exportColor ) {
        		vector.setStrokeColor( intersectionsColor );
        	}
	        while( it.hasNext() ) { 
	        	vector.strokeShape( ((IntersectionPoint)it.next()).getShape() );
	        }
	    }
	    // Elapsed milliseconds for this block, which streamEmpire adds to its total and uses for
	    // its remaining-time estimate.
	    return System.currentTimeMillis() - time;
    }// streamArea
    
    public void drawAxes( boolean on ) {
    	this.drawAxes = on;
    }
    public void drawForced( boolean on ) {
    	this.drawForced = on;
    }
    public void drawUnforced( boolean on ) {
    	this.drawUnforced = on;
    }
    public void drawIntersections( boolean on ) {
    	this.drawIntersections = on;
    }
    public void drawKites( boolean on ) {
    	this.drawKites = on;
    }
    public void drawDarts( boolean on ) {
    	this.drawDarts = on;
    }
    public void fillTiles( boolean on ) {
    	this.fillTiles = on;
    }
    public void exportColor( boolean on ) {
    	this.exportColor = on;
    }
    public void markCenter( boolean on ) {
    	this.markCenter = on;
    }
    public void tilesNotRhombs( boolean on ) {
    	// tilesNotRhombs is static, so this switch changes every instance.
    	this.tilesNotRhombs = on;
    }
    public boolean drawAxes() {
    	return this.drawAxes;
    }
    public boolean drawForced() {
    	return this.drawForced;
    }
    public boolean drawUnforced() {
    	return this.drawUnforced;
    }
    public boolean drawIntersections() {
    	return this.drawIntersections;
    }
    public boolean drawKites() {
    	return this.drawKites;
    }
    public boolean drawDarts() {
    	return this.drawDarts;
    }
    public boolean fillTiles() {
    	return this.fillTiles;
    }
    public boolean exportColor() {
    	return this.exportColor;
    }
    public boolean markCenter() {
    	return this.markCenter;
    }
    public boolean tilesNotRhombs() {
    	return this.tilesNotRhombs;
    }
    
    /**
     * backgroundColor is static, so this sets it for every instance.
     */
    public void backgroundColor( Color col ) {
    	this.backgroundColor = col;
    }
    public void axesColor( Color col ) {
    	this.axesColor = col;
    }
    public void forcedColor( Color col ) {
    	this.forcedColor = col;
    }
    public void unforcedColor( Color col ) {
    	this.unforcedColor = col;
    }
    public void intersectionsColor( Color col ) {
    	this.intersectionsColor = col;
    }
    public void kitesColor( Color col ) {
    	this.kitesColor = col;
    }
    public void dartsColor( Color col ) {
    	this.dartsColor = col;
    }
    
    public Color backgroundColor() {
    	return this.backgroundColor;
    }
    public Color axesColor() {
    	return this.axesColor;
    }
    public Color forcedColor() {
    	return this.forcedColor;
    }
    public Color unforcedColor() {
    	return this.unforcedColor;
    }
    public Color intersectionsColor() {
    	return this.intersectionsColor;
    }
    public Color kitesColor() {
    	return this.kitesColor;
    }
    public Color dartsColor() {
    	return this.dartsColor;
    }
    
    public void setFillTransparency( double transparency ) {
    	// The value becomes the overlay's alpha, so it must lie between 0 and 1, the range
    	// AlphaComposite.getInstance accepts.
    	fillTransparency = transparency;
    	this.ALPHA_OVERLAY = AlphaComposite.getInstance( 
				AlphaComposite.SRC_OVER , (float) transparency );
    }
    
	public static boolean inRange( double subject ) {
		// With the default EPSILON of 1e-10, inRange(1e-11) is true and inRange(1e-9) is false.
		return PenroseTiling.inRange( 0 , subject );
	}
	public static boolean inRange( double subject , double base ) {
		return PenroseTiling.inRange( subject, base, PenroseTiling.EPSILON );
	}
	public static boolean inRange( 
	    double subject , double base , double range 
	) {
		// The comparison is strict, so a difference exactly equal to range counts as out of range.
		return Math.abs( base - subject ) < range;
	}
	/**
	 * The trig helpers take degrees, so sin(30) is 0.5 up to rounding.
	 */
	public static double sin( double degree ) {
		return Math.sin( Math.toRadians( degree ) );
	}
	public static double cos( double degree ) {
		return Math.cos( Math.toRadians( degree ) );
	}
	public static double tan( double degree ) {
		return Math.tan( Math.toRadians( degree ) );
	}
	/**
	 * Takes x then y, the reverse of Math.atan2; atan2(0, -1) gets -90 degrees from Math.atan2,
	 * which toDegrees maps to 270.
	 */
	public static double atan2( double x , double y ) {
		return toDegrees( Math.atan2( y , x ) );
	}
	public static double toDegrees( double radians ) {
		double degrees = Math.toDegrees( radians );
		// Adds 360 once, which moves Math.atan2's -180 to 180 range into 0 to 360.
		return ( degrees < 0 ) ? ( degrees + 360 ) : degrees;
	}
	public static double normalizeAngle( double deg ) {
	    // Example: -725 becomes -365, then -5, then 355, and 720 becomes 360 and then 0, so the
	    // result ends at least 0 and below 360.
	    double proc = deg;
	    // If negative, use the equivalent nonnegative value
	    while ( proc < 0 ) {
	        proc += 360;
	    }
	    // If 360 or greater, use the equivalent value below 360
	    while ( proc >= 360 ) {
	        proc -= 360;
	    }
	    return proc;
	}
	
	/* ------------------------------- */
	/* THIS STUFF HANDLES NEW PROPERTY */
	/* ------------------------------- */
	public void loadProperties( Properties properties ) {
		// debug
        try {
            // getProperty defaults to an empty string, which parseInt rejects, so a missing key
            // keeps DEBUG as it is; DEBUG is static, so the level applies to every instance.
            DEBUG = Integer.parseInt( properties.getProperty( "debug" , "" ) );
        }
        catch ( NumberFormatException e ) {
            // Keep the current debug level
        }
        // bounding box coordinates
        try {
	        // All four corners must parse or none is used; the first bad one jumps to the catch
	        // and leaves the view unchanged.
	        double mainLLX = Double.parseDouble( 
	            properties.getProperty( "llx" , "" )
	        );
	        double mainLLY = Double.parseDouble( 
	            properties.getProperty( "lly" , "" )
	        );
	        double mainURX = Double.parseDouble( 
	            properties.getProperty( "urx" , "" )
	        );
	        double mainURY = Double.parseDouble( 
	            properties.getProperty( "ury" , "" )
	        );
	        // Example: llx -10, lly -5, urx 10 and ury 15 give a 20 by 20 view centred on (0, 5).
	        double iWidth = mainURX - mainLLX;
	        double iHeight = mainURY - mainLLY;
	      	double iCenterX = mainLLX + ( iWidth / 2.0 );
	      	double iCenterY = mainLLY + ( iHeight / 2.0 );
	      	setDimensions( iWidth , iHeight );
	      	setOffset( iCenterX , iCenterY );
        }
        catch ( NumberFormatException e ) {
        	if ( DEBUG > 0 ) {
        		System.err.println(
        		  "Invalid bounding box coordinates provided, using defaults."
        		);
        	}
        }
        // Linework
        this.drawAxes = parseFlag( properties , "drawAxes" , this.drawAxes );
        this.drawForced = parseFlag( properties , "drawForced" , this.drawForced );
        this.drawUnforced = parseFlag( properties , "drawUnforced" , this.drawUnforced );
        this.drawIntersections = 
            parseFlag( properties , "drawIntersections" , this.drawIntersections );
        this.drawKites = parseFlag( properties , "drawKites" , this.drawKites );
        this.drawDarts = parseFlag( properties , "drawDarts" , this.drawDarts );
        this.markCenter = parseFlag( properties , "markCenter" , this.markCenter );
        this.fillTiles = parseFlag( properties , "fillTiles" , this.fillTiles );
        this.exportColor = parseFlag( properties , "exportColor" , this.exportColor );
        // Colors
        Color myCol = null;
        // Keep trying for different tokens
        myCol = parseColor( properties.getProperty( "backgroundColor" , "" ) );
        // An empty or malformed colour string gives null and keeps the current colour.
        if ( myCol != null ) {
            PenroseTiling.backgroundColor = myCol;
        }
        
        myCol = parseColor( properties.getProperty( "axesColor" , "" ) );
        if ( myCol != null ) {
            this.axesColor = myCol;
        }
        
        myCol = parseColor( properties.getProperty( "forcedColor" , "" ) );
        if ( myCol != null ) {
            this.forcedColor = myCol;
        }
        
        myCol = parseColor( properties.getProperty( "unforcedColor" , "" ) );
        if ( myCol != null ) {
            this.unforcedColor = myCol;
        }
        
        myCol = parseColor( properties.getProperty( "intersectionsColor" , "" ) );
        if ( myCol != null ) {
            this.intersectionsColor = myCol;
        }
        
        myCol = parseColor( properties.getProperty( "kitesColor" , "" ) );
        if ( myCol != null ) {
            this.kitesColor = myCol;
        }
        
        myCol = parseColor( properties.getProperty( "dartsColor" , "" ) );
        if ( myCol != null ) {
            this.dartsColor = myCol;
        }
        // A missing or unparsable value keeps the current transparency.
        try {
        	this.setFillTransparency( 
        		Double.parseDouble(
        			properties.getProperty( "fillTransparency" , "" )
        		)
        		);
        }
        catch ( NumberFormatException e ) {
        	
        }
        
	}// loadProperties
	
	// parseFlag - "true" turns the option on, "false" turns it off, and any other
	// value, or none, leaves it as it is.
	protected static boolean parseFlag( Properties properties , String key , boolean current ) {
		// The match is exact and case-sensitive, so 'True' or ' true' leaves the option unchanged.
		String value = properties.getProperty( key , "" );
		if ( value.equals( "true" ) ) {
			return true;
		}
		if ( value.equals( "false" ) ) {
			return false;
		}
		return current;
	}
	
	// parseColor -  tries to parse as a comma separated string of 3 ints.  If this fails
    // at any time, it returns with null, signifying an invalid paramter.
    public static Color parseColor( String color ) {
        // Insurance policy that it's NOT null
        if ( color == null ) {
            return null;
        }
        // Only the first three comma-separated tokens are read, so '255,0,0,9' parses as red,
        // while fewer than three tokens, as in the empty string, end in NoSuchElementException and
        // null. Tokens are not trimmed, so '255, 0, 0' fails on ' 0'.
        StringTokenizer tokens = new StringTokenizer( color , "," );
        int[] cRGB = new int[ 3 ];
        // Try to parse the strings, and if any fail, return null
        // Note: since I'm using StringTokenizer with a ',' delimiter, these'll be
        // Red, Green , Blue - in that order.
        try {
            for ( int i = 0 ; i < cRGB.length ; i++ ) {
                cRGB[ i ] = Integer.parseInt( tokens.nextToken() );
            }
            // Finally, create and return the color based on whatever
            // numbers were parsed; one outside 0 - 255 is refused too.
            return new Color( cRGB[ 0 ] , cRGB[ 1 ] , cRGB[ 2 ] );
        }
        catch ( IllegalArgumentException e ) {
            // NumberFormatException is a subclass of IllegalArgumentException, so a non-number and
            // a component outside 0 to 255 both land here.
            return null;
        }
        catch ( NoSuchElementException e ) {
            return null;
        }
    }
    
    public void saveProperties( File file ) throws IOException {
    	Properties properties = new Properties();
    	// Keys and formats match loadProperties, so reading a saved file back restores the debug
    	// level, transparency, view, flags and colours; tilesNotRhombs is not saved.
    	properties.setProperty( "debug" , "" + DEBUG + "" );
    	properties.setProperty( 
    			"fillTransparency" , "" + fillTransparency + "" );
    	
    	double[] bB = this.getBoundingBox();
    	// The corners come from getBoundingBox, and loadProperties turns them back into the same
    	// width, height and offset.
    	properties.setProperty( "llx" , "" + bB[0] + "" );
    	properties.setProperty( "lly" , "" + bB[1] + "" );
    	properties.setProperty( "urx" , "" + bB[2] + "" );
    	properties.setProperty( "ury" , "" + bB[3] + "" );
    	
    	properties.setProperty( "drawAxes" , "" + this.drawAxes + "" );
    	properties.setProperty( "drawForced" , 
    			"" + this.drawForced + "" );
    	properties.setProperty( "drawUnforced" , 
    			"" + this.drawUnforced + "" );
    	properties.setProperty( "drawIntersections" , 
    			"" + this.drawIntersections + "" );
    	properties.setProperty( "drawKites" , 
    			"" + this.drawKites + "" );
    	properties.setProperty( "drawDarts" , 
    			"" + this.drawDarts + "" );
    	properties.setProperty( "fillTiles" , 
    			"" + this.fillTiles + "" );
    	properties.setProperty( "markCenter" , 
    			"" + this.markCenter + "" );
    	properties.setProperty( "exportColor" , 
    			"" + this.exportColor + "" );
    	
    	properties.setProperty( "backgroundColor" , 
    		printColor( backgroundColor ) );
    	properties.setProperty( "axesColor" , 
    		printColor( axesColor ) );
    	properties.setProperty( "forcedColor" , 
    		printColor( forcedColor ) );
    	properties.setProperty( "unforcedColor" , 
    		printColor( unforcedColor ) );
    	properties.setProperty( "intersectionsColor" , 
    		printColor( intersectionsColor ) );
    	properties.setProperty( "kitesColor" , 
    		printColor( kitesColor ) );
    	properties.setProperty( "dartsColor" , 
    		printColor( dartsColor ) );
    	
    	// try-with-resources closes the stream even when store fails.
    	try ( FileOutputStream out = new FileOutputStream( file ) ) {
    		properties.store( out , "Penrose Tiling User Properties" );
    	}
    }// saveProperties
    
    protected static String printColor( Color color ) {
    	// Writes the decimal components as 'r,g,b', the form parseColor reads back, so blue
    	// becomes '0,0,255'; alpha is dropped.
    	StringBuffer buffer = new StringBuffer( 11 );
    	buffer.append( color.getRed() );
    	buffer.append( "," );
    	buffer.append( color.getGreen() );
    	buffer.append( "," );
    	buffer.append( color.getBlue() );
    	return buffer.toString();
    }
	
	/* ------------------------------------- */
	/* THIS STUFF ENABLES COMMAND LINE STUFF */
	/* ------------------------------------- */
	
	public static void main( String args[] ) {
		// Needs at least three arguments: the configuration file, the output file and the format;
		// a fourth names a properties file.
		if ( args.length > 2 ) {
			File inputFile = new File( args[0] );
			File outputFile = new File( args[1] );
			PenroseTiling tiling = new PenroseTiling();
			try {
				tiling.loadConfiguration( inputFile );
			}
			catch ( IOException e ) {
				System.err.println( 
					"Couldn't parse tiling configuration " + e.getMessage() 
				);
				System.exit( 1 );
			}
			Properties properties;
			if ( args.length > 3 ) {
				// Entries in the file override system properties, which stay as defaults for any
				// key the file lacks.
				properties = new Properties( System.getProperties() );
				File propertyFile = new File( args[3] );
				try ( FileInputStream in = new FileInputStream( propertyFile ) ) {
					properties.load( in );
				}
				catch ( IOException e ) {
					System.err.println(
						"Couldn't read properties file... skipping"
					);
					// On a read failure the partly loaded properties are dropped in favour of
					// plain system properties.
					properties = System.getProperties();
				}
			}
			else {
				properties = System.getProperties();
			}
			tiling.loadProperties( properties );
			
			try {
				AbstractOutput stream;
				// Any format other than 'pdf', in any letter case, produces PostScript, 'eps'
				// included.
				if ( args[2].equalsIgnoreCase( "pdf" ) ) {
					stream = tiling.getPDFStream( outputFile );
				}
				else {
					stream = tiling.getPostscriptStream( outputFile );
				}
				tiling.streamEmpire( stream );
				System.out.println( "Stats:" );
				// tiling.time is a long of milliseconds, so each division truncates; 90061000 ms
				// gives 1 day, 25 - 24 = 1 hour, 1501 - 1500 = 1 minute and 90061 - 90060 = 1
				// second.
				int days = (int) Math.floor( ( tiling.time / 86400000 ) );
				int hours = 
					(int) Math.floor( ( ( tiling.time / 3600000 ) - ( 24 * days ) ) );
				int minutes = (int) Math.floor( ( 
				  ( tiling.time / 60000 ) - ( ( 24 * 60 * days ) + ( 60 * hours ) ) 
				  ) );
				int seconds = 
					(int) Math.floor( 
				( 
				  ( tiling.time / 1000 ) - 
				  ( 
				    ( 24 * 3600 * days ) + 
				    ( 3600 * hours ) +
				    ( 60 * minutes ) 
				  ) 
				) 
				);
				System.out.println( 
				"\tTook " + days + " days, " + hours + " hours, " +
				minutes + " minutes, " + seconds + " seconds." 
				);
				System.out.println( 
				"\tFound " + tiling.numTiles + " tiles" 
				);
			}
			catch ( IOException e ) {
				// A streaming failure is reported, but main still returns normally.
				System.err.println( 
					"Couldn't Stream Penrose Empire: " + e.getMessage() 
				);
			}
		}// if ( args.length > 2 )
		else {
			System.err.println(
				"\nInsufficient number of arguments"
			);
			// printUsage ends the JVM with status 1.
			printUsage();
		}
	}// main( String[] )
	
	public static void printUsage() {
		System.err.println(
			"\n\nUsage:" +
			"\njava PenroseTiling tiling-configuration " +
			"output-file eps|pdf [properties-file]"
		);
		System.err.println(
			"\nSystem properties may be specified through the Java System Properties" +
			"\ninterface, or by placing them in the properties file and specifying it on the" +
			"\ncommand line."
		);
		System.err.println(
			"\nproperties-file should contain valid system properties, which can be created" +
			"\nand saved from within the Penrose Applet, or by editing a text file with the" +
			"\nproperties in them.  Here is a list of user-definable properties:\n\n"
		);
		System.err.println( "debug                int: > 0 for debugging output" );
		System.err.println( "fillTransparency     double: 0 - 1" );
		System.err.println( "llx                  double: left edge of view" );
		System.err.println( "lly                  double: lower edge of view" );
		System.err.println( "urx                  double: right edge of view" );
		System.err.println( "ury                  double: upper edge of view" );
		System.err.println( "drawAxes             boolean: draw sequence axes" );
		System.err.println( "drawForced           boolean: draw forced bars" );
		System.err.println( "drawUnforced         boolean: draw unforced bars" );
		System.err.println( "drawIntersections    boolean: draw intersections" );
		System.err.println( "drawKites            boolean: draw Kite tiles" );
		System.err.println( "drawDarts            boolean: draw Dart tiles" );
		System.err.println( "fillTiles            boolean: fill tiles" );
		System.err.println( "markCenter           boolean: mark center of plane" );
		System.err.println( "exportColor          boolean: export/print in color" );
		System.err.println( "backgroundColor      color: background color" );
		System.err.println( "axesColor            color: axes color" );
		System.err.println( "forcedColor          color: forced bar color" );
		System.err.println( "unforcedColor        color: unforced bar color" );
		System.err.println( "intersectionsColor   color: intersection color" );
		System.err.println( "kitesColor           color: Kite tile color" );
		System.err.println( "dartsColor           color: Dart tile color" );
		System.err.println( "\n(All colors defined as 'rrr,ggg,bbb')\n\n" );
		// Exits with status 1 whoever the caller is, so printUsage never returns.
		System.exit( 1 );
	}
} // PenroseTiling
