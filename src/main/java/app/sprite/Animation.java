/*
 * Plays frames cut from a texture region laid out as a grid. A play method stores a list of frame
 * indices; update turns elapsed time times fps into a position in that list and picks the current
 * frame; draw renders that frame centred on the set position with the set scale and rotation.
 * Listeners hear of frame changes and of the end of a non-looping run.
 */
package app.sprite;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Animation
{
	public static interface EndListener
	{
		void onEnd();
	}

	public static interface FrameListener
	{
		void onFrame(int frame);
	}

	protected static class Frame
	{
		public TextureRegion region;
		public int width, height;

		public Frame(TextureRegion region)
		{
			this.region = region;
			width = region.getRegionWidth();
			height = region.getRegionHeight();
		}
	}

	private int frameWidth, frameHeight;
	protected Frame[] frames;
	protected Frame currentFrame;
	protected int fps = 30;
	protected float stateTime = 0f;
	protected FrameListener frameListener;
	protected EndListener endListener;
	protected boolean looping;
	protected float x, y;
	protected float scaleX = 1f;
	protected float scaleY = 1f;
	protected float rotation;
	/**
	 * Frames being played, null when nothing is playing
	 */
	protected int[] frameIndices;
	/**
	 * Last index reported by update, so frameListener hears each frame once when it is reached
	 * rather than on every update.
	 */
	private int lastFrameIndex = -1;

	public Animation(TextureRegion region, int frameWidth, int frameHeight)
	{
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;

		splitFrames(region);
		// splitFrames must run first because setFrame reads frames.
		setFrame(0);
	}

	public void setPosition(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public float getHeight()
	{
		return frameHeight;
	}

	public float getWidth()
	{
		return frameWidth;
	}

	public void setFrame(int index)
	{
		// Clearing frameIndices stops playback, so update does nothing until a play method runs.
		frameIndices = null;
		currentFrame = frames[index];
		if (frameListener != null)
		{
			frameListener.onFrame(index);
		}
	}

	public void setRotation(float rotation)
	{
		this.rotation = rotation;
	}

	private void splitFrames(TextureRegion region)
	{
		int countX = region.getRegionWidth() / frameWidth;
		int countY = region.getRegionHeight() / frameHeight;
		int nb = countX * countY;
		frames = new Frame[nb];
		for (int i = 0; i < nb; i++)
		{
			// Frames run left to right, then top to bottom: a 128x64 region in 32x32 cells gives
			// countX 4 and 8 frames, and frame 5 starts at (32, 32).
			TextureRegion subRegion = new TextureRegion(region, (i % countX) * frameWidth, (i / countX) * frameHeight, frameWidth, frameHeight);
			frames[i] = new Frame(subRegion);
		}
	}

	public void update(float delta)
	{
		if (frameIndices == null)
			return;
		stateTime += delta;
		// A position in frameIndices, not a frame number: at fps 30 after 0.1 s this is 3.
		int frameIndex = (int) (stateTime * fps);

		if (frameIndex >= frameIndices.length)
		{
			if (!looping)
			{
				// The run holds its last listed frame and clears frameIndices before calling
				// endListener, so the listener may start a new run.
				currentFrame = frames[frameIndices[frameIndices.length - 1]];
				frameIndices = null;
				if (endListener != null)
					endListener.onEnd();
				return;
			}
			else
			{
				// Avoid division by zero
				if (fps > 0)
				{
					// Wraps time into one pass: 4 indices at fps 30 last about 0.133 s, so 0.15 s
					// becomes about 0.017 s, giving index 0.
					stateTime %= (float) frameIndices.length / fps;
					frameIndex = (int) (stateTime * fps);
				}
			}
		}
		if (frameIndex < 0)
			return;
		if (frameIndex >= frameIndices.length)
			return;
		if (frameIndices[frameIndex] < 0)
			return;
		if (frameIndices[frameIndex] >= frames.length)
			return;

		currentFrame = frames[frameIndices[frameIndex]];
		if (this.frameListener != null && (frameIndices[frameIndex] != lastFrameIndex))
		{
			frameListener.onFrame(frameIndices[frameIndex]);
			lastFrameIndex = frameIndices[frameIndex];
		}
	}

	public int getFrameCount()
	{
		return frames.length;
	}

	public void playAll(boolean looping)
	{
		playRange(0, getFrameCount() - 1, looping);
	}

	public void playRange(int a, int b, boolean looping)
	{
		// Both ends inclusive: a 3 and b 5 play frames 3, 4 and 5.
		int range = b - a + 1;
		int[] arr = new int[range];
		int index = 0;
		while (a <= b)
		{
			if (index < arr.length)
				arr[index] = a;
			index++;
			a++;
		}
		playFrames(arr, looping);
	}

	public void playFrames(int[] frames, boolean looping)
	{
		playFramesWithEnd(frames, looping, null);
	}

	public void playFramesWithEnd(int[] frames, boolean looping, EndListener endListener)
	{
		stateTime = 0f;
		// The array is kept by reference; the current frame changes only on the next update.
		frameIndices = frames;
		this.looping = looping;
		this.endListener = endListener;
	}

	public void setFrameRate(int fps)
	{
		this.fps = fps;
	}

	public void draw(Batch batch, float delta, float alpha)
	{
		batch.setColor(1, 1, 1, alpha);
		// Half the frame size centres the frame on x, y, and the same origin makes scale and
		// rotation pivot about that centre.
		batch.draw(currentFrame.region, x - currentFrame.width / 2f, y - currentFrame.height / 2f, frameWidth / 2, frameHeight / 2,
				currentFrame.width, currentFrame.height, scaleX, scaleY, rotation);
	}
}
