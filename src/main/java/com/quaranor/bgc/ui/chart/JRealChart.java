/*
 * Draws a horizontally scrolling strip chart of integer samples kept in JRealTrace ring buffers.
 * Two off-screen images take turns as the current one. Each update copies the current image into
 * the other one, shifted left by shiftStep pixels, paints background and grid into the freed right
 * strip, and adds one short segment per enabled trace. The images are created on the first paint,
 * so update and redraw do nothing before that. redraw instead repaints the whole grid and every
 * trace's stored history onto the current image, which is how zoom changes are shown.
 */
package com.quaranor.bgc.ui.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;

public class JRealChart extends JPanel
{
	private Image buf1, buf2;

	private Image curBuf, prevBuf;

	/**
	 * Pixels scrolled per update call, and also the horizontal distance between neighbouring
	 * samples when redraw rebuilds the history.
	 */
	private int shiftStep = 5;

	private ArrayList<JRealTrace> traces;
	private JRealTrace highlight = null;

	private int centerY;

	/**
	 * Vertical scale: a sample v is drawn at centerY - (int)(v * zoomY), so at 0.1 a value of 500
	 * lands 50 pixels above the centre line.
	 */
	private float zoomY = 0.1f;

	private int width, height;

	private int gridStepX = 50, gridStepY = 100;
	private Color gridColor = null;
	private Stroke gridStroke = null;
	private Color backgroundColor = null;

	/**
	 * Pixels scrolled since the last vertical grid line was drawn; the newest line sits at x =
	 * width - 1 - lastGridX, which lets redraw put lines exactly where update placed them.
	 */
	private int lastGridX = 0;

	public static final Color DEFAULT_BACKGROUND_COLOR = new Color(255,255,255);
	public static final Color DEFAULT_GRID_COLOR = new Color(204,204,204);
	public static final Stroke DEFAULT_GRID_STROKE = new BasicStroke(1);

	public JRealChart()
	{
		setVisible(true);
		backgroundColor = DEFAULT_BACKGROUND_COLOR;
		gridColor = DEFAULT_GRID_COLOR;
		gridStroke = DEFAULT_GRID_STROKE;
		traces = new ArrayList<JRealTrace>();
	}

	public void addTrace(JRealTrace jrTrace)
	{
		traces.add(jrTrace);
	}

	/**
	 * Multiplies the step by 1, 10, 100, ... until it reaches 10 pixels, so 10 stays 10 and 5
	 * becomes 50. The zoomY floor in setZoomY keeps the step above zero, so the loop ends.
	 */
	private int gridStepRound(float gridStep)
	{
		int _gridStep;
		int i = 1;
		do
		{
			_gridStep = (int)(gridStep * i);
			i *= 10;
		} while (_gridStep < 10);
		return _gridStep;
	}

	private void drawGrid(Graphics2D bufG, int offset)
	{
		bufG.setColor(backgroundColor);
		bufG.fillRect(0, 0, width, height);
		bufG.setColor(gridColor);
		bufG.setStroke(gridStroke);
		int d = gridStepRound(gridStepY * zoomY);
		// Lines spread from the centre outward at d pixels in both directions; with height 300 and
		// d 10 this gives 150 and 151, then 160 and 141, and so on until either side leaves the
		// image.
		for (int y1=centerY, y2=centerY+1; y1 < height && y2 > 0; y1+=d, y2-=d)
		{
			bufG.drawLine(0, y1, width-1, y1);
			bufG.drawLine(0, y2, width-1, y2);
		}
		// Vertical lines start offset pixels left of the right edge and repeat every gridStepX
		// towards the left.
		for (int x = width - 1 - offset; x > 0; x -= gridStepX)
			bufG.drawLine(x, 0, x, height-1);
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// Buffers are sized from the component's size at the first paint; buf2 gets the grid and
		// becomes current, while buf1 is first filled by the first update.
		if (curBuf == null)
		{
			buf1 = createImage(getWidth(), getHeight());
			Graphics2D bufG = (Graphics2D)buf1.getGraphics();
			bufG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			width = buf1.getWidth(this);
			height = buf1.getHeight(this);
			centerY = height / 2;

			curBuf = buf2 = createImage(getWidth(), getHeight());
			bufG = (Graphics2D)buf2.getGraphics();
			bufG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			drawGrid(bufG, 0);
		}
		g.drawImage(curBuf, 0, 0, this);
	}

