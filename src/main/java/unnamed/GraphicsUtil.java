package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GraphicsUtil 
{
	
	public static int randomIndex(int maxValue)
	{
		if (maxValue == 0) return 0;
		int x = GameCanvas.random.nextInt() % maxValue;
		return Math.abs(x);
	}

	public static byte[] intToBytes (int value)
	{
		byte[] bytes = new byte[4];
		for (int j = 0, shift = 24; j < 4; j++, shift -= 8) bytes[j] = (byte) (value >>> shift);
		return bytes;
	}

	public static int bytesToInt (byte[] bytes)
	{
		int value = 0;
		for (int i = 0, shift = 24; i < 4; i++, shift -= 8) value |= (bytes[i] + 256 &0xFF) << shift;
		return value;
	}
	
	public static byte collides(int[] a, int[] b) 
	{
		if (a == null || b == null) return 0;
		if (Math.abs((a[0] - b[0] << 1) + a[2] - b[2]) < a[2] + b[2] &&
		    Math.abs((a[1] - b[1] << 1) + a[3] - b[3]) < a[3] + b[3])
			return 1;
		return 0;
	}
	
	public static void drawOutlinedText(Graphics g, String s, int x, int y, int anchor, int color, int outlineColor)
	{
		g.setColor(outlineColor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}
	
	public static void drawShadedBar(Graphics g, int cx, int cy, int x, int y, int height, int colorFill, int colorLight)
	{
		g.setColor(colorFill);
		for (int i = 1; i < height - 1; i++) g.drawLine(cx, cy, x, y + i);
		g.setColor(colorLight);
		g.drawLine(cx, cy, x,          y);
		g.drawLine(cx, cy, x, y + height);
		g.drawLine(x,     y, x, y + height);
	}
	
	private static void setClipIntersection(Graphics g, int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		if (Math.abs((x1 - x2 << 1) + w1 - w2) < w1 + w2 &&
		    Math.abs((y1 - y2 << 1) + h1 - h2) < h1 + h2)
		{
			int[] region = new int[4];
			if  (x1 < x2)
			{
				region[0] = x2;
				if  (x1 + w1 < x2 + w2) region[2] = w1 - (x2 - x1); else region[2] = w2;
			}
			else
			{
				region[0] = x1;
				if  (x1 + w1 < x2 + w2) region[2] = w1; else region[2] = w2 - (x1 - x2);
			}
			if  (y1 < y2)
			{
				region[1] = y2;
				if  (y1 + h1 < y2 + h2) region[3] = h1 - (y2 - y1); else region[3] = h2;
			}
			else
			{
				region[1] = y1;
				if  (y1 + h1 < y2 + h2) region[3] = h1; else region[3] = h2 - (y1 - y2);
			}
			g.setClip(region[0], region[1], region[2], region[3]);
		}
		else g.setClip(0, 0, 0, 0);
	}
	
	public static void drawNumber(Graphics g, int index, int number, int x, int y, int limit)
	{
		int[] yOffsets = { 0, -4, -10, -24, -28, -32, -34, -35, -32, -28, -18, -8 };
		
		int digits = (new StringBuffer()).append(number).toString().length();
		int width  = ImageBank2.images[index].getWidth() / 10;
		
		if  (limit >= digits + yOffsets.length) drawImageNumberAligned(g, index, number, x, y, width, 0, -1, Graphics.LEFT | Graphics.TOP);
		else 
			for (int i = 0; i < (limit < digits ? limit : digits); i++, x += width) {
				char[] chars = (new StringBuffer()).append(number).toString().toCharArray();
				drawImageNumberAligned(g, index, Integer.parseInt((new StringBuffer()).append(chars[i]).toString()), 
                                   x, y + yOffsets[limit - i < yOffsets.length ? limit - i : 0], width, 0, -1, Graphics.LEFT | Graphics.TOP);
			}
	}
	
	
	public static void drawImageNumberAligned(Graphics g, int index, int number, int x, int y, int digitWidth, int digitSpace, int limit, int anchor)
	{
		int height = ImageBank2.images[index].getHeight();
		int width;
		if  (limit > 1) width = limit * (digitWidth + digitSpace) - digitSpace;
		else if  (number != 0) {
			width = 0;
			for (int n = number; n > 0; n /= 10) width += digitWidth + digitSpace;
			width -= digitSpace;
		}
		else width = digitWidth;
		if  ((anchor & Graphics.RIGHT) == Graphics.RIGHT) x -= width;
		else if  ((anchor & Graphics.HCENTER) == Graphics.HCENTER) x -= width >> 1;
		if  ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) y -= height;
		else if  ((anchor & Graphics.VCENTER) == Graphics.VCENTER) y -= height >> 1;
		if  (limit < 2 && number == 0) {
			g.setClip(x, y, digitWidth, height);
			g.drawImage(ImageBank2.images[index], x, y, Graphics.LEFT | Graphics.TOP);
			return;
		}
		x += width - digitWidth;
		if  (limit > 1)
			for (; limit > 0; number /= 10) {
				g.setClip(x, y, digitWidth, height);
				g.drawImage(ImageBank2.images[index], x - number % 10 * digitWidth, y, Graphics.LEFT | Graphics.TOP);
				x -= digitWidth + digitSpace; limit--;
			}
		else for (; number > 0; number /= 10) {
			g.setClip(x, y, digitWidth, height);
			g.drawImage(ImageBank2.images[index], x - number % 10 * digitWidth, y, Graphics.LEFT | Graphics.TOP);
			x -= digitWidth + digitSpace;
		}
	}
	
	public static void drawFadeScreen(Graphics g, int x1, int y1, int w1, int h1, int color, int alpha)
	{
		g.setClip(0, 0, 240, 320);
		int[] rgb = new int[240 * 320];
		
		if       (alpha > 0 && alpha < 8) {
			for (int i = rgb.length - 1; i >= 0; i--) rgb[i] = (36 * (8 - alpha) << 24) | color;
			g.drawRGB(rgb, 0, 240, 0, 0, 240, 320, true);
		}
		else if  (alpha == 0) {
			g.setColor(color);
			g.fillRect(0, 0, 240, 320);
		}
		else if (alpha < 0) {
			for (int i = rgb.length - 1; i >= 0; i--) rgb[i] = (36 * -alpha << 24) | color;
			g.drawRGB(rgb, 0, 240, 0, 0, 240, 320, true);
		}
	}
	
	public static void drawScalablePanel(Graphics g, int index, int x, int y, int width, int height, int color)
	{
		int w = ImageBank2.images[index].getWidth() / 3;
		int h = ImageBank2.images[index].getHeight() / 3;
		
		if       (color >= 0) {
			g.setClip(x + 4, y + 4, width - 8, height - 8);
			g.setColor(color);
			g.fillRect(x + 4, y + 4, width - 8, height - 8);
		}
		else if  (color != -100) for (int i = w; i < width - w; i += w) {
			for (int j = h; j < height - h; j += h) {
             setClipIntersection(g, x + i, y + j, w, h, x + w, y + h, width - (w << 1), height - (h << 1));
             g.drawImage(ImageBank2.images[index], x + i - w, y + j - h, Graphics.LEFT | Graphics.TOP);
			}
		}
		
		for (int i = w; i < width - w; i += w) {
			setClipIntersection(g, x + i, y, w, h, x + w, y, width - (w << 1), h);
			g.drawImage(ImageBank2.images[index], x + i - w, y, Graphics.LEFT | Graphics.TOP);
			setClipIntersection(g, x + i, y + height - h, w, h, x + w, y + height - h, width - (w << 1), h);
			g.drawImage(ImageBank2.images[index], x + i - w, y + height, Graphics.LEFT | Graphics.BOTTOM);
		}
		for (int j = h; j < height - h; j += h) {
			setClipIntersection(g, x, y + j, w, h, x, y + h, w, height - (h << 1));
			g.drawImage(ImageBank2.images[index], x, y + j - h, Graphics.LEFT | Graphics.TOP);
			setClipIntersection(g, x + width - w, y + j, w, h, x + width - w, y + h, w, height - (h << 1));
			g.drawImage(ImageBank2.images[index], x + width, y + j - h, Graphics.RIGHT | Graphics.TOP);
		}
		
		g.setClip(x, y, w, h); g.drawImage(ImageBank2.images[index], x, y, Graphics.LEFT | Graphics.TOP);
		g.setClip(x + width - w, y, w, h); g.drawImage(ImageBank2.images[index], x + width, y, Graphics.RIGHT | Graphics.TOP);
		g.setClip(x, y + height - h, w, h); g.drawImage(ImageBank2.images[index], x, y + height, Graphics.LEFT | Graphics.BOTTOM);
		g.setClip(x + width - w, y + height - h, w, h); g.drawImage(ImageBank2.images[index], x + width, y + height, Graphics.RIGHT | Graphics.BOTTOM);
		g.setClip(0, 0, 240, 320);
	}
	
	public static int carvePath(short[][] maze, int endX, int endY, int maxLength)
	{
		byte direction, choiceCount; int length = 0;
		int lastRow = maze.length - 1, width = maze[1].length;
		byte[] choices = new byte[4];
		
		for (int i = 0; i < maxLength; i++) {
			choiceCount = 0;
			if  (endY > 1 && maze[endY - 1][endX] == 0) {
				choiceCount = 1; choices[0] = 1;
			}
			if  (endX < width - 1 && maze[endY][endX + 1] == 0) {
				choices[choiceCount++] = 2;
			}
			if  (endY < lastRow && maze[endY + 1][endX] == 0) {
				choices[choiceCount++] = 3;
			}
			if  (endX > 0 && maze[endY][endX - 1] == 0) {
				choices[choiceCount++] = 4;
			}
			
			if  (choiceCount == 0) break; else length++;
			// opening bits: 1 up, 2 right, 4 down, 8 left
			switch (direction = choices[randomIndex(choiceCount)]) {
				case 1: maze[endY][endX] = (byte) (maze[endY][endX] | 1); --endY; maze[endY][endX] = (byte) (maze[endY][endX] | 4); break;
				case 2: maze[endY][endX] = (byte) (maze[endY][endX] | 2); ++endX; maze[endY][endX] = (byte) (maze[endY][endX] | 8); break;
				case 3: maze[endY][endX] = (byte) (maze[endY][endX] | 4); ++endY; maze[endY][endX] = (byte) (maze[endY][endX] | 1); break;
				case 4: maze[endY][endX] = (byte) (maze[endY][endX] | 8); --endX; maze[endY][endX] = (byte) (maze[endY][endX] | 2); break;
			}
		}
		maze[0][2] = (short) endX; maze[0][3] = (short) endY; return length;
	}
	
	public static short[][] generateMaze(int numX, int numY, int maxLength, int numPaths, int numItems)
	{
		short[][] maze = null;
		int startX, scanDirection, x = 0, y = 0;
		for (int k = 0; k < 3; k++) {
			maze = new short[numY + 1][numX];
			maze[0] = new short[4];
			x = randomIndex(numX); y = randomIndex(numY) + 1;
			maze[0][0] = (short) x; maze[0][1] = (short) y; maze[y][x] |= 0x80;
			if (carvePath(maze, x, y, maxLength) > maxLength / 2) break; 
		}
		maze[maze[0][3]][maze[0][2]] |= 0x10;
		
		for (int i = 0; i < numPaths; i++)
		{
			scanDirection = randomIndex(2); startX = randomIndex(numX); y = randomIndex(numY) + 1;
			while (maze[y][startX] == 0 || (maze[y][startX] & 0x1F0) != 0) {
				if       (scanDirection == 0) {
					startX++;
					if  (startX >= numX) {
						startX = 0; y++;
						if  (y >= numY + 1) y = 1;
					}
				}
				else {
					startX--;
					if  (startX < 0) {
						startX = numX - 1; y--;
						if  (y <= 0) y = numY;
					}
				}
			}
			carvePath(maze, startX, y, 2 + randomIndex(3));
			if  (startX != maze[0][2] || y != maze[0][3])
				if  (numItems > 0) {
					maze[maze[0][3]][maze[0][2]] |= 0x20; numItems--;
				}
		}
		
		maze[0][2] = maze[0][0]; maze[0][3] = maze[0][1];
		propagateWalls(maze, maze[0][2], maze[0][3]);
		
		return maze;
	}
	
	public static void propagateWalls(short[][] maze, int x, int y)
	{
		if ((maze[y][x] & 1) != 0 && (maze[y - 1][x] & 0x80) == 0) maze[y - 1][x] |= 0x40;
		if ((maze[y][x] & 2) != 0 && (maze[y][x + 1] & 0x80) == 0) maze[y][x + 1] |= 0x40;
		if ((maze[y][x] & 4) != 0 && (maze[y + 1][x] & 0x80) == 0) maze[y + 1][x] |= 0x40;
		if ((maze[y][x] & 8) != 0 && (maze[y][x - 1] & 0x80) == 0) maze[y][x - 1] |= 0x40;
	}
	
}
