/*
 * Wraps one of two static calls as a Callable, chosen by a tag that each constructor fixes.
 */
package remoteconfig;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class ConfigCallable implements Callable {
	public ConfigCallable(com.google.firebase.remoteconfig.a_2 target, FetchSettings argument) {
		kind = 0;
		this.target = target;
		this.argument = argument;
	}
	
	public ConfigCallable(com.google.firebase.remoteconfig.internal.d_2 target,
	                      com.google.firebase.remoteconfig.internal.e_2 argument) {
		kind = 1;
		this.target = target;
		this.argument = argument;
	}
	
	public final Object call() throws IOException {
		// Kind 0 comes only from the first constructor and calls a_2.a. The other constructor sets
		// 1, which falls to default and calls d_2.a. Either way the result is null, and an
		// IOException reaches the caller.
		switch (kind) {
			case 0:{
				com.google.firebase.remoteconfig.a_2.a((com.google.firebase.remoteconfig.a_2) target,
						(FetchSettings) argument);
				return null;
			}
			default:{
				com.google.firebase.remoteconfig.internal.d_2.a((com.google.firebase.remoteconfig.internal.d_2) target,
						(com.google.firebase.remoteconfig.internal.e_2) argument);
				return null;
			}
		}
	}
	
	public final int kind;
	public final Object target;
	public final Object argument;
}
