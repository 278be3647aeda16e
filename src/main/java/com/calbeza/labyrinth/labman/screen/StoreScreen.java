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

import d.a.a.y.a.d_2;
import d.a.a.y.a.k.h;
import d.a.a.y.a.l.l;
import app.storage.ChangeNotifyingActor;
import app.sprite.AssetResolver;
import app.sprite.TimerQueue;
import app.sprite.WidgetFactory;

/**
 * Modal store with three fixed items, a coin display and a bag button. It reports id 1 when the
 * window is closed.
 */
public class StoreScreen extends ChangeNotifyingActor {
	private final com.badlogic.gdx.utils.a<StoreItem> items = new com.badlogic.gdx.utils.a<>();
	private DialogWindow window;
	private TimerQueue timeline = new TimerQueue();
	private CoinCounter coinCounter;
	private d.a.a.y.a.k.f_2 bagButton;
	private BagDialog confirmDialog;
	private h toast;
	private BorderedPanel backdrop;

	public StoreScreen(float width, float height) {
		d(width, height);

		backdrop = new BorderedPanel(width, height, new d.a.a.v.b_2(0x88));
		b(backdrop);
		backdrop.a(new d_2() {
			@Override
			public boolean a(d.a.a.y.a.c_2 event) {
				return true;
			}
		});

		window = new DialogWindow("Store", 666f, 350f);
		b(window);
		window.k(Y() / 2f - window.Y() / 2f);
		window.l(M() / 2f - window.M() / 2f);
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
		window.b(coinCounter);
		coinCounter.k(20f);
		coinCounter.l(window.M() - coinCounter.M() - 20f);

		bagButton = new d.a.a.y.a.k.f_2(new l(Atlases.uiAtlas.b("bag")), new l(Atlases.uiAtlas.b("bag2")));
		window.b(bagButton);
		bagButton.k(20f);
		bagButton.l(coinCounter.a0() - bagButton.M() - 20f);
		bagButton.b(new d.a.a.y.a.l.c_2() {
			@Override
			public void b(d.a.a.y.a.f_2 event, float x, float y) {
				SoundManager.getInstance().play("tombol");
				showConfirm();
			}
		});

		items.add(new StoreItem(GameConfig.localization.get(1), 10, 2));
		items.add(new StoreItem(GameConfig.localization.get(2), 10, 1));
		items.add(new StoreItem(GameConfig.localization.get(14), 20, 3));
		// The range must stay within items, because layoutItems reads items.get(i) for every
		// index.
		layoutItems(0, 3);
	}

	/**
	 * Guard against stacking a second bag dialog. The reference is cleared when the dialog reports
	 * ACTION_CLOSE.
	 */
	private void showConfirm() {
		if (confirmDialog != null) {
			return;
		}
		confirmDialog = new BagDialog(Y(), M(), false);
		b(confirmDialog);
		confirmDialog.setListener(new ChangeListener() {
			@Override
			public void onChange(int evtId, int param) {
				if (evtId == BagDialog.ACTION_CLOSE) {
					confirmDialog.f0();
					confirmDialog = null;
				}
			}
		});
	}

	@Override
	public void d(float delta) {
		super.d(delta);
		// Toast fade and removal in buyItem are scheduled on timeline, so they advance only
		// through this call.
		timeline.update(delta);
	}

