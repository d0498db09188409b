/*
 * Holds one chart series as a fixed-size ring of int samples, together with its drawing colour,
 * stroke, name and enabled flag. addData writes at curPos and wraps around. getLastData reads back
 * counting from the newest sample, and DataBackIterator walks the whole ring from newest to
 * oldest.
 */
package com.quaranor.bgc.ui.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.Iterator;

public class JRealTrace implements Iterable<Integer>
{
	/**
	 * Shared by all traces, so each new trace takes the next of the 16 default colours, and the
	 * 17th starts over at the first.
	 */
	private static int colorCnt = 0;

	private Color color = null;
	private Stroke stroke = null;
	private int[] data;
	/**
	 * Index the next sample is written to; the newest sample sits just before it.
	 */
	protected int curPos = 0;

	private String name;
	private boolean enabled = true;

	public JRealTrace(String name, boolean enabled)
	{
		this.name = name;
		this.enabled = enabled;
		data = new int[DEFAULT_BUF_SIZE];
		color = getNextColor();
		stroke = DEFAULT_STROKE;
	}

	public static Color getNextColor()
	{
		return DEFAULT_COLORS[colorCnt++ % DEFAULT_COLORS.length];
	}

	public static final int DEFAULT_BUF_SIZE = 1000;
	public static final Color[] DEFAULT_COLORS = new Color[]
		{
			new Color(0, 25, 229),
			new Color(117, 0, 229),
			new Color(226, 0, 229),
			new Color(229, 0, 43),
			new Color(230,145,0),
			new Color(167, 179, 0),
			new Color(0, 179, 13),
			new Color(6, 155, 244),
			new Color(0, 179, 177),
			new Color(0, 120, 179),
			new Color(83, 109, 151),
			new Color(147, 62, 141),
			Color.BLACK,
			Color.RED,
			Color.BLUE,
			Color.MAGENTA
		};

	public static final Stroke DEFAULT_STROKE = new BasicStroke(1);

	public void setBufSize(int size)
	{
		// Replaces the buffer, discarding every stored sample.
		data = new int[size];
		curPos = 0;
	}

	public void addData(int x)
	{
		data[curPos++] = x;
		// With 1000 slots and curPos 999, the sample lands in slot 999 and curPos wraps to 0.
		curPos %= data.length;
	}

	public int getLastData(int offset)
	{
		// Offset 0 is the newest sample and offset 1 the one before it; with curPos 0 and 1000
		// slots, offset 0 reads slot 999. The offset must stay below the buffer length.
		return data[(curPos + data.length - 1 - offset) % data.length];
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Color getColor()
	{
		return color;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	public Stroke getStroke()
	{
		return stroke;
	}

	public void setStroke(Stroke stroke)
	{
		this.stroke = stroke;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public Iterator<Integer> iterator()
	{
		return new DataBackIterator(this);
	}

	public class DataBackIterator implements Iterator<Integer>
	{
		private int pos = 0;
		private int fixedPos = 0;
		JRealTrace trace = null;

		public DataBackIterator(JRealTrace trace)
		{
			this.trace = trace;
			// The lap is measured from curPos at creation, so the walk ends when pos comes back to
			// that slot.
			this.pos = this.fixedPos = trace.curPos;
		}

		public boolean hasNext()
		{
			// Right after creation pos equals fixedPos, so this returns false until next has been
			// called once.
			if (pos != fixedPos)
				return true;
			return false;
		}

		public Integer next()
		{
			if (pos > 0)
				pos--;
			else
				pos = trace.data.length - 1;
			return trace.data[pos];
		}

		public void remove()
		{
			throw new UnsupportedOperationException();
		}

	}

}
