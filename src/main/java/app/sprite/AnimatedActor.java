package app.sprite;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.o;

import d.a.a.i;
import d.a.a.y.a.l.j;

/**
 * Draws an Animation at the actor's position plus an offset, tinted by the actor's alpha.
 */
public class AnimatedActor extends d.a.a.y.a.b_2
{
	private Animation animation;
	private boolean paused = false;
	private o shaderMatrix;
	private o savedMatrix;
	protected float offsetX = 0f;
	protected float offsetY = 0f;
	private Vector2 offset = new Vector2();

	public AnimatedActor(Animation animation)
	{
		// A null animation throws inside setAnimation, since its width and height are read there.
		this.animation = null;
		this.setAnimation(animation);
	}

	private void drawAnimation(Batch batch, float parentAlpha)
	{
		if (animation == null)
			return;
		animation.setRotation(this.S());
		if (S() != 0 && (offsetX != 0 || offsetY != 0))
		{
			offset.a(offsetX * T(), offsetY);
			offset.a(S());
			// Rotate the offset with the actor
			animation.setPosition(Z() + offset.x, a0() + offset.y);
		}
		else
		{
			animation.setPosition(Z() + offsetX * T(), a0() + offsetY * U());
		}
		float delta = i.b.a();
		// While paused, draw receives a zero delta.
		if (paused)
			delta = 0;

		d.a.a.v.b_2 actorColor = this.r();

		animation.draw(batch, delta, parentAlpha * actorColor.d);
	}

	public void setAnimation(Animation animation)
	{
		this.animation = animation;
		d(animation.getWidth(), animation.getHeight());

	}

	@Override
	public void d(float delta)
	{
		super.d(delta);
		animation.update(delta);
	}

	public Animation getAnimation()
	{
		return this.animation;
	}

	@Override
	public void a(Batch batch, float parentAlpha)
	{
		d.a.a.v.b_2 color = this.r();

		batch.setColor(color.a, color.b, color.c, color.d * parentAlpha);

		if (shaderMatrix != null)
		{
			j.a(V().C(), batch.n(), shaderMatrix, savedMatrix);
			j.b(savedMatrix);

			drawAnimation(batch, parentAlpha);
			// The flush sends the batched draw before j.a() runs, so the animation is drawn under
			// the state set just above.
			batch.flush();

			j.a();
		}
		else
		{
			drawAnimation(batch, parentAlpha);
		}

		// super.a runs after the animation, so anything it draws lands on top.
		super.a(batch, parentAlpha);
	}

}
