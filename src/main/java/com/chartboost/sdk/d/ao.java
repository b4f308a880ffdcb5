package com.chartboost.sdk.d;

/**
 * Every outcome posts an a_2 built from item.b and item to owner.a.
 */
class ao implements com.chartboost.sdk.b.e_2 {
	
	private final ap owner;
	private final aq item;
		
	ao(final ap owner, final aq item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void a(final com.chartboost.sdk.b.d_2 request) {
		request.l = 1;
		
		if (this.owner.f.f(this.item.b)) {
			this.owner.e.a(request);
			
			// Continues to b, queuing code 5, only when owner.f.a is 0 and neither request.n nor
			// request.p.b is 1.
			if ((this.owner.f.a == 0) && (request.n != 1) && (request.p.b != 1)) {
				this.b(request);
			}
		} else {
			// Same code 7 task that c posts.
			this.owner.a.execute(this.owner.new a_2(7, this.item.b, this.item, null));
		}
	}

	@Override
	public void c(final com.chartboost.sdk.b.d_2 request) {
		this.owner.a.execute(this.owner.new a_2(7, this.item.b, this.item, null));
	}

	@Override
	public void b(final com.chartboost.sdk.b.d_2 request) {
		request.r = true;
		this.owner.a.execute(this.owner.new a_2(5, this.item.b, this.item, null));		
	}

	@Override
	public void a(final com.chartboost.sdk.b.d_2 request, final com.chartboost.sdk.b.a_2.b_2 response) {
		final com.chartboost.sdk.e_2.c_2 event = this.owner.e.new c_2(11);
		event.d = request;
		// Dispatched before code 6 is queued.
		com.chartboost.sdk.j.b(event);
		
		this.owner.a.execute(this.owner.new a_2(6, this.item.b, this.item, response));
	}
}
