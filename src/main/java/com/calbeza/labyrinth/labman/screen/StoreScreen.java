/*
 * Builds a modal store overlay: a dimmed backdrop, a "Store" window with the player's coin
 * counter, a bag button and three item cards. Clicking a card's buy button sends event 1 to
 * buyItem. buyItem checks bag capacity first and then coins, deducts the price, refreshes the
 * counter, shows a 2.5 s toast and adds a Device to ItemSlots before saving the slots. Closing the
 * window sends event 1 to the owner. act advances the shared timeline that fades and removes
 * toasts.
 */
package com.calbeza.labyrinth.labman.screen;

import com.calbeza.labyrinth.labman.Atlases;
import com.calbeza.labyrinth.labman.BorderedPanel;
import com.calbeza.labyrinth.labman.GameConfig;
import com.calbeza.labyrinth.labman.SaveData;
import com.calbeza.labyrinth.labman.Theme;
import com.calbeza.labyrinth.labman.door.BagDialog;
import com.calbeza.labyrinth.labman.door.DialogWindow;
import com.calbeza.labyrinth.labman.door.ItemSlots;
import com.calbeza.labyrinth.labman.door.SoundManager;
import com.calbeza.labyrinth.labman.u.device.Device;
import com.calbeza.labyrinth.labman.u.widget.ButtonFactory;
import com.calbeza.labyrinth.labman.u.widget.CoinCounter;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import app.storage.ChangeNotifyingActor;
import app.sprite.AssetResolver;
import app.sprite.TimerQueue;
import app.sprite.WidgetFactory;

public class StoreScreen extends ChangeNotifyingActor {
	private final Array<StoreItem> items = new Array<>();
	private DialogWindow window;
	private TimerQueue timeline = new TimerQueue();
	private CoinCounter coinCounter;
	private ImageButton bagButton;
	private BagDialog bagDialog;
	private Label toast;
	private BorderedPanel backdrop;

