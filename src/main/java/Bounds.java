/**
 * x2/y2 are the right and bottom edges, not the width and height.
 */
public final class Bounds {
	
	public Bounds() {
	}

	public Bounds(int nLeft, int nTop, int nRight, int nBottom) {
		setBounds(nLeft, nTop, nRight, nBottom);
	}

	/**
	 * Copies the values, so later changes to other do not show here. A null other throws.
	 */
	public Bounds(Bounds other) {
		setBounds(other.x, other.y, other.x2, other.y2);
	}

	private void setBounds(int nLeft, int nTop, int nRight, int nBottom) {
		x = nLeft;
		y = nTop;
		x2 = nRight;
		y2 = nBottom;
	}

	/**
	 * -1 marks bounds that were never set.
	 */
	public int x = -1, y = -1, x2 = -1, y2 = -1;
}
