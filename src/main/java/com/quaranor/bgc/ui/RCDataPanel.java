/*
 * Draws a horizontal bar gauge: a value mapped into the min..max range fills from the left, with
 * an optional translucent alert band, marker strips, a label on the left and the formatted value
 * on the right. The setters only store values, and only setData repaints. Changes made with
 * setMin, setMax, setAlert, setValueFormat or addMarker show at the next repaint.
 */
package com.quaranor.bgc.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.JPanel;

public class RCDataPanel extends JPanel {
    private final static Color backgroundColor = new Color(68,68,68);
    private final static Color barColor = new Color(0, 85, 153);
    private final static Color barCapColor = new Color(0, 51, 102);
    private final static Color markerColor = new Color(255,255,255,100);
    private final static Color labelColor = new Color(255,255,255,150);
    private final static Color valueColor = new Color(255,255,255);
    private final static Font labelFont = new Font("Arial", Font.BOLD, 11);
    private final static Color alertColor = new Color(255, 51, 0, 100);
    
    private Float data = null;
    private String label = null;
    private ArrayList<Float> markers = new ArrayList<Float>();
    /**
     * Default range is 1000 to 2000; every position on the panel is computed from these two
     * values.
     */
    private float min = 1000;
    private float max = 2000;
    private Float alert = null;
    /**
     * Format string for String.format; the default prints no decimals, so 1500.4 shows as "1500".
     */
    private String valueFormat = "%.0f";
    
    public RCDataPanel(String label) {
        setVisible(true);
        this.label = label;        
    }
    
    public RCDataPanel(String label, String valueFormat) {
        setVisible(true);
        this.label = label;        
        this.valueFormat = valueFormat;        
    }
    
    /**
     * Calls the one-argument constructor, so valueFormat stays "%.0f".
     */
    public RCDataPanel(String label, int width, int height) {
    	this(label);
    	setPreferredSize(new Dimension(width, height));
    }
    
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;

        int x0 = getInsets().left;
        int y0 = getInsets().top;
        int w = getWidth() - getInsets().left - getInsets().right;
        int h = getHeight() - getInsets().top - getInsets().bottom;

        //draw chart
        g2d.setPaint(backgroundColor);
        g2d.fillRect(x0, y0, w, h);
        
        //draw bar
        if(data!=null) {
            // Converts the value to pixels; for example, range 1000-2000, width 200 and data 1500
            // give 100 px filled, followed by a 3 px darker cap.
            int x = (int)((data - min) * w/(max-min));
        	g2d.setPaint(barColor);
        	g2d.fillRect(x0, y0, x, h);
        	g2d.setColor(barCapColor);
        	g2d.fillRect(x0+x, y0, 3, h);
        }
        
        //Alert
        if(alert!=null) {
            // The alert band runs from the left edge up to the alert value, drawn after the bar so
            // its translucent red tints it.
            int x = (int)((alert - min) * w/(max-min));
        	g2d.setPaint(alertColor);
        	g2d.fillRect(x0, y0, x, h);
        }
        
        // Markers
        for(Float marker : markers) {
        	g2d.setPaint(markerColor);
            // Each marker is a 5 px wide strip starting at its value's position, inset 3 px at top
            // and bottom.
            g2d.fillRect(x0 + (int)((marker - min) * w/(max-min)), y0+3, 5, h-6);
        };
        
        //Draw text info
        g2d.setFont(labelFont);
        FontMetrics fm = g2d.getFontMetrics();
        // Centres the text line vertically in the panel.
        int labelY = y0 + (h - fm.getHeight()) / 2 + fm.getAscent();
        
        if(label!=null) {
        	g2d.setColor(labelColor);
            g2d.drawString(label, x0+10, labelY);
        }
        if(data!=null) {
        	g2d.setColor(valueColor);
        	String dataStr = String.format(valueFormat, data);
            // The value is right-aligned with 10 px of padding, and the label is left-aligned with
            // the same padding.
            g2d.drawString(dataStr, x0 + w - fm.stringWidth(dataStr)-10, labelY);
        }
    }
    
    public void setData(Integer data) {
    	// Keeps null, so a null Integer clears both the bar and the value text.
    	setData(data!=null ? Float.valueOf(data): null);
    }
    
    public void setData(Float data) {
    	this.data = data;
        repaint();
    }
    
    public Float getData() {
    	return data;
    }

    public void addMarker(Integer marker) {
    	// Null Integer markers are dropped; the Float overload adds whatever it is given.
    	if(marker==null) return;
    	
    	addMarker(Float.valueOf(marker));
    };

    public void addMarker(Float marker) {
    	// Markers accumulate; this class has no method that removes them.
    	markers.add(marker);
    };
    
    public void setMax(float max) {
    	this.max = max;
    }

    public void setMin(float min) {
    	this.min = min;
    }
    
    public void setValueFormat(String valueFormat) {
    	this.valueFormat = valueFormat;
    }
    
    public void setAlert(Float alert) {
    	this.alert = alert;
    }
}
