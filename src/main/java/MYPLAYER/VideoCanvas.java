/*
 * Plays one video clip directly on this canvas and draws either a small control overlay or a clock
 * over it. startPlayback builds the Player from videoUrl, sets it up for direct video, starts it
 * and starts a thread. That thread's run loop counts elapsed seconds into offset once a second and
 * turns the count into the progress marker position. Key presses change the volume, play or pause,
 * skip forward, and switch the overlay or the clock. togglePlayPause and run share playingFlag and
 * paused, so after a clip has ended the next play reopens it from the start.
 */
package MYPLAYER;

import java.io.IOException;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public class VideoCanvas extends Canvas implements Runnable {
	/**
	 * These hold the digit and separator images the clock mode reloads on every paint; eight and
	 * ten slots are used.
	 */
	Image[] timeDigits=new Image[9];
	Image[] dateDigits=new Image[11];
	long timeMillis;
	/**
	 * clockShown 1 shows the clock; overlayShown 1 shows the control overlay.
	 */
	int clockShown;
	String rt;
	/**
	 * Clip length in whole seconds, derived in run from duration.
	 */
	int videoLength;
	int overlayShown;
	int cursor = 0;
	/**
	 * Pixel shift of the green progress marker, 0 to 120, recomputed by run from offset.
	 */
	int progressOffset;
	Image progress;
	private player midlet;
	/**
	 * Clip length in microseconds as the Player reports it.
	 */
	long duration;
	public Player vPlayer;
	String videoUrl;
	/**
	 * Set to 1 while stopped, which makes paint draw the play icon instead of the stop icon.
	 */
	int paused = 0;
	/**
	 * Null when the Player offers no frame positioning, in which case key 2 does nothing.
	 */
	private FramePositioningControl fpc;
	int k;
	public Thread thread;
	/**
	 * Seconds played as counted by run, plus whatever skipAhead adds; it is a tick count and is
	 * never read back from the Player.
	 */
	int offset;
	Image curM, toplay, tostop, vol0, vol1, vol2,vol3,vol4,vol5;
	private VolumeControl volumeControl;
	/**
	 * Kept in steps of 25 from 0 to 100, the only values paint draws icons for; the level reaches
	 * the Player only on the first LEFT or RIGHT press.
	 */
	int volume = 75;
	private DateField df = new DateField("dsdf", DateField.TIME);

	/**
	 * Keeps the run loop going; it is cleared by run when a stopped clip has reached its end, by
	 * resetPlayback and by a failed startPlayback.
	 */
	boolean playingFlag = false;

	public VideoCanvas() {
		overlayShown=1;
		clockShown=0;
		rt="0";

	}

	// toggles the on-screen interface
	private void toggleOverlay() {
		if(overlayShown==1){
			overlayShown=0;
			repaint();
		}
		else{
			overlayShown=1;
			repaint();
		}
		
	}

	/**
	 * Every check below is a separate if, so a key matching both a game action and a key code runs
	 * both branches.
	 */
	public void keyPressed(int keyCode) {
		int act = getGameAction(keyCode);

		if (act == Canvas.LEFT) {
			volumeDown();
		}
		if(keyCode==KEY_POUND){
			toggleOverlay();
		}
		if(keyCode==KEY_NUM2 && fpc != null){
			skipAhead();
		}
		if (act == Canvas.RIGHT) {
			volumeUp();
		}
		
		if (act == Canvas.FIRE) {
			togglePlayPause();
		}
		if(keyCode==KEY_STAR){
			
				// Entering clock mode pauses a running clip and hides the overlay. Leaving it
				// shows the overlay and calls togglePlayPause, which resumes a paused clip or
				// reopens an ended one from the start.
				if (clockShown == 0) {
					if (vPlayer.getState() == Player.STARTED)
						togglePlayPause();
					clockShown = 1;
					overlayShown=0;
					repaint();
				} else {
					clockShown = 0;
					overlayShown=1;
					togglePlayPause();
					repaint();
				}
			
		}
	}

	public void paint(Graphics g) {
		g.setColor(0,0,0);
		// Clears a 200 by 200 area to black on each paint before the overlay or the clock is
		// drawn.
		g.fillRect(0, 0, 200, 200);
		if(overlayShown==1){
	
		// Icons are anchored by their bottom edge at y 176, so they fill the 15-pixel strip from y
		// 161 that the play and volume methods repaint.
		if (paused == 0)
			g.drawImage(tostop, 57, 176, Graphics.LEFT | Graphics.BOTTOM);
		else
			g.drawImage(toplay, 57, 176, Graphics.LEFT | Graphics.BOTTOM);

		// Two icons are drawn per level; for example 75 draws vol2 at x 26 and vol4 at x 75, and a
		// value outside the five steps draws neither.
		switch (volume) {
		case 0:
			g.drawImage(vol0, 26, 176, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(vol3, 75, 176, Graphics.LEFT | Graphics.BOTTOM);
			break;
		case 25:
			g.drawImage(vol1, 26, 176, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(vol3, 75, 176, Graphics.LEFT | Graphics.BOTTOM);
			break;
		case 50:
			g.drawImage(vol2, 26, 176, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(vol3, 75, 176, Graphics.LEFT | Graphics.BOTTOM);
			break;
		case 75:
			g.drawImage(vol2, 26, 176, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(vol4, 75, 176, Graphics.LEFT | Graphics.BOTTOM);
			break;
		case 100:
			g.drawImage(vol2, 26, 176, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(vol5, 75, 176, Graphics.LEFT | Graphics.BOTTOM);
			break;

		}
		

		// The ruler sits above y 13, inside the strip run repaints each second. With cursor 0 and
		// progressOffset 30, the marker at 6 + cursor*6 + progressOffset lands at x 36.
		g.drawImage(progress, 0, 13, Graphics.LEFT | Graphics.BOTTOM);
		g.setColor(0, 0, 0);
		g.setColor(0, 255, 0);
		g.fillRect(6 + cursor * 6 + progressOffset, 5, 1, 3);
		}
		
	if(clockShown==1){
		g.setColor(0, 255, 0);
		Calendar cal = Calendar.getInstance();
		// HOUR_OF_DAY is the 24-hour field (0 to 23). MONTH is zero-based, hence the +1 below.
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		int year = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		String yearText = Integer.toString(year);
		
		// Only a one-digit year is padded; the substrings below read four year characters.
		if (yearText.length() == 1)
			yearText = "0" + yearText;

		String monthText = Integer.toString(mon);
		if (monthText.length() == 1)
			monthText = "0" + monthText;

		String dayText = Integer.toString(day);
		if (dayText.length() == 1)
			dayText = "0" + dayText;

		String hourText = Integer.toString(hour);
		if (hourText.length() == 1)
			hourText = "0" + hourText;

		String minuteText = Integer.toString(minute);
		if (minuteText.length() == 1)
			minuteText = "0" + minuteText;

		String secondText = Integer.toString(sec);
		if (secondText.length() == 1)
			secondText = "0" + secondText;

		// digit images for the date: dd.mm.yyyy
		String[] dateNames = new String[10];
		// Each digit character names its own image resource; for example, day 7 is padded to "07"
		// and loads "/0.png" and "/7.png".
		dateNames[0] = "/" + dayText.substring(0, 1) + ".png";
		dateNames[1] = "/" + dayText.substring(1, 2) + ".png";
		dateNames[2] = "/dot.png";
		dateNames[3] = "/" + monthText.substring(0, 1) + ".png";
		dateNames[4] = "/" + monthText.substring(1, 2) + ".png";
		dateNames[5] = "/dot.png";
		dateNames[6] = "/" + yearText.substring(0, 1) + ".png";
		dateNames[7] = "/" + yearText.substring(1, 2) + ".png";
		dateNames[8] = "/" + yearText.substring(2, 3) + ".png";
		dateNames[9] = "/" + yearText.substring(3, 4) + ".png";

		// digit images for the time: hh:mm:ss
		String[] timeNames = new String[8];
		timeNames[0] = "/" + hourText.substring(0, 1) + ".png";
		timeNames[1] = "/" + hourText.substring(1, 2) + ".png";
		timeNames[2] = "/ddot.png";
		timeNames[3] = "/" + minuteText.substring(0, 1) + ".png";
		timeNames[4] = "/" + minuteText.substring(1, 2) + ".png";
		timeNames[5] = "/ddot.png";
		timeNames[6] = "/" + secondText.substring(0, 1) + ".png";
		timeNames[7] = "/" + secondText.substring(1, 2) + ".png";
		
		// Images are created anew on every paint. A failed load leaves the slot holding its
		// previous image, and only the time loop prints the error.
		for(int i = 0; i <=7;i++){
		try {
			timeDigits[i] = Image.createImage(timeNames[i]);
		} catch (IOException e) {
			System.out.println(e);
		}
		}
		for(int i = 0; i <=9;i++){
			try {
				dateDigits[i] = Image.createImage(dateNames[i]);
			} catch (IOException e) {
				
			}
			}

		// Digits stack down one column, 17 pixels apart with 11 around each separator: the time at
		// x 76 and the date at x 31.
		g.drawImage(timeDigits[0], 76, 45, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(timeDigits[1], 76, 62, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(timeDigits[2], 76, 73, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(timeDigits[3], 76, 90, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(timeDigits[4], 76, 107, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(timeDigits[5], 76, 118, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(timeDigits[6], 76, 135, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(timeDigits[7], 76, 152, Graphics.LEFT | Graphics.BOTTOM);
		
		g.drawImage(dateDigits[0], 31, 26, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(dateDigits[1], 31, 43, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(dateDigits[2], 31, 54, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(dateDigits[3], 31, 71, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(dateDigits[4], 31, 88, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(dateDigits[5], 31, 99, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(dateDigits[6], 31, 116, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(dateDigits[7], 31, 133, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(dateDigits[8], 31, 150, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(dateDigits[9], 31, 167, Graphics.LEFT | Graphics.BOTTOM);
		
		// The side images are drawn last, over the digits; if either fails to load, neither is
		// drawn.
		try {
			Image leftImage = Image.createImage("/left.png");
			Image rightImage = Image.createImage("/right.png");
			
			g.drawImage(leftImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(rightImage, 123, 0, Graphics.LEFT | Graphics.TOP);
		} catch (IOException e) {
			
		}
	}
		
	}
	/**
	 * Jumps forward a twentieth of the clip in frames and adds the same twentieth in seconds to
	 * offset so the marker follows. For example, 60 s with 1500 frames skips 75 frames and 3 s.
	 * The jump is refused once offset is within one step of the end.
	 */
	private void skipAhead() {
		int frameCount = fpc.mapTimeToFrame(duration);
		int skip = videoLength / 20;
		int skipFrame = frameCount / 20;
		if (offset <= videoLength-skip){
			fpc.skip(skipFrame);
			offset+=skip;
		}
		
	}
	/**
	 * Ticks once a second, and offset grows only while the Player is started, up to videoLength +
	 * 1. The loop ends when a clip that is not started has reached its end, or when playingFlag is
	 * cleared elsewhere, so a user pause keeps it ticking.
	 */
	public void run() {
		while (playingFlag) {
			// progressOffset runs 0..120, so 15 s of 60 s gives 30. It stays 0 for a clip under one
			// second or of unknown duration, where videoLength is 0.
			videoLength = (int) (duration / 1000000);
		
			if (videoLength > 0)
				progressOffset = offset * 120 / videoLength;

			// Redraws only the progress strip at the top of the screen.
			repaint(0, 0, 132, 13);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			if (vPlayer.getState() == Player.STARTED) {
				if (offset <= videoLength)
					offset++;
			}
			if (vPlayer.getState() != Player.STARTED) {
				if (offset >= videoLength) {
					playingFlag = false;
					paused = 1;
					repaint(0,161,132,15);
					
				}
			}

	
		}
	}

	/**
	 * Stops the counting thread and zeroes offset, leaving the Player for the caller to close;
	 * thread must already exist from startPlayback.
	 */
	public void resetPlayback() {
		playingFlag = false;
		// The thread is woken and waited for, so that it counts no more into offset.
		thread.interrupt();
		try {
			thread.join();
		} catch (InterruptedException e) {
		}
		offset = 0;

	}

	/**
	 * Three cases, in order: a started Player is stopped; a Player that is not started while
	 * playingFlag is false (the clip ended, or startPlayback failed) is closed and a fresh one is
	 * built from offset 0; otherwise the paused Player resumes. A MediaException leaves paused
	 * unchanged.
	 */
	public void togglePlayPause() {
		if (vPlayer.getState() == Player.STARTED) {
			try {
				
				vPlayer.stop();
				paused = 1;
				repaint(0,161,132,15);
			} catch (MediaException e) {
				
			}
		}

		else if (!playingFlag) {
			vPlayer.close();
			offset = 0;
			playingFlag = true;
			paused = 0;
			repaint(0,161,132,15);
			startPlayback();
		}

		else {
			try {
				
				vPlayer.start();
				paused = 0;
				repaint(0,161,132,15);
			} catch (MediaException e) {
			}
		}
	}

	private void volumeDown() {
		// Lowers the volume by 25 down to 0; the level is sent again even when it is already 0.
		if (volume >= 25) {
			volume -= 25;
		}
		volumeControl.setLevel(volume);
		repaint(0,161,132,15);
	}

	private void volumeUp() {
		// Raises the volume by 25 up to 100: 75 becomes 100, and 100 stays 100.
		if (volume <= 75) {
			volume += 25;
		}
		volumeControl.setLevel(volume);
		repaint(0,161,132,15);
	}

	/**
	 * Loads the overlay icons, then builds and starts the Player; a failed icon load skips the
	 * icons after it. The thread is started even when the Player could not be made, but
	 * playingFlag is false then, so run returns at once. Callers test playingFlag to see whether
	 * playback began.
	 */
	public void startPlayback() {

		playingFlag = true;
		try {
			
			toplay = Image.createImage("/toplay.png");
			tostop = Image.createImage("/tostop.png");
			vol0 = Image.createImage("/vol0.png");
			vol1 = Image.createImage("/vol1.png");
			vol2 = Image.createImage("/vol2.png");
			vol3 = Image.createImage("/vol3.png");
			vol4 = Image.createImage("/vol4.png");
			vol5 = Image.createImage("/vol5.png");
			progress = Image.createImage("/lineyka.png");
			
		} catch (IOException e) {
			
		}
		
			try {
				vPlayer = Manager.createPlayer(videoUrl);
				vPlayer.prefetch();

				// initDisplayMode has to come before the other VideoControl display calls, which
				// MMAPI rejects until a display mode is set.
				VideoControl videoControl = (VideoControl) vPlayer
						.getControl("VideoControl");
				if (videoControl != null) {
					videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
				}

				volumeControl = (VolumeControl) vPlayer.getControl("VolumeControl");
				fpc = (FramePositioningControl) vPlayer
						.getControl("FramePositioningControl");
				duration = vPlayer.getDuration();
			
				if (videoControl != null) {
					videoControl.setVisible(true);
					videoControl.setDisplaySize(176, 400);
					videoControl.setDisplayLocation(0, 15);
					videoControl.setDisplayFullScreen(true);
					videoControl.setDisplaySize(400, 400);
				}
				vPlayer.start();
			} catch (MediaException e) {
				playingFlag = false;
				if (vPlayer != null)
					vPlayer.close();
			} catch (IOException e) {
				playingFlag = false;
				if (vPlayer != null)
					vPlayer.close();
			}
	

		thread = new Thread(this);
		thread.start();

	}

}
