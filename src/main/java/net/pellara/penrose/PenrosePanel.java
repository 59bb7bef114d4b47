/*
 * Renders the Penrose tiling into an offscreen image and shows it through a separate preview
 * transform, so dragging and zooming move the existing picture at once while the tiling is only
 * re-rendered by redraw or paintShape. recalc derives viewportTransform, which maps Penrose
 * coordinates to pixels, from scale and center and pushes the visible size and offset to the
 * shared PenroseApplet.penroseTiling. Mouse handlers update center, scale and previewTransform,
 * and report coordinates or the mode in PenroseApplet.statusBar.
 */
package net.pellara.penrose;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * The area displayed by the applet, as well as handling mouse decisions
 */
public class PenrosePanel extends JPanel implements MouseListener, 
						    MouseMotionListener {

    /**
     * Last rendered tiling, in panel pixels; starts as a 1x1 image until the first redraw or
     * paintShape.
     */
    protected 	BufferedImage	viewport;
    /**
     * Pan and zoom applied on screen since the last render; reset to identity whenever the tiling
     * is re-rendered.
     */
    protected	AffineTransform	previewTransform;
    protected 	AffineTransform	viewportTransform;

    protected 	int		appWidth;
    protected	int		appHeight;

    protected 	double		centerX;
    protected 	double		centerY;
    /**
     * Pixels per Penrose unit.
     */
    protected 	double		scale;
    protected	double		zoomFactor;

    private int pressX, pressY, releaseX, releaseY;
    private static final Point2D.Double zero = new Point2D.Double(0,0);
    /**
     * All three start out sharing one origin point; they are only ever replaced, never changed in
     * place.
     */
    private Point2D.Double press = zero, release = zero, center = zero;

    public PenrosePanel() {
	super();
	this.setBackground(PenroseTiling.backgroundColor);
	this.addMouseMotionListener(this);
	this.addMouseListener(this);
	viewportTransform = new AffineTransform();
	previewTransform = new AffineTransform();
	// default scale and zoom
	scale = 100.0;
	zoomFactor = 1.0;
	viewport = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
    }

    /**
     * Scales first, then centers, then shifts by -center, so center lands mid-panel; e.g. an
     * 800-pixel width at scale 100 gives the tiling a visible width of 8 units.
     */
    protected void recalc() {
	viewportTransform = new AffineTransform();
	appWidth = this.getWidth();
	appHeight = this.getHeight();
	PenroseApplet.penroseTiling.setDimensions(appWidth/scale, appHeight/scale);
	PenroseApplet.penroseTiling.setOffset(center.getX(), center.getY());
	viewportTransform.scale(scale, scale);
	viewportTransform.translate(appWidth/(2.0*scale), 
				    appHeight/(2.0*scale));
	viewportTransform.translate(-center.getX(), -center.getY());
    }

    public void recompute() {
	recalc();
	// Draws straight onto the panel's own graphics rather than into viewport.
	Graphics2D g = (Graphics2D)this.getGraphics();
	g.setTransform(this.viewportTransform);
	PenroseApplet.penroseTiling.recomputeEmpire(g);
	g.dispose();
    }


    public void redraw() {
	recalc();
	viewport = new BufferedImage(appWidth, appHeight, 
				     BufferedImage.TYPE_INT_RGB);
	Graphics2D g = viewport.createGraphics();
	g.setBackground(PenroseTiling.backgroundColor);
	g.clearRect(0,0,appWidth,appHeight);
	g.setTransform(viewportTransform);
	PenroseApplet.penroseTiling.renderTiling(g);
	g.dispose();
	// The new image already reflects the current center and scale, so any preview pan or zoom is
	// dropped.
	previewTransform = new AffineTransform();
	releaseX = pressX;
	releaseY = pressY;
	this.repaint();
    }

    /**
     * The shape is drawn with viewportTransform, so it is given in Penrose coordinates.
     */
    public void paintShape(java.awt.Shape shape, Color color, boolean filled) {
	recalc();
	viewport = new BufferedImage(appWidth, appHeight, 
				     BufferedImage.TYPE_INT_RGB);
	Graphics2D g = viewport.createGraphics();
	g.setBackground(PenroseTiling.backgroundColor);
	g.clearRect(0,0,appWidth,appHeight);
	g.setTransform(viewportTransform);
	PenroseApplet.penroseTiling.renderTiling(g);

	// reset any panning
	previewTransform = new AffineTransform();
	releaseX = pressX;
	releaseY = pressY;
	
	// now draw the shape over the tiling
	g.setColor(color);
	if (filled) g.fill(shape);
	else g.draw(shape);
	g.dispose();

	this.repaint();
    }

    public void paintComponent(Graphics g) {
	super.paintComponent(g);
	((Graphics2D)g).drawRenderedImage(viewport, previewTransform);
    }

    public void setZoom(double zf) {
	// A factor of 1 is read as 'back to unit scale': with scale 100, zoomFactor becomes 0.01 and
	// the next zoom() brings scale to 1.
	if ((zf == 1.0) && (scale != 1.0)) zoomFactor = 1/scale;
	else zoomFactor = zf;
    }

    public double getZoom() {
	return zoomFactor;
    }

    public void zoom() {
	double zoomX = previewTransform.getTranslateX();
	double zoomY = previewTransform.getTranslateY();
	// Maps the panel's middle back through previewTransform into image coordinates; this holds as
	// long as previewTransform only translates and scales.
	zoomX = ((appWidth/2)-zoomX)/previewTransform.getScaleX();
	zoomY = ((appHeight/2)-zoomY)/previewTransform.getScaleY();
	// Shifting by (1-f) times that point before scaling by f keeps it fixed under the panel's
	// middle.
	double newX = (1-zoomFactor)*zoomX;
	double newY = (1-zoomFactor)*zoomY;
	previewTransform.translate(newX, newY);
	// Only the preview is rescaled here; the tiling keeps its old resolution until the next
	// redraw.
	scale *= zoomFactor;
	previewTransform.scale(zoomFactor, zoomFactor);
	this.repaint();
    }


    public Point2D.Double screenToPenrose(int screenX, int screenY) {
	return screenToPenrose(new Point2D.Double(screenX, screenY), viewportTransform);
    }

    public static Point2D.Double screenToPenrose(Point2D.Double screen, AffineTransform trans) {
	try {
	    // Returns the origin when the transform cannot be inverted, e.g. when scale is 0.
	    return (Point2D.Double)trans.inverseTransform(screen, null);
	} catch (NoninvertibleTransformException noninv) {
	    return (new Point2D.Double(0.0,0.0));
	}
    }

    public void mousePressed(MouseEvent e) {
	pressX = e.getX();
	pressY = e.getY();
	press = screenToPenrose(pressX, pressY);
    }

    public void mouseDragged(MouseEvent e) {
	releaseX = e.getX();
	releaseY = e.getY();
	// The pixel delta is divided by the preview scale because translate works in the transform's
	// pre-scale units.
	previewTransform.translate(
				   (releaseX-pressX)/previewTransform.getScaleX(),
				   (releaseY-pressY)/previewTransform.getScaleY());
	// The press point is moved along, so each drag event adds only its own increment.
	pressX = releaseX;
	pressY = releaseY;
	this.repaint();
    }

    public void mouseReleased(MouseEvent e) {
	releaseX = e.getX();
	releaseY = e.getY();
	release = screenToPenrose(releaseX, releaseY);
	previewTransform.translate(
				   (releaseX-pressX)/previewTransform.getScaleX(),
				   (releaseY-pressY)/previewTransform.getScaleY());
	pressX = releaseX;
	pressY = releaseY;
	// Both points come from the same, unchanged viewportTransform, so their difference is the drag
	// in Penrose units; dragging right lowers center.x and the view follows the image.
	double x = press.getX() - release.getX();
	double y = press.getY() - release.getY();
	center = new Point2D.Double(center.getX() + x, center.getY() + y);
	// Updates viewportTransform and the tiling offset, but viewport is not re-rendered here.
	recalc();
	this.repaint();
    }
    
    public void mouseMoved(MouseEvent e) {
	Point2D pt = screenToPenrose(e.getX(), e.getY());
	PenroseApplet.statusBar.setText("Penrose Coordinates: " + pt.getX() + ", "
				        + pt.getY());
    }


    public void mouseClicked(MouseEvent e) {
	pressX = e.getX();
	pressY = e.getY();
	center = screenToPenrose(pressX, pressY);
	// Slides the preview so the clicked pixel moves to the panel's middle, matching the new
	// center.
	previewTransform.translate(
				   (appWidth/2-pressX)/previewTransform.getScaleX(),
				   (appHeight/2-pressY)/previewTransform.getScaleY());

	// The zoom modes zoom by the current factor, by 2 and by 0.5. Other modes only recenter.
	switch (PenroseApplet.currentMode) {
	    case PenroseApplet.M_ZOOM:
		zoom();
		break;

	    case PenroseApplet.M_ZOOM_IN:
		// Leaves zoomFactor at 2 for later plain zoom clicks.
		this.setZoom(2);
		zoom();
		break;

	    case PenroseApplet.M_ZOOM_OUT:
		this.setZoom(.5);
		zoom();
		break;

	    default:
		PenroseApplet.statusBar.setText("Recentered At Penrose Coordinates: " +
					   center.getX() + ", " + center.getY());
		break;
	}
	recalc();
    }

    public void mouseExited(MouseEvent e) {
	// Shows the current mode's name once the pointer leaves the panel.
	PenroseApplet.statusBar.setText(PenroseApplet.modes[PenroseApplet.currentMode]);
    }
    public void mouseEntered(MouseEvent e) {}
}
