package oracle.spatial.sdovis3d;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/**
 * Runs a viewer program in the test JVM (one per JVM: the viewer is a singleton), keeps what it
 * prints and drives its canvas as a user would.
 */
public class ViewerRun
{
	public static final String URL = "jdbc:oracle:thin:@localhost:1521:VIS";
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

	/** Copies System.out into a buffer that output() reads. */
	public static void captureOutput()
	{
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) { console.write(b); synchronized (OUT) { OUT.write(b); } }
			public void write(byte[] b, int off, int len) { console.write(b, off, len); synchronized (OUT) { OUT.write(b, off, len); } }
		}, true));
	}

	public static String output()
	{
		synchronized (OUT) { return OUT.toString(); }
	}

	public static void waitUntil(BooleanSupplier condition, long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting");
			Thread.sleep(50);
		}
	}

	static Vis3DCanvas3D canvas()
	{
		return WrapVis3D.WRAPPER.m_canvas3d;
	}

	/** Waits for the queued camera animations to end and a frame to show the result. */
	static void waitForAnimations(long millis) throws InterruptedException
	{
		Thread.sleep(300);
		do
		{
			waitUntil(() -> !canvas().m_animationActive, millis);
			Thread.sleep(500);
		}
		while (canvas().m_animationActive);
	}

	/** Hands a mouse event to the canvas's listeners on the event thread. */
	static void mouse(int id, int x, int y, int button) throws Exception
	{
		int modifiers = button == MouseEvent.BUTTON1 ? MouseEvent.BUTTON1_DOWN_MASK : button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : 0;
		MouseEvent e = new MouseEvent(canvas(), id, System.currentTimeMillis(), modifiers, x, y, id == MouseEvent.MOUSE_CLICKED ? 1 : 0, false, button);
		SwingUtilities.invokeAndWait(() -> canvas().dispatchEvent(e));
	}

	/** Moves the mouse to the pixel, then clicks the button there. */
	static void click(int x, int y, int button) throws Exception
	{
		mouse(MouseEvent.MOUSE_MOVED, x, y, MouseEvent.NOBUTTON);
		mouse(MouseEvent.MOUSE_CLICKED, x, y, button);
	}

	/** Pixels of the 3D view, between the top and bottom bands, that are not black. */
	public static int litPixels() throws Exception
	{
		Rectangle r = new Rectangle(canvas().getLocationOnScreen(), canvas().getSize());
		BufferedImage shot = new Robot().createScreenCapture(new Rectangle(r.x + 60, r.y + 30, r.width - 60, r.height - 120));
		int lit = 0;
		for (int x = 0; x < shot.getWidth(); x++)
			for (int y = 0; y < shot.getHeight(); y++)
				if ((shot.getRGB(x, y) & 0xFFFFFF) != 0)
					lit++;
		return lit;
	}
}
