/*
 * Wraps an Animation in a scene2d actor: the actor takes its size from the animation's frames, act
 * advances the animation, and draw places it at the actor's position plus a scaled offset with the
 * actor's rotation, optionally clipped by a scissor rectangle.
 */
package app.sprite;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

public class AnimatedActor extends com.badlogic.gdx.scenes.scene2d.Actor
{
	private Animation animation;
	private boolean paused = false;
	private Rectangle clipBounds;
	private Rectangle scissorBounds;
	protected float offsetX = 0f;
	protected float offsetY = 0f;
	private Vector2 offset = new Vector2();

	public AnimatedActor(Animation animation)
	{
		this.animation = null;
		// setAnimation also sizes the actor from the animation's frame size, so the animation
		// passed in must not be null.
		this.setAnimation(animation);
	}

	private void drawAnimation(Batch batch, float parentAlpha)
	{
		if (animation == null)
			return;
		animation.setRotation(this.getRotation());
		if (getRotation() != 0 && (offsetX != 0 || offsetY != 0))
		{
			// Example: offsetX 10, offsetY 0, scale 1 and rotation 90 give an offset of (0, 10),
			// so the animation sits 10 units above the actor instead of to its right.
			offset.set(offsetX * getScaleX(), offsetY * getScaleY());
			offset.rotateDeg(getRotation());
			// Rotate the offset with the actor
			animation.setPosition(getX() + offset.x, getY() + offset.y);
		}
		else
		{
			animation.setPosition(getX() + offsetX * getScaleX(), getY() + offsetY * getScaleY());
		}
		float delta = Gdx.graphics.getDeltaTime();
		if (paused)
			delta = 0;

		animation.draw(batch, delta, parentAlpha * this.getColor().a);
	}

	public void setAnimation(Animation animation)
	{
		this.animation = animation;
		setSize(animation.getWidth(), animation.getHeight());

	}

	@Override
	public void act(float delta)
	{
		super.act(delta);
		animation.update(delta);
	}

	public Animation getAnimation()
	{
		return this.animation;
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		com.badlogic.gdx.graphics.Color color = this.getColor();

		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

		if (clipBounds != null)
		{
			// Projects clipBounds through the stage camera and batch transform into scissorBounds,
			// which must already be allocated.
			ScissorStack.calculateScissors(getStage().getCamera(), batch.getTransformMatrix(), clipBounds, scissorBounds);
			ScissorStack.pushScissors(scissorBounds);

			drawAnimation(batch, parentAlpha);
			// The flush sends the batched draw before popScissors() runs, so the animation is drawn under
			// the state set just above.
			batch.flush();

			ScissorStack.popScissors();
		}
		else
		{
			drawAnimation(batch, parentAlpha);
		}

		// super.draw runs after the animation, so anything it draws lands on top.
		super.draw(batch, parentAlpha);
	}

}