	public void update()
	{
		// While the chart is hidden, calls neither scroll nor draw.
		if (curBuf == null || !isShowing()) return;

		if (curBuf == buf1)
		{
			curBuf = buf2;
			prevBuf = buf1;
		}
		else
		{
			curBuf = buf1;
			prevBuf = buf2;
		}

		Graphics2D bufG = (Graphics2D)curBuf.getGraphics();

		// After the shifted copy, the rightmost shiftStep columns still hold pixels from two
		// frames ago, which the following steps paint over.
		bufG.drawImage(prevBuf, -shiftStep, 0, this);

		// fill right chunk with background color and draw grid
		int pl, pr;
		bufG.setColor(backgroundColor);
		bufG.fillRect(pl = width - shiftStep, 0, shiftStep, height);
		bufG.setColor(gridColor);
		bufG.setStroke(gridStroke);
		int d = gridStepRound(gridStepY * zoomY);
		pr = width-1;
		for (int y1=centerY, y2=centerY+1; y1 < height && y2 > 0; y1+=d, y2-=d)
		{
			bufG.drawLine(pl, y1, pr, y1);
			bufG.drawLine(pl, y2, pr, y2);
		}

		// With shiftStep 5 and gridStepX 50, a vertical line is drawn every tenth call at width -
		// 1; a remainder such as lastGridX 52 puts it at width - 3, so the spacing stays exact.
		lastGridX += shiftStep;
		if (lastGridX >= gridStepX)
		{
			int x = width - (lastGridX - gridStepX) -1;
			bufG.drawLine(x, 0, x, height);
			lastGridX -= gridStepX;
		}

		for(JRealTrace trace : traces)
		{
			if (!trace.isEnabled()) continue;
			bufG.setColor(trace.getColor());
			bufG.setStroke(trace.getStroke());
			// Each trace gets one segment from its second-newest sample at the strip's left edge
			// to its newest at the right edge, so update is meant to follow one addData per trace.
			int x1 = pl, y1 = centerY - (int)(trace.getLastData(1) * zoomY);
			int x2 = pr, y2 = centerY - (int)(trace.getLastData(0) * zoomY);
			bufG.drawLine(x1, y1, x2, y2);
		}
		bufG.dispose();

		repaint();
	}

	public void redraw()
	{
		if (curBuf == null || !isShowing()) return;

		Graphics2D bufG = (Graphics2D)curBuf.getGraphics();

		drawGrid(bufG, lastGridX);

		for(JRealTrace trace : traces)
		{
			if (!trace.isEnabled()) continue;
			bufG.setColor(trace.getColor());
			bufG.setStroke(trace.getStroke());

			// The iterator yields samples newest first, and hasNext is false until next has been
			// called once, so the first value is taken before the loop.
			Iterator<Integer> it = trace.iterator();
			int x;
			int prev = it.next();
			// Segments run right to left, shiftStep apart, until they pass the left edge or the
			// trace's ring has been walked once.
			for (x=width-1; x > -shiftStep && it.hasNext(); x-=shiftStep)
			{
				int val = it.next();
				bufG.drawLine(x, centerY - (int)(prev * zoomY), x - shiftStep, centerY - (int)(val * zoomY));
				prev = val;
			}
		}

		repaint();
	}

	public Color getGridColor()
	{
		return gridColor;
	}

	/**
	 * This setter and the grid stroke and background setters only store the value; it appears in
	 * the next update strip or after redraw.
	 */
	public void setGridColor(Color gridColor)
	{
		this.gridColor = gridColor;
	}

	public Stroke getGridStroke()
	{
		return gridStroke;
	}

	public void setGridStroke(Stroke gridStroke)
	{
		this.gridStroke = gridStroke;
	}

	public Color getBackgroundColor()
	{
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public float getZoomY()
	{
		return zoomY;
	}

	public void setZoomY(float zoomY)
	{
		// Zero and negative factors are raised to 0.001, and redraw rescales the history already
		// on screen.
		this.zoomY = Math.max(zoomY, 0.001f);
		redraw();
	}

	public void setHighlight(JRealTrace trace)
	{
		highlight = trace;
		redraw();
	}

}