	private void layoutItems(int startIdx, int len) {
		// Starting offset for len items. With len 3 this is window.Y()/2 - 180 - 40 = window.Y()/2
		// - 220. The step below uses item.Y() + 40, and the two agree only when item.Y() is 120.
		float x = window.Y() / 2f - len * 120 / 2 - (len - 1) * 40f / 2f;
		float xIdx = 0f;
		for (int i = startIdx; i < startIdx + len; i++) {
			final StoreItem item = items.get(i);
			window.b(item);
			item.k(x + xIdx * (item.Y() + 40f));
			item.l(window.M() / 2f - item.M() / 2f + 20f);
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

	/**
	 * Checks run in this order: full bag, then price. Coins are taken only after both pass.
	 */
	private void buyItem(StoreItem item) {
		if (ItemSlots.getInstance().getSlots().b >= ItemSlots.getInstance().getMaxSlots()) {
			// While a toast is on screen no second one is made. It fades at 2 s and is removed at
			// 2.5 s.
			if (toast == null) {
				toast = WidgetFactory.createLabel(GameConfig.localization.get(5), Theme.fontBody, Theme.defaultColor);
				window.b(toast);
				SoundManager.getInstance().play("penuh");
				toast.l(bagButton.a0() - toast.M());
				toast.k(bagButton.a(1) - toast.Y() / 2f);
				timeline.schedule(2f, () -> {
					toast.a(d.a.a.y.a.j.a.b(0.3f));
				});
				timeline.schedule(2.5f, () -> {
					toast.f0();
					toast = null;
				});
			}
			return;
		}

		// A price equal to the coin count is allowed, so 10 coins buy a 10-coin item and leave 0.
		if (item.price > SaveData.getInstance().getCoins()) {
			return;
		}

		SaveData.getInstance().addCoins(-item.price);
		coinCounter.setCoins(SaveData.getInstance().getCoins());
		// If a toast is still showing, the purchase goes ahead without a new message.
		if (toast == null) {
			toast = WidgetFactory.createLabel(GameConfig.localization.get(10), Theme.fontBody, Theme.defaultColor);
			window.b(toast);
			SoundManager.getInstance().play("beli");
			toast.l(bagButton.a0() - toast.M());
			toast.k(bagButton.a(1) - toast.Y() / 2f);
			timeline.schedule(2f, () -> {
				toast.a(d.a.a.y.a.j.a.b(0.3f));
			});
			timeline.schedule(2.5f, () -> {
				toast.f0();
				toast = null;
			});
		}

		ItemSlots.getInstance().addItem(Device.create(item.itemType));
		ItemSlots.getInstance().saveSlots();
	}

	private static class StoreItem extends ChangeNotifyingActor {
		private int price;
		private int itemType;

		public StoreItem(String name, int price, int type) {
			a(name);
			this.price = price;
			this.itemType = type;
			d.a.a.y.a.b_2 background = AssetResolver.resolve("images/store_item_bg.png");
			b(background);
			d(background.Y(), background.M());

			d.a.a.y.a.b_2 nameLabel = WidgetFactory.createLabel(name, Theme.fontBody, d.a.a.v.b_2.e);
			b(nameLabel);
			nameLabel.k(Y() / 2f - nameLabel.Y() / 2f);
			nameLabel.l(M() - nameLabel.M());

			Device dev = Device.create(type);
			d.a.a.y.a.b_2 iconImage = AssetResolver.findRegion(Atlases.uiAtlas, dev.getIconName());
			b(iconImage);
			iconImage.k(Y() / 2f - iconImage.Y() / 2f);
			iconImage.l(M() - iconImage.M() - 35f);

			CoinCounter priceCounter = new CoinCounter();
			priceCounter.setCoins(price);
			b(priceCounter);
			priceCounter.k(Y() / 2f - priceCounter.Y() / 2f);
			priceCounter.l(6f);

			final d.a.a.y.a.k.a buyButton = ButtonFactory.createButton(GameConfig.localization.get(4), 110f);
			b(buyButton);
			buyButton.k(Y() / 2f - buyButton.Y() / 2f);
			buyButton.l(-buyButton.M() - 10f);
			buyButton.b(new d.a.a.y.a.l.c_2() {
				@Override
				public void b(d.a.a.y.a.f_2 event, float x, float y) {
					if (buyButton.y0()) {
						return;
					}
					notifyChanged(1);
				}
			});
			// Evaluated once at construction from the coin count at that time. buyItem repeats its
			// own price check.
			if (price > SaveData.getInstance().getCoins()) {
				buyButton.f(true);
			}
		}
	}
}
