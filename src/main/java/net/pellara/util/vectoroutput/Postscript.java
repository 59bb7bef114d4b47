/*
 * Writes a single-page Encapsulated PostScript text file describing Java2D shapes. prepare opens a
 * PrintStream on the inherited output stream, writes the header comments and bounding boxes, saves
 * the graphics state with gsave and clips to the llx, lly, urx, ury rectangle. finish closes this
 * with grestore and the trailer, so prepare must come first and finish last. Each strokeShape or
 * fillShape call writes a color only when it differs from the last one written, then the path
 * mapped by the inherited transform, then the paint operator. The output has no alpha, so
 * transparency is simulated by blending each color with the background color.
 */
package net.pellara.util.vectoroutput;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Postscript extends AbstractOutput {

    /**
     * Created in prepare; every method that writes output fails with a NullPointerException if
     * called before it.
     */
    private PrintStream printer;
    private String title, author, subject, keywords, creator;

    /**
     * Reset by outputPath from each shape's winding rule and printed by fillShape right after, so
     * it always matches the last path.
     */
    private String fillOperator = "fill";
    private String strokeOperator = "stroke";

    /**
     * currentColor starts null, so c.equals(currentColor) is false and the first setColor call
     * with a non-null color always writes a color.
     */
    private Color currentColor = null;
    private double currentTransparency = -1.0d;

    public Postscript(File outFile, Color backgroundColor,
    		double llx, double lly, double urx, double ury) throws IOException {
    	this(outFile, backgroundColor,
    			llx, lly, urx, ury,
                null, null, null, null, null);
    }

    public Postscript(File outFile, Color backgroundColor,
                double llx, double lly, double urx, double ury,
                String title, String author, String subject,
                String keywords, String creator) throws IOException {
        // Defaults the page size to 612 by 792 when only bounds are given.
        this(outFile, backgroundColor,
        		612.0d, 792.0d,
        		llx, lly, urx, ury,
        		title, author, subject, keywords, creator);
    }

    public Postscript(File outFile, Color backgroundColor,
                double width, double height,
                double llx, double lly, double urx, double ury) throws IOException {
        this(outFile, backgroundColor, width, height, llx, lly, urx, ury,
        		null, null, null, null, null);
    }
    public Postscript(File outFile, Color backgroundColor,
            double width, double height, 
            double llx, double lly, double urx, double ury,
            String title, String author, String subject,
            String keywords, String creator) throws IOException {
		// The bounds go to the base class unchanged, unlike the PNG output, which swaps the y
		// bounds.
		super(outFile, backgroundColor, width, height, llx, lly, urx, ury);

		this.title = title;
		this.author = author;
		this.subject = subject;
		this.keywords = keywords;
		this.creator = creator;
	}

    public void prepare() throws IOException {
        printer = new PrintStream(outStream);

        // document header comments
        printer.println("%!PS-Adobe-3.0 EPSF-3.0");
        if (title != null)
            printer.println("%%Title (" + title + ")");
        if (author != null)
            printer.println("%%Author (" + author + ")");
        if (subject != null)
            printer.println("%%Subject (" + subject + ")");
        if (keywords != null)
            printer.println("%%Keywords (" + keywords + ")");
        if (creator != null)
            printer.println("%%Creator (" + creator + ")");

        printer.println("%%Producer (LogN Java Shape to PDF Converter)");

        String creationDate = 
            new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        printer.println("%%CreationDate (D:" + creationDate + ")");
        printer.println("%%DocumentData: Clean7Bit");
        printer.println("%%Origin: 0 0");
        // The integer box rounds outward so it encloses the exact one: bounds 100.4, 100.6, 399.2,
        // 399.8 give 100 100 400 400.
        printer.println("%%BoundingBox: " + 
        		(int) Math.floor(llx) + " " + 
        		(int) Math.floor(lly) + " " + 
        		(int) Math.ceil(urx) + " " +
                (int) Math.ceil(ury));
        printer.println("%%HiresBoundingBox: " + llx + " " + lly + " " + 
                          urx + " " + ury);
        printer.println("%%ExactBoundingBox: " + llx + " " + lly + " " + 
                          urx + " " + ury);

        printer.println("%%LanguageLevel: 2");
        printer.println("%%Pages: 1");
        printer.println("%%Page: 1");
        printer.println("%%EndComments\n");

        // This gsave is paired with the grestore in finish, so the clip below applies to
        // everything drawn in between.
        printer.println("\ngsave");
        printer.println("newpath");
        // The clip rectangle is written in raw bounds coordinates, whereas shape paths pass
        // through the transform in outputPath.
        printer.println(llx + " " + lly + " moveto");
        printer.println(urx + " " + lly + " lineto");
        printer.println(urx + " " + ury + " lineto");
        printer.println(llx + " " + ury + " lineto");
        printer.println("closepath");
        printer.println("clip");
        
        // handle background
        if (backgroundColor != null) {
        	setFillColor(backgroundColor);
        	// fillColor stays the background color until it is changed.
        	fillPage();
        } else {
            // setColor blends against backgroundColor, so it must be non-null before the first
            // shape is drawn.
            backgroundColor = Color.white;
        }
    }

    public void finish() throws IOException {
        printer.println("\ngrestore");
        printer.println("\n%%Trailer\n\n%%EOF");
    }

    /**
     * Writes the blended color as setrgbcolor; stroke and fill share this one PostScript color, so
     * strokeShape and fillShape each call this before writing their path.
     */
    protected void setColor(Color c, double transparency) {
    	// Skip the output when the color is unchanged
        if (c.equals(currentColor) && transparency == currentTransparency) {
            return;
        }

        currentColor = c;
        currentTransparency = transparency;

        float[] primary = c.getRGBColorComponents(null);
        float[] secondary = backgroundColor.getRGBColorComponents(null);

        // Blend the color with the background by its transparency
        double[] res = new double[3];
        for (int i=0; i<res.length; i++) {
            // Transparency acts as opacity: blue 0,0,1 at 0.5 over white 1,1,1 gives 0.5 0.5 1.0,
            // and 1.0 gives the plain color.
            res[i] = transparency*primary[i] + (1-transparency)*secondary[i];
        }

        printer.println(res[0] + " " + res[1] + " " + res[2] + " setrgbcolor");
    }

    public void setStrokeColor(Color color) {
        this.strokeColor = color;
    }

    public void setFillColor(Color color) {
        this.fillColor = color;
    }

    public void setStroke(Stroke stroke) {
        // Only BasicStroke is supported, since any other Stroke makes this cast throw
        // ClassCastException; unlike colors, stroke settings are written at once.
        BasicStroke bs = (BasicStroke) stroke;
        printer.println(bs.getLineWidth() + " setlinewidth");

        int postscriptcap = 0;
        // Maps Java cap codes onto PostScript's 0 butt, 1 round and 2 square; the join switch
        // below does the same for miter, round and bevel.
        switch (bs.getEndCap()) {
            case BasicStroke.CAP_BUTT:
                postscriptcap = 0;
                break;
            case BasicStroke.CAP_ROUND:
                postscriptcap = 1;
                break;
            case BasicStroke.CAP_SQUARE:
                postscriptcap = 2;
                break;
        }
        printer.println(postscriptcap + " setlinecap");

        int postscriptjoin = 0;
        switch (bs.getLineJoin()) {
            case BasicStroke.JOIN_MITER:
                postscriptjoin = 0;
                break;
            case BasicStroke.JOIN_ROUND:
                postscriptjoin = 1;
                break;
            case BasicStroke.JOIN_BEVEL:
                postscriptjoin = 2;
                break;
        }
        printer.println(postscriptjoin + " setlinejoin");

        printer.println(bs.getMiterLimit() + " setmiterlimit");

        float[] dashes = bs.getDashArray();
        // A dash array of 5, 3 with phase 0 prints "[5.0 3.0 ] 0.0 setdash", while null resets to
        // a solid line.
        if (dashes != null) {
            printer.print("[");
            for (int i=0; i<dashes.length; i++) {
                printer.print(dashes[i] + " ");
            }
            printer.println("] "+bs.getDashPhase() + " setdash");
        } else {
            printer.println("[] 0 setdash");
        }
    }


    public void setStrokeTransparency(double strokeTransparency) {
        this.strokeTransparency = strokeTransparency;
    }

    public void setFillTransparency(double fillTransparency) {
        this.fillTransparency = fillTransparency;
    }

    protected void outputPath(Shape s) throws IOException {
        printer.println("newpath");
        // Passing the transform here makes the iterator return already transformed coordinates, so
        // no transform is written to the file.
        PathIterator pi = s.getPathIterator(transform);

        if (pi.getWindingRule() == PathIterator.WIND_EVEN_ODD) {
            fillOperator = "eofill";
        } else {
            fillOperator = "fill";
        }

        while(!(pi.isDone())) {
            // currentSegment fills up to six values: one point for moveto and lineto, and three
            // points for curveto.
            double[] coords = new double[6];
            switch(pi.currentSegment(coords)) {
                case PathIterator.SEG_MOVETO:
                    printer.println(truncate(coords[0]) + " " + 
                            truncate(coords[1]) + " moveto");
                    break;
                case PathIterator.SEG_LINETO:
                    printer.println(truncate(coords[0]) + " " + 
                            truncate(coords[1]) + " lineto");
                    break;
                case PathIterator.SEG_QUADTO:
                    System.err.println("Quadric Curve " + coords[0] + " " +
                            coords[1] + " " + coords[2] + " " + coords[3] +
                            " NOT IMPLEMENTED");
                    break;
                case PathIterator.SEG_CUBICTO:
                    printer.println(truncate(coords[0]) + " " + 
                            truncate(coords[1]) + " " +
                            truncate(coords[2]) + " " + 
                            truncate(coords[3]) + " " +
                            truncate(coords[4]) + " " + 
                            truncate(coords[5]) + " curveto");
                    break;
            }
            pi.next();
        }
        printer.println("closepath");
    }

    public void strokeShape(Shape s) throws IOException {
        setColor(strokeColor, strokeTransparency);
        outputPath(s);
        printer.println(strokeOperator);
    }

    public void fillShape(Shape s) throws IOException {
        setColor(fillColor, fillTransparency);
        outputPath(s);
        printer.println(fillOperator);
    }

    public void drawTemplates(String name, AffineTransform[] transforms) throws IOException {
        // All fills are written before any stroke, so a later template's fill cannot cover an
        // earlier template's outline.
        for (int i=0; i < transforms.length; i++) {
            fillTemplate(name, transforms[i]);
        }
        for (int i=0; i < transforms.length; i++) {
            strokeTemplate(name, transforms[i]);
        }
    }

    public static void main(String[] args) {
        File out = new File(args[0]);
        try {
            // Demo writing a square clipped to 100 to 400 with sample metadata to the file named
            // by args[0]; the null background means no background fill.
            Postscript ps = new Postscript(out, null,
            		612.0d, 792.0d,
            		100.0d, 100.0d, 400.0d, 400.0d,
                                           "Test of PS code", "Alex Sample",
                                           "This is a test", "test ps",
                                           "The main() method of the PS code");
            ps.prepare();
            ps.setStroke(new BasicStroke());
            ps.setStrokeColor(Color.black);
            ps.strokeShape(new Rectangle2D.Double(110.0d, 110.0d,
                                                  280.0d, 280.0d));
            ps.setFillColor(Color.blue);
            ps.fillShape(new Rectangle2D.Double(150.0d, 150.0d,
                                                100.0d, 200.0d));
            ps.drawShape(new Ellipse2D.Double(120.0d, 120.0d,
                                              200.0d, 100.0d));
            ps.finish();
        } catch (IOException ie) {
            System.err.println("Caught IO Exception" + ie.getMessage());
            ie.printStackTrace();
        }
    }
}
