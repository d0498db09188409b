/*
 * Plots an input-to-output response curve for the rate set with setRate over a grey chart area.
 * setRate fills a lookup table of sample points spaced max_val/lookup_size apart, and calculate
 * interpolates between those points. paintComponent samples calculate once per pixel column,
 * shifting the curve right by the deadband.
 */
package com.quaranor.bgc.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

public class ExpoCurvePanel extends JPanel {
    private final static Color backgroundColor = new Color(85,85,85);
    private final static Color strokeColor = new Color(0, 153, 204);
    private final static int strokeWidth = 2;
    private final static Color labelColor = new Color(255,255,255,150);
    private final static Font labelFont = new Font("Arial", Font.BOLD, 10);

    private int max_val = 0;
    private int deadband = 0;
    private int lookup[];
    
    public ExpoCurvePanel(int lookup_size, int max_val) {
    	lookup = new int[lookup_size];
    	// Rounds max_val down to a multiple of the table length so that step divides it exactly;
    	// for example, 505 with 10 entries becomes 500.
    	this.max_val = max_val/lookup.length*lookup.length;
        setRate(0);
        setVisible(true);
    }
    
    public ExpoCurvePanel() {
    	this(10, 500);
    }
    
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int x0 = getInsets().left;
        int y0 = getInsets().top;
        int width = getWidth() - getInsets().left - getInsets().right - 1;
        int height = getHeight() - getInsets().top - getInsets().bottom - 1;

        //draw chart
        g2d.setPaint(backgroundColor);
        g2d.fillRect(x0, y0, width, height);
        
        //draw line
        g2d.setStroke(new BasicStroke(strokeWidth));
        g2d.setColor(strokeColor);
        int py_prev = y0 + height;
        for(int px = 0;px < width; px++) {
        	// Maps the pixel column to an input from 0 toward max_val; inputs below the deadband
        	// plot as 0, and later ones are shifted back by it.
        	int x = px * max_val / width;
        	int y;
        	if(x < deadband)
        		y = 0;
        	else        		
        		y = calculate(x - deadband);
        	// Output 0 is the bottom edge and max_val the top edge.
        	int py = y0 + height - y * height / max_val;

        	g2d.drawLine(x0+px, py_prev, x0+px+1, py);
        	py_prev = py;
        }        
    }
    
	public static int constrain(int val, int min, int max){
		return (val > max ? max: val < min?min:val);
	}

	public void setRate(int rate){
    	// Blends a linear term (rate 0 gives i*max_val/n) with a cubic one (rate 100 gives
    	// i³*max_val/n³) in integer maths; for example, n=10, max_val 500, rate 100 and i=5 give
    	// 2500*5*500/100000 = 62.
    	rate = constrain(rate, 0, 100);

        for(int i = 0; i < lookup.length; i++)
        	lookup[i] = (i*i*rate + (100-rate)*lookup.length*lookup.length) *i*max_val/(100 *lookup.length*lookup.length*lookup.length);
        
        repaint();
    }
    
	public void setDeadband(int deadband){
		this.deadband = deadband;
        repaint();
    }
	
    public int calculate(int x){
    	int step = max_val/lookup.length;
        int ind, res;

        int ax = Math.abs(x);
        // Works on |x| and restores the sign at the end, so negative inputs mirror positive ones.
        ind = ax/step;
        // Past the last table entry, it interpolates toward max_val over one further step; for
        // example, with max_val 500 and step 50, x=500 returns exactly 500.
        if(ind >= lookup.length-1) {
        	int last_ind = lookup.length-1;
        	res = lookup[last_ind] + (max_val - lookup[last_ind]) * (ax - step*last_ind)/step;
        } else {
        	// Linear between neighbours; for example, rate 0, step 50 and x 75 give 50 + 50*25/50
        	// = 75.
        	res = lookup[ind] + (lookup[ind + 1] - lookup[ind])*(ax%step)/step;
        }
        return (x < 0)?-res:res;
    }    

}
