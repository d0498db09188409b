/*
 * Shows a rotated image as an angle gauge, with an optional background and two optional marker
 * images, and draws a numeric readout and a small bar meter under it. setRotationAngle stores the
 * angle and the RC angle, feeds their difference through AvgFilter, passes the difference from
 * that running average into PeakMeter, then asks for a repaint. paintComponent reads both angles
 * and the PeakMeter state. getError reports the same peak-to-peak spread that is drawn in the peak
 * colour.
 */
package com.quaranor.bgc.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class AnglePanel extends JPanel {
    /**
     * Shared by every panel; the constructor sets its decimal separator to '.', so readouts such
     * as "12.5" do not follow the default locale.
     */
    private static final DecimalFormat df = new DecimalFormat("0.0");
    private final static Color colorBar = new Color(204,204,204);
    private final static Color colorPeak = new Color(0,153,255);
    /**
     * Degrees-to-pixels factor for the bar meter; paintComponent also multiplies both marker
     * angles by it.
     */
    private final static int ANG_METER_SCALE = 10;

    private BufferedImage img = null;
    private BufferedImage bgImg = null;
    private BufferedImage markerImg = null;
    private BufferedImage markerRCImg = null;
    private float rotationAngle = 0;
    private float RCAngle = 0;
    private PeakMeter peakMeter;
    private AvgFilter avgFilter;
 
    /**
     * Only imgURL is required; each of the other three images is skipped when its URL is null, and
     * the matching drawing step in paintComponent is then left out.
     */
    public AnglePanel(URL imgURL, URL bgImgURL, URL markerImgURL, URL markerRCImgURL) throws IOException {        
        img = ImageIO.read(imgURL);
        if(bgImgURL!=null)
			bgImg = ImageIO.read(bgImgURL);
        if(markerImgURL!=null)
			markerImg = ImageIO.read(markerImgURL);
        if(markerRCImgURL!=null)
        	markerRCImg = ImageIO.read(markerRCImgURL);
        setVisible(true);
        DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        
        // Both use 20, so the peak readout and the bar cover the last 20 calls to
        // setRotationAngle, and the average weighs each new error by 1/21.
        peakMeter = new PeakMeter(20);
        avgFilter = new AvgFilter(20);
        setOpaque(false); // makes panel transparent
    }

    public static int constrain(int val, int min, int max){
		return (val > max ? max: val < min?min:val);
	}
    
    public void paintComponent(Graphics g) {
    	super.paintComponent(g);
    	Graphics2D g2d = (Graphics2D) g;

        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        //Arrow center
        int spanX = (getWidth()-img.getWidth())/2;
        // Without a background, the image gets the same offset from the top as from the left.
        int spanY = spanX;
        
        //background
        if(bgImg!=null) {
        	// With a background, the image is centred vertically within the background's height,
        	// and the background is centred horizontally and drawn from the top.
        	spanY = (bgImg.getHeight()-img.getHeight())/2;
        	int bgSpan = (getWidth()-bgImg.getWidth())/2;
            g2d.drawImage(bgImg, bgSpan, 0, this);
        }
        int centerX = getWidth()/2;
        // The rotation centre is the middle of the image as placed, so the image turns in place.
        int centerY = img.getHeight()/2+spanY;

        // meters
        int y = getHeight()-30;

        g2d.setFont(new Font("Arial", Font.BOLD, 12));
        // label
        g2d.setColor(colorBar);
        // The left readout is the raw angle and the right one is max minus min from PeakMeter; for
        // example, min -0.4 and max 1.1 give "1.5".
        g2d.drawString(df.format(rotationAngle), centerX - 20 , y);
        g2d.setColor(colorPeak);
        g2d.drawString(df.format(peakMeter.getMax() - peakMeter.getMin()), centerX + 10, y);
        
        // bar
        y += 5;
        g2d.setColor(colorBar);
        // The current deviation is scaled by 10 px per degree and clamped to 50 px either side of
        // centre; for example, 2.37 becomes 23 px drawn right of centre, -7 becomes -50 drawn
        // left, and 0 draws nothing.
        int size = constrain((int)(peakMeter.getCur()*ANG_METER_SCALE), -50, 50);
        if(size > 0)
        	g2d.fillRect(centerX, y, size, 10);
        else if(size <0)
        	g2d.fillRect(centerX+size, y, -size, 10);
        
        g2d.setColor(colorPeak);
        // The min tick stays on the left half and the max tick on the right half, so a min above
        // zero still sits at centre; each tick is 2 px wide, centred on its position.
        int min = constrain((int)(peakMeter.getMin()*ANG_METER_SCALE), -50, 0);
        g2d.fillRect(centerX +min-1, y, 2, 10); // min
        int max = constrain((int)(peakMeter.getMax()*ANG_METER_SCALE), 0, 50);
        g2d.fillRect(centerX +max-1, y, 2, 10); // max
        

        // Rotations on g2d accumulate, so each later step adds only the difference from the angle
        // already applied.
        g2d.rotate(Math.toRadians(rotationAngle), centerX, centerY);
        g2d.drawImage(img, spanX, spanY, this);

        float angle = rotationAngle;
        if(markerRCImg!=null) {
        	// Turns the total rotation to RCAngle times ten; for example, rotationAngle 5 and
        	// RCAngle 1 give delta 10-5=5, a total of 10 degrees, with the marker drawn at the top
        	// edge, centred horizontally.
        	float delta = (RCAngle*ANG_METER_SCALE) - angle;
        	g2d.rotate(Math.toRadians(delta), centerX, centerY);
        	g2d.drawImage(markerRCImg, centerX -markerRCImg.getWidth()/2, 0, this);
        	angle += delta;
        }

        if(markerImg!=null) {
        	// Brings the total to rotationAngle times ten whether or not the RC step ran;
        	// continuing the example, delta is 50-10=40, ending at 50 degrees.
        	float delta = (rotationAngle*ANG_METER_SCALE) - angle;
        	g2d.rotate(Math.toRadians(delta), centerX, centerY);
        	g2d.drawImage(markerImg, centerX -markerImg.getWidth()/2, 0, this);
        	angle += delta;
        }
    }

    public void setRotationAngle(float angle, float rc_angle) {
    	this.rotationAngle = angle;
    	this.RCAngle = rc_angle;
    	
    	// Only the deviation from the running average reaches PeakMeter, so a steady offset
    	// between the two angles fades out of the bar and the peak readout.
    	float err = angle-rc_angle;
    	avgFilter.addData(err);
    	peakMeter.addData(err - avgFilter.res());
        repaint();
    }
    
    /**
     * Same value as the peak readout drawn by paintComponent; it is 0 until data has been added.
     */
    public final float getError() {
    	return peakMeter.getMax()-peakMeter.getMin();
    }
    
}
