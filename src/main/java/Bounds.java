/**
 * A rectangle as Canvas.repaint takes it: left, top, width and height.
 */
public final class Bounds {
	
	public Bounds() {
	}

	public Bounds(int nLeft, int nTop, int nWidth, int nHeight) {
		setBounds(nLeft, nTop, nWidth, nHeight);
	}

	/**
	 * Copies the values, so later changes to other do not show here. A null other throws.
	 */
	public Bounds(Bounds other) {
		setBounds(other.x, other.y, other.width, other.height);
	}

	private void setBounds(int nLeft, int nTop, int nWidth, int nHeight) {
		x = nLeft;
		y = nTop;
		width = nWidth;
		height = nHeight;
	}

	/**
	 * -1 marks bounds that were never set.
	 */
	public int x = -1, y = -1, width = -1, height = -1;
}
