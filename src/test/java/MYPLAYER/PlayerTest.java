/*
 * These tests build a fresh emulated phone file system in a temporary home folder, start the
 * MIDlet headless in MicroEmulator, and drive it through the emulator's display as a user would.
 * key, select and command each wait with settle, so every assertion reads the screen after the
 * event queue has drained. play walks from the root list into c/video and picks a clip, then
 * returns the VideoCanvas showing it. paint renders that canvas off screen, so its pixels can be
 * compared with the MIDlet's own icon images. Tests also read VideoCanvas fields and the player's
 * state directly.
 */
package MYPLAYER;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet in MicroEmulator as the README starts it, on a file system made for each test,
 * and drives it as a user does.
 */
public class PlayerTest {

	@Before
	public void start() throws Exception {
		// A new temporary home for each test keeps files and emulator settings from leaking
		// between tests.
		File home = Files.createTempDirectory("home").toFile();
		File video = new File(home, ".microemulator/filesystem/c/video");
		video.mkdirs();
		// The e root is left empty so that it lists as a second root; browseEntersFolderAndGoesUp
		// fills it later.
		new File(home, ".microemulator/filesystem/e").mkdirs();
		for (String clip : new String[] { "clip.3gp", "clip.mp4", "audio.mp4" })
			Files.copy(getClass().getResourceAsStream("/" + clip), new File(video, clip).toPath());
		// notes.txt is another format, readme has no extension, and broken.mp4 and damaged.3gp
		// carry the clip extensions but not a readable clip.
		new File(video, "notes.txt").createNewFile();
		new File(video, "readme").createNewFile();
		Files.write(new File(video, "broken.mp4").toPath(), "no clip".getBytes());
		Files.write(new File(video, "damaged.3gp").toPath(), new byte[] { -16, 0, 0, 0, 'f', 'r', 'e', 'e', 0, 0, 0, 0 });
		// The folders are laid under user.home's .microemulator/filesystem, so the property is set
		// before Headless.main starts the emulator.
		System.setProperty("user.home", home.getPath());
		System.setProperty("java.awt.headless", "true");
		// --impl loads FileSystem so that "file" URLs give the phone's FileConnection; the last
		// argument names the MIDlet class to run.
		Headless.main(new String[] { "--appclassloader", "system", "--impl", "com.siemens.mp.io.file.FileSystem", "MYPLAYER.player" });
		settle();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Waits until the emulator has handled every event put before, and those they put. */
	static void settle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		// The outer call runs after every event already queued; the inner one queues behind
		// whatever those events queued, so countDown runs only once both rounds are done.
		display.callSerially(() -> display.callSerially(done::countDown));
		// If the queue does not drain within five seconds, the test fails here instead of hanging.
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	static void key(int keyCode) throws InterruptedException {
		display().keyPressed(keyCode);
		settle();
	}

	static int gameKey(int action) {
		// Game actions such as FIRE, LEFT and RIGHT map to device-specific key codes, so the code
		// is asked from the emulated device.
		return DeviceFactory.getDevice().getInputMethod().getKeyCode(action);
	}

	static void select(String name) throws InterruptedException {
		List list = (List) current();
		// The entry is found by its text, then a FIRE press acts on the selection as a user's
		// select key would.
		list.setSelectedIndex(Arrays.asList(items()).indexOf(name), true);
		key(gameKey(Canvas.FIRE));
	}

	static void command(String label) throws InterruptedException {
		// The first command on the current screen whose label matches is fired against the current
		// displayable; if none matches, the test fails.
		for (Object ui : display().getCurrentUI().getCommandsUI()) {
			Command command = ((CommandUI) ui).getCommand();
			if (command.getLabel().equals(label)) {
				display().commandAction(command, current());
				settle();
				return;
			}
		}
		fail("no command " + label);
	}

	static String[] items() {
		List list = (List) current();
		String[] items = new String[list.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = list.getString(i);
		return items;
	}

	static String labels() {
		String labels = "";
		for (Object ui : display().getCurrentUI().getCommandsUI())
			labels += ((CommandUI) ui).getCommand().getLabel() + " ";
		return labels;
	}

	static String[] sorted(String[] items) {
		// Only entries from index 1 on are sorted, so the "..." entry stays first while the
		// listing order of the rest need not be fixed.
		Arrays.sort(items, 1, items.length);
		return items;
	}

	static VideoCanvas play(String clip) throws InterruptedException {
		select("c/");
		select("video/");
		select(clip);
		return (VideoCanvas) current();
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}

	static Image paint(VideoCanvas canvas) {
		// 132 by 176 is the screen size used for every pixel check below.
		Image screen = Image.createImage(132, 176);
		canvas.paint(screen.getGraphics());
		return screen;
	}

	@Test
	public void startListsRoots() {
		assertEquals("Menu", current().getTitle());
		String[] roots = items();
		Arrays.sort(roots);
		assertArrayEquals(new String[] { "c/", "e/" }, roots);
		assertEquals("help exit ", labels());
	}

	@Test
	public void browseEntersFolderAndGoesUp() throws Exception {
		select("c/");
		assertArrayEquals(new String[] { "...", "video/" }, items());
		select("video/");
		assertArrayEquals(new String[] { "...", "audio.mp4", "broken.mp4", "clip.3gp", "clip.mp4", "damaged.3gp", "notes.txt", "readme" }, sorted(items()));
		// a file that can't be listed leaves the folder as it was
		select("readme");
		assertEquals(8, items().length);
		select("...");
		assertArrayEquals(new String[] { "...", "video/" }, items());
		select("...");
		assertEquals("Menu", current().getTitle());
		assertEquals(2, items().length);
		// A hundred files plus the "..." entry give 101 items, so a long folder is listed in full.
		for (int i = 0; i < 100; i++)
			new File(System.getProperty("user.home"), ".microemulator/filesystem/e/" + i).createNewFile();
		select("e/");
		assertEquals(101, items().length);
	}

	@Test
	public void otherFormatIsRefused() throws Exception {
		select("c/");
		select("video/");
		select("notes.txt");
		assertEquals("ATENTION!", ((Alert) current()).getTitle());
	}

	@Test
	public void clipPlaysWithOverlay() throws Exception {
		VideoCanvas canvas = play("clip.mp4");
		assertEquals(Player.STARTED, canvas.vPlayer.getState());
		// Media time is in microseconds: 20500000 is 20.5 seconds, taken from the clip's movie
		// header as duration * 1000000 / timescale.
		assertEquals(20500000, canvas.vPlayer.getDuration());
		assertEquals(1, canvas.overlayShown);
		Image screen = paint(canvas);
		// Overlay icons sit on row 170; each check compares one screen pixel with the top-left
		// pixel of the expected icon image.
		assertEquals(pixel(Image.createImage("/tostop.png"), 0, 0), pixel(screen, 57, 170));
		assertEquals(pixel(Image.createImage("/vol4.png"), 0, 0), pixel(screen, 75, 170));
		assertEquals("stop help exit ", labels());
		// the host pauses and resumes the MIDlet, e.g. for a call
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		settle();
		assertSame(canvas, current());
		command("stop");
		select("audio.mp4");
		assertEquals(Player.STARTED, ((VideoCanvas) current()).vPlayer.getState());
	}

	@Test
	public void progressStopsAtTheEnd() throws Exception {
		VideoCanvas canvas = play("clip.3gp");
		Thread.sleep(1500);
		assertTrue(canvas.playingFlag);
		assertEquals(1, canvas.offset);
		assertEquals(60, canvas.progressOffset);
		// The canvas thread ends at the clip's end, when the player's state falls back to
		// PREFETCHED because its media time has reached the duration.
		canvas.thread.join(4000);
		assertFalse(canvas.playingFlag);
		assertEquals(2, canvas.offset);
		assertEquals(1, canvas.paused);
		assertEquals(Player.PREFETCHED, canvas.vPlayer.getState());
		command("stop");
		// half a second long
		select("audio.mp4");
		canvas.thread.join(3000);
		assertFalse(canvas.playingFlag);
		assertEquals(1, canvas.paused);
	}

	@Test
	public void firePausesResumesAndRestarts() throws Exception {
		VideoCanvas canvas = play("clip.3gp");
		key(gameKey(Canvas.FIRE));
		assertEquals(Player.PREFETCHED, canvas.vPlayer.getState());
		assertEquals(1, canvas.paused);
		key(gameKey(Canvas.FIRE));
		assertEquals(Player.STARTED, canvas.vPlayer.getState());
		assertEquals(0, canvas.paused);
		canvas.thread.join(5000);
		assertFalse(canvas.playingFlag);
		Player finished = canvas.vPlayer;
		// FIRE after the end closes the finished player and starts a new one; under 500000
		// microseconds means it began again from the start.
		key(gameKey(Canvas.FIRE));
		assertEquals(Player.CLOSED, finished.getState());
		assertEquals(Player.STARTED, canvas.vPlayer.getState());
		assertTrue(canvas.vPlayer.getMediaTime() < 500000);
		assertEquals(0, canvas.offset);
		assertTrue(canvas.playingFlag);
	}

	@Test
	public void volumeStepsWithinBounds() throws Exception {
		VideoCanvas canvas = play("clip.mp4");
		VolumeControl volume = (VolumeControl) canvas.vPlayer.getControl("VolumeControl");
		// Four steps down reach 0 and five steps up reach 100, so the canvas must hold its volume
		// at both bounds rather than step past them.
		for (int i = 0; i < 4; i++)
			key(gameKey(Canvas.LEFT));
		assertEquals(0, canvas.volume);
		assertEquals(0, volume.getLevel());
		assertEquals(pixel(Image.createImage("/vol0.png"), 0, 0), pixel(paint(canvas), 26, 170));
		for (int i = 0; i < 5; i++)
			key(gameKey(Canvas.RIGHT));
		assertEquals(100, canvas.volume);
		assertEquals(100, volume.getLevel());
		assertEquals(pixel(Image.createImage("/vol5.png"), 0, 0), pixel(paint(canvas), 75, 170));
	}

	@Test
	public void key2SkipsATwentieth() throws Exception {
		VideoCanvas canvas = play("clip.mp4");
		// Pausing first freezes the media time, so the jump of exactly 1000000 microseconds after
		// KEY_NUM2 can be compared.
		key(gameKey(Canvas.FIRE));
		long mediaTime = canvas.vPlayer.getMediaTime();
		int offset = canvas.offset;
		key(Canvas.KEY_NUM2);
		assertEquals(offset + 1, canvas.offset);
		assertEquals(mediaTime + 1000000, canvas.vPlayer.getMediaTime());
		command("stop");
		// no video track, so no frame positioning
		select("audio.mp4");
		// audio.mp4 has no video track, so the player returns no FramePositioningControl and the
		// offset stays at 0.
		key(Canvas.KEY_NUM2);
		assertEquals(0, canvas.offset);
	}

	@Test
	public void poundHidesAndShowsOverlay() throws Exception {
		VideoCanvas canvas = play("clip.mp4");
		key(Canvas.KEY_POUND);
		assertEquals(0, canvas.overlayShown);
		assertEquals(0xff000000, pixel(paint(canvas), 57, 170));
		key(Canvas.KEY_POUND);
		assertEquals(1, canvas.overlayShown);
	}

	@Test
	public void starShowsClockWithHourOfDay() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// An offset of (17 − UTC hour) hours makes the local hour 17; for example, at 9 UTC the
		// zone is +8 h. The clock then shows two different digits, 1 and 7.
		TimeZone.setDefault(new SimpleTimeZone((17 - utcHour) * 3600000, "17h"));
		try {
			VideoCanvas canvas = play("clip.mp4");
			key(Canvas.KEY_STAR);
			assertEquals(1, canvas.clockShown);
			assertEquals(0, canvas.overlayShown);
			assertEquals(Player.PREFETCHED, canvas.vPlayer.getState());
			// The hour is read again here in case it rolled over since the zone was set.
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			Image screen = paint(canvas);
			assertEquals(pixel(Image.createImage("/" + hour / 10 + ".png"), 0, 0), pixel(screen, 77, 35));
			assertEquals(pixel(Image.createImage("/" + hour % 10 + ".png"), 0, 0), pixel(screen, 77, 52));
			key(Canvas.KEY_STAR);
			assertEquals(0, canvas.clockShown);
			assertEquals(1, canvas.overlayShown);
			assertEquals(Player.STARTED, canvas.vPlayer.getState());
		} finally {
			// The default time zone is restored so that later tests in the same JVM see the real
			// zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void stopReturnsToTheList() throws Exception {
		VideoCanvas canvas = play("clip.mp4");
		command("stop");
		assertEquals(Player.CLOSED, canvas.vPlayer.getState());
		assertFalse(canvas.playingFlag);
		assertEquals("...", items()[0]);
	}

	@Test
	public void helpPausesRunningClip() throws Exception {
		VideoCanvas canvas = play("clip.mp4");
		command("help");
		assertEquals("help", ((Alert) current()).getTitle());
		assertEquals(Player.PREFETCHED, canvas.vPlayer.getState());
		assertEquals(1, canvas.paused);
	}

	@Test
	public void exitEndsTheMIDlet() throws Exception {
		command("exit");
		// After exit, the emulator's current MIDlet is no longer an instance of player.
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof player);
	}

	@Test
	public void brokenClipsAreNotPlayed() throws Exception {
		select("c/");
		select("video/");
		// Neither file parses as a clip, so the player cannot be created and the list must stay on
		// screen.
		for (String clip : new String[] { "broken.mp4", "damaged.3gp" }) {
			select(clip);
			assertTrue(current() instanceof List);
			// help reads the player only while a clip is playing
			command("help");
			assertEquals("help", ((Alert) current()).getTitle());
			// OK dismisses the help alert and returns to the list for the next clip.
			command("OK");
		}
	}
}
