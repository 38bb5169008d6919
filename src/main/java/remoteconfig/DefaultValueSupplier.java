/*
 * Singleton ValueProvider whose get() always returns null after reading a static field of c_2 into
 * an unused local.
 */
package remoteconfig;

public final class DefaultValueSupplier implements inject.ValueProvider {
	public static final DefaultValueSupplier INSTANCE = new DefaultValueSupplier();
	
	private DefaultValueSupplier() {
	}
	
	public final Object get() {
		final int value = com.google.firebase.remoteconfig.c_2.l;
		return null;
	}
}
