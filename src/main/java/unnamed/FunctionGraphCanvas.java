/*
 * Plots two functions f(x) and g(x) on a scalable grid, each built from one of a fixed set of
 * formula types. The user can edit their coefficients, pan and zoom, trace a value and list where
 * the two graphs meet. keyPressed changes shared state (the two DrawParams, the cursor, the origin
 * and scales, and the mode fields menuState, graphMode and calcMode) and then asks for a repaint.
 * paint runs initialize once, then draws either a menu through drawMenuItems or the grid and both
 * curves through drawFunctionCurve, which samples each function once per pixel column.
 * Intersections come from simplifyFunction and intersectFunctions, which reduce a pair to
 * polynomial roots found by solveQuadratic or by the sampling scans findZeros and
 * findDifferenceRoots. Text and shapes go through layer objects onto offscreenCanvas, whose pixels
 * flushToScreen blends over the direct drawing at the end of each frame.
 */
package unnamed;

import MG.MathGraph;

import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds two DrawParams in functions, index 0 shown as f(x) and index 1 as g(x), and switches
 * screens through menuState: 0 is the graph view, 1 the formula chooser, 3 the main menu and 4 the
 * send menu. Inside the graph view, graphMode turns on the bottom option bar, panMode and zoomMode
 * are sub-modes of that bar, and calcMode picks what appears under the formulas. screenId -1 marks
 * the first run, in which f and then g must be chosen before the graph opens.
 */
public final class FunctionGraphCanvas extends Canvas
{

	/**
	 * Starts straight in the graph view with both functions given: menuState keeps its default 0,
	 * and screenId 1 skips the first-run chooser. Each type is narrowed to short; a may be
	 * fractional while the other coefficients are whole numbers. The width and height fields are
	 * copied from the static screenWidth and screenHeight by field initializers, which run before
	 * this body, so those statics must be set before construction.
	 */
	public FunctionGraphCanvas(int type1, double a1, int b1, int c1,
			int d1, int e1, int f1, int type2, double a2, int b2, int c2, int d2, int e2, int f2)
	{
		setFullScreenMode(true);
		random = new Random();
		try
		{
			waitImage = Image.createImage("/MG/wait.gif");
		}
		catch(Exception ex) { }
		// The range starts at -3 to 3; keys 1, 3, 7 and 9 move its ends while no value is traced.
		minRange = -3D;
		maxRange = 3D;
		activeFunctionIndex = 0;
		// Cursor position 2 is the first coefficient (A) of f; g's coefficients start at position
		// 8.
		cursorPosition = 2;
		screenId = 1;
		functions = new DrawParams[2];
		functions[activeFunctionIndex] = new DrawParams((short)type1, a1, b1, c1, d1, e1, f1);
		functions[1] = new DrawParams((short)type2, a2, b2, c2, d2, e2, f2);
	}

	/**
	 * Opens in the formula chooser (menuState 1) with screenId left at its default -1, so the
	 * first FIRE fills f and the second fills g. Both slots of functions stay null until then;
	 * paint returns before any curve is drawn while menuState is above 0, so the nulls are not
	 * read.
	 */
	public FunctionGraphCanvas()
	{
		setFullScreenMode(true);
		random = new Random();
		try
		{
			waitImage = Image.createImage("/MG/wait.gif");
		}
		catch(Exception ex) { }
		minRange = -3D;
		maxRange = 3D;
		activeFunctionIndex = 0;
		cursorPosition = 2;
		menuState = 1;
		functions = new DrawParams[2];
	}

	// Evaluates the function at x; 123456789 marks an undefined value
	private static double f(DrawParams function, double x)
	{
		// The coefficients are widened to double, and f serves as the sixth coefficient of
		// type 17.
		double a = function.a;
		double b = function.b;
		double c = function.c;
		double d = function.d;
		double e = function.e;
		double f = function.f;
		double y;
		// Type 12 and any other unlisted code fall to the default and give 0 for every x. Example
		// for type 1 with a 1, b 3 and c -5 at x = 2: 4 + 6 - 5 = 5.
		switch(function.type)
		{
		case 1:
			y = a * x * x + b * x + c; //a*x^2+b*x+c
			break;

		case 2:
			y = a * x + b; //a*x+b
			break;

		case 3:
			y = a * x * x * x + b * x * x + c * x + d; //a*x^3+b*x^2+c*x+d
			break;

		case 4:
			y = a * (x - b) * (x - c) * (x - d); //a*(x-b)(x-c)(x-d)
			break;

		case 5:
			// The pole at x = 0 returns the undefined marker, which drawFunctionCurve and the root
			// scans test with Math.abs against 123456789 so that no line is joined through it.
			if(x != 0.0D)
			{
				y = (a == 0.0D) ? 0.0D : a / x; //a/x
				break;
			} else
			{
				y = 123456789D;
				break;
			}

		case 6:
			y = a; //a
			break;

		case 7:
			y = a * (x - b); //a(x-b)
			break;

		case 8:
			y = a * (x - b) + c; //a(x-b)+c
			break;

		case 9:
			y = a * (x - b) * (x - c); //a(x-b)(x-c)
			break;

		case 10:
			y = a * (x - b) * (x - b) + c; //a(x-b)^2+c
			break;

		case 11:
			// A/x² is undefined only at exactly 0; just beside it the value grows very large and
			// drawFunctionCurve clamps it just outside the plot.
			if(x != 0.0D)
				y = a / (x * x); //a/x^2
			else
				y = 123456789D;
			break;

		case 13:
			// power returns NaN for a negative base with a non-whole exponent, for example a = -2
			// at x = 0.5, and that NaN becomes the undefined marker. A base of 0 gives 0 without
			// calling power.
			y = a == 0.0D ? 0.0D : power(a, x); //a^x
			if(Double.isNaN(y))
				y = 123456789D;
			break;

		case 14:
			// sine and cosine take radians, so with b = 2 one period spans about 3.14 units of x.
			y = a * sine(b * x); //asin(bx)
			break;

		case 15:
			y = a * cosine(b * x); //acos(bx)
			break;

		case 16:
			y = a * x * x * x * x + b * x * x * x + c * x * x + d * x + e;
			break;

		case 17:
			y = a * x * x * x * x * x + b * x * x * x * x + c * x * x * x + d * x * x + e * x + f;
			break;

		default:
			y = 0.0D;
			break;
		}
		return y;
	}

	/**
	 * Returns the real roots of a·x² + b·x + c in ascending order, or an empty vector when
	 * there are none. With a 0 it solves the line b·x + c = 0. With a and b both 0 it
	 * returns empty, even when c is 0. Example: 1, -3, 2 gives 1.0 and 2.0.
	 */
	private static Vector solveQuadratic(DrawParams function)
	{
		double a = function.a;
		double b = function.b;
		double c = function.c;
		// d is the discriminant; for 1, -3, 2 it is 9 - 8 = 1, giving (3 ± 1) / 2.
		double d = b * b - 4D * a * c;
		Vector returnVector = new Vector();
		// The a == 0 test comes before d is used, so the divisions by 2a below never divide by
		// zero.
		if(a == 0.0D)
		{
			if(b != 0.0D)
				returnVector.addElement(new Double(-c / b));
			else
				returnVector.removeAllElements();
		} else
		if(d > 0.0D)
		{
			double x1 = (-b + Math.sqrt(d)) / (2D * a);
			double x2 = (-b - Math.sqrt(d)) / (2D * a);
			// min and max put the roots in ascending order whatever the sign of a; with a = -1 the
			// root using + is the smaller one.
			returnVector.addElement(new Double(Math.min(x1, x2)));
			returnVector.addElement(new Double(Math.max(x1, x2)));
		} else
		if(d == 0.0D)
			returnVector.addElement(new Double(-b / (2D * a)));
		else
			returnVector.removeAllElements();
		return returnVector;
	}

	/**
	 * Builds a function of the given type with random whole coefficients from 0 to 8, as keypad 5
	 * asks for. Types not listed in the switch, such as 16 and 17, give null. Types 5, 6, 11, 13,
	 * 14 and 15 receive a and b even where f reads only a.
	 */
	private DrawParams createRandomFunction(short type)
	{
		int a = random.nextInt(9);
		int b = random.nextInt(9);
		int c = random.nextInt(9);
		int d = random.nextInt(9);
		// Signs depend on the sum of the four draws. Example 1, 2, 3, 6: the sum 12 is divisible
		// by 3, 4 and 6, so a becomes -1, b -2 and d -6 while c stays 3. A sum of 0 flips all
		// four, which are all 0 anyway.
		int product = a + b + c + d;
		if(product % 3 == 0)
			a *= -1;
		if(product % 4 == 0)
			b *= -1;
		if(product % 5 == 0)
			c *= -1;
		if(product % 6 == 0)
			d *= -1;
		switch(type)
		{
		case 1:
		case 8:
		case 9:
		case 10:
			return new DrawParams(type, a, b, c, 0, 0, 0);

		case 2:
		case 7:
			return new DrawParams(type, a, b, 0, 0, 0, 0);

		case 3:
		case 4:
			return new DrawParams(type, a, b, c, d, 0, 0);

		case 5:
		case 6:
		case 11:
		case 13:
		case 14:
		case 15:
			return new DrawParams(type, a, b, 0, 0, 0, 0);

		default:
			return null;
		}
	}

	/**
	 * Trims a value to one digit after the decimal point by working on its decimal string. The
	 * cut-off factor is 10 to the power -(magnitude - 2): magnitude 6 gives 0.0001 and magnitude 4
	 * gives 0.01, and any value smaller than the factor in size becomes 0.
	 */
	private static double rounder(double number, int magnitude)
	{
		Double roundHolder = new Double(number);
		if(number == Double.NaN)
			return 0.0D;
		String multiplier = roundHolder.toString();
		double factor = 1.0D;
		for(int i = 0; i < magnitude - 2; i++)
			factor /= 10D;
		if(Math.abs(number) < factor)
			return 0.0D;
		try
		{
			// Only strings at least magnitude + 2 characters long are touched; shorter ones such
			// as "0.5" pass through unchanged. The digit tested sits at index magnitude, or at
			// magnitude + 1 when a minus sign takes the first place. If it is 5 or more, the
			// factor is added (subtracted for negatives) before the cut. Example
			// rounder(1.2345678, 6): the character at index 6 is '6', so 1.2346678 is formed and
			// cut after one decimal to 1.2.
			if(multiplier.length() >= magnitude + 2)
				if(number < 0.0D)
				{
					if(multiplier.charAt(magnitude + 1) >= '5')
					{
						roundHolder = new Double(number - factor);
						multiplier = roundHolder.toString();
						if(multiplier.length() > magnitude + 1)
							multiplier = multiplier.substring(0, multiplier.lastIndexOf('.') + 2);
					} else
					{
						multiplier = (new Double(number)).toString();
						if(multiplier.length() > magnitude + 1)
							multiplier = multiplier.substring(0, multiplier.lastIndexOf('.') + 2);
					}
				} else
				if(multiplier.charAt(magnitude) >= '5')
				{
					roundHolder = new Double(number + factor);
					multiplier = roundHolder.toString();
					if(multiplier.length() > magnitude)
						multiplier = multiplier.substring(0, multiplier.lastIndexOf('.') + 2);
				} else
				{
					multiplier = (new Double(number)).toString();
					if(multiplier.length() > magnitude)
						multiplier = multiplier.substring(0, multiplier.lastIndexOf('.') + 2);
				}
		}
		catch(IndexOutOfBoundsException indexOutOfBoundsException) { }
		// The value is parsed again from the cut string, and a result still smaller than the
		// factor in size becomes 0.
		if(Math.abs(Double.parseDouble(multiplier)) < factor)
			return 0.0D;
		else
			return Double.parseDouble(multiplier);
	}

	/**
	 * Draws a grid line for every unit, a small tick across each axis and the two axes, then
	 * restores the color and stroke style it found. Lines step xScale pixels left and right of
	 * originX and yScale pixels above and below originY. The loop counts run past the screen
	 * edges, and the clip set by paint drops whatever falls outside. Example: xScale 8 and originX
	 * 64 draw vertical lines at 64, 72, 80 and at 56, 48 and so on.
	 */
	private void drawGrid(Graphics g)
	{
		//Draws the grid of the x-y plane
		int stroke = g.getStrokeStyle();
		int previousColor = g.getColor();
		g.setColor(axisColor);
		g.setStrokeStyle(Graphics.SOLID);
		for(int i = 0; i < plotWidth - originX; i++)
		{
			//Draws the axis gradients and grid color
			g.setColor(gridColor);
			g.drawLine((int)((double)originX + (double)i * xScale), 0, (int)((double)originX + (double)i * xScale), height);
			g.setColor(axisColor);
			// Each tick runs from two pixels above the x-axis to two pixels below it.
			g.drawLine((int)((double)originX + (double)i * xScale), originY - 2, (int)((double)originX + (double)i * xScale), originY + 2);
		}

		for(int i = 0; i < plotWidth + originX; i++)
		{
			g.setColor(gridColor);
			g.drawLine((int)((double)originX - (double)i * xScale), 0, (int)((double)originX - (double)i * xScale), height);
			g.setColor(axisColor);
			g.drawLine((int)((double)originX - (double)i * xScale), originY - 2, (int)((double)originX - (double)i * xScale), originY + 2);
		}

		// The two extra steps make the rows reach the edges when the division leaves a remainder.
		for(int i = 0; (double)i < (double)(plotHeight - originY) / yScale + 2D; i++)
		{
			g.setColor(gridColor);
			g.drawLine(0, (int)((double)originY + (double)i * yScale), width, (int)((double)originY + (double)i * yScale));
			g.setColor(axisColor);
			g.drawLine(originX - 2, (int)((double)originY + (double)i * yScale), originX + 2, (int)((double)originY + (double)i * yScale));
		}

		for(int i = 0; (double)i < (double)(plotHeight + originY) / yScale + 2D; i++)
		{
			g.setColor(gridColor);
			g.drawLine(0, (int)((double)originY - (double)i * yScale), width, (int)((double)originY - (double)i * yScale));
			g.setColor(axisColor);
			g.drawLine(originX - 2, (int)((double)originY - (double)i * yScale), originX + 2, (int)((double)originY - (double)i * yScale));
		}

		// While panning, both axes turn highlightColor, since the arrow keys then move them.
		if(panMode)
			g.setColor(highlightColor);
		else
			g.setColor(axisColor);
		g.drawLine(0, originY, plotWidth, originY);
		if(panMode)
			g.setColor(highlightColor);
		else
			g.setColor(axisColor);
		g.drawLine(originX, 0, originX, plotHeight);
		g.setColor(previousColor);
		g.setStrokeStyle(stroke);
	}

	/**
	 * Writes the value range of the view as four labels: the x values at the left and right edges
	 * and two y extents. Each value is a pixel distance divided by the scale and cut to an int,
	 * and Double.toString of that int adds ".0". Example: viewLeft -64 with xScale 8 gives -8 and
	 * the label "-8.0". The labels are drawn onto offscreenCanvas, so they appear only after
	 * flushToScreen.
	 */
	private void drawCoordinates(Graphics g)
	{
		//Draws the numbering on the grid (x and y axis numbers)
		int colornum = g.getColor();
		g.setColor(traceColor);
		g.setClip(0, 0, width, height);
		textLayer.setFontSize(2560);
		textLayer.foreground = redColor;
		String graph_x1 = "" + Double.toString((new Double((double)viewLeft / xScale)).intValue());
		textLayer.setOrigin(viewLeftLabelSprite);
		textLayer.setText(graph_x1.toCharArray(), 0, graph_x1.length());
		textLayer.applyState(offscreenCanvas);
		viewRightLabelSprite.x = 12800;
		graph_x1 = "" + Double.toString((new Double((double)viewRight / xScale)).intValue());
		textLayer.setOrigin(viewRightLabelSprite);
		textLayer.setText(graph_x1.toCharArray(), 0, graph_x1.length());
		textLayer.applyState(offscreenCanvas);
		yMinLabelSprite.x = 6400;
		// (originY - plotHeight) / yScale is the y value at screen row plotHeight, and originY /
		// yScale is the y value at screen row 0.
		graph_x1 = "" + Double.toString((new Double((double)(-plotHeight + originY) / yScale)).intValue());
		textLayer.setOrigin(yMinLabelSprite);
		textLayer.setText(graph_x1.toCharArray(), 0, graph_x1.length());
		textLayer.applyState(offscreenCanvas);
		originYLabelSprite.x = 6400;
		graph_x1 = "" + Double.toString((new Double((double)originY / yScale)).intValue());
		textLayer.setOrigin(originYLabelSprite);
		textLayer.setText(graph_x1.toCharArray(), 0, graph_x1.length());
		textLayer.applyState(offscreenCanvas);
		g.setColor(colornum);
	}

