/*
 * Holds the shared state and shape logic for writers that turn Java2D shapes into a vector file.
 * The constructor opens the output file and builds one transform that maps a region given in
 * caller coordinates onto a width-by-height page, which subclasses apply as they write paths. The
 * multi-shape and template methods only loop or look up a stored path, then hand each shape to the
 * abstract single-shape methods, so a subclass supplies just the file format and those per-shape
 * operations.
 */
package net.pellara.util.vectoroutput;

import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Hashtable;

public abstract class AbstractOutput implements VectorOutput {
    protected FileOutputStream outStream;
    protected Hashtable templates;
    protected double width,height;
    protected AffineTransform transform;
    protected double llx,lly,urx,ury;

    protected Color strokeColor = Color.black;
    protected double strokeTransparency = 1;
    protected Color fillColor = Color.black;
    protected double fillTransparency = 1;
    protected Color backgroundColor = null;

    /**
     * Prints at most eight fraction digits and no decimal point for whole numbers, so 1.0 becomes
     * "1" and 2.123456789 becomes "2.12345679".
     */
    public static final DecimalFormat truncator = new DecimalFormat( "#####.########" );
    
    protected AbstractOutput(File f, 
                             double width, double height,
                             double ulx, double uly,
                             double lrx, double lry)
        throws IOException {
        this(f,null,width,height,ulx,uly,lrx,lry);
    }

    protected AbstractOutput(File f, Color backgroundColor, 
                             double width, double height,
                             double ulx, double uly,
                             double lrx, double lry)
        throws IOException {
        outStream = new FileOutputStream(f);
        this.width = width;
        this.height = height;
        // The upper-left corner is passed as the origin corner, so it lands on page point (0,0);
        // for ul (100,100) and lr (400,400) on a 612-by-792 page the scale is min(612/300,
        // 792/300) = 2.04, and lr maps to (612,612).
        transform = getMap(ulx,uly,lrx,lry,0,0,this.width,this.height);
        Point2D.Double ul = new Point2D.Double(ulx,uly);
        Point2D.Double lr = new Point2D.Double(lrx,lry);
        // For a Point2D.Double source and a null destination, AffineTransform returns a new
        // Point2D.Double, so the casts hold.
        ul = (Point2D.Double) transform.transform(ul, null);
        lr = (Point2D.Double) transform.transform(lr, null);
        // llx and lly come from the mapped upper-left corner, which getMap sends to (0,0) whenever
        // the scale is finite.
        llx = ul.getX();
        lly = ul.getY();
        urx = lr.getX();
        ury = lr.getY();

        if (backgroundColor != null) this.backgroundColor = backgroundColor;
        templates = new Hashtable();
    }


    public abstract void prepare() throws IOException;
    public abstract void finish() throws IOException;

    public abstract void setStrokeColor(Color c) throws IOException;
    public abstract void setStroke(Stroke s) throws IOException;
    public abstract void setStrokeTransparency(double t) throws IOException;
    public abstract void setFillColor(Color c) throws IOException;
    public abstract void setFillTransparency(double t) throws IOException;

    public abstract void strokeShape(Shape s) throws IOException;
    public void strokeShapes(Shape[] shapes) throws IOException {
        for (int i=0;i<shapes.length;i++) {
            strokeShape(shapes[i]);
        }
    }

    public abstract void fillShape(Shape s) throws IOException;
    public void fillShapes(Shape[] shapes) throws IOException {
        for (int i=0;i<shapes.length;i++) {
            fillShape(shapes[i]);
        }
    }
    
    public void drawShape(Shape s) throws IOException {
	// Filling first and stroking second leaves the outline drawn over the fill; PDF in this
	// package replaces this with one combined operator.
	fillShape(s);
	strokeShape(s);
    }

    /**
     * Fills the whole width-by-height page. The rectangle is already in page units, so it is filled
     * without the transform.
     */
    protected void fillPage() throws IOException {
        AffineTransform map = transform;
        transform = new AffineTransform();
        fillShape(new Rectangle2D.Double(0, 0, width, height));
        transform = map;
    }

    public void drawShapes(Shape[] shapes) throws IOException {
        for (int i=0;i<shapes.length;i++) {
            drawShape(shapes[i]);
        }
    }

    public void createTemplate(String name, Shape s) throws IOException {
        // Copies the shape's outline at this moment, so later changes to a mutable shape leave the
        // template as it was; a repeated name replaces the earlier path.
        GeneralPath path = new GeneralPath(s);
        templates.put(name,path);
    }
    
    protected Shape getTemplate(String name, AffineTransform at) {
        GeneralPath path = (GeneralPath) templates.get(name);
        if (path != null) {
            // The clone is transformed so the stored path stays as created and can be reused with
            // other transforms; an unknown name returns null, which the callers below skip without
            // drawing anything.
            path= (GeneralPath) path.clone();
            path.transform(at);
        }
        return path;        
    }
    
    public void strokeTemplate(String name, AffineTransform at) throws IOException {
        Shape s = getTemplate(name,at);
        if (s != null) strokeShape(s);
    }
    
    public void strokeTemplates(String name, AffineTransform[] a) throws IOException {
        for (int i=0;i<a.length;i++) {
            strokeTemplate(name,a[i]);
        }
    }
    
    public void fillTemplate(String name, AffineTransform at) throws IOException {
        Shape s = getTemplate(name,at);
        if (s != null) fillShape(s);
    }
    
    public void fillTemplates(String name, AffineTransform[] a) throws IOException {
        for (int i=0;i<a.length;i++) {
            fillTemplate(name,a[i]);
        }
    }
    
    public void drawTemplate(String name, AffineTransform at) throws IOException {
        Shape s = getTemplate(name,at);
        if (s != null) drawShape(s);
    }

    public void drawTemplates(String name, AffineTransform[] a) throws IOException {
        for (int i=0;i<a.length;i++) {
            drawTemplate(name,a[i]);
        }
    }

    /**
     * Applies a uniform scale, keeping each axis's direction, then shifts so that orig_ll lands on
     * the origin. Equal orig coordinates give an infinite or NaN scale rather than an exception.
     */
    public static AffineTransform getMap(double orig_ll_x, double orig_ll_y, double orig_ur_x, double orig_ur_y,
                                         double dest_ll_x, double dest_ll_y, double dest_ur_x, double dest_ur_y) {
        AffineTransform at = new AffineTransform();
        double scale_x, scale_y;
        // Each ratio is destination extent over origin extent, so an origin whose upper y lies
        // below its lower y gives a negative scale_y.
        scale_x = (dest_ur_x-dest_ll_x)/(orig_ur_x-orig_ll_x);
        scale_y = (dest_ur_y-dest_ll_y)/(orig_ur_y-orig_ll_y);
        // The smaller ratio keeps the aspect ratio and makes the whole region fit in both
        // directions. A negative ratio, as when orig_ll is the upper corner, flips that axis only.
        double t = Math.min(Math.abs(scale_x), Math.abs(scale_y));
        at.scale(Math.signum(scale_x)*t, Math.signum(scale_y)*t);
        // Because translate is concatenated after scale, it acts on the point first, so p goes to
        // scale times (p minus orig_ll): with orig_ll (100,100) and scale 2.04, (110,110) becomes
        // (20.4,20.4); dest_ll enters only through the ratios.
        at.translate(-orig_ll_x,-orig_ll_y);
        return at;
    }

    public static String truncate(double d) {
        return truncator.format(d);
    }
    
}
