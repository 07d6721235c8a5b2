/*
 * Stand-in for the phone's video player, a renderer and a device that are not rebuilt here: it draws
 * no video. It reads the clip's duration and its video track's frame count with isoparser, runs the
 * media time while STARTED and stops by itself at the clip's end. It is its own VolumeControl and,
 * for a clip with a video track, its own VideoControl and FramePositioningControl.
 */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;

import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import org.microemu.midp.media.BasicPlayer;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;

class VideoPlayer extends BasicPlayer implements VideoControl, VolumeControl, FramePositioningControl {

	private String contentType;
	/**
	 * Microseconds.
	 */
	private long duration;
	private long frames;
	/**
	 * The media time when startedAt was taken, or all of it while not STARTED.
	 */
	private long mediaTime;
	private long startedAt;
	private int level = 100;
	private boolean muted;

	VideoPlayer(File clip) throws IOException, MediaException {
		contentType = clip.getName().endsWith(".3gp") ? "video/3gpp" : "video/mp4";
		IsoFile iso;
		try {
			iso = new IsoFile(clip);
		} catch (RuntimeException e) {
			throw new MediaException("No MP4 or 3GP clip: " + clip + ", " + e.getMessage());
		}
		try {
			MovieBox movie = iso.getMovieBox();
			if (movie == null) {
				throw new MediaException("No MP4 or 3GP clip: " + clip);
			}
			duration = movie.getMovieHeaderBox().getDuration() * 1000000 / movie.getMovieHeaderBox().getTimescale();
			for (TrackBox track : movie.getBoxes(TrackBox.class)) {
				if ("vide".equals(track.getMediaBox().getHandlerBox().getHandlerType())) {
					frames = track.getSampleTableBox().getSampleSizeBox().getSampleCount();
				}
			}
		} finally {
			iso.close();
		}
	}

	public void realize() {
		if (getState() == UNREALIZED) {
			setState(REALIZED);
		}
	}

	public void prefetch() {
		realize();
		if (getState() == REALIZED) {
			setState(PREFETCHED);
		}
	}

	public synchronized void start() throws MediaException {
		prefetch();
		if (getState() != STARTED) {
			// At the end of media, start plays again from the beginning.
			setMediaTime(mediaTime >= duration ? 0 : mediaTime);
			super.start();
		}
	}

	public synchronized void stop() throws MediaException {
		if (getState() == STARTED) {
			mediaTime = getMediaTime();
			super.stop();
		}
	}

	public void close() {
		setState(CLOSED);
	}

	public synchronized int getState() {
		if (super.getState() == STARTED && getMediaTime() >= duration) {
			mediaTime = duration;
			setState(PREFETCHED);
		}
		return super.getState();
	}

	public long getDuration() {
		return duration;
	}

	public synchronized long getMediaTime() {
		if (super.getState() != STARTED) {
			return mediaTime;
		}
		return Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAt) * 1000);
	}

	public synchronized long setMediaTime(long now) {
		mediaTime = Math.max(0, Math.min(duration, now));
		startedAt = System.currentTimeMillis();
		return mediaTime;
	}

	public String getContentType() {
		return contentType;
	}

	public Control getControl(String controlType) {
		if (controlType.equals("VolumeControl") || frames > 0 && (controlType.equals("VideoControl") || controlType.equals("FramePositioningControl"))) {
			return this;
		}
		return null;
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public void setVisible(boolean visible) {
	}

	public void setDisplaySize(int width, int height) {
	}

	public void setDisplayLocation(int x, int y) {
	}

	public void setDisplayFullScreen(boolean fullScreenMode) {
	}

	public void setMute(boolean mute) {
		muted = mute;
	}

	public boolean isMuted() {
		return muted;
	}

	public int setLevel(int level) {
		this.level = Math.max(0, Math.min(100, level));
		return this.level;
	}

	public int getLevel() {
		return level;
	}

	public int mapTimeToFrame(long mediaTime) {
		return (int) (frames * mediaTime / duration);
	}

	public int skip(int framesToSkip) {
		setMediaTime(getMediaTime() + framesToSkip * duration / frames);
		return framesToSkip;
	}
}
