/*
 * A libGDX Screen whose render clears the colour buffer and prints a line to standard output each
 * frame; all its other lifecycle methods are empty.
 */
package com.privozo.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;

public final class SplashScreen implements Screen {

	@Override
	public void render(float delta) {
		Gdx.graphics.getGLCommon().glClear(GL20.GL_COLOR_BUFFER_BIT);

		System.out.println("aaaaaa");
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {

	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

}
