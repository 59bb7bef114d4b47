/*
 * Writes a one-page PDF file whose drawing operators are Deflate-compressed. prepare writes the
 * header and objects 1 to 5 up to the start of the content stream, then moves the writer onto a
 * compressing stream; the color, stroke and shape methods append operators to it; finish closes
 * the stream and writes the length, info dictionary, cross-reference table and trailer. Calls must
 * follow that order, since drawing writes through the printer that prepare creates, and bytesOut
 * carries each object's byte offset from one phase to the next.
 */
package net.pellara.util.vectoroutput;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class PDF extends AbstractOutput {
    private DataOutputStream printer;
    private Deflater compress;
    private DeflaterOutputStream compressStream;
    /**
     * Entry i holds the file offset of object i+1, entry 7 holds the offset of the cross-reference
     * table, and entry 5 first marks where compressed data begins before finish reuses it for
     * object 6.
     */
    private int[] bytesOut;
    private String title,author,subject,keywords,creator;
    
    /**
     * The fill and fill-and-stroke operators; outputPath switches them to the even-odd forms f*
     * and B* per path, while the stroke operator never changes.
     */
    private String F = "f";
    private String S = "S";
    private String FAS = "B";

    public PDF(File f,
               Color backgroundColor,
               double ul_x, double ul_y,
               double lr_x, double lr_y)
        throws IOException {
        this(f,backgroundColor,
             ul_x,ul_y,lr_x,lr_y,
             null,null,null,null,null);
    }

    public PDF(File f,
               Color backgroundColor,
               double ul_x, double ul_y,
               double lr_x, double lr_y,
               String title, String author,
               String subject, String keywords,
               String creator)
        throws IOException {
        // 612 by 792 points is 8.5 by 11 inches at the 72 points per inch that PDF uses.
        this(f, backgroundColor, 612, 792,
             ul_x,ul_y,lr_x,lr_y,title,author,subject,
             keywords,creator);
    }

    public PDF(File f,
               Color backgroundColor,
               double width, double height,
               double ul_x, double ul_y,
               double lr_x, double lr_y)
        throws IOException {
        this(f,backgroundColor,
             width,height,
             ul_x,ul_y,lr_x,lr_y,
             null,null,null,null,null);
    }

    public PDF(File f,
               Color backgroundColor,
               double width, double height,
               double ul_x, double ul_y,
               double lr_x, double lr_y,
               String title, String author,
               String subject, String keywords,
               String creator)
        throws IOException {
        super(f,backgroundColor,width,height,ul_x,ul_y,lr_x,lr_y);
        this.title = title;
        this.author = author;
        this.subject = subject;
        this.keywords = keywords;
        this.creator = creator;
        bytesOut = new int[8];
        bytesOut[0] = 0;
        // One Deflater serves the whole content stream; finish reads its total output to learn the
        // compressed length.
        compress = new Deflater(Deflater.BEST_COMPRESSION);
    }

    public void prepare() throws IOException {
        printer = new DataOutputStream(outStream);
        printer.writeBytes("%PDF-1.3\n");
        // A comment line holding four bytes above 127 follows the version line, the usual PDF sign
        // that the file contains binary data.
        printer.writeBytes("%");
        printer.write(0xde);
        printer.write(0xad);
        printer.write(0xbe);
        printer.write(0xef);
        printer.writeBytes("\n");


        // size() counts every byte written through this wrapper, which started at the file's first
        // byte, so it equals the offset where the next object begins.
        bytesOut[0] = printer.size();
        printer.writeBytes("1 0 obj\n");
        printer.writeBytes("  <<\n");
        printer.writeBytes("     /Type /Catalog\n");
        printer.writeBytes("     /Outlines 2 0 R\n");
        printer.writeBytes("     /Pages 3 0 R\n");
        printer.writeBytes("  >>\n");
        printer.writeBytes("endobj\n\n");

        bytesOut[1] = printer.size();
        printer.writeBytes("2 0 obj\n");
        printer.writeBytes("  <<\n");
        printer.writeBytes("     /Type /Outlines\n");
        printer.writeBytes("     /Count 0\n");
        printer.writeBytes("  >>\n");
        printer.writeBytes("endobj\n\n");

        bytesOut[2] = printer.size();
        printer.writeBytes("3 0 obj\n");
        printer.writeBytes("  <<\n");
        printer.writeBytes("     /Type /Pages\n");
        printer.writeBytes("     /Kids [4 0 R]\n");
        printer.writeBytes("     /Count 1\n");
        printer.writeBytes("  >>\n");
        printer.writeBytes("endobj\n\n");

        bytesOut[3] = printer.size();
        printer.writeBytes("4 0 obj\n");
        printer.writeBytes("  <<\n");
        printer.writeBytes("     /Type /Page\n");
        printer.writeBytes("     /Parent 3 0 R\n");
        // Flooring the lower corner and ceiling the upper one gives an integer box enclosing the
        // mapped region; the main example yields [0 0 612 612].
        printer.writeBytes("     /MediaBox [" + (int) Math.floor(llx) + " " 
                           + (int) Math.floor(lly) + " " + (int) Math.ceil(urx)
                           + " " + (int) Math.ceil(ury) + "]\n");
        printer.writeBytes("     /Contents 5 0 R\n");
        printer.writeBytes("     /Resources << /ProcSet [/PDF] >>\n");
        printer.writeBytes("  >>\n");
        printer.writeBytes("endobj\n\n");
        
        bytesOut[4] = printer.size();
        printer.writeBytes("5 0 obj\n");
        // The length is an indirect reference to object 6 because the compressed size is known
        // only once finish has run.
        printer.writeBytes("  << /Length 6 0 R /Filter /FlateDecode >>\n");
        printer.writeBytes("stream\n");
        bytesOut[5] = printer.size();
        printer.flush();
        
        // Begin Flate Compression
        compressStream = new DeflaterOutputStream(outStream,compress);
        // From here size() restarts at zero and counts uncompressed bytes, so no offsets are taken
        // until finish returns to the raw stream.
        printer = new DataOutputStream(compressStream);
        
        printer.writeBytes("q\n");
        if (backgroundColor != null) {
            setFillColor(backgroundColor);
            // fillTransparency is still 1 here, so setColor yields exactly the background color
            // and the whole page is painted with it.
            fillPage();
        } else {
            // Without a background, white becomes the color that transparencies blend against;
            // setColor reads it and needs it to be non-null.
            backgroundColor = Color.white;
        }
    }

    public void finish() throws IOException {
        printer.writeBytes("Q\n");
        // Writes the remaining compressed data while leaving outStream open for the objects that
        // follow.
        compressStream.finish();
        // Compressed byte count plus the stream's starting offset gives the offset just past the
        // stream data, e.g. a stream starting at 600 with 1000 compressed bytes ends at 1600.
        int stream_extent = compress.getTotalOut() + bytesOut[5];
        // The fresh wrapper counts from zero, so each later offset is stream_extent plus its
        // size().
        printer = new DataOutputStream(outStream);
        printer.writeBytes("endstream\n");
        printer.writeBytes("endobj\n\n");

        // After "endstream", "endobj" and a blank line, 18 bytes, object 6 in that example begins
        // at 1618; entry 5 now holds this offset instead of the stream start.
        bytesOut[5] = stream_extent + printer.size();
        printer.writeBytes("6 0 obj\n");
        printer.writeBytes(compress.getTotalOut() + "\n");
        printer.writeBytes("endobj\n\n");
        // The Deflater's count has been read for the last time; its native memory goes now.
        compress.end();

        bytesOut[6] = stream_extent + printer.size();
        printer.writeBytes("7 0 obj\n");
        printer.writeBytes("  <<\n");
        // Only the metadata strings that were given are written, each escaped so it cannot close
        // the literal early.
        if (title != null) {
            printer.writeBytes("     /Title (" + escape(title) + ")\n");
        }
        if (author != null) {
            printer.writeBytes("     /Author (" + escape(author) + ")\n");
        }
        if (subject != null) {
            printer.writeBytes("     /Subject (" + escape(subject) + ")\n");
        }
        if (keywords != null) {
            printer.writeBytes("     /Keywords (" + escape(keywords) + ")\n");
        }
        if (creator != null) {
            printer.writeBytes("     /Creator (" + escape(creator) + ")\n");
        }
        printer.writeBytes("     /Producer (LogN Java Shape to PDF Converter)\n");
        // PDF dates are D: followed by year, month, day, hour, minute and second, here in local
        // time without a zone offset.
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMddHHmmss" );
        String date = sdf.format( new Date( ) );
        printer.writeBytes("     /CreationDate (D:" + date + ")\n");
        printer.writeBytes("  >>\n");
        printer.writeBytes("endobj\n\n");
        
	bytesOut[7] = stream_extent + printer.size();
        
	printer.writeBytes("xref\n");
	// Eight entries: the free entry for object 0 and one for each of objects 1 to 7.
	printer.writeBytes("0 " + bytesOut.length + "\n");
	printer.writeBytes("0000000000 65535 f \n");
	// Stops before the last element, which holds the table's own offset rather than an object's.
	for (int i=0;i<bytesOut.length-1;i++) {
            StringBuffer s = new StringBuffer();
            s.append(bytesOut[i]);
            // s does not change inside the loop, so this pads to ten digits: offset 15 becomes
            // "0000000015 00000 n ", keeping every entry at the fixed 20 bytes.
            for (int j=0;j<10-s.length();j++) {
                printer.writeBytes("0");
            }
            printer.writeBytes(s.toString() + " 00000 n \n");
	}
	
        printer.writeBytes("trailer\n");
        printer.writeBytes("  <<\n");
        printer.writeBytes("    /Size " + bytesOut.length + "\n");
        printer.writeBytes("    /Root 1 0 R\n");
        printer.writeBytes("    /Info 7 0 R\n");
        printer.writeBytes("  >>\n");
        printer.writeBytes("startxref\n");
        printer.writeBytes(bytesOut[bytesOut.length - 1] + "\n");
        printer.writeBytes("%%EOF\n");
    
    }

    /**
     * Escapes the backslashes and parentheses that would end or break a PDF literal string.
     */
    protected static String escape(String text) {
        return text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    /**
     * Transparency is imitated by mixing with the background color alone, not with shapes already
     * drawn: res = trans*c + (1-trans)*background, so red at 0.5 over white gives 1, 0.5, 0.5.
     */
    protected void setColor(Color c, double trans) throws IOException {
        float[] primary = c.getRGBColorComponents(null);
        float[] secondary = backgroundColor.getRGBColorComponents(null);
        double[] res = new double[3];
        for (int i=0; i < res.length; i++) {
            res[i] = trans*primary[i]+(1-trans)*secondary[i];
        }
        printer.writeBytes(res[0] + " " + res[1] + " " + res[2] + " ");
    }

    public void setStrokeColor(Color c) throws IOException {
        strokeColor = c;
        setColor(strokeColor, strokeTransparency);
        printer.writeBytes("RG\n");
    }

    public void setFillColor(Color c) throws IOException {
        fillColor = c;
        setColor(fillColor, fillTransparency);
        printer.writeBytes("rg\n");
    }

    /**
     * The cast throws ClassCastException for any Stroke other than BasicStroke; the width is
     * written unchanged, in page units, because only path coordinates pass through the transform.
     */
    public void setStroke(Stroke s) throws IOException {
        // So; make sure anything being passed to this is indeed from
        // BasicStroke (only real alternative would be to extend
        // BasicStroke for our own purposes...)
        BasicStroke bs = (BasicStroke) s;

        // Set stroke width
        printer.writeBytes(bs.getLineWidth() + " w\n");

        // Line Cap
        int cap = 0;
        // Java's cap and join constants map onto PDF codes 0, 1 and 2; any other value keeps code
        // 0.
        switch(bs.getEndCap()) {
            case BasicStroke.CAP_BUTT:
                cap = 0;
                break;
            case BasicStroke.CAP_ROUND:
                cap = 1;
                break;
            case BasicStroke.CAP_SQUARE:
                cap = 2;
                break;
        }
        printer.writeBytes(cap + " J\n");

        // Line Join
        int join = 0;
        switch(bs.getLineJoin()) {
            case BasicStroke.JOIN_MITER:
                join = 0;
                break;
            case BasicStroke.JOIN_ROUND:
                join = 1;
                break;
            case BasicStroke.JOIN_BEVEL:
                join = 2;
                break;
        }
        printer.writeBytes(join + " j\n");

        // Miter limit
        printer.writeBytes(bs.getMiterLimit() + " M\n");

        // Dash pattern
        float[] dash = bs.getDashArray();
        // A dash array {5, 3} with phase 0 is written as "[5.0 3.0 ] 0.0 d"; a null array writes
        // the solid pattern.
        if (dash != null) {
            printer.writeBytes("[");
            for (int i=0;i<dash.length;i++){
                printer.writeBytes(dash[i] + " ");
            }
            printer.writeBytes("] " + bs.getDashPhase() + " d\n");            
        } else {
            // Default Dash Pattern
            printer.writeBytes("[] 0 d\n");
        }
    }

    public void setStrokeTransparency(double t) throws IOException {
        strokeTransparency = t;
        // Re-emitting the stored color makes the new transparency take effect at once; that color
        // is black until one is set.
        setStrokeColor(strokeColor);
    }

    public void setFillTransparency(double t) throws IOException {
        fillTransparency = t;
        setFillColor(fillColor);
    }

    protected void outputPath(Shape s) throws IOException {
        // Passing the transform to getPathIterator yields coordinates already mapped into page
        // units.
        PathIterator pi = s.getPathIterator(transform);
        // fillShape and drawShape write the operator chosen here right after the path, so each
        // path is painted with its own winding rule.
        if (pi.getWindingRule() == PathIterator.WIND_EVEN_ODD) {
            F = "f*";
            FAS = "B*";
        } else {
            F = "f";
            FAS = "B";
        }
        while (!pi.isDone()) {
            double[] coords = new double[6];
            switch(pi.currentSegment(coords)) {
                case PathIterator.SEG_MOVETO:
                    printer.writeBytes(truncate(coords[0]) + " " + truncate(coords[1]) + " m\n");
                    break;
                case PathIterator.SEG_LINETO:
                    printer.writeBytes(truncate(coords[0]) + " " + truncate(coords[1]) + " l\n");
                    break;
                case PathIterator.SEG_QUADTO:
                    System.err.println("Quadric Curve " + coords[0] + " " + coords[1] + " " + coords[2] + " " + coords[3] + " NOT IMPLEMENTED");
                    break;
                case PathIterator.SEG_CUBICTO:
                    printer.writeBytes(truncate(coords[0]) + " " + truncate(coords[1]) + " " + truncate(coords[2]) + " " + truncate(coords[3]) + " " + truncate(coords[4]) + " " + truncate(coords[5]) + " c\n");
                    break;
                case PathIterator.SEG_CLOSE:
                    printer.writeBytes("h\n");
                    break;
            }
            pi.next();
        }
    }

    public void strokeShape(Shape s) throws IOException {
        outputPath(s);
        printer.writeBytes(S + "\n");
    }

    public void fillShape(Shape s) throws IOException {
        outputPath(s);
        printer.writeBytes(F + "\n");
    }
    
    /**
     * Unlike the inherited version, which writes the path twice, B or B* fills and strokes one
     * path with a single operator.
     */
    public void drawShape(Shape s) throws IOException {
	outputPath(s);
	printer.writeBytes(FAS + "\n");
    }
    /**
     * Writes a sample file to args[0]; the region 100..400 is scaled by 2.04, so the rectangle at
     * (110,110) starts at page point (20.4,20.4).
     */
    public static void main(String args[]) {
        File f = new File(args[0]);
        PDF p;
        try {
            p = new PDF(f,null,
                        612, 792,
                        100,100,400,400,
                        "Test of PDF code","Sample Author","This is a test","test pdf",
                        "The main() method of the PDF code");
            p.prepare();
            p.setStroke(new BasicStroke());
            p.setStrokeColor(Color.black);
            p.strokeShape(new Rectangle2D.Double(110,110,280,280));
            p.setFillColor(Color.blue);
            p.fillShape(new Rectangle2D.Double(150,150,100,200));
            p.drawShape(new Ellipse2D.Double(120,120,200,100));
            p.finish();
        } catch (IOException e) {
            System.err.println("Caught IO Exception" + e.getMessage());
            e.printStackTrace();
        }
    }
}