	public StoreScreen(float width, float height) {
		setSize(width, height);

		backdrop = new BorderedPanel(width, height, new Color(0x88));
		addActor(backdrop);
		// Returning true reports every event reaching the backdrop as handled.
		backdrop.addCaptureListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				return true;
			}
		});

		window = new DialogWindow("Store", 666f, 350f);
		addActor(window);
		window.setX(getWidth() / 2f - window.getWidth() / 2f);
		window.setY(getHeight() / 2f - window.getHeight() / 2f);
		SoundManager.getInstance().play("pintu_buka");
		window.setListener(new ChangeListener() {
			@Override
			public void onChange(int evtId, int extra) {
				if (evtId == DialogWindow.ACTION_CLOSE) {
					SoundManager.getInstance().play("pintu_tutup");
					notifyChanged(1);
				}
			}
		});

		coinCounter = new CoinCounter();
		coinCounter.setCoins(SaveData.getInstance().getCoins());
		window.addActor(coinCounter);
		coinCounter.setX(20f);
		coinCounter.setY(window.getHeight() - coinCounter.getHeight() - 20f);

		bagButton = new ImageButton(new TextureRegionDrawable(Atlases.uiAtlas.findRegion("bag")), new TextureRegionDrawable(Atlases.uiAtlas.findRegion("bag2")));
		window.addActor(bagButton);
		bagButton.setX(20f);
		bagButton.setY(coinCounter.getY() - bagButton.getHeight() - 20f);
		bagButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().play("tombol");
				showBag();
			}
		});

		// Each entry gives a localized name, a price in coins and the type passed to
		// Device.create: prices are 10, 10 and 20.
		items.add(new StoreItem(GameConfig.localization.getLocalized(1), 10, 2));
		items.add(new StoreItem(GameConfig.localization.getLocalized(2), 10, 1));
		items.add(new StoreItem(GameConfig.localization.getLocalized(14), 20, 3));
		layoutItems(0, 3);
	}

	private void showBag() {
		// Only one bag dialog can be open; it clears this field when it reports ACTION_CLOSE.
		if (bagDialog != null) {
			return;
		}
		bagDialog = new BagDialog(getWidth(), getHeight(), false);
		addActor(bagDialog);
		bagDialog.setListener(new ChangeListener() {
			@Override
			public void onChange(int evtId, int param) {
				if (evtId == BagDialog.ACTION_CLOSE) {
					bagDialog.remove();
					bagDialog = null;
				}
			}
		});
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		timeline.update(delta);
	}

	private void layoutItems(int startIdx, int len) {
		// Starting offset for len items. With len 3 this is window.getWidth()/2 - 220. The step
		// below uses item.getWidth() + 40, and the two agree only when item.getWidth() is 120.
		float x = window.getWidth() / 2f - len * 120 / 2 - (len - 1) * 40f / 2f;
		float xIdx = 0f;
		for (int i = startIdx; i < startIdx + len; i++) {
			final StoreItem item = items.get(i);
			window.addActor(item);
			// xIdx restarts at 0 for each call; with 120-wide cards the offsets are x, x+160 and
			// x+320.
			item.setX(x + xIdx * (item.getWidth() + 40f));
			// Cards are centered vertically in the window, then raised 20 units.
			item.setY(window.getHeight() / 2f - item.getHeight() / 2f + 20f);
			item.setListener(new ChangeListener() {
				@Override
				public void onChange(int evtId, int param) {
					if (evtId == 1) {
						buyItem(item);
					}
				}
			});
			xIdx++;
		}
	}

	private void buyItem(StoreItem item) {
		// The full-bag check runs before the coin check, so a full bag never costs coins.
		if (ItemSlots.getInstance().getSlots().size >= ItemSlots.getInstance().getMaxSlots()) {
			// A toast appears only when none is showing, so clicks within its 2.5 s lifetime add
			// no second label.
			if (toast == null) {
				toast = WidgetFactory.createLabel(GameConfig.localization.getLocalized(5), Theme.fontBody, Theme.defaultColor);
				window.addActor(toast);
				SoundManager.getInstance().play("penuh");
				toast.setY(bagButton.getY() - toast.getHeight());
				toast.setX(bagButton.getX(Align.center) - toast.getWidth() / 2f);
				// The fade starts at 2 s and lasts 0.3 s; the label is removed at 2.5 s, which
				// clears toast for the next message.
				timeline.schedule(2f, () -> {
					toast.addAction(Actions.fadeOut(0.3f));
				});
				timeline.schedule(2.5f, () -> {
					toast.remove();
					toast = null;
				});
			}
			return;
		}

		// Buy buttons are disabled once, at construction, so this check is what stops a purchase
		// after earlier buys have lowered the coins.
		if (item.price > SaveData.getInstance().getCoins()) {
			return;
		}

		// A negative amount deducts the price from the saved coins.
		SaveData.getInstance().addCoins(-item.price);
		coinCounter.setCoins(SaveData.getInstance().getCoins());
		if (toast == null) {
			toast = WidgetFactory.createLabel(GameConfig.localization.getLocalized(10), Theme.fontBody, Theme.defaultColor);
			window.addActor(toast);
			SoundManager.getInstance().play("beli");
			toast.setY(bagButton.getY() - toast.getHeight());
			toast.setX(bagButton.getX(Align.center) - toast.getWidth() / 2f);
			timeline.schedule(2f, () -> {
				toast.addAction(Actions.fadeOut(0.3f));
			});
			timeline.schedule(2.5f, () -> {
				toast.remove();
				toast = null;
			});
		}

		// The item is added and the slots saved only after the coins have been taken.
		ItemSlots.getInstance().addItem(Device.create(item.itemType));
		ItemSlots.getInstance().saveSlots();
	}

	/**
	 * A store card sized to its background image, with name, icon and price stacked from the top.
	 * Its buy button sits below the card's bottom edge.
	 */
	private static class StoreItem extends ChangeNotifyingActor {
		private int price;
		private int itemType;

		public StoreItem(String name, int price, int type) {
			setName(name);
			this.price = price;
			this.itemType = type;
			Actor background = AssetResolver.resolve("images/store_item_bg.png");
			addActor(background);
			setSize(background.getWidth(), background.getHeight());

			Actor nameLabel = WidgetFactory.createLabel(name, Theme.fontBody, Color.WHITE);
			addActor(nameLabel);
			nameLabel.setX(getWidth() / 2f - nameLabel.getWidth() / 2f);
			nameLabel.setY(getHeight() - nameLabel.getHeight());

			Actor iconImage = AssetResolver.findRegion(Atlases.uiAtlas, Device.create(type).getIconName());
			addActor(iconImage);
			iconImage.setX(getWidth() / 2f - iconImage.getWidth() / 2f);
			iconImage.setY(getHeight() - iconImage.getHeight() - 35f);

			CoinCounter priceCounter = new CoinCounter();
			priceCounter.setCoins(price);
			addActor(priceCounter);
			priceCounter.setX(getWidth() / 2f - priceCounter.getWidth() / 2f);
			priceCounter.setY(6f);

			final Button buyButton = ButtonFactory.createButton(GameConfig.localization.getLocalized(4), 110f);
			addActor(buyButton);
			buyButton.setX(getWidth() / 2f - buyButton.getWidth() / 2f);
			buyButton.setY(-buyButton.getHeight() - 10f);
			buyButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// A listener added to a Button still gets clicks while the button is disabled,
					// so this check blocks the purchase event.
					if (buyButton.isDisabled()) {
						return;
					}
					notifyChanged(1);
				}
			});
			// A price above the coins held when the card is built disables the button for the
			// card's lifetime.
			if (price > SaveData.getInstance().getCoins()) {
				buyButton.setDisabled(true);
			}
		}
	}
}
