/*
 * Declares the drawing operations shared by the vector and raster outputs. Colors, transparencies
 * and a stroke set the current state, then stroke, fill and draw calls paint single shapes, arrays
 * of shapes or named templates placed by affine transforms. In the PNG and Postscript
 * implementations, prepare creates the drawing target and must precede the other calls, and finish
 * completes the output.
 */
package net.pellara.util.vectoroutput;

import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.io.IOException;

public interface VectorOutput {

    public abstract void prepare() throws IOException;

    public abstract void finish() throws IOException;

    public abstract void setStrokeColor(Color strokeColor) throws IOException;
    
    public abstract void setStroke(Stroke stroke) throws IOException;
    
    /**
     * In both implementations the value is used as opacity, with 1.0 fully covering and 0.0
     * invisible.
     */
    public abstract void setStrokeTransparency(double strokeTransparency) throws IOException;
    
    public abstract void setFillColor(Color fillColor) throws IOException;

    public abstract void setFillTransparency(double fillTransparency) throws IOException;

    public abstract void strokeShape(Shape s) throws IOException;

    public abstract void strokeShapes(Shape[] shapes) throws IOException;

    public abstract void fillShape(Shape s) throws IOException;

    public abstract void fillShapes(Shape[] shapes) throws IOException;

    public abstract void drawShape(Shape s) throws IOException;

    public abstract void drawShapes(Shape[] shapes) throws IOException;

    public abstract void createTemplate(String name, Shape s) throws IOException;

    public abstract void strokeTemplate(String name,
            AffineTransform transform) throws IOException;

    public abstract void strokeTemplates(String name,
            AffineTransform[] transforms) throws IOException;

    public abstract void fillTemplate(String name,
            AffineTransform transform) throws IOException;

    public abstract void fillTemplates(String name,
            AffineTransform[] transforms) throws IOException;

    public abstract void drawTemplate(String name,
            AffineTransform transform) throws IOException;

    /**
     * Postscript implements this by filling at every transform before stroking at any of them.
     */
    public abstract void drawTemplates(String name,
            AffineTransform[] transforms) throws IOException;

}