	/**
	 * Runs initialize on the first call, then draws either a menu or the graph view. For the graph
	 * view it draws the header and the white plot, the grid, the option bar or the menu bar, and
	 * both curves with their formulas, then copies the layered text onto the screen. Direct
	 * Graphics calls come first, and the offscreen pixels are blended over them last.
	 */
	public final void paint(Graphics g) //This is the main paint method
	{
		//Draws the Canvas
		if(needsInit)
		{
			// The flag is cleared before initialize, so a later paint never runs initialize again.
			needsInit = false;
			initialize(g);
		}
		// initialized turns true only at the end of initialize, and back to false when the
		// first-run chooser quits the application.
		if(!initialized)
			return;
		g.setClip(0, 0, width, height - 11);
		g.setColor(9157862);
		g.fillRect(0, 0, width, 16);
		g.setColor(11522285);
		g.drawLine(0, 16, width, 16);
		g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, width, height - 11);
		g.setColor(0);
		g.fillRect(0, plotTop - 1, width, plotTop - 1);
		g.setColor(16777215);
		g.fillRect(0, plotTop, width, height - 11);
		g.setColor(28345);
		g.fillRect(0, 17, width, (plotTop - 16 - 1) - 1);
		// viewLeft and viewRight are the pixel distances from the origin to the left and right
		// edges. Plot column x stands for the x value (x + viewLeft) / xScale; with originX 64,
		// plotWidth 128 and xScale 8, the view spans -8 to 8.
		viewLeft = -originX;
		viewRight = plotWidth - originX;
		// Menus take the whole lower area and return early. drawMenuItems copies the offscreen
		// pixels itself, so no curve is drawn and functions may still be null.
		if(menuState > 0)
		{
			g.setClip(0, 0, width, height);
			g.setColor(15592941);
			g.fillRect(0, height - 11, width, 11);
			g.drawImage(menuImage, width / 2, height - 11, Graphics.TOP | Graphics.HCENTER);
			drawMenuItems(g);
			return;
		}
		// plotBuffer is reset from plotBufferCopy every frame; initialize creates both from the
		// same width and height.
		System.arraycopy(plotBufferCopy.pixels, 0, plotBuffer.pixels, 0, plotBufferCopy.pixels.length);
		// The grid is clipped to the plot area so its lines stay out of the header and the bottom
		// bar.
		g.setClip(0, plotTop, width, plotAreaHeight);
		drawGrid(g);
		g.setClip(0, 0, width, height);
		// In graphMode the bottom bar shows the option cursor and either the name of the current
		// option or, while panning, the axis labels.
		if(graphMode)
		{
			g.setColor(6990591);
			g.fillRect(0, height - 11, width, 11);
			g.drawImage(questionMarkImage, width / 2, height - 11, Graphics.TOP | Graphics.HCENTER);
			// Marks the option under selectedRow in the bottom bar. optionOffsets holds the left edge
			// of each option, so it needs maxRows + 1 entries.
			cursorLayer.setPath(Path.rectangle(width / 2 - labelColumnX + optionOffsets[selectedRow] << 8, height - 11 << 8, width / 2 - labelColumnX + optionOffsets[selectedRow + 1] << 8, height << 8));
			// The cursor box takes the selected color while a sub-mode is active, and the plain
			// one while options are only being browsed.
			if(panMode || zoomMode)
				cursorLayer.foreground = selectedHighlightColor;
			else
				cursorLayer.foreground = unselectedHighlightColor;
			cursorLayer.applyState(offscreenCanvas);
			textLayer.setOrigin(returnSprite);
			if(panMode)
				drawCoordinates(g);
			else
			{
				textLayer.setFontSize(fontSize << 8);
				textLayer.foreground = menuTextColor;
				textLayer.setText(graphOptionLabels[selectedRow].toCharArray(), 0, graphOptionLabels[selectedRow].length());
				textLayer.applyState(offscreenCanvas);
			}
		} else
		{
			g.setColor(15592941);
			g.fillRect(0, height - 11, width, 11);
			g.drawImage(menuImage, width / 2, height - 11, Graphics.TOP | Graphics.HCENTER);
		}
		// drawFunctionCurve and the coefficient helpers read activeFunctionIndex, so it is set
		// before each call. Offsets 1 and 7 put f's A at cursor position 2 and g's A at 8.
		// Afterwards it is set back from cursorPosition: positions up to 6 belong to f; otherwise
		// it stays 1, for g.
		activeFunctionIndex = 0;
		drawFunctionCurve(g, firstFunctionRowSprite, 1, 14518493);
		activeFunctionIndex = 1;
		drawFunctionCurve(g, secondFunctionRowSprite, 7, 56576);
		if(cursorPosition <= 6)
			activeFunctionIndex = 0;
		// Blends all text drawn onto offscreenCanvas this frame over the grid and curves.
		flushToScreen(g);
	}

	/**
	 * A held key repeats its action through the same handler, so holding an arrow keeps moving the
	 * cursor, the axes or the value.
	 */
	public final void keyRepeated(int key)
	{
		keyPressed(key);
	}

	/**
	 * Handles every key in one of three modes: menus when menuState is above 0, the option bar
	 * when graphMode is set, and coefficient editing otherwise. Game actions are tested first, and
	 * raw key codes only in the default branches. Apart from the early returns for the menu
	 * arrows, every path ends in repaint, so the next paint draws the changed state.
	 */
	public final void keyPressed(int key)
	{
		int game = getGameAction(key);
		if(menuState > 0)
		{
			switch(game)
			{
			// Moving up from the first item wraps to the last and scrolls so the last page shows.
			// Example: 15 items and 7 visible rows give selectedIndex 14 and scrollOffset 8; with
			// fewer items than rows the offset is clamped to 0.
			case UP:
				if(selectedIndex > 0)
				{
					selectedIndex--;
					if(selectedIndex < scrollOffset)
						scrollOffset--;
				} else
				{
					selectedIndex = (short)(currentItems.length - 1);
					scrollOffset = (short)(currentItems.length - visibleRows);
					if(scrollOffset < 0)
						scrollOffset = 0;
				}
				repaint();
				return;

			// Left and right do nothing in menus and return without a repaint.
			case LEFT:
				return;

			case RIGHT:
				return;

			// Moving down past the last item wraps to the first and resets the scroll.
			case DOWN:
				if(selectedIndex < currentItems.length - 1)
				{
					selectedIndex++;
					if(selectedIndex >= scrollOffset + visibleRows)
						scrollOffset++;
				} else
				{
					selectedIndex = 0;
					scrollOffset = 0;
				}
				repaint();
				return;

			default:
				if(menuState == 1)
				{
					switch(game)
					{
					case FIRE:
						// On the first run the list has no return entry, so indexes map to types
						// as loadFunctionTemplates lays them out for screenId -1: 0 is the
						// constant A, 4 the quadratic and 13 the cosine.
						if(screenId == -1)
						{
							if(selectedIndex == 4)
								functions[activeFunctionIndex] = new DrawParams((short)1, 1.0D, 3, -5, 0, 0, 0);
							else
							if(selectedIndex == 1)
								functions[activeFunctionIndex] = new DrawParams((short)2, 2D, 3, 0, 0, 0, 0);
							else
							if(selectedIndex == 7)
								functions[activeFunctionIndex] = new DrawParams((short)3, 2D, 3, -5, 3, 0, 0);
							else
							if(selectedIndex == 8)
								functions[activeFunctionIndex] = new DrawParams((short)4, 1.0D, 1, -3, 2, 0, 0);
							else
							if(selectedIndex == 9)
								functions[activeFunctionIndex] = new DrawParams((short)5, 10D, 0, 0, 0, 0, 0);
							else
							if(selectedIndex == 0)
								functions[activeFunctionIndex] = new DrawParams((short)6, 2D, 0, 0, 0, 0, 0);
							else
							if(selectedIndex == 2)
								functions[activeFunctionIndex] = new DrawParams((short)7, 2D, 3, 0, 3, 0, 0);
							else
							if(selectedIndex == 3)
								functions[activeFunctionIndex] = new DrawParams((short)8, 1.0D, 1, -3, 0, 0, 0);
							else
							if(selectedIndex == 5)
								functions[activeFunctionIndex] = new DrawParams((short)9, 1.0D, 2, 3, 0, 0, 0);
							else
							if(selectedIndex == 6)
								functions[activeFunctionIndex] = new DrawParams((short)10, 2D, 3, -5, 0, 0, 0);
							else
							if(selectedIndex == 10)
								functions[activeFunctionIndex] = new DrawParams((short)11, 1.0D, 0, 0, 0, 0, 0);
							else
							if(selectedIndex == 11)
								functions[activeFunctionIndex] = new DrawParams((short)13, 1.0D, 0, 0, 0, 0, 0);
							else
							if(selectedIndex == 12)
								functions[activeFunctionIndex] = new DrawParams((short)14, 5D, 2, 0, 0, 0, 0);
							else
							if(selectedIndex == 13)
								functions[activeFunctionIndex] = new DrawParams((short)15, 5D, 2, 0, 0, 0, 0);
							// The first pick fills f and opens the chooser again for g. The second
							// pick opens the graph and sets screenId to -2 before
							// loadFunctionTemplates, so that call builds the full menus and the
							// return entry instead of the first-run list.
							if(activeFunctionIndex == 0)
							{
								scrollOffset = 0;
								selectedIndex = 0;
								menuState = 1;
								activeFunctionIndex = 1;
								needsRedraw = true;
							} else
							if(activeFunctionIndex == 1)
							{
								activeFunctionIndex = 0;
								selectedIndex = 0;
								menuState = 0;
								needsRedraw = true;
								cursorPosition = 2;
								screenId = -2;
								loadFunctionTemplates();
								updateLayout();
							}
							// break leaves the FIRE case here, so the later list below is not
							// applied as well.
							break;
						}
						// After the first run, index 0 is return and every formula sits one place
						// lower than on the first-run list; index 5 here is the quadratic 2x² + 3x
						// - 5.
						if(selectedIndex == 0)
						{
							menuState = 0;
							needsRedraw = true;
							updateLayout();
						} else
						if(selectedIndex == 5)
							functions[activeFunctionIndex] = new DrawParams((short)1, 2D, 3, -5, 0, 0, 0);
						else
						if(selectedIndex == 2)
							functions[activeFunctionIndex] = new DrawParams((short)2, 2D, 3, 0, 0, 0, 0);
						else
						if(selectedIndex == 8)
							functions[activeFunctionIndex] = new DrawParams((short)3, 2D, 3, -5, 3, 0, 0);
						else
						if(selectedIndex == 9)
							functions[activeFunctionIndex] = new DrawParams((short)4, 1.0D, 1, -3, 2, 0, 0);
						else
						if(selectedIndex == 10)
							functions[activeFunctionIndex] = new DrawParams((short)5, 10D, 0, 0, 0, 0, 0);
						else
						if(selectedIndex == 1)
							functions[activeFunctionIndex] = new DrawParams((short)6, 2D, 0, 0, 0, 0, 0);
						else
						if(selectedIndex == 3)
							functions[activeFunctionIndex] = new DrawParams((short)7, 2D, 3, 0, 3, 0, 0);
						else
						if(selectedIndex == 4)
							functions[activeFunctionIndex] = new DrawParams((short)8, 1.0D, 1, -3, 0, 0, 0);
						else
						if(selectedIndex == 6)
							functions[activeFunctionIndex] = new DrawParams((short)9, 1.0D, 2, 3, 0, 0, 0);
						else
						if(selectedIndex == 7)
							functions[activeFunctionIndex] = new DrawParams((short)10, 2D, 3, -5, 0, 0, 0);
						else
						if(selectedIndex == 11)
							functions[activeFunctionIndex] = new DrawParams((short)11, 1.0D, 0, 0, 0, 0, 0);
						else
						if(selectedIndex == 12)
							functions[activeFunctionIndex] = new DrawParams((short)13, 1.0D, 0, 0, 0, 0, 0);
						else
						if(selectedIndex == 13)
							functions[activeFunctionIndex] = new DrawParams((short)14, 5D, 2, 0, 0, 0, 0);
						else
						if(selectedIndex == 14)
							functions[activeFunctionIndex] = new DrawParams((short)15, 5D, 2, 0, 0, 0, 0);
						// Every pick, return included, comes back to the graph with the cursor on
						// f's A, even when g was being changed.
						menuState = 0;
						needsRedraw = true;
						activeFunctionIndex = 0;
						cursorPosition = 2;
						updateLayout();
						break;

					default:
						switch(key)
						{
						// These codes, grouped with the star key, open the main menu. On the first
						// run they quit through MathGraph.instance.exit() instead and clear
						// initialized; menuState is still set to 3 afterwards.
						case -1102:
						case -21:
						case -6:
						case -1:
						case KEY_STAR:
							if(screenId == -1)
							{
								MathGraph.instance.exit();
								initialized = false;
							}
							selectedIndex = 0;
							scrollOffset = 0;
							menuState = 3;
							break;

						// The pound key closes the chooser without a pick, except on the first
						// run, when both functions are still needed.
						case KEY_POUND:
							if(screenId != -1)
							{
								selectedIndex = 0;
								scrollOffset = 0;
								menuState = 0;
								needsRedraw = true;
								updateLayout();
							}
							break;

						default:
							break;
						}
						break;
					}
					break;
				}
				// In the send menu, entries 1 and 2 hand the display to a form from
				// MathGraph.instance, with menuState already set back to the graph view.
				if(menuState == 4)
				{
					switch(game)
					{
					case FIRE:
						// Entry 0 is return, which leads back to the main menu, not to the graph.
						if(selectedIndex == 0)
							menuState = 3;
						else
						if(selectedIndex == 1)
						{
							menuState = 0;
							needsRedraw = true;
							MathGraph.display.setCurrent(MathGraph.instance.getSendDrawingForm());
							updateLayout();
						} else
						if(selectedIndex == 2)
						{
							menuState = 0;
							needsRedraw = true;
							MathGraph.display.setCurrent(MathGraph.instance.getSendSolve2GoForm());
							updateLayout();
						}
						break;

					default:
						switch(key)
						{
						case -1102:
						case -21:
						case -6:
						case -1:
						case KEY_STAR:
							menuState = 3;
							break;

						case KEY_POUND:
							selectedIndex = 0;
							scrollOffset = 0;
							menuState = 1;
							break;

						default:
							break;
						}
						break;
					}
					break;
				}
				// The main menu follows mainMenuItems: 0 return, 1 change f, 2 change g, 3 the
				// send submenu, 4 help, 5 about and 6 quit.
				if(menuState == 3)
					switch(game)
					{
					case FIRE:
						if(selectedIndex == 0)
						{
							menuState = 0;
							needsRedraw = true;
							updateLayout();
						} else
						if(selectedIndex == 1)
						{
							// Changing f or g opens the chooser with activeFunctionIndex already
							// set, so the pick lands in that slot.
							selectedIndex = 0;
							activeFunctionIndex = 0;
							menuState = 1;
						} else
						if(selectedIndex == 2)
						{
							selectedIndex = 0;
							activeFunctionIndex = 1;
							menuState = 1;
						} else
						if(selectedIndex == 3)
						{
							menuState = 4;
						} else
						if(selectedIndex == 4)
						{
							menuState = 0;
							needsRedraw = true;
							updateLayout();
							MathGraph.display.setCurrent(MathGraph.instance.getHelpForm());
						} else
						if(selectedIndex == 5)
						{
							menuState = 0;
							needsRedraw = true;
							updateLayout();
							MathGraph.display.setCurrent(MathGraph.instance.getAboutForm());
						} else
						if(selectedIndex == 6)
							MathGraph.instance.exit();
						break;

					default:
						switch(key)
						{
						case -1102:
						case -21:
						case -6:
						case -1:
						case KEY_STAR:
							menuState = 0;
							needsRedraw = true;
							updateLayout();
							break;

						case KEY_POUND:
							if(screenId != -1)
							{
								selectedIndex = 0;
								scrollOffset = 0;
								activeFunctionIndex = 0;
								menuState = 1;
							}
							break;

						default:
							break;
						}
						break;
					}
				break;
			}
		} else
		if(graphMode)
		{
			// The label lets the inner key switch leave both switches at once, which skips the
			// shared exit code for keys that must keep the bar open.
			graphKeys:
			switch(game)
			{
			case UP:
				// In panMode (row 0, "Move Axes"), up and down move the x-axis by one grid step
				// and left and right move the y-axis. The origin is turned into units, 1 is added
				// or taken away, and the result is scaled back.
				if(panMode)
					originY = (int)((((double)originY / yScale) + 1.0D) * yScale);
				// In zoomMode (row 1, "Zoom"), up doubles the scale while xScale is at most half
				// the screen width, and down halves it while xScale is above 4.
				if(zoomMode && xScale <= width / 2)
				{
					// updateLayout puts the origin back in the centre, so the old origin is kept
					// to measure how many units the view was off centre. After the scales double,
					// the origin is placed the same number of units from the centre, which keeps
					// the x value at the screen centre fixed. Example: centre 64, old originX 48
					// and xScale 8 give errorX 2; at xScale 16 the new originX is 64 - 32 = 32,
					// and the centre stands for x = 2 before and after.
					int oldOriginX = originX;
					int oldOriginY = originY;
					updateLayout();
					double errorX = (double)originX / xScale - (double)oldOriginX / xScale;
					double errorY = (double)originY / yScale - (double)oldOriginY / yScale;
					xScale *= 2D;
					yScale *= 2D;
					originX = (int)(((double)originX / xScale - errorX) * xScale);
					originY = (int)(((double)originY / yScale - errorY) * yScale);
				}
				break;

			case LEFT:
				// One grid step: with xScale 8, originX 64 becomes 72, shifting the y-axis right;
				// the cast drops any fraction when the scale is not whole.
				if(panMode)
					originX = (int)((((double)originX / xScale) + 1.0D) * xScale);
				else
				if(!zoomMode)
				{
					// Outside pan and zoom, left and right move the bar cursor over the maxRows
					// options and wrap at both ends.
					selectedRow--;
					if(selectedRow < 0)
						selectedRow = (short)(maxRows - 1);
				}
				break;

			case RIGHT:
				if(panMode)
					originX = (int)((((double)originX / xScale) - 1.0D) * xScale);
				else
				if(!zoomMode)
				{
					selectedRow++;
					if(selectedRow > maxRows - 1)
						selectedRow = 0;
				}
				break;

			case DOWN:
				if(panMode)
					originY = (int)((((double)originY / yScale) - 1.0D) * yScale);
				if(zoomMode && xScale > 4D)
				{
					// The same centring as zooming in, with the scales halved: old originX 48 at
					// xScale 8 with centre 64 gives errorX 2 and, at xScale 4, originX 56.
					int oldOriginX = originX;
					int oldOriginY = originY;
					updateLayout();
					double errorX = (double)originX / xScale - (double)oldOriginX / xScale;
					double errorY = (double)originY / yScale - (double)oldOriginY / yScale;
					xScale /= 2D;
					yScale /= 2D;
					originX = (int)(((double)originX / xScale - errorX) * xScale);
					originY = (int)(((double)originY / yScale - errorY) * yScale);
				}
				break;

			case FIRE:
				// FIRE first leaves an active pan or zoom. Otherwise row 0 starts panning and
				// moves the cursor to 0, which no coefficient uses, so nothing in the formulas is
				// highlighted. Row 1 starts zooming, and rows 2 to 4 set calcMode to 0, 1 or 2 and
				// close the bar.
				if(panMode)
					panMode = !panMode;
				else
				if(zoomMode)
					zoomMode = !zoomMode;
				else
				if(selectedRow > 1)
				{
					// updateLayout gives the result line a row of its own when calcMode is 1 or 2,
					// and centres the origin again.
					calcMode = selectedRow - 2;
					graphMode = false;
					updateLayout();
				} else
				if(selectedRow == 1)
					zoomMode = true;
				else
				{
					panMode = true;
					cursorPosition = 0;
				}
				break;

			default:
				switch(key)
				{
				case -1102:
				case -21:
				case -6:
				case -1:
				case KEY_STAR:
					// Opening the main menu lays out the plot area with a one-row header, then
					// falls through to the shared exit code below, which closes the bar.
					menuState = 3;
					layoutPlotArea(17 + 1 * rowHeight + 1);
					break;

				// These codes and key 0 only close the bar, through the exit code below.
				case -22:
				case -7:
				case -4:
				case KEY_NUM0:
					break;

				// Key 7 while panning puts the axes back in the centre and keeps the bar open.
				case KEY_NUM7:
					if(panMode)
						updateLayout();
					break graphKeys;

				default:
					break graphKeys;
				}
				// Leaves the graph options bar
				graphMode = false;
				panMode = false;
				zoomMode = false;
				activeFunctionIndex = 0;
				cursorPosition = 2;
				break;
			}
		} else
			switch(game)
			{
			case UP:
				// Cursor positions 8 to 12 for g are moved down by 6 to 2 to 6, so one set of
				// tests edits either function, and moved back up at the end. Example: position 9
				// edits g's b.
				if(activeFunctionIndex == 1)
					cursorPosition -= 6;
				if(cursorPosition == 2)
					if(functions[activeFunctionIndex].type == 13)
					{
						// For A^x, bases below 1 step by a tenth: 0.11 is added and the string is
						// cut to three characters. Example: 0.5 gives 0.61 and then 0.6. From 1
						// upwards, A steps by whole numbers through Math.floor.
						if(functions[activeFunctionIndex].a < 1.0D)
						{
							functions[activeFunctionIndex].a += 0.11000000000000001D;
							functions[activeFunctionIndex].a = Double.parseDouble((new Double(functions[activeFunctionIndex].a)).toString().substring(0, 3));
						} else
						{
							functions[activeFunctionIndex].a = Math.floor(functions[activeFunctionIndex].a + 1.0D);
						}
					} else
					{
						// Other types step A to the next whole number: 2.0 becomes 3.0 and 0.6
						// becomes 1.0.
						functions[activeFunctionIndex].a = Math.floor(functions[activeFunctionIndex].a + 1.0D);
					}
				else
				if(cursorPosition == 3)
				{
					// Where B is shown inside (x - B), the stored value moves the other way
					// because the formula text prints it negated, so up still raises the number
					// shown. Example for type 7 with b 3, shown as -3: up stores 2, which is shown
					// as -2.
					if(functions[activeFunctionIndex].type == 4 || functions[activeFunctionIndex].type == 7 || functions[activeFunctionIndex].type == 8 || functions[activeFunctionIndex].type == 9 || functions[activeFunctionIndex].type == 10)
						functions[activeFunctionIndex].b--;
					else
						functions[activeFunctionIndex].b++;
				} else
				if(cursorPosition == 4)
				{
					// The same rule holds for C in the two factored types that print it as (x -
					// C).
					if(functions[activeFunctionIndex].type == 4 || functions[activeFunctionIndex].type == 9)
						functions[activeFunctionIndex].c--;
					else
						functions[activeFunctionIndex].c++;
				} else
				if(cursorPosition == 5)
				{
					// D is printed negated only for type 4.
					if(functions[activeFunctionIndex].type == 4)
						functions[activeFunctionIndex].d--;
					else
						functions[activeFunctionIndex].d++;
				} else
				if(cursorPosition == 6)
					if(functions[activeFunctionIndex].type == 4)
						functions[activeFunctionIndex].e--;
					else
						functions[activeFunctionIndex].e++;
				if(activeFunctionIndex == 1)
					cursorPosition += 6;
				break;

			case LEFT:
				cursorPosition--;
				// Left wraps from f's first position to g's last and back again. f spans positions
				// 2 to coefficientCount+1 and g spans 8 to coefficientCount+7. Example: 3 coefficients
				// for f give positions 2, 3 and 4.
				if(activeFunctionIndex == 0)
				{
					if(cursorPosition < 2)
					{
						activeFunctionIndex = 1;
						cursorPosition = functions[1].coefficientCount + 7;
					}
				} else
				if(activeFunctionIndex == 1 && cursorPosition < 8)
				{
					activeFunctionIndex = 0;
					cursorPosition = functions[0].coefficientCount + 1;
				}
				break;

			case RIGHT:
				// Right wraps the other way: past f's last position to g's 8, and past g's last to
				// f's 2. Example: with 3 coefficients in f, position 4 becomes 5, which is above
				// 4, so g's A is selected.
				cursorPosition++;
				if(activeFunctionIndex == 0)
				{
					if(cursorPosition > functions[0].coefficientCount + 1)
					{
						activeFunctionIndex = 1;
						cursorPosition = 8;
					}
				} else
				if(activeFunctionIndex == 1 && cursorPosition > functions[1].coefficientCount + 7)
				{
					activeFunctionIndex = 0;
					cursorPosition = 2;
				}
				break;

			case DOWN:
				if(activeFunctionIndex == 1)
					cursorPosition -= 6;
				// Down mirrors up. For A^x between 0 and 1, 0.09 is taken off and the string is
				// cut to three characters: 0.6 gives 0.51 and then 0.5.
				if(cursorPosition == 2)
					if(functions[activeFunctionIndex].type == 13)
					{
						if(functions[activeFunctionIndex].a <= 1.0D && functions[activeFunctionIndex].a >= 0.0D)
						{
							functions[activeFunctionIndex].a -= 0.09D;
							functions[activeFunctionIndex].a = Double.parseDouble((new Double(functions[activeFunctionIndex].a)).toString().substring(0, 3));
						} else
						{
							functions[activeFunctionIndex].a = Math.floor(functions[activeFunctionIndex].a - 1.0D);
						}
					} else
					{
						functions[activeFunctionIndex].a = Math.floor(functions[activeFunctionIndex].a - 1.0D);
					}
				else
				if(cursorPosition == 3)
				{
					if(functions[activeFunctionIndex].type == 4 || functions[activeFunctionIndex].type == 7 || functions[activeFunctionIndex].type == 8 || functions[activeFunctionIndex].type == 9 || functions[activeFunctionIndex].type == 10)
						functions[activeFunctionIndex].b++;
					else
						functions[activeFunctionIndex].b--;
				} else
				if(cursorPosition == 4)
				{
					if(functions[activeFunctionIndex].type == 4 || functions[activeFunctionIndex].type == 9)
						functions[activeFunctionIndex].c++;
					else
						functions[activeFunctionIndex].c--;
				} else
				if(cursorPosition == 5)
				{
					if(functions[activeFunctionIndex].type == 4)
						functions[activeFunctionIndex].d++;
					else
						functions[activeFunctionIndex].d--;
				} else
				if(cursorPosition == 6)
					if(functions[activeFunctionIndex].type == 4)
						functions[activeFunctionIndex].e++;
					else
						functions[activeFunctionIndex].e--;
				if(activeFunctionIndex == 1)
					cursorPosition += 6;
				break;

			default:
				switch(key)
				{
				case -1102:
				case -21:
				case -6:
				case -1:
				case KEY_STAR:
					// The same menu keys as in the bar: the main menu opens with a one-row header.
					menuState = 3;
					layoutPlotArea(17 + 1 * rowHeight + 1);
					break;

				case -22:
				case -7:
				case -4:
				case KEY_NUM0:
					// The soft-key group and key 0 toggle the option bar.
					graphMode = !graphMode;
					break;

				case KEY_POUND:
					// Pound opens the formula chooser for the function under the cursor.
					menuState = 1;
					layoutPlotArea(17 + 1 * rowHeight + 1);
					break;

				case KEY_NUM1:
					// While tracing or showing intersections, keys 1 and 7 move traceX by a tenth
					// and keys 3 and 9 by a whole unit; otherwise these keys move minRange and
					// maxRange.
					if(calcMode == 2 || calcMode == 1)
					{
						// The step is 0.11 away from zero and 0.09 towards it because the string
						// is cut after one decimal, which rounds towards zero. Examples: 0.3
						// becomes 0.41 and then 0.4, and -0.5 becomes -0.41 and then -0.4. Results
						// smaller than 0.1 in size are set to 0.
						if(traceX >= 0.0D)
						{
							traceX += 0.11D;
							String temp1 = (new Double(traceX)).toString();
							traceX = Double.parseDouble(temp1.substring(0, temp1.indexOf(".") + 2));
							if(Math.abs(traceX) < 0.1D)
								traceX = 0.0D;
							break;
						}
						traceX += 0.09D;
						String temp1 = (new Double(traceX)).toString();
						traceX = Double.parseDouble(temp1.substring(0, temp1.indexOf(".") + 2));
						if(Math.abs(traceX) < 0.1D)
							traceX = 0.0D;
					} else
					if(minRange + 0.1D <= maxRange)
						minRange += 0.1D;
					break;

				case KEY_NUM3:
					if(calcMode == 2 || calcMode == 1)
					{
						// A whole step keeps the first decimal: 0.4 becomes 1.4.
						traceX++;
						String temp1 = (new Double(traceX)).toString();
						traceX = Double.parseDouble(temp1.substring(0, temp1.indexOf(".") + 2));
						if(Math.abs(traceX) < 0.1D)
							traceX = 0.0D;
					} else
					{
						maxRange += 0.1D;
					}
					break;

				case KEY_NUM5:
					// Replaces the active function with random coefficients of the same type.
					functions[activeFunctionIndex] = createRandomFunction(functions[activeFunctionIndex].type);
					break;

				case KEY_NUM7:
					if(calcMode == 2 || calcMode == 1)
					{
						// Mirror of key 1: 0.11 is taken off at or below zero and 0.09 above it,
						// so 0.4 becomes 0.31 and then 0.3, and -0.4 becomes -0.51 and then -0.5.
						if(traceX <= 0.0D)
						{
							traceX -= 0.11D;
							String temp1 = (new Double(traceX)).toString();
							traceX = Double.parseDouble(temp1.substring(0, temp1.indexOf(".") + 2));
							if(Math.abs(traceX) < 0.1D)
								traceX = 0.0D;
							break;
						}
						if(traceX > 0.0D)
						{
							traceX -= 0.09D;
							String temp1 = (new Double(traceX)).toString();
							traceX = Double.parseDouble(temp1.substring(0, temp1.indexOf(".") + 2));
							if(Math.abs(traceX) < 0.1D)
								traceX = 0.0D;
						}
					} else
					{
						minRange -= 0.1D;
					}
					break;

				case KEY_NUM9:
					if(calcMode == 2 || calcMode == 1)
					{
						traceX--;
						String temp1 = (new Double(traceX)).toString();
						traceX = Double.parseDouble(temp1.substring(0, temp1.indexOf(".") + 2));
						if(Math.abs(traceX) < 0.1D)
							traceX = 0.0D;
					} else
					if(maxRange - 0.1D >= minRange)
						maxRange -= 0.1D;
					break;

				default:
					break;
				}
				break;
			}
		repaint();
	}

	/**
	 * Builds everything paint needs, using the Graphics of the first paint to show the wait image
	 * in the meantime. Order matters: the layers must exist before layoutPlotArea sets menuLayer's
	 * path, and loadFunctionTemplates needs plotTop, firstItemOffset and rowHeight from the
	 * earlier steps. Positions handed to the layers and paths are shifted left by 8, so they carry
	 * 8 fractional bits.
	 */
	private void initialize(Graphics g)
	{
		//Initializes various variables and parameters
		String suffix = "";
		g.drawImage(waitImage, width / 2, height / 2 + 18, Graphics.BOTTOM | Graphics.HCENTER);
		// offscreenCanvas collects the text and shapes; flushToScreen later draws its pixels onto
		// the screen.
		offscreenCanvas = new CanvasItem();
		offscreenCanvas.canvas = this;
		offscreenCanvas.updatesEnabled = false;
		plotBuffer = new PixelBuffer(width, height);
		scrollDownArrow = new Path(3);
		scrollUpArrow = new Path(3);
		offscreenCanvas.applyState(plotBuffer);
		rootLayer = new DefaultStyle();
		menuLayer = new MaskedShape();
		menuLayer.setPath(Path.rectangle(-256, -256, width << 8, height << 8));
		menuLayer.clipBounds = menuLayer.getPath().bounds();
		menuLayer.foreground = blackColor;
		menuLayer.background = blackColor;
		menuLayer.strokeWidth = 512;
		bottomBarLayer = new MaskedShape();
		bottomBarLayer.foreground = barColor;
		bottomBarLayer.background = GradientShader.EMPTY;
		bottomBarLayer.strokeWidth = 512;
		cursorLayer = new MaskedShape();
		cursorLayer.setPath(Path.rectangle(-256, -256, width << 8, height << 8));
		cursorLayer.clipBounds = cursorLayer.getPath().bounds();
		cursorLayer.background = GradientShader.EMPTY;
		cursorLayer.strokeWidth = 0;
		textLayer = new TextShape();
		detailTextLayer = new TextShape();
		textLayer.setFont(defaultFont);
		detailTextLayer.setFont(defaultFont);
		textLayer.foreground = whiteColor;
		detailTextLayer.foreground = whiteColor;
		textLayer.setFontSize(fontSize << 8);
		detailTextLayer.setFontSize(fontSize << 8);
		textLayer.visible = true;
		detailTextLayer.visible = true;
		textLayer.foreground = whiteColor;
		detailTextLayer.foreground = whiteColor;
		// The layers are added in this order to rootLayer, which showScreen then installs as the
		// canvas root.
		rootLayer.insertChild(cursorLayer, -1);
		rootLayer.insertChild(textLayer, -1);
		rootLayer.insertChild(detailTextLayer, -1);
		rootLayer.insertChild(menuLayer, -1);
		showScreen(rootLayer);
		int minPlotSize = Math.min(width, height);
		// Integer division gives exactly 8 pixels per unit for any shorter side of 64 or more: 128
		// / (128 / 8) = 128 / 16 = 8.
		xScale = minPlotSize / (minPlotSize / 8);
		yScale = minPlotSize / (minPlotSize / 8);
		traceX = 0.0D;
		// MathGraph.mode picks the row height, font size and image suffix; modes other than 1 and
		// -3 keep the static defaults of 14 and 13. Because rowHeight and fontSize are static, the
		// values chosen here are shared by every instance.
		if(MathGraph.mode == 1)
		{
			rowHeight = 12;
			fontSize = 10;
			suffix = "-s";
			labelColumnX = 58;
			short aoffsets[] = {
					0, 14, 33, 71, 103, 116
			};
			firstItemOffset = 10;
			optionOffsets = aoffsets;
		} else
		if(MathGraph.mode == -3)
		{
			optionOffsets = new short[] {
					0, 14, 33, 71, 103, 116
			};
			rowHeight = 19;
			fontSize = 19;
			suffix = "";
			labelColumnX = 58;
			firstItemOffset = 18;
		} else
		{
			optionOffsets = new short[] {
					0, 14, 33, 71, 103, 116
			};
			labelColumnX = 58;
			firstItemOffset = 14;
		}
		// The first failed load prints a stack trace and skips the images after it in this block.
		try
		{
			backgroundImage = Image.createImage("/MG/bg.gif");
			menuImage = Image.createImage("/MG/4mnu" + suffix + ".gif");
			quitImage = Image.createImage("/MG/2quit.gif");
			questionMarkImage = Image.createImage("/MG/QM" + suffix + ".gif");
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		// A one-row header for now; the graph view widens it to two rows below.
		layoutPlotArea(17 + 1 * rowHeight + 1);
		// The formula rows sit one and two rows below the top band, with the result line under
		// them; the label points are counted up from the bottom edge.
		firstFunctionRowSprite = new Point(512, 15 + rowHeight << 8);
		secondFunctionRowSprite = new Point(512, 14 + 2 * rowHeight << 8);
		resultSprite = new Point(512, 14 + 3 * rowHeight << 8);
		originYLabelSprite = new Point(512, height - 3 * rowHeight << 8);
		viewLeftLabelSprite = new Point(512, height - 2 * rowHeight << 8);
		viewRightLabelSprite = new Point(512, height - 2 * rowHeight << 8);
		yMinLabelSprite = new Point(512, height - 1 * rowHeight << 8);
		plotBufferCopy = new PixelBuffer(width, height);
		calcMode = 0;
		g.setColor(15592941);
		g.fillRect(0, height - 11, width, 11);
		if(screenId == -1)
			g.drawImage(quitImage, width / 2, height - 11, Graphics.TOP | Graphics.HCENTER);
		// visibleRows is how many menu rows of rowHeight + 1 fit between plotTop and the bottom
		// bar. Example: height 160 and plotTop 32 with rowHeight 14 give (160 - 32 - 11) / 15 = 7.
		visibleRows = (short)((height - plotTop - 11) / (rowHeight + 1));
		// Each arrow is a closed three-point path: the down arrow points down near the bottom bar,
		// and the up arrow points up just under plotTop.
		scrollDownArrow.add(1024, height - 18 << 8, (byte)2);
		scrollDownArrow.add(2048, height - 18 << 8, (byte)2);
		scrollDownArrow.add(1536, height - 16 << 8, (byte)2);
		scrollDownArrow.close();
		scrollUpArrow.reset();
		scrollUpArrow.add(1024, plotTop + 7 << 8, (byte)2);
		scrollUpArrow.add(2048, plotTop + 7 << 8, (byte)2);
		scrollUpArrow.add(1536, plotTop + 5 << 8, (byte)2);
		scrollUpArrow.close();
		bottomBarLayer.setPath(Path.rectangle(0, 17 + 3 * rowHeight + 3 << 8, width << 8, height - 14 << 8));
		bottomBarLayer.clipBounds = bottomBarLayer.getPath().bounds();
		loadFunctionTemplates();
		// A canvas that opens on the graph gets the two-row header that updateLayout gives for
		// calcMode 0.
		if(menuState == 0)
		{
			layoutPlotArea(17 + 2 * rowHeight + 1);
		}
		// Set last, so paint draws only once every field above is in place.
		initialized = true;
	}

	/**
	 * Raises base to exponent without Math.pow. Base 0 gives 0 and base 1 gives 1 before the
	 * exponent is looked at, so 0 to the power 0 gives 0 here. Whole exponents use repeated
	 * multiplication: for 2 to the -3, 2 is multiplied by itself twice to make 8, and 1/8 is
	 * returned. Other exponents use exp(exponent · ln base) for positive bases and NaN for
	 * negative ones.
	 */
	private static double power(double base, double exponent)
	{
		if(base == 0.0D)
			return 0.0D;
		if(base == 1.0D)
			return 1.0D;
		if(exponent == 0.0D)
			return 1.0D;
		if(exponent == 1.0D)
			return base;
		long intPart = (long)Math.floor(exponent);
		boolean exponentIsInteger = exponent == (double)intPart;
		if(exponentIsInteger)
		{
			boolean isNegative = false;
			if(exponent < 0.0D)
				isNegative = true;
			double result = base;
			for(long i = 1L; i < (isNegative ? -intPart : intPart); i++)
				result *= base;

			if(isNegative)
				return 1.0D / result;
			else
				return result;
		}
		if(base > 0.0D)
			return exp(exponent * naturalLog(base));
		else
			return Double.NaN;
	}

	// Taylor series of e^x, using 1/e^|x| for negative x
	private static double exp(double number)
	{
		if(number == 0.0D)
			return 1.0D;
		double result = 1.0D;
		boolean isNegative = false;
		if(number < 0.0D)
		{
			isNegative = true;
			number = -number;
		}
		double term = number / 1.0D;
		// Adds the terms x¹/1! up to x⁴⁸/48!, each built from the one before by one multiply and
		// one divide; for x = 1 the sum reaches about 2.71828.
		for(long index = 2L; index < 50L; index++)
		{
			result += term;
			term = (term * number) / index;
		}

		// Negative inputs were flipped above, so e^-2 is returned as 1 / e^2.
		if(isNegative)
			return 1.0D / result;
		else
			return result;
	}

	// Natural logarithm of a number in (0, 1] via the atanh series
	private static double naturalLogSeries(double number)
	{
		if(!(number > 0.0D))
			return Double.NaN;
		double result = 0.0D;
		int iterations = 0;
		// Doubles the input until it passes 1; the last doubling is undone, so x ends in (0.5, 1]
		// and iterations counts the doublings kept. Example 0.3: 0.6, then 1.2; x is 0.6 and
		// iterations is 1.
		while(number > 0.0D && number <= 1.0D)
		{
			number *= 2D;
			iterations++;
		}
		double x = number / 2D;
		iterations--;
		// The series ln x = 2(y + y³/3 + y⁵/5 + ...) with y = (x - 1)/(x + 1) runs over odd n
		// below 50. For x = 0.6, y is -0.25 and the sum gives about -0.5108.
		double y = (x - 1.0D) / (x + 1.0D);
		double term = y;
		double ySquared = y * y;
		for(long n = 1L; n < 50L; n += 2L)
		{
			result += term / n;
			term *= ySquared;
		}

		result *= 2D;
		// Each kept doubling is taken back off as one ln 2: -0.5108 - 0.6931 gives about -1.2040,
		// the log of 0.3.
		for(int i = 0; i < iterations; i++)
			result += -0.6931471805599453D;
		return result;
	}

	/**
	 * Sends inputs above 1 through their reciprocal, so the series always sees (0, 1]: ln 4 is
	 * returned as -ln 0.25. Zero, negative and NaN inputs give NaN.
	 */
	private static double naturalLog(double number)
	{
		if(!(number > 0.0D))
			return Double.NaN;
		if(number == 1.0D)
			return 0.0D;
		if(number > 1.0D)
		{
			double x = 1.0D / number;
			return -naturalLogSeries(x);
		} else
		{
			return naturalLogSeries(number);
		}
	}

	/**
	 * Thin wrappers over Math.sin and Math.cos, both taking radians.
	 */
	private static double sine(double number)
	{
		return Math.sin(number);
	}

	private static double cosine(double number)
	{
		return Math.cos(number);
	}

	/**
	 * Hands offscreenCanvas the visible rectangle, offset by scrollX and scrollY and shifted by 8
	 * like the other layer coordinates; the flag is passed on unchanged.
	 */
	private void refreshDisplay(boolean repaint)
	{
		offscreenCanvas.updateTransform(new Rect(scrollX << 8, scrollY << 8, scrollX + width << 8, scrollY + height << 8), repaint);
	}

	/**
	 * Sets the transform without a repaint, then installs the layer tree as the root and has the
	 * canvas recompute its bounds and refresh.
	 */
	private void showScreen(StyleChain compositor)
	{
		refreshDisplay(false);
		offscreenCanvas.root = compositor;
		offscreenCanvas.resetBounds();
		offscreenCanvas.refresh();
	}

	/**
	 * repaint only queues the area; serviceRepaints blocks until the pending paint has run, so the
	 * region is on screen when this returns.
	 */
	public final void repaintRegion(int a, int b, int c, int d)
	{
		repaint(a, b, c, d);
		serviceRepaints();
	}

	/**
	 * Draws the current menu: the highlight bar straight onto g, then the title, items and scroll
	 * arrows onto offscreenCanvas, whose pixels are copied over it. Item text is drawn again only
	 * when needsRedraw is set or the list has scrolled; otherwise the earlier pixels are reused
	 * and only the highlight bar is drawn anew.
	 */
	private void drawMenuItems(Graphics g)
	{
		// Outside the first run, screenId remembers which menu state was drawn last. A change
		// resets the selection and scroll and clears the old pixels, so no text from the previous
		// menu stays. screenId -2, set when the first run ends, is replaced here by the first menu
		// state drawn.
		if(screenId != -1 && screenId != 0 && screenId != menuState)
		{
			screenId = menuState;
			scrollOffset = 0;
			lastScrollOffset = 0;
			selectedIndex = 0;
			needsRedraw = true;
			clearPixelBuffer();
		}
		// Scrolling shifts every row, so the old pixels are cleared and all visible rows are drawn
		// again.
		if(needsRedraw || lastScrollOffset != scrollOffset)
		{
			needsRedraw = true;
			clearPixelBuffer();
		}
		g.setColor(16777045);
		// Example: selectedIndex 3 with scrollOffset 1 and rowHeight 14 puts the bar at plotTop +
		// 1 + 2 · 15 = plotTop + 31.
		g.fillRect(11, (1 + (selectedIndex - scrollOffset) * (rowHeight + 1)) + plotTop, width, fontSize + 2);
		if(needsRedraw)
		{
			textLayer.setFontSize(fontSize << 8);
			switch(menuState)
			{
			case 1:
				currentItems = functionTemplates;
				currentItemSprites = functionTemplateSprites;
				if(activeFunctionIndex == 0)
				{
					// 12 is the length of "Select f(x):"; selectPrompt below is drawn with its 17
					// characters.
					textLayer.setText((selectLabel + " f(x):").toCharArray(), 0, 12);
					textLayer.foreground = firstFunctionColor;
				} else
				if(activeFunctionIndex == 1)
				{
					textLayer.setText((selectLabel + " g(x):").toCharArray(), 0, 12);
					textLayer.foreground = secondFunctionColor;
				}
				break;

			case 3:
				currentItems = mainMenuItems;
				currentItemSprites = mainMenuSprites;
				textLayer.foreground = whiteColor;
				textLayer.setText(selectPrompt.toCharArray(), 0, 17);
				break;

			case 4:
				currentItems = sendMenuItems;
				currentItemSprites = sendMenuSprites;
				textLayer.foreground = whiteColor;
				textLayer.setText(selectPrompt.toCharArray(), 0, 17);
				break;

			default:
				break;
			}
			firstFunctionRowSprite.x = 512;
			textLayer.setOrigin(firstFunctionRowSprite);
			textLayer.applyState(offscreenCanvas);
			textLayer.foreground = blackColor;
			// Item 0 is drawn only while the list is not scrolled, and greyed out unless this is
			// the first run; outside the first run it is the return entry.
			if(scrollOffset == 0)
			{
				if(screenId != -1)
					textLayer.foreground = disabledColor;
				textLayer.setText(currentItems[0].toCharArray(), 0, currentItems[0].length());
				textLayer.setOrigin(currentItemSprites[0]);
				textLayer.applyState(offscreenCanvas);
				textLayer.foreground = blackColor;
			}
			needsRedraw = false;
			// Rows start at 1 when item 0 was drawn above. Each row uses the point for its place
			// on screen, i - scrollOffset, so the point arrays are indexed by screen row, not by
			// item.
			int i = scrollOffset == 0 ? scrollOffset + 1 : scrollOffset;
			for(; (i < visibleRows + scrollOffset) & (i < currentItems.length); i++)
			{
				textLayer.setText(currentItems[i].toCharArray(), 0, currentItems[i].length());
				textLayer.setOrigin(currentItemSprites[i - scrollOffset]);
				textLayer.applyState(offscreenCanvas);
			}

			offscreenCanvas.updatesEnabled = true;
			// Scroll arrows are greyed out when there is nothing more to scroll to
			if(i < currentItems.length)
				menuLayer.background = blackColor;
			else
				menuLayer.background = disabledColor;
			menuLayer.setPath(scrollDownArrow);
			menuLayer.applyState(offscreenCanvas);
			if(scrollOffset > 0)
				menuLayer.background = blackColor;
			else
				menuLayer.background = disabledColor;
			menuLayer.setPath(scrollUpArrow);
			menuLayer.applyState(offscreenCanvas);
		}
		flushToScreen(g);
		// Kept for the scroll test on the next call.
		lastScrollOffset = scrollOffset;
	}

	/**
	 * Builds the menu texts and their positions. The first-run branch makes only the 14 formulas.
	 * The other branch puts return first in the formula list and also builds the main and send
	 * menus, the bar option labels, and the returnSprite and hintSprite points used by paint and
	 * drawFunctionCurve. Each list index must match the index-to-type choice in keyPressed's FIRE
	 * handling. Rows start at plotTop + firstItemOffset and step rowHeight + 1: with plotTop 32,
	 * firstItemOffset 14 and rowHeight 14 they fall at 46, 61 and 76.
	 */
	private void loadFunctionTemplates()
	{
		if(screenId == -1)
		{
			functionTemplateSprites = new Point[15];
			functionTemplates = new String[14];
			functionTemplates[4] = new String("f(x)=Ax\262+Bx+C");
			functionTemplates[1] = new String("f(x)=Ax+B");
			functionTemplates[7] = new String("f(x)=Ax\263+Bx\262+Cx+D");
			functionTemplates[8] = new String("f(x)=A(x-B)(x-C)(x-D)");
			functionTemplates[9] = new String("f(x)=A/x");
			functionTemplates[0] = new String("f(x)=A");
			functionTemplates[2] = new String("f(x)=A(x-B)");
			functionTemplates[3] = new String("f(x)=A(x-B)+C");
			functionTemplates[5] = new String("f(x)=A(x-B)(x-C)");
			functionTemplates[6] = new String("f(x)=A(x-B)\262+C");
			functionTemplates[10] = new String("f(x)=A/x\262");
			functionTemplates[11] = new String("f(x)=A#");
			functionTemplates[12] = new String("f(x)=Asin(Bx)");
			functionTemplates[13] = new String("f(x)=Acos(Bx)");
			for(int i = 0, y = plotTop + firstItemOffset; i < functionTemplates.length; i++, y += rowHeight + 1)
				functionTemplateSprites[i] = new Point(3328, y << 8);

		} else
		{
			functionTemplateSprites = new Point[16];
			mainMenuSprites = new Point[7];
			sendMenuSprites = new Point[3];
			// returnSprite sits just above the bottom bar, and hintSprite near the right end of
			// it.
			returnSprite = new Point(512, height - 11 - 2 << 8);
			hintSprite = new Point(width - 57 << 8, height - 11 - 3 << 8);
			functionTemplates = new String[15];
			mainMenuItems = new String[7];
			sendMenuItems = new String[3];
			graphOptionLabels = new String[5];
			functionTemplates[0] = new String("return");
			functionTemplates[5] = new String("f(x)=Ax\262+Bx+C");
			functionTemplates[2] = new String("f(x)=Ax+B");
			functionTemplates[8] = new String("f(x)=Ax\263+Bx\262+Cx+D");
			functionTemplates[9] = new String("f(x)=A(x-B)(x-C)(x-D)");
			functionTemplates[10] = new String("f(x)=A/x");
			functionTemplates[1] = new String("f(x)=A");
			functionTemplates[3] = new String("f(x)=A(x-B)");
			functionTemplates[4] = new String("f(x)=A(x-B)+C");
			functionTemplates[6] = new String("f(x)=A(x-B)(x-C)");
			functionTemplates[7] = new String("f(x)=A(x-B)\262+C");
			functionTemplates[11] = new String("f(x)=A/x\262");
			functionTemplates[12] = new String("f(x)=A#");
			functionTemplates[13] = new String("f(x)=Asin(Bx)");
			functionTemplates[14] = new String("f(x)=Acos(Bx)");
			mainMenuItems[0] = new String("return");
			mainMenuItems[1] = new String("Change f(x)");
			mainMenuItems[2] = new String("Change g(x)");
			mainMenuItems[3] = new String("SMS Center");
			mainMenuItems[4] = new String("Help");
			mainMenuItems[5] = new String("About");
			mainMenuItems[6] = new String("Quit");
			sendMenuItems[0] = new String("return");
			sendMenuItems[1] = new String("Send Graphs");
			sendMenuItems[2] = new String("Send Solve2Go");
			graphOptionLabels[0] = new String("Move Axes");
			graphOptionLabels[1] = new String("Zoom");
			graphOptionLabels[2] = new String("Show Functions");
			graphOptionLabels[3] = new String("Show Intersections");
			graphOptionLabels[4] = new String("x Values");
			for(int i = 0, y = plotTop + firstItemOffset; i < functionTemplates.length; i++, y += rowHeight + 1)
				functionTemplateSprites[i] = new Point(3328, y << 8);

			for(int i = 0, y = plotTop + firstItemOffset; i < mainMenuItems.length; i++, y += rowHeight + 1)
				mainMenuSprites[i] = new Point(3328, y << 8);

			for(int i = 0, y = plotTop + firstItemOffset; i < sendMenuItems.length; i++, y += rowHeight + 1)
				sendMenuSprites[i] = new Point(3328, y << 8);

		}
	}

	/**
	 * drawRGB with alpha processing on blends the offscreen pixels over what g already holds;
	 * pixels cleared to 0 are fully transparent, so the grid and curves show through. Each row of
	 * the array is offscreenCanvas.width pixels long.
	 */
	private void flushToScreen(Graphics g)
	{
		g.drawRGB(offscreenCanvas.getPixels(), 0, offscreenCanvas.width, 0, 0, offscreenCanvas.width, offscreenCanvas.height, true);
	}

	/**
	 * Draws one coefficient of the active function at xPosition and returns where the next piece
	 * starts. It is used only for an A strictly between 0 and 1, so the decimals show;
	 * drawIntegerCoefficient handles all other coefficients the same way. index 2 is A, 3 is B,
	 * and so on.
	 */
	private int drawCoefficient(double coefficient, int index, int xPosition, Point labelSprite, int offset)
	{
		// Factored types print B, C and D inside (x - ...) by negating them here, and types 8 and
		// 10 do so for B only, so a stored 3 is printed as "-" and "3" after "(x".
		if(((functions[activeFunctionIndex].type == 4) || (functions[activeFunctionIndex].type == 7) || (functions[activeFunctionIndex].type == 9))
				&&
				(index > 2))
			coefficient *= -1D;
		if(((functions[activeFunctionIndex].type == 10) || (functions[activeFunctionIndex].type == 8))
				&&
				(index == 3))
			coefficient *= -1D;
		// Coefficient index sits at cursor position index - 1 + offset: A of f (offset 1) is 2,
		// and B of g (offset 7) is 9.
		if(cursorPosition == (index - 1) + offset)
			textLayer.foreground = highlightTextColor;
		else
			textLayer.foreground = whiteColor;
		// Later coefficients that are not negative get a '+' in front, except in the sine and
		// cosine types, where B sits inside sin( or cos(.
		if(((index > 2) & (coefficient >= 0.0)) && ((functions[activeFunctionIndex].type != 15) && (functions[activeFunctionIndex].type != 14)))
		{
			String temp = "+";
			labelSprite.x = xPosition << 8;
			textLayer.setOrigin(labelSprite);
			textLayer.setText(temp.toCharArray(), 0, temp.length());
			textLayer.applyState(offscreenCanvas);
			xPosition = textLayer.getDirtyRect().right;
		}
		String temp = Double.toString(coefficient);
		labelSprite.x = xPosition << 8;
		textLayer.setOrigin(labelSprite);
		if(coefficient >= 0.0D)
		{
			textLayer.setText(temp.toCharArray(), 0, temp.length());
			textLayer.applyState(offscreenCanvas);
			// The advance is worked out from the drawn width in the dirty rectangle, scaled by
			// factors that depend on MathGraph.mode; the compound += drops the fraction so
			// xPosition stays an int.
			xPosition += (double)(temp.length() * 1.25D) + (double)(6 - MathGraph.mode) * (int)((double)(textLayer.getDirtyRect().right - textLayer.getDirtyRect().left) / (6.5D - (double)MathGraph.mode) + 0.5D);
		} else
		{
			// A negative value is drawn as a '-' and then its digits without the sign, moved right
			// by 5 - MathGraph.mode.
			textLayer.setText("-".toCharArray(), 0, 1);
			textLayer.applyState(offscreenCanvas);
			xPosition += 5 - MathGraph.mode;
			labelSprite.x = xPosition << 8;
			textLayer.setOrigin(labelSprite);
			textLayer.setText(temp.toCharArray(), 1, temp.length() - 1);
			textLayer.applyState(offscreenCanvas);
			xPosition += (double)((temp.length() - 1) * 1.25D) + (double)(6 - MathGraph.mode) * (int)((double)(textLayer.getDirtyRect().right - textLayer.getDirtyRect().left) / (6.5D - (double)MathGraph.mode) + 0.5D);
		}
		textLayer.foreground = whiteColor;
		return xPosition;
	}

	/**
	 * Same layout as drawCoefficient for whole values, printed by Integer.toString so no ".0"
	 * appears. Example: a stored B of -3 in type 7 is negated to 3, so a '+' and then 3 are drawn,
	 * giving (x+3) with the text around it.
	 */
	private int drawIntegerCoefficient(int coefficient, int index, int xPosition, Point labelSprite, int offset)
	{
		if(((functions[activeFunctionIndex].type == 4) || (functions[activeFunctionIndex].type == 7) || (functions[activeFunctionIndex].type == 9))
				&&
				(index > 2))
			coefficient *= -1;
		if(((functions[activeFunctionIndex].type == 10) || (functions[activeFunctionIndex].type == 8))
				&&
				(index == 3))
			coefficient *= -1;
		if(cursorPosition == (index - 1) + offset)
			textLayer.foreground = highlightTextColor;
		else
			textLayer.foreground = whiteColor;
		if(((index > 2) & (coefficient >= 0)) && ((functions[activeFunctionIndex].type != 15) && (functions[activeFunctionIndex].type != 14)))
		{
			String temp = "+";
			labelSprite.x = xPosition << 8;
			textLayer.setOrigin(labelSprite);
			textLayer.setText(temp.toCharArray(), 0, temp.length());
			textLayer.applyState(offscreenCanvas);
			xPosition = textLayer.getDirtyRect().right;
		}
		String temp = Integer.toString(coefficient);
		labelSprite.x = xPosition << 8;
		textLayer.setOrigin(labelSprite);
		if(coefficient >= 0)
		{
			textLayer.setText(temp.toCharArray(), 0, temp.length());
			textLayer.applyState(offscreenCanvas);
			xPosition = (int)(xPosition + ((double)(temp.length() * 1.25D) + (double)((6 - MathGraph.mode) * (int)((double)(textLayer.getDirtyRect().right - textLayer.getDirtyRect().left) / (6.5D - (double)MathGraph.mode) + 0.5D))));
		} else
		{
			textLayer.setText("-".toCharArray(), 0, 1);
			textLayer.applyState(offscreenCanvas);
			xPosition += 5 - MathGraph.mode;
			labelSprite.x = xPosition << 8;
			textLayer.setOrigin(labelSprite);
			textLayer.setText(temp.toCharArray(), 1, temp.length() - 1);
			textLayer.applyState(offscreenCanvas);
			xPosition = (int)(xPosition + ((double)((temp.length() - 1) * 1.25D) + (double)(6 - MathGraph.mode) * (int)((double)(textLayer.getDirtyRect().right - textLayer.getDirtyRect().left) / (6.5D - (double)MathGraph.mode) + 0.5D)));
		}
		textLayer.foreground = whiteColor;
		return xPosition;
	}

	/**
	 * Sets the top of the plot area and puts the origin back in its centre, which drops any pan.
	 * plotWidth is rounded down to an even number, and plotHeight is twice the origin's screen
	 * row, not the height of the area. Example: width 127, height 160 and top 32 give originX 63,
	 * plotWidth 126, plotAreaHeight 117, originY 90 and plotHeight 180. menuLayer must already
	 * exist when this runs.
	 */
	private void layoutPlotArea(int topY)
	{
		plotTop = topY;
		plotWidth = width;
		plotAreaHeight = height - plotTop - 11;
		originX = plotWidth / 2;
		originY = plotAreaHeight / 2 + plotTop;
		plotWidth = originX * 2;
		plotHeight = originY * 2;
		menuLayer.setPath(Path.rectangle(-256, plotTop << 8, width << 8, height << 8));
		menuLayer.clipBounds = menuLayer.getPath().bounds();
	}

	/**
	 * Draws the active function's curve column by column, then its formula text, and in calcMode 2
	 * or 1 the trace or the intersections. offset ties the formula's coefficients to cursor
	 * positions, and strokeColor colors the curve. The formula pieces are placed one after
	 * another, each at the right edge of the previous piece's dirty rectangle.
	 */
	private void drawFunctionCurve(Graphics g, Point formulaSprite, int offset, int strokeColor)
	{
		g.setClip(0, plotTop, width, plotAreaHeight);
		double prevX = 0.0D;
		// prevX starts at column 0, whose x value is viewLeft / xScale; y values are scaled to
		// pixels only when defined, so the marker stays recognisable.
		double prevY = f(functions[activeFunctionIndex], (0.0D + (double)viewLeft) / xScale);
		if(Math.abs(prevY) != 123456789D)
		{
			prevY *= yScale;
			if((double)originY - prevY < -10D)
				prevY = originY + 10;
			else
			if((double)originY - prevY > (double)(plotHeight + 10))
				prevY = originY - plotHeight - 10;
		}
		// One sample per column: column x stands for (x + viewLeft) / xScale. Example: column 72
		// with viewLeft -64 and xScale 8 is x = 1.
		for(int x = 1; x < width; x++)
		{
			double currentY = f(functions[activeFunctionIndex], ((double)(x + viewLeft)) / xScale);
			if(Math.abs(currentY) != 123456789D)
			{
				//Clamps the curve just outside the plot area
				currentY *= yScale;
				if((double)originY - currentY < -10D)
					currentY = originY + 10;
				else
				if((double)originY - currentY > (double)(plotHeight + 10))
					currentY = originY - plotHeight - 10;
			}
			// A/x, A/x² and A^x get extra lines at the pole, or when A is 0.
			if(functions[activeFunctionIndex].type == 5 || functions[activeFunctionIndex].type == 11 || functions[activeFunctionIndex].type == 13)
			{
				g.setColor(strokeColor);
				// With A 0, these types draw the x-axis in strokeColor with a gap around the
				// origin and a small ring in the gap, then break out of the column loop, so no
				// samples are joined.
				if(functions[activeFunctionIndex].a == 0.0D)
				{
					g.drawLine(0, originY, (int)((double)originX - xScale / 4D), originY);
					g.drawLine((int)((double)originX + xScale / 4D), originY, plotWidth, originY);
					g.drawRoundRect(originX - (int)(xScale / 4D), originY - (int)(yScale / 4D), (int)(xScale / 2D), (int)(yScale / 2D), (int)(xScale / 2D), (int)(yScale / 2D));
					break;
				}
				// For A/x, f is undefined only at column originX, because viewLeft is -originX.
				// That column joins the last point to the bottom edge when A > 0 (the top edge
				// otherwise), and the next column starts from the opposite edge, so the two
				// branches leave the plot on opposite sides.
				if(functions[activeFunctionIndex].type == 5 && x == originX)
				{
					g.drawLine((int)prevX, (int)((double)originY - prevY), originX, functions[activeFunctionIndex].a > 0.0D ? plotHeight : 0);
				} else
				if(functions[activeFunctionIndex].type == 5 && prevX == (double)originX)
				{
					g.drawLine(originX, functions[activeFunctionIndex].a > 0.0D ? 0 : plotHeight, x, (int)((double)originY - currentY));
				}
				// For A/x² both sides run to the same edge, the top when A > 0, because the curve
				// has one sign on both sides of the pole.
				if(functions[activeFunctionIndex].type == 11 && Math.abs(currentY) == 123456789D)
				{
					g.drawLine((int)prevX, (int)((double)originY - prevY), originX, functions[activeFunctionIndex].a > 0.0D ? 0 : plotHeight);
				} else
				if(functions[activeFunctionIndex].type == 11 && Math.abs(prevY) == 123456789D)
				{
					g.drawLine(originX, functions[activeFunctionIndex].a > 0.0D ? 0 : plotHeight, x, (int)((double)originY - currentY));
				}
			}
			// Points are joined only when both are defined; the undefined columns are handled by
			// the cases above.
			if(Math.abs(prevY) != 123456789D && Math.abs(currentY) != 123456789D)
			{
				g.setColor(strokeColor);
				g.drawLine((int)prevX, (int)((double)originY - prevY), x, (int)((double)originY - currentY));
			}
			prevX = x;
			prevY = currentY;
		}

		g.setClip(0, 0, plotWidth, height);
		String temp2 = new String();
		textLayer.setFontSize(fontSize << 8);
		textLayer.foreground = whiteColor;
		if(activeFunctionIndex == 0)
		{
			textLayer.foreground = firstFunctionColor;
			textLayer.setText("f(x)=".toCharArray(), 0, 5);
			formulaSprite.x = 1024;
		} else
		if(activeFunctionIndex == 1)
		{
			textLayer.foreground = secondFunctionColor;
			textLayer.setText("g(x)=".toCharArray(), 0, 5);
			formulaSprite.x = 256;
		}
		textLayer.setOrigin(formulaSprite);
		textLayer.applyState(offscreenCanvas);
		textLayer.foreground = whiteColor;
		int xPosition = textLayer.getDirtyRect().right + 3;
		// A is printed with decimals only when strictly between 0 and 1, as for bases of A^x;
		// otherwise only its whole part is printed.
		if(functions[activeFunctionIndex].a < 1.0D && functions[activeFunctionIndex].a > 0.0D)
			xPosition = drawCoefficient(functions[activeFunctionIndex].a, 2, xPosition, formulaSprite, offset);
		else
			xPosition = drawIntegerCoefficient((new Double(functions[activeFunctionIndex].a)).intValue(), 2, xPosition, formulaSprite, offset);
		// The text after A depends on the type. Example for type 9 with A 1, B 2, C 3 and
		// coefficientCount 3: the pieces "f(x)=", "1", "(x", "-2", ")(x", "-3" and ")" give
		// f(x)=1(x-2)(x-3).
		switch(functions[activeFunctionIndex].type)
		{
		case 1:
			temp2 = "x\262";
			break;

		case 2:
			temp2 = "x";
			break;

		case 3:
			temp2 = "x\263";
			break;

		case 4:
		case 7:
		case 8:
		case 9:
		case 10:
			temp2 = "(x";
			break;

		case 5:
			temp2 = "/x";
			break;

		case 6:
			temp2 = "";
			break;

		case 11:
			temp2 = "/x\262";
			break;

		case 13:
			temp2 = "#";
			break;

		case 14:
			temp2 = "sin(";
			break;

		case 15:
			temp2 = "cos(";
			break;

		default:
			break;
		}
		formulaSprite.x = xPosition << 8;
		textLayer.setOrigin(formulaSprite);
		textLayer.setText(temp2.toCharArray(), 0, temp2.length());
		textLayer.applyState(offscreenCanvas);
		xPosition = textLayer.getDirtyRect().right;
		// Each further coefficient appears only when coefficientCount is above its position.
		if(functions[activeFunctionIndex].coefficientCount > 1)
		{
			xPosition = drawIntegerCoefficient(functions[activeFunctionIndex].b, 3, xPosition + 2, formulaSprite, offset);
			switch(functions[activeFunctionIndex].type)
			{
			case 1:
				temp2 = "x";
				break;

			case 2:
			case 6:
			case 11:
			case 13:
				temp2 = "";
				break;

			case 3:
				temp2 = "x\262";
				break;

			case 4:
			case 9:
				temp2 = ")(x";
				break;

			case 5:
				temp2 = "/x";
				break;

			case 7:
			case 8:
				temp2 = ")";
				break;

			case 10:
				temp2 = ")\262";
				break;

			case 14:
				temp2 = "x)";
				break;

			case 15:
				temp2 = "x)";
				break;

			default:
				break;
			}
			textLayer.foreground = whiteColor;
			formulaSprite.x = xPosition << 8;
			textLayer.setOrigin(formulaSprite);
			textLayer.setText(temp2.toCharArray(), 0, temp2.length());
			textLayer.applyState(offscreenCanvas);
			xPosition = textLayer.getDirtyRect().right;
		}
		if(functions[activeFunctionIndex].coefficientCount > 2)
		{
			xPosition = drawIntegerCoefficient(functions[activeFunctionIndex].c, 4, xPosition + 2, formulaSprite, offset);
			switch(functions[activeFunctionIndex].type)
			{
			case 1:
				temp2 = "";
				break;

			case 2:
			case 6:
			case 7:
			case 8:
			case 10:
			case 11:
			case 13:
				temp2 = "";
				break;

			case 3:
				temp2 = "x";
				break;

			case 4:
				temp2 = ")(x";
				break;

			case 5:
				temp2 = "/x";
				break;

			case 9:
				temp2 = ")";
				break;

			default:
				break;
			}
			formulaSprite.x = xPosition << 8;
			textLayer.setOrigin(formulaSprite);
			textLayer.setText(temp2.toCharArray(), 0, temp2.length());
			textLayer.applyState(offscreenCanvas);
			xPosition = textLayer.getDirtyRect().right;
		}
		if(functions[activeFunctionIndex].coefficientCount > 3)
		{
			xPosition = drawIntegerCoefficient(functions[activeFunctionIndex].d, 5, xPosition + 2, formulaSprite, offset);
			if(functions[activeFunctionIndex].type == 3)
				temp2 = "";
			else
			if(functions[activeFunctionIndex].type == 4)
				temp2 = ")";
			formulaSprite.x = xPosition << 8;
			textLayer.setOrigin(formulaSprite);
			textLayer.setText(temp2.toCharArray(), 0, temp2.length());
			textLayer.applyState(offscreenCanvas);
			xPosition = textLayer.getDirtyRect().right;
		}
		if(functions[activeFunctionIndex].coefficientCount > 4)
		{
			xPosition = drawIntegerCoefficient(functions[activeFunctionIndex].e, 6, xPosition + 2, formulaSprite, offset);
			if(functions[activeFunctionIndex].type == 4)
				temp2 = ")";
			formulaSprite.x = xPosition << 8;
			textLayer.setOrigin(formulaSprite);
			textLayer.setText(temp2.toCharArray(), 0, temp2.length());
			textLayer.applyState(offscreenCanvas);
			textLayer.getDirtyRect();
		}
		// Trace: the active function is evaluated at traceX after rounder, and a dot is drawn at
		// column originX + traceX · xScale, since -viewLeft equals originX. Example: traceX 1.5,
		// xScale 8 and originX 64 put the dot at column 76.
		if(calcMode == 2)
		{
			double y = f(functions[activeFunctionIndex], rounder(traceX, 6));
			// resultSprite.x is reset at the start only for f, so g's text continues where f's
			// ended on the same line; it is reset again after g.
			if(activeFunctionIndex == 0)
				resultSprite.x = 2;
			g.setColor(0);
			g.setClip(0, plotTop, width, plotAreaHeight);
			g.fillRoundRect((int)(traceX * xScale - (double)viewLeft) - 2, (int)((double)originY - y * yScale) - 2, 4, 4, 4, 4);
			g.setClip(0, 0, width, height);
			// The detail text shrinks as MathGraph.mode grows: mode 1 gives size 8.
			detailTextLayer.setFontSize(10 - 2 * MathGraph.mode << 8);
			detailTextLayer.setOrigin(resultSprite);
			if(activeFunctionIndex == 0)
				temp2 = " f( ";
			else
			if(activeFunctionIndex == 1)
				temp2 = "   g( ";
			detailTextLayer.foreground = whiteColor;
			detailTextLayer.setText(temp2.toCharArray(), 0, temp2.length());
			detailTextLayer.applyState(offscreenCanvas);
			int xPosition1 = 0 + detailTextLayer.getDirtyRect().right;
			resultSprite.x = xPosition1 + 1 << 8;
			temp2 = "" + traceX;
			detailTextLayer.foreground = highlightTextColor;
			detailTextLayer.setOrigin(resultSprite);
			detailTextLayer.setText(temp2.toCharArray(), 0, temp2.length());
			detailTextLayer.applyState(offscreenCanvas);
			detailTextLayer.foreground = whiteColor;
			int xPosition2 = xPosition1 + detailTextLayer.getDirtyRect().right;
			// An undefined result is shown as text rather than the marker value; defined results
			// are trimmed by rounder(y, 4).
			if(y == 123456789D)
				temp2 = ")=undefind";
			else
				temp2 = ")=" + rounder(y, 4);
			if(activeFunctionIndex == 0)
			{
				resultSprite.x = xPosition2 - 8 << 8;
			} else
			if(activeFunctionIndex == 1)
			{
				int right = detailTextLayer.getDirtyRect().right;
				resultSprite.x = right + 1 << 8;
			}
			detailTextLayer.setOrigin(resultSprite);
			detailTextLayer.setText(temp2.toCharArray(), 0, temp2.length());
			detailTextLayer.applyState(offscreenCanvas);
			int right = detailTextLayer.getDirtyRect().right;
			resultSprite.x = right << 8;
			// The key hint is drawn once, during g's pass, in the smaller font.
			if(activeFunctionIndex == 1)
			{
				textLayer.setFontSize(fontSize - 2 << 8);
				temp2 = "use 1,3,7,9";
				textLayer.setOrigin(hintSprite);
				textLayer.foreground = hintColor;
				textLayer.setText(temp2.toCharArray(), 0, temp2.length());
				textLayer.applyState(offscreenCanvas);
			}
			if(activeFunctionIndex == 1)
				resultSprite.x = 2;
		} else
		if(calcMode == 1 && activeFunctionIndex == 0)
		{
			// Intersections are worked out during f's pass only, so they are computed once per
			// paint.
			String temp3;
			g.setColor(6711039);
			g.setStrokeStyle(Graphics.DOTTED);
			intersections = intersectFunctions(functions[0], functions[1]);
			try
			{
				// firstElement throws NoSuchElementException on an empty vector, which shows as
				// the not implemented text.
				temp3 = ((Point2)intersections.firstElement()).cachedText;
			}
			catch(NoSuchElementException nosuchelementexception)
			{
				temp3 = "not implemented...";
			}
			// Dotted vertical lines are drawn only when the first entry is none of the three
			// messages listed; each entry whose cachedText is empty gets a line at column originX
			// + x · xScale and is added to the text.
			if(!temp3.equals("No intersection points") && !temp3.equals("x\u00b00") && !temp3.equals("not implemented..."))
			{
				for(int i = 0; i < intersections.size(); i++)
				{
					g.setClip(0, plotTop, width, plotAreaHeight);
					if(((Point2)intersections.elementAt(i)).cachedText.equals(""))
					{
						double x = ((Point2)intersections.elementAt(i)).x;
						temp3 = temp3 + ((Point2)intersections.elementAt(i)).toString() + " ";
						g.drawLine((int)((double)originX + x * xScale), 0, (int)((double)originX + x * xScale), plotHeight);
					}
				}
			}
			g.setStrokeStyle(Graphics.SOLID);
			g.setClip(0, 0, plotWidth, height);
			textLayer.setOrigin(resultSprite);
			textLayer.setFontSize(fontSize - 2 << 8);
			textLayer.foreground = whiteColor;
			textLayer.setText(temp3.toCharArray(), 0, temp3.length());
			textLayer.applyState(offscreenCanvas);
		}
	}

	/**
	 * Finds where f and g meet and returns a vector of Point2 entries: points with an x and a y,
	 * or a single message such as "No intersection points". Both functions are first rewritten by
	 * simplifyFunction, so factored forms arrive as plain polynomials. Equal types are compared
	 * coefficient by coefficient. Mixed pairs are moved to one side as a polynomial, multiplied
	 * through by x or x² when A/x or A/x² is involved, and solved with solveQuadratic or the
	 * findZeros scan. Pairs with no rule fall to the findDifferenceRoots scan over the visible
	 * range.
	 */
	private Vector intersectFunctions(DrawParams function1, DrawParams function2)
	{
		Vector insectVector = new Vector();
		DrawParams simplifiedFunction1 = simplifyFunction(function1);
		DrawParams simplifiedFunction2 = simplifyFunction(function2);
		if(simplifiedFunction1.type == simplifiedFunction2.type)
		{
			// Identical simplified functions overlap everywhere; when either original is A/x or
			// A/x², which f leaves undefined at x = 0, the other message is used instead.
			if(simplifiedFunction1.matches(simplifiedFunction2))
			{
				if(simplifiedFunction1.type != 5 && simplifiedFunction1.type != 11)
				{
					if(function1.type != 5 && function2.type != 5 && function1.type != 11 && function2.type != 11)
						insectVector.addElement(new Point2("All points intersect"));
					else
						insectVector.addElement(new Point2("x\u00b00"));
				} else
				if(simplifiedFunction1.a == 0.0D)
					insectVector.addElement(new Point2("x\u00b00"));
				else
					insectVector.addElement(new Point2("All points intersect"));
				return insectVector;
			}
			switch(simplifiedFunction1.type)
			{
			case 1:
			{
				// Subtracting the coefficients leaves one quadratic whose roots are the meeting
				// points, and y comes from the first function. Example: x² + 3x - 5 against 2x² +
				// 3x - 5 leaves -x² = 0, so the single point is (0, -5).
				double a = simplifiedFunction1.a - simplifiedFunction2.a;
				int b = simplifiedFunction1.b - simplifiedFunction2.b;
				int c = simplifiedFunction1.c - simplifiedFunction2.c;
				Vector xCoords;
				if(!(xCoords = solveQuadratic(new DrawParams((short)1, a, b, c, 0, 0, 0))).isEmpty())
				{
					for(int i = 0; i < xCoords.size(); i++)
						insectVector.addElement(new Point2(((Double)xCoords.elementAt(i)).doubleValue(), f(simplifiedFunction1, ((Double)xCoords.elementAt(i)).doubleValue())));
					break;
				}
				insectVector.addElement(new Point2("No intersection points"));
				break;
			}

			case 2:
			{
				// Two lines meet at x = (b2 - b1) / (a1 - a2); parallel lines give a = 0 and do
				// not meet. Example: 2x + 3 and x + 1 give x = -2 and y = -1.
				double a = simplifiedFunction1.a - simplifiedFunction2.a;
				int b = simplifiedFunction2.b - simplifiedFunction1.b;
				if(a != 0.0D)
				{
					double x = (double)b / a;
					Point2 point = new Point2(x, f(new DrawParams((short)2, simplifiedFunction1.a, simplifiedFunction1.b, simplifiedFunction1.c, simplifiedFunction1.d, simplifiedFunction1.e, simplifiedFunction1.f), x));
					if(function1.type != 5 && function2.type != 5 || point.x != 0.0D)
					{
						insectVector.addElement(point);
						break;
					}
					insectVector.addElement(new Point2("No intersection points"));
					break;
				}
				insectVector.addElement(new Point2("No intersection points"));
				break;
			}

			case 3:
			{
				// Without a cubic term the difference is solved as a quadratic or a line; with
				// one, findZeros scans the visible range for sign changes, so meeting points
				// outside that range are not listed.
				double a = simplifiedFunction1.a - simplifiedFunction2.a;
				int b = simplifiedFunction1.b - simplifiedFunction2.b;
				int c = simplifiedFunction1.c - simplifiedFunction2.c;
				int d = simplifiedFunction1.d - simplifiedFunction2.d;
				Vector xCoords;
				if(a == 0.0D)
				{
					if(b == 0)
					{
						if(c != 0)
						{
							double x = -(double)d / c;
							insectVector.addElement(new Point2(x, f(simplifiedFunction1, x)));
						} else
							insectVector.addElement(new Point2("No intersection points"));
						break;
					}
					if(!(xCoords = solveQuadratic(new DrawParams((short)1, b, c, d, 0, 0, 0))).isEmpty())
					{
						for(int i = 0; i < xCoords.size(); i++)
							insectVector.addElement(new Point2(((Double)xCoords.elementAt(i)).doubleValue(), f(simplifiedFunction1, ((Double)xCoords.elementAt(i)).doubleValue())));
						break;
					}
					insectVector.addElement(new Point2("No intersection points"));
					break;
				}
				if(!(xCoords = findZeros(new DrawParams((short)3, a, b, c, d, 0, 0))).isEmpty())
				{
					for(int i = 0; i < xCoords.size(); i++)
						insectVector.addElement(new Point2(((Double)xCoords.elementAt(i)).doubleValue(), f(simplifiedFunction1, ((Double)xCoords.elementAt(i)).doubleValue())));
					break;
				}
				insectVector.addElement(new Point2("No intersection points"));
				break;
			}

			case 5:
			case 11:
				// Equal A/x curves were caught by matches above, and different A values never meet.
				if(simplifiedFunction1.a != simplifiedFunction2.a)
					insectVector.addElement(new Point2("No intersection points"));
				break;

			case 6:
				if(simplifiedFunction1.a != simplifiedFunction2.a)
					insectVector.addElement(new Point2("No intersection points"));
				break;

			// Different bases still meet at x = 0, where power returns 1 for exponent 0 whatever
			// the base; an A of 0 was already turned into type 11 by simplifyFunction.
			case 13:
				insectVector.addElement(new Point2(0.0D, f(simplifiedFunction1, 0.0D)));
				break;

			case 14:
				insectVector.addElement(new Point2("not implemented..."));
				break;

			case 15:
				insectVector.addElement(new Point2("not implemented..."));
				break;

			default:
				break;
			}
		} else
		if(simplifiedFunction1.type == 14 || simplifiedFunction2.type == 14 || simplifiedFunction1.type == 15 || simplifiedFunction2.type == 15)
		{
			// Mixed pairs that involve sine or cosine have no rule.
			insectVector.addElement(new Point2("not implemented..."));
		} else
		if((simplifiedFunction1.type == 2 && simplifiedFunction2.type == 1) || (simplifiedFunction2.type == 2 && simplifiedFunction1.type == 1))
		{
			// The other function is picked by testing which argument the linear one matches. The
			// line is then subtracted from the quadratic. Example: x² + 3x - 5 and 2x + 3 give x²
			// + x - 8, with roots near 2.37 and -3.37.
			DrawParams linearFunction = simplifiedFunction1.type == 2 ? simplifiedFunction1 : simplifiedFunction2;
			DrawParams quadraticFunction = linearFunction.matches(simplifiedFunction1) ? simplifiedFunction2 : simplifiedFunction1;
			double a = quadraticFunction.a;
			int b = (int)(quadraticFunction.b - linearFunction.a);
			int c = quadraticFunction.c - linearFunction.b;
			Vector xCoords;
			if(!(xCoords = solveQuadratic(new DrawParams((short)1, a, b, c, 0, 0, 0))).isEmpty())
			{
				for(int i = 0; i < xCoords.size(); i++)
					insectVector.addElement(new Point2(((Double)xCoords.elementAt(i)).doubleValue(), f(simplifiedFunction1, ((Double)xCoords.elementAt(i)).doubleValue())));
			} else
			{
				insectVector.addElement(new Point2("No intersection points"));
			}
		} else
		if((simplifiedFunction1.type == 2 && simplifiedFunction2.type == 3) || (simplifiedFunction2.type == 2 && simplifiedFunction1.type == 3))
		{
			DrawParams linearFunction = simplifiedFunction1.type == 2 ? simplifiedFunction1 : simplifiedFunction2;
			DrawParams cubicFunction = linearFunction.matches(simplifiedFunction1) ? simplifiedFunction2 : simplifiedFunction1;
			double a = cubicFunction.a;
			int b = cubicFunction.b;
			int c = cubicFunction.c - (int)linearFunction.a;
			int d = cubicFunction.d - linearFunction.b;
			// With no cubic term, the pair goes back through intersectFunctions as line against
			// quadratic, or as line against line when the square term is 0 too.
			if(a == 0.0D)
			{
				if(b == 0)
					return intersectFunctions(linearFunction, new DrawParams((short)2, cubicFunction.c, cubicFunction.d, 0, 0, 0, 0));
				return intersectFunctions(linearFunction, new DrawParams((short)1, cubicFunction.b, cubicFunction.c, cubicFunction.d, 0, 0, 0));
			}
			Vector cubicVector;
			if(!(cubicVector = findZeros(new DrawParams((short)3, a, b, c, d, 0, 0))).isEmpty())
			{
				for(int i = 0; i < cubicVector.size(); i++)
					insectVector.addElement(new Point2(((Double)cubicVector.elementAt(i)).doubleValue(), f(simplifiedFunction1, ((Double)cubicVector.elementAt(i)).doubleValue())));
			} else
			{
				insectVector.addElement(new Point2("No intersection points"));
			}
		} else
		if((simplifiedFunction1.type == 2 && simplifiedFunction2.type == 4) || (simplifiedFunction2.type == 2 && simplifiedFunction1.type == 4))
		{
			DrawParams linearFunction = simplifiedFunction1.type == 2 ? simplifiedFunction1 : simplifiedFunction2;
			DrawParams cubicFunction = linearFunction.matches(simplifiedFunction1) ? simplifiedFunction2 : simplifiedFunction1;
			double a = cubicFunction.a;
			int b = (int)cubicFunction.a * (cubicFunction.b + cubicFunction.c + cubicFunction.d);
			int c = (int)cubicFunction.a * (cubicFunction.b * cubicFunction.c + cubicFunction.b * cubicFunction.d + cubicFunction.c * cubicFunction.d) - (int)linearFunction.a;
			int d = (int)cubicFunction.a * cubicFunction.b * cubicFunction.c * cubicFunction.d - linearFunction.b;
			Vector xCoords;
			if(a == 0.0D)
			{
				if(b == 0)
				{
					if(c != 0)
					{
						double x = d / c;
						insectVector.addElement(new Point2(x, f(new DrawParams((short)2, c, d, 0, 0, 0, 0), x)));
					}
				} else
				if(!(xCoords = solveQuadratic(new DrawParams((short)1, b, c, d, 0, 0, 0))).isEmpty())
				{
					for(int i = 0; i < xCoords.size(); i++)
						insectVector.addElement(new Point2(((Double)xCoords.elementAt(i)).doubleValue(), f(new DrawParams((short)1, b, c, d, 0, 0, 0), ((Double)xCoords.elementAt(i)).doubleValue())));
				} else
				{
					insectVector.addElement(new Point2("No intersection points"));
				}
			} else
			if(!(xCoords = findZeros(new DrawParams((short)3, a, b, c, d, 0, 0))).isEmpty())
			{
				for(int i = 0; i < xCoords.size(); i++)
					insectVector.addElement(new Point2(((Double)xCoords.elementAt(i)).doubleValue(), f(new DrawParams((short)3, a, b, c, d, 0, 0), ((Double)xCoords.elementAt(i)).doubleValue())));
			} else
			{
				insectVector.addElement(new Point2("No intersection points"));
			}
		} else
		if((simplifiedFunction1.type == 1 && simplifiedFunction2.type == 3) || (simplifiedFunction2.type == 1 && simplifiedFunction1.type == 3))
		{
			// The quadratic is subtracted from the cubic: its A lands on the x² term, its B on the
			// x term and its C on the constant.
			DrawParams quadraticFunction = simplifiedFunction1.type == 1 ? simplifiedFunction1 : simplifiedFunction2;
			DrawParams cubicFunction = quadraticFunction.matches(simplifiedFunction1) ? simplifiedFunction2 : simplifiedFunction1;
			double a = cubicFunction.a;
			int b = (int)(cubicFunction.b - quadraticFunction.a);
			int c = cubicFunction.c - quadraticFunction.b;
			int d = cubicFunction.d - quadraticFunction.c;
			Vector xCoords;
			if(a == 0.0D)
			{
				if(b == 0)
				{
					if(c != 0)
					{
						double x = -(double)d / c;
						insectVector.addElement(new Point2(x, f(simplifiedFunction1, x)));
					}
				} else
				if(!(xCoords = solveQuadratic(new DrawParams((short)1, b, c, d, 0, 0, 0))).isEmpty())
				{
					for(int i = 0; i < xCoords.size(); i++)
						insectVector.addElement(new Point2(((Double)xCoords.elementAt(i)).doubleValue(), f(simplifiedFunction1, ((Double)xCoords.elementAt(i)).doubleValue())));
				} else
				{
					insectVector.addElement(new Point2("No intersection points"));
				}
			} else
			if(!(xCoords = findZeros(new DrawParams((short)3, a, b, c, d, 0, 0))).isEmpty())
			{
				for(int i = 0; i < xCoords.size(); i++)
					insectVector.addElement(new Point2(((Double)xCoords.elementAt(i)).doubleValue(), f(simplifiedFunction1, ((Double)xCoords.elementAt(i)).doubleValue())));
			} else
			{
				insectVector.addElement(new Point2("No intersection points"));
			}
		} else
		if((simplifiedFunction1.type == 1 && simplifiedFunction2.type == 5) || (simplifiedFunction2.type == 1 && simplifiedFunction1.type == 5))
		{
			DrawParams quadraticFunction = simplifiedFunction1.type == 1 ? simplifiedFunction1 : simplifiedFunction2;
			DrawParams reciprocalFunction = quadraticFunction.matches(simplifiedFunction1) ? simplifiedFunction2 : simplifiedFunction1;
			// Multiplying a·x² + b·x + c = A/x by x gives a·x³ + b·x² + c·x - A = 0, with -A held
			// in d. A root at 0 is dropped because A/x is undefined there, and an empty result
			// becomes the no-intersection message. Example: x² against 1/x scans x³ - 1 and finds
			// a point near (1, 1).
			double a = quadraticFunction.a;
			int b = quadraticFunction.b;
			int c = quadraticFunction.c;
			int d = (int)(-reciprocalFunction.a);
			Vector xCoords;
			if(a == 0.0D)
			{
				// With only the constant c left, c = A/x gives x = A / c.
				if(b == 0)
				{
					if(c != 0)
					{
						double x = -(double)d / c;
						if(Math.abs(x) != 0.0D)
							insectVector.addElement(new Point2(x, f(quadraticFunction, x)));
						else
							insectVector.addElement(new Point2("x\u00b00"));
					}
				} else
				if(!(xCoords = solveQuadratic(new DrawParams((short)1, b, c, d, 0, 0, 0))).isEmpty())
				{
					for(int i = 0; i < xCoords.size(); i++)
					{
						if(Math.abs(((Double)xCoords.elementAt(i)).doubleValue()) != 0.0D)
							insectVector.addElement(new Point2(((Double)xCoords.elementAt(i)).doubleValue(), f(quadraticFunction, ((Double)xCoords.elementAt(i)).doubleValue())));
					}

					if(insectVector.isEmpty())
						insectVector.addElement(new Point2("No intersection points"));
				} else
				{
					insectVector.addElement(new Point2("No intersection points"));
				}
			} else
			if(!(xCoords = findZeros(new DrawParams((short)3, a, b, c, d, 0, 0))).isEmpty())
			{
				for(int i = 0; i < xCoords.size(); i++)
				{
					if(Math.abs(((Double)xCoords.elementAt(i)).doubleValue()) != 0.0D)
						insectVector.addElement(new Point2(((Double)xCoords.elementAt(i)).doubleValue(), f(quadraticFunction, ((Double)xCoords.elementAt(i)).doubleValue())));
				}

				if(insectVector.isEmpty())
					insectVector.addElement(new Point2("No intersection points"));
			} else
			{
				insectVector.addElement(new Point2("No intersection points"));
			}
		} else
		if((simplifiedFunction1.type == 1 && simplifiedFunction2.type == 11) || (simplifiedFunction2.type == 1 && simplifiedFunction1.type == 11))
		{
			DrawParams quadFunction = simplifiedFunction1.type == 1 ? simplifiedFunction1 : simplifiedFunction2;
			DrawParams rationalFunction = quadFunction.matches(simplifiedFunction1) ? simplifiedFunction2 : simplifiedFunction1;
			// Multiplying by x² gives a·x⁴ + b·x³ + c·x² - A = 0, passed as type 16 with -A in e.
			// With a = 0 it drops to b·x³ + c·x² - A, and with b = 0 as well to c·x² - A; roots at
			// 0 are dropped as for A/x.
			double a = quadFunction.a;
			int b = quadFunction.b;
			int c = quadFunction.c;
			int d = (int)(-rationalFunction.a);
			Vector xCoords;
			if(a == 0.0D)
			{
				if(b == 0)
				{
					if(c == 0)
					{
						if(d != 0)
							insectVector.addElement(new Point2("No intersection points"));
						else
							insectVector.addElement(new Point2("x\u00b00"));
					} else
					{
						Vector quadVector;
						if(!(quadVector = solveQuadratic(new DrawParams((short)1, c, 0, d, 0, 0, 0))).isEmpty())
						{
							for(int i = 0; i < quadVector.size(); i++)
							{
								if(Math.abs(((Double)quadVector.elementAt(i)).doubleValue()) != 0.0D)
									insectVector.addElement(new Point2(((Double)quadVector.elementAt(i)).doubleValue(), f(quadFunction, ((Double)quadVector.elementAt(i)).doubleValue())));
							}

							if(insectVector.isEmpty())
								insectVector.addElement(new Point2("No intersection points"));
						} else
						{
							insectVector.addElement(new Point2("No intersection points"));
						}
					}
				} else
				if(!(xCoords = findZeros(new DrawParams((short)3, b, c, 0, d, 0, 0))).isEmpty())
				{
					for(int i = 0; i < xCoords.size(); i++)
					{
						if(Math.abs(((Double)xCoords.elementAt(i)).doubleValue()) != 0.0D)
							insectVector.addElement(new Point2(((Double)xCoords.elementAt(i)).doubleValue(), f(quadFunction, ((Double)xCoords.elementAt(i)).doubleValue())));
					}

					if(insectVector.isEmpty())
						insectVector.addElement(new Point2("No intersection points"));
				} else
				{
					insectVector.addElement(new Point2("No intersection points"));
				}
			} else
			if(!(xCoords = findZeros(new DrawParams((short)16, a, b, c, 0, d, 0))).isEmpty())
			{
				for(int i = 0; i < xCoords.size(); i++)
				{
					if(Math.abs(((Double)xCoords.elementAt(i)).doubleValue()) != 0.0D)
						insectVector.addElement(new Point2(((Double)xCoords.elementAt(i)).doubleValue(), f(quadFunction, ((Double)xCoords.elementAt(i)).doubleValue())));
				}

				if(insectVector.isEmpty())
					insectVector.addElement(new Point2("No intersection points"));
			} else
			{
				insectVector.addElement(new Point2("No intersection points"));
			}
		} else
		if((simplifiedFunction1.type == 2 && simplifiedFunction2.type == 5) || (simplifiedFunction2.type == 2 && simplifiedFunction1.type == 5))
		{
			DrawParams linearFunction = simplifiedFunction1.type == 2 ? simplifiedFunction1 : simplifiedFunction2;
			DrawParams rationalFunction = linearFunction.matches(simplifiedFunction1) ? simplifiedFunction2 : simplifiedFunction1;
			// x·(a·x + b) = A gives a·x² + b·x - A = 0. Example: x against 4/x gives x² - 4, so
			// the points are (-2, -2) and (2, 2). When A and B are both 0, the only root is 0,
			// which is not allowed, so the no-intersection message is given.
			double a = linearFunction.a;
			int b = linearFunction.b;
			int c = (int)(-rationalFunction.a);
			if(a == 0.0D && b == 0 && c == 0)
			{
				insectVector.addElement(new Point2("x\u00b00"));
			} else
			{
				Vector quadVector;
				if(!(quadVector = solveQuadratic(new DrawParams((short)1, a, b, c, 0, 0, 0))).isEmpty() && (rationalFunction.a != 0.0D || linearFunction.b != 0))
				{
					for(int i = 0; i < quadVector.size(); i++)
					{
						if(Math.abs(((Double)quadVector.elementAt(i)).doubleValue()) != 0.0D)
							insectVector.addElement(new Point2(((Double)quadVector.elementAt(i)).doubleValue(), f(simplifiedFunction1, ((Double)quadVector.elementAt(i)).doubleValue())));
					}

					if(insectVector.isEmpty())
						insectVector.addElement(new Point2("No intersection points"));
				} else
				{
					insectVector.addElement(new Point2("No intersection points"));
				}
			}
		} else
		if((simplifiedFunction1.type == 2 && simplifiedFunction2.type == 11) || (simplifiedFunction2.type == 2 && simplifiedFunction1.type == 11))
		{
			DrawParams linearFunction = simplifiedFunction1.type == 2 ? simplifiedFunction1 : simplifiedFunction2;
			DrawParams rationalFunction = linearFunction.matches(simplifiedFunction1) ? simplifiedFunction2 : simplifiedFunction1;
			// x²·(a·x + b) = A gives a·x³ + b·x² - A, passed as type 3 with -A in d; with a = 0 it
			// becomes b·x² - A.
			double a = linearFunction.a;
			int b = linearFunction.b;
			int c = (int)(-rationalFunction.a);
			Vector xCoords;
			if(a == 0.0D)
			{
				if(b != 0)
				{
					Vector quadVector;
					if(!(quadVector = solveQuadratic(new DrawParams((short)1, b, 0, c, 0, 0, 0))).isEmpty() && (rationalFunction.a != 0.0D || linearFunction.b != 0))
					{
						for(int i = 0; i < quadVector.size(); i++)
						{
							if(Math.abs(((Double)quadVector.elementAt(i)).doubleValue()) != 0.0D)
								insectVector.addElement(new Point2(((Double)quadVector.elementAt(i)).doubleValue(), f(simplifiedFunction1, ((Double)quadVector.elementAt(i)).doubleValue())));
						}

						if(insectVector.isEmpty())
							insectVector.addElement(new Point2("No intersection points"));
					} else
					{
						insectVector.addElement(new Point2("No intersection points"));
					}
				} else
				if(c == 0)
					insectVector.addElement(new Point2("x\u00b00"));
				else
					insectVector.addElement(new Point2("No intersection points"));
			} else
			if(!(xCoords = findZeros(new DrawParams((short)3, a, b, 0, c, 0, 0))).isEmpty())
			{
				for(int i = 0; i < xCoords.size(); i++)
				{
					if(Math.abs(((Double)xCoords.elementAt(i)).doubleValue()) != 0.0D)
						insectVector.addElement(new Point2(((Double)xCoords.elementAt(i)).doubleValue(), f(simplifiedFunction1, ((Double)xCoords.elementAt(i)).doubleValue())));
				}

				if(insectVector.isEmpty())
					insectVector.addElement(new Point2("No intersection points"));
			} else
			{
				insectVector.addElement(new Point2("No intersection points"));
			}
		} else
		if((simplifiedFunction1.type == 6 && simplifiedFunction2.type == 5) || (simplifiedFunction2.type == 6 && simplifiedFunction1.type == 5))
		{
			DrawParams flatFunction = simplifiedFunction1.type == 6 ? simplifiedFunction1 : simplifiedFunction2;
			DrawParams rationalFunction = menuLayer.equals(simplifiedFunction1) ? simplifiedFunction2 : simplifiedFunction1;
			double a = flatFunction.a;
			int b = (int)(-rationalFunction.a);
			if(a != 0.0D)
			{
				if(Math.abs((double)b / a) != 0.0D)
					insectVector.addElement(new Point2((double)b / a, flatFunction.a));
				else
					insectVector.addElement(new Point2("No intersection points"));
			} else
			if(b != 0)
				insectVector.addElement(new Point2("No intersection points"));
			else
				insectVector.addElement(new Point2("x\u00b00"));
		} else
		if((simplifiedFunction1.type == 6 && simplifiedFunction2.type == 11) || (simplifiedFunction2.type == 6 && simplifiedFunction1.type == 11))
		{
			DrawParams flatFunction = simplifiedFunction1.type == 6 ? simplifiedFunction1 : simplifiedFunction2;
			DrawParams rationalFunction = menuLayer.equals(simplifiedFunction1) ? simplifiedFunction2 : simplifiedFunction1;
			double a = flatFunction.a;
			int b = (int)(-rationalFunction.a);
			if(a != 0.0D)
			{
				Vector quadVector;
				if(!(quadVector = solveQuadratic(new DrawParams((short)1, a, 0, b, 0, 0, 0))).isEmpty())
				{
					for(int i = 0; i < quadVector.size(); i++)
					{
						if(Math.abs(((Double)quadVector.elementAt(i)).doubleValue()) != 0.0D)
							insectVector.addElement(new Point2(((Double)quadVector.elementAt(i)).doubleValue(), flatFunction.a));
					}

					if(insectVector.isEmpty())
						insectVector.addElement(new Point2("No intersection points"));
				} else
				{
					insectVector.addElement(new Point2("No intersection points"));
				}
			} else
			if(b == 0)
				insectVector.addElement(new Point2("x\u00b00"));
			else
				insectVector.addElement(new Point2("No intersection points"));
		} else
		if((simplifiedFunction1.type == 3 && simplifiedFunction2.type == 5) || (simplifiedFunction2.type == 3 && simplifiedFunction1.type == 5))
		{
			DrawParams cubicFunction = simplifiedFunction1.type == 3 ? simplifiedFunction1 : simplifiedFunction2;
			DrawParams rationalFunction = cubicFunction.matches(simplifiedFunction1) ? simplifiedFunction2 : simplifiedFunction1;
			// Multiplying the cubic by x gives a·x⁴ + b·x³ + c·x² + d·x - A, type 16 with -A in e.
			// Each missing leading term drops one degree, down to d·x = A.
			double a = cubicFunction.a;
			int b = cubicFunction.b;
			int c = cubicFunction.c;
			int d = cubicFunction.d;
			int e = (int)(-rationalFunction.a);
			Vector xCoords;
			if(a == 0.0D)
			{
				if(b == 0)
				{
					if(c == 0)
					{
						if(d != 0)
						{
							double x = -(double)e / d;
							if(Math.abs(x) != 0.0D)
								insectVector.addElement(new Point2(x, f(cubicFunction, x)));
							else
								insectVector.addElement(new Point2("x\u00b00"));
						} else
						if(e != 0)
						{
							insectVector.addElement(new Point2("No intersection points"));
						} else
						{
							insectVector.addElement(new Point2("x\u00b00"));
						}
					} else
					if(!(xCoords = solveQuadratic(new DrawParams((short)1, c, d, e, 0, 0, 0))).isEmpty())
					{
						for(int i = 0; i < xCoords.size(); i++)
						{
							if(Math.abs(((Double)xCoords.elementAt(i)).doubleValue()) != 0.0D)
								insectVector.addElement(new Point2(((Double)xCoords.elementAt(i)).doubleValue(), f(cubicFunction, ((Double)xCoords.elementAt(i)).doubleValue())));
						}

						if(insectVector.isEmpty())
							insectVector.addElement(new Point2("No intersection points"));
					} else
					{
						insectVector.addElement(new Point2("No intersection points"));
					}
				} else
				if(!(xCoords = findZeros(new DrawParams((short)3, b, c, d, e, 0, 0))).isEmpty())
				{
					for(int i = 0; i < xCoords.size(); i++)
					{
						if(Math.abs(((Double)xCoords.elementAt(i)).doubleValue()) != 0.0D)
							insectVector.addElement(new Point2(((Double)xCoords.elementAt(i)).doubleValue(), f(cubicFunction, ((Double)xCoords.elementAt(i)).doubleValue())));
					}

					if(insectVector.isEmpty())
						insectVector.addElement(new Point2("No intersection points"));
				} else
				{
					insectVector.addElement(new Point2("No intersection points"));
				}
			} else
			if(!(xCoords = findZeros(new DrawParams((short)16, a, b, c, d, e, 0))).isEmpty())
			{
				for(int i = 0; i < xCoords.size(); i++)
				{
					if(Math.abs(((Double)xCoords.elementAt(i)).doubleValue()) != 0.0D)
						insectVector.addElement(new Point2(((Double)xCoords.elementAt(i)).doubleValue(), f(cubicFunction, ((Double)xCoords.elementAt(i)).doubleValue())));
				}

				if(insectVector.isEmpty())
					insectVector.addElement(new Point2("No intersection points"));
			} else
			{
				insectVector.addElement(new Point2("No intersection points"));
			}
		} else
		if((simplifiedFunction1.type == 3 && simplifiedFunction2.type == 11) || (simplifiedFunction2.type == 3 && simplifiedFunction1.type == 11))
		{
			DrawParams cubicFunction = simplifiedFunction1.type == 3 ? simplifiedFunction1 : simplifiedFunction2;
			DrawParams rationalFunction = cubicFunction.matches(simplifiedFunction1) ? simplifiedFunction2 : simplifiedFunction1;
			// Multiplying by x² gives ax⁵ + bx⁴ + cx³ + dx² - A = 0. It is passed as type 17 with
			// the constant in f.
			double a = cubicFunction.a;
			int b = cubicFunction.b;
			int c = cubicFunction.c;
			int d = cubicFunction.d;
			int e = (int)(-rationalFunction.a);
			Vector xCoords;
			// Without the cubic term the polynomial drops to degree four. It becomes cx³ + dx² - A
			// without the square term too, and dx² - A when only the constant is left.
			if(a == 0.0D)
			{
				if(b == 0)
				{
					if(c == 0)
					{
						if(d == 0)
						{
							if(e != 0)
								insectVector.addElement(new Point2("No intersection points"));
							else
								insectVector.addElement(new Point2("x\u00b00"));
						} else
						if(!(xCoords = solveQuadratic(new DrawParams((short)1, d, 0, e, 0, 0, 0))).isEmpty())
						{
							for(int i = 0; i < xCoords.size(); i++)
							{
								if(Math.abs(((Double)xCoords.elementAt(i)).doubleValue()) != 0.0D)
									insectVector.addElement(new Point2(((Double)xCoords.elementAt(i)).doubleValue(), f(cubicFunction, ((Double)xCoords.elementAt(i)).doubleValue())));
							}

							if(insectVector.isEmpty())
								insectVector.addElement(new Point2("No intersection points"));
						} else
						{
							insectVector.addElement(new Point2("No intersection points"));
						}
					} else
					if(!(xCoords = findZeros(new DrawParams((short)3, c, d, 0, e, 0, 0))).isEmpty())
					{
						for(int i = 0; i < xCoords.size(); i++)
						{
							if(Math.abs(((Double)xCoords.elementAt(i)).doubleValue()) != 0.0D)
								insectVector.addElement(new Point2(((Double)xCoords.elementAt(i)).doubleValue(), f(cubicFunction, ((Double)xCoords.elementAt(i)).doubleValue())));
						}

						if(insectVector.isEmpty())
							insectVector.addElement(new Point2("No intersection points"));
					} else
					{
						insectVector.addElement(new Point2("No intersection points"));
					}
				} else
				if(!(xCoords = findZeros(new DrawParams((short)16, b, c, d, 0, e, 0))).isEmpty())
				{
					for(int i = 0; i < xCoords.size(); i++)
					{
						if(Math.abs(((Double)xCoords.elementAt(i)).doubleValue()) != 0.0D)
							insectVector.addElement(new Point2(((Double)xCoords.elementAt(i)).doubleValue(), f(cubicFunction, ((Double)xCoords.elementAt(i)).doubleValue())));
					}

					if(insectVector.isEmpty())
						insectVector.addElement(new Point2("No intersection points"));
				} else
				{
					insectVector.addElement(new Point2("No intersection points"));
				}
			} else
			if(!(xCoords = findZeros(new DrawParams((short)17, a, b, c, d, 0, e))).isEmpty())
			{
				for(int i = 0; i < xCoords.size(); i++)
				{
					if(Math.abs(((Double)xCoords.elementAt(i)).doubleValue()) != 0.0D)
						insectVector.addElement(new Point2(((Double)xCoords.elementAt(i)).doubleValue(), f(cubicFunction, ((Double)xCoords.elementAt(i)).doubleValue())));
				}

				if(insectVector.isEmpty())
					insectVector.addElement(new Point2("No intersection points"));
			} else
			{
				insectVector.addElement(new Point2("No intersection points"));
			}
		} else
		if((function1.type == 5 && function2.type == 11) || (function2.type == 5 && function1.type == 11))
		{
			// A/x against B/x² is tested on the original types, because simplifyFunction keeps
			// both unchanged. Multiplying by x² gives A·x² - B·x = 0, whose roots are 0 and B/A,
			// and 0 is dropped. Example: 2/x and 4/x² meet at (2, 1).
			DrawParams rationalFunction1 = simplifiedFunction1.type == 11 ? simplifiedFunction1 : simplifiedFunction2;
			DrawParams rationalFunction2 = rationalFunction1.matches(simplifiedFunction1) ? simplifiedFunction2 : simplifiedFunction1;
			double a = rationalFunction2.a;
			int b = -(int)rationalFunction1.a;
			if(a == 0.0D)
			{
				if(b == 0)
					insectVector.addElement(new Point2("x\u00b00"));
				else
					insectVector.addElement(new Point2("No intersection points"));
			} else
			if(b != 0)
			{
				Vector quadraticVector;
				if(!(quadraticVector = solveQuadratic(new DrawParams((short)1, a, b, 0, 0, 0, 0))).isEmpty())
				{
					for(int i = 0; i < quadraticVector.size(); i++)
						if(Math.abs(((Double)quadraticVector.elementAt(i)).doubleValue()) != 0.0D)
							insectVector.addElement(new Point2(((Double)quadraticVector.elementAt(i)).doubleValue(), f(rationalFunction2, ((Double)quadraticVector.elementAt(i)).doubleValue())));

					if(insectVector.isEmpty())
						insectVector.addElement(new Point2("No intersection points"));
				} else
				{
					insectVector.addElement(new Point2("No intersection points"));
				}
			} else
			{
				insectVector.addElement(new Point2("No intersection points"));
			}
		} else
		{
			Vector zeros;
			// The second entry is checked for NaN, the mark findDifferenceRoots leaves when the
			// difference is 0 at two samples in a row, and read as an overlap. A vector with one
			// entry throws IndexOutOfBoundsException here; it is caught, so that entry is listed
			// as a point.
			if(!(zeros = findDifferenceRoots(simplifiedFunction1, simplifiedFunction2)).isEmpty())
			{
				try
				{
					if(((Double)zeros.elementAt(1)).isNaN())
					{
						if(function1.type != 5 && function2.type != 5 && function1.type != 11 && function2.type != 11)
							insectVector.addElement(new Point2("All points intersect"));
						else
							insectVector.addElement(new Point2("x\u00b00"));
						return insectVector;
					}
				}
				catch(IndexOutOfBoundsException indexoutofboundsexception) { }
				for(int i = 0; i < zeros.size(); i++)
					insectVector.addElement(new Point2(((Double)zeros.elementAt(i)).doubleValue(), f(simplifiedFunction1, ((Double)zeros.elementAt(i)).doubleValue())));

			} else
			{
				insectVector.addElement(new Point2("No intersection points"));
			}
		}
		return insectVector;
	}

	// Scans the visible x range for sign changes of the function
	private Vector findZeros(DrawParams function)
	{
		Vector insectVector = new Vector();
		double prevX = (double)viewLeft / xScale;
		double prevY = f(function, prevX);
		if(Math.abs(prevY) != 123456789D && prevY == 0.0D)
			insectVector.addElement(new Double(rounder(prevX, 6)));
		// Samples every 0.01 from one unit left of the view to one unit right of it. Example:
		// viewLeft -64, viewRight 64 and xScale 8 scan -9 to 9, about 1800 samples. A sign change
		// records whichever of the two samples has the smaller |y|, passed through rounder(…, 6);
		// undefined samples are never paired.
		for(double currentX = (double)viewLeft / xScale - 1.0D; currentX < (double)viewRight / xScale + 1.0D; currentX += 0.01D)
		{
			double currentY = f(function, currentX);
			if(Math.abs(prevY) != 123456789D && Math.abs(currentY) != 123456789D)
				if(prevY * currentY < 0.0D)
					insectVector.addElement(new Double(Math.abs(currentY) < Math.abs(prevY) ? rounder(currentX, 6) : rounder(prevX, 6)));
				else
				if(currentY == 0.0D)
					insectVector.addElement(new Double(rounder(currentX, 6)));
			prevX = currentX;
			prevY = currentY;
		}

		return insectVector;
	}

	private Vector findDifferenceRoots(DrawParams function1, DrawParams function2)
	{
		Vector zeroVector = new Vector();
		double prevX = (double)viewLeft / xScale;
		double prevDiff = f(function1, prevX) - f(function2, prevX);
		if(Math.abs(prevDiff) != 123456789D && prevDiff == 0.0D)
			zeroVector.addElement(new Double(rounder(prevX, 6)));
		// The same scan on f1 - f2 with a coarser 0.05 step, about 360 samples for a view of -8 to
		// 8.
		for(double currentX = (double)viewLeft / xScale - 1.0D; currentX < (double)viewRight / xScale + 1.0D; currentX += 0.05D)
		{
			double currentDiff = f(function1, currentX) - f(function2, currentX);
			// Sign changes across the pole at x=0 of A/x or A/x^2 are skipped
			if(Math.abs(prevDiff) != 123456789D && Math.abs(currentDiff) != 123456789D
					&& (function1.type != 5 && function1.type != 11 && function2.type != 5 && function2.type != 11 || !(prevX <= 0.0D) || !(currentX >= 0.0D)))
			{
				if(prevDiff * currentDiff < 0.0D)
					zeroVector.addElement(new Double(Math.abs(currentDiff) < Math.abs(prevDiff) ? rounder(currentX, 6) : rounder(prevX, 6)));
				else
				if(currentDiff == 0.0D)
				{
					if(prevDiff == 0.0D)
					{
						zeroVector.addElement(new Double(Double.NaN)); // overlapping graphs are marked with NaN
						return zeroVector;
					}
					zeroVector.addElement(new Double(rounder(currentX, 6)));
				}
			}
			prevX = currentX;
			prevDiff = currentDiff;
		}

		return zeroVector;
	}

	// Rewrites factored forms as plain polynomials where possible
	private static DrawParams simplifyFunction(DrawParams function)
	{
		int newD = 0;
		int newC = 0;
		int newB = 0;
		double newA = 0.0D;
		int newType;
		switch(function.type)
		{
		// A quadratic with a = 0 becomes the line b·x + c; other quadratics are copied.
		case 1:
			if(function.a == 0.0D)
			{
				newB = function.c;
				newA = function.b;
				newType = 2;
				break;
			}
			return new DrawParams(function);

		case 4:
			// a(x - b)(x - c)(x - d) expands to a·x³ - a(b + c + d)x² + a(bc + cd + bd)x - abcd,
			// with A cut to an int in the products. Example 1, 1, -3, 2: x³ - 7x + 6.
			newD = -((int)function.a * function.b * function.c * function.d);
			newC = (int)function.a * function.b * function.c + (int)function.a * function.c * function.d + (int)function.a * function.b * function.d;
			newB = -((int)function.a * function.b + (int)function.a * function.c + (int)function.a * function.d);
			newA = function.a;
			newType = 3;
			break;

		case 6:
			newB = (int)function.a;
			newType = 2;
			break;

		case 7:
		case 8:
			// a(x - b) + c becomes a·x + (c - ab).
			newB = (int)(-(function.a * function.b)) + function.c;
			newA = function.a;
			newType = 2;
			break;

		case 9:
			// a(x - b)(x - c) becomes a·x² - a(b + c)x + abc: 1, 2, 3 gives x² - 5x + 6.
			newC = (int)(function.a * function.b * function.c);
			newB = (int)(-(function.a * function.b + function.a * function.c));
			newA = function.a;
			newType = 1;
			break;

		case 10:
			// a(x - b)² + c becomes a·x² - 2ab·x + ab² + c: 2, 3, -5 gives 2x² - 12x + 13.
			newC = (int)(function.a * function.b * function.b + function.c);
			newB = (int)(-(2D * function.a * function.b));
			newA = function.a;
			newType = 1;
			break;

		case 13:
			// A^x with A=0 is 0 everywhere in f, so it is rewritten as type 11 with A 0 and
			// meets the A/x² pole handling.
			if(function.a == 0.0D)
			{
				newA = 0.0D;
				newType = 11;
				break;
			}
			// fall through

		default:
			return new DrawParams(function);
		}
		// The new function has e and f set to 0.
		return new DrawParams((short)newType, newA, newB, newC, newD, 0, 0);
	}

	/**
	 * Sets the plot top from calcMode and centres the origin again through layoutPlotArea. Tracing
	 * and intersections need a third header row for the result line: with rowHeight 14 the top is
	 * 17 + 42 + 1 = 60, against 46 with two rows.
	 */
	private void updateLayout()
	{
		if((calcMode > 0) & (calcMode < maxRows))
		{
			if(calcMode != 2 && calcMode != 1)
			{
				layoutPlotArea(17 + 2 * rowHeight + 1);
				return;
			}
			layoutPlotArea(17 + 3 * rowHeight + 1);
			return;
		}
		layoutPlotArea(17 + 2 * rowHeight + 1);
	}

	/**
	 * Sets every offscreen pixel to 0, which flushToScreen treats as fully transparent. The index
	 * j · width + i assumes the offscreen pixel array is width pixels wide and at least height
	 * rows long.
	 */
	private void clearPixelBuffer()
	{
		for(int j = 0; j < height; j++)
		{
			for(int i = 0; i < width; i++)
				offscreenCanvas.getPixels()[(j * width) + i] = 0;

		}
	}

	/**
	 * Screen size read by the width and height field initializers, so it must be set before a
	 * canvas is created.
	 */
	public static int screenHeight;
	public static int screenWidth;
	/**
	 * Static, so the values that initialize sets for a MathGraph.mode are shared by all instances.
	 */
	public static short rowHeight = 14; //Row spacing for menus
	public static short fontSize = 13; //Font size for menus
	private boolean panMode = false;
	private boolean zoomMode = false;
	public Vector intersections = new Vector();
	public DrawParams functions[];
	public Random random;
	/**
	 * 0 graph view, 1 formula chooser, 3 main menu, 4 send menu; paint draws a menu whenever this
	 * is above 0.
	 */
	private short menuState = 0;
	/**
	 * Index of the highlighted item in currentItems; scrollOffset is the first item shown.
	 */
	private short selectedIndex = 0;
	private String selectLabel = new String("Select");
	private String selectPrompt = new String("Select an option:");
	private Path scrollDownArrow;
	private Path scrollUpArrow;
	private short visibleRows;
	private short scrollOffset = 0;
	/**
	 * -1 during the first run, -2 just after it, 1 when built with both functions, and otherwise
	 * the menu state that drawMenuItems drew last.
	 */
	public short screenId = -1;
	private short lastScrollOffset = 0;
	public String currentItems[];
	public Point currentItemSprites[];
	private String functionTemplates[]; //String for the function selection menu
	private String mainMenuItems[];
	private String sendMenuItems[];
	private Point functionTemplateSprites[];
	private Point mainMenuSprites[];
	private Point sendMenuSprites[];
	private String graphOptionLabels[];
	private Point returnSprite;
	private short optionOffsets[];
	/**
	 * Selected option in the bar, from 0 to maxRows - 1, indexing graphOptionLabels and
	 * optionOffsets.
	 */
	private short selectedRow = 0;
	/**
	 * The number of graph options. optionOffsets needs one more entry than this.
	 */
	private short maxRows = 5;
	/**
	 * 0 shows only the formulas, 1 the intersections and 2 the traced value at traceX.
	 */
	private int calcMode = 0;
	private boolean graphMode = false;
	private int firstItemOffset;
	private boolean needsRedraw = true;
	/**
	 * The x value being traced, kept to one decimal by the key handlers.
	 */
	private double traceX;
	private double minRange;
	private double maxRange;
	public boolean needsInit = true;
	public boolean initialized = false;
	/**
	 * Copied from the statics when the object is built; later changes to the statics do not reach
	 * it.
	 */
	private int width = screenWidth;
	private int height = screenHeight;
	/**
	 * Twice originX and twice originY, as set by layoutPlotArea; plotHeight is therefore not the
	 * height of the plot area.
	 */
	private int plotWidth;
	private int plotHeight;
	private int plotTop;
	private int axisColor = 0;
	private int highlightColor = 16759296;
	private int traceColor = 16711680;
	private int gridColor = 15461355;
	/**
	 * Screen position of the point (0, 0); layoutPlotArea centres it, and pan and zoom move it.
	 */
	private int originX;
	private int originY;
	/**
	 * Pixel distances from the origin to the left and right screen edges, refreshed on each paint;
	 * viewLeft is -originX.
	 */
	private int viewLeft;
	private int viewRight;
	/**
	 * 0 for f and 1 for g; paint changes it while drawing both curves, then sets it from
	 * cursorPosition.
	 */
	private short activeFunctionIndex = 0;
	/**
	 * 2 to 6 address f's coefficients A to E, and 8 to 12 address g's; 0 while panning highlights
	 * nothing.
	 */
	private int cursorPosition;
	/**
	 * Pixels per unit on each axis; initialize sets both to the same value, and zooming doubles or
	 * halves them together.
	 */
	private double xScale;
	private double yScale;
	public Image backgroundImage;
	public Image menuImage;
	public Image waitImage;
	public Image quitImage;
	public Image questionMarkImage;
	public int labelColumnX;
	public DefaultStyle rootLayer;
	public TextShape textLayer;
	public TextShape detailTextLayer;
	public MaskedShape menuLayer;
	public MaskedShape cursorLayer;
	public MaskedShape bottomBarLayer;
	public PixelBuffer plotBuffer;
	public PixelBuffer plotBufferCopy;
	public FontDescriptor defaultFont = FontFactory.createDefault();
	public int scrollX;
	public int scrollY;
	/**
	 * Collects the text and shapes drawn by the layers; flushToScreen copies its pixels to the
	 * screen.
	 */
	public CanvasItem offscreenCanvas;
	public GradientShader menuTextColor = new GradientShader(-1721062657);
	public GradientShader blackColor = new GradientShader(-16777216);
	public GradientShader hintColor = new GradientShader(-1442840576);
	public GradientShader redColor = new GradientShader(-65536);
	public GradientShader selectedHighlightColor = new GradientShader(-1996554240);
	public GradientShader secondFunctionColor = new GradientShader(-7798904);
	public GradientShader barColor = new GradientShader(1996553984);
	public GradientShader whiteColor = new GradientShader(-1);
	public GradientShader unselectedHighlightColor = new GradientShader(-1996488960);
	public GradientShader highlightTextColor = new GradientShader(-256);
	public GradientShader disabledColor = new GradientShader(-5592406);
	public GradientShader firstFunctionColor = new GradientShader(-21761);
	private Point firstFunctionRowSprite;
	private Point secondFunctionRowSprite;
	private Point resultSprite;
	private Point originYLabelSprite;
	private Point viewLeftLabelSprite;
	private Point viewRightLabelSprite;
	private Point yMinLabelSprite;
	private Point hintSprite;
	/**
	 * Height from plotTop down to the top of the bottom bar, used to clip the grid and the curves.
	 */
	private int plotAreaHeight;

}
