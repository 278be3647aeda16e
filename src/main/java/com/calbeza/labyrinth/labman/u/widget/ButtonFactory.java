/*
 * Builds menu buttons: nine-patch buttons of a chosen minimum width with up, down and disabled
 * looks and a centred heading label, image buttons made from two regions with an optional label,
 * and a video button.
 */
package com.calbeza.labyrinth.labman.u.widget;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.calbeza.labyrinth.labman.Atlases;
import com.calbeza.labyrinth.labman.GameConfig;
import com.calbeza.labyrinth.labman.Theme;
import app.sprite.WidgetFactory;

public class ButtonFactory 
{
	public static Button createButton(String text)
	{
		// Defaults the minimum width to 140.
		return createButton(text, 140);
	}
	
	public static Button createButton(String text,float width)
	{
		ImageButton.ImageButtonStyle style=new ImageButton.ImageButtonStyle();
		// The nine-patches keep 15-unit borders on every side, so corners stay unscaled while the
		// middle stretches to the width.
		Drawable up=new NinePatchDrawable(new NinePatch(Atlases.uiAtlas.findRegion("btn1"), 15, 15, 15, 15));
		Drawable down=new NinePatchDrawable(new NinePatch(Atlases.uiAtlas.findRegion("btn1_down"), 15, 15, 15, 15));
		Drawable disabled=new NinePatchDrawable(new NinePatch(Atlases.uiAtlas.findRegion("btn1_disable"), 15, 15, 15, 15));
		
		// All three states get the same minimum width, so a 200-wide request widens each of them
		// alike.
		up.setMinWidth(width);
		down.setMinWidth(width);
		disabled.setMinWidth(width);
		style.imageUp=up;
		style.imageDown=down;
		style.imageDisabled=disabled;
		ImageButton button=new ImageButton(style);
		Actor label=WidgetFactory.createLabel(text, Theme.fontHeading, Theme.defaultColor);
		button.addActor(label);
		// Half the difference of button and label sizes: a width of 140 and 60 gives 70-30 = 40.
		label.setX(button.getWidth()/2-label.getWidth()/2);
		label.setY(button.getHeight()/2-label.getHeight()/2);
		// The label is a child of the button, so its offsets are measured from the button's
		// corner.
		return button;
	}
	
	public static Button createButton(String text,TextureRegion upRegion,TextureRegion downRegion)
	{
		ImageButton button=new ImageButton(new TextureRegionDrawable(upRegion),new TextureRegionDrawable(downRegion));
		// An empty text skips the label, which createVideoButton relies on to place its own label.
		if(!text.isEmpty())
		{
			Actor label=WidgetFactory.createLabel(text, Theme.fontHeading, Theme.defaultColor);
			button.addActor(label);
			label.setX(button.getWidth()/2-label.getWidth()/2);
			label.setY(button.getHeight()/2-label.getHeight()/2);
		}
		return button;
	}
	
	public static Button createVideoButton()
	{
		// Built with empty text so no centred label is added; the localized label is placed by
		// hand below.
		Button video=ButtonFactory.createButton("", Atlases.uiAtlas.findRegion("video_btn"), Atlases.uiAtlas.findRegion("video_btn_down"));
		// Localization entry 13, placed at a fixed 13 on one axis and at the half-difference of
		// the heights on the other.
		Actor videoLabel=WidgetFactory.createLabel(GameConfig.localization.getLocalized(13), Theme.fontHeading, Theme.defaultColor);
		video.addActor(videoLabel);
		videoLabel.setX(13);
		videoLabel.setY(video.getHeight()/2-videoLabel.getHeight()/2);
		return video;
	}
}
