/*
 * Handles the outcomes of a request for one item, mostly by passing a new owner.a with code 5, 6
 * or 7, item.b and item to owner.a.execute.
 */
package com.chartboost.sdk.d;

/**
 * Every outcome posts an a built from item.b and item to owner.a.
 */
class ao implements com.chartboost.sdk.b.e {
	
	private final ap owner;
	private final aq item;
		
	ao(final ap owner, final aq item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void a(final com.chartboost.sdk.b.d request) {
		request.l = 1;
		
		if (this.owner.f.f(this.item.b)) {
			this.owner.e.a(request);
			
			// Reaches b, which sets request.r and posts code 5, only if owner.f.a is 0 and neither
			// request.n nor request.p.b is 1.
			if ((this.owner.f.a == 0) && (request.n != 1) && (request.p.b != 1)) {
				this.b(request);
			}
		} else {
			// A failed owner.f.f check posts code 7, the same as c does.
			this.owner.a.execute(this.owner.new a(7, this.item.b, this.item, null));
		}
	}

	@Override
	public void c(final com.chartboost.sdk.b.d request) {
		this.owner.a.execute(this.owner.new a(7, this.item.b, this.item, null));
	}

	@Override
	public void b(final com.chartboost.sdk.b.d request) {
		request.r = true;
		this.owner.a.execute(this.owner.new a(5, this.item.b, this.item, null));		
	}

	@Override
	public void a(final com.chartboost.sdk.b.d request, final com.chartboost.sdk.b.a.b response) {
		final com.chartboost.sdk.e.c event = this.owner.e.new c(11);
		event.d = request;
		// Event 11, carrying the request, goes out before code 6 posts the response.
		com.chartboost.sdk.j.b(event);
		
		this.owner.a.execute(this.owner.new a(6, this.item.b, this.item, response));
	}
}
