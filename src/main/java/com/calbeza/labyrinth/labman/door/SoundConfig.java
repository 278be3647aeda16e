/*
 * Reads an XML sound list from an internal file: an optional music attribute on the root, and one
 * entry per sound child flattened to "name,min,max,vol" with defaults 10, 20 and 1. A missing file
 * leaves music and sounds empty and getRoot null.
 */
package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class SoundConfig {
    public String music = "";
    public Array<String> sounds = new Array<>();
    private XmlReader.Element root;

    public SoundConfig(String path) {
        FileHandle file = Gdx.files.internal(path);
        if (file.exists()) {
            root = new XmlReader().parse(file);
            if (root.hasAttribute("music")) music = root.getAttribute("music", "");
            Array<XmlReader.Element> items = root.getChildrenByName("sound");
            for (XmlReader.Element item : items) {
                String name = item.getText();
                // Values stay strings, so whoever splits the entry must parse the numbers.
                String min = item.get("min", "10");
                String max = item.get("max", "20");
                String vol = item.get("vol", "1");
                sounds.add(name + "," + min + "," + max + "," + vol);
            }
        }
    }

    public XmlReader.Element getRoot() {
        return root;
    }
}
