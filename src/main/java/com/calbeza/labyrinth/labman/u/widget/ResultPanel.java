package com.calbeza.labyrinth.labman.u.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.calbeza.labyrinth.labman.BorderedPanel;
import com.calbeza.labyrinth.labman.GameConfig;
import com.calbeza.labyrinth.labman.GameScreen;
import com.calbeza.labyrinth.labman.Theme;
import com.calbeza.labyrinth.labman.door.DialogWindow;
import com.calbeza.labyrinth.labman.door.MusicManager;
import app.storage.ChangeNotifyingActor;
import app.sprite.AssetResolver;
import app.sprite.WidgetFactory;

public class ResultPanel extends ChangeNotifyingActor
{
	private final BorderedPanel background;

	/**
	 * Building the panel starts the "kalah" track, so construct it only when the result is shown.
	 */
	public ResultPanel(float width, float height, int result) 
	{
		setTransform(false);
		setSize(width,height);
		background = new BorderedPanel(width, height, new Color(217));
		addActor(background);
		
        DialogWindow dialog=new DialogWindow("", 400, 350);
        dialog.setCloseButtonEnabled(false);
        addActor(dialog);
        dialog.setX(getWidth()/2-dialog.getWidth()/2);
        dialog.setY(getHeight()/2-dialog.getHeight()/2);
        // With a video ready the dialog offset gains 40, and a skip button is added further down.
        if(GameConfig.videoReady)dialog.setY(getHeight()/2-dialog.getHeight()/2+40);
        dialog.setColor(new Color(-7356735));
        
        Label heading=WidgetFactory.createLabel(GameConfig.localization.getLocalized(6), Theme.fontTitle, Theme.defaultColor);
        // result 1 swaps the heading to localization entry 9; any other value keeps entry 6.
        if(result==1)
        {
        	heading.setText(GameConfig.localization.getLocalized(9));
        	// pack() runs after the text swap and before the heading's offsets are computed from its
        	// width and height.
        	heading.pack();
        }
        dialog.addActor(heading);
        heading.setX(dialog.getWidth()/2-heading.getWidth()/2);
        heading.setY(dialog.getHeight()-heading.getHeight()-20);
        
        Button btnRetry=ButtonFactory.createButton(GameConfig.localization.getLocalized(7));
        dialog.addActor(btnRetry);
        btnRetry.setX(dialog.getWidth()-btnRetry.getWidth()-20);
        btnRetry.setY(20);
        btnRetry.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Listeners tell the two buttons apart by the value: 1 for retry, 2 for quit.
				notifyChanged(1);
			}
        });
        
        Button btnQuit=ButtonFactory.createButton(GameConfig.localization.getLocalized(8));
        dialog.addActor(btnQuit);
        btnQuit.setX(20);
        // Shares btnRetry's y, so btnRetry must be placed first.
        btnQuit.setY(btnRetry.getY());
        btnQuit.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
    			// Everything is stopped before "stage" loops, so "kalah", started by the
    			// constructor, does not keep playing.
    			notifyChanged(2);
    			MusicManager.getInstance().stopAll();
    			MusicManager.getInstance().playLooping("stage");
			}
        });
        
        // The skip button exists only while a video is ready and asks the navigator for ad type 1.
        if(GameConfig.videoReady)
        {
            Button videoSkip=new ImageButton(AssetResolver.resolve("images/skip_btn.png").getDrawable(), 
            		AssetResolver.resolve("images/skip_btn_down.png").getDrawable());
            
            dialog.addActor(videoSkip);
            // centered horizontally on the dialog
            videoSkip.setX(dialog.getWidth()/2, Align.center);
            // Sits 85 below btnRetry's y.
            videoSkip.setY(btnRetry.getY()-85);
            videoSkip.addListener(new ClickListener(){
    			@Override
    			public void clicked(InputEvent event, float x, float y) {
					GameScreen.navigator.navigate(1);
    			}
            });
        }
        
        
        Actor coffin=AssetResolver.resolve("images/coffin.png");
        addActor(coffin);
        coffin.setX(getWidth()/2-coffin.getWidth()/2);
        coffin.setY(getHeight()-coffin.getHeight()-164);
         
        // The inner actions use +20 and then -20 over 1.0 each, so each cycle ends where it began.
        coffin.addAction(Actions.repeat(RepeatAction.FOREVER,Actions.sequence(Actions.moveBy(0.0f, 20.0f, 1.0f, Interpolation.smoother), Actions.moveBy(0.0f, -20.0f, 1.0f, Interpolation.smoother))));
        
        MusicManager.getInstance().playLooping("kalah");
        
        
	}
}
