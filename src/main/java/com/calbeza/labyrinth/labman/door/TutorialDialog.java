/*
 * Dialog of 500 by 420 with an empty title, holding one wrapped label of fixed instruction text.
 */
package com.calbeza.labyrinth.labman.door;

import com.calbeza.labyrinth.labman.Theme;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import app.sprite.WidgetFactory;

public class TutorialDialog extends DialogWindow {

    public TutorialDialog() {

        super("", 500, 420);

        // The wrap width leaves 80 for margins. At a width of 500 the label is 420 wide, and
        // centring at 250 leaves 40 on each side.
        Actor label = WidgetFactory.createLabel(
                "P E T U N J U K\n\n"
                        + "Jalan pelan (setengah joystick) " +
                        "agar kunti yang sedang tidur tidak terbangun.\n\n"
                        + "Gunakan tombol zoom di sebelah kanan layar" +
                        " agar pandangan menjadi lebih luas.\n\n"
                        + "Beberapa pintu membutuhkan kunci " +
                        "sesuai warnanya agar dapat terbuka.\n\n"
                        + "Kumpulkan semua bintang dan " +
                        "temukan pintu keluar.\n\n"
                        + "Selamat bermain, semoga selamat sampai tujuan.",
                Theme.fontBody,
                Color.BLACK,
                getWidth() - 80);

        addActor(label);
        label.setX(getWidth() / 2, Align.center);
        // Places the label's top 30 below the dialog's top edge.
        label.setY(getHeight() - label.getHeight() - 30);

    }

}
