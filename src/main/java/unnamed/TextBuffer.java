package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Word-wrapping text box shared by Dialog and GameCanvas.textPanel.
// Markup: %n% line break, %cN% palette colour N, %c% back to color.
public final class TextBuffer {
	public int color;
	private int[] colors;
	private Font font;
	private int width;
	private int height;
	private String source;
	private Vector lines;

	public TextBuffer() {
		color = 0xffffff;
		font = Font.getDefaultFont();
		lines = new Vector();
	}

	public final void setColors(int[] colors) {
		this.colors = colors;
	}

	public final void setColor(int color) {
		this.color = color;
	}

	public final void setFont(Font font) {
		this.font = font;
		wrap();
	}

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		wrap();
	}

	public final void setText(String text) {
		source = text;
		wrap();
	}

	public final int getHeight() {
		return lines.size() * lineHeight();
	}

	public final int getLineCount() {
		return lines.size();
	}

	public final void setLine(int index, String line) {
		lines.setElementAt(line, index);
	}

	public final void clear() {
		source = null;
		lines.removeAllElements();
	}

	// Draws every line, left aligned, from (x, y)
	public final void paint(Graphics g, int x, int y) {
		g.setFont(font);
		for(int i = 0; i < lines.size(); i++) {
			drawLine(g, (String)lines.elementAt(i), x, y + i * lineHeight());
		}
	}

	// Draws the lines from firstLine inside the box (x, y, width, height), placed by anchor;
	// with limitToHeight set only as many lines as the box height holds
	public final void drawText(Graphics g, int x, int y, int anchor, int firstLine, boolean limitToHeight) {
		int count = lines.size() - firstLine;
		if(limitToHeight) {
			count = Math.min(count, Math.max(1, height / lineHeight()));
		}

		if((anchor & Graphics.VCENTER) != 0) {
			y += (height - count * lineHeight()) / 2;
		}
		else if((anchor & Graphics.BOTTOM) != 0) {
			y += height - count * lineHeight();
		}

		g.setFont(font);
		for(int i = 0; i < count; i++) {
			String line = (String)lines.elementAt(firstLine + i);
			int lineX = x;
			if((anchor & Graphics.HCENTER) != 0) {
				lineX += (width - lineWidth(line)) / 2;
			}
			else if((anchor & Graphics.RIGHT) != 0) {
				lineX += width - lineWidth(line);
			}

			drawLine(g, line, lineX, y + i * lineHeight());
		}
	}

	private int lineHeight() {
		return font.getHeight() + 2;
	}

	private void wrap() {
		lines.removeAllElements();
		if(source == null) {
			return;
		}

		String tag = "";
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		// where the line may break inside Latin text: after its last space
		int breakAt = -1;
		int breakWidth = 0;
		String breakTag = "";
		int i = 0;
		while(i < source.length()) {
			char ch = source.charAt(i);
			int length = tagLength(source, i);
			if(ch == '\n' || (length > 0 && source.charAt(i + 1) == 'n')) {
				lines.addElement(line.toString());
				line = new StringBuffer(tag);
				lineWidth = 0;
				breakAt = -1;
				i += length > 0 ? length : 1;
				continue;
			}

			if(length > 0) {
				tag = source.substring(i, i + length);
				line.append(tag);
				i += length;
				continue;
			}

			i++;
			if(ch == '\r') {
				continue;
			}

			int charWidth = font.charWidth(ch);
			if(lineWidth > 0 && lineWidth + charWidth > width) {
				if(ch > ' ' && ch < 0x80 && breakAt >= 0) {
					String tail = line.toString().substring(breakAt);
					line.setLength(breakAt);
					lines.addElement(line.toString());
					line = new StringBuffer(breakTag).append(tail);
					lineWidth -= breakWidth;
				}
				else {
					lines.addElement(line.toString());
					line = new StringBuffer(tag);
					lineWidth = 0;
				}

				breakAt = -1;
				if(ch == ' ') {
					continue;
				}
			}

			line.append(ch);
			lineWidth += charWidth;
			if(ch == ' ') {
				breakAt = line.length();
				breakWidth = lineWidth;
				breakTag = tag;
			}
			else if(ch >= 0x80) {
				breakAt = -1;
			}
		}

		if(lineWidth > 0) {
			lines.addElement(line.toString());
		}
	}

	// Length of the markup tag at index i (%n%, %c%, %cN%), 0 if there is none
	private static int tagLength(String s, int i) {
		if(s.startsWith("%n%", i) || s.startsWith("%c%", i)) {
			return 3;
		}

		if(s.startsWith("%c", i)) {
			int end = i + 2;
			while(end < s.length() && Character.isDigit(s.charAt(end))) {
				end++;
			}

			if(end > i + 2 && end < s.length() && s.charAt(end) == '%') {
				return end - i + 1;
			}
		}

		return 0;
	}

	private int lineWidth(String line) {
		int total = 0;
		int start = 0;
		int i = 0;
		while(i < line.length()) {
			int length = tagLength(line, i);
			if(length == 0) {
				i++;
				continue;
			}

			total += font.substringWidth(line, start, i - start);
			i += length;
			start = i;
		}

		return total + font.substringWidth(line, start, i - start);
	}

	private void drawLine(Graphics g, String line, int x, int y) {
		g.setColor(color);
		int start = 0;
		int i = 0;
		while(i < line.length()) {
			int length = tagLength(line, i);
			if(length == 0) {
				i++;
				continue;
			}

			if(i > start) {
				g.drawString(line.substring(start, i), x, y, Graphics.TOP | Graphics.LEFT);
				x += font.substringWidth(line, start, i - start);
			}

			if(line.charAt(i + 1) == 'c') {
				int index = length == 3 ? -1 : Integer.parseInt(line.substring(i + 2, i + length - 1));
				if(index >= 0 && colors != null && index < colors.length) {
					g.setColor(colors[index]);
				}
				else {
					g.setColor(color);
				}
			}

			i += length;
			start = i;
		}

		if(i > start) {
			g.drawString(line.substring(start, i), x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
