package tr.gov.norverix.uekae.esya.api.pades.pdfbox;

public class SignaturePanel {
	
	private int x;
	private int y;
	private int width;
	private int height;
	
	public SignaturePanel(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Gets x.
	 *
	 * @return Value of x.
	 */
	public int getX() {
		return x;
	}
	
	/**
	 * Sets new x.
	 *
	 * @param x New value of x.
	 */
	public void setX(int x) {
		this.x = x;
	}
	
	/**
	 * Gets y.
	 *
	 * @return Value of y.
	 */
	public int getY() {
		return y;
	}
	
	/**
	 * Sets new y.
	 *
	 * @param y New value of y.
	 */
	public void setY(int y) {
		this.y = y;
	}
	
	/**
	 * Gets width.
	 *
	 * @return Value of width.
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Sets new width.
	 *
	 * @param width New value of width.
	 */
	public void setWidth(int width) {
		this.width = width;
	}
	
	/**
	 * Gets height.
	 *
	 * @return Value of height.
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * Sets new height.
	 *
	 * @param height New value of height.
	 */
	public void setHeight(int height) {
		this.height = height;
	}
	
}
