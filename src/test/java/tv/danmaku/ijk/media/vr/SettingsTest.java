package tv.danmaku.ijk.media.vr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovia.Service.UpdateService;
import com.belrovia.Util.FileUtil;
import com.belrovia.Util.XGUtil;
import com.belrovia.p2p.P2PClass;

import java.io.File;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab, with the silent update check that MainActivity makes at start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The release notes the update check must show, both at start-up and when the check is run by
	 * hand.
	 */
	private static final String NOTES = "1.修复下载列表偶尔不刷新的问题\n2.播放记录支持继续播放\n3.优化首页加载速度";
	/**
	 * Each submitted feedback is one line, ending in tab-separated content, email and QQ number.
	 */
	private static final File FEEDBACK = new File("target/stub-data/feedback.txt");
	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final AppHost host = new AppHost();
	/**
	 * Set by openSettings or by the test itself; the settings views are looked up on it.
	 */
	private MainActivity main;

	/** Starts the app, lets its start-up check show the update dialog (returned, then cancelled) and opens 设置. */
	private AlertDialog openSettings() throws Exception {
		main = host.start();
		// The check runs in the background at launch, so a single idle is not enough and the test
		// waits for the dialog.
		AppHost.waitFor("the start-up update check", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog startup = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling keeps the start-up dialog from being taken for a later one. The caller still
		// gets it back, to check its message.
		startup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		main.findViewById(R.id.activity_mainhome_ll_set).performClick();
		AppHost.idle();
		return startup;
	}

	private static List<String> feedback() throws Exception {
		// A missing file means no feedback yet, so this gives an empty list rather than throwing.
		// The count is compared before and after.
		return FEEDBACK.exists() ? Files.readAllLines(FEEDBACK.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
	}

	@Test
	public void autoSerialAsksBeforeTurningOn() throws Exception {
		openSettings();
		CheckBox box = (CheckBox) main.findViewById(R.id.layout_config_check);
		// Turning the option on asks first; the box stays checked only after the dialog's confirm
		// button.
		box.performClick();
		AppHost.idle();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals("此功能非常耗手机数据流量,确认开启吗?", ((TextView) ask.findViewById(R.id.reminddialog_message_tv)).getText().toString());
		ask.findViewById(R.id.dialog_btn_sure).performClick();
		AppHost.idle();
		assertFalse(ask.isShowing());
		assertTrue(box.isChecked());
		assertEquals("开启成功", ShadowToast.getTextOfLatestToast());

		// Turning it off needs no confirmation and just shows 已关闭.
		box.performClick();
		assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
		box.performClick();
		AppHost.idle();
		ask = ShadowDialog.getLatestDialog();
		// The toast is cleared so the 已关闭 checked below must come from the cancel itself, not from
		// the earlier turn-off.
		ShadowToast.reset();
		ask.findViewById(R.id.dialog_btn_cancel).performClick();
		AppHost.idle();
		assertFalse(ask.isShowing());
		assertFalse(box.isChecked());
		assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearCacheEmptiesListsAndEngineThenRestarts() throws Exception {
		openSettings();
		final String url = "ftp://127.0.0.1:2121/m01.wav";
		final P2PClass engine = XGApplication.getp2p();
		// A real engine file is made first so that the clear can be seen deleting it. URLs go to
		// the engine as GBK bytes.
		engine.P2Pdoxdownload(url.getBytes("GBK"));
		AppHost.waitFor("an engine file", () -> engine.P2Pgetlocalfilesize(url.getBytes("GBK")) > 0);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Map<String, String> row = new HashMap<String, String>();
		row.put("url", url);
		rows.add(row);
		// The same one-row list goes into the download, cache and history stores, so each can be
		// checked empty afterwards.
		XGUtil.saveList(rows, app);
		XGUtil.saveCacheList(rows, app);
		XGUtil.saveHistoryList(rows, app);

		main.findViewById(R.id.activity_set_clear).performClick();
		AppHost.idle();
		AlertDialog reinit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("重新初始化会清空您的所有缓存并重启，是否重新初始化清空缓存？", shadowOf(reinit).getMessage().toString());
		// Confirming empties the three stores and the engine's files, then restarts through
		// SplashActivity with the launcher category.
		reinit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();

		assertTrue(XGUtil.loadList(app).isEmpty());
		assertTrue(XGUtil.loadCacheList(app).isEmpty());
		assertTrue(XGUtil.loadHistoryList(app).isEmpty());
		assertEquals(0, engine.P2Pgetlocalfilesize(url.getBytes("GBK")));
		SplashActivity splash = host.next(main, SplashActivity.class);
		assertTrue(splash.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
	}

	@Test
	public void newerVersionIsDownloadedAndOfferedForInstall() throws Exception {
		AlertDialog startup = openSettings();
		// The start-up dialog already carried the notes, which shows that the served version
		// counts as newer.
		assertEquals(NOTES, shadowOf(startup).getMessage().toString());

		main.findViewById(R.id.activity_set_update).performClick();
		// The manual check first shows a CustomProgressDialog. The wait below ends on the first
		// alert dialog that is neither the start-up one nor the progress one.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof CustomProgressDialog);
		assertTrue(progress.isShowing());
		AppHost.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != startup
				&& ShadowAlertDialog.getLatestAlertDialog() != progress);
		assertFalse(progress.isShowing());
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(NOTES, shadowOf(update).getMessage().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();

		// The positive button only asks for UpdateService to start. Robolectric records that start
		// without running it, so the test builds and runs the service itself.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start);
		service.create().startCommand(0, 1);
		AppHost.waitFor("the install request", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] served;
		// NO_PROXY reads the served package directly, so the comparison does not depend on proxy
		// settings.
		try (InputStream in = new URL("http://127.0.0.1:18780/player.apk").openConnection(Proxy.NO_PROXY).getInputStream()) {
			served = in.readAllBytes();
		}
		assertTrue(served.length > 0);
		// The file the service wrote must match the server's bytes exactly.
		assertArrayEquals(served, Files.readAllBytes(FileUtil.updateFile.toPath()));
		// the installer gets the file through the app's FileProvider, with read permission
		assertEquals("content://tv.danmaku.ijk.media.vr.fileprovider/xigua/" + Uri.encode(FileUtil.updateFile.getName()),
				install.getData().toString());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The service stops itself after asking for the install; destroy then ends its lifecycle
		// in the controller.
		AppHost.waitFor("the service to stop", () -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}

	@Test
	public void sameVersionIsNotOffered() throws Exception {
		// the installed app is as new as the served one: the start-up check stays silent
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 5;
		// started without openSettings, since no start-up dialog will appear to wait for.
		main = host.start();
		main.findViewById(R.id.activity_mainhome_ll_set).performClick();
		main.findViewById(R.id.activity_set_update).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The progress dialog still shows and closes, then a toast reports the installed version
		// name.
		AppHost.waitFor("the reply", () -> !progress.isShowing());
		assertEquals("当前已经是最新版本1.0.4", ShadowToast.getTextOfLatestToast());
		// That progress dialog is the only one ever shown, so neither check offered an update.
		assertEquals(Arrays.asList(progress), ShadowDialog.getShownDialogs());
	}

	@Test
	public void aboutAndHelpShowTheirPages() throws Exception {
		openSettings();
		// Rows, titles and pages are matched by index, so the three arrays must stay in step.
		int[] rows = { R.id.activity_set_about, R.id.activity_set_help };
		String[] titles = { "关于我们", "使用帮助" };
		String[] pages = { "about.html", "help.html" };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			WebViewActivity web = host.next(main, WebViewActivity.class);
			assertEquals(titles[i], ((TextView) web.findViewById(R.id.activity_webview_title)).getText().toString());
			WebView view = (WebView) web.findViewById(R.id.activity_webview_web);
			// The page is loaded from the app's assets, and that asset must contain the same title
			// as a heading.
			assertEquals("file:///android_asset/" + pages[i], shadowOf(view).getLastLoadedUrl());
			try (InputStream page = web.getAssets().open(pages[i])) {
				assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>" + titles[i] + "</h3>"));
			}
			// Back finishes the page before the next row is clicked on main.
			web.findViewById(R.id.layout_ib_back).performClick();
			assertTrue(web.isFinishing());
		}
	}

	@Test
	public void feedbackIsSent() throws Exception {
		openSettings();
		main.findViewById(R.id.activity_set_question).performClick();
		QuestionActivity question = host.next(main, QuestionActivity.class);
		((EditText) question.findViewById(R.id.activity_question_content)).setText("播放时偶尔卡顿");
		((EditText) question.findViewById(R.id.activity_question_email)).setText("user@example.com");
		((EditText) question.findViewById(R.id.activity_question_qq)).setText("10001");
		question.findViewById(R.id.activity_question_submit).performClick();
		// The screen finishes only after the server's reply, so the test polls for it.
		AppHost.waitFor("the reply", () -> question.isFinishing());
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		List<String> lines = feedback();
		// Only the end of the line is compared, because the line starts with fields the test does
		// not set.
		assertTrue(lines.get(lines.size() - 1).endsWith("\t播放时偶尔卡顿\tuser@example.com\t10001"));
	}

	@Test
	public void feedbackNeedsContentAndAWellFormedEmail() throws Exception {
		// Built directly, since only the form's checks are under test.
		QuestionActivity question = host.build(QuestionActivity.class, new Intent(app, QuestionActivity.class));
		EditText content = (EditText) question.findViewById(R.id.activity_question_content);
		EditText email = (EditText) question.findViewById(R.id.activity_question_email);
		// The line count beforehand lets the test prove that exactly one line was added, and which
		// one.
		int before = feedback().size();
		// Whitespace-only content counts as none.
		content.setText("   ");
		question.findViewById(R.id.activity_question_submit).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		content.setText("好用");
		// An address with no domain suffix is refused and the screen stays open.
		email.setText("user@example");
		question.findViewById(R.id.activity_question_submit).performClick();
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(question.isFinishing());
		// the email is optional: none given, it is sent, and only this one was
		email.setText("");
		question.findViewById(R.id.activity_question_submit).performClick();
		AppHost.waitFor("the reply", () -> question.isFinishing());
		List<String> lines = feedback();
		assertEquals(before + 1, lines.size());
		// With no email and no QQ, both last fields are empty, so the line ends in the content
		// followed by two tabs.
		assertTrue(lines.get(before).endsWith("\t好用\t\t"));
	}
}
