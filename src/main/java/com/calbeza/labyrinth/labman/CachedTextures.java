package com.calbeza.labyrinth.labman;

import d.a.a.u.a;
import d.a.a.w.k.b_2;

public class CachedTextures {
	public static b_2 loadTexture(final String relativePath) {
		final d.a.a.w.k.i.a params = new d.a.a.w.k.i.a();
		params.b = true;
		params.c = d.a.a.v.n.b_2.MipMapLinearNearest;
		params.d_4 = d.a.a.v.n.b_2.Linear;
		// Prefer a cached copy when one is available
		if (d.a.a.i.e.a()) {
			final a handle = d.a.a.i.e.c("cache_assets/"
					+ relativePath);
			if (handle.a()) {
				return new d.a.a.w.k.i(new d.a.a.r.f.q.b_2())
						.a(handle.i(), params);
			}
		}
		return new d.a.a.w.k.i().a(relativePath,
				params);
	}
}
