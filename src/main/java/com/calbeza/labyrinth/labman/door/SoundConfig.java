package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import d.a.a.i;
import d.a.a.u.a;

public class SoundConfig {
    public String music = "";
    public Array<String> sounds = new Array<>();
    private XmlReader.Element root;

    /**
     * A missing file leaves music empty, sounds empty and getRoot null.
     */
    public SoundConfig(String path) {
        a file = i.e.b(path);
        if (file.a()) {
            root = new XmlReader().a(file);
            if (root.f("music")) music = root.a("music", "");
            Array<XmlReader.Element> items = root.c("sound");
            for (XmlReader.Element item : items) {
                String name = item.c();
                String min = item.b("min", "10");
                String max = item.b("max", "20");
                String vol = item.b("vol", "1");
                // Joined with commas, so a name must hold none. With no attributes a name becomes
                // name,10,20,1.
                String s = name + "," + min + "," + max + "," + vol;
                sounds.add(s);
            }
        }
    }

    public XmlReader.Element getRoot() {
        return root;
    }
}
