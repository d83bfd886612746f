/*
 * Tests the blinker applet by starting it from a generated page through Pages, then painting it
 * into an offscreen picture, reading its private fields by reflection and calling its parameter
 * helper. Each test gets its own temporary folder for the page.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BlinkerTest {
	static final int W = 300, H = 40;

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Each call writes a fresh W by H page into the test's folder and returns the started applet;
	 * params are name, value pairs.
	 */
	blinker blinker(String... params) throws Exception {
		return (blinker) Pages.start(dir.getRoot(), "blinker", W, H, params);
	}

	/**
	 * Reads a private field of blinker by reflection, so renaming that field breaks these tests.
	 */
	static Object field(blinker b, String name) throws Exception {
		Field f = blinker.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(b);
	}

	/**
	 * Scans every pixel for an exact ARGB value; getRGB on a TYPE_INT_RGB picture reports alpha
	 * ff, so callers pass opaque colours.
	 */
	static boolean has(BufferedImage pic, int rgb) {
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				if (pic.getRGB(x, y) == rgb) return true;
		return false;
	}

	@Test
	public void unregisteredShowsTheYellowNoticeOnBlack() throws Exception {
		blinker b = blinker("item0", "Hello", "item1", "World");
		BufferedImage pic = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		// Repaints into the same picture until some pixel is pure yellow, or until Pages gives up
		// after 30 seconds.
		Pages.waitFor("the notice", () -> {
			b.paint(pic.getGraphics());
			return has(pic, 0xffffff00);
		});
		assertEquals(0xff000000, pic.getRGB(W - 1, H - 1));
	}

	/**
	 * Alpha is masked off each palette colour, and multiplying a grey level by 0x010101 copies it
	 * into all three channels, so 192 becomes 0xc0c0c0.
	 */
	static void assertPalette(blinker b, int... greys) throws Exception {
		Color[] palette = (Color[]) field(b, "fadecolors");
		int[] rgb = new int[palette.length];
		for (int i = 0; i < palette.length; i++)
			rgb[i] = palette[i].getRGB() & 0xffffff;
		for (int i = 0; i < greys.length; i++)
			greys[i] *= 0x010101;
		assertArrayEquals(greys, rgb);
	}

	@Test
	public void paletteStepsFromForegroundToExactBackground() throws Exception {
		// White to black falls 63 a step, 255, 192, 129, 66, 3, and the last entry is the exact
		// background 0 rather than another step; the reverse rises likewise and ends at 255.
		assertPalette(blinker("item0", "x", "foreground", "ffffff", "background", "000000"), 255, 192, 129, 66, 3, 0);
		assertPalette(blinker("item0", "x", "foreground", "000000", "background", "ffffff"), 0, 63, 126, 189, 252, 255);
	}

	@Test
	public void parametersItemsAndRegistration() throws Exception {
		// item2 is absent, so item3 is not expected among the items; "zz" and a name that was
		// never given both read as 0.
		blinker b = blinker("item0", "a", "item1", "b", "item3", "d", "hex", "1f", "bad", "zz",
				"demicron", "wrong.example", "reg", "wrong");
		assertEquals(31, b.getIntegerParameter("hex", 16));
		assertEquals(0, b.getIntegerParameter("bad", 16));
		assertEquals(0, b.getIntegerParameter("none", 10));
		assertArrayEquals(new String[] {"a", "b"}, b.items);
		assertFalse((Boolean) field(b, "registered"));
	}
}
