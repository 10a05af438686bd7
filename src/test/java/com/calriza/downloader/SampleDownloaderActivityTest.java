/*
 * Robolectric tests for SampleDownloaderActivity, which downloads an OBB zip from the URL in the
 * obb.url system property, unpacks it and then starts AppActivity. A local ObbFileServer serves
 * files from a temporary folder. The activity's AsyncTasks are caught in the tasks list instead of
 * running, so each test runs them one at a time and drains the main looper to deliver progress and
 * completion. The cases cover a full download, a failure with retry, resuming a partial file, a
 * server that ignores the resume, and a patch OBB.
 */
package com.calriza.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calriza.raiseofheroes.AppActivity;
import com.calriza.raiseofheroes.vnth2.R;
import com.calriza.stubs.ObbFileServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SampleDownloaderActivityTest {
	private static final String OBB = "main.5.com.calriza.raiseofheroes.vnth2.obb";
	private static final String[] ENTRIES = { "a.dat", "b.dat", "c.dat" };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ObbFileServer server = new ObbFileServer();
	private final List<Runnable> tasks = new ArrayList<>();
	private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
	private byte[] zip;

	@Before
	public void setUp() throws Exception {
		// Each executed AsyncTask is only appended here, and the tests decide when it runs with
		// tasks.remove(0).run().
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		System.setProperty("obb.url", server.start(folder.getRoot()));
		// A fixed seed makes every run serve the same bytes.
		zip = zipOf(new Random(1), ENTRIES);
	}

	/** A zip of the named entries, each 100000 random bytes. */
	private static byte[] zipOf(Random random, String... names) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (String name : names) {
				// Random bytes barely compress, so three entries make a zip a little over 300000
				// bytes, which the tests expect to be shown as 0.29MB.
				byte[] data = new byte[100000];
				random.nextBytes(data);
				out.putNextEntry(new ZipEntry(name));
				out.write(data);
			}
		}
		return bytes.toByteArray();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("obb.url");
		System.clearProperty("obb.patch");
	}

	@Test
	public void downloadShowsProgressUnpacksAndOpensGame() throws Exception {
		Files.write(new File(folder.getRoot(), OBB).toPath(), zip);
		SampleDownloaderActivity activity = Robolectric.buildActivity(SampleDownloaderActivity.class).setup().get();
		assertEquals("Downloading", text(activity, R.id.statusText));
		assertEquals("0.00%", text(activity, R.id.progressAsPercentage));

		download(activity);
		assertEquals("Downloading(1 / 1)...", text(activity, R.id.statusText));
		ProgressBar bar = activity.findViewById(R.id.progressBar);
		// The bar counts in 256-byte units. A length of 300600 bytes, for example, would give
		// 300600 >> 8 = 1174.
		assertEquals(zip.length >> 8, bar.getProgress());

		// Draining the looper delivers the download's completion, which moves on to unpacking. The
		// saved file in the files directory must then match the served zip byte for byte.
		looper.idle();
		assertEquals("Unpacking game data", text(activity, R.id.statusText));
		assertArrayEquals(zip, Files.readAllBytes(new File(activity.getFilesDir(), OBB).toPath()));

		// The next captured task is the unpacking, queued when the download finished.
		tasks.remove(0).run();
		looper.idle();
		assertEquals("3 / 3", text(activity, R.id.progressAsFraction));
		assertEquals("100%", text(activity, R.id.progressAsPercentage));
		// Each zip entry becomes one file in the OBB directory, so the sorted names must equal
		// ENTRIES exactly.
		String[] unpacked = new File(AppActivity.getObbDirectoryPath()).list();
		Arrays.sort(unpacked);
		assertArrayEquals(ENTRIES, unpacked);
		assertGameOpened(activity);
	}

	@Test
	public void failedDownloadShowsRetryAndRetryDownloads() throws Exception {
		SampleDownloaderActivity activity = Robolectric.buildActivity(SampleDownloaderActivity.class).setup().get();
		// With no OBB in the served folder the download fails, and no game is started.
		runTasks();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.retryButton).getVisibility());
		assertEquals("Download failed", text(activity, R.id.statusText));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		Files.write(new File(folder.getRoot(), OBB).toPath(), zip);
		// The retry click queues a new download, which runTasks runs to completion now that the
		// file exists.
		activity.findViewById(R.id.retryButton).performClick();
		runTasks();
		assertGameOpened(activity);
	}

	@Test
	public void partialFileIsCompletedFromWhereItStopped() throws Exception {
		// the served file differs in its first bytes: only a resumed download yields a valid zip
		byte[] served = zip.clone();
		Arrays.fill(served, 0, zip.length / 2, (byte) 0);
		Files.write(new File(folder.getRoot(), OBB).toPath(), served);
		File saveDir = RuntimeEnvironment.getApplication().getFilesDir();
		// The partial file, named OBB plus an underscore in the files directory, already holds the
		// true first half, so the download must continue from its length, zip.length / 2.
		Files.write(new File(saveDir, OBB + "_").toPath(), Arrays.copyOf(zip, zip.length / 2));

		SampleDownloaderActivity activity = Robolectric.buildActivity(SampleDownloaderActivity.class).setup().get();
		download(activity);
		// Equality with zip shows that the first half came from the partial file and only the rest
		// came from the server.
		assertArrayEquals(zip, Files.readAllBytes(new File(saveDir, OBB).toPath()));
		runTasks();
		assertGameOpened(activity);
	}

	@Test
	public void wholeFileSentForAResumeReplacesThePartialOne() throws Exception {
		// Port 0 picks a free port. This server answers every request with status 200 and the
		// whole zip, ignoring any requested range.
		HttpServer whole = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		whole.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, zip.length);
			exchange.getResponseBody().write(zip);
			exchange.close();
		});
		whole.start();
		System.setProperty("obb.url", "http://127.0.0.1:" + whole.getAddress().getPort() + "/");
		File saveDir = RuntimeEnvironment.getApplication().getFilesDir();
		Files.write(new File(saveDir, OBB + "_").toPath(), Arrays.copyOf(zip, zip.length / 2));

		SampleDownloaderActivity activity = Robolectric.buildActivity(SampleDownloaderActivity.class).setup().get();
		download(activity);
		// The saved file must hold the whole zip once, not the partial half followed by a full
		// copy.
		assertArrayEquals(zip, Files.readAllBytes(new File(saveDir, OBB).toPath()));
		whole.stop(0);
	}

	@Test
	public void patchIsDownloadedAndUnpackedIntoItsOwnFolder() throws Exception {
		// Patch number 3 makes the downloader also fetch the patch.3 file and unpack it into
		// getObbPatchPath().
		System.setProperty("obb.patch", "3");
		Files.write(new File(folder.getRoot(), OBB).toPath(), zip);
		Files.write(new File(folder.getRoot(), "patch.3.com.calriza.raiseofheroes.vnth2.obb").toPath(), zipOf(new Random(2), "p.dat"));
		SampleDownloaderActivity activity = Robolectric.buildActivity(SampleDownloaderActivity.class).setup().get();
		runTasks();
		assertArrayEquals(new String[] { "p.dat" }, new File(AppActivity.getObbPatchPath()).list());
		assertGameOpened(activity);
	}

	/** Runs the download and shows its progress up to 100%; the total must be the OBB's size. */
	private void download(Activity activity) {
		tasks.remove(0).run();
		// Each runOneTask delivers one queued progress post. The 1000 cap stops the loop if
		// 100.00% never appears, and the asserts below then fail.
		for (int i = 0; i < 1000 && !"100.00%".equals(text(activity, R.id.progressAsPercentage)); i++) {
			looper.runOneTask();
		}
		assertEquals("0.29MB / 0.29MB", text(activity, R.id.progressAsFraction));
		assertEquals(zip.length >> 8, ((ProgressBar) activity.findViewById(R.id.progressBar)).getMax());
	}

	private void runTasks() {
		looper.idle();
		// Runs captured tasks in order until none remain, draining the looper after each one, so a
		// task queued by a finished one, like unpacking after downloading, also runs.
		while (!tasks.isEmpty()) {
			tasks.remove(0).run();
			looper.idle();
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertGameOpened(Activity activity) {
		// The downloader must have started AppActivity and be finishing itself, and the game
		// screen then lists the unpacked entries one per line.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		Activity game = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
		ViewGroup content = game.findViewById(android.R.id.content);
		String shown = ((TextView) content.getChildAt(0)).getText().toString();
		assertTrue(shown, shown.contains("a.dat\nb.dat\nc.dat"));
	}
}
