/*
 * Static slots that hold null until GameScreen assigns the loaded atlases.
 */
package com.calbeza.labyrinth.labman;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Filled by GameScreen once loading ends: gameAtlas is atlas/level.atlas, uiAtlas is atlas/gui.atlas.
 */
public class Atlases {
	public static TextureAtlas gameAtlas;
	public static TextureAtlas uiAtlas;
}
