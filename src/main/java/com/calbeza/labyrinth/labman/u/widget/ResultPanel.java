package com.calbeza.labyrinth.labman.u.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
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
	public ResultPanel(float width, float height, int winType) 
	{
		e(false);
		d(width,height);
		background = new BorderedPanel(width, height, new Color(217));
		b(background);
		
        DialogWindow dialog=new DialogWindow("", 400, 350);
        dialog.f(false);
        b(dialog);
        dialog.k(Y()/2-dialog.Y()/2);
        dialog.l(M()/2-dialog.M()/2);
        // With sound muted the dialog offset gains 40, and a skip button is added further down.
        if(GameConfig.soundMuted)dialog.l(M()/2-dialog.M()/2+40);
        dialog.a(new Color(-7356735));
        
        Label heading=WidgetFactory.createLabel(GameConfig.localization.get(6), Theme.fontTitle, Theme.defaultColor);
        // winType 1 swaps the heading to localization entry 9; any other value keeps entry 6.
        if(winType==1)
        {
        	heading.a((CharSequence) GameConfig.localization.get(9));
        	// k0() runs after the text swap and before the heading's offsets are computed from its
        	// Y() and M().
        	heading.k0();
        }
        dialog.b(heading);
        heading.k(dialog.Y()/2-heading.Y()/2);
        heading.l(dialog.M()-heading.M()-20);
        
        Button btnNext=ButtonFactory.createButton(GameConfig.localization.get(7));
        dialog.b(btnNext);
        btnNext.k(dialog.Y()-btnNext.Y()-20);
        btnNext.l(20);
        btnNext.b(new ClickListener(){
			@Override
			public void b(InputEvent event, float x, float y) {
				// Listeners tell the two buttons apart by the value: 1 for next, 2 for replay.
				notifyChanged(1);
			}
        });
        
        Button btnReplay=ButtonFactory.createButton(GameConfig.localization.get(8));
        dialog.b(btnReplay);
        btnReplay.k(20);
        // Shares btnNext's a0() value, so btnNext must be placed first.
        btnReplay.l(btnNext.a0());
        btnReplay.b(new ClickListener(){
			@Override
			public void b(InputEvent event, float x, float y) {
    			// Everything is stopped before "stage" loops, so "kalah", started by the
    			// constructor, does not keep playing.
    			notifyChanged(2);
    			MusicManager.getInstance().stopAll();
    			MusicManager.getInstance().playLooping("stage");
			}
        });
        
        // The skip button exists only while sound is muted and opens navigator page 1.
        if(GameConfig.soundMuted)
        {
            Button videoSkip=new ImageButton(AssetResolver.resolve("images/skip_btn.png").l0(), 
            		AssetResolver.resolve("images/skip_btn_down.png").l0());
            
            dialog.b(videoSkip);
            // centered horizontally on the dialog
            videoSkip.a(dialog.Y()/2, 1);
            // Sits 85 below btnNext's a0() value.
            videoSkip.l(btnNext.a0()-85);
            videoSkip.b(new ClickListener(){
    			@Override
    			public void b(InputEvent event, float x, float y) {
					GameScreen.navigator.open(1);
    			}
            });
        }
        
        
        Actor coffin=AssetResolver.resolve("images/coffin.png");
        b(coffin);
        coffin.k(Y()/2-coffin.Y()/2);
        coffin.l(M()-coffin.M()-164);
         
        // The inner actions use +20 and then -20 over 1.0 each, so each cycle ends where it began.
        coffin.a(Actions.a(-1,Actions.a(Actions.a(0.0f, 20.0f, 1.0f, Interpolation.d), Actions.a(0.0f, -20.0f, 1.0f, Interpolation.d))));
        
        MusicManager.getInstance().playLooping("kalah");
        
        
	}
}
