/*
 * Builds a full-screen bag screen: a backdrop panel, a centred DialogWindow, and a 3x3 table of
 * slot groups laid over the left part of that dialog. Items from ItemSlots fill the slots in list
 * order. Each filled slot keeps its index as its actor name, and clicking it hides the main dialog
 * and opens a detail window for that item. Both windows report back through notifyChanged.
 * getSelectedItem returns the item most recently opened.
 */
package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.utils.Array;
import com.calbeza.labyrinth.labman.Atlases;
import com.calbeza.labyrinth.labman.BorderedPanel;
import com.calbeza.labyrinth.labman.Theme;
import com.calbeza.labyrinth.labman.u.device.Device;
import com.calbeza.labyrinth.labman.u.widget.ButtonFactory;

import app.storage.ChangeNotifyingActor;
import app.storage.IdGenerator;
import app.sprite.AssetResolver;
import app.sprite.WidgetFactory;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Bag screen: a 3x3 grid of item slots inside a DialogWindow, plus a detail window for the chosen
 * item. It reports ACTION_CLOSE, and ACTION_CONFIRM only when built with showActions true.
 */
public class BagDialog extends ChangeNotifyingActor{
	/**
	 * Drawn from IdGenerator.nextId(), so listeners must compare against these fields rather than
	 * against literal numbers.
	 */
	public static final int ACTION_CLOSE = IdGenerator.nextId();
	public static final int ACTION_CONFIRM = IdGenerator.nextId();
	private BorderedPanel background;
	private DialogWindow dialog;
	/**
	 * Holds the array ItemSlots returned at construction, and showItemDetail indexes into it by
	 * slot name.
	 */
	private Array<Device> items;
	/**
	 * Null until a slot is clicked. After that it holds the item last opened, which the confirm
	 * button removes.
	 */
	private Device selectedItem;
	private boolean showActions;
	
	public BagDialog(float width, float height, boolean showActions) {
		this.showActions = showActions;
		
		setSize(width, height);
		
		background = new BorderedPanel(width, height, new Color(136));
		addActor(background);
		
		dialog = new DialogWindow("", 400, 350);
		addActor(dialog);
		
		// Centres the dialog: a width of 800 gives x = 400 - 200 = 200.
		dialog.setX(getWidth()/2 - dialog.getWidth()/2);
		dialog.setY(getHeight()/2 - dialog.getHeight()/2);
		
		// Closing the main dialog only forwards ACTION_CLOSE, so hiding or removing this actor is
		// up to whoever listens.
		dialog.setListener(new ChangeListener() {
			
			@Override
			public void onChange(int action, int data) {
				if(action == DialogWindow.ACTION_CLOSE) {
					SoundManager.getInstance().play("tombol");
					
					notifyChanged(ACTION_CLOSE);
				}
				
			}
		});
		final Table slotGrid = new Table();
		
		int index = 0;
		
		// All nine slots are built whether filled or not. The table adds cells row by row, so the
		// cell for (x, y) sits at index y*3 + x.
		for(int y = 0; y < 3; y++) {
			for(int x = 0; x < 3; x++) {
				final Group slot = new Group();
				
				Actor bg = AssetResolver.findRegion(Atlases.uiAtlas, "bag_item_bg");
				
				slot.addActor(bg);
				slot.setSize(bg.getWidth(), bg.getHeight());
				
				slotGrid.add(slot).pad(14f);
			}
			
			slotGrid.row();
		}
		
		// The grid is packed before it is positioned, so getHeight already includes the nine slots
		// and their 14 px padding.
		slotGrid.pack();
		
		addActor(slotGrid);
		
		slotGrid.setX(dialog.getX()+20);
		slotGrid.setY(dialog.getY() + dialog.getHeight()/2 - slotGrid.getHeight()/2 );
		
		items = ItemSlots.getInstance().getSlots();
		
		Array<Cell> cells =  slotGrid.getCells();
		
		// The first item goes in the top-left cell, and the rest fill the top row left to right
		// before moving down.
		for(final Device item : items) {
			final Cell cell = cells.get(index);
			
			final Actor icon = AssetResolver.findRegion(Atlases.uiAtlas, item.getIconName());
			
			final Group slotView = (Group) cell.getActor();
			
			slotView.addActor(icon);
			// The index travels through the actor name to the click listener, which reads it back
			// with Integer.parseInt.
			slotView.setName(String.valueOf(index));
			
			icon.setX(slotView.getWidth()/2 - icon.getWidth()/2);
			icon.setY(slotView.getHeight()/2 - icon.getHeight()/2);
			
			slotView.addListener(new ClickListener() {
				
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SoundManager.getInstance().play("tombol");
					
					showItemDetail(Integer.parseInt(slotView.getName()));
				}
			});
			
			index++;
		}
	}
	
	/**
	 * Adds a new detail window each call. dialog.setVisible(false) here is paired with dialog.setVisible(true) in
	 * this window's close listener.
	 */
	private void showItemDetail(int index) {
		// The index comes from a slot name set in the constructor, so it points into the same
		// items array.
		selectedItem = items.get(index);

		// Only the detail window shows while an item is open.
		dialog.setVisible(false);
		
		final DialogWindow detail = new DialogWindow("", 400, 350);
		addActor(detail);
		
		detail.setX(getWidth()/2 - detail.getWidth()/2);
		detail.setY(getHeight()/2 - detail.getHeight()/2);
		
		Actor nameLabel = WidgetFactory.createLabel(selectedItem.getName(), Theme.fontTitle, Theme.defaultColor);
		detail.addActor(nameLabel);
		
		nameLabel.setX(detail.getWidth()/2 - nameLabel.getWidth()/2);
		nameLabel.setY(detail.getHeight() - 60 );
		
		// The large icon is looked up as the item's icon name plus "_big".
		Actor bigIcon = AssetResolver.findRegion(Atlases.uiAtlas, selectedItem.getIconName()+"_big");
		
		detail.addActor(bigIcon);
		
		bigIcon.setX(detail.getWidth()/2 - bigIcon.getWidth()/2);
		bigIcon.setY(detail.getHeight()/2 - bigIcon.getHeight()/2);
		
		// The action button exists only when the dialog was built with showActions true.
		if(showActions) {
			Actor button = ButtonFactory.createButton(selectedItem.getDescription());
			
			detail.addActor(button);
			
			button.setX(detail.getWidth()/2-button.getWidth()/2);
			button.setY(40f);
			
			button.addListener(new ClickListener() {
				
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// The item is removed from ItemSlots before the notice goes out, but the slot
					// grid and this detail window stay as built.
					ItemSlots.getInstance().removeItem(selectedItem);
					
					notifyChanged(ACTION_CONFIRM);
					
				}
			});
			
		}
		
		detail.setListener(new ChangeListener() {
			
			@Override
			public void onChange(int action, int data) {
				if(action == DialogWindow.ACTION_CLOSE) {
					SoundManager.getInstance().play("tombol");
					
					// Each close discards the detail window, and opening a slot again builds a new
					// one.
					detail.remove();
					
					BagDialog.this.dialog.setVisible(true);
				
					
				}
				
			}
		});
	}
	
	public Device getSelectedItem() {
		return selectedItem;
	}
}
