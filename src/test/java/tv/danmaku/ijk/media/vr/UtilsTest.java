/*
 * Checks three utility rules. CommonUtil adds a property to its file and keeps the existing ones.
 * Utils.scaleBitmap keeps the aspect ratio when only the height is given. StringUtils.formatMoney
 * shows small amounts in 万 with two decimals.
 */
package tv.danmaku.ijk.media.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.belrovia.Util.CommonUtil;
import com.belrovia.Util.StringUtils;
import com.belrovia.lazylist.Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The utilities' rules: a property set is kept in its file, a bitmap scales by one side, amounts in 万. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Rule
	public final TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void aPropertySetIsStoredInItsFile() throws Exception {
		File config = dir.newFile("config.properties");
		// The file already holds a=1, so the test can see that writing b keeps it.
		Files.write(config.toPath(), "a=1\n".getBytes(StandardCharsets.ISO_8859_1));
		assertTrue(CommonUtil.setProperties(config.getPath(), "b", "2"));
		assertEquals("2", CommonUtil.getProperties(config.getPath(), "b"));
		assertEquals("1", CommonUtil.getProperties(config.getPath(), "a"));
	}

	@Test
	public void aBitmapScalesByItsHeightAlone() {
		// With width 0, only the height counts: 400×300 scaled to a height of 150 keeps 4:3, which
		// gives a width of 200.
		Bitmap scaled = Utils.scaleBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 0, 150);
		assertEquals(200, scaled.getWidth());
		assertEquals(150, scaled.getHeight());
	}

	@Test
	public void amountsUnderAThousandKeepTheirPlace() {
		// 300 is 0.03万 exactly, and 345, which is 0.0345万, also shows as 0.03万.
		assertEquals("0.03万", StringUtils.formatMoney(300));
		assertEquals("0.03万", StringUtils.formatMoney(345));
	}
}
