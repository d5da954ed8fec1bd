/*
 * Part of the stand-in backend (see StandInServer): what tests and the start call. Robolectric
 * loads test classes once per sandbox, so the server is started through the system class loader's
 * copy of its class: one server per JVM.
 */
package standin;

public final class StandIn {

	private StandIn() {
	}

	public static void start() {
		try {
			Class<?> server = ClassLoader.getSystemClassLoader().loadClass("standin.StandInServer");
			server.getMethod("start").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}
}
