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

import d.a.a.y.a.b_2;
import d.a.a.y.a.e_2;
import d.a.a.y.a.f_2;
import d.a.a.y.a.k.p;
import d.a.a.y.a.l.c_2;

/**
 * Bag screen: a 3x3 grid of item slots inside a DialogWindow, plus a detail window for the chosen
 * item. It reports ACTION_CLOSE, and ACTION_CONFIRM only when built with action true.
 */
public class BagDialog extends ChangeNotifyingActor{
	public static final int ACTION_CLOSE = IdGenerator.nextId();
	public static final int ACTION_CONFIRM = IdGenerator.nextId();
	private BorderedPanel background;
	private DialogWindow dialog;
	private Array<Device> items;
	private Device selectedItem;
	private boolean showActions;
	
	public BagDialog(float width, float height, boolean action) {
		showActions = action;
		
		d(width, height);
		
		background = new BorderedPanel(width, height, new d.a.a.v.b_2(136));
		b(background);
		
		dialog = new DialogWindow("", 400, 350);
		b(dialog);
		
		dialog.k(Y()/2 - dialog.Y()/2);
		dialog.l(M()/2 - dialog.M()/2);
		
		dialog.setListener(new ChangeListener() {
			
			@Override
			public void onChange(int action, int data) {
				if(action == DialogWindow.ACTION_CLOSE) {
					SoundManager.getInstance().play("tombol");
					
					notifyChanged(ACTION_CLOSE);
				}
				
			}
		});
		// Nine slots, three per row. At most nine items fit, since a tenth would ask cells for an
		// index that does not exist.
		final p fill = new p();
		
		int index = 0;
		
		for(int y = 0; y < 3; y++) {
			for(int x = 0; x < 3; x++) {
				final e_2 slot = new e_2();
				
				b_2 bg = AssetResolver.findRegion(Atlases.uiAtlas, "bag_item_bg");
				
				slot.b(bg);
				slot.d(bg.Y(), bg.M());
				
				fill.c(slot).a(14f);
			}
			
			fill.v0();
		}
		
		fill.p0();
		
		b(fill);
		
		fill.k(dialog.Z()+20);
		fill.l(dialog.a0() + dialog.M()/2 - fill.M()/2 );
		
		items = ItemSlots.getInstance().getSlots();
		
		Array<d.a.a.y.a.k.c_2> cells =  fill.q0();
		
		// Slots past the item count stay empty and get no listener.
		for(final Device item : items) {
			final d.a.a.y.a.k.c_2 cell = cells.get(index);
			
			final b_2 icon = AssetResolver.findRegion(Atlases.uiAtlas, item.getIconName());
			
			final e_2 slotView = (e_2) cell.e();
			
			slotView.b(icon);
			// The index stored here as text is what the click handler parses back, so each slot
			// opens the item at its own position.
			slotView.a(String.valueOf(index));
			
			icon.k(slotView.Y()/2 - icon.Y()/2);
			icon.l(slotView.M()/2 - icon.M()/2);
			
			slotView.b(new c_2() {
				
				@Override
				public void b(f_2 event, float x, float y) {
					SoundManager.getInstance().play("tombol");
					
					showItemDetail(Integer.parseInt(slotView.N()));
				}
			});
			
			index++;
		}
	}
	
	/**
	 * Adds a new detail window each call. dialog.c(false) here is paired with dialog.c(true) in
	 * this window's close listener.
	 */
	private void showItemDetail(int index) {
		selectedItem = items.get(index);

		dialog.c(false);
		
		final DialogWindow detail = new DialogWindow("", 400, 350);
		b(detail);
		
		detail.k(Y()/2 - detail.Y()/2);
		detail.l(M()/2 - detail.M()/2);
		
		b_2 nameLabel = WidgetFactory.createLabel(selectedItem.N(), Theme.fontTitle, Theme.defaultColor);
		detail.b(nameLabel);
		
		nameLabel.k(detail.Y()/2 - nameLabel.Y()/2);
		nameLabel.l(detail.M() - 60 );
		
		b_2 bigIcon = AssetResolver.findRegion(Atlases.uiAtlas, selectedItem.getIconName()+"_big");
		
		detail.b(bigIcon);
		
		bigIcon.k(detail.Y()/2 - bigIcon.Y()/2);
		bigIcon.l(detail.M()/2 - bigIcon.M()/2);
		
		// The action button exists only when the dialog was built with action true.
		if(showActions) {
			b_2 button = ButtonFactory.createButton(selectedItem.getActionName());
			
			detail.b(button);
			
			button.k(detail.Y()/2-button.Y()/2);
			button.l(40f);
			
			button.b(new c_2() {
				
				@Override
				public void b(f_2 event, float x, float y) {
					// selectedItem is not cleared after removal, so getSelectedItem still returns
					// the removed item when ACTION_CONFIRM arrives.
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
					
					detail.f0();
					
					BagDialog.this.dialog.c(true);
				
					
				}
				
			}
		});
	}
	
	public Device getSelectedItem() {
		return selectedItem;
	}
}
