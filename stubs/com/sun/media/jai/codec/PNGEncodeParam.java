/*
 * Stand-in for the Java Advanced Imaging class of this name, which no package registry here
 * serves. It holds only the member that net.pellara.util.vectoroutput.PNG calls; javax.imageio
 * chooses the PNG encoding settings itself.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;

public class PNGEncodeParam {

    private PNGEncodeParam() {
    }

    /** Default encoding settings for image. */
    public static PNGEncodeParam getDefaultEncodeParam(RenderedImage image) {
        return new PNGEncodeParam();
    }
}
