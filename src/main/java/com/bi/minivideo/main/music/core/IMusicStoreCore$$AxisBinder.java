package com.bi.minivideo.main.music.core;

import tv.athena.core.a.d;

public final class IMusicStoreCore$$AxisBinder implements d<IMusicStoreCore>{
	@Override
	public IMusicStoreCore buildAxisPoint(final Class<IMusicStoreCore> axisInterface) {
		// Every call builds a fresh MusicStoreCoreImpl; this binder keeps no instance of its own.
		return new MusicStoreCoreImpl();
	}
}
