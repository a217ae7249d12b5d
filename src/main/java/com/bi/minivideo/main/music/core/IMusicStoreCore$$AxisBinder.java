/*
 * Gives the Axis service locator its IMusicStoreCore, creating a new MusicStoreCoreImpl on each
 * buildAxisPoint call.
 */
package com.bi.minivideo.main.music.core;

import tv.athena.core.axis.AxisProvider;

public final class IMusicStoreCore$$AxisBinder implements AxisProvider<IMusicStoreCore>{
	@Override
	public IMusicStoreCore buildAxisPoint(final Class<IMusicStoreCore> axisInterface) {
		return new MusicStoreCoreImpl();
	}
}
